/*
 * Shows summary figures for one grid: customer, service and house counts, two percentages, a fee
 * and an arrears amount. onCreate reads latnId and gridId from the Intent, binds seven TextViews,
 * shows the load dialog and calls Q_Data. Q_Data's worker thread runs the "QGridS" query, fills
 * list_custInfo and posts what 1 to mHandler. The handler runs on the main thread, dismisses the
 * dialog and writes the first record's values with unit suffixes. The list is shared between the
 * two threads through the field rather than through the message.
 */
package com.valvalio.appclient.activity.grid;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.tools.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 网格业务信息页面
 */
public class GridBusinessActivity extends JSONWadeActivity {
	private TextView custnum_show;
	private TextView servnum_show;
	private TextView housenum_show;
	private TextView servinhnum_show;
	private TextView dianxnum_show;
	private TextView gridfee_show;
	private TextView gridowe_show;

	private String latnId;
	private String gridId;
	/**
	 * Assigned anew at the start of each Q_Data run and filled on the worker thread. mHandler
	 * reads only row 0, and only after what 1.
	 */
	private List<Map<String, Object>> list_custInfo;

	private RelativeLayout imageView_search;
	private ImageView iv_search_l;
	private ImageView iv_search_r;
	private LinearLayout iv_search_z;
	private ImageView iv_search_z_c;

	private RelativeLayout imageView_home;
	private ImageView iv_home_l;
	private ImageView iv_home_r;
	private LinearLayout iv_home_z;
	private ImageView iv_home_z_c;

	private RelativeLayout imageView_show;
	private ImageView iv_show_l;
	private ImageView iv_show_r;
	private LinearLayout iv_show_z;
	private ImageView iv_show_z_c;

	private RelativeLayout imageView_more;
	private ImageView iv_set_l;
	private ImageView iv_set_r;
	private LinearLayout iv_set_z;
	private ImageView iv_set_z_c;

	/**
	 * The field initializer runs while the activity is constructed on the main thread, so
	 * handleMessage runs there too.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message closes the dialog; only what 1 fills the page. The what 0 that Q_Data
			// sends for an empty result leaves the figures as they were.
			progressDialog.dismiss();
			switch (msg.what) {

			case 1:

				// Q_Data sends what 1 only after adding at least one row, and this check still
				// guards get(0).
				if (list_custInfo.size() > 0) {
					Map<String, Object> map_custInfo = list_custInfo.get(0);
					// Values are shown as received, each followed by a unit: "个" for counts, "%"
					// for the two ratios, "万元" for the fee and "元" for arrears. A gridFee of
					// "12.5" shows as "12.5万元".
					custnum_show.setText(map_custInfo.get("custNum") + "个");
					servnum_show.setText(map_custInfo.get("servNum") + "个");
					housenum_show.setText(map_custInfo.get("houseNum") + "个");
					servinhnum_show.setText(map_custInfo.get("servInHNum")
							+ "%");
					dianxnum_show.setText(map_custInfo.get("dianxNum") + "%");
					gridfee_show.setText(map_custInfo.get("gridFee") + "万元");
					gridowe_show.setText(map_custInfo.get("gridOwe") + "元");

				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grid_grid_business);
		// latnId goes into the query as received, while gridId is trimmed with StringUtil.trim
		// first.
		latnId = this.getIntent().getStringExtra("latnId");
		gridId = this.getIntent().getStringExtra("gridId");

		initMenu(GridBusinessActivity.this, 2);

		custnum_show = (TextView) findViewById(R.id.custnum_show);
		servnum_show = (TextView) findViewById(R.id.servnum_show);
		housenum_show = (TextView) findViewById(R.id.housenum_show);
		servinhnum_show = (TextView) findViewById(R.id.servinhnum_show);
		dianxnum_show = (TextView) findViewById(R.id.dianxnum_show);
		gridfee_show = (TextView) findViewById(R.id.gridfee_show);
		gridowe_show = (TextView) findViewById(R.id.gridowe_show);

		// The dialog shown here is dismissed by mHandler.
		showLoadProgressDialog();
		Q_Data();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.grid_business, menu);
		return true;
	}

	/**
	 * 查询网格信息
	 */
	private void Q_Data() {
		new Thread() {
			public void run() {
				super.run();

				try {
					// A fresh list is assigned before the request, so rows from an earlier call
					// are dropped.
					list_custInfo = new ArrayList<Map<String, Object>>();

					String body = getBody("JSONGrid?QType="
							+ "QGridS" + "&latnId="
							+ latnId + "&gridId="
							+ StringUtil.trim(gridId));
					JSONArray array = new JSONArray(body);

					if (array.length() > 0) {
						// Every record is converted, but mHandler displays only the first one.
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							Map<String, Object> map = new HashMap<String, Object>();

							// obj.get throws for a missing key. The catch below then sends
							// what 0.
							map.put("gridId",
									StringUtil.toZeroString(obj.get("gridId")
											.toString()));
							map.put("custNum",
									StringUtil.toZeroString(obj.get("custNum")
											.toString()));
							map.put("servNum",
									StringUtil.toZeroString(obj.get("servNum")
											.toString()));
							map.put("houseNum",
									StringUtil.toZeroString(obj.get("houseNum")
											.toString()));
							map.put("servInHNum", StringUtil.toZeroString(obj
									.get("servInHNum").toString()));
							map.put("dianxNum", StringUtil.toZeroString(obj
									.get("dianxNum").toString()));
							map.put("gridFee", StringUtil.toZeroString(obj
									.get("gridFee").toString()));
							map.put("gridOwe", StringUtil.toZeroString(obj
									.get("gridOwe").toString()));
							list_custInfo.add(map);
						}

						Message msg = new Message();
						msg.what = 1;

						mHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 0;

						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A failure sends what 0, the same as an empty array. The handler then only
					// closes the dialog and the figures keep their layout text.
					mHandler.sendEmptyMessage(0);
				}
			};
		}.start();
	}

}
