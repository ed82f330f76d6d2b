/*
 * Lists the rows returned by the ShutdownListByCust or ShutdownListByGrid query for the current
 * month, filtered by a product type picked from a dialog. Tapping the client tab, the grid tab or
 * a type resets to page 1, clears mlist and fetches again; tapping the trailing next-page row
 * advances pageNum first and then fetches. Each fetch runs on a worker thread and tags its reply
 * with a fresh requestId. The main-thread handler drops any reply that is not from the latest
 * request before appending rows. Other rows open StopDownProductDetailActivity with the row id,
 * the mode and the type.
 */
package com.valvalio.appclient.activity.manager;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.tools.StringUtil;
import com.valvalio.appclient.tools.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class StopDownProductActivity extends JSONWadeActivity implements
		View.OnClickListener {
	private ListView list;
	private TextView main_Tv;
	private MyAdapter adapter;
	private Holder holder;
	private int listNum;
	/**
	 * Rows of all loaded pages; grid rows are stored under the same keys as customer rows
	 * (cust_name, cust_addr, acc_nbr, stop_cnt, id) so one adapter renders both.
	 */
	private ArrayList<HashMap<String, String>> mlist;
	private String statCycle;
	private RelativeLayout rel_grid, rel_client;
	private TextView selecttype;
	/**
	 * stype and stypedesc are parallel arrays: the dialog shows stypedesc, and the chosen index
	 * picks the code from stype, e.g. index 5 shows 全部 and sends "9".
	 */
	private String stype[] = { "0", "1", "2", "3", "4","9" };
	private String stypedesc[] = { "其他", "天翼", "宽带", "电路", "itv", "全部" };
	private View view_client, view_grid;
	// 默认选项
	String selectType = "9";
	/**
	 * Page being shown or being requested; the footer click advances it before the request, and
	 * the fetch reads the new value.
	 */
	private int pageNum = 1;
	/**
	 * Starts in customer mode, matching the first getData call in onCreate.
	 */
	private Boolean isCus = true;
	// Id of the latest request; replies from older requests are ignored.
	private int requestId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dueto_product_activity);
		mlist = new ArrayList<HashMap<String, String>>();

		Calendar date = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
		// The cycle is fixed at creation as the current month, a four-digit year followed by a
		// two-digit month.
		statCycle = sdf.format(date.getTime());
		init();
		showLoadProgressDialog();
		getData();
	}

	private void init() {
		rel_client = (RelativeLayout) findViewById(R.id.rel_client);
		rel_grid = (RelativeLayout) findViewById(R.id.rel_grid);
		selecttype = (TextView) findViewById(R.id.selecttype);
		view_client = findViewById(R.id.view_client);
		view_grid = findViewById(R.id.view_grid);
		main_Tv = (TextView) findViewById(R.id.main_Tv);
		main_Tv.setText("停机产品");

		rel_client.setOnClickListener(this);
		rel_grid.setOnClickListener(this);
		selecttype.setOnClickListener(this);

		list = (ListView) findViewById(R.id.list);
		adapter = new MyAdapter();
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Example: with 15 rows and pageNum 1 the footer is position 15; tapping it makes
				// pageNum 2, so getCount then needs 30 rows and the footer hides while page 2
				// loads.
				int listNum = pageNum * 15;
				// the extra row after a full page loads the next page
				if (arg2 == listNum) {
					pageNum++;
					adapter.notifyDataSetChanged();
					showLoadProgressDialog();
					if (isCus) {
						getData();
					} else {
						getDatabyGrid();
					}
				} else {
					// Passes the row id, iscus "1" or "0" and the current type, so the detail
					// screen can query the same slice.
					Intent intent = new Intent(getApplicationContext(),
							StopDownProductDetailActivity.class);
					intent.putExtra(
							"id",
							StringUtil.toNotNullString(mlist.get(arg2).get(
									"id")));
					if (isCus) {
						intent.putExtra("iscus", "1");
					} else {
						intent.putExtra("iscus", "0");
					}
					intent.putExtra("selectType", selectType);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onClick(View arg0) {
		// Every branch resets pageNum to 1 and clears mlist before fetching, so the list never
		// mixes modes or types; the new request id also voids any reply still in flight.
		switch (arg0.getId()) {
		case R.id.rel_client:
			// The two indicator views mark which tab is active.
			view_client.setVisibility(View.VISIBLE);
			view_grid.setVisibility(View.INVISIBLE);
			pageNum = 1;
			mlist.clear();
			adapter.notifyDataSetChanged();
			isCus = true;
			showLoadProgressDialog();
			getData();
			break;
		case R.id.rel_grid:
			view_client.setVisibility(View.INVISIBLE);
			view_grid.setVisibility(View.VISIBLE);
			pageNum = 1;
			mlist.clear();
			adapter.notifyDataSetChanged();
			isCus = false;
			showLoadProgressDialog();
			getDatabyGrid();
			break;
		case R.id.selecttype:
			new AlertDialog.Builder(this)
					.setTitle("请选择产品类型")
					.setItems(stypedesc,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0, int arg1) {
									selecttype.setText(stypedesc[arg1]);
									selectType = stype[arg1];
									pageNum = 1;
									mlist.clear();
									adapter.notifyDataSetChanged();
									showLoadProgressDialog();
									if (isCus) {
										getData();
									} else {
										getDatabyGrid();
									}
								}
							}).show();

			break;
		default:
			break;
		}
	}

	private void getData() {
		// Each call takes the next request id; the handler compares it with requestId, so only the
		// newest request's reply is used.
		final int req = ++requestId;
		new Thread() {
			public void run() {
				super.run();
				try {
					// pageNum and selectType are read when the thread builds the URL, not when
					// getData is called.
					String body = getBody("IMCss?sqlName=ShutdownListByCust"
							+ "&areaId=" + getAreaID() + "&latnId="
							+ getLatnId() + "&statCycle=" + statCycle
							+ "&selectType=" + selectType + "&pageNum="
							+ pageNum);
					Log.d("body", body);
					JSONArray array = new JSONArray(body);
					if (array.length() > 0) {
						ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = (JSONObject) array.get(i);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("cust_name", obj.optString("cust_name"));
							map.put("cust_addr", obj.optString("cust_addr"));
							map.put("acc_nbr", obj.optString("acc_nbr"));
							map.put("stop_cnt", obj.optString("stop_cnt"));
							// cust_id is stored as "id", the key the click listener forwards.
							map.put("id", obj.optString("cust_id"));
							rows.add(map);
						}
						Message msg = new Message();
						msg.what = 1;
						msg.obj = rows;
						msg.arg1 = req;
						handler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 7;
						msg.arg1 = req;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 7;
					// arg2 = 1 marks a failure, so the handler can tell it apart from an empty
					// page.
					msg.arg2 = 1;
					msg.arg1 = req;
					handler.sendMessage(msg);
				}

			};
		}.start();
	}

	private void getDatabyGrid() {
		// Same flow as getData, but the grid query's grid fields are mapped onto the customer
		// keys.
		final int req = ++requestId;
		new Thread() {
			public void run() {
				super.run();
				try {
					String body = getBody("IMCss?sqlName=ShutdownListByGrid"
							+ "&areaId=" + getAreaID() + "&latnId="
							+ getLatnId() + "&statCycle=" + statCycle
							+ "&selectType=" + selectType + "&pageNum="
							+ pageNum);
					Log.d("body", body);
					JSONArray array = new JSONArray(body);
					if (array.length() > 0) {
						ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = (JSONObject) array.get(i);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("cust_name", obj.optString("grid_name"));
							map.put("cust_addr", obj.optString("grid_addr"));
							// grid_Type lands in acc_nbr, which shows under the 网格类型 label in grid
							// mode.
							map.put("acc_nbr", obj.optString("grid_Type"));
							map.put("stop_cnt", obj.optString("stop_cnt"));
							map.put("id", obj.optString("grid_id"));
							rows.add(map);
						}
						Message msg = new Message();
						msg.what = 1;
						msg.obj = rows;
						msg.arg1 = req;
						handler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 7;
						msg.arg1 = req;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 7;
					msg.arg2 = 1;
					msg.arg1 = req;
					handler.sendMessage(msg);
				}

			};
		}.start();
	}

	/**
	 * Runs on the main thread. A reply whose arg1 differs from requestId comes from a superseded
	 * request, e.g. a customer page arriving after a switch to the grid tab. Such a reply is
	 * dropped without touching mlist or the progress dialog.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.arg1 != requestId) {
				return;
			}
			switch (msg.what) {
			case 1:
				cancelLoadProgressDialog();
				// Rows are appended after earlier pages.
				mlist.addAll((ArrayList<HashMap<String, String>>) msg.obj);
				adapter.notifyDataSetChanged();
				break;
			case 7:
				// After an empty page, pageNum stays advanced, so the list stays shorter than
				// pageNum * 15 and no footer returns.
				cancelLoadProgressDialog();
				// A failed later page steps back, so its next-page row shows again for a retry.
				if (msg.arg2 == 1 && pageNum > 1) {
					pageNum--;
				}
				adapter.notifyDataSetChanged();
				ToastUtil.showShortToast(getApplicationContext(),
						"未获取到相关数据！");
				break;
			default:
				break;
			}
		};
	};

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Example: 15 rows with pageNum 1 gives 16; right after the footer tap, pageNum 2
			// gives 15 until rows arrive; 30 rows then give 31.
			int listNum = pageNum * 15;
			if (mlist.size() < listNum) {
				return mlist.size();
			} else {
				return mlist.size() + 1;
			}
		}

		@Override
		public Object getItem(int arg0) {
			return mlist.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View convertView, ViewGroup arg2) {
			listNum = pageNum * 15;
			// The footer position gets the next-page layout, inflated fresh each time.
			if (arg0 == listNum) {
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.nextpage_list_layout, null);
			} else {
				if (convertView == null || convertView.getTag() == null) {
					convertView = LayoutInflater.from(getApplicationContext())
							.inflate(R.layout.dueto_product_item, null);
					holder = new Holder();
					holder.textview_01 = (TextView) convertView
							.findViewById(R.id.cus_name);
					holder.textview_02 = (TextView) convertView
							.findViewById(R.id.cus_add);
					holder.textview_03 = (TextView) convertView
							.findViewById(R.id.cus_num);
					holder.textview_04 = (TextView) convertView
							.findViewById(R.id.rec_time);
					holder.textview_05 = (TextView) convertView
							.findViewById(R.id.expire_cnt);
					holder.txt_name = (TextView) convertView
							.findViewById(R.id.txt_name);
					holder.txt_addr = (TextView) convertView
							.findViewById(R.id.txt_addr);
					holder.txt_type = (TextView) convertView
							.findViewById(R.id.txt_type);
					holder.txt_totime = (TextView) convertView
							.findViewById(R.id.txt_totime);
				} else {
					holder = (Holder) convertView.getTag();
				}
				// Both modes share the same row keys, so only the labels tell customer rows from
				// grid rows.
				if (isCus) {
					holder.txt_name.setText("客户名称：");
					holder.txt_addr.setText("客户地址：");
					holder.txt_type.setText("联系方式：");
				} else {
					holder.txt_name.setText("网格名称：");
					holder.txt_addr.setText("网格地址：");
					holder.txt_type.setText("网格类型：");
				}
				holder.textview_01.setText(StringUtil.toNotNullString(mlist
						.get(arg0).get("cust_name").toString()));
				holder.textview_02.setText(StringUtil.toNotNullString(mlist
						.get(arg0).get("cust_addr").toString()));
				holder.textview_03.setText(StringUtil.toNotNullString(mlist
						.get(arg0).get("acc_nbr").toString()));
				// The time field and its label are hidden, since these rows carry no time value.
				holder.textview_04.setVisibility(View.GONE);
				holder.txt_totime.setVisibility(View.GONE);
				// The count gets a 个 suffix.
				holder.textview_05.setText(StringUtil.toNotNullString(mlist
						.get(arg0).get("stop_cnt").toString())
						+ "个");
			}
			return convertView;
		}

	}

	/**
	 * Holds a row's value and label views so they are looked up once per inflated view.
	 */
	private class Holder {
		private TextView textview_01, textview_02, textview_03, textview_04,
				textview_05, txt_totime, txt_name, txt_addr, txt_type;
	}
}
