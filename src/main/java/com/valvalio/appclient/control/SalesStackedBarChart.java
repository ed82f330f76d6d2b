/*
 * Builds a single-series bar chart of per-item completion percentages from a JSON array. The chart
 * comes either as an Intent for a chart screen or as an embeddable View. Both methods read each
 * object's secondKey as the bar value and keyId as its x label, then average the values into the
 * title. They then style the renderer and pass the dataset to ChartFactory. The two paths differ
 * only in the series title, label alignment and a few color and grid settings.
 */
package com.valvalio.appclient.control;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.valvalio.appclient.domain.LoginInfo;
import com.valvalio.appclient.tools.StringUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.chart.BarChart;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.json.JSONArray;
import org.json.JSONObject;

public class SalesStackedBarChart extends AbstractDemoChart {
	/**
	 * Returns the chart name.
	 * 
	 * @return the chart name
	 */
	@Override
	public String getName() {
		return "Sales stacked bar chart";
	}

	/**
	 * Returns the chart description.
	 * 
	 * @return the chart description
	 */
	@Override
	public String getDesc() {
		return "The monthly sales for the last 2 years (stacked bar chart)";
	}

	/**
	 * Executes the chart demo.
	 * 
	 * @param context
	 *            the context
	 * @return the built intent
	 * @throws Exception 
	 */
	@Override
	public Intent executeIntent(Context context,LoginInfo loginInfo,JSONArray jarray,String QType) throws Exception {
		// A single blank title gives one series with no visible name.
		String[] titles = new String[] { "" };
		List<double[]> values = new ArrayList<double[]>();
		String yDesc = "";
		String xDesc = "完成率(%)";
		// One color for the one series of values built below.
		int[] ilist = new int[1];
		ilist[0] = Color.BLUE;
		double valuesum = 0.0;
		XYMultipleSeriesRenderer renderer = buildBarRenderer(ilist);
		int ln = jarray.length();
		double[] durvalues = new double[ln];
		// Bar i is placed at x = i+1 with its keyId as label, so the first bar sits at 1 rather
		// than 0.
		for (int i = 0; i < ln; i++) {
			JSONObject obj = jarray.getJSONObject(i);
            //完成率
			String valueb = obj.getString("secondKey").toString();
			// secondKey passes through StringUtil.toZeroString before parsing; a result that is
			// not a number makes Double.valueOf throw, which leaves the method.
			double valuep=Double.valueOf(StringUtil.toZeroString(valueb));
			durvalues[i] = valuep;
			valuesum = valuesum + valuep;

			// 此处维度
			String desc = obj.getString("keyId").toString();
			renderer.addXTextLabel(i+1, desc);
		}
		
		DecimalFormat df = new DecimalFormat("######0.00");
		// Example: values 80, 90 and 70 sum to 240 and give 80.00 in the title; an empty array
		// divides 0.0 by 0, which yields NaN.
		String ab=df.format(valuesum/ln);
		String title = "平均完成率："+ab+"%";

		values.add(durvalues);
		renderer.setXLabelsAngle(-25);
		setChartSettings(renderer, title, yDesc, xDesc, 0.5, 12.5, 0, 100, Color.BLACK,
				Color.BLACK);
		renderer.getSeriesRendererAt(0).setDisplayChartValues(true);
		// Zero numeric x labels leaves only the text labels added in the loop.
		renderer.setXLabels(0);
		renderer.setYLabels(10);
		renderer.setChartTitleTextSize(14);
		renderer.setXLabelsAlign(Paint.Align.LEFT);
		renderer.setYLabelsAlign(Paint.Align.LEFT);
		// Panning is horizontal only, so bars outside the visible x range are reached by dragging
		// sideways.
		renderer.setPanEnabled(true,false);
		renderer.setZoomRate(1.1f);
		renderer.setBarSpacing(0.5);

		// With a single series, the stacked type draws plain bars.
		return ChartFactory.getBarChartIntent(context, buildBarDataset(titles, values),
				renderer, BarChart.Type.STACKED,"横向图");
		
	}

	@Override
	public android.view.View executeView(Context context, LoginInfo loginInfo,
			JSONArray jsonArray, String QType) throws Exception {
		String[] titles = new String[] { "完成率" };
		List<double[]> values = new ArrayList<double[]>();
		String yDesc = "";
		String xDesc = "完成率(%)";
		int[] ilist = new int[1];
		ilist[0] = Color.BLUE;
		double valuesum = 0.0;
		XYMultipleSeriesRenderer renderer = buildBarRenderer(ilist);
		int ln = jsonArray.length();
		double[] durvalues = new double[ln];
		for (int i = 0; i < ln; i++) {
			JSONObject obj = jsonArray.getJSONObject(i);
            //完成率
			String valueb = obj.getString("secondKey").toString();
			double valuep=Double.valueOf(StringUtil.toZeroString(valueb));
			durvalues[i] = valuep;
			valuesum = valuesum + valuep;

			// 此处维度
			String desc = obj.getString("keyId").toString();
			renderer.addXTextLabel(i+1, desc);
		}
		
		DecimalFormat df = new DecimalFormat("######0.00");
		String ab=df.format(valuesum/ln);
		String title = "平均完成率："+ab+"%";

		values.add(durvalues);
		renderer.setXLabelsAngle(-25);
		setChartSettings(renderer, title, yDesc, xDesc, 0.5, 12.5, 0, 100, Color.BLACK,
				Color.BLACK);
		renderer.getSeriesRendererAt(0).setDisplayChartValues(true);
		renderer.setXLabels(0);
		renderer.setYLabels(10);
		renderer.setChartTitleTextSize(14);
		// Unlike executeIntent, labels are black, the grid is shown, margins are white and labels
		// align right.
		renderer.setXLabelsColor(Color.BLACK);
		renderer.setLabelsColor(Color.BLACK);
		renderer.setShowGrid(true);
		renderer.setXLabelsAlign(Paint.Align.RIGHT);
		renderer.setYLabelsAlign(Paint.Align.RIGHT);
		renderer.setPanEnabled(true,false);
		renderer.setMarginsColor(Color.WHITE);
		renderer.setZoomRate(1.1f);
		renderer.setBarSpacing(0.5);

		return ChartFactory.getBarChartView(context, buildBarDataset(titles, values),
				renderer, BarChart.Type.STACKED);
	}
}
