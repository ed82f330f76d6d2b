/*
 * Shows a paged list of speed-test user records for the grid and stat cycle passed in the intent.
 * onCreate reads both ids, hides the type row and day spinner, and asks for page 1.
 * queryManagerDevelopDetail fetches a page on a worker thread, turns each JSON object into a map
 * of labelled strings, and posts the rows to mHandler. On the UI thread, the handler either starts
 * the list or appends to it, and tapping the trailing row fetches the next page. The pageNum field
 * is shared by the handler, the click listener and each request.
 */
package com.valvalio.appclient.activity.archive;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.control.CommonListAdapterH;
import com.valvalio.appclient.tools.JsonAConUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BranchReachHealthListActivity extends JSONWadeActivity {
	private ListView listProductValue;
	private List<Map<String, Object>> interHealthGridDatas;
	private CommonListAdapterH simpleAdapterProduct;
	private JSONArray interHealthGrid;
	private JSONObject objHealthGrid;
	private int mYear;
	private int mMonth;
	private int mDay;
	private String statcycle;
	private String girdId;
	private TextView title;
	private RelativeLayout relativeLayoutType ;
	private int pageNum = 1;
	private Spinner mdaySpinner;
	//监听消息
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.cancel();
			}
			// What 1 means the page came back empty or could not be loaded, which hides the list
			// on the first page. What 2 carries the rows of the page in msg.obj.
			switch (msg.what) {
			case 1:
				if (pageNum == 1) {
					listProductValue.setVisibility(View.GONE);
				}
				Toast.makeText(BranchReachHealthListActivity.this, "未查到相关数据", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				@SuppressWarnings("unchecked")
				List<Map<String, Object>> rows = (List<Map<String, Object>>) msg.obj;
				listProductValue.setVisibility(View.VISIBLE);
				// Page 1 replaces the list and builds a new adapter. Later pages append to the
				// same list, then pass the new page number to the adapter and refresh it.
				if (pageNum != 1) {
					interHealthGridDatas.addAll(rows);
					simpleAdapterProduct.setPageNum(pageNum);
					simpleAdapterProduct.notifyDataSetChanged();
				} else {
					interHealthGridDatas = rows;
					simpleAdapterProduct = new CommonListAdapterH(BranchReachHealthListActivity.this, interHealthGridDatas,pageNum);
					listProductValue.setAdapter(simpleAdapterProduct);
				}
				
				// A new listener is set after every page and replaces the previous one; each one
				// reads the current pageNum field.
				listProductValue.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
						// the row after the last loaded item requests the next page
						int listNum = JsonAConUtil.pageNums * pageNum;
						// For example, if JsonAConUtil.pageNums were 20, pageNum 2 and 41 rows
						// were loaded, position 41 (the 42nd row) asks for page 3.
						if (position == interHealthGridDatas.size()) {
							showLoadProgressDialog();
							// The page number is raised before the request, and the request reads
							// it back through its parameter.
							pageNum += 1;
							queryManagerDevelopDetail(pageNum);
						}
					}
				});
				break;
			}
		}
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.branch_reach_health_gird);
		listProductValue = (ListView) findViewById(R.id.listProductValue);
		statcycle=getIntent().getStringExtra("statCycleId");
		girdId=getIntent().getStringExtra("gridId");
		title=(TextView) findViewById(R.id.title);
		title.setText("测速用户清单");
		relativeLayoutType=(RelativeLayout) findViewById(R.id.RelativeLayout_type);
		relativeLayoutType.setVisibility(View.GONE);
        mdaySpinner=(Spinner) findViewById(R.id.dayspinner);
        mdaySpinner.setVisibility(View.GONE);
        initMenu(BranchReachHealthListActivity.this, 0);
		queryManagerDevelopDetail(pageNum);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * The pageNum parameter shadows the field, so the worker thread builds its URL from the value
	 * captured at call time.
	 */
	public void queryManagerDevelopDetail(final int pageNum) {
		showLoadProgressDialog();
		final Thread t = new Thread() {
			public void run() {
				super.run();
				try {
					String jsonUrl = "JSONUserArriveServlet?QType=queryInterHealthGridList&latnId="
							+ getLatnId() + "&statcycleId="+statcycle+"&dimsId="
							+ girdId + "&pageNum=" + pageNum + "&sType="+ "ios";
					String body = getBody(jsonUrl);
					// interHealthGrid and objHealthGrid are fields written from the worker thread;
					// the handler only reads the posted row list.
					interHealthGrid = new JSONArray(body);
					if (interHealthGrid.length() > 0) {
						Map<String, Object> map;
						// Rows of this page are collected here; the handler starts a new list for
						// page 1 and appends any other page to the list already built.
						final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
						for (int i = 0; i < interHealthGrid.length(); i++) {
							objHealthGrid = interHealthGrid.getJSONObject(i);
							map = new HashMap<String, Object>();
							// paramValue0 holds the bare product ID, while paramValue1 to
							// paramValue5 hold labelled text. optString returns an empty string
							// for a missing key, so one incomplete record does not end the page.
							map.put("paramValue0", objHealthGrid.optString("proID"));
							map.put("paramValue1","  用户产品ID:" + objHealthGrid.optString("proID"));
							map.put("paramValue2","  产品号码:" + objHealthGrid.optString("proNo"));
							map.put("paramValue3","  所属客户:" + objHealthGrid.optString("custName"));
							map.put("paramValue4","  测速时间:" + objHealthGrid.optString("testDate"));
							map.put("paramValue5","  测速结果（是否达标）:" + objHealthGrid.optString("result"));
							rows.add(map);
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
					// A network or parse failure is reported as message 1, the same as an empty
					// page.
					mHandler.sendEmptyMessage(1);
				}
			}
		};
		t.start();
	}

	/**
	 * The day is padded to two digits and appended to getMonth's year and month. With mMonth 2 and
	 * mDay 7, the result ends in "0307".
	 */
	private String getDate() {
		String d;
		if (mDay <= 9) {
			d = "0" + mDay;
		} else {
			d = String.valueOf(mDay);
		}
		return new StringBuilder(getMonth()).append(d).toString();
	}

	/**
	 * mMonth is treated as zero-based, so 1 is added. Values below 9 are padded: mMonth 8 gives
	 * "09", and mMonth 9 gives "10" unpadded.
	 */
	private String getMonth() {
		String m;
		if (mMonth < 9) {
			m = "0" + (mMonth + 1);
		} else {
			m = String.valueOf(mMonth + 1);
		}
		return new StringBuilder(String.valueOf(mYear)).append(m).toString();
	}

	private void showToast(CharSequence msg) {

		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Pairs an integer ID with a display string. toString returns only Value, so a widget that
	 * renders items through toString, such as an ArrayAdapter, shows Value.
	 */
	class CItem {
		private String Value = "";
		private int ID = Integer.valueOf(0);

		public CItem() {
			this.ID = Integer.valueOf(0);
			this.Value = "";
		}

		public CItem(int _ID, String _Value) {
			this.ID = _ID;
			this.Value = _Value;
		}

		public String toString() {
			return this.Value;
		}

		public int GetID() {
			return this.ID;
		}

		public String GetValue() {
			return this.Value;
		}
	}
}
