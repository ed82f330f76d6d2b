/*
 * Shows a points leaderboard. onCreate binds the list and the bottom-bar views, sets up the shared
 * menu, shows the progress dialog and calls queryTopPointsList for page 1. That query runs on a
 * background thread, turns each JSON row into a map in list_boardInfo and posts a result code to
 * mHandler. mHandler then attaches the adapter or shows a toast on the main thread. onClick sends
 * search, home and show taps to other activities; the home target depends on the area type and on
 * whether a manager is logged in.
 */
package com.valvalio.appclient.activity.archive;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.activity.maintenance.M_MainMenuActivity;
import com.valvalio.appclient.admin.HomeManagerActivity;
import com.valvalio.appclient.admin.MainMenuActivity;
import com.valvalio.appclient.admin.SearchActivity;
import com.valvalio.appclient.control.TopPointsListAdapter;
import com.valvalio.appclient.tools.DateUtils;
import com.valvalio.appclient.tools.DesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class IntegralBillboardActivity extends JSONWadeActivity implements View.OnClickListener {

	private ListView boardView;

	/**
	 * Page to load, starting at 1; nothing shown here changes it, so each load from this screen is
	 * page 1.
	 */
	private int pageNum = 1;

	private TopPointsListAdapter adapter;

	/**
	 * Written by the query thread and read by mHandler after message 1; page 1 replaces the list
	 * with a new one, and later pages append to the existing one.
	 */
	private List<Map<String, Object>> list_boardInfo;		//积分榜排行信息

	/**
	 * Scratch map reused by the query thread for each row; each row gets a fresh HashMap, so rows
	 * already added are not overwritten.
	 */
	private Map<String, Object> item;

	/**
	 * Parsed response and current row, kept as fields and overwritten on each query.
	 */
	private JSONArray array;
	private JSONObject obj;

	private RelativeLayout imageView_search;			//搜索

	private RelativeLayout imageView_home;			//主页

	private RelativeLayout imageView_show;			//显示当前页面

	private RelativeLayout imageView_more;			//更多

	/******* 按钮下 children start ********/

	private LinearLayout iv_set_z, iv_search_z, iv_home_z, iv_show_z;

	private ImageView iv_set_l, iv_set_r, iv_set_z_c, iv_search_l, iv_search_r, iv_search_z_c, iv_home_l, iv_home_r, iv_home_z_c, iv_show_l, iv_show_r, iv_show_z_c;

	/******* 按钮下 children finish ********/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.integral_billboard);

		boardView = (ListView) findViewById(R.id.lv_board);

		//复杂点击
		imageView_search = (RelativeLayout) findViewById(R.id.iv_search);
		imageView_home = (RelativeLayout) findViewById(R.id.iv_home);
		imageView_show = (RelativeLayout) findViewById(R.id.iv_show);
		imageView_more = (RelativeLayout) findViewById(R.id.iv_more);		//首页菜单栏

		initMenu(IntegralBillboardActivity.this, 3);

		// mHandler cancels this dialog for every result code, so each path through the query posts
		// a message, the catch block included.
		showLoadProgressDialog();
		queryTopPointsList(pageNum);
	}

	/**
	 * Message 1 means rows were loaded, message 2 means an empty result and message 3 means the
	 * query failed. Each one closes the progress dialog. Only page 1 builds a new adapter and
	 * scrolls back to the top.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progressDialog.cancel();
			switch (msg.what) {
				case 1:
					if (pageNum == 1) {
						adapter = new TopPointsListAdapter(IntegralBillboardActivity.this, list_boardInfo, pageNum);
						boardView.setAdapter(adapter);
						boardView.setSelection(0);
					}
					break;

				case 2:
					Toast.makeText(IntegralBillboardActivity.this, "未查到相关数据", Toast.LENGTH_SHORT).show();
					break;

				case 3:
					Toast.makeText(IntegralBillboardActivity.this, "查询失败", Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};

	/**
	 * The parameter shadows the pageNum field. The latn id, today's date as yyyyMMdd and the page
	 * number are each encoded with DesUtils.toStringJCE before they go into the query string. On
	 * any exception the stack trace is printed and message 3 is sent to mHandler.
	 */
	public void queryTopPointsList(final int pageNum) {
		new Thread() {
			public void run() {
				super.run();
				// Read from the device date when the thread runs, as eight digits in yyyyMMdd
				// form, so a query made just after midnight asks for the new day's cycle.
				String statCycleId=DateUtils.getUserDate("yyyyMMdd");
				try {
					String url = "JSONUserArriveServlet?QType=queryTopPointsList&latnId="
							+ new DesUtils().toStringJCE(getLatnId())+"&stat_cycle_id="
							+new DesUtils().toStringJCE(statCycleId)
							+"&pageNum="
                            +new DesUtils().toStringJCE(String.valueOf(pageNum));
					String body = getBody(url);
					Log.d("body",body);
					// A body that is not a JSON array throws here and reaches the catch, which
					// sends message 3.
					array = new JSONArray(body);
					list_boardInfo =  pageNum==1?new ArrayList<Map<String, Object>>():list_boardInfo;

					if (array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							obj = array.getJSONObject(i);
							item = new HashMap<String, Object>();
							// The rank comes from the row index within this response: i = 0 gives
							// rank 1 and i = 9 gives rank 10, so the ranks restart at 1 for each
							// response.
							item.put("value1", "第"+(i+1) +"名");
							item.put("value2", obj.optString("area_name"));
							item.put("value3", obj.optString("staff_name"));
							// optString returns an empty string for a missing key, so a row
							// without points shows only "+".
							item.put("value4", "+"+obj.optString("points"));
							list_boardInfo.add(item);
						}
					} else {
						// An empty array sends 2 and returns before message 1 below, so the list
						// and the adapter stay as they were.
						Message msg = new Message();
						msg.what = 2;
						mHandler.sendMessage(msg);
						return;
					}
					Message msg = new Message();
					msg.what = 1;
					mHandler.sendMessage(msg);

				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 3;
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}



	@Override
	public void onClick(View v) {
		// Declared without a value; each case assigns it before use.
		Intent intent;
		switch (v.getId()) {
			case R.id.iv_search://搜索按钮


				intent = new Intent(IntegralBillboardActivity.this, SearchActivity.class);
				startActivity(intent);

				break;

			case R.id.iv_home://首页按钮
				// The area type id is compared as a string. This branch is checked before
				// isLoginManager, so a manager with area type "27" also goes to the maintenance
				// menu.
				if ("27".equals(getAreaTypeID())) {
					intent = new Intent(IntegralBillboardActivity.this, M_MainMenuActivity.class);
					startActivity(intent);
					// Each home target finishes this activity so it leaves the back stack, while
					// search and show keep it open underneath.
					finish();
				} else if (isLoginManager()) {
					Intent mIntent = new Intent(IntegralBillboardActivity.this, HomeManagerActivity.class);
					startActivity(mIntent);
					finish();
				} else {
					intent = new Intent(IntegralBillboardActivity.this, BranchMainActivity.class);
					startActivity(intent);
					finish();
				}
				break;

			case R.id.iv_show://点击显示按钮


				intent = new Intent(IntegralBillboardActivity.this, MainMenuActivity.class);
				startActivity(intent);

				break;
		}
	}
}
