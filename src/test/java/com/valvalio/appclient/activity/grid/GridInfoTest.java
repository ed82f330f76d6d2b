/*
 * Tests the grid page for grid G1 and the screens it opens: the business overview and
 * GridExListActivity in product, customer, income and arrears modes. login serves the grid header
 * from GridRoomsTest.GRID for every test, and each test puts the list bodies it needs.
 * Views.openOnceStarted gives each activity the main page starts. Queries are checked in the
 * strings Backend recorded.
 */
package com.valvalio.appclient.activity.grid;

import static com.valvalio.appclient.Backend.requests;
import static com.valvalio.appclient.Views.openOnceStarted;
import static com.valvalio.appclient.Views.tap;
import static com.valvalio.appclient.Views.text;
import static com.valvalio.appclient.activity.grid.GridRoomsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.appclient.Backend;
import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.archive.CustMenuActivity;
import com.valvalio.appclient.activity.archive.ServMsgMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** One grid's information: header, business overview, and the product, income, arrears and customer lists. */
@RunWith(RobolectricTestRunner.class)
public class GridInfoTest {

	@Before
	public void login() throws Exception {
		Backend.fresh();
		Backend.loggedIn();
		// The header response is a one-element JSON array around the shared grid object.
		Backend.put("JSONGrid/QGridMsgById.json", "[" + GridRoomsTest.GRID + "]");
	}

	@Test
	public void gridPageShowsItsHeaderOverviewAndListsLeadingToUsersAndCustomers() throws Exception {
		// The overview labels add units to these values: gridFee 12.5 shows as "12.5万元",
		// servInHNum 80 as "80%" and gridOwe 3000 as "3000元".
		Backend.put("JSONGrid/QGridS.json", "[{\"gridId\":\"G1\",\"custNum\":\"120\",\"servNum\":\"300\",\"houseNum\":\"150\","
				+ "\"servInHNum\":\"80\",\"dianxNum\":\"65\",\"gridFee\":\"12.5\",\"gridOwe\":\"3000\"}]");
		StringBuilder products = new StringBuilder();
		// Fifteen products with ids S0 to S14 make one full page, which the list shows as 16 items
		// with the load-more row.
		for (int i = 0; i < 15; i++) {
			products.append(i == 0 ? "" : ",").append("{\"servID\":\"S" + i + "\",\"servName\":\"用户" + i
					+ "\",\"accNbr\":\"1390000000" + i + "\",\"servAddr\":\"鼓楼路" + i + "号\"}");
		}
		Backend.put("JSONGrid/QGridP.json", "[" + products + "]");
		Backend.put("JSONGrid/QGridC.json", "[{\"custName\":\"王五\",\"custAddr\":\"鼓楼路1号\",\"linkMan\":\"13900000001\","
				+ "\"custType\":\"公众\",\"custId\":\"C1\"},{\"custName\":\"赵六\",\"custAddr\":\"鼓楼路2号\",\"linkMan\":\"\","
				+ "\"custType\":\"政企\",\"custId\":\"C2\"}]");

		GridMsgMainActivity main = Robolectric.buildActivity(GridMsgMainActivity.class,
				new Intent().putExtra("gridId", "G1").putExtra("judge", "QGridMsg")).setup().get();
		TextView name = (TextView) main.findViewById(R.id.gridname);
		assertTrue(Backend.waitFor(() -> "鼓楼一网格".equals(name.getText().toString())));
		assertEquals("住宅网格", text(main, R.id.gridtype));
		assertEquals("鼓楼路", text(main, R.id.grid_address_show));
		assertEquals("张三", text(main, R.id.grid_manager_show));
		assertEquals("鼓楼分局", text(main, R.id.branch_show));

		tap(main, R.id.button_QServiceNum);
		GridBusinessActivity business = openOnceStarted(main, GridBusinessActivity.class);
		TextView fee = (TextView) business.findViewById(R.id.gridfee_show);
		assertTrue(Backend.waitFor(() -> "12.5万元".equals(fee.getText().toString())));
		assertEquals("120个", text(business, R.id.custnum_show));
		assertEquals("80%", text(business, R.id.servinhnum_show));
		assertEquals("3000元", text(business, R.id.gridowe_show));

		// products: fifteen a page, the row after them loads the next page; a row opens the user
		tap(main, R.id.tv_grid_product_info);
		GridExListActivity list = openOnceStarted(main, GridExListActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.lv);
		assertTrue(Backend.waitFor(() -> rows.getAdapter() != null));
		assertEquals(16, rows.getAdapter().getCount());
		// Position 15 is the load row; page 2 is served the same body, giving 15 + 15 + 1 = 31
		// items.
		rows.performItemClick(null, 15, 15);
		assertTrue(Backend.waitFor(() -> rows.getAdapter().getCount() == 31));
		assertTrue(requests().contains("QType=QGridP&latnId=25&pageNum=2&gridId=G1"));
		// Position 3 is the fourth product, whose servID is S3.
		rows.performItemClick(null, 3, 3);
		Intent user = shadowOf(list).getNextStartedActivity();
		assertEquals(ServMsgMainActivity.class.getName(), user.getComponent().getClassName());
		assertEquals("S3", user.getStringExtra("servId"));

		// a number filter starts again at page 1 and replaces the list
		((TextView) list.findViewById(R.id.search_gridex_param_value)).setText("13900000003");
		tap(list, R.id.search_gridex_button);
		assertTrue(Backend.waitFor(() -> rows.getAdapter().getCount() == 16));
		assertTrue(requests().contains("QType=QGridP&latnId=25&pageNum=1&gridId=G1&accNbr=13900000003"));

		// customers: a row opens the customer
		tap(main, R.id.tv_grid_client);
		GridExListActivity customers = openOnceStarted(main, GridExListActivity.class);
		// The search label shows the list opened in customer mode; position 1 is the second
		// customer, C2.
		assertEquals("客户名称：", text(customers, R.id.search_gridex_param_name));
		ListView custRows = (ListView) customers.findViewById(R.id.lv);
		assertTrue(Backend.waitFor(() -> custRows.getAdapter() != null));
		assertEquals(2, custRows.getAdapter().getCount());
		custRows.performItemClick(null, 1, 1);
		Intent customer = shadowOf(customers).getNextStartedActivity();
		assertEquals(CustMenuActivity.class.getName(), customer.getComponent().getClassName());
		assertEquals("C2", customer.getStringExtra("custId"));
	}

