/*
 * Feeds share codes and a web address to the scan screen through handleDecode and checks what each
 * one leads to. A valid share code from one user, scanned by a second user, makes the feeder
 * appear on the second user's shared list. Codes for the user's own feeder, a feeder already
 * shared, or an unknown feeder only toast the server's refusal and leave the screen open. A web
 * address first asks in a popup, then hands the address to a browser.
 */
package com.dalbetra.share;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dalbetra.activity.MipcaActivityCapture;
import com.dalbetra.activity.ShareDeviceActivity;
import com.dalbetra.activity.ShareQrActivity;
import com.galronia.weishibao.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: the scanner reads a share code or a web address (MipcaActivityCapture). */
public class ScanShareTest extends ShareBase {

	/**
	 * Grants the camera before launching, so the screen does not end on a denied permission.
	 * Callers sign in first.
	 */
	MipcaActivityCapture scanner() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		return (MipcaActivityCapture) Host.launch(MipcaActivityCapture.class, null);
	}

	@Test
	public void bobScansAlicesShareCodeAndHerFeederIsSharedWithHim() throws Exception {
		signIn("alice");
		// The code is decoded from the bitmap on the first user's QR page rather than written as a
		// literal, so the test also checks that page's output.
		String code = ShareMyFeederTest.qrText((ShareQrActivity) Host.launch(ShareQrActivity.class, null));
		// signIn clears the caches, so the scan runs as the second user.
		signIn("bob");
		MipcaActivityCapture scan = scanner();
		scan.handleDecode(code);
		Host.waitFor(() -> scan.isFinishing(), 10000);
		assertEquals(scan.getString(R.string.share_completed), toast());
		ShareDeviceActivity shared = (ShareDeviceActivity) Host.launch(ShareDeviceActivity.class, null);
		View row = rows((ListView) shared.findViewById(R.id.listView_share_device_list), 1)[0];
		assertEquals(shared.getString(R.string.deviceName) + " : Kitchen feeder", text(row, R.id.device_name));
		assertEquals(shared.getString(R.string.shareUser) + " : alice", text(row, R.id.device_share_name));
	}

	@Test
	public void aCodeOfMyOwnOrAnAlreadySharedFeederIsRefused() throws Exception {
		signIn("alice");
		MipcaActivityCapture scan = scanner();
		String[] codes = {"{\"ShareOpenID\":\"OPEN-PT20160001\"}", "{\"ShareOpenID\":\"OPEN-PT20169001\"}", "{\"ShareOpenID\":\"OPEN-NONE\"}"};
		String[] answers = {"This is your own feeder", "The feeder is already shared with this user", "Unknown device"};
		// One screen takes all three codes in turn. Each round waits for its own toast: the
		// failure string, a space, then the server's answer.
		for (int i = 0; i < codes.length; i++) {
			scan.handleDecode(codes[i]);
			String want = scan.getString(R.string.share_failed) + " " + answers[i];
			Host.waitFor(() -> want.equals(toast()), 10000);
		}
		assertFalse(scan.isFinishing());
		// The seed share is still the only one.
		assertEquals(1, server.db.getAsJsonArray("Shares").size());
	}

	@Test
	public void aWebAddressOpensInTheBrowserOnOk() throws Exception {
		signIn("alice");
		MipcaActivityCapture scan = scanner();
		scan.handleDecode("https://example.com/food");
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		assertEquals(scan.getString(R.string.openBrowser) + " https://example.com/food", text(pop.getContentView(), R.id.tv_search_info));
		// Only the OK tap starts the view intent and closes the scanner.
		pop.getContentView().findViewById(R.id.internet_ok).performClick();
		Intent browse = shadowOf(scan).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals("https://example.com/food", browse.getDataString());
		assertTrue(scan.isFinishing());
	}
}
