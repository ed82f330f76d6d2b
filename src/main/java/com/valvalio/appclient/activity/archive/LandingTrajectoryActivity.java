/*
 * Shows where one service, identified by the servId intent extra, has landed in three grid
 * assignments: physical, development and maintenance. onCreate binds the text views, then starts
 * three independent background threads. Each thread fetches a JSON array from a servlet query
 * built from servId and getLatnId(), converts every element into a map, and stores the list in its
 * own field. On success each thread posts its own code (1, 2 or 3) to mHandler. If the array is
 * empty or anything throws, it posts 7 instead. The handler runs on the main thread, closes any
 * showing progress dialog, and copies only the first record of the matching list into six text
 * views.
 */
package com.valvalio.appclient.activity.archive;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.aid.ExitApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 落地轨迹查询
 */
public class LandingTrajectoryActivity extends JSONWadeActivity{
	private JSONArray array;
	private TextView area_ps;//物权-地市Province
	private TextView gridName_ps;//物权-网格
	private TextView unclaimedRules_ps;//待认领的规则
	private TextView unclaimedTime_ps;//认领时间
	private TextView originalGrid_ps;//原网格
	/**
	 * Reused as the row being built; each thread writes only its own item field, list and array,
	 * so the three loaders share no row state.
	 */
	private Map<String, Object> item;
	/**
	 * Must be set before the three loaders start, because each builds its URL from it.
	 */
	private String servId;
	private TextView oldArea_ps; //原地市
	private JSONArray array_;//发展
	private JSONArray array1; //维护
	private List<Map<String, Object>> ListData_;//发展
	private List<Map<String, Object>> ListData1;//维护
	private Map<String, Object> item_;
	private Map<String, Object> item1;
	
	private TextView area_ds;  //发展地市Province
	private TextView oldArea_ds; //发展原地市
	private TextView gridName_ds; //发展网格
	private TextView unclaimedRules_ds; //发展待认领的规则 
	private TextView unclaimedTime_ds;//发展认领时间
	private TextView originalGrid_ds;//发展原网格
	
	
	private TextView area_ms; //维护地市Province
	private TextView oldArea_ms; //维护原地市
	private TextView gridName_ms; //维护网格
	private TextView unclaimedRules_ms; //维护待认领的规则 
	private TextView unclaimedTime_ms; //维护认领时间
	private TextView originalGrid_ms; //维护原网格
	
	/**
	 * Replaced by the physical-grid thread and read by the handler only after message 1 arrives,
	 * so it is fully built by then.
	 */
	private List<Map<String, Object>> ListData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		this.setContentView(R.layout.landing_trajectory);
		initMenu(LandingTrajectoryActivity.this,2);
		init();

