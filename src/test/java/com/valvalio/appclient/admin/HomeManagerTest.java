/*
 * Exercises HomeManagerActivity under Robolectric, with a cleared, logged-in Backend for each
 * test. serveAll stores one answer per panel query, and open builds the activity and idles the
 * main looper so posted work is done before checks. The tests tap tabs, the date picker, the
 * sign-in icon and each drill-down view, waiting with Backend.waitFor on label text, chart views
 * and drawables, and read Backend.requests() for the queries sent. One test serves nothing at
 * first to check the empty-state texts and that the tabs ask again.
 */
package com.valvalio.appclient.admin;

import static com.valvalio.appclient.Views.drawableOf;
import static com.valvalio.appclient.Views.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.valvalio.appclient.Backend;
import com.valvalio.appclient.R;
import com.valvalio.appclient.Views;
import com.valvalio.appclient.activity.archive.ZqServiceActivity;
import com.valvalio.appclient.activity.contract.ManagerChangeDetailActivity;
import com.valvalio.appclient.activity.manager.CostDownProductActivity;
import com.valvalio.appclient.activity.manager.DayDevelopActivity;
import com.valvalio.appclient.activity.manager.DueToProductActivity;
import com.valvalio.appclient.activity.manager.InComingListActivity;
import com.valvalio.appclient.activity.manager.MonthDevelopActivity;
import com.valvalio.appclient.activity.manager.OweListActivity;
import com.valvalio.appclient.activity.manager.StopDownProductActivity;
import com.valvalio.appclient.activity.manager.TearDownProductActivity;
import com.valvalio.appclient.activity.opportunity.BusinessOpportunityListActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The manager home HomeManagerActivity: its four tabs, charts, date picker, sign-in and drill-downs. */
@RunWith(RobolectricTestRunner.class)
public class HomeManagerTest {

	@Before
	public void setUp() throws Exception {
		Backend.fresh();
		// The monthly income label asserted later carries the same month digits as this stored
		// cycle id.
		Backend.loggedIn("statCycleId", "202403");
	}

	/**
	 * One answer per home query: warning and performance counts, the month income, a two-point
	 * revenue series for the first chart, the yearly change for the second chart, the arrears
	 * analysis, points with isSign 0 and a successful sign-in insert.
	 */
	private void serveAll() throws Exception {
		Backend.put("IMCss/MyWarning.json", "[{\"sum1\":\"3\",\"sum2\":\"4\",\"sum3\":\"5\",\"sum4\":\"6\"}]");
		Backend.put("IMCss/MyPerformance.json", "[{\"sum1\":\"7\",\"sum2\":\"80\",\"sum3\":\"9\",\"sum4\":\"2\"}]");
		Backend.put("JSONOverallRevenue/QOverallAssessmentIncomeExplain.json", "[{\"monthFeeValue\":\"12.5\"}]");
		Backend.put("JSONOverallRevenue/QueryTargetRptChrg.json",
				"[{\"statCycleId\":\"202402\",\"targetValue\":\"11.2\"},{\"statCycleId\":\"202403\",\"targetValue\":\"12.5\"}]");
		Backend.put("JSONOperatorRresponsibilityServlet/incomeChange.json", "[{\"thisYear\":\"150\",\"lastYear\":\"120\"}]");
		Backend.put("JSONOperatorRresponsibilityServlet/Q_OperResponsibility.json",
				"[{\"oweRate\":\"1.5\",\"theMonthRecoveryFee\":\"900\",\"theYearNewOwe\":\"300\",\"lastMonthOwe\":\"250\","
						+ "\"theCumulativeOwe\":\"1200\",\"theMonthOwe\":\"180\",\"lastMonthRecoveryRate\":\"97\","
						+ "\"theMonthRecoveryRate\":\"95\",\"lastMonthRecoveryFee\":\"880\"}]");
		Backend.put("JSONUserArriveServlet/queryMyPoints.json", "[{\"points\":\"36\",\"isSign\":\"0\"}]");
		Backend.put("IMCss/insertMyPointsByDay.json", "[{\"ResultNum\":\"1\"}]");
	}

