/*
 * Collects a new competition-information record from a form and submits it to the JSONArchive
 * service on a background thread. The form has fixed-label spinners, a name field, a detail field,
 * a reviewer spinner and an optional photo. Picking a category makes getChecker load reviewer
 * candidates off the UI thread. It hands the names and detail maps to mHandler, which installs
 * them together, and getData later indexes those maps by the reviewer spinner's position. When a
 * photo is shown, submitting first starts UploadDemoActivity through sendPhoto, and its result
 * code 18 then triggers getData with the uploaded path read from shared preferences.
 */
package com.valvalio.appclient.activity.archive;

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
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import com.valvalio.appclient.tools.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新增信息页面
 */
public class AddInfoMainActivity extends JSONWadeActivity implements MenuItem.OnMenuItemClickListener {
	/**
	 * Set in onCreate to the "pic" folder under external storage; being static, the value is
	 * shared by every instance of this activity.
	 */
	public static String fileName = ""; 
	/**
	 * obj and array are reassigned by both getData and getChecker on their worker threads, so they
	 * hold whichever response was parsed last.
	 */
	private JSONObject obj;
	private JSONArray array;
	private List<String> list_classic;
	private List<String> list_type;
	private List<String> list_grade;
	private List<String> list_CLECS;
	private List<String> list_business_type;
	private List<String> list_business_compete;
	private List<String> list_checker;
	/**
	 * Filled by getChecker with each candidate's managerId, in the same order as the names shown
	 * in spinner_checker.
	 */
	private List<String> list_checker_Id;
	/**
	 * Holds one map per reviewer, with keys managerId, staffName, staffId and areaId. It stays
	 * null until the first message 5 arrives, and getData indexes it with the reviewer spinner's
	 * selected position.
	 */
	private List<Map<String, Object>> list_Info;
	private ArrayAdapter adapter_classic;
	private ArrayAdapter adapter_type;
	private ArrayAdapter adapter_grade;
	private ArrayAdapter adapter_CLECS;
	private ArrayAdapter adapter_business_type;  
	private ArrayAdapter adapter_business_compete;
	private ArrayAdapter  adapter_checker;
	private EditText editText_name;
	private EditText editText_detail;
	private ImageView imageView_show_cameraOrcurrent;
	private ImageView iv_photo;
	private TextView tipTv;
	private RelativeLayout imageView_search;
	private RelativeLayout imageView_home;
	private RelativeLayout imageView_show;
	private RelativeLayout imageView_more;
	private SharedPreferences settings;
	private String latnId;
	private String areaId;
	private String managerId;
	private String staffID;
	private String staffName;
	private String infoId;
	private String infoname;
	private String typeId;
	private String levelId;
	/**
	 * The cond56 to cond59 fields hold numeric codes derived from the matching Name strings at
	 * submit time; until the first submit they are null.
	 */
	private String cond56;
	private String cond57;
	private String cond58;
	private String cond59;
	private String detail;
	private String cond56Name;
	private String cond57Name;
	private String cond58Name;
	private String cond59Name;
	private String auditStaffId;
	private String auditAreaId;
	private String auditManagerId;
	/**
	 * Server-side name of the uploaded picture, taken from preference "p_fileName" when the upload
	 * returns; getData turns null into "" so the URL carries an empty value.
	 */
	private String filePath;
	/**
	 * Created in onCreate on the main thread, so handleMessage runs on the UI thread. Worker
	 * threads post 1 for success, 3 for failure and 5 for loaded reviewers.
	 */
	private Handler mHandler;
	private Spinner spinner_info_classic_show;
	private Spinner spinner_info_type_show;
	private Spinner spinner_info_grade_show;
	private Spinner spinner_info_CLECS_show;
	private Spinner spinner_business_type_show;
	private Spinner spinner_business_compete_show;
	private Spinner spinner_checker;
	private LinearLayout iv_home_z;
	private ImageView iv_home_l;
	private ImageView iv_home_r;
	private ImageView iv_home_z_c;
	private LinearLayout iv_show_z;
	private ImageView iv_show_l;
	private ImageView iv_show_r;
	private ImageView iv_show_z_c;
	private LinearLayout iv_set_z;
	private ImageView iv_set_l;
	private ImageView iv_set_r;
	private ImageView iv_set_z_c;
	private LinearLayout iv_search_z;
	private ImageView iv_search_l;
	private ImageView iv_search_r;
	private ImageView iv_search_z_c;
	/**
	 * Index 0 opens the gallery and index 1 the camera screen, matching the cases in the photo
	 * dialog's switch.
	 */
	private String []listNames={"浏览照片","本地拍照"};
	/**
	 * Local path of the chosen or captured picture, which sendPhoto passes on for upload.
	 */
	private String cameraFileName="";
	private TextView previewTv;
	private String flag;
	private TextView tv;
	/** 标记是否显示图片 */
	private boolean isShowing=false;
	/**
	 * init() has to run after setContentView and before the setAdapter calls, because it assigns
	 * the spinner fields those calls use.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.addinforview);
		flag=getIntent().getStringExtra("flag");
		LinearLayout foot=(LinearLayout) findViewById(R.id.foot);
		if("outMenu".equals(flag)){
			// The footer menu is hidden when opened with flag "outMenu".
			foot.setVisibility(View.GONE);
		}
		initMenu(this,2);
		fileName =Environment.getExternalStorageDirectory()+ "/pic";
		// Every preference is read with an empty-string default, so a missing key becomes an empty
		// URL parameter rather than null.
		String PREFS_NAME = "WADE_MOBILE_STORAGE";
		settings = getSharedPreferences(PREFS_NAME, 0);
		latnId = settings.getString("latnId", "");
		areaId = settings.getString("areaID", "");
		managerId = settings.getString("managerID", "");
		infoId = getIntent().getStringExtra("infoId");
		staffID = settings.getString("staffID", "");
		staffName = settings.getString("staffName", "");
		init();
		list_classic=new ArrayList<String>();
		list_classic.add("竞争动态");
		list_classic.add("他网客户信息");
		list_classic.add("政企专用竞争信息");
		list_type=new ArrayList<String>();
		list_type.add("营销政策");
		list_type.add("资源增补");
		list_grade=new ArrayList<String>();
		list_grade.add("一般");
		list_grade.add("重要");
		list_grade.add("紧急");
		
		list_CLECS=new ArrayList<String>();
		list_CLECS.add("移动");
		list_CLECS.add("联通");
		list_CLECS.add("铁通");
		list_CLECS.add("网通");
		list_CLECS.add("卫通");
		list_CLECS.add("其他");
		
		list_business_type=new ArrayList<String>();
		list_business_type.add("主营业务");
		list_business_type.add("ICT业务");
		list_business_type.add("号百业务");
		
		list_business_compete=new ArrayList<String>();
		list_business_compete.add("电话业务");
		list_business_compete.add("互联网接入");
		list_business_compete.add("资源出租");
		list_business_compete.add("增值业务");
		list_business_compete.add("号码百事通");
		list_business_compete.add("ICT");
		list_business_compete.add("信息化标准应用");
		list_business_compete.add("行业信息化");
		list_business_compete.add("移动电话");
		list_business_compete.add("其他");
		
		// Spinner labels come from these fixed lists. The submit handler maps them to codes by
		// exact string match, so a changed label here would leave its code unset.
		adapter_classic=new ArrayAdapter(this,android.R.layout.simple_spinner_item, list_classic);
		adapter_type=new ArrayAdapter(this,android.R.layout.simple_spinner_item, list_type);
		adapter_grade=new ArrayAdapter(this,android.R.layout.simple_spinner_item, list_grade);
		adapter_CLECS=new ArrayAdapter(this, android.R.layout.simple_spinner_item,list_CLECS);
		adapter_business_type=new ArrayAdapter(this, android.R.layout.simple_spinner_item, list_business_type);
		adapter_business_compete=new ArrayAdapter(this, android.R.layout.simple_spinner_item, list_business_compete);
		
		spinner_info_classic_show.setAdapter(adapter_classic);
		spinner_info_type_show.setAdapter(adapter_type);
		spinner_info_grade_show.setAdapter(adapter_grade);
		spinner_info_CLECS_show.setAdapter(adapter_CLECS);
		spinner_business_type_show.setAdapter(adapter_business_type);
		spinner_business_compete_show.setAdapter(adapter_business_compete);
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The progress dialog is dismissed for every message, including 2 and 5, where
				// none may be showing.
				ProgressDialogUtil.dismiss();
				switch(msg.what){
					// Success: after the user confirms, result code 88 is set and the screen
					// closes.
					case 1:
						AlertDialog.Builder builder=new AlertDialog.Builder(AddInfoMainActivity.this);
						builder.setTitle("提示").setMessage("提交成功")
							   .setPositiveButton("确定",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									AddInfoMainActivity.this.setResult(88);
									AddInfoMainActivity.this.finish();
								}
							}).show();
						break;
					case 2:
						Toast.makeText(AddInfoMainActivity.this, "信息名称不能为空", Toast.LENGTH_SHORT).show();
						break;
					// Failure closes the screen with the same result code 88 as success, so the
					// calling screen receives identical results.
					case 3:
						AlertDialog.Builder builder1=new AlertDialog.Builder(AddInfoMainActivity.this);
						builder1.setTitle("提示").setMessage("提交失败")
							   .setPositiveButton("确定",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									AddInfoMainActivity.this.setResult(88);
									AddInfoMainActivity.this.finish();
								}
							}).show();
						break;
					// msg.obj is the two-element array built by getChecker. Replacing the names
					// and the maps in one step on the UI thread keeps spinner positions and
					// list_Info entries aligned.
					case 5:
						Object[] lists = (Object[]) msg.obj;
						list_checker = (List<String>) lists[0];
						list_Info = (List<Map<String, Object>>) lists[1];
						adapter_checker=new ArrayAdapter(AddInfoMainActivity.this, android.R.layout.simple_spinner_item, list_checker);
						spinner_checker.setAdapter(adapter_checker);
						break;
					default:
						break;
				}
			}
		};
		// Tapping the photo icon offers gallery or camera. Both results come back through
		// onActivityResult, which dispatches on resultCode only.
		iv_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(AddInfoMainActivity.this)
				.setTitle("请选择")
				.setItems(listNames, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch(which){
						// Gallery pick with request code 111; a successful pick returns RESULT_OK
						// and takes the first branch of onActivityResult.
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
							// The camera screen returns result code 17 with the file path in the
							// "fileName" extra; the folder path matches the one sendPhoto uses.
							Intent mIntent=new Intent(AddInfoMainActivity.this,Photo.class);
							mIntent.putExtra("path", getLatnShortName()+"/industry");
							startActivityForResult(mIntent, 123);
							break;
						default:
								break;
						}
						
					}
				}).show();
			}
		});
		// Each category change reloads the reviewer list. For example, "政企专用竞争信息" loads with
		// "zqManager", while "竞争动态" and "他网客户信息" load with "industryManager".
		spinner_info_classic_show.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				if(!"竞争动态".equals(spinner_info_classic_show.getItemAtPosition(position).toString().trim())&&!"他网客户信息".equals(spinner_info_classic_show.getItemAtPosition(position).toString().trim())){
					getChecker("zqManager");
				}else{
					getChecker("industryManager");
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// Submit: validates the name, converts each spinner label to its code, then uploads the
		// photo first or asks to save without one.
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 infoname=editText_name.getText().toString();
				// Only an exactly empty name is rejected; a name of spaces passes.
				if("".equals(infoname)){
					Message msg=new Message();
					msg.what=2;
					mHandler.sendMessage(msg);
					return;
				}
				typeId=spinner_info_classic_show.getSelectedItem().toString();
				cond56Name=spinner_info_type_show.getSelectedItem().toString();
				levelId=spinner_info_grade_show.getSelectedItem().toString();
				cond57Name=spinner_info_CLECS_show.getSelectedItem().toString();
				cond58Name=spinner_business_type_show.getSelectedItem().toString();
				cond59Name=spinner_business_compete_show.getSelectedItem().toString();
				detail = editText_detail.getText().toString();
				// Category label to typeId, e.g. "他网客户信息" becomes "22".
				if ("竞争动态".equals(typeId)) {
					typeId = "2";
				} else if("他网客户信息".equals(typeId)) {
					typeId = "22";
				} else if ("政企专用竞争信息".equals(typeId)) {
					typeId = "10";
				}
				// Grade labels map to levels 1 to 3 in list order, e.g. "紧急" becomes "3".
				if ("一般".equals(levelId)) {
					levelId = "1";
				} else if ("重要".equals(levelId)) {
					levelId = "2";
				} else if ("紧急".equals(levelId)) {
					levelId = "3";
				}
				// Policy type codes: "营销政策" becomes 42 and "资源增补" becomes 43.
				if ("营销政策".equals(cond56Name)) {
					cond56 = "42";
				} else if ("资源增补".equals(cond56Name)) {
					cond56 = "43";
				}
				// Business type codes run from 20 to 22 in list order.
				if ("主营业务".equals(cond58Name)) {
					cond58 = "20";
				} else if ("ICT业务".equals(cond58Name)) {
					cond58 = "21";
				} else if ("号百业务".equals(cond58Name)) {
					cond58 = "22";
				}
				// Operator codes run from 4 for "移动" to 9 for "其他", in list order.
				if ("移动".equals(cond57Name)) {
					cond57 = "4";
				} else if ("联通".equals(cond57Name)) {
					cond57 = "5";
				} else if ("铁通".equals(cond57Name)) {
					cond57 = "6";
				} else if ("网通".equals(cond57Name)) {
					cond57 = "7";
				} else if ("卫通".equals(cond57Name)) {
					cond57 = "8";
				} else if ("其他".equals(cond57Name)) {
					cond57 = "9";
				}
				// Competing business codes run from 10 for "电话业务" to 19 for "其他", in list order.
				if ("电话业务".equals(cond59Name)) {
					cond59 = "10";
				} else if ("互联网接入".equals(cond59Name)) {
					cond59 = "11";
				} else if ("资源出租".equals(cond59Name)) {
					cond59 = "12";
				} else if ("增值业务".equals(cond59Name)) {
					cond59 = "13";
				} else if ("号码百事通".equals(cond59Name)) {
					cond59 = "14";
				} else if ("ICT".equals(cond59Name)) {
					cond59 = "15";
				} else if ("信息化标准应用".equals(cond59Name)) {
					cond59 = "16";
				} else if ("行业信息化".equals(cond59Name)) {
					cond59 = "17";
				} else if ("移动电话".equals(cond59Name)) {
					cond59 = "18";
				} else if ("其他".equals(cond59Name)) {
					cond59 = "19";
				}
				// With a preview shown, the upload runs first and getData is called only when it
				// returns result 18; otherwise the user confirms saving without a photo.
				if(isShowing){
					sendPhoto(cameraFileName);
				}else{
					new AlertDialog.Builder(AddInfoMainActivity.this).setTitle("提示")
					.setMessage("还未拍照，是否继续保存？").setPositiveButton("保存",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The progress dialog shown here is dismissed by mHandler when
									// getData posts its result.
									ProgressDialogUtil.show(AddInfoMainActivity.this, "正在上传信息，请稍后", false);
									getData(1, "QInfoA");
								}
							}).setNegativeButton("取消",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									
								}
							}).show();
				}
			}
		});
	}
	/**
	 * Binds the form's views to fields; needs the layout set by setContentView in onCreate.
	 */
	public void init() {
		spinner_info_classic_show = (Spinner) this.findViewById(R.id.spinner_info_classic_show);
		spinner_info_type_show = (Spinner) this.findViewById(R.id.spinner_info_type_show);
		spinner_info_grade_show = (Spinner) this.findViewById(R.id.spinner_info_grade_show);
		spinner_info_CLECS_show = (Spinner) this.findViewById(R.id.spinner_info_CLECS_show);
		spinner_business_type_show = (Spinner) this.findViewById(R.id.spinner_business_type_show);
		spinner_business_compete_show = (Spinner) this.findViewById(R.id.spinner_business_compete_show);
		spinner_checker=(Spinner) this.findViewById(R.id.spinner_checker);
		editText_name = (EditText) this.findViewById(R.id.info_name_show);
		editText_detail = (EditText) this.findViewById(R.id.info_detail_show);
		imageView_search = (RelativeLayout) this.findViewById(R.id.iv_search);
		imageView_home = (RelativeLayout) this.findViewById(R.id.iv_home);
		imageView_show = (RelativeLayout) this.findViewById(R.id.iv_show);
		imageView_more = (RelativeLayout) this.findViewById(R.id.iv_more);
		iv_photo = (ImageView) this.findViewById(R.id.iv_photo);
		imageView_show_cameraOrcurrent=(ImageView)this.findViewById(R.id.imageView_show_cameraOrcurrent);
		tipTv=(TextView)this.findViewById(R.id.tipTv);
		tv=(TextView) this.findViewById(R.id.button_submit);
		previewTv=(TextView) this.findViewById(R.id.previewTv);
	}

