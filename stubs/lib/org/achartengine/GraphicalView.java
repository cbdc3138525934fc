/*
 * Stand-in for AChartEngine (outside code no registry serves): the View that shows a bar chart.
 * It draws the margins, the axes, the bars of each series inside the renderer's x/y range in the
 * series colour, the x/y text labels and the titles. Dragging pans along x when the renderer enables
 * it, inside its pan limits. No zoom.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import java.util.Map;

/**
 * Draws the bars itself from the dataset and renderer given to it, not through a chart object as
 * the AChartEngine view does. Its margins come from the label and title text sizes; the renderer's
 * own margin settings are never read.
 */
public class GraphicalView extends View {
	private XYMultipleSeriesDataset mDataset;
	private XYMultipleSeriesRenderer mRenderer;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mLastX;

	public GraphicalView(Context context) {
		super(context);
	}

	GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(context);
		mDataset = dataset;
		mRenderer = renderer;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mDataset == null || mRenderer == null)
			return;
		XYMultipleSeriesRenderer r = mRenderer;
		int w = getWidth();
		int h = getHeight();
		float label = r.getLabelsTextSize();
		float axisTitle = r.getAxisTitleTextSize();
		boolean hasXTitle = !TextUtils.isEmpty(r.getXTitle());
		boolean hasYTitle = !TextUtils.isEmpty(r.getYTitle());
		boolean hasTitle = !TextUtils.isEmpty(r.getChartTitle());

		// 绘图区，四周是边距（放刻度文字和标题）
		float left = label * 3 + (hasYTitle ? axisTitle * 1.5f : 0);
		float top = label + (hasTitle ? r.getChartTitleTextSize() * 1.5f : 0);
		float right = w - label;
		float bottom = h - label * 2 - (hasXTitle ? axisTitle * 1.5f : 0);
		double[] range = r.getRange();
		double xMin = range[0], xMax = range[1], yMin = range[2], yMax = range[3];
		if (right <= left || bottom <= top || xMax <= xMin || yMax <= yMin)
			return;
		float xScale = (float) ((right - left) / (xMax - xMin));
		float yScale = (float) ((bottom - top) / (yMax - yMin));

		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(r.getMarginsColor());
		canvas.drawRect(0, 0, w, top, mPaint);
		canvas.drawRect(0, bottom, w, h, mPaint);
		canvas.drawRect(0, top, left, bottom, mPaint);
		canvas.drawRect(right, top, w, bottom, mPaint);

		// 网格线：在每个 y 文字刻度处画横线
		mPaint.setColor(r.getAxesColor());
		if (r.isShowGridX()) {
			for (double y : r.getYTextLabels().keySet()) {
				if (y >= yMin && y <= yMax) {
					float py = bottom - (float) (y - yMin) * yScale;
					canvas.drawLine(left, py, right, py, mPaint);
				}
			}
		}

		// 柱子：每个 x 一组，组宽按柱间距缩小，组内各序列并排
		int count = Math.min(mDataset.getSeriesCount(), r.getSeriesRendererCount());
		float groupWidth = (float) (xScale / (1 + r.getBarSpacing()));
		float barWidth = count > 0 ? groupWidth / count : 0;
		canvas.save();
		canvas.clipRect(left, top, right, bottom);
		for (int s = 0; s < count; s++) {
			XYSeries series = mDataset.getSeriesAt(s);
			SimpleSeriesRenderer sr = r.getSeriesRendererAt(s);
			for (int i = 0; i < series.getItemCount(); i++) {
				float cx = left + (float) (series.getX(i) - xMin) * xScale;
				float bx = cx - groupWidth / 2 + s * barWidth;
				float py = bottom - (float) (series.getY(i) - yMin) * yScale;
				float base = bottom - (float) (Math.max(0, yMin) - yMin) * yScale;
				mPaint.setColor(sr.getColor());
				canvas.drawRect(bx, Math.min(py, base), bx + barWidth, Math.max(py, base), mPaint);
				if (sr.isDisplayChartValues()) {
					mPaint.setTextSize(sr.getChartValuesTextSize());
					mPaint.setTextAlign(sr.getChartValuesTextAlign());
					canvas.drawText(formatValue(series.getY(i)), bx + barWidth / 2, Math.min(py, base) - 4, mPaint);
				}
			}
		}
		canvas.restore();

		if (r.isShowAxes()) {
			mPaint.setColor(r.getAxesColor());
			canvas.drawLine(left, top, left, bottom, mPaint);
			canvas.drawLine(left, bottom, right, bottom, mPaint);
		}

		// x、y 文字刻度（只画可见范围内的）
		mPaint.setTextSize(label);
		mPaint.setColor(r.getXLabelsColor());
		mPaint.setTextAlign(r.getXLabelsAlign());
		for (Map.Entry<Double, String> e : r.getXTextLabels().entrySet()) {
			double x = e.getKey();
			if (x >= xMin && x <= xMax)
				canvas.drawText(e.getValue(), left + (float) (x - xMin) * xScale, bottom + label * 1.2f, mPaint);
		}
		mPaint.setColor(r.getYLabelsColor());
		Align yAlign = r.getYLabelsAlign();
		mPaint.setTextAlign(yAlign);
		float yLabelX = yAlign == Align.LEFT ? left - label * 2.8f : yAlign == Align.RIGHT ? left - label / 4
				: left - label * 1.5f;
		for (Map.Entry<Double, String> e : r.getYTextLabels().entrySet()) {
			double y = e.getKey();
			if (y >= yMin && y <= yMax)
				canvas.drawText(e.getValue(), yLabelX, bottom - (float) (y - yMin) * yScale + label / 3, mPaint);
		}

		// 标题
		mPaint.setColor(r.getLabelsColor());
		mPaint.setTextAlign(Align.CENTER);
		if (hasTitle) {
			mPaint.setTextSize(r.getChartTitleTextSize());
			canvas.drawText(r.getChartTitle(), w / 2f, r.getChartTitleTextSize(), mPaint);
		}
		mPaint.setTextSize(axisTitle);
		if (hasXTitle)
			canvas.drawText(r.getXTitle(), (left + right) / 2, h - axisTitle / 2, mPaint);
		if (hasYTitle) {
			canvas.save();
			canvas.rotate(-90, axisTitle, (top + bottom) / 2);
			canvas.drawText(r.getYTitle(), axisTitle, (top + bottom) / 2, mPaint);
			canvas.restore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mRenderer == null || !mRenderer.isPanXEnabled())
			return super.onTouchEvent(event);
		super.onTouchEvent(event);
		// Only a press and a drag are handled. There is no pinch zoom, and no y panning even when
		// the renderer enables it, whereas AChartEngine's view does both.
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getX();
			if (getParent() != null)
				getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			panX(mLastX - event.getX());
			mLastX = event.getX();
			break;
		}
		return true;
	}

	/** 沿 x 平移 dx 像素（正数看右边的数据），不越出 pan limits 的 x 范围。 */
	private void panX(float dx) {
		double[] range = mRenderer.getRange();
		double span = range[1] - range[0];
		// 绘图区宽度，同 onDraw 的左右边距
		float label = mRenderer.getLabelsTextSize();
		float plotWidth = getWidth() - label * 4
				- (TextUtils.isEmpty(mRenderer.getYTitle()) ? 0 : mRenderer.getAxisTitleTextSize() * 1.5f);
		if (plotWidth <= 0 || span <= 0)
			return;
		double shift = dx * span / plotWidth;
		double[] limits = mRenderer.getPanLimits();
		if (limits != null)
			shift = Math.max(limits[0] - range[0], Math.min(limits[1] - range[1], shift));
		range[0] += shift;
		range[1] += shift;
		invalidate();
	}

	/** 柱上的数值，整数不带小数点。 */
	private static String formatValue(double value) {
		return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
	}
}
