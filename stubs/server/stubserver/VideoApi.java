/*
 * Stand-in for the feeder's cloud server (test sources only): the video call set-up and the
 * signalling server (websync) that fm.android.conference.webrtc.Signalling talks to, with the
 * feeder as the remote peer of every session, and the feeder's commands of the live screen
 * (volume, feed now, whistle, play a video). No media moves.
 *
 * /Devices/ToVideo {Token, OpenID} opens a session with the feeder in it and answers the
 * WebRtcPara; a feeder whose camera is down (device field "CameraDown": true) never comes into the
 * session. /websync takes {"Op":..}: "connect" answers {"ClientID"}; "join" {ClientID,
 * SessionID} puts the client into the session and answers {"PeerIDs":[the other peers]};
 * "leave" {ClientID} takes the client out of its sessions.
 *
 * Device fields: "FeedLog" [{Time, Grams}] gets a line a feeding; "BowlFull": true makes the
 * feeder refuse a plain feed (2006) until it is forced (Para "1"); "Whistles" counts the whistles;
 * "Playing" names the video the feeder plays (absent when none).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class VideoApi {

	/** What one feed-now drops, in grams. */
	public static final int PORTION = 10;

	/** The feeder's peer id in its video sessions. */
	public static String peerId(JsonObject dev) {
		return "PEER_" + dev.get("DeviceCode").getAsString();
	}

	public static void install(final StubServer s) {
		// session id to its peers, the feeder first
		final Map<String, List<String>> sessions = new HashMap<String, List<String>>();
		final Set<String> clients = new HashSet<String>();
		s.route("/Devices/ToVideo", (b, q) -> {
			JsonObject u = s.user(b);
			JsonObject dev = s.find("Devices", "OpenID", text(b, "OpenID"));
			if (dev == null) {
				throw new StubServer.Err(1010, "Unknown device");
			}
			if (!dev.get("Online").getAsBoolean()) {
				throw new StubServer.Err(1003, "The feeder is offline");
			}
			String sessionId = "S" + UUID.randomUUID().toString().replace("-", "");
			List<String> peers = new ArrayList<String>();
			if (!flag(dev, "CameraDown")) {
				peers.add(peerId(dev));
			}
			sessions.put(sessionId, peers);
			JsonObject r = new JsonObject();
			r.addProperty("Websync", s.baseUrl() + "/websync");
			r.addProperty("ServerAddr", "127.0.0.1:3478");
			r.addProperty("RelayUserName", u.get("UserName").getAsString());
			r.addProperty("RelayPassword", UUID.randomUUID().toString().substring(0, 8));
			r.addProperty("SessionID", sessionId);
			r.addProperty("DevPeerID", peerId(dev));
			return r;
		});
		s.route("/websync", (b, q) -> {
			String op = text(b, "Op");
			JsonObject r = new JsonObject();
			if ("connect".equals(op)) {
				String id = "C" + UUID.randomUUID().toString().replace("-", "");
				clients.add(id);
				r.addProperty("ClientID", id);
				return r;
			}
			String id = text(b, "ClientID");
			if (!clients.contains(id)) {
				throw new StubServer.Err(4001, "Unknown client");
			}
			if ("join".equals(op)) {
				List<String> peers = sessions.get(text(b, "SessionID"));
				if (peers == null) {
					throw new StubServer.Err(4002, "Unknown session");
				}
				JsonArray others = new JsonArray();
				for (String p : peers) {
					if (!p.equals(id)) {
						others.add(p);
					}
				}
				if (!peers.contains(id)) {
					peers.add(id);
				}
				r.add("PeerIDs", others);
				return r;
			}
			if ("leave".equals(op)) {
				clients.remove(id);
				// a session the client leaves ends once no client is in it
				for (Iterator<List<String>> it = sessions.values().iterator(); it.hasNext();) {
					List<String> peers = it.next();
					if (peers.remove(id) && Collections.disjoint(peers, clients)) {
						it.remove();
					}
				}
				return r;
			}
			throw new StubServer.Err(4000, "Unknown operation");
		});
		// Para "0".."15"
		s.command("CMD_Volume", (dev, para, b) -> {
			int v;
			try {
				v = Integer.parseInt(para.trim());
			} catch (NumberFormatException e) {
				v = -1;
			}
			if (v < 0 || v > 15) {
				throw new StubServer.Err(1014, "Invalid volume");
			}
			dev.getAsJsonObject("State").addProperty("Volume", v);
			return "";
		});
		// Para "" feeds one portion, "1" forces it when the bowl is full
		s.command("CMD_IMFeed", (dev, para, b) -> {
			if (flag(dev, "BowlFull") && !"1".equals(para)) {
				throw new StubServer.Err(2006, "There is still food in the bowl");
			}
			JsonObject line = new JsonObject();
			line.addProperty("Time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(CareApi.clock(dev))));
			line.addProperty("Grams", PORTION);
			CareApi.feedLog(s, dev).add(line);
			return "";
		});
		s.command("CMD_Whistle", (dev, para, b) -> {
			dev.addProperty("Whistles", dev.has("Whistles") ? dev.get("Whistles").getAsInt() + 1 : 1);
			return "";
		});
		// Para {Type, Name}: a video of the feeder's list; {"V","CloseAllVideos"} stops playing
		s.command("CMD_PlayVideo", (dev, para, b) -> {
			JsonObject p = JsonParser.parseString(para).getAsJsonObject();
			String type = p.get("Type").getAsString();
			String name = p.get("Name").getAsString();
			if ("V".equals(type) && "CloseAllVideos".equals(name)) {
				dev.remove("Playing");
				return "";
			}
			for (JsonElement e : FilesApi.files(s, dev)) {
				JsonObject f = e.getAsJsonObject();
				if (f.get("Type").getAsString().equals(type) && f.get("Name").getAsString().equals(name)) {
					dev.addProperty("Playing", name);
					return "";
				}
			}
			throw new StubServer.Err(1012, "No such video");
		});
	}

	private static boolean flag(JsonObject dev, String key) {
		return dev.has(key) && dev.get(key).getAsBoolean();
	}

	private static String text(JsonObject b, String key) {
		return b.has(key) && !b.get(key).isJsonNull() ? b.get(key).getAsString() : "";
	}
}
