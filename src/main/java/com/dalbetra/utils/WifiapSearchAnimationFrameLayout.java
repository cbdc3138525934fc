/*
 * A radar effect: three ring views, each with an endless animator that scales it from 0.2 to 1
 * while fading it out. Start delays are spread over one period so a new ring starts every 800 ms.
 * startAnimation starts any animator not yet started, and stopAnimation cancels all of them and
 * hides the rings.
 */
package com.dalbetra.utils;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.galronia.weishibao.R;

/**
 * 搜索设备时的雷达动画：三圈波纹依次从中心扩散并淡出
 */
public class WifiapSearchAnimationFrameLayout extends FrameLayout {
	private static final long DURATION = 2400;
	private View[] mRays;
	private ObjectAnimator[] mAnimators;

	public WifiapSearchAnimationFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.common_wifiap_search_device_anima, this, true);
		mRays = new View[] { findViewById(R.id.radar_ray_1), findViewById(R.id.radar_ray_2),
				findViewById(R.id.radar_ray_3) };
		mAnimators = new ObjectAnimator[mRays.length];
		for (int i = 0; i < mRays.length; i++) {
			// Rings start fully transparent, so they stay hidden before startAnimation and during
			// their start delay.
			mRays[i].setAlpha(0f);
			mAnimators[i] = ObjectAnimator.ofPropertyValuesHolder(mRays[i],
					PropertyValuesHolder.ofFloat("scaleX", 0.2f, 1f),
					PropertyValuesHolder.ofFloat("scaleY", 0.2f, 1f),
					PropertyValuesHolder.ofFloat("alpha", 1f, 0f));
			mAnimators[i].setDuration(DURATION);
			// For i = 0, 1, 2 the delays are 0, 800 and 1600 ms (2400 / 3 = 800). The delay
			// applies only before the first run and repeats follow back to back, so the spacing
			// holds.
			mAnimators[i].setRepeatCount(ValueAnimator.INFINITE);
			// 错开起点，三圈波纹均匀分布
			mAnimators[i].setStartDelay(i * DURATION / mRays.length);
		}
	}

	/**
	 * 开始扫描动画
	 */
	public void startAnimation() {
		for (ObjectAnimator animator : mAnimators) {
			// isStarted is already true during the start delay, so calling startAnimation again
			// does not restart the rings.
			if (!animator.isStarted()) {
				animator.start();
			}
		}
	}

	/**
	 * 停止扫描动画
	 */
	public void stopAnimation() {
		for (int i = 0; i < mRays.length; i++) {
			mAnimators[i].cancel();
			// cancel leaves a ring at its current alpha, so alpha is set back to 0 to hide it.
			mRays[i].setAlpha(0f);
		}
	}
}
