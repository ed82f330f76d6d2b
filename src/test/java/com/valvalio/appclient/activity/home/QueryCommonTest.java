/*
 * Opens the home page's shared list activity with the url, urlName and optional extras that the
 * menus pass. For each query it checks the request sent, the number of rows listed, and the detail
 * screen and extra that a row click starts. Further tests cover the customer and user counter
 * headers with their search and date picker, the load-more row that pages through full pages of
 * fifteen, and the toast and missing adapter for an empty result. Every test starts from a fresh
 * backend and a logged-in session.
 */
package com.valvalio.appclient.activity.home;

import static com.valvalio.appclient.Backend.requests;
import static com.valvalio.appclient.Views.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.appclient.Backend;
import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.archive.CustMenuActivity;
import com.valvalio.appclient.activity.archive.InforViewActivity;
import com.valvalio.appclient.activity.archive.MyWorkViewActivity;
import com.valvalio.appclient.activity.archive.SearchInfoActivity;
import com.valvalio.appclient.activity.archive.ServMsgMainActivity;
import com.valvalio.appclient.activity.grid.GridMsgMainActivity;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home page's shared list screen, for each query the menus open it with. */
@RunWith(RobolectricTestRunner.class)
public class QueryCommonTest {

	@Before
	public void login() throws Exception {
		Backend.fresh();
		Backend.loggedIn();
	}

	@Test
	public void eachQueryListsItsRowsAndARowOpensItsDetail() throws Exception {
		// A row template in which %1$d is replaced by the row number, so every field of row n ends
		// in n and a detail extra can be traced back to the row it came from.
		String row = "{\"value\":\"V%1$d\",\"keyId\":\"K%1$d\",\"firstKey\":\"F%1$d\",\"secondKey\":\"S%1$d\",\"threeKey\":\"T%1$d\","
				+ "\"fourKey\":\"4\",\"fiveKey\":\"5\",\"sixKey\":\"6\",\"sevenKey\":\"7\",\"infoId\":\"I%1$d\",\"infoName\":\"信息%1$d\","
				+ "\"gridName\":\"网格\",\"managerName\":\"张三\",\"createDate\":\"2025-01-0%1$d\",\"workId\":\"W%1$d\","
				+ "\"workTitle\":\"工单%1$d\",\"createManager\":\"李四\",\"gridId\":\"G%1$d\",\"gridTypeName\":\"住宅\",\"gridAddr\":\"鼓楼路\"}";
		// Two rows, numbered 1 and 2.
		String rows = "[" + String.format(row, 1) + "," + String.format(row, 2) + "]";
		// Each case holds the query name, its title, the detail activity a row opens, the extra
		// key that activity receives and the value expected from the second row. For example,
		// QNearbyInfo clicked on row 2 must start InforViewActivity with infoId I2.
		Object[][] cases = { { "QMaturityServ", "到期产品", CustMenuActivity.class, "custId", "V2" },
				{ "QTMBroadband", "当月宽带", ServMsgMainActivity.class, "servId", "V2" },
				{ "QNearbyInfo", "附近信息", InforViewActivity.class, "infoId", "I2" },
				{ "QNDoWork", "待办工单", MyWorkViewActivity.class, "workId", "W2" },
				{ "QNearbyGrid", "附近网格", GridMsgMainActivity.class, "gridId", "G2" } };
		for (Object[] c : cases) {
			Backend.put("JSONHomePage/" + c[0] + ".json", rows);
			QueryCommonActivity list = Robolectric.buildActivity(QueryCommonActivity.class,
					new Intent().putExtra("url", (String) c[0]).putExtra("urlName", (String) c[1]).putExtra("judge", "Main_"))
					.setup().get();
			// The urlName extra is shown as the screen's heading.
			assertEquals(c[1], ((TextView) list.findViewById(R.id.txt_param_name2)).getText().toString());
			ListView lv = (ListView) list.findViewById(R.id.listCommonValue);
			assertTrue((String) c[0], Backend.waitFor(() -> lv.getAdapter() != null));
			// Two rows and no load-more row, because the page is not full.
			assertEquals(2, lv.getAdapter().getCount());
			// The request must carry the query, page 1 and a zero position; the pattern accepts
			// any word value in the parameter just before areaId.
			assertTrue(requests().matches("(?s).*QType=" + c[0] + "&latnId=25&pageNum=1&managerId=1001&=\\w*&areaId=301&X_Coordinate=0&Y_Coordinate=0.*"));
			// Position 1 is the second row, so the expected extras all end in 2.
			lv.performItemClick(null, 1, 1);
			Intent detail = shadowOf(list).getNextStartedActivity();
			assertEquals(((Class<?>) c[2]).getName(), detail.getComponent().getClassName());
			assertEquals(c[4], detail.getStringExtra((String) c[3]));
		}

		// the monthly income list asks the report service for this month
		Backend.put("IMCss/MyIncomByMouth.json", "[{\"sum1\":\"120\",\"sum2\":\"80\",\"sum3\":\"40\",\"stat_cycle_id\":\"202501\"}]");
		// This list is answered from the report path under the name MyIncomByMouth, spelled as the
		// request carries it, while the intent's url is MyIncomByMonth.
		QueryCommonActivity income = Robolectric.buildActivity(QueryCommonActivity.class,
				new Intent().putExtra("url", "MyIncomByMonth").putExtra("urlName", "收入")).setup().get();
		ListView lv = (ListView) income.findViewById(R.id.listCommonValue);
		assertTrue(Backend.waitFor(() -> lv.getAdapter() != null));
		// sum1, which is 120, appears in the first row's paramValue1 as the total income.
		assertTrue(((Map<?, ?>) lv.getAdapter().getItem(0)).get("paramValue1").toString().contains("★总收入：120元"));
		assertTrue(requests().contains("IMCss?sqlName=MyIncomByMouth&statCycle="));
	}

