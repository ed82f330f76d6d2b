/*
 * Shows a paged list of work logs for one manager, either all logs or those matching a keyword,
 * and opens a log's detail screen when a row is tapped. onResume starts the first load, and the
 * search button restarts from page 1. getData and searchData fetch one page on a worker thread and
 * turn each JSON object into a row map with keys paramValue0 to paramValue4. They post the rows to
 * mHandler, which updates the list on the main thread. The field pageNum is shared by the handler,
 * both click listeners and the search button: it is raised before a next-page request and lowered
 * again when that request returns code 2.
 */
package com.valvalio.appclient.activity.archive;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.aid.ExitApplication;
import com.valvalio.appclient.control.CommonListAdapter4;
import com.valvalio.appclient.tools.ApplicationGlobal;
import com.valvalio.appclient.tools.JsonAConUtil;
import com.valvalio.appclient.tools.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 营业日志模块。
 * 
 */
public class WorkLogMainActivity extends JSONWadeActivity implements
		MenuItem.OnMenuItemClickListener {
	// 以下分别是tab的标签对应的控件。
	private RelativeLayout imageView_search;
	private RelativeLayout imageView_home;
	private RelativeLayout imageView_show;
	private RelativeLayout imageView_more;

	private ImageView iv_home_l;
	private ImageView iv_home_r;
	private LinearLayout iv_home_z;
	private ImageView iv_home_z_c;

	private ImageView iv_search_l;
	private ImageView iv_search_r;
	private LinearLayout iv_search_z;
	private ImageView iv_search_z_c;

	private ImageView iv_show_l;
	private ImageView iv_show_r;
	private LinearLayout iv_show_z;
	private ImageView iv_show_z_c;

	private ImageView iv_set_l;
	private ImageView iv_set_r;
	private LinearLayout iv_set_z;
	private ImageView iv_set_z_c;

	private CommonListAdapter4 simpleAdapter4;

	private JSONArray array;
	private JSONObject obj;

	/**
	 * Rows of the unfiltered list. On page 1 it is replaced by the result. On later pages it grows
	 * in place, because the adapter holds this same object.
	 */
	private List<Map<String, Object>> list_custworklog;
	/**
	 * Rows of the keyword search, kept the same way as list_custworklog but filled through
	 * searchData and handler code 3.
	 */
	private List<Map<String, Object>> searchList;
	private Handler mHandler;
	/**
	 * Keyword read from the edit box when the search button is pressed; searchData reads it again
	 * on its worker thread.
	 */
	private String paramValue;
	/**
	 * Manager whose logs are queried; both getData and searchData put it into the request as
	 * managerId.
	 */
	private String selectManagerId;

	private TextView tv_myworklog;

	private int pageNum = 1;

	/**
	 * 初始化菜单的内容。
	 */
	private String[] items = { "普通日志", "走访日志" };

	/**
	 * 是否第一次访问。
	 */
	private boolean isFirstVist = true;

	/**
	 * 模块初始化。
	 * 
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Clicks treat the row after the last loaded row as a request for the next page. That row
		// shows once pageNums * pageNum rows are loaded, so pageNum must start at 1 before the
		// first load.
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.worklogmain);
		tv_myworklog = (TextView) findViewById(R.id.tv_myworklog);
		Intent intent = getIntent();
		// A manager passed in by the caller takes precedence; otherwise the logged-in manager from
		// getManagerId() is used.
		if (intent.getStringExtra("selectManagerId") != null) {
			selectManagerId = intent.getStringExtra("selectManagerId");
		} else {
			selectManagerId = getManagerId();
		}
		// The title changes only when a name is passed; otherwise the layout's own text stays.
		if (intent.getStringExtra("selectManagerName") != null) {
			tv_myworklog.setText(intent.getStringExtra("selectManagerName")+"的日志");
		}

		// 添加日志的入口。
		TextView tv_addworklog = (TextView) findViewById(R.id.tv_addworklog);
		final ListView lv = (ListView) findViewById(R.id.listView1);
		lv.setCacheColorHint(Color.TRANSPARENT);

		/**
		 * 定义一个用来处理子线程任务的handler句柄。
		 */
		mHandler = new Handler() {
			// mHandler is created on the main thread without an explicit Looper, so handleMessage
			// runs there and may touch the ListView.
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Every request path calls showLoadProgressDialog before starting, so each code,
				// including 2, must dismiss it.
				progressDialog.dismiss();
				switch (msg.what) {
				// 查到相关的日志信息
				case 1:

					// For later pages the rows getData loaded are appended to the same list object
					// the adapter already holds, so a refresh is enough. A new adapter is built only
					// for page 1, where the list was replaced.
					if (pageNum != 1) {
						list_custworklog.addAll((List<Map<String, Object>>) msg.obj);
						simpleAdapter4.setPageNum(pageNum);
						simpleAdapter4.notifyDataSetChanged();
					} else {
						list_custworklog = (List<Map<String, Object>>) msg.obj;
						simpleAdapter4 = new CommonListAdapter4(
								WorkLogMainActivity.this, list_custworklog,
								pageNum);
						lv.setAdapter(simpleAdapter4);// 为ListView绑定适配器
					}
					// The listener is set again after every page. It reads pageNum and
					// list_custworklog when a row is tapped, so it always sees the current page
					// and rows.
					lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {

							int listNum = JsonAConUtil.pageNums * pageNum;
							// With 20 rows at positions 0 to 19, tapping position 20 asks for the
							// next page instead of opening a log.
							if (position == list_custworklog.size()) {
								showLoadProgressDialog();
								// pageNum is raised before the request so that handleMessage sees
								// a value other than 1 and appends. Case 2 lowers it again if the
								// page comes back empty.
								pageNum++;
								getData(pageNum, "QWorkLogL");
							} else {
								Intent intent = new Intent(
										WorkLogMainActivity.this,
										WorkLogInfoActivity.class);
								// paramValue0 still carries the two-space prefix added while
								// parsing, so the serialId extra starts with two spaces.
								intent.putExtra("serialId", list_custworklog
										.get(position).get("paramValue0")
										.toString());
								startActivity(intent);
							}
						}
					});
					break;
				// 没有查到相关的信息
				case 2:
					// Rolls back the page raised by the click. For example, a page-3 request that
					// returns no rows sets pageNum back to 2 and leaves the list as it was; page 1
					// never drops below 1.
					if (pageNum > 1) {
						pageNum--;
					}
					Toast.makeText(WorkLogMainActivity.this, "未查到相关日志数据",
							Toast.LENGTH_SHORT).show();
					break;
				// 按关键字查到的日志信息。
				case 3:

					// Same append-or-replace rule as case 1, applied to searchList, so paging
					// continues the keyword search rather than the plain list.
					if (pageNum != 1) {
						searchList.addAll((List<Map<String, Object>>) msg.obj);
						simpleAdapter4.setPageNum(pageNum);
						simpleAdapter4.notifyDataSetChanged();
					} else {
						searchList = (List<Map<String, Object>>) msg.obj;
						simpleAdapter4 = new CommonListAdapter4(
								WorkLogMainActivity.this, searchList, pageNum);
						lv.setAdapter(simpleAdapter4);// 为ListView绑定适配器
					}
					lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {

							int listNum = JsonAConUtil.pageNums * pageNum;
							if (position == searchList.size()) {
								showLoadProgressDialog();
								pageNum++;
								// The next page reuses whatever paramValue currently holds.
								searchData(pageNum);
							} else {
								Intent intent = new Intent(
										WorkLogMainActivity.this,
										WorkLogInfoActivity.class);
								intent.putExtra("serialId", searchList
										.get(position).get("paramValue0")
										.toString());
								startActivity(intent);
							}
						}

					});
					break;

				default:
					break;
				}
			}
		};

		// 点击添加日志，带上当前日期。
		tv_addworklog.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				Intent intent = new Intent(WorkLogMainActivity.this,
						VisitInfoActivity.class);
				SimpleDateFormat sDateFormat = new SimpleDateFormat(
						"yyyy-MM-dd");
				Date curDate = new Date(System.currentTimeMillis());// 获取当前时间

				String date = sDateFormat.format(curDate);
				intent.putExtra("date", date);
				// Passes the device's current day as yyyy-MM-dd along with the fixed markers
				// if_Visit and judge that VisitInfoActivity receives.
				intent.putExtra("if_Visit", "2");
				intent.putExtra("judge", "toWorkLog");
				startActivity(intent);
			}
		});

		// 设置查询条件
		final EditText mEditText = (EditText) findViewById(R.id.edit_param_value);
		final Button mImageView=(Button)findViewById(R.id.iVCommon);
		mImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				paramValue = mEditText.getText().toString();
                //每次重新开始，页码都要变成1.
				pageNum = 1;
				// An empty keyword reloads the unfiltered list instead of sending an empty search.
				if (StringUtil.isEmpty(paramValue)) {
					showLoadProgressDialog();
					getData(pageNum, "QWorkLogL");
				} else {
					showLoadProgressDialog();
					searchData(pageNum);
				}
			}
		});
	}

	/**
	 * 分页获取日志列表。耗时操作，需要在子线程中执行。
	 * 
	 * @param pageNum
	 * @param QType
	 */
	public void getData(final int pageNum, final String QType) {
		// Network access and parsing run off the main thread; results reach the UI only through
		// mHandler. The pageNum parameter hides the field, so the request uses the page value
		// captured at call time.
		new Thread() {
			public void run() {
				super.run();
				try {

					// The relative URL is completed and fetched by getBody in the parent activity;
					// pageNum selects the page on the server side.
					String jsonUrl = "JSONArchive" + "?QType=" + QType
							+ "&latnId=" + getLatnId() + "&pageNum=" + pageNum
							+ "&managerId=" + selectManagerId;

					// 将接口的访问链接传递给父类去处理。
					String body = getBody(jsonUrl);
					array = new JSONArray(body);
					// 只有重新查的时候才需要重新生成列表，往下翻页时在原来的基础上继续添加。
					final List<Map<String, Object>> pageList = new ArrayList<Map<String, Object>>();
					// An empty array means the page has no rows; it is reported as code 2, the
					// same code used for errors.
					if (array.length() > 0) {
						// 使用JSONArray处理，存在list_custworklog中
						for (int i = 0; i < array.length(); i++) {
							obj = array.getJSONObject(i);
							Map<String, Object> listString = new HashMap<String, Object>();// 每次循环都初始化一个新的Map
							listString.put("paramValue0", "  "
									+ obj.getString("serialId"));
							listString.put("paramValue1",
									"  " + obj.getString("createdDate"));
							// getString throws when a key is absent. The catch below then drops
							// the whole page and sends code 2.
							String section1 = (StringUtil
									.isNotNullOrEmpty(obj
											.getString("custName"))) ? obj
									.getString("custName") : "";
							listString.put("paramValue2", "  " + section1);
							String conNumber = StringUtil.isNotNullOrEmpty(obj
									.getString("accNbr")) ? obj
									.getString("accNbr") : "无";
							// A missing or empty accNbr is shown as 无 after the contact label, so
							// the row never shows a blank number.
							listString.put("paramValue3", "  联系方式："
									+ conNumber);
							String wordName = StringUtil.isNotNullOrEmpty(obj
									.getString("workDetail")) ? obj
									.getString("workDetail") : "";
							listString
									.put("paramValue4", "  " + wordName);
							pageList.add(listString); // 将Map存入List
						}
						Message msg = new Message();
						msg.what = 1;
						msg.obj = pageList;
						mHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 2;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure, including a body that is not a JSON array, is reported like an
					// empty page, so the dialog closes and pageNum is rolled back.
					mHandler.sendEmptyMessage(2);
				}
			}
		}.start();
	}

	/**
	 * 重写父类中的复写方法。
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 说明是第一次访问
		if (isFirstVist) {
			showLoadProgressDialog();
			getData(pageNum, "QWorkLogL");// 先做一次请求
			isFirstVist = false;
		}
		// When the global exit flag is set, resuming this screen ends it and the whole process.
		if (ApplicationGlobal.isFinishing) {
			finish();
			System.exit(0);
		}
	}

	/**
	 * 关键字搜索相关日志。
	 */
	public void searchData(final int pageNum) {
		new Thread() {
			public void run() {
				super.run();
				try {
					getManagerId();
					// Rows are collected here; the handler starts a new result list for page 1 and
					// appends later pages to the list the adapter already holds.
					final List<Map<String, Object>> pageList = new ArrayList<Map<String, Object>>();
					String QType = "QLogMsg";
					String pararmName = "QAccNbr";
					// A null keyword becomes "" before the URL is built, and the field itself is
					// updated.
					paramValue = StringUtil.isNullOrEmpty(paramValue) ? ""
							: paramValue;
					// The keyword goes through toStringJCE before it is appended as QAccNbr; the
					// manager and page parameters match those in getData.
					String jsonUrl = "JSONSearch" + "?QType=" + QType
							+ "&latnId=" + getLatnId() + "&pageNum=" + pageNum
							+ "&managerId=" + selectManagerId + "&"
							+ pararmName + "=" + toStringJCE(paramValue);

					// 将接口的访问链接传递给父类去处理。
					String body = getBody(jsonUrl);
					array = new JSONArray(body);
					if (array.length() > 0) {
						// 使用JSONArray处理，存在searchList中
						for (int i = 0; i < array.length(); i++) {
							obj = array.getJSONObject(i);
							Map<String, Object> listString = new HashMap<String, Object>();// 每次循环都初始化一个新的Map
							listString.put("paramValue0", "  "
									+ obj.getString("serialId"));
							listString.put("paramValue1",
									"  " + obj.getString("createdDate"));
							String section1 = (StringUtil
									.isNotNullOrEmpty(obj
											.getString("custName"))) ? obj
									.getString("custName") : "";
							listString.put("paramValue2", "  " + section1);
							// Unlike getData, the third column joins relaServName and relaAccNbr
							// with a dash. JSONObject.get throws when a key is absent, which sends
							// code 2 for the whole page.
							String string1 = "  "
									+ obj.get("relaServName")
									+ "-"
									+ obj.get("relaAccNbr");
							listString.put("paramValue3", string1);
							String wordName = StringUtil.isNotNullOrEmpty(obj
									.getString("workDetail")) ? obj
									.getString("workDetail") : "";
							listString
									.put("paramValue4", "  " + wordName);
							pageList.add(listString); // 将Map存入List
						}
						Message msg = new Message();
						msg.what = 3;
						msg.obj = pageList;
						// Code 3 makes handleMessage fill searchList and page through searchData.
						mHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 2;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(2);
				}
			}
		}.start();

	}

}
