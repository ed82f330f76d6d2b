/*
 * Shows search and change-list results for the mode named by the "url" extra, fetching each page
 * of JSON on a background thread and rendering it through mHandler on the UI thread. onCreate
 * picks the layout and mode, init wires the views and fixes the query date (yesterday unless a
 * report date is passed), and one of four query methods runs: queryData for the plain customer or
 * number search, queryCustDateZJ and queryDateZJ for dated lists keyed by objType, and queryDateCT
 * for dated lists keyed by fTag and chaiJType. Each query posts a message code with its rows and
 * page number; the handler replaces list_Info on page 1 or appends to it, builds or refreshes the
 * adapter, and sets a click listener that either requests the next page or opens a detail screen.
 * Picking a date reruns the current mode's query from page 1 unless the date is earlier than ten
 * days before today.
 */
package com.valvalio.appclient.activity.archive;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.control.CommonListAdapter3;
import com.valvalio.appclient.control.CommonListAdapter4;
import com.valvalio.appclient.tools.JsonAConUtil;
import com.valvalio.appclient.tools.PopMenu;
import com.valvalio.appclient.tools.StringUtil;
import com.valvalio.appclient.tools.ToastUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Listens for clicks on three views: the search icon, the date button and, in the Serv3 layout
 * only, the type selector.
 */
public class SearchInfoActivity extends JSONWadeActivity implements android.view.View.OnClickListener {

	private RelativeLayout imageView_search;
	private RelativeLayout imageView_show;
	private RelativeLayout imageView_home;
	private RelativeLayout imageView_more;
	private ImageView iv_search_l;
	private ImageView iv_search_r;
	private LinearLayout iv_search_z;
	private ImageView iv_search_z_c;
	private ImageView iv_show_l;
	private ImageView iv_show_r;
	private LinearLayout iv_show_z;
	private ImageView iv_show_z_c;
	private ImageView iv_home_l;
	private ImageView iv_home_r;
	private LinearLayout iv_home_z;

	private ImageView iv_home_z_c;
	private ImageView iv_set_l;
	private ImageView iv_set_r;
	private LinearLayout iv_set_z;

	private ImageView iv_set_z_c;
	private ImageView iv;
	private ListView lv;
	private TextView tv;
	/**
	 * A Button, not an edit field; it shows dateTimeI and opens the date picker.
	 */
	private Button editText_day;
	private EditText edit_param_value;

