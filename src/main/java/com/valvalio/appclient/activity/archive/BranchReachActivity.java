/*
 * Builds a statistics screen that loads JSON arrays from servlet paths through getBody on
 * background threads, keeps each result in a field, and then posts a Message whose what code tells
 * one of two Handlers which containers to redraw with ChartUtil views, text values or a paged
 * ListView. tHandle serves the month page filled by getChartData, and mHandler serves everything
 * else: the day page, the list and the column or pie charts. The query string QType comes from
 * getQType(radioCheckedValue, spinnerValue) and decides both the request parameter and the
 * container that receives the result. The date fields mYear, mMonth and mDay, together with
 * initflag, decide the period sent: getStatCycleId() while initflag is true, or getMonth() once
 * the user has opened the date picker. onCreate has to bind the views and create both handlers
 * before the first fetch starts, because the worker threads post to them.
 */
package com.valvalio.appclient.activity.archive;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BranchReachActivity extends JSONWadeActivity implements View.OnClickListener{
	/**
	 * Picked or initial date. mMonth is zero-based, as Calendar gives it, and getMonth adds 1 when
	 * it formats the value.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private TextView t_bandno;
	private TextView t_tearno;
	
	private TextView b_phone_;
	private TextView b_broadband_;
	private TextView b_tiyi_;
	private TextView b_ITV_;
	private TextView b2_phone_;
	private TextView b2_broadband_;
	private TextView b2_tiyi_;
	private TextView b2_ITV_;
	
	private TextView b_three;
	private TextView b_Raise;
	private TextView b_mou;
	private TextView b_auup;
	private TextView tv_xiao_;
	private TextView tv_zhineng4_;
	private TextView tv_zhineng3_;
	private TextView tv_nozhineng3_;
	private TextView tv_zhineng2_;
	private Button  dateButton;// 日期选择时间按钮
	private TextView  selectMonthButton;// 月份选择时间按钮
	private TextView homeMonthText;
	/**
	 * Extra period value. getChartDataForReach appends it once as the period parameter and then
	 * resets it to "", so it only affects the next request.
	 */
	private String 	typeValue = "";
	private RelativeLayout interHealth;// 健康度入口
	/**
	 * Rows of the paged list, shared by reference with ReachAdapter. getData recreates it for page
	 * 1 and appends to it for later pages.
	 */
	private List<JSONObject> listData;
	private ReachAdapter adapter;//列表展示adapter
	private ListView  listView;//列表展示listview
	/**
	 * Current list page, starting at 1. Page 1 builds a fresh adapter in mHandler case 1, and
	 * higher pages only update the existing adapter.
	 */
	private int pageNum = 1;//分页页码
	private LinearLayout  columnchartcontain; //柱状图层
	private LinearLayout  piechartcontain; //饼图层
	private LinearLayout listcontain;//列表层
	private LinearLayout pageday;//日报页布局
	/**
	 * Last raw list response parsed by getData.
	 */
	private JSONArray array;//列表返回值数组
	/**
	 * Last response of getChartDataForReach, read by mHandler cases 2 and 3 to build the chart
	 * view.
	 */
	private JSONArray array2;//图表返回值数组
	private ScrollView page0;
	private LinearLayout page1;
	private LinearLayout page2;
	private LinearLayout page3;	
	private String type="";
	/**
	 * Health rows kept from the health query. Only rows whose seq is 1 to 4 are copied in.
	 */
	private JSONArray arrayHealth;//返回的值保存
	private JSONArray arrayOne;//返回的值保存  
	private RelativeLayout pictureContentOne;
	private ProgressBar proBar1;
	private ProgressBar proBar2;
	private ProgressBar proBar3;
	private Handler mHandler;//图表绘制 、数据渲染
	private ChartUtil chartUtil;//图表工具类
	private TextView titlename1;
	private TextView titlename2;
	private TextView titlename3;
	private ProgressBar progressBarOne;
 	private JSONArray arrayTwo;//返回的值
	private RelativeLayout pictureContentTwo;
	private ProgressBar progressBarTwo;
	/**
	 * Receives the outcome codes of getChartData. Each code names which of arrayOne, arrayTwo and
	 * arrayHealth came back non-empty.
	 */
	private Handler tHandle;
	/**
	 * Text figures for the month page. tHandle reads row 0 on every message, whatever its code.
	 */
	private JSONArray array5Text;
	private CompoundButton bn1;
	private CompoundButton bn2;
	private CompoundButton bn3;
	private CompoundButton bn4;
	private CompoundButton bn6;
	private CompoundButton bn5;
	private LinearLayout radiogroup1;
	private LinearLayout radiogroup2;
	private RadioButton type1;
	private RadioButton type2;
	private RadioGroup radiogroup3;
	private LinearLayout radiopage;
	private LinearLayout lin_zhineng;	
	private RelativeLayout re_zhineng4;
	private RelativeLayout re_zhineng3;
	private RelativeLayout re_nozhineng3;
	private RelativeLayout re_zhineng2;
	private LinearLayout lin_three;
	private LinearLayout lin_yang;
	private LinearLayout lin_xie;
	private LinearLayout lin_gao;
	private ProgressBar progressBarbin;
	private JSONArray arraybin;//返回的值保存  
	private RadioButton bnday;
	private RadioButton bnmon;
	private RelativeLayout pictureContentHealth;
	private ProgressBar progressBarhealth;

	/**
	 * Filled by getChartDatajing. Rows whose type is not "arrive" go here and feed the b_ views,
	 * while "arrive" rows go to map2 and feed the b2_ views.
	 */
	private Map<String,String> map = new HashMap<String,String>();// 日数据
	private Map<String,String> map2 = new HashMap<String,String>();
	private JSONArray arrayjing;
	/**
	 * Results of getUserData for target "50102" (value1) and "50103" (value2), shown by mHandler
	 * cases 6 and 8.
	 */
	private String value1;
	private String value2;
	private RelativeLayout picture_content_zhu;
	private RelativeLayout column_three;
	private JSONObject obj;//獲取數據
	/**
	 * Strings copied from row 0 of arraybin by getChartDatabin and written into the tv_ views by
	 * mHandler case 4.
	 */
	private String tv_zhineng4;//4G智能机到达量
	private String tv_zhineng3;//3G智能机到达量
	private String tv_nozhineng3;//3G非智能机到达量
	private String tv_zhineng2;//2G智能机到达量
	private String tv_xiao;
	private RelativeLayout showWin;
	private ArrayAdapter<CItem> myAdapter;
	 /* 下拉列表的文本内容 */
    private static final String[] mSpinnerData = {"总体"};
	/**
	 * Last button disabled by setRadioButtonEnabled, so that the next call can enable it again.
	 */
	private RadioButton prebn = null;
	private String QTypeHealth="queryInterHealth"; 
	private String QTypeOne="queryUserArrive"; 
	private String QTypeTwo="querySmartphoneRanking"; 
	private String QTypebin="QSmartSalesAFlow"; 
	private String QType4Text="queryUserArriveGrowth"; 
	/**
	 * Active query type. An empty value makes getData and getChartDataForReach do nothing.
	 */
	private String QType="";
	/**
	 * Either "d" (day page) or "m" (month page). It picks which data set a newly picked date
	 * refreshes and whether the picker hides its day column.
	 */
	private String dateFlag = "d";
	/**
	 * Inputs of getQType. radioCheckedValue follows the checked bn button (1 to 6).
	 */
	private int  radioCheckedValue=1;//当前文本选择框状态值
	private int  spinnerValue=1;//当前下拉选择值
	/**
	 * True means requests use getStatCycleId(). The date button sets it to false, so later
	 * requests use getMonth() built from the picked date.
	 */
	private boolean initflag = true;//设置日期初始值
	/**
	 * Only written by initDates; the other methods declare their own local statCycle.
	 */
	private String  statCycle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The order below matters: initView binds showWin and dateButton, which initshowWin and
		// initDates then use, and both handlers must exist before getChartDatajing,
		// getChartDatabin and initShow start threads that post to them.
		LogUtil.d("类："+ String.valueOf(getClass()) + ".onCreate ", "----到达菜单-----");
		super.onCreate(savedInstanceState);//初始化
		setContentView(R.layout.branch_reach); // 关联XML
		
		t_tearno = (TextView)findViewById(R.id.t_tearno);
		t_bandno = (TextView)findViewById(R.id.t_bandno);
		selectMonthButton = (TextView) findViewById(R.id.select_month_button);// 月份选择时间按钮
		homeMonthText = (TextView) findViewById(R.id.home_month);// 月份数据
		
		pictureContentHealth = (RelativeLayout)findViewById(R.id.picture_content_health);
		pictureContentOne = (RelativeLayout)findViewById(R.id.picture_content_one);
		column_three = (RelativeLayout)findViewById(R.id.column_three);
		pictureContentTwo = (RelativeLayout)findViewById(R.id.picture_content_two);
		progressBarhealth = (ProgressBar)findViewById(R.id.progressBar_health);
		progressBarOne= (ProgressBar)findViewById(R.id.progressBar_one);
		progressBarTwo= (ProgressBar)findViewById(R.id.progressBar_two);
		picture_content_zhu= (RelativeLayout)findViewById(R.id.picture_content_zhu);
		initView();	
		initshowWin();  
		initDates("yyyy-MM-dd");// 初始化时间控件
		Log.d("---------------------", "ee");
		// Runs on the main thread, so it can touch views that the getChartData worker could not.
		tHandle = new Handler(){
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				Log.d("userArrive", "msg.what="+msg.what);
				// The text figures are filled before the switch, so they update even when every
				// chart array is empty.
				if(array5Text != null && array5Text.length() > 0){
					try {
						JSONObject obj = array5Text.getJSONObject(0);
						String ThreeZeroNum = obj.optString("ThreeZeroNum");
						String RaiseCardNum = obj.optString("RaiseCardNum");
						String ARPU = obj.optString("ARPU");
						String MOU = obj.optString("MOU");
						b_three.setText(ThreeZeroNum+"个");
						b_Raise.setText(RaiseCardNum+"个");
						b_mou.setText(MOU+"分钟");
						b_auup.setText(ARPU+"元");

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Codes follow which arrays are non-empty. 1: all three. 2: One and Health. 3: Two
				// and Health. 4: One and Two. 5: One only. 6: Two only. 0: Health only. 7: none,
				// or a failure. Each branch draws the charts it has and clears the rest with a
				// toast naming what is missing.
				switch(msg.what){
				// Same handling as case 7; getChartData itself only ever sends codes 0 to 7.
				case -1:
					progressBarOne.setVisibility(View.GONE);
					progressBarTwo.setVisibility(View.GONE);
					progressBarhealth.setVisibility(View.GONE);
					// removeAllViews also takes out the progress bar that getChartData placed
					// inside each container.
					pictureContentOne.removeAllViews();
					pictureContentTwo.removeAllViews();
					pictureContentHealth.removeAllViews();
					ToastUtil.showShortToast(getApplicationContext(), "未找到相关数据!");
					break;
				case 0:
					pictureContentHealth.removeAllViews();
					chartUtil = new ChartUtil();
					pictureContentHealth.addView(chartUtil.executeView(
							BranchReachActivity.this, null,
							arrayHealth,QTypeHealth));
					progressBarOne.setVisibility(View.GONE);
					pictureContentOne.removeAllViews();
					progressBarTwo.setVisibility(View.GONE);
					pictureContentTwo.removeAllViews();
					ToastUtil.showShortToast(getApplicationContext(), "无用户到达量、智能机销售排名相关数据!");
					break;
				case 1:
					pictureContentOne.removeAllViews();
					pictureContentTwo.removeAllViews();
					pictureContentHealth.removeAllViews();
					chartUtil = new ChartUtil();
					pictureContentOne.addView(chartUtil.executeView(
							BranchReachActivity.this, null,
							arrayOne,QTypeOne));
					pictureContentTwo.addView(chartUtil.executeView(
							BranchReachActivity.this, null,
							arrayTwo,QTypeTwo));
					pictureContentHealth.addView(chartUtil.executeView(
							BranchReachActivity.this, null,
							arrayHealth,QTypeHealth));
					// Only the all-data case makes the month page visible here; the other cases
					// leave page0 as it was.
					page0.setVisibility(View.VISIBLE);
					break;
				case 2:
					pictureContentOne.removeAllViews();
					chartUtil = new ChartUtil();
					pictureContentOne.addView(chartUtil.executeView(
							BranchReachActivity.this, null,
							arrayOne,QTypeOne));
					pictureContentHealth.removeAllViews();
					pictureContentHealth.addView(chartUtil.executeView(
							BranchReachActivity.this, null,
							arrayHealth,QTypeHealth));
					progressBarTwo.setVisibility(View.GONE);
					pictureContentTwo.removeAllViews();
					ToastUtil.showShortToast(getApplicationContext(), "无智能机销售排名相关数据!");
					break;
				case 3:
					pictureContentTwo.removeAllViews();
					chartUtil = new ChartUtil();
					pictureContentTwo.addView(chartUtil.executeView(
							BranchReachActivity.this, null,
							arrayTwo,QTypeTwo));
					pictureContentHealth.removeAllViews();
					pictureContentHealth.addView(chartUtil.executeView(
							BranchReachActivity.this, null,
							arrayHealth,QTypeHealth));
					progressBarOne.setVisibility(View.GONE);
					pictureContentOne.removeAllViews();
					ToastUtil.showShortToast(getApplicationContext(), "无用户到达量相关数据!");
					break;
				case 4:
					pictureContentOne.removeAllViews();
					pictureContentTwo.removeAllViews();
					chartUtil = new ChartUtil();
					pictureContentOne.addView(chartUtil.executeView(
							BranchReachActivity.this, null,
							arrayOne,QTypeOne));
					pictureContentTwo.addView(chartUtil.executeView(
							BranchReachActivity.this, null,
							arrayTwo,QTypeTwo));
					progressBarhealth.setVisibility(View.GONE);
					pictureContentHealth.removeAllViews();
					ToastUtil.showShortToast(getApplicationContext(), "无网格宽带健康度相关数据!");
					break;
				case 5:
					pictureContentOne.removeAllViews();
					chartUtil = new ChartUtil();
					pictureContentOne.addView(chartUtil.executeView(
							BranchReachActivity.this, null,
							arrayOne,QTypeOne));
					progressBarTwo.setVisibility(View.GONE);
					pictureContentTwo.removeAllViews();
					progressBarhealth.setVisibility(View.GONE);
					pictureContentHealth.removeAllViews();
					ToastUtil.showShortToast(getApplicationContext(), "无网格宽带健康度、智能机销售排名相关数据!");
					break;
				case 6:
					pictureContentTwo.removeAllViews();
					chartUtil = new ChartUtil();
					pictureContentTwo.addView(chartUtil.executeView(
							BranchReachActivity.this, null,
							arrayTwo,QTypeTwo));
					progressBarOne.setVisibility(View.GONE);
					pictureContentOne.removeAllViews();
					progressBarhealth.setVisibility(View.GONE);
					pictureContentHealth.removeAllViews();
					ToastUtil.showShortToast(getApplicationContext(), "无网格宽带健康度、用户到达量相关数据!");
					break;
				case 7:
					progressBarOne.setVisibility(View.GONE);
					progressBarTwo.setVisibility(View.GONE);
					progressBarhealth.setVisibility(View.GONE);
					pictureContentOne.removeAllViews();
					pictureContentTwo.removeAllViews();
					pictureContentHealth.removeAllViews();
					ToastUtil.showShortToast(getApplicationContext(), "未找到相关数据!");
					break;
				}
			}
		};
		// Handles results of getData, getChartDataForReach, getChartDatabin, getChartDatajing and
		// getUserData. The what code names the result kind, and QType decides which container to
		// clear on error or empty data.
		mHandler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
				case -1:
					// Failure from getData or getChartDataForReach. For the QTypes that getQType
					// returns, the else branch runs and only removes the progress placeholders.
					if("incomeStruct".equals(QType))
						listcontain.removeAllViews();
					else if("incomeChange".equals(QType)){
						if(msg.arg1==1){
							piechartcontain.removeAllViews();
						}else{
							columnchartcontain.removeAllViews();
						}
					}else if("incomeFinishRateRank".equals(QType)||"incomeGrownRateRank".equals(QType)){
						columnchartcontain.removeAllViews();
					}else{
						listcontain.removeView(proBar1);
						columnchartcontain.removeView(proBar3);
					}
					ToastUtil.showShortToast(getApplicationContext(), "接口数据异常,请检查!");
					break;
				case 1:
					LogUtil.e("msg.what", "--case 1------");
					// The first page builds a new adapter over listData. Later pages keep the
					// adapter and update its page number so that getCount recomputes the next-page
					// footer.
					if(1 == pageNum){
						LogUtil.e("msg.what", "--1 == pageNum----");
						// type picks the field layout used by ReachAdapter rows. For other QTypes
						// it keeps its previous value.
						if("mobileReachRate".equals(QType)){
							type = "mobile";
						}else if("subStationShiftInOut".equals(QType)){
							type = "band";
						}else if("smartphoneReachRate".equals(QType)){
							type = "Intelligent";
						}
						
						 adapter = new ReachAdapter(
								BranchReachActivity.this,listData,
								pageNum,R.layout.branch_reach_listview);
						listView.setAdapter(adapter);
						listView.setVisibility(View.VISIBLE);
					}else{
						LogUtil.e("msg.what", "--1 <> pageNum----");
						adapter.setPageNum(pageNum);
						adapter.notifyDataSetChanged();
					}
					// listcontain was cleared to show proBar1 while loading, so the list has to be
					// put back into it.
					listcontain.removeAllViews();
					listcontain.addView(listView);
					LogUtil.e("msg.what", "--listcontain.addView(listView);---");
					break;
				case 2://饼状图表展现
					LogUtil.e("msg.what", "--case 2----饼状图表展现--");
					// Pie result. The new chart replaces whatever listcontain held, including
					// proBar1.
					ChartUtil chart = new ChartUtil();
					View v = chart.executeView(
							BranchReachActivity.this, null,
							array2,QType);
					listcontain.removeAllViews();
					listcontain.addView(v);
					LogUtil.e("msg.what", "--case 2----饼状图表展现--结束");
					break;
				case 3://柱状图表展现
					LogUtil.e("msg.what", "--case 3----柱状图表展现--");
					ChartUtil cha = new ChartUtil();
					LogUtil.d("array2", array2.toString());
					View view = cha.executeView(
							BranchReachActivity.this, null,
							array2,QType);
					// Same QType set that getChartDataForReach used to choose code 3. Checking it
					// again here means a view built after QType has changed is not attached.
					if("mobileUserStruct".equals(QType)||"mobileShare".equals(QType)||"mobileInAccountRate".equals(QType)||"smartphonePermeateRate".equals(QType)
							||"perUserTraffic".equals(QType)||"lessThan1MUserRate".equals(QType)||"moreThan200MUserRate".equals(QType)||"newUserNextMonth20MRate".equals(QType)||"houseBandPermeateRate".equals(QType)
							||"houseBandPerUserWidthRate".equals(QType)){
						columnchartcontain.removeAllViews();
						columnchartcontain.addView(view);
					}
					break;
				case 4:
					LogUtil.e("msg.what", "--case 2----饼状图表展现--");
					ChartUtil charts = new ChartUtil();
					// Both charts come from the same arraybin, drawn once with QTypebin and once
					// with "QSmartSalesAFlow2", into two separate containers.
					View vi = charts.executeView(
							BranchReachActivity.this, null,
							arraybin,QTypebin);
					View vi2 = charts.executeView(
							BranchReachActivity.this, null,
							arraybin,"QSmartSalesAFlow2");
					column_three.removeAllViews();
					picture_content_zhu.removeAllViews();
					column_three.addView(vi);
					picture_content_zhu.addView(vi2);
					tv_xiao_.setText(tv_xiao+"个");
					tv_zhineng4_.setText(tv_zhineng4+"个");
					tv_zhineng3_.setText(tv_zhineng3+"个");
					tv_nozhineng3_.setText(tv_nozhineng3+"个");
					tv_zhineng2_.setText(tv_zhineng2+"个");
					LogUtil.e("msg.what", "--case 2----饼状图表展现--结束");
					break;
				case 5://日数据
					LogUtil.e("msg.what", "--case 5----饼状图表展现--");
					// Both maps were filled by getChartDatajing before it sent code 5.
					b_phone_.setText(map.get("phone").toString()+"个");
					b_broadband_.setText(map.get("broadband").toString()+"个");
					b_tiyi_.setText(map.get("tianyi").toString()+"个");
					b_ITV_.setText(map.get("itv").toString()+"个");
					b2_phone_.setText(map2.get("phone").toString()+"个");
					b2_broadband_.setText(map2.get("broadband").toString()+"个");
					b2_tiyi_.setText(map2.get("tianyi").toString()+"个");
					b2_ITV_.setText(map2.get("itv").toString()+"个");
					LogUtil.e("msg.what", "--case 5----饼状图表展现--结束");
					break;
					
				case 6:
					t_tearno.setText(value1+"个");
					break;
				// Empty result or error from a day-page fetch. It clears the same containers as
				// case -1 but shows a different toast.
				case 7:
					if("incomeStruct".equals(QType))
						listcontain.removeAllViews();
					else if("incomeChange".equals(QType)){
						if(msg.arg1==1){
							piechartcontain.removeAllViews();
						}else{
							columnchartcontain.removeAllViews();
						}
					}else if("incomeFinishRateRank".equals(QType)||"incomeGrownRateRank".equals(QType)){
						columnchartcontain.removeAllViews();
					}else{
						listcontain.removeView(proBar1);
						columnchartcontain.removeView(proBar3);
					}
					ToastUtil.showShortToast(getApplicationContext(), "未找到相关数据!");
					break;
				case 8:
					t_bandno.setText(value2+"个");
					break;
				// Codes 9 and 10 come from getUserData when its query is empty or fails, so the
				// count shows as a blank with the unit.
				case 9:
					t_tearno.setText(" 个");
					break;
				case 10:
					t_bandno.setText(" 个");
					break;
				}
				 
			}
		};
		// First load: the two day-page queries, then the list for the default QType.
		getChartDatajing();
		getChartDatabin();
		initShow();
	}


	/**
	 * Builds one popup from R.layout.windowopp. Tapping showWin toggles it, showing it under the
	 * tapped view or dismissing it if it is already up.
	 */
	private void initshowWin() {
		
        View view = LayoutInflater.from(BranchReachActivity.this).inflate(R.layout.windowopp, null);
        final PopupWindow pop=new PopupWindow(view,WindowManager.LayoutParams.WRAP_CONTENT,
		                                        WindowManager.LayoutParams.WRAP_CONTENT, false);
		// 使其聚集   
		 pop.setBackgroundDrawable(new BitmapDrawable());  
		 // 设置允许在外点击消失   
		 pop.setOutsideTouchable(true);
		 pop.setFocusable(true);
		// showWin was bound in initView, which onCreate calls before this method.
		showWin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (pop.isShowing()) {
					pop.dismiss();
				} else {
					pop.showAsDropDown(v);
				}			
			}
		});
	
}
	/**
	 * Resets the selection to button 1 and spinner value 1, which getQType maps to
	 * "mobileReachRate". getData then loads its list. getChartDataForReach also sends a request,
	 * but for this QType a non-empty reply leaves msg.what at 0, which mHandler has no case for.
	 */
	private void initShow() {
		radioCheckedValue=1;
		spinnerValue=1;
		QType=getQType(radioCheckedValue, spinnerValue);
		LogUtil.d("类："+String.valueOf(getClass())+".initShow ", "--initShow--到达菜单---QType--"+QType);
		getData();
		getChartDataForReach();
	}

	/**
	 * Depth-first search of the view tree. It returns the first DatePicker found, or null if there
	 * is none or group is null.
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

	/**
	 * Binds views and attaches listeners. The six bn buttons sit in two LinearLayouts rather than
	 * one RadioGroup, so setRadioButtonChecked keeps them exclusive.
	 */
	private void initView() {
		LogUtil.d("类："+ String.valueOf(getClass()) +".initView ", "--initView--到达菜单-----");
		
		
		interHealth = (RelativeLayout)findViewById(R.id.inter_health);
		interHealth.setOnClickListener(this);
		
		b_phone_ = (TextView)findViewById(R.id.b_phone_);
		b_broadband_ = (TextView)findViewById(R.id.b_broadband_);
		b_tiyi_ = (TextView)findViewById(R.id.b_tiyi_);
		b_ITV_ = (TextView)findViewById(R.id.b_ITV_);
		b2_phone_ = (TextView)findViewById(R.id.b2_phone_);
		b2_broadband_ = (TextView)findViewById(R.id.b2_broadband_);
		b2_tiyi_ = (TextView)findViewById(R.id.b2_tiyi_);
		b2_ITV_ = (TextView)findViewById(R.id.b2_ITV_);
		tv_xiao_ = (TextView)findViewById(R.id.tv_xiao_);
		tv_zhineng4_ = (TextView)findViewById(R.id.tv_zhineng4_);
		tv_zhineng3_ = (TextView)findViewById(R.id.tv_zhineng3_);
		tv_nozhineng3_ = (TextView)findViewById(R.id.tv_nozhineng3_);
		tv_zhineng2_ = (TextView)findViewById(R.id.tv_zhineng2_);
		b_three = (TextView)findViewById(R.id.b_three_);
		b_Raise = (TextView)findViewById(R.id.b_Raise_);
		b_mou = (TextView)findViewById(R.id.b_MOU_);
		b_auup = (TextView)findViewById(R.id.b_ARPU_);
		showWin = (RelativeLayout) findViewById(R.id.showWin);

		radiogroup1 = (LinearLayout)findViewById(R.id.group1);
		bn1 = (CompoundButton) findViewById(R.id.bn1);
		bn2 = (RadioButton) findViewById(R.id.bn2);
		bn5 = (RadioButton) findViewById(R.id.bn5);
		bn1.setOnCheckedChangeListener(radiogroup1OnCheckedChangeListener);
		bn2.setOnCheckedChangeListener(radiogroup1OnCheckedChangeListener);
		bn5.setOnCheckedChangeListener(radiogroup1OnCheckedChangeListener);

		radiogroup2 = (LinearLayout)findViewById(R.id.group2);
		bn3 = (CompoundButton) findViewById(R.id.bn3);
		bn4 = (CompoundButton) findViewById(R.id.bn4);
		bn6 = (CompoundButton) findViewById(R.id.bn6);
		bn3.setOnCheckedChangeListener(radiogroup2OnCheckedChangeListener);
		bn4.setOnCheckedChangeListener(radiogroup2OnCheckedChangeListener);
		bn6.setOnCheckedChangeListener(radiogroup2OnCheckedChangeListener);

		radiogroup3 = (RadioGroup) findViewById(R.id.radiogroup3);
		type1 = (RadioButton) findViewById(R.id.reachtype1);
		type2 = (RadioButton) findViewById(R.id.reachtype2);
		// Hidden until setTypeRadioButton(1) shows them for "subStationShiftInOut".
		type1.setVisibility(View.GONE);
		type2.setVisibility(View.GONE);

		page0 = (ScrollView) findViewById(R.id.page0);
		proBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		listView = (ListView) findViewById(R.id.listview);
		listcontain = (LinearLayout)findViewById(R.id.listcontain);
		titlename1 = (TextView)findViewById(R.id.titlename1);
		proBar2 = (ProgressBar) findViewById(R.id.progressBar2);
		page1 = (LinearLayout) findViewById(R.id.page1);
		piechartcontain = (LinearLayout)findViewById(R.id.piechartcontain);
		titlename2 =  (TextView)findViewById(R.id.titlename2);
		proBar3 = (ProgressBar) findViewById(R.id.progressBar3);
		page3 = (LinearLayout) findViewById(R.id.page3);
		page2 = (LinearLayout) findViewById(R.id.page2);
		columnchartcontain = (LinearLayout)findViewById(R.id.columnchartcontain);
		titlename3 =  (TextView)findViewById(R.id.titlename3);
		dateButton = (Button) findViewById(R.id.date_button);// 日期选择时间按钮
		dateButton.setOnClickListener(dateButtonOnClickListener);
		bn1.setText("天翼用户到达数");
		bn2.setText("天翼全量用户结构");
		bn3.setText("天翼出帐率");
		bn4.setText("天翼份额");
		titlename1.setText("天翼用户到达数");
		titlename1.setTextSize(15);
		titlename2.setTextSize(15);
		titlename3.setTextSize(15);
		
		radiopage = (LinearLayout)findViewById(R.id.radiopage);
		progressBarbin = (ProgressBar) findViewById(R.id.progressBarbin);
		pageday = (LinearLayout) findViewById(R.id.pageday);
		bnday = (RadioButton) findViewById(R.id.bnday);
		
		bnmon = (RadioButton) findViewById(R.id.bnmon);
		// Both day and month buttons share one listener, which acts only on the button being
		// checked.
		bnday.setOnCheckedChangeListener(radiogroup3OnCheckedChangeListener);
		bnmon.setOnCheckedChangeListener(radiogroup3OnCheckedChangeListener);
		lin_zhineng = (LinearLayout)findViewById(R.id.lin_zhineng);
		lin_zhineng.setOnClickListener(onClickListener);
		re_zhineng4 = (RelativeLayout)findViewById(R.id.re_zhineng4);
		re_zhineng4.setOnClickListener(onClickListener);
		re_zhineng3 = (RelativeLayout)findViewById(R.id.re_zhineng3);
		re_zhineng3.setOnClickListener(onClickListener);
		re_nozhineng3 = (RelativeLayout)findViewById(R.id.re_nozhineng3);
		re_nozhineng3.setOnClickListener(onClickListener);
		re_zhineng2 = (RelativeLayout)findViewById(R.id.re_zhineng2);
		re_zhineng2.setOnClickListener(onClickListener);
		lin_three = (LinearLayout)findViewById(R.id.lin_three);
		lin_three.setOnClickListener(onClickListener);
		lin_yang = (LinearLayout)findViewById(R.id.lin_yang);
		lin_yang.setOnClickListener(onClickListener);
		lin_xie = (LinearLayout)findViewById(R.id.lin_xie);
		lin_xie.setOnClickListener(onClickListener);
		lin_gao = (LinearLayout)findViewById(R.id.lin_gao);
		lin_gao.setOnClickListener(onClickListener);
	}
	/**
	 * 0 hides the two type buttons and 1 shows them; any other value leaves them as they are.
	 */
	private void setTypeRadioButton(int flag){
		if(flag==0){
			type1.setVisibility(View.GONE);
			type2.setVisibility(View.GONE);
		}else if(flag==1){
			type1.setVisibility(View.VISIBLE);
			type2.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Loads chart data for QType into array2 on a worker thread. Code 3 means a column chart for
	 * page3, code 2 a pie chart in listcontain, 7 an empty reply and -1 a failure.
	 */
	private void getChartDataForReach(){
		LogUtil.d("类："+ String.valueOf(getClass()) +".getChartDataForReach ", "----getChartDataForReach-----");
		if(!"".equals(QType)){
			// Puts a progress placeholder into the container that the result will later replace.
			if("bandReachRate".equals(QType)){
				listcontain.removeAllViews();
				listcontain.addView(proBar1);
			}else if("mobileUserStruct".equals(QType)||"mobileShare".equals(QType)||"mobileInAccountRate".equals(QType)||"smartphonePermeateRate".equals(QType)
					||"perUserTraffic".equals(QType)||"lessThan1MUserRate".equals(QType)||"moreThan200MUserRate".equals(QType)||"newUserNextMonth20MRate".equals(QType)||"houseBandPermeateRate".equals(QType)
					||"houseBandPerUserWidthRate".equals(QType)){
				columnchartcontain.removeAllViews();
				columnchartcontain.addView(proBar3);
			}
			// The period is computed before the thread starts and is read inside it as a captured
			// local.
			String statCycle;
			if(initflag){
				statCycle = getStatCycleId();
			}else{
				statCycle = getMonth();
			}
			new Thread() {
				@Override
				public void run() {
					super.run();
					Message msg = new Message();
					String body;
					try {

						// The period parameter is added only when typeValue is set, and typeValue
						// is then cleared so the next request goes without it.
						if("".equals(typeValue)){
							body = getBody("JSONOperatorRresponsibilityServlet?sType=ios&QType=" + QType + "&areaId=" + getAreaID()+"&latnId="+getLatnId()+
									"&statCycle="+statCycle);

						}else{
							body = getBody("JSONOperatorRresponsibilityServlet?sType=ios&QType=" + QType + "&areaId=" + getAreaID()+"&latnId="+getLatnId()+
									"&statCycle="+statCycle+"&period="+typeValue);
							typeValue = "";
						}
						array2 = new JSONArray(body);
						// A QType in neither list leaves msg.what at 0, which mHandler ignores.
						if(array2.length() > 0){
							msg = new Message();
							if("mobileUserStruct".equals(QType)||"mobileShare".equals(QType)||"mobileInAccountRate".equals(QType)||"smartphonePermeateRate".equals(QType)
									||"perUserTraffic".equals(QType)||"lessThan1MUserRate".equals(QType)||"moreThan200MUserRate".equals(QType)||"newUserNextMonth20MRate".equals(QType)||"houseBandPermeateRate".equals(QType)
									||"houseBandPerUserWidthRate".equals(QType)){
								msg.what = 3;
							}else if("smartphoneReachRate".equals(QType) || "bandReachRate".equals(QType)){
								msg.what = 2;
							}
							mHandler.sendMessage(msg);
						}else{
							msg = new Message();
							// arg1 1 only matters when QType is "incomeChange", where the handler
							// then clears piechartcontain instead of columnchartcontain.
							msg.arg1=1;
							msg.what = 7;
							mHandler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						msg = new Message();
						msg.what = -1;
						mHandler.sendMessage(msg);
					}
				}
			}.start();
		}
	}
	/**
	 * Listener for bn3, bn4 and bn6. It acts only on the button becoming checked; the unchecks
	 * that setRadioButtonChecked causes arrive with isChecked false and are ignored.
	 */
	private CompoundButton.OnCheckedChangeListener radiogroup2OnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			
			// QType is set before setRadioButtonChecked runs, so the unchecks it fires see the new
			// value. With spinnerValue 1, bn4 maps to "mobileShare", which loads a column chart on
			// page3.
			if( R.id.bn4 ==buttonView.getId()  && isChecked){
				radioCheckedValue=4;
				setTypeRadioButton(0);
				QType=getQType(radioCheckedValue, spinnerValue);
				LogUtil.e("类：.onCheckedChanged--bn4--", "onCheckedChanged---bn4---查询类型："+QType);
				setRadioButtonChecked(bn4);
				
				if("moreThan200MUserRate".equals(QType) || "mobileShare".equals(QType)){
					LogUtil.e("运行方法", "------getChartDataForReach()----柱状图--page3---");
					setPageVisibility(page3);
					getChartDataForReach();
				}
				else if("subStationShiftInOut".equals(QType)){
					LogUtil.e("到达--智能机--支局移入移出","------getChartDataForReach()---饼图---page1---");
					listcontain.removeAllViews();
					setPageVisibility(page1);
					setTypeRadioButton(1);
					getData();
				}
			}
			else if(R.id.bn6 == buttonView.getId() && isChecked){
				radioCheckedValue=6;
				setTypeRadioButton(0);
				QType=getQType(radioCheckedValue, spinnerValue);
				LogUtil.e("类："+String.valueOf(getClass())+".onCheckedChanged", "查询类型："+QType);
				setRadioButtonChecked(bn6);
				if("newUserNextMonth20MRate".equals(QType)){
					LogUtil.e("运行方法","------getChartDataForReach()---------");
					setPageVisibility(page3);
					getChartDataForReach();
				}
			
			}
			else if (R.id.bn3 == buttonView.getId()&& isChecked) {
				radioCheckedValue=3;
				setTypeRadioButton(0);
				QType=getQType(radioCheckedValue, spinnerValue);
				LogUtil.e("类："+String.valueOf(getClass())+".onCheckedChanged", "查询类型："+QType);
				setRadioButtonChecked(bn3);
				if("houseBandPermeateRate".equals(QType)||"mobileInAccountRate".equals(QType)||"perUserTraffic".equals(QType)){
					LogUtil.e("运行方法","------getChartDataForReach()---------");
					setPageVisibility(page3);
					getChartDataForReach();
				}

			}
		}

	};
	/**
	 * Listener for bn1, bn2 and bn5, with the same rule of acting only when a button becomes
	 * checked.
	 */
	private CompoundButton.OnCheckedChangeListener radiogroup1OnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			// With spinnerValue 1, bn1 maps to "mobileReachRate", which shows the list on page1
			// through getData.
			if (R.id.bn1 == buttonView.getId() && isChecked) {
				radioCheckedValue=1;
				setTypeRadioButton(0);
				QType=getQType(radioCheckedValue, spinnerValue);
				LogUtil.e("类：.onCheckedChanged", "查询类型："+QType);
				LogUtil.e("类：.onCheckedChanged", "bn1.setEnabled(true);---isChecked---"+isChecked);
				setRadioButtonChecked(bn1);
				if("mobileReachRate".equals(QType)){
					LogUtil.e("运行方法","------getData()--列表---page1---");
					setPageVisibility(page1);
					getData();
				}
				else if("smartphoneReachRate".equals(QType) || "bandReachRate".equals(QType)){
					LogUtil.e("运行方法","------getChartDataForReach()---饼图---page3---");
					setPageVisibility(page3);
					getData();
				}
			} else if ( R.id.bn2 == buttonView.getId()  && isChecked) {
				radioCheckedValue=2;
				setTypeRadioButton(0);
				QType=getQType(radioCheckedValue, spinnerValue);
				LogUtil.e("---","onCheckedChanged---bn2------查询类型："+QType+"---isChecked---"+isChecked);
				setRadioButtonChecked(bn2);

				// With spinnerValue 1, bn2 maps to "mobileUserStruct", which loads a column chart
				// on page3.
				if("mobileUserStruct".equals(QType)||"lessThan1MUserRate".equals(QType)||"houseBandPerUserWidthRate".equals(QType)){
					LogUtil.e("运行方法","------getChartDataForReach()----page3-----");
					setPageVisibility(page3);
					getChartDataForReach();
				}
				
			} else if (R.id.bn5 == buttonView.getId()&& isChecked) {
				radioCheckedValue=5;
				setTypeRadioButton(0);
				QType=getQType(radioCheckedValue, spinnerValue);
				LogUtil.e("类：--", "查询类型："+QType+"---isChecked---"+isChecked);
				setRadioButtonChecked(bn5);
				if("smartphonePermeateRate".equals(QType)){
					LogUtil.e("运行方法","------getChartDataForReach()---------");
					setPageVisibility(page3);
					getChartDataForReach();
				}
				
			
			}
		}

	};

