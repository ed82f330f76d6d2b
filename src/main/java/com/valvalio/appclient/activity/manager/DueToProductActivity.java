/*
 * Shows a paged list of products nearing expiry, either per customer or per grid, and opens a
 * detail screen for a tapped row. Tapping the customer or grid tab, or picking a product type,
 * empties the list, resets paging and starts a fetch. getData and getDatabyGrid build a query from
 * the shared filter fields and pageNum on a worker thread, then post the parsed rows to the
 * handler, which appends them to mlist on the UI thread. MyAdapter draws mlist at 15 rows per page
 * plus a trailing next-page row, and tapping that row raises pageNum and fetches the next batch.
 * fetchGen numbers each fetch so that only replies from the newest one change the list or the page
 * count.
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

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/** 
 * 即将到期的产品
 */
public class DueToProductActivity extends JSONWadeActivity implements View.OnClickListener {
	
	private RelativeLayout rel_client;
	
	private RelativeLayout rel_grid;

	private TextView selecttype;

	private MyAdapter adapter;

	private ListView list;

	private ArrayList<HashMap<String, String>> mlist;
	
	private Holder holder;
	
	private String statCycle;
	
	private View view_client;
	
	private View view_grid;
	
	/**
	 * Codes sent as the product type filter; each index pairs with the label at the same index in
	 * stypedesc, so the dialog's chosen index picks both.
	 */
	private String[] stype = {"0","1","2","3","4","5","9"};
	
	private String[] stypedesc = {"其他","天翼","宽带","电路","itv","合约","全部"};
	
	/**
	 * Code of the last chosen type, forwarded to the detail screen; unlike selectType it keeps
	 * "5".
	 */
	String mtype = "9";
	
	String selectType = "9";
	
	/**
	 * Query flag that is "Y" only while type "5" is chosen, when selectType is sent empty instead.
	 */
	String BoolType = "";
	
	/**
	 * Number of pages requested so far at 15 rows each, so pageNum * 15 is both the position of
	 * the next-page row and the list size at which that row appears.
	 */
	private int pageNum = 1;
	
	private int listNum;
	
	/**
	 * Raised by each fetch; a reply whose arg1 differs from it belongs to an older fetch and
	 * leaves the list and pageNum alone.
	 */
	private int fetchGen;
	
