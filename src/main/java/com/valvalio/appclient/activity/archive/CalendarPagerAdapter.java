package com.valvalio.appclient.activity.archive;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valvalio.appclient.tools.ApplicationGlobal;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * 个人积分日历的翻页适配器：一页一个月，页号即月序号（1901年1月为0，(年-1901)*12+月）。
 * The last page is the current month, so PersonalIntegralActivity's setCurrentItem(today's
 * index) lands on the last page; later months have no points yet.
 */
public class CalendarPagerAdapter extends FragmentStatePagerAdapter {

	public CalendarPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		return MonthFragment.newInstance(position);
	}

	@Override
	public int getCount() {
		// 与PersonalIntegralActivity.getTodayMonthIndex()一样按东八区算
		Calendar today = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		return (today.get(Calendar.YEAR) - 1901) * 12 + today.get(Calendar.MONTH) + 1;
	}

	/**
	 * 一个月的日历：6行7列，从周一开始，格子由CalendarTableCellProvider生成。
	 * Tapping a day hands the cell (its tag is the day's GregorianCalendar) to
	 * PersonalIntegralActivity.onCellClick.
	 */
	public static class MonthFragment extends Fragment {

		private static final String ARG_MONTH_INDEX = "monthIndex";
		private static final int ROWS = 6;
		private static final int COLUMNS = 7;

		public MonthFragment() {
		}

		static MonthFragment newInstance(int monthIndex) {
			MonthFragment fragment = new MonthFragment();
			Bundle args = new Bundle();
			args.putInt(ARG_MONTH_INDEX, monthIndex);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			int monthIndex = getArguments() != null ? getArguments().getInt(ARG_MONTH_INDEX) : 0;

			LinearLayout month = new LinearLayout(inflater.getContext());
			month.setOrientation(LinearLayout.VERTICAL);
			month.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

			// The provider loads the month's points for ApplicationGlobal.calendarCurrentPage into
			// one list shared by all providers, and its cells read that list when they are made.
			// So this page's month is put there for the load, and all cells are made right away.
			int currentPage = ApplicationGlobal.calendarCurrentPage;
			ApplicationGlobal.calendarCurrentPage = monthIndex;
			try {
				CalendarTableCellProvider provider = new CalendarTableCellProvider(getResources(), monthIndex);
				View.OnClickListener cellClick = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						FragmentActivity activity = getActivity();
						if (activity instanceof PersonalIntegralActivity) {
							((PersonalIntegralActivity) activity).onCellClick(v);
						}
					}
				};
				for (int r = 0; r < ROWS; r++) {
					LinearLayout row = new LinearLayout(inflater.getContext());
					row.setOrientation(LinearLayout.HORIZONTAL);
					month.addView(row, new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
					for (int c = 0; c < COLUMNS; c++) {
						View cell = provider.getView(r * COLUMNS + c, inflater, row);
						cell.setOnClickListener(cellClick);
						row.addView(cell, new LinearLayout.LayoutParams(
								0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
					}
				}
			} finally {
				ApplicationGlobal.calendarCurrentPage = currentPage;
			}
			return month;
		}
	}
}
