/*
 * Records one follow-up step for a sales list entry. onCreate reads the plan, instance, list, flow
 * and object ids from the launching Intent. It then starts five background threads; each fetches a
 * JSON array with getBody, fills parallel id and name lists, and posts a numbered message to
 * mHandler, which binds the matching spinner adapter on the main thread. Picking a cause refills
 * the method spinner, and picking a result with state "R0A" reveals the next-flow and handler
 * rows. Submit checks the selections, sends them in one request, and closes the screen when the
 * reply's returnCode is "0".
 */
package com.valvalio.appclient.activity.archive;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.tools.DesUtils;
import com.valvalio.appclient.tools.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Relies on inherited members used here but defined in the parent: getBody, getLatnId,
 * getManagerId, showLoadProgressDialog, progressDialog and initMenu.
 */
public class SaleFlowSaveActivity extends JSONWadeActivity {
	
	private Spinner spCause;
	private Spinner spMethod;
	private Spinner spResult;
	private Spinner spNextFlow;
	private Spinner spFeedback;
	private EditText etDealManager;
	private EditText etDetail;
	private TextView tvSubmit;
	private RelativeLayout rl_nextflow;
	private RelativeLayout rl_dealmanager;
	private ImageView iv_selectmanager;
	
	private String planId;//方案id  
	private String planInstId;//实例id  
	private String listId;//名单id  
	private String currentFlowId;//当前流程id  
	private String objectId;
	/**
	 * Starts as "" in init. It is filled either by the server default (message 6) or by the picker
	 * result in onActivityResult. save requires it only while the next-flow row is visible.
	 */
	private String dealManagerId;
	private String dealManagerName;
	
	/**
	 * Each id list and its name list are filled together row by row, so a spinner position indexes
	 * both. For example, position 2 in causeNameList names the id at causeIdList index 2.
	 */
	private List<String> causeIdList;
	private List<String> causeNameList;
	private List<String> methodIdList;
	private List<String> methodNameList;
	private List<String> resultIdList;
	private List<String> resultNameList;
	/**
	 * Filled alongside resultIdList and resultNameList. The state at the selected result position
	 * controls the extra rows and is sent as salesState.
	 */
	private List<String> resultStateList;
	private List<String> retInfoIdList;
	private List<String> retInfoList;
	private List<String> flowIdList;
	private List<String> flowNameList;
	
	/**
	 * Kept after loading so the cause listener can rescan all cause/method rows whenever the cause
	 * changes.
	 */
	private JSONArray causeMethodArray;
	private JSONArray resultArray;
	private JSONArray retInfoArray;
	private JSONArray flowArray;
	private JSONArray dealManagerArray;
	private JSONArray saveArray;
	
	private JSONObject causeMethodObj;
	private JSONObject resultObj;
	private JSONObject retInfoObj;
	private JSONObject flowObj;
	private JSONObject dealManagerObj;
	private JSONObject saveObj;
	
	private ArrayAdapter causeAdapter;
	private ArrayAdapter methodAdapter;
	private ArrayAdapter resultAdapter;
	private ArrayAdapter retInfoAdapter;
	private ArrayAdapter flowAdapter;
	
