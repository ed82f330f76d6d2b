package com.valvalio.appclient.activity.grid;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.activity.archive.CustDetailInfoActivity;
import com.valvalio.appclient.activity.archive.CustInfoAlterActivity;
import com.valvalio.appclient.activity.archive.MyGridActivity;
import com.valvalio.appclient.activity.archive.MyMapAddsActivity;
import com.valvalio.appclient.activity.archive.TrackDetailActivity;
import com.valvalio.appclient.admin.CompleteUserInfo;
import com.valvalio.appclient.aid.ExitApplication;
import com.sylaza.wademobile.tools.MobileConfig;
import com.valvalio.appclient.tools.ApplicationGlobal;
import com.valvalio.appclient.tools.JsonAConUtil;
import com.valvalio.appclient.tools.ListFactory;
import com.valvalio.appclient.tools.LogUtil;
import com.valvalio.appclient.tools.PhonePackageUtil;
import com.valvalio.appclient.tools.StringUtil;
import com.valvalio.appclient.tools.ToastUtil;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 扫楼
 * 
 */
public class SweepFloorActivity extends JSONWadeActivity implements
		MenuItem.OnMenuItemClickListener, View.OnClickListener,
		OnGetGeoCoderResultListener {
	/** 生成环境：地图服务(GIS)的地址，取自设置 */
	public static String ServletUrl = MobileConfig.getInstance().getConfigValue("MOBILECONFIG/CLIENT/APP/URL/GIS");

	private String cellNumId;
	private TextView info_collection, dueto_trace, dueto_remind, et_grid,
			et_address;
	private TextView tv_room02, tv_floor02;// 选择楼层的对话框
	/**
	 * gridId and gridName start as empty strings because the floor view's first click listener
	 * tests for an empty gridId to decide that no grid is chosen yet; the customer fields are
	 * filled from the form only when the user submits.
	 */
	private String gridId = "", gridName = "", custName, nbrOther,
			otherAgency, businessType, wishtime, monthcostkey,
			intentionDegree, contactPerson, contactTel, comments;
	/**
	 * buildingName and cellNo stay empty unless a building or room is picked from a server list;
	 * at submit time an empty value means the user typed the building or room by hand. managerId,
	 * latnId and areaId are read once in onCreate and reused for every submission.
	 */
	private String tenementId = "", buildingId = "", buildingName = "",
			cellNo = "", tenementNumber = "", managerId, latnId, areaId,
			tableName, standardAddress;
	/**
	 * Set by the standard-address picker result; sent with each submission and used as the address
	 * key by getGidData.
	 */
	private String standardAdressId = "";
	/**
	 * Filled by getOthManger and sent as managerID in the do_AtOpLogin request; it stays null
	 * until that lookup succeeds.
	 */
	private String othManagerid;
	/**
	 * Message for result codes 5 and 6; the getData thread writes it before posting, so the
	 * handler reads the value for that submission.
	 */
	private String text;
	/**
	 * Scratch JSON holders shared by several worker threads (getGidData, getData, getBuildingData,
	 * getRoomData), so they hold only the latest response parsed.
	 */
	private JSONArray array;
	private JSONObject obj;
	private EditText edt_floor02, edt_room02;
	private EditText et_custName, et_nbrOther, et_per, et_telnum, et_comments,
			et_standardAddress;
	private Button button_room2;
	private AlertDialog.Builder alertDialog1, alertDialog2;
	/**
	 * Parallel to otherAgencyNames: the index picked in the dialog selects the code stored in
	 * otherAgency, e.g. picking index 4 stores "7".
	 */
	private String[] otherAgencys = { "2", "3", "4", "5", "7", "6" };
	private String[] otherAgencyNames = { "移动", "联通", "铁通", "广电", "外地运营商", "其他" };
	/**
	 * Parallel to businessTypeNames; selected keeps one checked flag per index (four of each), so
	 * a change to one of these arrays must change the others.
	 */
	private String[] businessTypes = { "48", "49", "50", "51" };
	private String[] businessTypeNames = { "固话", "宽带", "移动业务", "其他" };
	private boolean[] selected = new boolean[4];
	/**
	 * Parallel to monthcostnum: picking the display range at index i stores monthcost[i] in
	 * monthcostkey.
	 */
	private String[] monthcost = { "1", "2", "3", "4", "5" };
	private String[] monthcostnum = { "20-50元", "50-100元", "100-150元", "150-200元",
			"200元以上" };
	/**
	 * Parallel to intentiondesc: index 0 stores "3", index 1 "2", index 2 "1" into
	 * intentionDegree.
	 */
	private String[] intentionkey = { "3", "2", "1" };
	private String[] intentiondesc = { "很有意向", "一般", "没有意向" };
	/**
	 * Choices in the phone-icon dialog of the reminder list; the index picks a branch in
	 * MyAdapter: 0 dials through serviceNbr, 1 dials the number directly, 2 opens an SMS.
	 */
	private String[] items = { "平台外呼", "直接拨打", "发送短信" };
	private ScrollView ScrollView01;
	private LinearLayout linear_list, linear_tracklist;
	/**
	 * Room rows built by getRoomData; the same list is also handed to the ListFactory singleton.
	 */
	private List<Map<String, Object>> list_roomInfo;
	private List<Map<String, Object>> list_state;
	/**
	 * One-based page counters for the reminder and tracking lists; each page holds 15 rows, and
	 * the adapters show a next-page row once the list reaches counter × 15 rows.
	 */
	private int pageNum = 1;
	private int trackNum = 1;
	private MyAdapter listadapter;
	private TrackAdapter trackAdapter;
	/**
	 * Shared row holders that getView overwrites on each call; the click listeners they set
	 * capture the row position, not these fields.
	 */
	private Holder holder;
	private TrackHolder trackHolder;
	/**
	 * Number dialed first in the platform-call option; the customer number is appended after dial
	 * pauses.
	 */
	private String serviceNbr = "118316";
	private ListView listview, list_track;
	private ArrayList<HashMap<String, String>> mlist;
	private ArrayList<HashMap<String, String>> trackList;
	private String tele_nbr = ""; // 从外部应用跳转过来的电话号码。
	private TextView spinner_otherAgency, spinner_businessType,
			spinner_minthcost, et_intime;
	private List<Map<String, Object>> list_custInfo;
	/**
	 * building and buildingIds are filled together in handler code 1 and indexed by the same
	 * dialog position; room and cellno are only reset to empty here.
	 */
	private String[] building;
	private String[] buildingIds;
	private String[] room, cellno;
	/**
	 * Written by the adapters' getView as page counter × 15, the position of the next-page row.
	 */
	private int listNum;
	private int trackListNum;
	private TextView tv_wished;
	private ImageView img_desc;// 照片描述
	/**
	 * Receives fixes from the LocationClient that getLocationPoint registers; each fix starts the
	 * grid lookup and the reverse geocode.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();

	/**
	 * Registers the screen for app-wide exit, inflates the layout and reads the login fields, then
	 * picks a start path from the acc_nbr_app extra: external entry defers building the form until
	 * the login chain posts code 8, and normal entry builds it and loads the first reminder page
	 * at once.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this); // 保存活动
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sweep_floor_activity);
		img_desc = (ImageView) findViewById(R.id.img_desc);
		managerId = getManagerId();
		latnId = getLatnId();
		areaId = getAreaID();
		// Fixed table name kept on the screen; no request shown here sends it.
		tableName = "LOCAL_MSG.BUILDING_TYPE";

		Intent intent2 = getIntent();
		tele_nbr = intent2.getStringExtra("acc_nbr_app");// 接受来自采集客户信息的手机号码
		// A non-empty acc_nbr_app number means the screen was opened from outside, so it shows the
		// image description and starts the phone-number login check instead of calling init.
		if (tele_nbr != null && !"".equals(tele_nbr)) {
			img_desc.setVisibility(View.VISIBLE);
			isFromOther = true;
			initMenu(this, 2);
			getNbrMsg();
		} else {
			init();
			initMenu(this, 2);
			alertDialog1 = new AlertDialog.Builder(this);
			alertDialog2 = new AlertDialog.Builder(this);
			showLoadProgressDialog();
			getList();
		}
		// The grid arrives as a long extra with 0 as the missing value, and both it and gridName
		// must be present; the long is turned into a string because every request concatenates
		// gridId as text.
		if (intent2.getLongExtra("gridId", 0l) != 0l
				&& intent2.getStringExtra("gridName") != null) {
			gridId = intent2.getLongExtra("gridId", 0l) + "";
			gridName = intent2.getStringExtra("gridName");
			et_grid.setText(gridName);
			et_custName.setText(intent2.getStringExtra("custname"));
			et_telnum.setText(intent2.getStringExtra("phone"));
			// The dialog opened for getList is closed first, so that only the one for
			// getBuildingData stays on screen.
			if (progressDialog.isShowing())
				cancelLoadProgressDialog();
			Log.d("网格id", gridId);
			// Switches to the data-entry tab as if the user tapped it, so the passed-in customer
			// name and phone are visible.
			info_collection.performClick();
			showLoadProgressDialog();
			getBuildingData();
		}

		// The GeoCoder must exist before getLocationPoint starts, because each location callback
		// calls mSearch.reverseGeoCode.
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		getLocationPoint();
	}

	/**
	 * Request codes: 0 is the binding screen opened by handler code 13, 1 the grid picker, 2 the
	 * standard-address picker, 5 the room picker. For 1, 2 and 5 the result code must equal the
	 * request code, or the result is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After binding succeeds the phone-number check runs again, and it now takes the
		// getLogInfo branch when the server no longer answers code "0".
		if (requestCode == 0 && resultCode == RESULT_OK) {// 从绑定界面回调成功后
			getNbrMsg();
		} else if (requestCode == 0) {// left the binding screen unbound: back to the calling app
			finish();
		} else if (requestCode == 1 && resultCode == 1) {// 选择网格名称回调
			// A grid chosen from the picker reloads the building list; the old building and room
			// choices stay until that load answers.
			gridId = data.getStringExtra("gridId");
			gridName = data.getStringExtra("gridName");
			et_grid.setText(gridName);
			showLoadProgressDialog();
			getBuildingData();
		} else if (requestCode == 2 && resultCode == 2) {// 标准地址
			// A new standard address invalidates everything below it, so grid, building and room
			// selections and their lookup lists are cleared before the new values are applied; the
			// customer fields are kept.
			et_address.setText("");
			// 网格清空标准地址清空，楼宇清空，房间清空，联系人信息清空
			gridId = "";
			et_grid.setText("");
			tv_floor02.setText("");
			building = new String[0];
			buildingIds = new String[0];
			if (list_custInfo != null && !list_custInfo.isEmpty()) {
				list_custInfo.clear();
			}
			tv_room02.setText("");
			tenementId = "";
			if (list_roomInfo != null && !list_roomInfo.isEmpty()) {
				list_roomInfo.clear();
			}
			room = new String[0];
			cellno = new String[0];
			edt_room02.setText("");
			// 标准地址不为空
			standardAdressId = data.getStringExtra("addressId");
			String standardAdress = data.getStringExtra("fullName");
			et_address.setText(standardAdress);
			gridName = data.getStringExtra("gridName");
			gridId = data.getStringExtra("gridId");
			Log.e("wolf-------->", "SweepFloorActivity gridId = " + gridId);
			et_grid.setText(gridName);
			// Reloads buildings for the address's grid; no progress dialog is shown, but handler
			// code 1 dismisses any dialog that is open.
			getBuildingData();

		} else if (requestCode == 5 && resultCode == 5) {// 房间回调
			tenementId = data.getStringExtra("tenementId");
			cellNo = data.getStringExtra("cellNo");
			tv_room02.setText(data.getStringExtra("roomId"));
		}

	}

	/**
	 * Looks up the grid that contains standardAdressId. On a match it stores gridName and gridId
	 * and posts 21, which loads buildings; an empty answer or any exception posts 22, which clears
	 * the grid and switches building entry to manual text.
	 */
	private void getGidData() {
		showLoadProgressDialog();
		new Thread() {
			public void run() {
				super.run();
				try {
					String body = SweepFloorActivity.this
							.getBody("IMCss?IType=query&sqlName=QueryGridByAdress&moduleName=查询网格&addressId="
									+ standardAdressId
									+ "&latnId="
									+ getLatnId());
					Log.e("wolf-------->", "getGidData = " + body);
					array = new JSONArray(body);
					if (array.length() > 0) {
						gridName = array.getJSONObject(0).optString("gridName");
						gridId = array.getJSONObject(0).optString("gridId");
						et_grid.setText(gridName);
						Message msg = new Message();
						msg.what = 21;
						mHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 22;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 22;
					mHandler.sendMessage(msg);
				}
			};
		}.start();
		;
	}

	/**
	 * Binds the form, tab and list views and wires their listeners; it runs in onCreate on normal
	 * entry, in handler code 8 after an external login, and again in code 30 after a delete.
	 */
	protected void init() {
		dueto_trace = (TextView) findViewById(R.id.dueto_trace);
		dueto_trace.setOnClickListener(this);

		// Opens the standard-address picker under request code 2; its result resets the grid,
		// building and room.
		et_address = (TextView) findViewById(R.id.et_address);
		et_address.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getApplicationContext(),
						MyMapAddsActivity.class);
				startActivityForResult(intent, 2);
			}
		});
		edt_floor02 = (EditText) findViewById(R.id.edt_floor02);
		edt_room02 = (EditText) findViewById(R.id.edt_room02);
		et_grid = (TextView) findViewById(R.id.et_grid);
		// Opens the grid picker under request code 1 with the issweep flag set.
		et_grid.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getApplicationContext(),
						MyGridActivity.class);
				intent.putExtra("issweep", true);
				startActivityForResult(intent, 1);
			}
		});
		info_collection = (TextView) findViewById(R.id.info_collection);
		dueto_remind = (TextView) findViewById(R.id.dueto_remind);
		ScrollView01 = (ScrollView) findViewById(R.id.ScrollView01);

		linear_list = (LinearLayout) findViewById(R.id.linear_list);
		linear_list.setVisibility(View.VISIBLE);
		linear_tracklist = (LinearLayout) findViewById(R.id.linear_tracklist);
		linear_tracklist.setVisibility(View.VISIBLE);
		spinner_otherAgency = (TextView) findViewById(R.id.spinner_otherAgency);
		spinner_businessType = (TextView) findViewById(R.id.spinner_businessType);
		et_nbrOther = (EditText) findViewById(R.id.et_nbrOther);
		et_custName = (EditText) findViewById(R.id.et_custName);
		et_standardAddress = (EditText) findViewById(R.id.et_standardAddress);
		et_intime = (TextView) findViewById(R.id.et_intime);
		spinner_minthcost = (TextView) findViewById(R.id.spinner_minthcost);
		button_room2 = (Button) findViewById(R.id.button_room2);
		et_per = (EditText) findViewById(R.id.et_per);
		et_telnum = (EditText) findViewById(R.id.et_telnum);
		tv_wished = (TextView) findViewById(R.id.tv_wished);
		tv_floor02 = (TextView) findViewById(R.id.tv_floor02);
		tv_room02 = (TextView) findViewById(R.id.tv_room02);
		et_comments = (EditText) findViewById(R.id.otherMsg);

		// First floor listener only warns when no grid is chosen; handler code 1 replaces it with
		// the building picker once buildings load.
		tv_floor02.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if ("".equals(gridId)) {
					ToastUtil.showShortToast(getApplicationContext(), "请先选择网格信息！");
				}
			}
		});

		// tenementId is still empty when init runs, so the room view first only warns; handler
		// code 2 replaces the listener when rooms load.
		if ("".equals(tenementId)) {
			tv_room02.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					ToastUtil.showShortToast(getApplicationContext(), "请先选择楼宇信息！");
				}
			});
		}

		button_room2.setOnClickListener(this);
		spinner_otherAgency.setOnClickListener(this);
		spinner_businessType.setOnClickListener(this);
		et_intime.setOnClickListener(this);
		spinner_minthcost.setOnClickListener(this);
		tv_wished.setOnClickListener(this);
		info_collection.setOnClickListener(this);
		dueto_remind.setOnClickListener(this);

		mlist = new ArrayList<HashMap<String, String>>();
		trackList = new ArrayList<HashMap<String, String>>();
		listview = (ListView) findViewById(R.id.list_remind);
		listadapter = new MyAdapter();
		trackAdapter = new TrackAdapter();
		listview.setAdapter(listadapter);
		// The row at position pageNum × 15 is the next-page row that MyAdapter adds, e.g. with
		// pageNum 1 and 15 rows position 15 is that row; tapping it raises pageNum to 2 and
		// fetches page 2, which getList appends. Any other row opens the action dialog for that
		// customer.
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				int listNum = pageNum * 15;
				if (arg2 == listNum) {
					pageNum++;
					showLoadProgressDialog();
					getList();
				} else
					showSelectDialog(arg2);
			}
		});
		list_track = (ListView) findViewById(R.id.list_track);
		list_track.setAdapter(trackAdapter);
		// Only the next-page row is handled here, by the same pageNum × 15 rule; ordinary track
		// rows react through the click listener each row's layout gets in TrackAdapter.getView.
		list_track.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				int listNum = trackNum * 15;
				if (arg2 == listNum) {
					trackNum++;
					showLoadProgressDialog();
					getTrackList();
				}
			}
		});
	}

	/**
	 * Offers view, edit and delete for the reminder row at position; a row whose ifExist is "1" is
	 * already tracked, so edit and delete are refused with a toast and only viewing is allowed.
	 */
	protected void showSelectDialog(final int position) {
		final CharSequence[] items = { "查看详情", "点击修改", "删除" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if (item == 0) {
					Intent intent2 = new Intent(SweepFloorActivity.this,
							CustDetailInfoActivity.class);
					Log.e("wolf-------->",
							"custId = " + mlist.get(position).get("custId"));
					intent2.putExtra("custId", mlist.get(position).get("custId"));
					startActivity(intent2);
				} else if (item == 1) {
					String ifExit = mlist.get(position).get("ifExist");
					if ("1".equals(ifExit)) {
						Toast.makeText(getApplicationContext(),
								"此列表已被跟踪,不能修改!", Toast.LENGTH_SHORT).show();
					} else {
						Intent intent2 = new Intent(SweepFloorActivity.this,
								CustInfoAlterActivity.class);
						Log.e("wolf-------->",
								"custId = " + mlist.get(position).get("custId"));
						intent2.putExtra("custId", mlist.get(position)
								.get("custId"));
						startActivity(intent2);
					}
				} else {// 删除信息采集
					String ifExit = mlist.get(position).get("ifExist");
					final String custId = mlist.get(position).get("custId");
					if ("1".equals(ifExit)) {
						Toast.makeText(getApplicationContext(),
								"此列表已被跟踪,不能删除!", Toast.LENGTH_SHORT).show();
					} else {
						confirmDelete(custId);
					}
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Deletes only after the user confirms; the dialog closes at once while the request runs in
	 * the background.
	 */
	protected void confirmDelete(final String custId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定要删除吗?"); // 设置内容
		builder.setTitle("提示"); // 设置标题
		// 设置确定按钮
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				DeleteInformationGatheringDetails(custId);
				dialog.dismiss();
			}
		});
		// 设置取消按钮
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// 生成并显示对话框
		builder.create().show();
	}

	/**
	 * Sends the delete for custId and posts 30 only when the first result's ResultNum equals the
	 * string "1"; any other value, an empty array or an exception posts 31.
	 */
	protected void DeleteInformationGatheringDetails(final String custId) {
		new Thread() {
			public void run() {
				super.run();
				try {
					String body = SweepFloorActivity.this
							.getBody("JSONGrid?QType=DeleteInformationGatheringDetails&latnId="
									+ getLatnId() + "&custId=" + custId);
					Log.d("body", body);
					JSONArray array = new JSONArray(body);
					if (array.length() > 0) {
						if ("1".equals(array.getJSONObject(0).opt("ResultNum"))) {
							Message msg = new Message();
							msg.what = 30;
							mHandler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = 31;
							mHandler.sendMessage(msg);
						}
					} else {
						Message msg = new Message();
						msg.what = 31;
						mHandler.sendMessage(msg);
					}

				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 31;
					mHandler.sendMessage(msg);
				}
			};
		}.start();
	}

	/**
	 * A process-wide finishing flag set elsewhere ends this screen and the whole process as soon
	 * as it returns to the foreground.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (ApplicationGlobal.isFinishing) {
			finish();
			System.exit(0);
		}
	}

	@Override
	protected void onDestroy() {
		// Stops location updates before teardown, so no fix arrives after the screen is gone.
		mLocClient.stop();
		super.onDestroy();
	}

	/**
	 * One handler for the form pickers, the submit button and the three tabs, switching on the
	 * clicked view id.
	 */
	@Override
	public void onClick(View arg0) {

		switch (arg0.getId()) {

		// 选择其他网运营商
		case R.id.spinner_otherAgency:
			new AlertDialog.Builder(this)
					.setTitle("选择他网运营商")
					.setItems(otherAgencyNames,
							new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									spinner_otherAgency
											.setText(otherAgencyNames[which]);
									otherAgency = otherAgencys[which];
								}
							}).show();
			break;
		// 选择需求请求的业务类型
		case R.id.spinner_businessType:
			// selected lives in a field, so reopening the dialog shows the earlier checks. On OK,
			// businessType is rebuilt as a comma-joined list of codes in index order, e.g.
			// checking items 0 and 2 gives "48,50"; with nothing checked it becomes empty and the
			// label keeps its earlier text.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("多选列表对话框");
			DialogInterface.OnMultiChoiceClickListener mutiListener = new DialogInterface.OnMultiChoiceClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which,
						boolean isChecked) {
					selected[which] = isChecked;
				}
			};
			builder.setMultiChoiceItems(businessTypeNames, selected,
					mutiListener);
			DialogInterface.OnClickListener btnListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					String selectedStr = "";
					businessType = "";
					for (int i = 0; i < selected.length; i++) {
						if (selected[i] == true) {
							if ("".equals(businessType)) {
								businessType = businessTypes[i];
								selectedStr = businessTypeNames[i];
							} else {
								businessType += "," + businessTypes[i];
								selectedStr += "," + businessTypeNames[i];
							}
							spinner_businessType.setText(selectedStr);
						}
					}
				}
			};
			builder.setPositiveButton("确定", btnListener);
			builder.create().show();

			break;
		case R.id.tv_wished:
			new AlertDialog.Builder(this)
					.setTitle("请选择意向程度")
					.setItems(intentiondesc,
							new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									tv_wished.setText(intentiondesc[arg1]);
									intentionDegree = intentionkey[arg1];

								}

							}).show();

			break;
		// 选择时间
		case R.id.et_intime:
			// The picker opens on today's date; the chosen date goes into et_intime as yyyy-MM-dd,
			// and that text becomes wishtime and is sent as endDt.
			Calendar today = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd");
			today.setTime(new Date());
			int year = today.get(Calendar.YEAR);
			int month = today.get(Calendar.MONTH);
			int day_of_month = today.get(Calendar.DAY_OF_MONTH);

			DatePickerDialog datePickerDialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							today.set(year, monthOfYear, dayOfMonth);
							String selectdate = new SimpleDateFormat(
									"yyyy-MM-dd").format(today.getTime());
							et_intime.setText(selectdate);
						}
					}, year, month, day_of_month);

			datePickerDialog.show();
			break;
		// 月消费
		case R.id.spinner_minthcost:
			new AlertDialog.Builder(this)
					.setTitle("请选择月消费额")
					.setItems(monthcostnum,
							new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									spinner_minthcost.setText(monthcostnum[arg1]);
									monthcostkey = monthcost[arg1];
								}

							}).show();
			break;
		// 提交数据给后台
		case R.id.button_room2:
			// Reads the contact and customer fields, then checks grid name, customer name and due
			// date in that order; the first empty one shows a toast and stops the submit before
			// any request.
			getRoomMsg();
			getOtherCustMsg();
			if (StringUtil.isEmpty(gridName)) {
				Toast.makeText(getApplicationContext(), "网格信息不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			if (StringUtil.isEmpty(custName)) {
				Toast.makeText(getApplicationContext(), "客户名称不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			if (StringUtil.isEmpty(wishtime)) {
				Toast.makeText(getApplicationContext(), "到期时间不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			showLoadProgressDialog();

			// 若楼宇为手工填写,则修改buildingName
			if (buildingName != null && "".endsWith(buildingName)) {
				buildingName = edt_floor02.getText().toString().trim();
			}
			// 若房间为手工填写，则修改tenementNumber
			if (cellNo != null && "".endsWith(cellNo)) {
				tenementNumber = edt_room02.getText().toString().trim();
			}
			getData();
			break;
		// Shows the reminder tab and reloads it from page 1; the list is cleared first, because
		// getList appends each page it receives.
		case R.id.dueto_remind:
			ScrollView01.setVisibility(View.GONE);
			linear_list.setVisibility(View.VISIBLE);
			linear_tracklist.setVisibility(View.GONE);
			info_collection.setBackgroundResource(R.drawable.tab_btn_normal);
			dueto_trace.setBackgroundResource(R.drawable.tab_btn_normal);
			dueto_remind.setBackgroundResource(R.drawable.tab_btn_pressed);
			info_collection.setTextColor(Color.parseColor("#333333"));
			dueto_trace.setTextColor(Color.parseColor("#333333"));
			dueto_remind.setTextColor(Color.parseColor("#ffffff"));
			showLoadProgressDialog();
			mlist.clear();
			pageNum = 1;
			getList();
			break;
		// Shows the tracking tab and reloads it from page 1; getTrackList opens its own progress
		// dialog.
		case R.id.dueto_trace:
			ScrollView01.setVisibility(View.GONE);
			linear_list.setVisibility(View.GONE);
			linear_tracklist.setVisibility(View.VISIBLE);
			info_collection.setBackgroundResource(R.drawable.tab_btn_normal);
			dueto_trace.setBackgroundResource(R.drawable.tab_btn_pressed);
			dueto_remind.setBackgroundResource(R.drawable.tab_btn_normal);
			info_collection.setTextColor(Color.parseColor("#333333"));
			dueto_trace.setTextColor(Color.parseColor("#ffffff"));
			dueto_remind.setTextColor(Color.parseColor("#333333"));

			trackList.clear();
			trackNum = 1;
			getTrackList();

			break;
		// Shows the data-entry form only; nothing is reloaded.
		case R.id.info_collection:
			ScrollView01.setVisibility(View.VISIBLE);
			linear_list.setVisibility(View.GONE);
			linear_tracklist.setVisibility(View.GONE);
			info_collection.setBackgroundResource(R.drawable.tab_btn_pressed);
			dueto_trace.setBackgroundResource(R.drawable.tab_btn_normal);
			dueto_remind.setBackgroundResource(R.drawable.tab_btn_normal);
			info_collection.setTextColor(Color.parseColor("#ffffff"));
			dueto_trace.setTextColor(Color.parseColor("#333333"));
			dueto_remind.setTextColor(Color.parseColor("#333333"));
			break;
		}

	}

	/** 到期提醒列表（第pageNum页，每页15条）追加到mlist：有数据发3，无数据或出错发7 */
	private void getList() {
		new Thread() {
			public void run() {
				try {
					JSONArray array = new JSONArray(getBody("JSONUserArriveServlet?QType=queryInformationGatheringList&latnId="
							+ getLatnId() + "&managerId=" + getManagerId() + "&pageNum=" + pageNum));
					ArrayList<HashMap<String, String>> page = new ArrayList<HashMap<String, String>>();
					for (int i = 0; i < array.length(); i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						// Each row copies these seven keys with optString, so a missing key
						// becomes an empty string; pageNum is read when the thread builds the URL.
						for (String key : new String[] { "custName", "gridName", "endDate", "telephone", "createDate", "custId", "ifExist" })
							map.put(key, array.getJSONObject(i).optString(key));
						page.add(map);
					}
					// The fetched page travels in msg.obj; an empty page posts 7 instead of 3, so
					// nothing is appended and the page counter stays raised.
					mHandler.sendMessage(mHandler.obtainMessage(array.length() > 0 ? 3 : 7, page));
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(7);
				}
			}
		}.start();
	}

	/**
	 * Fetches tracking page trackNum and posts 20 with five fields per row for appending to
	 * trackList; an empty answer or an exception posts 7.
	 */
	private void getTrackList() {
		showLoadProgressDialog();
		new Thread() {
			public void run() {
				super.run();
				try {
					String body = SweepFloorActivity.this
							.getBody("JSONUserArriveServlet?QType=queryTrackingList&latnId="
									+ getLatnId()
									+ "&managerId="
									+ getManagerId()
									+ "&pageNum=" + trackNum);
					Log.d("body", body);
					JSONArray array = new JSONArray(body);

					if (array.length() > 0) {
						ArrayList<HashMap<String, String>> page = new ArrayList<HashMap<String, String>>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = (JSONObject) array.get(i);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("custName", obj.optString("custName"));
							map.put("gridName", obj.optString("gridName"));
							map.put("endDate", obj.optString("endDate"));
							map.put("telephone", obj.optString("telephone"));
							map.put("custId", obj.optString("custId"));
							page.add(map);
						}
						Message msg = new Message();
						msg.what = 20;
						msg.obj = page;
						mHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 7;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 7;
					mHandler.sendMessage(msg);
				}
			};
		}.start();

	}

	/**
	 * Copies the customer name, other-network number, due date and standard-address text into
	 * fields for validation and getData.
	 */
	private void getOtherCustMsg() {
		custName = et_custName.getText().toString();
		nbrOther = et_nbrOther.getText().toString();
		wishtime = et_intime.getText().toString();
		standardAddress = et_standardAddress.getText().toString();

	}

	// 提交成功后清空数据
	protected void clearBaseInfo() {
		tv_room02.setText("");
		edt_room02.setText("");
		et_custName.setText("");
		et_nbrOther.setText("");
		et_intime.setText("");
		spinner_otherAgency.setText("");
		spinner_businessType.setText("");
		et_per.setText("");
		et_telnum.setText("");
		tv_wished.setText("");
		spinner_minthcost.setText("");
		et_comments.setText("");

	}

	// 取联系人信息
	private void getRoomMsg() {
		contactPerson = et_per.getText().toString();
		contactTel = et_telnum.getText().toString();
		comments = et_comments.getText().toString();

	}

	/**
	 * Submits the survey as one GET query built from the shared fields. Free-text fields go
	 * through toStringJCE, nbrOther, contactTel and tenementNumber are URL-encoded as UTF-8, and
	 * the code fields are appended raw.
	 */
	public void getData() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					String body = SweepFloorActivity.this
							.getBody("JSONGrid?QType=AOtherGR&buildingId="
									+ buildingId + "&tenementId=" + tenementId
									+ "&custName="
									+ toStringJCE(custName)
									+ "&standardAddress="
									+ toStringJCE(standardAddress)
									+ "&otherAgency=" + otherAgency
									+ "&businessType=" + businessType
									+ "&nbrOther=" + URLEncoder.encode(nbrOther, "UTF-8") + "&cellNo="
									+ cellNo + "&endDt=" + wishtime
									+ "&communicationEx=" + monthcostkey
									+ "&managerId=" + managerId + "&gridId="
									+ gridId + "&latnId=" + latnId + "&areaId="
									+ areaId
									+ "&contactPerson="
									+ toStringJCE(contactPerson)
									+ "&contactTel=" + URLEncoder.encode(contactTel, "UTF-8")
									+ "&intentionDegree=" + intentionDegree
									+ "&comments="
									+ toStringJCE(comments)
									+

									"&buildingName="
									+ toStringJCE(buildingName)
									+ "&tenementNumber=" + URLEncoder.encode(tenementNumber, "UTF-8")
									+ "&standardAdressId=" + standardAdressId);

					// ResultNum "1" posts 6 with the server's ResultDesc as the toast text and
					// clears the form; any other result, an empty array or an exception posts 5
					// with the failure text.
					array = new JSONArray(body);
					if (array.length() > 0) {
						obj = array.getJSONObject(0);
						if ("1".equals(obj.get("ResultNum"))) {
							Message msg = new Message();
							msg.what = 6;
							text = obj.optString("ResultDesc");
							mHandler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = 5;
							text = "提交失败";
							mHandler.sendMessage(msg);
						}
					} else {
						Message msg = new Message();
						msg.what = 5;
						text = "提交失败";
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 5;
					text = "提交失败";
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}

	// 楼宇信息
	public void getBuildingData() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					list_custInfo = new ArrayList<Map<String, Object>>();
					String body = SweepFloorActivity.this
							.getBody("JSONGrid?QType=QGridH&gridId=" + gridId
									+ "&latnId=" + getLatnId());
					array = new JSONArray(body);
					if (array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							obj = array.getJSONObject(i);
							Map<String, Object> item = new HashMap<String, Object>();

							item.put("buildingId", obj.optString("buildingId")
									.trim());
							item.put("buildingName",
									obj.optString("buildingName").trim());
							item.put("cellType", obj.optString("cellType")
									.trim());
							item.put("cellCount", obj.optString("cellCount")
									.trim());
							item.put("CoverType", obj.optString("CoverType")
									.trim());
							item.put("type", obj.optString("type").trim());
							list_custInfo.add(item);
						}
						Message msg = new Message();
						msg.what = 1;
						mHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 1;
						mHandler.sendMessage(msg);
					}

				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 1;
					mHandler.sendMessage(msg);
				}

			}
		}.start();
	}

	/*
	 * 获得房间信息
	 */
	public void getRoomData() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					list_roomInfo = new ArrayList<Map<String, Object>>();
					String body = SweepFloorActivity.this
							.getBody("JSONGrid?QType=QGridR&gridId=" + gridId
									+ "&buildingId=" + buildingId + "&cellNo="
									+ cellNo + "&latnId=" + getLatnId()
									+ "&specialType=seach");
					array = new JSONArray(body);
					for (int i = 0; i < array.length(); i++) {
						obj = array.getJSONObject(i);
						Map<String, Object> item = new HashMap<String, Object>();
						item.put("tenementId",
								obj.getString("tenementId").trim());
						item.put("cellNo", obj.getString("cellNo").trim());
						item.put("state", obj.getString("state").trim());
						item.put("CoverType",
								obj.getString("CoverType").trim());
						item.put("type", obj.getString("type").trim());
						item.put("ifexist", obj.getString("ifexist").trim());
						list_roomInfo.add(item);
					}
					ListFactory.getInstance().setRoomList(list_roomInfo);
					Message msg = new Message();
					msg.what = 2;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 2;
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * Resets the whole selection chain and every form input, from address and grid down to the
	 * customer and contact fields.
	 */
	private void clear() {
		et_address.setText("");
		gridId = "";
		et_grid.setText("");
		tv_floor02.setText("");
		building = new String[0];
		buildingIds = new String[0];
		if (list_custInfo != null && !list_custInfo.isEmpty()) {
			list_custInfo.clear();
		}
		tv_room02.setText("");
		tenementId = "";
		if (list_roomInfo != null && !list_roomInfo.isEmpty()) {
			list_roomInfo.clear();
		}
		room = new String[0];
		cellno = new String[0];
		edt_room02.setText("");
		et_custName.setText("");
		et_nbrOther.setText("");
		et_intime.setText("");
		spinner_otherAgency.setText("");
		spinner_businessType.setText("");
		et_per.setText("");
		et_telnum.setText("");
		tv_wished.setText("");
		spinner_minthcost.setText("");
		et_comments.setText("");
	}

	/**
	 * Created with the activity, so it runs on the main thread and every view change triggered by
	 * worker threads happens here. Each message first dismisses the progress dialog; the codes are
	 * 1 buildings, 2 rooms, 3 and 20 list pages, 5 and 6 submit result, 7 no data, 8 to 13 the
	 * login chain, 21 and 22 grid by address, 30 and 31 delete, 40 to 42 grid by location.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			cancelLoadProgressDialog();
			switch (msg.what) {
			case 1:
				cancelLoadProgressDialog();
				// 保存楼宇搜索值及楼宇名称
				if (list_custInfo != null && !list_custInfo.isEmpty()) {
					tv_floor02.setVisibility(View.VISIBLE);
					edt_floor02.setVisibility(View.GONE);

					building = new String[list_custInfo.size()];
					buildingIds = new String[list_custInfo.size()];
					for (int i = 0; i < list_custInfo.size(); i++) {
						building[i] = list_custInfo.get(i).get("buildingName")
								.toString();
						buildingIds[i] = list_custInfo.get(i).get("buildingId")
								.toString();
					}
					tv_floor02.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// alertDialog1 is created in onCreate or in codes 8 and 30 and reused
							// for every building pick.
							if (building.length > 0) {
								alertDialog1.setTitle("请选择楼宇")
										.setItems(building,
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface arg0,
															int arg1) {
														buildingName = building[arg1];
														tv_floor02
																.setText(buildingName);
														buildingId = buildingIds[arg1];
														showLoadProgressDialog();
														getRoomData();
													}

												}).show();
							} else {
								Toast.makeText(getApplicationContext(),
										"未获取到楼宇信息，无法选择！", Toast.LENGTH_SHORT).show();
							}
						}
					});
				} else {
					// With no buildings the id is cleared, so a submission sends no buildingId and
					// the typed building name is used.
					buildingId = "";
					tv_floor02.setVisibility(View.GONE);
					edt_floor02.setVisibility(View.VISIBLE);
				}
				break;
			case 2:
				cancelLoadProgressDialog();
				// 保存房间搜索值及房间id
				if (list_roomInfo != null && !list_roomInfo.isEmpty()) {
					tv_room02.setVisibility(View.VISIBLE);
					edt_room02.setVisibility(View.GONE);

					tv_room02.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(SweepFloorActivity.this,
									SweepRoomActivity.class);
							startActivityForResult(intent, 5);
						}
					});

				} else {
					tv_room02.setVisibility(View.GONE);
					edt_room02.setVisibility(View.VISIBLE);
				}
				break;
			case 3:
				cancelLoadProgressDialog();
				// msg.obj holds the page list built by getList; its rows are appended below those
				// already shown.
				mlist.addAll((ArrayList<HashMap<String, String>>) msg.obj);
				listadapter.notifyDataSetChanged();
				break;
			case 5:
				Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
				break;
			case 6:
				// 上报客户信息成功后清空数据
				clearBaseInfo();
				Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
				break;
			case 7:
				cancelLoadProgressDialog();
				Toast.makeText(getApplicationContext(), "未获取到数据！", Toast.LENGTH_SHORT).show();
				break;
			// Posted after a successful login by phone or by operator; builds the form, refreshes
			// logLoginInfo so getMapBody sends the new login context, and loads the first reminder
			// page.
			case 8:
				init();
				alertDialog1 = new AlertDialog.Builder(SweepFloorActivity.this);
				alertDialog2 = new AlertDialog.Builder(SweepFloorActivity.this);
				showLoadProgressDialog();
				logLoginInfo = getLoginInfo();
				getList();
				break;
			case 9:
				ToastUtil.showLongToast(SweepFloorActivity.this, "获取信息失败！");
				finish();
				break;
			case 10:
				do_AtOpLogin(SweepFloorActivity.this);
				break;
			case 11:
				ToastUtil.showLongToast(SweepFloorActivity.this, "没有对应岗位！");
				finish();
				break;
			// Code 12 means the number needs no binding, so the login is fetched by phone; code 13
			// opens the binding screen, and its result arrives in onActivityResult under request
			// code 0.
			case 12:
				getLogInfo(tele_nbr);
				break;
			case 13:
				Intent intent2 = new Intent(SweepFloorActivity.this,
						CompleteUserInfo.class);
				intent2.putExtra("telNum", tele_nbr);
				intent2.putExtra("isfoth", true);// 此处特别加入标识
				startActivityForResult(intent2, 0);
				break;
			case 20:
				cancelLoadProgressDialog();
				trackList.addAll((ArrayList<HashMap<String, String>>) msg.obj);
				trackAdapter.notifyDataSetChanged();
				break;
			case 21:
				getBuildingData();
				break;
			case 22:
				buildingId = "";
				gridName = "";
				gridId = "";
				et_grid.setHint("请选择");
				tv_floor02.setVisibility(View.GONE);
				edt_floor02.setVisibility(View.VISIBLE);
				break;
			// After a delete the screen restarts the same way onCreate does: a normal entry
			// rebuilds the form and reloads page 1, and an external entry runs the phone-number
			// check again.
			case 30:
				if (tele_nbr == null || "".equals(tele_nbr)) {
					init();
					initMenu(SweepFloorActivity.this, 2);
					alertDialog1 = new AlertDialog.Builder(
							SweepFloorActivity.this);
					alertDialog2 = new AlertDialog.Builder(
							SweepFloorActivity.this);
					showLoadProgressDialog();
					pageNum = 1;
					getList();
				} else {
					img_desc.setVisibility(View.VISIBLE);
					isFromOther = true;
					initMenu(SweepFloorActivity.this, 2);
					getNbrMsg();
				}
				ToastUtil.showLongToast(SweepFloorActivity.this, "删除成功!");
				break;
			case 31:
				ToastUtil.showLongToast(SweepFloorActivity.this, "删除失败!");
				break;
			// Location chain: 40 means the corrected coordinates are stored and the grid lookup
			// can start, 41 means a correction or lookup failed, 42 means gridId and gridName are
			// set and buildings are loaded for them.
			case 40: // 逆地址解析 获得网格
				getGridData();
				break;
			case 41:
				cancelLoadProgressDialog();
				ToastUtil.showLongToast(SweepFloorActivity.this, "未获取到网格数据!");
				break;
			case 42:
				et_grid.setText(gridName);

				getBuildingData();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Feeds mlist to the reminder ListView and adds one next-page row when the list has reached a
	 * full set of pages.
	 */
	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			int listNum = pageNum * 15;
			// E.g. pageNum 1 with 15 rows gives 16 entries (15 rows plus the next-page row) and
			// with 9 rows gives 9; after page 2 brings 7 more, 22 < 30 so the row disappears.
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
		public View getView(final int arg0, View convertView, ViewGroup arg2) {
			listNum = pageNum * 15;
			// The next-page row is always inflated new, so a recycled customer row is never reused
			// for it.
			if (arg0 == listNum) {
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.nextpage_list_layout, null);
			} else {
				if (convertView == null || convertView.getTag() == null) {
					convertView = LayoutInflater.from(getApplicationContext())
							.inflate(R.layout.sweep_floor_detail_item, null);
					holder = new Holder();
					holder.textview_01 = (TextView) convertView
							.findViewById(R.id.custName);
					holder.textview_02 = (TextView) convertView
							.findViewById(R.id.gridName);
					holder.textview_03 = (TextView) convertView
							.findViewById(R.id.endDate);
					holder.textview_04 = (TextView) convertView
							.findViewById(R.id.telephone);
					holder.phoneimg = (ImageView) convertView
							.findViewById(R.id.phoneimg);
					holder.textview_05 = (TextView) convertView
							.findViewById(R.id.createdate);

				} else {
					holder = (Holder) convertView.getTag();
				}
				holder.textview_01.setText(StringUtil
						.toNotNullString(mlist.get(arg0)
								.get("custName").toString()));
				holder.textview_02.setText(StringUtil
						.toNotNullString(mlist.get(arg0)
								.get("gridName").toString()));
				holder.textview_03.setText(StringUtil
						.toNotNullString(mlist.get(arg0).get("endDate")
								.toString()));

				holder.textview_04.setText(StringUtil
						.toNotNullString(mlist.get(arg0)
								.get("telephone").toString()));
				holder.textview_05.setText(StringUtil
						.toNotNullString(mlist.get(arg0)
								.get("createDate").toString()));

				// The phone icon offers platform call, direct dial and SMS for this row's
				// telephone value; position arg0 is captured, so the dialog always reads the row
				// it was opened from.
				holder.phoneimg.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg) {
						new AlertDialog.Builder(SweepFloorActivity.this)
								.setTitle("操作选择")
								.setItems(
										items,
										new android.content.DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												String linkMan = StringUtil
														.toNotNullString(mlist
																.get(arg0)
																.get("telephone")
																.toString());
												// Direct dial and SMS need at least one "-" in the
												// stored number; e.g. "12-34" gives two parts, so
												// dial uses "12-34" and SMS goes to "34".
												String[] linkmans = linkMan
														.split("-");
												switch (which) {
												case 0:
													if (StringUtil
															.isEmpty(serviceNbr)) {
														serviceNbr = "118316";
													}
													if (linkMan.length() > 0) {
														Log.i("model==========",
																Build.MODEL);

														// When the device model contains either of the two
														// listed substrings, a notice is shown and only
														// serviceNbr is dialed, leaving the user to key in
														// the target; the break skips the combined dial
														// string.
														if (StringUtil
																.isNotEmpty(Build.MODEL)
																&& (Build.MODEL
																		.indexOf("MI") >= 0 || Build.MODEL
																		.indexOf("HUAWEI") >= 0)) {
															new AlertDialog.Builder(
																	SweepFloorActivity.this)
																	.setTitle(
																			"友情提醒")
																	.setMessage(
																			"外呼平台自动呼叫功能暂不支持小米或华为终端，请按提示信息，输入被叫号码进行外呼")
																	.setPositiveButton(
																			"确定",
																			new DialogInterface.OnClickListener() {

																				@Override
																				public void onClick(
																						DialogInterface dialog,
																						int which) {
																					Uri uri = Uri
																							.parse("tel:"
																									+ serviceNbr);
																					Intent intent = new Intent(
																							Intent.ACTION_DIAL,
																							uri);
																					startActivity(intent);
																				}
																			})
																	.setNegativeButton(
																			"取消",
																			new DialogInterface.OnClickListener() {
																				public void onClick(
																						DialogInterface dialog,
																						int id) {
																					dialog.cancel();
																				}
																			})
																	.show();
															break;
														}
														// Dial string: serviceNbr, then three commas (dial
														// pauses), then the whole stored number and an
														// encoded "#", placed into the dialer without
														// calling.
														Uri uri = Uri
																.parse("tel:"
																		+ serviceNbr
																		+ ",,,"
																		+ linkMan
																		+ Uri.encode("#"));
														Intent intent = new Intent(
																Intent.ACTION_DIAL,
																uri);
														startActivity(intent);
													} else {
														Toast.makeText(
																SweepFloorActivity.this,
																"联系方式为空", Toast.LENGTH_SHORT)
																.show();
													}
													break;
												case 1:
													if (linkmans.length > 1) {
														Uri uri = Uri
																.parse("tel:"
																		+ linkMan);
														Intent intent = new Intent(
																Intent.ACTION_DIAL,
																uri);
														startActivity(intent);
													} else {
														Toast.makeText(
																SweepFloorActivity.this,
																"联系方式为空", Toast.LENGTH_SHORT)
																.show();
													}
													break;
												// The SMS branch continues into default, which only
												// breaks.
												case 2:
													if (linkmans.length > 1) {
														Uri uri = Uri
																.parse("sms:"
																		+ linkmans[1]);
														Intent intent = new Intent(
																Intent.ACTION_SENDTO,
																uri);
														startActivity(intent);
													} else {
														Toast.makeText(
																SweepFloorActivity.this,
																"联系方式为空", Toast.LENGTH_SHORT)
																.show();
													}
												default:
													break;
												}
											}
										}).show();
					}
				});
			}
			return convertView;
		}
	}

	/**
	 * Fetches the login record for a phone number and stores it in two preference stores: the app
	 * store and the inherited settings store, which also gets the managerIdNum counter and the
	 * combined manager key. Success posts 8; an empty answer or an exception posts 9, which closes
	 * the screen. staffCode and managerTypeID are read with getString, so a record missing either
	 * counts as a failure.
	 */
	private void getLogInfo(final String tele) {
		showLoadProgressDialog();
		new Thread() {
			public void run() {
				super.run();
				Message msg = mHandler.obtainMessage();
				try {
					PackageManager pm = getPackageManager();
					String body = getBody("JSONLogin?sType=android&relaMobile="
							+ tele);
					JSONArray array = new JSONArray(body);
					if (array.length() > 0) {
						JSONObject obj = array.getJSONObject(0);
						String staffCode = obj.getString("staffCode");
						String managerTypeID = obj.getString("managerTypeID");
						String PREFS_NAME = "WADE_MOBILE_STORAGE_APP";
						SharedPreferences settingsApp = getSharedPreferences(
								PREFS_NAME, 0);
						SharedPreferences.Editor editorApp = settingsApp.edit();
						editorApp.putString("staffCode", staffCode);
						editorApp.putString("managerTypeID", managerTypeID);
						editorApp.putString("managerID",
								obj.optString("managerID"));
						editorApp.putString("latnId", obj.optString("latnId"));
						editorApp.commit();

						Editor editor4 = settings.edit();
						editor4.putString("staffCode", staffCode);
						editor4.putString("managerID",
								obj.optString("managerID"));
						editor4.putString("managerTypeID", managerTypeID);
						editor4.putString("SID", obj.optString("SID"));
						editor4.putString("staffID", obj.optString("staffID"));
						editor4.putString("areaID", obj.optString("areaID"));
						editor4.putString("staffName",
								obj.optString("staffName"));
						editor4.putString("areaName", obj.optString("areaName"));
						editor4.putString("fullAreaName",
								obj.optString("fullAreaName"));
						editor4.putString("ifComputer",
								obj.optString("ifComputer"));
						editor4.putString("managerTypeName",
								obj.optString("managerTypeName"));
						editor4.putString("latnId", obj.optString("latnId"));

						editor4.putString("sumAreaId",
								obj.optString("sumAreaId"));
						editor4.putString("areaTypeId",
								obj.optString("areaTypeId"));
						editor4.putString("ifContract",
								obj.optString("ifContract"));
						editor4.putString("relaMobile",
								obj.optString("relaMobile"));
						if (obj.has("salesManagerType")) {
							editor4.putString("salesManagerType",
									obj.optString("salesManagerType"));
						} else {
							editor4.putString("salesManagerType", "");
						}
						editor4.putInt("managerIdNum", 1);
						// Builds the label "areaName_managerTypeName(managerID)", e.g. "A_B(7)",
						// and stores it as managerTypeName0 and as a key whose value is the
						// manager id, "7".
						String name = obj.optString("areaName") + "_"
								+ obj.optString("managerTypeName") + "("
								+ obj.optString("managerID") + ")";
						editor4.putString("managerTypeName0", name);

						editor4.putString(name, obj.optString("managerID"));

						editor4.commit();
						msg.what = 8;
						mHandler.sendMessage(msg);

					} else {
						msg.what = 9;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					msg.what = 9;
					mHandler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Reads the subscriber id from the telephony service; it is sent with the operator login.
	 */
	public String getImsi() {
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		String imsi = manager.getSubscriberId(); // 取出IMSI
		return imsi;
	}

	/**
	 * Replaces the shared progressDialog with a spinner that shows the login message; the
	 * handler's dismissal closes this one too.
	 */
	private void showProgressDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在验证登录中,请稍后..");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
	}

	/**
	 * ATOP系统登陆
	 */
	private void do_AtOpLogin(final Context context) {
		// Sends app version, subscriber id and othManagerid, then writes the returned profile into
		// a local handle on the WADE_MOBILE_STORAGE preferences. A record posts 8; an empty answer
		// posts 11, which closes the screen; an exception only prints its trace.
		final String imsi = getImsi();
		showProgressDialog();
		new Thread() {
			public void run() {
				super.run();
				try {
					SharedPreferences settings = getSharedPreferences(
							"WADE_MOBILE_STORAGE", 0);
					PackageManager pm = getPackageManager();
					String url = "JSONLogin?sType=Android&tType=android&sVersion="
							+ getVersionName(pm)
							+ "&imsi="
							+ imsi
							+ "&managerID=" + othManagerid;

					String body = getBody(url);
					JSONArray array = new JSONArray(body);
					if (array.length() > 0) {
						JSONObject obj = array.getJSONObject(0);
						String staffCode = obj.optString("staffCode");
						String managerTypeID = obj.optString("managerTypeID");
						String passWord = obj.optString("passWord");
						Editor editorApp = settingsApp.edit();
						editorApp.commit();

						Editor editor = settings.edit();
						editor.putString("SID", obj.optString("SID"));
						editor.putString("areaTypeId",
								obj.optString("areaTypeId"));
						editor.putString("ifContract",
								obj.optString("ifContract"));
						editor.putString("staffID", obj.optString("staffID"));
						editor.putString("areaID", obj.optString("areaID"));
						editor.putString("staffName",
								obj.optString("staffName"));
						editor.putString("fullAreaName",
								obj.optString("fullAreaName"));
						editor.putString("ifComputer",
								obj.optString("ifComputer"));
						editor.putString("managerTypeName",
								obj.optString("managerTypeName"));
						editor.putString("areaName", obj.optString("areaName"));
						editor.putString("latnId", obj.optString("latnId"));
						editor.putString("sumAreaId",
								obj.optString("sumAreaId"));
						editor.putString("relaMobile",
								obj.optString("relaMobile"));
						if (obj.has("salesManagerType")) {
							editor.putString("salesManagerType",
									obj.optString("salesManagerType"));
						} else {
							editor.putString("salesManagerType", "");
						}
						editor.putInt("managerIdNum", 1);
						String name = obj.optString("areaName") + "_"
								+ obj.optString("managerTypeName") + "("
								+ obj.optString("managerID") + ")";
						editor.putString("managerTypeName0", name);
						editor.putString(name, obj.optString("managerID"));

						editor.commit();
						Message msg = new Message();
						msg.what = 8;
						mHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 11;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();

				}
			}
		}.start();
	}

	// 根据手机号码取得managerid
	private void getOthManger() {
		// Success stores the returned managerId and posts 10 to start do_AtOpLogin; an empty
		// answer or an exception posts 11.
		new Thread() {
			public void run() {
				try {
					String body = SweepFloorActivity.this
							.getBody("JSONUserArriveServlet?QType=queryOperationMaintenance&mobile="
									+ tele_nbr);
					JSONArray array = new JSONArray(body);
					if (array.length() > 0) {
						JSONObject obj = (JSONObject) array.get(0);
						othManagerid = obj.optString("managerId").trim();
						Message msg = new Message();
						msg.what = 10;
						mHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 11;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 11;
					mHandler.sendMessage(msg);
				}
			};
		}.start();
	}

	/**
	 * Asks the server about the external phone number: code "0" in the first record posts 13 to
	 * open the binding screen, and any other code, an empty answer or an exception posts 12 to
	 * fetch the login by phone.
	 */
	private void getNbrMsg() {
		new Thread() {
			public void run() {
				try {
					String body = SweepFloorActivity.this
							.getBody("JSONLogin?loginType=codeLogin&sType=android&relaMobile="
									+ tele_nbr);
					JSONArray array = new JSONArray(body);
					if (array.length() > 0) {
						JSONObject obj = (JSONObject) array.get(0);
						if ("0".equals(obj.optString("code"))) {
							Message msg = new Message();
							msg.what = 13;
							mHandler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = 12;
							mHandler.sendMessage(msg);
						}
					} else {
						Message msg = new Message();
						msg.what = 12;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 12;
					mHandler.sendMessage(msg);
				}
			};
		}.start();
	}

	/**
	 * Returns the leading digits of a room label that contains "-", or "0" for a label without
	 * "-". Since the "-" is itself a non-digit, index is always found in that branch: "3-402"
	 * gives "3", "12-5" gives "12", and "-5" gives "".
	 */
	public String backCellNum(String room) {
		String cellNum = "0";
		int index = -1;
		if (-1 != room.indexOf("-")) {
			for (int i = 0; i < room.length(); i++) {
				if (!Character.isDigit(room.charAt(i))) {
					index = i;
					break;
				}
			}
			if (-1 != index) {
				cellNum = room.substring(0, index);
			}
		}
		return cellNum;
	}

	/**
	 * Latest fix from the location listener; off_lat and off_lon hold the coordinates corrected by
	 * transformXY and are read by getGridData.
	 */
	private BDLocation locationPoint = null;
	public double off_lat;
	public double off_lon;
	LocationClient mLocClient;
	private String address = "";

	/**
	 * 获取百度定位
	 */
	private void getLocationPoint() {
		// Requests GPS-assisted fixes in the bd09ll coordinate type with a 100 scan span, and
		// starts the client; each fix goes to myListener.
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener); // 注册监听函数

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 是否打开gps进行定位
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(100);
		mLocClient.setLocOption(option);
		mLocClient.start();

	}

	/**
	 * Sends the fix to the map service's coordinate correction, longitude as lngx and latitude as
	 * lngy. resultcode "1" stores off_lon and off_lat and posts 40; any other code or an exception
	 * posts 41.
	 */
	private void transformXY(final double latitude, final double longitude) {
		showLoadProgressDialog();
		new Thread(new Runnable() {

			@Override
			public void run() {
				StringBuffer jsonUrl = new StringBuffer(1024);
				jsonUrl.append(
						"gis/coord/CoordController/coordCorrect.do?").append(
						"token=YOUR_GIS_TOKEN&lngx=")
						.append(longitude).append("&lngy=").append(latitude)
						.append("&type=2");
				try {
					String body = getMapBody(jsonUrl.toString());
					Log.e("wolf-------->", "SweepFloorActivity transformXY = "
							+ body);
					JSONObject object = new JSONObject(body);
					String status = object.optString("resultcode");
					if ("1".equals(status)) {
						off_lon = object.optDouble("off_lon");
						off_lat = object.optDouble("off_lat");

						mHandler.sendEmptyMessage(40);
					} else {
						mHandler.sendEmptyMessage(41);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(41);
				}

			}
		}).start();
	}

	/**
	 * Finds the grid containing the corrected point, sent as "lon,lat". status "1" sets gridId and
	 * gridName from GRID_ID and GRID_NAME and posts 42, which replaces any grid already chosen and
	 * reloads buildings; otherwise 41.
	 */
	protected void getGridData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				StringBuffer jsonUrl = new StringBuffer(1024);
				jsonUrl.append("gis/grid/GridController/queryGridByLonLat.do?")
						.append("token=YOUR_GIS_TOKEN&lonlat=")
						.append(off_lon).append(',').append(off_lat)
						.append("&type=1");
				try {
					String body = getMapBody(jsonUrl.toString());
					Log.e("wolf-------->",
							"SweepFloorActivity getGridData = " + body);
					JSONObject object = new JSONObject(body);
					String status = object.optString("status");
					if ("1".equals(status)) {
						gridId = object.optString("GRID_ID");
						Log.e("wolf-------->", "SweepFloorActivity gridId = "
								+ gridId);
						gridName = object.optString("GRID_NAME");

						mHandler.sendEmptyMessage(42);
					} else {
						mHandler.sendEmptyMessage(41);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(41);
				}

			}
		}).start();
	}

	/**
	 * Prefixes the configured GIS address and appends the login context from logLoginInfo plus
	 * version and terminal type, so logLoginInfo must be loaded before any location callback calls
	 * this.
	 */
	public String getMapBody(String servletUrl) throws Exception {

		String url = ServletUrl + servletUrl + "&queryAreaId="
				+ logLoginInfo.getAreaID() + "&logStaffId="
				+ logLoginInfo.getStaffID() + "&logManagerId="
				+ logLoginInfo.getManagerID() + "&logLatnId="
				+ logLoginInfo.getLatnID() + "&sysVersion=" + version
				+ "&terminalType=android" + "&mType="
				+ PhonePackageUtil.getMmtyp();
		LogUtil.d("执行语句", url);
		return JsonAConUtil.getContent(url);
	}

	/**
	 * Same paging rule as MyAdapter over trackList and trackNum; a row tap opens the detail screen
	 * for its custId.
	 */
	class TrackAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			int listNum = trackNum * 15;
			return trackList.size() < listNum ? trackList.size() : trackList
					.size() + 1;
		}

		@Override
		public Object getItem(int arg0) {
			return trackList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int arg0, View convertView, ViewGroup arg2) {
			trackListNum = trackNum * 15;
			if (arg0 == trackListNum) {
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.nextpage_list_layout, null);
			} else {
				if (convertView == null || convertView.getTag() == null) {
					convertView = LayoutInflater.from(getApplicationContext())
							.inflate(R.layout.track_detail_item, null);
					trackHolder = new TrackHolder();
					trackHolder.textview_01 = (TextView) convertView
							.findViewById(R.id.custName);
					trackHolder.textview_02 = (TextView) convertView
							.findViewById(R.id.gridName);
					trackHolder.textview_03 = (TextView) convertView
							.findViewById(R.id.endDate);
					trackHolder.textview_04 = (TextView) convertView
							.findViewById(R.id.telephone);
					// The phoneimg view in the track row layout is read as a TextView and is never
					// written here.
					trackHolder.img = (TextView) convertView
							.findViewById(R.id.phoneimg);
					trackHolder.trackLayout = (LinearLayout) convertView
							.findViewById(R.id.trackLayout);
				} else {
					trackHolder = (TrackHolder) convertView.getTag();
				}
				trackHolder.textview_01.setText(StringUtil
						.toNotNullString(trackList.get(arg0)
								.get("custName").toString()));
				trackHolder.textview_02.setText(StringUtil
						.toNotNullString(trackList.get(arg0)
								.get("gridName").toString()));
				trackHolder.textview_03.setText(StringUtil
						.toNotNullString(trackList.get(arg0)
								.get("endDate").toString()));
				trackHolder.textview_04.setText(StringUtil
						.toNotNullString(trackList.get(arg0)
								.get("telephone").toString()));
				// Each row's layout gets its own listener capturing position arg0, so a tap opens
				// tracking details for that row's custId.
				trackHolder.trackLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {

						Intent intent = new Intent(SweepFloorActivity.this,
								TrackDetailActivity.class);
						intent.putExtra("custId", trackList.get(arg0).get(
								"custId"));
						startActivity(intent);
					}
				});
			}
			return convertView;
		}
	}

	private class Holder {
		private TextView textview_01;
		private TextView textview_02;
		private TextView textview_03;
		private TextView textview_04;
		private TextView textview_05;
		private ImageView phoneimg;
	}

	private class TrackHolder {
		private TextView textview_01;
		private TextView textview_02;
		private TextView textview_03;
		private TextView textview_04;
		private TextView img;
		private LinearLayout trackLayout;
	}

	/**
	 * Each non-null fix triggers two independent lookups: the coordinate correction leading to the
	 * grid, and a reverse geocode whose address fills et_address.
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				locationPoint = location;
				Log.e("wolf-------->",
						"SweepFloorActivity location.getAddrStr() = "
								+ locationPoint.getAddrStr());
				transformXY(locationPoint.getLatitude(),
						locationPoint.getLongitude());

				// 地址反编译
				LatLng point = new LatLng(locationPoint.getLatitude(),
						locationPoint.getLongitude());
				mSearch.reverseGeoCode(new ReverseGeoCodeOption()
						.location(point));
			}
		}

		/**
		 * Only logs the fields of a point-of-interest fix; nothing else reads it.
		 */
		public void onReceivePoi(BDLocation poiLocation) {
			if (poiLocation != null) {
				StringBuffer sb = new StringBuffer(256);
				sb.append("Poi time : ");
				sb.append(poiLocation.getTime());
				sb.append("\nerror code : ");
				sb.append(poiLocation.getLocType());
				sb.append("\nlatitude : ");
				sb.append(poiLocation.getLatitude());
				sb.append("\nlontitude : ");
				sb.append(poiLocation.getLongitude());
				sb.append("\nradius : ");
				sb.append(poiLocation.getRadius());
				sb.append("\naddr : ");
				sb.append(poiLocation.getAddrStr());

				Log.e("wolf-------->", "onReceivePoi = " + sb.toString());
			}
		}
	}

	/**
	 * Created in onCreate with this activity as its listener; the location listener uses it for
	 * reverse geocoding.
	 */
	GeoCoder mSearch = null; // 搜索模块

	// 地址解析: 根据地址获取经纬度
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
			return;
		}
	}

	// 反解析: 根据经纬度查找对应地址
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
			return;
		}
		Log.e("wolf-------->",
				"onGetReverseGeoCodeResult = " + result.getAddress());
		address = result.getAddress();
		if (et_address != null) {
			et_address.setText(address);
		}
	}
}
