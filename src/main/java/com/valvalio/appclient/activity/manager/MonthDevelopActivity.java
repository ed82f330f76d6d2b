/*
 * Shows a paged list of service records for the current month, fetched fifteen rows at a time.
 * onCreate fixes the month, builds the list and starts the first load. getData fetches one page on
 * a background thread and posts either the rows or a failure to handler, which appends them to
 * mlist on the main thread and refreshes the adapter. pageNum is shared by the click listener, the
 * loader and the adapter: the adapter uses it to decide whether to add a trailing next-page row,
 * and a click on that row raises pageNum before the next load.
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MonthDevelopActivity extends JSONWadeActivity {

	private ListView list;
	private Holder holder;
	private MyAdapter adapter;
	/**
	 * Rows loaded so far, in page order; each map holds the five strings copied from one JSON
	 * object.
	 */
	private ArrayList<HashMap<String, String>> mlist;
	/**
	 * Year and month in "yyyyMM" form, set once in onCreate and sent with every page request.
	 */
	private String statCycle;
	/**
	 * Page to request next; it starts at 1 and is the only input to the footer arithmetic in the
	 * adapter and the click listener.
	 */
	private int pageNum = 1;
	private int listNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.month_develop_activity);
		mlist = new ArrayList<HashMap<String, String>>();
		Calendar date = Calendar.getInstance();
		SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyyMM");
		statCycle = mSimpleDateFormat.format(date.getTime());
		init();
		// The dialog is closed by the handler for both a success and a failure reply.
		showLoadProgressDialog();
		getData();
	}

	private void init() {
		list = (ListView)findViewById(R.id.list);
		adapter = new MyAdapter();
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 15 rows per page; the row after them is the "next page" footer
				int listNum = 15 * pageNum;
				if(position == listNum){
					// Raising pageNum before notifying hides the footer until the page arrives:
					// with 15 rows and pageNum 2, getCount sees 15 < 30 and returns 15.
					pageNum += 1;
					adapter.notifyDataSetChanged();
					showLoadProgressDialog();
					getData();
				}else{
					// Positions below the footer index map one-to-one onto mlist, so the row's
					// serv_id identifies the record to open.
					Intent mIntent = new Intent(MonthDevelopActivity.this,ServMsgMainActivity.class);
					mIntent.putExtra("servId", mlist.get(position).get("serv_id").toString() );
					startActivity(mIntent);
				}
				
			}
		});
	}

	/**
	 * Builds the request from the area, latn id, statCycle and the current pageNum, parses the
	 * body as a JSON array and turns each object into a map, where optString yields empty strings
	 * for missing keys. A non-empty page is posted as what 1 with the rows, an empty page as what
	 * 7, and any exception as what 7 with arg2 set to 1.
	 */
	private void getData() {
		new Thread() {
			public void run() {
				super.run();
				try {
					String url = "IMCss?sqlName=DevelopListByMouth&areaId="
							+ getAreaID() + "&latnId=" + getLatnId()
							+ "&statCycle=" + statCycle + "&pageNum=" + pageNum;
					String body = MonthDevelopActivity.this.getBody(url);
					Log.d("body", body);
					JSONArray array = new JSONArray(body);
					if (array.length() > 0) {
						ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = (JSONObject) array.get(i);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("acc_nbr", obj.optString("acc_nbr"));
							map.put("serv_name", obj.optString("serv_name"));
							map.put("serv_addr", obj.optString("serv_addr"));
							map.put("prod_spec_name", obj.optString("prod_spec_name"));
							map.put("serv_id", obj.optString("serv_id"));
							rows.add(map);
						}
						Message msg = new Message();
						msg.what = 1;
						msg.obj = rows;
						handler.sendMessage(msg);
					}else{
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
	 * Created on the main thread while the activity is constructed, so replies from the loader
	 * thread are handled there, where mlist and the adapter may be touched.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				cancelLoadProgressDialog();
				// Rows are appended and never replaced, so mlist grows by one page per successful
				// load.
				mlist.addAll((ArrayList<HashMap<String, String>>) msg.obj);
				adapter.notifyDataSetChanged();
				break;
			case 7:
				// An empty page leaves pageNum as it is: with 15 rows and pageNum 2 the list stays
				// at 15 items with no footer, so no further page is offered.
				cancelLoadProgressDialog();
				// A failed later page steps back, so its next-page row shows again for a retry.
				if (msg.arg2 == 1 && pageNum > 1) {
					pageNum--;
				}
				adapter.notifyDataSetChanged();
				ToastUtil.showShortToast(getApplicationContext(), "未获取到相关数据！");
				break;
			}
	  }
   };

	/**
	 * Caches the four text views of one detail row.
	 */
	private class Holder {
		private TextView textview_01;
		private TextView textview_02;
		private TextView textview_03;
		private TextView textview_04;
	}

	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Adds one footer item only when mlist fills every requested page: 15 rows at pageNum
			// 1 give 16 items, while 14 rows give 14.
			int listNum = 15 * pageNum;	
			return mlist.size() < listNum ? mlist.size() : mlist.size()+1;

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
		public View getView(final int position, View convertView, ViewGroup parent) {
			 // This writes the shared listNum field; the position equal to it is the footer, which
			 // is inflated fresh on every call.
			 listNum = 15 * pageNum;	
			if(position == listNum){
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.nextpage_list_layout, null);
			}else{
				// A view without a Holder tag, including a recycled footer, is replaced by a newly
				// inflated detail row.
				if (convertView==null || convertView.getTag() == null) {
					convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.month_develop_detail_item, null);
					holder = new Holder();
					holder.textview_01 = (TextView) convertView.findViewById(R.id.acc_nbr);
					holder.textview_02 = (TextView) convertView.findViewById(R.id.serv_name);
					holder.textview_03 = (TextView) convertView.findViewById(R.id.serv_addr);
					holder.textview_04 = (TextView) convertView.findViewById(R.id.prod_spec_name);
				} else {
					holder = (Holder) convertView.getTag();
				}
				holder.textview_01.setText(StringUtil.toNotNullString(mlist.get(position).get("acc_nbr").toString()));
				holder.textview_02.setText(StringUtil.toNotNullString(mlist.get(position).get("serv_name").toString()));
				holder.textview_03.setText(StringUtil.toNotNullString(mlist.get(position).get("serv_addr").toString()));
				holder.textview_04.setText(StringUtil.toNotNullString(mlist.get(position).get("prod_spec_name").toString()));
			}			
			return convertView;
		}
	}

}
