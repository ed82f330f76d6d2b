/*
 * Shows a paged list of user service records fetched as JSON for the query type, period and
 * product filters passed in through the intent. queryuserDetailedList builds the request URL,
 * fetches and parses it on a background thread, and posts the rows to mHandler, which appends them
 * to userDetailedData and creates the adapter on the first page. The adapter adds one extra "next
 * page" row once the loaded rows fill the current page. Tapping that row increments pageNum and
 * queries again. pageNum and listNum are shared by the click listener, the request builder and the
 * adapter, so the footer position and the requested page stay in step.
 */
package com.valvalio.appclient.activity.archive;

import android.content.Context;
import android.content.Intent;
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
 * @function: 用户详细列表查询
 */
public class MonthUserActivity extends JSONWadeActivity {

	private UserDetailedAdapter userDetailedAdapter;
	private List<Map<String, String>> userDetailedData = new ArrayList<Map<String, String>>();

	/**
	 * Page currently requested, starting at 1; it also sets where the adapter places the next-page
	 * row.
	 */
	private int pageNum = 1;// 页数

	/**
	 * Row count expected after pageNum full pages, recomputed by the adapter on each getCount and
	 * getView call.
	 */
	private int listNum = 0;// list ListView 设置每页加载数据

	private ListView userDetailedListView;

	private String qType;
	private String statcyleId;
	private int bigProdSpec;
	private int ifInOut;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_detailed_listview);

		Intent intent = getIntent();
		qType = intent.getStringExtra("qType");
		statcyleId = intent.getStringExtra("statcyleId");
		bigProdSpec = intent.getIntExtra("bigProdSpec", 0);
		ifInOut = intent.getIntExtra("ifInOut", 0);

		userDetailedListView = (ListView) this
				.findViewById(R.id.lv_user_detailed_listview);
		userDetailedListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The next-page row sits at index pageNums × pageNum, just after the
						// loaded rows. With a page size of 10 on page 1, tapping position 10
						// requests page 2. If that page comes back empty, pageNum stays increased,
						// so the loaded size falls below the new threshold and the footer
						// disappears.
						if (position == (JsonAConUtil.pageNums * (pageNum))) {
							pageNum++;
							queryuserDetailedList();
						}
					}
				});
		queryuserDetailedList();
	}

	private void queryuserDetailedList() {
		showLoadProgressDialog();
		new Thread() {
			public void run() {
				super.run();
				try {
					// 拼串
					StringBuffer urlBuffer = new StringBuffer(1024);
					urlBuffer
							.append("JSONUserArriveServlet?" + "QType=")
							.append(qType)
							.append("&statcyleId=")
							.append(statcyleId).append("&latnId=")
							.append(getLatnId()).append("&areaId=")
							.append(getAreaID()).append("&ifInOut=")
							.append(ifInOut).append("&pageNum=")
							.append(pageNum).append("&sType=android");
					// A bigProdSpec of 0 is the default when the extra is missing, and it means
					// the parameter is left out of the request.
					if (bigProdSpec != 0) {
						urlBuffer.append("&bigProdSpec=").append(bigProdSpec);
					}

					// 接收返回的结果
					String datas = getBody(urlBuffer.toString());
					Log.e("wolf-------->", "quertNum data = " + datas);
					// A body that is not a JSON array throws here and takes the catch path below.
					JSONArray userArray = new JSONArray(datas);
					if (userArray.length() > 0) {
						List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
						for (int i = 0; i < userArray.length(); i++) {
							JSONObject obj = userArray.getJSONObject(i);
							Map<String, String> map = new HashMap<String, String>();
							map.put("servAddr", obj.optString("servAddr"));
							map.put("businessType",
									obj.optString("businessType"));
							map.put("servId", obj.optString("servId"));
							map.put("mainofferName",
									obj.optString("mainofferName"));
							map.put("accNbr", obj.optString("accNbr"));
							map.put("servName", obj.optString("servName"));
							rows.add(map);
						}
						// Results go through mHandler so the list and adapter are only changed on
						// the main thread.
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
					// The dialog is cancelled from the worker thread on failure; only the toast is
					// moved onto the UI thread.
					progressDialog.cancel();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(MonthUserActivity.this, "数据异常!",
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}.start();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progressDialog.cancel();
			switch (msg.what) {
			case 1:
				// Rows accumulate across pages into the list the adapter holds, so after the first
				// page notifyDataSetChanged is enough to show the new rows.
				userDetailedData.addAll((List<Map<String, String>>) msg.obj);
				if (userDetailedAdapter == null) {
					userDetailedAdapter = new UserDetailedAdapter(
							MonthUserActivity.this, userDetailedData);
					userDetailedListView.setAdapter(userDetailedAdapter);
				} else {
					userDetailedAdapter.notifyDataSetChanged();
				}
				break;
			case 2:
				Toast.makeText(MonthUserActivity.this, "未查到相关数据",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	class UserDetailedAdapter extends BaseAdapter {

		private List<Map<String, String>> list;
		private Context mContext;

		public UserDetailedAdapter(Context context,
				List<Map<String, String>> list) {
			this.mContext = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			// 已加载数据达到当前页容量时，多出一项用于显示“下一页”
			listNum = JsonAConUtil.pageNums * (pageNum);
			// If the page size is 10 and pageNum is 1, 7 loaded rows give a count of 7, while 10
			// rows give 11 so there is room for the next-page row.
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
				listNum = JsonAConUtil.pageNums * (pageNum);
				// 获得下一页的的显示页面LiearLayout
				if (position == listNum) {
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.nextpage_list_layout, parent, false);
				} else if (position == list.size()) { // 判断当前是否是定义的单独页面的末位位置

				} else {
					Map<String, String> map = list.get(position);
					final ViewHolder holder;
					// The monthly query type uses a layout with an extra offer-name field; every
					// other type uses the second layout and leaves mainofferName unset. A new view
					// is inflated on every call, and convertView is not reused.
					if ("queryMonthlyListOfUsers".equals(qType)) {
						convertView = LayoutInflater.from(mContext).inflate(
								R.layout.user_detailed_listitem, null);
						holder = new ViewHolder();
						holder.mainofferName = (TextView) convertView
								.findViewById(R.id.tv_mainoffer_name_id);
						holder.mainofferName.setText(map.get("mainofferName"));
					} else {
						convertView = LayoutInflater.from(mContext).inflate(
								R.layout.user_detailed2_listitem, null);
						holder = new ViewHolder();
					}
					holder.servAddr = (TextView) convertView
							.findViewById(R.id.tv_user_addr);
					holder.businessType = (TextView) convertView
							.findViewById(R.id.tv_business_type_id);
					holder.servId = (TextView) convertView
							.findViewById(R.id.tv_serv_id);
					holder.accNbr = (TextView) convertView
							.findViewById(R.id.tv_acc_nbr_id);
					holder.servName = (TextView) convertView
							.findViewById(R.id.tv_serv_name_id);
					holder.servAddr.setText(map.get("servAddr"));
					holder.businessType.setText(map.get("businessType"));
					holder.servId.setText(map.get("servId"));
					holder.accNbr.setText(map.get("accNbr"));
					holder.servName.setText(map.get("servName"));
				}
				view = convertView;
			}

			return view;
		}
	}

	private static class ViewHolder {
		private TextView servAddr;
		private TextView businessType;
		private TextView servId;
		private TextView mainofferName;
		private TextView accNbr;
		private TextView servName;
	}
}
