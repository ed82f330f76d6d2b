/*
 * Shows the detail list and a summary subtitle for one stat cycle, in either the new or the
 * upgrade (Down) variant. init reads title, statcycleId and queryType from the intent and picks
 * the first detail query. onCreate then starts queryDevelopDetail and queryDevelopAnalyseSummary,
 * each on its own thread, and both call JSONDevelopViewServlet with the latn and area ids. The
 * workers report to mHandler by code: 1 for no rows, 2 for rows, 3 for subtitle ready and 4 for no
 * summary. The radio buttons switch between the product and customer queries and reload the list.
 * queryType chooses the New or Down name for every query.
 */
package com.valvalio.appclient.activity.archive;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.control.CommonListAdapter2;
import com.valvalio.appclient.tools.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description: 新增急先锋/升级急先锋产品、客户分析明细
 */
public class BranchDevelopDetailActivity extends JSONWadeActivity implements RadioGroup.OnCheckedChangeListener {

	RelativeLayout developDesLayout;
	private TextView developDetailTitle;
	private ListView listProductValue;
	private JSONArray arrayDevelopDetail, arrayDescribe;
	private JSONObject objDevelopDetail, objDescribe;

	private RadioGroup groupProductType;
	private RadioButton radioBut0, radioBut1;

	private Map<String, Object> itemDevelopDetail;
	private List<Map<String, Object>> listDevelopDetailInfo;

	private CommonListAdapter2 simpleAdapterProduct;

	/**
	 * Nothing here changes it from 1, so each detail query builds a new list and a new adapter.
	 */
	private int pageNum = 1;
	private String title, statcycleId;

	private TextView product_title, txtView_SubTitle;

