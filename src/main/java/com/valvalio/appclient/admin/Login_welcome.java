/*
 * Startup screen that checks connectivity, loads reference data and update information on worker
 * threads, then sends the user to an update prompt, a guide, the gesture screen or an automatic
 * login. onCreate prepares preference files, the location client and the push service, and
 * onResume calls isHaveNet and starts location updates. Worker threads never touch the UI: they
 * post integer codes to mHandler, whose switch on msg.what shows dialogs and starts the next
 * activity on the main thread. When launched with a phone number extra, code 1 leads to getData,
 * then to code 6 and do_AtOpLogin, which saves the server's staff rows into two preference files
 * and posts 8, 9, 10 or 11. Fields such as mInfo, pushList, othManagerid and managerIdNum are
 * written by those threads before the matching code is posted and then read by the handler.
 */
package com.valvalio.appclient.admin;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.activity.archive.BranchMainActivity;
import com.valvalio.appclient.activity.maintenance.M_MainMenuActivity;
import com.valvalio.appclient.aid.ExitApplication;
import com.valvalio.appclient.aid.UpdataInfo;
import com.valvalio.appclient.aid.VersionContrast;
import com.valvalio.appclient.service.MessageService;
import com.valvalio.appclient.service.UpdateapkService;
import com.valvalio.appclient.tools.ApplicationGlobal;
import com.valvalio.appclient.tools.LogUtil;
import com.valvalio.appclient.tools.ProgressBarDialog;
import com.valvalio.appclient.tools.StringUtil;
import com.valvalio.appclient.tools.ToastUtil;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页
 */

public class Login_welcome extends JSONWadeActivity {
	public static String TAG = "LocTestDemo";
	/**
	 * Created in onCreate, started on every onResume and stopped in onDestroy, so location fixes
	 * arrive only while this screen exists.
	 */
	private LocationClient mLocClient;

	Thread mThread;
	VersionContrast mVersionContrast;
	public BDLocationListener myListener = new MyLocationListener();
	/**
	 * App-level storage whose "imageNum" value picks the gesture screen mode: 0 or absent gives
	 * "mod_first_login", any other value gives "mod_login".
	 */
	private SharedPreferences spref ;
	/**
	 * Handler code 4 stores the push interval, in milliseconds, under the key "time" in this file.
	 */
	private  SharedPreferences timeSetting;
	private SharedPreferences.Editor timeeditor;
	/**
	 * True only when both the "source" and "acc_nbr_app" extras are present; it makes routing run
	 * the automatic login instead of opening the gesture screen.
	 */
	private Boolean isAuto=false;
	private String nbr;
	/**
	 * Written by the getData thread before it posts code 6, and read by do_AtOpLogin, so it is set
	 * whenever the login request is built.
	 */
	private String othManagerid;
	private ProgressDialog pro;
	/**
	 * Number of rows returned by the login query when there is more than one; code 10 passes it to
	 * the choice screen.
	 */
	private int managerIdNum = 0;	
	private List<Map<String, Object>> pushList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Extras are read before super.onCreate so isAuto and nbr are already set when later steps
		// need them.
		Intent oth = this.getIntent();
		pro  = new ProgressDialog(this);
		pro.setMessage("努力加载中");

		if(oth.getStringExtra("source") != null){
			if(oth.getStringExtra("acc_nbr_app")!=null){
				isAuto = true;
				nbr = oth.getStringExtra("acc_nbr_app");
			}
		}
		// The "isFinishing" flag is reset to false on each launch, before the base class runs its
		// own onCreate.
		setIsFinish = getSharedPreferences("setIsFinish",MODE_PRIVATE);
		SharedPreferences.Editor editor_isFinish = setIsFinish.edit();
		editor_isFinish.putBoolean("isFinishing", false);
		editor_isFinish.commit();
	
		super.onCreate(savedInstanceState);

