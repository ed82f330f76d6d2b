/*
 * Shows income figures for one statistics month as a table of up to three rows plus a chart, and
 * lets the user pick another month or jump to sibling screens. onCreate binds the views and sets
 * the default month through init and initDate, then getData runs the query on a worker thread,
 * turns each JSON object into a map and posts the array and the list to mHandler with code 6, or
 * code 7 when the reply is empty or anything fails. The handler runs on the main thread, fills the
 * b_, p_ and c_ rows from list entries 0, 1 and 2, and redraws the chart from the whole array. The
 * flag initflag decides whether getData queries the default stat cycle or the month held in mYear
 * and mMonth, which the date picker updates before each new query.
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

/**考核收入
 * 
 *
 */
public class AssessmentIncomeActivity extends JSONWadeActivity implements View.OnClickListener{

	private TextView directions;//图例说明
	private TextView home_month;//时间点选择
	private TextView tg_;
	private TextView tt_;
	private TextView cv_;
	/**
	 * Set only by the handler on message 6 and passed whole to the chart, so rows past the third
	 * still reach the chart even though the table shows three.
	 */
	private JSONArray array;
	
	private TextView b_phone_;//固定电话（万元）
	private TextView b_broadband_;//宽带（万元）
	private TextView b_tiyi_;//天翼（万元）
	private TextView b_ITV_;//ITV（万元）
	private TextView b_other_;//其它（万元）
	private TextView b_total_;//总收入（万元）

	private TextView p_phone_;//固定电话（万元）
	private TextView p_broadband_;//宽带（万元）
	private TextView p_tiyi_;//天翼（万元）
	private TextView p_ITV_;//ITV（万元）
	private TextView p_other_;//其它（万元）
	private TextView p_total_;//总收入（万元）

	private TextView c_phone_;//固定电话（万元）
	private TextView c_broadband_;//宽带（万元）
	private TextView c_tiyi_;//天翼（万元）
	private TextView c_ITV_;//ITV（万元）
	private TextView c_other_;//其它（万元）
	private TextView c_total_;//总收入（万元）
	
	private RelativeLayout Histogram;

	private String b_phone,b_broadband,b_tiyi,b_ITV,b_other,b_total;//第一行数据
	private String p_phone,p_broadband,p_tiyi,p_ITV,p_other,p_total;//第二行数据
	private String c_phone,c_broadband,c_tiyi,c_ITV,c_other,c_total;//第三行数据
    
    /**
     * Reused for each table row in turn; when the list has fewer rows it is null and that row
     * keeps whatever text it showed before.
     */
    private Map<String, Object> map;
    private ChartUtil chartUtil;//声明ChartUtil类对象
    private ProgressBar progressBar1;
    
    private List<Map<String, Object>> myData;
    /**
     * True until the month view is tapped; while true, initDate and getData use getStatCycleId,
     * afterwards getData uses getMonth. Nothing sets it back to true.
     */
    private Boolean initflag=true;
    //声明Handler类对象mHandler，并实现handleMessage方法
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 6:
                	
                	// The array is always [JSONArray, list of maps] in that order, as built in
                	// getData; both casts rely on it.
                	Object[] reply = (Object[]) msg.obj;
                	array = (JSONArray) reply[0];
                	myData = (List<Map<String, Object>>) reply[1];
                	// Code 6 is only sent for a non-empty array, so entry 0 exists; entries 1 and
                	// 2 are guarded by size checks below.
                	map = myData.get(0);
                	if(map!=null){
              			// Values come from optString, which gives an empty string for a missing
              			// key, so every key here holds a String and the cast cannot fail.
              			b_phone=(String) map.get("guhua");
            			b_phone_.setText(StringUtil.toZeroString(b_phone,"万元"));
            			
            			b_broadband=(String) map.get("kuandai");
            			b_broadband_.setText(StringUtil.toZeroString(b_broadband,"万元"));
            			
            			b_tiyi=(String) map.get("tianyi");
            			b_tiyi_.setText(StringUtil.toZeroString(b_tiyi,"万元"));
            			
            			b_ITV=(String) map.get("itv");
            			b_ITV_.setText(StringUtil.toZeroString(b_ITV,"万元"));
            			
            			b_other=(String) map.get("other");
            			b_other_.setText(StringUtil.toZeroString(b_other,"万元"));
            			
            			b_total=(String) map.get("total");
            			b_total_.setText(StringUtil.toZeroString(b_total,"万元"));
                	}
                	map = myData.size() > 1 ? myData.get(1) : null;
                	if(map!=null){
	
              			p_phone=(String) map.get("guhua");
            			p_phone_.setText(StringUtil.toZeroString(p_phone,"万元"));
            			
            			p_broadband=(String) map.get("kuandai");
            			p_broadband_.setText(StringUtil.toZeroString(p_broadband,"万元"));
            			
            			p_tiyi=(String) map.get("tianyi");
            			p_tiyi_.setText(StringUtil.toZeroString(p_tiyi,"万元"));
            			
            			p_ITV=(String) map.get("itv");
            			p_ITV_.setText(StringUtil.toZeroString(p_ITV,"万元"));
            			
            			p_other=(String) map.get("other");
            			p_other_.setText(StringUtil.toZeroString(p_other,"万元"));
            			
            			p_total=(String) map.get("total");
            			p_total_.setText(StringUtil.toZeroString(p_total,"万元"));
                	}
                	