	/**
	 * This is the default detail query, used until a radio button is checked. init switches it to
	 * the upgrade (Down) variant unless queryType is newDevelop.
	 */
	private String queryDevelopDetailType = "queryLeaderNewDevelopProductDetail";
	private String queryType = "newDevelop";
	/**
	 * Written by the summary thread before it sends 3; the handler then copies it into
	 * txtView_SubTitle.
	 */
	private String strSubTitle;
	// 动态处理
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Any message closes the loading dialog, including 3 and 4 from the summary query,
			// which runs alongside the detail query.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.cancel();
			}
			switch (msg.what) {
			case 1: {
				// 没有值
				listProductValue.setVisibility(View.GONE);
				Toast.makeText(BranchDevelopDetailActivity.this, "未查到相关数据清单", Toast.LENGTH_SHORT).show();
			}
				break;

			case 2: {
				// 有值
				listProductValue.setVisibility(View.VISIBLE);
				// With pageNum at 1 this branch always runs, wrapping the list the worker just
				// assigned in a new adapter.
				if (pageNum == 1) {
					simpleAdapterProduct = new CommonListAdapter2(BranchDevelopDetailActivity.this,
							listDevelopDetailInfo, pageNum, false);
					listProductValue.setBackgroundResource(R.drawable.listview_padding);// 设置背景
					listProductValue.setAdapter(simpleAdapterProduct);
				} else {
					simpleAdapterProduct.setPageNum(pageNum);
					simpleAdapterProduct.notifyDataSetChanged();
				}
			}
				break;
			case 3: {
				txtView_SubTitle.setText(strSubTitle);
			}
				break;
			case 4: {
				Toast.makeText(BranchDevelopDetailActivity.this, "未查到最大值相关数据", Toast.LENGTH_SHORT).show();
			}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_branch_develop_detail);
		init();
		initMenu(BranchDevelopDetailActivity.this, 0);
		// Both queries start here on separate threads, so their messages can reach the handler in
		// either order.
		queryDevelopDetail(statcycleId);
		queryDevelopAnalyseSummary();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	private void init() {
		listProductValue = (ListView) findViewById(R.id.listProductValue);
		product_title = (TextView) findViewById(R.id.product_title);
		developDetailTitle = (TextView) findViewById(R.id.developDetailTitle);
		txtView_SubTitle = (TextView) findViewById(R.id.txtView_SubTitle);
		title = getIntent().getStringExtra("title");
		statcycleId = getIntent().getStringExtra("statcycleId");
		// A missing extra leaves queryType null, and the equals checks treat that like any value
		// other than newDevelop, which selects the Down queries.
		queryType = getIntent().getStringExtra("queryType"); // 新增:newDevelop
		// For newDevelop the product default is kept; otherwise the Down product query replaces it
		// before the first load.
		queryDevelopDetailType = "newDevelop".equals(queryType) ? queryDevelopDetailType : "queryLeaderDownDevelopProductDetail";

		developDetailTitle.setText(title);

		developDesLayout = (RelativeLayout) findViewById(R.id.developDesLayout);

		groupProductType = (RadioGroup) findViewById(R.id.groupProductType);
		// A change of check reruns queryDevelopDetail with the type chosen in onCheckedChanged.
		groupProductType.setOnCheckedChangeListener(this);
	}

	/**
	 * 新增急先锋分析(升级急先锋分析)
	 */
	public void queryDevelopAnalyseSummary() {

		new Thread() {
			public void run() {
				super.run();
				try {
					// 处理动态url
					String queryAnalyseSummaryType;
					if ("newDevelop".equals(queryType)) {
						queryAnalyseSummaryType = "queryLeaderNewDevelopAnalyseSummary"; // 新增急先锋分析
					} else {
						queryAnalyseSummaryType = "queryLeaderDownDevelopAnalyseSummary"; // 升级分析
					}

					String url = "JSONDevelopViewServlet?queryType=" + queryAnalyseSummaryType + "&latnId="
							+ getLatnId() + "&statcycleId=" + statcycleId + "&areaID=" + getAreaID();
					String json = getBody(url);
					arrayDescribe = new JSONArray(json);
					if (arrayDescribe.length() <= 0) {
						Message msg = new Message();
						msg.what = 4;
						mHandler.sendMessage(msg);
					} else {
						// Only the describe field of the first object is used; if it is missing,
						// getString throws.
						objDescribe = arrayDescribe.getJSONObject(0);
						strSubTitle = objDescribe.getString("describe");
						Log.d("ttt-----------", strSubTitle);

						Message msg = new Message();
						msg.what = 3;
						mHandler.sendMessage(msg);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}.start();
	}

	/**
	 * @Description:获取产品/客户明细列表
	 */

	public void queryDevelopDetail(final String statcycleId) {

		// Shown on the calling thread before the worker starts, and closed by whichever message
		// reaches the handler first.
		showLoadProgressDialog();

		new Thread() {
			public void run() {
				super.run();
				// Rows are gathered in a local list that is published to listDevelopDetailInfo
				// only after the loop ends; with pageNum at 1 it is always a new list, so a tab
				// switch replaces the rows.
				try {
					// 处理动态url
					List<Map<String, Object>> detailInfo = (pageNum == 1) ? new ArrayList<Map<String, Object>>()
							: listDevelopDetailInfo;
					String url = "JSONDevelopViewServlet?queryType=" + queryDevelopDetailType + "&latnId="
							+ getLatnId() + "&statcycleId=" + statcycleId + "&areaID=" + getAreaID();
					String json = getBody(url);
					JSONArray arrayDevelopDetail = new JSONArray(json);
					if (arrayDevelopDetail.length() > 0) {
						for (int i = 0; i < arrayDevelopDetail.length(); i++) {
							JSONObject objDevelopDetail = arrayDevelopDetail.getJSONObject(i);
							Map<String, Object> itemDevelopDetail = new HashMap<String, Object>();
							String name = "  "
									+ StringUtil.toNotNullString(objDevelopDetail.getString("name"));
							String value = "  " + objDevelopDetail.getString("value");

							itemDevelopDetail.put("paramValue1", name + ":");
							itemDevelopDetail.put("paramValue2", value + "个");
							detailInfo.add(itemDevelopDetail);
						}
						// This is assigned only when rows exist, so an empty result leaves the
						// previous list in place while message 1 hides the view.
						listDevelopDetailInfo = detailInfo;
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
					Message msg = new Message();
					msg.what = 1;
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Sets the column heading, picks the product query for the current queryType and reloads.
		// An id that is neither product nor cust does nothing.
		if (R.id.product == checkedId) {
			product_title.setText("产品");
			if ("newDevelop".equals(queryType)) {
				// 新增急先锋产品
				queryDevelopDetailType = "queryLeaderNewDevelopProductDetail";
			} else {
				// 升级急先锋产品
				queryDevelopDetailType = "queryLeaderDownDevelopProductDetail";
			}
			queryDevelopDetail(statcycleId);
		}

		else if (R.id.cust == checkedId) {
			product_title.setText("客户");
			// Mirrors the product branch with the customer query names.
			if ("newDevelop".equals(queryType)) {
				// 新增急先锋客户
				queryDevelopDetailType = "queryLeaderNewDevelopCustDetail";
			} else {
				// 升级急先锋客户
				queryDevelopDetailType = "queryLeaderDownDevelopCustDetail";
			}
			queryDevelopDetail(statcycleId);
		}

	}
}
