/*
 * Drives the manager-change tab inside the branch home, and the detail, red-list and month-user
 * lists it starts, under Robolectric against the in-process Backend. Each test begins in serve,
 * which resets Backend, logs in as a sales manager and maps request paths to canned JSON. A test
 * then either reaches the tab through the branch home with open, or builds a list activity
 * directly with the extras the tab would send. Assertions check both what the screens show and the
 * exact query strings Backend recorded. Because loads finish later, every check after a tap goes
 * through Backend.waitFor, and the main looper is idled before visibility or chart touches are
 * tested.
 */
package com.valvalio.appclient.activity.contract;

import static android.os.Looper.getMainLooper;
import static com.valvalio.appclient.Backend.requested;
import static com.valvalio.appclient.Views.hosted;
import static com.valvalio.appclient.Views.tap;
import static com.valvalio.appclient.Views.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.valvalio.appclient.Backend;
import com.valvalio.appclient.R;
import com.valvalio.appclient.Views;
import com.valvalio.appclient.activity.archive.BranchMainActivity;
import com.valvalio.appclient.activity.archive.MonthUserActivity;
import com.valvalio.appclient.activity.archive.ServMsgMainActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

import org.achartengine.GraphicalView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The branch home's 业务变动 tab (ManagerChangeViewActivity) and the lists it opens. */
@RunWith(RobolectricTestRunner.class)
public class ManagerChangeTest {

	/**
	 * One counter row in which every key has a distinct value from 1 to 8, so a label's number
	 * shows which key feeds it: tv_4_ reads "3 个" from new_clothes, and tv_11_ reads "8 个" from
	 * user_complaints.
	 */
	static final String COUNTERS = "[{\"new_clothes\":\"3\",\"placements\":\"2\",\"disassemble\":\"1\",\"move_out\":\"4\","
			+ "\"marketing_new\":\"5\",\"shut_down\":\"6\",\"complex_machines\":\"7\",\"user_complaints\":\"8\"}]";

	@Before
	public void serve() throws Exception {
		Backend.fresh();
		Backend.loggedIn("salesManagerType", "");
		// Each put maps a request path to the body served for it. Tests that need other data put
		// the same path again after this setup.
		Backend.put("JSONOperHomePage/queryOperHomePage.json", COUNTERS);
		Backend.put("JSONUserArriveServlet/queryTianyiNoAccountNumber.json", "[{\"reportValue\":\"12\"}]");
		// Three bars with a first value of 30; the month-chart assertions read back an item count
		// of 3 and a Y(0) of 30.
		Backend.put("JSONUserChangesServlet/QueryAll.json",
				"[{\"name\":\"新装\",\"value\":\"30\"},{\"name\":\"拆机\",\"value\":\"10\"},{\"name\":\"营销新增\",\"value\":\"5\"}]");
		// Its first value, 9, differs from QueryAll's 30, so a chart showing 9 proves the spinner
		// reloaded it with queryBand.
		Backend.put("JSONUserChangesServlet/queryBand.json", "[{\"name\":\"新装\",\"value\":\"9\"}]");
		// The second values, 22 here and 8 in the landing total below, are what the
		// development-chart assertions read at index 1.
		Backend.put("JSONDevelopViewServlet/queryLeaderNewDevelopTotal.json",
				"[{\"name\":\"固话\",\"value\":\"11\"},{\"name\":\"宽带\",\"value\":\"22\"}]");
		Backend.put("JSONDevelopViewServlet/queryLeaderDownDevelopTotal.json",
				"[{\"name\":\"固话\",\"value\":\"7\"},{\"name\":\"宽带\",\"value\":\"8\"}]");
	}

