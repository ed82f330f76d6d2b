/*
 * Checks the two workbench menus: the internal MainMenuActivity with its tiles, its GIS tile that
 * downloads or starts a separate app, and its swipes; the external OutMenuActivity; and the more
 * screen's swipe back. Each test builds a menu on a logged-in Backend session, clicks a grid item,
 * taps a view or passes a swipe. It then reads the next started intent's class and extras. The
 * swipe tests call the activity's touch listener directly through fling, so no real gesture
 * detection by a view is involved.
 */
package com.valvalio.appclient.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.valvalio.appclient.Backend;
import com.valvalio.appclient.R;
import com.valvalio.appclient.Views;
import com.valvalio.appclient.activity.archive.InforMainActivity;
import com.valvalio.appclient.activity.archive.KnowledgeInfoInvokActivity;
import com.valvalio.appclient.activity.archive.MyGridActivity;
import com.valvalio.appclient.activity.archive.MyLogsActivity;
import com.valvalio.appclient.activity.archive.MyReprotListActivity;
import com.valvalio.appclient.activity.archive.PublicShowActivity;
import com.valvalio.appclient.activity.archive.ThematicActivity;
import com.valvalio.appclient.activity.archive.WaitDealActivity;
import com.valvalio.appclient.activity.archive.ZdQueryActivity;
import com.valvalio.appclient.activity.grid.SweepFloorActivity;
import com.valvalio.appclient.activity.home.QueryCommonActivity;
import com.valvalio.appclient.activity.opportunity.BusinessOpportunityManagerActivity;
import com.valvalio.appclient.tools.JsonAConUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The workbench menus (internal MainMenuActivity, external OutMenuActivity): tiles, GIS app, swipes. */
@RunWith(RobolectricTestRunner.class)
public class MenusTest {

	@Before
	public void setUp() throws Exception {
		// Every test starts from empty replies and the default logged-in session; tests that need
		// another session call loggedIn again.
		Backend.fresh();
		Backend.loggedIn();
	}

