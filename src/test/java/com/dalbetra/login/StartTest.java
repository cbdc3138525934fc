/*
 * Checks the start screen: with a saved login it signs in and opens the tabs, otherwise it opens
 * the login screen, and when the server's version record holds a higher VersionCode it first
 * offers an update that can be downloaded, installed, postponed or cancelled. The update tests
 * raise VersionCode to 2 in the server store before launching WelcomeActivity, then answer the
 * offer dialog.
 */
package com.dalbetra.login;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.dalbetra.activity.LoginActivity;
import com.dalbetra.activity.NotificationUpdateActivity;
import com.dalbetra.activity.SectionActivity;
import com.dalbetra.activity.WelcomeActivity;
import com.dalbetra.application.AppParameter;
import com.dalbetra.application.PtouchApplication;
import com.dalbetra.cache.DevicesCache;
import com.dalbetra.cache.PetBreedListCache;
import com.dalbetra.notification.PushService;
import com.dalbetra.service.RegisterService;
import com.galronia.weishibao.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

import stubserver.Host;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends LoginBase {
	/** Job 1: with a saved login the start logs in, loads the user's data, starts the services and opens the tabs. */
	@Test
	public void savedLoginOpensTheTabs() throws Exception {
		SectionActivity tabs = signedIn();
		assertEquals(3, tabs.getTabHost().getTabWidget().getTabCount());
		assertTrue(server.sessions.containsKey(PtouchApplication.Token));
		assertEquals("Kitchen feeder", DevicesCache.Instance.fund("PT20160001").getDeviceName());
		// Five pet breeds come back from the server for the new token.
		assertEquals(5, PetBreedListCache.Instance.getPetBreedList(PtouchApplication.Token).size());
		// Host.services holds the services started; both must be among them.
		assertTrue(Host.services.stream().anyMatch(s -> s instanceof PushService));
		assertTrue(Host.services.stream().anyMatch(s -> s instanceof RegisterService));
	}

	@Test
	public void noSavedLoginOpensLogin() {
		Host.launch(WelcomeActivity.class, null);
		Host.waitFor(() -> Host.top() instanceof LoginActivity, 10000);
		assertEquals("", ((EditText) Host.top().findViewById(R.id.et_username)).getText().toString());
	}

	@Test
	public void failedSavedLoginOpensLoginWithoutTrying() {
		saveLogin("alice", "wrong1");
		Host.launch(WelcomeActivity.class, null);
		Host.waitFor(() -> Host.top() instanceof LoginActivity, 10000);
		// Lets pending work run so any later sign-in would show before the checks; the token stays
		// null.
		Host.settle();
		assertTrue(Host.top() instanceof LoginActivity);
		// The saved user name is filled in though its password failed.
		assertEquals("alice", ((EditText) Host.top().findViewById(R.id.et_username)).getText().toString());
		assertEquals(null, PtouchApplication.Token);
	}

	/** Job 2: a newer version offers the update; the APK downloads, installing is offered, then the start logs in. */
	@Test
	public void newerVersionDownloadsTheApk() throws Exception {
		server.db.getAsJsonObject("Version").addProperty("VersionCode", 2);
		// &#160 in the remark comes out as a line break in the dialog, as the assertion below
		// expects.
		server.db.getAsJsonObject("Version").addProperty("Remark", "Faster feeding&#160Fewer bugs");
		saveLogin("alice", "123456");
		Host.launch(WelcomeActivity.class, null);
		waitDialog("Fewer bugs", 10000);
		assertTrue(dialogText().contains("Faster feeding\nFewer bugs"));
		click(dialog(), R.id.bt_sure); // download
		Host.waitFor(() -> Host.top() instanceof NotificationUpdateActivity, 5000);
		// isDownload is true while the APK downloads and false once it completes.
		assertTrue(PtouchApplication.isDownload);
		waitDialog(RuntimeEnvironment.getApplication().getString(R.string.downloadComplete), 15000);
		assertFalse(PtouchApplication.isDownload);
		assertEquals(100, ((ProgressBar) Host.top().findViewById(R.id.pb_updateLoad)).getProgress());
		// The file is named 1.0.apk in APK_DIR and must match the server's bytes exactly.
		File apk = new File(AppParameter.APK_DIR, "1.0.apk");
		assertArrayEquals(server.file("ptouch.apk"), Files.readAllBytes(apk.toPath()));
		click(dialog(), R.id.bt_sure); // install
		Intent install = null;
		// Drains every started intent and keeps the last ACTION_VIEW, which is the install
		// request.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
			install = Intent.ACTION_VIEW.equals(i.getAction()) ? i : install;
		}
		assertNotNull(install);
		assertEquals("application/vnd.android.package-archive", install.getType());
		// back on the welcome screen with RESULT_OK, the start goes on and logs in
		Host.waitFor(() -> Host.top() instanceof SectionActivity, 15000);
	}

	@Test
	public void laterSkipsTheUpdate() {
		server.db.getAsJsonObject("Version").addProperty("VersionCode", 2);
		Host.launch(WelcomeActivity.class, null);
		waitDialog("First release", 10000);
		click(dialog(), R.id.bt_cancle);
		Host.waitFor(() -> Host.top() instanceof LoginActivity, 10000);
		// Later goes on to the login screen without downloading.
		assertFalse(PtouchApplication.isDownload);
	}

	/** The offer comes when the user, away while the check ran, comes back, and outlives a pause (the permission prompt). */
	@Test
	public void theUpdateOfferWaitsForTheScreen() throws Exception {
		server.db.getAsJsonObject("Version").addProperty("VersionCode", 2);
		// Builds the welcome screen and pauses it at once, as if the user left during the version
		// check.
		ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().pause();
		// Waits until the background work is done and delivers its results while the screen is
		// still paused.
		until(() -> tasksDone());
		shadowOf(Looper.getMainLooper()).idle();
		// Resuming brings the waiting offer up.
		welcome.resume();
		waitDialog("First release", 5000);
		// A pause and resume, as a permission prompt causes, keeps the same offer showing and the
		// screen alive.
		welcome.pause().resume();
		Host.settle();
		assertTrue(dialogText().contains("First release"));
		assertNotNull(welcome.get());
		assertFalse(welcome.get().isFinishing());
	}

	@Test
	public void cancelStopsTheDownload() {
		server.db.getAsJsonObject("Version").addProperty("VersionCode", 2);
		Host.launch(WelcomeActivity.class, null);
		waitDialog("First release", 10000);
		click(dialog(), R.id.bt_sure);
		Host.waitFor(() -> Host.top() instanceof NotificationUpdateActivity, 5000);
		// Cancel on the download screen stops the download and moves on to the login screen.
		click(Host.top(), R.id.btnCancel);
		Host.waitFor(() -> Host.top() instanceof LoginActivity, 10000);
		assertFalse(PtouchApplication.isDownload);
	}
}
