/*
 * Stand-in for the feeder over Bluetooth (test sources only): with Robolectric's Bluetooth shadows it
 * adds a bonded device named "Ptouch_<DeviceCode>" and serves the RFCOMM socket that the app opens
 * (BlueSocket). The app writes one MsgModel JSON {SIC, RIC, C, V, R} with no delimiter; the feeder
 * answers {SIC, RIC, C: "", V: answer, R} with the handler that on(C, ...) registered for C.
 * Robolectric gives every device the same socket, so the feeder that answers is the last one added.
 */
package stubserver;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.dalbetra.bluetoothset.BlueUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import static org.robolectric.Shadows.shadowOf;

public class BluetoothFeeder {
	/**
	 * Answers one command; request is the app's whole message. The answer becomes the reply's V
	 * (a String as it is, a JsonElement as JSON); null answers nothing, as a silent feeder.
	 */
	public interface Handler {
		Object answer(JsonObject request) throws Exception;
	}

	private static final Map<String, Handler> handlers = new ConcurrentHashMap<String, Handler>();
	/** The code of the feeder that answers, set by add(). */
	private static volatile String code;
	private static volatile Application app;
	/** The commands received, oldest first (C of each message). */
	public static final java.util.List<String> received = Collections.synchronizedList(new java.util.ArrayList<String>());

	static {
		on(com.dalbetra.application.AppParameter.BINDDEVICE, new Handler() {
			@Override
			public Object answer(JsonObject request) throws Exception {
				return bindInfo(code);
			}
		});
	}

	/** Adds (or replaces) the handler of a command; returns the one it replaces. */
	public static Handler on(String cmd, Handler h) {
		return handlers.put(cmd, h);
	}

	/** The device code of the feeder that answers now. */
	public static String code() {
		return code;
	}

	/**
	 * What a feeder answers to CMD_BindDevice (and what its QR code holds): the batch code and its
	 * device info, which /Devices/RegisterDevice accepts.
	 */
	public static String bindInfo(String deviceCode) {
		JsonObject info = new JsonObject();
		info.addProperty("DeviceCode", deviceCode);
		info.addProperty("DevicePsd", "87654321");
		info.addProperty("Version", 45);
		JsonObject o = new JsonObject();
		o.addProperty("BatchCode", DeviceApi.BATCH_CODE);
		o.addProperty("DeviceInfo", info.toString());
		return o.toString();
	}

	/** Switches the adapter on and adds a bonded feeder named Ptouch_<deviceCode>; it answers from now on. */
	public static synchronized BluetoothDevice add(String deviceCode) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice dev = ShadowBluetoothDevice.newInstance(address(deviceCode));
		shadowOf(dev).setName("Ptouch_" + deviceCode);
		shadowOf(dev).setBondState(BluetoothDevice.BOND_BONDED);
		Set<BluetoothDevice> bonded = new LinkedHashSet<BluetoothDevice>(adapter.getBondedDevices());
		bonded.add(dev);
		shadowOf(adapter).setBondedDevices(bonded);
		code = deviceCode;
		if (app != RuntimeEnvironment.getApplication()) {
			app = RuntimeEnvironment.getApplication();
			received.clear();
			Thread t = new Thread(new Serve(dev, app), "BluetoothFeeder");
			t.setDaemon(true);
			t.start();
		}
		return dev;
	}

	private static String address(String deviceCode) {
		int h = deviceCode.hashCode();
		return String.format("00:11:%02X:%02X:%02X:%02X", (h >> 24) & 255, (h >> 16) & 255, (h >> 8) & 255, h & 255);
	}

	/**
	 * Hands out the sockets until the test's application is gone: once the app has connected one,
	 * the next connect gets a fresh socket, and the connected one is served on its own thread.
	 */
	private static class Serve implements Runnable {
		private final BluetoothDevice dev;
		private final Application mine;

		Serve(BluetoothDevice dev, Application mine) {
			this.dev = dev;
			this.mine = mine;
		}

		@Override
		public void run() {
			try {
				while (app == mine) {
					final BluetoothSocket socket = dev.createRfcommSocketToServiceRecord(BlueUtils.PRIVATE_UUID);
					while (!socket.isConnected() && app == mine) {
						Thread.sleep(10);
					}
					if (app != mine) {
						return; // the next test's feeder serves its sockets
					}
					ShadowBluetoothDevice.reset();
					Thread t = new Thread(new Runnable() {
						@Override
						public void run() {
							serve(socket);
						}
					}, "BluetoothFeeder socket");
					t.setDaemon(true);
					t.start();
				}
			} catch (Exception e) {
				// the test is over
			}
		}

		/** Reads the app's messages and answers each, until the app closes the socket. */
		private void serve(BluetoothSocket socket) {
			try {
				InputStream in = shadowOf(socket).getOutputStreamSink();
				OutputStream out = shadowOf(socket).getInputStreamFeeder();
				String text = "";
				byte[] buf = new byte[4096];
				while (app == mine && socket.isConnected()) {
					if (in.available() < 1) {
						Thread.sleep(10);
						continue;
					}
					int n = in.read(buf);
					text += new String(buf, 0, n, StandardCharsets.UTF_8);
					JsonObject request;
					try {
						request = JsonParser.parseString(text).getAsJsonObject();
					} catch (Exception incomplete) {
						continue;
					}
					text = "";
					String r = reply(request);
					if (r == null) {
						continue;
					}
					out.write(r.getBytes(StandardCharsets.UTF_8));
					out.flush();
				}
			} catch (Exception e) {
				// the socket broke
			}
		}
	}

	static String reply(JsonObject request) {
		String cmd = request.has("C") && !request.get("C").isJsonNull() ? request.get("C").getAsString() : "";
		received.add(cmd);
		Object v;
		Handler h = handlers.get(cmd);
		try {
			v = h == null ? error(1011, "Unknown command") : h.answer(request);
		} catch (StubServer.Err e) {
			v = error(e.code, e.getMessage());
		} catch (Exception e) {
			v = error(500, String.valueOf(e));
		}
		if (v == null) {
			return null;
		}
		JsonObject o = new JsonObject();
		o.addProperty("SIC", "Ptouch_" + code);
		o.add("RIC", request.get("SIC"));
		o.addProperty("C", "");
		if (v instanceof JsonElement) {
			o.add("V", (JsonElement) v);
		} else {
			o.addProperty("V", v.toString());
		}
		o.add("R", request.get("R"));
		return o.toString();
	}

	/** The error text a feeder answers: {"ErrCode":n,"ErrInfo":"..."}. */
	private static String error(int code, String info) {
		JsonObject o = new JsonObject();
		o.addProperty("ErrCode", code);
		o.addProperty("ErrInfo", info);
		return o.toString();
	}
}
