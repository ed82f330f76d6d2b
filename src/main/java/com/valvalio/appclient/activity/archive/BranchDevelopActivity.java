/*
 * Shows development statistics in two modes chosen by a spinner: a contract mode with two charts,
 * and four product modes in which three radio buttons pick either a paged list or a bar chart. The
 * selection handlers turn radioCheckedValue and spinnerValue into QType through getQType. getData
 * or getChartDataForDevele then start a background thread that builds the request from QType, the
 * area ids and statCycle, and posts a Message to mHandler. The contract queries post to
 * contractDevelopHandler instead. Both handlers run on the main thread, where they fill the chart
 * containers or the IncomingAdapter list; tapping the list's extra last row loads the next page.
 * QType, pageNum, statCycle and the JSON arrays are fields shared by the threads and the handlers,
 * and the handlers test QType again when a reply arrives.
 */
package com.valvalio.appclient.activity.archive;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.aid.ExitApplication;
import com.valvalio.appclient.control.ChartUtil;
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

import org.achartengine.GraphicalView;
import org.json.JSONArray;
import org.json.JSONObject;

public class BranchDevelopActivity extends JSONWadeActivity implements RadioGroup.OnCheckedChangeListener,View.OnClickListener{
	private RadioGroup groupid;//第一排：单选按钮组
	private RadioGroup radiogroup2;
	private RadioGroup radiogroup3;
	private ListView listView;//列表
	private LinearLayout chartComp1;//图表容器
	private LinearLayout chartComp2;//图表容器
	private LinearLayout chartComp3;//图表容器
	private LinearLayout chartComp4;//图表容器
	//统计周期选择组件-获取时间值
	private Button dateButton;
	/**
	 * mYear, mMonth and mDay hold the chosen period. mMonth is 0-based, as Calendar.MONTH is, so
	 * getMonth adds 1 before formatting it.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	/**
	 * Written by the fetch threads just before they build a request: yyyyMM in month mode and
	 * yyyyMMdd in day mode.
	 */
	private String statCycle = "";

	private TextView expect_income;//预计收入总计
	private TextView tv_statCycle;
	private TextView titlename1;
	private TextView titlename2;
	private TextView titlename3;	
	/**
	 * Holds the reply of getData; message 4 draws it as a chart.
	 */
	private JSONArray array;
	/**
	 * Holds the reply of getChartDataForDevele or getChartData; mHandler's message 3 draws it.
	 */
	private JSONArray array2;//图表数组
	private JSONArray contractNewDevelopArray;//新发展数组
	private JSONArray contractDownDevelopArray;//下发展数组
	/**
	 * The adapter holds this same list object from page 1 on, so rows appended to it for later
	 * pages show up after notifyDataSetChanged.
	 */
	private List<JSONObject> listData ;
	 private IncomingAdapter adapter ; 
	 private LinearLayout branchDevelop;//分公司发展
	 private ScrollView contractDevelop;//合约发展
	 private LinearLayout page1,page2_1,page3;//每页不同的布局：page1-列表布局，page2_1-图表布局，page3-落地拆机
	 private GraphicalView mNewDevelopChartView;
	 private GraphicalView mDownDevelopChartView;
	 
	 private RelativeLayout newDevelop;//新发展圈装载布局（ProgressBar等待组件+echart图表View）
	 private RelativeLayout downDevelop;//下发展圈装载布局（ProgressBar等待组件+echart图表View）
	 private ProgressBar newDevelopProgressBar;//新发展等待组件
	 private ProgressBar downDevelopProgressBar;//下发展等待组件
	 private ProgressBar proBar1;//加载等待条（第一组件） 
	 private ProgressBar proBar2;//加载等待条（第二组件）
	 private ProgressBar proBar4;//加载等待条（第四组件） 
	 
	 /**
	  * Both handlers are created in onCreate on the main thread, so the views they touch are
	  * changed only from that thread, even though the fetch threads send them the messages.
	  */
	 private Handler mHandler;
	 private Handler contractDevelopHandler;
	 /**
	  * Picks the servlet query and, in the handlers, which container gets the result;
	  * "contractDevelop" matches none of the branch tests in onClick or mHandler.
	  */
	 private String QType = "contractDevelop";//发展主类型 合约发展,contractDevelop注意与发展下拉组件的返回值以及mobileLandChargingGrowth等区别
	 private String stype = "1";
	 private Spinner mSpinner;//区分不同摸板主类型
	 private static final String[] mSpinnerData = {"合约发展", "落地", "智能机", "宽带", "电信"};
	 private ArrayAdapter<CItem> myAdapter;
	 
	 //时间选择器
     private String dateFlag = "m";//日期按钮对应日或月，默认月
	 
     /**
      * Stays true until the date button is first pressed; while it is true, switching to day mode
      * picks yesterday instead of the stored day.
      */
     private Boolean initflag = true;//默认为进入页面后，第一次选择时间
     
     private RadioButton IncomingType1,IncomingType2,timeType1,timeType2,bn3,bn4,bn5;
     private RadioButton month,day,year;
     
	 private ChartUtil chartUtil;//图表
	 /**
	  * 1-based count of list pages loaded; page 1 rebuilds listData and the adapter, higher pages
	  * append to them.
	  */
	 private int pageNum = 1;//分页加载 默认第一页
	 /**
	  * Which radio button of the first row is checked (1 to 3); it is the first argument to
	  * getQType.
	  */
	 private int radioCheckedValue = 1;//默认为第一个RadioButton
	 /**
	  * Product index 1 to 4, equal to the spinner item ID minus 1; it is the second argument to
	  * getQType.
	  */
	 private int spinnerValue = 1;//默认为落地
	 /**
	  * Sent as flagId with both contract-development queries.
	  */
	 private String flagId  = "1";
	 /**
	  * Views are bound first because the handlers and the fetch calls below write into them. The
	  * two contract charts are requested at the end, once both handlers exist to receive the
	  * replies.
	  */
	 @Override
	public void onCreate(Bundle savedInstanceState) {
		LogUtil.d("类："+getClass()+".onCreate ", "----发展菜单-----");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.branch_develop);
		initView();
		initSpinner();//初始化 业务类型
		
		// Runs after initView, which already clicked the month button while mYear and mMonth were
		// still 0; this call sets today's values and replaces that button text.
		initDate("yyyy-MM");//初始化日期选择器组件
		
