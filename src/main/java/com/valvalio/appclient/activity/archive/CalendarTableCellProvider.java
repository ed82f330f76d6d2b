/*
 * Builds the day cells of a month grid whose rows start on Monday. Each cell shows the day number
 * and a points figure. The constructor finds the Monday that opens the grid for monthIndex, and it
 * loads the points for the month of ApplicationGlobal.calendarCurrentPage into a static JSONArray
 * that all instances share. getView turns a cell position into a date by adding whole days to that
 * Monday, then looks the date up in the shared list. It styles the cell for days outside the
 * month, weekends and today.
 */
package com.valvalio.appclient.activity.archive;

import android.content.res.Resources;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.tools.ApplicationGlobal;
import com.valvalio.appclient.tools.DesUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class CalendarTableCellProvider extends JSONWadeActivity {

	public static final long DAY_MILLIS = 86400000L;
	/**
	 * Static and replaced whole by each query, so every cell reads whichever list the most
	 * recently built provider loaded.
	 */
	private static JSONArray signList = new JSONArray();

	private long firstDayMillis = 0;

	public CalendarTableCellProvider(Resources resources, int monthIndex) {
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
		Log.d("monthIndex", monthIndex + "");
		// GregorianCalendar months are zero-based, so monthIndex 13 gives year 1902 and month 1
		// (February).
		int year = 1901 + monthIndex / 12;
		int month = monthIndex % 12;
		// 设置日期为当前相对0的第一页当月第一天
		GregorianCalendar calendar = new GregorianCalendar(year, month, 1);
		// 获取这天是星期几.
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		// MONDAY is 2, so a 1st falling on Wednesday (4) gives -2 and the grid starts two days
		// earlier; a 1st on Sunday (1) gives -6.
		int offset = (Calendar.MONDAY - dayOfWeek - 7) % 7;
		Log.d("day", calendar.get(Calendar.DAY_OF_WEEK) + "");
		// 调整日期到周一
		calendar.add(Calendar.DATE, offset);
		firstDayMillis = calendar.getTimeInMillis();
		Log.d("CurrentPage",
				ApplicationGlobal.calendarCurrentPage + "");

		// The points query follows the global current page rather than monthIndex, so a provider
		// built for a neighbouring page still loads the current page's month.
		int year2 = 1901
				+ ApplicationGlobal.calendarCurrentPage
				/ 12;
		int month2 = ApplicationGlobal.calendarCurrentPage
				% 12;
		// 设置日期为当前相对的页当月的
		GregorianCalendar calendar2 = new GregorianCalendar(year2, month2, 1);
		SimpleDateFormat format = new SimpleDateFormat("yyyyMM");

		String stateCycleId = format.format(calendar2.getTime());
		// If the request or the parsing throws, signList is emptied.
		queryPointsByMonth(stateCycleId);
	}

	public View getView(int position, LayoutInflater inflater,
			ViewGroup container) {
		Calendar calendar = Calendar.getInstance();
		// The default zone was set to a fixed GMT+8 offset with no daylight saving, so adding
		// whole days of milliseconds always lands on the next calendar day.
		calendar.setTimeInMillis(firstDayMillis + position * DAY_MILLIS);

		ViewGroup dayContainer = (ViewGroup) inflater.inflate(
				R.layout.view_calendar_day_cell, container, false);

		TextView txtCellGregorian = (TextView) dayContainer
				.findViewById(R.id.txtCellGregorian);
		TextView txtCellLunar = (TextView) dayContainer
				.findViewById(R.id.txtCellLunar);
		LinearLayout backCellHint = (LinearLayout) dayContainer
				.findViewById(R.id.backCellHint);
		ImageView imgCellHint = (ImageView) dayContainer
				.findViewById(R.id.imgCellHint);

		backCellHint.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					view.performClick();
				}
				return false;
			}

		});
		boolean isOutOfRange = false;
		int gregorianDay = calendar.get(Calendar.DAY_OF_MONTH);
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		String stateCycleId = format.format(calendar.getTime());

		String points = "0";
		String ifSign = "0";
		try {
			// Plain string equality against the yyyyMMdd key. The scan stops at the first match,
			// so a later entry for the same date is never read.
			for (int i = 0; i < signList.length(); i++) {
				JSONObject object = (JSONObject) signList.get(i);
				if (stateCycleId.equals(object.optString("stat_cycle_id"))) {
					points = object.optString("points");
					ifSign = object.optString("if_sign");
					Log.d("points-list:------", points + "," + ifSign);
					break;
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}

		txtCellLunar.setText(points + "分");
		
		if("1".equals(ifSign)){
			imgCellHint.setBackgroundResource(R.drawable.bitmap_calendar_cell_sign);
		}

		boolean isFestival = false;
		boolean isSolarTerm = false;

		// 如果是第一行的日期。
		if (position < 7) {
			// 如果日期超过7
			if (gregorianDay > 7) {
				isOutOfRange = true;
			}
			// 非第一行的情况用（当前position-7）判断
		} else {
			// 如果日期 <（position-7）
			if (gregorianDay < (position - 7)) {
				// After the first row, only days of the next month can appear, and their small
				// numbers fall below position - 7. For example, position 35 showing the 3rd gives
				// 3 < 28, which is out of range, while position 14 showing the 8th gives 8 < 7,
				// which is false.
				isOutOfRange = true;
			}
		}
		// 显示公历日期
		txtCellGregorian.setText(String.valueOf(gregorianDay));

		container.getResources();
		if (isOutOfRange) {

			dayContainer
					.setBackgroundResource(R.drawable.selector_calendar_outrange);
			txtCellGregorian.setTextColor(Color.parseColor("#dddddd"));
			txtCellLunar.setTextColor(Color.parseColor("#33ffffff"));

		} else {
			// 如果 是节日
			if (isFestival) {
				txtCellLunar.setTextColor(Color.parseColor("#ccff9900"));
			}
			// 如果是节气
			else if (isSolarTerm) {
				txtCellLunar.setTextColor(Color.parseColor("#cc00cc33"));
			}
		}
		// The grid starts on Monday, so columns 5 and 6 are Saturday and Sunday. This background
		// replaces the out-of-range one set above.
		if (position % 7 == 5 || position % 7 == 6) {

			dayContainer
					.setBackgroundResource(R.drawable.selector_calendar_weekend);
		}
		// This check comes last, so the today background wins over both the out-of-range and
		// weekend backgrounds.
		Calendar today = Calendar.getInstance();
		if (calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR)
				&& calendar.get(Calendar.MONTH) == today.get(Calendar.MONTH)
				&& calendar.get(Calendar.DAY_OF_MONTH) == today
						.get(Calendar.DAY_OF_MONTH)) {

			dayContainer
					.setBackgroundResource(R.drawable.shape_calendar_cell_today);
		}
		dayContainer.setTag(calendar);
		return dayContainer;
	}

	/**
	 * Sends the area, month and staff id, each passed through DesUtils.toStringJCE, and parses the
	 * reply as a JSON array. It runs on the calling thread, so the constructor waits for it.
	 */
	private void queryPointsByMonth(String statCycleId) {
		try {
			String body = getBody("JSONUserArriveServlet?QType="
					+ "queryPointsByMouthList" + "&latnId="
					+ new DesUtils().toStringJCE(ApplicationGlobal.loginInfo.getLatnID()) + "&stat_cycle_id="
					+ new DesUtils().toStringJCE(statCycleId) + "&staff_id="
					+ new DesUtils().toStringJCE(ApplicationGlobal.loginInfo.getStaffID()));
			
			Log.i("statCycle:------", statCycleId);
			Log.d("body", body);
			
			signList = new JSONArray(body);
			
		} catch (Exception e) {
			signList = new JSONArray();
			e.printStackTrace();
		}
	}

}
