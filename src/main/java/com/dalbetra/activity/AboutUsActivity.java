package com.dalbetra.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galronia.weishibao.R;
import com.dalbetra.application.AppParameter;

/**
 * 关于我们：网页显示
 */
public class AboutUsActivity extends BaseActivity implements View.OnClickListener {
	private WebView wv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		findViewById(R.id.bt_aboutUsBack).setOnClickListener(this);
		wv = (WebView) findViewById(R.id.wvAboutUs);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setWebViewClient(new WebViewClient());
		wv.loadUrl(new AppParameter().ABOUTUS_URL);
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		wv.destroy();
	}
}
