/*
 * Builds achartengine line charts with the inherited buildRenderer, buildDataset and
 * setChartSettings helpers. executeIntent ignores its data arguments and returns an Intent for a
 * fixed chart of four series over twelve months. executeView plots one series from the given
 * JSONArray and returns a View. It uses each item's statCycleId as a text label at x = index + 1
 * and its targetValue as the y value, and it sizes the y axis from those values.
 */
package com.valvalio.appclient.control;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint.Align;
import android.view.View;

import com.valvalio.appclient.domain.LoginInfo;
import com.valvalio.appclient.tools.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.chart.PointStyle;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.json.JSONArray;
import org.json.JSONObject;

public class AverageTemperatureChart extends AbstractDemoChart{
	
	@Override
	public String getName() {
		return "Average temperature";
	}
	
	@Override
	public String getDesc() {
		return "The average temperature in 4 Greek islands (line chart)";
	}
	@Override
	public Intent executeIntent(Context context,LoginInfo loginInfo,JSONArray data,String QType)
			throws Exception {
		// Each array here has four entries, one per series in title order.
		String[] titles = new String[] { "Crete", "Corfu", "Thassos", "Skiathos"};
		List<double[]> x = new ArrayList<double[]>();
		for (int i = 0; i < titles.length; i++) {
			x.add(new double[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 });
		}		
		List<double[]> values = new ArrayList<double[]>();
		values.add(new double[] { 12.3, 12.5, 13.8, 16.8, 20.4, 24.4, 26.4, 26.1, 23.6, 20.3, 17.2,13.9 });
		values.add(new double[] { 10, 10, 12, 15, 20, 24, 26, 26, 23, 18, 14, 11 });
		values.add(new double[] { 5, 5.3, 8, 12, 17, 22, 24.2, 24, 19, 15, 9, 6 });
		values.add(new double[] { 9, 10, 11, 15, 19, 23, 26, 25, 22, 18, 13, 10 });
		int[] colors = new int[] { Color.BLUE, Color.GREEN, Color.CYAN, Color.YELLOW };
		PointStyle[] styles = new PointStyle[] { PointStyle.CIRCLE, PointStyle.DIAMOND, PointStyle.TRIANGLE, PointStyle.SQUARE };
		XYMultipleSeriesRenderer renderer = buildRenderer(colors, styles);
		int length = renderer.getSeriesRendererCount();
		for (int i = 0; i < length; i++) {
			((XYSeriesRenderer) renderer.getSeriesRendererAt(i)).setFillPoints(true);
		}
		// An x range from 0.5 to 12.5 leaves half a unit on either side of months 1 to 12.
		setChartSettings(renderer, "Average temperature", "Month", "Temperature", 0.5, 12.5, -10, 40, Color.LTGRAY, Color.LTGRAY);
		renderer.setXLabels(12);
		renderer.setYLabels(10);
		renderer.setShowGrid(true);
		renderer.setXLabelsAlign(Align.RIGHT);
		renderer.setYLabelsAlign(Align.RIGHT);
		renderer.setZoomButtonsVisible(true);
		// In achartengine's xmin, xmax, ymin, ymax order, x pans and zooms within -10 to 20 and y
		// within -10 to 40.
		renderer.setPanLimits(new double[] { -10, 20, -10, 40 });
		renderer.setZoomLimits(new double[] { -10, 20, -10, 40 });
		return ChartFactory.getLineChartIntent(context, buildDataset(titles, x, values), renderer, "Average temperature");
	}
	
