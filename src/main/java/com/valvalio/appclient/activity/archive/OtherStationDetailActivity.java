/*
 * Lists the managers under a given area and city, fetched from the server, and acts on the one the
 * user taps. searchCustomMessage and searchPerson do their network calls on plain threads and
 * report back only by posting a code to handler. The handler dismisses any progress dialog, then
 * shows a toast, rebuilds the list or leaves the screen. A tap does one of three things: it hands
 * the chosen manager back to the caller, opens the work log for them, or logs in as them through
 * searchPerson. A successful login rewrites the stored login settings before code 16 routes to the
 * next home screen. pageNum, listData and the two selected-manager fields are shared by the tap
 * listener, the worker threads and the handler.
 */
package com.valvalio.appclient.activity.archive;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.activity.maintenance.M_MainMenuActivity;
import com.valvalio.appclient.admin.HomeManagerActivity;
import com.valvalio.appclient.aid.ExitApplication;
import com.valvalio.appclient.aid.ManagerBean;
import com.valvalio.appclient.tools.ApplicationGlobal;
import com.valvalio.appclient.tools.JsonAConUtil;
import com.valvalio.appclient.tools.ProgressDialogUtil;
import com.valvalio.appclient.tools.StringUtil;
import com.valvalio.appclient.tools.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 切换站位
 * 
 */
public class OtherStationDetailActivity extends JSONWadeActivity{

	// 当前获取数据的页数
	private int pageNum = 1;

	private ListView pullDownListView;
	/**
	 * Created on the first page of results and reused afterwards; later pages only notify it,
	 * because their rows are appended to the same listData it holds.
	 */
	private CustomDialog adapter;
	/**
	 * Rows shown by the adapter; filled on a worker thread and read by the click listener by
	 * position.
	 */
	private ArrayList<ManagerBean> listData;
	private JSONArray array;

	private Handler handler;
	private String areaId;// 区域Id

	private String latnId;// 地市Id

	/**
	 * Set on each row tap and read later when code 16 hands them back to the caller or to the work
	 * log screen.
	 */
	private String selectManagerId;
	private String selectManagerName;
	/**
	 * Extra from the launching intent; the value saleFlowSave makes a tap return the chosen
	 * manager instead of logging in as them.
	 */
	private String fromPage;

	/**
	 * When true the screen is titled for visit records, and a tap opens the work log for the
	 * chosen manager instead of switching identity.
	 */
	private Boolean isLog = false;

	private TextView title;

