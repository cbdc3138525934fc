package com.dalbetra.care;

import android.app.Activity;
import android.app.Dialog;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalbetra.activity.HealthActivity;
import com.dalbetra.activity.PetInfoActivity;
import com.galronia.weishibao.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.junit.Test;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

import stubserver.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Job 3: the feeder's state, the recent and the month's feeding, and moving between months. */
public class HealthTest extends CareScreens {
	private Activity screen;

	private void open(boolean isEdit) throws Exception {
		screen = Host.launch(HealthActivity.class, intent(HealthActivity.class).putExtra("curDevice", feeder()).putExtra("isEdit", isEdit));
		Host.waitFor(() -> text(R.id.currentMonth).length() > 0, 10000);
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The chart's bars, a day each. */
	private String bars() throws Exception {
		Field f = GraphicalView.class.getDeclaredField("mDataset");
		f.setAccessible(true);
		XYSeries s = ((XYMultipleSeriesDataset) f.get(((LinearLayout) screen.findViewById(R.id.chart_show)).getChildAt(0))).getSeriesAt(0);
		double[] y = new double[s.getItemCount()];
		for (int i = 0; i < y.length; i++) {
			y[i] = s.getY(i);
		}
		return Arrays.toString(y);
	}

	private static void fed(JsonArray log, Calendar day, String time, int grams) {
		JsonObject f = new JsonObject();
		f.addProperty("Time", new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()) + " " + time);
		f.addProperty("Grams", grams);
		log.add(f);
	}

	@Test
	public void showsStateRecentFeedingAndTheMonth() throws Exception {
		JsonArray log = new JsonArray();
		Calendar c = Calendar.getInstance();
		fed(log, c, "08:00:00", 30);
		fed(log, c, "12:00:00", 45);
		c.add(Calendar.DATE, -1);
		fed(log, c, "18:00:00", 60);
		device().add("FeedLog", log);
		open(true);

		assertEquals(screen.getString(R.string.todayFeed) + "\n75g", text(R.id.tv_today_feeded_weight));
		assertEquals(screen.getString(R.string.yestodayFeed) + "\n60g", text(R.id.tv_yesterday_feeded_weight));
		assertEquals("45g", text(R.id.tv_today_plan));
		assertEquals("12:00   15g", text(R.id.tv_next_feed));
		assertEquals(80, ((ProgressBar) screen.findViewById(R.id.pb_food_stock)).getProgress());
		Calendar now = Calendar.getInstance();
		assertEquals(now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1), text(R.id.currentMonth));
		LinearLayout chart = (LinearLayout) screen.findViewById(R.id.chart_show);
		assertEquals(1, chart.getChildCount());
		assertTrue(chart.getChildAt(0) instanceof GraphicalView);

		// the month's chart, drawn again after a month back and forth, has the same bars
		String first = bars();
		String month = text(R.id.currentMonth);
		click(screen, R.id.last_month);
		Host.waitFor(() -> !text(R.id.currentMonth).equals(month), 5000);
		click(screen, R.id.next_month);
		Host.waitFor(() -> text(R.id.currentMonth).equals(month), 5000);
		assertEquals(first, bars());
	}

	@Test
	public void monthPickerThenPreviousAndNextAcrossTheYear() throws Exception {
		open(true);
		// with no month shown yet the picker opens at this month
		((TextView) screen.findViewById(R.id.currentMonth)).setText("");
		click(screen, R.id.currentMonth);
		Dialog d = dialog();
		Calendar now = Calendar.getInstance();
		assertEquals(now.get(Calendar.MONTH) + 1, ((NumberPicker) d.findViewById(R.id.month)).getValue());
		assertEquals(now.get(Calendar.YEAR), ((NumberPicker) d.findViewById(R.id.year)).getValue());

		((NumberPicker) d.findViewById(R.id.year)).setValue(2016);
		((NumberPicker) d.findViewById(R.id.month)).setValue(1);
		tap(R.id.bt_sure);
		Host.waitFor(() -> text(R.id.currentMonth).equals("2016-1"), 5000);
		click(screen, R.id.last_month);
		Host.waitFor(() -> text(R.id.currentMonth).equals("2015-12"), 5000);
		click(screen, R.id.next_month);
		Host.waitFor(() -> text(R.id.currentMonth).equals("2016-1"), 5000);
		click(screen, R.id.next_month);
		Host.waitFor(() -> text(R.id.currentMonth).equals("2016-2"), 5000);
	}

	@Test
	public void sharedFeederOpensAReadOnlyPetProfile() throws Exception {
		open(false);
		click(screen, R.id.iv_device);
		PetInfoActivity info = Host.find(PetInfoActivity.class);
		assertSame(info, Host.top());
		Host.waitFor(() -> ((TextView) info.findViewById(R.id.tv_petStyle)).getText().length() > 0, 5000);
		Dialog before = dialog();
		click(info, R.id.tr_petSex);
		click(info, R.id.tv_petName);
		assertSame(before, dialog());
		assertSame(info, Host.top());
	}
}
