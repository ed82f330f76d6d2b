/*
 * Lists the manager identities a user can log in as, and logs in with the one that is tapped. The
 * entries come from stored preferences when the intent carries a count, and otherwise from a
 * server query in saveManagerType. A tap starts a worker thread that posts the chosen managerID
 * with device details to JSONLogin. It stores the single returned record in two preference files,
 * then signals mHandler, which opens the next screen based on loginSysType, the area type and the
 * manager check. mData is filled in onCreate before the adapter is bound, and the worker thread
 * reads it by position.
 */
package com.valvalio.appclient.admin;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.activity.archive.BranchMainActivity;
import com.valvalio.appclient.activity.maintenance.M_MainMenuActivity;
import com.valvalio.appclient.aid.ExitApplication;
import com.valvalio.appclient.tools.ApplicationGlobal;
import com.valvalio.appclient.tools.JsonAConUtil;
import com.valvalio.appclient.tools.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类名称：LoginChoiceActivity   
 * 类描述：选择登录的经理类型
 */
public class LoginChoiceActivity extends JSONWadeActivity {

	private String loginSysType = "";
	private ArrayList<Map<String, Object>> mData;
	private ProgressDialog progressDialog;
	private Handler mHandler;
	/**
	 * Preferences named WADE_MOBILE_STORAGE, opened in onCreate; both the stored entries and the
	 * login result are kept here.
	 */
	SharedPreferences settings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.loginchoice);
		
		String PREFS_NAME = "WADE_MOBILE_STORAGE";
		settings = getSharedPreferences(PREFS_NAME, 0);
		
		Intent mIntent = getIntent();
		// 0 means there are no stored entries, so the list is queried from the server instead.
		int managerIdNum = mIntent.getIntExtra("managerIdNum", 0);
		loginSysType = mIntent.getStringExtra("loginSysType");
		
		mData = new ArrayList<Map<String, Object>>();
		
		ListView lv= (ListView) findViewById(R.id.loginchoice_lv);
		lv.setCacheColorHint(Color.TRANSPARENT);
		if(managerIdNum == 0){
			saveManagerType();
		} else {
			// Reads entries 0 to managerIdNum - 1 from keys such as managerName0, areaName0 and
			// managerID0; a missing key gives an empty string.
			for(int i = 0; i < managerIdNum; i ++){
				Map<String, Object> map = new HashMap<String, Object>();
				String managerTypeName = settings.getString("managerName"+i, "");
				String areaName = settings.getString("areaName"+i, "");
				String managerId = settings.getString("managerID"+i, "");
				map.put("name", managerTypeName);
				map.put("areaName", areaName);
				map.put("managerID", managerId);
				mData.add(map);
			}
		}
		
		
		// Runs on the main thread; message 1 means a successful login and 0 a failure, and the
		// dialog is cancelled first in both cases.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				progressDialog.cancel();
				switch (msg.what) {
				case 1:
					Log.d("e", getAreaTypeID());
					//外部模块
					if ("3".equals(loginSysType)) {
						Intent intent = new Intent(LoginChoiceActivity.this,OutMenuActivity.class);
						startActivity(intent);
						LoginChoiceActivity.this.finish();
					} else if("27".equals(getAreaTypeID())) {
						Intent intent = new Intent(LoginChoiceActivity.this,M_MainMenuActivity.class);
						startActivity(intent);
						LoginChoiceActivity.this.finish();
					} else {
						// Otherwise the inherited manager check chooses between
						// HomeManagerActivity and BranchMainActivity.
						if (isLoginManager()) {
							Intent mIntent = new Intent(LoginChoiceActivity.this,HomeManagerActivity.class);
							startActivity(mIntent);
							LoginChoiceActivity.this.finish();
						} else {
							Intent intent = new Intent(LoginChoiceActivity.this ,BranchMainActivity.class);
							startActivity(intent);
							LoginChoiceActivity.this.finish();
						}
					}
					break;
				case 0:
					Toast.makeText(LoginChoiceActivity.this, "登录失败，请重试！", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};

		// Keys map to views: name to tv1, areaName to tv2 and managerID to tv3.
		SimpleAdapter adapter = new SimpleAdapter(this, mData,R.layout.listview_loginchocie, 
				       new String[] {"name", "areaName", "managerID"}, 
					     new int[] {R.id.tv1, R.id.tv2,R.id.tv3});  
		
			lv.setAdapter(adapter);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// Created before the thread starts, so the handler has a dialog to cancel whatever
				// the outcome.
				showProgressDialog();
				new Thread(){
					public void run() {
						super.run();
						try{
							String tManagerTypeID = mData.get(position).get("managerID").toString().trim();
							String imsi = getImsi();
							JSONArray paramArray = new JSONArray();
							PackageManager pm = LoginChoiceActivity.this.getPackageManager();
							
							// With an empty managerID no parameters are added, and the login
							// request is still sent with an empty array.
							if (StringUtil.isNotEmpty(tManagerTypeID)) {
								JSONObject param = new JSONObject();
								param.put("paramName", "managerID");
								param.put("paramValue", tManagerTypeID);
								paramArray.put(param);
								
								JSONObject param1 = new JSONObject();
								param1.put("paramName", "sType");
								param1.put("paramValue", "Android");
								paramArray.put(param1);
								
								JSONObject param2 = new JSONObject();
								param2.put("paramName", "sVersion");
								param2.put("paramValue", getVersionName(pm));
								paramArray.put(param2);
								
								JSONObject param3 = new JSONObject();
								param3.put("paramName", "imsi");
								param3.put("paramValue", imsi);
								paramArray.put(param3);
								
								JSONObject param4 = new JSONObject();
								param4.put("paramName", "tType");
								param4.put("paramValue", "android");
								paramArray.put(param4);
							}
							// Only a reply of exactly one object counts as success; an empty
							// array, several objects or any exception sends message 0.
							String body = getBody("JSONLogin", paramArray);
							JSONArray array = new JSONArray(body);
							if (array.length() > 0) {
								if( array.length() == 1 ){
									JSONObject obj = array.getJSONObject(0);
									String staffCode = obj.optString("staffCode");
									String managerTypeID = obj.optString("managerTypeID");
									String pwd = obj.optString("passWord");
									// settingsApp is inherited and receives the credentials and
									// IDs, while settings below receives the full profile.
									SharedPreferences.Editor editorApp = settingsApp.edit();
									editorApp.putString("staffCode", staffCode);
									editorApp.putString("pwd", pwd);
									editorApp.putString("managerTypeID", managerTypeID);
									editorApp.putString("managerID", obj.optString("managerID"));
									editorApp.putString("latnId", obj.optString("latnId"));
									editorApp.commit();
									
									SharedPreferences.Editor editor = settings.edit();
									editor.putString("staffCode", staffCode);
									editor.putString("pwd", pwd);
									editor.putString("managerID", obj.optString("managerID"));
									editor.putString("managerTypeID", managerTypeID);
									editor.putString("SID", obj.optString("SID"));
									editor.putString("areaTypeId", obj.optString("areaTypeId"));
									editor.putString("ifContract", obj.optString("ifContract"));
									editor.putString("staffID", obj.optString("staffID"));
									editor.putString("areaID", obj.optString("areaID"));
									editor.putString("staffName", obj.optString("staffName"));
									editor.putString("fullAreaName", obj.optString("fullAreaName"));
									editor.putString("ifComputer", obj.optString("ifComputer"));
									editor.putString("managerTypeName", obj.optString("managerTypeName"));
									editor.putString("areaName", obj.optString("areaName"));
									editor.putString("latnId", obj.optString("latnId"));
									editor.putString("sumAreaId", obj.optString("sumAreaId"));
									editor.putString("relaMobile", obj.optString("relaMobile"));
									// Writing an empty string when the key is absent replaces any
									// value left from an earlier login.
									if(obj.has("salesManagerType")){
										editor.putString("salesManagerType", obj.optString("salesManagerType"));
									}else {
										editor.putString("salesManagerType", "");
									}
									
									// Display label: areaName "East", managerTypeName "Sales" and
									// managerID "42" give "East_Sales(42)".
									String name = obj.optString("areaName") + "_" +obj.optString("managerTypeName") + "(" + obj.optString("managerID") + ")";
									editor.putString("managerTypeName0", name);
									// Committed before message 1 is sent, so the stored values are
									// in place when the handler routes.
									editor.commit();
									
									Message msg = new Message();
									msg.what = 1;
									mHandler.sendMessage(msg);
								} else {
									mHandler.sendEmptyMessage(0);
								}
							} else {
								mHandler.sendEmptyMessage(0);
							}
						}catch(Exception e){
							e.printStackTrace();
							mHandler.sendEmptyMessage(0);
						}
					}
				}.start();
			}
		});
	}

	/**
	 * 获取手机IMSI号
	 */
	public String getImsi() {
		// Needs the phone-state permission; getSubscriberId can return null, for example when
		// there is no SIM.
		TelephonyManager manager = (TelephonyManager) getSystemService(this.TELEPHONY_SERVICE);
		String imsi=manager.getSubscriberId(); 
		return imsi;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Null until the first tap; cancelling here keeps the dialog from outliving the paused
		// screen.
		if (progressDialog != null) {
			progressDialog.cancel();
		}
	}

	private void showProgressDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在登录中，请稍后..");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
	}
	
	/**
	 * 查询经理类型列表
	 */
	public void saveManagerType(){
		// Reads managerID from the app-level preference file with a default of "0"; the local
		// settings hides the field of the same name.
		String PREFS_NAME = "WADE_MOBILE_STORAGE_APP";
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		String managerId = settings.getString("managerID","0");
		try {
			// Called from onCreate, so this request runs on the calling thread before the list is
			// bound.
			String body = JsonAConUtil.getBody("JSONData?queryType=qManagerType&managerId="+ managerId);
			JSONArray array = new JSONArray(body);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				Map<String, Object> item = new HashMap<String, Object>();
				// The reply key is ManagerTypeName with a capital M here, unlike the keys read
				// from the login reply.
				item.put("name", obj.optString("ManagerTypeName"));
				item.put("areaName", obj.optString("areaName"));
				item.put("managerID", obj.optString("managerID"));
				mData.add(item);
			}
		} catch (Exception e) {
			// A failure keeps any rows already added and shows no message.
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Ends the process when the global finishing flag is set.
		if(ApplicationGlobal.isFinishing){
			finish();
			System.exit(0);
		}
	}
}
