/*
 * Reports whether the device is online, using the ConnectivityManager from the application
 * instance. It returns true only when an active network exists and is connected.
 */
package com.dalbetra.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dalbetra.application.PtouchApplication;

/**
 * 网络状态工具
 */
public class NetworkUtil {
	/**
	 * 当前是否有可用的网络连接
	 * 
	 * @return
	 */
	public static boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) PtouchApplication.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no default network, for example in
		// airplane mode.
		return info != null && info.isConnected();
	}
}
