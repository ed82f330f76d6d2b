/*
 * Shows a dashboard with four tabbed panels (warnings, performance, income and arrears), each
 * filled from a JSON array fetched on its own background thread. Each get method builds a query
 * string and passes it to getBody. It parses the reply as a JSON array and posts a Message to a
 * Handler, which updates the views. The Message's what code is 1 when the data is in a Bundle, 2
 * or 3 when the chart data is present or absent, and 7 when the reply is empty or failed. The
 * fields array1 to array4 double as caches: a tab refetches only when its array is null or empty.
 * The date in today drives only the arrears panel; picking a new date clears that panel and starts
 * a numbered request, and oweHandler ignores replies from older ones.
 */
package com.valvalio.appclient.activity.maintenance;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.activity.archive.ZqServiceActivity;
import com.valvalio.appclient.activity.contract.ManagerChangeDetailActivity;
import com.valvalio.appclient.activity.manager.CostDownProductActivity;
import com.valvalio.appclient.activity.manager.DayDevelopActivity;
import com.valvalio.appclient.activity.manager.InComingListActivity;
import com.valvalio.appclient.activity.manager.MonthDevelopActivity;
import com.valvalio.appclient.activity.manager.OweListActivity;
import com.valvalio.appclient.activity.opportunity.BusinessOpportunityListActivity;
import com.valvalio.appclient.admin.Main_more;
import com.valvalio.appclient.admin.SearchActivity;
import com.valvalio.appclient.control.AverageTemperatureChart;
import com.valvalio.appclient.control.IDemoChart;
import com.valvalio.appclient.domain.LoginInfo;
import com.valvalio.appclient.tools.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself as the click listener for the summary rows, the tab titles, the date button and
 * two layouts; onClick dispatches on the view id.
 */
