/*
 * Lists the manager's dispatch definitions of one type, paged and optionally filtered by a name
 * keyword, and opens MDefineListDetailActivity for a tapped definition. defType comes from the
 * intent (default 2), sets the heading and goes into every query. queryDefineList fetches a page
 * on a worker thread and posts a message with the new list to mHandler, which swaps definelist on
 * the main thread and refreshes the single adapter. pageNum and keyWord hold the paging state
 * shared by the search button, the footer row and the handler. When started with launch
 * "thirdparty", Back exits the app through ExitApplication.
 */
package com.valvalio.appclient.activity.maintenance;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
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
import com.valvalio.appclient.aid.ExitApplication;
import com.valvalio.appclient.tools.JsonAConUtil;
import com.valvalio.appclient.tools.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 客户经理端的派单配置
 * */
public class MDefineListActivity extends JSONWadeActivity{
	
	private MyAdapter adapter;
	/**
	 * 1-based page last requested; the footer row sits at index JsonAConUtil.pageNums * pageNum.
	 */
	private  int pageNum = 1;
	private ListView definelistView;
	/**
	 * Starts empty so the adapter can count rows before the first reply; the handler replaces it
	 * as a whole.
	 */
	private List<Map<String,Object>> definelist;
	/**
	 * Sent as defType in each query and passed on to the detail screen; 2 and 3 set a heading, and
	 * other values leave the layout's text.
	 */
	private int defType;
	private EditText searchEdit;
	private Button iVCommon;
	/**
	 * Only the value "thirdparty" matters here; it changes how Back is handled in onKeyDown.
	 */
	private String launch;
	private TextView main_Tv;
	/** The keyword of the last search, kept for its next pages. */
	private String keyWord = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m_define_list);
		main_Tv = (TextView) findViewById(R.id.main_Tv);
		defType = getIntent().getIntExtra("defType", 2);
		launch = getIntent().getStringExtra("launch");
		if(defType == 2){
			main_Tv.setText("续约");
		}else if(defType == 3){
			main_Tv.setText("收欠");
		}
		definelist = new ArrayList<Map<String,Object>>();
		adapter = new MyAdapter();
		LinearLayout relative = (LinearLayout) findViewById(R.id.relative);
		relative.setVisibility(View.VISIBLE);
		definelistView = (ListView) findViewById(R.id.lv_definelist);
		definelistView.setAdapter(adapter);
		searchEdit = (EditText) findViewById(R.id.edit_param_value);
		TextView all_send = (TextView) findViewById(R.id.all_send);
		all_send.setVisibility(View.GONE);
		definelistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Footer index: with pageNums 10 on page 1, position 10 loads page 2.
				int listNum = JsonAConUtil.pageNums * pageNum; 
				if(position == listNum){
					showLoadProgressDialog();
					pageNum++;
					// Passing keyWord keeps later pages filtered like the first; it is "" until a
					// search runs.
					queryDefineList(pageNum,keyWord);
				}else{
					Intent mIntent =new Intent(MDefineListActivity.this,MDefineListDetailActivity.class);
					// A row index maps straight into definelist, because the footer is always the
					// last row.
					mIntent.putExtra("defId", String.valueOf(definelist.get(position).get("defId")));
					mIntent.putExtra("defType", defType);
					startActivity(mIntent);
				}
			}
		});
		iVCommon = (Button) findViewById(R.id.iVCommon);
		iVCommon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String searchStr = searchEdit.getText().toString();
				 if(StringUtil.isEmpty(searchStr)){
					Toast.makeText(MDefineListActivity.this, "请输入搜索关键字!", Toast.LENGTH_SHORT).show();
				}else{
					// A new search restarts at page 1, so its results replace the list instead of
					// being appended.
					pageNum = 1;
					keyWord = searchStr;
					queryDefineList(pageNum,searchStr);
				}
			}
		});
		// First load, with no keyword.
		queryDefineList(pageNum,"");
	}
	/**
	 * Fetches one page on a worker thread; the result is posted to mHandler and never applied
	 * here.
	 */
	private void queryDefineList(final int page,final String keyString) {
		showLoadProgressDialog();
		new Thread(){
			public void run() {
				super.run();
				try {
					String data = getBody("JSONUserArriveServlet?QType=queryCustomList&latnId=" 
							+ getLatnId() + "&managerId=" + getManagerId()
							+ "&pageNum=" + page + "&defName=" + toStringJCE(keyString) + "&defType=" + defType + "&sType=android");
					Log.e("wolf-------->", "queryDefineList data = " + data);
					final JSONArray array = new JSONArray(data);
					// This checks the field pageNum, not page. Every call passes pageNum, so both
					// have the same value. Page 1 replaces the list and later pages append to a
					// copy, which the handler puts in place on the main thread.
					final List<Map<String,Object>> newList = pageNum == 1 ? new ArrayList<Map<String,Object>>() : new ArrayList<Map<String,Object>>(definelist);
					if(array.length() > 0){
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							Map<String,Object> map = new HashMap<String, Object>();
							map.put("defName", obj.opt("defName"));
							map.put("defId", obj.opt("defId"));
							map.put("failureNum", obj.opt("failureNum"));
							map.put("endDate", obj.opt("endDate"));
							map.put("sendSingular", obj.opt("sendSingular"));
							map.put("createDate", obj.opt("createDate"));
							map.put("defCode", obj.opt("defCode"));
							map.put("completeNum", obj.opt("completeNum"));
							newList.add(map);
						}
						Message msg = new Message();
						msg.what = 1;
						msg.obj = newList;
						mHandler.sendMessage(msg);
					}else{
						// When page 1 is empty, message 2 puts the empty list in place, so its
						// notify clears the screen.
						Message msg = new Message();
						msg.what = 2;
						msg.obj = newList;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 3;
					// arg1 carries the failed page so the handler can tell whether pageNum still
					// points at it; page 3 failing while pageNum is 3 sets pageNum back to 2.
					msg.arg1 = page;
					mHandler.sendMessage(msg);
				}
			};
		}.start();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Other keys, and Back without the "thirdparty" launch, get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK&&"thirdparty".equals(launch)) {
			ActivityManager am=(ActivityManager)MDefineListActivity.this.getSystemService(Context.ACTIVITY_SERVICE);
			ExitApplication ea = ExitApplication.getInstance();
			ea.exit(am);
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	};
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// The dialog is cancelled for every message, the exception path included.
			progressDialog.cancel();
			switch (msg.what) {
			case 1:
				// Messages 1 and 2 both carry the whole list to show, already merged with earlier
				// pages.
				definelist = (List<Map<String,Object>>) msg.obj;
				adapter.notifyDataSetChanged();
				break;
			case 2:
				definelist = (List<Map<String,Object>>) msg.obj;
				adapter.notifyDataSetChanged();
				Toast.makeText(MDefineListActivity.this,"未查到相关数据", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				// A failed query keeps the page that was last shown.
				if (msg.arg1 > 1 && pageNum == msg.arg1) {
					pageNum = msg.arg1 - 1;
				}
				adapter.notifyDataSetChanged();
				Toast.makeText(MDefineListActivity.this,"查询失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
	class MyAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			// A full last page adds the next-page row, e.g. pageNums 10 on page 2: 20 rows give 21.
			return definelist.size() < JsonAConUtil.pageNums * pageNum ? definelist.size() : definelist.size() + 1;
		}
		@Override
		public Object getItem(int position) {
			// Valid only for positions below definelist.size(), so not for the footer index.
			return definelist.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			// The next-page row has no entry in the list.
			final Map<String,Object> mMap = position < definelist.size() ? definelist.get(position) : null;
			ViewHolder holder;
			if(getCount() != 0){
				int listNum = JsonAConUtil.pageNums * pageNum; 
				// The footer gets a fresh view with no holder each time, which is why the branch
				// below checks the tag type.
				if(position == listNum){
					convertView = 
							LayoutInflater.from(MDefineListActivity.this.getApplicationContext()).inflate(R.layout.nextpage_list_layout, null);
				}else{
					// a recycled next-page row carries no holder
					if(convertView == null || !(convertView.getTag() instanceof ViewHolder)){
						convertView = LayoutInflater.from(MDefineListActivity.this.getApplicationContext()).inflate(R.layout.define_list_item, null);
						holder = new ViewHolder();
						holder.sendId =  (TextView)convertView.findViewById(R.id.tv_send_id);
						holder.actThemeCont = (TextView) convertView.findViewById(R.id.act_theme_cont);
						holder.sendTimeCont = (TextView) convertView.findViewById(R.id.send_time_cont);
						holder.validityDateCont = (TextView) convertView.findViewById(R.id.validity_date_cont);
						holder.sendNumCont = (TextView) convertView.findViewById(R.id.send_num_cont);
						holder.replyNumCont = (TextView) convertView.findViewById(R.id.reply_num_cont);
						holder.failNumCont = (TextView) convertView.findViewById(R.id.fail_num_cont);
						convertView.setTag(holder);
					}else{
						holder = (ViewHolder)convertView.getTag();
					}
					// Values missing from the JSON show as the text "null" through String.valueOf.
					holder.sendId.setText(String.valueOf(mMap.get("defCode")));
					//活动主题
					holder.actThemeCont.setText(String.valueOf(mMap.get("defName")));
					//派发时间
					holder.sendTimeCont.setText(String.valueOf(mMap.get("createDate")));
					//有效期限
					holder.validityDateCont.setText(String.valueOf(mMap.get("endDate")));
					//派发总数
					holder.sendNumCont.setText(String.valueOf(mMap.get("sendSingular")));
					//回复单数
					holder.replyNumCont.setText(String.valueOf(mMap.get("completeNum")));
					//失败个数
					holder.failNumCont.setText(String.valueOf(mMap.get("failureNum")));
				}
				view = convertView;
			}
			return view;
		}
	}
	/**
	 * Holds a row's text views in its tag so that a recycled row skips findViewById.
	 */
	private class ViewHolder{
		private TextView sendId;
		private TextView actThemeCont;
		private TextView sendTimeCont;
		private TextView validityDateCont;
		private TextView sendNumCont;
		private TextView replyNumCont;
		private TextView failNumCont;
	}
}
