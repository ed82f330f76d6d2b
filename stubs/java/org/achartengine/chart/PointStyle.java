/* Stand-in for AChartEngine (org.achartengine), which no registry serves: a plain chart stand-in; the model keeps its values and GraphicalView draws them simply. */
package org.achartengine.chart;

/** The mark drawn at each point of a line chart. */
public enum PointStyle {
	CIRCLE, DIAMOND, TRIANGLE, SQUARE
}
