/*
 * Shows a paged list of arrears rows for the id passed in the Intent, fetched per customer or per
 * grid depending on the "iscus" extra. getData or getDatabyGrid asks for page nextPage on a worker
 * thread, turns the JSON array into string maps and posts them to handler. On the main thread,
 * handler appends the rows to mlist, records the page in pageNum and refreshes MyAdapter. The
 * adapter adds a trailing next-page row only while the list fills pageNum pages of 15. Tapping
 * that row requests the next page; tapping any other row opens ServMsgMainActivity for that row's
 * serv_id.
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

public class OweListDetailActivity extends JSONWadeActivity {
	private ListView list;
	private MyAdapter adapter;
	private Holder holder;
	/**
	 * Footer position last computed by getView; the click listener and getCount compute their own
	 * local copies instead of reading this.
	 */
	private int listNum;
	/**
	 * Rows of every page handled so far, in page order; each map holds PhoneNum, name, address,
	 * sum and serv_id, and only the handler adds to it.
	 */
	private ArrayList<HashMap<String, String>> mlist;
	private String statCycle;
	/**
	 * Highest page whose reply has been handled; pageNum * 15 is both the threshold for showing
	 * the next-page row and that row's position.
	 */
	private int pageNum = 1;
	/**
	 * Page the next request asks for; the footer click sets it one past pageNum, and the fetch
	 * methods copy it when they start.
	 */
	private int nextPage = 1;
	/**
	 * True only when the "iscus" extra is exactly "1"; it picks the customer query over the grid
	 * query for every load.
	 */
	private Boolean isCus;
	private String Id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.owe_list_detail_activity);
		Id = getIntent().getStringExtra("id");
		if ("1".equals(getIntent().getStringExtra("iscus"))) {
			isCus = true;
		} else {
			isCus = false;
		}
		// Without a "statCycle" extra, the cycle falls back to getStatCycleId() from the base
		// activity.
		if (getIntent().getStringExtra("statCycle") == null) {
			statCycle = getStatCycleId();
		} else {
			statCycle = getIntent().getStringExtra("statCycle");
		}
		mlist = new ArrayList<HashMap<String, String>>();
		// Wires up the list and adapter; the first load then asks for page 1, since nextPage
		// starts at 1.
		init();
		showLoadProgressDialog();
		if (isCus) {
			getData();
		} else {
			getDatabyGrid();
		}
	}

	private void init() {
		list = (ListView) findViewById(R.id.list);
		adapter = new MyAdapter();
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Example: after one full page of 15 rows, pageNum is 1 and the footer sits at
				// position 15, so a tap there asks for page 2, while rows 0 to 14 open the service
				// screen.
				int listNum = pageNum * 15;
				// the extra row after a full page loads the next page
				if (arg2 == listNum) {
					// The request asks for the next page; pageNum goes up only when its rows arrive.
					// New rows are appended to mlist, not swapped in.
					nextPage = pageNum + 1;
					showLoadProgressDialog();
					if (isCus) {
						getData();
					} else {
						getDatabyGrid();
					}
				} else {
					Intent mIntent = new Intent(OweListDetailActivity.this,
							ServMsgMainActivity.class);
					mIntent.putExtra("servId", mlist.get(arg2).get("serv_id")
							.toString());
					startActivity(mIntent);

				}
			}
		});
	}

	private void getData() {
		// The page is copied before the thread starts, so the reply carries the page it really
		// asked for even if nextPage changes meanwhile.
		final int page = nextPage;
		new Thread() {
			public void run() {
				super.run();
				try {
					// The customer query sends the id as custId together with area, latn, cycle
					// and page.
					String body = getBody("IMCss?sqlName=ArrearsListByCust2"
							+ "&custId=" + Id + "&areaId=" + getAreaID()
							+ "&latnId=" + getLatnId() + "&statCycle="
							+ statCycle + "&pageNum=" + page);
					Log.d("body", body);
					JSONArray array = new JSONArray(body);
					ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
					// A non-empty page posts what=1 with its rows and page number; an empty array
					// posts what=7 with the page so the handler can end the list.
					if (array.length() > 0) {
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
						msg.arg1 = page;
						msg.obj = rows;
						handler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 7;
						msg.arg1 = page;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 7;
					handler.sendMessage(msg);
				}

			};
		}.start();
	}

	private void getDatabyGrid() {
		// Same flow as getData, but with the grid query, which sends no areaId.
		final int page = nextPage;
		new Thread() {
			public void run() {
				super.run();
				try {
					String body = getBody("IMCss?sqlName=ArrearsListByGrid2"
							+ "&custId=" + Id + "&latnId=" + getLatnId()
							+ "&statCycle=" + statCycle + "&pageNum=" + page);
					Log.d("body", body);
					JSONArray array = new JSONArray(body);
					ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
					if (array.length() > 0) {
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
						msg.arg1 = page;
						msg.obj = rows;
						handler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 7;
						msg.arg1 = page;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 7;
					handler.sendMessage(msg);
				}

			};
		}.start();
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there, and it is the
	 * only place mlist and pageNum change after a load.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				cancelLoadProgressDialog();
				// Rows are appended, so earlier pages keep their positions.
				mlist.addAll((ArrayList<HashMap<String, String>>) msg.obj);
				pageNum = msg.arg1;
				adapter.notifyDataSetChanged();
				break;
			case 7:
				cancelLoadProgressDialog();
				// An empty page ends the list, so its footer goes; after a failure it stays for a retry.
				if (msg.arg1 > 0) {
					pageNum = msg.arg1;
				}
				adapter.notifyDataSetChanged();
				ToastUtil.showShortToast(getApplicationContext(),
						"未获取到相关数据！");
				break;
			default:
				break;
			}
		};
	};

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Example: pageNum 1 with 15 rows gives 16 (15 rows plus the footer); with 9 rows it
			// gives 9 and no footer; after an empty page 2, pageNum is 2, the threshold is 30 and
			// 15 rows give 15.
			int listNum = pageNum * 15;
			if (mlist.size() < listNum) {
				return mlist.size();
			} else {
				return mlist.size() + 1;
			}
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
			// The footer position gets the next-page layout, inflated fresh each time rather than
			// reused.
			if (arg0 == listNum) {
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.nextpage_list_layout, null);
			} else {
				if (convertView == null || convertView.getTag() == null) {
					convertView = LayoutInflater.from(getApplicationContext())
							.inflate(R.layout.owe_list_detail_item, null);
					holder = new Holder();
					holder.textview_01 = (TextView) convertView
							.findViewById(R.id.PhoneNum);
					holder.textview_02 = (TextView) convertView
							.findViewById(R.id.name);
					holder.textview_03 = (TextView) convertView
							.findViewById(R.id.address);
					holder.textview_04 = (TextView) convertView
							.findViewById(R.id.sum);
				} else {
					holder = (Holder) convertView.getTag();
				}
				// Each field goes through StringUtil.toNotNullString, and the amount gets a 元
				// suffix.
				holder.textview_01.setText(StringUtil.toNotNullString(mlist
						.get(arg0).get("PhoneNum").toString()));
				holder.textview_02.setText(StringUtil.toNotNullString(mlist
						.get(arg0).get("name").toString()));
				holder.textview_03.setText(StringUtil.toNotNullString(mlist
						.get(arg0).get("address").toString()));
				holder.textview_04.setText(StringUtil.toNotNullString(mlist
						.get(arg0).get("sum").toString())
						+ "元");
			}
			return convertView;
		}

	}

	/**
	 * Holds the four text views of one row so they are looked up once per inflated view.
	 */
	private class Holder {
		private TextView textview_01, textview_02, textview_03, textview_04;
	}
}
