/*
 * Shows two charts of the area manager's development figures for a chosen month. One chart is fed
 * by QNewDevelopType and the other by QDownDevelopType, and both are filtered by the product
 * flagId. Each loader clears its container, shows a progress bar, raises its own sequence counter
 * and fetches JSON on a worker thread. On the main thread, mHandler draws the chart for what 1 or
 * 2, or shows a toast for what 7, and ignores any reply whose sequence is no longer current. The
 * month picker and product radio group change the shared query fields and rerun both loaders,
 * while the bottom tab group opens sibling screens.
 */
package com.valvalio.appclient.activity.contract;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.control.ChartUtil;
import com.valvalio.appclient.tools.ToastUtil;

import java.util.Calendar;
import java.util.Date;

import org.achartengine.GraphicalView;
import org.json.JSONArray;

/**
 * 区域经理 发展
 */
public class ManagerDevelopViewActivity extends JSONWadeActivity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	private RelativeLayout newDevelop;
	private RelativeLayout downDevelop;
	private ProgressBar newDevelopProgressBar;
	private ProgressBar downDevelopProgressBar;
	
	private GraphicalView mNewDevelopChartView;
	private GraphicalView mDownDevelopChartView;
	private ChartUtil chartUtil;	
	private RadioGroup groupProductType;
	private TextView tv_statCycle;
	/**
	 * Server query names. The "Total" values also decide whether a chart gets a click-through to
	 * the detail screen, and the "Product" values switch to per-product data.
	 */
	private String QNewDevelopType = "queryNewDevelopTotal";
	private String QDownDevelopType = "queryDownDevelopTotal";
	/**
	 * Product filter sent with every chart request: 1 fixed line, 2 broadband, 3 mobile, 4 ITV, as
	 * set in onCheckedChanged.
	 */
	private String flagId = "1";
	/**
	 * Written by the loader threads as yyyyMM and read later by the chart click listeners, so a
	 * click carries the month of the most recent request.
	 */
	private String statCycle = "";

	private Handler mHandler;
	/**
	 * Raised on each load; a reply is drawn only if its arg1 still equals the counter, so a slow
	 * reply for an earlier month or product cannot replace a newer chart.
	 */
	private int newDevelopSeq;
	private int downDevelopSeq;
	/**
	 * Month state shared by the date picker, the label and getMonth. mMonth is 0-based, as
	 * Calendar returns it.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;

	private TextView same_rank;
	private TextView timing_progress;
	private TextView target_value;
	private TextView completed_value;
	private TextView completed_rate;
	private TextView expect_income;

	private void init() {
		tv_statCycle = (TextView) findViewById(R.id.tv_statCycle);
		tv_statCycle.setOnClickListener(this);
		
		same_rank = (TextView) findViewById(R.id.same_rank);
		timing_progress = (TextView) findViewById(R.id.timing_progress);
		target_value = (TextView) findViewById(R.id.target_value);
		completed_value = (TextView) findViewById(R.id.completed_value);
		completed_rate = (TextView) findViewById(R.id.completed_rate);
		expect_income = (TextView) findViewById(R.id.expect_income);
		
		groupProductType = (RadioGroup) findViewById(R.id.groupProductType);
		groupProductType.setOnCheckedChangeListener(this);
		newDevelop = (RelativeLayout) findViewById(R.id.newDevelop);
		newDevelopProgressBar = (ProgressBar) findViewById(R.id.newDevelopProgressBar);
		downDevelop = (RelativeLayout) findViewById(R.id.downDevelop);
		downDevelopProgressBar = (ProgressBar) findViewById(R.id.downDevelopProgressBar);
		// Sets the month fields to the current month before onCreate starts any request, because
		// getMonth reads them.
		initDate("yyyy-MM");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.manager_develop_view);
		init();
		initMenu(this, 0);
		// Bottom tab group: choosing "总体" or "变动" opens that screen, and "发展" stays here.
		RadioGroup rg = (RadioGroup) findViewById(R.id.main_radio);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int radioButtonId = group.getCheckedRadioButtonId();
				RadioButton rb = (RadioButton) ManagerDevelopViewActivity.this
						.findViewById(radioButtonId);
				String radioName = rb.getText().toString();
				if ("总体".equals(radioName)) {
					Intent myIntent = new Intent();
					myIntent.setClass(ManagerDevelopViewActivity.this,
							AssessmentIncomeActivity.class);
					startActivity(myIntent);
				} else if ("发展".equals(radioName)) {
					// 当前页面，无需跳转
				} else if ("变动".equals(radioName)) {
					Intent myIntent = new Intent();
					myIntent.setClass(ManagerDevelopViewActivity.this,
							ManagerChangeViewActivity.class);
					startActivity(myIntent);
				}
			}
		});
		// Created before the loaders start, because their threads post to this handler.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					if (msg.arg1 != newDevelopSeq) break;

					// Clearing the container also removes the progress bar the loader added, so
					// cases 1 and 2 need no separate hide step.
					newDevelop.removeAllViews();
					chartUtil = new ChartUtil();
					mNewDevelopChartView = (GraphicalView) chartUtil
							.executeView(ManagerDevelopViewActivity.this, null,
									(JSONArray) msg.obj, "contractNewDevelopView");
					// Only the total view gets a click-through; per-product charts are drawn
					// without one.
					if ("queryNewDevelopTotal".equals(QNewDevelopType)) {
						mNewDevelopChartView
								.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										Intent intent = new Intent(
												ManagerDevelopViewActivity.this,
												ManagerDevelopDetailActivity.class);
										// The detail screen gets two tabs, each given by a flag, a
										// target id and a title, plus the month shown here.
										intent.putExtra("flagId0", "2");
										intent.putExtra("flagId1", "1");
										intent.putExtra("targetId0",
												"101020004");
										intent.putExtra("targetId1",
												"101020003");
										intent.putExtra("title0", "落地自己区域");
										intent.putExtra("title1", "落地他人区域");
										intent.putExtra("statcycleId", statCycle);
										startActivity(intent);
									}

								});
					}
					newDevelop.addView(mNewDevelopChartView,
							new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
									ViewGroup.LayoutParams.FILL_PARENT));
					break;
				case 2:
					// Same flow as case 1 for the second chart, with its own counter and
					// container.
					if (msg.arg1 != downDevelopSeq) break;

					downDevelop.removeAllViews();
					chartUtil = new ChartUtil();
					mDownDevelopChartView = (GraphicalView) chartUtil
							.executeView(ManagerDevelopViewActivity.this, null,
									(JSONArray) msg.obj, "contractDownDevelopView");
					if ("queryDownDevelopTotal".equals(QDownDevelopType)) {
						mDownDevelopChartView
								.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										Intent intent = new Intent(
												ManagerDevelopViewActivity.this,
												ManagerDevelopDetailActivity.class);
										intent.putExtra("flagId0", "2");
										intent.putExtra("flagId1", "3");
										intent.putExtra("targetId0",
												"101020004");
										intent.putExtra("targetId1",
												"101020005");
										intent.putExtra("title0", "落地自己区域 ");
										intent.putExtra("title1", "他人发展落地自己");
										intent.putExtra("statcycleId", statCycle);
										startActivity(intent);
									}
								});
					}
					mDownDevelopChartView.setFocusable(true);
					downDevelop.addView(mDownDevelopChartView,
							new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
									ViewGroup.LayoutParams.FILL_PARENT));

					break;
				// Both loaders use this case for empty or failed responses. It clears the
				// progress bar of the chart that sent it, and each failing request shows its own toast.
				case 7:
					// arg2 tells which loader failed: 1 for the new chart, 2 for the second one. A
					// stale failure is dropped before the toast is shown.
					if (msg.arg2 == 1) {
						if (msg.arg1 != newDevelopSeq) break;
						newDevelopProgressBar.setVisibility(View.GONE);
						newDevelop.setVisibility(View.VISIBLE);
					} else {
						if (msg.arg1 != downDevelopSeq) break;
						downDevelopProgressBar.setVisibility(View.GONE);
						downDevelop.setVisibility(View.VISIBLE);
					}
					ToastUtil.showShortToast(getApplicationContext(),
							"未找到相关数据!");
					break;
				}
			}
		};
		// Both charts load in parallel on separate threads.
		getNewDevelopChartData();
		getDownDevelopChartData();
	}

	/**
	 * 获得新发展图表( 落地他人 落地自己区域)数据
	 */
	private void getNewDevelopChartData() {
		// The progress bar is put back into the container because a previous chart draw removed it
		// along with the old chart.
		newDevelop.removeAllViews();
		newDevelopProgressBar.setVisibility(View.VISIBLE);
		newDevelop.addView(newDevelopProgressBar);
		// Restores the default query name if the field is empty.
		if ("".equals(QNewDevelopType)) {
			QNewDevelopType = "queryNewDevelopTotal";
		}
		// The counter is raised on the main thread and captured in seq, so the worker reports the
		// value that was current when it started.
		final int seq = ++newDevelopSeq;
		new Thread() {
			public void run() {
				super.run();
				try {
					// getData获取服务端图表数据
					statCycle = getMonth();
					String url = "JSONDevelopViewServlet?queryType="
							+ QNewDevelopType + "&areaID=" + getAreaID()
							+ "&latnId=" + getLatnId() + "&statcycleId="
							+ statCycle + "&flagId=" + flagId;
					String result = getBody(url);
					JSONArray array = new JSONArray(result);
					if (array.length() > 0) {
						Message msg = new Message();
						msg.obj = array;
						msg.what = 1;
						msg.arg1 = seq;
						mHandler.sendMessage(msg);
					} else {
						// An empty array is reported as what 7, tagged arg2 1, so the handler
						// clears this chart's progress bar and shows the no-data toast.
						Message msg = new Message();
						msg.what = 7;
						msg.arg1 = seq;
						msg.arg2 = 1;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Parse or network errors take the same what 7 path as an empty result.
					Message msg = new Message();
					msg.what = 7;
					msg.arg1 = seq;
					msg.arg2 = 1;
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * 获得 落地自己区域图表数据 （落地自己区域 他人落地自己区域）
	 */
	private void getDownDevelopChartData() {
		downDevelop.removeAllViews();
		downDevelopProgressBar.setVisibility(View.VISIBLE);
		downDevelop.addView(downDevelopProgressBar);
		if ("".equals(QDownDevelopType)) {
			QDownDevelopType = "queryDownDevelopTotal";
		}
		final int seq = ++downDevelopSeq;
		new Thread() {
			public void run() {
				super.run();
				try {
					// getData获取服务端图表数据
					sleep(500);
					statCycle = getMonth();
					String url = "JSONDevelopViewServlet?queryType="
							+ QDownDevelopType + "&areaID=" + getAreaID()
							+ "&latnId=" + getLatnId() + "&statcycleId="
							+ statCycle + "&flagId=" + flagId;
					String result = getBody(url);
					JSONArray array = new JSONArray(result);
					if (array.length() > 0) {
						Message msg = new Message();
						msg.obj = array;
						msg.what = 2;
						msg.arg1 = seq;
						mHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 7;
						msg.arg1 = seq;
						msg.arg2 = 2;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 7;
					msg.arg1 = seq;
					msg.arg2 = 2;
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * Sets mYear, mMonth and mDay from today and shows the month as yyyy-MM. Months 0 to 8 get a
	 * leading zero; for example, mMonth 2 gives "03".
	 */
	private void initDate(String formatType) {
		/** 首先获取本月 作为默认值 */
		Date currentTime = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(currentTime);
		mYear = calendar.get(Calendar.YEAR);
		mMonth = calendar.get(Calendar.MONTH);
		String mm;
		if (mMonth < Calendar.SEPTEMBER + 1) {
			mm = "0" + (mMonth + 1);
		} else {
			mm = String.valueOf(mMonth + 1);
		}
		mDay = calendar.get(Calendar.DAY_OF_MONTH);
		tv_statCycle.setText(new StringBuilder().append(mYear).append("-")
				.append(mm));
	}

	/* 格式化月 格式：yyyyMM */
	private String getMonth() {
		String mm;
		if (mMonth < Calendar.SEPTEMBER + 1) {
			mm = "0" + (mMonth + 1);
		} else {
			mm = String.valueOf(mMonth + 1);
		}
		return new StringBuilder().append(mYear).append(mm).toString();
	}

	/**
	 * Applies the picked month, updates the label and reloads both charts. The picked day is
	 * stored only to seed the next dialog.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker datePicker, int year,
				int monthOfYear, int dayOfMonth) {
			mYear = year;
			String mm;
			if (monthOfYear < Calendar.SEPTEMBER + 1) {
				mMonth = monthOfYear;
				mm = "0" + (monthOfYear + 1);
			} else {
				mMonth = monthOfYear;
				mm = String.valueOf(monthOfYear + 1);
			}
			mDay = dayOfMonth;

			tv_statCycle.setText(new StringBuilder().append(mYear).append("-").append(mm));
			
			getNewDevelopChartData();
			getDownDevelopChartData();
		}
	};

	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.tv_statCycle:
			// The dialog opens at the currently selected date, so repeated picks start from the
			// last choice.
			DatePickerDialog mDialog = new DatePickerDialog(this,
					mDateSetListener, mYear, mMonth, mDay);
			mDialog.show();
			break;
		default:
			break;

		}
	}

	/* 产品类型选择 切换图表根据产品类型动态变化 每个产品类型对应flagId 固话1宽带2移动3ITV4 */
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (R.id.total == checkedId) {// 总计
			QDownDevelopType = "queryDownDevelopTotal";
			QNewDevelopType = "queryNewDevelopTotal";
			getNewDevelopChartData();
			getDownDevelopChartData();
		} else if (R.id.mobile == checkedId) {// 移动
			QDownDevelopType = "queryDownDevelopProduct";
			QNewDevelopType = "queryNewDevelopProduct";
			flagId = "3";
			getNewDevelopChartData();
			getDownDevelopChartData();
		} else if (R.id.band == checkedId) {// 宽带
			QDownDevelopType = "queryDownDevelopProduct";
			QNewDevelopType = "queryNewDevelopProduct";
			flagId = "2";
			getNewDevelopChartData();
			getDownDevelopChartData();
		} else if (R.id.itv == checkedId) {// ITV
			QDownDevelopType = "queryDownDevelopProduct";
			QNewDevelopType = "queryNewDevelopProduct";
			flagId = "4";
			getNewDevelopChartData();
			getDownDevelopChartData();
		} else if (R.id.fixPhone == checkedId) {// 固话
			QDownDevelopType = "queryDownDevelopProduct";
			QNewDevelopType = "queryNewDevelopProduct";
			flagId = "1";
			getNewDevelopChartData();
			getDownDevelopChartData();
		}
	}
}
