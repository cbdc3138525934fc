/*
 * A popup that asks whether to open a URL in the browser and shows the URL after a localized
 * prompt. OK sends an ACTION_VIEW intent for the URL, and both buttons also finish the host
 * activity. While the popup is open, the host window is dimmed to alpha 0.7, and the overridden
 * dismiss restores it.
 */
package com.dalbetra.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galronia.weishibao.R;

public class OpenInternetPopupWindow extends PopupWindow {
	private Button btn_cancel, btn_ok;
	private View mMenuView;
	Activity context;
	TextView searchInfo;

	public OpenInternetPopupWindow(final Activity context,final String url) {
		super(context);
		this.context=context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popup_open_internet, null);
		searchInfo=(TextView)mMenuView.findViewById(R.id.tv_search_info);
		searchInfo.setText(context.getResources().getString(R.string.openBrowser)+" "+url);
		btn_cancel = (Button) mMenuView
				.findViewById(R.id.internet_cancle);
		btn_ok = (Button) mMenuView.findViewById(R.id.internet_ok);
		

		// 取消button
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel also closes the host activity, not only the popup.
				context.finish();
				dismiss();
			}
		});

		// 确定button：用浏览器打开url
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();    
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(url);
				intent.setData(content_url);
				context.startActivity(intent);
				context.finish();
				dismiss();
			}

		});
		WindowManager manager=(WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(manager.getDefaultDisplay().getWidth()/7*6);
		// 设置弹出窗体的高
		this.setHeight(manager.getDefaultDisplay().getHeight()/3);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		this.setBackgroundDrawable(dw);
		//设置半透明效果      
    	WindowManager.LayoutParams lp = context.getWindow().getAttributes();
    	lp.alpha = 0.7f;
    	context.getWindow().setAttributes(lp);
		// mMenuView添加OnTouchListener监听判断获取触屏位置
		// 如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			// Every touch is consumed. On release, a touch above the top of the
			// open_internet_popur_touch view dismisses the popup.
			public boolean onTouch(View v, MotionEvent event) {
				int height = mMenuView.findViewById(
						R.id.open_internet_popur_touch).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});

	}

	/**
	 * Each way of closing passes through here, so the host window's alpha always returns to fully
	 * opaque.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
    	WindowManager.LayoutParams lp = context.getWindow().getAttributes();
    	lp.alpha = 1.0f;
    	context.getWindow().setAttributes(lp);
	}
	

}
