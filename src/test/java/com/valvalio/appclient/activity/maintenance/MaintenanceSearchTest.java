/*
 * Drives the maintenance search screen under Robolectric against canned backend replies, one test
 * per kind of search: BSS users, billing and balance, city customers and their managers, the
 * knowledge page and the knowledge keyword search. Each test starts from a fresh backend with a
 * logged-in clerk and a knowledge-address reply. It opens the search from a menu tile, the bottom
 * bar or a hand-built intent, and waits until the knowledge WebView has loaded that address. Then
 * it types a key, taps search and checks the rows, toasts, dialogs and request strings sent, and
 * the flags the screens set are reset after each test.
 */
package com.valvalio.appclient.activity.maintenance;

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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.sylaza.wademobile.tools.MobileConfig;
import com.valvalio.appclient.Backend;
import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.archive.ServMsgMainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Job 4: the maintenance search: BSS users, billing and balance, city customers' managers, knowledge pages. */
@RunWith(RobolectricTestRunner.class)
public class MaintenanceSearchTest {

	/**
	 * The address the knowledge reply hands back; loaded() waits for the WebView to load exactly
	 * this string, so every test fails if the screen stops reading that reply.
	 */
	private final String kb = MobileConfig.getInstance().getAppWebBaseUrl() + "kb/index.html";

	@Before
	public void serve() throws Exception {
		Backend.fresh();
		Backend.loggedIn("areaTypeId", "27");
		// Every test needs this reply, because each opened search is first checked for having
		// loaded this address.
		Backend.put("JSONSearch/QKnowledgeUrl.json", "[{\"Message\":\"success\",\"Url\":\"" + kb + "\"}]");
	}

	@After
	public void plainApp() {
		Screens.reset();
	}

	/** Tile `tile` of the maintenance menu (3 BSS, 6 billing) opens the search. */
	private MSearchActivity fromTile(int tile) {
		M_MainMenuActivity menu = Screens.menu();
		((GridView) menu.findViewById(R.id.gridview1)).performItemClick(null, tile, tile);
		return loaded(open(menu, MSearchActivity.class));
	}

	/** The search once its knowledge page has its address. */
	private MSearchActivity loaded(MSearchActivity search) {
		// Read by reflection because the screen keeps its WebView in a private field.
		WebView searchPage = ReflectionHelpers.getField(search, "knowledgeContent");
		assertTrue(Backend.waitFor(() -> kb.equals(shadowOf(searchPage).getLastLoadedUrl())));
		return search;
	}

	private static void search(MSearchActivity search, String key) {
		((EditText) search.findViewById(R.id.s_edit)).setText(key);
		// Cleared before each tap so the toast checks that follow see only what this search shows,
		// not a toast left over from an earlier one.
		ShadowToast.reset();
		tap(search, R.id.s_imageView);
	}

	@Test
	public void bssUsersAreMaskedUnlessOwnAndOpenTheirService() throws Exception {
		Backend.put("JSONHomePage/queryServMsgByArea.json", "[{\"servId\":\"S1\",\"servName\":\"张三丰\",\"servAddr\":\"五一路\","
				+ "\"accNbr\":\"18900000001\",\"managerName\":\"李四\",\"managerID\":\"1001\",\"offerSpecNm\":\"天翼套餐\"},"
				+ "{\"servId\":\"S2\",\"servName\":\"王五六\",\"servAddr\":\"八一路\",\"accNbr\":\"18900000002\","
				+ "\"managerName\":\"赵六\",\"managerID\":\"9\"}]");
		MSearchActivity search = fromTile(3);
		assertEquals("BSS查询(用户号码)", ((EditText) search.findViewById(R.id.s_edit)).getHint().toString());
		ListView list = (ListView) search.findViewById(R.id.search_listview);
		search(search, "189");
		// Two rows for a two-item reply, with no next-page row: one is added only after a full
		// page of 15, as the paging test shows.
		assertTrue(Backend.waitFor(() -> list.getVisibility() == View.VISIBLE && count(list) == 2));
		// Row 0's managerID 1001 equals the managerId the clerk sends, so its name and address
		// show unmasked.
		assertTrue(rowText(list, 0), rowText(list, 0).contains("用户名称：张三丰") && rowText(list, 0).contains("地址：  五一路"));
		// Row 1 belongs to manager 9, so each value keeps its first and last character and the
		// middle becomes a star: 王五六 gives 王*六 and 八一路 gives 八*路.
		assertTrue(rowText(list, 1), rowText(list, 1).contains("用户名称：王*六") && rowText(list, 1).contains("地址：  八*路"));
		assertTrue(rowText(list, 0), rowText(list, 0).contains("主销售品：  天翼套餐"));
		// The BSS search sends the clerk's manager id and page 1, with the typed key after
		// QAccNbr.
		assertTrue(requests().contains("JSONHomePage?QType=queryServMsgByArea&latnId=25&pageNum=1&managerId=1001&QAccNbr="));
		click(list, 1);
		// The service screen receives the clicked row's servId; trim allows for padding around it.
		assertEquals("S2", next(search, ServMsgMainActivity.class).getStringExtra("servId").trim());

		// the bottom bar stays in maintenance
		tap(search, R.id.iv_show);
		next(search, M_MainMenuActivity.class);
	}

