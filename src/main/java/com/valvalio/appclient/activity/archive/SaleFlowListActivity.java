/*
 * Shows one marketing plan instance's customers as a paged list and lets the user call, text or
 * process each one. Each time the screen resumes, querySalesFlowList fetches page 1 on a worker
 * thread, turns the JSON rows into maps and posts them to mHandler. The handler replaces the list
 * for page 1 and appends to it for later pages. Clicking past the last data row loads the next
 * page, and clicking a data row wires its call and deal icons to that row's fields. getServiceNbr
 * fills serviceNbr in the background for the platform call option.
 */
package com.valvalio.appclient.activity.archive;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.control.SaleFlowListAdapter;
import com.valvalio.appclient.tools.DesUtils;
import com.valvalio.appclient.tools.JsonAConUtil;
import com.valvalio.appclient.tools.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaleFlowListActivity extends JSONWadeActivity {
	
	private String planId; //营销活动planId
	private String planInstId; //营销活动实例Id
	private ListView saleFlowView;
	private SaleFlowListAdapter adapter;
	private JSONArray array;//存放返回的Json数组
	private JSONObject obj;//存放json对象
	private Map<String, Object> item;
	private List<Map<String, Object>> list_saleflow;//存放客户数据
	/**
	 * Page last requested. The item click increments it before a next-page query, and the handler
	 * rolls it back when that page brings nothing, so the same page is asked for again on the next
	 * try.
	 */
	private int pageNum = 1;//记录列表加载页数
	/**
	 * The dialog's which index picks the branch below: 0 for the platform call, 1 for a direct
	 * dial, 2 for an SMS.
	 */
	private String[] items =new String[]{"平台外呼","直接拨打","发送短信"};
	/**
	 * Default platform number. getServiceNbr replaces it when its query returns a non-empty array,
	 * and the call dialog restores it if it has become empty.
	 */
	private String serviceNbr = "118316";
	/**
	 * Created while the activity is constructed on the main thread, so messages posted from the
	 * worker threads are handled on the UI thread, where the list and adapter may be changed.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The progress dialog is cancelled for every message, including what 7 from
			// getServiceNbr, which matches no case.
			progressDialog.cancel();
			switch (msg.what) {
			case 1:
				List<Map<String, Object>> rows = (List<Map<String, Object>>) msg.obj;
				// Later pages are appended and the adapter keeps its scroll position. Page 1
				// builds a fresh adapter and scrolls to the top, which drops any rows shown before
				// the resume.
				if(pageNum!=1){
					list_saleflow.addAll(rows);
					adapter.setPageNum(pageNum);
					adapter.notifyDataSetChanged();
				}else{
					list_saleflow = rows;
					adapter = new SaleFlowListAdapter(SaleFlowListActivity.this,
							list_saleflow,pageNum);
					saleFlowView.setAdapter(adapter);
					saleFlowView.setSelection(0);
				}
				break;
			case 2:
				// Reached both for an empty page and for a failed query. Undoing the click's
				// increment makes the next tap on the last row request the same page again, and
				// page 1 stays at 1.
				if(pageNum>1){
					pageNum--;
				}
				Toast.makeText(SaleFlowListActivity.this, "未查到相关数据",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
		
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sale_flow_list);
		// planId and planInstId from the starting intent are sent with every list query.
		planId = getIntent().getStringExtra("planId");
		planInstId = getIntent().getStringExtra("planInstId");
		saleFlowView = (ListView) findViewById(R.id.lv_saleflowlist);
		saleFlowView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				int listNum = JsonAConUtil.pageNums*pageNum;
				//最后一条
				if(position==list_saleflow.size()){
					pageNum ++;
					showLoadProgressDialog();
					querySalesFlowList();
				}else{
					final String planId = list_saleflow.get(position)
								.get("PLAN_ID").toString();
					final String planInstId = list_saleflow.get(position)
								.get("PLAN_INST_ID").toString();
					final String listId = list_saleflow.get(position)
								.get("LIST_ID").toString();
					final String currentFlowId = list_saleflow.get(position)
								.get("CURRENT_FLOW_ID").toString();
					final String objectId = list_saleflow.get(position)
								.get("OBJECT_ID").toString();
					final String linkMan = list_saleflow.get(position)
								.get("RELA_ACC_NBR").toString();
					// The icon listeners are attached to this row's view only once the row itself
					// has been clicked, and they use the row values read above.
					ImageView iv_call = (ImageView)view.findViewById(R.id.iv_call);
					iv_call.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							new AlertDialog.Builder(SaleFlowListActivity.this)
							.setTitle("操作选择")
							.setItems(items,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											Uri uri = null;
											switch (which) {
											case 0:
												// optString gives an empty string when servicenbr is
												// absent, so the default number is put back before
												// dialing.
												if(StringUtil.isEmpty(serviceNbr)){
													serviceNbr = "118316";
												}
												if(linkMan.length() > 0){
													//后台暂不支持 小米手机和华为终端
													Log.i("model==========", Build.MODEL) ;
													// Any model name containing MI or HUAWEI takes this
													// path. The user is told to enter the customer
													// number by hand, and only the platform number is
													// dialed.
													if(StringUtil.isNotEmpty(Build.MODEL) && (Build.MODEL.indexOf("MI")>=0 || Build.MODEL.indexOf("HUAWEI")>=0)){
														new AlertDialog.Builder(SaleFlowListActivity.this)
														.setTitle("友情提醒")
														.setMessage("外呼平台自动呼叫功能暂不支持小米或华为终端，请按提示信息，输入被叫号码进行外呼")
														.setPositiveButton("确定", new DialogInterface.OnClickListener() {
															@Override
															public void onClick(DialogInterface dialog, int which) {
																 Uri uri = Uri.parse("tel:"+serviceNbr);
																 Intent intent = new Intent(Intent.ACTION_DIAL, uri);
																 startActivity(intent);
															}
														}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
															@Override
															public void onClick(DialogInterface dialog, int which) {
																dialog.cancel();
															}
														}).show();
													}else{
														 // Commas are dial pauses. With serviceNbr 118316 and
														 // linkMan 12345 the dialer receives
														 // tel:118316,,,12345%23, because Uri.encode turns #
														 // into %23.
														 uri = Uri.parse("tel:"+serviceNbr+",,,"+linkMan+Uri.encode("#"));
														 Intent intent = new Intent(Intent.ACTION_DIAL, uri);
														 startActivity(intent);
													}
												}else{
													Toast.makeText(SaleFlowListActivity.this,"联系方式为空",Toast.LENGTH_SHORT).show();
												}
											break;
										case 1:
											if(linkMan.length() > 0){
												uri = Uri.parse("tel:"+linkMan);
												Intent intent = new Intent(Intent.ACTION_DIAL, uri);
												startActivity(intent);
											}else{
												Toast.makeText(SaleFlowListActivity.this,"联系方式为空",Toast.LENGTH_SHORT).show();
											}
											break;
										case 2:
										
											if(linkMan.length() > 0){
												// ACTION_SENDTO with an sms: URI opens a messaging
												// app addressed to linkMan.
												uri = Uri.parse("sms:"+ linkMan);
												Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
												startActivity(intent);
											}else{
												Toast.makeText(SaleFlowListActivity.this,"联系方式为空",Toast.LENGTH_SHORT).show();
											}
											break;
										
										}
									}
								}
						).show(); 
						}
					});
					
					ImageView iv_deal = (ImageView)view.findViewById(R.id.iv_deal);
					iv_deal.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							// Hands the clicked row's plan, instance, list, flow and object ids to
							// SaleFlowSaveActivity.
							Intent mIntent = new Intent(SaleFlowListActivity.this, 
									SaleFlowSaveActivity.class);
							mIntent.putExtra("planId", planId);
							mIntent.putExtra("planInstId", planInstId);
							mIntent.putExtra("listId", listId);
							mIntent.putExtra("currentFlowId", currentFlowId);
							mIntent.putExtra("objectId", objectId);
							startActivity(mIntent);
						}
						
					});
				}
			}
		});
		initMenu(this, 2);
		// Runs alongside the first list query started by onResume, so a call made before it
		// finishes uses the default number.
		getServiceNbr();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The list is queried again from page 1 every time the screen comes back to the front.
		pageNum = 1;
		showLoadProgressDialog();
		querySalesFlowList();
	}
	
	/**
	 * 查询外呼平台号码
	 */
	public void getServiceNbr() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				JSONArray json = null;
				String body = null;
				try {
					body = getBody("IMCss?sqlName=getServiceNbr");
					json = new JSONArray(body);
					// Only the first element is read, and an empty array leaves the current number
					// unchanged.
					if(json.length() > 0){
						JSONObject obj = json.getJSONObject(0);
						serviceNbr = obj.optString("servicenbr");
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg=new Message();
					msg.what=7;
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}
	
	// 分页查询营销流程客户列表
	public void querySalesFlowList() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				String body = null;
				try {
					// The latn, manager, plan and plan instance ids each pass through
					// DesUtils.toStringJCE before going into the query string. pageNum is sent as
					// is and read when the thread runs, so it reflects the increment made just
					// before.
					body = getBody("JSONOperHomePage?QType=querySalasPlanTypeList&latnId="+
							new DesUtils().toStringJCE(getLatnId())+"&managerId="
					+ new DesUtils().toStringJCE(getManagerId())+"&planId=" +new DesUtils().toStringJCE(planId)
					+"&planInstId=" +new DesUtils().toStringJCE(planInstId)+"&pageNum=" +pageNum);
					Log.d("body", body);
					// A network or parse failure skips to the catch below and is reported the same
					// way as an empty page.
					array = new JSONArray(body);
					// This page's rows are collected here and merged into the shown list on the UI thread.
					List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
					// An empty array posts what 2 rather than an empty list, so on page 1 the rows
					// already shown stay in place and the handler does not rebuild the adapter.
					if(array.length()>0){
						for(int i=0; i<array.length();i++){
							// obj and item are fields written from this worker thread. A new map
							// is made for each row, so every entry in rows is a separate map.
							obj = array.getJSONObject(i);
							item = new HashMap<String, Object>();
							item.put("LIST_ID", obj.optString("LIST_ID"));
							item.put("PLAN_INST_ID", obj.optString("PLAN_INST_ID"));
							item.put("CURRENT_FLOW_ID", obj.optString("CURRENT_FLOW_ID"));
							item.put("PLAN_ID", obj.optString("PLAN_ID"));
							item.put("OBJECT_ID", obj.optString("OBJECT_ID"));
							item.put("RELA_ACC_NBR", obj.optString("RELA_ACC_NBR"));
							item.put("SALES_STATE", obj.optString("SALES_STATE"));
							item.put("DISPATCH_MANAGER_ID", obj.optString("DISPATCH_MANAGER_ID"));
							item.put("STATE_DATE", obj.optString("STATE_DATE"));
							item.put("OBJECT_NAME", obj.optString("OBJECT_NAME"));
							
							rows.add(item);
						}
						Message msg = new Message();
						msg.what = 1;
						msg.obj = rows;
						mHandler.sendMessage(msg);
					}else{
						Message msg = new Message();
						msg.what = 2;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 2;
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}

}
