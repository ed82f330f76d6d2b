/*
 * Shows a manager's dashboard with four switchable panels: warning counts, performance counts,
 * income (a monthly figure and two charts), and owed-fee indicators, plus a daily sign-in icon.
 * onCreate finds the views, reads login data and the stat cycle, sets the shared today Calendar to
 * yesterday, and starts one background thread per query. Each thread calls getBody, parses a
 * JSONArray and posts a Message whose what code tells one of the four Handlers how to update the
 * views. The Handlers are created as field initializers, so they run on the thread that constructs
 * the activity. The worker threads write the cached arrays and pointObj, and tab clicks read those
 * arrays to decide whether to fetch again.
 */
package com.valvalio.appclient.admin;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.activity.archive.ZqServiceActivity;
import com.valvalio.appclient.activity.contract.ManagerChangeDetailActivity;
import com.valvalio.appclient.activity.manager.CostDownProductActivity;
import com.valvalio.appclient.activity.manager.DayDevelopActivity;
import com.valvalio.appclient.activity.manager.DueToProductActivity;
import com.valvalio.appclient.activity.manager.InComingListActivity;
import com.valvalio.appclient.activity.manager.MonthDevelopActivity;
import com.valvalio.appclient.activity.manager.OweListActivity;
import com.valvalio.appclient.activity.manager.StopDownProductActivity;
import com.valvalio.appclient.activity.manager.TearDownProductActivity;
import com.valvalio.appclient.activity.opportunity.BusinessOpportunityListActivity;
import com.valvalio.appclient.control.AverageTemperatureChart;
import com.valvalio.appclient.control.ChartUtil;
import com.valvalio.appclient.control.IDemoChart;
import com.valvalio.appclient.domain.LoginInfo;
import com.valvalio.appclient.tools.DateUtils;
import com.valvalio.appclient.tools.DesUtils;
import com.valvalio.appclient.tools.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

// 管理者主页
public class HomeManagerActivity extends JSONWadeActivity implements View.OnClickListener {

    /**
     * First object of the sign-in query result, set only when that result is non-empty and null
     * until then. Its "isSign" value picks the title icon and decides whether a tap signs in. It
     * is changed to "1" after a successful sign-in so that further taps do nothing.
     */
    private JSONObject pointObj;
    /**
     * Raw sign-in query result. It is assigned on the worker thread before its length is checked.
     */
    private JSONArray pointArray;
    /**
     * Set in onCreate from getLoginInfo(). getLineData reads the area and latn ids from it, and
     * the trend chart receives it as well.
     */
    private LoginInfo loginInfo;
    // 预警、经营业绩、收入、欠费数组
    private JSONArray array1, array2, array3, array4, array5;

    /**
     * titleright is the sign-in icon. main_opp and img_opp both open the opportunity list, and the
     * other three icons open search or service screens.
     */
    private ImageView img_opp, img_bss, img_billing, img_obstacles, main_opp, titleright;
    private TextView txt_warnning, txt_performance, txt_income, txt_owe;
    private LinearLayout warnning, performance, income, owe;

    /**
     * Count labels for the warning (sum) and performance (psum) panels, plus the monthly income
     * label. Handler messages fill them with text and units.
     */
    private TextView sum1, sum2, sum3, sum4, psum1, psum2, psum3, psum4, txt_monthincome;
    private LinearLayout linear_sum1, linear_sum2, linear_sum3, linear_sum4, linear_psum1,
            linear_psum2, linear_psum3, linear_psum4, linear_chart, linear_chart2;
    /**
     * Spinners for the trend chart (progress) and the income-change chart (progress2).
     * IncomeHandler hides each one when its chart loads or fails.
     */
    private ProgressBar progress, progress2;
    private TextView tv_notice, tv_notice2;
    private RelativeLayout linear_oncome;
    private RelativeLayout columun_zero;
    /**
     * Shows the date held in today as yyyy-MM-dd. Tapping it opens a picker that moves the
     * owed-fee query to the chosen date.
     */
    private Button tv_statCycle;
    /**
     * statCycle comes from getStatCycleId() and is sent by the warning, monthly-income and trend
     * queries. IncomeHandler reads its characters at indices 4 and 5 as the month, so it must be
     * at least six characters long. stattody is the real current date as yyyyMMdd, taken before
     * today is moved back a day, and is passed to the change-detail screen.
     */
    private String statCycle, stattody;
    /**
     * Owed-fee panel labels. income_ and last hold month captions, and the rest hold amounts or
     * percentages. They are blanked whenever the owed-fee data is requested again.
     */
    private TextView amountsRecovered_s, amountsRate_s, amountsRecovered_ls, amountsRate_ls,
            addRecovered_ls, oewRate_ls, last, last_s, income_s, total_s, income_;

