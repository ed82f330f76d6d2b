/*
 * Shows a monthly chart of terminal cost against sales for the current area and links to sibling
 * analysis screens through two radio groups. onCreate calls init, which seeds mYear, mMonth and
 * mDay from the stat cycle, then calls getData. getData fetches JSON on a background thread and
 * posts it to mHandler, which rebuilds the chart in picture and writes a month-over-month summary
 * into rank_direction. Picking a date sets initflag to false, stores the new year and month, and
 * calls getData again, which then builds the cycle with getMonth.
 */
package com.valvalio.appclient.activity.contract;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.control.ChartUtil;
import com.valvalio.appclient.tools.LogUtil;
import com.valvalio.appclient.tools.ToastUtil;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CostAnalysisActivity extends JSONWadeActivity implements
		View.OnClickListener {
	private RelativeLayout picture;
	private JSONArray array;
	private ChartUtil chartUtil;
	private TextView home_month;
	private TextView rank_direction;
	private ProgressBar progressBar1;
	/**
	 * Stays true until the month view is tapped. It makes getData use getStatCycleId instead of
	 * getMonth, and makes initDate override today's date with the stat cycle.
	 */
	private Boolean initflag=true;
	/**
	 * Each getData call increments this number, and mHandler ignores any message whose arg1
	 * differs, so a slow earlier reply cannot overwrite the chart for a newer month.
	 */
	private int requestSeq;
	private int mYear;
	/**
	 * Zero-based, as in Calendar and DatePicker, so January is 0.
	 */
	private int mMonth;
	private int mDay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contract_cost_analysis);
		// init must run before getData, because the handler needs picture and progressBar1 and
		// initDate needs home_month.
		init();
		getData();
		initMenu(this,0);
		RadioGroup genderGroup = (RadioGroup)findViewById(R.id.main_radio);
		genderGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int radioButtonId = group.getCheckedRadioButtonId();
				RadioButton rb = (RadioButton) findViewById(radioButtonId);
				
				String radioName = rb.getText().toString();

				if ("总体".equals(radioName)) {
					
				} else if ("发展".equals(radioName)) {
					Intent myIntent = new Intent();
					myIntent.setClass(CostAnalysisActivity.this,
							ManagerDevelopViewActivity.class);
					startActivity(myIntent);
				}
			}

		});
		RadioGroup groupid2 = (RadioGroup) findViewById(R.id.groupid2);
		groupid2
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						int radioButtonId = group.getCheckedRadioButtonId();
						RadioButton rb = (RadioButton) findViewById(radioButtonId);
						Log.d("--------", rb.getText().toString());
						String radioName = rb.getText().toString();
						((RadioButton) findViewById(R.id.bn6)).setChecked(true);
						if ("考核收入".equals(radioName)) {
							
							Intent intent = new Intent(CostAnalysisActivity.this,
									AssessmentIncomeActivity.class);
							startActivity(intent);
							// Finishing removes this screen from the back stack, whereas the 发展
							// branch above leaves it open.
							finish();
							
						} else if ("用户到达".equals(radioName)) {
							
							Intent intent = new Intent(CostAnalysisActivity.this,
									UserArriveActivity.class);
							startActivity(intent);
							finish();
						} else if ("欠费分析".equals(radioName)) {
							Intent intent = new Intent(CostAnalysisActivity.this,
									ArrearsAnalysisActivity.class);
							startActivity(intent);
							finish();
						}
					}
				});
	}

	private void init() {
		home_month = (TextView) findViewById(R.id.home_month);
		rank_direction = (TextView) findViewById(R.id.rank_direction);
		picture = (RelativeLayout) findViewById(R.id.picture);
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		home_month.setOnClickListener(this);
		initDate("yyyy-MM");
	}

	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Drops replies from superseded requests.
			if (msg.arg1 != requestSeq) {
				return false;
			}
			array = (JSONArray) msg.obj;
			progressBar1.setVisibility(View.GONE);
			ChartUtil chart;
			View v;
			switch (msg.what) {
			// A non-empty result: the chart is redrawn and the summary comes from the first
			// element only.
			case 1:
				chart = new ChartUtil();
				v =  chart.executeView(CostAnalysisActivity.this, null, array, "costAnalysis");
				picture.removeAllViews();
				picture.addView(v);
					try {
						if(array.length()>0){
							// optString returns an empty string for a missing key, so a missing
							// costNet or salesNet leaves a blank in the sentence rather than
							// throwing.
							JSONObject obj=(JSONObject) array.get(0);
							String desc = "   较上月，终端成本较上月净增"+ obj.optString("costNet")
							+ "%,终端销量较上月净增"+obj.optString("salesNet")+"%;";
							rank_direction.setText(desc);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				break;
			// An empty result or a failed request: the chart is redrawn from the empty array and
			// the summary is reset to zero growth.
			case 7:
				ToastUtil.showShortToast(getApplicationContext(), "未找到相关数据!");
				String desc = "   较上月，终端成本较上月净增0%,终端销量较上月净增0%;";
				rank_direction.setText(desc);
				chart = new ChartUtil();
				v =  chart.executeView(CostAnalysisActivity.this, null, array, "costAnalysis");
				picture.removeAllViews();
				picture.addView(v);
				
				break;
			default:
				break;
			}
			return false;
		}
	});

	private void getData() {
		// seq is captured before the thread starts, so the reply carries the number that was
		// current when this call was made.
		final int seq = ++requestSeq;
		new Thread() {
			public void run() {
				super.run();
				String statCycle = null;
				// The flag is read on the worker thread at run time, not when getData is called.
				if(initflag){
					statCycle = getStatCycleId();
				}else{
					statCycle = getMonth();
				}
				try {
				
					String body=getBody("JSONOverallRevenue?queryType=QueryCompensationCosts&areaID="+getAreaID()+"&latnID="
							+ getLatnId()
						  + "&statcycleId=" + statCycle+"&sType=ios");
					// The parsed array travels in the message and is stored in array only when
					// the message arrives on the handler.
					JSONArray result=new JSONArray(body);
					if(result.length()>0){
						Message msg = new Message();
						msg.what = 1;
						msg.obj = result;
						msg.arg1 = seq;
						mHandler.sendMessage(msg);
					}else{
						Message msg = new Message();
						msg.what = 7;
						msg.obj = result;
						msg.arg1 = seq;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 7;
					// A fresh empty array keeps msg.obj non-null so case 7 can build the chart.
					msg.obj = new JSONArray();
					msg.arg1 = seq;
					mHandler.sendMessage(msg);
				}
			};
		}.start();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (R.id.home_month == id) {
			initflag=false;
			/* 创建一个DatePickerDialog对话框实例 */
			DatePickerDialog mDialog = new DatePickerDialog(this,
					mDateSetListener, mYear, mMonth, mDay);
			/* 显示DatePickerDialog组件 */
			mDialog.show();
		}
	}

	private String getMonth() {
		String mm = null;
		// Pads to two digits after converting to one-based, e.g. mMonth 2 gives "03" and mMonth 10
		// gives "11", and the result is the year followed by that month.
		if (mMonth < 9) {
			mm = "0" + (mMonth + 1);
		} else {
			mm = String.valueOf(mMonth + 1);
		}
		return (String.valueOf(mYear) + mm);
	}

	/* 显示日期 */
	private void initDate(String dateType) {
		/* 用当前日期初始化DatePickerDialog组件 */

		Date currentTime = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(currentTime);
		mYear = calendar.get(Calendar.YEAR);
		mMonth = calendar.get(Calendar.MONTH);
		mDay = calendar.get(Calendar.DATE);
		if(initflag){
			String statCycle = getStatCycleId();
			// Assumes the stat cycle starts with a four-digit year and a two-digit month; a
			// shorter string makes substring throw.
			mYear=Integer.parseInt(statCycle.substring(0, 4));
			mMonth=Integer.parseInt(statCycle.substring(4, 6))-1;
			calendar.set(mYear, mMonth, 1);
			// Clamps the day so the picker opens on a valid date, e.g. if today is the 31st and
			// the cycle month has 30 days, mDay becomes 30.
			mDay = Math.min(mDay, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
			
			statCycle=statCycle.substring(0, 4)+"-"+statCycle.substring(4, 6);
			home_month.setText(statCycle);
		
			LogUtil.e(".onClick ", "-时间类型按钮--statCycle------"+statCycle);
		}
	}

	/* 当点击DatePickerDialog控件的设置按钮时，触发该方法 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker dp, int year, int month,
				int dayOfMonth) {
			mYear = year;
			String mm;
			// Both branches store month the same way and differ only in zero padding.
			if (month < 9) {
				mMonth=month;
				mm = "0" + (month + 1);
			} else {
				mMonth=month;
				mm = String.valueOf(month + 1);
			}
			mDay=dayOfMonth;
			home_month.setText(String.valueOf(mYear) + "-" + mm );;
			// initflag is already false from onClick, so this fetch uses the picked month.
			getData();
		}
	};
}
