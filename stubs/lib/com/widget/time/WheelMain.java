/*
 * Stand-in for the com.widget.time wheel picker (outside code no registry serves): drives the
 * year/month/day/hour/min wheels of R.layout.timepicker, here android.widget.NumberPicker.
 * type 0: date and time, getTime() gives "yyyy-MM-dd HH:mm" (PlanActivity, the feeder's clock);
 * type 1: date, "yyyy-MM-dd" (birthdays); type 3: year and month, "yyyy-M" (HealthActivity's
 * month, written like its month label). The day wheel follows the chosen year and month.
 */
package com.widget.time;

import android.view.View;
import android.widget.NumberPicker;

import com.galronia.weishibao.R;

import java.util.Calendar;
import java.util.Locale;

public class WheelMain {
	private static int START_YEAR = 1950, END_YEAR = 2100;

	/** 屏幕高度，由调用者给出；NumberPicker 自己定字号，这里不用。 */
	public int screenheight;

	private int type;
	private NumberPicker wv_year, wv_month, wv_day, wv_hours, wv_mins;

	public WheelMain(View view, int type) {
		this.type = type;
		wv_year = (NumberPicker) view.findViewById(R.id.year);
		wv_month = (NumberPicker) view.findViewById(R.id.month);
		wv_day = (NumberPicker) view.findViewById(R.id.day);
		wv_hours = (NumberPicker) view.findViewById(R.id.hour);
		wv_mins = (NumberPicker) view.findViewById(R.id.min);
		wv_day.setVisibility(type == 3 ? View.GONE : View.VISIBLE);
		wv_hours.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
		wv_mins.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
	}

	/** 年轮的起始年（对之后创建的所有 WheelMain 有效）。 */
	public static void setSTART_YEAR(int startYear) {
		START_YEAR = startYear;
	}

	/** 年月选择；month 从 1 开始，与 "年-月" 文字中的月份相同。 */
	public void initDateTimePicker(int year, int month) {
		initDateTimePicker(year, month - 1, 1, 0, 0);
	}

	/** 日期选择；month 从 0 开始（同 Calendar.MONTH）。 */
	public void initDateTimePicker(int year, int month, int day) {
		initDateTimePicker(year, month, day, 0, 0);
	}

	/** 日期和时间选择；month 从 0 开始（同 Calendar.MONTH）。 */
	public void initDateTimePicker(int year, int month, int day, int hour, int minute) {
		NumberPicker.Formatter twoDigits = new NumberPicker.Formatter() {
			@Override
			public String format(int value) {
				return String.format(Locale.US, "%02d", value);
			}
		};
		NumberPicker.OnValueChangeListener dayFollows = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateDays();
			}
		};
		setWheel(wv_year, START_YEAR, END_YEAR, year, null);
		wv_year.setWrapSelectorWheel(false);
		setWheel(wv_month, 1, 12, month + 1, twoDigits);
		setWheel(wv_day, 1, 31, 1, twoDigits);
		updateDays();
		setWheel(wv_day, 1, wv_day.getMaxValue(), day, twoDigits);
		setWheel(wv_hours, 0, 23, hour, twoDigits);
		setWheel(wv_mins, 0, 59, minute, twoDigits);
		wv_year.setOnValueChangedListener(dayFollows);
		wv_month.setOnValueChangedListener(dayFollows);
	}

	/** 选中的时间，格式见类注释。 */
	public String getTime() {
		if (type == 3)
			return wv_year.getValue() + "-" + wv_month.getValue();
		String date = String.format(Locale.US, "%d-%02d-%02d", wv_year.getValue(), wv_month.getValue(),
				wv_day.getValue());
		if (type == 0)
			return date + String.format(Locale.US, " %02d:%02d", wv_hours.getValue(), wv_mins.getValue());
		return date;
	}

	/** 设置一个轮的范围和值，值超出范围时取最近的边界（NumberPicker 自己会绕回）。 */
	private static void setWheel(NumberPicker wheel, int min, int max, int value, NumberPicker.Formatter formatter) {
		wheel.setMinValue(min);
		wheel.setMaxValue(max);
		wheel.setValue(Math.max(min, Math.min(max, value)));
		wheel.setFormatter(formatter);
	}

	/** 日轮的最大值随所选年月变化（2 月 28/29 天等），超出时日期落到月末。 */
	private void updateDays() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(wv_year.getValue(), wv_month.getValue() - 1, 1);
		wv_day.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
	}
}
