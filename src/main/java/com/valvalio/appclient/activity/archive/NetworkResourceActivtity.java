/*
 * Loads resource figures for one grid and shows them in a fixed set of labels. onCreate binds the
 * labels, reads the grid ID from the intent and calls getData, which queries the servlet on a
 * worker thread. The worker splits the first record's "value" string into the shared strs field
 * and then posts message 2; the UI-thread handler reads strs and fills each label. Any failure, or
 * a record with too few fields, posts message 1 instead, which only shows a "no data" toast.
 */
package com.valvalio.appclient.activity.archive;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.aid.ExitApplication;
import com.valvalio.appclient.control.CommonListAdapter3;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetworkResourceActivtity extends JSONWadeActivity{
	
	private CommonListAdapter3 Adapter;
	private JSONObject obj;
	private JSONArray array;
	private Map<String, Object> itemProduct;
	private List<Map<String, Object>> listInfo;
	private TextView gridName;
	private TextView grid_type;
	private TextView obd_port;
	private TextView obd_occupied_port;
	private TextView obd_occupied_rate;
	
	private TextView bonu_port;
	private TextView bonu_occupied_port;
	private TextView bonu_occupied_rate;
	
	private TextView dslam_port;
	private TextView dslam_occupied_port;
	private TextView dslam_occupied_rate;
	
	private TextView conu_port;
	private TextView conu_occupied_port;
	private TextView conu_occupied_rate;
	
	private TextView lan_port;
	private TextView lan_occupied_port;
	private TextView lan_occupied_rate;
	
	private String gridId;
	
	private int pageNum = 1; // 当前分页页数
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.network_resource);
		init();
		// Must be read before getData, because the worker thread builds the query from gridId.
		gridId = getIntent().getStringExtra("gridId");
		getData();
	}
	
	private void init(){
		gridName = (TextView)findViewById(R.id.grid_name);
		grid_type = (TextView)findViewById(R.id.grid_type);
		obd_port = (TextView)findViewById(R.id.obd_port);
		obd_occupied_port = (TextView)findViewById(R.id.obd_occupied_port);
		obd_occupied_rate = (TextView)findViewById(R.id.obd_occupied_rate);
		bonu_port = (TextView)findViewById(R.id.bonu_port);
		bonu_occupied_port = (TextView)findViewById(R.id.bonu_occupied_port);
		bonu_occupied_rate = (TextView)findViewById(R.id.bonu_occupied_rate);
		dslam_port = (TextView)findViewById(R.id.dslam_port);
		dslam_occupied_port = (TextView)findViewById(R.id.dslam_occupied_port);
		dslam_occupied_rate = (TextView)findViewById(R.id.dslam_occupied_rate);
		conu_port = (TextView)findViewById(R.id.conu_port);
		conu_occupied_port = (TextView)findViewById(R.id.conu_occupied_port);
		conu_occupied_rate = (TextView)findViewById(R.id.conu_occupied_rate);
		lan_port = (TextView)findViewById(R.id.lan_port);
		lan_occupied_port = (TextView)findViewById(R.id.lan_occupied_port);
		lan_occupied_rate = (TextView)findViewById(R.id.lan_occupied_rate);
	}
	
	private void getData(){
		showLoadProgressDialog();
		new Thread(){
			public void run(){
				super.run();
				try {
					// pageNum is never changed in this class, so every call starts a fresh list.
					listInfo = pageNum == 1 ? new ArrayList<Map<String, Object>>() : listInfo;
							
					String jsonUrl	= "JSONUserChangesServlet?queryType=queryNetworkResource&latnId="+getLatnId()+"&gridId="+gridId;
					String body 	= getBody(jsonUrl);
					array 			= new JSONArray(body);
					// Only the first record is read; an empty array throws here and ends up in the
					// catch, which posts message 1.
					obj	 			= array.getJSONObject(0);
					String str 		=  obj.optString("value");
						
					// A limit of -1 keeps trailing empty fields, so "a,b," gives three elements
					// instead of two and blank trailing values still count toward the length
					// check.
					strs = str.split(",", -1);
					// The handler reads indices up to 20, so fewer than 21 fields is treated the
					// same as no data.
					if (strs.length < 21) {
						mHandler.sendEmptyMessage(1);
						return;
					}
					Message msg = new Message();
					msg.what = 2;
					mHandler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(1);
					}
			}
		}.start();
	}
	
	
	/**
	 * Written by the worker thread before it sends message 2 and read only by the handler when
	 * that message arrives, so the assignment always comes before the read.
	 */
	private String[] strs = null;
	/**
	 * Created during construction on the main thread, so handleMessage runs on the UI thread and
	 * may touch the views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The loading dialog is closed first for every message, whether the load succeeded or
			// failed.
			if(progressDialog != null && progressDialog.isShowing()){
				progressDialog.cancel();
			}
			switch (msg.what) {
			case 1:	
				Toast.makeText(NetworkResourceActivtity.this,"未查到相关数据", Toast.LENGTH_SHORT).show();
				break;
			case 2: 
				Log.d("eee", "-------------------------------");
				// Fields 0 to 3 are not displayed; display starts with the grid name at index 4.
				gridName.setText(strs[4]);
				grid_type.setText(strs[5]);
				obd_port.setText(strs[6]);
				obd_occupied_port.setText(strs[7]);
				obd_occupied_rate.setText(strs[8]);
				bonu_port.setText(strs[9]);
				bonu_occupied_port.setText(strs[10]);
				bonu_occupied_rate.setText(strs[11]);
				dslam_port.setText(strs[12]);
				dslam_occupied_port.setText(strs[13]);
				dslam_occupied_rate.setText(strs[14]);
				conu_port.setText(strs[15]);
				conu_occupied_port.setText(strs[16]);
				conu_occupied_rate.setText(strs[17]);
				lan_port.setText(strs[18]);
				lan_occupied_port.setText(strs[19]);
				lan_occupied_rate.setText(strs[20]);
				
				break;
			default:
				break;
			}
		}
	};
}
