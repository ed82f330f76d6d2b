/*
 * Drives the showcase app from MainActivity through its product screens, with Backend serving JSON
 * answers and PNG files from a fresh folder. @Before publishes a login returning token TK9, a menu
 * of ten products with ids 101 to 110 plus six entries 1011 to 1016 under product 101, and
 * backgrounds for the home screen and product 101. Each test opens screens by tapping tiles and
 * waits with Backend.waitFor for loads made off the main thread. It then checks both what the
 * screen shows and the request log, where every call after login carries TK9. Helpers build the
 * gallery answers and write the images.
 */
package com.velbelia.otherdemo;

import static com.valvalio.appclient.Views.click;
import static com.valvalio.appclient.Views.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsavan.utils.HttpUtils;
import com.valvalio.appclient.Backend;
import com.valvalio.appclient.Views;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The product showcase, driven from its home screen against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShowcaseTest {

	/**
	 * Base of every URL the answers point at; the screens fetch images and videos from here, so it
	 * must match the port Backend serves.
	 */
	private static final String BASE = "http://127.0.0.1:18080/appservice/";
	/**
	 * Product names in tile order: PRODUCTS[i] gets menu id 101 + i and appears on tile TILES[i].
	 */
	private static final String[] PRODUCTS = { "外勤助手", "天翼看店", "总机云", "翼机通", "教育云", "综合办公", "天翼对讲",
			"车管专家", "农技宝", "加密通信" };
	private static final String[] TILES = { "one_lay", "two_lay", "three_lay", "four_lay", "five_lay", "six_lay",
			"seven_lay", "eight_lay", "nine_lay", "ten_lay" };

	/**
	 * The folder Backend.fresh returns, into which png writes the images the answers link to.
	 */
	private File folder;

	/** The showcase's login, its menu (products 101..110; 外勤助手 has the six entries 1011..1016) and backgrounds. */
	@Before
	public void serveShowcase() throws Exception {
		folder = Backend.fresh();
		// TK9 is the token every later request must carry, as the log checks show.
		Backend.put("login.json", "{\"success\":true,\"token\":\"TK9\",\"user\":{\"userId\":\"u1\",\"empId\":\"e1\","
				+ "\"account\":\"001\",\"mobile\":\"13900000000\"}}");
		// Each menu item is appended with a trailing comma, which the substring below removes; for
		// example, product index 2 gives {"id":103,"parentId":0,...}.
		StringBuilder menus = new StringBuilder();
		for (int i = 0; i < PRODUCTS.length; i++) {
			menus.append("{\"id\":").append(101 + i).append(",\"parentId\":0,\"name\":\"").append(PRODUCTS[i]).append("\"},");
		}
		// Entries get ids 1011 + i under parent 101, so the sixth entry, on six_lay, is 1016.
		String[] entries = { "产品介绍", "成功案例", "产品视频", "互动体验", "在线体验", "产品文档" };
		for (int i = 0; i < entries.length; i++) {
			menus.append("{\"id\":").append(1011 + i).append(",\"parentId\":101,\"name\":\"").append(entries[i]).append("\"},");
		}
		Backend.put("menu.json", "{\"success\":true,\"menus\":[" + menus.substring(0, menus.length() - 1) + "]}");
		// background?token=..&type=1 (home) and background?token=..&menuId=101&type=3 (a product)
		Backend.put("background/1.json", "{\"success\":true,\"url\":\"" + BASE + "main_bg.png\"}");
		// The home background answer names its image under url and the product one under imageUrl,
		// and the screens read each key.
		Backend.put("background/101.json", "{\"success\":true,\"imageUrl\":\"" + BASE + "two_bg.png\"}");
		// Widths 8 and 6 tell the two backgrounds apart in the checks on the loaded bitmap.
		png("main_bg.png", 8, 6);
		png("two_bg.png", 6, 8);
	}

	@Test
	public void homeLogsInShowsTheTenProductsAndATileOpensItsSubmenu() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// initialized and the drawable come from separate loads, so the test waits for both.
		assertTrue(Backend.waitFor(() -> main.initialized && main.bgImage.getDrawable() != null));

		for (int i = 0; i < TILES.length; i++) {
			RelativeLayout tile = (RelativeLayout) main.findViewById(id(main, TILES[i]));
			// A tile's first child is its title text.
			assertEquals(PRODUCTS[i], ((TextView) tile.getChildAt(0)).getText().toString());
		}
		assertEquals(8, ((BitmapDrawable) main.bgImage.getDrawable()).getBitmap().getWidth());
		String log = Backend.requests();
		// The login goes out as a POST with account=001 in its body.
		assertTrue(log, log.contains("POST /appservice/login body: ") && log.contains("account=001"));
		assertTrue(log, log.contains("GET /appservice/menu?token=TK9"));
		// the background is asked for with the token of the login, not before it
		assertTrue(log, log.contains("GET /appservice/background?token=TK9&type=1"));
		assertTrue(log, log.contains("GET /appservice/main_bg.png?token=TK9"));
		// No request went out before the login's token was known.
		assertFalse(log, log.contains("token=null"));

		Views.tap(main, id(main, "three_lay"));
		Intent third = shadowOf(main).getNextStartedActivity();
		assertEquals(OtherTwoActivity.class.getName(), third.getComponent().getClassName());
		// Tile three_lay is the third product, so its screen gets menu id 103 as an int extra.
		assertEquals(103, third.getIntExtra("menuId", 0));

		OtherTwoActivity product = open(main, "one_lay", OtherTwoActivity.class);
		assertEquals(101, product.menuId);
		// The product screen loads the imageUrl of background/101.json, two_bg.png, which is 6
		// pixels wide.
		assertTrue(Backend.waitFor(() -> product.imageView.getDrawable() != null));
		assertEquals(6, ((BitmapDrawable) product.imageView.getDrawable()).getBitmap().getWidth());
		assertTrue(Backend.requests().contains("GET /appservice/background?token=TK9&menuId=101&type=3"));
	}

	@Test
	public void introductionAndDocumentsOpenAsPagedGalleries() throws Exception {
		// The intro and pro answers list three pages and two pages; each page's image must exist
		// in the folder.
		Backend.put("intro.json", pages("i1.png", "i2.png", "i3.png"));
		Backend.put("pro.json", pages("d1.png", "d2.png"));
		for (String name : new String[] { "i1.png", "i2.png", "i3.png", "d1.png", "d2.png" }) {
			png(name, 5, 5);
		}
		OtherTwoActivity product = product();

		Photos intro = open(product, "one_lay", Photos.class);
		// Waits until the indicators exist and page 0's image has its background set from the
		// downloaded PNG.
		assertTrue(Backend.waitFor(() -> intro.indicators != null && pageImage(intro, 0).getBackground() != null));
		ViewPager pager = (ViewPager) intro.findViewById(id(intro, "view_pager"));
		assertEquals(3, pager.getAdapter().getCount());
		ViewGroup dots = (ViewGroup) intro.findViewById(id(intro, "indicator"));
		// One indicator dot per page.
		assertEquals(3, dots.getChildCount());
		assertTrue(Backend.requests().contains("GET /appservice/intro?token=TK9&menuId=1011"));
		assertTrue(Backend.requests().contains("GET /appservice/i1.png?token=TK9"));

		pager.setCurrentItem(1);
		// Moving to page 1 turns its dot white (0xFFFFFFFF) and the previous dot grey
		// (0xFF9E9E9E).
		assertEquals(0xFFFFFFFF, color(intro.indicators[1]));
		assertEquals(0xFF9E9E9E, color(intro.indicators[0]));

		Photos docs = open(product, "six_lay", Photos.class);
		assertTrue(Backend.waitFor(() -> docs.indicators != null && pageImage(docs, 0).getBackground() != null));
		assertEquals(2, ((ViewPager) docs.findViewById(id(docs, "view_pager"))).getAdapter().getCount());
		// six_lay is entry 1016, whose gallery comes from pro.
		assertTrue(Backend.requests().contains("GET /appservice/pro?token=TK9&menuId=1016"));
	}

	@Test
	public void aGalleryThatGetsNoPagesSaysSo() throws Exception {
		// menuId goes in as a String here, and this test serves no intro answer, so the gallery
		// gets no pages.
		Intent intro = new Intent().putExtra("menuId", "1011").putExtra("menuName", "产品介绍");
		Photos photos = Robolectric.buildActivity(Photos.class, intro).setup().get();
		assertTrue(Backend.waitFor(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast())));
		// No indicators are built when the load fails.
		assertNull(photos.indicators);
	}

	@Test
	public void successCasesListBySectorAndAHotCaseOpensItsPictures() throws Exception {
		// The sector lists hold only ids, while titles and hot flags sit in detail.aList and
		// result.demoList; the list items below show the two are joined by id.
		Backend.put("succ-list.json", "{\"success\":true,"
				+ "\"categories\":{\"govList\":[{\"id\":\"s1\"},{\"id\":\"s2\"}],\"shopList\":[{\"id\":\"s3\"}]},"
				+ "\"detail\":{\"aList\":[{\"id\":\"s1\",\"title\":\"市政务中心\",\"hot\":\"true\"},"
				+ "{\"id\":\"s2\",\"title\":\"区税务局\",\"hot\":\"false\"}]},"
				+ "\"result\":{\"demoList\":[{\"id\":\"s3\",\"title\":\"连锁超市\",\"hot\":\"true\"}]}}");
		Backend.put("background/1012.json", "{\"success\":true,\"url\":\"" + BASE + "succ_bg.png\"}");
		png("succ_bg.png", 7, 7);
		Backend.put("succ-info/s1.json", pages("c1.png", "c2.png"));
		png("c1.png", 5, 5);
		OtherTwoActivity product = product();

		Other_SuccessDemoActivity cases = open(product, "two_lay", Other_SuccessDemoActivity.class);
		assertTrue(Backend.waitFor(() -> cases.data != null && cases.imageView.getDrawable() != null));
		assertTrue(Backend.requests().contains("GET /appservice/succ-list?token=TK9&menuId=1012"));
		assertEquals("政府", cases.zhengfuText.getText().toString());
		assertEquals("店铺", cases.jinrongText.getText().toString());
		// Only two sectors came back, so the third layout stays invisible.
		assertEquals(View.INVISIBLE, cases.lay3.getVisibility());
		assertEquals(2, cases.zhengfuList.getAdapter().getCount());
		View hot = cases.zhengfuList.getAdapter().getView(0, null, cases.zhengfuList);
		View plain = cases.zhengfuList.getAdapter().getView(1, null, cases.zhengfuList);
		assertEquals("市政务中心", ((TextView) hot.findViewById(id(cases, "title"))).getText().toString());
		assertEquals(View.VISIBLE, hot.findViewById(id(cases, "hotx")).getVisibility());
		// A hot value of "true" shows the hotx marker, and "false" removes it entirely (GONE).
		assertEquals(View.GONE, plain.findViewById(id(cases, "hotx")).getVisibility());

		// a case that is not hot opens nothing; the shop's hot case opens with its own id
		cases.zhengfuList.performItemClick(plain, 1, 1);
		// A case whose hot flag is false starts no activity.
		assertNull(shadowOf(cases).getNextStartedActivity());
		click(cases.jinrongList, 0);
		assertEquals("s3", shadowOf(cases).getNextStartedActivity().getStringExtra("succId"));

		click(cases.zhengfuList, 0);
		Intent next = shadowOf(cases).getNextStartedActivity();
		// A hot case starts the gallery titled as a case detail, which loads from succ-info by the
		// case's id.
		assertEquals("案例详情", next.getStringExtra("menuName"));
		Photos pictures = Robolectric.buildActivity(Photos.class, next).setup().get();
		assertTrue(Backend.waitFor(() -> pictures.indicators != null && pageImage(pictures, 0).getBackground() != null));
		assertEquals(2, pictures.indicators.length);
		assertTrue(Backend.requests().contains("GET /appservice/succ-info?token=TK9&succId=s1"));
	}

	@Test
	public void productVideoGoesToThePlayerAndTheInteractiveVideoPlaysInTheApp() throws Exception {
		Backend.put("video.json", "{\"success\":true,\"detail\":{\"url\":\"" + BASE + "product.MP4\"}}");
		Backend.put("act.json", "{\"success\":true,\"detail\":{\"url\":\"" + BASE + "act.mp4\"}}");
		OtherTwoActivity product = product();

		Other_VideoActivity video = open(product, "three_lay", Other_VideoActivity.class);
		// The video screen hands the URL to an outside player with ACTION_VIEW; it waits because
		// the URL is fetched first.
		assertTrue(Backend.waitFor(() -> shadowOf(video).peekNextStartedActivity() != null));
		Intent play = shadowOf(video).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals(BASE + "product.MP4", play.getDataString());
		// The upper-case .MP4 still gets the video/mp4 type.
		assertEquals("video/mp4", play.getType());
		assertTrue(Backend.requests().contains("GET /appservice/video?token=TK9&menuId=1013"));

		Other_VideoPlayerActivity player = open(product, "four_lay", Other_VideoPlayerActivity.class);
		assertTrue(Backend.waitFor(() -> shadowOf(player.videoView).getVideoURIString() != null));
		assertEquals(BASE + "act.mp4", shadowOf(player.videoView).getVideoURIString());
		assertTrue(Backend.requests().contains("GET /appservice/act?token=TK9&menuId=1014"));
		// the player reports its rate, then the end of buffering, which starts the playback
		android.media.MediaPlayer.OnInfoListener info = ReflectionHelpers.getField(player.videoView, "mOnInfoListener");
		// The listener is taken from the VideoView by reflection and fed the Vitamio info codes
		// directly.
		info.onInfo(null, io.vov.vitamio.MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED, 120);
		// A rate of 120 shows as "120kb/s" followed by two spaces.
		assertEquals("120kb/s  ", ((TextView) player.findViewById(id(player, "download_rate"))).getText().toString());
		info.onInfo(null, io.vov.vitamio.MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
		assertTrue(player.videoView.isPlaying());
		// The end of buffering also hides the probar progress view.
		assertEquals(View.GONE, player.findViewById(id(player, "probar")).getVisibility());
	}

	@Test
	public void onlineDemoPageOpensInTheWebView() throws Exception {
		Backend.put("demo.json", "{\"success\":true,\"content\":\"" + BASE + "demo.html\"}");
		OtherTwoActivity product = product();

		Other_WebActivity web = open(product, "five_lay", Other_WebActivity.class);
		android.webkit.WebView view = (android.webkit.WebView) web.findViewById(id(web, "web"));
		assertTrue(Backend.waitFor(() -> shadowOf(view).getLastLoadedUrl() != null));
		// The web view loads the content URL given in the answer.
		assertEquals(BASE + "demo.html", shadowOf(view).getLastLoadedUrl());
		assertTrue(Backend.requests().contains("GET /appservice/demo?token=TK9&menuId=1015"));

		Views.tap(web, id(web, "btn_back"));
		// btn_back finishes the screen.
		assertTrue(web.isFinishing());
	}

	@Test
	public void menuAnsweredWithAnErrorTextLeavesTheTilesInert() throws Exception {
		// The menu answer is plain text rather than JSON.
		Backend.put("menu", "网络异常！");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// the background comes after the menu, so once it shows, the menu's answer has been handled
		assertTrue(Backend.waitFor(() -> main.bgImage.getDrawable() != null));
		assertTrue(Backend.requests().contains("GET /appservice/menu?token=TK9"));
		// The menu's failure leaves initialized false and shows the load-failure toast.
		assertFalse(main.initialized);
		assertEquals("加载失败", ShadowToast.getTextOfLatestToast());

		Views.tap(main, id(main, "one_lay"));
		// Tiles start nothing until a menu has loaded.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void aRequestThatCannotConnectOrStallsGivesNoBody() throws Exception {
		// Port 1 refuses the connection, and HttpUtils gives null instead of throwing.
		assertNull(HttpUtils.get("http://127.0.0.1:1/appservice/menu?token=TK9"));
		// a server that takes the request and never answers: the read times out
		try (ServerSocket silent = new ServerSocket(0)) {
			// Port 0 lets the system pick a free port; the socket accepts connections into its
			// backlog, but nothing ever reads from them or answers.
			String url = "http://127.0.0.1:" + silent.getLocalPort() + "/appservice/menu?token=TK9";
			// The 40-second bound makes the test fail instead of hanging if HttpUtils never gives
			// up.
			assertNull(CompletableFuture.supplyAsync(() -> HttpUtils.get(url)).get(40, TimeUnit.SECONDS));
		}
	}

	/** Opens the showcase, waits for its login and menu, and taps 外勤助手. */
	private OtherTwoActivity product() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waits only for the menu, since tapping a tile before initialized is set starts nothing.
		assertTrue(Backend.waitFor(() -> main.initialized));
		return open(main, "one_lay", OtherTwoActivity.class);
	}

	/** Taps the tile and starts the screen it asks for. */
	private static <T extends Activity> T open(Activity from, String tile, Class<T> screen) {
		Views.tap(from, id(from, tile));
		// Views.open starts the screen the tap asked for, typed as screen.
		return Views.open(from, screen);
	}

	private static ImageView pageImage(Photos photos, int page) {
		// Reaches into the adapter's views list for the page's layout, then finds its image view.
		View view = (View) ((PhotoPagerAdapter) ((ViewPager) photos.findViewById(id(photos, "view_pager")))
				.getAdapter()).views.get(page);
		return (ImageView) view.findViewById(id(photos, "image"));
	}

	private static int color(View dot) {
		// A dot's color is read from its GradientDrawable background.
		return ((GradientDrawable) dot.getBackground()).getColor().getDefaultColor();
	}

	private static String pages(String... images) {
		StringBuilder items = new StringBuilder();
		for (String image : images) {
			// Items are joined with commas; for example, pages("a.png") gives
			// {"success":true,"items":[{"imageUrl":BASE + "a.png"}]}.
			items.append(items.length() == 0 ? "" : ",").append("{\"imageUrl\":\"").append(BASE).append(image).append("\"}");
		}
		return "{\"success\":true,\"items\":[" + items + "]}";
	}

	/** A PNG of the given size in the stand-in's folder. */
	private void png(String name, int width, int height) throws Exception {
		// A new TYPE_INT_RGB image is all black; only its size matters to the checks.
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		Files.write(new File(folder, name).toPath(), out.toByteArray());
	}
}
