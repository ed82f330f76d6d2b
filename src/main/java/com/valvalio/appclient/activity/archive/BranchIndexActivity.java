/*
 * Shows a branch summary screen with two parts: a paged set of debt cards and a chart whose type
 * and period the user picks. Each part is loaded on its own worker thread through getBody, parsed
 * as a JSON array, and handed to a main-thread Handler by message code. The chart type (QType),
 * period mode (dateFlag) and the selected mYear/mMonth/mDay are shared between the click handlers,
 * the date picker and the loaders. onCreate must build the Handler before getData and getChartData
 * start, because both threads post to it.
 */
package com.valvalio.appclient.activity.archive;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.aid.ExitApplication;
import com.valvalio.appclient.control.ChartUtil;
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

public class BranchIndexActivity extends JSONWadeActivity implements
		RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener,
		View.OnClickListener {

	private TextView titlename1;
	private RadioGroup groupid, groupid2;
	private RadioButton radiobutton1, radiobutton2, radiobutton3,
			radiobutton4, radiobutton5;
	private ProgressBar proBarChart;
	private ProgressBar proBarOwe;
	private Button dateButton;
	private RadioButton year, month, day;
	/**
	 * Selected year, month and day; mMonth is zero-based as in Calendar, so 0 is January, and it
	 * gains one when formatted.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private Handler mHandler;
	private JSONArray array;
	private JSONArray arrayOwe;
	private List<View> mListViews;
	private MyPagerAdapter pageAdt;
	private ViewPager page;
	private LinearLayout chartComp;
	private ChartUtil chartUtil;
	/**
	 * Fallback cycle that getChartData starts from; it is replaced in every branch that sets a
	 * period.
	 */
	private String statCycle = "20130710";
	/**
	 * Chart query type; onCheckedChanged sets it to timeSchedule, landingAdd or landingTearDown,
	 * and the Handler uses it to pick the chart kind.
	 */
	private String QType = "timeSchedule";
	/**
	 * Stays true until the date button opens the picker; while true, month mode takes its cycle
	 * from getStatCycleId instead of mYear/mMonth.
	 */
	private Boolean initflag = true;
	/**
	 * Period mode: "d" for day, "m" for month or "y" for year; it starts in day mode, which lets
	 * initDate step back one day.
	 */
	private String dateFlag = "d";

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.branch_index);
		initView();
		initDate("yyyy-MM-dd");
		// Message codes: 1, 3 and 4 draw the timeSchedule, landingAdd and landingTearDown charts;
		// 2 builds the debt pages; -1 and 7 report empty or failed debt and chart loads.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					// Clearing the container also removes the progress bar that getChartData
					// placed in it.
					chartComp.removeAllViews();
					chartUtil = new ChartUtil();
					chartComp.addView(chartUtil.executeView(
							BranchIndexActivity.this, null, (JSONArray) msg.obj, "jindu"));
					break;
				case 3:
					chartComp.removeAllViews();
					chartUtil = new ChartUtil();
					// arg1 is 1 only in day mode, so year mode also gets the month chart variant.
					if (msg.arg1 == 1) {
						chartComp.addView(chartUtil.executeView(
								BranchIndexActivity.this, null, (JSONArray) msg.obj, "insDay"));
					} else {
						chartComp.addView(chartUtil.executeView(
								BranchIndexActivity.this, null, (JSONArray) msg.obj, "insMonth"));
					}
					break;
				case 4:
					chartComp.removeAllViews();
					chartUtil = new ChartUtil();
					if (msg.arg1 == 1) {
						chartComp.addView(chartUtil.executeView(
								BranchIndexActivity.this, null, (JSONArray) msg.obj, "unInsDay"));
					} else {
						chartComp.addView(chartUtil.executeView(
								BranchIndexActivity.this, null, (JSONArray) msg.obj, "unInsMonth"));
					}
					break;
				case 2:

					pageAdt = new MyPagerAdapter();
					groupid.removeAllViews();
					// Reads arrayOwe, which the getData thread stored in the field before posting
					// code 2.
					View[] view = pageAdt.buildView(arrayOwe);
					// One indicator button per page: one page shows only radiobutton1, two to five
					// pages show that many buttons, and more than five pages show only the first
					// two.
					if (view != null && view.length >= 2) {
						groupid.addView(radiobutton1);
						groupid.addView(radiobutton2);

						if (view.length == 3) {
							groupid.addView(radiobutton3);
						} else if (view.length == 4) {
							groupid.addView(radiobutton3);
							groupid.addView(radiobutton4);
						} else if (view.length == 5) {
							groupid.addView(radiobutton3);
							groupid.addView(radiobutton4);
							groupid.addView(radiobutton5);
						}
					} else {
						groupid.addView(radiobutton1);
					}
					if (view != null && view.length > 0) {
						// mListViews must be filled before setAdapter, because
						// MyPagerAdapter.getCount reads it.
						mListViews = new ArrayList<View>();
						for (int i = 0; i < view.length; i++) {
							mListViews.add(view[i]);
						}
						page.setAdapter(pageAdt);
						page.setOnPageChangeListener(BranchIndexActivity.this);
					}

					proBarOwe.setVisibility(View.GONE);
					page.setVisibility(View.VISIBLE);

					break;
				case -1:
					proBarOwe.setVisibility(View.GONE);
					page.setVisibility(View.VISIBLE);
					ToastUtil.showShortToast(getApplicationContext(), "未找到相关数据!");
					break;
				case 7:
					proBarChart.setVisibility(View.GONE);
					chartComp.setVisibility(View.VISIBLE);
					ToastUtil.showShortToast(getApplicationContext(), "未找到相关数据!");
					break;
				}

			}
		};

		getData();
		getChartData();
	}

	private void initView() {

		titlename1 = (TextView) findViewById(R.id.titlename1);

		groupid = (RadioGroup) findViewById(R.id.groupid);
		// The indicator group is driven from onPageSelected, not by taps.
		groupid.setClickable(false);

		radiobutton1 = (RadioButton) findViewById(R.id.bn1);
		radiobutton2 = (RadioButton) findViewById(R.id.bn2);
		radiobutton3 = (RadioButton) findViewById(R.id.bnt1);
		radiobutton4 = (RadioButton) findViewById(R.id.bnt2);
		radiobutton5 = (RadioButton) findViewById(R.id.bnt3);

		groupid2 = (RadioGroup) findViewById(R.id.groupid2);
		groupid2.setOnCheckedChangeListener(this);

		proBarChart = (ProgressBar) findViewById(R.id.progressBar1);
		proBarOwe = (ProgressBar) findViewById(R.id.progressBar2);

		year = (RadioButton) findViewById(R.id.date_year);
		month = (RadioButton) findViewById(R.id.date_month);
		day = (RadioButton) findViewById(R.id.date_day);
		dateButton = (Button) findViewById(R.id.date_button);
		year.setOnClickListener(this);
		month.setOnClickListener(this);
		day.setOnClickListener(this);
		dateButton.setOnClickListener(this);
		page = (ViewPager) findViewById(R.id.guidePages);
		chartComp = (LinearLayout) findViewById(R.id.chartcontain);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checked) {

		// Each chart tab sets the title and query type, then reloads the chart.
		if (R.id.bn3 == checked) {
			titlename1.setText("时序进度");
			QType = "timeSchedule";
			getChartData();
		} else if (R.id.bn4 == checked) {
			titlename1.setText("落地新装");
			QType = "landingAdd";
			getChartData();
		} else if (R.id.bn5 == checked) {
			titlename1.setText("落地拆机");
			QType = "landingTearDown";
			getChartData();
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int index) {

		// Clicks the indicator button at the page's index so the checked button follows swipes;
		// the null check covers pages that have no button.
		if (groupid.getChildAt(index) != null) {
			groupid.getChildAt(index).performClick();
		}
	}

	private void getChartData() {
		LogUtil.d(getClass() + ".getChartData ", "---------");
		// The progress bar is put inside the chart container, so a successful load clears it along
		// with the old chart.
		chartComp.removeAllViews();
		chartComp.addView(proBarChart);
		proBarChart.setVisibility(View.VISIBLE);
		// QType and dateFlag are copied when the call is made, so the thread keeps them even if
		// the user switches tabs mid-load; initflag, mYear and statCycle are still read live.
		final String QType = this.QType;
		final String dateFlag = this.dateFlag;
		Thread thread = new Thread() {
			public void run() {
				super.run();

				try {
					String period = "";
					String statCycle = BranchIndexActivity.this.statCycle;
					// timeSchedule always queries by day, whatever the period mode, so it uses a
					// yyyyMMdd cycle from getDate.
					if ("d".equals(dateFlag) || "timeSchedule".equals(QType)) {
						period = "date";
						statCycle = getDate();
					} else if ("m".equals(dateFlag)) {
						period = "month";
						// Before the picker has been used, month mode asks getStatCycleId for the
						// cycle rather than building it from the current month.
						if (initflag) {
							statCycle = getStatCycleId();
						} else {
							statCycle = getMonth();
						}
					} else if ("y".equals(dateFlag)) {
						period = "year";
						statCycle = String.valueOf(mYear);
					}

					String str = getBody("JSONOperatorRresponsibilityServlet?"
							+ "QType=" + QType + "&areaId=" + getAreaID()
							+ "&latnId=" + getLatnId() + "&statCycle="
							+ statCycle + "&sType=" + "ios" + "&period="
							+ period);

					// The result is parsed on the worker thread and handed over with the message;
					// the handler reads it on the main thread.
					JSONArray array = new JSONArray(str);
					// An empty array counts as no data and posts code 7, like a request or parse
					// failure.
					if (array.length() > 0) {
						Message msg = new Message();
						if ("timeSchedule".equals(QType)) {
							msg.what = 1;
						} else if ("landingAdd".equals(QType)) {
							msg.what = 3;
						} else if ("landingTearDown".equals(QType)) {
							msg.what = 4;
						}
						msg.obj = array;
						// Lets the Handler choose the day or month form of the landing charts.
						msg.arg1 = "d".equals(dateFlag) ? 1 : 0;
						mHandler.sendMessage(msg);
					} else {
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
		};
		thread.start();
	}

	private void getData() {
		LogUtil.d(".getData ", "---------");
		// Hides the pager behind its progress bar until the Handler posts code 2 or -1.
		page.setVisibility(View.GONE);
		proBarOwe.setVisibility(View.VISIBLE);
		Thread thread = new Thread() {
			public void run() {
				super.run();
				// Debt data is always requested for the selected day in yyyyMMdd form, whatever
				// the period mode.
				String statCycle = getDate();
				LogUtil.e(".getData ", "---statCycle------" + statCycle);
				try {
					String str = getBody("JSONOperatorRresponsibilityServlet?"
							+ "QType=totalDept&areaId=" + getAreaID()
							+ "&latnId=" + getLatnId() + "&statCycle="
							+ statCycle + "&sType=" + "ios");
					// Stored in the field, not sent with the message; the Handler reads it when
					// code 2 arrives.
					arrayOwe = new JSONArray(str);
					if (arrayOwe.length() > 0) {
						Message msg = new Message();
						msg.what = 2;
						mHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = -1;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = -1;
					mHandler.sendMessage(msg);
				}
			}
		};
		thread.start();

	}

	@Override
	public void onClick(View v) {
		if (R.id.date_day == v.getId()) {
			// The period buttons update dateFlag and the button label. Only non-timeSchedule
			// charts are reloaded, because timeSchedule queries by day in every mode.
			dateFlag = "d";
			dateButton.setText(getDate("-"));
			if (!"timeSchedule".equals(QType)) {
				getChartData();
			}
		} else if (R.id.date_month == v.getId()) {
			dateFlag = "m";
			if (initflag) {
				// Shows the cycle's first four characters and next two split by a dash, so it must
				// have at least six characters.
				String statCycle = getStatCycleId();
				statCycle = statCycle.substring(0, 4) + "-"
						+ statCycle.substring(4, 6);
				dateButton.setText(statCycle);
				LogUtil.e(".onClick ", "-时间类型按钮--statCycle------" + statCycle);
			} else {
				dateButton.setText(getMonth("-"));
			}
			if (!"timeSchedule".equals(QType)) {
				getChartData();
			}
		} else if (R.id.date_year == v.getId()) {
			dateFlag = "y";
			dateButton.setText(String.valueOf(mYear));
			if (!"timeSchedule".equals(QType)) {
				getChartData();
			}
		} else if (R.id.date_button == v.getId()) {
			LogUtil.e("时间按钮", "----date_button-----");
			// After the picker is opened, month mode builds its cycle from mYear/mMonth.
			initflag = false;
			// The dialog opens on the stored selection; mMonth is passed zero-based as the picker
			// expects.
			DatePickerDialog mDialog = new DatePickerDialog(this,
					mDateSetListener, mYear, mMonth, mDay);

			mDialog.show();
		}
	}

	/**
	 * 获得当前日期
	 */
	private void initDate(String dateType) {
		// Reads today from Calendar; only in day mode, with a non-empty pattern, does the block
		// below step back one day.
		Date currentTime = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(currentTime);
		mYear = calendar.get(Calendar.YEAR);
		mMonth = calendar.get(Calendar.MONTH);
		mDay = calendar.get(Calendar.DAY_OF_MONTH);
		// In day mode, the button shows yesterday's date and mYear, mMonth and mDay take yesterday's
		// values.
		if ("d".equals(dateFlag) && StringUtil.isNotNullOrEmpty(dateType)) {
			// 日期减1
			Calendar initcalendar = new GregorianCalendar();
			initcalendar.setTime(currentTime);
			initcalendar.add(Calendar.DATE, -1);
			currentTime = initcalendar.getTime();
			SimpleDateFormat formatter = new SimpleDateFormat(dateType); // yyyy-MM-dd
			String time = formatter.format(currentTime);
			mYear = initcalendar.get(Calendar.YEAR);
			mMonth = initcalendar.get(Calendar.MONTH);
			mDay = initcalendar.get(Calendar.DAY_OF_MONTH);
			// Must run after initView, since dateButton is set there.
			dateButton.setText(time);
		}
	}

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			// Stores the pick and builds padded strings: a monthOfYear of 2 gives mm "03", one of
			// 9 gives "10", and a dayOfMonth of 5 gives dd "05".
			mYear = year;
			String mm;
			if (monthOfYear < 9) {
				mMonth = monthOfYear;
				mm = "0" + (mMonth + 1);
			} else {
				mMonth = monthOfYear;
				mm = String.valueOf(mMonth + 1);
			}

			String dd;
			if (dayOfMonth <= 9) {
				mDay = dayOfMonth;
				dd = "0" + mDay;
			} else {
				mDay = dayOfMonth;
				dd = String.valueOf(mDay);
			}
			mDay = dayOfMonth;

			// The label follows the period mode, so the same pick shows as year-month,
			// year-month-day or just the year.
			if (dateFlag == "m") {
				dateButton.setText(String.valueOf(mYear) + "-" + mm);
			} else if (dateFlag == "d") {
				dateButton
						.setText(String.valueOf(mYear) + "-" + mm + "-" + dd);
			} else if (dateFlag == "y") {
				dateButton.setText(String.valueOf(mYear));
			}

			// Year and month picks reload only the chart, and only when it is not the day-based
			// timeSchedule.
			if (("y".equals(dateFlag) || "m".equals(dateFlag))
					&& !"timeSchedule".equals(QType)) {
				getChartData();
			}
			// A day pick reloads both parts, since the debt pages are also tied to the selected
			// day.
			if ("d".equals(dateFlag)) {
				LogUtil.d("时间日：", String.valueOf(mDay));
				getData();
				LogUtil.d("时间日：", String.valueOf(mDay));
				getChartData();
			}
		}
	};

	/*
	 * 递归查找视图树中的第一个 DatePicker
	 */
	private DatePicker findDatePicker(ViewGroup group) {
		// Depth-first search: a DatePicker child is returned at once; otherwise each nested
		// ViewGroup is searched in child order, and null is returned if none is found.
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
	 * Returns yyyyMM from the selection: mMonth 0 gives "01" and mMonth 11 gives "12", both
	 * appended to the four-digit year.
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

	/**
	 * Same as getMonth but with tab between year and month, as used for the button label.
	 */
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
	 * Appends the two-digit day to getMonth, e.g. mDay 7 adds "07", to give the yyyyMMdd cycle
	 * sent to the server.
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
	 * Year, month and day separated by tab, e.g. with "-" it gives the same form as the yyyy-MM-dd
	 * label.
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back asks for confirmation; returning true stops the default back handling, so leaving
		// happens only through the confirm button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this)
					.setTitle("退出")
					.setMessage("确定退出吗？")
					.setPositiveButton("确定",
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// On confirm: clear caches, call the exit helper, then kill
									// the process.
									cleanAllCache();
									ExitApplication.getInstance().exit(am);
									android.os.Process
											.killProcess(android.os.Process
													.myPid());
								}
							})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}).show();
			return true;
		} else
			return super.onKeyDown(keyCode, event);

	}

	/**
	 * Pager over the outer mListViews; each page holds two debt items built by buildView.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		private String titleName = "";

		public int getCount() {
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(View collection, int position) {
			((ViewPager) collection).addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public void destroyItem(View collection, int position, Object view) {
			((ViewPager) collection).removeView((View) view);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == (arg1);
		}

		/**
		 * Two items per page, rounded up: 5 items give 3 pages, holding items 0–1, 2–3 and 4, with
		 * the last page's second slot left blank. Returns null for a null or empty array.
		 */
		public View[] buildView(JSONArray arr) {
			LogUtil.d(getClass() + ".buildView ", "---------");
			View[] views = null;
			if (arr != null && arr.length() > 0) {
				int dateCnt = arr.length();

				int pageNum = dateCnt / 2;
				if (dateCnt % 2 > 0) {
					pageNum++;
				}
				views = new View[pageNum];
				for (int i = 0, m = 0; i < dateCnt; m++) {
					View view = LayoutInflater.from(BranchIndexActivity.this)
							.inflate(R.layout.branchitem, null);

					for (int j = 0; j < 2; j++) {
						if (i < dateCnt) {
							try {
								// Slot j of 0 or 1 selects the left or right block of the inflated
								// layout; an item that fails to parse leaves its slot unfilled.
								view = processView(view, j, arr.getJSONObject(i));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						i++;
					}
					if (m < pageNum) {
						views[m] = view;
					}
				}
			}
			return views;
		}

		private View processView(View view, int postion, JSONObject data) {
			// Only slots 0 and 1 are filled; any other slot leaves the TextViews null.
			if (view != null && data != null) {
				TextView title = null, itemDesc = null, servCnt = null, fee = null, feerate = null;
				if (postion == 0) {
					title = (TextView) view.findViewById(R.id.title);
					itemDesc = (TextView) view.findViewById(R.id.itemDesc);
					servCnt = (TextView) view.findViewById(R.id.servCnt);
					fee = (TextView) view.findViewById(R.id.fee);
					feerate = (TextView) view.findViewById(R.id.feerate);
				} else if (1 == postion) {
					title = (TextView) view.findViewById(R.id.title1);
					itemDesc = (TextView) view.findViewById(R.id.itemDesc1);
					servCnt = (TextView) view.findViewById(R.id.servCnt1);
					fee = (TextView) view.findViewById(R.id.fee1);
					feerate = (TextView) view.findViewById(R.id.feerate1);
				}

				try {
					// titleName is a field of the adapter, so an item with an empty deptItem shows
					// the title of the item before it.
					if (StringUtil.isNotEmpty(data.getString("deptItem"))) {
						titleName = data.getString("deptItem") + "：";
					}
					title.setText(titleName);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				String temp;
				// Each field has its own try, so a missing key leaves only that TextView unset;
				// values get unit suffixes for count, ten-thousand yuan and percent.
				try {
					temp = data.getString("deptItemDetail");
					itemDesc.setText(temp);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					temp = data.getString("userNum");
					servCnt.setText(temp + " 个");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					temp = data.getString("money");
					fee.setText(temp + " 万元");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					temp = data.getString("deptUserRating");
					feerate.setText(temp + " %");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return view;
		}

	}

}
