/*
 * Shows a monthly list of torn-down products, either per customer or per grid, loaded from the
 * server fifteen rows a page on background threads. The two fetch methods build a query from the
 * current period, product type and page number. They parse the JSON reply into uniform row maps
 * and post them to the handler, which appends them on the UI thread. Tab clicks and the type
 * dialog reset paging and bump queryGen, so replies to superseded queries are dropped. MyAdapter
 * adds a footer row once a full page is loaded; tapping it loads the next page, and tapping any
 * other row opens a detail screen.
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

public class MTearDownProductActivity extends JSONWadeActivity implements View.OnClickListener{
	private Holder holder;
	private ListView list;
	/**
	 * Position of the next-page footer, recomputed as pageNum * 15 in getView.
	 */
	private int listNum;
	private MyAdapter adapter;
	private RelativeLayout rel_client,rel_grid;
	private View view_client,view_grid;
	private TextView selecttype;
	/**
	 * Parallel to stypedesc: the index chosen in the dialog picks both the label shown and the
	 * code sent as selectType, whose initial "a" matches the last entry.
	 */
	private String[] stype={"2","4","a"};
	private String[] stypedesc={"宽带","itv","全部"};
	String selectType="a";
	private String statCycle;//统计时间周期
	/**
	 * 1-based page number sent with each request; a page holds 15 rows, so pageNum * 15 is both
	 * the expected row count and the footer position.
	 */
	private int pageNum = 1;
	/**
	 * Generation counter bumped whenever the list is reset; each fetch captures it so the handler
	 * can drop replies from an older query.
	 */
	private int queryGen;
	/**
	 * True for the per-customer view, false for the per-grid view; it chooses the fetch method,
	 * the row captions and the iscus extra.
	 */
	private Boolean isCus=true;
	/**
	 * Rows shown by the adapter, each keyed cust_name, cust_addr, acc_nbr, stop_cnt and id,
	 * whichever view they came from.
	 */
	private ArrayList<HashMap<String, String>> mlist;
	private TextView main_Tv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m_dueto_product_activity);
		mlist = new ArrayList<HashMap<String,String>>();
		Calendar date = Calendar.getInstance();
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMM");
		// The query period is the current month, formatted as a four-digit year followed by a
		// two-digit month.
		statCycle = dateformat.format(date.getTime());
		init();
		// Starts in the grid view; isCus must be false before the first fetch so that paging and
		// detail intents match the loaded rows.
		isCus=false;
		showLoadProgressDialog();
		getDatabyGrid();
		
	}
	
	private void init(){
		rel_client = (RelativeLayout) this.findViewById(R.id.rel_client);
		rel_grid = (RelativeLayout) this.findViewById(R.id.rel_grid);
		selecttype = (TextView) this.findViewById(R.id.selecttype);
		view_client = this.findViewById(R.id.view_client);
		view_grid = this.findViewById(R.id.view_grid);
		this.main_Tv = (TextView) this.findViewById(R.id.main_Tv);
		this.main_Tv.setText("拆机产品");
		rel_client.setOnClickListener(this);
		rel_grid.setOnClickListener(this);
		selecttype.setOnClickListener(this);
		
		list = (ListView) this.findViewById(R.id.list);
		adapter=new MyAdapter();
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Shadows the field; with pageNum 1 the footer sits at position 15, the row after
				// the first full page.
				int listNum = pageNum * 15;
				if(arg2==listNum){
					// Raising pageNum first moves the footer position past the list (15 rows <
					// 30), so the footer hides until the next page arrives; the fetch then reads
					// the new pageNum.
					pageNum++;
					adapter.notifyDataSetChanged();
					showLoadProgressDialog();
					if(isCus){
						getData();
					}else{
						getDatabyGrid();
					}	
				}else{
					Intent intent= new Intent(getApplicationContext(),MTearDownProductDetailActivity.class);
					// id holds cust_id or grid_id depending on the view, so iscus tells the detail
					// screen which one it is.
					intent.putExtra("id", StringUtil.toNotNullString(mlist.get(arg2).get("id")));
					if(isCus){
						intent.putExtra("iscus", "1");
					}else{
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
		switch(arg0.getId()){
		case R.id.rel_client:
			this.view_client.setVisibility(View.VISIBLE);
			this.view_grid.setVisibility(View.INVISIBLE);
			// Resets paging and the list, and bumps queryGen so a reply still in flight for the
			// other view is not appended to this one.
			pageNum = 1;
			mlist.clear();
			queryGen++;
			adapter.notifyDataSetChanged();
			isCus=true;
			showLoadProgressDialog();
			getData();
			break;
		case R.id.rel_grid:
			this.view_client.setVisibility(View.INVISIBLE);
			this.view_grid.setVisibility(View.VISIBLE);
			pageNum = 1;
			mlist.clear();
			queryGen++;
			adapter.notifyDataSetChanged();
			isCus=false;
			showLoadProgressDialog();
			getDatabyGrid();
			break;
		case R.id.selecttype:
			new AlertDialog.Builder(this).setTitle("请选择产品类型")
			.setItems(stypedesc, new DialogInterface.OnClickListener() {				
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					selecttype.setText(stypedesc[arg1]);
					selectType=stype[arg1];
					
					// Changing the product type restarts from page 1 in whichever view is active.
					pageNum = 1;
					mlist.clear();
					queryGen++;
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
	 /**
	  * Runs on the main thread: what 1 appends a page and what 7 reports a failure, and both close
	  * the progress dialog.
	  */
	 Handler handler = new Handler() {
		 public void handleMessage(Message msg) {
			 super.handleMessage(msg);
			 switch (msg.what) {
			 case 1:
				 // A reply from a superseded query is discarded but still closes the dialog.
				 if (msg.arg1 == queryGen) {
					 mlist.addAll((ArrayList<HashMap<String, String>>) msg.obj);
				 }
				 MTearDownProductActivity.this.cancelLoadProgressDialog();
				 adapter.notifyDataSetChanged();
				 break;
			 case 7:
				 MTearDownProductActivity.this.cancelLoadProgressDialog();
				 // A failed later page steps back, so its next-page row shows again for a retry.
				 if (msg.arg2 == 1 && msg.arg1 == queryGen && pageNum > 1) {
					 pageNum--;
				 }
				 adapter.notifyDataSetChanged();
				 ToastUtil.showShortToast(MTearDownProductActivity.this.getApplicationContext(), "未获取到相关数据！");
				 break;
			 }
		 };
	 };
	 /**
	  * Fetches one page of per-customer rows on a new thread. gen is captured before the thread
	  * starts, while the URL reads pageNum, selectType and statCycle when the thread runs. A
	  * non-empty array is posted as what 1. An empty array posts what 7 with arg1 and arg2 left at
	  * 0, so no page step-back happens. Any exception, network or JSON, posts what 7 with arg2 set
	  * to 1.
	  */
	 private void getData() {
		final int gen = queryGen;
		new Thread(){
			@Override
			public void run() {
				super.run();
				try {
					ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
					String url = "IMCss?sqlName=DisassembleListByCust&areaId="+
							getAreaID()+"&latnId="+getLatnId()+"&statCycle="+statCycle+"&selectType="+selectType+"&pageNum=" + pageNum;
					String body = getBody(url);
					Log.d("body", body);
					JSONArray jsonarray=new JSONArray(body);			

					if (jsonarray.length() > 0) {
						for (int i = 0; i < jsonarray.length(); i++) {
							JSONObject jsonobj = (JSONObject) jsonarray.get(i);							
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("cust_name", jsonobj.optString("cust_name"));
							map.put("cust_addr", jsonobj.optString("cust_addr"));
							map.put("acc_nbr", jsonobj.optString("acc_nbr"));
							map.put("stop_cnt", jsonobj.optString("stop_cnt"));
							map.put("id", jsonobj.optString("cust_id"));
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
	  * Same flow as getData but for the grid query. Grid fields are stored under the customer keys
	  * (grid_name as cust_name, caij_cnt as stop_cnt, grid_id as id), so MyAdapter and the detail
	  * intent handle both views alike.
	  */
	 private void getDatabyGrid() {
			final int gen = queryGen;
			new Thread(){
				@Override
				public void run() {
					super.run();
					try {
						ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
						String url = "IMCss?sqlName=DisassembleListByGrid&areaId="+
								getAreaID()+"&latnId="+getLatnId()+"&statCycle="+statCycle+"&selectType="+selectType+"&pageNum=" + pageNum;
						String body = getBody(url);
						Log.d("body", body);
						JSONArray jsonarray=new JSONArray(body);			

						if (jsonarray.length() > 0) {
							for (int i = 0; i < jsonarray.length(); i++) {
								JSONObject jsonobj = (JSONObject) jsonarray.get(i);							
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("cust_name", jsonobj.optString("grid_name"));
								map.put("cust_addr", jsonobj.optString("grid_addr"));
								map.put("acc_nbr", jsonobj.optString("grid_Type"));
								map.put("stop_cnt", jsonobj.optString("caij_cnt"));
								map.put("id", jsonobj.optString("grid_id"));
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
	
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// once a full page is loaded, one extra row serves as the "next page" footer
			int m = pageNum * 15;
			// E.g. with pageNum 1, 15 rows give 16 with the footer at index 15, while 12 rows give
			// 12 and no footer, marking the last page.
			return mlist.size() < m ? mlist.size() : mlist.size() + 1;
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
			// Matches getCount's footer position: with pageNum 2 and 30 rows loaded, the footer is
			// index 30.
			listNum = pageNum * 15;
			if (arg0 == listNum) {
				arg1 = LayoutInflater.from(
						MTearDownProductActivity.this
								.getApplicationContext()).inflate(
						R.layout.nextpage_list_layout, null);
			} else {
				// Only a recycled view tagged with a Holder is reused; the footer layout carries
				// no tag, so it is never refilled as a data row.
				if (arg1 != null && arg1.getTag() != null) {
					holder = (Holder) arg1.getTag();
				} else {
					arg1 = LayoutInflater.from(
							MTearDownProductActivity.this
									.getApplicationContext()).inflate(
							R.layout.dueto_product_item, null);
					holder = new Holder();
					holder.textview_01 = (TextView) arg1.findViewById(R.id.cus_name);
					holder.textview_02 = (TextView) arg1.findViewById(R.id.cus_add);
					holder.textview_03 = (TextView) arg1.findViewById(R.id.cus_num);
					holder.textview_04 = (TextView) arg1.findViewById(R.id.rec_time);
					holder.textview_05 = (TextView) arg1.findViewById(R.id.expire_cnt);
					holder.txt_name = (TextView) arg1.findViewById(R.id.txt_name);
					holder.txt_addr = (TextView) arg1.findViewById(R.id.txt_addr);
					holder.txt_type = (TextView) arg1.findViewById(R.id.txt_type);
					holder.txt_totime = (TextView) arg1.findViewById(R.id.txt_totime);
				}
				// Captions follow the current view, since the same row keys carry either customer
				// or grid values.
				if(isCus){
					holder.txt_name.setText("客户名称：");
					holder.txt_addr.setText("客户地址：");
					holder.txt_type.setText("联系方式：");
				}else{
					holder.txt_name.setText("网格名称：");
					holder.txt_addr.setText("网格地址：");
					holder.txt_type.setText("网格类型：");
				}
				
				holder.textview_01.setText(StringUtil.toNotNullString(mlist.get(arg0).get("cust_name")
						.toString()));
				holder.textview_02.setText(StringUtil.toNotNullString(mlist.get(arg0).get("cust_addr")
						.toString()));

				holder.textview_03.setText(StringUtil.toNotNullString(mlist.get(arg0).get("acc_nbr").toString()));
				// The time fields of the shared item layout are not used here and stay hidden.
				holder.textview_04.setVisibility(View.GONE);
				holder.txt_totime.setVisibility(View.GONE);
				
				// stop_cnt is shown with the 个 count suffix appended.
				holder.textview_05.setText(StringUtil.toNotNullString(mlist.get(arg0).get("stop_cnt").toString())+"个");

			}
			return arg1;
		}

	}

	/**
	 * Caches the row's TextViews, looked up once after inflating the item layout.
	 */
	private class Holder {
		private TextView textview_01,textview_02,textview_03,textview_04,textview_05,txt_name,txt_addr,txt_type,txt_totime;

	}
}
