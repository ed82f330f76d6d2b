/*
 * Shows the current manager's sales plans in a list and opens a flow list for the plan the user
 * taps. onCreate binds the views, shows a progress dialog and calls querySalesList. querySalesList
 * fetches and parses the plan array on a worker thread into list_salelist, then posts code 1 (rows
 * found) or code 2 (no rows or failure) to mHandler. The handler runs on the main thread: it
 * closes the dialog and either binds a new SaleListAdapter or shows a toast.
 */
package com.valvalio.appclient.activity.archive;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.control.SaleListAdapter;
import com.valvalio.appclient.tools.DesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaleListActivity extends JSONWadeActivity {
	// 返回数据的数组
	private JSONArray array;

	// 返回数据的对象
	private JSONObject obj;
	// 列表数据
	private List<Map<String, Object>> list_salelist;

	// map对象
	private Map<String, Object> item;

	// adapter对象
	private SaleListAdapter adapter;

	// 列表ListView对象
	private ListView saleListView;

	// 首页跳转按钮
	private RelativeLayout imageView_home;

	// 营销跳转按钮
	private RelativeLayout imageView_show;

	// 搜索跳转按钮
	private RelativeLayout imageView_search;

	// 设置跳转按钮
	private RelativeLayout imageView_more;
	private ImageView iv_home_l, iv_home_r, iv_home_z_c;
	private LinearLayout iv_home_z;
	private ImageView iv_show_l, iv_show_r, iv_show_z_c;
	private LinearLayout iv_show_z;
	private ImageView iv_search_l, iv_search_r, iv_search_z_c;
	private LinearLayout iv_search_z;
	private ImageView iv_set_l, iv_set_r, iv_set_z_c;
	private LinearLayout iv_set_z;
	// 页码数
	private int pageNum = 1;
	/**
	 * Created in a field initializer, so it binds to the looper of the thread that builds the
	 * activity, the main thread, which lets handleMessage touch views although messages come from
	 * the worker thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 取消进度条
			progressDialog.cancel();
			switch (msg.what) {
			case 1:
				// This reads the field pageNum, not the query's parameter; nothing shown changes
				// the field from 1, so each code 1 builds a fresh adapter over the current list.
				if (pageNum == 1){
					adapter = new SaleListAdapter(SaleListActivity.this,
							list_salelist, pageNum);
					saleListView.setAdapter(adapter);
					saleListView.setSelection(0);
				}
				break;
				
			case 2:
				Toast.makeText(SaleListActivity.this, "未查到相关数据", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sale_list);

		saleListView = (ListView) findViewById(R.id.lv_salelist);

		saleListView.setOnItemClickListener(new AdapterView.OnItemClickListener () {
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent mIntent  = new Intent(SaleListActivity.this, SaleFlowListActivity.class);
				
				// The row is taken by position straight from list_salelist. Its values came from
				// optString, which gives an empty string for an absent key, so toString still
				// finds a String when the server left out plan_id or PLAN_INST_ID.
				mIntent.putExtra("planId", list_salelist.get(position).get("planId").toString());
				mIntent.putExtra("planInstId", list_salelist.get(position).get("planInstId").toString());
				startActivity(mIntent);
			}
		});
		
		// 搜索
		imageView_search = (RelativeLayout) findViewById(R.id.iv_search);
		// 首页
		imageView_home = (RelativeLayout) findViewById(R.id.iv_home);
		// 营销
		imageView_show = (RelativeLayout) findViewById(R.id.iv_show);
		// 设置
		imageView_more = (RelativeLayout) findViewById(R.id.iv_more);
		initMenu(this, 2);
		// 加载进度条
		showLoadProgressDialog();

		// 查询营销列表数据
		querySalesList(pageNum);

	}

	/**
	 * Inside the thread the parameter pageNum hides the field of the same name; the parameter only
	 * picks between a new list and appending, and it is not sent to the server.
	 */
	public void querySalesList(final int pageNum) {
		new Thread() {
			public void run() {
				super.run();
				try {
					// The latn and manager ids go through DesUtils.toStringJCE before being placed
					// in the query string.
					String body = getBody("JSONOperHomePage?QType=querySalesPlanByManager&latnId="
							+ new DesUtils().toStringJCE(getLatnId())
							+ "&managerId="
							+ new DesUtils().toStringJCE(getManagerId()));
					Log.d("body", body);
					array = new JSONArray(body);
					// 第一页时新建列表，否则沿用已有列表
					list_salelist = pageNum == 1 ? new ArrayList<Map<String, Object>>()
							: list_salelist;

					// An empty array sends code 2, the same code the catch below sends for a
					// failed request or unparsable JSON, so the user sees one "no data" toast for
					// all three cases.
					if (array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							// obj and item are fields written on the worker thread; a new HashMap
							// is made for every row so rows already added to the list are not
							// overwritten.
							obj = array.getJSONObject(i);
							// 定义map对象
							item = new HashMap<String, Object>();
							item.put("planName", obj.optString("plan_name"));
							item.put("planId", obj.optString("plan_id"));
							item.put("planInstId", obj.optString("PLAN_INST_ID"));
							item.put("planNum", obj.optString("plan_num"));
							item.put("planDesc", obj.optString("plan_desc"));
							list_salelist.add(item);
						}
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
					mHandler.sendEmptyMessage(2);
				}
			}
		}.start();
	}

}
