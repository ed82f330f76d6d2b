/*
 * Robolectric tests of the building-sweep screen: finding the grid from the last known GPS fix
 * through the GIS services or from a chosen standard address, picking building and room, and
 * sending competitor details. They also cover the due and tracking lists with their call, text,
 * delete and paging actions, and the account-binding loop for a number handed in by another app.
 * Child screens started for a result are built here from the started intent and their result is
 * fed back with receiveResult, so both sides of each hand-off are checked. The login hook
 * registers a three-row due list that the sweep screen loads on start unless a test replaces it.
 */
package com.valvalio.appclient.activity.grid;

import static android.os.Looper.getMainLooper;
import static com.valvalio.appclient.Backend.requests;
import static com.valvalio.appclient.Views.tap;
import static com.valvalio.appclient.activity.grid.GridRoomsTest.pick;
import static com.valvalio.appclient.activity.grid.GridRoomsTest.toast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.appclient.Backend;
import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.archive.MyMapAddsActivity;
import com.valvalio.appclient.activity.archive.TrackDetailActivity;
import com.valvalio.appclient.admin.CompleteUserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The building sweep: grid from GPS or a standard address, building and room, competitor details; due and tracking lists. */
@RunWith(RobolectricTestRunner.class)
public class SweepFloorTest {

	/**
	 * Two buildings with names only; the picker lists them in this order, so item 1 is B2.
	 */
	private static final String BUILDINGS = "[{\"buildingId\":\"B1\",\"buildingName\":\"1号楼\"},{\"buildingId\":\"B2\",\"buildingName\":\"2号楼\"}]";

	@Before
	public void login() throws Exception {
		Backend.fresh();
		Backend.loggedIn();
		// Rows K1 and K2 are untracked and K3 is tracked (ifExist 1); the delete test relies on
		// that difference.
		Backend.put("JSONUserArriveServlet/queryInformationGatheringList.json", "[" + due("K1", "钱七", "0") + ","
				+ due("K2", "周九", "0") + "," + due("K3", "吴十", "1") + "]");
	}

