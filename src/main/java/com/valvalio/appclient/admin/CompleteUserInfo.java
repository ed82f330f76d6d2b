/*
 * Lets the user pick a local network (地域) and then a region inside it, then sends the phone number
 * from the intent with both ids to the login endpoint and opens the matching home screen. Each
 * click handler shows a progress dialog, fetches or submits, and posts a Message whose what code
 * (1 to 7) tells mHandler what to do. mHandler closes the dialog, then either shows a picker or
 * starts the next activity. A region list can only be fetched once a lantId is set, and picking a
 * different local network clears regionId. A successful login writes the returned profile to the
 * inherited settings preferences before any screen change.
 */
package com.valvalio.appclient.admin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.activity.archive.BranchMainActivity;
import com.valvalio.appclient.activity.maintenance.M_MainMenuActivity;
import com.valvalio.appclient.tools.StringUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 实名信息
 *
 */
public class CompleteUserInfo extends JSONWadeActivity implements OnClickListener {
	/**
	 * infoAreaText and regionSelectTv show the current choices and also open the two pickers when
	 * tapped.
	 */
	private TextView  infoTelText;
	private TextView infoAreaText ;
	private TextView regionSelectTv ;
	/**
	 * Parallel arrays, where index i of the names matches index i of the ids; getLatnList replaces
	 * them and the case-1 dialog reads them by the tapped position.
	 */
	private String[] latnNames;
	private String[] latnIds;
	
	/**
	 * Same layout as the latn arrays, filled by getRegionList for the lantId current at fetch
	 * time.
	 */
	private String[] regionNames;
	private String[] regionIds;
	
	/**
	 * lantId and lantName may come from the intent and are overwritten by the picker; regionId is
	 * set only by the region picker, and subUserInfo needs it and lantId to be non-empty.
	 */
	private String lantId;
	private String lantName;
	private String regionId;
	
