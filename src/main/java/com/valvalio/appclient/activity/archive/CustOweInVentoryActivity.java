/*
 * Shows a paged list of customer-owe inventory rows fetched as JSON, and opens a service detail
 * screen for a tapped row. onCreate reads QType, custId and date from the launching Intent.
 * getData then queries the server on a worker thread, appends the parsed rows to
 * custOweInventories and posts a result code to the handler. On the main thread, the handler
 * builds the adapter for page 1 or refreshes it for later pages, then closes the progress dialog.
 * Tapping the extra row past the data requests the next page through the same path.
 */
package com.valvalio.appclient.activity.archive;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.aid.ExitApplication;
import com.valvalio.appclient.control.CustOweInventoryAdapter;
import com.valvalio.appclient.domain.CustOweInventory;
import com.valvalio.appclient.tools.ApplicationGlobal;
import com.valvalio.appclient.tools.JsonAConUtil;
import com.valvalio.appclient.tools.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**欠费帐户列表
 */
public class CustOweInVentoryActivity extends JSONWadeActivity {
	private RelativeLayout imageView_home;
	private RelativeLayout imageView_show;
	private RelativeLayout imageView_search;
	private RelativeLayout imageView_more;
	private ImageView iv_home_l;
	private ImageView iv_home_r;
	private LinearLayout iv_home_z;
	private ImageView iv_home_z_c;

	private ImageView iv_search_l;
	private ImageView iv_search_r;
	private LinearLayout iv_search_z;
	private ImageView iv_search_z_c;

	private ImageView iv_show_l;
	private ImageView iv_show_r;
	private LinearLayout iv_show_z;
	private ImageView iv_show_z_c;

	private ImageView iv_set_l;
	private ImageView iv_set_r;
	private LinearLayout iv_set_z;
	private ImageView iv_set_z_c;

	private ListView lvData;
	/**
	 * The worker thread in getData appends to this list, and the adapter and the item click
	 * handler read from it. Each page is added after the earlier rows instead of replacing them.
	 */
	private List<CustOweInventory> custOweInventories;
	private String QType;
	private CustOweInventoryAdapter adapter;
	/**
	 * Stays 1 until the footer row is tapped; the handler uses the value 1 to decide to build a
	 * new adapter instead of refreshing the existing one.
	 */
	private int pageNum = 1;
	private String custId;// 客户编号
	private String date;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.custowe_inventory);
		ExitApplication.getInstance().addActivity(this);
		init();
		initMenu(this, 2);
		// Read before getData because the request URL embeds it; a missing extra ends up in the
		// URL as the text null.
		date = getIntent().getStringExtra("date");
		getData();
	}

	private void init() {
		custOweInventories = new ArrayList<CustOweInventory>();
		QType = getIntent().getStringExtra("QType");
		custId = getIntent().getStringExtra("custId");
		lvData = (ListView) findViewById(R.id.listData);
		lvData.setOnItemClickListener(itemClickListener);
	}

	public void getData() {
		showLoadProgressDialog();// 显示进度条

		new Thread(new Runnable() {
			public void run() {
				String jsonUrl = "JSONArchive?QType=" + QType + "&latnId="
						+ getLatnId() + "&custId=" + custId + "&pageNum="
						+ pageNum + "&date=" + date;
				try {
					String strResult = JsonAConUtil.getBody(jsonUrl);
					JSONArray jsonArray = new JSONArray(strResult);

					// Codes for the handler: 17 means rows were added, 19 means the reply was an
					// empty array, and 18 means the request or the parsing threw.
					if (jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							CustOweInventory custOweInventory = new CustOweInventory();
							custOweInventory.JsonToField(jsonArray
									.getJSONObject(i));
							custOweInventories.add(custOweInventory);
						}
						handler.sendEmptyMessage(17);
					} else {
						handler.sendEmptyMessage(19);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(18);
				}
			}
		}).start();

	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			v.getId();
		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The extra row after the data sits at custOweInventories.size(). With pageNums of 10
			// and adapter page 2, 20 loaded rows put it at position 20.
			int listNum = adapter.getPageNum() * JsonAConUtil.pageNums;
			// the row after the last loaded row loads the next page
			if (position == custOweInventories.size()) {
				// Requests the page after the adapter's current one, so adapter page 2 gives
				// pageNum 3; getData then appends that page to the same list.
				pageNum = adapter.getPageNum() + 1;
				getData();
				return;
			}
			Intent intent = new Intent(CustOweInVentoryActivity.this,
					ServMsgMainActivity.class);
			intent.putExtra("servId", custOweInventories.get(position).servId);
			startActivity(intent);
		}
	};

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 17:

				// Page 1 creates the adapter over the list. Later pages only raise its page number
				// and notify it, because the new rows were already appended on the worker thread.
				if (pageNum != 1) {
					adapter.setPageNum(pageNum);
					adapter.notifyDataSetChanged();
				} else {
					adapter = new CustOweInventoryAdapter(
							getApplicationContext(), custOweInventories,
							pageNum);
					lvData.setAdapter(adapter);
				}
				break;
			case 18:
				ToastUtil.showLongToast(CustOweInVentoryActivity.this,
						"请求的数据发生异常");
				break;

			// An empty reply leaves both the list and the adapter untouched, so the rows already
			// shown stay visible.
			case 19:
				ToastUtil.showLongToast(CustOweInVentoryActivity.this,
						"未查到相关数据");
			default:
				break;
			}
			// Runs after every code, so the dialog opened in getData closes on success, on failure
			// and on an empty result.
			progressDialog.dismiss();// 进度条消失
		}

	};

	@Override
	protected void onResume() {

		super.onResume();
		// When the global flag is set, returning to this screen finishes it and then ends the
		// whole process with System.exit(0).
		if (ApplicationGlobal.isFinishing) {
			finish();
			System.exit(0);
		}
	}

}
