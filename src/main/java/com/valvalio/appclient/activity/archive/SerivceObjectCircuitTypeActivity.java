/*
 * Shows the list of circuit types for one service object and opens the circuit inventory for a
 * tapped row. initWidget reads the "keyName" extra and shows the load dialog. queryData then
 * starts a worker thread that fetches and parses a JSON array into list_Info and posts message 1
 * (rows found), 2 (empty array) or 3 (any exception) to mHandler. mHandler runs on the UI thread
 * and either binds the list and its click listener or shows a toast. onResume finishes and exits
 * the process whenever ApplicationGlobal.isFinishing is set.
 */
package com.valvalio.appclient.activity.archive;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.aid.ExitApplication;
import com.valvalio.appclient.tools.ApplicationGlobal;
import com.valvalio.appclient.tools.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SerivceObjectCircuitTypeActivity extends JSONWadeActivity {
	/**
	 * searchName is never reassigned here, so every branch that compares it with "Circuit" is
	 * taken. It is what selects the QType, the JSON field names and the click target.
	 */
	private String searchName = "Circuit";
	private String listName = "电路类型";
	private JSONObject obj;
	private JSONArray array;
	/**
	 * The worker thread fills this list, and the adapter and click listener read it after message
	 * 1. Each map holds paramValue0 (the raw circuit type id) and paramValue1 and paramValue2
	 * (labelled display text).
	 */
	private List<Map<String, Object>> list_Info;
	private ListView lv;
	private String QType;
	private String keyName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.circuitlist);
		initWidget();

	}

	public void initWidget() {
		// The "keyName" extra must be present. Without extras this line throws. A null value
		// throws later at trim() inside the worker thread, where the exception is caught and the
		// error message is sent.
		keyName = this.getIntent().getExtras().getString("keyName");
		lv = (ListView) findViewById(R.id.list_circuit);
		lv.setCacheColorHint(Color.TRANSPARENT);
		onQueryData();

	}

	private void onQueryData() {
		showLoadProgressDialog();
		queryData();
	}

	/**
	 * Created as a field while the activity is constructed on the UI thread, so handleMessage runs
	 * there and may touch views. The dialog is cancelled first, whatever the message.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			progressDialog.cancel();
			switch (msg.what) {
			case 1:
				progressDialog.cancel();
				lv.setVisibility(View.VISIBLE);
				// Only paramValue1 and paramValue2 are bound to the row views; paramValue0 stays
				// hidden and is used only by the click listener.
				SimpleAdapter listAdapter = new SimpleAdapter(
						SerivceObjectCircuitTypeActivity.this, list_Info,
						R.layout.circuit_item, new String[] { "paramValue1",
								"paramValue2" }, new int[] { R.id.tv2_circuit,
								R.id.tv3_circuit });
				lv.setAdapter(listAdapter);
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if ("Circuit".equals(searchName)) {
							Intent mIntent = new Intent(
									SerivceObjectCircuitTypeActivity.this,
									SerivceObjectCircuitInventory.class);
							mIntent.putExtra("sid", keyName);
							// position indexes list_Info directly, which is valid because the
							// adapter was built from this same list in the same order.
							mIntent.putExtra("cid", list_Info.get(position)
									.get("paramValue0").toString());
							startActivity(mIntent);
						}
					}
				});
				break;
			case 2:
				lv.setVisibility(View.GONE);
				Toast.makeText(SerivceObjectCircuitTypeActivity.this,
						"未查到相关" + listName + "数据", Toast.LENGTH_SHORT).show();
				break;
			default:
				Toast.makeText(SerivceObjectCircuitTypeActivity.this,
						"关键字错误，未取到相关数据", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	public void queryData() {
		new Thread() {
			public void run() {
				super.run();
				try {
					// A fresh list is made for each query, so rows from an earlier run are not
					// kept.
					list_Info = new ArrayList<Map<String, Object>>();

					if ("Circuit".equals(searchName)) {
						QType = "QServObjCirT";
					}
					// For example, keyName " 123 " gives
					// "JSONPFIntfWS?QType=QServObjCirT&service_id=123".
					String jsonUrl = "JSONPFIntfWS?QType=" + QType
							+ "&service_id=" + keyName.trim();
					String body = getBody(jsonUrl);
					array = new JSONArray(body);
					if (array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							obj = array.getJSONObject(i);
							Map<String, Object> map = new HashMap<String, Object>();
							String[] paramValueArray = new String[3];
							if ("Circuit".equals(searchName)) {
								paramValueArray[0] = obj
										.getString("circuitTypeId");
								paramValueArray[1] = obj
										.getString("circuitTypeName");
								paramValueArray[2] = obj.getString("circuitNum");
							}
							// A field that fails StringUtil.isNotNullOrEmpty becomes "". Otherwise
							// the field gets a label, so circuitTypeName "X" becomes "电路类型: X". A
							// key missing from obj makes getString throw JSONException, which ends
							// in message 3.
							map.put(
									"paramValue0",
									StringUtil.isNotNullOrEmpty(paramValueArray[0]) ? paramValueArray[0]
											: "");
							map.put(
									"paramValue1",
									StringUtil.isNotNullOrEmpty(paramValueArray[1]) ? "电路类型: "
											+ paramValueArray[1] : "");
							map.put(
									"paramValue2",
									StringUtil.isNotNullOrEmpty(paramValueArray[2]) ? "电路个数: "
											+ paramValueArray[2] : "");
							list_Info.add(map);
						}
						android.os.Message msg = new android.os.Message();
						msg.what = 1;
						mHandler.sendMessage(msg);
					} else {
						android.os.Message msg = new android.os.Message();
						msg.what = 2;
						mHandler.sendMessage(msg);
					}

				} catch (Exception e) {
					// Network, parsing and missing-key failures all end up here, and what 3 falls
					// to the handler's default toast.
					e.printStackTrace();
					mHandler.sendEmptyMessage(3);
				}

			}
		}.start();

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// This check runs on every resume, so a global shutdown flag set elsewhere closes this
		// screen as soon as it returns to the foreground.
		if(ApplicationGlobal.isFinishing){
			finish();
			System.exit(0);
		} 
	}

}
