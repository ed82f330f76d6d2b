/*
 * Robolectric tests for the branch dashboards. Each test first stores JSON answers with
 * Backend.put, keyed by servlet path and query name. It then builds BranchMainActivity, or a
 * screen directly, and gets hosted tab screens through Views.hosted, which builds a new activity
 * from the current tab's intent. Each test waits with await until the app's threads have filled
 * views, then checks texts, chart series, list counts and the query strings that Backend.requested
 * reports. An answer must be stored before the tap, selection or setup that sends its request, and
 * every test relies on the session that login sets up.
 */
package com.valvalio.appclient.activity.archive;

import static com.valvalio.appclient.Backend.requested;
import static com.valvalio.appclient.Backend.requests;
import static com.valvalio.appclient.Views.click;
import static com.valvalio.appclient.Views.count;
import static com.valvalio.appclient.Views.hosted;
import static com.valvalio.appclient.Views.open;
import static com.valvalio.appclient.Views.rowText;
import static com.valvalio.appclient.Views.tap;
import static com.valvalio.appclient.Views.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.valvalio.appclient.Backend;
import com.valvalio.appclient.R;
import com.valvalio.appclient.Views;
import com.valvalio.appclient.activity.BranchCostActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import org.achartengine.GraphicalView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The branch dashboards: BranchMainActivity's sign-in and tabs, and the screens its tabs host. */
@RunWith(RobolectricTestRunner.class)
public class BranchTest {

	/**
	 * Path prefixes: a stored answer's key is prefix + query name + ".json", e.g. RANK +
	 * "QMyRank.json".
	 */
	private static final String RANK = "JSONOverallRevenue/";
	private static final String OPER = "JSONOperatorRresponsibilityServlet/";
	private static final String ARRIVE = "JSONUserArriveServlet/";

	/**
	 * Runs before every test. Backend.fresh comes first, then loggedIn with key/value pairs. The
	 * 202405 and 20240510 cycles are what the later asserts expect, e.g. statcycleId=202405 in
	 * requests and "2024-05" on date buttons.
	 */
	@Before
	public void login() throws Exception {
		Backend.fresh();
		Backend.loggedIn("statCycleId", "202405", "dayStatCycleId", "20240510");
	}

	// ------------------------------------------------------------------ helpers

	private static void await(BooleanSupplier condition) {
		// Fails the test when Backend.waitFor gives up. Views notes that waitFor lasts 10 s at
		// most, so a condition that is never met fails the test instead of hanging it.
		assertTrue(Backend.waitFor(condition));
	}

	/**
	 * Looks only at the container's direct children and gives the first GraphicalView. It returns
	 * null until the screen has added a chart, which lets awaits poll on it.
	 */
	private static GraphicalView chart(View container) {
		ViewGroup g = (ViewGroup) container;
		for (int i = 0; i < g.getChildCount(); i++) {
			if (g.getChildAt(i) instanceof GraphicalView) {
				return (GraphicalView) g.getChildAt(i);
			}
		}
		return null;
	}

