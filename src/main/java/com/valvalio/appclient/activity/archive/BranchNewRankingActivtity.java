/*
 * Shows a two-mode ranking screen: "my" mode lists up to five indicators with their targets,
 * completion and province, district and city rank changes, and "area" mode lists one row per
 * district with the completion rate and rank for five indicators. getData and getListData each run
 * a request on a new worker thread, parse the JSON array into maps and post the result to
 * mHandler. The handler fills the views on the main thread with message 1 (district list), 6
 * (indicator blocks) or 7 (no data or error). The radio group switches mode, the spinner picks the
 * list's orderType, and the two date buttons pick the month sent as statcycleId. The month comes
 * from getStatCycleId() until a date button is clicked, and from getMonth() after that.
 */
package com.valvalio.appclient.activity.archive;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.valvalio.appclient.control.CommonListAdapterSix;
import com.valvalio.appclient.tools.LogUtil;
import com.valvalio.appclient.tools.StringUtil;
import com.valvalio.appclient.tools.ToastUtil;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BranchNewRankingActivtity extends JSONWadeActivity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	/**
	 * Values read from rankingData in message 6 and kept only until the next refresh. Names
	 * without a prefix, plus the I_, M_, c_ and o_ area and city fields, belong to entries 0 to 4
	 * in that order. Province change fields instead follow the number suffix, so
	 * I_provinceRanking1 holds entry 0's change.
	 */
	private String M_areaChangeRanking1_;
	private String M_cityRanking_s1;
	private String I_cityRanking_s1;
	private String cityRanking_s1;
	private String M_cityRanking1;
	private String I_cityRanking1;
	private String cityRanking1;
	private String M_areaRanking1;
	private String I_areaChangeRanking1_;
	private String I_areaRanking1;
	private String areaChangeRanking1_;
	private String areaRanking1;
	/**
	 * Province rank change of entry N-1. The prefix differs per entry (I_ for 1 and 2, M_ for 3,
	 * c_ for 4, o_ for 5); the suffix is what ties each field to its block.
	 */
	private String I_provinceRanking5;
	private String I_provinceRanking4;
	private String I_provinceRanking3;
	private String I_provinceRanking2;
	private String I_provinceRanking1;
	private String o_cityRanking_s1;
	private String c_cityRanking_s1;
	private String c_cityRanking1;
	private String o_cityRanking1;
	private String o_areaRanking1;
	private String c_areaChangeRanking1_;
	private String o_areaChangeRanking1_;
	private String c_areaRanking1;
	private String c_provinceRanking5;
	private String c_provinceRanking4;
	private String c_provinceRanking3;
	private String c_provinceRanking2;
	private String c_provinceRanking1;
	private String o_provinceRanking5;
	private String o_provinceRanking4;
	private String o_provinceRanking3;
	private String o_provinceRanking2;
	private String o_provinceRanking1;
	private String M_provinceRanking5;
	private String M_provinceRanking4;
	private String M_provinceRanking3;
	private String M_provinceRanking2;
	private String M_provinceRanking1;
	private String provinceRanking5;
	private String provinceRanking4;
	private String provinceRanking3;
	private String provinceRanking2;
	private String provinceRanking1;
	private String totalYear5;
	private String totalYear4;
	private String totalYear3;
	private String totalYear2;
	private String totalYear1;
	private String rate5;
	private String rate4;
	private String rate3;
	private String rate2;
	private String rate1;
	/**
	 * Filled by getData on its worker thread and read by the handler's case 6 on the main thread.
	 * Each call replaces it with a new list before message 6 is posted.
	 */
	private List<Map<String, Object>> rankingData;
	/**
	 * Nothing in this class changes it from 1; it is handed to CommonListAdapterSix and passed to
	 * getListData.
	 */
	private int pageNum = 1;
	/**
	 * "my" or "area". onDateSet uses it to choose which request to send, and the handler uses it
	 * to decide which panel to reveal when a result arrives.
	 */
	private String type = "my";
	/**
	 * True until either date button is clicked. While true, requests use getStatCycleId(); after
	 * that they use getMonth(), built from mYear and mMonth.
	 */
	private Boolean initflag = true;
	/**
	 * Nothing here reassigns it, so onDateSet always takes its "m" branch; both branches write the
	 * same text anyway.
	 */
	private String dateFlag = "m";
	/**
	 * date_button drives "my" mode and dateBut drives "area" mode. A date picked from either one
	 * relabels both.
	 */
	private Button dateButton, dateBut;
	private RadioGroup groupProductType;
	private RadioButton bn1, bn2;
	/**
	 * page0 is shown in "my" mode and page0_ in "area" mode; onCheckedChanged toggles them
	 * together.
	 */
	private LinearLayout page0, page0_;
	private ScrollView page1;
	private RelativeLayout page2;
	private ListView peerRankingList;
	private TextView title_one, title_two, title_three, title_four, title_five,
			t_year_s, t_totalYear_s, completion_rate_s, I_year_s,
			I_totalYear_s, I_completion_rate_s, M_year_s, M_totalYear_s,
			M_completion_rate_s, c_year_s, c_totalYear_s, c_completion_rate_s,
			o_year_s, o_totalYear_s, o_completion_rate_s, provinceRanking,
			I_provinceRanking, M_provinceRanking, c_provinceRanking,
			o_provinceRanking, provinceRanking_s, I_provinceRanking_s,
			M_provinceRanking_s, c_provinceRanking_s, o_provinceRanking_s,
			areaRanking, I_areaRanking, M_areaRanking, c_areaRanking,
			o_areaRanking, areaRanking_s, I_areaRanking_s, M_areaRanking_s,
			c_areaRanking_s, o_areaRanking_s,
			cityRanking, I_cityRanking, M_cityRanking, c_cityRanking, o_cityRanking, cityRanking_s, I_cityRanking_s, M_cityRanking_s, c_cityRanking_s, o_cityRanking_s;
			
	private CommonListAdapterSix adapter;
	/**
	 * Created in onCreate on the main thread, so worker results are delivered there. getData is
	 * only started after it exists.
	 */
	private Handler mHandler;
	// 自定义下拉列表，实现选择跳转功能
	private Spinner mSpinner;
	private ArrayAdapter<CItem> myAdapter;
	/**
	 * mMonth is zero-based, as in Calendar. The three fields seed the DatePickerDialog, and
	 * getMonth builds the request month from mYear and mMonth.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private JSONArray array, array1;
	/**
	 * Field named Map that holds the entry being drawn in case 6. The five blocks reuse it in
	 * turn.
	 */
	private Map<String, Object> Map;
	private String title1, title2, title3, title4, title5, year1, year2, year3,
			year4, year5;
	/**
	 * Last district list delivered through message 1 and given to the adapter.
	 */
	private List<Map<String, Object>> listInfo;
	private JSONObject objProduct;
	private Map<String, Object> itemProduct;
	/**
	 * District-rank rows for entries 0 to 4. Each row is hidden when that entry's areaRank is "0".
	 */
	private RelativeLayout column_four,column_ten,column_sixteen,column_twenty_two,column_twenty_eight;
	/**
	 * City-rank rows for entries 0 to 4. Each row is hidden when that entry's cityRank is "0".
	 */
	private RelativeLayout column_five,column_eleven,column_seventeen,column_twenty_three,column_twenty_nine;
	
	/** 可供选择的列表数据 */
	private static final String[] mSpinnerData = { "经营收入", "经营费用", "智能机出账用户",
			"移动出账用户", "有线宽带出账用户" };
	/**
	 * Sort key sent with QLevelRank. The default matches spinner ID 1, so a list request made
	 * before any spinner pick uses operatingFeeRank.
	 */
	private String orderType = "operatingFeeRank";

	/**
	 * Binds every view and registers listeners. It must run after setContentView, and before
	 * initDate and initDate_, which write dateButton and dateBut.
	 */
	private void init() {
		// 本地化时间类型按钮
		dateBut = (Button) findViewById(R.id.dateBut);
		page0 = (LinearLayout) findViewById(R.id.page0);
		page0_ = (LinearLayout) findViewById(R.id.page0_);
		// 排名名单、主要指标排名
		page1 = (ScrollView) findViewById(R.id.page1);
		page2 = (RelativeLayout) findViewById(R.id.page2);
		peerRankingList = (ListView) findViewById(R.id.peerRankingList);
		// 本地化名单头一行
		title_one = (TextView) findViewById(R.id.title_one);
		title_two = (TextView) findViewById(R.id.title_two);
		title_three = (TextView) findViewById(R.id.title_three);
		title_four = (TextView) findViewById(R.id.title_four);
		title_five = (TextView) findViewById(R.id.title_five);
		// 中心及时间类型
		groupProductType = (RadioGroup) findViewById(R.id.groupid);
		// From here on, each radio change starts a request through onCheckedChanged.
		groupProductType.setOnCheckedChangeListener(this);
		// 各个指标考察
		t_year_s = (TextView) findViewById(R.id.t_year_s);
		t_totalYear_s = (TextView) findViewById(R.id.t_totalYear_s);
		completion_rate_s = (TextView) findViewById(R.id.completion_rate_s);

		I_year_s = (TextView) findViewById(R.id.I_year_s);
		I_totalYear_s = (TextView) findViewById(R.id.I_totalYear_s);
		I_completion_rate_s = (TextView) findViewById(R.id.I_completion_rate_s);
		M_year_s = (TextView) findViewById(R.id.M_year_s);
		M_totalYear_s = (TextView) findViewById(R.id.M_totalYear_s);
		M_completion_rate_s = (TextView) findViewById(R.id.M_completion_rate_s);
		c_year_s = (TextView) findViewById(R.id.c_year_s);
		c_totalYear_s = (TextView) findViewById(R.id.c_totalYear_s);
		c_completion_rate_s = (TextView) findViewById(R.id.c_completion_rate_s);
		o_year_s = (TextView) findViewById(R.id.o_year_s);
		o_totalYear_s = (TextView) findViewById(R.id.o_totalYear_s);
		o_completion_rate_s = (TextView) findViewById(R.id.o_completion_rate_s);

		provinceRanking = (TextView) findViewById(R.id.provinceRanking);
		I_provinceRanking = (TextView) findViewById(R.id.I_provinceRanking);
		M_provinceRanking = (TextView) findViewById(R.id.M_provinceRanking);
		c_provinceRanking = (TextView) findViewById(R.id.c_provinceRanking);
		o_provinceRanking = (TextView) findViewById(R.id.o_provinceRanking);

		provinceRanking_s = (TextView) findViewById(R.id.provinceRanking_s);
		I_provinceRanking_s = (TextView) findViewById(R.id.I_provinceRanking_s);
		M_provinceRanking_s = (TextView) findViewById(R.id.M_provinceRanking_s);
		c_provinceRanking_s = (TextView) findViewById(R.id.c_provinceRanking_s);
		o_provinceRanking_s = (TextView) findViewById(R.id.o_provinceRanking_s);

		areaRanking = (TextView) findViewById(R.id.areaRanking);
		I_areaRanking = (TextView) findViewById(R.id.I_areaRanking);
		M_areaRanking = (TextView) findViewById(R.id.M_areaRanking);
		c_areaRanking = (TextView) findViewById(R.id.c_areaRanking);
		o_areaRanking = (TextView) findViewById(R.id.o_areaRanking);

		areaRanking_s = (TextView) findViewById(R.id.areaRanking_s);
		I_areaRanking_s = (TextView) findViewById(R.id.I_areaRanking_s);
		M_areaRanking_s = (TextView) findViewById(R.id.M_areaRanking_s);
		c_areaRanking_s = (TextView) findViewById(R.id.c_areaRanking_s);
		o_areaRanking_s = (TextView) findViewById(R.id.o_areaRanking_s);
		column_four = (RelativeLayout) findViewById(R.id.column_four);
		column_ten = (RelativeLayout) findViewById(R.id.column_ten);
		column_sixteen = (RelativeLayout) findViewById(R.id.column_sixteen);
		column_twenty_two = (RelativeLayout) findViewById(R.id.column_twenty_two);
		column_twenty_eight = (RelativeLayout) findViewById(R.id.column_twenty_eight);

		column_five = (RelativeLayout) findViewById(R.id.column_five);
		column_eleven = (RelativeLayout) findViewById(R.id.column_eleven);
		column_seventeen = (RelativeLayout) findViewById(R.id.column_seventeen);
		column_twenty_three = (RelativeLayout) findViewById(R.id.column_twenty_three);
		column_twenty_nine = (RelativeLayout) findViewById(R.id.column_twenty_nine);
		cityRanking = (TextView) findViewById(R.id.cityRanking);
		I_cityRanking = (TextView) findViewById(R.id.I_cityRanking);
		M_cityRanking = (TextView) findViewById(R.id.M_cityRanking);
		c_cityRanking = (TextView) findViewById(R.id.c_cityRanking);
		o_cityRanking = (TextView) findViewById(R.id.o_cityRanking);
		
		cityRanking_s = (TextView) findViewById(R.id.cityRanking_s);
		I_cityRanking_s = (TextView) findViewById(R.id.I_cityRanking_s);
		M_cityRanking_s = (TextView) findViewById(R.id.M_cityRanking_s);
		c_cityRanking_s = (TextView) findViewById(R.id.c_cityRanking_s);
		o_cityRanking_s = (TextView) findViewById(R.id.o_cityRanking_s);
		
		
		// bn1 and bn2 also get this click listener, but onClick has no case for them. Their effect
		// comes only through onCheckedChanged.
		dateButton = (Button) findViewById(R.id.date_button);
		dateButton.setOnClickListener(this);
		dateBut.setOnClickListener(this);
		bn1 = (RadioButton) findViewById(R.id.bn1);
		bn2 = (RadioButton) findViewById(R.id.bn2);
		bn1.setOnClickListener(this);
		bn2.setOnClickListener(this);
	}

	private void initSpinner() {

		// CItem IDs start at 1 so that ID equals position plus one. For example, the third label
		// gets ID 3, which SpinnerSelectedListener maps to tianyiRank.
		mSpinner = (Spinner) findViewById(R.id.spinner);
		List<CItem> lst = new ArrayList<CItem>();
		// 最后依次添加自定义的数据
		for (int i = 1; i <= mSpinnerData.length; i++) {
			CItem item = new CItem(i, mSpinnerData[i - 1]);
			lst.add(item);
		}

		// 定义ArrayAdapter适配器对象，绑定数据集，并设置下拉样式
		myAdapter = new ArrayAdapter<CItem>(this,
				android.R.layout.simple_spinner_item, lst);

		// 适配器加载显示信息
		myAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// 数据适配器绑定
		mSpinner.setAdapter(myAdapter);

		// 绑定选择监听
		mSpinner.setOnItemSelectedListener(new SpinnerSelectedListener());

		// 默认是可见的
		mSpinner.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: views first, then the spinner, then the date fields (which need
		// dateButton and dateBut), then the handler, and last the first request.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.new_ranking);
		init();
		initSpinner();
		// 初始化日期控件并为它赋初值
		initDate("yyyy-MM");
		initDate_("yyyy-MM");
		// Closed by the handler on every message, including 7, so each request path ends the
		// progress dialog.
		showLoadProgressDialog();
		// 创建Handler对象，用于刷新UI
		mHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				// The dialog is cancelled before the switch, so it closes even for message kinds
				// with no case.
				cancelLoadProgressDialog();
				switch (msg.what) {

				case 1:
					// Message 1 carries the list in msg.obj, because getListData builds it in a
					// thread-local list rather than a field.
					listInfo = (List<Map<String, Object>>) msg.obj;
					// The mode may have changed while the request ran. The list is only brought
					// forward if the screen is still in "area" mode, though the adapter is
					// replaced either way.
					if ("area".equals(type)) {
						page1.setVisibility(View.GONE);
						peerRankingList.setVisibility(View.VISIBLE);
					}
					Log.d("---" + listInfo.size(), "--------------------");
					adapter = new CommonListAdapterSix(
							BranchNewRankingActivtity.this,
							listInfo, pageNum);
					peerRankingList.setAdapter(adapter);
					break;

				// Draws up to five indicator blocks, one per rankingData entry.
				case 6:
					if ("my".equals(type)) {
						peerRankingList.setVisibility(View.GONE);
						page1.setVisibility(View.VISIBLE);
					}

					// Each block is guarded by the list size. With only two entries, blocks 2 to 4
					// keep whatever text they had from an earlier response.
					if (rankingData != null && rankingData.size() > 0) {
						Map = rankingData.get(0);
						if (Map != null) {
							title1 = (String) Map.get("target");
							title_one.setText(StringUtil.toZeroString(title1));
							year1 = (String) Map.get("targetValue");
							t_year_s.setText(StringUtil.toZeroString(year1));
							totalYear1 = (String) Map.get("totalComplete");
							t_totalYear_s.setText(StringUtil.toZeroString(totalYear1));
							rate1 = (String) Map.get("completionRate");
							completion_rate_s.setText(StringUtil.toZeroString(rate1));
							provinceRanking1 = (String) Map.get("provinceRank");
							// Built from the raw string, so an empty provinceRank gives "全省排名第名,".
							provinceRanking.setText("全省排名第" + provinceRanking1 + "名,");
							I_provinceRanking1 = (String) Map.get("provinceRankChange");
							// The change is classified by string comparison with "0", not by
							// number. "3" sorts after "0" and reads as a drop of 3, "0" compares
							// equal, and an empty string is forced to 0, meaning unchanged. "-2"
							// sorts before "0" because '-' precedes '0', which leads to the rise
							// branch.
							String pc1="0";
							int result=I_provinceRanking1.length() == 0 ? 0 : I_provinceRanking1.compareTo(pc1);
							if (result > 0) {
								provinceRanking_s.setText("较上月下降" + I_provinceRanking1 + "名");
							}else if (result == 0) {
								provinceRanking_s.setText("较上月不变");
							}else{
								// Only reached for strings sorting before "0". BigInteger must
								// parse them as an integer: "-2" becomes 2 after abs(), and
								// non-numeric text throws on the main thread.
								BigInteger b = new BigInteger(I_provinceRanking1);
								b=b.abs();
								provinceRanking_s.setText("较上月上升" + b + "名");
							}
							areaRanking1 = (String) Map.get("areaRank");
							Log.d(areaRanking1, "-----------------------------+areaRanking1");
							areaChangeRanking1_ = (String) Map.get("areaRankChange");
			
							String acr="0";
							// Computed before the "0" check, so the comparison runs even for a row
							// that ends up hidden.
							int result1 =areaChangeRanking1_.length() == 0 ? 0 : areaChangeRanking1_.compareTo(acr);
							// A district rank of "0" hides the whole row, and its change text is
							// not updated.
							if("0".equals(areaRanking1)){
								column_four.setVisibility(View.GONE);
								}else {
								column_four.setVisibility(View.VISIBLE);
								if (result1 > 0) {
									Log.d(areaRanking1, "-----------------------------+areaRanking1+222222");
									 areaRanking.setText("区/县排名第" + areaRanking1 +"名,");
									areaRanking_s.setText("较上月下降" + areaChangeRanking1_ + "名");
								}else if (result1 == 0) {
									areaRanking.setText("区/县排名第" + areaRanking1 +"名,");
									areaRanking_s.setText("较上月不变");
								}else{
									 areaRanking.setText("区/县排名第" + areaRanking1 +"名,");
									BigInteger b = new BigInteger(areaChangeRanking1_);
									b=b.abs();
									areaRanking_s.setText("较上月上升" + b + "名");
								}
								}
							cityRanking1 = (String) Map.get("cityRank");
							cityRanking_s1 = (String) Map.get("cityRankChange");
							String ccr="0";
							// Same lexicographic rule as the province change: a positive result
							// means a drop, zero or empty means unchanged, and negative is parsed
							// as a rise.
							int result2 = cityRanking_s1.length() == 0 ? 0 : cityRanking_s1.compareTo(ccr);
							if("0".equals(cityRanking1)){
								column_five.setVisibility(View.GONE);
								}else {
								column_five.setVisibility(View.VISIBLE);
								if (result2 > 0) {
									cityRanking.setText("全市排名第" + cityRanking1 + "名,");
									cityRanking_s.setText("较上月下降" + cityRanking_s1 + "名");
								}else if (result2 == 0) {
									cityRanking.setText("全市排名第" + cityRanking1 + "名,");
									cityRanking_s.setText("较上月不变");
								}else{
									cityRanking.setText("全市排名第" + cityRanking1 + "名,");
									BigInteger b = new BigInteger(cityRanking_s1);
									b=b.abs();
									cityRanking_s.setText("较上月上升" + b + "名");
								}
								
								
								}
							
							}
						}
					// Block for entry 1 in the I_ views and column_ten/column_eleven. Unlike block
					// 0, totalComplete and completionRate are shown without
					// StringUtil.toZeroString.
					if (rankingData != null && rankingData.size() > 1) {
						Map = rankingData.get(1);
						if (Map != null) {
							title2 = (String) Map.get("target");
							title_two.setText(StringUtil.toZeroString(title2));
							year2 = (String) Map.get("targetValue");
							I_year_s.setText(StringUtil.toZeroString(year2));
							totalYear2 = (String) Map.get("totalComplete");
							I_totalYear_s.setText(totalYear2);
							rate2 = (String) Map.get("completionRate");
							I_completion_rate_s.setText(rate2);
							provinceRanking2 = (String) Map.get("provinceRank");
							I_provinceRanking.setText("全省排名第" + provinceRanking2 + "名,");
							I_provinceRanking2 = (String) Map.get("provinceRankChange");
							String pc1="0";
							// Same ordering test as block 0: for example "1" gives a drop of 1,
							// and "-1" gives a rise of 1.
							int result=I_provinceRanking2.length() == 0 ? 0 : I_provinceRanking2.compareTo(pc1);
							if (result > 0) {
								I_provinceRanking_s.setText("较上月下降" + I_provinceRanking2 + "名");
							}else if (result == 0) {
								I_provinceRanking_s.setText("较上月不变");
							}else{
								BigInteger b = new BigInteger(I_provinceRanking2);
								b=b.abs();
								I_provinceRanking_s.setText("较上月上升" + b+"名" );
							}
							I_areaRanking1 = (String) Map.get("areaRank");
							I_areaChangeRanking1_ = (String) Map.get("areaRankChange");
							String acr="0";
							int result1=I_areaChangeRanking1_.length() == 0 ? 0 : I_areaChangeRanking1_.compareTo(acr);
							if("0".equals(I_areaRanking1)){
								column_ten.setVisibility(View.GONE);
								}else {
								column_ten.setVisibility(View.VISIBLE);
								if (result1 > 0) {
									I_areaRanking.setText("区/县排名第" + I_areaRanking1 + "名,");
									I_areaRanking_s.setText("较上月下降" + I_areaChangeRanking1_ + "名");
								}else if (result1 == 0) {
									I_areaRanking.setText("区/县排名第" + I_areaRanking1 + "名,");
									I_areaRanking_s.setText("较上月不变");
								}else{
									I_areaRanking.setText("区/县排名第" + I_areaRanking1 + "名,");
									BigInteger b = new BigInteger(I_areaChangeRanking1_);
									b=b.abs();
									I_areaRanking_s.setText("较上月上升" + b + "名");
								}
								}
							I_cityRanking1 = (String) Map.get("cityRank");
							I_cityRanking_s1 = (String) Map.get("cityRankChange");
							String ccr="0"; 
							int result2=I_cityRanking_s1.length() == 0 ? 0 : I_cityRanking_s1.compareTo(ccr);
							if("0".equals(I_cityRanking1)){
								column_eleven.setVisibility(View.GONE);
								}else{
									column_eleven.setVisibility(View.VISIBLE);
									if (result2 > 0) {
										I_cityRanking.setText("全市排名第" + I_cityRanking1 + "名,");
										I_cityRanking_s.setText("较上月下降" + I_cityRanking_s1 + "名");
									}else if (result2 == 0) {
										I_cityRanking.setText("全市排名第" + I_cityRanking1 + "名,");
										I_cityRanking_s.setText("较上月不变");
									}else{
										I_cityRanking.setText("全市排名第" + I_cityRanking1 + "名,");
										BigInteger b = new BigInteger(I_cityRanking_s1);
										b=b.abs();
										I_cityRanking_s.setText("较上月上升" + b + "名");
									}
									
								}
							}
						}
					// Block for entry 2 in the M_ views and column_sixteen/column_seventeen.
					if (rankingData != null && rankingData.size() > 2) {
						Map = rankingData.get(2);
						if (Map != null) {
							title3 = (String) Map.get("target");
							title_three.setText(StringUtil.toZeroString(title3));
							year3 = (String) Map.get("targetValue");
							M_year_s.setText(StringUtil.toZeroString(year3));
							totalYear3 = (String) Map.get("totalComplete");
							M_totalYear_s.setText(totalYear3);
							rate3 = (String) Map.get("completionRate");
							M_completion_rate_s.setText(rate3);
							provinceRanking3 = (String) Map.get("provinceRank");
							M_provinceRanking.setText("全省排名第" + provinceRanking3
									+ "名,");
							M_provinceRanking3 = (String) Map.get("provinceRankChange");
							String pc1="0";
							int result=M_provinceRanking3.length() == 0 ? 0 : M_provinceRanking3.compareTo(pc1);
							if (result > 0) {
								M_provinceRanking_s.setText("较上月下降" + M_provinceRanking3 + "名");
							}else if (result == 0) {
								M_provinceRanking_s.setText("较上月不变");
							}else{
								BigInteger b = new BigInteger(M_provinceRanking3);
								b=b.abs();
								M_provinceRanking_s.setText("较上月上升" + b + "名");
							}
							M_areaRanking1 = (String) Map.get("areaRank");
							Log.d(M_areaRanking1, "---------------------+M_areaRanking1");
							M_areaChangeRanking1_ = (String) Map.get("areaRankChange");
							String acr="0";
							int result1=M_areaChangeRanking1_.length() == 0 ? 0 : M_areaChangeRanking1_.compareTo(acr);
							if("0".equals(M_areaRanking1)){
								Log.d("----------------------++++", "-------------------------------");
								column_sixteen.setVisibility(View.GONE);
								}else{
									column_sixteen.setVisibility(View.VISIBLE);
									if (result1 > 0) {
										M_areaRanking.setText("区/县排名第" + M_areaRanking1 + "名,");
										M_areaRanking_s.setText("较上月下降" + M_areaChangeRanking1_ + "名");
									}else if (result1 == 0) {
										M_areaRanking.setText("区/县排名第" + M_areaRanking1+ "名,");
										M_areaRanking_s.setText("较上月不变");
									}else{
										M_areaRanking.setText("区/县排名第" + M_areaRanking1 + "名,");
										BigInteger b = new BigInteger(M_areaChangeRanking1_);
										b=b.abs();
										M_areaRanking_s.setText("较上月上升" + b + "名");
									}
								}
							
							M_cityRanking1 = (String) Map.get("cityRank");
							M_cityRanking_s1 = (String) Map.get("cityRankChange");
							String ccr="0";
							int result2=M_cityRanking_s1.length() == 0 ? 0 : M_cityRanking_s1.compareTo(ccr);
							
							if("0".equals(M_cityRanking1)){
								column_seventeen.setVisibility(View.GONE);
								}else{
									column_seventeen.setVisibility(View.VISIBLE);
									if (result2 > 0) {
										M_cityRanking.setText("全市排名第" + M_cityRanking1 + "名,");
										M_cityRanking_s.setText("较上月下降" + M_cityRanking_s1 + "名");
									}else if (result2 == 0) {
										M_cityRanking.setText("全市排名第" + M_cityRanking1 + "名,");
										M_cityRanking_s.setText("较上月不变");
									}else{
										M_cityRanking.setText("全市排名第" + M_cityRanking1 + "名,");
										BigInteger b = new BigInteger(M_cityRanking_s1);
										b=b.abs();
										M_cityRanking_s.setText("较上月上升" + b + "名");
									}
									
									
								}
							}
						}
					// Block for entry 3 in the c_ views and column_twenty_two/column_twenty_three.
					if (rankingData != null && rankingData.size() > 3) {
						Map = rankingData.get(3);
						if (Map != null) {
							title4 = (String) Map.get("target");
							title_four.setText(StringUtil.toZeroString(title4));
							year4 = (String) Map.get("targetValue");
							c_year_s.setText(StringUtil.toZeroString(year4));
							totalYear4 = (String) Map.get("totalComplete");
							c_totalYear_s.setText(totalYear4);
							rate4 = (String) Map.get("completionRate");
							c_completion_rate_s.setText(rate4);
							provinceRanking4 = (String) Map.get("provinceRank");
							c_provinceRanking.setText("全省排名第" + provinceRanking4
									+ "名,");
							c_provinceRanking4 = (String) Map.get("provinceRankChange");
							String pc1="0";
							int result=c_provinceRanking4.length() == 0 ? 0 : c_provinceRanking4.compareTo(pc1);
							if (result > 0) {
								c_provinceRanking_s.setText("较上月下降" + c_provinceRanking4 + "名");
							}else if (result == 0) {
								c_provinceRanking_s.setText("较上月不变");
							}else{
								BigInteger b = new BigInteger(c_provinceRanking4);
								b=b.abs();
								c_provinceRanking_s.setText("较上月上升" + b + "名");
							}
							c_areaRanking1 = (String) Map.get("areaRank");
							c_areaChangeRanking1_ = (String) Map.get("areaRankChange");
							String acr="0";
							int result1=c_areaChangeRanking1_.length() == 0 ? 0 : c_areaChangeRanking1_.compareTo(acr);
							if("0".equals(c_areaRanking1)){
								column_twenty_two.setVisibility(View.GONE);
								}else {
									column_twenty_two.setVisibility(View.VISIBLE);
									if (result1 > 0) {
										c_areaRanking.setText("区/县排名第" + c_areaRanking1 + "名,");
										c_areaRanking_s.setText("较上月下降" + c_areaChangeRanking1_ + "名");
									}else if (result1 == 0) {
										c_areaRanking.setText("区/县排名第" + c_areaRanking1 + "名,");
										c_areaRanking_s.setText("较上月不变");
									}else{
										c_areaRanking.setText("区/县排名第" + c_areaRanking1 + "名,");
										BigInteger b = new BigInteger(c_areaChangeRanking1_);
										b=b.abs();
										c_areaRanking_s.setText("较上月上升" + b + "名");
									}
									
									
								}
							c_cityRanking1 = (String) Map.get("cityRank");
							c_cityRanking_s1 = (String) Map.get("cityRankChange");
							String ccr="0";
							int result2=c_cityRanking_s1.length() == 0 ? 0 : c_cityRanking_s1.compareTo(ccr);
							if("0".equals(c_cityRanking1)){
								column_twenty_three.setVisibility(View.GONE);
								}else {
								column_twenty_three.setVisibility(View.VISIBLE);
								if (result2 > 0) {
									c_cityRanking.setText("全市排名第" + c_cityRanking1 + "名,");
									c_cityRanking_s.setText("较上月下降" + c_cityRanking_s1 + "名");
								}else if (result2 == 0) {
									c_cityRanking.setText("全市排名第" + c_cityRanking1 + "名,");
									c_cityRanking_s.setText("较上月不变");
								}else{
									c_cityRanking.setText("全市排名第" + c_cityRanking1 + "名,");
									BigInteger b = new BigInteger(c_cityRanking_s1);
									b=b.abs();
									c_cityRanking_s.setText("较上月上升" + b + "名");
								}	
							}
						}
					}

					// Block for entry 4 in the o_ views and
					// column_twenty_eight/column_twenty_nine. Entries past index 4 are never
					// shown.
					if (rankingData != null && rankingData.size() > 4) {
						Map = rankingData.get(4);
						if (Map != null) {
							title5 = (String) Map.get("target");
							title_five.setText(StringUtil.toZeroString(title5));
							year5 = (String) Map.get("targetValue");
							o_year_s.setText(StringUtil.toZeroString(year5));
							totalYear5 = (String) Map.get("totalComplete");
							o_totalYear_s.setText(totalYear5);
							rate5 = (String) Map.get("completionRate");
							o_completion_rate_s.setText(rate5);
							provinceRanking5 = (String) Map.get("provinceRank");
							o_provinceRanking.setText("全省排名第"
									+ provinceRanking5 + "名,");
							o_provinceRanking5 = (String) Map.get("provinceRankChange");
							String pc1="0";
							int result=o_provinceRanking5.length() == 0 ? 0 : o_provinceRanking5.compareTo(pc1);
							if (result > 0) {
								o_provinceRanking_s.setText("较上月下降" + o_provinceRanking5 + "名");
							}else if (result == 0) {
								o_provinceRanking_s.setText("较上月不变");
							}else{
								BigInteger b = new BigInteger(o_provinceRanking5);
								b=b.abs();
								o_provinceRanking_s.setText("较上月上升" + b + "名");
							}
							o_areaRanking1 = (String) Map.get("areaRank");
							o_areaChangeRanking1_ = (String) Map.get("areaRankChange");
							String acr="0";
							int result1=o_areaChangeRanking1_.length() == 0 ? 0 : o_areaChangeRanking1_.compareTo(acr);
							if("0".equals(o_areaRanking1)){
								column_twenty_eight.setVisibility(View.GONE);
								}else {
									column_twenty_eight.setVisibility(View.VISIBLE);
									if (result1 > 0) {
										o_areaRanking.setText("区/县排名第" + o_areaRanking1 + "名,");
										o_areaRanking_s.setText("较上月下降" + o_areaChangeRanking1_ + "名");
									}else if (result1 == 0) {
										o_areaRanking.setText("区/县排名第" + o_areaRanking1 + "名,");
										o_areaRanking_s.setText("较上月不变");
									}else{
										o_areaRanking.setText("区/县排名第" + o_areaRanking1 + "名,");
										BigInteger b = new BigInteger(o_areaChangeRanking1_);
										b=b.abs();
										o_areaRanking_s.setText("较上月上升" + b + "名");
									}
									
								}
							o_cityRanking1 = (String) Map.get("cityRank");
							o_cityRanking_s1 = (String) Map.get("cityRankChange");
							String ccr="0";
							int result2=o_cityRanking_s1.length() == 0 ? 0 : o_cityRanking_s1.compareTo(ccr);
							if("0".equals(o_cityRanking1)){
								column_twenty_nine.setVisibility(View.GONE);
								}else {
								column_twenty_nine.setVisibility(View.VISIBLE);
							if (result2 > 0) {
								o_cityRanking.setText("全市排名第" + o_cityRanking1 + "名,");
								o_cityRanking_s.setText("较上月下降" + o_cityRanking_s1 + "名");
							}else if (result2 == 0) {
								o_cityRanking.setText("全市排名第" + o_cityRanking1 + "名,");
								o_cityRanking_s.setText("较上月不变");
							}else{
								o_cityRanking.setText("全市排名第" + o_cityRanking1 + "名,");
								BigInteger b = new BigInteger(o_cityRanking_s1);
								b=b.abs();
								o_cityRanking_s.setText("较上月上升" + b + "名");
							}
						}
					}
				}

					break;
				// Reached when either request returns an empty array or throws. Both panels are
				// hidden, whichever mode is active.
				case 7:
					page1.setVisibility(View.GONE);
					peerRankingList.setVisibility(View.GONE);
					ToastUtil.showShortToast(getApplicationContext(), "未找到相关数据!");
					break;
				}
			}
		};
		// First load in "my" mode. The progress dialog shown above is closed by whichever message
		// comes back.
		getData();// 名次 在收入费用部分的指标项 异步访问请求
		
	}
	
	// 名次 在收入费用部分的指标项 异步访问请求
	private void getData() {
		// The request and parsing run off the main thread. All view work is left to mHandler.
		new Thread() {
			@Override
			public void run() {
				super.run();

				try {
					// Before any date pick this uses getStatCycleId(). After a pick, getMonth()
					// gives yyyyMM from mYear and mMonth.
					String statCycle = (initflag) ? getStatCycleId()
							: getMonth();

					String url = "JSONOverallRevenue?queryType=QMyRank"
							+ "&areaId=" + getAreaID() + "&latnId="
							+ getLatnId() + "&statcycleId=" + statCycle;// 名次
					// getBody returns the response for the relative query. Anything that isn't a
					// JSON array makes the next line throw, which the catch turns into message 7.
					String returnString = getBody(url);
					array = new JSONArray(returnString);

					// Replaced rather than cleared. Message 6 is posted only after the list is
					// complete, so the handler sees a finished list.
					rankingData = new ArrayList<Map<String, Object>>();

					if (array.length() > 0) {

						for (int i = 0; i < array.length(); i++) {
							Map<String, Object> map = new HashMap<String, Object>();

							// A non-object element throws ClassCastException, which also ends in
							// message 7.
							JSONObject obj = (JSONObject) array.get(i);

							// optString yields "" for a missing key. For the change fields the
							// handler treats "" as unchanged.
							map.put("target", obj.optString("target"));
							// 关注指标名称

							map.put("provinceRank",
									obj.optString("provinceRank"));
							// 全省排名

							map.put("provinceRankChange",
									obj.optString("provinceRankChange"));
							// 全省排名变化

							map.put("cityRank", obj.optString("cityRank"));
							// 市排名

							map.put("cityRankChange",
									obj.optString("cityRankChange"));
							// 市排名变化

							map.put("areaRank", obj.optString("areaRank"));
							// 区县排名

							map.put("areaRankChange",
									obj.optString("areaRankChange"));
							// 区县排名变化

							map.put("targetValue", obj.optString("targetValue"));
							// 目标值

							map.put("totalComplete",
									obj.optString("totalComplete"));
							// 累计完成

							map.put("completionRate",
									obj.optString("completionRate"));
							// 累计完成率

							rankingData.add(map);
						}

						// Message 6 has no payload; the handler reads the rankingData field.
						Message msg = new Message();
						msg.what = 6;
						mHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 7;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					// Any failure, parsing or network, shows the same "no data" toast through
					// message 7.
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 7;
					mHandler.sendMessage(msg);
				}

			}
		}.start();
	}

	// 数量-请求接口 在业务层面的指标项 异步请求访问
	private void getListData(final int pageNum) {
		// Same worker pattern as getData, but the result travels in msg.obj as message 1.
		new Thread() {

			@Override
			public void run() {
				super.run();

				try {
					String statCycle = (initflag) ? getStatCycleId()
							: getMonth();

					// Unlike QMyRank, this query uses getSumAreaId() and adds the spinner's
					// orderType.
					String url = "JSONOverallRevenue?queryType=QLevelRank"
							+ "&sumAreaId=" + getSumAreaId() + "&latnId="
							+ getLatnId() + "&statcycleId=" + statCycle
							+ "&orderType=" + orderType;// 数量
					// 获取数据
					String returnString = getBody(url);
					// Local array and list shadow the fields of the same names, so each request
					// builds its own copies.
					JSONArray array1 = new JSONArray(returnString);

					List<Map<String, Object>> listInfo = new ArrayList<Map<String, Object>>();

					if (array1.length() > 0) {
						for (int i = 0; i < array1.length(); i++) {
							JSONObject objProduct = array1.getJSONObject(i);
							// 本地化/区县 每项目标分类信息条统计明细
							Map<String, Object> itemProduct = new HashMap<String, Object>();

							// 区县名称
							String name = objProduct.optString("areaName");

							String operatingFeeRate = objProduct
									.optString("operatingFeeRate");
							String operatingFeeRank = objProduct
									.optString("operatingFeeRank");

							String operatingCostsRate = objProduct
									.optString("operatingCostsRate");
							String operatingCostsRank = objProduct
									.optString("operatingCostsRank");

							String mobileRate = objProduct
									.optString("mobileRate");
							String mobileRank = objProduct
									.optString("mobileRank");

							String broadbandRate = objProduct
									.optString("broadbandRate");
							String broadbandRank = objProduct
									.optString("broadbandRank");

							String tianyiRate = objProduct
									.optString("tianyiRate");
							String tianyiRank = objProduct
									.optString("tianyiRank");

							// 本地化/区县 对每个项目的名称描述
							itemProduct.put("paramValue1", name);
							// 经营收入
							itemProduct.put("paramValue2", "完成率"
									+ operatingFeeRate + " ,");
							itemProduct.put("paramValue2_", "第"
									+ operatingFeeRank + "名");

							// 经营费用
							itemProduct.put("paramValue3", "完成率"
									+ operatingCostsRate + " ,");
							itemProduct.put("paramValue3_", "第"
									+ operatingCostsRank + "名");

							// 移动出账用户
							itemProduct.put("paramValue4", "完成率" + mobileRate
									+ " ,");
							itemProduct.put("paramValue4_", "第" + mobileRank
									+ "名");

							// 宽带出账用户
							itemProduct.put("paramValue5", "完成率"
									+ broadbandRate + " ,");
							itemProduct.put("paramValue5_", "第" + broadbandRank
									+ "名");

							// 智能机出账用户
							itemProduct.put("paramValue6", "完成率" + tianyiRate
									+ " ,");
							itemProduct.put("paramValue6_", "第" + tianyiRank
									+ "名");

							listInfo.add(itemProduct);
						}
						// The list goes to the handler by reference. This thread does not touch it
						// after sending.
						Message msg = new Message();
						msg.what = 1;
						msg.obj = listInfo;
						mHandler.sendMessage(msg);
					} else {
						// An empty array hides both panels through message 7, as in getData.
						Message msg = new Message();
						msg.what = 7;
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

	// 自定义实体类，输出字符
	class CItem {
		/**
		 * 1-based position from initSpinner; SpinnerSelectedListener turns it into an orderType.
		 */
		private int ID;
		private String Value = "";

		public CItem() {
			this.ID = 0;
			this.Value = "";
		}

		public CItem(int _ID, String _Value) {
			this.ID = _ID;
			this.Value = _Value;
		}

		@Override
		public String toString() {
			// ArrayAdapter shows each item through toString, so the label is what the spinner
			// displays.
			return this.Value;
		}

		public int GetID() {
			return this.ID;
		}

		public String GetValue() {
			return this.Value;
		}

	}

	/**
	 * Maps the selected CItem ID to the sort key and reloads the list. Unlike the date and radio
	 * paths, it does not show the progress dialog first.
	 */
	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
				long id) {

			// Reads the ID from the selected item rather than from position; the two agree because
			// ID equals position plus one.
			int ids = ((CItem) mSpinner.getSelectedItem()).GetID();

			System.out.println("==================" + Integer.toString(ids));

			if (ids == 1) {
				// 1=经营收入;2=经营费用;3=智能机出账用户;4=移动出账用户;5=有线宽带出账用户
				orderType = "operatingFeeRank";
				getListData(pageNum);
			} else if (ids == 2) {
				orderType = "operatingCostsRank";
				getListData(pageNum);
			} else if (ids == 3) {
				orderType = "tianyiRank";
				getListData(pageNum);
			} else if (ids == 4) {
				orderType = "mobileRank";
				getListData(pageNum);
			} else if (ids == 5) {
				orderType = "broadbandRank";
				getListData(pageNum);
			}
		}

		/**
		 * The list is not reloaded here, only a short toast is shown.
		 */
		public void onNothingSelected(AdapterView<?> arg0) {
			showToast("Spinner: unselected");
		}

	}

	/**
	 * Intercepts the back key so that leaving goes through a confirmation dialog. All other keys
	 * go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bDownKeyCode = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this)
					.setTitle("退出")
					.setMessage("确定退出吗？")

					// 设置确定按钮
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									// Order on confirm: caches are cleared first, then
									// ExitApplication runs, then the process is killed, so nothing
									// after killProcess runs.
									cleanAllCache();
									ExitApplication.getInstance().exit(am);
									android.os.Process
											.killProcess(android.os.Process
													.myPid());
								}

							})
					// 设置取消按钮
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}

							}).show();
			// Returning true consumes the back press, so the activity is not finished unless the
			// user confirms.
			bDownKeyCode = true;
		} else
			bDownKeyCode = super.onKeyDown(keyCode, event);
		return bDownKeyCode;

	}

	/**
	 * Only onNothingSelected uses this.
	 */
	private void showToast(CharSequence msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Starts from today's date, then, while initflag is true, replaces year and month with the
	 * stat cycle. mDay stays today's day.
	 */
	private void initDate(String dateType) {
		// 获得当前的日期
		// 首先创建一个日期对象
		Date currentTime = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(currentTime);
		mYear = calendar.get(Calendar.YEAR);
		mMonth = calendar.get(Calendar.MONTH);
		mDay = calendar.get(Calendar.DAY_OF_MONTH);

		if (initflag) {
			String statCycle = getStatCycleId();
			// Requires getStatCycleId() to return at least six digits, year first and then month;
			// a shorter or non-numeric value throws here during onCreate. A month part of "07"
			// gives mMonth 6.
			mYear = Integer.parseInt(statCycle.substring(0, 4)); // 年
			mMonth = Integer.parseInt(statCycle.substring(4, 6)) - 1; // 月

			statCycle = statCycle.substring(0, 4) + "-"
					+ statCycle.substring(4, 6); // 初始化时间类型按钮的文本
			dateButton.setText(statCycle);

			LogUtil.e(".onClick ", "-时间类型按钮--statCycle------" + statCycle);

		}

	}

	/**
	 * Same as initDate but labels dateBut. Running both recomputes the same mYear and mMonth.
	 */
	private void initDate_(String dateType) {
		// 获得当前的日期
		// 首先创建一个日期对象
		Date currentTime = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(currentTime);
		mYear = calendar.get(Calendar.YEAR);
		mMonth = calendar.get(Calendar.MONTH);
		mDay = calendar.get(Calendar.DAY_OF_MONTH);

		if (initflag) {
			String statCycle = getStatCycleId();
			mYear = Integer.parseInt(statCycle.substring(0, 4)); // 年
			mMonth = Integer.parseInt(statCycle.substring(4, 6)) - 1; // 月

			statCycle = statCycle.substring(0, 4) + "-"
					+ statCycle.substring(4, 6); // 初始化时间类型按钮的文本
			dateBut.setText(statCycle);

			LogUtil.e(".onClick ", "-时间类型按钮--statCycle------" + statCycle);

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.date_button:
			// Cleared on click, before any date is chosen. Because mYear and mMonth already hold
			// the stat cycle, getMonth still yields the same month if the dialog is dismissed.
			initflag = false;
			// The mode switches to "my" even if no date is picked. onDateSet reads this value to
			// choose getData.
			type = "my";
			Log.d("1111111111", "-----------------------------------");
			DatePickerDialog mDialog_ = new DatePickerDialog(this,
					mDateSetListener, mYear, mMonth, mDay);
			mDialog_.show();

			// 获得dialog的window窗口
			Window window_ = mDialog_.getWindow();
			ViewGroup decorViewGroup_;
			decorViewGroup_ = (ViewGroup) window_.getDecorView();
			// The dialog is shown first so its window and decor view exist when searched.
			DatePicker dp = findDatePicker(decorViewGroup_);
			// Assumes the picker's first child and that child's second child are ViewGroups. A
			// picker with a different internal layout would make the cast throw.
			if (dp != null) {
				// 隐藏DatePicker内部布局的第二个子视图
				((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(1)).setVisibility(View.GONE);
			}
			break;


		case R.id.dateBut:
			initflag = false;
			// Sets "area" mode, so a picked date reloads the district list.
			type = "area";
			// 当该Button被点击时显示对应的日期对话框
			DatePickerDialog mDialog = new DatePickerDialog(this,
					mDateSetListener, mYear, mMonth, mDay);
			mDialog.show();

			// 获得dialog的window窗口
			Window window = mDialog.getWindow(); // 获取Dialog

			ViewGroup decorViewGroup;
			decorViewGroup = (ViewGroup) window.getDecorView();
			DatePicker dpYM = findDatePicker(decorViewGroup);
			if (dpYM != null) {
				// 隐藏DatePicker内部布局的第二个子视图
				((ViewGroup) ((ViewGroup) dpYM.getChildAt(0)).getChildAt(1)).setVisibility(View.GONE);
			}
			break;
		}

	}

	/**
	 * Stores the picked date, relabels both date buttons, and reloads data for the current mode.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			String mm;
			// Pads the one-based month to two digits: monthOfYear 8 gives "09", and 11 gives "12".
			if (monthOfYear < 9) {
				mMonth = monthOfYear;
				mm = "0" + (monthOfYear + 1);
			} else {
				mMonth = monthOfYear;
				mm = String.valueOf(monthOfYear + 1);
			}
			mDay = dayOfMonth;

			if (dateFlag == "m") {
				dateBut.setText(String.valueOf(mYear) + "-" + mm);
				dateButton.setText(String.valueOf(mYear) + "-" + mm);
			} else if (dateFlag == "y") {
				dateBut.setText(String.valueOf(mYear) + "-" + mm);
				dateButton.setText(String.valueOf(mYear) + "-" + mm);
			}

			// Both branches show the progress dialog. The handler closes it when the request's
			// message arrives.
			if ("my".equals(type)) {
				showLoadProgressDialog();

				getData();
			} else {
				showLoadProgressDialog();
				getListData(pageNum);
			}

		}

	};

	/**
	 * Depth-first search that returns the first DatePicker found. It returns null for a null group
	 * or when no picker exists.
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
	 * Builds the yyyyMM form that initDate parses from getStatCycleId(). For example, mMonth 0
	 * gives "01" and mMonth 11 gives "12".
	 */
	private String getMonth() {
		String mm;
		if (mMonth < 9) {
			mm = "0" + (mMonth + 1);
		} else {
			mm = String.valueOf(mMonth + 1);
		}

		String month = String.valueOf(mYear) + mm;
		return month;
	}

	/**
	 * Swaps panels, records the mode and starts the matching request. The date month in use
	 * depends on initflag.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checked) {
		if (R.id.bn1 == checked) {
			page2.setVisibility(View.GONE);
			mSpinner.setVisibility(View.GONE);
			page1.setVisibility(View.VISIBLE);
			page0.setVisibility(View.VISIBLE);
			page0_.setVisibility(View.GONE);
			type = "my";
			// "my" mode hides the spinner, because orderType only affects the district list.
			showLoadProgressDialog();
			getData();
		} else if (R.id.bn2 == checked) {
			page1.setVisibility(View.GONE);
			page2.setVisibility(View.VISIBLE);
			mSpinner.setVisibility(View.VISIBLE);
			page0.setVisibility(View.GONE);
			page0_.setVisibility(View.VISIBLE);
			type = "area";
			showLoadProgressDialog();
			// Uses the current orderType, so the last spinner pick carries over when returning to
			// "area" mode.
			getListData(pageNum);
		}

	}

}