	@Test
	public void locatedGridBuildingAndPickedRoomAreSentWithTheCompetitorDetails() throws Exception {
		here();
		// The corrected position 119.31, 26.09 is what the grid lookup sends, per the two requests
		// asserted below.
		Backend.put("coordCorrect.do", "{\"resultcode\":\"1\",\"off_lon\":119.31,\"off_lat\":26.09}");
		// Status 1 with grid G9 makes the screen show the grid's name and load G9's buildings.
		Backend.put("queryGridByLonLat.do", "{\"status\":\"1\",\"GRID_ID\":\"G9\",\"GRID_NAME\":\"定位网格\"}");
		Backend.put("JSONGrid/QGridH.json", BUILDINGS);
		// Rooms 2-0501 (ifexist 1) and 2-0502 (ifexist 0), both in unit 2.
		Backend.put("JSONGrid/QGridR.json", "[{\"tenementId\":\"2-0501\",\"cellNo\":\"2\",\"state\":\"0\",\"CoverType\":\"1\","
				+ "\"type\":\"住宅\",\"ifexist\":\"1\"},{\"tenementId\":\"2-0502\",\"cellNo\":\"2\",\"state\":\"0\",\"CoverType\":\"1\","
				+ "\"type\":\"住宅\",\"ifexist\":\"0\"}]");
		Backend.put("JSONGrid/AOtherGR.json", "[{\"ResultNum\":\"1\",\"ResultDesc\":\"提交成功\"}]");
		Backend.put("queryStandAddressForCSS.do", "{\"status\":\"1\",\"dataList\":[{\"fullName\":\"鼓楼路1号院\",\"locationId\":\"A1\"},"
				+ "{\"fullName\":\"鼓楼路2号院\",\"locationId\":\"A2\"}]}");
		Backend.put("IMCss/QueryGridByAdress.json", "[{\"gridName\":\"鼓楼二网格\",\"gridId\":\"G2\"}]");

		SweepFloorActivity sweep = Robolectric.buildActivity(SweepFloorActivity.class).setup().get();
		TextView grid = (TextView) sweep.findViewById(R.id.et_grid);
		// the place is corrected and its grid found by the GIS service named in the setting
		assertTrue(Backend.waitFor(() -> "定位网格".equals(grid.getText().toString())));
		// The correction request carries the raw fix from here() as lngx=119.3 and lngy=26.08 with
		// type=2.
		assertTrue(requests().contains("GET /gisintf/gis/coord/CoordController/coordCorrect.do?token=YOUR_GIS_TOKEN&lngx=119.3&lngy=26.08&type=2"));
		// The grid request joins the corrected pair with a comma and uses type=1.
		assertTrue(requests().contains("/gisintf/gis/grid/GridController/queryGridByLonLat.do?token=YOUR_GIS_TOKEN&lonlat=119.31,26.09&type=1"));
		assertTrue(Backend.waitFor(() -> requests().contains("QType=QGridH&gridId=G9&latnId=25")));

		tap(sweep, R.id.info_collection);
		assertEquals(View.VISIBLE, sweep.findViewById(R.id.ScrollView01).getVisibility());
		TextView building = (TextView) sweep.findViewById(R.id.tv_floor02);
		// Both visibility and a click listener are awaited, because the buildings arrive after the
		// grid.
		assertTrue(Backend.waitFor(() -> building.getVisibility() == View.VISIBLE && building.hasOnClickListeners()));
		tap(building);
		AlertDialog buildings = ShadowAlertDialog.getLatestAlertDialog();
		assertArrayEquals(new CharSequence[] { "1号楼", "2号楼" }, shadowOf(buildings).getItems());
		shadowOf(buildings).clickOnItem(1);
		// cellNo is empty because the sweep picks no unit, and specialType=seach is appended to
		// the room query.
		assertTrue(Backend.waitFor(() -> requests().contains("QType=QGridR&gridId=G9&buildingId=B2&cellNo=&latnId=25&specialType=seach")));

		// the room picker: grey claimed, blue free; the picked room comes back
		TextView room = (TextView) sweep.findViewById(R.id.tv_room02);
		// Waits for the loading dialog to close before tapping; the result is not asserted.
		Backend.waitFor(() -> false == ShadowDialog.getLatestDialog().isShowing());
		tap(room);
		// The room screen is started for a result; it is built here from that same intent so it
		// gets what the sweep passed.
		Intent pickRoom = shadowOf(sweep).getNextStartedActivityForResult().intent;
		SweepRoomActivity rooms = Robolectric.buildActivity(SweepRoomActivity.class, pickRoom).setup().get();
		GridView roomGrid = (GridView) rooms.findViewById(R.id.gridView1);
		assertEquals(2, roomGrid.getAdapter().getCount());
		// Position 1 is 2-0502; the room screen answers with code 5 and the part after the dash,
		// 0502, as tenementId.
		roomGrid.performItemClick(null, 1, 1);
		assertEquals(5, shadowOf(rooms).getResultCode());
		Intent picked = shadowOf(rooms).getResultIntent();
		assertEquals("0502", picked.getStringExtra("tenementId"));
		// Fed back to the sweep, the room field shows the full 2-0502.
		shadowOf(sweep).receiveResult(pickRoom, 5, picked);
		assertEquals("2-0502", room.getText().toString());

		((TextView) sweep.findViewById(R.id.et_custName)).setText("周九");
		((TextView) sweep.findViewById(R.id.et_nbrOther)).setText("13300000001");
		((TextView) sweep.findViewById(R.id.et_standardAddress)).setText("鼓楼路2号");
		// Agency item 4 is sent as otherAgency=7; the business type is never picked here, so the
		// query holds businessType=null.
		pick(sweep, R.id.spinner_otherAgency, 4);
		pick(sweep, R.id.spinner_minthcost, 2);
		tap(sweep, R.id.et_intime);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(2025, 0, 31);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TextView endDate = (TextView) sweep.findViewById(R.id.et_intime);
		assertTrue(Backend.waitFor(() -> "2025-01-31".equals(endDate.getText().toString())));
		tap(sweep, R.id.button_room2);
		// The success toast is the answer's ResultDesc text.
		toast("提交成功");
		// Checking from this claim's QType on keeps fields of earlier requests from satisfying the
		// asserts.
		String sent = requests().substring(requests().indexOf("QType=AOtherGR"));
		assertTrue(sent.startsWith("QType=AOtherGR&buildingId=B2&tenementId=0502&custName="));
		assertTrue(sent.contains("&otherAgency=7&businessType=null&nbrOther=13300000001&cellNo=2&endDt=2025-01-31&communicationEx=3&"));
		// The gridId is G9, the grid found from the position.
		assertTrue(sent.contains("&gridId=G9&"));
		assertFalse(sent.contains("standardAddress=&"));
		// A successful claim clears the customer name field.
		assertEquals("", ((TextView) sweep.findViewById(R.id.et_custName)).getText().toString());

		// a standard address chosen from the list brings its grid
		tap(sweep, R.id.et_address);
		// The address list is built from the started intent; choosing row 1 finishes it with code
		// 2.
		Intent pickAddress = shadowOf(sweep).getNextStartedActivityForResult().intent;
		MyMapAddsActivity addresses = Robolectric.buildActivity(MyMapAddsActivity.class, pickAddress).setup().get();
		ListView addressList = (ListView) addresses.findViewById(R.id.adress_listView);
		assertTrue(Backend.waitFor(() -> addressList.getAdapter() != null));
		assertEquals(2, addressList.getAdapter().getCount());
		addressList.performItemClick(null, 1, 1);
		assertTrue(Backend.waitFor(() -> addresses.isFinishing()));
		assertEquals(2, shadowOf(addresses).getResultCode());
		shadowOf(sweep).receiveResult(pickAddress, 2, shadowOf(addresses).getResultIntent());
		assertEquals("鼓楼路2号院", ((TextView) sweep.findViewById(R.id.et_address)).getText().toString());
		// The chosen address's grid replaces G9 with G2, and G2's buildings are asked for.
		assertEquals("鼓楼二网格", grid.getText().toString());
		assertTrue(Backend.waitFor(() -> requests().contains("QType=QGridH&gridId=G2&latnId=25")));
	}

