/*
 * Shows a report menu with two groups of count labels, filled by two background threads started at
 * the end of onCreate. getWarnning and getPerformance each call the inherited getBody and read the
 * first element of the returned JSON array into a Bundle. Each then posts code 1 with that Bundle,
 * or code 7 on an empty array or any exception. Each thread has its own Handler, so the same code
 * numbers update different labels depending on which handler receives them. Three report tiles
 * open MyreportActivity with a type extra, and five rows open alert or development screens.
 */
package com.valvalio.appclient.activity.archive;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.activity.maintenance.MDueToProductActivity;
import com.valvalio.appclient.activity.maintenance.MStopDownProductActivity;
import com.valvalio.appclient.activity.maintenance.MTearDownProductActivity;
import com.valvalio.appclient.activity.manager.DayDevelopActivity;
import com.valvalio.appclient.activity.manager.MonthDevelopActivity;
import com.valvalio.appclient.tools.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyReprotListActivity_0826 extends JSONWadeActivity {
	private TextView t_dqcp;
	private TextView t_tjcp;
	private TextView t_cjcp;
	private TextView t_xxrfz;
	private TextView t_xxylj;
	private LinearLayout dqcp;
	private LinearLayout tjcp;
	private LinearLayout cjcp;
	private LinearLayout xxrfz;
	private LinearLayout xxylj;
	private LinearLayout gridreport;
	private LinearLayout monthdynamic;
	private LinearLayout mysale;
	private String launch;

	/**
	 * Bound to the main looper when the activity is constructed, and receives only getWarnning's
	 * messages.
	 */
	Handler WarnningHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Overwrites the layout's label text with the name followed by the count in
				// full-width brackets.
				t_dqcp.setText("到期产品（" + msg.getData().getString("sum1") + "个）");
				t_tjcp.setText("停机产品（" + msg.getData().getString("sum3") + "个）");
				t_cjcp.setText("拆机产品（" + msg.getData().getString("sum4") + "个）");
				break;
			case 7:
				ToastUtil.showShortToast(getApplicationContext(), "未找到预警相关数据!");
				// On an empty result or a failure, the labels are reset to their bare names with
				// no count.
				t_dqcp.setText("到期产品");
				t_tjcp.setText("停机产品");
				t_cjcp.setText("拆机产品");
				break;
			default:
				break;
			}
		};
	};
	/**
	 * A separate handler for getPerformance results. Its code 1 reads only sum1 and sum2 from the
	 * bundle.
	 */
	Handler PerHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				t_xxrfz.setText("协销日发展（" + msg.getData().getString("sum1") + "个）");
				t_xxylj.setText("协销月累计（" + msg.getData().getString("sum2") + "个）");
				break;
			case 7:
				ToastUtil.showShortToast(getApplicationContext(), "未找到业绩相关数据!");
				// The fallback text keeps the unit character, with blank space where the count
				// would be.
				t_xxrfz.setText("协销日发展  个");
				t_xxylj.setText("协销月累计  个");
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_report_list);
		// getStringExtra returns null when the starting intent carries no such extra.
		launch = getIntent().getStringExtra("launch");

		t_dqcp = (TextView) findViewById(R.id.t_dqcp);
		t_tjcp = (TextView) findViewById(R.id.t_tjcp);
		t_cjcp = (TextView) findViewById(R.id.t_cjcp);
		t_xxrfz = (TextView) findViewById(R.id.t_xxrfz);
		t_xxylj = (TextView) findViewById(R.id.t_xxylj);
		dqcp = (LinearLayout) findViewById(R.id.dqcp);
		tjcp = (LinearLayout) findViewById(R.id.tjcp);
		cjcp = (LinearLayout) findViewById(R.id.cjcp);
		xxrfz = (LinearLayout) findViewById(R.id.xxrfz);
		xxylj = (LinearLayout) findViewById(R.id.xxylj);
		gridreport = (LinearLayout) findViewById(R.id.gridreport);
		monthdynamic = (LinearLayout) findViewById(R.id.monthdynamic);
		mysale = (LinearLayout) findViewById(R.id.mysale);

		// The three report tiles open the same screen and differ only in the type extra they pass.
		gridreport.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getApplicationContext(), MyreportActivity.class);
				intent.putExtra("type", "gridreport");
				startActivity(intent);

			}
		});
		monthdynamic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getApplicationContext(), MyreportActivity.class);
				intent.putExtra("type", "monthdynamic");
				startActivity(intent);

			}
		});
		mysale.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getApplicationContext(), MyreportActivity.class);
				intent.putExtra("type", "mysale");
				startActivity(intent);

			}
		});

		dqcp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent wintent1 = new Intent(getApplicationContext(), MDueToProductActivity.class);
				startActivity(wintent1);

			}
		});
		tjcp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent wintent3 = new Intent(getApplicationContext(), MStopDownProductActivity.class);
				startActivity(wintent3);

			}
		});
		cjcp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent wintent4 = new Intent(getApplicationContext(), MTearDownProductActivity.class);
				startActivity(wintent4);

			}
		});

		xxrfz.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i1 = new Intent(MyReprotListActivity_0826.this, DayDevelopActivity.class);
				startActivity(i1);

			}
		});
		xxylj.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i2 = new Intent(MyReprotListActivity_0826.this, MonthDevelopActivity.class);
				startActivity(i2);

			}
		});
		/**
		 * 我周边预警
		 */
		getWarnning();
		/**
		 * 我的业绩信息
		 */
		getPerformance();
	}

	/**
	 * Uses the same request and parsing as the alert fetch on the other report screen, but posts
	 * to WarnningHandler.
	 */
	private void getWarnning() {
		// 我的周边预警信息
		new Thread() {

			public void run() {

				super.run();
				Calendar car = Calendar.getInstance();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
				// The current month (yyyyMM) goes out as statCycleId, while statCycle comes from
				// the inherited getStatCycleId.
				String statcurrent = sdf.format(car.getTime());

				try {

					String body = getBody("IMCss?sqlName=MyWarning&areaId=" + getAreaID() + "&latnId="
							+ getLatnId() + "&statCycle=" + getStatCycleId() + "&statCycleId=" + statcurrent);
					Log.d("body", body);

					// A body that is not a JSON array throws here and becomes code 7. Only element
					// 0 is read.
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

			};
		}.start();
	}

	/**
	 * Queries with today's date, not yesterday's.
	 */
	private void getPerformance() {
		new Thread() {

			public void run() {
				super.run();
				Calendar car = Calendar.getInstance();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
				// Both strings are formatted from the same Calendar instant, so the first six
				// characters of the day string always equal the month string.
				String statCycleId = sdf.format(car.getTime());
				String statcurrent = (new SimpleDateFormat("yyyyMM"))
						.format(car.getTime());

				try {

					// Here statCycle carries the month and statCycleId the day, whereas
					// getWarnning sends the month as statCycleId.
					String body = getBody("IMCss?sqlName=MyPerformance&areaId=" + getAreaID() + "&latnId="
							+ getLatnId() + "&statCycle=" + statcurrent + "&statCycleId=" + statCycleId);
					Log.d("body", body);

					JSONArray array2 = new JSONArray(body);
					if (array2.length() > 0) {

						JSONObject obj = (JSONObject) array2.get(0);

						Bundle data = new Bundle();
						data.putString("sum1", obj.optString("sum1"));// 协销日发展数量
						data.putString("sum2", obj.optString("sum2"));// 协销月累计数量

						data.putString("sum3", obj.optString("sum3"));
						data.putString("sum4", obj.optString("sum4"));

						Message msg = new Message();
						msg.setData(data);
						msg.what = 1;
						// On this handler, code 1 updates only the two labels read from sum1 and
						// sum2. An empty array or any exception gives code 7 and a toast.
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

			};
		}.start();
	}

}
