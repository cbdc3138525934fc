/*
 * Base for screens that show one web page: a subclass calls showPage from onCreate with its
 * layout, back button, web view and address.
 */
package com.dalbetra.activity;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 网页显示页面（关于我们、帮助）：返回按钮关闭页面
 */
abstract class WebPageActivity extends BaseActivity implements View.OnClickListener {
	private WebView wv;

	protected void showPage(int layout, int backId, int webId, String url) {
		setContentView(layout);
		findViewById(backId).setOnClickListener(this);
		wv = (WebView) findViewById(webId);
		wv.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps followed links inside this view.
		wv.setWebViewClient(new WebViewClient());
		wv.loadUrl(url);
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
