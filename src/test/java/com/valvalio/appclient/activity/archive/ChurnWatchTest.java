/*
 * Tests the churn-watch flow under Robolectric against stubbed Backend answers. The flow is the
 * themed-activity screen's count of users at risk, then the paged user list that opens from it.
 * Each test reaches ThematicActivity through the main menu and builds WastageUserActivity from the
 * intent that screen started. It then checks the shown rows, the date buttons, the toasts and the
 * request strings that Backend logs. The pick helper drives the date dialogs, so range tests
 * depend on its zero-based month argument.
 */
package com.valvalio.appclient.activity.archive;

import static com.valvalio.appclient.Views.click;
import static com.valvalio.appclient.Views.count;
import static com.valvalio.appclient.Views.rowText;
import static com.valvalio.appclient.Views.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.appclient.Backend;
import com.valvalio.appclient.R;
import com.valvalio.appclient.admin.MainMenuActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Churn watch: the count of users at risk, then the users in a date range, page by page. */
@RunWith(RobolectricTestRunner.class)
public class ChurnWatchTest {

	/**
	 * Runs before each test: Backend.fresh() and then Backend.loggedIn(), so every test starts
	 * from the same stubbed state.
	 */
	@Before
	public void login() throws Exception {
		Backend.fresh();
		Backend.loggedIn();
	}

	/**
	 * Builds one JSON user record; %04d pads i to four digits, so user(2) gives accNbr
	 * "18900000002" and custName "客户2", which the row assertion below matches field by field.
	 */
	private static String user(int i) {
		return "{\"accNbr\":\"1890000" + String.format("%04d", i) + "\",\"custName\":\"客户" + i + "\",\"relaccNbr\":\"R" + i
				+ "\",\"managerNm\":\"李四\",\"pospecNm\":\"天翼宽带\",\"keyword\":\"携号转网\",\"times\":\"3\",\"searchDt\":\"20240305\"}";
	}

	/**
	 * Joins user(from) through user(to), both inclusive, into a JSON array, with a comma before
	 * every record but the first; users(1, 15) yields fifteen records and users(16, 17) two.
	 */
	private static String users(int from, int to) {
		StringBuilder sb = new StringBuilder("[");
		for (int i = from; i <= to; i++) {
			sb.append(i > from ? "," : "").append(user(i));
		}
		return sb.append(']').toString();
	}

