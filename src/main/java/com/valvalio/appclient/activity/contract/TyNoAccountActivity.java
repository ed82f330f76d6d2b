/*
 * Lists detail rows for one statistics cycle, one page at a time. onCreate reads the cycle id from
 * the intent and calls queryDetails. queryDetails fetches the current pageNum on a worker thread,
 * maps each JSON row to four string keys and passes the page to mHandler on the UI thread. The
 * handler appends the page to tyNoAccountData, which the adapter holds by reference, so a refresh
 * shows the new rows. pageNum is shared by the click listener, the request and the adapter, which
 * adds a trailing next-page row when the list holds at least pageNums rows for each requested
 * page.
 */
package com.valvalio.appclient.activity.contract;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.tools.JsonAConUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 天翼无感知账号明细
 * 
 * 
 */

public class TyNoAccountActivity extends JSONWadeActivity {

	/**
	 * 1-based page number sent as pageNum. It is raised when the next-page row is clicked and
	 * lowered again if that page fails to load.
	 */
	private int pageNum = 1;// 从第一个开始请求服务器
	/**
	 * Holds the row count that fills every requested page, pageNums times pageNum. getCount and
	 * getView recompute it before they use it.
	 */
	private int listNum = 0;// 已请求页数对应的条数上限
	/**
	 * Replaced in onCreate by the intent's statCycleId extra, which is null when the extra is
	 * missing; it is sent as statcycleId on every request.
	 */
	private String statcycleId = "";
	private ListView tyNoAccountListView;
	private TyNoAccountAdapt tyNoAccountAdapt;
	private List<Map<String, String>> tyNoAccountData = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contract_product_listview);

		statcycleId = getIntent().getStringExtra("statCycleId");
		tyNoAccountListView = (ListView) findViewById(R.id.lv_contract_pro_listview);

		// 下一页请求数据点击事件
		tyNoAccountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// This local shadows the field. The next-page row sits at index pageNums *
				// pageNum. With a page size of 10 and pageNum 1 it is position 10, just after rows
				// 0 to 9, so only a click on that row starts a load.
				int listNum = JsonAConUtil.pageNums * pageNum;
				if (position == listNum) {
					pageNum++;
					queryDetails();
				}
			}
		});
		queryDetails();
	}

	private void queryDetails() {
		// The dialog is cancelled by mHandler on a page or an empty reply, or by the error path
		// below.
		showLoadProgressDialog();
		new Thread() {
			public void run() {
				super.run();
				try {
					// pageNum is read when the thread runs, so the request asks for the page the
					// click just moved to.
					String path = "JSONUserArriveServlet?" + "QType=queryTianyiNoAccountNumberDetails" + "&statcycleId=" + statcycleId + "&latnId=" + getLatnId() + "&areaId=" + getAreaID() + "&pageNum=" + pageNum + "&sType=android";
					String data = getBody(path);
					Log.e("wolf-------->", "queryDetails data = " + data);
					JSONArray rows = new JSONArray(data);
					if (rows.length() > 0) {
						List<Map<String, String>> page = new ArrayList<Map<String, String>>();
						for (int i = 0; i < rows.length(); i++) {
							JSONObject row = rows.getJSONObject(i);
							Map<String, String> map = new HashMap<String, String>();
							// servAddr and specName are stored under the userAddr and prodTypes
							// keys that getView reads.
							map.put("userAddr", row.optString("servAddr"));
							map.put("prodTypes", row.optString("specName"));
							map.put("servName", row.optString("servName"));
							map.put("accNbr", row.optString("accNbr"));
							page.add(map);
						}
						Message message = new Message();
						message.what = 1;
						message.obj = page;
						mHandler.sendMessage(message);
					} else {
						// An empty array means this page has no rows; what=2 only shows a toast
						// and leaves the list as it is.
						Message message = new Message();
						message.what = 2;
						mHandler.sendMessage(message);
					}
				} catch (Exception e2) {
					e2.printStackTrace();
					// 提示需在主线程中显示
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressDialog.cancel();
							// Undoes the increment made by the click, so the next-page row goes
							// back to its old index. pageNum above 1 is reached only through a
							// click on a list row, so the adapter exists by then.
							if (pageNum > 1) {
								pageNum--;
								tyNoAccountAdapt.notifyDataSetChanged();
							}
							Toast.makeText(TyNoAccountActivity.this, "数据异常!", Toast.LENGTH_SHORT).show();
						}
					});
				}
			};
		}.start();
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progressDialog.cancel();
			switch (msg.what) {
			case 1:
				// This is the same list object the adapter holds, so appending and notifying is
				// enough. The first page creates and attaches the adapter instead.
				tyNoAccountData.addAll((List<Map<String, String>>) msg.obj);
				if (tyNoAccountAdapt == null) {
					tyNoAccountAdapt = new TyNoAccountAdapt(TyNoAccountActivity.this, tyNoAccountData);
					tyNoAccountListView.setAdapter(tyNoAccountAdapt);
				} else {
					tyNoAccountAdapt.notifyDataSetChanged();
				}
				break;
			case 2:
				Toast.makeText(TyNoAccountActivity.this, "未查到相关数据", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	private static class ViewHolder {
		private TextView userAddr, prodTypes, servName, accNbr;
	}

	// 天翼无账号明细列表适配器
	class TyNoAccountAdapt extends BaseAdapter {
		private List<Map<String, String>> list;
		private Context mContext;

		public TyNoAccountAdapt(Context context, List<Map<String, String>> data) {
			mContext = context;
			list = data;
		}

		@Override
		public int getCount() {
			listNum = JsonAConUtil.pageNums * pageNum;
			// With a page size of 10 and pageNum 1, 10 rows give 11 items, the last one being the
			// next-page row; 7 rows give 7 items and no next-page row.
			return list.size() < listNum ? list.size() : list.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			if (list.size() > 0) {
				listNum = JsonAConUtil.pageNums * pageNum;
				// The next-page row gets its own layout. The check against list.size() keeps
				// list.get within range.
				if (position == listNum) {
					convertView = LayoutInflater.from(mContext).inflate(R.layout.nextpage_list_layout, parent, false);
				} else if (position != list.size()) {
					Map<String, String> map = list.get(position);
					// A fresh view is inflated for every row, so convertView is not reused and the
					// ViewHolder only groups the lookups.
					convertView = LayoutInflater.from(mContext).inflate(R.layout.noaccount_item, null);
					ViewHolder holder = new ViewHolder();
					holder.userAddr = (TextView) convertView.findViewById(R.id.tv_user_addr);
					holder.prodTypes = (TextView) convertView.findViewById(R.id.prod_types_id);
					holder.servName = (TextView) convertView.findViewById(R.id.tv_serv_name_id);
					holder.accNbr = (TextView) convertView.findViewById(R.id.tv_acc_nbr_id);
					holder.userAddr.setText(map.get("userAddr"));
					holder.prodTypes.setText(map.get("prodTypes"));
					holder.servName.setText(map.get("servName"));
					holder.accNbr.setText(map.get("accNbr"));
				}
				view = convertView;// 填充视图
			}
			return view;
		}
	}
}
