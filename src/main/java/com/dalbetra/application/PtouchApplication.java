/*
 * Holds process-wide state for the app in static fields: the Application instance, a registry of
 * open activities, session values such as Token and the current user, and flags for downloads and
 * updates. When the process starts, onCreate stores the instance, applies the saved language
 * choice to the app's resources, and records the installed version in apkVersionInfo. Static
 * helpers such as getInstance, bpExit and closeServer read the stored instance, so they expect
 * onCreate to have run first. The exit path goes from bpExit to exitApplication, which finishes
 * registered activities, clears session data, stops three services and then ends the process.
 */
package com.dalbetra.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import com.galronia.weishibao.R;
import com.dalbetra.bean.ApkVersionInfo;
import com.dalbetra.bean.DeviceLoginAttr;
import com.dalbetra.cache.BaseCahche;
import com.dalbetra.notification.DownloadService;
import com.dalbetra.notification.PushService;
import com.dalbetra.service.RegisterService;
import com.dalbetra.utils.FileUtil;
import com.dalbetra.utils.ToastUtil;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * @描述:主application
 * 
 * @功能描述:设置单例模式，全局使用
 */
public class PtouchApplication extends Application {
	
	/**
	 * Assigned in onCreate and null before that; closeServer and bpExit dereference it.
	 */
	private static PtouchApplication application;
	/**
	 * Activities enter only through addActivity, which skips duplicates, and leave only through
	 * removeActivity; closeAllActivity and exitApplication finish entries but do not remove them.
	 */
	public static List<Activity> activityList = new LinkedList<Activity>();//存放所有已创建的Activity
	public static List<Activity> tempList = new LinkedList<Activity>();
	
	private static DeviceLoginAttr DeviceLoginAttribute;
	/**
	 * Session token, set to null by exitApplication just before the process ends.
	 */
	public static String Token;
	public static String CurUser;
	public static String CurUserPsd;
	
