/*
 * Builds the "more" screen: it shows the staff name, role and area read from shared preferences, a
 * points counter with a daily check-in button, a popup of point rules, and rows that open other
 * screens, log out or exit the app. Each onResume starts two worker threads, getData for
 * push-message state and queryTodayAppoint for points, and they post codes 1 to 5 to mHandler,
 * which updates the badge, points text and check-in icon on the UI thread. pointObj is shared: the
 * points query writes it, and both the handler and the check-in click read it. A new head picture
 * comes from the gallery or the camera through startActivityForResult, and takePhotoPath carries
 * the camera file path until onActivityResult. A rightward fling returns to MainMenuActivity.
 */
package com.valvalio.appclient.admin;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.activity.archive.BranchMainActivity;
import com.valvalio.appclient.activity.archive.IntegralBillboardActivity;
import com.valvalio.appclient.activity.archive.MyInformationActivity;
import com.valvalio.appclient.activity.archive.OtherStationActivity;
import com.valvalio.appclient.activity.archive.PersonalIntegralActivity;
import com.valvalio.appclient.activity.archive.ShareActivity;
import com.valvalio.appclient.activity.maintenance.M_MainMenuActivity;
import com.valvalio.appclient.aid.ExitApplication;
import com.valvalio.appclient.tools.ApplicationGlobal;
import com.valvalio.appclient.tools.DateUtils;
import com.valvalio.appclient.tools.DesUtils;
import com.valvalio.appclient.tools.FileUtils;
import com.valvalio.appclient.tools.ToastUtil;
import com.readystatesoftware.viewbadger.BadgeView;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles touches on the root layout itself, for swipe detection, and clicks on every registered
 * row and icon through one onClick switch on the view id.
 */
