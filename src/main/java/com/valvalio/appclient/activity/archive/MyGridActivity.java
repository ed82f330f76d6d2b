/*
 * Shows a paged, searchable list of grids, queried by name and by the coordinates saved in
 * settings. In issweep mode, tapping a grid returns gridId and gridName with result code 1.
 * Otherwise it opens GridMsgMainActivity. When started with an acc_nbr_app number, it first checks
 * that number with a code login. Code "0" opens CompleteUserInfo for a result. Any other outcome
 * logs in by the number, saves the login details to two preference stores and then builds the
 * list. Every network call runs on a background thread and reports to one handler by what code: 1
 * and 2 for login, 12 and 13 for the number check, 17, 18 and 19 for list pages.
 */
package com.valvalio.appclient.activity.archive;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.activity.grid.GridMsgMainActivity;
import com.valvalio.appclient.admin.CompleteUserInfo;
import com.valvalio.appclient.control.MyGridAdapter;
import com.valvalio.appclient.domain.MyGrid;
import com.valvalio.appclient.tools.ApplicationGlobal;
import com.valvalio.appclient.tools.JsonAConUtil;
import com.valvalio.appclient.tools.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyGridActivity extends JSONWadeActivity implements
		MenuItem.OnMenuItemClickListener {
	
	private RelativeLayout imageView_home;
	private RelativeLayout imageView_show;
	private RelativeLayout imageView_search;
	private RelativeLayout imageView_more;
	
	private ImageView img_desc;
	private ImageView iv_home_z_c;
	private ImageView iv_show_z_c ;
	private ImageView iv_search_z_c ;
	private ImageView iv_set_z_c ;
	
	private ImageView iv_home_l;
	private ImageView iv_home_r;
	private ImageView iv_show_l ;
	private ImageView iv_show_r ;
	private ImageView iv_search_l ;
	private ImageView iv_search_r ;
	private ImageView iv_set_l ;
	private ImageView iv_set_r ;
	
	private LinearLayout iv_home_z;
	private LinearLayout iv_show_z ;
	private LinearLayout iv_search_z ;
	private LinearLayout iv_set_z ;
	
	private EditText editGridName;
	private Button ivSearch;
	private ListView lvMyGrid;
	private MyGridAdapter adapter;
	private List<MyGrid> myGrids;

	/**
	 * Page numbers start at 1. A new search resets to 1, the load-more row adds one, and the
	 * handler takes one back when a later page fails or comes back empty.
	 */
	private int pageNum = 1;
	/**
	 * Chooses pick-and-return mode and adds searchType=search to the query.
	 */
	private Boolean issweep = false;
	private String tele_nbr = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.mygrid);
		img_desc = (ImageView) findViewById(R.id.img_desc);
		issweep = this.getIntent().getBooleanExtra("issweep", false);
		tele_nbr = this.getIntent().getStringExtra("acc_nbr_app");
		
		Log.d("tele_nbr","号码"+ tele_nbr);
		// A number supplied by the caller defers init and the first query until the handler
		// receives message 1, after login succeeds.
		if(tele_nbr!=null
				&&!"".equals(tele_nbr)){
			getNbrMsg();
		}else{
			init();
			initMenu(this, 2);
			getData();
		}
	}
	
	/**
	 * 初始化
	 */
	private void init() {
		editGridName = (EditText) findViewById(R.id.editGridName);
		ivSearch = (Button) findViewById(R.id.iVSearch);
		lvMyGrid = (ListView) findViewById(R.id.lvMyGrid); 
		lvMyGrid.setCacheColorHint(Color.TRANSPARENT);
		
		ivSearch.setOnClickListener(clickListener);
		lvMyGrid.setOnItemClickListener(itemClickListener);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 0 only comes from CompleteUserInfo, opened in handler case 13. RESULT_OK repeats
		// the number check; any other result closes this screen.
		if(requestCode == 0 && resultCode == RESULT_OK){// 绑定成功：再查号码
			getNbrMsg();
		}else if(requestCode == 0){// left the binding screen unbound: back to the calling app
			finish();
		}
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iVSearch:
				// A new search starts again at page 1, so getData replaces the list instead of
				// appending to it.
				pageNum = 1;
				getData();
				break;
			}
		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			int listNum = JsonAConUtil.pageNums * adapter.getPageNum();
			// 最后一条是点击更多信息 所以num+1
			if (position == myGrids.size()) {
				pageNum += 1;
				getData();
			} else {
				// In pick mode, the chosen grid's id and name go back to the caller with result
				// code 1 and the screen closes.
				if (issweep) {
					Intent intent = new Intent();
					intent.putExtra("gridId", myGrids.get(position).gridId
							.toString().trim());
					intent.putExtra("gridName", myGrids.get(position).gridName
							.toString().trim());
					setResult(1, intent);
					finish();
				} else {
					Intent intent = new Intent(MyGridActivity.this,
							GridMsgMainActivity.class);
					intent.putExtra("gridId", myGrids.get(position).gridId
							.toString().trim());
					intent.putExtra("judge", "QGridMsg");
					// The current search text is passed on to the detail screen.
					intent.putExtra("paramValue", editGridName.getText()
							.toString());
					startActivity(intent);
				}
			}
		}
	};

	/**
	 * 查询我的网格
	 */
	private void getData() {
		showLoadProgressDialog();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Coordinates default to "0" when none have been saved.
				String X_Coordinate = settings.getString("X_Coordinate", "0");
				String Y_Coordinate = settings.getString("Y_Coordinate", "0");
				// Page 1 starts a new list. Later pages append to the list the existing adapter
				// already holds, so case 17 only needs to call notify.
				myGrids = pageNum == 1 ? new ArrayList<MyGrid>() : myGrids;
				String gridName = editGridName.getText().toString().trim();
				String jsonUrl;
				if(issweep){
					jsonUrl = "JSONHomePage?QType=QGridMsg&latnId=" + getLatnId()
							+ "&pageNum=" + pageNum + "&managerId=" + getManagerId() + "&QGridName="
							+ toStringJCE(gridName) + "&X_Coordinate="+ X_Coordinate +"&Y_Coordinate="+ Y_Coordinate+"&searchType=search";
				}else{
					jsonUrl = "JSONHomePage?QType=QGridMsg&latnId=" + getLatnId()
							+ "&pageNum=" + pageNum + "&managerId=" + getManagerId() + "&QGridName="
							+ toStringJCE(gridName) + "&X_Coordinate="+ X_Coordinate +"&Y_Coordinate="+ Y_Coordinate;					
				}
				try {
					// The response must be a JSON array of grid objects. Each object fills one
					// MyGrid through JsonToField.
					JSONArray array = new JSONArray(getBody(jsonUrl));
					if (array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							MyGrid myGrid = new MyGrid();
							myGrid.JsonToField(obj);
							myGrids.add(myGrid);
						}
						// 17 means at least one grid was added, 19 means an empty page, and 18
						// means a network or parse error.
						handler.sendEmptyMessage(17);
					} else {
						handler.sendEmptyMessage(19);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(18);
				}
			}
		}).start();
	}

	private boolean isFirst = true;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog is cancelled for every message, whichever thread sent it.
			cancelLoadProgressDialog();
			switch (msg.what) {
			case 1:
				// Login succeeded: views and menu are built only now. logLoginInfo is reloaded
				// after the saved login values, before the first grid query.
				init();
				img_desc.setVisibility(View.VISIBLE);
				isFromOther = true;
				initMenu(MyGridActivity.this, 2);
				logLoginInfo = getLoginInfo();
				getData();
				break;
			case 2:
				ToastUtil.showLongToast(MyGridActivity.this, "获取信息失败！");
				// Login by number failed or returned nothing, so the screen closes.
				finish();
				break;
			case 12:
				// The number is not in state "0", so the activity logs in with it directly.
				getLogInfo(tele_nbr);
				break;
			case 13:
				// Code "0" sends the user to complete their details. The outcome arrives in
				// onActivityResult with request 0.
				Intent intent = new Intent(MyGridActivity.this,
						CompleteUserInfo.class);
				intent.putExtra("telNum", tele_nbr);
				intent.putExtra("isfoth", true);
				startActivityForResult(intent, 0);
				break;
			case 17:
				// Later pages only update the page count and refresh, because the adapter already
				// holds myGrids. Page 1 gets a new adapter over the new list.
				if (pageNum != 1) {
					adapter.setPageNum(pageNum);
					adapter.notifyDataSetChanged();
				} else {
					adapter = new MyGridAdapter(MyGridActivity.this, myGrids,
							pageNum);
					lvMyGrid.setAdapter(adapter);
				}
				lvMyGrid.setVisibility(View.VISIBLE);
				isFirst = false;
				break;

			case 18:
				// A failed later page undoes the increment, so the next load-more retries the same
				// page. A failed first page hides the list.
				if (pageNum != 1) {
					pageNum -= 1;
				} else {
					lvMyGrid.setVisibility(View.GONE);
				}
				ToastUtil.showLongToast(MyGridActivity.this, "获取数据网络发生异常");
				isFirst = false;
				break;
			case 19:
				// An empty later page also undoes the increment. An empty first search hides the
				// list.
				if (pageNum != 1) {
					pageNum -= 1;
				} else {
					lvMyGrid.setVisibility(View.GONE);
				}
				ToastUtil.showLongToast(MyGridActivity.this, "没查找到匹配的数据");
				isFirst = false;
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When the global finishing flag is set, resuming this screen closes it and ends the
		// process.
		if (ApplicationGlobal.isFinishing) {
			finish();
			System.exit(0);
		}
	}
	
	/**
	 * 获取登录信息
	 */
	private void getLogInfo(final String tele) {
		showLoadProgressDialog();
		new Thread() {

			public void run() {
				super.run();
				// One message is taken up front, and every branch, including the exception path,
				// sets its what code before sending it.
				Message msg = handler.obtainMessage();
				try {
					getPackageManager();
					// The login record is looked up by relaMobile, and only the first array
					// element is used.
					String data = getBody("JSONLogin?sType=android&relaMobile="+ tele);
					JSONArray array = new JSONArray(data);
					if (array.length() > 0) {
						JSONObject obj = array.getJSONObject(0);
						
						// getString throws when staffCode or managerTypeID is missing, which lands
						// in the catch block and sends message 2.
						String staffCode  = obj.getString("staffCode");
						String managerTypeID = obj.getString("managerTypeID");
						String PREFS_NAME = "WADE_MOBILE_STORAGE_APP";
						SharedPreferences settingsApp = getSharedPreferences(
						PREFS_NAME, MODE_PRIVATE);
						SharedPreferences.Editor editorApp = settingsApp.edit();
						editorApp.putString("staffCode", staffCode);
						editorApp.putString("managerTypeID", managerTypeID);
						editorApp.putString("managerID", obj.optString("managerID"));
						editorApp.putString("latnId", obj.optString("latnId"));
						// commit writes synchronously, so both preference stores are saved before
						// message 1 reaches the handler, which then reads them.
						editorApp.commit();
						SharedPreferences.Editor editor4 = settings.edit();
						editor4.putString("staffCode",staffCode);
						editor4.putString("managerID", obj.optString("managerID"));
						editor4.putString("managerTypeID", managerTypeID);
						editor4.putString("SID", obj.optString("SID"));
						editor4.putString("staffID", obj.optString("staffID"));
						editor4.putString("areaID", obj.optString("areaID"));
						editor4.putString("staffName", obj.optString("staffName"));
						editor4.putString("areaName", obj.optString("areaName"));
						editor4.putString("fullAreaName", obj.optString("fullAreaName"));
						editor4.putString("ifComputer", obj.optString("ifComputer"));
						editor4.putString("managerTypeName", obj.optString("managerTypeName"));
						editor4.putString("latnId", obj.optString("latnId"));
						editor4.putString("sumAreaId", obj.optString("sumAreaId"));
						editor4.putString("areaTypeId", obj.optString("areaTypeId"));
						editor4.putString("ifContract", obj.optString("ifContract"));
						editor4.putString("relaMobile", obj.optString("relaMobile"));
						// salesManagerType is written as an empty string when absent, so the key
						// always exists after login.
						if(obj.has("salesManagerType")){
							editor4.putString("salesManagerType", obj.optString("salesManagerType"));
						}else{
							editor4.putString("salesManagerType", "");
						}
						editor4.putInt("managerIdNum", 1);
						// The label has the form areaName_managerTypeName(managerID), e.g. "A",
						// "T" and "9" give "A_T(9)". It is saved as managerTypeName0 and as a key
						// that maps back to the manager ID.
						String name = obj.optString("areaName")+
									  "_"+
									  obj.optString("managerTypeName")+
									  "("+
									  obj.optString("managerID")+
									  ")";

						editor4.putString("managerTypeName0", name);
						editor4.putString(name,obj.optString("managerID"));
						editor4.commit();
						msg.what = 1;
						handler.sendMessage(msg);
					} else {
						msg.what = 2;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					msg.what = 2;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	/**
	 * Checks the number with a code login and shows no progress dialog. If the first element's
	 * code is "0", it sends 13; an empty array, any other code or an exception all send 12.
	 */
	private void getNbrMsg() {
		new Thread() {
			@Override
			public void run() {
				try {
					String data = getBody("JSONLogin?loginType=codeLogin&sType=android&relaMobile="+ tele_nbr);
					JSONArray array = new JSONArray(data);
					if (array.length() > 0) {
						if ("0".equals(((JSONObject) array.get(0))
								.optString("code"))) {
							Message msg = new Message();
							msg.what = 13;
							handler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = 12;
							handler.sendMessage(msg);
						}
					} else {
						Message msg = new Message();
						msg.what = 12;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 12;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}
}