	@Test
	public void managerHomeShowsTabsChartsOweAndSignsIn() throws Exception {
		serveAll();
		HomeManagerActivity home = open();
		// One condition per answer, so the wait ends only when every early panel has been filled.
		assertTrue(Backend.waitFor(() -> "到期产品3个".equals(text(home, R.id.sum1))
				&& "落地迁出2个".equals(text(home, R.id.psum4))
				&& "03月收入：12.5万元".equals(text(home, R.id.txt_monthincome))
				&& chart(home, R.id.linear_chart) != null && "1200元".equals(text(home, R.id.total_s))));
		assertEquals("费用下降客户数4人", text(home, R.id.sum2));
		assertEquals("协销月累计80个", text(home, R.id.psum2));
		// isSign 0 leaves the sign-in icon on R.drawable.sign.
		assertEquals(R.drawable.sign, drawableOf(home, R.id.main_right));

		// income tab: the change chart comes too
		Views.tap(home, R.id.txt_income);
		// The income tab shows its panel and hides the warning one; the second chart appears only
		// after incomeChange is requested.
		assertEquals(View.VISIBLE, home.findViewById(R.id.income).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.warnning).getVisibility());
		assertTrue(Backend.waitFor(() -> chart(home, R.id.linear_chart2) != null));
		assertTrue(Backend.requests().contains("QType=incomeChange"));

		// arrears tab and the date picker: the figures of the picked day
		Views.tap(home, R.id.txt_owe);
		assertEquals(View.VISIBLE, home.findViewById(R.id.owe).getVisibility());
		// Idling lets the arrears answer be applied before amountsRate_s is read; 95% comes from
		// theMonthRecoveryRate.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("95%", text(home, R.id.amountsRate_s));
		Views.tap(home, R.id.tv_statCycle);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so 2 is the third month; the label shows the picked
		// day with dashes and the request carries the same digits without them, while the arrears
		// labels name the two months before it.
		picker.updateDate(2024, 2, 15);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("2024-03-15", text(home, R.id.tv_statCycle));
		assertTrue(Backend.waitFor(() -> "当月(02)月欠收".equals(text(home, R.id.income_))));
		assertEquals("上月(01)月欠费", text(home, R.id.last));
		// 180元 is theMonthOwe from the fixture with the unit appended.
		assertEquals("180元", text(home, R.id.income_s));
		assertTrue(Backend.requests().contains("statcycleId=20240315&sqlName=queryOweKeyAnalysis"));

