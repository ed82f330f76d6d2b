/*
 * Shows a month-by-month calendar and the points earned on a tapped day. Each ViewPager page is a
 * month counted from January 1901, and the page index is copied into
 * ApplicationGlobal.calendarCurrentPage when the screen opens and whenever an arrow moves it.
 * Tapping a day cell formats its date and starts getSignDetail, which queries the server on a
 * worker thread, keeps the first record in scoreObj and posts 1 or 2. mHandler then lists the
 * earned items in txtSignDetail or shows a no-data toast.
 */
package com.valvalio.appclient.activity.archive;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.appclient.R;
import com.valvalio.appclient.tools.ApplicationGlobal;
import com.valvalio.appclient.tools.DesUtils;
import com.valvalio.appclient.tools.JsonAConUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/** 
 * 个人积分
 */
public class PersonalIntegralActivity extends FragmentActivity implements View.OnFocusChangeListener{
	private ViewPager mPager;
	private PagerAdapter mPagerAdapter;
	private View imgPreviousMonth;
	private View imgNextMonth;
	private TextView txtTitleGregorian;
	private TextView txtSignDetail;
	
	/**
	 * Written by the worker thread before it posts code 1, so the handler reads scoreObj only
	 * after the fetched record is in place.
	 */
	private JSONArray scoreArray;   //积分集合
	private JSONObject scoreObj;

	/**
	 * Created with the activity on the main thread, so its switch runs there and may update
	 * txtSignDetail.
	 */
	private Handler mHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 1:
				StringBuffer detailStr = new StringBuffer();
				// Each flag equal to the string 1 adds one line with its fixed point label; flags
				// that are absent or hold any other value are left out, so a record with none set
				// clears the text.
				if("1".equals(scoreObj.optString("if_login"))){
					detailStr.append("\n爱营销登录  +2\n");
				}
				if("1".equals(scoreObj.optString("if_feedback"))){
					detailStr.append("\n反馈意见  +3\n");
				}
				if("1".equals(scoreObj.optString("if_active"))){
					detailStr.append("\n易信群活跃  +1\n");
				}
				if("1".equals(scoreObj.optString("if_sign"))){
					detailStr.append("\n爱营销签到  +2\n");
				}
				if("1".equals(scoreObj.optString("if_staff_info"))){
					detailStr.append("\n资料健全  +10\n");
				}
				if("1".equals(scoreObj.optString("if_compete"))){
					detailStr.append("\n竞争信息  +3\n");
				}
				if("1".equals(scoreObj.optString("if_login_rate"))){
					detailStr.append("\n客户经理登录率>15%  +15\n");
				}
				if("1".equals(scoreObj.optString("if_share"))){
					detailStr.append("\n短信分享  +2\n");
				}
				if("1".equals(scoreObj.optString("if_diary"))){
					detailStr.append("\n填写日志  +2\n");
				}
				//3.显示信息
				txtSignDetail.setText(detailStr);
		    break;
			case 2:
				Toast.makeText(PersonalIntegralActivity.this, "无数据", Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};
	
	private int getTodayMonthIndex(){
		// 1901开始;
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
		Calendar today = Calendar.getInstance();
		// The month is zero-based: March 2024 gives (2024-1901)*12 + 2 = 1478.
		int todayMonthIndex = (today.get(Calendar.YEAR)-1901)*12 + today.get(Calendar.MONTH);
		return todayMonthIndex;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_integral);
		
		imgPreviousMonth = findViewById(R.id.imgPreviousMonth);
		imgNextMonth = findViewById(R.id.imgNextMonth);
		txtTitleGregorian = (TextView)findViewById(R.id.txtTitleGregorian);
		txtSignDetail = (TextView)findViewById(R.id.txtSignDetail);
		mPager = (ViewPager) findViewById(R.id.pager);
		mPagerAdapter = new CalendarPagerAdapter(getSupportFragmentManager());
		
		mPager.setAdapter(mPagerAdapter);
		mPager.setOnPageChangeListener(new simplePageChangeListener());
		// Opens on the current month; the index is computed again for the global copy on the next
		// line.
		mPager.setCurrentItem(getTodayMonthIndex());
		ApplicationGlobal.calendarCurrentPage = getTodayMonthIndex();
	}
	
public void onCellClick(View v){
		
		Log.i("cellClick", v.getTag().toString());
		// The clicked view's tag must be a GregorianCalendar; another type throws
		// ClassCastException here, and a null tag fails one line above.
		GregorianCalendar gregorianObj = (GregorianCalendar)v.getTag();
    	SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        // A day such as 15 March 2024 becomes 20240315, the stat_cycle_id sent to the server.
        String stateCycleId = df.format(gregorianObj.getTime());  
        getSignDetail(stateCycleId);
        Log.i("date==",stateCycleId);
	}

	public void onMenuImageClick(View v){
		switch (v.getId()){
		case R.id.imgPreviousMonth:
			// The global copy is read back from the pager after the move.
			mPager.setCurrentItem(mPager.getCurrentItem()-1);
			ApplicationGlobal.calendarCurrentPage = mPager.getCurrentItem();
			break;
		case R.id.imgNextMonth:
			mPager.setCurrentItem(mPager.getCurrentItem()+1);
			ApplicationGlobal.calendarCurrentPage = mPager.getCurrentItem();
			break;
		}
	}
	
	private class simplePageChangeListener extends ViewPager.SimpleOnPageChangeListener{
		@Override
		public void onPageSelected(int position) {
			StringBuilder title = new StringBuilder();
			// Reverses getTodayMonthIndex: 1478 gives 1478/12 + 1901 = 2024 and 1478%12 + 1 = 3,
			// shown as 2024年03月.
			title.append(position/12 + 1901);
			title.append("年");
			int month = position % 12 + 1;
			if(month<10){
				title.append('0');
			}
			title.append(month+"月");
			txtTitleGregorian.setText(title);
			// Enables the arrows when the page is away from either end; nothing here disables
			// them.
			if(position < mPagerAdapter.getCount()-1){
				if(!imgNextMonth.isEnabled())
					imgNextMonth.setEnabled(true);
			}
			if(position > 0){
				if(!imgPreviousMonth.isEnabled())
					imgPreviousMonth.setEnabled(true);
			}
		}
	};
	
	public void onFocusChange(View v, boolean hasFocus) {
	}
	
	/**
	 * 获取每天的积分详情
	 */
	public void getSignDetail(final String statCycleId){
		new Thread(){
			public void run() {
				super.run();
				try {
					//1.解析接口
					String jsonStr = JsonAConUtil.getContent(JsonAConUtil.ServletUrl+
							"JSONUserArriveServlet"+
							"?QType=queryPointsByDayList"+
							"&latnId="+(new DesUtils().toStringJCE(ApplicationGlobal.loginInfo.getLatnID()))+
							"&stat_cycle_id="+(new DesUtils().toStringJCE(statCycleId))+
							"&staff_id="+(new DesUtils().toStringJCE(ApplicationGlobal.loginInfo.getStaffID())));
					Log.d("body",jsonStr);
					scoreArray = new JSONArray(jsonStr); 
					// Only the first record is used; an empty array and any exception both lead to
					// code 2.
					if(scoreArray.length() > 0){
						scoreObj = (JSONObject) scoreArray.get(0);
						Message msg = new Message();
						msg.what = 1;
						mHandler.sendMessage(msg);
					}else{
						Message msg = new Message();
						msg.what = 2;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(2);
				}
			};
		}.start();
	}
}
