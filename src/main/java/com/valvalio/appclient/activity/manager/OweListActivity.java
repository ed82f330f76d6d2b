/*
 * Lists arrears for one billing cycle, fifteen rows per page, in one of two modes toggled by two
 * header tabs: per customer or per grid. onCreate picks the cycle and loads customer data. getData
 * and getDatabyGrid each fetch one page on a background thread and post the result to handler,
 * which appends rows on the main thread. Both loaders fill the same map keys, so one adapter
 * serves both modes and only hides the type fields in grid mode. pageNum drives the trailing
 * next-page row, and loadGen tags each load so that replies from before a tab switch are ignored.
 */
package com.valvalio.appclient.activity.manager;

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

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class OweListActivity extends JSONWadeActivity implements View.OnClickListener{
	private ListView list;
	private Holder holder;
	private MyAdapter adapter;
	/**
	 * Rows for the current mode, cleared on each tab switch; both modes store name, amount and id
	 * under custName, sum and id.
	 */
	private ArrayList<HashMap<String, String>> mlist;
	private RelativeLayout rel_client;
	private RelativeLayout rel_grid;
	private View view_client;
	private View view_grid;
	/**
	 * Cycle sent with every request and passed on to the detail screen.
	 */
	private String statCycle;
	private int pageNum = 1;
	private int listNum;
	/**
	 * True for customer mode and false for grid mode; it selects the loader, the detail flag and
	 * which fields the adapter shows.
	 */
	private Boolean isCus = true;
	/**
	 * Load generation, raised on each tab switch; loaders capture it when they start, and the
	 * handler drops rows whose captured value differs.
	 */
	private int loadGen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.owe_list_activity);
		mlist = new ArrayList<HashMap<String, String>>();
		// A cycle from the launching intent takes precedence; otherwise getStatCycleId supplies
		// it.
		if(getIntent().getStringExtra("statCycle") == null){		
			statCycle = getStatCycleId() ;	
		}else{
			statCycle = getIntent().getStringExtra("statCycle");
		}
		
		init();		
		showLoadProgressDialog();
		getData();
	}
	
	private void init() {
		rel_client = (RelativeLayout) findViewById(R.id.rel_client);
		rel_grid = (RelativeLayout) findViewById(R.id.rel_grid);
		view_client = (View) findViewById(R.id.view_client);
		view_grid = (View) findViewById(R.id.view_grid);
		rel_client.setOnClickListener(this);
		rel_grid.setOnClickListener(this);
		list = (ListView)findViewById(R.id.list); 		
		adapter = new MyAdapter();
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {		
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {			
				// 15 rows per page; the row after them is the "next page" footer
				int listNum = 15 * pageNum;				
				if(position == listNum){
					// Incrementing first hides the footer while the page loads: 15 rows at pageNum
					// 2 make getCount return 15, since 15 < 30.
					pageNum += 1;
					adapter.notifyDataSetChanged();
					showLoadProgressDialog();
					// The next page comes from whichever mode is active.
					if(isCus){
						getData();
					}else{
						getDatabyGrid();
					}
					
				}else{
					Intent intent = new Intent(getApplicationContext(),OweListDetailActivity.class);
					// The detail screen gets the row's id, a mode flag of 1 for customer or 0 for
					// grid, and statCycle.
					intent.putExtra("id", StringUtil.toNotNullString(mlist.get(position).get("id")));
					if(isCus){
						intent.putExtra("iscus", "1");
					}else{
						intent.putExtra("iscus", "0");
					}
					intent.putExtra("statCycle", statCycle);
					startActivity(intent);
				}
					
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rel_client:
			view_client.setVisibility(View.VISIBLE);
			view_grid.setVisibility(View.INVISIBLE);
			// pageNum and mlist are reset and loadGen is raised before the new load starts, so a
			// page still in flight from the other mode carries an old generation and is discarded
			// instead of being mixed in.
			pageNum = 1;
			mlist.clear();
			adapter.notifyDataSetChanged();
			loadGen++;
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
			loadGen++;
			isCus = false;
			showLoadProgressDialog();
			getDatabyGrid();
			break;
		default:
			break;
		}
		
	}

	/**
	 * Customer-mode loader: it requests ArrearsListByCust for the current pageNum and copies
	 * custName, TypeName, sum and cust_id (stored as id). gen is read on the calling thread, which
	 * ties the reply to the tab state at the moment of the request. Rows are posted as what 1 with
	 * gen in arg1, an empty page as what 7, and an exception as what 7 with gen and arg2 set to 1.
	 */
	private void getData() {
		final int gen = loadGen;
		new Thread() {
			public void run() {
				super.run();
				ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
				String url;
				try {
					url = "IMCss?sqlName=ArrearsListByCust&areaId="
							+ getAreaID() + "&latnId=" + getLatnId()
							+ "&statCycle=" + statCycle + "&pageNum=" + pageNum;
					String body = OweListActivity.this.getBody(url);
					Log.d("body", body);
					JSONArray array = new JSONArray(body);
					if (array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = (JSONObject) array.get(i);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("custName", obj.optString("custName"));
							map.put("TypeName", obj.optString("TypeName"));
							map.put("sum", obj.optString("sum"));								
							map.put("id", obj.optString("cust_id"));							
							rows.add(map);
						}
						Message msg = new Message();
						msg.what = 1;
						msg.obj = rows;
						msg.arg1 = gen;
						handler.sendMessage(msg);
					}else{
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
	 * Grid-mode loader with the same flow against ArrearsListByGrid, mapping grid_name to
	 * custName, GRID_DEPT to sum and grid_id to id, so the adapter and the detail intent need no
	 * second set of keys; TypeName is left unset.
	 */
	private void getDatabyGrid() {
		final int gen = loadGen;
		new Thread() {
			public void run() {
				super.run();
				ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
				String url;
				try {
					url = "IMCss?sqlName=ArrearsListByGrid&areaId="
							+ getAreaID() + "&latnId=" + getLatnId()
							+ "&statCycle=" + statCycle + "&pageNum=" + pageNum;
					String body = OweListActivity.this.getBody(url);
					Log.d("body", body);
					JSONArray array = new JSONArray(body);
					if (array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = (JSONObject) array.get(i);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("custName", obj.optString("grid_name"));						
							map.put("sum", obj.optString("GRID_DEPT"));						
							map.put("id", obj.optString("grid_id"));						
							rows.add(map);
						}
						Message msg = new Message();
						msg.what = 1;
						msg.obj = rows;
						msg.arg1 = gen;
						handler.sendMessage(msg);
					}else{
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
	 * Runs on the main thread, so mlist and loadGen are only changed there, by this handler and
	 * onClick.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				cancelLoadProgressDialog();
				// Rows tagged with an older generation belong to a list that has since been reset
				// and are not appended.
				if (msg.arg1 == loadGen) {
					mlist.addAll((ArrayList<HashMap<String, String>>) msg.obj);
				}
				adapter.notifyDataSetChanged();
				break;
			case 7:
				cancelLoadProgressDialog();
				// A failed later page steps back, so its next-page row shows again for a retry.
				if (msg.arg2 == 1 && msg.arg1 == loadGen && pageNum > 1) {
					pageNum--;
				}
				adapter.notifyDataSetChanged();
				ToastUtil.showShortToast(getApplicationContext(), "未获取到相关数据！");
				break;
			}
	  }
   };

	/**
	 * Caches the row's three value views plus the name and type labels, whose text and visibility
	 * depend on the mode.
	 */
	private class Holder {
		private TextView textview_01;
		private TextView textview_02;
		private TextView textview_03;
		private TextView txt_name;
		private TextView txt_type;
	}

	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Shows the footer only when every requested page is full: 30 rows at pageNum 2 give
			// 31 items, while 22 rows give 22.
			int listNum = 15 * pageNum;	
			return mlist.size() < listNum ? mlist.size() : mlist.size()+1;

		}

		@Override
		public Object getItem(int position) {
			return mlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Position 15 * pageNum is the footer; every other position indexes mlist directly.
			listNum = 15 * pageNum;
				if(position == listNum){
					convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.nextpage_list_layout, null);
				}else{
					if (convertView==null || convertView.getTag() == null) {
						convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.owe_list_item, null);
						holder = new Holder();
						holder.textview_01 = (TextView) convertView.findViewById(R.id.custName);
						holder.textview_02 = (TextView) convertView.findViewById(R.id.TypeName);
						holder.textview_03 = (TextView) convertView.findViewById(R.id.sum);
						holder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
						holder.txt_type = (TextView) convertView.findViewById(R.id.txt_type);						
					} else {
						holder = (Holder) convertView.getTag();
					}
					// Row views can be reused across a mode switch, so both branches set the label
					// text and visibility on every call instead of relying on the inflated
					// defaults.
					if(isCus){
						holder.txt_name.setText("客户名称：");
						holder.txt_type.setVisibility(View.VISIBLE);
						holder.textview_02.setVisibility(View.VISIBLE);
						holder.textview_02.setText(StringUtil.toNotNullString(mlist.get(position).get("TypeName").toString()));
					}else{
						holder.txt_name.setText("网格名称：");
						holder.txt_type.setVisibility(View.GONE);
						holder.textview_02.setVisibility(View.GONE);
					}

					holder.textview_01.setText(StringUtil.toNotNullString(mlist.get(position).get("custName").toString()));
								
					// The amount is shown with the yuan unit appended.
					holder.textview_03.setText(StringUtil.toNotNullString(mlist.get(position).get("sum").toString())+"元");					
				}
				return convertView;
		}
	}

}
