/*
 * Tests the "me" page's sub-screens under Robolectric against the canned Backend. Before each
 * test, a fresh Main_more is opened. open() taps one of its rows, checks the started intent and
 * builds the target activity. The tests cover the profile screen (assist-code lookup, SMS code,
 * then saving), the points calendar with its per-day breakdown and month paging, the leaderboard,
 * and SMS sharing. Points requests carry DesUtils-encoded parameters, so assertions rebuild them
 * with des(). Dialog-driven steps use dialogSays to wait and confirm to answer.
 */
package com.valvalio.appclient.activity.archive;

import static com.valvalio.appclient.Views.count;
import static com.valvalio.appclient.Views.rowText;
import static com.valvalio.appclient.Views.tap;
import static com.valvalio.appclient.Views.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.appclient.Backend;
import com.valvalio.appclient.R;
import com.valvalio.appclient.Views;
import com.valvalio.appclient.admin.Main_more;
import com.valvalio.appclient.tools.DesUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The "me" page's profile (assist code and mobile bound with an SMS code), points calendar, leaderboard and SMS share. */
@RunWith(RobolectricTestRunner.class)
public class ProfilePointsTest {

	/**
	 * Main_more is rebuilt before each test and stays the starting point for every open() call.
	 */
	private Main_more more;

	@Before
	public void openMore() throws Exception {
		Backend.fresh();
		// The extra key/value pairs set the post and area name, which the profile shows as tv_post
		// and tv_regional.
		Backend.loggedIn("managerTypeName", "客户经理", "fullAreaName", "福州市鼓楼区");
		more = Robolectric.buildActivity(Main_more.class).setup().get();
	}

