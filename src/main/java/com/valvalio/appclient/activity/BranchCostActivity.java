/*
 * Shows one branch's cost figures for a single statistics month: gross profit, the operating-fee
 * target, completed amount and rate, and up to four paid-cost rows. onCreate binds the views, sets
 * the month button and then starts three background threads. Each thread fetches a JSON array
 * through getBody and posts a Message whose what code picks the UI update in mHandler: 2/3 for
 * profit, 1/4 for fees and 6/7 for paid cost. While initflag is true the month comes from
 * getStatCycleId; after the date button is clicked it comes from mYear/mMonth through getMonth.
 * Picking a date reruns all three queries.
 */
package com.valvalio.appclient.activity;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvalio.appclient.R;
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
 * @Description: 成本分析
 */
public class BranchCostActivity extends JSONWadeActivity implements View.OnClickListener{

	/**
	 * array holds the profit query response and array1 the paid-cost response; each is reassigned
	 * on every fetch.
	 */
	private JSONArray array,array1;
	/**
	 * Filled by getPayData on its worker thread and read by handler case 6; it is replaced with a
	 * new list on each paid-cost fetch.
	 */
	private List<Map<String, Object>> costData;
	private Map<String, Object> Map;
	private String bname,bvalue;
	private TextView t_year_s,t_totalYear_s,completion_rate_s,budget_control_s,direct_imputation_s,cost_sharing_s,network_fee_s,profit;
	private TextView budget_control,direct_imputation,cost_sharing,network_fee;
	private RelativeLayout column_four,column_five,column_six,column_seven;
	private Handler mHandler;
	private Button dateButton;
	/**
	 * Stays true until the date button is first clicked; all three fetchers and initDate read it
	 * to choose where the statistics month comes from.
	 */
	private Boolean initflag=true;
	/**
	 * mMonth is zero-based, matching Calendar and DatePicker; getMonth adds one when it builds the
	 * cycle string.
	 */
	private int mYear,mMonth,mDay;
	/**
	 * onDateSet compares this flag against "m" and "y"; both branches write the same yyyy-MM
	 * button text.
	 */
	private String dateFlag = "m";//日期类型,默认月
	
