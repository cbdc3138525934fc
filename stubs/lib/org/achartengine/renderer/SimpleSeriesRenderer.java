/*
 * Stand-in for AChartEngine (outside code no registry serves): how one series is drawn (its colour
 * and the values written on its bars).
 */
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint.Align;

public class SimpleSeriesRenderer {
	private int mColor = Color.BLUE;
	private boolean mDisplayChartValues;
	private Align mChartValuesTextAlign = Align.CENTER;
	private float mChartValuesTextSize = 10;

	public void setColor(int color) {
		mColor = color;
	}

	public void setDisplayChartValues(boolean display) {
		mDisplayChartValues = display;
	}

	public void setChartValuesTextAlign(Align align) {
		mChartValuesTextAlign = align;
	}

	public void setChartValuesTextSize(float textSize) {
		mChartValuesTextSize = textSize;
	}

	// 以下供 GraphicalView 画图读取

	public int getColor() {
		return mColor;
	}

	public boolean isDisplayChartValues() {
		return mDisplayChartValues;
	}

	public Align getChartValuesTextAlign() {
		return mChartValuesTextAlign;
	}

	public float getChartValuesTextSize() {
		return mChartValuesTextSize;
	}
}
