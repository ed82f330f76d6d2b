/*
 * Shows a paged list of income totals, either per client or per grid, switched by two tabs, and
 * opens a detail screen for a tapped row. Each page is fetched on a new worker thread through
 * getBody, parsed from a JSON array into string maps, and posted to handler, which appends the
 * rows to mlist on the main thread and refreshes MyAdapter. pageNum, isCus and requestSeq are
 * shared by the click handlers, the fetch methods and the adapter. Once mlist fills pageNum pages
 * of 15 rows, the adapter appends a next-page row, and tapping it raises pageNum and fetches
 * again. Switching tabs restarts at page one and causes older replies to be ignored.
 */
package com.valvalio.appclient.activity.manager;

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

public class InComingListActivity extends JSONWadeActivity implements
		View.OnClickListener {

	private RelativeLayout rel_client, rel_grid;
	private View view_client, view_grid;
	private ListView list;
	private int pageNum = 1;
	/**
	 * Read once in onCreate and sent with every page request, so all pages and both tabs use the
	 * same cycle.
	 */
	private String statCycle;
	private ArrayList<HashMap<String, String>> mlist;
	private MyAdapter adapter;
	/**
	 * Index of the next-page row for the current pageNum, recomputed in each getView call.
	 */
	private int listNum;
	private Holder holder;
	/**
	 * True for the client tab and false for the grid tab; it picks the fetch method, the row
	 * labels and the iscus extra passed to the detail screen.
	 */
	private Boolean isCus = true;
	/**
	 * Bumped on every mode switch; pages fetched under an older value are dropped.
	 */
	private int requestSeq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.income_list_activity);
		mlist = new ArrayList<HashMap<String, String>>();
		statCycle = getStatCycleId();
		// init creates the adapter that handler refreshes, so it runs before the first fetch.
		init();
		showLoadProgressDialog();
		getData();
	}

	private void init() {

		rel_client = (RelativeLayout) findViewById(R.id.rel_client);
		rel_grid = (RelativeLayout) findViewById(R.id.rel_grid);
		view_client = findViewById(R.id.view_client);
		view_grid = findViewById(R.id.view_grid);
		rel_client.setOnClickListener(this);
		rel_grid.setOnClickListener(this);
		list = (ListView) findViewById(R.id.list);
		adapter = new MyAdapter();
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position pageNum * 15 is the extra next-page row, which MyAdapter shows only
				// while mlist holds at least that many rows; for example, with pageNum 1 and 15
				// rows, tapping position 15 asks for page 2.
				int listNum = pageNum * 15;
				if (position == listNum) {
					pageNum++;
					// Refreshing after the increment hides the next-page row while loading, since
					// 15 rows is now below 2 * 15.
					adapter.notifyDataSetChanged();
					showLoadProgressDialog();
					if (isCus) {
						getData();
					} else {
						getDatabyGrid();
					}
				} else {
					Intent intent = new Intent(getApplicationContext(),
							InComingListDetailActivity.class);
					// The id is a client id or a grid id depending on the tab, and iscus tells the
					// detail screen which query to run.
					intent.putExtra("id",StringUtil.toNotNullString((mlist.get(position).get("id"))));
					if (isCus) {
						intent.putExtra("iscus", "1");
					} else {
						intent.putExtra("iscus", "0");
					}
					startActivity(intent);
				}

			}
		});

	}

	/**
	 * Created on the main thread, so the fetch threads post here before touching the dialog or
	 * adapter. Message 1 carries fetched rows to add; 7 means an empty page or a failure. Both close the
	 * dialog and refresh the list.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				cancelLoadProgressDialog();
				// Rows fetched under an older requestSeq belong to the other tab and are
				// discarded.
				if (msg.arg1 == requestSeq) {
					mlist.addAll((ArrayList<HashMap<String, String>>) msg.obj);
				}
				adapter.notifyDataSetChanged();
				break;
			case 7:
				cancelLoadProgressDialog();
				// A failed later page steps back, so its next-page row shows again for a retry.
				if (msg.arg2 == 1 && msg.arg1 == requestSeq && pageNum > 1) {
					pageNum--;
				}
				adapter.notifyDataSetChanged();
				ToastUtil.showShortToast(getApplicationContext(), "未获取到相关数据！");
				break;
			default:
				break;
			}

		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rel_client:
			view_client.setVisibility(View.VISIBLE);
			view_grid.setVisibility(View.INVISIBLE);
			// Resetting pageNum, bumping requestSeq and clearing mlist before the refresh empties
			// the list at once and marks any fetch still running as stale.
			pageNum = 1;
			requestSeq++;
			mlist.clear();
			adapter.notifyDataSetChanged();
			isCus = true;
			showLoadProgressDialog();
			getData();

			break;
		case R.id.rel_grid:
			view_client.setVisibility(View.INVISIBLE);
			view_grid.setVisibility(View.VISIBLE);
			pageNum = 1;
			requestSeq++;
			mlist.clear();
			adapter.notifyDataSetChanged();
			isCus = false;
			showLoadProgressDialog();
			getDatabyGrid();
			break;
		default:
			break;
		}

	}

	/**
	 * Fetches one page of client rows for pageNum on a worker thread and hands them to handler.
	 */
	private void getData() {
		// Captured before the thread starts, so the reply can be matched against requestSeq after
		// a tab switch.
		final int seq = requestSeq;
		final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		new Thread() {
			public void run() {
				super.run();
				try {
					String body = getBody("IMCss?sqlName=IncomeListByClient&areaId="
							+ getAreaID()
							+ "&latnId="
							+ getLatnId()
							+ "&statCycle="
							+ statCycle
							+ "&pageNum="
							+ pageNum);
					Log.d("body", body);
					JSONArray array = new JSONArray(body);
					// An empty array posts 7 without arg2, so the handler shows the toast but
					// keeps pageNum; with mlist below pageNum * 15, the next-page row then stays
					// hidden.
					if (array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = (JSONObject) array.get(i);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("custName", obj.optString("custName"));
							map.put("TypeName", obj.optString("TypeName"));
							map.put("sum", obj.optString("sum"));
							// CUST_ID becomes the row's id, which the row click passes to the
							// detail screen.
							map.put("id", obj.optString("CUST_ID"));
							map.put("rate", obj.optString("rate"));
							rows.add(map);
						}
						Message msg = new Message();
						msg.what = 1;
						msg.obj = rows;
						msg.arg1 = seq;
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
					msg.arg1 = seq;
					msg.arg2 = 1;
					handler.sendMessage(msg);
				}

			};
		}.start();
	}

	/**
	 * Same paging and messaging as getData but for the grid query; gridName is stored under
	 * custName so getView can fill both tabs from one key, and no TypeName or rate is kept.
	 */
	private void getDatabyGrid() {
		final int seq = requestSeq;
		final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		new Thread() {
			public void run() {
				super.run();
				try {
					String body = getBody("IMCss?sqlName=IncomeListByGrid&areaId="
							+ getAreaID()
							+ "&latnId="
							+ getLatnId()
							+ "&statCycle="
							+ statCycle
							+ "&pageNum="
							+ pageNum);
					Log.d("body", body);
					JSONArray array = new JSONArray(body);
					if (array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = (JSONObject) array.get(i);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("custName", obj.optString("gridName"));
							map.put("sum", obj.optString("sum"));
							map.put("id", obj.optString("gridId"));
							rows.add(map);
						}
						Message msg = new Message();
						msg.what = 1;
						msg.obj = rows;
						msg.arg1 = seq;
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
					msg.arg1 = seq;
					msg.arg2 = 1;
					handler.sendMessage(msg);
				}

			};
		}.start();
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			int size;
			// Adds one next-page row only when mlist has reached pageNum * 15; for example,
			// pageNum 2 with 30 rows gives 31, while 22 rows gives 22, meaning the last page was
			// short.
			if (mlist.size() < pageNum * 15) {
				size = mlist.size();
			} else {
				size = mlist.size() + 1;
			}
			return size;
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
			// The next-page row gets its own layout, inflated fresh each time.
			if (position == listNum) {
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.nextpage_list_layout, null);
			} else {

				// A recycled view is reused only if it carries a Holder as its tag; otherwise a
				// new item view and Holder are built.
				if (convertView != null && convertView.getTag() != null) {
					holder = (Holder) convertView.getTag();
				} else {
					convertView = LayoutInflater.from(getApplicationContext())
							.inflate(R.layout.income_list_item, null);
					holder = new Holder();
					holder.textview_01 = (TextView) convertView
							.findViewById(R.id.custName);
					holder.textview_02 = (TextView) convertView
							.findViewById(R.id.TypeName);
					holder.textview_03 = (TextView) convertView
							.findViewById(R.id.sum);
					holder.txt_name = (TextView) convertView
							.findViewById(R.id.txt_name);
					holder.txt_type = (TextView) convertView
							.findViewById(R.id.txt_type);
					holder.rate = (TextView) convertView
							.findViewById(R.id.rate);
				}
				// TypeName is read only for client rows, since grid rows carry no such key, and
				// the type label and value are hidden for grid rows.
				if (isCus) {
					holder.txt_name.setText("客户名称：");
					holder.txt_type.setVisibility(View.VISIBLE);
					holder.textview_02.setVisibility(View.VISIBLE);
					holder.textview_02.setText(StringUtil.toNotNullString(mlist
							.get(position).get("TypeName").toString()));
				} else {
					holder.txt_name.setText("网格名称：");
					holder.txt_type.setVisibility(View.GONE);
					holder.textview_02.setVisibility(View.GONE);
				}

				holder.textview_01.setText(StringUtil.toNotNullString(mlist
						.get(position).get("custName").toString()));

				holder.textview_03.setText(StringUtil.toNotNullString(mlist.get(
						position).get("sum").toString())
						+ "元");
				// grid rows carry no "rate" entry
				String rate = StringUtil.toNotNullString(mlist.get(
						position).get("rate"));
				holder.rate.setText(rate);
				if(rate.trim().startsWith("-")) {
					holder.rate.setTextColor(getResources().getColor(R.color.green));
				}
			}

			return convertView;
		}

	}

	/**
	 * Holds the TextViews of one income_list_item row, which getView fills from that row's map.
	 */
	private class Holder {
		private TextView textview_01, textview_02, textview_03,txt_name,txt_type;
		private TextView rate;
	}
}
