/*
 * Checks the maintenance menu and its "me" page. On the menu it covers the tile grid and what each
 * tile starts, the two-tile layout when ifComputer is 0, the redirect to login when there is no
 * manager id, and the bottom bar. On the me page it covers the profile labels, points and daily
 * sign-in, the avatar dialog with camera and gallery, the screen each row opens, logout and exit.
 * Setup serves points, a push count and a successful sign-in and logs in with area and role
 * values; teardown calls Screens.reset.
 */
package com.valvalio.appclient.activity.maintenance;

import static com.valvalio.appclient.Backend.requests;
import static com.valvalio.appclient.Views.badge;
import static com.valvalio.appclient.Views.drawableOf;
import static com.valvalio.appclient.Views.next;
import static com.valvalio.appclient.Views.open;
import static com.valvalio.appclient.Views.tap;
import static com.valvalio.appclient.Views.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvalio.appclient.Backend;
import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.activity.archive.InforMainActivity;
import com.valvalio.appclient.activity.archive.IntegralBillboardActivity;
import com.valvalio.appclient.activity.archive.MyInformationActivity;
import com.valvalio.appclient.activity.archive.MyReprotListActivity;
import com.valvalio.appclient.activity.archive.OtherStationActivity;
import com.valvalio.appclient.activity.archive.PersonalIntegralActivity;
import com.valvalio.appclient.activity.archive.ShareActivity;
import com.valvalio.appclient.activity.grid.SweepFloorActivity;
import com.valvalio.appclient.admin.DataTargetActivity;
import com.valvalio.appclient.admin.GestureCode;
import com.valvalio.appclient.admin.LoginActivity;
import com.valvalio.appclient.admin.LoginChoiceActivity;
import com.valvalio.appclient.admin.ProblemActivity;

import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 1: the maintenance menu (tiles, its bottom bar) and the maintenance "me" page MMain_more. */
@RunWith(RobolectricTestRunner.class)
public class MaintenanceMenuTest {

	@Before
	public void serve() throws Exception {
		Backend.fresh();
		// The role and area values given here are the ones the me page later shows.
		Backend.loggedIn("areaTypeId", "27", "fullAreaName", "福州市鼓楼区", "managerTypeName0", "鼓楼区_营业员(1001)");
		// isSign 0 means not yet signed in today, so the sign-in icon starts unchecked.
		Backend.put("JSONUserArriveServlet/queryMyPoints.json", "[{\"points\":\"36\",\"isSign\":\"0\"}]");
		Backend.put("JSONData/QPushMsgNum.json", "[{\"isAffirm\":\"0\"}]");
		// ResultNum 1 is the successful sign-in answer; the refused-sign-in test replaces it with
		// 0.
		Backend.put("IMCss/insertMyPointsByDay.json", "[{\"ResultNum\":\"1\"}]");
	}

	@After
	public void plainApp() {
		Screens.reset();
	}

	private static String tile(GridView tiles, int i) {
		// Builds a fresh tile view from the adapter so its label can be read without laying out
		// the grid.
		return ((TextView) tiles.getAdapter().getView(i, null, tiles).findViewById(R.id.gridview_tv)).getText().toString();
	}

	@Test
	public void tilesOpenTheirScreensAndTheBottomBarStaysInMaintenance() {
		M_MainMenuActivity menu = Screens.menu();
		GridView tiles = (GridView) menu.findViewById(R.id.gridview1);
		// A regular login shows nine tiles.
		assertEquals(9, tiles.getAdapter().getCount());
		assertEquals("我的报表", tile(tiles, 0));
		assertEquals("我的", tile(tiles, 8));

		// The expected target for each tile index; null marks the tile that opens nothing.
		Class<?>[] opens = { MyReprotListActivity.class, MDefineListActivity.class, MDefineListActivity.class,
				MSearchActivity.class, SweepFloorActivity.class, InforMainActivity.class, MSearchActivity.class, null,
				MMain_more.class };
		for (int i = 0; i < opens.length; i++) {
			// Reset on every round so the toast check for the null tile cannot match a toast left
			// from an earlier round.
			ShadowToast.reset();
			tiles.performItemClick(null, i, i);
			if (opens[i] == null) {
				// 在线下单 is not there yet
				assertNull(shadowOf(menu).getNextStartedActivity());
				assertEquals("待开发。。。", ShadowToast.getTextOfLatestToast());
				continue;
			}
			Intent intent = next(menu, opens[i]);
			if (i == 1 || i == 2) {
				// Tiles 1 and 2 pass defType 2 and 3, the types the dispatch lists then query.
				assertEquals(i + 1, intent.getIntExtra("defType", 0));
			} else if (i == 3 || i == 6) {
				// Both search tiles open MSearchActivity; they differ only in stype, 1 for tile 3
				// and 2 for tile 6.
				assertEquals(i == 3 ? 1 : 2, intent.getIntExtra("stype", 0));
			} else if (i == 5) {
				assertEquals("mainMenu", intent.getStringExtra("flag"));
			}
		}
		tap(menu, R.id.compe_info);
		next(menu, InforMainActivity.class);
		tap(menu, R.id.sweep_floor);
		next(menu, SweepFloorActivity.class);

		// the bottom bar's maintenance variant: search, me, and home (which closes the menu)
		assertTrue(JSONWadeActivity.isGongFang);
		// The maintenance flag is set here, and the logout test shows it cleared. On the menu
		// itself the show button starts nothing.
		tap(menu, R.id.iv_show);
		assertNull(shadowOf(menu).getNextStartedActivity());
		tap(menu, R.id.iv_search);
		next(menu, MSearchActivity.class);
		tap(menu, R.id.iv_more);
		next(menu, MMain_more.class);
		tap(menu, R.id.iv_home);
		next(menu, HomeMaintenanceActivity.class);
		// Home also finishes the menu.
		assertTrue(menu.isFinishing());
	}

