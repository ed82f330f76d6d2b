/*
 * Lists the teardown products of one customer or grid for the current month, fifteen rows per
 * page, and opens a service detail screen for a tapped row. onCreate reads the id, the
 * customer-or-grid flag and a starting type from the Intent, then getData or getDatabyGrid fetches
 * a page on a worker thread. Each worker posts rows or a failure to the handler, which appends to
 * mlist and refreshes MyAdapter. Tapping the trailing next-page row raises pageNum, while a type
 * change resets it and bumps requestSeq so replies still in flight are ignored.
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

public class TearDownProductDetailActivity extends JSONWadeActivity implements View.OnClickListener{

	
	/**
	 * Parallel arrays indexed by the dialog choice: stype holds the code sent to the server and
	 * stypedesc its label, and the last pair, an empty code, means all types.
	 */
	private String[] stype={"0","1","2","3","4",""};
	private String[] stypedesc={"其他","天翼","宽带","电路","itv","全部"};
	private MyAdapter adapter;
	private View view_client,view_grid;
	private Holder holder;
	/**
	 * Only written by getView; the click listener and getCount work out their own local copy.
	 */
	private int listNum;
	private TextView main_Tv,selecttype;
	private ArrayList<HashMap<String, String>> mlist;
	private ListView list;
	private Boolean isCus;
	/**
	 * Month sent with every request, fixed at creation as six digits, year then month.
	 */
	private String statCycle;
	/**
	 * Empty means all types; onCreate may replace it with the Intent's value.
	 */
	String selectType="";
	/**
	 * One-based page counter; pageNum*15 is the number of rows expected once all requested pages
	 * have arrived.
	 */
	private int pageNum=1;
	/**
	 * Each worker copies this when started and returns it in arg1, so the handler can tell which
	 * type selection the reply belongs to.
	 */
	private int requestSeq;
	private String Id="";
	/**
	 * Created with the activity on the main thread, so mlist and the adapter are only changed
	 * there and never by the workers.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A reply asked for before the last type change is dropped.
			if (msg.arg1 != requestSeq) {
				return;
			}
			switch (msg.what) {
			case 1:
				cancelLoadProgressDialog();
				// Pages accumulate: each reply is appended after the rows already shown.
				mlist.addAll((ArrayList<HashMap<String, String>>) msg.obj);
				adapter.notifyDataSetChanged();
				break;
			case 7:
				cancelLoadProgressDialog();
				// A failed later page steps back, so its next-page row shows again for a retry.
				if (msg.arg2 == 1 && pageNum > 1) {
					pageNum--;
				}
				adapter.notifyDataSetChanged();
				// The toast shows for an empty page too, but only an exception reply (arg2 1)
				// moves pageNum back.
				ToastUtil.showShortToast(getApplicationContext(), "未获取到相关数据！");
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dueto_product_detail_activity);
		Id = getIntent().getStringExtra("id");
		if ("1".equals(getIntent().getStringExtra("iscus"))) {
			isCus = true;
		} else {
			isCus = false;
		}
		if(getIntent().getStringExtra("selectType")!=null){
			selectType=getIntent().getStringExtra("selectType");
		}
		mlist = new ArrayList<HashMap<String,String>>();
		Calendar date = Calendar.getInstance();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMM");
		statCycle =simpleDateFormat.format(date.getTime());
		init();
		// The dialog is closed by the handler on either reply type.
		showLoadProgressDialog();
		if (isCus) {
			getData();
		} else {
			getDatabyGrid();
		}
	}
	private void init(){
		main_Tv=(TextView)findViewById(R.id.main_Tv);
		main_Tv.setText("拆机产品");
		selecttype=(TextView)findViewById(R.id.selecttype);
		view_client = findViewById(R.id.view_client);
		view_grid = findViewById(R.id.view_grid);
		selecttype.setOnClickListener(this);
		// The Intent code 9 stands for all and becomes the empty code; a code outside 0 to 9's
		// handled values keeps the layout's own label text.
		if ("9".equals(selectType)) {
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
		}
		list=(ListView)findViewById(R.id.list);
		adapter=new MyAdapter();
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row right after the last loaded page is the "next page" row
				int listNum=pageNum*15;
				// With pageNum 1 and 15 rows, position 15 is the next-page row; raising pageNum
				// first makes getCount drop that row until the new page arrives.
				if(position==listNum){
					pageNum++;
					adapter.notifyDataSetChanged();
					showLoadProgressDialog();
					if (isCus) {
						getData();
					} else {
						getDatabyGrid();
					}
				}else{
					Intent mIntent = new Intent(TearDownProductDetailActivity.this, ServMsgMainActivity.class);
					// optString stores an empty string for a missing key, so this value is never
					// null.
					mIntent.putExtra("servId", mlist.get(position).get("serv_id").toString());
					startActivity(mIntent);
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.selecttype:
			new AlertDialog.Builder(TearDownProductDetailActivity.this)
			.setTitle("请选择产品类型")
			.setItems(stypedesc,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The same index picks both label and code, so the two arrays must stay
						// the same length and order.
						selecttype.setText(stypedesc[which]);
						selectType=stype[which];
						pageNum=1;
						// Bumped before clearing so a reply for the old type that arrives later is
						// discarded instead of appended to the new list.
						requestSeq++;
						mlist.clear();
						adapter.notifyDataSetChanged();
						showLoadProgressDialog();
						if (isCus) {
							getData();
						} else {
							getDatabyGrid();
						}
					}
				}
			).show();
			break;
		}
	}
	private void getData(){
		// Only the sequence is fixed now; selectType and pageNum are read when the thread builds
		// the query.
		final int seq=requestSeq;
		new Thread(){
			public void run() {
				super.run();
				try {
					String body = getBody("IMCss?sqlName=DisassembleListByCust2&custId="+Id+"&areaId="+getAreaID()+"&latnId="+getLatnId()+
							"&statCycle="+statCycle+"&selectType="+selectType+"&pageNum="+pageNum);
					Log.d("body", body);
					JSONArray jsonArray = new JSONArray(body);
					// An empty array posts failure without arg2, so pageNum stays raised and, with
					// fewer than pageNum*15 rows, no next-page row returns.
					if (jsonArray.length() > 0) {
						ArrayList<HashMap<String,String>> rows=new ArrayList<HashMap<String,String>>();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject data_obj = (JSONObject) jsonArray.get(i);
							HashMap<String,String> map=new HashMap<String,String>();
							map.put("acc_nbr", data_obj.optString("acc_nbr"));
							map.put("serv_name", data_obj.optString("serv_name"));
							map.put("serv_addr", data_obj.optString("serv_addr"));
							map.put("stop_dt", data_obj.optString("stop_dt"));
							map.put("serv_id", data_obj.optString("serv_id"));
							rows.add(map);
						}
						Message msg=new Message();
						msg.what=1;
						msg.arg1=seq;
						msg.obj=rows;
						handler.sendMessage(msg);
					}else{
						Message msg=new Message();
						msg.what=7;
						msg.arg1=seq;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg=new Message();
					msg.what=7;
					msg.arg2=1;
					msg.arg1=seq;
					handler.sendMessage(msg);
				}
			};
		}.start();
	}
	/**
	 * Same flow as getData; only the sqlName differs, and Id is still sent as custId.
	 */
	private void getDatabyGrid() {
		final int seq=requestSeq;
		new Thread(){
			public void run() {
				super.run();
				try {
					String body = getBody("IMCss?sqlName=DisassembleListByGrid2&custId="+Id+"&areaId="+getAreaID()+"&latnId="+getLatnId()+
							"&statCycle="+statCycle+"&selectType="+selectType+"&pageNum="+pageNum);
					Log.d("body", body);
					JSONArray jsonArray = new JSONArray(body);
					if (jsonArray.length() > 0) {
						ArrayList<HashMap<String,String>> rows=new ArrayList<HashMap<String,String>>();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject data_obj = (JSONObject) jsonArray.get(i);
							HashMap<String,String> map=new HashMap<String,String>();
							map.put("acc_nbr", data_obj.optString("acc_nbr"));
							map.put("serv_name", data_obj.optString("serv_name"));
							map.put("serv_addr", data_obj.optString("serv_addr"));
							map.put("stop_dt", data_obj.optString("stop_dt"));
							map.put("serv_id", data_obj.optString("serv_id"));
							rows.add(map);
						}
						Message msg=new Message();
						msg.what=1;
						msg.arg1=seq;
						msg.obj=rows;
						handler.sendMessage(msg);
					}else{
						Message msg=new Message();
						msg.what=7;
						msg.arg1=seq;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg=new Message();
					msg.what=7;
					msg.arg2=1;
					msg.arg1=seq;
					handler.sendMessage(msg);
				}
			};
		}.start();
	}
	
	/**
	 * Shows mlist plus an optional trailing next-page row, both sized from the shared pageNum.
	 */
	class MyAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			// A full page adds one extra "next page" row
			int listNum=pageNum*15;
			// Example: pageNum 2 with 30 rows gives 31 items; with 22 rows the last page was
			// short, so 22 items and no next-page row.
			return mlist.size()<listNum?mlist.size():mlist.size()+1;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			listNum=pageNum*15;
			// The extra row is always inflated fresh from its own layout.
			if(position==listNum){
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.nextpage_list_layout, null);
			}else {
				// A reused view without a tag gets a fresh row layout and holder.
				if(convertView==null||convertView.getTag()==null){
						convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.teardown_product_detail_item, null);
						holder = new Holder();
						holder.textview_01 = (TextView) convertView.findViewById(R.id.acc_nbr);
						holder.textview_02 = (TextView) convertView.findViewById(R.id.serv_name);
						holder.textview_03 = (TextView) convertView.findViewById(R.id.serv_addr);
						holder.textview_04 = (TextView) convertView.findViewById(R.id.stop_dt);
				}else{
					holder=(Holder)convertView.getTag();
				}
				holder.textview_01.setText(StringUtil.toNotNullString(mlist.get(position).get("acc_nbr").toString()));
				holder.textview_02.setText(StringUtil.toNotNullString(mlist.get(position).get("serv_name").toString()));
				holder.textview_03.setText(StringUtil.toNotNullString(mlist.get(position).get("serv_addr").toString()));
				holder.textview_04.setText(StringUtil.toNotNullString(mlist.get(position).get("stop_dt").toString()));
			}
			return convertView;
		}
	}
	/**
	 * Caches the four text views of one row layout: number, name, address and stop date.
	 */
	private class Holder{
		private TextView textview_01;
		private TextView textview_02;
		private TextView textview_03;
		private TextView textview_04;
	}
}
