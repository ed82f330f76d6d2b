/*
 * Shows a customer's archive data as a list and lets the user drill one level deeper by tapping
 * rows. onCreate reads the start query type from the intent and calls getData. getData runs on a
 * worker thread, fetches a JSON array, turns it into row maps in list_custInfo and posts a result
 * code to mHandler. On the main thread the handler binds the matching adapter and moves QType to
 * the next stage. The click listener reads QType to decide whether a tap runs a detail query,
 * opens another screen or does nothing.
 */
package com.valvalio.appclient.activity.archive;

import android.content.Intent;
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
import com.valvalio.appclient.tools.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

//客户信息下二级菜单展示
public class CustMenuItemActivity extends JSONWadeActivity {
	private ImageView iv_show_l, iv_show_r, iv_home_l, iv_search_l,
			iv_home_r, iv_search_r, iv_set_l, iv_set_r;
	private LinearLayout iv_show_z, iv_home_z, iv_search_z, iv_set_z;
	private ImageView iv_show_z_c, iv_home_z_c, iv_search_z_c, iv_set_z_c;
	private RelativeLayout imageView_show, imageView_more, imageView_home,
			imageView_search;

	/**
	 * latnId and custId come from the intent and go into every request. QType starts from the
	 * intent and is then advanced by the handler. dfltPoSpecCateId and prodSpecId are set by row
	 * clicks just before the detail query that sends them.
	 */
	private String latnId, custId, QType, dfltPoSpecCateId, prodSpecId;
	/**
	 * Scratch values written by the worker thread while parsing.
	 */
	private JSONArray array;
	private JSONObject obj;

	/**
	 * Rows keyed paramValue1 to paramValue4, shared by the adapters, the handler and the click
	 * listener. The worker thread replaces the list; the handler then binds it once the result
	 * code arrives.
	 */
	private List<Map<String, Object>> list_custInfo;
	private Map<String, Object> item;
	private ListView custView;
	private CommonListAdapter2 adapter2;
	private CommonListAdapter3 adapter3;
	private CommonListAdapter4 adapter4;

	/**
	 * Passed to the adapters. At 1 the handler builds a fresh adapter instead of refreshing the
	 * current one.
	 */
	private int pageNum = 1; // 当前页
	/**
	 * Built with the no-argument constructor in onCreate, so messages are handled on the main
	 * thread, where views may be touched.
	 */
	private Handler mHandler;

