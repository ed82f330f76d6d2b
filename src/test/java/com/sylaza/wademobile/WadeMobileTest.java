package com.sylaza.wademobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;
import android.telephony.SmsManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.sylaza.wademobile.frame.PluginManager;
import com.sylaza.wademobile.func.MobilePosition;
import com.sylaza.wademobile.tools.MobileConfig;
import com.valvalio.appclient.Backend;
import com.valvalio.appclient.PhotoUploadTest;
import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.WebViewGalleryActivity;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The hybrid page framework: a page's JavaScript calls PluginManager.exec, mapped through mobileconfig.xml's ACTIONS. */
@RunWith(RobolectricTestRunner.class)
public class WadeMobileTest {

	private PageHost host;
	private WebView page;
	private PluginManager bridge;

	@Before
	public void openThePage() throws Exception {
		Backend.fresh();
		host = Robolectric.buildActivity(PageHost.class).setup().get();
		page = (WebView) host.findViewById(R.id.webview);
		bridge = (PluginManager) shadowOf(page).getJavascriptInterface("PluginManager");
	}

	/**
	 * PluginManager.exec(action, callbackKey, jsonParams, wait), called as a page's JavaScript calls it: on the
	 * WebView's bridge thread (a thread with its own looper), and only if the method is marked
	 * {@code @JavascriptInterface} (Android 4.2 and later hide the other methods from the page).
	 */
	private String exec(String action, String params) throws Exception {
		Method exec = bridge.getClass().getMethod("exec", String.class, String.class, String.class, long.class);
		assertTrue("a page can't reach exec", exec.isAnnotationPresent(JavascriptInterface.class));
		HandlerThread javaBridge = new HandlerThread("JavaBridge");
		javaBridge.start();
		String[] answer = new String[1];
		CountDownLatch done = new CountDownLatch(1);
		new Handler(javaBridge.getLooper()).post(() -> {
			answer[0] = bridge.exec(action, "cb1", params, 0);
			done.countDown();
		});
		done.await(5, TimeUnit.SECONDS);
		Backend.waitFor(() -> true);
		return answer[0];
	}

