/*
 * Covers two ways the server reaches a signed-in app: HTTP replies that report an expired session,
 * which the client answers by signing in again, and pushes sent over the UDP IM channel.
 * onChannel() waits for the channel to come up, and push() sends a command from a worker thread,
 * since the test thread must keep the app's looper moving through Host.waitFor while the reply is
 * awaited. The last test runs UDPServer on its own against two local sockets, with no app screens.
 */
package com.dalbetra.login;

import android.content.Intent;
import android.os.SystemClock;

import com.dalbetra.activity.BindDevActivity;
import com.dalbetra.activity.DevicesChangeNotifyActivity;
import com.dalbetra.activity.LogOutNotifyActivity;
import com.dalbetra.activity.LoginActivity;
import com.dalbetra.activity.SectionActivity;
import com.dalbetra.application.AppParameter;
import com.dalbetra.application.PtouchApplication;
import com.dalbetra.bean.TokenInfo;
import com.dalbetra.service.RegisterService;
import com.dalbetra.service.UDPServer;
import com.dalbetra.utils.HttpUtil;
import com.dalbetra.utils.HttpUtil_temp;
import com.galronia.weishibao.R;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PushTest extends LoginBase {
	private String getInfo(String token, boolean temp) throws Exception {
		// Posts the token as JSON to the user-info address through either HTTP client, so both
		// clients' relogin paths are covered.
		String body = new Gson().toJson(new TokenInfo(token));
		String url = new AppParameter().GETUSERINFO_URL;
		return temp ? new HttpUtil_temp().safetySendPost(url, body) : new HttpUtil().safetySendPost(url, body);
	}

	/** Job 7: a request answered 1002 logs in again with the saved login and is sent again. */
	@Test
	public void expiredSessionLogsInAgain() throws Exception {
		login();
		for (boolean temp : new boolean[] {false, true}) {
			// Read on each pass, so the second client starts from the token the first one
			// obtained.
			String old = PtouchApplication.Token;
			// Clearing the server's sessions expires every token, so the next request is refused.
			server.sessions.clear();
			String info = getInfo(old, temp);
			assertEquals("alice", JsonParser.parseString(info).getAsJsonObject().get("UserName").getAsString());
			// The answer carries the user's data, yet the token has changed: the client signed in
			// again and repeated the request.
			assertNotEquals(old, PtouchApplication.Token);
			assertTrue(server.sessions.containsKey(PtouchApplication.Token));
		}
	}

	@Test
	public void failedReloginKeepsTheExpiry() throws Exception {
		login();
		server.sessions.clear();
		// With the saved password no longer matching, signing in again fails and the caller gets
		// the first refusal's 1002.
		server.find("Users", "UserName", "alice").addProperty("Password", "changed elsewhere");
		assertEquals(1002, HttpUtil.errAnalysis(getInfo(PtouchApplication.Token, false)).getErrCode());
	}

	/** The signed-in app once its IM channel is up; pushes go over it on their own thread. */
	private SectionActivity onChannel() {
		waitForPort9466();
		SectionActivity s = signedIn();
		// One overall deadline of 120 s, checked in 5 s slices, so a restarted channel gets more
		// tries.
		long end = System.currentTimeMillis() + 120000;
		while (!server.im.online("alice")) {
			try {
				Host.waitFor(() -> server.im.online("alice"), 5000);
			} catch (AssertionError e) {
				// another test run on this machine took the fixed port 9466 first: start the channel again once it is free
				if (System.currentTimeMillis() > end) {
					throw e;
				}
				waitForPort9466();
				// Restarting RegisterService brings the channel up again on the freed port.
				s.startService(new Intent(s, RegisterService.class));
			}
		}
		return s;
	}

	private CompletableFuture<JsonElement> push(String cmd, Object value) {
		return CompletableFuture.supplyAsync(() -> {
			try {
				// Waits up to 10000 ms for the app's reply; checked exceptions are wrapped to suit
				// supplyAsync.
				return server.im.push("alice", cmd, value, 10000);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	private static int errCode(CompletableFuture<JsonElement> reply) throws Exception {
		// The reply's value is a JSON string that errAnalysis parses for its code; get() bounds
		// the wait at 10 s.
		return HttpUtil.errAnalysis(reply.get(10, TimeUnit.SECONDS).getAsString()).getErrCode();
	}

	/** Job 8: a pushed logout shows the notice; "exit" goes to the login screen with the saved login cleared. */
	@Test
	public void pushedLogoutExit() throws Exception {
		onChannel();
		CompletableFuture<JsonElement> reply = push("CMD_Logout", null);
		Host.waitFor(() -> Host.top() instanceof LogOutNotifyActivity && dialog() != null, 10000);
		// 0 means the app acknowledged the push.
		assertEquals(0, errCode(reply));
		assertTrue(dialogText().startsWith(RuntimeEnvironment.getApplication().getString(R.string.offline1)));
		click(dialog(), R.id.bt_sure);
		Host.waitFor(() -> Host.top() instanceof LoginActivity, 5000);
		// Settles once more so that nothing later replaces the login screen.
		Host.settle();
		assertTrue(Host.top() instanceof LoginActivity);
		// The logout drops the token and the saved user name.
		assertNull(PtouchApplication.Token);
		assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("remember", 0).getString("userName", ""));
	}

	@Test
	public void pushedLogoutRelogin() throws Exception {
		SectionActivity s = onChannel();
		ShadowSystemClock.advanceBy(Duration.ofHours(20)); // the phone's clock at 20:00 UTC, 04:00 in UTC+8
		push("CMD_Logout", null);
		Host.waitFor(() -> Host.top() instanceof LogOutNotifyActivity && dialog() != null, 10000);
		// The notice shows the push time in UTC+8, hour unpadded and minutes padded: 20 hours of
		// uptime give 04:00, shown as 4:00.
		ZonedDateTime at = Instant.ofEpochMilli(SystemClock.uptimeMillis()).atZone(ZoneOffset.ofHours(8));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.offline1) + String.format("%d:%02d", at.getHour(), at.getMinute())
				+ RuntimeEnvironment.getApplication().getString(R.string.offline2), dialogText());
		// Cancel signs in again: a new tabs screen replaces the old one and the new token has a
		// session on the server.
		click(dialog(), R.id.bt_cancle);
		Host.waitFor(() -> Host.top() instanceof SectionActivity && Host.top() != s, 15000);
		assertTrue(server.sessions.containsKey(PtouchApplication.Token));
	}

	/** Job 9: a pushed device change shows the feeder; OK reloads the device list and reopens the tabs. */
	@Test
	public void pushedDeviceChange() throws Exception {
		SectionActivity s = onChannel();
		// The server's device list is emptied first, so the reload after OK finds no feeder and
		// shows the bind page.
		server.find("Users", "UserName", "alice").add("Devices", new JsonArray());
		CompletableFuture<JsonElement> reply = push("CMD_UserDevicesChange", "PT20160001");
		Host.waitFor(() -> Host.top() instanceof DevicesChangeNotifyActivity && dialog() != null, 10000);
		assertEquals(0, errCode(reply));
		// The notice names the pushed serial's feeder, in brackets, at its start.
		assertTrue(dialogText().startsWith("[Kitchen feeder]"));
		click(dialog(), R.id.bt_sure);
		Host.waitFor(() -> Host.top() instanceof SectionActivity && Host.top() != s, 10000);
		assertTrue(((SectionActivity) Host.top()).getCurrentActivity() instanceof BindDevActivity);
	}

	@Test
	public void unknownDeviceChangeShowsNothing() throws Exception {
		SectionActivity s = onChannel();
		// An unknown serial is still acknowledged with 0, but no notice opens.
		assertEquals(0, errCode(push("CMD_UserDevicesChange", "PT99999999")));
		Host.settle();
		assertTrue(Host.top() == s);
		assertNull(dialog());
	}

	/** The channel against a peer of the test's own: a reply with no value, a failed command sent again, commands at once. */
	@Test
	public void channelAnswersEveryRequest() throws Exception {
		InetAddress local = InetAddress.getByName("127.0.0.1");
		// The local name server hides the test-server field here; it plays the IM server, while
		// peer plays a sender of commands.
		try (DatagramSocket server = new DatagramSocket(0, local); DatagramSocket peer = new DatagramSocket(0, local)) {
			Thread answers = new Thread(() -> {
				byte[] buf = new byte[2000];
				// Closing the socket at the end of the try makes receive throw, so the loop exits.
				while (!server.isClosed()) {
					try {
						DatagramPacket p = new DatagramPacket(buf, buf.length);
						server.receive(p);
						JsonObject m = JsonParser.parseString(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8)).getAsJsonObject();
						// Echoes the request id; CMD_SnyChannel gets an address value, every other
						// command a null value.
						String v = m.get("C").getAsString().equals("CMD_SnyChannel") ? "\"127.0.0.1:1\"" : "null";
						byte[] r = ("{\"C\":\"\",\"R\":\"" + m.get("R").getAsString() + "\",\"V\":" + v + "}").getBytes(StandardCharsets.UTF_8);
						server.send(new DatagramPacket(r, r.length, p.getSocketAddress()));
					} catch (Exception e) {
						// closed at the end
					}
				}
			});
			answers.start();
			UDPServer udp = new UDPServer("127.0.0.1", server.getLocalPort(), "APP_alice", "t", 0);
			AtomicInteger calls = new AtomicInteger();
			// The first command handled throws and later ones echo their value, so the first
			// attempt at a command fails.
			udp.cmdHander = (s, ip, port, cmd, value) -> {
				if (calls.getAndIncrement() == 0) {
					throw new IllegalStateException("busy");
				}
				return value;
			};
			udp.init();
			try {
				// The answering thread sends a null value, which the call returns.
				assertNull(udp.sendCmdWaitReturn("CMD_Ping", "x"));

				// the peer sends its command again until it has the reply
				peer.setSoTimeout(1000);
				String reply = null;
				// Up to three sends with a 1 s timeout each, since the first one meets the
				// throwing handler.
				for (int i = 0; i < 3 && reply == null; i++) {
					send(peer, udp, "again", "v");
					reply = receive(peer);
				}
				assertEquals("{\"R\":\"again\",\"V\":\"v\"}", reply);

				Set<String> replies = new HashSet<String>();
				// A hundred ids are sent without waiting; replies are gathered until 1 s passes
				// with none.
				for (int i = 0; i < 100; i++) {
					send(peer, udp, "r" + i, "v");
				}
				for (String r = receive(peer); r != null; r = receive(peer)) {
					replies.add(r);
				}
				// Distinct ids make distinct replies, so 100 entries means every request was
				// answered.
				assertEquals(100, replies.size());
			} finally {
				// Releases the channel even when an assertion fails.
				udp.disposable();
			}
		}
	}

	private static void send(DatagramSocket peer, UDPServer udp, String id, String value) throws Exception {
		byte[] b = ("{\"SIC\":\"SERVER\",\"C\":\"CMD_Test\",\"R\":\"" + id + "\",\"V\":\"" + value + "\"}").getBytes(StandardCharsets.UTF_8);
		// Goes to the port UDPServer bound, as SIC SERVER, command CMD_Test, with id R and value
		// V.
		peer.send(new DatagramPacket(b, b.length, InetAddress.getByName("127.0.0.1"), udp.socket.getLocalPort()));
	}

	/** The R and V of the next reply, or null when none comes within the peer's timeout. */
	private static String receive(DatagramSocket peer) throws Exception {
		DatagramPacket p = new DatagramPacket(new byte[2000], 2000);
		try {
			peer.receive(p);
		} catch (java.net.SocketTimeoutException e) {
			return null;
		}
		JsonObject m = JsonParser.parseString(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8)).getAsJsonObject();
		JsonObject rv = new JsonObject();
		rv.add("R", m.get("R"));
		rv.add("V", m.get("V"));
		// Keeps only R and V, so replies compare regardless of other fields.
		return rv.toString();
	}
}
