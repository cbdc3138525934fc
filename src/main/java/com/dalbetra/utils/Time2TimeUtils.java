/*
 * Helpers for date strings from the server. cutDateString keeps the part before the first space or
 * 'T'. daysBetween parses yyyy-MM-dd and counts whole days from that date to today.
 */
package com.dalbetra.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 服务器时间字符串的处理
 */
public class Time2TimeUtils {
	/**
	 * 服务器返回的日期时间（"yyyy-MM-dd HH:mm:ss" 或 "yyyy-MM-ddTHH:mm:ss"）截取成日期 "yyyy-MM-dd"
	 * 
	 * @param dateTime
	 * @return 第一个空格或T之前的部分，null返回""
	 */
	public static String cutDateString(String dateTime) {
		if (dateTime == null) {
			return "";
		}
		int end = dateTime.length();
		int space = dateTime.indexOf(' ');
		int t = dateTime.indexOf('T');
		if (space >= 0) {
			end = space;
		}
		// 'T' wins only if it comes before any space. With 'T' at index 10 and no space, end is 10
		// and the first ten characters are returned. A string with neither is returned whole.
		if (t >= 0 && t < end) {
			end = t;
		}
		return dateTime.substring(0, end);
	}

	/**
	 * 从date（"yyyy-MM-dd"）到今天的天数
	 * 
	 * @param date
	 * @return 天数，日期在今天之后为负数，无法解析返回0
	 */
	public static int daysBetween(String date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		Date from;
		try {
			// null becomes "", which fails to parse and so returns 0.
			from = sdf.parse(date == null ? "" : date);
		} catch (ParseException e) {
			return 0;
		}
		Calendar today = Calendar.getInstance();
		Calendar start = Calendar.getInstance();
		start.setTime(from);
		// 都按当天零点计算
		for (Calendar c : new Calendar[] { today, start }) {
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
		}
		long ms = today.getTimeInMillis() - start.getTimeInMillis();
		// Rounding absorbs daylight-saving days: a 23-hour gap is 0.958 days, which rounds to 1.
		return (int) Math.round(ms / (24d * 60 * 60 * 1000));
	}
}
