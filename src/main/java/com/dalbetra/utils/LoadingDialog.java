/*
 * A dialog with no title and a transparent window background that shows one image. onStart starts
 * an endless rotation of the image and onStop clears it, so it spins only while the dialog is
 * shown.
 */
package com.dalbetra.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.galronia.weishibao.R;

/**
 * 网络请求时显示的加载对话框，中间一个旋转的图片
 */
public class LoadingDialog extends Dialog {
	private ImageView mLoading;

	public LoadingDialog(Context context) {
		super(context);
		// A window feature must be requested before setContentView; requesting it after content is
		// added throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_custom_loding_dialog_layout);
		mLoading = (ImageView) findViewById(R.id.loading);
		// The transparent window background hides the default dialog frame, so only the layout's
		// own drawing shows.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 每秒转一圈，一直转（即R.anim.loading_dialog的效果；aapt打包不了类型号0x7f01的anim，所以在代码里创建）
		RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		// Both pivots are 0.5 relative to the view itself, so the image turns about its own center
		// once every 1000 ms.
		rotate.setDuration(1000);
		rotate.setRepeatCount(Animation.INFINITE);
		// The linear interpolator keeps the speed constant, so one turn runs into the next with no
		// slowdown.
		rotate.setInterpolator(new LinearInterpolator());
		mLoading.startAnimation(rotate);
	}

	@Override
	protected void onStop() {
		// The animation is cleared on stop, and onStart builds a new one the next time the dialog
		// is shown.
		mLoading.clearAnimation();
		super.onStop();
	}
}
