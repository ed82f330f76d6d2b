/* Stand-in for AChartEngine (org.achartengine), which no registry serves: a plain chart stand-in; the model keeps its values and GraphicalView draws them simply. */
package org.achartengine.model;

/**
 * What lies under a touch on a chart: the series and the point (for a pie, the slice) in it.
 */
public class SeriesSelection {

	private final int seriesIndex;
	private final int pointIndex;

	public SeriesSelection(int seriesIndex, int pointIndex) {
		this.seriesIndex = seriesIndex;
		this.pointIndex = pointIndex;
	}

	public int getSeriesIndex() {
		return seriesIndex;
	}

	public int getPointIndex() {
		return pointIndex;
	}
}