	@Test
	public void incomeAndArrearsListsShowTheirFiguresAndEmptyResultsCloseTheDialog() throws Exception {
		Backend.put("JSONGrid/QGridI.json", "[{\"fee\":\"120.5\",\"fee_Qingdan\":\"100\",\"fee_Shizhengqi\":\"20.5\",\"chargeDate\":\"202401\"},"
				+ "{\"fee\":\"99\",\"fee_Qingdan\":\"90\",\"fee_Shizhengqi\":\"9\",\"chargeDate\":\"202402\"}]");
		GridMsgMainActivity main = Robolectric.buildActivity(GridMsgMainActivity.class, new Intent().putExtra("gridId", "G1"))
				.setup().get();
		tap(main, R.id.tv_grid_income_info);
		GridExListActivity income = openOnceStarted(main, GridExListActivity.class);
		ListView rows = (ListView) income.findViewById(R.id.lv);
		assertTrue(Backend.waitFor(() -> rows.getAdapter() != null));
		assertEquals(2, rows.getAdapter().getCount());
		// Items are maps, and paramValue1 of the first income row carries its total of 120.5.
		assertTrue(((java.util.Map<?, ?>) rows.getAdapter().getItem(0)).get("paramValue1").toString().contains("总收入 120.5元"));

		// no arrears: the list says so
		tap(main, R.id.tv_grid_Owe);
		openOnceStarted(main, GridExListActivity.class);
		toast("未查到相关数据");

		// no overview: the dialog still closes
		tap(main, R.id.button_QServiceNum);
		GridBusinessActivity business = openOnceStarted(main, GridBusinessActivity.class);
		assertTrue(Backend.waitFor(() -> requests().contains("QType=QGridS")));
		assertTrue(Backend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("", text(business, R.id.gridfee_show));
	}
}