	/**
	 * Builds a GET-style URL from the fields filled at submit. Free text goes through toStringJCE,
	 * while codes and ids are appended as they are. The audit ids come from list_Info at the
	 * reviewer spinner's position, read from this worker thread. If no reviewers are loaded,
	 * list_Info is null or the position is -1, so the lookup throws and the catch posts 3.
	 */
	public void getData(final int pageNum, final String QType) {
		new Thread() {
			@Override
			public void run() {
				try {
					int i=spinner_checker.getSelectedItemPosition();
					if(filePath==null){
						filePath="";
					}
					String url="JSONArchive?QType=" + QType + "&latnId="
					+ latnId + "&pageNum=" + pageNum +"&managerId="+managerId+ "&areaId="+ areaId 
					+"&infoName="+toStringJCE(infoname) +"&typeId="+typeId+"&levelId="+levelId+"&cond56="+cond56
					+"&cond57="+cond57+"&cond58="+cond58+"&cond59="+cond59+"&detail="+toStringJCE(detail)+"&cond56Name="+toStringJCE(cond56Name)
					+"&cond57Name="+toStringJCE(cond57Name)+"&cond58Name="+toStringJCE(cond58Name)+"&cond59Name="+toStringJCE(cond59Name)
					+"&staffID="+staffID+"&staffName="+toStringJCE(staffName)+"&filePath="+filePath
					+"&auditAreaId="+list_Info.get(i).get("areaId").toString()
					+"&auditManagerId="+list_Info.get(i).get("managerId").toString()
					+"&auditStaffId="+list_Info.get(i).get("staffId").toString();
					String body = getBody(url);
					System.out.println("--------"+url);
					// The reply is a JSON array whose first object's ResultDesc decides the
					// outcome: "记录成功" posts 1 and "记录失败" posts 3; only these two values post a
					// message.
					array = new JSONArray(body);
					obj=array.getJSONObject(0);
					if("记录成功".equals(obj.get("ResultDesc"))){
						Message msg=new Message();
						msg.what=1;
						mHandler.sendMessage(msg);
					}else if("记录失败".equals(obj.get("ResultDesc"))){
						Message msg=new Message();
						msg.what=3;
						mHandler.sendMessage(msg);
					}
					
				} catch (Exception ex) {
					ex.printStackTrace();
					// Any network, parse or lookup exception ends as message 3, which shows the
					// failure dialog.
					mHandler.sendEmptyMessage(3);
				}
			}
		}.start();
	}