public class HomeMaintenanceActivity extends JSONWadeActivity implements
		OnClickListener {
	
	/**
	 * Assigned in onCreate before getLineData starts, because that request reads its area and latn
	 * ids from this object on a worker thread.
	 */
	private LoginInfo loginInfo;
	
	private RelativeLayout
	 				imageView_search,
					imageView_home,
					linear_oncome,
					columun_zero,
					imageView_more;
	
	/**
	 * warnning, performance, income and owe are the four tab panels; a tab click leaves one of
	 * them visible and hides the other three.
	 */
	private LinearLayout 
						linear_sum1,
						linear_sum2,
						linear_sum3,
						linear_sum4,
						linear_psum1,
						linear_psum2,
						linear_psum3,
						linear_psum4,
						linear_chart,
						warnning,
						performance,
						income,
						owe;
	
	private TextView 	txt_warnning,
						txt_performance,
						txt_income,
						txt_owe,
						psum1,
						psum2,
						psum3,
						psum4,
						sum1,
						sum2,
						sum3,
						sum4,
						txt_monthincome,
						tv_notice,
						income_,
						income_s,
						amountsRecovered_s,
						amountsRate_s,
						last,
						last_s,
						amountsRecovered_ls,
						amountsRate_ls,
						total_s,
						addRecovered_ls,
						oewRate_ls;
	
	/**
	 * Shows the arrears date as yyyy-MM-dd and opens the date picker when clicked.
	 */
	private Button tv_statCycle;
	
	/**
	 * statCycle comes from getStatCycleId and goes into the income, chart and warning queries;
	 * stattody is the current date as yyyyMMdd, before any shift, and is passed to
	 * ManagerChangeDetailActivity.
	 */
	private String statCycle,stattody;

	private ProgressBar progress;
	
	/**
	 * Holds the date the arrears panel reports on: yesterday after onCreate, then whatever the
	 * date picker sets. It is read and changed only on the main thread, including inside
	 * getImportantData before its worker starts.
	 */
	private Calendar today ;
	
	private int mYear, mMonth, mDay;

	// Number of the latest arrears request. oweHandler ignores replies from older ones.
	private int oweRequest;

	/**
	 * The chart view last built by IncomeHandler and placed in linear_chart.
	 */
	private View chartTrendView;
	/**
	 * Last parsed reply of each request: array1 warnings, array2 performance, array3 chart points,
	 * array4 arrears. The worker threads assign them, and onClick treats null or empty as not yet
	 * loaded.
	 */
	private JSONArray array1,array2,array3,array4;
	
	private ImageView img_bss = null; // bss查询
	private ImageView img_billing = null; // 开通查询
	private ImageView img_obstacles = null; // 障碍查询
	private ImageView main_opp;
	private ImageView img_opp;
	private ImageView titleright;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_maintenance_activity);
		initMenu(this, 0);// 参数为：第0个为按钮选中
		init();
		// loginInfo and statCycle must be set before any fetch below, since the worker threads
		// read both.
		loginInfo = getLoginInfo();
		statCycle = getStatCycleId();
		today = Calendar.getInstance();
		// stattody is formatted before today moves back one day, so it keeps the current date
		// while today and the button show yesterday. On the first of a month, yesterday falls in
		// the previous month, which also shifts the month labels that oweHandler derives.
		stattody = new SimpleDateFormat("yyyyMMdd").format(today.getTime());
		today.add(today.DATE, -1);
		tv_statCycle.setText(new SimpleDateFormat("yyyy-MM-dd").format(today.getTime()));
		// All five requests start together, so every panel loads in the background even though
		// only one is shown; their replies can arrive in any order.
		getWarnning();
		getPerformance();
		getAssessmentIncomeExplainData();
		getLineData();
		getImportantData();
	}

	/**
	 * Looks up every view and wires its listener. It has to run after setContentView, because
	 * findViewById searches that layout, and before any fetch, because the handlers write to these
	 * fields.
	 */
	private void init() {
		titleright = (ImageView) this.findViewById(R.id.main_right);
		titleright.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent integral = new Intent(getApplicationContext(),
						Main_more.class);
				startActivity(integral);

			}
		});
		// main_opp and img_opp below both open BusinessOpportunityListActivity.
		main_opp = (ImageView) this.findViewById(R.id.main_opp);
		main_opp.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getApplicationContext(), BusinessOpportunityListActivity.class);
				startActivity(intent);
			}
		});
		img_opp = (ImageView) this.findViewById(R.id.img_opp);
		img_opp.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getApplicationContext(), BusinessOpportunityListActivity.class);
				startActivity(intent);
			}
		});
		img_bss = (ImageView) this.findViewById(R.id.img_bss);
		img_billing = (ImageView) this.findViewById(R.id.img_billing);
		img_obstacles = (ImageView) this.findViewById(R.id.img_obstacles);
		// The bss and billing icons open SearchActivity with stype 1 or 2 and then finish this
		// activity, so going back does not return here.
		img_bss.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(HomeMaintenanceActivity.this,
						SearchActivity.class);
				intent.putExtra("stype", 1);
				startActivity(intent);
				HomeMaintenanceActivity.this.finish();

			}
		});
		img_billing.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(HomeMaintenanceActivity.this,
						SearchActivity.class);
				intent.putExtra("stype", 2);
				startActivity(intent);
				HomeMaintenanceActivity.this.finish();
			}
		});
		// Opens ZqServiceActivity with stype 3 without finishing, unlike the two search icons
		// above.
		img_obstacles.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(HomeMaintenanceActivity.this,
						ZqServiceActivity.class);
				intent.putExtra("stype", 3);
				startActivity(intent);
			}
		});
		
		txt_warnning=(TextView) this.findViewById(R.id.txt_warnning);
		txt_performance=(TextView) this.findViewById(R.id.txt_performance);
		txt_income=(TextView) this.findViewById(R.id.txt_income);
		txt_owe=(TextView) this.findViewById(R.id.txt_owe);
		warnning=(LinearLayout) this.findViewById(R.id.warnning);
		performance=(LinearLayout) this.findViewById(R.id.performance);
		income=(LinearLayout) this.findViewById(R.id.income);
		owe=(LinearLayout) this.findViewById(R.id.owe);
		
		sum1 =(TextView) this.findViewById(R.id.sum1);
		sum2 =(TextView) this.findViewById(R.id.sum2);
		sum3 =(TextView) this.findViewById(R.id.sum3);
		sum4 =(TextView) this.findViewById(R.id.sum4);
		linear_sum1 =(LinearLayout) this.findViewById(R.id.linear_sum1);//预警账号
		linear_sum2 =(LinearLayout) this.findViewById(R.id.linear_sum2);//预警账号
		linear_sum3 =(LinearLayout) this.findViewById(R.id.linear_sum3);//预警账号
		linear_sum4 =(LinearLayout) this.findViewById(R.id.linear_sum4);//预警账号
		// The summary rows route through onClick by view id, each to its own detail screen.
		linear_sum1.setOnClickListener(this);
		linear_sum2.setOnClickListener(this);
		linear_sum3.setOnClickListener(this);
		linear_sum4.setOnClickListener(this);
		psum1 =(TextView) this.findViewById(R.id.psum1);
		psum2 =(TextView) this.findViewById(R.id.psum2);
		psum3 =(TextView) this.findViewById(R.id.psum3);
		psum4 =(TextView) this.findViewById(R.id.psum4);
		linear_psum1 =(LinearLayout) this.findViewById(R.id.linear_psum1);//业绩
		linear_psum2 =(LinearLayout) this.findViewById(R.id.linear_psum2);//业绩
		linear_psum3 =(LinearLayout) this.findViewById(R.id.linear_psum3);//业绩
		linear_psum4 =(LinearLayout) this.findViewById(R.id.linear_psum4);//业绩
		linear_psum1.setOnClickListener(this);
		linear_psum2.setOnClickListener(this);
		linear_psum3.setOnClickListener(this);
		linear_psum4.setOnClickListener(this);
		linear_oncome=(RelativeLayout) this.findViewById(R.id.linear_oncome);
		txt_monthincome=(TextView) this.findViewById(R.id.txt_monthincome);
		progress = (ProgressBar) findViewById(R.id.progress);
		linear_chart=(LinearLayout) this.findViewById(R.id.linear_chart);//二级图表显示
		tv_notice=(TextView) this.findViewById(R.id.tv_notice);
		linear_oncome.setOnClickListener(this);
		columun_zero=(RelativeLayout) this.findViewById(R.id.columun_zero);
		tv_statCycle=(Button) this.findViewById(R.id.tv_statCycle);
		income_=(TextView) this.findViewById(R.id.income_);//当月欠收
		income_s=(TextView) this.findViewById(R.id.income_s);//当月欠收
		amountsRecovered_s=(TextView) this.findViewById(R.id.amountsRecovered_s);//当月总欠收回金额
		amountsRate_s=(TextView) this.findViewById(R.id.amountsRate_s);//当月总欠收回比例
		last=(TextView) this.findViewById(R.id.last);//上月欠收
		last_s=(TextView) this.findViewById(R.id.last_s);//前月欠收
		amountsRecovered_ls=(TextView) this.findViewById(R.id.amountsRecovered_ls);//上月欠费收回金额
		amountsRate_ls=(TextView) this.findViewById(R.id.amountsRate_ls);//上月欠费收回比例
		total_s=(TextView) this.findViewById(R.id.total_s);//累计欠收
		addRecovered_ls=(TextView) this.findViewById(R.id.addRecovered_ls);//本年新增欠收回金额
		oewRate_ls=(TextView) this.findViewById(R.id.oewRate_ls);//本年欠收回比例
		tv_statCycle.setOnClickListener(this);
		columun_zero.setOnClickListener(this);
		
		txt_warnning.setOnClickListener(this);
		txt_performance.setOnClickListener(this);
		txt_income.setOnClickListener(this);
		txt_owe.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {					//二级菜单按钮监听事件
		// Opens the arrears list for the month before today: with today in month 03, lastmonth
		// lands in month 02 and the extra is that month as yyyyMM.
		case R.id.columun_zero:
			Intent owe = new Intent(this, OweListActivity.class);
			Calendar lastmonth = Calendar.getInstance();
			lastmonth.setTime(today.getTime());
			lastmonth.add(lastmonth.MONTH, -1);
			String mymonth = new SimpleDateFormat("yyyyMM").format(lastmonth.getTime());
			owe.putExtra("statCycle", mymonth);
			startActivity(owe);
			break;
			
		case R.id.tv_statCycle://选择对应日期
			// The picker starts on today. Calendar.MONTH is zero-based like DatePickerDialog's
			// month argument, so no shift is needed either way.
			int year = today.get(today.YEAR);
			int month  = today.get(today.MONTH);
			int day_of_month = today.get(today.DAY_OF_MONTH);
			  DatePickerDialog datePickerDialog = new DatePickerDialog(this, new OnDateSetListener() {
		             @Override
		             public void onDateSet(DatePicker view, int year,
		                       int monthOfYear, int dayOfMonth) {
		                   // today is changed in place, so the later oweHandler labels and the
		                   // columun_zero month follow the picked date.
		                   today.set(year, monthOfYear, dayOfMonth);
		                   tv_statCycle.setText(new SimpleDateFormat("yyyy-MM-dd").format(today.getTime()));
		                   // The arrears figures are cleared and the month labels reset to empty
		                   // brackets, so old numbers do not sit beside the new date while it
		                   // loads.
		                   amountsRecovered_s.setText("");
						   amountsRate_s.setText("");
						   amountsRecovered_ls.setText("");
						   amountsRate_ls.setText("");
						   addRecovered_ls.setText("");
						   oewRate_ls.setText("");
						   income_s.setText("");
						   last_s.setText("");
						   total_s.setText("");
						   income_.setText("当月("+")月欠收");
						   last.setText("上月("+")月欠费");
		                   // Starts a new numbered request; a reply still pending for the earlier
		                   // date is then ignored by oweHandler.
		                   getImportantData();
		             }
		         }, year, month, day_of_month);
		        
		         datePickerDialog.show();
			break;
		// Each tab case colours its own title white, dims the others and shows only its panel. It
		// fetches only when the cached array is missing or empty, so an empty reply is retried on
		// the next tap.
		case R.id.txt_warnning:
			txt_warnning.setTextColor(Color.parseColor("#ffffff"));
			txt_performance.setTextColor(Color.parseColor("#78a8d8"));
			txt_income.setTextColor(Color.parseColor("#78a8d8"));
			txt_owe.setTextColor(Color.parseColor("#78a8d8"));
			warnning.setVisibility(View.VISIBLE);
			performance.setVisibility(View.GONE);
			income.setVisibility(View.GONE);
			this.owe.setVisibility(View.GONE);
			if(array1==null||array1.length()<=0){
				getWarnning();
			}
			break;
		case R.id.txt_performance:
			txt_warnning.setTextColor(Color.parseColor("#78a8d8"));
			txt_performance.setTextColor(Color.parseColor("#ffffff"));
			txt_income.setTextColor(Color.parseColor("#78a8d8"));
			txt_owe.setTextColor(Color.parseColor("#78a8d8"));
			warnning.setVisibility(View.GONE);
			performance.setVisibility(View.VISIBLE);
			income.setVisibility(View.GONE);
			this.owe.setVisibility(View.GONE);
			if(array2==null||array2.length()<=0){
				getPerformance();
			}
			break;
		case R.id.txt_income:
			txt_warnning.setTextColor(Color.parseColor("#78a8d8"));
			txt_performance.setTextColor(Color.parseColor("#78a8d8"));
			txt_income.setTextColor(Color.parseColor("#ffffff"));
			txt_owe.setTextColor(Color.parseColor("#78a8d8"));
			warnning.setVisibility(View.GONE);
			performance.setVisibility(View.GONE);
			income.setVisibility(View.VISIBLE);
			this.owe.setVisibility(View.GONE);
			// The income tab reloads both the monthly figure and the chart, showing the progress
			// bar and resetting the notice and income text while they load.
			if(array3==null||array3.length()<=0){
				progress.setVisibility(View.VISIBLE);
				tv_notice.setText("图表加载中。。。");
				txt_monthincome.setText("月收入："+"元");
				getAssessmentIncomeExplainData();
				getLineData();
			}
			break;
			
		case R.id.txt_owe:
			txt_warnning.setTextColor(Color.parseColor("#78a8d8"));
			txt_performance.setTextColor(Color.parseColor("#78a8d8"));
			txt_income.setTextColor(Color.parseColor("#78a8d8"));
			txt_owe.setTextColor(Color.parseColor("#ffffff"));
			warnning.setVisibility(View.GONE);
			performance.setVisibility(View.GONE);
			income.setVisibility(View.GONE);
			this.owe.setVisibility(View.VISIBLE);
			// Clears the arrears panel the same way the date picker does before asking again.
			if(array4==null||array4.length()<=0){
				amountsRecovered_s.setText("");
				amountsRate_s.setText("");
				amountsRecovered_ls.setText("");
				amountsRate_ls.setText("");
				addRecovered_ls.setText("");
				oewRate_ls.setText("");
				income_s.setText("");
				last_s.setText("");
				total_s.setText("");
				income_.setText("当月("+")月欠收");
				last.setText("上月("+")月欠费");
				getImportantData();
			}
			break;
		case R.id.linear_sum1://预警到期产品
			Intent wintent1 = new Intent(getApplicationContext(), MDueToProductActivity.class);
			startActivity(wintent1);
			break;
		case R.id.linear_sum2://预警费用下降客户数
			Intent wintent2 = new Intent(getApplicationContext(), CostDownProductActivity.class);
			startActivity(wintent2);
			break;	
		case R.id.linear_sum3://预警停机产品
			Intent wintent3 = new Intent(getApplicationContext(), MStopDownProductActivity.class);
			startActivity(wintent3);
			break;	
		case R.id.linear_sum4://预警拆机产品
			Intent wintent4 = new Intent(getApplicationContext(), MTearDownProductActivity.class);
			startActivity(wintent4);
			break;	
		case R.id.linear_psum1://协销日发展
			Intent i1 = new Intent(this,DayDevelopActivity.class);
			startActivity(i1);
			break;	
		case R.id.linear_psum2://月发展
			Intent i2 = new Intent(this,MonthDevelopActivity.class);
			startActivity(i2);
			break;	
		// The two landing rows open the same activity, told apart by if_in_out 1 or 3, and both
		// pass stattody, the unshifted current date.
		case R.id.linear_psum3://落地新装
			Intent i3 = new Intent(this,ManagerChangeDetailActivity.class);
			i3.putExtra("if_in_out", "1");
			i3.putExtra("statCycleId", stattody);
			startActivity(i3);
			break;	
		case R.id.linear_psum4://落地迁出
			Intent i4 = new Intent(this,ManagerChangeDetailActivity.class);
			i4.putExtra("if_in_out", "3");
			i4.putExtra("statCycleId", stattody);
			startActivity(i4);
			break;	
		case R.id.linear_oncome:
			Intent income = new Intent(this,InComingListActivity.class);
			startActivity(income);
			break;	
		default:
			break;
		}
	}
	/**
	 * 获取收入成效数据
	 */
	private void getAssessmentIncomeExplainData() {
		// Runs the income summary query on a new thread. Only monthFeeValue from the first element
		// reaches IncomeHandler, as code 1; an empty array or any exception, a parse failure
		// included, sends code 7.
		new Thread(){
			public void run() {
				super.run();
				try {
					String url = "JSONOverallRevenue?queryType=QOverallAssessmentIncomeExplain" +
							"&areaId="+getAreaID()+
							"&latnId="+getLatnId()+
							"&statcycleId="+statCycle;
					String body = getBody(url);
					Log.d("body", body);
					JSONArray array = new JSONArray(body);
					if(array.length()>0){
						JSONObject mjobj = (JSONObject) array.get(0);
						Bundle bundle = new Bundle();
						String month = mjobj.optString("monthFeeValue");
						bundle.putString("monthFeeValue", month);
						Message msg = new Message();
						msg.setData(bundle);
						msg.what=1;
						IncomeHandler.sendMessage(msg);
					}else{
						Message msg = new Message();
						msg.what=7;
						IncomeHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what=7;
					IncomeHandler.sendMessage(msg);
				}
			};
		}.start();
	}
	/**
	 * 获取折线图数据
	 */
	private void getLineData() {
		// Stores the parsed chart points in array3 before posting, since IncomeHandler case 2
		// reads that field rather than the message. An empty array or any exception posts 3, which
		// hides the progress bar and shows a notice.
		new Thread(){
			public void run() {
				super.run();
				try {
					// Reads the ids from loginInfo rather than through getAreaID and getLatnId as
					// the other requests do, so loginInfo must already be set.
					String url = "JSONOverallRevenue?queryType=QueryTargetRptChrg&areaId="+loginInfo.getAreaID()+"&latnId="+loginInfo.getLatnID()
					+"&endStatSycle="+statCycle;
					String body2 = getBody(url);
					Log.d("body", body2);
					array3 = new JSONArray(body2);
					if(array3.length()>0){
						Message msg = new Message();
						msg.what=2;
						IncomeHandler.sendMessage(msg);
					}else{
						Message msg = new Message();
						msg.what=3;
						IncomeHandler.sendMessage(msg);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what=3;
					IncomeHandler.sendMessage(msg);
				}
			};
		}.start();
	}
	/**
	 * 获取欠费监控数据
	 */
	private void getImportantData() {
		// Numbers the request on the calling thread, and oweHandler compares msg.arg1 with the
		// newest number. Example: onCreate starts request 1 and picking a date starts 2; if the
		// reply for 1 comes back later, its arg1 of 1 is not 2, so it is dropped.
		final int request = ++oweRequest;
		// today is read when the method is called, on the main thread. A date picked later
		// starts its own request.
		final String statcurrent = new SimpleDateFormat("yyyyMMdd").format(today.getTime());
		new Thread(){
			public void run() {
				super.run();
				try {
					String url = "JSONOperatorRresponsibilityServlet?QType=Q_OperResponsibility"+
		    				"&dimsId="+getAreaID()+
		    				"&latnId="+getLatnId()+
		    				"&statcycleId="+statcurrent+
		    				"&sqlName=queryOweKeyAnalysis&sType=ios";
					String body = getBody(url);
					Log.d("body", body);
					array4 = new JSONArray(body);
					if(array4.length()>0){
						Bundle bundle = new Bundle();
						// Nine fields of the first element are copied into the bundle. optString
						// gives an empty string for a missing key, which then shows as a bare
						// unit.
						JSONObject mjobj = (JSONObject) array4.get(0);
						String oweRate = mjobj.optString("oweRate");//当月百分比
						bundle.putString("oweRate", oweRate);
						String theMonthRecoveryFee = mjobj.optString("theMonthRecoveryFee");//回收金额
						bundle.putString("theMonthRecoveryFee", theMonthRecoveryFee);
						String theYearNewOwe = mjobj.optString("theYearNewOwe");//新增欠收回金额
						bundle.putString("theYearNewOwe", theYearNewOwe);
						String lastMonthOwe = mjobj.optString("lastMonthOwe");//上月欠费
						bundle.putString("lastMonthOwe", lastMonthOwe);
						String theCumulativeOwe = mjobj.optString("theCumulativeOwe");//累计余额
						bundle.putString("theCumulativeOwe", theCumulativeOwe);
						String theMonthOwe = mjobj.optString("theMonthOwe");//当月欠费
						bundle.putString("theMonthOwe", theMonthOwe);
						String lastMonthRecoveryRate = mjobj.optString("lastMonthRecoveryRate");//上月回收百分比
						bundle.putString("lastMonthRecoveryRate", lastMonthRecoveryRate);
						String theMonthRecoveryRate = mjobj.optString("theMonthRecoveryRate");//当月回收百分比
						bundle.putString("theMonthRecoveryRate", theMonthRecoveryRate);
						String lastMonthRecoveryFee = mjobj.optString("lastMonthRecoveryFee");//上月回收
						bundle.putString("lastMonthRecoveryFee", lastMonthRecoveryFee);
						Message msg = new Message();
						msg.setData(bundle);
						msg.what=1;
						// Every outgoing message carries the request number in arg1, on the data,
						// empty and error paths alike.
						msg.arg1=request;
						oweHandler.sendMessage(msg);
					}else{
						Message msg = new Message();
						msg.what=7;
						msg.arg1=request;
						oweHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what=7;
					msg.arg1=request;
					oweHandler.sendMessage(msg);
				}
			};
		}.start();
	}
	/**
	 * 获取预警数据
	 */
	private void getWarnning(){
		new Thread(){
			public void run() {
				super.run();
				// The query sends statCycle together with the current month as yyyyMM, taken from
				// the clock when the thread runs, not from today.
				Calendar mydata = Calendar.getInstance();
				String statCycleId = new SimpleDateFormat("yyyyMM").format(mydata.getTime());
				try {
					String body = getBody("IMCss?sqlName=MyWarning"  +
							"&areaId=" + getAreaID() +
							"&latnId=" + getLatnId() +
							"&statCycle=" + statCycle +
							"&statCycleId=" + statCycleId);
					Log.d("body", body);
					// array1 is assigned before the length check, so an empty reply leaves a
					// zero-length array and the warnings tab fetches again when tapped.
					array1 = new JSONArray(body);
					if(array1.length()>0){
						JSONObject mjobj = (JSONObject) array1.get(0);
						Bundle bundle = new Bundle();
						String sum1 = mjobj.optString("sum1");
						bundle.putString("sum1", sum1);
						String sum2 = mjobj.optString("sum2");
						bundle.putString("sum2", sum2);
						String sum3 = mjobj.optString("sum3");
						bundle.putString("sum3", sum3);
						String sum4 = mjobj.optString("sum4");
						bundle.putString("sum4", sum4);
						Message msg = new Message();
						msg.setData(bundle);
						msg.what=1;
						WarnningHandler.sendMessage(msg);
					}else{
						Message msg = new Message();
						msg.what=7;
						WarnningHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what=7;
					WarnningHandler.sendMessage(msg);
				}
			};
		}.start();
	}
	
	/**
	 * Created as a field, so it is bound to the thread that constructs the activity. On code 1 it
	 * writes the four warning counts into their labels; on code 7 it shows a toast and leaves each
	 * count blank between its label and unit.
	 */
	Handler WarnningHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// A missing key arrives as an empty string, leaving only the label and the unit.
				sum1.setText("到期产品"+msg.getData().getString("sum1")+"个");
				sum2.setText("费用下降客户数"+msg.getData().getString("sum2")+"人");
				sum3.setText("停机产品"+msg.getData().getString("sum3")+"个");
				sum4.setText("拆机产品"+msg.getData().getString("sum4")+"个");
				break;
			case 7:
				ToastUtil.showShortToast(getApplicationContext(), "未找到预警相关数据!");
				sum1.setText("到期产品  个");
				sum2.setText("费用下降客户数  人");
				sum3.setText("停机产品  个");
				sum4.setText("拆机产品  个");
				break;
			}
		};
	};
	/**
	 * 获取业绩信息
	 */
	private void getPerformance(){
		// Unlike getWarnning, sends the current month as statCycle and the current day as yyyyMMdd
		// as statCycleId, both from the clock, so it does not use the statCycle field.
		new Thread(){
			public void run() {
				super.run();
				Calendar mydata = Calendar.getInstance();
				String statCycleId = new SimpleDateFormat("yyyyMMdd").format(mydata.getTime());
				String statcurrent = new SimpleDateFormat("yyyyMM").format(mydata.getTime());
				try {
					String body = getBody("IMCss?sqlName=MyPerformance" +
							"&areaId=" + getAreaID() +
							"&latnId=" + getLatnId() + 
							"&statCycle=" + statcurrent+ 
							"&statCycleId=" + statCycleId);
					
					Log.d("body", body);
					array2 = new JSONArray(body);
					if(array2.length()>0){
						JSONObject mjobj = (JSONObject) array2.get(0);
						Bundle bundle = new Bundle();
						String sum1 = mjobj.optString("sum1");
						bundle.putString("sum1", sum1);
						String sum2 = mjobj.optString("sum2");
						bundle.putString("sum2", sum2);
						String sum3 = mjobj.optString("sum3");
						bundle.putString("sum3", sum3);
						String sum4 = mjobj.optString("sum4");
						bundle.putString("sum4", sum4);
						Message msg = new Message();
						msg.setData(bundle);
						msg.what=1;
						PerHandler.sendMessage(msg);
					}else{
						Message msg = new Message();
						msg.what=7;
						PerHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what=7;
					PerHandler.sendMessage(msg);
				}
			};
		}.start();
	}
	
	/**
	 * Fills the four performance labels on code 1, or shows a toast and blank counts on code 7.
	 */
	Handler PerHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				psum1.setText("协销日发展"+msg.getData().getString("sum1")+"个");
				psum2.setText("协销月累计"+msg.getData().getString("sum2")+"个");
				psum3.setText("落地新装"+msg.getData().getString("sum3")+"个");
				psum4.setText("落地迁出"+msg.getData().getString("sum4")+"个");
				break;
			case 7:
				ToastUtil.showShortToast(getApplicationContext(), "未找到业绩相关数据!");
				psum1.setText("协销日发展  个");
				psum2.setText("协销月累计  个");
				psum3.setText("落地新装  个");
				psum4.setText("落地迁出  个");
				break;
			}
		};
	};
	
	Handler IncomeHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1://收入成效
				// Takes characters 4 and 5 of statCycle as the month shown, so statCycle needs at
				// least six characters or substring throws here on the handler's thread.
				txt_monthincome.setText(statCycle.substring(4, 6)+"月收入："+msg.getData().getString("monthFeeValue")+"万元");
				break;
			case 2://收入折线图
					progress.setVisibility(View.GONE);
					// The old chart is removed first so that repeated loads do not stack charts. A
					// failure while building the chart is only logged, leaving the progress bar
					// hidden and the chart area empty.
					linear_chart.removeAllViews();
					try {
						IDemoChart averageTemperatureChart = new AverageTemperatureChart();
						chartTrendView = averageTemperatureChart.executeView(HomeMaintenanceActivity.this, 
								 loginInfo, array3,"QueryTargetRptChrg");
						linear_chart.addView(chartTrendView);
					} catch (Exception e) {
						e.printStackTrace();
					}
				break;
			// No chart points: hides the progress bar and replaces the loading notice.
			case 3:
					progress.setVisibility(View.GONE);
					tv_notice.setText("未获取到相关数据");
				break;
			// Only shows a toast; txt_monthincome keeps whatever text it already had.
			case 7:
				ToastUtil.showShortToast(getApplicationContext(), "未获取到收入相关数据!");
				break;
			}
		};
	};
	
	Handler oweHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Any reply whose arg1 is not the newest request number is dropped, so only the last
			// arrears request started can update the panel.
			if (msg.arg1 != oweRequest) {
				return;
			}
			switch (msg.what) {
			case 1:
				// The month labels come from today, not from the reply: today minus one month
				// gives the current label and minus two the earlier one. With today in month 03
				// they read 02 and 01; in month 01 they wrap to 12 and 11 of the year before.
				// Calendar clamps the day, so a 31st minus one month stays inside the shorter
				// month, and substring(4, 6) picks only the MM digits.
				Calendar lastmonth = Calendar.getInstance();
				lastmonth.setTime(HomeMaintenanceActivity.this.today.getTime());
				lastmonth.add(lastmonth.MONTH, -1);
				String currentdata = new SimpleDateFormat("yyyyMMdd").format(lastmonth.getTime());
				lastmonth.add(lastmonth.MONTH, -1);
				String lastdata = new SimpleDateFormat("yyyyMMdd").format(lastmonth.getTime());
				amountsRecovered_s.setText(msg.getData().getString("theMonthRecoveryFee")+"元");//当月总欠收回金额
				amountsRate_s.setText(msg.getData().getString("theMonthRecoveryRate")+"%");//当月总欠收回比例
				amountsRecovered_ls.setText(msg.getData().getString("lastMonthRecoveryFee")+"元");//前月总欠收回金额
				amountsRate_ls.setText(msg.getData().getString("lastMonthRecoveryRate")+"%");//前月总欠收回比例
				addRecovered_ls.setText(msg.getData().getString("theYearNewOwe")+"元");//本欠新增收回
				oewRate_ls.setText(msg.getData().getString("oweRate")+"%");//当月欠收回比例
				income_s.setText(msg.getData().getString("theMonthOwe")+"元");//当月欠收
				last_s.setText(msg.getData().getString("lastMonthOwe")+"元");//前月欠收
				total_s.setText(msg.getData().getString("theCumulativeOwe")+"元");//累计余额
				income_.setText("当月("+currentdata.substring(4, 6)+")月欠收");//当月欠收
				last.setText("上月("+lastdata.substring(4, 6)+")月欠费");//上月欠费
				break;
			// Empty or failed reply: shows a toast and resets the panel to the same cleared state
			// used before a request.
			case 7:
				ToastUtil.showShortToast(getApplicationContext(), "未找到相关数据!");
				amountsRecovered_s.setText("");
				amountsRate_s.setText("");
				amountsRecovered_ls.setText("");
				amountsRate_ls.setText("");
				addRecovered_ls.setText("");
				oewRate_ls.setText("");
				income_s.setText("");
				last_s.setText("");
				total_s.setText("");
				income_.setText("当月("+")月欠收");
				last.setText("上月("+")月欠费");
				break;
			}
		};
	};
	
}
