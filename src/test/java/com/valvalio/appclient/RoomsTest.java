/*
 * Checks how a building's room grid leads to each room's lists, and how those lists page and
 * claim. JSON files put under JSONGrid/ in the backend data folder answer the app's queries by
 * name, and the request log shows what was sent. Tapping a room of state 1, -3 or -5 opens its
 * products, its other-network customers, or both on two tabs. Each screen's claim button opens
 * GridUserClaimsActivity for that room. The other tests build these screens directly to check
 * paging, a reload that finds nothing and an empty answer; the helpers at the end build one JSON
 * row each.
 */
package com.valvalio.appclient;

import static com.valvalio.appclient.Views.openOnceStarted;
import static com.valvalio.appclient.Views.rowText;
import static com.valvalio.appclient.Views.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.valvalio.appclient.activity.archive.RoomProductInventoryActivity;
import com.valvalio.appclient.activity.archive.ServMsgMainActivity;
import com.valvalio.appclient.activity.grid.FloorRoomActivity;
import com.valvalio.appclient.activity.grid.GridUserClaimsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A room's products and other-network customers, opened from the building's rooms. */
@RunWith(RobolectricTestRunner.class)
public class RoomsTest {

	/**
	 * Each test starts with an empty data folder and a logged-in manager, whose latnId 25 appears
	 * in every list query checked below.
	 */
	@Before
	public void login() throws Exception {
		Backend.fresh();
		Backend.loggedIn();
	}

	@Test
	public void roomsOpenTheirProductsAndOtherCustomersWithTheClaimButton() throws Exception {
		// Three rooms whose states 1, -3 and -5 each lead to a different screen when tapped below.
		Backend.put("JSONGrid/QGridR.json", "[" + room("101", "1") + "," + room("102", "-3") + "," + room("103", "-5") + "]");
		// Answers the service check with isHave true; with it, tapping room 101 opens the product
		// list.
		Backend.put("JSONGrid/IHaveServByT.json", "[{\"isHave\":\"true\"}]");
		Backend.put("JSONGrid/QServListByT.json", "[" + product("S1", "13900000001") + "," + product("S2", "13900000002") + "]");
		Backend.put("JSONGrid/QOtherCustByR.json", "[" + other("O1", "周九") + "," + other("O2", "吴十") + "]");

		// The grid, building and cell extras come back in the room queries as gridId, buildingId
		// and cellNo.
		FloorRoomActivity floor = Robolectric.buildActivity(FloorRoomActivity.class, new Intent().putExtra("gridId", "G1")
				.putExtra("gridName", "鼓楼一网格").putExtra("buildingId", "B1").putExtra("buildingName", "1号楼")
				.putExtra("cellNo", "1")).setup().get();
		GridView rooms = (GridView) floor.findViewById(R.id.gridView1);
		// The wait ends once all three rooms are in the grid.
		assertTrue(Backend.waitFor(() -> rooms.getAdapter() != null && rooms.getAdapter().getCount() == 3));

		// a room with services: its products; a row opens the user, the button claims the room
		rooms.performItemClick(null, 0, 0);
		// Room 101, state 1, sits at position 0; the screen it starts must be the product list.
		RoomProductInventoryActivity products = openOnceStarted(floor, RoomProductInventoryActivity.class);
		ListView productList = (ListView) products.findViewById(R.id.lvProductInventors);
		assertTrue(Backend.waitFor(() -> productList.getAdapter() != null));
		assertEquals(2, productList.getAdapter().getCount());
		assertTrue(rowText(productList, 1).contains("13900000002"));
		// The product query carries the floor's extras, latnId 25 from the login, room 101 and the
		// first page.
		assertTrue(Backend.requests().contains("QType=QServListByT&gridId=G1&latnId=25&cellNo=1&buildingId=B1&tenementId=101&pageNum=1"));
		productList.performItemClick(null, 1, 1);
		Intent user = shadowOf(products).getNextStartedActivity();
		assertEquals(ServMsgMainActivity.class.getName(), user.getComponent().getClassName());
		// Row 1 is the second product, so the user screen gets its servID S2 as servId.
		assertEquals("S2", user.getStringExtra("servId"));
		tap(products, R.id.btnClaimUser);
		Intent claim = shadowOf(products).getNextStartedActivity();
		assertEquals(GridUserClaimsActivity.class.getName(), claim.getComponent().getClassName());
		// The claim button passes the room's id on as tenementId.
		assertEquals("101", claim.getStringExtra("tenementId"));

		// state -3: the room's other-network customers
		rooms.performItemClick(null, 1, 1);
		// Position 1 is room 102, state -3.
		RoomOtherCustInventoryActivity others = openOnceStarted(floor, RoomOtherCustInventoryActivity.class);
		ListView otherList = (ListView) others.findViewById(R.id.lvOtherCustInventors);
		assertTrue(Backend.waitFor(() -> otherList.getAdapter() != null));
		assertEquals(2, otherList.getAdapter().getCount());
		assertTrue(rowText(otherList, 1).contains("吴十"));
		tap(others, R.id.btnClaimUser);
		claim = shadowOf(others).getNextStartedActivity();
		assertEquals(GridUserClaimsActivity.class.getName(), claim.getComponent().getClassName());
		// Here the claim carries the room's state, -3, as tenementState.
		assertEquals("-3", claim.getStringExtra("tenementState"));

		// state -5: both, on two tabs
		rooms.performItemClick(null, 2, 2);
		RoomProdOthercustInventoryActivity both = openOnceStarted(floor, RoomProdOthercustInventoryActivity.class);
		// Both lists sit inside the view pager, so they are looked up under it.
		ListView bothProducts = (ListView) both.findViewById(R.id.viewpager).findViewById(R.id.lvProductInventors);
		assertTrue(Backend.waitFor(() -> bothProducts.getAdapter() != null));
		assertEquals(2, bothProducts.getAdapter().getCount());
		// Tapping the other-customers tab loads that list inside the pager.
		tap(both, R.id.linearLayoutRoomOtherCustInventory);
		ListView bothOthers = (ListView) both.findViewById(R.id.viewpager).findViewById(R.id.lvOtherCustInventors);
		assertTrue(Backend.waitFor(() -> bothOthers.getAdapter() != null));
		assertTrue(rowText(bothOthers, 0).contains("周九"));
		tap(both, R.id.btnClaimUser);
		claim = shadowOf(both).getNextStartedActivity();
		assertEquals(GridUserClaimsActivity.class.getName(), claim.getComponent().getClassName());
		// From the two-tab screen, the claim names room 103.
		assertEquals("103", claim.getStringExtra("tenementId"));

		// a room sent without a type still shows
		Backend.put("JSONGrid/QGridR.json", "[" + room("104", "1").replace(",\"type\":\"住宅\"", "") + "]");
		// Room 104 was put without its type field, and the grid must still show it as its one
		// room.
		GridView typeless = (GridView) Robolectric.buildActivity(FloorRoomActivity.class, new Intent().putExtra("gridId", "G1")
				.putExtra("buildingId", "B1").putExtra("cellNo", "1")).setup().get().findViewById(R.id.gridView1);
		assertTrue(Backend.waitFor(() -> typeless.getAdapter() != null && typeless.getAdapter().getCount() == 1));
	}

