/*
 * Shows a paged list of products whose cost dropped, fetched either per customer or per grid and
 * filtered by a product type picked from a dialog. A tab click, a type pick or a next-page tap
 * resets or advances pageNum and starts getData or getDatabyGrid. Those run getBody on a
 * background thread, turn the JSON array into row maps and post them to handler. The handler
 * appends rows only when their generation number matches fetchGen, so answers from an older
 * request are dropped. MyAdapter renders mlist plus an extra next-page row once a full page of 15
 * is loaded, and tapping a data row opens the detail screen with the row id and the mode.
 */
package com.valvalio.appclient.activity.manager;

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

// 费用下降产品列表，按客户或网格展示
public class CostDownProductActivity extends JSONWadeActivity implements
		View.OnClickListener {

	/**
	 * Parallel to stypedesc: the label at index i selects the query code at index i, and the last
	 * pair sends an empty selectType for the all-types choice.
	 */
	private String[] stype = { "0", "1", "2", "3", "4", "" };
	private String[] stypedesc = { "其他", "天翼", "宽带", "电路", "itv", "全部" };
	private ListView list;
	private RelativeLayout rel_client, rel_grid;
	private View view_client, view_grid;
	private TextView selecttype;
	private String statCycle;

	private TextView main_Tv;
	private MyAdapter adapter;
	private Holder holder;
	private ArrayList<HashMap<String, String>> mlist;

	/**
	 * Sent with every list query and passed to the detail screen; it is empty until a type is
	 * picked.
	 */
	String selectType = "";
	/**
	 * One-based page count; the adapter shows up to pageNum*15 rows before offering the next page.
	 */
	private int pageNum = 1;
	private int listNum;
	/**
	 * Bumped by each fetch; the handler adds rows or steps pageNum back only for a message
	 * carrying the latest value.
	 */
	private int fetchGen;

	/**
	 * True for the customer tab and false for the grid tab; it picks the fetch method, the row
	 * captions and the iscus extra.
	 */
	private Boolean isCus = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dueto_product_activity);
		mlist = new ArrayList<HashMap<String, String>>();

		statCycle = getStatCycleId();
		init();
		showLoadProgressDialog();
		// 默认客户
		getData();
	}

	private void init() {

		rel_client = (RelativeLayout) findViewById(R.id.rel_client);
		rel_grid = (RelativeLayout) findViewById(R.id.rel_grid);
		selecttype = (TextView) findViewById(R.id.selecttype);

		view_client = (View) findViewById(R.id.view_client);
		view_grid = (View) findViewById(R.id.view_grid);

		main_Tv = (TextView) findViewById(R.id.main_Tv);
		main_Tv.setText("费用下降产品");

		rel_client.setOnClickListener(this);
		rel_grid.setOnClickListener(this);
		selecttype.setOnClickListener(this);
		list = (ListView) findViewById(R.id.list);
		adapter = new MyAdapter();
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Same formula as getCount: with pageNum 1 and 15 rows loaded, position 15 is the
				// next-page row.
				int listNum = pageNum * 15;
				if (position == listNum) {
					// Raising pageNum before the notify makes getCount drop the next-page row
					// while the page loads, since 15 rows against a limit of 30 gives a count of
					// 15.
					pageNum++;
					adapter.notifyDataSetChanged();
					showLoadProgressDialog();
					if (isCus) {
						getData();
					} else {
						getDatabyGrid();
					}
				} else {
					Intent intent = new Intent(getApplicationContext(),
							CostDownProductDetailActivity.class);
					// The id key holds cust_id or grid_id, depending on which tab filled mlist.
					intent.putExtra("id", StringUtil
							.toNotNullString(mlist.get(position)
									.get("id")));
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
			// 选中客户
			view_client.setVisibility(View.VISIBLE);
			view_grid.setVisibility(View.INVISIBLE);
			// Switching tab resets paging and clears the old rows at once, so customer and grid
			// rows are never shown together.
			pageNum = 1;
			mlist.clear();
			adapter.notifyDataSetChanged();
			isCus = true;
			showLoadProgressDialog();
			getData();
			break;
		case R.id.rel_grid:
			// 选中网格
			view_client.setVisibility(View.INVISIBLE);
			view_grid.setVisibility(View.VISIBLE);
			pageNum = 1;
			mlist.clear();
			adapter.notifyDataSetChanged();
			isCus = false;
			showLoadProgressDialog();
			getDatabyGrid();
			break;
		case R.id.selecttype:
			// 选择条件
			new AlertDialog.Builder(this)
					.setTitle("请选择产品类型")
					.setItems(stypedesc, new DialogInterface.OnClickListener() {
						// Picking a type keeps the current tab and reloads it from page one.
						public void onClick(DialogInterface dialog, int which) {
							selecttype.setText(stypedesc[which]);
							selectType = stype[which];
							pageNum = 1;
							mlist.clear();
							adapter.notifyDataSetChanged();
							showLoadProgressDialog();
							if (isCus) {
								getData();
							} else {
								getDatabyGrid();
							}
						}
					}).show();
			break;
		}
	}

	// 客户展示数据
	private void getData() {
		// Taken before the thread starts, so any later fetch makes this one's result stale.
		final int gen = ++fetchGen;
		final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		new Thread() {

			@Override
			public void run() {
				super.run();
				try {
					// pageNum and selectType are read when the thread runs, not when getData is
					// called.
					String body = getBody("IMCss?sqlName=DropListByCust&areaId="
									+ getAreaID() + "&latnId=" + getLatnId()
									+ "&statCycle=" + statCycle
									+ "&selectType=" + selectType + "&pageNum="
									+ pageNum);
					Log.d("body", body);
					JSONArray array = new JSONArray(body);
					// An empty array posts 7 without arg2, so the handler shows the toast but
					// leaves pageNum unchanged.
					if (array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = (JSONObject) array.get(i);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("cust_name", obj.optString("cust_name"));
							map.put("cust_addr", obj.optString("cust_addr"));
							map.put("acc_nbr", obj.optString("acc_nbr"));
							map.put("Drop_Count", obj.optString("Drop_Count"));
							map.put("id", obj.optString("cust_id"));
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

	// 网格展示数据
	private void getDatabyGrid() {
		final int gen = ++fetchGen;
		final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		new Thread() {

			public void run() {
				super.run();
				try {
					String body = getBody("IMCss?sqlName=DropListByGrid&areaId="
							+ getAreaID() + "&latnId=" + getLatnId()
							+ "&statCycle=" + statCycle + "&selectType="
							+ selectType + "&pageNum=" + pageNum);
					Log.d("body", body);
					JSONArray array = new JSONArray(body);
					if (array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = (JSONObject) array.get(i);
							HashMap<String, String> map = new HashMap<String, String>();
							// Grid fields go into the customer keys so MyAdapter and the detail id
							// read one row shape; acc_nbr carries the grid type here.
							map.put("cust_name", obj.optString("grid_name"));
							map.put("cust_addr", obj.optString("grid_addr"));
							map.put("acc_nbr", obj.optString("grid_Type"));
							map.put("Drop_Count", obj.optString("Drop_Count"));
							map.put("id", obj.optString("grid_id"));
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

	/**
	 * Created on the activity's thread, so handleMessage touches mlist and the adapter there,
	 * while the worker threads only fill their own rows lists.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// A stale result still closes the dialog and refreshes the list, but its rows are
				// not added.
				cancelLoadProgressDialog();
				if (msg.arg1 == fetchGen) {
					mlist.addAll((ArrayList<HashMap<String, String>>) msg.obj);
				}
				adapter.notifyDataSetChanged();
				break;
			case 7:
				cancelLoadProgressDialog();
				// A failed later page steps back, so its next-page row shows again for a retry.
				if (msg.arg2 == 1 && msg.arg1 == fetchGen && pageNum > 1) {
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

	/**
	 * Caches the views of one dueto_product_item row: textview_01 to textview_05 hold the values
	 * and the txt_ fields hold their captions.
	 */
	private class Holder {
		private TextView textview_01;
		private TextView textview_02;
		private TextView textview_03;
		private TextView textview_04;
		private TextView textview_05;
		private TextView txt_name, txt_addr, txt_type, txt_totime;
	}

	class MyAdapter extends BaseAdapter {

		// 满一页（15条）时多出一行用于加载下一页
		@Override
		public int getCount() {
			// With pageNum 2, 25 rows gives a count of 25, while 30 rows gives 31, the extra one
			// being the next-page row.
			int listNum = pageNum * 15;
			return mlist.size() < listNum ? mlist.size() : mlist.size() + 1;
		}

		@Override
		public Object getItem(int arg0) {

			return mlist.get(arg0);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {

			// A position equal to pageNum*15 is reached only when getCount added the extra row.
			listNum = pageNum * 15;
			if (position == listNum) {
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.nextpage_list_layout, null);
			} else {
				if (convertView != null && convertView.getTag() != null) {
					holder = (Holder) convertView.getTag();
				} else {
					convertView = LayoutInflater.from(getApplicationContext())
							.inflate(R.layout.dueto_product_item, null);
					holder = new Holder();
					holder.textview_01 = (TextView) convertView
							.findViewById(R.id.cus_name);
					holder.textview_02 = (TextView) convertView
							.findViewById(R.id.cus_add);
					holder.textview_03 = (TextView) convertView
							.findViewById(R.id.cus_num);
					holder.textview_04 = (TextView) convertView
							.findViewById(R.id.rec_time);
					holder.textview_05 = (TextView) convertView
							.findViewById(R.id.expire_cnt);
					holder.txt_name = (TextView) convertView
							.findViewById(R.id.txt_name);
					holder.txt_addr = (TextView) convertView
							.findViewById(R.id.txt_addr);
					holder.txt_type = (TextView) convertView
							.findViewById(R.id.txt_type);
					holder.txt_totime = (TextView) convertView
							.findViewById(R.id.txt_totime);

				}
				// Captions are set on every bind because a recycled row may have been drawn under
				// the other tab.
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
						.toNotNullString(mlist.get(position).get("cust_name")
								.toString()));
				holder.textview_02.setText(StringUtil
						.toNotNullString(mlist.get(position).get("cust_addr")
								.toString()));
				holder.textview_03.setText(StringUtil
						.toNotNullString(mlist.get(position).get("acc_nbr")
								.toString()));
				// The time fields are hidden in both modes, leaving name, address, the third field
				// and the drop count.
				holder.textview_04.setVisibility(View.GONE);
				holder.txt_totime.setVisibility(View.GONE);
				holder.textview_05.setText(StringUtil.toNotNullString(mlist
						.get(position).get("Drop_Count").toString())
						+ "个");

			}
			return convertView;
		}
	}

}
