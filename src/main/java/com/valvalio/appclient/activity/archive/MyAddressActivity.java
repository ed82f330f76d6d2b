/*
 * Lets the user pick a standard address from the GIS service, filtered by an optional keyword and
 * by the login area. When the user taps a row, its fullName and addressId go back to the caller
 * with result code 2. getData runs the request on a background thread and posts message 17 with
 * the parsed rows, or 18 on any failure. The handler, created on the main thread, dismisses the
 * progress dialog and refills addressList and the list view. getBody adds the GIS base URL and the
 * login and device parameters to every request path.
 */
package com.valvalio.appclient.activity.archive;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.sylaza.wademobile.tools.MobileConfig;
import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.tools.JsonAConUtil;
import com.valvalio.appclient.tools.LogUtil;
import com.valvalio.appclient.tools.PhonePackageUtil;
import com.valvalio.appclient.tools.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyAddressActivity extends JSONWadeActivity implements
		MenuItem.OnMenuItemClickListener {

	/**
	 * Each row map has the keys "fullName" and "addressId". The adapter and the item click both
	 * read this same list object, and only the handler changes it.
	 */
	private List<Map<String, Object>> addressList = new ArrayList<Map<String, Object>>();
	private SimpleAdapter adapter;
	public static final int MSG_WHAT_QUERY_ADDRESS = 0;
	public static final int MSG_WHAT_SEARCH_ADDRESS = 1;
	private ListView adress_listView;
	private String areaId;
	private EditText edt_address_name;
	private Button ivSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.myaddress);
		// The area is read once here and added to every query, including keyword searches.
		areaId = getAreaID();
		initView();
		// An empty keyword loads the first, unfiltered list on open.
		getData("");
	}

	private void getData(final String addrKey) {
		// The handler dismisses this dialog on both the success and the failure message, so every
		// request that starts here closes it.
		showLoadProgressDialog();
		new Thread(new Runnable() {
			@Override
			public void run() {
				StringBuffer jsonUrl = new StringBuffer(1024);
				jsonUrl.append("gis/address/AddressController/queryStandAddressForCSS.do?");
				// Uri.encode keeps spaces, '&' and non-ASCII characters in the typed keyword from
				// breaking the query string.
				jsonUrl.append("token=YOUR_API_TOKEN&addrKey=").append(Uri.encode(addrKey));
				jsonUrl.append("&areaId=").append(areaId);
				try {
					String data = getBody(jsonUrl.toString());
					Log.e("wolf-------->", "MyAddressActivity data = "+ data);
					JSONObject object = new JSONObject(data);
					String status = object.optString("status");
					List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
					if ("1".endsWith(status)) {
						JSONArray array = object.getJSONArray("dataList");
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("fullName", obj.opt("fullName"));
							// The service's locationId is stored under "addressId", the key the
							// item click returns to the caller.
							map.put("addressId", obj.opt("locationId"));
							result.add(map);
						}
						// The rows are built off the main thread and handed over in msg.obj, so
						// the views are only touched in handleMessage.
						handler.obtainMessage(17, result).sendToTarget();
					} else {
						handler.sendEmptyMessage(18);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A network or JSON error shows the same toast as a non-success status.
					handler.sendEmptyMessage(18);
				}
			}
		}).start();
	}

	private void initView() {
		edt_address_name = (EditText) findViewById(R.id.edt_address_name);
		ivSearch = (Button) findViewById(R.id.iVSearch);
		ivSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String searchKey = edt_address_name.getText().toString().trim();
				getData(searchKey);
			}
		});
		adress_listView = (ListView) findViewById(R.id.adress_listView);
		adress_listView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						Intent intent = new Intent();
						// position indexes addressList directly, which is valid because the
						// adapter was built over this same list in the same order.
						intent.putExtra("fullName", String
								.valueOf(addressList.get(position).get(
										"fullName")));
						intent.putExtra("addressId", String
								.valueOf(addressList.get(position).get(
										"addressId")));
						MyAddressActivity.this.setResult(2, intent);
						MyAddressActivity.this.finish();
					}
				});
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progressDialog.dismiss();
			switch (msg.what) {
			case 17: {
				addressList.clear();
				// Clearing and refilling, rather than assigning a new list, keeps the object the
				// item click reads in step with what is displayed.
				addressList.addAll((List<Map<String, Object>>) msg.obj);
				adapter = new SimpleAdapter(MyAddressActivity.this,
						addressList, R.layout.address_list_item,
						new String[] { "fullName" },
						new int[] { R.id.address_fullName });
				adress_listView.setAdapter(adapter);
			}
				break;
			case 18: {
				ToastUtil.showLongToast(MyAddressActivity.this, "未获取到地址数据!");
			}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The base URL is read once, when the class loads, and every request path is appended to it.
	 */
	public static String ServletUrl = MobileConfig.getInstance().getConfigValue("MOBILECONFIG/CLIENT/APP/URL/GIS");

	@Override
	public String getBody(String servletUrl) throws Exception {
		// The relative path already contains '?', so each login and device parameter is joined
		// with '&', e.g. base + "gis/address/...do?token=...&areaId=5" +
		// "&queryAreaId=...&terminalType=android&mType=...".
		StringBuilder builder = new StringBuilder(String.valueOf(ServletUrl)).append(
				servletUrl).append("&queryAreaId=").append(logLoginInfo.getAreaID()).append("&logStaffId=")
				.append(logLoginInfo.getStaffID())
				.append("&logManagerId=").append(logLoginInfo.getManagerID())
				.append("&logLatnId=").append(logLoginInfo.getLatnID())
				.append("&sysVersion=").append(version)
				.append("&terminalType=android&mType=").append(PhonePackageUtil.getMmtyp());
		LogUtil.d("执行语句", builder.toString());
		return JsonAConUtil.getContent(builder.toString());
	}

}