	@Test
	public void aTerminalWindowHasTwoTilesAndNoLoginOpensTheLogin() {
		// ifComputer 0 cuts the grid to two tiles, with the renewal work order at index 1.
		Backend.loggedIn("ifComputer", "0");
		GridView tiles = (GridView) Screens.menu().findViewById(R.id.gridview1);
		assertEquals(2, tiles.getAdapter().getCount());
		assertEquals("续约工单", tile(tiles, 1));

		// An empty managerID sends the menu straight to LoginActivity.
		Backend.loggedIn("managerID", "");
		next(Screens.menu(), LoginActivity.class);
	}

	@Test
	public void mePageShowsPointsSignsInAndTakesTheAvatarFromCameraOrGallery() throws Exception {
		MMain_more more = more(Screens.menu());
		assertEquals("张三", text(more, R.id.text_name));
		assertEquals("鼓楼区_营业员(1001)", text(more, R.id.text_role));
		assertEquals("福州市鼓楼区", text(more, R.id.text_area));
		// The points and the badge arrive asynchronously, so both are awaited together before
		// either is read.
		assertTrue(Backend.waitFor(() -> "积分:36分".equals(text(more, R.id.text_integral)) && badge(more) != null));
		// today_check is the not-yet-signed icon.
		assertEquals(R.drawable.today_check, drawableOf(more, R.id.iv_ischecked));
		assertEquals("1", badge(more).getText().toString());

		// signing in: the icon turns to "signed" and the points are asked again
		Backend.put("JSONUserArriveServlet/queryMyPoints.json", "[{\"points\":\"38\",\"isSign\":\"1\"}]");
		// The sign-in tap sends insertMyPointsByDay, and the reloaded points then come from the
		// new answer, giving 38 points and the signed icon.
		tap(more, R.id.iv_ischecked);
		assertTrue(Backend.waitFor(() -> "积分:38分".equals(text(more, R.id.text_integral))));
		assertEquals(R.drawable.today_checked, drawableOf(more, R.id.iv_ischecked));
		assertTrue(requests().contains("IMCss?QType=I&sqlName=insertMyPointsByDay"));

		// the avatar: camera writes a dated file under jsdx/ctorder, the gallery picks an image
		tap(more, R.id.iv_setting_personicon);
		Dialog choice = ShadowDialog.getLatestDialog();
		assertTrue(choice.isShowing());
		// Choosing the camera closes the dialog as well as starting the capture.
		choice.findViewById(R.id.takeHeadBtn).performClick();
		assertFalse(choice.isShowing());
		ShadowActivity.IntentForResult camera = shadowOf(more).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera uses request code 1 and the gallery uses 0.
		assertEquals(1, camera.requestCode);
		String photo = ((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		// The output file is IMG_ plus twelve digits and .png under jsdx/ctorder; the pattern
		// allows a doubled slash before the name.
		assertTrue(photo, photo.matches(".*/jsdx/ctorder//?IMG_\\d{12}\\.png"));
		// the photo the camera wrote there becomes the avatar
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// Writes a 7 by 5 PNG at the camera's output path; reading a width of 7 back later
			// proves the avatar came from this file.
			Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Delivering the camera result with RESULT_OK makes the page load that file into the
		// avatar view.
		shadowOf(more).receiveResult(camera.intent, Activity.RESULT_OK, null);
		ImageView headpic = (ImageView) more.findViewById(R.id.iv_setting_personicon);
		assertEquals(7, ((BitmapDrawable) headpic.getDrawable()).getBitmap().getWidth());

		tap(more, R.id.iv_setting_personicon);
		ShadowDialog.getLatestDialog().findViewById(R.id.addHeadBtn).performClick();
		ShadowActivity.IntentForResult gallery = shadowOf(more).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		assertEquals("image/*", gallery.intent.getType());
		assertEquals(0, gallery.requestCode);

		// Empties the started-intent queue so the null check after cancelling can only fail on
		// something the cancel itself started.
		shadowOf(more).clearNextStartedActivities();
		tap(more, R.id.iv_setting_personicon);
		Dialog cancel = ShadowDialog.getLatestDialog();
		cancel.findViewById(R.id.cancelBtn).performClick();
		assertFalse(cancel.isShowing());
		assertNull(shadowOf(more).getNextStartedActivity());
	}

	@Test
	public void signInRefusedAndTheRowsOpenTheirScreens() throws Exception {
		// ResultNum 0 makes the sign-in fail.
		Backend.put("IMCss/insertMyPointsByDay.json", "[{\"ResultNum\":\"0\"}]");
		MMain_more more = more(Screens.menu());
		assertTrue(Backend.waitFor(() -> "积分:36分".equals(text(more, R.id.text_integral)) && badge(more) != null));
		tap(more, R.id.iv_ischecked);
		assertTrue(Backend.waitFor(() -> "签到失败，请检查网络".equals(ShadowToast.getTextOfLatestToast())));
		// A failed sign-in keeps the not-yet-signed icon.
		assertEquals(R.drawable.today_check, drawableOf(more, R.id.iv_ischecked));

		// Rows and bottom-bar buttons, paired index by index with the screen each one must start.
		int[] rows = { R.id.relativeLayout3, R.id.relativeLayout4, R.id.relativeLayout5, R.id.relativeLayoutDataTarget,
				R.id.relativeLayout6, R.id.relativeLayout9, R.id.relativeLayout10, R.id.relativeLayout_integral,
				R.id.relativeLayout_billboard, R.id.iv_search, R.id.iv_show, R.id.iv_home };
		// Unlike on the menu, on this page iv_show opens the menu and iv_home opens the
		// maintenance home.
		Class<?>[] opens = { GestureCode.class, LoginChoiceActivity.class, OtherStationActivity.class,
				DataTargetActivity.class, ProblemActivity.class, ShareActivity.class, MyInformationActivity.class,
				PersonalIntegralActivity.class, IntegralBillboardActivity.class, MSearchActivity.class,
				M_MainMenuActivity.class, HomeMaintenanceActivity.class };
		for (int i = 0; i < rows.length; i++) {
			more.findViewById(rows[i]).performClick();
			Intent intent = next(more, opens[i]);
			if (i == 0) {
				// The gesture screen is opened in its sign mode.
				assertEquals("mod_sign", intent.getStringExtra("home_type"));
			}
		}
	}

	@Test
	public void logoutClearsTheLoginAndExitClosesTheScreens() {
		M_MainMenuActivity menu = Screens.menu();
		MMain_more more = more(menu);
		assertTrue(Backend.waitFor(() -> "积分:36分".equals(text(more, R.id.text_integral)) && badge(more) != null));
		// relativeLayout7 is logout.
		tap(more, R.id.relativeLayout7);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要注销吗？", shadowOf(ask).getMessage().toString());
		tap(ask.getButton(AlertDialog.BUTTON_POSITIVE));
		// Idles the main looper so work posted by the dialog button runs before the checks below.
		shadowOf(Looper.getMainLooper()).idle();
		next(more, LoginActivity.class);
		assertTrue(more.isFinishing());
		// Logout empties managerID in the WADE_MOBILE_STORAGE preferences but keeps staffCode, and
		// it clears the maintenance flag.
		SharedPreferences s = RuntimeEnvironment.getApplication().getSharedPreferences("WADE_MOBILE_STORAGE", 0);
		assertEquals("", s.getString("managerID", ""));
		assertEquals("zs01", s.getString("staffCode", ""));
		assertFalse(JSONWadeActivity.isGongFang);

		// exit: the finishing flag is stored and the open screens close; nothing resumes afterwards
		tap(more, R.id.relativeLayout8);
		// relativeLayout8 is exit; confirming it stores isFinishing in the setIsFinish
		// preferences.
		tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("setIsFinish", 0)
				.getBoolean("isFinishing", false));
		assertTrue(more.isFinishing());
		// The menu underneath the me page is finished too, not only the page that was tapped.
		assertTrue(menu.isFinishing());
	}

	/** The "我的" tile of the menu opens the me page. */
	private static MMain_more more(M_MainMenuActivity menu) {
		((GridView) menu.findViewById(R.id.gridview1)).performItemClick(null, 8, 8);
		// Tile 8 is the me tile.
		return open(menu, MMain_more.class);
	}
}
