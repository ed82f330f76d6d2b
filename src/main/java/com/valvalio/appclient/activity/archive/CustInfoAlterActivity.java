/*
 * Edits one archived customer record: on creation it fetches the record for the custId passed in
 * the intent and fills the form, then lets the user change address, grid, building, room and the
 * choice fields before sending the whole record back. Each network call runs on its own background
 * Thread and reports to mHandler with a numeric code (1 to 3 for loading details, 4 buildings, 5
 * rooms, 6 and 7 saving), so every view update happens on the UI thread. Each choice field shows a
 * label in a view and keeps the server id in a field, taken from parallel arrays at the same
 * index. Picking a grid or an address reloads the buildings, and picking a building reloads its
 * rooms.
 */
package com.valvalio.appclient.activity.archive;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.tools.StringUtil;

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
 * 修改建档客户信息
 */
public class CustInfoAlterActivity extends JSONWadeActivity implements
		View.OnClickListener {
	// 运营商配置
	private TextView spinner_otherAgency;
	/**
	 * Parallel to otherAgencyNames: the dialog position picked in the name list selects the id at
	 * the same index, so both arrays must keep the same order and length.
	 */
	private String[] otherAgencys = { "2", "3", "4", "5", "7", "6" };// 运营商id
	private String[] otherAgencyNames = { "移动", "联通", "铁通", "广电", "外地运营商",
			"其他" }; // 运营商名称
	// 业务类型配置
	private TextView spinner_businessType;
	/**
	 * Parallel to businessTypeNames and to the four-element selected flags used by the
	 * multi-choice dialog; adding a type means growing all three together.
	 */
	private String[] businessTypes = { "48", "49", "50", "51" };// 业务类型id
	private String[] businessTypeNames = { "固话", "宽带", "移动业务", "其他" }; // 业务类型名称

	// 其他客户信息
	private EditText et_custName;
	private TextView et_telnum;
	private TextView tv_wished;// 客户意向（单选）
	private TextView et_intime;// 到期时间
	private TextView spinner_minthcost;// 月消费额
	/**
	 * Parallel to monthcostnum; for example, picking "50-100元" at position 1 stores key "2".
	 */
	private String[] monthcost = { "1", "2", "3", "4", "5" };// 月消费额标识
	private String[] monthcostnum = { "20-50元", "50-100元", "100-150元",
			"150-200元", "200元以上" };// 月消费额

	/**
	 * Parallel to intentiondesc, so the keys run from "3" for the strongest intention down to "1".
	 */
	private String[] intentionkey = { "3", "2", "1" }; // 客户意向标识
	private String[] intentiondesc = { "很有意向", "一般", "没有意向" }; // 客户意向描述
	private EditText otherMsg;// 备注
	// 地址配置
	private TextView et_address;
	private TextView et_grid;
	private EditText edt_floor02;
	private TextView tv_floor02;
	private EditText edt_room02;
	private TextView tv_room02;

	private Button button_room2;
	/**
	 * Comes from the "custId" intent extra and is sent with both the detail query and the save
	 * request.
	 */
	private String custId = ""; // 客户ID
	private String gridName = ""; // 网格名称
	private String gridId; // 网格Id
	private String managerId; // 工号
	private String areaId; // 区域Id
	private String latnId; // 地市Id
	/**
	 * Stays empty until an address is returned from the map screen, so a save without a new
	 * address sends an empty id.
	 */
	private String standardAdressId = ""; // 详细地址Id
	private String standardAddress; // 标准地址
	private String buildingId = "";// 楼宇ID
	private String buildingName = "";// 楼宇名称
	private String tenementNumber; // 手工输入的房间号
	/**
	 * Empty means no room was picked; the room query then covers the whole building, and on save
	 * the typed room number is used instead.
	 */
	private String cellNo = ""; // 单元信息
	/**
	 * Holds the value shown in the room picker, since the room list items are tenement ids.
	 */
	private String tenementId;// 住户ID

	private String custName; // 客户姓名
	private String contactPerson; // 联系人
	private String nbrOther; // 其他运营商号码
	private String wishtime;// 到期时间
	private String contactTel;// 联系电话
	private String otherAgency;// 运营商
	private String businessType;// 业务类型
	private String intentionDegree;// 客户意向
	private String comments;// 备注
	private String monthcostkey;

	/**
	 * Replaced by a new list at the start of each getBuildingData run on the worker thread and
	 * read by the handler under code 4.
	 */
	private List<Map<String, Object>> list_custInfo;// 楼宇信息数组
	/**
	 * Replaced by a new list at the start of each getRoomData run and read by the handler under
	 * code 5.
	 */
	private List<Map<String, Object>> list_roomInfo;// 房间信息数组
	private List<Map<String, Object>> list_state;

	/**
	 * building and buildingIds are filled together from list_custInfo, so a dialog position
	 * indexes both.
	 */
	private String[] building;// 楼宇名称
	private String[] buildingIds;// 楼宇ID

	/**
	 * room and cellno are filled together from list_roomInfo; room holds tenement ids, and cellno
	 * holds the unit of the same row.
	 */
	private String[] room;// 房间信息
	private String[] cellno;// 单元信息
	private String text; // 提示内容

	/**
	 * The builders are created once and reused, so each picker shows the titles and items set by
	 * the latest load.
	 */
	private AlertDialog.Builder alertDialog1;// 楼宇选择框
	private AlertDialog.Builder alertDialog2;// 房间选择框

	// 业务类型复选框所需变量配置
	private boolean[] selected = new boolean[4];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cust_info_alter);
		// An absent extra leaves custId null, which then goes into the query strings as the text
		// "null".
		custId = getIntent().getStringExtra("custId");
		Log.e("wolf-------->", "CustDetailInfoActivity custId = " + custId);
		// 楼宇、房间选择框
		alertDialog1 = new AlertDialog.Builder(this);
		alertDialog2 = new AlertDialog.Builder(this);

		// 获取工号 地市ID 地区ID
		managerId = getManagerId();
		latnId = getLatnId();
		areaId = getAreaID();

		// initView must run first because the handler writes the loaded record straight into the
		// views it finds.
		initView();
		initData();
	}

	/**
	 * 初始化UI
	 */
	private void initView() {
		// 地址
		et_address = (TextView) findViewById(R.id.et_address);
		et_grid = (TextView) findViewById(R.id.et_grid);
		tv_floor02 = (TextView) CustInfoAlterActivity.this
				.findViewById(R.id.tv_floor02);
		tv_room02 = (TextView) CustInfoAlterActivity.this
				.findViewById(R.id.tv_room02);

		spinner_otherAgency = (TextView) findViewById(R.id.spinner_otherAgency);
		spinner_businessType = (TextView) findViewById(R.id.spinner_businessType);
		et_telnum = (TextView) findViewById(R.id.et_telnum);
		tv_wished = (TextView) findViewById(R.id.tv_wished);
		et_intime = (TextView) findViewById(R.id.et_intime);
		spinner_minthcost = (TextView) findViewById(R.id.spinner_minthcost);
		edt_floor02 = (EditText) findViewById(R.id.edt_floor02);
		edt_room02 = (EditText) findViewById(R.id.edt_room02);
		et_custName = (EditText) findViewById(R.id.et_custName);
		otherMsg = (EditText) findViewById(R.id.otherMsg);

		// Opens the map address picker with request code 2; onActivityResult handles its reply
		// only when the result code is also 2.
		et_address.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(CustInfoAlterActivity.this
						.getApplicationContext(), MyMapAddsActivity.class);
				CustInfoAlterActivity.this.startActivityForResult(intent, 2);
			}
		});

		// Opens the grid picker with request code 1 and the "issweep" flag; a reply with result
		// code 1 sets the grid and reloads its buildings.
		et_grid.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(CustInfoAlterActivity.this
						.getApplicationContext(), MyGridActivity.class);
				intent.putExtra("issweep", true);
				// 跳转到网格界面
				CustInfoAlterActivity.this.startActivityForResult(intent, 1);
			}
		});

		// Tapping the building field fetches the grid's buildings again, and code 4 then shows the
		// selection dialog.
		tv_floor02.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 点击弹出楼宇列表
				CustInfoAlterActivity.this.getBuildingData();

			}
		});

		// Fetches rooms using the current gridId, buildingId and cellNo.
		tv_room02.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				CustInfoAlterActivity.this.getRoomData();
			}
		});

		// The save button and the five choice fields share this activity's onClick, which switches
		// on the view id.
		button_room2 = (Button) findViewById(R.id.button_room2);

		// 保存到服务器
		button_room2.setOnClickListener(this);
		spinner_otherAgency.setOnClickListener(this);
		spinner_businessType.setOnClickListener(this);
		et_intime.setOnClickListener(this);
		spinner_minthcost.setOnClickListener(this);
		tv_wished.setOnClickListener(this);

	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// The progress dialog shown here is closed by the handler, whichever message code the
		// thread sends.
		showLoadProgressDialog();
		new Thread() {
			public void run() {
				super.run();
				try {
					// Asks for one customer's details by latnId and custId; the reply is expected
					// to be a JSON array.
					String body = getBody("JSONUserArriveServlet?QType=queryInformationGatheringDetails&latnId="
							+ getLatnId()
							+ "&custId="
							+ custId
							+ "&sType=android");
					JSONArray array = new JSONArray(body);
					// Only the first element is used; an empty array sends code 2, and a failed
					// request or parse sends code 3.
					if (array.length() > 0) {
						JSONObject obj = array.getJSONObject(0);
						Message msg = new Message();
						msg.obj = obj;
						msg.what = 1;
						mHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 2;// 无数据
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 3;// 加载异常
					mHandler.sendMessage(msg);

				}
			}
		}.start();
	}

	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs
	 * there and may touch views; worker threads only post codes and write shared fields before
	 * posting.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			cancelLoadProgressDialog();
			switch (msg.what) {
			case 1:
				CustInfoAlterActivity.this.cancelLoadProgressDialog();
				JSONObject obj = (JSONObject) msg.obj;
				// Labels from the record go into the views, while the matching ids are stored
				// separately below, so a field the user leaves unchanged is saved with its loaded
				// id.
				standardAddress = obj.optString("address");
				et_address.setText(standardAddress);
				gridName = obj.optString("gridName");

				et_grid.setText(gridName);
				buildingName = obj.optString("buildingName");
				tv_floor02.setText(buildingName);
				tv_room02.setText(obj.optString("tenementNumber"));
				custName = obj.optString("custName");
				et_custName.setText(custName);
				spinner_otherAgency.setText(obj.optString("otherAgency"));
				spinner_businessType.setText(obj.optString("businessType"));
				contactTel = obj.optString("contactTel");
				et_telnum.setText(contactTel);
				tv_wished.setText(obj.optString("intentionDegree"));
				wishtime = obj.optString("endDate");
				et_intime.setText(wishtime);
				spinner_minthcost.setText(obj.optString("communicationExpend"));
				comments = obj.optString("comments");
				otherMsg.setText(comments);
				// 设置值
				tenementId = obj.optString("tenementId");// tenementId
				// The server spells this key "bulidingId", and the lookup has to match that
				// spelling.
				buildingId = obj.optString("bulidingId");// buildingId
				gridId = obj.optString("gridId");// gridId

				intentionDegree = obj.optString("intentionDegreeNum");// intentionDegree
				monthcostkey = obj.optString("communicationExpendNum");// monthcostkey
				businessType = obj.optString("businessTypeId");// 业务类型ID
				otherAgency = obj.optString("otherAgencyNum");// 运营商ID
				// 获取原有勾选项
				String[] tempSelectId = businessType.split(",");
				for (int i = 0; i < tempSelectId.length; i++) {
					String tempId = tempSelectId[i];
					for (int j = 0; j < businessTypes.length; j++) {
						String type = businessTypes[j];
						if (tempId.equals(type)) {
							selected[j] = true;
						}
					}
				}

				break;
			case 2: // 请求失败
				Toast.makeText(CustInfoAlterActivity.this, "他网客户详细信息请求失败!",
						Toast.LENGTH_SHORT).show();
				CustInfoAlterActivity.this.cancelLoadProgressDialog();
				break;
			case 3:
				Toast.makeText(CustInfoAlterActivity.this, "数据异常!",
						Toast.LENGTH_SHORT).show();
				CustInfoAlterActivity.this.cancelLoadProgressDialog();
				break;
			case 4: // 获取楼宇信息
				CustInfoAlterActivity.this.cancelLoadProgressDialog();
				// A non-empty list shows the picker; an empty list, which is also what a failed
				// request leaves behind, clears the building and switches to the manual entry
				// field.
				if (list_custInfo != null && !(list_custInfo.isEmpty())) {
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

					// This holds whenever the list is non-empty, so the toast branch is reached
					// only when the list is empty.
					if (building.length > 0) {
						alertDialog1.setTitle("请选择楼宇")
								.setItems(building,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface arg0,
													int arg1) {
												buildingName = building[arg1];
												tv_floor02.setText(buildingName);
												buildingId = buildingIds[arg1];
												// Clearing cellNo makes the room query that follows
												// return the rooms of the whole building.
												cellNo = "";
												// 选择之后加载房间数据
												showLoadProgressDialog();
												CustInfoAlterActivity.this
														.getRoomData();

											}
										}).show();
					} else {
						Toast.makeText(getApplicationContext(),
								"未获取到楼宇信息，无法选择！", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					buildingId = "";
					buildingName = "";
					tv_floor02.setVisibility(View.GONE);
					edt_floor02.setVisibility(View.VISIBLE);
				}
				break;
			case 5: // 获取房间信息
				CustInfoAlterActivity.this.cancelLoadProgressDialog();

				// getRoomData always creates the list before posting code 5, so this shows the
				// picker, or a toast when no rooms came back.
				if (list_roomInfo != null) {
					tv_room02.setVisibility(View.VISIBLE);
					edt_room02.setVisibility(View.GONE);
					room = new String[list_roomInfo.size()];
					cellno = new String[list_roomInfo.size()];
					for (int i = 0; i < list_roomInfo.size(); i++) {
						room[i] = list_roomInfo.get(i).get("tenementId")
								.toString();
						cellno[i] = list_roomInfo.get(i).get("cellNo")
								.toString();
					}

					if (room.length > 0) {
						alertDialog2.setTitle("请选择房间")
								.setItems(room,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface arg0,
													int arg1) {
												tv_room02.setText(room[arg1]);
												tenementId = room[arg1];
												cellNo = cellno[arg1];

											}
										}).show();
					} else {
						Toast.makeText(getApplicationContext(),
								"未获取到房间信息，无法选择！", Toast.LENGTH_SHORT)
								.show();
					}
				} else {

					tv_room02.setVisibility(View.GONE);
					edt_room02.setVisibility(View.VISIBLE);
				}
				break;
			case 6: // 保存信息
				// 1、清除页面数据
				CustInfoAlterActivity.this.clearBaseInfo();
				// 2、显示提示
				Toast.makeText(getApplicationContext(), text,
						Toast.LENGTH_SHORT).show();
				break;
			// Code 7 covers a refused save, an empty reply and an exception; text is set to the
			// same failure message in each case.
			case 7: // 保存信息
				Toast.makeText(getApplicationContext(), text,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * 重写该方法，当其他Activity退出时传回来数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Grid reply: only the grid changes, and the building list is reloaded for the new grid.
		if (requestCode == 1 && resultCode == 1) { // 网格返回
			gridId = data.getStringExtra("gridId");
			gridName = data.getStringExtra("gridName");
			et_grid.setText(gridName);
			// 初始化楼宇信息
			showLoadProgressDialog();
			CustInfoAlterActivity.this.getBuildingData();

		} else if (requestCode == 2 && resultCode == 2) {
			// 地址返回，清空原有地址等相关信息
			et_address.setText("");
			gridId = "";
			et_grid.setText("");
			tv_floor02.setText("");
			building = new String[0];
			buildingIds = new String[0];
			if (list_custInfo != null && !(list_custInfo.isEmpty())) {
				list_custInfo.clear();
			}
			tv_room02.setText("");
			tenementId = "";
			if (list_roomInfo != null && !(list_roomInfo.isEmpty())) {
				list_roomInfo.clear();
			}
			room = new String[0];
			cellno = new String[0];
			edt_room02.setText("");

			standardAdressId = data.getStringExtra("addressId");
			standardAddress = data.getStringExtra("fullName");

			et_address.setText(standardAddress);
			gridName = data.getStringExtra("gridName");
			gridId = data.getStringExtra("gridId");
			Log.e("wolf-------->", "SweepFloorActivity gridId = " + gridId);
			et_grid.setText(gridName);
			// Reloads the buildings for the grid sent back with the address.
			CustInfoAlterActivity.this.getBuildingData();
		}
	}

	/**
	 * 获取楼宇信息
	 */
	public void getBuildingData() {
		new Thread() {
			public void run() {
				super.run();
				try {
					// The list is replaced before the request, so a failure still leaves an empty
					// list for the handler's code 4 branch.
					list_custInfo = new ArrayList<Map<String, Object>>();
					String body = getBody("JSONGrid?QType=QGridH&gridId="
							+ gridId + "&latnId=" + getLatnId());
					JSONArray array = new JSONArray(body);
					// Code 4 is sent for data, for no data and for errors alike; the handler tells
					// them apart only by whether the list is empty.
					if (array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							Map<String, Object> item = new HashMap<String, Object>();// 当次查询封装的数据
							item.put("buildingId", obj.optString("buildingId")
									.trim());
							item.put("buildingName",
									obj.optString("buildingName").trim());
							item.put("cellType", 
									obj.optString("cellType").trim());
							item.put("cellCount", obj.optString("cellCount")
									.trim());
							item.put("CoverType", obj.optString("CoverType")
									.trim());
							item.put("type", obj.optString("type").trim());

							// 并添加到集合
							list_custInfo.add(item);
						}

						// 发送查询成功
						Message msg = new Message();
						msg.what = 4;
						mHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 4;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 4;
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * 获取房间信息
	 */
	public void getRoomData() {
		new Thread() {
			public void run() {
				super.run();
				try {
					list_roomInfo = new ArrayList<Map<String, Object>>();
					// specialType=seach is sent as written; an empty cellNo asks for every unit of
					// the building.
					String body = getBody("JSONGrid?QType=QGridR&gridId="
							+ gridId + "&buildingId=" + buildingId + "&cellNo="
							+ cellNo + "&latnId=" + getLatnId()
							+ "&specialType=seach");

					JSONArray array = new JSONArray(body);
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						Map<String, Object> item = new HashMap<String, Object>();// 当次查询封装的数据
						// getString, unlike the optString used for buildings, throws on a missing
						// key; the catch then still posts code 5 with the rows read so far.
						item.put("tenementId", obj.getString("tenementId")
								.trim());
						item.put("cellNo", obj.getString("cellNo").trim());
						item.put("state", obj.getString("state").trim());
						item.put("CoverType", obj.getString("CoverType").trim());
						item.put("type", obj.getString("type").trim());

						// 并添加到集合

						list_roomInfo.add(item);
					}

					// 发送查询成功
					Message msg = new Message();
					msg.what = 5;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 5;
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * 获取联系电话和备注
	 */
	private void getRoomMsg() {
		// Reads the phone and note fields into the fields that getData sends.
		contactTel = et_telnum.getText().toString();
		comments = otherMsg.getText().toString();
	}

	/**
	 * 获取其他客户基本信息
	 */
	private void getOtherCustMsg() {
		// The due date is read back from the view, so a date picked in the calendar and a date
		// loaded from the record are both saved the same way.
		custName = et_custName.getText().toString();
		wishtime = et_intime.getText().toString();
	}

	/**
	 * 清空页面数据
	 */
	protected void clearBaseInfo() {
		tv_room02.setText("");
		edt_room02.setText("");
		et_custName.setText("");
		et_intime.setText("");
		spinner_otherAgency.setText("");
		spinner_businessType.setText("");
		et_telnum.setText("");
		tv_wished.setText("");
		spinner_minthcost.setText("");
		otherMsg.setText("");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.spinner_otherAgency: // 运营商
			new AlertDialog.Builder(this).setTitle("选择他网运营商")
					.setItems(otherAgencyNames, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// 显示名称
							spinner_otherAgency.setText(otherAgencyNames[which]);
							// 获取其主键
							otherAgency = otherAgencys[which];

						}
					}).show();
			break;
		case R.id.spinner_businessType: // 业务类型
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("多选列表对话框");
			DialogInterface.OnMultiChoiceClickListener mutiListener = new DialogInterface.OnMultiChoiceClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which,
						boolean isChecked) {
					// Updates the shared flags at once, so the ticks stay even if the dialog is
					// closed without pressing OK.
					selected[which] = isChecked;
				}
			};
			builder.setMultiChoiceItems(businessTypeNames, selected,
					mutiListener);

			DialogInterface.OnClickListener btnListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					// Joins ids and labels in index order with commas; for example, with the first
					// and third boxes ticked this gives businessType "48,50" and the label
					// "固话,移动业务". With none ticked, both become empty.
					String selectedStr = "";
					businessType = "";// 注意这里更新字段
					for (int i = 0; i < selected.length; i++) {
						if (selected[i] == true) {
							if ("".equals(businessType)) {
								businessType = businessTypes[i];
								selectedStr = businessTypeNames[i];
							} else {
								businessType += "," + businessTypes[i];
								selectedStr += "," + businessTypeNames[i];
							}
						}
					}
					spinner_businessType.setText(selectedStr);

				}
			};
			builder.setPositiveButton("确定", btnListener);
			builder.create().show();
			break;
		case R.id.tv_wished:
			// 意向程度
			new AlertDialog.Builder(this).setTitle("请选择意向程度")
					.setItems(intentiondesc, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							tv_wished.setText(intentiondesc[arg1]);
							intentionDegree = intentionkey[arg1];
						}
					}).show();
			break;
		case R.id.et_intime:
			// 日历
			final Calendar today = Calendar.getInstance();
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy:MM:dd");
			today.setTime(new Date());
			int year = today.get(Calendar.YEAR);
			int month = today.get(Calendar.MONTH);
			int day_of_month = today.get(Calendar.DAY_OF_MONTH);
			DatePickerDialog datePickerDialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {

							// Reuses the final Calendar so the chosen date is formatted as
							// yyyy-MM-dd, for example 2 March of a year gives "yyyy-03-02".
							today.set(year, monthOfYear, dayOfMonth);
							SimpleDateFormat simpleDate = new SimpleDateFormat(
									"yyyy-MM-dd");
							String selectdate = simpleDate.format(today
									.getTime());
							et_intime.setText(selectdate);

						}
					}, year, month, day_of_month);
			datePickerDialog.show();
			break;
		case R.id.spinner_minthcost: // 月消费额
			new AlertDialog.Builder(this).setTitle("请选择月消费额")
					.setItems(monthcostnum, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							spinner_minthcost.setText(monthcostnum[arg1]);
							monthcostkey = monthcost[arg1];
						}
					}).show();
			break;

		case R.id.button_room2:
			// 保存
			// 获取基本信息
			getRoomMsg();
			// 获取客户信息
			getOtherCustMsg();

			// Checks run in order (grid, name, due date), and only the first missing one is
			// reported.
			if (StringUtil.isEmpty(gridName)) {
				Toast.makeText(getApplicationContext(), "网格信息不能为空",
						Toast.LENGTH_SHORT).show();
			} else if (StringUtil.isEmpty(custName)) {
				Toast.makeText(getApplicationContext(), "客户名称不能为空",
						Toast.LENGTH_SHORT).show();
			} else if (StringUtil.isEmpty(wishtime)) {
				Toast.makeText(getApplicationContext(), "到期时间不能为空",
						Toast.LENGTH_SHORT).show();
			} else {
				// 显示进度条
				showLoadProgressDialog();
				// "".endsWith(x) is true only when x is empty, so the typed building name is used
				// only when no building was loaded or picked.
				if (buildingName != null && ("".endsWith(buildingName))) {
					buildingName = edt_floor02.getText().toString().trim();
				}
				// With no unit chosen from the room list, the manually typed room number is sent
				// as tenementNumber.
				if (cellNo != null && ("".endsWith(cellNo)))
					tenementNumber = edt_room02.getText().toString().trim();

				getData();
			}
			break;
		}

	}

	/**
	 * 保存数据
	 */
	public void getData() {
		new Thread() {
			public void run() {
				super.run();
				try {

					// Sends the whole record as one GET query; the free-text fields go through
					// toStringJCE, while the phone number and room number are URL-encoded as
					// UTF-8.
					String body = getBody("JSONGrid?QType=UpdateInformationGatheringDetails&buildingId="
							+ buildingId
							+ "&tenementId="
							+ tenementId
							+ "&custName="
							+ toStringJCE(custName)
							+ "&address="
							+ toStringJCE(standardAddress)
							+ "&otherAgency="
							+ otherAgency
							+ "&businessType="
							+ businessType
							+ "&nbrOther="
							+ nbrOther
							+ "&cellNo="
							+ cellNo
							+ "&endDate="
							+ wishtime
							+ "&communicationExpend="
							+ monthcostkey
							+ "&managerId="
							+ managerId
							+ "&gridId="
							+ gridId
							+ "&latnId="
							+ latnId
							+ "&areaId="
							+ areaId
							+ "&contactPerson="
							+ toStringJCE(contactPerson)
							+ "&contactTel="
							+ URLEncoder.encode(contactTel, "UTF-8")
							+ "&intentionDegreeNum="
							+ intentionDegree
							+ "&comments="
							+ toStringJCE(comments)
							+ "&buildingName="
							+ toStringJCE(buildingName)
							+ "&tenementNumber="
							+ URLEncoder.encode(String.valueOf(tenementNumber), "UTF-8")
							+ "&standardAdressId="
							+ standardAdressId + "&custId=" + custId);
					JSONArray array = new JSONArray(body);

					if (array.length() > 0) {
						JSONObject obj = array.getJSONObject(0);
						// equals against the string "1" succeeds only when ResultNum is that
						// string, not a number; on success the server's ResultDesc becomes the
						// toast text.
						if ("1".equals(obj.get("ResultNum"))) {
							Message msg = new Message();
							msg.what = 6;// 修改成功的通用消息码 6
							// text is written before the message is sent, so the handler reads the
							// text that belongs to this result.
							text = obj.optString("ResultDesc");
							mHandler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = 7;// 修改失败
							text = "修改失败";
							mHandler.sendMessage(msg);

						}
					} else {
						Message msg = new Message();
						msg.what = 7;// 修改失败的通用消息码 7
						text = "修改失败";
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 7;// 修改失败的通用消息码 7
					text = "修改失败";
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}
}
