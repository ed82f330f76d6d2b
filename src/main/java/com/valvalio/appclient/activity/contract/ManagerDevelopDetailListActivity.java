/*
 * Shows a paged list of users whose service changed in the manager's area for one statistics
 * cycle. The kind of change (new, lost or complaint) comes from the launching intent's "flag"
 * extra. onCreate reads the extras in init and loads page 1 through queryBranchServChangeList,
 * which fetches and parses JSON on a worker thread and posts rows to mHandler as what 2, or as
 * what 1 when the result is empty or the request fails. On the main thread, the handler builds or
 * extends the adapter and installs a click listener that either loads the next page or opens the
 * tapped service. The pageNum field is the shared page cursor: the listener raises it before a
 * request, and the handler lowers it when that page comes back empty.
 */
package com.valvalio.appclient.activity.contract;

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
import com.valvalio.appclient.activity.archive.ServMsgMainActivity;
import com.valvalio.appclient.control.CommonListAdapter4;
import com.valvalio.appclient.tools.JsonAConUtil;
import com.valvalio.appclient.tools.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 区域用户变动明细清单
 */
public class ManagerDevelopDetailListActivity extends JSONWadeActivity {
	
	private ListView lv;
	private CommonListAdapter4 simpleAdapter4;
	private List<Map<String, Object>> list_Info;
	/**
	 * Scratch holders the loader thread reuses for each parsed row and JSON object; a fresh
	 * HashMap is assigned per row, so rows already added are not overwritten.
	 */
	private Map<String, Object> item;
	private JSONArray array;
	private JSONObject obj;
	private TextView txt_param_name2;
	/**
	 * Both extras are read once in init and passed unchanged into every page request.
	 */
	private String flag;
	private String statCycleId;
	/**
	 * 1-based index of the last page requested; it must match the pages actually shown, because
	 * the load-more row position is computed from it.
	 */
	private int pageNum = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manager_develop_detail_list);
		init();
		initMenu(this, 2);
		/* 加载用户清单 */
		queryBranchServChangeList(pageNum, flag, statCycleId);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.d("test", "run resume mothed");
	}

	/**
	 * Must run before the first query, because it fills flag and statCycleId. An unmatched or
	 * missing flag leaves the header text as set by the layout.
	 */
	private void init() {
		lv = (ListView) findViewById(R.id.listCommonValue);
		txt_param_name2 = (TextView)findViewById(R.id.txt_param_name2);
		this.flag = getIntent().getStringExtra("flag");	
		this.statCycleId = getIntent().getStringExtra("statCycleId");
		if ("1".equals(flag)) {
			txt_param_name2.setText("新增用户");
		} else if ("2".equals(flag)) {
			txt_param_name2.setText("减少用户");
		} else if ("3".equals(flag)) {
			txt_param_name2.setText("用户投诉");
		}
	}
	
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The progress dialog opened by showLoadProgressDialog is closed here for every
			// result, whether the page arrived or not.
			if (progressDialog != null&& progressDialog.isShowing()) {
				progressDialog.cancel();
			}
			switch (msg.what) {
			case 1:
				// An empty or failed later page keeps the shown rows and steps back a page.
				if (pageNum != 1) {
					pageNum--;
				} else {
					// Nothing has loaded for the first page, so the list is hidden instead of
					// showing an empty adapter.
					lv.setVisibility(View.GONE);
				}
				Toast.makeText(ManagerDevelopDetailListActivity.this,
						"未查到相关数据清单", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				lv.setVisibility(View.VISIBLE);
				if(pageNum != 1){
					list_Info.addAll((List<Map<String, Object>>) msg.obj);
					// The adapter is told the new page count so it can place its trailing
					// load-more row after the appended rows.
					simpleAdapter4.setPageNum(pageNum);
					simpleAdapter4.notifyDataSetChanged();
				}else{
					// Page 1 replaces the backing list and creates a new adapter, so a reload
					// starts from a clean list.
					list_Info = (List<Map<String, Object>>) msg.obj;
					simpleAdapter4 = new CommonListAdapter4(ManagerDevelopDetailListActivity.this, list_Info, pageNum);
					lv.setAdapter(simpleAdapter4);
				}

				// Reinstalled after each page; because it reads the pageNum field at click time,
				// it always uses the current page count.
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The load-more row sits just after the loaded rows. For example, with
						// JsonAConUtil.pageNums at 10 and pageNum at 2, position 20 loads page 3,
						// and positions 0 to 19 open detail.
						int pageNums = JsonAConUtil.pageNums * pageNum;
						// 最后一行为"加载更多"
						if (position == pageNums) {
							pageNum++;
							queryBranchServChangeList(pageNum, flag, statCycleId);
						} else {
							Intent intent = new Intent(ManagerDevelopDetailListActivity.this, ServMsgMainActivity.class);
							// The hidden "value" entry holds the row's servId, which is passed to
							// the detail screen.
							intent.putExtra("servId", list_Info.get(position).get("value").toString());
							startActivity(intent);
						}
					}
				});

				break;
			}
		}
	};

	/* 获取服务变化用户列表 */
	public void queryBranchServChangeList(final int pageNum, final String flag, final String statCycleId) {
		showLoadProgressDialog();
		new Thread() {
			public void run() {
				super.run();
				try {
					// Rows are handed to mHandler, which starts a new list for page 1 and appends
					// later pages to the list already on screen.
					List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
					// The relative URL is resolved by getBody from the base class. latnId and
					// areaId come from the logged-in user's context, not from the intent.
					String url = "JSONServ?QType=QServListByArea&latnId="
									+ getLatnId() + "&flag=" + flag + "&statCycleId=" + statCycleId + "&areaId=" + getAreaID() + "&pageNum=" + pageNum;
					String result = getBody(url);

					Log.i("queryBranchServChangeList:", url);
					// A response that is not a JSON array throws, and the catch below reports it
					// the same way as an empty page.
					array = new JSONArray(result);
					if (array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							obj = array.getJSONObject(i);
							item = new HashMap<String, Object>();
							// servId, servName, accNbr and typeNm must be present in each object,
							// because getString throws on a missing key and the whole page then
							// fails.
							String value = StringUtil.toNotNullString(obj.getString("servId"));
							String paramValue1 = "  "
									+ StringUtil.toNotNullString(obj.getString("servName"));
							String paramValue2 = "  " + StringUtil.toNotNullString(obj.getString("accNbr"));
							String paramValue3 = "  " + obj.getString("servAddr");
							String paramValue4 = "  " + StringUtil.toNotNullString(obj.getString("typeNm"));
							item.put("paramValue1", paramValue1);
							item.put("paramValue2", paramValue2);
							item.put("paramValue3", paramValue3);
							item.put("paramValue4", paramValue4);
							item.put("value", value);
							rows.add(item);
						}
						Message msg = new Message();
						msg.what = 2;
						msg.obj = rows;
						mHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 1;
						mHandler.sendMessage(msg);
					}

				} catch (Exception e) {
					e.printStackTrace();
					// Failures reuse what 1, so the handler steps pageNum back just as it does for
					// an empty page.
					mHandler.sendEmptyMessage(1);
				}

			}

		}.start();
	}

}
