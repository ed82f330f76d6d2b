/*
 * Lists work orders matching a title search, fetched page by page from a JSON service and shown in
 * a ListView where tapping past the last row loads the next page. onResume and the search button
 * reset to page 1 and call searchData, which runs the request on a background thread and posts the
 * parsed rows to mHandler. mHandler runs on the main thread, closes the progress dialog, and
 * builds or extends the adapter depending on pageNum. getData fetches two other query types the
 * same way into list_custInfo, using message codes 2 and 3. The fields array, obj, paramValue and
 * pageNum are shared between these threads and the handler.
 */
package com.valvalio.appclient.activity.archive;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.control.CommonListAdapter2;
import com.valvalio.appclient.tools.JsonAConUtil;
import com.valvalio.appclient.tools.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WorkMainListActivity extends JSONWadeActivity {

	private String paramValue;
	private List<Map<String, Object>> searchList;
	private ImageView mImageView;
	private ListView lv;
	private CommonListAdapter2 commonListAdapter2;
	private List<Map<String, Object>> list_custInfo;
	private int pageNum = 1;
	private JSONArray array;
	private JSONObject obj;
	private String flowId;// 流程ID
	private String workFlag;// 工单环节

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_list);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each return to the foreground, including coming back from MyWorkViewActivity, reloads
		// from page 1 with the current paramValue, which may be empty.
		pageNum = 1;
		showLoadProgressDialog();
		searchData(pageNum);
	}

	private void init() {
		lv = (ListView) this.findViewById(R.id.listView1);
		paramValue = getIntent().getStringExtra("paramValue");
		final EditText mEditText = (EditText) this
				.findViewById(R.id.edit_param_value);

		// Pre-fills the search box when the starting Intent carried a search value.
		if (StringUtil.isNotNullOrEmpty(paramValue)) {
			mEditText.setText(paramValue);
		}
		mImageView = (ImageView) this.findViewById(R.id.iVCommon);
		mImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stored in the field before searchData starts, because the background thread
				// reads paramValue and not the box.
				paramValue = mEditText.getText().toString();
				// An empty box only shows a toast and sends no request, although onResume still
				// searches with an empty value.
				if (StringUtil.isEmpty(paramValue)) {
					Toast.makeText(WorkMainListActivity.this, "请输入查询条件", Toast.LENGTH_SHORT)
							.show();
				} else {
					pageNum = 1;
					showLoadProgressDialog();
					searchData(pageNum);
				}
			}
		});
	}

	/**
	 * The parameter is the page to request. The handler compares the pageNum field instead, so
	 * callers set that field first.
	 */
	public void searchData(final int pageNum) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					String managerId = getManagerId();
					// Rows are handed to mHandler, which starts a fresh list for page 1 and appends
					// later pages on the main thread, so earlier rows stay ahead of the new ones.
					List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
					// The query type and title parameter are fixed, so this method always runs the
					// same title search.
					String QType = "QWorkMsg", pararmName = "QWorkTitle";
					// A null value is sent as an empty string.
					paramValue = StringUtil.isNullOrEmpty(paramValue) ? ""
							: paramValue;
					String jsonUrl = "JSONSearch?QType=" + QType + "&latnId="
							+ getLatnId() + "&pageNum=" + pageNum
							+ "&managerId=" + managerId + "&" + pararmName
							+ "=" + toStringJCE(paramValue);
					String body = getBody(jsonUrl);
					// getString throws when a key is missing, and the catch below turns that into
					// message 6. optString gives an empty string for a missing flowId or workFlag
					// instead.
					array = new JSONArray(body);
					if (array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							obj = array.getJSONObject(i);
							Map<String, Object> temp = new HashMap<String, Object>();
							temp.put("paramValue1", obj.getString("workTitle"));
							temp.put("paramValue2",
									obj.getString("createManager") + "-"
											+ obj.getString("createDate"));
							temp.put("workId", obj.getString("workId"));
							temp.put("flowId", obj.optString("flowId"));
							temp.put("workFlag", obj.optString("workFlag"));
							rows.add(temp);
						}
						// Message codes: 2 and 3 for the getData types, 4 for no rows, 5 for
						// search rows in msg.obj, 6 for failure.
						Message msg = new Message();
						msg.what = 5;
						msg.obj = rows;
						mHandler.sendMessage(msg);

					} else {
						Message msg = new Message();
						msg.what = 4;
						mHandler.sendMessage(msg);
					}

				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(6);
				}
			}
		}.start();
	}

	public void getData(final int pageNum, final String QType) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					// QMyWorkNo rows carry only title, creator line and workId. Any other QType
					// posts no message, so the progress dialog stays open.
					if ("QMyWork".equals(QType)) {
						list_custInfo = new ArrayList<Map<String, Object>>();
						String body = getBody("JSONArchive?QType=" + QType
								+ "&managerId=" + getManagerId() + "&pageNum="
								+ pageNum);
						array = new JSONArray(body);
						if (array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								obj = array.getJSONObject(i);
								Map<String, Object> temp = new HashMap<String, Object>();
								temp.put("paramValue1",
										obj.getString("workTitle"));
								temp.put("paramValue2",
										obj.getString("createManager") + "-"
												+ obj.getString("createDate"));
								temp.put("workId", obj.getString("workId"));
								temp.put("flowId", obj.getString("flowId"));
								temp.put("workFlag", obj.getString("workFlag"));
								list_custInfo.add(temp);
							}
							Message msg = new Message();
							msg.what = 2;
							mHandler.sendMessage(msg);

						} else {
							Message msg = new Message();
							msg.what = 4;
							mHandler.sendMessage(msg);
						}
					} else if ("QMyWorkNo".equals(QType)) {
						list_custInfo = new ArrayList<Map<String, Object>>();
						String body = getBody("JSONArchive?QType=" + QType
								+ "&managerId=" + getManagerId() + "&pageNum="
								+ pageNum);
						array = new JSONArray(body);
						if (array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								obj = array.getJSONObject(i);
								Map<String, Object> temp = new HashMap<String, Object>();
								temp.put("paramValue1",
										obj.getString("workTitle"));
								temp.put("paramValue2",
										obj.getString("createManager") + "-"
												+ obj.getString("createDate"));
								temp.put("workId", obj.getString("workId"));

								list_custInfo.add(temp);
							}
							Message msg = new Message();
							msg.what = 3;
							mHandler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = 4;
							mHandler.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(6);
				}
			}
		}.start();
	}

	/**
	 * Created during activity construction on the main thread, so handleMessage runs there and may
	 * touch views and adapters.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			// Every code closes the dialog, which each caller opens before starting a fetch.
			progressDialog.cancel();
			switch (msg.what) {

			case 2:
				lv.setVisibility(View.VISIBLE);
				// Past page 1, list_custInfo is not appended to here; the existing adapter only
				// gets the new page number and a redraw.
				if (pageNum != 1) {
					commonListAdapter2.setPageNum(pageNum);
					commonListAdapter2.notifyDataSetChanged();
				} else {
					commonListAdapter2 = new CommonListAdapter2(
							WorkMainListActivity.this, list_custInfo, pageNum);
					lv.setAdapter(commonListAdapter2);
				}
				// The listener is replaced on every message, so taps follow the most recently
				// loaded query type.
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// A tap at position list_custInfo.size(), after the last row, loads the next
						// page. For example, with pageNums 10, pageNum 2 and 21 rows, a tap on
						// position 21 fetches page 3; any other position opens that row.
						int listNum = JsonAConUtil.pageNums * pageNum;
						int position = arg2;
						if (position == list_custInfo.size()) {
							showLoadProgressDialog();
							pageNum = pageNum + 1;
							getData(pageNum, "QMyWork");
						} else {
							commonListAdapter2.setSelectItem(position);
							commonListAdapter2.notifyDataSetChanged();
							// trim strips surrounding whitespace. A row without workFlag would
							// throw here, since get returns null.
							workFlag = list_custInfo.get(position)
									.get("workFlag").toString().trim();
							flowId = list_custInfo.get(position).get("flowId")
									.toString();
							Intent mIntent = new Intent(
									WorkMainListActivity.this,
									MyWorkViewActivity.class);
							mIntent.putExtra("workId", list_custInfo
									.get(position).get("workId").toString());
							mIntent.putExtra("workFlag", workFlag);
							mIntent.putExtra("flowId", flowId);
							startActivity(mIntent);
						}
					}
				});
				break;

			case 3:
				lv.setVisibility(View.VISIBLE);
				if (pageNum != 1) {
					commonListAdapter2.setPageNum(pageNum);
					commonListAdapter2.notifyDataSetChanged();
				} else {
					commonListAdapter2 = new CommonListAdapter2(
							WorkMainListActivity.this, list_custInfo, pageNum);
					lv.setAdapter(commonListAdapter2);
				}
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						int listNum = JsonAConUtil.pageNums * pageNum;
						int position = arg2;
						// Same load-more rule as case 2, but the next page is requested as
						// QMyWorkNo.
						if (position == list_custInfo.size()) {
							showLoadProgressDialog();
							pageNum = pageNum + 1;
							getData(pageNum, "QMyWorkNo");
						} else {
							commonListAdapter2.setSelectItem(position);
							commonListAdapter2.notifyDataSetChanged();

							// These rows have no flowId or workFlag, so only workId is sent, with
							// isShowing set to false.
							Intent mIntent = new Intent(
									WorkMainListActivity.this,
									MyWorkViewActivity.class);
							mIntent.putExtra("workId", list_custInfo
									.get(position).get("workId").toString());
							mIntent.putExtra("isShowing", false);

							startActivity(mIntent);
						}
					}
				});
				break;
			case 4:// 无数据
				// Hides the list whichever page came back empty, and leaves pageNum as it was.
				lv.setVisibility(View.GONE);
				Toast.makeText(WorkMainListActivity.this, "未查到相关数据", Toast.LENGTH_SHORT).show();
				break;
			case 5:
				// 搜索数据
				lv.setVisibility(View.VISIBLE);
				// Later pages are appended to searchList, so a load-more tap is still detected by
				// comparing against the full list size.
				if (pageNum != 1) {
					searchList.addAll((List<Map<String, Object>>) msg.obj);
					commonListAdapter2.setPageNum(pageNum);
					commonListAdapter2.notifyDataSetChanged();
				} else {
					// Page 1 replaces searchList with the thread's new list and binds a fresh
					// adapter, dropping rows from an earlier search.
					searchList = (List<Map<String, Object>>) msg.obj;
					commonListAdapter2 = new CommonListAdapter2(
							WorkMainListActivity.this, searchList, pageNum);
					lv.setAdapter(commonListAdapter2);
				}
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						int listNum = JsonAConUtil.pageNums * pageNum;
						int position = arg2;
						if (position == searchList.size()) {
							showLoadProgressDialog();
							pageNum = pageNum + 1;
							searchData(pageNum);
						} else {
							commonListAdapter2.setSelectItem(position);
							commonListAdapter2.notifyDataSetChanged();
							// Rows from searchData always hold workFlag and flowId, at worst as
							// empty strings, so these lookups do not hit null.
							workFlag = searchList.get(position)
									.get("workFlag").toString().trim();
							flowId = searchList.get(position).get("flowId")
									.toString();
							Intent mIntent = new Intent(
									WorkMainListActivity.this,
									MyWorkViewActivity.class);
							mIntent.putExtra("workId", searchList
									.get(position).get("workId").toString());
							mIntent.putExtra("workFlag", workFlag);
							mIntent.putExtra("flowId", flowId);
							startActivity(mIntent);

						}
					}
				});
				break;
			case 6:
				// A failed later page keeps the shown rows; step back so the load-more row works again.
				if (pageNum != 1) {
					pageNum -= 1;
				}
				Toast.makeText(WorkMainListActivity.this, "加载数据失败", Toast.LENGTH_SHORT).show();
				break;

			}
		}
	};
}
