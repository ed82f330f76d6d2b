/*
 * Shows a four-tab overview screen (assessment income, user arrival, arrears analysis, cost
 * analysis) for one billing month and draws each tab's figures and charts. Each tab's loader
 * starts a worker thread that calls the inherited getBody with a query path, parses the reply into
 * a JSONArray, and posts a Message to that tab's Handler, which updates the views on the main
 * thread. Worker threads and handlers share data through fields such as myData, array1 to array3
 * and costAnalyseArray. The only exception is user arrival, which hands its arrays over inside the
 * message. The billing month comes from getStatCycleId until the month label is first clicked.
 * After that it comes from getMonth, which is fed by the date picker, and picking a date reloads
 * only the visible tab.
 */
package com.valvalio.appclient.activity.contract;

import android.app.DatePickerDialog;
import android.content.Context;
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
import android.widget.ScrollView;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener only for the month label registered in init; onClick ignores every
 * other view id.
 */
public class OverallViewActivity extends JSONWadeActivity implements View.OnClickListener{

	ScrollView assessment_income;
	ScrollView serv_arrive;
	RelativeLayout own_analyse;
	RelativeLayout cost_analyse;
	private TextView select_month;
	private int mYear;
	private int mMonth;
	private int mDay;
	/**
	 * Chooses the month source for every loader: true means the inherited getStatCycleId, false
	 * means getMonth. It is set to false in onClick and never set back to true.
	 */
	private Boolean initflag=true;
	RadioButton assess_income_radio;
	RadioButton serv_arrive_radio;
	RadioButton own_analyse_radio;
	RadioButton cost_analyse_radio;
	
	/**
	 * QTypeOne and QTypeTwo are used both as the QType query parameter and as the chart type
	 * handed to ChartUtil for arrayOne and arrayTwo; QType4Text only appears in a query.
	 */
	private String QTypeOne="queryUserArrive";
	private String QTypeTwo="querySmartphoneRanking";
	private String QType4Text="queryUserArriveGrowth";
	/**
	 * Written only by the user arrival worker thread, which stores the month it is about to query
	 * here.
	 */
	private String statCycle;
	private JSONArray array4Text;
	/**
	 * array1, array2 and array3 are assigned by the three arrears worker threads and read by
	 * ownAnalyseHandler once the matching message arrives.
	 */
	private JSONArray array1;
	private JSONArray array2;
	private JSONArray array3;
	/**
	 * Shared between the assessment income worker, which reuses it as its loop row, and the
	 * handler, which reuses it to read rows 0 to 2.
	 */
	private Map<String, Object> map;
	private List<JSONObject> listData;
	/**
	 * Must match a RadioButton label exactly; the date listener compares it with the same literals
	 * that the tab listener uses.
	 */
	private String currentSelectTarget = "考核收入";
	private RelativeLayout pictureContentOne;
	private  RelativeLayout pictureContentTwo;
	private  ProgressBar pRelativeLayoutOne;
	private  ProgressBar pRelativeLayoutTwo;
	private TextView userArriveInfoText;//用户到达
	private TextView rank_directions;//欠费分析
	private TextView rank_direction;//成本分析
	private  ListView listView;
	private JSONArray costAnalyseArray;
	private RelativeLayout picture;
	
	/**
	 * Rebuilt on every assessment income request, with one map per server row in server order; the
	 * handler relies on that order.
	 */
	private List<Map<String, Object>> myData;
	private JSONArray assessIncomeArray;
	private String b_phone;
	private String b_broadband;
	private String b_tiyi;
	private String b_ITV;
	private String b_other;
	private String b_total;
	private String p_phone;
	private String p_broadband;
	private String p_tiyi;
	private String p_ITV;
	private String p_other;
	private String p_total;
	private String c_phone;
	private String c_broadband;
	private String c_tiyi;
	private String c_ITV;
	private String c_other;
	private String c_total;
	private ProgressBar assessIncomeProgressBar;
	private ProgressBar ownAnalyseProgressBar;
	private ProgressBar costAnalyseProgressBar;
	private OwnAnalyseAdapter ownAnalyseAdapter;
	
	private TextView directions;
	private  RelativeLayout Histogram;
	private  RelativeLayout Histogram_;
	
	private TextView cv_;
	private TextView b_phone_;
	private TextView b_broadband_;
	private TextView b_tiyi_;
	private TextView b_ITV_;
	private TextView b_other_;
	private TextView b_total_;
	private TextView p_phone_;
	private TextView p_broadband_;
	private TextView p_tiyi_;
	private TextView p_ITV_;
	private TextView p_other_;
	private TextView p_total_;
	private TextView c_phone_;
	private TextView c_broadband_;
	private TextView c_tiyi_;
	private TextView c_ITV_;
	private TextView c_other_;
	private TextView c_total_;
	private TextView tg_;
	private TextView tt_;
	
	
	
