/*
 * Searches fault tickets by keyword, page by page, and opens a detail screen for a tapped row. The
 * search button resets pageNum to 1 and calls onQueryData. onQueryData sets searchName to "bug"
 * when the hint is the default, then queryData fetches one page on a background thread. queryData
 * turns each JSON object into a map keyed paramValue0 to paramValue10 and posts the list to
 * mHandler. mHandler runs on the thread that built the activity. It replaces or extends list_Info,
 * feeds the adapter and installs a click listener. A tap on a row opens
 * TroubleTicketsInfoActivity, and a tap on the position after the last row loads the next page.
 * pageNum, paramValue, searchName and list_Info are fields shared by these steps.
 */
package com.valvalio.appclient.activity.archive;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.aid.ExitApplication;
import com.valvalio.appclient.control.CommonListAdapter3;
import com.valvalio.appclient.tools.ApplicationGlobal;
import com.valvalio.appclient.tools.JsonAConUtil;
import com.valvalio.appclient.tools.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TroubleTicketsActivity extends JSONWadeActivity{

	private EditText mEditText;
	private Button mImageView;

	private JSONArray array;
	private JSONObject obj;

	/**
	 * Stays "" until onQueryData sets "bug"; queryData maps rows, and taps open them, only when it
	 * equals "bug".
	 */
	private String searchName = "";
	/**
	 * Raw text of the edit box, read later by the background thread in queryData to build the key
	 * parameter.
	 */
	private String paramValue;
	private List<Map<String, Object>> list_Info;
	private String selectedStr;
	private ListView lv;
	private CommonListAdapter3 simpleAdapter3;
	private String listName = "";
	/**
	 * Reset to 1 by each new search, raised by the load-more tap, and lowered again when a later
	 * page fails.
	 */
	private int pageNum = 1;
	private String editName = "请输入关键字或编码";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.trouble_tickets);
		initWidget();
	}

	public void initWidget() {
		mEditText = (EditText) findViewById(R.id.et_bug);
		lv = (ListView) findViewById(R.id.search_listview);
		lv.setCacheColorHint(Color.TRANSPARENT);
		mImageView = (Button) findViewById(R.id.iv_bug);
		// selectedStr becomes editName whenever StringUtil.isEmpty reports it empty, and
		// onQueryData compares against editName to choose the ticket search.
		selectedStr = StringUtil.isEmpty(selectedStr) ? editName : selectedStr;
		mEditText.setHint(selectedStr);

		mImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				paramValue = mEditText.getText().toString();
				// Text made only of spaces counts as empty, but it is the untrimmed text that
				// queryData later sends.
				if(paramValue == null||paramValue.trim().toString().equals("")){
					Toast.makeText(getApplicationContext(), "请输入查询条件", Toast.LENGTH_SHORT).show();
				}else{
					// Starting again at page 1 makes mHandler replace list_Info and build a fresh
					// adapter instead of appending.
					pageNum = 1;
					onQueryData();
				}
			}

		});

	}

	private void onQueryData() {
		// mHandler cancels this dialog for every message type, so it closes on success, on no data
		// and on error.
		showLoadProgressDialog();
		// When the hint differs from editName, searchName and listName keep whatever values they
		// held before.
		if (editName.equals(selectedStr)) {
			searchName = "bug";
			listName = "故障单";
		} 
		queryData(pageNum);
	}

	/**
	 * 处理查询结果：1 显示列表，2 无数据
	 */
	private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progressDialog.cancel();
			switch (msg.what) {
			case 1:
				lv.setVisibility(View.VISIBLE);
				@SuppressWarnings("unchecked")
				List<Map<String, Object>> rows = (List<Map<String, Object>>) msg.obj;
				// This reads the pageNum field when the message is handled, not the page number
				// that queryData was given.
				if (pageNum == 1) {
					list_Info = rows;
				} else {
					list_Info.addAll(rows);
				}
				// Later pages reuse the adapter over the list grown above. Only page
				// 1 builds a new adapter.
				if(pageNum != 1){
					simpleAdapter3.setPageNum(pageNum);
					simpleAdapter3.notifyDataSetChanged();
				}else{
					simpleAdapter3 = new CommonListAdapter3(TroubleTicketsActivity.this, list_Info,pageNum);
					lv.setAdapter(simpleAdapter3);
				}
				// The listener is installed again for every page, and each one reads the current
				// list_Info and pageNum fields at tap time.
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Tapping the position equal to list_Info.size(), after the last row, loads
						// the next page instead of opening a ticket. If pageNums were 10, tapping
						// position 21 on page 2 with 21 rows fetches page 3.
						int listNum = JsonAConUtil.pageNums * pageNum;
						if(position == list_Info.size()){
							showLoadProgressDialog();
							pageNum ++;
							queryData(pageNum);
						}else{
							// Only the "bug" search opens rows; for any other searchName a tap on
							// a row does nothing.
							if ("bug".equals(searchName)) {
								Intent mIntent = new Intent(
										TroubleTicketsActivity.this,
										TroubleTicketsInfoActivity.class);
								// Keys follow the remapping done in queryData: paramValue1 holds
								// the title and paramValue0 the bill number, and userLinkMan
								// travels in paramValue4 while the phone appears only inside the
								// paramValue3 label.
								mIntent.putExtra("title",
										list_Info.get(position).get("paramValue1")
												.toString());
								mIntent.putExtra("billSn",
										list_Info.get(position).get("paramValue0")
												.toString());
								mIntent.putExtra("specialtyName",
										list_Info.get(position).get("paramValue2")
												.toString());
								mIntent.putExtra("userLinkMan",
										list_Info.get(position).get("paramValue4")
												.toString());
								mIntent.putExtra("billStatusName",
										list_Info.get(position).get("paramValue5")
												.toString());
								mIntent.putExtra("billDeclareRemark",
										list_Info.get(position).get("paramValue6")
												.toString());
								mIntent.putExtra("CreateOperName",
										list_Info.get(position).get("paramValue7")
												.toString());
								mIntent.putExtra("answerManager",
										list_Info.get(position).get("paramValue8")
												.toString());
								mIntent.putExtra("causeName",
										list_Info.get(position).get("paramValue9")
												.toString());
								mIntent.putExtra("finishDT",
										list_Info.get(position).get("paramValue10")
												.toString());
								
								startActivity(mIntent);
							}
						}
						
					}
				});
				break;
			case 2:
				// An empty result hides the whole list view, including rows kept from earlier
				// pages.
				lv.setVisibility(View.GONE);
				Toast.makeText(TroubleTicketsActivity.this,
						"未查到相关" + listName + "数据", Toast.LENGTH_SHORT).show();
				break;
			default:
				// A failed later page keeps the shown rows; step back so the load-more row works again.
				if (pageNum > 1) {
					pageNum--;
				}
				Toast.makeText(TroubleTicketsActivity.this, "关键字错误，未取到相关数据",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * The parameter hides the pageNum field, so the request uses the page passed in even if the
	 * field changes meanwhile.
	 */
	public void queryData(final int pageNum) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					String QType = "";
					String editTextValue = toStringJCE(paramValue);
					// Rows are collected here and handed to mHandler, which starts a new list for
					// page 1 and appends later pages, so row positions keep counting across pages.
					final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
					if ("bug".equals(searchName)) {
						QType = "QBugI"; // 故障单
					}
					paramValue = (StringUtil
							.isNullOrEmpty(paramValue) ? "" : paramValue);
					// With searchName "bug" this gives JSONPFIntfWS?QType=QBugI&key=<converted
					// text>&PageNum=<page>; any other searchName sends an empty QType.
					String jsonUrl = "JSONPFIntfWS?QType=" + QType + "&key="
							+ editTextValue + "&PageNum=" + pageNum;
					String body = getBody(jsonUrl);
					array = new JSONArray(body);
					Message msg = null;
					// An empty array posts what=2, while a body that is not an array, or a
					// required key that getString cannot read, throws and posts 3.
					if (array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							obj = array.getJSONObject(i);
							Map<String, Object> item = new HashMap<String, Object>();
							// Slots follow the JSON read order, and the puts below move them to
							// other keys, e.g. slot 10 (CreateOperName) becomes paramValue7.
							String[] paramValueArray = new String[12];
							String lableValue = null;
							if ("bug".equals(searchName)) {
								paramValueArray[0] = obj.getString("title");
								paramValueArray[1] = obj.getString("billSn");
								paramValueArray[2] = obj
										.getString("specialtyName");
								// userLinkMan and userLinkPhone fall back to "" whenever
								// StringUtil.isNotNullOrEmpty rejects the value.
								paramValueArray[3] = StringUtil
										.isNotNullOrEmpty(obj
												.getString("userLinkMan")) ? obj
										.getString("userLinkMan") : "";
								paramValueArray[4] = StringUtil
										.isNotNullOrEmpty(obj
												.getString("userLinkPhone")) ? obj
										.getString("userLinkPhone") : "";
								paramValueArray[5] = obj
										.getString("billStatusName");
								paramValueArray[6] = obj
										.getString("billDeclareRemark");
								paramValueArray[7] = obj
										.getString("answerManager");
								paramValueArray[8] = obj.getString("causeName");
								paramValueArray[9] = obj.getString("finishDT");
								paramValueArray[10] = obj
										.getString("CreateOperName");
								paramValueArray[11] = obj.getString("info");
								// With userLinkMan "A" and userLinkPhone "123" the label reads
								// "[A]联系电话:123".
								lableValue = "[" + paramValueArray[3]
										+ "]联系电话:" + paramValueArray[4];
							}
							item.put("paramValue0",
									(StringUtil
											.isNotNullOrEmpty(paramValueArray[1]) ? paramValueArray[1]
											: ""));
							item.put("paramValue1",
									(StringUtil
											.isNotNullOrEmpty(paramValueArray[0]) ? paramValueArray[0]
											: ""));
							item.put("paramValue2",
									(StringUtil
											.isNotNullOrEmpty(paramValueArray[2]) ? paramValueArray[2]
											: ""));
							// The label is stored without the "" fallback, so it is null when
							// searchName is not "bug".
							item.put("paramValue3", lableValue);
							item.put("paramValue4",
									(StringUtil
											.isNotNullOrEmpty(paramValueArray[3]) ? paramValueArray[3]
											: ""));
							item.put("paramValue5",
									(StringUtil
											.isNotNullOrEmpty(paramValueArray[5]) ? paramValueArray[5]
											: ""));
							item.put("paramValue6",
									(StringUtil
											.isNotNullOrEmpty(paramValueArray[6]) ? paramValueArray[6]
											: ""));
							item.put("paramValue7",
									(StringUtil
											.isNotNullOrEmpty(paramValueArray[10]) ? paramValueArray[10]
											: ""));
							item.put("paramValue8",
									(StringUtil
											.isNotNullOrEmpty(paramValueArray[7]) ? paramValueArray[7]
											: ""));
							item.put("paramValue9",
									(StringUtil
											.isNotNullOrEmpty(paramValueArray[8]) ? paramValueArray[8]
											: ""));
							item.put("paramValue10",
									(StringUtil
											.isNotNullOrEmpty(paramValueArray[9]) ? paramValueArray[9]
											: ""));

								rows.add(item);
						
						}
						msg = new Message();
						msg.what = 1;
						msg.obj = rows;
						// The row list is handed over here and this thread touches it no more, so
						// mHandler can take it as list_Info or append it.
						mHandler.sendMessage(msg);
					} else {
						msg = new Message();
						msg.what = 2;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Code 3 matches neither case in mHandler and falls to its default branch.
					mHandler.sendEmptyMessage(3);
				}
			}
		}.start();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// ApplicationGlobal.isFinishing is a global flag; when it is set, coming back to this
		// screen finishes it and ends the process.
		if(ApplicationGlobal.isFinishing){
			finish();
			System.exit(0);
		}
	}

}
