/*
 * Robolectric tests that walk the grid screens: from a grid's page through its buildings, units
 * and rooms into the claim form, plus grid search, the claim form's empty-field and unknown-number
 * checks, the floor form and the search-driven claim form. Each test registers answers per
 * endpoint path with Backend.put, builds an activity, taps views and dialogs, and waits for
 * background loads with Backend.waitFor. It then checks both the screen text and the query strings
 * collected by Backend.requests(). The toast and pick helpers are package-visible and are reused
 * by SweepFloorTest.
 */
package com.valvalio.appclient.activity.grid;

import static com.valvalio.appclient.Backend.requests;
import static com.valvalio.appclient.Views.openOnceStarted;
import static com.valvalio.appclient.Views.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvalio.appclient.Backend;
import com.valvalio.appclient.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A grid's buildings, units and rooms, and claiming a room or changing its state. */
@RunWith(RobolectricTestRunner.class)
public class GridRoomsTest {

	/**
	 * One grid record: its managerId M7 and areaId 301 reappear in the queryNewBuildingView
	 * request, gridCode GC01 is checked on the grid page, and gridName is handed on to the
	 * building screen.
	 */
	static final String GRID = "{\"gridId\":\"G1\",\"gridCode\":\"GC01\",\"gridName\":\"鼓楼一网格\",\"gridAddr\":\"鼓楼路\","
			+ "\"gridManager\":\"张三\",\"gridTypeName\":\"住宅网格\",\"managerId\":\"M7\",\"areaId\":\"301\",\"branchName\":\"鼓楼分局\"}";
	/**
	 * Two buildings: B1 with cellCount 0 and B2 with cellCount 2, so tapping B2 offers two units,
	 * while B1 is the building whose rooms are asked for as unit 0.
	 */
	static final String BUILDINGS = "[{\"buildingId\":\"B1\",\"buildingName\":\"1号楼\",\"cellType\":\"A\",\"cellCount\":\"0\","
			+ "\"CoverType\":\"1\",\"type\":\"住宅\"},{\"buildingId\":\"B2\",\"buildingName\":\"2号楼\",\"cellType\":\"B\","
			+ "\"cellCount\":\"2\",\"CoverType\":\"1\",\"type\":\"商住\"}]";
	/**
	 * Two rooms of unit 2 whose states 0 and -3 give the grey and orange cells checked below; the
	 * second room has an empty type.
	 */
	static final String ROOMS = "[{\"tenementId\":\"201\",\"cellNo\":\"2\",\"state\":\"0\",\"CoverType\":\"1\",\"type\":\"住宅\"},"
			+ "{\"tenementId\":\"202\",\"cellNo\":\"2\",\"state\":\"-3\",\"CoverType\":\"1\",\"type\":\"\"}]";
	/**
	 * The one-row ResultNum 1 answer given to the add and change endpoints, which the screens
	 * report with their success toast.
	 */
	static final String OK = "[{\"ResultNum\":\"1\"}]";

	@Before
	public void login() throws Exception {
		Backend.fresh();
		Backend.loggedIn();
		// The two room-state choices behind every tv_state picker here: item 0 is sent as state=1
		// and item 1 as state=2, with "空置" shown once item 1 is picked.
		Backend.put("JSONGrid/QState.json", "[{\"selectId\":\"1\",\"selectName\":\"已入住\"},{\"selectId\":\"2\",\"selectName\":\"空置\"}]");
	}

