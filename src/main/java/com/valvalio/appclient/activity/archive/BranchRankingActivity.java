/*
 * Shows a ranking screen where the user picks a month in a date dialog and switches tabs with two
 * radio groups. Each month pick or radio change starts a background query, and the JSON array it
 * returns is drawn as a chart in the first page. The worker thread stores the parsed array in a
 * field and signals the main thread through mHandler with what 1 (rows found) or 7 (empty or
 * failed). The year, month and day fields are seeded from the inherited stat cycle id, and the
 * getMonth and getDate helpers format them for the request and the button label. An inner adapter
 * pages JSON rows into one of several item layouts and adds a next-page footer row when a page is
 * full.
 */
package com.valvalio.appclient.activity.archive;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.aid.ExitApplication;
import com.valvalio.appclient.control.ChartUtil;
import com.valvalio.appclient.tools.JsonAConUtil;
import com.valvalio.appclient.tools.LogUtil;
import com.valvalio.appclient.tools.StringUtil;
import com.valvalio.appclient.tools.ToastUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BranchRankingActivity extends JSONWadeActivity implements
		RadioGroup.OnCheckedChangeListener, View.OnClickListener {

	private ListView listView1;
	private ListView listView2;

	private ListView listView4;

	private ProgressBar proBar1;// 进度
	private ProgressBar proBar2;

	private ProgressBar proBar4;
	private RadioGroup groupid;

	private LinearLayout chartComp1;
	private LinearLayout chartComp2;
	private LinearLayout chartComp3;
	private LinearLayout chartComp4;

	private LinearLayout page1;
	private LinearLayout page2_1;
	private LinearLayout page3;

	private List<JSONObject> listData;

	private IncomingAdapter adapter;

	private RadioButton bn3;
	private RadioButton bn4;
	private RadioButton bn5;

	private RadioButton timeType1;
	private RadioButton timeType2;

	private RadioGroup radiogroup2;

	/**
	 * Set to "1" or "2" by onCheckedChanged when ranktype1 or ranktype2 is checked; it stays null
	 * until then.
	 */
	private String TypeValue;// ranktype1/ranktype2 单选的值

	private TextView titlename1;
	private TextView titlename2;
	private TextView titlename3;

	/**
	 * Written by the getData worker thread just before the request is built, as the yyyyMM value
	 * from getMonth().
	 */
	private String statCycle = "";

	private int pageNum = 1;

	/**
	 * Created at the end of onCreate and bound to the main thread's looper. The worker thread in
	 * getData posts results here, so it must exist before any query runs.
	 */
	private Handler mHandler;
	private Button dateButton;// 日期
	/**
	 * mMonth is zero-based as in java.util.Calendar (0 means the first month); getMonth adds 1
	 * when formatting.
	 */
	private int mYear, mMonth, mDay;

	/**
	 * While true, initDate takes the year and month from getStatCycleId() instead of the current
	 * date; onClick clears it.
	 */
	private Boolean initflag = true;
	
	/**
	 * Query type label; onCheckedChanged replaces it with "totalRanking", "rankingChanging" or
	 * "compareScore".
	 */
	private String QType = "mobileLandChargingGrowth"; // 查询类型

	/**
	 * Written by the worker thread before it sends message 1, and read by the handler, so the
	 * handler always sees the array parsed for that message.
	 */
	private JSONArray array;
	private JSONArray array2;

	private String stype = "1";
	
	private String dateFlag = "m";

	/**
	 * 1, 2 or 3 for the bn3, bn4 or bn5 tab, set in onCheckedChanged; getQType only maps a type
	 * when this is 1.
	 */
	private int radioCheckedValue = 1;

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			int i = JsonAConUtil.pageNums * adapter.getPageNum();
		}
	};

	/**
	 * Order matters here: the layout must be set before initView looks up views, and initView must
	 * run before initDate, because initDate writes into dateButton. No query starts here; the
	 * first one waits for a date pick or a radio change.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
LogUtil.d("类：" + String.valueOf(getClass()) + ".onCreate ",
		"----排名菜单-----");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.branch_ranking);
		initView();
		initDate("yyyy-MM");
		/** 数据异步到此 */
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Runs on the main thread, so the views can be touched here. Message 1 means the
				// worker parsed a non-empty array, and 7 covers both an empty result and any
				// exception.
				switch (msg.what) {
				// 查询结果成功时更新
				case 1:
					// Builds the chart from the array field the worker just set, using the
					// "QueryCompensationCosts" chart kind, which matches the queryType sent in
					// getData.
					ChartUtil chart = new ChartUtil();
					View v = chart.executeView(BranchRankingActivity.this,
							null, array, "QueryCompensationCosts");
					// Clears the old chart first, so repeated queries replace the chart instead of
					// stacking a new one under it each time.
					chartComp1.removeAllViews();
					chartComp1.addView(v);

					break;
				case 7:
					ToastUtil.showShortToast(getApplicationContext(),
							"未找到相关数据!");
					break;
				default:

					break;
				}
			}
		};
	}

	/**
	 * Binds the views and wires the listeners. Both radio groups report to this activity's
	 * onCheckedChanged, and the date button reports to onClick. Some views declared as fields
	 * (listView1, proBar1's siblings for page 3, chartComp3) are not looked up here and stay null.
	 */
	private void initView() {
LogUtil.d("类：" + String.valueOf(getClass()) + ".initView ",
		"----排名菜单-----");
		groupid = (RadioGroup) findViewById(R.id.groupid);
		groupid.setOnCheckedChangeListener(this);

		proBar1 = (ProgressBar) findViewById(R.id.progressBar1);

		chartComp1 = (LinearLayout) findViewById(R.id.chartcontain1);

		page1 = (LinearLayout) findViewById(R.id.page1);
		timeType1 = (RadioButton) findViewById(R.id.ranktype1);
		timeType2 = (RadioButton) findViewById(R.id.ranktype2);

		radiogroup2 = (RadioGroup) findViewById(R.id.radiogroup2);
		radiogroup2.setOnCheckedChangeListener(this);

		proBar2 = (ProgressBar) findViewById(R.id.progressBar2);

		listView2 = (ListView) findViewById(R.id.listview2);

		chartComp2 = (LinearLayout) findViewById(R.id.chartcontain2);
		page2_1 = (LinearLayout) findViewById(R.id.page2_1);
		proBar4 = (ProgressBar) findViewById(R.id.progressBar4);

		page3 = (LinearLayout) findViewById(R.id.page3);

		listView4 = (ListView) findViewById(R.id.listview4);
		chartComp4 = (LinearLayout) findViewById(R.id.chartcontain4);

		bn3 = (RadioButton) findViewById(R.id.bn3);
		bn4 = (RadioButton) findViewById(R.id.bn4);
		bn5 = (RadioButton) findViewById(R.id.bn5);
	
		// The tab labels and the page titles are set in code, so they override whatever text the
		// layout holds.
		bn3.setText("总体排名");
		bn4.setText("排名变化");
		bn5.setText("得分比较");

				// 标题
		titlename1 = (TextView) findViewById(R.id.titlename1);
		titlename2 = (TextView) findViewById(R.id.titlename2);
		titlename3 = (TextView) findViewById(R.id.titlename3);

		/** 标题替换 */
		titlename1.setText("成本分析（元）");
		titlename2.setText("排名变化");
		titlename3.setText("得分比较");

		titlename1.setTextSize(15.0F);
		titlename2.setTextSize(15.0F);
		titlename3.setTextSize(15.0F);

		dateButton = (Button) findViewById(R.id.date_button);
		dateButton.setOnClickListener(this);

	}

	/**
	 * 查询接口
	 */
	private void getData() {
// Runs the network call off the main thread. The worker reports only through mHandler, and it
// never touches views directly.
LogUtil.e("查询后台", "----getData-----");
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					// 设置参数
					statCycle = getMonth();
					// getBody is inherited from JSONWadeActivity. The request carries the month
					// from statCycle plus getAreaID() and getLatnId(); QType and TypeValue are not
					// part of it.
					String body1 = getBody("JSONOverallRevenue?sType=ios&queryType=QueryCompensationCosts"+ "&areaID="+ getAreaID()+ "&latnId="+ getLatnId()+ "&statcycleId="+ statCycle);
					
					// The JSONArray constructor throws JSONException if the body is not a JSON
					// array. That lands in the catch below and is reported as message 7, the same
					// as an empty result.
					array = new JSONArray(body1);
					if (array.length() > 0) {
						Message msg = new Message();
						msg.what = 1;
						mHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 7;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 7;
					mHandler.sendMessage(msg);
				}

			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		// Opens the picker at the current mYear, mMonth and mDay. The chosen value comes back
		// through mDateSetListener, which also starts a new query.
		if (R.id.date_button == v.getId()) {
			// After the first manual pick, any later initDate call keeps the current date instead
			// of the stat cycle id.
			initflag = false;
			DatePickerDialog mDialog = new DatePickerDialog(this,
					mDateSetListener, mYear, mMonth, mDay);
			mDialog.show();

			LogUtil.e("单击--日期选择",
					"---------" + dateButton.getText());
		}
	}

	/**
	 * 日期选择
	 */
	private void initDate(String dateType) {
// The dateType argument is only logged; the format is fixed by the code below.
LogUtil.d(String.valueOf(getClass()) + ".initDate ",
		"---------" + dateType);
		// Starts from today's year, month and day. When initflag is false, these are the values
		// the picker will open at.
		Date currentTime = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(currentTime);
		mYear = calendar.get(Calendar.YEAR);
		mMonth = calendar.get(Calendar.MONTH);
		mDay = calendar.get(Calendar.DAY_OF_MONTH);
		if (initflag) {

			// Expects getStatCycleId() to start with yyyyMM. The local statCycle shadows the field
			// and is only used to seed the date and the button label.
			String statCycle = getStatCycleId();
			mYear = Integer.parseInt(statCycle.substring(0, 4));
			// Subtracts 1 because Calendar months are zero-based. A stat month of "03" gives
			// mMonth 2.
			mMonth = Integer.parseInt(statCycle.substring(4, 6)) - 1;
			// Clamps today's day to the length of the stat month, so the picker never opens on an
			// invalid day. For example, day 31 against a 30-day month gives mDay 30.
			calendar.set(mYear, mMonth, 1);
			mDay = Math.min(mDay, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
			// Reformats yyyyMM into yyyy-MM for the button; this matches the text that onDateSet
			// writes later.
			statCycle = statCycle.substring(0, 4) + "-"
					+ statCycle.substring(4, 6);

			dateButton.setText(statCycle);
			LogUtil.e(
					".onClick ", "-时间类型按钮--statCycle------"
							+ statCycle);
		}

	}

	/**
	 * 拼接年月日
	 */
	private String getDate() {
		// Appends a two-digit day to getMonth(), giving yyyyMMdd. For example, mDay 7 gives "07"
		// and mDay 12 gives "12".
		String day ="";
		if (mDay <= 9) {
			day = "0" + mDay;
		} else {
			day = String.valueOf(mDay);
		}
		return getMonth() + day;
	}

	/**
	 * Same as getDate() but with tab between the parts. getDate("-") yields yyyy-MM-dd.
	 */
	private String getDate(String tab) {
		String day ="";
		if (mDay <= 9) {
			day = "0" + mDay;
		} else {
			day = String.valueOf(mDay);
		}
		return getMonth(tab) + tab + day;
	}

	private String getMonth() {

		String mm;
		// mMonth < 9 means the month number mMonth + 1 is at most 9 and needs a leading zero.
		// mMonth 8 gives "09", and mMonth 9 gives "10".
		if (mMonth < 9) {
			mm = "0" + (mMonth + 1);
		} else {
			mm = String.valueOf(mMonth + 1);
		}
		return String.valueOf(mYear) + mm;
	}

	/**
	 * Like getMonth() but with tab between year and month; getMonth("-") yields the yyyy-MM form
	 * that the button shows.
	 */
	private String getMonth(String tab) { 		

		String mm;
		if (mMonth < 9) {
			mm = "0" + (mMonth + 1);
		} else {
			mm = String.valueOf(mMonth + 1);
		}
		return String.valueOf(mYear) + tab + mm;
	}

	/**
	 * 显示所选月份并重新查询
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		// Stores the picked date in the shared fields, shows it as yyyy-MM on the button, and then
		// calls getData, which reads these fields on its worker thread.
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

LogUtil.e("日期重新选择", "-----日期重新选择----");
			mYear = year;
			String mm;
			// Formats the picked month with the same zero-padding rule as getMonth: monthOfYear 0
			// to 8 becomes "01" to "09".
			if (monthOfYear < 9) {
				mm = "0" + (monthOfYear + 1);
			} else {
				mm = String.valueOf(monthOfYear + 1);
			}
			mMonth = monthOfYear;
			LogUtil.e(
					"日期重新选择",
					"----mm----" + mm);
			LogUtil.e(
					"日期重新选择", "----mMonth----" + mMonth);
			String day ="";
			if (dayOfMonth <= 9) {
				day = "0" + dayOfMonth;
			} else {
				day = String.valueOf(dayOfMonth);
			}
			mDay = dayOfMonth;
			// Only year and month are shown. The day is kept in mDay, so the next picker opens on
			// the same day.
			dateButton.setText(new StringBuilder().append(
					String.valueOf(mYear)).append("-").append(mm));

			LogUtil.e(
					"日期重新选择", "----当前选择月-----" + dateButton.getText());

			getData();

		};
	};

	/**
	 * 参数的类型
	 * 
	 * @param radioCheckedValue
	 * @param spinnerValue
	 * @return
	 */
	private String getQType(int radioCheckedValue, int spinnerValue) {

		// Returns "" for any spinnerValue outside 1 to 4, and for any radioCheckedValue other than
		// 1.
		String QTypevalue = "";
		if (radioCheckedValue == 1) {

			if (spinnerValue == 1) {
				QTypevalue = "mobileLandChargingGrowth";
			} else if (spinnerValue == 2) {
				QTypevalue = "smartphoneLandGrowth";
			} else if (spinnerValue == 3) {
				QTypevalue = "bandChargingGrowth";
			} else if (spinnerValue == 4) {
				QTypevalue = "itvChargingGrowth";
			}
		}

		return QTypevalue;
	}

	/**
	 * Shared by both radio groups. A tab change shows exactly one of page1, page2_1 and page3; the
	 * ranktype buttons stay visible only on the bn3 tab. Every call, including one with an id that
	 * matches no branch, ends in a fresh getData.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (R.id.bn3 == checkedId) {
			radioCheckedValue = 1;
			page1.setVisibility(View.VISIBLE);
			page2_1.setVisibility(View.GONE);
			page3.setVisibility(View.GONE);
			timeType1.setVisibility(View.VISIBLE);
			timeType2.setVisibility(View.VISIBLE);
			QType = "totalRanking";
			LogUtil.e( "类："
							+ String.valueOf(getClass())
							+ ".onCheckedChanged", "查询类型："
							+ QType);
		} else if (R.id.bn4 == checkedId) {
			radioCheckedValue = 2;
			QType = "rankingChanging";
			page1.setVisibility(View.GONE);
			page2_1.setVisibility(View.VISIBLE);
			page3.setVisibility(View.GONE);
			timeType1.setVisibility(View.GONE);
			timeType2.setVisibility(View.GONE);
			LogUtil.e( "类："
							+ String.valueOf(getClass())
							+ ".onCheckedChanged", "查询类型："
							+ QType);
		} else if (R.id.bn5 == checkedId) {
			radioCheckedValue = 3;
			QType = "compareScore";
			page1.setVisibility(View.GONE);
			page2_1.setVisibility(View.GONE);
			page3.setVisibility(View.VISIBLE);
			timeType1.setVisibility(View.GONE);
			timeType2.setVisibility(View.GONE);
			LogUtil.e( "类："
							+ String.valueOf(getClass())
							+ ".onCheckedChanged", "查询类型："
							+ QType);
		} else
		if (R.id.ranktype1 == checkedId) {
			// Only reached when checkedId is not a tab button, because the tab checks come first
			// in the same else-if chain.
			TypeValue = "1";
		} else if (R.id.ranktype2 == checkedId) {
			TypeValue = "2";
		}

		// Starts a new background query on every check change, so quick switching can run several
		// threads at once. The last message to arrive decides which chart stays on screen.
		getData();

	}


	/**
	 * Intercepts only the back key and asks for confirmation; other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this).setTitle("退出").setMessage("确定退出吗？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									// Cleans up in order: clear caches, let ExitApplication close
									// its tracked activities using am, then kill this process so
									// nothing keeps running.
									cleanAllCache();
									ExitApplication
											.getInstance().exit(am);
									android.os.Process
											.killProcess(android.os.Process.myPid());
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							}).show();

			// Returning true consumes the back key, so the activity is not finished before the
			// user answers the dialog.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	private void showToast(CharSequence msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Pages a list of JSON rows into one item layout, chosen by resource. A page holds
	 * JsonAConUtil.pageNums rows times pageNum, and a full page gets one extra footer row.
	 */
	class IncomingAdapter extends BaseAdapter {
		private Context context;
		private List<JSONObject> list;
		private int resource;
		/**
		 * Recomputed in both getCount and getView as JsonAConUtil.pageNums * pageNum, so a change
		 * made through setPageNum takes effect on the next layout pass.
		 */
		private int listNum;
		private int pageNum = 1;

		/**
		 * Leaves context and list null, so getCount and getView would throw until both are set.
		 */
		public IncomingAdapter() {

		}

		public IncomingAdapter(Context context, List<JSONObject> list,
				int pageNum, int resource) {
			this.context = context;
			this.list = list;
			this.pageNum = pageNum;
			this.resource = resource;
		}

		public int getPageNum() {
			return pageNum;
		}

		public void setPageNum(int pageNum) {
			this.pageNum = pageNum;
		}

		@Override
		public int getCount() {
			listNum = JsonAConUtil.pageNums * pageNum;
			// If the list is shorter than listNum, it is shown as is. Otherwise one slot is added
			// for the footer. With a page size of 10 and pageNum 1, 7 rows give 7 items and 10
			// rows give 11.
			return list.size() < listNum ? list.size() : list.size() + 1;
		}

		@Override
		public Object getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			listNum = JsonAConUtil.pageNums * pageNum;

			// The slot at index listNum is the next-page footer; every other position is filled
			// from the list by the template for resource.
			return position == listNum ? LayoutInflater.from(context).inflate(
					R.layout.nextpage_list_layout, null)
					: doConvertViewForCustomModel(convertView, position,
							resource);
		}

		/**
		 * 自定义模板
		 */
		private View doConvertViewForCustomModel(View convertView,
				int position, int resource) {
			// Inflates a fresh row view on every call, with no parent. A resource that matches
			// none of the branches below is returned unfilled.
			View view = LayoutInflater.from(context).inflate(resource, null);
			if (resource == R.layout.breach_delevop_listview_item) {

				doViewForDelevopListview(view, position);

			} else if (resource == R.layout.breach_delevop_itv_listview_item) {

				doViewForDelevopItv(view, position);

			} else if (resource == R.layout.breach_delevop_smartphone_listview_item) {

				doViewForDelevopSmartPhone(view, position);

			} else if (resource == R.layout.breach_delevop_band_listview_item) {

				doViewForDelevopBand(view, position);

			} else if (resource == R.layout.breach_ranking_total_listview) {

				doViewForRankingtotal(view, position);

			} else if (resource == R.layout.breach_ranking_change_listview) {

				doViewForRankingChange(view, position);

			} else if (resource == R.layout.breach_ranking_compare_listview) {

				doViewForRankingCompare(view, position);

			}

			return view;
		}

		/**
		 * 自定义6
		 * 
		 * @param convertView
		 * @param position
		 */
		private void doViewForDelevopBand(View convertView, int position) {

			// Fills a row with four fields. Each shows ":" plus its value when
			// StringUtil.isNotEmpty accepts it, and ":-" otherwise. total gets the unit "个", and
			// mergeRate gets "%", even when it is empty.
			LogUtil.e("模板",
					" -- R.layout.breach_delevop_band_listview_item--"
							+ resource);
			TextView total = (TextView) convertView
					.findViewById(R.id.band_commom2);

			TextView chennelTypeName = (TextView) convertView
					.findViewById(R.id.band_commom3);

			TextView mergeRate = (TextView) convertView
					.findViewById(R.id.band_commom4);
			TextView last30DayPerDate = (TextView) convertView
					.findViewById(R.id.band_commom5);

			// getString throws JSONException for a missing key. Because the log line reads
			// chennelTypeName first, a row without it leaves every field at its layout default.
			JSONObject oj = list.get(position);

			// The catch below stops at the first missing key; fields already set keep their text,
			// and later ones keep the layout default.
			try {
				LogUtil.e("单击",
						position + " -- " + oj.getString("chennelTypeName"));

				if (StringUtil.isNotEmpty(oj.getString("total"))) {
					total.setText(":" + oj.getString("total") + "个");
				} else {
					total.setText(":-");
				}
				if (StringUtil.isNotEmpty(oj.getString("chennelTypeName"))) {
					chennelTypeName.setText(":"
							+ oj.getString("chennelTypeName"));
				} else {
					chennelTypeName.setText(":-");
				}

				if (StringUtil.isNotEmpty(oj.getString("mergeRate"))) {
					mergeRate.setText(":" + oj.getString("mergeRate") + "%");
				} else {
					mergeRate.setText(":-%");
				}
				if (StringUtil.isNotEmpty(oj.getString("last30DayPerDate"))) {
					last30DayPerDate.setText(":"
							+ oj.getString("last30DayPerDate"));
				} else {
					last30DayPerDate.setText(":-");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		/**
		 * 总排名
		 * 
		 * @param convertView
		 * @param position
		 */
		private void doViewForRankingtotal(View convertView, int position) {

			// Fills the nine total-ranking fields through doFiledTextView. A missing "subStation"
			// key, read first by the log line, aborts the whole row.
			LogUtil
					.e("模板", " -- R.layout.breach_ranking_total_listview--"
							+ resource);

			TextView rank_totalScore_v = (TextView) convertView
					.findViewById(R.id.rank_totalScore_v);
			TextView rank_band_v = (TextView) convertView
					.findViewById(R.id.rank_band_v);
			TextView rank_totalProvinceRanking_v = (TextView) convertView
					.findViewById(R.id.rank_totalProvinceRanking_v);
			TextView rank_inCome_v = (TextView) convertView
					.findViewById(R.id.rank_inCome_v);
			TextView rank_localRanking_v = (TextView) convertView
					.findViewById(R.id.rank_localRanking_v);
			TextView rank_ITV_v = (TextView) convertView
					.findViewById(R.id.rank_ITV_v);
			TextView rank_smartPhone_v = (TextView) convertView
					.findViewById(R.id.rank_smartPhone_v);
			TextView rank_mobile_v = (TextView) convertView
					.findViewById(R.id.rank_mobile_v);
			TextView rank_subStation_v = (TextView) convertView
					.findViewById(R.id.rank_subStation_v);

			JSONObject oj = list.get(position);

			try {
				LogUtil.e("单击",
						position + " -- " + oj.getString("subStation"));

				// Order matters: a missing key throws out of doFiledTextView, so fields after it
				// stay unset.
				doFiledTextView("totalScore", rank_totalScore_v, oj);
				doFiledTextView("band", rank_band_v, oj);
				doFiledTextView("totalProvinceRanking",
						rank_totalProvinceRanking_v, oj);
				doFiledTextView("inCome", rank_inCome_v, oj);
				doFiledTextView("localRanking", rank_localRanking_v, oj);
				doFiledTextView("itv", rank_ITV_v, oj);
				doFiledTextView("smartPhone", rank_smartPhone_v, oj);
				doFiledTextView("mobile", rank_mobile_v, oj);
				doFiledTextView("subStation", rank_subStation_v, oj);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		/**
		 * 排名变化
		 * 
		 * @param convertView
		 * @param position
		 */
		private void doViewForRankingChange(View convertView, int position) {

			// Fills the three ranking-change fields. The log line reads "month" first, so a row
			// without that key gets no text at all.
			LogUtil.e("模板", " -- R.layout.breach_ranking_change_listview--"
					+ resource);

			TextView rank_provinceRankChange_v = (TextView) convertView
					.findViewById(R.id.rank_provinceRankChange_v);
			TextView rank_localRankChange_v = (TextView) convertView
					.findViewById(R.id.rank_localRankChange_v);
			TextView rank_month_v = (TextView) convertView
					.findViewById(R.id.rank_month_v);

			JSONObject oj = list.get(position);

			try {
				LogUtil.e("单击",
						position + " -- " + oj.getString("month"));

				doFiledTextView("provinceRankChange", rank_provinceRankChange_v,
						oj);
				doFiledTextView("localRankChange", rank_localRankChange_v, oj);
				doFiledTextView("month", rank_month_v, oj);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		/**
		 * 得分比较
		 * 
		 * @param convertView
		 * @param position
		 */
		private void doViewForRankingCompare(View convertView, int position) {

			// Fills the five score-compare fields. It reuses the id rank_band_v, also used by the
			// total template, but looks it up in this row's own view.
			LogUtil.e(
					"模板", " -- R.layout.breach_ranking_compare_listview--"
							+ resource);

			TextView rank_band_v = (TextView) convertView
					.findViewById(R.id.rank_band_v);
			TextView rank_compareItem_v = (TextView) convertView
					.findViewById(R.id.rank_compareItem_v);
			TextView rank_itv_v = (TextView) convertView
					.findViewById(R.id.rank_itv_v);
			TextView rank_smartPhone_v = (TextView) convertView
					.findViewById(R.id.rank_smartPhone_v);
			TextView rank_mobile_v = (TextView) convertView
					.findViewById(R.id.rank_mobile_v);

			JSONObject oj = list.get(position);

			try {
				LogUtil.e("单击",
						position + " -- " + oj.getString("compareItem"));

				doFiledTextView("band", rank_band_v, oj);
				doFiledTextView("compareItem", rank_compareItem_v, oj);
				doFiledTextView("itv", rank_itv_v, oj);
				doFiledTextView("smartPhone", rank_smartPhone_v, oj);
				doFiledTextView("mobile", rank_mobile_v, oj);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		/**
		 * 将字段值填入文本框，为空时显示 ":-"
		 * 
		 * @throws JSONException
		 */
		private void doFiledTextView(String filedname, TextView TextViewfiled,
				JSONObject oj) throws JSONException {
			// getString throws for a missing key, and that exception is passed on to the caller
			// instead of being shown as ":-". Only a present value that StringUtil.isNotEmpty
			// rejects gives ":-".
			if (StringUtil.isNotEmpty(oj.getString(filedname))) {
				TextViewfiled.setText(":" + oj.getString(filedname));
			} else {
				TextViewfiled.setText(":-");
			}
		}

		/**
		 * 自定义4
		 * 
		 * @param convertView
		 * @param position
		 */
		private void doViewForDelevopSmartPhone(View convertView, int position) {

			// Fills the smartphone template. The view ids are not in field order; for example,
			// total goes to sphone_commom3 and chennelType goes to sphone_commom2.
			LogUtil
					.e("模板",
							" -- R.layout.breach_delevop_smartphone_listview_item--"
									+ resource);

			TextView total = (TextView) convertView
					.findViewById(R.id.sphone_commom3);
			TextView chennelType = (TextView) convertView
					.findViewById(R.id.sphone_commom2);
			TextView smartOldUser = (TextView) convertView
					.findViewById(R.id.sphone_commom6);
			TextView noneSmartOldUser = (TextView) convertView
					.findViewById(R.id.sphone_commom5);
			TextView newUser = (TextView) convertView
					.findViewById(R.id.sphone_commom4);

			JSONObject oj = list.get(position);

			try {
				LogUtil.e("单击",
						position + " -- " + oj.getString("chennelType"));

				if (StringUtil.isNotEmpty(oj.getString("total"))) {
					// Unlike the other fields, total gets a trailing ":" after its value.
					total.setText(":" + oj.getString("total") + ":");
				} else {
					total.setText(":-");
				}
				if (StringUtil.isNotEmpty(oj.getString("chennelType"))) {
					chennelType.setText(":" + oj.getString("chennelType"));
				} else {
					chennelType.setText(":-");
				}


				if (StringUtil.isNotEmpty(oj.getString("smartOldUser"))) {
					smartOldUser.setText(":" + oj.getString("smartOldUser"));
				} else {
					smartOldUser.setText(":-");
				}
				if (StringUtil.isNotEmpty(oj.getString("noneSmartOldUser"))) {
					noneSmartOldUser.setText(":"
							+ oj.getString("noneSmartOldUser"));
				} else {
					noneSmartOldUser.setText(":-");
				}

				if (StringUtil.isNotEmpty(oj.getString("newUser"))) {
					newUser.setText(":" + oj.getString("newUser"));
				} else {
					newUser.setText(":-");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		/**
		 * 自定义3
		 * 
		 * @param convertView
		 * @param position
		 */
		private void doViewForDelevopItv(View convertView, int position) {

			// Fills the ITV template in the order chennelType, newBandAdd, oldUserAdd, total. A
			// missing key leaves that field and every later one at the layout default.
			LogUtil.e("模板", " -- R.layout.breach_delevop_itv_listview_item--"
					+ resource);
			TextView chennelType = (TextView) convertView
					.findViewById(R.id.itv_commom2);
			TextView total = (TextView) convertView
					.findViewById(R.id.itv_commom3);
			TextView newBandAdd = (TextView) convertView
					.findViewById(R.id.itv_commom4);
			TextView oldUserAdd = (TextView) convertView
					.findViewById(R.id.itv_commom5);

			JSONObject oj = list.get(position);

			try {
				LogUtil.e("单击",
						position + " -- " + oj.getString("chennelType"));


				if (StringUtil.isNotEmpty(oj.getString("chennelType"))) {
					chennelType.setText(":" + oj.getString("chennelType"));
				} else {
					chennelType.setText(":-");
				}
				if (StringUtil.isNotEmpty(oj.getString("newBandAdd"))) {
					newBandAdd.setText(":" + oj.getString("newBandAdd"));
				} else {
					newBandAdd.setText(":-");
				}
				if (StringUtil.isNotEmpty(oj.getString("oldUserAdd"))) {
					oldUserAdd.setText(":" + oj.getString("oldUserAdd"));
				} else {
					oldUserAdd.setText(":-");
				}
				if (StringUtil.isNotEmpty(oj.getString("total"))) {
					total.setText(":" + oj.getString("total"));
				} else {
					total.setText(":-");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		/**
		 * 发展情况 自定义2
		 * 
		 * @param convertView
		 * @param position
		 */
		private void doViewForDelevopListview(View convertView, int position) {

// Fills a two-field development row from "itemName" and "grownth"; the key is spelled "grownth"
// here too, matching the field read below.
LogUtil.e("模板", " -- R.layout.breach_delevop_listview_item--"
		+ resource);
			TextView itemName = (TextView) convertView
					.findViewById(R.id.tv_delevop1);
			TextView grownth = (TextView) convertView
					.findViewById(R.id.tv_delevop2);

			JSONObject oj = list.get(position);

			try {
				LogUtil.e("单击",
						position + " -- " + oj.getString("itemName"));

				if (StringUtil.isNotEmpty(oj.getString("itemName"))) {
					// itemName is wrapped as ":name:" when present, and shows ":-" when empty.
					itemName.setText(":" + oj.getString("itemName") + ":");
				} else {
					itemName.setText(":-");
				}
				if (StringUtil.isNotEmpty(oj.getString("grownth"))) {
					grownth.setText(":" + oj.getString("grownth"));
				} else {
					grownth.setText(":-");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

}
