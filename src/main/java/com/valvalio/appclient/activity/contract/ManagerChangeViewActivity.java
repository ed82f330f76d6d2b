/*
 * Shows a manager's business view with three parts: single-day indicator counts, a month-to-date
 * user-change chart, and new-development and arrears charts. Each fetch method starts a worker
 * thread that calls getBody with a query built from getAreaID(), getLatnId() and the selected
 * date, parses the reply as a JSONArray and posts a Message to one of three Handlers, which update
 * the views on the main thread. The date lives in mYear, mMonth, mDay and type, and getDate and
 * getMonth format it for every query. onCreate must run init before initSpinner and the fetches,
 * because init looks up every view and seeds the date fields they read. Tapping a chart point or
 * an indicator row opens MonthUserActivity or ManagerChangeDetailActivity with the current month
 * or day.
 */
package com.valvalio.appclient.activity.contract;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.activity.archive.MonthUserActivity;
import com.valvalio.appclient.aid.ExitApplication;
import com.valvalio.appclient.control.ChartUtil;
import com.valvalio.appclient.tools.LogUtil;
import com.valvalio.appclient.tools.StringUtil;
import com.valvalio.appclient.tools.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.achartengine.GraphicalView;
import org.achartengine.model.SeriesSelection;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:经理人营业视图
 ***/
