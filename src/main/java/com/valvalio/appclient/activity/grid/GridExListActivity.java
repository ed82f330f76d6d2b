/*
 * Shows one of four paged lists (products, income, arrears or customers of a grid), picked by the
 * qType extra and fetched from the JSONGrid endpoint. onCreate reads latnId, gridId and qType,
 * shows the search bar only for QGridP and QGridC, and requests page 1. Q_Data runs the request on
 * a worker thread, turns each JSON object into a row map and posts the rows to mHandler under a
 * message code for that list type. mHandler runs on the main thread. Depending on the pageNum
 * field, it replaces or extends list_custInfo, rebinds or refreshes the adapter, and sets a click
 * listener that either loads the next page or opens a detail screen.
 */
package com.valvalio.appclient.activity.grid;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.activity.archive.CustMenuActivity;
import com.valvalio.appclient.activity.archive.ServMsgMainActivity;
import com.valvalio.appclient.control.CommonListAdapter3;
import com.valvalio.appclient.control.CommonListAdapter4;
import com.valvalio.appclient.tools.JsonAConUtil;
import com.valvalio.appclient.tools.StringUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GridExListActivity extends JSONWadeActivity {
	/**
	 * Area id from the launching intent, sent unchanged as latnId in every request URL.
	 */
	private String latnId;
	private RelativeLayout imageView_home, imageView_more, imageView_search, imageView_show;
	private LinearLayout iv_home_z, iv_set_z, iv_search_z, iv_show_z;
	private ImageView iv_home_l, iv_home_r, iv_home_z_c, iv_set_l, iv_set_r, iv_set_z_c, iv_search_l, iv_search_r,
			iv_search_z_c, iv_show_l, iv_show_r, iv_show_z_c;

	/**
	 * Rows currently shown; replaced when a page-1 result arrives, extended by later pages, and
	 * indexed by the click listeners to find the tapped row.
	 */
	private List<Map<String, Object>> list_custInfo;

	private JSONArray array;

	private JSONObject obj;

	private Map<String, Object> item;

	private CommonListAdapter3 adapter3;

	private CommonListAdapter4 adapter4;

	private ListView lv;

	/**
	 * Current page, starting at 1; the click listeners raise it before asking for the next page,
	 * and an empty or failed result lowers it again, so it tracks the last page actually loaded.
	 */
	private int pageNum = 1;

	/**
	 * Grid id from the intent; trimmed into each request URL and forwarded to the detail screens.
	 */
	private String gridId;

	private RelativeLayout search_gridex_layout;

	private TextView search_gridex_param_name;

	private EditText search_gridex_param_value;

	private ImageView search_gridex_button;

	/**
	 * Search text; stays null until the search button is pressed, and once set it is reused for
	 * every later page of the same list.
	 */
	private String massage = null;// 查询条件

	/**
	 * The progress dialog is shown before each Q_Data call because mHandler cancels it on every
	 * reply, including empty or failed ones.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grid_ex_list);
		search_gridex_layout = (RelativeLayout) findViewById(R.id.RelativeLayout03);
		search_gridex_param_name = (TextView) findViewById(R.id.search_gridex_param_name);
		search_gridex_param_value = (EditText) findViewById(R.id.search_gridex_param_value);
		search_gridex_button = (ImageView) findViewById(R.id.search_gridex_button);
		lv = (ListView) findViewById(R.id.lv);
		lv.setCacheColorHint(Color.TRANSPARENT);
		latnId = getIntent().getStringExtra("latnId");
		gridId = getIntent().getStringExtra("gridId");
		final String qType = getIntent().getStringExtra("qType");
		// Only product and customer queries accept a filter; for every other type the search bar
		// is hidden and massage stays null.
		if (qType != null && (qType.equalsIgnoreCase("QGridP") || qType.equalsIgnoreCase("QGridC"))) {
			search_gridex_layout.setVisibility(View.VISIBLE);
			if (qType.equalsIgnoreCase("QGridP")) {
				search_gridex_param_name.setText("用户号码：");
			} else if (qType.equalsIgnoreCase("QGridC")) {
				search_gridex_param_name.setText("客户名称：");
			}
			search_gridex_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An empty field still yields a non-null string, so the request then carries
					// an empty accNbr or custName parameter rather than none.
					massage = search_gridex_param_value.getText().toString();
					Log.d("Test", "input=" + massage);
					showLoadProgressDialog();
					// A new search starts again at page 1, replacing the list.
					pageNum = 1;
					Q_Data(pageNum, qType);
				}
			});

		} else {
			search_gridex_layout.setVisibility(View.GONE);
		}
		initMenu(GridExListActivity.this, 2);
		showLoadProgressDialog();
		Q_Data(pageNum, qType);
	}

	/**
	 * Fetches on a new thread and reports to mHandler by message code: 0 empty, 3 products, 4
	 * income, 5 arrears, 6 customers. Any exception is printed and sends 0 as well.
	 */
	public void Q_Data(final int pageNum, final String QType) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					Log.d("Test", "" + massage);
					// Each page's rows are gathered here and sent in msg.obj; mHandler starts a new list
					// on page 1 and appends later pages to the list the existing adapter holds.
					final List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
					if ("QGridP".equals(QType)) {
						// 检索客户产品
						String url = null;
						// With no search yet, the filter parameter is left out entirely.
						if (massage != null) {
							// The typed number is URL-encoded as UTF-8 before it is added as
							// accNbr.
							url = "JSONGrid?QType=" + QType + "&latnId=" + latnId + "&pageNum=" + pageNum + "&gridId="
									+ StringUtil.trim(gridId) + "&accNbr=" + URLEncoder.encode(massage, "UTF-8");
						} else {
							url = "JSONGrid?QType=" + QType + "&latnId=" + latnId + "&pageNum=" + pageNum + "&gridId="
									+ StringUtil.trim(gridId);
						}
						Log.d("Test", "url=" + url);
						String body = getBody(url);
						array = new JSONArray(body);
						// An empty array sends code 0 with no rows, so the list on screen stays as
						// it was and a "no data" toast appears.
						if (array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								obj = array.getJSONObject(i);
								item = new HashMap<String, Object>();
								item.put("servID", StringUtil.toZeroString(obj.get("servID").toString()));
								item.put("paramValue1", StringUtil.toZeroString(obj.get("servName").toString()));
								item.put("paramValue2", StringUtil.toZeroString(obj.get("accNbr").toString()));
								item.put("paramValue3", StringUtil.toZeroString(obj.get("servAddr").toString()));
								list.add(item);
							}
							Message msg = new Message();
							msg.what = 3;
							msg.obj = list;
							mHandler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = 0;
							mHandler.sendMessage(msg);
						}
					} else if ("QGridI".equals(QType)) {
						// 检索客户收入情况
						String body = getBody("JSONGrid?QType=" + QType + "&latnId=" + latnId + "&pageNum=" + pageNum
								+ "&gridId=" + StringUtil.trim(gridId));
						array = new JSONArray(body);
						if (array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								obj = array.getJSONObject(i);
								item = new HashMap<String, Object>();
								item.put("paramValue1", "  总收入 " + obj.get("fee").toString() + "元");
								item.put("paramValue2", "  清单级收入 " + obj.get("fee_Qingdan").toString() + "元");
								item.put("paramValue3", "  市政企收入 " + obj.get("fee_Shizhengqi").toString() + "元");
								item.put("paramValue4", "  账期" + obj.get("chargeDate").toString());
								list.add(item);
							}
							Message msg = new Message();
							msg.what = 4;
							msg.obj = list;
							mHandler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = 0;
							mHandler.sendMessage(msg);
						}
					} else if ("QGridO".equals(QType)) {
						// 检索客户欠费情况
						String body = getBody("JSONGrid?QType=" + QType + "&latnId=" + latnId + "&pageNum=" + pageNum
								+ "&gridId=" + StringUtil.trim(gridId));
						array = new JSONArray(body);
						if (array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								obj = array.getJSONObject(i);
								item = new HashMap<String, Object>();
								item.put("paramValue1", "  欠费 " + obj.get("charge").toString() + "元");
								item.put("paramValue2", "  滞纳" + obj.get("exChange").toString() + "元");
								item.put("paramValue3", "  账期" + obj.get("chargeDate").toString());
								list.add(item);
							}
							Message msg = new Message();
							msg.what = 5;
							msg.obj = list;
							mHandler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = 0;
							mHandler.sendMessage(msg);
						}
					} else if ("QGridC".equals(QType)) {
						// 检索客户情况
						String url = null;
						// After a search, the typed customer name is added as the custName
						// parameter.
						if (massage != null) {
							url = "JSONGrid?QType=" + QType + "&latnId=" + latnId + "&pageNum=" + pageNum + "&gridId="
									+ StringUtil.trim(gridId) + "&custName=" + massage;
						} else {
							url = "JSONGrid?QType=" + QType + "&latnId=" + latnId + "&pageNum=" + pageNum + "&gridId="
									+ StringUtil.trim(gridId);
						}
						Log.d("Test", "url=" + url);
						String body = getBody(url);
						array = new JSONArray(body);
						// Unlike the other branches, this one never checks for an empty array. An
						// empty result still posts code 6 with an empty list, which on page 1
						// binds an empty adapter instead of showing the toast.
						for (int i = 0; i < array.length(); i++) {
							obj = array.getJSONObject(i);
							item = new HashMap<String, Object>();
							item.put("paramValue1", obj.getString("custName"));
							item.put("paramValue2", obj.getString("custAddr"));
							if (StringUtil.isNotNullOrEmpty(obj.getString("linkMan"))) {
								item.put("paramValue3", "[" + obj.getString("custType") + "]联系方式："
										+ obj.getString("linkMan"));
							} else {
								item.put("paramValue3", "[" + obj.getString("custType") + "]");
							}

							item.put("custId", obj.getString("custId"));
							list.add(item);
						}
						Message msg = new Message();
						msg.what = 6;
						msg.obj = list;
						mHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 0;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	/**
	 * Created while the activity is being constructed, so it is bound to the main thread's looper
	 * and may touch views. It reads the pageNum field, not the page number that was passed to
	 * Q_Data.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progressDialog.cancel();
			// Code-0 messages carry no rows, so list_custInfo keeps its previous contents.
			if (msg.obj != null) {
				if (pageNum == 1) {
					list_custInfo = (List<Map<String, Object>>) msg.obj;
				} else {
					list_custInfo.addAll((List<Map<String, Object>>) msg.obj);
				}
			}
			switch (msg.what) {
			case 0:
				// 数据查询结果为空
				if (pageNum > 1) {
					// For example, tapping past 20 loaded rows raises pageNum to 2. If page 2
					// comes back empty, pageNum falls back to 1, and the next tap asks for page 2
					// again.
					pageNum--;
				}
				Toast.makeText(GridExListActivity.this, "未查到相关数据", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				// 产品列表显示
				if (pageNum != 1) {
					adapter3.setPageNum(pageNum);
					adapter3.notifyDataSetChanged();
				} else {
					adapter3 = new CommonListAdapter3(GridExListActivity.this, list_custInfo, pageNum);
					lv.setAdapter(adapter3);
				}
				// The listener is replaced on every reply, so its captured type always matches the
				// list on screen. A tap on the position just past the last row (position equal to
				// list_custInfo.size()) fetches the next page of the same type.
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// 点击位置在已加载数据之后时加载下一页
						int listNum = JsonAConUtil.pageNums * pageNum;
						if (position == list_custInfo.size()) {
							showLoadProgressDialog();
							pageNum++;
							Q_Data(pageNum, "QGridP");
						} else {
							// Any other position marks the row as selected and opens the service
							// detail screen with that row's servID.
							adapter3.setSelectItem(position);
							adapter3.notifyDataSetChanged();
							Intent mIntent = new Intent(GridExListActivity.this, ServMsgMainActivity.class);
							mIntent.putExtra("servId", list_custInfo.get(position).get("servID").toString());
							mIntent.putExtra("judge", "GridActivity");
							mIntent.putExtra("gridId", gridId);
							startActivity(mIntent);
						}
					}
				});
				break;
			// Income rows have four text fields, so they use CommonListAdapter4, which is bound
			// only here.
			case 4:
				// 客户收入列表显示
				if (pageNum != 1) {
					adapter4.setPageNum(pageNum);
					adapter4.notifyDataSetChanged();
				} else {
					adapter4 = new CommonListAdapter4(GridExListActivity.this, list_custInfo, pageNum);
					lv.setAdapter(adapter4);
				}
				// Income rows lead to no detail screen; a tap only loads more rows.
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						int listNum = JsonAConUtil.pageNums * pageNum;
						if (position == list_custInfo.size()) {
							showLoadProgressDialog();
							pageNum++;
							Q_Data(pageNum, "QGridI");
						}
					}
				});
				break;
			// Arrears rows share CommonListAdapter3 with products and customers, so adapter3 is
			// rebuilt whenever page 1 of any of these three types arrives.
			case 5:
				// 客户欠费列表显示
				if (pageNum != 1) {
					adapter3.setPageNum(pageNum);
					adapter3.notifyDataSetChanged();
				} else {
					adapter3 = new CommonListAdapter3(GridExListActivity.this, list_custInfo, pageNum);
					lv.setAdapter(adapter3);
				}
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						int listNum = JsonAConUtil.pageNums * pageNum;
						if (position == list_custInfo.size()) {
							showLoadProgressDialog();
							pageNum++;
							Q_Data(pageNum, "QGridO");
						}
					}
				});
				break;
			// Customer rows keep custId, which the click listener below passes to the customer
			// menu screen.
			case 6:
				// 客户列表显示
				if (pageNum != 1) {
					adapter3.setPageNum(pageNum);
					adapter3.notifyDataSetChanged();
				} else {
					adapter3 = new CommonListAdapter3(GridExListActivity.this, list_custInfo, pageNum);
					lv.setAdapter(adapter3);
				}
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						int listNum = JsonAConUtil.pageNums * pageNum;
						// Here, as for products, the next page keeps the current search text in
						// massage.
						if (position == list_custInfo.size()) {
							showLoadProgressDialog();
							pageNum++;
							Q_Data(pageNum, "QGridC");
						} else {
							adapter3.setSelectItem(position);
							adapter3.notifyDataSetChanged();
							Intent mIntent = new Intent(GridExListActivity.this, CustMenuActivity.class);
							mIntent.putExtra("custId", list_custInfo.get(position).get("custId").toString());
							mIntent.putExtra("judge", "GridActivity");
							mIntent.putExtra("gridId", gridId);
							startActivity(mIntent);
						}
					}
				});
				break;
			default:
				break;
			}
		}
	};
}
