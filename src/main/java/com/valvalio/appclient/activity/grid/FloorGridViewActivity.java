/*
 * Searches grids by a typed name and lets the user open one. A tap on the search icon reads the
 * text, shows the progress dialog and starts a background request. The worker thread parses the
 * JSON reply into two parallel lists of grid ids and names, then posts message 1 to a Handler on
 * the main thread, which builds the grid cells from the names. Tapping a cell starts
 * FloorViewActivity with that row's id and name, plus the serv and account extras this screen
 * received in its Intent. Only the worker replaces the two lists, and it swaps both at once; the
 * handler and the click listener only read them.
 */
package com.valvalio.appclient.activity.grid;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.aid.ExitApplication;
import com.valvalio.appclient.tools.ApplicationGlobal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *  实现功能：输入网格名，拉出所有相关网格名，并显示，可点击查询该网格所有用户
 */
public class FloorGridViewActivity extends JSONWadeActivity implements MenuItem.OnMenuItemClickListener{
	// 控件 底部菜单控件
	private LinearLayout iv_search_z;
	private LinearLayout iv_home_z;
	private LinearLayout iv_show_z;
	private LinearLayout iv_set_z;
	private ImageView iv_search_l;
	private ImageView iv_search_r;
	private ImageView iv_search_z_c;
	private ImageView iv_home_l;
	private ImageView iv_home_r;
	private ImageView iv_home_z_c;
	private RelativeLayout imageView_show;
	private ImageView iv_show_l;
	private ImageView iv_show_r;
	private ImageView iv_show_z_c;
	private RelativeLayout imageView_more;
	private ImageView iv_set_l;
	private ImageView iv_set_r;
	private ImageView iv_set_z_c;
	private RelativeLayout imageView_search;
	private RelativeLayout imageView_home;
	
	private ImageView iv_grid;//网格点击事件
	private EditText edit_grid;//网格输入框
	private GridView mGridView;
	private Handler mHandler;
	private JSONArray array;
	private JSONObject obj;
	
	/**
	 * Parallel to list_gridName: index i in both lists comes from the same JSON row, so one grid
	 * position picks the matching id and name.
	 */
	private List<String> list_gridId;//保存该查询出的网格Id
	private List<String> list_gridName;//保存网格名
	
	private String gridName;//保存获取的网格名
	/**
	 * Read once in onCreate and sent as managerId in every grid-name query.
	 */
	private String managerId;//经理id
	 
	 /**
	  * accNbr, servName and servId come from the starting Intent and are only forwarded to
	  * FloorViewActivity; an extra the caller did not set stays null.
	  */
	 private String accNbr;
	 private String servName;
	 private String servId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(FloorGridViewActivity.this);
		this.setContentView(R.layout.floor_gridview);
		this.init();
		this.initMenu(FloorGridViewActivity.this, 3);
		servId = this.getIntent().getStringExtra("servId");
		accNbr = this.getIntent().getStringExtra("accNbr");
		servName = this.getIntent().getStringExtra("servName");
		
		managerId = this.getManagerId();//获取经理ID
		iv_grid.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The box is read at tap time, so each search uses the current text; an empty box
				// is still sent as the gridName condition.
				gridName = edit_grid.getText().toString();//获取查询的网格名
				showLoadProgressDialog();
				getData("QGridN");// 输入的网格名为共用条件，根据条件搜索区域内所有出现的网格名
			}
		});
		
		// Created on the main thread in onCreate, so handleMessage runs there and may touch views.
		// Every message, including what = 0 from a failed request, dismisses the progress dialog;
		// only what = 1 rebuilds the grid.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				progressDialog.dismiss();
				switch (msg.what) {
				case 1:
					// Shown on each successful search, even when the reply held no rows and the
					// grid has no cells.
					mGridView.setVisibility(View.VISIBLE);
					ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
					for (int i = 0; i < list_gridName.size(); i++) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("itemImage", R.drawable.grid);// 添加图像资源的ID
						map.put("itemText", list_gridName.get(i).toString());// 网格名做ItemText
						list.add(map);
					}
					// Keys and view ids pair by position: itemImage fills gridview_imageview and
					// itemText fills gridview_tv in each grid_gridview_layout cell.
					SimpleAdapter simple = new SimpleAdapter(FloorGridViewActivity.this, list, R.layout.grid_gridview_layout,
							new String[] { "itemImage", "itemText" }, new int[] { R.id.gridview_imageview, R.id.gridview_tv });
					mGridView.setAdapter(simple);
					// The listener is registered again on every result; the tapped position is
					// used as an index into both lists, in the same order the cells were built.
					mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,View view,int position,long id) {
							edit_grid.setText(list_gridName.get(position));//保存点击的网格名字，其余界面亦可显示
							Intent mIntent = new Intent(FloorGridViewActivity.this,FloorViewActivity.class);
							mIntent.putExtra("judge", "serMsg");
							mIntent.putExtra("gridId", list_gridId.get(position));// 点击网格的ID												
							mIntent.putExtra("gridName", list_gridName.get(position));// 点击网格的名字
							mIntent.putExtra("servName", servName);
							mIntent.putExtra("accNbr", accNbr);
							mIntent.putExtra("servId", servId);
							startActivity(mIntent);
						}
					});
					break;
				}
			}
		};
	}

	/**
	 * 初始化控件
	 */
	public void init() {
		mGridView = (GridView) findViewById(R.id.gridview1);
		edit_grid = (EditText) findViewById(R.id.edit_grid);
		iv_grid = (ImageView) findViewById(R.id.iv_grid);
		// 底部菜单
		imageView_search = (RelativeLayout) this.findViewById(R.id.iv_search);
		imageView_home = (RelativeLayout) this.findViewById(R.id.iv_home);
		imageView_show = (RelativeLayout) this.findViewById(R.id.iv_show);
		imageView_more = (RelativeLayout) this.findViewById(R.id.iv_more);
	}
	
	/**
	 * 根据网格名获取相关网格名数据
	 */
	public void getData(final String QType) {
		// Each call starts its own thread so the network read stays off the UI thread; results
		// reach the UI only through mHandler.
		new Thread() {
			public void run() {
				super.run();
				try {
					// Only QGridN is handled; any other QType sends no message at all.
					if("QGridN".equals(QType)){
					List<String> ids = new ArrayList<String>();
					List<String> names = new ArrayList<String>();
					// Example: managerId 12 gives JSONGrid?QType=QGridN&managerId=12&gridName=
					// followed by the toStringJCE result for the typed name.
					String body = getBody("JSONGrid?QType="+QType+"&managerId="+managerId+"&gridName="+toStringJCE(gridName));
					array = new JSONArray(body);
					for (int i = 0; i < array.length(); i++) {
						obj = array.getJSONObject(i);
						// getString throws if a row lacks gridId or gridName, and the whole
						// request then goes to the catch.
						ids.add(obj.getString("gridId").trim());
						names.add(obj.getString("gridName").trim());
					}
					list_gridId = ids;
					list_gridName = names;
					// Sent only after every row has parsed. A request or JSON error in any row
					// sends only a what = 0 message, and the grid keeps its previous contents.
					Message msg = new Message();
					msg.what = 1;
					mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(0);
				}
			}
		}.start();
	}
	
	@Override
	protected void onResume() {
		// When the global isFinishing flag is set, this screen finishes and System.exit(0) ends
		// the whole process.
		super.onResume();
		if (ApplicationGlobal.isFinishing) {
			FloorGridViewActivity.this.finish();
			System.exit(0);
		}
	}
}
