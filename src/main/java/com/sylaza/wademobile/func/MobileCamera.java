/*
 * Lets the web page take a photo, pick an image or upload an image file. For photos and picks,
 * execute records the callback and action in fields and starts the camera or picker with
 * requestType as the request code. It returns NO_RESULT with needCallback set, so the answer comes
 * later. onActivityResult reads those fields back and sends success with either a Base64 JPEG
 * (DATA_URL) or the file path (FILE_URI). Because this state lives in instance fields, a new
 * request made before the earlier result arrives replaces it. uploadPhoto posts on a background
 * thread and reports through the same stored callback.
 */
package com.sylaza.wademobile.func;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.sylaza.wademobile.basic.WadeMobileActivity;
import com.sylaza.wademobile.frame.Plugin;
import com.sylaza.wademobile.frame.PluginResult;
import com.sylaza.wademobile.frame.PluginResult.Status;
import com.sylaza.wademobile.tools.MobileHttp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONArray;

/**
 * @Comments 照相机插件 getPhoto/getPicture/uploadPhoto
 */
public class MobileCamera extends Plugin {

	/**
	 * Shared by every decode in the class: inSampleSize 2 halves width and height, keeping a
	 * quarter of the pixels. inTempStorage gives the decoder a 3 MB scratch buffer.
	 */
	public static BitmapFactory.Options opts = new BitmapFactory.Options();

	static {
		opts.inSampleSize = 2;
		opts.inTempStorage = new byte[3 * 1024 * 1024];
	}
	public String callback;
	private Function func;
	private Uri imageUri;
	/**
	 * JPEG quality on the 0–100 scale used by processPicture.
	 */
	private int quality = 80;
	/**
	 * Set from the first argument and passed as the activity request code, so onActivityResult
	 * gets it back as requestCode: 0 means Base64 data, 1 means a file path.
	 */
	private int requestType = DATA_URL;
	private static final int DATA_URL = 0;
	private static final int FILE_URI = 1;
	private static final int BASE64 = 0;
	/**
	 * Photo names are timestamped to the second.
	 */
	private static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");

	public MobileCamera(WadeMobileActivity context) {
		super(context);
	}

	@Override
	public PluginResult execute(String action, String params, String callback, long waitoutTime) {
		this.callback = callback;
		PluginResult res = null;
		try {
			JSONArray args = new JSONArray(params);
			Function func = Enum.valueOf(Function.class, action);
			this.func = func;
			switch (func) {
			case getPicture:
				requestType = args.getInt(0);
				getPicture();
				break;
			case getPhoto:
				requestType = args.getInt(0);
				getPhoto();
				break;
			case uploadPhoto:
				uploadPhoto(args.getString(0), args.getString(1), args.getInt(2));
				break;
			}
			res = new PluginResult(Status.NO_RESULT);
			res.setNeedCallback(true);
		} catch (Exception e) {
			context.tip(e.getMessage());
			res = new PluginResult(Status.ERROR, e.getMessage());
		}
		return res;
	}

