/*
 * Screen for recording a work item. onCreate builds the form, creates mHandler and then starts two
 * background loads of the work-type and serve-type option lists. getData runs each request on its
 * own thread, appends the returned ids and names to shared lists, and posts a code to mHandler,
 * which attaches the spinner adapters or shows the result dialog on the UI thread. The submit
 * button copies the form into instance fields before starting the addMyWork thread, which builds
 * its query from those fields. mHandler has to exist before any getData call, because every thread
 * posts to it.
 */
package com.valvalio.appclient.activity.archive;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.aid.ExitApplication;
import com.valvalio.appclient.tools.ApplicationGlobal;
import com.valvalio.appclient.tools.StringUtil;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Form values and option lists are instance state shared between the UI thread and the getData
 * threads; the submit click writes the request fields before the addMyWork thread reads them.
 */
public class AddWorkActivity extends JSONWadeActivity implements MenuItem.OnMenuItemClickListener {

	private RelativeLayout imageView_search, imageView_home, imageView_show, imageView_more;
	private LinearLayout iv_set_z,iv_home_z,iv_search_z,iv_show_z;
	private ImageView iv_set_r,iv_set_z_c,iv_set_l;
	private ImageView iv_home_r,iv_home_z_c,iv_home_l;
	private ImageView iv_search_r,iv_search_z_c,iv_search_l;
	private ImageView iv_show_r,iv_show_z_c,iv_show_l;
	private List<Map<String, Object>> list_custInfo;
	
	private EditText Edit_name_show;
	private TextView Edit_finish_date;
	private EditText Edit_work_content;
	private EditText Edit_R_manager;
	private Spinner spinner_serve_type_show;
	private Spinner spinner_work_type_show;
	private TextView button_submit;
	private CheckBox checkBox;
	private ArrayAdapter adapter_serve_type;
	private ArrayAdapter adapter_work_type;
	private List<String> list_serve_type;
	private List<String> list_work_type;
	/**
	 * Each id list runs parallel to its name list: index i of an id list belongs to the name at
	 * index i, and the spinner shows the names.
	 */
	private List<String> list_serve_type_Id;
	private List<String> list_work_type_Id;
	private JSONObject obj;
	private JSONArray array;
	private String myWorkNumNo;
	private String myWorkNum;
	private String managerId;
	private String areaId;
	private String workTitle;
	private String staffName;
	private String workContent;
	private String sendManagerId;
	/**
	 * Holds "1" when the checkbox is ticked and "0" otherwise, and is appended to the query as is.
	 */
	private String isSendMsg;
	private String serveType;
	private String workType;
	/**
	 * Stays null until a date is picked, so the request passes it through
	 * StringUtil.toNotNullString.
	 */
	private String workTime;
	private ImageView iv_finish_date;
	private ImageView iv_photo;
	
