/*
 * Shows the 微商城 page in a WebView after a two-step post. First the app Token is sent to
 * SHOP_LOGIN_URL, and Url and LoginToken are read from the reply. LoginToken is then posted to
 * that Url, and the returned HTML is loaded. onCreate sets everything up only when the "loadData"
 * extra is true; otherwise wv stays null, which each lifecycle method checks. The lifecycle
 * methods switch JavaScript and timers on and off, and onDestroy tears the WebView down.
 */
package com.dalbetra.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.google.gson.Gson;
import com.galronia.weishibao.R;
import com.dalbetra.application.AppParameter;
import com.dalbetra.application.PtouchApplication;
import com.dalbetra.bean.ErrCodeInfo;
import com.dalbetra.task.StartAsyncTask;
import com.dalbetra.utils.HttpUtil;
import com.dalbetra.utils.ToastUtil;

import java.lang.reflect.Field;
import java.util.Hashtable;

/**
 * 微商城界面
 */
public class MallActivity extends BaseActivity implements View.OnClickListener {

	/** 微商城界面 */
	private WebView wv;

	/** 返回 */
	private Button back;

	/** 刷新 */
	private Button refresh;

	/** 上下文 */
	private Activity mContext;

	/**
	 * Used both to build the request JSON and to parse the first reply.
	 */
	private Gson gson = new Gson();

	private HttpUtil httpUtil = new HttpUtil();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mall);
		mContext = this;
		// Without this extra the layout is shown, but no views are bound, no listeners are set and
		// nothing loads.
		if (!getIntent().getBooleanExtra("loadData", false)) {
			return;
		}
		wv = (WebView) findViewById(R.id.webV_mall);
		back = (Button) findViewById(R.id.btShopBack);
		refresh = (Button) findViewById(R.id.bt_shopRefresh);
		back.setOnClickListener(this);
		refresh.setOnClickListener(this);
		WebSettings webSettings = wv.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		// 是否显示web页面的放大缩小的小工具
		webSettings.setBuiltInZoomControls(false);
		webSettings
				.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		// 设置内容的缩放方式
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(false);
		// 保存表单数据， 密码
		webSettings.setSaveFormData(false);
		webSettings.setGeolocationEnabled(false);
		// Lets page scripts open windows; together with DOM storage this lets the 微商城 page's
		// scripts run as loaded.
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setDefaultTextEncodingName("utf-8");

		// Links clicked inside the page open in this same WebView.
		wv.setWebViewClient(new HelloWebViewClient());
		initData();
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		// The refresh button calls this again, repeating the whole two-step exchange.
		new StartAsyncTask(this, new StartAsyncTask.IStartAsyncTask() {

			@Override
			public Object onExecute(Object... args) throws Exception {
				//{“Token”: “”}
				Hashtable<String, String> param = new Hashtable<String, String>();
				param.put("Token", PtouchApplication.Token);
				String json = httpUtil.safetySendPost(new AppParameter().SHOP_LOGIN_URL,
						gson.toJson(param));
				ErrCodeInfo errorInfo = HttpUtil.errAnalysis(json);
				if (0 == errorInfo.getErrCode()) {
					// Parsed into a raw Hashtable, so Url and LoginToken are read as plain string
					// values from the top level of the reply.
					Hashtable<String, String> result = gson.fromJson(json,
							Hashtable.class);
					String url = result.get("Url");
					String loginToken = result.get("LoginToken");
					param = new Hashtable<String, String>();
					param.put("LoginToken", loginToken);
					// The body returned by this second post becomes the result passed to onFinish.
					return httpUtil.sendPost(url,
							gson.toJson(param));
				} else {
					throw new Exception(errorInfo.toString());
				}
			}

			@Override
			public void onFinish(Object result) {
				// No base URL and empty MIME type and encoding: the response string is rendered
				// directly as page content.
				wv.loadDataWithBaseURL(null, (String) result, "", "", null);
			}

			@Override
			public void onException(String msg) {
				ToastUtil.textToastBottom(mContext, msg, ToastUtil.LENGTH_SHORT);
			}
		}).executeOnExecutor(StartAsyncTask.exec, "");
	}

	@Override
	public void onBackPressed() {
		// Back sends the user to the home screen instead of finishing, so this activity stays
		// alive.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btShopBack:
			// The on-screen back button goes to SectionActivity and finishes this screen.
			startActivity(new Intent().setClass(MallActivity.this,
					SectionActivity.class));
			finish();
			break;
		case R.id.bt_shopRefresh:
			initData();
			break;
		}
	}

	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading in the same view and returning true keeps navigation inside the app.
			view.loadUrl(url);
			return true;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (wv != null) {
			// Turns JavaScript back on after onStop switched it off.
			wv.getSettings().setJavaScriptEnabled(true);
			wv.resumeTimers();
		}
		Log.e("onResume", "===>>>2");
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (wv != null) {
			// pauseTimers applies process-wide to all WebViews, not just this one.
			wv.pauseTimers();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (wv != null) {
			wv.getSettings().setJavaScriptEnabled(false);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hides, stops loading, detaches the client and destroys the WebView, then clears the
		// static callback and nulls wv so the other lifecycle checks skip it.
		if (wv != null) {
			wv.setVisibility(View.GONE);
			wv.stopLoading();
			wv.setWebViewClient(null);
			wv.destroy();
			releaseAllWebViewCallback();
			wv = null;
		}
	}
	/**
	 * Sets the static sConfigCallback field to null by reflection: below API 16 it is reached
	 * through the declared types of mWebViewCore and mBrowserFrame, from 16 on through
	 * BrowserFrame directly. A missing field or class is ignored.
	 */
	public void releaseAllWebViewCallback() {  
	    if (android.os.Build.VERSION.SDK_INT < 16) {  
	        try {  
	            Field field = WebView.class.getDeclaredField("mWebViewCore");  
	            field = field.getType().getDeclaredField("mBrowserFrame");  
	            field = field.getType().getDeclaredField("sConfigCallback");  
	            field.setAccessible(true);  
	            field.set(null, null);  
	        } catch (NoSuchFieldException e) {  
	        } catch (IllegalAccessException e) {  
	        }  
	    } else {  
	        try {  
	            Field sConfigCallback = Class.forName("android.webkit.BrowserFrame").getDeclaredField("sConfigCallback");  
	            if (sConfigCallback != null) {  
	                sConfigCallback.setAccessible(true);  
	                sConfigCallback.set(null, null);  
	            }  
	        } catch (NoSuchFieldException e) {  
	        } catch (ClassNotFoundException e) {  
	        } catch (IllegalAccessException e) {  
	        }  
	  
	    }  
	}  
}
