/* Stand-in for AChartEngine (org.achartengine), which no registry serves: a plain chart stand-in; the model keeps its values and GraphicalView draws them simply. */
package org.achartengine;

import android.content.Context;
import android.content.Intent;

import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Makes chart views. The Intent makers would need a chart activity, which the stand-in does not
 * have: nothing in the app starts their Intents, and they throw.
 */
public class ChartFactory {

	private ChartFactory() {
	}

	public static GraphicalView getLineChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer) {
		return new GraphicalView(context, dataset, renderer, null);
	}

	public static GraphicalView getBarChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, BarChart.Type type) {
		return new GraphicalView(context, dataset, renderer, type);
	}

	public static GraphicalView getPieChartView(Context context, CategorySeries series, DefaultRenderer renderer) {
		return new GraphicalView(context, series, renderer);
	}

	public static Intent getLineChartIntent(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, String activityTitle) {
		throw new UnsupportedOperationException("the chart stand-in has no chart activity");
	}

	public static Intent getBarChartIntent(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, BarChart.Type type, String activityTitle) {
		throw new UnsupportedOperationException("the chart stand-in has no chart activity");
	}
}
