/*
 * Runs a tabbed main screen in which six radio buttons switch between embedded sub-screens, with a
 * daily check-in icon in the title bar and a button that opens the opportunity list. onCreate
 * builds one Intent per tab, wires the radios, adds the tabs, then starts a background query of
 * today's check-in state. Worker threads never touch views: they store results in pointObj and
 * post codes to oweHandler (3 query result, 4 check-in succeeded, 5 check-in failed), which
 * updates the icon on the UI thread. The back key asks for confirmation before clearing the cache
 * and ending the process.
 */
package com.valvalio.appclient.activity.archive;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.Toast;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.BranchCostActivity;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.activity.JSONWadeTabActivity;
import com.valvalio.appclient.activity.contract.ManagerChangeViewActivity;
import com.valvalio.appclient.activity.opportunity.BusinessOpportunityListActivity;
import com.valvalio.appclient.aid.ExitApplication;
import com.valvalio.appclient.domain.LoginInfo;
import com.valvalio.appclient.tools.DateUtils;
import com.valvalio.appclient.tools.DesUtils;
import com.valvalio.appclient.tools.JsonAConUtil;
import com.valvalio.appclient.tools.LogUtil;
import com.valvalio.appclient.tools.PhonePackageUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 分公司主页面
 */
public class BranchMainActivity  extends JSONWadeTabActivity implements
	CompoundButton.OnCheckedChangeListener{
	/**
	 * Check-in icon: its image follows the isSign value in pointObj, and a click only starts
	 * signToday while isSign is "0".
	 */
	private ImageView titleright;
	//签到用的
	private JSONArray pointArray;
	/**
	 * Written by the worker thread in queryTodayAppoint and read on the UI thread; it stays null
	 * until a non-empty response arrives, so clicks on the icon before then do nothing.
	 */
	private JSONObject pointObj;
	
	
	private TabHost mHost;
	private Intent mIncoming;
	private Intent mDevelop;
	private Intent mOwe;
	private Intent mChange;
	private Intent mReach;
	private Intent mRanking;
	/**
	 * Static, so it is shared by every instance; onCreate sets it and getSignBody reads it to fill
	 * the login parameters.
	 */
	public static  LoginInfo logLoginInfo;
	private ImageView main_opp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);//用于退出所有activity
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(null);
		setContentView(R.layout.branch_main);
		logLoginInfo=getLoginInfo();
		titleright = (ImageView) findViewById(R.id.main_right);
		//签到
		titleright.setOnClickListener(new View.OnClickListener() {
			@Override	
			public void onClick(View arg0) {
				if(pointObj!=null){
					String isSign=pointObj.optString("isSign");
					//未签到
					if("0".equals(isSign)){
						signToday();
					}
				}
			}
		});
		main_opp=(ImageView) findViewById(R.id.main_opp);
		main_opp.setOnClickListener(new View.OnClickListener() {
			@Override	
			public void onClick(View arg0) {
				Intent intent = new Intent(BranchMainActivity.this
						.getApplicationContext(),
						BusinessOpportunityListActivity.class);
				startActivity(intent);
			}
		});
		
		// Tag to screen mapping used by initIntent: incoming_tab runs BranchIncomingActivity,
		// develop_tab runs ManagerChangeViewActivity, owe_tab runs BranchOweActivity, change_tab
		// runs BranchReachActivity, reach_tab runs BranchCostActivity and ranking_tab runs
		// BranchNewRankingActivtity.
		mIncoming = new Intent(this, BranchIncomingActivity.class);
		mDevelop = new Intent(this, ManagerChangeViewActivity.class);
		mOwe = new Intent(this, BranchOweActivity.class);
		mChange = new Intent(this, BranchReachActivity.class);
		mReach=new Intent(this,BranchCostActivity.class);
		mRanking=new Intent(this,BranchNewRankingActivtity.class);
		initRadios();
		JSONWadeActivity.isFromOther = false;
		JSONWadeActivity.isGongFang = false;
		this.initMenu(this, 0);
		// Must run after the six Intents above are built, because buildTabSpec stores each one as
		// tab content.
		initIntent();
		// Returns immediately; the icon is updated later when message 3 reaches oweHandler.
		queryTodayAppoint();
	}
	private void queryTodayAppoint() {//查询签到信息
		new Thread() {
			public void run() {
				super.run();
				String body = null;
				// The stat cycle is the current date formatted with the pattern yyyyMMdd.
				final String statCycleId = DateUtils.getUserDate("yyyyMMdd");
				StringBuffer buffer = new StringBuffer();
				try {buffer.append("JSONUserArriveServlet?QType=queryMyPoints");
					buffer.append("&latnId=");//地区代码
					// Each of the three values goes through DesUtils().toStringJCE before it is
					// appended, whereas getSignBody appends its login values unchanged.
					buffer.append(new DesUtils().toStringJCE(getLatnId()));
					buffer.append("&stat_cycle_id=");//账期
					buffer.append(new DesUtils().toStringJCE(statCycleId));
					buffer.append("&staff_id=");//员工ID
					buffer.append(new DesUtils().toStringJCE(getStaffID()));
					body = getBody(buffer.toString());
					Log.d("body", body);
					pointArray = new JSONArray(body);
					if (pointArray != null
							&& pointArray.length() > 0) {
						// Only the first record is used, and message 3 is posted only when the
						// array has at least one element.
						pointObj = pointArray.getJSONObject(0);
						Message msg = new Message();
						msg.what = 3;
						oweHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					// No message is posted on failure, so the icon keeps its layout image and
					// pointObj keeps its previous value.
					e.printStackTrace();
				}

				
			}
		}.start();
	}
	private void signToday() {
		showLoadProgressDialog();
		new Thread(){
			public void run() {
				super.run();
				try {
					String body = getSignBody("IMCss?QType=I&sqlName=insertMyPointsByDay");
					Log.d("body", body);
					// Message 4 is posted only when the first object's ResultNum is exactly "1";
					// an empty array or any other value posts 5.
					if(new JSONArray(body).length()>0){
					String resultNum= new JSONArray(body).getJSONObject(0).optString("ResultNum");
					if("1".equals(resultNum)){
						Message msg=new Message();
						msg.what=4;
						oweHandler.sendMessage(msg);
						
					}else{
						Message msg=new Message();
						msg.what=5;
						oweHandler.sendMessage(msg);
					}
					}else{
						Message msg=new Message();
						msg.what=5;
						oweHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// The exception path also posts 5, so oweHandler still closes the progress
					// dialog opened by signToday.
					oweHandler.sendEmptyMessage(5);
				} 
			}
		}.start();
		
		
	}
	
	/**
	 * 中间通信
	 */
	public String getSignBody(String servletUrl) throws Exception{
		// servletUrl already holds the "?" and its first parameters, so the login values follow
		// with "&", e.g.
		// "IMCss?QType=I&sqlName=insertMyPointsByDay&areaId=…&terminalType=android&mType=…".
		String requestUrl = ServletUrl + servletUrl 
						+ "&areaId="+logLoginInfo.getAreaID()
						+ "&queryAreaId="+logLoginInfo.getAreaID()
						+ "&logStaffId="+logLoginInfo.getStaffID()
						+ "&logManagerId="+logLoginInfo.getManagerID()
						+ "&logLatnId="+logLoginInfo.getLatnID()
						+ "&terminalType=android"
						+ "&mType="+PhonePackageUtil.getMmtyp();
		LogUtil.d("执行语句", requestUrl);
		return JsonAConUtil.getContent(requestUrl);
	}
	 /**
	  * 加载框
	  */
	@Override
	public void showLoadProgressDialog() {
		// Assigns the inherited progressDialog field so that oweHandler can cancel this same
		// dialog when the result arrives.
		progressDialog = new ProgressDialog(BranchMainActivity.this);  
		progressDialog.setMessage("签到中...");  
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);  
		progressDialog.show();
		
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so messages posted by the
	 * worker threads are handled there, where views may be changed.
	 */
	Handler oweHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// Every message closes the dialog first, including code 3, for which no dialog was
			// opened.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.cancel();
			}
			switch (msg.what) {
			//签到查询
			case 3:
				// Safe to read only because the worker thread assigns pointObj before it posts
				// code 3.
				String isSign=pointObj.optString("isSign");
				//未签到
				if ("0".equals(isSign)) {
					titleright.setImageResource(R.drawable.sign);
				}else{
					titleright.setImageResource(R.drawable.signdown);
				}
				break;
			//签到成功
			case 4:
				titleright.setImageResource(R.drawable.signdown);
				try {
					// Marks the cached record as signed so that later clicks on the icon skip
					// signToday without a new query.
					pointObj.put("isSign", "1");
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			//签到失败
			case 5:
				Toast.makeText(getApplicationContext(), "签到失败，请检查网络", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			}
	};
	
	private void initRadios() {
        ((RadioButton) findViewById(R.id.radio_button1))
   		.setOnCheckedChangeListener(this);
        ((RadioButton) findViewById(R.id.radio_button2))
   		.setOnCheckedChangeListener(this);
        ((RadioButton) findViewById(R.id.radio_button3))
   		.setOnCheckedChangeListener(this);
        ((RadioButton) findViewById(R.id.radio_button4))
   		.setOnCheckedChangeListener(this);
        ((RadioButton) findViewById(R.id.radio_button5))
   		.setOnCheckedChangeListener(this);
        ((RadioButton) findViewById(R.id.radio_button6))
   		.setOnCheckedChangeListener(this);
        
    }
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the newly checked button acts, and the unchecked one is ignored; each tag string
		// must match one used in initIntent.
		if (isChecked) {
	    	switch (buttonView.getId()) {
	    	case R.id.radio_button1:
	             mHost.setCurrentTabByTag("incoming_tab");
	             break;
	    	case R.id.radio_button2:
	             mHost.setCurrentTabByTag("develop_tab");
	             break;
	    	case R.id.radio_button3:
	             mHost.setCurrentTabByTag("owe_tab");
	             break;  
	    	case R.id.radio_button4:
	             mHost.setCurrentTabByTag("change_tab");
	             break;
	    	case R.id.radio_button5:
	             mHost.setCurrentTabByTag("reach_tab");
	             break;
	    	case R.id.radio_button6:
	            mHost.setCurrentTabByTag("ranking_tab");
	            break;
	        }
	    }
	}
	
	private void initIntent() {
		// Tabs are added in this order, and the first one added, incoming_tab, is the one shown
		// first.
		mHost = getTabHost();
		mHost.addTab(buildTabSpec("incoming_tab", R.string.sub_incoming,
				this.mIncoming));
		mHost.addTab(buildTabSpec("develop_tab", R.string.sub_develop,
				this.mDevelop));
		mHost.addTab(buildTabSpec("owe_tab", R.string.sub_owe,
				this.mOwe));
		mHost.addTab(buildTabSpec("change_tab", R.string.sub_change,
				this.mChange));
		mHost.addTab(buildTabSpec("reach_tab", R.string.sub_reach,
				this.mReach));
		mHost.addTab(buildTabSpec("ranking_tab", R.string.sub_ranking,
				this.mRanking));
		
	    
    }
	
	/**
	 * Each tab's label comes from a string resource, and its content is an Intent, so the tab runs
	 * that activity inside the host.
	 */
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, final Intent content) {
		return this.mHost.newTabSpec(tag).setIndicator(getString(resLabel))
				.setContent(content);
		}
	

	/**
	 * 重写按下返回键方法
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {	
		// Returns true to consume the key, so the screen is left only through the dialog's confirm
		// button.
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{//弹出对话框
		  new AlertDialog.Builder(this)
		            .setTitle("退出")
		            .setMessage("确定退出吗？")
		            .setPositiveButton("确定", new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialog,int which) {
							// Clears the cache, closes the activities registered with
							// ExitApplication, then kills this process.
							cleanAllCache();
							ExitApplication.getInstance().exit(am);
							android.os.Process.killProcess(android.os.Process.myPid());
						}

		            	
		            })
		            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
		                @Override
		                public void onClick(DialogInterface dialog, int which) {
		                    dialog.cancel();
		                }
		            }).show();
		return true;	
		}	
		return super.onKeyDown(keyCode, event);
   }
	

	
}
