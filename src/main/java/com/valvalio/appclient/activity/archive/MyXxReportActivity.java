/*
 * Shows two rows of four counters, read from the report endpoint for a chosen statistics day. The
 * first row comes from the first JSON object and the second row from the second. `onCreate` starts
 * on the previous day, formats it as yyyyMMdd for the query and yyyy-MM-dd for the date button,
 * and loads that day's data. A background thread turns each JSON object into a map of display
 * strings and posts a code to `handler`, which fills or clears the eight text views. Picking a new
 * date in the dialog updates the stored date fields and queries again.
 */
package com.valvalio.appclient.activity.archive;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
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

public class MyXxReportActivity extends JSONWadeActivity implements
		View.OnClickListener {
	private TextView tvDrxzTy, tvDrxzKd, tvDrxzRh, tvDrxzDs, tvDyxzTy,
			tvDyxzKd, tvDyxzRh, tvDyxzDs;// 当日新增、当月新增的天翼、宽带、融合宽带、ITV数据显示TextView
	private Button dateButton;// 日期选择按钮
	private Calendar mydata;// 日历对象
	/**
	 * `mMonth` is zero-based, as in `Calendar` and `DatePickerDialog`.
	 */
	private int mYear, mMonth, mDay;// 所选年份、月份、日期
	/**
	 * Replaced by each query's thread and read by the handler for code 1.
	 */
	private List<Map<String, String>> reprotDataList;// 报表数据列表

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_xx_report);
		mydata = Calendar.getInstance();
		// Calendar arithmetic rolls across month and year ends, so on the first of a month this
		// gives the previous month's last day.
		mydata.add(Calendar.DAY_OF_YEAR, -1);// 时间减一天
		mYear = mydata.get(Calendar.YEAR);
		mMonth = mydata.get(Calendar.MONTH);
		mDay = mydata.get(Calendar.DAY_OF_MONTH);
		// Here the month is written 1-based as two digits, giving eight digits in total.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		final String nowDate = sdf.format(mydata.getTime());
		initView();
		// `initView` has already put yesterday on the button; this fetches the same day.
		getReprotData(nowDate);// 获取前一天的报表数据
	}

	/** 初始化UI **/
	private void initView() {
		tvDrxzTy = (TextView) findViewById(R.id.tv_drxz_ty);
		tvDrxzKd = (TextView) findViewById(R.id.tv_drxz_kd);
		tvDrxzRh = (TextView) findViewById(R.id.tv_drxz_rh);
		tvDrxzDs = (TextView) findViewById(R.id.tv_drxz_ds);
		tvDyxzTy = (TextView) findViewById(R.id.tv_dyxz_ty);
		tvDyxzKd = (TextView) findViewById(R.id.tv_dyxz_kd);
		tvDyxzRh = (TextView) findViewById(R.id.tv_dyxz_rh);
		tvDyxzDs = (TextView) findViewById(R.id.tv_dyxz_ds);
		dateButton = (Button) findViewById(R.id.date_button);
		dateButton.setOnClickListener(this);
		// 显示所选日期
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
		String nowDate = sdf1.format(mydata.getTime());
		dateButton.setText(nowDate);
	}

	/** 根据时间值访问接口 **/
	private void getReprotData(final String date) {
		// Cancelled by the handler on any result code.
		this.showLoadProgressDialog();
		new Thread() {
			@Override
			public void run() {
				super.run();
				reprotDataList = new ArrayList<Map<String, String>>();
				try {
					String body = getBody("JSONUserArriveServlet?"
							+ "QType=queryMyAssociationPin&statcyleId=" + date
							+ "&areaId=" + getAreaID() + "&latnId="
							+ getLatnId());
					Log.d("body", body);
					JSONArray array = new JSONArray(body);
					if (array.length() > 0) {
						for (int m = 0; m < array.length(); m++) {
							JSONObject obj = (JSONObject) array.get(m);
							Map<String, String> reprotMap = new HashMap<String, String>();
							// `optInt` yields 0 for a missing or non-numeric key, and -100 is
							// shown as "--". For example, {"tianYi":-100,"broadband":12} becomes
							// "--", "12", "0", "0".
							reprotMap.put("tianYi", obj.optInt("tianYi") == -100 ? "--" : String.valueOf(obj.optInt("tianYi")));
							reprotMap.put("broadband", obj.optInt("broadband") == -100 ? "--" : String.valueOf(obj.optInt("broadband")));
							reprotMap.put("convergedBroadband", obj.optInt("convergedBroadband") == -100 ? "--" : String.valueOf(obj.optInt("convergedBroadband")));
							reprotMap.put("ITV", obj.optInt("ITV") == -100 ? "--" : String.valueOf(obj.optInt("ITV")));
							reprotDataList.add(reprotMap);
						}
						// Exactly two objects are required: index 0 fills the first row and index
						// 1 the second. Any other count gives code 9.
						if (reprotDataList.size() == 2) {
							Message msg = new Message();
							msg.what = 1;
							handler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = 9;
							handler.sendMessage(msg);
						}
					} else {
						Message msg = new Message();
						msg.what = 8;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 8;
					handler.sendMessage(msg);
				}
			};
		}.start();
	}

	/**
	 * Created during field initialisation, which happens on the main thread, so text views can be
	 * updated here.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 取消进度框
			cancelLoadProgressDialog();
			switch (msg.what) {
			case 1:
				tvDrxzTy.setText(reprotDataList.get(0).get("tianYi"));
				tvDrxzKd.setText(reprotDataList.get(0).get("broadband"));
				tvDrxzRh.setText(reprotDataList.get(0).get("convergedBroadband"));
				tvDrxzDs.setText(reprotDataList.get(0).get("ITV"));
				tvDyxzTy.setText(reprotDataList.get(1).get("tianYi"));
				tvDyxzKd.setText(reprotDataList.get(1).get("broadband"));
				tvDyxzRh.setText(reprotDataList.get(1).get("convergedBroadband"));
				tvDyxzDs.setText(reprotDataList.get(1).get("ITV"));
				break;

			// Clears every counter so values from an earlier date are not left beside the toast.
			case 8:
				ToastUtil.showShortToast(getApplicationContext(), "未找到报表数据!");
				tvDrxzTy.setText("");
				tvDrxzKd.setText("");
				tvDrxzRh.setText("");
				tvDrxzDs.setText("");
				tvDyxzTy.setText("");
				tvDyxzKd.setText("");
				tvDyxzRh.setText("");
				tvDyxzDs.setText("");
				break;

			case 9:
				ToastUtil.showShortToast(getApplicationContext(), "数据返回异常!");
				tvDrxzTy.setText("");
				tvDrxzKd.setText("");
				tvDrxzRh.setText("");
				tvDrxzDs.setText("");
				tvDyxzTy.setText("");
				tvDyxzKd.setText("");
				tvDyxzRh.setText("");
				tvDyxzDs.setText("");
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		if (R.id.date_button == v.getId()) {
			// Opens at the last chosen date (yesterday at first), with `mMonth` still zero-based.
			DatePickerDialog mDialog = new DatePickerDialog(MyXxReportActivity.this,
					mDateSetListener, mYear, mMonth, mDay) {
				// This empty body replaces `DatePickerDialog`'s own `onStop`, so nothing runs when
				// the dialog stops.
				@Override
				protected void onStop() {
				}
			};
			mDialog.show();
			// Searched only after `show()`, once the dialog's views exist. If no picker is found,
			// nothing is hidden.
			DatePicker dp = findDatePicker((ViewGroup) mDialog.getWindow()
					.getDecorView());
			if (dp != null)
				((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(1))
						.setVisibility(View.GONE);
		}
	}

	/**
	 * Depth-first search that returns the first `DatePicker` under `group`, or null when `group`
	 * is null or has none.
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

	/** 日期选择事件监听 **/
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			String mm;
			String dd;
			// `monthOfYear` is zero-based, so values below 9 (months 1–9) get a leading zero: 8
			// gives "09", 9 gives "10".
			if (monthOfYear < 9) {
				mMonth = monthOfYear;
				mm = "0" + (monthOfYear + 1);
			} else {
				mMonth = monthOfYear;
				mm = String.valueOf(monthOfYear + 1);
			}
			// Days below 10 are padded, so 5 becomes "05".
			if (dayOfMonth < 10) {
				mDay = dayOfMonth;
				dd = "0" + String.valueOf(dayOfMonth);
			} else {
				mDay = dayOfMonth;
				dd = String.valueOf(dayOfMonth);
			}
			dateButton.setText(String.valueOf(mYear) + "-" + mm + "-"
					+ dd);
			// Sends the same yyyyMMdd form that `onCreate` uses for its first query.
			getReprotData(String.valueOf(mYear) + mm + dd);
		}
	};
}