	@Test
	public void customerAndUserListsShowTheirCountersAndSearch() throws Exception {
		// The customer header reads these counters: 3 added, 0 reduced and 1 complaint.
		Backend.put("JSONHomePage/QCustChangeInfo.json", "[{\"clientAdd\":\"3\",\"clientReduce\":\"0\",\"clientComplaint\":\"1\"}]");
		// Two user rows. The screen shows the last one, so the expected added-user count is 5, not
		// 1.
		Backend.put("JSONHomePage/QServMsgIndex.json", "[{\"userAdd\":\"1\",\"userReduce\":\"1\",\"disassemble\":\"1\",\"downtime\":\"1\"},"
				+ "{\"userAdd\":\"5\",\"userReduce\":\"0\",\"disassemble\":\"2\",\"downtime\":\"7\"}]");
		// The customer list's url is QCustMsg, but its counters come from the separate
		// QCustChangeInfo query.
		QueryCommonActivity customers = Robolectric.buildActivity(QueryCommonActivity.class, new Intent().putExtra("url", "QCustMsg")
				.putExtra("urlName", "我的客户").putExtra("urlParamName", "客户名称")).setup().get();
		TextView added = (TextView) customers.findViewById(R.id.btnClientAdd);
		assertTrue(Backend.waitFor(() -> "客户增加 3个".equals(added.getText().toString())));
		tap(customers, R.id.btnClientReduce);
		// A counter of 0 shows the no-data toast instead of opening a list.
		assertEquals("无清单数据", ShadowToast.getTextOfLatestToast());
		tap(customers, R.id.btnClientAdd);
		// A non-zero counter opens its own list with url ClientAdd.
		assertEquals("ClientAdd", shadowOf(customers).getNextStartedActivity().getStringExtra("url"));
		((TextView) customers.findViewById(R.id.edit_param_value)).setText("王五");
		// The search icon passes the typed value and the current url on to SearchInfoActivity.
		tap(customers, R.id.iVCommon);
		Intent search = shadowOf(customers).getNextStartedActivity();
		assertEquals(SearchInfoActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("王五", search.getStringExtra("paramValue"));
		assertEquals("QCustMsg", search.getStringExtra("url"));

		// users: yesterday's counters (the last row), then another day's
		QueryCommonActivity users = Robolectric.buildActivity(QueryCommonActivity.class, new Intent().putExtra("url", "QServMsg")
				.putExtra("urlName", "我的用户").putExtra("urlParamName", "用户号码")).setup().get();
		TextView userAdd = (TextView) users.findViewById(R.id.query_tv1);
		assertTrue(Backend.waitFor(() -> "用户增加 5 个".equals(userAdd.getText().toString())));
		tap(users, R.id.editText_day);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at zero, so 2025, 0, 5 is 5 January and is sent as
		// dateTime=20250105.
		date.updateDate(2025, 0, 5);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Backend.waitFor(() -> requests().contains("QType=QServMsgIndex&latnId=25&managerId=1001&dateTime=20250105")));
		// The backend gives the same rows for the new day, so the count stays 5; the wait only
		// shows that the reload finished.
		assertTrue(Backend.waitFor(() -> "用户增加 5 个".equals(userAdd.getText().toString())));
		tap(users, R.id.query_tv1);
		Intent added2 = shadowOf(users).getNextStartedActivity();
		assertEquals("ServAdd", added2.getStringExtra("url"));
		// The day travels as a CharSequence extra, so it is read that way and compared as text.
		assertEquals("20250105", String.valueOf(added2.getCharSequenceExtra("statCycleDay")));
	}

