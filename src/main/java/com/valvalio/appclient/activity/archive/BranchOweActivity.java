/*
 * Drives a debt dashboard screen with two tabs: a branch tab with key debt indicators and a top-15
 * ranking list, and a contract tab shown in a WebView. onCreate binds the views, seeds the shared
 * date fields mYear, mMonth and mDay, and starts two background requests: getImportantData for the
 * indicators and getData for the ranking chosen by QType. Each worker thread posts its result as a
 * Message to a Handler, which updates the views on the main thread. getData tags each reply with
 * its query name so the right page is filled. The three date pickers, the indicator query and the
 * list entries all read and write the same date fields, so a date picked in one place becomes the
 * starting date of the others. OweAdapter renders each ranking row with one of four templates,
 * chosen by the number passed when mHandler builds it.
 */
package com.valvalio.appclient.activity.archive;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.aid.ExitApplication;
import com.valvalio.appclient.tools.JsonAConUtil;
import com.valvalio.appclient.tools.LogUtil;
import com.valvalio.appclient.tools.StringUtil;
import com.valvalio.appclient.tools.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分公司欠费看板
 *
 * */
public class BranchOweActivity extends JSONWadeActivity implements RadioGroup.OnCheckedChangeListener,View.OnClickListener{
	/**
	 * Container for the whole branch tab; onCheckedChanged hides it while the contract WebView is
	 * shown and shows it again for the branch tab.
	 */
	LinearLayout branchOwe;
	LinearLayout contractOwe;
	/**
	 * Month used by the ranking query in yyyyMM form; while empty, getData falls back to
	 * getStatCycleId(). It is set by the ranking date picker and by reopening the branch tab.
	 */
	private String statCycle ="";
	
	private Button tv_statCycle;//查询日期
	private Button dateButton;  //日期按钮
	private Button contractDateButton;  //日期按钮
	
	/**
	 * Shared selected date. mMonth is zero-based like Calendar and DatePicker, so getMonth adds
	 * one when formatting. It is overwritten by initDate_, initContractDate, getPreDate and all
	 * three date listeners.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	
	/**
	 * Page index used for list paging; at 1, getData starts a fresh listData and mHandler builds a
	 * new adapter instead of refreshing the existing one.
	 */
	private int pageNum = 1;
	
	/**
	 * Name of the ranking query that getData sends and switches pages on; it must be one of the
	 * four names getQType returns for a page to be shown.
	 */
	private String QType = "mobileLandChargingGrowth";      //查询接口形参
	private String stype = "1";
	private String dateFlag = "m";
	private JSONArray array = null; 
	private JSONArray array2 = null; 
	private LinearLayout page1;
	private ProgressBar proBar1;
	private ListView listView1;
	private LinearLayout chartComp1;
	
	private LinearLayout page2;
	private ProgressBar proBar2;
	private ListView listView2;
	private LinearLayout chartComp2;
	
	private LinearLayout page3;
	private ProgressBar proBar3;
	private ListView listView3;
	private LinearLayout chartComp3;
	
	private LinearLayout page4;
	private ProgressBar proBar4;
	private ListView listView4;
	private LinearLayout chartComp4;
	/**
	 * Ranking replies arrive here with msg.obj holding the query name; what is 1 for rows, 7 for
	 * an empty result and -1 for a failure.
	 */
	private Handler mHandler;
	private Handler oweHandler;   //欠费关键指标
	private Handler contractHandler;   //政企合同看板
	/**
	 * Rows of the current ranking, filled by the getData worker thread and handed to OweAdapter by
	 * mHandler.
	 */
	private List<JSONObject> listData;
	private List<JSONObject> contractListData;
	/**
	 * Ranking measure, Money or Rate; with TypeValue2 it picks one of the four query names in
	 * getQType.
	 */
	private String TypeValue1 = "Money";
	/**
	 * Ranking scope, grid or contract; paired with TypeValue1 in getQType.
	 */
	private String TypeValue2 = "grid";
	private String Months;
	private String lastMonth;
	private RadioButton bn3;
	private RadioButton bn4;
	private RadioButton bn5;
	private RadioGroup groupid;
	private RadioGroup radiogroup1;
	private RadioGroup radiogroup2;
	private RadioButton ranktype1;
	private RadioButton ranktype2;

	private RadioButton ranktype3;
	private RadioButton ranktype4;
	private OweAdapter adapter;

	private TextView titlename;
	private TextView amountsRecovered_s;
	private TextView amountsRate_s;
	private TextView amountsRecovered_ls;
	private TextView oewRate_ls;
	private TextView addRecovered_ls;
	
	private TextView income_s;
	private TextView last_s;
	private TextView total_s;
	
	private TextView amountsRate_ls;
	/**
	 * Stays true until the contract date button is clicked; while true, initContractDate reseeds
	 * the date fields and both date buttons from getDayStatCycleId().
	 */
	private Boolean initflag = true;


	/** 当月欠费列表入口 */
	private RelativeLayout columun_zero;
	/** 上月欠费列表入口 */
	private RelativeLayout columun_three;
	
	private TextView income_;
	private TextView last;
	private ListView listView;
	private WebView contractWebView;

	
	
