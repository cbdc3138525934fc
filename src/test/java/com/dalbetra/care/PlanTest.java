/*
 * Tests the feeding plan screen against the stub server's Plans store for the seed feeder. open()
 * launches with the feeder serialized as JSON and waits until the list has an adapter. pick()
 * drags the hour or weight picker by whole items, and btn_commit sends the chosen time and weight.
 * The server list is read through plans(), and the screen list through row(), which renders a row
 * with no recycled view. The tests cover add, replace and delete, a failed save, an empty start,
 * setting the feeder's clock, and the sixteen-plan limit.
 */
package com.dalbetra.care;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dalbetra.activity.PlanActivity;
import com.dalbetra.utils.PickerView;
import com.galronia.weishibao.R;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import stubserver.Host;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1 and 2: the feeding plans and the feeder's clock. */
public class PlanTest extends CareScreens {
	private Activity screen;

	private void open() throws Exception {
		screen = Host.launch(PlanActivity.class, intent(PlanActivity.class).putExtra("curDevice", new Gson().toJson(feeder())));
		Host.waitFor(() -> list().getAdapter() != null, 10000);
	}

	private ListView list() {
		return (ListView) screen.findViewById(R.id.lv_feedData);
	}

	private JsonArray plans() {
		return server.db.getAsJsonObject("Plans").getAsJsonArray(CODE);
	}

