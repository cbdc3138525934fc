/*
 * Reads, writes and deletes whole files as byte arrays, and stores string settings in named
 * private SharedPreferences files obtained through the application instance. The file methods
 * close their streams in finally blocks. The preference reader falls back to a default on any
 * exception, while the writers return commit's result.
 */
package com.dalbetra.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalbetra.application.PtouchApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {
	public static byte[] read(File file) throws IOException {
		byte[] data;
		FileInputStream in = null;
		try {
			// A missing file yields null rather than an exception, so callers must check for null.
			if (!file.exists()) {
				return null;
			}
			in = new FileInputStream(file);
			data = new byte[in.available()];
			in.read(data);
		} finally {
			if (in != null) {
				in.close();
			}
		}
		return data;
	}

	public static void write(byte[] data, File file) throws IOException {
		FileOutputStream out = null;
		try {
			// Opening without append replaces any existing content.
			out = new FileOutputStream(file);
			out.write(data);
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}

	public static void write(String data, File file) throws IOException {
		// getBytes uses the platform default charset.
		write(data.getBytes(), file);
	}

	public static void delete(File file) {
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * 读取保存的字符串配置文件
	 * 
	 * @param file
	 * @param key
	 * @return
	 */
	public static String getPreferencesString(String file, String key) {
		// A missing key or any failure gives the empty string.
		return getPreferencesString(file, key, "");
	}

	public static String getPreferencesString(String file, String key,
			String defaultV) {
		try {
			SharedPreferences pref = PtouchApplication.getInstance()
					.getSharedPreferences(file, Context.MODE_PRIVATE);
			return pref.getString(key, defaultV);
		} catch (Exception e) {
			return defaultV;
		}
	}

	/**
	 * 已key，value形式保存字符串配置文件
	 * 
	 * @param file
	 * @param key
	 * @param value
	 * @return
	 */
	public static boolean setPreferencesString(String file, String key,
			String value) {
		SharedPreferences pref = PtouchApplication.getInstance()
				.getSharedPreferences(file, Context.MODE_PRIVATE);
		// commit writes synchronously and returns whether the write succeeded.
		return pref.edit().putString(key, value).commit();
	}

	/**
	 * 删除对应的配置文件
	 * 
	 * @param file
	 * @return
	 */
	public static boolean clearPreferences(String file) {
		SharedPreferences pref = PtouchApplication.getInstance()
				.getSharedPreferences(file, Context.MODE_PRIVATE);
		// Clears every key in that preferences file but keeps the file name usable.
		return pref.edit().clear().commit();
	}
}
