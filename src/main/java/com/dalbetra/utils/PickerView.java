/*
 * A wheel-style picker view. onDraw draws the selected item at the vertical center and up to
 * SHOW_COUNT neighbours on each side, wrapping around the list, shrinking and fading them with
 * distance from the center. onTouchEvent adds finger movement to mMoveLen and moves
 * mCurrentSelected each time the offset passes half an item. On release, settle animates the
 * offset back to zero and reports the selection. onSizeChanged derives item height and text sizes
 * from the view height, so the field defaults apply only before the first layout.
 */
package com.dalbetra.utils;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚动选择器：选中项居中显示，上下拖动切换（循环），停下后回调onSelect
 */
public class PickerView extends View {
	/** 上下各显示的项数 */
	private static final int SHOW_COUNT = 3;
	private List<String> mDataList = new ArrayList<String>();
	/**
	 * Index into mDataList. The modular steps in onTouchEvent keep it between 0 and size - 1.
	 */
	private int mCurrentSelected;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mMaxTextSize = 40;
	private float mMinTextSize = 20;
	private float mItemHeight = 60;
	/** 手指拖动的偏移 */
	private float mMoveLen = 0;
	private float mLastDownY;
	private ValueAnimator mBackAnim;
	private onSelectListener mSelectListener;

	public interface onSelectListener {
		void onSelect(String text);
	}

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setColor(0xff333333);
	}

	public void setOnSelectListener(onSelectListener listener) {
		mSelectListener = listener;
	}

	/**
	 * The list reference is stored directly and the selection resets to 0. mMoveLen is left as it
	 * is.
	 */
	public void setData(List<String> data) {
		mDataList = data;
		mCurrentSelected = 0;
		invalidate();
	}

	/**
	 * 选中第selected项（不回调）
	 * 
	 * @param selected
	 */
	public void setSelected(int selected) {
		// An out-of-range index is ignored, and the listener is not called either way.
		if (selected >= 0 && selected < mDataList.size()) {
			mCurrentSelected = selected;
			mMoveLen = 0;
			invalidate();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mMaxTextSize = h / 7f;
		mMinTextSize = mMaxTextSize / 2;
		// For h = 700: item height 700 / 7 = 100, max text size 100 and min 50, so seven rows fill
		// the height.
		mItemHeight = h / (2f * SHOW_COUNT + 1);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int size = mDataList.size();
		if (size == 0) {
			return;
		}
		float half = getHeight() / 2f;
		for (int i = -SHOW_COUNT; i <= SHOW_COUNT; i++) {
			// Rows that would show an item twice are skipped. With size 4, i = ±1 is drawn (2 < 4)
			// but i = ±2 is skipped (4 >= 4). With size 1, only the center row is drawn.
			if (i != 0 && Math.abs(i) * 2 >= size) {
				continue;
			}
			// The double modulo keeps negative offsets in range: with current 0, i = -2 and size
			// 5, (-2 % 5 + 5) % 5 = 3.
			int index = ((mCurrentSelected + i) % size + size) % size;
			float y = half + i * mItemHeight + mMoveLen;
			// 离中心越远字越小越淡
			float scale = Math.max(0, 1 - Math.abs(y - half) / half);
			mPaint.setTextSize(mMinTextSize + (mMaxTextSize - mMinTextSize) * scale);
			mPaint.setAlpha((int) (80 + 175 * scale));
			Paint.FontMetrics fm = mPaint.getFontMetrics();
			// Shifting the baseline by -(ascent + descent) / 2 centers each line of text
			// vertically on y.
			canvas.drawText(mDataList.get(index), getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mDataList.isEmpty()) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (mBackAnim != null) {
				// Cancelling stops the settle animator from overwriting mMoveLen during the new
				// drag.
				mBackAnim.cancel();
			}
			// This keeps a scrolling parent from taking over the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			mLastDownY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			mMoveLen += event.getY() - mLastDownY;
			mLastDownY = event.getY();
			int size = mDataList.size();
			// 拖过半项就换选中项，往下拖选中上一项
			while (mMoveLen > mItemHeight / 2) {
				mMoveLen -= mItemHeight;
				mCurrentSelected = (mCurrentSelected - 1 + size) % size;
			}
			while (mMoveLen < -mItemHeight / 2) {
				mMoveLen += mItemHeight;
				mCurrentSelected = (mCurrentSelected + 1) % size;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Both lift and cancel settle, so the wheel always snaps back to center.
			settle();
			break;
		}
		return true;
	}

	/** 回到选中项居中的位置，然后回调 */
	private void settle() {
		// The animation runs from the remaining offset, which is within half an item of zero, back
		// to 0 over 150 ms.
		mBackAnim = ValueAnimator.ofFloat(mMoveLen, 0);
		mBackAnim.setDuration(150);
		mBackAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mMoveLen = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		mBackAnim.start();
		// The listener is called at once, before the animation ends. It is also called on a tap
		// with no movement.
		if (mSelectListener != null) {
			mSelectListener.onSelect(mDataList.get(mCurrentSelected));
		}
	}
}
