/*
 * Shows the rooms of one building unit as a grid and routes a tapped room to a detail screen.
 * onCreate reads the grid, building, unit and serv ids from the Intent and sets up a Handler on
 * the main thread. It then calls getData, whose worker thread loads the room list into
 * list_custInfo and posts message 1. The Show button calls getDataofview, which requests the same
 * list with specialType=access and posts message 2, so that each cell also shows the room type. On
 * a room tap, a further request asks whether the room has a service, and that answer together with
 * the room state picks the screen to start.
 */
package com.valvalio.appclient.activity.grid;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valvalio.appclient.R;
import com.valvalio.appclient.RoomOtherCustInventoryActivity;
import com.valvalio.appclient.RoomProdOthercustInventoryActivity;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.activity.archive.RoomProductInventoryActivity;
import com.valvalio.appclient.aid.ExitApplication;
import com.valvalio.appclient.control.GridRoomAdapter;
import com.valvalio.appclient.tools.ApplicationGlobal;
import com.valvalio.appclient.tools.JsonAConUtil;
import com.valvalio.appclient.tools.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *  实现功能：显示该楼栋单元的房间信息 
 */
public class FloorRoomActivity extends JSONWadeActivity implements MenuItem.OnMenuItemClickListener{
	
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
	

	private GridView mGridView;
	private Handler mHandler;
	private JSONArray array;
	private JSONObject obj;
	private Button btn_show_view;

	/**
	 * Room rows shared between the worker threads and the handler. Each map holds tenementId,
	 * cellNo, state, CoverType and type as trimmed strings. Each load replaces the list, and grid
	 * positions index into it.
	 */
	private List<Map<String, Object>> list_custInfo;//key是一个字符串,而value是一个对象
		
	/**
	 * Context extras from the starting Intent. gridId, buildingId and cellNo also go into every
	 * request URL, where an absent extra is concatenated as the text null. All of them are
	 * forwarded unchanged to the room screen.
	 */
	private String buildingName;
	private String buildingId;
	private String gridName;
	private String gridId;
	private String accNbr;
	private String servName;
	
	private String servId;
	 private String cellNo;
	 private String judge;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(FloorRoomActivity.this);
		this.setContentView(R.layout.floorroom);
		this.init();
		this.initMenu(FloorRoomActivity.this, 2);
		gridId = this.getIntent().getStringExtra("gridId");
		buildingId = this.getIntent().getStringExtra("buildingId");
		buildingName = this.getIntent().getStringExtra("buildingName");
		gridName = this.getIntent().getStringExtra("gridName");
		judge = this.getIntent().getStringExtra("judge");
		
		accNbr = this.getIntent().getStringExtra("accNbr");
		servName = this.getIntent().getStringExtra("servName");
		servId = this.getIntent().getStringExtra("servId");
		cellNo = this.getIntent().getStringExtra("cellNo");
		
