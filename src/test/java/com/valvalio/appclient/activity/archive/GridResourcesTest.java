/*
 * Robolectric tests that drive the grid screens against a scripted backend. Most tests register
 * JSON answers with Backend.put, open a screen, wait for the app's background work with
 * Backend.waitFor, and then check rows, toasts, visibility and the request log from
 * Backend.requests(). The tests follow the screens the way a user does: a menu tile leads to the
 * grid list, a row to the grid page, and from there to the equipment and network resource screens.
 * Another path goes from the sweep screen's tracking list to a tracking record form. grid and
 * grids build the JSON rows that the list screens read.
 */
package com.valvalio.appclient.activity.archive;

import static com.valvalio.appclient.Views.click;
import static com.valvalio.appclient.Views.count;
import static com.valvalio.appclient.Views.open;
import static com.valvalio.appclient.Views.row;
import static com.valvalio.appclient.Views.rowText;
import static com.valvalio.appclient.Views.tap;
import static com.valvalio.appclient.Views.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.appclient.Backend;
import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.grid.GridMsgMainActivity;
import com.valvalio.appclient.activity.grid.SweepFloorActivity;
import com.valvalio.appclient.admin.MainMenuActivity;
import com.valvalio.appclient.tools.CheckSwitchButton;
import com.valvalio.appclient.tools.DesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My grids (list, search, next page), a grid's equipment and network resources, a tracking record. */
@RunWith(RobolectricTestRunner.class)
public class GridResourcesTest {

	/**
	 * Runs before every test, so each test starts from Backend.fresh() with a logged-in session on
	 * top of it. The latnId=25 and managerId=1001 that the request asserts expect come with this
	 * session.
	 */
	@Before
	public void login() throws Exception {
		Backend.fresh();
		Backend.loggedIn();
	}

	/**
	 * Builds one grid row as JSON whose id, name and address all carry i, so a shown row can be
	 * matched to its index. For example, grid(2) gives id G2 and name 鼓楼2网格, which the list shows
	 * at row 1.
	 */
	private static String grid(int i) {
		return "{\"gridId\":\"G" + i + "\",\"gridName\":\"鼓楼" + i + "网格\",\"gridTypeName\":\"住宅\",\"gridAddr\":\"鼓楼路" + i + "号\"}";
	}

	/**
	 * Joins grid(from) through grid(to), both ends included, into a JSON array with a comma before
	 * every element except the first. grids(1, 15) gives fifteen rows, a full page, and grids(16,
	 * 17) gives two.
	 */
	private static String grids(int from, int to) {
		StringBuilder sb = new StringBuilder("[");
		for (int i = from; i <= to; i++) {
			sb.append(i > from ? "," : "").append(grid(i));
		}
		return sb.append(']').toString();
	}

	/**
	 * Reaches the grid list through the main menu tile rather than by building it directly, and
	 * returns the screen that the tile click started, as Views.open builds it.
	 */
	private static MyGridActivity openMyGrids() {
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		GridView tiles = (GridView) menu.findViewById(R.id.gridview1);
		tiles.performItemClick(null, 3, 3); // 我的网格
		return open(menu, MyGridActivity.class);
	}

