/*
 * Shows one grid's basic information and links to its detail screens. onCreate reads the grid id
 * and flags from the launching intent, binds the views through inti, and starts getData with a
 * query type chosen by the "backToGridP" extra. getData fetches a JSON array on a worker thread,
 * fills list_custInfo and posts a result code to mHandler. On the main thread, mHandler closes the
 * progress dialog and, for code 1, fills the header views and starts queryHasLowerLevel, which may
 * reveal the floor-view image. The click listeners open further activities and pass gridId, and in
 * most cases latnId and a qType string.
 */
package com.valvalio.appclient.activity.grid;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.activity.archive.EquipmentResourceActivity;
import com.valvalio.appclient.activity.archive.NetworkResourceActivtity;
import com.valvalio.appclient.aid.ExitApplication;
import com.valvalio.appclient.control.CommonListAdapter3;
import com.valvalio.appclient.control.CommonListAdapter4;
import com.valvalio.appclient.tools.ApplicationGlobal;
import com.valvalio.appclient.tools.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 网格信息-网格信息首页
 */
public class GridMsgMainActivity extends JSONWadeActivity {
	private TextView bt_basicInfo;
	private TextView bt_QServiceNum;

	private TextView tv_grid_product_info;// 产品
	private TextView tv_grid_income_info;// 收入
	private TextView tv_grid_Owe;// 欠单
	private TextView tv_grid_client;// 客户预警

	private TextView tv_grid_resource_info;
	private TextView tv_equipment_resource_info;

	private String gridId;
	private String gridName;
	private String latnId;
	private String judge;
	/**
	 * Always 1 in the shown code: it starts at 1, and the basic-info button sets it back to 1.
	 * getData therefore always builds a fresh list.
	 */
	private int pageNum = 1;
	private int imgwhich = 0;
	private TextView gridCode;
	private TextView gridname;
	private TextView gridtype;

	private TextView grid_address_show;
	private TextView grid_manager_show;
	private TextView branch_show;

	/**
	 * Scratch fields written only by the worker thread in getData. The handler reads rows through
	 * list_custInfo and its own local item, not through these.
	 */
	private JSONArray array;
	private JSONObject obj;
	private Map<String, Object> item;
	/**
	 * Replaced by getData when its page is 1, and read by mHandler case 1, which uses only the
	 * first row.
	 */
	private List<Map<String, Object>> list_custInfo;// 服务信息
	private RelativeLayout RelativeLayout_cust_info;
	private CommonListAdapter3 adapter3;

	private RelativeLayout imageView_search;
	private RelativeLayout imageView_home;
	private RelativeLayout imageView_show;
	private RelativeLayout imageView_more;

	private LinearLayout iv_search_z;
	private LinearLayout iv_home_z;
	private LinearLayout iv_show_z;
	private LinearLayout iv_set_z;

	private ImageView iv_search_z_c;
	private ImageView iv_search_l;
	private ImageView iv_search_r;

	private ImageView iv_home_z_c;
	private ImageView iv_home_l;
	private ImageView iv_home_r;

	private ImageView iv_show_z_c;
	private ImageView iv_show_l;
	private ImageView iv_show_r;

	private ImageView iv_set_z_c;
	private ImageView iv_set_l;
	private ImageView iv_set_r;

	private CommonListAdapter4 adapter4;
	private String paramValue;
	private String grid_judge;

	private TextView tv_grid_home;

	private ImageView iv_grid_home;
	/**
	 * Filled from the first row's managerId in mHandler case 1 before queryHasLowerLevel puts it
	 * into its request URL. Until then it stays empty.
	 */
	private String gridManagerId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		// Must run before setContentView; Android rejects a window feature requested after the
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题
		setContentView(R.layout.grid_grid_msg_main);

		// Views must be bound before the branches below hide RelativeLayout_cust_info and before
		// the listeners are attached, or those calls would hit null fields.
		inti();
		initMenu(this, 2);

		gridId = getIntent().getStringExtra("gridId");
		// Taken from the base activity, not from the intent, unlike the other values here.
		latnId = getLatnId();
		judge = getIntent().getStringExtra("judge");
		imgwhich = getIntent().getIntExtra("imgwhich", 0);
		paramValue = getIntent().getStringExtra("paramValue");
		grid_judge = getIntent().getStringExtra("backToGridP");