public class ManagerChangeViewActivity extends JSONWadeActivity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	private RadioGroup groupProductType;// 产品类型
	/**
	 * Chooses the day that getData and queryTianyiNoAccountNumber query: 1 means today
	 * (directions_), 2 means yesterday (directions), and 3 or the initial 0 means the picker
	 * fields through getDate().
	 */
	private int type;
	/**
	 * Raised by one in onDateSet and set back to 0 on both of its branches, so it is 0 between
	 * calls.
	 */
	private int count = 0;
	// 单日指标
	private String index1 = null, index2 = null, index3 = null, index4 = null,
			index5 = null, index6 = null, index7 = null, index8 = null;
	/**
	 * tv_4_ to tv_11_ show the eight single-day counts that FillingValue writes, and tv_12_ shows
	 * the red-list count from queryTianyiNoAccountNumber.
	 */
	private TextView tv_4_, tv_5_, tv_6_, tv_7_, tv_8_, tv_9_, tv_10_, tv_11_,
			tv_12_;
	private ArrayAdapter<CItem> myAdapter; // 适配器
	/**
	 * initSpinner gives these labels IDs 1 to 5 in this order, and SpinnerSelectedListener
	 * branches on those IDs, so reordering the array changes which query each label runs.
	 */
	private static final String[] mSpinnerData = { "总体", "天翼", "宽带", "ITV", "固话" }; // 定义数据
	/**
	 * mMonth is zero-based like Calendar.MONTH, so getMonth and onDateSet add 1 when they format
	 * it; all three fields are shared by the picker, getDate and getMonth.
	 */
	private int mDay;// 日
	private int mMonth;// 月
	private int mYear; // 年
	/**
	 * time_ holds today as yyyyMMdd for the query, and times holds the same day as yyyy-MM-dd for
	 * the label; both are set on the directions_ click.
	 */
	private String time_, times;
	private RelativeLayout page0, page0_;
	private Button date_button, dateBut;
	private TextView tv_statCycle;// 账期
	private RelativeLayout tv_statCycle_, c_month;// 账期
	private ImageView arrow;
	private RelativeLayout target_relaLayout;
	private RelativeLayout newdevelop;
	private RelativeLayout newDevelop, downDevelop, Develop_;
	private ProgressBar newDevelopProgressBar;
	private ProgressBar downDevelopProgressBar;
	private RelativeLayout newDevelopTitle;
	private LinearLayout newserv, comserv, delserv, column7, column8;
	private LinearLayout column4, column3, column5, column6, column9;
	private TextView tv4, tv5, tv6;
	private Handler tHandler;
	/**
	 * A worker thread writes this field before it posts what 2, and the handler then reads it on
	 * the main thread.
	 */
	private String reportValue;
	/**
	 * Takes replies from getData (what 1 or 7) and queryTianyiNoAccountNumber (what 2 or 8). Every
	 * message dismisses the load dialog, so whichever of the two requests answers first closes it.
	 */
	private Handler BranchViewHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			cancelLoadProgressDialog();
			JSONObject object = null;
			switch (msg.what) {
			// 数据返回
			case 1:
				try {
					// The sender posts what 1 only when the array is non-empty. If element 0 is
					// not a JSON object, the catch below zero-fills the indicators instead.
					object = arrayBranchView.getJSONObject(0);
					FillingValue(object);
				} catch (JSONException e) {
					object = null;
					FillingValue(object);
					ToastUtil.showShortToast(getApplicationContext(),
							"未找到相关数据!");
					e.printStackTrace();
				}
				break;
			// 获取天翼用户无欠费红名单数据
			case 2:
				tv_12_.setText(reportValue + " 个");
				break;
			case 7:
				// object is still null here, so FillingValue resets every indicator to 0.
				FillingValue(object);
				ToastUtil.showShortToast(getApplicationContext(), "未找到相关数据!");
				break;
			case 8:// 获取天翼用户无欠费红名单数据异常
				tv_12_.setText("0 个");
				ToastUtil.showShortToast(getApplicationContext(), "未找到相关数据!");
				break;
			}
		}
	};

	/**
	 * @Description：用户变化趋势图形展示定义
	 */
	private JSONArray array;// 存用户变化的数据
	private ChartUtil chartUtil;
	private GraphicalView mNewDevelopChartView;
	private Handler mHandler;
	/**
	 * Example: picking ITV makes this 5 and then picking broadband makes it 6. If the ITV reply
	 * arrives last, it carries arg1 5, which no longer matches 6, so mHandler drops it and the
	 * broadband chart stays.
	 */
	private int chartRequestId;// 最近一次用户变化请求的序号

	/**
	 * @Description：新发展用户/欠费用户趋势图形展示定义
	 */

	private JSONArray contractNewDevelopArray;// 存新发展
	private JSONArray contractDownDevelopArray; // 存欠费用户
	/**
	 * Assigned on the getData worker thread and read by BranchViewHandler case 1 after the message
	 * arrives.
	 */
	private JSONArray arrayBranchView;// 获取经理人指标
	private GraphicalView mNewDevelopChartView_;
	private GraphicalView mDownDevelopChartView;
	private Handler contractDevelopHandler;
	/**
	 * Yesterday as yyyyMMdd, set by the directions click; getData and queryTianyiNoAccountNumber
	 * read it when type is 2.
	 */
	private String defaultStartDate;
	private String defaultStartDate_;
	private TextView directions, directions_;
	private RelativeLayout develop_p, today, yesterday;// 新发展标题栏，单日视图，月初至今视图
	private String date;

	/**
	 * @Description：查询的参数
	 */
	private String QType = "QueryAll";// 业务查询标识
	/**
	 * Sent only by getDownDevelopChartData. getNewDevelopChartData always sends 1 regardless of
	 * this field.
	 */
	private String flagId = "1";
	private String TAG = "wolf-------->";
	/**
	 * Set when a point on the user-change chart is tapped. The new-development and arrears chart
	 * clicks also send it, carrying whatever the last user-change tap left there (0 until one
	 * happens).
	 */
	private int ifInOut = 0;
	/**
	 * Set from the spinner choice and sent to MonthUserActivity when a point on the user-change
	 * chart is tapped.
	 */
	private int bigProdSpec = 0;

	/*
	 * 初始化总体控件
	 */
	private void init() {

		// Every lookup in init must come before the initDate and initDate_ calls at its end,
		// because those write into tv_statCycle, date_button and dateBut.
		this.date_button = ((Button) findViewById(R.id.date_button));
		this.dateBut = ((Button) findViewById(R.id.dateBut));
		this.page0 = ((RelativeLayout) findViewById(R.id.page0));
		this.page0_ = ((RelativeLayout) findViewById(R.id.page0_));
		this.c_month = ((RelativeLayout) findViewById(R.id.c_month));
		this.tv_statCycle_ = ((RelativeLayout) findViewById(R.id.tv_statCycle_));
		this.arrow = ((ImageView) findViewById(R.id.arrow));

		this.yesterday = ((RelativeLayout) findViewById(R.id.yesterday));// 昨天
		this.today = ((RelativeLayout) findViewById(R.id.Today));
		// 日期选择按钮
		this.directions = ((TextView) findViewById(R.id.directions));
		this.directions_ = ((TextView) findViewById(R.id.directions_));
		this.tv_statCycle = ((TextView) findViewById(R.id.tv_statCycle)); // 日期

		// 点击事件
		this.tv_statCycle.setOnClickListener(this);
		this.date_button.setOnClickListener(this);
		this.dateBut.setOnClickListener(this);
		// 单日指标
		this.target_relaLayout = ((RelativeLayout) findViewById(R.id.target_relaLayout));

		this.newDevelopTitle = ((RelativeLayout) findViewById(R.id.newDevelopTitle));
		// newdevelop and newDevelop (assigned further down) both look up R.id.newDevelop, so they
		// are the same container. onCheckedChanged toggles its visibility, and the chart code
		// swaps its children.
		this.newdevelop = ((RelativeLayout) findViewById(R.id.newDevelop));

		// 新发展
		this.downDevelop = ((RelativeLayout) findViewById(R.id.downDevelop));
		this.downDevelopProgressBar = ((ProgressBar) findViewById(R.id.downDevelopProgressBar));
		// Hosts the new-development chart. Unlike the other two chart containers, it never
		// receives a progress bar.
		this.Develop_ = ((RelativeLayout) findViewById(R.id.Develop_));

		this.column4 = ((LinearLayout) findViewById(R.id.column4));
		this.column5 = ((LinearLayout) findViewById(R.id.column5));
		this.column3 = ((LinearLayout) findViewById(R.id.column3));
		this.column7 = ((LinearLayout) findViewById(R.id.column7));
		this.column8 = ((LinearLayout) findViewById(R.id.column8));
		this.column9 = ((LinearLayout) findViewById(R.id.column9));

		this.column6 = ((LinearLayout) findViewById(R.id.column6));
		this.develop_p = ((RelativeLayout) findViewById(R.id.develop_p));

		// 单日指标
		this.newserv = ((LinearLayout) findViewById(R.id.newserv));
		this.comserv = ((LinearLayout) findViewById(R.id.comserv));
		this.tv4 = ((TextView) findViewById(R.id.tv_4));
		this.tv_4_ = ((TextView) findViewById(R.id.tv_4_));
		this.tv_5_ = ((TextView) findViewById(R.id.tv_5_));
		this.tv_6_ = ((TextView) findViewById(R.id.tv_6_));
		this.tv_7_ = ((TextView) findViewById(R.id.tv_7_));
		this.tv_8_ = ((TextView) findViewById(R.id.tv_8_));
		this.tv_9_ = ((TextView) findViewById(R.id.tv_9_));
		this.tv_10_ = ((TextView) findViewById(R.id.tv_10_));
		this.tv_11_ = ((TextView) findViewById(R.id.tv_11_));
		this.tv_12_ = ((TextView) findViewById(R.id.tv_12_));

		// 本月至今指标
		this.tv5 = ((TextView) findViewById(R.id.tv_5));
		this.tv6 = ((TextView) findViewById(R.id.tv_6));

		this.newserv.setOnClickListener(this);
		this.comserv.setOnClickListener(this);
		this.column5.setOnClickListener(this);
		this.column3.setOnClickListener(this);
		this.column7.setOnClickListener(this);
		this.column8.setOnClickListener(this);
		this.column4.setOnClickListener(this);
		this.column6.setOnClickListener(this);
		this.column9.setOnClickListener(this);
		// 单选按钮组
		this.groupProductType = ((RadioGroup) findViewById(R.id.groupProductType));
		this.groupProductType.setOnCheckedChangeListener(this);
		// 新发展
		this.newDevelop = ((RelativeLayout) findViewById(R.id.newDevelop));
		this.newDevelopProgressBar = ((ProgressBar) findViewById(R.id.newDevelopProgressBar));
		// 点击加载数据
		this.directions.setOnClickListener(this);
		this.directions_.setOnClickListener(this);

		// 默认单日数据时间为前一天
		initDate("yyyy-MM-dd");
		// 默认月初至今视图显示时间
		initDate_("yyyy-MM");

	}

	private Spinner mSpinner;

	// 初始化Spinner
	private void initSpinner() {
		// 初始化下拉列表框
		mSpinner = ((Spinner) findViewById(R.id.spinner));
		// The loop starts at 1, so the IDs run from 1 to 5, and item i takes mSpinnerData[i - 1];
		// for example, ID 3 gets the third label.
		List<CItem> lst = new ArrayList<CItem>();
		for (int i = 1; i <= mSpinnerData.length; i++) {
			CItem item = new CItem(i, mSpinnerData[i - 1]);
			lst.add(item);
		}

		// ArrayAdapter shows each item through CItem.toString, which returns the label, while the
		// listener reads the ID.
		myAdapter = new ArrayAdapter<CItem>(this, android.R.layout.simple_spinner_item, lst);
		myAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner.setAdapter(myAdapter);
		mSpinner.setOnItemSelectedListener(new SpinnerSelectedListener());
		mSpinner.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The load dialog is shown before getData and queryTianyiNoAccountNumber start, and each
		// of their replies cancels it in BranchViewHandler. mHandler is assigned before
		// getAllUserChangeChartData, which posts to it. contractDevelopHandler is assigned last,
		// and only later clicks or date picks post to it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manager_change_view);
		init();// 总体控件初始化
		initSpinner();//初始化Spinner组件
		// 显示进度条
		showLoadProgressDialog();
		// 获取单日指标
		getData();
		// 获取用户无欠费红名单数据
		queryTianyiNoAccountNumber();

		/**
		 * @Description：用户变化视图
		 */
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.arg1 != chartRequestId) {
					return;
				}
				switch (msg.what) {
				case 1:
					// Removing all views also removes the progress bar that the fetch method put
					// here.
					newDevelop.removeAllViews();
					array = (JSONArray) msg.obj;
					chartUtil = new ChartUtil();
					// Draws the array carried by this message. Replies to older requests are
					// skipped above.
					mNewDevelopChartView = (GraphicalView) chartUtil
							.executeView(ManagerChangeViewActivity.this, null,
									ManagerChangeViewActivity.this.array,
									"ManageChangeAllUser");
					// The chart fills the container that the progress bar occupied.
					newDevelop.addView(mNewDevelopChartView,
							new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

					// Tapped point index 0 to 4 maps to ifInOut 1, 4, 5, 6 and 10; for example,
					// index 2 sends 5. Any other index leaves the previous ifInOut in place.
					mNewDevelopChartView.setOnClickListener(new View.OnClickListener() {
						// 趋势图形点击事件
						public void onClick(View v) {
							SeriesSelection seriesSelection = mNewDevelopChartView
									.getCurrentSeriesAndPoint();
							if (seriesSelection != null) {
								int index = seriesSelection.getPointIndex();

								switch (index) {
								case 0:
									ifInOut = 1;
									break;
								case 1:
									ifInOut = 4;
									break;
								case 2:
									ifInOut = 5;
									break;
								case 3:
									ifInOut = 6;
									break;
								case 4:
									ifInOut = 10;
									break;
								}
								//月初至今的清单页面请求不同类型的用户清单信息
								Intent intent = new Intent(ManagerChangeViewActivity.this,MonthUserActivity.class);
									Log.d(TAG, "bigProdSpec = " + bigProdSpec +";ifInOut = "+ ifInOut);
									intent.putExtra("qType",
											"queryMonthlyListOfUsers");
									// getMonth formats the picker's year and month as yyyyMM.
									intent.putExtra("statcyleId", getMonth());
									intent.putExtra("bigProdSpec", bigProdSpec);
									intent.putExtra("ifInOut", ifInOut);
									startActivity(intent);
								}
						}
					});
					break;
				case 7:
					// This hides the progress bar that the fetch method placed in newDevelop, so
					// an empty container stays after a failed or empty reply.
					newDevelopProgressBar.setVisibility(View.GONE);
					newDevelop.setVisibility(View.VISIBLE);
					ToastUtil.showShortToast(getApplicationContext(), "未找到相关数据!");
					break;

				default:
					break;

				}
			}
		};
		// 获取经理人-----月初至今的用户数据
		getAllUserChangeChartData();

		/**
		 * @Description：新发展用户/欠费用户视图
		 */
		contractDevelopHandler = new Handler() {
			// what 1 draws contractNewDevelopArray into Develop_, what 2 draws
			// contractDownDevelopArray into downDevelop, and what 7 can come from either fetch, so
			// it resets both areas.
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					Develop_.removeAllViews();
					chartUtil = new ChartUtil();
					mNewDevelopChartView_ = ((GraphicalView) chartUtil
							.executeView(
									ManagerChangeViewActivity.this,
									null,
									ManagerChangeViewActivity.this.contractNewDevelopArray,
									"contractNewDevelopView"));
					mNewDevelopChartView_
							.setOnClickListener(new View.OnClickListener() {
								// 趋势图形点击事件
								public void onClick(View v) {
									SeriesSelection seriesSelection = mNewDevelopChartView_
											.getCurrentSeriesAndPoint();
									if (seriesSelection != null) {
										int index = seriesSelection
												.getPointIndex();
										//月初至今的清单页面请求不同类型的用户信息
										Intent intent = new Intent(
												ManagerChangeViewActivity.this,
												MonthUserActivity.class);
											intent.putExtra(
													"qType",
													"queryMayDevelopCoMarketingList");
											intent.putExtra("statcyleId",
													getMonth());
											// Point index 0 is sent as bigProdSpec 1, so the
											// chart's point order decides the product sent.
											intent.putExtra("bigProdSpec",index + 1);
											intent.putExtra("ifInOut", ifInOut);
											startActivity(intent);
									}
								}
							});
					Develop_.addView(mNewDevelopChartView_,
							new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					break;
				case 2:
					downDevelop.removeAllViews();// 获取经理人-----月初至今的新发展和欠费用户---start
					chartUtil = new ChartUtil();
					mDownDevelopChartView = ((GraphicalView) chartUtil
							.executeView(
									ManagerChangeViewActivity.this,
									null,
									ManagerChangeViewActivity.this.contractDownDevelopArray,
									"contractDownDevelopView"));
					// The arrears chart view is made focusable; the new-development chart view
					// above is not.
					mDownDevelopChartView.setFocusable(true);

					downDevelop.addView(mDownDevelopChartView,
							new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					mDownDevelopChartView
							.setOnClickListener(new View.OnClickListener() {
								// 趋势图形点击事件
								public void onClick(View v) {
									SeriesSelection seriesSelection = mDownDevelopChartView
											.getCurrentSeriesAndPoint();
									if (seriesSelection != null) {
										int index = seriesSelection
												.getPointIndex();
										 //月初至今的清单页面请求不同类型的用户信息
										Intent intent = new Intent(
												ManagerChangeViewActivity.this,
												MonthUserActivity.class);
											intent.putExtra("qType",
													"queryFloorMonthCoMarketingList");
											intent.putExtra("statcyleId",
													getMonth());
											intent.putExtra("bigProdSpec",index + 1);
											intent.putExtra("ifInOut", ifInOut);
											startActivity(intent);
									}
								}
							});
					break;
				case 7:
					// 新发展
					newDevelopProgressBar.setVisibility(View.GONE);
					Develop_.setVisibility(View.VISIBLE);
					// 欠费用户
					downDevelopProgressBar.setVisibility(View.GONE);
					downDevelop.setVisibility(View.VISIBLE);
					ToastUtil.showShortToast(getApplicationContext(), "未找到相关数据!");
					break;
				}
			}
		};
	}

	/**
	 * @Description：查询天翼用户无欠费红名单
	 */
	private void queryTianyiNoAccountNumber() {
		// Picks the day the same way getData does, from type, time_ or defaultStartDate. A
		// non-empty reply stores reportValue and posts what 2. An empty array or any exception
		// (network or JSON) posts what 8, which shows "0 个".
		LogUtil.d(".queryTianyiNoAccountNumber ",
				"-------------------------------------");
		new Thread() {
			public void run() {
				super.run();
				String statCycle = getDate();
				// 根据Type选择获取当日的数据，还是默认前一天的数据
				if (type == 1) {
					statCycle = time_;
					LogUtil.e(".getData ", "type 1;" + type + "---statCycle------"
							+ statCycle);
				} else if (2 == type) {
					statCycle = defaultStartDate;
					LogUtil.e(".getData ", "type 2;" + type + "---statCycle------"
							+ statCycle);
				}
				LogUtil.e(".getData ", "type ;" + type + "---statCycle------"
						+ statCycle);
				String body;
				try {
					body = getBody("JSONUserArriveServlet?QType=queryTianyiNoAccountNumber&areaId="
							+ getAreaID()
							+ "&latnId="
							+ getLatnId()
							+ "&statcycleId=" + statCycle);
					JSONArray reportValueArray = new JSONArray(body);
					if (reportValueArray.length() > 0) {
						reportValue = reportValueArray.getJSONObject(0).optString("reportValue");
						Message msg  = new Message();
						msg.what = 2;
						BranchViewHandler.sendMessage(msg);
					}else{
						Message msg  = new Message();
						msg.what = 8;
						BranchViewHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					// 通知空的list集合
					e.printStackTrace();
					Message msg  = new Message();
					msg.what = 8;
					BranchViewHandler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * @Description：填充单日指标
	 */
	private void FillingValue(JSONObject object) {
		// A null object writes "0" to every index field and "0 个" to tv_4_ to tv_11_. A missing
		// key makes getString throw before any text view is set. For example, if "disassemble" is
		// absent, index1 and index2 take new values, index3 to index8 keep their old ones, and no
		// label changes. onClick treats "0" or null in an index field as having no list.
		try {
			if (object == null) {
				index1 = "0";
				index2 = "0";
				index3 = "0";
				index4 = "0";
				index5 = "0";
				index6 = "0";
				index7 = "0";
				index8 = "0";
				Log.d("------------", index1);
				tv_4_.setText("0 个");
				tv_5_.setText("0 个");
				tv_6_.setText("0 个");
				tv_7_.setText("0 个");
				tv_8_.setText("0 个");
				tv_9_.setText("0 个");
				tv_10_.setText("0 个");
				tv_11_.setText("0 个");

			} else {
				
				index1 = object.get("new_clothes").toString();
				index2 = object.getString("placements");
				index3 = object.getString("disassemble");
				index4 = object.getString("move_out");
				index5 = object.getString("marketing_new");
				index6 = object.getString("shut_down");
				index7 = object.getString("complex_machines");
				index8 = object.getString("user_complaints");
                
				tv_4_.setText(object.get("new_clothes") + " 个");
				tv_5_.setText(object.getString("placements") + " 个");
				tv_6_.setText(object.getString("disassemble") + " 个");
				tv_7_.setText(object.getString("move_out") + " 个");
				tv_8_.setText(object.getString("marketing_new") + " 个");
				tv_9_.setText(object.getString("shut_down") + " 个");
				tv_10_.setText(object.getString("complex_machines") + " 个");
				 tv_11_.setText(object.getString("user_complaints") + " 个");
				 
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}
	}

	/**
	 * @Description：获取单日指标
	 */
	private void getData() {
		// The worker thread reads type, time_ and defaultStartDate when it runs, so callers must
		// set them before calling, as the directions and directions_ clicks do.
		LogUtil.d(".getData ", "-------------------------------------");
		new Thread() {
			public void run() {
				super.run();
				// type picks the day: 1 uses time_ (today, set by the directions_ click), 2 uses
				// defaultStartDate (yesterday), and any other value uses the picker fields through
				// getDate().
				String statCycle = getDate();
				// 根据Type选择获取当日的数据，还是默认前一天的数据
				if (type == 1) {
					statCycle = time_;
					LogUtil.e(".getData ", "type 1;" + type + "---statCycle------"
							+ statCycle);
				} else if (2 == type) {
					statCycle = defaultStartDate;
					LogUtil.e(".getData ", "type 2;" + type + "---statCycle------"
							+ statCycle);
				}
				LogUtil.e(".getData ", "type ;" + type + "---statCycle------"
						+ statCycle);
				String body;
				try {
					body = getBody("JSONOperHomePage?sType=ios&QType=queryOperHomePage&areaId="
							+ getAreaID()
							+ "&latnId="
							+ getLatnId()
							+ "&statCycle="
							+ statCycle + "&ePageNum=20&bPageNum=0");
					// A non-empty array posts what 1, and an empty array or any exception posts
					// what 7, which zero-fills the indicators.
					arrayBranchView = new JSONArray(body);
					if (arrayBranchView.length() > 0) {
						Message msg = new Message();
						msg.what = 1;
						BranchViewHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 7;
						BranchViewHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					// 初始化数据为0
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 7;
					BranchViewHandler.sendMessage(msg);
				}
			}
		}.start();
	}

	// 获取经理人-----月初至今的用户数据
	private void getAllUserChangeChartData() {
		// Puts the progress bar in the chart container first, and the reply handler removes it.
		// The request id is incremented on the main thread and captured as a final so the reply
		// can be matched in mHandler.
		newDevelop.removeAllViews();
		newDevelop.addView(newDevelopProgressBar);
		final int requestId = ++chartRequestId;
		new Thread() {
			public void run() {
				super.run();
				try {
					String statCycle = getMonth();
					// The query type comes from the QType field, which callers set before calling;
					// getProductChartData sends the same parameters in a different order.
					String body = getBody("JSONUserChangesServlet?queryType="
							+ QType + "&dimsId=" + getAreaID() + "&statcycleId="
							+ statCycle + "&latnId=" + getLatnId());

					JSONArray result = new JSONArray(body);
					if (result.length() > 0) {
						Message msg = new Message();
						msg.what = 1;
						msg.arg1 = requestId;
						msg.obj = result;
						mHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 7;
						msg.arg1 = requestId;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					// 通知空的list集合
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 7;
					msg.arg1 = requestId;
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}

	// 获取经理人-----月初至今的增量用户数据
	private void getProductChartData() {
		// Uses the same request-id and progress-bar steps as getAllUserChangeChartData, for the
		// product QType that onCheckedChanged or the spinner set.
		newDevelop.removeAllViews();
		newDevelop.addView(newDevelopProgressBar);
		final int requestId = ++chartRequestId;
		new Thread() {
			public void run() {
				super.run();
				try {
					String statCycle = getMonth();
					String body = getBody("JSONUserChangesServlet?queryType="
							+ QType + "&dimsId=" + getAreaID() + "&latnId="
							+ getLatnId() + "&statcycleId=" + statCycle);
					JSONArray result = new JSONArray(body);
					if (result.length() > 0) {
						Message msg = new Message();
						msg.what = 1;
						msg.arg1 = requestId;
						msg.obj = result;
						mHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 7;
						msg.arg1 = requestId;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					// 通知空的list集合
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 7;
					msg.arg1 = requestId;
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}

	// 获取经理人-----月初至今的新发展
	private void getNewDevelopChartData() {
		// Clears the container without a progress bar. The reply stores contractNewDevelopArray,
		// then posts what 1, or what 7 on an empty array or any exception.
		Develop_.removeAllViews();
		new Thread() {
			public void run() {
				super.run();
				try {
					Log.d("eeee", "-------------------------------------------");

					String statCycle = getMonth();

					String body = getBody("JSONDevelopViewServlet?queryType=queryLeaderNewDevelopTotal"
							+ "&areaID="
							+ getAreaID()
							+ "&latnId="
							+ getLatnId()
							+ "&statcycleId="
							+ statCycle
							+ "&flagId="
							+ 1);

					contractNewDevelopArray = new JSONArray(body);
					if (contractNewDevelopArray.length() > 0) {
						Message msg = new Message();
						msg.what = 1;
						contractDevelopHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 7;
						contractDevelopHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					// 通知空的list集合
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 7;
					contractDevelopHandler.sendMessage(msg);
				}
			}
		}.start();
	}

	// 获取经理人-----月初至今的欠费用户数据
	private void getDownDevelopChartData() {

		// Shows the arrears progress bar, which contractDevelopHandler replaces with the chart on
		// what 2.
		downDevelop.removeAllViews();
		downDevelop.addView(downDevelopProgressBar);
		new Thread() {
			public void run() {
				super.run();
				try {
					// An InterruptedException from this sleep lands in the catch below and posts
					// what 7.
					sleep(500l);
					String statCycle = getMonth();
					String body = getBody("JSONDevelopViewServlet?queryType=queryLeaderDownDevelopTotal"
							+ "&areaID="
							+ getAreaID()
							+ "&latnId="
							+ getLatnId()
							+ "&statcycleId="
							+ statCycle
							+ "&flagId="
							+ flagId);

					contractDownDevelopArray = new JSONArray(body);
					if (contractDownDevelopArray.length() > 0) {
						Message msg = new Message();
						msg.what = 2;
						contractDevelopHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 7;
						contractDevelopHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					// 通知空的list集合
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 7;
					contractDevelopHandler.sendMessage(msg);
				}
			}
		}.start();

	}

	/**
	 * @Description：默认数据时间为前一天
	 */
	private void initDate(String dateType) {
		// Moves the calendar back one day, so on the first of a month mMonth moves to the previous
		// month, and on the first of January mYear also drops by one.
		Date currentTime = new Date();
		Calendar initcalendar = new GregorianCalendar();
		initcalendar.setTime(currentTime);
		initcalendar.add(Calendar.DATE, -1);
		currentTime = initcalendar.getTime();

		SimpleDateFormat formatter;
		// A null or empty pattern falls back to yyyy-MM-dd.
		if (StringUtil.isNotNullOrEmpty(dateType)) {
			formatter = new SimpleDateFormat(dateType);
		} else {
			formatter = new SimpleDateFormat("yyyy-MM-dd");
		}

		String time = formatter.format(currentTime);
		mYear = (initcalendar.get(Calendar.YEAR));
		mMonth = (initcalendar.get(Calendar.MONTH));
		mDay = (initcalendar.get(Calendar.DAY_OF_MONTH));
		tv_statCycle.setText(time);
	}

	/**
	 * @Description：默认按钮时间为前一天所在月份
	 */
	private void initDate_(String dateType) {

		// Repeats initDate's step back by one day and writes the same values to mYear, mMonth and
		// mDay, so both methods leave the fields on yesterday.
		Date currentTime = new Date();
		Calendar initcalendar = new GregorianCalendar();
		initcalendar.setTime(currentTime);
		initcalendar.add(Calendar.DATE, -1);
		currentTime = initcalendar.getTime();

		SimpleDateFormat formatter;
		if (StringUtil.isNotNullOrEmpty(dateType)) {
			formatter = new SimpleDateFormat(dateType);
		} else {
			formatter = new SimpleDateFormat("yyyy-MM");
		}

		String time = formatter.format(currentTime);

		mYear = (initcalendar.get(Calendar.YEAR));
		mMonth = (initcalendar.get(Calendar.MONTH));
		mDay = (initcalendar.get(Calendar.DAY_OF_MONTH));
		date_button.setText(time);
		dateBut.setText(time);
	}

	/**
	 * @Description：获取所选日期，格式为yyyyMMdd
	 */
	private String getDate() {
		String day = "";
		// Pads single-digit days with a zero, so mDay 5 becomes "05", and appends the day to
		// getMonth's yyyyMM to form yyyyMMdd.
		if (mDay <= 9) {
			day = "0" + mDay;
		} else {
			day = String.valueOf(mDay);
		}
		return getMonth() + day;
	}

	/**
	 * @Description：获取所选月份，格式为yyyyMM
	 */
	private String getMonth() {
		String mm = "";
		// mMonth below 9 means month numbers 1 to 9 get a leading zero: mMonth 8 gives "09" and
		// mMonth 9 gives "10".
		if (mMonth < 9) {
			mm = "0" + (mMonth + 1);
		} else {
			mm = String.valueOf(mMonth + 1);
		}
		return String.valueOf(mYear) + mm;
	}

	// 事件响应
	public void onClick(View v) {
		// A yyyy-MM-dd label becomes yyyyMMdd by dropping the dashes, and getDate() is used only
		// when the label is empty.
		String statCycle = getDate();
		if (StringUtil.isNotEmpty(this.tv_statCycle.getText().toString())) {
			statCycle = this.tv_statCycle.getText().toString().replaceAll("-",
					"");
		}
		Log.d(getDate(), "tt-------------------------");

		switch (v.getId()) {
		case R.id.tv_statCycle:
			// type 3 makes later getData and red-list queries use the picker fields through
			// getDate().
			type = 3;
			new DatePickerDialog(this, mDateSetListener, mYear, mMonth,
					mDay).show();

			break;
		case R.id.date_button:
			type = 3;
			// The dialog is shown first so its window holds the picker. findDatePicker searches
			// that window, and the second child of the picker's first child is hidden, which
			// depends on the picker's internal layout. findDatePicker returning null skips the
			// hiding.
			DatePickerDialog mDialog_ = new DatePickerDialog(this,
					mDateSetListener, mYear, mMonth, mDay);
			mDialog_.show();

			// 隐藏日期
			DatePicker dp = findDatePicker((ViewGroup) mDialog_.getWindow()
					.getDecorView());
			if (dp != null) {
				((ViewGroup) (((ViewGroup) dp.getChildAt(0)).getChildAt(1)))
						.setVisibility(View.GONE);
			}

			break;

		case R.id.directions_:
			showLoadProgressDialog();
			// time_ must be set before getData starts, because the worker thread reads it when
			// type is 1.
			type = 1;

			Date nowTime = new Date();
			SimpleDateFormat matter = new SimpleDateFormat("yyyyMMdd");
			time_ = matter.format(nowTime);
			getData();
			matter = new SimpleDateFormat("yyyy-MM-dd");
			times = matter.format(nowTime);
			tv_statCycle.setText(times);
			break;
		case R.id.newserv:
			// index1 is null before the first reply and "0" when there is no data, and both cases
			// show the toast instead of opening the list.
			if (!"0".equals(index1) && index1 != null) {
				Intent i = new Intent(this, ManagerChangeDetailActivity.class);
				i.putExtra("if_in_out", "1");
				i.putExtra("statCycleId", statCycle);
				startActivity(i);
			} else {
				toast();
			}
			break;
		case R.id.comserv:
			if (!"0".equals(index2) && index2 != null) {
				Intent i = new Intent(this, ManagerChangeDetailActivity.class);
				i.putExtra("if_in_out", "2");
				i.putExtra("statCycleId", statCycle);
				startActivity(i);
			} else {
				toast();
			}
			break;
		case R.id.directions:
			// defaultStartDate is written before type becomes 2 and getData starts, so the thread
			// reads yesterday's yyyyMMdd.
			showLoadProgressDialog();
			Log.d(".directions", "------------------------------------directions");
			Date dNow = new Date();
			Date dBefore = new Date();
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(dNow);// 把当前时间赋给日历
			calendar.add(calendar.DATE, -1);
			dBefore = calendar.getTime();

			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			defaultStartDate = sdf.format(dBefore);

			SimpleDateFormat sdf_ = new SimpleDateFormat("yyyy-MM-dd");
			defaultStartDate_ = sdf_.format(dBefore);
			tv_statCycle.setText(defaultStartDate_);
			type = 2;
			getData();
			break;
		case R.id.dateBut:

			type = 3;
			DatePickerDialog mDialog1 = new DatePickerDialog(this,
					mDateSetListener, mYear, mMonth, mDay);
			mDialog1.show();

			// 隐藏日期
			DatePicker dps = findDatePicker((ViewGroup) mDialog1.getWindow()
					.getDecorView());
			if (dps != null) {
				((ViewGroup) (((ViewGroup) dps.getChildAt(0)).getChildAt(1)))
						.setVisibility(View.GONE);
			}
			break;

		case R.id.column3:
			// 拆机
			Log.d("tt", "ee-------------------------------------------");

			if (!"0".equals(index3) && index3 != null) {
				Intent i = new Intent(this, ManagerChangeDetailActivity.class);
				i.putExtra("if_in_out", "4");
				i.putExtra("statCycleId", statCycle);
				startActivity(i);
			} else {
				toast();
			}
			break;

		case R.id.column4:
			// 销户离网
			if (!"0".equals(index4) && index4 != null) {
				Intent i = new Intent(this, ManagerChangeDetailActivity.class);
				i.putExtra("if_in_out", "3");
				i.putExtra("statCycleId", statCycle);
				startActivity(i);
			} else {
				toast();
			}
			break;

		case R.id.column5:
			// 营销新增
			if (!"0".equals(index5) && index5 != null) {
				Intent i = new Intent(this, ManagerChangeDetailActivity.class);
				i.putExtra("if_in_out", "5");
				i.putExtra("statCycleId", statCycle);
				startActivity(i);
			} else {
				toast();
			}
			break;
		case R.id.column6:
			// 停机
			if (!"0".equals(index6) && index6 != null) {
				Intent i = new Intent(this, ManagerChangeDetailActivity.class);
				i.putExtra("if_in_out", "6");
				i.putExtra("statCycleId", statCycle);
				startActivity(i);
			} else {
				toast();
			}
			break;
		case R.id.column7:
			// 复机
			if (!"0".equals(index7) && index7 != null) {
				Intent i = new Intent(this, ManagerChangeDetailActivity.class);
				i.putExtra("if_in_out", "10");
				i.putExtra("statCycleId", statCycle);
				startActivity(i);
			} else {
				toast();
			}
			break;
		case R.id.column8:
			// 客户投诉
			if (!"0".equals(index8) && index8 != null) {
				Intent i = new Intent(this, ManagerChangeDetailActivity.class);
				// Unlike the other indicator rows, this one passes a "type" extra instead of
				// "if_in_out".
				i.putExtra("type", "userComplaints");
				i.putExtra("statCycleId", statCycle);
				startActivity(i);
			} else {
				toast();
			}
			break;
		case R.id.column9:
			// 天翼用户欠费情况
			Intent i = new Intent(this, TyNoAccountActivity.class);
			i.putExtra("statCycleId", statCycle);
			startActivity(i);
			break;
		}
	}

	public void toast() {
		Toast.makeText(this, "无清单数据", Toast.LENGTH_SHORT).show();
	}

	/**
	 * @Description：时间选择器
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		// Writes the picked date into mYear, mMonth and mDay. The label gets yyyy-MM-dd and both
		// month buttons get yyyy-MM, then the single-day, red-list and all three chart requests
		// reload for the new date.
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			count = count + 1;

			mYear = year;

			String mm = "";
			String dd = "";

			// Both branches store the zero-based month; only the padding differs, so monthOfYear 2
			// gives "03".
			if (monthOfYear < 9) {
				mMonth = monthOfYear;
				mm = "0" + (monthOfYear + 1);
			} else {
				mMonth = monthOfYear;
				mm = String.valueOf(monthOfYear + 1);
			}

			if (dayOfMonth <= 9) {
				mDay = dayOfMonth;
				dd = "0" + mDay;
			} else {
				mDay = dayOfMonth;
				dd = String.valueOf(mDay);
			}
			mDay = dayOfMonth;

			tv_statCycle.setText(String.valueOf(mYear) + "-" + mm + "-" + dd);
			// 设置日时间
			date_button.setText(String.valueOf(mYear) + "-" + mm);

			dateBut.setText(String.valueOf(mYear) + "-" + mm);
			Log.d(".getData....", "ttt----------" + mMonth + "-------------"
					+ mDay + "-----------");

			// count guards against a second onDateSet call for the same pick (older Android sent
			// two); it is reset after each reload, so every pick reloads.
			if (count == 1) {// 大于1次的点选，不会执行自动刷新。
				showLoadProgressDialog();
				// 获取单日数据
				getData();
				// 查询天翼用户无欠费红名单
				queryTianyiNoAccountNumber();
				// The chart requests run even when their views are hidden, so switching tabs later
				// shows data for the picked month.
				getAllUserChangeChartData();
				getNewDevelopChartData();
				getDownDevelopChartData();
				count = 0;
			} else {
				count = 0;
			}

		}
	};

	@SuppressWarnings("deprecation")
	private DatePicker findDatePicker(ViewGroup group) {
		// Depth-first search that returns the first DatePicker found. A null group or a tree with
		// no picker returns null.
		if (group != null) {
			for (int i = 0, j = group.getChildCount(); i < j; i++) {
				View child = group.getChildAt(i);
				if (child instanceof DatePicker) {
					return (DatePicker) child;
				} else if (child instanceof ViewGroup) {
					DatePicker result = findDatePicker((ViewGroup) child);
					if (result != null)
						return result;
				}
			}
		}
		return null;
	}

	// 用户变化视图单选事件
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// 全业务用户变化
		if (R.id.fixPhone == checkedId) {
			target_relaLayout.setVisibility(View.GONE);
			newDevelopTitle.setVisibility(View.VISIBLE);
			newdevelop.setVisibility(View.VISIBLE);
			develop_p.setVisibility(View.GONE);
			QType = "QueryAll";
			getAllUserChangeChartData();
			c_month.setVisibility(View.GONE);
			page0.setVisibility(View.VISIBLE);
			page0_.setVisibility(View.GONE);
		}
		// 总体
		else if (R.id.total == checkedId) {
			target_relaLayout.setVisibility(View.VISIBLE);
			newDevelopTitle.setVisibility(View.GONE);
			newdevelop.setVisibility(View.GONE);
			develop_p.setVisibility(View.GONE);
			c_month.setVisibility(View.VISIBLE);
			page0.setVisibility(View.GONE);
			page0_.setVisibility(View.GONE);
			getData();

		}
		// 宽带用户变化
		else if (R.id.band == checkedId) {
			QType = "queryBand";
			flagId = "5";
			getProductChartData();
		}
		// ITV用户变化
		else if (R.id.itv == checkedId) {
			QType = "queryItv";
			flagId = "3";
			getProductChartData();
		}
		// 固话用户变化
		else if (R.id.fixPhone == checkedId) {
			QType = "queryFixed";
			flagId = "4";
			getProductChartData();
		}
		// 新发展
		else if (R.id.develop == checkedId) {
			target_relaLayout.setVisibility(View.GONE);
			newDevelopTitle.setVisibility(View.GONE);
			newdevelop.setVisibility(View.GONE);
			develop_p.setVisibility(View.VISIBLE);
			getNewDevelopChartData();
			getDownDevelopChartData();
			c_month.setVisibility(View.GONE);
			page0.setVisibility(View.GONE);
			page0_.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * @Description：返回键弹出退出确认框
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key is consumed and returns true, so the activity does not close until the
		// dialog is confirmed. Confirming clears the cache, runs the exit helper and kills the
		// process.
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this).setTitle("退出").setMessage("确定退出吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							cleanAllCache();
							ExitApplication.getInstance().exit(am);
							android.os.Process.killProcess(android.os.Process
									.myPid());
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}).show();

			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private void showToast(CharSequence msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	/**
	 * @Description：产品类型的Spinner组件
	 */
	// 选择事件
	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
		/**
		 * Spinner ID 1 loads all users, and IDs 2 to 5 set bigProdSpec 3, 2, 4 and 1 together with
		 * a QType and flagId for getProductChartData. ID 1 leaves flagId unchanged, so picking ITV
		 * and then 总体 keeps flagId "3" for the next arrears query.
		 */
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			int ids = ((CItem) mSpinner.getSelectedItem()).GetID();
			System.out.println("==================" + Integer.toString(ids));
			if (ids == 1) {
				bigProdSpec = 0;
				QType = "QueryAll";
				getAllUserChangeChartData();
			}
				else if (ids == 2) {
					bigProdSpec = 3;
					QType = "queryTyi";
					flagId = "1";
					getProductChartData();
				}else if (ids == 3) {
					bigProdSpec = 2;
					QType = "queryBand";
					flagId = "5";
					getProductChartData();
				}else if (ids == 4) {
					bigProdSpec = 4;
					QType = "queryItv";
					flagId = "3";
					getProductChartData();
				}
				else if (ids == 5) {
				bigProdSpec = 1;
				QType = "queryFixed";
				flagId = "4";
				getProductChartData();
			}
		}

		public void onNothingSelected(AdapterView<?> arg0) {
			showToast("Spinner: unselected");
		}
	}

	/**
	 * Pairs a spinner ID with its label. toString returns the label so the adapter can display it,
	 * and GetID gives the listener the number it branches on.
	 */
	class CItem {
		private String Value;
		private int ID;

		public CItem() {
			this.ID = 0;
			this.Value = "";
		}

		public CItem(int _ID, String _Value) {
			this.ID = _ID;
			this.Value = _Value;
		}

		public String toString() {
			return Value;
		}

		public int GetID() {
			return ID;
		}

		public String GetValue() {
			return Value;
		}
	}

}
