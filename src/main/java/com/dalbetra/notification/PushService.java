/*
 * Runs a timer that, one second after onCreate and then every 30 minutes, reads the cached device
 * list and asks the device-control endpoint for each device's state. When a device reports food
 * state 0 or 1, it raises a low-food notification. FoodStortPushState maps each device code to the
 * time of its last notice, so a device is notified again only after six hours have passed.
 * warnFoodLessToast chooses the activity a tap opens by checking whether this app's task is on
 * top.
 */
package com.dalbetra.notification;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.google.gson.Gson;
import com.galronia.weishibao.R;
import com.dalbetra.activity.LoginActivity;
import com.dalbetra.activity.SectionActivity;
import com.dalbetra.application.AppParameter;
import com.dalbetra.application.PtouchApplication;
import com.dalbetra.bean.DeviceParaInfo;
import com.dalbetra.bean.DeviceStateInfo;
import com.dalbetra.bean.LoginInfo;
import com.dalbetra.cache.DevicesCache;
import com.dalbetra.utils.HttpUtil_temp;
import com.dalbetra.utils.NotificationUtil;

import java.util.Hashtable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

//推送食物量不足服务
public class PushService extends Service {
	private final String TAG = "PushService";
	private Timer mTimer;
	private TimerTask timerTask;
	private HttpUtil_temp httpUtil = new HttpUtil_temp();
	private Gson gson = new Gson();
	private List<LoginInfo> devices = null;
	/**
	 * Device code to the System.currentTimeMillis() value of that device's last low-food notice;
	 * created in onCreate and set to null in onDestroy.
	 */
	private Hashtable FoodStortPushState = null;
    /**
     * 3,600,000 ms per hour times 6 gives 21,600,000 ms.
     */
    private long foodStortSpanTime = 3600000 * 6; // 设置食物不足提醒间隔为6个小时

	public PushService() {
		timerTask = new TimerTask() {
			
			@Override
			public void run() {
						try {
							// The list is read again on every run, so devices added to or removed
							// from the cache are picked up on the next tick.
							devices = DevicesCache.Instance.getDeviceList();
							int deviceCount = devices.size();
							// With no devices the run ends here; any exception in the loop, such
							// as from a null list, is caught below and only printed, so the timer
							// keeps running.
							if (deviceCount <= 0) {
								return;
							}
							for (int i = 0; i < deviceCount; i++) {
								String key = devices.get(i).getDeviceCode();
								Object pushTimeObject = FoodStortPushState
										.get(key);
								// The table holds the time a notice was sent, not the time of the
								// last poll, so a device with enough food is polled again on every
								// tick.
								long now = System.currentTimeMillis();
								// 该设备还未推送过或距离上次推送时间已达到spantime，则发送推送
								if (pushTimeObject == null
										|| (now - (long) pushTimeObject) >= foodStortSpanTime) {
									String openId = devices.get(i).getOpenID();
									String deviceCode, name;
									// 判断有没有别名，有别名用别名，否则用SN号
									if (devices.get(i).getDeviceName() == null
											|| devices.get(i).getDeviceName()
													.equals("")) {
										deviceCode = devices.get(i)
												.getDeviceCode();
										name = deviceCode;
									} else {
										name = devices.get(i).getDeviceName();
									}
									// 构造帖子进行轮询
									DeviceParaInfo stateInfo = new DeviceParaInfo(
											PtouchApplication.Token, openId,
											AppParameter.GETDEVICESTATE, "");
									// Blocking HTTP POST on the timer thread, carrying the app
									// token, the device's OpenID and the GETDEVICESTATE command.
									String result = httpUtil.safetySendPost(
											new AppParameter().DEVCTRL_URL,
											gson.toJson(stateInfo));

									// 检测食物不足
									if (HttpUtil_temp
											.errAnalysis(result).getErrCode() == 0) {
										// The reply string is parsed a second time as the full
										// state object, and only after errAnalysis reports error
										// code 0.
										DeviceStateInfo deviceStateInfo = gson
												.fromJson(result,
														DeviceStateInfo.class);
										int foodLess = deviceStateInfo
												.getFoodState();
										// Only states 0 and 1 count as low: 0 is shown as 20% and
										// 1 as 40%. Any other value, including a negative one,
										// sends nothing and records no time.
										if (foodLess >= 0 && foodLess < 2) {
											FoodStortPushState.put(key, now);
											String foodStor;
											if (foodLess == 0) {
												foodStor = 20 + "%";
											} else {
												foodStor = 40 + "%";
											}
											// A single device uses one fixed notification ID. With
											// several devices, each gets
											// CANCLENOTIFICATION_FEED_ID plus its list index, e.g.
											// the third device uses that ID + 2, so their notices
											// don't replace each other.
											if (deviceCount == 1) {
												warnFoodLessToast(
														name,
														NotificationUtil.NOTIFICATION_FEED_ID,
														getResources()
																.getString(
																		R.string.foodDeprivation)
																+ foodStor);
											} else if (deviceCount > 1) {
												warnFoodLessToast(
														name,
														NotificationUtil.CANCLENOTIFICATION_FEED_ID
																+ i,
														getResources().getString(
																				R.string.foodDeprivation)
																+ foodStor);
											}
										}
									}

								}

							}
						} catch (Exception e) {
							e.printStackTrace();
						}							
					
				
			}
		};

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		FoodStortPushState = new Hashtable();
		if (mTimer == null) {
			mTimer = new Timer();
			// First run after 1000 ms, then every 1,800,000 ms (30 minutes); the null check means
			// only one Timer is created for this service.
			mTimer.schedule(timerTask, 1000, 1800000);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(FoodStortPushState != null){
			FoodStortPushState = null;
		}
		if (mTimer != null) {
			// Cancelling the Timer stops further runs of the food check; a run already in progress
			// is not interrupted.
			mTimer.cancel();
			mTimer = null;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}
	
	// 弹出食物不足提醒
		private void warnFoodLessToast(String name, int notifyId, String msg) {
			// Posts the notice with title R.string.feedingMessage and body name + msg; the two
			// branches differ only in the activity the intent opens.
			Intent intent;
			// 判断程序是否在前台运行
			ActivityManager activityManager = (ActivityManager) this
					.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> runningTasks = activityManager
					.getRunningTasks(1);
			// getRunningTasks(1) returns at most the top task. If that task's top activity belongs
			// to this package, the app counts as in the foreground and a tap opens
			// SectionActivity.
			if (runningTasks.size() > 0 && getPackageName().equals(runningTasks.get(0).topActivity.getPackageName())) {
				ActivityManager.RunningTaskInfo topTask = runningTasks.get(0);
				intent = new Intent(this, SectionActivity.class);
				intent.setAction(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				NotificationUtil.showNotification(getApplicationContext(),
						notifyId,
						getResources().getString(R.string.feedingMessage), name
								+ msg, intent);
			} else {// 如果程序已退出，则跳转到登录页
				intent = new Intent(this,LoginActivity.class);
				intent.setAction(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				// Only this branch adds FLAG_ACTIVITY_NEW_TASK, here to the LoginActivity intent.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				NotificationUtil.showNotification(getApplicationContext(),
						notifyId,
						getResources().getString(R.string.feedingMessage), name
								+ msg, intent);
			}
		}
}