	@Test
	public void dueListCallsTextsAndDeletesAndTrackingListOpensTheCustomer() throws Exception {
		Backend.put("JSONGrid/DeleteInformationGatheringDetails.json", "[{\"ResultNum\":\"1\"}]");
		Backend.put("JSONUserArriveServlet/queryTrackingList.json", "[{\"custName\":\"郑一\",\"gridName\":\"鼓楼一网格\","
				+ "\"endDate\":\"2025-02-01\",\"telephone\":\"13900000011\",\"custId\":\"T1\"},{\"custName\":\"王二\","
				+ "\"gridName\":\"鼓楼一网格\",\"endDate\":\"2025-03-01\",\"telephone\":\"13900000012\",\"custId\":\"T2\"}]");
		SweepFloorActivity sweep = Robolectric.buildActivity(SweepFloorActivity.class).setup().get();
		ListView due = (ListView) sweep.findViewById(R.id.list_remind);
		// Three rows, matching the login hook's list.
		assertTrue(Backend.waitFor(() -> due.getAdapter().getCount() == 3));
		// the due tab shows the list alone
		tap(sweep, R.id.dueto_remind);
		assertTrue(Backend.waitFor(() -> due.getAdapter().getCount() == 3));
		// Idling the main looper lets the list lay out its rows so getChildAt returns them.
		shadowOf(getMainLooper()).idle();
		// Child 1 is row K2.
		View row = due.getChildAt(1);
		assertEquals("周九", ((TextView) row.findViewById(R.id.custName)).getText().toString());

		// call directly, then text
		tap(row.findViewById(R.id.phoneimg));
		// In the phone dialog, item 1 dials and item 2 (below) texts.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent call = shadowOf(sweep).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		// Dialling uses the whole telephone field, name prefix included, while the text intent
		// below keeps only the digits after the dash.
		assertEquals("tel:周九-13900000009", call.getData().toString());
		tap(row.findViewById(R.id.phoneimg));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		Intent text = shadowOf(sweep).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, text.getAction());
		assertEquals("sms:13900000009", text.getData().toString());

