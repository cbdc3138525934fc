/*
 * Menu for adding a device. Three tiles open the manual binding, QR scanning and device sharing
 * screens, and the first two pass the extra "noDevice" as true. Back sends the user to the
 * launcher instead of closing this activity.
 */
package com.dalbetra.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.galronia.weishibao.R;
import com.dalbetra.application.PtouchApplication;

/**
 * 添加设备
 *
 */
public class BindDevActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout btn_addFill, btn_addScan, btn_shareDevice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_device);
		PtouchApplication.activityList.add(this);
		initView();
	}

	/**
	 * 初始化界面按钮组件
	 */
	private void initView() {
		btn_addFill = (LinearLayout) findViewById(R.id.ll_addFill);
		btn_addScan = (LinearLayout) findViewById(R.id.ll_addScan);
		btn_shareDevice = (LinearLayout) findViewById(R.id.ll_shareFill);

		btn_addFill.setOnClickListener(this);
		btn_addScan.setOnClickListener(this);
		btn_shareDevice.setOnClickListener(this);
	}

	/**
	 * 各按钮的监听事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_addFill:// 手动添加点击事件
				Intent intent = new Intent(this, BindDevByBlueActivity.class);
				intent.putExtra("noDevice", true);
				startActivity(intent);
				break;
			case R.id.ll_addScan:// 扫描二维码添加点击事件
				Intent scanIntent = new Intent(this, MipcaActivityCapture.class);
				scanIntent.putExtra("noDevice", true);
				startActivity(scanIntent);
				break;
			case R.id.ll_shareFill:
				Intent shareIntent = new Intent(this, ShareDeviceActivity.class);
				startActivity(shareIntent);
				break;
		}

	}

	@Override
	public void onBackPressed() {
		// Starting the home screen with FLAG_ACTIVITY_NEW_TASK leaves this activity in place
		// rather than finishing it, so returning to the app shows it again.
		Intent goHome = new Intent(Intent.ACTION_MAIN);
		goHome.addCategory(Intent.CATEGORY_HOME);
		goHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(goHome);
	}
}