	@SuppressWarnings("unchecked")
	private <T extends Activity> T open(int row, Class<T> type) {
		tap(more, row);
		Intent intent = shadowOf(more).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Returns true only when a latest AlertDialog exists, is showing and has exactly this message.
	 * It is safe to poll inside waitFor before any dialog exists.
	 */
	private static boolean dialogSays(String message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && dialog.isShowing() && message.equals(shadowOf(dialog).getMessage().toString());
	}

	/** Presses the latest dialog's positive button (the dialog hands the click on through the main looper). */
	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Applies the same DesUtils encoding the app uses for the points parameters, so the expected
	 * request strings can be compared as text.
	 */
	private static String des(String value) {
		return new DesUtils().toStringJCE(value);
	}

	@Test
	public void profileBindsAnAssistCodeAndAMobileAfterTheSmsCode() throws Exception {
		Backend.put("JSONData/QAffirmStaffInfo.json", "[{\"assistCode\":\"X01\",\"relaMobile\":\"13900000000\",\"assistName\":\"王五\"}]");
		Backend.put("JSONData/Q_AffirmInfo.json", "[{\"assistCode\":\"X02\",\"assistName\":\"赵六\"}]");
		// ResultNum 1 is the successful answer for sending the code, checking it and saving the
		// profile.
		Backend.put("JSONData/sendCode.json", "[{\"ResultNum\":\"1\"}]");
		Backend.put("JSONData/checkCode.json", "[{\"ResultNum\":\"1\"}]");
		Backend.put("JSONData/U_StaffInfo.json", "[{\"ResultNum\":\"1\"}]");
		MyInformationActivity info = open(R.id.relativeLayout10, MyInformationActivity.class);
		// Assist code, mobile and assist name come from QAffirmStaffInfo. Name and staff code come
		// from the logged-in profile.
		assertTrue(Backend.waitFor(() -> "X01".equals(text(info, R.id.ed_assistCode))));
		assertEquals("13900000000", text(info, R.id.ed_relaMobile));
		assertEquals("王五", text(info, R.id.ed_assistName));
		assertEquals("张三", text(info, R.id.tv_name));
		assertEquals("客户经理", text(info, R.id.tv_post));
		assertEquals("福州市鼓楼区", text(info, R.id.tv_regional));
		assertEquals("zs01", text(info, R.id.tv_staffCode));
		assertTrue(Backend.requests().contains("queryType=QAffirmStaffInfo&latnId=25&staffId=2001"));

		((EditText) info.findViewById(R.id.ed_assistCode)).setText("X02");
		// tv_yan looks up the typed assist code through Q_AffirmInfo and fills in the name it
		// returns.
		tap(info, R.id.tv_yan);
		assertTrue(Backend.waitFor(() -> "赵六".equals(text(info, R.id.ed_assistName))));

		((EditText) info.findViewById(R.id.ed_relaMobile)).setText("13911112222");
		tap(info, R.id.tv_sendCode);
		assertTrue(Backend.waitFor(() -> "验证码发送成功！".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(Backend.requests().contains("queryType=sendCode&mobilePhone=13911112222&staffId=2001"));

		((EditText) info.findViewById(R.id.input_Code)).setText("6688");
		// Submit looks up the assist code, checks the SMS code and then saves. All three requests
		// appear below.
		tap(info, R.id.button_submit);
		assertTrue(Backend.waitFor(() -> dialogSays("提交成功")));
		String sent = Backend.requests();
		assertTrue(sent.contains("queryType=Q_AffirmInfo&assistCode=X02"));
		assertTrue(sent.contains("queryType=checkCode&mobilePhone=13911112222&code=6688"));
		assertTrue(sent.contains("queryType=U_StaffInfo&latnId=25&staffId=2001&assistCode=X02&relaMobile=13911112222&managerId=1001"));
		// Pressing OK on the success dialog closes the profile screen.
		confirm();
		assertTrue(info.isFinishing());
	}

	@Test
	public void profileRefusesEmptyFieldsABoundMobileAWrongCodeAndAnUnknownAssistCode() throws Exception {
		// ResultNum 2 from sendCode means the mobile is already bound, and 0 from checkCode means
		// a wrong code. An empty Q_AffirmInfo answer means an unknown assist code.
		Backend.put("JSONData/sendCode.json", "[{\"ResultNum\":\"2\"}]");
		Backend.put("JSONData/checkCode.json", "[{\"ResultNum\":\"0\"}]");
		Backend.put("JSONData/Q_AffirmInfo.json", "[]");
		MyInformationActivity info = open(R.id.relativeLayout10, MyInformationActivity.class);
		// the profile query answers nothing: the fields stay empty
		assertTrue(Backend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));

		// An empty mobile is refused with a toast, and no sendCode request is sent.
		tap(info, R.id.tv_sendCode);
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(Backend.requests().contains("sendCode"));
		((EditText) info.findViewById(R.id.ed_relaMobile)).setText("13911112222");
		tap(info, R.id.tv_sendCode);
		assertTrue(Backend.waitFor(() -> dialogSays("手机号已被绑定,请重新填写！")));

		// no assist code: asked to confirm, then the SMS code may not be empty
		tap(info, R.id.button_submit);
		assertTrue(dialogSays("协销号为空，是否继续提交？"));
		confirm();
		assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());

		((EditText) info.findViewById(R.id.input_Code)).setText("1111");
		// The assist code is still empty, so the confirmation is answered again. The check then
		// fails, and the code field is cleared.
		tap(info, R.id.button_submit);
		confirm();
		assertTrue(Backend.waitFor(() -> dialogSays("验证码错误！请重新填写！")));
		assertEquals("", text(info, R.id.input_Code));

		((EditText) info.findViewById(R.id.ed_assistCode)).setText("X99");
		tap(info, R.id.button_submit);
		assertTrue(Backend.waitFor(() -> dialogSays("此协销号无效！请重新填写！")));
		assertFalse(Backend.requests().contains("U_StaffInfo"));
	}

	/** The day cell whose date is yyyyMMdd, on the page shown (a neighbouring month's page may hold it too). */
	private static View cell(View view, String day) {
		// Every matching cell is collected first. getGlobalVisibleRect returns false for cells on
		// pages that are off screen, which is how the page being shown is told apart. If none is
		// visible, the first match is returned, or null when there is none.
		List<View> found = new ArrayList<>();
		cells(view, day, found);
		for (View cell : found) {
			if (cell.getGlobalVisibleRect(new Rect())) {
				return cell;
			}
		}
		return found.isEmpty() ? null : found.get(0);
	}

	/**
	 * Walks the view tree depth-first. A view matches when its tag is a Calendar that formats to
	 * the wanted yyyyMMdd in the default time zone.
	 */
	private static void cells(View view, String day, List<View> found) {
		Object tag = view.getTag();
		if (tag instanceof Calendar && day.equals(new SimpleDateFormat("yyyyMMdd").format(((Calendar) tag).getTime()))) {
			found.add(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				cells(((ViewGroup) view).getChildAt(i), day, found);
			}
		}
	}

	@Test
	public void pointsCalendarShowsTheMonthsPointsAndADaysBreakdown() throws Exception {
		// Today and the month formatter both use GMT+8, so thisMonth names the same month the
		// screen shows.
		Calendar today = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		SimpleDateFormat month = new SimpleDateFormat("yyyyMM");
		month.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		String thisMonth = month.format(today.getTime());
		// Days 01 and 02 of this month carry 4 and 7 points, which the cells show as "4分" and
		// "7分".
		Backend.put("JSONUserArriveServlet/queryPointsByMouthList.json", "[{\"stat_cycle_id\":\"" + thisMonth + "01\","
				+ "\"points\":\"4\",\"if_sign\":\"1\"},{\"stat_cycle_id\":\"" + thisMonth + "02\",\"points\":\"7\",\"if_sign\":\"0\"}]");
		Backend.put("JSONUserArriveServlet/queryPointsByDayList.json", "[{\"if_login\":\"1\",\"if_sign\":\"1\",\"if_share\":\"1\"}]");
		PersonalIntegralActivity points = open(R.id.relativeLayout_integral, PersonalIntegralActivity.class);
		// The expected title is the first four digits, then 年, then the two-digit month, then 月.
		String title = thisMonth.substring(0, 4) + "年" + thisMonth.substring(4) + "月";
		assertEquals(title, text(points, R.id.txtTitleGregorian));
		View pager = points.findViewById(R.id.pager);
		// The month's cells are filled asynchronously, so the test waits until day 02's cell
		// exists.
		assertTrue(Backend.waitFor(() -> cell(pager, thisMonth + "02") != null));
		assertEquals("7分", ((TextView) cell(pager, thisMonth + "02").findViewById(R.id.txtCellLunar)).getText().toString());
		assertEquals("4分", ((TextView) cell(pager, thisMonth + "01").findViewById(R.id.txtCellLunar)).getText().toString());
		assertTrue(Backend.requests().contains("QType=queryPointsByMouthList&latnId=" + des("25") + "&stat_cycle_id=" + des(thisMonth)
				+ "&staff_id=" + des("2001")));

		// Tapping day 01 loads its breakdown. The login, sign and share flags are each 1, so each
		// gives a "+2" line, and no feedback line appears.
		Views.tap(cell(pager, thisMonth + "01"));
		TextView detail = (TextView) points.findViewById(R.id.txtSignDetail);
		assertTrue(Backend.waitFor(() -> detail.getText().toString().contains("爱营销签到  +2")));
		assertTrue(detail.getText().toString().contains("爱营销登录  +2"));
		assertTrue(detail.getText().toString().contains("短信分享  +2"));
		assertFalse(detail.getText().toString().contains("反馈意见"));
		assertTrue(Backend.requests().contains("QType=queryPointsByDayList&latnId=" + des("25") + "&stat_cycle_id="
				+ des(thisMonth + "01") + "&staff_id=" + des("2001")));

		// With an empty day answer, tapping day 02 shows a toast instead of a breakdown.
		Backend.put("JSONUserArriveServlet/queryPointsByDayList.json", "[]");
		Views.tap(cell(pager, thisMonth + "02"));
		assertTrue(Backend.waitFor(() -> "无数据".equals(ShadowToast.getTextOfLatestToast())));

		// The previous-month arrow changes the title and queries the earlier month. The test moves
		// its own calendar back one month to build the expected values.
		tap(points, R.id.imgPreviousMonth);
		today.add(Calendar.MONTH, -1);
		String lastMonth = month.format(today.getTime());
		assertTrue(Backend.waitFor(() -> (lastMonth.substring(0, 4) + "年" + lastMonth.substring(4) + "月")
				.equals(text(points, R.id.txtTitleGregorian))));
		assertTrue(Backend.requests().contains("&stat_cycle_id=" + des(lastMonth) + "&"));

		// September 2024 starts on a Sunday: its grid starts on Monday 26 August, the 1st in the seventh cell
		Backend.put("JSONUserArriveServlet/queryPointsByMouthList.json", "[{\"stat_cycle_id\":\"20240901\",\"points\":\"5\",\"if_sign\":\"1\"}]");
		ViewPager months = (ViewPager) pager;
		// Page index is months counted from the pager's first page: (2024 - 1901) * 12 + 8 = 1484,
		// where 8 is the ninth month counted from 0.
		months.setCurrentItem((2024 - 1901) * 12 + 8);
		assertTrue(Backend.waitFor(() -> "2024年09月".equals(text(points, R.id.txtTitleGregorian))));
		View first = null;
		// The pager keeps neighbouring pages as children. For each page, the loop descends through
		// first children to its first day cell, and keeps the page whose first cell is 20240826.
		for (int i = 0; i < months.getChildCount(); i++) {
			View v = months.getChildAt(i);
			while (!(v.getTag() instanceof Calendar)) {
				v = ((ViewGroup) v).getChildAt(0);
			}
			first = cell(v, "20240826") != null ? v : first;
		}
		assertNotNull(first);
		// Days 26 to 31 fill six cells, so the 1st lands in the seventh sibling, at index 6.
		View seventh = ((ViewGroup) first.getParent()).getChildAt(6);
		assertNotNull(cell(seventh, "20240901"));
		assertEquals("5分", ((TextView) seventh.findViewById(R.id.txtCellLunar)).getText().toString());
	}

	@Test
	public void leaderboardListsTodaysRanksAndSaysWhenEmpty() throws Exception {
		Backend.put("JSONUserArriveServlet/queryTopPointsList.json", "[{\"area_name\":\"鼓楼区\",\"staff_name\":\"李四\",\"points\":\"120\"},"
				+ "{\"area_name\":\"台江区\",\"staff_name\":\"王五\",\"points\":\"98\"}]");
		IntegralBillboardActivity board = open(R.id.relativeLayout_billboard, IntegralBillboardActivity.class);
		ListView list = (ListView) board.findViewById(R.id.lv_board);
		assertTrue(Backend.waitFor(() -> count(list) == 2));
		// Ranks are numbered from 1 in answer order, and points are shown with a leading "+".
		assertTrue(rowText(list, 0), rowText(list, 0).contains("第1名|鼓楼区|李四|+120|"));
		assertTrue(rowText(list, 1).contains("第2名|台江区|王五|+98|"));
		// The leaderboard asks for today's ranks. The date is formatted in the default zone and
		// then encoded like the other parameters.
		String today = new SimpleDateFormat("yyyyMMdd").format(new java.util.Date());
		assertTrue(Backend.requests().contains("QType=queryTopPointsList&latnId=" + des("25") + "&stat_cycle_id=" + des(today)
				+ "&pageNum=" + des("1")));

		// The screen is opened a second time with an empty answer, and a toast reports that
		// nothing was found.
		Backend.put("JSONUserArriveServlet/queryTopPointsList.json", "[]");
		open(R.id.relativeLayout_billboard, IntegralBillboardActivity.class);
		assertTrue(Backend.waitFor(() -> "未查到相关数据".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void aLeaderboardOfTwentyOneShowsTheTwentyFirstRankAsARow() throws Exception {
		StringBuilder ranks = new StringBuilder("[");
		for (int i = 1; i <= 21; i++) {
			ranks.append(i > 1 ? "," : "").append("{\"area_name\":\"鼓楼区\",\"staff_name\":\"员工").append(i).append("\",\"points\":\"9\"}");
		}
		Backend.put("JSONUserArriveServlet/queryTopPointsList.json", ranks.append("]").toString());
		ListView list = (ListView) open(R.id.relativeLayout_billboard, IntegralBillboardActivity.class).findViewById(R.id.lv_board);
		// All 21 answers become rows, so the 21st rank is a row of its own at index 20.
		assertTrue(Backend.waitFor(() -> count(list) == 21));
		assertTrue(rowText(list, 20).contains("第21名|鼓楼区|员工21|+9|"));
	}

	@Test
	public void shareOpensTheSmsComposerWithTheTextAndEarnsPoints() throws Exception {
		ShareActivity share = open(R.id.relativeLayout9, ShareActivity.class);
		tap(share, R.id.bt_share);
		Intent sms = shadowOf(share).getNextStartedActivity();
		assertNotNull(sms);
		// The composer is opened with SENDTO and "smsto:" with no number. The body is the screen's
		// two texts joined by a colon.
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getDataString());
		assertEquals(text(share, R.id.textView1) + ":" + text(share, R.id.textView2), sms.getStringExtra("sms_body"));
		// Sharing also sends the points request that credits the share.
		assertTrue(Backend.waitFor(() -> Backend.requests().contains("IMCss?QType=I&sqlName=shareSmStoGetMyPoints")));
	}
}
