/*
 * Lists, page by page, the services behind one client or one grid chosen on the income list, and
 * opens a service screen for a tapped row. The id and iscus extras from the starting intent pick
 * the target and decide whether getData or getDatabyGrid runs. Each fetch runs on a new worker
 * thread, parses a JSON array into maps with the same keys for both queries, and posts them to
 * handler, which appends to mlist and refreshes MyAdapter on the main thread. Paging works as on
 * the list screen: a next-page row appears once mlist reaches pageNum * 15 rows, and tapping it
 * raises pageNum and fetches again.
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
import android.widget.TextView;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.activity.archive.ServMsgMainActivity;
import com.valvalio.appclient.tools.StringUtil;
import com.valvalio.appclient.tools.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class InComingListDetailActivity extends JSONWadeActivity {

	private ListView list;
	private int pageNum = 1;
	private String statCycle;
	/**
	 * Client id or grid id from the intent extra id, sent as custId in both queries.
	 */
	private String Id = "";
	private ArrayList<HashMap<String, String>> mlist;
	private MyAdapter adapter;
	private int listNum;
	private Holder holder;
	private Boolean isCus;

	private String[] stype = { "0", "1", "2", "3", "4", "5", "9" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.income_list_detail_activity);
		Id = getIntent().getStringExtra("id");
		// Only the exact string 1 selects the client query; anything else, including a missing
		// extra, selects the grid query.
		if("1".equals(getIntent().getStringExtra("iscus"))){
			isCus=true;
		}else{
			isCus=false;
		}
		mlist = new ArrayList<HashMap<String, String>>();
		statCycle = getStatCycleId();
		init();
		showLoadProgressDialog();
		if(isCus){
			getData();
		}else{
			getDatabyGrid();
		}
	}

	private void init() {
		list = (ListView) findViewById(R.id.list);
		adapter = new MyAdapter();
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position pageNum * 15 is the next-page row; for example, with pageNum 1 and 15
				// rows, tapping position 15 asks for page 2, and the refresh after the increment
				// hides that row while loading.
				int listNum = pageNum * 15;
				if (position == listNum) {
					pageNum++;
					adapter.notifyDataSetChanged();
					showLoadProgressDialog();
					if(isCus){
						getData();
					}else{
						getDatabyGrid();
					}
				} else {

					Intent mIntent = new Intent(InComingListDetailActivity.this,
							ServMsgMainActivity.class);
					// serv_id from the tapped row becomes the servId extra of the service screen.
					mIntent.putExtra("servId", mlist
							.get(position).get("serv_id").toString());
					startActivity(mIntent);
				}
			}
		});

	}

	/**
	 * Runs on the main thread. Message 1 carries fetched rows to add; 7 means an empty page or a
	 * failure. Both close the dialog and refresh.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Every page that arrives is appended in arrival order; this screen never clears
				// mlist.
				mlist.addAll((ArrayList<HashMap<String, String>>) msg.obj);
				cancelLoadProgressDialog();
				adapter.notifyDataSetChanged();
				break;
			case 7:
				cancelLoadProgressDialog();
				// A failed later page steps back, so its next-page row shows again for a retry.
				if (msg.arg2 == 1 && pageNum > 1) {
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

	/**
	 * Fetches one page of services for client Id on a worker thread and hands them to handler.
	 */
	private void getData() {
		new Thread() {
			public void run() {
				super.run();
				try {
					// pageNum is read when the thread builds the URL, after the click handler has
					// already raised it.
					String body = getBody("IMCss?sqlName=IncomeListByClient2&custId="
							+ Id
							+ "&areaId="
							+ getAreaID()
							+ "&latnId="
							+ getLatnId()
							+ "&statCycle="
							+ statCycle
							+ "&pageNum="
							+ pageNum
							);
					Log.d("body", body);
					JSONArray array = new JSONArray(body);
					// An empty array shows the no-data toast, as a failure does.
					if (array.length() > 0) {
						ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = (JSONObject) array.get(i);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("PhoneNum", obj.optString("PhoneNum"));
							map.put("name", obj.optString("name"));
							map.put("address", obj.optString("address"));
							map.put("sum", obj.optString("sum"));
							map.put("serv_id", obj.optString("serv_id"));
							rows.add(map);
						}
						Message msg = new Message();
						msg.what = 1;
						msg.obj = rows;
						handler.sendMessage(msg);
					} else {
						// Posted without arg2, so a page that comes back empty keeps pageNum, and
						// the next-page row stays hidden.
						Message msg = new Message();
						msg.what = 7;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 7;
					msg.arg2 = 1;
					handler.sendMessage(msg);
				}

			};
		}.start();
	}

	/**
	 * Grid version of getData: the query is IncomeListByGrid2 and sends no areaId, but rows use
	 * the same keys, so MyAdapter and the row click need no mode check.
	 */
	private void getDatabyGrid() {
		new Thread() {
			public void run() {
				super.run();
				try {
					String body = getBody("IMCss?sqlName=IncomeListByGrid2&custId="
							+ Id
							+ "&latnId="
							+ getLatnId()
							+ "&statCycle="
							+ statCycle
							+ "&pageNum="
							+ pageNum
							);
					Log.d("body", body);
					JSONArray array = new JSONArray(body);
					if (array.length() > 0) {
						ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = (JSONObject) array.get(i);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("PhoneNum", obj.optString("PhoneNum"));
							map.put("name", obj.optString("name"));
							map.put("address", obj.optString("address"));
							map.put("sum", obj.optString("sum"));
							map.put("serv_id", obj.optString("serv_id"));
							rows.add(map);
						}
						Message msg = new Message();
						msg.what = 1;
						msg.obj = rows;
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
			// For example, 15 rows on page 1 gives 16 entries, the last being the next-page row,
			// while 9 rows gives 9 and no next-page row.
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

			// listNum marks where the next-page row sits for the current page count.
			listNum = pageNum * 15;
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
							.inflate(R.layout.income_list_detail_item, null);
					holder = new Holder();
					holder.textview_01 = (TextView) convertView
							.findViewById(R.id.PhoneNum);
					holder.textview_02 = (TextView) convertView
							.findViewById(R.id.name);
					holder.textview_03 = (TextView) convertView
							.findViewById(R.id.address);
					holder.textview_04 = (TextView) convertView
							.findViewById(R.id.sum);

				}

				// All four values come from the row map, and sum is shown with a yuan suffix.
				holder.textview_01.setText(StringUtil.toNotNullString(mlist
						.get(position).get("PhoneNum").toString()));

				holder.textview_02.setText(StringUtil.toNotNullString(mlist.get(
						position).get("name").toString()));

				holder.textview_03.setText(StringUtil.toNotNullString(mlist.get(
						position).get("address").toString()));

				holder.textview_04.setText(StringUtil.toNotNullString(mlist.get(
						position).get("sum").toString())
						+ "元");
			}

			return convertView;
		}

	}

	/**
	 * The four TextViews of one income_list_detail_item row, filled from PhoneNum, name, address
	 * and sum.
	 */
	private class Holder {
		private TextView textview_01, textview_02, textview_03, textview_04;
	}
}