	@Test
	public void aPageRunsThePluginActionsThroughTheBridge() throws Exception {
		assertEquals(MobileConfig.getInstance().getAppWebBaseUrl() + "pages/index.html", shadowOf(page).getLastLoadedUrl());
		String ok = "{status:1";

		// MobileApp: storage and files
		assertTrue(exec("addLocalStorage", "['user','zs01']").startsWith(ok));
		assertEquals("zs01", host.getSharedPreferences("WADE_MOBILE_STORAGE", 0).getString("user", ""));
		assertTrue(exec("getLocalStorage", "['user','']").contains("zs01"));
		exec("addSessionStorage", "['step','2']");
		assertTrue(exec("getSessionStorage", "['step','']").contains("message:\"2\""));
		String written = exec("writeFile", "['第一行','note.txt',0]");
		assertTrue(written, written.startsWith(ok) && written.contains("note.txt"));
		assertEquals("第一行", Files.readString(new File(host.getFilesDir(), "note.txt").toPath()));
		assertTrue(exec("readFile", "['note.txt',0]").contains("第一行"));

		// MobileBasic: call, sms, loadUrl
		exec("call", "['10086',1]");
		Intent dial = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:10086", dial.getDataString());
		exec("sms", "['10086','查话费',0]");
		Intent sms = shadowOf(host).getNextStartedActivity();
		assertEquals("10086", sms.getStringExtra("address"));
		assertEquals("查话费", sms.getStringExtra("sms_body"));
		assertTrue(exec("sms", "['10001','余额',1]").startsWith(ok));
		assertEquals("10001", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("余额"));
		String next = MobileConfig.getInstance().getAppWebBaseUrl() + "pages/two.html";
		exec("loadUrl", "['" + next + "']");
		assertTrue(Backend.waitFor(() -> next.equals(shadowOf(page).getLastLoadedUrl())));
		// links: the app's own pages open in the page, an outside site in the browser, away from the bridge
		String own = MobileConfig.getInstance().getAppWebBaseUrl() + "pages/three.html";
		String outside = "https://www.example.org/news.html";
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, own));
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, outside));
		assertEquals(outside, shadowOf(host).getNextStartedActivity().getDataString());
		assertEquals(own, shadowOf(page).getLastLoadedUrl());

		// the app's MobileUi: tips, alerts, sizes
		exec("tip", "['已保存',0]");
		assertEquals("已保存", ShadowToast.getTextOfLatestToast());
		exec("alert", "['保存成功','clearSessionStorage']");
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("保存成功", shadowOf(alert).getMessage().toString());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Backend.waitFor(() -> true);
		assertTrue(exec("getSessionStorage", "['step','none']").contains("message:\"none\""));
		assertTrue(exec("width", "[]").matches("\\{status:1,message:\"\\d+\".*"));
		// confirm: the page's question with its two buttons, each running its script in the page
		exec("confirm", "['删除这条记录?','提示','onDel(),onKeep()','删除,保留']");
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("删除这条记录?", shadowOf(confirm).getMessage().toString());
		assertEquals("保留", confirm.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Backend.waitFor(() -> "javascript:onDel();".equals(shadowOf(page).getLastLoadedUrl())));
		// the app's MobileUi: a single choice of the page's items, under its title
		exec("getChoice", "['宽带,固话,手机','1,2,3','业务类型']");
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("业务类型", shadowOf(choice).getTitle().toString());
		assertEquals("手机", choice.getListView().getAdapter().getItem(2).toString());

		// MobileNewWork: the network check and an upload to URL/UPLOAD
		assertTrue(exec("checkNetWork", "[]").contains("1"));
		File file = new File(host.getFilesDir(), "report.txt");
		Files.writeString(file.toPath(), "data");
		exec("uploadFile", "['" + file.getPath() + "']");
		assertTrue(Backend.waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(Backend.requests().contains("POST /appservice/uploadHttpServlet"));

		// MobilePosition: the last known place
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(26.08);
		here.setLongitude(119.3);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		// asynchronous: the answer comes back through the page's callback
		exec("getPosition", "[1]");
		assertTrue(Backend.waitFor(() -> shadowOf(page).getLastLoadedUrl().startsWith(
				"javascript:Wade.mobile.callback.success('cb1',{status:1,message:\"Location[gps 26.08")));
		// with a wait time the plug-in's own worker answers the callback
		new MobilePosition(host).execute("getPosition", "[1]", "cb2", 5000);
		assertTrue(Backend.waitFor(() -> shadowOf(page).getLastLoadedUrl().startsWith(
				"javascript:Wade.mobile.callback.success('cb2',{status:1,message:\"Location[gps 26.08")));

		// MobileCamera: the camera opens for the page (its answer comes through the callback)
		Robolectric.setupContentProvider(PhotoUploadTest.MediaScanner.class, MediaStore.AUTHORITY);
		assertEquals("", exec("getPhoto", "[1]"));
		ShadowActivity.IntentForResult camera = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		assertEquals(1, camera.requestCode);

		// an action the setting does not name
		assertTrue(exec("fly", "[]").contains("FLY(action)没有指定"));
	}

	@Test
	public void switchNavGalleryShowsThePagesAndReturnsThePickedOne() throws Exception {
		// a second page in the host's flipper, tagged with its address like the first
		ViewFlipper flipper = (ViewFlipper) host.findViewById(R.id.contentFlipper);
		String two = MobileConfig.getInstance().getAppWebBaseUrl() + "pages/two.html";
		WebView second = new WebView(host);
		second.setTag(two);
		flipper.addView(second);

		assertTrue(exec("switchNavGallery", "[]").startsWith("{status:1"));
		ShadowActivity.IntentForResult open = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(WebViewGalleryActivity.class.getName(), open.intent.getComponent().getClassName());
		WebViewGalleryActivity galleryScreen = Robolectric.buildActivity(WebViewGalleryActivity.class, open.intent).setup().get();
		Gallery gallery = (Gallery) galleryScreen.findViewById(R.id.navGallery);
		assertEquals(2, gallery.getAdapter().getCount());
		assertEquals(shadowOf(page).getLastLoadedUrl(), gallery.getAdapter().getView(0, null, gallery).getTag());
		ImageView thumb = (ImageView) gallery.getAdapter().getView(1, null, gallery);
		// half the page's size
		assertEquals(flipper.getWidth() / 2, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth());

		// the picked page goes back to the host, which shows it (openContentPage)
		gallery.performItemClick(thumb, 1, 1);
		assertTrue(galleryScreen.isFinishing());
		Intent picked = shadowOf(galleryScreen).getResultIntent();
		assertEquals(two, picked.getStringExtra("CALLBACK_URL"));
		assertEquals(0, flipper.getDisplayedChild());
		shadowOf(host).receiveResult(open.intent, shadowOf(galleryScreen).getResultCode(), picked);
		assertTrue(Backend.waitFor(() -> flipper.getCurrentView() == second));
	}
}
