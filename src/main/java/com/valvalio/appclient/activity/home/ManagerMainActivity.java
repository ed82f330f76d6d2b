/*
 * Shows a manager's home dashboard: a greeting, a completion progress bar and labels for one
 * chosen business dimension, and a chart area that switches between a comparison bar chart and a
 * trend line chart. Data is fetched on worker threads (setMainData, setBarChart, setLineChart),
 * which write instance fields and then post a message code to mHandler. The handler redraws the
 * views on the main thread and writes the values to the inherited settings preferences under
 * "home_" keys. On the next start, initGetData redraws from those cached keys and only fetches
 * what is missing. Picking a new dimension clears the cache and refetches. Horizontal flings open
 * the search or main menu screens.
 */
package com.valvalio.appclient.activity.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.admin.LoginActivity;
import com.valvalio.appclient.admin.MainMenuActivity;
import com.valvalio.appclient.admin.SearchActivity;
import com.valvalio.appclient.aid.ExitApplication;
import com.valvalio.appclient.control.AverageTemperatureChart;
import com.valvalio.appclient.control.IDemoChart;
import com.valvalio.appclient.control.MobileTokenProcessBar;
import com.valvalio.appclient.control.SalesStackedBarChart;
import com.valvalio.appclient.domain.LoginInfo;
import com.valvalio.appclient.tools.ApplicationGlobal;
import com.valvalio.appclient.tools.StringUtil;
import com.valvalio.appclient.tools.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 客户经理主页
 */

