/*
 * Drives the nearby-opportunity screens end to end under Robolectric against the Backend stub. A
 * canned queryNearbyOpportunity answer feeds the list activity. The list's map button starts the
 * map activity, whose markers start the detail card, and the card in turn starts a single-place
 * map and the sweep-floor capture. Each step builds the next activity from the Intent the previous
 * one started, so the extras checked are the ones the screens pass. setUp resets the stub and logs
 * in with fixed coordinates before every test, and place() builds the JSON rows both tests share.
 */
package com.valvalio.appclient.activity.opportunity;

import static com.valvalio.appclient.Backend.requested;
import static com.valvalio.appclient.Views.count;
import static com.valvalio.appclient.Views.row;
import static com.valvalio.appclient.Views.tap;
import static com.valvalio.appclient.Views.text;
import static com.valvalio.appclient.Views.visibleRowText;
import static com.valvalio.appclient.activity.manager.WorkListsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.valvalio.appclient.Backend;
import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.grid.SweepFloorActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Nearby merchants and enterprises: the list (from the homes), the map and the card. */
@RunWith(RobolectricTestRunner.class)
public class NearbyTest {

	/**
	 * Backend key for the nearby query. Tests put canned JSON under it before building the
	 * activity that loads it; leaving it unset is how the second test gets an empty answer.
	 */
	static final String NEARBY = "JSONUserArriveServlet/queryNearbyOpportunity.json";

	@Before
	public void setUp() throws Exception {
		Backend.fresh();
		// The list request sends these login coordinates (X_Coordinate=119.30,
		// Y_Coordinate=26.08). The map's own location fix comes separately, from the device's last
		// known location.
		Backend.loggedIn("X_Coordinate", "119.30", "Y_Coordinate", "26.08");
	}

	/**
	 * Builds one place as JSON. stype 2 makes an enterprise with a second phone, TISCT 0 and a
	 * message; any other stype makes a merchant with empty PHONE2 and MSG and TISCT 1. The marker
	 * asserts read X as longitude and Y as latitude. STAR counts half points, so 7 shows as 3.5分.
	 */
	static String place(String name, int stype, int star, int price, double x, double y) {
		return "{\"NAME\":\"" + name + "\",\"STYPE\":\"" + stype + "\",\"STAR\":" + star + ",\"PRICE\":" + price
				+ ",\"ADDRESS\":\"" + name + "路1号\",\"PHONE1\":\"0591-1\",\"PHONE2\":\"" + (stype == 2 ? "0591-2" : "")
				+ "\",\"TISCT\":" + (stype == 2 ? 0 : 1) + ",\"MISCT\":2,\"MSG\":\"" + (stype == 2 ? "五十人" : "")
				+ "\",\"GRID_ID\":7001,\"GRID_NAME\":\"一网格\",\"X\":" + x + ",\"Y\":" + y + "}";
	}

	@Test
	public void nearbyPlacesShowOnTheMapAndTheCardLeadsToTheMapAndTheFollowUp() throws Exception {
		// Setting this GPS fix as the last known location lets the map show a location and a
		// centre without a real provider. Its latitude 26.07 differs from the login's 26.08, so
		// the asserts can tell the two sources apart.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(26.07);
		here.setLongitude(119.29);
		here.setAccuracy(30);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		// Two merchants and one enterprise, so the two tabs end up with different counts.
		Backend.put(NEARBY, "[" + place("老王饭店", 1, 7, 60, 119.31, 26.09) + "," + place("小李茶馆", 1, 4, 0, 119.32, 26.1)
				+ "," + place("甲科技公司", 2, 0, 0, 119.33, 26.11) + "]");

		// the list, as the homes open it
		BusinessOpportunityListActivity list = Robolectric.buildActivity(BusinessOpportunityListActivity.class, new Intent()).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.list);
		// Only the merchants show at first: two of the three places.
		assertTrue(Backend.waitFor(() -> count(lv) == 2));
		assertEquals("老王饭店|3.5分  ￥ 60/人|老王饭店路1号|0591-1|", visibleRowText(lv, 0));
		// The query carries the logged-in manager, the latnId and the login coordinates, not the
		// device fix.
		assertTrue(requested("QType=queryNearbyOpportunity&managerId=1001&latnId=25&X_Coordinate=119.30&Y_Coordinate=26.08&sType=android"));
		tap(list, R.id.txt_qy);
		// After switching tabs, the enterprise row has no star or price part, unlike the merchant
		// row.
		assertEquals("甲科技公司|甲科技公司路1号|0591-1|", visibleRowText(lv, 0));

