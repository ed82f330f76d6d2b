/*
 * Tests the contract manager's dashboard, ContractMainActivity, together with the area picker, its
 * hosted tabs and the analysis screens they open. The @Before method logs in as a contract manager
 * and registers canned replies for areas, income, costs, arrears, user arrival and development.
 * Tests read hosted tab activities and charts through Views helpers and ManagerChangeTest.chartIn,
 * and compare chart values against numbers traced from those replies. Started intents are built
 * into new activities, and next() checks that each analysis screen finishes as it moves on.
 */
package com.valvalio.appclient.activity.contract;

import static com.valvalio.appclient.Backend.requested;
import static com.valvalio.appclient.Views.hosted;
import static com.valvalio.appclient.Views.open;
import static com.valvalio.appclient.Views.tap;
import static com.valvalio.appclient.Views.text;
import static com.valvalio.appclient.activity.contract.ManagerChangeTest.chartIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.valvalio.appclient.Backend;
import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.archive.ServMsgMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The contract manager's dashboard: ContractMainActivity, its tabs and the screens they open. */
@RunWith(RobolectricTestRunner.class)
public class ContractDashboardTest {

	/**
	 * Three income rows: the first fills the dashboard's table (1.5万元 from guhua) and the second's
	 * total, 7.7, is what the income screen shows.
	 */
	static final String OVERALL = "[{\"type\":\"考核\",\"guhua\":\"1.5\",\"kuandai\":\"2\",\"tianyi\":\"3\",\"itv\":\"0.5\",\"other\":\"1\",\"total\":\"8\"},"
			+ "{\"type\":\"上月\",\"guhua\":\"1.2\",\"kuandai\":\"2\",\"tianyi\":\"3\",\"itv\":\"0.5\",\"other\":\"1\",\"total\":\"7.7\"},"
			+ "{\"type\":\"同比\",\"guhua\":\"1\",\"kuandai\":\"1\",\"tianyi\":\"1\",\"itv\":\"1\",\"other\":\"1\",\"total\":\"5\"}]";

	@Before
	public void serve() throws Exception {
		Backend.fresh();
		// Logs in with ifContract set to 1 and an empty salesManagerType, the values under which
		// home leads to the contract dashboard.
		Backend.loggedIn("salesManagerType", "", "ifContract", "1");
		// Area 301, 鼓楼区, is first; it is the area shown at start and sent as areaId or areaID
		// until another is picked.
		Backend.put("JSONData/QueryOtherStation.json",
				"[{\"AreaID\":\"301\",\"AreaName\":\"鼓楼区\"},{\"AreaID\":\"302\",\"AreaName\":\"台江区\"}]");
		Backend.put("JSONOverallRevenue/QueryOverall.json", OVERALL);
		Backend.put("JSONOverallRevenue/QueryCompensationCosts.json", "[{\"terminalCosts\":\"1200\",\"developmentRemuneration\":\"300\","
				+ "\"maintainRemuneration\":\"200\",\"otherCosts\":\"100\",\"costNet\":\"5\",\"salesNet\":\"-2\"}]");
		Backend.put("JSONOverallRevenue/QueryArrears.json", "[{\"lastArrears\":\"10\",\"arrearsRecovery\":\"6\",\"recoveredAmounts\":\"4\"}]");
		Backend.put("JSONOverallRevenue/QueryArrearsGrid.json", "[{\"grid_name\":\"一网格\",\"owe_value\":\"3\"},{\"grid_name\":\"二网格\",\"owe_value\":\"5\"}]");
		Backend.put("JSONOverallRevenue/QueryArrearsContractNub.json", "[{\"acct_name\":\"甲公司\",\"owe_value\":\"1\",\"overdue_value\":\"0.5\",\"owe_cycle\":\"3\",\"tele_num\":\"88001\"},"
				+ "{\"acct_name\":\"乙公司\",\"owe_value\":\"2\",\"overdue_value\":\"1\",\"owe_cycle\":\"2\",\"tele_num\":\"88002\"}]");
		Backend.put("JSONUserArriveServlet/queryUserArrive.json", "[{\"type\":\"1月\",\"chuzhangcunliang\":\"100\",\"chuzhangxinzeng\":\"20\"},"
				+ "{\"type\":\"2月\",\"chuzhangcunliang\":\"110\",\"chuzhangxinzeng\":\"25\"}]");
		Backend.put("JSONUserArriveServlet/querySmartphoneRanking.json", "[{\"spec_name\":\"甲机\",\"terminal_cnt\":\"40\"},{\"spec_name\":\"乙机\",\"terminal_cnt\":\"30\"}]");
		Backend.put("JSONUserArriveServlet/queryUserArriveGrowth.json", "[{\"type\":\"1\",\"report_value\":\"3\"},{\"type\":\"2\",\"report_value\":\"4\"}]");
		Backend.put("JSONDevelopViewServlet/queryNewDevelopTotal.json", "[{\"name\":\"落地自己\",\"value\":\"12\"},{\"name\":\"落地他人\",\"value\":\"4\"}]");
		Backend.put("JSONDevelopViewServlet/queryDownDevelopTotal.json", "[{\"name\":\"落地自己\",\"value\":\"9\"},{\"name\":\"他人落地\",\"value\":\"2\"}]");
	}