	@Test
	public void buildingIconLeadsThroughUnitAndRoomToClaimingTheRoomAndChangingItsState() throws Exception {
		// Every answer for the whole walk is registered before setup() builds the grid page,
		// because later screens ask for theirs as they open.
		Backend.put("JSONGrid/QGridMsgById.json", "[" + GRID + "]");
		Backend.put("JSONGrid/QGridH.json", BUILDINGS);
		Backend.put("JSONGrid/QGridR.json", ROOMS);
		Backend.put("JSONGrid/201.json", "[{\"isHave\":\"false\"}]");
		// The number lookup's answer: servName fills tv_ser, and servId S9 is what the local claim
		// later sends as servID.
		Backend.put("JSONServ/QServMsgByAccNbr.json", "[{\"servName\":\"王五宽带\",\"servId\":\"S9\"}]");
		Backend.put("JSONGrid/AGridR.json", OK);
		Backend.put("JSONGrid/AOtherGR.json", OK);
		Backend.put("JSONGrid/AState.json", OK);

		// The judge extra here is GridMsg; the search test below checks that the building screen
		// is given serMsg instead.
		GridMsgMainActivity main = Robolectric.buildActivity(GridMsgMainActivity.class,
				new Intent().putExtra("gridId", "G1").putExtra("judge", "GridMsg")).setup().get();
		View icon = main.findViewById(R.id.iv_grid_home);
		// The home icon is awaited until visible, and waitFor's result is asserted, so a grid page
		// that never loads fails here.
		assertTrue(Backend.waitFor(() -> icon.getVisibility() == View.VISIBLE));
		// the lower-level query asks with the grid's manager, known once the grid is shown
		assertTrue(Backend.waitFor(() -> requests().contains("QType=queryNewBuildingView&managerId=M7&areaId=301")));
		tap(icon);
		// openOnceStarted is given main as the starting activity; the building screen receives the
		// grid's name in its intent.
		FloorViewActivity floors = openOnceStarted(main, FloorViewActivity.class);
		assertEquals("鼓楼一网格", floors.getIntent().getStringExtra("gridName"));
		assertEquals("GC01", ((TextView) main.findViewById(R.id.gridCode)).getText().toString());
		GridView buildings = (GridView) floors.findViewById(R.id.gridView1);
		assertTrue(Backend.waitFor(() -> buildings.getAdapter() != null));
		// Two cells, matching BUILDINGS; the QGridH request carries the intent's gridId and latnId
		// 25, which no test here sets.
		assertEquals(2, buildings.getAdapter().getCount());
		assertTrue(requests().contains("QType=QGridH&gridId=G1&latnId=25"));
		// a building cell: its picture, type and name
		View cell = buildings.getAdapter().getView(1, null, buildings);
		assertEquals(R.drawable.myfloor, shadowOf(((ImageView) cell.findViewById(R.id.gridview_imageview)).getDrawable())
				.getCreatedFromResId());
		assertEquals("2号楼", ((TextView) cell.findViewById(R.id.gridview_tv)).getText().toString());

		// a building with units asks for one
		buildings.performItemClick(null, 1, 1);
		AlertDialog units = ShadowAlertDialog.getLatestAlertDialog();
		assertArrayEquals(new CharSequence[] { "1单元", "2单元" }, shadowOf(units).getItems());
		// Item index 1 is the second unit, so the room query carries cellNo=2 with buildingId B2.
		shadowOf(units).clickOnItem(1);
		FloorRoomActivity rooms = openOnceStarted(floors, FloorRoomActivity.class);
		GridView roomGrid = (GridView) rooms.findViewById(R.id.gridView1);
		assertTrue(Backend.waitFor(() -> roomGrid.getAdapter() != null));
		assertEquals(2, roomGrid.getAdapter().getCount());
		assertTrue(requests().contains("QType=QGridR&gridId=G1&buildingId=B2&cellNo=2&latnId=25"));
		// coloured by state: 0 grey, -3 orange
		assertEquals(0xFFC0C0C0, roomColour(roomGrid, 0));
		assertEquals(0xFFFF8C00, roomColour(roomGrid, 1));

		// the room opens after the app has asked, off the UI thread, whether it holds services
		roomGrid.performItemClick(null, 0, 0);
		// Nothing is started straight after the click: the claim form opens only when the
		// background services check answers, hence openOnceStarted next.
		assertNull(shadowOf(rooms).peekNextStartedActivity());
		GridUserClaimsActivity claims = openOnceStarted(rooms, GridUserClaimsActivity.class);
		// The services check sends grid, unit, building, room and the room's state 0 from ROOMS.
		assertTrue(requests().contains("QType=IHaveServByT&gridId=G1&latnId=25&cellNo=2&buildingId=B2&tenementId=201&state=0"));
		assertEquals("201", ((TextView) claims.findViewById(R.id.tv_room)).getText().toString());
		TextView state = (TextView) claims.findViewById(R.id.tv_state);
		// The state field shows its prompt once the QState choices have loaded.
		assertTrue(Backend.waitFor(() -> "请选择房间状态".equals(state.getText().toString())));

		// a local user: look the number up, then claim the room for that user
		((TextView) claims.findViewById(R.id.tv_ser_num)).setText("13900000001");
		// The search icon looks up the typed number; the answer's servName is awaited in tv_ser.
		tap(claims, R.id.iv_ser);
		TextView user = (TextView) claims.findViewById(R.id.tv_ser);
		assertTrue(Backend.waitFor(() -> "王五宽带".equals(user.getText().toString())));
		tap(claims, R.id.button_room);
		toast("认领房间成功");
		// The claim carries the looked-up servID S9 plus a managerId of 1001 that this test never
		// sets.
		assertTrue(requests().contains("QType=AGridR&buildingId=B2&tenementId=201&servID=S9&cellNo=2&managerId=1001&gridId=G1"));

		// an other-network customer on the second tab
		tap(claims, R.id.tv_other);
		// The other-network tab shows the second scroll view, where its form fields live.
		assertEquals(View.VISIBLE, claims.findViewById(R.id.ScrollView02).getVisibility());
		((TextView) claims.findViewById(R.id.et_nbrOther)).setText("13300000001");
		((TextView) claims.findViewById(R.id.et_custName)).setText("周九");
		((TextView) claims.findViewById(R.id.et_standardAddress)).setText("鼓楼路2号");
		// Agency item 1 is sent as otherAgency=3 and business item 1 as businessType=49, per the
		// request checked below.
		pick(claims, R.id.spinner_otherAgency, 1);
		pick(claims, R.id.spinner_businessType, 1);
		// Monthly-cost item 2 shows "100-150元" and is sent as communicationEx=3.
		pick(claims, R.id.spinner_minthcost, 2);
		assertEquals("100-150元", ((TextView) claims.findViewById(R.id.spinner_minthcost)).getText().toString());
		tap(claims, R.id.et_intime);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so month 0 is shown and sent as month 01.
		date.updateDate(2025, 0, 31);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Backend.waitFor(() -> "2025-01-31".equals(((TextView) claims.findViewById(R.id.et_intime)).getText().toString())));
		// Clears the first claim's success toast, so toast() below can't pass on that earlier,
		// identical message.
		ShadowToast.reset();
		tap(claims, R.id.button_room2);
		toast("认领房间成功");
		// The second claim's query holds the picked codes, the typed number, the unit and the
		// formatted date in this order.
		assertTrue(requests().contains("&otherAgency=3&businessType=49&nbrOther=13300000001&cellNo=2&endDt=2025-01-31&communicationEx=3&"));