		// the map: markers of the merchants, then of the enterprises, and one location fix
		tap(list, R.id.btn_map);
		Intent toMap = shadowOf(list).getNextStartedActivity();
		assertEquals(BusinessOpportunityMapActivity.class.getName(), toMap.getComponent().getClassName());
		BusinessOpportunityMapActivity map = Robolectric.buildActivity(BusinessOpportunityMapActivity.class, toMap).setup().get();
		BaiduMap baidu = ((MapView) map.findViewById(R.id.bmapView)).getMap();
		// The map also starts on the merchant tab, with two markers in row order, so the first
		// marker is the place at 26.09.
		assertEquals(2, baidu.getMarkers().size());
		assertEquals(26.09, baidu.getMarkers().get(0).getPosition().latitude, 1e-9);
		// The location arrives asynchronously, so the test waits for it before checking that both
		// the location data and the camera target use the device fix.
		assertTrue(Backend.waitFor(() -> baidu.getMyLocationData() != null));
		assertEquals(26.07, baidu.getMyLocationData().latitude, 1e-9);
		assertEquals(26.07, baidu.getMapStatus().target.latitude, 1e-9);
		// The hint view shows on the full map and is hidden on the single-place map further down.
		assertEquals(View.VISIBLE, map.findViewById(R.id.main_Tv).getVisibility());
		tap(map, R.id.txt_qy);
		List<Marker> markers = baidu.getMarkers();
		assertEquals(1, markers.size());
		assertEquals(119.33, markers.get(0).getPosition().longitude, 1e-9);

		// a marker opens the card: an enterprise
		baidu.performMarkerClick(markers.get(0));
		// Clicking the enterprise marker starts the detail card with that place.
		Intent toCard = shadowOf(map).getNextStartedActivity();
		assertEquals(BusinessOpportunityDetailActivity.class.getName(), toCard.getComponent().getClassName());
		BusinessOpportunityDetailActivity card = Robolectric.buildActivity(BusinessOpportunityDetailActivity.class, toCard).setup().get();
		// Idling the main looper lets the card's posted work fill the fields before they are read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("甲科技公司", text(card, R.id.NAME));
		assertEquals(View.GONE, card.findViewById(R.id.liner_star).getVisibility());
		assertEquals("公司地址", text(card, R.id.T_ADDRESS));
		// Both phones are joined with a semicolon because the enterprise has a PHONE2. Its TISCT 0
		// and MISCT 2 become the two texts checked next.
		assertEquals("0591-1;0591-2", text(card, R.id.PHONE));
		assertEquals("他网固话", text(card, R.id.TISCT));
		assertEquals("未知移动", text(card, R.id.MISCT));
		assertEquals("五十人", text(card, R.id.msg));

		// its map: the one place, titled
		tap(card, R.id.map);
		// The card's map button hands over only this place: one marker at its Y of 26.11, under
		// the enterprise title.
		Intent toOne = shadowOf(card).getNextStartedActivity();
		BusinessOpportunityMapActivity one = Robolectric.buildActivity(BusinessOpportunityMapActivity.class, toOne).setup().get();
		BaiduMap oneMap = ((MapView) one.findViewById(R.id.bmapView)).getMap();
		assertEquals(1, oneMap.getMarkers().size());
		assertEquals(26.11, oneMap.getMarkers().get(0).getPosition().latitude, 1e-9);
		assertEquals("附近企业", text(one, R.id.tv_title));
		assertEquals(View.GONE, one.findViewById(R.id.main_Tv).getVisibility());

