/*
 * Shows a paged list of services whose charges fell, using the customer query when the "iscus"
 * extra is "1" and the grid query otherwise. A fetch runs on a worker thread and posts its rows to
 * handler, which appends them to mlist on the UI thread. MyAdapter then lists mlist, plus one
 * next-page row once the loaded count reaches pageNum*15. Tapping that row, or choosing a product
 * type in the dialog, starts a new fetch. fetchGen lets handler drop rows from a fetch that a
 * later one has replaced.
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

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CostDownProductDetailActivity extends JSONWadeActivity implements View.OnClickListener{
	private TextView main_Tv;
	private ListView list;
	private MyAdapter adapter;
	private TextView selecttype;
	private String statCycle;
	private View view_client;
	private View view_grid;
	private Holder holder;
	private Boolean isCus;
	private ArrayList<HashMap<String, String>> mlist;
	private int listNum;
	/**
	 * stype and stypedesc are parallel arrays: the dialog shows stypedesc, and the chosen index
	 * picks the code from stype, so index 5 gives the label 全部 and the empty code.
	 */
	private String[] stype = {"0","1","2","3","4",""};
	private String[] stypedesc = {"其他","天翼","宽带","电路","itv","全部"};
	/**
	 * Product-type code sent with every request; it is empty by default and is set from the extra
	 * or from the dialog.
	 */
	String selectType ="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dueto_product_detail_activity);
		 Id = getIntent().getStringExtra("id");
		// Any value other than "1", including a missing extra, selects the grid query.
		if("1".equals(getIntent().getStringExtra("iscus"))){
			isCus = true;
		}else{
			isCus = false;
		}
		// Without the extra, selectType keeps its empty default, which init shows as 全部.
		if(getIntent().getStringExtra("selectType")!=null){
			selectType = getIntent().getStringExtra("selectType");
		}
		mlist = new ArrayList<HashMap<String, String>>();
		// statCycle is read once here and reused for every page and every type change.
		statCycle = getStatCycleId();
		
		init();
		showLoadProgressDialog();
		if(isCus){
			getData();
		}else{
			getDatabyGrid();
		}
	}
	private void init(){
		main_Tv = (TextView)findViewById(R.id.main_Tv);
		main_Tv.setText("费用下降产品");
		selecttype = (TextView)findViewById(R.id.selecttype);
		// A code other than empty or "0" to "4" leaves the label as the layout sets it.
		if("".equals(selectType)){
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

		view_client = findViewById(R.id.view_client);
		view_grid = findViewById(R.id.view_grid);
		selecttype.setOnClickListener(this);
		list = (ListView)findViewById(R.id.list);
		adapter = new MyAdapter();
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The next-page row sits right after the last loaded row: with pageNum 2 it is
				// position 30, below rows 0 to 29.
				int listNum = pageNum*15;
				if(arg2==listNum){
					// Incrementing before notifyDataSetChanged makes getCount drop the next-page
					// row while the page loads, since 30 loaded rows are then fewer than 45.
					pageNum++;
					adapter.notifyDataSetChanged();
					showLoadProgressDialog();
					if(isCus){
						getData();
					}else{
						getDatabyGrid();
					}
				}else{
					Intent mIntent = new Intent(CostDownProductDetailActivity.this,ServMsgMainActivity.class);
					// Any other position is a loaded row, whose serv_id opens the service detail
					// screen.
					mIntent.putExtra("servId", mlist.get(arg2).get("serv_id").toString());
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
					// Changing the type restarts from page 1 with an empty list. The fetch below
					// takes a new fetchGen, so rows from a fetch still running for the old type
					// are not added.
					selecttype.setText(stypedesc[arg1]);
					selectType=stype[arg1];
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
		default:
			break;
		}
	}

	private void getData(){
		// Each call takes a new generation number; only a message carrying the latest one may
		// append rows or step pageNum back.
		final int gen = ++fetchGen;
		new Thread(){
			@Override
			public void run() {
				super.run();
				try {
					// pageNum and selectType are read when the thread runs, so the request uses
					// their values at that moment.
					String body = getBody("IMCss?sqlName=DropListByCust2&custId="+Id+"&areaId="+getAreaID()+"&latnId="+getLatnId()+"&statCycle="+statCycle+"&selectType="+selectType+"&pageNum="+pageNum);
					ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
					Log.d("body",body);
					JSONArray array = new JSONArray(body);
					// An empty array ends the paging: message 7 then carries no arg2, so pageNum
					// stays advanced and the next-page row stays hidden, because the loaded count
					// is below pageNum*15.
					if(array.length()>0){
						for(int i = 0;i<array.length();i++){
							// optString gives an empty string for a missing key, so each map holds
							// every key that getView and the click handler read.
							JSONObject obj = (JSONObject) array.get(i);
							HashMap<String, String> hashMap = new HashMap<String, String>();
							hashMap.put("acc_nbr", obj.optString("acc_nbr"));
							hashMap.put("serv_name", obj.optString("serv_name"));
							hashMap.put("serv_addr", obj.optString("serv_addr"));
							hashMap.put("threeMouth", obj.optString("threeMouth"));
							hashMap.put("thisMouth", obj.optString("thisMouth"));
							hashMap.put("serv_id", obj.optString("serv_id"));
							rows.add(hashMap);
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
					// arg2 1 marks a failed request or parse, which handler may undo by stepping
					// pageNum back; arg1 ties the message to this fetch.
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
	 * Works the same way as getData but sends the grid query name; the parsing and the messages
	 * are identical.
	 */
	private void getDatabyGrid(){
		final int gen = ++fetchGen;
		new Thread(){
			@Override
			public void run() {
				super.run();
				try {
					String body = getBody("IMCss?sqlName=DropListByGrid2&custId="+Id+"&areaId="+getAreaID()+"&latnId="+getLatnId()+"&statCycle="+statCycle+"&selectType="+selectType+"&pageNum="+pageNum);
					ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
					Log.d("body",body);
					JSONArray array = new JSONArray(body);
					if(array.length()>0){
						for(int i = 0;i<array.length();i++){
							JSONObject obj = (JSONObject) array.get(i);
							HashMap<String, String> hashMap = new HashMap<String, String>();
							hashMap.put("acc_nbr", obj.optString("acc_nbr"));
							hashMap.put("serv_name", obj.optString("serv_name"));
							hashMap.put("serv_addr", obj.optString("serv_addr"));
							hashMap.put("threeMouth", obj.optString("threeMouth"));
							hashMap.put("thisMouth", obj.optString("thisMouth"));
							hashMap.put("serv_id", obj.optString("serv_id"));
							rows.add(hashMap);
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
	class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Adds one row for the next page only when the loaded count reaches pageNum*15: at
			// page 1, 15 rows give 16 items and 14 rows give 14.
			int listNum = pageNum*15;
			return mlist.size()<listNum?mlist.size():mlist.size()+1;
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
			// listNum is rewritten from pageNum on every call; the click handler computes the same
			// value on its own.
			listNum = pageNum*15;
			
			View view = arg1;
			// Position pageNum*15 is the extra row added by getCount, and it always gets a freshly
			// inflated next-page layout.
			if(arg0 == listNum){
				view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.nextpage_list_layout, null);
			}else{
				// A recycled view is reused only when it carries a Holder as its tag; otherwise a
				// new item layout is inflated.
				if (view == null || view.getTag() == null) {
					view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.costdown_product_detail_item, null);
		            holder =new Holder();
		            holder.textview_01 = (TextView)view.findViewById(R.id.acc_nbr);
		            holder.textview_02 = (TextView)view.findViewById(R.id.serv_name);
		            holder.textview_03 = (TextView)view.findViewById(R.id.serv_addr);
		            holder.textview_04 = (TextView)view.findViewById(R.id.threeMouth);
		            holder.textview_05 = (TextView)view.findViewById(R.id.thisMouth);
		        } else {
		            holder = (Holder) view.getTag();
		        }
				holder.textview_01.setText(StringUtil.toNotNullString(mlist.get(arg0).get("acc_nbr").toString()));
				holder.textview_02.setText(StringUtil.toNotNullString(mlist.get(arg0).get("serv_name").toString()));
				holder.textview_03.setText(StringUtil.toNotNullString(mlist.get(arg0).get("serv_addr").toString()));
				// After the null check, the two amount fields get 元 appended.
				holder.textview_04.setText(StringUtil.toNotNullString(mlist.get(arg0).get("threeMouth").toString())+"元");
				holder.textview_05.setText(StringUtil.toNotNullString(mlist.get(arg0).get("thisMouth").toString())+"元");
			}
			return view;
		}
		
	}
	private class Holder {
		private TextView textview_01;
		private TextView textview_02;
		private TextView textview_03;
		private TextView textview_04;
		private TextView textview_05;
	}
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				cancelLoadProgressDialog();
				// Rows from a replaced fetch are discarded, but the dialog is still closed and the
				// list refreshed.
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
	/**
	 * Current page, starting at 1; both the request's page number and the bound pageNum*15 follow
	 * it.
	 */
	private int pageNum = 1;
	/**
	 * Generation of the latest fetch, written on the UI thread by getData and getDatabyGrid.
	 */
	private int fetchGen;
	/**
	 * Id from the "id" extra, sent as custId in both queries.
	 */
	private String Id = "";

}
