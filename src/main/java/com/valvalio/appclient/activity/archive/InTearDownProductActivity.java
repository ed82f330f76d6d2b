/*
 * Shows a paged list of product rows for the billing cycle passed in the "time" extra, loaded 15
 * rows per page from a servlet on a worker thread. getData builds the query from pageNum and
 * statCycle, parses the JSON array into string maps and posts them to handler, which on the main
 * thread appends them to mlist and refreshes the adapter. MyAdapter adds a trailing next-page row
 * when the last page came back full; tapping it advances pageNum and fetches again, while tapping
 * a data row opens ServMsgMainActivity with that row's servId.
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

public class InTearDownProductActivity extends JSONWadeActivity {
	/**
	 * Pages requested so far, starting at 1; with the page size of 15 it fixes both the footer
	 * position and the page getData asks for.
	 */
	private int pageNum = 1;
	private int listNum;
	private ListView list;
	private MyAdapter adapter;
	private Holder holder;

	// 账期从上一页获得
	private String statCycle;
	/**
	 * Rows from all pages loaded so far, in arrival order; appended to only in handler on the main
	 * thread.
	 */
	private ArrayList<HashMap<String, String>> mlist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.in_teardown_activity);
		statCycle = getIntent().getStringExtra("time");
		mlist = new ArrayList<HashMap<String, String>>();
		init();
		showLoadProgressDialog();
		// The dialog opened here is closed by handler whatever the fetch outcome.
		getData();
	}

	private void init() {
		list = (ListView) findViewById(R.id.list);
		adapter = new MyAdapter();
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position of the next-page row: with pageNum 1 it is 15, right after rows 0 to
				// 14. A tap there advances pageNum before getData, so the request asks for the
				// following page.
				int listNum = pageNum * 15;
				if (position == listNum) {
					pageNum++;
					showLoadProgressDialog();
					getData();
				} else {
					Intent intent = new Intent(getApplicationContext(),
							ServMsgMainActivity.class);
					// getData stores servId through optString, which gives an empty string for a
					// missing key rather than null.
					intent.putExtra("servId", StringUtil.toNotNullString(mlist.get(position)
							.get("servId").toString()));
					startActivity(intent);
				}
			}
		});
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			int num = 15 * pageNum;
			// Worked example: pageNum 1 with 15 rows gives 16 entries, the last one the footer; if
			// page 2 then brings 8 rows, 23 is under 30, so no footer is shown and paging ends.
			return mlist.size() < num ? mlist.size() : mlist.size() + 1;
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
		public View getView(int position, View lists, ViewGroup parent) {
			View view;
			listNum = pageNum * 15;
			if (position == listNum) {

				view = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.nextpage_list_layout, null);
			} else {
				// A view is reused only when it carries a Holder tag; otherwise the item layout is
				// inflated and its six text views are looked up into a new Holder.
				if (lists == null || lists.getTag() == null) {
					view = LayoutInflater.from(getApplicationContext()).inflate(
							R.layout.intear_product_item, null);
					holder = new Holder();
					holder.accNbr = (TextView) view.findViewById(R.id.accNbr);
					holder.servName = (TextView) view.findViewById(R.id.servName);
					holder.specifications = (TextView) view.findViewById(R.id.specifications);
					holder.managerName = (TextView) view.findViewById(R.id.managerName);
					holder.marketingCosts = (TextView) view.findViewById(R.id.marketingCosts);
					holder.accumulatedIncome = (TextView) view
							.findViewById(R.id.accumulatedIncome);
				} else {
					view = lists;
					holder = (Holder) lists.getTag();
				}
				holder.accNbr.setText(StringUtil.toNotNullString(mlist.get(position).get("accNbr")
						.toString()));
				holder.servName.setText(StringUtil.toNotNullString(mlist.get(position)
						.get("servName").toString()));
				holder.specifications.setText(StringUtil.toNotNullString(mlist.get(position)
						.get("specifications").toString()));
				holder.managerName.setText(StringUtil.toNotNullString(mlist.get(position)
						.get("managerName").toString()));
				holder.marketingCosts.setText(StringUtil.toNotNullString(mlist.get(position)
						.get("marketingCosts").toString()) + "元");
				holder.accumulatedIncome.setText(StringUtil.toNotNullString(mlist.get(position)
						.get("accumulatedIncome").toString()) + "元");

			}
			return view;
		}
	}

	// 声明listview子项所需的UI对象
	private class Holder {
		private TextView accNbr;// 服务号码
		private TextView servName;// 服务名称
		private TextView specifications;// 产品规格
		private TextView managerName;// 客户经理
		private TextView marketingCosts;// 营销费用
		private TextView accumulatedIncome;// 累计收益
	}

	// 处理子线程发回的结果
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every outcome closes the dialog and refreshes the list. A what of 7 is an empty
			// page; 8 is an exception raised in getData, which steps pageNum back for a retry.
			switch (msg.what) {
			case 1:
				cancelLoadProgressDialog();
				// New rows are appended, so earlier pages keep their positions;
				// notifyDataSetChanged makes getCount decide again whether a footer is needed.
				mlist.addAll((ArrayList<HashMap<String, String>>) msg.obj);
				adapter.notifyDataSetChanged();
				break;
			case 8:
				cancelLoadProgressDialog();
				if (pageNum > 1) {
					pageNum--;
				}
				adapter.notifyDataSetChanged();
				ToastUtil.showShortToast(getApplicationContext(), "加载失败，请重试！");
				break;
			case 7:// 没有数据时
				cancelLoadProgressDialog();
				// pageNum stays advanced, so after an empty page 2 the 15 rows are fewer than 30
				// and the footer goes away.
				adapter.notifyDataSetChanged();
				ToastUtil.showShortToast(getApplicationContext(), "未获取到相关数据！");
				break;
			}
		}
	};

	private void getData() {
		Thread t = new Thread() {
			public void run() {
				super.run();
				try {
					// pageNum and statCycle are read when the thread runs; areaId and latnId come
					// from the base activity.
					String body = getBody("JSONUserArriveServlet?QType=queryAgreementDisassembleList&"
							+ "areaId=" + getAreaID() + "&latnId=" + getLatnId() + "&statcycleId="
							+ statCycle + "&pageNum=" + pageNum);
					Log.d("body", body);
					JSONArray array = new JSONArray(body);
					if (array.length() > 0) {
						ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
						for (int i = 0; i < array.length(); i++) {
							// optString turns missing keys into empty strings, so a sparse object
							// still yields a complete row.
							JSONObject jsonObject = (JSONObject) array.get(i);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("accNbr", jsonObject.optString("accNbr"));
							map.put("servName", jsonObject.optString("servName"));
							map.put("specifications", jsonObject.optString("specifications"));
							map.put("managerName", jsonObject.optString("managerName"));
							map.put("marketingCosts", jsonObject.optString("marketingCosts"));
							map.put("accumulatedIncome", jsonObject.optString("accumulatedIncome"));
							map.put("servId", jsonObject.optString("servId"));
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
					msg.what = 8;
					handler.sendMessage(msg);
				}
			}
		};
		t.start();
	}

}
