/*
 * Exercises the maintenance home tab and the due, stopped and torn-down product lists under
 * Robolectric. Each test starts with a fresh logged-in backend and opens the home from the
 * maintenance menu's bottom bar. It then waits for the home's five loads: warnings, performance,
 * owe analysis, monthly income and the income chart. From there a tile opens a list screen, a list
 * row opens a detail screen built from the started intent, and a service row opens
 * ServMsgMainActivity. rows() and services() build JSON arrays whose values follow the index, so
 * the expected row texts can be worked out.
 */
package com.valvalio.appclient.activity.maintenance;

import static android.os.Looper.getMainLooper;
import static com.valvalio.appclient.Backend.requests;
import static com.valvalio.appclient.Views.click;
import static com.valvalio.appclient.Views.count;
import static com.valvalio.appclient.Views.next;
import static com.valvalio.appclient.Views.open;
import static com.valvalio.appclient.Views.pickItem;
import static com.valvalio.appclient.Views.rowText;
import static com.valvalio.appclient.Views.tap;
import static com.valvalio.appclient.Views.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.valvalio.appclient.Backend;
import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.archive.ServMsgMainActivity;
import com.valvalio.appclient.activity.manager.CostDownProductActivity;
import com.valvalio.appclient.activity.manager.DayDevelopActivity;
import com.valvalio.appclient.activity.manager.InComingListActivity;
import com.valvalio.appclient.activity.manager.OweListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 2: the maintenance home tab, its warning counts and the due, stopped and disassembled lists. */
@RunWith(RobolectricTestRunner.class)
public class MaintenanceWarningsTest {

	@Before
	public void serve() throws Exception {
		Backend.fresh();
		Backend.loggedIn("areaTypeId", "27");
	}

	@After
	public void plainApp() {
		Screens.reset();
	}

	/** The bottom bar's home of the maintenance menu, its five loads done. */
	private static HomeMaintenanceActivity home() {
		M_MainMenuActivity menu = Screens.menu();
		tap(menu, R.id.iv_home);
		HomeMaintenanceActivity home = open(menu, HomeMaintenanceActivity.class);
		// Each of the five loads ends in some text; the income load may end in a toast instead and
		// the chart in a notice when no reply was put, so either outcome counts as done.
		assertTrue(Backend.waitFor(() -> !text(home, R.id.sum1).isEmpty() && !text(home, R.id.psum1).isEmpty()
				&& !text(home, R.id.income_).isEmpty()
				&& (!text(home, R.id.txt_monthincome).isEmpty() || ShadowToast.showedToast("未获取到收入相关数据!"))
				&& (((LinearLayout) home.findViewById(R.id.linear_chart)).getChildCount() == 1
						|| "未获取到相关数据".equals(text(home, R.id.tv_notice)))));
		return home;
	}

	/** n list rows with keys prefixed by kind ("cust" or "grid"), ids X<from>... */
	private static String rows(String kind, String count, int from, int n) {
		// Example: rows("grid", "expire_cnt", 0, 2) gives grid_name 名0 and 名1, acc_nbr 05910 and
		// 05911, expire_Time 2025-06-30 and 2025-06-31 (the last digit is i % 2), expire_cnt 5 and
		// 6 (i + 5), and ids X0 and X1.
		StringBuilder sb = new StringBuilder("[");
		for (int i = from; i < from + n; i++) {
			sb.append(i == from ? "" : ",").append("{\"").append(kind).append("_name\":\"名").append(i).append("\",\"")
					.append(kind).append("_addr\":\"址").append(i).append("\",\"acc_nbr\":\"0591").append(i)
					.append("\",\"grid_Type\":\"商业\",\"expire_Time\":\"2025-06-3").append(i % 2).append("\",\"")
					.append(count).append("\":\"").append(i + 5).append("\",\"").append(kind).append("_id\":\"X")
					.append(i).append("\"}");
		}
		return sb.append("]").toString();
	}

