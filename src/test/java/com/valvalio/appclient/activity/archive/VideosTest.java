/*
 * Tests for the promotional-video screen, opened from the second tile of the outside menu. The
 * newest-video query feeds the player, and the full list is grouped by video type into an
 * expandable list. In download mode a tapped child is fetched from the local Backend web port into
 * publicVideo on external storage. The download manager then shows it first as running and, after
 * its refresh, as finished. DownLoadFactory's instance is shared across screens and so is cleared
 * before each test.
 */
package com.valvalio.appclient.activity.archive;

import static com.valvalio.appclient.Views.tap;
import static com.valvalio.appclient.Views.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.VideoView;

import com.sylaza.wademobile.tools.MobileConfig;
import com.valvalio.appclient.Backend;
import com.valvalio.appclient.R;
import com.valvalio.appclient.Views;
import com.valvalio.appclient.activity.download.DownLoadFactory;
import com.valvalio.appclient.activity.download.DownVideoManagerActivity;
import com.valvalio.appclient.admin.OutMenuActivity;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Promotional videos: play the newest or a listed one, download one, follow the downloads. */
@RunWith(RobolectricTestRunner.class)
public class VideosTest {

	private String base;

	/**
	 * External storage must report mounted for the download to be written.
	 * DownLoadFactory.instance is cleared so no download or finished entry carries over from
	 * another test.
	 */
	@Before
	public void login() throws Exception {
		Backend.fresh();
		Backend.loggedIn("ifComputer", "0");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DownLoadFactory.instance = null;
		// Video URLs point at the Backend's web port, so the download request shows up in
		// Backend.requests().
		base = "http://127.0.0.1:" + MobileConfig.getInstance().getAppWebPort() + "/video/";
	}

	/**
	 * Builds one video as JSON. video("2", "营销案例", "校园营销", "xy.mp4") gives type 2, named 校园营销, at
	 * base + "xy.mp4".
	 */
	private String video(String type, String typeName, String name, String file) {
		return "{\"videoTypeId\":\"" + type + "\",\"videoType\":\"" + typeName + "\",\"videoName\":\"" + name
				+ "\",\"videoUrl\":\"" + base + file + "\"}";
	}

