/*
 * Stand-in for AChartEngine (outside code no registry serves): the settings of an x/y chart and
 * the renderers of its series. Setters store values; GraphicalView reads what it draws (range,
 * titles, text labels, colours, text sizes, bar spacing). Pan, zoom, click, legend and the counts
 * of automatic labels are only kept.
 */
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint.Align;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the chart's settings and its per-series renderers for a chart view to read back, with a
 * single x range, y range and y label colour, unlike AChartEngine, which keeps them for each y
 * scale.
 */
public class XYMultipleSeriesRenderer {
	private List<SimpleSeriesRenderer> mRenderers = new ArrayList<SimpleSeriesRenderer>();
	private String mChartTitle = "";
	private String mXTitle = "";
	private String mYTitle = "";
	/** x 最小、x 最大、y 最小、y 最大 */
	private double[] mRange = { 0, 10, 0, 10 };
	private int mAxesColor = Color.LTGRAY;
	private int mLabelsColor = Color.LTGRAY;
	private int mXLabelsColor = Color.LTGRAY;
	private int mYLabelsColor = Color.LTGRAY;
	private int mMarginsColor = Color.TRANSPARENT;
	private boolean mShowAxes = true;
	private boolean mShowGridX;
	private int mXLabels = 5;
	private int mYLabels = 5;
	private Map<Double, String> mXTextLabels = new LinkedHashMap<Double, String>();
	private Map<Double, String> mYTextLabels = new LinkedHashMap<Double, String>();
	private Align mXLabelsAlign = Align.CENTER;
	private Align mYLabelsAlign = Align.CENTER;
	private boolean[] mPanEnabled = { true, true };
	private double[] mPanLimits;
	private boolean[] mZoomEnabled = { true, true };
	private double mBarSpacing;
	private boolean mFitLegend;
	private boolean mClickEnabled;
	private float mAxisTitleTextSize = 12;
	private float mChartTitleTextSize = 15;
	private float mLabelsTextSize = 10;
	private float mLegendTextSize = 12;

	public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
		mRenderers.add(renderer);
	}

	public SimpleSeriesRenderer getSeriesRendererAt(int index) {
		return mRenderers.get(index);
	}

	public void setChartTitle(String title) {
		mChartTitle = title;
	}

	public void setXTitle(String title) {
		mXTitle = title;
	}

	public void setYTitle(String title) {
		mYTitle = title;
	}

	public void setXAxisMin(double min) {
		mRange[0] = min;
	}

	public void setXAxisMax(double max) {
		mRange[1] = max;
	}

	public void setYAxisMin(double min) {
		mRange[2] = min;
	}

	public void setYAxisMax(double max) {
		mRange[3] = max;
	}

	/** 一次设置 x 最小、x 最大、y 最小、y 最大，即图中可见的范围。 */
	public void setRange(double[] range) {
		mRange = range.clone();
	}

	public void setAxesColor(int color) {
		mAxesColor = color;
	}

	public void setLabelsColor(int color) {
		mLabelsColor = color;
	}

	public void setXLabelsColor(int color) {
		mXLabelsColor = color;
	}

	/** 只有一个 y 轴刻度，scale 不区分。 */
	public void setYLabelsColor(int scale, int color) {
		mYLabelsColor = color;
	}

	public void setMarginsColor(int color) {
		mMarginsColor = color;
	}

	public void setShowAxes(boolean showAxes) {
		mShowAxes = showAxes;
	}

	public void setShowGridX(boolean showGrid) {
		mShowGridX = showGrid;
	}

	public void setXLabels(int xLabels) {
		mXLabels = xLabels;
	}

	public void setYLabels(int yLabels) {
		mYLabels = yLabels;
	}

	public void addXTextLabel(double x, String text) {
		mXTextLabels.put(x, text);
	}

	public void addYTextLabel(double y, String text) {
		mYTextLabels.put(y, text);
	}

	public void setXLabelsAlign(Align align) {
		mXLabelsAlign = align;
	}

	public void setYLabelsAlign(Align align) {
		mYLabelsAlign = align;
	}

	public void setPanEnabled(boolean enabledX, boolean enabledY) {
		mPanEnabled = new boolean[] { enabledX, enabledY };
	}

	public void setPanLimits(double[] panLimits) {
		mPanLimits = panLimits;
	}

	public void setZoomEnabled(boolean enabledX, boolean enabledY) {
		mZoomEnabled = new boolean[] { enabledX, enabledY };
	}

	public void setBarSpacing(double spacing) {
		mBarSpacing = spacing;
	}

	public void setFitLegend(boolean fit) {
		mFitLegend = fit;
	}

	public void setClickEnabled(boolean enabled) {
		mClickEnabled = enabled;
	}

	public void setAxisTitleTextSize(float textSize) {
		mAxisTitleTextSize = textSize;
	}

	public void setChartTitleTextSize(float textSize) {
		mChartTitleTextSize = textSize;
	}

	public void setLabelsTextSize(float textSize) {
		mLabelsTextSize = textSize;
	}

	public void setLegendTextSize(float textSize) {
		mLegendTextSize = textSize;
	}

	// 以下供 GraphicalView 画图读取

	public int getSeriesRendererCount() {
		return mRenderers.size();
	}

	public String getChartTitle() {
		return mChartTitle;
	}

	public String getXTitle() {
		return mXTitle;
	}

	public String getYTitle() {
		return mYTitle;
	}

	/** x 最小、x 最大、y 最小、y 最大 */
	public double[] getRange() {
		return mRange;
	}

	public boolean isPanXEnabled() {
		return mPanEnabled[0];
	}

	/** x 最小、x 最大、y 最小、y 最大，平移不越出的范围；没有设置时为 null。 */
	public double[] getPanLimits() {
		return mPanLimits;
	}

	public int getAxesColor() {
		return mAxesColor;
	}

	public int getLabelsColor() {
		return mLabelsColor;
	}

	public int getXLabelsColor() {
		return mXLabelsColor;
	}

	public int getYLabelsColor() {
		return mYLabelsColor;
	}

	public int getMarginsColor() {
		return mMarginsColor;
	}

	public boolean isShowAxes() {
		return mShowAxes;
	}

	public boolean isShowGridX() {
		return mShowGridX;
	}

	public Map<Double, String> getXTextLabels() {
		return mXTextLabels;
	}

	public Map<Double, String> getYTextLabels() {
		return mYTextLabels;
	}

	public Align getXLabelsAlign() {
		return mXLabelsAlign;
	}

	public Align getYLabelsAlign() {
		return mYLabelsAlign;
	}

	public double getBarSpacing() {
		return mBarSpacing;
	}

	public float getAxisTitleTextSize() {
		return mAxisTitleTextSize;
	}

	public float getChartTitleTextSize() {
		return mChartTitleTextSize;
	}

	public float getLabelsTextSize() {
		return mLabelsTextSize;
	}
}