	protected void onCreate(Bundle savedInstanceState) {
		//去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		ExitApplication.getInstance().addActivity(this);
		
		this.setContentView(R.layout.otherstationdetail);
		// getExtras() must be non-null here, so the launcher has to pass at least one extra;
		// areaId and latnId go straight into the station query.
		areaId = this.getIntent().getExtras().getString("areaId");

		latnId = this.getIntent().getExtras().getString("latnId");

		fromPage = this.getIntent().getStringExtra("fromPage");

		isLog = getIntent().getBooleanExtra("isLog", false);
		
		title = (TextView) findViewById(R.id.title);
		if (isLog) {
			title.setText("走访情况");
		}
		
		// Created in onCreate on the main thread, so every message the worker threads post is
		// handled there, where views may be touched. Codes: -1 list query failed, 4 list loaded, 7
		// empty list, 16 selection or identity switch done, -2 switch failed.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// Runs for every code and closes the dialog searchPerson shows; for the list codes
				// there may be none open.
				ProgressDialogUtil.dismiss();
				switch (msg.what) {
				case -1: // 查询岗位异常
					ToastUtil.showShortToast(OtherStationDetailActivity.this,
							"查询岗位异常!");
					break;
				case 4: // 刷新站位
					// Page 1 replaces listData with a new list, so a new adapter must be bound to
					// it; later pages append to the list the adapter already holds, so a notify is
					// enough.
					if (1 == pageNum) {
						adapter = new CustomDialog(OtherStationDetailActivity.this,
								listData, R.drawable.radiobutton, pageNum);
						pullDownListView.setAdapter(adapter);
					} else {
						adapter.setPageNum(pageNum);
						adapter.notifyDataSetChanged();
					}

					break;

				case 7: // 无下级经理
					ToastUtil.showShortToast(
							OtherStationDetailActivity.this, "无下级经理可以切换!");
					break;
				case 16: // 切换站位成功
					Log.d("e", getAreaTypeID());
					// Checked in this order: a saleFlowSave caller always gets the result back,
					// even if the area type or manager checks would also match.
					if ("saleFlowSave".equals(fromPage)) {
						Intent intent = new Intent(
								OtherStationDetailActivity.this,
								SaleFlowSaveActivity.class);
						intent.putExtra("selectManagerId", selectManagerId);
						intent.putExtra("selectManagerName", selectManagerName);
						Log.d("selectmanager=detail=", selectManagerId + "----"
								+ selectManagerName);
						// Result code 1 carries selectManagerId and selectManagerName back to the
						// calling screen.
						setResult(1, intent);
						finish();
					} else if ("27".equals(getAreaTypeID())) {
						Intent intent = new Intent(
								OtherStationDetailActivity.this,
								M_MainMenuActivity.class);
						startActivity(intent);
						finish();
					} else if (isLoginManager()) {
						Intent mIntent = new Intent(
								OtherStationDetailActivity.this,
								HomeManagerActivity.class);
						startActivity(mIntent);
						finish();
					} else {
						Intent intent = new Intent(
								OtherStationDetailActivity.this,
								BranchMainActivity.class);
						startActivity(intent);
						finish();
					}
					break;
				case -2: // 切换岗位异常
					ToastUtil.showShortToast(OtherStationDetailActivity.this,
							"切换岗位异常，请重试!");
					break;
				default:
					break;
				}
			};
		};
		// init must run before the first fetch starts, so the list view and its click listener
		// exist when code 4 binds the adapter.
		init();
		searchCustomMessage();//刷新
	}
 

	@Override
	protected void onResume() {
		super.onResume();

		// When the global shutdown flag is set, this screen finishes itself and ends the process
		// as soon as it comes back to the foreground.
		if (ApplicationGlobal.isFinishing) {
			finish();
			System.exit(0);
		}
	}

	private void init() {
		// 实例化控件
		pullDownListView = (ListView)findViewById(R.id.pullDownListView);
		pullDownListView.setCacheColorHint(Color.TRANSPARENT);

		pullDownListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// A position equal to the list size asks for the next page; pageNum is
						// raised first so the handler takes the append path.
						final int listNum = listData.size();
						if (position == listNum) {// 查询下一页数据
							pageNum++;
							searchCustomMessage();
						} else { // 切换站位
							selectManagerId = listData.get(position)
									.getManagerID();
							selectManagerName = listData.get(position)
									.getManagerName();
							// Skips the login call and posts 16 directly, so the handler's
							// saleFlowSave branch returns the selection through setResult.
							if ("saleFlowSave".equals(fromPage)) {// 选处理人员：不以其身份登录，直接返回
								handler.sendEmptyMessage(16);
							} else if (!isLog) {
								// Logs in as the tapped manager; navigation happens only after the
								// server confirms and the settings are saved.
								searchPerson(listData.get(position)
										.getManagerID());

							} else {
								Intent intent = new Intent(
										OtherStationDetailActivity.this,
										WorkLogMainActivity.class);
								intent.putExtra("selectManagerId",
										selectManagerId);
								intent.putExtra("selectManagerName",
										selectManagerName);
								startActivity(intent);
								finish();
							}
						}

					}
				});
	}

	
	/**
	 * 从后台获取动态的 数据信息
	 */
	public void searchCustomMessage() {
		// pageNum only decides whether the fetched rows replace listData or extend it.
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					String jsonUrl = "JSONData?queryType=QueryStation&areaId="
							+ areaId + "&latnID=" + latnId;
					// getBody is inherited; any exception from it or from parsing the reply
					// becomes code -1.
					String result = getBody(jsonUrl);
					array = new JSONArray(result);
					// An empty array is reported as 7 and leaves listData and the adapter as they
					// were.
					if (array.length() > 0) {
						if (listData == null || 1 == pageNum) {
							listData = new ArrayList<ManagerBean>();
						}
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							ManagerBean bean = new ManagerBean();
							// optString yields an empty string for a missing key, so a row without
							// a name is still listed, blank.
							bean.setManagerID(obj.optString("managerID"));
							bean.setManagerName(obj.optString("managerName"));
							listData.add(bean);
						}
						msg.what = 4;
					} else {
						msg.what = 7;
					}
				} catch (Exception e) {
					msg.what = -1;
				}
				// Sent once on every path, including failure, so the handler always runs and
				// dismisses the dialog.
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 得到手机的IMSI 号
	 * 
	 * @return
	 */
	public String getImsi() {
		TelephonyManager telephonyManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Passed to the login call as the imsi parameter; read on the main thread before the
		// worker starts.
		return telephonyManager.getSubscriberId();
	}

	/**
	 * 查询人员身份
	 */
	public void searchPerson(final String tManagerTypeID) {
		final String imsi = getImsi();
		// Not cancelable; it stays up until the handler receives the -2 or 16 that this thread
		// always posts.
		ProgressDialogUtil.show(this, "获取人员信息，请稍后", false);
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					JSONArray array = new JSONArray();
					PackageManager manager = getPackageManager();

					// With an empty manager ID no parameters are added, and an empty array is
					// posted to JSONLogin.
					if (StringUtil.isNotEmpty(tManagerTypeID)) {
						JSONObject item = new JSONObject();
						item.put("paramName", "managerID");
						item.put("paramValue", tManagerTypeID);
						array.put(item);

						JSONObject item1 = new JSONObject();
						item1.put("paramName", "sType");
						item1.put("paramValue", "Android");
						array.put(item1);

						JSONObject item2 = new JSONObject();
						item2.put("paramName", "sVersion");
						item2.put("paramValue", getVersionName(manager));
						array.put(item2);

						JSONObject item3 = new JSONObject();
						item3.put("paramName", "imsi");
						item3.put("paramValue", imsi);
						array.put(item3);

						JSONObject item4 = new JSONObject();
						item4.put("paramName", "tType");
						item4.put("paramValue", "android");
						array.put(item4);
					}

					String jsonUrl = "JSONLogin";
					// The parent's static two-argument getBody posts the parameter array to
					// JSONLogin.
					String result = OtherStationDetailActivity.getBody(jsonUrl, array);
					JSONArray array_1 = new JSONArray(result);
					if (array_1.length() > 0) {
						// Only a reply of exactly one record counts as success; zero or several
						// records give -2.
						if (array_1.length() == 1) {
							JSONObject obj = array_1.getJSONObject(0);
							String staffCode = obj.optString("staffCode");
							// getString throws when its key is absent, so a reply without
							// managerTypeID, areaName, managerTypeName or managerID ends in -2 and
							// nothing is committed.
							String managerTypeID = obj
									.getString("managerTypeID");
							String pwd = obj.optString("passWord");
							// settings is the parent activity's preferences object; these keys
							// replace the current login so later screens act as the chosen
							// manager.
							SharedPreferences.Editor editor = settings.edit();
							editor.putString("staffCode", staffCode);
							editor.putString("pwd", pwd);
							editor.putString("managerID",
									obj.optString("managerID"));
							editor.putString("managerTypeID", managerTypeID);
							editor.putString("SID", obj.optString("SID"));
							editor.putString("staffID",
									obj.optString("staffID"));
							editor.putString("areaID",
									obj.optString("areaID"));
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
							editor.putString("areaTypeId",
									obj.optString("areaTypeId"));
							editor.putString("ifContract",
									obj.optString("ifContract"));
							editor.putString("sumAreaId",
									obj.optString("sumAreaId"));
							editor.putString("relaMobile",obj.optString("relaMobile"));
							// An absent salesManagerType is stored as an empty string, so the
							// value left by the previous login is overwritten.
							if(obj.has("salesManagerType")){
								editor.putString("salesManagerType",obj.optString("salesManagerType"));
							}else{
								editor.putString("salesManagerType","");
							}

							// Display label: areaName North, managerTypeName Sales and managerID
							// 42 give North_Sales(42).
							String name = obj.getString("areaName") + "_"
									+ obj.getString("managerTypeName") + "("
									+ obj.getString("managerID") + ")";
							editor.putString("managerTypeName0", name);

							// commit writes synchronously, so the values are saved before 16
							// reaches the handler and the next screen reads them.
							editor.commit();
							
							msg.what = 16;
						} else {
							msg.what = -2;
						}
					} else {
						msg.what = -2;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -2;
				}
				handler.sendMessage(msg);
			}
		}.start();

	}

	/**
	 * 
	 *      
	 * 片段框的适配器  
	 *
	 */
	class CustomDialog extends BaseAdapter {
		/**
		 * Holds the activity's listData by reference, so appended rows appear after
		 * notifyDataSetChanged.
		 */
		private ArrayList<ManagerBean> messageList;
		private Context context;
		private Bitmap bitmap;

		public CustomDialog(Context context, ArrayList<ManagerBean> list,
				int imag) {
			this.context = context;
			this.messageList = list;
			// Decoded once per adapter and shared by every row's icon.
			bitmap = BitmapFactory.decodeResource(context.getResources(), imag);
		}

		public CustomDialog(Context context, ArrayList<ManagerBean> list,
				int imag, int pageNum) {
			this.context = context;
			this.messageList = list;
			bitmap = BitmapFactory.decodeResource(context.getResources(), imag);
		}

		public void setPageNum(int pageNum) {

		}

		@Override
		public int getCount() {

			return messageList.size();
		}

		@Override
		public Object getItem(int position) {

			return messageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.customitem, null);
			LinearLayout linearLayout = (LinearLayout) view
					.findViewById(R.id.linearLayout);
			TextView tv = (TextView) view.findViewById(R.id.list_priority_value);
			ImageView iv = (ImageView) view.findViewById(R.id.list_priority_img);

			tv.setText(messageList.get(position)
					.getManagerName());
			iv.setImageBitmap(bitmap);

			// The background depends on the row's place in the list. A single row gets the full
			// border. With three rows, positions 0, 1 and 2 get layout_border_half,
			// layout_border_square and layout_border_half2.
			if (messageList.size() == 1) {
				linearLayout.setBackgroundResource(R.drawable.layout_border);
			} else if (position == 0) {
				linearLayout.setBackgroundResource(R.drawable.layout_border_half);
			} else if (position == messageList.size() - 1) {
				linearLayout
						.setBackgroundResource(R.drawable.layout_border_half2);
			} else {
				linearLayout
						.setBackgroundResource(R.drawable.layout_border_square);
			}
			return view;
		}
	}
}