	@Test
	public void aFurtherPageJoinsTheListOnTheMainThread() throws Exception {
		// Fifteen rows make a full page, so the list shows them and a next-page row: 16 entries.
		StringBuilder rows = new StringBuilder("[");
		for (int i = 0; i < 15; i++) {
			rows.append(i == 0 ? "" : ",").append("{\"servId\":\"S" + i + "\",\"servName\":\"张三丰\",\"accNbr\":\"189" + i + "\"}");
		}
		Backend.put("JSONHomePage/queryServMsgByArea.json", rows + "]");
		MSearchActivity search = fromTile(3);
		ListView list = (ListView) search.findViewById(R.id.search_listview);
		search(search, "189");
		assertTrue(Backend.waitFor(() -> count(list) == 16));
		// Position 15 is the next-page row; clicking it asks for page 2, and the backend answers
		// with the same fifteen rows again.
		click(list, 15);
		// page 2 reaches the shown list only on the main thread: once its worker is done, the rows are unchanged
		for (Thread worker : Thread.getAllStackTraces().keySet()) {
			// Threads whose class is declared inside MSearchActivity are the screen's workers;
			// joining each, for up to ten seconds, means page 2 has been fetched.
			if (worker.getClass().getEnclosingClass() == MSearchActivity.class) {
				worker.join(10000);
			}
		}
		// The list still has 16 entries after the workers ended, so the worker did not add the
		// rows itself.
		assertEquals(16, count(list));
		// Fifteen old rows, fifteen new ones and the next-page row give 31.
		assertTrue(Backend.waitFor(() -> count(list) == 31));
		assertTrue(requests().contains("JSONHomePage?QType=queryServMsgByArea&latnId=25&pageNum=2&"));
	}

	@Test
	public void billingShowsTheArrearsAndTheBalance() throws Exception {
		Backend.put("JSONOperHomePage/queryUserDeptDetail.json", "[{\"serv_name\":\"张三丰\",\"serv_addr\":\"五一路8号\","
				+ "\"managerID\":\"9\",\"deptTotal\":\"58.5\",\"dueTotal\":\"12\",\"deptDetail\":[{\"billingCycle\":\"202404\","
				+ "\"amount\":\"30\"},{\"billingCycle\":\"202405\",\"amount\":\"28.5\"}]}]");
		// A second request for the balances; zhye shows BALANCE, cbjje RETURNED_BALANCE and zhzye
		// GROUP_BALANCE.
		Backend.put("JSONData/Q_B_FEE.json", "[{\"BALANCE\":\"100\",\"RETURNED_BALANCE\":\"20\",\"GROUP_BALANCE\":\"5\"}]");
		MSearchActivity search = fromTile(6);
		assertEquals("计费查询(用户号码)", ((EditText) search.findViewById(R.id.s_edit)).getHint().toString());
		search(search, "18900000001");
		// The wait covers a field from each of the two replies before the exact checks below.
		assertTrue(Backend.waitFor(() -> text(search, R.id.Part1Value).contains("张*丰")
				&& text(search, R.id.zhye).contains("100") && text(search, R.id.zhzye).contains("5")));
		// The address is masked like the name: 五一路8号 keeps 五 and 号, the three characters between
		// become one star, and two spaces of padding lead.
		assertEquals("  五*号", text(search, R.id.Part2Value));
		// Part3 shows deptTotal 58.5 and Part4 shows dueTotal 12, each with the 元 unit.
		assertEquals("  58.5 元", text(search, R.id.Part3Value));
		assertEquals("  12 元", text(search, R.id.Part4Value));
		assertEquals("  20 元", text(search, R.id.cbjje));
		assertEquals("  5 元", text(search, R.id.zhzye));
		// One row for each entry in deptDetail: billing cycles 202404 and 202405.
		assertEquals(2, ((ListView) search.findViewById(R.id.search_owe_listview1)).getAdapter().getCount());
		String sent = requests();
		assertTrue(sent, sent.contains("JSONOperHomePage?sType=ios&QType=queryUserDeptDetail&accNbr=18900000001&latnId=25"));
		assertTrue(sent, sent.contains("JSONData?queryType=Q_B_FEE&sType=ios&accNbr=18900000001&latnId=25"));
	}

