/*
 * Drives the internal and external "me" screens under Robolectric against canned backend answers.
 * It covers profile fields, points and daily sign-in, the message badge, the rules popup, the
 * avatar photo round-trip, the rows that start other screens, and logout and exit. setUp resets
 * the backend, logs in and registers default answers before each test. Individual tests override
 * an answer with Backend.put before building the screen that reads it. The After hook resets the
 * static finishing flag that the exit row sets, so later tests in the same JVM can still resume
 * screens.
 */
package com.valvalio.appclient.admin;

import static com.valvalio.appclient.Views.badge;
import static com.valvalio.appclient.Views.drawableOf;
import static com.valvalio.appclient.Views.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valvalio.appclient.Backend;
import com.valvalio.appclient.R;
import com.valvalio.appclient.Views;
import com.valvalio.appclient.activity.archive.IntegralBillboardActivity;
import com.valvalio.appclient.activity.archive.MyInformationActivity;
import com.valvalio.appclient.activity.archive.OtherStationActivity;
import com.valvalio.appclient.activity.archive.PersonalIntegralActivity;
import com.valvalio.appclient.activity.archive.ShareActivity;
import com.valvalio.appclient.tools.ApplicationGlobal;

import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The "me" pages Main_more (internal) and OutMain_more (external). */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {

	@Before
	public void setUp() throws Exception {
		// Resetting first keeps the previous test's answers and request log from leaking in;
		// loggedIn then adds login values that the profile text views show.
		Backend.fresh();
		Backend.loggedIn("fullAreaName", "福州市鼓楼区", "managerTypeName0", "鼓楼区_客户经理(1001)");
		// Points "36" with isSign "0" is what the tests expect to render as "积分:36分" with the
		// unsigned icon today_check.
		Backend.put("JSONUserArriveServlet/queryMyPoints.json", "[{\"points\":\"36\",\"isSign\":\"0\"}]");
		// With isAffirm "0" the badge shows "1"; a later answer of "1" makes it GONE on resume.
		Backend.put("JSONData/QPushMsgNum.json", "[{\"isAffirm\":\"0\"}]");
		// ResultNum "1" lets a sign-in succeed; the failure test replaces it with "0" to get the
		// failure toast.
		Backend.put("IMCss/insertMyPointsByDay.json", "[{\"ResultNum\":\"1\"}]");
	}

	/** The exit rows set the stored "finishing" flag; no later screen of this run may resume on it. */
	@After
	public void clearFinishing() {
		// The field is static, so without this reset its value would outlive the test that set it.
		ApplicationGlobal.isFinishing = false;
	}

	private static void open(Class<?> expected, Intent intent) {
		// Only the class name is compared, so the intent must be explicit: an implicit intent has
		// a null component and this call throws instead of failing the assert.
		assertEquals(expected.getName(), intent.getComponent().getClassName());
	}

	/** Takes a 7x5 photo from the head-picture dialog now showing; returns the width the avatar then shows. */
	private static int headPhotoWidth(Activity screen) throws Exception {
		// Precondition: the latest dialog must be the head-picture dialog, so callers tap the
		// avatar before calling this.
		Views.tap(ShadowDialog.getLatestDialog().findViewById(R.id.takeHeadBtn));
		Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
		// Robolectric only records the camera intent and runs no camera, so the helper writes the
		// picture itself to the EXTRA_OUTPUT path the screen chose.
		String photo = ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// The odd 7-pixel width lets callers tell that the avatar bitmap came from this file.
			Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The result carries no data intent, so the screen has to read the photo back from the
		// output path it passed to the camera.
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
		ImageView headpic = (ImageView) screen.findViewById(R.id.iv_setting_personicon);
		// Assumes the avatar holds a BitmapDrawable once the result is handled; any other drawable
		// makes the cast throw.
		return ((BitmapDrawable) headpic.getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void mePageShowsProfilePointsAndBadgeAndSignsIn() throws Exception {
		// Going through the main menu means the Main_more intent under test is the one the menu
		// builds, extras included.
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		Views.tap(menu, R.id.iv_more);
		Intent intent = shadowOf(menu).getNextStartedActivity();
		open(Main_more.class, intent);
		Main_more more = Robolectric.buildActivity(Main_more.class, intent).setup().get();

		assertEquals("张三", text(more, R.id.text_name));
		assertEquals("鼓楼区_客户经理(1001)", text(more, R.id.text_role));
		assertEquals("福州市鼓楼区", text(more, R.id.text_area));
		// Points arrive asynchronously, so the check polls until the formatted text appears.
		assertTrue(Backend.waitFor(() -> "积分:36分".equals(text(more, R.id.text_integral))));
		assertEquals(R.drawable.today_check, drawableOf(more, R.id.iv_ischecked));
		assertTrue(Backend.waitFor(() -> badge(more) != null));
		assertEquals("1", badge(more).getText().toString());
		assertEquals(View.VISIBLE, badge(more).getVisibility());
		String sent = Backend.requests();
		// The message-count query must carry the logged-in manager id, 1001.
		assertTrue(sent.contains("queryType=QPushMsgNum") && sent.contains("managerId=1001"));
		assertTrue(sent.contains("QType=queryMyPoints"));

		// signing in today: the icon turns to "signed" and the points are asked again
		Backend.put("JSONUserArriveServlet/queryMyPoints.json", "[{\"points\":\"38\",\"isSign\":\"1\"}]");
		// The answer is replaced before the tap, so the refresh that follows the sign-in sees 38
		// points and isSign "1".
		Views.tap(more, R.id.iv_ischecked);
		assertTrue(Backend.waitFor(() -> "积分:38分".equals(text(more, R.id.text_integral))));
		assertEquals(R.drawable.today_checked, drawableOf(more, R.id.iv_ischecked));
		assertTrue(Backend.requests().contains("sqlName=insertMyPointsByDay"));

		// the rules popup lists the six point rules
		Views.tap(more, R.id.question_mark);
		// The popup is looked up on the application shadow, not the activity shadow.
		PopupWindow rules = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(rules.isShowing());
		ListView list = (ListView) rules.getContentView().findViewById(R.id.pop_list_view);
		assertEquals(6, list.getAdapter().getCount());
		// The row view is built straight from the adapter, so no layout pass is needed to read its
		// text.
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("有效积分仅为当月积分，月末系统积分自动清零",
				((TextView) first.findViewById(R.id.descript_tv)).getText().toString());

		// the avatar offers the head-picture choices
		Views.tap(more, R.id.iv_setting_personicon);
		Dialog head = ShadowDialog.getLatestDialog();
		assertTrue(head.isShowing() && head.findViewById(R.id.takeHeadBtn) != null);
		// the photo taken becomes the avatar
		assertEquals(7, headPhotoWidth(more));
	}

	@Test
	public void signInFailedRefusedOrUnloadedAndBadgeHidden() throws Exception {
		Backend.put("IMCss/insertMyPointsByDay.json", "[{\"ResultNum\":\"0\"}]");
		// The controller is kept so that this same instance can be paused and resumed later.
		org.robolectric.android.controller.ActivityController<Main_more> controller = Robolectric
				.buildActivity(Main_more.class).setup();
		Main_more more = controller.get();
		// Waiting for the points first matters: the later part of this test shows a tap made with
		// no points answer sends nothing.
		assertTrue(Backend.waitFor(() -> "积分:36分".equals(text(more, R.id.text_integral))));
		Views.tap(more, R.id.iv_ischecked);
		assertTrue(Backend.waitFor(() -> "签到失败，请检查网络".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(R.drawable.today_check, drawableOf(more, R.id.iv_ischecked));

		// messages read: coming back hides the badge
		assertTrue(Backend.waitFor(() -> badge(more) != null));
		Backend.put("JSONData/QPushMsgNum.json", "[{\"isAffirm\":\"1\"}]");
		// Resuming asks for the message count again, which is how the new isAffirm "1" answer
		// reaches the badge.
		controller.pause().resume();
		assertTrue(Backend.waitFor(() -> badge(more).getVisibility() == View.GONE));

		// no points answer, or already signed today: a tap sends nothing
		Backend.put("JSONUserArriveServlet/queryMyPoints.json", "[]");
		OutMain_more out = Robolectric.buildActivity(OutMain_more.class).setup().get();
		Views.tap(out, R.id.iv_ischecked);
		Backend.put("JSONUserArriveServlet/queryMyPoints.json", "[{\"points\":\"36\",\"isSign\":\"1\"}]");
		OutMain_more signed = Robolectric.buildActivity(OutMain_more.class).setup().get();
		assertTrue(Backend.waitFor(() -> "积分:36分".equals(text(signed, R.id.text_integral))));
		assertEquals(R.drawable.today_checked, drawableOf(signed, R.id.iv_ischecked));
		Views.tap(signed, R.id.iv_ischecked);
		// Runs any work the taps posted before the requests are counted.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Splitting with limit -1 keeps trailing empty parts, so parts minus one counts
		// occurrences; for example "a insertMyPointsByDay b" gives 2 parts, so 1. That one is the
		// failed sign-in above, so neither OutMain_more tap sent a request.
		assertEquals(1, Backend.requests().split("insertMyPointsByDay", -1).length - 1);
	}

	@Test
	public void rowsOpenTheirScreens() throws Exception {
		Main_more more = Robolectric.buildActivity(Main_more.class).setup().get();
		// rows and opens are parallel arrays: tapping rows[i] must start opens[i], so adding a row
		// means adding an entry at the same index in both.
		int[] rows = { R.id.relativeLayout3, R.id.relativeLayout4, R.id.relativeLayoutDataTarget, R.id.relativeLayout5,
				R.id.relativeLayout6, R.id.relativeLayout9, R.id.relativeLayout10, R.id.relativeLayout_integral,
				R.id.relativeLayout_billboard };
		Class<?>[] opens = { GestureCode.class, LoginChoiceActivity.class, DataTargetActivity.class,
				OtherStationActivity.class, ProblemActivity.class, ShareActivity.class, MyInformationActivity.class,
				PersonalIntegralActivity.class, IntegralBillboardActivity.class };
		for (int i = 0; i < rows.length; i++) {
			Views.tap(more, rows[i]);
			Intent next = shadowOf(more).getNextStartedActivity();
			open(opens[i], next);
			// Only the first row's intent, the gesture code screen, is checked for extras.
			if (i == 0) {
				assertEquals("mod_sign", next.getStringExtra("home_type"));
				assertTrue(next.getBooleanExtra("isFromJs", false));
			}
		}

		// the external page has the same rows but account management and switch post, and its tab bar works
		OutMenuActivity outMenu = Robolectric.buildActivity(OutMenuActivity.class).setup().get();
		Views.tap(outMenu, R.id.btn_mine);
		Intent intent = shadowOf(outMenu).getNextStartedActivity();
		OutMain_more out = Robolectric.buildActivity(OutMain_more.class, intent).setup().get();
		assertEquals("张三", text(out, R.id.text_name));
		// its avatar offers the head-picture choices too
		Views.tap(out, R.id.iv_setting_personicon);
		Dialog head = ShadowDialog.getLatestDialog();
		assertTrue(head.isShowing() && head.findViewById(R.id.addHeadBtn) != null);
		// Cancelling closes the dialog, and the avatar is tapped again so headPhotoWidth finds a
		// freshly shown dialog.
		Views.tap(head.findViewById(R.id.cancelBtn));
		Views.tap(out, R.id.iv_setting_personicon);
		assertEquals(7, headPhotoWidth(out));
		// The last three ids are the tab bar: search, show (MainMenuActivity) and home
		// (HomeManagerActivity).
		int[] outRows = { R.id.relativeLayout3, R.id.relativeLayoutDataTarget, R.id.relativeLayout6,
				R.id.relativeLayout9, R.id.relativeLayout10, R.id.relativeLayout_integral,
				R.id.relativeLayout_billboard, R.id.iv_search, R.id.iv_show, R.id.iv_home };
		Class<?>[] outOpens = { GestureCode.class, DataTargetActivity.class, ProblemActivity.class,
				ShareActivity.class, MyInformationActivity.class, PersonalIntegralActivity.class,
				IntegralBillboardActivity.class, SearchActivity.class, MainMenuActivity.class,
				HomeManagerActivity.class };
		for (int i = 0; i < outRows.length; i++) {
			Views.tap(out, outRows[i]);
			open(outOpens[i], shadowOf(out).getNextStartedActivity());
		}
		// By the end of the loop some tap must have finished the external screen.
		assertTrue(out.isFinishing());
	}

	@Test
	public void logoutClearsTheStoredLoginAndExitEndsTheScreens() {
		// autoLogin is set to true first so that logout resetting it to false can be seen.
		SharedPreferences app = RuntimeEnvironment.getApplication().getSharedPreferences("WADE_MOBILE_STORAGE_APP", 0);
		app.edit().putBoolean("autoLogin", true).commit();
		Main_more more = Robolectric.buildActivity(Main_more.class).setup().get();
		Views.tap(more, R.id.relativeLayout7);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要注销吗？", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The positive click's posted work has to run before a started activity can be read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The login screen is started from the application context, so the application shadow is
		// checked, not the activity's.
		open(LoginActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		SharedPreferences s = RuntimeEnvironment.getApplication().getSharedPreferences("WADE_MOBILE_STORAGE", 0);
		assertEquals("", s.getString("managerID", ""));
		assertEquals("", s.getString("staffID", ""));
		assertEquals("zs01", s.getString("staffCode", ""));
		// The default here is true, so a missing key also fails the check, not just a value left
		// true.
		assertFalse(app.getBoolean("autoLogin", true));

		// exit: the finishing flag is stored and the open screens close (nothing resumes afterwards)
		Backend.loggedIn();
		OutMain_more out = Robolectric.buildActivity(OutMain_more.class).setup().get();
		Views.tap(out, R.id.relativeLayout8);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The exit choice stores its flag in the "setIsFinish" preferences, separate from the
		// static field the After hook resets.
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("setIsFinish", 0)
				.getBoolean("isFinishing", false));
		assertTrue(out.isFinishing());
	}
}
