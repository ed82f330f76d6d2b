/*
 * Walks the renewal and arrears dispatch flow that starts from the maintenance menu: the
 * definition list, a definition's grids, a grid's items, and the reply, send, view and send-all
 * actions on those items. Each list is checked for the query it sends, the text of its rows,
 * paging past a full first page of fifteen, and the refilling of reused row views. The builders
 * below make numbered JSON rows so that a shown row or a passed extra can be traced back to its
 * index. Setup logs in with areaTypeId 27, and teardown calls Screens.reset so each test starts
 * from the same app state.
 */
package com.valvalio.appclient.activity.maintenance;

import static com.valvalio.appclient.Backend.requests;
import static com.valvalio.appclient.Views.click;
import static com.valvalio.appclient.Views.count;
import static com.valvalio.appclient.Views.next;
import static com.valvalio.appclient.Views.open;
import static com.valvalio.appclient.Views.rowText;
import static com.valvalio.appclient.Views.tap;
import static com.valvalio.appclient.Views.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.valvalio.appclient.Backend;
import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.archive.CustMenuActivity;
import com.valvalio.appclient.activity.archive.DefineAllSendActivity;
import com.valvalio.appclient.activity.archive.DefineReplyActivity;
import com.valvalio.appclient.activity.archive.DefineSendActivity;
import com.valvalio.appclient.activity.archive.ServMsgMainActivity;
import com.valvalio.appclient.activity.grid.GridMsgMainActivity;
import com.valvalio.appclient.tools.DesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Job 3: renewal and arrears dispatches: definitions, their grids, the items with reply, send and view. */
@RunWith(RobolectricTestRunner.class)
public class MaintenanceDispatchTest {

	@Before
	public void serve() throws Exception {
		Backend.fresh();
		Backend.loggedIn("areaTypeId", "27");
	}

	@After
	public void plainApp() {
		Screens.reset();
	}

	/**
	 * Builds n definitions numbered from `from`. Definition i has defId Di and code PDi, and every
	 * one has 5 sent, 2 completed and 0 failed.
	 */
	private static String definitions(int from, int n) {
		StringBuilder sb = new StringBuilder("[");
		for (int i = from; i < from + n; i++) {
			sb.append(i == from ? "" : ",").append("{\"defName\":\"宽带续约").append(i).append("\",\"defId\":\"D").append(i)
					.append("\",\"failureNum\":\"0\",\"endDate\":\"2025-06-30\",\"sendSingular\":\"5\",")
					.append("\"createDate\":\"2025-05-01\",\"defCode\":\"PD").append(i).append("\",\"completeNum\":\"2\"}");
		}
		return sb.append("]").toString();
	}

	/**
	 * Builds n grids numbered from `from`. Grid i is Gi with a count of i + 10, so grid 1 shows 11
	 * and grid 16 shows 26.
	 */
	private static String grids(int from, int n) {
		StringBuilder sb = new StringBuilder("[");
		for (int i = from; i < from + n; i++) {
			sb.append(i == from ? "" : ",").append("{\"gridName\":\"网格").append(i).append("\",\"gridId\":\"G").append(i)
					.append("\",\"counts\":\"").append(i + 10).append("\"}");
		}
		return sb.append("]").toString();
	}

	/** Items C100.. whose object type cycles through customer -1, user -2 and grid -3. */
	private static String items(int from, int n) {
		// Item i gets objId "C10" followed by i, so item 15 is C1015, not C115. Its content
		// "10i=30天" splits on '=' into an amount and a term, the same way the titles answer
		// splits.
		StringBuilder sb = new StringBuilder("[");
		for (int i = from; i < from + n; i++) {
			sb.append(i == from ? "" : ",").append("{\"recManagerName\":\"王五\",\"ifSuccess\":\"\",\"objId\":\"C10").append(i)
					.append("\",\"listId\":\"L").append(i).append("\",\"defId\":\"D1\",\"content\":\"10").append(i)
					.append("=30天\",\"objType\":\"-").append(i % 3 + 1).append("\"}");
		}
		return sb.append("]").toString();
	}

	/** Tile `tile` of the maintenance menu (1 renewal, 2 arrears) opens the definitions. */
	private static MDefineListActivity definitionsFromTile(int tile) {
		// The tile index decides the definition type in the request: tile 1 sends defType=2 and
		// tile 2 sends defType=3.
		M_MainMenuActivity menu = Screens.menu();
		((GridView) menu.findViewById(R.id.gridview1)).performItemClick(null, tile, tile);
		return open(menu, MDefineListActivity.class);
	}

