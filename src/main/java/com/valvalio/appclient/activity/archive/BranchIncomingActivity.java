/*
 * Shows a channel manager's income pages: an assessment-income summary, month-over-month income
 * charts, a finish-rate ranking chart and a commission table, switched by the radio group and
 * filtered by a year-month picked in a date dialog. Each fetch calls getBody on a new worker
 * thread, parses a JSON array into a field and posts a numbered Message. mHandler and
 * assessmentIncomeHandler are both created on the UI thread in onCreate, and they turn those codes
 * into view updates. QType picks the page and the request. initflag picks the cycle:
 * getStatCycleId() until the date button is first tapped, and the picked getMonth() after that.
 */
package com.valvalio.appclient.activity.archive;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.aid.ExitApplication;
import com.valvalio.appclient.control.AverageTemperatureChart;
import com.valvalio.appclient.control.ChartUtil;
import com.valvalio.appclient.control.IDemoChart;
import com.valvalio.appclient.domain.LoginInfo;
import com.valvalio.appclient.tools.LogUtil;
import com.valvalio.appclient.tools.StringUtil;
import com.valvalio.appclient.tools.ToastUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 渠道经理--渠道收益查询
 */
// 分公司营业员收益
public class BranchIncomingActivity extends JSONWadeActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener{
	/**
	 * Page tabs. Their check changes go to onCheckedChanged, which sets QType, shows one page
	 * section and starts that page's fetch.
	 */
	private RadioGroup groupid;
	private RadioButton timeType1, timeType2, IncomingType1, IncomingType2;// 时间筛选组件
	/**
	 * Section of the assessment-income page. The bn3 tab makes it visible and the other tabs hide
	 * it.
	 */
	ScrollView assessmentIncome;
	private TextView directions,// 简介
			tg_,// 收入达标率
			tt_,// 累计完成额
			cv_,// 累计时间进度
			ttv_,// 月收入目标
			ytv_,// 年收入目标
			rank3,// 昨日所在月份
			income_, b_phone_, b_broadband_, b_tiyi_, b_ITV_, b_other_,
			b_total_, p_phone_, p_broadband_, p_tiyi_, p_ITV_, p_other_,
			p_total_;// 收入组件

	private TextView yesterday_revenue_,// 昨日营收
			month_cumulative_;// 本月累计

	/**
	 * Last row-0 values shown in the b_ text views, copied from the guhua, kuandai, tianyi, itv,
	 * other and total keys in assessmentIncomeHandler case 6.
	 */
	private String b_phone;
	private String b_broadband;
	private String b_tiyi;
	private String b_ITV;
	private String b_other;
	private String b_total;
	/**
	 * Row-1 counterparts of the b_ values. They stay as they were when the result has only one
	 * row.
	 */
	private String p_phone;
	private String p_broadband;
	private String p_tiyi;
	private String p_ITV;
	private String p_other;
	private String p_total;

	/**
	 * These are written on the getAssessmentIncomeData thread before message 6 is posted, and read
	 * by assessmentIncomeHandler case 6.
	 */
	private JSONArray assessmentIncomeArray;
	private List<Map<String, Object>> assessmentIncomeData;
	private Map<String, Object> assessmentIncomeMap;

	private RelativeLayout Histogram;
	private LoginInfo loginInfo;
	private View chartTrendView;
	/**
	 * QueryTargetRptChrg rows from getLineData, drawn by assessmentIncomeHandler case 5.
	 */
	private JSONArray array3;
	private String QueryTargetRptChrg;
	private ProgressBar ProgressBar1;

	private TextView income_s;// 本月累计
	private ProgressBar proBar2, proBar3, proBar4;// 数据加载中条
	private LinearLayout chartComp2, chartComp3, chartComp4;// 图绘制区域
	private LinearLayout page2_1, page2_2, page3, pagemission;//我的提成
	/**
	 * array holds the latest getData or getMissionData result and is read by mHandler cases 2 and
	 * 4. array2 holds the getChartData result, which case 3 reads.
	 */
	private JSONArray array, array2;
	private Button ivSearchButton;

	/**
	 * Written by getData and getMissionData on their threads. The assessment, trend and
	 * change-chart fetches use a local variable of the same name instead.
	 */
	private String statCycle = "";// 月份； 格式yyyyMM
	/**
	 * While this is 1, getData starts listData afresh on each incomeStruct result instead of
	 * appending to it.
	 */
	private int pageNum = 1;// 加载更多数据。即第几页被加载
	/**
	 * Current page key. getData also sends it as the QType parameter, and the handlers and the
	 * date listener branch on it.
	 */
	private String QType = "assessmentIncome";// 饼图展现维度
	/**
	 * Sent as type by getData, except that incomeChange forces 1.
	 */
	private String stype = "1";// 甜甜圈
	private List<JSONObject> listData;// 动态添加数据
	private Handler mHandler, assessmentIncomeHandler;

