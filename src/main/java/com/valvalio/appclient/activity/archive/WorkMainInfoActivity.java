/*
 * Shows a paged list of work orders of one of two kinds, chosen by the QType extra, and opens a
 * detail screen for a tapped row. onResume calls getData, which fetches and parses one page on a
 * worker thread and posts the rows to mHandler with a result code. The handler runs on the main
 * thread. It closes the progress dialog and either gives page 1 a new adapter or appends later
 * pages to the current one, then installs the item click listener again. pageNum is shared state:
 * the click listener raises it before asking getData for the next page, and a failed fetch lowers
 * it again.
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
import android.widget.AdapterView.OnItemClickListener;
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
import com.valvalio.appclient.tools.JsonAConUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 工单
 */
public class WorkMainInfoActivity extends JSONWadeActivity {
	private ListView lv;
	private ImageView iv_search_l;
	private RelativeLayout imageView_search;
	private ImageView iv_search_r;
	private ImageView iv_search_z_c;
	private LinearLayout iv_search_z;
	private ImageView iv_home_l;
	private RelativeLayout imageView_home;
	private ImageView iv_home_r;
	private ImageView iv_home_z_c;
	private LinearLayout iv_home_z;
	private ImageView iv_show_l;
	private RelativeLayout imageView_show;
	private ImageView iv_show_r;
	private ImageView iv_show_z_c;
	private LinearLayout iv_show_z;
	private ImageView iv_set_l;
	private RelativeLayout imageView_more;
	private ImageView iv_set_r;
	private ImageView iv_set_z_c;
	private LinearLayout iv_set_z;
	/**
	 * Rows the adapter shows. They are replaced on page 1 and appended to afterwards, and they are
	 * touched only on the main thread, by the handler and the click listener.
	 */
	private List<Map<String, Object>> list_custInfo;
	/**
	 * array and obj are written by the worker thread while it parses a page and serve only as
	 * scratch space for that page.
	 */
	private JSONArray array;
	private JSONObject obj;
	private String flowId;
	private String managerId;
	private String workFlag;
	private TextView textview01;
	/**
	 * 1-based number of the page most recently requested.
	 */
	private int pageNum = 1;
	/**
	 * Read from the launching Intent in init. Only "QMyWork" and "QMyWorkNo" set a title and start
	 * a fetch.
	 */
	private String QType;
	private CommonListAdapter2 commonListAdapter2;

