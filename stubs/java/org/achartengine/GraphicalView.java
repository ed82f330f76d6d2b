/* Stand-in for AChartEngine (org.achartengine), which no registry serves: a plain chart stand-in; the model keeps its values and GraphicalView draws them simply. */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.achartengine.chart.BarChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * A chart view: a line chart, a bar chart (series side by side, or stacked) or a pie. It draws the
 * values plainly: axes, labels, bars, lines with point marks, pie slices with their names. When the
 * renderer has clicks enabled, a touch selects what lies under it: the bar column, the nearest
 * line point, or the pie slice.
 */
public class GraphicalView extends View {

	/** How near (px) a touch must be to a line point to select it. */
	private static final float TOUCH_SLOP = 30;
	private static final float POINT_SIZE = 4;

	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer xyRenderer;
	/** Null for a line chart. */
	private final BarChart.Type barType;
	private final CategorySeries categorySeries;
	private final DefaultRenderer renderer;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final DecimalFormat valueFormat = new DecimalFormat("0.##");
	private boolean touched = false;
	private float touchX;
	private float touchY;

	/**
	 * Built only through ChartFactory from a dataset or series plus its renderer, unlike the
	 * library's public GraphicalView, which is built from a chart object. Which of the null fields
	 * are set decides whether the view draws a line, bar or pie chart.
	 */
	GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer,
			BarChart.Type barType) {
		super(context);
		this.dataset = dataset;
		this.xyRenderer = renderer;
		this.barType = barType;
		this.categorySeries = null;
		this.renderer = renderer;
	}

	GraphicalView(Context context, CategorySeries series, DefaultRenderer renderer) {
		super(context);
		this.dataset = null;
		this.xyRenderer = null;
		this.barType = null;
		this.categorySeries = series;
		this.renderer = renderer;
	}

	/** The series of a line or bar chart; null for a pie. */
	public XYMultipleSeriesDataset getDataset() {
		return dataset;
	}

	/** The slices of a pie; null for a line or bar chart. */
	public CategorySeries getCategorySeries() {
		return categorySeries;
	}

	public DefaultRenderer getRenderer() {
		return renderer;
	}

	/**
	 * What lies under the last touch, or null when nothing does, nothing was touched or the
	 * renderer has clicks disabled.
	 */
	public SeriesSelection getCurrentSeriesAndPoint() {
		// The selection holds only the series and point indexes. The library's SeriesSelection
		// also gives the point's x and y values, and this stub's does not.
		if (!touched || !renderer.isClickEnabled()) {
			return null;
		}
		if (categorySeries != null) {
			return selectSlice(touchX, touchY);
		}
		return selectXY(touchX, touchY);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only records where the last press or release landed, and never pans or zooms, even where
		// the library would. It reports the event handled whenever clicks are enabled, so Android
		// keeps sending the rest of the gesture to this view after the first press.
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
			touched = true;
			touchX = event.getX();
			touchY = event.getY();
		}
		boolean handled = super.onTouchEvent(event);
		return handled || renderer.isClickEnabled();
	}

	// ------------------------------------------------------------------ layout

	private RectF plotArea() {
		int[] m = renderer.getMargins();
		float text = renderer.getLabelsTextSize();
		float top = m[0];
		float left = m[1];
		float bottom = m[2];
		float right = m[3];
		if (notEmpty(renderer.getChartTitle())) {
			top += renderer.getChartTitleTextSize() * 1.5f;
		}
		if (xyRenderer != null) {
			left = Math.max(left, text * 3);
			bottom = Math.max(bottom, text * 2);
			if (notEmpty(xyRenderer.getXTitle())) {
				bottom += text * 1.5f;
			}
			if (notEmpty(xyRenderer.getYTitle())) {
				left += text * 1.5f;
			}
		}
		return new RectF(left, top, getWidth() - right, getHeight() - bottom);
	}

	/** xMin, xMax, yMin, yMax: the renderer's limits, and the data's where they are unset. */
	private double[] range() {
		double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;
		double minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		Map<Double, Double> stacks = new HashMap<Double, Double>();
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			for (int i = 0; i < series.getItemCount(); i++) {
				double x = series.getX(i);
				double y = series.getY(i);
				if (barType == BarChart.Type.STACKED) {
					Double below = stacks.get(x);
					y += below == null ? 0 : below;
					stacks.put(x, y);
				}
				minX = Math.min(minX, x);
				maxX = Math.max(maxX, x);
				minY = Math.min(minY, y);
				maxY = Math.max(maxY, y);
			}
		}
		if (minX > maxX) {
			minX = 0;
			maxX = 1;
			minY = 0;
			maxY = 1;
		}
		if (barType != null) {
			minX -= 0.5;
			maxX += 0.5;
			minY = Math.min(minY, 0);
			maxY = Math.max(maxY, 0);
		}
		double[] r = new double[] { minX, maxX, minY, maxY };
		double[] set = new double[] { xyRenderer.getXAxisMin(), xyRenderer.getXAxisMax(), xyRenderer.getYAxisMin(),
				xyRenderer.getYAxisMax() };
		for (int i = 0; i < 4; i++) {
			if (!Double.isNaN(set[i])) {
				r[i] = set[i];
			}
		}
		if (r[1] <= r[0]) {
			r[1] = r[0] + 1;
		}
		if (r[3] <= r[2]) {
			r[3] = r[2] + 1;
		}
		return r;
	}

	private static float toX(RectF plot, double[] r, double x) {
		return (float) (plot.left + (x - r[0]) / (r[1] - r[0]) * plot.width());
	}

	private static float toY(RectF plot, double[] r, double y) {
		return (float) (plot.bottom - (y - r[2]) / (r[3] - r[2]) * plot.height());
	}

	/** One drawn bar or line point. */
	private static class Shape {
		final int series;
		final int point;
		final double value;
		final RectF bar;
		final float x;
		final float y;

		Shape(int series, int point, double value, RectF bar, float x, float y) {
			this.series = series;
			this.point = point;
			this.value = value;
			this.bar = bar;
			this.x = x;
			this.y = y;
		}
	}

	private List<Shape> shapes(RectF plot, double[] r) {
		List<Shape> shapes = new ArrayList<Shape>();
		int count = dataset.getSeriesCount();
		if (barType == null) {
			for (int s = 0; s < count; s++) {
				XYSeries series = dataset.getSeriesAt(s);
				for (int i = 0; i < series.getItemCount(); i++) {
					shapes.add(new Shape(s, i, series.getY(i), null, toX(plot, r, series.getX(i)),
							toY(plot, r, series.getY(i))));
				}
			}
			return shapes;
		}
		boolean stacked = barType == BarChart.Type.STACKED;
		int perGroup = stacked ? 1 : Math.max(count, 1);
		float unit = (float) (plot.width() / (r[1] - r[0]));
		float width = xyRenderer.getBarWidth() > 0 ? xyRenderer.getBarWidth()
				: (float) (unit / (1 + xyRenderer.getBarSpacing())) / perGroup;
		Map<Double, Double> stacks = new HashMap<Double, Double>();
		for (int s = 0; s < count; s++) {
			XYSeries series = dataset.getSeriesAt(s);
			for (int i = 0; i < series.getItemCount(); i++) {
				double x = series.getX(i);
				double y = series.getY(i);
				double base = 0;
				if (stacked) {
					Double below = stacks.get(x);
					base = below == null ? 0 : below;
					stacks.put(x, base + y);
				}
				float left = toX(plot, r, x) - width * perGroup / 2 + (stacked ? 0 : s * width);
				float y1 = toY(plot, r, base);
				float y2 = toY(plot, r, base + y);
				RectF bar = new RectF(left, Math.min(y1, y2), left + width, Math.max(y1, y2));
				shapes.add(new Shape(s, i, y, bar, bar.centerX(), y2));
			}
		}
		return shapes;
	}

	private SeriesSelection selectXY(float x, float y) {
		RectF plot = plotArea();
		List<Shape> shapes = shapes(plot, range());
		if (barType != null) {
			// The bar under the touch, else any bar of the column under it.
			for (Shape shape : shapes) {
				if (shape.bar.contains(x, y)) {
					return new SeriesSelection(shape.series, shape.point);
				}
			}
			for (Shape shape : shapes) {
				if (x >= shape.bar.left && x <= shape.bar.right && y >= plot.top && y <= plot.bottom) {
					return new SeriesSelection(shape.series, shape.point);
				}
			}
			return null;
		}
		Shape nearest = null;
		double best = TOUCH_SLOP;
		for (Shape shape : shapes) {
			double d = Math.hypot(shape.x - x, shape.y - y);
			if (d <= best) {
				best = d;
				nearest = shape;
			}
		}
		return nearest == null ? null : new SeriesSelection(nearest.series, nearest.point);
	}

	private RectF pieOval() {
		RectF plot = plotArea();
		float radius = Math.min(plot.width(), plot.height()) / 2 * 0.7f;
		return new RectF(plot.centerX() - radius, plot.centerY() - radius, plot.centerX() + radius,
				plot.centerY() + radius);
	}

	private double pieTotal() {
		double total = 0;
		for (int i = 0; i < categorySeries.getItemCount(); i++) {
			total += Math.abs(categorySeries.getValue(i));
		}
		return total;
	}

	private SeriesSelection selectSlice(float x, float y) {
		RectF oval = pieOval();
		double total = pieTotal();
		float dx = x - oval.centerX();
		float dy = y - oval.centerY();
		if (total <= 0 || Math.hypot(dx, dy) > oval.width() / 2) {
			return null;
		}
		// Slices run clockwise from 12 o'clock, as they are drawn.
		double angle = Math.toDegrees(Math.atan2(dy, dx)) + 90;
		if (angle < 0) {
			angle += 360;
		}
		double start = 0;
		for (int i = 0; i < categorySeries.getItemCount(); i++) {
			double sweep = Math.abs(categorySeries.getValue(i)) / total * 360;
			if (angle >= start && angle < start + sweep) {
				return new SeriesSelection(0, i);
			}
			start += sweep;
		}
		return null;
	}

	// ------------------------------------------------------------------ drawing

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (getWidth() <= 0 || getHeight() <= 0) {
			return;
		}
		paint.setStyle(Paint.Style.FILL);
		if (xyRenderer != null && xyRenderer.getMarginsColor() != null) {
			canvas.drawColor(xyRenderer.getMarginsColor());
		}
		if (renderer.isApplyBackgroundColor()) {
			if (xyRenderer != null) {
				paint.setColor(renderer.getBackgroundColor());
				canvas.drawRect(plotArea(), paint);
			} else {
				canvas.drawColor(renderer.getBackgroundColor());
			}
		}
		if (notEmpty(renderer.getChartTitle())) {
			paint.setColor(renderer.getLabelsColor());
			paint.setTextSize(renderer.getChartTitleTextSize());
			paint.setTextAlign(Align.CENTER);
			canvas.drawText(renderer.getChartTitle(), getWidth() / 2f,
					renderer.getMargins()[0] + renderer.getChartTitleTextSize(), paint);
		}
		if (categorySeries != null) {
			drawPie(canvas);
		} else {
			drawXY(canvas);
		}
	}

	private int colorOf(int index) {
		int count = renderer.getSeriesRendererCount();
		return count == 0 ? Color.BLUE : renderer.getSeriesRendererAt(index % count).getColor();
	}

	private void drawPie(Canvas canvas) {
		RectF oval = pieOval();
		double total = pieTotal();
		if (total <= 0) {
			return;
		}
		float radius = oval.width() / 2;
		float start = -90;
		paint.setTextSize(renderer.getLabelsTextSize());
		for (int i = 0; i < categorySeries.getItemCount(); i++) {
			float sweep = (float) (Math.abs(categorySeries.getValue(i)) / total * 360);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(colorOf(i));
			canvas.drawArc(oval, start, sweep, true, paint);
			double middle = Math.toRadians(start + sweep / 2);
			float lx = (float) (oval.centerX() + Math.cos(middle) * radius * 1.15);
			float ly = (float) (oval.centerY() + Math.sin(middle) * radius * 1.15);
			paint.setColor(renderer.getLabelsColor());
			paint.setTextAlign(Math.cos(middle) >= 0 ? Align.LEFT : Align.RIGHT);
			String name = categorySeries.getCategory(i);
			canvas.drawText(name == null ? "" : name, lx, ly, paint);
			start += sweep;
		}
	}

	private void drawXY(Canvas canvas) {
		RectF plot = plotArea();
		double[] r = range();
		float text = renderer.getLabelsTextSize();
		paint.setTextSize(text);
		paint.setStrokeWidth(1);

		// y labels and grid
		paint.setTextAlign(Align.RIGHT);
		int yLabels = xyRenderer.getYLabels();
		for (int i = 0; yLabels > 0 && i <= yLabels; i++) {
			double v = r[2] + (r[3] - r[2]) * i / yLabels;
			drawYLabel(canvas, plot, toY(plot, r, v), valueFormat.format(v));
		}
		for (Double y : xyRenderer.getYTextLabelLocations()) {
			if (y >= r[2] && y <= r[3]) {
				drawYLabel(canvas, plot, toY(plot, r, y), xyRenderer.getYTextLabel(y));
			}
		}
		// x labels and grid
		int xLabels = xyRenderer.getXLabels();
		for (int i = 0; xLabels > 0 && i <= xLabels; i++) {
			double v = r[0] + (r[1] - r[0]) * i / xLabels;
			drawXLabel(canvas, plot, toX(plot, r, v), valueFormat.format(v));
		}
		for (Double x : xyRenderer.getXTextLabelLocations()) {
			if (x >= r[0] && x <= r[1]) {
				drawXLabel(canvas, plot, toX(plot, r, x), xyRenderer.getXTextLabel(x));
			}
		}
		// axes and their titles
		paint.setColor(renderer.getAxesColor());
		canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, paint);
		canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, paint);
		paint.setColor(renderer.getLabelsColor());
		paint.setTextAlign(Align.CENTER);
		if (notEmpty(xyRenderer.getXTitle())) {
			canvas.drawText(xyRenderer.getXTitle(), plot.centerX(), getHeight() - renderer.getMargins()[2] / 2f, paint);
		}
		if (notEmpty(xyRenderer.getYTitle())) {
			float x = text;
			canvas.save();
			canvas.rotate(-90, x, plot.centerY());
			canvas.drawText(xyRenderer.getYTitle(), x, plot.centerY(), paint);
			canvas.restore();
		}

		// the data, kept inside the plot
		List<Shape> shapes = shapes(plot, r);
		canvas.save();
		canvas.clipRect(plot.left, plot.top - text * 1.5f, plot.right, plot.bottom);
		if (barType != null) {
			paint.setStyle(Paint.Style.FILL);
			for (Shape shape : shapes) {
				paint.setColor(colorOf(shape.series));
				canvas.drawRect(shape.bar, paint);
			}
		} else {
			paint.setStrokeWidth(2);
			Shape previous = null;
			for (Shape shape : shapes) {
				paint.setColor(colorOf(shape.series));
				if (previous != null && previous.series == shape.series) {
					canvas.drawLine(previous.x, previous.y, shape.x, shape.y, paint);
				}
				drawPoint(canvas, shape);
				previous = shape;
			}
			paint.setStrokeWidth(1);
		}
		paint.setStyle(Paint.Style.FILL);
		for (Shape shape : shapes) {
			int count = renderer.getSeriesRendererCount();
			SimpleSeriesRenderer seriesRenderer = count == 0 ? null : renderer.getSeriesRendererAt(shape.series % count);
			if (seriesRenderer != null && seriesRenderer.isDisplayChartValues()) {
				paint.setColor(seriesRenderer.getColor());
				paint.setTextAlign(seriesRenderer.getChartValuesTextAlign());
				canvas.drawText(valueFormat.format(shape.value), shape.x, shape.y - text / 2, paint);
			}
		}
		canvas.restore();
	}

	private void drawYLabel(Canvas canvas, RectF plot, float y, String label) {
		if (xyRenderer.isShowGrid()) {
			paint.setColor(Color.argb(60, 128, 128, 128));
			canvas.drawLine(plot.left, y, plot.right, y, paint);
		}
		paint.setColor(renderer.getLabelsColor());
		paint.setTextAlign(Align.RIGHT);
		canvas.drawText(label == null ? "" : label, plot.left - 4, y + renderer.getLabelsTextSize() / 3, paint);
	}

	private void drawXLabel(Canvas canvas, RectF plot, float x, String label) {
		if (xyRenderer.isShowGrid()) {
			paint.setColor(Color.argb(60, 128, 128, 128));
			canvas.drawLine(x, plot.top, x, plot.bottom, paint);
		}
		paint.setColor(xyRenderer.getXLabelsColor());
		float y = plot.bottom + renderer.getLabelsTextSize() * 1.2f;
		float angle = xyRenderer.getXLabelsAngle();
		paint.setTextAlign(angle < 0 ? Align.RIGHT : angle > 0 ? Align.LEFT : Align.CENTER);
		canvas.save();
		canvas.rotate(angle, x, y);
		canvas.drawText(label == null ? "" : label, x, y, paint);
		canvas.restore();
	}

	private void drawPoint(Canvas canvas, Shape shape) {
		int count = renderer.getSeriesRendererCount();
		SimpleSeriesRenderer seriesRenderer = count == 0 ? null : renderer.getSeriesRendererAt(shape.series % count);
		PointStyle style = PointStyle.CIRCLE;
		boolean fill = false;
		if (seriesRenderer instanceof XYSeriesRenderer) {
			style = ((XYSeriesRenderer) seriesRenderer).getPointStyle();
			fill = ((XYSeriesRenderer) seriesRenderer).isFillPoints();
		}
		paint.setStyle(fill ? Paint.Style.FILL : Paint.Style.STROKE);
		float s = POINT_SIZE;
		float x = shape.x;
		float y = shape.y;
		switch (style) {
		case SQUARE:
			canvas.drawRect(x - s, y - s, x + s, y + s, paint);
			break;
		case DIAMOND:
		case TRIANGLE:
			Path path = new Path();
			if (style == PointStyle.DIAMOND) {
				path.moveTo(x, y - s);
				path.lineTo(x + s, y);
				path.lineTo(x, y + s);
				path.lineTo(x - s, y);
			} else {
				path.moveTo(x, y - s);
				path.lineTo(x + s, y + s);
				path.lineTo(x - s, y + s);
			}
			path.close();
			canvas.drawPath(path, paint);
			break;
		default:
			canvas.drawCircle(x, y, s, paint);
		}
		paint.setStyle(Paint.Style.FILL);
	}

	private static boolean notEmpty(String s) {
		return s != null && s.length() > 0;
	}
}
