/*
 * Drives the customer and user screens under Robolectric against stubbed Backend answers. Each
 * test puts JSON answers and builds an activity, either directly from extras or from the intent
 * the previous screen started. It then taps views and checks shown text, started intents, result
 * codes, toasts and the logged request strings. Lists are awaited with Backend.waitFor, and
 * several tests count one extra next-page row after a page's data rows. The private helpers build
 * the JSON records, count substrings in the request log and test the latest alert dialog's title.
 */
package com.valvalio.appclient.activity.archive;

import static com.valvalio.appclient.Views.open;
import static com.valvalio.appclient.Views.rowText;
import static com.valvalio.appclient.Views.tap;
import static com.valvalio.appclient.Views.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valvalio.appclient.Backend;
import com.valvalio.appclient.R;
import com.valvalio.appclient.Views;
import com.valvalio.appclient.activity.grid.FloorGridViewActivity;
import com.valvalio.appclient.activity.grid.SweepFloorActivity;
import com.valvalio.appclient.activity.home.QueryCommonActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Customers and users: the customer view, user lookup and detail, BSS orders, other-network records. */
@RunWith(RobolectricTestRunner.class)
public class CustomersTest {

	/**
	 * One full user record, served by QServMsgById. The fields checked later are accNbr; servName,
	 * which is shown masked but handed on unmasked; custName; and acctId, which the contract query
	 * sends.
	 */
	private static final String SERV = "{\"servId\":\"S1\",\"servName\":\"张三丰\",\"servAddr\":\"鼓楼路1号\",\"servType\":\"宽带\","
			+ "\"accNbr\":\"13900000001\",\"state\":\"在用\",\"gridName\":\"鼓楼一网格\",\"stateDate\":\"20240101\","
			+ "\"custId\":\"C1\",\"custName\":\"王五\",\"acctId\":\"A1\",\"completedDate\":\"20230101\","
			+ "\"AssistantSale\":\"李四\",\"AcceptPeople\":\"赵六\",\"AcceptChannel\":\"营业厅\",\"insertWay\":\"光纤\","
			+ "\"managerId\":\"1001\",\"ACCT_CD\":\"HT001\",\"propertyCustomerName\":\"物业甲\",\"partyIds\":\"P1\"}";

	/**
	 * Runs before each test so every test begins with Backend.fresh() followed by
	 * Backend.loggedIn().
	 */
	@Before
	public void login() throws Exception {
		Backend.fresh();
		Backend.loggedIn();
	}

