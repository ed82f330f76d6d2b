/*
 * Drives the start and log-in screens end to end under Robolectric: the welcome screen's version
 * and network checks, the gesture password screen, staff-code and phone-code log-in, the new-user
 * form, the forgotten-password form and the bottom bar. Each test loads JSON replies into Backend
 * keyed by request path and builds the first screen. It then follows every started intent with
 * started() and open(). Its checks read titles, toasts, dialogs, the two SharedPreferences files
 * the screens write, and the request log from Backend.requests(). Replies a screen reads must be
 * put before that screen is built or before the tap that sends its request.
 */
package com.valvalio.appclient.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.appclient.Backend;
import com.valvalio.appclient.R;
import com.valvalio.appclient.Views;
import com.valvalio.appclient.activity.archive.BranchMainActivity;
import com.valvalio.appclient.activity.maintenance.M_MainMenuActivity;
import com.valvalio.appclient.code.MainApplication;

import java.util.Timer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Start, gesture lock, the log-in ways and the bottom bar, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/** One post of a customer manager (salesManagerType set: a manager, home HomeManagerActivity). */
	private static final String MANAGER = "{\"staffCode\":\"zs01\",\"passWord\":\"pw1\",\"managerTypeID\":\"1\","
			+ "\"managerTypeName\":\"客户经理\",\"managerID\":\"1001\",\"SID\":\"s1\",\"staffID\":\"2001\","
			+ "\"areaID\":\"301\",\"areaName\":\"鼓楼区\",\"fullAreaName\":\"南京鼓楼区\",\"ifComputer\":\"1\","
			+ "\"latnId\":\"25\",\"sumAreaId\":\"30\",\"areaTypeId\":\"1\",\"ifContract\":\"0\","
			+ "\"relaMobile\":\"13900000001\",\"salesManagerType\":\"1\",\"loginSysType\":\"1\"}";

	/**
	 * Application context, set in setUp; used for system services, string resources and both
	 * preference files.
	 */
	private Context app;

	@Before
	public void setUp() throws Exception {
		// Resets Backend first so that replies and the request log from an earlier test cannot
		// leak into this one.
		Backend.fresh();
		app = RuntimeEnvironment.getApplication();
		// The phone-state permission is granted so that the subscriber ID set on the next line can
		// be read by the screens.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("460030912121001");
		// Two latn entries: index 0 is 25/nj and index 1 is 510/wx, so a picker's item 1 means the
		// second city.
		Backend.put("JSONData/qLatn.json", "[{\"latnID\":\"25\",\"latnName\":\"南京\",\"shortName\":\"nj\"},"
				+ "{\"latnID\":\"510\",\"latnName\":\"无锡\",\"shortName\":\"wx\"}]");
		// Version reply with newVersion 1.0, the case the first-run test meets as "no update";
		// startOffersUpdateThenGesture replaces it with 2.0.
		Backend.put("JSONData/qSoftVersion.json", "[{\"newVersion\":\"1.0\",\"updateDesc\":\"-\",\"softUrl\":\"\","
				+ "\"updateDate\":\"2015-01-01\"}]");
	}

	// ------------------------------------------------------------------ helpers

	private static Activity open(Intent intent) {
		// Builds whatever activity the intent names and passes the intent in, so its extras such
		// as home_type reach onCreate.
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			// setup() runs create, start and resume; idling the main looper then runs work the
			// screen posted while starting.
			Activity screen = Robolectric.buildActivity(cls, intent).setup().get();
			shadowOf(android.os.Looper.getMainLooper()).idle();
			return screen;
		} catch (ClassNotFoundException e) {
			// A class name that does not resolve fails the test instead of being skipped.
			throw new AssertionError(e);
		}
	}

	/** Waits until the activity starts another one, and returns that intent. */
	private static Intent started(Activity from) {
		// Polls with peek, which leaves the intent queued, and only then takes it with getNext, so
		// a later call sees the next start and not this one again.
		assertTrue("nothing started from " + from.getClass().getSimpleName(),
				Backend.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null));
		return shadowOf(from).getNextStartedActivity();
	}

	private static void assertStarted(Class<?> expected, Intent intent) {
		// Compared by class name because the screens build their intents with an explicit
		// component.
		assertEquals(expected.getName(), intent.getComponent().getClassName());
	}

	private SharedPreferences app() {
		// App-level file: holds imageNum, autoLogin, isFirstLogin, the stored managerID and
		// per-latn short names such as 25sname. Mode 0 is MODE_PRIVATE.
		return app.getSharedPreferences("WADE_MOBILE_STORAGE_APP", 0);
	}

	private SharedPreferences settings() {
		// Session file: the tests read the managerID and latnId of the post actually logged in
		// from here.
		return app.getSharedPreferences("WADE_MOBILE_STORAGE", 0);
	}

	/** Draws through the dots 1..9 (row by row) at the centres GestureCode computes from the screen width. */
	private static void draw(GestureCode screen, int... dots) {
		// Touches go to the grid view itself, so the gesture code sees them exactly as a finger
		// moving over the grid.
		GridView grid = (GridView) screen.findViewById(R.id.gridview);
		int width = screen.getWindowManager().getDefaultDisplay().getWidth();
		int dot = MainApplication.dip2px(screen, 80);
		// Three 80dp dots take 240dp; the rest of the width is cut into six gaps, one on each side
		// of each dot. With width 480px at density 1: gap = (480 - 240) / 6 = 40.
		int gap = (width - MainApplication.dip2px(screen, 240)) / 6;
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < dots.length; i++) {
			// Dot number to cell, row by row: dot 6 gives col 2, row 1; dot 7 gives col 0, row 2.
			int col = (dots[i] - 1) % 3, row = (dots[i] - 1) / 3;
			// Centre x skips 2*col+1 gaps and col dots, then half a dot. With gap 40 and dot 80,
			// col 1 gives 40*3 + 80 + 40 = 240.
			float x = gap * (2 * col + 1) + dot * col + dot / 2f;
			// Rows sit 100dp apart below a 10dp top edge, plus 40dp to a dot's centre; row 2 is at
			// 250dp.
			float y = MainApplication.dip2px(screen, 10 + 100 * row + 40);
			// The first point presses down and each later one moves, each event 1ms after the one
			// before, so the grid sees a single continuous stroke.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			grid.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, x, y, 0));
			if (i == dots.length - 1) {
				// Lifting at the last point ends the stroke; the screen checks or stores the
				// gesture only then.
				grid.dispatchTouchEvent(MotionEvent.obtain(t, t + i + 1, MotionEvent.ACTION_UP, x, y, 0));
			}
		}
	}

	/** The prompt above the gesture grid. */
	private static String title(GestureCode screen) {
		return ((TextView) screen.findViewById(R.id.gestureTitle)).getText().toString();
	}

	/** Ends the "get code" button's 60 s countdown, which would otherwise tick into later tests. */
	private static void stopCountdown(Activity screen) {
		((Timer) ReflectionHelpers.getField(screen, "timer")).cancel();
	}

	private LoginActivity openLogin() {
		// Builds LoginActivity without an intent and lets posted work run, as open() does for
		// screens reached by an intent.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return login;
	}

	// ------------------------------------------------------------------ (a) start

	/** A newer version on the backend: the update is offered; "later" goes on to setting the gesture. */
	@Test
	public void startOffersUpdateThenGesture() throws Exception {
		// Put before the welcome screen is built, because the screen asks for the version while it
		// starts.
		Backend.put("JSONData/qSoftVersion.json", "[{\"newVersion\":\"2.0\",\"updateDesc\":\"修复登录\","
				+ "\"softUrl\":\"http://127.0.0.1/mcss.apk\",\"updateDate\":\"2015-06-01\"}]");
		Login_welcome welcome = Robolectric.buildActivity(Login_welcome.class).setup().get();
		assertTrue(Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		String text = shadowOf(offer).getMessage().toString();
		assertTrue(text, text.contains("2.0") && text.contains("修复登录"));
		// The latn list is fetched at start and each short name is stored under its latn ID plus
		// "sname"; here latn 25 gives "nj".
		assertTrue(Backend.requests().contains("queryType=qLatn"));
		assertEquals("nj", app().getString("25sname", ""));

		// The negative button declines the update; the start then goes on to gesture setting with
		// home_type mod_first_login.
		offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Intent gesture = started(welcome);
		assertStarted(GestureCode.class, gesture);
		assertEquals("mod_first_login", gesture.getStringExtra("home_type"));
	}

	/** No network: the start says so and goes no further. */
	@Test
	public void startWithoutNetworkSaysSo() throws Exception {
		// Marks every network the connectivity service reports as disconnected, so the start's
		// network check fails before any version request.
		for (NetworkInfo network : ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
			shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		}
		Login_welcome welcome = Robolectric.buildActivity(Login_welcome.class).setup().get();
		assertTrue(Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		assertEquals("网络连接失败，请确认网络连接！",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(welcome).peekNextStartedActivity());
		assertFalse(Backend.requests().contains("qSoftVersion"));
	}

	/**
	 * First run, no update: the guide, then GestureCode where the gesture is set twice; with no stored
	 * account the re-login finds nothing and the user goes to LoginActivity.
	 */
	@Test
	public void firstRunGuideThenSetGestureTwice() throws Exception {
		// With the default 1.0 version reply no dialog appears and the first screen started is the
		// guide.
		Login_welcome welcome = Robolectric.buildActivity(Login_welcome.class).setup().get();
		Intent guideIntent = started(welcome);
		assertStarted(GuideViewActivity.class, guideIntent);
		GuideViewActivity guide = (GuideViewActivity) open(guideIntent);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_pager);
		// Jumps to the last page without animation, which is where the start button lives.
		pager.setCurrentItem(2, false); // a swipe to the last page
		Backend.waitFor(() -> true);
		// The pages are read from the screen's pageViews field, because the button sits in the
		// page view and not in the activity's own layout.
		java.util.List<View> pages = ReflectionHelpers.getField(guide, "pageViews");
		Views.tap(pages.get(2).findViewById(R.id.guide_start));
		Intent gestureIntent = started(guide);
		assertEquals("mod_first_login", gestureIntent.getStringExtra("home_type"));

		GestureCode gesture = (GestureCode) open(gestureIntent);
		// The first stroke only asks for a repeat; imageNum stays 0 until the same stroke is drawn
		// again.
		assertEquals("第一次登录，请设置手势密码", title(gesture));
		draw(gesture, 1, 2, 3, 6);
		assertEquals("请再次绘制相同的手势密码以确认", title(gesture));
		assertEquals(0, app().getInt("imageNum", 0));
		draw(gesture, 1, 2, 3, 6);
		// The stored code is the dot numbers in drawing order: 1, 2, 3, 6 becomes 1236.
		assertEquals(1236, app().getInt("imageNum", 0));
		// No account is stored, so the automatic log-in that follows still sends a JSONLogin
		// request but ends on LoginActivity.
		assertStarted(LoginActivity.class, started(gesture));
		assertTrue(Backend.requests().contains("JSONLogin?sType=Android"));
	}

	/**
	 * Returning user: drawing the stored gesture logs in again with the stored account; the account has two
	 * posts, so LoginChoiceActivity lists them, and picking one lands on its home.
	 */
	@Test
	public void returningUserDrawsGestureAndPicksPost() throws Exception {
		// Stored state of a returning user: gesture 1478 (dots 1, 4, 7, 8), auto log-in on,
		// manager 1001, not first run. With this state the welcome screen goes to GestureCode with
		// mod_login.
		app().edit().putInt("imageNum", 1478).putBoolean("autoLogin", true).putString("managerID", "1001")
				.putBoolean("isFirstLogin", false).commit();
		// The account's reply holds two posts. The second replaces manager 1001 by 1002, plus its
		// area and post names; no other field of MANAGER contains "1001".
		Backend.put("JSONLogin/1001.json", "[" + MANAGER + ","
				+ MANAGER.replace("1001", "1002").replace("鼓楼区", "玄武区").replace("客户经理", "厅经理") + "]");
		// The reply for post 1002 lacks salesManagerType, so picking that post lands on
		// BranchMainActivity and not on the manager home.
		Backend.put("JSONLogin/1002.json", "[" + MANAGER.replace("1001", "1002").replace("\"salesManagerType\":\"1\",", "")
				.replace("客户经理", "厅经理") + "]");

		Login_welcome welcome = Robolectric.buildActivity(Login_welcome.class).setup().get();
		Intent gestureIntent = started(welcome);
		assertStarted(GestureCode.class, gestureIntent);
		assertEquals("mod_login", gestureIntent.getStringExtra("home_type"));
		GestureCode gesture = (GestureCode) open(gestureIntent);
		assertEquals("请输入手势密码，进行验证", title(gesture));
		draw(gesture, 1, 4, 7, 8);
		Intent choiceIntent = started(gesture);
		assertStarted(LoginChoiceActivity.class, choiceIntent);
		// The re-login after a correct gesture asks for the stored manager ID.
		assertTrue(Backend.requests().contains("managerID=1001"));

		LoginChoiceActivity choice = (LoginChoiceActivity) open(choiceIntent);
		ListView list = (ListView) choice.findViewById(R.id.loginchoice_lv);
		assertEquals(2, list.getAdapter().getCount());
		// Row views exist only after the list lays out, so the test waits for both children before
		// reading their text.
		Backend.waitFor(() -> list.getChildCount() == 2);
		assertEquals("厅经理", ((TextView) list.getChildAt(1).findViewById(R.id.tv1)).getText().toString());
		assertEquals("玄武区", ((TextView) list.getChildAt(1).findViewById(R.id.tv2)).getText().toString());
		// Picking row 1 switches the session to post 1002, as the managerID in the session file
		// shows.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertStarted(BranchMainActivity.class, started(choice));
		assertEquals("1002", settings().getString("managerID", ""));
	}

	/** Changing the gesture (from the me page): the old one is checked, then the new one is drawn twice and kept. */
	@Test
	public void changeGestureChecksOldThenSetsNewTwice() throws Exception {
		app().edit().putInt("imageNum", 1478).commit();
		// mod_sign with isFromJs is the change-gesture path, which first checks the stored code
		// 1478.
		Intent intent = new Intent(app, GestureCode.class).putExtra("home_type", "mod_sign").putExtra("isFromJs", true);
		GestureCode gesture = Robolectric.buildActivity(GestureCode.class, intent).setup().get();
		assertEquals("请绘制原手势密码进行验证", title(gesture));
		draw(gesture, 1, 4, 7, 8);
		assertEquals("原手势密码正确，请绘制新的手势密码", title(gesture));
		draw(gesture, 2, 5, 8, 9);
		assertEquals("请再次绘制相同的手势密码以确认", title(gesture));
		// The new code 2589 is not stored until the second matching stroke; until then the old
		// 1478 stays.
		assertEquals(1478, app().getInt("imageNum", 0));
		draw(gesture, 2, 5, 8, 9);
		assertEquals(2589, app().getInt("imageNum", 0));
		assertTrue(gesture.isFinishing());
	}

	/** Five wrong gestures lock the grid: a dialog, then touches are ignored. */
	@Test
	public void fiveMissesLockTheGesture() throws Exception {
		app().edit().putInt("imageNum", 1478).commit();
		Intent intent = new Intent(app, GestureCode.class).putExtra("home_type", "mod_login");
		GestureCode gesture = Robolectric.buildActivity(GestureCode.class, intent).setup().get();
		// Four strokes of 1236 against the stored 1478 each miss; the title shows the error and no
		// dialog appears yet.
		for (int i = 0; i < 4; i++) {
			draw(gesture, 1, 2, 3, 6);
		}
		assertEquals(app.getString(R.string.sign_error),
				((TextView) gesture.findViewById(R.id.gestureTitle)).getText().toString());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// The fifth miss brings up the lock dialog.
		draw(gesture, 1, 2, 3, 6);
		AlertDialog lock = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(lock);
		assertEquals(app.getString(R.string.sign_error_five), shadowOf(lock).getMessage().toString());
		lock.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Backend.waitFor(() -> true);
		try {
			// After the lock even the right gesture 1478 starts nothing and sends no log-in
			// request.
			draw(gesture, 1, 4, 7, 8);
			Backend.waitFor(() -> true);
			assertNull(shadowOf(gesture).peekNextStartedActivity());
			assertFalse(Backend.requests().contains("JSONLogin"));
		} finally {
			((Timer) ReflectionHelpers.getField(gesture, "timer")).cancel();
		}
	}

	// ------------------------------------------------------------------ (b) log in

	/** Staff code and password: the login carries them encrypted and lands on the manager's home. */
	@Test
	public void staffCodeLoginLandsOnManagerHome() throws Exception {
		// One post with salesManagerType set, so the staff-code log-in lands on
		// HomeManagerActivity.
		Backend.put("JSONLogin.json", "[" + MANAGER + "]");
		LoginActivity login = openLogin();
		// Switches the form to staff code and password, which hides the phone number field.
		Views.tap(login, R.id.login_by_css_layout);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(login.findViewById(R.id.edt_tel).isShown());
		Views.tap(login, R.id.linearLayout3);
		// Item 1 of the latn list is 510, shown on the button as its name.
		Views.pickItem(1);
		assertEquals("无锡", Views.text(login, R.id.button1));
		((EditText) login.findViewById(R.id.staffCode)).setText("zs01");
		((EditText) login.findViewById(R.id.pwd)).setText("pw1");
		Views.tap(login, R.id.save);
		assertStarted(HomeManagerActivity.class, started(login));
		String sent = Backend.requests();
		// The request carries a staffCode parameter, but never the plain value zs01.
		assertTrue(sent.contains("JSONLogin?staffCode="));
		assertFalse(sent.contains("staffCode=zs01"));
		assertEquals("1001", settings().getString("managerID", ""));
		// The session takes latnId 25 from the reply, although city 510 was picked on the form.
		assertEquals("25", settings().getString("latnId", ""));
	}

	/** An empty staff code or password is refused before anything is sent. */
	@Test
	public void emptyStaffCodeOrPasswordIsRefused() throws Exception {
		LoginActivity login = openLogin();
		Views.tap(login, R.id.login_by_css_layout);
		// One case per empty field; each must show the same toast.
		String[][] cases = { { "", "pw1" }, { "zs01", "" } };
		for (String[] c : cases) {
			((EditText) login.findViewById(R.id.staffCode)).setText(c[0]);
			((EditText) login.findViewById(R.id.pwd)).setText(c[1]);
			Views.tap(login, R.id.save);
			assertEquals("用户名、密码不能为空", ShadowToast.getTextOfLatestToast());
		}
		// Neither case may send a request or start a screen.
		assertFalse(Backend.requests().contains("JSONLogin"));
		assertNull(shadowOf(login).peekNextStartedActivity());
	}

	/**
	 * Phone number and SMS code of an external user with two posts: code sent, code checked, the posts
	 * listed; the pick lands on the external workbench.
	 */
	@Test
	public void phoneLoginWithSeveralPostsGoesThroughChoice() throws Exception {
		// loginSysType 3 marks an external user, whose home is OutMenuActivity.
		String outer = MANAGER.replace("\"loginSysType\":\"1\"", "\"loginSysType\":\"3\"");
		// sendCode ResultNum 1 makes the send succeed. checkCode starts at 0 so the first check
		// fails. codeLogin code 1 means the phone belongs to an existing account, whose posts come
		// from the reply keyed by the phone number.
		Backend.put("JSONData/sendCode.json", "[{\"ResultNum\":\"1\"}]");
		Backend.put("JSONData/checkCode.json", "[{\"ResultNum\":\"0\"}]");
		Backend.put("JSONLogin/codeLogin.json", "[{\"code\":\"1\"}]");
		Backend.put("JSONLogin/13900000001.json", "[" + outer + "," + outer.replace("1001", "1003") + "]");
		Backend.put("JSONLogin/1003.json", "[" + outer.replace("1001", "1003") + "]");

		LoginActivity login = openLogin();
		((EditText) login.findViewById(R.id.edt_tel)).setText("13900000001");
		Views.tap(login, R.id.btn_vft);
		assertTrue(Backend.waitFor(() -> "验证码发送成功！".equals(ShadowToast.getTextOfLatestToast())));
		((EditText) login.findViewById(R.id.edt_vft)).setText("9999");
		Views.tap(login, R.id.save);
		assertTrue(Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		// A wrong code shows this dialog and empties the code field, so a new code must be typed.
		assertEquals("验证码错误！请重新填写！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("", ((EditText) login.findViewById(R.id.edt_vft)).getText().toString());
		// Only now does the code check pass, so the next save goes on to the post list.
		Backend.put("JSONData/checkCode.json", "[{\"ResultNum\":\"1\"}]");
		((EditText) login.findViewById(R.id.edt_vft)).setText("4321");
		Views.tap(login, R.id.save);
		Intent choiceIntent = started(login);
		assertStarted(LoginChoiceActivity.class, choiceIntent);
		assertTrue(Backend.requests().contains("code=4321"));

		LoginChoiceActivity choice = (LoginChoiceActivity) open(choiceIntent);
		ListView list = (ListView) choice.findViewById(R.id.loginchoice_lv);
		Backend.waitFor(() -> list.getChildCount() == 2);
		// Column tv3 shows each post's manager ID; row 1 is post 1003.
		assertEquals("1003", ((TextView) list.getChildAt(1).findViewById(R.id.tv3)).getText().toString());
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertStarted(OutMenuActivity.class, started(choice));
		// Tapping btn_vft started a countdown timer that would otherwise keep running.
		stopCountdown(login);
	}

	/**
	 * A new phone user completes area (from the number) and region; the region is required; the account
	 * made is a clerk's (area type 27), whose home is the maintenance workbench.
	 */
	@Test
	public void newPhoneUserCompletesAreaAndRegion() throws Exception {
		Backend.put("JSONData/checkCode.json", "[{\"ResultNum\":\"1\"}]");
		// code 0 means no account yet for this phone, so log-in sends the user to
		// CompleteUserInfo.
		Backend.put("JSONLogin/codeLogin.json", "[{\"code\":\"0\"}]");
		// The latn found for the phone number is passed on as the extra lantId and shown as the
		// area.
		Backend.put("IMCss/queryLatnByNbr.json", "[{\"latnID\":\"25\",\"latnName\":\"南京\"}]");
		Backend.put("IMCss/queryArea3Id.json", "[{\"areaId\":\"311\",\"areaName\":\"江宁区\"},"
				+ "{\"areaId\":\"312\",\"areaName\":\"浦口区\"}]");
		Backend.put("JSONLogin/new.json", "[" + MANAGER.replace("\"areaTypeId\":\"1\"", "\"areaTypeId\":\"27\"") + "]");

		LoginActivity login = openLogin();
		((EditText) login.findViewById(R.id.edt_tel)).setText("13900000009");
		((EditText) login.findViewById(R.id.edt_vft)).setText("1111");
		Views.tap(login, R.id.save);
		Intent infoIntent = started(login);
		assertStarted(CompleteUserInfo.class, infoIntent);
		assertEquals("25", infoIntent.getStringExtra("lantId"));

		CompleteUserInfo info = (CompleteUserInfo) open(infoIntent);
		assertEquals("南京", ((TextView) info.findViewById(R.id.info_area_text)).getText().toString());
		// Submitting without a region only shows a toast.
		Views.tap(info, R.id.btn_sub);
		assertEquals("请选择区域！", ShadowToast.getTextOfLatestToast());
		// a region, then another area: the region is asked for again
		Views.tap(info, R.id.region_select_tv);
		// Idling lets the list dialog show before its item is clicked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Views.tap(info, R.id.info_area_text);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Views.tap(info, R.id.btn_sub);
		assertFalse(Backend.requests().contains("latnId=510"));
		Views.tap(info, R.id.info_area_text);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Back to area item 0 (latn 25) before choosing the region for real.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

		Views.tap(info, R.id.region_select_tv);
		assertTrue(Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog regions = ShadowAlertDialog.getLatestAlertDialog();
		// The region dialog lists the two areas of the queryArea3Id reply.
		assertEquals(2, regions.getListView().getAdapter().getCount());
		shadowOf(regions).clickOnItem(1);
		assertEquals("浦口区", ((TextView) info.findViewById(R.id.region_select_tv)).getText().toString());
		Views.tap(info, R.id.btn_sub);
		assertStarted(M_MainMenuActivity.class, started(info));
		// The new account is made with the phone, region 312 and latn 25. Its areaTypeId 27 lands
		// on the maintenance workbench.
		assertTrue(Backend.requests().contains("relaMobile=13900000009&areaId=312&latnId=25"));
		assertEquals("25", settings().getString("latnId", ""));
	}

	/** Forgotten password: code sent for the phone, checked, then the password record is asked for. */
	@Test
	public void forgottenPasswordIsAskedFor() throws Exception {
		Backend.put("JSONData/sendCode.json", "[{\"ResultNum\":\"1\"}]");
		Backend.put("JSONData/checkCode.json", "[{\"ResultNum\":\"1\"}]");
		LoginActivity login = openLogin();
		Views.tap(login, R.id.forgetPwd);
		Intent regIntent = started(login);
		assertStarted(RegisterActivity.class, regIntent);

		RegisterActivity reg = (RegisterActivity) open(regIntent);
		((EditText) reg.findViewById(R.id.edt_tel)).setText("13900000001");
		Views.tap(reg, R.id.btn_vft);
		// RegisterActivity shows its own success toast after sending the code.
		assertTrue(Backend.waitFor(() -> "验证码发送成功!".equals(ShadowToast.getTextOfLatestToast())));
		((EditText) reg.findViewById(R.id.edt_vft)).setText("2468");
		((EditText) reg.findViewById(R.id.edt_css)).setText("zs01");
		Views.tap(reg, R.id.save);
		// Any exception from requests() counts as "not yet", so waitFor keeps polling until the
		// getPasswd request appears.
		assertTrue(Backend.waitFor(() -> {
			try {
				return Backend.requests().contains("QType=getPasswd&relaMobile=13900000001&sType=ios&staffCode=zs01");
			} catch (Exception e) {
				return false;
			}
		}));
		// Sending the code started this screen's countdown timer, so it is stopped here.
		stopCountdown(reg);
	}

	// ------------------------------------------------------------------ (c) bottom bar

	/** After a staff-code login, the bar goes search, menu, more and back home. */
	@Test
	public void bottomBarGoesBetweenHomeSearchMenuMore() throws Exception {
		Backend.put("JSONLogin.json", "[" + MANAGER + "]");
		LoginActivity login = openLogin();
		Views.tap(login, R.id.login_by_css_layout);
		((EditText) login.findViewById(R.id.staffCode)).setText("zs01");
		((EditText) login.findViewById(R.id.pwd)).setText("pw1");
		Views.tap(login, R.id.save);
		// The first screen after a staff-code log-in with MANAGER is the manager home.
		Activity home = open(started(login));
		assertTrue(home instanceof HomeManagerActivity);

		// Each hop taps the bar on the current screen and opens the screen it starts: home,
		// search, menu, then more.
		Views.tap(home, R.id.iv_search);
		Activity search = open(started(home));
		assertTrue(search instanceof SearchActivity);
		Views.tap(search, R.id.iv_show);
		Activity menu = open(started(search));
		assertTrue(menu instanceof MainMenuActivity);
		Views.tap(menu, R.id.iv_more);
		Activity more = open(started(menu));
		assertTrue(more instanceof Main_more);
		Views.tap(more, R.id.iv_more);
		// Tapping the bar button of the screen already shown starts nothing.
		assertNull(shadowOf(more).peekNextStartedActivity());
		Views.tap(more, R.id.iv_home);
		assertStarted(HomeManagerActivity.class, started(more));
		// Going home from the more screen also finishes it, so it does not stay under the home
		// screen.
		assertTrue(more.isFinishing());
	}
}
