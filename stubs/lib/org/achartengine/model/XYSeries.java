/*
 * Stand-in for AChartEngine (outside code no registry serves): one series of (x, y) points.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {
	private String mTitle;
	private List<double[]> mPoints = new ArrayList<double[]>();

	public XYSeries(String title) {
		mTitle = title;
	}

	/** 加一个点。 */
	public void add(double x, double y) {
		mPoints.add(new double[] { x, y });
	}

	// 以下供 GraphicalView 画图读取

	public String getTitle() {
		return mTitle;
	}

	public int getItemCount() {
		return mPoints.size();
	}

	public double getX(int index) {
		return mPoints.get(index)[0];
	}

	public double getY(int index) {
		return mPoints.get(index)[1];
	}
}