	private ChartUtil chartUtil;
	/**
	 * Main-thread copies of the user arrival charts' data, replaced only when a message carries a
	 * non-null obj.
	 */
	private JSONArray arrayOne;
	private JSONArray arrayTwo;
	/**
	 * Tags each reply with msg.arg1 so that it can be matched against servArriveSeq.
	 */
	private Handler servArriveHandler;
	// 最近一次用户到达请求的序号
	private int servArriveSeq;
	private Handler assessmentIncomeHandler;
	private Handler ownAnalyseHandler;
	private Handler costAnalyseHandler;
	private ListView listview_c;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.overyall_view_layout);
		// The views must be bound before the handlers are created and before the first request,
		// because every handler writes straight into these fields.
		init();
		initAssessmentIncome();
		initServArrive();
		initOwnAnalyse();
		initCostAnalyse();
		//设置群组监听
  	  RadioGroup radioGroup2=(RadioGroup)findViewById(R.id.groupid2);
  	  radioGroup2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
		
		@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Uses the checked id rather than checkedId, which gives the same button once the
			// check has changed.
			RadioButton rb = (RadioButton)findViewById(group.getCheckedRadioButtonId());
			String  radioName=rb.getText().toString();
			// The date listener reads this label to reload only the visible tab. An
			// unmatched label reaches the listener's final else branch, which loads cost analysis.
			currentSelectTarget=radioName;
			
			if("考核收入".equals(radioName)){
				assessment_income.setVisibility(View.VISIBLE);
				serv_arrive.setVisibility(View.GONE);
				own_analyse.setVisibility(View.GONE);
				cost_analyse.setVisibility(View.GONE);
				//初始化考核收入界面
				getAssessmentIncomeData();

				
			}else if("用户到达".equals(radioName)){
				assessment_income.setVisibility(View.GONE);
				serv_arrive.setVisibility(View.VISIBLE);
				own_analyse.setVisibility(View.GONE);
				cost_analyse.setVisibility(View.GONE);
				//初始化用户到达
				getServArriveData();

			}else if("欠费分析".equals(radioName)){
				assessment_income.setVisibility(View.GONE);
				serv_arrive.setVisibility(View.GONE);
				own_analyse.setVisibility(View.VISIBLE);
				cost_analyse.setVisibility(View.GONE);
				// Starts three independent requests, each with its own message code (6, 1, 2), so
				// the summary, the chart and the list can arrive in any order.
				getOwnAnalyseData();
				getOwnAnalyseChartData();
				getOwnAnalyseListData();
			}else{
				assessment_income.setVisibility(View.GONE);
				serv_arrive.setVisibility(View.GONE);
				own_analyse.setVisibility(View.GONE);
				cost_analyse.setVisibility(View.VISIBLE);
				getCostAnalyseData();
			}
			}
		});
  	  
  	  //收入考核
  	  assessmentIncomeHandler = new Handler( new Handler.Callback(){

  		@Override
  		public boolean handleMessage(Message msg) {

  			switch( msg.what ){
  			
  			case 6:
  				// Rows are read by position: row 0 fills the b_ fields, row 1 the p_ fields and
  				// row 2 the c_ fields. A row the server does not return leaves its fields as
  				// they were.
  				map = myData.get(0);
  				if(map != null){
  				 b_phone = (String) map.get("guhua");
  				b_phone_.setText(StringUtil.toZeroString(b_phone,"万元"));
  				 b_broadband = (String) map.get("kuandai");
  				b_broadband_.setText(StringUtil.toZeroString(b_broadband,"万元"));
 				 b_tiyi = (String) map.get("tianyi");
 				b_tiyi_.setText(StringUtil.toZeroString(b_tiyi,"万元"));
 				 b_ITV = (String) map.get("itv");
 				b_ITV_.setText(StringUtil.toZeroString(b_ITV,"万元"));
 				 b_other = (String) map.get("other");
 				b_other_.setText(StringUtil.toZeroString(b_other,"万元"));
 				b_total = (String) map.get("total");
 				b_total_.setText(StringUtil.toZeroString(b_total,"万元"));
  				}
  			
  				map = myData.size() > 1 ? myData.get(1) : null;
  				if(map != null){
  				 p_phone = (String) map.get("guhua");
  				p_phone_.setText(StringUtil.toZeroString(p_phone,"万元"));
  				 p_broadband = (String) map.get("kuandai");
  				p_broadband_.setText(StringUtil.toZeroString(p_broadband,"万元"));
 				 p_tiyi = (String) map.get("tianyi");
 				p_tiyi_.setText(StringUtil.toZeroString(p_tiyi,"万元"));
 				 p_ITV = (String) map.get("itv");
 				p_ITV_.setText(StringUtil.toZeroString(p_ITV,"万元"));
 				 p_other = (String) map.get("other");
 				p_other_.setText(StringUtil.toZeroString(p_other,"万元"));
 				p_total = (String) map.get("total");
 				p_total_.setText(StringUtil.toZeroString(p_total,"万元"));
  				}
  			
  				map = myData.size() > 2 ? myData.get(2) : null;
  				if(map != null){
  				 c_phone = (String) map.get("guhua");
  				c_phone_.setText(StringUtil.toZeroString(c_phone,"万元"));
  				 c_broadband = (String) map.get("kuandai");
  				c_broadband_.setText(StringUtil.toZeroString(c_broadband,"万元"));
 				 c_tiyi = (String) map.get("tianyi");
 				c_tiyi_.setText(StringUtil.toZeroString(c_tiyi,"万元"));
 				 c_ITV = (String) map.get("itv");
 				c_ITV_.setText(StringUtil.toZeroString(c_ITV,"万元"));
 				 c_other = (String) map.get("other");
 				c_other_.setText(StringUtil.toZeroString(c_other,"万元"));
 				c_total = (String) map.get("total");
 				c_total_.setText(StringUtil.toZeroString(c_total,"万元"));
  				}
  				// Old chart views are cleared before the new one is added, so repeated month
  				// changes do not stack charts inside the container.
  				Histogram.removeAllViews();
  				
  				chartUtil = new ChartUtil();
  				// The whole server array is handed to the chart, not only the three rows shown in
  				// the text fields.
  				Histogram.addView(chartUtil.executeView(OverallViewActivity.this, null, assessIncomeArray,"structure"));
  				break;
  			// Sent both when the server returns an empty array and when fetching or parsing
  			// throws; the text fields keep their previous values.
  			case 7:
  				ToastUtil.showShortToast(getApplicationContext(),"未找到相关数据!");
  				break;
  			}
  			return false;
  		}
  	  });
  	  
	 //用户到达
  	  servArriveHandler = new Handler(){

  		@Override
  		public void handleMessage(Message msg) {
  			super.handleMessage(msg);
  			// Drops replies from older requests. For example, if the month is changed twice
  			// quickly, seq 1 and seq 2 are both in flight and servArriveSeq is 2, so a late reply
  			// tagged 1 is ignored and cannot overwrite the newer charts.
  			if (msg.arg1 != servArriveSeq) {
  				return;
  			}
  			// On the exception path msg.obj is null, so the three fields keep the arrays from the
  			// last accepted reply.
  			if (msg.obj != null) {
  				JSONArray[] result = (JSONArray[]) msg.obj;
  				arrayOne = result[0];
  				arrayTwo = result[1];
  				array4Text = result[2];
  			}
  			// Joins each element as type, report_value and "%", separated by commas. For example,
  			// [{type:"A",report_value:"3"},{type:"B",report_value:"-1"}] gives "A3%,B-1%". An
  			// element missing a key stops at that key and gets no trailing comma.
  			if(array4Text!=null&&array4Text.length()>0){
  				StringBuffer outputText=new StringBuffer();
  				for (int i = 0; i < array4Text.length(); i++) {
					try {
						JSONObject obj=array4Text.getJSONObject(i);
						outputText.append(obj.getString("type"));
						outputText.append(obj.getString("report_value"));
						outputText.append("%");
						if(i<(array4Text.length()-1)){
							outputText.append(",");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
  				userArriveInfoText.setText("  较上月，"+outputText.toString());
  			}else{
  				// Used when there is no growth data at all, including a reply whose growth array
  				// is empty.
  				userArriveInfoText.setText("   较上月，天翼到达净增无数据；宽带到达净增无数据；ITV净增无数据；智能机销量净增无数据；");
  			}
  			
  			 
  			  
  			switch( msg.what){
  			case -1:
  				pRelativeLayoutOne.setVisibility(View.GONE);
  				pRelativeLayoutTwo.setVisibility(View.GONE);
  				pictureContentOne.removeAllViews();
  				pictureContentTwo.removeAllViews();
  				ToastUtil.showShortToast(getApplicationContext(),"未找到相关数据!");
  				break;
  			// Both charts have data; removeAllViews also takes out the progress bars that
  			// getServArriveData placed in the containers.
  			case 1:
	
  				pictureContentOne.removeAllViews();
  				pictureContentTwo.removeAllViews();
  				
  				chartUtil = new ChartUtil();
  				pictureContentOne.addView(chartUtil.executeView(OverallViewActivity.this, null, arrayOne, QTypeOne));
  				pictureContentTwo.addView(chartUtil.executeView(OverallViewActivity.this, null, arrayTwo, QTypeTwo));
  				break;
  			// Only the arrival chart has data, so the ranking container is emptied and its
  			// progress bar is hidden.
  			case 2:
  				pictureContentOne.removeAllViews();
 
  				chartUtil = new ChartUtil();
  				pictureContentOne.addView(chartUtil.executeView(OverallViewActivity.this, null, arrayOne, QTypeOne));
  				pRelativeLayoutTwo.setVisibility(View.GONE);
  				pictureContentTwo.removeAllViews();
  				ToastUtil.showShortToast(getApplicationContext(),"无智能机销售排名相关数据!");
  				break;
  			// Only the ranking chart has data; this mirrors case 2 for the first container.
  			case 3:
  				pictureContentTwo.removeAllViews();
 
  				chartUtil = new ChartUtil();
  				pictureContentTwo.addView(chartUtil.executeView(OverallViewActivity.this, null, arrayTwo, QTypeTwo));
  				pRelativeLayoutOne.setVisibility(View.GONE);
  				pictureContentOne.removeAllViews();
  				ToastUtil.showShortToast(getApplicationContext(),"无用户到达量相关数据!");
  				break;
  			// Neither array had rows, or the request failed; both containers are emptied so no
  			// stale chart remains.
  			case 7:
  				pRelativeLayoutOne.setVisibility(View.GONE);
  				pRelativeLayoutTwo.setVisibility(View.GONE);
  				pictureContentOne.removeAllViews();
  				pictureContentTwo.removeAllViews();
  				ToastUtil.showShortToast(getApplicationContext(),"未找到相关数据!");
  				break;
  			}
  		}
  		  
  	  };
  	  
  	  //欠费分析
  	  ownAnalyseHandler = new Handler(new Handler.Callback(){

  		@Override
  		public boolean handleMessage(Message msg) {

  			switch( msg.what ){
  			

  			
  			// array2 is non-empty here because the chart worker sends 1 only for a non-empty
  			// reply.
  			case 1:
  				Log.d("------------11", array2.toString());

  				Histogram_.removeAllViews();
  				
  				chartUtil = new ChartUtil();
  				Histogram_.addView(chartUtil.executeView(OverallViewActivity.this, null, array2,"arrearsGrid"));
  				break;
  			// A new adapter is built over the current listData on every reply instead of the old
  			// one being updated.
  			case 2:
  				ownAnalyseAdapter = new OwnAnalyseAdapter(OverallViewActivity.this, listData, 1);
  				listView.setAdapter(ownAnalyseAdapter);
  				listView.setVisibility(View.VISIBLE);
  				break;
  			// Reads only the first row. For example, lastArrears "12", arrearsRecovery "9" and
  			// recoveredAmounts "75" give " 上月欠费金额:12,已回收:9,回收率:75%".
  			case 6:
  				try {
					if(array1.length()>0){
						 JSONObject obj=(JSONObject)array1.get(0);
						String desc=" 上月欠费金额:"+obj.optString("lastArrears")+",已回收:"+obj.optString("arrearsRecovery")+",回收率:"+obj.optString("recoveredAmounts")+"%";
						rank_directions.setText(desc);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
  				break;
  			// Any one of the three arrears requests can send this, so one month change can show up
  			// to three toasts.
  			case 7:
  				ToastUtil.showShortToast(getApplicationContext(),"未找到相关数据!");
  				break;
  			}
  			return false;
  		}
  	  });
  	  
  	 //成本分析
  	  costAnalyseHandler = new Handler(new Handler.Callback(){

  		@Override
  		public boolean handleMessage(Message msg) {

  			costAnalyseProgressBar.setVisibility(View.GONE);
  			
  			switch( msg.what ){
  			
  			case 1:
  				View v = null;
  				ChartUtil chart = new ChartUtil();
  				v = chart.executeView(OverallViewActivity.this, null, costAnalyseArray, "costAnalysis");

  				picture.removeAllViews();
  				picture.addView(v);
  				try {
					if(costAnalyseArray.length()>0){
						 JSONObject obj=(JSONObject)costAnalyseArray.get(0);
						// Built from the first row only. For example, costNet "5" and salesNet
						// "-2" give "…终端成本较上月净增5%,终端销量较上月净增-2%;".
						String desc="   较上月，终端成本较上月净增"+obj.optString("costNet")+"%,终端销量较上月净增"+obj.optString("salesNet")+"%;";
						rank_direction.setText(desc);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
  				break;
  			// Resets the text to zero growth and still redraws the chart from the current
  			// costAnalyseArray. That is the empty array when the server returned no rows, or the
  			// previous value when the request failed before assignment.
  			case 7:
  				ToastUtil.showShortToast(getApplicationContext(),"未找到相关数据!");
  				String desc="   较上月，终端成本较上月净增0%,终端销量较上月净增0%;";
  				rank_direction.setText(desc);
  				View v1 = null;
  				ChartUtil chart1 = new ChartUtil();
  				v1 = chart1.executeView(OverallViewActivity.this, null, costAnalyseArray, "costAnalysis");

  				picture.removeAllViews();
  				picture.addView(v1);
  				break;
  			}
  			return false;
  		}
  	  });
    	// Loads the first tab explicitly, and only after all four handlers exist, because the
    	// worker thread posts to assessmentIncomeHandler.
    	getAssessmentIncomeData();
	  }
	/**
	 * 绑定控件、元素
	 */
	private void init(){
		assessment_income = (ScrollView)findViewById(R.id.assessment_income);
		serv_arrive = (ScrollView)findViewById(R.id.serv_arrive);
		own_analyse = (RelativeLayout)findViewById(R.id.own_analyse);
		cost_analyse = (RelativeLayout)findViewById(R.id.cost_analyse);
		
		select_month = (TextView)findViewById(R.id.select_month);
		select_month.setOnClickListener(this);
		initDate("yyyy-MM");
		
		assess_income_radio = (RadioButton)findViewById(R.id.assess_income_radio);
		serv_arrive_radio = (RadioButton)findViewById(R.id.serv_arrive_radio);
		own_analyse_radio = (RadioButton)findViewById(R.id.own_analyse_radio);
		cost_analyse_radio = (RadioButton)findViewById(R.id.cost_analyse_radio);
		
		// This check happens before onCreate attaches the group listener, so it fires no tab
		// change. That is why onCreate requests the assessment income data itself, and why
		// currentSelectTarget starts as this panel's label.
		assess_income_radio.setChecked(true);
		
		
	}
	
		/**
		 * Binds the assessment income text views, whose names follow the b_, p_ and c_ row
		 * prefixes used by the handler, plus the chart container.
		 */
		private void initAssessmentIncome(){
			directions = (TextView) findViewById(R.id.directions_);
			
			tg_ = (TextView) findViewById(R.id.tg_);
			tt_ = (TextView) findViewById(R.id.tt_);
			cv_ = (TextView) findViewById(R.id.cv_);
			b_phone_ = (TextView) findViewById(R.id.b_phone_);
			b_broadband_ = (TextView) findViewById(R.id.b_broadband_);
			b_tiyi_ = (TextView) findViewById(R.id.b_tiyi_);
			b_ITV_ = (TextView) findViewById(R.id.b_ITV_);
			b_other_ = (TextView) findViewById(R.id.b_other_);
			b_total_ = (TextView) findViewById(R.id.b_total_);
			p_phone_ = (TextView) findViewById(R.id.p_phone_);
			p_broadband_ = (TextView) findViewById(R.id.p_broadband_);
			p_tiyi_ = (TextView) findViewById(R.id.p_tiyi_);
			p_ITV_ = (TextView) findViewById(R.id.p_ITV_);
			p_other_ = (TextView) findViewById(R.id.p_other_);
			p_total_ = (TextView) findViewById(R.id.p_total_);
			c_phone_ = (TextView) findViewById(R.id.c_phone_);
			c_broadband_ = (TextView) findViewById(R.id.c_broadband_);
			c_tiyi_ = (TextView) findViewById(R.id.c_tiyi_);
			c_ITV_ = (TextView) findViewById(R.id.c_ITV_);
			c_other_ = (TextView) findViewById(R.id.c_other_);
			c_total_ = (TextView) findViewById(R.id.c_total_);
			Histogram=(RelativeLayout) findViewById(R.id.Histogram);
			
			
			
             assessIncomeProgressBar=(ProgressBar) findViewById(R.id.assessIncomeProgressBar);

	}
		
		private void initServArrive(){
			userArriveInfoText=(TextView) findViewById(R.id.user_arrive_info);
			pictureContentOne=(RelativeLayout) findViewById(R.id.picture_content_one);
			pictureContentTwo=(RelativeLayout) findViewById(R.id.picture_content_two);
			pRelativeLayoutOne=(ProgressBar) findViewById(R.id.progressBar_one);
			pRelativeLayoutTwo=(ProgressBar) findViewById(R.id.progressBar_two);
			
		}
		
		private void initOwnAnalyse(){

			Histogram_=(RelativeLayout) findViewById(R.id.Histogram_);

			ownAnalyseProgressBar=(ProgressBar) findViewById(R.id.ownAnalyseProgressBar);
			rank_directions=(TextView) findViewById(R.id.rank_directions);
			listView=(ListView) findViewById(R.id.listview_c);
		}
	
		private void initCostAnalyse(){
			rank_direction=(TextView) findViewById(R.id.rank_direction);
			picture=(RelativeLayout) findViewById(R.id.picture);
			costAnalyseProgressBar=(ProgressBar) findViewById(R.id.costAnalyseProgressBar);
		}

	/**
	 * Runs the request off the main thread because getBody is called synchronously. It reports 6
	 * with myData filled, or 7 on an empty reply or any exception.
	 */
	private void getAssessmentIncomeData(){
  		new Thread(){
  			public void run() {
  				super.run();
  			
  				// Read on the worker thread, so a month picked while the request is being built
  				// may or may not be included.
  				String statCycle=null;
  				if(initflag){
  					statCycle=OverallViewActivity.this.getStatCycleId();
  				}else{
  					statCycle=OverallViewActivity.this.getMonth();
  				}
  				
  				
  				try {
  					String body = getBody("JSONOverallRevenue?queryType=QueryOverall&areaID="+OverallViewActivity.this.getAreaID()+"&latnID="+OverallViewActivity.this.getLatnId()+"&statcycleId=" + statCycle + "&sType=ios"); 	
  					
  					assessIncomeArray = new JSONArray(body);
  					
  					myData = new ArrayList<Map<String,Object>>();
  					if( assessIncomeArray.length() > 0 ){
  						
  						
  						for( int i=0; i<assessIncomeArray.length(); i++ ){
  							// optString turns a missing key into an empty string, so every map
  							// holds all seven keys.
  							map = new HashMap<String, Object>();
  							JSONObject obj = (JSONObject)assessIncomeArray.get(i);
  							
  							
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
  						msg.what = 6;
  						assessmentIncomeHandler.sendMessage(msg);
  					}else{
  						Message msg = new Message();
  						msg.what = 7;
  						assessmentIncomeHandler.sendMessage(msg);
  					}
  				} catch (Exception e) {
  					e.printStackTrace();
  					Message msg = new Message();
					msg.what = 7;
					assessmentIncomeHandler.sendMessage(msg);
  				}
  			}
  		}.start();
  		
  		
  	}

	//考核收入结束
	
	
	/**
	 * 获取用户到达服务器数据
	 */

	private void getServArriveData(){
		 LogUtil.d(getClass()+".getServArriveData ", "---------");
		 //加载图片等待进度条
		   
		  pictureContentOne.removeAllViews();
		  pictureContentTwo.removeAllViews();
		  pictureContentOne.addView(pRelativeLayoutOne);
		  pictureContentTwo.addView(pRelativeLayoutTwo);
		  
	  		// Taken before the thread starts so that each worker carries its own request number
	  		// for the handler to compare.
	  		final int seq = ++servArriveSeq;
	  		new Thread(){
	  			public void run() {
	  				super.run();
	  			
	  				try {
	  					
	  					if(initflag){
	  						statCycle=OverallViewActivity.this.getStatCycleId();
	  					}else{
	  						statCycle=OverallViewActivity.this.getMonth();
	  					}
	  					String bodyOne = getBody("JSONUserArriveServlet?QType="+QTypeOne+"&areaId="+OverallViewActivity.this.getAreaID()+"&latnId="+OverallViewActivity.this.getLatnId()+"&statCycle="+statCycle+"&sType=ios"); 	
	  					String bodyTwo = getBody("JSONUserArriveServlet?QType="+QTypeTwo+"&areaId="+OverallViewActivity.this.getAreaID()+"&latnId="+OverallViewActivity.this.getLatnId()+"&statCycle="+statCycle+"&sType=ios"); 	
	  					String body4Text = getBody("JSONUserArriveServlet?QType="+QType4Text+"&areaId="+OverallViewActivity.this.getAreaID()+"&statCycle="+statCycle+"&sType=ios");
	  					
	  					// These locals shadow the fields on purpose: the arrays reach the main
	  					// thread only through msg.obj, so a discarded stale reply never touches
	  					// the fields.
	  					JSONArray arrayOne = new JSONArray(bodyOne);
	  					JSONArray arrayTwo = new JSONArray(bodyTwo);
	  					JSONArray array4Text = new JSONArray(body4Text);
	  					Log.d("userArrive","arrayOne.length="+arrayOne.length()+",arrayTwo.length()="+arrayTwo.length()+",array4Text.length()="+array4Text.length());
	  					
	  						Message msg = new Message();
	  						msg.arg1 = seq;
	  						msg.obj = new JSONArray[] {arrayOne, arrayTwo, array4Text};
	  						// Chooses the message by which chart arrays are non-empty; the growth
	  						// text array does not affect the choice.
	  						if(arrayOne.length()>0&&arrayTwo.length()>0){
	  							msg.what = 1;
	  							servArriveHandler.sendMessage(msg);
	  						}else if(arrayOne.length()>0&&arrayTwo.length()<=0){
	  							msg.what = 2;
	  							servArriveHandler.sendMessage(msg);
	  						}else if(arrayOne.length()<=0&&arrayTwo.length()>0){
								msg.what = 3;
								servArriveHandler.sendMessage(msg);
							}	else{
								msg.what = 7;
								servArriveHandler.sendMessage(msg);
							}
	  							
	  				} catch (Exception e) {
	  					e.printStackTrace();
	  					Message msg = new Message();
	  					msg.what = 7;
	  					msg.arg1 = seq;
	  					servArriveHandler.sendMessage(msg);
	  				}
	  			}
	  		}.start();
	}
	
	/**
	 * 获取欠费分析服务器数据
	 */
private void getOwnAnalyseData(){



		// Fetches the arrears summary and posts 6 for a non-empty reply or 7 otherwise; the
		// handler reads only the first row.
		new Thread(){

			public void run() {

				super.run();
		        String statCycle=null;
				if(initflag){
					statCycle=OverallViewActivity.this.getStatCycleId();
				}else{
					statCycle=OverallViewActivity.this.getMonth();
				}

				try {
					String body = getBody("JSONOverallRevenue?queryType=QueryArrears&areaID="+OverallViewActivity.this.getAreaID()+"&latnID="+OverallViewActivity.this.getLatnId()+"&statcycleId=" + statCycle + "&sType=ios");
					array1 = new JSONArray(body);
					if( array1.length() > 0 ){
						Message msg = new Message();
						msg.what = 6;
						ownAnalyseHandler.sendMessage(msg);

					}else{
						Message msg = new Message();
						msg.what = 7;
						ownAnalyseHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 7;
					ownAnalyseHandler.sendMessage(msg);
				}
			}
		}.start();

}


private void getCostAnalyseData(){



		// Fetches the cost analysis rows into costAnalyseArray and posts 1 when there are rows or
		// 7 otherwise; the handler draws a chart in both cases.
		new Thread(){
			
			public void run() {
				
				super.run();
		        String statCycle=null;
				if(initflag){
					statCycle=OverallViewActivity.this.getStatCycleId();
				}else{
					statCycle=OverallViewActivity.this.getMonth();
				}
				
				try {
					String body = getBody("JSONOverallRevenue?queryType=QueryCompensationCosts&areaID="+OverallViewActivity.this.getAreaID()+"&latnID="+OverallViewActivity.this.getLatnId()+"&statcycleId=" + statCycle + "&sType=ios"); 	
					costAnalyseArray = new JSONArray(body);
					if( costAnalyseArray.length() > 0 ){
						Message msg = new Message();
						msg.what = 1;
						costAnalyseHandler.sendMessage(msg);
						
					}else{
						Message msg = new Message();
						msg.what = 7;
						costAnalyseHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 7;
					costAnalyseHandler.sendMessage(msg);					
				}
			}
		}.start();
}	


private void getOwnAnalyseChartData(){



		// Fetches the arrears chart data into array2 and posts 1 only for a non-empty reply.
		new Thread(){

			public void run() {

				super.run();
		        String statCycle=null;
				if(initflag){
					statCycle=OverallViewActivity.this.getStatCycleId();
				}else{
					statCycle=OverallViewActivity.this.getMonth();
				}

				try {
					String body = getBody("JSONOverallRevenue?queryType=QueryArrearsGrid&areaID="+OverallViewActivity.this.getAreaID()+"&latnID="+OverallViewActivity.this.getLatnId()+"&statcycleId=" + statCycle + "&sType=ios");
					array2 = new JSONArray(body);
					if( array2.length() > 0 ){
						Message msg = new Message();
						msg.what = 1;
						ownAnalyseHandler.sendMessage(msg);

					}else{
						Message msg = new Message();
						msg.what = 7;
						ownAnalyseHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 7;
					ownAnalyseHandler.sendMessage(msg);
				}
			}
		}.start();

}
	
	
	private void getOwnAnalyseListData(){



		// Fetches the arrears contract rows and posts 2 with listData filled, or 7 when there are
		// none.
		new Thread(){

			public void run() {

				super.run();
		        String statCycle=null;
				if(initflag){
					statCycle=OverallViewActivity.this.getStatCycleId();
				}else{
					statCycle=OverallViewActivity.this.getMonth();
				}

				try {
					String body = getBody("JSONOverallRevenue?queryType=QueryArrearsContractNub&areaID="+OverallViewActivity.this.getAreaID()+"&latnID="+OverallViewActivity.this.getLatnId()+"&statcycleId=" + statCycle + "&sType=ios");
					array3 = new JSONArray(body);
					listData = new ArrayList<JSONObject>();
					if( array3.length() > 0 ){
						
						for ( int i = 0; i < array3.length(); i++ ){
							JSONObject oj = (JSONObject)array3.get(i);
							// Writes each key back as a string, so missing keys become "". The
							// adapter's getString calls then find every key present.
							oj.put("acct_name", oj.optString("acct_name"));
							oj.put("owe_value", oj.optString("owe_value"));
							oj.put("overdue_value", oj.optString("overdue_value"));
							oj.put("owe_cycle", oj.optString("owe_cycle"));
							oj.put("tele_num", oj.optString("tele_num"));
							listData.add(oj);
						}
						Message msg = new Message();
						msg.what = 2;
						ownAnalyseHandler.sendMessage(msg);

					}else{
						Message msg = new Message();
						msg.what = 7;
						ownAnalyseHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 7;
					ownAnalyseHandler.sendMessage(msg);
				}
			}
		}.start();

}	
	
	
	
	/**
	 * monthOfYear is zero-based, as in Calendar, and is stored unchanged in mMonth so that
	 * getMonth and the next dialog stay consistent.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, 
        		int monthOfYear, int dayOfMonth) {
            mYear = year;
            String mm = null;
            // Pads the displayed month to two digits. For example, monthOfYear 2 shows "03" and
            // monthOfYear 10 shows "11".
            if(monthOfYear < 9){
            	mMonth = monthOfYear;
            	mm = "0"+(monthOfYear+1);
            }else{
            	mMonth = monthOfYear;
            	mm = String.valueOf(monthOfYear+1);
            }
            mDay = dayOfMonth;
    		select_month.setText(String.valueOf(mYear)+"-"+mm);
    		
    		// Reloads only the tab whose label was last selected; an unrecognised label falls
    		// through to cost analysis.
    		if("考核收入".equals(OverallViewActivity.this.currentSelectTarget)){
    			getAssessmentIncomeData();
    		}else{
    			if("用户到达".equals(OverallViewActivity.this.currentSelectTarget)){
    				getServArriveData();
    			}else if("欠费分析".equals(OverallViewActivity.this.currentSelectTarget)){
    				getOwnAnalyseData();
    				getOwnAnalyseChartData();
    				getOwnAnalyseListData();
    			}else{
    				getCostAnalyseData();
    			}
    		}
    		
        }
    };
    /**
     * 月份对话框选择
     */
	@Override
	public void onClick(View v) {
		if(R.id.select_month == v.getId()){
			// Cleared before the dialog opens, so even a cancelled dialog switches later requests
			// to getMonth. Because initDate seeded mYear and mMonth from the stat cycle, that
			// still gives the same year and month until a date is picked.
			initflag=false;
			// Opens on the stored year, month and day; mDay was clamped in initDate so that it is
			// valid for the seeded month.
			DatePickerDialog mDialog = new DatePickerDialog(this,mDateSetListener,mYear, mMonth, mDay);
	        mDialog.show();
		}
	}
	
	 /**
	  * Builds year plus a two-digit one-based month with no separator. For example, mYear 2000
	  * with mMonth 5 gives "200006", while the label shows the same month with a dash.
	  */
	 private String getMonth(){
	    	String mm = null;
	    	
    		if(mMonth < 9){
    			mm = "0"+(mMonth+1);
    	    	
    		}else{
    			mm = String.valueOf(mMonth+1);
    		}
    	 return (String.valueOf(mYear)+mm);
     }
	/**
	 * 初始化日期
	 */
	private void initDate(String dateType){
		// Starts from today, then overrides year and month from the stat cycle while initflag is
		// still true, which is always the case during onCreate.
		Date currentTime = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(currentTime);
		mYear = calendar.get(Calendar.YEAR);
		mMonth = calendar.get(Calendar.MONTH);
		mDay = calendar.get(Calendar.DAY_OF_MONTH);
    	if(initflag){
    		String statCycle=OverallViewActivity.this.getStatCycleId();
    		// Treats the first four characters of the stat cycle as the year and the next two as
    		// the month. A month "06" becomes mMonth 5 because Calendar months start at 0.
    		mYear= Integer.parseInt(statCycle.substring(0,4));
		    mMonth= (Integer.parseInt(statCycle.substring(4,6))-1);
		    calendar.set(mYear, mMonth, 1);
		    // Keeps today's day but caps it at the seeded month's length. For example, day 31 with
		    // a 30-day month becomes 30.
		    mDay = Math.min(mDay, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		    statCycle=statCycle.substring(0,4)+"-"+statCycle.substring(4,6);
		    select_month.setText(statCycle);
    	}
	}

	/**
	 * Lists the arrears contract rows, one arrears_listview_item per JSONObject, reading the
	 * string keys that getOwnAnalyseListData guarantees.
	 */
	class OwnAnalyseAdapter extends BaseAdapter{
	    private Context context;
		private List<JSONObject> list;
		
		public OwnAnalyseAdapter(){
			
		}
		
		/**
		 * pageNum is accepted but not stored; the adapter keeps the given list itself, so it shows
		 * whatever that list holds.
		 */
		public OwnAnalyseAdapter(Context context, List<JSONObject> list, int pageNum){
			this.context = context;
			this.list = list;
		}
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call instead of reusing convertView.
			View view = LayoutInflater.from(context).inflate(R.layout.arrears_listview_item, null);
			TextView acct_name = (TextView)view.findViewById(R.id.tv_commom2);
			TextView owe_value = (TextView)view.findViewById(R.id.tv_commom3);
			TextView overdue_value = (TextView)view.findViewById(R.id.tv_commom4);
			TextView owe_cycle = (TextView)view.findViewById(R.id.tv_commom5);
			TextView tele_num = (TextView)view.findViewById(R.id.tv_commom6);
			
			JSONObject oj = list.get(position);
			try {
				// An empty value leaves the field with whatever text the row layout defines; a
				// missing key throws, is logged, and leaves the remaining fields of that row
				// unset.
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
		@Override
		public int getCount() {
			// Matches the list given to the constructor, so a fresh adapter is needed to show a
			// new reply.
			return list.size();
		}
	}
	
}