	@Test
	public void renewalDefinitionGridItemAndItsReplySendAndView() throws Exception {
		Backend.put("JSONUserArriveServlet/queryCustomList.json", definitions(0, 2));
		Backend.put("JSONUserArriveServlet/queryRenewalLessIncome.json", grids(0, 2));
		Backend.put("JSONUserArriveServlet/querySendSingularListTwo.json", "[{\"title\":\"金额=期限\"}]");
		Backend.put("JSONUserArriveServlet/querySendSingularList.json", items(0, 3));

		MDefineListActivity defs = definitionsFromTile(1);
		// A list opened from tile 1 is titled as renewal.
		assertEquals("续约", text(defs, R.id.main_Tv));
		ListView list = (ListView) defs.findViewById(R.id.lv_definelist);
		assertTrue(Backend.waitFor(() -> count(list) == 2));
		String first = rowText(list, 0);
		// The expected row text joins the row's values with '|', so each value is matched together
		// with its trailing separator.
		for (String shown : new String[] { "PD0|", "宽带续约0|", "2025-05-01|", "2025-06-30|", "5|", "2|", "0|" }) {
			assertTrue(first, first.contains(shown));
		}
		// The first load sends DesUtils.toStringJCE of an empty name and asks for page 1 with
		// defType 2.
		assertTrue(requests().contains("JSONUserArriveServlet?QType=queryCustomList&latnId=25&managerId=1001&pageNum=1&defName="
				+ new DesUtils().toStringJCE("") + "&defType=2&sType=android"));

		// a name search: an empty name is refused, a name is sent encrypted
		tap(defs, R.id.iVCommon);
		assertEquals("请输入搜索关键字!", ShadowToast.getTextOfLatestToast());
		((EditText) defs.findViewById(R.id.edit_param_value)).setText("宽带");
		tap(defs, R.id.iVCommon);
		assertTrue(Backend.waitFor(() -> requests().contains("pageNum=1&defName=" + des("宽带") + "&defType=2")));

		// The second row is definition D1, so D1 is the defId the grid list receives.
		click(list, 1);
		Intent gridsIntent = next(defs, MDefineListDetailActivity.class);
		assertEquals("D1", gridsIntent.getStringExtra("defId"));
		// Robolectric only records a started intent, so the test replays that intent into a new
		// activity.
		MDefineListDetailActivity detail = org.robolectric.Robolectric
				.buildActivity(MDefineListDetailActivity.class, gridsIntent).setup().get();
		assertEquals("续约", text(detail, R.id.main_Tv));
		ListView gridList = (ListView) detail.findViewById(R.id.lv_definelist);
		assertTrue(Backend.waitFor(() -> count(gridList) == 2));
		assertEquals("网格1|数量：|11|", rowText(gridList, 1));
		// The grid query carries the definition's id and type taken from the intent.
		assertTrue(requests().contains("QType=queryRenewalLessIncome&latnId=25&managerId=1001&pageNum=1&defId=D1&defType=2"));

		click(gridList, 1);
		Intent itemsIntent = next(detail, MDefineContentListActivity.class);
		assertEquals("G1", itemsIntent.getStringExtra("gridId"));
		MDefineContentListActivity content = org.robolectric.Robolectric
				.buildActivity(MDefineContentListActivity.class, itemsIntent).setup().get();
		ListView itemList = (ListView) content.findViewById(R.id.lv_definelist);
		assertTrue(Backend.waitFor(() -> count(itemList) == 3));
		// The titles answer "金额=期限" is split on '=' into two labels, and each item's content is
		// split the same way, so item 1 pairs the amount with 101 and the term with 30天.
		assertTrue(rowText(itemList, 1), rowText(itemList, 1).contains("派单对象|C101|派单经理|王五|金额|101|期限|30天|"));
		assertTrue(requests().contains("QType=querySendSingularList&managerId=1001&latnId=25&gridId=G1&pageNum=1&sType=android&defId=D1"));

		// Builds a row view straight from the adapter so its buttons can be clicked without a
		// layout pass.
		View item = itemList.getAdapter().getView(0, null, itemList);
		item.findViewById(R.id.reply).performClick();
		Intent reply = next(content, DefineReplyActivity.class);
		assertArrayEquals(new String[] { "金额", "期限" }, reply.getStringArrayExtra("titles"));
		// Item 0's content "100=30天", split on '='.
		assertArrayEquals(new String[] { "100", "30天" }, reply.getStringArrayExtra("contents"));
		assertEquals("L0", reply.getStringExtra("listId"));
		item.findViewById(R.id.send).performClick();
		// Send is started for a result with request code 1.
		ShadowActivity.IntentForResult send = shadowOf(content).getNextStartedActivityForResult();
		assertEquals(DefineSendActivity.class.getName(), send.intent.getComponent().getClassName());
		assertEquals("C100", send.intent.getStringExtra("objId"));
		assertEquals(1, send.requestCode);
		// Empties the queue so that next() in the loop below sees only the view intents.
		shadowOf(content).clearNextStartedActivities();

		// view: a customer, a user, a grid
		Class<?>[] views = { CustMenuActivity.class, ServMsgMainActivity.class, GridMsgMainActivity.class };
		String[] keys = { "custId", "servId", "gridId" };
		// The object type picks the screen: -1 opens a customer by custId, -2 a user by servId and
		// -3 a grid by gridId. Items 0 to 2 have types -1, -2 and -3, so they cover one each.
		for (int i = 0; i < 3; i++) {
			itemList.getAdapter().getView(i, null, itemList).findViewById(R.id.check).performClick();
			assertEquals("C10" + i, next(content, views[i]).getStringExtra(keys[i]));
		}
		tap(content, R.id.all_send);
		ShadowActivity.IntentForResult all = shadowOf(content).getNextStartedActivityForResult();
		assertEquals(DefineAllSendActivity.class.getName(), all.intent.getComponent().getClassName());
		// The send-all screen gets the definition id under the key defineId, not defId.
		assertEquals("D1", all.intent.getStringExtra("defineId"));
	}