		// a tracked record can't be deleted; another one can, after confirming
		due.performItemClick(null, 2, 2);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("此列表已被跟踪,不能删除!", ShadowToast.getTextOfLatestToast());
		// Position 1 is K2: delete asks for confirmation, then sends custId=K2.
		due.performItemClick(null, 1, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		toast("删除成功!");
		assertTrue(requests().contains("QType=DeleteInformationGatheringDetails&latnId=25&custId=K2"));

		tap(sweep, R.id.dueto_trace);
		ListView track = (ListView) sweep.findViewById(R.id.list_track);
		assertTrue(Backend.waitFor(() -> track.getAdapter().getCount() == 2));
		// The tracking list starts at pageNum=1 with a managerId of 1001 that this test never
		// sets.
		assertTrue(requests().contains("QType=queryTrackingList&latnId=25&managerId=1001&pageNum=1"));
		// Row 1's layout opens the detail screen with its custId T2.
		tap(track.getChildAt(1).findViewById(R.id.trackLayout));
		Intent detail = shadowOf(sweep).getNextStartedActivity();
		assertEquals(TrackDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("T2", detail.getStringExtra("custId"));
	}

	@Test
	public void theDueTabStartsAgainAtTheFirstPageAfterALaterOne() throws Exception {
		StringBuilder rows = new StringBuilder();
		// Fifteen rows K0 to K14 are joined with commas into one JSON array.
		for (int i = 0; i < 15; i++) {
			rows.append(i == 0 ? "" : ",").append(due("K" + i, "钱七", "0"));
		}
		Backend.put("JSONUserArriveServlet/queryInformationGatheringList.json", "[" + rows + "]");
		SweepFloorActivity sweep = Robolectric.buildActivity(SweepFloorActivity.class).setup().get();
		ListView due = (ListView) sweep.findViewById(R.id.list_remind);
		// 16 is the 15 rows plus one more position; clicking position 15 loads the next page, and
		// since every page gets the same 15 rows the count becomes 31.
		assertTrue(Backend.waitFor(() -> due.getAdapter().getCount() == 16));
		due.performItemClick(null, 15, 15);
		assertTrue(Backend.waitFor(() -> due.getAdapter().getCount() == 31));
		// Tapping the tab starts again at page 1: once the loading dialog closes the count is back
		// to 16 rather than growing.
		tap(sweep, R.id.dueto_remind);
		assertTrue(Backend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
		assertEquals(16, due.getAdapter().getCount());
	}

	@Test
	public void noGridIsRefusedAFailedGisAnswerIsReportedAndABuildingWithoutRoomsTakesATypedRoom() throws Exception {
		here();
		Backend.put("coordCorrect.do", "{\"resultcode\":\"1\",\"off_lon\":119.31,\"off_lat\":26.09}");
		// An answer without status is a failed GIS lookup, reported by the toast awaited below.
		Backend.put("queryGridByLonLat.do", "{\"message\":\"token invalid\"}");
		Backend.put("JSONGrid/QGridH.json", BUILDINGS);
		SweepFloorActivity sweep = Robolectric.buildActivity(SweepFloorActivity.class).setup().get();
		assertTrue(Backend.waitFor(() -> ShadowToast.showedToast("未获取到网格数据!")));
		// Submitting with no grid is refused before anything is sent.
		tap(sweep, R.id.button_room2);
		assertEquals("网格信息不能为空", ShadowToast.getTextOfLatestToast());

		// a grid picked by hand; its building has no rooms, so the room is typed
		Intent gridPicked = new Intent().putExtra("gridId", "G1").putExtra("gridName", "鼓楼一网格");
		tap(sweep, R.id.et_grid);
		shadowOf(sweep).receiveResult(shadowOf(sweep).getNextStartedActivityForResult().intent, 1, gridPicked);
		TextView building = (TextView) sweep.findViewById(R.id.tv_floor02);
		assertTrue(Backend.waitFor(() -> building.hasOnClickListeners() && requests().contains("QType=QGridH&gridId=G1")));
		Backend.waitFor(() -> false == ShadowDialog.getLatestDialog().isShowing());
		// This test registers no QGridR answer, so B1 counts as having no rooms: the room picker
		// is hidden and the typed-room field is shown.
		pick(sweep, R.id.tv_floor02, 0);
		View pickedRoom = sweep.findViewById(R.id.tv_room02);
		assertTrue(Backend.waitFor(() -> pickedRoom.getVisibility() == View.GONE));
		assertEquals(View.VISIBLE, sweep.findViewById(R.id.edt_room02).getVisibility());
	}

	@Test
	public void anOutsideAppsUnboundNumberIsAskedAgainOnceBoundAndLeavesWhenTheBindingIsLeft() throws Exception {
		// Answers for the number check, the city and area lists and the binding submit.
		Backend.put("JSONLogin/codeLogin.json", "[{\"code\":\"0\"}]");
		Backend.put("JSONData/qLatn.json", "[{\"latnID\":\"25\",\"latnName\":\"南京\"}]");
		Backend.put("IMCss/queryArea3Id.json", "[{\"areaId\":\"311\",\"areaName\":\"江宁区\"}]");
		Backend.put("JSONLogin/new.json", "[{\"staffCode\":\"zs01\",\"managerTypeID\":\"1\",\"loginSysType\":\"3\"}]");
		// acc_nbr_app carries the outside app's number; the sweep opens the binding screen for a
		// result.
		SweepFloorActivity sweep = Robolectric.buildActivity(SweepFloorActivity.class,
				new Intent().putExtra("acc_nbr_app", "13900000009")).setup().get();
		assertTrue(Backend.waitFor(() -> shadowOf(sweep).peekNextStartedActivityForResult() != null));
		Intent binding = shadowOf(sweep).getNextStartedActivityForResult().intent;
		CompleteUserInfo info = Robolectric.buildActivity(CompleteUserInfo.class, binding).setup().get();
		// Each of the two lists is opened, the looper idled so its items load, and item 0 picked.
		for (int list : new int[] { R.id.info_area_text, R.id.region_select_tv }) {
			tap(info, list);
			shadowOf(getMainLooper()).idle();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		}
		// Submitting finishes the binding screen with RESULT_OK.
		tap(info, R.id.btn_sub);
		assertTrue(Backend.waitFor(() -> info.isFinishing()));
		assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
		// bound: the number is asked again (here still unbound, so the binding opens again)
		shadowOf(sweep).receiveResult(binding, Activity.RESULT_OK, null);
		assertTrue(Backend.waitFor(() -> shadowOf(sweep).peekNextStartedActivityForResult() != null));
		// left without binding: back to the outside app, not into the binding again
		shadowOf(sweep).receiveResult(shadowOf(sweep).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		// The wait accepts either outcome, and the next line tells which: cancelling must finish
		// the sweep.
		assertTrue(Backend.waitFor(() -> sweep.isFinishing() || shadowOf(sweep).peekNextStartedActivityForResult() != null));
		assertTrue(sweep.isFinishing());
	}

	/** The device's last known place. */
	private static void here() {
		// The fix is at latitude 26.08 and longitude 119.3, stamped with the current time and set
		// as the GPS provider's last known place.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(26.08);
		here.setLongitude(119.3);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	/**
	 * One due-list row whose telephone field is the name, a dash and the digits, which is why the
	 * dial and text intents differ; tracked becomes ifExist.
	 */
	private static String due(String id, String name, String tracked) {
		return "{\"custName\":\"" + name + "\",\"gridName\":\"鼓楼一网格\",\"endDate\":\"2025-01-31\",\"telephone\":\"" + name
				+ "-13900000009\",\"createDate\":\"2024-12-01\",\"custId\":\"" + id + "\",\"ifExist\":\"" + tracked + "\"}";
	}
}
