/*
 * Lets the user search standard addresses by keyword and pick one, then looks up that address's
 * grid and returns both to the caller. Both lookups run on background threads and report to the
 * handler with codes 17 (address list), 18 (address query failed) and 19 (result intent ready).
 * The handler closes the loading dialog before every branch. The address list field is replaced by
 * each successful query, and the item click reads it by position, so it always matches the adapter
 * on screen.
 */
package com.valvalio.appclient.activity.archive;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.tools.JsonAConUtil;
import com.valvalio.appclient.tools.LogUtil;
import com.valvalio.appclient.tools.PhonePackageUtil;
import com.valvalio.appclient.tools.ToastUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择标准地址（扫楼采集、修改他网客户信息用，startActivityForResult 请求码2）。
 * 地址按关键字从地图（GIS）服务查询，与 MyAddressActivity 同一接口；选中后再查该地址所属网格，
 * 以 resultCode 2 返回 addressId、fullName、gridName、gridId（查不到网格时后两项为空）。
 */
public class MyMapAddsActivity extends JSONWadeActivity implements
		MenuItem.OnMenuItemClickListener {

	/**
	 * Replaced as a whole on message 17 and given to the adapter at the same time, so the click
	 * position always indexes the rows that are shown.
	 */
	private List<Map<String, Object>> addressList = new ArrayList<Map<String, Object>>();
	private ListView adress_listView;
	private EditText edt_address_name;
	private Button ivSearch;
	/**
	 * Read once in onCreate and sent with every address query.
	 */
	private String areaId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mymapadds);
		areaId = getAreaID();

		edt_address_name = (EditText) findViewById(R.id.edt_address_name);
		ivSearch = (Button) findViewById(R.id.iVSearch);
		adress_listView = (ListView) findViewById(R.id.adress_listView);
		ivSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getData(edt_address_name.getText().toString().trim());
			}
		});
		adress_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				getGridData(String.valueOf(addressList.get(position).get("addressId")),
						String.valueOf(addressList.get(position).get("fullName")));
			}
		});
		// Runs an empty-keyword query as soon as the screen opens, so a list shows before the user
		// types.
		getData("");
	}

	/** 按关键字查标准地址 */
	private void getData(final String addrKey) {
		showLoadProgressDialog();
		new Thread() {
			@Override
			public void run() {
				try {
					String data = getMapBody("gis/address/AddressController/queryStandAddressForCSS.do?token=YOUR_API_TOKEN&addrKey="
							+ URLEncoder.encode(addrKey, "UTF-8") + "&areaId=" + areaId);
					JSONObject object = new JSONObject(data);
					List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
					// A status other than "1" still sends an empty list as message 17, which shows
					// the same "no address data" toast as a failure. Parse or network errors go to
					// 18 instead.
					if ("1".equals(object.optString("status"))) {
						JSONArray array = object.getJSONArray("dataList");
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("fullName", obj.optString("fullName"));
							// The server's locationId is stored under "addressId", the key that
							// the item click and the result intent both read.
							map.put("addressId", obj.optString("locationId"));
							list.add(map);
						}
					}
					handler.obtainMessage(17, list).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(18);
				}
			}
		}.start();
	}

	/** 查选中地址所属网格，然后返回 */
	private void getGridData(final String addressId, final String fullName) {
		showLoadProgressDialog();
		new Thread() {
			@Override
			public void run() {
				Intent intent = new Intent();
				intent.putExtra("addressId", addressId);
				intent.putExtra("fullName", fullName);
				String gridName = "";
				String gridId = "";
				// Any failure in the grid lookup is swallowed, leaving gridName and gridId empty,
				// so the chosen address is still returned.
				try {
					JSONArray array = new JSONArray(getBody("IMCss?IType=query&sqlName=QueryGridByAdress&moduleName=查询网格&addressId="
							+ addressId + "&latnId=" + getLatnId()));
					// Only the first row is used when an address maps to several grids.
					if (array.length() > 0) {
						gridName = array.getJSONObject(0).optString("gridName");
						gridId = array.getJSONObject(0).optString("gridId");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				intent.putExtra("gridName", gridName);
				intent.putExtra("gridId", gridId);
				// Always sent, even after a failure, so the dialog is closed and the screen
				// finishes.
				handler.obtainMessage(19, intent).sendToTarget();
			}
		}.start();
	}

	/** 地图服务（GIS）的请求：地址同 MyAddressActivity，带登录参数 */
	private String getMapBody(String servletUrl) throws Exception {
		// Uses MyAddressActivity's base URL instead of this class's ServletUrl and adds the login,
		// version and terminal parameters. The path passed in must already contain '?', because
		// these parameters start with '&'.
		String url = MyAddressActivity.ServletUrl + servletUrl + "&queryAreaId="
				+ logLoginInfo.getAreaID() + "&logStaffId=" + logLoginInfo.getStaffID()
				+ "&logManagerId=" + logLoginInfo.getManagerID() + "&logLatnId="
				+ logLoginInfo.getLatnID() + "&sysVersion=" + version
				+ "&terminalType=android&mType=" + PhonePackageUtil.getMmtyp();
		LogUtil.d("执行语句", url);
		return JsonAConUtil.getContent(url);
	}

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Closed first so that every message code, including unknown ones, removes the loading
			// dialog.
			cancelLoadProgressDialog();
			switch (msg.what) {
			case 17:
				addressList = (List<Map<String, Object>>) msg.obj;
				adress_listView.setAdapter(new SimpleAdapter(MyMapAddsActivity.this,
						addressList, R.layout.address_list_item,
						new String[] { "fullName" }, new int[] { R.id.address_fullName }));
				if (addressList.isEmpty()) {
					ToastUtil.showLongToast(MyMapAddsActivity.this, "未获取到地址数据!");
				}
				break;
			case 18:
				ToastUtil.showLongToast(MyMapAddsActivity.this, "未获取到地址数据!");
				break;
			case 19:
				Intent intent = (Intent) msg.obj;
				// An empty gridId means either no grid was found or the lookup failed. Only a
				// toast is shown, and the result is still returned with resultCode 2.
				if ("".equals(intent.getStringExtra("gridId"))) {
					ToastUtil.showShortToast(MyMapAddsActivity.this, "未获取到该地址的网格，请手工选择网格");
				}
				setResult(2, intent);
				finish();
				break;
			default:
				break;
			}
		}
	};
}
