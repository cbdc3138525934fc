/*
 * Stand-in for the feeder's cloud server (test sources only, never part of the app).
 * One HTTP server on 127.0.0.1 that answers each AppParameter URL from its own in-memory store,
 * seeded from seed.json beside this file. The app POSTs raw UTF-8 JSON and reads the body back;
 * errors are HTTP 200 with {"ErrCode":n,"ErrInfo":"..."}. Each area of the API is a class with
 * install(StubServer) that adds its routes.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer {
	/** Answers one call: body is the request's JSON (an empty object when none), query its URL query. */
	public interface Handler {
		Object handle(JsonObject body, Map<String, String> query) throws Exception;
	}

	/** Thrown by a handler to answer {"ErrCode":code,"ErrInfo":info}. */
	public static class Err extends Exception {
		public final int code;

		public Err(int code, String info) {
			super(info);
			this.code = code;
		}
	}

	/** One device command of /Devices/ExecuteDeviceCmd, run by the feeder on its own record. */
	public interface Command {
		Object run(JsonObject device, String para, JsonObject body) throws Exception;
	}

	private static StubServer instance;
	public final Gson gson = new Gson();
	/** The store: seed.json as loaded, then changed by the requests. */
	public final JsonObject db;
	/** Signed-in sessions: token to user name. */
	public final Map<String, String> sessions = new HashMap<String, String>();
	public ImServer im;
	private final Map<String, Handler> routes = new HashMap<String, Handler>();
	private final Map<String, Command> commands = new HashMap<String, Command>();
	private final java.util.List<String> seeds = new java.util.ArrayList<String>();
	private final HttpServer http;

	/** The one server of this JVM; the first call starts it and points AppParameter.BaseUrl at it. */
	public static synchronized StubServer get() throws Exception {
		if (instance == null) {
			instance = new StubServer();
		}
		return instance;
	}

	private StubServer() throws Exception {
		db = new JsonObject();
		seed("seed.json");
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this::serve);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
		// before any area loads AppParameter, whose BaseUrl is read once
		System.setProperty("ptouch.baseUrl", baseUrl());
		im = new ImServer(this);
		UserApi.install(this);
		DeviceApi.install(this);
		VideoApi.install(this);
		SettingsApi.install(this);
		ShareApi.install(this);
		CareApi.install(this);
		FilesApi.install(this);
		VetApi.install(this);
		MyApi.install(this);
	}

	/** The user that the body's Token signs in; an unknown token answers 1002 (session expired). */
	public JsonObject user(JsonObject body) throws Err {
		String name = body.has("Token") && !body.get("Token").isJsonNull() ? sessions.get(body.get("Token").getAsString()) : null;
		if (name == null) {
			throw new Err(1002, "Session expired");
		}
		return find("Users", "UserName", name);
	}

	/** The first object of the store's array whose key holds value, or null. */
	public JsonObject find(String array, String key, String value) {
		for (JsonElement e : db.getAsJsonArray(array)) {
			JsonElement v = e.getAsJsonObject().get(key);
			if (v != null && !v.isJsonNull() && v.getAsString().equals(value)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** Puts the store back as the seed files give it, and signs every session out. */
	public synchronized void reset() throws java.io.IOException {
		sessions.clear();
		im.reset();
		for (String name : new java.util.ArrayList<String>(seeds)) {
			seed(name);
		}
	}

	/** Adds the keys of a seed file beside this class to the store. */
	public void seed(String name) throws java.io.IOException {
		if (!seeds.contains(name)) {
			seeds.add(name);
		}
		for (Map.Entry<String, JsonElement> e : JsonParser.parseString(new String(file(name), StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) {
			db.add(e.getKey(), e.getValue());
		}
	}

	/** A file of the seed data, such as an image or the APK. */
	public byte[] file(String name) throws java.io.IOException {
		try (InputStream in = StubServer.class.getResourceAsStream(name)) {
			return in.readAllBytes();
		}
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public synchronized void route(String path, Handler handler) {
		routes.put(path, handler);
	}

	/** Adds (or replaces) the feeder's answer to a command; returns the one it replaces. */
	public synchronized Command command(String cmd, Command c) {
		return commands.put(cmd, c);
	}

	/** The feeder behind /Devices/ExecuteDeviceCmd: 1003 when it is offline. */
	Object execute(JsonObject body) throws Exception {
		user(body);
		JsonObject dev = find("Devices", "OpenID", body.get("OpenID").getAsString());
		if (dev == null) {
			throw new Err(1010, "Unknown device");
		}
		if (!dev.get("Online").getAsBoolean()) {
			throw new Err(1003, "The feeder is offline");
		}
		Command c = commands.get(body.get("Cmd").getAsString());
		if (c == null) {
			throw new Err(1011, "Unknown command");
		}
		return c.run(dev, body.has("Para") && !body.get("Para").isJsonNull() ? body.get("Para").getAsString() : "", body);
	}

	private void serve(HttpExchange ex) {
		byte[] out;
		try {
			Map<String, String> query = new HashMap<String, String>();
			String raw = ex.getRequestURI().getRawQuery();
			if (raw != null) {
				for (String kv : raw.split("&")) {
					int i = kv.indexOf('=');
					if (i > 0) {
						query.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
					} else if (!kv.isEmpty()) {
						query.put(kv, "");
					}
				}
			}
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			ex.getRequestBody().transferTo(buf);
			String text = buf.toString("UTF-8").trim();
			JsonObject body = text.startsWith("{") ? JsonParser.parseString(text).getAsJsonObject() : new JsonObject();
			Handler h;
			synchronized (this) {
				h = routes.get(ex.getRequestURI().getPath());
			}
			if (h == null) {
				ex.sendResponseHeaders(404, -1);
				ex.close();
				return;
			}
			out = answer(h, body, query);
		} catch (Exception e) {
			out = error(500, String.valueOf(e));
		}
		try (OutputStream os = ex.getResponseBody()) {
			ex.sendResponseHeaders(200, out.length);
			os.write(out);
		} catch (Exception ignored) {
		}
	}

	private byte[] answer(Handler h, JsonObject body, Map<String, String> query) throws Exception {
		try {
			Object r;
			synchronized (this) {
				r = h.handle(body, query);
			}
			if (r instanceof byte[]) {
				return (byte[]) r;
			}
			String s = r == null ? "" : r instanceof String ? (String) r : gson.toJson(r instanceof JsonElement ? r : gson.toJsonTree(r));
			return s.getBytes(StandardCharsets.UTF_8);
		} catch (Err e) {
			return error(e.code, e.getMessage());
		}
	}

	private byte[] error(int code, String info) {
		JsonObject o = new JsonObject();
		o.addProperty("ErrCode", code);
		o.addProperty("ErrInfo", info);
		return o.toString().getBytes(StandardCharsets.UTF_8);
	}
}
