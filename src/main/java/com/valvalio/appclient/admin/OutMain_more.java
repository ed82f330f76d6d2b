/*
 * Runs the "more" settings screen. It shows the stored staff name, role and area, sends taps on
 * its rows and bottom tabs to other activities, and offers logout, full exit, a points-rules popup
 * and a head-picture chooser. On every resume it clears the row highlights and starts two
 * background threads: one fetches the push-message flag, the other fetches today's points and
 * sign-in state. Both threads post codes 1 to 5 to mHandler, which updates the views on the main
 * thread. Tapping the check icon starts a sign-in thread, and a successful sign-in reloads the
 * points. A wide rightward fling over the main layout opens MainMenuActivity.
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
import android.view.ViewGroup.LayoutParams;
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

public class OutMain_more extends JSONWadeActivity implements View.OnTouchListener,View.OnClickListener{
	
	private RelativeLayout imageView_home;  				// 主页按钮
	private RelativeLayout imageView_show;					// 我的秀按钮
	private RelativeLayout imageView_more;				// 更多按钮
	private RelativeLayout imageView_search;				
	private RelativeLayout relativeLayout3;					// 改变手势密码布局
	private RelativeLayout relativeLayoutDataTarget;;				// 我的数据目标
	private RelativeLayout relativeLayout6;					// 问题反馈布局
	private RelativeLayout relativeLayout7;					// 注销布局
	private RelativeLayout relativeLayout8;					// 安全退出
	private RelativeLayout relativeLayout9;					// 分享
	private RelativeLayout relativeLayout10;				// 个人信息
	private RelativeLayout relativeLayout_integral;			//  个人积分
	private RelativeLayout relativeLayout_billboard;		// 积分车间销售榜
	private TextView text_name;
	private TextView text_role;
	private TextView text_area;
	private TextView tv_point;
	private ImageView headpic;
	private ImageView iv_home_r, iv_show_r, iv_search_r, iv_set_r;
	private ImageView iv_home_l, iv_show_l, iv_search_l, iv_set_l;
	private LinearLayout iv_home_z, iv_show_z, iv_search_z, iv_set_z;
	private ImageView iv_home_z_c, iv_show_z_c, iv_search_z_c, iv_set_z_c;
	private ImageView iv_questn_mk;
	private ImageView iv_ischecked;
	private String staffName;
	private String fullAreaName;
	private String managerTypeName0;
	/**
	 * The rows shown in the points-rules popup are held in list, not here; initPopWindow binds
	 * that list through adapter.
	 */
	private List<Map<String, Object>> list_custInfo;
	private PopupWindow popupWindow;
	private int height, width;
	/**
	 * Filled once in init with six maps, each with a single "text" key. initPopWindow binds them
	 * to descript_tv, so each map becomes one row of the points-rules popup.
	 */
	private List<Map<String, Object>> list;
	private SimpleAdapter adapter;
	

	/**
	 * Created lazily by message 1 and reused afterwards. Message 2 hides it only if it already
	 * exists.
	 */
	private BadgeView badge = null;
	/**
	 * Written by the getData thread and read only inside that thread to pick message 1 or 2.
	 */
	private JSONArray array;
	private JSONObject obj;
	
	/**
	 * The two request codes let onActivityResult tell a gallery pick from a camera shot.
	 */
	private static final int REQUEST_CODE_HEAD_GALLERY = 0; // 相册获取图片
	private static final int REQUEST_CODE_HEAD_TAKE = 1; // 拍照获取图片
	
	/**
	 * Template path. getDatedFName cuts it at "IMG" to get the directory for a new timestamped
	 * photo file.
	 */
	private String SD_CARD_TEMP_DIR = Environment.getExternalStorageDirectory()
			+ File.separator + "jsdx/ctorder/IMG.jpg";
	private String localHeadName = "v2head.png"; // 本地头像存放
	/**
	 * Set just before the camera is launched and read back in onActivityResult, because the camera
	 * writes to this file rather than returning the image in the result Intent.
	 */
	private String takePhotoPath;
	/**
	 * The points reply is stored in fields so the background thread can hand pointObj to the
	 * handler. Message 3 reads it, and the check-icon click reads it to decide whether signing in
	 * is allowed.
	 */
	private JSONArray pointArray;
	private JSONObject pointObj;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout must be set before init, since init looks up every view by id.
		setContentView(R.layout.out_main_more);
		
		init(); //初始化
		
		LinearLayout layout = (LinearLayout)findViewById(R.id.linear);  
        // The touch listener passes every event to gestureDetector so a fling can change screens.
        // Making the layout long-clickable lets it take the initial DOWN event, so the MOVE and UP
        // events that complete a fling keep arriving.
        layout.setOnTouchListener(this);  
        layout.setLongClickable(true);  
	}
	
	private void init() {
		// Refreshes the shared login info before anything on this screen reads it.
		ApplicationGlobal.loginInfo = getLoginInfo();
		
		imageView_search = (RelativeLayout)findViewById(R.id.iv_search);
		imageView_home = (RelativeLayout)findViewById(R.id.iv_home);
		imageView_show = (RelativeLayout)findViewById(R.id.iv_show);
		imageView_more = (RelativeLayout)findViewById(R.id.iv_more);
		relativeLayout3=(RelativeLayout)findViewById(R.id.relativeLayout3);
		relativeLayoutDataTarget=(RelativeLayout)findViewById(R.id.relativeLayoutDataTarget);
		relativeLayout6=(RelativeLayout)findViewById(R.id.relativeLayout6);
		relativeLayout7=(RelativeLayout)findViewById(R.id.relativeLayout7);
		relativeLayout8=(RelativeLayout)findViewById(R.id.relativeLayout8);
		relativeLayout9=(RelativeLayout)findViewById(R.id.relativeLayout9);
		relativeLayout10=(RelativeLayout)findViewById(R.id.relativeLayout10);
		relativeLayout_integral = (RelativeLayout)findViewById(R.id.relativeLayout_integral);
		relativeLayout_billboard = (RelativeLayout)findViewById(R.id.relativeLayout_billboard);
		headpic=(ImageView)findViewById(R.id.iv_setting_personicon);
		iv_questn_mk=(ImageView)findViewById(R.id.question_mark);
		iv_ischecked = (ImageView)findViewById(R.id.iv_ischecked);
		text_name=(TextView)findViewById(R.id.text_name);
		text_role=(TextView)findViewById(R.id.text_role);
		text_area=(TextView)findViewById(R.id.text_area);
		tv_point=(TextView)findViewById(R.id.text_integral);
		
		// Name, area and role come from shared preferences, so the header shows whatever was
		// stored there. It is not fetched from the server.
		staffName = getSharedPString("staffName");
		fullAreaName = getSharedPString("fullAreaName");
		managerTypeName0 = getSharedPString("managerTypeName0");
		
		Log.d("fullAreaName", getSharedPString("fullAreaName"));
		
		text_name.setText(staffName);
		text_role.setText(managerTypeName0);
		text_area.setText(fullAreaName);
		
		list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("text", "有效积分仅为当月积分，月末系统积分自动清零");
		list.add(map);
		
		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("text", "(每天)登录加2分，意见反馈加3分");
		list.add(map1);
		
		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("text", "(每天)易信活跃群加1分，短信分享加2分");
		list.add(map2);
		
		Map<String, Object> map3 = new HashMap<String, Object>();
		map3.put("text", "(每天)填日志加2分，竞争信息加3分");
		list.add(map3);
		
		Map<String, Object> map4 = new HashMap<String, Object>();
		map4.put("text", "(每月)资料完整性加10分(填写协销号和手机号码)");
		list.add(map4);
		
		Map<String, Object> map5 = new HashMap<String, Object>();
		map5.put("text", "(每月)管辖区域内客户经理登录率>15%加15分");
		list.add(map5);
		
		// relativeLayout8 (exit) is registered below with the other rows. imageView_more gets no
		// listener, so tapping it does nothing.
		imageView_home.setOnClickListener(this); imageView_search.setOnClickListener(this); imageView_show.setOnClickListener(this);
		relativeLayout3.setOnClickListener(this);
		relativeLayout6.setOnClickListener(this);
		relativeLayout7.setOnClickListener(this);
		relativeLayout8.setOnClickListener(this);
		relativeLayout9.setOnClickListener(this);
		relativeLayout10.setOnClickListener(this);
		relativeLayoutDataTarget.setOnClickListener(this);
		relativeLayout_integral.setOnClickListener(this);
		relativeLayout_billboard.setOnClickListener(this);
		
		iv_questn_mk.setOnClickListener(this);
		iv_ischecked.setOnClickListener(this);
		headpic.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Each settings row first turns itself blue (#2894FF) and the other rows white, then opens
		// its target. onResume turns them all white again when the user comes back.
		int id=v.getId();
		Intent intent;
		switch(id){
		case R.id.relativeLayout3:
			relativeLayout3.setBackgroundColor(Color.parseColor("#2894FF"));
			relativeLayout6.setBackgroundColor(Color.parseColor("#ffffff"));
			relativeLayout7.setBackgroundColor(Color.parseColor("#ffffff"));
			relativeLayoutDataTarget.setBackgroundColor(Color.parseColor("#ffffff"));
			relativeLayout9.setBackgroundColor(Color.parseColor("#ffffff"));
			relativeLayout10.setBackgroundColor(Color.parseColor("#ffffff"));
			intent = new Intent(OutMain_more.this,GestureCode.class);
			// These extras tell GestureCode it was opened to change the gesture code from this
			// screen.
			intent.putExtra("home_type", "mod_sign");
			intent.putExtra("isFromJs", true);
			startActivity(intent);
			break;
		case R.id.relativeLayout6:
			relativeLayout6.setBackgroundColor(Color.parseColor("#2894FF"));
			relativeLayout3.setBackgroundColor(Color.parseColor("#ffffff"));
			relativeLayout7.setBackgroundColor(Color.parseColor("#ffffff"));
			relativeLayoutDataTarget.setBackgroundColor(Color.parseColor("#ffffff"));
			relativeLayout9.setBackgroundColor(Color.parseColor("#ffffff"));
			relativeLayout10.setBackgroundColor(Color.parseColor("#ffffff"));
			intent = new Intent(OutMain_more.this,ProblemActivity.class);
			startActivity(intent);
			break;
		case R.id.iv_home:
			// The home tab picks the home screen from the area type and login role. Area type "27"
			// goes to M_MainMenuActivity, a manager login goes to HomeManagerActivity, and anyone
			// else goes to BranchMainActivity. In every branch this screen then finishes.
			if ("27".equals(getAreaTypeID())) {
				Intent intent1 = new Intent(this, M_MainMenuActivity.class);
				startActivity(intent1);
				finish();
			} else {
				if (isLoginManager()) {
					Intent mIntent = new Intent(this, HomeManagerActivity.class);
					startActivity(mIntent);
					finish();
				} else {
					Intent intent1 = new Intent(this, BranchMainActivity.class);
					startActivity(intent1);
					finish();
				}
			}
			break;
		case R.id.iv_search://查询
			intent = new Intent(OutMain_more.this,SearchActivity.class);
			startActivity(intent);
			break;
		case R.id.iv_show://主页
			intent = new Intent(OutMain_more.this,MainMenuActivity.class);
			startActivity(intent);
			break;
		case R.id.iv_setting_personicon:
			showChoiceDiaglog();
			break;
		case R.id.iv_ischecked:
			// Signing in is possible only after the points query has filled pointObj and reported
			// isSign "0". Before that reply arrives, or once today is signed, the tap does
			// nothing.
			if (null!=pointObj) {
				String isSign = pointObj.optString("isSign");
				if("0".equals(isSign)){
					signToday();
				}	
			}
			break;
		case R.id.question_mark:
			// getWidth_Height only registers a pre-draw listener. The width it stores becomes
			// available after the next draw pass, not during this click.
			getWidth_Height(iv_questn_mk);  
            int y = iv_questn_mk.getBottom();  
            int x = iv_questn_mk.getLeft()+width/2;  
            initPopWindow(x,y);
			break;
		case R.id.relativeLayout10:
			relativeLayout10.setBackgroundColor(Color.parseColor("#2894FF"));
			relativeLayout3.setBackgroundColor(Color.parseColor("#ffffff"));
			relativeLayout7.setBackgroundColor(Color.parseColor("#ffffff"));
			relativeLayout6.setBackgroundColor(Color.parseColor("#ffffff"));
			relativeLayout9.setBackgroundColor(Color.parseColor("#ffffff"));
			relativeLayoutDataTarget.setBackgroundColor(Color.parseColor("#ffffff"));
			intent = new Intent(OutMain_more.this,MyInformationActivity.class);//重新生成活动
			startActivity(intent);
			break;
		case R.id.relativeLayout_integral:
			relativeLayout_integral.setBackgroundColor(Color.parseColor("#2894FF"));
			intent = new Intent(OutMain_more.this,PersonalIntegralActivity.class);
			startActivity(intent);
			break;
		case R.id.relativeLayout_billboard:
			relativeLayout_billboard.setBackgroundColor(Color.parseColor("#2894FF"));
			intent = new Intent(OutMain_more.this,IntegralBillboardActivity.class);
			startActivity(intent);
			break;
		case R.id.relativeLayoutDataTarget:
			relativeLayout6.setBackgroundColor(Color.parseColor("#ffffff"));
			relativeLayout3.setBackgroundColor(Color.parseColor("#ffffff"));
			relativeLayout7.setBackgroundColor(Color.parseColor("#ffffff"));
			relativeLayout9.setBackgroundColor(Color.parseColor("#ffffff"));
			relativeLayout10.setBackgroundColor(Color.parseColor("#ffffff"));
			relativeLayoutDataTarget.setBackgroundColor(Color.parseColor("#2894FF"));
			intent = new Intent(OutMain_more.this,DataTargetActivity.class);
			startActivity(intent);
			break;
		case R.id.relativeLayout9:
			relativeLayout9.setBackgroundColor(Color.parseColor("#2894FF"));
			relativeLayout3.setBackgroundColor(Color.parseColor("#ffffff"));
			relativeLayout7.setBackgroundColor(Color.parseColor("#ffffff"));
			relativeLayout6.setBackgroundColor(Color.parseColor("#ffffff"));
			relativeLayout10.setBackgroundColor(Color.parseColor("#ffffff"));
			relativeLayoutDataTarget.setBackgroundColor(Color.parseColor("#ffffff"));
			intent = new Intent(OutMain_more.this,ShareActivity.class);
			startActivity(intent);
			break;
		case R.id.relativeLayout7:
			relativeLayout6.setBackgroundColor(Color.parseColor("#ffffff"));
			relativeLayout3.setBackgroundColor(Color.parseColor("#ffffff"));
			relativeLayout7.setBackgroundColor(Color.parseColor("#2894FF"));
			relativeLayoutDataTarget.setBackgroundColor(Color.parseColor("#ffffff"));
			relativeLayout9.setBackgroundColor(Color.parseColor("#ffffff"));
			relativeLayout10.setBackgroundColor(Color.parseColor("#ffffff"));
			// The dialog's negative button is null, so "取消" just closes it. "确定" clears the
			// session through logoutCleanAll and opens LoginActivity, and this activity stays in
			// the back stack.
			new AlertDialog.Builder(this).setTitle("提示")
			.setMessage("确定要注销吗？")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int which) {
					logoutCleanAll();
					Intent intent = new Intent(getApplicationContext(),LoginActivity.class);
					startActivity(intent);
				}
			})

			.setNegativeButton("取消", null).show();
			break;
		case R.id.relativeLayout8:
			relativeLayout6.setBackgroundColor(Color.parseColor("#ffffff"));
			relativeLayout7.setBackgroundColor(Color.parseColor("#ffffff"));
			relativeLayout3.setBackgroundColor(Color.parseColor("#ffffff"));
			relativeLayoutDataTarget.setBackgroundColor(Color.parseColor("#ffffff"));
			relativeLayout9.setBackgroundColor(Color.parseColor("#ffffff"));
			relativeLayout10.setBackgroundColor(Color.parseColor("#ffffff"));
			new AlertDialog.Builder(this)
			.setTitle("退出")
			.setMessage("确定退出吗？")
			.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								DialogInterface dialog, int which) {
							// The isFinishing flag is committed first, so it is already stored
							// before the cache is cleared and ExitApplication closes the app's
							// activities.
							SharedPreferences.Editor editor = setIsFinish
									.edit();
							editor.putBoolean("isFinishing", true);
							editor.commit();
							cleanAllCache();
							ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
							ExitApplication.getInstance().exit(am);
							finish();
						}
					})
			.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialog,
								int which) {
							dialog.cancel();
						}
					}).show();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds a fresh popup on every tap, so the adapter and window are never reused. The popup is
	 * focusable so that it receives the back key handled below.
	 */
	public void initPopWindow(int x,int y) {  
	        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);  
	        View contentView = inflater.inflate(R.layout.poplistwindow, null);  
	        ListView listView = (ListView)contentView.findViewById(R.id.pop_list_view);
	        adapter = new SimpleAdapter(this,list, com.valvalio.appclient.R.layout.poplistwindow_listview_item,  
			        new String[] { "text"}, new int[] {  
			        com.valvalio.appclient.R.id.descript_tv  
			});  
	        listView.setAdapter(adapter);
	          
	        popupWindow = new PopupWindow(contentView,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);   
		        popupWindow.setOutsideTouchable(true);  
		        popupWindow.setTouchable(true);  
		        popupWindow.setFocusable(true);  
		        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);  
		        popupWindow.update();
	          
	        // Shows the popup under the question-mark icon. The x and y arguments are not used for
	        // placement.
	        showPopupWindow(iv_questn_mk);
	          
	        // Any touch on the popup's content dismisses it. The listener returns false, so the
	        // list still gets the event.
	        contentView.setOnTouchListener(new View.OnTouchListener(){  
	            @Override  
	            public boolean onTouch(View v, MotionEvent event) {  
	                // popupWindow is set to null after dismissing, so a second touch or back press
	                // does nothing.
	                if(popupWindow!=null){  
	                    popupWindow.dismiss();  
	                    popupWindow=null;  
	                }  
	                return false;  
	            }});  
	          
	        contentView.setFocusableInTouchMode(true);  
	        contentView.setOnKeyListener(new View.OnKeyListener() {  
	            public boolean onKey(View view, int keyCode, KeyEvent event) {  
	                switch (keyCode) { 
	                case KeyEvent.KEYCODE_BACK:
	                    if (popupWindow != null) {
	                        popupWindow.dismiss();
	                        popupWindow = null; 
	                    }
	                    break;
	                }
	                return false;  
	            }  
	     });
	  }  
	  
	  private void showPopupWindow(ImageView view) {  
		    // Guards against showing the same window twice. The popup appears 10 pixels below the
		    // icon's bottom edge.
		    if (!popupWindow.isShowing()) {  
		        // 相对于其View的偏移值  
		        popupWindow.showAsDropDown(iv_questn_mk, 0, 10);
		    }  
	  }

	  private void getWidth_Height(final View v) {  
	        ViewTreeObserver vto = v.getViewTreeObserver();  
	        vto.addOnPreDrawListener(new android.view.ViewTreeObserver.OnPreDrawListener() {  
	              
	            public boolean onPreDraw() {  
	                // The listener removes itself on its first call, so width and height are set
	                // once for each registration.
	                v.getViewTreeObserver().removeOnPreDrawListener(this);  
	                height = v.getMeasuredHeight();  
	                width = v.getMeasuredWidth();  
	                return true;  
	            }  
	        });  
	  }  
	
    /**
     * 查询今天签到吧
     */
	private void queryTodayAppoint() {
		// The network call runs off the main thread. The thread only stores the reply; it sends
		// message 3 so that mHandler, on the main thread, touches the views.
		new Thread(){
			public void run() {
				super.run();
				
				String statCycleId = DateUtils.getUserDate("yyyyMMdd");
				
				try {
					DesUtils mDes = new DesUtils();
					// Each query parameter (area id, date, staff id) is passed through
					// DesUtils.toStringJCE before it is put into the URL.
					String body = getBody("JSONUserArriveServlet?QType=queryMyPoints&latnId=" + mDes.toStringJCE(getLatnId()) 
							+ "&stat_cycle_id=" + mDes.toStringJCE(statCycleId) + "&staff_id=" + mDes.toStringJCE(getStaffID()));
					
					Log.d("body", body);
					
					pointArray = new JSONArray(body);
					
					// An empty reply leaves pointObj unchanged and sends no message. A reply that
					// is not a JSON array throws, is caught, and is only printed, so the points
					// label keeps its old text.
					if(pointArray.length() > 0){
						pointObj = pointArray.getJSONObject(0);
						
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
	
	
	private void signToday() {
		new Thread(){
			public void run() {
				super.run();
				
				DateUtils.getUserDate("yyyyMMdd");
				
				try {
					// The request sends no staff or date parameters itself.
					String body = getBody("IMCss?QType=I&sqlName=insertMyPointsByDay");
					Log.d("body", body);
					
					JSONArray array = new JSONArray(body);
					
					// An empty reply sends no message; a reply whose ResultNum is not "1" and an
					// exception produce the failure toast.
					if(array.length() > 0){
						
						String resultNum = array.getJSONObject(0).optString("ResultNum");
						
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
					mHandler.sendEmptyMessage(5);
				}
			}
		}.start();
	}
    
    /**
     * The Handler has no Looper argument, so it is bound to the thread that creates the activity,
     * which is the main thread; this is why the worker threads route view updates through it.
     */
    private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			TextView show_num;
			switch (msg.what) {
			// Code 1 means unconfirmed push messages exist. The badge is built on the show_num
			// view the first time with the text "1", and later calls just show it again.
			case 1:
				if(badge == null){
					show_num = (TextView)findViewById(R.id.show_num);
					badge = new BadgeView(OutMain_more.this,show_num);
					badge.setText("1");
				}
				badge.show();
				break;
			case 2:
				if(badge != null){
					badge.setVisibility(View.GONE);
				}
				break;	
			case 3:
				// The points label reads like "积分:12分" for a points value of "12". isSign "0"
				// shows the check-in icon; any other value, including a missing key (optString
				// returns ""), shows the checked icon.
				String points = pointObj.optString("points");
				String isSign = pointObj.optString("isSign");
				
				tv_point.setText("积分:" + points + "分");
				if("0".equals(isSign)){
					iv_ischecked.setImageResource(R.drawable.today_check);
				}else{
					iv_ischecked.setImageResource(R.drawable.today_checked);
				}
				break;
			case 4:
				// After a successful sign-in, the icon turns to checked at once and the points are
				// queried again, so message 3 then updates the total.
				iv_ischecked.setImageResource(R.drawable.today_checked);
				queryTodayAppoint();
				break;
			case 5:
				Toast.makeText(OutMain_more.this, "签到失败，请检查网络", Toast.LENGTH_SHORT).show();
				break;
			}
		}
    	
    };
	
	@Override  
	    public boolean onTouch(View v, MotionEvent event) {  
	        return gestureDetector.onTouchEvent(event);  
	    }
	  
	/** 
	 * 用户手势动作 
	 */  
    GestureDetector gestureDetector = new GestureDetector(  
    		new GestureDetector.SimpleOnGestureListener(){  
                @Override  
                public boolean onFling(MotionEvent e1, MotionEvent e2,  
                        float velocityX, float velocityY) {  
                    
                    // The fling must cover more than a third of the screen width to the right. On
                    // a 1080-pixel-wide screen, e2.getX() - e1.getX() must exceed 360. Leftward or
                    // shorter flings are ignored.
                    int width = getWindowManager().getDefaultDisplay().getWidth();  
                       
                    if(e2.getX() - e1.getX() > width/3){  
                        Intent mIntent = new Intent(OutMain_more.this,MainMenuActivity.class);
                        startActivity(mIntent);
						// The transition is set right after startActivity so it applies to this
						// switch, and finish removes this screen from the stack.
						overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
						finish();
                    }  
                    return super.onFling(e1, e2, velocityX, velocityY);  
                    }  
    		}  
    );
	
	@Override
	protected void onResume() {
		super.onResume();
		// Clears the highlight a row click left behind, then reloads the badge flag and the points
		// each time the screen returns to the front.
		relativeLayout3.setBackgroundColor(Color.parseColor("#ffffff"));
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
	
	public void getData() {
		new Thread() {
	  		   @Override
	  		public void run() {
	  			super.run();
	  			
	  			try {
	  				// latnId and managerId come from inherited getters and go into the URL as they
	  				// are, unlike the values in the points query.
	  				String body = getBody("JSONData?queryType=QPushMsgNum&sType=ios&latnId="+getLatnId()+"&pushState=0&sysType=mcss&tType=android&managerId="+getManagerId());
	  				array = new JSONArray(body);
	  				
	  				// getJSONObject(0) throws on an empty array. The catch below then swallows it,
	  				// no message is sent, and the badge keeps its last state.
	  				obj = array.getJSONObject(0);
	  				
	  				String result = obj.optString("isAffirm");
	  				
	  				Log.d("isAffirm",result);
	  				
	  				// Only an isAffirm of exactly "0" shows the badge. Any other value, including
	  				// a missing key, hides it.
	  				if(result.equals("0")){
	  					Message msg = new Message();
		  				msg.what = 1;
		  				mHandler.sendMessage(msg);
	  				}else{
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
	
	private void showChoiceDiaglog(){
		final Dialog ad = new Dialog(this, R.style.style_dlg_gis);
		ad.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The dialog cannot be cancelled, so only its three buttons close it. Each button
		// dismisses it before starting the next step.
		ad.setCancelable(false);
		
		View sv = LayoutInflater.from(OutMain_more.this).inflate(
				R.layout.choice_head_dialog, null, false);
		
		Button takeHeadBtn = (Button) sv.findViewById(R.id.takeHeadBtn);
		Button addHeadBtn = (Button) sv.findViewById(R.id.addHeadBtn);
		Button cancelBtn = (Button) sv.findViewById(R.id.cancelBtn);
		
		takeHeadBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ad.dismiss();
				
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
		// Anchored to the bottom of the screen with its own enter and exit animation.
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.choiceHeadDialogstyle);
		if(ad != null && !ad.isShowing()){
			// The inflated view is set on the dialog's window just before it is shown.
			ad.getWindow().setContentView(sv);
			ad.show();
		} 
		
	}
	
	private void setAddHeadIcon() {
		try {
			Intent intent = new Intent(Intent.ACTION_PICK);
			// Opens a picker over external media images. The chosen image comes back as a content
			// Uri in onActivityResult under REQUEST_CODE_HEAD_GALLERY.
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, REQUEST_CODE_HEAD_GALLERY);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void settakeHeadIcon() {
		// The photo file gets a timestamped name in the template's directory. Its parent
		// directories are made before the camera is launched.
		File file = new File(getDatedFName(SD_CARD_TEMP_DIR));
		try {
			file.getParentFile().mkdirs();
			takePhotoPath = file.getAbsolutePath();
			Intent intent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// EXTRA_OUTPUT makes the camera write to this file, so the result Intent carries no
			// bitmap and onActivityResult decodes takePhotoPath instead.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			startActivityForResult(intent, REQUEST_CODE_HEAD_TAKE);
		} catch (Exception e) {
			// A failure here is only logged. The camera is not launched and takePhotoPath may keep
			// an earlier value.
			Log.e("头像", e.getMessage());
		}
	}
	
	/**
	 * 获得带时间戳的文件名
	 */
	private String getDatedFName(String fname) {
		StringBuffer result = new StringBuffer();
		// The stamp is a two-digit year, month, day, hour, minute and second, twelve digits in
		// all, so two photos taken in the same second get the same name.
		SimpleDateFormat df = new SimpleDateFormat("yyMMddHHmmss");
		String dateSfx = "IMG_" + df.format(new Date());
		
		/// 本地头像用此名
		localHeadName = dateSfx + ".png";

		// Only the part of fname before "IMG" is kept as the directory. For the default template,
		// that is the directory of jsdx/ctorder, and the result becomes that directory plus IMG_,
		// the twelve digits and ".png".
		int idx = fname.lastIndexOf("IMG");
		if (idx != -1) {
			result.append(fname.substring(0, idx)); // 目录名
			result.append("/");
			
			try{
				FileUtils file = new FileUtils();					
				file.createSDDir(result.toString());			
					
				result.append(dateSfx);
				result.append(".png");

			}catch(Exception e){
				// If the directory cannot be created, the result stops at the directory path,
				// without a file name, and a toast asks the user to check the SD card.
				ToastUtil.showShortToast(getApplicationContext(), "创建目录时出错，请检查SD卡");
				e.printStackTrace();
			}
			
		} else {
			// Without "IMG" in fname, the stamp is added straight to the whole name, with no
			// separator and no extension.
			result.append(fname);
			result.append(dateSfx);
		}

		return result.toString();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// Shows the picked image (a content Uri) or the photo the camera wrote to takePhotoPath.
			if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_HEAD_GALLERY) {
				InputStream in = getContentResolver().openInputStream(data.getData());
				headpic.setImageBitmap(BitmapFactory.decodeStream(in));
				// The stream is closed only after decoding succeeds. An exception while decoding
				// skips the close and falls to the catch.
				in.close();
			} else if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_HEAD_TAKE) {
				// The head picture is only shown in the ImageView. Nothing here saves it or
				// uploads it.
				headpic.setImageBitmap(BitmapFactory.decodeFile(takePhotoPath));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
}