	/**
	 * True on the customer tab and false on the grid tab; it picks which fetch runs and which
	 * labels the rows show.
	 */
	private Boolean isCus = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dueto_product_activity);
		// mlist must exist before init sets the adapter, because getCount reads its size.
		mlist = new ArrayList<HashMap<String,String>>();
		// Read once, so every page and filter in this activity queries the same cycle.
		statCycle = getStatCycleId();
		init();
		showLoadProgressDialog();
		getData();
	}
	
	private void init(){
		
		rel_client = (RelativeLayout)findViewById(R.id.rel_client);
		rel_grid = (RelativeLayout)findViewById(R.id.rel_grid);

		selecttype = (TextView) findViewById(R.id.selecttype);
		
		view_client = findViewById(R.id.view_client);
		view_grid = findViewById(R.id.view_grid);
		
		rel_client.setOnClickListener(this);
		rel_grid.setOnClickListener(this);

		selecttype.setOnClickListener(this);
		
		list = (ListView) findViewById(R.id.list);

		adapter = new MyAdapter();
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Next-page row check: with pageNum 1 and 15 rows loaded, position 15 is that row.
				int listNum = pageNum *15;
				if(position == listNum){
					pageNum ++;
					// Raising pageNum first hides the next-page row (15 rows < 30) until the new
					// rows arrive, and the worker thread then reads the new pageNum into its
					// query.
					adapter.notifyDataSetChanged();
					showLoadProgressDialog();
					if(isCus){
						getData();
					}else{
						getDatabyGrid();
					}
					
				}else{
					// The detail screen gets the row's id (cust_id or grid_id), "1" or "0" for the
					// tab, and the chosen type code.
					Intent intent = new Intent(getApplicationContext(), DueToProductDetailActivity.class);
					intent.putExtra("id", StringUtil.toNotNullString(mlist.get(position).get("id")));
					if(isCus){
						intent.putExtra("iscus", "1");
					}else{
						intent.putExtra("iscus", "0");
					}
					intent.putExtra("selectType", mtype);
					startActivity(intent);
				}
			}
		});
	}
		
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rel_client:
			view_client.setVisibility(View.VISIBLE);
			view_grid.setVisibility(View.INVISIBLE);
			// A tab switch starts over at page one with an empty list; the fetch it starts raises
			// fetchGen, so a reply still pending from the old tab is not appended.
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
			new AlertDialog.Builder(this).setTitle("请选择产品类型")
			.setItems(stypedesc, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					selecttype.setText(stypedesc[which]);
					mtype = stype[which];
					// Type "5" travels as BoolType "Y" with an empty selectType; every other
					// choice sends its code as selectType.
					if("5".equals(mtype)){
						BoolType = "Y";
						selectType = "";
					}else{
						BoolType = "";
						selectType = mtype;
					}
					pageNum = 1;
					mlist.clear();
					adapter.notifyDataSetChanged();
					showLoadProgressDialog();
					if(isCus){
						getData();
					}else{
						getDatabyGrid();
					}
				}
			}).show();
			break;
		}
	}
	
	private void getData(){
		// Taken on the UI thread before the thread starts, so this fetch is at once the newest.
		final int gen = ++fetchGen;
		new Thread(){
			@Override
			public void run() {
				super.run();
				try {
				// Runs off the UI thread; results are handed to the handler, which appends them to
				// mlist, as what=1 (rows found) or what=7 (empty reply or any exception).
				String body = getBody("IMCss?sqlName=MaturityListByCust&areaId="
						+getAreaID()+"&latnId="+getLatnId()+"&statCycle="+statCycle+"&selectType="
						+selectType+"&BoolType="+BoolType+"&pageNum="+pageNum);
				Log.d("body", body);
				JSONArray ja = new JSONArray(body);
				if(ja.length()>0){
					ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String,String>>();
					for(int i=0;i<ja.length();i++){
						JSONObject jo = (JSONObject)ja.get(i);
						HashMap<String, String> map = new HashMap<String,String>();
						map.put("cust_name", jo.optString("cust_name"));
						map.put("cust_addr", jo.optString("cust_addr"));
						map.put("acc_nbr", jo.optString("acc_nbr"));
						map.put("expire_Time", jo.optString("expire_Time"));
						map.put("expire_cnt", jo.optString("expire_cnt"));
						map.put("id", jo.optString("cust_id"));
						rows.add(map);
					}

					// Rows travel inside the message, so mlist itself is only changed on the UI
					// thread.
					Message msg = new Message();
					msg.what = 1;
					msg.obj = rows;
					msg.arg1 = gen;
					handler.sendMessage(msg);
				}else{
					// This message carries neither gen nor arg2, so an empty reply never steps
					// pageNum back.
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
	
	private void getDatabyGrid(){
		final int gen = ++fetchGen;
		new Thread(){
			@Override
			public void run() {
				super.run();
				try {
				String body = getBody("IMCss?sqlName=MaturityListByGrid&areaId="
						+getAreaID()+"&latnId="+getLatnId()+"&statCycle="+statCycle+"&selectType="
						+selectType+"&BoolType="+BoolType+"&pageNum="+pageNum);
				Log.d("body", body);
				JSONArray ja = new JSONArray(body);
				if(ja.length()>0){
					ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String,String>>();
					for(int i=0;i<ja.length();i++){
						JSONObject jo = (JSONObject)ja.get(i);
						HashMap<String, String> map = new HashMap<String,String>();
						// Grid fields are stored under the customer keys, so the adapter and the
						// detail intent read the same keys in both modes.
						map.put("cust_name", jo.optString("grid_name"));
						map.put("cust_addr", jo.optString("grid_addr"));
						map.put("acc_nbr", jo.optString("grid_Type"));
						map.put("expire_Time", jo.optString("expire_Time"));
						map.put("expire_cnt", jo.optString("expire_cnt"));
						map.put("id", jo.optString("grid_id"));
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
			}
		}.start();
		
	}
		
	/**
	 * Views of one item row: the five textview fields show values, and the txt fields show labels
	 * that change with the tab.
	 */
	private class Holder {
		private TextView textview_01;

		private TextView textview_02;

		private TextView textview_03;

		private TextView textview_04;

		private TextView textview_05;
		
		private TextView txt_name;
		
		private TextView txt_addr;
		
		private TextView txt_type;
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			int listNum = pageNum *15;
			// Adds the next-page row only when the list has filled every requested page, e.g.
			// pageNum 1 with 15 rows gives 16, while 12 rows gives 12.
			return mlist.size()<listNum?mlist.size():mlist.size()+1 ;
		}

		@Override
		public Object getItem(int position) {
			return mlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			listNum = pageNum *15;
			// The position just past the last full page gets the next-page layout instead of an
			// item.
			if(position == listNum){
				convertView = LayoutInflater.from(getApplicationContext())
				.inflate(R.layout.nextpage_list_layout, null);
			}else{
				// A null or untagged view gets a fresh item layout and a new Holder.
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
				} else {
					holder = (Holder) convertView.getTag();
				}
				
				// The same keys hold customer or grid data, so only these labels tell the two
				// modes apart.
				if(isCus){
					holder.txt_name.setText("客户名称：");
					holder.txt_addr.setText("客户地址：");
					holder.txt_type.setText("联系方式：");
				}else{
					holder.txt_name.setText("网格名称：");
					holder.txt_addr.setText("网格地址：");
					holder.txt_type.setText("网格类型：");
				}
				
				// Each fetch puts every key, using optString, which gives "" for a field missing
				// from the JSON, so these lookups find a value.
				holder.textview_01.setText(StringUtil.toNotNullString(mlist.get(position).get("cust_name").toString()));
				holder.textview_02.setText(StringUtil.toNotNullString(mlist.get(position).get("cust_addr").toString()));
				holder.textview_03.setText(StringUtil.toNotNullString(mlist.get(position).get("acc_nbr").toString()));
				holder.textview_04.setText(StringUtil.toNotNullString(mlist.get(position).get("expire_Time").toString()));
				// The expiring count is shown with the unit 个 appended.
				holder.textview_05.setText(StringUtil.toNotNullString(mlist.get(position).get("expire_cnt").toString())+"个");
			}
			return convertView;
		}
	}
	
	/**
	 * Created along with the activity, so it handles messages on the UI thread, where the list and
	 * adapter are changed.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// The loading dialog closes on any reply, stale or current.
				cancelLoadProgressDialog();
				// Only the newest fetch's rows are added; an older one's are dropped.
				if(msg.arg1 == fetchGen){
					mlist.addAll((ArrayList<HashMap<String, String>>) msg.obj);
				}
				adapter.notifyDataSetChanged();
				break;
			case 7:
				cancelLoadProgressDialog();
				// A failed later page steps back, so its next-page row shows again for a retry.
				if(msg.arg2 == 1 && msg.arg1 == fetchGen && pageNum > 1){
					pageNum--;
				}
				adapter.notifyDataSetChanged();
				ToastUtil.showShortToast(getApplicationContext(), "未获取到相关数据！");
				break;
			default:
				break;
			}
		}
	};
}
