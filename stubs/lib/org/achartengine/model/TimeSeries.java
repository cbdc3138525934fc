/*
 * Stand-in for AChartEngine (outside code no registry serves): a series whose x values are times;
 * the app gives it day numbers, so it is a plain XYSeries.
 */
package org.achartengine.model;

public class TimeSeries extends XYSeries {

	public TimeSeries(String title) {
		super(title);
	}
}
