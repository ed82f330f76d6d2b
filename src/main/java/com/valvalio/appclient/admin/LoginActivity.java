/*
 * Android login screen with two modes: a phone number plus an SMS code, or a staff code plus a
 * password. Button and row clicks start worker threads that call the server through the inherited
 * getBody, parse the returned JSON arrays and write the role data into the "WADE_MOBILE_STORAGE"
 * and "WADE_MOBILE_STORAGE_APP" preference files. Each worker then posts a numbered message to
 * mHandler, which runs on the main thread, dismisses the progress dialog and opens the next screen
 * or shows an error. The phone flow needs getVftCode before telLoginOn; a correct code (message
 * 10) leads into getLoginData. onStart also tries a direct login from a data URI carried by the
 * starting intent.
 */
package com.valvalio.appclient.admin;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.activity.archive.BranchMainActivity;
import com.valvalio.appclient.activity.maintenance.M_MainMenuActivity;
import com.valvalio.appclient.aid.ExitApplication;
import com.valvalio.appclient.aid.MyInfo;
import com.valvalio.appclient.tools.ApplicationGlobal;
import com.valvalio.appclient.tools.EncodeUtil;
import com.valvalio.appclient.tools.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.cookie.Cookie;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Worker threads write loginSysType, managerIdNum and the preference files before posting a
 * message, and the handler reads them afterwards on the main thread.
 */
public class LoginActivity extends JSONWadeActivity implements OnClickListener {

	public static Cookie cookie = null;
	/**
	 * Holds the city name last picked in the dialog; the id for that name is looked up in
	 * settings, where getLatnList stored it.
	 */
	String latnIdName;
	private Handler mHandler;
	/**
	 * Filled by getLatnList in server order, and shown as the items of the city dialog; stays null
	 * if the fetch fails before the array is created.
	 */
	private String[] latnNames;
	EditText et_gonghao, et_password;
	/**
	 * Static, and replaced by every showProgressDialog call; the handler dismisses whichever
	 * instance it holds when a message arrives.
	 */
	public static ProgressDialog progressDialog;
	/**
	 * Row count from a login that returned more than one role; message 2 hands it to
	 * LoginChoiceActivity.
	 */
	private int managerIdNum = 0;
	private TextView forgetPwd;// 注册按钮
	private LinearLayout loginTelLay, loginCssLay, telLoginlineLay, cssLoginLineLay;

	private TextView loginTelTextView, loginCssTextView;
	private ImageView login_tel_img_view, login_css_img_view;
	/**
	 * Either "tel" or "css", switched by the two mode rows in onClick; it decides which flow the
	 * login button runs.
	 */
	private String loginFlag = "tel";
	/**
	 * Opened in onCreate before getLatnList runs, because getLatnList writes the city name to id
	 * pairs into it.
	 */
	SharedPreferences settings;
	private EditText edt_vft;
	private EditText edt_tel;
	private Button btn_vft;

	/**
	 * Set from the phone field by getVftCode and telLoginOn; the getLoginData worker reads it
	 * later to build its queries.
	 */
	private String telNum;
	static MyInfo myInfo;
	/**
	 * Mirrors the check box and is written to the app preference file each time the login button
	 * is pressed.
	 */
	private boolean autoLogin = false;