		// getExtras() is read directly here, so the activity expects to be launched with an extras
		// bundle.
		servId=getIntent().getExtras().getString("servId");
		Log.d("ee","-------------------------------------");
		// The three loads run concurrently and can finish in any order; each result reaches only
		// its own handler case.
		getPhysicalData();
		getDevelopData();
		getManageData();
	}
	
	/**
	 * 加载物理网格落地信息
	 * */
	private void getPhysicalData() {
		new Thread() {
			public void run() {
				super.run();
				String url = "";
				try {
					// servId and getLatnId() are concatenated into the query string without
					// encoding.
					url = "JSONUserChangesServlet?queryType=queryPhysicalGrid&servId="+servId+"&latnId="+getLatnId();
					String reString = getBody(url);
					array = new JSONArray(reString);
					// A fresh list is made on each load, so the handler sees only rows from this
					// response.
					ListData = new ArrayList<Map<String, Object>>();
					if (array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							// The cast expects every element to be a JSON object; any other
							// element throws and is reported as 7 by the catch below.
							JSONObject enity = (JSONObject) array.get(i);
							item=new HashMap<String, Object>();
							// optString returns an empty string for a missing key, so every value
							// stored here is non-null and the handler's toString calls are safe
							// for these keys.
							item.put("areaName", enity.optString("areaName"));
							item.put("gridName", enity.optString("gridName"));
							item.put("typeName", enity.optString("typeName"));
							item.put("modifyDate", enity.optString("modifyDate"));
							item.put("oldGridName", enity.optString("oldGridName"));
							item.put("oldAreaName", enity.optString("oldAreaName"));
							ListData.add(item);
						}
						// The message is sent only after the whole list is built, so the handler
						// never reads a partly filled list.
						Message msg=new Message();
						msg.what=1;
						mHandler.sendMessage(msg);
					} else {
						Message msg=new Message();
						msg.what=7;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg=new Message();
					msg.what=7;
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}
	
	
	/**
	 * 加载发展网格落地信息
	 * */
	private void getDevelopData() {
		new Thread() {
			public void run() {
				super.run();
				String url = "";
				try {
					url = "JSONUserChangesServlet?queryType=queryGridDevelopment&servId="+servId+"&latnId="+getLatnId();
					String reString = getBody(url);
					array_ = new JSONArray(reString);
					ListData_ = new ArrayList<Map<String, Object>>();
					if (array_.length() > 0) {
						for (int i = 0; i < array_.length(); i++) {
							JSONObject enity_ = (JSONObject) array_.get(i);
							item_=new HashMap<String, Object>();
							item_.put("areaName", enity_.optString("areaName"));
							item_.put("gridName", enity_.optString("gridName"));
							item_.put("typeName", enity_.optString("typeName"));
							item_.put("modifyDate", enity_.optString("modifyDate"));
							item_.put("oldGridName", enity_.optString("oldGridName"));
							item_.put("oldAreaName", enity_.optString("oldAreaName"));
							ListData_.add(item_);
						}
						
						Message msg=new Message();
						msg.what=2;
						mHandler.sendMessage(msg);
					} else {
						Message msg=new Message();
						msg.what=7;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg=new Message();
					msg.what=7;
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}
	
	/**
	 * 加载维护网格落地信息
	 * */
	private void getManageData() {
		new Thread() {
			public void run() {
				super.run();
				String url = "";
				try {
					url = "JSONUserChangesServlet?queryType=queryGridManagement&servId="+servId+"&latnId="+getLatnId();
					String reString = getBody(url);
					array1 = new JSONArray(reString);
					ListData1 = new ArrayList<Map<String, Object>>();
					if (array1.length() > 0) {
						for (int i = 0; i < array1.length(); i++) {
							JSONObject enity_1 = (JSONObject) array1.get(i);
							item1=new HashMap<String, Object>();
							item1.put("areaName", enity_1.optString("areaName"));
							item1.put("gridName", enity_1.optString("gridName"));
							item1.put("typeName", enity_1.optString("typeName"));
							// Maintenance rows carry their date as gridDate rather than
							// modifyDate, and handler case 3 reads that key to match.
							item1.put("gridDate", enity_1.optString("gridDate"));
							item1.put("oldGridName", enity_1.optString("oldGridName"));
							item1.put("oldAreaName", enity_1.optString("oldAreaName"));
							ListData1.add(item1);
						}
						
						Message msg=new Message();
						msg.what=3;
						mHandler.sendMessage(msg);
					} else {
						Message msg=new Message();
						msg.what=7;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg=new Message();
					msg.what=7;
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}
	

	/**
	 * Must run after setContentView in onCreate, since findViewById searches the inflated layout.
	 */
	private void init() {
		area_ps=(TextView) findViewById(R.id.area_ps); //物权变更-地市Province
		gridName_ps=(TextView) findViewById(R.id.gridName_ps);
		unclaimedRules_ps=(TextView) findViewById(R.id.unclaimedRules_ps);
		unclaimedTime_ps=(TextView) findViewById(R.id.unclaimedTime_ps);
		originalGrid_ps=(TextView) findViewById(R.id.originalGrid_ps);
		oldArea_ps=(TextView) findViewById(R.id.oldArea_ps);
		
		area_ds=(TextView) findViewById(R.id.area_ds);
		gridName_ds=(TextView) findViewById(R.id.gridName_ds);
		unclaimedRules_ds=(TextView) findViewById(R.id.unclaimedRules_ds);
		unclaimedTime_ds=(TextView) findViewById(R.id.unclaimedTime_ds);
		originalGrid_ds=(TextView) findViewById(R.id.originalGrid_ds);
		oldArea_ds=(TextView) findViewById(R.id.oldArea_ds);
		
		area_ms=(TextView) findViewById(R.id.area_ms);
		gridName_ms=(TextView) findViewById(R.id.gridName_ms);
		unclaimedRules_ms=(TextView) findViewById(R.id.unclaimedRules_ms);
		unclaimedTime_ms=(TextView) findViewById(R.id.unclaimedTime_ms);
		originalGrid_ms=(TextView) findViewById(R.id.originalGrid_ms);
		oldArea_ms=(TextView) findViewById(R.id.oldArea_ms);

	}
	
	/**
	 * Created during field initialisation on the main thread, so handleMessage runs there and may
	 * touch the views that the worker threads must not.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// Runs for every code, including 7. The first message from any loader closes the
			// dialog, even while the other loads may still be running.
			if (progressDialog!=null&&progressDialog.isShowing()) {
				//关闭ProgressDialog
				progressDialog.cancel();
			}
			
			switch (msg.what) {
			case 1: //展示物理网格落地信息
				// Only index 0 is shown; for example, a response with three records fills the
				// views from the first and ignores the other two.
				if(ListData.size()>0){
					Map<String, Object> map2= ListData.get(0);
					area_ps.setText(map2.get("areaName").toString());
					gridName_ps.setText(map2.get("gridName").toString());
					unclaimedRules_ps.setText(map2.get("typeName").toString());
					unclaimedTime_ps.setText(map2.get("modifyDate").toString());
					// The date value is used as the log tag, and the dashes are used as the
					// message.
					Log.d(map2.get("modifyDate").toString(),"ttttttt---------------------------------");
					originalGrid_ps.setText(map2.get("oldGridName").toString());
					oldArea_ps.setText(map2.get("oldAreaName").toString());
				}
				break;
				
			case 2: //展示网格发展落地信息
				if(ListData_.size()>0){
					Map<String, Object> map2= ListData_.get(0);
					area_ds.setText(map2.get("areaName").toString());
					gridName_ds.setText(map2.get("gridName").toString());
					unclaimedRules_ds.setText(map2.get("typeName").toString());
					unclaimedTime_ds.setText(map2.get("modifyDate").toString());
					originalGrid_ds.setText(map2.get("oldGridName").toString());
					oldArea_ds.setText(map2.get("oldAreaName").toString());
				}
				break;
				
			case 3: //展示网格维护落地信息
				if(ListData1.size()>0){
					Map<String, Object> map2= ListData1.get(0);
					area_ms.setText(map2.get("areaName").toString());
					gridName_ms.setText(map2.get("gridName").toString());
					unclaimedRules_ms.setText(map2.get("typeName").toString());
					unclaimedTime_ms.setText(map2.get("gridDate").toString());
					originalGrid_ms.setText(map2.get("oldGridName").toString());
					oldArea_ms.setText(map2.get("oldAreaName").toString());
				}
				break;

			// Code 7 lands here and changes no views; only the dialog closing above takes effect.
			default:
				break;
			}
		}
	};

}