	/**
	 * Gives 0 while the ImageView has no drawable, so awaits can poll before the icon is set.
	 * Otherwise it gives the resource id the drawable was created from, compared against
	 * R.drawable values.
	 */
	private static int drawableId(ImageView v) {
		return v.getDrawable() == null ? 0 : shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	/** Picks a date in the latest DatePickerDialog and presses its OK button. */
	private static void pickDate(int year, int month, int day) {
		// The cast fails unless the latest dialog is a DatePickerDialog. The month is zero-based
		// as in DatePicker: pickDate(2024, 2, 1) is March, and the asserts then expect 202403.
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(year, month, day);
		// Pressing the positive button is what hands the date to the screen's listener; updateDate
		// alone only moves the picker.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** n rows name1..namen of a development list answer, each growing by 7. */
	private static String growthRows(String name, int n) {
		// Example: growthRows("西区", 3) gives
		// [{"itemName":"西区1","grownth":"7"},…,{"itemName":"西区3",…}]. The key is spelled grownth as
		// written.
		StringBuilder sb = new StringBuilder("[");
		for (int i = 1; i <= n; i++) {
			sb.append(i > 1 ? "," : "").append("{\"itemName\":\"").append(name).append(i).append("\",\"grownth\":\"7\"}");
		}
		return sb.append(']').toString();
	}

	private static BranchMainActivity main() {
		// Each call builds a new activity through create, start and resume, so two calls in one
		// test give two independent screens.
		return Robolectric.buildActivity(BranchMainActivity.class).setup().get();
	}

	/** Checks the tab's radio button and starts the screen the tab then hosts. */
	private static <T extends Activity> T tab(BranchMainActivity main, int radio, Class<T> type) {
		// Views.tap fails unless the radio button is shown with a size and does something when
		// clicked. hosted then checks that the tab now current names type and builds that screen
		// from the tab's intent.
		Views.tap(main.findViewById(radio));
		return hosted(main, type);
	}

	// ------------------------------------------------------------------ job 1: home, sign-in, tabs

	@Test
	public void homeSignsInTodayAndEachRadioShowsItsTab() throws Exception {
		// isSign "0" means not signed: the screen is expected to show R.drawable.sign and to offer
		// the sign-in.
		Backend.put(ARRIVE + "queryMyPoints.json", "[{\"isSign\":\"0\"}]");
		Backend.put("IMCss/insertMyPointsByDay.json", "[{\"ResultNum\":\"1\"}]");
		BranchMainActivity main = main();
		ImageView sign = main.findViewById(R.id.main_right);
		// The icon changes only after the queryMyPoints answer reaches the screen, hence the wait
		// before checking the request.
		await(() -> drawableId(sign) == R.drawable.sign);
		assertTrue(requested("QType=queryMyPoints"));

		Views.tap(sign);
		// A ResultNum of "1" is the success answer: the icon turns to signdown, and the insert
		// request carries areaId 301, queryAreaId 301 and logStaffId 2001.
		await(() -> drawableId(sign) == R.drawable.signdown);
		assertTrue(requested("IMCss?QType=I&sqlName=insertMyPointsByDay&areaId=301&queryAreaId=301&logStaffId=2001"));

		// The first tab is incoming_tab. The radio buttons map 3→owe, 4→reach, 5→cost, 6→ranking
		// and 2→ManagerChangeViewActivity, each checked by the class that hosted asserts.
		assertEquals("incoming_tab", main.getTabHost().getCurrentTabTag());
		hosted(main, BranchIncomingActivity.class);
		tab(main, R.id.radio_button3, BranchOweActivity.class);
		assertEquals("owe_tab", main.getTabHost().getCurrentTabTag());
		tab(main, R.id.radio_button4, BranchReachActivity.class);
		tab(main, R.id.radio_button5, BranchCostActivity.class);
		tab(main, R.id.radio_button6, BranchNewRankingActivtity.class);
		tab(main, R.id.radio_button2, com.valvalio.appclient.activity.contract.ManagerChangeViewActivity.class);
	}

	/** Signed already: the icon shows it and a tap sends nothing; a refused sign-in shows the toast. */
	@Test
	public void signInOnlyWhenNotSignedAndARefusalIsToasted() throws Exception {
		// Already signed (isSign "1"): the icon settles on signdown and a tap must send nothing.
		Backend.put(ARRIVE + "queryMyPoints.json", "[{\"isSign\":\"1\"}]");
		BranchMainActivity signed = main();
		ImageView icon = signed.findViewById(R.id.main_right);
		await(() -> drawableId(icon) == R.drawable.signdown);
		Views.tap(icon);
		// This condition becomes true only once 300 ms have passed, so the app's threads get time
		// to send a request before the negative check on insertMyPointsByDay.
		long until = System.currentTimeMillis() + 300;
		Backend.waitFor(() -> System.currentTimeMillis() > until);
		assertTrue(!requested("insertMyPointsByDay"));

		Backend.put(ARRIVE + "queryMyPoints.json", "[{\"isSign\":\"0\"}]");
		// ResultNum "0" is a refusal: the screen toasts the network message and keeps the sign
		// icon.
		Backend.put("IMCss/insertMyPointsByDay.json", "[{\"ResultNum\":\"0\"}]");
		BranchMainActivity unsigned = main();
		ImageView sign = unsigned.findViewById(R.id.main_right);
		await(() -> drawableId(sign) == R.drawable.sign);
		Views.tap(sign);
		await(() -> "签到失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.sign, drawableId(sign));
	}

	// ------------------------------------------------------------------ job 2: income and cost

	@Test
	public void incomeTabShowsTableSummaryChartsAndCommission() throws Exception {
		// Two rows: type "b" fills the b_ views and type "p" fills the p_ views, each figure shown
		// with 万. The p row's empty other is expected to read "0万" (see the p_other_ assert).
		Backend.put(RANK + "QOverallAssessmentIncome.json", "[{\"type\":\"b\",\"guhua\":\"12\",\"kuandai\":\"30\","
				+ "\"tianyi\":\"45\",\"itv\":\"3\",\"other\":\"1\",\"total\":\"91\"},{\"type\":\"p\",\"guhua\":\"10\","
				+ "\"kuandai\":\"28\",\"tianyi\":\"40\",\"itv\":\"2\",\"other\":\"\",\"total\":\"80\"}]");
		Backend.put(RANK + "QOverallAssessmentIncomeExplain.json", "[{\"completRate\":\"87%\",\"targetValue\":\"500\","
				+ "\"totalComplete\":\"435\",\"timingSchedule\":\"80%\",\"yearTargetValue\":\"6000\","
				+ "\"broadBandIncomeFloat\":\"+2%\",\"surfingIncomeFloat\":\"-1%\",\"yesterdayFee\":\"3200\","
				+ "\"theMonthFeeFee\":\"41\",\"monthFeeValue\":\"44\"}]");
		Backend.put(RANK + "QueryTargetRptChrg.json",
				"[{\"statCycleId\":\"202404\",\"targetValue\":\"410\"},{\"statCycleId\":\"202405\",\"targetValue\":\"435\"}]");
		Backend.put(OPER + "incomeChange.json", "[{\"lastYear\":\"300\",\"thisYear\":\"345\"}]");
		Backend.put(OPER + "incomeFinishRateRank.json",
				"[{\"name\":\"鼓楼支局\",\"value\":\"92\"},{\"name\":\"台江支局\",\"value\":\"85\"}]");
		Backend.put("IMCss/MyCommission.json", "[{\"gridName\":\"一网格\",\"agent_chnl_nm\":\"甲代理\",\"sum1\":\"120\"},"
				+ "{\"gridName\":\"二网格\",\"agent_chnl_nm\":\"乙代理\",\"sum1\":\"80\"}]");
		BranchMainActivity main = main();
		BranchIncomingActivity income = hosted(main, BranchIncomingActivity.class);

		// Texts and chart come from separate requests, so one await covers all three before
		// anything is asserted. Example: guhua "12" on the b row shows "12万", and completRate
		// "87%" shows as is.
		await(() -> "12万".equals(text(income, R.id.b_phone_)) && "87%".equals(text(income, R.id.tg_))
				&& chart(income.findViewById(R.id.Histogram)) != null);
		Views.shown(chart(income.findViewById(R.id.Histogram)));
		assertEquals("91万", text(income, R.id.b_total_));
		assertEquals("0万", text(income, R.id.p_other_));
		// targetValue "500" and yesterdayFee "3200" get different units, "500万元" and "3200元". The
		// date button shows the login cycle 202405 as "2024-05".
		assertEquals("500万元", text(income, R.id.ttv_));
		assertEquals("3200元", text(income, R.id.yesterday_revenue_));
		assertEquals("2024-05", text(income, R.id.date_button));
		// areaID 301, latnID 25 and statcycleId 202405 are asserted as one fragment, and the
		// trailing & rules out a longer cycle id matching.
		assertTrue(requested("queryType=QOverallAssessmentIncome&areaID=301&latnID=25&statcycleId=202405&"));

		// bn4 loads the income-change page. Both charts come from separate requests, so the wait
		// covers both, and the request must carry type=2.
		Views.tap(income.findViewById(R.id.bn4));
		await(() -> chart(income.findViewById(R.id.chartcontain2)) != null
				&& chart(income.findViewById(R.id.chartcontain3)) != null);
		Views.shown(chart(income.findViewById(R.id.chartcontain2)));
		Views.shown(chart(income.findViewById(R.id.chartcontain3)));
		assertTrue(requested("QType=incomeChange") && requested("&type=2"));

		Views.tap(income.findViewById(R.id.bn5));
		await(() -> chart(income.findViewById(R.id.chartcontain4)) != null);
		// Two rank rows in incomeFinishRateRank give two items in the first series.
		assertEquals(2, chart(income.findViewById(R.id.chartcontain4)).getDataset().getSeriesAt(0).getItemCount());

		Views.tap(income.findViewById(R.id.bn6));
		ListView missions = income.findViewById(R.id.missionlist);
		// Two MyCommission rows; row 1 is the second agent, 乙代理.
		await(() -> count(missions) == 2);
		assertTrue(rowText(missions, 1).contains("乙代理"));
		((TextView) income.findViewById(R.id.edit_channel_name)).setText("甲代理");
		Views.tap(income, R.id.iVSearch);
		// The text typed into edit_channel_name is sent by the search button. A split length of 3
		// means sqlName=MyCommission occurs twice (opening the tab, then the search), given the
		// request log does not end with that text.
		await(() -> requests().split("sqlName=MyCommission").length == 3);
		// The agent name goes out in the form income.toStringJCE gives it, so the expected string
		// is built by calling the same method.
		assertTrue(requested("&agentName=" + income.toStringJCE("甲代理")));

		// the month picker reloads the assessment tab for the picked month
		Views.tap(income.findViewById(R.id.bn3));
		Views.tap(income, R.id.date_button);
		// Month index 2 is March: the assessment explain query is sent for 202403 and income_
		// reads "03月".
		pickDate(2024, 2, 1);
		await(() -> requested("QOverallAssessmentIncomeExplain&areaId=301&latnId=25&statcycleId=202403"));
		assertEquals("03月", text(income, R.id.income_));
		// and the income-change charts for the picked month
		income.findViewById(R.id.bn4).performClick();
		tap(income, R.id.date_button);
		// Month index 3 is April, so the income-change charts are asked for statCycle=202404 with
		// type=2.
		pickDate(2024, 3, 1);
		await(() -> requested("QType=incomeChange&areaId=301&latnId=25&statCycle=202404&sType=ios&type=2"));
	}

	/** A one-row income table fills the first line and leaves the second empty. */
	@Test
	public void incomeTabWithAOneRowTableFillsOnlyTheFirstLine() throws Exception {
		// One row only, of type b: the b_ line fills and p_total_ stays "".
		Backend.put(RANK + "QOverallAssessmentIncome.json", "[{\"type\":\"b\",\"guhua\":\"12\",\"kuandai\":\"30\","
				+ "\"tianyi\":\"45\",\"itv\":\"3\",\"other\":\"1\",\"total\":\"91\"}]");
		BranchIncomingActivity income = hosted(main(), BranchIncomingActivity.class);
		await(() -> "91万".equals(text(income, R.id.b_total_)));
		assertEquals("12万", text(income, R.id.b_phone_));
		assertEquals("", text(income, R.id.p_total_));
	}

	@Test
	public void costTabShowsProfitFeeAndCostRowsAndTheMonthPickerReloads() throws Exception {
		// Expected readings: report_value 88 → "88万元" in t_profit_s, targetValue 300 → "300万元" in
		// t_year_s, and the second cost row's 600 → "600元" in direct_imputation_s.
		Backend.put("IMCss/MyProfit.json", "[{\"report_value\":\"88\"}]");
		Backend.put(RANK + "QueryCompensationFee.json",
				"[{\"targetValue\":\"300\",\"totalComplete\":\"2500\",\"completionRate\":\"83%\"}]");
		Backend.put(RANK + "QueryCompensationCosts.json", "[{\"name\":\"预算控制\",\"value\":\"1000\"},"
				+ "{\"name\":\"直接归集\",\"value\":\"600\"},{\"name\":\"成本分摊\",\"value\":\"300\"}]");
		BranchCostActivity cost = tab(main(), R.id.radio_button5, BranchCostActivity.class);
		await(() -> "88万元".equals(text(cost, R.id.t_profit_s)) && "83%".equals(text(cost, R.id.completion_rate_s))
				&& "600元".equals(text(cost, R.id.direct_imputation_s)));
		assertEquals("300万元", text(cost, R.id.t_year_s));
		assertEquals("预算控制:", text(cost, R.id.budget_control));
		// With three cost rows the assert expects the seventh column to be GONE and the first
		// label to read "预算控制:".
		assertEquals(View.GONE, cost.findViewById(R.id.column_seven).getVisibility());
		assertTrue(requested("queryType=QueryCompensationCosts&areaID=301&latnId=25&statcycleId=202405"));

		tap(cost, R.id.date_button);
		// Each pick sends QueryCompensationFee for its own month: index 1 → 202402, 0 → 202401,
		// and 2023 with index 11 → 202312, which crosses the year.
		pickDate(2024, 1, 1);
		await(() -> requested("queryType=QueryCompensationFee&areaID=301&latnId=25&statcycleId=202402"));
		// and each further pick its own month
		tap(cost, R.id.date_button);
		pickDate(2024, 0, 1);
		await(() -> requested("queryType=QueryCompensationFee&areaID=301&latnId=25&statcycleId=202401"));
		tap(cost, R.id.date_button);
		pickDate(2023, 11, 1);
		await(() -> requested("queryType=QueryCompensationFee&areaID=301&latnId=25&statcycleId=202312"));
	}

	// ------------------------------------------------------------------ job 3: arrears

	@Test
	public void oweTabShowsTopListsKeyFiguresContractPageAndArrearsCustomers() throws Exception {
		// the top 15: fifteen rows, all shown, and the footer row after them
		StringBuilder grids = new StringBuilder("[");
		// Fifteen grids 网格1号..网格15号 with gridDept 5999 down to 5985, so row i holds grid i+1. The
		// count of 16 is these rows plus the footer row.
		for (int i = 1; i <= 15; i++) {
			grids.append(i > 1 ? "," : "").append("{\"gridName\":\"网格").append(i).append("号\",\"gridDept\":\"").append(6000 - i)
					.append("\",\"firstDeptPeriod\":\"202401\",\"gridUserNum\":\"30\",\"gridIncome\":\"9000\",\"gridDeptRate\":\"5\","
							+ "\"gridPerDeptRate\":\"4\"}");
		}
		grids.append("]");
		Backend.put(OPER + "gridDeptTop15ByMoney.json", grids.toString());
		// The by-rate list gets the same fifteen rows, so listview2 is also expected to reach 16.
		Backend.put(OPER + "gridDeptTop15ByRate.json", grids.toString());
		Backend.put(OPER + "contractDeptTop15ByRate.json", "[{\"userName\":\"甲公司合同\",\"deptSum\":\"700\","
				+ "\"ACCT_INCOME\":\"9000\",\"ACCT_USERNUM\":\"8\",\"ACCT_DEPTRATE\":\"7\",\"ACCT_PERDEPT\":\"87\"}]");
		Backend.put(OPER + "queryOweKeyAnalysis.json", "[{\"oweRate\":\"3.2\",\"theMonthRecoveryFee\":\"1200\","
				+ "\"theYearNewOwe\":\"800\",\"lastMonthOwe\":\"4100\",\"theCumulativeOwe\":\"9900\",\"theMonthOwe\":\"5800\","
				+ "\"lastMonthRecoveryRate\":\"60\",\"theMonthRecoveryRate\":\"40\",\"lastMonthRecoveryFee\":\"2400\"}]");
		Backend.put(OPER + "queryOweCustList.json", "[{\"custName\":\"张一\",\"relaAccNbr\":\"0591001\",\"customTypeName\":\"公众\","
				+ "\"charge\":\"120\",\"managerName\":\"李经理\"},{\"custName\":\"王二\",\"relaAccNbr\":\"0591002\","
				+ "\"customTypeName\":\"政企\",\"charge\":\"80\",\"managerName\":\"李经理\"}]");
		BranchMainActivity main = main();
		BranchOweActivity owe = tab(main, R.id.radio_button3, BranchOweActivity.class);

		ListView byMoney = owe.findViewById(R.id.listview1);
		// All fifteen rows must be present: indexes 1, 10 and 14 are checked for grids 2, 11 and
		// 15.
		await(() -> count(byMoney) == 16);
		assertTrue(rowText(byMoney, 1).contains("网格2号"));
		assertTrue(rowText(byMoney, 10).contains("网格11号") && rowText(byMoney, 14).contains("网格15号"));
		assertTrue(requested("QType=gridDeptTop15ByMoney&areaId=301&latnId=25&statCycle=202405"));
		// the key figures of yesterday show at once, labelled with its month and the month before
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DATE, -1);
		// Calendar months are zero-based, hence +1. For example, if yesterday was 2024-01-31, the
		// labels read 当月(1)月欠收 and 上月(12)月欠费; the month == 1 case wraps to 12.
		int month = yesterday.get(Calendar.MONTH) + 1;
		await(() -> "5800元".equals(text(owe, R.id.income_s)));
		// The key figures are asked for yesterday's day as yyyyMMdd, and the trailing & keeps the
		// match exact.
		assertTrue(requested("sqlName=queryOweKeyAnalysis") && requested("statcycleId=" + new SimpleDateFormat("yyyyMMdd").format(yesterday.getTime()) + "&"));
		assertEquals("当月(" + month + ")月欠收", text(owe, R.id.income_));
		assertEquals("上月(" + (month == 1 ? 12 : month - 1) + ")月欠费", text(owe, R.id.last));
		WebView contract = owe.findViewById(R.id.contract_owe_webview);
		// The contract page is a WebView whose last loaded URL must end with the oweInit action
		// for managerID 1001 and latnID 25.
		assertTrue(shadowOf(contract).getLastLoadedUrl().endsWith("common_operate!oweInit.action?managerID=1001&latnID=25"));

		// by rate, then contract: the scope keeps the metric picked before it
		Views.tap(owe, R.id.ranktype2);
		await(() -> count(owe.findViewById(R.id.listview2)) == 16);
		ListView contractByRate = owe.findViewById(R.id.ListView4);
		Views.tap(owe, R.id.ranktype4);
		await(() -> count(contractByRate) == 1);
		assertTrue(rowText(contractByRate, 0).contains("甲公司合同"));

		// a picked ranking date ranks that month
		Views.tap(owe, R.id.date_button);
		// The ranking date pick (index 2, March) reloads the contract by-rate list for statCycle
		// 202403.
		pickDate(2024, 2, 1);
		await(() -> requested("QType=contractDeptTop15ByRate&areaId=301&latnId=25&statCycle=202403"));

		// the key figures of a picked day: November and October
		Views.tap(owe, R.id.tv_statCycle);
		// Month index 10 is November, so the day is 20231115 and the labels become (11) and (10).
		// The figures come from the same stored answer: theMonthOwe 5800, theCumulativeOwe 9900
		// and theMonthRecoveryRate 40 → "40%".
		pickDate(2023, 10, 15);
		await(() -> requested("statcycleId=20231115&") && "当月(11)月欠收".equals(text(owe, R.id.income_)));
		assertEquals("上月(10)月欠费", text(owe, R.id.last));
		assertEquals("5800元", text(owe, R.id.income_s));
		assertEquals("9900元", text(owe, R.id.total_s));
		assertEquals("40%", text(owe, R.id.amountsRate_s));
		assertEquals("2023-11-15", text(owe, R.id.tv_statCycle));

		// this month's arrears customers
		Views.tap(owe, R.id.columun_zero);
		// columun_zero opens FailureslistActivity through open, which also checks the started
		// class. Its request uses the day picked above, flag=1 and page 1.
		FailureslistActivity list = open(owe, FailureslistActivity.class);
		ListView customers = list.findViewById(R.id.listProductValue);
		await(() -> count(customers) == 2);
		assertTrue(rowText(customers, 0).contains("张一"));
		assertTrue(requested("statcycleId=20231115&dimsId=301&flag=1&pageNum=1&sqlName=queryOweCustList"));

		// each further picked day loads its key figures
		Views.tap(owe, R.id.tv_statCycle);
		// Index 9 → October 20 and index 8 → September 20. Each pick must send its own day and
		// relabel the current month.
		pickDate(2023, 9, 20);
		await(() -> requested("statcycleId=20231020&") && "当月(10)月欠收".equals(text(owe, R.id.income_)));
		Views.tap(owe, R.id.tv_statCycle);
		pickDate(2023, 8, 20);
		await(() -> requested("statcycleId=20230920&") && "当月(9)月欠收".equals(text(owe, R.id.income_)));
	}

	/** Last month's list asks flag 2 and says so in its title; an empty answer hides the list. */
	@Test
	public void lastMonthArrearsWithNoCustomersShowsTheEmptyNotice() throws Exception {
		// Built directly with extras instead of from the owe screen. type "lastMonth" gives the
		// 上月欠费清单 title and flag=2.
		Intent intent = new Intent().putExtra("type", "lastMonth").putExtra("statCycleId", "20240509");
		FailureslistActivity list = Robolectric.buildActivity(FailureslistActivity.class, intent).setup().get();
		// No list answer is stored in this test. The expected toast is 未查到相关数据, and the list view
		// is GONE.
		await(() -> "未查到相关数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("上月欠费清单", text(list, R.id.title));
		assertEquals(View.GONE, list.findViewById(R.id.listProductValue).getVisibility());
		assertTrue(requested("flag=2"));
	}
	// ------------------------------------------------------------------ job 4: user arrival with drill-down

	@Test
	public void reachTabShowsDayAndMonthFiguresChartsAndList() throws Exception {
		// The "new" row fills the b_ views and the "arrive" row the b2_ views: phone 14 → "14个"
		// and 24 → "24个". smart4g 60 shows "60个".
		Backend.put(ARRIVE + "QSDArrive.json", "[{\"type\":\"new\",\"tianyi\":\"11\",\"broadband\":\"12\",\"itv\":\"13\","
				+ "\"phone\":\"14\"},{\"type\":\"arrive\",\"tianyi\":\"21\",\"broadband\":\"22\",\"itv\":\"23\",\"phone\":\"24\"}]");
		Backend.put(ARRIVE + "QSmartSalesAFlow.json", "[{\"smartall\":\"100\",\"smart4g\":\"60\",\"smart3g\":\"20\","
				+ "\"smartn3g\":\"15\",\"smart2g\":\"5\"}]");
		// the arrival list: fifteen rows, all shown, and the footer row after them
		StringBuilder stations = new StringBuilder("[");
		// Fifteen stations, so with the footer row the list count is 16.
		for (int i = 1; i <= 15; i++) {
			stations.append(i > 1 ? "," : "").append("{\"name\":\"支局").append(i).append("号\",\"chuzhangcunliang\":\"800\",\"chuzhangxinzeng\":\"40\"}");
		}
		Backend.put(OPER + "mobileReachRate.json", stations.append("]").toString());
		Backend.put(ARRIVE + "queryInterHealth.json", "[{\"seq\":1,\"health\":\"优\",\"cnt\":\"5\"},"
				+ "{\"seq\":2,\"health\":\"良\",\"cnt\":\"3\"},{\"seq\":9,\"health\":\"合计\",\"cnt\":\"8\"}]");
		Backend.put(ARRIVE + "queryUserArrive.json", "[{\"type\":\"4月\",\"chuzhangcunliang\":\"900\",\"chuzhangxinzeng\":\"50\"},"
				+ "{\"type\":\"5月\",\"chuzhangcunliang\":\"950\",\"chuzhangxinzeng\":\"60\"}]");
		Backend.put(ARRIVE + "querySmartphoneRanking.json", "[{\"spec_name\":\"A机\",\"terminal_cnt\":\"30\"},"
				+ "{\"spec_name\":\"B机\",\"terminal_cnt\":\"20\"}]");
		Backend.put(ARRIVE + "QServMMS.json", "[{\"ThreeZeroNum\":\"7\",\"RaiseCardNum\":\"2\",\"ARPU\":\"56\",\"MOU\":\"320\"}]");
		Backend.put(ARRIVE + "queryAgreementDisassembleSpeedLowCount.json", "[{\"reportValue\":\"9\"}]");
		BranchReachActivity reach = tab(main(), R.id.radio_button4, BranchReachActivity.class);

		await(() -> "24个".equals(text(reach, R.id.b2_phone_)) && "60个".equals(text(reach, R.id.tv_zhineng4_))
				&& count(reach.findViewById(R.id.listview)) == 16);
		assertEquals("14个", text(reach, R.id.b_phone_));
		// The column_three chart's category series is expected to hold 4 items from the QSDArrive
		// answer.
		assertEquals(4, chart(reach.findViewById(R.id.column_three)).getCategorySeries().getItemCount());
		Views.shown(chart(reach.findViewById(R.id.column_three)));
		Views.shown(chart(reach.findViewById(R.id.picture_content_zhu)));
		assertTrue(rowText(reach.findViewById(R.id.listview), 1).contains("支局2号"));
		assertTrue(rowText(reach.findViewById(R.id.listview), 10).contains("支局11号"));
		assertTrue(rowText(reach.findViewById(R.id.listview), 14).contains("支局15号"));
		assertTrue(requested("QType=QSDArrive&dimsId=301&latnId=25&statcycleId="));

		// bnmon opens the month view. ThreeZeroNum 7 → "7个", reportValue 9 → "9个" and MOU 320 →
		// "320分钟". page0 must be visible.
		Views.tap(reach.findViewById(R.id.bnmon));
		await(() -> "7个".equals(text(reach, R.id.b_three_)) && "9个".equals(text(reach, R.id.t_bandno))
				&& chart(reach.findViewById(R.id.picture_content_two)) != null);
		assertEquals(View.VISIBLE, reach.findViewById(R.id.page0).getVisibility());
		Views.shown(chart(reach.findViewById(R.id.picture_content_health)));
		Views.shown(chart(reach.findViewById(R.id.picture_content_one)));
		Views.shown(chart(reach.findViewById(R.id.picture_content_two)));
		assertEquals("320分钟", text(reach, R.id.b_MOU_));
		// only the health rows seq 1..4 are charted
		assertEquals(2, chart(reach.findViewById(R.id.picture_content_health)).getDataset().getSeriesAt(0).getItemCount());
		assertTrue(requested("targetId=50102") && requested("targetId=50103"));
	}

	/** Sixteen stations (the list query pages nothing): each is a row, with no next-page footer. */
	@Test
	public void reachListOfSixteenShowsEveryStationAsARow() throws Exception {
		StringBuilder stations = new StringBuilder("[");
		// Sixteen stations give exactly 16 rows, with row 15 being 支局16号. The count of 16 comes
		// with no footer row, unlike the fifteen-station case above.
		for (int i = 1; i <= 16; i++) {
			stations.append(i > 1 ? "," : "").append("{\"name\":\"支局").append(i).append("号\",\"chuzhangcunliang\":\"800\",\"chuzhangxinzeng\":\"40\"}");
		}
		Backend.put(OPER + "mobileReachRate.json", stations.append("]").toString());
		BranchReachActivity reach = tab(main(), R.id.radio_button4, BranchReachActivity.class);
		await(() -> count(reach.findViewById(R.id.listview)) > 0);
		ListView list = reach.findViewById(R.id.listview);
		assertEquals(16, count(list));
		assertTrue(rowText(list, 15).contains("支局16号"));
	}

	@Test
	public void reachDrillsDownToUserListsGridsAndServices() throws Exception {
		Backend.put(ARRIVE + "QUArriveList.json", "[{\"servId\":\"S1\",\"accNbr\":\"18900000001\",\"servName\":\"天翼\","
				+ "\"servAddr\":\"路1\",\"prodSpecName\":\"套餐\",\"managerName\":\"李\"},{\"servId\":\"S2\","
				+ "\"accNbr\":\"18900000002\",\"servName\":\"天翼\",\"servAddr\":\"路2\",\"prodSpecName\":\"套餐\",\"managerName\":\"李\"}]");
		Backend.put(ARRIVE + "queryAgreementDisassembleList.json", "[{\"accNbr\":\"0591A\",\"servName\":\"宽带\",\"servId\":\"T1\"},"
				+ "{\"accNbr\":\"0591B\",\"servName\":\"宽带\",\"servId\":\"T2\"}]");
		Backend.put(ARRIVE + "querySpeedLowList.json", "[{\"accNbr\":\"0591C\",\"servName\":\"宽带\",\"speedValue\":\"4\","
				+ "\"managerName\":\"王\",\"IffusionProducts\":\"Y\",\"Ifyear\":\"N\",\"accumulatedIncome\":\"300\",\"servId\":\"H1\"},"
				+ "{\"accNbr\":\"0591D\",\"servName\":\"宽带\",\"speedValue\":\"2\",\"managerName\":\"王\",\"IffusionProducts\":\"N\","
				+ "\"Ifyear\":\"Y\",\"accumulatedIncome\":\"100\",\"servId\":\"H2\"}]");
		Backend.put(ARRIVE + "queryInterHealthGrid.json", "[{\"gridID\":\"G1\",\"gridName\":\"一网格\",\"csCnt\":\"10\","
				+ "\"csNotPass\":\"1\",\"cnt\":\"40\",\"health\":\"优\"},{\"gridID\":\"G2\",\"gridName\":\"二网格\",\"csCnt\":\"8\","
				+ "\"csNotPass\":\"3\",\"cnt\":\"30\",\"health\":\"差\"}]");
		Backend.put(ARRIVE + "queryInterHealthGridList.json", "[{\"proID\":\"P1\",\"proNo\":\"0591E\",\"custName\":\"赵\","
				+ "\"testDate\":\"2024-05-01\",\"result\":\"通过\"},{\"proID\":\"P2\",\"proNo\":\"0591F\",\"custName\":\"钱\","
				+ "\"testDate\":\"2024-05-02\",\"result\":\"不通过\"}]");
		BranchReachActivity reach = tab(main(), R.id.radio_button4, BranchReachActivity.class);
		// the lists hang off the month view
		Views.tap(reach.findViewById(R.id.bnmon));
		shadowOf(android.os.Looper.getMainLooper()).idle();

		Views.tap(reach, R.id.lin_three);
		// lin_three opens the three-zero user list. Clicking row 1 must start a screen whose
		// servId extra is S2, the second row's.
		BranchReachListActivity threeZero = open(reach, BranchReachListActivity.class);
		ListView users = threeZero.findViewById(R.id.listCommonValue);
		await(() -> count(users) == 2);
		assertEquals("天翼三零清单", text(threeZero, R.id.txt_param_name2));
		assertTrue(requested("QType=QUArriveList&sqlName=Q_ThreeZero"));
		shadowOf(users).performItemClick(1);
		assertEquals("S2", shadowOf(threeZero).getNextStartedActivity().getStringExtra("servId"));

		Views.tap(reach, R.id.lin_xie);
		InTearDownProductActivity tearDown = open(reach, InTearDownProductActivity.class);
		ListView products = tearDown.findViewById(R.id.list);
		// The wait is for at least two rows with the second holding 0591B. Row 0 opens
		// ServMsgMainActivity with servId T1.
		await(() -> count(products) >= 2 && rowText(products, 1).contains("0591B"));
		shadowOf(products).performItemClick(0);
		assertEquals("T1", open(tearDown, ServMsgMainActivity.class).getIntent().getStringExtra("servId"));

		Views.tap(reach, R.id.lin_gao);
		HighSpeedBroadbandActivity lowSpeed = open(reach, HighSpeedBroadbandActivity.class);
		ListView lines = lowSpeed.findViewById(R.id.list);
		// speedValue "4" is shown as "4M" and IffusionProducts "Y" as 是. Row 1's accumulatedIncome
		// 100 reads "100元".
		await(() -> count(lines) >= 2 && rowText(lines, 0).contains("4M"));
		assertTrue(rowText(lines, 0).contains("是") && rowText(lines, 1).contains("100元"));

		Views.tap(reach, R.id.inter_health);
		BranchReachHealthGirdActivity grids = open(reach, BranchReachHealthGirdActivity.class);
		ListView gridList = grids.findViewById(R.id.listProductValue);
		await(() -> count(gridList) == 2);
		assertTrue(requested("QType=queryInterHealthGrid"));
		// The second grid row drills into its test list, and that request carries dimsId=G2 from
		// the row's gridID.
		shadowOf(gridList).performItemClick(1);
		BranchReachHealthListActivity tested = open(grids, BranchReachHealthListActivity.class);
		await(() -> count(tested.findViewById(R.id.listProductValue)) == 2);
		assertTrue(requested("dimsId=G2"));
	}

	// ------------------------------------------------------------------ job 5: rankings

	@Test
	public void rankingTabShowsOwnRanksAndTheDistrictList() throws Exception {
		StringBuilder ranks = new StringBuilder("[");
		String[] targets = { "经营收入", "经营费用", "移动", "宽带", "天翼" };
		for (int i = 0; i < targets.length; i++) {
			// Five targets with the same ranks. The first target titles the card, and provinceRank
			// 3 reads "全省排名第3名,".
			ranks.append(i == 0 ? "" : ",").append("{\"target\":\"").append(targets[i]).append("\",\"provinceRank\":\"3\",")
					.append("\"provinceRankChange\":\"-2\",\"cityRank\":\"1\",\"cityRankChange\":\"0\",\"areaRank\":\"4\",")
					.append("\"areaRankChange\":\"1\",\"targetValue\":\"100\",\"totalComplete\":\"90\",\"completionRate\":\"90%\"}");
		}
		Backend.put(RANK + "QMyRank.json", ranks.append("]").toString());
		Backend.put(RANK + "QLevelRank.json", "[{\"areaName\":\"鼓楼区\",\"operatingFeeRate\":\"95%\",\"operatingFeeRank\":\"1\"},"
				+ "{\"areaName\":\"台江区\",\"operatingFeeRate\":\"90%\",\"operatingFeeRank\":\"2\"}]");
		BranchNewRankingActivtity ranking = tab(main(), R.id.radio_button6, BranchNewRankingActivtity.class);
		await(() -> "经营收入".equals(text(ranking, R.id.title_one)) && "全省排名第3名,".equals(text(ranking, R.id.provinceRanking)));
		// provinceRankChange "-2" is shown as a rise of 2 (较上月上升2名), so a negative change counts
		// as moving up.
		assertEquals("较上月上升2名", text(ranking, R.id.provinceRanking_s));
		assertEquals("90%", text(ranking, R.id.completion_rate_s));
		assertTrue(requested("queryType=QMyRank&areaId=301&latnId=25&statcycleId=202405"));

		Views.tap(ranking, R.id.bn2);
		ListView districts = ranking.findViewById(R.id.peerRankingList);
		// bn2 lists districts ordered by operatingFeeRank, with sumAreaId 30. Row 1 is 台江区.
		await(() -> count(districts) == 2 && requested("orderType=operatingFeeRank"));
		assertTrue(rowText(districts, 1).contains("台江区"));
		assertTrue(requested("queryType=QLevelRank&sumAreaId=30&latnId=25&statcycleId=202405&orderType=operatingFeeRank"));
		// each picked month ranks the districts of that month
		for (int month : new int[] { 2, 1, 0 }) {
			tap(ranking, R.id.dateBut);
			pickDate(2024, month, 1);
			// Month index m is sent as 20240(m+1), e.g. index 2 → 202403. The string is built this
			// way only because every picked month here is a single digit.
			await(() -> requested("queryType=QLevelRank&sumAreaId=30&latnId=25&statcycleId=20240" + (month + 1)));
		}
	}

	// ------------------------------------------------------------------ job 6: dashboards nothing starts

	@Test
	public void branchViewShowsTheDayAndItsListsOpenEachService() throws Exception {
		// SERV_ADD_CNT 5 → "5 个" in tv_4 and ALL_CHRG 34000 → "34000 元" in tv_3. The income label
		// uses yesterday's month.
		Backend.put("JSONOperHomePage/queryOperHomePage.json", "[{\"SERV_ADD_CNT\":\"5\",\"SERV_DEL_CNT\":\"2\","
				+ "\"SERVICE_CNT\":\"1\",\"LAST_CHRG\":\"1200\",\"ALL_CHRG\":\"34000\"}]");
		Backend.put("JSONServ/QServListByArea.json", "[{\"servId\":\"V1\",\"servName\":\"天翼\",\"accNbr\":\"18900000011\","
				+ "\"servAddr\":\"路1\",\"typeNm\":\"新装\"},{\"servId\":\"V2\",\"servName\":\"宽带\",\"accNbr\":\"059100012\","
				+ "\"servAddr\":\"路2\",\"typeNm\":\"新装\"}]");
		BranchViewActivity view = Robolectric.buildActivity(BranchViewActivity.class).setup().get();
		await(() -> "5 个".equals(text(view, R.id.tv_4)));
		assertEquals("34000 元", text(view, R.id.tv_3));
		// labelled with yesterday's month
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DATE, -1);
		assertEquals((yesterday.get(Calendar.MONTH) + 1) + "月收入  : ", text(view, R.id.tv_2_label));

		Views.tap(view, R.id.newserv);
		BranchViewServListActivity list = open(view, BranchViewServListActivity.class);
		ListView servs = list.findViewById(R.id.listCommonValue);
		await(() -> count(servs) == 2);
		// The new-services list asks QServListByArea with flag=1. Each row starts a screen whose
		// servId extra is that row's, V1 then V2.
		assertTrue(requested("QType=QServListByArea") && requested("&flag=1&"));
		// each row opens its own service
		shadowOf(servs).performItemClick(0);
		assertEquals("V1", shadowOf(list).getNextStartedActivity().getStringExtra("servId"));
		shadowOf(servs).performItemClick(1);
		assertEquals("V2", shadowOf(list).getNextStartedActivity().getStringExtra("servId"));
	}
	@Test
	public void developRankingAndDevelopDetailShowTheirChartsAndLists() throws Exception {
		// The same two bars answer three queries, so the newDevelop chart's second point is 18.
		String bars = "[{\"name\":\"1月\",\"value\":\"12\"},{\"name\":\"2月\",\"value\":\"18\"}]";
		Backend.put("JSONDevelopViewServlet/queryLeaderNewDevelopTotal.json", bars);
		Backend.put("JSONDevelopViewServlet/queryLeaderDownDevelopTotal.json", bars);
		Backend.put(RANK + "QueryCompensationCosts.json", bars);
		Backend.put("JSONDevelopViewServlet/queryLeaderNewDevelopAnalyseSummary.json", "[{\"describe\":\"新增领先\"}]");
		Backend.put("JSONDevelopViewServlet/queryLeaderNewDevelopProductDetail.json",
				"[{\"name\":\"天翼\",\"value\":\"30\"},{\"name\":\"宽带\",\"value\":\"20\"}]");

		BranchDevelopActivity develop = Robolectric.buildActivity(BranchDevelopActivity.class).setup().get();
		await(() -> chart(develop.findViewById(R.id.newDevelop)) != null && chart(develop.findViewById(R.id.downDevelop)) != null);
		assertEquals(18.0, chart(develop.findViewById(R.id.newDevelop)).getDataset().getSeriesAt(0).getY(1), 0.001);
		// the product menu opens the branch pages: 落地 lists the landing net growth
		Backend.put(OPER + "mobileLandChargingGrowth.json", growthRows("鼓楼", 15));
		Spinner products = develop.findViewById(R.id.spinner);
		Views.shown(products);
		ListView growth = develop.findViewById(R.id.listview);
		products.setSelection(1);
		await(() -> count(growth) > 0 && rowText(growth, 0).contains("鼓楼") && rowText(growth, 0).contains("7 个"));
		assertEquals(View.VISIBLE, develop.findViewById(R.id.branch_develop).getVisibility());
		// the next-page row: the page's rows join the list on the main thread, so while it waits the list is unchanged
		long loaded = System.currentTimeMillis() + 500;
		await(() -> System.currentTimeMillis() > loaded && count(growth) == 16);
		Backend.put(OPER + "mobileLandChargingGrowth.json", growthRows("西区", 3));
		// The split limit of -1 keeps trailing empty parts, so the count is right even when the
		// log ends with the query name. The loop below waits up to 100×20 ms for one more
		// occurrence.
		int asked = requests().split("mobileLandChargingGrowth", -1).length;
		click(growth, 15);
		for (int i = 0; i < 100 && requests().split("mobileLandChargingGrowth", -1).length == asked; i++) {
			Thread.sleep(20);
		}
		Thread.sleep(300);
		// 300 ms after the next-page request the adapter still holds 16, because the new rows join
		// on the main thread only when it runs.
		assertEquals(16, growth.getAdapter().getCount());
		// 18 rows means the 15 earlier rows plus 3 new ones, with row 17 being 西区3, so no footer
		// row follows a page of three.
		await(() -> count(growth) == 18 && rowText(growth, 17).contains("西区3"));

		// the compensation-cost chart loads when a tab is picked
		BranchRankingActivity costs = Robolectric.buildActivity(BranchRankingActivity.class).setup().get();
		// Picking the bn3 tab loads the compensation-cost chart into chartcontain1.
		Views.tap(costs.findViewById(R.id.bn3));
		await(() -> chart(costs.findViewById(R.id.chartcontain1)) != null);
		assertTrue(requested("queryType=QueryCompensationCosts"));

		// The intent's queryType picks the detail query. newDevelop gives product rows, and the
		// subtitle holds the summary's describe text.
		Intent intent = new Intent().putExtra("title", "新增急先锋").putExtra("statcycleId", "202405").putExtra("queryType", "newDevelop");
		BranchDevelopDetailActivity detail = Robolectric.buildActivity(BranchDevelopDetailActivity.class, intent).setup().get();
		ListView rows = detail.findViewById(R.id.listProductValue);
		await(() -> count(rows) == 2 && text(detail, R.id.txtView_SubTitle).contains("新增领先"));
		assertTrue(rowText(rows, 1).contains("宽带"));
		// the customer button lists the pioneers by customer
		Backend.put("JSONDevelopViewServlet/queryLeaderNewDevelopCustDetail.json", "[{\"name\":\"甲公司\",\"value\":\"9\"}]");
		// The customer button reloads the same list with customer rows and retitles the column 客户.
		Views.tap(detail.findViewById(R.id.cust));
		await(() -> count(rows) == 1 && rowText(rows, 0).contains("甲公司"));
		assertEquals("客户", text(detail, R.id.product_title));


		// the landing ranking's detail asks the landing products
		Backend.put("JSONDevelopViewServlet/queryLeaderDownDevelopProductDetail.json", "[{\"name\":\"天翼\",\"value\":\"9\"}]");
		// The same intent is reused with queryType changed to downDevelop, so title and
		// statcycleId stay. The detail then asks queryLeaderDownDevelopProductDetail.
		intent.putExtra("queryType", "downDevelop");
		BranchDevelopDetailActivity down = Robolectric.buildActivity(BranchDevelopDetailActivity.class, intent).setup().get();
		await(() -> count(down.findViewById(R.id.listProductValue)) == 1);
		assertTrue(requested("queryType=queryLeaderDownDevelopProductDetail&latnId=25&statcycleId=202405"));
	}

	@Test
	public void branchIndexPagesTheSummaryTwoACardAndChartsEachIndicatorByPeriod() throws Exception {
		// Three cards. The second has an empty deptItem and is expected to show the title before
		// it, 欠费. Values get units: userNum 12 → "12 个", money 3.5 → "3.5 万元", rating 4 → "4 %".
		Backend.put(OPER + "totalDept.json", "[{\"deptItem\":\"欠费\",\"deptItemDetail\":\"本月\",\"userNum\":\"12\","
				+ "\"money\":\"3.5\",\"deptUserRating\":\"4\"},{\"deptItem\":\"\",\"deptItemDetail\":\"上月\",\"userNum\":\"9\","
				+ "\"money\":\"2.1\",\"deptUserRating\":\"3\"},{\"deptItem\":\"回收\",\"deptItemDetail\":\"本年\","
				+ "\"userNum\":\"30\",\"money\":\"8\",\"deptUserRating\":\"60\"}]");
		Backend.put(OPER + "timeSchedule.json", "[{\"productType\":\"宽带\",\"county\":\"40\",\"subStation\":\"45\","
				+ "\"allarea\":\"42\"},{\"productType\":\"天翼\",\"county\":\"50\",\"subStation\":\"55\",\"allarea\":\"52\"}]");
		Backend.put(OPER + "landingAdd.json", "[{\"productType\":\"宽带\",\"newUser\":\"7\",\"perDateNew\":\"5\"},"
				+ "{\"productType\":\"天翼\",\"newUser\":\"9\",\"perDateNew\":\"6\"}]");
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DATE, -1);
		String day = new SimpleDateFormat("yyyyMMdd").format(yesterday.getTime());

		// nothing starts it: opened through the manifest (it reads no extras)
		BranchIndexActivity index = Robolectric.buildActivity(BranchIndexActivity.class).setup().get();
		ViewPager pages = index.findViewById(R.id.guidePages);
		await(() -> pages.getAdapter() != null && chart(index.findViewById(R.id.chartcontain)) != null);
		// Both first requests use yesterday's day with sType=ios. The schedule chart is asked with
		// period=date.
		assertTrue(requested("QType=totalDept&areaId=301&latnId=25&statCycle=" + day + "&sType=ios"));
		assertTrue(requested("QType=timeSchedule&areaId=301&latnId=25&statCycle=" + day + "&sType=ios&period=date"));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(yesterday.getTime()), text(index, R.id.date_button));
		// Three series, the first titled 支局(%), whose first point is 45, the first row's
		// subStation.
		assertEquals(3, chart(index.findViewById(R.id.chartcontain)).getDataset().getSeriesCount());
		assertEquals("支局(%)", chart(index.findViewById(R.id.chartcontain)).getDataset().getSeriesAt(0).getTitle());
		assertEquals(45, chart(index.findViewById(R.id.chartcontain)).getDataset().getSeriesAt(0).getY(0), 0);
		// three cards, two a page: two pages and two page marks; an empty item keeps the title before it
		assertEquals(2, pages.getAdapter().getCount());
		assertEquals(2, ((RadioGroup) index.findViewById(R.id.groupid)).getChildCount());
		assertTrue(text(pages).contains("欠费：|本月|12 个|3.5 万元|4 %|欠费：|上月|9 个|"));
		pages.setCurrentItem(1);
		Backend.waitFor(() -> true);
		assertTrue(text(pages).contains("回收：|本年|30 个|8 万元|60 %|"));
		assertEquals(R.id.bn2, ((RadioGroup) index.findViewById(R.id.groupid)).getCheckedRadioButtonId());

		// new installs by day, then by month (the stored month), then the picked month
		Views.tap(index.findViewById(R.id.bn4));
		// bn4 switches the title to 落地新装 and asks landingAdd by day, charted as 2 series.
		assertEquals("落地新装", text(index, R.id.titlename1));
		await(() -> requested("QType=landingAdd&areaId=301&latnId=25&statCycle=" + day + "&sType=ios&period=date")
				&& chart(index.findViewById(R.id.chartcontain)) != null);
		assertEquals(2, chart(index.findViewById(R.id.chartcontain)).getDataset().getSeriesCount());
		// date_month shows the stored month 2024-05 and asks period=month. The later pick (index
		// 2) gives 202403 and a chart of 1 series.
		Views.tap(index, R.id.date_month);
		assertEquals("2024-05", text(index, R.id.date_button));
		await(() -> requested("QType=landingAdd&areaId=301&latnId=25&statCycle=202405&sType=ios&period=month"));
		Views.tap(index, R.id.date_button);
		pickDate(2024, 2, 1);
		await(() -> requested("QType=landingAdd&areaId=301&latnId=25&statCycle=202403&sType=ios&period=month")
				&& chart(index.findViewById(R.id.chartcontain)) != null);
		assertEquals("2024-03", text(index, R.id.date_button));
		assertEquals(1, chart(index.findViewById(R.id.chartcontain)).getDataset().getSeriesCount());
	}
}
