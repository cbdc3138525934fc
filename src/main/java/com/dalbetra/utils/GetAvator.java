/*
 * Downloads pet and doctor avatar images with HttpUtil.sendGet inside a StartAsyncTask, which
 * shows the loading dialog during the request. On success the bytes are decoded into a Bitmap and
 * cached in BaseCahche under the current device's code plus a suffix. The image is then shown
 * rounded in the given ImageView. On failure a non-cancelable dialog shows the error, and its OK
 * button finishes the activity.
 */
package com.dalbetra.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.dalbetra.application.AppParameter;
import com.dalbetra.cache.BaseCahche;
import com.dalbetra.cache.DevicesCache;
import com.dalbetra.task.StartAsyncTask;

public class GetAvator {
	public static String TAG = "GetAvator";
	private static HttpUtil httpUtil = new HttpUtil();
	private Gson gson = new Gson();

	/**
	 * The request uses curDeviceCode, while the cache key is taken from DevicesCache's current
	 * device.
	 */
	public static void getPetAvator(final Activity activity,
			final String curDeviceCode, boolean haveDialog,
			final ImageView petAvator) {
		new StartAsyncTask(activity, new StartAsyncTask.IStartAsyncTask() {

			@Override
			public void onFinish(Object result) {
				byte[] data = (byte[]) result;
				Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0,
						data.length);
				// Bytes that do not decode as an image, such as a text error body, leave the cache
				// and the ImageView unchanged.
				if (bitmap == null) {
					return;
				}
				BaseCahche
						.set(DevicesCache.Instance.getCurDevice().getDeviceCode()
								+ "petAvator", bitmap);
				Log.e("nadao de touxiang ", bitmap.toString()+"==================");
				petAvator.setImageBitmap(ImgUtil.toRoundBitmap(bitmap));
			}

			@Override
			public Object onExecute(Object... params) throws Exception {
				AppParameter appParameter = new AppParameter();
				// With curDeviceCode "A1" the request goes to GETPETIMG_URL +
				// "deviceCode=A1&shorten=false". The code is appended as given, without URL
				// encoding.
				String url = appParameter.GETPETIMG_URL + "deviceCode="
						+ curDeviceCode + "&shorten=false";
				return httpUtil.sendGet(url);
			}

			@Override
			public void onException(String errMsg) {
				// For network failures the message is HttpUtil's netLinkException string, so any
				// failed download ends by closing the screen.
				DialogUtil.showDialog(activity, errMsg,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								activity.finish();
							}
						});
			}
		}).execute();
	}

	public static void getDocAvator(final Activity activity,
			final String userId, boolean haveDialog, final ImageView docAvator) {
		new StartAsyncTask(activity, new StartAsyncTask.IStartAsyncTask() {

			@Override
			public void onFinish(Object result) {
				byte[] data = (byte[]) result;
				Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0,
						data.length);
				if (bitmap == null) {
					return;
				}
				// The doctor image is cached under the current device's code with a "docAvator"
				// suffix, not under userId.
				BaseCahche
						.set(DevicesCache.Instance.getCurDevice().getDeviceCode()
								+ "docAvator", bitmap);
				docAvator.setImageBitmap(ImgUtil.toRoundBitmap(bitmap));
			}

			@Override
			public Object onExecute(Object... params) throws Exception {
				AppParameter appParameter = new AppParameter();
				// userId is appended without encoding, in the same way as the device code.
				String url = appParameter.DOCTOR_AVATOR_URL + "user=" + userId
						+ "&shorten=false";
				return httpUtil.sendGet(url);
			}

			@Override
			public void onException(String errMsg) {
				DialogUtil.showDialog(activity, errMsg,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								activity.finish();
							}
						});
			}
		}).execute();
	}

	public static void getUserAvator() {

	}
}