		// daily sign-in
		Views.tap(home, R.id.main_right);
		// The icon turns to signdown only after the insert answer with ResultNum 1 arrives.
		assertTrue(Backend.waitFor(() -> drawableOf(home, R.id.main_right) == R.drawable.signdown));
		assertTrue(Backend.requests().contains("sqlName=insertMyPointsByDay"));
	}

	@Test
	public void iconsAndRowsOpenTheListsTheyName() throws Exception {
		HomeManagerActivity home = open();
		// views and opens are parallel arrays: entry i of one is the view tapped, entry i of the
		// other the activity it must start, so both keep the same length and order.
		int[] views = { R.id.main_opp, R.id.img_opp, R.id.img_obstacles, R.id.linear_sum1, R.id.linear_sum2,
				R.id.linear_sum3, R.id.linear_sum4, R.id.linear_psum1, R.id.linear_psum2, R.id.linear_psum3,
				R.id.linear_psum4, R.id.linear_oncome, R.id.columun_zero, R.id.img_bss };
		Class<?>[] opens = { BusinessOpportunityListActivity.class, BusinessOpportunityListActivity.class,
				ZqServiceActivity.class, DueToProductActivity.class, CostDownProductActivity.class,
				StopDownProductActivity.class, TearDownProductActivity.class, DayDevelopActivity.class,
				MonthDevelopActivity.class, ManagerChangeDetailActivity.class, ManagerChangeDetailActivity.class,
				InComingListActivity.class, OweListActivity.class, SearchActivity.class };
		// The two change-detail rows are expected to pass today as yyyyMMdd.
		String today = new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime());
		// Expected arrears cycle: one day back, then one month back, as yyyyMM; run on the first
		// of a month, the day step already lands in the previous month, so the result is two
		// months back.
		Calendar monthBefore = Calendar.getInstance();
		monthBefore.add(Calendar.DAY_OF_MONTH, -1);
		monthBefore.add(Calendar.MONTH, -1);
		for (int i = 0; i < views.length; i++) {
			// the rows of the performance, income and arrears panels show under their tabs
			int tab = views[i] == R.id.linear_psum1 ? R.id.txt_performance : views[i] == R.id.linear_oncome
					? R.id.txt_income : views[i] == R.id.columun_zero ? R.id.txt_owe : 0;
			// linear_psum1, linear_oncome and columun_zero are the first views of their panels in
			// the array, so their tab is tapped there and the views after them stay visible.
			if (tab != 0) {
				Views.tap(home, tab);
				shadowOf(android.os.Looper.getMainLooper()).idle();
			}
			Views.tap(home, views[i]);
			// getNextStartedActivity removes the Intent it returns, so each pass sees only the
			// activity its own tap started.
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(opens[i].getName(), next.getComponent().getClassName());
			// psum3 and psum4 open the same screen and differ by if_in_out, 1 or 3.
			if (views[i] == R.id.linear_psum3 || views[i] == R.id.linear_psum4) {
				assertEquals(views[i] == R.id.linear_psum3 ? "1" : "3", next.getStringExtra("if_in_out"));
				assertEquals(today, next.getStringExtra("statCycleId"));
			}
			if (views[i] == R.id.img_obstacles) {
				assertEquals(3, next.getIntExtra("stype", 0));
			}
			if (views[i] == R.id.columun_zero) {
				assertEquals(new SimpleDateFormat("yyyyMM").format(monthBefore.getTime()),
						next.getStringExtra("statCycle"));
			}
		}
		HomeManagerActivity home2 = open();
		// img_billing is tapped on a second home opened after the loop; both homes are expected to
		// be finishing once a drill-down has started.
		Views.tap(home2, R.id.img_billing);
		Intent billing = shadowOf(home2).getNextStartedActivity();
		assertEquals(2, billing.getIntExtra("stype", 0));
		assertTrue(home.isFinishing() && home2.isFinishing());
	}

	@Test
	public void emptyAnswersShowNoDataAndTheTabsAskAgain() throws Exception {
		// Nothing is served yet, so counts show blank space before the unit, the income notice
		// text appears and the arrears month is empty.
		HomeManagerActivity home = open();
		assertTrue(Backend.waitFor(() -> "到期产品  个".equals(text(home, R.id.sum1))
				&& "协销日发展  个".equals(text(home, R.id.psum1))
				&& "未获取到相关数据".equals(text(home, R.id.tv_notice))
				&& "当月()月欠收".equals(text(home, R.id.income_))));
		assertTrue(ShadowToast.showedToast("未找到预警相关数据!") && ShadowToast.showedToast("未找到相关数据!"));
		// nothing to sign in with before the points answer
		Views.tap(home, R.id.main_right);
		// Before any points answer, tapping sign-in must send no insert request.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(Backend.requests().contains("insertMyPointsByDay"));

		// Once answers are stored, tapping each tab again must ask again and fill its panel.
		serveAll();
		Views.tap(home, R.id.txt_performance);
		assertTrue(Backend.waitFor(() -> "协销日发展7个".equals(text(home, R.id.psum1))));
		Views.tap(home, R.id.txt_warnning);
		assertTrue(Backend.waitFor(() -> "到期产品3个".equals(text(home, R.id.sum1))));
		Views.tap(home, R.id.txt_income);
		assertTrue(Backend.waitFor(() -> chart(home, R.id.linear_chart) != null && chart(home, R.id.linear_chart2) != null));
	}

	/** The home, laid out. */
	private static HomeManagerActivity open() {
		HomeManagerActivity home = Robolectric.buildActivity(HomeManagerActivity.class).setup().get();
		// Idling runs work posted during setup so callers see a laid-out, started home.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return home;
	}

	/**
	 * Returns the chart host's first child, or null while nothing has been added, which the tests
	 * read as not yet drawn.
	 */
	static View chart(HomeManagerActivity a, int id) {
		LinearLayout host = (LinearLayout) a.findViewById(id);
		return host.getChildCount() > 0 ? host.getChildAt(0) : null;
	}
}
