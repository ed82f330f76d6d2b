/*
 * Lists the current day's development records page by page, 15 rows to a page. getData fetches one
 * page on a worker thread and posts its rows to handler, which appends them to mlist on the UI
 * thread. MyAdapter shows mlist and, once its size reaches pageNum*15, one extra next-page row.
 * Tapping that row advances pageNum and fetches again; tapping a data row opens the service detail
 * screen for its serv_id.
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

public class DayDevelopActivity extends JSONWadeActivity{

	private TextView main_Tv;
	private ListView list;
	private MyAdapter adapter;
	private Holder holder;
	private ArrayList<HashMap<String, String>> mlist;
	private String statCycle;
	private int listNum;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.month_develop_activity);
		mlist = new ArrayList<HashMap<String, String>>();
		Calendar c = Calendar.getInstance();
		// statCycle is today's date as eight digits, year then month then day. It is fixed at
		// creation, so every page comes from the same day even if the screen stays open past
		// midnight.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
		statCycle = df.format(c.getTime());
		init();
		showLoadProgressDialog();
		getData();
	}

	private void init() {
		main_Tv = (TextView)findViewById(R.id.main_Tv);
		main_Tv.setText("协销日发展");
		list = (ListView)findViewById(R.id.list);
		adapter = new MyAdapter();
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// With pageNum 1 the next-page row is position 15, just after rows 0 to 14.
				int listNum = pageNum*15;
				if(arg2==listNum){
					// pageNum rises before the refresh, so getCount hides the next-page row until
					// the new page arrives and the count reaches pageNum*15 again.
					pageNum++;
					adapter.notifyDataSetChanged();
					showLoadProgressDialog();
					getData();
				}else{
					Intent mIntent = new Intent(DayDevelopActivity.this,ServMsgMainActivity.class);
					mIntent.putExtra("servId", mlist.get(arg2).get("serv_id").toString());
					startActivity(mIntent);
				}
			}
		});
	}
	
	/**
	 * Page counter shared by the click handler, the adapter and the request; it changes on the UI
	 * thread, in the click handler and in handler.
	 */
	private int pageNum = 1;
	/**
	 * Runs off the UI thread; handler gets 1 with the page's rows to append to mlist, 7 when the
	 * page was empty or the request or parse failed.
	 */
	private void getData(){
		new Thread(){
			@Override
			public void run() {
				super.run();
				try {
					// pageNum is read when the thread runs; it is the only part of the query that
					// changes between requests.
					String body = getBody("IMCss?sqlName=DevelopListByDay&areaId="+getAreaID()+"&latnId="+getLatnId()+"&statCycle="+statCycle+"&pageNum="+pageNum);
					Log.d("body",body);
					JSONArray array = new JSONArray(body);
					if(array.length()>0){
						ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
						for(int i = 0;i<array.length();i++){
							JSONObject obj = (JSONObject) array.get(i);
							HashMap<String, String> hashMap = new HashMap<String, String>();
							hashMap.put("acc_nbr", obj.optString("acc_nbr"));
							hashMap.put("serv_name", obj.optString("serv_name"));
							hashMap.put("serv_addr", obj.optString("serv_addr"));
							hashMap.put("prod_spec_name", obj.optString("prod_spec_name"));
							hashMap.put("serv_id", obj.optString("serv_id"));
							rows.add(hashMap);
						}	
						Message msg = new Message();
						msg.what = 1;
						msg.obj = rows;
						handler.sendMessage(msg);
					}else{
						// An empty page carries no arg2, so handler keeps pageNum advanced and the
						// next-page row stays hidden.
						Message msg = new Message();
						msg.what = 7;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 7;
					// arg2 1 tells handler this was a failure rather than an empty page.
					msg.arg2 = 1;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}
	class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			int listNum = pageNum*15;
			// For example, 15 loaded rows at page 1 give 16 items, and 20 rows at page 2 give 20
			// with no next-page row.
			return mlist.size()<listNum?mlist.size():mlist.size()+1;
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
			listNum = pageNum*15;
			
			View view = arg1;
			// The next-page row is inflated fresh each time and skips the row binding.
			if(arg0 == listNum){
				view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.nextpage_list_layout, null);
			}else{
				if (view == null || view.getTag() == null) {
					view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.month_develop_detail_item, null);
		            holder =new Holder();
		            holder.textview_01 = (TextView)view.findViewById(R.id.acc_nbr);
		            holder.textview_02 = (TextView)view.findViewById(R.id.serv_name);
		            holder.textview_03 = (TextView)view.findViewById(R.id.serv_addr);
		            holder.textview_04 = (TextView)view.findViewById(R.id.prod_spec_name);
		        } else {
		            holder = (Holder) view.getTag();
		        }
				// optString stored every key, so each of these lookups finds a value for every
				// loaded row.
				holder.textview_01.setText(StringUtil.toNotNullString(mlist.get(arg0).get("acc_nbr").toString()));
				holder.textview_02.setText(StringUtil.toNotNullString(mlist.get(arg0).get("serv_name").toString()));
				holder.textview_03.setText(StringUtil.toNotNullString(mlist.get(arg0).get("serv_addr").toString()));
				holder.textview_04.setText(StringUtil.toNotNullString(mlist.get(arg0).get("prod_spec_name").toString()));
			}
			return view;
		}
		
	}
	private class Holder {
		private TextView textview_01;
		private TextView textview_02;
		private TextView textview_03;
		private TextView textview_04;
	}
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// There is no generation check here, so any page that arrives is appended.
				mlist.addAll((ArrayList<HashMap<String, String>>) msg.obj);
				cancelLoadProgressDialog();
	    		adapter.notifyDataSetChanged();
				break;
			// 7 hides the progress dialog and shows a toast; rows already loaded stay in the
			// list.
			case 7:
				cancelLoadProgressDialog();
				// A failed later page steps back, so its next-page row shows again for a retry.
				if(msg.arg2 == 1 && pageNum > 1){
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

}
