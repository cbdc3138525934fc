/*
 * Shows toasts from any thread. Each public method wraps its work in a Runnable for runOnUi, which
 * runs it directly on the main thread or posts it to a main-looper Handler. textToastBottom
 * inflates the toast_util layout and places it 64 dp above the bottom center. showToast uses the
 * platform's default toast. Both map the duration through toDuration.
 */
package com.dalbetra.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galronia.weishibao.R;

/**
 * 提示工具
 */
public class ToastUtil {
	public static final int LENGTH_SHORT = Toast.LENGTH_SHORT;
	public static final int LENGTH_LONG = Toast.LENGTH_LONG;

	/**
	 * 在屏幕底部显示自定义样式（toast_util）的提示
	 * 
	 * @param context
	 * @param text
	 * @param duration
	 *            LENGTH_SHORT、LENGTH_LONG，或大于1的秒数（按长提示显示）
	 */
	public static void textToastBottom(final Context context, final String text, final int duration) {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				// The application context is used so a posted toast does not hold on to an
				// Activity.
				Context app = context.getApplicationContext();
				View view = LayoutInflater.from(app).inflate(R.layout.toast_util, null);
				((TextView) view.findViewById(R.id.tvTextToast)).setText(text);
				Toast toast = new Toast(app);
				toast.setView(view);
				toast.setDuration(toDuration(duration));
				toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
						(int) (64 * app.getResources().getDisplayMetrics().density));
				toast.show();
			}
		});
	}

	/**
	 * 系统默认样式的提示
	 * 
	 * @param context
	 * @param text
	 * @param duration
	 */
	public static void showToast(final Context context, final String text, final int duration) {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context.getApplicationContext(), text, toDuration(duration)).show();
			}
		});
	}

	private static int toDuration(int duration) {
		// Anything other than LENGTH_SHORT (0) becomes a long toast, so a second count such as 3
		// also shows as long.
		return duration == LENGTH_SHORT ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG;
	}

	/** Toast只能在有Looper的线程创建，其他线程的调用转到主线程 */
	private static void runOnUi(Runnable r) {
		// On the main thread the Runnable runs synchronously; on any other thread it is posted and
		// runs later.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			new Handler(Looper.getMainLooper()).post(r);
		}
	}
}