	/**
	 * Countdown in seconds for the code button; getVftCode resets it to 60 before each run.
	 */
	private int time = 60;
	/**
	 * One timer for the life of the screen; each code request schedules a new task on it, and
	 * onDestroy cancels it.
	 */
	private Timer timer = new Timer();
	private TimerTask task;

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		// finish only marks the activity to close, so the rest of onCreate still runs and builds
		// the layout.
		if (getIntent() != null && getIntent().getBooleanExtra("canFinish", false)) {
			finish();
		}
		cleanAllCache();
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);

		final String PREFS_NAME = "WADE_MOBILE_STORAGE";
		// 保存工号,密码
		settings = getSharedPreferences(PREFS_NAME, 0);

		// Prefills the staff code and password fields with the values the password login last
		// saved, or with empty strings.
		String staffCode = settings.getString("staffCode", "");
		String pwd = settings.getString("pwd", "");
		// Takes the static MyInfo held by GestureCode.
		myInfo = GestureCode.myInfo;
		TextView tv_gonghao_lab = (TextView) this.findViewById(R.id.tv_gonghao);
		TextView tv_password_lab = (TextView) this.findViewById(R.id.tv_password);
		TextView latnIDName2 = (TextView) this.findViewById(R.id.latnIDName);
		tv_gonghao_lab.setTextColor(Color.BLACK);
		tv_password_lab.setTextColor(Color.BLACK);
		latnIDName2.setTextColor(Color.BLACK);
		// 登录方式
		loginTelLay = (LinearLayout) findViewById(R.id.login_by_tel_layout);
		loginCssLay = (LinearLayout) findViewById(R.id.login_by_css_layout);
		loginTelLay.setOnClickListener(this);
		loginCssLay.setOnClickListener(this);
		telLoginlineLay = (LinearLayout) findViewById(R.id.tel_login_lay);
		cssLoginLineLay = (LinearLayout) findViewById(R.id.css_login_lay);
		loginTelTextView = (TextView) findViewById(R.id.login_by_tel_text);
		loginCssTextView = (TextView) findViewById(R.id.login_by_css_text);
		login_tel_img_view = (ImageView) findViewById(R.id.login_tel_img_view);
		login_css_img_view = (ImageView) findViewById(R.id.login_css_img_view);
		// 注册按钮点击事件
		forgetPwd = (TextView) findViewById(R.id.forgetPwd);
		forgetPwd.setOnClickListener(this);
		// 地市选择
		final RelativeLayout mButton = (RelativeLayout) findViewById(R.id.linearLayout3);
		final TextView button1 = (TextView) findViewById(R.id.button1);
		// getLatnList fills this list with city names through a blocking server call, made here on
		// the main thread during onCreate.
		ArrayList list = new ArrayList();
		this.getLatnList(list);
		// Each row inflates a fresh spinner_layout without reusing convertView; dropdown rows use
		// text size 14 and the collapsed view uses size 10.
		ArrayAdapter<CharSequence> mAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_list_item_1, list) {
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				LayoutInflater inflater = LayoutInflater.from(LoginActivity.this);
				View v = inflater.inflate(R.layout.spinner_layout, parent, false);
				TextView tv = (TextView) v.findViewById(R.id.spinner_tv);
				tv.setText(getItem(position));
				tv.setTextColor(Color.BLUE);
				tv.setTextSize(14);
				return v;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				LayoutInflater inflater = LayoutInflater.from(LoginActivity.this);
				View v = inflater.inflate(R.layout.spinner_layout, parent, false);
				TextView tv = (TextView) v.findViewById(R.id.spinner_tv);
				tv.setText(getItem(position));
				tv.setTextColor(Color.BLUE);
				tv.setTextSize(10);
				return v;
			}
		};
		et_gonghao = (EditText) this.findViewById(R.id.staffCode);
		et_gonghao.setText(staffCode);
		et_password = (EditText) this.findViewById(R.id.pwd);
		et_password.setText(pwd);
		// Tapping the city row opens a list of latnNames; the chosen name is shown in button1 and
		// kept in latnIdName.
		mButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new AlertDialog.Builder(LoginActivity.this).setTitle("请选择").setItems(latnNames, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						button1.setText(latnNames[which]);
						latnIdName = latnNames[which];
					}
				}).show();
			}
		});

		// Created on the main thread, so messages posted by the worker threads are handled here,
		// where views can be touched.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Every message first dismisses any showing progress dialog, whichever flow posted
				// it.
				if (progressDialog != null) {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}
				switch (msg.what) {
				// A single role that is not ifComputer "0". loginSysType "3" opens
				// OutMenuActivity, an area type id of "27" opens M_MainMenuActivity, and otherwise
				// isLoginManager picks the manager home or the branch screen. getAreaTypeID and
				// isLoginManager come from the base class.
				case 1:
					if ("3".equals(loginSysType)) {
						// 外场：跳转到外场工作台界面
						Intent intent = new Intent(LoginActivity.this, OutMenuActivity.class);
						startActivity(intent);
						finish();
					} else {
						if("27".equals(getAreaTypeID())){
							Intent intent = new Intent(LoginActivity.this, M_MainMenuActivity.class);
							startActivity(intent);
							finish();
						}else{
						if (isLoginManager()) {
							// 经理
							Intent mIntent = new Intent(LoginActivity.this, HomeManagerActivity.class);
							startActivity(mIntent);
							finish();
						} else {
							Intent mIntent = new Intent(LoginActivity.this, BranchMainActivity.class);
							startActivity(mIntent);
							finish();
						}
						}
					}
					break;
				// 需要先选择管理身份员工的跳转页面
				case 2:
					// Several roles were saved under indexed keys; LoginChoiceActivity gets their
					// count and the login system type taken from the first row.
					Intent loginChoiceIntent = new Intent(LoginActivity.this, LoginChoiceActivity.class);
					loginChoiceIntent.putExtra("managerIdNum", managerIdNum);
					loginChoiceIntent.putExtra("loginSysType", loginSysType);
					startActivity(loginChoiceIntent);
					finish();
					break;
				// The password login got an empty array back from the server.
				case 3:
					progressDialog.dismiss();
					Toast.makeText(LoginActivity.this, "用户名、密码或本地网错误！", Toast.LENGTH_SHORT).show();
					break;
				// A single role with ifComputer "0": loginSysType "3" still opens OutMenuActivity,
				// and any other value opens MainMenuActivity.
				case 4:
					if ("3".equals(loginSysType)) {
						Intent intent = new Intent(LoginActivity.this, OutMenuActivity.class);
						startActivity(intent);
					} else {
						Intent mIntent = new Intent(LoginActivity.this, MainMenuActivity.class);
						startActivity(mIntent);
					}
					finish();
					break;
				// Messages 8 and 9 report the sendCode result; 12 is sent for ResultNum "2", and
				// it clears the phone field.
				case 8:
					Toast.makeText(LoginActivity.this, "验证码发送成功！", Toast.LENGTH_SHORT).show();
					cancelLoadProgressDialog();
					break;
				case 9:
					Toast.makeText(LoginActivity.this, "验证码发送失败,请重试！", Toast.LENGTH_SHORT).show();
					cancelLoadProgressDialog();
					break;
				// The code was accepted, so the role lookup by phone number starts.
				case 10:
					cancelLoadProgressDialog();
					getLoginData();
					break;
				// Wrong code: the code field is cleared so the user can type a new one.
				case 11:
					edt_vft.setText("");
					new AlertDialog.Builder(LoginActivity.this)
							.setTitle("提示")// 标题
							.setMessage("验证码错误！请重新填写！")// 内容
							.setPositiveButton("确定", new DialogInterface.OnClickListener()// 确定按钮
									{
								@Override
								public void onClick(DialogInterface dialog, int which) // 确定按钮的响应事件
								{
									return;
								}
							}).show();
					cancelLoadProgressDialog();
					break;
				case 12:
					edt_tel.setText("");
					new AlertDialog.Builder(LoginActivity.this)
							.setTitle("提示")// 标题
							.setMessage("手机号已被绑定,请重新填写！")// 内容
							.setPositiveButton("确定", new DialogInterface.OnClickListener()// 确定按钮
									{
								@Override
								public void onClick(DialogInterface dialog, int which) // 确定按钮的响应事件
								{
									return;
								}
							}).show();
					break;
				// getLoginData got a code other than "0" or "1".
				case 13:
					Toast.makeText(LoginActivity.this, "此号码拥有两个及以上用户，请选择使用工号登录！", Toast.LENGTH_SHORT).show();
					break;
				// Any exception in a login or code-check worker ends up here.
				case 14:
					cancelLoadProgressDialog();
					Toast.makeText(LoginActivity.this, "登录失败，请重试！", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		// A press first saves the auto-login choice, then runs the phone or the staff-code flow
		// according to loginFlag.
		Button mLogin = (Button) findViewById(R.id.save);
		mLogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String PREFS_NAME = "WADE_MOBILE_STORAGE_APP";
				SharedPreferences settingsApp = getSharedPreferences(PREFS_NAME, 0);
				SharedPreferences.Editor editorApp = settingsApp.edit();
				editorApp.putBoolean("autoLogin", autoLogin);
				editorApp.commit();
				if ("tel".equals(loginFlag)) {
					telLoginOn();
				} else {
					final String latnID = settings.getString(latnIdName, "");
					// The staff code and password are read from the fields at the time of the
					// click, not from the values prefilled at start.
					String staffCode = et_gonghao.getText().toString();
					String pwd = et_password.getText().toString();
					loginOn(staffCode, pwd);
				}
			}
		});
		edt_vft = (EditText) findViewById(R.id.edt_vft);
		btn_vft = (Button) findViewById(R.id.btn_vft);
		edt_tel = (EditText) findViewById(R.id.edt_tel);
		btn_vft.setOnClickListener(this);
		CheckBox cb = (CheckBox) findViewById(R.id.auto_cb);
		// Only updates the field; nothing is stored until the login button is pressed.
		cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				autoLogin = isChecked;
			}
		});

	}

	/**
	 * 登录成功后获取当前用户的信息
	 */
	protected void getLoginData() {
		// Runs after checkCode has accepted the code. The query by relaMobile returns a code: "0"
		// opens CompleteUserInfo, "1" loads the roles with the phone number sent as staffCode, and
		// any other value posts message 13.
		showLoadProgressDialog();
		new Thread() {
			public void run() {
				super.run();
				try {
					Message msg = mHandler.obtainMessage();
					String body = getBody("JSONLogin?loginType=codeLogin&sType=ios&relaMobile=" + telNum);
					JSONArray array = new JSONArray(body);
					JSONObject obj = array.getJSONObject(0);
					String result = obj.optString("code");
					if ("0".equals(result)) {
						Intent intent = new Intent(LoginActivity.this, CompleteUserInfo.class);// 完善信息界面
						intent.putExtra("telNum", telNum);// 登录的手机号码
						String lantBody = getBody("IMCss?IType=query&sqlName=queryLatnByNbr&moduleName=查询区域&sType=ios&accNbr=" + telNum);
						if (StringUtil.isNotEmpty(lantBody)) {
							JSONArray lantArray = new JSONArray(lantBody);
							// Only the first row is used; optString gives "" for a missing latnID
							// or latnName, so the extras are still set.
							if (lantArray != null && lantArray.length() > 0) {
								JSONObject lantobj = lantArray.getJSONObject(0);
								intent.putExtra("lantId", lantobj.optString("latnID"));
								intent.putExtra("lantName", lantobj.optString("latnName"));
							}
						}
						startActivity(intent);
					} else if ("1".equals(result)) {
						// The phone number goes in the staffCode parameter, so the roles come back
						// as the password login would return them.
						String loginBody = getBody("JSONLogin?sType=ios&tType=android&staffCode=" + telNum);
						JSONArray loginArray = new JSONArray(loginBody);
						// For an empty array no message is posted, so the handler is not reached
						// for that case.
						if (loginArray.length() > 0) {
							if (loginArray.length() == 1) {
								JSONObject loginObject = loginArray.getJSONObject(0);
								// getString throws when staffCode or managerTypeID is missing; the
								// catch below then posts message 14.
								String staffCode = loginObject.getString("staffCode");
								String managerTypeID = loginObject.getString("managerTypeID");
								// 将用户信息存入SP
								String PREFS_NAME = "WADE_MOBILE_STORAGE_APP";
								// The app file keeps only the staff code, role type and manager
								// id, while settings below keeps the full profile.
								SharedPreferences settingsApp = getSharedPreferences(PREFS_NAME, 0);
								Editor editorApp = settingsApp.edit();
								editorApp.putString("staffCode", staffCode);
								editorApp.putString("managerTypeID", managerTypeID);
								editorApp.putString("managerID", loginObject.optString("managerID"));
								editorApp.commit();
								// 有且仅有一个角色
								SharedPreferences.Editor editor = settings.edit();
								editor.putString("staffCode", staffCode);
								editor.putString("managerID", loginObject.optString("managerID"));
								editor.putString("managerTypeID", managerTypeID);
								editor.putString("SID", loginObject.optString("SID"));
								editor.putString("staffID", loginObject.optString("staffID"));
								editor.putString("areaID", loginObject.optString("areaID"));
								editor.putString("staffName", loginObject.optString("staffName"));
								editor.putString("areaName", loginObject.optString("areaName"));
								editor.putString("fullAreaName", loginObject.optString("fullAreaName"));
								editor.putString("ifComputer", loginObject.optString("ifComputer"));
								editor.putString("managerTypeName", loginObject.optString("managerTypeName"));
								editor.putString("sumAreaId", loginObject.optString("sumAreaId"));
								editor.putString("areaTypeId", loginObject.optString("areaTypeId"));
								editor.putString("ifContract", loginObject.optString("ifContract"));
								editor.putString("relaMobile", loginObject.optString("relaMobile"));
								editor.putString("tStaffCode", loginObject.optString("staffCode"));
								editor.putString("latnId", loginObject.optString("latnId"));

								if (loginObject.has("salesManagerType")) {
									editor.putString("salesManagerType", loginObject.optString("salesManagerType"));
								} else {
									editor.putString("salesManagerType", "");
								}
								// The count and the index-0 key keep the same layout as the
								// several-role case. Example: areaName "A", managerTypeName "B"
								// and managerID "7" give "A_B(7)", stored under "managerTypeName0"
								// and also as a key whose value is "7".
								editor.putInt("managerIdNum", 1);
								String name = loginObject.optString("areaName") + "_" + loginObject.optString("managerTypeName") + "(" + loginObject.optString("managerID") + ")";
								editor.putString("managerTypeName" + 0, name);
								editor.putString(name, loginObject.optString("managerID"));
								editor.putString("loginSysType", loginObject.optString("loginSysType"));
								editor.commit();

								boolean flag = loginObject.optString("ifComputer").equals("0");
								Log.d("flag:", "flag:" + flag);
								// Login system type "3" starts OutMenuActivity straight from the
								// worker, without posting a message to the handler.
								if ("3".equals(loginObject.optString("loginSysType"))) {// 外场
									Intent intent = new Intent(LoginActivity.this, OutMenuActivity.class);
									startActivity(intent);
								} else {
									if (loginObject.optString("ifComputer").equals("0")) {// 终端窗体
										msg.what = 4;
										mHandler.sendMessage(msg);
									} else {
										msg.what = 1;
										mHandler.sendMessage(msg);
									}
								}
							} else {
								// Several roles: the login system type is taken from the first row
								// only, and each row is stored under keys that end in its index.
								managerIdNum = loginArray.length();
								SharedPreferences.Editor editor = settings.edit();
								// 将用户登录系统存入SP
								String PREFS_NAME = "WADE_MOBILE_STORAGE_APP";
								SharedPreferences settingsApp = getSharedPreferences(PREFS_NAME, 0);
								Editor editorApp = settingsApp.edit();
								loginSysType = loginArray.getJSONObject(0).optString("loginSysType");
								editorApp.putString("loginSysType", loginSysType);
								editorApp.commit();
								// For rows i = 0 to n-1, getString throws if areaName, managerID
								// or managerTypeID is missing, which leads to message 14.
								// tStaffCode is overwritten on each pass, so the last row's value
								// stays.
								for (int i = 0; i < managerIdNum; i++) {
									JSONObject loginObj = loginArray.getJSONObject(i);
									editor.putString("managerTypeID" + i, loginObj.getString("managerTypeID"));
									String name = loginObj.getString("areaName") + "_" + loginObj.optString("managerTypeName") + "(" + loginObj.optString("managerID") + ")";
									editor.putString("managerTypeName" + i, name);
									editor.putString("managerName" + i, loginObj.optString("managerTypeName"));// 经理类型名字
									editor.putString("areaName" + i, loginObj.getString("areaName"));
									editor.putString("managerID" + i, loginObj.getString("managerID"));
									editor.putString(name, loginObj.optString("managerID"));
									editor.putString("tStaffCode", loginObj.optString("staffCode"));
								}
								editor.putInt("managerIdNum", managerIdNum);
								editor.commit();
								msg.what = 2;
								mHandler.sendMessage(msg);
							}
						}
					} else {
						cancelLoadProgressDialog();
						msg.what = 13;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					cancelLoadProgressDialog();
					mHandler.sendEmptyMessage(14);
				}
				;
			}
		}.start();
	}

	/**
	 * 手机登录
	 */
	protected void telLoginOn() {
		// The phone number is checked before the code, so only one field error shows at a time;
		// with both present the code is sent to checkCode.
		telNum = edt_tel.getText().toString();
		String vft = edt_vft.getText().toString();
		if (StringUtil.isEmpty(telNum)) {
			edt_tel.setError("请输入手机号码");
			return;
		}
		if (StringUtil.isEmpty(vft)) {
			edt_vft.setError("请输入验证码");
			return;
		}
		checkCode(telNum, vft);
	}

	/**
	 * Set by the workers before they post message 1, 2 or 4, and read by the handler to choose the
	 * target screen.
	 */
	private String loginSysType = "";

	private void loginOn(String staffCode, String pwd) {
		// IMSI and IMEI are read on the calling thread before the worker starts; a null from
		// TelephonyManager is joined into the URL as the text "null".
		String imsi = getImsi();
		final String imei = getImei();
		if (StringUtil.isNotEmpty(staffCode) && StringUtil.isNotEmpty(pwd)) {
			showProgressDialog();
			new Thread() {
				public void run() {
					super.run();
					Message msg = mHandler.obtainMessage();
					try {
						PackageManager pm = getPackageManager();
						// Staff code and password go through the inherited toStringJCE, while imsi
						// and imei are sent as they are; sVersion comes from getVersionName.
						String body = getBody("JSONLogin?staffCode=" + toStringJCE(staffCode) + "&pwd=" + toStringJCE(pwd) + "&imsi=" + imsi + "&imei=" + imei
								+ "&sType=Android&tType=android&sVersion=" + getVersionName(pm));
						JSONArray array = new JSONArray(body);
						if (array.length() > 0) {
							// One row means one role and is saved in full; more than one row goes
							// to the role choice screen; an empty array means wrong credentials
							// (message 3).
							if (array.length() == 1) {
								// 有且仅有一个角色
								JSONObject obj = array.getJSONObject(0);
								String staffCodeValue = obj.getString("staffCode");
								String managerTypeID = obj.getString("managerTypeID");
								// 根据角色获取用户的登录系统类型
								loginSysType = obj.optString("loginSysType");
								// 将用户登录系统存入SP
								String PREFS_NAME = "WADE_MOBILE_STORAGE_APP";
								SharedPreferences settingsApp = getSharedPreferences(PREFS_NAME, 0);
								Editor editorApp = settingsApp.edit();
								editorApp.putString("staffCode", staffCodeValue);
								// The password is stored as typed in both preference files;
								// onCreate reads the one in settings to prefill the field.
								editorApp.putString("pwd", pwd);
								editorApp.putString("managerTypeID", managerTypeID);
								editorApp.putString("managerID", obj.optString("managerID"));
								editorApp.putString("loginSysType", loginSysType);
								editorApp.commit();

								SharedPreferences.Editor editor = settings.edit();
								editor.putString("staffCode", staffCodeValue);
								editor.putString("pwd", pwd);
								editor.putString("managerID", obj.optString("managerID"));
								editor.putString("managerTypeID", managerTypeID);
								editor.putString("SID", obj.optString("SID"));
								editor.putString("staffID", obj.optString("staffID"));
								editor.putString("areaID", obj.optString("areaID"));
								editor.putString("staffName", obj.optString("staffName"));
								editor.putString("areaName", obj.optString("areaName"));
								editor.putString("fullAreaName", obj.optString("fullAreaName"));
								editor.putString("ifComputer", obj.optString("ifComputer"));
								editor.putString("managerTypeName", obj.optString("managerTypeName"));
								editor.putString("latnId", obj.optString("latnId"));
								editor.putString("sumAreaId", obj.optString("sumAreaId"));
								editor.putString("areaTypeId", obj.optString("areaTypeId"));
								editor.putString("ifContract", obj.optString("ifContract"));
								editor.putString("relaMobile", obj.optString("relaMobile"));

								if (obj.has("salesManagerType")) {
									editor.putString("salesManagerType", obj.optString("salesManagerType"));
								} else {
									editor.putString("salesManagerType", "");
								}
								editor.putInt("managerIdNum", 1);
								String name = obj.optString("areaName") + "_" + obj.optString("managerTypeName") + "(" + obj.optString("managerID") + ")";
								editor.putString("managerTypeName" + 0, name);
								editor.putString(name, obj.optString("managerID"));
								editor.commit();
								// ifComputer "0" sends message 4 and any other value sends message
								// 1, which then uses loginSysType and the area type.
								boolean flag = obj.optString("ifComputer").equals("0");
								Log.d("flag:", "flag:" + flag);
								if (obj.optString("ifComputer").equals("0")) {// 终端窗体
									msg.what = 4;
									mHandler.sendMessage(msg);
								} else {
									msg.what = 1;
									mHandler.sendMessage(msg);
								}
							} else {
								// Several roles: like the phone flow, but tStaffCode and tPwd hold
								// the typed values, which are the same on every pass.
								managerIdNum = array.length();
								SharedPreferences.Editor editor = settings.edit();
								JSONObject obj = array.getJSONObject(0);
								// 根据角色获取用户的登录系统类型
								loginSysType = obj.optString("loginSysType");
								// 将用户登录系统存入SP
								String PREFS_NAME = "WADE_MOBILE_STORAGE_APP";
								SharedPreferences settingsApp = getSharedPreferences(PREFS_NAME, 0);
								Editor editorApp = settingsApp.edit();
								editorApp.putString("loginSysType", loginSysType);
								editorApp.commit();
								for (int i = 0; i < managerIdNum; i++) {
									JSONObject obje = array.getJSONObject(i);
									editor.putString("managerTypeID" + i, obje.getString("managerTypeID"));
									String name = obje.getString("areaName") + "_" + obje.optString("managerTypeName") + "(" + obje.optString("managerID") + ")";
									editor.putString("managerTypeName" + i, name);
									editor.putString("managerName" + i, obje.optString("managerTypeName"));// 经理类型名字
									editor.putString("areaName" + i, obje.getString("areaName"));
									editor.putString("managerID" + i, obje.getString("managerID"));
									editor.putString(name, obje.optString("managerID"));
									editor.putString("tStaffCode", staffCode);
									editor.putString("tPwd", pwd);
								}
								editor.putInt("managerIdNum", managerIdNum);
								editor.commit();
								msg.what = 2;
								mHandler.sendMessage(msg);
							}
						} else {
							// Empty array: the server matched no role for these credentials.
							msg.what = 3;
							mHandler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						cancelLoadProgressDialog();
						mHandler.sendEmptyMessage(14);
					}
					;
				}
			}.start();
		} else {
			// Both fields must be non-empty before any request is made.
			Toast.makeText(LoginActivity.this, "用户名、密码不能为空", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Called on every onStart, so a login from the intent's data URI runs again each time the
	 * screen becomes visible.
	 */
	private void login() {
		Log.d("login", "login");
		Map<String, String> latnMap = new HashMap<String, String>();
		latnMap.put("025", "250");
		latnMap.put("0511", "511");
		latnMap.put("0510", "510");
		latnMap.put("0512", "512");
		latnMap.put("0513", "513");
		latnMap.put("0514", "514");
		latnMap.put("0515", "515");
		latnMap.put("0516", "516");
		latnMap.put("0517", "517");
		latnMap.put("0518", "518");
		latnMap.put("0519", "519");
		latnMap.put("0523", "523");
		latnMap.put("0527", "527");
		latnMap.put("0000", "8");
		// With no data URI, nothing happens here.
		String uriPath = getIntent().getDataString();
		if (StringUtil.isNotEmpty(uriPath)) {
			// 形如 jctbs:/jctbs/staffCode=xxx&pwd=xxx
			String parame = uriPath.substring(uriPath.indexOf("/") + 2);
			Log.d("parame ecrypt", "uri login");
			parame = EncodeUtil.decodeURL(parame);
			String parames[] = parame.split("&");
			String staffCode = parames[0].substring(parames[0].indexOf("=") + 1);
			Log.d("staffCode", staffCode);
			String pwd = parames[1].substring(parames[1].indexOf("=") + 1);
			loginOn(staffCode, pwd);
		}

	}

	private void getLatnList(ArrayList list) {
		try {
			// Blocking server call; the caller is onCreate, so it runs on the main thread.
			String body = getBody("JSONData?queryType=qLatn");
			JSONArray array = new JSONArray(body);
			latnNames = new String[array.length()];
			for (int i = 0; i < array.length(); i++) {
				// Each city name is stored as a key mapped to its latnID and committed row by row;
				// this is the mapping that latnIdName looks up.
				SharedPreferences.Editor editor = settings.edit();
				JSONObject obj = array.getJSONObject(i);
				editor.putString(obj.optString("latnName"), obj.optString("latnID"));
				editor.commit();
				list.add(obj.optString("latnName"));
				latnNames[i] = obj.optString("latnName");
			}
		} catch (Exception e) {
			e.printStackTrace();
			// On failure only a toast is shown; the list and latnNames keep whatever was filled
			// before the exception.
			Toast.makeText(LoginActivity.this, "获取地市列表失败！", Toast.LENGTH_SHORT).show();
		}
	}

	private void showProgressDialog() {
		// A new dialog is built on each call and the static reference is replaced.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在登录中，请稍后..");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
	}

	public String getImsi() {
		// Android requires the READ_PHONE_STATE permission for getSubscriberId and getDeviceId,
		// and they may return null.
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return manager.getSubscriberId();
	}

	public String getImei() {
		TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getDeviceId();
	}

	/**
	 * 按参数类型查询参数值
	 */
	private String getNumValue(String paramType, String managerId, String latnId) {
		// numValue starts at "0" and is replaced only by the server value when nothing is cached
		// under paramType.
		String numValue = "0";
		String PREFS_NAME = "WADE_MOBILE_STORAGE";
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		try {
			String tNumValue = settings.getString(paramType, "");
			if ("".equals(tNumValue)) {
				// Only the first row's numValue is read; an empty array or a missing key throws,
				// and the catch leaves "0".
				String body = getBody("JSONData?queryType=" + paramType + "&managerId=" + managerId + "&latnId=" + latnId);
				JSONArray typeArray = new JSONArray(body);
				JSONObject numObject = typeArray.getJSONObject(0);
				numValue = (String) numObject.get("numValue");
				editor.putString(paramType, numValue);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return numValue;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back asks for confirmation and returns true so the default back handling does not close
		// the screen; other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this).setTitle("退出").setMessage("确定退出吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// On confirm the caches are cleared before ExitApplication closes the
					// activities it has collected, using am.
					cleanAllCache();
					ExitApplication.getInstance().exit(am);
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			}).show();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	public boolean onMenuItemClick(MenuItem item) {
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		login();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A global finishing flag set elsewhere closes the screen and ends the process whenever it
		// comes back to the front.
		if (ApplicationGlobal.isFinishing) {
			finish();
			System.exit(0);
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown so no more UI updates are queued after the screen is gone.
		timer.cancel();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_by_tel_layout:
			// 使用手机 认证方式登录
			loginFlag = "tel";
			telLoginlineLay.setVisibility(View.VISIBLE);
			cssLoginLineLay.setVisibility(View.GONE);
			loginTelTextView.setTextColor(getResources().getColor(R.color.login_txt_s));
			loginCssTextView.setTextColor(getResources().getColor(R.color.login_txt_us));
			login_tel_img_view.setBackgroundResource(R.drawable.phone_down);
			login_css_img_view.setBackgroundResource(R.drawable.css_up);
			break;
		case R.id.login_by_css_layout:
			// Shows the staff code and password fields and marks the other tab as selected.
			loginFlag = "css";
			telLoginlineLay.setVisibility(View.GONE);
			cssLoginLineLay.setVisibility(View.VISIBLE);
			loginTelTextView.setTextColor(getResources().getColor(R.color.login_txt_us));
			loginCssTextView.setTextColor(getResources().getColor(R.color.login_txt_s));
			login_tel_img_view.setBackgroundResource(R.drawable.phone_up);
			login_css_img_view.setBackgroundResource(R.drawable.css_down);
			break;
		case R.id.btn_vft:
			// 获取验证码操作。
			getVftCode();
			break;
		case R.id.forgetPwd:
			// 注册按钮的点击事件
			Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * 获取验证码
	 */
	private void getVftCode() {
		// An empty phone number sets a field error and starts neither the request nor the
		// countdown.
		telNum = edt_tel.getText().toString();
		if (StringUtil.isEmpty(telNum)) {
			edt_tel.setError("请输入手机号码");
			return;
		}
		sendCode(telNum);
		// The button stays disabled until the countdown ends, so only one task runs on the timer
		// at a time.
		btn_vft.setEnabled(false);
		task = new TimerTask() {
			@Override
			public void run() {
				// The timer thread cannot touch views, so each tick posts its update to the main
				// thread.
				runOnUiThread(new Runnable() {// 切换到主线程更新倒计时
							@Override
							public void run() {
								// With time at 60 the first tick shows "60s", and each later tick
								// shows one less. The 61st tick, about 60 seconds in, finds 0,
								// enables the button again and cancels the task.
								if (time <= 0) {
									btn_vft.setEnabled(true);
									btn_vft.setText("获取验证码");
									task.cancel();
								} else {
									btn_vft.setText(time + "s");
								}
								time--;
							}
						});
			}
		};
		// Reset before scheduling, so a repeat request starts again from 60; the first tick runs
		// at once and then one runs every 1000 ms.
		time = 60;
		timer.schedule(task, 0, 1000);

	}

	/**
	 * 发送验证码
	 * 
	 * @param mobile
	 */
	public void sendCode(final String mobile) {
		// The server's ResultNum maps to handler messages: "1" becomes 8, "2" becomes 12, and any
		// other value, an empty array or an exception becomes 9.
		showLoadProgressDialog();
		new Thread() {
			public void run() {
				super.run();
				try {
					// getStaffID comes from the base class; the phone number is joined into the
					// URL as typed.
					String body = getBody("JSONData?queryType=sendCode&mobilePhone=" + mobile + "&staffId=" + getStaffID());

					JSONArray array = new JSONArray(body);
					if (array.length() > 0) {
						JSONObject obj = array.getJSONObject(0);
						String resultNum = obj.optString("ResultNum");
						if ("1".equals(resultNum)) {// 验证码发送成功
							Message msg = new Message();
							msg.what = 8;
							mHandler.sendMessage(msg);
						} else if ("2".equals(resultNum)) {
							Message msg = new Message();
							msg.what = 12;
							mHandler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = 9;
							mHandler.sendMessage(msg);
						}
					} else {// 发送验证码失败
						Message msg = new Message();
						msg.what = 9;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(9);
				}
			}
		}.start();
	}

	/**
	 * 校验验证码
	 * 
	 * @param mobile
	 */
	public void checkCode(final String mobile, final String code) {
		// ResultNum "1" posts 10, which starts getLoginData; any other value or an empty array
		// posts 11; an exception posts 14.
		showLoadProgressDialog();
		new Thread() {
			public void run() {
				super.run();
				try {
					String body = getBody("JSONData?queryType=checkCode&mobilePhone=" + mobile + "&code=" + code);

					JSONArray array = new JSONArray(body);
					if (array.length() > 0) {
						JSONObject obj = array.getJSONObject(0);
						String resultNum = obj.optString("ResultNum");
						if ("1".equals(resultNum)) {// 验证码正确

							Message msg = new Message();
							msg.what = 10;
							mHandler.sendMessage(msg);
						} else {// 验证码错误
							Message msg = new Message();
							msg.what = 11;
							mHandler.sendMessage(msg);
						}
					} else {// 验证码错误
						Message msg = new Message();
						msg.what = 11;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(14);
				}
			}
		}.start();
	}

}
