/*
 * Stand-in for the feeder's cloud server (test sources only): the device list, pet breeds and the
 * feeder's state command.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class DeviceApi {
	/** The fields of a device that the app's LoginInfo holds. */
	static final String[] LOGIN_INFO = {"OpenID", "DeviceCode", "DeviceName", "IMServer", "IMServerUdpPort", "IMClientIDCard",
			"IMClientToken", "IMMasterIDCard", "DevicePsd", "Version"};

	static JsonObject loginInfo(JsonObject dev) {
		JsonObject o = new JsonObject();
		for (String k : LOGIN_INFO) {
			o.add(k, dev.get(k));
		}
		return o;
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
		s.route("/Devices/ExecuteDeviceCmd", (b, q) -> s.execute(b));
		s.command("CMD_DeviceState", (dev, para, b) -> dev.get("State"));
	}
}