	/**
	 * Dispatches on resultCode alone: RESULT_OK is a gallery pick, 17 is a camera shot and 18 is
	 * the upload outcome.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			if(resultCode == RESULT_OK){//相册返回
	            // The gallery URI is resolved to a file path through the MediaStore DATA column of
	            // the first cursor row.
	            Uri uri = data.getData();
	            Log.e("uri", uri.toString());
	            this.getContentResolver();
	            String[] proj = {MediaStore.Images.Media.DATA};
	            Cursor cursor = managedQuery(uri, proj, null, null, null);
	            int actual_image_column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	            cursor.moveToFirst();
	            cameraFileName = cursor.getString(actual_image_column_index);
	            Bitmap bm = reducePicture(BitmapFactory.decodeFile(cameraFileName));
	            try {
	                // Quality 100 writes the reduced bitmap to a new cache file, leaving the chosen
	                // gallery file untouched, so the later upload sends that reduced copy.
	                File reduced = File.createTempFile("pic", ".jpg", getCacheDir());
	                FileOutputStream out = new FileOutputStream(reduced);
	                try {
	                    bm.compress( Bitmap.CompressFormat.JPEG, 100, out);
	                } finally {
	                    out.close();
	                }
	                cameraFileName = reduced.getAbsolutePath();
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	            // The reduced bitmap is released once it has been written; the preview is decoded
	            // again from the saved file.
	            bm.recycle();
	            
	            
	            FileUtils fileUtils=new FileUtils();
	            // The reduced file is read back and decoded with inSampleSize 3 so the preview
	            // bitmap stays small.
	            byte[] bs = fileUtils.ImageToArray(new File(cameraFileName));
	            BitmapFactory.Options option = new BitmapFactory.Options();
	            option.inJustDecodeBounds = false;
	            // As an example, a 1200x900 file decodes to about 400x300, or to 600x450 if the
	            // decoder rounds the sample size down to a power of two.
	            option.inSampleSize=3;
	            Bitmap bitmap=BitmapFactory.decodeByteArray(bs, 0, bs.length,option);
	            imageView_show_cameraOrcurrent.setImageBitmap(bitmap);
	            imageView_show_cameraOrcurrent.setVisibility(View.VISIBLE);
	            tipTv.setVisibility(View.VISIBLE);
	            // isShowing set to true makes the next submit go through sendPhoto.
	            isShowing=true;
			}else if(resultCode == 17){//拍照返回
				// The camera result gives only a path; makePhoto shrinks that file in place and
				// shows the preview.
				cameraFileName = data.getStringExtra("fileName");
				new makePhoto().execute(cameraFileName);
			}else if(resultCode==18){
			if(data.getBooleanExtra("isSuccess", false)){
					ProgressDialogUtil.show(AddInfoMainActivity.this, "正在保存信息，请稍后", false);
					filePath=settings.getString("p_fileName", "");
			    	SharedPreferences.Editor edit = settings.edit();
			    	edit.remove("p_fileName");
			    	edit.commit();
					getData(1, "QInfoA");
				}else{
					// If the upload failed, the user may still save. The same preference key is
					// read and removed, giving "" when the uploader stored nothing.
					new AlertDialog.Builder(AddInfoMainActivity.this)
			        .setTitle("提示")
			        .setMessage("图片保存失败，是否继续？")
			        .setPositiveButton("上传", new DialogInterface.OnClickListener() {
			             public void onClick(DialogInterface dialog, int whichButton) {
			    			ProgressDialogUtil.show(AddInfoMainActivity.this, "正在保存信息，请稍后", false);
			 				filePath=settings.getString("p_fileName", "");
					    	SharedPreferences.Editor edit = settings.edit();
					    	edit.remove("p_fileName");
					    	edit.commit();
							getData(1, "QInfoA");
			             }
			        })
			        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
			             public void onClick(DialogInterface dialog, int whichButton) {
			             }
			        })
			    .show();
				}
			}
	}
	
	/**
	 * Background shrink of a camera picture. It decodes at inSampleSize 2, reduces the bitmap and
	 * overwrites the same file as JPEG, then returns the bitmap for the preview. Any exception
	 * makes it return null.
	 */
	class makePhoto extends AsyncTask<String,Void,Bitmap>{

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bm = null ;
			BitmapFactory.Options option = new BitmapFactory.Options();
			option.inInputShareable=true;
			option.inSampleSize=2;
			try {
				bm= reducePicture(BitmapFactory.decodeFile(params[0],option));
				// Overwriting the original file means the later upload sends the reduced image.
				FileOutputStream out = new FileOutputStream(new File(params[0]));
				try {
					bm.compress( Bitmap.CompressFormat.JPEG, 100, out);
				} finally {
					out.close();
				}
			} catch (Exception e) {
				bm = null;
			}
			return bm;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			previewTv.setText("图片加载中....");
		}
		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			if(result!=null){
				previewTv.setText("图片预览:");
				imageView_show_cameraOrcurrent.setImageBitmap(result);
				imageView_show_cameraOrcurrent.setVisibility(View.VISIBLE);
				tipTv.setVisibility(View.VISIBLE);
	            isShowing=true;
			}else{
				previewTv.setText("图片预览:");
				ToastUtil.showShortToast(AddInfoMainActivity.this, "图片加载失败，请重新拍照");
			}
		}
		
	}
	
	/**
	 * Starts the uploader with the local file, a new name from ApplicationGlobal.getPicUrl() and
	 * the target folder; it answers through onActivityResult with result code 18.
	 */
	public void sendPhoto(String filePath){
		Intent mIntent=new Intent(this,UploadDemoActivity.class);
		mIntent.putExtra("filePath",filePath);
		mIntent.putExtra("newName",ApplicationGlobal.getPicUrl());
		mIntent.putExtra("path",getLatnShortName()+"/industry");
		startActivityForResult(mIntent, 12);
	 	
	}

	/**
	 * Loads reviewer candidates for the given role. "industryManager" queries by managerId, areaId
	 * and sumAreaId, and any other value queries by latnId. Both branches parse the same fields.
	 * On failure the exception is only printed and no message is posted, so the spinner keeps its
	 * earlier list.
	 */
	public void getChecker(final String isManager) {
		new Thread() {
			@Override
			public void run() {
				try {
					// This local list shadows the field of the same name; the field is replaced
					// only when the handler receives message 5.
					List<String> list_checker = new ArrayList<String>();
					list_checker_Id = new ArrayList<String>();
					String url="JSONArchive?QType=QChecker";
					String body;
					// The lists are replaced rather than cleared, and both branches add to
					// list_checker and list_Info in the same order, so spinner position i and
					// list_Info.get(i) always describe the same checker. list_Info is filled here
					// and swapped in by the handler together with the spinner adapter.
					List<Map<String, Object>> list_Info = new ArrayList<Map<String, Object>>();
					if("industryManager".equals(isManager)){
						url+="&isManager="+isManager+"&managerId="+getManagerId()+"&areaId="+getAreaID()+"&sumAreaId="+getSumAreaId();
						body = getBody(url);
						array = new JSONArray(body);
						for(int i=0;i<array.length();i++){
							obj=array.getJSONObject(i);
							// Names go into the spinner list untrimmed, while the values in the
							// map are trimmed.
							list_checker_Id.add(obj.getString("managerId"));
							list_checker.add(obj.getString("staffName"));
							Map<String, Object> map=new HashMap<String, Object>();
							map.put("managerId", obj.getString("managerId").trim());
							map.put("staffName", obj.getString("staffName").trim());
							map.put("staffId", obj.getString("staffId").trim());
							map.put("areaId", obj.getString("areaId").trim());
							list_Info.add(map);
						}
					}else{
						url+="&latnId="+getLatnId();
						body = getBody(url);
						array = new JSONArray(body);
						for(int i=0;i<array.length();i++){
							obj=array.getJSONObject(i);
							list_checker_Id.add(obj.getString("managerId"));
							list_checker.add(obj.getString("staffName"));
							Map<String, Object> map=new HashMap<String, Object>();
							map.put("managerId", obj.getString("managerId").trim());
							map.put("staffName", obj.getString("staffName").trim());
							map.put("staffId", obj.getString("staffId").trim());
							map.put("areaId", obj.getString("areaId").trim());
							list_Info.add(map);
						}
					}
					// Both lists travel in one message so the handler swaps them together.
					Message msg=new Message();
					msg.what=5;
					msg.obj=new Object[]{list_checker, list_Info};
					mHandler.sendMessage(msg);
						
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// ApplicationGlobal.isFinishing is a shared flag. When it is set, resuming this screen
		// closes it and exits the process through System.exit(0).
		if (ApplicationGlobal.isFinishing) {
			finish();
			System.exit(0);
		}
	}
	
}