	/**
	 * Created before the getData calls in onCreate because the loading threads post their results
	 * to it.
	 */
	private Handler mHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.addwork);
		// Read here and read again at submit time, so the request uses the id current at that
		// moment.
		managerId = getManagerId(); 
		init();
		initMenu(this, 2);
		// Stays up until a handler message or a failure notice dismisses it.
		showLoadProgressDialog();
		// The getData threads started below post here: 1 means serve types loaded, 2 means work
		// types loaded, 3 means the submission was recorded.
		mHandler = new Handler(){

			@SuppressWarnings("deprecation")
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Every message code closes the dialog, so the first list load to finish closes it
				// for both.
				progressDialog.dismiss();
				switch(msg.what){
				case 1:
					spinner_serve_type_show.setAdapter(adapter_serve_type);
					break;
				case 2:
					spinner_work_type_show.setAdapter(adapter_work_type);
					break;
				case 3:
					// Success: confirming the dialog closes the screen.
					new AlertDialog.Builder(AddWorkActivity.this).setTitle("提示").setMessage("提交成功").setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).show();
					break;
				case 4:
					// Failure also closes the screen once confirmed, so the form input is not
					// kept.
					new AlertDialog.Builder(AddWorkActivity.this).setTitle("提示").setMessage("提交失败").setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).show();
					break;
				default:
					break;
				}
			}
			
		};
		// Both loads run at once, and either may finish first.
		getData(0, "QWorkType");
		getData(0, "QServeType");
		
		iv_finish_date.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final Calendar cal = Calendar.getInstance();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd");  
				Date date = new Date();
				cal.setTime(date);
				int year = cal.get(Calendar.YEAR);
				int month = cal.get(Calendar.MONTH);
				int day = cal.get(Calendar.DAY_OF_MONTH);
				 // The picker opens on today's date.
				 DatePickerDialog datePickerDialog = new DatePickerDialog(AddWorkActivity.this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear,
							int dayOfMonth) {
						cal.set(year, monthOfYear, dayOfMonth);
						// monthOfYear is zero-based, hence the +1; a pick on day 9 of the third
						// month gives monthOfYear 2 and a string ending "-3-9", with no zero
						// padding.
						workTime = year + "-" + (monthOfYear+1) + "-" + dayOfMonth;
						Edit_finish_date.setText(workTime);
					}
				}, year, month, day);
				 
				datePickerDialog.show();
			}
		});
		
		// Unchecked by default, which matches the initial "0".
		isSendMsg = "0";
		checkBox.setChecked(false);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					isSendMsg = "1";
				}else{
					isSendMsg = "0";
				}
			}
		});
		
		button_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Copied into fields because the addMyWork thread builds its query from them, not
				// from the views.
				workTitle = Edit_name_show.getText().toString();
				staffName = getStaffName();
				workContent = Edit_work_content.getText().toString();
				
				// The id and name lists are filled in the same loop, so a spinner position indexes
				// the matching id. With no items the position is -1, so the submission is refused.
				if(spinner_serve_type_show.getSelectedItemPosition() < 0 || spinner_work_type_show.getSelectedItemPosition() < 0){
					Toast.makeText(AddWorkActivity.this, "类型列表未加载", Toast.LENGTH_SHORT).show();
					return;
				}
				serveType = list_serve_type_Id.get(spinner_serve_type_show.getSelectedItemPosition());
				// areaId is taken at submit time and is not validated.
				areaId = getAreaID();
				workType = list_work_type_Id.get(spinner_work_type_show.getSelectedItemPosition());
				sendManagerId = Edit_R_manager.getText().toString();
				
				Log.d("addMyWork param", "workTitle = " + workTitle);
				Log.d("addMyWork param", "workContent = " + workContent);
				Log.d("addMyWork param", "serveType = " + serveType);
				Log.d("addMyWork param", "workType = " + workType);
				Log.d("addMyWork param", "sendManagerId = " + sendManagerId);
				
				// Checks run in order (title, content, manager), and only the first failure is
				// toasted; the completion date is not required.
				if(StringUtil.isEmpty(workTitle)){
					Toast.makeText(AddWorkActivity.this, "收单标题不能为空", Toast.LENGTH_SHORT).show();
				}else if(StringUtil.isEmpty(workContent)){
					Toast.makeText(AddWorkActivity.this, "工作内容不能为空", Toast.LENGTH_SHORT).show();
				}else if(StringUtil.isEmpty(sendManagerId)){
					Toast.makeText(AddWorkActivity.this, "收单经理不能为空", Toast.LENGTH_SHORT).show();
				}else{
					managerId = getManagerId();
					// Shown again because the handler or the failure notice dismisses it when the
					// request ends.
					showLoadProgressDialog();
					getData(0, "addMyWork");
				}
			}
		});
	}
	
	/**
	 * The adapters wrap the same list objects that getData later appends to, so the lists must
	 * exist before any load starts; the spinners show the entries once setAdapter runs in the
	 * handler.
	 */
	public void init(){
		Edit_name_show = (EditText) findViewById(R.id.Edit_name_show);
		Edit_finish_date = (TextView) findViewById(R.id.Edit_finish_date);
		Edit_work_content = (EditText) findViewById(R.id.Edit_work_content);
		Edit_R_manager = (EditText) findViewById(R.id.Edit_R_manager);
		spinner_serve_type_show = (Spinner) findViewById(R.id.spinner_serve_type_show);
		spinner_work_type_show = (Spinner) findViewById(R.id.spinner_work_type_show);

		button_submit = (TextView) findViewById(R.id.button_submit);
		checkBox = (CheckBox) findViewById(R.id.checkBox1);
		iv_finish_date = (ImageView) findViewById(R.id.iv_finish_date);
		imageView_search = (RelativeLayout) findViewById(R.id.iv_search);
		imageView_home = (RelativeLayout) findViewById(R.id.iv_home);
		imageView_show = (RelativeLayout) findViewById(R.id.iv_show);
		imageView_more = (RelativeLayout) findViewById(R.id.iv_more);

		list_serve_type = new ArrayList<String>();
		list_work_type = new ArrayList<String>();
		list_serve_type_Id  = new ArrayList<String>();
		list_work_type_Id  = new ArrayList<String>();
		adapter_serve_type = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list_serve_type);
		adapter_work_type = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list_work_type);
		
	}
	/**
	 * QType selects the request, and pageNum is not read. Any exception is printed, and then the
	 * loading dialog is closed and a notice is shown.
	 */
	public void getData(final int pageNum, final String QType) {

		new Thread() {
			public void run() {
				super.run();
				JSONArray array; JSONObject obj; // each thread its own: the two list loads run together
				try {
					if("QServeType".equals(QType)){
						// The body is parsed as a JSON array whose objects carry selectId and
						// selectName, which are added in step so the two lists stay aligned.
						String body = getBody("JSONArchive?QType=" + QType);
						array = new JSONArray(body);
						for (int i = 0; i < array.length(); i++) {
							obj = array.getJSONObject(i);
							list_serve_type_Id.add(obj.getString("selectId"));
							list_serve_type.add(obj.getString("selectName"));
						}
						Message msg = new Message();
						msg.what = 1;
						mHandler.sendMessage(msg);
					}else if("QWorkType".equals(QType)){
						String body = getBody("JSONArchive?QType=" + QType);
						array = new JSONArray(body);
						for (int i = 0; i < array.length(); i++) {
							obj = array.getJSONObject(i);
							list_work_type_Id.add(obj.getString("selectId"));
							list_work_type.add(obj.getString("selectName"));
						}
						Message msg = new Message();
						msg.what = 2;
						mHandler.sendMessage(msg);
					}else if ("addMyWork".equals(QType)) {
						// The query is built by concatenation: the free-text fields are
						// URL-encoded as UTF-8, while the ids, the flag and workTime are appended
						// raw; staffName and workTime go through toNotNullString first.
						String body = getBody("JSONArchive?QType=" + QType + "&managerId=" + managerId + 
								"&areaId=" + areaId + "&workTitle=" + URLEncoder.encode(workTitle, "UTF-8") + "&staffName=" + URLEncoder.encode(StringUtil.toNotNullString(staffName), "UTF-8") + "&workContent=" + URLEncoder.encode(workContent, "UTF-8") + "&sendManagerId=" + URLEncoder.encode(sendManagerId, "UTF-8") + "&isSendMsg=" + isSendMsg + "&serveType=" + serveType + "&workType=" + workType
								+ "&workTime=" + StringUtil.toNotNullString(workTime));
						array = new JSONArray(body);
						// Only the first element of the response is read.
						obj = array.getJSONObject(0);
						// Success needs this exact ResultDesc text. The unknown-manager text closes the
						// loading dialog and is toasted; any other result (e.g. 记录失败) shows 提交失败.
						if("记录成功".equals(obj.get("ResultDesc"))){
							Message msg = new Message();
							msg.what = 3;
							mHandler.sendMessage(msg);
						}else if("未找到相应的客户经理".equals(obj.get("ResultDesc"))){
							// Toasts must be shown from the UI thread
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									progressDialog.dismiss();
									Toast.makeText(AddWorkActivity.this, "未找到相应的客户经理", Toast.LENGTH_SHORT).show();
								}
							});
						} else {
							// Code 4 shows the 提交失败 dialog.
							mHandler.sendEmptyMessage(4);
						}
					
					}
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressDialog.dismiss();
							Toast.makeText(AddWorkActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}.start();
	}
	@Override
	protected void onResume(){
		super.onResume();
		if(ApplicationGlobal.isFinishing){
			this.finish();
			System.exit(0);
		}
	}
}
