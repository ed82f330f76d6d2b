/*
 * Shows a paged list of shut-down products for the current month, grouped either by customer or by
 * grid, and opens a detail screen for a tapped row. Each query runs on a background thread that
 * calls getBody with area, latn, month, product type and page number. The thread turns the JSON
 * array into string maps and posts them to handler, which appends them to mlist on the UI thread.
 * MyAdapter reads mlist and pageNum to draw the rows plus a next-page footer at position
 * pageNum*15. A switch of mode or product type clears mlist, resets pageNum and bumps queryGen, so
 * late replies from the earlier query are dropped.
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 停机产品的列表页面
 */
public class MStopDownProductActivity extends JSONWadeActivity implements
		View.OnClickListener {

	private TextView selecttype;

	/**
	 * Parallel with stypedesc: the dialog index picks both the label shown and the code sent as
	 * selectType. The default "a" is the third entry.
	 */
	private String[] stype = { "2", "4", "a" };

	private String[] stypedesc = { "宽带", "itv", "全部" };

	private ListView list;

	private RelativeLayout rel_grid;

	private RelativeLayout rel_client;

	private TextView main_Tv;

	private MyAdapter adapter;

	private Holder holder;

	/**
	 * Holds every page loaded so far. Fetched rows are only appended, so callers must clear it and
	 * reset pageNum before starting a fresh query.
	 */
	private ArrayList<HashMap<String, String>> mlist;// 停机产品信息

	private View view_client, view_grid;

	/**
	 * Product type code sent with every query and passed on to the detail screen; it only ever
	 * takes values from stype.
	 */
	String selectType = "a";

	/**
	 * Current month as yyyyMM, set once in onCreate and sent as statCycle in both queries.
	 */
	private String statCycle;
	
	/**
	 * 1-based page to request next. It also fixes where the adapter expects the footer, at
	 * position pageNum*15.
	 */
	private int pageNum = 1;
	
	private int listNum;

	/**
	 * Generation of the current query. Each fetch captures it, and the handler appends rows only
	 * when the reply's arg1 still equals it.
	 */
	private int queryGen;

	/**
	 * True lists by customer, false by grid. It picks the query, the row labels and the iscus
	 * extra.
	 */
	private Boolean isCus = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m_dueto_product_activity);
		mlist = new ArrayList<HashMap<String, String>>();
		// 获取当月
		Calendar date = Calendar.getInstance();
		SimpleDateFormat s = new SimpleDateFormat("yyyyMM");
		statCycle = s.format(date.getTime());
		init();
		// The screen starts in grid mode, so the first load is by grid.
		isCus = false;
		showLoadProgressDialog();
		getDatabyGrid();
	}

	private void init() {
		rel_client = (RelativeLayout) findViewById(R.id.rel_client);
		rel_grid = (RelativeLayout) findViewById(R.id.rel_grid);
		selecttype = (TextView) findViewById(R.id.selecttype);

		view_client = findViewById(R.id.view_client);
		view_grid = findViewById(R.id.view_grid);

		main_Tv = (TextView) findViewById(R.id.main_Tv);
		main_Tv.setText("停机产品");

		rel_client.setOnClickListener(this);
		rel_grid.setOnClickListener(this);
		selecttype.setOnClickListener(this);

		list = (ListView) findViewById(R.id.list);

		adapter = new MyAdapter();

		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The footer sits right after the last full page: with pageNum 1 and 15 rows,
				// position 15 is the footer and positions 0 to 14 are rows.
				int listNum = pageNum * 15;
				if (arg2 == listNum) {
					// Advancing pageNum before the fetch hides the footer at once, because
					// getCount now needs pageNum*15 rows. With 15 rows and pageNum 2, the count
					// drops from 16 to 15 until page 2 is appended.
					pageNum += 1;
					adapter.notifyDataSetChanged();
					showLoadProgressDialog();
					if (isCus) {
						getData();
					} else {
						getDatabyGrid();
					}
				} else {
					Intent intent = new Intent(getApplicationContext(),
							MStopDownProductDetailActivity.class);
					intent.putExtra("id", StringUtil
							.toNotNullString(mlist.get(arg2).get("id")));
					// The detail screen gets the row id, the mode as "1" for customer or "0" for
					// grid, and the type code.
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
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.rel_client:
			view_client.setVisibility(View.VISIBLE);
			view_grid.setVisibility(View.INVISIBLE);
			// Clearing the list, resetting the page and bumping queryGen come before the fetch, so
			// replies still pending from the old mode are ignored.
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
			AlertDialog.Builder sinSelect = new AlertDialog.Builder(this)
					.setTitle("请选择产品类型").setItems(stypedesc,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									// A new type restarts paging in the current mode, with the
									// same reset as a mode switch.
									selecttype.setText(stypedesc[arg1]);
									selectType = stype[arg1];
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
			sinSelect.show();
			break;
		default:
			break;
		}

	}

	private void getData() {
		// Only the generation is captured here; pageNum and selectType are read when the thread
		// builds the URL.
		final int gen = queryGen;
		new Thread() {
			public void run() {
				super.run();
				try {
					String body = getBody("IMCss?sqlName=ShutdownListByCust&areaId="
							+ getAreaID()
							+ "&latnId="
							+ getLatnId()
							+ "&statCycle="
							+ statCycle
							+ "&selectType="
							+ selectType
							+ "&pageNum=" + pageNum);
					Log.d("body", body);
					// A body that does not parse as a JSON array ends in the catch block. It is
					// reported as a failed request.
					JSONArray array = new JSONArray(body);
					// Rows are collected in a local list and handed over in the message, so mlist
					// is only changed on the UI thread.
					ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
					if (array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = (JSONObject) array.get(i);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("cust_name", obj.optString("cust_name"));
							map.put("cust_addr", obj.optString("cust_addr"));
							map.put("acc_nbr", obj.optString("acc_nbr"));
							map.put("stop_cnt", obj.optString("stop_cnt"));
							map.put("id", obj.optString("cust_id"));
							rows.add(map);
						}
						Message msg = new Message();
						msg.obj = rows;
						msg.arg1 = gen;
						msg.what = 1;
						handler.sendMessage(msg);
					} else {
						// An empty page carries no generation or failure flag, so pageNum is not
						// stepped back. The footer stays hidden because mlist holds fewer than
						// pageNum*15 rows.
						Message msg = new Message();
						msg.what = 7;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// arg2 1 marks a failed request, which lets the handler undo the page advance
					// for the same generation.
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
	 * Same flow as getData but for the grid query. Grid fields are stored under the customer keys,
	 * so the adapter and the click handler read one set of keys.
	 */
	private void getDatabyGrid() {
		final int gen = queryGen;
		new Thread() {
			public void run() {
				super.run();
				try {
					String body = getBody("IMCss?sqlName=ShutdownListByGrid&areaId="
							+ getAreaID()
							+ "&latnId="
							+ getLatnId()
							+ "&statCycle="
							+ statCycle
							+ "&selectType="
							+ selectType
							+ "&pageNum=" + pageNum);
					Log.d("body", body);
					JSONArray array = new JSONArray(body);
					ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
					if (array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = (JSONObject) array.get(i);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("cust_name", obj.optString("grid_name"));// 网格名称取用cust_name
							map.put("cust_addr", obj.optString("grid_addr"));// 网格地址取用cust_addr
							map.put("acc_nbr", obj.optString("grid_Type"));// 网格类型取用acc_nbr
							map.put("stop_cnt", obj.optString("stop_cnt"));
							map.put("id", obj.optString("grid_id"));// 网格ID取用id
							rows.add(map);
						}
						Message msg = new Message();
						msg.obj = rows;
						msg.arg1 = gen;
						msg.what = 1;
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

	/**
	 * Created on the UI thread, so handleMessage runs there and every reply changes mlist and
	 * pageNum on that thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				cancelLoadProgressDialog();
				// Rows from a query superseded by a mode or type change are dropped. The dialog is
				// still closed and the list is refreshed.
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

			default:
				break;
			}

		};
	};

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A footer item is added only when mlist fills every requested page: 30 rows with
			// pageNum 2 gives 31 items, while 22 rows gives 22 and no footer.
			int listNum = pageNum * 15;
			if(mlist.size() < listNum){
				return mlist.size();
			}
			return mlist.size() + 1;
		}

		@Override
		public Object getItem(int arg0) {
			return mlist.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View convertView, ViewGroup arg2) {
			listNum = pageNum * 15;
			// Position pageNum*15 can only be reached when getCount has added the footer.
			if(arg0 == listNum){
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.nextpage_list_layout, null);
			} else{
				// A recycled footer view has no tag, so a row layout is inflated in its place. Row
				// views are also built fresh whenever no Holder is found on the tag.
				if (convertView == null || convertView.getTag() == null) {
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
					holder.txt_totime = (TextView) convertView.findViewById(R.id.txt_totime);
				} else {
					holder = (Holder) convertView.getTag();
				}
				// Labels follow the current mode because grid rows reuse the customer keys.
				if (isCus) {
					holder.txt_name.setText("客户名称：");
					holder.txt_addr.setText("客户地址：");
					holder.txt_type.setText("联系方式：");
				} else {
					holder.txt_name.setText("网格名称：");
					holder.txt_addr.setText("网格地址：");
					holder.txt_type.setText("网格类型：");
				}
				holder.textview_01.setText(StringUtil
						.toNotNullString(mlist.get(arg0).get("cust_name").toString()));
				holder.textview_02.setText(StringUtil
						.toNotNullString(mlist.get(arg0).get("cust_addr").toString()));
				holder.textview_03.setText(StringUtil
						.toNotNullString(mlist.get(arg0).get("acc_nbr").toString()));
				// The time fields of the shared item layout are hidden for this list.
				holder.textview_04.setVisibility(View.GONE);
				holder.txt_totime.setVisibility(View.GONE);
				holder.textview_05.setText(StringUtil
						.toNotNullString(mlist.get(arg0).get("stop_cnt").toString())
						+ "个");
			}

			return convertView;
		}

	}

	/**
	 * Holds a row's label and value views. The labels depend on the mode, and the values come from
	 * one row map.
	 */
	private class Holder {
		private TextView txt_name;
		private TextView txt_addr;
		private TextView textview_01;
		private TextView textview_02;
		private TextView textview_03;
		private TextView textview_04;
		private TextView textview_05;
		private TextView txt_type;
		private TextView txt_totime;
	}
}
