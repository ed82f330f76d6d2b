/*
 * Lets a user claim a building or room for a customer, or change a room's state, by walking grid,
 * building, unit and room pickers fed by server queries. The intent extra "judge" picks the mode.
 * "serMsg" arrives with the customer fixed and lets the user search grids by name. Any other value
 * arrives with the grid fixed, looks up the customer by number and adds a room-state row. Every
 * request goes through getData, which runs on a worker thread, fills shared list fields and posts
 * a code to mHandler, whose main-thread cases turn those lists into picker arrays. Each picker
 * needs the arrays from the step before it, so selections must be made in order.
 */
package com.valvalio.appclient.activity.grid;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.aid.ExitApplication;
import com.valvalio.appclient.tools.ApplicationGlobal;
import com.valvalio.appclient.tools.StringUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GridClaimServActivity extends JSONWadeActivity implements MenuItem.OnMenuItemClickListener{

	private TextView tv_floor;
	private TextView tv_unit;
	private TextView tv_room;
	private TextView tv_state;
	private TextView tv_change_state;
	private EditText edit_grid;
	
	private Button button_floor;
	private Button button_room;
	
	private ImageView iv_ser;
	private ImageView iv_grid;
	private ImageView iv_room;
	
	private ImageView iv_set_l;
	private ImageView iv_set_r;
	private ImageView iv_show_l;
	private ImageView iv_show_r;
	private ImageView iv_home_l;
	private ImageView iv_home_r;
	private ImageView iv_search_l;
	private ImageView iv_search_r;
	
	private ImageView iv_set_z_c;
	private ImageView iv_show_z_c;
	private ImageView iv_search_z_c;
	private ImageView iv_home_z_c;
	private LinearLayout iv_set_z;
	private LinearLayout iv_show_z;
	private LinearLayout iv_search_z;
	private LinearLayout iv_home_z;
	
	private RelativeLayout imageView_search;
	private RelativeLayout imageView_home;
	private RelativeLayout imageView_show;
	private RelativeLayout imageView_more;
	
	private RelativeLayout relativeLayout05;
	
	private RelativeLayout relativeLayout08;
	
	/**
	 * Picker arrays rebuilt by mHandler from the lists getData fills. The index picked in a dialog
	 * reads every array of its group at once: which = 2 reads buildingNames[2], buildingIds[2],
	 * cellTypes[2] and counts[2].
	 */
	private String[] gridNames;
	private String[] buildingNames;
	private String[] buildingIds;
	private String[] counts;
	private String[] cellTypes;
	private String[] cellCounts;
	private String[] tenementIds;
	private String[] cellNos;
	private String[] statesId;
	private String[] statesName;
	
	private EditText tv_ser;
	private EditText tv_ser_num;
	
	/**
	 * Filled in parallel by QGridN, so one index gives one grid's id and name.
	 */
	private List<String> list_gridId;
	private List<String> list_gridName;
	
    /**
     * Replaced by QGridH, QGridR and QServMsgByAccNbr, each with different map keys. Handler cases
     * 2, 4 and 7 read it, so each case relies on the query that sent it having replaced the list
     * last.
     */
    private List<Map<String,Object>> list_custInfo;
    private List<Map<String,Object>> list_state;
    
    private JSONArray array;
    private JSONObject obj;
    
    /**
     * Created in onCreate on the main thread, so handleMessage runs there; the worker threads in
     * getData post to it.
     */
    private Handler mHandler;
    
    /**
     * Current selection state. Dialog clicks write it on the main thread and getData's worker
     * threads read it into request URLs.
     */
    private String gridName;
    private String gridId;
    private String buildingId;
    private String tenementId;
    private String cellNo;
    private String cellCount;
    private String servName;
    private String accNbr;
    private String servId;
    private String managerId;
    private String latnId;
    /**
     * Table name sent with QState to fetch the room-state options.
     */
    private String tableName;
    /**
     * "serMsg" selects the claim-with-fixed-customer mode; any other value, including a missing
     * extra (null), selects the fixed-grid mode.
     */
    private String judge;
    private String stateName;
    private String stateId;
    /**
     * Toast text for message code 5; the worker thread sets it just before sending the message.
     */
    private String text;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        ExitApplication.getInstance().addActivity(this);//退出层数
		// Must come before setContentView, or Android rejects the window feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.grid_gridfloor);
		// Must run before any listener setup below, because it assigns the view fields those
		// listeners use.
		init();
		initMenu(this,2);
		tableName = "LOCAL_MSG.BUILDING_TYPE";
		
		judge = getIntent().getStringExtra("judge");
		servName = getIntent().getStringExtra("servName");
		servId = getIntent().getStringExtra("servId");
		accNbr = getIntent().getStringExtra("accNbr");
		managerId = getManagerId();
		latnId = getLatnId();
		// Starts as an empty string, so the empty checks in the claim handlers treat it as unset.
		tenementId = "";
		
		mHandler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				// Runs for every code, including toast code 5, so any message from getData closes
				// the loading dialog.
				progressDialog.cancel();
				
				// Codes: 1 grid names, 2 buildings, 3 units, 4 rooms, 5 toast of text, 6 room
				// states, 7 customer found by number.
				switch(msg.what){
				case 1:
					// Copies the names for the dialog; the click stores gridId from the same index
					// of list_gridId, then loads that grid's buildings.
					gridNames = new String[list_gridName.size()];
					for(int i = 0 ; i < list_gridName.size() ; i ++)
						gridNames[i] = list_gridName.get(i).toString();
					
					new AlertDialog.Builder(GridClaimServActivity.this)   
					.setTitle("网格名称")
					.setItems(gridNames, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							edit_grid.setText(gridNames[which]);
							gridId = list_gridId.get(which);
							showLoadProgressDialog();
							getData("QGridH");						
						}
					}).show();
					break;
				case 2:
					
					// Builds four parallel arrays from the building maps and resets the building
					// label as a prompt; the tv_floor dialog indexes all four with one position.
					buildingNames = new String[list_custInfo.size()];
					buildingIds = new String[list_custInfo.size()];
					cellTypes = new String[list_custInfo.size()];
					counts = new String[list_custInfo.size()];
					
					for(int i = 0 ; i < list_custInfo.size() ; i ++){
						buildingNames[i] = list_custInfo.get(i).get("buildingName").toString();
						cellTypes[i] = list_custInfo.get(i).get("cellType").toString();
						counts[i] = list_custInfo.get(i).get("cellCount").toString();
						buildingIds[i] = list_custInfo.get(i).get("buildingId").toString();
					}
					tv_floor.setText("请选择楼宇");
					break;
				case 3:
					// cellCount must hold a non-negative decimal integer. Units are numbered from
					// 1, so "3" gives {"1","2","3"} and "0" gives an empty list.
					cellCounts = new String[Integer.parseInt(cellCount)];
					for(int i = 0 ; i < Integer.parseInt(cellCount) ; i ++){
						cellCounts[i] = String.valueOf(i + 1);
					}
					tv_unit.setText("请选择单元");
					break;
				case 4:
					// Room labels are tenement ids. cellNos keeps the same order, so picking a
					// room also sets its cellNo.
					tenementIds = new String[list_custInfo.size()];
					cellNos = new String[list_custInfo.size()];
					for(int i = 0 ; i < list_custInfo.size() ; i ++){
						tenementIds[i] = list_custInfo.get(i).get("tenementId").toString();
						cellNos[i] = list_custInfo.get(i).get("cellNo").toString();
					}
					tv_room.setHint("请输入房间号");
					break;
				case 5:
					Toast.makeText(GridClaimServActivity.this, text, Toast.LENGTH_SHORT).show();
					break;
				case 6:
					// Parallel id/name arrays for the state dialog; the label resets to a prompt
					// each time the states reload.
					statesId = new String[list_state.size()];
					statesName = new String[list_state.size()];
					for(int i = 0 ; i < list_state.size() ; i ++){
						statesId[i] = list_state.get(i).get("selectId").toString();
						statesName[i] = list_state.get(i).get("selectName").toString();
					}
					tv_state.setText("请选择房间状态");
					break;
				case 7:
					// Takes only the first match. getData sends code 7 only for a non-empty reply,
					// so index 0 exists.
					servName = list_custInfo.get(0).get("servName").toString();
					servId = list_custInfo.get(0).get("servId").toString();
					tv_ser.setText(servName);
					break;
				}
			}
		};
		//不可被点拨
		tv_ser.setCursorVisible(false);
    	// The customer name is read-only in both modes; it comes from the intent or from a number
    	// lookup.
    	tv_ser.setFocusable(false);
    	tv_ser.setFocusableInTouchMode(false);
		if("serMsg".equals(judge)){
			
			// Customer name and number come fixed from the intent, so the lookup icon is hidden
			// and the number made read-only.
			iv_ser.setVisibility(View.GONE);
    		tv_ser.setText(servName);
    		tv_ser_num.setText(accNbr);
    		
    		//不可被点拨
    		tv_ser_num.setCursorVisible(false);
    		tv_ser_num.setFocusable(false);
    		tv_ser_num.setFocusableInTouchMode(false);
    		
    		 //设置房间状态不可见
    		relativeLayout08.setVisibility(View.GONE);
    		
    		//点击网格图片
    		iv_grid.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The text typed in the grid field is sent as a name filter; code 1 then shows
					// the matches.
					gridName = edit_grid.getText().toString();
					showLoadProgressDialog();
					getData("QGridN");
				}
			});
    		
    		tv_floor.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Null until a QGridH reply has been handled, which blocks picking a building
					// before a grid.
					if(buildingNames!=null){
						new AlertDialog.Builder(GridClaimServActivity.this)
				        .setTitle("楼宇名称")
				        .setItems(buildingNames, new DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog, int which) {
				            	tv_floor.setText(buildingNames[which]);
				            	// Cell type "A" skips the unit step: rooms load straight for the
				            	// building, as unit "0" like the floor view sends. Any other type
				            	// shows the unit row and builds the unit list from the building's
				            	// cell count; picking a unit loads that unit's rooms.
				            	if("A".equals(cellTypes[which])){
				            		//隐藏单元
				            		relativeLayout05.setVisibility(View.GONE);
				            		showLoadProgressDialog();
				            		buildingId = buildingIds[which];
				            		cellNo = "0";
				            		getData("QGridR");
				            	}else{
				            		//显示单元，切查询单元
				            		relativeLayout05.setVisibility(View.VISIBLE);
				            		showLoadProgressDialog();
				            		cellCount = counts[which];
				            		buildingId = buildingIds[which];
				            		getData("QUnit");
				            	}
				            }
				        }).show();
					}else{
						Toast.makeText(GridClaimServActivity.this, "请先选择网格", Toast.LENGTH_SHORT).show();
					}
				}
			});
    		
    		tv_unit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Null until the QUnit message has been handled after a non-"A" building was
					// chosen.
					if(cellCounts!=null){
						new AlertDialog.Builder(GridClaimServActivity.this)
				        .setTitle("选择单元")
				        .setItems(cellCounts, new DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog, int which) {
				            	tv_unit.setText(cellCounts[which]);
				            	// The unit number itself is sent as cellNo, e.g. picking "2"
				            	// queries rooms with cellNo=2.
				            	cellNo = cellCounts[which];
				            	showLoadProgressDialog();
				            	getData("QGridR");
				            }
				        }).show();
					}else{
						Toast.makeText(GridClaimServActivity.this, "请先选择楼宇", Toast.LENGTH_SHORT).show();
					}
				}
			});
    		
    		iv_room.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// In this mode a room pick only records tenementId and cellNo; no state query
					// follows, since the state row is hidden.
					if(tenementIds!=null){
						new AlertDialog.Builder(GridClaimServActivity.this)
				        .setTitle("选择房间号")
				        .setItems(tenementIds, new DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog, int which) {
				            	tv_room.setText(tenementIds[which]);
				            	tenementId = tenementIds[which];
				            	cellNo = cellNos[which];
				            }
				        }).show();
					}else{
						Toast.makeText(GridClaimServActivity.this, "请先输入房间号", Toast.LENGTH_SHORT).show();
					}
				}
			});
    		
    		button_floor.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Only the building is checked here; servId came from the intent.
					if(StringUtil.isNotEmpty(buildingId)){
						showLoadProgressDialog();
						getData("AGridH");
					}else{
						Toast.makeText(GridClaimServActivity.this, "楼宇不能为空", Toast.LENGTH_SHORT).show();
					}
				}
			});
    		
    		button_room.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Takes the room number from the field text, so a typed number works without
					// the picker; AGridR then checks it exists and looks up its cellNo.
					tenementId = tv_room.getText().toString();
					if(StringUtil.isEmpty(tenementId)){
						Toast.makeText(GridClaimServActivity.this, "房间号不能为空", Toast.LENGTH_SHORT).show();
					}else if(StringUtil.isEmpty(buildingId)){
						Toast.makeText(GridClaimServActivity.this, "网格或者楼宇不能为空", Toast.LENGTH_SHORT).show();
					}else{
						showLoadProgressDialog();
						getData("AGridR");
					}
				}
			});
		}else{
			// Fixed-grid mode: one loading dialog covers both startup queries below, and the first
			// reply to arrive cancels it.
			showLoadProgressDialog();
			gridId = getIntent().getStringExtra("gridId");
			gridName = getIntent().getStringExtra("gridName");
			
			//设置网格图片不可见
			iv_grid.setVisibility(View.GONE);
			//不可被点拨
			edit_grid.setCursorVisible(false);
        	edit_grid.setFocusable(false);
        	edit_grid.setFocusableInTouchMode(false);
			edit_grid.setText(gridName);
			
			iv_ser.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Looks up the customer by the typed number; a match fills servName, servId
					// and the name field through code 7.
					accNbr = tv_ser_num.getText().toString();
					if(StringUtil.isNotEmpty(accNbr)){
						showLoadProgressDialog();
						getData("QServMsgByAccNbr");
					}else{
						Toast.makeText(GridClaimServActivity.this, "号码不能为空", Toast.LENGTH_SHORT).show();
					}
				}
			});
			
			// Both start at once on separate threads. The building list needs no grid pick here,
			// since gridId came from the intent.
			getData("QGridH");
			getData("QState");
			
			tv_floor.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(buildingNames!=null){
						new AlertDialog.Builder(GridClaimServActivity.this)
				        .setTitle("楼宇名称")
				        .setItems(buildingNames, new DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog, int which) {
				            	tv_floor.setText(buildingNames[which]);
				            	if("A".equals(cellTypes[which])){
				            		//隐藏单元
				            		relativeLayout05.setVisibility(View.GONE);
				            		showLoadProgressDialog();
				            		buildingId = buildingIds[which];
				            		cellNo = "0";
				            		getData("QGridR");
				            	}else{
				            		//显示单元，切查询单元
				            		relativeLayout05.setVisibility(View.VISIBLE);
				            		showLoadProgressDialog();
				            		cellCount = counts[which];
				            		buildingId = buildingIds[which];
				            		getData("QUnit");
				            	}
				            }
				        }).show();
					}else{
						Toast.makeText(GridClaimServActivity.this, "请先选择网格", Toast.LENGTH_SHORT).show();
					}
				}
			});
			
			tv_unit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(cellCounts!=null){
						new AlertDialog.Builder(GridClaimServActivity.this)
				        .setTitle("选择单元")
				        .setItems(cellCounts, new DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog, int which) {
				            	tv_unit.setText(cellCounts[which]);
				            	cellNo = cellCounts[which];
				            	showLoadProgressDialog();
				            	getData("QGridR");
				            }
				        }).show();
					}else{
						Toast.makeText(GridClaimServActivity.this, "请先选择楼宇", Toast.LENGTH_SHORT).show();
					}
				}
			});
			
			iv_room.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(tenementIds!=null){
						new AlertDialog.Builder(GridClaimServActivity.this)
				        .setTitle("选择房间号")
				        .setItems(tenementIds, new DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog, int which) {
				            	tv_room.setText(tenementIds[which]);
				            	tenementId = tenementIds[which];
				            	cellNo = cellNos[which];
				            	showLoadProgressDialog();
				            	// Picking a room reloads the state options; code 6 resets the
				            	// state label to its prompt.
				            	getData("QState");
				            }
				        }).show();
					}else{
						Toast.makeText(GridClaimServActivity.this, "请先输入房间号", Toast.LENGTH_SHORT).show();
					}
				}
			});
			
			tv_state.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(GridClaimServActivity.this)   
					.setTitle("选择房间状态")
					.setItems(statesName, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							tv_state.setText(statesName[which]);
							stateId = statesId[which];
							stateName = statesName[which];
						}
					}).show();
				}
			});
			
			tv_change_state.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					tenementId = tv_room.getText().toString();
					// Checked in order: building, then room, then state. The first empty one gives
					// the toast and nothing is sent.
					if(StringUtil.isEmpty(buildingId)){
						Toast.makeText(GridClaimServActivity.this, "楼宇不能为空", Toast.LENGTH_SHORT).show();
					}else if(StringUtil.isEmpty(tenementId)){
						Toast.makeText(GridClaimServActivity.this, "房间号不能为空", Toast.LENGTH_SHORT).show();
					}else if(StringUtil.isEmpty(stateId)){
						Toast.makeText(GridClaimServActivity.this, "房间状态不能为空", Toast.LENGTH_SHORT).show();
					}else{
						showLoadProgressDialog();
						getData("AState");
					}
				}
			});
			
			button_floor.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// servId comes from the intent extra or from a number lookup through code 7.
					if(StringUtil.isNotEmpty(buildingId) && StringUtil.isNotEmpty(servId)){
						showLoadProgressDialog();
						getData("AGridH");
					}else{
						Toast.makeText(GridClaimServActivity.this, "用户和楼宇不能为空", Toast.LENGTH_SHORT).show();
					}
				}
			});
    		
    		button_room.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					tenementId = tv_room.getText().toString();
					// Customer, room and building are checked in that order before the claim is
					// sent.
					if(StringUtil.isEmpty(servId)){
						Toast.makeText(GridClaimServActivity.this, "用户不能为空", Toast.LENGTH_SHORT).show();
					}else if(StringUtil.isEmpty(tenementId)){
						Toast.makeText(GridClaimServActivity.this, "房间号不能为空", Toast.LENGTH_SHORT).show();
					}else if(StringUtil.isEmpty(buildingId)){
						Toast.makeText(GridClaimServActivity.this, "网格或者楼宇不能为空", Toast.LENGTH_SHORT).show();
					}else{
						showLoadProgressDialog();
						getData("AGridR");
					}
				}
			});
			
		}
	}
	
	/**
	 * Binds the layout views to fields. It must follow setContentView, since findViewById searches
	 * the inflated layout. Bottom-bar ids iv_search, iv_home, iv_show and iv_more bind to
	 * RelativeLayout fields named imageView_*.
	 */
	public void init(){
		tv_floor = (TextView)findViewById(R.id.tv_floor);
		tv_unit = (TextView)findViewById(R.id.tv_unit);
		tv_room = (TextView)findViewById(R.id.tv_room);
		tv_state = (TextView)findViewById(R.id.tv_state);
		
		tv_change_state = (TextView)findViewById(R.id.tv_change_state);
		
		tv_ser_num = (EditText)findViewById(R.id.tv_ser_num);
		edit_grid = (EditText)findViewById(R.id.edit_grid);
		tv_ser = (EditText)findViewById(R.id.tv_ser);
		
		button_floor = (Button)findViewById(R.id.button_floor);
		button_room = (Button)findViewById(R.id.button_room);
		
		iv_ser = (ImageView)findViewById(R.id.iv_ser);
		iv_grid = (ImageView)findViewById(R.id.iv_grid);
		
		imageView_search = (RelativeLayout)findViewById(R.id.iv_search);
		imageView_home = (RelativeLayout)findViewById(R.id.iv_home);
		imageView_show = (RelativeLayout)findViewById(R.id.iv_show);
		imageView_more = (RelativeLayout)findViewById(R.id.iv_more);
		
       relativeLayout05 = (RelativeLayout)findViewById(R.id.RelativeLayout05);
        
        relativeLayout08 = (RelativeLayout)findViewById(R.id.RelativeLayout08);
        iv_room = (ImageView)findViewById(R.id.iv_room);
	}
	
	/**
	 * Runs each request on a new thread and reports back to mHandler with the codes listed above.
	 * Each thread parses its reply into its own array and obj. On any exception a toast message
	 * is sent, which also cancels the progress dialog.
	 */
	public void getData(final String QType){
		// A new thread per call, never cancelled. Results go into shared fields that the main
		// thread reads only after the matching message arrives.
		new Thread(){
			public void run(){
				super.run();
				JSONArray array;
				JSONObject obj;
				try{
					// Grids visible to managerId whose name matches the typed text; the ids and
					// names go to two parallel lists.
					if("QGridN".equals(QType)){
						list_gridId = new ArrayList<String>();
						list_gridName = new ArrayList<String>();
						String body = getBody("JSONGrid?QType=" + QType + "&managerId=" + managerId + "&gridName=" + toStringJCE(gridName));
						array = new JSONArray(body);
						for(int i = 0 ; i < array.length() ; i ++){
							obj = array.getJSONObject(i);
							list_gridId.add(obj.getString("gridId").trim());
							list_gridName.add(obj.getString("gridName").trim());
						}
						Message msg = new Message();
						msg.what = 1;
						mHandler.sendMessage(msg);
					}else if("QGridH".equals(QType)){
						// All buildings in gridId, with the cell type and cell count the building
						// dialog needs.
						list_custInfo = new ArrayList<Map<String,Object>>();
						String body = getBody("JSONGrid?QType=" + QType + "&gridId=" + gridId);
						array = new JSONArray(body);
						for(int i = 0 ; i < array.length() ; i ++){
							obj = array.getJSONObject(i);
							Map<String, Object> map_building = new HashMap<String, Object>();
							map_building.put("buildingId", obj.getString("buildingId").trim());
							map_building.put("buildingName", obj.getString("buildingName").trim());
							map_building.put("cellType", obj.getString("cellType").trim());
							map_building.put("cellCount", obj.getString("cellCount").trim());
							list_custInfo.add(map_building);
						}
						Message msg = new Message();
						msg.what = 2;
						mHandler.sendMessage(msg);
					}else if("QUnit".equals(QType)){
						Message msg = new Message();
						msg.what = 3;
						mHandler.sendMessage(msg);
					}else if("QGridR".equals(QType)){
						list_custInfo = new ArrayList<Map<String,Object>>();
						// For a type "A" building cellNo is "0"; otherwise it is the picked unit
						// number.
						String body = getBody("JSONGrid?QType=" + QType + "&gridId=" + gridId + "&buildingId=" + buildingId + "&cellNo=" + cellNo);
						array = new JSONArray(body);
						for(int i = 0 ; i < array.length() ; i ++){
							obj = array.getJSONObject(i);
							Map<String, Object> map_grid = new HashMap<String, Object>();
							map_grid.put("tenementId", obj.getString("tenementId").trim());
							map_grid.put("cellNo", obj.getString("cellNo").trim());
							list_custInfo.add(map_grid);
						}
						Message msg = new Message();
						msg.what = 4;
						mHandler.sendMessage(msg);
					}else if("AGridH".equals(QType)){
						// Only a string "1" in ResultNum counts as success. A numeric 1 compares
						// unequal and reports failure, and a missing key throws and reaches the
						// catch.
						String body = getBody("JSONGrid?QType=" + QType + "&buildingId=" + buildingId + "&servID=" + servId + "&managerId=" + managerId + "&latnId=" + latnId);
						array = new JSONArray(body);
						obj = array.getJSONObject(0);
						if("1".equals(obj.get("ResultNum"))){
							Message msg = new Message();
							msg.what = 5;
							text = "认领楼宇成功";
							mHandler.sendMessage(msg);
						}else{
							Message msg = new Message();
							msg.what = 5;
							text = "认领楼宇失败";
							mHandler.sendMessage(msg);
						}
					}else if("AGridR".equals(QType)){
						// Before claiming, the room is looked up by tenementId. Its cellNo is
						// taken from the first match and overwrites the stored cellNo, so a typed
						// room number gets the right unit.
						String roomBody = getBody("JSONGrid?QType=QGridR&gridId=" + gridId + "&buildingId=" + buildingId + "&tenementId=" + tenementId + "&servID=" + servId);
						array = new JSONArray(roomBody);
						if(array.length()>0){
							obj = array.getJSONObject(0);
							cellNo = obj.getString("cellNo").trim();
							
							// Claim request, sent only when the lookup found the room.
							String claimBody = getBody("JSONGrid?QType=" + QType + "&buildingId=" + buildingId + "&tenementId=" + tenementId + "&servID=" + servId + "&cellNo=" + cellNo + "&managerId=" + managerId + "&latnId=" + latnId);
							array = new JSONArray(claimBody);
							obj = array.getJSONObject(0);
							if("1".equals(obj.get("ResultNum"))){
								Message msg = new Message();
								msg.what = 5;
								text = "认领房间成功";
								mHandler.sendMessage(msg);
							}else{
								Message msg = new Message();
								msg.what = 5;
								text = "认领房间失败";
								mHandler.sendMessage(msg);
							}
						}else{
							Message msg = new Message();
							msg.what = 5;
							text = "此房间号不存在";
							mHandler.sendMessage(msg);
						}
					}else if("QState".equals(QType)){
						// Room-state options from tableName; selectId is sent as state and
						// selectName is shown.
						list_state = new ArrayList<Map<String,Object>>();
						String body = getBody("JSONGrid?QType=" + QType + "&tableName=" + tableName);
						array = new JSONArray(body);
						for(int i = 0 ; i < array.length() ; i ++){
							obj = array.getJSONObject(i);
							Map<String, Object> map_state = new HashMap<String, Object>();
							map_state.put("selectId", obj.getString("selectId").trim());
							map_state.put("selectName", obj.getString("selectName").trim());
							list_state.add(map_state);
						}
						Message msg = new Message();
						msg.what = 6;
						mHandler.sendMessage(msg);
					}else if("AState".equals(QType)){
						// Same two-step pattern as AGridR: find the room and its cellNo first,
						// then send the state change.
						String roomBody = getBody("JSONGrid?QType=QGridR&gridId=" + gridId + "&buildingId=" + buildingId + "&tenementId=" + tenementId + "&servID=" + servId);
						array = new JSONArray(roomBody);
						if(array.length()>0){
							obj = array.getJSONObject(0);
							cellNo = obj.getString("cellNo").trim();
							
							String stateBody = getBody("JSONGrid?QType=" + QType + "&buildingId=" + buildingId + "&state=" + stateId + "&tenementId=" + tenementId + "&cellNo=" + cellNo + "&managerId=" + managerId + "&latnId=" + latnId);
							array = new JSONArray(stateBody);
							obj = array.getJSONObject(0);
							if("1".equals(obj.get("ResultNum"))){
								Message msg = new Message();
								msg.what = 5;
								text = "改变状态成功";
								mHandler.sendMessage(msg);
							}else{
								Message msg = new Message();
								msg.what = 5;
								text = "改变状态失败";
								mHandler.sendMessage(msg);
							}
						}else{
							Message msg = new Message();
							msg.what = 5;
							text = "此房间号不存在";
							mHandler.sendMessage(msg);
						}
					}else if("QServMsgByAccNbr".equals(QType)){
						list_custInfo = new ArrayList<Map<String,Object>>();
						// Only the account number is URL-encoded as UTF-8; the other parameters in
						// these URLs go in as they stand.
						String body = getBody("JSONServ?QType=" + QType + "&accNbr=" + URLEncoder.encode(accNbr, "UTF-8") + "&latnId=" + latnId);
						array = new JSONArray(body);
						// An empty reply sends a "number not found" toast instead of code 7,
						// leaving the current customer unchanged.
						if(array.length()>0){
							for(int i = 0 ; i < array.length() ; i ++){
								obj = array.getJSONObject(i);
								Map<String, Object> map_serv = new HashMap<String, Object>();
								map_serv.put("servName", obj.getString("servName").trim());
								map_serv.put("servId", obj.getString("servId").trim());
								list_custInfo.add(map_serv);
							}
							Message msg = new Message();
							msg.what = 7;
							mHandler.sendMessage(msg);
						}else{
							Message msg = new Message();
							msg.what = 5;
							text = "号码不存在，请重输";
							mHandler.sendMessage(msg);
						}
					}
				}catch(Exception e){
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 5;
					text = "查询失败，请重试";
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}
	
	//页面退出
	@Override
	protected void onResume() {
		super.onResume();
		// When the global flag is true, the activity finishes and then System.exit(0) ends the
		// whole process.
		if(ApplicationGlobal.isFinishing) {
			finish();
			System.exit(0);
		}
	}
}
