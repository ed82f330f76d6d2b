/*
 * Shows two charts and a month-over-month summary for one statistics cycle. Loads run in
 * getChartData, first from onCreate and again after each month is picked. Each load puts progress
 * bars in both chart containers and fetches three JSON arrays on a worker thread. It then sends
 * them to mHandler with an outcome code and a request number. On the UI thread, mHandler drops
 * replies from older requests, stores the arrays, writes the summary text and fills or clears each
 * container. mYear, mMonth and initflag are shared by initDate, the date picker listener and
 * getMonth, and decide which cycle is requested. Two radio groups open the other report screens.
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
import com.valvalio.appclient.tools.ToastUtil;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户到达情况页面
 *
 */
public class UserArriveActivity extends JSONWadeActivity{
    private ChartUtil chartUtil;
    private RelativeLayout pictureContentOne;
    private RelativeLayout pictureContentTwo;
    private ProgressBar progressBarOne;
    private ProgressBar progressBarTwo;
    private TextView userArriveInfoText;

    /** 是否使用默认统计周期：true为默认周期，false为用户选择的月份 **/
    private boolean initflag = true;
    private TextView selectMonthButton;
    private TextView homeMonthText;

    /** 用户到达情况图表接口Query_Type  **/
    private String QTypeOne = "queryUserArrive";
    /** 智能机到达情况图表接口Query_Type  **/
    private String QTypeTwo = "querySmartphoneRanking";
    //储存天翼、宽带情况的JSONArray
    private JSONArray arrayOne;
    // 储存智能机情况的JSONArray
    private JSONArray arrayTwo;
    //储存统计分析的Text的JSONArray
    private JSONArray array4Text;
    /** 用于统计分析的文字的二维图的接口  **/
    private String QType4Text = "queryUserArriveGrowth";

    /** 全局报表周期 **/
    private String statCycle;
    //初始年月日
    private int mYear;
    /**
     * mMonth is 0-based like Calendar.MONTH; getMonth and the date listener add 1 when they format
     * it.
     */
    private int mMonth;
    /**
     * Only used to position the date picker; the day picked there is not stored.
     */
    private int mDay;

    //用于刷新界面
    private Handler mHandler;
    // 最近一次数据请求的序号
    private int requestSeq;

    /**
     * 初始化页面组件
     *
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.users_arrive);
        /** 月选择按钮 **/
        selectMonthButton = (TextView) findViewById(R.id.select_month_button);
        homeMonthText =(TextView)findViewById(R.id.home_month);
        userArriveInfoText = (TextView)findViewById(R.id.user_arrive_info);
        pictureContentOne = (RelativeLayout)findViewById(R.id.picture_content_one);//总体部分图表
        pictureContentTwo = (RelativeLayout)findViewById(R.id.picture_content_two);//智能机部分图表
        progressBarOne = (ProgressBar)findViewById(R.id.progressBar_one);
        progressBarTwo = (ProgressBar)findViewById(R.id.progressBar_two);

        //初始化日期
        initDate("yyyy-MM");

