/*
 * Base for the app's activities. Before the framework's onCreate it applies the theme and the
 * saved language. It then registers the activity with PtouchApplication and finishes it when no
 * token is present, except for the welcome and login screens. Each instance holds a partial CPU
 * wake lock from onCreate until onDestroy, and registers StartAsyncTask.mHomeKeyEventReceiver for
 * ACTION_CLOSE_SYSTEM_DIALOGS while resumed.
 */
package com.dalbetra.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.Window;

import com.dalbetra.application.PtouchApplication;
import com.dalbetra.task.StartAsyncTask;
import com.dalbetra.utils.FileUtil;
import com.dalbetra.utils.ThemeUtil;

import java.util.Locale;

/**
 * 基类，所有的activity都继承这个方法
 *
 */
public class BaseActivity extends Activity {
	//电源管理，用于获取唤醒锁
	private PowerManager pm;
	//运行锁
	private PowerManager.WakeLock cpuWakeLock;
	//编号
	int  i = 0;
	/**
	 * Short language code chosen in configLan for use by subclasses; it stays "en" only until
	 * configLan runs.
	 */
	public String serverLanTag = "en";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Theme and locale are set before super.onCreate, so they are in place before subclasses
		// call setContentView.
		ThemeUtil.changeToTheme(this);
		//进行配置语言
		configLan();
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		PtouchApplication.addActivity(this);
		//判断Token是否为空，如果为空就关闭activity，除非是欢迎和登录的activity
		if(PtouchApplication.Token==null||PtouchApplication.Token.equals("")){
			String activityName = this.getClass().getName();
			if(!activityName.equals("com.dalbetra.activity.WelcomeActivity")&&
					!activityName.equals("com.dalbetra.activity.LoginActivity")){
				this.finish();
			}
		}
		
		//获取电源管理服务
		pm = (PowerManager)getSystemService(Context.POWER_SERVICE); 
		//首先获取实例  
		cpuWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "CPURuning");
		//保证cpu一直在运行，屏幕黑屏，键盘锁关闭的状态下能正常运行
		//PowerManager.PARTIAL_WAKE_LOCK最常用的一种锁，只保持CPU 运行，屏幕和键盘灯有可能是关闭的
		cpuWakeLock.acquire(); 
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		PtouchApplication.removeActivity(this);
		// The lock acquired in onCreate is released only here, so it is held for the activity's
		// whole life, even while it is stopped.
		cpuWakeLock.release();
	}
	@Override
	protected void onPause() {
		super.onPause();
		//注销Home键广播监听器
		if(StartAsyncTask.mHomeKeyEventReceiver!=null){
			unregisterReceiver(StartAsyncTask.mHomeKeyEventReceiver);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		//注册Home键广播监听器，并添加活动过滤器
		this.registerReceiver(StartAsyncTask.mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * 配置语言菜单
	 */
	public void configLan(){
		//获取资源文件语言配置
		int languageType = Integer.parseInt(FileUtil.getPreferencesString("Language", "sort", "0"));
		Configuration config = getResources().getConfiguration();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		switch(languageType){
			default:
				//跟随手机系统语言
				Locale defaultLocale = Locale.getDefault(); 
				config.locale = defaultLocale;
				String lanStr = config.locale.getLanguage();
				// For Chinese, the country "CN" gives "cn" and any other country, such as TW,
				// gives "hk". An unlisted language, such as Korean, falls through to "en".
				if(lanStr.endsWith("zh")){
					if(defaultLocale.getCountry().equals("CN")){
						serverLanTag = "cn";
					}else{
						serverLanTag = "hk";
					}
				}else if(lanStr.endsWith("ja")){
					serverLanTag = "jp";
				}else if(lanStr.endsWith("it")){
					serverLanTag = "it";
				}else if(lanStr.endsWith("fr")){
					serverLanTag = "fr";
				}else if(lanStr.endsWith("es")){
					serverLanTag = "es";
				}else if(lanStr.endsWith("de")){
					serverLanTag = "de";
				}else{
					serverLanTag = "en";
				} 
				break;
			case 1:
				//简体
				config.locale = Locale.SIMPLIFIED_CHINESE;
				serverLanTag = "cn";
				break;
			case 2:
				//繁体
				config.locale = Locale.TRADITIONAL_CHINESE;
				serverLanTag = "hk";
				break;
			case 3:
				//英语
				config.locale = Locale.ENGLISH;
				serverLanTag = "en";
				break;
			case 4:
				//日语
				config.locale = Locale.JAPANESE;
				serverLanTag = "jp";
				break;
			case 5:
				//意大利语
				config.locale = Locale.ITALIAN;
				serverLanTag = "it";
				break;
			case 6:
				//法语
				config.locale = Locale.FRENCH;
				serverLanTag = "fr";
				break;
			case 7:
				//西班牙语
				config.locale = new Locale("es","ES");
				serverLanTag = "es";
				break;
			case 8:
				//德语
				config.locale = Locale.GERMAN;
				serverLanTag = "de";
				break;
		}
		getResources().updateConfiguration(config, dm);
	}
}
