/*
 * Shows a paged list of service rows fetched from one of two server queries, picked once in
 * onCreate by the "iscus" extra (customer query when it is "1", grid query otherwise). getData and
 * getDatabyGrid run the request on a background thread, turn the JSON array into row maps and post
 * them to handler. handler appends them to mlist on the main thread and refreshes MyAdapter.
 * MyAdapter adds a footer row when the list fills the current page, and tapping it loads the next
 * page. The type dialog resets paging and bumps queryGen, so replies to an older filter are
 * ignored.
 */
package com.valvalio.appclient.activity.maintenance;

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
import android.widget.TextView;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.activity.archive.ServMsgMainActivity;
import com.valvalio.appclient.tools.StringUtil;
import com.valvalio.appclient.tools.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MDueToProductDetailActivity extends JSONWadeActivity implements
		View.OnClickListener {

	private ListView list;
	private Holder holder;
	private TextView selecttype;
	private String statCycle;
	/**
	 * Footer position, set by getView to pageNum * 15; getCount and the item click listener
	 * compute their own local copies instead.
	 */
	private int listNum;
	/**
	 * Generation counter, bumped on each type change; every fetch captures it so that results for
	 * an earlier filter can be told apart when they arrive.
	 */
	private int queryGen;
	private MyAdapter adapter;
	private View view_client;
	private View view_grid;
	private Boolean isCus;
	private ArrayList<HashMap<String, String>> mlist;
	/**
	 * Parallel to stypedesc: choosing index i in the dialog shows stypedesc[i] and sends stype[i]
	 * as the query type.
	 */
	private String[] stype = { "2", "4","a" ,};
	private String[] stypedesc = {"宽带", "itv", "全部"};
	/**
	 * selectType and BoolType are read into the request URL when a fetch thread runs, not when the
	 * fetch is started.
	 */
	String mtype = "a";
	String selectType = "a";
	String BoolType = "";
	/**
	 * One-based page sent with each request; the footer logic assumes 15 rows per page.
	 */
	private int pageNum = 1;
	private String Id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dueto_product_detail_activity);
		// Id is sent as custId by both queries.
		Id = getIntent().getStringExtra("id");
		// Any other value, including a missing extra, selects the grid query.
		if ("1".equals(getIntent().getStringExtra("iscus"))) {
			isCus = true;
		} else {
			isCus = false;
		}
		if (getIntent().getStringExtra("selectType") != null) {
			selectType = getIntent().getStringExtra("selectType");
		}
		mlist = new ArrayList<HashMap<String, String>>();
		statCycle = getStatCycleId();
		init();
		showLoadProgressDialog();
		
			if (isCus) {
				getData();
			} else {
				getDatabyGrid();
			}
		
	}

	private void init() {
		selecttype = (TextView) findViewById(R.id.selecttype);

		view_client = (View) findViewById(R.id.view_client);
		view_grid = (View) findViewById(R.id.view_grid);

		selecttype.setOnClickListener(this);
		// Code "9" is sent as an empty selectType and "5" also sets BoolType; a code not listed
		// here is sent unchanged and leaves the label as the layout set it.
		if ("9".equals(selectType)) {
			selectType = "";
			selecttype.setText("全部");
		} else if ("0".equals(selectType)) {
			selecttype.setText("其他");
		} else if ("1".equals(selectType)) {
			selecttype.setText("天翼");
		} else if ("2".equals(selectType)) {
			selecttype.setText("宽带");
		} else if ("3".equals(selectType)) {
			selecttype.setText("电路");
		} else if ("4".equals(selectType)) {
			selecttype.setText("itv");
		} else if ("5".equals(selectType)) {
			selecttype.setText("合约");
			//合约产品到期  调用接口 所传的参数是   BoolType=Y  （bool类型）
			BoolType = "Y";
		} else if ("a".equals(selectType)) {
			selectType = "a";
			selecttype.setText("全部");
		}

		list = (ListView) findViewById(R.id.list);
		adapter = new MyAdapter();
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(android.widget.AdapterView<?> arg0,
					View arg1, int arg2, long arg3) {
				// Position pageNum * 15 is the footer row; e.g. page 1 holding 15 rows puts the
				// footer at position 15, and tapping it requests page 2, whose rows are appended.
				int listNum = pageNum * 15;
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
					// Any other position is a data row, whose serv_id is passed on to the detail
					// screen.
					Intent mIntent = new Intent(MDueToProductDetailActivity.this,
						ServMsgMainActivity.class);
					mIntent.putExtra("servId", mlist.get(arg2).get("serv_id").toString());
					startActivity(mIntent);
				}
			};
		});
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A footer is added only when the list holds at least a full set of pages; e.g.
			// pageNum 2 with 30 rows gives 31, but with 22 rows gives 22 and no footer.
			int listNum = pageNum * 15;
			return mlist.size() < listNum ? mlist.size() : mlist.size() + 1;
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
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			View view = null;
			listNum = pageNum * 15;
			// The footer view is inflated fresh each time and never recycled.
			if (arg0 == listNum) {
				view = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.nextpage_list_layout, null);
			} else {
				if (null == arg1 || arg1.getTag() == null) {
					view = LayoutInflater.from(getApplicationContext())
							.inflate(R.layout.dueto_product_detail_item, null);
					holder = new Holder();
					holder.textview_01 = (TextView) view
							.findViewById(R.id.acc_nbr);
					holder.textview_02 = (TextView) view
							.findViewById(R.id.serv_addr);
					holder.textview_03 = (TextView) view
							.findViewById(R.id.bss_po_spec_nm);
					holder.textview_04 = (TextView) view
							.findViewById(R.id.expire_Time);
				} else {
					view = arg1;
					holder = (Holder) arg1.getTag();
				}

				// Values come from optString in the fetch, so a missing key is stored as an empty
				// string.
				holder.textview_01.setText(StringUtil.toNotNullString(mlist
						.get(arg0).get("acc_nbr").toString()));
				holder.textview_02.setText(StringUtil.toNotNullString(mlist
						.get(arg0).get("serv_addr").toString()));
				holder.textview_03.setText(StringUtil.toNotNullString(mlist
						.get(arg0).get("bss_po_spec_nm").toString()));
				holder.textview_04.setText(StringUtil.toNotNullString(mlist
						.get(arg0).get("expire_Time").toString()));
			}
			return view;
		}
	}

	private class Holder {
		private TextView textview_01, textview_02, textview_03, textview_04;
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.selecttype: {
			new AlertDialog.Builder(this).setTitle("请选择产品类型").setItems(
					stypedesc, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							selecttype.setText(stypedesc[arg1]);
							mtype = stype[arg1];
							if ("5".equals(mtype)) {
								BoolType = "Y";
								selectType = "";
							} else {
								BoolType = "";
								selectType = mtype;
							}
							// Starting again from page 1 with an empty list and a new queryGen
							// makes any fetch still running for the old type drop its rows on
							// arrival.
							pageNum = 1;
							mlist.clear();
							queryGen++;
							adapter.notifyDataSetChanged();
							showLoadProgressDialog();
							if (isCus) {
								getData();
							} else {
								getDatabyGrid();
							}
						}
					}).show();
		}
			break;
		default:
			break;
		}
	}

	private void getData() {
		// Captured on the calling thread before the request starts.
		final int gen = queryGen;
		new Thread() {
			public void run() {
				super.run();
				try {
					String body = getBody("IMCss?sqlName=MaturityListByCust2&custId="
							+ Id
							+ "&areaId="
							+ getAreaID()
							+ "&latnId="
							+ getLatnId()
							+ "&statCycle="
							+ statCycle
							+ "&selectType="
							+ selectType
							+ "&BoolType="+BoolType+"&pageNum=" + pageNum);
					Log.d("body", body);
					// The body must be a JSON array. A parse error is caught and reported as a
					// failed request.
					JSONArray array = new JSONArray(body);
					// An empty array posts what 7 without the failure flag, so pageNum is not
					// stepped back; e.g. an empty page 2 after 15 rows leaves pageNum at 2, 15 <
					// 30 hides the footer, and paging ends.
					if (array.length() > 0) {
						ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
						for (int i = 0; i < array.length(); i++) {
							// A non-object element fails this cast and is handled as a failed
							// request.
							JSONObject obj = (JSONObject) array.get(i);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("acc_nbr", obj.optString("acc_nbr"));
							map.put("serv_addr", obj.optString("serv_addr"));
							map.put("bss_po_spec_nm",
									obj.optString("bss_po_spec_nm"));
							map.put("expire_Time", obj.optString("expire_Time"));
							map.put("serv_id", obj.optString("serv_id"));
							rows.add(map);
						}
						// what 1 carries the parsed rows in obj and the generation in arg1.
						Message msg = new Message();
						msg.what = 1;
						msg.obj = rows;
						msg.arg1 = gen;
						handler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 7;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure (network, parse, cast) posts what 7 with arg2 set to 1 as the
					// failure flag and arg1 carrying the generation.
					Message msg = new Message();
					msg.what = 7;
					msg.arg1 = gen;
					msg.arg2 = 1;
					handler.sendMessage(msg);
				}
			};
		}.start();

	}

	private void getDatabyGrid() {
		final int gen = queryGen;
		new Thread() {
			public void run() {
				super.run();
				try {
					// Same flow as getData; only the sqlName differs.
					String body = getBody("IMCss?sqlName=MaturityListByGrid2&custId="
							+ Id
							+ "&areaId="
							+ getAreaID()
							+ "&latnId="
							+ getLatnId()
							+ "&statCycle="
							+ statCycle
							+ "&selectType="
							+ selectType
							+ "&BoolType="+BoolType+"&pageNum="
							+ pageNum);
					Log.d("body", body);
					JSONArray array = new JSONArray(body);
					if (array.length() > 0) {
						ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = (JSONObject) array.get(i);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("acc_nbr", obj.optString("acc_nbr"));
							map.put("serv_addr", obj.optString("serv_addr"));
							map.put("bss_po_spec_nm",
									obj.optString("bss_po_spec_nm"));
							map.put("expire_Time", obj.optString("expire_Time"));
							map.put("serv_id", obj.optString("serv_id"));
							rows.add(map);
						}
						Message msg = new Message();
						msg.what = 1;
						msg.obj = rows;
						msg.arg1 = gen;
						handler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 7;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 7;
					msg.arg1 = gen;
					msg.arg2 = 1;
					handler.sendMessage(msg);
				}
			};
		}.start();

	}

	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs
	 * there, and all changes to mlist and pageNum happen on the main thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				cancelLoadProgressDialog();
				// Rows from a stale generation are dropped, but the dialog is still dismissed and
				// the list refreshed.
				if (msg.arg1 == queryGen) {
					mlist.addAll((ArrayList<HashMap<String, String>>) msg.obj);
				}
				adapter.notifyDataSetChanged();
				break;

			case 7:
				cancelLoadProgressDialog();
				// A failed later page steps back, so its next-page row shows again for a retry.
				if (msg.arg2 == 1 && msg.arg1 == queryGen && pageNum > 1) {
					pageNum--;
				}
				adapter.notifyDataSetChanged();
				// Shown for both an empty page and a failed request.
				ToastUtil
						.showShortToast(getApplicationContext(), "未获取到相关数据！");
				break;
			}
		};
	};

}
