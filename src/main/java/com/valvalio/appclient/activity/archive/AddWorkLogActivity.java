/*
 * Collects one work log entry (date, time-of-day slot, customer number, details, contact and an
 * optional photo) and submits it through getBody queries. Customer lookup and saving each run on a
 * new thread, write shared fields such as custName, linkMan, linkNbr and filePath, and post an
 * integer code to mHandler, which updates the form or shows a toast on the UI thread. A photo is
 * chosen from the gallery (request 126) or from the Photo screen (request 127), then shrunk,
 * written back over its own file and previewed. When a preview is shown, saving first starts
 * UploadDemoActivity; the save request follows on the result-code-18 branch, using the path read
 * from the "p_fileName" preference.
 */
package com.valvalio.appclient.activity.archive;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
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
import android.provider.MediaStore.MediaColumns;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.appclient.Photo;
import com.valvalio.appclient.R;
import com.valvalio.appclient.UploadDemoActivity;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.aid.ExitApplication;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddWorkLogActivity extends JSONWadeActivity implements MenuItem.OnMenuItemClickListener{
	private ImageView iv_set_l;
	private ImageView iv_set_r;
	private LinearLayout iv_set_z;
	private ImageView iv_set_z_c;
	
	private ImageView iv_show_l;
	private ImageView iv_show_r;
	private LinearLayout iv_show_z;
	private ImageView iv_show_z_c;
	
	private ImageView iv_home_l;
	private ImageView iv_home_r;
	private LinearLayout iv_home_z;
	private ImageView iv_home_z_c;
	
	private ImageView iv_search_l;
	private ImageView iv_search_r;
	private LinearLayout iv_search_z;
	private ImageView iv_search_z_c;
	
	private RelativeLayout imageView_more;
	private RelativeLayout imageView_home;
	private RelativeLayout imageView_show;
	private RelativeLayout imageView_search;
	
	private TextView previewTv;
	private List<String> dayIds;
	private ImageView iv;
	private String dayId;
	private String workDetail;
	private String accNbr;
	private String workTime;
	private String custName;
	private String linkMan;
	private EditText linkman;
	private EditText linknbr;
	private String linkNbr;
	private String custId;
	private String cameraFileName;
	private String filePath;
	private TextView tipTv;
	private ArrayAdapter dayId_Adapter;
	private Handler mHandler;
	private JSONArray array;
	private JSONObject obj;
	/**
	 * Index 0 opens the gallery picker and index 1 the Photo screen, matching the switch in the
	 * photo button's dialog.
	 */
	private String[] listNames = {"浏览照片", "本地拍照"};
	/**
	 * Set only after a preview bitmap is shown; the save button uses it to choose between
	 * uploading the photo first and asking to save without one.
	 */
	private boolean isShowing=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this screen with ExitApplication's shared instance.
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.addworklog);
		initMenu(this, 2);
		    
		iv = (ImageView) findViewById(R.id.imageView_show_cameraOrcurrent);
		final EditText accnbr=(EditText)findViewById(R.id.accnbr);
		final EditText custname=(EditText)findViewById(R.id.custname);
		previewTv = (TextView) findViewById(R.id.previewTv);
		// The customer name cannot be typed; it is filled only by the lookup result on handler
		// code 0.
		custname.setCursorVisible(false);
		custname.setFocusable(false);
		custname.setFocusableInTouchMode(false);
		
		tipTv = (TextView) findViewById(R.id.tipTv);
		linkman=(EditText)findViewById(R.id.linkman);
		linknbr=(EditText)findViewById(R.id.linknbr);
		final EditText worktime=(EditText)findViewById(R.id.editText1);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date d = new Date(System.currentTimeMillis());
		String date = dateFormat.format(d);
		worktime.setText(date);
		// The date field cannot be typed either; it starts as today in yyyy-MM-dd and changes only
		// through the date picker.
		worktime.setCursorVisible(false);
		worktime.setFocusable(false);
		worktime.setFocusableInTouchMode(false);
		final EditText workdetail=(EditText)findViewById(R.id.info);
		filePath = "";
		final Spinner dayid=(Spinner)findViewById(R.id.dayid);
		dayIds=new ArrayList<String>();
		dayIds.add("上午");
		dayIds.add("下午");
		dayIds.add("晚上");
		dayId_Adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, dayIds);
		dayid.setAdapter(dayId_Adapter);
		TextView save_btn=(TextView)findViewById(R.id.save_btn);
		save_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// dayId holds the slot label chosen in the spinner, not a date.
				dayId=dayid.getSelectedItem().toString();
        		workDetail=workdetail.getText().toString();
        		accNbr=accnbr.getText().toString();
        		workTime=worktime.getText().toString();
        		custName = custname.getText().toString();
        		// Reading the stored path and then removing the key means a value left in
        		// preferences is used by at most one save.
        		filePath = settings.getString("p_fileName", "");
	        	SharedPreferences.Editor editor = settings.edit();
	        	editor.remove("p_fileName");
	        	editor.commit();
        		//判断表单信息是否为空 
        		if(StringUtil.isEmpty(workTime)){
        			Toast.makeText(AddWorkLogActivity.this, "填写日期不能为空", Toast.LENGTH_SHORT).show();
        		}else if(StringUtil.isEmpty(accNbr)){
        			Toast.makeText(AddWorkLogActivity.this, "客户号码不能为空", Toast.LENGTH_SHORT).show();
        		}else if(StringUtil.isEmpty(custName)){
        			Toast.makeText(AddWorkLogActivity.this, "客户名称不能为空，请先填写客户号码获取", Toast.LENGTH_SHORT).show();
        		}else{
        			// With a preview shown, the upload screen runs first and the save waits for
        			// its result; otherwise the user must confirm saving with no photo.
        			if(isShowing){
        			//上传图片，保存日志
        			showLoadProgressDialog();
        			sendPhoto(cameraFileName);
        			}else{
        				new AlertDialog.Builder(AddWorkLogActivity.this)   
            			.setTitle("提示")   
            			.setMessage("还未拍照，是否继续保存？")   
            			.setPositiveButton("保存", new DialogInterface.OnClickListener() {   
            				public void onClick(DialogInterface dialog, int which) {
            					ProgressDialogUtil.show(AddWorkLogActivity.this, "正在上传信息，请稍后", false);
            					saveWorkLog(dayId,workDetail,accNbr);

            				}

            			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {   
            				public void onClick(DialogInterface dialog, int which) {
            				}   
            			}).show();
        			}
        		}
			}
		});
		
		ImageView dateImg = (ImageView) findViewById(R.id.date);
		dateImg.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// The picker opens on the current date rather than on the date already in the
				// field.
				final Calendar cal = Calendar.getInstance();
				SimpleDateFormat dateFormat = new SimpleDateFormat(
						"yyyy:MM:dd");
				cal.setTime(new Date());
				int year = cal.get(Calendar.YEAR);
				int month = cal.get(Calendar.MONTH);
				int day_of_month = cal.get(Calendar.DAY_OF_MONTH);
				DatePickerDialog datePickerDialog = new DatePickerDialog(
						AddWorkLogActivity.this,
						new DatePickerDialog.OnDateSetListener() {

							public void onDateSet(DatePicker view,
									int year, int monthOfYear,
									int dayOfMonth) {
								cal.set(year, monthOfYear, dayOfMonth);
								// Month and day are not zero-padded: monthOfYear 2 and dayOfMonth
								// 5 give "<year>-3-5", unlike the initial yyyy-MM-dd text.
								workTime = year + "-"
										+ ((monthOfYear + 1)) + "-"
										+ dayOfMonth;
								worktime.setText(workTime);

							}
						}, year, month, day_of_month);
				datePickerDialog.show();
			}
		});
		ImageView photo_btn=(ImageView)findViewById(R.id.im_photo_btn);
		photo_btn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				new AlertDialog.Builder(AddWorkLogActivity.this)
				.setTitle("请选择")
				.setItems(listNames, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
						switch (which) {
						case 0:
							Intent intent = new Intent();
			                /* 开启Pictures画面Type设定为image */
			                intent.setType("image/*");
			                /* 使用Intent.ACTION_GET_CONTENT这个Action */
			                intent.setAction(Intent.ACTION_GET_CONTENT); 
			                /* 取得相片后返回本画面 */
			                startActivityForResult(intent, 126);    
			                
							break;
						case 1:
							Intent mIntent = new Intent(AddWorkLogActivity.this,Photo.class);
							// The same folder value, the short name plus "/dWorkDiary", is later
							// passed to the upload screen in sendPhoto.
							mIntent.putExtra("path", getLatnShortName()+"/dWorkDiary");
						    startActivityForResult(mIntent, 127);
							break;
						default:
							break;
						}
					}
				}).show();
			}
		});
		
		ImageView gcust=(ImageView)findViewById(R.id.gcust);
		gcust.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The progress dialog opened here is closed by mHandler whatever code the lookup
				// posts.
				showLoadProgressDialog();
				final String accNbr=accnbr.getText().toString();
				getCustData(accNbr);
			}
		});
		
		
		// Each message dismisses both progressDialog and the ProgressDialogUtil dialog, because
		// lookup and save open different ones. Codes: 0 fills the form, 1 means an empty number, 2
		// means no customer or a lookup error, 3 a successful save (the screen closes), 4 a
		// rejected save, and -1 an exception while saving.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				progressDialog.dismiss();
				ProgressDialogUtil.dismiss();
				switch (msg.what) {
				case -1:
					Toast.makeText(AddWorkLogActivity.this, "保存日志系统错误", Toast.LENGTH_SHORT).show();
					break;
				case 0:
					custname.setText(custName);
					linkman.setText(linkMan);
					linknbr.setText(linkNbr);
					break;
				case 1:
					Toast.makeText(AddWorkLogActivity.this, "客户号码不能为空", Toast.LENGTH_SHORT).show();
					break;
				case 2:
					Toast.makeText(AddWorkLogActivity.this, "未查到对应的客户信息", Toast.LENGTH_SHORT).show();
					break;
				case 3:
					Toast.makeText(AddWorkLogActivity.this, "保存日志信息成功", Toast.LENGTH_SHORT).show();
					finish();
					break;
				case 4:
					Toast.makeText(AddWorkLogActivity.this, "保存日志信息失败", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		};
		
	}
	/**
	 * Runs on a worker thread and writes custName, linkMan, linkNbr and custId for the handler to
	 * show on code 0. With several rows, the last row's values win. Any exception is printed
	 * and posts code 2.
	 */
	public void getCustData(final String accNbr){
		new Thread(){
		@Override
		public void run() {
			super.run();
			try {
				if(StringUtil.isNotEmpty(accNbr)){
					// The number passes through toStringJCE before it is appended to the query,
					// alongside the latnId from getLatnId.
					String body = getBody("JSONArchive?QType=QCustBAccNbr&latnId="+getLatnId()+"&accNbr="+toStringJCE(accNbr));
		        	array=new JSONArray(body);
		        	// An empty array posts code 2, the same toast as a failed lookup.
		        	if(array.length()>0){
		        		for(int i=0;i<array.length();i++){
		        			obj=array.getJSONObject(i); 
		        			// Each field falls back to an empty string, so the handler never
		        			// writes null into the form.
		        			custName=StringUtil.isNotNullOrEmpty(obj.getString("custName"))?obj.getString("custName"):"";
		        			linkMan=StringUtil.isNotNullOrEmpty(obj.getString("linkMan"))?obj.getString("linkMan"):"";
		        			linkNbr=StringUtil.isNotNullOrEmpty(obj.getString("linkNbr"))?obj.getString("linkNbr"):"";
		        			custId =StringUtil.isNotNullOrEmpty(obj.getString("custId"))?obj.getString("custId"):""; 
		    			} 
		        		Message msg = new Message();
	    				msg.what = 0;
	    				mHandler.sendMessage(msg);
		        	}else{
	        			Message msg = new Message();
	    				msg.what = 2;
	    				mHandler.sendMessage(msg);
	        		}
				}else{
					Message msg = new Message();
					msg.what = 1;
					mHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = 2;
				mHandler.sendMessage(msg);
			}
		}
	}.start();
	}
	/**
	 * Sends the entry and expects a JSON array whose first object has ResultNum; "1" posts code 3
	 * and any other value posts 4. An empty array makes getJSONObject(0) throw, so it ends in code
	 * -1 like any other exception.
	 */
	public void saveWorkLog(final String dayId,final String workDetail,final String accNbr){
		
		new Thread(){
		@Override
		public void run() {
			super.run();
			try {
				// The contact fields are read at run time, so edits made after the lookup are the
				// ones sent.
				linkNbr=linknbr.getText().toString();
				linkMan=linkman.getText().toString();

				// Contact name and number are trimmed before sending; the other values are not.
				String relaServName = StringUtil.trim(linkMan);
				String relaAccNbr = StringUtil.trim(linkNbr);
				String latnId = getLatnId();
				String managerId = getManagerId();
				// custName, filePath and workTime come from the fields, not the parameters. The
				// workTime query parameter is given the dayId argument, and the dayId parameter
				// the workTime field.
				String url = "JSONArchive?QType=AWorkLog&workTime="+toStringJCE(dayId)+"&workDetail="+toStringJCE(workDetail)+"&accNbr="+toStringJCE(accNbr)+"&custName="+toStringJCE(custName)+"&relaServName="+toStringJCE(relaServName)+"&filePath="+toStringJCE(filePath)+"&relaAccNbr="+toStringJCE(relaAccNbr) + "&latnId="+latnId + "&managerId="+managerId+"&dayId="+toStringJCE(workTime);
	        	String body = getBody(url);
	        	array=new JSONArray(body);
	        	obj=array.getJSONObject(0);
	        	String resultNum=obj.getString("ResultNum");
	        	if("1".equals(resultNum)){
	        		Message msg = new Message();
	        		msg.what = 3;
	        		mHandler.sendMessage(msg);
	        	}else{
	        		Message msg = new Message();
	        		msg.what = 4;
	        		mHandler.sendMessage(msg);
	        	}
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = -1;
				mHandler.sendMessage(msg);
			}
		}
	}.start();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK is handled the same way whatever the request code; data must then carry a
		// content Uri that resolves to a file path.
		if (resultCode == RESULT_OK) {
			Uri uri = data.getData();
			Log.e("uri", uri.toString());
			getContentResolver();
			String[] proj = { MediaColumns.DATA };
			// MediaColumns.DATA holds the file path behind the Uri, which the rest of this branch
			// reads and overwrites.
			Cursor cursor = managedQuery(uri, proj, null, null, null);
			//获得图片路径所在列的索引
			int column_index = cursor.getColumnIndexOrThrow(MediaColumns.DATA);
			//将光标移至开头
			cursor.moveToFirst();
			//最后根据索引值获取图片路径
			cameraFileName = cursor.getString(column_index);
			// reducePicture receives the full-size decode; a null result stops here with a toast
			// before the file is touched.
			Bitmap bm = reducePicture(BitmapFactory.decodeFile(cameraFileName));
			if (bm == null) {
				// Nothing is written, so an undecodable file is left as it is.
				ToastUtil.showShortToast(AddWorkLogActivity.this, "图片加载失败，请重新选择");
				return;
			}
			try {
				// The reduced bitmap is written over the chosen file as a quality-100 JPEG, so
				// later uploads send this smaller version.
				FileOutputStream out = new FileOutputStream(new File(cameraFileName));
				try {
					bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.flush();
				} finally {
					out.close();
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			// The large bitmap is released once written; the preview is decoded again from the
			// file.
			bm.recycle();
			//按缩放比解码预览图
			FileUtils fileUtils=new FileUtils();
			byte[] bs =fileUtils.ImageToArray(new File(cameraFileName));
			BitmapFactory.Options option = new BitmapFactory.Options();
			option.inJustDecodeBounds = false;
			// 缩放比
			option.inSampleSize = 2;
			// inSampleSize 2 halves both sides, so a stored 1600x1200 image gives an 800x600
			// preview.
			Bitmap bitmap = BitmapFactory.decodeByteArray(bs, 0, bs.length, option);
			iv.setImageBitmap(bitmap);
			iv.setVisibility(View.VISIBLE);
			tipTv.setVisibility(View.VISIBLE);
			// Marks that a photo is ready, so the next save goes through sendPhoto.
			isShowing=true;
	    }else if(resultCode == 17){
			// Result code 17 carries the path in the "fileName" extra; makePhoto shrinks and
			// previews it off the UI thread.
			cameraFileName = data.getStringExtra("fileName");
			new makePhoto().execute(cameraFileName);
	    }else if(resultCode==18){
	    	// Result code 18 with isSuccess true saves at once; a failure lets the user save
	    	// anyway or cancel. Both paths consume "p_fileName" like the save button does.
	    	if(data.getBooleanExtra("isSuccess", false)){
	    		ProgressDialogUtil.show(AddWorkLogActivity.this, "正在保存信息，请稍后", false);
	    		filePath = settings.getString("p_fileName", "");
	        	SharedPreferences.Editor editor = settings.edit();
	        	editor.remove("p_fileName");
	        	editor.commit();
	        	// dayId, workDetail and accNbr are the values the save button stored before
	        	// sendPhoto.
	        	saveWorkLog(dayId,workDetail,accNbr);
	    	}else{
	    		new AlertDialog.Builder(AddWorkLogActivity.this)   
    			.setTitle("提示")   
    			.setMessage("图片保存失败，是否继续？")   
    			.setPositiveButton("上传", new DialogInterface.OnClickListener() {   
    				public void onClick(DialogInterface dialog, int which) {
    					ProgressDialogUtil.show(AddWorkLogActivity.this, "正在保存信息，请稍后", false);
    					filePath = settings.getString("p_fileName", "");
    		        	SharedPreferences.Editor editor = settings.edit();
    		        	editor.remove("p_fileName");
    		        	editor.commit();
    		        	saveWorkLog(dayId,workDetail,accNbr);
    				}
    			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {   
    				public void onClick(DialogInterface dialog, int which) {
    				}   
    			}).show();
	    	}
	    }
	}
	
	/***
	 * 发送拍照图片
	 */
	public void sendPhoto(String filePath){
		// Passes the file path, a new name from ApplicationGlobal.getPicUrl() and the same
		// per-area folder used for camera shots, under request code 12.
		Intent mIntent = new Intent(this, UploadDemoActivity.class);
		mIntent.putExtra("filePath", filePath);
		mIntent.putExtra("newName", ApplicationGlobal.getPicUrl());
		mIntent.putExtra("path", getLatnShortName()+"/dWorkDiary");
		startActivityForResult(mIntent, 12);
	}
	/**
	 * Decodes the file at half size on a background thread, passes it through reducePicture and
	 * writes the result back over the same file as a quality-100 JPEG. Any exception during
	 * decode, resize or write returns null, which onPostExecute reports with a toast.
	 */
	class makePhoto extends AsyncTask<String, Void, Bitmap>{

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap;
			try{
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inInputShareable=true;
				options.inSampleSize = 2;
				bitmap = BitmapFactory.decodeFile(params[0], options);
				bitmap = reducePicture(bitmap);
				FileOutputStream out = new FileOutputStream(new File(params[0]));
				try {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.flush();
				} finally {
					out.close();
				}
			}catch (Exception e) {
				bitmap=null;
			}
			return bitmap;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown while the background decode runs; both outcomes set the label back to the
			// preview title.
			previewTv.setText("图片加载中....");
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			if(result!=null){
				previewTv.setText("图片预览:");
				iv.setImageBitmap(result);
				iv.setVisibility(View.VISIBLE);
				tipTv.setVisibility(View.VISIBLE);
				// Only a successful decode marks the photo as ready; a failure leaves isShowing as
				// it was.
				isShowing=true;
			}else{
				previewTv.setText("图片预览:");
				ToastUtil.showShortToast(AddWorkLogActivity.this, "图片加载失败，请重新拍照");
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// When the global isFinishing flag is set, this screen closes and the whole process exits
		// as soon as it comes to the front.
		if(ApplicationGlobal.isFinishing)
		{
			finish();
			System.exit(0);
		}
	}
}