	@Test
	public void aFullPageOffersTheNextAndAnEmptyResultSaysSo() throws Exception {
		// Fifteen rows make one full page.
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < 15; i++) {
			rows.append(i == 0 ? "" : ",").append("{\"value\":\"V" + i + "\",\"keyId\":\"K\",\"firstKey\":\"F\",\"secondKey\":\"S\"}");
		}
		Backend.put("JSONHomePage/QTMBroadband.json", "[" + rows + "]");
		QueryCommonActivity list = Robolectric.buildActivity(QueryCommonActivity.class,
				new Intent().putExtra("url", "QTMBroadband").putExtra("urlName", "当月宽带")).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.listCommonValue);
		assertTrue(Backend.waitFor(() -> lv.getAdapter() != null));
		// Fifteen rows plus one load-more row at position 15.
		assertEquals(16, lv.getAdapter().getCount());
		// Clicking the load-more row asks for page 2. The backend returns the same fifteen rows,
		// so the list grows to 15 + 15 + 1 = 31.
		lv.performItemClick(null, 15, 15);
		assertTrue(Backend.waitFor(() -> lv.getAdapter().getCount() == 31));
		assertTrue(requests().contains("QType=QTMBroadband&latnId=25&pageNum=2"));
		// an empty next page keeps the rows, and the load-more row asks for that page again
		Backend.put("JSONHomePage/QTMBroadband.json", "[]");
		// Position 30 is now the load-more row.
		lv.performItemClick(null, 30, 30);
		assertTrue(Backend.waitFor(() -> "未查到相关当月宽带数据".equals(ShadowToast.getTextOfLatestToast())));
		lv.performItemClick(null, 30, 30);
		// Three pieces after splitting on the page-3 request mean it was sent twice, once per
		// click, so an empty page does not move the page number on.
		assertTrue(Backend.waitFor(() -> requests().split("QTMBroadband&latnId=25&pageNum=3").length == 3));

		// QNearbyInfo has no answer in this test, so its first page is empty.
		Activity empty = Robolectric.buildActivity(QueryCommonActivity.class,
				new Intent().putExtra("url", "QNearbyInfo").putExtra("urlName", "附近信息")).setup().get();
		assertTrue(Backend.waitFor(() -> "未查到相关附近信息数据".equals(ShadowToast.getTextOfLatestToast())));
		// An empty first page never sets an adapter on the list.
		assertEquals(null, ((ListView) empty.findViewById(R.id.listCommonValue)).getAdapter());
	}
}