	@Test
	public void listsGoPastTheFirstPageAndRecycledRowsShowTheirOwnItem() throws Exception {
		// the lists answer by page number (the query's first value with a file)
		Backend.put("JSONUserArriveServlet/1.json", definitions(0, 15));
		// Fifteen definitions fill page 1, and page 2 holds one more, D15.
		Backend.put("JSONUserArriveServlet/2.json", definitions(15, 1));
		MDefineListActivity defs = definitionsFromTile(2);
		assertEquals("收欠", text(defs, R.id.main_Tv));
		ListView list = (ListView) defs.findViewById(R.id.lv_definelist);
		// Fifteen rows plus a load-more row.
		assertTrue(Backend.waitFor(() -> count(list) == 16));
		assertTrue(requests().contains("&defType=3&sType=android"));
		((EditText) defs.findViewById(R.id.edit_param_value)).setText("宽带");
		tap(defs, R.id.iVCommon);
		assertTrue(Backend.waitFor(() -> requests().contains("pageNum=1&defName=" + des("宽带"))));
		// The search reloads page 1, which still answers fifteen rows.
		assertTrue(Backend.waitFor(() -> count(list) == 16));
		// Position 15 is the load-more row.
		click(list, 15);
		// the next page keeps the searched name and adds its row below the first page
		assertTrue(Backend.waitFor(() -> count(list) == 16 && rowText(list, 15).contains("宽带续约15|")));
		assertTrue(requests(), requests().contains("pageNum=2&defName=" + des("宽带") + "&defType=3"));

		Backend.put("JSONUserArriveServlet/1.json", grids(0, 15));
		Backend.put("JSONUserArriveServlet/2.json", grids(15, 2));
		// Definition D0 opens its grids, which the page files now answer.
		click(list, 0);
		MDefineListDetailActivity detail = open(defs, MDefineListDetailActivity.class);
		ListView gridList = (ListView) detail.findViewById(R.id.lv_definelist);
		assertTrue(Backend.waitFor(() -> count(gridList) == 16));
		click(gridList, 15);
		// 15 + 2 = 17 rows with no load-more row; position 16 is grid 16 with a count of 26.
		assertTrue(Backend.waitFor(() -> count(gridList) == 17 && rowText(gridList, 16).equals("网格16|数量：|26|")));

		Backend.put("JSONUserArriveServlet/querySendSingularListTwo.json", "[{\"title\":\"金额=期限\"}]");
		Backend.put("JSONUserArriveServlet/1.json", items(0, 15));
		Backend.put("JSONUserArriveServlet/2.json", items(15, 1));
		click(gridList, 0);
		MDefineContentListActivity content = open(detail, MDefineContentListActivity.class);
		ListView itemList = (ListView) content.findViewById(R.id.lv_definelist);
		// Fifteen items plus a load-more row.
		assertTrue(Backend.waitFor(() -> count(itemList) == 16));
		// a row view handed back for reuse shows the item of its new position
		View reused = itemList.getAdapter().getView(0, null, itemList);
		// Passing the view built for position 0 as the reused view for position 1 checks that a
		// recycled row is refilled and does not keep item 0.
		View second = itemList.getAdapter().getView(1, reused, itemList);
		assertTrue(text(second), text(second).contains("派单对象|C101|"));
		click(itemList, 15);
		// Page 2's single item is item 15, shown as C1015.
		assertTrue(Backend.waitFor(() -> count(itemList) == 16 && rowText(itemList, 15).contains("派单对象|C1015|")));
		// The item request carries G0 and D0 because row 0 was clicked at each level.
		assertTrue(requests().contains("gridId=G0&pageNum=2&sType=android&defId=D0"));

		// an empty answer says so
		Backend.put("JSONUserArriveServlet/1.json", "[]");
		// Clears earlier toasts so the wait below can only match a toast raised by this search.
		ShadowToast.reset();
		// The definition screen is still open, and its search reloads page 1, which is now empty.
		tap(defs, R.id.iVCommon);
		assertTrue(Backend.waitFor(() -> "未查到相关数据".equals(ShadowToast.getTextOfLatestToast())));
		// The empty answer also clears the rows that were already listed.
		assertEquals(0, count(list));
	}

	/**
	 * Wraps DesUtils' checked exception in an AssertionError so the helper can be called inside
	 * the waitFor lambdas.
	 */
	private static String des(String value) {
		try {
			return new DesUtils().toStringJCE(value);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
