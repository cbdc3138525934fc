/*
 * Stand-in for the feeder's cloud server (test sources only): the feeder settings: Wi-Fi over Bluetooth, time zone and background.
 *
 * The networks around the feeders are "WifiNetworks" [{SSID, Level (dBm), Psd ("" when open)}], the
 * one each feeder has joined "WifiJoined": {"<DeviceCode>": SSID}. Over Bluetooth the feeder answers
 * CMD_BluethLogin (its DevicePsd; the answer is the token the app sends as SIC from then on),
 * CMD_GetWifi (the networks as WifiStateInfo JSON text) and CMD_LoginWifi ({SSID, PASSWORD}: 3001
 * wrong password, 3002 no such network). The time zone is CareApi's CMD_TimeSet. The background is
 * the device field "DevBG" (Base64 of the picture), none for the default one.
 */
package stubserver;

import com.dalbetra.application.AppParameter;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Base64;

class SettingsApi {
	static void install(final StubServer s) throws Exception {
		s.seed("seed-netset.json");
		// {Token, OpenID[, Img]}: Img (Base64 with line breaks) is the new background; none restores the default
		s.route("/Devices/SetDevBG", (b, q) -> {
			JsonObject dev = DeviceApi.device(s, b);
			if (!b.has("Img") || b.get("Img").isJsonNull()) {
				dev.remove("DevBG");
				return "";
			}
			String img = b.get("Img").getAsString().replaceAll("\\s", "");
			try {
				Base64.getDecoder().decode(img);
			} catch (IllegalArgumentException e) {
				throw new StubServer.Err(1013, "Invalid picture");
			}
			dev.addProperty("DevBG", img);
			return "";
		});
		// V: the feeder's password
		BluetoothFeeder.on(AppParameter.BLUELOGIN, r -> {
			synchronized (s) {
				if (!password(s, BluetoothFeeder.code()).equals(value(r))) {
					throw new StubServer.Err(3003, "Wrong device password");
				}
				return token();
			}
		});
		BluetoothFeeder.on(AppParameter.GETWIFILIST, r -> {
			synchronized (s) {
				signedIn(r);
				JsonElement joined = s.db.getAsJsonObject("WifiJoined").get(BluetoothFeeder.code());
				JsonArray list = new JsonArray();
				for (JsonElement e : s.db.getAsJsonArray("WifiNetworks")) {
					JsonObject n = e.getAsJsonObject();
					JsonObject w = new JsonObject();
					w.add("SSID", n.get("SSID"));
					w.add("Level", n.get("Level"));
					w.addProperty("isConnect", joined != null && joined.equals(n.get("SSID")));
					w.addProperty("isFree", n.get("Psd").getAsString().isEmpty());
					list.add(w);
				}
				if (list.size() == 0) {
					throw new StubServer.Err(3002, "No Wi-Fi found");
				}
				return list.toString();
			}
		});
		// V: {SSID, PASSWORD} as JSON text; no PASSWORD for an open network
		BluetoothFeeder.on(AppParameter.WIFILOGIN, r -> {
			synchronized (s) {
				signedIn(r);
				JsonObject login = JsonParser.parseString(value(r)).getAsJsonObject();
				String ssid = login.get("SSID").getAsString();
				String psd = login.has("PASSWORD") ? login.get("PASSWORD").getAsString() : "";
				for (JsonElement e : s.db.getAsJsonArray("WifiNetworks")) {
					JsonObject n = e.getAsJsonObject();
					if (n.get("SSID").getAsString().equals(ssid)) {
						if (!n.get("Psd").getAsString().equals(psd)) {
							throw new StubServer.Err(3001, "Wrong Wi-Fi password");
						}
						s.db.getAsJsonObject("WifiJoined").addProperty(BluetoothFeeder.code(), ssid);
						return "";
					}
				}
				throw new StubServer.Err(3002, "No such Wi-Fi");
			}
		});
	}

	/** The password of the feeder that answers: its record's, or the factory one of a feeder not yet bound. */
	private static String password(StubServer s, String code) {
		JsonObject dev = s.find("Devices", "DeviceCode", code);
		if (dev != null) {
			return dev.get("DevicePsd").getAsString();
		}
		return JsonParser.parseString(JsonParser.parseString(BluetoothFeeder.bindInfo(code)).getAsJsonObject().get("DeviceInfo").getAsString())
				.getAsJsonObject().get("DevicePsd").getAsString();
	}

	/** The token that the feeder's login gives: the app sends it as SIC with each later command. */
	private static String token() {
		return "BT-" + BluetoothFeeder.code();
	}

	private static void signedIn(JsonObject r) throws StubServer.Err {
		if (!r.has("SIC") || r.get("SIC").isJsonNull() || !token().equals(r.get("SIC").getAsString())) {
			throw new StubServer.Err(1002, "Not signed in");
		}
	}

	private static String value(JsonObject r) {
		return r.has("V") && !r.get("V").isJsonNull() ? r.get("V").getAsString() : "";
	}
}
