/*
 * Drives the feeder time-zone screen against the stub server. The screen is reached in one of two
 * ways: through the pet tab's settings popup, or by launching it directly with the current device
 * passed as JSON. The zone and find helpers read list rows by building each row view from the
 * adapter rather than reading the attached children, so rows that are not laid out can still be
 * checked. Every test signs in before the screen opens.
 */
package com.dalbetra.netset;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbetra.activity.TimeZoneChoiceActivity;
import com.dalbetra.application.PtouchApplication;
import com.dalbetra.cache.DevicesCache;
import com.galronia.weishibao.R;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TimeZoneTest extends NetsetBase {

	/**
	 * Builds a fresh view for the row and returns the text of one of its TextViews; the city name
	 * and the offset are separate ids.
	 */
	static String zone(ListView list, int position, int id) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Scans every adapter row; a city that no row shows fails the test with an AssertionError
	 * instead of returning a position.
	 */
	static int find(ListView list, String city) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (zone(list, i, R.id.time_zone_name).equals(city)) {
				return i;
			}
		}
		throw new AssertionError(city + " not listed");
	}

	Activity open() throws Exception {
		signIn();
		Intent in = new Intent(RuntimeEnvironment.getApplication(), TimeZoneChoiceActivity.class);
		// The screen takes its device as a Gson string under "curDevice", so a current device must
		// already be cached, which signIn provides.
		in.putExtra("curDevice", new Gson().toJson(DevicesCache.Instance.getCurDevice()));
		return Host.launch(TimeZoneChoiceActivity.class, in);
	}

	@Test
	public void setsTheFeedersTimeZone() throws Exception {
		Activity a = fromSettings(R.id.ll_deviceZone);
		String cur = a.getString(R.string.device_zone_cur);
		Host.waitFor(() -> text(a, R.id.tv_cur_zone).equals(cur + "Beijing"), 10000);
		ListView list = (ListView) a.findViewById(R.id.lv_time_zone);
		assertTrue(list.getAdapter().getCount() > 30);
		int tokyo = find(list, "Tokyo");
		// The offsets end with a space, and the zero offset is written with a space where the sign
		// would be, so the comparisons must match exactly.
		assertEquals("GMT+9:00 ", zone(list, tokyo, R.id.time_zone_zone));
		assertEquals("GMT-5:00 ", zone(list, find(list, "New York"), R.id.time_zone_zone));
		assertEquals("GMT 00:00 ", zone(list, find(list, "London"), R.id.time_zone_zone));

		// The click goes to the row's inner layout, which opens the confirmation dialog.
		list.getAdapter().getView(tokyo, null, list).findViewById(R.id.ll_item_all).performClick();
		Dialog sure = ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.device_zone_set) + "\"Tokyo\"?", ((TextView) sure.findViewById(R.id.tv_content)).getText().toString());
		sure.findViewById(R.id.bt_sure).performClick();
		Host.waitFor(() -> text(a, R.id.tv_cur_zone).equals(cur + "Tokyo"), 10000);
		// The stub stores the chosen zone as a region id, while the list shows only the city.
		assertEquals("Asia/Tokyo", device().getAsJsonObject("State").get("TimeZone").getAsString());
		Dialog done = ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.device_time_success), ((TextView) done.findViewById(R.id.tv_content)).getText().toString());
	}

	@Test
	public void otherLanguagesGetTheEnglishZones() throws Exception {
		// Sets the server language tag to German before the screen opens; the first row must still
		// read in English at GMT-11:00.
		PtouchApplication.getInstance().serverLanTag = "de";
		Activity a = open();
		ListView list = (ListView) a.findViewById(R.id.lv_time_zone);
		assertEquals("Midway Island", zone(list, 0, R.id.time_zone_name));
		assertEquals("GMT-11:00 ", zone(list, 0, R.id.time_zone_zone));
	}

	@Test
	public void anOfflineFeederClosesTheScreen() throws Exception {
		// The stored device is marked offline before launch; the shared helper then expects the
		// offline notice and the screen to close.
		device().addProperty("Online", false);
		Activity a = open();
		closesOnTheOfflineNotice(a);
	}
}