	/**
	 * initContractDate must run after initView because it writes to the date buttons. initDate_
	 * then overwrites mYear, mMonth and mDay with yesterday, so the first indicator query uses
	 * yesterday's date, while both date buttons keep the value from getDayStatCycleId().
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogUtil.d("类："+getClass()+".onCreate ", "--onCreate--欠费菜单-----");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.branch_owe);
		initView();
		initContractDate("yyyy-mm-dd");
		// Sets the first ranking to grid debt by amount, which matches the default TypeValue1 and
		// TypeValue2 and makes getData show page1.
		QType = "gridDeptTop15ByMoney";
		initDate_("yyyy-MM-dd");

		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The query type that produced this reply.
				String QType = (String) msg.obj;
				switch (msg.what) {
					// Rows arrived: a new adapter is bound to the list view of the page that
					// matches the query, with template number 1 to 4 in the same order as
					// getQType's four names.
					case 1:
						if (1 == pageNum) {
							if("gridDeptTop15ByMoney".equals(QType)){
								adapter = new OweAdapter(BranchOweActivity.this,listData,pageNum,1);
								listView1.setAdapter(adapter);
								listView1.setVisibility(View.VISIBLE);
							} else if("gridDeptTop15ByRate".equals(QType)){
								adapter = new OweAdapter(BranchOweActivity.this,listData,pageNum,2);
								listView2.setAdapter(adapter);
								listView2.setVisibility(View.VISIBLE);
							} else if("contractDeptTop15ByMoney".equals(QType)){
								adapter = new OweAdapter(BranchOweActivity.this,listData,pageNum,3);
								listView3.setAdapter(adapter);
								listView3.setVisibility(View.VISIBLE);
							} else if("contractDeptTop15ByRate".equals(QType)){
								adapter = new OweAdapter(BranchOweActivity.this,listData,pageNum,4);
								listView4.setAdapter(adapter);
								listView4.setVisibility(View.VISIBLE);
							
							}
						} else {
							// Later pages reuse the adapter made for page 1, which holds the same
							// listData the worker appended to, so only the footer limit needs
							// updating.
							adapter.setPageNum(pageNum);
							adapter.notifyDataSetChanged();
						}
						// getData put a progress bar into this container; swapping it for the list
						// view shows the result in its place.
						if("gridDeptTop15ByMoney".equals(QType)){
							chartComp1.removeAllViews();
							chartComp1.addView(listView1);
						} else if("gridDeptTop15ByRate".equals(QType)){
							chartComp2.removeAllViews();
							chartComp2.addView(listView2);
						} else if("contractDeptTop15ByMoney".equals(QType)){
							chartComp3.removeAllViews();
							chartComp3.addView(listView3);
						} else if("contractDeptTop15ByRate".equals(QType)){
							chartComp4.removeAllViews();
							chartComp4.addView(listView4);
						}
						break;
					// Empty result: clearing the container removes the progress bar so the page
					// shows nothing instead of a spinner.
					case 7:
						if("gridDeptTop15ByMoney".equals(QType)){
							chartComp1.removeAllViews();
						} else if("gridDeptTop15ByRate".equals(QType)){
							chartComp2.removeAllViews();
						} else if("contractDeptTop15ByMoney".equals(QType)){
							chartComp3.removeAllViews();
						} else if("contractDeptTop15ByRate".equals(QType)){
							chartComp4.removeAllViews();
						}
						ToastUtil.showShortToast(getApplicationContext(),
								"未找到相关数据!");
						break;
					// Request or parse failure: the container is cleared the same way and a
					// data-error toast is shown.
					case -1:
						if("gridDeptTop15ByMoney".equals(QType)){
							chartComp1.removeAllViews();
						} else if("gridDeptTop15ByRate".equals(QType)){
							chartComp2.removeAllViews();
						} else if("contractDeptTop15ByMoney".equals(QType)){
							chartComp3.removeAllViews();
						} else if("contractDeptTop15ByRate".equals(QType)){
							chartComp4.removeAllViews();
						}
						ToastUtil.showShortToast(getApplicationContext(),
								"接口数据异常,请检查!");
						break;
					default:
						break;
				}
			}
		};
		// Receives the key indicators from getImportantData; Bundle values arrive as strings and
		// each is shown with its unit appended.
		oweHandler = new Handler(new Handler.Callback() {
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
					case 1:
						// Both a successful and an empty result dismiss the progress dialog shown
						// before getImportantData.
						cancelLoadProgressDialog();
						amountsRecovered_s.setText(msg.getData().getString("theMonthRecoveryFee")+"元");//当月欠费追收
						amountsRate_s.setText(msg.getData().getString("theMonthRecoveryRate")+"%");    //追收率
						amountsRecovered_ls.setText(msg.getData().getString("lastMonthRecoveryFee")+"元"); //上月欠费收回
						amountsRate_ls.setText(msg.getData().getString("lastMonthRecoveryRate")+"%");
						addRecovered_ls.setText(msg.getData().getString("theYearNewOwe")+"元"); 
						oewRate_ls.setText(msg.getData().getString("oweRate")+"%"); 
						income_s.setText(msg.getData().getString("theMonthOwe")+"元");  //当月欠费
						last_s.setText(msg.getData().getString("lastMonthOwe")+"元");  //上月欠费
						total_s.setText(msg.getData().getString("theCumulativeOwe")+"元");   //累计欠费
						
						// mMonth is zero-based: the current month is mMonth+1, the previous month
						// mMonth, wrapping to 12 in January.
						String currentmonth = String.valueOf(mMonth+1);
						String lastmonth;
						if(mMonth<=0){
							lastmonth = String.valueOf(mMonth+12);
			      		}else{
			      			lastmonth = String.valueOf((mMonth));
			      		}
						
						 //当月欠费
						income_.setText("当月("+currentmonth+")月欠收");
						last.setText("上月("+lastmonth+")月欠费");
						break;
					case 7:
						cancelLoadProgressDialog();
						ToastUtil.showShortToast(getApplicationContext(),
								"未找到相关数据!");
						break;
					default:
						break;
				}		
		// Returning false lets the Handler's own handleMessage run as well, which a plain Handler
		// leaves empty.
		return false;
	}
});
		
		// Handles only what 7 with a no-data toast; other codes are ignored.
		contractHandler = new Handler(new Handler.Callback() {
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
					case 7:
						ToastUtil.showShortToast(getApplicationContext(),
								"未找到相关数据!");
						break;
					default:
						break;
				}		
		return false;
	}
});
		// This dialog is dismissed by onPageFinished in the web view client, or by any
		// key-indicator result.
		showLoadProgressDialog();
		// Both requests run on their own threads at the same time; their replies can reach the
		// handlers in either order.
		getData();
		getImportantData();
	}
	
	/**
	 * The dateType argument picks the format of the text shown on tv_statCycle; when it is null or
	 * empty, yyyy-MM-dd is used.
	 */
	private void initDate_(String dateType){
		Date currentTime = new Date();
	      Calendar initcalendar = new GregorianCalendar();
	      initcalendar.setTime(currentTime);
	      // Steps back one day with Calendar.add, which also rolls the month and year, so on the
	      // first day of a month the shared fields point to the last day of the previous month.
	      initcalendar.add(Calendar.DATE, -1);
	      currentTime=initcalendar.getTime();
	    SimpleDateFormat formatter;
	      if(!StringUtil.isNotNullOrEmpty(dateType)){
	    	  formatter = new SimpleDateFormat("yyyy-MM-dd");
	      } else {
	    	  formatter = new SimpleDateFormat(dateType);
	      } 
	      String time = formatter.format(currentTime);
	      // Copies yesterday into the shared date fields; getDate() later builds the indicator
	      // query date from them.
	      mYear = initcalendar.get(initcalendar.YEAR);
	      mMonth = initcalendar.get(initcalendar.MONTH);
	      mDay = initcalendar.get(initcalendar.DAY_OF_MONTH);
	      tv_statCycle.setText(time);
	}
	
