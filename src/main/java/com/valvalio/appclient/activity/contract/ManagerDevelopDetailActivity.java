/*
 * Shows a breakdown of development figures for one statistic cycle, fetched as JSON arrays from
 * JSONDevelopViewServlet. Intent extras supply two region flags, two target ids and two tab
 * titles; the top radio group picks which pair is active, and the lower group picks the query type
 * (offer, product, customer, channel, grid or sales). Each query runs on its own background
 * thread, parses the array and posts a Message to mHandler, which updates the list, the subtitle
 * or shows a toast on the UI thread. The list query and the summary query are independent, so
 * their replies can arrive in either order.
 */
package com.valvalio.appclient.activity.contract;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.control.CommonListAdapter6;
import com.valvalio.appclient.tools.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ManagerDevelopDetailActivity extends JSONWadeActivity implements
		OnCheckedChangeListener {
	/**
	 * Only assigned here in this class, so every list query starts a fresh list.
	 */
	private int pageNum = 1;

	private JSONArray arrayProduct;
	private JSONArray arrayMaxVals;
	private JSONObject objProduct;
	private JSONObject objMaxVal;
	private List<Map<String, Object>> listProductInfo;
	private Map<String, Object> itemProduct;

	private CommonListAdapter6 simpleAdapterProduct;
	private ListView listProductValue;
	private TextView txtView_SubTitle;
	/**
	 * Prefix of the summary subtitle; queryMaxDevelopDetailValue appends counts to a copy, not to
	 * this field.
	 */
	private String strSubTitle = "";

	private String targetId0;
	private String targetId1;
	/**
	 * Holds whichever of targetId0/targetId1 the top radio group selected; only the summary query
	 * sends it.
	 */
	private String targetId;

	private String flagId0;
	private String flagId1;
	/**
	 * Switches between flagId0 and flagId1 together with targetId.
	 */
	private String flagId;// 区域标示

	private String title0;
	private String title1;

	private String statcycleId;// 周期

	private RadioButton radioBut0;
	private RadioButton radioBut1;
	private TextView product_title;// 业务指标名称

	private RadioGroup groupProductType;// 产品分类

	/**
	 * Set by onCheckedChanged and read when queryManagerDevelopDetail builds its URL, so it must
	 * be assigned before that call.
	 */
	private String queryType = "queryDevelopOfferDetail";// 查询类型

	RelativeLayout developDesLayout;// 总体发展情况

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manager_develop_detail);
		// init must run first: it reads the intent extras into flagId, targetId and statcycleId
		// and binds the views that the queries and the handler use.
		init();
		this.initMenu(this, 0);
		// The first load uses region 0, as chosen by init.
		queryManagerDevelopDetail(pageNum, flagId, statcycleId);
		queryMaxDevelopDetailValue();
		RadioGroup radio = (RadioGroup) this.findViewById(R.id.main_radio);
		radio.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				// The branch is chosen by the checked button's text, which init set from
				// title0/title1; a title that matches neither literal leaves the selection without
				// any query.
				int indexOfGroup = arg0.getCheckedRadioButtonId();
				RadioButton btn = (RadioButton) findViewById(indexOfGroup);
				String flagName = btn.getText().toString().trim();
				if ("落地自己区域".equals(flagName)) {
					flagId = flagId0;
					targetId = targetId0;
					// Both branches reassign strSubTitle before requerying, because
					// queryMaxDevelopDetailValue builds its summary on top of it.
					if ("1".equals(flagId1)){
						strSubTitle = "新装发展落地自己区域";
					} else {
						strSubTitle = "落地发展落地自己区域";
					}
					queryManagerDevelopDetail(pageNum, flagId, statcycleId);
					queryMaxDevelopDetailValue();
				} else if ("落地他人区域".equals(flagName)||"他人发展落地自己".equals(flagName)) {
					flagId = flagId1;
					targetId = targetId1;
					strSubTitle = "共新装发展落地他人区域";
					if ("1".equals(flagId1)){
						strSubTitle = "新装发展落地他人区域";
					}else {strSubTitle = "落地发展他人发展落地自己区域";}

					// Each query starts its own thread, so the call order here does not decide
					// which reply the handler sees first.
					queryMaxDevelopDetailValue();
					queryManagerDevelopDetail(pageNum, flagId, statcycleId);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void init() {
		listProductValue = (ListView) findViewById(R.id.listProductValue);
		product_title = (TextView) findViewById(R.id.product_title);
		txtView_SubTitle = (TextView) findViewById(R.id.txtView_SubTitle);
		flagId0 = getIntent().getStringExtra("flagId0");
		flagId1 = getIntent().getStringExtra("flagId1");
		// Starts on region 0. strSubTitle gets a default prefix only for the flag pairs (2,1) and
		// (2,3); otherwise it stays empty.
		flagId = flagId0;
		if ("2".equals(flagId0)&& "1".equals(flagId1)){
			strSubTitle = "新装发展落地自己区域";
		}
		if ("2".equals(flagId0)&& "3".equals(flagId1)){
			strSubTitle = "落地发展落地自己区域";
		}

		targetId0 = getIntent().getStringExtra("targetId0");
		targetId1 = getIntent().getStringExtra("targetId1");
		targetId = targetId0;

		title0 = getIntent().getStringExtra("title0");
		title1 = getIntent().getStringExtra("title1");

		statcycleId = getIntent().getStringExtra("statcycleId");

		radioBut0 = (RadioButton) findViewById(R.id.radio_button0);
		radioBut1 = (RadioButton) findViewById(R.id.radio_button1);

		radioBut0.setText(title0);
		radioBut1.setText(title1);

		developDesLayout = (RelativeLayout) findViewById(R.id.developDesLayout);

		groupProductType = (RadioGroup) findViewById(R.id.groupProductType);
		// Registers the activity itself, so tab changes reach onCheckedChanged below.
		groupProductType.setOnCheckedChangeListener(this);
	}

	/**
	 * 查询最大值的相关参数
	 */
	public void queryMaxDevelopDetailValue() {
		// The snapshot is taken on the calling thread, so the request uses the prefix as it is
		// now. Appending to the local copy keeps the counts out of the field, so repeated queries
		// don't stack summaries.
		final String subTitlePrefix = strSubTitle;
		new Thread() {
			public void run() {
				super.run();
				String strSubTitle = subTitlePrefix;
				try {
					String jsonUrl = "JSONDevelopViewServlet?queryType="
							+ "queryMaxDevelopDetailValue" + "&latnId="
							+ getLatnId()
							+ "&flagId="
							+ flagId
							+ "&statcycleId="
							+ statcycleId
							+ "&areaID="
							+ getAreaID()
							+ "&targetId=" + targetId;
					String jsonStr = getBody(jsonUrl);
					JSONArray arrayMaxVals = new JSONArray(jsonStr);
					if (arrayMaxVals.length() > 0) {
						for (int j = 0; j < arrayMaxVals.length(); j++) {
							JSONObject objMaxVal = arrayMaxVals.getJSONObject(j);
							// The first element carries the total, and later elements are category
							// counts, with ';' between them and '.' after the last. E.g. prefix P
							// with values 10, A=4, B=6 gives "P共10个用户,其中:A:4个;B:6个."; a single
							// element gives only the total sentence.
							if (j == 0) {
								strSubTitle += "共"
										+ StringUtil.toNotNullString(objMaxVal
												.getString("typeValue"))
										+ "个用户,其中:";
							} else {
								if (j == (arrayMaxVals.length() - 1)) {
									strSubTitle += StringUtil
											.toNotNullString(objMaxVal
													.getString("typeName"))
											+ ":"
											+ StringUtil
													.toNotNullString(objMaxVal
															.getString("typeValue"))
											+ "个.";
								} else {
									strSubTitle += StringUtil
											.toNotNullString(objMaxVal
													.getString("typeName"))
											+ ":"
											+ StringUtil
													.toNotNullString(objMaxVal
															.getString("typeValue"))
											+ "个;";
								}
							}
						}
						Message msg = new Message();
						msg.what = 3;
						msg.obj = strSubTitle;
						mHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 4;
						mHandler.sendMessage(msg);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}.start();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Any message closes the loading dialog, including the summary replies 3 and 4, which
			// may arrive before the list reply.
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.cancel();
			switch (msg.what) {
			case 1:
				listProductValue.setVisibility(View.GONE);
				Toast.makeText(ManagerDevelopDetailActivity.this, "未查到相关数据清单",
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				listProductInfo = (List<Map<String, Object>>) msg.obj;
				listProductValue.setVisibility(View.VISIBLE);
				// Since pageNum stays 1 in this class, each result builds a new adapter. The else
				// branch would refresh the existing adapter in place.
				if (pageNum == 1) {
					simpleAdapterProduct = new CommonListAdapter6(
							ManagerDevelopDetailActivity.this,listProductInfo, pageNum);
					listProductValue
							.setBackgroundResource(R.drawable.listview_padding);
					listProductValue.setAdapter(simpleAdapterProduct);
				} else {
					simpleAdapterProduct.setPageNum(pageNum);
					simpleAdapterProduct.notifyDataSetChanged();
				}
				break;
			case 3:
				txtView_SubTitle.setText((String) msg.obj);
				break;
			case 4:
				Toast.makeText(ManagerDevelopDetailActivity.this, "未查到最大值相关数据",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	public void queryManagerDevelopDetail(final int pageNum,final String flagId,
			final String statCycleId) {
		// Only this query opens the progress dialog; mHandler closes it.
		showLoadProgressDialog();
		new Thread() {
			public void run() {
				super.run();
				try {
					// Page 1 starts a new list; other pages append to the list already shown.
					List<Map<String, Object>> listProductInfo = pageNum == 1 ? new ArrayList<Map<String, Object>>()
							: ManagerDevelopDetailActivity.this.listProductInfo;
					// Uses the current queryType field and the flagId parameter; targetId is not
					// sent here.
					String jsonUrl = "JSONDevelopViewServlet?queryType="
							+ queryType + "&latnId=" + getLatnId() + "&flagId="
							+ flagId + "&statcycleId=" + statcycleId
							+ "&areaID=" + getAreaID();
					String jsonStr = getBody(jsonUrl);
					JSONArray arrayProduct = new JSONArray(jsonStr);
					if (arrayProduct.length() > 0) {
						for (int j = 0; j < arrayProduct.length(); j++) {
							JSONObject objProduct = arrayProduct.getJSONObject(j);
							Map<String, Object> itemProduct = new HashMap<String, Object>();

							String bigTypeId = StringUtil
									.toNotNullString(objProduct
											.getString("bigTypeId"));
							String typeId = StringUtil
									.toNotNullString(objProduct
											.getString("typeId"));
							String typeName = "  "
									+ StringUtil.toNotNullString(objProduct
											.getString("typeName"));
							String typeValue = "  "
									+ objProduct.getString("typeValue");

							itemProduct.put("typeId", typeId);
							itemProduct.put("bigTypeId", bigTypeId);
							itemProduct.put("typeName", typeName);
							itemProduct.put("typeValue", typeValue);

							// The two leading spaces from above carry into the display strings,
							// e.g. typeValue 5 gives paramValue2 "  5个".
							itemProduct.put("paramValue1", typeName+":");
							itemProduct.put("paramValue2", typeValue+"个");
							
							listProductInfo.add(itemProduct);
						}
						Message msg = new Message();
						msg.what = 2;
						msg.obj = listProductInfo;
						mHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 1;
						mHandler.sendMessage(msg);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					// A network or parse failure is reported like an empty result: the list is
					// hidden and a toast is shown.
					mHandler.sendEmptyMessage(1);
				}
			}
		}.start();
	}

	/**
	 * 切换查询类型
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkId) {
		// Each tab sets the column heading and queryType, then reloads only the list for the
		// current region; the summary subtitle is not requeried. Ids not listed here do nothing.
		if (R.id.offer == checkId) {
			product_title.setText("销售品");
			queryType = "queryDevelopOfferDetail";
			queryManagerDevelopDetail(pageNum, flagId, statcycleId);
		} else if (R.id.product == checkId) {
			product_title.setText("产品");
			queryType = "queryDevelopProductDetail";
			queryManagerDevelopDetail(pageNum, flagId, statcycleId);
		} else if (R.id.cust == checkId) {
			product_title.setText("客户");
			queryType = "queryDevelopCustDetail";
			queryManagerDevelopDetail(pageNum, flagId, statcycleId);
		} else if (R.id.channel == checkId) {
			product_title.setText("渠道");
			queryType = "queryDevelopChannelDetail";
			queryManagerDevelopDetail(pageNum, flagId, statcycleId);
		} else if (R.id.grid == checkId) {
			product_title.setText("网格");
			queryType = "queryDevelopGridDetail";
			queryManagerDevelopDetail(pageNum, flagId, statcycleId);
		} else if (R.id.sales == checkId) {
			product_title.setText("协销");
			queryType = "queryDevelopSalesDetail";
			queryManagerDevelopDetail(pageNum, flagId, statcycleId);
		}
	}
}