	/**
	 * Runs on the thread that created the activity, so spinners are touched only here. Codes 1 to
	 * 5 bind adapters, 6 applies the default handler, and 7 handles the save reply.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Cancelled for every message, so the loading dialog closes on whichever reply arrives
			// first, not after all five fetches.
			progressDialog.cancel();
			// Code 10, sent for empty or failed replies, has no case of its own and only gets the
			// dialog cancel above.
			switch (msg.what) {
			case 1:
				spCause.setAdapter(causeAdapter);
				break;
			case 2:
				spMethod.setAdapter(methodAdapter);
				break;
			case 3:
				spResult.setAdapter(resultAdapter);
				break;
			case 4:
				spFeedback.setAdapter(retInfoAdapter);
				break;
			case 5:
				spNextFlow.setAdapter(flowAdapter);
				break;
			case 6:
				// The default is applied only when no handler has been picked yet.
				if(StringUtil.isEmpty(dealManagerId)){
					dealManagerId = dealManagerObj.optString("MANAGER_ID");
					dealManagerName = dealManagerObj.optString("STAFF_NAME");
					etDealManager.setText(dealManagerName);
				}
				break;
			case 7:
				// The toast below still shows returnValue on success, after finish has been
				// requested.
				if("0".equals(saveObj.optString("returnCode"))){
					finish();
				}
				Toast.makeText(SaleFlowSaveActivity.this, saveObj.optString("returnValue"), Toast.LENGTH_SHORT).show();
				break;	
			default:
				break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init must run before the fetches, because the threads add to the lists and adapters it
		// creates.
		setContentView(R.layout.sale_flow_save);
		init();
		initMenu(this,2);
		showLoadProgressDialog();
		getCauseAndMethod();
		getSalesResult();
		getSalesResultInfo();
		getNextFlow();
		getNextDealManager();
	}
	
	public void init(){
		planId = getIntent().getStringExtra("planId");
		planInstId = getIntent().getStringExtra("planInstId");
		listId = getIntent().getStringExtra("listId");
		currentFlowId = getIntent().getStringExtra("currentFlowId");
		objectId = getIntent().getStringExtra("objectId");
		causeIdList = new ArrayList<String>();
		causeNameList = new ArrayList<String>();
		methodIdList = new ArrayList<String>();
		methodNameList = new ArrayList<String>();
		resultIdList = new ArrayList<String>();
		resultNameList = new ArrayList<String>();
		resultStateList = new ArrayList<String>();
		retInfoIdList = new ArrayList<String>();
		retInfoList = new ArrayList<String>();
		flowIdList = new ArrayList<String>();
		flowNameList = new ArrayList<String>();
		dealManagerId = "";
		dealManagerName = "";
		// Each adapter wraps its list directly, so rows added by a thread appear once the handler
		// sets the adapter on its spinner.
		causeAdapter = new ArrayAdapter(this,android.R.layout.simple_spinner_item,causeNameList);
		methodAdapter = new ArrayAdapter(this,android.R.layout.simple_spinner_item,methodNameList);
		resultAdapter = new ArrayAdapter(this,android.R.layout.simple_spinner_item,resultNameList);
		retInfoAdapter = new ArrayAdapter(this,android.R.layout.simple_spinner_item,retInfoList);
		flowAdapter = new ArrayAdapter(this,android.R.layout.simple_spinner_item,flowNameList);
		spCause = (Spinner) findViewById(R.id.sp_cause);
		spMethod = (Spinner) findViewById(R.id.sp_method);
		spResult = (Spinner) findViewById(R.id.sp_result);
		spNextFlow = (Spinner) findViewById(R.id.sp_nextflow);
		spFeedback = (Spinner) findViewById(R.id.sp_feedback);
		etDealManager = (EditText) findViewById(R.id.et_dealmanager);
		etDetail = (EditText) findViewById(R.id.et_detail);
		tvSubmit = (TextView) findViewById(R.id.button_submit);
		rl_nextflow = (RelativeLayout) findViewById(R.id.rl_nextflow);
		rl_dealmanager = (RelativeLayout) findViewById(R.id.rl_dealmanager);
		iv_selectmanager = (ImageView) findViewById(R.id.iv_selectmanager);
		// Setting the cause adapter triggers a selection of the first item, which in turn fills
		// the method spinner through this listener.
		spCause.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				try{
					// arg2 is the selected position. Because of the parallel lists, it picks the
					// matching cause id.
					String causeId = causeIdList.get(arg2);
					// methods belong to the selected cause only
					methodIdList.clear();
					methodNameList.clear();
					for (int i = 0; i < causeMethodArray.length(); i++) {
						causeMethodObj = causeMethodArray.getJSONObject(i);
						if(causeId.equals(causeMethodObj.optString("cause_id"))){
							methodIdList.add(causeMethodObj.optString("method_id"));
							methodNameList.add(causeMethodObj.optString("method_desc"));
						}
					}
					// Rebinding the method adapter on the main thread refreshes the spinner with
					// the new rows.
					Message msg = new Message();
					msg.what = 2;
					mHandler.sendMessage(msg);
				}catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				methodIdList.clear();
				methodNameList.clear();
				Message msg = new Message();
				msg.what = 2;
				mHandler.sendMessage(msg);
			}
		});
		
		tvSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		
		// Shows the next-flow and handler rows only for state "R0A". save tests that same
		// visibility to decide whether those two fields are required.
		spResult.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				if("R0A".equals(resultStateList.get(arg2))){
					rl_nextflow.setVisibility(View.VISIBLE);
					rl_dealmanager.setVisibility(View.VISIBLE);
				}else{
					rl_nextflow.setVisibility(View.GONE);
					rl_dealmanager.setVisibility(View.GONE);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				rl_nextflow.setVisibility(View.GONE);
				rl_dealmanager.setVisibility(View.GONE);
			}
		});
		// Opens the handler picker with request code 1, which onActivityResult matches.
		iv_selectmanager.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SaleFlowSaveActivity.this,OtherStationActivity.class);
				intent.putExtra("fromPage", "saleFlowSave");
				startActivityForResult(intent, 1);
			}
		});
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("requestCode==resultCode==",requestCode+"=="+resultCode);
		switch (requestCode) {
		case 1:
			if(data != null){
				String selectManagerId = data.getStringExtra("selectManagerId");
				String selectManagerName = data.getStringExtra("selectManagerName");
				Log.d("selectmanager=save=",selectManagerId+"----"+selectManagerName);
				// Once set, a later default from message 6 no longer overwrites this choice,
				// because that case runs only while the id is empty.
				dealManagerId = selectManagerId;
				etDealManager.setText(selectManagerName);
			}
			break;

		default:
			break;
		}
	}
	
	public void getCauseAndMethod(){
		new Thread(){
			@Override
			public void run() {
				super.run();
				try {
					// Cause and method rows come back joined, one row per cause/method pair.
					String body = getBody("IMCss?sqlName=queryCauseAndMethod&latnId="+getLatnId()+"&currentFlowId="+currentFlowId);
					Log.d("body", body);
					causeMethodArray = new JSONArray(body);
					if(causeMethodArray.length()>0){
						String cause_id = "";
						for (int i = 0; i < causeMethodArray.length(); i++) {
							causeMethodObj = causeMethodArray.getJSONObject(i);
							// A cause is added only when its id differs from the previous row's,
							// so repeats collapse only when adjacent. For example, ids A, A, B
							// give A, B, but A, B, A give A, B, A.
							if(!(cause_id).equals(causeMethodObj.optString("cause_id"))){
								cause_id = causeMethodObj.optString("cause_id");
								causeIdList.add(causeMethodObj.optString("cause_id"));
								causeNameList.add(causeMethodObj.optString("cause_desc"));
							}
						}
						Message msg = new Message();
						msg.what = 1;
						mHandler.sendMessage(msg);
					}else{
						Message msg = new Message();
						msg.what = 10;
						mHandler.sendMessage(msg);
					}
				}catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 10;
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}
	
	/**
	 * Unlike getCauseAndMethod, an exception here posts no message. The dialog then depends on
	 * another fetch's reply to close.
	 */
	public void getSalesResult(){
		new Thread(){
			@Override
			public void run() {
				super.run();
				try {
					String body = getBody("IMCss?sqlName=querySalesResult&latnId="+getLatnId()+"&currentFlowId="+currentFlowId);
					Log.d("body", body);
					resultArray = new JSONArray(body);
					if(resultArray.length()>0){
						for (int i = 0; i < resultArray.length(); i++) {
							resultObj = resultArray.getJSONObject(i);
							resultIdList.add(resultObj.optString("RESULT_ID"));
							resultStateList.add(resultObj.optString("SALES_STATE"));
							resultNameList.add(resultObj.optString("EXPLAIN"));
						}
						Message msg = new Message();
						msg.what = 3;
						mHandler.sendMessage(msg);
					}else{
						Message msg = new Message();
						msg.what = 10;
						mHandler.sendMessage(msg);
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	public void getSalesResultInfo(){
		new Thread(){
			@Override
			public void run() {
				super.run();
				try {
					// Feedback info and next flows are keyed by planId rather than by
					// currentFlowId.
					String body = getBody("IMCss?sqlName=querytSalesResultInfo&latnId="+getLatnId()+"&planId="+planId);
					Log.d("body", body);
					retInfoArray = new JSONArray(body);
					if(retInfoArray.length()>0){
						for (int i = 0; i < retInfoArray.length(); i++) {
							retInfoObj = retInfoArray.getJSONObject(i);
							retInfoIdList.add(retInfoObj.optString("RET_INFO_ID"));
							retInfoList.add(retInfoObj.optString("INFO_DETAIL"));
						}
						Message msg = new Message();
						msg.what = 4;
						mHandler.sendMessage(msg);
					}else{
						Message msg = new Message();
						msg.what = 10;
						mHandler.sendMessage(msg);
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	public void getNextFlow(){
		new Thread(){
			@Override
			public void run() {
				super.run();
				try {
					String body = getBody("IMCss?sqlName=querytNextFlow&latnId="+getLatnId()+"&planId="+planId);
					Log.d("body", body);
					flowArray = new JSONArray(body);
					if(flowArray.length()>0){
						for (int i = 0; i < flowArray.length(); i++) {
							flowObj = flowArray.getJSONObject(i);
							flowIdList.add(flowObj.optString("FLOW_ID"));
							flowNameList.add(flowObj.optString("FLOW_NAME"));
						}
						Message msg = new Message();
						msg.what = 5;
						mHandler.sendMessage(msg);
					}else{
						Message msg = new Message();
						msg.what = 10;
						mHandler.sendMessage(msg);
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	/**
	 * Only the first returned row is used as the suggested handler. It is applied in message 6 if
	 * none has been chosen yet.
	 */
	public void getNextDealManager(){
		new Thread(){
			@Override
			public void run() {
				super.run();
				try {
					String body = getBody("IMCss?sqlName=queryNextDealManager&latnId="+getLatnId()+"&planId="+planId
							+"&objectId="+objectId+"&planInstId="+planInstId);
					Log.d("body", body);
					dealManagerArray = new JSONArray(body);
					if(dealManagerArray.length()>0){
						dealManagerObj = dealManagerArray.getJSONObject(0);
						Message msg = new Message();
						msg.what = 6;
						mHandler.sendMessage(msg);
					}else{
						Message msg = new Message();
						msg.what = 10;
						mHandler.sendMessage(msg);
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	/**
	 * Validates in a fixed order: cause, method, result, then next flow and handler only when the
	 * extra rows are shown. The first missing field produces a toast and stops the submit.
	 */
	public void save(){
		// Each id is read at the spinner's current position. An empty list yields "", which the
		// checks below reject.
		final String causeId = causeIdList.size()>0?causeIdList.get(spCause.getSelectedItemPosition()):"";
		final String methodId = methodIdList.size()>0?methodIdList.get(spMethod.getSelectedItemPosition()):"";
		final String resultId = resultIdList.size()>0?resultIdList.get(spResult.getSelectedItemPosition()):"";
		final String resultState = resultStateList.size()>0?resultStateList.get(spResult.getSelectedItemPosition()):"";
		final String retInfoId = retInfoIdList.size()>0?retInfoIdList.get(spFeedback.getSelectedItemPosition()):"";
		final String nextFlowId = flowIdList.size()>0?flowIdList.get(spNextFlow.getSelectedItemPosition()):"";
		final String dealDetail = String.valueOf(etDetail.getText());
		if(StringUtil.isEmpty(causeId)){
			Toast.makeText(SaleFlowSaveActivity.this, "请选择流失原因", Toast.LENGTH_SHORT).show();
		}else if(StringUtil.isEmpty(methodId)){
			Toast.makeText(SaleFlowSaveActivity.this, "请选择营销措施", Toast.LENGTH_SHORT).show();
		}else if(StringUtil.isEmpty(resultId)){
			Toast.makeText(SaleFlowSaveActivity.this, "请选择处理结果", Toast.LENGTH_SHORT).show();
		}else{
			// Visibility stands in for the result state here. It is visible only after a result
			// whose state is "R0A" was selected.
			if(rl_nextflow.getVisibility() == View.VISIBLE){
				if(StringUtil.isEmpty(nextFlowId)){
					Toast.makeText(SaleFlowSaveActivity.this, "请选择后续流程", Toast.LENGTH_SHORT).show();
					return;
				}
				if(StringUtil.isEmpty(dealManagerId)){
					Toast.makeText(SaleFlowSaveActivity.this, "请选择处理人员", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			showLoadProgressDialog();
			new Thread(){
				@Override
				public void run() {
					super.run();
					try {
						// The detail text is passed through DesUtils().toStringJCE before being
						// put in the URL. The parameter named dealManagerId carries
						// getManagerId(), while the chosen handler goes in managerId.
						String body = getBody("IProjectMsg?queryType=saveSalesListFlow&causeId="+causeId+"&methodId="+methodId
								+"&resultId="+resultId+"&dealDetail="+new DesUtils().toStringJCE(dealDetail)+"&retInfoId="+retInfoId
								+"&dealManagerId="+getManagerId()+"&listId="+listId+"&flowId="+nextFlowId+
								"&salesState="+resultState+"&currentFlowId="+currentFlowId+"&managerId="+dealManagerId+
								"&planInstId="+planInstId+"&latnId="+getLatnId()+"&planId="+planId);
						Log.d("body", body);
						saveArray = new JSONArray(body);
						// Only the first reply row is read. Its returnCode and returnValue drive
						// message 7.
						if(saveArray.length()>0){
							saveObj = saveArray.getJSONObject(0);
							Message msg = new Message();
							msg.what = 7;
							mHandler.sendMessage(msg);
						}else{
							Message msg = new Message();
							msg.what = 10;
							mHandler.sendMessage(msg);
						}
					}catch (Exception e) {
						e.printStackTrace();
						Message msg = new Message();
						msg.what = 10;
						mHandler.sendMessage(msg);
					}
				}
			}.start();
			
		}
	}
}
