/* Stand-in for AChartEngine (org.achartengine), which no registry serves: a plain chart stand-in; the model keeps its values and GraphicalView draws them simply. */
package org.achartengine.renderer;

import android.graphics.Paint.Align;

import java.util.Map;
import java.util.TreeMap;

/**
 * Axes, labels and bar settings of a line or bar chart. An axis limit left unset (NaN) follows the
 * data. The stand-in draws no zoom buttons and does not pan or zoom, so those settings, the label
 * alignment and the legend fitting are accepted and not kept.
 */
public class XYMultipleSeriesRenderer extends DefaultRenderer {

	private String xTitle = "";
	private String yTitle = "";
	private double xAxisMin = Double.NaN;
	private double xAxisMax = Double.NaN;
	private double yAxisMin = Double.NaN;
	private double yAxisMax = Double.NaN;
	private int xLabels = 5;
	private int yLabels = 5;
	private final Map<Double, String> xTextLabels = new TreeMap<Double, String>();
	private final Map<Double, String> yTextLabels = new TreeMap<Double, String>();
	private float xLabelsAngle = 0;
	private Integer xLabelsColor = null;
	private Integer marginsColor = null;
	private boolean showGrid = false;
	private double barSpacing = 0;
	private float barWidth = 0;

	public String getXTitle() {
		return xTitle;
	}

	public void setXTitle(String title) {
		this.xTitle = title;
	}

	public String getYTitle() {
		return yTitle;
	}

	public void setYTitle(String title) {
		this.yTitle = title;
	}

	public double getXAxisMin() {
		return xAxisMin;
	}

	public void setXAxisMin(double min) {
		this.xAxisMin = min;
	}

	public double getXAxisMax() {
		return xAxisMax;
	}

	public void setXAxisMax(double max) {
		this.xAxisMax = max;
	}

	public double getYAxisMin() {
		return yAxisMin;
	}

	public void setYAxisMin(double min) {
		this.yAxisMin = min;
	}

	public double getYAxisMax() {
		return yAxisMax;
	}

	public void setYAxisMax(double max) {
		this.yAxisMax = max;
	}

	/** How many numeric x labels to draw; 0 leaves only the text labels. */
	public int getXLabels() {
		return xLabels;
	}

	public void setXLabels(int count) {
		this.xLabels = count;
	}

	/** How many numeric y labels to draw; 0 leaves only the text labels. */
	public int getYLabels() {
		return yLabels;
	}

	public void setYLabels(int count) {
		this.yLabels = count;
	}

	public void addXTextLabel(double x, String text) {
		xTextLabels.put(x, text);
	}

	/** The x positions that carry a text label, in order. */
	public Double[] getXTextLabelLocations() {
		return xTextLabels.keySet().toArray(new Double[0]);
	}

	public String getXTextLabel(Double x) {
		return xTextLabels.get(x);
	}

	public void addYTextLabel(double y, String text) {
		yTextLabels.put(y, text);
	}

	/** The y positions that carry a text label, in order. */
	public Double[] getYTextLabelLocations() {
		return yTextLabels.keySet().toArray(new Double[0]);
	}

	public String getYTextLabel(Double y) {
		return yTextLabels.get(y);
	}

	public float getXLabelsAngle() {
		return xLabelsAngle;
	}

	public void setXLabelsAngle(float angle) {
		this.xLabelsAngle = angle;
	}

	public void setXLabelsAlign(Align align) {
	}

	public void setYLabelsAlign(Align align) {
	}

	/** The x labels' colour; the labels colour until set. */
	public int getXLabelsColor() {
		return xLabelsColor != null ? xLabelsColor : getLabelsColor();
	}

	public void setXLabelsColor(int color) {
		this.xLabelsColor = color;
	}

	/** The colour around the plot, or null when the margins are left unpainted. */
	public Integer getMarginsColor() {
		return marginsColor;
	}

	public void setMarginsColor(int color) {
		this.marginsColor = color;
	}

	public boolean isShowGrid() {
		return showGrid;
	}

	public void setShowGrid(boolean showGrid) {
		this.showGrid = showGrid;
	}

	/** Space between bar groups, as a share of a group's width. */
	public double getBarSpacing() {
		return barSpacing;
	}

	public void setBarSpacing(double spacing) {
		this.barSpacing = spacing;
	}

	/** A fixed bar width in pixels; 0 fits the bars to the x range. */
	public float getBarWidth() {
		return barWidth;
	}

	public void setBarWidth(float width) {
		this.barWidth = width;
	}

	public void setFitLegend(boolean fit) {
	}

	public void setZoomButtonsVisible(boolean visible) {
	}

	public void setPanEnabled(boolean enabledX, boolean enabledY) {
	}

	public void setPanLimits(double[] limits) {
	}

	public void setZoomLimits(double[] limits) {
	}

	public void setZoomRate(float rate) {
	}
}
