/*
 * Shows a searchable list of customers to visit and opens a visit detail screen for the one the
 * user taps. A tap on the search icon stores the typed number, shows the progress dialog and
 * starts getData on a worker thread. That thread queries the archive service with the saved
 * coordinates and the area and manager ids, then fills list_visit. It posts what 1 when rows were
 * found, or what 2 when the reply is empty or the fetch failed. mHandler runs on the main thread,
 * closes the dialog, and then either binds the list with a click listener or shows a toast.
 */
package com.valvalio.appclient.activity.archive;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.aid.ExitApplication;
import com.valvalio.appclient.control.CommonListAdapter3;
import com.valvalio.appclient.tools.ApplicationGlobal;
import com.valvalio.appclient.tools.StringUtil;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VisitMainActivity extends JSONWadeActivity implements
		MenuItem.OnMenuItemClickListener {
	// 底部控件
	private ImageView iv_show_l, iv_show_r, iv_home_l, iv_home_r, iv_set_l,
			iv_set_r, iv_search_l, iv_search_r, iv_show_z_c, iv_home_z_c,
			iv_set_z_c, iv_search_z_c;
	private LinearLayout iv_show_z, iv_home_z, iv_set_z, iv_search_z;
	private RelativeLayout imageView_search, imageView_home, imageView_show,
			imageView_more;

	private CommonListAdapter3 adapter3;
	/**
	 * Both are set only inside the getData worker thread and are overwritten on every search; each
	 * pass of the loop replaces obj with the current row.
	 */
	private JSONArray array;
	private JSONObject obj;
	private EditText s_edit;
	/**
	 * accNbr holds the search box text from the last tap on the search icon, so the request and
	 * the detail screen both use that value rather than the box's current text.
	 */
	private String accNbr, managerId, latnID;
	private String X_Coordinate, Y_Coordinate;
	private ListView lv;
	private ImageView s_iv;
	/**
	 * Replaced with a new list at the start of every fetch on the worker thread, then read on the
	 * main thread by the handler and the item click, which index it by list position.
	 */
	private List<Map<String, Object>> list_visit;
	private Handler mHandler;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.visitmain);

		// Saved coordinates that are missing become empty strings, and these are still sent as
		// empty query values.
		X_Coordinate = settings.getString("X_Coordinate", "");
		Y_Coordinate = settings.getString("Y_Coordinate", "");

		latnID = getLatnId();
		managerId = getManagerId();
		
		init();
		initMenu(this, 2);

		// Created before the search listener is set, so no fetch can post to a null handler; a
		// Handler built on the main thread delivers its messages there, which lets handleMessage
		// touch views.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Every message, failures included, closes the dialog that the search click
				// opened.
				progressDialog.cancel();
				switch (msg.what) {
				case 1:
					adapter3 = new CommonListAdapter3(VisitMainActivity.this,
							list_visit, 1);
					lv.setAdapter(adapter3);
					// 列表点击事件
					lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							adapter3.setSelectItem(position);
							adapter3.notifyDataSetChanged();
							// 跳转到详细信息页面
							Intent mIntent = new Intent(VisitMainActivity.this,
									VisitInfoActivity.class);
							// The date passed on is the device's current day in year-month-day
							// form, formatted at the moment of the tap.
							SimpleDateFormat sDateFormat = new SimpleDateFormat(
									"yyyy-MM-dd");
							Date curDate = new Date(System.currentTimeMillis());//获取当前时间 
							String date = sDateFormat.format(curDate);	
							mIntent.putExtra("date", date);
							mIntent.putExtra("latnId", latnID);
							mIntent.putExtra("accNbr", accNbr);
							mIntent.putExtra("if_Visit", "1");
							mIntent.putExtra("custId", list_visit.get(position)
									.get("custId").toString());
							mIntent.putExtra("custName",
									list_visit.get(position).get("custName")
											.toString());
							startActivity(mIntent);
						}
					});
					break;
				case 2:
					Toast.makeText(VisitMainActivity.this, "未取到相关数据", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		};

		/* 查询 */
		s_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 输入框内容
				accNbr = s_edit.getText().toString();
				// The dialog is shown before the thread starts, and only the handler closes it.
				showLoadProgressDialog();
				getData("QVisit");
			}
		});
	}

	// 获得控件对象
	public void init() {
		lv = (ListView) findViewById(R.id.listView1);
		s_edit = (EditText) findViewById(R.id.s_edit);
		s_iv = (ImageView) findViewById(R.id.s_imageView);
		imageView_search = (RelativeLayout) findViewById(R.id.iv_search);
		imageView_home = (RelativeLayout) findViewById(R.id.iv_home);
		imageView_show = (RelativeLayout) findViewById(R.id.iv_show);
		imageView_more = (RelativeLayout) findViewById(R.id.iv_more);
	}

	// 网络获取数据
	public void getData(final String QType) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					list_visit = new ArrayList<Map<String, Object>>();
					// Only accNbr is URL-encoded; the other values go into the query exactly as
					// stored.
					String url = "JSONArchive?QType=" + QType + "&X_Coordinate="
							+ X_Coordinate + "&Y_Coordinate=" + Y_Coordinate
							+ "&accNbr=" + URLEncoder.encode(accNbr, "UTF-8") + "&latnID=" + latnID
							+ "&managerId=" + managerId;
					String body = getBody(url);
					array = new JSONArray(body);
					if (array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							obj = array.getJSONObject(i);
							Map<String, Object> mapVisit = new HashMap<String, Object>();
							// getString throws if a key is missing. The outer catch then ends the
							// whole fetch and sends message 2.
							mapVisit.put("custName", StringUtil.toNotNullString(obj.getString("custName")).trim());// 商家名称
							mapVisit.put("custAddr", StringUtil.toNotNullString(obj.getString("custAddr")).trim());// 地址
							// A null or empty contact becomes an empty string, so paramValue3
							// below can read linkMan from the map in both cases.
							if (StringUtil.isNotNullOrEmpty(obj.getString("linkMan")))
								mapVisit.put("linkMan", StringUtil.toNotNullString(obj.getString("linkMan")).trim());// 联系人
							else
								mapVisit.put("linkMan", "");// 联系人
							mapVisit.put("custId", StringUtil.toNotNullString(obj.getString("custId")).trim());// 商家Id
							mapVisit.put("custType", StringUtil.toNotNullString(obj.getString("custType")).trim());// 商家类型
							mapVisit.put("paramValue1",StringUtil.toNotNullString(obj.getString("custName")).trim());// 商家名称品牌
							mapVisit.put("paramValue2",StringUtil.toNotNullString(obj.getString("custAddr")).trim());// 地址
							// Joins type and contact with no separator; for example, custType
							// "Shop" and an empty linkMan give "Shop".
							mapVisit.put("paramValue3",StringUtil.toNotNullString(obj.getString("custType") + mapVisit.get("linkMan").toString()).trim());// 商家类型联系人
							list_visit.add(mapVisit);
						}
						// Message 1 goes out only after the loop finishes, so the handler binds a
						// list that holds every returned row.
						Message msg = new Message();
						msg.what = 1;
						mHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 2;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(2);
				}
			}
		}.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When the global exit flag is set, coming back to this screen finishes it and ends the
		// whole process.
		if (ApplicationGlobal.isFinishing) {
			finish();
			System.exit(0);
		}
	}
}
