/*
 * Shows a popup for entering a share name, with a text field and two TextViews used as cancel and
 * OK; the caller supplies the OK listener and reads the entered name through getData. Creating the
 * popup dims the host activity's window to alpha 0.7, and dismiss, also used by cancel, restores
 * it to 1.0. It is one third of the display high and six sevenths wide.
 */
package com.dalbetra.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galronia.weishibao.R;

public class EditShareInfoPopupWindow extends PopupWindow {
	private TextView btn_cancel, btn_ok;
	/**
	 * Kept so dismiss can undo the dimming on the same activity window.
	 */
	Activity context;
	private View mMenuView;
	EditText shareName;
	public EditShareInfoPopupWindow(final Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popup_edit_share_info, null);

		shareName = (EditText) mMenuView.findViewById(R.id.share_name);
		btn_cancel = (TextView) mMenuView.findViewById(R.id.share_cancle);
		btn_ok = (TextView) mMenuView.findViewById(R.id.share_ok);
		// 取消按钮
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// 设置按钮监听
		btn_ok.setOnClickListener(itemsOnClick);
		
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Integer division first: a 1080-pixel-wide display gives 1080/7 = 154, times 6 = 924.
		this.setWidth(windowManager.getDefaultDisplay().getWidth()/7*6);
		// 设置弹出窗体的高
		this.setHeight(windowManager.getDefaultDisplay().getHeight() / 3);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// The host window is dimmed as soon as the popup is created, even before it is shown.
		WindowManager.LayoutParams lp = context.getWindow().getAttributes();
		lp.alpha = 0.7f;
		context.getWindow().setAttributes(lp);
		
	}



	/**
	 * After trimming, every space character inside is removed too, so "a b " becomes "ab"; other
	 * whitespace inside the text, such as tabs, is kept.
	 */
	public String getData() {
		//去掉字符串中的空格
		return shareName.getText().toString().trim().replaceAll(" ","");
	}

	@Override
	public void dismiss() {
		// Closes the popup, then sets the host window's alpha back to fully opaque.
		super.dismiss();
		WindowManager.LayoutParams lp = context.getWindow().getAttributes();
		lp.alpha = 1.0f;
		context.getWindow().setAttributes(lp);
	}
}
