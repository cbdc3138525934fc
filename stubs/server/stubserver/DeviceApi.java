/*
 * Stand-in for the feeder's cloud server (test sources only): the device list, binding and
 * unbinding, the online check, the pet's avatar, pet breeds and the feeder's state command.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Base64;

class DeviceApi {
	/** The fields of a device that the app's LoginInfo holds. */
	static final String[] LOGIN_INFO = {"OpenID", "DeviceCode", "DeviceName", "IMServer", "IMServerUdpPort", "IMClientIDCard",
			"IMClientToken", "IMMasterIDCard", "DevicePsd", "Version"};
	/** The batch that every feeder of this stand-in comes from (its bind info and QR code carry it). */
	static final String BATCH_CODE = "PT2016A";

	static JsonObject loginInfo(JsonObject dev) {
		JsonObject o = new JsonObject();
		for (String k : LOGIN_INFO) {
			o.add(k, dev.get(k));
		}
		return o;
	}

	/** The device of the body's OpenID (for a signed-in user); 1010 when there is none. */
	static JsonObject device(StubServer s, JsonObject b) throws StubServer.Err {
		s.user(b);
		JsonObject dev = b.has("OpenID") && !b.get("OpenID").isJsonNull() ? s.find("Devices", "OpenID", b.get("OpenID").getAsString()) : null;
		if (dev == null) {
			throw new StubServer.Err(1010, "Unknown device");
		}
		return dev;
	}

	/** A feeder as the factory makes it: online, no plan, full of food. */
	static JsonObject newDevice(String code, String psd, int version, String owner) {
		JsonObject dev = new JsonObject();
		dev.addProperty("OpenID", "OPEN-" + code);
		dev.addProperty("DeviceCode", code);
		dev.addProperty("DeviceName", code);
		dev.addProperty("DevicePsd", psd);
		dev.addProperty("Version", version);
		dev.addProperty("IMServer", "127.0.0.1");
		dev.addProperty("IMServerUdpPort", 0);
		dev.addProperty("IMClientIDCard", "DEV_" + code);
		dev.addProperty("IMClientToken", "");
		dev.addProperty("IMMasterIDCard", "APP_" + owner);
		dev.addProperty("Owner", owner);
		dev.addProperty("Online", true);
		JsonObject state = new JsonObject();
		state.addProperty("ActivityForm", "Auto");
		state.addProperty("FoodState", 4);
		state.addProperty("NextFeedMinutes", 0);
		state.addProperty("NextFeedTime", "");
		state.addProperty("NextFeeding", 0);
		state.addProperty("PlanFeed", 0);
		state.addProperty("Volume", 8);
		state.addProperty("TimeZone", "Asia/Shanghai");
		dev.add("State", state);
		return dev;
	}

	static void install(final StubServer s) {
		s.route("/Devices/SelectDevices", (b, q) -> {
			JsonArray list = new JsonArray();
			for (JsonElement code : s.user(b).getAsJsonArray("Devices")) {
				list.add(loginInfo(s.find("Devices", "DeviceCode", code.getAsString())));
			}
			return list;
		});
		s.route("/Devices/PetBreeds", (b, q) -> {
			s.user(b);
			return s.db.get("PetBreeds");
		});
		// 0 online, 1003 offline
		s.route("/Devices/DeviceLinkedCheck", (b, q) -> {
			if (!device(s, b).get("Online").getAsBoolean()) {
				throw new StubServer.Err(1003, "The feeder is offline");
			}
			return new JsonObject();
		});
		// ?deviceCode=..: the pet's photo (device field "PetHead", Base64), else the default one
		s.route("/Devices/GetPetHead", (b, q) -> {
			JsonObject dev = s.find("Devices", "DeviceCode", String.valueOf(q.get("deviceCode")));
			return dev != null && dev.has("PetHead") ? Base64.getDecoder().decode(dev.get("PetHead").getAsString()) : s.file("head.png");
		});
		// DeviceCheckInfo {Token, OpenID}: the user lets the feeder go; its owner's binding ends
		s.route("/Devices/DelDevice", (b, q) -> {
			JsonObject user = s.user(b);
			JsonObject dev = device(s, b);
			user.getAsJsonArray("Devices").remove(dev.get("DeviceCode"));
			if (dev.get("Owner").getAsString().equals(user.get("UserName").getAsString())) {
				dev.addProperty("Owner", "");
			}
			return new JsonObject();
		});
		// BindDevInfo {Token, BatchCode, DeviceInfo, Mode}: DeviceInfo is the feeder's JSON {DeviceCode, DevicePsd, Version}
		s.route("/Devices/RegisterDevice", (b, q) -> {
			JsonObject user = s.user(b);
			JsonObject info;
			try {
				info = JsonParser.parseString(b.get("DeviceInfo").getAsString()).getAsJsonObject();
				info.get("DeviceCode").getAsString();
			} catch (Exception e) {
				info = null;
			}
			if (info == null || !b.has("BatchCode") || !BATCH_CODE.equals(b.get("BatchCode").getAsString())) {
				throw new StubServer.Err(1012, "Invalid device information");
			}
			String code = info.get("DeviceCode").getAsString();
			JsonObject dev = s.find("Devices", "DeviceCode", code);
			String name = user.get("UserName").getAsString();
			if (dev == null) {
				dev = newDevice(code, info.get("DevicePsd").getAsString(), info.get("Version").getAsInt(), name);
				s.db.getAsJsonArray("Devices").add(dev);
			} else if (!dev.get("Owner").getAsString().isEmpty() && !dev.get("Owner").getAsString().equals(name)) {
				throw new StubServer.Err(1013, "The feeder is bound to another user");
			}
			dev.addProperty("Owner", name);
			if (!user.getAsJsonArray("Devices").contains(dev.get("DeviceCode"))) {
				user.getAsJsonArray("Devices").add(dev.get("DeviceCode"));
			}
			return loginInfo(dev);
		});
		s.route("/Devices/ExecuteDeviceCmd", (b, q) -> s.execute(b));
		s.command("CMD_DeviceState", (dev, para, b) -> dev.get("State"));
	}
}