	/**
	 * 获取关键指标
	 */
	private void getImportantData() {
		// Runs the network call off the main thread; results go back through oweHandler because
		// views can only be changed on the main thread.
		new Thread() {
			@Override
			public void run() {
				super.run();
				// getDate() reads the shared fields when the thread runs and gives yyyyMMdd, for
				// example a year followed by 0307 for mMonth 2 and mDay 7.
				String statCycle = getDate();
				try {
					StringBuffer sb1 = new StringBuffer();
					sb1.append("JSONOperatorRresponsibilityServlet?");
					sb1.append("QType=Q_OperResponsibility&");
					sb1.append("dimsId="+getAreaID()+"&");
					sb1.append("latnId="+getLatnId()+"&");
					sb1.append("statcycleId="+statCycle+"&");
					sb1.append("sqlName=queryOweKeyAnalysis&");
					sb1.append("sType=ios");
					String body = getBody(sb1.toString());
					Log.d("body", body);
					// The body is expected to be a JSON array; a body that is not an array throws
					// here and ends in the catch as what 7.
					JSONArray array = new JSONArray(body);
					if (array.length() > 0) {
						Bundle sendData = new Bundle();
						// Only the first element is read. optString yields an empty string for a
						// missing key, so a missing indicator shows as just its unit.
						JSONObject obj = (JSONObject) array.get(0);
						sendData.putString("oweRate", obj.optString("oweRate")); //欠费率
						sendData.putString("theMonthRecoveryFee", obj.optString("theMonthRecoveryFee")); //当月追收
						sendData.putString("theYearNewOwe", obj.optString("theYearNewOwe")); //当年新增
						sendData.putString("lastMonthOwe", obj.optString("lastMonthOwe")); //上个月欠费
						sendData.putString("theCumulativeOwe", obj.optString("theCumulativeOwe")); //累计欠费
						sendData.putString("theMonthOwe", obj.optString("theMonthOwe")); //本月欠费
						sendData.putString("lastMonthRecoveryRate", obj.optString("lastMonthRecoveryRate"));
						sendData.putString("theMonthRecoveryRate", obj.optString("theMonthRecoveryRate"));
						sendData.putString("lastMonthRecoveryFee", obj.optString("lastMonthRecoveryFee"));
						Message msg = new Message();
						msg.setData(sendData);
						msg.what = 1;
						oweHandler.sendMessage(msg);
					} else {
						// An empty array gets the same what 7 as a failure, so both dismiss the
						// progress dialog and show the no-data toast.
						Message msg = new Message();
						msg.what = 7;
						oweHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					// Any failure, network or JSON, also reports what 7, so the dialog shown
					// before the request is still dismissed.
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 7;
					oweHandler.sendMessage(msg);
				}
			}
		}.start();
	}
	
	
	/**
	 * Resets the ranking to grid by amount and reloads it; the radio buttons in radiogroup1 and
	 * radiogroup2 are not changed here.
	 */
	private void initShow() {
		TypeValue1 = "Money";
		TypeValue2 = "grid";
		QType = getQType(TypeValue1,TypeValue2);
		LogUtil.d("类："+getClass()+".initShow ", "--initShow--欠费菜单---QType--"+QType);
		getData();   //欠费排行
	}
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			int maxId = JsonAConUtil.pageNums;
			int currentSize = adapter.getPageNum() * maxId;
		}
	};

	/**
	 * 初始化页面控件
	 */
	private void initView() {
		// Must run before any date or data method, since those write to the buttons and containers
		// looked up here.
		LogUtil.d("类："+getClass()+".initView ", "--initView--欠费菜单-----");
		tv_statCycle = (Button) findViewById(R.id.tv_statCycle);
		//欠费关键指标
		income_s = (TextView) findViewById(R.id.income_s);
		total_s = (TextView) findViewById(R.id.total_s);
		last_s = (TextView) findViewById(R.id.last_s);
		amountsRecovered_s = (TextView) findViewById(R.id.amountsRecovered_s);
		
		income_ = (TextView) findViewById(R.id.income_);
		last = (TextView) findViewById(R.id.last);
		amountsRate_s = (TextView) findViewById(R.id.amountsRate_s);
		
		amountsRecovered_ls = (TextView) findViewById(R.id.amountsRecovered_ls);
		amountsRate_ls = (TextView) findViewById(R.id.amountsRate_ls);
		addRecovered_ls = (TextView) findViewById(R.id.addRecovered_ls);
		oewRate_ls = (TextView) findViewById(R.id.oewRate_ls);
		columun_zero = (RelativeLayout) findViewById(R.id.columun_zero);
		columun_three = (RelativeLayout) findViewById(R.id.columun_three);
		
		// One listener, this activity, serves radiogroup1, radiogroup2 and groupid;
		// onCheckedChanged tells them apart by the checked id.
		radiogroup1 = (RadioGroup) findViewById(R.id.radiogroup1);
		radiogroup1.setOnCheckedChangeListener(this);
		
		radiogroup2 = (RadioGroup) findViewById(R.id.radiogroup2);
		radiogroup2.setOnCheckedChangeListener(this);
		//欠费排行榜
		ranktype1 = (RadioButton) findViewById(R.id.ranktype1);
		ranktype2 = (RadioButton) findViewById(R.id.ranktype2);
		ranktype3 = (RadioButton) findViewById(R.id.ranktype3);
		ranktype4 = (RadioButton) findViewById(R.id.ranktype4);
		
		page1 = (LinearLayout) findViewById(R.id.page1);
		proBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		listView1 = (ListView) findViewById(R.id.listview1);
		chartComp1 = (LinearLayout) findViewById(R.id.chartcontain1);
		
		page2 = (LinearLayout) findViewById(R.id.page2);
		proBar2 = (ProgressBar) findViewById(R.id.progressBar2);
		listView2 = (ListView) findViewById(R.id.listview2);
		chartComp2 = (LinearLayout) findViewById(R.id.chartcontain2);
		
		page3 = (LinearLayout) findViewById(R.id.page3);
		proBar3 = (ProgressBar) findViewById(R.id.progressBar3);
		listView3 = (ListView) findViewById(R.id.listview3);
		chartComp3 = (LinearLayout) findViewById(R.id.chartcontain3);
		
		page4 = (LinearLayout) findViewById(R.id.page4);
		proBar4 = (ProgressBar) findViewById(R.id.progressBar4);
		listView4 = (ListView) findViewById(R.id.ListView4);
		chartComp4 = (LinearLayout) findViewById(R.id.chartcontain4);

		dateButton = (Button) findViewById(R.id.date_button);
		
		// All clicks go to onClick, which branches on the view id; the four ranktype buttons have
		// no branch there, and their changes are handled in onCheckedChanged.
		tv_statCycle.setOnClickListener(this);
		dateButton.setOnClickListener(this);
		ranktype1.setOnClickListener(this);
		ranktype2.setOnClickListener(this);
		ranktype3.setOnClickListener(this);
		ranktype4.setOnClickListener(this);
		
		columun_zero.setOnClickListener(this);
		columun_three.setOnClickListener(this);
		
		contractDateButton = (Button) findViewById(R.id.contract_date_button);
		contractDateButton.setOnClickListener(this);
		
		listView = (ListView)findViewById(R.id.listview_c);
		contractWebView = (WebView) findViewById(R.id.contract_owe_webview);
		
		branchOwe = (LinearLayout) findViewById(R.id.branch_owe);
		groupid = (RadioGroup) findViewById(R.id.groupid);
		groupid.setOnCheckedChangeListener(this);
		// The contract tab page is loaded at once, so it is ready when the user switches tabs; the
		// URL carries the manager and latn ids.
		contractWebView.getSettings().setJavaScriptEnabled(true);
		contractWebView.loadUrl(getUrl("common_operate!oweInit.action?managerID="+getManagerId()+"&latnID="+getLatnId() ));
		// loadUrl returns before the page loads, so the client set here still gets onPageFinished.
		// That callback dismisses the progress dialog shown in onCreate and reveals the WebView.
		contractWebView.setWebViewClient(new WebViewClient() {
			 @Override
			public void onPageFinished(WebView view, String url) {
				cancelLoadProgressDialog();
				contractWebView.setVisibility(View.VISIBLE);
			super.onPageFinished(view, url);
		 
			}
		});
	}
	
	/**
	 * 装配数据
	 */
	private void getData() {
		// Shows only the page of the current QType and puts its progress bar in its container;
		// mHandler later replaces the bar with the list or clears it.
		LogUtil.e("查询后台","----getData-----");
		if("gridDeptTop15ByMoney".equals(QType)){
			page1.setVisibility(View.VISIBLE);
			page2.setVisibility(View.GONE);
			page3.setVisibility(View.GONE);
			page4.setVisibility(View.GONE);
			chartComp1.removeAllViews();
			chartComp1.addView(proBar1);
		}else  if("gridDeptTop15ByRate".equals(QType)){
			page1.setVisibility(View.GONE);
			page2.setVisibility(View.VISIBLE);
			page3.setVisibility(View.GONE);
			page4.setVisibility(View.GONE);
			chartComp2.removeAllViews();
			chartComp2.addView(proBar2);
		}else  if("contractDeptTop15ByMoney".equals(QType)){
			page1.setVisibility(View.GONE);
			page2.setVisibility(View.GONE);
			page3.setVisibility(View.VISIBLE);
			page4.setVisibility(View.GONE);
			chartComp3.removeAllViews();
			chartComp3.addView(proBar3);
		}else  if("contractDeptTop15ByRate".equals(QType)){
			page1.setVisibility(View.GONE);
			page2.setVisibility(View.GONE);
			page3.setVisibility(View.GONE);
			page4.setVisibility(View.VISIBLE);
			chartComp4.removeAllViews();
			chartComp4.addView(proBar4);
		}
		// Copies the query name so the reply is tagged with the query that started it, even if
		// QType changes before the thread finishes; mHandler uses this tag to pick the page.
		final String qType = QType;
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					// The stored month until a ranking date is picked or the branch tab is
					// reopened, then the month shown on the ranking date button.
					String statCycle = BranchOweActivity.this.statCycle.length() > 0 ? BranchOweActivity.this.statCycle : getStatCycleId();
					StringBuffer sb1 = new StringBuffer();
					sb1.append("JSONOperatorRresponsibilityServlet?");
					sb1.append("sType=ios"+"&");
					sb1.append("QType="+qType+"&");
					sb1.append("areaId="+getAreaID()+"&");
					sb1.append("latnId="+getLatnId()+"&");
					sb1.append("statCycle="+statCycle);
					String body = getBody(sb1.toString());
					// The parsed array is also stored in the shared array field; a body that is
					// not a JSON array throws and is reported as -1.
					array = new JSONArray(body);
					if (array.length() > 0) {
						Message msg = new Message();
						// On page 1 a new list replaces the old one, so rows from an earlier query
						// or date do not stay; on later pages the rows are appended.
						if (null == listData || 1 == pageNum) {
							listData = new ArrayList<JSONObject>();//新分配页面，避免老页面残留
						} 
						for (int i = 0; i < array.length(); i++) {
							JSONObject ob = array.getJSONObject(i);
							listData.add(ob);
						}

						msg.what = 1;
						msg.obj = qType;
						mHandler.sendMessage(msg);

					} else {
						Message msg = new Message();
						msg.what = 7;
						msg.obj = qType;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					// Failures send -1 rather than 7, so mHandler shows the data-error toast
					// instead of the no-data one.
					e.printStackTrace();
					Message msg = new Message();
					msg.what = -1;
					msg.obj = qType;
					mHandler.sendMessage(msg); // 发送给主线程
				}
			}
		}.start();
	}
	

	/**
	 * Every picker opens on the shared mYear, mMonth and mDay, so it starts from whatever date was
	 * last chosen anywhere on the screen.
	 */
	@Override
	public void onClick(View v) {
		if(R.id.date_button==v.getId()){
			DatePickerDialog mDialog = new DatePickerDialog(this,  
	                mDateSetListener, mYear, mMonth,  mDay);  
	            mDialog.show();  
		}else if(R.id.contract_date_button ==v.getId()){
			// Clearing initflag stops later tab switches from resetting the contract date through
			// initContractDate.
			initflag = false;
			DatePickerDialog mDialog = new DatePickerDialog(this, contractDateSetListener, mYear, mMonth, mDay);  
	        mDialog.show(); 
		}else  if(R.id.columun_zero ==v.getId()){
			// Both list entries pass the same yyyyMMdd date from getDate(); only the type extra,
			// thisMonth or lastMonth, differs.
			Intent mIntent = new Intent(this,FailureslistActivity.class);
			mIntent.putExtra("type", "thisMonth");
			mIntent.putExtra("statCycleId", getDate());
			startActivity(mIntent);
		}else  if(R.id.columun_three ==v.getId()){
			
			Intent mIntent = new Intent(this,FailureslistActivity.class);
			mIntent.putExtra("type", "lastMonth");
			mIntent.putExtra("statCycleId", getDate());
			startActivity(mIntent);
		}else  if(R.id.tv_statCycle ==v.getId()){
			// This picker changes the key indicators only; its listener reloads them and leaves
			// the ranking alone.
			DatePickerDialog mDialog = new DatePickerDialog(this, mDateSetListener_, mYear, mMonth, mDay);  
            mDialog.show(); 
		}
	}
	
	/**
	 * Handles the indicator date: it stores the pick, shows it on tv_statCycle and shows the
	 * progress dialog, which oweHandler closes when getImportantData replies.
	 */
	private  DatePickerDialog.OnDateSetListener mDateSetListener_ =
	        new DatePickerDialog.OnDateSetListener() {
	     
	        public void onDateSet(DatePicker view, int year, 
	                                  int monthOfYear, int dayOfMonth) {    
	            mYear = year;
	            String mm,dd;
	            // monthOfYear is zero-based, so values below 9 are months 1 to 9 and need a
	            // leading zero: 8 gives 09 and 9 gives 10. Days 1 to 9 are padded the same way, so
	            // 5 gives 05.
	            if(monthOfYear<9){
	            	 mMonth = monthOfYear;
	            	 mm = "0" + (monthOfYear + 1);
	            }else{
	            	mMonth = monthOfYear;
	            	mm = String.valueOf(monthOfYear + 1);
	            }if(dayOfMonth<=9){
	            	 mDay = dayOfMonth;
	            	 dd = "0" + mDay;
	            }else{
	            	mDay = dayOfMonth;
	            	dd = String.valueOf(mDay);
	            }
	            mDay = dayOfMonth;
	            tv_statCycle.setText(new StringBuilder()  
	                  .append(mYear )
	                  .append("-")  
	                  .append(mm)  
	                  .append("-")  
	                  .append(dd).toString());  
	          showLoadProgressDialog();
	          getImportantData();
	        }
	    };  

	/**
	 * Handles the contract date: it updates the shared date fields and the contract button text
	 * but starts no request.
	 */
	private  DatePickerDialog.OnDateSetListener contractDateSetListener =
	        new DatePickerDialog.OnDateSetListener() {
	     
	        public void onDateSet(DatePicker view, int year, 
	                                  int monthOfYear, int dayOfMonth) {    
	            mYear = year;
	            String mm;
	            if(monthOfYear < 9){
	            	mm = "0" + (monthOfYear + 1);
	            }else{
	            	mm = String.valueOf(monthOfYear + 1);
	            }
	            
	            mMonth = monthOfYear;
	            String dd;
	            if(dayOfMonth <= 9){
	            	dd = "0" + dayOfMonth;
	            }else{
	            	dd = String.valueOf(dayOfMonth);
	            }
	            mDay = dayOfMonth;
	            contractDateButton.setText(new StringBuilder()  
	                  .append(mYear )
	                  .append("-")  
	                  .append(mm)  
	                  .append("-")  
	                  .append(dd).toString());  
	        }
	    };
	  /**
	   * Handles the ranking date: it stores the pick, shows it on dateButton and reloads the
	   * current ranking for the picked month.
	   */
	  private  DatePickerDialog.OnDateSetListener mDateSetListener =
	        new DatePickerDialog.OnDateSetListener() {
	     
	        public void onDateSet(DatePicker view, int year, 
	                                  int monthOfYear, int dayOfMonth) {    
	        	LogUtil.e("日期重新选择", "-----日期重新选择----");
	            mYear = year;
	            String mm,dd;
	            if(monthOfYear < 9){
	            	mm = "0" + (monthOfYear + 1);
	            }else{
	            	mm = String.valueOf(monthOfYear + 1);
	            }
	            mMonth = monthOfYear;
	            if(dayOfMonth <= 9){
	            	dd = "0" + dayOfMonth;
	            }else{
	            	dd = String.valueOf(dayOfMonth);
	            }
	            mDay = dayOfMonth;
	            LogUtil.e("日期重新选择", "----mMonth----"+mMonth+"----mDay----"+mDay);
	            dateButton.setText(new StringBuilder()
	                  .append(mYear )
	                  .append("-")  
	                  .append(mm)  
	                  .append("-")  
	                  .append(dd).toString());  
	            LogUtil.e("日期重新选择", dateButton.getText().toString());
	            // getMonth() keeps only year and month, so any day within the same month gives the
	            // same ranking query.
	            statCycle = getMonth();
	            getData();

	        }
	    };  
	    
	    /**
	     * The dateType argument is not read. The current date is loaded first and is kept only
	     * when initflag is false.
	     */
	    private void initContractDate(String dateType){
	    	  
	    	Date currentTime = new Date();
	        Calendar calendar = Calendar.getInstance();
	        calendar.setTime(currentTime);
	        mYear = calendar.get(Calendar.YEAR);
	        mMonth = calendar.get(Calendar.MONTH);
	        mDay = calendar.get(Calendar.DAY_OF_MONTH);
	        // getDayStatCycleId() is read as yyyyMMdd and must have at least 8 characters or
	        // substring throws; month digits 03 become mMonth 2 because the field is zero-based.
	        if(initflag){
	        	String statCycle=getDayStatCycleId();// yyyyMMdd
	        	// The rebuilt text uses dashes, for example yyyy-MM-dd, and goes on both the
	        	// contract and ranking date buttons.
	        	mYear = Integer.parseInt(statCycle.substring(0, 4));
	        	mMonth = Integer.parseInt(statCycle.substring(4, 6))-1;
	        	mDay = Integer.parseInt(statCycle.substring(6, 8));
	        	statCycle = statCycle.substring(0, 4)+"-"+statCycle.substring(4, 6)+"-"+statCycle.substring(6, 8);
	        	contractDateButton.setText(statCycle);
	        	dateButton.setText(statCycle);
	        }
	    }
	    
	    /**
	     * dateType is only logged; getPreDate with -1 overwrites the current date just read, so
	     * the shared fields and dateButton end up on yesterday.
	     */
	    private void initDate(String dateType){
	    	LogUtil.d(getClass()+".initDate ", "-----initDate----"+dateType);
	    	Date currentTime = new Date();
	        Calendar calendar = Calendar.getInstance();
	        calendar.setTime(currentTime);
	        mYear = calendar.get(Calendar.YEAR);
	        mMonth = calendar.get(Calendar.MONTH);
	        mDay = calendar.get(Calendar.DAY_OF_MONTH);
	        getPreDate("yyyy-MM-dd", -1);
	    }
	    
	    /**
	     * Shifts today by the given number of days, stores the result in the shared date fields,
	     * shows it on dateButton and returns the formatted text.
	     */
	    private String getPreDate(String datetype, int days) {
			String s = StringUtil.isNullOrEmpty(datetype)?
					"yyyy-MM-dd":datetype;
			// A zero shift is treated as -1, so both 0 and -1 give yesterday; a null or empty
			// format falls back to yyyy-MM-dd.
			int i = days==0?-1:days;
			Date currentTime = new Date();
		      Calendar initcalendar = new GregorianCalendar();
		      initcalendar.setTime(currentTime);
		      initcalendar.add(Calendar.DATE, i);
		      currentTime=initcalendar.getTime();
		      SimpleDateFormat formatter;
			    	  formatter = new SimpleDateFormat(s);
			      String time = formatter.format(currentTime);
			      mYear = initcalendar.get(initcalendar.YEAR);
			      mMonth = initcalendar.get(initcalendar.MONTH);
			      mDay = initcalendar.get(initcalendar.DAY_OF_MONTH);
			      dateButton.setText(time);
			      LogUtil.e("---getPreDate----", "----默认取昨天----"+time+"----时间组件取值---"+getDate());
		 return time;
		}
	    
	    /**
	     * Gives yyyyMMdd with zero padding, for example a year followed by 1105 for mMonth 10 and
	     * mDay 5; it is used by the indicator query and the list entries.
	     */
	    private String getDate() {
	    	String dd;
	    	if(mDay <= 9){
            	dd = "0" + mDay;
            }else{
            	dd = String.valueOf(mDay);
            }
			return getMonth() + dd;
		}
	    
	    /**
	     * Same as getDate() but puts tab between the parts, so tab "-" gives yyyy-MM-dd.
	     */
	    private String getDate(String tab) {
	    	String dd;
	    	if(mDay <= 9){
            	dd = "0" + mDay;
            }else{
            	dd = String.valueOf(mDay);
            }
			return getMonth(tab) + tab + dd;
		}
	    
	    /**
	     * Gives yyyyMM; mMonth below 9 means months 1 to 9, which get a leading zero, for example
	     * mMonth 8 gives 09.
	     */
	    private String getMonth() {
	    	String mm;
	    	if(mMonth < 9){
            	mm = "0" + (mMonth + 1);
            }else{
            	mm = String.valueOf(mMonth + 1);
            }
			return new StringBuilder().append(mYear).append(mm).toString();	
		}
	    
	    private String getMonth(String tab) {
	    	String mm;
	    	if(mMonth < 9){
            	mm = "0" + (mMonth + 1);
            }else{
            	mm = String.valueOf(mMonth + 1);
            }
			return new StringBuilder().append(mYear).append(tab).append(mm).toString();
		}
	    
	    /**
	     * Maps the measure and scope pair to one of four query names; any other pair gives an
	     * empty string, which matches no page in getData or mHandler.
	     */
	    private String getQType(String TypeValue1,String TypeValue2){
	    	String QTypeValue = "";
			if("Money".equals(TypeValue1)&&"grid".equals(TypeValue2)){
				QTypeValue="gridDeptTop15ByMoney";         //网格欠费金额前15名
			}else if("Money".equals(TypeValue1)&&"contract".equals(TypeValue2)){
				QTypeValue="contractDeptTop15ByMoney";    //合同欠费金额前15名
			}else if("Rate".equals(TypeValue1)&&"grid".equals(TypeValue2)){
				QTypeValue="gridDeptTop15ByRate";         //网格欠费率前15名
			}else if("Rate".equals(TypeValue1)&&"contract".equals(TypeValue2)){
				QTypeValue="contractDeptTop15ByRate";    //合同欠费率前15名
			}
			return QTypeValue;
	    }


	/**
	 * Handles three groups: bn3 and bn4 switch tabs, the ranktype ids change one half of the
	 * ranking pair, and every checked change outside the tab pair ends in a ranking reload.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Switching to the contract tab replaces the WebView client with a plain one, so later
		// page loads no longer dismiss the progress dialog or change the WebView's visibility.
		if(R.id.bn3==checkedId){//政企合同
			branchOwe.setVisibility(View.GONE);
			contractWebView.setVisibility(View.VISIBLE);
			// Reseeds the contract date only while initflag is still true, meaning the user has
			// not opened the contract date picker.
			initContractDate("yyyy-mm");
			contractWebView.loadUrl(getUrl("common_operate!oweInit.action?managerID="+getManagerId()+"&latnID="+getLatnId() ));
			contractWebView.setWebViewClient(new WebViewClient());
		}else if(R.id.bn4==checkedId){//分公司欠费
			branchOwe.setVisibility(View.VISIBLE);
			contractWebView.setVisibility(View.GONE);
			// Reopening the branch tab resets the date to yesterday and the ranking month to
			// yesterday's month, then reloads grid by amount through initShow.
			initDate("yyyy-MM-dd");
			statCycle = getMonth();
			initShow();
		}else{
			// ranktype1 and ranktype2 set the measure and ranktype3 and ranktype4 set the scope,
			// so the other half of the pair keeps its earlier value when the query name is
			// rebuilt.
			if(R.id.ranktype1 == checkedId){
				TypeValue1 = "Money";
				QType = getQType(TypeValue1,TypeValue2);
				LogUtil.d("类："+getClass()+".onCheckedChanged","查询类型："+QType);
			}else if(R.id.ranktype2 == checkedId){
				TypeValue1 = "Rate";
				QType = getQType(TypeValue1,TypeValue2);
				LogUtil.d("类："+getClass()+".onCheckedChanged","查询类型："+QType);
				
			}else  if(R.id.ranktype3 == checkedId){
				TypeValue2 = "grid";
				QType = getQType(TypeValue1,TypeValue2);
				LogUtil.d("类："+getClass()+".onCheckedChanged","查询类型："+QType);
			}else if(R.id.ranktype4 == checkedId){
				TypeValue2 = "contract";
				QType = getQType(TypeValue1,TypeValue2);
				LogUtil.d("类："+getClass()+".onCheckedChanged","查询类型："+QType);
			}
			// Runs for any other checked id too, reloading with the current QType.
			getData();
		}
	
		
	}
	/**
	 * Back asks for confirmation before exiting; returning true uses up the key so the activity is
	 * not finished before the user answers.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event){
        if(keyCode==KeyEvent.KEYCODE_BACK){
        	new AlertDialog.Builder(BranchOweActivity.this)
            .setTitle("退出")
            .setMessage("确定退出吗？")
            .setPositiveButton("确定", new DialogInterface.OnClickListener() {			
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// On confirm, the caches are cleared and the application exit helper runs
					// before the process is killed, so the process ends after the other two steps.
					cleanAllCache();
                	ExitApplication.getInstance().exit(am);
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			}).show();
		return true;
        }
		return super.onKeyDown(keyCode, event);	
	}
	private void showToast(CharSequence msg){
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 排名列表适配
	 */
	class OweAdapter extends BaseAdapter {
		/**
		 * Row views from the most recently inflated row; initCom rebinds them for each row, so the
		 * template methods work only on the row being built.
		 */
		private Context context;
		private List<JSONObject> list;
		/**
		 * The footer row goes at position pageNums times pageNum; the activity updates this
		 * through setPageNum before it calls notifyDataSetChanged.
		 */
		private int pageNum = 1;
		private int listNum;
		/**
		 * Template number 1 to 4 passed by mHandler: grid by amount, grid by rate, contract by
		 * amount, contract by rate.
		 */
		private int resource;
		private TextView tv_owe_1 = null;
		private TextView tv_owe_2 = null;
		private TextView tv_owe_3 = null;
		private TextView tv_owe_4 = null;
		private TextView tv_owe_5 = null;
		private TextView tv_owe_6 = null;
		private TextView tv_owe_7 = null;
		private TextView tv_owe_8 = null;
		private TextView tv_owe_9 = null;
		private TextView tv_owe_10 = null;
		private TextView tv_owe_11 = null;
		private TextView tv_owe_12 = null;
		private TextView tv_owe_13 = null;
		private TextView tv_owe_14 = null;
		private TextView tv_owe_15 = null;
		private TextView tv_owe_16 = null;
		private TextView tv_owe_17 = null;
		private TextView tv_owe_18 = null;
		private TextView tv_owe_19 = null;
		private TextView tv_owe_20 = null;
		private TextView tv_owe_21 = null;
		private TextView tv_owe_22 = null;
		private TextView tv_owe_23 = null;	
		private TextView tv_owe_24 = null;
		
		
		//左侧左右12个背景
		private LinearLayout layoutleft1 = null;
		private LinearLayout layoutleft2 = null;
		private LinearLayout layoutleft3 = null;
		private LinearLayout layoutleft4 = null;	
		private LinearLayout layoutleft5 = null;
		private LinearLayout layoutleft6 = null;	
		private LinearLayout layoutleft7 = null;
		private LinearLayout layoutleft8 = null;
		private LinearLayout layoutleft9 = null;
		private LinearLayout layoutleft10 = null;	
		private LinearLayout layoutleft11 = null;
		private LinearLayout layoutleft12 = null;	
		
		public OweAdapter() {

		}

		/**
		 * The list is kept by reference, so rows that the getData worker appends to the same list
		 * show after notifyDataSetChanged.
		 */
		public OweAdapter(Context context, List<JSONObject> list, int pageNum,
				int resource) {
			super();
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
			// For instance, if pageNums times pageNum is 10, a list of 8 rows reports 8, while a
			// list of exactly 10 reports 11, and the extra position 10 becomes the next-page
			// footer in getView.
			listNum = JsonAConUtil.pageNums * pageNum;
			return list.size() < listNum ? list.size() : list.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private View doConvertViewForCustomModel(View convertView,int position,int resource) {
			// 自定义模板
			convertView = LayoutInflater.from(context).inflate(
					R.layout.branch_owe_listview, null);
			// A new row is inflated for every position and convertView is not reused, so initCom
			// must run before the template fills the fields it binds.
			initCom(convertView);
			
			// A resource outside 1 to 4 leaves the row inflated but with no fields hidden or
			// filled.
			if(resource==1){
				doViewForGridDeptTop15ByMoney(convertView,position);
			}else if(resource==2){
				doViewForGridDeptTop15ByRate(convertView,position);
			}else if(resource==3){
				doViewForContractDeptTop15ByMoney(convertView,position);
			}else if(resource==4){
				doViewForContractDeptTop15ByRate(convertView,position);
			}
			
			
			return convertView;
		}
		/**
		 * Contract-by-rate template: it hides the unused cells and fills label and value pairs for
		 * name, income, debt amount, user count, debt rate and debt per user.
		 */
		private void doViewForContractDeptTop15ByRate(View convertView,int position) {
			LogUtil.e("模板", " -- branch_owe_listview--doViewForContractDeptTop15ByRate--"+resource);				
			// These cells are set to GONE because this template does not use them; each template
			// hides a different set to fit its layout.
			TextView[] textViewArr= {tv_owe_3,tv_owe_4,
					tv_owe_11,tv_owe_12,
					tv_owe_15,tv_owe_16,
					tv_owe_9,tv_owe_10,
					tv_owe_21,tv_owe_22,
					tv_owe_23,tv_owe_24
					};
			setHideTextView(textViewArr);
			
			
			JSONObject oj = list.get(position);
			try {
				// getString throws when userName is missing, so the catch skips all filling for
				// that row and it keeps its inflated default text.
				LogUtil.e("单击", position+" -- "+oj.getString("userName"));
					//第1个list
					doFiledTextView("userName","合同名称","1",tv_owe_1,oj,"");
					doFiledTextView("userName","合同名称","2",tv_owe_2,oj,"");
					layoutleft8.setVisibility(View.GONE);
					
					//第1个list
					doFiledTextView("ACCT_INCOME","收入","1",tv_owe_7,oj,"元");
					doFiledTextView("ACCT_INCOME","收入","2",tv_owe_8,oj,"元");
					//第2个list
					doFiledTextView("deptSum","欠费金额","1",tv_owe_5,oj,"元");
					doFiledTextView("deptSum","欠费金额","2",tv_owe_6,oj,"元");
					
					//第2个list
					doFiledTextView("ACCT_USERNUM","用户数","1",tv_owe_13,oj,"个");
					doFiledTextView("ACCT_USERNUM","用户数","2",tv_owe_14,oj,"个");
					//第3个list
					doFiledTextView("ACCT_DEPTRATE","欠费率","1",tv_owe_17,oj,"%");
					doFiledTextView("ACCT_DEPTRATE","欠费率","2",tv_owe_18,oj,"%");
					
					//第3个list
					doFiledTextView("ACCT_PERDEPT","户均欠费","1",tv_owe_19,oj,"元");
					doFiledTextView("ACCT_PERDEPT","户均欠费","2",tv_owe_20,oj,"元");
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}

		private void initCom(View convertView) {
			tv_owe_9 = (TextView) convertView.findViewById(R.id.tv_owe_9);
			tv_owe_10 = (TextView) convertView.findViewById(R.id.tv_owe_10);
			tv_owe_11 = (TextView) convertView.findViewById(R.id.tv_owe_11);
			tv_owe_12 = (TextView) convertView.findViewById(R.id.tv_owe_12);
			tv_owe_13 = (TextView) convertView.findViewById(R.id.tv_owe_13);
			tv_owe_14 = (TextView) convertView.findViewById(R.id.tv_owe_14);
			tv_owe_15 = (TextView) convertView.findViewById(R.id.tv_owe_15);
			tv_owe_16 = (TextView) convertView.findViewById(R.id.tv_owe_16);
			
			tv_owe_1 = (TextView) convertView.findViewById(R.id.tv_owe_1);
			tv_owe_2 = (TextView) convertView.findViewById(R.id.tv_owe_2);
			tv_owe_3 = (TextView) convertView.findViewById(R.id.tv_owe_3);
			tv_owe_4 = (TextView) convertView.findViewById(R.id.tv_owe_4);
			
			tv_owe_5 = (TextView) convertView.findViewById(R.id.tv_owe_5);
			tv_owe_6 = (TextView) convertView.findViewById(R.id.tv_owe_6);
			tv_owe_7 = (TextView) convertView.findViewById(R.id.tv_owe_7);
			tv_owe_8 = (TextView) convertView.findViewById(R.id.tv_owe_8);
			
			tv_owe_17 = (TextView) convertView.findViewById(R.id.tv_owe_17);
			tv_owe_18 = (TextView) convertView.findViewById(R.id.tv_owe_18);
			tv_owe_19 = (TextView) convertView.findViewById(R.id.tv_owe_19);
			tv_owe_20 = (TextView) convertView.findViewById(R.id.tv_owe_20);
			
			tv_owe_21 = (TextView) convertView.findViewById(R.id.tv_owe_21);
			tv_owe_22 = (TextView) convertView.findViewById(R.id.tv_owe_22);
			tv_owe_23 = (TextView) convertView.findViewById(R.id.tv_owe_23);
			tv_owe_24 = (TextView) convertView.findViewById(R.id.tv_owe_24);
			//左侧左右12个背景
			layoutleft1 = (LinearLayout) convertView.findViewById(R.id.layoutleft1);
			layoutleft2 = (LinearLayout) convertView.findViewById(R.id.layoutleft2);
			layoutleft3 = (LinearLayout) convertView.findViewById(R.id.layoutleft3);
			layoutleft4 = (LinearLayout) convertView.findViewById(R.id.layoutleft4);	
			layoutleft5 = (LinearLayout) convertView.findViewById(R.id.layoutleft5);
			layoutleft6 = (LinearLayout) convertView.findViewById(R.id.layoutleft6);	
			layoutleft7 = (LinearLayout) convertView.findViewById(R.id.layoutleft7);
			layoutleft8 = (LinearLayout) convertView.findViewById(R.id.layoutleft8);
			layoutleft9 = (LinearLayout) convertView.findViewById(R.id.layoutleft9);
			layoutleft10 = (LinearLayout) convertView.findViewById(R.id.layoutleft10);	
			layoutleft11 = (LinearLayout) convertView.findViewById(R.id.layoutleft11);
			layoutleft12 = (LinearLayout) convertView.findViewById(R.id.layoutleft12);	
		}

		/**
		 * Sets each given view to GONE; the array must not contain a null, so every id used must
		 * exist in branch_owe_listview.
		 */
		private void setHideTextView(TextView[] textViewArr) {
			for(int i=0;i<textViewArr.length;i++){
				textViewArr[i].setVisibility(View.GONE);
			}
			
		}

		/**
		 * Contract-by-amount template: it fills contract name, debt amount, earliest debt period
		 * and contact address, each as a label cell with flag 1 and a value cell with flag 2.
		 */
		private void doViewForContractDeptTop15ByMoney(View convertView,int position) {
			LogUtil.e("模板", " -- branch_owe_listview--doViewForContractDeptTop15ByMoney--"+resource);				
			TextView[] textViewArr= {tv_owe_3,tv_owe_4,
					tv_owe_7,tv_owe_8,
					tv_owe_5,tv_owe_6,
					tv_owe_11,tv_owe_12,
					tv_owe_15,tv_owe_16,
					tv_owe_19,tv_owe_20,
					tv_owe_21,tv_owe_22,
					tv_owe_23,tv_owe_24
					};
			setHideTextView(textViewArr);
			
			
			JSONObject oj = list.get(position);
			try {
				LogUtil.e("单击", position+" -- "+oj.getString("userName"));
					//第1个list
					doFiledTextView("userName","合同名称","1",tv_owe_1,oj,"");
					layoutleft8.setVisibility(View.GONE);
					
					//第2个list
					doFiledTextView("deptSum","欠费金额","1",tv_owe_9,oj,"元");
					layoutleft10.setVisibility(View.GONE);
					
					//第3个list
					doFiledTextView("firstDeptPeriod","最早欠费帐期(年/月)","1",tv_owe_13,oj,"");
					
					doFiledTextView("accAddr","用户联系地址","1",tv_owe_17,oj,"");
					layoutleft11.setVisibility(View.GONE);
					//第4个list
					
					doFiledTextView("userName","合同名称","2",tv_owe_2,oj,"");
					
					doFiledTextView("deptSum","欠费金额","2",tv_owe_10,oj,"元");
					
					doFiledTextView("firstDeptPeriod","最早欠费帐期(年/月)","2",tv_owe_14,oj,"");
					
					doFiledTextView("accAddr","用户联系地址","2",tv_owe_18,oj,"");
					layoutleft12.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}

		/**
		 * 网格欠费率排行模板：网格名称、网格欠费、用户数、收入、欠费率、上月欠费率
		 *  
		 * @param convertView
		 * @param position
		 */

	private void doViewForGridDeptTop15ByRate(View convertView,int position) {
		// Fills grid name, grid debt, user count, income, debt rate and last month's debt rate;
		// any missing key stops the filling at that field through the catch.
		LogUtil.e("模板", " -- branch_owe_listview--doViewForGridDeptTop15ByRate--"+resource);				
		TextView[] textViewArr= {tv_owe_3,tv_owe_4,
				tv_owe_11,tv_owe_12,
				tv_owe_13,tv_owe_14,
				tv_owe_15,tv_owe_16,
				tv_owe_21,tv_owe_22,
				tv_owe_23,tv_owe_24
				};
		setHideTextView(textViewArr);
		
		
		JSONObject oj = list.get(position);
		try {
			LogUtil.e("单击", position+" -- "+oj.getString("gridName"));
				//第1个list
				doFiledTextView("gridName","网格名称","1",tv_owe_1,oj,"");
				
				doFiledTextView("gridName","网格名称","2",tv_owe_2,oj,"");
				layoutleft8.setVisibility(View.GONE);
				
				//第2个list
				doFiledTextView("gridDept","网格欠费","1",tv_owe_5,oj,"元");
				doFiledTextView("gridDept","网格欠费","2",tv_owe_6,oj,"元");
				
				
				//第3个list
				doFiledTextView("gridUserNum","用户数","1",tv_owe_7,oj,"个");
				
				doFiledTextView("gridUserNum","用户数","2",tv_owe_8,oj,"个");
				//第4个list
				doFiledTextView("gridIncome","收入","1",tv_owe_9,oj,"元");
				
				doFiledTextView("gridIncome","收入","2",tv_owe_10,oj,"元");
				layoutleft10.setVisibility(View.GONE);
				
				doFiledTextView("gridDeptRate","欠费率","1",tv_owe_17,oj,"%");
				doFiledTextView("gridDeptRate","欠费率","2",tv_owe_18,oj,"%");
				
				doFiledTextView("gridPerDeptRate","上月欠费率","1",tv_owe_19,oj,"%");
				doFiledTextView("gridPerDeptRate","上月欠费率","2",tv_owe_20,oj,"%");
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}

	/**
	 * Grid-by-amount template: only grid name, grid debt and earliest debt period are shown, and
	 * the layoutleft containers for the unused pairs are hidden.
	 */
	private void doViewForGridDeptTop15ByMoney(View convertView,int position) {
		LogUtil.e("模板", " -- branch_owe_listview--doViewForGridDeptTop15ByMoney--"+resource);				
		TextView[] textViewArr= {tv_owe_3,tv_owe_4,
				tv_owe_7,tv_owe_8,
				tv_owe_5,tv_owe_6,
				tv_owe_11,tv_owe_12,
				tv_owe_15,tv_owe_16,
				tv_owe_17,tv_owe_18,
				tv_owe_19,tv_owe_20,
				tv_owe_21,tv_owe_22,
				tv_owe_23,tv_owe_24
				};
		setHideTextView(textViewArr);
		
		
		JSONObject oj = list.get(position);
		try {
			LogUtil.e("单击", position+" -- "+oj.getString("gridName"));
				//第1个list
				doFiledTextView("gridName","网格名称","1",tv_owe_1,oj,"");
				doFiledTextView("gridName","网格名称","2",tv_owe_2,oj,"");
				layoutleft8.setVisibility(View.GONE);
				layoutleft10.setVisibility(View.GONE);
				
				//第2个list
				doFiledTextView("gridDept","网格欠费","1",tv_owe_9,oj,"元");
				doFiledTextView("gridDept","网格欠费","2",tv_owe_10,oj,"元");
				
				layoutleft11.setVisibility(View.GONE);
				//第3个list
				doFiledTextView("firstDeptPeriod","最早欠费帐期(年/月)","1",tv_owe_13,oj,"");
				doFiledTextView("firstDeptPeriod","最早欠费帐期(年/月)","2",tv_owe_14,oj,"");
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}

		/**
		 * Flag 1 writes the label, such as 欠费金额:, and flag 2 writes the value with its unit; any
		 * other flag leaves the view unchanged.
		 */
		private void doFiledTextView(String filedname,String filednamestr,String flag,TextView TextViewfiled,JSONObject oj,String unit) throws JSONException {			
			//key是否存在
			String strvalue = oj.getString(filedname);
			// getString above has already thrown for a missing key, so the scan always reaches the
			// matching name and the label ends as the given text and a colon, even if earlier keys
			// first wrote -:.
			JSONArray keyArr = oj.names();
			if("1".equals(flag)){
				for(int i=0;i<keyArr.length();i++){
					if(keyArr.get(i).toString().equalsIgnoreCase(filedname)){
						TextViewfiled.setText(filednamestr+":");
						break;
					}else{
						TextViewfiled.setText("-"+":");
					}
				}
			}else if("2".equals(flag)){
				// An empty value shows as a dash followed by the unit, for example -元, so the
				// column still reads as money.
				if(StringUtil.isNotEmpty(strvalue)){
					TextViewfiled.setText(strvalue+unit);
				}else{
					TextViewfiled.setText("-"+unit);
				}
			}
		}	
		

		/**
		 * Rows are built fresh for every position; only position pageNums times pageNum gets the
		 * next-page layout instead of a data row.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			listNum = JsonAConUtil.pageNums * pageNum;
			// listNum is recomputed here as well as in getCount, so a page change made through
			// setPageNum takes effect even if getCount has not run yet.
			if (position == listNum) {//加载下页
				convertView = LayoutInflater.from(context).inflate(
						R.layout.nextpage_list_layout, null);
			} else {
				convertView = doConvertViewForCustomModel(convertView, position,resource);
			}

			return convertView;
		}
	}
}