	@Test
	public void workbenchTilesOpenTheirFeatures() {
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		GridView grid = (GridView) menu.findViewById(R.id.gridview1);
		String[] tiles = { "我的客户", "我的用户", "待办工作", "我的网格", "工作日志", "知识库", "GIS地图", "账单查询", "产品展示", "商机管理",
				"专题活动" };
		// Targets match the tiles by index; the GIS tile is null because it opens another app,
		// which its own test covers.
		Class<?>[] opens = { QueryCommonActivity.class, QueryCommonActivity.class, WaitDealActivity.class,
				MyGridActivity.class, MyLogsActivity.class, KnowledgeInfoInvokActivity.class, null,
				ZdQueryActivity.class, com.velbelia.otherdemo.MainActivity.class,
				BusinessOpportunityManagerActivity.class, ThematicActivity.class };
		// The default session is a computer user and sees all eleven tiles.
		assertEquals(tiles.length, grid.getAdapter().getCount());
		for (int i = 0; i < tiles.length; i++) {
			// Cells are built from the adapter, so both the label and the click work without
			// layout.
			View cell = grid.getAdapter().getView(i, null, grid);
			assertEquals(tiles[i], ((TextView) cell.findViewById(R.id.gridview_tv)).getText().toString());
			if (opens[i] == null) {
				continue;
			}
			grid.performItemClick(cell, i, i);
			Intent next = shadowOf(menu).getNextStartedActivity();
			// The tile name is the failure message, so a mismatch names the tile that went wrong.
			assertEquals(tiles[i], opens[i].getName(), next.getComponent().getClassName());
			if (i < 2) {
				// The first two tiles open the same query screen, told apart only by url: QCustMsg
				// for customers, QServMsg for users.
				assertEquals(i == 0 ? "QCustMsg" : "QServMsg", next.getStringExtra("url"));
			}
		}
		Views.tap(menu, R.id.compe_info);
		Intent infor = shadowOf(menu).getNextStartedActivity();
		assertEquals(InforMainActivity.class.getName(), infor.getComponent().getClassName());
		// The info screen is told which menu opened it; the external menu passes outMenu instead.
		assertEquals("mainMenu", infor.getStringExtra("flag"));
		Views.tap(menu, R.id.sweep_floor);
		assertEquals(SweepFloorActivity.class.getName(),
				shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void terminalUsersGetTwoTilesAndExternalUsersTheirOwnMenu() {
		// ifComputer 0 cuts the internal menu to two tiles.
		Backend.loggedIn("ifComputer", "0");
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		assertEquals(2, ((GridView) menu.findViewById(R.id.gridview1)).getAdapter().getCount());

		// The external menu has its own two tiles: knowledge base at 0 and public show at 1.
		OutMenuActivity out = Robolectric.buildActivity(OutMenuActivity.class).setup().get();
		GridView grid = (GridView) out.findViewById(R.id.gridview1);
		assertEquals(2, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		assertEquals(KnowledgeInfoInvokActivity.class.getName(),
				shadowOf(out).getNextStartedActivity().getComponent().getClassName());
		grid.performItemClick(null, 1, 1);
		assertEquals(PublicShowActivity.class.getName(),
				shadowOf(out).getNextStartedActivity().getComponent().getClassName());
		Views.tap(out, R.id.compe_info);
		assertEquals("outMenu", shadowOf(out).getNextStartedActivity().getStringExtra("flag"));
		Views.tap(out, R.id.btn_mine);
		assertEquals(OutMain_more.class.getName(),
				shadowOf(out).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void gisTileDownloadsTheAppWhenMissingAndStartsItWhenInstalled() throws Exception {
		// External storage must read as mounted for the download to write the package file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The version reply points at Gis.apk on the servlet URL, and Backend serves that path
		// with the body GIS-APK.
		Backend.put("JSONData/qSoftVersion.json", "[{\"softUrl\":\"" + JsonAConUtil.ServletUrl + "Gis.apk\"}]");
		Backend.put("Gis.apk", "GIS-APK");
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		GridView grid = (GridView) menu.findViewById(R.id.gridview1);

		// Position 6 is the GIS tile. With no com.gis package installed, it asks before
		// downloading.
		grid.performItemClick(null, 6, 6);
		Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("该功能需下载数据包，请选择是否下载!", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// One-element array, because the lambda cannot assign a local variable.
		Intent[] install = new Intent[1];
		assertTrue(Backend.waitFor(() -> (install[0] = shadowOf(menu).getNextStartedActivity()) != null));
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The install intent's file holds exactly the bytes served, so the download went through
		// to disk.
		assertEquals("GIS-APK", Files.readString(new File(install[0].getData().getPath()).toPath()));
		// The package's URL comes from a version query for the gis system type.
		assertTrue(Backend.requests().contains("qSoftVersion&sysType=gis"));

		// installed: started with the login's latn, manager flag and area type
		PackageInfo gis = new PackageInfo();
		gis.packageName = "com.gis";
		shadowOf(menu.getPackageManager()).installPackage(gis);
		ResolveInfo main = new ResolveInfo();
		main.activityInfo = new ActivityInfo();
		main.activityInfo.packageName = "com.gis";
		main.activityInfo.name = "com.gis.MapActivity";
		shadowOf(menu.getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).setPackage("com.gis"), main);
		grid.performItemClick(null, 6, 6);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent start = shadowOf(menu).getNextStartedActivity();
		assertEquals("com.gis.MapActivity", start.getComponent().getClassName());
		// The extras come from the logged-in session: latn 25, a manager post and area type 1.
		assertEquals("25", start.getStringExtra("latn_id"));
		assertTrue(start.getBooleanExtra("isManager", false));
		assertEquals("1", start.getStringExtra("areaTypeId"));
	}

	@Test
	public void swipesGoToSearchAndMore() {
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		View nine = menu.findViewById(R.id.nine_linearlayout);
		// A swipe from x 20 to 300 on the nine-tile area opens search and finishes the menu.
		fling(menu, nine, 20, 300);
		assertEquals(SearchActivity.class.getName(),
				shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		assertTrue(menu.isFinishing());

		MainMenuActivity menu2 = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		// The opposite swipe, 300 to 20, opens the more screen.
		fling(menu2, menu2.findViewById(R.id.gridview1), 300, 20);
		assertEquals(Main_more.class.getName(),
				shadowOf(menu2).getNextStartedActivity().getComponent().getClassName());

		OutMenuActivity out = Robolectric.buildActivity(OutMenuActivity.class).setup().get();
		fling(out, out.findViewById(R.id.nine_linearlayout), 20, 300);
		assertEquals(SearchActivity.class.getName(),
				shadowOf(out).getNextStartedActivity().getComponent().getClassName());

		Main_more more = Robolectric.buildActivity(Main_more.class).setup().get();
		fling(more, more.findViewById(R.id.linear), 20, 300);
		assertEquals(MainMenuActivity.class.getName(),
				shadowOf(more).getNextStartedActivity().getComponent().getClassName());

		// a short move is no swipe
		MainMenuActivity menu3 = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		// A 20-pixel move does not count as a swipe, so nothing is started.
		fling(menu3, menu3.findViewById(R.id.gridview1), 100, 120);
		assertNull(shadowOf(menu3).getNextStartedActivity());
	}

	/** A quick horizontal swipe from x to x2 handed to the screen's touch listener. */
	static void fling(View.OnTouchListener screen, View view, float x, float x2) {
		// Three events 20ms apart at y 100: down at x, move to the midpoint, up at x2. From 20 to
		// 300 the move is at 160 and the distance is 280; from 100 to 120 it is only 20.
		long t = SystemClock.uptimeMillis();
		float mid = (x + x2) / 2;
		screen.onTouch(view, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 100, 0));
		screen.onTouch(view, MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, mid, 100, 0));
		screen.onTouch(view, MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x2, 100, 0));
	}
}
