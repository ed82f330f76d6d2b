/*
 * Lets the user search customers by name and number and pages through the results in a list.
 * Tapping the search image resets the page to 1 and calls getData, which builds a JSONArchive
 * query from the stored latnId and managerId and the entered text, parses the JSON reply into row
 * maps on a new thread, and posts them to mHandler. On the main thread the handler either replaces
 * the list or appends to it, depending on the pageNum field, and installs a click listener that
 * either loads the next page or opens CustMenuActivity for the tapped customer. A failed request
 * comes back as message code 2 so the handler can roll the page counter back.
 */
package com.valvalio.appclient.activity.archive;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.aid.ExitApplication;
import com.valvalio.appclient.control.CommonListAdapter3;
import com.valvalio.appclient.tools.ApplicationGlobal;
import com.valvalio.appclient.tools.JsonAConUtil;
import com.valvalio.appclient.tools.StringUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustLayoutActivity extends JSONWadeActivity implements
		MenuItem.OnMenuItemClickListener {

	private RelativeLayout r1, r2;
	private SharedPreferences settings;
	private String latnId;
	private List<Map<String, Object>> list_custInfo;
	private JSONArray array; // 返回数据
	private JSONObject obj; // 返回数据内容

	private String accNbr, custName;

	private CommonListAdapter3 adapter3;
	/**
	 * Last page requested, starting at 1. The search click resets it, the load-more row raises it
	 * before the request, a failed request lowers it again, and the handler reads it to choose
	 * between replacing and appending rows.
	 */
	private int pageNum = 1;

	private String managerId;

	private RelativeLayout imageView_home, imageView_show, imageView_search,
			imageView_more;
	private ImageView iv_home_l, iv_home_r, iv_set_l, iv_set_r, iv_show_l,
			iv_show_r, iv_search_l, iv_search_r;
	private LinearLayout iv_home_z, iv_set_z, iv_show_z, iv_search_z;
	private ImageView iv_home_z_c, iv_set_z_c, iv_show_z_c, iv_search_z_c;

	/**
	 * Receives results from the worker thread in getData: what 1 carries the parsed rows in obj,
	 * and what 2 carries the failed page number in arg1.
	 */
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custlayout);
		
		// 初始化导航
		initMenu(this, 2);
		
		// init data
		r1 = (RelativeLayout) findViewById(R.id.RelativeLayout02);
		r2 = (RelativeLayout) findViewById(R.id.RelativeLayout03);
		final TextView tv1 = (TextView) findViewById(R.id.cust_name_tv);
		final TextView tv2 = (TextView) findViewById(R.id.cust_num_tv);
		tv1.setTextColor(Color.WHITE);
		tv1.setText("客户名称：");
		tv2.setTextColor(Color.WHITE);
		tv2.setText("客户号码：");
		r1.setBackgroundResource(R.drawable.bg_);
		r2.setBackgroundResource(R.drawable.bg_);
		String PREFS_NAME = "WADE_MOBILE_STORAGE";
		// Mode 0 is MODE_PRIVATE. latnId and managerId default to empty strings when absent and
		// are sent with every query.
		settings = getSharedPreferences(PREFS_NAME, 0);
		latnId = settings.getString("latnId", "");
		managerId = settings.getString("managerID", "");
		list_custInfo = new ArrayList<Map<String, Object>>();
		final EditText cust_name_edit = (EditText) findViewById(R.id.cust_name_edit);
		final EditText cust_num_edit = (EditText) findViewById(R.id.cust_num_edit);
		final ImageView iv = (ImageView) findViewById(R.id.imageview);
		final ListView lv = (ListView) findViewById(R.id.list_cust_info);
		mHandler = new Handler() {
			@Override
			public void handleMessage(final Message msg) {
				super.handleMessage(msg);
				// The dialog opened before each request is closed on success and failure alike.
				progressDialog.cancel();
				switch (msg.what) {
				case 2:
					// Page N is requested only after pageNum was raised to N, so a failure sets it
					// back to N-1. For example, a failed page 3 leaves pageNum at 2, and tapping
					// the load-more row retries page 3. A failed page 1 leaves it at 1.
					if (msg.arg1 > 1) {
						pageNum = msg.arg1 - 1;
					}
					break;
				case 1:
					@SuppressWarnings("unchecked")
					List<Map<String, Object>> rows = (List<Map<String, Object>>) msg.obj;
					// Later pages only refresh, because rows are appended to the adapter's own
					// list. Page 1 needs a new adapter because the list is replaced.
					if (pageNum != 1) {
						list_custInfo.addAll(rows);
						adapter3.setPageNum(pageNum);
						adapter3.notifyDataSetChanged();
					} else {
						list_custInfo = rows;
						adapter3 = new CommonListAdapter3(
								CustLayoutActivity.this, list_custInfo, pageNum);
						lv.setAdapter(adapter3);
					}

					// The listener is installed again on each successful reply. It reads
					// list_custInfo and pageNum when tapped, so it works on the latest rows.
					lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						/**
						 * position: 当前点到的行，这个position值是从0开始的
						 */
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// The row at list_custInfo.size() is the "load more" row after the
							// last loaded item. For example, if pageNums were 10, tapping position
							// 20 on page 2 requests page 3. Any other position opens that
							// customer.
							int listNum = JsonAConUtil.pageNums * pageNum;
							if (position == list_custInfo.size()) {
								showLoadProgressDialog();
								pageNum = pageNum + 1;
								getData(pageNum, "QCustL");
							} else {
								adapter3.setSelectItem(position);
								adapter3.notifyDataSetChanged();
								Intent mIntent = new Intent(
										CustLayoutActivity.this,
										CustMenuActivity.class);
								mIntent.putExtra("backTo", "CustLayout");
								// custId was stored as a string in each row by getData, so the
								// next screen receives the id exactly as the server returned it.
								mIntent.putExtra("custId", list_custInfo.get(
										position).get("custId").toString());
								mIntent.putExtra("latnId", latnId);
								startActivity(mIntent);
							}
						}
					});
					break;
				}
			}
		};
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				custName = cust_name_edit.getText().toString();
				accNbr = cust_num_edit.getText().toString();
				// Resetting before the request makes the reply take the page-1 branch, which
				// replaces the previous results instead of appending to them.
				pageNum = 1;
				showLoadProgressDialog();
				getData(1, "QCustL");
			}
		});
	}

	/**
	 * 访问外网数据
	 * 
	 * @param pageNum
	 */
	public void getData(final int pageNum, final String QType) {
		// The network call runs off the main thread, and results reach the UI only through
		// mHandler messages.
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					// Rows are collected here. The handler starts a new list for page 1 and
					// appends later pages to the list the adapter already holds.
					final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();

					// The page argument shadows the pageNum field, so the URL uses the page passed
					// in. accNbr is URL-encoded as UTF-8, while custName goes through toStringJCE.
					String body = getBody("JSONArchive?QType=" + QType
							+ "&latnId=" + latnId + "&pageNum=" + pageNum
							+ "&managerId=" + managerId + "&accNbr=" + URLEncoder.encode(accNbr, "UTF-8")
							+ "&custName=" + toStringJCE(custName));

					// A parse error or a missing key throws, and the catch drops the whole page.
					// The handler then only closes the dialog and restores the page counter.
					array = new JSONArray(body);
					for (int i = 0; i < array.length(); i++) {
						obj = array.getJSONObject(i);
						Map<String, Object> item = new HashMap<String, Object>();
						item.put("paramValue1", obj.getString("custName"));
						item.put("paramValue2", obj.getString("custAddr"));
						// The contact label is added only when linkMan is non-empty. Otherwise the
						// third line shows just the bracketed custType.
						if (StringUtil.isNotNullOrEmpty(obj.getString("linkMan"))) {
							item.put("paramValue3", "[" + obj.getString("custType") + "]联系方式："
									+ obj.getString("linkMan"));
						} else {
							item.put("paramValue3", "[" + obj.getString("custType") + "]");
						}
						item.put("custId", obj.getString("custId"));

						rows.add(item);
					}
					Message msg = new Message();
					msg.what = 1;
					msg.obj = rows;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					// arg1 carries the page that failed so the handler can step pageNum back.
					mHandler.sendMessage(mHandler.obtainMessage(2, pageNum, 0));
				}
			}

		}.start();

	}

	
	@Override
	protected void onResume() {
		super.onResume();

		// When the global flag is set, returning to this screen finishes it and ends the process
		// with System.exit(0).
		if (ApplicationGlobal.isFinishing) {
			finish();
			System.exit(0);
		}
		
	}

}