        // initflag is cleared as soon as the picker opens, so from then on getChartData asks
        // getMonth for the cycle. The picker starts from mYear, mMonth and mDay, which initDate
        // has already set.
        selectMonthButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(R.id.select_month_button == v.getId()){
                    LogUtil.d("userArrive", "----select_month_button----");
                    initflag = false;
                    DatePickerDialog mDialog = new DatePickerDialog(UserArriveActivity.this,
                            mDateSetListener, mYear, mMonth,mDay);
                    mDialog.show();
                }
            }
        });
        // 发展 opens the development view on top of this activity, which stays open; 总体 keeps the
        // current page.
        RadioGroup group = (RadioGroup) this.findViewById(R.id.main_radio);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // 获取用户选择的单选标签，
                int radioButtonId = group.getCheckedRadioButtonId();
                RadioButton rb = (RadioButton) findViewById(radioButtonId);
                String radioName = rb.getText().toString();
                if("总体".equals(radioName)){
                    // do nothing
                }else if("发展".equals(radioName)){
                    // 发展情况
                    Intent myIntent = new Intent();
                    myIntent.setClass(UserArriveActivity.this, ManagerDevelopViewActivity.class);
                    startActivity(myIntent);
                }
            }
        });
        RadioGroup group2 = (RadioGroup) this
                .findViewById(R.id.groupid2);
        group2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // 获取用户选择的单选标签，
                int radioButtonId = group.getCheckedRadioButtonId();
                RadioButton rb = (RadioButton) findViewById(radioButtonId);
                Log.d("--------", rb.getText().toString());
                String radioName = rb.getText().toString();
                ((RadioButton) findViewById(R.id.bn4)).setChecked(true);
                // The label was read before bn4 is checked again, so the branch follows the user's
                // choice while the group goes back to showing bn4. The three navigating branches
                // finish this activity, and any label other than the three named ones opens cost
                // analysis.
                if ("考核收入".equals(radioName)) {
                    //考核收入
                    Intent intent = new Intent(UserArriveActivity.this,
                            AssessmentIncomeActivity.class);
                    startActivity(intent);
                    finish();
                } else if ("用户到达".equals(radioName)) {
                    //用户到达
                    // do nothing
                } else if ("欠费分析".equals(radioName)) {
                    //欠费分析
                    Intent intent = new Intent(UserArriveActivity.this,
                            ArrearsAnalysisActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    //费用分析
                    Intent intent = new Intent(UserArriveActivity.this,
                            CostAnalysisActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
        /** 处理查询结果 **/
        mHandler = new Handler(){
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Log.d("userArrive", "msg.what="+msg.what);
                // Only the reply to the latest getChartData call is used. Each call raises
                // requestSeq, so a slower reply for an earlier month is dropped here instead of
                // overwriting newer charts.
                if (msg.arg1 != requestSeq) {
                    return;
                }
                // A failed load sends no obj, so the arrays from the last successful load are kept
                // and the summary below is rebuilt from them.
                if (msg.obj != null) {
                    JSONArray[] result = (JSONArray[]) msg.obj;
                    arrayOne = result[0];
                    arrayTwo = result[1];
                    array4Text = result[2];
                }
                if(array4Text!=null && array4Text.length()>0){
                    //解析json文字
                    StringBuffer outputText = new StringBuffer();
                    // Each item adds its type, its report_value and a percent sign, joined by
                    // commas. Items {type A, report_value 1.5} and {type B, report_value -2} give
                    // A1.5%,B-2%. A missing key throws partway through an item, which skips the
                    // rest of that item and its comma, and the loop goes on.
                    for(int i = 0; i < array4Text.length();i++)
                    {
                        JSONObject obj;
                        try {
                            obj = array4Text.getJSONObject(i);
                            outputText.append(obj.getString("type"));
                            outputText.append(obj.getString("report_value"));
                            outputText.append("%");
                            if(i<array4Text.length()-1){
                                outputText.append(",");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    userArriveInfoText.setText("  较上月，" + outputText.toString());
                }else{
                    userArriveInfoText.setText("   较上月，天翼到达净增无数据；宽带到达净增无数据；ITV净增无数据；智能机销量净增无数据；");
                }
                // The codes come from getChartData: 1 when both arrays have rows, 2 when only
                // arrayOne does, 3 when only arrayTwo does, and 7 when neither does or the load
                // failed.
                switch (msg.what) {
                    case -1:
                        progressBarOne.setVisibility(View.GONE);
                        progressBarTwo.setVisibility(View.GONE);
                        pictureContentOne.removeAllViews();
                        pictureContentTwo.removeAllViews();
                        ToastUtil.showShortToast(getApplicationContext(), "未找到相关数据!");
                        break;
                    case 1:
                        // removeAllViews also removes the progress bars that getChartData added,
                        // so they need no hiding here.
                        pictureContentOne.removeAllViews();
                        pictureContentTwo.removeAllViews();
                        // 产生和显示图表
                        chartUtil = new ChartUtil();
                        pictureContentOne.addView(chartUtil.executeView(UserArriveActivity.this, null, arrayOne, QTypeOne));
                        pictureContentTwo.addView(chartUtil .executeView(UserArriveActivity.this, null, arrayTwo, QTypeTwo));
                        break;
                    case 2:
                        pictureContentOne.removeAllViews();
                        // 产生和显示图表
                        chartUtil = new ChartUtil();
                        pictureContentOne.addView(chartUtil.executeView(UserArriveActivity.this, null, arrayOne, QTypeOne));
                        progressBarTwo.setVisibility(View.GONE);
                        pictureContentTwo.removeAllViews();
                        ToastUtil.showShortToast(getApplicationContext(), "无智能机销售排名相关数据!");
                        break;
                    case 3:
                        // Case 3 mirrors case 2: it draws only the second chart and empties the
                        // first.
                        pictureContentTwo.removeAllViews();
                        // 产生和显示图表
                        chartUtil = new ChartUtil();
                        pictureContentTwo.addView(chartUtil.executeView(UserArriveActivity.this, null, arrayTwo, QTypeTwo));

                        progressBarOne.setVisibility(View.GONE);
                        pictureContentOne.removeAllViews();
                        ToastUtil.showShortToast(getApplicationContext(), "无用户到达量相关数据!");
                        break;
                    case 7:
                        progressBarOne.setVisibility(View.GONE);
                        progressBarTwo.setVisibility(View.GONE);
                        pictureContentOne.removeAllViews();
                        pictureContentTwo.removeAllViews();
                        ToastUtil.showShortToast(getApplicationContext(), "未找到相关数据!");
                        break;
                }
            };
        };
        //产生图表数据
        getChartData();
    }

    /**
     * 获取图表数据进行绘制
     *
     */
    private void getChartData(){
        LogUtil.d(this.getClass()+".getChartData ", "---------");
        // Clearing both containers and adding the progress bars shows a loading state until
        // mHandler replaces them.
        pictureContentOne.removeAllViews();
        pictureContentTwo.removeAllViews();
        pictureContentOne.addView(progressBarOne);
        pictureContentTwo.addView(progressBarTwo);
        // This runs on the UI thread, as mHandler's callbacks do, so requestSeq is read and
        // written only there. The worker tags its message with this captured value.
        final int seq = ++requestSeq;
        new Thread() {
            public void run() {
                super.run();
                try {
                    // Runs on the worker thread. Results go to mHandler with the outcome code,
                    // and mHandler stores them and is what touches the views.
                    if(initflag)
                    {
                        statCycle=getStatCycleId();//月份 yyyyMM
                    }
                    else
                    {
                        statCycle=getMonth();
                    }
                    // The cycle is fixed once before the requests, so all three ask for the same
                    // month; the text request carries no latnId.
                    String urlOne = "JSONUserArriveServlet?QType=" + QTypeOne + "&areaId=" + getAreaID() + "&latnId=" + getLatnId() + "&statCycle=" + statCycle +"&sType=ios";
                    String urlTwo = "JSONUserArriveServlet?QType=" + QTypeTwo + "&areaId=" + getAreaID() + "&latnId=" + getLatnId() + "&statCycle=" + statCycle +"&sType=ios";
                    //用于统计分析的文字
                    String url4Text= "JSONUserArriveServlet?QType=" + QType4Text + "&areaId=" + getAreaID() + "&statCycle=" + statCycle +"&sType=ios";
                    // The three requests run one after another on this thread. A failure in any
                    // request or in parsing jumps to the catch, which reports code 7 with no data.
                    String bodyOne = getBody(urlOne);
                    String bodyTwo = getBody(urlTwo);
                    String body4Text = getBody(url4Text);
                    JSONArray arrayOne = new JSONArray(bodyOne);
                    JSONArray arrayTwo = new JSONArray(bodyTwo);
                    JSONArray array4Text = new JSONArray(body4Text);
                    final JSONArray[] result = {arrayOne, arrayTwo, array4Text};
                    Log.d("userArrive", "arrayOne.length="+arrayOne.length()+",arrayTwo.length()="+arrayTwo.length()+",array4Text.length()="+array4Text.length());
                    // Only arrayOne and arrayTwo decide the code; array4Text is passed along
                    // whatever its length.
                    if (arrayOne.length() > 0 && arrayTwo.length() > 0) {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.arg1 = seq;
                        msg.obj = result;
                        mHandler.sendMessage(msg);

                    } else if (arrayOne.length() > 0&& arrayTwo.length() <= 0) {
                        Message msg = new Message();
                        msg.what = 2;
                        msg.arg1 = seq;
                        msg.obj = result;
                        mHandler.sendMessage(msg);

                    } else if (arrayOne.length() <= 0&& arrayTwo.length() > 0) {
                        Message msg = new Message();
                        msg.what = 3;
                        msg.arg1 = seq;
                        msg.obj = result;
                        mHandler.sendMessage(msg);

                    } else {
                        Message msg = new Message();
                        msg.what = 7;
                        msg.arg1 = seq;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 7;
                    msg.arg1 = seq;
                    mHandler.sendMessage(msg);
                }
            }
        }.start();
    }
    /**
     * 日历显示时间选择控件设置监听事件
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        // monthOfYear is 0-based, so 2 shows as 03 and 10 as 11 on the button. mYear and mMonth
        // are updated for getMonth, and mDay stays as it was.
        public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
            // update TextView with the corresponding date
            mYear = year;

            String mm;
            if (monthOfYear < 9) {
                mMonth = monthOfYear;
                mm = "0" + (monthOfYear + 1);
            } else {
                mMonth = monthOfYear;
                mm = String.valueOf(monthOfYear + 1);
            }

            // The button shows yyyy-MM, while getChartData builds yyyyMM from the same fields
            // through getMonth.
            selectMonthButton.setText(String.valueOf(mYear) + '-' + mm);
            // 重绘图表
            // 产生图表数据
            getChartData();
        }
    };


    /**
     * Starts from today's year, month and day. While initflag holds, it moves year and month to
     * the yyyyMM value from getStatCycleId, so month digits 11 give mMonth 10.
     */
    private void initDate(String timetype) {
        Date currentTime = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentTime);
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);

        if (true == initflag) {
            String statCycle=getStatCycleId();
            mYear= Integer.parseInt(statCycle.substring(0,4));
            mMonth= Integer.parseInt(statCycle.substring(4,6))-1;
            calendar.set(mYear, mMonth, 1);
            // The day is clamped to the length of the cycle's month: the 31st becomes the 30th for
            // a 30-day month, so the picker opens on a valid date.
            mDay = Math.min(mDay, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            // Reformatted as yyyy-MM to match what the date listener writes on the button.
            statCycle = new StringBuilder().append(statCycle.substring(0, 4))
                    .append("-").append(statCycle.substring(4, 6)).toString();
            selectMonthButton.setText(statCycle);
            LogUtil.e(".onClick ", "-时间类型按钮--statCycle------"+statCycle);
        }
    }
    /**
     * Builds yyyyMM from mYear and the 0-based mMonth: mMonth 8 gives 09 and mMonth 9 gives 10.
     */
    private String getMonth() {
        String month;
        if (mMonth< 9) {
            month = "0" + (mMonth + 1);
        } else {
            month = String.valueOf(mMonth+ 1);
        }
        return String.valueOf(mYear) + month;
    }
}
