/*
 * A confirm/cancel dialog built from the two_button_dialog layout, with a title, a message, a
 * container that setView can fill with any view, and two buttons. Each button dismisses the dialog
 * and then calls its own optional listener. Setters that return this can be chained.
 */
package com.dalbetra.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galronia.weishibao.R;

public class TwoButtonClickDialog extends Dialog implements View.OnClickListener {

	private TextView mTitle;
	private TextView mMessage;
	private Button mOkButton;
	private Button mCancleButton;
	private LinearLayout llContent;

	/**
	 * Either listener may be null; the matching button then only dismisses.
	 */
	protected DialogInterface.OnClickListener mOkListener, mCancleListener;

	public TwoButtonClickDialog(Context context) {
		super(context);
		initView(context);
	}

	protected void initView(Context context) {
		// Must run before setContentView; it hides the window's own title so the layout's title
		// view is the only one.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.two_button_dialog);
		llContent =  findViewById(R.id.ll_content);
		mTitle = (TextView) findViewById(R.id.tv_title);
		mMessage = (TextView) findViewById(R.id.tv_content);
		mOkButton = (Button) findViewById(R.id.bt_sure);
		mCancleButton = (Button) findViewById(R.id.bt_cancle);

		mOkButton.setOnClickListener(this);
		mCancleButton.setOnClickListener(this);
		getWindow().setBackgroundDrawable(new ColorDrawable(65280));
	}

	/**
	 * Sets both back-button and outside-touch cancelling from one flag and returns this for
	 * chaining.
	 */
	public TwoButtonClickDialog isCancelableOnTouchOutside(boolean isCancle) {
		setCancelable(isCancle);
		setCanceledOnTouchOutside(isCancle);
		return this;
	}

	/**
	 * 设置标题
	 * 
	 * @param title
	 */
	public void setTitle(String title) {
		mTitle.setText(title);
	}

	/**
	 * 设置标题字体大小
	 * 
	 * @param size
	 */
	public void setTitleTextSize(float size) {
		mTitle.setTextSize(size);
	}

	/**
	 * 设置提示内容
	 * 
	 * @param content
	 */
	public void setContent(String content) {
		mMessage.setText(content);
	}

	/**
	 * 设置按钮的点击事件
	 * 
	 * @param okListener
	 * @param cancleListener
	 */
	public void setButtonClick(DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancleListener) {
		mOkListener = okListener;
		mCancleListener = cancleListener;
	}

	/**
	 * 设置按钮标题
	 * 
	 * @param okTitle
	 * @param cancleTitle
	 */
	public void setButtonTitle(String okTitle, String cancleTitle) {
		mOkButton.setText(okTitle);
		mCancleButton.setText(cancleTitle);
	}

	/**
	 * 设置布局
	 * 
	 * @param view
	 * @return
	 */
	public TwoButtonClickDialog setView(View view) {
		// Clears the container first so it holds only the latest view; the view passed must not
		// already have a parent, or addView throws.
		if(llContent.getChildCount()>0){
			llContent.removeAllViews();
		}
		llContent.addView(view);
		return this;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_sure:
			if (isShowing()) {
				dismiss();
			}
			if (mOkListener != null) {
				// Listeners receive which = 0 for confirm and 1 for cancel, not
				// DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE.
				mOkListener.onClick(TwoButtonClickDialog.this, 0);
			}
			break;
		case R.id.bt_cancle:
			if (isShowing()) {
				dismiss();
			}
			if (mCancleListener != null) {
				mCancleListener.onClick(TwoButtonClickDialog.this, 1);
			}
			break;
		}
	}

}
