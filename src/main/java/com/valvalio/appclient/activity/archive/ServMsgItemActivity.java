/*
 * Shows one service's records as a paged list, where the QType extra picks wares, fees or arrears.
 * onCreate wires a main-thread Handler and then calls getData, which fetches a page on a
 * background thread, maps each JSON object into a row map in list_ServInfo and posts a message
 * code. The Handler turns that code into the matching adapter or into a toast, creating the
 * adapter on page 1 and refreshing it on later pages. pageNum is shared between the two: a tap on
 * the row after the loaded rows raises it and fetches again, and an empty or failed later page
 * lowers it back.
 */
package com.valvalio.appclient.activity.archive;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.aid.ExitApplication;
import com.valvalio.appclient.control.CommonListAdapter2;
import com.valvalio.appclient.control.CommonListAdapter3;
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
 * Paged list of a service's wares, fees or arrears, chosen by QType.
 */
public class ServMsgItemActivity extends JSONWadeActivity {
	private ListView custView;
	/**
	 * These are read once from the launching intent's extras, and QType decides both the request
	 * sent and the message code the worker posts.
	 */
	private String latnId, servId, QType;
	private Map<String, Object> item;
	/**
	 * This holds the rows of every loaded page and is handed to the adapter built on page 1. The
	 * worker thread creates it afresh for page 1 and appends to it for later pages.
	 */
	private List<Map<String, Object>> list_ServInfo;
	private Handler mHandler;
	private JSONObject obj;
	private JSONArray array;
	private CommonListAdapter3 simpleAdapter3;
	private CommonListAdapter2 simpleAdapter2;
	private CommonListAdapter4 simpleAdapter4;
	private RelativeLayout imageView_search, imageView_home, imageView_show,
			imageView_more;
	private LinearLayout iv_search_z, iv_home_z, iv_show_z, iv_set_z;
	private ImageView iv_search_l, iv_search_r, iv_search_z_c;
	private ImageView iv_home_l, iv_home_r, iv_home_z_c;
	private ImageView iv_show_l, iv_show_r, iv_show_z_c;
	private ImageView iv_set_l, iv_set_r, iv_set_z_c;
	/**
	 * The last page requested, starting at 1. It goes up before each next-page fetch and back down
	 * when that page is empty or fails, so the next tap retries the same page.
	 */
	private int pageNum = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.servmsgitem);
		// getExtras() returns null when the intent carries no extras, so whoever launches this
		// screen must supply these keys.
		latnId = getIntent().getExtras().getString("latnId");
		servId = getIntent().getExtras().getString("servId");
		QType = getIntent().getExtras().getString("QType");
		initMenu(this, 2);
		String titleName = getIntent().getExtras().getString("titleName");
		TextView title = (TextView) findViewById(R.id.titleName);
		// An empty or missing title keeps the text the layout already has.
		if (null != titleName && !"".equals(titleName)) {
			title.setText(titleName);
		}
		custView = (ListView) this.findViewById(R.id.lv);
		// The Handler is created on the main thread, so handleMessage runs there and may touch
		// views. getData sends 2 for wares, 3 for fees, 4 for arrears, 0 when nothing is found and
		// -1 on error.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Every code closes the loading dialog that was opened before the fetch.
				progressDialog.cancel();
				switch (msg.what) {
				case -1:
					// On the first page there is nothing to show, so the list is hidden. On a
					// later page the increment made by the click is undone.
					if (pageNum == 1) {
						custView.setVisibility(View.GONE);
					} else {
						pageNum--;
					}
					Toast.makeText(ServMsgItemActivity.this, "系统错误,未查到相关信息",
							Toast.LENGTH_SHORT).show();
					break;
				case 2:
					// Page 1 builds a new adapter over list_ServInfo. Later pages only pass the
					// new page number and refresh, because the worker has already appended the
					// rows to the list.
					if (pageNum != 1) {
						simpleAdapter3.setPageNum(pageNum);
						simpleAdapter3.notifyDataSetChanged();
					} else {
						simpleAdapter3 = new CommonListAdapter3(
								ServMsgItemActivity.this, list_ServInfo,
								pageNum);
						custView.setAdapter(simpleAdapter3);
					}

					custView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> arg0, View v,
								int position, long id) {
							// The row at list_ServInfo.size() sits just after the loaded rows. For
							// example, if pageNums were 10, clicking position 20 on page 2 fetches
							// page 3.
							int listNum = JsonAConUtil.pageNums * pageNum;
							if (position == list_ServInfo.size()) {
								showLoadProgressDialog();
								pageNum++;
								getData(pageNum, "QServWare");
							}
						}
					});
					break;
				case 3:
					if (pageNum != 1) {
						simpleAdapter2.setPageNum(pageNum);
						simpleAdapter2.notifyDataSetChanged();
					} else {
						simpleAdapter2 = new CommonListAdapter2(
								ServMsgItemActivity.this, list_ServInfo,
								pageNum);
						custView.setAdapter(simpleAdapter2);
					}
					custView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> arg0, View v,
								int position, long id) {
							int listNum = JsonAConUtil.pageNums * pageNum;
							if (position == list_ServInfo.size()) {
								showLoadProgressDialog();
								pageNum++;
								getData(pageNum, "QServFee");
							}
						}
					});
					break;
				case 4:
					if (pageNum != 1) {
						simpleAdapter4.setPageNum(pageNum);
						simpleAdapter4.notifyDataSetChanged();
					} else {
						simpleAdapter4 = new CommonListAdapter4(
								ServMsgItemActivity.this, list_ServInfo,
								pageNum, 1);
						custView.setAdapter(simpleAdapter4);
					}
					custView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> arg0, View v,
								int position, long id) {
							int listNum = JsonAConUtil.pageNums * pageNum;
							if (position == list_ServInfo.size()) {
								showLoadProgressDialog();
								pageNum++;
								getData(pageNum, "QServOwe");
							}
						}
					});
					break;
				// A later page that comes back empty also lands here, but only the first page hides
				// the list, so rows already shown stay visible.
				case 0:
					if (pageNum == 1) {
						custView.setVisibility(View.GONE);
					} else {
						pageNum--;
					}
					Toast.makeText(ServMsgItemActivity.this, "未查到相关数据",
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		// mHandler is assigned above before this first fetch, because the worker posts its result
		// to it.
		showLoadProgressDialog();
		getData(pageNum, QType);
	}

	/**
	 * The pageNum and QType parameters shadow the fields, so the page and kind requested are the
	 * ones passed in, not the current field values.
	 */
	public void getData(final int pageNum, final String QType) {
		new Thread() {
			public void run() {
				super.run();
				try {
					// Page 1 starts a fresh list and drops rows from an earlier load; any other
					// page appends to the existing one.
					list_ServInfo = pageNum == 1 ? new ArrayList<Map<String, Object>>()
							: list_ServInfo;
					// QType is appended only inside the matching branch below, so an unrecognised
					// QType makes no request.
					String url = "JSONServ?" + "latnId=" + latnId + "&servId="
							+ StringUtil.trim(servId) + "&pageNum=" + pageNum;
					String body;
					if ("QServWare".equals(QType)) {
						body = getBody(url + "&QType=" + QType);
						array = new JSONArray(body);
						if (array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								obj = array.getJSONObject(i);
								item = new HashMap<String, Object>();
								// JSONObject.get throws when a key is absent. That ends the loop
								// and posts -1, and any rows added before it stay in the list.
								item.put("paramValue1", obj.get("wareName"));
								item.put("paramValue2",
										"生效时间: " + obj.get("effDate"));
								item.put("paramValue3",
										"失效时间: " + obj.get("expDate"));
								list_ServInfo.add(item);
							}
							Message msg = new Message();
							msg.what = 2;
							mHandler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = 0;
							mHandler.sendMessage(msg);
						}
					} else if ("QServFee".equals(QType)) {
						body = getBody(url + "&QType=" + QType);
						array = new JSONArray(body);
						if (array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								obj = array.getJSONObject(i);
								item = new HashMap<String, Object>();
								item.put("paramValue1",
										"  统计月份 : " + obj.get("statCycle"));
								// For example, a fee of 12.5 is shown as "  总费用 : 12.5元".
								item.put("paramValue2",
										"  总费用 : " + obj.get("fee") + "元");
								list_ServInfo.add(item);
							}
							Message msg = new Message();
							msg.what = 3;
							mHandler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = 0;
							mHandler.sendMessage(msg);
						}
					} else if ("QServOwe".equals(QType)) {
						body = getBody(url + "&QType=" + QType);
						array = new JSONArray(body);
						if (array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								obj = array.getJSONObject(i);
								item = new HashMap<String, Object>();
								item.put("paramValue1",
										"欠费金额 : " + obj.get("owe") + "元");
								item.put("paramValue2",
										"滞纳金额 : " + obj.get("excharge"));
								item.put("paramValue3",
										"欠费月次 : " + obj.get("oweCnt"));
								// The cycle range is joined with a hyphen, so minCycle 1 and
								// maxCycle 3 give "1-3".
								item.put("paramValue4", obj.get("minCycle")
										+ "-" + obj.get("maxCycle"));
								list_ServInfo.add(item);
							}
							Message msg = new Message();
							msg.what = 4;
							mHandler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = 0;
							mHandler.sendMessage(msg);
						}
					} else {
						Message msg = new Message();
						msg.what = 0;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					// Network and JSON errors post -1. The Handler treats this like an empty page
					// and differs only in the toast text.
					e.printStackTrace();
					Message msg = new Message();
					msg.what = -1;
					mHandler.sendMessage(msg);
				}
			};
		}.start();
	}
}
