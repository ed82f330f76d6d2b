/*
 * Shows a paged list of torn-down products for one id, fetched through a customer query or a grid
 * query depending on the "iscus" extra. onCreate reads the extras and the current month, and init
 * wires the views. getData or getDatabyGrid then fetches one 15-row page on a background thread
 * and posts it to handler, which appends the rows to mlist and refreshes MyAdapter. pageNum,
 * selectType and loadGen are shared by the UI thread and the loader threads. Picking a type resets
 * the page and bumps loadGen so that older replies are dropped.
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

public class MTearDownProductDetailActivity extends JSONWadeActivity implements View.OnClickListener {
	private TextView main_Tv;
	private TextView selecttype;
	private View view_client;
	private View view_grid;
	private ListView list;
	/**
	 * True only when the "iscus" extra equals "1"; every load, first or later, uses the customer
	 * query when true and the grid query otherwise.
	 */
	private Boolean isCus;
	private ArrayList<HashMap<String, String>> mlist;
	private MyAdapter adapter;
	private Holder holder;
	private String statCycle;
	
	private int listNum;
	/**
	 * Parallel with stypedesc: dialog item i shows stypedesc[i] and sets selectType to stype[i].
	 */
	private String[] stype={"2","4","a"};
	private String[] stypedesc={"宽带","itv","全部"};
	String selectType = "a";
	/**
	 * 1-based page counter; each page holds 15 rows, so after n full pages mlist holds n * 15
	 * rows.
	 */
	private int pageNum = 1;
	/**
	 * Generation of the current list; a loader tags its reply with the value it saw, and replies
	 * with any other value are ignored.
	 */
	private int loadGen;
	/**
	 * Sent as custId by both queries.
	 */
	private String Id = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dueto_product_detail_activity);
		Id = getIntent().getStringExtra("id");
		if("1".equals(this.getIntent().getStringExtra("iscus"))){
			  isCus = true;
		  }else {
			  isCus = false;
		  }
		if(getIntent().getStringExtra("selectType")!=null){
			selectType = this.getIntent().getStringExtra("selectType");
		}
		mlist = new ArrayList<HashMap<String, String>>();
		// statCycle is the current month as six digits, year then month, and is fixed for the life
		// of the activity.
		Calendar date = Calendar.getInstance();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMM");
		statCycle = formatter.format(date.getTime());
		init();
		showLoadProgressDialog();
		if (isCus) {
			getData();
		} else {
			getDatabyGrid();
		}
	}
	private void init(){
		main_Tv = (TextView) findViewById(R.id.main_Tv);
		main_Tv.setText("拆机产品");
		selecttype = (TextView)findViewById(R.id.selecttype);
		view_client = (View)findViewById(R.id.view_client);
		view_grid =  (View)findViewById(R.id.view_grid);
		selecttype.setOnClickListener(this);

		// An incoming "9" is sent to the server as an empty selectType, while "a" keeps its code;
		// both show the same label.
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
		} else if ("a".equals(selectType)){
			selectType = "a";
			selecttype.setText("全部");
		}
		list = (ListView)findViewById(R.id.list);
		adapter  = new MyAdapter();
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// the row at pageNum * 15 is the "next page" footer
				if (arg2 == pageNum * 15) {
					// Raising pageNum before the refresh hides the footer while loading, because
					// getCount now compares against the larger bound, e.g. 15 rows against 30.
					pageNum++;
					adapter.notifyDataSetChanged();
					showLoadProgressDialog();
					if (isCus) {
						getData();
					} else {
						getDatabyGrid();
					}
				} else {
					Intent mIntent = new Intent(MTearDownProductDetailActivity.this,ServMsgMainActivity.class);
					// serv_id comes from optString, so it is an empty string when the reply had no
					// such field.
					mIntent.putExtra("servId", mlist.get(arg2).get("serv_id").toString());
					MTearDownProductDetailActivity.this.startActivity(mIntent);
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
					// Starting over needs all three resets: page 1, a new generation so in-flight
					// replies are dropped, and an empty list.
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
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) 
			{
			// 1 means rows were loaded; they are added here unless the type changed meanwhile.
			case 1:
				// A stale reply returns before the dialog is cancelled, leaving it shown for the
				// newer request that opened it.
				if (msg.arg1 != loadGen) {
					break;
				}
				cancelLoadProgressDialog();
				mlist.addAll((ArrayList<HashMap<String, String>>) msg.obj);
				adapter.notifyDataSetChanged();
				break;
			// 7 arrives for an empty page with arg2 0 and for an exception with arg2 1. An empty
			// page keeps the raised pageNum, so the row count stays below pageNum * 15 and no
			// footer shows, which marks the end of the data.
			case 7:
				cancelLoadProgressDialog();
				// A failed later page steps back, so its next-page row shows again for a retry.
				if (msg.arg2 == 1 && msg.arg1 == loadGen && pageNum > 1) {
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
	 * Loads page pageNum for the customer query on a background thread; the handler appends it
	 * to mlist.
	 */
	private void getData(){
		// Captured on the UI thread before the thread starts, so the reply carries the generation
		// in force when it was requested.
		final int gen = loadGen;
		final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		new Thread(){
			public void run() {
				super.run();
				try {
					// pageNum and selectType are read here on the loader thread, when the URL is
					// built.
					String body = getBody("IMCss?sqlName=DisassembleListByCust2&custId="+Id+"&areaId="+ getAreaID() + "&latnId="+ getLatnId()+"&statCycle="+statCycle+
							"&selectType="+selectType+"&pageNum="+pageNum);
					Log.d("body",body);
					JSONArray array = new JSONArray(body);
					// An empty array means no rows for this page; its failure message has no
					// generation or arg2, so pageNum is not stepped back.
					if (array.length()>0)
					{
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = (JSONObject) array.get(i);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("acc_nbr", obj.optString("acc_nbr"));
							map.put("serv_name", obj.optString("serv_name"));
							map.put("serv_addr", obj.optString("serv_addr"));
							map.put("stop_dt", obj.optString("stop_dt"));
							map.put("serv_id", obj.optString("serv_id"));
							rows.add(map);
						}
						Message msg = new Message();
                        msg.what = 1;
                        msg.arg1 = gen;
                        msg.obj = rows;
                        handler.sendMessage(msg);
					}
					else
					{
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
	 * Same flow and row fields as getData, but runs the DisassembleListByGrid2 query.
	 */
	private void getDatabyGrid(){
		final int gen = loadGen;
		final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		new Thread(){
			public void run() {
				super.run();
				try {
					String body =  getBody("IMCss?sqlName=DisassembleListByGrid2&custId="+Id+"&areaId="+ getAreaID() + "&latnId="+ getLatnId()+"&statCycle="+statCycle+
							"&selectType="+selectType+"&pageNum="+pageNum);
					Log.d("body",body);
					JSONArray array = new JSONArray(body);
					if (array.length()>0)
					{
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = (JSONObject) array.get(i);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("acc_nbr", obj.optString("acc_nbr"));
							map.put("serv_name", obj.optString("serv_name"));
							map.put("serv_addr", obj.optString("serv_addr"));
							map.put("stop_dt", obj.optString("stop_dt"));
							map.put("serv_id", obj.optString("serv_id"));
							rows.add(map);
						}
						Message msg = new Message();
                        msg.what = 1;
                        msg.arg1 = gen;
                        msg.obj = rows;
                        handler.sendMessage(msg);
					}
					else
					{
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
	 * Feeds mlist to the list, plus a footer row when the last page came back full.
	 */
	class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// one extra footer row once a full page has been loaded
			int listNum = pageNum * 15;
			// With pageNum 1, 15 rows give 16 entries whose last one is the footer, while 12 rows
			// give 12 and no footer.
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
			View view;
			listNum = pageNum * 15;
			// Only index pageNum * 15 gets the next-page layout; getCount makes it the last
			// position, and it exists only when a full page arrived.
			if (arg0 == listNum) {
				view = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.nextpage_list_layout, null);
			} else {
				// A recycled view is reused only when it carries a Holder tag; otherwise a fresh
				// item row is inflated.
				if (arg1==null || arg1.getTag()==null) {
					view = LayoutInflater.from(getApplicationContext()).inflate(
							R.layout.teardown_product_detail_item, null);
					holder = new Holder();
					holder.textview_01 = (TextView) view.findViewById(R.id.acc_nbr);
					holder.textview_02 = (TextView) view.findViewById(R.id.serv_name);
					holder.textview_03 = (TextView) view.findViewById(R.id.serv_addr);
					holder.textview_04 = (TextView) view.findViewById(R.id.stop_dt);
				}else{
					view = arg1;
					holder = (Holder) arg1.getTag();
				}
				// Each field is filled from the row map, after passing through
				// StringUtil.toNotNullString.
				holder.textview_01.setText(StringUtil.toNotNullString(mlist.get(arg0).get("acc_nbr").toString()));
				holder.textview_02.setText(StringUtil.toNotNullString(mlist.get(arg0).get("serv_name").toString()));
				holder.textview_03.setText(StringUtil.toNotNullString(mlist.get(arg0).get("serv_addr").toString()));
				holder.textview_04.setText(StringUtil.toNotNullString(mlist.get(arg0).get("stop_dt").toString()));
			}
			return view;
		}
	}
	/**
	 * Caches the four text views of one item row: number, name, address and stop date.
	 */
	private class Holder{
		private TextView textview_01;
		private TextView textview_02;
		private TextView textview_03;
		private TextView textview_04;
	}
	
	
}