		//组装telcome数据Handler件
		mHandler = new Handler(){
			// Each case first finds the right container by testing the current QType, so a reply
			// that arrives after the user has switched type is drawn according to the new type.
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				View view = null;
				// Codes: 1 is a page of list rows in msg.obj, 3 is a bar chart from array2, 4 is a
				// chart from array, 7 is an empty reply and -1 is a failed request.
				switch (msg.what) {
				//响应JSON数据
				case 1:
					// The page's rows join listData here, on the main thread: page 1 starts a fresh
					// list, later pages append to the one the adapter shows.
					if(listData == null || 1 == pageNum){
						listData = new ArrayList<JSONObject>();
					}
					listData.addAll((List<JSONObject>)msg.obj);
					// Only page 1 creates the adapter; the row layout depends on QType. If QType
					// matches none of these tests, the adapter from the previous type stays in
					// place over the new listData.
					if(1 == pageNum){//表示初次创建或下一页
						//判断当前显示页面
						if("mobileLandChargingGrowth".equals(QType) || "smartphoneLandGrowth".equals(QType) || "bandChargingGrowth".equals(QType) || "itvChargingGrowth".equals(QType)){
							adapter = new IncomingAdapter(BranchDevelopActivity.this, listData,pageNum,R.layout.breach_delevop_listview_item);//把数据设给适配器  
						}else if("itvGrowth".equals(QType)){
							adapter = new IncomingAdapter(BranchDevelopActivity.this, listData,pageNum,R.layout.breach_delevop_itv_listview_item);//把数据设给适配器  
						}else if("smartphoneOutband".equals(QType)){
							adapter = new IncomingAdapter(BranchDevelopActivity.this, listData,pageNum,R.layout.breach_delevop_smartphone_listview_item);//把数据设给适配器  
						}else if("bandGrowth".equals(QType)){
							adapter = new IncomingAdapter(BranchDevelopActivity.this, listData,pageNum,R.layout.breach_delevop_band_listview_item);//把数据设给适配器  
						}
						
						// Setting a new adapter redraws the list from its first row, which is why
						// this is done only for page 1.
						listView.setAdapter(adapter);  
				        listView.setVisibility(View.VISIBLE);     
					}else{
						// Later pages keep the existing adapter and the same list object, which now
						// holds the new rows, so the adapter is given the page count and told.
						adapter.setPageNum(pageNum);
						adapter.notifyDataSetChanged();
					}
					//装载图表布局
					//设值到主界面的组件
					chartComp1.removeAllViews();
					// The list view takes the container's place again after the progress bar that
					// getData or the item click put there.
					chartComp1.addView(listView);
					break;
				// array2 becomes a ChartUtil view. For the mobileLandAdd, bandRateDistribute and
				// smartphonePriceDistribute types it goes into chartComp2; for mobileLandTearDown
				// it goes into chartComp4. For any other type the view is built but not shown.
				case 3:
					//竹节柱状图
					LogUtil.e("发展", "---case 3---竹节柱状图-----bandRateDistribute--smartphonePriceDistribute--");
					ChartUtil chartUtil4 = new ChartUtil();
					view = chartUtil4.executeView(BranchDevelopActivity.this,null,array2,QType);
					// These three types are the ones for which getChartDataForDevele put proBar2
					// into chartComp2, so the chart replaces that progress bar.
					if("mobileLandAdd".equals(QType) || "bandRateDistribute".equals(QType) || "smartphonePriceDistribute".equals(QType)){
						//设值到主界面的组件
						chartComp2.removeAllViews();
						chartComp2.addView(view);
						LogUtil.e("发展", "---case 3---竹节柱状图--chartComp2.addView(view)-");
					}else if("mobileLandTearDown".equals(QType)){
						//设值到主界面的组件
						chartComp4.removeAllViews();
						chartComp4.addView(view);
					}
					break;
				// Draws array from getData, sent for the incomeFinishRateRank and
				// incomeGrownRateRank types, as the "IncomingRate" chart in chartComp4.
				case 4:
					//竹节柱状图
					chartUtil = new ChartUtil();
					view = chartUtil.executeView(BranchDevelopActivity.this,null,array,"IncomingRate");
					//设值到主界面的组件
					chartComp4.removeAllViews();
					chartComp4.addView(view);
					break;
				// Empty reply: the container that showed the progress bar for the current QType is
				// cleared, which removes the bar, and a toast reports that no data was found.
				case 7:
					if("mobileLandChargingGrowth".equals(QType) || "smartphoneLandGrowth".equals(QType) || "bandChargingGrowth".equals(QType) || "itvChargingGrowth".equals(QType) || "smartphoneOutband".equals(QType) || "bandGrowth".equals(QType) || "itvGrowth".equals(QType)){
						//设值到主界面的组件
						chartComp1.removeAllViews();
					}else if("mobileLandAdd".equals(QType) || "bandRateDistribute".equals(QType) || "smartphonePriceDistribute".equals(QType)){
						//设值到主界面的组件
						chartComp2.removeAllViews();
					}else if("mobileLandTearDown".equals(QType)){
						//设值到主界面的组件
						chartComp4.removeAllViews();
					}
					ToastUtil.showShortToast(getApplicationContext(), "未找到相关数据!");
					break;
				// Same cleanup as case 7, but the toast reports a data error. The fetch threads
				// send this code from their catch blocks, so parse failures also land here.
				case -1:
					//中断数据装载的动画
					if("mobileLandChargingGrowth".equals(QType) || "smartphoneLandGrowth".equals(QType) || "bandChargingGrowth".equals(QType) || "itvChargingGrowth".equals(QType) || "smartphoneOutband".equals(QType) || "bandGrowth".equals(QType) || "itvGrowth".equals(QType)){
						//设值到主界面的组件
						chartComp1.removeAllViews();
					}else if("mobileLandAdd".equals(QType) || "bandRateDistribute".equals(QType) || "smartphonePriceDistribute".equals(QType)){
						//设值到主界面的组件
						chartComp2.removeAllViews();
					}else if("mobileLandTearDown".equals(QType)){
						//设值到主界面的组件
						chartComp4.removeAllViews();
					}
					//提示错误消息
					ToastUtil.showShortToast(getApplicationContext(), "接口数据异常,请检查!");
					break;
				default:
					break;
				}
			};
		};
		
		//组装contractDevelop数据Handler件
		contractDevelopHandler = new Handler(){
			// Case 1 draws the new-development chart and case 2 the down-development chart, each
			// into its own RelativeLayout in place of its progress bar. Case 7 does not know which
			// request failed, so it hides both progress bars.
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					newDevelop.removeAllViews();
					chartUtil = new ChartUtil();
					mNewDevelopChartView = (GraphicalView)chartUtil.executeView(BranchDevelopActivity.this,null,contractNewDevelopArray,"contractNewDevelopView");
					// The empty click listeners give the chart views a click handler that does
					// nothing.
					mNewDevelopChartView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});
					newDevelop.addView(mNewDevelopChartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
					break;
				case 2:
					downDevelop.removeAllViews();
					chartUtil = new ChartUtil();
					mDownDevelopChartView = (GraphicalView)chartUtil.executeView(BranchDevelopActivity.this,null,contractDownDevelopArray,"contractDownDevelopView");
					mDownDevelopChartView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});
					mDownDevelopChartView.setFocusable(true);
					downDevelop.addView(mDownDevelopChartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
					break;
				case 7:
					//中断数据装载的动画
					newDevelopProgressBar.setVisibility(View.GONE);
					newDevelop.setVisibility(View.VISIBLE);
					downDevelopProgressBar.setVisibility(View.GONE);
					downDevelop.setVisibility(View.VISIBLE);
					ToastUtil.showShortToast(getApplicationContext(), "未找到相关数据!");
					break;
				default:
					break;
				}
			};
		};
		
		
		// The two contract requests run on separate threads and reply on their own codes (1 and
		// 2), so either chart can be drawn first.
		getNewDevelopChartData();
		getDownDevelopChartData();
	}
	 
	 /**
	  * Items are CItem objects; ArrayAdapter shows each one through toString, which returns the
	  * label, and the listener reads the numeric ID back through GetID.
	  */
	 private void initSpinner(){
		 mSpinner = (Spinner)findViewById(R.id.spinner);
		 List<CItem> lst = new ArrayList<CItem>();
		 // IDs run 1 to 5 in the order of mSpinnerData, the numbering SpinnerSelectedListener relies on.
		 for(int i = 1; i <= mSpinnerData.length; i++){
			 lst.add(new CItem(i, mSpinnerData[i - 1]));
		 }
		 myAdapter = new ArrayAdapter<CItem>(this,android.R.layout.simple_spinner_item, lst);
		 myAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		 mSpinner.setAdapter(myAdapter);
		 mSpinner.setOnItemSelectedListener(new SpinnerSelectedListener());
	 }
	 
	 /**
	  * 视图初始化
	  */
	private void initView(){
		// Looks up every view the handlers and fetch methods use; it must run before any of them,
		// and it ends by switching to the contract page.
		LogUtil.d("类："+String.valueOf(getClass())+".initView ", "----发展菜单-----");
		titlename1 = (TextView)findViewById(R.id.titlename1);             
		titlename2 = (TextView)findViewById(R.id.titlename2);  
		titlename3 = (TextView)findViewById(R.id.titlename3);  
		titlename1.setTextSize(15);
		titlename2.setTextSize(15);
		titlename3.setTextSize(15);
		groupid = (RadioGroup)findViewById(R.id.groupid);      
		// The activity itself handles the first radio row; see onCheckedChanged.
		groupid.setOnCheckedChangeListener(this); 
		expect_income = (TextView)findViewById(R.id.expect_income);
		/*
		 * 列表页面
		 */
		//初始化列表页面的进度条与图表等组件
		proBar1 = (ProgressBar)findViewById(R.id.progressBar1);
		// The list view and proBar1 take turns inside chartComp1: fetches put the bar in and
		// mHandler's case 1 puts the list back.
		listView = (ListView)findViewById(R.id.listview);
		chartComp1 = (LinearLayout)findViewById(R.id.chartcontain1);
		branchDevelop = (LinearLayout)findViewById(R.id.branch_develop);
		contractDevelop = (ScrollView)findViewById(R.id.contract_develop);
		//初始化表格布局
		page1 = (LinearLayout)findViewById(R.id.page1);

		// The listener only reacts to the extra "next page" row the adapter adds at the end of a
		// full page.
		listView.setOnItemClickListener(itemClickListener);
		/*
		 * 饼图页面
		 */
		//设置饼图页
		proBar2 = (ProgressBar)findViewById(R.id.progressBar2);
		chartComp2 = (LinearLayout)findViewById(R.id.chartcontain2);
		page2_1 = (LinearLayout)findViewById(R.id.page2_1);

		/*
		 * 竹节柱状图
		 */
		proBar4 = (ProgressBar)findViewById(R.id.progressBar4);
		page3 = (LinearLayout)findViewById(R.id.page3);
		chartComp4 = (LinearLayout)findViewById(R.id.chartcontain4);
		
		bn3=(RadioButton)findViewById(R.id.bn3);
		bn4=(RadioButton)findViewById(R.id.bn4);
		bn5=(RadioButton)findViewById(R.id.bn5);
		
		/*--------------新增日期时间组件-----------------*/
		month=(RadioButton)findViewById(R.id.date_month);
		day=(RadioButton)findViewById(R.id.date_day);
		
		// 统计周期选择组件
		dateButton = (Button)findViewById(R.id.date_button);

		// The month and day buttons and the date button all go to onClick, which tells them apart
		// by view id.
		month.setOnClickListener(this);// 月
		day.setOnClickListener(this);// 日
		dateButton.setOnClickListener(this);// 日期按钮
		
		/*---------------------------*/
		
		//默认进去为合约发展
		newDevelop = (RelativeLayout)findViewById(R.id.newDevelop);
		newDevelopProgressBar = (ProgressBar)findViewById(R.id.newDevelopProgressBar); 
		downDevelop = (RelativeLayout)findViewById(R.id.downDevelop);
		downDevelopProgressBar = (ProgressBar)findViewById(R.id.downDevelopProgressBar); 
		
		//默认显示合约发展
		showContractDevelop();
	}
	
	//显示合约发展页面
	private void showContractDevelop(){
		// Shows the contract scroll view and hides the branch layout, then hides the day button so
		// only monthly periods can be chosen here.
		branchDevelop.setVisibility(View.GONE);
		day.setVisibility(View.INVISIBLE);
		contractDevelop.setVisibility(View.VISIBLE);
		// The click goes through onClick: it sets dateFlag to "m", shows the month on the date
		// button and resets pageNum. With QType "contractDevelop" no fetch branch there matches.
		month.performClick();
	}
	
	//隐藏合约发展页面
	private void hiddenContractDevelop(){
		// Brings the branch layout back and makes the day button usable again; the fetch for the
		// new product is started by the caller.
		branchDevelop.setVisibility(View.VISIBLE);
		day.setVisibility(View.VISIBLE);
		contractDevelop.setVisibility(View.GONE);
	}
	
	/**
	 * 得到图表数据
	 */
	private void getChartDataForDevele(){
		// Puts the progress bar into the container the reply will use: chartComp2 for
		// mobileLandAdd and the two distribution types, chartComp4 for mobileLandTearDown.
		// statCycle is then fixed from the date mode on the main thread, before the thread starts.
		LogUtil.d("类：.getChartDataForDevele ", "--图表--getChartDataForDevele-----");
		//设置进度条
		if("mobileLandAdd".equals(QType)){
			chartComp2.removeAllViews();
			chartComp2.addView(proBar2);
		}else if("mobileLandTearDown".equals(QType)){
			chartComp4.removeAllViews();
			chartComp4.addView(proBar4);
		}
		if("bandRateDistribute".equals(QType) || "smartphonePriceDistribute".equals(QType)){
			//设置进度条
			chartComp2.removeAllViews();
			chartComp2.addView(proBar2);
			LogUtil.e("发展", "---chartComp2--");
		}
		//日期多组件由list头部值传入
		if("d".equals(dateFlag)){
			statCycle = getDate();
		}else if("m".equals(dateFlag)){
			statCycle = getMonth();
		}
		// The network call cannot run on the main thread, so it runs here and reports back only
		// through mHandler messages.
		final Thread t = new Thread(){
			@Override
			public void run() {
				super.run();
				try {
					String body =getBody("JSONOperatorRresponsibilityServlet?sType=ios"+"&QType="+QType+"&areaId="+getAreaID()+"&latnId="+getLatnId()+"&statCycle="+statCycle);
					//与服务器交互获得JSON对象
					array2 = new JSONArray(body);
					// A non-empty array is sent as code 3. An empty one is sent as code 7, so the
					// progress bar is removed either way.
					if(array2.length() > 0){
						Message msg = new Message();
						//判断列表数据集合
						if("mobileLandAdd".equals(QType)){
							msg.what = 3;
						}else if("mobileLandTearDown".equals(QType)){
							msg.what = 3;
						}else if("bandRateDistribute".equals(QType) || "smartphonePriceDistribute".equals(QType)){
							msg.what = 3;
							LogUtil.e("发展", "---msg.what = 3---竹节柱状图-----bandRateDistribute--smartphonePriceDistribute--");
						}
						mHandler.sendMessage(msg);
					}else{
						Message msg = new Message();
						msg.arg1 = 1;
						msg.what = 7;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					//弹出错误
					e.printStackTrace();
					Message msg = new Message();
					msg.what = -1;
					mHandler.sendMessage(msg);
				}
			}
		};
		t.start();		
	}
	
	/**
	 * 得到图表数据
	 */
	private void getChartData(){
		// Always asks for QType incomeChange with type 2 for the current month. It sends code 3
		// only when the field QType is also incomeChange; otherwise the message keeps code 0,
		// which mHandler ignores.
		LogUtil.d("类："+String.valueOf(getClass())+".getChartData ", "---------");
		final Thread t = new Thread(){
			@Override
			public void run() {
				super.run();
				try {
					String body = getBody("JSONOperatorRresponsibilityServlet?QType="+"incomeChange"+"&areaId="+getAreaID()+"&latnId="+getLatnId()+"&statCycle="+getMonth()+"&sType=ios"+"&type="+"2");
					//与服务器交互获得JSON对象
					array2 = new JSONArray(body);
					if(array2.length() > 0){
						Message msg = new Message();
						//判断列表数据集合
						if("incomeChange".equals(QType)){
							msg.what = 3;
						}
						mHandler.sendMessage(msg);
					}else{
						Message msg = new Message();
						msg.arg1 = 1;
						msg.what = 7;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					//弹出错误
					e.printStackTrace();
					Message msg = new Message();
					msg.what = -1;
					mHandler.sendMessage(msg);
				}
			}
		};
		t.start();
	}
	
	/**
	 * 得到JSON数据
	 */
	private void getData(){
		// An empty QType, which getQType returns for combinations it does not map, makes this
		// method do nothing, so the old content stays on screen.
		LogUtil.d(".getData ","---------");
		if(!"".equals(QType)){
			//设置进度条
			if("mobileLandChargingGrowth".equals(QType) || "smartphoneOutband".equals(QType) || "bandGrowth".equals(QType) || "itvGrowth".equals(QType)){
				// The progress bar replaces whatever the container showed until the handler swaps
				// in the result.
				chartComp1.removeAllViews();
				chartComp1.addView(proBar1);
			}else if("incomeChange".equals(QType)){
				//设置进度条
				chartComp2.removeAllViews();
				chartComp2.addView(proBar2);
			}else if("incomeFinishRateRank".equals(QType) || "incomeGrownRateRank".equals(QType)){
				//设置进度条
				chartComp4.removeAllViews();
				chartComp4.addView(proBar4);
			}
			//日期多组件由list头部值传入
			final Thread t = new Thread(){
				// Unlike getChartDataForDevele, statCycle is worked out here on the fetch thread,
				// from dateFlag and the date fields at the moment the thread runs.
				@Override
				public void run() {
					super.run();
					try {
						//统计周期判断
						if("d".equals(dateFlag)){
							statCycle = getDate();
						}else if("m".equals(dateFlag)){
							statCycle = getMonth();
						}
						String body = getBody("JSONOperatorRresponsibilityServlet?sType=ios"+"&QType="+QType+"&areaId="+getAreaID()+"&latnId="+getLatnId()+"&statCycle="+statCycle);
						//与服务器交互获得JSON对象
						array = new JSONArray(body);
						// Radio 1 sends rows as code 1; itvGrowth, smartphoneOutband and
						// bandGrowth also send rows as code 1; the two rank types send code 4 and
						// leave the data in array. If no branch matches, code 0 reaches the
						// handler's default and is ignored.
						if(array.length() > 0){
							Message msg = new Message();
							//判断列表数据集合
							if(radioCheckedValue == 1){
								//mobileLandChargingGrowth/smartphoneLandGrowth/bandChargingGrowth/itvChargingGrowth
								// The rows go to mHandler, which adds them to listData on the main thread.
								List<JSONObject> rows = new ArrayList<JSONObject>();
								String name = "";
				        		for(int i = 0;i<array.length();i++){
				        			//将JSONArray 装入rows
				        			JSONObject ob = array.getJSONObject(i);
		        					// org.json's getString throws when itemName is missing, so
		        					// such a reply ends in the catch and becomes code -1.
		        					if(!StringUtil.isNotEmpty(ob.getString("itemName"))){
			        	    			ob.remove("itemName");
			        	    			ob.put("itemName", name);
			        	    		}
				        			rows.add(ob);
				        		}
				        		// The rows travel in msg.obj; the handler is the only place that
				        		// adds them to listData, on the main thread.
				        		msg.what = 1;
				        		msg.obj = rows;
							}else if("itvGrowth".equals(QType) || "smartphoneOutband".equals(QType) || "bandGrowth".equals(QType)){
								List<JSONObject> rows = new ArrayList<JSONObject>();
				        		for(int i = 0;i<array.length();i++){
				        			//将JSONArray 装入rows
				        			JSONObject ob = array.getJSONObject(i);
				        			rows.add(ob);
				        		}
				        		msg.what = 1;
				        		msg.obj = rows;
							}else if("incomeFinishRateRank".equals(QType) || "incomeGrownRateRank".equals(QType)){
								msg.what = 4;
							}
							mHandler.sendMessage(msg);
						}else{
							Message msg = new Message();
							msg.what = 7;
							mHandler.sendMessage(msg);
						}
					} catch (Exception e) {
						//弹出错误
						e.printStackTrace();
						Message msg = new Message();
						msg.what = -1;
						mHandler.sendMessage(msg);
					}
				}
			};
			t.start();
		}
	}
	
	/**
	 * 得到新发展图表数据
	 */
	private void getNewDevelopChartData(){
		//设置进度条
		newDevelop.removeAllViews();
		// The progress bar sits in newDevelop until contractDevelopHandler replaces it with the
		// chart or hides it on code 7.
		newDevelop.addView(newDevelopProgressBar);
		
		final Thread t = new Thread(){
			@Override
			public void run() {
				super.run();
				try {
					// The contract query is always monthly, whatever dateFlag says.
					statCycle = getMonth();
					String body = getBody("JSONDevelopViewServlet?queryType=queryLeaderNewDevelopTotal"+"&areaID="+getAreaID()+"&latnId="+getLatnId()+"&statcycleId="+statCycle+"&flagId="+flagId);
					contractNewDevelopArray = new JSONArray(body);
					// A non-empty reply is drawn as code 1; an empty reply and an exception both
					// send code 7.
					if(contractNewDevelopArray.length() > 0){
						Message msg = new Message();
						msg.what = 1;
						contractDevelopHandler.sendMessage(msg);
					}else{
						Message msg = new Message();
						msg.what = 7;
						contractDevelopHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					//弹出错误
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 7;
					contractDevelopHandler.sendMessage(msg);
				}
			}
		};
		t.start();
	}
	
	/**
	 * 得到下发展图表数据
	 */
	private void getDownDevelopChartData(){
		//设置进度条
		downDevelop.removeAllViews();
		// Same pattern as getNewDevelopChartData, with downDevelop, code 2 and the
		// down-development query.
		downDevelop.addView(downDevelopProgressBar);
		//日期多组件由list头部值传入
		final Thread t = new Thread(){
			@Override
			public void run() {
				super.run();
				try {
					sleep(500);//线程休息0.5秒
					String cycle = getMonth();
					// This query sends the month worked out just above.
					String body = getBody("JSONDevelopViewServlet?queryType=queryLeaderDownDevelopTotal"+"&areaID="+getAreaID()+"&latnId="+getLatnId()+"&statcycleId="+cycle+"&flagId="+flagId);
					//与服务器交互获得JSON对象
					contractDownDevelopArray = new JSONArray(body);
					if(contractDownDevelopArray.length() > 0){
						Message msg = new Message();
						msg.what = 2;
						contractDevelopHandler.sendMessage(msg);
					}else{
						Message msg = new Message();
						msg.what = 7;
						contractDevelopHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					//弹出错误
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 7;
					contractDevelopHandler.sendMessage(msg);
				}
			}
		};
		t.start();
	}
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			                        
			// With pageNum 1 and JsonAConUtil.pageNums at 10, for example, listNum is 10: position
			// 10 is the extra row after rows 0 to 9 that getView fills with the next-page layout,
			// and only a tap there loads more.
			int listNum = JsonAConUtil.pageNums * adapter.getPageNum();
			if(position == listNum){
				// pageNum above 1 makes the handler append the page's rows to listData instead of
				// replacing it, then tell the existing adapter the new page count.
				pageNum ++;
				//先移除容器内所有的组件样式
				chartComp1.removeAllViews();
				// The progress bar replaces the list until the next page arrives; mHandler's case
				// 1 then puts the same list view back with the appended rows.
				chartComp1.addView(proBar1);//进度条动画	
				//再加入显示图表等
				QType = getQType(radioCheckedValue,spinnerValue);
	        	// getData reads pageNum when it starts; the handler sees pageNum above 1 and
	        	// appends instead of replacing.
	        	getData();
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		LogUtil.e(String.valueOf(getClass())+".onClick ", "---------");

		// The date button opens a picker set to the stored year, month and day; the chosen date
		// arrives in mDateSetListener, which refetches.
		if (R.id.date_button == v.getId()) {
			initflag = false;
			DatePickerDialog mDialog = new DatePickerDialog(this,mDateSetListener, mYear, mMonth, mDay);
			mDialog.show();
			LogUtil.e("单击--日期选择", "---------"+dateButton.getText());
			
		} else {

			// Switching to day mode: the first time, before the picker has been used, the period
			// becomes yesterday. After that the stored mDay is kept and only the button text
			// changes.
			if (R.id.date_day == v.getId()) {
				dateFlag = "d";// 日
				if (initflag) {
					//默认获取前一天数
					getPreDate(null, 0);
				} else {
					// getDate("-") gives year-month-day with two-digit month and day, taken from
					// the current fields.
					dateButton.setText(getDate("-"));
				}
				LogUtil.e("单击--日", "---------"+dateButton.getText());
			} else if (R.id.date_month == v.getId()) {
				// Month mode keeps mYear and mMonth as they are, so moving from day mode back to
				// month mode stays in the month of the chosen day.
				dateFlag = "m";
				dateButton.setText(getMonth("-"));//当前选择月
				LogUtil.e("单击--月", "---------"+dateButton.getText());
			}
			// Any change of period starts the list again from page 1. List types go to getData and
			// chart types to getChartDataForDevele; the contract type fetches nothing here.
			pageNum = 1;
			//联动统计模板
			//判断查询类型
			if("mobileLandChargingGrowth".equals(QType) || "smartphoneLandGrowth".equals(QType) || "bandChargingGrowth".equals(QType) || "itvChargingGrowth".equals(QType)){
				getData();
			}else if("smartphoneOutband".equals(QType) || "bandGrowth".equals(QType) || "itvGrowth".equals(QType)){
				getData();
			}else if("mobileLandAdd".equals(QType) || "bandRateDistribute".equals(QType) || "smartphonePriceDistribute".equals(QType) || "mobileLandTearDown".equals(QType)){
				getChartDataForDevele();
			}
		}

	}
	
	// 日期按钮
    private void initDate(String dateType) {       
    	// Seeds mYear, mMonth and mDay with today so the first queries and the picker start from
    	// the current date.
    	LogUtil.d(String.valueOf(getClass())+".initDate ", "---------"+dateType);       
        Date currentTime = new Date();
         //得到日历
        Calendar calendar = Calendar.getInstance();
        //把当前时间赋给日历
        calendar.setTime(currentTime);
        //赋值
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);
        //设置时间组件初始值，默认取月
        dateButton.setText(getMonth("-"));
    }
    
    // 重新设置日期
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

        // Stores the picked date, sets the button text for the current mode and refetches for the
        // current QType. Unlike onClick, this also refetches both contract charts when QType is
        // contractDevelop.
        public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
        	LogUtil.e("日期重新选择","---------");
           //赋值
        	mYear = year;
        	// monthOfYear is 0-based, so the label adds 1 and pads a single digit: 8 gives "09", 9
        	// gives "10". The stored mMonth keeps the 0-based value.
        	String mm=monthOfYear<9?("0"+String.valueOf(monthOfYear+1)):String.valueOf(monthOfYear+1);
			mMonth = monthOfYear;
			LogUtil.e("日期重新选择","----mm----"+mm);
			LogUtil.e("日期重新选择","----mMonth----"+mMonth);
			// Days are 1-based and pad at 9 or below, so 9 gives "09" and 10 gives "10".
			String dd=dayOfMonth<=9?("0"+dayOfMonth):String.valueOf(dayOfMonth);
			mDay = dayOfMonth;
			LogUtil.e("日期重新选择","---dd-----"+dd);
			LogUtil.e("日期重新选择","---mDay-----"+mDay);
        	//显示当前时间
            if(dateFlag == "m"){
            	// dateFlag is only ever assigned the literals "m" and "d", so this reference
            	// comparison matches those same interned literals.
            	dateButton.setText(String.valueOf(mYear)+"-"+mm);
            	LogUtil.e("日期重新选择","----当前选择月-----"+dateButton.getText());
            }else if(dateFlag == "d"){
            	dateButton.setText(String.valueOf(mYear)+"-"+mm+"-"+dd);
            	LogUtil.e("日期重新选择","----当前选择日-----"+dateButton.getText());
            }
            // A new date always starts the list again from page 1.
            pageNum = 1;
            //联动统计模板
            //判断查询类型
			if("mobileLandChargingGrowth".equals(QType) || "smartphoneLandGrowth".equals(QType) || "bandChargingGrowth".equals(QType) || "itvChargingGrowth".equals(QType) || 
			   "smartphoneOutband".equals(QType) || "bandGrowth".equals(QType) || "itvGrowth".equals(QType)){
				getData();
			}else if("mobileLandAdd".equals(QType) || "bandRateDistribute".equals(QType) || "smartphonePriceDistribute".equals(QType) || "mobileLandTearDown".equals(QType)){
				getChartDataForDevele();
			}else if("contractDevelop".equals(QType)){
				getNewDevelopChartData();
				getDownDevelopChartData();
			}
        }
    };
	
    /**
     * 得到前一天
     * @param datetype:日期显示格式
     * @param day:从今天开始，可输入所需天数加减取值（-1-昨天；1-明天；0-昨天）
     */
    private String getPreDate(String datetype,int day){
    	//默认
    	String s = StringUtil.isNullOrEmpty(datetype)?"yyyy-MM-dd":datetype;
    	// A day of 0 is mapped to -1. Any other value shifts the date by that many days, so 0 and
    	// -1 both give yesterday.
    	int i = day == 0?-1:day;
    	//获取昨天数
    	Date currentTime = new Date();
		Calendar initcalendar = new GregorianCalendar();
		initcalendar.setTime(currentTime);
		// Calendar.add rolls over month and year boundaries; for example, a shift of -1 from the
		// first day of a month gives the last day of the previous month.
		initcalendar.add(Calendar.DATE, i);//默认获取昨天
		currentTime=initcalendar.getTime();
		SimpleDateFormat formatter = new SimpleDateFormat(s);
		String time=formatter.format(currentTime);

		// Writing the shifted date back into the fields makes later getDate and getMonth calls and
		// the picker use it, not today.
		mYear = initcalendar.get(Calendar.YEAR);
		mMonth = initcalendar.get(Calendar.MONTH);
		mDay = initcalendar.get(Calendar.DAY_OF_MONTH);
		// The button shows the date in the given format, yyyy-MM-dd when datetype is null or
		// empty.
		dateButton.setText(time);
		LogUtil.e("---getPreDate----", "----默认取昨天----"+time+"----时间组件取值---"+getDate());
		return time;
    }
    
    /**
     * 日期查询数据
     */
    private String getDate(){
    	// Day in two digits appended to yyyyMM; for example, mDay 5 in month "MM" gives yyyyMM05.
    	String day=mDay<=9?("0"+mDay):String.valueOf(mDay);
    	return getMonth()+day;
    }
    
    /**
     * Same as getDate() but with the separator between year, month and day, for the button label.
     */
    private String getDate(String tab){
    	String day=mDay<=9?("0"+mDay):String.valueOf(mDay);
    	return getMonth(tab)+tab+day;
    }
    
    /**
     * 月份查询数据
     */
    private String getMonth(){
    	// Turns the 0-based mMonth into a two-digit month: 0 gives "01", 8 gives "09", 11 gives
    	// "12". The year goes in front, with no separator.
    	String mm=mMonth<9?("0"+(mMonth+1)):String.valueOf(mMonth+1);
    	return String.valueOf(mYear)+mm;
    }
    
    /**
     * Same result as getMonth() with tab between year and month, as in yyyy-MM for the button.
     */
    private String getMonth(String tab){
    	String mm=mMonth<9?("0"+(mMonth+1)):String.valueOf(mMonth+1);
    	return String.valueOf(mYear)+tab+mm;
    }
	
	/**
	 * 查询业务查询类型
	 * @param radioCheckedValue 第一排RadioButton,1、2、3
	 * @param spinnerValue 落地-1、智能机-2、宽带-3、电信-4
	 */
	private String getQType(int radioCheckedValue,int spinnerValue){
		// Radio row 1, 2 or 3 and product 1 to 4 pick both the query type and the heading to
		// update. Combinations not listed, such as radio 2 with product 4, return "", which
		// getData treats as nothing to fetch.
		String QTypevalue = "";
		if(radioCheckedValue == 1){
			if(spinnerValue == 1){
				QTypevalue = "mobileLandChargingGrowth";
				titlename1.setText("落地净增");
			}else if(spinnerValue == 2){
				QTypevalue = "smartphoneLandGrowth";
				titlename1.setText("落地净增");
			}else if(spinnerValue == 3){
				QTypevalue = "bandChargingGrowth";
				titlename1.setText("落地净增");
			}else if(spinnerValue == 4){
				QTypevalue = "itvChargingGrowth";
				titlename1.setText("ITV计费净增");
			}
		}else if(radioCheckedValue == 2){
			if(spinnerValue == 1){
				QTypevalue = "mobileLandAdd";
				titlename2.setText("落地新装");
			}else if(spinnerValue == 2){
				QTypevalue = "smartphoneOutband";
				titlename1.setText("BBS出库");
			}else if(spinnerValue == 3){
				QTypevalue = "bandGrowth";
				titlename1.setText("BBS出库");
			}
		}else if(radioCheckedValue == 3){
			if(spinnerValue == 1){
				QTypevalue = "mobileLandTearDown";
				titlename3.setText("落地拆机");
			}else if(spinnerValue == 2){
				QTypevalue = "smartphonePriceDistribute";
				titlename2.setText("出库分布");
			}else if(spinnerValue == 3){
				QTypevalue = "bandRateDistribute";
				titlename2.setText("出库分布");
			}else if(spinnerValue == 4){
				QTypevalue = "itvGrowth";
				titlename1.setText("ITV发展");
			}
		}
		// The heading set above changes on the page that will show the result, whether titlename1,
		// 2 or 3.
		return QTypevalue;
	}
	
	/**
	 * 设置布局显示
	 * @param page
	 */
	private void setPageVisibility(LinearLayout page){
		// Pages are matched by view id, and the chosen one becomes the only visible page of the
		// three; any other layout changes nothing.
		if(page.getId() == page1.getId()){
			page1.setVisibility(View.VISIBLE);
			page2_1.setVisibility(View.GONE);
			page3.setVisibility(View.GONE);
		}else if(page.getId() == page2_1.getId()){
			page1.setVisibility(View.GONE);
			page2_1.setVisibility(View.VISIBLE);
			page3.setVisibility(View.GONE);
		}
		
		if(page.getId() == page3.getId()){
			page1.setVisibility(View.GONE);
			page2_1.setVisibility(View.GONE);
			page3.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Handles the first radio row. Row 1 fetches the list directly and keeps the current date
	 * mode. Rows 2 and 3 pick the page for the product and fetch through a month-button click.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// A new radio choice always starts from list page 1.
		pageNum = 1;
		//第一排第一个RadioButton
		if(R.id.bn3 == checkedId){
			radioCheckedValue = 1;
			//页面布局变化
			setPageVisibility(page1);//显示列表页面
			
			QType = getQType(radioCheckedValue,spinnerValue);
			//查询接口
			LogUtil.e("类："+String.valueOf(getClass())+".onCheckedChanged", "查询类型："+QType);
			getData();
		}else if(R.id.bn4 == checkedId){
			radioCheckedValue = 2;
			// QType is set before the page is chosen so the month click below dispatches on the
			// new type.
			QType = getQType(radioCheckedValue,spinnerValue);
			if(spinnerValue == 1){
				//页面布局变化
				setPageVisibility(page2_1);//显示饼图页面
			}else if(spinnerValue == 2){
				setPageVisibility(page1);//显示列表页面
			}else if(spinnerValue == 3){
				//页面布局变化
				setPageVisibility(page1);//显示列表页面
			}
			//查询接口
			LogUtil.e("类：.onCheckedChanged", "查询类型："+QType);
			// The click resets the period to month mode and lets onClick start the getData or
			// getChartDataForDevele call for the new QType.
			month.performClick();
		}else if(R.id.bn5 == checkedId){
			radioCheckedValue = 3;
			QType = getQType(radioCheckedValue,spinnerValue);
			if(spinnerValue == 1){
				//页面布局变化
				setPageVisibility(page3);//显示竹节图页面
			}else if(spinnerValue == 4){
				setPageVisibility(page1);//显示电信发展列表页
			}else if(spinnerValue == 3){
				//页面布局变化
				setPageVisibility(page2_1);//显示竹节图页面
				LogUtil.e("类：发展--宽带--出库分布", "查询类型："+QType);
			}else if(spinnerValue == 2){
				//页面布局变化
				setPageVisibility(page2_1);//显示竹节图页面
				LogUtil.e("类：发展--智能机--价格分布（出库分布）", "查询类型："+QType);
			}
			//查询接口
			LogUtil.e("类：.onCheckedChanged", "查询类型："+QType);
			// As for row 2, the month click starts the fetch; with product 4, QType is itvGrowth,
			// which onClick sends to getData.
			month.performClick();
		}  
	}

/*--------------------------------*/
	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener{
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
		long id) {
			// The ID comes from the CItem itself: 1 is the contract view, and 2 to 5 become
			// spinnerValue 1 to 4.
			int ids = ((CItem)mSpinner.getSelectedItem()).GetID();
			// The contract view refetches both charts; QType is set afterwards, which is fine
			// because the fetch threads do not read QType.
			if(ids == 1){//合约发展
				showContractDevelop();
				getNewDevelopChartData();
				getDownDevelopChartData();
				QType = "contractDevelop";
			}else{//分公司发展
				hiddenContractDevelop();
				if(ids == 2){//落地	
					// Products 1 to 3 relabel all three radio buttons; product 4 hides the middle
					// button because getQType maps nothing for radio 2 with product 4.
					spinnerValue = 1;
					bn4.setVisibility(View.VISIBLE);
					bn3.setText("落地净增");
					bn4.setText("落地新装");
					bn5.setText("落地拆机");
				}else if(ids == 3){//智能机
					spinnerValue = 2;
					bn4.setVisibility(View.VISIBLE);
					bn3.setText("落地净增");
					bn4.setText("BBS出库");
					bn5.setText("出库分布");
				}else if(ids == 4){//宽带
					spinnerValue = 3;
					bn4.setVisibility(View.VISIBLE);
					bn3.setText("落地净增");
					bn4.setText("BBS出库");
					bn5.setText("出库分布");
				}else if(ids == 5){//电信
					spinnerValue = 4;
					bn3.setText("iTV计费净增");
					bn5.setText("iTV发展");
					bn4.setVisibility(View.GONE);
				}
				// Every product change goes back to radio value 1 and page 1, then fetches that
				// product's list through getData.
				radioCheckedValue = 1;
				pageNum = 1;
				QType = getQType(radioCheckedValue,spinnerValue);
				LogUtil.e("发展--产品切换：", "产品切换："+QType);
				getData();
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			showToast("Spinner: unselected");
		}
	}
	
	/**
	 * Spinner item pairing a numeric ID with a label; toString returns the label so the
	 * ArrayAdapter shows it.
	 */
	class CItem
	{
		private int ID = 0;
		private String Value = "";
		public CItem(){ID = 0; Value="";}
		public CItem(int _ID, String _Value){ID = _ID; Value = _Value;}
		public String toString(){ return Value; }
		public int GetID(){return ID;}
		public String GetValue(){return Value;}
	}
	
	/**
	 * List adapter over the activity's listData. It draws each row with one of four layouts chosen
	 * by resource, and adds one extra "next page" row when the loaded rows fill every page.
	 */
	class IncomingAdapter extends BaseAdapter{
		private Context context;
		private int pageNum = 1;
		/**
		 * The same list object as listData, not a copy, so rows appended in mHandler appear here
		 * after notifyDataSetChanged.
		 */
		private List<JSONObject> list;
		//每页显示数目
		private int listNum;
		//模板参数
		private int resource ;
		
		public IncomingAdapter(){
			
		}
		public IncomingAdapter(Context context,List<JSONObject> list,int pageNum,int resource){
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
			// listNum is the number of rows that full pages would hold. For example, with pageNums
			// 10 and pageNum 2, listNum is 20: 15 rows give a count of 15, while 20 rows give 21,
			// where the last row is the next-page link. A short last page therefore means no more
			// data.
			listNum = JsonAConUtil.pageNums*pageNum;
			return (list.size()<listNum ? list.size() : (list.size()+1));
		}

		@Override
		public Object getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			listNum = JsonAConUtil.pageNums*pageNum;
			//加载下一页（适应更多记录的列表）
			if(position == listNum){
				// The extra row at index listNum has no JSON object behind it, so it gets the
				// fixed next-page layout instead of a data row.
				convertView = LayoutInflater.from(context).inflate(R.layout.nextpage_list_layout, null);
				return convertView;
			}else{
				// Every other position is a data row; positions below list.size() are the only
				// ones this branch sees.
				convertView = doConvertViewForCustomModel(convertView, position, resource);
			}
			return convertView;
		}
		private View doConvertViewForCustomModel(View convertView,int position,int resource){
		    // A fresh view is inflated for every row, so nothing from a recycled view carries
		    // over.
		    convertView = LayoutInflater.from(context).inflate(resource, null);

		    if(resource == R.layout.breach_delevop_listview_item){
		    	LogUtil.e("模板"," -- R.layout.breach_delevop_listview_item--"+resource);
		    	//默认模板
		    	TextView itemName = (TextView)convertView.findViewById(R.id.tv_delevop1);
		    	TextView grownth = (TextView)convertView.findViewById(R.id.tv_delevop2);

		    	// The default row shows itemName, or "无" when it is empty, and grownth with "个"
		    	// after it, or "0". A missing key throws, and the catch leaves the row's layout
		    	// unfilled.
		    	JSONObject oj = list.get(position);
		    	try {
						LogUtil.e("单击", position+" -- "+oj.getString("itemName"));
					if(StringUtil.isNotEmpty(oj.getString("itemName"))){
						itemName.setText(oj.getString("itemName"));
					}else{
						itemName.setText("无");
					}
					if(StringUtil.isNotEmpty(oj.getString("grownth"))){
						grownth.setText(oj.getString("grownth")+" "+"个");
					}else{
						grownth.setText("0");
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if(resource == R.layout.breach_delevop_itv_listview_item){
				LogUtil.e("模板"," -- R.layout.breach_delevop_itv_listview_item--"+resource);
		    	TextView chennelType = (TextView)convertView.findViewById(R.id.itv_commom2);
		    	TextView total = (TextView)convertView.findViewById(R.id.itv_commom3);
		    	TextView newBandAdd = (TextView)convertView.findViewById(R.id.itv_commom4);
		    	TextView oldUserAdd = (TextView)convertView.findViewById(R.id.itv_commom5);

		    	// ITV rows show channel type, total, new broadband and old-user counts, each after
		    	// ":", with ":-" when a value is empty.
		    	JSONObject oj = list.get(position);
		    	try {
						LogUtil.e("单击", position+" -- "+oj.getString("chennelType"));
					if(StringUtil.isNotEmpty(oj.getString("chennelType"))){
						chennelType.setText(":"+oj.getString("chennelType"));
					}else{
						chennelType.setText(":-");
					}
					if(StringUtil.isNotEmpty(oj.getString("newBandAdd"))){
						newBandAdd.setText(":"+oj.getString("newBandAdd"));
					}else{
						newBandAdd.setText(":-");
					}
					if(StringUtil.isNotEmpty(oj.getString("oldUserAdd"))){
						oldUserAdd.setText(":"+oj.getString("oldUserAdd"));
					}else{
						oldUserAdd.setText(":-");
					}
					if(StringUtil.isNotEmpty(oj.getString("total"))){
						total.setText(":"+oj.getString("total"));
					}else{
						total.setText(":-");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if(resource == R.layout.breach_delevop_smartphone_listview_item){
				LogUtil.e("模板"," -- R.layout.breach_delevop_smartphone_listview_item--"+resource);
		    	TextView total = (TextView)convertView.findViewById(R.id.sphone_commom3);
		    	TextView chennelType = (TextView)convertView.findViewById(R.id.sphone_commom2);
		    	TextView smartOldUser = (TextView)convertView.findViewById(R.id.sphone_commom6);
		    	TextView noneSmartOldUser = (TextView)convertView.findViewById(R.id.sphone_commom5);
		    	TextView newUser = (TextView)convertView.findViewById(R.id.sphone_commom4);

		    	// Smartphone rows put ": " before each value and " 个" after it, and use 0 when a
		    	// value is empty.
		    	JSONObject oj = list.get(position);
		    	try {
						LogUtil.e("单击", position+" -- "+oj.getString("chennelType"));
					if(StringUtil.isNotEmpty(oj.getString("total"))){
						// This row template appends "个" after each value.
						total.setText(": "+oj.getString("total")+" "+"个");
					}else{
						total.setText(": "+0+" "+"个");
					}
					if(StringUtil.isNotEmpty(oj.getString("chennelType"))){
						chennelType.setText(": "+oj.getString("chennelType")+" "+"个");
					}else{
						chennelType.setText(":  0 "+"个");
					}
					if(StringUtil.isNotEmpty(oj.getString("smartOldUser"))){
						smartOldUser.setText(": "+oj.getString("smartOldUser")+" "+"个");
					}else{
						smartOldUser.setText(": "+0+" "+"个");
					}
					if(StringUtil.isNotEmpty(oj.getString("noneSmartOldUser"))){
						noneSmartOldUser.setText(": "+oj.getString("noneSmartOldUser")+" "+"个");
					}else{
						noneSmartOldUser.setText(": "+0+" "+"个");
					}
					if(StringUtil.isNotEmpty(oj.getString("newUser"))){
						newUser.setText(": "+oj.getString("newUser")+" "+"个");
					}else{
						newUser.setText(": "+0+" "+"个");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
		    }else if(resource == R.layout.breach_delevop_band_listview_item){
		    	LogUtil.e("模板"," -- R.layout.breach_delevop_band_listview_item--"+resource);
		    	TextView total = (TextView)convertView.findViewById(R.id.band_commom2);
		    	TextView chennelTypeName = (TextView)convertView.findViewById(R.id.band_commom3);
		    	TextView mergeRate = (TextView)convertView.findViewById(R.id.band_commom4);
		    	TextView last30DayPerDate = (TextView)convertView.findViewById(R.id.band_commom5);
		    	// Broadband rows show total with "个", channel name, merge rate with "%" and the
		    	// last-30-day value, using ":-" or ":-%" when a value is empty.
		    	JSONObject oj = list.get(position);
		    	try {
					LogUtil.e("单击", position+" -- "+oj.getString("chennelTypeName"));
					if(StringUtil.isNotEmpty(oj.getString("total"))){
						total.setText(":"+oj.getString("total")+"个");
					}else{
						total.setText(":-");
					}
					if(StringUtil.isNotEmpty(oj.getString("chennelTypeName"))){
						chennelTypeName.setText(":"+oj.getString("chennelTypeName"));
					}else{
						chennelTypeName.setText(":-");
					}
					if(StringUtil.isNotEmpty(oj.getString("mergeRate"))){
						mergeRate.setText(":"+oj.getString("mergeRate")+"%");
					}else{
						mergeRate.setText(":-%");
					}
					if(StringUtil.isNotEmpty(oj.getString("last30DayPerDate"))){
						last30DayPerDate.setText(":"+oj.getString("last30DayPerDate"));
					}else{
						last30DayPerDate.setText(":-");
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
		    }
		    // If resource matches none of the four layouts, the inflated view is returned with its
		    // contents unset.
		    return convertView;
		}
		
	}
	
    // 按下返回键按钮监听
 	@Override
 	public boolean onKeyDown(int keyCode, KeyEvent event) {
 		// Back opens a confirm dialog instead of finishing the activity; returning true consumes
 		// the key so the activity stays open while the dialog shows.
 		if (keyCode == KeyEvent.KEYCODE_BACK) {
 			//退出提示框
 	    	new AlertDialog.Builder(BranchDevelopActivity.this)
 		    .setTitle("退出")
 		    .setMessage("确定退出吗？")
 		    .setPositiveButton("确定",
 		        new DialogInterface.OnClickListener() {

 		          // Confirming clears the client's cached data, exits every activity and then
 		          // kills the process, so nothing after this line runs.
 		          public void onClick(DialogInterface dialog,
 		              int which) {
 		        	//清空客户端数据 
 		        	cleanAllCache();
 		        	//退出所有Activity
 		    		ExitApplication.getInstance().exit(am);
 		    		//关闭进程
 		    		android.os.Process.killProcess(android.os.Process.myPid());
 		          }
 		        }
 		    )
 		    .setNegativeButton("取消",
 		          new DialogInterface.OnClickListener() {

 		            public void onClick(DialogInterface dialog, int which) {

 		              // Cancel only closes the dialog and leaves the activity as it was.
 		              dialog.cancel();
 		            }
 		          }
 		    )
 		    .show();
 			return true;
 		}
 		else
 		return super.onKeyDown(keyCode, event);
 	}
 	
    /**
     * Short toast helper; in this class it is only used when the spinner reports that nothing is
     * selected.
     */
    private void showToast(CharSequence msg){
        Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
    }
}