	/**
	 * Must run after setContentView so findViewById can find these views; initDate writes to
	 * dateButton, so init also has to come before it.
	 */
	private void init(){
		dateButton=(Button)this.findViewById(R.id.date_button);
		t_year_s=(TextView)this.findViewById(R.id.t_year_s);
		t_totalYear_s=(TextView)this.findViewById(R.id.t_totalYear_s);
		completion_rate_s=(TextView)this.findViewById(R.id.completion_rate_s);
		profit=(TextView)this.findViewById(R.id.t_profit_s);
		budget_control_s=(TextView)this.findViewById(R.id.budget_control_s);
		direct_imputation_s=(TextView)this.findViewById(R.id.direct_imputation_s);
		cost_sharing_s=(TextView)this.findViewById(R.id.cost_sharing_s);
		network_fee_s=(TextView)this.findViewById(R.id.network_fee_s);
		budget_control=(TextView)this.findViewById(R.id.budget_control);
		direct_imputation=(TextView)this.findViewById(R.id.direct_imputation);
		cost_sharing=(TextView)this.findViewById(R.id.cost_sharing);
		network_fee=(TextView)this.findViewById(R.id.network_fee);
		column_four=(RelativeLayout)this.findViewById(R.id.column_four);
		column_five=(RelativeLayout)this.findViewById(R.id.column_five);
		column_six=(RelativeLayout)this.findViewById(R.id.column_six);
		column_seven=(RelativeLayout)this.findViewById(R.id.column_seven);
		
		dateButton.setOnClickListener(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.cost_analysis);
		this.init();
		
		// Runs after init because it sets the text of dateButton.
		this.initDate("yyyy-MM");

		// The dialog stays up until the handler takes its first message.
		this.showLoadProgressDialog();
		
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Every message cancels the dialog, so it closes when the first of the three
				// replies arrives, not the last.
				cancelLoadProgressDialog();
				switch (msg.what) {
				case 1:
					// Units differ: the target is shown in 万元, while the completed total is shown
					// in 元.
					t_year_s.setText(msg.getData().getString("targetValue")+"万元");
					t_totalYear_s.setText(msg.getData().getString("totalComplete")+"元");
					completion_rate_s.setText(msg.getData().getString("completionRate"));
					break;
				case 2:
					profit.setText(msg.getData().getString("report_value")+"万元");
					break;
				case 3:
					profit.setText("0万元");
					ToastUtil.showShortToast(getApplicationContext(), "未找到毛利润相关数据!");
					break;
				case 4:
					t_year_s.setText("0万元");
					t_totalYear_s.setText("0万元");
					completion_rate_s.setText("0%");
					ToastUtil.showShortToast(getApplicationContext(), "未找到经营费用相关数据!");
					break;
				// All four rows are hidden first, then one row is shown for each entry in
				// costData, in order. For example, two entries show column_four and column_five,
				// while column_six and column_seven stay gone. Entries past the fourth are
				// ignored.
				case 6:
					// 数据不为空
					column_four.setVisibility(View.GONE);
					column_five.setVisibility(View.GONE);
					column_six.setVisibility(View.GONE);
					column_seven.setVisibility(View.GONE);
					
					for (int i = 0; i < costData.size(); i++) {
						if(i==0){
							column_four.setVisibility(View.VISIBLE);
							Map = costData.get(0);
							if (Map != null) {
								bname = (String) Map.get("name");
								budget_control.setText(StringUtil.toZeroString(bname, ":"));
								bvalue = (String) Map.get("value");
								budget_control_s.setText(StringUtil.toZeroString(bvalue, "元"));
							}
						}
						if(i==1){
							column_five.setVisibility(View.VISIBLE);
							Map = costData.get(1);
							if (Map != null) {
								bname = (String) Map.get("name");
								direct_imputation.setText(StringUtil.toZeroString(bname, ":"));
								bvalue = (String) Map.get("value");
								direct_imputation_s.setText(StringUtil.toZeroString(bvalue, "元"));
							}
						}
						if(i==2){
							column_six.setVisibility(View.VISIBLE);
							Map = costData.get(2);
							if (Map != null) {
								bname = (String) Map.get("name");
								cost_sharing.setText(StringUtil.toZeroString(bname, ":"));
								bvalue = (String) Map.get("value");
								cost_sharing_s.setText(StringUtil.toZeroString(bvalue, "元"));
							}
						}
						if(i==3){
							column_seven.setVisibility(View.VISIBLE);
							Map = costData.get(3);
							if (Map != null) {
								bname = (String) Map.get("name");
								network_fee.setText(StringUtil.toZeroString(bname, ":"));
								bvalue = (String) Map.get("value");
								network_fee_s.setText(StringUtil.toZeroString(bvalue, "元"));
							}
						}
					}
					break;
				// Only the value texts are zeroed; row visibility is left as the last case 6 set
				// it.
				case 7:
					// 数据为空
					budget_control_s.setText("0元");
					direct_imputation_s.setText("0元");
					cost_sharing_s.setText("0元");
					network_fee_s.setText("0元");
					
					ToastUtil.showShortToast(getApplicationContext(), "未找到付现成本相关数据!");
					break;
				}
			}
		};
		// mHandler is assigned above, before the threads start, because each thread posts to it as
		// soon as its request finishes.
		getProfit();
		getData();
		getPayData();
		
	}

	//付现成本
	private void getPayData() {
		// Runs the blocking getBody call off the UI thread; results reach the views only through
		// mHandler messages.
		new Thread() {
			public void run() {
				super.run();
				try {
					String statCycle="";
					
					// Uses the default cycle until the user has picked a date, then switches to
					// the picked year and month.
					if(initflag){
						statCycle = getStatCycleId();
					}else{
						statCycle = getMonth();
				}
					String body = getBody("JSONOverallRevenue?" + "queryType=QueryCompensationCosts" 
					+"&areaID="							
							+ getAreaID() 
							+ "&latnId=" + getLatnId()
							+ "&statcycleId="+statCycle);
					
					// A request or parse failure lands in the catch below and is reported with
					// code 7, the same as an empty array.
					array1 = new JSONArray(body);
					costData = new ArrayList<Map<String, Object>>();
					if (array1.length() > 0) {
						for (int i = 0; i < array1.length(); i++) {
							Map<String, Object> paramMap = new HashMap<String, Object>();
							JSONObject jo = (JSONObject) array1.get(i);
							// optString gives an empty string for a missing key, so every row
							// holds both "name" and "value".
							paramMap.put("name", jo.optString("name"));
							paramMap.put("value", jo.optString("value"));
							costData.add(paramMap);
						}
						// 有数据
						Message msg = new Message();
						msg.what = 6;
						mHandler.sendMessage(msg);
					}else{
						//数据为空
						Message msg = new Message();
						msg.what = 7;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					//数据为空
					Message msg = new Message();
					msg.what = 7;
					mHandler.sendMessage(msg);
				}
			};
		}.start();
	}
	
	//经营费用
	private void getData(){
		LogUtil.d(".getData ", "-------------------------------------");
		new Thread() {
			public void run() {
				super.run();
				
				String statCycle="";				
				LogUtil.e(".getData ", "---statCycle------" + statCycle);
				try {
					if(initflag){
						statCycle = getStatCycleId();
					}else{
						statCycle = getMonth();
					}
					
					String body = getBody("JSONOverallRevenue?" + "queryType=QueryCompensationFee"
							+"&areaID="	
							+ getAreaID() 
							+ "&latnId=" + getLatnId()
							+ "&statcycleId="+statCycle);
					// Only the first element of the response is read; any further elements are
					// ignored.
					JSONArray array = new JSONArray(body);
					if (array.length() > 0) {
						Bundle data = new Bundle();
						JSONObject j = (JSONObject) array.get(0);
						data.putString("targetValue", j.optString("targetValue"));
						data.putString("totalComplete", j.optString("totalComplete"));
						data.putString("completionRate", j.optString("completionRate"));
						
						Message msg = new Message();
						msg.setData(data);
						msg.what = 1;
						mHandler.sendMessage(msg);
					} else {
						//数据为空
						Message msg = new Message();
						msg.what = 4;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					//数据为空
					Message msg = new Message();
					msg.what = 4;
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}
	
	//毛利润
	private void getProfit(){
		LogUtil.d(".getData ", "-------------------------------------");
		new Thread() {
			public void run() {
				super.run();
				String statCycle="";
				LogUtil.e(".getData ", "---statCycle------" + statCycle);
				try {
					if(initflag){
						statCycle = getStatCycleId();
					}else{
						statCycle = getMonth();
					}
					// The profit query uses a different endpoint from the other two and also sends
					// the staff and manager ids along with the area and latn ids.
					String body = getBody("IMCss?" + "sqlName=MyProfit"
							+ "&sType=Android&queryAreaId="
							+ getAreaID() 
							+ "&logStaffId=" + getStaffID()
							+ "&logManagerId=" + getManagerId()
							+ "&logLatnId=" + getLatnId()
							+ "&statCycle=" + statCycle);
					// An empty array sends code 3, and any exception also sends code 3, which
					// shows 0万元 and a toast.
					array = new JSONArray(body);
					if (array.length() > 0) {
						Bundle data = new Bundle();
						JSONObject j = (JSONObject) array.get(0);
						data.putString("report_value", j.optString("report_value"));

						Message msg = new Message();
						msg.setData(data);
						msg.what = 2;
						mHandler.sendMessage(msg);
					} else {
						//数据为空
						Message msg = new Message();
						msg.what = 3;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					//数据为空
					Message msg = new Message();
					msg.what = 3;
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}
	
	
	/**
	 * 初始化日期
	 * @param type
	 */
	private void initDate(String type){
		Date date = new Date();
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		mYear = c.get(Calendar.YEAR);// 年
		mMonth = c.get(Calendar.MONTH);// 月
		// mDay always keeps today's day. Only the year and month are overridden below, and mDay is
		// used later as the picker's starting day.
		mDay = c.get(Calendar.DAY_OF_MONTH);// 日
				
		if(initflag){
			String statCycle = getStatCycleId();
	 		// Expects statCycle in yyyyMM form: the first four characters give the year, and the
	 		// next two give a one-based month, which is turned zero-based. For example, "12"
	 		// becomes mMonth 11.
	 		mYear = Integer.parseInt(statCycle.substring(0, 4));
			mMonth = Integer.parseInt(statCycle.substring(4, 6)) - 1;
			String text = statCycle.substring(0, 4) + "-" + statCycle.substring(4, 6);
			dateButton.setText(text);
			LogUtil.e(".onClick ", "-时间类型按钮--statCycle------" + text);
		}
	}
	
	@Override
	public void onClick(View v) {
		if (R.id.date_button == v.getId()) {
			
			// Once this is cleared, every later fetch takes its month from getMonth instead of
			// getStatCycleId.
			initflag = false;
			
			DatePickerDialog mDialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
			mDialog.show();
			// The picker is looked up in the dialog's view tree after show(). The view at index 1
			// inside the picker's first child is then hidden, which depends on the platform's
			// internal picker layout. If no picker is found, nothing is hidden.
			DatePicker dp = findDatePicker((ViewGroup) mDialog.getWindow().getDecorView());
			if (dp != null) {
				((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(1)).setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Builds a yyyyMM cycle from the zero-based mMonth, padding one-digit months. For example,
	 * mMonth 2 gives "03" and mMonth 9 gives "10", which are then appended to the four-digit year.
	 */
	private String getMonth(){
		String mm;
		if(mMonth < 9){
			mm = "0" + (mMonth+ 1);
		}else{
			mm = String.valueOf(mMonth + 1);
		}
		String statCycle = String.valueOf(mYear) + mm ;// 统计周期
		return statCycle;
	}
	
	// 日期
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		// Stores the picked year, month and day so that getMonth and the next dialog use them. mm
		// uses the same padding rule as getMonth, so the button shows yyyy-MM.
		public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
			mYear = year;
			String mm;
			if(monthOfYear < 9){
				mMonth = monthOfYear;
				mm = "0" + (monthOfYear + 1);
			}else{
				mMonth = monthOfYear;
				mm = String.valueOf(monthOfYear + 1);
			}
							
			mDay = dayOfMonth;
			if(dateFlag == "m" ){
				dateButton.setText(String.valueOf(mYear) + "-" + mm);
			}else if(dateFlag == "y"){
				dateButton.setText(String.valueOf(mYear) + "-" + mm);
			}			
			
			// initflag is already false here, so the three fetches below query the month just
			// picked.
			BranchCostActivity.this.showLoadProgressDialog();//显示进度条
			getProfit();
			getData();
			getPayData();
		}

	};
	
	/**
	 * Depth-first search of the view tree that returns the first DatePicker found. It returns null
	 * when group is null or no picker exists below it.
	 */
	private DatePicker findDatePicker(ViewGroup group) {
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

}