	public static ApkVersionInfo apkVersionInfo;
	public static boolean isDownload;
	public static String downTitle = "";
	public static String downUrl = "";
	/**
	 * Together with downTitle and downUrl, describes the current download; all three start as
	 * empty strings, not null.
	 */
	public static String downSaveFileName = "";//文件保存名称
	public static boolean registFlag,  isCancledUpdate;
	public static boolean isDeviceInfoChange;
	/**
	 * Starts at 0 and is changed only by code outside this class.
	 */
	public static int CurUserType = 0;
	//服务器使用的语言，默认英文
	public String serverLanTag = "en";
    /**
     * "退出"二次点击标志
     */
    public static long exitClickTime = 0;
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Stored first so that getInstance and the static helpers see a non-null instance from
		// this point on.
		application = this;
		// Applies the language before any activity is created, so resources loaded afterwards
		// resolve in the chosen locale.
		configLan();
		getVersionInfo(application);
	}

	/**
	 * The lock guards only this read, and the method returns null if onCreate has not run yet.
	 */
	public static synchronized PtouchApplication getInstance() {
		return application;
	}
	
	/**
	 * 函数名称 : addActivity
	 * 功能描述 : 添加Activity到容器中 
	 * 
	 * @param activity
	 */
	public static void addActivity(Activity activity) {
		// contains compares with equals, so registering the same activity twice leaves a single
		// entry.
		if(!activityList.contains(activity)) {
			activityList.add(activity);
		}
	}

	/**
	 * Returns true only if the activity was in the list, and removes its first occurrence.
	 */
	public static boolean removeActivity(Activity activity) {
		return activityList.remove(activity);
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
		exitApplication();
	}

	/**
	 * 关闭所有Activity
	 */
	public static void closeAllActivity() {
		// Walks from the last entry to the first, so the most recent activity finishes first; for
		// [A, B, C] the order is C, B, A. Null entries are skipped, and the list itself is left
		// unchanged.
		for (int i = activityList.size()-1; i > -1; i--) {
			if (activityList.get(i) != null) {
				activityList.get(i).finish();
			}
		}
	}

	/**
	 * 遍历所有Activity并finish退出
	 */
	public static void exitApplication() {
    	for(Activity activity:activityList) {
    		activity.finish();
    	}
    	// Session and cache are cleared and the services stopped before the process is killed, so
    	// a restart begins with no token.
    	Token = null;
    	BaseCahche.clear();
    	closeServer();
    	
    	// Ends the runtime, so all static fields, including activityList and apkVersionInfo, start
    	// fresh on the next launch.
    	System.exit(0);
    	android.os.Process.killProcess(android.os.Process.myPid());	
    }
    
	/**
	 * Needs two presses no more than 3000 ms apart. A press at t=10000 shows the toast and stores
	 * 10000; a press at 12500 (difference 2500) exits, while a press at 14000 (difference 4000)
	 * shows the toast again and restarts the window. Because exitClickTime starts at 0, the first
	 * press always shows the toast. Returns false when only the toast was shown.
	 */
	public static boolean bpExit() {
		//判断两次点击事件间隔
		if ((System.currentTimeMillis() - exitClickTime) > 3000) {
			ToastUtil.textToastBottom(application, application.getResources().getString(R.string.bpExitMsg), 3);
			exitClickTime = System.currentTimeMillis();
		} else {
			exitApplication();
			
			return true;
		}
		
		return false;
	}

	//语言配置
	public void configLan(){
		// Reads the Language/sort preference, which defaults to "0". The value 0, or anything
		// outside 1 to 8, falls to the system-locale branch. A stored value that is not a number
		// makes parseInt throw.
		int sort = Integer.parseInt(FileUtil.getPreferencesString("Language","sort","0"));
		//获取默认的Configration
		Configuration config = getResources().getConfiguration();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		switch (sort) {
		case 1:
			// Each case sets both the UI locale and serverLanTag, the short tag sent to the
			// server, so the two stay in step.
			config.locale = Locale.SIMPLIFIED_CHINESE;
			serverLanTag = "cn";
			break;
		case 2:
			config.locale = Locale.TRADITIONAL_CHINESE;
			serverLanTag = "hk";
			break;
		case 3:
			config.locale = Locale.ENGLISH;
			serverLanTag = "en";
			break;
		case 4:
			config.locale = Locale.JAPANESE;
			serverLanTag = "jp";
			break;
		case 5:
			config.locale = Locale.ITALIAN;
			serverLanTag = "it";
			break;
		case 6:
			config.locale = Locale.FRENCH;
			serverLanTag = "fr";
			break;
		case 7:
			// Spanish has no Locale constant, so it is built from language "es" and country "ES".
			config.locale = new Locale("es", "ES");
			serverLanTag = "es";
			break;
		case 8:
			config.locale = Locale.GERMAN;
			serverLanTag = "de";
			break;
		default:
			// On the system-default path, serverLanTag is derived from the device language: de_AT
			// gives "de", and pt_BR gives "en".
			config.locale = Locale.getDefault();
			Locale locale = config.locale;
			String strLan = config.locale.getLanguage();
			// Only Chinese of China (zh_CN, with or without a script) maps to "cn"; every other
			// Chinese locale, such as zh_TW, maps to "hk".
			// Languages outside the list fall back to "en".
			if (strLan.endsWith("zh")) {
				if (locale.getCountry().equals("CN")) {
					serverLanTag = "cn";
				} else {
					serverLanTag = "hk";
				}
			} else if (strLan.endsWith("ja")) {
				serverLanTag = "jp";
			} else if (strLan.endsWith("it")) {
				serverLanTag = "it";
			} else if (strLan.endsWith("fr")) {
				serverLanTag = "fr";
			} else if (strLan.endsWith("es")) {
				serverLanTag = "es";
			} else if (strLan.endsWith("de")) {
				serverLanTag = "de";
			} else {
				serverLanTag = "en";
			}
		}
		// Writes the changed locale into this Application's Resources; dm keeps the current
		// display metrics.
		getResources().updateConfiguration(config, dm);
	}
	
	//使用自带的版本信息 
	public void getVersionInfo(Context context) {
		try {
			// Flag 0 requests no extra package details. versionCode is an int, and since the
			// fallback passes 1.0f, the setter takes a floating-point value and the int widens to
			// it.
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			apkVersionInfo = new ApkVersionInfo();
			apkVersionInfo.setVersionCode(packageInfo.versionCode);
			apkVersionInfo.setVersionName(packageInfo.versionName);
			// The URL stays empty because the version comes from the installed package, not from a
			// server.
			apkVersionInfo.setUrl("");
		} catch (PackageManager.NameNotFoundException e) {
			// If getPackageInfo throws, the assignment above never runs, so an object left over
			// from an earlier call is reused; otherwise a new one is created.
			if (apkVersionInfo == null) {
				apkVersionInfo = new ApkVersionInfo();
			}
			apkVersionInfo.setVersionCode(1.0f);
			apkVersionInfo.setVersionName("1.0");
			apkVersionInfo.setUrl("");
		}
	}

	/**
	 * Instance getter and setter over a static field, so every caller shares one download flag.
	 */
	public boolean isDownload() {
		return isDownload;
	}

	public void setDownload(boolean isDownload) {
		PtouchApplication.isDownload = isDownload;
	}
	
	/**
	 * Any exception from building the intents or stopping the services is caught and printed, so
	 * exitApplication still reaches System.exit.
	 */
	public static void closeServer(){
		try {
			Intent downloadIntent = new Intent(application, DownloadService.class);
			application.stopService(downloadIntent);
			Intent pushIntent = new Intent(application, PushService.class);
			application.stopService(pushIntent);
			Intent registerIntent = new Intent(application, RegisterService.class);
			application.stopService(registerIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