		// The button loads the rooms again with type information, without showing the progress
		// dialog.
		btn_show_view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				getDataofview();
			}
		});
		// Runs on the main thread because it is created there. Every message first dismisses the
		// progress dialog; what = 0 does nothing more.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				progressDialog.dismiss();
				switch (msg.what) {
				// Message 1 cells show the room id with an empty second line; itemState passes the
				// room state to GridRoomAdapter.
				case 1: {
					ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
					for (int i = 0; i < list_custInfo.size(); i++) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("itemText1", list_custInfo.get(i).get("tenementId").toString());
						map.put("itemText2", "");
						map.put("itemState", list_custInfo.get(i).get("state").toString());
						list.add(map);
					}
					GridRoomAdapter simple = new GridRoomAdapter(FloorRoomActivity.this, list);
					mGridView.setAdapter(simple);
					mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
								
								Intent intent = new Intent();
								String tenementId = list_custInfo.get(position).get("tenementId").toString();
								String tenementState = list_custInfo.get(position).get("state").toString();
								
								// Example: gridId 7, latnId 1, cellNo 2, buildingId 9 and room 301
								// in state -3 give
								// JSONGrid?QType=IHaveServByT&gridId=7&latnId=1&cellNo=2&buildingId=9&tenementId=301&state=-3.
								String JsonUrl = "JSONGrid?QType=IHaveServByT&gridId="
										+ gridId + "&latnId="
										+ getLatnId() + "&cellNo="
										+ cellNo + "&buildingId="
										+ buildingId + "&tenementId="
										+ tenementId +"&state="+tenementState;
								// Any request or parse error shows a toast and opens no screen. The request runs off
								// the UI thread; the screen or the toast comes back to it.
								new Thread(() -> { try {
									JSONArray array = new JSONArray(JsonAConUtil
											.getBody(JsonUrl));
									// Only the first row's isHave is read. An empty array or a
									// missing key throws into the catch. Boolean.valueOf gives
									// true only for the text true, in any case, so every other
									// value counts as false.
									boolean isHave = Boolean.valueOf(array.getJSONObject(0).getString("isHave"));
									// Routing: with isHave true, state -3 opens
									// RoomOtherCustInventoryActivity, -5 opens
									// RoomProdOthercustInventoryActivity, and any other state
									// opens RoomProductInventoryActivity. isHave false opens
									// GridUserClaimsActivity whatever the state. Example: isHave
									// true with state -5 fails this test and takes the second
									// branch below.
									if (isHave && !("-3".equals(tenementState)) && !("-5".equals(tenementState))) {
										intent.setClass(FloorRoomActivity.this,RoomProductInventoryActivity.class);
									} else {
										if(isHave && ("-3".equals(tenementState))){//-3状态
											intent.setClass(FloorRoomActivity.this,RoomOtherCustInventoryActivity.class);
										}
										else if (isHave && ("-5".equals(tenementState))) {//-5状态
											intent.setClass(FloorRoomActivity.this,RoomProdOthercustInventoryActivity.class);
										}
										else{
											intent.setClass(FloorRoomActivity.this,GridUserClaimsActivity.class);
										}
									}
									//传参数
										intent.putExtra("buildingId", buildingId);
										intent.putExtra("buildingName", buildingName);
										intent.putExtra("gridName",gridName);
										intent.putExtra("gridId", gridId);
										intent.putExtra("judge", judge);
										
										intent.putExtra("servName", servName);
										intent.putExtra("accNbr", accNbr);
										intent.putExtra("servId", servId);
										intent.putExtra("cellNo", cellNo);
										
										intent.putExtra("tenementId", tenementId);
										intent.putExtra("tenementState", tenementState);
									// The intent is built completely on the worker thread; only
									// startActivity is posted back to the UI thread.
									runOnUiThread(() -> startActivity(intent));// 跳转
								} catch (Exception e) {
									e.printStackTrace();
									runOnUiThread(() -> ToastUtil.showLongToast(FloorRoomActivity.this,"获取网络数据发生异常"));
								} }).start();
						}
					});
					
				}
					break;
				// Message 2 comes from getDataofview and differs from case 1 only in showing the
				// room type as the second line of text; the click routing is the same.
				case 2:{
					ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
					for (int i = 0; i < list_custInfo.size(); i++) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("itemText1", list_custInfo.get(i).get("tenementId").toString());
						// Both loaders store a type string for every row, so toString here never
						// meets a missing key.
						map.put("itemText2", list_custInfo.get(i).get("type").toString());
						map.put("itemState", list_custInfo.get(i).get("state").toString());
						list.add(map);
					}
					GridRoomAdapter simple = new GridRoomAdapter(FloorRoomActivity.this, list);
					mGridView.setAdapter(simple);
					mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
								Intent intent = new Intent();
								String tenementId = list_custInfo.get(position).get("tenementId").toString();
								String tenementState = list_custInfo.get(position).get("state").toString();
								
								String JsonUrl = "JSONGrid?QType=IHaveServByT&gridId="
										+ gridId + "&latnId="
										+ getLatnId() + "&cellNo="
										+ cellNo + "&buildingId="
										+ buildingId + "&tenementId="
										+ tenementId +"&state="+tenementState;
								new Thread(() -> { try {
									JSONArray array = new JSONArray(JsonAConUtil
											.getBody(JsonUrl));
									boolean isHave = Boolean.valueOf(array.getJSONObject(0).getString("isHave"));
									if (isHave && !("-3".equals(tenementState)) && !("-5".equals(tenementState))) {
										intent.setClass(FloorRoomActivity.this,RoomProductInventoryActivity.class);
									} else {
										if(isHave && ("-3".equals(tenementState))){
											intent.setClass(FloorRoomActivity.this,RoomOtherCustInventoryActivity.class);
										}
										else if (isHave && ("-5".equals(tenementState))) {
											intent.setClass(FloorRoomActivity.this,RoomProdOthercustInventoryActivity.class);
										}
										else{
											intent.setClass(FloorRoomActivity.this,GridUserClaimsActivity.class);
										}
									}
									//传参数
									intent.putExtra("buildingId", buildingId);
									intent.putExtra("buildingName", buildingName);
									intent.putExtra("gridName",gridName);
									intent.putExtra("gridId", gridId);
									intent.putExtra("judge", judge);
									
									intent.putExtra("servName", servName);
									intent.putExtra("accNbr", accNbr);
									intent.putExtra("servId", servId);
									intent.putExtra("cellNo", cellNo);
									
									intent.putExtra("tenementId", tenementId);
									intent.putExtra("tenementState", tenementState);
									runOnUiThread(() -> startActivity(intent));// 跳转
								} catch (Exception e) {
									e.printStackTrace();
									runOnUiThread(() -> ToastUtil.showLongToast(FloorRoomActivity.this,"获取网络数据发生异常"));
								} }).start();
						}
						
					});
				}
					break;
				}
			}
		};

		// Called last, so mHandler is already assigned when the worker posts its result.
		this.showLoadProgressDialog();
		this.getData();// 获取房间号
	}
	
	/**
	 *初始化控件
	 */
	public void init() {
		mGridView = (GridView) findViewById(R.id.gridView1);
		btn_show_view = (Button) findViewById(R.id.btn_show_view);
		// 底部菜单
		imageView_search = (RelativeLayout) this.findViewById(R.id.iv_search);
		imageView_home = (RelativeLayout) this.findViewById(R.id.iv_home);
		imageView_show = (RelativeLayout) this.findViewById(R.id.iv_show);
		imageView_more = (RelativeLayout) this.findViewById(R.id.iv_more);
	}
	

	public void getData() {
		new Thread() {
			public void run() {
				super.run();
				try {
					// The field gets a new empty list before the request, so the previous rows are
					// dropped even if the request fails.
					list_custInfo = new ArrayList<Map<String, Object>>();
					String body = getBody("JSONGrid?QType=QGridR&gridId="
							+ gridId + "&buildingId=" + buildingId + "&cellNo="
							+ cellNo + "&latnId="
							+ getLatnId());
					array = new JSONArray(body);
					for (int i = 0; i < array.length(); i++) {
						obj = array.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						// getString throws on a missing tenementId, cellNo, state or CoverType.
						// That ends the loop, sends message 0 and shows the toast.
						map.put("tenementId", obj.getString("tenementId")
								.trim());
						map.put("cellNo", obj.getString("cellNo").trim());
						map.put("state", obj.getString("state").trim());
						map.put("CoverType", obj.getString("CoverType")
								.trim());
						// A missing "type" becomes "", as getDataofview also tolerates a missing type.
						map.put("type", obj.optString("type").trim());
						list_custInfo.add(map);// 保存返回数组
					}
					Message msg = new Message();
					msg.what = 1;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					// Message 0 only dismisses the progress dialog shown in onCreate; the toast is
					// posted to the UI thread separately.
					mHandler.sendEmptyMessage(0);
					runOnUiThread(() -> ToastUtil.showLongToast(FloorRoomActivity.this,"获取网络数据发生异常"));
				}
			}
		}.start();
	}

	public void getDataofview() {
		new Thread() {
			public void run() {
				super.run();
				try {
					// Rows are built in a local list and published only after all of them parse,
					// so a failure leaves list_custInfo and the grid as they were.
					List<Map<String, Object>> loaded = new ArrayList<Map<String, Object>>();
					String body = getBody("JSONGrid?QType=QGridR&gridId="
							+ gridId + "&buildingId=" + buildingId + "&cellNo="
							+ cellNo + "&latnId="
							+ getLatnId() + "&specialType=" + "access");
					array = new JSONArray(body);
					for (int i = 0; i < array.length(); i++) {
						obj = array.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("tenementId", obj.getString("tenementId").trim());
						map.put("cellNo", obj.getString("cellNo").trim());
						map.put("state", obj.getString("state").trim());
						map.put("CoverType", obj.getString("CoverType").trim());
						// opt returns null when type is missing. A JSON null, or the text null,
						// also becomes an empty string, since String.valueOf of it reads null.
						// Example: " A1 " becomes A1.
						Object type = obj.opt("type");
						String tempType = "";
						if(type==null ||"null".equals(String.valueOf(type).trim()))
							tempType = "";
						else
							tempType = String.valueOf(type).trim();
						map.put("type", tempType);
						loaded.add(map);// 保存返回数组
					}
					list_custInfo = loaded;
					Message msg = new Message();
					msg.what = 2;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					// Unlike getData, no message is sent on failure, so the handler does not run;
					// only the toast appears.
					runOnUiThread(() -> ToastUtil.showLongToast(FloorRoomActivity.this,"获取网络数据发生异常"));
				}
			}
		}.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When the global isFinishing flag is set, this screen finishes and System.exit(0) ends
		// the whole process.
		if (ApplicationGlobal.isFinishing) {
			FloorRoomActivity.this.finish();
			System.exit(0);
		}
	}
}
