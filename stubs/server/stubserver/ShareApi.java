/*
 * Stand-in for the feeder's cloud server (test sources only): sharing a feeder with other users.
 * The shares are "Shares": [{OpenID, UserName, ShareTime}] (seed-share.json: bob's feeder shared with
 * alice), one a feeder and user. A user's UserID is its place in "Users", counted from 1.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class ShareApi {
	static void install(final StubServer s) throws Exception {
		s.seed("seed-share.json");
		// {Token}: the feeders shared with me, each with its owner (ShareListInfo)
		s.route("/ShareDevices/SelectShareDevices", (b, q) -> {
			String me = s.user(b).get("UserName").getAsString();
			JsonArray list = new JsonArray();
			for (JsonElement e : s.db.getAsJsonArray("Shares")) {
				JsonObject sh = e.getAsJsonObject();
				JsonObject dev = s.find("Devices", "OpenID", sh.get("OpenID").getAsString());
				if (dev != null && sh.get("UserName").getAsString().equals(me)) {
					JsonObject o = DeviceApi.loginInfo(dev);
					o.remove("Version");
					o.add("ShareTime", sh.get("ShareTime"));
					o.add("UserName", dev.get("Owner"));
					o.addProperty("UserID", userID(s, dev.get("Owner").getAsString()));
					list.add(o);
				}
			}
			return list;
		});
		// {Token, OpenID}: the users my feeder is shared with (ShareList)
		s.route("/ShareDevices/DeviceShareInfo", (b, q) -> {
			JsonObject dev = own(s, b, "OpenID");
			JsonArray list = new JsonArray();
			for (JsonElement e : s.db.getAsJsonArray("Shares")) {
				if (e.getAsJsonObject().get("OpenID").equals(dev.get("OpenID"))) {
					list.add(shareList(s, e.getAsJsonObject()));
				}
			}
			return list;
		});
		// {Token, UserName, ShareOpenID}: the owner shares the feeder with that user;
		// {Token, ShareOpenID} (a scanned share code): the feeder is shared with the token's user
		s.route("/ShareDevices/Share", (b, q) -> {
			String name;
			JsonObject dev;
			if (b.has("UserName")) {
				dev = own(s, b, "ShareOpenID");
				name = b.get("UserName").getAsString();
				if (s.find("Users", "UserName", name) == null) {
					throw new StubServer.Err(1020, "No such user");
				}
			} else {
				name = s.user(b).get("UserName").getAsString();
				dev = s.find("Devices", "OpenID", b.get("ShareOpenID").getAsString());
				if (dev == null) {
					throw new StubServer.Err(1010, "Unknown device");
				}
			}
			if (name.equals(dev.get("Owner").getAsString())) {
				throw new StubServer.Err(1021, "This is your own feeder");
			}
			if (share(s, dev, name) != null) {
				throw new StubServer.Err(1024, "The feeder is already shared with this user");
			}
			JsonObject sh = new JsonObject();
			sh.add("OpenID", dev.get("OpenID"));
			sh.addProperty("UserName", name);
			sh.addProperty("ShareTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
			s.db.getAsJsonArray("Shares").add(sh);
			return shareList(s, sh);
		});
		// {Token, OpenID, ShareUserID}: the owner ends the share with that user
		s.route("/ShareDevices/CancelShare", (b, q) -> {
			JsonObject dev = own(s, b, "OpenID");
			JsonArray users = s.db.getAsJsonArray("Users");
			int id = b.get("ShareUserID").getAsInt();
			JsonObject sh = id < 1 || id > users.size() ? null
					: share(s, dev, users.get(id - 1).getAsJsonObject().get("UserName").getAsString());
			if (sh == null) {
				throw new StubServer.Err(1023, "The feeder is not shared with this user");
			}
			s.db.getAsJsonArray("Shares").remove(sh);
			return "";
		});
	}

	/** The feeder of the body's key, which must be the token user's own (1022 otherwise). */
	static JsonObject own(StubServer s, JsonObject b, String key) throws StubServer.Err {
		String me = s.user(b).get("UserName").getAsString();
		JsonObject dev = b.has(key) ? s.find("Devices", "OpenID", b.get(key).getAsString()) : null;
		if (dev == null) {
			throw new StubServer.Err(1010, "Unknown device");
		}
		if (!me.equals(dev.get("Owner").getAsString())) {
			throw new StubServer.Err(1022, "Only the feeder's owner can share it");
		}
		return dev;
	}

	static JsonObject share(StubServer s, JsonObject dev, String user) {
		for (JsonElement e : s.db.getAsJsonArray("Shares")) {
			JsonObject sh = e.getAsJsonObject();
			if (sh.get("OpenID").equals(dev.get("OpenID")) && sh.get("UserName").getAsString().equals(user)) {
				return sh;
			}
		}
		return null;
	}

	static JsonObject shareList(StubServer s, JsonObject sh) {
		JsonObject o = new JsonObject();
		o.addProperty("ShareUserID", userID(s, sh.get("UserName").getAsString()));
		o.add("ShareUserName", sh.get("UserName"));
		o.add("ShareTime", sh.get("ShareTime"));
		return o;
	}

	static int userID(StubServer s, String name) {
		JsonArray users = s.db.getAsJsonArray("Users");
		for (int i = 0; i < users.size(); i++) {
			if (users.get(i).getAsJsonObject().get("UserName").getAsString().equals(name)) {
				return i + 1;
			}
		}
		return 0;
	}
}