	private static String services(int n) {
		// For index i: acc_nbr 1890000000i, serv_name 用户i, serv_addr 五一路i号, stop_dt 2025-05-0(i+1)
		// and serv_id Si; i = 1 gives 18900000001 and 五一路1号.
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < n; i++) {
			sb.append(i == 0 ? "" : ",").append("{\"acc_nbr\":\"1890000000").append(i).append("\",\"serv_name\":\"用户")
					.append(i).append("\",\"serv_addr\":\"五一路").append(i).append("号\",\"bss_po_spec_nm\":\"宽带100M\",")
					.append("\"expire_Time\":\"2025-07-01\",\"stop_dt\":\"2025-05-0").append(i + 1)
					.append("\",\"serv_id\":\"S").append(i).append("\"}");
		}
		return sb.append("]").toString();
	}

	@Test
	public void homeShowsItsTabsAndDueProductsLeadToTheService() throws Exception {
		Backend.put("IMCss/MyWarning.json", "[{\"sum1\":\"12\",\"sum2\":\"3\",\"sum3\":\"4\",\"sum4\":\"5\"}]");
		Backend.put("IMCss/MyPerformance.json", "[{\"sum1\":\"6\",\"sum2\":\"60\",\"sum3\":\"7\",\"sum4\":\"1\"}]");
		Backend.put("JSONOverallRevenue/QOverallAssessmentIncomeExplain.json", "[{\"monthFeeValue\":\"8.6\"}]");
		Backend.put("JSONOverallRevenue/QueryTargetRptChrg.json", "[{\"statCycleId\":\"202504\",\"targetValue\":\"8.1\"},"
				+ "{\"statCycleId\":\"202505\",\"targetValue\":\"8.6\"}]");
		Backend.put("JSONOperatorRresponsibilityServlet/queryOweKeyAnalysis.json", "[{\"oweRate\":\"40\","
				+ "\"theMonthRecoveryFee\":\"300\",\"theYearNewOwe\":\"120\",\"lastMonthOwe\":\"800\",\"theCumulativeOwe\":\"2000\","
				+ "\"theMonthOwe\":\"900\",\"lastMonthRecoveryRate\":\"55\",\"theMonthRecoveryRate\":\"33\","
				+ "\"lastMonthRecoveryFee\":\"440\"}]");
		Backend.put("IMCss/MaturityListByGrid.json", rows("grid", "expire_cnt", 0, 2));
		Backend.put("IMCss/MaturityListByCust.json", rows("cust", "expire_cnt", 0, 2));
		Backend.put("IMCss/MaturityListByCust2.json", services(2));

		HomeMaintenanceActivity home = home();
		// MyWarning's sum1, 12, fills the due-products label.
		assertEquals("到期产品12个", text(home, R.id.sum1));
		// MyPerformance's sum4, 1, fills the moved-out label.
		assertEquals("落地迁出1个", text(home, R.id.psum4));
		// monthFeeValue 8.6 is shown in 万元.
		assertTrue(text(home, R.id.txt_monthincome).endsWith("月收入：8.6万元"));
		// The two target points are drawn as one chart view inside linear_chart.
		assertEquals(1, ((LinearLayout) home.findViewById(R.id.linear_chart)).getChildCount());
		// theMonthOwe 900 shown in 元.
		assertEquals("900元", text(home, R.id.income_s));
		assertEquals("拆机产品5个", text(home, R.id.sum4));
		// theMonthRecoveryRate 33 shown as a percentage.
		assertEquals("33%", text(home, R.id.amountsRate_s));
		// Any two-digit month is accepted in the label.
		assertTrue(text(home, R.id.income_).matches("当月\\(\\d\\d\\)月欠收"));
		assertTrue(requests().contains("IMCss?sqlName=MyWarning&areaId=301&latnId=25&statCycle="));
		tap(home, R.id.txt_owe);
		// The tab switch becomes visible only after the main looper runs.
		shadowOf(getMainLooper()).idle();
		assertEquals(View.VISIBLE, home.findViewById(R.id.owe).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.warnning).getVisibility());
		// Each tile below opens its own list screen, reached after selecting the tab it sits on.
		tap(home, R.id.columun_zero);
		next(home, OweListActivity.class);
		tap(home, R.id.txt_performance);
		tap(home, R.id.linear_psum1);
		next(home, DayDevelopActivity.class);
		tap(home, R.id.txt_income);
		tap(home, R.id.linear_oncome);
		next(home, InComingListActivity.class);
		tap(home, R.id.txt_warnning);
		tap(home, R.id.linear_sum2);
		next(home, CostDownProductActivity.class);

		// due products: by grid first, then by customer with a product type
		tap(home, R.id.linear_sum1);
		MDueToProductActivity due = open(home, MDueToProductActivity.class);
		ListView list = (ListView) due.findViewById(R.id.list);
		// Waits for row 1 as well, so both rows of the grid reply are in place before row 0 is
		// checked.
		assertTrue(Backend.waitFor(() -> count(list) == 2 && rowText(list, 1).contains("名1")));
		// Row 0: expire_cnt 0 + 5 gives 5个, and i % 2 = 0 gives 2025-06-30.
		assertTrue(rowText(list, 0), rowText(list, 0).startsWith("网格名称：|名0|网格地址：|址0|网格类型：|商业|到期时间：|2025-06-30|数量：|5个|"));
		tap(due, R.id.rel_client);
		// Item 0 of the type list is 宽带, sent as selectType=2 with BoolType empty.
		tap(due, R.id.selecttype);
		pickItem(0);
		assertTrue(Backend.waitFor(() -> requests().contains("sqlName=MaturityListByCust&areaId=301&latnId=25&statCycle=")
				&& requests().contains("&selectType=2&BoolType=&pageNum=1") && count(list) == 2));
		assertEquals("宽带", text(due, R.id.selecttype));
		// By customer, the contact is acc_nbr 05911, the date ends in 31 (1 % 2) and the count is
		// 1 + 5 = 6个.
		assertTrue(rowText(list, 1), rowText(list, 1).startsWith("客户名称：|名1|客户地址：|址1|联系方式：|05911|到期时间：|2025-06-31|数量：|6个|"));

		click(list, 1);
		// The detail intent carries the row's id, iscus 1 for a customer row, and the chosen type.
		Intent detailIntent = next(due, MDueToProductDetailActivity.class);
		assertEquals("X1", detailIntent.getStringExtra("id"));
		assertEquals("1", detailIntent.getStringExtra("iscus"));
		assertEquals("2", detailIntent.getStringExtra("selectType"));
		MDueToProductDetailActivity detail = org.robolectric.Robolectric
				.buildActivity(MDueToProductDetailActivity.class, detailIntent).setup().get();
		ListView services = (ListView) detail.findViewById(R.id.list);
		assertTrue(Backend.waitFor(() -> count(services) == 2));
		assertEquals("宽带", text(detail, R.id.selecttype));
		// A service row shows number, address, product and expiry, without the name.
		assertEquals("18900000001|五一路1号|宽带100M|2025-07-01|", rowText(services, 1));
		assertTrue(requests().contains("IMCss?sqlName=MaturityListByCust2&custId=X1&areaId=301&latnId=25"));
		click(services, 1);
		assertEquals("S1", next(detail, ServMsgMainActivity.class).getStringExtra("servId"));
	}

	@Test
	public void stoppedAndDisassembledProductsLeadToTheirServices() throws Exception {
		Backend.put("IMCss/ShutdownListByGrid.json", rows("grid", "stop_cnt", 0, 2));
		Backend.put("IMCss/ShutdownListByGrid2.json", services(2));
		// This list starts at index 3, so its ids are X3 and X4 and its counts 8 and 9.
		Backend.put("IMCss/DisassembleListByGrid.json", rows("grid", "caij_cnt", 3, 2));
		Backend.put("IMCss/DisassembleListByGrid2.json", services(3));
		HomeMaintenanceActivity home = home();

		tap(home, R.id.linear_sum3);
		MStopDownProductActivity stopped = open(home, MStopDownProductActivity.class);
		assertEquals("停机产品", text(stopped, R.id.main_Tv));
		ListView list = (ListView) stopped.findViewById(R.id.list);
		assertTrue(Backend.waitFor(() -> count(list) == 2));
		assertTrue(rowText(list, 1), rowText(list, 1).startsWith("网格名称：|名1|网格地址：|址1|网格类型：|商业|"));
		// stop_cnt for row 1 is 1 + 5 = 6个.
		assertTrue(rowText(list, 1), rowText(list, 1).endsWith("|6个|"));
		click(list, 1);
		Intent intent = next(stopped, MStopDownProductDetailActivity.class);
		assertEquals("X1", intent.getStringExtra("id"));
		// Grid rows send iscus 0.
		assertEquals("0", intent.getStringExtra("iscus"));
		MStopDownProductDetailActivity stopDetail = org.robolectric.Robolectric
				.buildActivity(MStopDownProductDetailActivity.class, intent).setup().get();
		ListView stoppedServices = (ListView) stopDetail.findViewById(R.id.list);
		assertTrue(Backend.waitFor(() -> count(stoppedServices) == 2));
		// A stopped service row shows the name and stop_dt instead of product and expiry.
		assertEquals("18900000000|用户0|五一路0号|2025-05-01|", rowText(stoppedServices, 0));
		assertTrue(requests().contains("IMCss?sqlName=ShutdownListByGrid2&custId=X1&"));
		click(stoppedServices, 0);
		assertEquals("S0", next(stopDetail, ServMsgMainActivity.class).getStringExtra("servId"));

		tap(home, R.id.linear_sum4);
		MTearDownProductActivity torn = open(home, MTearDownProductActivity.class);
		assertEquals("拆机产品", text(torn, R.id.main_Tv));
		ListView tornList = (ListView) torn.findViewById(R.id.list);
		assertTrue(Backend.waitFor(() -> count(tornList) == 2));
		assertTrue(rowText(tornList, 0), rowText(tornList, 0).contains("|名3|网格地址：|址3|网格类型：|商业|") && rowText(tornList, 0).contains("|8个|"));
		click(tornList, 1);
		Intent tornIntent = next(torn, MTearDownProductDetailActivity.class);
		// Row 1 of a list starting at index 3 is X4.
		assertEquals("X4", tornIntent.getStringExtra("id"));
		MTearDownProductDetailActivity tornDetail = org.robolectric.Robolectric
				.buildActivity(MTearDownProductDetailActivity.class, tornIntent).setup().get();
		ListView tornServices = (ListView) tornDetail.findViewById(R.id.list);
		// All three services show, with no next-page row for a short reply.
		assertTrue(Backend.waitFor(() -> count(tornServices) == 3));
		assertTrue(requests().contains("IMCss?sqlName=DisassembleListByGrid2&custId=X4&"));
		click(tornServices, 2);
		assertEquals("S2", next(tornDetail, ServMsgMainActivity.class).getStringExtra("servId"));
	}

	@Test
	public void nextPageAndEmptyResults() throws Exception {
		// nothing for the home tabs; the due list answers by page number
		Backend.put("IMCss/1.json", rows("grid", "expire_cnt", 0, 15));
		Backend.put("IMCss/2.json", rows("grid", "expire_cnt", 15, 1));
		HomeMaintenanceActivity home = home();
		// With no warning reply the count stays blank, leaving the two spaces between label and
		// unit.
		assertEquals("到期产品  个", text(home, R.id.sum1));
		assertEquals("未获取到相关数据", text(home, R.id.tv_notice));
		assertEquals("停机产品  个", text(home, R.id.sum3));

		tap(home, R.id.linear_sum1);
		MDueToProductActivity due = open(home, MDueToProductActivity.class);
		ListView list = (ListView) due.findViewById(R.id.list);
		// a full page of 15 rows and the next-page row
		assertTrue(Backend.waitFor(() -> count(list) == 16));
		assertTrue(rowText(list, 14).contains("|名14|"));
		click(list, 15);
		// Page 2 holds one row, which takes the next-page row's place: 15 + 1 = 16, and no further
		// next-page row follows a short page.
		assertTrue(Backend.waitFor(() -> count(list) == 16 && rowText(list, 15).contains("|名15|")));
		assertTrue(requests().contains("&BoolType=&pageNum=2"));

		// an empty page: the list empties and says so
		Backend.put("IMCss/MaturityListByCust.json", "[]");
		ShadowToast.reset();
		// Switching to by customer reloads from page 1, now an empty reply.
		tap(due, R.id.rel_client);
		assertTrue(Backend.waitFor(() -> "未获取到相关数据！".equals(ShadowToast.getTextOfLatestToast())));
		// The list empties completely, next-page row included.
		assertEquals(0, count(list));
	}
}