	/**
	 * Runs on the main thread and applies results posted by getData's worker. Code 2 is a QMyWork
	 * page, 3 is a QMyWorkNo page, 4 is an empty result, 5 is a failed fetch.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every code cancels the dialog, including the failure code 5, so the dialog opened
			// before each getData call is closed by that call's reply.
			WorkMainInfoActivity.this.progressDialog.cancel();
			@SuppressWarnings("unchecked")
			List<Map<String, Object>> rows = (List<Map<String, Object>>) msg.obj;
			switch (msg.what) {
			case 2:
				lv.setVisibility(View.VISIBLE);
				// From page 2 on, list_custInfo is the same list the adapter already holds, with
				// the new rows appended here, so a notify is enough. Page 1 swaps in a fresh
				// list, so it needs a new adapter.
				if (pageNum != 1) {
					list_custInfo.addAll(rows);
					commonListAdapter2.setPageNum(pageNum);
					commonListAdapter2.notifyDataSetChanged();
				} else {
					list_custInfo = rows;
					commonListAdapter2 = new CommonListAdapter2(
							WorkMainInfoActivity.this, list_custInfo, pageNum);
					lv.setAdapter(commonListAdapter2);
				}
				// The listener is replaced on every page load. It reads pageNum and list_custInfo
				// when the row is tapped, not when the listener is installed.
				lv.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The row just after the last loaded row triggers the next page. For
						// example, with pageNums 10 and pageNum 2, a tap at position 20 (the 21st
						// row) fetches page 3. Any other position opens that work item.
						int listNum = JsonAConUtil.pageNums * pageNum;
						if (position == list_custInfo.size()) {
							WorkMainInfoActivity.this.showLoadProgressDialog();
							pageNum += 1;
							WorkMainInfoActivity.this.getData(pageNum,
									"QMyWork");
							System.out.println("1:1:1");
						} else {
							System.out.println("1:1:1:1");
							commonListAdapter2.setSelectItem(position);
							commonListAdapter2.notifyDataSetChanged();
							// Only QMyWork rows carry workFlag and flowId. They are kept in fields
							// and passed to the detail screen along with workId.
							workFlag = list_custInfo.get(position)
									.get("workFlag").toString().trim();
							flowId = list_custInfo.get(position).get("flowId")
									.toString();
							Intent mIntent = new Intent(
									WorkMainInfoActivity.this,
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
					list_custInfo.addAll(rows);
					commonListAdapter2.setPageNum(pageNum);
					commonListAdapter2.notifyDataSetChanged();
				} else {
					list_custInfo = rows;
					commonListAdapter2 = new CommonListAdapter2(
							WorkMainInfoActivity.this, list_custInfo, pageNum);
					lv.setAdapter(commonListAdapter2);
				}
				// QMyWorkNo rows hold only workId, so the detail screen gets isShowing set to
				// false instead of flow data.
				lv.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						int listNum = JsonAConUtil.pageNums * pageNum;
						if (position == list_custInfo.size()) {
							WorkMainInfoActivity.this.showLoadProgressDialog();
							pageNum += 1;
							WorkMainInfoActivity.this.getData(pageNum,
									"QMyWorkNo");
							System.out.println("2:2:2");
						} else {
							System.out.println("2:2:2:2");
							commonListAdapter2.setSelectItem(position);
							commonListAdapter2.notifyDataSetChanged();
							Intent mIntent = new Intent(
									WorkMainInfoActivity.this,
									MyWorkViewActivity.class);
							mIntent.putExtra("workId", list_custInfo
									.get(position).get("workId").toString());
							mIntent.putExtra("isShowing", false);
							startActivity(mIntent);
						}
					}
				});
				break;
			case 4:
				// Only page 1 can produce code 4, so hiding the whole list throws away no rows
				// that were already loaded.
				lv.setVisibility(View.GONE);
				Toast.makeText(WorkMainInfoActivity.this, "未查到相关数据",
						Toast.LENGTH_SHORT).show();
				break;
			case 5:
				// A failed later page keeps the shown rows; step back so the load-more row works again.
				if (pageNum != 1) {
					pageNum -= 1;
				}
				Toast.makeText(WorkMainInfoActivity.this, "加载数据失败",
						Toast.LENGTH_SHORT).show();
				break;
			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置布局
		ExitApplication.getInstance().addActivity(this);
		// Android throws if a window feature is requested after content has been added, so this
		// call must come before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.workmain_info);
		// Read here, before onResume makes its first fetch, because getData puts managerId into
		// every request URL.
		managerId = getManagerId();
		this.init();
		this.initMenu(this, 2);
	}

	public void init() {
		QType = getIntent().getStringExtra("QType");
		lv = (ListView) this.findViewById(R.id.lvProductInventors);
		lv.setCacheColorHint(Color.TRANSPARENT);
		textview01 = (TextView) this.findViewById(R.id.textview01);
		if ("QMyWork".equals(QType)) {
			textview01.setText("待处理工单");
		} else if ("QMyWorkNo".equals(QType)) {
			textview01.setText("已派出未处理工单");
		}
		imageView_search = (RelativeLayout) this.findViewById(R.id.iv_search);
		imageView_home = (RelativeLayout) this.findViewById(R.id.iv_home);
		imageView_show = (RelativeLayout) this.findViewById(R.id.iv_show);
		imageView_more = (RelativeLayout) this.findViewById(R.id.iv_more);
	}

	/**
	 * The parameters shadow the fields, so the worker uses the page and type passed in rather than
	 * later changes to the fields. Results reach the UI only through mHandler messages.
	 */
	public void getData(final int pageNum, final String QType) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					if ("QMyWork".equals(QType)) {
						System.out.println("1:1");
						// Rows are collected here and handed to the handler, which adds them to
						// the list on the main thread.
						List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
						// Example: QType QMyWork, managerId m and page 2 give
						// "JSONArchive?QType=QMyWork&managerId=m&pageNum=2".
						String result = WorkMainInfoActivity.this.getBody("JSONArchive?QType="
								+ QType
								+ "&managerId="
								+ managerId
								+ "&pageNum="
								+ pageNum);
						// A body that is not a JSON array throws here, and a row missing a key
						// throws in the loop. The catch turns either into code 5. Rows parsed
						// before the failure are dropped, because nothing is posted until the loop
						// ends.
						array = new JSONArray(result);
						// An empty array on page 1 sends code 4, which hides the list.
						if (array.length() > 0 || pageNum != 1) {
							for (int i = 0; i < array.length(); i++) {
								obj = array.getJSONObject(i);
								Map<String, Object> map = new HashMap<String, Object>();
								// paramValue1 and paramValue2 are the two display texts for a row.
								// The second joins the creator and the date with a hyphen.
								map.put("paramValue1", obj
										.getString("workTitle"));
								map.put("paramValue2", obj
										.getString("createManager")
										+ "-"
										+ obj.getString("createDate"));
								map.put("workId", obj.getString("workId"));
								map.put("flowId", obj.getString("flowId"));
								map.put("workFlag", obj.getString("workFlag"));
								rows.add(map);
							}
							Message msg = new Message();
							msg.what = 2;
							msg.obj = rows;
							mHandler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = 4;
							mHandler.sendMessage(msg);
						}
					} else if ("QMyWorkNo".equals(QType)) {
						System.out.println("2:2");
						List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
						String result = WorkMainInfoActivity.this.getBody("JSONArchive?QType="
								+ QType
								+ "&managerId="
								+ managerId
								+ "&pageNum="
								+ pageNum);
						array = new JSONArray(result);
						// When a later page comes back empty, code 3 is still posted with no rows.
						// The list stays as it is, but pageNum has already been raised and is
						// passed to the adapter.
						if (array.length() > 0 || pageNum != 1) {
							for (int i = 0; i < array.length(); i++) {
								obj = array.getJSONObject(i);
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("paramValue1", obj
										.getString("workTitle"));
								map.put("paramValue2", obj
										.getString("createManager")
										+ "-"
										+ obj.getString("createDate"));
								map.put("workId", obj.getString("workId"));
								rows.add(map);
							}
							Message msg = new Message();
							msg.what = 3;
							msg.obj = rows;
							mHandler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = 4;
							mHandler.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// The message carries no rows, and case 5 does not read them.
					mHandler.sendEmptyMessage(5);
				}
			}
		}.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on first show and again on every return to this screen, so the list is
		// fetched again from page 1 each time.
		pageNum = 1;
		// If QType is neither value, no dialog is shown and nothing is fetched, so the list stays
		// empty.
		if ("QMyWork".equals(QType)) {// 待处理工单
			System.out.println("1");
			this.showLoadProgressDialog();
			this.getData(pageNum, "QMyWork");
		} else if ("QMyWorkNo".equals(QType)) {// 已派出未处理
			System.out.println("2");
			this.showLoadProgressDialog();
			this.getData(pageNum, "QMyWorkNo");
		}
	}
}