	/**
	 * Reaches the screen the way a user does, by clicking grid position 10 and building
	 * ThematicActivity from the intent the menu started, so the menu's wiring is checked as well.
	 */
	private static ThematicActivity openThematic() {
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		((GridView) menu.findViewById(R.id.gridview1)).performItemClick(null, 10, 10); // 专题活动
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(ThematicActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(ThematicActivity.class, intent).setup().get();
	}

	/**
	 * DatePickerDialog months are zero-based, so (2024, 2, 1) means 1 March 2024 and the button
	 * then reads "20240301"; idling the main looper lets the work posted by the positive button
	 * finish before the caller asserts.
	 */
	private static void pick(WastageUserActivity screen, int button, int year, int month, int day) {
		tap(screen, button);
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(year, month, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void countLeadsToLastWeeksUsersAtRiskPagedAndToAChosenRange() throws Exception {
		// Four stubs: the count query, page 1 with fifteen users, page 2 with two users, and the
		// answer for a range starting 1 March; the assertions below show each request gets its own
		// answer.
		Backend.put("JSONUserArriveServlet/queryPotentialLossOfUsers.json", "[{\"counts\":\"12\"}]");
		Backend.put("JSONUserArriveServlet.json", users(1, 15));
		Backend.put("JSONUserArriveServlet/2.json", users(16, 17));
		Backend.put("JSONUserArriveServlet/20240301.json", users(21, 22));
		ThematicActivity thematic = openThematic();
		TextView count = (TextView) thematic.findViewById(R.id.tv_thematiclist);
		// The label shows the counts field "12" after two leading spaces; the count request
		// carries only QType, areaId and sType.
		assertTrue(Backend.waitFor(() -> "  潜在流失用户12个".equals(count.getText().toString())));
		assertTrue(Backend.requests().contains("QType=queryPotentialLossOfUsers&areaId=301&sType=android"));

		tap(thematic, R.id.line_thematiclist);
		Intent intent = shadowOf(thematic).getNextStartedActivity();
		WastageUserActivity wastage = Robolectric.buildActivity(WastageUserActivity.class, intent).setup().get();
		ListView list = (ListView) wastage.findViewById(R.id.lv_wastage_user);
		// Fifteen users plus one extra row for the next page make 16 rows; row 1 is user(2).
		assertTrue(Backend.waitFor(() -> count(list) == 16));
		assertTrue(rowText(list, 1), rowText(list, 1).contains("用户号码：|18900000002|客户名称：|客户2|关联号码：|R2|客户经理：|李四|产品名称：|天翼宽带|关键词：|携号转网|查询次数：|3|查询日期：|20240305|"));
		// by default last week, Monday first
		String begin = ((Button) wastage.findViewById(R.id.btn_begin)).getText().toString();
		String end = ((Button) wastage.findViewById(R.id.btn_end)).getText().toString();
		// Only begin is checked: parsed as yyyyMMdd it must fall on a Monday before now; end is
		// only matched as sent in the detail request.
		Calendar monday = Calendar.getInstance();
		monday.setTime(new SimpleDateFormat("yyyyMMdd").parse(begin));
		assertEquals(Calendar.MONDAY, monday.get(Calendar.DAY_OF_WEEK));
		assertTrue(monday.getTime().before(new Date()));
		assertTrue(Backend.requests().contains("QType=queryPotentialLossOfUsersDetail&bdate=" + begin + "&edate=" + end
				+ "&latnId=25&areaId=301&pageNum=1&sType=android"));

		// Row 15 is the extra row; clicking it requests pageNum=2 with the same range, and its two
		// users are appended: 15 + 2 = 17 rows, with no extra row after the short page.
		click(list, 15);
		assertTrue(Backend.waitFor(() -> count(list) == 17));
		assertTrue(rowText(list, 16).contains("客户17"));
		assertTrue(Backend.requests().contains("&bdate=" + begin + "&edate=" + end + "&latnId=25&areaId=301&pageNum=2&"));

		// Month 2 is March, so these picks set 20240301 and 20240331.
		pick(wastage, R.id.btn_begin, 2024, 2, 1);
		pick(wastage, R.id.btn_end, 2024, 2, 31);
		assertEquals("20240301", ((Button) wastage.findViewById(R.id.btn_begin)).getText().toString());
		assertEquals("20240331", ((Button) wastage.findViewById(R.id.btn_end)).getText().toString());
		// The search restarts at pageNum=1 and replaces the list, so the two range users are the
		// only rows left.
		tap(wastage, R.id.img_search);
		assertTrue(Backend.waitFor(() -> count(list) == 2));
		assertTrue(rowText(list, 0).contains("客户21"));
		assertTrue(Backend.requests().contains("&bdate=20240301&edate=20240331&latnId=25&areaId=301&pageNum=1&"));
	}

	@Test
	public void anEndBeforeTheBeginIsRefusedAndEmptyAnswersSayNoData() throws Exception {
		// Nothing is stubbed here, so both the count query and the list query come back empty and
		// each screen toasts 未查到相关数据 ("no data found").
		ThematicActivity thematic = openThematic();
		assertTrue(Backend.waitFor(() -> "未查到相关数据".equals(ShadowToast.getTextOfLatestToast())));
		ShadowToast.reset();
		tap(thematic, R.id.line_thematiclist);
		WastageUserActivity wastage = Robolectric.buildActivity(WastageUserActivity.class,
				shadowOf(thematic).getNextStartedActivity()).setup().get();
		assertTrue(Backend.waitFor(() -> "未查到相关数据".equals(ShadowToast.getTextOfLatestToast())));

		// An end of 1 March before a begin of 10 March is refused with a toast. The search then
		// asks for an end time, so the refused date was not kept, and no request ever carries
		// bdate=20240310.
		pick(wastage, R.id.btn_begin, 2024, 2, 10);
		pick(wastage, R.id.btn_end, 2024, 2, 1);
		assertEquals("结束时间早于开始时间，请重新选择!", ShadowToast.getTextOfLatestToast());
		tap(wastage, R.id.img_search);
		assertEquals("请先选择结束时间!", ShadowToast.getTextOfLatestToast());
		assertFalse(Backend.requests().contains("bdate=20240310"));
	}
}
