/*
 * Shows a searchable, paged list of business opportunities fetched from JSONUserArriveServlet 15
 * rows per page, and opens BusinessOpportunityFollowInputActivity for a tapped row. getData
 * fetches one page on a worker thread and posts the parsed rows to handler. On the main thread,
 * handler drops stale replies, records the page and appends the rows to mlist for MyAdapter.
 * pageNum is the last page received, requestPage the one being asked for, and requestId tags each
 * request so only the newest reply is applied.
 */
package com.valvalio.appclient.activity.opportunity;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.tools.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BusinessOpportunityFollowListActivity extends JSONWadeActivity {
	private ListView list;
	private EditText edt ;
	private Button btn ;
	private MyAdapter adapter ;
	/**
	 * Rows in display order, each a map of projId, projName, createDate, managerId and projState
	 * strings; rows are added only in handler, and a new search clears the list.
	 */
	private ArrayList<HashMap> mlist;
	private String projname = "";
	/**
	 * Number of the last page whose rows were appended; pageNum * 15 is the position of the
	 * next-page row.
	 */
	private int pageNum=1;
	private int requestPage = 1;
	/**
	 * Incremented by each getData call; a reply whose arg1 differs from it is discarded.
	 */
	private int requestId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.business_opportunity_follow_activity);
		Intent intent = getIntent();
		if (intent.getStringExtra("projName") != null) projname = intent.getStringExtra("projName");
		init();
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Position pageNum * 15 is the next-page row; after one full page of 15 rows
					// it is position 15, one past the last data row.
					int listNum = pageNum * 15;
					if(position==listNum){
						// getData asks for the next page. pageNum advances and the rows are appended
						// to mlist only when that page arrives, so an empty or failed page can be retried.
						requestPage = pageNum + 1;
						showLoadProgressDialog();
						getData();
					}else{
						Intent mIntent = new Intent(BusinessOpportunityFollowListActivity.this,BusinessOpportunityFollowInputActivity.class);
						mIntent.putExtra("projId", mlist.get(position).get("projId").toString());
						mIntent.putExtra("projName", mlist.get(position).get("projName").toString());
						startActivity(mIntent);
					}
				}			
			
		});
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A search restarts from page 1 with the typed name, and clearing mlist keeps old
				// rows from mixing with new ones; the new requestId makes any reply still in
				// flight for the old search stale.
				projname = edt.getText().toString();
				pageNum = 1;
				requestPage = 1;
				mlist.clear();
				adapter.notifyDataSetChanged();
				showLoadProgressDialog();
				getData();
			}
		});
		getData();
	}
	
	private void init(){
		mlist = new ArrayList<HashMap>();
		list = (ListView)findViewById(R.id.list);
		edt = (EditText)findViewById(R.id.edt);
		btn = (Button)findViewById(R.id.btn);
		adapter = new MyAdapter() ;
		list.setAdapter(adapter);
	}
	
	private void getData(){
		// Both values are captured on the main thread, so a later search or page request cannot
		// change what this thread asks for or how its reply is tagged.
		final int id = ++requestId;
		final int page = requestPage;
		new Thread(){
			public void run() {
				try{
					String str = getBody("JSONUserArriveServlet?QType=queryOpportunityList&managerId=" + getManagerId() + 
							"&projName="+ toStringJCE(projname) +"&pageNum="+page+"&latnId="+getLatnId()+"&sType=android");
					JSONArray jArr = new JSONArray(str);
					// An empty array and any exception end as message 2, which only shows the
					// no-data toast and leaves mlist and pageNum unchanged.
					if(jArr.length()>0){
						ArrayList<HashMap> rows = new ArrayList<HashMap>();
						for (int i = 0; i < jArr.length(); i++) {
							JSONObject item = (JSONObject)jArr.get(i);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("projId", item.optString("projId"));
							map.put("projName", item.optString("projName"));
							map.put("createDate", item.optString("createDate"));
							// The managerName field is stored under the managerId key, which
							// getView shows in txt3.
							map.put("managerId", item.optString("managerName"));
							map.put("projState", item.optString("projState"));
							// All rows are collected before the single message is sent, and the
							// handler appends them to mlist and notifies the adapter once per page.
							rows.add(map);
						}
						Message msg = new Message();
						msg.what = 1;
						msg.arg1 = id;
						msg.arg2 = page;
						msg.obj = rows;
						handler.sendMessage(msg);
					}else{
						Message msg = new Message();
						msg.what = 2;
						msg.arg1 = id;
						handler.sendMessage(msg);
					}
				}catch(Exception e){
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 2;
					msg.arg1 = id;
					handler.sendMessage(msg);
				}
			};
		}.start();
	}
	
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Replies to a request that a later one replaced are dropped.
			if (msg.arg1 != requestId) return;
			cancelLoadProgressDialog();
			switch (msg.what) {
			case 1:
				// pageNum advances only here, once a page's rows have arrived.
				pageNum = msg.arg2;
				mlist.addAll((ArrayList<HashMap>) msg.obj);
				adapter.notifyDataSetChanged();
				break;
			case 2:
				ToastUtil.showShortToast(getApplicationContext(), "无相关数据！");
				break;
			}
		};
	};
	private int listNum;
	private class MyAdapter extends BaseAdapter{
	

		@Override
		public int getCount() {
			// With pageNum 1 and 15 rows, size equals listNum, so the count is 16 and the
			// next-page row shows; with 9 rows the count is 9 and no next-page row appears.
			int listNum = pageNum * 15;
			return mlist.size() < listNum ? mlist.size() : mlist.size() + 1;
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
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			View view = null;
			ViewHolder holder;
			listNum = pageNum * 15;
			// The next-page row is inflated fresh and carries no tag, so a recycled view without a
			// tag is re-inflated below instead of being cast to ViewHolder.
			if (arg0 == listNum) {
				view = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.nextpage_list_layout, null);
			} else {
				if (arg1 == null || arg1.getTag() == null) {
					view = LayoutInflater.from(getApplicationContext()).inflate(
							R.layout.business_opportunity_follow_item, null);
					holder = new ViewHolder();
					holder.txt1 = (TextView) view.findViewById(R.id.txt1);
					holder.txt2 = (TextView) view.findViewById(R.id.txt2);
					holder.txt3 = (TextView) view.findViewById(R.id.txt3);
					holder.txt4 = (TextView) view.findViewById(R.id.txt4);
					holder.btn = (ImageView) view.findViewById(R.id.btn);
					view.setTag(holder);
				} else {
					view = arg1;
					holder = (ViewHolder) arg1.getTag();
				}

				Log.d("arg0", String.valueOf(arg0));
				Log.d("getCount()", String.valueOf(getCount()));
				HashMap<String, String> map = mlist.get(arg0);
				holder.txt1.setText(map.get("projName").toString());
				holder.txt2.setText(map.get("createDate").toString());
				holder.txt3.setText(map.get("managerId").toString());
				// projState codes 1 to 7 each select a fixed status label for txt4.
				if("1".equals(map.get("projState").toString())){
					holder.txt4.setText("发起");
				}else if("2".equals(map.get("projState").toString())){
					holder.txt4.setText("挂起");
				}else if("3".equals(map.get("projState").toString())){
					holder.txt4.setText("承接");
				}else if("4".equals(map.get("projState").toString())){
					holder.txt4.setText("签约");
				}else if("5".equals(map.get("projState").toString())){
					holder.txt4.setText("交付");
				}else if("6".equals(map.get("projState").toString())){
					holder.txt4.setText("同意");
				}else if("7".equals(map.get("projState").toString())){
					holder.txt4.setText("退回");
				}

			}
			return view;
		}
		
	}
	
	/**
	 * Holds a row's child views in the view's tag so a recycled row skips findViewById.
	 */
	class ViewHolder {
		TextView txt1,txt2,txt3,txt4;
		ImageView btn;
	 }

}
