/*
 * Stand-in for the feeder's cloud server (test sources only): the feeding plan, clock, health, pet profile and mall calls.
 *
 * The feeder keeps its plans under "Plans": {"<DeviceCode>": [{Hour, Minute, Repast}]} (Repast in
 * feeder units, 18 a 15 g portion), its clock as the device field "ClockOffset" (ms ahead of this
 * machine's clock) and its zone in State.TimeZone. Its feeding log is the device field "FeedLog"
 * [{Time, Grams}]; a feeder without one gets the month that "FeedHistory" describes (feedLog()).
 * The pet profile is under "Pets": {"<DeviceCode>": {PetInfo fields but the name}}, the name is the
 * device's DeviceName, and the avatar is the device field "PetHead" (Base64, read by GetPetHead).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

class CareApi {
	static final String TIME = "yyyy-MM-dd HH:mm:ss";

	static void install(final StubServer s) throws Exception {
		s.seed("seed-care.json");
		// Para "J_AutoFeed": the feeder's clock and its plans, the list as JSON text.
		s.command("CMD_JobGet", (dev, para, b) -> {
			JsonObject o = new JsonObject();
			o.addProperty("CurTime", format(clock(dev), TIME));
			o.addProperty("JobList", plans(s, dev).toString());
			return o;
		});
		// Para {"JobKey":"J_AutoFeed","Para":"[{Hour,Minute,Repast}...]"}: the new plans.
		s.command("CMD_JobSet", (dev, para, b) -> {
			JsonObject job = JsonParser.parseString(para).getAsJsonObject();
			JsonArray list = JsonParser.parseString(job.get("Para").getAsString()).getAsJsonArray();
			s.db.getAsJsonObject("Plans").add(dev.get("DeviceCode").getAsString(), list);
			planState(dev, list);
			return "";
		});
		// Para {"CurTime":"yyyy-MM-dd HH:mm"} sets the clock (PlanActivity); a bare zone ID such as
		// "Asia/Shanghai" sets the zone (TimeZoneChoiceActivity), read back by CMD_DeviceState.
		s.command("CMD_TimeSet", (dev, para, b) -> {
			if (para.trim().startsWith("{")) {
				String t = JsonParser.parseString(para).getAsJsonObject().get("CurTime").getAsString();
				Date d = new SimpleDateFormat(t.length() > 16 ? TIME : "yyyy-MM-dd HH:mm", Locale.US).parse(t);
				dev.addProperty("ClockOffset", d.getTime() - System.currentTimeMillis());
			} else {
				dev.getAsJsonObject("State").addProperty("TimeZone", para.trim());
			}
			return "";
		});
		// {Token, OpenID}: today's and yesterday's feeding in 15 g portions.
		s.route("/Info/NearFeedInfo", (b, q) -> {
			JsonObject dev = device(s, b);
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(clock(dev));
			String today = format(c.getTimeInMillis(), "yyyy-MM-dd");
			c.add(Calendar.DATE, -1);
			String yesterday = format(c.getTimeInMillis(), "yyyy-MM-dd");
			JsonObject o = new JsonObject();
			o.addProperty("Time", format(clock(dev), TIME));
			o.addProperty("Today", grams(s, dev, today) / 15);
			o.addProperty("Yesterday", grams(s, dev, yesterday) / 15);
			return o;
		});
		// {Token, OpenID[, Year, Mon]}: each day's feeding of that month (the feeder's current month
		// without them) in feeder units.
		s.route("/Info/MonFeedInfo", (b, q) -> {
			JsonObject dev = device(s, b);
			String mon = format(clock(dev), "yyyy-MM");
			if (b.has("Year") && b.has("Mon")) {
				mon = String.format(Locale.US, "%04d-%02d", b.get("Year").getAsInt(), b.get("Mon").getAsInt());
			}
			Map<String, Integer> days = new java.util.TreeMap<String, Integer>();
			for (JsonElement e : feedLog(s, dev)) {
				String day = e.getAsJsonObject().get("Time").getAsString().substring(0, 10);
				if (day.startsWith(mon)) {
					Integer g = days.get(day);
					days.put(day, (g == null ? 0 : g) + e.getAsJsonObject().get("Grams").getAsInt());
				}
			}
			JsonArray list = new JsonArray();
			for (Map.Entry<String, Integer> d : days.entrySet()) {
				JsonObject f = new JsonObject();
				f.addProperty("FeedDate", d.getKey());
				f.addProperty("Weight", d.getValue() * 18 / 15);
				list.add(f);
			}
			JsonObject o = new JsonObject();
			o.addProperty("Mon", mon);
			o.add("List", list);
			return o;
		});
		s.route("/Devices/GetDeviceInfo", (b, q) -> {
			JsonObject dev = device(s, b);
			JsonObject o = pet(s, dev).deepCopy();
			o.add("DeviceCode", dev.get("DeviceCode"));
			o.add("DeviceName", dev.get("DeviceName"));
			return o;
		});
		// {Token, OpenID, and the changed fields}: the name goes to the device, the rest to the pet.
		s.route("/Devices/UpdateDeviceInfo", (b, q) -> {
			JsonObject dev = device(s, b);
			for (Map.Entry<String, JsonElement> e : b.entrySet()) {
				if (e.getKey().equals("DeviceName")) {
					dev.add("DeviceName", e.getValue());
				} else if (!e.getKey().equals("Token") && !e.getKey().equals("OpenID")) {
					pet(s, dev).add(e.getKey(), e.getValue());
				}
			}
			return "";
		});
		// {Token, OpenID, Img}: Img is Base64 with line breaks.
		s.route("/Devices/SetPetHead", (b, q) -> {
			device(s, b).addProperty("PetHead", b.get("Img").getAsString().replaceAll("\\s", ""));
			return "";
		});
		// {Token}: where the shop is and a one-time token that signs the user in there.
		s.route("/QunionApi/GetLoginInfo", (b, q) -> {
			JsonObject user = s.user(b);
			String token = UUID.randomUUID().toString();
			s.db.getAsJsonObject("ShopLogins").add(token, user.get("UserName"));
			JsonObject o = new JsonObject();
			o.addProperty("Url", s.baseUrl() + "/Qunion/Shop");
			o.addProperty("LoginToken", token);
			return o;
		});
		// {LoginToken}: the shop's page for that user.
		s.route("/Qunion/Shop", (b, q) -> {
			JsonElement name = b.has("LoginToken") ? s.db.getAsJsonObject("ShopLogins").remove(b.get("LoginToken").getAsString()) : null;
			if (name == null) {
				return "<html><body><p>Please sign in to the shop.</p></body></html>";
			}
			return String.format(s.db.get("ShopPage").getAsString(), s.find("Users", "UserName", name.getAsString()).get("Name").getAsString());
		});
	}

	/** The feeder's feeding log; a feeder without one gets the days of "FeedHistory" before today. */
	static JsonArray feedLog(StubServer s, JsonObject dev) {
		if (!dev.has("FeedLog")) {
			JsonArray log = new JsonArray();
			JsonObject h = s.db.getAsJsonObject("FeedHistory").getAsJsonObject(dev.get("DeviceCode").getAsString());
			for (int d = h == null ? 0 : h.get("Days").getAsInt(); d > 0; d--) {
				String day = format(clock(dev) - d * 86400000L, "yyyy-MM-dd");
				for (JsonElement m : h.getAsJsonArray("Meals")) {
					JsonObject f = new JsonObject();
					f.addProperty("Time", day + " " + m.getAsJsonObject().get("Time").getAsString());
					f.addProperty("Grams", m.getAsJsonObject().get("Grams").getAsInt() + 15 * (d % 3));
					log.add(f);
				}
			}
			dev.add("FeedLog", log);
		}
		return dev.getAsJsonArray("FeedLog");
	}

	/** The feeder's clock in ms. */
	static long clock(JsonObject dev) {
		return System.currentTimeMillis() + (dev.has("ClockOffset") ? dev.get("ClockOffset").getAsLong() : 0);
	}

	static String format(long time, String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(new Date(time));
	}

	private static JsonObject device(StubServer s, JsonObject b) throws StubServer.Err {
		s.user(b);
		JsonObject dev = b.has("OpenID") ? s.find("Devices", "OpenID", b.get("OpenID").getAsString()) : null;
		if (dev == null) {
			throw new StubServer.Err(1010, "Unknown device");
		}
		return dev;
	}

	private static JsonArray plans(StubServer s, JsonObject dev) {
		JsonObject all = s.db.getAsJsonObject("Plans");
		String code = dev.get("DeviceCode").getAsString();
		if (!all.has(code)) {
			all.add(code, new JsonArray());
		}
		return all.getAsJsonArray(code);
	}

	/** The feeder's pet profile (created empty on first use). */
	static JsonObject pet(StubServer s, JsonObject dev) {
		JsonObject all = s.db.getAsJsonObject("Pets");
		String code = dev.get("DeviceCode").getAsString();
		if (!all.has(code)) {
			all.add(code, new JsonObject());
		}
		return all.getAsJsonObject(code);
	}

	private static int grams(StubServer s, JsonObject dev, String day) {
		int sum = 0;
		for (JsonElement e : feedLog(s, dev)) {
			if (e.getAsJsonObject().get("Time").getAsString().startsWith(day)) {
				sum += e.getAsJsonObject().get("Grams").getAsInt();
			}
		}
		return sum;
	}

	/** The state the feeder shows for its plans: the day's total and the next feeding after its clock. */
	private static void planState(JsonObject dev, JsonArray list) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(clock(dev));
		int now = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
		int total = 0, wait = Integer.MAX_VALUE;
		JsonObject next = null;
		for (JsonElement e : list) {
			JsonObject p = e.getAsJsonObject();
			total += p.get("Repast").getAsInt();
			int w = ((p.get("Hour").getAsInt() * 60 + p.get("Minute").getAsInt() - now) % 1440 + 1440) % 1440;
			if (w < wait) {
				wait = w;
				next = p;
			}
		}
		JsonObject state = dev.getAsJsonObject("State");
		state.addProperty("PlanFeed", total);
		state.addProperty("NextFeeding", next == null ? 0 : next.get("Repast").getAsInt());
		state.addProperty("NextFeedMinutes", next == null ? 0 : wait);
		state.addProperty("NextFeedTime", next == null ? "" : String.format(Locale.US, "%02d:%02d", next.get("Hour").getAsInt(), next.get("Minute").getAsInt()));
	}
}