	@Test
	public void customerViewFromSearchShowsInfoListsSavesEditsAndDials() throws Exception {
		// The customer search answers two customers. The customer view's info, its two arrears
		// months and the per-month inventory of two accounts are stubbed as separate answers.
		Backend.put("JSONHomePage/QCustMsg.json", "[" + cust("C1", "王五") + "," + cust("C2", "赵六") + "]");
		Backend.put("JSONArchive/QCustI.json", "[{\"custName\":\"王五\",\"custAddr\":\"鼓楼路1号\",\"linkMan\":\"王五-13900000001\","
				+ "\"custId\":\"C1\",\"custType\":\"政企\",\"custBusinessTypeName\":\"商业\",\"keyEnterpriseName\":\"否\",\"managerId\":\"1001\"}]");
		Backend.put("JSONArchive/QCustO.json", "[{\"cycleId\":\"202403\",\"oweState\":\"欠费\",\"owe\":\"50\"},"
				+ "{\"cycleId\":\"202404\",\"oweState\":\"欠费\",\"owe\":\"60\"}]");
		Backend.put("JSONArchive/QCustOweInventory.json", "[" + owe("S1", "13900000001") + "," + owe("S2", "13900000002") + "]");

		// The generic query screen is set up only by its extras; tapping the search icon with "王"
		// typed opens SearchInfoActivity, which lists the two stubbed customers.
		QueryCommonActivity query = Robolectric.buildActivity(QueryCommonActivity.class,
				new Intent().putExtra("url", "QCustMsg").putExtra("urlName", "客户查询").putExtra("urlParamName", "客户名称")).setup().get();
		((EditText) query.findViewById(R.id.edit_param_value)).setText("王");
		tap(query, R.id.iVCommon);
		SearchInfoActivity search = open(query, SearchInfoActivity.class);
		ListView found = (ListView) search.findViewById(R.id.listCommonValue);
		assertTrue(Backend.waitFor(() -> found.getAdapter() != null));
		assertEquals(2, found.getAdapter().getCount());
		assertTrue(rowText(found, 1).contains("赵六"));
		// Row 0 is C1, so the customer view below loads 王五's record.
		found.performItemClick(null, 0, 0);

		CustMenuActivity cust = open(search, CustMenuActivity.class);
		TextView name = (TextView) cust.findViewById(R.id.cust_name_show);
		assertTrue(Backend.waitFor(() -> "王五".equals(name.getText().toString())));
		assertEquals("鼓楼路1号", text(cust, R.id.cust_address_show));
		assertEquals("王五-13900000001", text(cust, R.id.cust_contact_show));
		assertEquals(View.VISIBLE, cust.findViewById(R.id.tv_visit).getVisibility());

		// the name dialog saves through UCustName and shows the new name
		Views.tap(cust, R.id.updatename);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.custnamevalue)).setText("王五公司");
		Views.tap(dialog.findViewById(R.id.save_btn));
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertEquals("王五公司", name.getText().toString());
		// Only the prefix up to custName= is matched, so the test does not depend on how the new
		// name is encoded in the request.
		assertTrue(Backend.requests().contains("QType=UCustName&latnId=25&custId=C1&custName="));
		// the address saved is the one the address dialog offers next
		Views.tap(cust, R.id.updateaddr);
		dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.custaddrvalue)).setText("鼓楼路2号");
		Views.tap(dialog.findViewById(R.id.save_btn));
		assertEquals("鼓楼路2号", text(cust, R.id.cust_address_show));
		// Reopening the address dialog shows the address saved a moment ago, so the saved value is
		// kept on the screen and not only sent; c_btn then closes the dialog.
		Views.tap(cust, R.id.updateaddr);
		dialog = ShadowDialog.getLatestDialog();
		assertEquals("鼓楼路2号", ((EditText) dialog.findViewById(R.id.custaddrvalue)).getText().toString());
		Views.tap(dialog.findViewById(R.id.c_btn));

		// direct dial and SMS go to the contact's number
		Views.tap(cust, R.id.iv_tel);
		// In the phone menu, item 1 yields an ACTION_DIAL intent with a tel: URI and item 2 an
		// sms: URI, both carrying 13900000001 from the contact text.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent dial = shadowOf(cust).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900000001", dial.getDataString());
		Views.tap(cust, R.id.iv_tel);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("sms:13900000001", shadowOf(cust).getNextStartedActivity().getDataString());

		// arrears list, then the arrears inventory of the month tapped
		Views.tap(cust, R.id.button_QCustOwe);
		CustMenuItemActivity item = open(cust, CustMenuItemActivity.class);
		ListView months = (ListView) item.findViewById(R.id.lv);
		assertTrue(Backend.waitFor(() -> months.getAdapter() != null));
		assertEquals(2, months.getAdapter().getCount());
		assertTrue(rowText(months, 1).contains("202404"));
		// Tapping row 1 (cycle 202404) hands the month on as the date extra, which the inventory
		// screen sends as date=202404 together with pageNum=1.
		months.performItemClick(null, 1, 1);
		Intent oweIntent = shadowOf(item).getNextStartedActivity();
		assertEquals("202404", oweIntent.getStringExtra("date"));
		// The controller is kept so the same screen can be paused and resumed at the end of the
		// test.
		ActivityController<CustOweInVentoryActivity> oweController = Robolectric
				.buildActivity(CustOweInVentoryActivity.class, oweIntent).setup();
		CustOweInVentoryActivity owe = oweController.get();
		ListView accounts = (ListView) owe.findViewById(R.id.listData);
		assertTrue(Backend.waitFor(() -> accounts.getAdapter() != null));
		assertEquals(2, accounts.getAdapter().getCount());
		assertTrue(rowText(accounts, 1).contains("13900000002"));
		assertTrue(Backend.requests().contains("QType=QCustOweInventory&latnId=25&custId=C1&pageNum=1&date=202404"));
		// Row 1 is owe("S2", ...), so the user view is started with servId S2.
		accounts.performItemClick(null, 1, 1);
		assertEquals("S2", shadowOf(owe).getNextStartedActivity().getStringExtra("servId"));
		// coming back from the user view does not load the page again
		oweController.pause().resume();
		// After resume no dialog is left showing, both rows remain, and the request log holds
		// exactly one inventory query.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(2, accounts.getAdapter().getCount());
		assertEquals(1, count(Backend.requests(), "QType=QCustOweInventory"));
	}

	@Test
	public void sixteenProductSpecsAreAllRowsBeforeTheNextPageRow() throws Exception {
		// Sixteen specs in one answer give 16 data rows plus a 加载更多 ("load more") row, 17 in all;
		// row 15 is still 规格16, so the extra row follows the data rather than replacing the last
		// record.
		StringBuilder specs = new StringBuilder("[");
		for (int i = 1; i <= 16; i++) {
			specs.append(i > 1 ? "," : "").append("{\"name\":\"规格").append(i).append("\",\"servNum\":\"1\",\"threeKey\":\"K\"}");
		}
		Backend.put("JSONArchive/QCustS.json", specs.append("]").toString());
		// The item screen is opened directly; the QType extra QCustS selects the product-spec
		// query, and latnId and custId go with it.
		CustMenuItemActivity item = Robolectric.buildActivity(CustMenuItemActivity.class, new Intent().putExtra("latnId", "25")
				.putExtra("custId", "C1").putExtra("QType", "QCustS")).setup().get();
		ListView rows = (ListView) item.findViewById(R.id.lv);
		assertTrue(Backend.waitFor(() -> rows.getAdapter() != null));
		assertEquals(17, rows.getAdapter().getCount());
		assertTrue(rowText(rows, 15).contains("规格16"));
		assertTrue(rowText(rows, 16).contains("加载更多"));
	}

	@Test
	public void customerViewRefusesAnEmptyContactNameAndReportsAnUnknownCustomer() throws Exception {
		// C9 has no stub, so the customer view toasts 未查到相关数据 ("no data found"), yet its contact
		// dialog still opens.
		CustMenuActivity cust = Robolectric.buildActivity(CustMenuActivity.class, new Intent().putExtra("custId", "C9"))
				.setup().get();
		assertTrue(Backend.waitFor(() -> "未查到相关数据".equals(ShadowToast.getTextOfLatestToast())));
		Views.tap(cust, R.id.updaterela);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.mobilevalue)).setText("13900000009");
		// With a mobile number but no name, saving toasts 姓名不能为空 ("name cannot be empty"), keeps
		// the dialog open and sends no UCustRela request.
		Views.tap(dialog.findViewById(R.id.save_btn));
		assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		assertFalse(Backend.requests().contains("UCustRela"));
	}

	@Test
	public void customerSearchScreenListsCustomersAndOpensTheCustomerView() throws Exception {
		Backend.put("JSONArchive/QCustL.json", "[" + cust("C1", "王五") + "," + cust("C2", "赵六") + "]");
		CustLayoutActivity layout = Robolectric.buildActivity(CustLayoutActivity.class).setup().get();
		((EditText) layout.findViewById(R.id.cust_num_edit)).setText("13900000001");
		Views.tap(layout, R.id.imageview);
		ListView list = (ListView) layout.findViewById(R.id.list_cust_info);
		assertTrue(Backend.waitFor(() -> list.getAdapter() != null));
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(rowText(list, 1).contains("赵六"));
		// The typed number is sent as accNbr with pageNum=1 and the latnId and managerId values
		// seen in every request here.
		assertTrue(Backend.requests().contains("QType=QCustL&latnId=25&pageNum=1&managerId=1001&accNbr=13900000001"));
		// Row 1 is C2, so the customer view is started with custId C2.
		list.performItemClick(null, 1, 1);
		Intent open = shadowOf(layout).getNextStartedActivity();
		assertEquals(CustMenuActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("C2", open.getStringExtra("custId"));
	}

	@Test
	public void userLookupListsUsersAndTheUserViewShowsRatesListsAndLinks() throws Exception {
		// The user search answers two users. The user view's record, rates, arrears, contracts,
		// orders and grid history are each stubbed under their own query.
		Backend.put("JSONHomePage/queryServMsgByArea.json", "[" + serv("S1", "13900000001") + "," + serv("S2", "13900000002") + "]");
		Backend.put("JSONServ/QServMsgById.json", "[" + SERV + "]");
		Backend.put("JSONServ/QServRate.json", "[{\"servId\":\"S1\",\"port_rate\":\"100M\",\"PhyRate\":\"90M\",\"VarRate\":\"80M\",\"ImmRate\":\"70M\"}]");
		Backend.put("JSONServ/QServOwe.json", "[{\"owe\":\"30\",\"excharge\":\"1\",\"oweCnt\":\"2\",\"minCycle\":\"202401\",\"maxCycle\":\"202402\"},"
				+ "{\"owe\":\"40\",\"excharge\":\"2\",\"oweCnt\":\"1\",\"minCycle\":\"202403\",\"maxCycle\":\"202403\"}]");
		Backend.put("JSONUserArriveServlet/queryContractListing.json", "[" + contract("13900000001") + "," + contract("13900000002") + "]");
		Backend.put("JSONUserArriveServlet/queryOrderDetails.json", "[{\"ComarketingPeople\":\"李四\",\"compeleteDt\":\"20240101\","
				+ "\"Channel\":\"营业厅\",\"typeName\":\"竣工\"},{\"ComarketingPeople\":\"王五\",\"compeleteDt\":\"20240202\","
				+ "\"Channel\":\"网厅\",\"typeName\":\"在途\"}]");
		Backend.put("JSONUserChangesServlet/queryPhysicalGrid.json", "[{\"areaName\":\"鼓楼区\",\"gridName\":\"鼓楼一网格\","
				+ "\"typeName\":\"自动\",\"modifyDate\":\"20240101\",\"oldGridName\":\"旧网格\",\"oldAreaName\":\"台江区\"}]");

		QueryCommonActivity query = Robolectric.buildActivity(QueryCommonActivity.class,
				new Intent().putExtra("url", "QServMsg").putExtra("urlName", "用户查询").putExtra("urlParamName", "用户号码")).setup().get();
		((EditText) query.findViewById(R.id.edit_param_value)).setText("1390");
		tap(query, R.id.iVCommon);
		SearchInfoActivity search = open(query, SearchInfoActivity.class);
		ListView users = (ListView) search.findViewById(R.id.listCommonValue);
		assertTrue(Backend.waitFor(() -> users.getAdapter() != null));
		assertEquals(2, users.getAdapter().getCount());
		assertTrue(rowText(users, 1).contains("13900000002"));
		// Only the prefix up to QAccNbr= is matched, so the encoding of the typed "1390" is not
		// fixed by the test.
		assertTrue(Backend.requests().contains("QType=queryServMsgByArea&latnId=25&pageNum=1&managerId=1001&QAccNbr="));
		users.performItemClick(null, 0, 0);

		ServMsgMainActivity serv = open(search, ServMsgMainActivity.class);
		TextView rate = (TextView) serv.findViewById(R.id.Broadband_Speeds_show);
		// The test waits for both values because they come from different answers: the rate from
		// port_rate in QServRate, and the number from the QServMsgById record.
		assertTrue(Backend.waitFor(() -> "100M".equals(rate.getText().toString())
				&& "13900000001".equals(text(serv, R.id.accnbr_show))));
		// The user name is shown with its middle character masked, 张三丰 as 张*丰, while the customer
		// name 王五 is shown as it stands.
		assertEquals("张*丰", text(serv, R.id.serv_name_show));
		assertEquals("王五", text(serv, R.id.custname_show));

		tap(serv, R.id.button_QServOwe);
		ServMsgItemActivity owe = open(serv, ServMsgItemActivity.class);
		ListView oweList = (ListView) owe.findViewById(R.id.lv);
		assertTrue(Backend.waitFor(() -> oweList.getAdapter() != null));
		assertEquals(2, oweList.getAdapter().getCount());
		// Row 1 is the second arrears record, whose owe is 40.
		assertTrue(rowText(oweList, 1).contains("40"));

		// the grid-home link hands on the number as accNbr and the name as servName
		tap(serv, R.id.tv_grid_home);
		Intent grid = shadowOf(serv).getNextStartedActivity();
		assertEquals(FloorGridViewActivity.class.getName(), grid.getComponent().getClassName());
		assertEquals("13900000001", grid.getStringExtra("accNbr"));
		// The extra holds the unmasked name, unlike the label checked above.
		assertEquals("张三丰", grid.getStringExtra("servName"));

		tap(serv, R.id.serv_contract_show);
		ContractActivity contract = open(serv, ContractActivity.class);
		ListView contracts = (ListView) contract.findViewById(R.id.lv_contract_pro_listview);
		assertTrue(Backend.waitFor(() -> contracts.getAdapter() != null));
		assertEquals(2, contracts.getAdapter().getCount());
		// The contract query sends acctId A1 from the user record, not the user's number.
		assertTrue(Backend.requests().contains("QType=queryContractListing&acctId=A1"));

		tap(serv, R.id.iv_tel);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("sms:13900000001", shadowOf(serv).getNextStartedActivity().getDataString());

		tap(serv, R.id.LandingTrajectory_);
		LandingTrajectoryActivity landing = open(serv, LandingTrajectoryActivity.class);
		assertTrue(Backend.waitFor(() -> "鼓楼一网格".equals(text(landing, R.id.gridName_ps))));
		// The landing screen shows the current grid and, from oldGridName, the previous one.
		assertEquals("旧网格", text(landing, R.id.originalGrid_ps));

		tap(serv, R.id.tv_UserArrive);
		OrderDetailsActivity orders = open(serv, OrderDetailsActivity.class);
		ListView orderList = (ListView) orders.findViewById(R.id.lv_order_detail_listview);
		assertTrue(Backend.waitFor(() -> orderList.getAdapter() != null));
		assertEquals(2, orderList.getAdapter().getCount());
		// Row 1 is the second order, whose channel is 网厅.
		assertTrue(rowText(orderList, 1).contains("网厅"));
	}

	@Test
	public void userListPagesAndCustomerChangeRowsOpenTheCustomer() throws Exception {
		// Fifteen users S0 to S14, numbered 13900000010 to 13900000024 by "139000000" + (10 + i).
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < 15; i++) {
			rows.append(i == 0 ? "" : ",").append(serv("S" + i, "139000000" + (10 + i)));
		}
		Backend.put("JSONHomePage/queryServMsgByArea.json", "[" + rows + "]");
		SearchInfoActivity users = Robolectric.buildActivity(SearchInfoActivity.class,
				new Intent().putExtra("url", "QServMsg")).setup().get();
		ListView list = (ListView) users.findViewById(R.id.listCommonValue);
		assertTrue(Backend.waitFor(() -> list.getAdapter() != null));
		// Fifteen users plus the next-page row make 16; clicking row 15, that extra row, asks for
		// page 2.
		assertEquals(16, list.getAdapter().getCount());
		list.performItemClick(null, 15, 15);
		// page 2 reaches the shown list only on the main thread: once its worker is done, the rows are unchanged
		for (Thread worker : Thread.getAllStackTraces().keySet()) {
			if (worker.getClass().getEnclosingClass() == SearchInfoActivity.class) {
				worker.join(10000);
			}
		}
		assertEquals(16, list.getAdapter().getCount());
		// Page 2 adds another fifteen rows: 15 + 15 + 1 next-page row = 31.
		assertTrue(Backend.waitFor(() -> list.getAdapter().getCount() == 31));
		assertTrue(Backend.requests().contains("&pageNum=2&"));

		// the new-customer list opens the customer view; a search there looks up customers
		Backend.put("JSONHomePage/QCustChangeInfo.json", "[{\"clientAdd\":\"2\",\"clientReduce\":\"0\",\"clientComplaint\":\"0\"}]");
		// QCustChangeInfo fills the query screen's counters, so the add label shows clientAdd 2.
		// Tapping it lists the two QCustMsgIndexZJ records.
		Backend.put("JSONHomePage/QCustMsgIndexZJ.json", "[" + change("C1") + "," + change("C2") + "]");
		QueryCommonActivity query = Robolectric.buildActivity(QueryCommonActivity.class,
				new Intent().putExtra("url", "QCustMsg")).setup().get();
		TextView add = (TextView) query.findViewById(R.id.btnClientAdd);
		assertTrue(Backend.waitFor(() -> add.getText().toString().contains("2")));
		tap(add);
		SearchInfoActivity added = open(query, SearchInfoActivity.class);
		ListView addedList = (ListView) added.findViewById(R.id.listCommonValue);
		assertTrue(Backend.waitFor(() -> addedList.getAdapter() != null));
		assertEquals(2, addedList.getAdapter().getCount());
		addedList.performItemClick(null, 1, 1);
		Intent open = shadowOf(added).getNextStartedActivity();
		assertEquals(CustMenuActivity.class.getName(), open.getComponent().getClassName());
		// The tap hands on the record's custID field, C2, as the custId extra.
		assertEquals("C2", open.getStringExtra("custId"));

		((EditText) added.findViewById(R.id.edit_param_value)).setText("无此人");
		tap(added, R.id.iVCommon);
		assertTrue(Backend.waitFor(() -> "未查到相关数据".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(Backend.requests().contains("QType=QCustMsg&latnId=25&pageNum=1&managerId=1001&custName="));
	}

	@Test
	public void bssOrderSearchRefusesAnEmptyNumberListsPagesAndStartsANewSearchAtPageOne() throws Exception {
		// Fifteen orders, O0 to O14, fill exactly one page.
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < 15; i++) {
			rows.append(i == 0 ? "" : ",").append("{\"orderId\":\"O").append(i).append("\"}");
		}
		Backend.put("JSONSearch/QBssOrder.json", "[" + rows + "]");
		BSSOrderSearch bss = Robolectric.buildActivity(BSSOrderSearch.class).setup().get();
		Views.tap(bss, R.id.s_imageView);
		// An empty search field toasts 查询条件不能为空! and sends no QBssOrder request at all.
		assertEquals("查询条件不能为空!", ShadowToast.getTextOfLatestToast());
		assertFalse(Backend.requests().contains("QBssOrder"));

		((EditText) bss.findViewById(R.id.s_edit)).setText("13900000001");
		Views.tap(bss, R.id.s_imageView);
		ListView list = (ListView) bss.findViewById(R.id.listView1);
		assertTrue(Backend.waitFor(() -> list.getAdapter() != null));
		// Fifteen orders plus the next-page row make 16; clicking row 15 loads page 2, giving 15 +
		// 15 + 1 = 31.
		assertEquals(16, list.getAdapter().getCount());
		list.performItemClick(null, 15, 15);
		assertTrue(Backend.waitFor(() -> list.getAdapter().getCount() == 31));
		assertTrue(Backend.requests().contains("&pageNum=2"));

		// Searching again with the same number restarts the list at 16 rows, and the newest
		// request asks for pageNum=1.
		Views.tap(bss, R.id.s_imageView);
		assertTrue(Backend.waitFor(() -> list.getAdapter().getCount() == 16));
		// The request log is read as one request per line, so after trimming, the last line is the
		// newest request.
		String[] lines = Backend.requests().trim().split("\n");
		assertTrue(lines[lines.length - 1].contains("&pageNum=1"));
	}

	@Test
	public void otherNetworkRecordFromSweepFloorIsShownAndSavedWithAPickedGridBuildingAndRoom() throws Exception {
		// The sweep-floor list holds two due records, K1 and K2. The detail record, grids,
		// buildings, rooms and the update answer are stubbed for the edit flow.
		Backend.put("JSONUserArriveServlet/queryInformationGatheringList.json", "[" + due("K1", "钱七") + "," + due("K2", "孙八") + "]");
		Backend.put("JSONUserArriveServlet/queryInformationGatheringDetails.json", "[{\"address\":\"鼓楼路1号\",\"gridName\":\"鼓楼一网格\","
				+ "\"buildingName\":\"1号楼\",\"tenementNumber\":\"101\",\"custName\":\"钱七\",\"otherAgency\":\"移动\","
				+ "\"businessType\":\"宽带\",\"contactTel\":\"13900000007\",\"intentionDegree\":\"一般\",\"endDate\":\"2024-12-31\","
				+ "\"communicationExpend\":\"50-100元\",\"comments\":\"无\",\"tenementId\":\"101\",\"bulidingId\":\"B1\",\"gridId\":\"G1\","
				+ "\"intentionDegreeNum\":\"2\",\"communicationExpendNum\":\"2\",\"businessTypeId\":\"2\",\"otherAgencyNum\":\"1\"}]");
		Backend.put("JSONHomePage/QGridMsg.json", "[" + grid("G1", "鼓楼一网格") + "," + grid("G2", "鼓楼二网格") + "]");
		Backend.put("JSONGrid/QGridH.json", "[{\"buildingId\":\"B1\",\"buildingName\":\"1号楼\"},{\"buildingId\":\"B2\",\"buildingName\":\"2号楼\"}]");
		Backend.put("JSONGrid/QGridR.json", "[" + room("201") + "," + room("202") + "]");
		Backend.put("JSONGrid/UpdateInformationGatheringDetails.json", "[{\"ResultNum\":\"1\",\"ResultDesc\":\"修改成功\"}]");

		SweepFloorActivity sweep = Robolectric.buildActivity(SweepFloorActivity.class).setup().get();
		ListView due = (ListView) sweep.findViewById(R.id.list_remind);
		// The wait needs only the two stubbed records to be present.
		assertTrue(Backend.waitFor(() -> due.getAdapter().getCount() >= 2));
		due.performItemClick(null, 1, 1);
		// Row 1 is K2; in its menu, item 0 opens CustDetailInfoActivity, and item 1, used further
		// down, opens CustInfoAlterActivity.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		CustDetailInfoActivity detail = open(sweep, CustDetailInfoActivity.class);
		assertTrue(Backend.waitFor(() -> "钱七".equals(text(detail, R.id.et_custName))));
		assertEquals("1号楼", text(detail, R.id.tv_floor02));
		assertEquals("13900000007", text(detail, R.id.et_telnum));
		// The detail query carries custId K2 from the tapped row.
		assertTrue(Backend.requests().contains("QType=queryInformationGatheringDetails&latnId=25&custId=K2"));

		due.performItemClick(null, 1, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent alterIntent = shadowOf(sweep).getNextStartedActivity();
		CustInfoAlterActivity alter = Robolectric.buildActivity(CustInfoAlterActivity.class, alterIntent).setup().get();
		assertTrue(Backend.waitFor(() -> "鼓楼一网格".equals(text(alter, R.id.et_grid))));

		// a picked standard address is the one the save sends
		tap(alter, R.id.et_address);
		Intent address = shadowOf(alter).getNextStartedActivity();
		// Result code 2 carries the picked address. The screen shows fullName and then offers the
		// building chooser (请选择楼宇), which is dismissed here because the grid is changed next.
		shadowOf(alter).receiveResult(address, 2, new Intent().putExtra("addressId", "L92").putExtra("fullName", "福新路92号")
				.putExtra("gridId", "G1").putExtra("gridName", "鼓楼一网格"));
		assertEquals("福新路92号", text(alter, R.id.et_address));
		assertTrue(Backend.waitFor(() -> isShowingTitled("请选择楼宇")));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		Views.tap(alter, R.id.et_grid);
		Intent pick = shadowOf(alter).getNextStartedActivity();
		// The grid picker is started with issweep set to true.
		assertTrue(pick.getBooleanExtra("issweep", false));
		MyGridActivity grids = Robolectric.buildActivity(MyGridActivity.class, pick).setup().get();
		ListView gridList = (ListView) grids.findViewById(R.id.lvMyGrid);
		assertTrue(Backend.waitFor(() -> gridList.getAdapter() != null));
		assertEquals(2, gridList.getAdapter().getCount());
		gridList.performItemClick(null, 1, 1);
		// Tapping row 1 finishes with result code 1 and gridId G2, after a QGridMsg request for
		// page 1.
		assertEquals(1, shadowOf(grids).getResultCode());
		assertEquals("G2", shadowOf(grids).getResultIntent().getStringExtra("gridId"));
		assertTrue(Backend.requests().contains("QType=QGridMsg&latnId=25&pageNum=1&managerId=1001"));

		// Feeding that result back sets the grid label to 鼓楼二网格 and offers the buildings again.
		// Item 1 is B2 (2号楼), and item 1 of the room chooser is room 202.
		shadowOf(alter).receiveResult(pick, 1, shadowOf(grids).getResultIntent());
		assertEquals("鼓楼二网格", text(alter, R.id.et_grid));
		assertTrue(Backend.waitFor(() -> isShowingTitled("请选择楼宇")));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertTrue(Backend.waitFor(() -> isShowingTitled("请选择房间")));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("202", text(alter, R.id.tv_room02));
		// the contact number is typed in and sent as it stands
		((EditText) alter.findViewById(R.id.et_telnum)).setText("13900000008");

		Views.tap(alter, R.id.button_room2);
		assertTrue(Backend.waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast())));
		String sent = Backend.requests();
		assertTrue(sent, sent.contains("&contactTel=13900000008"));
		// The save sends B2 and 202 from the choosers, G2 from the grid picker, K2 from the record
		// and L92 from the address pick.
		assertTrue(sent.contains("QType=UpdateInformationGatheringDetails&buildingId=B2&tenementId=202"));
		assertTrue(sent.contains("&gridId=G2&") && sent.contains("&custId=K2"));
		// The address is compared in the form alter.toStringJCE gives, so the test follows the
		// screen's own encoding rather than fixing one.
		assertTrue(sent.contains("&address=" + alter.toStringJCE("福新路92号") + "&") && sent.contains("&standardAdressId=L92&"));
	}

	@Test
	public void recordEditRefusesAnEmptyCustomerName() throws Exception {
		// Only the grid, name and end date are stubbed, which is enough to fill the name field.
		Backend.put("JSONUserArriveServlet/queryInformationGatheringDetails.json",
				"[{\"gridName\":\"鼓楼一网格\",\"custName\":\"钱七\",\"endDate\":\"2024-12-31\"}]");
		CustInfoAlterActivity alter = Robolectric.buildActivity(CustInfoAlterActivity.class,
				new Intent().putExtra("custId", "K1")).setup().get();
		assertTrue(Backend.waitFor(() -> "钱七".equals(text(alter, R.id.et_custName))));
		((EditText) alter.findViewById(R.id.et_custName)).setText("");
		Views.tap(alter, R.id.button_room2);
		assertEquals("客户名称不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(Backend.requests().contains("UpdateInformationGatheringDetails"));
	}

	@Test
	public void addressPickerAsksTheGisServiceFromTheSettingAndReturnsTheAddress() throws Exception {
		// The GIS answer has a status and a dataList of addresses; the second stub answers the 无此地
		// search with status 0.
		Backend.put("queryStandAddressForCSS.do.json", "{\"status\":\"1\",\"dataList\":[{\"fullName\":\"鼓楼路1号\",\"locationId\":\"L1\"},"
				+ "{\"fullName\":\"鼓楼路2号\",\"locationId\":\"L2\"}]}");
		Backend.put("queryStandAddressForCSS.do/无此地.json", "{\"status\":\"0\"}");
		MyAddressActivity address = Robolectric.buildActivity(MyAddressActivity.class).setup().get();
		ListView list = (ListView) address.findViewById(R.id.adress_listView);
		assertTrue(Backend.waitFor(() -> list.getAdapter() != null));
		assertEquals(2, list.getAdapter().getCount());
		// The screen loads on start, asking the GIS path with areaId=301 before anything is typed.
		assertTrue(Backend.requests().contains("/gisintf/gis/address/AddressController/queryStandAddressForCSS.do?"));
		assertTrue(Backend.requests().contains("&areaId=301"));
		list.performItemClick(null, 1, 1);
		// Row 1 finishes with result code 2, carrying L2 and its fullName, the same code and
		// extras CustInfoAlterActivity receives above.
		assertEquals(2, shadowOf(address).getResultCode());
		assertEquals("L2", shadowOf(address).getResultIntent().getStringExtra("addressId"));
		assertEquals("鼓楼路2号", shadowOf(address).getResultIntent().getStringExtra("fullName"));

		MyAddressActivity none = Robolectric.buildActivity(MyAddressActivity.class).setup().get();
		((EditText) none.findViewById(R.id.edt_address_name)).setText("无此地");
		tap(none, R.id.iVSearch);
		// A status 0 answer toasts 未获取到地址数据! ("no address data"), and the typed text goes out as
		// addrKey.
		assertTrue(Backend.waitFor(() -> "未获取到地址数据!".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(Backend.requests().contains("addrKey=无此地"));
	}

	// ------------------------------------------------------------------ helpers

	private static boolean isShowingTitled(String title) {
		// Returns false when no alert dialog exists yet or the latest one is hidden, so waitFor
		// keeps polling.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// String.valueOf turns a null title into "null", so the comparison never throws.
		return dialog != null && dialog.isShowing() && title.equals(String.valueOf(shadowOf(dialog).getTitle()));
	}

	/**
	 * Counts occurrences by splitting on the quoted text with limit -1, which keeps trailing empty
	 * pieces. For example "aXbX" split on "X" gives ["a", "b", ""], so 3 - 1 = 2; without -1 the
	 * trailing piece is dropped and the result is 1.
	 */
	private static int count(String text, String part) {
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	/**
	 * A customer row whose linkMan is the name itself; custId is what a tap hands on.
	 */
	private static String cust(String id, String name) {
		return "{\"custId\":\"" + id + "\",\"custName\":\"" + name + "\",\"custAddr\":\"鼓楼路\",\"custType\":\"政企\",\"linkMan\":\"" + name + "\"}";
	}

	@Test
	public void removedUsersOfADayAreListedByKind() throws Exception {
		Backend.put("JSONHomePage/QServMsgIndexCT.json", "[{\"gridName\":\"鼓楼一网格\",\"userAddr\":\"鼓楼路1号\",\"userName\":\"李四\","
				+ "\"userNum\":\"13900000001\",\"userDateTime\":\"2025-01-05\",\"servID\":\"S1\"}]");
		// The url Serv3 selects QServMsgIndexCT, sent with fTag=F1X and chaiJType=0 when the
		// screen opens.
		SearchInfoActivity removed = Robolectric.buildActivity(SearchInfoActivity.class, new Intent().putExtra("url", "Serv3"))
				.setup().get();
		ListView list = (ListView) removed.findViewById(R.id.listCommonValue);
		assertTrue(Backend.waitFor(() -> Views.count(list) > 0));
		assertTrue(rowText(list, 0), rowText(list, 0).contains("李四"));
		assertTrue(Backend.requests().contains("QType=QServMsgIndexCT&latnId=25&managerId=1001&fTag=F1X&"));
		assertTrue(Backend.requests().contains("&chaiJType=0"));

		// the kind of removal: all, by the user, for arrears
		tap(removed, R.id.cj_type);
		PopupWindow kinds = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Item 1 of the pop-up sets the label to 主动 and reloads with chaiJType=4.
		Views.click((ListView) kinds.getContentView().findViewById(R.id.popmenu_listview), 1);
		assertEquals("主动", text(removed, R.id.cj_type));
		assertTrue(Backend.waitFor(() -> Backend.requests().contains("&chaiJType=4")));
	}

	/**
	 * A minimal user row with servName 用户 plus the id; accNbr is what the list rows show.
	 */
	private static String serv(String id, String nbr) {
		return "{\"servId\":\"" + id + "\",\"servName\":\"用户" + id + "\",\"accNbr\":\"" + nbr + "\",\"servAddr\":\"鼓楼路\"}";
	}

	/**
	 * An arrears-inventory row; its servId is what a tap hands to the user view.
	 */
	private static String owe(String servId, String nbr) {
		return "{\"servName\":\"用户" + servId + "\",\"servAddr\":\"鼓楼路\",\"accNbr\":\"" + nbr + "\",\"customTypeName\":\"公众\","
				+ "\"servId\":\"" + servId + "\",\"charge\":\"12.5\",\"dueDate\":\"20240430\",\"serv_type_name\":\"宽带\"}";
	}

	/**
	 * A contract row keyed only by the number it is built with.
	 */
	private static String contract(String nbr) {
		return "{\"serAddr\":\"鼓楼路\",\"completeDate\":\"20240101\",\"prodTypes\":\"宽带\",\"servName\":\"用户\",\"accNbr\":\"" + nbr + "\"}";
	}

	/**
	 * A customer-change row; custID, spelled with a capital D, is what a tap passes on as custId.
	 */
	private static String change(String custId) {
		return "{\"userAddr\":\"鼓楼路\",\"userName\":\"客户" + custId + "\",\"userNum\":\"139\",\"userDateTime\":\"20240101\",\"custID\":\"" + custId + "\"}";
	}

	/**
	 * A due record for the sweep-floor list; its custId becomes the custId of the detail and
	 * update requests.
	 */
	private static String due(String custId, String name) {
		return "{\"custName\":\"" + name + "\",\"gridName\":\"鼓楼一网格\",\"endDate\":\"2024-12-31\",\"telephone\":\"139\","
				+ "\"createDate\":\"2024-01-01\",\"custId\":\"" + custId + "\",\"ifExist\":\"0\"}";
	}

	/**
	 * A grid row; gridId is what the grid picker returns and the save sends.
	 */
	private static String grid(String id, String name) {
		return "{\"gridId\":\"" + id + "\",\"gridName\":\"" + name + "\",\"gridTypeName\":\"社区\",\"gridAddr\":\"鼓楼路\"}";
	}

	/**
	 * A room row; tenementId is both the room label shown and the tenementId sent on save.
	 */
	private static String room(String id) {
		return "{\"tenementId\":\"" + id + "\",\"cellNo\":\"1\",\"state\":\"1\",\"CoverType\":\"1\",\"type\":\"住宅\"}";
	}
}