		ExitApplication.getInstance().addActivity(this); // 添加activity到activity管理器中
		NotificationManager manger = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes the notification posted under MessageService's notification id.
		manger.cancel( MessageService.messageNotificationID ); // 清除推送消息通知
		// requestWindowFeature must run before setContentView on the next lines, or Android throws
		// when the content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		mLocClient = new LocationClient(this);
		// The listener is registered here, but no fixes are delivered until onResume calls
		// start().
		mLocClient.registerLocationListener(myListener);
		setContentView(R.layout.loginmain);
		isFromOther=false;//判断是否从其他模块跳到服务受理模块
		isGongFang=false;
		getStatCycleIdalways(); 
		setLocationOption();
		
		//缓存机制
		String PREFS_NAME= "WADE_MOBILE_STORAGE_APP";
		// Mode 0 is MODE_PRIVATE.
		spref=getSharedPreferences(PREFS_NAME, 0);
		
		/**
		 * 启动push服务
		 * **/
		Intent intent = new Intent();
		intent.setAction("com.push.action.MY_SERVICE");
		// Setting the package makes this action intent explicit. Recent Android versions refuse
		// startService with an implicit intent.
		intent.setPackage(getPackageName());
		startService(intent);
		
		timeSetting = getSharedPreferences("TIMESETTING",MODE_PRIVATE);
		timeeditor = timeSetting.edit();
		
