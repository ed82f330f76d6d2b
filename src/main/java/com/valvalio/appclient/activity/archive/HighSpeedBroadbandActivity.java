/*
 * Lists broadband lines for a billing cycle in pages of 15, and opens a detail screen when a line
 * is tapped. onCreate reads the cycle from the "time" extra, attaches MyAdapter over mlist and
 * starts getData. getData's worker thread fetches the current pageNum and posts the parsed rows to
 * handler. handler appends them to mlist on the main thread and refreshes the list, or shows a
 * toast when the page is empty or the request fails. MyAdapter adds a next-page row once mlist
 * reaches pageNum*15 rows, and tapping that row loads the next page.
 */
package com.valvalio.appclient.activity.archive;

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
import com.valvalio.appclient.tools.StringUtil;
import com.valvalio.appclient.tools.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class HighSpeedBroadbandActivity extends JSONWadeActivity {
	private ListView list;
	/**
	 * Grows by one page per successful load and is never cleared. Its size compared with
	 * pageNum*15 decides whether the next-page row is shown.
	 */
	private ArrayList<HashMap<String, String>> mlist;
	private MyAdapter adapter;
	private Holder holder;
	private String statCycle;// 账期
	/**
	 * Incremented before each next-page fetch and read by the worker thread when it builds the
	 * request.
	 */
	private int pageNum=1;
	private int listNum;
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				cancelLoadProgressDialog();
				// Rows built off the main thread are only added here, so mlist changes on the UI
				// thread alone.
				mlist.addAll((ArrayList<HashMap<String, String>>) msg.obj);
				adapter.notifyDataSetChanged();
				break;
			case 7:
				cancelLoadProgressDialog();
				// mlist is unchanged, but the refresh lets getCount drop the next-page row. For
				// example, with 15 rows loaded and the next-page row tapped, pageNum is 2; if page
				// 2 is empty, 15 < 30 gives a count of 15.
				adapter.notifyDataSetChanged();
				ToastUtil.showShortToast(getApplicationContext(), "未获取到相关数据！");
				break;
			}
		};

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.h_broadband_activity);
		statCycle = this.getIntent().getStringExtra("time");
		mlist = new ArrayList<HashMap<String, String>>();
		init();
		showLoadProgressDialog();
		getData();
	}

	private void init() {
		list = (ListView) this.findViewById(R.id.list);
		adapter = new MyAdapter();
		list.setAdapter(adapter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Same rule as getCount: with pageNum 1 and 15 rows, position 15 is the next-page
				// row. Any other position is a data row whose servId is passed to the detail
				// screen.
				int listNum = pageNum*15;
				if(position==listNum){
					++pageNum;
					showLoadProgressDialog();
					getData();
				}else{
					Intent intent = new Intent(getApplicationContext(),
							ServMsgMainActivity.class);
					intent.putExtra("servId", StringUtil.toNotNullString(mlist.get(position).get("servId").toString()));
					HighSpeedBroadbandActivity.this.startActivity(intent);
				}

			}
		});
	}

	// 获取数据
	private void getData() {
		new Thread() {
			public void run() {
				super.run();
				try {
					// Uses the pageNum field as it stands when the thread runs.
					String body = getBody("JSONUserArriveServlet?QType="
							+ "querySpeedLowList" + "&areaId=" + getAreaID()
							+ "&latnId=" + getLatnId() + "&statcycleId="
							+ statCycle+ "&pageNum=" + pageNum);
					Log.d("body", body);
					JSONArray array = new JSONArray(body);

					if (array.length() > 0) {
						ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
						for (int i = 0; i < array.length(); i++) {
							// optString stores an empty string for a missing key, so every map
							// holds all eight keys and the toString calls in getView and the click
							// handler always find a value.
							JSONObject obj = (JSONObject) array.get(i);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("accNbr", obj.optString("accNbr"));
							map.put("servName", obj.optString("servName"));//产品
							map.put("speedValue", obj.optString("speedValue"));//带宽
							map.put("managerName", obj.optString("managerName"));//客户经理
							map.put("IffusionProducts",
									obj.optString("IffusionProducts"));//裂变
							map.put("Ifyear", obj.optString("Ifyear"));
							map.put("accumulatedIncome",
									obj.optString("accumulatedIncome"));//累计收益
							map.put("servId",
									obj.optString("servId"));
							rows.add(map);
						}
						Message msg = new Message();
						msg.what = 1;
						msg.obj = rows;
						handler.sendMessage(msg);

					} else {
						// 数据为空
						Message msg = new Message();
						msg.what = 7;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					// A failed request or an unparsable body is treated like an empty page.
					msg.what = 7;
					handler.sendMessage(msg);
				}
			};
		}.start();
	}

	/**
	 * Caches the TextViews of one h_broadband_item row.
	 */
	private class Holder {
		private TextView accNbr;//号码
		private TextView servName;//产品
		private TextView speedValue;//带宽
		private TextView managerName;//客户经理
		private TextView IffusionProducts;//裂变
		private TextView Ifyear;
		private TextView accumulatedIncome;//累计收益
		
	}

	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Examples: pageNum 1 with 12 rows gives 12, so there is no next-page row; pageNum 1
			// with 15 rows gives 16; pageNum 2 with 30 rows gives 31.
			int listNum = pageNum*15;
			return mlist.size()<listNum?mlist.size():mlist.size()+1;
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
			listNum = pageNum*15;
			// The next-page row gets its own layout and skips binding, since mlist has no entry at
			// that position.
			if(position==listNum){
				convertView = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.nextpage_list_layout, null);
			}else{
				// A recycled view is reused only when it carries a Holder as its tag; otherwise
				// the item layout is inflated and each TextView is looked up again.
				if (convertView != null && convertView.getTag() != null) {
					holder = (Holder) convertView.getTag();
				} else {
					convertView = LayoutInflater.from(getApplicationContext())
							.inflate(R.layout.h_broadband_item, null);
					holder = new Holder();
					holder.accNbr = (TextView) convertView.findViewById(R.id.accNbr);
					holder.servName = (TextView) convertView
							.findViewById(R.id.servName);
					holder.speedValue = (TextView) convertView
							.findViewById(R.id.speedValue);

					holder.managerName = (TextView) convertView
							.findViewById(R.id.managerName);
					holder.IffusionProducts = (TextView) convertView
							.findViewById(R.id.IffusionProducts);
					holder.Ifyear = (TextView) convertView
							.findViewById(R.id.Ifyear);
					holder.accumulatedIncome = (TextView) convertView
							.findViewById(R.id.accumulatedIncome);
				}
	
				holder.accNbr.setText(StringUtil.toNotNullString(mlist.get(position).get("accNbr").toString()));
	
				holder.servName.setText(StringUtil.toNotNullString(mlist.get(position).get("servName").toString()));
	
				holder.managerName.setText(StringUtil.toNotNullString(mlist.get(position).get("managerName").toString()));
	
				holder.speedValue.setText(StringUtil.toNotNullString(mlist.get(position).get("speedValue").toString())+"M");
	
				// Y shows 是 and N shows 否; any other value leaves the text the view already holds.
				if ("Y".equals(StringUtil.toNotNullString(mlist.get(position).get("IffusionProducts").toString())))
					holder.IffusionProducts.setText("是");
				if ("N".equals(StringUtil.toNotNullString(mlist.get(position).get("IffusionProducts").toString())))
					holder.IffusionProducts.setText("否");
	
				if ("Y".equals(StringUtil.toNotNullString(mlist.get(position).get("Ifyear").toString())))
					holder.Ifyear.setText("是");
				if ("N".equals(StringUtil.toNotNullString(mlist.get(position).get("Ifyear").toString())))
					holder.Ifyear.setText("否");
	
				holder.accumulatedIncome.setText(StringUtil.toNotNullString(mlist.get(position).get("accumulatedIncome").toString())+"元");
			}

			return convertView;
		}

	}
}
