/*
 * Checks the tabbed main screen once signed in: its three tab labels and icons, opening on the pet
 * tab, the scanner opened from the first tab, closing the app with back, the language tag sent for
 * simplified Chinese, and the bind rows shown when the user has no feeder.
 */
package com.dalbetra.login;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dalbetra.activity.BindDevActivity;
import com.dalbetra.activity.BindDevByBlueActivity;
import com.dalbetra.activity.FunctionActivity;
import com.dalbetra.activity.MipcaActivityCapture;
import com.dalbetra.activity.SectionActivity;
import com.dalbetra.activity.ShareDeviceActivity;
import com.dalbetra.application.PtouchApplication;
import com.dalbetra.utils.FileUtil;
import com.galronia.weishibao.R;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.annotation.Config;

import stubserver.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SectionTest extends LoginBase {
	private static String label(TabHost host, int tab) {
		// The text of a tab's label view, found by index in the tab widget.
		return ((TextView) host.getTabWidget().getChildTabViewAt(tab).findViewById(R.id.main_activity_tab_text)).getText().toString();
	}

	/** Job 6: three tabs, the pet tab shows the feeder; the scan tab opens the scanner and comes back; back closes the app. */
	@Test
	public void tabs() {
		SectionActivity s = signedIn();
		TabHost host = s.getTabHost();
		assertEquals("Scan", label(host, 0));
		assertEquals("Pet", label(host, 1));
		assertEquals("Me", label(host, 2));
		// Index 1 is the pet tab, the one shown first.
		assertEquals(1, host.getCurrentTab());
		assertTrue(s.getCurrentActivity() instanceof FunctionActivity);
		assertTrue(Host.texts(s).contains("Kitchen feeder"));
		host.getTabWidget().getChildTabViewAt(0).performClick();
		Host.waitFor(() -> Host.top() instanceof MipcaActivityCapture, 5000);
		// Tapping the scan tab opens the scanner as a new screen and leaves the pet tab selected.
		assertEquals(1, host.getCurrentTab());
		click(Host.top(), R.id.button_back);
		Host.waitFor(() -> Host.top() == s, 5000);
		s.onBackPressed();
		Host.settle();
		// Back on the tabs closes every screen: none is left on top and all tracked ones are
		// finishing.
		assertNull(Host.top());
		assertTrue(PtouchApplication.activityList.stream().allMatch(Activity::isFinishing));
	}

	/** A newer phone's simplified Chinese carries its script (zh_CN_#Hans) and still asks for Chinese data. */
	@Test
	@Config(qualifiers = "b+zh+Hans+CN")
	public void simplifiedChineseWithItsScript() {
		SectionActivity s = signedIn();
		assertEquals("cn", s.serverLanTag);
		// The script in the locale must not change the tag; both the screen and the application
		// hold cn.
		assertEquals("cn", PtouchApplication.getInstance().serverLanTag);
	}

	@Test
	public void redThemeIcons() {
		// Theme 1 is saved before signing in, so the tabs use the red icons, checked by resource
		// id in tab order.
		FileUtil.setPreferencesString("themeStyle", "theme", "1");
		SectionActivity s = signedIn();
		int[] red = {R.drawable.eshop_red_style, R.drawable.pet_red_style, R.drawable.user_red_style};
		for (int i = 0; i < red.length; i++) {
			ImageView icon = (ImageView) s.getTabHost().getTabWidget().getChildTabViewAt(i).findViewById(R.id.main_activity_tab_image);
			assertEquals(red[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void noFeederShowsBindRows() {
		server.find("Users", "UserName", "alice").add("Devices", new JsonArray());
		SectionActivity s = signedIn();
		Activity bind = s.getCurrentActivity();
		assertTrue(bind instanceof BindDevActivity);
		Class<?>[] opens = {BindDevByBlueActivity.class, MipcaActivityCapture.class, ShareDeviceActivity.class};
		int[] rows = {R.id.ll_addFill, R.id.ll_addScan, R.id.ll_shareFill};
		for (int i = 0; i < rows.length; i++) {
			click(bind, rows[i]);
			Class<?> cls = opens[i];
			Host.waitFor(() -> cls.isInstance(Host.top()), 5000);
			// Finishing each opened screen returns to the tabs before the next row is tried.
			Host.top().finish();
			Host.waitFor(() -> Host.top() == s, 5000);
		}
	}
}
