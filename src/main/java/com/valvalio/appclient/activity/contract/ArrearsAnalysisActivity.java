/*
 * Shows arrears figures for a billing month as a summary line, a chart and a per-account list.
 * getData, getChartData and getListData each fill one part on their own worker thread. Each builds
 * a query from the area, latn and stat cycle, parses the reply as a JSON array into a field, and
 * posts a code to mHandler. mHandler updates views on the main thread: 6 for the summary, 1 for
 * the chart, 2 for the list and 7 for a toast on an empty or failed reply. The stat cycle comes
 * from getStatCycleId until the month label is tapped; after that, getMonth supplies the picked
 * year and month. Two radio groups jump to sibling screens.
 */
package com.valvalio.appclient.activity.contract;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.control.ChartUtil;
import com.valvalio.appclient.tools.LogUtil;
import com.valvalio.appclient.tools.StringUtil;
import com.valvalio.appclient.tools.ToastUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArrearsAnalysisActivity extends JSONWadeActivity implements View.OnClickListener{

	
	private RelativeLayout Histogram_;
	private ProgressBar progressBar2;

	private TextView rank_directions;

	private ChartUtil chartUtil;

	private TextView home_month;
	private int mYear;
	private int mMonth;
	private int mDay;
	
	/**
	 * True until the month picker is opened. All three loaders and initDate use it to choose
	 * getStatCycleId over the picker's year and month.
	 */
	private Boolean initflag=true;
	
	/**
	 * Written on worker threads and read by mHandler only after the matching message is posted.
	 */
	private JSONArray array1;
	private JSONArray array2;
	private JSONArray array3;
	
	private ListView listView;
	private List<JSONObject> listData;
	private ListView listview_c;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.arrears_analysis);
		
		// init must come first, because initDate sets mYear and mMonth and the handler uses the
		// views it finds. The three loaders then run concurrently, so their results may arrive in
		// any order.
		init();
		getData();
		getChartData();
		getListData();
		initMenu(this, 0);
		
		//合同-menu 
		 RadioGroup group = (RadioGroup) findViewById(R.id.main_radio);
	     group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				
				int radioButtonId =arg0.getCheckedRadioButtonId();
				//根据ID获取RadioButton的实例
				RadioButton rb = (RadioButton)findViewById(radioButtonId);
				
				// Branches are chosen by the button's label text, so they follow the layout's
				// strings rather than ids.
				String radioName=rb.getText().toString();
				
				if("总体".equals(radioName)){
					
				}else if("发展".equals(radioName)){
					
					Intent myIntent=new Intent();
					myIntent.setClass(ArrearsAnalysisActivity.this, ManagerDevelopViewActivity.class);
					startActivity(myIntent);
					
				}
			}
		 });
	     
	     //合同-menu2 
	     RadioGroup group2 = (RadioGroup) findViewById(R.id.groupid2);
	     group2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				
				int radioButtonId =arg0.getCheckedRadioButtonId();
				//根据ID获取RadioButton的实例
				RadioButton rb = (RadioButton)findViewById(radioButtonId);
				Log.d("--------", rb.getText().toString());
				String  radioName=rb.getText().toString();
				
				//点击后就设置不选中状态
				((RadioButton)findViewById(R.id.bn5)).setChecked(true);
				if("考核收入".equals(radioName)){
					Intent intent = new Intent(ArrearsAnalysisActivity.this, AssessmentIncomeActivity.class);//考核收入
					startActivity(intent);
					// Finishing here means Back from the sibling screen does not return to this
					// one.
					ArrearsAnalysisActivity.this.finish();
				}else if("用户到达".equals(radioName)){
					Intent intent = new Intent(ArrearsAnalysisActivity.this, UserArriveActivity.class);//用户到达
					startActivity(intent);
					ArrearsAnalysisActivity.this.finish();
				}else if("欠费分析".equals(radioName)){
					//这个是当前页面
				}else {
					Intent intent = new Intent(ArrearsAnalysisActivity.this, CostAnalysisActivity.class);//合同费用
					startActivity(intent);
					ArrearsAnalysisActivity.this.finish();
				}
			}
		 });
	}
	
	private void init() {
		
		home_month=(TextView) findViewById(R.id.home_month);
		Histogram_=(RelativeLayout) findViewById(R.id.Histogram_);
		progressBar2=(ProgressBar) findViewById(R.id.progressBar2);
		rank_directions=(TextView) findViewById(R.id.rank_directions);
		
		home_month.setOnClickListener(this);
		
		listView=(ListView) findViewById(R.id.listview_c);
		
		 //初始化时间
		initDate("yyyy-MM");
		
	}

	private void getData() {
		new Thread(){
			public void run() {
				super.run();
				String statCycle;
				// Read on the worker thread, so a month picked while a load is running only
				// affects the next loads.
				if(initflag){
					 statCycle=getStatCycleId();
				}else{
					 statCycle=getMonth();
				}
				try {
					String body = getBody("JSONOverallRevenue?queryType=QueryArrears&areaID="
							+getAreaID()+"&latnID="+getLatnId()+"&statcycleId="+statCycle+"&sType=ios");
					// A reply that is not a JSON array throws and ends in code 7.
					array1 = new JSONArray(body);
					
					// An empty array also gives code 7. With three loaders, up to three "no data"
					// toasts can appear for one month.
					if (array1.length()>0) {
						Message msg=new Message();
						msg.what=6;
						mHandler.sendMessage(msg);
					}else{
						Message msg=new Message();
						msg.what=7;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg=new Message();
					msg.what=7;
					mHandler.sendMessage(msg);
				}
			};
		}.start();
	}

	private void getChartData() {
		new Thread(){
			public void run() {
				super.run();
				String statCycle;
				if(initflag){
					 statCycle=getStatCycleId();
				}else{
					 statCycle=getMonth();
				}
				try {
					String body = getBody("JSONOverallRevenue?queryType=QueryArrearsGrid&areaID="+getAreaID()+"&latnID="
							+getLatnId()+"&statcycleId="+statCycle+"&sType=ios");
					array2 = new JSONArray(body);
					
					if(array2.length()>0){
						Message msg=new Message();
						msg.what=1;
						mHandler.sendMessage(msg);
					}else{
						Message msg=new Message();
						msg.what=7;
						mHandler.sendMessage(msg);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					Message msg=new Message();
					msg.what=7;
					mHandler.sendMessage(msg);
				}
				
			};
		}.start();
	}
	
	private void getListData() {
		new Thread(){
			public void run() {
				super.run();
				String statCycle;
				if(initflag){
					 statCycle=getStatCycleId();
				}else{
					 statCycle=getMonth();
				}
				try {
					String body = getBody("JSONOverallRevenue?queryType" +
							"=QueryArrearsContractNub&areaID="+getAreaID()+"&latnID="
							+getLatnId()+"&statcycleId="+statCycle+"&sType=ios");
					array3 = new JSONArray(body);
					
					// Each of the five keys is written back as optString's result, so a missing
					// key becomes an empty string. This lets getView's getString calls find every
					// key in these rows.
					List<JSONObject> rows = new ArrayList<JSONObject>();
					if(array3.length()>0){

						for (int i =0; i < array3.length(); i++) {
								JSONObject oj = (JSONObject) array3.get(i);
								oj.put("acct_name", oj.optString("acct_name"));
								oj.put("owe_value", oj.optString("owe_value"));
								oj.put("overdue_value", oj.optString("overdue_value"));
								oj.put("owe_cycle", oj.optString("owe_cycle"));
								oj.put("tele_num", oj.optString("tele_num"));
								rows.add(oj);
						}
						
						Message msg=new Message();
						msg.what=2;
						// The finished list goes to the handler in msg.obj rather than through a
						// field.
						msg.obj=rows;
						mHandler.sendMessage(msg);
					}else{
						Message msg=new Message();
						msg.what=7;
						mHandler.sendMessage(msg);
					}
				}  catch (Exception e) {
					e.printStackTrace();
					Message msg=new Message();
					msg.what=7;
					mHandler.sendMessage(msg);
				}
			};
		}.start();
	}
	
	/**
	 * Built while the activity is constructed on the main thread, so its callbacks run there and
	 * may touch views.
	 */
	private Handler mHandler= new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Log.d("------------11", array2.toString());
				Histogram_.removeAllViews();
				// A fresh chart view replaces any earlier one, because the container is cleared
				// just above.
				chartUtil = new ChartUtil();

				Histogram_.addView(chartUtil.executeView(ArrearsAnalysisActivity.this,
						null, array2, "arrearsGrid"));
				break;
				
			case 2:
				listData = (List<JSONObject>) msg.obj;
				Log.d("------------", String.valueOf(listData.size()));
				// A new adapter is built for each result; its pageNum argument is not stored.
				adapter = new ArrearsAdapter(ArrearsAnalysisActivity.this, listData, 1);
				listView.setAdapter(adapter);
				listView.setVisibility(View.VISIBLE);
				break;
				
			case 6:
				try {
					// Only the first element is read. For example, lastArrears 120,
					// arrearsRecovery 90 and recoveredAmounts 75 give a line ending in 回收率:75%.
					if (array1.length()>0) {
						JSONObject obj1 = (JSONObject) array1.get(0);
						String desc=" 上月欠费金额:"+obj1.optString("lastArrears")
								+",已回收:"+obj1.optString("arrearsRecovery")
								+",回收率:"+obj1.optString("recoveredAmounts")+"%";
						rank_directions.setText(desc);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				
				break;

			case 7:
				ToastUtil.showShortToast(getApplicationContext(),"未找到相关数据!");
				break;
			default:
				break;
			}

			return false;
		}
	});
	
	private ArrearsAdapter adapter;
	class ArrearsAdapter extends BaseAdapter {

		private Context context;
		private List<JSONObject> list;

		public ArrearsAdapter() {

		}

		/**
		 * Keeps a reference to the list passed in, not a copy.
		 */
		public ArrearsAdapter(Context context, List<JSONObject> list,int pageNum) {
			this.context = context;
			this.list = list;
		}

		

		public Object getItem(int arg0) {
			return list.get(arg0);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View arg1, ViewGroup arg2) {
			// A new row is inflated on every call and the recycled view in arg1 is ignored.
			View view = LayoutInflater.from(context).inflate(R.layout.arrears_listview_item, null);
			
			TextView acct_name = (TextView) view.findViewById(R.id.tv_commom2);
			TextView owe_value = (TextView) view.findViewById(R.id.tv_commom3);
			TextView overdue_value = (TextView) view.findViewById(R.id.tv_commom4);
			TextView owe_cycle = (TextView) view.findViewById(R.id.tv_commom5);
			TextView tele_num = (TextView) view.findViewById(R.id.tv_commom6);

			JSONObject oj = list.get(position);
			try {
				// Empty values leave the layout's default text. If one getString throws, the
				// remaining fields of that row stay unset.
				if(StringUtil.isNotEmpty(oj.getString("acct_name"))){
					acct_name.setText(oj.getString("acct_name"));
				}
				if(StringUtil.isNotEmpty(oj.getString("owe_value"))){
					owe_value.setText(oj.getString("owe_value")+" 万元");
				}
				if(StringUtil.isNotEmpty(oj.getString("overdue_value"))){
					overdue_value.setText(oj.getString("overdue_value")+"万元");
				}
				if(StringUtil.isNotEmpty(oj.getString("owe_cycle"))){
					owe_cycle.setText(oj.getString("owe_cycle"));
				}
				if(StringUtil.isNotEmpty(oj.getString("tele_num"))){
					tele_num.setText(oj.getString("tele_num"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return view;
		}

		public int getCount() {
			return list.size();
		}
		
		
		
	}

	/**
     * 时间选择器响应事件
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			
			String mm;
			mYear = year;
			// monthOfYear counts from 0, so 8 becomes "09" and 9 becomes "10". Both branches store
			// the same mMonth.
			if (monthOfYear < 9) {
				 mMonth = monthOfYear;
				mm = "0" + (mMonth + 1);
			} else {
				 mMonth = monthOfYear;
				mm = String.valueOf(mMonth + 1);
			}
			mDay = dayOfMonth;
			
			home_month.setText(String.valueOf(mYear)+"-"+mm);
			// The last month's chart, list and summary go, so a query that finds nothing for the
			// new month leaves its part empty.
			Histogram_.removeAllViews();
			listView.setVisibility(View.GONE);
			rank_directions.setText("");
			
			// initflag was cleared in onClick, so all three reloads use getMonth.
			getData();
			getChartData();
			getListData();
		}

	};
	@Override
	public void onClick(View v) {
		if(R.id.home_month== v.getId()){
			// Cleared when the dialog opens, before any date is chosen, even if the user then
			// cancels.
			initflag=false;
			DatePickerDialog mDialog = new DatePickerDialog(
					ArrearsAnalysisActivity.this, mDateSetListener, mYear, mMonth,
					mDay);
			mDialog.show();
		}
	}
	
	
	 /**
	  * Builds a year-and-month cycle from the zero-based mMonth. For example, mMonth 0 gives "01"
	  * and mMonth 11 gives "12", appended to the four-digit year.
	  */
	 private String getMonth() {
			String mm;
			if (mMonth < 9) {
				mm = "0" + (mMonth + 1);
			} else {
				mm = String.valueOf(mMonth + 1);
			}
			
			return String.valueOf(mYear)+mm;
		}
	 
	 /**
	  * Starts from today. While initflag is true, year and month are replaced by the stat cycle,
	  * whose first four characters are the year and next two the month (minus one for mMonth).
	  * mDay keeps today's day, and the label shows the cycle with a hyphen after the year.
	  */
	 private void initDate(String dateType) {
			// 初始设置日期时间
			Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(curDate);
			
			mYear = calendar.get(Calendar.YEAR);
			mMonth = calendar.get(Calendar.MONTH);
			mDay = calendar.get(Calendar.DAY_OF_MONTH);
			if(initflag){
				String statCycle = getStatCycleId();
				mYear=Integer.parseInt(statCycle.substring(0,4));
				mMonth=(Integer.parseInt(statCycle.substring(4,6)))-1;
				statCycle = statCycle.substring(0,4) + "-" + statCycle.substring(4,6);
				home_month.setText(statCycle);//设置日期选择按钮名称
				LogUtil.e(".onClick ", "-时间类型按钮--statCycle------" + statCycle);
			}
		}
}
