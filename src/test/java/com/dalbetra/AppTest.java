package com.dalbetra;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dalbetra.activity.SectionActivity;
import com.dalbetra.activity.WelcomeActivity;
import com.dalbetra.application.AppParameter;
import com.dalbetra.application.PtouchApplication;
import com.dalbetra.bean.LogParas;
import com.dalbetra.cache.BaseCahche;
import com.dalbetra.task.StartAsyncTask;
import com.dalbetra.utils.HttpUtil;

import org.junit.After;
import org.junit.Before;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Host;

import static org.robolectric.Shadows.shadowOf;
import stubserver.StubServer;

/** Base of the app's tests: a fresh app state, the server stand-in as the seed gives it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected StubServer server;

	@Before
	public void freshApp() throws Exception {
		// a phone's screen is in touch mode (no list row selected, as after a finger's tap)
		((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(true);
		server = StubServer.get();
		server.reset();
		Host.reset();
		BaseCahche.clear();
		PtouchApplication.Token = null;
		PtouchApplication.activityList.clear();
		StartAsyncTask.loadDialog = null;
		// what a new process starts with: no download, its folders on this test's storage
		PtouchApplication.isDownload = false;
		PtouchApplication.isCancledUpdate = false;
		AppParameter.APK_DIR = new File(Environment.getExternalStorageDirectory(), "/DalbeTra/Apk");
		AppParameter.GALLERY_FILE = new File(Environment.getExternalStorageDirectory(), "/DalbeTra/PtouchGallery/");
		Field roots = FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((Map<?, ?>) roots.get(null)).clear();
	}

	/** Whether the screens' background tasks have all ended. */
	protected static boolean tasksDone() {
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) StartAsyncTask.exec;
		return tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty();
	}

	/** Lets the screens' background tasks end in this test, not in the next test's app. */
	@After
	public void quiet() throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!tasksDone() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		Host.settle();
	}

	/** What the login screen's "remember" keeps. */
	protected void saveLogin(String user, String password) {
		RuntimeEnvironment.getApplication().getSharedPreferences("remember", Context.MODE_PRIVATE).edit()
				.putString("userName", user).putString("passWord", password).putInt("userType", 0).commit();
	}

	/** Signs the seed user in as the login screen does, without opening a screen. */
	protected void login() throws Exception {
		PtouchApplication.CurUser = "alice";
		PtouchApplication.CurUserPsd = "123456";
		PtouchApplication.CurUserType = 0;
		new HttpUtil().toLogin(new LogParas("alice", "123456", 0));
	}

	/** Starts the app with the seed user's saved login and waits for the main tabs. */
	protected SectionActivity signedIn() {
		saveLogin("alice", "123456");
		Host.launch(WelcomeActivity.class, null);
		Host.waitFor(() -> Host.top() instanceof SectionActivity, 15000);
		Host.settle();
		return (SectionActivity) Host.top();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Runs the main looper (without opening started screens) until the condition holds. */
	protected static void until(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** The text of the newest toast, custom view or not. */
	protected static String toast() {
		Toast t = ShadowToast.getLatestToast();
		if (t == null) {
			return null;
		}
		return t.getView() == null ? ShadowToast.getTextOfLatestToast() : text(t.getView());
	}

	private static String text(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString();
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				String s = text(((ViewGroup) v).getChildAt(i));
				if (s != null && !s.isEmpty()) {
					return s;
				}
			}
		}
		return null;
	}
}
