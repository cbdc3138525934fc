/*
 * Stand-in for the feeder's cloud server (test sources only): the vet consultation calls (subjects, doctors, cases, registrations).
 * Seeded from seed-vet.json: "Subjects", "Doctors" (with the subjects they serve, the patients already waiting and their
 * avatar file), "Cases" per feeder (newest first), "Regs" (the running registrations) and "AuthAnswers" (the app's answers
 * to the doctors' requests to view a feeder). A feeder's DeviceID is its place in "Devices", counted from 1.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Date;

public class VetApi {
	/** Polls of a registration in diagnosis before the doctor ends it and writes the case. */
	static final int DIAGNOSIS_POLLS = 2;
	static final String[] PRIVATE = {"Subjects", "Waiting", "Head"};

	static void install(final StubServer s) throws Exception {
		s.seed("seed-vet.json");
		s.route("/Subjects/QAll", (b, q) -> {
			s.user(b);
			return s.db.get("Subjects");
		});
		s.route("/TISs/SelectBySubject", (b, q) -> {
			s.user(b);
			JsonArray list = new JsonArray();
			for (JsonElement d : s.db.getAsJsonArray("Doctors")) {
				if (d.getAsJsonObject().getAsJsonArray("Subjects").contains(b.get("SubjectID"))) {
					list.add(open(d.getAsJsonObject()));
				}
			}
			return page(list, b);
		});
		s.route("/TISs/GetUserHead", (b, q) -> {
			JsonObject d = s.find("Doctors", "UserName", String.valueOf(q.get("user")));
			return s.file(d != null ? d.get("Head").getAsString() : "doctor.png");
		});
		s.route("/TISs/GetInfo", (b, q) -> {
			s.user(b);
			return open(doctor(s, b.get("TISID").getAsInt()));
		});
		s.route("/Cases/QForDevice", (b, q) -> page(cases(s, device(s, b)), b));
		s.route("/Cases/Details", (b, q) -> findCase(s, b));
		s.route("/Cases/Grade", (b, q) -> {
			JsonObject c = findCase(s, b);
			if (c.get("CaseState").getAsInt() != 1) {
				throw new StubServer.Err(3105, "This case cannot be graded");
			}
			float g = b.get("Grades").getAsFloat();
			c.addProperty("CaseState", 2);
			c.addProperty("Grade", g);
			JsonObject d = doctor(s, c.get("TISID").getAsInt());
			int n = d.get("GradeNum").getAsInt();
			d.addProperty("Grade", (d.get("Grade").getAsFloat() * n + g) / (n + 1));
			d.addProperty("GradeNum", n + 1);
			return "";
		});
		s.route("/Reg/ToReg", (b, q) -> {
			JsonObject dev = device(s, b);
			JsonObject d = doctor(s, b.get("TISID").getAsInt());
			if (d.get("OnlineState").getAsInt() != 2) {
				throw new StubServer.Err(3101, "The doctor is not taking registrations now");
			}
			if (reg(s, deviceId(s, dev)) != null) {
				throw new StubServer.Err(3102, "This feeder is already registered");
			}
			JsonObject r = new JsonObject();
			r.addProperty("DeviceID", deviceId(s, dev));
			r.addProperty("DeviceCode", dev.get("DeviceCode").getAsString());
			r.addProperty("UserName", dev.get("Owner").getAsString());
			r.addProperty("TISID", d.get("TISID").getAsInt());
			r.addProperty("TISUserName", d.get("UserName").getAsString());
			r.addProperty("Condition", b.get("Condition").getAsString());
			r.addProperty("RegTime", now());
			r.addProperty("RegState", 0);
			r.addProperty("PetName", dev.get("DeviceName").getAsString());
			// the pet as its profile holds it (what the pet profile screen reads, unset fields as it reads them)
			JsonObject pet = CareApi.pet(s, dev);
			r.addProperty("PetBreed", breed(s, pet));
			r.addProperty("PetSex", opt(pet, "PetSex", "0").getAsInt());
			r.addProperty("PetWeight", (int) opt(pet, "PetWeight", "0").getAsFloat());
			r.addProperty("PetBirthday", opt(pet, "PetBirthday", "").getAsString());
			r.addProperty("Queue", d.get("Waiting").getAsInt());
			s.db.getAsJsonArray("Regs").add(r);
			return open(r);
		});
		s.route("/Reg/Details", (b, q) -> {
			JsonObject r = reg(s, deviceId(s, device(s, b)));
			return r == null ? "" : open(r);
		});
		s.route("/Reg/DeviceRegState", (b, q) -> {
			s.user(b);
			JsonObject r = reg(s, b.get("DeviceID").getAsInt());
			JsonObject w = new JsonObject();
			if (r == null) {
				w.addProperty("Index", -1);
			} else if (r.get("RegState").getAsInt() == 1) {
				// in diagnosis: the doctor's turn until the doctor ends it and writes the case
				int polls = opt(r, "Polls", "0").getAsInt() + 1;
				r.addProperty("Polls", polls);
				w.addProperty("Index", polls > DIAGNOSIS_POLLS ? -1 : 0);
				if (polls > DIAGNOSIS_POLLS) {
					endWithCase(s, r);
				}
			} else {
				// the queue moves on by one place each poll, down to the doctor's turn (0)
				int place = r.get("Queue").getAsInt();
				r.addProperty("Queue", Math.max(0, place - 1));
				w.addProperty("Index", place);
			}
			return w;
		});
		s.route("/Reg/Cancel", (b, q) -> {
			s.user(b);
			JsonObject r = reg(s, b.get("DeviceID").getAsInt());
			if (r == null) {
				throw new StubServer.Err(3104, "No registration to cancel");
			}
			s.db.getAsJsonArray("Regs").remove(r);
			return "";
		});
	}

	/**
	 * The doctor of the feeder's registration asks to view the feeder: pushes CMD_Authorization with the device code to the
	 * owner's app and waits for the answer, which is recorded in "AuthAnswers" and returned ("sure", "cancle", "overtime").
	 * "sure" starts the diagnosis.
	 */
	public static String authorize(StubServer s, String deviceCode, long timeoutMs) throws Exception {
		JsonObject dev = s.find("Devices", "DeviceCode", deviceCode);
		JsonElement v = s.im.push(dev.get("Owner").getAsString(), "CMD_Authorization", deviceCode, timeoutMs);
		JsonObject err = JsonParser.parseString(v.getAsString()).getAsJsonObject();
		String answer = err.get("ErrCode").getAsInt() == 0 ? "sure" : err.get("ErrInfo").getAsString();
		synchronized (s) {
			JsonObject a = new JsonObject();
			a.addProperty("DeviceCode", deviceCode);
			a.addProperty("Answer", answer);
			s.db.getAsJsonArray("AuthAnswers").add(a);
			JsonObject r = reg(s, deviceId(s, dev));
			if (r != null && answer.equals("sure")) {
				r.addProperty("RegState", 1);
			}
		}
		return answer;
	}

	private static void endWithCase(StubServer s, JsonObject r) {
		s.db.getAsJsonArray("Regs").remove(r);
		JsonArray list = cases(s, s.find("Devices", "DeviceCode", r.get("DeviceCode").getAsString()));
		int id = 1;
		for (java.util.Map.Entry<String, JsonElement> devCases : s.db.getAsJsonObject("Cases").entrySet()) {
			for (JsonElement c : devCases.getValue().getAsJsonArray()) {
				id = Math.max(id, c.getAsJsonObject().get("CaseID").getAsInt() + 1);
			}
		}
		JsonObject c = open(r);
		for (String k : new String[] {"RegTime", "RegState", "Queue", "Polls"}) {
			c.remove(k);
		}
		c.addProperty("CaseID", id);
		c.addProperty("CaseCode", "C2016" + String.format("%04d", id));
		c.addProperty("DiagnoseTime", r.get("RegTime").getAsString());
		c.addProperty("MakeTime", now());
		c.addProperty("Diagnosis", "Seen over the feeder's camera: " + r.get("Condition").getAsString());
		c.addProperty("Treatment", "Watch the pet's food for a week");
		c.addProperty("CaseState", 1);
		c.addProperty("Grade", 0);
		JsonArray newest = new JsonArray();
		newest.add(c);
		newest.addAll(list);
		s.db.getAsJsonObject("Cases").add(r.get("DeviceCode").getAsString(), newest);
	}

	/** The signed-in user's feeder named by the body's OpenID. */
	private static JsonObject device(StubServer s, JsonObject b) throws Exception {
		JsonObject u = s.user(b);
		JsonObject dev = s.find("Devices", "OpenID", b.get("OpenID").getAsString());
		if (dev == null || !u.getAsJsonArray("Devices").contains(dev.get("DeviceCode"))) {
			throw new StubServer.Err(1010, "Unknown device");
		}
		return dev;
	}

	private static int deviceId(StubServer s, JsonObject dev) {
		JsonArray all = s.db.getAsJsonArray("Devices");
		for (int i = 0; i < all.size(); i++) {
			if (all.get(i) == dev) {
				return i + 1;
			}
		}
		return 0;
	}

	private static JsonObject reg(StubServer s, int deviceId) {
		for (JsonElement r : s.db.getAsJsonArray("Regs")) {
			if (r.getAsJsonObject().get("DeviceID").getAsInt() == deviceId) {
				return r.getAsJsonObject();
			}
		}
		return null;
	}

	private static JsonObject doctor(StubServer s, int tisId) throws StubServer.Err {
		JsonObject d = s.find("Doctors", "TISID", String.valueOf(tisId));
		if (d == null) {
			throw new StubServer.Err(3100, "Unknown doctor");
		}
		return d;
	}

	private static JsonArray cases(StubServer s, JsonObject dev) {
		JsonElement list = s.db.getAsJsonObject("Cases").get(dev.get("DeviceCode").getAsString());
		return list == null ? new JsonArray() : list.getAsJsonArray();
	}

	/** A case of one of the signed-in user's feeders, by the body's CaseID. */
	private static JsonObject findCase(StubServer s, JsonObject b) throws Exception {
		JsonObject u = s.user(b);
		for (JsonElement code : u.getAsJsonArray("Devices")) {
			for (JsonElement c : cases(s, s.find("Devices", "DeviceCode", code.getAsString()))) {
				if (c.getAsJsonObject().get("CaseID").getAsInt() == b.get("CaseID").getAsInt()) {
					return c.getAsJsonObject();
				}
			}
		}
		throw new StubServer.Err(3103, "Unknown case");
	}

	/** Page PageIndex (from 1) of PageSize rows. */
	private static JsonArray page(JsonArray all, JsonObject b) {
		int size = b.get("PageSize").getAsInt();
		int from = (b.get("PageIndex").getAsInt() - 1) * size;
		JsonArray page = new JsonArray();
		for (int i = Math.max(0, from); i < Math.min(all.size(), from + size); i++) {
			page.add(all.get(i));
		}
		return page;
	}

	/** A copy without the stand-in's own keys. */
	private static JsonObject open(JsonObject o) {
		JsonObject c = o.deepCopy();
		for (String k : PRIVATE) {
			c.remove(k);
		}
		c.remove("Queue");
		c.remove("Polls");
		return c;
	}

	private static String breed(StubServer s, JsonObject pet) {
		JsonObject b = pet.has("BreedID") ? s.find("PetBreeds", "BreedID", pet.get("BreedID").getAsString()) : null;
		return b == null ? "" : b.get("BreedName").getAsString();
	}

	private static JsonElement opt(JsonObject o, String key, String def) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key) : new com.google.gson.JsonPrimitive(def);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
