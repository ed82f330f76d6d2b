/*
 * Drives the data-indicator screens under Robolectric, from the Main_more entry to the type list
 * and then into one type's tree. JSON answers are stored in Backend before any screen opens. Each
 * screen is built from the Intent the previous one started. List checks poll with Backend.waitFor
 * because the adapters fill only after an answer comes back, and Backend.requests() then shows
 * which query produced each list.
 */
package com.valvalio.appclient.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.appclient.Backend;
import com.valvalio.appclient.R;
import com.valvalio.appclient.Views;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Data indicators: the types (through the AbHttpUtil stand-in) and the tapped type's tree. */
@RunWith(RobolectricTestRunner.class)
public class DataTargetTest {

	/**
	 * Builds one indicator as a JSON object; only the id and display name vary while cycle,
	 * dimension and author are fixed, so rows are told apart by name alone.
	 */
	private static String node(String id, String name) {
		return "{\"targetId\":\"" + id + "\",\"targetName\":\"" + name + "\",\"tCycle\":\"月\",\"dimsTp\":\"区域\","
				+ "\"author\":\"管理员\"}";
	}

	/**
	 * Asks the adapter for a fresh row view at the position and reads its R.id.text label, so the
	 * check goes through the adapter's own binding rather than a row already on screen.
	 */
	private static String name(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.text)).getText().toString();
	}

	@Test
	public void theTypesListAndATappedTypeShowsItsTree() throws Exception {
		Backend.fresh();
		Backend.loggedIn();
		// Two types, so the type list must hold exactly two rows; the second, T2, is the one
		// tapped later.
		Backend.put("JSONData/QDataTargetType.json", "[" + node("T1", "收入指标") + "," + node("T2", "发展指标") + "]");
		// QDataTargetList&sumTargetId=<id>: answered by the id
		Backend.put("JSONData/T2.json", "[" + node("D1", "宽带新增") + "," + node("D2", "移动新增") + "]");
		// Only D1 has a child fixture, so expanding D1 adds rows while D2 has nothing stored under
		// its id.
		Backend.put("JSONData/D1.json", "[" + node("D11", "光纤新增") + "," + node("D12", "铜线新增") + "]");

		Main_more more = Robolectric.buildActivity(Main_more.class).setup().get();
		Views.tap(more, R.id.relativeLayoutDataTarget);
		Intent toTypes = shadowOf(more).getNextStartedActivity();
		assertEquals(DataTargetActivity.class.getName(), toTypes.getComponent().getClassName());
		// Built from the captured Intent so any extras Main_more put on it reach the types screen.
		DataTargetActivity types = Robolectric.buildActivity(DataTargetActivity.class, toTypes).setup().get();
		ListView typeList = (ListView) types.findViewById(R.id.list_data_target_type);
		assertTrue(Backend.waitFor(() -> typeList.getAdapter() != null && typeList.getAdapter().getCount() == 2));
		assertTrue(Backend.requests().contains("GET /appservice/servlet/JSONData?queryType=QDataTargetType\n"));

		// Position 1 is the second type, T2, which is why the tree title and the sumTargetId in
		// the request both name it.
		typeList.performItemClick(null, 1, 1);
		Intent toTree = shadowOf(types).getNextStartedActivity();
		DataTargetSubListActivity tree = Robolectric.buildActivity(DataTargetSubListActivity.class, toTree).setup().get();
		assertEquals("发展指标", ((TextView) tree.findViewById(R.id.target_title)).getText().toString());
		ListView nodes = (ListView) tree.findViewById(R.id.pullDownListView);
		assertTrue(Backend.waitFor(() -> nodes.getAdapter().getCount() == 2));
		assertEquals("宽带新增", name(nodes, 0));
		assertTrue(Backend.requests().contains("JSONData?queryType=QDataTargetList&sumTargetId=T2&"));

		// a node opens below itself, and closes again
		nodes.getAdapter().getView(0, null, nodes).findViewById(R.id.layout1).performClick();
		// The click goes to a freshly made row view, so its listener must be set in getView; D1's
		// two children then sit at positions 1 and 2 and D2 moves from 1 to 3, taking the count
		// from 2 to 4.
		assertTrue(Backend.waitFor(() -> nodes.getAdapter().getCount() == 4));
		assertEquals("光纤新增", name(nodes, 1));
		assertEquals("铜线新增", name(nodes, 2));
		assertEquals("移动新增", name(nodes, 3));
		// Clicking the row at position 0 again removes both children, back to 2 rows.
		nodes.getAdapter().getView(0, null, nodes).findViewById(R.id.layout1).performClick();
		assertTrue(Backend.waitFor(() -> nodes.getAdapter().getCount() == 2));

		// a node without children says so
		nodes.getAdapter().getView(1, null, nodes).findViewById(R.id.layout1).performClick();
		// After the collapse, position 1 holds D2 again; with no D2 fixture a toast is shown
		// instead of inserted rows, so the count stays at 2.
		assertTrue(Backend.waitFor(() -> "无下级指标类型!".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(2, nodes.getAdapter().getCount());
	}
}
