/*
 * Drives the photo and upload screens the way a form uses them, and checks what each screen hands
 * back. The first test passes intents by hand from form to Photo, camera, form preview and
 * UploadDemoActivity. It then checks the preference keys and the request that reaches the backend.
 * The other tests cover a cancelled camera, a missing file and an empty file. MediaScanner is
 * registered before each test.
 */
package com.valvalio.appclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;

import com.valvalio.appclient.activity.archive.AddWorkLogActivity;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Photo and upload, as the input forms use them (here the work-log form); pictures decode as on a device. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoUploadTest {

	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * The device's media provider, which Android asks to scan the file a camera intent names (it answers with
	 * the file's own address here).
	 */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// method and extras are ignored; only arg, read as a file path, shapes the answer.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String s, String[] a) {
			return 0;
		}
	}

	@Before
	public void media() {
		// Registered before each test so that every camera intent the tests trigger finds a
		// provider under MediaStore.AUTHORITY.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
	}

	/**
	 * The intent UploadDemoActivity expects: the local file, the name to store it under (the
	 * upload adds .jpg) and the server folder, which gets upload/ put in front of it.
	 */
	private Intent upload(String filePath) {
		// as the forms' sendPhoto starts it
		return new Intent(app, UploadDemoActivity.class).putExtra("filePath", filePath).putExtra("newName", "20240501")
				.putExtra("path", "fz/dWorkDiary");
	}

	@Test
	public void aFormTakesAPhotoAndUploadsIt() throws Exception {
		Backend.fresh();
		Backend.loggedIn();
		// The key begins with latnId 25 as stored by loggedIn; its value fz reappears as the first
		// segment of the path checked below.
		app.getSharedPreferences("WADE_MOBILE_STORAGE_APP", 0).edit().putString("25sname", "fz").commit();
		SharedPreferences settings = app.getSharedPreferences("WADE_MOBILE_STORAGE", 0);

		AddWorkLogActivity form = Robolectric.buildActivity(AddWorkLogActivity.class).setup().get();
		Views.tap(form, R.id.im_photo_btn);
		// Picks the second item of the dialog that the photo button opens; that item must start
		// Photo for a result.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult toPhoto = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(Photo.class.getName(), toPhoto.intent.getComponent().getClassName());
		assertEquals("fz/dWorkDiary", toPhoto.intent.getStringExtra("path"));

		// a copy, as Android hands it (Photo answers with the intent it was started with)
		Photo photo = Robolectric.buildActivity(Photo.class, new Intent(toPhoto.intent)).setup().get();
		// Photo starts the camera for a result as soon as it is set up, so its first started
		// activity is the capture intent.
		ShadowActivity.IntentForResult camera = shadowOf(photo).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// EXTRA_OUTPUT is a file Uri, so its path is where the picture goes; Photo records that
		// path under p_t_fileName until the result arrives.
		File picture = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		assertEquals(picture.getPath(), settings.getString("p_t_fileName", ""));
		// the camera writes the picture (upright) and comes back
		picture.getParentFile().mkdirs();
		// A blank 480 x 640 JPEG is written where the camera would write it; its width of 480 is
		// halved in the preview.
		ImageIO.write(new BufferedImage(480, 640, BufferedImage.TYPE_INT_RGB), "jpg", picture);
		shadowOf(photo).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertTrue(photo.isFinishing());
		// Photo finishes with result code 17 and the path under fileName, and empties
		// p_t_fileName.
		assertEquals(17, shadowOf(photo).getResultCode());
		assertEquals(picture.getPath(), shadowOf(photo).getResultIntent().getStringExtra("fileName"));
		assertEquals("", settings.getString("p_t_fileName", ""));
		// the form shows the picture
		shadowOf(form).receiveResult(toPhoto.intent, 17, shadowOf(photo).getResultIntent());
		ImageView preview = (ImageView) form.findViewById(R.id.imageView_show_cameraOrcurrent);
		assertTrue(Backend.waitFor(() -> preview.getDrawable() instanceof BitmapDrawable));
		// The decoded preview is half the picture's width: 480 / 2 = 240.
		assertEquals(240, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());
		// saving the log sends the photo first
		((EditText) form.findViewById(R.id.accnbr)).setText("18900000001");
		((EditText) form.findViewById(R.id.custname)).setText("张一");
		Views.tap(form, R.id.save_btn);
		// Save starts the upload screen for a result, with the photo's path as filePath.
		assertEquals(picture.getPath(), shadowOf(form).getNextStartedActivityForResult().intent.getStringExtra("filePath"));

		UploadDemoActivity sending = Robolectric.buildActivity(UploadDemoActivity.class, upload(picture.getPath()))
				.setup().get();
		assertTrue(Backend.waitFor(sending::isFinishing));
		// Code 18 with isSuccess true marks a finished upload; p_fileName is folder + "/" + name +
		// ".jpg", here fz/dWorkDiary/20240501.jpg.
		assertEquals(18, shadowOf(sending).getResultCode());
		assertTrue(shadowOf(sending).getResultIntent().getBooleanExtra("isSuccess", false));
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		assertEquals("fz/dWorkDiary/20240501.jpg", settings.getString("p_fileName", ""));
		String log = Backend.requests();
		// The request log shows newName with .jpg added and filePath with upload/ in front of the
		// folder.
		assertTrue(log, log.contains("POST /appservice/uploadHttpServlet?newName=20240501.jpg&filePath=upload/fz/dWorkDiary"));
	}

	@Test
	public void aCancelledCameraOrAFailedUploadReturnsNothing() throws Exception {
		Backend.fresh();
		// A bare intent, then a cancelled camera: Photo must finish with RESULT_CANCELED instead
		// of 17.
		Photo photo = Robolectric.buildActivity(Photo.class, new Intent(app, Photo.class)).setup().get();
		ShadowActivity.IntentForResult camera = shadowOf(photo).getNextStartedActivityForResult();
		shadowOf(photo).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
		assertTrue(photo.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(photo).getResultCode());

		// A path with no file behind it still ends with code 18, but with isSuccess false and the
		// failure toast.
		UploadDemoActivity sending = Robolectric.buildActivity(UploadDemoActivity.class, upload("/no/such/file.jpg"))
				.setup().get();
		assertTrue(Backend.waitFor(sending::isFinishing));
		assertEquals(18, shadowOf(sending).getResultCode());
		assertFalse(shadowOf(sending).getResultIntent().getBooleanExtra("isSuccess", true));
		assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anEmptyPhotoFileIsSentWithoutCrashing() throws Exception {
		Backend.fresh();
		// createTempFile leaves a zero-byte file; the progress text must read 0% and the screen
		// must still finish with 18.
		File empty = File.createTempFile("pic", ".jpg");
		UploadDemoActivity sending = Robolectric.buildActivity(UploadDemoActivity.class, upload(empty.getPath()))
				.setup().get();
		assertTrue(Backend.waitFor(sending::isFinishing));
		assertEquals("0%", Views.text(sending, R.id.fileTextView));
		assertEquals(18, shadowOf(sending).getResultCode());
	}
}