	@Override
	public View executeView(Context context,LoginInfo loginInfo,JSONArray data,String QType)
			throws Exception {
		String[] titles = new String[] { "收入"};
		String xDesc = "收入(万元)";
		String title = "";
		String yDesc = "";
		List<double[]> values = new ArrayList<double[]>();
		
		int[] colors = new int[] {  Color.BLUE };
		PointStyle[] styles = new PointStyle[] {  PointStyle.DIAMOND };
		XYMultipleSeriesRenderer renderer = buildRenderer(colors, styles);
		// These defaults last only when data is empty, because the first item overwrites both.
		// With no items, the padding below gives a y range of 0 to 11000.
		double maxv=10000,minv=0;
		
		// Each of the ln items becomes one point.
		int ln = data.length();//集合长度
		
		List<double[]> x = new ArrayList<double[]>();
		for (int i = 0; i < titles.length; i++) {
			double[] va = new double[ln];//取数组数据的长度
			// Fills va with 1 to ln. For example, ln = 3 gives {1, 2, 3}, which matches the x
			// positions of the text labels added below.
			for(int j=1;j<ln+1;j++){
				va[j-1]=j;
			}
			x.add(va);
		}
		double[] values1=new double[ln];
		for(int v=0;v<ln;v++){
			JSONObject bean=data.getJSONObject(v);
			// JSONObject.getString throws JSONException when the key is missing, and the exception
			// propagates out of executeView.
			String value = bean.getString("statCycleId").toString();
			renderer.addXTextLabel(v+1, value);
			String valuea = bean.getString("targetValue").toString();
			// The string passes through StringUtil.toZeroString before Double.valueOf. A value
			// that Double.valueOf cannot parse throws NumberFormatException.
			double valueb=Double.valueOf(StringUtil.toZeroString(valuea));
			values1[v]=valueb;
			// The first item seeds both bounds. After that, !(maxv > valueb) raises the maximum
			// when the value is greater than or equal to it. For values 300, 200 and 500, the
			// result is minv 200 and maxv 500.
			if(v==0){
				maxv=valueb;
				minv=valueb;
			}else{
				if(!(maxv>valueb)){
					maxv=valueb;
				}
				if(minv>valueb){
					minv=valueb;
				}
			}
			
		}
		values.add(values1);
		
		int length = renderer.getSeriesRendererCount();
		for (int i = 0; i < length; i++) {
			((XYSeriesRenderer) renderer.getSeriesRendererAt(i)).setFillPoints(true);
		}
		for (int i = 0; i < length; i++) {
			SimpleSeriesRenderer seriesRenderer = renderer.getSeriesRendererAt(i);
			seriesRenderer.setDisplayChartValues(true);
			// Draws each point's value above it, spaced by 30 pixels.
			seriesRenderer.setDisplayChartValuesDistance(30);
		}
		// Pads the y range by 10% of each bound's size below the minimum and above the maximum. For example, 200 to 500
		// becomes 180 to 550.
		double yMin = minv - Math.abs(minv)*10/100;
		double yMax = maxv + Math.abs(maxv)*10/100;
		// This only happens when the minimum and maximum are both 0, since otherwise the padding
		// separates the bounds. In that case the range becomes 0 to 1.
		if (yMax == yMin) {
			yMax = yMin + 1;
		}
		setChartSettings(renderer, title, yDesc, xDesc, 0.5, 12.5, yMin, yMax, Color.BLACK, Color.BLACK);
		renderer.setXLabelsAngle(-25);
		// No numeric x labels are drawn, so the axis shows only the statCycleId text labels added
		// in the loop.
		renderer.setXLabels(0);
		renderer.setYLabels(10);
		// Called after setChartSettings, so it replaces any x minimum that call set.
		renderer.setXAxisMin(-0.5);
		renderer.setXLabelsColor(Color.BLACK);
		renderer.setLabelsColor(Color.BLACK);
		renderer.setShowGrid(true);
		renderer.setXLabelsAlign(Align.RIGHT);
		renderer.setYLabelsAlign(Align.RIGHT);
		renderer.setZoomButtonsVisible(true);
		renderer.setMarginsColor(Color.WHITE);
		renderer.setShowGrid(true);
		// Margins are given in top, left, bottom, right order.
		renderer.setMargins(new int[]{ 20, 55, 35, 20 });
		renderer.setZoomButtonsVisible(true);
		renderer.setFitLegend(true);
		System.out.println(x.size());
		System.out.println(values.size());
		return ChartFactory.getLineChartView(context, buildDataset(titles, x, values), renderer);
	}
}
