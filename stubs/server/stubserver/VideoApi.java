/*
 * Stand-in for the feeder's cloud server (test sources only): the video call set-up and the
 * signalling server (websync) that fm.android.conference.webrtc.Signalling talks to, with the
 * feeder as the remote peer of every session. No media moves.
 *
 * /Devices/ToVideo {Token, OpenID} opens a session with the feeder in it and answers the
 * WebRtcPara. /websync takes {"Op":..}: "connect" answers {"ClientID"}; "join" {ClientID,
 * SessionID} puts the client into the session and answers {"PeerIDs":[the other peers]};
 * "leave" {ClientID} takes the client out of its sessions.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class VideoApi {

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
			peers.add(peerId(dev));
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
				// a session the client leaves ends once only the feeder is in it
				for (Iterator<List<String>> it = sessions.values().iterator(); it.hasNext();) {
					List<String> peers = it.next();
					if (peers.remove(id) && peers.size() == 1) {
						it.remove();
					}
				}
				return r;
			}
			throw new StubServer.Err(4000, "Unknown operation");
		});
	}

	private static String text(JsonObject b, String key) {
		return b.has(key) && !b.get(key).isJsonNull() ? b.get(key).getAsString() : "";
	}
}
