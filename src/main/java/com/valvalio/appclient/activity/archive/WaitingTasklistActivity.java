/*
 * Lists the current manager's pending work orders one page at a time and opens WaitWorkActivity
 * for the order tapped. queryWaitTaskList fetches page pageNum on a worker thread and builds or
 * extends waitTaskList. mHandler then copies that list into listViewList for the adapter on the
 * main thread. Tapping the row just past the loaded full pages advances pageNum and fetches the
 * next page, and a failed or empty page rolls pageNum back.
 */
package com.valvalio.appclient.activity.archive;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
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

public class WaitingTasklistActivity extends JSONWadeActivity{

	/**
	 * A page number that starts at 1 and is sent to the server; the load-more tap raises it, and
	 * it is lowered again when that page returns nothing.
	 */
	private int pageNum = 1;
	private ListView waitingTasklistView;
	private WaitTaskListAdapt adapter;
	/**
	 * Filled by the worker thread, it holds every row from all pages loaded so far.
	 */
	private List<Map<String, Object>> waitTaskList;
	/**
	 * The list the adapter displays; it changes only in mHandler, which replaces its contents with
	 * a whole copy of waitTaskList.
	 */
	private List<Map<String, Object>> listViewList = new ArrayList<Map<String, Object>>();
	private String workFlag;
	private String flowId;

	private Handler mHandler = new Handler() {
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			progressDialog.cancel();
			switch (msg.what) {
			case 1:
				switch (pageNum) {
				// Page 1 builds a new adapter and replaces any earlier one; later pages keep the
				// adapter and give it the new page number before refreshing.
				case 1:
					listViewList.clear();
					listViewList.addAll(waitTaskList);
					adapter = new WaitTaskListAdapt(WaitingTasklistActivity.this, listViewList, pageNum);
					waitingTasklistView.setAdapter(adapter);
					break;
				default:
					listViewList.clear();
					listViewList.addAll(waitTaskList);
					adapter.setPageNum(pageNum);
					adapter.notifyDataSetChanged();
					break;
				}
				break;
			case 2:
				Toast.makeText(WaitingTasklistActivity.this, "未查到相关数据", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
	
	
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.waiting_task_list);
		
		
		waitingTasklistView = (ListView) findViewById(R.id.lv_waiting_tasklist);
		
		waitingTasklistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// For example, with pageNums 10 after page 1, rows 0 to 9 are orders and a tap at
				// 10 loads page 2; after page 2 the trigger moves to 20.
				if (position == (JsonAConUtil.pageNums * pageNum)) {
					showLoadProgressDialog();
					pageNum ++ ;
					queryWaitTaskList();
					System.out.println("1:1:1");
				}else {
					// The position indexes waitTaskList directly, the same rows in the same order
					// that were copied into listViewList.
					workFlag = waitTaskList.get(position).get("workFlag").toString().trim();
                    flowId = waitTaskList.get(position).get("flowId").toString();
					Intent mIntent = new Intent(WaitingTasklistActivity.this, WaitWorkActivity.class);
					mIntent.putExtra("workId", waitTaskList.get(position).get("workId").toString());
					mIntent.putExtra("workFlag", workFlag);
                    mIntent.putExtra("flowId",flowId);
					startActivity(mIntent);
				}
			}
		});
		
		queryWaitTaskList();
	};
	
	
	
	private void queryWaitTaskList() {
		showLoadProgressDialog();
		new Thread(){
			public void run() {
				super.run();
				try {
					String paramUrl = "JSONUserArriveServlet?QType=queryUpcomingMaintainSingleCountsList&managerId="+getManagerId()
							+"&pageNum="+pageNum+"&sType=android";
					String data = getBody(paramUrl);
					Log.e("wolf-------->", "queryDefineList data = "+data);
					JSONArray arr = new JSONArray(data);
					// Page 1 starts a new list and later pages append to the existing one, so ten
					// rows per page give 10, then 20.
					waitTaskList = pageNum == 1 ? new ArrayList<Map<String, Object>>() : waitTaskList;
					if (arr.length() > 0 ) {
						for (int i = 0; i < arr.length(); i++) {
							JSONObject obj = arr.getJSONObject(i);
							Map<String, Object> map = new HashMap<String, Object>();

							map.put("flowId", obj.opt("flowId"));
							map.put("servType", obj.opt("servType"));
							map.put("createDate", obj.opt("createDate"));
							map.put("workId", obj.opt("workId"));
							map.put("createManager", obj.opt("createManager"));
							map.put("workType", obj.opt("workType"));
							map.put("finishDate", obj.opt("finishDate"));
							map.put("state", obj.opt("state"));
							map.put("workFlag", obj.opt("workFlag"));
							map.put("title", obj.opt("title"));
							waitTaskList.add(map);
						}
						Message msg = new Message();
						msg.what = 1;
						mHandler.sendMessage(msg);
					} else {
						// Rolling back means the next load-more tap asks for the same page again;
						// for example, an empty page 3 leaves pageNum at 2 and the trigger row
						// stays at 20.
						if (pageNum > 1) {
							pageNum --;
						}
						Message msg = new Message();
						msg.what = 2;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// An error rolls back the page in the same way, so the failed page can be
					// requested again.
					if (pageNum > 1) {
						pageNum --;
					}
					Message msg = new Message();
					msg.what = 2;
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}
	
}
