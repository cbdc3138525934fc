/*
 * Stand-in for the IM server (test sources only): the UDP channel that RegisterService reaches
 * through /Users/GetIMInfo. It answers CMD_SnyChannel with the address it sees, and push() sends a
 * command to the app and waits for the app's reply. Messages are MsgModel JSON {SIC, RIC, C, V, R}.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ImServer {
	private final DatagramSocket socket;
	/** Each app's IDCard to the address its last message came from. */
	private final Map<String, InetSocketAddress> clients = new ConcurrentHashMap<String, InetSocketAddress>();
	/** Replies by request id. */
	private final Map<String, JsonElement> replies = new ConcurrentHashMap<String, JsonElement>();

	ImServer(StubServer server) throws Exception {
		socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(this::listen, "im-server");
		t.setDaemon(true);
		t.start();
	}

	public int port() {
		return socket.getLocalPort();
	}

	/** Forgets every app's channel, as the sessions end. */
	void reset() {
		clients.clear();
		replies.clear();
	}

	/** Whether the app of this user has synced its channel. */
	public boolean online(String userName) {
		return clients.containsKey("APP_" + userName);
	}

	private void listen() {
		byte[] buf = new byte[4000];
		while (!socket.isClosed()) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				socket.receive(p);
				JsonObject msg = JsonParser.parseString(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8)).getAsJsonObject();
				InetSocketAddress from = (InetSocketAddress) p.getSocketAddress();
				String cmd = msg.has("C") && !msg.get("C").isJsonNull() ? msg.get("C").getAsString() : "";
				if (cmd.isEmpty()) {
					replies.put(msg.get("R").getAsString(), msg.has("V") ? msg.get("V") : JsonParser.parseString("null"));
				} else if (cmd.equals("CMD_SnyChannel")) {
					clients.put(msg.get("SIC").getAsString(), from);
					JsonObject r = new JsonObject();
					r.addProperty("SIC", "SERVER");
					r.add("RIC", msg.get("SIC"));
					r.addProperty("C", "");
					r.addProperty("V", from.getAddress().getHostAddress() + ":" + from.getPort());
					r.add("R", msg.get("R"));
					send(from, r);
				}
			} catch (Exception e) {
				// a malformed datagram is dropped
			}
		}
	}

	private void send(InetSocketAddress to, JsonObject msg) throws Exception {
		byte[] b = msg.toString().getBytes(StandardCharsets.UTF_8);
		socket.send(new DatagramPacket(b, b.length, to));
	}

	/** Sends cmd with value to the user's app and returns its reply V, or throws after timeoutMs. */
	public JsonElement push(String userName, String cmd, Object value, long timeoutMs) throws Exception {
		InetSocketAddress to = clients.get("APP_" + userName);
		if (to == null) {
			throw new IllegalStateException("app of " + userName + " is not on the channel");
		}
		String id = UUID.randomUUID().toString();
		JsonObject msg = new JsonObject();
		msg.addProperty("SIC", "SERVER");
		msg.addProperty("RIC", "APP_" + userName);
		msg.addProperty("C", cmd);
		msg.add("V", new com.google.gson.Gson().toJsonTree(value));
		msg.addProperty("R", id);
		long end = System.currentTimeMillis() + timeoutMs;
		long nextSend = 0;
		while (System.currentTimeMillis() < end) {
			if (System.currentTimeMillis() >= nextSend) {
				send(to, msg);
				nextSend = System.currentTimeMillis() + 1000;
			}
			JsonElement r = replies.remove(id);
			if (r != null) {
				return r;
			}
			Thread.sleep(20);
		}
		throw new IllegalStateException("no reply to " + cmd);
	}
}
