/*
 * Handles the authorization command by asking the user through WaitingActivity and blocking until
 * there is an answer or a timeout. A receiver, registered first, stores the first final result and
 * releases the latch. Execute replies with success only for sure; anything else is a failure with
 * code 1. Receiver callbacks arrive on the main thread, so Execute must run off that thread, or
 * every request would time out.
 */
package com.dalbetra.cmdTask;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dalbetra.activity.WaitingActivity;
import com.dalbetra.application.PtouchApplication;
import com.dalbetra.service.ICmd;
import com.dalbetra.service.RequestBack;
import com.dalbetra.utils.SysWakeLock;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * CMD_Authorization：医生请求查看喂食器，参数为设备编号。
 * 唤醒屏幕，在挂号等待界面(WaitingActivity)让用户回复，
 * 等到界面通过广播com.regist.result给出结果后，把结果作为回复返回：
 * 同意("sure")回复ErrCode为0，拒绝("cancle")或超时("overtime")回复ErrCode为1，ErrInfo为该结果
 */
public class CmdJobGet extends ICmd {
	/** 等待用户回复的最长时间：界面倒计时30秒，再加上打开界面的时间 */
	private static final long ANSWER_TIMEOUT = 45000L;

	@Override
	public Object Execute(Object cmdValue) {
		String devCode = cmdValue == null ? null : cmdValue.toString();
		// A one-slot array lets the receiver pass its result out of the anonymous class; countDown
		// before await returns makes that write visible here.
		final String[] result = new String[1];
		final CountDownLatch latch = new CountDownLatch(1);
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				String r = intent.getStringExtra("result");
				// "wait"是倒计时中的每秒通知，不是最终结果
				if (r != null && !r.equals("wait") && latch.getCount() > 0) {
					result[0] = r;
					latch.countDown();
				}
			}
		};
		// Registered before the screen is opened or signalled, so an early answer is not lost.
		context.registerReceiver(receiver, new IntentFilter("com.regist.result"));
		try {
			SysWakeLock.onScreen();
			Activity waiting = findWaitingActivity();
			if (waiting == null) {
				// 等待界面没有打开：打开后直接进入回复状态
				Intent intent = new Intent(context, WaitingActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("devCode", devCode);
				intent.putExtra("response", "OK");
				context.startActivity(intent);
			} else {
				// 已在等待同一设备时只切换到回复状态，否则切换到该设备并显示请求信息
				String curCode = waiting.getIntent().getStringExtra("devCode");
				String action = devCode != null && devCode.equals(curCode) ? "com.galronia" : "com.galronia.other";
				context.sendBroadcast(new Intent(action).putExtra("devCode", devCode));
			}
			// await returns false when the time runs out; that case and an interrupt both count as
			// overtime.
			if (!latch.await(ANSWER_TIMEOUT, TimeUnit.MILLISECONDS)) {
				result[0] = "overtime";
			}
		} catch (InterruptedException e) {
			result[0] = "overtime";
		} finally {
			// Unregistered on every path, including a timeout, so later broadcasts find no
			// leftover receiver.
			context.unregisterReceiver(receiver);
		}
		if ("sure".equals(result[0])) {
			return RequestBack.requestSuccess();
		}
		return RequestBack.requestFail(1, result[0]);
	}

	private Activity findWaitingActivity() {
		// 列表由主线程维护，这里遍历它的副本
		for (Activity a : PtouchApplication.activityList.toArray(new Activity[0])) {
			if (a instanceof WaitingActivity && !a.isFinishing()) {
				return a;
			}
		}
		return null;
	}
}
