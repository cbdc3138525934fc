/*
 * Tests the pet tab for the current feeder. It covers the status texts and food stock bar filled
 * from the stub server, pull-to-refresh, and the device list popup that switches feeders or adds
 * one. It also covers the tiles and settings rows that start other screens, and unbinding. The
 * popup helpers read the activity's private pw field and assert whether it is showing, so a caller
 * expecting a closed popup must pass false. Started screens are checked through the intent the tab
 * sends, except after unbinding the last feeder, where the test waits for the main tabs to come
 * back.
 */
package com.dalbetra.pet;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalbetra.activity.BackgroundActivity;
import com.dalbetra.activity.BindDevActivity;
import com.dalbetra.activity.BindDevByBlueActivity;
import com.dalbetra.activity.FunctionActivity;
import com.dalbetra.activity.HealthActivity;
import com.dalbetra.activity.InteractActivity;
import com.dalbetra.activity.NetLinkSetActivity;
import com.dalbetra.activity.PetInfoActivity;
import com.dalbetra.activity.PlanActivity;
import com.dalbetra.activity.SectionActivity;
import com.dalbetra.activity.ShareDeviceActivity;
import com.dalbetra.activity.TimeZoneChoiceActivity;
import com.dalbetra.activity.VideoListActivity;
import com.dalbetra.application.AppParameter;
import com.dalbetra.cache.DevicesCache;
import com.galronia.weishibao.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Host;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FunctionActivityTest extends PetTest {

	@Test
	public void showsTheFeedersStatus() throws Exception {
		SectionActivity s = signedIn();
		FunctionActivity a = (FunctionActivity) s.getCurrentActivity();
		assertEquals("Kitchen feeder", text(a, R.id.tv_pet_name));
		// The next feed shows time and amount separated by three spaces.
		assertEquals("12:00   15g", text(a, R.id.tv_next_feed));
		assertEquals("45g", text(a, R.id.tv_today_plan));
		ProgressBar stock = (ProgressBar) a.findViewById(R.id.pb_food_stock);
		assertEquals(View.VISIBLE, stock.getVisibility());
		// The bar is visible for the seeded stock level, with a progress of 80.
		assertEquals(80, stock.getProgress());
		assertEquals(View.GONE, a.findViewById(R.id.offline_bar).getVisibility());
		assertTrue(((ImageView) a.findViewById(R.id.iv_device)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void pullingDownRefreshesTheState() throws Exception {
		FunctionActivity a = open();
		state("PT20160001").addProperty("PlanFeed", 90);
		state("PT20160001").addProperty("FoodState", -1);
		View frame = a.findViewById(R.id.pfl_fun);
		long t = SystemClock.uptimeMillis();
		// The drag runs from y 100 down to 900 in steps of 50, all with the same timestamps, and
		// the release at 900 must trigger a refresh.
		frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int y = 150; y <= 900; y += 50) {
			frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 900, 0));
		// The refreshed state carries a FoodState of -1, so the stock text switches to the
		// exception message and the bar is hidden, while the plan text updates.
		until(() -> text(a, R.id.tv_today_plan).equals("75g"));
		assertEquals(a.getString(R.string.getException), text(a, R.id.tv_food_stock));
		assertEquals(View.GONE, a.findViewById(R.id.pb_food_stock).getVisibility());
	}

	@Test
	public void anOfflineFeederShowsTheOfflineBar() throws Exception {
		server.find("Devices", "DeviceCode", "PT20160001").addProperty("Online", false);
		FunctionActivity a = open();
		assertEquals(View.VISIBLE, a.findViewById(R.id.offline_bar).getVisibility());
		assertEquals(a.getString(R.string.cannotGet), text(a, R.id.tv_next_feed));
		assertEquals(a.getString(R.string.cannotGet), text(a, R.id.tv_food_stock));
	}

	@Test
	public void aFeederThatGivesNothingShowsCannotGet() throws Exception {
		// With the stored State removed, the feeder is still online, so the offline bar stays
		// hidden while the plan and stock read as unobtainable.
		server.find("Devices", "DeviceCode", "PT20160001").remove("State");
		state("PT20160001");
		FunctionActivity a = open();
		assertEquals(View.GONE, a.findViewById(R.id.offline_bar).getVisibility());
		assertEquals(a.getString(R.string.cannotGet), text(a, R.id.tv_today_plan));
		assertEquals(a.getString(R.string.cannotGet), text(a, R.id.tv_food_stock));
	}

	@Test
	public void theDeviceListSwitchesTheFeeder() throws Exception {
		addFeeder("PT20160002", "Garden feeder").getAsJsonObject("State").addProperty("PlanFeed", 0);
		FunctionActivity a = open();
		ListView list = deviceList(a);
		// With two feeders the list has four rows: the second feeder at position 1 and the share
		// entry at position 2.
		assertEquals(4, list.getAdapter().getCount());
		// The feeder name is compared trimmed; the share entry is compared exactly.
		assertEquals("Garden feeder", row(list, 1).trim());
		assertEquals(a.getString(R.string.otherShareDevice), row(list, 2));
		// performItemClick with a null view passes only the position and id to the list's
		// listener.
		list.performItemClick(null, 1, 1);
		until(() -> text(a, R.id.tv_pet_name).equals("Garden feeder"));
		until(() -> text(a, R.id.tv_today_plan).equals(a.getString(R.string.notSet)));
		assertEquals("PT20160002", DevicesCache.Instance.getCurDevice().getDeviceCode());

		deviceList(a).performItemClick(null, 2, 2);
		assertEquals(ShareDeviceActivity.class.getName(), started(a));
	}

	@Test
	public void addDeviceOffersScanOrBluetooth() throws Exception {
		FunctionActivity a = open();
		// With only the seed feeder, position 2 opens the add choice dialog rather than the share
		// screen.
		deviceList(a).performItemClick(null, 2, 2);
		android.app.Dialog choice = ShadowDialog.getLatestDialog();
		assertTrue(choice.isShowing());
		ListView types = (ListView) choice.findViewById(R.id.lv_pop);
		assertEquals(a.getString(R.string.addBySearchDevice), types.getAdapter().getItem(1));
		// Item 1 is the search-by-Bluetooth choice; OK then starts the Bluetooth bind screen.
		types.performItemClick(null, 1, 1);
		choice.findViewById(R.id.btnOK).performClick();
		assertEquals(BindDevByBlueActivity.class.getName(), started(a));
	}

	@Test
	public void theTilesAndTheSettingsOpenTheirScreens() throws Exception {
		FunctionActivity a = open();
		int[] tiles = {R.id.lly_interact_item, R.id.lly_health_item, R.id.lly_plan_item, R.id.iv_device};
		Class<?>[] screens = {InteractActivity.class, HealthActivity.class, PlanActivity.class, PetInfoActivity.class};
		for (int i = 0; i < tiles.length; i++) {
			a.findViewById(tiles[i]).performClick();
			assertEquals(screens[i].getName(), started(a));
		}
		int[] rows = {R.id.ll_deviceData, R.id.ll_deviceVideoManage, R.id.ll_deviceNetWorking, R.id.ll_deviceZone, R.id.ll_devBg};
		screens = new Class<?>[] {PetInfoActivity.class, VideoListActivity.class, NetLinkSetActivity.class, TimeZoneChoiceActivity.class,
				BackgroundActivity.class};
		for (int i = 0; i < rows.length; i++) {
			a.findViewById(R.id.lly_set_item).performClick();
			popup(a).getContentView().findViewById(rows[i]).performClick();
			// Each row click must also close the popup, so the next round reopens it from the
			// settings item.
			assertFalse(popup(a, false).isShowing());
			Intent in = shadowOf(a).getNextStartedActivity();
			assertEquals(screens[i].getName(), in.getComponent().getClassName());
			// The network row must also carry the current feeder's code and password as extras.
			if (rows[i] == R.id.ll_deviceNetWorking) {
				assertEquals("PT20160001", in.getStringExtra(AppParameter.DEVICECODE));
				assertEquals("12345678", in.getStringExtra(AppParameter.DEVICEPSD));
			}
		}
	}

	@Test
	public void unbindingMakesTheNextFeederCurrent() throws Exception {
		addFeeder("PT20160002", "Garden feeder");
		FunctionActivity a = open();
		// After one of two feeders is unbound, the other becomes current and the tab reloads its
		// name.
		unbind(a);
		until(() -> text(a, R.id.tv_pet_name).equals("Garden feeder"));
		assertEquals("[\"PT20160002\"]", server.find("Users", "UserName", "alice").get("Devices").toString());
		assertEquals(1, DevicesCache.Instance.getDeviceList().size());
	}

	@Test
	public void unbindingTheLastFeederGoesBackToTheMainTabs() throws Exception {
		FunctionActivity a = open();
		unbind(a);
		Host.waitFor(() -> Host.top() instanceof SectionActivity, 10000);
		// Unbinding the last feeder finishes the tab; the main tabs then show the bind screen, and
		// there is no current device.
		assertTrue(a.isFinishing());
		assertTrue(((SectionActivity) Host.top()).getCurrentActivity() instanceof BindDevActivity);
		assertEquals(null, DevicesCache.Instance.getCurDevice());
		assertEquals(0, server.find("Users", "UserName", "alice").getAsJsonArray("Devices").size());
	}

	@Test
	public void aRefusedUnbindingKeepsTheFeeder() throws Exception {
		FunctionActivity a = open();
		// Clearing the server sessions and changing the stored password makes the unbind fail with
		// a 1002 error shown as a toast. The tab stays open and the cache keeps its feeder.
		server.sessions.clear();
		server.find("Users", "UserName", "alice").addProperty("Password", "changed elsewhere");
		unbind(a);
		until(() -> toast() != null && toast().startsWith("1002:"));
		assertFalse(a.isFinishing());
		assertEquals(1, DevicesCache.Instance.getDeviceList().size());
	}

	/** Settings, "unbind", and yes. */
	static void unbind(FunctionActivity a) throws Exception {
		a.findViewById(R.id.lly_set_item).performClick();
		popup(a).getContentView().findViewById(R.id.ll_deviceUnBind).performClick();
		android.app.Dialog sure = ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.sureToUnbindDevice), ((TextView) sure.findViewById(R.id.tv_content)).getText().toString());
		sure.findViewById(R.id.bt_sure).performClick();
	}

	static ListView deviceList(FunctionActivity a) throws Exception {
		a.findViewById(R.id.btn_setting).performClick();
		// Opens the device list popup from the setting button; popup asserts that it is showing.
		return (ListView) popup(a).getContentView().findViewById(R.id.lv_pop);
	}

	static PopupWindow popup(FunctionActivity a) throws Exception {
		return popup(a, true);
	}

	static PopupWindow popup(FunctionActivity a, boolean showing) throws Exception {
		// The popup is read by reflection from FunctionActivity's declared field, so the activity
		// must be that exact class.
		Field f = FunctionActivity.class.getDeclaredField("pw");
		f.setAccessible(true);
		PopupWindow pw = (PopupWindow) f.get(a);
		assertEquals(showing, pw.isShowing());
		return pw;
	}

	/**
	 * Builds a fresh view for the position and reads its device text.
	 */
	static String row(ListView list, int position) {
		View v = list.getAdapter().getView(position, null, list);
		return ((TextView) v.findViewById(R.id.tv_deviceNum)).getText().toString();
	}
}
