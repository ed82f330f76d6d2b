/*
 * Lets the user write an evaluation for the item identified by infoId and submit it. onClick
 * rejects empty text; otherwise getSubmit sends the request on a background thread and reports the
 * outcome to mHandler. On the main thread, mHandler either opens the evaluation list for the same
 * infoId and finishes this screen, or shows an error toast.
 */
package com.valvalio.appclient.activity.archive;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 评价
 * 
 * */
public class EvaluationDetailActivity extends JSONWadeActivity implements OnClickListener{ 
	private Button submit;
	private JSONArray array;
	private JSONObject obj;
	private EditText demandDirections;
	private String infoId;
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.evaluation_detail);
		initMenu(this, 2);
		init();

	}
	private void init(){
		infoId = this.getIntent().getStringExtra("infoId");
		submit=(Button)findViewById(R.id.submit);
		demandDirections=(EditText)findViewById(R.id.demandDirections);
		submit.setOnClickListener(this);
	}
	
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.submit:
				// Only empty text is rejected. Text made up only of spaces passes this check and
				// is submitted.
				if(demandDirections.getText()==null||"".equals(demandDirections.getText().toString())){
					Toast.makeText(EvaluationDetailActivity.this, "请输入评价内容", Toast.LENGTH_SHORT).show();
				}else{
					getSubmit();
				}
				
			break;
		}
	}
	private void getSubmit() {
		// The request runs off the main thread, and its outcome reaches the UI only through
		// mHandler.
		new Thread(){
			@Override
			public void run() {
				super.run();
				try {
					// The staff name and the text pass through toStringJCE before going into the
					// query string. infoId and the other values are added unchanged.
					String staffName = toStringJCE(getStaffName());
					String disCont = toStringJCE(demandDirections.getText().toString());
					Log.d(disCont, "-------------------------------------");
					String jsonUrl = "JSONArchive?QType=QInfoDisA&latnId=" + getLatnId()
												+ "&staffId="+getStaffID()
												+ "&staffName="+staffName
												+ "&disCont="+disCont
												+ "&infoId="+infoId;
					String str = getBody(jsonUrl);
					array = new JSONArray(str);
					// Only the first element's ResultNum is read. "1" counts as success and any
					// other value is reported as a network error. If ResultNum is missing, the
					// exception is caught and also reported as a network error.
					obj = array.getJSONObject(0);
					String ResultNum = obj.getString("ResultNum");
					if("1".equals(ResultNum)){
						Message msg = new Message();
						msg.what = 1;
						mHandler.sendMessage(msg);
					}else{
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

	/**
	 * what=1 means success, and what=2 covers both a result other than "1" and any exception. No
	 * progress dialog is shown for this request, so none is closed here.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// On success, the list is reopened for the same infoId and this form is finished,
				// so Back does not return to the submitted form.
				Intent intentt = new Intent(EvaluationDetailActivity.this,EvaluationListActivity.class);
				intentt.putExtra("infoId", infoId);
				startActivity(intentt);
				EvaluationDetailActivity.this.finish();
				Toast.makeText(EvaluationDetailActivity.this, "评价成功", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(EvaluationDetailActivity.this, "获取数据网络发生异常", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	
}