	@Test
	public void productsPageOnAndTheOtherTabStillStartsAtItsFirstPage() throws Exception {
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < 15; i++) {
			// Fifteen products, S0 to S14, with numbers 13900000010 to 13900000024, since
			// 139000000 is followed by 10 + i.
			rows.append(i == 0 ? "" : ",").append(product("S" + i, "139000000" + (10 + i)));
		}
		Backend.put("JSONGrid/QServListByT.json", "[" + rows + "]");
		Backend.put("JSONGrid/QOtherCustByR.json", "[" + other("O1", "周九") + "]");
		RoomProdOthercustInventoryActivity both = Robolectric.buildActivity(RoomProdOthercustInventoryActivity.class,
				new Intent().putExtra("gridId", "G1").putExtra("buildingId", "B1").putExtra("cellNo", "1")
						.putExtra("tenementId", "103").putExtra("tenementState", "-5")).setup().get();
		ListView products = (ListView) both.findViewById(R.id.viewpager).findViewById(R.id.lvProductInventors);
		assertTrue(Backend.waitFor(() -> products.getAdapter() != null));
		// The 15 products plus one trailing row make 16; tapping that row, at position 15, asks
		// for the next page.
		assertEquals(16, products.getAdapter().getCount());
		products.performItemClick(null, 15, 15);
		// The same file answers page 2, so 15 + 15 products plus the trailing row give 31.
		assertTrue(Backend.waitFor(() -> products.getAdapter().getCount() == 31));
		assertTrue(Backend.requests().contains("QType=QServListByT&gridId=G1&latnId=25&cellNo=1&buildingId=B1&tenementId=103&pageNum=2"));

