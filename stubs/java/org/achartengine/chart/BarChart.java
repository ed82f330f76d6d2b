/* Stand-in for AChartEngine (org.achartengine), which no registry serves: a plain chart stand-in; the model keeps its values and GraphicalView draws them simply. */
package org.achartengine.chart;

/**
 * Holds the bar chart kinds; GraphicalView does the drawing.
 */
public class BarChart {

	/** DEFAULT puts the series side by side at each x; STACKED piles them on one column. */
	public enum Type {
		DEFAULT, STACKED
	}

	private BarChart() {
	}
}
