/*
 * Shows the details of the customer named by the "custId" extra. onCreate binds the text views
 * first and then starts a worker thread that queries the server. The thread posts the first object
 * of the JSON reply to mHandler, which fills the views on the main thread. An empty reply posts
 * code 2 and any exception posts code 3, and both only show a toast. initView runs before initData
 * so the fields are bound before a message can arrive.
 */
package com.valvalio.appclient.activity.archive;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustDetailInfoActivity extends JSONWadeActivity {

	private TextView et_address, et_grid, tv_floor02, tv_room02, et_custName;
	private TextView spinner_otherAgency, spinner_businessType;
	private TextView et_telnum, tv_wished, et_intime, spinner_minthcost;
	private TextView otherMsg;

	private String custId = "";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cust_detail_info);

		custId = getIntent().getStringExtra("custId");
		Log.e("wolf-------->", "CustDetailInfoActivity custId = " + custId);

		initView();
		initData();
	}

	private void initData() {
		showLoadProgressDialog();

		new Thread() {
			public void run() {
				super.run();
				try {
					String urlString = "JSONUserArriveServlet?QType=queryInformationGatheringDetails&latnId="
							+ getLatnId()
							+ "&custId="
							+ custId
							+ "&sType=android";
					String data = getBody(urlString);
					JSONArray mCustArray = new JSONArray(data);

					JSONObject mJsonObj = null;

					// Only the first element is shown, and any further ones are ignored.
					if (mCustArray.length() > 0) {
						mJsonObj = mCustArray.getJSONObject(0);

						Message msg = new Message();
						msg.obj = mJsonObj;
						msg.what = 1;
						mHandler.sendMessage(msg);

					} else {
						Message msg = new Message();
						msg.what = 2;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 3;
					mHandler.sendMessage(msg);
				}
			};
		}.start();
	}

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// The dialog is closed for every outcome before the switch runs.
			cancelLoadProgressDialog();

			switch (msg.what) {
			case 1:
				cancelLoadProgressDialog();

				JSONObject itemObj = (JSONObject) msg.obj;

				// optString returns an empty string for a missing key, so absent fields show blank
				// text.
				et_address.setText(itemObj.optString("address"));
				et_grid.setText(itemObj.optString("gridName"));
				tv_floor02.setText(itemObj.optString("buildingName"));
				tv_room02.setText(itemObj.optString("tenementNumber"));
				et_custName.setText(itemObj.optString("custName"));
				spinner_otherAgency.setText(itemObj.optString("otherAgency"));
				spinner_businessType.setText(itemObj.optString("businessType"));
				et_telnum.setText(itemObj.optString("contactTel"));
				tv_wished.setText(itemObj.optString("intentionDegree"));
				et_intime.setText(itemObj.optString("endDate"));
				spinner_minthcost.setText(itemObj
						.optString("communicationExpend"));
				otherMsg.setText(itemObj.optString("comments"));
				break;

			case 2:
				Toast.makeText(CustDetailInfoActivity.this, "他网客户详细信息请求失败!",
						Toast.LENGTH_SHORT).show();
				cancelLoadProgressDialog();
				break;

			case 3:
				Toast.makeText(CustDetailInfoActivity.this, "数据异常!",
						Toast.LENGTH_SHORT).show();
				cancelLoadProgressDialog();

				break;

			default:
				break;
			}
		}
	};

	/**
	 * Looks up every view that the handler writes to.
	 */
	private void initView() {
		et_address = (TextView) findViewById(R.id.et_address);
		et_grid = (TextView) findViewById(R.id.et_grid);

		tv_floor02 = (TextView) findViewById(R.id.tv_floor02);
		tv_room02 = (TextView) findViewById(R.id.tv_room02);
		et_custName = (TextView) findViewById(R.id.et_custName);
		spinner_otherAgency = (TextView) findViewById(R.id.spinner_otherAgency);

		spinner_businessType = (TextView) findViewById(R.id.spinner_businessType);
		et_telnum = (TextView) findViewById(R.id.et_telnum);
		tv_wished = (TextView) findViewById(R.id.tv_wished);
		et_intime = (TextView) findViewById(R.id.et_intime);
		spinner_minthcost = (TextView) findViewById(R.id.spinner_minthcost);
		otherMsg = (TextView) findViewById(R.id.otherMsg);
	}
}
