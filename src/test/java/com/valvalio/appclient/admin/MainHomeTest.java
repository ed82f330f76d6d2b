/*
 * Checks MainHomeActivity against one newqHomeNum reply: the greeting, the count rows and their
 * rotation, and the query opened by each row, each gallery picture and the right-hand button. The
 * single test logs in through Backend, builds the activity and waits for the counts request to
 * fill the list. It then clicks items and reads each started intent. The finally block pauses,
 * stops and destroys the activity even when an assertion fails.
 */
package com.valvalio.appclient.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.appclient.Backend;
import com.valvalio.appclient.R;
import com.valvalio.appclient.Views;
import com.valvalio.appclient.activity.home.QueryCommonActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The older home MainHomeActivity. Nothing in the code starts it (every home rule picks M_MainMenu,
 * HomeManager or BranchMain), so it is opened through the manifest as it stands.
 */
@RunWith(RobolectricTestRunner.class)
public class MainHomeTest {

	@Test
	public void countsRotateAndRowsAndPicturesOpenTheirQueries() throws Exception {
		Backend.fresh();
		Backend.loggedIn();
		// Row 0 shows qCustNum_int (12) and later qGridNum_int (8). Row 1 shows qServ4SNum_int
		// (7). Row 3 shows qNeadDoWork_int (6) and later qNeadReadWork_int (2).
		Backend.put("JSONData/newqHomeNum.json", "[{\"qCustNum_int\":\"12\",\"qMaturityCust_int\":\"3\",\"qOweCust_int\":\"4\","
				+ "\"qWarnCust_int\":\"5\",\"qDisassembleCust_int\":\"1\",\"qPotentialCust_int\":\"800\","
				+ "\"qNeadDoWork_int\":\"6\",\"qServ4SNum_int\":\"7\",\"qGridNum_int\":\"8\",\"qServNum_int\":\"90\","
				+ "\"qTMonthBroadband_int\":\"2\",\"qTMonthTianyi_int\":\"3\",\"qTMonthITV_int\":\"4\","
				+ "\"qNeadDoInfo_int\":\"1\",\"qNeadReadWork_int\":\"2\"}]");
		ActivityController<MainHomeActivity> controller = Robolectric.buildActivity(MainHomeActivity.class).setup();
		MainHomeActivity home = controller.get();
		try {
			// The greeting is built from the logged-in name and post title, with the spaces kept
			// exactly.
			assertEquals("   张三 经理 你好  ", ((TextView) home.findViewById(R.id.main_Tv)).getText().toString());
			ListView list = (ListView) home.findViewById(R.id.listView1);
			assertTrue(Backend.waitFor(() -> "客户总数  12 个".equals(row(list, 0))));
			assertEquals("智能机销量  7 个", row(list, 1));
			assertEquals("待办工单  6 个", row(list, 3));
			// The counts request carries the manager and latn that Backend.loggedIn stored.
			assertTrue(Backend.requests().contains("queryType=newqHomeNum&managerId=1001&latnId=25"));

			// Clicks pass a null view; the screen decides by position, so row 0 opens the customer
			// query.
			list.performItemClick(null, 0, 0);
			Intent cust = shadowOf(home).getNextStartedActivity();
			assertEquals(QueryCommonActivity.class.getName(), cust.getComponent().getClassName());
			assertEquals("QCustMsg", cust.getStringExtra("url"));
			list.performItemClick(null, 3, 3);
			assertEquals("QNDoWork", shadowOf(home).getNextStartedActivity().getStringExtra("url"));

			// the rows turn to the next counts every 3 s: row 0 shows the grids, and opens them
			assertTrue(Backend.waitFor(() -> "网格总数  8 个".equals(row(list, 0))));
			assertEquals("待阅工单  2 个", row(list, 3));
			list.performItemClick(null, 0, 0);
			assertEquals("QGridMsg", shadowOf(home).getNextStartedActivity().getStringExtra("url"));

			// the picture strip: each picture its query
			Gallery gallery = (Gallery) home.findViewById(R.id.gallery1);
			String[] queries = { "QMaturityServ", "QMCustOwe", "QWarnCust", "QDisassembleServ", "MyIncomByMonth" };
			for (int i = 0; i < queries.length; i++) {
				// Gallery positions 120 to 124 open the five queries in the order of the array.
				gallery.performItemClick(null, 120 + i, 120 + i);
				Intent next = shadowOf(home).getNextStartedActivity();
				assertEquals(QueryCommonActivity.class.getName(), next.getComponent().getClassName());
				assertEquals(queries[i], next.getStringExtra("url"));
			}
			Views.tap(home, R.id.main_right);
			assertEquals(Main_more.class.getName(),
					shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		} finally {
			// Tears down the activity so its rotation does not outlive the test.
			controller.pause().stop().destroy();
		}
	}

	/** The count a row of the list shows under its fixed title. */
	static String row(ListView list, int i) {
		// Builds the row view fresh from the adapter, so the current count can be read whether or
		// not the list has laid out that row.
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv2)).getText().toString();
	}
}
