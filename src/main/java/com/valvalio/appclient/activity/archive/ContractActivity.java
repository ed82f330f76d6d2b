/*
 * Lists a customer's contract products or property details page by page, and the "flag" extra
 * chooses which query runs. Each query runs on a new thread and maps the JSON reply into rows that
 * share five keys. It then posts the rows to mHandler, which appends them to contractProData and
 * creates or refreshes the adapter. Once the loaded rows reach JsonAConUtil.pageNums times
 * pageNum, the adapter adds a footer row. Tapping the footer raises pageNum and runs the same
 * query again, so each page is appended below the earlier ones. A failed request lowers pageNum
 * again so the footer can retry.
 */
package com.valvalio.appclient.activity.archive;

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

public class ContractActivity extends JSONWadeActivity {
	/**
	 * A 1-based page number sent to the server. It is raised before a footer fetch and lowered on
	 * failure.
	 */
	private int pageNum = 1;
	private int listNum = 0;
	private ListView contractProListView;
	private String acctId = "";
	private String partyId;
	/**
	 * "contract" or "property" selects the query. Any other value loads nothing.
	 */
	private String flag = "";
	/**
	 * 该用户订购业务返回JSONArray Data容器
	 */
	private List<Map<String, String>> contractProData = new ArrayList<Map<String, String>>();
	private ContractProAdapt contractProAdapt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contract_product_listview);
		acctId = getIntent().getStringExtra("acctId");
		partyId = getIntent().getStringExtra("partyIds");
		flag = getIntent().getStringExtra("flag");

		contractProListView = (ListView) findViewById(R.id.lv_contract_pro_listview);
		contractProListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// This local shadows the field. The footer sits at exactly this position, so only
				// a tap on it fetches. For example, with pageNums 10 and pageNum 1, the footer is
				// position 10.
				int listNum = JsonAConUtil.pageNums * pageNum;
				if (position == listNum) {
					pageNum++;
					if ("contract".equals(flag)) {
						queryProList();
					} else if ("property".equals(flag)) {
						queryProperty();
					}

				}
			}
		});
		if ("contract".equals(flag)) {
			queryProList();
		} else if ("property".equals(flag)) {
			queryProperty();
		}

	}

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			super.handleMessage(msg);
			// Every message ends a fetch, so the dialog is closed before the switch.
			progressDialog.cancel();
			switch (msg.what) {
			case 1:
				// Rows are appended, so earlier pages stay. The adapter holds this same list
				// object, so after the first page a notifyDataSetChanged is enough.
				contractProData.addAll((List<Map<String, String>>) msg.obj);
				if (contractProAdapt == null) {
					contractProAdapt = new ContractProAdapt(ContractActivity.this, contractProData);
					contractProListView.setAdapter(contractProAdapt);
				} else {
					contractProAdapt.notifyDataSetChanged();
				}
				break;

			case 2:
				Toast.makeText(ContractActivity.this, "未查到相关数据", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
	};

	class ContractProAdapt extends BaseAdapter {

		private Context mContext;
		private List<Map<String, String>> list;

		public ContractProAdapt(Context context, List<Map<String, String>> list) {
			this.mContext = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			listNum = JsonAConUtil.pageNums * pageNum;
			// A full page suggests more data, so one footer slot is added. With pageNums 10, 10
			// rows on page 1 give 11 items, while 7 rows give 7 items and no footer.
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

			ViewHolder holder = null;
			View view = null;

			if (list.size() > 0) {
				listNum = JsonAConUtil.pageNums * pageNum;
				// This position exists only when getCount added the footer slot, because
				// list.size() is then at least listNum.
				if (position == listNum) {
					// 加载下页listview
					convertView = LayoutInflater.from(mContext).inflate(R.layout.nextpage_list_layout, parent, false);
				} else if (position != list.size()) {
					Map<String, String> map = list.get(position);

					convertView = LayoutInflater.from(mContext).inflate(R.layout.contract_pro_listitem,null);

					holder = new ViewHolder();

					holder.userAddr = (TextView) convertView.findViewById(R.id.tv_user_addr);
					holder.completeDate = (TextView) convertView.findViewById(R.id.tv_complete_date_id);
					holder.prodTypes = (TextView) convertView.findViewById(R.id.prod_types_id);
					holder.servName = (TextView) convertView.findViewById(R.id.tv_serv_name_id);
					holder.accNbr = (TextView) convertView.findViewById(R.id.tv_acc_nbr_id);

					holder.userAddr.setText(map.get("userAddr"));
					holder.completeDate.setText(map.get("completeDate"));
					holder.prodTypes.setText(map.get("prodTypes"));
					holder.servName.setText(map.get("servName"));
					holder.accNbr.setText(map.get("accNbr"));
				}
				view = convertView;
			}
			return view;
		}
	}

	private void queryProList() {
		showLoadProgressDialog();
		// The network call and parsing run off the main thread. Results reach the UI only through
		// mHandler or runOnUiThread.
		new Thread() {
			public void run() {
				super.run();
				try {
					String urlString = "JSONUserArriveServlet?QType=queryContractListing&acctId="
							+ acctId
							+ "&latnId="
							+ getLatnId()
							+ "&pageNum="
							+ pageNum + "&sType=android";
					String data = getBody(urlString);
					Log.e("wolf-------->", "queryProList data = " + data);
					JSONArray proArray = new JSONArray(data);

					if (proArray.length() > 0) {
						List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
						for (int i = 0; i < proArray.length(); i++) {
							JSONObject itemObj = proArray.getJSONObject(i);
							Map<String, String> map = new HashMap<String, String>();
							// The server field serAddr is stored under userAddr so both queries
							// fill the keys the adapter reads.
							map.put("userAddr", itemObj.optString("serAddr"));
							map.put("completeDate", itemObj.optString("completeDate"));
							map.put("prodTypes", itemObj.optString("prodTypes"));
							map.put("servName", itemObj.optString("servName"));
							map.put("accNbr", itemObj.optString("accNbr"));
							rows.add(map);
						}
						Message msg = new Message();
						msg.what = 1;
						msg.obj = rows;
						mHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 2;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					progressDialog.cancel();
					// Toast 只能在主线程显示
					runOnUiThread(new Runnable() {
						public void run() {
							// Undoing the increment from the footer tap lets the next tap request
							// the same page again. Page 1 is never lowered.
							if (pageNum > 1) pageNum--;
							Toast.makeText(ContractActivity.this, "数据异常!", Toast.LENGTH_SHORT).show();
						}
					});
				}
			};
		}.start();
	}

	/**
	 * Holds the five text fields of one row.
	 */
	private static class ViewHolder {
		private TextView userAddr;
		private TextView accNbr;
		private TextView completeDate;
		private TextView prodTypes;
		private TextView servName;
	}

	private void queryProperty() {
		showLoadProgressDialog();
		new Thread() {
			public void run() {
				super.run();
				Message msg = new Message();
				try {
					String urlString = "JSONUserArriveServlet?QType=queryPropertyUserDetails&partyId="
							+ partyId
							+ "&latnId="
							+ getLatnId()
							+ "&pageNum="
							+ pageNum + "&sType=android";
					String data = getBody(urlString);
					Log.e("wolf-------->", "queryProList data = " + data);
					JSONArray proArray = new JSONArray(data);

					if (proArray.length() > 0) {
						List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
						for (int i = 0; i < proArray.length(); i++) {
							JSONObject itemObj = proArray.getJSONObject(i);
							Map<String, String> map = new HashMap<String, String>();
							// Property replies use different field names, which are mapped here
							// onto the same five keys as the contract list.
							map.put("userAddr", itemObj.optString("servAddr"));
							map.put("completeDate", itemObj.optString("CompletedDate"));
							map.put("prodTypes", itemObj.optString("ProductType"));
							map.put("servName", itemObj.optString("serName"));
							map.put("accNbr", itemObj.optString("accNbr"));
							rows.add(map);
						}
						msg.what = 1;
						msg.obj = rows;
						mHandler.sendMessage(msg);
					} else {
						msg.what = 2;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					progressDialog.cancel();
					// Toast 只能在主线程显示
					runOnUiThread(new Runnable() {
						public void run() {
							if (pageNum > 1) pageNum--;
							Toast.makeText(ContractActivity.this, "数据异常!", Toast.LENGTH_SHORT).show();
						}
					});
				}
			};
		}.start();
	}

}