public class ManagerMainActivity extends JSONWadeActivity implements
		OnTouchListener
{
	/**
	 * Alpha animation loaded in init and played on chartComp when a chart is rebuilt from cached
	 * JSON rather than fetched.
	 */
	private Animation animation;
	// 客户经理
	private String target = "本年目标";
	/**
	 * Numeric string from the "fourKey" value or from the cache; the handler parses it with
	 * Double.parseDouble, so it must hold a number by the time message 1 or 3 is handled.
	 */
	private String completionRate = "";
	private String progress = "";
	/**
	 * Numeric deviation string once loaded; parsed with Double.valueOf to choose red or green, and
	 * shown followed by "%".
	 */
	private String deviationRate = "%";
	private String monthCompleted = "";
	private String yearCompleted = "";

	/**
	 * Display forms of completionRate and deviationRate with their suffixes, cached alongside the
	 * raw values.
	 */
	private String t_completionRate = "";
	private String t_deviationRate = "";
	// 趋势
	private JSONArray lineArray;
	/**
	 * Rows for the stacked bar chart, filled either by the setBarChart worker or by parsing the
	 * cached "home_barArray" string.
	 */
	private JSONArray barArray;

	/**
	 * Fed by onTouch from layout_gesture; its listener turns horizontal flings into navigation.
	 */
	GestureDetector gestureDetector;

	private View chartCompView;
	private String selectName = "";
	private ProgressBar progressBar2;
	/**
	 * Chart container width measured in message 1 and cached as "home_m_width", so message 3 can
	 * reuse it when redrawing from cache.
	 */
	private int m_width = 0;
	private Button search_button;
	private LinearLayout chartComp;
	/**
	 * Query type for the summary request. A value ending in "Fee" switches the unit and label
	 * prefixes in setMainData and shows the month label in ser_tv6.
	 */
	private String QType;
	/**
	 * Query type for the trend line request. It is set with each dimension but only fetched when
	 * the trend tab is tapped and no cached line data exists.
	 */
	private String lineQType;
	/**
	 * Holds the cached "home_QType" only to decide whether initGetData can redraw from cache.
	 */
	private String t_QType;

	// 登录信息
	private LoginInfo loginInfo;
	/**
	 * Created in onCreate on the main thread, so it is bound to the main looper. Messages from the
	 * worker threads are therefore handled where views may be touched. Codes: 1 summary, 2 bar
	 * chart, 3 cached progress bar, 4 line chart, 7 no data.
	 */
	private Handler mHandler;
	private TextView tv_title;
	/**
	 * Summary labels: completion rate, yearly total, target, time progress, deviation, and monthly
	 * value.
	 */
	private TextView ser_tv1;
	private TextView ser_tv2;
	private TextView ser_tv3;
	private TextView ser_tv4;
	private TextView ser_tv5;
	private TextView ser_tv6;

	private TextView tv_landscape;
	private TextView tv_trend;

	private View chartTrendView;
	private LinearLayout layout_gesture;

	/**
	 * Query type for the comparison bar request, paired with lineQType for the same dimension.
	 */
	private String barQType;

	private RelativeLayout imageView_show;
	private RelativeLayout imageView_home;
	private RelativeLayout imageView_search;
	private RelativeLayout imageView_more;

	private ImageView iv_home_l;
	private ImageView iv_home_r;
	private ImageView iv_search_l;
	private ImageView iv_search_r;
	private ImageView iv_set_l;
	private ImageView iv_set_r;
	private ImageView iv_show_l;
	private ImageView iv_show_r;
	private ImageView iv_home_z_c;
	private LinearLayout iv_home_z;
	private ImageView iv_search_z_c;
	private LinearLayout iv_search_z;
	private ImageView iv_set_z_c;
	private LinearLayout iv_set_z;
	private ImageView iv_show_z_c;
	private LinearLayout iv_show_z;
/**
 * Container that hosts the MobileTokenProcessBar; emptied before each redraw.
 */
private RelativeLayout chart;
	/**
	 * Builds the screen, wires the handler and listeners, then calls initGetData to fill the
	 * dashboard from cache or the network. Any exception inside the try is swallowed, but the
	 * gesture setup after it still runs.
	 */
	@Override
	public void onCreate(Bundle icicle)
	{
		try
		{
			super.onCreate(icicle);
			ExitApplication.getInstance().addActivity(this); // 将本Activity添加到容器中
			setContentView(R.layout.manager_main);
			setProgressBarVisibility(true);
			// Only starts the login screen; onCreate does not return here, so this screen is still
			// built underneath it.
			if (!isLogin())
			{
				Intent mIntent = new Intent(ManagerMainActivity.this,
						LoginActivity.class);
				startActivity(mIntent);
			}
			// 实例化控件
			init();

			// 底部菜单初始化
			super.initMenu(this, 0);

			// 获得登陆信息
			loginInfo = getLoginInfo();

			// 获得客户经理姓名
			String staffName = settings.getString("staffName", "");
			// Greeting built from the cached "staffName" preference, padded with spaces on both
			// sides.
			TextView tv_staffName = (TextView) findViewById(R.id.main_Tv);
			tv_staffName.setTextColor(Color.WHITE);
			tv_staffName.setText("   " + staffName + " 经理 " + "你好" + "  ");

			// The dialog's which index is looked up in this array, so its order must match the
			// order of the maps added to list below.
			final String[] select = new String[] { "业务收入", "移动发展", "3G发展",
					"itv发展", "宽带发展" };
			// One map per row with a single "title" key, bound by the SimpleAdapter to textView1
			// of each row layout.
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

			Map<String, Object> m0 = new HashMap<String, Object>();
			m0.put("title", "业务收入");
			list.add(m0);

			Map<String, Object> m1 = new HashMap<String, Object>();
			m1.put("title", "移动发展");
			list.add(m1);

			Map<String, Object> m2 = new HashMap<String, Object>();
			m2.put("title", "3G发展");
			list.add(m2);

			Map<String, Object> m3 = new HashMap<String, Object>();
			m3.put("title", "itv发展");
			list.add(m3);

			Map<String, Object> m4 = new HashMap<String, Object>();
			m4.put("title", "宽带发展");
			list.add(m4);
			search_button.setText("选择维度");
			// Runs on the main thread for every posted message code. Codes 1, 2, 4 and 7 come from
			// the fetch workers; code 3 comes from drawProcessBar.
			mHandler = new Handler()
					{
						@Override
						public void handleMessage(Message msg)
						{
							super.handleMessage(msg);
							// Dismissed for every message, including the no-data code 7, so a
							// failed or empty fetch still closes the dialog.
							progressDialog.dismiss();
							switch (msg.what)
							{
								case 1 :

									chart.removeAllViews();
									chart.setBackgroundResource(R.drawable.back_green);
									// Uses the container's live width. The value is cached so
									// message 3 can draw without measuring again.
									m_width = chart.getWidth();
									MobileTokenProcessBar mtp = new MobileTokenProcessBar(
													ManagerMainActivity.this,
													getMetricsWidth_());
									// Progress bar gets the whole-number part of the rate: "85.7"
									// becomes Math.floor(85.7) = 85.
									mtp.setProgress((int) Math.floor(Double
											.parseDouble(completionRate)));

									mtp.setM_width(m_width);
									chart.addView(mtp);

									SpannableString completionRateS = new SpannableString(
											completionRate + "%");
									t_completionRate = completionRate + "%";
									// Span end is one less than the text length, so only the
									// number is blue and the trailing "%" is not. For "85.5%",
									// length 5 gives the span 0..4.
									completionRateS
											.setSpan(
													new ForegroundColorSpan(
															Color.BLUE),
													0,
													(completionRate + "%")
															.length() - 1,
													Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
									ser_tv1.setText(completionRateS);
									ser_tv2.setText(yearCompleted);
									ser_tv3.setText(target);
									ser_tv4.setText(progress);

									// Only the sign matters here: negative deviation is drawn red
									// and zero or positive is drawn green.
									double deviationRateB = Double
											.valueOf(deviationRate);

									t_deviationRate = "偏离率：" + deviationRate
											+ "%";

									SpannableString ss = new SpannableString(
											"偏离率：" + deviationRate + "%");
									if (deviationRateB < 0)
									{

										// Span starts at 4, after the four-character label prefix,
										// and stops before "%". For deviationRate "-3.2" the text
										// has length 9 and the span 4..8 colors "-3.2".
										ss.setSpan(
												new ForegroundColorSpan(
														Color.RED),
												4,
												t_deviationRate.length() - 1,
												Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

									}
									else
									{
										ss.setSpan(
												new ForegroundColorSpan(
														Color.GREEN),
												4,
												t_deviationRate.length() - 1,
												Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

									}
									ser_tv5.setText(ss);

									// Monthly value is only meaningful for fee dimensions; other
									// dimensions show an empty label.
									if (QType.endsWith("Fee"))
										ser_tv6.setText(monthCompleted);
									else
										ser_tv6.setText("");

									// 将各项数据缓存
									SharedPreferences.Editor editor = settings
											.edit();
									// Caches the rendered values so initGetData can redraw without
									// a request. home_t_monthCompleted is the key initGetData
									// reads back into monthCompleted.
									editor.putString("home_completionRate",
											completionRate);
									editor.putString("home_t_completionRate",
											t_completionRate);
									editor.putString("home_yearCompleted",
											yearCompleted);
									editor.putString("home_target", target);
									editor.putString("home_progress", progress);
									editor.putString("home_deviationRate",
											deviationRate);
									editor.putString("home_t_deviationRate",
											t_deviationRate);
									editor.putString("home_t_monthCompleted",
											monthCompleted);
									editor.putString("home_QType", QType);
									editor.putString("home_selectName",
											selectName);
									// Width cached for message 3, which reads it back instead of
									// measuring.
									editor.putInt("home_m_width", m_width);
									editor.commit();

									break;
								// Bar data arrived. The spinner is hidden and the chart is rebuilt
								// from barArray and barQType, then both are cached so the
								// landscape tab can redraw without fetching.
								case 2 :
									chartComp.setVisibility(View.VISIBLE);
									progressBar2.setVisibility(View.GONE);
									chartComp.removeAllViews();
									try
									{
										IDemoChart salesStackedBarChart = new SalesStackedBarChart();
										chartCompView = salesStackedBarChart
												.executeView(
														ManagerMainActivity.this,
														loginInfo, barArray,
														barQType);
										// 缓存特殊类型的参数
										editor = settings.edit();
										editor.putString("home_barArray",
												barArray.toString());
										editor.putString("home_barQType",
												barQType);
										editor.commit();
										chartComp.addView(chartCompView);
									}
									catch (Exception e)
									{
										e.printStackTrace();
									}
									break;
								// Redraws the progress bar from cached fields. It uses the cached
								// width instead of measuring and does not touch the text labels.
								case 3 :

									chart.removeAllViews();
									chart.setBackgroundResource(R.drawable.back_green);
									m_width = settings.getInt("home_m_width", 0);
									MobileTokenProcessBar mtp_ = new MobileTokenProcessBar(
													ManagerMainActivity.this,
													getMetricsWidth_());
									mtp_.setProgress((int) Math.floor(Double
											.parseDouble(completionRate)));
									mtp_.setM_width(m_width);
									chart.addView(mtp_);
									break;
								// Line data arrived. It is drawn into the same chartComp container
								// as the bar chart, replacing it, and lineArray and lineQType are
								// cached for the trend tab.
								case 4 :
									chartComp.setVisibility(View.VISIBLE);
									progressBar2.setVisibility(View.GONE);
									chartComp.removeAllViews();
									try
									{
										IDemoChart averageTemperatureChart = new AverageTemperatureChart();
										chartTrendView = averageTemperatureChart
												.executeView(
														ManagerMainActivity.this,
														loginInfo, lineArray,
														lineQType);
										// 缓存特殊类型的参数
										editor = settings.edit();
										editor.putString("home_lineArray",
												lineArray.toString());
										editor.putString("home_lineQType",
												lineQType);
										editor.commit();
										chartComp.addView(chartTrendView);
									}
									catch (Exception e)
									{
										e.printStackTrace();
									}
									break;
								// Posted when a request returns an empty JSON array; only a toast
								// is shown and the current views stay as they are.
								case 7 :
									ToastUtil
											.showShortToast(
													ManagerMainActivity.this
															.getApplicationContext(),
													"未找到相关数据!");
									break;
							}
						}
					};

			// Must run after mHandler is assigned, because it may start workers that post to it.
			initGetData();

			final SimpleAdapter adapter = new SimpleAdapter(this, list,
					R.layout.manager_main_layout, new String[]{"title"},
					new int[]{R.id.textView1});

			// Opens a chooser of the five dimensions. Picking one clears the cache, resets both
			// tabs, hides the chart behind the spinner, and refetches summary and bar data for the
			// new dimension.
			search_button.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					new AlertDialog.Builder(ManagerMainActivity.this)
							.setTitle("请选择").setAdapter(adapter,
									new DialogInterface.OnClickListener()
									{
										public void onClick(
												DialogInterface dialog,
												int which)
										{
											search_button
													.setText(select[which]);
											tv_title.setText(select[which]);
											// Clears every cached key first, so the tabs and a
											// later restart cannot show data of the previous
											// dimension.
											cleanXmlData();
											tv_landscape
													.setTextColor(Color.WHITE);
											tv_landscape
													.setBackgroundResource(R.drawable.hengxiang01);
											tv_trend.setTextColor(Color.WHITE);
											tv_trend.setBackgroundResource(R.drawable.qushi01);
											chartComp.setVisibility(View.GONE);
											progressBar2
													.setVisibility(View.VISIBLE);
											selectName = select[which];
											// 将各项数据缓存
											SharedPreferences.Editor editor = settings
													.edit();
											// Written right after the clear, so the new selection
											// survives even before any data arrives.
											editor.putString(
													"home_selectName",
													selectName);
											editor.commit();
											// Each branch sets QType before setMainData, because
											// the worker thread reads QType when it builds the
											// URL. The trend and comparison types are set as a
											// matching set: the Trend and Comp suffixes on the
											// same base.
											if ("业务收入".equals(select[which]))
											{
												showLoadProgressDialog();
												QType = "serviceFee";
												setMainData();
												lineQType = "serviceFeeTrend";
												barQType = "serviceFeeComp";
												setBarChart();
											}
											else if ("移动发展"
													.equals(select[which]))
											{
												// 移动发展
												QType = "cdmaNew";
												showLoadProgressDialog();
												setMainData();
												lineQType = "cdmaNewTrend";
												barQType = "cdmaNewComp";
												setBarChart();
											}
											else if ("3G发展".equals(select[which]))
											{
												QType = "3GNew";
												showLoadProgressDialog();
												setMainData();
												lineQType = "3GNewTrend";
												barQType = "3GNewComp";
												setBarChart();
											}
											else if ("itv发展".equals(select[which]))
											{
												QType = "itvNew";
												showLoadProgressDialog();
												setMainData();
												lineQType = "itvNewTrend";
												barQType = "itvNewComp";
												setBarChart();
											}
											else if ("宽带发展"
													.equals(select[which]))
											{
												QType = "broadbandNew";
												showLoadProgressDialog();
												setMainData();
												lineQType = "broadbandNewTrend";
												barQType = "broadbandNewComp";
												setBarChart();
											}
										}
									}).show();
				}
			});

			// Shows the comparison bar chart. With no cached bar JSON it fetches; otherwise it
			// rebuilds from the cache with the fade animation. Exceptions are swallowed.
			tv_landscape.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					try
					{
						tv_landscape.setTextColor(Color.WHITE);
						tv_landscape.setBackgroundResource(R.drawable.hengxiang01);
						tv_trend.setTextColor(Color.WHITE);
						tv_trend.setBackgroundResource(R.drawable.qushi01);
						String t_barArray = settings.getString(
								"home_barArray", "");
						if (StringUtil.isEmpty(t_barArray))
						{
							chartComp.setVisibility(View.GONE);
							progressBar2.setVisibility(View.VISIBLE);
							setBarChart();
						}
						else
						{
							chartComp.removeAllViews();
							chartComp.startAnimation(animation);
							progressBar2.setVisibility(View.GONE);
							IDemoChart salesStackedBarChart = new SalesStackedBarChart();
							// The "[{}]" fallback is only reached if the key vanished after the
							// isEmpty check; it yields one empty row.
							barArray = new JSONArray(settings.getString(
									"home_barArray", "[{}]"));
							chartCompView = salesStackedBarChart
									.executeView(ManagerMainActivity.this,
											loginInfo, barArray, barQType);
							// 缓存特殊类型的参数
							final SharedPreferences.Editor editor = settings
									.edit();
							// Writes back the same values it just read, keeping "home_barQType" in
							// step with the current field.
							editor.putString("home_barArray",
									barArray.toString());
							editor.putString("home_barQType", barQType);
							editor.commit();
							chartComp.addView(chartCompView);
							chartComp.setVisibility(View.VISIBLE);


						}
					}
					catch (Exception e)
					{

					}

				}
			});

			// Same flow as the landscape tab but for the trend line chart. The 02 variant
			// backgrounds are applied to both tabs here, while the landscape tab and initial setup
			// use the 01 variants.
			tv_trend.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					try
					{
						tv_landscape.setTextColor(Color.WHITE);
						tv_landscape.setBackgroundResource(R.drawable.hengxiang02);
						tv_trend.setTextColor(Color.WHITE);
						tv_trend.setBackgroundResource(R.drawable.qushi02);
						String t_lineArray = settings.getString(
								"home_lineArray", "");
						if (StringUtil.isEmpty(t_lineArray))
						{
							chartComp.setVisibility(View.GONE);
							progressBar2.setVisibility(View.VISIBLE);
							setLineChart();
						}
						else
						{
							chartComp.removeAllViews();
							chartComp.startAnimation(animation);
							progressBar2.setVisibility(View.GONE);
							IDemoChart averageTemperatureChart = new AverageTemperatureChart();
							lineArray = new JSONArray(settings.getString(
									"home_lineArray", "[{}]"));
							chartTrendView = averageTemperatureChart
									.executeView(ManagerMainActivity.this,
											loginInfo, lineArray, lineQType);
							// 缓存特殊类型的参数
							final SharedPreferences.Editor editor = settings
									.edit();
							editor.putString("home_lineArray",
									lineArray.toString());
							editor.putString("home_lineQType", lineQType);
							editor.commit();
							chartComp.addView(chartTrendView);
							chartComp.setVisibility(View.VISIBLE);
						}
          }
					catch (Exception e)
					{

					}
				}
			});

		}
		catch (Exception e)
		{

		}

		// Created outside the try, so fling navigation is set up even if the earlier setup threw.
		gestureDetector = new GestureDetector(
				new GestureDetector.SimpleOnGestureListener()
				{

					public boolean onFling(MotionEvent e1, MotionEvent e2,
							final float velocityX, final float velocityY)
					{
						// Threshold uses integer division: on a 1080-pixel-wide display a fling
						// must travel more than 1080 / 7 = 154 pixels.
						int displayWidth = getWindowManager()
								.getDefaultDisplay().getWidth();
						// 从左往右滑动超过屏幕宽度的七分之一时打开查询页
						if (e2.getX() - e1.getX() > (displayWidth / 7))
						{
							Intent mIntent = new Intent(
									ManagerMainActivity.this, SearchActivity.class);
							startActivity(mIntent);
							overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
						}
						// 从右往左滑动超过屏幕宽度的七分之一时打开主菜单
						if (e1.getX() - e2.getX() > (displayWidth / 7))
						{
							Intent mIntent = new Intent(
									ManagerMainActivity.this,
									MainMenuActivity.class);
							startActivity(mIntent);
							overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						}
						// Both checks are separate ifs and the result of the superclass call is
						// returned, so the fling is not reported as consumed here.
						return super.onFling(e1, e2, velocityX, velocityY);
					}
				});

		layout_gesture.setOnTouchListener(this);
		// Long-clickable makes the view consume ACTION_DOWN even when the detector returns false,
		// so the rest of the gesture still reaches onTouch and onFling can fire.
		layout_gesture.setLongClickable(true);
	}

	/**
	 * Restores the dashboard from cached "home_" keys, falling back to the first dimension and
	 * fetching only what the cache lacks. Any failure is printed and the method returns with
	 * whatever was drawn.
	 */
	private void initGetData()
	{

		try
		{
			String t_selectName = settings.getString("home_selectName", "");
			// First run, or run after cleanXmlData, defaults to the first dimension and stores it
			// so later starts restore it.
			if (StringUtil.isEmpty(t_selectName))
			{
				selectName = "业务收入";
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("home_selectName", selectName);
				editor.commit();
			}
			else
			{
				selectName = t_selectName;
			}
			tv_title.setText(selectName);
			search_button.setText(selectName);
			tv_landscape.setTextColor(Color.WHITE);
			tv_landscape.setBackgroundResource(R.drawable.hengxiang01);
			tv_trend.setTextColor(Color.WHITE);
			tv_trend.setBackgroundResource(R.drawable.qushi01);

			t_QType = settings.getString("home_QType", "");
			// No cached summary means a fetch: the dialog is shown and setMainData posts message 1
			// or 7, either of which dismisses it.
			if (StringUtil.isEmpty(t_QType))
			{
				QType = "serviceFee";
				showLoadProgressDialog();
				setMainData();
			}
			else
			{
				// Cached path repeats the text rendering of message 1 directly, while the progress
				// bar goes through message 3.
				QType = settings.getString("home_QType", "");
				target = settings.getString("home_target", "");
				completionRate = settings.getString("home_completionRate", "");
				progress = settings.getString("home_progress", "");
				deviationRate = settings.getString("home_deviationRate", "");
				monthCompleted = settings.getString("home_t_monthCompleted", "");
				yearCompleted = settings.getString("home_yearCompleted", "");

				t_deviationRate = settings.getString("home_t_deviationRate", "");
				t_completionRate = settings.getString("home_t_completionRate", "");
				// The dialog is shown before drawProcessBar, and message 3 later dismisses it.
				showLoadProgressDialog();
				drawProcessBar();
				SpannableString completionRateS = new SpannableString(
						completionRate + "%");
				t_completionRate = completionRate + "%";
				completionRateS
						.setSpan(new ForegroundColorSpan(Color.BLUE), 0,
								(completionRate + "%").length() - 1,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ser_tv1.setText(completionRateS);
				ser_tv2.setText(yearCompleted);
				ser_tv3.setText(target);
				ser_tv4.setText(progress);

				double deviationRateB = Double.valueOf(deviationRate);

				t_deviationRate = "偏离率：" + deviationRate + "%";

				SpannableString ss = new SpannableString("偏离率：" + deviationRate
						+ "%");
				if (deviationRateB < 0)
				{
					ss.setSpan(new ForegroundColorSpan(Color.RED), 4,
							t_deviationRate.length() - 1,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				else
				{
					ss.setSpan(new ForegroundColorSpan(Color.GREEN), 4,
							t_deviationRate.length() - 1,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				ser_tv5.setText(ss);
				if (QType.endsWith("Fee"))
					ser_tv6.setText(monthCompleted);
				else
					ser_tv6.setText("");
			}
			chartComp.removeAllViews();
			// Only the line query type is restored; the line chart itself is drawn when the trend
			// tab is tapped.
			String t_lineQType = settings.getString("home_lineQType", "");
			if (StringUtil.isEmpty(t_lineQType))
			{
				lineQType = "serviceFeeTrend";
			}
			else
			{
				lineQType = t_lineQType;
			}


			String t_barQType = settings.getString("home_barQType", "");
			if (StringUtil.isEmpty(t_barQType))
			{
				barQType = "serviceFeeComp";
				// No cached bar data, so it fetches with the default type. Otherwise the chart is
				// rebuilt from the cached JSON below without a request.
				setBarChart();
			}
			else
			{
				barQType = t_barQType;
				chartComp.setVisibility(View.VISIBLE);
				progressBar2.setVisibility(View.GONE);
				chartComp.removeAllViews();
				barArray = new JSONArray(settings.getString("home_barArray",
						"[{}]"));
				IDemoChart salesStackedBarChart = new SalesStackedBarChart();
				chartCompView = salesStackedBarChart.executeView(
						ManagerMainActivity.this, loginInfo, barArray,
						barQType);

				chartComp.addView(chartCompView);
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Looks up the views and loads the fade animation. It must run before any method that touches
	 * these fields.
	 */
	public void init()
	{
		search_button = (Button) findViewById(R.id.search_button1);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_landscape = (TextView) findViewById(R.id.tv_landscape);
		tv_trend = (TextView) findViewById(R.id.tv_trend);

		ser_tv1 = (TextView) findViewById(R.id.service_textView1);
		ser_tv2 = (TextView) findViewById(R.id.service_textView2);
		ser_tv3 = (TextView) findViewById(R.id.service_textView3);
		ser_tv4 = (TextView) findViewById(R.id.service_textView4);
		ser_tv5 = (TextView) findViewById(R.id.service_textView5);
		ser_tv6 = (TextView) findViewById(R.id.service_textView6);

		chartComp = (LinearLayout) findViewById(R.id.chartComp);
		progressBar2 = (ProgressBar) findViewById(R.id.progressBar2);

		chart = (RelativeLayout) findViewById(R.id.ser_progressBar1);

		layout_gesture = (LinearLayout) findViewById(R.id.layout_gesture);

		animation = AnimationUtils.loadAnimation(this, R.anim.alpha);
	}

	/**
	 * Fetches the summary for QType on a worker thread, builds the label strings in the shared
	 * fields, and posts message 1 per row or 7 if empty. Exceptions are only printed, so a failed
	 * request posts nothing.
	 */
	private void setMainData()
	{
		new Thread()
		{
			public void run()
			{
				super.run();
				try
				{

					// Labels are reset before each fetch, because the loop below appends values to
					// these prefixes.
					target = "年目标：";
					completionRate = "";
					progress = "";
					deviationRate = "%";
					monthCompleted = "";
					yearCompleted = "";
					String unit = "个";
					yearCompleted = "年净增：";
					progress = "时序进度：";

					// Fee types switch the unit and relabel the year field. For example
					// "serviceFee" ends with "Fee", while "cdmaNew" keeps the count unit and year
					// label set above.
					if (QType.endsWith("Fee"))
					{
						unit = "万元";
						yearCompleted = "年累计：";
						monthCompleted = "月收入：";
					}

					String url = "JSONHomePage?QType=" + QType;

					// Area, local network and manager ids come from inherited getters; the string
					// returned by getBody is parsed as a JSON array.
					String result = getBody(url + "&areaId=" + getAreaID()
							+ "&latnId=" + getLatnId() + "&managerId="
							+ getManagerId());
					JSONArray array = new JSONArray(result);
					if(array.length()>0)
					{
						// Each row appends its values to the accumulating labels and posts message
						// 1. With more than one row the labels hold concatenated values and the
						// screen is redrawn once per row.
						for (int i = 0; i < array.length(); i++)
						{
							JSONObject obj = array.getJSONObject(i);
							target += StringUtil.toZeroString(obj.getString(
									"secondKey").toString())
									+ unit;

							completionRate = StringUtil.toZeroString(obj.getString(
									"fourKey").toString());

							progress += StringUtil.toZeroString(obj.getString(
									"fiveKey").toString())
									+ unit;

							deviationRate = StringUtil.toZeroString(obj.getString(
									"sixKey").toString());

							monthCompleted += StringUtil.toZeroString(obj.getString(
									"firstKey").toString())
									+ unit;

							yearCompleted += StringUtil.toZeroString(obj.getString(
									"threeKey").toString())
									+ unit;

							Message msg = new Message();
							msg.what = 1;
							mHandler.sendMessage(msg);
						}
					}
					else
					{
						Message msg = new Message();
						msg.what = 7;
						mHandler.sendMessage(msg);
					}


				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Back asks for confirmation. Confirming clears the cache, exits every registered activity,
	 * and kills the process; other keys go to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			new AlertDialog.Builder(ManagerMainActivity.this).setTitle("退出")
					.setMessage("确定退出吗？").setPositiveButton("确定",
							new DialogInterface.OnClickListener()
							{

								public void onClick(DialogInterface dialog,
										int which)
								{
									// Cache cleared before exiting, so the next launch starts from
									// defaults.
									cleanAllCache();
									ExitApplication.getInstance().exit(am);
									android.os.Process
											.killProcess(android.os.Process
													.myPid());
								}
							}).setNegativeButton("取消",
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog,
										int which)
								{
									dialog.cancel();
								}
							}

					).show();
			// Returning true consumes Back, so the activity is not finished before the dialog is
			// answered.
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}

	}

	// 折线图
	public void setLineChart()
	{

		// Fetches trend rows for lineQType on a worker thread using loginInfo's ids. It posts 4
		// when rows exist and 7 when the array is empty; on an exception it only prints, and the
		// spinner stays visible.
		new Thread()
		{
			public void run()
			{
				super.run();
				try
				{
					String url = "JSONHomePage?QType=" + lineQType;
					String result = getBody(url + "&areaId="
							+ loginInfo.getAreaID() + "&latnId="
							+ loginInfo.getLatnID() + "&managerId="
							+ loginInfo.getManagerID());
					// Field assignment from the worker; the handler reads lineArray after message
					// 4 arrives.
					lineArray = new JSONArray(result);
					if(lineArray.length()>0)
					{
						Message msg = new Message();
						msg.what = 4;
						mHandler.sendMessage(msg);
					}
					else
					{
						Message msg = new Message();
						msg.what = 7;
						mHandler.sendMessage(msg);
					}

				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}.start();
	}

	// 柱状图
	public void setBarChart()
	{
		// Same pattern as the trend fetch but for barQType: it fills barArray and posts 2, or 7
		// when empty.
		new Thread()
		{
			public void run()
			{
				super.run();
				try
				{
					String url = "JSONHomePage?QType=" + barQType;
					String result = getBody(url + "&areaId="
							+ loginInfo.getAreaID() + "&latnId="
							+ loginInfo.getLatnID() + "&managerId="
							+ loginInfo.getManagerID());
					barArray = new JSONArray(result);
					if(barArray.length()>0)
					{
						Message msg = new Message();
						msg.what = 2;
						mHandler.sendMessage(msg);
					}
					else
					{
						Message msg = new Message();
						msg.what = 7;
						mHandler.sendMessage(msg);
					}

				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}.start();
	}

	// 画进度条
	public void drawProcessBar()
	{
		// Does no work besides posting message 3. The bar is rebuilt on the main thread from
		// fields already loaded, and the handler also dismisses the progress dialog.
		new Thread()
		{
			public void run()
			{
				super.run();
				try
				{
					Message msg = new Message();
					msg.what = 3;
					mHandler.sendMessage(msg);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Returns the detector's result for each event; the long-clickable setting keeps the event
	 * stream flowing when this is false.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		return gestureDetector.onTouchEvent(event);
	}

	/**
	 * Removes every "home_" key this class writes, so initGetData falls back to defaults and the
	 * tabs refetch. Uses commit, so the removal is written before returning.
	 */
	public void cleanXmlData()
	{
		final SharedPreferences.Editor editor = settings.edit();
		editor.remove("home_QType");
		editor.remove("home_completionRate");
		editor.remove("home_t_completionRate");
		editor.remove("home_yearCompleted");
		editor.remove("home_target");
		editor.remove("home_progress");
		editor.remove("home_deviationRate");
		editor.remove("home_t_deviationRate");
		editor.remove("home_t_monthCompleted");
		editor.remove("home_selectName");
		editor.remove("home_m_width");
		editor.remove("home_barArray");
		editor.remove("home_barQType");
		editor.remove("home_lineArray");
		editor.remove("home_lineQType");
		editor.commit();
	}

	/**
	 * A global finishing flag set elsewhere closes this screen and ends the process whenever it
	 * comes back to the foreground.
	 */
	protected void onResume()
	{
		super.onResume();
		if (ApplicationGlobal.isFinishing)
		{
			finish();
			System.exit(0);
		}
	}
}