		// the room's state on the third tab
		tap(claims, R.id.tv_msg);
		((TextView) claims.findViewById(R.id.et_per)).setText("周九");
		((TextView) claims.findViewById(R.id.et_telnum)).setText("13900000009");
		// Wish item 0 is sent as intentionDegree=3, and state item 1 as state=2 with "空置" shown.
		pick(claims, R.id.tv_wished, 0);
		pick(claims, R.id.tv_state, 1);
		assertEquals("空置", state.getText().toString());
		tap(claims, R.id.button_room3);
		toast("改变状态成功");
		assertTrue(requests().contains("QType=AState&buildingId=B2&state=2&tenementId=201&cellNo=2"));
		// The contact number typed on this tab travels in the same state request.
		assertTrue(requests().contains("&contactTel=13900000009&intentionDegree=3"));
	}

	@Test
	public void gridSearchOpensTheChosenGridsBuildingsForTheUser() throws Exception {
		// Two grids, so the result grid has two cells and position 1 is G2.
		Backend.put("JSONGrid/QGridN.json", "[{\"gridId\":\"G1\",\"gridName\":\"鼓楼一网格\"},{\"gridId\":\"G2\",\"gridName\":\"鼓楼二网格\"}]");
		FloorGridViewActivity search = Robolectric.buildActivity(FloorGridViewActivity.class, new Intent()
				.putExtra("servId", "S1").putExtra("accNbr", "13900000001").putExtra("servName", "王五")).setup().get();
		((TextView) search.findViewById(R.id.edit_grid)).setText("鼓楼");
		tap(search, R.id.iv_grid);
		GridView grids = (GridView) search.findViewById(R.id.gridview1);
		assertTrue(Backend.waitFor(() -> grids.getAdapter() != null));
		assertEquals(2, grids.getAdapter().getCount());
		// Only the prefix up to gridName= is checked, leaving the typed name's encoding open.
		assertTrue(requests().contains("QType=QGridN&managerId=1001&gridName="));
		grids.performItemClick(null, 1, 1);
		// The building screen gets the chosen gridId, judge serMsg and the servId passed into the
		// search.
		Intent floors = shadowOf(search).getNextStartedActivity();
		assertEquals(FloorViewActivity.class.getName(), floors.getComponent().getClassName());
		assertEquals("G2", floors.getStringExtra("gridId"));
		assertEquals("serMsg", floors.getStringExtra("judge"));
		assertEquals("S1", floors.getStringExtra("servId"));

		// a failed second search closes the dialog, and the grids shown still open
		Backend.put("JSONGrid/QGridN.json", "x");
		tap(search, R.id.iv_grid);
		// After the failure the progress dialog closes, and the earlier adapter stays, so position
		// 1 still opens G2.
		assertTrue(Backend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
		grids.performItemClick(null, 1, 1);
		assertEquals("G2", shadowOf(search).getNextStartedActivity().getStringExtra("gridId"));
	}

	@Test
	public void claimFormRefusesEmptyFieldsAndReportsUnknownNumbersAndRooms() throws Exception {
		// The form is built directly with ids in its intent; this test registers no answers beyond
		// the login hook's.
		GridUserClaimsActivity claims = Robolectric.buildActivity(GridUserClaimsActivity.class, new Intent()
				.putExtra("gridId", "G1").putExtra("buildingId", "B2").putExtra("tenementId", "201").putExtra("cellNo", "2"))
				.setup().get();
		TextView state = (TextView) claims.findViewById(R.id.tv_state);
		assertTrue(Backend.waitFor(() -> "请选择房间状态".equals(state.getText().toString())));
		tap(claims, R.id.iv_ser);
		// Each button checks its empty field first and shows its own toast.
		assertEquals("号码不能为空", ShadowToast.getTextOfLatestToast());
		tap(claims, R.id.button_room);
		assertEquals("用户不能为空", ShadowToast.getTextOfLatestToast());
		tap(claims, R.id.tv_other);
		tap(claims, R.id.button_room2);
		assertEquals("他网号码不能为空", ShadowToast.getTextOfLatestToast());
		tap(claims, R.id.tv_msg);
		tap(claims, R.id.button_room3);
		assertEquals("联系人不能为空", ShadowToast.getTextOfLatestToast());
		// Back to the local tab, whose number field the next check uses.
		tap(claims, R.id.tv_local);

		// a number outside the grid, then a room the server does not know
		((TextView) claims.findViewById(R.id.tv_ser_num)).setText("13900000002");
		tap(claims, R.id.iv_ser);
		toast("该用户不属于本网格。");
		// A second form opened for a known user: claiming asks QGridR with room 209 and servID S1,
		// and with no QGridR answer registered in this test the room is reported missing.
		GridUserClaimsActivity forUser = Robolectric.buildActivity(GridUserClaimsActivity.class, new Intent()
				.putExtra("gridId", "G1").putExtra("buildingId", "B2").putExtra("tenementId", "209").putExtra("servId", "S1"))
				.setup().get();
		tap(forUser, R.id.button_room);
		toast("此房间号不存在");
		assertTrue(requests().contains("QType=QGridR&gridId=G1&buildingId=B2&tenementId=209&servID=S1"));
	}

	@Test
	public void floorFormClaimsARoomForAnOtherNetworkCustomerAndChangesItsState() throws Exception {
		Backend.put("JSONGrid/QGridR.json", ROOMS);
		Backend.put("JSONGrid/AOtherGR.json", OK);
		Backend.put("JSONGrid/AState.json", OK);
		// The floor form gets the room's ids and its state -3 through the intent.
		FloorActivity floor = Robolectric.buildActivity(FloorActivity.class, new Intent().putExtra("judge", "GridMsg")
				.putExtra("gridId", "G1").putExtra("gridName", "鼓楼一网格").putExtra("buildingName", "2号楼")
				.putExtra("buildingId", "B2").putExtra("tenementId", "201").putExtra("cellNo", "2")
				.putExtra("tenementState", "-3")).setup().get();
		TextView state = (TextView) floor.findViewById(R.id.tv_state);
		assertTrue(Backend.waitFor(() -> "请选择房间状态".equals(state.getText().toString())));

		tap(floor, R.id.spinner_businessType);
		// The business picker is titled "选择业务类型"; its item 1 is again sent as businessType=49.
		assertEquals("选择业务类型", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// Agency item 0 is sent as otherAgency=2 here, one below the 3 sent for item 1 in the
		// claim form.
		pick(floor, R.id.spinner_otherAgency, 0);
		((TextView) floor.findViewById(R.id.et_custName)).setText("周九");
		((TextView) floor.findViewById(R.id.et_standardAddress)).setText("鼓楼路2号");
		((TextView) floor.findViewById(R.id.et_nbrOther)).setText("13300000001");
		tap(floor, R.id.button_room);
		toast("认领房间成功");
		assertTrue(requests().contains("QType=AOtherGR&buildingId=B2&tenementId=201&custName="));
		assertTrue(requests().contains("&otherAgency=2&businessType=49&nbrOther=13300000001&cellNo=2&"));

		// State item 0 is sent as state=1 when the state is changed.
		pick(floor, R.id.tv_state, 0);
		tap(floor, R.id.tv_change_state);
		toast("改变状态成功");
		assertTrue(requests().contains("QType=AState&buildingId=B2&state=1&tenementId=201&cellNo=2"));

		// an occupied room shows the subscriber block: a number outside the grid is reported and the dialog closes
		((TextView) floor.findViewById(R.id.tv_ser_num)).setText("13900000002");
		// The lookup again has no answer registered, so the number is reported outside the grid
		// and the progress dialog is closed.
		tap(floor, R.id.iv_ser);
		toast("该用户不属于本网格。");
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void claimFormSearchesGridBuildingUnitAndRoomThenClaimsTheRoom() throws Exception {
		Backend.put("JSONGrid/QGridN.json", "[{\"gridId\":\"G1\",\"gridName\":\"鼓楼一网格\"}]");
		Backend.put("JSONGrid/QGridH.json", BUILDINGS);
		Backend.put("JSONGrid/QGridR.json", ROOMS);
		Backend.put("JSONGrid/AGridR.json", OK);
		GridClaimServActivity claim = Robolectric.buildActivity(GridClaimServActivity.class, new Intent()
				.putExtra("judge", "serMsg").putExtra("servId", "S1").putExtra("servName", "王五").putExtra("accNbr", "13900000001"))
				.setup().get();
		((TextView) claim.findViewById(R.id.edit_grid)).setText("鼓楼");
		tap(claim, R.id.iv_grid);
		// The grid search first shows a progress dialog; once the latest alert dialog is another
		// kind, the grid chooser is up.
		assertTrue(Backend.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog)));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		TextView building = (TextView) claim.findViewById(R.id.tv_floor);
		// The building prompt appears once the chosen grid's buildings have loaded.
		assertTrue(Backend.waitFor(() -> "请选择楼宇".equals(building.getText().toString())));

		// Building item 1 is B2, after which the unit prompt is awaited.
		pick(claim, R.id.tv_floor, 1);
		TextView unit = (TextView) claim.findViewById(R.id.tv_unit);
		assertTrue(Backend.waitFor(() -> "请选择单元".equals(unit.getText().toString())));
		tap(unit);
		// B2's cellCount 2 gives the units "1" and "2", plain numbers here unlike the building
		// screen's labels.
		assertArrayEquals(new CharSequence[] { "1", "2" }, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		TextView room = (TextView) claim.findViewById(R.id.tv_room);
		// The room hint appears once the unit's rooms are in; QGridR is asked first by building
		// alone, then with the unit.
		assertTrue(Backend.waitFor(() -> "请输入房间号".equals(String.valueOf(room.getHint()))));
		assertTrue(requests().contains("QType=QGridR&gridId=G1&buildingId=B2"));
		// the rooms asked for are the chosen unit's
		assertTrue(requests().contains("QType=QGridR&gridId=G1&buildingId=B2&cellNo=2&"));

		// Room item 0 fills the room field with 201 from ROOMS.
		pick(claim, R.id.iv_room, 0);
		assertEquals("201", room.getText().toString());
		tap(claim, R.id.button_room);
		toast("认领房间成功");
		assertTrue(requests().contains("QType=AGridR&buildingId=B2&tenementId=201&servID=S1&cellNo=2"));

		// a building without units asks for its rooms as unit 0, not the unit picked before
		pick(claim, R.id.tv_floor, 0);
		assertTrue(Backend.waitFor(() -> requests().contains("QType=QGridR&gridId=G1&buildingId=B1&cellNo=0&")));
	}

	/** Waits for the toast; fails showing the toast that came instead. */
	static void toast(String expected) {
		// The wait's result is ignored so that, if it times out, assertEquals fails with the toast
		// actually shown.
		Backend.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(expected, ShadowToast.getTextOfLatestToast());
	}

	/** Opens the view's picker and chooses an item. */
	static void pick(Activity activity, int id, int item) {
		// Relies on the tap opening an AlertDialog at once; clickOnItem acts on the latest one, so
		// an older dialog would be clicked if none opened.
		tap(activity, id);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/**
	 * Builds a fresh cell for the position and reads its text view's background colour; a
	 * background that is not a ColorDrawable throws ClassCastException.
	 */
	private static int roomColour(GridView grid, int position) {
		View cell = grid.getAdapter().getView(position, null, grid);
		return ((ColorDrawable) cell.findViewById(R.id.gridview_tv).getBackground()).getColor();
	}
}