	private static PublicShowActivity openVideos() {
		OutMenuActivity menu = Robolectric.buildActivity(OutMenuActivity.class).setup().get();
		((GridView) menu.findViewById(R.id.gridview1)).performItemClick(null, 1, 1);
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(PublicShowActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(PublicShowActivity.class, intent).setup().get();
	}

	/** Taps child of group in an expandable list, the way the list does. */
	private static void clickChild(ExpandableListView list, int group, int child) {
		// The group is expanded first. Its children only have flat positions while it is expanded.
		list.expandGroup(group);
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		list.performItemClick(null, flat, child);
	}

	@Test
	public void newestVideoPlaysAListedOneIsPlayedOrDownloadedAndTheManagerFollowsIt() throws Exception {
		// The newest list holds kd.mp4, which the player must load. The full list holds three
		// videos in two types, so there are two groups, and group 0 has 天翼宽带 and 天翼高清.
		Backend.put("JSONSearch/QNewMcspVideoInfo.json", "[" + video("1", "产品宣传", "天翼宽带", "kd.mp4") + "]");
		Backend.put("JSONSearch/QAllMcspVideoInfo.json", "[" + video("1", "产品宣传", "天翼宽带", "kd.mp4") + ","
				+ video("1", "产品宣传", "天翼高清", "itv.mp4") + "," + video("2", "营销案例", "校园营销", "xy.mp4") + "]");
		// Ten characters repeated 300 times give a 3000-byte body, which the saved file's length
		// must match.
		Backend.put("xy.mp4", "0123456789".repeat(300));
		PublicShowActivity show = openVideos();
		VideoView player = (VideoView) show.findViewById(R.id.video_content);
		ExpandableListView list = (ExpandableListView) show.findViewById(R.id.list);
		assertTrue(Backend.waitFor(() -> list.getExpandableListAdapter() != null
				&& shadowOf(player).getVideoURIString() != null));
		assertEquals(base + "kd.mp4", shadowOf(player).getVideoURIString());
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
		assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
		assertEquals("天翼高清", list.getExpandableListAdapter().getChild(0, 1));
		assertTrue(text(list.getExpandableListAdapter().getGroupView(1, false, null, list)).contains("营销案例"));
		assertTrue(Backend.requests().contains("JSONSearch?QType=QNewMcspVideoInfo&state=A"));

		clickChild(list, 0, 1);
		assertEquals(base + "itv.mp4", shadowOf(player).getVideoURIString());

		// download mode: a tap downloads the video into publicVideo
		Views.shown(show.findViewById(R.id.img_downlaod));
		tap(show, R.id.img_downlaod);
		ExpandableListView downList = (ExpandableListView) show.findViewById(R.id.downlist);
		assertEquals(View.VISIBLE, downList.getVisibility());
		assertEquals(View.GONE, list.getVisibility());
		// Group 1, child 0 is 校园营销. It is saved under its video name, with no extension.
		clickChild(downList, 1, 0);
		File saved = new File(Environment.getExternalStorageDirectory(), "publicVideo/校园营销");
		assertTrue(Backend.waitFor(() -> DownLoadFactory.getInstance().getFinishMap().containsKey("校园营销")));
		assertEquals(3000, saved.length());
		assertTrue(Backend.requests().contains("GET /video/xy.mp4"));

		tap(show, R.id.download_manager);
		Intent managerIntent = shadowOf(show).getNextStartedActivity();
		assertEquals(DownVideoManagerActivity.class.getName(), managerIntent.getComponent().getClassName());
		DownVideoManagerActivity manager = Robolectric.buildActivity(DownVideoManagerActivity.class, managerIntent).setup().get();
		ListView downloading = (ListView) manager.findViewById(R.id.download_listview);
		ListView finished = (ListView) manager.findViewById(R.id.download_finish_listview);
		// Right after opening, the finished download is still listed as running. Only the
		// manager's refresh moves it.
		assertEquals(1, downloading.getAdapter().getCount());
		assertTrue(text(downloading.getAdapter().getView(0, null, downloading)).contains("校园营销|"));
		// the refresh moves it to the finished list
		assertTrue(Backend.waitFor(() -> finished.getAdapter().getCount() == 1 && downloading.getAdapter().getCount() == 0));
		tap(manager, R.id.download_finish_layout);
		assertEquals(View.VISIBLE, finished.getVisibility());
		assertTrue(text(finished.getAdapter().getView(0, null, finished)).contains("校园营销|"));
		assertTrue(text(finished.getAdapter().getView(0, null, finished)).contains("|100%|"));
		manager.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

		// a later visit still lists the finished download
		tap(show, R.id.download_manager);
		DownVideoManagerActivity again = Robolectric.buildActivity(DownVideoManagerActivity.class,
				shadowOf(show).getNextStartedActivity()).setup().get();
		// On the second visit there is nothing in progress, so the toast appears, but the finished
		// list still shows the download.
		assertEquals("暂无下载任务", ShadowToast.getTextOfLatestToast());
		ListView finishedAgain = (ListView) again.findViewById(R.id.download_finish_listview);
		assertTrue(Backend.waitFor(() -> finishedAgain.getAdapter().getCount() == 1));
		again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

		// back leaves the download mode first
		assertTrue(show.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, downList.getVisibility());
		assertFalse(show.isFinishing());
	}

	@Test
	public void noVideosSaysSoAndTheProductShowPageOpensThroughTheManifest() throws Exception {
		// With no stubs, the screen shows "无视频信息!" and never sets a list adapter.
		PublicShowActivity show = openVideos();
		assertTrue(Backend.waitFor(() -> "无视频信息!".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(null, ((ExpandableListView) show.findViewById(R.id.list)).getExpandableListAdapter());
		// nothing starts the product show page
		assertFalse(Robolectric.buildActivity(PoroductShowActivity.class).setup().get().isFinishing());
	}
}
