/*
 * Tests the feeder network screen, which talks to a simulated Bluetooth feeder to list nearby
 * Wi-Fi networks and to join one. The stub server's database keeps the networks under
 * "WifiNetworks" and each feeder code's joined network under "WifiJoined". The helpers keep
 * launching apart from waiting: launch only starts the screen with the device code and password
 * extras, listed waits for an exact row count, and open registers the feeder, launches and waits
 * for three rows. Tests that must see a failure before any list appears call launch directly. The
 * row helpers read attached child views, so they only reach rows that are laid out.
 */
package com.dalbetra.netset;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalbetra.activity.NetLinkSetActivity;
import com.dalbetra.application.AppParameter;
import com.galronia.weishibao.R;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;


import stubserver.BluetoothFeeder;
import stubserver.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WifiTest extends NetsetBase {

	/** The screen that the settings' "feeder network" opens for this feeder, once its list shows. */
	NetLinkSetActivity open(String code, String psd) throws Exception {
		// The feeder is registered first so the Bluetooth search can find it; without it the list
		// never fills.
		BluetoothFeeder.add(code);
		NetLinkSetActivity a = launch(code, psd);
		listed(a, 3);
		return a;
	}

	static NetLinkSetActivity launch(String code, String psd) {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), NetLinkSetActivity.class);
		in.putExtra(AppParameter.DEVICECODE, code);
		in.putExtra(AppParameter.DEVICEPSD, psd);
		return (NetLinkSetActivity) Host.launch(NetLinkSetActivity.class, in);
	}

	/**
	 * Waits until the adapter is set and exactly this many children are attached. With rows 0 this
	 * still needs a non-null adapter, which tells an empty list apart from one that was never
	 * shown.
	 */
	static ListView listed(Activity a, int rows) {
		ListView list = (ListView) a.findViewById(R.id.lv_WIFIList);
		Host.waitFor(() -> list.getAdapter() != null && list.getChildCount() == rows, 10000);
		return list;
	}

	/**
	 * getChildAt counts attached children, so it matches the adapter position only while the list
	 * is not scrolled.
	 */
	static View row(Activity a, int position) {
		return ((ListView) a.findViewById(R.id.lv_WIFIList)).getChildAt(position);
	}

	static String rowText(Activity a, int position, int id) {
		return ((TextView) row(a, position).findViewById(id)).getText().toString();
	}

	/** Taps the row; a secured network asks for its password, typed and sent here. */
	static void join(Activity a, int position, String password) throws Exception {
		// A null password stands for an open network: the tap is all that is done, and no popup is
		// checked.
		row(a, position).findViewById(R.id.tr_WIFILink).performClick();
		if (password != null) {
			// The password popup is read from the activity's private field, and its title must
			// name the network of the tapped row.
			PopupWindow pw = (PopupWindow) field(a, "popupWindow");
			assertTrue(pw.isShowing());
			View v = pw.getContentView();
			assertEquals(((TextView) row(a, position).findViewById(R.id.tv_WIFIName)).getText().toString(),
					((TextView) v.findViewById(R.id.tv_currWIFI)).getText().toString());
			((EditText) v.findViewById(R.id.et_inputWIFIPSD)).setText(password);
			v.findViewById(R.id.bt_LinkWIFI).performClick();
		}
	}

	void toastShows(Activity a, int string) {
		// Polls the latest toast for up to ten seconds, since the feeder's answer arrives
		// asynchronously.
		Host.waitFor(() -> a.getString(string).equals(toast()), 10000);
	}

	String joined() {
		// Reads what the stub records as joined for the seed feeder's code, so it reflects the
		// feeder's side and not the screen.
		return server.db.getAsJsonObject("WifiJoined").get(CODE).getAsString();
	}

	@Test
	public void setsUpTheFeedersWifi() throws Exception {
		BluetoothFeeder.add(CODE);
		// The log is cleared first, so index 0 is this screen's first command, which must be the
		// Bluetooth login.
		BluetoothFeeder.received.clear();
		Activity a = fromSettings(R.id.ll_deviceNetWorking);
		listed(a, 3);
		assertEquals("CMD_BluethLogin", BluetoothFeeder.received.get(0));
		String[] names = {"HomeNet", "CafeFree", "Neighbour-5G"};
		int[] signals = {R.drawable.wifi_high, R.drawable.wifi_mid, R.drawable.wifi_low};
		// Only the middle network is open; its lock icon is INVISIBLE rather than GONE, and the
		// other two are secured.
		int[] locks = {View.VISIBLE, View.INVISIBLE, View.VISIBLE};
		for (int i = 0; i < 3; i++) {
			assertEquals(names[i], rowText(a, i, R.id.tv_WIFIName));
			assertEquals(i == 0 ? a.getString(R.string.wifiHasLink) : "", rowText(a, i, R.id.tv_WIFILinkState));
			assertEquals(signals[i], shadowOf(((ImageView) row(a, i).findViewById(R.id.iv_WIFIPowerTag)).getBackground()).getCreatedFromResId());
			assertEquals(locks[i], row(a, i).findViewById(R.id.iv_WIFIOpenTag).getVisibility());
		}
		// The third network is secured, so join types the password into the popup and sends it.
		join(a, 2, " n8b0ur99 ");
		toastShows(a, R.string.succedLinkedWIFI);
		assertEquals("Neighbour-5G", joined());
		// After the join, the linked mark moves from the first row to the third.
		Host.waitFor(() -> rowText(a, 2, R.id.tv_WIFILinkState).equals(a.getString(R.string.wifiHasLink)), 10000);
		assertEquals("", rowText(a, 0, R.id.tv_WIFILinkState));

		// Removing the first stored network and tapping refresh must rebuild the list from a new
		// scan with two rows.
		server.db.getAsJsonArray("WifiNetworks").remove(0);
		a.findViewById(R.id.bt_reFreshWifi).performClick();
		listed(a, 2);
		assertEquals("CafeFree", rowText(a, 0, R.id.tv_WIFIName));

		a.findViewById(R.id.bt_netLinkBack).performClick();
		Host.settle();
		assertTrue(a.isDestroyed());
		// it was on before the screen, so it stays on
		assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
	}

	/** A phone whose Bluetooth is not switched on, as when the user says no. */
	@Implements(BluetoothAdapter.class)
	public static class RefusedBluetooth extends ShadowBluetoothAdapter {
		/**
		 * enable returns false, so Bluetooth stays off after the screen asks for it and the search
		 * cannot start.
		 */
		@Implementation
		protected boolean enable() {
			return false;
		}
	}

	@Test
	@Config(shadows = RefusedBluetooth.class)
	public void bluetoothLeftOffEndsTheSearch() throws Exception {
		signIn();
		BluetoothFeeder.add(CODE);
		// Bluetooth starts off, so the screen has to ask for it, and the shadow then refuses.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		Activity a = launch(CODE, "12345678");
		// The thirty-second wait leaves room for the screen's own wait for Bluetooth to run out
		// before the toast shows.
		Host.waitFor(() -> a.getString(R.string.checkBlueDevice).equals(toast()), 30000);
	}

	@Test
	public void aFeederThatListsNothingShowsNoRows() throws Exception {
		// The previous GETWIFILIST handler is kept and put back in finally, so later tests get the
		// normal list again.
		BluetoothFeeder.Handler list = BluetoothFeeder.on(AppParameter.GETWIFILIST, r -> ""); // an empty body
		try {
			signIn();
			BluetoothFeeder.add(CODE);
			// An empty reply body must still yield an adapter with zero rows.
			listed(launch(CODE, "12345678"), 0);
		} finally {
			BluetoothFeeder.on(AppParameter.GETWIFILIST, list);
		}
	}

	@Test
	public void aWrongWifiPasswordShowsItsMessage() throws Exception {
		signIn();
		NetLinkSetActivity a = open(CODE, "12345678");
		join(a, 2, "guess");
		toastShows(a, R.string.wifiPsdNotRight);
		// A wrong password leaves the stored joined network as it was.
		assertEquals("HomeNet", joined());
	}

	@Test
	public void aNetworkThatIsGoneFailsToLink() throws Exception {
		signIn();
		NetLinkSetActivity a = open(CODE, "12345678");
		// The open network is deleted after it is listed, so joining it fails on the feeder's
		// side; the screen then shows the two networks that remain.
		server.db.getAsJsonArray("WifiNetworks").remove(1);
		join(a, 1, null); // open: no password asked
		toastShows(a, R.string.linkWIFIException);
		assertEquals("HomeNet", joined());
		listed(a, 2);
	}

	@Test
	public void noNetworkNearbyShowsItsMessage() throws Exception {
		signIn();
		// An empty array of networks makes the scan find nothing: the screen shows a toast and
		// never sets an adapter.
		server.db.add("WifiNetworks", new JsonArray());
		BluetoothFeeder.add(CODE);
		Activity a = launch(CODE, "12345678");
		toastShows(a, R.string.notSearchNearWIFI);
		assertEquals(null, ((ListView) a.findViewById(R.id.lv_WIFIList)).getAdapter());
	}

	@Test
	public void eachFeederSignsInWithItsOwnPassword() throws Exception {
		signIn();
		// The first feeder's screen is closed and settled so the next launch is the top activity.
		open(CODE, "12345678").finish();
		Host.settle();
		// A joined network is seeded for the second feeder, so its second row showing the linked
		// mark proves the login reached that feeder.
		server.db.getAsJsonObject("WifiJoined").addProperty("PT20170009", "CafeFree");
		BluetoothFeeder.received.clear();
		Activity b = open("PT20170009", "87654321"); // a new feeder: its factory password
		assertEquals("CMD_BluethLogin", BluetoothFeeder.received.get(0));
		assertEquals(b.getString(R.string.wifiHasLink), rowText(b, 1, R.id.tv_WIFILinkState));
	}
}
