/*
 * Tests binding a new feeder found over Bluetooth. bind signs in, registers a simulated feeder,
 * opens the search screen, waits for its single row and confirms the bind dialog; each test then
 * checks either the switch to the main tabs or the failure dialog. Tests swap the feeder's
 * BINDDEVICE reply through BluetoothFeeder.on. The After method puts back a reply built from the
 * feeder's own code and closes the top screen, so the next test starts clean.
 */
package com.dalbetra.pet;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbetra.activity.BindDevByBlueActivity;
import com.dalbetra.activity.SectionActivity;
import com.dalbetra.application.AppParameter;
import com.dalbetra.bluetoothset.BlueUtils;
import com.dalbetra.cache.DevicesCache;
import com.dalbetra.utils.SingleButtonClickDialog;
import com.galronia.weishibao.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.BluetoothFeeder;
import stubserver.Host;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class BluetoothBindTest extends PetTest {

	@After
	public void feederAnswersAgain() {
		// Restores the normal bind reply; otherwise a test's throwing or null reply would stay in
		// place for the tests after it.
		BluetoothFeeder.on(AppParameter.BINDDEVICE, r -> BluetoothFeeder.bindInfo(BluetoothFeeder.code()));
		Host.top().finish();
		Host.settle();
	}

	/** Opens the Bluetooth search with the feeder nearby and confirms its row. */
	BindDevByBlueActivity bind(String code) throws Exception {
		signIn();
		BluetoothFeeder.add(code);
		BindDevByBlueActivity a = (BindDevByBlueActivity) Host.launch(BindDevByBlueActivity.class, null);
		ListView list = (ListView) a.findViewById(R.id.lv_unBindDevList);
		// The search must list exactly the one registered feeder while the status text still reads
		// as searching.
		until(() -> list.getAdapter().getCount() == 1);
		assertEquals(a.getString(R.string.serachingDevices), text(a, R.id.txt_sandev));
		View row = list.getAdapter().getView(0, null, list);
		// Rows name the feeder by a fixed prefix followed by its code.
		assertEquals("Ptouch_" + code, ((TextView) row.findViewById(R.id.tv_DeviceName)).getText().toString());
		row.findViewById(R.id.tr_DeviceBind).performClick();
		Dialog sure = ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.sureToBindDevices), ((TextView) sure.findViewById(R.id.tv_content)).getText().toString());
		sure.findViewById(R.id.bt_sure).performClick();
		return a;
	}

	/** The message of the dialog that the failed bind shows. */
	static String failure(Activity a) throws Exception {
		// Waits until the latest dialog is a SingleButtonClickDialog and is showing, and only then
		// reads its message view.
		until(() -> ShadowDialog.getLatestDialog() instanceof SingleButtonClickDialog && ShadowDialog.getLatestDialog().isShowing());
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString();
	}

	@Test
	public void bindsAFeederOverBluetooth() throws Exception {
		BindDevByBlueActivity a = bind("PT20170001");
		Host.waitFor(() -> Host.top() instanceof SectionActivity, 10000);
		assertTrue(a.isDestroyed());
		Activity pet = ((SectionActivity) Host.top()).getCurrentActivity();
		Host.waitFor(() -> text(pet, R.id.tv_pet_name).equals("PT20170001"), 5000);
		assertEquals(pet.getString(R.string.notSet), text(pet, R.id.tv_today_plan));
		// A successful bind makes the new feeder the current device, records the seed user as its
		// owner, and adds it to that user's devices.
		assertEquals("PT20170001", DevicesCache.Instance.getCurDevice().getDeviceCode());
		assertTrue(BluetoothFeeder.received.contains(AppParameter.BINDDEVICE));
		JsonObject dev = server.find("Devices", "DeviceCode", "PT20170001");
		assertEquals("alice", dev.get("Owner").getAsString());
		assertTrue(server.find("Users", "UserName", "alice").getAsJsonArray("Devices").toString().contains("PT20170001"));
		assertTrue(state("PT20170001").has("FoodState"));
	}

	@Test
	public void theFeedersErrorShows() throws Exception {
		BluetoothFeeder.on(AppParameter.BINDDEVICE, r -> {
			// The feeder's own error text must reach the dialog unchanged, and no device record is
			// created on the server.
			throw new StubServer.Err(3003, "The feeder is busy");
		});
		BindDevByBlueActivity a = bind("PT20170002");
		assertEquals("The feeder is busy", failure(a));
		assertEquals(null, server.find("Devices", "DeviceCode", "PT20170002"));
	}

	@Test
	public void aSocketErrorShowsTheBluetoothMessage() throws Exception {
		BluetoothDevice dev = BluetoothFeeder.add("PT20170003");
		dev.createRfcommSocketToServiceRecord(BlueUtils.PRIVATE_UUID).close(); // out of range: "socket closed"
		BindDevByBlueActivity a = bind("PT20170003");
		// The socket failure must show the app's Bluetooth connection message rather than the
		// exception text.
		assertEquals(a.getString(R.string.bluetoothConnectError), failure(a));
	}

	@Test
	public void aSilentFeederTimesOut() throws Exception {
		// A null reply means the feeder never answers the bind.
		BluetoothFeeder.on(AppParameter.BINDDEVICE, r -> null);
		BindDevByBlueActivity a = bind("PT20170004");
		// Sleeps nineteen seconds of real time so the screen's timeout passes before the failure
		// dialog is read.
		Thread.sleep(19000);
		assertTrue(failure(a).contains("timed out"));
	}
}