	/**
	 * Formats the current time minus one day with the given pattern, which matches the default day
	 * the tab queries. Calendar.add rolls back across month and year, so on the first of a month
	 * "yyyyMM" names the previous month.
	 */
	static String yesterday(String pattern) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -1);
		return new SimpleDateFormat(pattern).format(c.getTime());
	}

	/**
	 * Looks only at direct children of the container and returns the first GraphicalView, or null.
	 * Callers wait on non-null as the sign that a chart has been drawn.
	 */
	static GraphicalView chartIn(Activity a, int id) {
		ViewGroup box = (ViewGroup) a.findViewById(id);
		for (int i = 0; i < box.getChildCount(); i++) {
			if (box.getChildAt(i) instanceof GraphicalView) {
				return (GraphicalView) box.getChildAt(i);
			}
		}
		return null;
	}

	/** Lays the chart out and touches it left to right until the first bar is under the touch, then clicks. */
	static void tapFirstBar(GraphicalView chart) {
		// A fixed 800×400 measure and layout gives the chart a real size; an unlaid-out view has
		// zero size, so no touch could land on a bar.
		chart.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		chart.layout(0, 0, 800, 400);
		// Sweeps ACTION_DOWN touches along mid-height y=200 in 4 px steps, which is 200 touches
		// across 800 px. getCurrentSeriesAndPoint reports the point under the latest touch, and
		// the first hit must be index 0. performClick then fires the chart's click listener, which
		// starts a list.
		for (int x = 0; x < 800; x += 4) {
			long now = SystemClock.uptimeMillis();
			chart.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 200, 0));
			if (chart.getCurrentSeriesAndPoint() != null) {
				assertEquals(0, chart.getCurrentSeriesAndPoint().getPointIndex());
				chart.performClick();
				return;
			}
		}
		// Reached only when none of the 200 touches hit a bar.
		throw new AssertionError("no bar under any touch");
	}

	/**
	 * Switches the branch home to the tab with radio_button2 and takes the hosted tab activity. It
	 * returns only after the counters ("3 个" from new_clothes), the red-list count ("12 个" from
	 * reportValue 12) and the first chart are all shown, so no test starts mid-load.
	 */
	static ManagerChangeViewActivity open() {
		// the branch home's 业务变动 tab
		BranchMainActivity main = Robolectric.buildActivity(BranchMainActivity.class).setup().get();
		tap(main, R.id.radio_button2);
		ManagerChangeViewActivity a = hosted(main, ManagerChangeViewActivity.class);
		assertTrue(Backend.waitFor(() -> "3 个".equals(text(a, R.id.tv_4_)) && "12 个".equals(text(a, R.id.tv_12_))
				&& chartIn(a, R.id.newDevelop) != null));
		return a;
	}

	@Test
	public void dayCountersMonthChartsAndTheirListsOpen() throws Exception {
		ManagerChangeViewActivity a = open();
		String day = yesterday("yyyyMMdd");
		assertEquals("8 个", text(a, R.id.tv_11_));
		// The counters are queried by day and the user-change chart by month, both for area 301
		// and latn 25.
		assertTrue(Backend.requests().contains("QType=queryOperHomePage&areaId=301&latnId=25&statCycle=" + day));
		assertTrue(Backend.requests().contains("queryType=QueryAll&dimsId=301&statcycleId=" + yesterday("yyyyMM")));

		// a counter opens its list for the day
		tap(a, R.id.newserv);
		// getNextStartedActivity removes the intent it returns, so each later tap is read from a
		// fresh intent.
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(ManagerChangeDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1", detail.getStringExtra("if_in_out"));
		assertEquals(day, detail.getStringExtra("statCycleId"));
		// the red-list count opens the Tianyi list
		tap(a, R.id.column9);
		Intent ty = shadowOf(a).getNextStartedActivity();
		assertEquals(TyNoAccountActivity.class.getName(), ty.getComponent().getClassName());
		assertEquals(day, ty.getStringExtra("statCycleId"));

		// 用户变化 shows the month's user-change chart (QueryAll) with the served values
		tap(a, R.id.fixPhone);
		assertTrue(Backend.waitFor(() -> chartIn(a, R.id.newDevelop) != null));
		// Idling lets posted visibility changes run; isShown is true only when the view and all of
		// its ancestors are visible.
		shadowOf(getMainLooper()).idle();
		assertTrue(a.findViewById(R.id.newDevelop).isShown());
		GraphicalView month = chartIn(a, R.id.newDevelop);
		assertEquals(3, month.getDataset().getSeriesAt(0).getItemCount());
		assertEquals(30.0, month.getDataset().getSeriesAt(0).getY(0), 0);
		// a bar of the month chart opens the month's user list
		tapFirstBar(month);
		Intent users = shadowOf(a).getNextStartedActivity();
		assertEquals(MonthUserActivity.class.getName(), users.getComponent().getClassName());
		assertEquals("queryMonthlyListOfUsers", users.getStringExtra("qType"));
		assertEquals(1, users.getIntExtra("ifInOut", 0));
		assertEquals(yesterday("yyyyMM"), users.getStringExtra("statcyleId"));
		// The list body is put before the activity is built, because the activity requests it
		// during setup.
		Backend.put("JSONUserArriveServlet/queryMonthlyListOfUsers.json", "[{\"servAddr\":\"鼓楼路1号\",\"businessType\":\"新装\","
				+ "\"servId\":\"S1\",\"mainofferName\":\"天翼套餐\",\"accNbr\":\"18900000001\",\"servName\":\"王一\"}]");
		MonthUserActivity monthUsers = Robolectric.buildActivity(MonthUserActivity.class, users).setup().get();
		ListView userList = (ListView) monthUsers.findViewById(R.id.lv_user_detailed_listview);
		assertTrue(Backend.waitFor(() -> userList.getAdapter() != null && userList.getAdapter().getCount() == 1));
		// The expected text carries all six served fields in the adapter's order.
		assertEquals("天翼套餐|鼓楼路1号|新装|S1|18900000001|王一|", Views.rowText(userList, 0));
		// The query uses the key statcyleId as it stands, the same spelling as the intent extra
		// read above.
		assertTrue(requested("QType=queryMonthlyListOfUsers&statcyleId=" + yesterday("yyyyMM") + "&latnId=25&areaId=301&ifInOut=1&pageNum=1"));

		// the spinner's 宽带 reloads the chart with queryBand
		assertTrue(a.findViewById(R.id.spinner).isShown());
		((Spinner) a.findViewById(R.id.spinner)).setSelection(2);
		assertTrue(Backend.waitFor(() -> chartIn(a, R.id.newDevelop) != null
				&& chartIn(a, R.id.newDevelop).getDataset().getSeriesAt(0).getY(0) == 9.0));

		// 新发展 shows the new and landing development charts, keeping the user-change chart; a landing bar opens its list
		tap(a.findViewById(R.id.develop));
		assertTrue(Backend.waitFor(() -> chartIn(a, R.id.Develop_) != null && chartIn(a, R.id.downDevelop) != null));
		// The user-change chart still shows queryBand's 9, so switching to 新发展 does not redraw it.
		assertEquals(9.0, chartIn(a, R.id.newDevelop).getDataset().getSeriesAt(0).getY(0), 0);
		assertEquals(22.0, chartIn(a, R.id.Develop_).getDataset().getSeriesAt(0).getY(1), 0);
		assertEquals(8.0, chartIn(a, R.id.downDevelop).getDataset().getSeriesAt(0).getY(1), 0);
		shadowOf(getMainLooper()).idle();
		assertTrue(a.findViewById(R.id.downDevelop).isShown());
		tapFirstBar(chartIn(a, R.id.downDevelop));
		Intent landing = shadowOf(a).getNextStartedActivity();
		assertEquals("queryFloorMonthCoMarketingList", landing.getStringExtra("qType"));
		// The first landing bar sends bigProdSpec 1 along with the landing-list query type.
		assertEquals(1, landing.getIntExtra("bigProdSpec", 0));
	}

	@Test
	public void dayPickerTodayAndYesterdayReloadTheDay() throws Exception {
		ManagerChangeViewActivity a = open();
		// Picks day 7 and then day 8. updateDate takes a zero-based month, so 2 becomes the "03"
		// in the expected strings. The "0" prefix in day only holds for single-digit picks.
		for (int pick = 7; pick <= 8; pick++) {
			tap(a, R.id.tv_statCycle);
			DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
			dialog.updateDate(2024, 2, pick);
			// Drains the main looper before the positive button is pressed, so anything the date
			// change posted has already run.
			shadowOf(getMainLooper()).idle();
			tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
			String day = "2024030" + pick;
			// every pick reloads the counters, the red list and the month's charts
			assertTrue(Backend.waitFor(() -> {
				try {
					String r = Backend.requests();
					return r.contains("statCycle=" + day + "&") && r.contains("queryTianyiNoAccountNumber&areaId=301&latnId=25&statcycleId=" + day)
							&& r.contains("queryLeaderDownDevelopTotal&areaID=301&latnId=25&statcycleId=202403&");
				} catch (Exception e) {
					return false;
				}
			}));
			assertEquals("2024-03-0" + pick, text(a, R.id.tv_statCycle));
		}
		// directions_ reloads the counters for today, and directions sets the label back to
		// yesterday.
		tap(a, R.id.directions_);
		String today = new SimpleDateFormat("yyyyMMdd").format(new java.util.Date());
		assertTrue(Backend.waitFor(() -> requested("QType=queryOperHomePage&areaId=301&latnId=25&statCycle=" + today)));
		tap(a, R.id.directions);
		assertEquals(yesterday("yyyy-MM-dd"), text(a, R.id.tv_statCycle));
	}

	@Test
	public void noCountersShowZerosAndOpenNoList() throws Exception {
		// Empty arrays for both the counters and the red list. The activity is built directly with
		// an empty intent rather than through the branch home.
		Backend.put("JSONOperHomePage/queryOperHomePage.json", "[]");
		Backend.put("JSONUserArriveServlet/queryTianyiNoAccountNumber.json", "[]");
		ManagerChangeViewActivity a = Robolectric.buildActivity(ManagerChangeViewActivity.class, new Intent()).setup().get();
		assertTrue(Backend.waitFor(() -> "0 个".equals(text(a, R.id.tv_4_)) && "0 个".equals(text(a, R.id.tv_12_))));
		assertEquals("未找到相关数据!", ShadowToast.getTextOfLatestToast());
		// With no counters, tapping a column shows a toast and starts no activity.
		tap(a, R.id.column3);
		assertEquals("无清单数据", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/**
	 * Builds a JSON array of n rows. Row i has the name prefix+i, a number ending in i%10 (so row
	 * 15 ends in 5), an address with i and servId "S"+i. Every row but the first is preceded by a
	 * comma.
	 */
	static String rows(int n, String prefix) {
		StringBuilder s = new StringBuilder("[");
		for (int i = 1; i <= n; i++) {
			s.append(i > 1 ? "," : "").append("{\"type\":\"天翼\",\"servName\":\"").append(prefix).append(i)
					.append("\",\"number\":\"1890000000").append(i % 10).append("\",\"specName\":\"手机\",\"offerName\":\"套餐\","
							+ "\"address\":\"鼓楼路").append(i).append("号\",\"servId\":\"S").append(i).append("\"}");
		}
		return s.append("]").toString();
	}

	@SuppressWarnings("unchecked")
	static String cell(ListView list, int position, String key) {
		// Adapter items are maps. String.valueOf turns a missing key into "null" instead of
		// throwing, and trim drops padding around the value.
		return String.valueOf(((Map<String, Object>) list.getAdapter().getItem(position)).get(key)).trim();
	}

	@Test
	public void changeListPagesFiltersAndOpensAService() throws Exception {
		// A full page of 15 rows yields 16 adapter items, the 16th being the row that loads the
		// next page.
		Backend.put("JSONUserChangesServlet/queryProductDetail.json", rows(15, "用户"));
		Intent in = new Intent().putExtra("if_in_out", "6").putExtra("statCycleId", "20240307");
		ManagerChangeDetailActivity d = Robolectric.buildActivity(ManagerChangeDetailActivity.class, in).setup().get();
		ListView list = (ListView) d.findViewById(R.id.listProductValue);
		assertTrue(Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 16));
		// if_in_out "6" picks the 停机 title and is the case where stopspinner is visible.
		assertEquals("停机", text(d, R.id.title));
		assertEquals(View.VISIBLE, d.findViewById(R.id.stopspinner).getVisibility());
		assertEquals("用户2", cell(list, 1, "paramValue2"));
		assertTrue(requested("queryType=queryProductDetail&latnId=25&statcycleId=20240307&areaId=301&if_in_out=6&pageNum=1"));

		// the row after a full page loads the next one
		shadowOf(list).performItemClick(15);
		assertTrue(Backend.waitFor(() -> list.getAdapter().getCount() == 31));
		assertTrue(requested("if_in_out=6&pageNum=2"));

		// a filter starts again from page 1
		Backend.put("JSONUserChangesServlet/queryProductDetail.json", rows(2, "双停"));
		((Spinner) d.findViewById(R.id.stopspinner)).setSelection(2);
		assertTrue(Backend.waitFor(() -> list.getAdapter().getCount() == 2));
		assertTrue(requested("pageNum=1&bigProdSpec=&busiSt=S"));
		assertEquals("双停1", cell(list, 0, "paramValue2"));

		// a row opens the service
		shadowOf(list).performItemClick(1);
		Intent serv = shadowOf(d).getNextStartedActivity();
		assertEquals(ServMsgMainActivity.class.getName(), serv.getComponent().getClassName());
		assertEquals("S2", serv.getStringExtra("servId"));
	}

	@Test
	public void complaintsList() throws Exception {
		Backend.put("JSONUserChangesServlet/queryUserComplaints.json",
				"[{\"name\":\"王五\",\"reason\":\"网速\",\"content\":\"慢\"},{\"name\":\"赵六\",\"reason\":\"资费\",\"content\":\"贵\"}]");
		// The type extra takes the place of if_in_out and switches the screen to the complaints
		// query, where paramValue1 holds the name.
		Intent in = new Intent().putExtra("type", "userComplaints").putExtra("statCycleId", "20240307");
		ManagerChangeDetailActivity c = Robolectric.buildActivity(ManagerChangeDetailActivity.class, in).setup().get();
		ListView list = (ListView) c.findViewById(R.id.listProductValue);
		assertTrue(Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
		assertEquals("用户投诉", text(c, R.id.title));
		assertEquals("赵六", cell(list, 1, "paramValue1"));
	}

	@Test
	public void moveOutHasItsTitleAndAnEmptyListIsHidden() throws Exception {
		// No queryProductDetail body is put in this test; the list is expected to go GONE and a
		// no-data toast to show.
		ManagerChangeDetailActivity out = Robolectric.buildActivity(ManagerChangeDetailActivity.class,
				new Intent().putExtra("if_in_out", "3").putExtra("statCycleId", "20240307")).setup().get();
		assertEquals("迁出", text(out, R.id.title));
		assertTrue(Backend.waitFor(() -> out.findViewById(R.id.listProductValue).getVisibility() == View.GONE));
		assertEquals("未查到相关数据", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tianyiListPagesAndSaysWhenEmpty() throws Exception {
		// Fifteen rows make a full page, so the adapter holds 16 items including the load row.
		StringBuilder s = new StringBuilder("[");
		for (int i = 1; i <= 15; i++) {
			s.append(i > 1 ? "," : "").append("{\"servAddr\":\"地址").append(i)
					.append("\",\"specName\":\"天翼\",\"servName\":\"客户").append(i).append("\",\"accNbr\":\"1330000000").append(i % 10).append("\"}");
		}
		Backend.put("JSONUserArriveServlet/queryTianyiNoAccountNumberDetails.json", s.append("]").toString());
		TyNoAccountActivity t = Robolectric.buildActivity(TyNoAccountActivity.class,
				new Intent().putExtra("statCycleId", "20240307")).setup().get();
		ListView list = (ListView) t.findViewById(R.id.lv_contract_pro_listview);
		assertTrue(Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 16));
		// A null convertView makes the adapter build a fresh row to read from.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("客户2", ((TextView) row.findViewById(R.id.tv_serv_name_id)).getText().toString());
		assertEquals("地址2", ((TextView) row.findViewById(R.id.tv_user_addr)).getText().toString());
		assertTrue(requested("QType=queryTianyiNoAccountNumberDetails&statcycleId=20240307&latnId=25&areaId=301&pageNum=1"));

		// a failed next page keeps its row, so it can be asked for again
		Backend.put("JSONUserArriveServlet/queryTianyiNoAccountNumberDetails.json", "oops");
		shadowOf(list).performItemClick(15);
		assertTrue(Backend.waitFor(() -> "数据异常!".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(16, list.getAdapter().getCount());
		// An empty page shows the no-data toast and removes the load row, leaving 15 items, after
		// page 2 has been requested.
		Backend.put("JSONUserArriveServlet/queryTianyiNoAccountNumberDetails.json", "[]");
		shadowOf(list).performItemClick(15);
		assertTrue(Backend.waitFor(() -> "未查到相关数据".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(requested("&pageNum=2&"));
		assertEquals(15, list.getAdapter().getCount());
	}
}