		// The extra picks the first query. "GridP" and "GridC" highlight their tab, hide the
		// basic-info panel and load QGridP or QGridC. Any other value, including a missing extra
		// (equals on the literal is null-safe), loads QGridMsgById. Codes 3 and 6 only close the
		// dialog in mHandler, so in the first two cases nothing is drawn from the rows.
		if ("GridP".equals(grid_judge)) {
			tv_grid_product_info
					.setBackgroundResource(R.drawable.cust_info_2_02);
			RelativeLayout_cust_info.setVisibility(View.GONE);
			// The dialog is shown before each getData call because mHandler cancels progressDialog
			// on every message, including the error code 0.
			showLoadProgressDialog();
			getData(pageNum, "QGridP");
		} else if ("GridC".equals(grid_judge)) {
			tv_grid_client
					.setBackgroundResource(R.drawable.cust_info_2_02);
			RelativeLayout_cust_info.setVisibility(View.GONE);
			showLoadProgressDialog();
			getData(pageNum, "QGridC");
		} else {
			showLoadProgressDialog();
			getData(pageNum, "QGridMsgById");
		}

		// This listener and the one on iv_grid_home open the same floor view. gridName is only set
		// when getData parses a QGridMsgById row.
		tv_grid_home.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(GridMsgMainActivity.this,
						FloorViewActivity.class);// 界面进入
				mIntent.putExtra("judge", "GridMsg"); // 进入标识
				mIntent.putExtra("gridId", gridId);
				mIntent.putExtra("gridName", gridName);
				startActivity(mIntent);
			}
		});

		iv_grid_home.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(GridMsgMainActivity.this,
						FloorViewActivity.class);// 界面进入
				mIntent.putExtra("judge", "GridMsg"); // 进入标识
				mIntent.putExtra("gridId", gridId);
				mIntent.putExtra("gridName", gridName);
				startActivity(mIntent);
			}
		});

		// 点击标题，调出列表
		bt_basicInfo.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showLoadProgressDialog();
				getData(pageNum, "QGridMsgById");
				RelativeLayout_cust_info.setVisibility(View.VISIBLE);
				pageNum = 1;

			}
		});

		// 点击业务信息，进入业务列表
		bt_QServiceNum.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent mIntent = new Intent(GridMsgMainActivity.this,
						GridBusinessActivity.class);// 界面进入
				mIntent.putExtra("latnId", latnId);
				mIntent.putExtra("gridId", gridId);
				startActivity(mIntent);

			}
		});

		// 跳转产品
		tv_grid_product_info.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(GridMsgMainActivity.this,
						GridExListActivity.class);// 界面进入
				mIntent.putExtra("latnId", latnId);
				mIntent.putExtra("gridId", gridId);
				mIntent.putExtra("qType", "QGridP");
				startActivity(mIntent);

			}
		});

		// 跳转收入
		tv_grid_income_info.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(GridMsgMainActivity.this,
						GridExListActivity.class);// 界面进入
				mIntent.putExtra("latnId", latnId);
				mIntent.putExtra("gridId", gridId);
				mIntent.putExtra("qType", "QGridI");
				startActivity(mIntent);

			}
		});

		// 欠单
		tv_grid_Owe.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(GridMsgMainActivity.this,
						GridExListActivity.class);// 界面进入
				mIntent.putExtra("latnId", latnId);
				mIntent.putExtra("gridId", gridId);
				mIntent.putExtra("qType", "QGridO");
				startActivity(mIntent);

			}
		});

		// 客户预警
		tv_grid_client.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(GridMsgMainActivity.this,
						GridExListActivity.class);// 界面进入
				mIntent.putExtra("latnId", latnId);
				mIntent.putExtra("gridId", gridId);
				mIntent.putExtra("qType", "QGridC");
				startActivity(mIntent);

			}
		});

		// 设备资源
		tv_equipment_resource_info.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(GridMsgMainActivity.this,
						EquipmentResourceActivity.class);// 界面进入
				mIntent.putExtra("gridId", gridId);
				startActivity(mIntent);

			}
		});

		// 资源情况
		tv_grid_resource_info.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(GridMsgMainActivity.this,
						NetworkResourceActivtity.class);// 界面进入
				mIntent.putExtra("gridId", gridId);
				startActivity(mIntent);

			}
		});
	}

	/**
	 * Called from mHandler case 1 after gridManagerId is set. It runs getBody on a new thread and
	 * asks for queryNewBuildingView with the manager, area and latn ids. If the reply array has at
	 * least one entry, iv_grid_home is shown. Bad JSON or a failed request is only printed, and
	 * the image keeps its current visibility.
	 */
	private void queryHasLowerLevel() {

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// 1024 is only the initial capacity; the buffer grows if the URL is longer.
					StringBuffer urlBuffer = new StringBuffer(1024);
					urlBuffer.append("JSONUserArriveServlet")
							.append("?QType=").append("queryNewBuildingView")
							.append("&managerId=").append(gridManagerId)
							.append("&areaId=").append(getAreaID())
							.append("&latnId=").append(latnId)
							.append("&sType=").append("android");
					String body = getBody(urlBuffer.toString());
					Log.e("wolf-------->", "MyMapAddsActivity queryHasLowerLevel = "
							+ body);

					JSONArray array = new JSONArray(body);
					if (array.length() > 0) {
						// The view is changed through runOnUiThread because this code runs on the
						// worker thread, and Android views may only be touched on the main thread.
						runOnUiThread(() -> iv_grid_home.setVisibility(View.VISIBLE));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Must be called after setContentView, since findViewById searches the inflated layout. Each
	 * cast assumes the id has that widget type in grid_grid_msg_main.
	 */
	public void inti() {
		bt_basicInfo = (TextView) findViewById(R.id.button_basicInfo);
		bt_QServiceNum = (TextView) findViewById(R.id.button_QServiceNum);
		tv_grid_product_info = (TextView) findViewById(R.id.tv_grid_product_info);
		tv_grid_income_info = (TextView) findViewById(R.id.tv_grid_income_info);
		tv_grid_Owe = (TextView) findViewById(R.id.tv_grid_Owe);
		tv_grid_client = (TextView) findViewById(R.id.tv_grid_client);

		tv_grid_resource_info = (TextView) findViewById(R.id.tv_grid_resource_info);
		tv_equipment_resource_info = (TextView) findViewById(R.id.tv_equipment_resource_info);

		gridCode = (TextView) findViewById(R.id.gridCode);
		gridname = (TextView) findViewById(R.id.gridname);
		gridtype = (TextView) findViewById(R.id.gridtype);

		grid_address_show = (TextView) findViewById(R.id.grid_address_show);
		grid_manager_show = (TextView) findViewById(R.id.grid_manager_show);
		branch_show = (TextView) findViewById(R.id.branch_show);

		tv_grid_home = (TextView) findViewById(R.id.tv_grid_home);

		iv_grid_home = (ImageView) findViewById(R.id.iv_grid_home);

		imageView_search = (RelativeLayout) findViewById(R.id.iv_search);
		imageView_home = (RelativeLayout) findViewById(R.id.iv_home);
		imageView_show = (RelativeLayout) findViewById(R.id.iv_show);
		imageView_more = (RelativeLayout) findViewById(R.id.iv_more);

		RelativeLayout_cust_info = (RelativeLayout) findViewById(R.id.RelativeLayout_cust_info);

	}

	/**
	 * Starts a new thread on each call and branches on QType. Each branch requests JSONGrid with
	 * latnId and the trimmed gridId, turns each array element into a map in list_custInfo, and
	 * posts one code: QGridMsgById 1, QGridS 2, QGridP 3, QGridI 4, QGridO 5, QGridC 6. An empty
	 * array, an unknown QType or any exception posts 0. For example, a body of "[]" gives length
	 * 0, so code 0 is sent and mHandler shows the no-data toast.
	 */
	public void getData(final int pageNum, final String QType) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					// Page 1 starts an empty list. Any other page keeps the existing list, so new
					// rows are appended to it.
					if (pageNum == 1) {
						list_custInfo = new ArrayList<Map<String, Object>>();
					} else {
						list_custInfo = list_custInfo;
					}
					if ("QGridMsgById".equals(QType)) {
						String body = getBody("JSONGrid?QType=" + QType
								+ "&latnId=" + latnId + "&gridId="
								+ StringUtil.trim(gridId));
						array = new JSONArray(body);
						if (array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								obj = array.getJSONObject(i);
								item = new HashMap<String, Object>();
								// org.json's get throws JSONException for a missing key. A row
								// without any of these fields aborts the whole fetch into the
								// catch below, which posts 0.
								item.put("gridId", obj.get("gridId").toString());
								item.put("gridCode", obj.get("gridCode")
										.toString());
								item.put("gridName", obj.get("gridName")
										.toString());
								item.put("gridAddr", obj.get("gridAddr")
										.toString());
								item.put("gridManager",
										obj.get("gridManager").toString());
								item.put("gridTypeName", obj
										.get("gridTypeName").toString());
								item.put("managerId", obj.get("managerId")
										.toString().trim());
								item.put("areaId", obj.get("areaId").toString().trim());
								// Overwritten for each row, so with several rows the last gridName
								// wins. The floor-view listeners in onCreate read it.
								gridName = obj.get("gridName").toString();

								String branchName = obj.get("branchName")
										.toString().trim();
								branchName = StringUtil
										.toNotNullString(branchName);// 经营单位
								item.put("branchName", branchName);
								list_custInfo.add(item);
							}
							// The message is posted only after the loop, so the handler sees the
							// list with all rows added.
							Message msg = new Message();
							msg.what = 1;
							mHandler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = 0;
							mHandler.sendMessage(msg);
						}
						// 网格概况
					} else if ("QGridS".equals(QType)) {
						String body = getBody("JSONGrid?QType=" + QType
								+ "&latnId=" + latnId + "&gridId="
								+ StringUtil.trim(gridId));
						array = new JSONArray(body);
						if (array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								obj = array.getJSONObject(i);
								item = new HashMap<String, Object>();
								item.put("gridId", StringUtil.toZeroString(obj
										.get("gridId").toString()));
								item.put("custNum", StringUtil.toZeroString(obj
										.get("custNum").toString()));
								item.put("servNum", StringUtil.toZeroString(obj
										.get("servNum").toString()));
								item.put("houseNum", StringUtil
										.toZeroString(obj.get("houseNum")
												.toString()));
								item.put("servInHNum", StringUtil
										.toZeroString(obj.get("servInHNum")
												.toString()));
								item.put("dianxNum", StringUtil
										.toZeroString(obj.get("dianxNum")
												.toString()));
								item.put("gridFee", StringUtil
										.toZeroString(obj.get("gridFee")
												.toString()));
								item.put("gridOwe", StringUtil
										.toZeroString(obj.get("gridOwe")
												.toString()));
								list_custInfo.add(item);
							}
							Message msg = new Message();
							msg.what = 2;
							mHandler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = 0;
							mHandler.sendMessage(msg);
						}
						// 产品信息
					} else if ("QGridP".equals(QType)) {
						// Only the four list query types send pageNum. QGridMsgById and QGridS
						// request without it.
						String body = getBody("JSONGrid?QType=" + QType
								+ "&latnId=" + latnId + "&pageNum=" + pageNum
								+ "&gridId=" + StringUtil.trim(gridId));
						array = new JSONArray(body);
						if (array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								obj = array.getJSONObject(i);
								item = new HashMap<String, Object>();
								// Product rows are stored under generic keys: paramValue1 holds
								// servName, paramValue2 accNbr and paramValue3 servAddr, each
								// passed through StringUtil.toZeroString.
								item.put("servID", StringUtil.toZeroString(obj
										.get("servID").toString()));
								item.put("paramValue1", StringUtil
										.toZeroString(obj.get("servName")
												.toString()));
								item.put("paramValue2", StringUtil
										.toZeroString(obj.get("accNbr")
												.toString()));
								item.put("paramValue3", StringUtil
										.toZeroString(obj.get("servAddr")
												.toString()));
								list_custInfo.add(item);
							}
							Message msg = new Message();
							msg.what = 3;
							mHandler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = 0;
							mHandler.sendMessage(msg);
						}
						// 收入信息
					} else if ("QGridI".equals(QType)) {
						String body = getBody("JSONGrid?QType=" + QType
								+ "&latnId=" + latnId + "&pageNum=" + pageNum
								+ "&gridId=" + StringUtil.trim(gridId));
						array = new JSONArray(body);
						if (array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								obj = array.getJSONObject(i);
								item = new HashMap<String, Object>();
								// Income rows are stored as ready-made display strings. For
								// example, a fee of 120 becomes "  总收入 120元".
								item.put("paramValue1", "  总收入 "
										+ obj.get("fee").toString() + "元");
								item.put("paramValue2", "  清单级收入 "
										+ obj.get("fee_Qingdan").toString()
										+ "元");
								item.put("paramValue3", "  市政企收入 "
										+ obj.get("fee_Shizhengqi").toString()
										+ "元");
								item.put("paramValue4",
										"  账期"
												+ obj.get("chargeDate")
														.toString());
								list_custInfo.add(item);
							}
							Message msg = new Message();
							msg.what = 4;
							mHandler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = 0;
							mHandler.sendMessage(msg);
						}
						// 欠单信息
					} else if ("QGridO".equals(QType)) {
						String body = getBody("JSONGrid?QType=" + QType
								+ "&latnId=" + latnId + "&pageNum=" + pageNum
								+ "&gridId=" + StringUtil.trim(gridId));
						array = new JSONArray(body);
						if (array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								obj = array.getJSONObject(i);
								item = new HashMap<String, Object>();
								// Arrears rows follow the same pattern. For example, charge 35 and
								// exChange 2 give "  欠费 35元" and "  滞纳2元".
								item.put("paramValue1",
										"  欠费 "
												+ obj.get("charge").toString()
												+ "元");
								item.put("paramValue2", "  滞纳"
										+ obj.get("exChange").toString() + "元");
								item.put("paramValue3",
										"  账期"
												+ obj.get("chargeDate")
														.toString());
								list_custInfo.add(item);
							}
							Message msg = new Message();
							msg.what = 5;
							mHandler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = 0;
							mHandler.sendMessage(msg);
						}
						// 客户预警
					} else if ("QGridC".equals(QType)) {
						String body = getBody("JSONGrid?QType=" + QType
								+ "&latnId=" + latnId + "&pageNum=" + pageNum
								+ "&gridId=" + StringUtil.trim(gridId));
						array = new JSONArray(body);
						if (array.length() > 0) {
							// As in the other branches, an empty array posts 0.
							for (int i = 0; i < array.length(); i++) {
								obj = array.getJSONObject(i);
								item = new HashMap<String, Object>();
								item.put("paramValue1",
										obj.getString("custName"));
								item.put("paramValue2",
										obj.getString("custAddr"));
								// org.json getString throws when a key is absent. One row missing
								// any field aborts the whole fetch through the catch below, which
								// posts 0.
								if (StringUtil.isNotNullOrEmpty(obj
										.getString("linkMan"))) {
									// With a contact the third line reads "[type]联系方式：contact".
									// With an empty contact it is just "[type]". custType is read
									// with getString in both cases, so a row missing it aborts the
									// fetch.
									item.put("paramValue3",
											"["
													+ obj.getString("custType")
													+ "]" + "联系方式："
													+ obj.getString("linkMan"));
								} else {
									item.put("paramValue3", "["
											+ obj.getString("custType") + "]");
								}
								item.put("custId", obj.getString("custId"));
								list_custInfo.add(item);
							}
							Message msg = new Message();
							msg.what = 6;
							mHandler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = 0;
							mHandler.sendMessage(msg);
						}
					} else {
						// An unrecognised QType still posts 0, so the progress dialog shown by the
						// caller is closed.
						Message msg = new Message();
						msg.what = 0;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Sending 0 here is what closes the dialog after a network or parse failure.
					// Without it the dialog would stay on screen.
					mHandler.sendEmptyMessage(0);
				}
			}
		};
		thread.start();

	}

	/**
	 * Runs on the main thread and dismisses the progress dialog for every message. Only 0 (no
	 * data, shows a toast) and 1 (basic grid info) change the screen; 2 to 6 only close the
	 * dialog. If getData throws, 0 is sent so the dialog closes.
	 */
	public Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progressDialog.cancel();
			switch (msg.what) {
			case 0:
				Toast.makeText(GridMsgMainActivity.this, "未查到相关数据",
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// The size check skips drawing when the list is empty, although code 1 is only
				// posted after at least one row was added.
				if (list_custInfo.size() > 0) {
					Map<String, Object> item = list_custInfo.get(0);

					// Set before queryHasLowerLevel because that thread reads this field when it
					// builds its URL.
					gridManagerId = item.get("managerId").toString();
					queryHasLowerLevel();

					gridCode.setText(item.get("gridCode").toString());
					gridname.setText(item.get("gridName").toString());
					gridtype.setText(item.get("gridTypeName").toString());

					grid_address_show.setText(item.get("gridAddr").toString());
					grid_manager_show.setText(item.get("gridManager")
							.toString());
					branch_show.setText(item.get("branchName").toString());

					// 如果是同一地域，则可查看楼宇信息
					if (getAreaID().equals(item.get("areaId").toString())) {
						Log.e("wolf-------->", "getAreaID() = " + getAreaID());
						tv_grid_home.setVisibility(View.VISIBLE);
						iv_grid_home.setVisibility(View.VISIBLE);
					}

				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// When the global isFinishing flag is set, coming back to this screen finishes it and ends
		// the whole process with System.exit(0).
		if(ApplicationGlobal.isFinishing){
			GridMsgMainActivity.this.finish();
			System.exit(0);
		}
	}
	
}