	/**
	 * true until the date button is tapped. While it is true, the fetches ask for
	 * getStatCycleId(); afterwards they ask for the picked month from getMonth(). getLineData
	 * always uses getStatCycleId().
	 */
	private Boolean initflag = true;
	/**
	 * Picker state. mMonth is 0-based like Calendar.MONTH, so getMonth adds 1.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private int count = 0;
	private RelativeLayout item_z;
	private RelativeLayout revenue_forecast;
	private RelativeLayout rel_channel;
	/**
	 * m selects a monthly period and y a yearly one in getData and getMissionData.
	 */
	private String dateFlag = "m";
	private RadioButton year;
	private Button dateButton;
	private RadioButton month;
	private RadioButton day;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.branch_incoming);
		// initView must run first, because initDate writes to rank3, dateButton and income_, which
		// initView looks up.
		initView();

		loginInfo = getLoginInfo();// 登录信息
		initDate("yyyy-MM");// 初始化当前日期


		// Created on the UI thread, so its messages run there. It serves the chart pages and the
		// commission table: -1 is a failed request, 7 an empty result, 2 to 4 are charts and 6 is
		// a new commission list.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// For incomeChange, arg1 tells which chart failed: 1 comes from getData
				// (chartComp2), while 0 or unset comes from getChartData (chartComp3).
				// removeAllViews also drops the progress bar placed there before the fetch.
				case -1:
					// -1代表接口数据报错
					if ("incomeChange".equals(QType)) {
						if (msg.arg1 == 1) {
							chartComp2.removeAllViews();
						} else {
							chartComp3.removeAllViews();
						}
					} else if ("incomeFinishRateRank".equals(QType)
							|| "incomeGrownRateRank".equals(QType)) {
						chartComp4.removeAllViews();
					}
					ToastUtil.showShortToast(getApplicationContext(), "接口数据异常,请检查!");
					break;
				// array was filled by getData for incomeChange. ChartUtil builds the view that
				// replaces the spinner in chartComp2.
				case 2:
					ChartUtil chart = new ChartUtil();
					View v = chart.executeView(BranchIncomingActivity.this, null, array,"IncomingChage");
					chartComp2.removeAllViews();
					chartComp2.addView(v);
					break;
				// array2 comes from getChartData, the type=2 request.
				case 3:
					ChartUtil cha = new ChartUtil();
					View view = cha.executeView(BranchIncomingActivity.this, null, array2,"IncomingChage");
					chartComp3.removeAllViews();
					chartComp3.addView(view);

					break;
				// Ranking chart for incomeFinishRateRank or incomeGrownRateRank, built from the
				// same array field. The ChartUtil is kept in the chartUtil field.
				case 4:
					chartUtil = new ChartUtil();
					View view4 = chartUtil.executeView(BranchIncomingActivity.this, null, array,"IncomingRate");
					chartComp4.removeAllViews();
					chartComp4.addView(view4);
					break;
				// Swaps in the list built by getMissionData and closes the dialog opened before
				// the request. The adapter reads missionData on every call, so
				// notifyDataSetChanged is enough to redraw.
				case 6:
					cancelLoadProgressDialog();
					missionData = (List<HashMap<String, Object>>) msg.obj;
					myadapter.notifyDataSetChanged();
					break;
				// Empty or failed result. For MyCommission, an empty result carries an empty list,
				// which clears the table. A failure carries no obj, so the old rows stay.
				case 7:
					if ("incomeChange".equals(QType)) {
						if (msg.arg1 == 1) {
							chartComp2.removeAllViews();
						} else {
							chartComp3.removeAllViews();
						}
					} else if ("incomeFinishRateRank".equals(QType)
							|| "incomeGrownRateRank".equals(QType)) {
						chartComp4.removeAllViews();
					} else if ("MyCommission".equals(QType)) {
						cancelLoadProgressDialog();
						if (msg.obj != null) {
							missionData = (List<HashMap<String, Object>>) msg.obj;
						}
						myadapter.notifyDataSetChanged();
					}
					ToastUtil.showShortToast(getApplicationContext(), "未找到相关数据!");
					break;
				}
			}
		};
		
		// Serves the assessment page and the histogram. Returning false lets Handler.handleMessage
		// run after this callback as well.
		assessmentIncomeHandler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				// Bundle from getAssessmentIncomeExplainData. Each value is shown as received with
				// its unit appended, so a key absent from the JSON shows as the empty string from
				// optString followed by the unit.
				case 1:
					directions.setText("较上月:宽带收入浮动"
							+ msg.getData().getString("broadBandIncomeFloat")+"  天翼收入浮动"
							+msg.getData().getString("surfingIncomeFloat"));
					cv_.setText(msg.getData().getString("timingSchedule"));
					tg_.setText(msg.getData().getString("completRate"));
					tt_.setText(msg.getData().getString("totalComplete")+"万元");
					ttv_.setText(msg.getData().getString("targetValue")+"万元");
					ytv_.setText(msg.getData().getString("yearTargetValue")+"万元");
					yesterday_revenue_.setText(msg.getData().getString("yesterdayFee")+"元");
					month_cumulative_.setText(msg.getData().getString("theMonthFeeFee")+"万元");
					income_s.setText(msg.getData().getString("monthFeeValue")+"万元");
					break;
				case 3:
					myadapter.notifyDataSetChanged();
					break;
				case 4:
					myadapter.notifyDataSetChanged();
					ToastUtil.showShortToast(getApplicationContext(), "未找到相关数据!");
					break;
				case 5:
					// Replaces the histogram spinner with the trend chart built from array3. A
					// failure while building the chart is only printed, which leaves the histogram
					// empty.
					ProgressBar1.setVisibility(View.GONE);
					Histogram.removeAllViews();
					try {
						IDemoChart averageTemperatureChart = new AverageTemperatureChart();
						chartTrendView = averageTemperatureChart.executeView(BranchIncomingActivity.this,
								loginInfo, array3, "QueryTargetRptChrg");
						Histogram.addView(chartTrendView);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 6:
					// Row 0 of the result fills the b_ fields and row 1, when present, the p_
					// fields.
					assessmentIncomeMap = assessmentIncomeData.get(0);
					// get(0) has a row to read because message 6 is sent only after a non-empty
					// array was copied into the list.
					if(assessmentIncomeMap!=null){
						b_phone = (String) assessmentIncomeMap.get("guhua");
						b_phone_.setText(StringUtil.toZeroString(b_phone, "万"));
						b_broadband = (String) assessmentIncomeMap.get("kuandai");
						b_broadband_.setText(StringUtil.toZeroString(b_broadband, "万"));
						b_tiyi = (String) assessmentIncomeMap.get("tianyi");
						b_tiyi_.setText(StringUtil.toZeroString(b_tiyi, "万"));
						b_ITV = (String) assessmentIncomeMap.get("itv");
						b_ITV_.setText(StringUtil.toZeroString(b_ITV, "万"));
						b_other = (String) assessmentIncomeMap.get("other");
						b_other_.setText(StringUtil.toZeroString(b_other, "万"));
						b_total = (String) assessmentIncomeMap.get("total");
						b_total_.setText(StringUtil.toZeroString(b_total, "万"));
					}
					
					// The second row is optional. With a single row, the p_ views keep their
					// previous text.
					assessmentIncomeMap= assessmentIncomeData.size() > 1 ? assessmentIncomeData.get(1) : null;
					if(assessmentIncomeMap!=null){
						p_phone=(String) assessmentIncomeMap.get("guhua");
						p_phone_.setText(StringUtil.toZeroString(p_phone, "万"));
						p_broadband=(String) assessmentIncomeMap.get("kuandai");
						p_broadband_.setText(StringUtil.toZeroString(p_broadband, "万"));
						p_tiyi = (String) assessmentIncomeMap.get("tianyi");
						p_tiyi_.setText(StringUtil.toZeroString(p_tiyi, "万"));
						p_ITV = (String) assessmentIncomeMap.get("itv");
						p_ITV_.setText(StringUtil.toZeroString(p_ITV, "万"));
						p_other = (String) assessmentIncomeMap.get("other");
						p_other_.setText(StringUtil.toZeroString(p_other, "万"));
						p_total = (String) assessmentIncomeMap.get("total");
						p_total_.setText(StringUtil.toZeroString(p_total, "万"));
					}
					break;
				case 7:
					ToastUtil.showShortToast(getApplicationContext(), "未找到相关数据!");
					break;
				}
				return false;
			}
		});

		// loginInfo is set above because this thread reads its area and latn ids.
		getLineData();
		// These two requests and getLineData run in parallel, so their messages can arrive in any
		// order. Each message code updates its own views.
		getAssessmentIncomeData();
		getAssessmentIncomeExplainData();
	}

	/**
	 * 初始化页面元素控件
	 */
	private void initView() {
		groupid = (RadioGroup)findViewById(R.id.groupid);
		groupid.setOnCheckedChangeListener(this);
		assessmentIncome=(ScrollView)findViewById(R.id.assessment_income);
		directions=(TextView)findViewById(R.id.directions_);
		tg_=(TextView)findViewById(R.id.tg_);
		tt_=(TextView)findViewById(R.id.tt_);
		cv_=(TextView)findViewById(R.id.cv_);
		ttv_=(TextView)findViewById(R.id.ttv_);
		ytv_=(TextView)findViewById(R.id.ytv_);
		rank3=(TextView)findViewById(R.id.rank3);
		income_=(TextView)findViewById(R.id.income_);
		b_phone_=(TextView)findViewById(R.id.b_phone_);
		b_broadband_=(TextView)findViewById(R.id.b_broadband_);
		b_tiyi_=(TextView)findViewById(R.id.b_tiyi_);
		b_ITV_=(TextView)findViewById(R.id.b_ITV_);
		b_other_=(TextView)findViewById(R.id.b_other_);
		b_total_=(TextView)findViewById(R.id.b_total_);
		yesterday_revenue_=(TextView)findViewById(R.id.yesterday_revenue_);
		month_cumulative_=(TextView)findViewById(R.id.month_cumulative_);
		p_phone_=(TextView)findViewById(R.id.p_phone_);
		p_broadband_=(TextView)findViewById(R.id.p_broadband_);
		p_tiyi_=(TextView)findViewById(R.id.p_tiyi_);
		p_ITV_=(TextView)findViewById(R.id.p_ITV_);
		p_other_=(TextView)findViewById(R.id.p_other_);
		p_total_=(TextView)findViewById(R.id.p_total_);
		
		Histogram=(RelativeLayout)findViewById(R.id.Histogram);
		
		ProgressBar1=(ProgressBar)findViewById(R.id.progressBar1);
		
		proBar2 = (ProgressBar) findViewById(R.id.progressBar2);
		proBar3 = (ProgressBar) findViewById(R.id.progressBar3);
		chartComp2 = (LinearLayout) findViewById(R.id.chartcontain2);
		chartComp3 = (LinearLayout) findViewById(R.id.chartcontain3);
		page2_1 = (LinearLayout) findViewById(R.id.page2_1);
		page2_2 = (LinearLayout) findViewById(R.id.page2_2);
		income_s = (TextView) findViewById(R.id.income_s);

		proBar4 = (ProgressBar) findViewById(R.id.progressBar4);
		page3 = (LinearLayout) findViewById(R.id.page3);
		chartComp4 = (LinearLayout) findViewById(R.id.chartcontain4);
		// missionData starts as an empty list, so the adapter can count rows before the first
		// commission result arrives.
		missionlist = (ListView) findViewById(R.id.missionlist);
		pagemission = (LinearLayout) findViewById(R.id.page_commision);
		missionData = new ArrayList<HashMap<String, Object>>();
		myadapter = new mMissAdapter();
		missionlist.setAdapter(myadapter);
		year=(RadioButton)findViewById(R.id.date_year);
		month=(RadioButton)findViewById(R.id.date_month);
		day=(RadioButton)findViewById(R.id.date_day);
		dateButton=(Button)findViewById(R.id.date_button);
		year.setOnClickListener(this);
		month.setOnClickListener(this);
		day.setOnClickListener(this);
		dateButton.setOnClickListener(this);
		item_z=(RelativeLayout) findViewById(R.id.item_z);
		revenue_forecast= (RelativeLayout) findViewById(R.id.revenue_forecast);
		String latnId = getLatnId();
		// The forecast row is hidden for latn id 512 and shown for every other id.
		if("512".equals(latnId)){
			revenue_forecast.setVisibility(View.GONE);
		}else{
			revenue_forecast.setVisibility(View.VISIBLE);
		}
		rel_channel=(RelativeLayout)findViewById(R.id.rel_channel);
		ivSearchButton=(Button)findViewById(R.id.iVSearch);
		edit_channel_name=(EditText)findViewById(R.id.edit_channel_name);
		/**渠道经理切换到代理商点搜索按钮*/
		ivSearchButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The typed channel name is sent as the agentName filter. The progress dialog
				// opened here is closed by mHandler case 6, or by case 7 while QType is
				// MyCommission.
				String searchContent=edit_channel_name.getText().toString();
				showLoadProgressDialog();
				getMissionData(searchContent);
			}
		});
	}


	/**
	 * 营业员--->达标率、目标提成、预估提成 */
	private void getAssessmentIncomeData(){
		// Runs the QOverallAssessmentIncome query. It posts 6 after copying seven keys per row
		// into assessmentIncomeData, or 7 on an empty array, a parse error or a failed request.
		// optString turns absent keys into empty strings, so every map holds all seven keys.
		new Thread() {
			@Override
			public void run() {
				super.run();
				String statCycle = "";
				if (initflag) {
					statCycle = getStatCycleId();// 用于控件初始化
				} else {
					statCycle = getMonth();
				}
				try {
					String body = getBody("JSONOverallRevenue?queryType=QOverallAssessmentIncome&areaID="
							+ getAreaID()
							+ "&latnID="
							+ getLatnId()
							+ "&statcycleId=" + statCycle+"&sType=ios");
					// Both fields are replaced before message 6 is sent, so the handler reads the
					// complete list from this request.
					assessmentIncomeArray = new JSONArray(body);
					assessmentIncomeData = new ArrayList<Map<String, Object>>();
					
					if (assessmentIncomeArray.length() > 0) {
						for (int i = 0; i < assessmentIncomeArray.length(); i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							JSONObject obj = (JSONObject) assessmentIncomeArray.get(i);
							map.put("type", obj.optString("type"));
							map.put("guhua", obj.optString("guhua"));
							map.put("kuandai", obj.optString("kuandai"));
							map.put("tianyi", obj.optString("tianyi"));
							map.put("itv", obj.optString("itv"));
							map.put("other", obj.optString("other"));
							map.put("total", obj.optString("total"));
							assessmentIncomeData.add(map);
						}
						Message msg = new Message();
						msg.what = 6;
						assessmentIncomeHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 7;
						assessmentIncomeHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what =7;
					assessmentIncomeHandler.sendMessage(msg);
				}
			}
		}.start();
	}
	/**
	 * 营业员--->收益达标概况
	 */
	private void getAssessmentIncomeExplainData(){
		// Only the first array element is read. Each value goes into the Bundle under the key that
		// assessmentIncomeHandler case 1 reads. An empty array or an exception posts 7, which only
		// shows a toast.
		new Thread() {
			@Override
			public void run() {
				super.run();
				String statCycle = "";
				if (initflag) {
					statCycle = getStatCycleId();// 用于控件初始化
				} else {
					statCycle = getMonth();
				}
				try {
					String body = getBody("JSONOverallRevenue?queryType=QOverallAssessmentIncomeExplain&areaId="
							+ getAreaID()
							+ "&latnId="
							+ getLatnId()
							+ "&statcycleId=" + statCycle);
					Log.d("body", body);
					JSONArray array = new JSONArray(body);
					if (array.length() > 0) {
						Bundle sendData = new Bundle();
						JSONObject obj = (JSONObject) array.get(0);
						sendData.putString("completRate",obj.optString("completRate"));
						sendData.putString("targetValue", obj.optString("targetValue"));
						sendData.putString("totalComplete", obj.optString("totalComplete"));
						sendData.putString("timingSchedule", obj.optString("timingSchedule"));
						sendData.putString("targetValue", obj.optString("targetValue"));
						sendData.putString("yearTargetValue", obj.optString("yearTargetValue"));
						sendData.putString("broadBandIncomeFloat", obj.optString("broadBandIncomeFloat"));
						sendData.putString("surfingIncomeFloat", obj.optString("surfingIncomeFloat"));
						sendData.putString("yesterdayFee", obj.optString("yesterdayFee"));
						sendData.putString("theMonthFeeFee", obj.optString("theMonthFeeFee"));
						sendData.putString("monthFeeValue", obj.optString("monthFeeValue"));
						Message msg = new Message();
						msg.setData(sendData);
						msg.what = 1;
						assessmentIncomeHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what =7;
						assessmentIncomeHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what =7;
					assessmentIncomeHandler.sendMessage(msg);
				}
			}
		}.start();
	}


	/**
	 * Trend query for the histogram. It runs only from onCreate and always uses getStatCycleId(),
	 * so picking another month does not redraw it. It reads areaId and latnId from loginInfo
	 * instead of the getters used elsewhere.
	 */
	private void getLineData() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				String statCycle =  getStatCycleId();
				try {
					String body = getBody("JSONOverallRevenue?queryType=QueryTargetRptChrg&areaId="
							+ loginInfo.getAreaID()
							+ "&latnId="
							+ loginInfo.getLatnID()
							+ "&endStatSycle=" + statCycle);
					Log.d("body", body);
					array3 = new JSONArray(body);
					if (array3.length() > 0) {
						Log.d("111111", "----------------------");
						Message msg = new Message();
						msg.what = 5;
						assessmentIncomeHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what =7;
						assessmentIncomeHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what =7;
					assessmentIncomeHandler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * 我的提成
	 * 
	 * 
	 * */
	private ChartUtil chartUtil;
	private List<HashMap<String, Object>> missionData;
	private ListView missionlist;
	private mMissAdapter myadapter;
	private EditText edit_channel_name;

	/**
	 * Reads missionData by position, so the table shows whichever list the handler assigned last.
	 */
	private class mMissAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return missionData.size();
		}

		@Override
		public Object getItem(int position) {
			return missionData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh row layout for each position.
			View view = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.table_cell_item_commision, null);

			TextView gridName = (TextView) view.findViewById(R.id.gridName);
			TextView agent_chnl_nm = (TextView) view
					.findViewById(R.id.agent_chnl_nm);
			TextView sum1 = (TextView) view.findViewById(R.id.sum1);

			// Rows alternate background colour by position parity: even rows use #f9fbfb and odd
			// rows #eff3f3, with all three cells of a row in the same colour.
			if (position % 2 == 0) {
				gridName.setBackgroundColor(Color.parseColor("#f9fbfb"));
				agent_chnl_nm.setBackgroundColor(Color.parseColor("#f9fbfb"));
				sum1.setBackgroundColor(Color.parseColor("#f9fbfb"));
			} else {
				gridName.setBackgroundColor(Color.parseColor("#eff3f3"));
				agent_chnl_nm.setBackgroundColor(Color.parseColor("#eff3f3"));
				sum1.setBackgroundColor(Color.parseColor("#eff3f3"));
			}

			HashMap<String, Object> map = missionData.get(position);
			// Every map built by getMissionData holds all three keys as optString results, so
			// these values are non-null Strings.
			gridName.setText(map.get("gridName").toString());
			agent_chnl_nm.setText(map.get("agent_chnl_nm").toString());
			sum1.setText(map.get("sum1").toString());

			return view;
		}
	}

	// 获取异步数据
	private void getMissionData(final String search) {
		// Writes the statCycle field. With m it uses the initial cycle or the picked month,
		// following initflag; with y it uses the picked month. onCheckedChanged passes an empty
		// search when the tab opens, and the search button passes the typed text.
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					if ("m".equals(dateFlag)) {
						if (initflag) {
							statCycle = getStatCycleId();// 用于控件初始化
						} else {
							statCycle = getMonth();
						}
					} else if ("y".equals(dateFlag)) {
						statCycle = getMonth();
					}
					
					String body = getBody("IMCss?sqlName=MyCommission&sType="+ "Android" 
						+"&queryAreaId="+ getAreaID() 
						+"&logStaffId="+getStaffID() 
						+ "&logManagerId="+ getManagerId()
						+"&logLatnId="+getLatnId()
						+"&statCycle="+statCycle
						+ "&agentName="+toStringJCE(search));
						// The new list is built here and handed to the UI thread, which swaps it
						// into missionData before notifyDataSetChanged() on message 6 or 7.
						array = new JSONArray(body);
						List<HashMap<String, Object>> newData = new ArrayList<HashMap<String, Object>>();
						// Message 6 is posted for a non-empty list. Otherwise 7 is posted with the
						// empty list, so the table is cleared rather than left stale.
						if (array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								HashMap<String, Object> map = new HashMap<String, Object>();
								JSONObject obj = (JSONObject) array.get(i);
								
								map.put("gridName", obj.optString("gridName"));
								map.put("agent_chnl_nm", obj
										.optString("agent_chnl_nm"));
								map.put("sum1", obj.optString("sum1"));
								newData.add(map);
							}
							Message msg = new Message();
							msg.what = 6;
							msg.obj = newData;
							mHandler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = 7;
							msg.obj = newData;
							mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// No obj is attached here, so mHandler case 7 keeps the previous rows.
					Message msg = new Message();
					msg.what = 7;
					mHandler.sendMessage(msg);
				}
			}
		}.start();

	}

	// 获取收入环比变化数据
	private void getChartData() {
		// removeAllViews runs first, so proBar3 has no parent when it is added again. The spinner
		// stays until mHandler replaces or clears chartComp3.
		chartComp3.removeAllViews();
		chartComp3.addView(proBar3);
		new Thread() {
			@Override
			public void run() {
				super.run();

				try {
					String statCycle = "";
					// The cycle follows the shared rule: getStatCycleId() before the first date
					// pick, and getMonth() after.
					statCycle = initflag ? getStatCycleId() : getMonth();// 用于控件初始化
					String body = getBody("JSONOperatorRresponsibilityServlet?QType=incomeChange&areaId="
							+ getAreaID()
							+ "&latnId="
							+ getLatnId()
							+ "&statCycle=" + statCycle+"&sType=ios"
							+ "&type=2");

					array2 = new JSONArray(body);
					if (array2.length() > 0) {
						Message msg = new Message();
						// what 3 is set only while QType is still incomeChange, because the user
						// may have switched pages during the request. Otherwise the message keeps
						// what 0.
						if ("incomeChange".equals(QType)) {
							msg.what = 3;
						}
						mHandler.sendMessage(msg);
					}else{
						Message msg = new Message();
						// arg1 0 tells mHandler to clear chartComp3 rather than chartComp2.
						msg.arg1 = 0;
						msg.what = 7;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = -1;
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}

	// 获取异步数据
	private void getData() {
		LogUtil.d(".getData ", "---------");
		// A spinner is placed only for the chart pages. Other QType values go straight to the
		// request.
		if ("incomeChange".equals(QType)) {
			chartComp2.removeAllViews();
			chartComp2.addView(proBar2);
		} else if ("incomeFinishRateRank".equals(QType)
				|| "incomeGrownRateRank".equals(QType)) {
			chartComp4.removeAllViews();
			chartComp4.addView(proBar4);
		}

		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					String period = "";
					if ("m".equals(dateFlag)) {
						period = "month";
						if (initflag) {
							statCycle = getStatCycleId();// 用于控件初始化
						} else {
							statCycle = getMonth();
						}
					} else if ("y".equals(dateFlag)) {
						period = "year";
						statCycle = getMonth();
					}
					String temp = stype;
					// The incomeChange request here always asks for type 1, while getChartData
					// asks for type 2 for the second chart.
					if ("incomeChange".equals(QType)) {
						temp = "1";
					}
					String body = getBody("JSONOperatorRresponsibilityServlet?QType="
							+ QType +"&areaId="
							+ getAreaID()
							+ "&latnId="
							+ getLatnId()
							+ "&statCycle=" + statCycle+"&sType=ios"
							+ "&period="
							+ period
							+ "&type="
							+ temp);

					array = new JSONArray(body);
					if (array.length() > 0) {
						Message msg = new Message();
						if ("incomeStruct".equals(QType)) {
							// listData restarts when it is null or pageNum is 1. Otherwise the
							// rows are appended.
							if (listData == null || 1 == pageNum) {
								listData = new ArrayList<JSONObject>();
							}
							String name = "";
							for (int i = 0; i < array.length(); i++) {
								JSONObject ob = array.getJSONObject(i);
								// A row with a blank incomeItem inherits the last non-blank one:
								// items A, blank, B, blank are stored as A, A, B, B, and a blank
								// first row gets the empty string. getString throws when the key
								// is absent, which ends in message -1.
								if (StringUtil.isNotEmpty(ob
										.getString("incomeItem"))) {
									name = ob.getString("incomeItem");
								} else {
									ob.remove("incomeItem");
									ob.put("incomeItem", name);
								}
								listData.add(ob);
							}
							msg.what = 1;
						} else if ("incomeChange".equals(QType)) {
							msg.what = 2;
						} else if ("incomeFinishRateRank".equals(QType)
								|| "incomeGrownRateRank".equals(QType)) {
							msg.what = 4;
						}
						mHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						// arg1 1 marks a getData result, so an incomeChange failure clears
						// chartComp2.
						msg.arg1 = 1;
						msg.what = 7;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.arg1 = 1;
					msg.what = -1;
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}
	/**
	 * Only the date button acts here. The year, month and day radio buttons share this listener,
	 * so month.performClick() in onCheckedChanged only checks that button.
	 */
	public void onClick(View v) {
		if(R.id.date_button == v.getId()){
			// From now on, every fetch except getLineData uses the picked month.
			initflag = false;
			// The dialog opens on the current mYear, mMonth and mDay, and the choice is delivered
			// to mDateSetListener.
			DatePickerDialog mDialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay){
				protected void onStop() {
				}
			};
			mDialog.show();
			// The lookup happens after show(), because the dialog installs its content view while
			// it is being shown.
			DatePicker dp = findDatePicker((ViewGroup) mDialog.getWindow().getDecorView());
			if (dp != null) {
			    // 获得dayPicker的list
			    ViewGroup dayPickerGroup = (ViewGroup) dp.getChildAt(0);
			    ViewGroup dayPickerGroup1 = (ViewGroup) dayPickerGroup.getChildAt(0);
			    dayPickerGroup1.getChildAt(2).setVisibility(View.GONE);
			}
		
		}
		
		
	}
	/*
	 * 遍历 控件树 获得 datepicker
	 */
	private DatePicker findDatePicker(ViewGroup group) {
		// Depth-first search: each child is tested before its subtree is searched, and the first
		// DatePicker found is returned. It returns null when the tree has none or group is null.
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

	/**
	 * 初始化日期控件
	 * */
	private void initDate(String dateType) {
		Date currentTime = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(currentTime);// 当前时间
		mYear = calendar.get(Calendar.YEAR);
		mMonth = calendar.get(Calendar.MONTH);
		mDay = calendar.get(Calendar.DAY_OF_MONTH);

		// rank3 shows yesterday's month, so on the first day of a month it shows the previous
		// month.
		calendar.add(Calendar.DATE, -1);// 日期往前移动一天
		currentTime = calendar.getTime(); // 昨天的时间
		System.out.println("昨天时间：" + currentTime);

		// 获取月份
		int month_int = calendar.get(Calendar.MONTH) + 1;
		String month = String.valueOf(month_int);
		System.out.println("昨天月份：" + month);
		rank3.setText(month + "月");

		// 初始化事件
		if (initflag) {
			String days = "-";
			String statCycle = "";

			statCycle =  getStatCycleId();

			mYear = Integer.parseInt(statCycle.substring(0, 4));
			mMonth = Integer.parseInt(statCycle.substring(4, 6)) - 1;
			statCycle = statCycle.substring(0, 4) + days
					+ statCycle.substring(4, 6);
			dateButton.setText(statCycle);
			income_.setText(statCycle.substring(5, 7) + "月");
			LogUtil.e(".onClick ", "-时间类型按钮--statCycle------" + statCycle);
		}
	}

	/**
	 * 获取当前选择的年月，格式yyyyMM
	 * */
	private String getMonth() {
		String mm = "";
		// mMonth is 0-based, so values below 9 mean months 1 to 9, which get a leading zero:
		// mMonth 8 gives 09 and mMonth 9 gives 10.
		if (mMonth < 9) {
			mm = "0" + (mMonth + 1);
		} else
			mm = String.valueOf(mMonth + 1);
		return String.valueOf(mYear) + mm;
	}
	/**
	 * Same as getMonth() but with tab placed between the year and the month, for example yyyy-MM
	 * when tab is a hyphen.
	 */
	private String getMonth(String tab) {
		String mm = "";
		if (mMonth < 9) {
			mm = "0" + (mMonth + 1);
		} else
			mm = String.valueOf(mMonth + 1);
		return String.valueOf(mYear) + tab + mm;
	}

	
	/** 监听时间类型(month|year) */
	private DatePickerDialog.OnDateSetListener mDateSetListener =    
	    new DatePickerDialog.OnDateSetListener() {        
	    // Stores the picked year, month and day, and pads the 1-based month for the button and
	    // income_ texts. Both dateFlag branches write the same yyyy-MM text.
	    public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {           
	        // 修改日期为选择日期
	    	mYear = year;
			String mm = "";
			if(monthOfYear < 9)
			{			
				mMonth = monthOfYear;
				mm = "0"+(monthOfYear+1); 
			}else{			
				mMonth = monthOfYear;
				mm = String.valueOf(monthOfYear+1);
				
			}
			mDay = dayOfMonth;
			 
			 if(dateFlag == "m"){
				 dateButton.setText(String.valueOf(mYear) + "-"+mm);
			 }else if(dateFlag == "y"){
				 dateButton.setText(String.valueOf(mYear) + "-"+mm);
			 }
			
			// The refetch depends on the page. The assessment page reruns both of its queries,
			// incomeChange reruns both charts, and MyCommission fetches nothing, since its search
			// button does that. Other pages rerun getData, and getLineData is not rerun.
			if ("assessmentIncome".equals(QType)) {
				income_.setText(mm+"月");
				getAssessmentIncomeData();// 获取数据
				getAssessmentIncomeExplainData();
			} else if ("incomeChange".equals(QType)) {	
				getData(); // 获取数据
				getChartData();
				
			} else if ("MyCommission".equals(QType)) {
				
			}else {
				getData(); // 获取数据
				
			}
	    }   
	};

	/**
	 * 监听切换页面
	 * */
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each branch sets QType before fetching, because the worker threads, the handlers and
		// mDateSetListener read QType to choose the request and the views to update.
		if (R.id.bn3 == checkedId) {// 考核收入
			QType = "assessmentIncome";
			assessmentIncome.setVisibility(View.VISIBLE);
			page2_1.setVisibility(View.GONE);
			page2_2.setVisibility(View.GONE);
			page3.setVisibility(View.GONE);
			pagemission.setVisibility(View.GONE);
			rel_channel.setVisibility(View.GONE);
			// Checks the month option and hides the year option. onClick ignores this click
			// because the view is not the date button.
			month.performClick();
			year.setVisibility(View.INVISIBLE);
			// Only the QOverallAssessmentIncome part is refetched here, so the summary labels keep
			// their last values.
			getAssessmentIncomeData();
		} else if (R.id.bn4 == checkedId) {// 收入环比变化
			QType = "incomeChange";
			assessmentIncome.setVisibility(View.GONE);
			page2_1.setVisibility(View.VISIBLE);
			page2_2.setVisibility(View.VISIBLE);
			page3.setVisibility(View.GONE);
			pagemission.setVisibility(View.GONE);
			rel_channel.setVisibility(View.GONE);
			month.performClick();
			year.setVisibility(View.INVISIBLE);
			getChartData();
			getData();
		} else if (R.id.bn5 == checkedId) {// 收入完成率排名
			QType = "incomeFinishRateRank";
			assessmentIncome.setVisibility(View.GONE);
			page2_1.setVisibility(View.GONE);
			page2_2.setVisibility(View.GONE);
			page3.setVisibility(View.VISIBLE);
			pagemission.setVisibility(View.GONE);
			rel_channel.setVisibility(View.GONE);
			month.performClick();
			year.setVisibility(View.INVISIBLE);
			getData();
		} else if (R.id.bn6 == checkedId) {// 我的提成
			QType = "MyCommission";
			assessmentIncome.setVisibility(View.GONE);
			page2_1.setVisibility(View.GONE);
			page2_2.setVisibility(View.GONE);
			page3.setVisibility(View.GONE);
			pagemission.setVisibility(View.VISIBLE);
			rel_channel.setVisibility(View.VISIBLE);
			month.performClick();
			year.setVisibility(View.INVISIBLE);
			// The dialog is closed by mHandler case 6, or by case 7, which sees QType as
			// MyCommission.
			showLoadProgressDialog();
			getMissionData("");
		} 
	}
	/*
	 * 监听返回按钮 一个按钮退出程序
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed by returning true and shows a confirmation dialog. Confirming clears
		// the cache, calls ExitApplication's exit with am and then kills the process. Cancelling
		// only closes the dialog. Other keys go to the superclass.
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this)
					.setTitle("退出")
					.setMessage("确定退出吗？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									cleanAllCache();
									ExitApplication.getInstance().exit(am);
									android.os.Process.killProcess(android.os.Process.myPid());// 释放进程
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							}).show();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;

	}
}
