/*
 * Fetches nearby opportunities once on a background thread, splits them into merchants and
 * companies, and shows one of the two lists at a time. The worker builds fresh lists and passes
 * them in a Message. The handler runs on the main thread and copies them into mlist0 and clist,
 * which the adapter, the row-click listener and the map button all read. showList is only ever a
 * reference to one of those two lists, chosen by selectTab, so the adapter and a clicked position
 * always refer to the same rows.
 */
package com.valvalio.appclient.activity.opportunity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.tools.SerializableMap;
import com.valvalio.appclient.tools.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 附近商机：当前位置附近的商户（STYPE 非"2"）和企业（STYPE "2"），两个页签切换。
 * 点一行进入 BusinessOpportunityDetailActivity（extra "mdata"），“地图”把两份列表
 * （"mlist0" 商户、"clist" 企业）交给 BusinessOpportunityMapActivity。
 * 位置取登录页定位后存的 X_Coordinate / Y_Coordinate。
 */
public class BusinessOpportunityListActivity extends JSONWadeActivity {

	private TextView txt_sh, txt_qy;
	private Button btn_map;
	private ListView list;
	private MyAdapter adapter;
	/** 商户 */
	private ArrayList<SerializableMap> mlist0 = new ArrayList<SerializableMap>();
	/** 企业 */
	private ArrayList<SerializableMap> clist = new ArrayList<SerializableMap>();
	/** 当前页签显示的列表 */
	private ArrayList<SerializableMap> showList = mlist0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.business_opportunity_list_activity);

		txt_sh = (TextView) findViewById(R.id.txt_sh);
		txt_qy = (TextView) findViewById(R.id.txt_qy);
		btn_map = (Button) findViewById(R.id.btn_map);
		list = (ListView) findViewById(R.id.list);
		adapter = new MyAdapter();
		list.setAdapter(adapter);
		// The adapter must exist before this call because selectTab notifies it; the merchant tab
		// starts selected.
		selectTab(true);

		txt_sh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTab(true);
			}
		});
		txt_qy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTab(false);
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getApplicationContext(), BusinessOpportunityDetailActivity.class);
				Bundle bundle = new Bundle();
				// position indexes showList, the list the adapter is currently drawing, so the
				// tapped row and the passed map match on either tab.
				bundle.putParcelable("mdata", showList.get(position));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		btn_map.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), BusinessOpportunityMapActivity.class);
				Bundle bundle = new Bundle();
				// Both lists are passed whichever tab is selected; they are empty until the query
				// has returned.
				bundle.putParcelableArrayList("mlist0", mlist0);
				bundle.putParcelableArrayList("clist", clist);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		// The handler closes this dialog on every outcome, including the exception path.
		showLoadProgressDialog();
		getData();
	}

	/** 页签样式同地图页：选中的一侧实底白字 */
	private void selectTab(boolean merchant) {
		txt_sh.setTextColor(Color.parseColor(merchant ? "#e5f3fe" : "#019cdc"));
		txt_qy.setTextColor(Color.parseColor(merchant ? "#019cdc" : "#e5f3fe"));
		txt_sh.setBackgroundResource(merchant ? R.drawable.opp_layout_left_half : R.drawable.opp_layout_left_half_normal);
		txt_qy.setBackgroundResource(merchant ? R.drawable.opp_layout_right_half_normal : R.drawable.opp_layout_right_half);
		// The adapter reads showList on each call, so a tab switch only needs to swap the
		// reference and notify.
		showList = merchant ? mlist0 : clist;
		adapter.notifyDataSetChanged();
	}

	private void getData() {
		// Read on the main thread before the worker starts; a missing coordinate is sent as an
		// empty parameter.
		final String X_Coordinate = settings.getString("X_Coordinate", "");
		final String Y_Coordinate = settings.getString("Y_Coordinate", "");
		new Thread() {
			public void run() {
				try {
					String str = getBody("JSONUserArriveServlet?QType=queryNearbyOpportunity&managerId=" + getManagerId()
							+ "&latnId=" + getLatnId() + "&X_Coordinate=" + X_Coordinate
							+ "&Y_Coordinate=" + Y_Coordinate + "&sType=android");
					JSONArray jArr = new JSONArray(str);
					ArrayList<SerializableMap> merchants = new ArrayList<SerializableMap>();
					ArrayList<SerializableMap> companies = new ArrayList<SerializableMap>();
					for (int i = 0; i < jArr.length(); i++) {
						SerializableMap map = toMap(jArr.getJSONObject(i));
						// STYPE was stored with optString, so a missing STYPE is "" and the row
						// lands among the merchants.
						if ("2".equals(map.get("STYPE"))) {
							companies.add(map);
						} else {
							merchants.add(map);
						}
					}
					// what is 1 when the server returned rows and 2 when the array was empty. Both
					// messages carry the lists, so an empty answer still clears the old rows: []
					// gives what 2, two empty lists and the toast.
					Message msg = handler.obtainMessage(jArr.length() > 0 ? 1 : 2);
					msg.obj = new Object[] { merchants, companies };
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					// The failure message has no obj, so the toast shows but the rows already on
					// screen stay as they were.
					handler.sendEmptyMessage(2);
				}
			}
		}.start();
	}

	/** 一条商机，字段类型与详情页、地图页读取的一致：STAR/PRICE/TISCT/MISCT 整数，GRID_ID 长整数，X（经度）/Y（纬度）小数 */
	private static SerializableMap toMap(JSONObject item) {
		Map<String, Object> map = new HashMap<String, Object>();
		// optString turns a missing key into an empty string, which keeps the toString calls in
		// getView from meeting null.
		for (String key : new String[] { "NAME", "STYPE", "ADDRESS", "PHONE1", "PHONE2", "MSG", "GRID_NAME" }) {
			map.put(key, item.optString(key));
		}
		// A missing STAR or PRICE becomes 0, and a zero price hides the price part of the row.
		map.put("STAR", Integer.valueOf(item.optInt("STAR")));
		map.put("PRICE", Integer.valueOf(item.optInt("PRICE")));
		// 他网标识：0 他网，2 未知，缺省按1（不显示标签）
		map.put("TISCT", Integer.valueOf(item.optInt("TISCT", 1)));
		map.put("MISCT", Integer.valueOf(item.optInt("MISCT", 1)));
		// A missing GRID_ID, X or Y becomes 0.
		map.put("GRID_ID", Long.valueOf(item.optLong("GRID_ID")));
		map.put("X", Double.valueOf(item.optDouble("X", 0d)));
		map.put("Y", Double.valueOf(item.optDouble("Y", 0d)));
		return new SerializableMap(map);
	}

	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			cancelLoadProgressDialog();
			if (msg.obj != null) {
				Object[] lists = (Object[]) msg.obj;
				// The lists are copied into the existing objects instead of being replaced, so
				// showList, which points at one of them, stays valid.
				mlist0.clear();
				mlist0.addAll((ArrayList<SerializableMap>) lists[0]);
				clist.clear();
				clist.addAll((ArrayList<SerializableMap>) lists[1]);
				adapter.notifyDataSetChanged();
			}
			if (msg.what == 2) {
				ToastUtil.showShortToast(getApplicationContext(), "附近没有商机信息！");
			}
		}
	};

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return showList.size();
		}

		@Override
		public Object getItem(int position) {
			return showList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// The row is inflated without a parent, and the holder caches the four views so that
			// recycled rows skip findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.business_opportunity_list_item, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.opp_name);
				holder.star = (TextView) convertView.findViewById(R.id.opp_star);
				holder.address = (TextView) convertView.findViewById(R.id.opp_address);
				holder.phone = (TextView) convertView.findViewById(R.id.opp_phone);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			SerializableMap map = showList.get(position);
			holder.name.setText(map.get("NAME").toString());
			// 企业不评分；商户显示评分（STAR为10分制，显示为5分制）和人均价格
			if ("2".equals(map.get("STYPE"))) {
				holder.star.setVisibility(View.GONE);
			} else {
				int price = (Integer) map.get("PRICE");
				holder.star.setVisibility(View.VISIBLE);
				// STAR is halved as a double: STAR 9 with PRICE 30 shows "4.5分  ￥ 30/人", and STAR
				// 8 with PRICE 0 shows "4.0分".
				holder.star.setText(((Integer) map.get("STAR") / 2d) + "分"
						+ (price == 0 ? "" : "  ￥ " + price + "/人"));
			}
			holder.address.setText(map.get("ADDRESS").toString());
			holder.phone.setText(map.get("PHONE1").toString());
			return convertView;
		}
	}

	class ViewHolder {
		TextView name, star, address, phone;
	}
}