	public void getPicture() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		// The chooser lets the user pick any app that can supply an openable image. Its result
		// carries a content URI that getPath turns into a file path.
		context.startActivityForResult(this, Intent.createChooser(intent, new String("Get Photo")), this.requestType);
	}

	public void getPhoto() {
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		// With EXTRA_OUTPUT the camera writes the full-size image to this file in the external
		// storage root. imageUri is kept because onActivityResult reads the file from there rather
		// than from the result intent.
		File photo = new File(Environment.getExternalStorageDirectory(), "Pic" + format.format(new Date()) + ".jpg");
		imageUri = Uri.fromFile(photo);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		context.startActivityForResult(this, intent, requestType);
	}

	/**
	 * Only type DATA_URL (0) uploads: the file is decoded, Base64-encoded and posted as the body
	 * "data=<base64>". Any other type, or a path that fails to decode, sends an error callback
	 * with the path as its message.
	 */
	private void uploadPhoto(final String url, final String path, int type) {
		if (type == DATA_URL) {
			final Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
			if (bitmap != null) {
				// 网络请求不能在主线程
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							MobileHttp.postRequest(url, "data=" + processPicture(bitmap));
							context.tip("上传" + path + "成功");
							success(getWebView(), new PluginResult(Status.OK, path), callback);
						} catch (Exception e) {
							context.tip(e.getMessage());
							error(getWebView(), new PluginResult(Status.ERROR, e.getMessage()), callback);
						}
					}
				}).start();
			} else {
				error(getWebView(), new PluginResult(Status.ERROR, path), callback);
			}
		} else {
			error(getWebView(), new PluginResult(Status.ERROR, path), callback);
		}
	}

	/**
	 * Resolves a content URI to a file path through the MediaStore DATA column of the first row.
	 * getColumnIndexOrThrow throws if the provider lacks that column.
	 */
	public String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.managedQuery(uri, projection, null, null, null);
		context.startManagingCursor(cursor);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// func holds the action from the most recent execute call, which decides how this result
		// is read.
		if (func.equals(Function.getPhoto)) {
			if (resultCode == Activity.RESULT_OK) {
				String pathName = imageUri.getPath();
				Bitmap bitmap = BitmapFactory.decodeFile(pathName, opts);
				// requestCode is the requestType passed when the activity was started.
				if (requestCode == DATA_URL) {
					String out = processPicture(bitmap);
					success(getWebView(), new PluginResult(Status.OK, out), callback);
				} else if (requestCode == FILE_URI) {
					success(getWebView(), new PluginResult(Status.OK, pathName), callback);
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				context.alert("Camera cancelled.");
			} else {
				context.alert("Did not complete!");
			}
		} else if (func.equals(Function.getPicture)) {
			if (resultCode == Activity.RESULT_OK) {
				Uri uri = intent.getData();
				String pathName = getPath(uri);
				if (requestCode == DATA_URL) {
					Bitmap bitmap = BitmapFactory.decodeFile(pathName, opts);
					String out = processPicture(bitmap);
					// Recycling after encoding frees the pixel memory at once; out already holds
					// the Base64 text.
					if (bitmap != null) {
						bitmap.recycle();
					}
					success(getWebView(), new PluginResult(Status.OK, out), callback);
				} else if (requestCode == FILE_URI) {
					success(getWebView(), new PluginResult(Status.OK, pathName), callback);
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				context.alert("Selection cancelled.");
			} else {
				context.alert("Selection did not complete!");
			}
		}
	}

	/**
	 * Compresses to JPEG at quality and Base64-encodes the bytes on one line with no breaks. It
	 * returns null if compress returns false. A null bitmap or any other exception shows an alert
	 * and also returns null.
	 */
	public String processPicture(Bitmap bitmap) {
		ByteArrayOutputStream jpeg_data = new ByteArrayOutputStream();
		try {
			if (bitmap.compress(Bitmap.CompressFormat.JPEG, quality, jpeg_data)) {
				byte[] code = jpeg_data.toByteArray();
				byte[] output = Base64.encodeBase64(code);
				String js_out = new String(output);
				return js_out;
			}
		} catch (Exception e) {
			context.alert("Error compressing image.");
		}
		return null;
	}

	/**
	 * Sorting by _ID descending puts the most recently added image first. The method returns its
	 * DATA path, or null when the query gives no rows.
	 */
	protected String getLatestImage() {
		String latestImage = null;
		String[] items = new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };
		Cursor cursor = context.managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, items, null, null, MediaStore.Images.Media._ID + " desc");
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			int columnIndex;
			if (!cursor.isAfterLast()) {
				columnIndex = cursor.getColumnIndex(items[1]);
				latestImage = cursor.getString(columnIndex);
			}
		}
		return latestImage;
	}

	public enum Function {
		getPhoto, getPicture, uploadPhoto
	}
}