                	map = myData.size() > 2 ? myData.get(2) : null;
                	if(map!=null){
                		
              			c_phone=(String) map.get("guhua");
            			c_phone_.setText(StringUtil.toZeroString(c_phone,"万元"));
            			
            			c_broadband=(String) map.get("kuandai");
            			c_broadband_.setText(StringUtil.toZeroString(c_broadband,"万元"));
            			
            			c_tiyi=(String) map.get("tianyi");
            			c_tiyi_.setText(StringUtil.toZeroString(c_tiyi,"万元"));
            			
            			c_ITV=(String) map.get("itv");
            			c_ITV_.setText(StringUtil.toZeroString(c_ITV,"万元"));
            			
            			c_other=(String) map.get("other");
            			c_other_.setText(StringUtil.toZeroString(c_other,"万元"));
            			
            			c_total=(String) map.get("total");
            			c_total_.setText(StringUtil.toZeroString(c_total,"万元"));
                	}
                	// Removing the old chart first makes a repeated query replace the chart
                	// instead of stacking a second one.
                	Histogram.removeAllViews();
        			chartUtil = new ChartUtil();
        			Histogram.addView(chartUtil.executeView(AssessmentIncomeActivity.this,null,array,"structure"));
                    break;
                case 7:
                	// Code 7 stands for both an empty reply and any exception in getData; table
                	// and chart keep their previous content.
                	ToastUtil.showShortToast(getApplicationContext(), "未找到相关数据!");
                	break;
            }
            // Returning false also lets the Handler's own handleMessage run, which does nothing
            // for a plain Handler.
            return false;
        }
    });



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contractor_home_);
		// Has to run before getData because it binds the views the handler writes to.
		init();
		Log.d("ee", "s---------------");
		getData();
		Log.d("tt", "e---------------");
		
		initMenu(this, 0);
		
		//总体顶部菜单点击事件
		RadioGroup group = (RadioGroup) this.findViewById(R.id.main_radio);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				int radioButtonId = group.getCheckedRadioButtonId();
				
				RadioButton rb = (RadioButton)AssessmentIncomeActivity.this.findViewById(radioButtonId);  
				 
				String radioName=rb.getText().toString();

				// These branches start the other screen without finish, so this activity stays on
				// the back stack, unlike the indicator menu below.
				if("总体".equals(radioName)){
					// 当前页面，无需跳转
				}else if("发展".equals(radioName)){
					
					Intent myIntent = new Intent();
					myIntent.setClass(AssessmentIncomeActivity.this, ManagerDevelopViewActivity.class);
					AssessmentIncomeActivity.this.startActivity(myIntent);
				}else if("变动".equals(radioName)){
					
					Intent myIntent = new Intent();
					myIntent.setClass(AssessmentIncomeActivity.this, ManagerChangeViewActivity.class);
					AssessmentIncomeActivity.this.startActivity(myIntent);
				}
			}
		});
		
		//指标切换菜单点击事件
		RadioGroup group2 = (RadioGroup) this.findViewById(R.id.groupid2);
		group2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				int radioButtonId = group.getCheckedRadioButtonId();
				
				RadioButton rb = (RadioButton)AssessmentIncomeActivity.this.findViewById(radioButtonId);  
				
				Log.d("--------", rb.getText().toString());
				
				String radioName=rb.getText().toString();
				
				
				
				// radioName was read before this, so the jump below still follows the user's tap;
				// the check change fires this listener again with b_income selected.
				RadioButton rb2=(RadioButton)AssessmentIncomeActivity.this.findViewById(R.id.b_income);
				
				rb2.setChecked(true);
				
				if("考核收入".equals(radioName)){
					// 当前页面，无需跳转
				}else if("用户到达".equals(radioName)){
					
					Intent intent = new Intent(AssessmentIncomeActivity.this, UserArriveActivity.class);
    				AssessmentIncomeActivity.this.startActivity(intent);
					// finish closes this screen, so the indicator screens replace one another
					// rather than piling up.
					AssessmentIncomeActivity.this.finish();
				}else if("欠费分析".equals(radioName)){
					
					Intent intent = new Intent(AssessmentIncomeActivity.this, ArrearsAnalysisActivity.class);
    				AssessmentIncomeActivity.this.startActivity(intent);
					AssessmentIncomeActivity.this.finish();
				}else{
					
					// Any label other than the three matched above opens CostAnalysisActivity.
					Intent intent = new Intent(AssessmentIncomeActivity.this, CostAnalysisActivity.class);
    				AssessmentIncomeActivity.this.startActivity(intent);
					AssessmentIncomeActivity.this.finish();
			
				}
			}
		});
	}
	

	private void init() {
	    directions = (TextView) this.findViewById(R.id.directions_);
	    home_month = (TextView) this.findViewById(R.id.home_month);
		tg_ = (TextView) this.findViewById(R.id.tg_);
		tt_ = (TextView) this.findViewById(R.id.tt_);
		cv_ = (TextView) this.findViewById(R.id.cv_);
		b_phone_ = (TextView) this.findViewById(R.id.b_phone_);
		b_broadband_ = (TextView) this.findViewById(R.id.b_broadband_);
		b_tiyi_ = (TextView) this.findViewById(R.id.b_tiyi_);
		b_ITV_ = (TextView) this.findViewById(R.id.b_ITV_);
		b_other_ = (TextView) this.findViewById(R.id.b_other_);
		b_total_ = (TextView) this.findViewById(R.id.b_total_);

		p_phone_ = (TextView) this.findViewById(R.id.p_phone_);
		p_broadband_ = (TextView) this.findViewById(R.id.p_broadband_);
		p_tiyi_ = (TextView) this.findViewById(R.id.p_tiyi_);
		p_ITV_ = (TextView) this.findViewById(R.id.p_ITV_);
		p_other_ = (TextView) this.findViewById(R.id.p_other_);
		p_total_ = (TextView) this.findViewById(R.id.p_total_);

		c_phone_ = (TextView) this.findViewById(R.id.c_phone_);
		c_broadband_ = (TextView) this.findViewById(R.id.c_broadband_);
		c_tiyi_ = (TextView) this.findViewById(R.id.c_tiyi_);
		c_ITV_ = (TextView) this.findViewById(R.id.c_ITV_);
		c_other_ = (TextView) this.findViewById(R.id.c_other_);
		c_total_ = (TextView) this.findViewById(R.id.c_total_);
		
		Histogram = (RelativeLayout) this.findViewById(R.id.Histogram);
		progressBar1 =  (ProgressBar) this.findViewById(R.id.progressBar1);
		
	    // The activity itself handles the tap in onClick, which opens the month picker.
	    home_month.setOnClickListener(this);
		
		// Must follow the binding of home_month, since initDate writes the default month into it.
		initDate("yyyy-MM");
	}
	
    private void getData() {
        new Thread() {
            public void run() {
                super.run();
                // statCycle is in yyyyMM form from either source; the values are joined into the
                // query without encoding.
                String statCycle=null;
                if (initflag) {
                	statCycle=getStatCycleId();
                } else {
                	statCycle=getMonth();
                }
                try {
                    String result = getBody("JSONOverallRevenue?queryType=QueryOverall&areaID="+getAreaID()+"&latnID="+getLatnId()+"&statcycleId="+statCycle+"&sType=ios");
                    
                    // Handed to the handler with the message, which reads it later to draw the chart.
                    JSONArray array = new JSONArray(result);

                    // Local list and array shadow the fields; the handler copies them into the
                    // fields from the message, so the worker never writes shared state.
                    List<Map<String, Object>> myData = new ArrayList<Map<String, Object>>();
                    
                    // An empty array is treated like a failure and sends code 7.
                    if (array.length()>0) {
                    	 
                    	// 逐条解析返回的收入数据
                        for (int i = 0; i < array.length(); i++) {
  
                            Map<String, Object> map = new HashMap<String, Object>();
                            
                            // An element that is not an object throws ClassCastException here,
                            // which the catch turns into code 7.
                            JSONObject obj = (JSONObject) array.get(i);
                            
                            map.put("type", obj.optString("type"));
                            map.put("guhua", obj.optString("guhua"));
                            map.put("kuandai", obj.optString("kuandai"));
                            map.put("tianyi", obj.optString("tianyi"));
                            map.put("itv", obj.optString("itv"));
                            map.put("other", obj.optString("other"));
                            map.put("total", obj.optString("total"));
  
                            myData.add(map);  
                        }
                        
                        Message msg = new Message();
                        msg.what=6;
                        // Order matters: the handler reads the array at index 0 and the list at
                        // index 1.
                        msg.obj = new Object[]{array, myData};
                        mHandler.sendMessage(msg);
                	}else{
                		Message msg = new Message();
                		msg.what=7;
                        mHandler.sendMessage(msg);
                	}
                    
                } catch (Exception e) {
                    e.printStackTrace();
                    // Request, JSON parsing and cast failures all end here, so the user sees the
                    // same toast as for no data.
                    Message msg = new Message();
            		msg.what=7;
                    mHandler.sendMessage(msg);
                }
            }
        }.start();
    }

	 /** 声明日期变量*/
    private int mYear;
    /**
     * Zero-based month, as Calendar and DatePickerDialog use; getMonth and onDateSet add 1 when
     * formatting.
     */
    private int mMonth;    
    /**
     * Set to today's day by initDate and used only to preset the picker.
     */
    private int mDay;

	public void onClick(View v) {
			if (R.id.home_month == v.getId()) {
				// Cleared as soon as the picker opens, even if it is cancelled, though a new query
				// only starts from onDateSet.
				initflag=false;
				DatePickerDialog mDialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
				mDialog.show();
		}
	}
	
	// 设置日期
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {  
        public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {     
            mYear = year;
            String mm;
			// Indexes below 9 get a leading zero: monthOfYear 8 gives "09", 9 gives "10".
			if (monthOfYear < 9) {
				mMonth = monthOfYear;
				mm = "0"+(mMonth + 1);
			} else {
				mMonth = monthOfYear;
				mm = mMonth + 1 +"";
			}
            mDay = dayOfMonth;
            //显示所选年月
            home_month.setText(new StringBuilder().append(mYear).append("-").append(mm).toString());
            // initflag is already false here, so getData queries the month just stored.
            getData();
        }
    };

	/**
	 * Builds the yyyyMM statcycleId from mYear and zero-based mMonth; mMonth 0 becomes "01" after
	 * the four-digit year.
	 */
	private String getMonth() {
		String mm;
		if (mMonth < 9) {
			mm = "0"+(mMonth + 1);
		} else {
			mm = mMonth + 1 +"";
		}
		//将所选年月拼装成查询参数
		return new StringBuilder().append(mYear).append(mm).toString();
	}

	/**
	 * Starts from today's date, then, while initflag is true, replaces year and month with the
	 * stat cycle; mDay keeps today's value.
	 */
	private void initDate(String dateType) {
		final Date currentTime = new Date();
		final Calendar mycalendar = Calendar.getInstance();
		mycalendar.setTime(currentTime);
		mYear = mycalendar.get(Calendar.YEAR);
		mMonth = mycalendar.get(Calendar.MONTH);
		mDay = mycalendar.get(Calendar.DAY_OF_MONTH);
		//初始化默认时间
		if (initflag) {
			String statCycle=getStatCycleId();
			// Reads the stat cycle as yyyyMM: four year characters, then two month characters
			// lowered by 1 for zero-based storage; a value shorter than six characters makes
			// substring throw.
			mYear = Integer.parseInt(statCycle.substring(0, 4));
			mMonth = Integer.parseInt(statCycle.substring(4, 6))-1;
			// Display form is yyyy-MM, matching what onDateSet writes later.
			statCycle=statCycle.substring(0, 4)+"-"+statCycle.substring(4, 6);
			home_month.setText(statCycle);
			LogUtil.e(".onClick ", "-时间类型按钮--statCycle------" + statCycle);
			
		}
		
	}

	

}
