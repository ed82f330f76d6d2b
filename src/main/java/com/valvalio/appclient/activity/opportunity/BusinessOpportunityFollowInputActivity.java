/*
 * Lets a user record a visit for one project and browse that project's earlier visit records,
 * switching between the two with a pair of tab labels. On submit, the visit summary and the chosen
 * date are sent to the server in an AddTracking request. If an image was chosen first, it goes to
 * an upload screen, and the request is sent only after that screen returns result code 18, with
 * the stored file name read from preferences. Images come from the gallery or a camera screen, are
 * shrunk and rewritten as JPEG, and shown as a preview. Records are fetched 15 per page on worker
 * threads and reach the UI thread through mhandler, where a generation counter drops replies from
 * superseded loads.
 */
package com.valvalio.appclient.activity.opportunity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新增-跟踪记录（拜访记录）
 */
public class BusinessOpportunityFollowInputActivity extends JSONWadeActivity {

	// Intent传递过来的参数
	private String projId = "";

	/**
	 * Summary text read from the edit box at submit time, then sent as a URL parameter by
	 * InsertData.
	 */
	private String visitSummary = "";
	/**
	 * Local path of the image to upload; it becomes the cache copy after a gallery pick, or the
	 * camera screen's fileName extra after a photo.
	 */
	private String cameraFileName = "";
	/**
	 * Value read from the "p_fileName" preference after an upload returns; it stays empty when the
	 * record is saved without a photo.
	 */
	private String filePath = "";

	// 客户名称
	private TextView customname;
	// 控件
	private TextView datetime, txt_sub, txt_desc, txt_1, txt_2;
	private ListView list;
	private EditText oppdesc;
	private LinearLayout datetime_choice, linear1, linear2;
	private ImageView imgbtn, imgdesc;
	private MyAdapter adapter;
	private ArrayList<HashMap> mlist;
	private String custName = "";
	/**
	 * Holds the selected visit date; its text form in datetime is what InsertData sends as
	 * creatDate.
	 */
	private Calendar today;

