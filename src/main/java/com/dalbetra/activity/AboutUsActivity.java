/*
 * Shows the about-us web page by handing this screen's layout, back button, web view and
 * ABOUTUS_URL to WebPageActivity.showPage.
 */
package com.dalbetra.activity;

import android.os.Bundle;

import com.galronia.weishibao.R;
import com.dalbetra.application.AppParameter;

/**
 * 关于我们：网页显示
 */
public class AboutUsActivity extends WebPageActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPage(R.layout.activity_about_us, R.id.bt_aboutUsBack, R.id.wvAboutUs, new AppParameter().ABOUTUS_URL);
	}
}