    // 收入趋势图
    private View chartTrendView;

    // 当前年
    private int mYear;
    // 当前月
    private int mMonth;
    // 当前日期
    private int mDay;
    // 日期
    private Calendar today;

    // 预警数据处理
    Handler WarnningHandler = new Handler() {
        // Receives messages from getWarnning. Code 1 carries the four counts in a Bundle under
        // keys sum1 to sum4. Code 7 means an empty result or an exception and resets the labels to
        // their empty text.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // 返回管理者待办
                    sum1.setText("到期产品" + msg.getData().getString("sum1") + "个");
                    sum2.setText("费用下降客户数" + msg.getData().getString("sum2") + "人");
                    sum3.setText("停机产品" + msg.getData().getString("sum3") + "个");
                    sum4.setText("拆机产品" + msg.getData().getString("sum4") + "个");
                    break;
                case 7:
                    // 无结果
                    ToastUtil.showShortToast(getApplicationContext(), "未找到预警相关数据!");
                    // The labels keep their wording and units with a blank count, so the panel
                    // layout stays the same when no data arrives.
                    sum1.setText("到期产品  个");
                    sum2.setText("费用下降客户数  人");
                    sum3.setText("停机产品  个");
                    sum4.setText("拆机产品  个");
                    break;
                default:
                    break;
            }
        }
    };

    // 业绩数据处理
    Handler PerHandler = new Handler() {
        // Receives messages from getPerformance, using the same codes as the warning handler: 1
        // with counts under sum1 to sum4, and 7 for an empty result or an error.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // 返回管理者业绩
                    psum1.setText("协销日发展" + msg.getData().getString("sum1") + "个");
                    psum2.setText("协销月累计" + msg.getData().getString("sum2") + "个");
                    psum3.setText("落地新装" + msg.getData().getString("sum3") + "个");
                    psum4.setText("落地迁出" + msg.getData().getString("sum4") + "个");
                    break;
                case 7:
                    // 无结果
                    ToastUtil.showShortToast(getApplicationContext(), "未找到业绩相关数据!");
                    psum1.setText("协销日发展" + "  个");
                    psum2.setText("协销月累计" + "  个");
                    psum3.setText("落地新装" + "  个");
                    psum4.setText("落地迁出" + "  个");
                    break;
                default:
                    break;
            }
        }
    };

    // 收入数据及图表处理
    Handler IncomeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Codes 1 and 7 come from getAssessmentIncomeExplainData, 2 and 3 from getLineData
            // (trend chart), and 4 and 5 from getChartData (change chart). The two chart areas are
            // handled independently.
            switch (msg.what) {
                case 1:
                    // The month shown is statCycle.substring(4, 6). For a value shaped like yyyyMM
                    // or yyyyMMdd this yields the two month digits. A value shorter than six
                    // characters would throw here on the handler's thread.
                    txt_monthincome.setText(statCycle.substring(4, 6) + "月收入："
                            + msg.getData().getString("monthFeeValue") + "万元");
                    break;
                case 2:
                    // The spinner is hidden and old chart views are removed first, so a reload
                    // replaces the chart instead of stacking a second one.
                    progress.setVisibility(View.GONE);
                    linear_chart.removeAllViews();
                    // 重写趋势图
                    try {
                        // Builds the trend view from array3, which getLineData has just filled,
                        // using the query name as the chart's type key. Any exception is only
                        // logged, leaving the chart area empty with its spinner already hidden.
                        IDemoChart averageTemperatureChart = new AverageTemperatureChart();
                        chartTrendView = averageTemperatureChart.executeView(
                                HomeManagerActivity.this, loginInfo, array3, "QueryTargetRptChrg");
                        // 将图像添加到当前屏幕
                        linear_chart.addView(chartTrendView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case 3:
                    progress.setVisibility(View.GONE);
                    tv_notice.setText("未获取到相关数据");
                    break;
                case 4:
                    progress2.setVisibility(View.GONE);
                    linear_chart2.removeAllViews();
                    // Renders array5 with no login info. Unlike the trend chart, this call is not
                    // wrapped in a try block.
                    ChartUtil cha = new ChartUtil();
                    View view = cha.executeView(HomeManagerActivity.this, null, array5,
                            "IncomingChage");
                    linear_chart2.addView(view);
                    break;
                case 5:
                    progress2.setVisibility(View.GONE);
                    tv_notice2.setText("未获取到相关数据");
                    break;
                case 7:
                    ToastUtil.showShortToast(getApplicationContext(), "未获取到收入相关数据!");
                    break;
                default:
                    break;
            }
        }
    };

    // 欠费数据及签到处理
    Handler oweHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message to this handler closes the sign-in dialog if it is showing, including
            // the owed-fee replies. signToday relies on this, because its success (4) and failure
            // (5) replies both land here.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.cancel();
            }
            switch (msg.what) {
                case 1:
                    // The month captions are derived from the today field, not the clock. Starting
                    // from a copy of today, one month back gives currentdata and a second month
                    // back gives lastdata. Characters 4 and 5 of yyyyMMdd are the month. With
                    // today in March, the captions read 02 and 01; with today in January, Calendar
                    // rolls back to 12 and 11 of the previous year.
                    Calendar lastmonth = Calendar.getInstance();
                    // 当前日期 月
                    lastmonth.setTime(today.getTime());
                    lastmonth.add(Calendar.MONTH, -1);// 获取当前日期的上个月日期
                    String currentdata = new SimpleDateFormat("yyyyMMdd").format(lastmonth.getTime());
                    lastmonth.add(Calendar.MONTH, -1);// 获取当前日期的上个月日期
                    String lastdata = new SimpleDateFormat("yyyyMMdd").format(lastmonth.getTime());
                    // Each value is the string getImportantData copied from the first JSON object
                    // under the same key. A key missing from the JSON arrives as an empty string,
                    // so only the unit is shown.
                    amountsRecovered_s.setText(msg.getData().getString("theMonthRecoveryFee")
                            + "元");
                    amountsRate_s.setText(msg.getData().getString("theMonthRecoveryRate") + "%");
                    amountsRecovered_ls.setText(msg.getData().getString("lastMonthRecoveryFee")
                            + "元");
                    amountsRate_ls.setText(msg.getData().getString("lastMonthRecoveryRate") + "%");
                    addRecovered_ls.setText(msg.getData().getString("theYearNewOwe") + "元");
                    oewRate_ls.setText(msg.getData().getString("oweRate") + "%");
                    income_s.setText(msg.getData().getString("theMonthOwe") + "元");
                    last_s.setText(msg.getData().getString("lastMonthOwe") + "元");
                    total_s.setText(msg.getData().getString("theCumulativeOwe") + "元");
                    income_.setText("当月(" + currentdata.substring(4, 6) + ")月欠收");
                    last.setText("上月(" + lastdata.substring(4, 6) + ")月欠费");
                    break;
                case 7:
                    // 未找到相关数据
                    ToastUtil.showShortToast(getApplicationContext(), "未找到相关数据!");
                    // Code 7 (empty result or error) blanks every value and leaves the month
                    // captions with empty parentheses.
                    amountsRecovered_s.setText("");
                    amountsRate_s.setText("");
                    amountsRecovered_ls.setText("");
                    amountsRate_ls.setText("");
                    addRecovered_ls.setText("");
                    oewRate_ls.setText("");
                    income_s.setText("");
                    last_s.setText("");
                    total_s.setText("");
                    income_.setText("当月()月欠收");
                    last.setText("上月()月欠费");
                    break;
                // 查询是否签到
                case 3:
                    // Posted by queryTodayAppoint only after pointObj is set. Only "0" shows the
                    // sign-in icon; any other value, including a missing key read as an empty
                    // string, shows the signed-in icon.
                    String isSign = pointObj.optString("isSign");
                    if ("0".equals(isSign)) {
                        titleright.setImageResource(R.drawable.sign);
                    } else {
                        titleright.setImageResource(R.drawable.signdown);
                    }
                    break;
                case 4:
                    // 签到成功
                    titleright.setImageResource(R.drawable.signdown);
                    try {
                        pointObj.put("isSign", "1");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 5:
                    // Covers a ResultNum other than "1", an empty array, and an exception in
                    // signToday.
                    Toast.makeText(getApplicationContext(), "签到失败，请检查网络", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the layout must be set before init() can find the views, loginInfo must
        // be read before getLineData's thread reads it, and today must be set before
        // getImportantData's thread formats it. The fetches run in parallel, so their replies can
        // arrive in any order.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_manager_activity);
        isFromOther = false;
        isGongFang = false;
        initMenu(this, 0);
        init();
        loginInfo = getLoginInfo();
        statCycle = getStatCycleId();
        // stattody keeps the actual current date. today is then moved back one day, so the date
        // button and the owed-fee query start at yesterday; run on the first of a month, that
        // gives the last day of the previous month.
        today = Calendar.getInstance();
        stattody = new SimpleDateFormat("yyyyMMdd").format(today.getTime());
        today.add(Calendar.DAY_OF_MONTH, -1);
        tv_statCycle.setText(new SimpleDateFormat("yyyy-MM-dd").format(today.getTime()));
        // 管理者待办
        getWarnning();
        // 管理者业绩
        getPerformance();
        getAssessmentIncomeExplainData();
        getLineData();
        getImportantData();
        queryTodayAppoint();
    }

    private void init() {
        // Tapping the title icon signs in only when the status query has returned (pointObj is not
        // null) and reported "0". Otherwise the tap is ignored.
        titleright = (ImageView) findViewById(R.id.main_right);
        titleright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pointObj != null) {
                    String isSign = pointObj.optString("isSign");
                    if ("0".equals(isSign)) {
                        signToday();
                    }
                }
            }
        });
        main_opp = (ImageView) findViewById(R.id.main_opp);
        main_opp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(),
                        BusinessOpportunityListActivity.class);
                startActivity(intent);
            }
        });
        img_opp = (ImageView) findViewById(R.id.img_opp);
        img_opp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(),
                        BusinessOpportunityListActivity.class);
                startActivity(intent);
            }
        });
        img_bss = (ImageView) findViewById(R.id.img_bss);
        img_billing = (ImageView) findViewById(R.id.img_billing);
        img_obstacles = (ImageView) findViewById(R.id.img_obstacles);
        // The BSS and billing icons open SearchActivity with stype 1 or 2 and then finish this
        // activity, so Back does not return here. The obstacles icon opens ZqServiceActivity with
        // stype 3 and keeps this screen.
        img_bss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeManagerActivity.this, SearchActivity.class);
                intent.putExtra("stype", 1);
                startActivity(intent);
                finish();
            }
        });
        img_billing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeManagerActivity.this, SearchActivity.class);
                intent.putExtra("stype", 2);
                startActivity(intent);
                finish();
            }
        });
        img_obstacles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent(HomeManagerActivity.this, ZqServiceActivity.class);
                intent1.putExtra("stype", 3);
                startActivity(intent1);
            }
        });
        // 待办
        txt_warnning = (TextView) findViewById(R.id.txt_warnning);
        // 业绩
        txt_performance = (TextView) findViewById(R.id.txt_performance);
        // 收入
        txt_income = (TextView) findViewById(R.id.txt_income);
        // 欠费
        txt_owe = (TextView) findViewById(R.id.txt_owe);
        // 待办加载
        warnning = (LinearLayout) findViewById(R.id.warnning);
        // 业绩加载
        performance = (LinearLayout) findViewById(R.id.performance);
        // 收入加载
        income = (LinearLayout) findViewById(R.id.income);
        // 欠费加载
        owe = (LinearLayout) findViewById(R.id.owe);
        // 预警
        sum1 = (TextView) findViewById(R.id.sum1);
        sum2 = (TextView) findViewById(R.id.sum2);
        sum3 = (TextView) findViewById(R.id.sum3);
        sum4 = (TextView) findViewById(R.id.sum4);
        linear_sum1 = (LinearLayout) findViewById(R.id.linear_sum1);
        linear_sum2 = (LinearLayout) findViewById(R.id.linear_sum2);
        linear_sum3 = (LinearLayout) findViewById(R.id.linear_sum3);
        linear_sum4 = (LinearLayout) findViewById(R.id.linear_sum4);
        // The four warning rows and, below, the four performance rows are all dispatched through
        // onClick by view id.
        linear_sum1.setOnClickListener(this);
        linear_sum2.setOnClickListener(this);
        linear_sum3.setOnClickListener(this);
        linear_sum4.setOnClickListener(this);

        // 经营业绩
        psum1 = (TextView) findViewById(R.id.psum1);
        psum2 = (TextView) findViewById(R.id.psum2);
        psum3 = (TextView) findViewById(R.id.psum3);
        psum4 = (TextView) findViewById(R.id.psum4);
        linear_psum1 = (LinearLayout) findViewById(R.id.linear_psum1);
        linear_psum2 = (LinearLayout) findViewById(R.id.linear_psum2);
        linear_psum3 = (LinearLayout) findViewById(R.id.linear_psum3);
        linear_psum4 = (LinearLayout) findViewById(R.id.linear_psum4);
        linear_psum1.setOnClickListener(this);
        linear_psum2.setOnClickListener(this);
        linear_psum3.setOnClickListener(this);
        linear_psum4.setOnClickListener(this);

        // 月收入
        linear_oncome = (RelativeLayout) findViewById(R.id.linear_oncome);
        txt_monthincome = (TextView) findViewById(R.id.txt_monthincome);
        progress = (ProgressBar) findViewById(R.id.progress);
        progress2 = (ProgressBar) findViewById(R.id.progress2);
        linear_chart = (LinearLayout) findViewById(R.id.linear_chart);
        linear_chart2 = (LinearLayout) findViewById(R.id.linear_chart2);
        tv_notice = (TextView) findViewById(R.id.tv_notice);
        tv_notice2 = (TextView) findViewById(R.id.tv_notice2);
        linear_oncome.setOnClickListener(this);

        // 欠收
        columun_zero = (RelativeLayout) findViewById(R.id.columun_zero);
        // 查询日期
        tv_statCycle = (Button) findViewById(R.id.tv_statCycle);
        income_ = (TextView) findViewById(R.id.income_);
        income_s = (TextView) findViewById(R.id.income_s);
        amountsRecovered_s = (TextView) findViewById(R.id.amountsRecovered_s);
        amountsRate_s = (TextView) findViewById(R.id.amountsRate_s);
        last = (TextView) findViewById(R.id.last);
        last_s = (TextView) findViewById(R.id.last_s);
        amountsRecovered_ls = (TextView) findViewById(R.id.amountsRecovered_ls);
        amountsRate_ls = (TextView) findViewById(R.id.amountsRate_ls);
        total_s = (TextView) findViewById(R.id.total_s);
        addRecovered_ls = (TextView) findViewById(R.id.addRecovered_ls);
        oewRate_ls = (TextView) findViewById(R.id.oewRate_ls);

        // The date button, the owed-fee row and the four tab labels also share onClick.
        tv_statCycle.setOnClickListener(this);
        columun_zero.setOnClickListener(this);
        txt_warnning.setOnClickListener(this);
        txt_performance.setOnClickListener(this);
        txt_income.setOnClickListener(this);
        txt_owe.setOnClickListener(this);
    }

    // 查询是否签到
    private void queryTodayAppoint() {
        // Sends today's date (from DateUtils), the latn id and the staff id, each passed through
        // DesUtils.toStringJCE, in the query string. The handler is notified (code 3) only for a
        // non-empty result. An empty result or an exception posts nothing, so pointObj stays null
        // and icon taps are ignored.
        new Thread() {
            public void run() {
                super.run();
                String statCycleId = DateUtils.getUserDate("yyyyMMdd");
                try {
                    DesUtils desUtil = new DesUtils();
                    String latnId = desUtil.toStringJCE(getLatnId());
                    String date = desUtil.toStringJCE(statCycleId);
                    String staffIDTemp = desUtil.toStringJCE(getStaffID());
                    String body = getBody("JSONUserArriveServlet?QType=queryMyPoints&latnId="
                            + latnId + "&stat_cycle_id=" + date + "&staff_id=" + staffIDTemp);
                    Log.d("body", body);
                    pointArray = new JSONArray(body);
                    if (pointArray.length() > 0) {
                        pointObj = pointArray.getJSONObject(0);
                        Message msg = new Message();
                        msg.what = 3;
                        oweHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    // 当天签到
    private void signToday() {
        // The dialog is shown on the calling thread before the request starts. oweHandler cancels
        // it when the reply code 4 or 5 arrives.
        showLoadSignProgressDialog();
        new Thread() {
            @Override
            public void run() {
                super.run();
                String resultNum = null;
                try {
                    String body = getBody("IMCss?QType=I&sqlName=insertMyPointsByDay");
                    Log.d("body", body);
                    JSONArray array = new JSONArray(body);
                    if (array.length() > 0) {
                        JSONObject o = new JSONArray(body).getJSONObject(0);
                        resultNum = o.optString("ResultNum");
                        // Only ResultNum "1" counts as success; any other value, including a
                        // missing key, reports failure. An empty array or an exception also
                        // reports failure.
                        if ("1".equals(resultNum)) {
                            Message msg = new Message();
                            msg.what = 4;
                            oweHandler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            msg.what = 5;
                            oweHandler.sendMessage(msg);
                        }
                    } else {
                        // An empty result is reported as failure, the same as a ResultNum other
                        // than "1".
                        oweHandler.sendEmptyMessage(5);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A network or parse error must still post code 5, or the sign-in dialog would
                    // stay open.
                    oweHandler.sendEmptyMessage(5);
                }
            }
        }.start();
    }

    /** 显示签到等待框 */
    public void showLoadSignProgressDialog() {
        // Replaces the inherited progressDialog field, which oweHandler checks and cancels.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("签到中...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.columun_zero:
                // Opens the owed-fee list for the month before today, formatted as yyyyMM. With
                // today in January this becomes December of the previous year.
                Intent owe = new Intent(this, OweListActivity.class);
                // 获取当前日期
                Calendar lastmonth = Calendar.getInstance();
                lastmonth.setTime(today.getTime());
                lastmonth.add(Calendar.MONTH, -1);// 获取当前日期的上个月日期
                String mymonth = new SimpleDateFormat("yyyyMM").format(lastmonth.getTime());
                owe.putExtra("statCycle", mymonth);
                startActivity(owe);
                break;

            case R.id.tv_statCycle:
                // 获取当前日期
                int year = today.get(Calendar.YEAR);

                int month = today.get(Calendar.MONTH);// 属于Calendar的常量
                int day_of_month = today.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog datePickerDialog = new DatePickerDialog(HomeManagerActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                    int dayOfMonth) {
                                // The chosen date overwrites today, so both the next owed-fee
                                // query and its month captions follow it. Only the owed-fee panel
                                // is cleared and reloaded; the other panels keep their data.
                                today.set(year, monthOfYear, dayOfMonth);
                                tv_statCycle.setText(new SimpleDateFormat("yyyy-MM-dd").format(today
                                        .getTime()));
                                amountsRecovered_s.setText("");
                                amountsRate_s.setText("");
                                amountsRecovered_ls.setText("");
                                amountsRate_ls.setText("");
                                addRecovered_ls.setText("");
                                oewRate_ls.setText("");
                                income_s.setText("");
                                last_s.setText("");
                                total_s.setText("");
                                income_.setText("当月()月欠收");
                                last.setText("上月()月欠费");
                                getImportantData();
                            }
                        }, year, month, day_of_month);
                datePickerDialog.show();
                break;
            case R.id.txt_warnning:
                // The active tab's label turns white and the others get the second color. Exactly
                // one of the four panels is made visible.
                txt_warnning.setTextColor(Color.parseColor("#ffffff"));
                txt_performance.setTextColor(Color.parseColor("#78a8d8"));
                txt_income.setTextColor(Color.parseColor("#78a8d8"));
                txt_owe.setTextColor(Color.parseColor("#78a8d8"));
                warnning.setVisibility(View.VISIBLE);
                performance.setVisibility(View.GONE);
                this.income.setVisibility(View.GONE);
                this.owe.setVisibility(View.GONE);
                // The warning panel is fetched again only when array1 is null or empty, so a tab
                // whose last query returned nothing retries each time it is opened.
                if (array1 == null || array1.length() <= 0) {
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
                this.income.setVisibility(View.GONE);
                this.owe.setVisibility(View.GONE);
                if (array2 == null || array2.length() <= 0) {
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
                this.income.setVisibility(View.VISIBLE);
                this.owe.setVisibility(View.GONE);
                // The trend chart reloads when array3 is null or empty, and the change chart when
                // array5 is. getChartData is not called from onCreate, so the change chart first
                // loads here. When both arrays are empty, the monthly income query runs twice.
                if (array3 == null || array3.length() <= 0) {
                    progress.setVisibility(View.VISIBLE);
                    tv_notice.setText("图表加载中。。。");
                    txt_monthincome.setText("月收入：元");
                    getAssessmentIncomeExplainData();
                    getLineData();
                }
                if (array5 == null || array5.length() <= 0) {
                    progress2.setVisibility(View.VISIBLE);
                    tv_notice2.setText("图表加载中。。。");
                    getAssessmentIncomeExplainData();
                    getChartData();
                }
                break;
            case R.id.txt_owe:
                txt_warnning.setTextColor(Color.parseColor("#78a8d8"));
                txt_performance.setTextColor(Color.parseColor("#78a8d8"));
                txt_income.setTextColor(Color.parseColor("#78a8d8"));
                txt_owe.setTextColor(Color.parseColor("#ffffff"));
                warnning.setVisibility(View.GONE);
                performance.setVisibility(View.GONE);
                this.income.setVisibility(View.GONE);
                this.owe.setVisibility(View.VISIBLE);
                // array4 is null or empty only when no owed-fee data has arrived, so the values
                // are blanked before the retry.
                if (array4 == null || array4.length() <= 0) {
                    amountsRecovered_s.setText("");
                    amountsRate_s.setText("");
                    amountsRecovered_ls.setText("");
                    amountsRate_ls.setText("");
                    addRecovered_ls.setText("");
                    oewRate_ls.setText("");
                    income_s.setText("");
                    last_s.setText("");
                    total_s.setText("");
                    income_.setText("当月()月欠收");
                    last.setText("上月()月欠费");
                    getImportantData();
                }
                break;
            // Each warning row opens its own list screen, and the performance rows below do the
            // same.
            case R.id.linear_sum1:
                Intent wintent1 = new Intent(getApplicationContext(), DueToProductActivity.class);
                startActivity(wintent1);
                break;
            case R.id.linear_sum2:
                Intent wintent2 = new Intent(getApplicationContext(), CostDownProductActivity.class);
                startActivity(wintent2);
                break;
            case R.id.linear_sum3:
                Intent wintent3 = new Intent(getApplicationContext(), StopDownProductActivity.class);
                startActivity(wintent3);
                break;
            case R.id.linear_sum4:
                Intent wintent4 = new Intent(getApplicationContext(), TearDownProductActivity.class);
                startActivity(wintent4);
                break;

            case R.id.linear_psum1:
                Intent i1 = new Intent(this, DayDevelopActivity.class);
                startActivity(i1);
                break;
            case R.id.linear_psum2:
                Intent i2 = new Intent(this, MonthDevelopActivity.class);
                startActivity(i2);
                break;
            // Both landing rows open the change-detail screen and differ only in if_in_out ("1" or
            // "3"). They pass stattody, the real current date, not the picked date.
            case R.id.linear_psum3:
                Intent i3 = new Intent(this, ManagerChangeDetailActivity.class);
                i3.putExtra("if_in_out", "1");
                i3.putExtra("statCycleId", stattody);
                startActivity(i3);
                break;
            case R.id.linear_psum4:
                Intent i4 = new Intent(this, ManagerChangeDetailActivity.class);
                i4.putExtra("if_in_out", "3");
                i4.putExtra("statCycleId", stattody);
                startActivity(i4);
                break;
            case R.id.linear_oncome:
                Intent income = new Intent(this, InComingListActivity.class);
                startActivity(income);
                break;
            default:
                break;
        }
    }

    // 获取月收入
    private void getAssessmentIncomeExplainData() {
        // Sends the area id, the latn id and the statCycle field, and forwards only monthFeeValue
        // from the first object with code 1. An empty array or any exception sends code 7. The
        // parsed array is not kept, so the income tab's array checks do not depend on this query.
        new Thread() {
            public void run() {
                super.run();
                try {
                    String body = getBody("JSONOverallRevenue?queryType=QOverallAssessmentIncomeExplain"
                            + "&areaId=" + getAreaID()
                            + "&latnId="
                            + getLatnId()
                            + "&statcycleId=" + statCycle);
                    Log.d("body", body);
                    JSONArray array = new JSONArray(body);
                    if (array.length() > 0) {
                        Bundle sendData = new Bundle();
                        JSONObject o = (JSONObject) array.get(0);
                        String monthFeeValue = o.optString("monthFeeValue");
                        sendData.putString("monthFeeValue", monthFeeValue);
                        Message msg = new Message();
                        msg.setData(sendData);
                        msg.what = 1;
                        IncomeHandler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = 7;
                        IncomeHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 7;
                    IncomeHandler.sendMessage(msg);
                }
            }
        }.start();
    }

    // 获取收入变化图形
    private void getChartData() {
        // The local statCycle shadows the field and is read again from getStatCycleId() on this
        // thread. array5 is assigned before its length is checked, so an empty reply is cached as
        // empty and the next income tab tap retries.
        new Thread() {
            public void run() {
                super.run();
                try {
                    String statCycle = getStatCycleId();
                    String body = getBody("JSONOperatorRresponsibilityServlet?QType=incomeChange"
                            + "&areaId=" + getAreaID()
                            + "&latnId="
                            + getLatnId()
                            + "&statCycle=" + statCycle + "&sType=ios&type=1");
                    array5 = new JSONArray(body);
                    if (array5.length() > 0) {
                        Message msg = new Message();
                        msg.what = 4;
                        IncomeHandler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = 5;
                        IncomeHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 5;
                    IncomeHandler.sendMessage(msg);
                }
            }
        }.start();
    }

    // 获取收入趋势数据
    private void getLineData() {

        new Thread() {
            public void run() {
                super.run();
                try {
                    // Unlike the other queries, this one takes the area and latn ids from
                    // loginInfo, which onCreate must set before this thread runs. It sends
                    // statCycle as endStatSycle and caches the reply in array3.
                    String body = getBody("JSONOverallRevenue?queryType=QueryTargetRptChrg&"
                            + "areaId="
                            + loginInfo.getAreaID() + "&latnId="
                            + loginInfo.getLatnID()
                            + "&endStatSycle=" + statCycle);
                    Log.d("body", body);
                    array3 = new JSONArray(body);
                    if (array3.length() > 0) {
                        Message msg = new Message();
                        msg.what = 2;
                        IncomeHandler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = 3;
                        IncomeHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 3;
                    IncomeHandler.sendMessage(msg);
                }
            }
        }.start();
    }

    // 查询欠费欠收重要指标
    private void getImportantData() {
        // today is formatted when the thread runs, so a date just picked is used. The nine values
        // of the first object are copied into the Bundle under the same keys oweHandler reads.
        // Code 1 means data arrived, and code 7 means an empty result or an exception.
        new Thread() {
            public void run() {
                super.run();
                String statCycle = new SimpleDateFormat("yyyyMMdd").format(today.getTime());
                try {
                    String body = getBody("JSONOperatorRresponsibilityServlet?QType=Q_OperResponsibility&"
                            + "dimsId="
                            + getAreaID()
                            + "&latnId="
                            + getLatnId()
                            + "&statcycleId=" + statCycle + "&sqlName=queryOweKeyAnalysis&sType=ios");
                    Log.d("body", body);
                    array4 = new JSONArray(body);
                    if (array4.length() > 0) {
                        Bundle sendData = new Bundle();
                        JSONObject obj = (JSONObject) array4.get(0);
                        sendData.putString("oweRate", obj.optString("oweRate"));
                        sendData.putString("theMonthRecoveryFee",
                                obj.optString("theMonthRecoveryFee"));
                        sendData.putString("theYearNewOwe", obj.optString("theYearNewOwe"));
                        sendData.putString("lastMonthOwe", obj.optString("lastMonthOwe"));
                        sendData.putString("theCumulativeOwe", obj.optString("theCumulativeOwe"));
                        sendData.putString("theMonthOwe", obj.optString("theMonthOwe"));
                        sendData.putString("lastMonthRecoveryRate",
                                obj.optString("lastMonthRecoveryRate"));
                        sendData.putString("theMonthRecoveryRate",
                                obj.optString("theMonthRecoveryRate"));
                        sendData.putString("lastMonthRecoveryFee",
                                obj.optString("lastMonthRecoveryFee"));
                        Message msg = new Message();
                        msg.setData(sendData);
                        msg.what = 1;
                        oweHandler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = 7;
                        oweHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 7;
                    oweHandler.sendMessage(msg);
                }
            }
        }.start();
    }

    // 查询管理者待办
    private void getWarnning() {
        // statCycleId is the current month (yyyyMM) from a fresh Calendar, independent of the
        // today field. The statCycle field is sent alongside it. The first object's sum1 to sum4
        // go to WarnningHandler.
        new Thread() {
            public void run() {
                super.run();
                // 当前日期 月
                Calendar mydata = Calendar.getInstance();
                String statCycleId = new SimpleDateFormat("yyyyMM").format(mydata.getTime());
                try {
                    String body = getBody("IMCss?sqlName=MyWarning&" + "areaId=" + getAreaID()
                            + "&latnId=" + getLatnId() + "&statCycle=" + statCycle
                            + "&statCycleId=" + statCycleId);
                    Log.d("body", body);
                    array1 = new JSONArray(body);
                    if (array1.length() > 0) {
                        JSONObject obj = (JSONObject) array1.get(0);
                        Bundle data = new Bundle();
                        data.putString("sum1", obj.optString("sum1"));
                        data.putString("sum2", obj.optString("sum2"));
                        data.putString("sum3", obj.optString("sum3"));
                        data.putString("sum4", obj.optString("sum4"));
                        Message msg = new Message();
                        msg.setData(data);
                        msg.what = 1;
                        WarnningHandler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = 7;
                        WarnningHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 7;
                    WarnningHandler.sendMessage(msg);
                }
            }
        }.start();
    }

    // 查询管理者业绩
    private void getPerformance() {
        // Both dates come from a fresh Calendar, the current day as yyyyMMdd and the current month
        // as yyyyMM, so this query ignores the picked date and the statCycle field. The first
        // object's sum1 to sum4 go to PerHandler.
        new Thread() {
            public void run() {
                super.run();
                // 当前日期 日
                Calendar mydata = Calendar.getInstance();
                String statCycleId = new SimpleDateFormat("yyyyMMdd").format(mydata.getTime());
                // 当前日期 月
                String statcurrent = new SimpleDateFormat("yyyyMM").format(mydata.getTime());
                try {
                    String body = getBody("IMCss?sqlName=MyPerformance&" + "areaId=" + getAreaID()
                            + "&latnId=" + getLatnId() + "&statCycle=" + statcurrent
                            + "&statCycleId=" + statCycleId);
                    Log.d("body", body);
                    array2 = new JSONArray(body);
                    if (array2.length() > 0) {
                        JSONObject obj = (JSONObject) array2.get(0);
                        Bundle data = new Bundle();
                        data.putString("sum1", obj.optString("sum1"));
                        data.putString("sum2", obj.optString("sum2"));
                        data.putString("sum3", obj.optString("sum3"));
                        data.putString("sum4", obj.optString("sum4"));
                        Message msg = new Message();
                        msg.setData(data);
                        msg.what = 1;
                        PerHandler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = 7;
                        PerHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 7;
                    PerHandler.sendMessage(msg);
                }
            }
        }.start();
    }

}
