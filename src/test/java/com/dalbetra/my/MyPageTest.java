/*
 * Covers the user-centre tab itself: its header, switching user, exiting, language and theme
 * changes, update checks, the doctor app, the about and help pages, and feeder test mode. Each
 * test opens the tab signed in as alice, acts through its rows and the dialogs they show, and then
 * checks views, stored preferences, the server's data, or what Robolectric recorded as started or
 * stopped. The helpers at the end install a doctor app package in the package manager, wait for a
 * download to finish, and drain recorded activity starts and service stops.
 */
package com.dalbetra.my;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.dalbetra.activity.AboutUsActivity;
import com.dalbetra.activity.HelperActivity;
import com.dalbetra.activity.LoginActivity;
import com.dalbetra.activity.MyActivity;
import com.dalbetra.activity.NotificationUpdateActivity;
import com.dalbetra.activity.SectionActivity;
import com.dalbetra.application.AppParameter;
import com.dalbetra.application.PtouchApplication;
import com.dalbetra.service.RegisterService;
import com.dalbetra.utils.FileUtil;
import com.dalbetra.utils.HttpUtil;
import com.galronia.weishibao.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import stubserver.Host;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class MyPageTest extends UserCentreTest {
	@Test
	public void myPageShowsNameAvatarAndDoctorApp() throws Exception {
		MyActivity my = openMy();
		assertEquals("alice", text(my, R.id.tv_my_name));
		Bitmap shown = ((BitmapDrawable) ((ImageView) my.findViewById(R.id.iv_userIMG)).getDrawable()).getBitmap();
		byte[] head = server.file("head.png");
		// Pixel (32,32) of the shown avatar must equal the same pixel of the server's head.png as
		// decoded, so the header shows that file.
		assertEquals(BitmapFactory.decodeByteArray(head, 0, head.length).getPixel(32, 32), shown.getPixel(32, 32));
		assertEquals(0, shown.getPixel(0, 0)); // round: the corner is clear
		assertEquals(str(R.string.toDoctor), text(my, R.id.tv_become_doc));

		// The doctor row's label depends on whether the doctor package is installed, so a fresh
		// tab is launched after installing it.
		installDoctorApp();
		my = (MyActivity) Host.launch(MyActivity.class, null);
		assertEquals(str(R.string.toPPtouch), text(my, R.id.tv_become_doc));
	}

	@Test
	public void otherUserTypesShowTheName() throws Exception {
		login();
		// With CurUserType set to 1 after login, the header shows the display name Alice rather
		// than the user name alice.
		PtouchApplication.CurUserType = 1;
		assertEquals("Alice", text(Host.launch(MyActivity.class, null), R.id.tv_my_name));
	}

	@Test
	public void switchUserGoesBackToLoginWithTheSavedLoginCleared() throws Exception {
		MyActivity my = openMy();
		// A remembered login is saved first so that the test can see it cleared.
		saveLogin("alice", "123456");
		my.findViewById(R.id.tr_changeUser).performClick();
		assertEquals(str(R.string.sureToExistCurrentUser), dialogText());
		dialog().findViewById(R.id.bt_sure).performClick();
		// Confirming clears the token and stops RegisterService. After settling, the login screen
		// is on top and the remembered passWord is gone.
		assertNull(PtouchApplication.Token);
		assertTrue(stoppedServices().contains(RegisterService.class.getName()));
		Host.settle();
		assertTrue(Host.top() instanceof LoginActivity);
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("remember", Context.MODE_PRIVATE).contains("passWord"));
	}

	@Test
	public void exitFinishesEverythingThenEndsTheProcess() throws Exception {
		MyActivity my = openMy();
		my.findViewById(R.id.tr_existSystem).performClick();
		assertEquals(str(R.string.sureToExist), dialogText());
		SecurityManager previous = System.getSecurityManager();
		// A temporary SecurityManager lets everything through except exit calls made from app
		// code. checkExit walks the current stack and throws when any frame belongs to a
		// com.dalbetra. class, so the JVM running the tests survives and the exit status can be
		// read from the message.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkPermission(Permission perm, Object context) {
			}

			@Override
			public void checkExit(int status) {
				for (StackTraceElement e : new Throwable().getStackTrace()) {
					if (e.getClassName().startsWith("com.dalbetra.")) {
						throw new SecurityException("exit " + status);
					}
				}
			}
		});
		try {
			dialog().findViewById(R.id.bt_sure).performClick();
			// Reaching fail means confirming returned without any exit from app code.
			fail("the app did not exit");
		} catch (SecurityException expected) {
			assertEquals("exit 0", expected.getMessage());
		} finally {
			// The previous manager is restored in finally, so later tests run without this one.
			System.setSecurityManager(previous);
		}
		// The exit was cut short, yet the screen was already finishing, the token cleared and both
		// services stopped, so these steps come before the exit call.
		assertTrue(my.isFinishing());
		assertNull(PtouchApplication.Token);
		assertTrue(stoppedServices().containsAll(Arrays.asList(RegisterService.class.getName(), "com.dalbetra.notification.PushService")));
	}

	@Test
	public void languageIsSavedSentToTheServerAndTheTabsComeBack() throws Exception {
		MyActivity my = openMy();
		// Before any choice, the server language parameter is English.
		assertEquals("?lan=en", new AppParameter().Lan);
		my.findViewById(R.id.tr_change_language).performClick();
		assertEquals(9, ((ListView) dialog().findViewById(R.id.lv_pop)).getAdapter().getCount());
		choose(6); // French
		// Row 6 is saved twice: as the string 6 under Language/sort and as the int 6 under
		// config/switch_language. It also changes AppParameter's lan query to fr and the
		// application's locale.
		assertEquals("6", FileUtil.getPreferencesString("Language", "sort", "0"));
		assertEquals(6, RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).getInt("switch_language", 0));
		assertEquals("?lan=fr", new AppParameter().Lan);
		assertEquals(Locale.FRENCH, PtouchApplication.getInstance().getResources().getConfiguration().locale);
		// The tab screen is restarted with styleChange set; started() reads that intent before the
		// host would open it.
		Intent tabs = started(my);
		assertEquals(SectionActivity.class.getName(), tabs.getComponent().getClassName());
		assertTrue(tabs.getBooleanExtra("styleChange", false));
	}

	@Test
	public void themeIsSavedAndTheTabsComeBackInIt() throws Exception {
		MyActivity my = openMy();
		assertEquals(color(R.color.blue_my_bg), ((ColorDrawable) my.findViewById(R.id.llEditUserMessage).getBackground()).getColor());
		my.findViewById(R.id.tr_change_style).performClick();
		choose(1); // red
		// Theme 1 is stored as the string 1 under themeStyle/theme. A freshly launched tab reads
		// it and paints the header with the red colour instead of the blue one.
		assertEquals("1", FileUtil.getPreferencesString("themeStyle", "theme", "0"));
		Intent tabs = started(my);
		assertEquals(SectionActivity.class.getName(), tabs.getComponent().getClassName());
		assertTrue(tabs.getBooleanExtra("styleChange", false)); // the tabs come back on tab 2, the user centre
		MyActivity tab = (MyActivity) Host.launch(MyActivity.class, null);
		assertEquals(color(R.color.red_my_bg), ((ColorDrawable) tab.findViewById(R.id.llEditUserMessage).getBackground()).getColor());
	}

	@Test
	public void updateCheckOffersTheNewVersionAndDownloadsIt() throws Exception {
		JsonObject v = server.db.getAsJsonObject("Version");
		// The server's Version record is raised to code 2 so that the app, which reports 1.0 when
		// up to date, finds a newer version. Each &#160 in the remark becomes a line break in the
		// dialog, with one more added before and after the text.
		v.addProperty("VersionCode", 2);
		v.addProperty("VersionName", "2.0");
		v.addProperty("Remark", "Faster&#160Safer");
		MyActivity my = openMy();
		my.findViewById(R.id.tr_updateVersion).performClick();
		// The check is asynchronous, and the status text appears once it is done.
		Host.waitFor(() -> text(my, R.id.tv_updateVersion).length() > 0, 10000);
		assertEquals(str(R.string.downloadNewVersion) + "2.0", text(my, R.id.tv_updateVersion));
		assertEquals("\nFaster\nSafer\n", dialogText());
		ok();
		// OK starts the download. The APK is saved under APK_DIR named after the version, here
		// 2.0.apk, byte for byte equal to the server's file.
		downloaded();
		assertArrayEquals(server.file("ptouch.apk"), Files.readAllBytes(new File(AppParameter.APK_DIR, "2.0.apk").toPath()));
	}

	@Test
	public void updateCheckSaysUpToDate() throws Exception {
		MyActivity my = openMy();
		my.findViewById(R.id.tr_updateVersion).performClick();
		Host.waitFor(() -> text(my, R.id.tv_updateVersion).length() > 0, 10000);
		assertEquals(str(R.string.isNewVersion) + "1.0", text(my, R.id.tv_updateVersion));
		// When the app is up to date, no dialog is left showing.
		assertFalse(dialog() != null && dialog().isShowing());
	}

	@Test
	public void becomeDoctorDownloadsTheDoctorApp() throws Exception {
		MyActivity my = openMy();
		my.findViewById(R.id.tr_become_doc).performClick();
		assertEquals(str(R.string.loadPPtouchMes), dialogText());
		// Without the doctor app, the row offers a download. OK sets the application's download
		// URL to the doctor URL, and the file is saved under the localized loadPPtouchName.
		ok();
		assertEquals(new AppParameter().DOCTOR_DOWNLOAD_URL, PtouchApplication.downUrl);
		downloaded();
		assertArrayEquals(server.file("ptouch.apk"), Files.readAllBytes(new File(AppParameter.APK_DIR, str(R.string.loadPPtouchName) + ".apk").toPath()));
	}

	@Test
	public void becomeDoctorOpensTheInstalledDoctorApp() throws Exception {
		installDoctorApp();
		MyActivity my = openMy();
		my.findViewById(R.id.tr_become_doc).performClick();
		// Once the package is installed and has a launcher activity, the row starts that activity
		// in a new task instead of downloading.
		Intent open = started(my);
		assertEquals(new ComponentName("com.pptouch", "com.pptouch.MainActivity"), open.getComponent());
		assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void aboutUsAndHelpShowTheServersPages() throws Exception {
		MyActivity my = openMy();
		click(my, R.id.tr_abloutUs);
		AboutUsActivity about = (AboutUsActivity) Host.top();
		// The about page URL carries the lan query. The test fetches the page itself to check the
		// server's content, and back returns to the same tab instance.
		String url = shadowOf((WebView) about.findViewById(R.id.wvAboutUs)).getLastLoadedUrl();
		assertEquals(server.baseUrl() + "/Home/Aboutus?lan=en", url);
		assertTrue(new String(new HttpUtil().sendGet(url), "UTF-8").contains("About us"));
		click(about, R.id.bt_aboutUsBack);
		assertTrue(Host.top() == my);

		click(my, R.id.tr_help);
		HelperActivity help = (HelperActivity) Host.top();
		url = shadowOf((WebView) help.findViewById(R.id.wvHelper)).getLastLoadedUrl();
		// The help URL also carries the session token, which begins with T; only that prefix is
		// checked.
		assertTrue(url.startsWith(server.baseUrl() + "/Home/Help?lan=en&token=T"));
		assertTrue(new String(new HttpUtil().sendGet(url), "UTF-8").contains("Help"));
		click(help, R.id.button_back);
		assertTrue(Host.top() == my);
	}

	@Test
	public void feederTestModeStartsAndPasses() throws Exception {
		MyActivity my = openMy();
		JsonObject feeder = server.find("Devices", "DeviceCode", "PT20160001");
		my.findViewById(R.id.tr_testStart).performClick();
		// The start and stop rows toggle TestMode on the feeder record the server holds. Each
		// change is waited for, because the requests complete asynchronously.
		Host.waitFor(() -> feeder.has("TestMode") && feeder.get("TestMode").getAsBoolean(), 10000);
		my.findViewById(R.id.tr_testStop).performClick();
		Host.waitFor(() -> !feeder.get("TestMode").getAsBoolean(), 10000);
	}

	@Test
	public void feederTestModeShowsTheError() throws Exception {
		MyActivity my = openMy();
		// With the feeder marked offline, the server's error text reaches the user as a toast.
		server.find("Devices", "DeviceCode", "PT20160001").addProperty("Online", false);
		my.findViewById(R.id.tr_testStart).performClick();
		Host.waitFor(() -> "The feeder is offline".equals(toast()), 10000);
	}

	private static void installDoctorApp() {
		// Registers the package and a launcher activity for it in Robolectric's package manager,
		// so both the package lookup and the resolution of the launcher intent succeed.
		PackageInfo p = new PackageInfo();
		p.packageName = "com.pptouch";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = "com.pptouch";
		ri.activityInfo.name = "com.pptouch.MainActivity";
		Intent launcher = new Intent(Intent.ACTION_MAIN, null).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.pptouch");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(launcher, ri);
	}

	/** The download screen, once DownloadService has the file. */
	private NotificationUpdateActivity downloaded() {
		NotificationUpdateActivity down = (NotificationUpdateActivity) Host.top();
		// The download screen must already be on top. isDownload being false afterwards means the
		// application no longer counts a download as running.
		Host.waitFor(() -> str(R.string.downloadComplete).equals(text(down, R.id.currentPos)), 15000);
		assertFalse(PtouchApplication.isDownload);
		return down;
	}

	/** What the screen started, taken before the host opens it. */
	private static Intent started(Activity a) {
		// Pops the next recorded start, so each call consumes one intent.
		return shadowOf(a).getNextStartedActivityForResult().intent;
	}

	private static List<String> stoppedServices() {
		List<String> names = new ArrayList<String>();
		Intent i;
		// Drains every service stop Robolectric recorded since the last drain and returns their
		// class names in order; a later call sees only newer stops.
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null) {
			names.add(i.getComponent().getClassName());
		}
		return names;
	}

	private static int color(int id) {
		return RuntimeEnvironment.getApplication().getColor(id);
	}
}
