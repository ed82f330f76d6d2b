/*
 * Drives the manager's work-list screens under Robolectric: arrears, expiring, falling-charge,
 * stopped, torn-down, income and development lists, and the detail screens behind them. Each test
 * builds a list activity with the extras the home would pass, waits for rows from a canned reply,
 * and checks the visible row text and the exact request sent. It then builds the detail from the
 * started intent and checks that the month, type filter and customer-or-grid flag carried over.
 * Service rows end at ServMsgMainActivity through assertServ. Full pages of 15 rows add a
 * next-page row, and the paging tests trace what a failed, empty or short next page does to that
 * row.
 */
package com.valvalio.appclient.activity.manager;

import static com.valvalio.appclient.Backend.requested;
import static com.valvalio.appclient.Views.click;
import static com.valvalio.appclient.Views.count;
import static com.valvalio.appclient.Views.row;
import static com.valvalio.appclient.Views.tap;
import static com.valvalio.appclient.Views.text;
import static com.valvalio.appclient.Views.visibleRowText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.appclient.Backend;
import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.archive.ServMsgMainActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.function.IntFunction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The manager's work lists (started by HomeManagerActivity with the extras below): by customer or
 * grid, type filter, 15 rows a page and a next-page row, the month and filter carried to the detail,
 * on to ServMsgMainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkListsTest {

	/**
	 * The current month as yyyyMM, which the stopped, torn-down and monthly development lists send
	 * instead of the stored month.
	 */
	static final String MONTH = new SimpleDateFormat("yyyyMM").format(Calendar.getInstance().getTime());

	@Before
	public void setUp() throws Exception {
		Backend.fresh();
		// The stored month, sent by the other screens whenever no statCycle extra reaches them.
		Backend.loggedIn("statCycleId", "202403");
	}

	@Test
	public void arrearsByCustomerAndGridCarryTheMonthToTheServices() throws Exception {
		// Fifteen rows, so a next-page row follows; sum 100 + i makes row 0 show 100元.
		Backend.put("IMCss/ArrearsListByCust.json", rows(15, i -> "{\"custName\":\"客户" + i
				+ "\",\"TypeName\":\"政企\",\"sum\":\"" + (100 + i) + "\",\"cust_id\":\"c" + i + "\"}"));
		// the home passes last month
		OweListActivity owe = Robolectric.buildActivity(OweListActivity.class,
				new Intent().putExtra("statCycle", "202402")).setup().get();
		ListView list = (ListView) owe.findViewById(R.id.list);
		assertTrue(Backend.waitFor(() -> count(list) == 16));
		// Row 0 is built from custName 客户0, TypeName 政企 and sum 100.
		assertEquals("客户名称：|客户0|客户类型：|政企|欠费：|100元|", visibleRowText(list, 0));
		// statCycle is 202402 from the extra, not the stored 202403.
		assertTrue(requested("sqlName=ArrearsListByCust&areaId=301&latnId=25&statCycle=202402&pageNum=1"));

		// the next-page row: a failed page keeps it for a retry
		Backend.put("IMCss/ArrearsListByCust.json", "<html>");
		// The failed page shows a toast, and the list keeps its 15 rows and the next-page row.
		click(list, 15);
		assertTrue(Backend.waitFor(() -> "未获取到相关数据！".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(16, count(list));
		Backend.put("IMCss/ArrearsListByCust.json", rows(3, i -> "{\"custName\":\"后页" + i
				+ "\",\"TypeName\":\"公众\",\"sum\":\"5\",\"cust_id\":\"d" + i + "\"}"));
		// The same row asks for page 2 again; three rows take the next-page row's place: 15 + 3 =
		// 18.
		click(list, 15);
		assertTrue(Backend.waitFor(() -> count(list) == 18));
		assertTrue(visibleRowText(list, 17).contains("|后页2|"));
		assertTrue(requested("statCycle=202402&pageNum=2"));

		// by grid
		Backend.put("IMCss/ArrearsListByGrid.json", "[{\"grid_name\":\"一网格\",\"GRID_DEPT\":\"300\",\"grid_id\":\"g1\"},"
				+ "{\"grid_name\":\"二网格\",\"GRID_DEPT\":\"400\",\"grid_id\":\"g2\"}]");
		// The grid tab reads grid_name and GRID_DEPT, the debt shown in 元.
		tap(owe, R.id.rel_grid);
		assertTrue(Backend.waitFor(() -> count(list) == 2));
		assertEquals("网格名称：|二网格|欠费：|400元|", visibleRowText(list, 1));
		click(list, 1);
		Intent next = shadowOf(owe).getNextStartedActivity();
		assertEquals(OweListDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("g2", next.getStringExtra("id"));
		// Grid rows carry iscus 0 to the detail.
		assertEquals("0", next.getStringExtra("iscus"));

		Backend.put("IMCss/ArrearsListByGrid2.json", "[{\"PhoneNum\":\"18900000001\",\"name\":\"王一\",\"address\":\"一路\",\"sum\":\"30\",\"serv_id\":\"s1\"},"
				+ "{\"PhoneNum\":\"18900000002\",\"name\":\"王二\",\"address\":\"二路\",\"sum\":\"40\",\"serv_id\":\"s2\"}]");
		OweListDetailActivity detail = Robolectric.buildActivity(OweListDetailActivity.class, next).setup().get();
		ListView services = (ListView) detail.findViewById(R.id.list);
		assertTrue(Backend.waitFor(() -> count(services) == 2));
		// Service row 1: PhoneNum, name, address and sum in 元.
		assertEquals("18900000002|王二|二路|40元|", visibleRowText(services, 1));
		// the month chosen on the home, not the stored one
		assertTrue(requested("sqlName=ArrearsListByGrid2&custId=g2&latnId=25&statCycle=202402&pageNum=1"));
		assertServ(detail, services, 1, "s2");
	}

	@Test
	public void expiringProductsFilterByTypeAndTheDetailKeepsTheFilter() throws Exception {
		Backend.put("IMCss/MaturityListByCust.json", "[{\"cust_name\":\"甲公司\",\"cust_addr\":\"一路\",\"acc_nbr\":\"88001\",\"expire_Time\":\"2024-04-01\",\"expire_cnt\":\"3\",\"cust_id\":\"c1\"},"
				+ "{\"cust_name\":\"乙公司\",\"cust_addr\":\"二路\",\"acc_nbr\":\"88002\",\"expire_Time\":\"2024-04-09\",\"expire_cnt\":\"1\",\"cust_id\":\"c2\"}]");
		DueToProductActivity due = Robolectric.buildActivity(DueToProductActivity.class, new Intent()).setup().get();
		ListView list = (ListView) due.findViewById(R.id.list);
		assertTrue(Backend.waitFor(() -> count(list) == 2));
		assertEquals("客户名称：|甲公司|客户地址：|一路|联系方式：|88001|到期时间：|2024-04-01|数量：|3个|", visibleRowText(list, 0));
		// The default type sends selectType=9 with BoolType empty, together with the stored month.
		assertTrue(requested("sqlName=MaturityListByCust&areaId=301&latnId=25&statCycle=202403&selectType=9&BoolType=&pageNum=1"));

		// 合约
		tap(due, R.id.selecttype);
		// Item 5 of the type dialog is 合约; it sends an empty selectType and BoolType=Y instead of
		// a type number.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
		assertTrue(Backend.waitFor(() -> requested("selectType=&BoolType=Y&pageNum=1") && count(list) == 2));
		assertEquals("合约", text(due, R.id.selecttype));
		click(list, 1);
		Intent next = shadowOf(due).getNextStartedActivity();
		assertEquals(DueToProductDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("c2", next.getStringExtra("id"));
		// Customer rows carry iscus 1.
		assertEquals("1", next.getStringExtra("iscus"));

		Backend.put("IMCss/MaturityListByCust2.json", "[{\"acc_nbr\":\"88002\",\"serv_addr\":\"二路\",\"bss_po_spec_nm\":\"合约宽带\",\"expire_Time\":\"2024-04-09\",\"serv_id\":\"s1\"},"
				+ "{\"acc_nbr\":\"88003\",\"serv_addr\":\"二路\",\"bss_po_spec_nm\":\"合约手机\",\"expire_Time\":\"2024-04-10\",\"serv_id\":\"s2\"}]");
		DueToProductDetailActivity detail = Robolectric.buildActivity(DueToProductDetailActivity.class, next).setup().get();
		ListView services = (ListView) detail.findViewById(R.id.list);
		assertTrue(Backend.waitFor(() -> count(services) == 2));
		// The detail shows the carried filter's label.
		assertEquals("合约", text(detail, R.id.selecttype));
		assertEquals("88003|二路|合约手机|2024-04-10|", visibleRowText(services, 1));
		// The detail repeats the list's filter: empty selectType, BoolType=Y and the stored month.
		assertTrue(requested("sqlName=MaturityListByCust2&custId=c2&areaId=301&latnId=25&statCycle=202403&selectType=&BoolType=Y&pageNum=1"));
		assertServ(detail, services, 0, "s1");
	}

	@Test
	public void fallingStoppedAndTornDownProductsCarryTheTypeToTheDetail() throws Exception {
		String cust = "{\"cust_name\":\"甲公司\",\"cust_addr\":\"一路\",\"acc_nbr\":\"88001\",\"Drop_Count\":\"2\",\"stop_cnt\":\"4\",\"cust_id\":\"c1\"}";
		String grid = "{\"grid_name\":\"一网格\",\"grid_addr\":\"一路\",\"grid_Type\":\"商业\",\"Drop_Count\":\"2\",\"stop_cnt\":\"4\",\"caij_cnt\":\"6\",\"grid_id\":\"g1\"}";
		String serv = "{\"acc_nbr\":\"18900000001\",\"serv_name\":\"王一\",\"serv_addr\":\"一路\",\"threeMouth\":\"90\",\"thisMouth\":\"40\",\"stop_dt\":\"2024-03-02\",\"serv_id\":\"s1\"}";
		// Four replies for each list kind: by customer, by grid and the two detail lists; the
		// copies differ only in id, so c2, g2, s2 and s3 tell which row or reply was used.
		for (String name : new String[] { "DropList", "ShutdownList", "DisassembleList" }) {
			Backend.put("IMCss/" + name + "ByCust.json", "[" + cust + "," + cust.replace("c1", "c2") + "]");
			Backend.put("IMCss/" + name + "ByGrid.json", "[" + grid + "," + grid.replace("g1", "g2") + "]");
			Backend.put("IMCss/" + name + "ByCust2.json", "[" + serv + "," + serv.replace("s1", "s2") + "]");
			Backend.put("IMCss/" + name + "ByGrid2.json", "[" + serv + "," + serv.replace("s1", "s3") + "]");
		}
		// falling charges: 宽带, by customer
		Activity cost = Robolectric.buildActivity(CostDownProductActivity.class, new Intent()).setup().get();
		// Falling charges stay by customer and send the stored month 202403.
		Activity costDetail = listThenDetail(cost, false, CostDownProductDetailActivity.class,
				"sqlName=DropListByCust&areaId=301&latnId=25&statCycle=202403&selectType=2&pageNum=1",
				"sqlName=DropListByCust2&custId=c1&areaId=301&latnId=25&statCycle=202403&selectType=2&pageNum=1");
		assertEquals("费用下降产品", text(cost, R.id.main_Tv));
		// The customer count is Drop_Count, 2.
		assertTrue(visibleRowText((ListView) cost.findViewById(R.id.list), 0).contains("2个"));
		// The detail row shows threeMouth, 90.
		assertTrue(visibleRowText((ListView) costDetail.findViewById(R.id.list), 0).contains("90"));
		// to the grid and straight back: the grid's late rows are not added
		ListView costList = (ListView) cost.findViewById(R.id.list);
		cost.findViewById(R.id.rel_grid).performClick();
		cost.findViewById(R.id.rel_client).performClick();
		// Waits for the grid request so that its reply has had time to arrive; a count above 2
		// would mean grid rows were added to the customer list.
		assertTrue(Backend.waitFor(() -> requested("sqlName=DropListByGrid&") && count(costList) >= 2));
		assertEquals(2, count(costList));

		// stopped: 宽带, by grid (the current month)
		Activity stop = Robolectric.buildActivity(StopDownProductActivity.class, new Intent()).setup().get();
		// Stopped products go by grid and send the current month, not the stored one.
		Activity stopDetail = listThenDetail(stop, true, StopDownProductDetailActivity.class,
				"sqlName=ShutdownListByGrid&areaId=301&latnId=25&statCycle=" + MONTH + "&selectType=2&pageNum=1",
				"sqlName=ShutdownListByGrid2&custId=g1&areaId=301&latnId=25&statCycle=" + MONTH + "&selectType=2&pageNum=1");
		assertEquals("停机产品", text(stop, R.id.main_Tv));
		assertTrue(visibleRowText((ListView) stopDetail.findViewById(R.id.list), 0).contains("2024-03-02"));

		// torn down: 宽带, by grid: the grid count is caij_cnt
		Activity tear = Robolectric.buildActivity(TearDownProductActivity.class, new Intent()).setup().get();
		listThenDetail(tear, true, TearDownProductDetailActivity.class,
				"sqlName=DisassembleListByGrid&areaId=301&latnId=25&statCycle=" + MONTH + "&selectType=2&pageNum=1",
				"sqlName=DisassembleListByGrid2&custId=g1&areaId=301&latnId=25&statCycle=" + MONTH + "&selectType=2&pageNum=1");
		// A torn-down grid row counts caij_cnt, 6, not stop_cnt 4.
		assertTrue(visibleRowText((ListView) tear.findViewById(R.id.list), 0).contains("6个"));
	}

	/** Picks 宽带 (and the grid tab), checks the list's and the detail's requests, opens a service. */
	private Activity listThenDetail(Activity list, boolean byGrid, Class<? extends Activity> detailClass, String listQuery,
			String detailQuery) throws Exception {
		ListView rows = (ListView) list.findViewById(R.id.list);
		assertTrue(Backend.waitFor(() -> count(rows) == 2));
		// Grid lists need the tab switch first; the wait checks for the grid label before the type
		// is picked.
		if (byGrid) {
			tap(list, R.id.rel_grid);
			assertTrue(Backend.waitFor(() -> count(rows) == 2 && visibleRowText(rows, 0).contains("网格名称：")));
		}
		tap(list, R.id.selecttype);
		// Item 2 of the type dialog is 宽带, sent as selectType=2.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertTrue(Backend.waitFor(() -> requested(listQuery) && count(rows) == 2));
		assertEquals("宽带", text(list, R.id.selecttype));
		click(rows, 0);
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(detailClass.getName(), next.getComponent().getClassName());
		// 0 for a grid row, 1 for a customer row.
		assertEquals(byGrid ? "0" : "1", next.getStringExtra("iscus"));
		Activity detail = Robolectric.buildActivity(detailClass, next).setup().get();
		ListView services = (ListView) detail.findViewById(R.id.list);
		assertTrue(Backend.waitFor(() -> count(services) == 2));
		assertTrue(requested(detailQuery));
		assertEquals("宽带", text(detail, R.id.selecttype));
		// Both service rows share number, name and address; only their serv_id differs.
		assertTrue(visibleRowText(services, 1).startsWith("18900000001|王一|一路|"));
		// The second service of a grid reply is s3 and of a customer reply s2, from the replace
		// calls in the caller.
		assertServ(detail, services, 1, byGrid ? "s3" : "s2");
		return detail;
	}

	@Test
	public void incomeByCustomerAndGridOpensTheServices() throws Exception {
		Backend.put("IMCss/IncomeListByClient.json", "[{\"custName\":\"甲公司\",\"TypeName\":\"政企\",\"sum\":\"1200\",\"CUST_ID\":\"c1\",\"rate\":\"5%\"},"
				+ "{\"custName\":\"乙公司\",\"TypeName\":\"商客\",\"sum\":\"800\",\"CUST_ID\":\"c2\",\"rate\":\"-3%\"}]");
		InComingListActivity income = Robolectric.buildActivity(InComingListActivity.class, new Intent()).setup().get();
		ListView list = (ListView) income.findViewById(R.id.list);
		assertTrue(Backend.waitFor(() -> count(list) == 2));
		// A customer row adds the rate, shown as it came: 5%.
		assertEquals("客户名称：|甲公司|客户类型：|政企|收入：|1200元|环比：|5%|", visibleRowText(list, 0));
		TextView rate = (TextView) row(list, 1).findViewById(R.id.rate);
		assertEquals("-3%", rate.getText().toString());
		// A negative rate is drawn in green.
		assertEquals(income.getResources().getColor(R.color.green), rate.getCurrentTextColor());
		assertTrue(requested("sqlName=IncomeListByClient&areaId=301&latnId=25&statCycle=202403&pageNum=1"));

		Backend.put("IMCss/IncomeListByGrid.json", "[{\"gridName\":\"一网格\",\"sum\":\"3000\",\"gridId\":\"g1\"},"
				+ "{\"gridName\":\"二网格\",\"sum\":\"2000\",\"gridId\":\"g2\"}]");
		tap(income, R.id.rel_grid);
		assertTrue(Backend.waitFor(() -> count(list) == 2 && visibleRowText(list, 0).contains("|一网格|")));
		// to the clients and straight back: the clients' late rows are not added
		income.findViewById(R.id.rel_client).performClick();
		income.findViewById(R.id.rel_grid).performClick();
		// Splitting on IncomeListByGrid& gives three parts once the grid list has been asked for
		// twice, the second time after switching back.
		assertTrue(Backend.waitFor(() -> Backend.requests().split("IncomeListByGrid&").length == 3 && count(list) >= 2));
		// Exactly the two grid rows remain; the clients' late reply added nothing.
		assertEquals(2, count(list));
		click(list, 0);
		Intent next = shadowOf(income).getNextStartedActivity();
		assertEquals(InComingListDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("g1", next.getStringExtra("id"));
		assertEquals("0", next.getStringExtra("iscus"));

		Backend.put("IMCss/IncomeListByGrid2.json", "[{\"PhoneNum\":\"18900000001\",\"name\":\"王一\",\"address\":\"一路\",\"sum\":\"30\",\"serv_id\":\"s1\"},"
				+ "{\"PhoneNum\":\"18900000002\",\"name\":\"王二\",\"address\":\"二路\",\"sum\":\"40\",\"serv_id\":\"s2\"}]");
		InComingListDetailActivity detail = Robolectric.buildActivity(InComingListDetailActivity.class, next).setup().get();
		ListView services = (ListView) detail.findViewById(R.id.list);
		assertTrue(Backend.waitFor(() -> count(services) == 2));
		// An income service row ends with sum 30 in 元.
		assertTrue(visibleRowText(services, 0).startsWith("18900000001|王一|一路|30元"));
		assertTrue(requested("sqlName=IncomeListByGrid2&custId=g1"));
		assertServ(detail, services, 1, "s2");
	}

	@Test
	public void developmentsOfTheDayAndMonthPageOnAndOpenTheServices() throws Exception {
		// acc_nbr is 1890000 followed by 1000 + i: i = 3 gives 18900001003.
		IntFunction<String> serv = i -> "{\"acc_nbr\":\"1890000" + (1000 + i) + "\",\"serv_name\":\"用户" + i
				+ "\",\"serv_addr\":\"路" + i + "\",\"prod_spec_name\":\"宽带\",\"serv_id\":\"s" + i + "\"}";
		Backend.put("IMCss/DevelopListByDay.json", rows(15, serv));
		DayDevelopActivity day = Robolectric.buildActivity(DayDevelopActivity.class, new Intent()).setup().get();
		ListView list = (ListView) day.findViewById(R.id.list);
		assertTrue(Backend.waitFor(() -> count(list) == 16));
		assertEquals("协销日发展", text(day, R.id.main_Tv));
		assertEquals("18900001003|用户3|路3|宽带|", visibleRowText(list, 3));
		// The day list sends today's date as yyyyMMdd.
		String today = new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime());
		assertTrue(requested("sqlName=DevelopListByDay&areaId=301&latnId=25&statCycle=" + today + "&pageNum=1"));
		// Page 2 answers serv(20) and serv(21).
		Backend.put("IMCss/DevelopListByDay.json", rows(2, i -> serv.apply(20 + i)));
		click(list, 15);
		// Two rows take the next-page row's place: 15 + 2 = 17.
		assertTrue(Backend.waitFor(() -> count(list) == 17));
		assertTrue(requested("sqlName=DevelopListByDay&areaId=301&latnId=25&statCycle=" + today + "&pageNum=2"));
		// Row 16 is serv(21), so its servId is s21.
		assertServ(day, list, 16, "s21");

		Backend.put("IMCss/DevelopListByMouth.json", rows(2, serv));
		MonthDevelopActivity month = Robolectric.buildActivity(MonthDevelopActivity.class, new Intent()).setup().get();
		ListView mlist = (ListView) month.findViewById(R.id.list);
		assertTrue(Backend.waitFor(() -> count(mlist) == 2));
		assertEquals("协销月累计", text(month, R.id.main_Tv));
		assertEquals("18900001001|用户1|路1|宽带|", visibleRowText(mlist, 1));
		// The monthly list sends the current month, not the stored one.
		assertTrue(requested("sqlName=DevelopListByMouth&areaId=301&latnId=25&statCycle=" + MONTH + "&pageNum=1"));
		assertServ(month, mlist, 0, "s0");
	}

	@Test
	public void anEmptyAnswerShowsNoDataAndAnEmptyNextPageDropsTheNextPageRow() throws Exception {
		OweListActivity owe = Robolectric.buildActivity(OweListActivity.class, new Intent()).setup().get();
		ListView list = (ListView) owe.findViewById(R.id.list);
		// No reply was put, so the list loads nothing and toasts.
		assertTrue(Backend.waitFor(() -> "未获取到相关数据！".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(0, count(list));
		// without the home's month the stored one is asked for
		assertTrue(requested("sqlName=ArrearsListByCust&areaId=301&latnId=25&statCycle=202403&pageNum=1"));

		ShadowToast.reset();
		// Fifteen rows holding only acc_nbr and serv_id, enough for a full page and a next-page
		// row.
		Backend.put("IMCss/MaturityListByGrid2.json", rows(15, i -> "{\"acc_nbr\":\"8800" + i + "\",\"serv_id\":\"s" + i + "\"}"));
		DueToProductDetailActivity detail = Robolectric.buildActivity(DueToProductDetailActivity.class,
				new Intent().putExtra("id", "g1").putExtra("iscus", "0").putExtra("selectType", "9")).setup().get();
		ListView services = (ListView) detail.findViewById(R.id.list);
		assertTrue(Backend.waitFor(() -> count(services) == 16));
		// The type extra 9 is shown as 全部.
		assertEquals("全部", text(detail, R.id.selecttype));
		// The detail sends 9 as an empty selectType, unlike the list, which sends selectType=9.
		assertTrue(requested("sqlName=MaturityListByGrid2&custId=g1&areaId=301&latnId=25&statCycle=202403&selectType=&BoolType=&pageNum=1"));
		Backend.put("IMCss/MaturityListByGrid2.json", "[]");
		click(services, 15);
		assertTrue(Backend.waitFor(() -> "未获取到相关数据！".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(requested("pageNum=2"));
		// An empty next page removes the next-page row and leaves the 15 rows.
		assertEquals(15, count(services));
	}

	@Test
	public void aFailedNextPageOfACustomersArrearsCanBeAskedForAgain() throws Exception {
		IntFunction<String> serv = i -> "{\"PhoneNum\":\"1890000" + (1000 + i) + "\",\"name\":\"户" + i + "\",\"serv_id\":\"s" + i + "\"}";
		Backend.put("IMCss/ArrearsListByCust2.json", rows(15, serv));
		OweListDetailActivity detail = Robolectric.buildActivity(OweListDetailActivity.class,
				new Intent().putExtra("id", "c1").putExtra("iscus", "1")).setup().get();
		ListView services = (ListView) detail.findViewById(R.id.list);
		assertTrue(Backend.waitFor(() -> count(services) == 16));
		// A reply that is not a list makes page 2 fail.
		Backend.put("IMCss/ArrearsListByCust2.json", "<html>");
		click(services, 15);
		assertTrue(Backend.waitFor(() -> "未获取到相关数据！".equals(ShadowToast.getTextOfLatestToast())));
		// The failure keeps all 16 entries, next-page row included, so page 2 can be asked for
		// again.
		assertEquals(16, count(services));
		Backend.put("IMCss/ArrearsListByCust2.json", rows(2, i -> serv.apply(20 + i)));
		click(services, 15);
		// The retried page 2 has two rows, which take the next-page row's place: 15 + 2 = 17.
		assertTrue(Backend.waitFor(() -> count(services) == 17));
		assertTrue(requested("sqlName=ArrearsListByCust2&custId=c1&areaId=301&latnId=25&statCycle=202403&pageNum=2"));
		// Row 16 comes from serv(21).
		assertServ(detail, services, 16, "s21");
	}

	// ------------------------------------------------------------------ helpers

	public static void assertServ(Activity from, ListView list, int position, String servId) {
		// getNextStartedActivity hands back started intents one at a time in order, so this checks
		// the start the click caused.
		click(list, position);
		Intent serv = shadowOf(from).getNextStartedActivity();
		assertEquals(ServMsgMainActivity.class.getName(), serv.getComponent().getClassName());
		assertEquals(servId, serv.getStringExtra("servId"));
	}

	/**
	 * Joins n row strings into a JSON array; n = 0 gives [].
	 */
	public static String rows(int n, IntFunction<String> row) {
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < n; i++) {
			sb.append(i > 0 ? "," : "").append(row.apply(i));
		}
		return sb.append(']').toString();
	}
}