	@Test
	public void aCityCustomerCallsOrTextsTheManagerOfItsOwnRow() throws Exception {
		Backend.put("IMCss/getServiceNbr.json", "[{\"servicenbr\":\"10000\"}]");
		Backend.put("JSONSearch/QAllCustMsg.json", "[{\"custId\":\"C1\",\"custName\":\"鼓楼商厦\",\"custAddr\":\"中山路\","
				+ "\"managerName\":\"李四\",\"custManagerNbr\":\"13300000001\"},{\"custId\":\"C2\",\"custName\":\"台江酒店\","
				+ "\"custAddr\":\"江滨路\",\"managerName\":\"赵六\",\"custManagerNbr\":\"13300000002\"}]");
		// nothing in the app starts this search: the manifest does, with the extras the screen reads
		Intent intent = new Intent().putExtra("imgwhich", 3).putExtra("paramValue", "0591");
		// setup() runs the activity through create, start and resume, so the intent's extras are
		// read before the checks.
		MSearchActivity search = loaded(Robolectric.buildActivity(MSearchActivity.class, intent).setup().get());
		ListView list = (ListView) search.findViewById(R.id.search_listview);
		// The city customer search runs without a key being typed, and each row shows its
		// manager's name and number.
		assertTrue(Backend.waitFor(() -> count(list) == 2 && rowText(list, 0).contains("客户经理：李四 - 13300000001")));
		// Unlike the BSS search, managerId is sent empty here.
		assertTrue(requests().contains("JSONSearch?QType=QAllCustMsg&latnId=25&pageNum=1&managerId=&accNbr="));

		// Item 0 dials the platform number 10000, then the commas (dial pauses) and the manager's
		// number with an encoded #; item 1 dials the manager directly; item 2 opens an SMS to
		// them.
		String[] expected = { "tel:10000,,,13300000001%23", "tel:13300000001", "sms:13300000001" };
		String[] actions = { Intent.ACTION_DIAL, Intent.ACTION_DIAL, Intent.ACTION_SENDTO };
		for (int which = 0; which < 3; which++) {
			// Each pass opens row 0's choice list anew and picks one entry, then checks the
			// activity that was started.
			list.performItemClick(null, 0, 0);
			pickItem(which);
			Intent call = shadowOf(search).getNextStartedActivity();
			assertEquals(actions[which], call.getAction());
			assertEquals(expected[which], call.getDataString());
		}
		// Row 1's SMS goes to 13300000002, so the number is taken from the clicked row, not the
		// first.
		list.performItemClick(null, 1, 1);
		pickItem(2);
		assertEquals("sms:13300000002", shadowOf(search).getNextStartedActivity().getDataString());
	}

