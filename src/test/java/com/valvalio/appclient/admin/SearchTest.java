/*
 * Drives SearchActivity under Robolectric against canned answers for each search type chosen in
 * its type popup. It checks list rows, the intents rows start, request URLs, billing fields, the
 * knowledge web pages, paging and failure toasts. serve resets the backend and stores the
 * knowledge page answer; each test then registers its own answers and calls open, which logs in
 * and builds the screen. pick, query, tap and rows all work on the search field set by the last
 * open, so they must follow it. Types are addressed by their grid position in the popup, so the
 * numbers depend on popup order and on the login, since a terminal login shows only two types.
 */
package com.valvalio.appclient.admin;

import static android.os.Looper.getMainLooper;
import static com.valvalio.appclient.Views.rowText;
import static com.valvalio.appclient.Views.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sylaza.wademobile.tools.MobileConfig;
import com.valvalio.appclient.Backend;
import com.valvalio.appclient.R;
import com.valvalio.appclient.Views;
import com.valvalio.appclient.activity.archive.CustMenuActivity;
import com.valvalio.appclient.activity.archive.InforViewActivity;
import com.valvalio.appclient.activity.archive.KnowledgeTerminalDetailActivity;
import com.valvalio.appclient.activity.archive.MyWorkViewActivity;
import com.valvalio.appclient.activity.archive.ServMsgMainActivity;
import com.valvalio.appclient.activity.archive.WorkLogInfoActivity;
import com.valvalio.appclient.activity.grid.GridMsgMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The search hub: the type popup, each search type, its rows and their detail screens, the knowledge tabs. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/**
	 * Set by open and read by every helper; null until the first open in a test.
	 */
	private SearchActivity search;

	@Before
	public void serve() throws Exception {
		Backend.fresh();
		// Building the URL from the same MobileConfig base lets tests compare it with what the web
		// views load.
		String url = MobileConfig.getInstance().getAppWebBaseUrl() + "kb/index.html";
		Backend.put("JSONSearch/QKnowledgeUrl.json", "[{\"Message\":\"success\",\"Url\":\"" + url + "\"}]");
	}

	private SearchActivity open(String... login) {
		// Extra login values are passed through, as the terminal test does with ifComputer "0".
		Backend.loggedIn(login);
		search = Robolectric.buildActivity(SearchActivity.class, new Intent()).setup().get();
		// the type popup opens by itself half a second after the screen
		assertTrue(Backend.waitFor(() -> popup() != null && popup().isShowing()));
		return search;
	}

	private PopupWindow popup() {
		// Read by reflection from the private field popupWindow, so renaming that field breaks
		// these helpers; it is null until the screen creates the popup.
		return ReflectionHelpers.getField(search, "popupWindow");
	}

	/** Picks a type in the popup, opening it when closed. */
	private void pick(int type) {
		// A previous pick can leave the popup closed, so it is reopened through the type selector
		// first.
		if (popup() == null || !popup().isShowing()) {
			Views.tap(search, R.id.select_linearlayout);
		}
		GridView types = (GridView) popup().getContentView().findViewById(R.id.gridview1);
		// Position and id are both the type index; no item view is needed.
		types.performItemClick(null, type, type);
		// Lets the UI changes posted by the selection apply before the key is typed.
		shadowOf(getMainLooper()).idle();
	}

	/** Picks a type, types the key and presses search. */
	private ListView query(int type, String key) {
		pick(type);
		((EditText) search.findViewById(R.id.s_edit)).setText(key);
		// Clearing toasts means a later check only sees this search's toast; the empty-key case
		// reads it right after the tap.
		ShadowToast.reset();
		Views.tap(search, R.id.s_imageView);
		// The same ListView comes back on every call, so a test can keep one reference across
		// queries.
		return (ListView) search.findViewById(R.id.search_listview);
	}

	private Intent tap(ListView list, int position) {
		// Returns null when the row starts no activity, for example when it opens a dialog
		// instead.
		list.performItemClick(null, position, position);
		return shadowOf(search).getNextStartedActivity();
	}

	private boolean rows(ListView list, int count) {
		Adapter adapter = list.getAdapter();
		// The count is exact and includes the next-page row when there is one.
		return list.getVisibility() == View.VISIBLE && adapter != null && adapter.getCount() == count;
	}

	@Test
	public void eachSearchTypeListsItsRowsAndARowOpensItsDetail() throws Exception {
		Backend.put("JSONSearch/QCustMsg.json", "[{\"custId\":\"C1\",\"custName\":\"鼓楼商厦\",\"custAddr\":\"中山路1号\","
				+ "\"linkMan\":\"王一\",\"custType\":\"政企\"},{\"custId\":\"C2\",\"custName\":\"台江酒店\","
				+ "\"custAddr\":\"江滨路2号\",\"linkMan\":\"\",\"custType\":\"商客\"}]");
		Backend.put("JSONHomePage/queryServMsgByArea.json", "[{\"servId\":\"S1\",\"servName\":\"张三丰\",\"servAddr\":\"五一路\","
				+ "\"accNbr\":\"18900000001\",\"managerName\":\"李四\",\"managerID\":\"1001\"},{\"servId\":\"S2\","
				+ "\"servName\":\"王五六\",\"servAddr\":\"八一路\",\"accNbr\":\"18900000002\",\"managerName\":\"赵六\","
				+ "\"managerID\":\"9\"}]");
		Backend.put("JSONSearch/QGridMsg.json", "[{\"gridId\":\"G1\",\"gridName\":\"东街网格\",\"gridTypeName\":\"商业\","
				+ "\"gridAddr\":\"东街\"},{\"gridId\":\"G2\",\"gridName\":\"西街网格\",\"gridTypeName\":\"住宅\",\"gridAddr\":\"西街\"}]");
		Backend.put("JSONSearch/QLogMsg.json", "[{\"serialId\":\"L1\",\"createdDate\":\"2024-05-01\",\"custName\":\"鼓楼商厦\","
				+ "\"relaServName\":\"宽带\",\"relaAccNbr\":\"0591001\",\"workDetail\":\"上门拜访\"},{\"serialId\":\"L2\","
				+ "\"createdDate\":\"2024-05-02\",\"custName\":\"台江酒店\",\"relaServName\":\"固话\",\"relaAccNbr\":\"0591002\","
				+ "\"workDetail\":\"电话回访\"}]");
		Backend.put("JSONSearch/QWorkMsg.json", "[{\"workId\":\"W1\",\"workTitle\":\"装机工单\",\"createManager\":\"李四\","
				+ "\"createDate\":\"2024-05-03\"},{\"workId\":\"W2\",\"workTitle\":\"拆机工单\",\"createManager\":\"赵六\","
				+ "\"createDate\":\"2024-05-04\"}]");
		Backend.put("JSONSearch/QInfoMsg.json", "[{\"infoId\":\"I1\",\"infoName\":\"对手降价\",\"gridName\":\"东街网格\","
				+ "\"managerName\":\"李四\",\"createDate\":\"2024-05-05\"},{\"infoId\":\"I2\",\"infoName\":\"新楼盘\","
				+ "\"gridName\":\"西街网格\",\"managerName\":\"赵六\",\"createDate\":\"2024-05-06\"}]");
		Backend.put("JSONSearch/QKnowT.json", "[{\"total\":\"2\"},{\"DOCTITLE\":\"<b>宽带</b>提速\",\"DOCID\":\"K1\","
				+ "\"CONTENT\":\"提速说明\",\"CRTIME\":\"2024-01-01\"},{\"DOCTITLE\":\"天翼套餐\",\"DOCID\":\"K2\","
				+ "\"CONTENT\":\"套餐说明\",\"CRTIME\":\"2024-01-02\"}]");
		open();
		// Nine types for the default login, against two for the terminal login.
		assertEquals(9, ((GridView) popup().getContentView().findViewById(R.id.gridview1)).getAdapter().getCount());

		// 0 BSS user → ServMsgMainActivity; another manager's user is shown masked
		ListView list = query(0, "189");
		assertTrue(Backend.waitFor(() -> rows(list, 2)));
		assertTrue(rowText(list, 0), rowText(list, 0).contains("用户名称：张三丰"));
		// The second user belongs to manager 9, not the logged-in 1001, so the middle character of
		// its name is shown as *.
		assertTrue(rowText(list, 1), rowText(list, 1).contains("用户名称：王*六"));
		Intent serv = tap(list, 1);
		assertEquals(ServMsgMainActivity.class.getName(), serv.getComponent().getClassName());
		// Trimmed before comparing, so padding around the id in the extra does not matter.
		assertEquals("S2", serv.getStringExtra("servId").trim());
		// The request carries latnId 25, page 1, the logged-in manager and the key as QAccNbr.
		assertTrue(Backend.requests().contains("JSONHomePage?QType=queryServMsgByArea&latnId=25&pageNum=1&managerId=1001&QAccNbr="));

		// 2 customer → CustMenuActivity
		query(2, "鼓楼");
		assertTrue(Backend.waitFor(() -> rows(list, 2) && rowText(list, 1).contains("台江酒店")));
		Intent cust = tap(list, 0);
		assertEquals(CustMenuActivity.class.getName(), cust.getComponent().getClassName());
		assertEquals("C1", cust.getStringExtra("custId").trim());
		assertTrue(Backend.requests().contains("JSONSearch?QType=QCustMsg&latnId=25&pageNum=1&managerId=1001&custName="));

		// 4 grid, 5 work log, 6 work order, 7 information
		Object[][] others = { { 4, "东街网格", GridMsgMainActivity.class, "gridId", "G2" },
				{ 5, "上门拜访", WorkLogInfoActivity.class, "serialId", "L2" },
				{ 6, "装机工单", MyWorkViewActivity.class, "workId", "W2" },
				{ 7, "对手降价", InforViewActivity.class, "infoId", "I2" } };
		for (Object[] other : others) {
			query((Integer) other[0], "关键");
			assertTrue(Backend.waitFor(() -> rows(list, 2) && rowText(list, 0).contains((String) other[1])));
			Intent detail = tap(list, 1);
			assertEquals(((Class<?>) other[2]).getName(), detail.getComponent().getClassName());
			assertEquals(other[4], detail.getStringExtra((String) other[3]).trim());
		}

		// 8 knowledge keyword → KnowledgeTerminalDetailActivity (the first element is the count)
		query(8, "宽带");
		assertTrue(Backend.waitFor(() -> rows(list, 2) && rowText(list, 0).contains("宽带提速")));
		Intent knowledge = tap(list, 1);
		assertEquals(KnowledgeTerminalDetailActivity.class.getName(), knowledge.getComponent().getClassName());
		// The count element is not a row, so position 1 is the second document, K2.
		assertEquals("K2", knowledge.getStringExtra("Id"));
		// Knowledge search pages with start and a limit of 15.
		assertTrue(Backend.requests().contains("JSONSearch?QType=QKnowT&start=1&limit=15&key="));
	}

	@Test
	public void cityCustomerCallsOrTextsTheManagerOfTheTappedRow() throws Exception {
		Backend.put("JSONSearch/QAllCustMsg.json", "[{\"custId\":\"C1\",\"custName\":\"鼓楼商厦\",\"custAddr\":\"中山路\","
				+ "\"managerName\":\"李四\",\"custManagerNbr\":\"13300000001\"},{\"custId\":\"C2\",\"custName\":\"台江酒店\","
				+ "\"custAddr\":\"江滨路\",\"managerName\":\"赵六\",\"custManagerNbr\":\"13300000002\"}]");
		open();
		ListView list = query(3, "0591");
		assertTrue(Backend.waitFor(() -> rows(list, 2) && rowText(list, 0).contains("客户经理：李四 - 13300000001")));
		// the city-wide search sends no manager
		assertTrue(Backend.requests().contains("JSONSearch?QType=QAllCustMsg&latnId=25&pageNum=1&managerId=&accNbr="));

		list.performItemClick(null, 0, 0);
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		// Item 0 of the choice dialog dials and item 1 texts; each uses the custManagerNbr of the
		// tapped row.
		shadowOf(choice).clickOnItem(0);
		Intent dial = shadowOf(search).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13300000001", dial.getDataString());

		list.performItemClick(null, 1, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent sms = shadowOf(search).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("sms:13300000002", sms.getDataString());
	}

	@Test
	public void billingShowsTheArrearsAndTheBalance() throws Exception {
		Backend.put("JSONOperHomePage/queryUserDeptDetail.json", "[{\"serv_name\":\"张三丰\",\"serv_addr\":\"五一路8号\","
				+ "\"managerID\":\"1001\",\"deptTotal\":\"58.5\",\"dueTotal\":\"12\",\"deptDetail\":[{\"billingCycle\":\"202404\","
				+ "\"amount\":\"30\"},{\"billingCycle\":\"202405\",\"amount\":\"28.5\"}]}]");
		Backend.put("JSONData/Q_B_FEE.json", "[{\"BALANCE\":\"100\",\"RETURNED_BALANCE\":\"20\",\"GROUP_BALANCE\":\"5\"}]");
		open();
		query(1, "18900000001");
		TextView name = (TextView) search.findViewById(R.id.Part1Value);
		TextView balance = (TextView) search.findViewById(R.id.zhye);
		// Billing needs two answers, the arrears detail and the fee query, so the wait covers
		// both.
		assertTrue(Backend.waitFor(() -> name.getText().toString().contains("张三丰")
				&& balance.getText().toString().contains("100")));
		// deptTotal is shown with two leading spaces and " 元"; RETURNED_BALANCE 20 goes to cbjje.
		assertEquals("  58.5 元", ((TextView) search.findViewById(R.id.Part3Value)).getText().toString());
		assertEquals("  20 元", ((TextView) search.findViewById(R.id.cbjje)).getText().toString());
		// One row for each deptDetail entry: two here.
		assertEquals(2, ((ListView) search.findViewById(R.id.search_owe_listview1)).getAdapter().getCount());
		// the user and his arrears show; the balance tab shows the balance
		shadowOf(getMainLooper()).idle();
		assertTrue(name.isShown());
		assertTrue(search.findViewById(R.id.search_owe_listview1).isShown());
		// The balance tab shows the balance and hides the arrears list.
		Views.tap(search, R.id.linear_yhye);
		assertTrue(balance.isShown());
		assertTrue(!search.findViewById(R.id.search_owe_listview1).isShown());
		String log = Backend.requests();
		assertTrue(log, log.contains("JSONOperHomePage?sType=ios&QType=queryUserDeptDetail&accNbr=18900000001&latnId=25"));
		assertTrue(log, log.contains("JSONData?queryType=Q_B_FEE&sType=ios&accNbr=18900000001&latnId=25"));

		// an unknown number leaves none of the last user's figures on the screen
		Backend.put("JSONOperHomePage/queryUserDeptDetail.json", "[]");
		query(1, "18900000009");
		assertTrue(Backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
		shadowOf(getMainLooper()).idle();
		assertTrue(!name.isShown() && !balance.isShown());
	}

	@Test
	public void theKnowledgeTabsLoadTheirPages() throws Exception {
		open();
		// Both web views are private fields read by reflection.
		WebView searchPage = ReflectionHelpers.getField(search, "knowledgeContent");
		WebView classPage = ReflectionHelpers.getField(search, "knowledgeClassContent");
		String url = MobileConfig.getInstance().getAppWebBaseUrl() + "kb/index.html";
		// The search page loads at start-up, before any type is picked.
		assertTrue(Backend.waitFor(() -> url.equals(shadowOf(searchPage).getLastLoadedUrl())));

		// the knowledge tabs belong to the keyword search
		pick(8);
		// Tab v2 loads the classify page, which asks for QKnowledgeUrl with type CLASSIFY.
		Views.tap(search, R.id.v2);
		assertTrue(Backend.waitFor(() -> url.equals(shadowOf(classPage).getLastLoadedUrl())));
		String log = Backend.requests();
		assertTrue(log, log.contains("JSONSearch?QType=QKnowledgeUrl&type=SEARCH&staffId=1001&latnId=25"));
		assertTrue(log, log.contains("JSONSearch?QType=QKnowledgeUrl&type=CLASSIFY&staffId=1001&latnId=25"));
	}

	@Test
	public void emptyKeyEmptyResultAndTheNextPage() throws Exception {
		// Fifteen customers make exactly one full page.
		StringBuilder page = new StringBuilder("[");
		for (int i = 1; i <= 15; i++) {
			page.append(i > 1 ? "," : "").append("{\"custId\":\"C").append(i).append("\",\"custName\":\"客户")
					.append(i).append("\",\"custAddr\":\"地址\",\"linkMan\":\"\",\"custType\":\"商客\"}");
		}
		open();

		ListView list = query(2, "");
		// No wait is needed: an empty key is refused with a toast before any request is sent.
		assertEquals("请输入查询条件", ShadowToast.getTextOfLatestToast());

		query(4, "无此网格");
		// No QGridMsg answer is registered in this test, and the screen reports that no grid data
		// was found.
		assertTrue(Backend.waitFor(() -> "未查到相关网格信息数据".equals(ShadowToast.getTextOfLatestToast())));

		// the pages answer by pageNum (QType=..&latnId=25&pageNum=<n>)
		Backend.put("JSONSearch/1.json", page.append("]").toString());
		Backend.put("JSONSearch/2.json", "[{\"custId\":\"C16\",\"custName\":\"客户16\",\"custAddr\":\"地址\","
				+ "\"linkMan\":\"\",\"custType\":\"商客\"}]");

		query(2, "客户");
		// a full page of 15 rows and the next-page row
		assertTrue(Backend.waitFor(() -> rows(list, 16)));
		assertTrue(rowText(list, 14), rowText(list, 14).contains("客户15"));
		// Position 15 is the next-page row.
		list.performItemClick(null, 15, 15);
		// page 2 reaches the shown list only on the main thread: once its worker is done, the rows are unchanged
		joinWorkers();
		// The count is still 16 because page 2's rows are posted to the main looper, which has not
		// run yet.
		assertEquals(16, list.getAdapter().getCount());
		// Page 2 holds one row, so 15 + 1 = 16 customers fill the list and no next-page row
		// follows.
		assertTrue(Backend.waitFor(() -> rows(list, 16) && rowText(list, 15).contains("客户16")));
		assertTrue(Backend.requests().contains("QType=QCustMsg&latnId=25&pageNum=2&"));

		// a full page of BSS users keeps its fifteenth row above the next-page row
		StringBuilder users = new StringBuilder("[");
		for (int i = 1; i <= 15; i++) {
			users.append(i > 1 ? "," : "").append("{\"servId\":\"S").append(i).append("\",\"servName\":\"用户")
					.append(i).append("\",\"managerID\":\"1001\"}");
		}
		Backend.put("JSONHomePage/1.json", users.append("]").toString());
		query(0, "189");
		assertTrue(Backend.waitFor(() -> rows(list, 16) && rowText(list, 14).contains("用户名称：用户15")));
		// Row 15 is the next-page row, not a sixteenth user.
		assertTrue(rowText(list, 15), !rowText(list, 15).contains("用户名称"));

		// the knowledge search pages the same way (the first element is the count)
		StringBuilder docs = new StringBuilder("[{\"total\":\"30\"}");
		for (int i = 1; i <= 15; i++) {
			docs.append(",{\"DOCTITLE\":\"文档").append(i).append("\",\"DOCID\":\"K").append(i)
					.append("\",\"CONTENT\":\"说明\",\"CRTIME\":\"2024-01-01\"}");
		}
		Backend.put("JSONSearch/QKnowT.json", docs.append("]").toString());
		query(8, "宽带");
		assertTrue(Backend.waitFor(() -> rows(list, 16) && rowText(list, 0).contains("文档1")));
		list.performItemClick(null, 15, 15);
		joinWorkers();
		assertEquals(16, list.getAdapter().getCount());
		// Page 2 gets the same 15-document answer, so 30 documents plus the next-page row make 31.
		assertTrue(Backend.waitFor(() -> rows(list, 31)));
	}

	/** Waits for the screen's worker threads without running the main looper. */
	private static void joinWorkers() throws InterruptedException {
		// Each join is capped at ten seconds; threads outside SearchActivity are ignored.
		for (Thread worker : Thread.getAllStackTraces().keySet()) {
			// Only Thread subclasses declared inside SearchActivity match; a plain Thread running
			// a Runnable does not.
			if (worker.getClass().getEnclosingClass() == SearchActivity.class) {
				worker.join(10000);
			}
		}
	}

	@Test
	public void aFailedSearchClosesTheDialogAndSaysSo() throws Exception {
		// A non-JSON body makes the grid search fail.
		Backend.put("JSONSearch/QGridMsg.json", "服务器忙");
		// a failed service-number lookup at the start, before any dialog, leaves the screen usable
		Backend.put("IMCss/getServiceNbr.json", "服务器忙");
		open();
		query(4, "东街");
		assertTrue(Backend.waitFor(() -> "未查到相关网格信息数据".equals(ShadowToast.getTextOfLatestToast())));
		// The progress dialog must be closed after the failure.
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());

		Backend.put("JSONSearch/QKnowT.json", "服务器忙");
		query(8, "宽带");
		assertTrue(Backend.waitFor(() -> "关键字错误，未取到相关数据".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aTerminalWindowOffersCustomerAndUserSearch() throws Exception {
		Backend.put("JSONSearch/QCustMsg.json", "[{\"custId\":\"C1\",\"custName\":\"鼓楼商厦\",\"custAddr\":\"中山路\","
				+ "\"linkMan\":\"\",\"custType\":\"政企\"},{\"custId\":\"C2\",\"custName\":\"台江酒店\",\"custAddr\":\"江滨路\","
				+ "\"linkMan\":\"\",\"custType\":\"商客\"}]");
		// ifComputer "0" gives the terminal layout, which has only two types.
		open("ifComputer", "0");
		GridView types = (GridView) popup().getContentView().findViewById(R.id.gridview1);
		assertEquals(2, types.getAdapter().getCount());
		// 搜索客户 searches customers
		ListView list = query(0, "鼓楼");
		assertTrue(Backend.waitFor(() -> rows(list, 2)));
		assertTrue(Backend.requests().contains("JSONSearch?QType=QCustMsg&"));
		assertEquals("搜索客户(客户名称)", ((EditText) search.findViewById(R.id.s_edit)).getHint().toString());
	}
}