		tap(both, R.id.linearLayoutRoomOtherCustInventory);
		ListView others = (ListView) both.findViewById(R.id.viewpager).findViewById(R.id.lvOtherCustInventors);
		assertTrue(Backend.waitFor(() -> others.getAdapter() != null));
		assertEquals(1, others.getAdapter().getCount());
		// The other tab's first query still asks for pageNum=1, although the product tab is on
		// page 2.
		assertTrue(Backend.requests().contains("QType=QOtherCustByR&gridId=G1&latnId=25&cellNo=1&buildingId=B1&tenementId=103&pageNum=1"));

		// back on products, a reload that finds nothing keeps the shown rows openable
		Backend.put("JSONGrid/QServListByT.json", "[]");
		// Returning to the products tab reloads them from the now empty file, which brings the
		// not-found toast.
		tap(both, R.id.linearLayoutRoomproductinventory);
		assertTrue(Backend.waitFor(() -> "没查找到匹配的数据".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
		// The rows already shown stay, so position 1 still opens S1.
		products.performItemClick(null, 1, 1);
		assertEquals("S1", shadowOf(both).getNextStartedActivity().getStringExtra("servId"));
	}

	@Test
	public void sixteenProductsAreAllRowsAndTheNextPageRowAsksForPageTwo() throws Exception {
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < 16; i++) {
			rows.append(i == 0 ? "" : ",").append(product("S" + i, "139000000" + (10 + i)));
		}
		Backend.put("JSONGrid/QServListByT.json", "[" + rows + "]");
		RoomProductInventoryActivity products = Robolectric.buildActivity(RoomProductInventoryActivity.class,
				new Intent().putExtra("gridId", "G1").putExtra("buildingId", "B1").putExtra("cellNo", "1")
						.putExtra("tenementId", "101")).setup().get();
		ListView list = (ListView) products.findViewById(R.id.lvProductInventors);
		assertTrue(Backend.waitFor(() -> list.getAdapter() != null));
		// Sixteen products give 17 rows; the last is the next-page row.
		assertEquals(17, list.getAdapter().getCount());
		list.performItemClick(null, 15, 15);
		// Position 15 is still a product row and opens S15, not the next page.
		assertEquals("S15", shadowOf(products).getNextStartedActivity().getStringExtra("servId"));
		// Position 16, the trailing row, asks for page 2.
		list.performItemClick(null, 16, 16);
		assertTrue(Backend.waitFor(() -> Backend.requests()
				.contains("QType=QServListByT&gridId=G1&latnId=25&cellNo=1&buildingId=B1&tenementId=101&pageNum=2")));
	}

	@Test
	public void anEmptyRoomListSaysNothingWasFound() throws Exception {
		// Nothing is put for QOtherCustByR in this test's fresh folder, so the query finds no
		// rows.
		RoomOtherCustInventoryActivity others = Robolectric.buildActivity(RoomOtherCustInventoryActivity.class,
				new Intent().putExtra("gridId", "G1").putExtra("tenementId", "102")).setup().get();
		assertTrue(Backend.waitFor(() -> "没查找到匹配的数据".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
		// With no rows, the list is given no adapter at all.
		assertEquals(null, ((ListView) others.findViewById(R.id.lvOtherCustInventors)).getAdapter());
	}

	/**
	 * One room row: id, state, cover type and the type 住宅, which the first test strips from one
	 * room.
	 */
	private static String room(String id, String state) {
		return "{\"tenementId\":\"" + id + "\",\"cellNo\":\"1\",\"state\":\"" + state + "\",\"CoverType\":\"1\",\"type\":\"住宅\"}";
	}

	/**
	 * One product row; servID is what a tapped row passes on as servId.
	 */
	private static String product(String servId, String nbr) {
		return "{\"servID\":\"" + servId + "\",\"servName\":\"用户" + servId + "\",\"accNbr\":\"" + nbr + "\",\"servAddr\":\"鼓楼路\"}";
	}

	/**
	 * One other-network customer row; every such row shares one number and one address.
	 */
	private static String other(String custId, String name) {
		return "{\"custId\":\"" + custId + "\",\"custName\":\"" + name + "\",\"nbrOther\":\"13800000000\",\"standardAddress\":\"鼓楼路\"}";
	}
}
