/*
 * Stand-in for AChartEngine (outside code no registry serves): the bar chart kind. Only its
 * Type is named by the app; GraphicalView draws the bars.
 */
package org.achartengine.chart;

public class BarChart {

	/** 柱状图的样式，DEFAULT 为各序列的柱子并排。 */
	public enum Type {
		DEFAULT
	}
}
