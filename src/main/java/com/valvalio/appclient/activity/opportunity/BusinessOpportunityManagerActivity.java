/*
 * Shows the opportunity menu screen and loads a tracking count for its follow-up entry. The first
 * two rows open the input screen with protype "1" or "2", and the third row opens the follow list.
 * The search button opens the same follow list with the trimmed text as projName. On creation,
 * getData fetches indicators on a worker thread, stores the first element's counts in count, and
 * posts message 1. mhandler then shows that count on the UI thread.
 */
package com.valvalio.appclient.activity.opportunity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.tools.ProgressDialogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class BusinessOpportunityManagerActivity extends JSONWadeActivity {

	LinearLayout linear1,linear2,linear3;
	Button btn;
	EditText edt;
	
	TextView oppfollow;
	/**
	 * Written by the worker thread before message 1 is sent and read by mhandler afterwards. It
	 * stays null until a fetch succeeds.
	 */
	String count;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.business_opportunity_manager_activity);
		linear1=(LinearLayout)findViewById(R.id.linear1);
		linear2=(LinearLayout)findViewById(R.id.linear2);
		linear3=(LinearLayout)findViewById(R.id.linear3);
		edt=(EditText)findViewById(R.id.edt);
		btn=(Button)findViewById(R.id.btn);
		
		oppfollow=(TextView)findViewById(R.id.oppfollow);
		
		getData();
		
		linear1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getApplicationContext(),BusinessOpportunityInputActivity.class);
				intent.putExtra("protype", "1");
				startActivity(intent);
			}
		});
		linear2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getApplicationContext(),BusinessOpportunityInputActivity.class);
				intent.putExtra("protype", "2");
				startActivity(intent);
			}
		});
		linear3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getApplicationContext(),BusinessOpportunityFollowListActivity.class);
				startActivity(intent);
			}
		});
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getApplicationContext(),BusinessOpportunityFollowListActivity.class);
				// Passes an empty string when nothing was typed.
				intent.putExtra("projName", edt.getText().toString().trim());
				startActivity(intent);
			}
		});
	}
	private void getData(){
		new Thread(){
			public void run() {
				String json;
					try {
						// Any exception here, such as a failed request or a body that is not a
						// JSON array, is only printed. No message is sent, so the label keeps its
						// layout text.
						json = getBody("JSONUserArriveServlet?QType=queryTrackingIndicators&managerId="+getManagerId()+"&latnId="+getLatnId()+"&sType=android");
						JSONArray jsonarray=new JSONArray(json);
						// An empty array also sends nothing, so mhandler never runs for this
						// fetch.
						if(jsonarray.length()>0){
							JSONObject jsonobj=jsonarray.getJSONObject(0);
							// optString yields "" when the key is missing, which the handler check
							// skips.
							count=jsonobj.optString("counts");
							Message msg=new Message();
							msg.what=1;
							mhandler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						}
				}
		}.start();
	}
	/**
	 * Created during activity construction on the main thread, so handleMessage runs on the UI
	 * thread and can touch views.
	 */
	Handler mhandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
    		ProgressDialogUtil.dismiss();
    		switch (msg.what) {
			case 1:
				// For example, counts "5" puts 5 in full-width parentheses after the label text.
				if(!"".equals(count)){
					oppfollow.setText("商机跟踪（"+count+"）");
				}
				break;
			default:
				break;
			}
    	}
	};
}
