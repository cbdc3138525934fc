/*
 * Reads a text file from the app's assets into one string.
 */
package com.dalbetra.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class ReadTxt {
	/**
	 * 根据路径取结果.
	 * 
	 * @param fileName
	 * @param ctx
	 * @return
	 */
	public static String getFromAssets(String fileName, Context ctx) {

		String Result = "";
		try (InputStreamReader inputReader = new InputStreamReader(ctx
					.getResources().getAssets().open(fileName));
			BufferedReader bufReader = new BufferedReader(inputReader)) {
			String line = "";

			// Lines are joined with no separator, so a file holding "ab" then "cd" yields "abcd".
			while ((line = bufReader.readLine()) != null)
				Result += line;
			return Result;

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("err", e.toString());
		}
		// Any failure, such as a missing asset, is logged and returns an empty string.
		return "";
	}
}