	/**
	 * Order matters: index 0 opens the gallery and index 1 the camera screen in imgbtn's dialog.
	 */
	private String[] listNames = { "浏览照片", "本地拍照" };
	/**
	 * Set once a preview is shown; tells submit to upload the image before saving the record.
	 */
	private boolean isShowing = false;
	/**
	 * Highest page appended so far; pageNum*15 is the position of the next-page row, so it changes
	 * only when a page's rows are actually added.
	 */
	private int pageNum = 1;
	private int listNum;
	/**
	 * Bumped by every getData call; mhandler ignores a reply whose arg1 differs from the current
	 * value.
	 */
	private int loadGen = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.business_opportunity_follow_input_activity);

		Intent intent = getIntent();
		// Missing extras keep the empty defaults; an empty projId later blocks submission.
		if (intent.getStringExtra("projId") != null) {
			projId = intent.getStringExtra("projId");
		}

		if (intent.getStringExtra("projName") != null) {
			custName = intent.getStringExtra("projName");
		}
		init();
		customname.setText(custName);
		today = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// The date defaults to today in yyyy-MM-dd form, which is the form sent to the server.
		datetime.setText(sdf.format(today.getTime()));
		list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Only a click on the trailing next-page row (position pageNum*15) loads more. The
				// next page is appended to mlist when it arrives, so earlier pages stay in the list.
				int listNum = pageNum * 15;
				if (arg2 == listNum) {
					showLoadProgressDialog();
					// pageNum is not advanced here; mhandler sets it to the reply's page only when
					// rows arrive, so a failed or empty load leaves the next-page row in place to
					// be clicked again.
					getData(pageNum + 1);
				}
			}
		});
		datetime_choice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SimpleDateFormat dtfmt = new SimpleDateFormat("yyyy-MM-dd");
				// The calendar is reset to now, so the picker always opens on the current date
				// rather than on a previously chosen one.
				today.setTime(new Date());
				int year = today.get(Calendar.YEAR);
				int month = today.get(Calendar.MONTH);
				int day = today.get(Calendar.DATE);
				DatePickerDialog datePickerDialog = new DatePickerDialog(
						BusinessOpportunityFollowInputActivity.this,
						new OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								// monthOfYear is zero-based like Calendar.MONTH, so it can be set
								// directly.
								today.set(year, monthOfYear, dayOfMonth);
								SimpleDateFormat format = new SimpleDateFormat(
										"yyyy-MM-dd");
								datetime.setText(format.format(today.getTime()));
							}
						}, year, month, day);
				datePickerDialog.show();
			}
		});
		txt_1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				txt_1.setTextColor(Color.parseColor("#e5f3fe"));
				txt_2.setTextColor(Color.parseColor("#019cdc"));
				txt_1.setBackgroundResource(R.drawable.opp_layout_left_half);
				txt_2
						.setBackgroundResource(R.drawable.opp_layout_right_half_normal);
				// This tab shows the input form and its submit button.
				linear1.setVisibility(View.VISIBLE);
				linear2.setVisibility(View.GONE);
				txt_sub.setVisibility(View.VISIBLE);
			}
		});
		txt_2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				txt_1.setTextColor(Color.parseColor("#019cdc"));
				txt_2.setTextColor(Color.parseColor("#e5f3fe"));
				txt_1
						.setBackgroundResource(R.drawable.opp_layout_left_half_normal);
				txt_2.setBackgroundResource(R.drawable.opp_layout_right_half);
				linear1.setVisibility(View.GONE);
				linear2.setVisibility(View.VISIBLE);
				txt_sub.setVisibility(View.GONE);
				// Switching to the records tab restarts paging: the list is emptied and redrawn
				// before page 1 is requested, and the new getData call outdates any load still in
				// flight.
				mlist.clear();
				pageNum = 1;
				adapter.notifyDataSetChanged();
				showLoadProgressDialog();
				getData(1);
			}
		});
		imgbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				new AlertDialog.Builder(BusinessOpportunityFollowInputActivity.this).setTitle("请选择").setItems(listNames, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch(which){
						case 0:{
							Intent intent = new Intent();
							intent.setType("image/*");  
							intent.setAction(Intent.ACTION_GET_CONTENT);      
							// onActivityResult dispatches on resultCode, not on this request code,
							// so a gallery pick is handled as RESULT_OK.
							startActivityForResult(intent,111);
							break;
						}
						case 1:{
							Intent mIntent = new Intent(BusinessOpportunityFollowInputActivity.this,Photo.class);
							mIntent.putExtra("path", getLatnShortName() + "/project");
							// The camera screen is handled through result code 17 and its fileName
							// extra.
							startActivityForResult(mIntent, 123);
							break;
						}
						default :{
							break;
						}
						}	
					}
				}).show();
			}
		});
		txt_sub.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				visitSummary = oppdesc.getText().toString();
				// The ID is checked first, then the summary; saving starts only when both are
				// present.
				if (StringUtil.isEmpty(projId)) {
					Toast.makeText(BusinessOpportunityFollowInputActivity.this,
							"未能获取到商机ID", Toast.LENGTH_SHORT).show();
				} else if (StringUtil.isEmpty(visitSummary)) {
					Toast.makeText(BusinessOpportunityFollowInputActivity.this,
							"拜访小结不能为空", Toast.LENGTH_SHORT).show();
				} else {
					// With a preview shown, the record is saved only after the upload screen
					// returns. Without one, the user confirms saving without a photo and
					// InsertData runs at once with the current filePath.
					if(isShowing){
						sendPhoto(cameraFileName);
					}else{
					new AlertDialog.Builder(BusinessOpportunityFollowInputActivity.this)
					.setTitle("提示")
					.setMessage("还未拍照，是否继续保存？")
					.setPositiveButton("保存",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									ProgressDialogUtil.show(
											BusinessOpportunityFollowInputActivity.this, 
											"正在上传信息，请稍后",false);
									InsertData();
								}
							})
					.setNegativeButton("取消",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).show();
				}
				}
			}
		});
	}

	/**
	 * mlist must exist before setAdapter, because getCount reads it. onCreate's listeners use the
	 * views looked up here, so this runs before they are attached.
	 */
	private void init() {
		mlist = new ArrayList<HashMap>();
		list = (ListView) findViewById(R.id.list);
		oppdesc = (EditText) findViewById(R.id.oppdesc);
		datetime = (TextView) findViewById(R.id.datetime);
		txt_sub = (TextView) findViewById(R.id.txt_sub);
		customname = (TextView) findViewById(R.id.customname);
		txt_desc = (TextView) findViewById(R.id.txt_desc);
		txt_1 = (TextView) findViewById(R.id.txt_1);
		txt_2 = (TextView) findViewById(R.id.txt_2);
		imgbtn=(ImageView)findViewById(R.id.imgbtn);
		imgdesc=(ImageView)findViewById(R.id.imgdesc);
		datetime_choice = (LinearLayout) findViewById(R.id.datetime_choice);
		linear1=(LinearLayout) findViewById(R.id.linear1);
		linear2=(LinearLayout) findViewById(R.id.linear2);
		adapter = new MyAdapter();
		list.setAdapter(adapter);
	}

	/**
	 * Runs the network call off the UI thread. The outcome goes to mhandler as message 2 when the
	 * first element's ResultNum is "1", and as message 3 for any other value, an empty array or an
	 * exception. Every path posts a message, which also closes the progress dialog shown before
	 * the call.
	 */
	private void InsertData() {
		Thread td = new Thread() {
			@Override
			public void run() {
				try {
					// Parameters are concatenated as they are; only the summary passes through
					// toStringJCE.
					String body = getBody("JSONGrid?QType=AddTracking&projId="
							+ projId + "&creatDate="
							+ datetime.getText().toString() + "&visitSummary="
							+ toStringJCE(visitSummary) + "&filePath="
							+ filePath + "&managerId=" + getManagerId()
							+ "&latnId=" + getLatnId() + "&sType="
							+ "android");
					JSONArray jArr = new JSONArray(body);
					if (jArr.length() > 0) {
						JSONObject temp = jArr.getJSONObject(0);
						String msg = temp.optString("ResultNum");
						if ("1".equals(msg)) {
							Message msgs = new Message();
							msgs.what = 2;
							mhandler.sendMessage(msgs);
						} else {
							Message msgs = new Message();
							msgs.what = 3;
							mhandler.sendMessage(msgs);
						}
					} else {
						mhandler.sendEmptyMessage(3);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msgs = new Message();
					msgs.what = 3;
					mhandler.sendMessage(msgs);
				}
			}
		};
		td.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any RESULT_OK is treated as a gallery pick; the image's path is looked up from the
		// MediaStore DATA column of the returned URI.
		if(resultCode == RESULT_OK) {    
			Uri uri = data.getData();
			Log.e("uri", uri.toString());
			ContentResolver cr = this.getContentResolver();
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = managedQuery(uri, proj, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			cameraFileName = cursor.getString(column_index);
			Bitmap bm = BitmapFactory.decodeFile(cameraFileName);
			bm=reducePicture(bm);
			// When the bitmap is null, the method returns before anything is written or shown:
			// cameraFileName already holds the picked path, and isShowing keeps its old value.
			if (bm == null) {
				ToastUtil.showShortToast(this, "图片加载失败，请重新选择");
				return;
			}
		        try {
		        	// The reduced bitmap is written as JPEG quality 100 to a cache file, leaving the
		        	// picked file untouched, so the later upload sends the reduced image.
		        	File reduced = File.createTempFile("pic", ".jpg", getCacheDir());
		        	FileOutputStream out = new FileOutputStream(reduced);
		        	try {
		        		bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
		        	} finally {
		        		out.close();
		        	}
		        	// If writing the copy throws, the exception is only printed and cameraFileName
		        	// keeps the originally picked path.
		        	cameraFileName = reduced.getAbsolutePath();
				} catch (Exception e) {
					e.printStackTrace();
				}
		    // The working bitmap is freed here; the preview is decoded again from the file's bytes
		    // with inSampleSize 3 to keep it small.
		    bm.recycle();
		    FileUtils fileUtils = new FileUtils();
		    byte[] bytes = fileUtils.ImageToArray(new File(cameraFileName));  
		    BitmapFactory.Options option = new BitmapFactory.Options();
		    option.inJustDecodeBounds = false;  
		    option.inSampleSize = 3;
		    Bitmap tempBitmap = BitmapFactory.decodeByteArray(bytes, 0,bytes.length, option);  
		    imgdesc.setImageBitmap(tempBitmap);
		    imgdesc.setVisibility(View.VISIBLE);
		    txt_desc.setVisibility(View.VISIBLE);
		    isShowing = true;
		}else if(resultCode == 17){
			// The camera photo is shrunk and overwritten in the background by makePhoto, which
			// also shows the preview.
			cameraFileName = data.getStringExtra("fileName");
			new makePhoto().execute(cameraFileName);
		}else if(resultCode == 18){
			// Upload screen answer. The uploaded name is taken from the shared "p_fileName"
			// preference and then removed, so a later save does not reuse it.
			boolean isSuccess = data.getBooleanExtra("isSuccess",false);
			if(isSuccess){
				ProgressDialogUtil.show(BusinessOpportunityFollowInputActivity.this, "正在保存信息，请稍后", false);
				filePath = settings.getString("p_fileName", "");
				Editor editor =settings.edit();
				editor.remove("p_fileName");
				editor.commit();
				InsertData();
			}else{
				// After a failed upload the user may still save; filePath then takes whatever
				// p_fileName holds, empty by default.
				new AlertDialog.Builder(
						BusinessOpportunityFollowInputActivity.this)
				.setTitle("提示")
				.setMessage("图片保存失败，是否继续？")
				.setPositiveButton("上传",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								ProgressDialogUtil.show(BusinessOpportunityFollowInputActivity.this, "正在保存信息，请稍后", false);
								filePath = settings.getString("p_fileName", "");
								Editor editor =settings.edit();
								editor.remove("p_fileName");
								editor.commit();
								InsertData();
							}
						})
				.setNegativeButton("取消",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
			}
		}
	}

	/**
	 * 向服务器上传文件
	 * @param filePath
	 */
	public void sendPhoto(String filePath){
		// Hands the local file to the upload screen with request code 12; the answer is handled in
		// onActivityResult under result code 18.
		Intent mIntent = new Intent(this, UploadDemoActivity.class);
		mIntent.putExtra("filePath", filePath);
		mIntent.putExtra("newName", ApplicationGlobal.getPicUrl());
		mIntent.putExtra("path", getLatnShortName() + "/project");
		startActivityForResult(mIntent, 12);
	}
	
	private void getData(final int page) {
		// Captured before the thread starts, so the reply can be matched against the newest load.
		final int gen = ++loadGen;
		Thread td = new Thread() {
			@Override
			public void run() {
				try {
					String body = getBody("JSONUserArriveServlet?"
							+ "QType=queryTrackingDetails&projId=" + projId
							+ "&pageNum=" + page + "&sType="
							+ "android");
					JSONArray jArr = new JSONArray(body);
					// An empty array is treated like an error: both send message 4, which only
					// shows the no-records toast and leaves mlist and pageNum as they were.
					if (jArr.length() > 0) {
						ArrayList<HashMap> rows = new ArrayList<HashMap>();
						for (int i = 0; i < jArr.length(); i++) {
							JSONObject map = (JSONObject) jArr.get(i);
							HashMap<String, String> tmpMap = new HashMap<String, String>();
							tmpMap.put("visitSummary", map.optString("visitSummary"));
							tmpMap.put("createDate", map.optString("createDate"));
							// Rows are collected on this worker thread; message 1 adds them to mlist
							// on the UI thread unless a later load replaced this one.
							rows.add(tmpMap);
						}
						Message msgs = new Message();
						msgs.what = 1;
						msgs.obj = rows;
						msgs.arg1 = gen;
						msgs.arg2 = page;
						mhandler.sendMessage(msgs);
					} else {
						Message msgs = new Message();
						msgs.what = 4;
						mhandler.sendMessage(msgs);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msgs = new Message();
					msgs.what = 4;
					mhandler.sendMessage(msgs);
				}
			}
		};
		td.start();
	}

	/**
	 * Shows the loaded records plus, when the last page came back full, one next-page row at
	 * position pageNum*15.
	 */
	private class MyAdapter extends BaseAdapter{  
		@Override  
		public int getCount(){
			int listNum = pageNum*15;
			// The extra row appears only when every loaded page is full: with pageNum 2, 30 rows
			// give a count of 31 and position 30 is the next-page row, while 22 rows give 22 and
			// no extra row.
			return mlist.size()<listNum?mlist.size():mlist.size()+1;
		}
		@Override  
		public Object getItem(int arg0){  
			return mlist.get(arg0);  
		}
		@Override  
		public long getItemId(int arg0){  
			return arg0;  
		}
		@Override  
		public View getView(int arg0, View arg1, ViewGroup arg2){  
			ViewHolder viewHolder = null; 
			listNum = pageNum * 15 ;
			// The next-page row uses its own layout with no tag, so the else branch re-inflates
			// any recycled view whose tag is null.
			if(arg0 == listNum){
				arg1 = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.nextpage_list_layout, null);
			}else{
				if(arg1 == null || arg1.getTag() == null){  
					arg1 = LayoutInflater.from(getApplicationContext()).inflate(
							R.layout.business_opportunity_follow_recored_item, null);  
					viewHolder = new ViewHolder();  
					viewHolder.txt1 = (TextView) arg1.findViewById(R.id.txt1);
					viewHolder.txt2 = (TextView) arg1.findViewById(R.id.txt2);
					arg1.setTag(viewHolder);  
				}
				else { 
					viewHolder = (ViewHolder) arg1.getTag();
				}
				HashMap<String,String> map = mlist.get(arg0);
				viewHolder.txt1.setText(map.get("visitSummary").toString());
				viewHolder.txt2.setText(map.get("createDate").toString());
			}
			return arg1;  
		}
	}  
	/**
	 * Caches a record row's text views and is stored as that row view's tag.
	 */
	class ViewHolder{  
		TextView txt1;
		TextView txt2;
		ImageView btn;
	}  
	
	/**
	 * Decodes the camera photo with inSampleSize 2, reduces it, overwrites the same file as JPEG
	 * quality 100 and returns the bitmap for the preview; any exception yields null, which
	 * onPostExecute reports with a toast.
	 */
	class makePhoto extends AsyncTask<String, Void, Bitmap>{

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bm = null;
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inInputShareable = true;
				options.inSampleSize = 2;
				bm = BitmapFactory.decodeFile(params[0], options);
				bm=reducePicture(bm);
				// Writing back to params[0] means the later upload sends the shrunk image under
				// the same path.
				FileOutputStream out = new FileOutputStream(new File(params[0]));
				try {
					bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
				} finally {
					out.close();
				}
			} catch (Exception e) {
			   return null;
			}
			return bm;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			if(result != null){
				imgdesc.setImageBitmap(result);
				imgdesc.setVisibility(View.VISIBLE);
				txt_desc.setVisibility(View.VISIBLE);
				isShowing = true;
			}else{
				ToastUtil.showShortToast(BusinessOpportunityFollowInputActivity.this, "图片加载失败，请重新拍照");
			}
		}
	}
	
	Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message closes both kinds of progress dialog before its case is handled.
			cancelLoadProgressDialog();
			ProgressDialogUtil.dismiss();
			switch (msg.what) {
			case 1:
				// Only the newest load may append; an older reply is dropped, though the adapter
				// is still refreshed.
				if (msg.arg1 == loadGen) {
					pageNum = msg.arg2;
					mlist.addAll((ArrayList<HashMap>) msg.obj);
				}
				adapter.notifyDataSetChanged();
				break;
			case 2:
				Toast.makeText(getApplicationContext(), "提交成功", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(getApplicationContext(), "提交失败", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				ToastUtil.showShortToast(getApplicationContext(), "无跟踪记录！");
				break;
			default:
				break;
			}
		}
	};
}