	private String tel;
	/**
	 * Number of entries in a multi-entry login response, handed to LoginChoiceActivity in case 5.
	 */
	private int managerIdNum;
	private Boolean isfoth = false; /*是否外部应用调用 true 是 */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.complete_user_info);
		// A missing extra leaves the field null, so with no lantId the user must pick a local
		// network before the region list can load.
		tel = getIntent().getStringExtra("telNum");
		lantId = getIntent().getStringExtra("lantId");
		lantName = getIntent().getStringExtra("lantName");
		isfoth = getIntent().getBooleanExtra("isfoth", false);
		
		initView();
	}

	/** 初始化视图 */
	private void initView() {
		infoTelText = (TextView) findViewById(R.id.info_tel_text);
		infoTelText.setText(tel);
		infoAreaText = (TextView) findViewById(R.id.info_area_text);
		regionSelectTv = (TextView) findViewById(R.id.region_select_tv);

		// The layout's own text stays unless a name was passed in.
		if (StringUtil.isNotEmpty(lantName)) {
			infoAreaText.setText(lantName);
		}

		infoAreaText.setOnClickListener(this);
		regionSelectTv.setOnClickListener(this);

		Button btn_sub = (Button) findViewById(R.id.btn_sub);
		btn_sub.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.info_area_text: // 地域
			getLatnList();
			
			break;

		case R.id.region_select_tv:
			getRegionList();
			
			break;
			
		case R.id.btn_sub:
			subUserInfo();
			
			break;
		}
	}
	
	/**
	 * 提交用户信息
	 */
	private void subUserInfo(){
		// The dialog opens before validation, so each early exit cancels it here; otherwise
		// mHandler cancels it when any message arrives.
		showLoadProgressDialog();
		try {
			Message msg = mHandler.obtainMessage();
			if (StringUtil.isEmpty(regionId)) {
				cancelLoadProgressDialog();
				Toast.makeText(this, "请选择区域！", Toast.LENGTH_SHORT).show();
			} else if (StringUtil.isEmpty(lantId)) {
				cancelLoadProgressDialog();
				Toast.makeText(this, "请选择地域！", Toast.LENGTH_SHORT).show();
			} else {
				
				// The reply is read as a JSON array with one object per manager entry; its size
				// decides the route: 0 gives what 6, 1 gives what 3, 4 or 7, and more gives what
				// 5.
				String body = getBody("JSONLogin?loginType=new&sType=ios&relaMobile=" + tel + "&areaId=" + regionId + "&latnId=" + lantId);
				JSONArray array = new JSONArray(body);
				if (array.length() > 0) {
					// The number is registered now; a caller waiting for a result checks it again.
					setResult(RESULT_OK);
					// Several entries are stored under keys suffixed by their index, e.g. two
					// entries give managerTypeID0, managerTypeID1 and managerIdNum 2; tStaffCode
					// is rewritten on each pass, so the last entry's value remains.
					if (array.length() != 1) {
						managerIdNum = array.length();
						Editor editor = settings.edit();
						for (int i = 0; i < managerIdNum; i++) {
							JSONObject obj = array.getJSONObject(i);
							editor.putString("managerTypeID" + i, obj.getString("managerTypeID"));
							String name = obj.getString("areaName") + "_" + obj.optString("managerTypeName") + "("+obj.optString("managerID")+")";
							editor.putString("managerTypeName" + i, name);
							editor.putString("managerName" + i, obj.optString("managerTypeName"));
							editor.putString("areaName" + i, obj.getString("areaName")); //登陆的 区域
							editor.putString("managerID" + i, obj.getString("managerID"));
							editor.putString(name, obj.optString("managerID")); //键为显示名称 值为managerid
							editor.putString("tStaffCode", obj.optString("staffCode"));
						}
						editor.putInt("managerIdNum", managerIdNum);
						editor.commit();

						msg.what = 5;
						mHandler.sendMessage(msg);
					} else {

						// A single entry is written to two stores: the private
						// WADE_MOBILE_STORAGE_APP file gets the three ids, and settings gets the
						// full profile.
						JSONObject obj = array.getJSONObject(0);
						
						/* 登陆时 把数据写到sharePreferences之中 方便获取 */
						String staffCode = obj.getString("staffCode");
						String managerTypeID = obj.getString("managerTypeID");
						String PREFS_NAME = "WADE_MOBILE_STORAGE_APP"; // 软件的数据文件名
						SharedPreferences settingsApp = getSharedPreferences(
								PREFS_NAME, Activity.MODE_PRIVATE); // 初始化数据文件
						Editor editorApp = settingsApp.edit();
						editorApp.putString("staffCode", staffCode);
						editorApp.putString("managerTypeID", managerTypeID);
						editorApp.putString("managerID", obj.optString("managerID"));
						
						editorApp.commit();

						Editor editor3 = settings.edit();
						editor3.putString("staffCode", staffCode);
						editor3.putString("managerID", obj.optString("managerID"));
						editor3.putString("managerTypeID", managerTypeID);
						editor3.putString("SID", obj.optString("SID"));
						editor3.putString("staffID", obj.optString("staffID"));
						editor3.putString("areaID", obj.optString("areaID"));
						editor3.putString("staffName", obj.optString("staffName"));
						editor3.putString("areaName", obj.optString("areaName")); //login 登录的区域或者 当前 切换的区域名字
						editor3.putString("fullAreaName", obj.optString("fullAreaName")); // 全程区域
						editor3.putString("ifComputer",obj.optString("ifComputer")); //判断主页 选项
						editor3.putString("managerTypeName",obj.optString("managerTypeName")); //职务名字
						editor3.putString("sumAreaId",obj.optString("sumAreaId")); //汇总 区域
						editor3.putString("latnId",obj.optString("latnId"));
						editor3.putString("areaTypeId",obj.optString("areaTypeId")); //判断是哪个地域的 地域Code
						editor3.putString("ifContract",obj.optString("ifContract")); //判断是否签约
						editor3.putString("relaMobile",obj.optString("relaMobile")); //用户联系电话号码
						editor3.putString("tStaffCode",obj.optString("staffCode")); //登录的 工号信息 得到的负责人工号 信息
						
						// Always written, as "" when absent, so a value from an earlier login is
						// overwritten.
						if (obj.has("salesManagerType")) {
							editor3.putString("salesManagerType", obj.optString("salesManagerType")); //分公司负责人类型
						}else{
							editor3.putString("salesManagerType", "");
						}
						
						
						// Mirrors the multi-entry key layout, so one entry is also readable as
						// managerIdNum 1 plus managerTypeName0.
						editor3.putInt("managerIdNum", 1);
						String name = obj.optString("areaName") + "_"	+ obj.optString("managerTypeName") + "("+obj.optString("managerID")+")";
						editor3.putString("managerTypeName0", name);
						editor3.putString(name, obj.optString("managerID")); //键为显示名称 值为managerid
						editor3.commit();
						
						// flag is only logged; the routing below repeats the ifComputer test
						// itself.
						boolean flag = obj.optString("ifComputer").equals("0") ? true : false;
						Log.d("flag:", "flag:" + flag);
						// loginSysType "3" wins over ifComputer; getString throws if the field is
						// missing, which lands in the catch after the preferences were already
						// committed.
						if("3".equals(obj.getString("loginSysType"))){ //进入外部app  调用
							
							msg.what = 7;
							mHandler.sendMessage(msg);
							
						}else{
							// 如果是客户经理进入客户经理首页
							if (obj.optString("ifComputer").equals("0")) {
								msg.what = 4;
								mHandler.sendMessage(msg);
							} else { // 如果是自有厅经理进入自由厅经理首页
								msg.what = 3;
								mHandler.sendMessage(msg);
							}
						}
					}
				}
				else {
					msg.what = 6;
					mHandler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			cancelLoadProgressDialog();
			Toast.makeText(this, "登录异常！", Toast.LENGTH_SHORT).show();
		}
	}

	/** 获取区域列表 */
	private void getRegionList() {
		// The region query needs a local network id, so nothing is fetched until one is chosen.
		if (StringUtil.isEmpty(lantId)) {
			Toast.makeText(this, "请先选择地域！", Toast.LENGTH_SHORT).show();
		} else {
			showLoadProgressDialog();
			try {
				Message msg = mHandler.obtainMessage();

				String body = getBody("IMCss?IType=query&sqlName=queryArea3Id&moduleName=查询区域&latnId=" + lantId +"");
				JSONArray array = new JSONArray(body);

				// Both arrays are replaced on every fetch; an empty reply gives a picker with no
				// items.
				regionNames = new String[array.length()];
				regionIds = new String[array.length()];

				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);

					regionNames[i] = obj.optString("areaName");
					regionIds[i] = obj.optString("areaId");
				}
				msg.what = 2;
				mHandler.sendMessage(msg);
				
			} catch (Exception e) {
				cancelLoadProgressDialog();
				Toast.makeText(this, "获取区域异常！", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/** 获取地域列表 */
	private void getLatnList() {
		showLoadProgressDialog();
		try {
			Message msg = mHandler.obtainMessage();
			String body = getBody("JSONData?queryType=qLatn");
			JSONArray array = new JSONArray(body); // 转换为JSON格式
			latnNames = new String[array.length()];
			latnIds = new String[array.length()];
			for (int i = 0; i < array.length(); i++) {
				// Each local network name is also saved as a preference key whose value is its id,
				// with one commit per entry.
				Editor editor = settings.edit();
				JSONObject obj = array.getJSONObject(i);
				latnNames[i] = obj.optString("latnName");
				latnIds[i] = obj.optString("latnID");
				editor.putString(obj.optString("latnName"),
						obj.optString("latnID"));
				editor.commit();
			}
			
			msg.what = 1;
			mHandler.sendMessage(msg);
			
		} catch (Exception e) {
			cancelLoadProgressDialog();
			Toast.makeText(this, "获取地域异常！", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Built as a field while the activity is constructed on the main thread, so handleMessage runs
	 * there and may touch views; every message first closes the progress dialog.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.cancel();
			}
			switch (msg.what) {
				case 1: // 地域列表
					new AlertDialog.Builder(CompleteUserInfo.this).setTitle("请选择")
							.setItems(latnNames, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									infoAreaText.setText(latnNames[which]);
									lantName = latnNames[which].toString(); //保存地域lantName
									// Compared before lantId is updated, so picking the same local
									// network again keeps the chosen region.
									if (!latnIds[which].equals(lantId)) {
										regionId = null;
										regionSelectTv.setText("请选择区域");
									}
									lantId = latnIds[which]; //保存 地域的 lantId
								}
							}).show();
					break;
					
				case 2: // 区域列表
					new AlertDialog.Builder(CompleteUserInfo.this).setTitle("请选择")
					.setItems(regionNames, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							regionSelectTv.setText(regionNames[which]);
							regionId = regionIds[which];
						}
					}).show();
					break;
					
				case 3: //自有厅经理 首页
					// Uses the inherited getAreaTypeID and isLoginManager to split into three home
					// screens; each branch finishes this activity.
					if("27".equals(getAreaTypeID())){ //登录类型为营业员的情况
						Intent intent = new Intent(CompleteUserInfo.this, M_MainMenuActivity.class);
						startActivity(intent);
						finish();
						
					}else{
						if(isLoginManager()){ //移动经理 登陆
							Intent mIntent = new Intent(CompleteUserInfo.this, HomeManagerActivity.class);
							startActivity(mIntent);
							finish();
						}else { //客户经理
							Intent intent = new Intent(CompleteUserInfo.this,BranchMainActivity.class);
							startActivity(intent);
							finish();
						}
					}
					
					break;
					
				case 4: //客户经理 
					Intent mIntent = new Intent(CompleteUserInfo.this, MainMenuActivity.class);
					startActivity(mIntent);
					finish();
					
					break;
					
				case 5:
					Intent intent = new Intent(CompleteUserInfo.this, LoginChoiceActivity.class);
					// Passes the count of indexed entries written in subUserInfo.
					intent.putExtra("managerIdNum", managerIdNum);
					startActivity(intent);
					finish();
					
					break;
					
				// Reached when the login reply is an empty array.
				case 6:
					progressDialog.dismiss();
					Toast.makeText(CompleteUserInfo.this, "用户名、密码或本地网错误！",Toast.LENGTH_SHORT).show();
					break;
					
				case 7:
					// When opened by an external caller, finishing returns to it with the
					// RESULT_OK set earlier; otherwise OutMenuActivity opens and this activity
					// stays on the back stack.
					if(isfoth){
						finish();
					}else{
						Intent integ = new Intent(CompleteUserInfo.this, OutMenuActivity.class);
						startActivity(integ);
					}
					
					break;
			}
		}
	};
}
