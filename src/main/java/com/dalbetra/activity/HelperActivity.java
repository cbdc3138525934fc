package com.dalbetra.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galronia.weishibao.R;
import com.dalbetra.application.AppParameter;

/**
 * 帮助：网页显示
 */
public class HelperActivity extends BaseActivity implements View.OnClickListener {
	private WebView wv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		findViewById(R.id.button_back).setOnClickListener(this);
		wv = (WebView) findViewById(R.id.wvHelper);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setWebViewClient(new WebViewClient());
		wv.loadUrl(new AppParameter().HELP_URL);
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