		/**
		 * 每页条数
		 * **/
		SharedPreferences settings = getSharedPreferences("WADE_MOBILE_STORAGE", MODE_PRIVATE);
		android.content.SharedPreferences.Editor editor1 = settings.edit();
		// Page size is stored as the string "30" and rewritten on every launch.
		editor1.putString("pageCount", "30");
		editor1.commit();
		
	} 

	@Override
	protected void onResume() {
		super.onResume();
		// Because this runs on every resume, returning to this screen repeats the network check,
		// the data loads and the routing.
		isHaveNet();
		mLocClient.start();

		// 接收finish()事件
		if (ApplicationGlobal.isFinishing) {
			this.finish();
			System.exit(0);
		}
	}


	/**
	 * 重写升级消息升级弹框
	 */
	@Override
	protected void showUpdataDialog() {
		// The dialog is kept in dialogToClose so both buttons can dismiss it. "确定" hands the
		// download URL to UpdateapkService and posts code 1, so routing continues while the
		// service downloads. "下次再说" repeats the routing inline, but without the guide check that
		// code 1 makes.
		dialogToClose = new AlertDialog.Builder(this).setTitle("更新")
		.setMessage("版本号: " + mInfo.getVersion() + '\n' + "更新内容：" + '\n' + mInfo.getUpodateDesc() + '\n' + "更新时间: " + mInfo.getUpdateDate())
		.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,
					int which) {
				Log.i("更新", "下载apk,更新");
				if (dialogToClose != null){
					dialogToClose.dismiss();
				}
				
				Intent intent = new Intent(Login_welcome.this, UpdateapkService.class);
				intent.putExtra("URL", mInfo.getUrl());
				startService(intent);
				Message msg = new Message();
				msg.what = 1;
				mHandler.sendMessage(msg);
			}
		})
			.setNegativeButton("下次再说",
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int which) {
					if (dialogToClose != null){
						dialogToClose.dismiss();
					}
					if (isAuto) {
						pro.show();
						getData();
					} else {
						Intent mIntent = new Intent();
						if (spref.getInt("imageNum", 0) == 0) {
							mIntent.setClass(Login_welcome.this,GestureCode.class);
							mIntent.putExtra("home_type", "mod_first_login");
							startActivity(mIntent);
							finish();
						} else {
							mIntent.setClass(Login_welcome.this,GestureCode.class);// 非首次登录
							mIntent.putExtra("home_type", "mod_login");
							startActivity(mIntent);
							finish();
						}
					}

				}
			}).show();
	}
	
	
	/** 下载apk文件 */
	protected void downLoadApk() {
		// The download thread uses the dialog both to report progress and as a cancel signal: the
		// cancel button closes it and posts code 1.
		final ProgressBarDialog pd = new ProgressBarDialog(this);
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		
		ProgressBarDialog.button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pd.cancel();
				Message msg = new Message();
				msg.what = 1;
				mHandler.sendMessage(msg);			
			}
		});
		new Thread() {
			@Override
			public void run() {
				File file = VersionContrast.getFileFromServer(mInfo.getUrl(),pd);
				// If the user cancelled while getFileFromServer was running, the dialog is no
				// longer showing, so the file is deleted instead of installed.
				if(pd.isShowing()){
					installApk(file);
				}else{
					file.delete();
				}
				pd.dismiss();
			}
		}.start();
	}

	/** 安装apk文件 */
	private void installApk(File file) {
		Intent intent = new Intent();
		// ACTION_VIEW with the package-archive MIME type passes the file to the system installer.
		intent.setAction(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * Returns true as soon as any network reports CONNECTED. It returns false when the manager or
	 * its list is null, or when no network is connected.
	 */
	public static boolean isConnect(Context context) {
		// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			// 获取网络连接管理的对象
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 返回键
	 * @param   keyCode  event
	 * @return  boolean
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed (it returns true), so the activity does not close by default.
		// Confirming clears the cache and exits through ExitApplication.
		if (keyCode == KeyEvent.KEYCODE_BACK) { /* 拦截Keycode.KEYCODE_BACK */
			new AlertDialog.Builder(this).setTitle("退出").setMessage("确定退出吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							cleanAllCache(); // 清空 缓存
							ExitApplication.getInstance().exit(am);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}).show();

			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}


	/**
	 * Runs on isHaveNet's worker thread. Each row's shortName is saved under its latnID plus
	 * "sname", for example latnID "551" gives key "551sname". A failed request returns silently. A
	 * bad row stops the loop, but rows already committed stay saved.
	 */
	private void setLatnShortName() {
			String str_body;
			String url = "JSONData?queryType=qLatn";
			try {
				str_body = getBody(url);
			} catch (Exception e) {
				return;
			}
			JSONArray ja;
			try {
				ja = new JSONArray(str_body);
				for (int i = 0; i < ja.length(); i++) {
					SharedPreferences.Editor editor = settingsApp.edit();
					JSONObject jo = ja.getJSONObject(i);
					editor.putString(jo.getString("latnID") + "sname", jo.getString("shortName"));
					editor.commit();
				}
			} catch (Exception e) {
			}
	}
		
	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Stops location updates so the listener no longer writes coordinates after the screen is
		// gone.
		mLocClient.stop();
		super.onDestroy();

	}

	/**推送通知**/
	private void getPushMsg() {

		// Copies nine string fields of every row into pushList, then posts code 4 if there were
		// rows and code 5 if there were none. Code 5 is the same code the no-network path uses. An
		// exception posts nothing.
		new Thread() {

			@Override
			public void run() {
				Message msg = new Message();
				pushList = new ArrayList<Map<String, Object>>();
				try {
					String url = "JSONMessagePush?QType=QTargetType&latnId="+getLatnId()+"&managerId="+getManagerId();
					String str_body = getBody(url);
					
					System.out.println(url);
					JSONArray ja = new JSONArray(str_body);
					if(ja.length()>0){
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jo = ja.getJSONObject(i);
							Map<String, Object> mmp = new HashMap<String, Object>();
							mmp.put("targetId",jo.getString("targetId"));
							mmp.put("targetName",jo.getString("targetName"));
		
							mmp.put("target_id", jo.getString("target_id"));
							
							mmp.put("send_cycle", jo.getString("send_cycle"));
							
							mmp.put("week_no", jo.getString("week_no"));
							
							mmp.put("send_time_type", jo.getString("send_time_type"));				
							
							mmp.put("send_begin", jo.getString("send_begin"));
							
							mmp.put("send_end", jo.getString("send_end"));
							
							// send_time is trimmed because code 4 parses it with Integer.parseInt,
							// which rejects surrounding spaces.
							mmp.put("send_time", jo.getString("send_time").toString().trim());
							
							pushList.add(mmp);
						}
						msg.what = 4;
						mHandler.sendMessage(msg);
					}else{
						msg.what = 5;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 设置定位的各种策略
	 */
	private void setLocationOption() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(false);// 不打开GPS
		option.setCoorType("bd09ll"); // 设置坐标类型
		// With a 3000 ms span the SDK delivers periodic fixes every three seconds instead of a
		// single one.
		option.setScanSpan(3000); // 设置时间间隔
		mLocClient.setLocOption(option);
	}
	
	protected boolean isNumeric(String str) {
		// "*" also matches an empty string, so "" gives true, while "12a" gives false.
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}

	private void isHaveNet() {
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				Message msg = new Message();
				// With no connected network, code 5 is posted and the update check and data loads
				// are skipped.
				if (!isConnect(Login_welcome.this)) { // 检测网络连接
					// 如果没有连接
					// 提示用户连接网络
					msg.what = 5;
					mHandler.sendMessage(msg);
				} else {
					// 判断是否有更新
					PackageManager pm = getPackageManager();
					try {
						PackageInfo pinfo = pm.getPackageInfo(getPackageName(), 0);
						// The installed versionName is kept in version_old for comparison with the
						// server's version.
						version_old = pinfo.versionName;
						// 自动获取简称并存入settingsApp
						setLatnShortName();
						// 自动获取账期并存入settings
						setStatCycleId();
						setDayStatCycleId();

						// Latn short names and stat cycles are saved before the update check, so
						// they are stored even when an update is offered.
						mInfo = getNewUpdateInfo();
						// 检测是否有更新
				
						LogUtil.d("updateDesc", "updateDesc:"+ mInfo.getUpodateDesc());
						LogUtil.d("newVersion", "newVersion:"+ mInfo.getVersion());
						// The check is plain string inequality, so any difference triggers the
						// prompt: installed "2.0" against server "1.9" is offered too. An empty
						// server version means no update.
						if (mInfo != null && StringUtil.isEmpty(mInfo.getVersion()) == false && !version_old.equals(mInfo.getVersion())) {
							// 有版本更新时不显示引导界面
							setSharedBoolean("isGuide", false);
							msg.what = 2;
							mHandler.sendMessage(msg);
						} else { // 不更新就进入主界面
							// On a first login with no pending update, isGuide is set so that code
							// 1 opens the guide screen.
							if (getSharedBoolean("isFirstLogin")) {//首次登陆
								setSharedBoolean("isGuide", true);
							}
							msg.what = 1;
							mHandler.sendMessage(msg);
						}
					} catch (PackageManager.NameNotFoundException e) {
						// If the package lookup fails, no code is posted and the screen stays
						// where it is.
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	/**
	 * 查询最新版本信息
	 */
	@Override
	public UpdataInfo getNewUpdateInfo() {
		// Always returns an object. Only the first row is read, and the fields keep their defaults
		// when the response is empty or cannot be parsed.
		UpdataInfo mInfo = new UpdataInfo();
		try {
			String str_body = getBody("JSONData?queryType=qSoftVersion&sysType=mcss&sType=android");
			JSONArray ja = new JSONArray(str_body);
			if (ja.length() > 0) {
				JSONObject jo = ja.getJSONObject(0);
				mInfo.setUpodateDesc(jo.getString("updateDesc"));
				mInfo.setVersion(jo.getString("newVersion"));
				mInfo.setUrl(jo.getString("softUrl"));
				mInfo.setUpdateDate(jo.getString("updateDate"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mInfo;
	}

	private AlertDialog dialogToClose;
	UpdataInfo mInfo;
	String version_old;
	String version_new;
	/**
	 * Created without a Looper during activity construction, this handler is bound to the main
	 * thread, so every case below may touch views and start activities.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Intent mIntent = new Intent();
			switch (msg.what) {
			case 1:
						// With isAuto, the loading dialog is shown and getData starts the
						// automatic login. Otherwise home_type is derived from imageNum.
						if(isAuto == true){
							pro.show();
							getData();
						}else{
							String home_type;
							if (spref.getInt("imageNum", 0) == 0) {
								home_type = "mod_first_login";
							} else {
								home_type = "mod_login";
							}
							//判断是否是首次登陆系统，若是则显示引导界面
							if(getSharedBoolean("isGuide")&&getSharedBoolean("isFirstLogin")){
								setSharedBoolean("isFirstLogin", false);
								mIntent.setClass(Login_welcome.this,	GuideViewActivity.class);// 首次登录
								
								mIntent.putExtra("home_type", home_type);
								startActivity(mIntent);
								finish();
							}else{
								mIntent.setClass(Login_welcome.this, GestureCode.class);
								
								mIntent.putExtra("home_type", home_type);
								startActivity(mIntent);
								finish();
							}
						}


				break;
			case 2:
				showUpdataDialog();
				break;
			case 3:
				 new AlertDialog.Builder(Login_welcome.this).setTitle("Error")
					        .setMessage("网络异常，请检测网络")
					        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
					          public void onClick(DialogInterface dialog, int which) {
					        	 finish();
					          }
					        }).show();
			case 4:
				// Only the first push entry counts. The value is minutes: "5" gives 5*60*1000 =
				// 300000 ms. int arithmetic wraps for values above 35791.
				String send_time = pushList.get(0).get("send_time").toString();
				int m = Integer.parseInt(send_time);
				int s = m*60*1000;
				timeeditor.putInt("time", s);
				timeeditor.commit();
				
				break;
			case 5:
				new AlertDialog.Builder(Login_welcome.this).setTitle("网络错误")
		        .setMessage("网络连接失败，请确认网络连接！")
		        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
		          public void onClick(DialogInterface dialog, int which) {
		        	  
		        	  // Opens the system wireless settings through an explicit component. If that
		        	  // activity is missing, ActivityNotFoundException is caught and only printed.
		        	  Intent mintentToNet = new Intent("/");  
		        	  ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");  
		        	  mintentToNet.setComponent(cn);  
		        	  mintentToNet.setAction("android.intent.action.VIEW");
		        	  try {
		        		  startActivity(mintentToNet);
		        	  } catch (ActivityNotFoundException e) {
		        		  e.printStackTrace();
		        	  }
		          }
		        }).show();
				break;
			case 6:
				// Posted by getData once a managerId has been found for the phone number.
				do_AtOpLogin(Login_welcome.this);

				break;
			case 7:
				// Posted by getData when no managerId row is found or the request fails. The user
				// is sent to the manual LoginActivity.
				ToastUtil.showShortToast(getApplicationContext(), "没有对应岗位！");
				Intent mIntent3 = new Intent(Login_welcome.this,LoginActivity.class);
				startActivity(mIntent3);
				finish();
				break;
			case 8: //登陆成功
				// Codes 8 to 11 cancel the dialog opened by showProgressDialog in do_AtOpLogin,
				// which always runs before them.
				progressDialog.cancel();
				Log.d("e", getAreaTypeID());

				// Single-post login with ifComputer other than "0". The stored area type picks
				// between M_MainMenuActivity and, via isLoginManager, the manager or branch main
				// screen.
				if("27".equals(getAreaTypeID())){
					//跳转到定制主菜单界面
					Intent intent = new Intent(Login_welcome.this, M_MainMenuActivity.class);
					startActivity(intent);
					finish();
				}
				else{
					if (isLoginManager()) {
						//判断是否为管家帐号登陆，若是，则跳转到服务管家主界面
						Intent mIntent1 = new Intent(Login_welcome.this,HomeManagerActivity.class);
						startActivity(mIntent1);
						finish();
					} else {
						Intent intent	= new Intent(Login_welcome.this,BranchMainActivity.class);
						startActivity(intent);
						finish();
					}
				}

				break;
			case 9: //登陆成功
				progressDialog.cancel();
				// Single-post login with ifComputer equal to "0" goes to MainMenuActivity.
				Intent mIntent1 = new Intent(Login_welcome.this, MainMenuActivity.class);
				startActivity(mIntent1);
				finish();
				break;
			case 10:
				progressDialog.cancel();
				Intent mIntent2 = new Intent(Login_welcome.this, LoginChoiceActivity.class);
				// Several posts were returned; the choice screen gets their count and reads the
				// indexed keys saved by do_AtOpLogin.
				mIntent2.putExtra("managerIdNum", managerIdNum);
				startActivity(mIntent2);
				finish();
				break;
				
			case 11:
				progressDialog.cancel();
				// Posted when the login query returns no rows or fails.
				ToastUtil.showShortToast(getApplicationContext(), "没有对应岗位！");
				Intent mIntent4 = new Intent(Login_welcome.this,LoginActivity.class);
				startActivity(mIntent4);
				finish();
				break;
			}
		}
	};

	/**
	 * 自定义监听器，接收定位通知，由定位的SDK调用，函数参数为定位结果
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix is ignored. Otherwise latitude is saved as X_Coordinate and longitude as
			// Y_Coordinate, committed on every fix.
			if (location == null)
				return;
			double nlatitude = location.getLatitude();
			double nlontitude = location.getLongitude();
			String PREFS_NAME= "WADE_MOBILE_STORAGE";
			SharedPreferences settings=getSharedPreferences(PREFS_NAME, 0);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("X_Coordinate", String.valueOf(nlatitude));
			editor.putString("Y_Coordinate", String.valueOf(nlontitude));
			editor.commit();
			Log.i(TAG, nlatitude+":"+nlontitude);
			StringBuffer sb = new StringBuffer(256);
			sb.append("时间: ");
			sb.append(location.getTime());
			sb.append("\nerror code: ");
			sb.append(location.getLocType());
			sb.append("\n纬度: ");
			sb.append(location.getLatitude());
			sb.append("\n经度: ");
			sb.append(location.getLongitude());
			sb.append("\n误差径: ");
			sb.append(location.getRadius());
			// Speed and satellite count are added only for GPS fixes, and the address only for
			// network fixes. The text is printed to standard output.
			if (location.getLocType() == BDLocation.TypeGpsLocation) {
				sb.append("\n速度: ");
				sb.append(location.getSpeed());
				sb.append("\n卫星: ");
				sb.append(location.getSatelliteNumber());
			} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
				sb.append("\n地址: ");
				sb.append(location.getAddrStr());
			}
			System.out.println("---->"+sb.toString());
		}
	}
	public String getImsi(){
		TelephonyManager tm= (TelephonyManager)getSystemService(TELEPHONY_SERVICE); 
		// getSubscriberId can return null, for example with no SIM, and the login URL then
		// contains the text "null".
		String imsi = tm.getSubscriberId();
		return imsi;
	}
	private  void showProgressDialog(){
		// Assigns the inherited progressDialog field that handler codes 8 to 11 later cancel.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在验证登录中,请稍后..");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
	}
	
	/**
	 * 查询岗位信息(登录)
	 */
	private void getData(){
		new Thread(){
			public void run() {
			
				try {
					// The phone number is appended to the query string as it is.
					String url = "JSONUserArriveServlet?QType=queryOperationMaintenance&mobile="+nbr;
					String str_body = getBody(url);   
					JSONArray ja = new JSONArray(str_body);
					if(ja.length() > 0){
						JSONObject jo = (JSONObject) ja.get(0);
						// optString returns "" for a missing key, so a row without managerId still
						// posts code 6, with an empty id.
						othManagerid = jo.optString("managerId").trim();
						Message msg = new Message();
						msg.what = 6;
						mHandler.sendMessage(msg);
					}else{
						Message msg = new Message();
						msg.what = 7;
						mHandler.sendMessage(msg);	
					}

				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 7;
					mHandler.sendMessage(msg);
				}
			};
		}.start();
	}
	private void do_AtOpLogin(Context context) {
		// The IMSI is read and the dialog shown on the main thread before the request thread
		// starts.
		final String imsi=getImsi();
		showProgressDialog();

		new Thread() {
			@Override
			public void run() {
				super.run();

					try {
						String str_body;
						SharedPreferences settings = getSharedPreferences("WADE_MOBILE_STORAGE", MODE_PRIVATE);
						PackageManager pm = getPackageManager();

						// The login request sends the app version name, the IMSI and the managerId
						// found by getData.
						String url = "JSONLogin?sType=Android&tType=android&sVersion="+ getVersionName(pm)+"&imsi="+imsi+"&managerID="+othManagerid;

						str_body = getBody(url);

						JSONArray ja = new JSONArray(str_body);

						if (ja.length() > 0) {
							if (ja.length() != 1) {
								SharedPreferences.Editor editor = settings.edit();
								managerIdNum = ja.length();

								// Each row i is stored under keys ending in i, for example
								// "managerID0". A display label such as "East_Sales(1001)" is also
								// mapped to its managerID. tStaffCode and tPwd are overwritten on
								// each pass, so the last row's values remain.
								for (int i = 0; i < managerIdNum; i++) {

									JSONObject jo = ja.getJSONObject(i);
									editor.putString("managerTypeID" + i,
											jo.optString("managerTypeID"));
									String managerTypeName = jo.optString("areaName")
											+ "_"
											+ jo.optString("managerTypeName")
											+ "("
											+ jo.optString("managerID")
											+ ")";
									editor.putString("managerTypeName" + i,
											managerTypeName);
									editor.putString("managerName" + i, jo.optString("managerTypeName"));
									editor.putString("areaName" + i, jo.optString("areaName"));
									editor.putString("managerID" + i, jo.optString("managerID"));
									editor.putString(managerTypeName,
											jo.optString("managerID"));
									editor.putString("tStaffCode",
											jo.optString("staffCode")); 
									editor.putString("tPwd", 
											jo.optString("passWord"));
								}
								editor.putInt("managerIdNum", managerIdNum);
								editor.commit();
								Message msg = new Message();
								msg.what = 10;
								mHandler.sendMessage(msg);
							} else {
								JSONObject jo = ja.getJSONObject(0);
								String staffCode = jo.optString("staffCode");
								String managerTypeID = jo
										.optString("managerTypeID");
								String pwd = jo.optString("passWord");

								// A single row is saved to both settingsApp and
								// WADE_MOBILE_STORAGE, so screens reading either file see the same
								// staff.
								SharedPreferences.Editor editorApp = settingsApp
										.edit();
								editorApp.putString("staffCode", staffCode);
								editorApp.putString("pwd", pwd);
								editorApp.putString("managerTypeID",
										managerTypeID);
								editorApp.putString("managerID",
										jo.optString("managerID"));
								editorApp.commit();

								SharedPreferences.Editor editor4 = settings
										.edit();
								editor4.putString("staffCode", staffCode);
								editor4.putString("pwd", pwd);
								editor4.putString("managerID",
										jo.optString("managerID"));
								editor4.putString("managerTypeID",
										managerTypeID);
								editor4.putString("SID", jo.optString("SID"));
								editor4.putString("areaTypeId",
										jo.optString("areaTypeId"));
								editor4.putString("ifContract",
										jo.optString("ifContract"));
								editor4.putString("staffID",
										jo.optString("staffID"));
								editor4.putString("areaID",
										jo.optString("areaID"));
								editor4.putString("staffName",
										jo.optString("staffName"));
								editor4.putString("fullAreaName",
										jo.optString("fullAreaName"));
								editor4.putString("ifComputer",
										jo.optString("ifComputer"));
								editor4.putString("managerTypeName",
										jo.optString("managerTypeName"));
								editor4.putString("areaName",
										jo.optString("areaName"));
								editor4.putString("latnId",
										jo.optString("latnId"));
								editor4.putString("sumAreaId",
										jo.optString("sumAreaId"));
								editor4.putString("relaMobile",
										jo.optString("relaMobile"));
								// salesManagerType is always written, as "" when the key is
								// absent.
								if (jo.has("salesManagerType")) {
									editor4.putString("salesManagerType",
											jo.optString("salesManagerType"));
								} else {
									editor4.putString("salesManagerType", "");
								}
								// managerIdNum 1 and the "managerTypeName0" label use the same
								// format as the multi-row branch, so the same key format holds
								// with one post.
								editor4.putInt("managerIdNum", 1);
								String s = jo.optString("areaName") + "_"+ jo.optString("managerTypeName") + "("+ jo.optString("managerID") + ")";
								editor4.putString("managerTypeName0", s);
								editor4.putString(s, jo.optString("managerID"));
								editor4.commit();
								// ifComputer为0时进入主菜单
								if (jo.optString("ifComputer").equals("0")) {
									Message msg = new Message();
									msg.what = 9;
									mHandler.sendMessage(msg);
								} else {
									Message msg = new Message();
									msg.what = 8;
									mHandler.sendMessage(msg);
								}
							}
						} else {
							Message msg = new Message();
							msg.what = 11;
							mHandler.sendMessage(msg);
						}

					} catch (Exception e) {
						e.printStackTrace();
						Message msg = new Message();
						msg.what = 11;
						mHandler.sendMessage(msg);
					}


			}
		}.start();

	}
}