	/** Drags a picker up by steps items, as a finger would. */
	private void pick(int id, int steps) {
		PickerView pv = (PickerView) screen.findViewById(id);
		// The drag starts at the middle of the picker and moves by steps item heights; a negative
		// count drags down.
		float item = pv.getHeight() / 7f; // seven items show
		float y = pv.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// All three events share one timestamp, so the gesture has no duration.
		pv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		pv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y - steps * item, 0));
		pv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y - steps * item, 0));
	}

	private String row(int i) {
		android.view.View v = list().getAdapter().getView(i, null, list());
		return ((TextView) v.findViewById(R.id.tv_time)).getText() + " " + ((TextView) v.findViewById(R.id.tv_weight)).getText();
	}

	@Test
	public void addReplaceDeleteThenBack() throws Exception {
		open();
		assertEquals("08:00 30g", row(0));
		assertEquals("18:30 45g", row(1));
		assertTrue(((TextView) screen.findViewById(R.id.tv_current_time)).getText().toString()
				.contains(new SimpleDateFormat("yyyy-MM-dd").format(new Date())));

		// In these tests the hour picker starts at 0, so 12 steps give 12:00. The weight starts at
		// 15 g, so two steps give 45 g.
		pick(R.id.hour_pv, 12);
		pick(R.id.weight_pv, 2);
		click(screen, R.id.btn_commit);
		Host.waitFor(() -> plans().size() == 3, 5000);
		// The new plan lands at index 1, between 08:00 and 18:30, and its Repast of 54 is what the
		// screen shows as 45g.
		assertEquals(JsonParser.parseString("{\"Hour\":12,\"Minute\":0,\"Repast\":54}"), plans().get(1));
		Host.waitFor(() -> list().getAdapter().getCount() == 3, 5000);
		assertEquals("12:00 45g", row(1));
		// the pet tab's state follows the plans
		assertEquals(36 + 54 + 54, device().getAsJsonObject("State").get("PlanFeed").getAsInt());

		// One step down gives 30 g at the same 12:00, so the commit asks to replace the existing
		// plan, and bt_sure confirms it.
		pick(R.id.weight_pv, -1);
		click(screen, R.id.btn_commit);
		tap(R.id.bt_sure);
		Host.waitFor(() -> plans().get(1).getAsJsonObject().get("Repast").getAsInt() == 36, 5000);
		assertEquals(3, plans().size());

		// Deletes row 0, the 08:00 plan, through its row view; after the confirm choice, 12:00 is
		// first on the server.
		list().getAdapter().getView(0, null, list()).findViewById(R.id.iv_delete).performClick();
		Host.settle();
		choose(0);
		Host.waitFor(() -> plans().size() == 2, 5000);
		assertEquals(12, plans().get(0).getAsJsonObject().get("Hour").getAsInt());

		click(screen, R.id.btn_back);
		assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("isChange", false));
		// the feeder's clock stopped with the screen
		Field f = PlanActivity.class.getDeclaredField("mTimer");
		f.setAccessible(true);
		try {
			((Timer) f.get(screen)).schedule(new TimerTask() {
				public void run() {
				}
			}, 60000);
			fail("the clock's timer still runs");
		} catch (IllegalStateException cancelled) {
		}
	}

	@Test
	public void aFailedSaveLeavesThePlans() throws Exception {
		open();
		// Set after open, so the list loads but both the delete and the add fail; the list and the
		// server keep the two seeded plans.
		device().addProperty("Online", false);
		list().getAdapter().getView(0, null, list()).findViewById(R.id.iv_delete).performClick();
		Host.settle();
		choose(0);
		pick(R.id.hour_pv, 12);
		click(screen, R.id.btn_commit);
		assertEquals(2, list().getAdapter().getCount());
		assertEquals("08:00 30g", row(0));
		assertEquals(2, plans().size());
	}

	@Test
	public void aFeederThatSendsNoPlansGetsItsFirst() throws Exception {
		// Replaces the plan query handler with one that answers an empty array. The handler
		// returned here is registered again in finally, so later tests get it back.
		StubServer.Command jobs = server.command("CMD_JobGet", (dev, para, b) -> "[]");
		try {
			open();
			pick(R.id.hour_pv, 12);
			click(screen, R.id.btn_commit);
			Host.waitFor(() -> list().getAdapter().getCount() == 1, 5000);
			// With no weight picked, the first plan uses the picker's starting value of 15 g.
			assertEquals("12:00 15g", row(0));
			assertEquals(1, plans().size());
		} finally {
			server.command("CMD_JobGet", jobs);
		}
	}

	@Test
	public void setTheFeedersClock() throws Exception {
		open();
		click(screen, R.id.ll_device_time);
		// Month values are one-based, so 2 is February; 2020 is a leap year, so day 29 exists.
		android.app.Dialog d = dialog();
		((NumberPicker) d.findViewById(R.id.year)).setValue(2020);
		((NumberPicker) d.findViewById(R.id.month)).setValue(2);
		((NumberPicker) d.findViewById(R.id.day)).setValue(29);
		((NumberPicker) d.findViewById(R.id.hour)).setValue(7);
		((NumberPicker) d.findViewById(R.id.min)).setValue(45);
		tap(R.id.bt_sure);
		// The stub server keeps the feeder's clock as an offset from real time, which is added
		// back below.
		Host.waitFor(() -> device().has("ClockOffset"), 5000);
		Host.settle();
		assertTrue(((TextView) screen.findViewById(R.id.tv_current_time)).getText().toString().endsWith("2020-02-29 07:45"));
		assertEquals(getString(R.string.device_time_success), ((TextView) dialog().findViewById(R.id.tv_content)).getText().toString());
		long feederClock = System.currentTimeMillis() + device().get("ClockOffset").getAsLong();
		// Only the first fifteen characters are compared, down to the tens of minutes, because the
		// feeder clock has kept running since 07:45 was set.
		assertEquals("2020-02-29 07:4", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(feederClock)).substring(0, 15));
	}

	@Test
	public void sixteenPlansAtMostButOneMayBeReplaced() throws Exception {
		// Seeds sixteen plans at 00:00 through 15:00, each with Repast 18, so the store is full.
		JsonArray full = new JsonArray();
		for (int h = 0; h < 16; h++) {
			JsonObject p = new JsonObject();
			p.addProperty("Hour", h);
			p.addProperty("Minute", 0);
			p.addProperty("Repast", 18);
			full.add(p);
		}
		server.db.getAsJsonObject("Plans").add(CODE, full);
		open();

		// 20:00 is a new time, so the limit dialog shows and nothing is saved.
		pick(R.id.hour_pv, 20);
		click(screen, R.id.btn_commit);
		assertEquals(getString(R.string.moreThanSixteenPlanData), ((TextView) dialog().findViewById(R.id.tv_content)).getText().toString());
		tap(R.id.bt_sure);
		assertEquals(16, plans().size());

		pick(R.id.hour_pv, -15); // 05:00 exists
		// Twenty hours down fifteen gives 05:00, and three weight steps up make the change. After
		// confirming, index 5 holds Repast 72 and the count stays at sixteen, since a replacement
		// is allowed at the limit.
		pick(R.id.weight_pv, 3);
		click(screen, R.id.btn_commit);
		assertEquals(getString(R.string.planExisted), ((TextView) dialog().findViewById(R.id.tv_content)).getText().toString());
		tap(R.id.bt_sure);
		Host.waitFor(() -> plans().get(5).getAsJsonObject().get("Repast").getAsInt() == 72, 5000);
		assertEquals(16, plans().size());
	}

	private String getString(int id) {
		return screen.getString(id);
	}
}
