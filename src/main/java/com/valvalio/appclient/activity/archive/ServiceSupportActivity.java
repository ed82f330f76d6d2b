/*
 * Searches processing records by an order code typed into s_edit and shows the results as a paged
 * list. The search button, or a launch with isBack set to Y, resets to page 1 and calls getInfo.
 * getInfo fetches a page on a background thread, maps each JSON object into a row map and hands
 * the rows to the main-thread Handler inside the message. The Handler merges them into data,
 * replacing it on page 1 and appending otherwise, and attaches or refreshes the adapter. Tapping a
 * loaded row opens ServiceSupportLayoutInfoActivity with that row's fields, the search text and
 * co_id.
 */
package com.valvalio.appclient.activity.archive;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.aid.ExitApplication;
import com.valvalio.appclient.control.CommonListAdapter3;
import com.valvalio.appclient.control.RSSFeed;
import com.valvalio.appclient.tools.ApplicationGlobal;
import com.valvalio.appclient.tools.JsonAConUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 流程查询
 * 
 */
public class ServiceSupportActivity extends JSONWadeActivity implements MenuItem.OnMenuItemClickListener {
	private EditText s_edit;
	private Button s_imageView;
	private RelativeLayout imageView_search, imageView_home, imageView_show,imageView_more;
	private LinearLayout iv_search_z,iv_home_z,iv_show_z,iv_set_z;
	private ImageView iv_search_l,iv_search_r,iv_search_z_c;
	private ImageView iv_home_l,iv_home_r,iv_home_z_c;
	private ImageView iv_show_l,iv_show_r,iv_show_z_c;
	private ImageView iv_set_l,iv_set_r,iv_set_z_c;
	private ListView lv;
	private LinearLayout includeLinear;
	private RelativeLayout relativeLayout;
	/**
	 * All rows shown so far. Only the Handler changes it, and it does so on the main thread.
	 */
	private List<Map<String, Object>> data;
	private GestureDetector gestureDetector;
	private Handler mHandler;
	private JSONObject obj;
	private JSONArray array;
	private CommonListAdapter3 adapter3;
	private RSSFeed feed;
	private String xmlString;
	private String judge;
	/**
	 * The last page requested. The Handler uses it to choose between replacing and appending rows,
	 * and lowers it when a later page fails.
	 */
	private int pageNum = 1;
	/**
	 * The order code sent with every request. It is set from the edit box on search, or from the
	 * "key" extra when the screen is reopened with isBack.
	 */
	private String co_id;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.servicesupportlayout);
		// init must come after setContentView, since it looks its views up in that layout.
		init();
		initMenu(this, 2);
		
		judge = getIntent().getStringExtra("judge");
		if ("Main_show_nine".equals(judge)) {
			includeLinear.setVisibility(LinearLayout.GONE);
		} else {
			includeLinear.setVisibility(LinearLayout.GONE);
		}
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				progressDialog.cancel();
				switch (msg.what) {
				// msg.obj holds the rows of one page, built by getInfo.
				case 1:
					@SuppressWarnings("unchecked")
					List<Map<String, Object>> rows = (List<Map<String, Object>>) msg.obj;
					if (pageNum == 1) {
						data = new ArrayList<Map<String, Object>>();
					}
					data.addAll(rows);
					lv.setVisibility(View.VISIBLE);
					if (data.size() > 0) {
						if (pageNum != 1) {
							adapter3.setPageNum(pageNum);
							adapter3.notifyDataSetChanged();
						} else {
							adapter3 = new CommonListAdapter3(ServiceSupportActivity.this, data,pageNum);
							lv.setAdapter(adapter3);
						}

						lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							public void onItemClick(AdapterView<?> arg0, View v,
									int position, long id) {
								// The row at data.size() follows the loaded rows and
								// fetches the next page. Any other position opens the detail
								// screen for that row.
								int listNum = JsonAConUtil.pageNums * pageNum;
								if (position == data.size()) {
									showLoadProgressDialog();
									pageNum++;
									getInfo("QProcedureInfo", pageNum);
								} else {
									adapter3.setSelectItem(position);
									adapter3.notifyDataSetChanged();
									Intent mIntent = new Intent(
									ServiceSupportActivity.this,
									ServiceSupportLayoutInfoActivity.class);
									// Every row has these keys: getInfo's obj.get throws on a
									// missing key, and that page then never reaches data. A JSON
									// null arrives as JSONObject.NULL and is passed on as the text
									// "null".
									mIntent.putExtra("title", data.get(position).get("paramValue1").toString());
									mIntent.putExtra("inteOrderId", data.get(position).get("paramValue2").toString());
									mIntent.putExtra("servTypeId", data.get(position).get("servTypeId").toString());
									mIntent.putExtra("contactInfo", data.get(position).get("contactInfo").toString());
									mIntent.putExtra("area", data.get(position).get("paramValue3").toString());
									mIntent.putExtra("key", s_edit.getText().toString());
									mIntent.putExtra("co_id",co_id);
									ServiceSupportActivity.this.startActivity(mIntent);
								}			
							}
						});
					} else {
						lv.setVisibility(View.GONE);									
						Toast.makeText(ServiceSupportActivity.this,"未查到相关数据",Toast.LENGTH_SHORT).show();
					}
					break;
					
				case 2:
					// Code 2 covers both an empty page and a failed request.
					if (pageNum == 1) {
						lv.setVisibility(View.GONE);
					} else {
						pageNum--;
					}
					Toast.makeText(ServiceSupportActivity.this, "未取到相关数据",
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		
		
		// This comes after mHandler is created, because getInfo posts its result to it.
		if ("Y".equals(getIntent().getStringExtra("isBack"))) {
			s_edit.setText(getIntent().getStringExtra("key"));
			this.co_id = getIntent().getStringExtra("key");
			showLoadProgressDialog();
			getInfo("QProcedureInfo", pageNum);
		}
		s_imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (s_edit.getText().toString().length() > 0) {
					co_id = s_edit.getText().toString();
					showLoadProgressDialog();
					// A new search restarts at page 1, so the Handler replaces the old rows
					// instead of appending to them.
					pageNum = 1;
					getInfo("QProcedureInfo", pageNum);
				} else {
					Toast.makeText(ServiceSupportActivity.this, "请输入订单编码",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public void init() {
		s_imageView = (Button) findViewById(R.id.s_imageView);
		imageView_search = (RelativeLayout) findViewById(R.id.iv_search);
		imageView_home = (RelativeLayout) findViewById(R.id.iv_home);
		imageView_show = (RelativeLayout) findViewById(R.id.iv_show);
		lv = (ListView) findViewById(R.id.listView1);
		// A transparent cache colour hint lets the list's background show while scrolling, instead
		// of the default solid fill.
		lv.setCacheColorHint(Color.TRANSPARENT);
		s_edit = (EditText) findViewById(R.id.s_edit);
		includeLinear = (LinearLayout) findViewById(R.id.include1);
		relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout2);
	}

	public void getInfo(final String QType, final int pageNum) {
		new Thread() {
			public void run() {
				super.run();
				// Rows are collected here and merged into the list on the main thread, where page 1
				// always starts from an empty list.
				final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				String body;
				try {
					// QType, the encoded co_id and the page go as query parameters; page 2 of
					// QProcedureInfo, for example, ends in
					// QType=QProcedureInfo&co_id=...&pageNum=2.
					String url = "JSONPFIntfWS?QType=" + QType + "&co_id="+toStringJCE(co_id)+ "&pageNum=" + pageNum;
					body = getBody(url);
					array = new JSONArray(body);
					if (array.length() > 0) {	
						for (int i = 0; i < array.length(); i++) {
							obj = array.getJSONObject(i);
							Map<String, Object> item = new HashMap<String, Object>();
							item.put("paramValue1", obj.get("title"));
							item.put("paramValue2", obj.get("inteOrderId"));
							item.put("orderNeedDt", obj.get("orderNeedDt"));
							item.put("orderState", obj.get("orderState"));
							item.put("contactInfo", obj.get("contactInfo"));
							item.put("servTypeId",obj.get("servTypeId"));
							item.put("paramValue3", obj.get("area"));
							item.put("orderClass", obj.get("orderClass"));
							item.put("orderDemand", obj.get("orderDemand"));
							item.put("acceptManager", obj.get("acceptManager"));
							item.put("finishDt", obj.get("finishDt"));
							rows.add(item);							
						}
						Message msg = new Message();
						msg.what = 1;
						msg.obj = rows;
						mHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 2;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {					
					e.printStackTrace();
					// A failure is reported as code 2, the same code as an empty page, so the user
					// sees the no-data toast.
					mHandler.sendEmptyMessage(2);
				}
			};
		}.start();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// This is checked on each resume. When the global flag is set, the activity finishes and
		// System.exit ends the whole process.
		if (ApplicationGlobal.isFinishing == true) {
			
			this.finish();
			System.exit(0);
		}
	}
}