	/**
	 * Seed values for the date picker; mMonth is 0-based, as Calendar and DatePickerDialog both
	 * use.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	/**
	 * Query date as yyyyMMdd, sent as dateTime by the three dated queries and read when their
	 * threads build the URL.
	 */
	private String dateTimeI;
	private String statCycleDay = "";
	private String searchValue;
	/**
	 * Scratch holders that each query loop overwrites per row; their values matter only inside
	 * that loop.
	 */
	private JSONObject obj;
	private JSONArray array;
	private CommonListAdapter3 simpleAdapter3;
	private CommonListAdapter4 simpleAdapter4;
	/**
	 * The list the current adapter holds: replaced on page 1, appended to on later pages.
	 */
	private List<Map<String, Object>> list_Info;
	private String paramValue;
	/**
	 * Mode key from the intent; queryData may overwrite it with dftQType.
	 */
	private String url = "";
	private Map<String, Object> item;
	private int pageNum = 1;
	private String objType;
	private String fTag;
	/**
	 * Page counter shared by queryCustDateZJ and queryDateZJ; queryDateCT uses pageNumCT and
	 * queryData uses pageNum.
	 */
	private int pageNumZJ;
	private int pageNumCT;
	private TextView cj_type;
	private PopMenu cjTypePopMenu;
	private List<Map<String, String>> cjTypeList = new ArrayList<Map<String, String>>();
	/**
	 * Stays empty for the plain searches; the dated modes set it so that queryData searches
	 * customers or numbers.
	 */
	private String dftQType = "";
	/**
	 * Filter sent by queryDateCT; "0" matches the first pop menu entry.
	 */
	private String chaiJType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before setContentView because the Serv3 mode needs the layout that contains the
		// cj_type selector.
		url = getIntent().getStringExtra("url");
		if ("Serv3".equals(url)) {
			this.setContentView(R.layout.activity_cj_search_info);
		} else {
			this.setContentView(R.layout.activity_search_info);
		}
		// init runs before any query, since the queries read dateTimeI and init looks up the list
		// view the handler fills.
		init();
		initMenu(this, 2);
		chaiJType = "0";
		Log.d("test", "run create mothed");
		// Client modes use queryCustDateZJ (message 5), the complaint and Serv add or reduce modes
		// use queryDateZJ (message 8), Serv3 and Serv4 use queryDateCT (message 7); any other url,
		// including the plain searches, falls to queryData.
		if ("ClientReduce".equals(url)) {
			pageNumZJ = 1;
			objType = "4";
			dftQType = "QCustMsg";
			queryCustDateZJ(pageNumZJ, objType);
		} else if ("ClientAdd".equals(url)) {
			pageNumZJ = 1;
			objType = "3";
			dftQType = "QCustMsg";
			queryCustDateZJ(pageNumZJ, objType);
		} else if ("ClientComplaint".equals(url)) {// 客户投诉
			pageNumZJ = 1;
			objType = "5";
			dftQType = "QCustMsg";
			queryDateZJ(pageNumZJ, objType);
		} else if ("ServAdd".equals(url)) { // 新装用户
			pageNumZJ = 1;
			objType = "1";
			dftQType = "QServMsg";
			queryDateZJ(pageNumZJ, objType);
		} else if ("ServReduce".equals(url)) { // 拆机用户
			pageNumZJ = 1;
			objType = "2";
			dftQType = "QServMsg";
			queryDateZJ(pageNumZJ, objType);
		} else if ("Serv3".equals(url)) {
			pageNumCT = 1;
			fTag = "F1X";
			dftQType = "QServMsg";
			queryDateCT(pageNumCT, fTag);
		} else if ("Serv4".equals(url)) {
			pageNumCT = 1;
			fTag = "F0J";
			dftQType = "QServMsg";
			queryDateCT(pageNumCT, fTag);
		} else {
			pageNum = 1;
			// Only this branch shows the dialog itself; the other three query methods show it on
			// entry.
			showLoadProgressDialog();
			queryData(pageNum);
		}
	}

	/**
	 * Builds the three selector entries with cjId values "0", "4" and "5"; their order here is the
	 * order the pop menu lists them, and the item listener indexes cjTypeList by that position.
	 */
	private void initCjTypeData() {
		Map<String, String> all = new HashMap<String, String>();
		all.put("cjName", "全部");
		all.put("cjId", "0");
		cjTypeList.add(all);
		Map<String, String> zd = new HashMap<String, String>();
		zd.put("cjName", "主动");
		zd.put("cjId", "4");
		cjTypeList.add(zd);
		Map<String, String> qf = new HashMap<String, String>();
		qf.put("cjName", "欠费");
		qf.put("cjId", "5");
		cjTypeList.add(qf);
		cjTypePopMenu.addItems(cjTypeList);
	}

	protected void onResume() {
		super.onResume();
		Log.d("test", "run resume mothed");
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iVCommon:
			// A new search always restarts at page 1 so the handler replaces the list instead of
			// appending.
			paramValue = edit_param_value.getText().toString();
			showLoadProgressDialog();
			pageNum = 1;
			queryData(pageNum);
			break;
		case R.id.editText_day:
			// Opens at mYear/mMonth/mDay, which onDateSet updates, so the picker reopens on the
			// last picked day.
			DatePickerDialog mDialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
			mDialog.show();
			break;
		case R.id.cj_type:
			cjTypePopMenu.showAsDropDown(v);

		default:
			break;
		}
	}

	/**
	 * Parses both yyyyMMdd strings and returns 1, -1 or 0 as the first day is later, earlier or
	 * the same; if either fails to parse it returns 0, which onDateSet treats as in range.
	 */
	public int compare_date(String date, String data10) {
		DateFormat df = new SimpleDateFormat("yyyyMMdd");
		try {
			Date dt = df.parse(date);
			Date dt10 = df.parse(data10);
			if (dt.getTime() > dt10.getTime()) {
				return 1;
			} else if (dt.getTime() < dt10.getTime()) {
				return -1;
			} else {
				return 0;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return 0;
	}

	private void init() {
		lv = (ListView) this.findViewById(R.id.listCommonValue);
		iv = (ImageView) this.findViewById(R.id.iVCommon);
		edit_param_value = (EditText) this.findViewById(R.id.edit_param_value);
		iv.setOnClickListener(this);
		statCycleDay = getIntent().getStringExtra("statCycleDay");
		searchValue = getIntent().getStringExtra("paramValue");
		tv = (TextView) findViewById(R.id.tv_param_name);
		// Customer modes label the field as a customer name, all others as a user number; both
		// prefill it with the passed search value.
		if ("QCustMsg".equals(url) || "ClientReduce".equals(url) || "ClientAdd".equals(url) || "ClientComplaint".equals(url)) {
			tv.setText("客户名称：");
			edit_param_value.setText(searchValue);
		} else {
			tv.setText("用户号码：");
			edit_param_value.setText(searchValue);
		}
		// Without the extra paramValue stays null, which queryData turns into an empty search
		// value.
		if (getIntent().hasExtra("paramValue")) {
			paramValue = getIntent().getStringExtra("paramValue");
		}
		
		// 获取昨天的日期
		Calendar calendar = Calendar.getInstance();
		// Yesterday is the default query day; its year, 0-based month and day also seed the
		// picker.
		calendar.add(Calendar.DATE, -1);
		SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd");
		String yestedayDate = sim.format(calendar.getTime());
		mYear = calendar.get(Calendar.YEAR);
		mMonth = calendar.get(Calendar.MONTH);
		mDay = calendar.get(Calendar.DATE);
		// Stripping the dashes from yyyy-MM-dd gives the yyyyMMdd form that compare_date parses
		// and the dated queries send.
		dateTimeI = yestedayDate.replace("-", "");
		// 将昨天日期赋值到日期框中
		if (StringUtil.isNotEmpty(statCycleDay)) {// 判断是否传入明细报表日期
			// Only the shown date changes; mYear, mMonth and mDay stay at yesterday, so the picker
			// still opens there.
			dateTimeI = statCycleDay;
		}
		editText_day = (Button) findViewById(R.id.editText_day);
		editText_day.setText(dateTimeI);
		editText_day.setOnClickListener(this);
		if ("QCustMsg".equals(url) || "QServMsg".equals(url)) {
			// The plain searches take no date.
			editText_day.setVisibility(View.GONE);
		}
		// Only the Serv3 layout has the cj_type view, so the lookup is limited to that mode.
		if ("Serv3".equals(url)) {
			cj_type = (TextView) findViewById(R.id.cj_type);
			cj_type.setOnClickListener(this);
			cjTypePopMenu = new PopMenu(this);
			// The pop menu must exist first, because initCjTypeData adds its items to it.
			initCjTypeData();
			cjTypePopMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					String cjName = cjTypeList.get(position).get("cjName");
					chaiJType = cjTypeList.get(position).get("cjId");
					Log.e("wolf-------->", "cjName ："+cjName);

					cj_type.setText(cjName);
					cjTypePopMenu.dismiss();
					// Choosing a type restarts at page 1 with the new chaiJType and the current
					// fTag and date.
					pageNumCT = 1;
					queryDateCT(pageNumCT, fTag);
				}
			});
		}
	}

	/**
	 * Runs off the UI thread. It posts message 1 with the page's rows when rows arrive and 2 when
	 * the page is empty; mHandler starts a new list for page 1 and appends later pages.
	 */
	public void queryData(final int pageNum) {
		new Thread() {
			public void run() {
				super.run();
				try {
					String QType = "";
					String pararmName = "";
					if (StringUtil.isNotEmpty(dftQType)) {
						// This overwrites url for the rest of the activity. Once dftQType is set,
						// later url checks, including the ones in onDateSet, see dftQType.
						url = dftQType;
					}
					// Rows go into a fresh list handed to the handler, so this thread never
					// touches list_Info.
					List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
					if ("QCustMsg".equals(url)) {
						QType = "QCustMsg";
						pararmName = "custName";
					} else if ("QServMsg".equals(url)) {
						// Managers query by area through queryServMsgByArea; others use QServMsg.
						// If url is neither key, QType and the parameter name stay empty and the
						// request is still sent.
						if (isLoginManager()) {
							QType = "queryServMsgByArea";// 根据区域id获取用户信息接口
						} else {
							QType = "QServMsg";
						}
						pararmName = "QAccNbr";
					}
					paramValue = StringUtil.isNullOrEmpty(paramValue) ? "" : paramValue;
					// The search value goes through toStringJCE before it is appended; latnId,
					// managerId and areaId come from the base activity.
					String jsonUrl = "JSONHomePage?QType=" + QType + "&latnId=" + getLatnId() + "&pageNum=" + pageNum
							+ "&managerId=" + getManagerId() + "&" + pararmName + "=" + toStringJCE(paramValue) + "&areaId=" + getAreaID();
					String body = getBody(jsonUrl);
					array = new JSONArray(body);
					if (array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							obj = array.getJSONObject(i);
							item = new HashMap<String, Object>();
							String paramValue0 = "";
							String paramValue1 = "";
							String paramValue2 = "";
							String paramValue3 = "";
							String paramValue4 = "";
							if ("QCustMsg".equals(url)) {
								// Values get two leading spaces for display; the click handler
								// trims paramValue0 back to the bare id.
								paramValue0 = "  " + obj.getString("custId");
								paramValue1 = "  " + obj.getString("custName");
								paramValue2 = "  " + obj.getString("custAddr");
								paramValue3 = "  [" + StringUtil.toNotNullString(obj.getString("custType")) + "]"
										+ "联系方式：" + StringUtil.toNotNullString(obj.getString("linkMan"));
							} else if ("QServMsg".equals(url)) {
								paramValue0 = "  " + obj.getString("servId");
								paramValue1 = "  " + obj.getString("servName");
								paramValue2 = "  " + obj.getString("accNbr");
								paramValue3 = "  " + obj.getString("servAddr");
							}
							item.put("paramValue0", paramValue0);
							item.put("paramValue1", paramValue1);
							item.put("paramValue2", paramValue2);
							item.put("paramValue3", paramValue3);
							// paramValue4 is always empty in this mode.
							item.put("paramValue4", paramValue4);
							rows.add(item);
						}
						Message msg = new Message();
						msg.what = 1;
						msg.obj = rows;
						// arg1 carries the page so the handler can decide between replacing and
						// appending.
						msg.arg1 = pageNum;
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

	/**
	 * Loads change lists by objType and date. It posts message 8 with the page's rows when rows
	 * arrive and 6 when the page is empty; mHandler starts list_Info anew for page 1.
	 */
	public void queryDateZJ(final int pageNumZJ, String objType) {
		// The dialog is shown on the calling thread; the handler closes it on every result
		// message.
		showLoadProgressDialog();
		new Thread() {
			public void run() {
				super.run();
				try {
					List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
					String jsonUrl = "JSONHomePage?QType=QServMsgIndexZJ&latnId=" + getLatnId() + "&managerId="
							+ getManagerId() + "&objType=" + objType + "&dateTime=" + dateTimeI + "&pageNum="
							+ pageNumZJ + "&areaId=" + getAreaID();
					String body = getBody(jsonUrl);
					Log.i("jsonUrlZJ:", jsonUrl);
					array = new JSONArray(body);
					if (array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							obj = array.getJSONObject(i);
							item = new HashMap<String, Object>();
							String paramValue1 = "  " + obj.getString("userAddr");
							String paramValue2 = "  [" + StringUtil.toNotNullString(obj.getString("userName")) + "]" + "联系方式："
									+ StringUtil.toNotNullString(obj.getString("userNum"));
							String paramValue3 = "  " + obj.getString("userDateTime");
							// custID is kept without padding because the click handlers pass it on
							// as an id.
							String paramValue4 = obj.getString("custID");
							item.put("paramValue1", paramValue1);
							item.put("paramValue2", paramValue2);
							item.put("paramValue3", paramValue3);
							item.put("paramValue4", paramValue4);
							rows.add(item);
						}
						Message msg = new Message();
						msg.what = 8;
						msg.obj = rows;
						msg.arg1 = pageNumZJ;
						mHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 6;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(6);
				}
			}
		}.start();
	}

	/**
	 * Loads the dated list for fTag filtered by chaiJType, posting 7 with rows, or 6 when the page
	 * is empty or anything fails; its URL has no areaId.
	 */
	public void queryDateCT(final int pageNumCT, final String fTag) {
		showLoadProgressDialog();
		new Thread() {
			public void run() {
				super.run();
				try {

					List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
					String jsonUrl = "JSONHomePage?QType=QServMsgIndexCT&latnId=" + getLatnId() + "&managerId="
							+ getManagerId() + "&fTag=" + fTag + "&dateTime=" + dateTimeI + "&pageNum=" + pageNumCT
							+ "&chaiJType=" + chaiJType;
					String body = getBody(jsonUrl);
					Log.i("jsonUrlCT:", jsonUrl);
					array = new JSONArray(body);
					if (array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							obj = array.getJSONObject(i);
							item = new HashMap<String, Object>();
							String paramValue1 = "  " + obj.getString("gridName");
							String paramValue2 = "  " + obj.getString("userAddr");
							String paramValue3 = "  [" + StringUtil.toNotNullString(obj.getString("userName")) + "]" + "联系方式："
									+ StringUtil.toNotNullString(obj.getString("userNum"));
							String paramValue4 = "  " + obj.getString("userDateTime");
							// servID goes into paramValue5, which case 7 passes on as servId.
							String paramValue5 = obj.getString("servID");
							item.put("paramValue1", paramValue1);
							item.put("paramValue2", paramValue2);
							item.put("paramValue3", paramValue3);
							item.put("paramValue4", paramValue4);
							item.put("paramValue5", paramValue5);
							rows.add(item);
						}
						Message msg = new Message();
						msg.what = 7;
						msg.obj = rows;
						msg.arg1 = pageNumCT;
						mHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 6;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(6);
				}
			}
		}.start();
	}

	/**
	 * Same flow as queryDateZJ but with QType QCustMsgIndexZJ, and it posts 5 instead of 8 so the
	 * click handler can open the customer menu.
	 */
	public void queryCustDateZJ(final int pageNumZJ, String objType) {
		showLoadProgressDialog();
		new Thread() {
			public void run() {
				super.run();
				try {
					List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
					String jsonUrl = "JSONHomePage?QType=QCustMsgIndexZJ&latnId=" + getLatnId() + "&managerId="
							+ getManagerId() + "&objType=" + objType + "&dateTime=" + dateTimeI + "&pageNum="
							+ pageNumZJ + "&areaId=" + getAreaID();
					String body = getBody(jsonUrl);
					Log.i("jsonUrlZJ:", jsonUrl);
					array = new JSONArray(body);
					if (array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							obj = array.getJSONObject(i);
							item = new HashMap<String, Object>();
							String paramValue1 = "  " + obj.getString("userAddr");
							String paramValue2 = "  [" + StringUtil.toNotNullString(obj.getString("userName")) + "]" + "联系方式："
									+ StringUtil.toNotNullString(obj.getString("userNum"));
							String paramValue3 = "  " + obj.getString("userDateTime");
							String paramValue4 = obj.getString("custID");
							item.put("paramValue1", paramValue1);
							item.put("paramValue2", paramValue2);
							item.put("paramValue3", paramValue3);
							item.put("paramValue4", paramValue4);
							rows.add(item);
						}
						Message msg = new Message();
						msg.what = 5;
						msg.obj = rows;
						msg.arg1 = pageNumZJ;
						mHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 6;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(6);
				}
			}
		}.start();
	}

	/**
	 * Created with no Looper during construction on the main thread, so handleMessage runs there
	 * and may touch the views.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Closed for every message, including failures and empty pages.
			if (null != progressDialog && progressDialog.isShowing()) {
				progressDialog.cancel();
			}
			// Rows come with their page number: page 1 starts a new list, later pages append to the
			// list the adapter already holds.
			if (msg.obj != null) {
				if (msg.arg1 == 1) {
					list_Info = (List<Map<String, Object>>) msg.obj;
				} else {
					// Appending only shows up because the adapter holds this same list object,
					// passed to it when page 1 arrived.
					list_Info.addAll((List<Map<String, Object>>) msg.obj);
				}
			}
			// 1 is the plain search, 5, 7 and 8 are dated pages, and 2 and 6 mean nothing was
			// found.
			switch (msg.what) {
			case 1:
				// Uses the pageNum field, which callers set before calling queryData, so it agrees
				// with msg.arg1.
				if (pageNum != 1) {
					simpleAdapter3.setPageNum(pageNum);
					simpleAdapter3.notifyDataSetChanged();
				} else {
					simpleAdapter3 = new CommonListAdapter3(SearchInfoActivity.this, list_Info, pageNum);
					lv.setAdapter(simpleAdapter3);
					lv.setVisibility(View.VISIBLE);
				}
				// Each page replaces the click listener; the new one reads the current list_Info
				// and url.
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The adapter shows one extra "load more" row after each full page. Its
						// index is the number of loaded rows, so with a page size of 10 on page 2
						// and 20 rows, row 20 requests page 3.
						int listNum = JsonAConUtil.pageNums * pageNum;
						// Position equal to the row count is the row after the last data row, so a
						// tap there fetches the next page.
						if (position == list_Info.size()) {
							showLoadProgressDialog();
							pageNum++;
							queryData(pageNum);
						} else {
							if (StringUtil.isEmpty(paramValue)) {
								paramValue = "";
							}
							if (("QCustMsg".equals(url))) {
								Intent mIntent = new Intent(SearchInfoActivity.this, CustMenuActivity.class);
								// Trimming strips the display padding to leave the bare id.
								mIntent.putExtra("custId", list_Info.get(position).get("paramValue0").toString().trim());
								mIntent.putExtra("judge", url);
								mIntent.putExtra("backTo", "QueryCommon");
								mIntent.putExtra("url", url);
								mIntent.putExtra("paramValue", paramValue);
								startActivity(mIntent);
							} else if (("QServMsg".equals(url))) {
								Intent mIntent = new Intent(SearchInfoActivity.this, ServMsgMainActivity.class);
								mIntent.putExtra("servId", list_Info.get(position).get("paramValue0").toString().trim());
								mIntent.putExtra("judge", url);
								mIntent.putExtra("url", url);
								mIntent.putExtra("paramValue", paramValue);
								startActivity(mIntent);
							}
						}
					}
				});
				break;

			case 2:
				// A failed later page keeps the rows already shown and only shows the toast.
				if (pageNum == 1) {
					lv.setVisibility(View.GONE);
				}
				Toast.makeText(SearchInfoActivity.this, "未查到相关数据", Toast.LENGTH_SHORT).show();
				break;

			case 5:
				// Case 5 comes only from queryCustDateZJ; later pages update the existing
				// CommonListAdapter3.
				lv.setVisibility(View.VISIBLE);
				if (pageNumZJ != 1) {
					simpleAdapter3.setPageNum(pageNumZJ);
					simpleAdapter3.notifyDataSetChanged();
				} else {
					simpleAdapter3 = new CommonListAdapter3(SearchInfoActivity.this, list_Info, pageNumZJ);
					lv.setBackgroundResource(R.drawable.listview_padding);
					lv.setAdapter(simpleAdapter3);
				}
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
						int listNum = JsonAConUtil.pageNums * pageNumZJ;
						if (position == list_Info.size()) {
							pageNumZJ++;
							queryCustDateZJ(pageNumZJ, objType);
						} else {
							// the "load more" row has no data entry, so only read the list here
							Map<String, Object> map = list_Info.get(position);
							// ClientAdd and ClientReduce open the customer menu; any other url
							// opens the service screen with the same paramValue4 value.
							if ("ClientAdd".equals(url) || "ClientReduce".equals(url)) {
								Intent intent = new Intent(SearchInfoActivity.this, CustMenuActivity.class);
								intent.putExtra("custId", map.get("paramValue4").toString());
								startActivity(intent);
							} else {
								Intent intent = new Intent(SearchInfoActivity.this, ServMsgMainActivity.class);
								intent.putExtra("servId", map.get("paramValue4").toString());
								startActivity(intent);
							}
						}

					}
				});
				break;
			case 6:
				// Hides the list whatever page was requested; reached from all three dated
				// queries.
				lv.setVisibility(View.GONE);
				Toast.makeText(SearchInfoActivity.this, "未查到相关数据清单", Toast.LENGTH_SHORT).show();
				break;
			case 7:
				// Case 7 comes from queryDateCT and uses CommonListAdapter4, which takes the
				// five-value rows.
				lv.setVisibility(View.VISIBLE);
				if (pageNumCT != 1) {
					simpleAdapter4.setPageNum(pageNumCT);
					simpleAdapter4.notifyDataSetChanged();
				} else {
					simpleAdapter4 = new CommonListAdapter4(SearchInfoActivity.this, list_Info, pageNumCT);
					lv.setBackgroundResource(R.drawable.listview_padding);
					lv.setAdapter(simpleAdapter4);
				}
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
						int listNum = JsonAConUtil.pageNums * pageNumCT;
						if (position == list_Info.size()) {
							pageNumCT++;
							queryDateCT(pageNumCT, fTag);
						} else {
							Map<String, Object> map = list_Info.get(position);
							Intent intent = new Intent(SearchInfoActivity.this, ServMsgMainActivity.class);
							intent.putExtra("servId", map.get("paramValue5").toString());
							startActivity(intent);
						}
					}
				});
				break;
			case 8:
				// Case 8 comes from queryDateZJ and shares CommonListAdapter3 and pageNumZJ with
				// case 5.
				lv.setVisibility(View.VISIBLE);
				if (pageNumZJ != 1) {
					simpleAdapter3.setPageNum(pageNumZJ);
					simpleAdapter3.notifyDataSetChanged();
				} else {
					simpleAdapter3 = new CommonListAdapter3(SearchInfoActivity.this, list_Info, pageNumZJ);
					lv.setBackgroundResource(R.drawable.listview_padding);
					lv.setAdapter(simpleAdapter3);
				}
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
						int listNum = JsonAConUtil.pageNums * pageNumZJ;
						if (position == list_Info.size()) {
							pageNumZJ++;
							queryDateZJ(pageNumZJ, objType);
						} else {
							Map<String, Object> map = list_Info.get(position);
							Intent intent = new Intent(SearchInfoActivity.this, ServMsgMainActivity.class);
							// paramValue4 here holds the row's custID field, passed on as servId.
							intent.putExtra("servId", map.get("paramValue4").toString());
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

	// 日期选择监听者
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		// Builds dateTimeI as yyyyMMdd from the picked day and reruns the current mode from page 1
		// if that day is recent enough.
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			mYear = year;
			String mm;
			mMonth = monthOfYear;
			// monthOfYear is 0-based, so 0 becomes "01", 8 becomes "09" and 9 becomes "10".
			if (monthOfYear < 9) {
				mm = "0" + String.valueOf(monthOfYear + 1);
			} else {
				mm = String.valueOf(monthOfYear + 1);
			}
			mDay = dayOfMonth;
			String dd;
			// Days below 10 get a leading zero, so 5 becomes "05".
			if (dayOfMonth < 10) {
				dd = "0" + dayOfMonth;
			} else {
				dd = String.valueOf(dayOfMonth);
			}

			// The year is not padded; with the picker's four-digit years this gives eight
			// characters.
			dateTimeI = String.valueOf(mYear) + mm + dd;
			editText_day.setText(dateTimeI);
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd"); // 格式化输出
			GregorianCalendar gc = new GregorianCalendar(); // 当前日期
			gc.setTime(new Date());
			// Today minus ten days.
			gc.add(Calendar.DATE, -10); // 设置天数的增加或者减少，负数即为减少
			Date date10 = gc.getTime();
			// Both sides are yyyyMMdd; a day exactly ten days back compares equal to date10 and is
			// accepted.
			int r = compare_date(dateTimeI, format.format(date10));
			if (r < 0) {
				// dateTimeI and the button already hold the picked day here, so a later page
				// request in this mode sends that day.
				ToastUtil.showShortToast(SearchInfoActivity.this, "因清单量大，系统只保留10天内变动清单，如需历史清单，请联系支撑提取，谢谢!");
			} else if ("ClientReduce".equals(url)) {
				pageNumZJ = 1;
				objType = "4";
				queryCustDateZJ(pageNumZJ, objType);
			} else if ("ClientAdd".equals(url)) {
				pageNumZJ = 1;
				objType = "3";
				queryCustDateZJ(pageNumZJ, objType);
			} else if ("ClientComplaint".equals(url)) { // 客户投诉
				pageNumZJ = 1;
				objType = "5";
				queryDateZJ(pageNumZJ, objType);
			} else if ("ServAdd".equals(url)) { // 新装用户
				pageNumZJ = 1;
				objType = "1";
				// The Serv modes set dftQType again here, so a later queryData call still searches
				// by number.
				dftQType = "QServMsg";
				queryDateZJ(pageNumZJ, objType);
			} else if ("ServReduce".equals(url)) { // 拆机用户
				pageNumZJ = 1;
				objType = "2";
				dftQType = "QServMsg";
				queryDateZJ(pageNumZJ, objType);
			} else if ("Serv3".equals(url)) {
				pageNumCT = 1;
				fTag = "F1X";
				dftQType = "QServMsg";
				queryDateCT(pageNumCT, fTag);
			} else if ("Serv4".equals(url)) {
				pageNumCT = 1;
				fTag = "F0J";
				dftQType = "QServMsg";
				queryDateCT(pageNumCT, fTag);
			}

		}
	};
}
