/*
 * Shows a paged list of services for the user's area. The list is chosen by the flag and
 * statCycleId extras sent by BranchViewActivity. Each page is fetched on a worker thread; every
 * JSON object becomes a row map with paramValue1 to paramValue4 and value, the service id.
 * mHandler gets message 2 with the rows, or message 1 if the page is empty or failed. Page 1
 * replaces the adapter, and later pages append to list_Info. A tap after the last row loads the
 * next page, and a tap on a row opens ServMsgMainActivity with that servId.
 */
package com.valvalio.appclient.activity.archive;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.control.CommonListAdapter4;
import com.valvalio.appclient.tools.JsonAConUtil;
import com.valvalio.appclient.tools.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BranchViewServListActivity extends JSONWadeActivity {
	private String flag;
	private String statCycleId;
	private ListView lv;
	private List<Map<String, Object>> list_Info;
	private JSONArray array;
	private CommonListAdapter4 simpleAdapter4;
	private TextView txt_param_name2;
	private JSONObject obj;
	private Map<String,Object> item;

	/**
	 * One-based number of the page shown last. A tap on the load-more position raises it before
	 * the request, and message 1 lowers it again on any page after the first.
	 */
	private int pageNum = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_branchview_servlist);
		init();
		initMenu(this, 2);
		queryBranchServChangeList(pageNum,flag,statCycleId);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("test", "run resume mothed");
	}

	/**
	 * Must run before the first query, which needs flag and statCycleId from the intent. An
	 * unknown flag leaves the title the layout gives.
	 */
	private void init() {
		lv = (ListView) findViewById(R.id.listCommonValue);
		txt_param_name2 = (TextView)findViewById(R.id.txt_param_name2);
		flag = getIntent().getStringExtra("flag");
		statCycleId = getIntent().getStringExtra("statCycleId");

		//判断传过来的flag参数
		if("1".equals(flag)){
			txt_param_name2.setText("新增用户");
		}else if("2".equals(flag)){
			txt_param_name2.setText("减少用户");
		}else if("3".equals(flag)){
			txt_param_name2.setText("用户投诉");
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Closes the dialog that queryBranchServChangeList opened.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.cancel();
			}
			switch (msg.what) {
			// An empty first page hides the list. An empty later page undoes the increment so the
			// next tap asks for the same page again; for example, an empty page 3 sets pageNum
			// back to 2.
			case 1:
				if (pageNum == 1) {
					lv.setVisibility(View.GONE);
				} else {
					pageNum--;
				}
				Toast.makeText(BranchViewServListActivity.this, "未查到相关数据清单", Toast.LENGTH_SHORT).show();
				break;
			// Page 1 gets a new adapter over the new rows. Later pages are added to list_Info, and
			// the adapter is told the page number before it is refreshed.
			case 2:
				lv.setVisibility(View.VISIBLE);
				@SuppressWarnings("unchecked")
				List<Map<String, Object>> pageItems = (List<Map<String, Object>>) msg.obj;
				if (pageNum != 1) {
					list_Info.addAll(pageItems);
					simpleAdapter4.setPageNum(pageNum);
					simpleAdapter4.notifyDataSetChanged();
				} else {
					list_Info = pageItems;
					simpleAdapter4 = new CommonListAdapter4(BranchViewServListActivity.this, list_Info,pageNum);
					lv.setAdapter(simpleAdapter4);
				}
				
				//点击事件 下一页的转跳实现
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// A tap at position list_Info.size(), after the last row, loads the next
						// page instead of opening a service. For example, with pageNums 10 on
						// page 1 and 11 rows that is position 11.
						int listNum= JsonAConUtil.pageNums * pageNum;
						if(position == list_Info.size()){
							//新一页数据查询
							pageNum ++;
							queryBranchServChangeList(pageNum,flag,statCycleId);
						}else{
							//进行正常页面的跳转
							Intent intent = new Intent(BranchViewServListActivity.this, ServMsgMainActivity.class);
							// value holds the servId stored for this row.
							intent.putExtra("servId", list_Info.get(position).get("value").toString());
							startActivity(intent);
						}
					}
				});
				break;
			}
		}
	};

	/**
	 * The parameters hide the fields of the same names, so the request uses the page number, flag
	 * and cycle passed in at call time.
	 */
	public void queryBranchServChangeList(final int pageNum,final String flag,final String statCycleId) {
		showLoadProgressDialog();
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					List<Map<String, Object>> pageItems = new ArrayList<Map<String, Object>>();
					String jsonUrl = "JSONServ?" + "QType=QServListByArea" + "&latnId=" + getLatnId()+"&flag="+flag+"&statCycleId="+statCycleId+"&areaId="+getAreaID()+"&pageNum="+pageNum;
					String result = getBody(jsonUrl);
					Log.i("queryBranchServChangeList:",jsonUrl);
					//字符串转化为JSONArray 
					array = new JSONArray(result);
					// An empty page sends message 1, which hides the list on page 1.
					if (array.length() > 0) {
						//数组不为空
						for (int i = 0; i < array.length(); i++) {
							// obj and item are fields reused for each row. Each row is a new map,
							// so rows already added are not changed.
							obj = array.getJSONObject(i);
							item = new HashMap<String, Object>();
							//获取具体的每个服务的id
							String value = StringUtil.toNotNullString(obj.getString("servId"));
							// Each shown value is prefixed with two spaces. servAddr is not passed
							// through toNotNullString the way the other values are.
							String paramValue1 = "  "+StringUtil.toNotNullString(obj.getString("servName"));
							String paramValue2 = "  "+StringUtil.toNotNullString(obj.getString("accNbr"));
							String paramValue3 = "  "+obj.getString("servAddr");
							String paramValue4 = "  "+StringUtil.toNotNullString(obj.getString("typeNm"));
							//存入集合中
							item.put("paramValue1", paramValue1);
							item.put("paramValue2", paramValue2);
							item.put("paramValue3", paramValue3);
							item.put("paramValue4", paramValue4);
							item.put("value", value);
							pageItems.add(item);
						}
						Message msg = new Message();
						msg.what = 2;
						msg.obj = pageItems;
						mHandler.sendMessage(msg);
					} else {
						//数组为空
						Message msg = new Message();
						msg.what = 1;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 1;
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}

}
