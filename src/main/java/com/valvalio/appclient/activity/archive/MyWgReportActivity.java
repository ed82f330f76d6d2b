/*
 * Shows a per-grid daily report in a list for a date the user picks, starting with the day before
 * today. Each load opens the progress dialog and starts a worker thread. The thread fetches a JSON
 * array through getBody, turns each element into a map of display strings and posts the list to
 * handler. On the main thread, handler closes the dialog, swaps reprotDataList and refreshes
 * GridReportAdapter, which reads that field on every call. Picking a date updates mYear, mMonth,
 * mDay and the button text, then starts another load.
 */
package com.valvalio.appclient.activity.archive;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.tools.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 日常工作-我的网格日报表
 */
public class MyWgReportActivity extends JSONWadeActivity implements
		View.OnClickListener {
	
	/**
	 * Rows shown by the adapter, one map per grid keyed by gridName plus the JSON counter names.
	 * Only handler on the main thread reassigns it; the worker thread builds its own list and
	 * never touches this field.
	 */
	private List<Map<String, String>> reprotDataList = new ArrayList<Map<String, String>>();
	private ListView wgReportListView;
	private GridReportAdapter gridReportAdapter;
	private Button dateButton;
	private Calendar mydata;
	/**
	 * Last chosen date, used to preset the date picker; the month is zero-based as Calendar gives
	 * it.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;

	/**
	 * Bound to the looper of the thread that constructs the activity, so messages arrive on the
	 * main thread, where touching the adapter is allowed. what 1 means rows were found. what 8
	 * means the array was empty or the load failed, and msg.obj is then an empty list. Both cases
	 * take the new list and refresh the view; only 8 also shows a toast.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			cancelLoadProgressDialog();
			reprotDataList = (List<Map<String, String>>) msg.obj;
			switch (msg.what) {
			case 1:
				gridReportAdapter.notifyDataSetChanged();
				break;
			case 8:
				gridReportAdapter.notifyDataSetChanged();
				ToastUtil.showShortToast(getApplicationContext(), "未找到网格数据!");
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.my_wg_report);

		mydata = Calendar.getInstance();
		// Moves back one day so the first report is for yesterday; the same Calendar supplies the
		// button text in initView.
		mydata.add(Calendar.DAY_OF_YEAR, -1);
		mYear = mydata.get(Calendar.YEAR);
		mMonth = mydata.get(Calendar.MONTH);
		mDay = mydata.get(Calendar.DAY_OF_MONTH);

		// The server date parameter has no separators (yyyyMMdd), while the button shows
		// yyyy-MM-dd.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		String nowDate = dateFormat.format(mydata.getTime());
		// The request starts before initView creates the adapter. This works because the list starts
		// empty and its result message is handled on the main thread only after onCreate returns.
		getReprotData(nowDate);
		initView();
	}

	private void initView() {
		wgReportListView = (ListView) findViewById(R.id.lv_wg_report);
		dateButton = (Button) findViewById(R.id.date_button);
		dateButton.setOnClickListener(this);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		dateButton.setText(dateFormat.format(mydata.getTime()));

		gridReportAdapter = new GridReportAdapter();
		wgReportListView.setAdapter(gridReportAdapter);
	}

	/**
	 * Each call starts its own thread, so if two loads overlap, whichever message handler receives
	 * last decides what the list shows.
	 */
	private void getReprotData(final String date) {
		showLoadProgressDialog();
		new Thread() {
			public void run() {
				super.run();
				final List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
				try {
					String body = null;
					// The query carries the date plus getAreaID() and getLatnId() from the base
					// activity.
					body = getBody("JSONUserArriveServlet?QType=queryGridReports&statcyleId="
							+ date + "&areaId=" + getAreaID() + "&latnId="+getLatnId());
					Log.d("body", body);
					// A body that is not a JSON array throws here and goes to the catch block,
					// which sends what 8 with an empty list.
					JSONArray array = new JSONArray(body);
					if (array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = (JSONObject) array.get(i);
							Map<String, String> reprotMap = new HashMap<String, String>();
							reprotMap.put("gridName", obj.optString("gridName"));
							// optInt yields 0 when a key is missing, so only an explicit -100 is
							// rendered as "--", and every other number is shown as its decimal
							// string. The same rule applies to all twelve counters below.
							reprotMap.put(
									"dbroadband",
									obj.optInt("dbroadband") == -100 ? "--"
											: String.valueOf(obj
													.optInt("dbroadband")));
							reprotMap
									.put("dconvergedBroadband",
											obj.optInt("dconvergedBroadband") == -100 ? "--"
													: String.valueOf(obj.optInt("dconvergedBroadband")));
							reprotMap.put(
									"dtelecomTV",
									obj.optInt("dtelecomTV") == -100 ? "--"
											: String.valueOf(obj
													.optInt("dtelecomTV")));
							reprotMap.put(
									"mbroadband",
									obj.optInt("mbroadband") == -100 ? "--"
											: String.valueOf(obj
													.optInt("mbroadband")));
							reprotMap
									.put("mconvergedBroadband",
											obj.optInt("mconvergedBroadband") == -100 ? "--"
													: String.valueOf(obj.optInt("mconvergedBroadband")));
							reprotMap.put(
									"mtelecomTV",
									obj.optInt("mtelecomTV") == -100 ? "--"
											: String.valueOf(obj
													.optInt("mtelecomTV")));
							reprotMap.put(
									"djzbroadband",
									obj.optInt("djzbroadband") == -100 ? "--"
											: String.valueOf(obj
													.optInt("djzbroadband")));
							reprotMap
									.put("djzconvergedBroadband",
											obj.optInt("djzconvergedBroadband") == -100 ? "--"
													: String.valueOf(obj.optInt("djzconvergedBroadband")));
							reprotMap.put(
									"djztelecomTV",
									obj.optInt("djztelecomTV") == -100 ? "--"
											: String.valueOf(obj
													.optInt("djztelecomTV")));
							reprotMap.put(
									"mjzbroadband",
									obj.optInt("mjzbroadband") == -100 ? "--"
											: String.valueOf(obj
													.optInt("mjzbroadband")));
							reprotMap
									.put("mjzconvergedBroadband",
											obj.optInt("mjzconvergedBroadband") == -100 ? "--"
													: String.valueOf(obj.optInt("mjzconvergedBroadband")));
							reprotMap.put(
									"mjztelecomTV",
									obj.optInt("mjztelecomTV") == -100 ? "--"
											: String.valueOf(obj
													.optInt("mjztelecomTV")));

							dataList.add(reprotMap);
						}
						// The finished list is handed to the main thread whole and is not changed
						// by this thread afterwards.
						Message msg = new Message();
						msg.what = 1;
						msg.obj = dataList;
						handler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 8;
						msg.obj = dataList;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					// Any exception during fetch or parsing ends here, so the user sees the same
					// toast as for an empty report.
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 8;
					msg.obj = new ArrayList<Map<String, String>>();
					handler.sendMessage(msg);
				}
			};
		}.start();

	}

	@Override
	public void onClick(View v) {
		if (R.id.date_button == v.getId()) {
			// The anonymous subclass gives onStop an empty body, so the dialog's inherited onStop
			// does not run.
			DatePickerDialog mDialog = new DatePickerDialog(this,
					mDateSetListener, mYear, mMonth, mDay) {
				protected void onStop() {
				}
			};
			mDialog.show();
			// Searches the shown dialog's decor view for the picker, after show() has put the
			// content on screen.
			DatePicker dp = findDatePicker((ViewGroup) mDialog.getWindow()
					.getDecorView());
			if (dp != null) {
				((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(1))
						.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * 
	 * @Title: findDatePicker
	 * @Description:获取DatePicker
	 * @param group
	 * @return DatePicker
	 */
	private DatePicker findDatePicker(ViewGroup group) {
		// Depth-first search in child order that returns the first DatePicker found, or null when
		// group is null or contains none.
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
	 * Months arrive zero-based, so monthOfYear 2 and dayOfMonth 5 give mm "03" and dd "05". The
	 * button then shows the year followed by -03-05, and the query date is the year followed by
	 * 0305. A month index under 9 or a day under 10 gets a leading zero.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;

			String mm, dd;
			if (monthOfYear < 9) {
				mMonth = monthOfYear;
				mm = "0" + (monthOfYear + 1);
			} else {
				mMonth = monthOfYear;
				mm = String.valueOf(monthOfYear + 1);
			}
			if ((dayOfMonth < 10)) {
				mDay = dayOfMonth;
				dd = "0" + String.valueOf(dayOfMonth);
			} else {
				mDay = dayOfMonth;
				dd = String.valueOf(dayOfMonth);
			}
			mDay = dayOfMonth;
			dateButton.setText((new StringBuilder().append(String
					.valueOf(mYear)).append("-").append(mm).append("-")
					.append(dd)).toString());

			// Reloads using the compact form, matching the yyyyMMdd format used in onCreate.
			getReprotData((new StringBuilder().append(String.valueOf(mYear))
					.append(mm).append(dd)).toString());

		}

	};

	/**
	 * Reads reprotDataList through the outer field on each call, so after handler swaps the
	 * reference, notifyDataSetChanged shows the new rows.
	 */
	private class GridReportAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return reprotDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return reprotDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			Map<String, String> gridMap = reprotDataList.get(position);
			// Inflates a row only when no recycled view is offered, and caches its text views in a
			// ViewHolder tag so rebinding a reused row skips findViewById.
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater
						.from(getApplicationContext());
				convertView = inflater.inflate(R.layout.wg_report_item, null);

				holder = new ViewHolder();
				holder.gridName = (TextView) convertView
						.findViewById(R.id.tv_grid_name);// 网格名称
				holder.tvADrxzKd = (TextView) convertView
						.findViewById(R.id.tv_a_drxz_kd);// A类当日新增宽带
				holder.tvADrxzRh = (TextView) convertView
						.findViewById(R.id.tv_a_drxz_rh);// A类当日新增融合
				holder.tvADrxzDs = (TextView) convertView
						.findViewById(R.id.tv_a_drxz_ds);// A类当日新增电视
				holder.tvADyxzKd = (TextView) convertView
						.findViewById(R.id.tv_a_dyxz_kd);// A类当月新增宽带
				holder.tvADyxzRh = (TextView) convertView
						.findViewById(R.id.tv_a_dyxz_rh);// A类当月新增融合
				holder.tvADyxzDs = (TextView) convertView
						.findViewById(R.id.tv_a_dyxz_ds);// A类当月新增电视
				holder.tvADrjzKd = (TextView) convertView
						.findViewById(R.id.tv_a_drjz_kd);// A类当日加装宽带
				holder.tvADrjzRh = (TextView) convertView
						.findViewById(R.id.tv_a_drjz_rh);// A类当日加装融合
				holder.tvADrjzDs = (TextView) convertView
						.findViewById(R.id.tv_a_drjz_ds);// A类当日加装电视
				holder.tvADyjzKd = (TextView) convertView
						.findViewById(R.id.tv_a_dyjz_kd);// A类当月加装宽带
				holder.tvADyjzRh = (TextView) convertView
						.findViewById(R.id.tv_a_dyjz_rh);// A类当月加装融合
				holder.tvADyjzDs = (TextView) convertView
						.findViewById(R.id.tv_a_dyjz_ds);// A类当月加装电视
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Keys here must match those written in getReprotData; a missing key gives null, which
			// setText shows as empty text.
			holder.gridName.setText(gridMap.get("gridName"));
			holder.tvADrxzKd.setText(gridMap.get("dbroadband"));
			holder.tvADrxzRh.setText(gridMap.get("dconvergedBroadband"));
			holder.tvADrxzDs.setText(gridMap.get("dtelecomTV"));
			holder.tvADyxzKd.setText(gridMap.get("mbroadband"));
			holder.tvADyxzRh.setText(gridMap.get("mconvergedBroadband"));
			holder.tvADyxzDs.setText(gridMap.get("mtelecomTV"));
			holder.tvADrjzKd.setText(gridMap.get("djzbroadband"));
			holder.tvADrjzRh.setText(gridMap.get("djzconvergedBroadband"));
			holder.tvADrjzDs.setText(gridMap.get("djztelecomTV"));
			holder.tvADyjzKd.setText(gridMap.get("mjzbroadband"));
			holder.tvADyjzRh.setText(gridMap.get("mjzconvergedBroadband"));
			holder.tvADyjzDs.setText(gridMap.get("mjztelecomTV"));
			return convertView;
		}

	}

	/**
	 * Holds the grid-name view and the twelve counter views of one row, filled once when the row
	 * is inflated.
	 */
	private static class ViewHolder {
		TextView gridName;
		TextView tvADrxzKd;
		TextView tvADrxzRh;
		TextView tvADrxzDs;
		TextView tvADyxzKd;
		TextView tvADyxzRh;
		TextView tvADyxzDs;
		TextView tvADrjzKd;
		TextView tvADrjzRh;
		TextView tvADrjzDs;
		TextView tvADyjzKd;
		TextView tvADyjzRh;
		TextView tvADyjzDs;
	}
}
