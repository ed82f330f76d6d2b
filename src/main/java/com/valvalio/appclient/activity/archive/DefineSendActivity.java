/*
 * Shows a dispatched order's detail rows and transfers the order to another receiving manager. The
 * user picks the manager through `SendRecManagerActivity` and types a reason. Save then posts both
 * on a worker thread. The result comes back through `mHandler`: code 1 sets result 1 and closes
 * the screen, and code 2 only shows a failure toast.
 */
package com.valvalio.appclient.activity.archive;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.tools.StringUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class DefineSendActivity extends JSONWadeActivity implements View.OnClickListener{
	
	private String[] titles;
	private String[] contents;
	private LinearLayout detailLayout;
	private String defineId = "";
	private String listId = "";
	/**
	 * Stays empty until a manager pick returns data, and the save check relies on that empty
	 * value.
	 */
	private String recManagerId = "";
	private TextView tv_want_send_p_select;
	private EditText et_send_reason;
	
	private String objId = "";
	private String recManagerName = "";
	/**
	 * Each message first cancels the progress dialog opened in `subData`. Only code 1 sets result
	 * code 1 for the caller before finishing.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progressDialog.cancel();
			switch (msg.what) {
			case 1:
				Toast.makeText(DefineSendActivity.this, "转派成功!", Toast.LENGTH_LONG).show();
				setResult(1);
				finish();
				break;
			case 2:
				Toast.makeText(DefineSendActivity.this, "转派失败!", Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.define_send_layout);
		
		titles = getIntent().getStringArrayExtra("titles");
		contents = getIntent().getStringArrayExtra("contents");
		defineId = getIntent().getStringExtra("defineId");
		listId = getIntent().getStringExtra("listId");
		
		objId = getIntent().getStringExtra("objId");
		recManagerName = getIntent().getStringExtra("recManagerName");
		
		initView();
	}
	
	
	private void initView(){
		detailLayout = (LinearLayout) findViewById(R.id.content_detail_layout);
		
		
		// Two fixed rows plus one row per title/content pair. The minimum keeps `titles[i - 2]`
		// and `contents[i - 2]` in range for both arrays.
		int size = compareToMin(contents.length,
				titles.length)+2;
		View[] views = new View[size];
		for (int i = 0; i < size; i++) {
			views[i] = LayoutInflater.from(this).inflate(
					R.layout.define_tv_content, null);
			TextView title = (TextView) views[i].findViewById(R.id.tv_title);
			TextView content = (TextView) views[i]
					.findViewById(R.id.tv_content);
			if(i==0){
				title.setText("派单对象");
				content.setText(objId);
			}else if(i==1){
				title.setText("派单经理");
				content.setText(recManagerName);
			}else{
				title.setText(titles[i - 2]);
				content.setText(contents[i - 2]);
			}
			views[i].setId(i);
			detailLayout.addView(views[i]);
		}
		
		
		tv_want_send_p_select = (TextView) findViewById(R.id.tv_want_send_p_select);
		// The selector and the save button share this activity's `onClick`, which tells them apart
		// by view id.
		tv_want_send_p_select.setOnClickListener(this);
		
		et_send_reason = (EditText) findViewById(R.id.et_send_reason);
		
		Button sendBtn = (Button) findViewById(R.id.save);
		sendBtn.setOnClickListener(this);
	}
	
	/**
	 * Returns the smaller of the two counts; when they are equal, `x` is returned.
	 */
	public static int compareToMin(int x,int y) {
		int min = x;
		if(x>y){
			min = y;
		}
    	return min;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1, the manager picker, is handled and `resultCode` is not checked.
		// Null data, such as returning without a pick, keeps the previous selection.
		switch (requestCode) {
		case 1:
			if(data!=null){
				String selectManagerId = data.getStringExtra("selectManagerId");
				String selectManagerName = data.getStringExtra("selectManagerName");
				Log.d("selectmanager=save=", selectManagerId + "----" + selectManagerName);
				
				recManagerId = selectManagerId;
				tv_want_send_p_select.setText(selectManagerName);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_want_send_p_select:
			Intent intent = new Intent(this, SendRecManagerActivity.class);
			startActivityForResult(intent, 1);
			break;
			
		// The manager is checked before the reason; each missing value shows a toast and returns
		// before any request is made.
		case R.id.save:
			
			String desc = et_send_reason.getText().toString();
			if(StringUtil.isEmpty(recManagerId)){
				Toast.makeText(DefineSendActivity.this, "请先选收单经理!", Toast.LENGTH_SHORT).show();
				return;
			}
			if(StringUtil.isEmpty(desc)){
				Toast.makeText(DefineSendActivity.this, "请填写派单原因!", Toast.LENGTH_SHORT).show();
				return;
			}
			
			subData(desc);
			
			break;

		default:
			break;
		}
	}


	/**
	 * Sends the chosen manager, the order's `listId`, the reason passed through `toStringJCE`, and
	 * the current user's `getManagerId()`. Success requires the first object's `ResultNum` to
	 * equal the string "1". An empty array, any other value, or an exception, including the
	 * `JSONException` thrown by `get` when `ResultNum` is missing, sends message 2.
	 */
	private void subData(final String desc) {
		showLoadProgressDialog();
		new Thread() {
			public void run() {
				super.run();
				try {
					String url = "JSONGrid?QType=parttTurnSentDispatch&recManagerId="+recManagerId+"&listId="+listId+"&listDesc="+toStringJCE(desc)+"&managerId="+getManagerId();
					String data = getBody(url);
					Log.e("wolf-------->", "parttTurnSentDispatch data = " + data);
					JSONArray array = new JSONArray(data);
					if (array.length() > 0) {
						JSONObject obj = array.getJSONObject(0);
						if("1".equals(obj.get("ResultNum"))){
							Message msg = new Message();
							msg.what = 1;
							mHandler.sendMessage(msg);
						}else{
							Message msg = new Message();
							msg.what = 2;
							mHandler.sendMessage(msg);
						}
					}else{
						Message msg = new Message();
						msg.what = 2;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 2;
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}


}
