/*
 * Lists products nearing expiry for the current statistics cycle, either per customer or per grid,
 * 15 rows to a page, and opens a detail screen for the tapped row. The two tabs and the
 * product-type dialog each reset the page, clear mlist, bump queryGen and start a fresh fetch. The
 * next-page row instead advances pageNum and fetches without a reset, so the new rows are
 * appended. getData and getDatabyGrid read the shared filter fields on a worker thread and post
 * rows tagged with the generation they started under. The handler appends only rows whose
 * generation still matches, so answers to superseded queries are dropped.
 */
package com.valvalio.appclient.activity.maintenance;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.tools.StringUtil;
import com.valvalio.appclient.tools.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MDueToProductActivity extends JSONWadeActivity implements View.OnClickListener {
	private RelativeLayout rel_grid;
	private RelativeLayout rel_client;
	private View view_grid;
	private View view_client;
	private TextView selecttype;
	private ListView list;
	private Holder holder;
	/**
	 * Parallel to stypedesc: the dialog's item index picks both the label shown and the code sent
	 * as selectType.
	 */
	private String[] stype = { "2", "4", "a" };// 各类型对应编码
	private String[] stypedesc = { "宽带", "itv", "全部"};
	String mtype = "a";
	String selectType = "a";
	/**
	 * Sent with every fetch; the type dialog sets it alongside selectType.
	 */
	String BoolType = "";
	private int pageNum = 1;
	/**
	 * Written by getView as the current next-page position; the click listener uses its own local
	 * copy.
	 */
	private int listNum;
	/**
	 * Generation counter, bumped on every reset so the handler can tell responses to the current
	 * query from stale ones.
	 */
	private int queryGen;
	/**
	 * Read once in onCreate and reused by every fetch, so all pages in this screen use the same
	 * cycle.
	 */
	private String statCycle;
	private MyAdapter adapter;
	private ArrayList<HashMap<String, String>> mlist;
	private Boolean isCus = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m_dueto_product_activity);
		mlist = new ArrayList<HashMap<String, String>>();
		statCycle = getStatCycleId();
		init();
		// The screen opens in grid mode; the client tab switches isCus to true.
		isCus = false;
		showLoadProgressDialog();
		getDatabyGrid();
	}

	private void init() {
		rel_client = (RelativeLayout) findViewById(R.id.rel_client);
		rel_grid = (RelativeLayout) findViewById(R.id.rel_grid);
		selecttype = (TextView) findViewById(R.id.selecttype);
		view_client = (View) findViewById(R.id.view_client);
		view_grid = (View) findViewById(R.id.view_grid);

		rel_client.setOnClickListener(this);
		rel_grid.setOnClickListener(this);
		selecttype.setOnClickListener(this);

		list = (ListView) findViewById(R.id.list);
		adapter = new MyAdapter();
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// pageNum * 15 is the next-page row's position, e.g. 15 on page 1 and 30 on page
				// 2.
				int listNum = pageNum * 15;
				if (position == listNum) {
					pageNum++;
					// Refreshing after the increment hides the next-page row while loading: 15
					// rows on page 2 give getCount 15, so the row can't be tapped twice.
					adapter.notifyDataSetChanged();
					showLoadProgressDialog();
					if (isCus) {
						// queryGen is not bumped here, so the new page's rows pass the handler's
						// check and are appended.
						getData();
					} else {
						getDatabyGrid();
					}
				} else {
					Intent intent = new Intent(getApplicationContext(), MDueToProductDetailActivity.class);
					// id holds cust_id or grid_id depending on the mode the row was loaded in, and
					// iscus tells the detail screen which one.
					intent.putExtra("id", StringUtil.toNotNullString(mlist.get(position).get("id")));
					if (isCus) {
						intent.putExtra("iscus", "1");
					} else {
						intent.putExtra("iscus", "0");
					}
					intent.putExtra("selectType", selectType);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rel_client:
			view_client.setVisibility(View.VISIBLE);
			view_grid.setVisibility(View.INVISIBLE);
			// Clearing mlist and bumping queryGen before the fetch makes the handler discard any
			// response still in flight from the other tab.
			pageNum = 1;
			mlist.clear();
			queryGen++;
			adapter.notifyDataSetChanged();
			isCus = true;
			showLoadProgressDialog();
			getData();
			break;
		case R.id.rel_grid:
			view_client.setVisibility(View.INVISIBLE);
			view_grid.setVisibility(View.VISIBLE);
			pageNum = 1;
			mlist.clear();
			queryGen++;
			adapter.notifyDataSetChanged();
			isCus = false;
			showLoadProgressDialog();
			getDatabyGrid();
			break;
		case R.id.selecttype:
			AlertDialog.Builder alertbBuilder = new AlertDialog.Builder(this)
					.setTitle("请选择产品类型")
					.setItems(stypedesc, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							selecttype.setText(stypedesc[which]);
							mtype = stype[which];
							if ("5".equals(mtype)) {
								BoolType = "Y";
								selectType = "";
							} else {
								BoolType = "";
								selectType = mtype;
							}
							// Same reset as the tabs, keeping the current mode.
							pageNum = 1;
							mlist.clear();
							queryGen++;
							adapter.notifyDataSetChanged();
							showLoadProgressDialog();
							if (isCus) {
								getData();
							} else {
								getDatabyGrid();
							}
						}
					});
			alertbBuilder.show();
			break;
		default:
			break;
		}
	}

	private class Holder {
		private TextView textview_01;
		private TextView textview_02;
		private TextView textview_03;
		private TextView textview_04;
		private TextView textview_05;
		private TextView txt_name;
		private TextView txt_addr;
		private TextView txt_type;
	}

	// 获取维护续约数据
	private void getData() {
		// Captured on the main thread before the worker starts, so a reset made while this fetch
		// runs leaves gen behind queryGen.
		final int gen = queryGen;
		// Loads one page of customer rows on a worker thread; the handler appends them to mlist.
		// An empty page and a failure both post 7.
		new Thread() {
			public void run() {
				super.run();
				try {
					// pageNum, selectType and BoolType are read from the fields when the worker
					// runs, not when getData is called.
					String body = getBody("IMCss?" +
							"sqlName=MaturityListByCust" +
							"&areaId=" + getAreaID() +
							"&latnId=" + getLatnId() +
							"&statCycle=" + statCycle +
							"&selectType=" + selectType +
							"&BoolType=" + BoolType +
							"&pageNum=" + pageNum);
					Log.d("body", body);
					ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
					JSONArray array = new JSONArray(body);
					if (array.length() > 0) {
						HashMap<String, String> map = null;
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = (JSONObject) array.get(i);
							map = new HashMap<String, String>();
							map.put("cust_name", object.optString("cust_name"));
							map.put("cust_addr", object.optString("cust_addr"));
							map.put("acc_nbr", object.optString("acc_nbr"));
							map.put("expire_Time", object.optString("expire_Time"));
							map.put("expire_cnt", object.optString("expire_cnt"));
							map.put("id", object.optString("cust_id"));
							rows.add(map);
						}
						Message msg = new Message();
						msg.what = 1;
						msg.obj = rows;
						msg.arg1 = gen;
						handler.sendMessage(msg);
					} else {
						// Sets neither arg1 nor arg2, so arg2 is 0 and the handler only refreshes
						// and shows a toast, without moving pageNum.
						Message msg = new Message();
						msg.what = 7;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// arg2 of 1 marks a failure and arg1 carries its generation, so the handler
					// undoes the page advance only for the current query.
					Message msg = new Message();
					msg.what = 7;
					msg.arg1 = gen;
					msg.arg2 = 1;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * Same flow as getData but queries per grid; failures and empty pages are reported the same
	 * way.
	 */
	private void getDatabyGrid() {
		final int gen = queryGen;
		new Thread() {
			public void run() {
				super.run();
				try {
					String body = getBody("IMCss?" +
							"sqlName=MaturityListByGrid" +
							"&areaId=" + getAreaID() +
							"&latnId=" + getLatnId() +
							"&statCycle=" + statCycle +
							"&selectType=" + selectType +
							"&BoolType=" + BoolType +
							"&pageNum=" + pageNum );
					Log.d("body", body);
					ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
					JSONArray array = new JSONArray(body);
					if (array.length() > 0) {
						HashMap<String, String> map = null;
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = (JSONObject) array.get(i);
							map = new HashMap<String, String>();
							// Grid fields are stored under the customer keys, e.g. grid_id as id,
							// so MyAdapter and the click listener read both modes alike.
							map.put("cust_name", object.optString("grid_name"));
							map.put("cust_addr", object.optString("grid_addr"));
							map.put("acc_nbr", object.optString("grid_Type"));
							map.put("expire_Time", object.optString("expire_Time"));
							map.put("expire_cnt", object.optString("expire_cnt"));
							map.put("id", object.optString("grid_id"));
							rows.add(map);
						}
						Message msg = new Message();
						msg.what = 1;
						msg.obj = rows;
						msg.arg1 = gen;
						handler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 7;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 7;
					msg.arg1 = gen;
					msg.arg2 = 1;
					handler.sendMessage(msg);
				}
			}
		}.start();

	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				cancelLoadProgressDialog();
				// Stale rows are dropped, but the dialog is still closed and the list refreshed.
				if (msg.arg1 == queryGen) {
					mlist.addAll((ArrayList<HashMap<String, String>>) msg.obj);
				}
				adapter.notifyDataSetChanged();
				break;
			case 7:
				cancelLoadProgressDialog();
				// A failed later page steps back, so its next-page row shows again for a retry.
				if (msg.arg2 == 1 && msg.arg1 == queryGen && pageNum > 1) {
					pageNum--;
				}
				adapter.notifyDataSetChanged();
				ToastUtil.showShortToast(getApplicationContext(), "未获取到相关数据！");
				break;
			}
		}
	};

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// For example, on page 1, 15 rows give 16 positions with the next-page row last, while
			// 14 rows give 14 and show no such row.
			int listNum = pageNum * 15;
			return mlist.size() < listNum ? mlist.size() : mlist.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return mlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			listNum = pageNum * 15;
			if (position == listNum) {
				// Inflated fresh each time with no tag, so the tag check below never reuses it as
				// an item row.
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.nextpage_list_layout, null);
			} else {
				if ((convertView != null) && (convertView.getTag() != null)) {
					holder = (Holder) convertView.getTag();
				} else {
					convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dueto_product_item, null);
					holder = new Holder();
					holder.textview_01 = (TextView) convertView.findViewById(R.id.cus_name);
					holder.textview_02 = (TextView) convertView.findViewById(R.id.cus_add);
					holder.textview_03 = (TextView) convertView.findViewById(R.id.cus_num);
					holder.textview_04 = (TextView) convertView.findViewById(R.id.rec_time);
					holder.textview_05 = (TextView) convertView.findViewById(R.id.expire_cnt);
					holder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
					holder.txt_addr = (TextView) convertView.findViewById(R.id.txt_addr);
					holder.txt_type = (TextView) convertView.findViewById(R.id.txt_type);
				}
				// Both modes share the same keys, so only these labels tell customer rows from
				// grid rows.
				if (isCus) {
					holder.txt_name.setText("客户名称：");
					holder.txt_addr.setText("客户地址：");
					holder.txt_type.setText("联系方式：");
				} else {
					holder.txt_name.setText("网格名称：");
					holder.txt_addr.setText("网格地址：");
					holder.txt_type.setText("网格类型：");
				}
				// optString always yields a string and both workers put all five keys, so each
				// toString here gets a non-null value.
				holder.textview_01.setText(StringUtil.toNotNullString(mlist.get(position).get("cust_name").toString()));
				holder.textview_02.setText(StringUtil.toNotNullString(mlist.get(position).get("cust_addr").toString()));
				holder.textview_03.setText(StringUtil.toNotNullString(mlist.get(position).get("acc_nbr").toString()));
				holder.textview_04.setText(StringUtil.toNotNullString(mlist.get(position).get("expire_Time").toString()));
				holder.textview_05.setText(StringUtil.toNotNullString(mlist.get(position).get("expire_cnt").toString()) + "个");
			}
			return convertView;
		}
	}
}
