/*
 * Shows a report screen with twelve figures and three alert counts, filled in by two background
 * threads started from onCreate. getWarnning fetches this month's alert counts and getReprotData
 * fetches yesterday's report rows. Each thread parses the JSON array returned by the inherited
 * getBody and posts a message code to handler, which is the only place view text is set. Codes 1
 * and 2 carry results, while 7 and 8 show a toast when a request returns no rows or throws. The
 * two threads are independent, so either result may arrive first. Taps on two buttons and three
 * alert rows open other screens.
 */
package com.valvalio.appclient.activity.archive;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.activity.maintenance.MDueToProductActivity;
import com.valvalio.appclient.activity.maintenance.MStopDownProductActivity;
import com.valvalio.appclient.activity.maintenance.MTearDownProductActivity;
import com.valvalio.appclient.tools.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyReprotListActivity extends JSONWadeActivity implements View.OnClickListener {
	private TextView tvDrxzKd;// 当日新增宽带
	private TextView tvDrxzRh;
	private TextView tvDrxzDs;
	private TextView tvDyxzKd;// 当月新增宽带
	private TextView tvDyxzRh;
	private TextView tvDyxzDs;
	private TextView tvDrjzKd;// 当日净增宽带
	private TextView tvDrjzRh;
	private TextView tvDrjzDs;
	private TextView tvDyjzKd;// 当月净增宽带
	private TextView tvDyjzRh;
	private TextView tvDyjzDs;
	private Button btnXxr;
	private Button btnWgy;
	private TextView tvDqcpNum;// 到期产品数量
	private TextView tvTjcpNum;// 停机产品数量
	private TextView tvCjcpNum;// 拆机产品数量
	private LinearLayout lineDqcp;// 到期产品
	private LinearLayout lineTjcp;// 停机产品
	private LinearLayout lineCjcp;// 拆机产品

	/**
	 * Set by the report thread to yesterday's date as yyyyMMdd and read only to build that
	 * thread's request.
	 */
	private String nowDate;
	/**
	 * Replaced by a new list at the start of each report fetch. The worker thread fills it before
	 * posting code 2, and the handler then reads it by position.
	 */
	private List<Map<String, String>> reprotDataList;

	/**
	 * Created as an activity field, so it binds to the main thread's looper. The worker threads
	 * post messages here instead of touching views themselves.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Counts are shown exactly as received, wrapped in brackets with the unit
				// character appended.
				tvDqcpNum.setText("(" + msg.getData().getString("sum1") + "个)");
				tvTjcpNum.setText("(" + msg.getData().getString("sum3") + "个)");
				tvCjcpNum.setText("(" + msg.getData().getString("sum4") + "个)");

				break;
			case 2:
				// 当日新增
				tvDrxzKd.setText(reprotDataList.get(0).get("broadband"));
				tvDrxzRh.setText(reprotDataList.get(0).get("convergedBroadband"));
				tvDrxzDs.setText(reprotDataList.get(0).get("telecomTV"));
				// 当月新增
				tvDyxzKd.setText(reprotDataList.get(1).get("broadband"));
				tvDyxzRh.setText(reprotDataList.get(1).get("convergedBroadband"));
				tvDyxzDs.setText(reprotDataList.get(1).get("telecomTV"));
				// 当日净增
				tvDrjzKd.setText(reprotDataList.get(2).get("broadband"));
				tvDrjzRh.setText(reprotDataList.get(2).get("convergedBroadband"));
				tvDrjzDs.setText(reprotDataList.get(2).get("telecomTV"));
				// 当月净增
				tvDyjzKd.setText(reprotDataList.get(3).get("broadband"));
				tvDyjzRh.setText(reprotDataList.get(3).get("convergedBroadband"));
				tvDyjzDs.setText(reprotDataList.get(3).get("telecomTV"));

				break;
			case 7:
				// Shown both when the alert query returns an empty array and when fetching or
				// parsing throws, so the user sees the two cases the same way.
				ToastUtil.showShortToast(getApplicationContext(), "未找到预警相关数据!");
				break;
			case 8:
				ToastUtil.showShortToast(getApplicationContext(), "未找到报表数据!");
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_new_report_list);

		// Views must be bound before the threads start, because handler writes their results into
		// these fields.
		initView();
		getWarnning();
		getReprotData();
	}

	// 初始化控件
	private void initView() {
		tvDrxzKd = (TextView) findViewById(R.id.tv_drxz_kd);
		tvDrxzRh = (TextView) findViewById(R.id.tv_drxz_rh);
		tvDrxzDs = (TextView) findViewById(R.id.tv_drxz_ds);
		tvDyxzKd = (TextView) findViewById(R.id.tv_dyxz_kd);
		tvDyxzRh = (TextView) findViewById(R.id.tv_dyxz_rh);
		tvDyxzDs = (TextView) findViewById(R.id.tv_dyxz_ds);
		tvDrjzKd = (TextView) findViewById(R.id.tv_drjz_kd);
		tvDrjzRh = (TextView) findViewById(R.id.tv_drjz_rh);
		tvDrjzDs = (TextView) findViewById(R.id.tv_drjz_ds);
		tvDyjzKd = (TextView) findViewById(R.id.tv_dyjz_kd);
		tvDyjzRh = (TextView) findViewById(R.id.tv_dyjz_rh);
		tvDyjzDs = (TextView) findViewById(R.id.tv_dyjz_ds);
		btnXxr = (Button) findViewById(R.id.btn_xxr);
		btnWgy = (Button) findViewById(R.id.btn_wgy);
		btnXxr.setOnClickListener(this);
		btnWgy.setOnClickListener(this);

		tvDqcpNum = (TextView) findViewById(R.id.tv_dqcp_num);
		tvTjcpNum = (TextView) findViewById(R.id.tv_tjcp_num);
		tvCjcpNum = (TextView) findViewById(R.id.tv_cjcp_num);
		lineDqcp = (LinearLayout) findViewById(R.id.line_dqcp);
		lineTjcp = (LinearLayout) findViewById(R.id.line_tjcp);
		lineCjcp = (LinearLayout) findViewById(R.id.line_cjcp);
		lineDqcp.setOnClickListener(this);
		lineTjcp.setOnClickListener(this);
		lineCjcp.setOnClickListener(this);

	}

	/**
	 * 我周边预警
	 */
	private void getWarnning() {
		// 我的周边预警信息
		new Thread() {
			public void run() {

				super.run();
				// The current month is formatted as six digits (yyyyMM) and sent as statCycleId.
				// statCycle comes from the inherited getStatCycleId.
				Calendar car = Calendar.getInstance();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
				String statcurrent = sdf.format(car.getTime());

				try {

					String body = getBody("IMCss?sqlName=MyWarning&areaId=" + getAreaID() + "&latnId="
							+ getLatnId() + "&statCycle=" + getStatCycleId() + "&statCycleId=" + statcurrent);
					Log.d("body", body);

					// A body that is not a JSON array throws here and reaches the catch, which
					// posts code 7. Only element 0 is read when several are returned.
					JSONArray array1 = new JSONArray(body);
					if (array1.length() > 0) {
						JSONObject obj = (JSONObject) array1.get(0);

						Bundle data = new Bundle();
						data.putString("sum1", obj.optString("sum1"));// 到期产品数量
						data.putString("sum2", obj.optString("sum2"));

						data.putString("sum3", obj.optString("sum3"));// 停机产品数量
						data.putString("sum4", obj.optString("sum4"));// 拆机产品数量

						Message msg = new Message();
						msg.setData(data);
						msg.what = 1;
						handler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 7;
						handler.sendMessage(msg);
					}

				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 7;
					handler.sendMessage(msg);

				}

			};
		}.start();
	}

	/**
	 * 报表数据
	 */
	private void getReprotData() {
		new Thread() {
			public void run() {
				super.run();
				Calendar car = Calendar.getInstance();
				// Steps back one day. Calendar rolls the month and year over, so running on the
				// first of a month asks for the last day of the previous month.
				car.add(Calendar.DAY_OF_YEAR, -1);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
				nowDate = sdf.format(car.getTime());
				// A fresh list is created on each run, so rows from an earlier fetch are never
				// mixed in.
				reprotDataList = new ArrayList<Map<String, String>>();

				try {
					String body = getBody("JSONUserArriveServlet?QType=queryOverallReports&statcyleId=" + nowDate
							+ "&areaId=" + getAreaID() + "&latnId=" + getLatnId());
					Log.d("body", body);
					JSONArray array = new JSONArray(body);
					if (array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = (JSONObject) array.get(i);
							Map<String, String> reprotMap = new HashMap<String, String>();
							// optInt yields 0 when the key is missing or not a number, so such a
							// field shows 0. A value of -100 is shown as "--": broadband -100
							// gives "--", and 37 gives "37". The same rule applies to all three
							// fields.
							reprotMap.put("broadband",
									obj.optInt("broadband") == -100 ? "--" : String.valueOf(obj.optInt("broadband")));
							reprotMap.put("telecomTV",
									obj.optInt("telecomTV") == -100 ? "--" : String.valueOf(obj.optInt("telecomTV")));
							reprotMap.put("convergedBroadband",
									obj.optInt("convergedBroadband") == -100 ? "--" : String
											.valueOf(obj.optInt("convergedBroadband")));
							reprotDataList.add(reprotMap);
						}
						Message msg = new Message();
						// Posted only after the whole array is converted. An element that is not
						// an object throws in the cast, and code 8 is sent instead.
						msg.what = 2;
						handler.sendMessage(msg);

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

	@Override
	public void onClick(View v) {
		// Each target screen is started without extras. Taps on any other view id are ignored.
		switch (v.getId()) {
		case R.id.btn_xxr:
			Intent wintent0 = new Intent(getApplicationContext(), MyXxReportActivity.class);
			startActivity(wintent0);
			break;
		case R.id.btn_wgy:
			Intent wintent1 = new Intent(getApplicationContext(), MyWgReportActivity.class);
			startActivity(wintent1);
			break;
		case R.id.line_dqcp:
			Intent wintent2 = new Intent(getApplicationContext(), MDueToProductActivity.class);
			startActivity(wintent2);
			break;
		case R.id.line_tjcp:
			Intent wintent3 = new Intent(getApplicationContext(), MStopDownProductActivity.class);
			startActivity(wintent3);
			break;
		case R.id.line_cjcp:
			Intent wintent4 = new Intent(getApplicationContext(), MTearDownProductActivity.class);
			startActivity(wintent4);
			break;

		default:
			break;
		}

	}
}
