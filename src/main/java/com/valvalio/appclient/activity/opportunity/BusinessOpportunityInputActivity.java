/*
 * Collects a new business opportunity (customer name, description, project type and an optional
 * photo) and submits it through the JSONGrid AddEstablishO query. The type is picked in
 * ProjDialogActivity, and the photo comes from the gallery or the Photo activity; either photo is
 * shrunk and previewed, and isShowing records that one is ready. On submit, a photo is uploaded
 * first through UploadDemoActivity, and InsertData runs only after that result returns; without a
 * photo the user confirms and InsertData runs directly. onActivityResult tells these flows apart
 * by resultCode, and mhandler reports the outcome on the main thread.
 */
package com.valvalio.appclient.activity.opportunity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.appclient.Photo;
import com.valvalio.appclient.R;
import com.valvalio.appclient.UploadDemoActivity;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.tools.ApplicationGlobal;
import com.valvalio.appclient.tools.FileUtils;
import com.valvalio.appclient.tools.ProgressDialogUtil;
import com.valvalio.appclient.tools.StringUtil;
import com.valvalio.appclient.tools.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class BusinessOpportunityInputActivity extends JSONWadeActivity {
	/**
	 * Used as the request code when opening ProjDialogActivity, and as the result code
	 * onActivityResult expects back with the chosen projId and projName.
	 */
	public static final int BACK_PROJ = 10;
	private TextView spinner, managername, areaname, txt_desc, txt_sub;
	private EditText custcomname, oppdesc;
	private ArrayAdapter<String> adapter;
	private ImageView imgbtn, imgdesc;
	/**
	 * ProjType holds the chosen type id, filePath the uploaded file name, and cameraFileName the
	 * local image that sendPhoto uploads.
	 */
	private String ProjType = "";
	private String filePath = "";
	private String cameraFileName = "";
	private String custName = "";
	private String projInfo = "";
	/**
	 * Dialog items: index 0 opens the gallery and index 1 the Photo activity.
	 */
	private String[] listNames = new String[] { "浏览照片", "本地拍照" };
	/**
	 * Set once a preview is shown; submit then uploads the photo before saving instead of asking
	 * to save without one.
	 */
	private boolean isShowing = false;

	/**
	 * Filled by getSpinnerData, with m1 holding type ids and m2 type names, index for index.
	 */
	private String[] m1;
	private String[] m2;
	private String protype = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.business_opportunity_input_activity);
		Intent intent = getIntent();
		if (intent.getStringExtra("protype") != null)
			protype = intent.getStringExtra("protype");
		init();
		managername.setText(getStaffName());
		areaname.setText(getAreaName());
		imgbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(BusinessOpportunityInputActivity.this)
						.setTitle("请选择")
						.setItems(listNames,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
										// A gallery pick comes back with RESULT_OK; the Photo
										// activity is expected to return result code 17 with a
										// fileName extra.
										switch (which) {
										case 0:
											Intent intent = new Intent();
											/* 开启Pictures画面Type设定为image */
											intent.setType("image/*");
											/* 使用Intent.ACTION_GET_CONTENT这个Action */
											intent.setAction(Intent.ACTION_GET_CONTENT);
											/* 取得相片后返回本画面 */
											startActivityForResult(intent, 111);

											break;
										case 1:
											Intent mIntent = new Intent(
													BusinessOpportunityInputActivity.this,
													Photo.class);
											mIntent.putExtra("path", getLatnShortName()+"/project");
											startActivityForResult(mIntent, 123);

											break;

										}
									}
								}).show();
			}
		});
		txt_sub.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				custName = custcomname.getText().toString();
				projInfo = oppdesc.getText().toString();
				// The checks run in order, so only the first empty field is reported and nothing
				// is uploaded or sent.
				if (StringUtil.isEmpty(custName)) {
					Toast.makeText(BusinessOpportunityInputActivity.this,
							"客户名称不能为空", Toast.LENGTH_SHORT).show();
				} else if (StringUtil.isEmpty(projInfo)) {
					Toast.makeText(BusinessOpportunityInputActivity.this,
							"商机描述不能为空", Toast.LENGTH_SHORT).show();
				} else {
					// With a photo, saving continues in onActivityResult once UploadDemoActivity
					// returns result code 18.
					if (isShowing) {
						sendPhoto(cameraFileName);
					} else {
						new AlertDialog.Builder(
								BusinessOpportunityInputActivity.this)
								.setTitle("提示")
								.setMessage("还未拍照，是否继续保存？")
								.setPositiveButton(
										"保存",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {

												ProgressDialogUtil
														.show(BusinessOpportunityInputActivity.this,
																"正在上传信息，请稍后",
																false);
												// No photo was uploaded, so filePath is sent with
												// whatever value it holds.
												InsertData();
											}

										})
								.setNegativeButton(
										"取消",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {

											}
										}).show();
					}
				}
			}
		});
	}

	private void init() {

		spinner = (TextView) findViewById(R.id.spinner);
		spinner.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						BusinessOpportunityInputActivity.this,
						ProjDialogActivity.class);
				intent.putExtra("protype", protype);
				startActivityForResult(intent, 10);
			}
		});
		custcomname = (EditText) findViewById(R.id.customname);
		oppdesc = (EditText) findViewById(R.id.oppdesc);
		txt_desc = (TextView) findViewById(R.id.txt_desc);
		txt_sub = (TextView) findViewById(R.id.txt_sub);
		managername = (TextView) findViewById(R.id.managername);
		areaname = (TextView) findViewById(R.id.areaname);
		imgbtn = (ImageView) findViewById(R.id.imgbtn);
		imgdesc = (ImageView) findViewById(R.id.imgdesc);

	}

	/**
	 * Fetches the types for projTypeId into m1 and m2, then posts message 1, which only dismisses
	 * the progress dialog; an empty array or an exception posts nothing.
	 */
	private void getSpinnerData(final String projTypeId) {

		new Thread() {
			public void run() {
				try {
					String str = getBody("JSONUserArriveServlet?QType=queryOpportunityType&ProjType="
							+ projTypeId + "&sType=android");
					JSONArray jArr = new JSONArray(str);
					if (jArr.length() > 0) {
						m1 = new String[jArr.length()];
						m2 = new String[jArr.length()];
						// 为商机类型名称与商机类型ID赋值
						for (int i = 0; i < jArr.length(); i++) {
							JSONObject item = jArr.getJSONObject(i);
							m1[i] = item.optString("ProjType");
							m2[i] = item.optString("typeName");
						}
						Message msg = new Message();
						msg.what = 1;
						mhandler.sendMessage(msg);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Every message dismisses the progress dialog first, so each path that shows the
			// dialog ends by posting here.
			ProgressDialogUtil.dismiss();
			switch (msg.what) {
			case 1:

				break;
			case 2:
				Toast.makeText(getApplicationContext(), "提交成功", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(getApplicationContext(), "提交失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	private void InsertData() {

		new Thread() {
			public void run() {
				try {
					String str = getBody("JSONGrid?QType=AddEstablishO&managerId="
							+ getManagerId()
							+ "&custName="
							+ toStringJCE(custName)
							+ "&Source=1&areaId="
							+ getAreaID()
							+ "&projInfo="
							+ toStringJCE(projInfo)
							+ "&ProjType="
							+ ProjType
							+ "&filePath="
							+ filePath+"&latnId="+getLatnId()+ "&sType=android");
					JSONArray jArr = new JSONArray(str);
					// Success is only a first element whose ResultNum is the string 1; any other
					// value, an empty array or an exception posts message 3.
					if (jArr.length() > 0) {
						JSONObject item = jArr.getJSONObject(0);
						if ("1".equals(item.optString("ResultNum"))) {
							Message msg = new Message();
							msg.what = 2;
							mhandler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = 3;
							mhandler.sendMessage(msg);
						}
					} else {
						mhandler.sendEmptyMessage(3);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 3;
					mhandler.sendMessage(msg);
				}
			}
		}.start();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results are dispatched on resultCode: RESULT_OK is a gallery pick, 17 a photo from the
		// Photo activity, 18 the upload outcome and BACK_PROJ the chosen type.
		if (resultCode == RESULT_OK) {
			Uri myuri = data.getData();
			Log.e("uri", myuri.toString());
			getContentResolver();
			String[] proj = { MediaStore.Images.Media.DATA };
			// The picked image's file path is read from the media store DATA column of the
			// returned content URI.
			Cursor cursor = managedQuery(myuri, proj, null, null, null);
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();

			// 根据column_index得到图片的路径。
			cameraFileName = cursor.getString(column_index);
			// Writes the reduced JPEG to a cache file, leaving the picked file untouched, so
			// sendPhoto later uploads the smaller image.
			Bitmap bm = reducePicture(BitmapFactory
					.decodeFile(cameraFileName));
			if (bm == null) {
				ToastUtil.showShortToast(this, "图片加载失败，请重新选择");
				return;
			}
			try {
				// If writing the cache file fails, cameraFileName keeps the picked file's path,
				// and that file is previewed and uploaded instead.
				File reduced = File.createTempFile("pic", ".jpg", getCacheDir());
				FileOutputStream out = new FileOutputStream(reduced);
				try {
					bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
				} finally {
					out.close();
				}
				cameraFileName = reduced.getAbsolutePath();
			} catch (Exception e) {
				e.printStackTrace();
			}
			bm.recycle();
			FileUtils fileUtils = new FileUtils();
			byte[] bs = fileUtils.ImageToArray(new File(cameraFileName));
			BitmapFactory.Options option = new BitmapFactory.Options();
			option.inJustDecodeBounds = false;
			// The preview is decoded at a third of each dimension; a 1200x900 file becomes about
			// 400x300.
			option.inSampleSize = 3;
			Bitmap bitmap = BitmapFactory.decodeByteArray(bs, 0, bs.length,
					option);
			imgdesc.setImageBitmap(bitmap);
			imgdesc.setVisibility(View.VISIBLE);
			txt_desc.setVisibility(View.VISIBLE);
			isShowing = true;

		} else if (resultCode == 17) {
			cameraFileName = data.getStringExtra("fileName");
			new makePhoto().execute(cameraFileName);

		} else if (resultCode == 18) {
			// Both a successful upload and a confirmed failure read the name stored under
			// p_fileName in settings, then remove the key before InsertData, so the same name is
			// not sent with a later opportunity.
			if (data.getBooleanExtra("isSuccess", false)) {
				ProgressDialogUtil.show(BusinessOpportunityInputActivity.this,
						"正在保存信息，请稍后", false);
				filePath = settings.getString("p_fileName", "");
				SharedPreferences.Editor editor = settings.edit();
				editor.remove("p_fileName");
				editor.commit();
				InsertData();
			} else {
				// After a failed upload the user may still save; the same p_fileName handling then
				// runs.
				new AlertDialog.Builder(BusinessOpportunityInputActivity.this)
						.setTitle("提示")
						.setMessage("图片保存失败，是否继续？")
						.setPositiveButton("上传",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										ProgressDialogUtil
												.show(BusinessOpportunityInputActivity.this,
														"正在保存信息，请稍后",
														false);
										filePath = settings.getString(
												"p_fileName", "");
										SharedPreferences.Editor editor = settings
												.edit();
										editor.remove("p_fileName");
										editor.commit();
										InsertData();
									}

								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).show();
			}
		} else if (resultCode == BACK_PROJ) {
			ProjType = data.getStringExtra("projId");
			spinner.setText(data.getStringExtra("projName"));

		}
	}

	/**
	 * Uploads the image under a new name from ApplicationGlobal.getPicUrl into the latn short
	 * name's project folder; the outcome returns to onActivityResult as result code 18.
	 */
	public void sendPhoto(String filePath) {
		Intent mIntent = new Intent(BusinessOpportunityInputActivity.this,
				UploadDemoActivity.class);
		mIntent.putExtra("filePath", filePath);
		mIntent.putExtra("newName", ApplicationGlobal.getPicUrl());
		mIntent.putExtra("path", getLatnShortName()+"/project");
		startActivityForResult(mIntent, 12);
	}

	/**
	 * Shrinks a photo from the Photo activity off the main thread and overwrites that same file
	 * with the reduced JPEG, so both the preview and the later upload use the smaller image.
	 */
	class makePhoto extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap;
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inInputShareable = true;
				// Decodes at half of each dimension before reducePicture; a 4000x3000 photo
				// becomes 2000x1500.
				options.inSampleSize = 2;
				bitmap = reducePicture(BitmapFactory.decodeFile(
						params[0], options));
				FileOutputStream out = new FileOutputStream(new File(params[0]));
				try {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				} finally {
					out.close();
				}
			} catch (Exception e) {
				// Any exception, including a null bitmap reaching compress, yields null, and
				// onPostExecute then shows the retake toast.
				bitmap = null;
			}
			return bitmap;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected void onPostExecute(final Bitmap result) {
			super.onPostExecute(result);
			if (result != null) {
				imgdesc.setImageBitmap(result);
				imgdesc.setVisibility(View.VISIBLE);
				txt_desc.setVisibility(View.VISIBLE);
				isShowing = true;
			} else {
				ToastUtil.showShortToast(BusinessOpportunityInputActivity.this,
						"图片加载失败，请重新拍照");
			}

		}
	}
}
