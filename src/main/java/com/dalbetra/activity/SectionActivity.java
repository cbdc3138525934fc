/*
 * Serves as the main tab screen after login. It applies the saved language before anything else,
 * redirects to the welcome screen when there is no token, and then builds up to three tabs. The
 * tabs are tag "0" for scanning, tag "1" for pets and tag "2" for the user centre, with icons
 * chosen by the saved theme. The pet tab opens device binding when the cached device list is empty
 * or unreadable, and the function screen otherwise. The scan tab is never left selected: choosing
 * it switches back to the last other tab and launches the capture activity.
 */
package com.dalbetra.activity;

import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.galronia.weishibao.R;
import com.dalbetra.application.PtouchApplication;
import com.dalbetra.bean.LoginInfo;
import com.dalbetra.cache.DevicesCache;
import com.dalbetra.utils.DialogUtil;
import com.dalbetra.utils.FileUtil;
import com.dalbetra.utils.MPermission;
import com.dalbetra.utils.ThemeUtil;

import java.util.List;
import java.util.Locale;

public class SectionActivity extends TabActivity implements OnTabChangeListener {
	/**
	 * Static, so the hosted tab activities can reach it; it is reassigned on every onCreate.
	 */
	public static TabHost tabHost;
	boolean styleChange = false;
	public String serverLanTag = "en";
	/**
	 * Remembers the last selected tab other than "0", so that selecting the scan tab can switch
	 * back to it.
	 */
	String CurTabTag = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate so the resource configuration carries the chosen locale
		// before the window and layout are created.
		configLan();
		super.onCreate(savedInstanceState);
		//  动态申请存储、相机和录音权限
		MPermission.requestPermission(this,
				new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA",
						"android.permission.RECORD_AUDIO"});
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		styleChange = getIntent().getBooleanExtra("styleChange", false);
		// A null or empty token sends the user to the welcome screen, and this screen closes
		// before any tab is built.
		if(PtouchApplication.Token == null || PtouchApplication.Token.equals("")){
			startActivity(new Intent(this, WelcomeActivity.class));
			finish();
			return;
		}
		ThemeUtil.changeToTheme(this);
		setContentView(R.layout.activity_section_tab_view);
		PtouchApplication.getInstance();
		PtouchApplication.addActivity(this);
		tabHost = this.getTabHost();
		// Stored theme 0 uses the blue icons and 1 uses the red ones; only these two values add
		// tabs.
		int theme = Integer.parseInt(FileUtil.getPreferencesString("themeStyle", "theme", "0"));
		if(theme==0) {
			setItem(R.drawable.eshop_blue_style, this.getResources().getString(R.string.Scan_QR_code), new Intent(this, MallActivity.class).putExtra("loadData",false), "0");
		}else if(theme==1) {
			setItem(R.drawable.eshop_red_style, this.getResources().getString(R.string.Scan_QR_code), new Intent(this, MallActivity.class).putExtra("loadData",false), "0");
		}
		List<LoginInfo> loginInfo=null;
		try {
			// If reading the cache throws, a dialog offers to restart through the launch intent or
			// to exit the app. loginInfo stays null, so the pet tab opens device binding.
			loginInfo=DevicesCache.Instance.getDeviceList();
		}catch (Exception ex){
			DialogUtil.ShowDialog(this,this.getResources().getString(R.string.sureToRestart), false, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					Intent intent=SectionActivity.this.getPackageManager().getLaunchIntentForPackage(SectionActivity.this.getPackageName());
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					SectionActivity.this.startActivity(intent);
				}
			}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					PtouchApplication.exitApplication();
				}
			});
		}
		if(loginInfo == null || loginInfo.size()==0) {
			if(theme==0) {
				setItem(R.drawable.pet_blue_style, this.getResources().getString(R.string.petLogName), new Intent(this,BindDevActivity.class), "1");
			}else if(theme==1) {
				setItem(R.drawable.pet_red_style, this.getResources().getString(R.string.petLogName), new Intent(this,BindDevActivity.class), "1");
			}
		}else {
			Intent intent = new Intent();
			intent.setClass(this, FunctionActivity.class);
			if(theme==0) {
				setItem(R.drawable.pet_blue_style, this.getResources().getString(R.string.petLogName),intent , "1");
			}else if(theme==1) {
				setItem(R.drawable.pet_red_style, this.getResources().getString(R.string.petLogName),intent , "1");
			}
		}
		if(theme==0){
			setItem(R.drawable.user_blue_style, this.getResources().getString(R.string.userCenter),new Intent(this,MyActivity.class),"2");
		}else if(theme==1){
			setItem(R.drawable.user_red_style, this.getResources().getString(R.string.userCenter),new Intent(this,MyActivity.class),"2");
		}
		// A theme change reopens on the user centre tab; otherwise the pet tab is selected first.
		if(styleChange){
			tabHost.setCurrentTab(2);
			CurTabTag = "2";
		}else{
			tabHost.setCurrentTab(1);
			CurTabTag = "1";
		}
		// Registered last, so the tab selections made while adding tabs do not run the scan logic.
		tabHost.setOnTabChangedListener(this);
	}
	@Override
	public void onTabChanged(String tabId) {
		// Switching back fires this listener again with the previous tag, which only reassigns
		// CurTabTag to the same value.
		if(tabId.equals("0")){ // 扫码标签不停留：切回之前的标签，再打开扫码页面
			if(CurTabTag == null){
				tabHost.setCurrentTab(1);
			}else {
				tabHost.setCurrentTabByTag(CurTabTag);
			}
			startActivity(new Intent(this, MipcaActivityCapture.class).putExtra("loadData",true));
		}else{
			CurTabTag = tabId;
		}
	}
	/**
	 * 底部设置
	 * @param drawable 图标
	 * @param msg 文本
	 * @param intent 要打开的view
	 * @param tag 标签
	 */
	private void setItem(int drawable, String msg, Intent intent, String tag) {
		// Inflates one tab indicator with an icon and label and adds a tab with that tag and
		// intent; tags are in the order added, so "0", "1" and "2" also match indices 0, 1 and 2.
		LayoutInflater layoutInflater=LayoutInflater.from(tabHost.getContext());
		View view =layoutInflater.inflate(R.layout.secton_activity_tab_item, null);
		ImageView imageView=(ImageView) view.findViewById(R.id.main_activity_tab_image);
		imageView.setImageResource(drawable);
		TextView textView=(TextView) view.findViewById(R.id.main_activity_tab_text);
		textView.setText(msg);
		TabSpec spec=tabHost.newTabSpec(tag).setIndicator(view).setContent(intent);
		tabHost.addTab(spec);
	}
	@Override
	protected void onDestroy() {
		PtouchApplication.removeActivity(this);
		super.onDestroy();
	}
	/**
	 * 点击返回关闭所有activity
	 */
	@Override
	public void onBackPressed() {
		// Closes every activity registered with PtouchApplication before the default back handling
		// finishes this one.
		PtouchApplication.closeAllActivity();
		super.onBackPressed();
	}
	//配置语言和服务器的语言服务器名称要一致
	public void configLan(){
		// The preference value selects the locale: 1 to 8 choose fixed locales, and 0 or any other
		// value follows the system. serverLanTag is set alongside so the server data matches the
		// UI language.
		int language = Integer.parseInt(FileUtil.getPreferencesString("Language", "sort", "0"));
		Resources resources = getResources();//获得res资源对象
		Configuration config = resources.getConfiguration();//获得设置对象
		DisplayMetrics dm = resources.getDisplayMetrics();//获得屏幕参数：主要是分辨率，像素等。
		switch (language){
			case 1:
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
				config.locale = new Locale("es", "ES");
				serverLanTag = "es";
				break;
			case 8:
				config.locale = Locale.GERMAN;
				serverLanTag = "de";
				break;
			default:
				// With the system locale zh_TW, the language is "zh" and the country is not "CN",
				// so the tag becomes "hk"; unlisted languages fall back to "en".
				Locale locale = Locale.getDefault();
				config.locale = locale;
				String sysLan = config.locale.getLanguage();
				if (sysLan.endsWith("zh")) {
					if(locale.getCountry().equals("CN")){
						serverLanTag = "cn";
					}else {
						serverLanTag = "hk";
					}
				} else if(sysLan.endsWith("ja")){
					serverLanTag = "jp";
				} else if(sysLan.endsWith("it")){
					serverLanTag = "it";
				} else if(sysLan.endsWith("fr")){
					serverLanTag = "fr";
				} else if(sysLan.endsWith("es")){
					serverLanTag = "es";
				} else if(sysLan.endsWith("de")){
					serverLanTag = "de";
				}else{
					serverLanTag = "en";//默认选择英文的数据
				}
				break;
		}
		// Applies the locale to this activity's resources; strings loaded later in onCreate use
		// it.
		resources.updateConfiguration(config, dm);//语言更改生效
	}
}