	/**
	 * Index-aligned with the rows of the QCustO list, so a tapped position selects its month.
	 */
	private String[] dates;// 欠费清单查询日期

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this); // 加入退出程序集合

		setContentView(R.layout.cust_menu_item);

		// getExtras() is dereferenced directly, so the starting intent must carry extras.
		latnId = this.getIntent().getExtras().getString("latnId");
		custId = this.getIntent().getExtras().getString("custId");
		QType = this.getIntent().getExtras().getString("QType");

		// 初始化title、left、right部分
		initMenu(CustMenuItemActivity.this, 2);
		String titleName = this.getIntent().getExtras().getString("titleName");
		TextView title = (TextView) this.findViewById(R.id.titleName);
		if (null != titleName && !"".equals(titleName)) {
			title.setText(titleName);
		}

		custView = (ListView) findViewById(R.id.lv);

		// A tap acts only when QType holds a stage the handler set: QCustSM or QCustWM run a
		// detail query, QCustOweInventory or toServ open another screen, and any other value does
		// nothing.
		custView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if ("QCustSM".equals(QType)) {// 服务侧查询详情
					showLoadProgressDialog();
					// paramValue3 of a QCustS row holds its threeKey, which the QCustSM request
					// sends as prodSpecId.
					prodSpecId = (String) list_custInfo.get(position).get(
							"paramValue3");
					getData(1, "QCustSM");
				} else if ("QCustWM".equals(QType)) {// 销售品侧详情
					showLoadProgressDialog();
					// paramValue4 of a QCustW row is the hidden category id sent as
					// dfltPoSpecCateId.
					dfltPoSpecCateId = (String) list_custInfo.get(position).get(
							"paramValue4");
					getData(1, "QCustWM");
				} else if ("QCustOweInventory".equals(QType)) {// 欠费清单详情
					Intent intent = new Intent(CustMenuItemActivity.this,
							CustOweInVentoryActivity.class);
					intent.putExtra("QType", QType);
					intent.putExtra("custId", custId);
					// dates[position] is the cycleId of the tapped owe row, because both were
					// filled in the same loop order.
					intent.putExtra("date", dates[position]);
					startActivity(intent);
				} else if("toServ".equals(QType)){//跳转服务侧信息
					
					Intent mIntent=new Intent(CustMenuItemActivity.this,ServMsgMainActivity.class);
					// paramValue4 of a QCustSM row is its servID. prodSpecId is still the value
					// from the tap that started that query.
					mIntent.putExtra("servId", list_custInfo.get(position).get("paramValue4").toString());
					mIntent.putExtra("judge", "custMenu");
					mIntent.putExtra("custId", custId);
					mIntent.putExtra("prodSpecId", prodSpecId);
					startActivity(mIntent);
				}
			}
		});

		// Maps each result code to an adapter and to the QType the next tap will see. Codes 2, 3
		// and 5 open a drill-down stage, 7 enables opening the service screen, and 8 ends the
		// chain.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Closes the dialog opened before each getData call, whatever the result code.
				progressDialog.cancel();
				switch (msg.what) {
				case 2:// 跳入服务侧主界面
					// A later page refreshes the bound adapter; page 1 builds a new one and
					// scrolls back to the top.
					if(pageNum != 1){
						adapter2.setPageNum(pageNum);
						adapter2.notifyDataSetChanged();
					}else{
						adapter2 = new CommonListAdapter2(CustMenuItemActivity.this,list_custInfo,pageNum);
						custView.setAdapter(adapter2);
						custView.setSelection(0);
					}
					QType = "QCustSM";
					break;
				case 3:// 跳入销售品主界面
					if(pageNum != 1){
						adapter3.setPageNum(pageNum);
						adapter3.notifyDataSetChanged();
					}else{
						adapter3 = new CommonListAdapter3(CustMenuItemActivity.this,list_custInfo,pageNum);
						custView.setAdapter(adapter3);
						custView.setSelection(0);
					}
					QType = "QCustWM";
					break;
				// Codes 4 and 6 leave QType unchanged, so their values match no branch of the
				// click listener and taps do nothing.
				case 4:// 跳入费用统计
					if(pageNum != 1){
						adapter3.setPageNum(pageNum);
						adapter3.notifyDataSetChanged();
					}else{
						adapter3 = new CommonListAdapter3(CustMenuItemActivity.this,list_custInfo,pageNum);
						custView.setAdapter(adapter3);
						custView.setSelection(0);
					}
					break;
				case 5:// 跳入欠费详情
					if(pageNum != 1){
						adapter3.setPageNum(pageNum);
						adapter3.notifyDataSetChanged();
					}else{
						adapter3 = new CommonListAdapter3(CustMenuItemActivity.this,list_custInfo,pageNum);
						custView.setAdapter(adapter3);
						custView.setSelection(0);
					}
					QType = "QCustOweInventory";
					break;
				case 6:// 跳入客户信息列表
					if(pageNum != 1){
						adapter4.setPageNum(pageNum);
						adapter4.notifyDataSetChanged();
					}else{
						adapter4 = new CommonListAdapter4(CustMenuItemActivity.this,list_custInfo,pageNum);
						custView.setAdapter(adapter4);
						custView.setSelection(0);
					}
					break;
				case 7:// 跳入服务侧详情
					// Detail lists always get a new adapter, and the scroll position is not reset.
					adapter3 = new CommonListAdapter3(CustMenuItemActivity.this,list_custInfo,pageNum);
					custView.setAdapter(adapter3);
					QType = "toServ";
					break;
				case 8:// 跳入销售品详情
					adapter3 = new CommonListAdapter3(CustMenuItemActivity.this,list_custInfo,pageNum);
					custView.setAdapter(adapter3);
					// An empty QType matches no branch of the click listener, so the product
					// detail rows cannot be tapped.
					QType = "";
					break;
				case 9:// 无数据
					// The list is hidden only when nothing has been shown yet; otherwise the
					// previous level's rows stay usable.
					if (custView.getAdapter() == null) {
						custView.setVisibility(View.GONE);
					}
					Toast.makeText(CustMenuItemActivity.this,"未查到相关数据",Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};

		showLoadProgressDialog();
		// The first load uses the intent's QType, one of the five top-level types QCustS, QCustW,
		// QCustF, QCustO or QCustB.
		getData(pageNum, QType);
	}

	/**
	 * Runs one query on a worker thread and reports the result to mHandler with a code: 2 to 8 for
	 * the query types and 9 for an empty or failed result. The parameters hide the fields of the same names,
	 * so the thread uses the QType passed in, not the field that the handler later changes.
	 */
	public void getData(final int pageNum, final String QType) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				// Keeps the currently displayed rows so that a failure or an empty detail result
				// can restore them.
				final List<Map<String, Object>> shown = list_custInfo;
				try {
					// A first page starts from an empty list; any other page keeps the current
					// rows.
					list_custInfo = (pageNum != 1) ? list_custInfo
							: new ArrayList<Map<String, Object>>();
					if ("QCustS".equals(QType)) {
						// Each branch builds the same request path from QType, latnId and the
						// trimmed custId. The detail branches add one more parameter.
						String json = getBody("JSONArchive?QType=" + QType + "&latnId="
								+ latnId + "&custId="
								+ StringUtil.trim(custId));
						// Response text that is not a JSON array, or a row missing a key read by
						// getString, throws and ends in the catch.
						array = new JSONArray(json);
						list_custInfo = new ArrayList<Map<String, Object>>();
						if (array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								obj = array.getJSONObject(i);
								item = new HashMap<String, Object>();
								// For example, a row whose name is " A " becomes paramValue1 "
								// 产品规格 : A", because the value is trimmed and put after a padded
								// label.
								item.put("paramValue1", "  产品规格 : "
										+ obj.getString("name").trim());
								item.put("paramValue2", "  产品数 : "
										+ obj.getString("servNum").trim());
								item.put("paramValue3", obj.getString(
										"threeKey").trim());
								list_custInfo.add(item);
							}
							Message msg = new Message();
							msg.what = 2;
							mHandler.sendMessage(msg);
						}else{
							Message msg = new Message();
							msg.what = 9;
							mHandler.sendMessage(msg);
						}
					} else if ("QCustW".equals(QType)) {
						String json = getBody("JSONArchive?QType=" + QType + "&latnId="
								+ latnId + "&custId="
								+ StringUtil.trim(custId));
						array = new JSONArray(json);
						list_custInfo = new ArrayList<Map<String, Object>>();
						if (array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								obj = array.getJSONObject(i);
								item = new HashMap<String, Object>();
								// The category name goes in paramValue3 and the subcategory in
								// paramValue1, so the adapter shows the subcategory first.
								item.put("paramValue3", "  销售品大类 : "
										+ obj.getString("name").trim());
								item.put("paramValue2", "  销售品数 : "
										+ obj.getString("servNum").trim());
								item.put("paramValue1", "  销售品小类 : "
										+ obj.getString("sName").trim());
								item.put("paramValue4", 
										obj.getString("dfltPoSpecCateId").trim());
								list_custInfo.add(item);
							}
							Message msg = new Message();
							msg.what = 3;
							mHandler.sendMessage(msg);
						}else{
							Message msg = new Message();
							msg.what = 9;
							mHandler.sendMessage(msg);
						}
					} else if ("QCustF".equals(QType)) {
						String json = getBody("JSONArchive?QType=" + QType + "&latnId="
								+ latnId + "&custId="
								+ StringUtil.trim(custId));
						array = new JSONArray(json);
						list_custInfo = new ArrayList<Map<String, Object>>();
						if (array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								obj = array.getJSONObject(i);
								item = new HashMap<String, Object>();
								item.put("paramValue1", "  统计月份 : "
										+ obj.getString("cycleId"));
								item.put("paramValue2", "  总费用（元） : "
										+ obj.getString("fee"));
								item.put("paramValue3", "  费用环比 : "
										+ obj.getString("feePercent"));
								list_custInfo.add(item);
							}
							Message msg = new Message();
							msg.what = 4;
							mHandler.sendMessage(msg);
						}else{
							Message msg = new Message();
							msg.what = 9;
							mHandler.sendMessage(msg);
						}
					} else if ("QCustO".equals(QType)) {
						String json = getBody("JSONArchive?QType=" + QType + "&latnId="
								+ latnId + "&custId="
								+ StringUtil.trim(custId));
						array = new JSONArray(json);
						list_custInfo = new ArrayList<Map<String, Object>>();
						// Sized before the empty check, so an empty result leaves a zero-length
						// array.
						dates = new String[array.length()];
						if (array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								obj = array.getJSONObject(i);
								item = new HashMap<String, Object>();
								item.put("paramValue1", "  统计月份 : "
										+ obj.getString("cycleId"));
								item.put("paramValue2", "  欠费状态 : "
										+ obj.getString("oweState"));
								item.put("paramValue3", "  欠费（元） : "
										+ obj.getString("owe"));
								// dates[i] stays aligned with row i, which is what the owe detail
								// tap relies on.
								dates[i] = obj.getString("cycleId").toString();
								list_custInfo.add(item);
							}
							Message msg = new Message();
							msg.what = 5;
							mHandler.sendMessage(msg);
						}else{
							Message msg = new Message();
							msg.what = 9;
							mHandler.sendMessage(msg);
						}
					} else if ("QCustB".equals(QType)) {
						String json = getBody("JSONArchive?QType=" + QType + "&latnId="
								+ latnId + "&custId="
								+ StringUtil.trim(custId));
						array = new JSONArray(json);
						list_custInfo = new ArrayList<Map<String, Object>>();
						if (array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								obj = array.getJSONObject(i);
								item = new HashMap<String, Object>();
								item.put("paramValue1","  "
										+ obj.getString("custName"));
								// Two fields are joined with "-", so one line shows the detail and
								// the address.
								item.put("paramValue2","  "
										+ obj.getString("custDetail")
										+ "-"
										+ obj.getString("standardAddress"));
								item.put("paramValue3","  "
										+ obj.getString("pc")
										+ "-"
										+ obj.getString("createdDate"));
								item.put("paramValue4","  "
										+ obj.getString("contactTel"));
								list_custInfo.add(item);
							}
							Message msg = new Message();
							msg.what = 6;
							mHandler.sendMessage(msg);
						}else{
							Message msg = new Message();
							msg.what = 9;
							mHandler.sendMessage(msg);
						}
					} else if ("QCustSM".equals(QType)) {
						String json = getBody("JSONArchive?QType=" + QType + "&latnId="
								+ latnId + "&custId=" + StringUtil.trim(custId)
								+ "&prodSpecId=" + prodSpecId);
						array = new JSONArray(json);
						list_custInfo = new ArrayList<Map<String, Object>>();
						if (array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								obj = array.getJSONObject(i);
								item = new HashMap<String, Object>();
								// The servID stored here is what a toServ tap passes on as servId.
								item.put("paramValue4",obj
										.getString("servID").trim());
								item.put("paramValue1",obj
										.getString("servName").trim());
								item.put("paramValue2",obj
										.getString("accNbr").trim());
								item.put("paramValue3",obj
										.getString("servAddr").trim());
								list_custInfo.add(item);
							}
							Message msg = new Message();
							msg.what = 7;
							mHandler.sendMessage(msg);
						}else{
							// Restores the previous rows, so after code 9 the service list stays
							// bound and tappable.
							list_custInfo = shown;
							Message msg = new Message();
							msg.what = 9;
							mHandler.sendMessage(msg);
						}
					} else if ("QCustWM".equals(QType)) {
						String json = getBody("JSONArchive?QType=" + QType + "&latnId="
								+ latnId + "&custId=" + StringUtil.trim(custId)
								+ "&dfltPoSpecCateId=" + dfltPoSpecCateId);
						array = new JSONArray(json);
						list_custInfo = new ArrayList<Map<String, Object>>();
						if (array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								obj = array.getJSONObject(i);
								item = new HashMap<String, Object>();
								item.put("paramValue1", obj
										.getString("keyId").trim());
								item.put("paramValue2", obj
										.getString("threeKey").trim());
								item.put("paramValue3", obj
										.getString("firstKey").trim());
								item.put("paramValue4", obj
										.getString("secondKey").trim());
								list_custInfo.add(item);
							}
							Message msg = new Message();
							msg.what = 8;
							mHandler.sendMessage(msg);
						}else{
							// Same as for QCustSM: an empty product detail keeps the category list
							// in place.
							list_custInfo = shown;
							Message msg = new Message();
							msg.what = 9;
							mHandler.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					// A failed request or a JSON parse error is reported with code 9.
					e.printStackTrace();
					// Restoring the snapshot keeps list_custInfo matching the adapter still on
					// screen.
					list_custInfo = shown;
					Message msg = new Message();
					msg.what = 9;
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}
}