public class Main_more extends JSONWadeActivity implements View.OnTouchListener,
		View.OnClickListener {

	/**
	 * The four bottom-bar containers are looked up in init but get no listener there; onClick
	 * still has cases for the home, show and search ids.
	 */
	private RelativeLayout imageView_search;
	private RelativeLayout imageView_home;
	private RelativeLayout imageView_show;
	private RelativeLayout imageView_more;
	/**
	 * Menu rows. Tapping one paints it #2894FF and the others white, and onResume paints them all
	 * white again.
	 */
	private RelativeLayout relativeLayout3;
	private RelativeLayout relativeLayout4;
	private RelativeLayout relativeLayout5;
	private RelativeLayout relativeLayoutDataTarget;
	private RelativeLayout relativeLayout6;
	private RelativeLayout relativeLayout7;
	private RelativeLayout relativeLayout8;
	private RelativeLayout relativeLayout9;
	private RelativeLayout relativeLayout10;
	
	private RelativeLayout relativeLayout_integral;//个人积分
	private RelativeLayout relativeLayout_billboard;//积分排行
	private PopupWindow popupWindow;
	private SimpleAdapter adapter;
	
	private ImageView headpic;
	private ImageView iv_questn_mk;
	private ImageView iv_ischecked;// 签到
	
	private TextView text_name;
	private TextView text_role;
	private TextView text_area;
	private TextView tv_point;//积分
	
	/**
	 * Six maps, each with a single "text" key, built once in init and bound by every popup adapter
	 * to R.id.descript_tv.
	 */
	private List<Map<String, Object>> list;
	private List<Map<String, Object>> list_custInfo;
	/**
	 * Written by the pre-draw listener from getWidth_Height; both stay 0 until a pre-draw has run
	 * after the listener was added.
	 */
	private int height;
	private int width;
    /**
     * Template path. getDatedFName keeps only the part before "IMG" as the directory and builds a
     * timestamped file name after it.
     */
    private String SD_CARD_TEMP_DIR = Environment.getExternalStorageDirectory()+File.separator+"jsdx/ctorder/IMG.jpg";
    /**
     * Set just before the camera is launched and read back in onActivityResult, because the photo
     * is written to this file.
     */
    private String takePhotoPath;
    /**
     * Overwritten by getDatedFName with the same timestamped name it puts in the path.
     */
    private String localHeadName = "v2head.png";
    /**
     * The request codes let onActivityResult tell a gallery pick from a camera shot.
     */
    private final static int REQUEST_CODE_HEAD_GALLERY = 0;
    private final static int REQUEST_CODE_HEAD_TAKE = 1;
    private String staffName;
	private String fullAreaName;
	private String managerTypeName0;
	private ImageView iv_show_l;
	private ImageView iv_show_r;
	private LinearLayout iv_show_z;
	private ImageView iv_show_z_c;
	private ImageView iv_home_l;
	private ImageView iv_home_r;
	private LinearLayout iv_home_z;
	private ImageView iv_home_z_c;
	private ImageView iv_set_l;
	private ImageView iv_set_r;
	private LinearLayout iv_set_z;
	private ImageView iv_set_z_c;
	private ImageView iv_search_l;
	private ImageView iv_search_r;
	private LinearLayout iv_search_z;
	private ImageView iv_search_z_c;
	/**
	 * obj and array hold the last push-message reply from getData. pointArray and pointObj hold
	 * the last points reply, written on a worker thread and read on the UI thread.
	 */
	private JSONObject obj;
	/**
	 * Stays null until code 1 arrives, so a code 2 before that changes nothing. Each code 1
	 * creates a fresh BadgeView and replaces this reference.
	 */
	private BadgeView badge = null;
	private JSONArray array; 
	private JSONArray pointArray;
	private JSONObject pointObj;
	// 用于实现左右滑动的效果
	GestureDetector gestureDetector = new GestureDetector(
			new GestureDetector.SimpleOnGestureListener() {

				// Measures the fling from its first to its last touch point and ignores velocity.
				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2,
						float velocityX, float velocityY) {
					// The whole screen width in pixels, taken from the default display.
					int distance = getWindowManager().getDefaultDisplay()
							.getWidth();
					// Only a rightward swipe longer than a third of the width counts. On a 1080 px
					// wide screen, 1080 / 3 = 360, so the finger must travel more than 360 px to
					// the right.
					if (e2.getX() - e1.getX() > distance / 3)
					 {
						Intent mIntent = new Intent(Main_more.this,
								MainMenuActivity.class);
						startActivity(mIntent);
						Main_more.this.overridePendingTransition(R.anim.push_right_in,
								R.anim.push_right_out);
						// Finishing here stops a leftward swipe from landing back on this screen.
						finish();
					}
					// Returns the superclass result whether or not navigation happened.
					return super.onFling(e1, e2, velocityX, velocityY);
				}
			});
	/**
	 * Created during activity construction on the main thread, so handleMessage runs there and may
	 * touch views posted from the worker threads.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
			// Code 1 comes from getData when isAffirm is "0" and attaches a badge reading "1" to
			// show_num.
			case 1:
				TextView textView = (TextView) findViewById(R.id.show_num);
				badge = new BadgeView(Main_more.this, textView);
				badge.setText("1");
				badge.show();
				break;
			case 2:
				if (badge != null) {
					badge.setVisibility(View.GONE);
				}
				break;
			// Code 3 is sent only after pointObj was set from a non-empty reply. When isSign is
			// "0" the icon shows "not checked in", and a later tap on it calls signToday.
			case 3://显示积分
				String points = pointObj.optString("points");
				String isSign = pointObj.optString("isSign");
				tv_point.setText("积分:"+points+"分");
				if("0".equals(isSign)){
					iv_ischecked.setImageResource(R.drawable.today_check);
				}else{
					iv_ischecked.setImageResource(R.drawable.today_checked);
				}
				break;
			// Runs the points query again so the points text reflects the check-in.
			case 4://签到成功
				iv_ischecked.setImageResource(R.drawable.today_checked);
				queryTodayAppoint();
				break;
			case 5:
				Toast.makeText(Main_more.this, "签到失败，请检查网络", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * init must run before initMenu so the views and login info are ready. The touch listener
	 * feeds the gesture detector.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_more);
		init();
		initMenu(this, 3);
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linear);
		linearLayout.setOnTouchListener(this);
		// Being long-clickable makes the layout consume ACTION_DOWN, so it keeps getting the move
		// and up events that onFling needs.
		linearLayout.setLongClickable(true);
	}

	/**
	 * Stores the login info globally first, then binds the views, fills the name, role and area
	 * texts from shared preferences, builds the rule list, and registers the click listeners.
	 */
	private void init() {
		ApplicationGlobal.loginInfo = getLoginInfo();
		imageView_search = (RelativeLayout) findViewById(R.id.iv_search);
		imageView_home = (RelativeLayout) findViewById(R.id.iv_home);
		imageView_show = (RelativeLayout) findViewById(R.id.iv_show);
		imageView_more = (RelativeLayout) findViewById(R.id.iv_more);
		relativeLayout3 = (RelativeLayout) findViewById(R.id.relativeLayout3);
		relativeLayout4 = (RelativeLayout) findViewById(R.id.relativeLayout4);
		relativeLayout5 = (RelativeLayout) findViewById(R.id.relativeLayout5);
		relativeLayoutDataTarget = (RelativeLayout) findViewById(R.id.relativeLayoutDataTarget);
		relativeLayout6 = (RelativeLayout) findViewById(R.id.relativeLayout6);
		relativeLayout7 = (RelativeLayout) findViewById(R.id.relativeLayout7);
		relativeLayout8 = (RelativeLayout) findViewById(R.id.relativeLayout8);
		relativeLayout9 = (RelativeLayout) findViewById(R.id.relativeLayout9);
		relativeLayout10 = (RelativeLayout) findViewById(R.id.relativeLayout10);
		relativeLayout_integral = (RelativeLayout) findViewById(R.id.relativeLayout_integral);
		relativeLayout_billboard = (RelativeLayout) findViewById(R.id.relativeLayout_billboard);
		headpic = (ImageView) findViewById(R.id.iv_setting_personicon);
		iv_questn_mk = (ImageView) findViewById(R.id.question_mark);
		iv_ischecked = (ImageView)findViewById(R.id.iv_ischecked);
		text_name = (TextView) findViewById(R.id.text_name);
		text_role = (TextView) findViewById(R.id.text_role);
		text_area = (TextView) findViewById(R.id.text_area);
		tv_point = (TextView)findViewById(R.id.text_integral);
		staffName = getSharedPString("staffName");
		fullAreaName = getSharedPString("fullAreaName");
		managerTypeName0 = getSharedPString("managerTypeName0");
		Log.d("fullAreaName", getSharedPString("fullAreaName"));
		text_name.setText(staffName);
		text_role.setText(managerTypeName0);
		text_area.setText(fullAreaName);
		list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("text", "有效积分仅为当月积分，月末系统积分自动清零");
		list.add(map1);
		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("text", "(每天)登录加2分，意见反馈加3分");
		list.add(map2);
		Map<String, Object> map3 = new HashMap<String, Object>();
		map3.put("text", "(每天)易信活跃群加1分，短信分享加2分");
		list.add(map3);
		Map<String, Object> map4 = new HashMap<String, Object>();
		map4.put("text", "(每天)填日志加2分，竞争信息加3分");
		list.add(map4);
		Map<String, Object> map5 = new HashMap<String, Object>();
		map5.put("text", "(每月)资料完整性加10分(填写协销号和手机号码)");
		list.add(map5);
		Map<String, Object> map6 = new HashMap<String, Object>();
		map6.put("text", "(每月)管辖区域内客户经理登录率>15%加15分");
		list.add(map6);
		relativeLayout3.setOnClickListener(this);
		relativeLayout4.setOnClickListener(this);
		relativeLayout5.setOnClickListener(this);
		relativeLayout6.setOnClickListener(this);
		relativeLayout7.setOnClickListener(this);
		relativeLayout8.setOnClickListener(this);
		relativeLayout9.setOnClickListener(this);
		relativeLayout10.setOnClickListener(this);
		relativeLayoutDataTarget.setOnClickListener(this);
		
		relativeLayout_integral.setOnClickListener(this);//个人积分
		relativeLayout_billboard.setOnClickListener(this);//积分排行
		iv_questn_mk.setOnClickListener(this);
		iv_ischecked.setOnClickListener(this);
		headpic.setOnClickListener(this);
	}

	/**
	 * Navigation rows open their screen and leave this one open. Home finishes this screen, and
	 * exit closes the app after confirmation.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onClick(android.view.View v) {
		switch (v.getId()) {
		case R.id.iv_home:
			// When the area type ID equals "27", home goes to M_MainMenuActivity. Otherwise
			// isLoginManager chooses between HomeManagerActivity and BranchMainActivity. All three
			// branches finish this screen.
			if ("27".equals(getAreaTypeID())) {
				Intent intent1 = new Intent(Main_more.this,
						M_MainMenuActivity.class);
				Main_more.this.startActivity(intent1);
				finish();
			} else {
				if (isLoginManager()) {
					Intent mIntent = new Intent(Main_more.this,
							HomeManagerActivity.class);
					Main_more.this.startActivity(mIntent);
					Main_more.this.finish();
				} else {
					Intent mIntent = new Intent(Main_more.this,
							BranchMainActivity.class);
					Main_more.this.startActivity(mIntent);
					Main_more.this.finish();
				}
			}
			break;
		case R.id.iv_show:// 功能菜单界面
			// Unlike home, this branch does not finish, so this screen stays on the back stack.
			Intent intent2 = new Intent(Main_more.this, MainMenuActivity.class);
			Main_more.this.startActivity(intent2);
			break;
		case R.id.iv_search:
			Intent intent3 = new Intent(Main_more.this, SearchActivity.class);
			Main_more.this.startActivity(intent3);
			break;
		case R.id.iv_setting_personicon:
			showChoiceDiaglog();
			break;
		case R.id.iv_ischecked:
			// pointObj is null until a points query has returned a non-empty array, so taps before
			// then do nothing. Check-in is only started while isSign is "0".
			if(pointObj !=null){
				String isSign = pointObj.optString("isSign");
				if("0".equals(isSign)){
					signToday();
				}
			}
			break;
		case R.id.question_mark:
			// This only registers a pre-draw listener, so the width read just below is the value
			// stored by an earlier pre-draw, or 0.
			getWidth_Height(iv_questn_mk);
			int y = iv_questn_mk.getBottom();
			int x = iv_questn_mk.getLeft() + width / 2;
			initPopWindow(x, y);
			break;
		case R.id.relativeLayout3: // 手势密码
			relativeLayout3.setBackgroundColor(Color.parseColor("#2894FF"));
			relativeLayout4.setBackgroundColor(Color.parseColor("#ffffff"));
			relativeLayout5.setBackgroundColor(Color.parseColor("#ffffff"));
			relativeLayout6.setBackgroundColor(Color.parseColor("#ffffff"));
			relativeLayout7.setBackgroundColor(Color.parseColor("#ffffff"));
			relativeLayoutDataTarget.setBackgroundColor(Color.parseColor("#ffffff"));
			relativeLayout9.setBackgroundColor(Color.parseColor("#ffffff"));
			relativeLayout10.setBackgroundColor(Color.parseColor("#ffffff"));
			Intent intent_app = new Intent(Main_more.this,
					GestureCode.class);
			// GestureCode receives "home_type" set to "mod_sign" and the flag "isFromJs".
			intent_app.putExtra("home_type", "mod_sign");
			intent_app.putExtra("isFromJs", true);
			startActivity(intent_app);
			break;
		case R.id.relativeLayout4: // 账号管理
			relativeLayout4.setBackgroundColor(Color.parseColor("#2894FF"));
			relativeLayout3.setBackgroundColor(Color.parseColor("#ffffff"));
			relativeLayout5.setBackgroundColor(Color.parseColor("#ffffff"));
			relativeLayout6.setBackgroundColor(Color.parseColor("#ffffff"));
			relativeLayout7.setBackgroundColor(Color.parseColor("#ffffff"));
			relativeLayoutDataTarget.setBackgroundColor(Color.parseColor("#ffffff"));
			relativeLayout9.setBackgroundColor(Color.parseColor("#ffffff"));
			relativeLayout10.setBackgroundColor(Color.parseColor("#ffffff"));
			Intent intent_account = new Intent(Main_more.this,
					LoginChoiceActivity.class);
			startActivity(intent_account);
			break;
		case R.id.relativeLayoutDataTarget: // 数据指标
			relativeLayout4.setBackgroundColor(Color.parseColor("#ffffff"));
			relativeLayout3.setBackgroundColor(Color.parseColor("#ffffff"));
			relativeLayout5.setBackgroundColor(Color.parseColor("#ffffff"));
			relativeLayout6.setBackgroundColor(Color.parseColor("#ffffff"));
			relativeLayout7.setBackgroundColor(Color.parseColor("#ffffff"));
			relativeLayoutDataTarget.setBackgroundColor(Color.parseColor("#2894FF"));
			relativeLayout9.setBackgroundColor(Color.parseColor("#ffffff"));
			relativeLayout10.setBackgroundColor(Color.parseColor("#ffffff"));
			Intent intent_dataTarget = new Intent(Main_more.this,
					DataTargetActivity.class);
			startActivity(intent_dataTarget);
			break;
		case R.id.relativeLayout5: // 切换站点
			relativeLayout5.setBackgroundColor(Color.parseColor("#2894FF"));
			relativeLayout4.setBackgroundColor(Color.parseColor("#ffffff"));
			relativeLayout3.setBackgroundColor(Color.parseColor("#ffffff"));
			relativeLayout6.setBackgroundColor(Color.parseColor("#ffffff"));
			relativeLayout7.setBackgroundColor(Color.parseColor("#ffffff"));
			relativeLayoutDataTarget.setBackgroundColor(Color.parseColor("#ffffff"));
			relativeLayout9.setBackgroundColor(Color.parseColor("#ffffff"));
			relativeLayout10.setBackgroundColor(Color.parseColor("#ffffff"));
			Intent intent_store = new Intent(Main_more.this,
					OtherStationActivity.class);
			startActivity(intent_store);
			break;
		case R.id.relativeLayout6: // 问题反馈
			relativeLayout6.setBackgroundColor(Color.parseColor("#2894FF"));
			relativeLayout4.setBackgroundColor(Color.parseColor("#ffffff"));
			relativeLayout5.setBackgroundColor(Color.parseColor("#ffffff"));
			relativeLayout3.setBackgroundColor(Color.parseColor("#ffffff"));
			relativeLayout7.setBackgroundColor(Color.parseColor("#ffffff"));
			relativeLayoutDataTarget.setBackgroundColor(Color.parseColor("#ffffff"));
			relativeLayout9.setBackgroundColor(Color.parseColor("#ffffff"));
			relativeLayout10.setBackgroundColor(Color.parseColor("#ffffff"));
			Intent intent_issue = new Intent(Main_more.this,
					ProblemActivity.class);
			startActivity(intent_issue);
			break;
		case R.id.relativeLayout7:// 注销
			relativeLayout4.setBackgroundColor(Color.parseColor("#ffffff"));
			relativeLayout5.setBackgroundColor(Color.parseColor("#ffffff"));
			relativeLayout6.setBackgroundColor(Color.parseColor("#ffffff"));
			relativeLayout3.setBackgroundColor(Color.parseColor("#ffffff"));
			relativeLayout7.setBackgroundColor(Color.parseColor("#2894FF"));
			relativeLayoutDataTarget.setBackgroundColor(Color.parseColor("#ffffff"));
			relativeLayout9.setBackgroundColor(Color.parseColor("#ffffff"));
			relativeLayout10.setBackgroundColor(Color.parseColor("#ffffff"));
			// On confirm, local login data is cleared through logoutCleanAll and LoginActivity
			// starts. Cancel just closes the dialog.
			new AlertDialog.Builder(Main_more.this).setTitle("提示")
					.setMessage("确定要注销吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// 注销
							logoutCleanAll();
							Intent intent4 = new Intent(getApplicationContext(), LoginActivity.class);
							startActivity(intent4);
						}
					}).setNegativeButton("取消", null).show();
			break;
		case R.id.relativeLayout8:// 退出
			relativeLayout4.setBackgroundColor(Color.parseColor("#ffffff"));
			relativeLayout5.setBackgroundColor(Color.parseColor("#ffffff"));
			relativeLayout6.setBackgroundColor(Color.parseColor("#ffffff"));
			relativeLayout7.setBackgroundColor(Color.parseColor("#ffffff"));
			relativeLayout3.setBackgroundColor(Color.parseColor("#ffffff"));
			relativeLayoutDataTarget.setBackgroundColor(Color.parseColor("#ffffff"));
			relativeLayout9.setBackgroundColor(Color.parseColor("#ffffff"));
			relativeLayout10.setBackgroundColor(Color.parseColor("#ffffff"));
			
			//退出
			new AlertDialog.Builder(Main_more.this).setTitle("退出")
			.setMessage("确定退出吗？")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						// The isFinishing flag is written with commit, which saves synchronously,
						// before the caches are cleared and ExitApplication closes the activities.
						public void onClick(DialogInterface dialog,int which) {
							// 在退出时清除后台数据记录
							SharedPreferences.Editor editor = setIsFinish
									.edit();
							editor.putBoolean("isFinishing", true);
							editor.commit();
							cleanAllCache();
							ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
							ExitApplication.getInstance().exit(am);
							finish();
					}
			}).setNegativeButton("取消",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							dialog.cancel();
						}
					}).show();
			break;
		case R.id.relativeLayout9:// 线索共享
			relativeLayout9.setBackgroundColor(Color.parseColor("#2894FF"));
			relativeLayout4.setBackgroundColor(Color.parseColor("#ffffff"));
			relativeLayout5.setBackgroundColor(Color.parseColor("#ffffff"));
			relativeLayout3.setBackgroundColor(Color.parseColor("#ffffff"));
			relativeLayout7.setBackgroundColor(Color.parseColor("#ffffff"));
			relativeLayout6.setBackgroundColor(Color.parseColor("#ffffff"));
			relativeLayout10.setBackgroundColor(Color.parseColor("#ffffff"));
			relativeLayoutDataTarget.setBackgroundColor(Color.parseColor("#ffffff"));
			Intent intent_share = new Intent(Main_more.this,
					ShareActivity.class);
			startActivity(intent_share);
			break;
		case R.id.relativeLayout10:// 我的信息
			relativeLayout10.setBackgroundColor(Color.parseColor("#2894FF"));
			relativeLayout4.setBackgroundColor(Color.parseColor("#ffffff"));
			relativeLayout5.setBackgroundColor(Color.parseColor("#ffffff"));
			relativeLayout3.setBackgroundColor(Color.parseColor("#ffffff"));
			relativeLayout7.setBackgroundColor(Color.parseColor("#ffffff"));
			relativeLayout6.setBackgroundColor(Color.parseColor("#ffffff"));
			relativeLayout9.setBackgroundColor(Color.parseColor("#ffffff"));
			relativeLayoutDataTarget.setBackgroundColor(Color.parseColor("#ffffff"));
			Intent intent_information = new Intent(Main_more.this,
					MyInformationActivity.class);
			startActivity(intent_information);
			break;
		case R.id.relativeLayout_integral:// 个人积分
			// Only this row is highlighted, with no reset of the others. onResume clears it on
			// return.
			relativeLayout_integral.setBackgroundColor(Color.parseColor("#2894FF"));
			Intent intent_integral = new Intent(Main_more.this,
					PersonalIntegralActivity.class);
			startActivity(intent_integral);
			break;
		case R.id.relativeLayout_billboard:// 积分排行
			relativeLayout_billboard.setBackgroundColor(Color.parseColor("#2894FF"));
			Intent intent_billboard = new Intent(Main_more.this,
					IntegralBillboardActivity.class);
			startActivity(intent_billboard);
			break;
		default:
			break;
		}
	}

	/**
	 * Each call inflates a new view, adapter and PopupWindow and replaces the popupWindow field.
	 * Its position comes from showPopupWindow.
	 */
	public void initPopWindow(int x, int y) {
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.poplistwindow, null);
		ListView listView = (ListView) view.findViewById(R.id.pop_list_view);
		adapter = new SimpleAdapter(this, list, R.layout.poplistwindow_listview_item, new String[] { "text" }, new int[] { R.id.descript_tv });
		listView.setAdapter(adapter);
		// 定义PopupWindow
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		// popupWindow点击空白处消失
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		// Applies the settings above to the new window before it is shown.
		popupWindow.update();
		showPopupWindow(iv_questn_mk);
		// Any touch on the popup content dismisses it and clears the field. Returning false lets
		// the touch carry on to the list.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow != null) {
					popupWindow.dismiss();
					popupWindow = null;
				}
				return false;
			}
		});
		// 响应点击回退键的事件
		view.setFocusableInTouchMode(true);
		view.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View arg0, int keyCode, KeyEvent arg2) {
				if (keyCode == KeyEvent.KEYCODE_BACK && popupWindow != null) {
					popupWindow.dismiss();
					popupWindow = null;
				}
				return false;
			}
		});
	}

	// show the popupwindow below the question mark
	private void showPopupWindow(ImageView viewById) {
		if (!popupWindow.isShowing())
			popupWindow.showAsDropDown(iv_questn_mk, 0, 10);
	}

	/**
	 * The listener runs once on the next pre-draw. It removes itself so it does not fire every
	 * frame, and returns true so that frame still draws.
	 */
	private void getWidth_Height(final View v) {
		ViewTreeObserver vto = v.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				height = v.getMeasuredHeight();
				width = v.getMeasuredWidth();
				v.getViewTreeObserver().removeOnPreDrawListener(this);
				return true;
			}
		});
	}
	//查询今天签到还是没有签到
	private void queryTodayAppoint() {
		new Thread() {
			public void run() {
				super.run();
				String statCycleId = DateUtils.getUserDate("yyyyMMdd");
				try {
					DesUtils des = new DesUtils();
					String url = "JSONUserArriveServlet?QType=queryMyPoints&latnId="
							+ des.toStringJCE(getLatnId())
							+ "&stat_cycle_id="
							+ des.toStringJCE(statCycleId)
							+ "&staff_id="
							+ des.toStringJCE(getStaffID());
					String body = getBody(url);
					Log.d("body", body);
					pointArray = new JSONArray(body);
					if (pointArray.length() > 0) {
						pointObj = pointArray
								.getJSONObject(0);
						Message msg = new Message();
						msg.what = 3;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	//签到
	private void signToday() {
		// A reply whose first ResultNum is "1" counts as success (code 4); any other value gives
		// the failure toast (code 5). An empty reply shows nothing; an exception gives code 5.
		new Thread() {
			// Runs off the main thread because getBody does the request here. Results reach the UI
			// only through mHandler.
			public void run() {
				super.run();
				DateUtils.getUserDate("yyyyMMdd");
				try {
					String url = "IMCss?QType=I&sqlName=insertMyPointsByDay";
					String body = getBody(url);
					Log.d("body", body);
					// A reply that is not a JSON array throws here and ends in the catch block.
					JSONArray resultArray = new JSONArray(body);
					if (resultArray.length() >0 ) {
						JSONObject resultObj = new JSONArray(body).getJSONObject(0);
						String resultNum = resultObj.optString("ResultNum");
						if("1".equals(resultNum)){
							Message msg = new Message();
							msg.what = 4;
							mHandler.sendMessage(msg);
						}else{
							Message msg = new Message();
							msg.what = 5;
							mHandler.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 5;
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * Dialog anchored to the bottom of the screen with no title. It cannot be cancelled by back or
	 * outside taps, so only its three buttons close it.
	 */
	private void showChoiceDiaglog() {
		
		final Dialog ad = new Dialog(this,R.style.style_dlg_gis);
		ad.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ad.setCancelable(false);
		View sv = LayoutInflater.from(this).inflate(R.layout.choice_head_dialog,null,false);
		Button takeHeadBtn = (Button) sv.findViewById(R.id.takeHeadBtn);
		Button addHeadBtn = (Button) sv.findViewById(R.id.addHeadBtn);
		Button cancelBtn = (Button)sv.findViewById(R.id.cancelBtn);
		
		takeHeadBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ad.dismiss();
				// Each option dismisses the dialog before launching its picker.
				settakeHeadIcon();
			}
		});
		
		addHeadBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ad.dismiss();
				setAddHeadIcon();
			}
		});
		
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ad.dismiss();
			}
		});
		
		Window window = ad.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.choiceHeadDialogstyle);
		
		if(ad != null && !ad.isShowing()){
			// The content view is set on the window right before show.
			ad.getWindow().setContentView(sv);
			ad.show();
		}
	}

    /**
     * Asks any app that handles ACTION_PICK for an external image. startActivityForResult throws
     * when no app can handle it, and the catch block only prints that.
     */
    private void setAddHeadIcon() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, REQUEST_CODE_HEAD_GALLERY);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 拍照获取图片
     */

    private void settakeHeadIcon() {
        File file = new File(getDatedFName(SD_CARD_TEMP_DIR));
        try {
            file.getParentFile().mkdirs();
            takePhotoPath = file.getAbsolutePath();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            startActivityForResult(intent, REQUEST_CODE_HEAD_TAKE);
        } catch (Exception e) {
            Log.e("头像", e.getMessage());
        }
    }


    /**
     * Finds "IMG" in the template and takes the text before it, adds "/", asks FileUtils to create
     * that directory, then appends "IMG_" plus the time as yyMMddHHmmss and ".png". For the
     * default template that gives the ctorder directory followed by a 12-digit stamp file. If
     * directory creation throws, a toast appears and only the directory part is returned. With no
     * "IMG" in the template, the stamp goes after the whole template without an extension.
     */
    private String getDatedFName(String fname) {
        StringBuffer result = new StringBuffer();
        SimpleDateFormat df = new SimpleDateFormat("yyMMddHHmmss");
        String dateSfx = "IMG_" + df.format(new Date());

        localHeadName = dateSfx + ".png";
        int idx = fname.lastIndexOf("IMG");
        if (idx != -1) {
            result.append(fname.substring(0, idx));
            result.append("/");
            try {
                FileUtils file = new FileUtils();
                file.createSDDir(result.toString());

                result.append(dateSfx);
                result.append(".png");
            } catch (Exception e) {
                ToastUtil.showShortToast(getApplicationContext(), "创建目录时出错，请检查SD卡");
                e.printStackTrace();
            }
        } else {
            result.append(fname);
            result.append(dateSfx);
        }
        return result.toString();
    }

    /**
     * Results that are not RESULT_OK, such as a cancelled picker, leave the current head picture
     * as it is. Exceptions from opening or decoding the image are only printed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Shows the picked image (a content Uri) or the photo the camera wrote to takePhotoPath.
            if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_HEAD_GALLERY) {
                InputStream in = getContentResolver().openInputStream(data.getData());
                headpic.setImageBitmap(BitmapFactory.decodeStream(in));
                in.close();
            } else if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_HEAD_TAKE) {
                headpic.setImageBitmap(BitmapFactory.decodeFile(takePhotoPath));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * The return value is whatever the gesture detector reports.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}
	
	/**
	 * Runs each time the screen comes back to the front. It clears the highlight left by the row
	 * tapped before leaving, then starts both fetches again so the badge and check-in state are
	 * current.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		relativeLayout3.setBackgroundColor(Color.parseColor("#ffffff"));
		relativeLayout4.setBackgroundColor(Color.parseColor("#ffffff"));
		relativeLayout5.setBackgroundColor(Color.parseColor("#ffffff"));
		relativeLayout6.setBackgroundColor(Color.parseColor("#ffffff"));
		relativeLayout7.setBackgroundColor(Color.parseColor("#ffffff"));
		relativeLayout9.setBackgroundColor(Color.parseColor("#ffffff"));
		relativeLayout10.setBackgroundColor(Color.parseColor("#ffffff"));
		relativeLayoutDataTarget.setBackgroundColor(Color.parseColor("#ffffff"));
		relativeLayout_integral.setBackgroundColor(Color.parseColor("#ffffff"));
		relativeLayout_billboard.setBackgroundColor(Color.parseColor("#ffffff"));
		getData();
		queryTodayAppoint();
	}
	
	/**
	 * Back shows an exit confirmation and returns true so the activity is not closed. Confirming
	 * clears caches, exits through ExitApplication and kills the process, without writing the
	 * isFinishing flag that the exit row writes. Other keys go to the superclass.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean state;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this).setTitle("退出").setMessage("确定退出吗？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									cleanAllCache();
									ExitApplication.getInstance().exit(am);
									int pid = android.os.Process.myPid();
									android.os.Process.killProcess(pid);
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();

								}
							}).show();
			state = true;
		} else {
			state = super.onKeyDown(keyCode, event);
		}
		return state;
	}

	/**
	 * Public worker-thread fetch of push-message state. latnId and managerId are sent unencrypted,
	 * and only isAffirm of the first object is read: "0" gives code 1 (show badge), and any other
	 * value gives code 2 (hide it). An empty array makes getJSONObject(0) throw, so nothing is
	 * sent and the badge keeps its state.
	 */
	public void getData() {
		new Thread() {

			public void run() {
				super.run();
				try {
					String url = "JSONData?queryType=QPushMsgNum&sType=ios&latnId="
							+ getLatnId()
							+ "&pushState=0&sysType=mcss&tType=android&managerId="
							+ getManagerId();
					String body = getBody(url);
					array = new JSONArray(body);
					obj = array.getJSONObject(0);
					String result = obj.optString("isAffirm");
					Log.d("isAffirm", result);

					if (result.equals("0")) {
						Message msg = new Message();
						msg.what = 1;
						mHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 2;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}.start();
	}
}
