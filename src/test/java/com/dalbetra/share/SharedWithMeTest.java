/*
 * Covers ShareDeviceActivity, which lists feeders that other users share with the seed user and
 * offers actions on them. A row leads to the shared feeder's health screen and to its live video.
 * An empty Shares table shows the empty text until refresh reloads. The scan button hands over to
 * the scanner, and the share button opens a choice dialog whose two items lead to the QR page or
 * to sharing by name. open() launches without waiting, so each test waits for rows or views
 * itself.
 */
package com.dalbetra.share;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dalbetra.activity.HealthActivity;
import com.dalbetra.activity.InteractActivity;
import com.dalbetra.activity.MipcaActivityCapture;
import com.dalbetra.activity.ShareDeviceActivity;
import com.dalbetra.activity.ShareQrActivity;
import com.dalbetra.bean.LoginInfo;
import com.galronia.weishibao.R;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: the feeders shared with me (ShareDeviceActivity). */
public class SharedWithMeTest extends ShareBase {

	ShareDeviceActivity open() throws Exception {
		signIn("alice");
		return (ShareDeviceActivity) Host.launch(ShareDeviceActivity.class, null);
	}

	static ListView list(ShareDeviceActivity a) {
		return (ListView) a.findViewById(R.id.listView_share_device_list);
	}

	@Test
	public void listsTheFeedersSharedWithMeAndOpensTheirHealth() throws Exception {
		ShareDeviceActivity a = open();
		// The seed data holds one share, so one row is expected.
		View row = rows(list(a), 1)[0];
		assertEquals(a.getString(R.string.deviceName) + " : Bob's feeder", text(row, R.id.device_name));
		assertEquals(a.getString(R.string.shareUser) + " : bob", text(row, R.id.device_share_name));
		assertEquals(a.getString(R.string.shareTime) + " : 2016-06-01", text(row, R.id.device_share_time));
		assertFalse(shown(a, R.id.tv_shared_text));
		row.findViewById(R.id.device_share_hel).performClick();
		Host.waitFor(() -> Host.top() instanceof HealthActivity, 10000);
		// The health screen gets the device as a serialized LoginInfo under "curDevice", while the
		// video screen below gets it as a JSON string under the same key.
		LoginInfo dev = (LoginInfo) Host.top().getIntent().getSerializableExtra("curDevice");
		assertEquals("OPEN-PT20169001", dev.getOpenID());
	}

	@Test
	public void aRowOpensTheLiveVideoOfThatFeeder() throws Exception {
		ShareDeviceActivity a = open();
		rows(list(a), 1)[0].findViewById(R.id.device_inter).performClick();
		Host.waitFor(() -> Host.top() instanceof InteractActivity, 10000);
		assertTrue(Host.top().getIntent().getStringExtra("curDevice").contains("\"DeviceCode\":\"PT20169001\""));
	}

	@Test
	public void noSharesShowTheEmptyTextAndRefreshReloads() throws Exception {
		// The share is removed before opening so the first load finds nothing; the removed element
		// is kept so it can be put back.
		JsonElement share = server.db.getAsJsonArray("Shares").remove(0);
		ShareDeviceActivity a = open();
		Host.waitFor(() -> shown(a, R.id.tv_shared_text), 10000);
		assertEquals(a.getString(R.string.shared_no_data), text(a.getWindow().getDecorView(), R.id.tv_shared_text));
		server.db.getAsJsonArray("Shares").add(share);
		// Refresh reads the server again, and the row appearing shows the reload.
		a.findViewById(R.id.bt_shareDeviceRefresh).performClick();
		rows(list(a), 1);
		Host.waitFor(() -> !shown(a, R.id.tv_shared_text), 10000);
	}

	@Test
	public void scanOpensTheScannerInsteadOfThisScreen() throws Exception {
		ShareDeviceActivity a = open();
		a.findViewById(R.id.tv_share_device_scan).performClick();
		Host.waitFor(() -> Host.top() instanceof MipcaActivityCapture, 10000);
		// The share screen finishes itself once the scanner opens.
		assertTrue(a.isFinishing());
	}

	@Test
	public void shareOffersTheQrPageOrSharingByName() throws Exception {
		ShareDeviceActivity a = open();
		ListView choices = choose(a);
		assertEquals(a.getString(R.string.shareScan), choices.getAdapter().getItem(0));
		choices.performItemClick(null, 0, 0);
		// Both choices pass through a confirm dialog before acting.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
		Host.waitFor(() -> Host.top() instanceof ShareQrActivity, 10000);
		// Closing the QR page brings this screen back on top, so the second choice can be made
		// from it.
		Host.top().finish();
		Host.waitFor(() -> Host.top() == a, 10000);

		// Item 1 is sharing by name; the share it makes is for the seed user's first feeder.
		choose(a).performItemClick(null, 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
		PopupWindow pop = shadowOf(a.getApplication()).getLatestPopupWindow();
		typeName("bob");
		Host.waitFor(() -> !pop.isShowing(), 10000);
		assertEquals("OPEN-PT20160001", server.find("Shares", "UserName", "bob").get("OpenID").getAsString());
	}

	@Test
	public void sharingWithAnUnknownNameShowsTheServersAnswer() throws Exception {
		ShareDeviceActivity a = open();
		choose(a).performItemClick(null, 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
		typeName("nobody");
		assertEquals("No such user", dialogText());
		// The refusal adds no share.
		assertEquals(1, server.db.getAsJsonArray("Shares").size());
	}

	/** Taps "share" and returns the choice dialog's list. */
	static ListView choose(ShareDeviceActivity a) {
		a.findViewById(R.id.tv_share_device_share).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.Share), text(d.getWindow().getDecorView(), R.id.tv_title));
		// The title check makes sure the list returned belongs to the share dialog and not to an
		// older one.
		return (ListView) d.findViewById(R.id.lv_pop);
	}
}
