/* Stand-in for AChartEngine (org.achartengine), which no registry serves: a plain chart stand-in; the model keeps its values and GraphicalView draws them simply. */
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

/**
 * A line series' renderer: the mark at each point, filled or hollow.
 */
public class XYSeriesRenderer extends SimpleSeriesRenderer {

	private PointStyle pointStyle = PointStyle.CIRCLE;
	private boolean fillPoints = false;

	public PointStyle getPointStyle() {
		return pointStyle;
	}

	public void setPointStyle(PointStyle style) {
		this.pointStyle = style;
	}

	public boolean isFillPoints() {
		return fillPoints;
	}

	public void setFillPoints(boolean fill) {
		this.fillPoints = fill;
	}
}
