/* Stand-in for AChartEngine (org.achartengine), which no registry serves: a plain chart stand-in; the model keeps its values and GraphicalView draws them simply. */
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint.Align;

/**
 * How one series (or one pie slice) is drawn: its colour, and whether its values are written on
 * the chart.
 */
public class SimpleSeriesRenderer {

	private int color = Color.BLUE;
	private boolean displayChartValues = false;
	private Align chartValuesTextAlign = Align.CENTER;

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public boolean isDisplayChartValues() {
		return displayChartValues;
	}

	public void setDisplayChartValues(boolean display) {
		this.displayChartValues = display;
	}

	/** Every value is written; the stand-in does not thin them out by distance. */
	public void setDisplayChartValuesDistance(int distance) {
	}

	public Align getChartValuesTextAlign() {
		return chartValuesTextAlign;
	}

	public void setChartValuesTextAlign(Align align) {
		this.chartValuesTextAlign = align;
	}
}
