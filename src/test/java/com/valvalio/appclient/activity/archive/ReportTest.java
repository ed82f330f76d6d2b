/*
 * Robolectric tests for the report screens, run against canned JSON that Backend serves for each
 * query. Each test puts its stubs first, builds an activity, waits with Backend.waitFor until the
 * asynchronous loads have filled the views, and then checks the shown counts and the logged
 * request strings. Navigation is checked by taking the next started intent from the activity's
 * shadow and building the target activity with it. The portal pages are checked by the URL their
 * WebView last loaded, built from a MobileConfig setting that points at the local Backend server.
 */
package com.valvalio.appclient.activity.archive;

import static com.valvalio.appclient.Views.count;
import static com.valvalio.appclient.Views.id;
import static com.valvalio.appclient.Views.rowText;
import static com.valvalio.appclient.Views.tap;
import static com.valvalio.appclient.Views.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.sylaza.wademobile.tools.MobileConfig;
import com.valvalio.appclient.Backend;
import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.maintenance.MDueToProductActivity;
import com.valvalio.appclient.activity.maintenance.MStopDownProductActivity;
import com.valvalio.appclient.activity.maintenance.MTearDownProductActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Reports: my report with its assist-sales and grid reports and warning lists; the older report hub and its portal pages. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

	/**
	 * Runs before every test: Backend.fresh() and then Backend.loggedIn(), so each test begins
	 * from the same reset backend with a session in place.
	 */
	@Before
	public void login() throws Exception {
		Backend.fresh();
		Backend.loggedIn();
	}

	/**
	 * Builds one overall-report row as JSON. For example, overall(1, 2, 3) gives
	 * {"broadband":1,"telecomTV":2,"convergedBroadband":3}.
	 */
	private static String overall(int kd, int tv, int rh) {
		return "{\"broadband\":" + kd + ",\"telecomTV\":" + tv + ",\"convergedBroadband\":" + rh + "}";
	}

	/**
	 * getNextStartedActivity removes the intent it returns from the shadow's queue, so consecutive
	 * calls see consecutive starts. It throws if nothing was started.
	 */
	private static String opened(android.app.Activity from) {
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void myReportShowsTheCountsAndOpensItsReportsAndWarningLists() throws Exception {
		// The asserts below read sum1 as the due count (5个), sum3 as the stopped count (7个) and
		// sum4 as the torn-down count (9个). sum2 is not checked.
		Backend.put("IMCss/MyWarning.json", "[{\"sum1\":\"5\",\"sum2\":\"0\",\"sum3\":\"7\",\"sum4\":\"9\"}]");
		// The four rows fill four rows of fields in order: day new (drxz), month new (dyxz), day
		// net (drjz) and month net (dyjz). The third row's telecomTV of -100 must show as "--" in
		// tv_drjz_ds.
		Backend.put("JSONUserArriveServlet/queryOverallReports.json", "[" + overall(1, 2, 3) + "," + overall(11, 12, 13)
				+ "," + overall(21, -100, 23) + "," + overall(31, 32, 33) + "]");
		// Row 0 is the day and row 1 is the month. The month's ITV of -100 is expected as "--",
		// and the day's convergedBroadband of 2 as tv_drxz_rh.
		Backend.put("JSONUserArriveServlet/queryMyAssociationPin.json", "[{\"tianYi\":4,\"broadband\":3,"
				+ "\"convergedBroadband\":2,\"ITV\":1},{\"tianYi\":40,\"broadband\":30,\"convergedBroadband\":20,\"ITV\":-100}]");
		Backend.put("JSONUserArriveServlet/queryGridReports.json", "[{\"gridName\":\"东街网格\",\"dbroadband\":1,"
				+ "\"dconvergedBroadband\":2,\"dtelecomTV\":3},{\"gridName\":\"西街网格\",\"dbroadband\":4,"
				+ "\"dconvergedBroadband\":5,\"dtelecomTV\":6}]");
		// Two maturity rows, which the due-product list opened from line_dqcp must show as two
		// list rows.
		Backend.put("IMCss/MaturityListByGrid.json", "[{\"grid_name\":\"东街网格\",\"grid_addr\":\"东街\",\"grid_Type\":\"城区\","
				+ "\"expire_Time\":\"2024-06\",\"expire_cnt\":\"3\",\"grid_id\":\"G1\"},{\"grid_name\":\"西街网格\","
				+ "\"grid_addr\":\"西街\",\"grid_Type\":\"城区\",\"expire_Time\":\"2024-07\",\"expire_cnt\":\"2\",\"grid_id\":\"G2\"}]");

		MyReprotListActivity report = Robolectric.buildActivity(MyReprotListActivity.class).setup().get();
		// The condition waits on one field from the warning load and one from the overall load, so
		// both have finished before the exact checks run.
		assertTrue(Backend.waitFor(() -> "(9个)".equals(text(report, "tv_cjcp_num"))
				&& "33".equals(text(report, "tv_dyjz_rh"))));
		assertEquals("(5个)", text(report, "tv_dqcp_num"));
		assertEquals("(7个)", text(report, "tv_tjcp_num"));
		// broadband, converged (融合) and TV (电视) columns
		assertEquals("1", text(report, "tv_drxz_kd"));
		assertEquals("3", text(report, "tv_drxz_rh"));
		assertEquals("2", text(report, "tv_drxz_ds"));
		assertEquals("13", text(report, "tv_dyxz_rh"));
		assertEquals("--", text(report, "tv_drjz_ds"));
		assertEquals("32", text(report, "tv_dyjz_ds"));
		// The warning query must carry areaId 301 and latnId 25.
		assertTrue(Backend.requests().contains("IMCss?sqlName=MyWarning&areaId=301&latnId=25&statCycle="));

		tap(report, R.id.btn_xxr);
		// The assist-sales intent is used to build its activity, which then loads
		// queryMyAssociationPin.
		Intent xxIntent = shadowOf(report).getNextStartedActivity();
		MyXxReportActivity xx = Robolectric.buildActivity(MyXxReportActivity.class, xxIntent).setup().get();
		assertTrue(Backend.waitFor(() -> "40".equals(text(xx, "tv_dyxz_ty"))));
		assertEquals("2", text(xx, "tv_drxz_rh"));
		assertEquals("--", text(xx, "tv_dyxz_ds"));
		tap(xx, R.id.date_button);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// updateDate takes a zero-based month, so (2024, 2, 5) is 5 March. The reload must
		// therefore send statcyleId=20240305, and the button must read 2024-03-05.
		picker.updateDate(2024, 2, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Backend.waitFor(() -> Backend.requests().contains("QType=queryMyAssociationPin&statcyleId=20240305&areaId=301")));
		assertEquals("2024-03-05", text(xx, "date_button"));

		tap(report, R.id.btn_wgy);
		MyWgReportActivity wg = Robolectric.buildActivity(MyWgReportActivity.class,
				shadowOf(report).getNextStartedActivity()).setup().get();
		ListView grids = (ListView) wg.findViewById(R.id.lv_wg_report);
		assertTrue(Backend.waitFor(() -> count(grids) == 2));
		// Row 1 is 西街网格. Its joined text must begin with the grid name and hold its dbroadband,
		// dconvergedBroadband and dtelecomTV values 4, 5 and 6 in that order.
		String west = rowText(grids, 1);
		assertTrue(west, west.startsWith("西街网格|") && west.contains("|4|5|6|"));
		tap(wg, R.id.date_button);
		DatePickerDialog wgPicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Month 10 is November, which gives statcyleId=20241120.
		wgPicker.updateDate(2024, 10, 20);
		wgPicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Backend.waitFor(() -> Backend.requests().contains("QType=queryGridReports&statcyleId=20241120&areaId=301")));

		tap(report, R.id.line_dqcp);
		MDueToProductActivity due = Robolectric.buildActivity(MDueToProductActivity.class,
				shadowOf(report).getNextStartedActivity()).setup().get();
		ListView dueRows = (ListView) due.findViewById(R.id.list);
		assertTrue(Backend.waitFor(() -> count(dueRows) == 2));
		assertTrue(rowText(dueRows, 1).contains("西街网格"));
		// For these two lines only the class of the started activity is checked.
		tap(report, R.id.line_tjcp);
		assertEquals(MStopDownProductActivity.class.getName(), opened(report));
		tap(report, R.id.line_cjcp);
		assertEquals(MTearDownProductActivity.class.getName(), opened(report));
	}

	@Test
	public void noReportDataSaysSoAndAWrongRowCountIsReported() throws Exception {
		// With no stubs put, both loads come back empty. Either toast may be the latest one, so
		// the wait accepts either.
		MyReprotListActivity report = Robolectric.buildActivity(MyReprotListActivity.class).setup().get();
		assertTrue(Backend.waitFor(() -> "未找到报表数据!".equals(ShadowToast.getTextOfLatestToast())
				|| "未找到预警相关数据!".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("", text(report, "tv_drxz_kd"));

		// A single row where the screen needs a day row and a month row must raise "数据返回异常!" and
		// leave the fields empty.
		Backend.put("JSONUserArriveServlet/queryMyAssociationPin.json", "[{\"tianYi\":4}]");
		MyXxReportActivity xx = Robolectric.buildActivity(MyXxReportActivity.class).setup().get();
		assertTrue(Backend.waitFor(() -> "数据返回异常!".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("", text(xx, "tv_drxz_ty"));

		MyWgReportActivity wg = Robolectric.buildActivity(MyWgReportActivity.class).setup().get();
		assertTrue(Backend.waitFor(() -> "未找到网格数据!".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(0, count((ListView) wg.findViewById(R.id.lv_wg_report)));
	}

	@Test
	public void theOlderHubShowsItsCountsAndOpensThePortalPagesFromTheSetting() throws Exception {
		// On this hub sum4 feeds 拆机产品, and MyPerformance's sum1 and sum2 feed the daily (2个) and
		// monthly (21个) assist-sales tiles.
		Backend.put("IMCss/MyWarning.json", "[{\"sum1\":\"5\",\"sum3\":\"7\",\"sum4\":\"9\"}]");
		Backend.put("IMCss/MyPerformance.json", "[{\"sum1\":\"2\",\"sum2\":\"21\"}]");
		MyReprotListActivity_0826 hub = Robolectric.buildActivity(MyReprotListActivity_0826.class).setup().get();
		assertTrue(Backend.waitFor(() -> "拆机产品（9个）".equals(text(hub, "t_cjcp"))
				&& "协销月累计（21个）".equals(text(hub, "t_xxylj"))));
		assertEquals("协销日发展（2个）", text(hub, "t_xxrfz"));

		String portal = MobileConfig.getInstance().getConfigValue("MOBILECONFIG/CLIENT/APP/URL/REPORT");
		assertTrue(portal, portal.startsWith("http://127.0.0.1:"));
		// Each pair is a tile's view-id name and the nodeId its portal URL must carry. The loop
		// checks that the "type" extra equals the id name and that the WebView loads the report
		// action for that node with area 301.
		String[][] tiles = { { "gridreport", "nodeId=7622" }, { "monthdynamic", "nodeId=7601" }, { "mysale", "nodeId=7524" } };
		for (String[] tile : tiles) {
			tap(hub, id(hub, tile[0]));
			Intent page = shadowOf(hub).getNextStartedActivity();
			assertEquals(tile[0], page.getStringExtra("type"));
			MyreportActivity web = Robolectric.buildActivity(MyreportActivity.class, page).setup().get();
			String url = shadowOf((WebView) web.findViewById(R.id.myreport)).getLastLoadedUrl();
			assertTrue(url, url.startsWith(portal + "viewdata/view_data_from_platform!init.action?terminalType=1&" + tile[1]));
			assertTrue(url, url.contains("&CSSAREAID=301&QUERY_PARAM_CSSAREAID=301&sysFlag=css"));
		}
	}

	@Test
	public void orderAndRepairProgressPagesComeFromTheSetting() throws Exception {
		// The extra login value relaMobile is the number the order-progress URL must send.
		Backend.loggedIn("relaMobile", "13900001111");
		String portal = MobileConfig.getInstance().getConfigValue("MOBILECONFIG/CLIENT/APP/URL/PORTAL");
		assertTrue(portal, portal.startsWith("http://127.0.0.1:"));
		// On setup the screen loads order progress (queryType=1) for openid 2001 with the user's
		// name, number and latnId.
		ZdQueryActivity zd = Robolectric.buildActivity(ZdQueryActivity.class).setup().get();
		WebView page = (WebView) zd.findViewById(R.id.zd_query_webview);
		assertEquals(portal + "wechat/order_progress!orderProgress.action?openid=2001&queryType=1&name=张三"
				+ "&number=13900001111&latnId=25&systemType=1", shadowOf(page).getLastLoadedUrl());
		// The second footer image switches the same WebView to repair progress (queryType=2), and
		// the first switches it back.
		tap(zd, R.id.footImg2);
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(portal + "wechat/repair_progress!repairProgress.action?"
				+ "openid=2001&queryType=2"));
		tap(zd, R.id.footImg1);
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(portal + "wechat/order_progress!"));
	}
}
