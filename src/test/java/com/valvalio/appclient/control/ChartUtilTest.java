/*
 * Drives ChartUtil.executeView under Robolectric with JSON rows and checks the chart it returns
 * for each chart type name. Bar types give a GraphicalView whose XY dataset holds one series per
 * figure, with x positions and axis labels taken from the rows. Pie types give a CategorySeries of
 * named slices and no XY dataset, and the bandReachRate pie reads only the first row. A missing
 * figure becomes a slice of 0, an unparseable one zeroes the whole pie, and a type name it does
 * not know gives null.
 */
package com.valvalio.appclient.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChartUtilTest {

	/**
	 * Robolectric's application context, passed as the first argument of every executeView call
	 * below.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/** The assessment income screens ask for "structure": one bar series per business, one column per row. */
	@Test
	public void structureRowsBecomeOneBarSeriesPerBusiness() throws Exception {
		// Two rows, one per column of the chart: each row's type gives the column's label, and its
		// four figures are numeric strings that executeView parses, so "12.5" becomes 12.5.
		JSONArray rows = new JSONArray("[{\"type\":\"本月\",\"guhua\":\"12.5\",\"kuandai\":\"30\",\"tianyi\":\"8\",\"itv\":\"2\"},"
				+ "{\"type\":\"上月\",\"guhua\":\"10\",\"kuandai\":\"28\",\"tianyi\":\"9.5\",\"itv\":\"1\"}]");

		GraphicalView view = (GraphicalView) new ChartUtil().executeView(context, null, rows, "structure");

		XYMultipleSeriesDataset data = view.getDataset();
		// One series per business field (guhua, kuandai, tianyi and itv, in that order), titled by
		// the names below.
		assertEquals(4, data.getSeriesCount());
		String[] titles = { "固话", "宽带", "天翼", "ITV" };
		double[][] expected = { { 12.5, 10 }, { 30, 28 }, { 8, 9.5 }, { 2, 1 } };
		for (int s = 0; s < 4; s++) {
			assertEquals(titles[s], data.getSeriesAt(s).getTitle());
			assertEquals(2, data.getSeriesAt(s).getItemCount());
			for (int k = 0; k < 2; k++) {
				// X positions are 1-based row indexes: row 0 sits at x 1 and row 1 at x 2,
				// matching the text labels checked after the loop.
				assertEquals(k + 1, data.getSeriesAt(s).getX(k), 0);
				assertEquals(expected[s][k], data.getSeriesAt(s).getY(k), 0);
			}
		}
		XYMultipleSeriesRenderer renderer = (XYMultipleSeriesRenderer) view.getRenderer();
		assertEquals("本月", renderer.getXTextLabel(1.0));
		assertEquals("上月", renderer.getXTextLabel(2.0));
		// The y axis tops out at the largest figure over all series and rows: of 12.5, 30, 8, 2,
		// 10, 28, 9.5 and 1 that is 30, with no headroom added.
		assertEquals(30, renderer.getYAxisMax(), 0);
	}

	@Test
	public void bandReachRateFirstRowBecomesTwoNamedSlices() throws Exception {
		// If the second row were read, its 1 and 1 would change both slices, so the values 120 and
		// 380 below show that only the first row is used.
		JSONArray rows = new JSONArray("[{\"enterpriceReachNum\":\"120\",\"publicReachNum\":\"380\"},"
				+ "{\"enterpriceReachNum\":\"1\",\"publicReachNum\":\"1\"}]");

		GraphicalView view = (GraphicalView) new ChartUtil().executeView(context, null, rows, "bandReachRate");

		CategorySeries slices = view.getCategorySeries();
		assertEquals(2, slices.getItemCount());
		assertEquals("政企", slices.getCategory(0));
		assertEquals(120, slices.getValue(0), 0);
		assertEquals("公众", slices.getCategory(1));
		assertEquals(380, slices.getValue(1), 0);
		// A pie carries its data in the category series, so the view holds no XY dataset.
		assertNull(view.getDataset());
	}

	/** The smart-phone sales pie: each slice shows the count of its own kind. */
	@Test
	public void smartPhoneSalesSlicesShowTheirOwnCounts() throws Exception {
		JSONArray rows = new JSONArray("[{\"smart4g\":\"60\",\"smart3g\":\"20\",\"smartn3g\":\"15\",\"smart2g\":\"5\"}]");

		CategorySeries slices = ((GraphicalView) new ChartUtil().executeView(context, null, rows, "QSmartSalesAFlow")).getCategorySeries();

		assertEquals("4G智能机", slices.getCategory(0));
		assertEquals(60, slices.getValue(0), 0);
		assertEquals("3G智能机", slices.getCategory(1));
		assertEquals(20, slices.getValue(1), 0);
		// a kind the answer leaves out is a slice of 0
		rows = new JSONArray("[{\"smart4g\":\"60\",\"smart3g\":\"20\",\"smartn3g\":\"15\"}]");
		slices = ((GraphicalView) new ChartUtil().executeView(context, null, rows, "QSmartSalesAFlow")).getCategorySeries();
		// Without smart2g, the fourth slice (index 3) is 0 instead of the call failing.
		assertEquals(0, slices.getValue(3), 0);
	}

	/** 住宅宽带渗透率, as its sibling charts: first_area_id is the current area's bar, areaId the whole district's. */
	@Test
	public void houseBandPermeateRateBarsAreTheAreaThenTheDistrict() throws Exception {
		// Here a single row yields both points of one series, so the bars come from two fields of
		// one row, not from rows as in the structure chart.
		JSONArray rows = new JSONArray("[{\"first_area_id\":\"40\",\"areaId\":\"55\"}]");

		GraphicalView view = (GraphicalView) new ChartUtil().executeView(context, null, rows, "houseBandPermeateRate");

		XYMultipleSeriesRenderer renderer = (XYMultipleSeriesRenderer) view.getRenderer();
		assertEquals("当前区域", renderer.getXTextLabel(1.0));
		assertEquals(40, view.getDataset().getSeriesAt(0).getY(0), 0);
		assertEquals("全区", renderer.getXTextLabel(2.0));
		assertEquals(55, view.getDataset().getSeriesAt(0).getY(1), 0);
	}

	/** A figure that is not a number leaves the pie's slices at 0 instead of failing the chart. */
	@Test
	public void aFigureThatIsNotANumberLeavesThePieAtZero() throws Exception {
		// "1,200" has a thousands comma, so it does not parse; the valid "300" is dropped as well,
		// as the slice 1 check shows, so one bad figure zeroes every slice.
		JSONArray rows = new JSONArray("[{\"terminalCosts\":\"1,200\",\"developmentRemuneration\":\"300\"}]");
		CategorySeries slices = ((GraphicalView) new ChartUtil().executeView(context, null, rows, "costAnalysis")).getCategorySeries();
		assertEquals(4, slices.getItemCount());
		// Slice labels join a name and the value as a double, hence ":0.0" after the failed parse;
		// the pie still has four slices although the row names only two fields.
		assertEquals("终端:0.0", slices.getCategory(0));
		assertEquals(0, slices.getValue(1), 0);
		// One row carries "-" in the first-slice field of each of four pie types, and each type is
		// run against that row in turn.
		rows = new JSONArray("[{\"shiftIn\":\"-\",\"smart4g\":\"-\",\"enterpriceReachNum\":\"-\",\"smartphoneReachNum\":\"-\"}]");
		for (String type : new String[] { "subStationShiftInOut", "QSmartSalesAFlow", "bandReachRate", "smartphoneReachRate" }) {
			slices = ((GraphicalView) new ChartUtil().executeView(context, null, rows, type)).getCategorySeries();
			// The type name is the assertion message, so a failure names the chart that broke.
			assertEquals(type, 0, slices.getValue(0), 0);
		}
	}

	@Test
	public void unknownTypeGivesNoView() throws Exception {
		// A type name that executeView does not know gives null rather than an exception.
		assertNull(new ChartUtil().executeView(context, null, new JSONArray("[{\"value\":\"1\"}]"), "noSuchChart"));
	}
}
