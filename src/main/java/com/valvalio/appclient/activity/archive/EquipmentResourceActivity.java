/*
 * Shows a paged list of equipment resources for the grid passed in the intent and opens a detail
 * screen for a tapped row. getData fetches one page on a background thread, turns each JSON object
 * into a map in listInfo, and posts a code to mHandler. On the main thread, mHandler closes the
 * progress dialog and then either shows the list or shows a toast. Tapping the row after the last
 * loaded row asks for the next page. Tapping any other row copies that row's values into intent
 * extras for the detail screen.
 */
package com.valvalio.appclient.activity.archive;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.aid.ExitApplication;
import com.valvalio.appclient.control.CommonListAdapter3;
import com.valvalio.appclient.tools.JsonAConUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 设备资源
 *
 */

public class EquipmentResourceActivity extends JSONWadeActivity {
	private JSONArray array;
	private JSONObject obj;
	private Map<String, Object> itemProduct;
	private List<Map<String, Object>> listInfo;
	private int pageNum = 1;
	private ListView e_list;
	private CommonListAdapter3 Adapter;
	private String gridId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		// Window features must be requested before setContentView, so this call has to come first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.equipment_resource);
		init();
		// gridId has to be read before getData runs, because the request URL is built from it. If
		// the extra is missing, the text "null" is concatenated into the query.
		gridId=this.getIntent().getStringExtra("gridId");
		getData(pageNum);
	}
	private void init() {
		e_list=(ListView)findViewById(R.id.e_list);
		e_list.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row after the last loaded row is the "load more" row. For example, if
				// pageNums is 10, a tap on position 20 during page 2 requests page 3.
				int listNum=JsonAConUtil.pageNums*pageNum;
				if(position==listInfo.size()){
					pageNum=pageNum+1;
					getData(pageNum);
				System.out.println("2:2:2");
				}else{	
				System.out.println("2:2:2:2");
					Intent mIntent = new Intent(EquipmentResourceActivity.this,EquipmentResourceViewActivity.class);
					// The first three values still carry the two leading spaces added in getData,
					// and the detail screen trims them off.
					mIntent.putExtra("paramValue1", listInfo.get(position).get("paramValue1").toString());
					mIntent.putExtra("paramValue2", listInfo.get(position).get("paramValue2").toString());
					mIntent.putExtra("paramValue3", listInfo.get(position).get("paramValue3").toString());
					mIntent.putExtra("capacityUsed", listInfo.get(position).get("capacityUsed").toString());
					mIntent.putExtra("unUsed", listInfo.get(position).get("unUsed").toString());
					mIntent.putExtra("createDt", listInfo.get(position).get("createDt").toString());
					mIntent.putExtra("speedValue", listInfo.get(position).get("speedValue").toString());
					
					startActivity(mIntent);
				}
			}
		});
	}

	/**
	 * The pageNum parameter shadows the field, so the request uses the page passed in while the
	 * click listener advances the field.
	 */
	private void getData(final int pageNum) {
		showLoadProgressDialog();
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					// Page 1 starts a fresh list, and later pages append to the existing one.
					// After page 3, for example, the list holds the rows of all three pages.
					listInfo = pageNum==1?new ArrayList<Map<String, Object>>():listInfo;
					String jsonUrl = "JSONUserChangesServlet?queryType=queryResourceDetails&latnId=" + getLatnId()+ "&gridId="+ gridId+"&pageNum="+ pageNum;
					String str = getBody(jsonUrl);
					// The body must be a JSON array. Anything else throws and is reported as
					// what=3 below.
					array = new JSONArray(str);
					if (array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							obj = array.getJSONObject(i);
							itemProduct = new HashMap<String, Object>();
							// optString yields an empty string for a missing key, so a missing
							// field shows as blank rather than failing the whole page.
							String paramValue1 ="  "+ obj.optString("bssCode");// 设备串码
							String paramValue2 ="  "+ obj.optString("name");// 设备名称
							String paramValue3 ="  "+ obj.optString("address");// 地址
							itemProduct.put("paramValue1", paramValue1);
							itemProduct.put("paramValue2", paramValue2);
							itemProduct.put("paramValue3", paramValue3);
							itemProduct.put("capacityUsed", obj.optString("capacityUsed"));
							itemProduct.put("unUsed", obj.optString("unUsed"));
							itemProduct.put("createDt", obj.optString("createDt"));
							itemProduct.put("speedValue", obj.optString("speedValue"));
					        listInfo.add(itemProduct);		
						}
						Message msg = new Message();
						msg.what = 2;
						mHandler.sendMessage(msg);
					} else {
						// An empty array posts what=1 on any page number.
						Message msg = new Message();
						msg.what = 1;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 3;
					mHandler.sendMessage(msg);
				}

			}
		}.start();
	}

	
	/**
	 * Runs on the main thread. what=1 means no rows, what=2 means the list is ready and what=3 means
	 * the request failed. Each one closes the progress dialog first.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.cancel();
			}
			switch (msg.what) {
			// 未查到数据
			case 1:
				e_list.setVisibility(View.GONE);
				Toast.makeText(EquipmentResourceActivity.this, "未查到相关数据", Toast.LENGTH_SHORT).show();
				break;
			// 数据请求成功
			case 2:
				Log.d("eee", "-------------------------------");
				e_list.setVisibility(View.VISIBLE);
					// Each success builds a new adapter over the whole accumulated list and passes
					// it the current page number.
					Adapter = new CommonListAdapter3(EquipmentResourceActivity.this,listInfo,pageNum);
					e_list.setAdapter(Adapter);
				break;
			// 数据请求失败
			case 3:
				Toast.makeText(EquipmentResourceActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

}