	@Test
	public void anOutsideAppsUnboundNumberLeavesWhenTheBindingIsLeft() throws Exception {
		// The login answer code "0" makes the number passed in acc_nbr_app count as unbound, so
		// the screen starts the binding screen for a result and hands it that number as telNum.
		Backend.put("JSONLogin/codeLogin.json", "[{\"code\":\"0\"}]");
		MyGridActivity screen = Robolectric.buildActivity(MyGridActivity.class,
				new Intent().putExtra("acc_nbr_app", "13900000009")).setup().get();
		assertTrue(Backend.waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null));
		Intent binding = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals("13900000009", binding.getStringExtra("telNum"));
		// left without binding: back to the outside app, not into the binding again
		shadowOf(screen).receiveResult(binding, Activity.RESULT_CANCELED, null);
		// Waits for either outcome, finishing or a second start of the binding screen, so a wrong
		// reaction also ends the wait quickly; the next assert then tells which of the two
		// happened.
		assertTrue(Backend.waitFor(() -> screen.isFinishing() || shadowOf(screen).peekNextStartedActivityForResult() != null));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void myGridsPageOnSearchByNameAndSayWhenNothingMatches() throws Exception {
		// The first page holds fifteen grids, a full page, so the list adds a next-page row: 15 +
		// 1 = 16 rows. The second page's two grids take that row's place: 15 + 2 = 17, with no
		// next-page row left.
		Backend.put("JSONHomePage.json", grids(1, 15));
		Backend.put("JSONHomePage/2.json", grids(16, 17));
		MyGridActivity grids = openMyGrids();
		ListView list = (ListView) grids.findViewById(R.id.lvMyGrid);
		assertTrue(Backend.waitFor(() -> count(list) == 16));
		// Row 1 is grid 2, and its text as Views.rowText renders it joins the name, type and
		// address with the separators shown.
		assertTrue(rowText(list, 1), rowText(list, 1).contains("鼓楼2网格|  住宅|  鼓楼路2号|"));
		// The first request carries an empty search name, encoded by DesUtils.toStringJCE,
		// together with zero coordinates and page 1.
		assertTrue(Backend.requests().contains("QType=QGridMsg&latnId=25&pageNum=1&managerId=1001&QGridName="
				+ new DesUtils().toStringJCE("") + "&X_Coordinate=0&Y_Coordinate=0&"));

		click(list, 15); // the next-page row
		assertTrue(Backend.waitFor(() -> count(list) == 17));
		assertTrue(rowText(list, 16).contains("鼓楼17网格"));

		// The search answer is registered under the same encoded name that the screen sends, and
		// its single row replaces the whole list.
		Backend.put("JSONHomePage/" + new DesUtils().toStringJCE("鼓楼3") + ".json", "[" + grid(3) + "]");
		((EditText) grids.findViewById(R.id.editGridName)).setText("鼓楼3");
		tap(grids, R.id.iVSearch);
		assertTrue(Backend.waitFor(() -> count(list) == 1));
		assertTrue(rowText(list, 0).contains("鼓楼3网格"));

		// An empty array for a search shows the not-found toast and hides the list.
		Backend.put("JSONHomePage/" + new DesUtils().toStringJCE("无此网格") + ".json", "[]");
		((EditText) grids.findViewById(R.id.editGridName)).setText("无此网格");
		tap(grids, R.id.iVSearch);
		assertTrue(Backend.waitFor(() -> "没查找到匹配的数据".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void aGridShowsItsEquipmentWithDetailAndItsNetworkPorts() throws Exception {
		// One answer is registered for each step along the path: the grid list, the grid page, the
		// equipment list and the network page.
		Backend.put("JSONHomePage/QGridMsg.json", grids(1, 2));
		Backend.put("JSONGrid/QGridMsgById.json", "[{\"gridId\":\"G2\",\"gridName\":\"鼓楼2网格\"}]");
		Backend.put("JSONUserChangesServlet/queryResourceDetails.json", "[{\"bssCode\":\"OBD-01\",\"name\":\"分光器一\","
				+ "\"address\":\"鼓楼路2号1楼\",\"capacityUsed\":\"6\",\"unUsed\":\"2\",\"createDt\":\"2023-05-01\",\"speedValue\":\"100M\"},"
				+ "{\"bssCode\":\"OBD-02\",\"name\":\"分光器二\",\"address\":\"鼓楼路2号2楼\",\"capacityUsed\":\"8\",\"unUsed\":\"0\","
				+ "\"createDt\":\"2023-06-01\",\"speedValue\":\"200M\"}]");
		// One comma-separated value fills the whole network page. Counting from 0, fields 4 and 5
		// are the grid name and type, field 8 (62.5%) goes to obd_occupied_rate, field 12 (48) to
		// dslam_port, and field 20, the last, (50%) to lan_occupied_rate.
		Backend.put("JSONUserChangesServlet/queryNetworkResource.json", "[{\"value\":\"a,b,c,d,鼓楼2网格,住宅,32,20,62.5%,"
				+ "16,8,50%,48,12,25%,24,6,25%,8,4,50%\"}]");
		MyGridActivity grids = openMyGrids();
		ListView list = (ListView) grids.findViewById(R.id.lvMyGrid);
		assertTrue(Backend.waitFor(() -> count(list) == 2));
		// Clicking the second row opens the grid page with that row's id, G2, in its intent.
		click(list, 1);
		GridMsgMainActivity grid = open(grids, GridMsgMainActivity.class);
		assertEquals("G2", grid.getIntent().getStringExtra("gridId"));

		// The equipment screen asks for page 1 of G2's resources; the two items become two rows.
		tap(grid, R.id.tv_equipment_resource_info);
		EquipmentResourceActivity equipment = open(grid, EquipmentResourceActivity.class);
		ListView rows = (ListView) equipment.findViewById(R.id.e_list);
		assertTrue(Backend.waitFor(() -> count(rows) == 2));
		assertTrue(rowText(rows, 1), rowText(rows, 1).contains("OBD-02"));
		assertTrue(Backend.requests().contains("queryType=queryResourceDetails&latnId=25&gridId=G2&pageNum=1"));
		// The detail screen must show the clicked second item, not the first: 8 used, 0 unused,
		// code OBD-02.
		click(rows, 1);
		EquipmentResourceViewActivity view = open(equipment, EquipmentResourceViewActivity.class);
		assertEquals("OBD-02", text(view, "tv_bssCode"));
		assertEquals("分光器二", text(view, "tv_name"));
		assertEquals("鼓楼路2号2楼", text(view, "tv_address"));
		assertEquals("8", text(view, "tv_capacityUsed"));
		assertEquals("0", text(view, "tv_unUsed"));
		assertEquals("2023-06-01", text(view, "tv_createDt"));
		assertEquals("200M", text(view, "tv_speedValue"));

		// The network page is opened from the same grid page. Its labels are filled only after the
		// answer arrives, which is why the first check waits.
		tap(grid, R.id.tv_grid_resource_info);
		NetworkResourceActivtity network = open(grid, NetworkResourceActivtity.class);
		assertTrue(Backend.waitFor(() -> "鼓楼2网格".equals(text(network, "grid_name"))));
		assertEquals("住宅", text(network, "grid_type"));
		assertEquals("62.5%", text(network, "obd_occupied_rate"));
		assertEquals("48", text(network, "dslam_port"));
		assertEquals("50%", text(network, "lan_occupied_rate"));
		assertTrue(Backend.requests().contains("queryType=queryNetworkResource&latnId=25&gridId=G2"));

		// nothing starts the resource detail page; it opens through the manifest
		assertFalse(Robolectric.buildActivity(NetworkResourceDetailsActivtity.class).setup().get().isFinishing());
	}

	@Test
	public void emptyResourceAnswersSayNoData() throws Exception {
		// No answers are registered for the resource queries here. The equipment screen must hide
		// its list and show the no-data toast.
		Intent intent = new Intent().putExtra("gridId", "G9");
		EquipmentResourceActivity equipment = Robolectric.buildActivity(EquipmentResourceActivity.class, intent).setup().get();
		assertTrue(Backend.waitFor(() -> "未查到相关数据".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(View.GONE, equipment.findViewById(R.id.e_list).getVisibility());

		// Clears the earlier toast, so the next wait can pass only on the network screen's own
		// toast and not on the one the equipment screen left.
		ShadowToast.reset();
		Robolectric.buildActivity(NetworkResourceActivtity.class, intent).setup();
		assertTrue(Backend.waitFor(() -> "未查到相关数据".equals(ShadowToast.getTextOfLatestToast())));
		// The loading dialog must also be closed when the answer is empty.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void anEmptyLastNetworkFieldIsLeftBlank() throws Exception {
		// The value ends in a comma, so field 20, lan_occupied_rate, is empty. Field 19 (4) and
		// the fields before it must still show, and the rate stays blank.
		Backend.put("JSONUserChangesServlet/queryNetworkResource.json", "[{\"value\":\"a,b,c,d,鼓楼2网格,住宅,32,20,62.5%,"
				+ "16,8,50%,48,12,25%,24,6,25%,8,4,\"}]");
		Intent intent = new Intent().putExtra("gridId", "G2");
		NetworkResourceActivtity network = Robolectric.buildActivity(NetworkResourceActivtity.class, intent).setup().get();
		assertTrue(Backend.waitFor(() -> "鼓楼2网格".equals(text(network, "grid_name"))));
		assertEquals("48", text(network, "dslam_port"));
		assertEquals("4", text(network, "lan_occupied_port"));
		assertEquals("", text(network, "lan_occupied_rate"));
	}

	@Test
	public void trackingRecordNeedsANumberAndACompletenessAndIsSentForTheCustomer() throws Exception {
		// Two tracking customers are registered, and the test opens the second one, C2.
		// AddNewTracking first answers ResultNum 0, which counts as a failure.
		Backend.put("JSONUserArriveServlet/queryTrackingList.json", "[{\"custId\":\"C1\",\"custName\":\"钱七\",\"gridName\":\"鼓楼1网格\","
				+ "\"endDate\":\"2024-12-31\",\"telephone\":\"13900000001\"},{\"custId\":\"C2\",\"custName\":\"孙八\","
				+ "\"gridName\":\"鼓楼2网格\",\"endDate\":\"2025-01-31\",\"telephone\":\"13900000002\"}]");
		Backend.put("JSONGrid/AddNewTracking.json", "[{\"ResultNum\":\"0\"}]");
		SweepFloorActivity sweep = Robolectric.buildActivity(SweepFloorActivity.class).setup().get();
		tap(sweep, R.id.dueto_trace);
		ListView tracks = (ListView) sweep.findViewById(R.id.list_track);
		assertTrue(Backend.waitFor(() -> tracks.getAdapter().getCount() == 2));
		// The click goes to the row's inner trackLayout, which opens the record with that row's
		// custId.
		row(tracks, 1).findViewById(R.id.trackLayout).performClick();
		TrackDetailActivity track = open(sweep, TrackDetailActivity.class);
		assertEquals("C2", track.getIntent().getStringExtra("custId"));

		// Submit checks its inputs in order. An empty number sets an error on the number field;
		// after that, a missing completeness shows a toast. Neither case sends a request.
		tap(track, R.id.btn_sub);
		EditText number = (EditText) track.findViewById(R.id.edt_bus_telNum);
		assertEquals("请输入业务号码!", String.valueOf(number.getError()));
		number.setText("059187654321");
		tap(track, R.id.btn_sub);
		assertEquals("请先选择完整性!", ShadowToast.getTextOfLatestToast());
		assertFalse(Backend.requests().contains("AddNewTracking"));

		tap(track, R.id.spinner_completeness);
		ShadowAlertDialog picker = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("选择完整性", picker.getTitle().toString());
		// Item 1 shows 良 and is sent as interRity=2, one more than its index; the checked switch
		// is sent as ifValid=1.
		picker.clickOnItem(1);
		assertEquals("良", ((TextView) track.findViewById(R.id.spinner_completeness)).getText().toString());
		((CheckSwitchButton) track.findViewById(R.id.wiperSwitch1)).setChecked(true);
		tap(track, R.id.btn_sub);
		// ResultNum 0 shows the failure toast and keeps the form open, so the same entry can be
		// sent again.
		assertEquals("提交失败!", ShadowToast.getTextOfLatestToast());
		assertFalse(track.isFinishing());

		// With ResultNum 1 the same submit succeeds and closes the form. The request carries the
		// custId from the intent and the number that was typed.
		Backend.put("JSONGrid/AddNewTracking.json", "[{\"ResultNum\":\"1\"}]");
		tap(track, R.id.btn_sub);
		assertEquals("提交成功!", ShadowToast.getTextOfLatestToast());
		assertTrue(track.isFinishing());
		assertTrue(Backend.requests().contains("QType=AddNewTracking&latnId=25&managerId=1001&custId=C2&interRity=2&ifValid=1"
				+ "&accNbr=059187654321"));
	}
}
