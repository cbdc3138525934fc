/*
 * Shows the help web page by handing this screen's layout, back button, web view and HELP_URL to
 * WebPageActivity.showPage.
 */
package com.dalbetra.activity;

import android.os.Bundle;

import com.galronia.weishibao.R;
import com.dalbetra.application.AppParameter;

/**
 * 帮助：网页显示
 */
public class HelperActivity extends WebPageActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPage(R.layout.activity_help, R.id.button_back, R.id.wvHelper, new AppParameter().HELP_URL);
	}
}
