/*
 * Shows a paged list of user records for one of three queries named by the sqlName extra, for the
 * area, local network and stat cycle. getData builds the request URL, parses the JSON array on a
 * worker thread, and maps each record by query type into labelled fields plus servId. It then
 * posts message 2 or 3 with the rows, 4 when the array is empty, or 5 on any failure. The handler
 * appends rows to list_custInfo, which getData resets for page 1, and binds one of two adapters.
 * Tapping a record opens ServMsgMainActivity with its servId, and tapping the trailing row loads
 * the next page.
 */
package com.valvalio.appclient.activity.archive;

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
import com.valvalio.appclient.control.CommonListAdapter5s;
import com.valvalio.appclient.control.CommonListAdapter6;
import com.valvalio.appclient.tools.JsonAConUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BranchReachListActivity extends JSONWadeActivity {
	private ListView listCommonValue;
	private List<Map<String, Object>> list_custInfo;
	private CommonListAdapter5s commonListAdapter5;
	private JSONArray array;
	private JSONObject obj;
	private String sqlName;
	private String statcycleId;
	private int pageNum = 1;
	private TextView txt_param_name2;
	private String titlename;
	private String typeName;
	private CommonListAdapter6 commonListAdapter6;
	// 监听消息
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progressDialog.cancel();
			// Rows are appended before the switch so both adapter cases see them. Messages 4 and 5
			// carry no obj, so they add nothing.
			if (msg.obj != null)
				list_custInfo.addAll((List<Map<String, Object>>) msg.obj);
			switch (msg.what) {
			case 2:
				listCommonValue.setVisibility(View.VISIBLE);
				// After page 1, list_custInfo is the same object the adapter was built on, so
				// setting the page number and notifying is enough.
				if (pageNum != 1) {
					commonListAdapter5.setPageNum(pageNum);
					commonListAdapter5.notifyDataSetChanged();
				} else {
					commonListAdapter5 = new CommonListAdapter5s(BranchReachListActivity.this, list_custInfo,pageNum);
					listCommonValue.setAdapter(commonListAdapter5);
				}
				listCommonValue.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
						// the row after the last loaded item requests the next page
						int listNum = JsonAConUtil.pageNums * pageNum;
						if (position == list_custInfo.size()) {
							pageNum += 1;
							getData(pageNum);
						} else {
							Intent mIntent = new Intent(
											BranchReachListActivity.this,ServMsgMainActivity.class);
							// servId is stored in every row map by all three query types, so it
							// can be read here whatever sqlName is.
							mIntent.putExtra("servId",list_custInfo.get(position).get("servId").toString());
							Log.d(list_custInfo.get(position).get("servId").toString(),"-----------------------------------------!!");
							startActivity(mIntent);
						}
					}
				});
				break;
			// Message 3 comes only from Q_RaiseCard rows, which carry a paramValue6; they are
			// bound through CommonListAdapter6 instead of CommonListAdapter5s.
			case 3:
				listCommonValue.setVisibility(View.VISIBLE);
				if (pageNum != 1) {
					commonListAdapter6.setPageNum(pageNum);
					commonListAdapter6.notifyDataSetChanged();
				} else {
					commonListAdapter6 = new CommonListAdapter6(BranchReachListActivity.this, list_custInfo,pageNum);
					listCommonValue.setAdapter(commonListAdapter6);
				}

				listCommonValue.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
						// the row after the last loaded item requests the next page
						int listNum = JsonAConUtil.pageNums * pageNum;
						if (position == list_custInfo.size()) {
							pageNum += 1;
							getData(pageNum);
						} else {
							Intent mIntent = new Intent(
									BranchReachListActivity.this,
									ServMsgMainActivity.class);
							mIntent.putExtra("servId", list_custInfo.get(
									position).get("servId").toString()
							);
							Log.d(list_custInfo.get(position).get("servId")
									//打印servId
									.toString(),"-----------------------------------------!!");
							startActivity(mIntent);
						}
					}
				});
				break;
			case 4:
				// This hides the list whenever a page comes back empty, whatever page is being
				// shown.
				listCommonValue.setVisibility(View.GONE);
				Toast.makeText(BranchReachListActivity.this, "未查到相关数据",Toast.LENGTH_SHORT).show();
				break;
			case 5:
				// Steps the page back after a failed load so the next tap retries it. If pageNum
				// went from 2 to 3 and the fetch failed, it returns to 2, and the next tap
				// requests page 3 again.
				if (pageNum > 1)
					pageNum -= 1;
				break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_branch_reach_list);
		txt_param_name2 = (TextView) findViewById(R.id.txt_param_name2);
		listCommonValue = (ListView) findViewById(R.id.listCommonValue);
		titlename = getIntent().getStringExtra("titlename");
		txt_param_name2.setText(titlename);
		sqlName = getIntent().getStringExtra("sqlName");
		// The sqlName extra must be present, since equals is called on it here and throughout
		// getData.
		if (sqlName.equals("Q_SmartList"))
			typeName = getIntent().getStringExtra("typeName");
		statcycleId = getIntent().getStringExtra("time");
		getData(pageNum);
	}

	public void getData(final int pageNum) {
		showLoadProgressDialog();
		final Thread t = new Thread() {
			public void run() {
				super.run();
				try {
					//pageNum为1,list集合置空,否则使用原来集合
					list_custInfo = pageNum == 1 ? new ArrayList<Map<String, Object>>(): list_custInfo;
					String url = "";
					// Only Q_SmartList adds typeName, passed through toStringJCE; the two URLs are
					// otherwise the same.
					if(sqlName.equals("Q_SmartList")){
						url="JSONUserArriveServlet?QType=QUArriveList&sqlName="
							+ sqlName
							+ "&dimsId="
							+ getAreaID()
							+ "&latnId="
							+ getLatnId()
							+ "&statcycleId="
							+ statcycleId
							+ "&sType="+"android"
							+"&typeName="+toStringJCE(typeName)
							+"&pageNum=" + pageNum;
					}else{
					url = "JSONUserArriveServlet?QType=QUArriveList&sqlName="
							+ sqlName
							+ "&dimsId="
							+ getAreaID()
							+ "&latnId="
							+ getLatnId()
							+ "&statcycleId="
							+ statcycleId
							+ "&sType="+"android"
							+ "&pageNum=" + pageNum;
					}
					String body = getBody(url);
					array = new JSONArray(body);
					Map<String, Object> map;
					List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
					// An empty array sends message 4. A non-empty one is mapped by whichever of
					// the three sqlName branches matches.
					if (array.length() > 0) {
						if(sqlName.equals("Q_SmartList")){
							for (int i = 0; i < array.length(); i++) {
								obj = array.getJSONObject(i);
								map = new HashMap<String, Object>();
								// getString throws when a key is missing. That ends the page with
								// message 5, and no row of that page is added to the list.
								map.put("servId", obj.getString("servId"));
								map.put("paramValue1", "用户号码："+ obj.getString("accNbr"));
								map.put("paramValue2", "品牌：" + obj.getString("mtrlBrand"));
								map.put("paramValue3", "型号：" + obj.getString("mtrlSpecName"));
								map.put("paramValue4", "智能机类型：" + obj.getString("typeName"));
								map.put("paramValue5", "出库时间：" + obj.getString("inOutDt"));
								
								rows.add(map);
							}
							Message msg = new Message();
							msg.what = 2;
							msg.obj = rows;
							mHandler.sendMessage(msg);
						}
						if (sqlName.equals("Q_ThreeZero")) {
							for (int i = 0; i < array.length(); i++) {
								obj = array.getJSONObject(i);
								map = new HashMap<String, Object>();
								map.put("servId", obj.getString("servId"));
								map.put("paramValue1", "用户号码："+ obj.getString("accNbr"));
								map.put("paramValue2", "用户名称：" + obj.getString("servName"));
								map.put("paramValue3", "用户地址：" + obj.getString("servAddr"));
								map.put("paramValue4", "产品规格：" + obj.getString("prodSpecName"));
								map.put("paramValue5", "客户经理：" + obj.getString("managerName"));
								rows.add(map);
							}
							// Q_ThreeZero rows use the same message 2 and adapter as Q_SmartList,
							// with different labels.
							Message msg = new Message();
							msg.what = 2;
							msg.obj = rows;
							mHandler.sendMessage(msg);
							
						}
						if (sqlName.equals("Q_RaiseCard")) {
							for (int i = 0; i < array.length(); i++) {
								obj = array.getJSONObject(i);
								map = new HashMap<String, Object>();
								map.put("servId", obj.getString("servId"));
								map.put("paramValue1", "用户号码："+ obj.getString("accNbr"));
								map.put("paramValue2", "用户名称：" + obj.getString("servName"));
								map.put("paramValue3", "产品规格：" + obj.getString("prodSpecName"));
								map.put("paramValue4", "受理网点：" + obj.getString("chnlName"));
								map.put("paramValue5", "代理商：" + obj.getString("agentName"));
								map.put("paramValue6", "生效时间：" + obj.getString("startClndr"));
								rows.add(map);
							}
							Message msg = new Message();
							msg.what = 3;
							msg.obj = rows;
							mHandler.sendMessage(msg);
							// Returning here ends the thread right after the Q_RaiseCard message
							// is posted.
							return;
						}
					} else {
						Message msg = new Message();
						msg.what = 4;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception, from the request, the array parse or a missing key, sends
					// message 5. That rolls the page number back and adds no rows.
					mHandler.sendEmptyMessage(5);
				}
			}
		};
		t.start();
	}
}
