/*
 * Covers the companion-app screens: the software manager's pager lists, an app's detail page,
 * downloading an APK from Backend behind a ProgressBarDialog, and the installer intent for the
 * saved file. login serves two APK bodies of known length with external storage mounted. It also
 * deletes both files from external storage, so each test begins with nothing downloaded. Helpers
 * find a pager list by the button text of its first row and wait for the next started intent
 * before reading it.
 */
package com.valvalio.appclient.activity.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.appclient.Backend;
import com.valvalio.appclient.R;
import com.valvalio.appclient.Views;
import com.valvalio.appclient.tools.ProgressBarDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Companion apps: the catalogue (addresses from the setting), an app's details, download with progress, install. */
@RunWith(RobolectricTestRunner.class)
public class CompanionAppsTest {

	@Before
	public void login() throws Exception {
		Backend.fresh();
		Backend.loggedIn();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Each repeated unit is 8 characters, so the bodies are 8×500 = 4000 and 8×700 = 5600
		// bytes, the file lengths asserted after download.
		Backend.put("Gis.apk", "GIS-APK-".repeat(500));
		Backend.put("CSS-M.apk", "CSSM-APK".repeat(700));
		// Removes copies left by an earlier test; otherwise the download would first ask whether
		// to replace the file.
		new File(Environment.getExternalStorageDirectory(), "Gis.apk").delete();
		new File(Environment.getExternalStorageDirectory(), "CSS-M.apk").delete();
	}

	/** Nothing in the app starts the software manager: it opens through the manifest. */
	private static SoftManagerActivity openManager() {
		return Robolectric.buildActivity(SoftManagerActivity.class).setup().get();
	}

	/**
	 * Collects ListViews depth-first and does not look inside a ListView it has already found.
	 */
	private static void lists(View view, List<ListView> found) {
		if (view instanceof ListView) {
			found.add((ListView) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				lists(((ViewGroup) view).getChildAt(i), found);
			}
		}
	}

	/** The pager's list whose rows carry the given button word (下载 catalogue, 安装 downloaded). */
	private static ListView list(SoftManagerActivity manager, String button) {
		// Returns the first list that has at least one row and whose first row's button reads the
		// given word. It returns null when there is none yet, so callers can wait for the second
		// page to fill.
		List<ListView> found = new ArrayList<>();
		lists(manager.findViewById(R.id.viewpager), found);
		for (ListView list : found) {
			if (list.getAdapter() != null && list.getAdapter().getCount() > 0 && button.equals(button(list, 0).getText().toString())) {
				return list;
			}
		}
		return null;
	}

	private static TextView button(ListView list, int position) {
		// Builds a fresh row view with a null convertView and returns its button, so clicks act
		// through the adapter's listener.
		return (TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.download_item_button);
	}

	private static Intent installerFrom(Activity activity) {
		// peek leaves the intent in place while waiting, and get then removes it so the next call
		// sees only newer starts.
		assertTrue(Backend.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Checks a VIEW intent with the APK MIME type and a file URI under external storage.
	 */
	private static void assertInstalls(Intent installer, String apk) {
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), apk)), installer.getData());
	}

	@Test
	public void catalogueShowsDetailsDownloadsWithProgressAndHandsTheApkToTheInstaller() throws Exception {
		SoftManagerActivity manager = openManager();
		ListView catalogue = list(manager, "下载");
		assertEquals(2, catalogue.getAdapter().getCount());
		View cssRow = catalogue.getAdapter().getView(1, null, catalogue);
		assertTrue(((TextView) cssRow.findViewById(R.id.download_item_name)).getText().toString().equals("CSS-M.apk"));

		// the second app's details
		cssRow.performClick();
		Intent detailIntent = shadowOf(manager).getNextStartedActivity();
		assertEquals(SoftDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
		SoftDetailActivity detail = Robolectric.buildActivity(SoftDetailActivity.class, detailIntent).setup().get();
		assertEquals("CSS-M.apk", ((TextView) detail.findViewById(R.id.textview1)).getText().toString());
		assertEquals("版本 1.0", ((TextView) detail.findViewById(R.id.textview3)).getText().toString());
		assertEquals("CSS-M apk 下载", ((TextView) detail.findViewById(R.id.textview4)).getText().toString());
		Views.tap(detail, R.id.button);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressBarDialog);
		assertInstalls(installerFrom(detail), "CSS-M.apk");
		// The installer starts before the progress dialog is known to be closed, so the dismissal
		// is waited for separately.
		assertTrue(Backend.waitFor(() -> !progress.isShowing()));
		assertEquals(5600, new File(Environment.getExternalStorageDirectory(), "CSS-M.apk").length());
		assertTrue(Backend.requests().contains("GET /app/soft/android/v0.9.6/CSS-M.apk"));

		// the first app from the catalogue's own button
		button(catalogue, 0).performClick();
		assertInstalls(installerFrom(manager), "Gis.apk");
		assertEquals(4000, new File(Environment.getExternalStorageDirectory(), "Gis.apk").length());

		// already there: asked first, and "no" downloads nothing
		button(catalogue, 0).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("文件已存在，是否下载最新版本", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("已取消下载", ShadowToast.getTextOfLatestToast());

		// the second page lists the downloaded APKs, each with an install button
		Views.tap(manager, R.id.tv_2);
		assertTrue(Backend.waitFor(() -> list(manager, "安装") != null));
		ListView downloaded = list(manager, "安装");
		assertEquals(2, downloaded.getAdapter().getCount());
		// For an APK that is still on storage, the install button shows a toast and starts the
		// installer directly.
		button(downloaded, 1).performClick();
		assertEquals("文件已存在，可直接安装", ShadowToast.getTextOfLatestToast());
		assertInstalls(shadowOf(manager).getNextStartedActivity(), "CSS-M.apk");
		// an APK removed since then is not handed to the installer
		new File(Environment.getExternalStorageDirectory(), "Gis.apk").delete();
		button(downloaded, 0).performClick();
		assertNull(shadowOf(manager).getNextStartedActivity());
	}

	@Test
	public void withoutAnSdCardNothingIsDownloadedOrInstalled() throws Exception {
		// With storage removed, the download shows and closes its dialog but requests nothing,
		// writes no file and starts no installer.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		SoftManagerActivity manager = openManager();
		button(list(manager, "下载"), 1).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(Backend.waitFor(() -> !progress.isShowing()));
		assertNull(shadowOf(manager).getNextStartedActivity());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "CSS-M.apk").exists());
		assertFalse(Backend.requests().contains("CSS-M.apk"));
	}
}
