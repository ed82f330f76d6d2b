/*
 * Shows the buildings of one grid as tiles and opens the room view for a chosen building and unit.
 * onCreate reads the grid and service extras from the Intent and builds mHandler. onResume shows
 * the load dialog and calls getData("QGridH"), whose worker thread fetches the building list as
 * JSON and posts it to mHandler with what 1, or with what 2 when the array is empty or anything
 * throws. The handler dismisses the dialog, binds the rows to a SimpleAdapter and installs a click
 * listener that passes the building and every received extra on to FloorRoomActivity.
 */
package com.valvalio.appclient.activity.grid;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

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
 * 楼宇视图
 */
public class FloorViewActivity extends JSONWadeActivity implements
		MenuItem.OnMenuItemClickListener {
	private GridView mGridView;
	private String gridId;
	private String gridName;
	private JSONArray array;
	private JSONObject obj;
	/**
	 * Rows from the latest fetch. It is replaced on the main thread when what 1 arrives, and the
	 * click listener reads it by grid position.
	 */
	private List<Map<String, Object>> list_custInfo;

	private RelativeLayout imageView_search;
	private ImageView iv_search_l;
	private ImageView iv_search_r;
	private LinearLayout iv_search_z;
	private ImageView iv_search_z_c;

	private RelativeLayout imageView_home;
	private ImageView iv_home_l;
	private ImageView iv_home_r;
	private LinearLayout iv_home_z;
	private ImageView iv_home_z_c;

	private RelativeLayout imageView_show;
	private ImageView iv_show_l;
	private ImageView iv_show_r;
	private LinearLayout iv_show_z;
	private ImageView iv_show_z_c;

	private RelativeLayout imageView_more;
	private ImageView iv_set_l;
	private ImageView iv_set_r;
	private LinearLayout iv_set_z;
	private ImageView iv_set_z_c;
	/**
	 * judge, accNbr, servId and servName are only read from the Intent and forwarded unchanged to
	 * FloorRoomActivity.
	 */
	private String judge;
	private String accNbr;
	private String servId;
	private String servName;

	/**
	 * Created in onCreate on the main thread, so its messages are handled there while getData
	 * posts to it from a worker thread.
	 */
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.floorview);

		init();

		initMenu(FloorViewActivity.this, 2);

		gridId = getIntent().getStringExtra("gridId");
		judge = getIntent().getStringExtra("judge");
		servId = getIntent().getStringExtra("servId");
		gridName = getIntent().getStringExtra("gridName");
		accNbr = getIntent().getStringExtra("accNbr");
		servName = getIntent().getStringExtra("servName");

		// Built in onCreate, which runs before onResume starts the first fetch, so the worker
		// thread finds mHandler already set.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Runs before the switch, so both outcomes close the dialog that onResume opened.
				progressDialog.dismiss();
				switch (msg.what) {

				case 1:
					list_custInfo = (List<Map<String, Object>>) msg.obj;
					ArrayList<Map<String, Object>> arrayList = new ArrayList<Map<String, Object>>();
					// The worker thread fills its own list completely and sends it with what 1. Row
					// i of arrayList matches row i of list_custInfo, so a grid position indexes
					// both lists.
					for (int i = 0; i < list_custInfo.size(); i++) {
						Map<String, Object> map = new HashMap<String, Object>();
						// getData stores every key as a string, so these toString calls always
						// find a value.
						map.put("itemImage", R.drawable.myfloor);
						map.put("itemText1", list_custInfo.get(i)
								.get("buildingName").toString());
						map.put("itemText2", list_custInfo.get(i).get("type")
								.toString());
						arrayList.add(map);
					}
					// The from and to arrays pair by index: itemImage goes to gridview_imageview,
					// type (itemText2) goes to gridview_tt and buildingName (itemText1) goes to
					// gridview_tv.
					SimpleAdapter adapter = new SimpleAdapter(
							FloorViewActivity.this, arrayList,
							R.layout.grid_gridview_layout_, new String[] {
									"itemImage", "itemText2", "itemText1" },
							new int[] { R.id.gridview_imageview,
									R.id.gridview_tt, R.id.gridview_tv });
					mGridView.setAdapter(adapter);
					mGridView
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, final int position, long id) {
									// A building with cellType "A" opens directly with cellNo "0".
									// Any other value asks the user to pick a unit first.
									if ("A".equals(list_custInfo.get(position)
											.get("cellType"))) {
										Intent mIntent = new Intent(
												FloorViewActivity.this,
												FloorRoomActivity.class);
										mIntent.putExtra("buildingId",
												list_custInfo.get(position)
														.get("buildingId")
														.toString());
										mIntent.putExtra("buildingName",
												arrayList.get(position)
														.get("itemText1")
														.toString());
										mIntent.putExtra("gridId", gridId);
										mIntent.putExtra("gridName", gridName);
										mIntent.putExtra("judge", judge);
										mIntent.putExtra("servName", servName);
										mIntent.putExtra("accNbr", accNbr);
										mIntent.putExtra("servId", servId);
										mIntent.putExtra("cellNo", "0");
										startActivity(mIntent);
									} else {
										String cellCount = list_custInfo.get(
												position).get("cellCount")
												.toString();
										// cellCount sets the dialog size. For "3", counts becomes
										// {"1单元","2单元","3单元"} and cellNos becomes {"1","2","3"}.
										int count = Integer
												.parseInt(cellCount);
										final String[] counts = new String[count];
										final String[] cellNos = new String[count];
										for (int i = 1; i <= count; i++) {
											counts[i - 1] = new StringBuilder(
													String.valueOf(i)).append(
													"单元").toString();
											cellNos[i - 1] = new StringBuilder(
													String.valueOf(i))
													.toString();
										}
										// which is the index of the tapped label in counts.
										// cellNos[which] is therefore the 1-based unit number, so
										// tapping the second item sends cellNo "2".
										new AlertDialog.Builder(
												FloorViewActivity.this)
												.setTitle("选择单元")
												.setItems(
														counts,
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																Intent mIntent = new Intent(
																		FloorViewActivity.this,
																		FloorRoomActivity.class);
																mIntent.putExtra(
																		"buildingId",
																		list_custInfo
																				.get(position)
																				.get("buildingId")
																				.toString());
																mIntent.putExtra(
																		"buildingName",
																		arrayList
																				.get(position)
																				.get("itemText1")
																				.toString());
																mIntent.putExtra(
																		"gridId",
																		gridId);
																mIntent.putExtra(
																		"gridName",
																		gridName);
																mIntent.putExtra(
																		"judge",
																		judge);
																mIntent.putExtra(
																		"servName",
																		servName);
																mIntent.putExtra(
																		"accNbr",
																		accNbr);
																mIntent.putExtra(
																		"servId",
																		servId);
																mIntent.putExtra(
																		"cellNo",
																		cellNos[which]);
																startActivity(mIntent);
															}
														}).show();
									}
								}
							});
					break;
				// Only shows a toast. Any adapter set by an earlier fetch stays on the grid.
				case 2:
					Toast.makeText(FloorViewActivity.this, "未取到相关数据!",
							Toast.LENGTH_SHORT).show();

					break;
				}
			}
		};
	}

	/**
	 * 初始化
	 */
	public void init() {

		mGridView = (GridView) findViewById(R.id.gridView1);

		imageView_search = (RelativeLayout) findViewById(R.id.iv_search);
		imageView_home = (RelativeLayout) findViewById(R.id.iv_home);
		imageView_show = (RelativeLayout) findViewById(R.id.iv_show);
		imageView_more = (RelativeLayout) findViewById(R.id.iv_more);
	}

	/**
	 * 取数据
	 */
	public void getData(final String QType) {
		// Only "QGridH" is handled. Any other QType ends the thread without sending a message.
		new Thread() {
			public void run() {
				super.run();
				try {
					if ("QGridH".equals(QType)) {
						// A new list is built on every call. Each record needs all six keys,
						// because getString throws for a missing key and the catch below then
						// sends what 2.
						List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
						// The response must parse as a JSON array. Anything else throws in the
						// JSONArray constructor and ends in what 2.
						String body = getBody("JSONGrid?QType=" + QType
								+ "&gridId=" + gridId + "&latnId="
								+ getLatnId());
						JSONArray array = new JSONArray(body);

						if (array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("buildingId", obj
										.getString("buildingId").trim());
								map.put("buildingName", obj
										.getString("buildingName").trim());
								map.put("cellType",
										obj.getString("cellType").trim());
								map.put("cellCount",
										obj.getString("cellCount").trim());
								map.put("CoverType",
										obj.getString("CoverType").trim());
								map.put("type", obj.getString("type").trim());
								list.add(map);

							}

							Message msg = new Message();
							msg.what = 1;
							msg.obj = list;

							mHandler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = 2;

							mHandler.sendMessage(msg);
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
					// Network, parse and missing-key failures all arrive here and are reported the
					// same way as an empty result.
					mHandler.sendEmptyMessage(2);
				}
			};
		}.start();
	}

	/**
	 * Runs on every return to the foreground, so the building list reloads each time.
	 */
	protected void onResume() {
		super.onResume();
		// When ApplicationGlobal.isFinishing is set, the activity finishes and the process exits
		// before any loading starts.
		if (ApplicationGlobal.isFinishing) {
			finish();
			System.exit(0);
		}
		// The dialog opens before the thread starts, so the handler's dismiss always has a dialog
		// to close.
		showLoadProgressDialog();
		getData("QGridH");
	}
}