	@Test
	public void theKnowledgePageLoadsItsAddress() throws Exception {
		// the knowledge area's tabs show only for a preset search no opener gives; its search page still loads
		// a platform number reply that is not a list crashes neither its worker nor the screen, which keeps the default
		Backend.put("IMCss/getServiceNbr.json", "服务忙");
		List<Throwable> crashes = new ArrayList<>();
		Thread.UncaughtExceptionHandler plain = Thread.getDefaultUncaughtExceptionHandler();
		// Uncaught exceptions on any thread, the screen's workers included, are collected instead
		// of ending the run; the old handler comes back in finally.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			MSearchActivity search = fromTile(3);
			// The knowledge address is asked for with type SEARCH and the clerk's staff id 1001.
			assertTrue(requests().contains("JSONSearch?QType=QKnowledgeUrl&type=SEARCH&staffId=1001&latnId=25"));
			for (Thread worker : Thread.getAllStackTraces().keySet()) {
				if (worker.getClass().getEnclosingClass() == MSearchActivity.class) {
					worker.join(10000);
				}
			}
			// Running the main looper after the workers end lets any result they posted land
			// before serviceNbr is read.
			shadowOf(Looper.getMainLooper()).idle();
			// The field keeps its initial value because the busy reply is not a list.
			assertEquals("118316", ReflectionHelpers.getField(search, "serviceNbr"));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(plain);
		}
		// Checked after the handler is restored: an empty list prints as [].
		assertEquals("[]", crashes.toString());
	}

	@Test
	public void aKnowledgeSearchWhoseReplyFailsClosesItsDialog() throws Exception {
		// The keyword search's reply is a busy text, not a list.
		Backend.put("JSONSearch/QKnowT.json", "服务忙");
		// no opener presets the keyword search; these are the extras the screen reads
		Intent intent = new Intent().putExtra("imgwhich", 8).putExtra("paramValue", "宽带");
		ShadowToast.reset();
		loaded(Robolectric.buildActivity(MSearchActivity.class, intent).setup().get());
		// A reply that is not a list ends like an empty one, with this toast.
		assertTrue(Backend.waitFor(() -> "未查到相关数据".equals(ShadowToast.getTextOfLatestToast())));
		// The loading dialog the keyword search opened is dismissed on the failure path.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The keyword search asks for 15 items starting at 1, with the preset keyword after key.
		assertTrue(requests().contains("JSONSearch?QType=QKnowT&start=1&limit=15&key="));
	}

	@Test
	public void emptyKeyEmptyResultAndTheTerminalWindowsTypes() throws Exception {
		MSearchActivity search = fromTile(3);
		ListView list = (ListView) search.findViewById(R.id.search_listview);
		search(search, "");
		// An empty key only toasts this prompt, and the list is left as it was.
		assertEquals("请输入查询条件", ShadowToast.getTextOfLatestToast());
		search(search, "189");
		// No reply was put for this query in this test, so the search finds no rows: the toast
		// shows and the list is hidden.
		assertTrue(Backend.waitFor(() -> "未查到相关用户信息数据".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(View.GONE, list.getVisibility());
		// a reply that is not a list ends the same way, and its loading dialog closes
		Backend.put("JSONHomePage/queryServMsgByArea.json", "服务忙");
		search(search, "189");
		assertTrue(Backend.waitFor(() -> "未查到相关用户信息数据".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// the bottom bar's search opens the type popup by itself; a terminal window offers customer and user search
		Backend.loggedIn("ifComputer", "0");
		Backend.put("JSONSearch/QCustMsg.json", "[{\"custId\":\"C1\",\"custName\":\"鼓楼商厦\",\"custAddr\":\"中山路\","
				+ "\"linkMan\":\"\",\"custType\":\"政企\"},{\"custId\":\"C2\",\"custName\":\"台江酒店\",\"custAddr\":\"江滨路\","
				+ "\"linkMan\":\"\",\"custType\":\"商客\"}]");
		M_MainMenuActivity menu = Screens.menu();
		tap(menu, R.id.iv_search);
		MSearchActivity bar = loaded(open(menu, MSearchActivity.class));
		// The popup is read by reflection and may not exist yet, so the wait checks for null
		// before isShowing.
		assertTrue(Backend.waitFor(() -> popup(bar) != null && popup(bar).isShowing()));
		GridView types = (GridView) popup(bar).getContentView().findViewById(R.id.gridview1);
		// With ifComputer set to 0, the type grid holds two types.
		assertEquals(2, types.getAdapter().getCount());
		types.performItemClick(null, 0, 0);
		// Type 0 is the customer search, as its hint shows.
		assertEquals("搜索客户(客户名称)", ((EditText) bar.findViewById(R.id.s_edit)).getHint().toString());
		ListView barList = (ListView) bar.findViewById(R.id.search_listview);
		search(bar, "鼓楼");
		assertTrue(Backend.waitFor(() -> count(barList) == 2 && rowText(barList, 1).contains("台江酒店")));
		// The customer search sends page 1, the clerk's manager id and the key after custName.
		assertTrue(requests().contains("JSONSearch?QType=QCustMsg&latnId=25&pageNum=1&managerId=1001&custName="));
	}

	/**
	 * Reads the screen's private popupWindow field; null until the screen builds it.
	 */
	private static PopupWindow popup(MSearchActivity search) {
		return ReflectionHelpers.getField(search, "popupWindow");
	}
}
