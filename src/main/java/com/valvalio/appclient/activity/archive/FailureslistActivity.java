/*
 * Shows a paged list of customers with unpaid charges for one billing cycle, fetched from the
 * server one page at a time. onCreate reads the intent extras and requests page 1.
 * queryFailureslistDetail fetches a page on a worker thread, appends its rows to listProductInfo
 * and posts a message code to mHandler. On the main thread, mHandler closes the progress dialog
 * and either shows a toast or binds the rows to the adapter. Clicking the row just past the last
 * loaded row increments pageNum and starts the next fetch.
 */
package com.valvalio.appclient.activity.archive;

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
import com.valvalio.appclient.control.CommonListAdapter5;
import com.valvalio.appclient.tools.JsonAConUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FailureslistActivity extends JSONWadeActivity {
	private TextView title;
	// 页码
	private int pageNum = 1;
	/**
	 * Holds the rows of every page loaded so far. It is recreated empty when page 1 is fetched,
	 * and it is shared between the worker thread that fills it and the adapter that reads it.
	 */
	private List<Map<String, Object>> listProductInfo;
	private JSONObject objProduct;
	private JSONArray arrayProduct;
	private CommonListAdapter5 simpleAdapterProduct;
	private Map<String, Object> itemProduct;
	private ListView listProductValue;
	/**
	 * Comes from the "type" extra. "thisMonth" and "lastMonth" pick the flag sent to the server,
	 * and "lastMonth" also changes the title.
	 */
	private String flageType;
	private String statCycle = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.failures_list);

		initMenu(this, 0);

		init();

		queryFailureslistDetail(pageNum);
		
		if ("lastMonth".equals(flageType)) {
			title.setText("上月欠费清单");
		}
	}

	private void init() {

		listProductValue = (ListView) findViewById(R.id.listProductValue);

		flageType = this.getIntent().getStringExtra("type");
		statCycle = this.getIntent().getStringExtra("statCycleId");
		Log.d(statCycle, "------------------------+statCycle");
		title = (TextView) findViewById(R.id.title);
	}

	// 欠费清单
	public void queryFailureslistDetail(int pageNum) {
		// The pageNum parameter shadows the field, so the worker thread uses the number passed in
		// while mHandler reads the field. Callers pass the field itself so that the two agree.
		showLoadProgressDialog();
		new Thread() {
			public void run() {
				super.run();
				try {
					// Page 1 starts a fresh list; later pages append to the existing one, so the
					// adapter sees every row loaded so far.
					listProductInfo = pageNum == 1 ? new ArrayList<Map<String, Object>>()
							: listProductInfo;
					// Stays empty for any type other than the two month values, including a
					// missing extra.
					String flag_ = "";
					if ("thisMonth".equals(flageType)) {
						flag_ = "1";
						statCycle = getIntent().getStringExtra("statCycleId");
					} else if ("lastMonth".equals(flageType)) {
						flag_ = "2";
						statCycle = getIntent().getStringExtra("statCycleId");
					}
					String jsonUrl = "JSONOperatorRresponsibilityServlet?QType=Q_OperResponsibility&latnId="
							+ getLatnId()
							+ "&statcycleId="
							+ statCycle
							+ "&dimsId="
							+ getAreaID()
							+ "&flag="
							+ flag_
							+ "&pageNum="
							+ pageNum
							+ "&sqlName=queryOweCustList&sType=ios";

					String body = getBody(jsonUrl);

					arrayProduct = new JSONArray(body);
					// An empty page sends what=1, which shows a toast and hides the list on page 1.
					// A non-empty page sends what=2.
					if (arrayProduct.length() > 0) {
						for (int i = 0; i < arrayProduct.length(); i++) {

							objProduct = arrayProduct.getJSONObject(i);
							itemProduct = new HashMap<String, Object>();

							// optString yields an empty string for a missing key, and every value
							// gets two leading spaces, so a row with no data still shows padded
							// blanks.
							String name = "  "
									+ objProduct.optString("custName");
							String number = "  "
									+ objProduct.optString("relaAccNbr");
							String customTypeName = "  "
									+ objProduct.optString("customTypeName");
							String charge = "  "
									+ objProduct.optString("charge");
							String managerName = "  "
									+ objProduct.optString("managerName");

							itemProduct.put("paramValue1", name);
							itemProduct.put("paramValue2", number);
							itemProduct.put("paramValue3", customTypeName);
							itemProduct.put("paramValue4", charge);
							itemProduct.put("paramValue5", managerName);

							listProductInfo.add(itemProduct);
						}
						Message msg = new Message();
						msg.what = 2;
						mHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 1;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Network or parse failures are reported exactly like an empty page.
					mHandler.sendEmptyMessage(1);
				}
			}
		}.start();
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.cancel();
			}
			switch (msg.what) {
			case 1:
				if (pageNum == 1) {
					listProductValue.setVisibility(View.GONE);
				}
				Toast.makeText(FailureslistActivity.this, "未查到相关数据", Toast.LENGTH_SHORT)
						.show();
				break;

			case 2:
				listProductValue.setVisibility(View.VISIBLE);
				// Later pages reuse the adapter built when page 1 arrived, which already holds
				// listProductInfo, so only the page number and a refresh are needed.
				if (pageNum != 1) {
					simpleAdapterProduct.setPageNum(pageNum);
					simpleAdapterProduct.notifyDataSetChanged();
				} else {
					simpleAdapterProduct = new CommonListAdapter5(
							FailureslistActivity.this, listProductInfo,
							pageNum);
					listProductValue.setAdapter(simpleAdapterProduct);
				}
				listProductValue.setOnItemClickListener(new AdapterView.OnItemClickListener(){

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// This reads the current pageNum field. The row after the last loaded row
						// is taken as the load-more row, and clicking it fetches the next page.
						int listNum = JsonAConUtil.pageNums*pageNum;
						if(position==listProductInfo.size()){
							++pageNum;
							queryFailureslistDetail(pageNum);
						}
					}
					
				});
				break;
			}
		};
	};
}
