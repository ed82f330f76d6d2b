/*
 * Shows the signed-in staff member's profile and lets them bind an assist code and a mobile number
 * after an SMS code check. onCreate fills the read-only labels from stored values and starts a
 * background fetch of the current binding. Each network call runs on its own thread, keeps its
 * results in shared fields and posts a numbered message to mHandler, which closes the progress
 * dialog and reacts on the UI thread. Submitting chains the steps in order: the assist-code lookup
 * (when a code is entered), then the SMS code check, then the final save. Each step starts only
 * after the one before it reports success.
 */
package com.valvalio.appclient.activity.archive;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.tools.StringUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Background threads write array, obj, assistCode, relamobile and assistName, and handler cases
 * read them later on the UI thread, so these fields carry results from one side to the other.
 */
public class MyInformationActivity extends JSONWadeActivity {

	private RelativeLayout button_submit;
	private TextView tv_name,tv_post,tv_regional,tv_sname,tv_staffCode,tv_yan;
	private Button tv_sendCode;
	/**
	 * assistCode, relamobile and assistName are first filled by getDataforMsg and later
	 * overwritten from the edit boxes on button presses; getData sends whatever they hold when its
	 * thread runs.
	 */
	private String assistCode = "",relamobile = "",assistName = "",inputCode = "",resultCode = "";
	private EditText ed_assistCode,ed_relaMobile,ed_assistName,input_Code;
	private JSONArray array;
	private JSONObject obj;
	private List<Map<String, Object>> list_custInfo;
	private boolean flag = false,dowork =false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myinformation);
		initMenu(MyInformationActivity.this, 3);
		// Started before the views below are looked up; its result reaches the screen only through
		// mHandler on the main thread, and message 5 cannot be handled until onCreate has
		// returned.
		getDataforMsg();
		tv_name = (TextView)findViewById(R.id.tv_name);
		tv_name.setText(getStaffName());
		tv_post = (TextView)findViewById(R.id.tv_post);
		String managerTypeName = getSharedPString("managerTypeName");
		tv_post.setText(managerTypeName);
		tv_regional = (TextView)findViewById(R.id.tv_regional);
		String fullAreaName = getSharedPString("fullAreaName");
		tv_regional.setText(fullAreaName);
		tv_sname = (TextView)findViewById(R.id.tv_sname);
		tv_sname.setText(getStaffName());
		tv_staffCode = (TextView)findViewById(R.id.tv_staffCode);
		tv_staffCode.setText(getStaffCode());
		tv_yan = (TextView)findViewById(R.id.tv_yan);
		tv_sendCode = (Button)findViewById(R.id.tv_sendCode);
		input_Code = (EditText)findViewById(R.id.input_Code);	
		ed_assistCode = (EditText)findViewById(R.id.ed_assistCode);		
		ed_relaMobile = (EditText)findViewById(R.id.ed_relaMobile);
		ed_assistName = (EditText)findViewById(R.id.ed_assistName);
		button_submit = (RelativeLayout)findViewById(R.id.button_submit);
		button_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				relamobile = ed_relaMobile.getText().toString();
				assistCode = ed_assistCode.getText().toString();
				inputCode = input_Code.getText().toString();
				// With an assist code, the code is looked up first (mode "1"). Without one, the
				// user must confirm, and the lookup is skipped, going straight to the SMS code
				// check.
				if(StringUtil.isEmpty(assistCode)){
					new AlertDialog.Builder(MyInformationActivity.this)
					.setTitle("提示").setMessage("协销号为空，是否继续提交？")
					.setPositiveButton("提交", new DialogInterface.OnClickListener() {
						
							@SuppressWarnings("static-access")
							public void onClick(DialogInterface dialog, int which) {
								// Same checks as handler case 4: an empty phone is refilled from
								// the device's line number, which may itself be null or empty, and
								// the user has to press submit again.
								if (StringUtil.isEmpty(relamobile)) {
									Toast.makeText(MyInformationActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
									TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
									ed_relaMobile.setText(tm.getLine1Number());
								}else if(StringUtil.isEmpty(inputCode)){
									Toast.makeText(MyInformationActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
								}else{
									checkCode(relamobile,inputCode);
								}								
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
						@Override
						public void onClick(DialogInterface dialog, int which) {
								
						}
					}).show();
				}else{
					// Mode "1" means submit: a match leads to case 4, which checks the phone and
					// code and then calls checkCode.
					getDataforass(assistCode,"1");
				}

			}
		});
		// Tapping tv_yan only verifies the typed assist code (mode "2") and, on a match, shows the
		// returned name through case 6.
		tv_yan.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				assistCode = ed_assistCode.getText().toString();
				getDataforass(assistCode,"2");
			}
			
		});
		tv_sendCode.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				relamobile = ed_relaMobile.getText().toString();
				if (StringUtil.isEmpty(relamobile)) {
					Toast.makeText(MyInformationActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
					TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
					ed_relaMobile.setText(tm.getLine1Number());
				}else{
					sendCode(relamobile);
				}												
			}			
		});
	}
	/**
	 * Asks the server to send an SMS code to mobile. ResultNum "1" posts 8 (sent) and "2" posts 12
	 * (phone already bound, code box cleared). Any other value, an empty array or any exception
	 * posts 9.
	 */
	public void sendCode(final String mobile){
		showLoadProgressDialog();
		new Thread() {
			@SuppressWarnings("unused")
			public void run() {
				super.run();
				try {
					String response = getBody("JSONData?queryType=sendCode&mobilePhone="
																										+mobile+"&staffId="+getStaffID());
					array = new JSONArray(response);
					if (array.length() > 0) {
						obj = array.getJSONObject(0);
						String resultNum = obj.optString("ResultNum");
						if ("1".equals(resultNum)) {
							Message msg = new Message();
							msg.what = 8;
							mHandler.sendMessage(msg);
						}else if("2".equals(resultNum)){
							Message msg = new Message();
							msg.what = 12;
							mHandler.sendMessage(msg);
						}else{
							Message msg = new Message();
							msg.what = 9;
							mHandler.sendMessage(msg);
						}
					}else{
						Message msg = new Message();
						msg.what = 9;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(9);
				}
			}
		}.start();
	}
	/**
	 * Verifies the SMS code. Only ResultNum "1" posts 10, which triggers getData. Any other value
	 * or an empty array posts 11 (wrong code, box cleared), while an exception posts 2, the
	 * general submit-failure dialog.
	 */
	public void checkCode(final String mobile,final String code){
		showLoadProgressDialog();
		new Thread() {
			@SuppressWarnings("unused")
			public void run() {
				super.run();
				try {
					String response = getBody("JSONData?queryType=checkCode&mobilePhone="
																										+mobile+"&code="+code);
					array = new JSONArray(response);
					if (array.length() > 0) {
						obj = array.getJSONObject(0);
						String resultNum = obj.optString("ResultNum");
						if ("1".equals(resultNum)) {
							Message msg = new Message();
							msg.what = 10;
							mHandler.sendMessage(msg);
						}else{
							Message msg = new Message();
							msg.what = 11;
							mHandler.sendMessage(msg);
						}
					}else{
						Message msg = new Message();
						msg.what = 11;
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
	 * Final save: sends latnId, staffId and managerId plus the current assistCode and relamobile
	 * fields, so those must be set before this runs. ResultNum "1" posts 1 (a success dialog that
	 * closes the activity); anything else posts 2.
	 */
	public void getData(){
		showLoadProgressDialog();
		
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					String response = getBody("JSONData?sType=ios&queryType=U_StaffInfo&latnId="
																										 + getLatnId() + "&staffId="
																										 + getStaffID() + "&assistCode="
																										 + assistCode+"&relaMobile="+relamobile+"&managerId="+getManagerId());
					array = new JSONArray(response);
					// An empty array makes getJSONObject(0) throw, which lands in the catch and
					// also posts 2.
					obj = array.getJSONObject(0);
					if(obj.optString("ResultNum").equals("1")){
						Message msg = new Message();
						msg.what = 1;
						mHandler.sendMessage(msg);
					}
					else{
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
	 * Looks up the assist code assis and stores the returned assistName. isyan picks the result
	 * codes: "1" (submit) gives 4 on an exact match, else 3; any other value gives 6 on a match,
	 * else 7. An empty array posts 3 in both modes. An exception posts 2 for "1" and 0 otherwise,
	 * and the handler's default case only closes the progress dialog for 0.
	 */
	public void getDataforass(final String assis,final String isyan){
		showLoadProgressDialog();
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					String response = getBody("JSONData?queryType=Q_AffirmInfo&assistCode="+assis);
					array = new JSONArray(response);
					if(array.length()>0){
						obj = array.getJSONObject(0);
						String result = obj.optString("assistCode");
						assistName = obj.optString("assistName");
						Log.d("result", result);
						if(isyan.equals("1")){
							// Example: typed A17 passes only if the first record's assistCode is
							// exactly A17; equals is case-sensitive and nothing is trimmed.
							if(assis.equals(result)){
								Message msg = new Message();
								msg.what = 4;
								mHandler.sendMessage(msg);
							}
							else{
								Log.d("result1", result);
								Message msg = new Message();
								msg.what = 3;
								mHandler.sendMessage(msg);
							}
						}else{
							if(assis.equals(result)){							
								Message msg = new Message();
								msg.what = 6;
								mHandler.sendMessage(msg);
							}
							else{
									Message msg = new Message();
									msg.what = 7;
									mHandler.sendMessage(msg);
							}
						}
					}else{
							Message msg = new Message();
							msg.what = 3;
							mHandler.sendMessage(msg);
					}

				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage("1".equals(isyan) ? 2 : 0);
				}
			}
		}.start();
	}
	/**
	 * Loads the staff member's current binding. It posts 5 even when the array is empty, and then
	 * the boxes are filled with the fields' current values, which are empty strings on the first
	 * run.
	 */
	public void getDataforMsg(){
		showLoadProgressDialog();
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					String response = getBody("JSONData?sType=ios&queryType=QAffirmStaffInfo&latnId="
																										 + getLatnId() + "&staffId="
																										 + getStaffID());
					array = new JSONArray(response);
					if(array.length()>0){
						obj = array.getJSONObject(0);
						assistCode = obj.optString("assistCode");	
						Log.d("assistCode", assistCode);
						relamobile = obj.optString("relaMobile");
						assistName = obj.optString("assistName");	
						Log.d("relamobile", relamobile);
						}
						   Message msg = new Message();
						    msg.what = 5;
						    mHandler.sendMessage(msg);					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}	
	 
	 /**
	  * Built on the UI thread together with the activity, so handleMessage runs there. Every
	  * message first closes the progress dialog opened by the request that posted it.
	  */
	 private Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.cancel();
				}
				switch (msg.what) {
				case 1:
					
					// Save succeeded: pressing the dialog's button ends the activity.
					new AlertDialog.Builder(MyInformationActivity.this)
					.setTitle("提示").setMessage("提交成功")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}).show();
					break;
				case 2:
					new AlertDialog.Builder(MyInformationActivity.this)
					.setTitle("提示").setMessage("提交失败")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
							}
						}).show();					
					break;
				case 3:
					// Clears any name shown for an earlier valid code.
					ed_assistName.setText("");	
					new AlertDialog.Builder(MyInformationActivity.this)
					.setTitle("提示").setMessage("此协销号无效！请重新填写！")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
							}
						}).show();					
					break;
				case 4:
					// The assist code was confirmed during submit. This uses relamobile and
					// inputCode as captured when submit was pressed, not the boxes' current text.
					if(StringUtil.isEmpty(relamobile)){
						Toast.makeText(MyInformationActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
						TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
						ed_relaMobile.setText(tm.getLine1Number());
					}
					else if(StringUtil.isEmpty(inputCode)){
						Toast.makeText(MyInformationActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
					}
					else{
						checkCode(relamobile,inputCode);
					}	
					break;
				case 5:
					// Prefill from getDataforMsg.
					ed_assistCode.setText(assistCode);
					ed_relaMobile.setText(relamobile);
					ed_assistName.setText(assistName);
					break;
				case 6:
					ed_assistName.setText(assistName);
					break;
				case 7:
					Toast.makeText(MyInformationActivity.this, "此协销号无效,请重新填写！", Toast.LENGTH_SHORT).show();
					break;
				case 8:
					Toast.makeText(MyInformationActivity.this, "验证码发送成功！", Toast.LENGTH_SHORT).show();
					break;
				case 9:
					Toast.makeText(MyInformationActivity.this, "验证码发送失败,请重试！", Toast.LENGTH_SHORT).show();
					break;
				case 10:
					// Code accepted; the save runs only now.
					getData();
					break;
				case 11:
					input_Code.setText("");
					new AlertDialog.Builder(MyInformationActivity.this)
					.setTitle("提示").setMessage("验证码错误！请重新填写！")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
							}
						}).show();					
					break;					
				case 12:
					input_Code.setText("");
					new AlertDialog.Builder(MyInformationActivity.this)
					.setTitle("提示").setMessage("手机号已被绑定,请重新填写！")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
							}
						}).show();					
					break;	
				default:
					break;
				}
			}

		};
}
