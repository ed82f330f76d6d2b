/*
 * Shows a paged list of grids, each with a count, for the defId and defType passed in the starting
 * intent, and opens a content list for the grid the user taps. onCreate wires up the list and
 * issues the first query. queryDefineList fetches one page on a worker thread, builds the full
 * list to show and posts it to mHandler, which swaps it into definelist and refreshes Myadpter.
 * pageNum is shared by all of them: the adapter uses it to decide whether a trailing next-page row
 * exists, the click listener advances it, and the handler steps it back after a failed query.
 */
package com.valvalio.appclient.activity.maintenance;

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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.tools.JsonAConUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MDefineListDetailActivity extends JSONWadeActivity {
	/**
	 * Current page, starting at 1; each page holds JsonAConUtil.pageNums rows, so pageNum times
	 * that is the position of the next-page row.
	 */
	private int pageNum = 1;
	/**
	 * Stays empty when the intent carries no defId, and is then sent as an empty query value.
	 */
	private String defId = "";
	/**
	 * Every row loaded so far, across pages; the handler replaces it as a whole and nothing
	 * modifies it in place.
	 */
	private List<Map<String, Object>> definelist;
	private ListView definelistView;
	private Myadpter adapter;
	private EditText searchEdit;
	private int defType;
	private TextView main_Tv;
	private Button iVCommon;
	/**
	 * Runs on the main thread. Worker threads post 1 when rows were added and 2 when the page came
	 * back empty. Both put the list they carry in place, close the progress dialog and refresh it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progressDialog.cancel();
			switch (msg.what) {
				case 1:
					definelist = (List<Map<String, Object>>) msg.obj;
					adapter.notifyDataSetChanged();
					break;
				case 2:
					definelist = (List<Map<String, Object>>) msg.obj;
					adapter.notifyDataSetChanged();
					Toast.makeText(MDefineListDetailActivity.this, "未查到相关数据", Toast.LENGTH_SHORT).show();
					break;
				case 3:
					// A failed query keeps the page that was last shown.
					if (msg.arg1 > 1 && pageNum == msg.arg1) {
						pageNum = msg.arg1 - 1;
					}
					adapter.notifyDataSetChanged();
					Toast.makeText(MDefineListDetailActivity.this, "查询失败", Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m_define_list);
		
		main_Tv = (TextView)findViewById(R.id.main_Tv);
		// A missing defType defaults to 2; only 2 and 3 change the title, and any other value
		// keeps the layout's text.
		defType = getIntent().getIntExtra("defType", 2);
		if (getIntent().getStringExtra("defId")!=null) {
			defId = getIntent().getStringExtra("defId");
		}
		if (defType==2) {
			main_Tv.setText("续约");
		}else if (defType==3) {
			main_Tv.setText("收欠");
		}
		
        
        LinearLayout layout= (LinearLayout)findViewById(R.id.relative);
        definelistView = (ListView)findViewById(R.id.lv_definelist);
        definelist = new ArrayList<Map<String,Object>>();
        adapter = new Myadpter();
        definelistView.setAdapter(adapter);
        searchEdit = (EditText)findViewById(R.id.edit_param_value);
        //全部下发按钮
        TextView all_send_btn = (TextView)findViewById(R.id.all_send);
        all_send_btn.setVisibility(View.GONE);
        //列表项点击事件
        definelistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
        		// Matches the extra row Myadpter appends once the list fills the current page,
        		// e.g. pageNums 10 on page 1 makes position 10 the next-page row.
        		int listNum = JsonAConUtil.pageNums * pageNum;
        		if (position == listNum) {  //--------------------下一页操作
					showLoadProgressDialog();
					// Advanced before the query so the worker treats the result as a later page
					// and appends it; if the query fails, the handler moves it back.
					pageNum += 1;
					queryDefineList(pageNum, "");
				}else {
					Intent mIntent = new Intent(MDefineListDetailActivity.this, MDefineContentListActivity.class);
					mIntent.putExtra("defId", defId);
					// gridId is whatever the JSON held, so String.valueOf turns a missing value
					// into the text "null".
					mIntent.putExtra("gridId", String.valueOf(definelist.get(position).get("gridId")));
					startActivity(mIntent);
				}
               
            }
        });
        
        queryDefineList(pageNum, "");
	}
	
	
	
	
	/**
	 * Fetches one page by its number and reports the outcome to mHandler as message 1, 2 or 3; the
	 * network call runs on a new thread, off the main thread.
	 */
	private void queryDefineList(final int page, String keyString){
		showLoadProgressDialog();
		new Thread(){
			public void run() {
				super.run();
				try {
					String data = getBody("JSONUserArriveServlet?" +
							"QType=queryRenewalLessIncome" +
							"&latnId=" + getLatnId() + 
							"&managerId=" + getManagerId() + 
							"&pageNum=" + page +
							"&defId=" + defId +
							"&defType="+defType+
							"&sType=android");
					Log.e("wolf-------->", "queryDefineList data = "+data);
					
					//解析json数据
					JSONArray jsonArry = new JSONArray(data);
					// Page 1 starts a fresh list and later pages append to a copy of it. This reads
					// the pageNum field, which callers set before passing the same value as page.
					final List<Map<String,Object>> newList = pageNum==1?new ArrayList<Map<String,Object>>():new ArrayList<Map<String,Object>>(definelist);
					// An empty page still posts its list: on page 1 that clears the display, and
					// on a later page it keeps the rows already shown.
					if(jsonArry.length()>0){
						for (int i = 0; i < jsonArry.length(); i++) {
							JSONObject obj = jsonArry.getJSONObject(i);
							Map<String, Object> map = new HashMap<String, Object>();
							// opt leaves null for absent keys, and getView renders those through
							// String.valueOf as "null".
							map.put("counts", obj.opt("counts"));
							map.put("gridName", obj.opt("gridName"));
							map.put("gridId", obj.opt("gridId"));
							newList.add(map);
						}
						Message msg = new Message();
						msg.what = 1;
						msg.obj = newList;
						mHandler.sendMessage(msg);
					}else {
						Message msg = new Message();
						msg.what =2;
						msg.obj = newList;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 3;
					msg.arg1 = page;
					mHandler.sendMessage(msg);
				}
			};
		}.start();
	}
	
	/**
	 * Caches a row's two TextViews in its tag so a reused view skips the lookups.
	 */
	private static class ViewHolder{
		private TextView gridName;
		private TextView counts;
	}
	
	class Myadpter extends BaseAdapter{

		@Override
		public int getCount() {
			// A full last page adds the next-page row, e.g. pageNums 10 on page 2: 20 rows give 21.
			return definelist.size() < JsonAConUtil.pageNums * pageNum ? definelist.size() : definelist.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return definelist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			ViewHolder holder = null;
			// The next-page row has no entry in the list.
			Map<String, Object> mMap = position < definelist.size() ? definelist.get(position) : null;
			if (getCount()!=0) {
				int listNum = JsonAConUtil.pageNums * pageNum;
				if (position == listNum) {
					// The next-page row is inflated fresh each time and gets no tag, which is why
					// item rows check the tag before reusing a view.
					view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.nextpage_list_layout, null);
				} else {
					// a recycled next-page row carries no holder
					if (convertView==null || !(convertView.getTag() instanceof ViewHolder)) {
						convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.mdefine_list_item, null);
						holder = new ViewHolder();
						holder.gridName = (TextView)convertView.findViewById(R.id.gridname);
						holder.counts = (TextView)convertView.findViewById(R.id.counts);
						convertView.setTag(holder);
					}else {
						holder = (ViewHolder)convertView.getTag();
					}
					view = convertView;
					holder.gridName.setText(String.valueOf(mMap.get("gridName")));
					holder.counts.setText(String.valueOf(mMap.get("counts")));
				}
			}
			return view;
		}
	}
}