//按时间分布设置日月设置按钮
	private CompoundButton.OnCheckedChangeListener radiogroup3OnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			if (R.id.bnday == buttonView.getId() && isChecked) {
				// Day mode: initDates moves the date fields to the previous day, and the two day
				// queries then read them through getDate().
				dateFlag="d";
				initflag = true;
				initDates("yyyy-MM-dd");// 初始化时间控件
				page0.setVisibility(View.GONE);
				pageday.setVisibility(View.VISIBLE);
        		getChartDatajing();
        		getChartDatabin();
			} 
			else if (R.id.bnmon == buttonView.getId() && isChecked) {
				// Month mode: initDate sets the year and month from getStatCycleId(), then the
				// charts and both user counts load for that period.
				dateFlag="m";
				initflag = true;
				initDate("yyyy-MM");// 初始化时间控件
				page0.setVisibility(View.VISIBLE);
				pageday.setVisibility(View.GONE);
        		getChartData();
        		getUserData("50102");
        		getUserData("50103");
			}
		}
	};

	/**
	 * Opens a detail screen for the tapped entry. The smart-phone lists pass getDate() (year,
	 * month and day digits); the other entries pass getMonth() (year and month digits).
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(BranchReachActivity.this,BranchReachListActivity.class);
			// Separate ifs, not else-ifs. The view ids differ, so at most one branch runs for a
			// given tap.
			if( R.id.lin_zhineng ==v.getId() ){
				intent.putExtra("sqlName", "Q_SmartList");
				intent.putExtra("titlename", "智能机清单");
				Log.d("time", "-----------"+getDate());
				intent.putExtra("time", getDate());
				intent.putExtra("typeName", "");
				startActivity(intent);
			}
			if( R.id.re_zhineng4 ==v.getId() ){
				intent.putExtra("sqlName", "Q_SmartList");
				intent.putExtra("titlename", "4G智能机清单");
				Log.d("time", "-----------"+getDate());
				intent.putExtra("time", getDate());
				intent.putExtra("typeName", "4G智能机");
				startActivity(intent);
			}
			if( R.id.re_zhineng3 ==v.getId() ){
				intent.putExtra("sqlName", "Q_SmartList");
				intent.putExtra("titlename", "3G智能机清单");
				Log.d("time", "-----------"+getDate());
				intent.putExtra("time", getDate());
				intent.putExtra("typeName", "3G智能机");
				startActivity(intent);
			}
			if( R.id.re_nozhineng3 ==v.getId() ){
				intent.putExtra("sqlName", "Q_SmartList");
				intent.putExtra("titlename", "3G非智能机清单");
				Log.d("time", "-----------"+getDate());
				intent.putExtra("time", getDate());
				intent.putExtra("typeName", "3G非智能机");
				startActivity(intent);
			}
			if( R.id.re_zhineng2 ==v.getId() ){
				intent.putExtra("sqlName", "Q_SmartList");
				intent.putExtra("titlename", "2G智能机清单");
				Log.d("time", "-----------"+getDate());
				intent.putExtra("time", getDate());
				intent.putExtra("typeName", "2G智能机");
				startActivity(intent);
			}
			if( R.id.lin_three == v.getId() ){
				intent.putExtra("sqlName", "Q_ThreeZero");
				intent.putExtra("titlename", "天翼三零清单");
				Log.d("time", "-----------"+getMonth());
				intent.putExtra("time", getMonth());
				startActivity(intent);
			}
			if( R.id.lin_yang == v.getId() ){
				intent.putExtra("sqlName", "Q_RaiseCard");
				intent.putExtra("titlename", "疑似养卡清单");
				Log.d("time", "-----------"+getMonth());
				intent.putExtra("time", getMonth());
				startActivity(intent);
			}
			// These two entries open their own intent with only "time"; the intent built at the
			// top is left unused.
			if( R.id.lin_xie == v.getId() ){
				Intent mintent = new Intent(getApplicationContext(), InTearDownProductActivity.class);
				mintent.putExtra("time", getMonth());
				startActivity(mintent);
			}
			if( R.id.lin_gao == v.getId() ){
				Intent mintent = new Intent(getApplicationContext(), HighSpeedBroadbandActivity.class);
				mintent.putExtra("time", getMonth());
				startActivity(mintent);
			}

		}
	};

	// 点击“下一页”项时加载下一页
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			int listNum = JsonAConUtil.pageNums * adapter.getPageNum();
			if(position == listNum && position == listData.size()){
				pageNum++;
				listcontain.removeAllViews();
				listcontain.addView(proBar1);
				QType = "incomeStruct";
				getData();
			}
		}
	};

	/**
	 * Month page loader. It places a progress bar in each of the three chart containers, then one
	 * worker thread runs four requests one after another and reports a single code to tHandle.
	 */
	private void getChartData() {
		LogUtil.d(String.valueOf(getClass()) + ".getChartData ", "---------");
		pictureContentOne.removeAllViews();
		pictureContentTwo.removeAllViews();
		pictureContentHealth.removeAllViews();
		pictureContentOne.addView(progressBarOne);
		pictureContentTwo.addView(progressBarTwo);
		pictureContentHealth.addView(progressBarhealth);
		new Thread() {
			@Override
			public void run() {
				super.run();
				Message msg = new Message();
				String bodyOne;
				String bodyTwo;
				String body5Text;
				String bodyHealth;
				try {
					String statCycle;
					if(initflag){
						statCycle = getStatCycleId();
					}else{
						statCycle = getMonth();
					}
					// The health, One and text requests use dimsId and statcycleId, while the Two
					// request uses areaId and statCycle.
					bodyHealth = getBody("JSONUserArriveServlet?QType=" + QTypeHealth + "&dimsId=" + getAreaID()+"&latnId="+getLatnId()+
							"&statcycleId="+statCycle+"&sType="+"ios");
					bodyOne = getBody("JSONUserArriveServlet?QType=" + QTypeOne + "&dimsId=" + getAreaID()+"&latnId="+getLatnId()+
							"&statcycleId="+statCycle+"&sType="+"ios");	
				    bodyTwo = getBody("JSONUserArriveServlet?QType=" + QTypeTwo + "&areaId=" + getAreaID()+"&latnId="+getLatnId()+
							"&statCycle="+statCycle+"&sType="+"ios");	
					body5Text = getBody("JSONUserArriveServlet?QType=" + "QServMMS" + "&dimsId=" + getAreaID()+"&latnId="+getLatnId()+
							"&statcycleId="+statCycle+"&sType="+"ios");	    
					
					// Only rows with seq 1 to 4 are kept. A row without seq gives optInt 0 and is
					// dropped.
					arrayHealth = new JSONArray();
					JSONArray JSONArr = new JSONArray(bodyHealth);
					for (int i = 0; i < JSONArr.length(); i++) {
					JSONObject jsonObj = (JSONObject) JSONArr.get(i);
					switch(jsonObj.optInt("seq")){
						case 1:
						case 2:
						case 3:
						case 4:arrayHealth.put(jsonObj);break;
					}
				}					
				    arrayOne = new JSONArray(bodyOne);
					arrayTwo = new JSONArray(bodyTwo);
					array5Text = new JSONArray(body5Text);
					Log.d("userArrive", "arrayHealth.length="+arrayHealth.length()+",arrayOne.length="+arrayOne.length()+",arrayTwo.length()="+arrayTwo.length()+",array5Text.length()="+array5Text.length());
					// Chooses the code from the three array lengths; array5Text plays no part in
					// the choice. For example, rows in One and Health but an empty Two give code
					// 2.
					if(arrayOne.length() > 0 && arrayTwo.length() > 0  && arrayHealth.length() > 0){
						msg = new Message();
						msg.what = 1;
						tHandle.sendMessage(msg);
					}else if(arrayOne.length() > 0 && arrayTwo.length() <= 0  && arrayHealth.length() > 0){
						msg = new Message();
						msg.what = 2;
						tHandle.sendMessage(msg);
					}else if(arrayOne.length() <= 0 && arrayTwo.length() > 0  && arrayHealth.length() > 0){
						msg = new Message();
						msg.what = 3;
						tHandle.sendMessage(msg);
					}else if(arrayOne.length() > 0 && arrayTwo.length() > 0  && arrayHealth.length() <= 0){
						msg = new Message();
						msg.what = 4;
						tHandle.sendMessage(msg);
					}else if(arrayOne.length() > 0 && arrayTwo.length() <= 0  && arrayHealth.length() <= 0){
						msg = new Message();
						msg.what = 5;
						tHandle.sendMessage(msg);
					}else if(arrayOne.length() <= 0 && arrayTwo.length() > 0  && arrayHealth.length() <= 0){
						msg = new Message();
						msg.what = 6;
						tHandle.sendMessage(msg);
					}else if(arrayOne.length() <= 0 && arrayTwo.length() <= 0  && arrayHealth.length() > 0){
						msg = new Message();
						msg.what = 0;
						tHandle.sendMessage(msg);
					}else{
						msg = new Message();
						msg.what = 7;
						tHandle.sendMessage(msg);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					msg = new Message();
					msg.what = 7;
					tHandle.sendMessage(msg);
				}
			}
		}.start();
	}
	
	/**
	 * Day page smart-phone figures for the date from getDate(). The five counts come from row 0
	 * and are drawn by mHandler case 4.
	 */
	private void getChartDatabin() {
		LogUtil.d(String.valueOf(getClass()) + ".getChartData ", "---------");
		new Thread() {
			@Override
			public void run() {
				super.run();
				String bodybin;
				try {
						String statCycle = getDate();
					bodybin = getBody("JSONUserArriveServlet?QType=" + QTypebin + "&dimsId=" + getAreaID()+"&latnId="+getLatnId()+
							"&statcycleId="+statCycle+"&sType="+"ios");
					
					arraybin = new JSONArray(bodybin);
					// An empty reply sends no message, so the views keep their previous figures.
					if (arraybin.length() > 0) {
						obj = arraybin.getJSONObject(0);
						tv_xiao = obj.optString("smartall");
						tv_zhineng4 = obj.optString("smart4g");
						tv_zhineng3 = obj.optString("smart3g");
						tv_nozhineng3 = obj.optString("smartn3g");
						tv_zhineng2 = obj.optString("smart2g");
						Message msg = new Message();
						msg.what = 4;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 7;
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}
	/**
	 * Day page counts for the date from getDate(). Each row goes to map2 if its type is "arrive"
	 * and to map otherwise; a later row of the same kind overwrites an earlier one.
	 */
	private void getChartDatajing() {
		LogUtil.d(String.valueOf(getClass()) + ".getChartData ", "---------");
		new Thread() {
			@Override
			public void run() {
				super.run();
				String bodyjing;
				try {
						String statCycle = getDate();
					bodyjing = getBody("JSONUserArriveServlet?QType=" + "QSDArrive"+ "&dimsId=" + getAreaID()+"&latnId="+getLatnId()+
							"&statcycleId="+statCycle+"&sType="+"ios");
					
					arrayjing = new JSONArray(bodyjing);
					// An empty reply sends nothing and leaves the day counts unchanged.
					if (arrayjing.length() > 0) {
						for (int i = 0; i < arrayjing.length(); i++) {
							JSONObject obj = arrayjing.getJSONObject(i);
							if(obj.optString("type").equals("arrive")){
								map2.put("tianyi", obj.optString("tianyi"));
								map2.put("broadband", obj.optString("broadband"));
								map2.put("itv", obj.optString("itv"));
								map2.put("phone", obj.optString("phone"));
							}else{
								map.put("tianyi", obj.optString("tianyi"));
								map.put("broadband", obj.optString("broadband"));
								map.put("itv", obj.optString("itv"));
								map.put("phone", obj.optString("phone"));								
							}

						}
						// A message is sent once after all rows, so case 5 reads both maps
						// when they are filled.
						Message msg = new Message();
						msg.what = 5;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 7;
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}
	/**
	 * Loads list rows for QType on a worker thread. The three list QTypes get a progress
	 * placeholder; any other non-empty QType is fetched without one.
	 */
	private void getData() {
		LogUtil.e(".getData ", "---getData------");
		LogUtil.e(".getData", "查询类型："+QType);
		if("mobileReachRate".equals(QType) || "subStationShiftInOut".equals(QType) || "smartphoneReachRate".equals(QType)){
			listcontain.removeAllViews();
			listcontain.addView(proBar1);
			
		}else if("".equals(QType)){
			return;
		}
		
		new Thread() {
			@Override
			public void run() {
				super.run();
				String body;
				JSONObject ob;
				try {
					String statCycle;
					if(initflag){
						statCycle = getStatCycleId();
					}else{
						statCycle = getMonth();
					}
					body = getBody("JSONOperatorRresponsibilityServlet?sType=ios&QType=" + QType + "&areaId=" + getAreaID()+"&latnId="+getLatnId()+
							"&statCycle="+statCycle);
					array = new JSONArray(body);
					if (array.length() > 0) {
						Message msg = new Message();
						// Page 1 starts a new list and later pages append to it. The adapter holds
						// this same list, so appended rows show after notifyDataSetChanged.
						if(listData == null || 1 == pageNum){
							listData = new ArrayList<JSONObject>();
						}
						for (int i = 0; i < array.length(); i++) {
							ob = array.getJSONObject(i);
							listData.add(ob);
						}
						LogUtil.e("msg.what", "--msg.what---1-----");
						msg.what = 1;
						mHandler.sendMessage(msg);
					}else{
						Message msg = new Message();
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

	
	/**
	 * Fetches one report value for target "50102" (into value1, code 6) or "50103" (into value2,
	 * code 8). An empty reply or a failure sends 9 or 10. Any other target leaves msg.what at 0,
	 * which mHandler ignores.
	 */
	private void getUserData(final String targetId) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				String body;
				JSONObject ob;
				try {
					String statCycle;
					if(initflag){
						statCycle = getStatCycleId();
					}else{
						statCycle = getMonth();
					}
					body = getBody("JSONUserArriveServlet?QType=" + "queryAgreementDisassembleSpeedLowCount" + "&targetId=" + targetId+"&areaId=" + getAreaID()+"&latnId="+getLatnId()+
							"&statcycleId="+statCycle);
					JSONArray array = new JSONArray(body);
					if(array.length() > 0) {
						Message msg = new Message();
						// Only the first row's reportValue is used.
						ob = array.getJSONObject(0);
						if("50102".equals(targetId)){
							value1 = ob.optString("reportValue");
							msg.what = 6;
						}
						if("50103".equals(targetId)){
							value2 = ob.optString("reportValue");
							msg.what = 8;
						}
						mHandler.sendMessage(msg);
					}else{
						Message msg = new Message();
						if("50102".equals(targetId)){
							msg.what = 9;
						}
						if("50103".equals(targetId)){
							msg.what = 10;
						}
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					if("50102".equals(targetId)){
						msg.what = 9;
					}
					if("50103".equals(targetId)){
						msg.what = 10;
					}
					mHandler.sendMessage(msg);
				}
			}

		}.start();
	}
	
	/**
	 * Opening the picker sets initflag to false, so every later request uses getMonth() built from
	 * the picked date instead of getStatCycleId(). The dialog starts at the current mYear, mMonth
	 * and mDay.
	 */
	private View.OnClickListener dateButtonOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (R.id.date_button == v.getId()) {
				initflag = false;
								DatePickerDialog mDialog = new DatePickerDialog(
										BranchReachActivity.this,
										mDateSetListener, mYear, mMonth, mDay);
								// show() runs before the search so that the dialog's view tree
								// already exists when findDatePicker walks it.
								mDialog.show();
								if(dateFlag == "m" ){
									// 按月选择时隐藏日期选择列
									DatePicker dp = findDatePicker((ViewGroup) mDialog
										.getWindow().getDecorView());
								
								// Hides the second child of the picker's first child group, which
								// this code treats as the day column.
								if (dp != null) {
									((ViewGroup) ((ViewGroup) dp.getChildAt(0))
											.getChildAt(1)).setVisibility(View.GONE);
								}
								}


				LogUtil.e("单击--日期选择", "---------" + dateButton.getText());
			}
		}
	};
	
	/**
	 * Stores the picked date, shows it on the button and refreshes the data of the current mode.
	 * It then reloads the list or chart for QType where that query type supports a date change.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			LogUtil.e("日期重新选择", "---------");
			mYear = year;
		
			String mm;
			String dd;
			// monthOfYear is zero-based, so values 0 to 8 (months 1 to 9) get a leading zero: 8
			// gives "09" and 9 gives "10".
			if (monthOfYear < 9) {
				mm = "0" + (monthOfYear + 1);
			} else {
				mm = String.valueOf(monthOfYear + 1);
			}
			mMonth = monthOfYear;
			LogUtil.e("日期重新选择", "----mm----"+mm);
			LogUtil.e("日期重新选择", "----mMonth----"+mMonth);
			// Days 1 to 9 are padded: 5 gives "05" and 12 stays "12".
			if (dayOfMonth <= 9) {
				dd = "0" + dayOfMonth;
			} else {
				dd = String.valueOf(dayOfMonth);
			}
			mDay = dayOfMonth;
			LogUtil.e("日期重新选择", "---dd-----"+dd);
			LogUtil.e("日期重新选择", "---mDay-----"+mDay);
			// Month mode shows only the year and month, then reloads the month charts and both
			// user counts.
			if(dateFlag == "m" ){
				dateFlag="m";
				dateButton.setText(new StringBuilder(String.valueOf(mYear)).append(
				"-").append(mm));
			LogUtil.e("日期重新选择", "----当前选择月-----"+dateButton.getText());
			getChartData();
			getUserData("50102");
			getUserData("50103");
			}else if(dateFlag == "d" ){
				dateButton.setText(new StringBuilder(String.valueOf(mYear)).append(
				"-").append(mm).append("-").append(dd));
			LogUtil.e("日期重新选择", "----当前选择日-----"+dateButton.getText());
			getChartDatajing();
			getChartDatabin();
			}
			// Only these two chart QTypes and the three list QTypes are reloaded after a date
			// change; other chart types keep their old data.
			if("mobileUserStruct".equals(QType)||"houseBandPerUserWidthRate".equals(QType)){
				getChartDataForReach();
			}else if("mobileReachRate".equals(QType)||"subStationShiftInOut".equals(QType)||"smartphoneReachRate".equals(QType)){
				getData();
			}
				
			
		}
		
	};

	
	/**
	 * Sets the date fields to today, then, while initflag is true, moves them back one day and
	 * shows that day on the button formatted with dateType. Calendar.add handles month and year
	 * rollover, so the first day of a month becomes the last day of the month before.
	 */
	private void initDates(String dateType) {
		LogUtil.e(String.valueOf(getClass()) + ".initDate ", "----initDate-----"+dateType);
		Date currentTime = new Date();
		Log.d("currentTime", "currentTime:"+currentTime.toString());
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(currentTime);
		mYear = calendar.get(Calendar.YEAR);
		mMonth = calendar.get(Calendar.MONTH);
		mDay = calendar.get(Calendar.DAY_OF_MONTH);
		LogUtil.d(String.valueOf(getClass()) + ".initDate ", "---------"+mYear+"-"+mMonth+"-"+mDay);
		// When initflag is false, the fields stay at today and the button text is left unchanged.
		if(initflag){
			statCycle = mYear + "-" + mMonth + "-" + mDay;
		
		// This text is replaced further down by the formatted previous day.
		dateButton.setText(statCycle);
		LogUtil.e(".onClick ", "-时间类型按钮--statCycle------" + statCycle);
		
		// 默认显示前一天
		Calendar initcalendar = new GregorianCalendar();
		initcalendar.setTime(currentTime);
		initcalendar.add(Calendar.DAY_OF_MONTH, -1);
		currentTime = initcalendar.getTime();
		String time = null;
		SimpleDateFormat formatter = null;
        // An empty dateType falls back to "yyyy-MM-dd".
        if(StringUtil.isNotNullOrEmpty(dateType)){
        	 formatter = new SimpleDateFormat(dateType);
        }else{
        	 formatter = new SimpleDateFormat("yyyy-MM-dd");
        }
        time = formatter.format(currentTime);
		
		mYear = initcalendar.get(Calendar.YEAR);
		mMonth = initcalendar.get(Calendar.MONTH);
		mDay = initcalendar.get(Calendar.DAY_OF_MONTH);
		dateButton.setText(time);
		}
		
	}
	/**
	 * Month mode setup. While initflag is true, year and month come from getStatCycleId(), read as
	 * four year digits followed by two month digits; month digits "03" give mMonth 2. mDay keeps
	 * today's day.
	 */
	private void initDate(String dateType) {
		LogUtil.e(String.valueOf(getClass()) + ".initDate ", "----initDate-----"+dateType);
		Date currentTime = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(currentTime);
		mYear = calendar.get(Calendar.YEAR);
		mMonth = calendar.get(Calendar.MONTH);
		mDay = calendar.get(Calendar.DAY_OF_MONTH);
		if(initflag){
		String statCycle = getStatCycleId();
		
		mYear = Integer.parseInt(statCycle.substring(0, 4));
		mMonth = (Integer.parseInt(statCycle.substring(4, 6))-1);
		statCycle = statCycle.substring(0, 4) + "-"+ statCycle.substring(4, 6);
		dateButton.setText(statCycle);
		LogUtil.e(".onClick ", "-时间类型按钮--statCycle------" + statCycle);
		}
		
	}
	/**
	 * Year and month digits from getMonth() followed by a two-digit day, with no separator: mDay 7
	 * ends the string with "07".
	 */
	private String getDate() {
		String day;
		if (mDay <= 9) {
			day = "0" + mDay;
		} else {
			day = String.valueOf(mDay);
		}
		return getMonth() + day;
	}
	/**
	 * Same as getDate() but with tab between year, month and day.
	 */
	private String getDate(String tab) {
		String day;
		if (mDay <= 9) {
			day = "0" + mDay;
		} else {
			day = String.valueOf(mDay);
		}
		return getMonth(tab) + tab + day;
	}
	/**
	 * Four-digit year followed by the two-digit month mMonth + 1: mMonth 8 gives "09" and mMonth
	 * 11 gives "12".
	 */
	private String getMonth() {
		String mm;
		if (mMonth < 9) {
			mm = "0" + (mMonth + 1);
		} else {
			mm = String.valueOf(mMonth + 1);
		}
		return String.valueOf(mYear) + mm;
	}
	private String getMonth(String tab) {
		String mm;
		if (mMonth < 9) {
			mm = "0" + (mMonth + 1);
		} else {
			mm = String.valueOf(mMonth + 1);
		}
		return String.valueOf(mYear) + tab + mm;
	}
    /**
     * Maps the pair (spinnerValue, radioCheckedValue) to a query type and sets the matching title
     * as a side effect. List queries write titlename1 and chart queries write titlename3. Pairs
     * not listed return "", which callers treat as no request.
     */
    private String getQType(int radioCheckedValue,int spinnerValue){
    	String QTypevalue="";
		if(spinnerValue==1&&radioCheckedValue==1){
    		QTypevalue = "mobileReachRate";
    		titlename1.setText("天翼用户到达数");
    		LogUtil.e("查询类型","--到达--天翼---天翼到达数-------");
    	}else if(spinnerValue==1&&radioCheckedValue==2){
    		QTypevalue = "mobileUserStruct";
    		titlename3.setText("天翼全量用户结构");
    		LogUtil.e("查询类型","--到达--天翼--天翼全量用户结构------");
    	}else if(spinnerValue==1&&radioCheckedValue==3){
    		QTypevalue = "mobileInAccountRate";
    		titlename3.setText("天翼出账率");
    		LogUtil.e("查询类型","--到达--天翼--天翼出账率------");
    	}else if(spinnerValue==1&&radioCheckedValue==4){
    		QTypevalue="mobileShare";
    		titlename3.setText("天翼份额");
    		LogUtil.e("查询类型","--到达--天翼--天翼份额------");
    	}else if(spinnerValue==2&&radioCheckedValue==1){
    		QTypevalue = "bandReachRate";
    		titlename1.setText("宽带用户到达数");
    		LogUtil.e("查询类型","--到达--智能机--宽带用户到达数------");
    	}else if(spinnerValue==2&&radioCheckedValue==2){
    		QTypevalue = "houseBandPerUserWidthRate";
    		titlename3.setText("平均带宽比较");
    		LogUtil.e("查询类型","--到达--智能机--平均带宽比较 ------");
    	}else if(spinnerValue==2&&radioCheckedValue==3){
    		QTypevalue = "houseBandPermeateRate";
    		titlename3.setText("住宅宽带渗透率");
    		LogUtil.e("查询类型","--到达---智能机--住宅宽带渗透率-----");
    	}else if(spinnerValue==2&&radioCheckedValue==4){
    		QTypevalue = "subStationShiftInOut";
    		titlename1.setText("用户到达");
    		LogUtil.e("查询类型","--到达---智能机--支局移入移出-----");
    	}else if(spinnerValue==3&&radioCheckedValue==1){
    		QTypevalue = "smartphoneReachRate"; 		
    		titlename1.setText("终端分布");
    		LogUtil.e("查询类型","----到达---宽带--终端分布（智能机到达数）-----");
    	}else if(spinnerValue==3&&radioCheckedValue==2){
    		QTypevalue = "lessThan1MUserRate";
    		titlename3.setText("流量小于1M的用户比例 (低流量)");
    		LogUtil.e("查询类型","----到达---宽带--流量小于1M的用户比例 （低流量）-----");
    	}else if(spinnerValue==3&&radioCheckedValue==3){
    		QTypevalue = "perUserTraffic";
    		titlename3.setText("户均流量");
    		LogUtil.e("查询类型","----到达---宽带--户均流量----");
    	}else if(spinnerValue==3&&radioCheckedValue==4){
    		QTypevalue = "moreThan200MUserRate";
    		titlename3.setText("流量大于200M的用户比例 (高流量)");
    		LogUtil.e("查询类型","----到达---宽带---流量大于200M的用户比例 （高流量）----");
    	}else if(spinnerValue==3&&radioCheckedValue==5){
    		QTypevalue = "smartphonePermeateRate";
    		titlename3.setText("智能机渗透率");
    		LogUtil.e("查询类型","-----到达---宽带-----智能机渗透率-----");
    	}else if(spinnerValue==3&&radioCheckedValue==6){
    		QTypevalue = "newUserNextMonth20MRate";
    		titlename3.setText("次月流量20M的用户比例(稳定流量)");
    		LogUtil.e("查询类型","-----到达---宽带---次月流量20M的用户比例 （稳定流量）-----");
    	}
		
		return QTypevalue;
    }
	/**
	 * Disables the current button, enables the previous one if any, and remembers the current one
	 * for the next call.
	 */
	private void setRadioButtonEnabled(RadioButton currBn,RadioButton preBn){
		currBn.setEnabled(false);
		if(preBn != null){
			preBn.setEnabled(true);
		}
		prebn = currBn;
	}

	/**
	 * Makes the six bn buttons act as one single-choice group across both layouts by unchecking
	 * the five that were not passed in. Each uncheck fires a listener with isChecked false.
	 */
	private void setRadioButtonChecked(CompoundButton bn){
		if(bn.getId() == bn1.getId()){
			bn2.setChecked(false);
			bn5.setChecked(false);
			bn3.setChecked(false);
			bn4.setChecked(false);
			bn6.setChecked(false);
		}else if(bn.getId() == bn2.getId()){
			bn1.setChecked(false);
			bn5.setChecked(false);
			bn3.setChecked(false);
			bn4.setChecked(false);
			bn6.setChecked(false);
		}else if(bn.getId() == bn3.getId()){
			bn1.setChecked(false);
			bn2.setChecked(false);
			bn5.setChecked(false);
			bn4.setChecked(false);
			bn6.setChecked(false);
		}else if(bn.getId() == bn4.getId()){
			bn1.setChecked(false);
			bn2.setChecked(false);
			bn5.setChecked(false);
			bn3.setChecked(false);
			bn6.setChecked(false);
		}
		else if(bn.getId() == bn5.getId()){
			bn1.setChecked(false);
			bn2.setChecked(false);
			bn3.setChecked(false);
			bn4.setChecked(false);
			bn6.setChecked(false);
		}else if(bn.getId() == bn6.getId()){
			bn1.setChecked(false);
			bn2.setChecked(false);
			bn5.setChecked(false);
			bn3.setChecked(false);
			bn4.setChecked(false);
		}
	}
	
	/**
	 * Shows the page whose id matches and hides the other two. A page that is not page1, page2 or
	 * page3 changes nothing.
	 */
	private void setPageVisibility(LinearLayout page){
		if(page.getId() == page1.getId()){
			page1.setVisibility(View.VISIBLE);
			page2.setVisibility(View.GONE);
			page3.setVisibility(View.GONE);
		}else if(page.getId() == page2.getId()){
			page1.setVisibility(View.GONE);
			page2.setVisibility(View.VISIBLE);
			page3.setVisibility(View.GONE);
		}else if(page.getId() == page3.getId()){
			page1.setVisibility(View.GONE);
			page2.setVisibility(View.GONE);
			page3.setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * List adapter over listData, with a next-page footer row. Its own pageNum is set from outside
	 * through setPageNum and drives the footer count.
	 */
	class ReachAdapter extends BaseAdapter{
		private Context context;
		private List<JSONObject> list;
		private int pageNum = 1;
		private int listNum;
		private int resource;

		public ReachAdapter() {
		}
		public ReachAdapter(Context context,List<JSONObject> list,
				int pageNum,int resource) {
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
			// One extra row is counted when the list exactly fills the pages loaded so far, and that
			// row is the next-page footer. For example, with pageNums 10 and pageNum 1, 10 rows give
			// a count of 11, but 9 rows give 9.
			listNum = JsonAConUtil.pageNums * pageNum;
			return list.size()!=listNum?list.size():list.size()+1;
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
			listNum = JsonAConUtil.pageNums * pageNum;
			// The footer is the extra slot counted in getCount, after the last row. Every other
			// position is a data row.
			if(position == list.size()){
				LogUtil.e("getView", "--getView---position---"+position+"--listNum--"+listNum);
					return LayoutInflater.from(context).inflate(R.layout.nextpage_list_layout, null);
			}else{
					LogUtil.e("getView", "--gdoConvertViewForCustomModel--");
					return doConvertViewForCustomModel(convertView,position,resource);
			}
			
		}
		
		/**
		 * Inflates a new row for every call; convertView is not reused.
		 */
		private View doConvertViewForCustomModel(View convertView,int position,int resource){
			LogUtil.e("getView", "--doConvertViewForCustomModel--"+resource);
			View view = LayoutInflater.from(context).inflate(resource, null);
			doViewForMobileReachRate(view,position);
			return view;
		}
		
		/**
		 * Fills one row from list.get(position). type, set by mHandler case 1, picks the fields:
		 * "mobile" and "band" differ only in the name key ("name" or "areaName"), and
		 * "Intelligent" uses the zhinengji, 3G and 2G keys. Other type values leave the row
		 * unfilled.
		 */
		private void doViewForMobileReachRate(View convertView,int position){
			LogUtil.e("模板", " ------ branch_reach_listview--"+resource);
			final TextView tv_owe_1 = (TextView) convertView.findViewById(R.id.tv_owe_1);
			final TextView tv_owe_2 = (TextView) convertView.findViewById(R.id.tv_owe_2);
			final TextView tv_owe_3 = (TextView) convertView.findViewById(R.id.tv_owe_3);
			final TextView tv_owe_4 = (TextView) convertView.findViewById(R.id.tv_owe_4);
			final TextView tv_owe_5 = (TextView) convertView.findViewById(R.id.tv_owe_5);
			final TextView tv_owe_6 = (TextView) convertView.findViewById(R.id.tv_owe_6);
			final TextView tv_owe_7 = (TextView) convertView.findViewById(R.id.tv_owe_7);
			final TextView tv_owe_8 = (TextView) convertView.findViewById(R.id.tv_owe_8);
			final TextView tv_owe_9 = (TextView) convertView.findViewById(R.id.tv_owe_9);
			final TextView tv_owe_10 = (TextView) convertView.findViewById(R.id.tv_owe_10);
			final TextView tv_owe_11 = (TextView) convertView.findViewById(R.id.tv_owe_11);
			final TextView tv_owe_12 = (TextView) convertView.findViewById(R.id.tv_owe_12);
			final TextView tv_owe_13 = (TextView) convertView.findViewById(R.id.tv_owe_13);
			final TextView tv_owe_14 = (TextView) convertView.findViewById(R.id.tv_owe_14);
			final TextView tv_owe_15 = (TextView) convertView.findViewById(R.id.tv_owe_15);
			final TextView tv_owe_16 = (TextView) convertView.findViewById(R.id.tv_owe_16);
			final TextView tv_owe_17 = (TextView) convertView.findViewById(R.id.tv_owe_17);//区域
			final TextView tv_owe_18 = (TextView) convertView.findViewById(R.id.tv_owe_18);//项目
			// Columns 9 to 16 are hidden for every row type.
			tv_owe_9.setVisibility(View.GONE);
			tv_owe_10.setVisibility(View.GONE);
			tv_owe_11.setVisibility(View.GONE);
			tv_owe_12.setVisibility(View.GONE);
			tv_owe_13.setVisibility(View.GONE);
			tv_owe_14.setVisibility(View.GONE);
			tv_owe_15.setVisibility(View.GONE);
			tv_owe_16.setVisibility(View.GONE);
			final JSONObject oj;
			oj = list.get(position);
			try{
				if("mobile".equals(type)){
					doFiledTextView("name", "区域", "1", tv_owe_17, oj, "");
					doFiledTextView("chuzhangcunliang", "出账存量", "1", tv_owe_5, oj, "个");
					doFiledTextView("chuzhangxinzeng", "出账新增", "1", tv_owe_7, oj, "个");
					
					doFiledTextView("name", "项目", "2", tv_owe_18, oj, "");
					doFiledTextView("chuzhangcunliang", "在用新增", "2", tv_owe_6, oj, "个");
					doFiledTextView("chuzhangxinzeng", "出账新增", "2", tv_owe_8, oj, "个");
				}else if("band".equals(type)){
					doFiledTextView("areaName", "区域", "1", tv_owe_17, oj, "");
					doFiledTextView("chuzhangcunliang", "出账存量", "1", tv_owe_5, oj, "个");
					doFiledTextView("chuzhangxinzeng", "出账新增", "1", tv_owe_7, oj, "个");
					
					doFiledTextView("areaName", "项目", "2", tv_owe_18, oj, "");
					doFiledTextView("chuzhangcunliang", "在用新增", "2", tv_owe_6, oj, "个");
					doFiledTextView("chuzhangxinzeng", "出账新增", "2", tv_owe_8, oj, "个");
				}else if("Intelligent".equals(type)){
					tv_owe_7.setVisibility(View.GONE);
					tv_owe_8.setVisibility(View.GONE);
					doFiledTextView("name", "区域", "1", tv_owe_17, oj, "");
					doFiledTextView("zhinengji", "智能机", "1", tv_owe_1, oj, "个");
					doFiledTextView("3G", "3G非智能", "1", tv_owe_3, oj, "个");
					doFiledTextView("2G", "2G", "1", tv_owe_5, oj, "个");	
					
					doFiledTextView("name", "项目", "2", tv_owe_18, oj, "");
					doFiledTextView("zhinengji", "智能机", "2", tv_owe_2, oj, "个");
					doFiledTextView("3G", "3G非智能", "2", tv_owe_4, oj, "个");
					doFiledTextView("2G", "2G", "2", tv_owe_6, oj, "个");	
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		/**
		 * Flag "1" writes a label "filednamestr:" if the row has a key equal to filedname,
		 * ignoring case, and "-:" otherwise. Flag "2" writes the value with unit, or "-" plus unit
		 * when the value is missing or empty. For example, value "12" with unit "个" gives "12个".
		 */
		private void doFiledTextView(String filedname,String filednamestr,String flag,TextView TextViewfiled,JSONObject oj,String unit)throws JSONException{
			String strvalue = oj.optString(filedname);
			JSONArray keyArr = oj.names();
			//判断filedname是否存在于json object 中
			if("1".equals(flag)){	
				// Each non-matching key writes "-:", and a later match overwrites it and returns,
				// so "-:" remains only when no key matches. An object with no keys gives a null
				// names() array, and the exception this raises is caught by the caller.
				for (int i = 0; i < keyArr.length(); i++) {
					if (keyArr.get(i).toString().equalsIgnoreCase(filedname)) {
						TextViewfiled.setText(filednamestr+":");
						return;
					}
					else{
						TextViewfiled.setText("-:");
					}
				}
			}else if("2".equals(flag)){
				if(StringUtil.isNotEmpty(strvalue)){
					TextViewfiled.setText(strvalue+unit);
				}
				else{
					TextViewfiled.setText("-"+unit);
				}
			}
		}
		
		
	}
	
	/**
	 * The back key always opens an exit confirmation and is reported as handled. Confirming clears
	 * the cache, exits through ExitApplication and kills the process; all other keys go to the
	 * superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		if(keyCode == KeyEvent.KEYCODE_BACK ) {
			new AlertDialog.Builder(BranchReachActivity.this)
			.setTitle("退出")
			.setMessage("确定退出吗？")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
			    	cleanAllCache();
			    	ExitApplication.getInstance().exit(am);
			    	android.os.Process.killProcess(android.os.Process.myPid());
			        } // 确定按钮退出本程序
			 
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
			        dialog.cancel(); // 取消弹出框
			        }
			})
			.show();
		} else{
			handled =  super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	private void showToast(CharSequence msg) {
		Toast.makeText(BranchReachActivity.this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Only the inter_health view is handled here; it opens the health screen with getMonth() as
	 * the period.
	 */
	@Override
	public void onClick(View v) {
		Log.d(getDate(), "tt-------------------------");
		switch (v.getId()) {
		case R.id.inter_health:
			Intent i = new Intent(this, BranchReachHealthGirdActivity.class);
			i.putExtra("statCycleId", getMonth());
			startActivity(i);
			break;
		default:
			break;
		}
	}

	/**
	 * Item for an ArrayAdapter. toString returns Value, so the adapter displays the value text
	 * while GetID gives the id.
	 */
	class CItem
	{
	
		private int ID = 0;
		private String Value = "";
	
		public CItem() {
			super();
			ID = 0;
			Value = "";
		}
		public CItem(int _ID , String _Value) {
			ID = _ID;
			Value = _Value;
		}
		
		@Override
		public String toString() {
			return Value;
		}
	
		public int GetID(){ return ID;	}
		public String GetValue() { return Value;}
		
	}
}
