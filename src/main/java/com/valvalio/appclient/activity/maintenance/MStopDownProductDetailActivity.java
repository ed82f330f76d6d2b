/*
 * Shows a paged list of stopped products for one id. Pages of 15 rows are fetched on a background
 * thread and applied on the main thread through a Handler. Intent extras give the id, choose
 * between a customer query and a grid query, and may set the starting product type. The current
 * month, formatted as yyyyMM, is sent as the statistics cycle. The click handlers, loader threads
 * and adapter share pageNum, loadGen and mlist: the adapter adds a next-page row once the list
 * fills pageNum pages, tapping that row raises pageNum and loads again, and picking a new type
 * resets all three.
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

//停机产品详情
public class MStopDownProductDetailActivity extends JSONWadeActivity implements View.OnClickListener{

	private TextView main_Tv; // 标题

	private TextView selecttype;

	private ListView list;
	private MyAdapter adapter;
	private Holder holder;

	private View view_client;
	private View view_grid;

	private ArrayList<HashMap<String, String>> mlist;
	
	private String statCycle;
	
	/**
	 * stype and stypedesc are parallel arrays: the dialog shows stypedesc and the chosen index
	 * picks the query code from stype, so both must keep the same order and length.
	 */
	private String stype[] = { "2", "4", "a" };
	private String stypedesc[] = {"宽带","itv","全部" };
	
	//查询的业务类型
	String selectType = "a";

	/**
	 * True only when the iscus extra is "1"; on every load it decides whether getData or
	 * getDatabyGrid runs.
	 */
	private Boolean isCus;

	/**
	 * Pages start at 1 and hold 15 rows each, so pageNum * 15 is both the adapter's full-list
	 * threshold and the position of the next-page row.
	 */
	private int pageNum = 1;
	/**
	 * Bumped when the product type changes; each load captures it so that results from a
	 * superseded load can be recognised and dropped.
	 */
	private int loadGen;

	private String Id = "";

	private int listNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dueto_product_detail_activity);
		Id = this.getIntent().getStringExtra("id");
		if ("1".equals(getIntent().getStringExtra("iscus"))) {
			isCus = true;
		} else {
			isCus = false;

		}
		if(getIntent().getStringExtra("selectType") != null){
			selectType = getIntent().getStringExtra("selectType");
		}
		
		mlist = new ArrayList<HashMap<String, String>>();
		Calendar date = Calendar.getInstance();
		SimpleDateFormat sf = new SimpleDateFormat("yyyyMM");
		// Computed once at creation, so every page of this activity queries the same month.
		statCycle = sf.format(date.getTime());

		// init must run before the first load because it normalises selectType, which the query
		// string reads.
		init();
		showLoadProgressDialog();
		if (isCus) {
			getData();
		} else {
			getDatabyGrid();
		}
	}

	private void init() {
		main_Tv = (TextView) findViewById(R.id.main_Tv);

		main_Tv.setText("停机产品");

		selecttype = (TextView) findViewById(R.id.selecttype);
		
		// Maps the incoming code to its label; "9" is also rewritten to an empty query value, and
		// a code not listed keeps its value and leaves the label unchanged.
		if("9".equals(selectType)){
			selectType = "";
			selecttype.setText("全部");
		}else if("0".equals(selectType)){
			selecttype.setText("其他");
		}else if("1".equals(selectType)){
			selecttype.setText("天翼");
		}else if("2".equals(selectType)){
			selecttype.setText("宽带");
		}else if("3".equals(selectType)){
			selecttype.setText("电路");
		}else if("4".equals(selectType)){
			selecttype.setText("itv");
		}else if("a".equals(selectType)){
			selectType = "a";
			selecttype.setText("全部");
		}
		
		
		view_client = findViewById(R.id.view_client);
		view_grid = findViewById(R.id.view_grid);

		selecttype.setOnClickListener(this);

		list = (ListView) findViewById(R.id.list);
		adapter = new MyAdapter();
		list.setAdapter(adapter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// the row after each full page of 15 loads the next page
				int listNum = pageNum * 15;
				// Example: with pageNum 1 and 15 rows, getCount is 16 and position 15 is the
				// next-page row; once pageNum becomes 2 the notify hides that row, since 15 < 30,
				// so it cannot be tapped again while the load runs.
				if (arg2 == listNum) {

					pageNum = pageNum + 1;
					adapter.notifyDataSetChanged();

					showLoadProgressDialog();
					if (isCus) {

						getData();
					} else {
						getDatabyGrid();
					}

				} else {
					Intent mIntent = new Intent(MStopDownProductDetailActivity.this, ServMsgMainActivity.class);
					// Any position other than the next-page row is a data row, whose serv_id opens
					// ServMsgMainActivity.
					mIntent.putExtra("servId", 
							mlist.get(arg2).get("serv_id")
							.toString());
					startActivity(mIntent);
				}
			}

		});
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.selecttype:
			new AlertDialog.Builder(this).setTitle("请选择产品类型").setItems(stypedesc, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					selecttype.setText(stypedesc[arg1]);
					selectType = stype[arg1];
					
					// Resetting the page, bumping loadGen and clearing the rows before loading
					// makes the new type start from page 1, while rows still arriving for the old
					// type fail the generation check in case 1.
					pageNum = 1;
					loadGen++;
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

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Empty results arrive with arg1 and arg2 left at 0, so only an exception (arg2 1)
			// from the current generation steps back a page.
			case 7:
				cancelLoadProgressDialog();
				// A failed later page steps back, so its next-page row shows again for a retry.
				if (msg.arg2 == 1 && msg.arg1 == loadGen && pageNum > 1) {
					pageNum--;
				}
				adapter.notifyDataSetChanged();
				ToastUtil.showShortToast(getApplicationContext(), "未获取到相关数据！");
				break;
			case 1:
				// A stale page is dropped without closing the progress dialog, which belongs to
				// the newer load that is still running.
				if (msg.arg1 != loadGen) {
					break;
				}
				cancelLoadProgressDialog();
				// Each page is appended after the rows already shown.
				mlist.addAll((ArrayList<HashMap<String, String>>) msg.obj);
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	private void getData() {
		// The generation is captured on the calling thread before the worker starts, and the rows
		// are collected in a list owned by this load and handed over whole.
		final int gen = loadGen;
		final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		new Thread() {

			@Override
			public void run() {
				super.run();
				try {
					// selectType and pageNum are read when the worker runs, not when getData was
					// called.
					String body = getBody("IMCss?sqlName=ShutdownListByCust2&custId="
							+ Id
							+ "&areaId="
							+ getAreaID()
							+ "&latnId="
							+ getLatnId()
							+ "&statCycle="
							+ statCycle
							+ "&selectType="
							+ selectType
							+ "&pageNum="
							+ pageNum);
					Log.d("body", body);
					JSONArray jsonArray = new JSONArray(body);
					if (jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject productObject = (JSONObject) jsonArray
									.get(i);
							HashMap<String, String> listInfo = new HashMap<String, String>();
							// optString yields an empty string for a missing key, so every row map
							// holds all five keys that getView and the item click read.
							listInfo.put("acc_nbr",
									productObject.optString("acc_nbr"));
							listInfo.put("serv_name",
									productObject.optString("serv_name"));
							listInfo.put("serv_addr",
									productObject.optString("serv_addr"));
							listInfo.put("stop_dt",
									productObject.optString("stop_dt"));
							listInfo.put("serv_id",
									productObject.optString("serv_id"));
							rows.add(listInfo);
						}
						Message msg = new Message();
						msg.what = 1;
						msg.arg1 = gen;
						msg.obj = rows;
						handler.sendMessage(msg);
					} else {
						// An empty array is reported as code 7 without a generation, so the
						// handler shows the toast but keeps pageNum.
						Message msg = new Message();
						msg.what = 7;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 7;
					msg.arg1 = gen;
					// arg2 1 marks a failed request, which tells the handler to step pageNum back
					// for a retry.
					msg.arg2 = 1;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	private void getDatabyGrid() {
		final int gen = loadGen;
		final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		new Thread() {

			@Override
			public void run() {
				super.run();
				try {
					// Same flow as getData; only the sqlName in the query differs.
					String body = getBody("IMCss?sqlName=ShutdownListByGrid2&custId="
							+ Id
							+ "&areaId="
							+ getAreaID()
							+ "&latnId="
							+ getLatnId()
							+ "&statCycle="
							+ statCycle
							+ "&selectType="
							+ selectType
							+ "&pageNum="
							+ pageNum);
					Log.d("body", body);
					JSONArray jsonArray = new JSONArray(body);
					if (jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject productObject = (JSONObject) jsonArray
									.get(i);
							HashMap<String, String> listInfo = new HashMap<String, String>();
							listInfo.put("acc_nbr",
									productObject.optString("acc_nbr"));
							listInfo.put("serv_name",
									productObject.optString("serv_name"));
							listInfo.put("serv_addr",
									productObject.optString("serv_addr"));
							listInfo.put("stop_dt",
									productObject.optString("stop_dt"));
							listInfo.put("serv_id",
									productObject.optString("serv_id"));
							rows.add(listInfo);
						}
						Message msg = new Message();
						msg.what = 1;
						msg.arg1 = gen;
						msg.obj = rows;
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

			}
		}.start();
	}

	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The extra next-page row appears only when the list holds at least pageNum * 15 rows,
			// so a short page ends paging; for example, 22 rows on page 2 gives a count of 22.
			int num = pageNum * 15;
			int count = 0;
			if (mlist.size() < num) {
				count = mlist.size();
			} else {
				count = mlist.size() + 1;
			}
			return count;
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
			listNum = pageNum * 15;
			// This position is the next-page row, which gets its own layout and no Holder.
			if (arg0 == listNum) {

				arg1 = LayoutInflater.from(getApplicationContext()).inflate(R.layout.nextpage_list_layout,
						null);

			} else {
				// The next-page view and any view without a Holder tag are replaced by a newly
				// inflated item layout.
				if (arg1 == null || arg1.getTag() == null) {
					arg1 = LayoutInflater.from(getApplicationContext()).inflate(
							R.layout.stopdown_product_detail_item, null);

					holder = new Holder();

					holder.textview_01 = (TextView) arg1
							.findViewById(R.id.acc_nbr);
					holder.textview_02 = (TextView) arg1
							.findViewById(R.id.serv_name);
					holder.textview_03 = (TextView) arg1
							.findViewById(R.id.serv_addr);
					holder.textview_04 = (TextView) arg1
							.findViewById(R.id.stop_dt);

				} else {
					holder = (Holder) arg1.getTag();
				}

				holder.textview_01.setText(StringUtil.toNotNullString(mlist.get(arg0)
						.get("acc_nbr").toString()));
				holder.textview_02.setText(StringUtil.toNotNullString(mlist.get(arg0)
						.get("serv_name").toString()));
				holder.textview_03.setText(StringUtil.toNotNullString(mlist.get(arg0)
						.get("serv_addr").toString()));				
				holder.textview_04.setText(StringUtil.toNotNullString(mlist.get(arg0)
						.get("stop_dt").toString()));
			}
			return arg1;
		}

	}

	/**
	 * The four text views of one item row, filled with acc_nbr, serv_name, serv_addr and stop_dt
	 * in that order.
	 */
	private class Holder {
		private TextView textview_01;
		private TextView textview_02;
		private TextView textview_03;
		private TextView textview_04;

	}

}