	@Test
	public void contractManagersHomeShowsTheAreaTreeAndTheOverview() throws Exception {
		Backend.put("JSONServ/QServListByArea.json", "[{\"servId\":\"71\",\"servName\":\"张一\",\"accNbr\":\"18900000001\",\"servAddr\":\"一路\",\"typeNm\":\"新装\"},"
				+ "{\"servId\":\"72\",\"servName\":\"张二\",\"accNbr\":\"18900000002\",\"servAddr\":\"二路\",\"typeNm\":\"新装\"}]");
		// the area's user-change list (reached through the manifest with its extras)
		ManagerDevelopDetailListActivity list = Robolectric.buildActivity(ManagerDevelopDetailListActivity.class,
				new Intent().putExtra("flag", "1").putExtra("statCycleId", "202403")).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.listCommonValue);
		assertTrue(Backend.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2));
		assertEquals("新增用户", text(list, R.id.txt_param_name2));
		// The list's query carries the intent's flag and statCycleId, the user's area 301 and the
		// first page.
		assertTrue(requested("QType=QServListByArea&latnId=25&flag=1&statCycleId=202403&areaId=301&pageNum=1"));
		// Row 1 is servId 72, passed on to ServMsgMainActivity.
		shadowOf(lv).performItemClick(1);
		Intent serv = shadowOf(list).getNextStartedActivity();
		assertEquals(ServMsgMainActivity.class.getName(), serv.getComponent().getClassName());
		assertEquals("72", serv.getStringExtra("servId"));

		// a contract manager's home (bottom bar) is the contract dashboard
		tap(list, R.id.iv_home);
		Intent home = shadowOf(list).getNextStartedActivity();
		assertEquals(ContractMainActivity.class.getName(), home.getComponent().getClassName());
		ContractMainActivity main = Robolectric.buildActivity(ContractMainActivity.class, home).setup().get();
		assertEquals("鼓楼区", text(main, R.id.editText_areaShow));
		assertTrue(Backend.waitFor(() -> requested("JSONData?queryType=QueryOtherStation&areaId=120000001")));

		// the 总览 tab: income table and its chart
		OverallViewActivity overall = hosted(main, OverallViewActivity.class);
		// Spaces are removed because the income view pads its text; the chart is awaited in the
		// same poll.
		assertTrue(Backend.waitFor(() -> "1.5万元".equals(text(overall, R.id.b_phone_).replace(" ", ""))
				&& chartIn(overall, R.id.Histogram) != null));
		// Series 2 holding 3.0 at index 0 matches only the tianyi field, so chart series follow
		// fields, not rows.
		assertEquals(3.0, chartIn(overall, R.id.Histogram).getDataset().getSeriesAt(2).getY(0), 0);

		// the area picker: a confirm without a pick keeps it open, cancel closes it
		tap(main, R.id.editText_areaShow);
		AlertDialog unpicked = (AlertDialog) ShadowDialog.getLatestDialog();
		// A confirm with no area picked leaves the dialog showing, checked before cancel closes
		// it.
		tap(unpicked.getButton(DialogInterface.BUTTON_POSITIVE));
		assertTrue(Backend.waitFor(() -> true) && unpicked.isShowing());
		tap(unpicked.getButton(DialogInterface.BUTTON_NEGATIVE));
		assertTrue(Backend.waitFor(() -> !unpicked.isShowing()));
		// pick 台江区
		tap(main, R.id.editText_areaShow);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView tree = dialog.getListView();
		assertTrue(Backend.waitFor(() -> tree.getAdapter().getCount() == 2));
		// getView builds row 1, 台江区, from the adapter so its radio button can be clicked.
		View row = tree.getAdapter().getView(1, null, tree);
		((RadioButton) row.findViewById(R.id.radio_btn)).performClick();
		tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		assertTrue(Backend.waitFor(() -> "台江区".equals(text(main, R.id.editText_areaShow))));
		// the dashboard starts again, its 总览 asking for the picked area
		ContractMainActivity again = open(main, ContractMainActivity.class);
		assertEquals("台江区", text(again, R.id.editText_areaShow));
		hosted(again, OverallViewActivity.class);
		// After restart the income query asks for area 302, the picked 台江区.
		assertTrue(Backend.waitFor(() -> requested("queryType=QueryOverall&areaID=302&latnID=25")));
	}

	@Test
	public void thePickedAreaStaysCheckedWhenARowAboveExpands() throws Exception {
		ContractMainActivity main = Robolectric.buildActivity(ContractMainActivity.class, new Intent()).setup().get();
		tap(main, R.id.editText_areaShow);
		ListView tree = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		assertTrue(Backend.waitFor(() -> tree.getAdapter().getCount() == 2));
		((RadioButton) tree.getAdapter().getView(1, null, tree).findViewById(R.id.radio_btn)).performClick();
		// 鼓楼区 opens above the picked 台江区
		Backend.put("JSONData/QueryOtherStation.json", "[{\"AreaID\":\"311\",\"AreaName\":\"鼓东街道\"}]");
		// Expanding 鼓楼区 inserts its one child row under it, so the tree grows from 2 to 3 rows.
		tree.getAdapter().getView(0, null, tree).findViewById(R.id.layout1).performClick();
		assertTrue(Backend.waitFor(() -> tree.getAdapter().getCount() == 3));
		// The pick follows the area: 台江区 moved from row 1 to row 2 and keeps its check there,
		// while row 1, now the new child, stays unchecked.
		assertFalse(((RadioButton) tree.getAdapter().getView(1, null, tree).findViewById(R.id.radio_btn)).isChecked());
		assertTrue(((RadioButton) tree.getAdapter().getView(2, null, tree).findViewById(R.id.radio_btn)).isChecked());
	}

	@Test
	public void aFailedAreaLoadClosesTheLoadingDialogAndSaysSo() throws Exception {
		ContractMainActivity main = Robolectric.buildActivity(ContractMainActivity.class, new Intent()).setup().get();
		tap(main, R.id.editText_areaShow);
		ListView tree = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		assertTrue(Backend.waitFor(() -> tree.getAdapter().getCount() == 2));
		// A reply that is not JSON makes the expansion fail.
		Backend.put("JSONData/QueryOtherStation.json", "服务暂不可用");
		tree.getAdapter().getView(0, null, tree).findViewById(R.id.layout1).performClick();
		// Taken right after the click, the latest dialog is the loading one, before the reply is
		// handled.
		ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(Backend.waitFor(() -> "请求数据失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(loading.isShowing());
	}

	@Test
	public void overviewPanelsAndMonthPicker() throws Exception {
		ContractMainActivity main = Robolectric.buildActivity(ContractMainActivity.class, new Intent()).setup().get();
		OverallViewActivity o = hosted(main, OverallViewActivity.class);
		assertTrue(Backend.waitFor(() -> chartIn(o, R.id.Histogram) != null));

		// a month picked on the income panel reloads the income
		Backend.put("JSONOverallRevenue/QueryOverall.json", "[{\"type\":\"考核\",\"guhua\":\"2.5\",\"kuandai\":\"2\",\"tianyi\":\"3\",\"itv\":\"0.5\",\"other\":\"1\",\"total\":\"9\"}]");
		tap(o, R.id.select_month);
		DatePickerDialog pick = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The picker's month is zero-based, so month 1 becomes the cycle ending in 02 in the
		// query.
		pick.updateDate(2024, 1, 1);
		tap(pick.getButton(DialogInterface.BUTTON_POSITIVE));
		assertTrue(Backend.waitFor(() -> requested("queryType=QueryOverall&areaID=301&latnID=25&statcycleId=202402")));
		// a month with one row fills the first line of the table
		assertTrue(Backend.waitFor(() -> "2.5万元".equals(text(o, R.id.b_phone_).replace(" ", ""))));
		// A month picked on the income panel does not ask for costs.
		assertFalse(requested("QueryCompensationCosts"));

		tap(o, R.id.serv_arrive_radio);
		assertTrue(Backend.waitFor(() -> chartIn(o, R.id.picture_content_one) != null && chartIn(o, R.id.picture_content_two) != null));
		// 110 is the second month's chuzhangcunliang, series 0 at index 1.
		assertEquals(110.0, chartIn(o, R.id.picture_content_one).getDataset().getSeriesAt(0).getY(1), 0);
		// 40 is the first phone's terminal_cnt.
		assertEquals(40.0, chartIn(o, R.id.picture_content_two).getDataset().getSeriesAt(0).getY(0), 0);

		tap(o, R.id.own_analyse_radio);
		ListView arrears = (ListView) o.findViewById(R.id.listview_c);
		assertTrue(Backend.waitFor(() -> chartIn(o, R.id.Histogram_) != null && arrears.getAdapter() != null
				&& arrears.getAdapter().getCount() == 2));
		// 5 is the owe_value of the second grid row.
		assertEquals(5.0, chartIn(o, R.id.Histogram_).getDataset().getSeriesAt(0).getY(1), 0);

		// cost analysis asks for the user's own area
		tap(o, R.id.cost_analyse_radio);
		assertTrue(Backend.waitFor(() -> chartIn(o, R.id.picture) != null));
		assertTrue(requested("queryType=QueryCompensationCosts&areaID=301&latnID=25"));
		// The first cost slice is terminalCosts, 1200.
		assertEquals(1200.0, chartIn(o, R.id.picture).getCategorySeries().getValue(0), 0);
	}

	@Test
	public void developmentChartsOpenTheBreakdown() throws Exception {
		Backend.put("JSONDevelopViewServlet/queryDevelopOfferDetail.json", "[{\"bigTypeId\":\"1\",\"typeId\":\"11\",\"typeName\":\"融合套餐\",\"typeValue\":\"7\"},"
				+ "{\"bigTypeId\":\"1\",\"typeId\":\"12\",\"typeName\":\"单宽带\",\"typeValue\":\"5\"}]");
		Backend.put("JSONDevelopViewServlet/queryMaxDevelopDetailValue.json", "[{\"typeName\":\"合计\",\"typeValue\":\"12\"},"
				+ "{\"typeName\":\"固话\",\"typeValue\":\"4\"},{\"typeName\":\"宽带\",\"typeValue\":\"8\"}]");
		ContractMainActivity main = Robolectric.buildActivity(ContractMainActivity.class, new Intent()).setup().get();
		tap(main, R.id.radio_button1);
		ManagerDevelopViewActivity dev = hosted(main, ManagerDevelopViewActivity.class);
		assertTrue(Backend.waitFor(() -> chartIn(dev, R.id.newDevelop) != null && chartIn(dev, R.id.downDevelop) != null));
		// 12 is the first newDevelop value; 2 is the second downDevelop value.
		assertEquals(12.0, chartIn(dev, R.id.newDevelop).getDataset().getSeriesAt(0).getY(0), 0);
		assertEquals(2.0, chartIn(dev, R.id.downDevelop).getDataset().getSeriesAt(0).getY(1), 0);

		tap(chartIn(dev, R.id.downDevelop));
		Intent detailIntent = shadowOf(dev).getNextStartedActivity();
		// Tapping the down-development chart passes flagId1 "3".
		assertEquals("3", detailIntent.getStringExtra("flagId1"));
		ManagerDevelopDetailActivity detail = Robolectric.buildActivity(ManagerDevelopDetailActivity.class, detailIntent).setup().get();
		ListView lv = (ListView) detail.findViewById(R.id.listProductValue);
		assertTrue(Backend.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2
				&& text(detail, R.id.txtView_SubTitle).length() > 0));
		// The subtitle is built from the max-detail reply: the 合计 row's 12 as the total, then each
		// other row with its count.
		assertEquals("落地发展落地自己区域共12个用户,其中:固话:4个;宽带:8个.", text(detail, R.id.txtView_SubTitle));
		assertEquals("他人发展落地自己", text(detail, R.id.radio_button1));

		tap(detail, R.id.cust);
		// The customer tab first asks with flagId 2 and an empty statcycleId; radio_button1 then
		// switches to flagId 3.
		assertTrue(Backend.waitFor(() -> requested("queryType=queryDevelopCustDetail&latnId=25&flagId=2&statcycleId=")));
		tap(detail, R.id.radio_button1);
		assertTrue(Backend.waitFor(() -> requested("queryType=queryDevelopCustDetail&latnId=25&flagId=3")));
		tap(detail, R.id.sales);
		assertTrue(Backend.waitFor(() -> requested("queryType=queryDevelopSalesDetail&latnId=25&flagId=3")));
	}

	@Test
	public void incomeArrivalArrearsAndCostScreensLeadToEachOther() throws Exception {
		ManagerDevelopViewActivity dev = Robolectric.buildActivity(ManagerDevelopViewActivity.class, new Intent()).setup().get();
		tap(dev, R.id.rb_total);
		AssessmentIncomeActivity income = Robolectric.buildActivity(AssessmentIncomeActivity.class,
				shadowOf(dev).getNextStartedActivity()).setup().get();
		assertTrue(Backend.waitFor(() -> chartIn(income, R.id.Histogram) != null));
		// 7.7 is the total of the second OVERALL row.
		assertEquals("7.7万元", text(income, R.id.p_total_).replace(" ", ""));

		UserArriveActivity arrive = Robolectric.buildActivity(UserArriveActivity.class, next(income, R.id.bn4)).setup().get();
		assertTrue(Backend.waitFor(() -> chartIn(arrive, R.id.picture_content_one) != null));
		// 25 is the second month's chuzhangxinzeng, series 1 at index 1.
		assertEquals(25.0, chartIn(arrive, R.id.picture_content_one).getDataset().getSeriesAt(1).getY(1), 0);

		ArrearsAnalysisActivity arrears = Robolectric.buildActivity(ArrearsAnalysisActivity.class, next(arrive, R.id.bn5)).setup().get();
		ListView lv = (ListView) arrears.findViewById(R.id.listview_c);
		assertTrue(Backend.waitFor(() -> chartIn(arrears, R.id.Histogram_) != null && lv.getAdapter() != null && lv.getAdapter().getCount() == 2));
		// a month with no arrears shows none of the last month's
		for (String query : new String[] { "QueryArrears", "QueryArrearsGrid", "QueryArrearsContractNub" }) {
			Backend.put("JSONOverallRevenue/" + query + ".json", "[]");
		}
		tap(arrears, R.id.home_month);
		DatePickerDialog pick = (DatePickerDialog) ShadowDialog.getLatestDialog();
		pick.updateDate(2024, 1, 1);
		tap(pick.getButton(DialogInterface.BUTTON_POSITIVE));
		assertTrue(Backend.waitFor(() -> requested("QueryArrearsContractNub&areaID=301&latnID=25&statcycleId=202402")));
		// With empty replies the chart is removed, the list is not shown and the ranking text is
		// cleared rather than left from the earlier month.
		assertTrue(chartIn(arrears, R.id.Histogram_) == null && !lv.isShown() && text(arrears, R.id.rank_directions).isEmpty());

		CostAnalysisActivity cost = Robolectric.buildActivity(CostAnalysisActivity.class, next(arrears, R.id.bn6)).setup().get();
		assertTrue(Backend.waitFor(() -> chartIn(cost, R.id.picture) != null));
		// The text takes its 5% from costNet.
		assertTrue(text(cost, R.id.rank_direction).contains("终端成本较上月净增5%"));
		assertTrue(requested("queryType=QueryCompensationCosts&areaID=301&latnID=25"));

		// back to income from cost
		assertEquals(AssessmentIncomeActivity.class.getName(), next(cost, R.id.b_income).getComponent().getClassName());
	}

	@Test
	public void noCostDataShowsZeroGrowth() throws Exception {
		Backend.put("JSONOverallRevenue/QueryCompensationCosts.json", "[]");
		CostAnalysisActivity cost = Robolectric.buildActivity(CostAnalysisActivity.class, new Intent()).setup().get();
		// With no cost rows the growth reads 0% and the first chart slice holds 1.0.
		assertTrue(Backend.waitFor(() -> text(cost, R.id.rank_direction).contains("净增0%")));
		assertEquals(1.0, chartIn(cost, R.id.picture).getCategorySeries().getValue(0), 0);
	}

	/**
	 * Taps a navigation radio, returns the intent it started and asserts that the current screen
	 * is finishing.
	 */
	static Intent next(Activity a, int radio) {
		tap(a, radio);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertTrue(a.isFinishing());
		return i;
	}
}