		// follow-up: the sweep-floor capture with the place's grid, name and phone
		tap(card, R.id.follow);
		Intent toSweep = shadowOf(card).getNextStartedActivity();
		assertEquals(SweepFloorActivity.class.getName(), toSweep.getComponent().getClassName());
		// The grid id arrives as a long extra, and only PHONE1 is passed as the phone.
		assertEquals(7001L, toSweep.getLongExtra("gridId", 0));
		assertEquals("一网格", toSweep.getStringExtra("gridName"));
		assertEquals("甲科技公司", toSweep.getStringExtra("custname"));
		assertEquals("0591-1", toSweep.getStringExtra("phone"));

		// a merchant's card from the list: stars, price, shop address
		tap(list, R.id.txt_sh);
		// Back on the merchant tab, row 0 is 老王饭店, with STAR 7 and PRICE 60.
		lv.performItemClick(row(lv, 0), 0, 0);
		BusinessOpportunityDetailActivity shop = Robolectric.buildActivity(BusinessOpportunityDetailActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		assertEquals("3.5分", text(shop, R.id.STAR));
		assertEquals("￥ 60/人", text(shop, R.id.PRICE));
		assertEquals("店铺地址", text(shop, R.id.T_ADDRESS));
		// Merchants hide the TISCT and message fields, even though their data has TISCT 1.
		assertEquals(View.GONE, shop.findViewById(R.id.TISCT).getVisibility());
		assertEquals(View.GONE, shop.findViewById(R.id.msg).getVisibility());
		// STAR 7 in half points gives three full stars (6), one half star (7) and one empty star.
		int[] stars = { R.drawable.fullstar, R.drawable.fullstar, R.drawable.fullstar, R.drawable.halfstar, R.drawable.zerostar };
		int[] ids = { R.id.star1, R.id.star2, R.id.star3, R.id.star4, R.id.star5 };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(stars[i], shadowOf(((ImageView) shop.findViewById(ids[i])).getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void noPlacesNearbyAndAtMostTenMarkers() throws Exception {
		BusinessOpportunityListActivity list = Robolectric.buildActivity(BusinessOpportunityListActivity.class, new Intent()).setup().get();
		// No NEARBY answer was put, so the list reports nothing nearby and stays empty.
		assertTrue(Backend.waitFor(() -> "附近没有商机信息！".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(0, count((ListView) list.findViewById(R.id.list)));
		tap(list, R.id.btn_map);
		Activity empty = Robolectric.buildActivity(BusinessOpportunityMapActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		// The empty map's toast is posted, so the looper is idled before reading it.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("没有商户信息！", ShadowToast.getTextOfLatestToast());
		tap(empty, R.id.txt_qy);
		assertEquals("没有企业信息！", ShadowToast.getTextOfLatestToast());

		// Twelve merchants, with i from 0, each 0.01 degrees of longitude apart (119.30 to
		// 119.41).
		Backend.put(NEARBY, rows(12, i -> place("店" + i, 1, 6, 20, 119.3 + i / 100d, 26.08)));
		BusinessOpportunityListActivity many = Robolectric.buildActivity(BusinessOpportunityListActivity.class, new Intent()).setup().get();
		assertTrue(Backend.waitFor(() -> count((ListView) many.findViewById(R.id.list)) == 12));
		tap(many, R.id.btn_map);
		Activity map = Robolectric.buildActivity(BusinessOpportunityMapActivity.class, shadowOf(many).getNextStartedActivity()).setup().get();
		// All 12 rows are listed, but the map draws only 10 markers.
		assertEquals(10, ((MapView) map.findViewById(R.id.bmapView)).getMap().getMarkers().size());
	}
}
