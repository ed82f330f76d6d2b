/*
 * Shows a list of managers fetched for an area and lets the user pick one, returning the choice to
 * the calling activity. onCreate reads areaId and latnId from the launching intent, builds a
 * main-thread Handler, wires the list, then calls searchCustomMessage. Its worker thread fills
 * listData from the QueryStation JSON reply and posts a result code to the Handler. The Handler
 * attaches a CustomDialog adapter over the shared listData, or reports an empty or failed query by
 * toast. Tapping a row sets result code 1 with the manager's id and name and closes the screen.
 */
package com.valvalio.appclient.activity.archive;

import android.content.Context;
import android.content.Intent;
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
import com.valvalio.appclient.aid.ExitApplication;
import com.valvalio.appclient.aid.ManagerBean;
import com.valvalio.appclient.tools.ApplicationGlobal;
import com.valvalio.appclient.tools.JsonAConUtil;
import com.valvalio.appclient.tools.ProgressDialogUtil;
import com.valvalio.appclient.tools.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SendStationDetailActivity extends JSONWadeActivity {

	private String areaId;
	private String latnId;
	/**
	 * The last raw reply, written on the worker thread.
	 */
	private JSONArray array;
	private CustomDialog adapter;
	private ListView pullDownListView;
	private String selectManagerId;
	private String selectManagerName;

	/**
	 * Read by both the worker thread and the Handler: when it is 1, the worker starts a fresh
	 * listData and the Handler creates a new adapter instead of refreshing the old one.
	 */
	private int pageNum = 1;
	/**
	 * Shared with the adapter by reference and filled on the worker thread before the result
	 * message is sent, so the Handler sees the complete list.
	 */
	private ArrayList<ManagerBean> listData;

	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before setContentView; asking for it after content is
		// set throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this); // 加入退出队列
		this.setContentView(R.layout.otherstationdetail);
		// The launch intent must carry extras: without them getExtras returns null and the next
		// line throws.
		Bundle bundle = SendStationDetailActivity.this.getIntent().getExtras();
		areaId = bundle.getString("areaId");
		latnId = bundle.getString("latnId");
		
		// Created on the main thread, so messages posted from the worker thread are handled on the
		// UI thread, where the list view may be touched. Codes: 4 means data was loaded, 7 means
		// an empty reply, -1 means the request or parsing failed.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Each outcome closes the progress dialog first, so it does not stay up after a
				// reply.
				ProgressDialogUtil.dismiss();
				switch (msg.what) {
				case 4: // 查询成功
					// On the first page a new adapter wraps listData; otherwise a refresh is
					// enough because the adapter holds the same list object.
					if (1 == pageNum) {
						adapter = new CustomDialog(SendStationDetailActivity.this, listData, R.drawable.radiobutton, pageNum);
						pullDownListView.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
					break;
				case 7:
					ToastUtil.showShortToast(SendStationDetailActivity.this, "无下级经理可以切换!");
					break;
				case -1:
					ToastUtil.showShortToast(SendStationDetailActivity.this, "查询岗位异常!");
					break;
				case -2:
					ToastUtil.showShortToast(SendStationDetailActivity.this,
						"切换岗位异常，请重试!");
					break;
				}
			}
		};
		
		// init must run before the query starts so pullDownListView exists when the Handler sets
		// its adapter.
		init();
		searchCustomMessage();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// ApplicationGlobal.isFinishing is a process-wide flag; when it is set, the screen closes
		// and System.exit ends the whole process, so any activity resumed after an exit request
		// shuts down too.
		if (ApplicationGlobal.isFinishing) {
			this.finish();
			System.exit(0);
		}
	}

	// 初始化布局
	private void init() {
		pullDownListView = (ListView) findViewById(R.id.pullDownListView);
		pullDownListView.setCacheColorHint(Color.TRANSPARENT);
		pullDownListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, // The AdapterView
															// where the click
															// happened
					View arg1, // The view within the AdapterView that was
								// clicked
					int arg2, // The position of the view in the adapter
					long arg3 // The row id of the item that was clicked
			) {
				// QueryStation answers the whole list (no pages), so every row is a manager.
				// 返回所选经理
				selectManagerId = listData.get(arg2).getManagerID();
				selectManagerName = listData.get(arg2).getManagerName();
				Intent intent = new Intent();
				intent.putExtra("selectManagerId", selectManagerId);
				intent.putExtra("selectManagerName", selectManagerName);
				Log.d("selectmanager=query=", selectManagerId + "----" + selectManagerName);
				// Result code 1 with the two extras tells the caller a manager was chosen;
				// pressing back instead leaves the default canceled result with no data.
				SendStationDetailActivity.this.setResult(1, intent);
				SendStationDetailActivity.this.finish();
			}
		});
	}

	public void searchCustomMessage() {
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					// Relative request for the QueryStation query; the parameter is spelled latnID
					// in the URL although the field is latnId.
					String urlname = "JSONData?queryType=QueryStation&areaId=" + areaId
							+ "&latnID="+latnId;
					String dateResult = getBody(urlname);

					// A reply that is not a JSON array, such as an error object or plain text,
					// throws here and becomes code -1.
					array = new JSONArray(dateResult);
					if (array.length() > 0) {
						// A fresh list is created when none exists or on page 1, so a repeated
						// query replaces the rows rather than duplicating them.
						if (listData == null || 1 == pageNum) {
							listData = new ArrayList<ManagerBean>();
						}

						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							ManagerBean bean = new ManagerBean();
							// optString yields an empty string for a missing key, so an incomplete
							// entry still becomes a row instead of failing the query.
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
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Adapter that draws each manager name with one shared icon and picks a border drawable by
	 * position, so the rows look like one rounded block.
	 */
	class CustomDialog extends BaseAdapter {

		private Context context;
		private ArrayList<ManagerBean> messageList;

		private Bitmap bitmap;

		public CustomDialog(Context context, ArrayList<ManagerBean> messageList, int iconResId) {
			this.context = context;
			this.messageList = messageList;
			// The icon is decoded once per adapter and reused for every row.
			this.bitmap = BitmapFactory.decodeResource(this.context.getResources(), iconResId);
		}

		public CustomDialog(Context context, ArrayList<ManagerBean> messageList, int iconResId, int pageNum) {
			this.context = context;
			this.messageList = messageList;
			this.bitmap = BitmapFactory.decodeResource(this.context.getResources(), iconResId);
		}

		@Override
		public int getCount() {
			return this.messageList.size();
		}

		@Override
		public Object getItem(int position) {
			return this.messageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			// A new row view is inflated on every call; convertView is not reused.
			View view = LayoutInflater.from(context).inflate(R.layout.customitem, null);
			LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.linearLayout);
			TextView tv = (TextView) view.findViewById(R.id.list_priority_value);
			ImageView iv = (ImageView) view.findViewById(R.id.list_priority_img);
			tv.setText(this.messageList.get(position).getManagerName());
			iv.setImageBitmap(this.bitmap);
			// Example: with three managers, row 0 gets layout_border_half, row 1 gets
			// layout_border_square and row 2 gets layout_border_half2; a single manager gets the
			// full layout_border.
			if (this.messageList.size() == 1) {
				linearLayout.setBackgroundResource(R.drawable.layout_border);
			} else if (position == 0) {
				linearLayout.setBackgroundResource(R.drawable.layout_border_half);
			} else if (position == this.messageList.size() - 1) {
				linearLayout.setBackgroundResource(R.drawable.layout_border_half2);
			} else {
				linearLayout.setBackgroundResource(R.drawable.layout_border_square);
			}
			return view;
		}

	}

	/**
	 * 获取当前手机的IMSI
	 */
	public String getImsi(){
		// getSubscriberId needs the phone-state permission and may return null when no subscriber
		// identity is available, so callers must handle null.
		TelephonyManager telManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = telManager.getSubscriberId();
		return imsi;
	}
	
}
