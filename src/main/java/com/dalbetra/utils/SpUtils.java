/*
 * Saves values in one private SharedPreferences file named by SP_NAME. putInt stores one int under
 * the given key and overwrites any earlier value for that key.
 */
package com.dalbetra.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences工具，所有值存在同一个配置文件里
 */
public class SpUtils {
	private static final String SP_NAME = "config";

	/**
	 * 以key，value形式保存int
	 * 
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void putInt(Context context, String key, int value) {
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		// commit writes to disk synchronously on the calling thread; its boolean result is not
		// used.
		sp.edit().putInt(key, value).commit();
	}
}
