/*
 * Shows how many users are flagged as potential losses in the user's area, and opens
 * WastageUserActivity when that row is tapped. quertNum starts the progress dialog and fetches the
 * count on a worker thread. It stores the count in counts and posts message 1, or 2 for an empty
 * reply, to a Handler that updates the label on the main thread. Errors skip the handler and
 * report through runOnUiThread instead.
 */
package com.valvalio.appclient.activity.archive;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.aid.ExitApplication;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThematicActivity extends JSONWadeActivity {

	private LinearLayout line_thematiclist;
	private TextView tv_thematiclist;
	
	/**
	 * Written on the worker thread before message 1 is sent, and read only when the handler
	 * processes that message.
	 */
	private String counts;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		// Placed after super.onCreate but before setContentView, which is the point by which a
		// window feature has to be requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.thematic_list);
		initView();
		quertNum();
	}
	
	
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog closes on both codes, whether or not data arrived.
			progressDialog.cancel();
			switch (msg.what) { 
			    case 1:
			    	tv_thematiclist.setText("  潜在流失用户" + counts + "个" );
			    	
			    	break;
			    case 2:
			    	//返回的数组为空（长度为0）
			    	Toast.makeText(ThematicActivity.this, "未查到相关数据", Toast.LENGTH_SHORT).show();
			    	break;
			    default:
			    	break;
			}
		}
	};
	
	/*
	 * 查询流失用户数
	 */
	private void quertNum(){
		showLoadProgressDialog();
		new Thread(){
			public void run() {
				super.run();
				try {
					String body = getBody("JSONUserArriveServlet?QType=queryPotentialLossOfUsers&areaId="+getAreaID()+"&sType=android");
					Log.e("wolf-------->", "quertNum data = "+ body);
					JSONArray jsonArray = new JSONArray(body);
					if(jsonArray.length() > 0){
						JSONObject jsonObject = jsonArray.getJSONObject(0);
						// optString returns an empty string when the field is absent, so the label
						// then shows no number.
						counts = jsonObject.optString("counts");
						Message msg=new Message();
						msg.what=1;
						mHandler.sendMessage(msg);
					}else{
						Message msg=new Message();
						msg.what=2;
						mHandler.sendMessage(msg);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					//界面操作需回到主线程
					runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.cancel();
							Toast.makeText(ThematicActivity.this, "数据异常!", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}.start();
		
	}
	
	
	
	private void initView(){
		line_thematiclist = (LinearLayout) findViewById(R.id.line_thematiclist);
		tv_thematiclist = (TextView) findViewById(R.id.tv_thematiclist);
		
		line_thematiclist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ThematicActivity.this, WastageUserActivity.class);
				startActivity(intent);
			}
		});
	}
}
