/*
 * Reassigns a work order to another manager: the screen collects the target manager id, a yes/no
 * choice and a result text, and sends them as one query together with workFlowId, workId and
 * auditFlag from the launching Intent. The submit button checks the three inputs in order, and
 * only if all pass does it show the progress dialog and call getData. getData builds the query on
 * a background thread and posts a result code to mHandler. mHandler was created on the main thread
 * in onCreate, before any click can reach getData, so the UI work happens there. It clears the
 * dialog and either closes the screen with ApplicationGlobal.ismyWorkFinish set or leaves it open.
 */
package com.valvalio.appclient.activity.archive;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.tools.ApplicationGlobal;
import com.valvalio.appclient.tools.ToastUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 转派工单界面
 */
public class ReAssignMyWorkActivity extends JSONWadeActivity {
	private ImageView iv_home_l, iv_home_r, iv_search_l, iv_search_r,
			iv_show_l, iv_show_r, iv_set_l, iv_set_r;
	private RelativeLayout imageView_search, imageView_home, imageView_show,
			imageView_more;
	private LinearLayout iv_home_z, iv_show_z, iv_search_z, iv_set_z;
	/**
	 * r_auditFlag stays null until an item is picked in the dialog; the submit check reads the
	 * label text of tv_stateChoice, not this field.
	 */
	private String workFlowId,workId,auditFlag,r_auditFlag,dealManagerId,detail;
	private ImageView iv_home_z_c, iv_show_z_c, iv_search_z_c, iv_set_z_c;
	private TextView tv_stateChoice;
	private EditText  editText1,editText5;
	private TextView tv;
	private Button button;
	
	// 解析JSON
	private JSONArray array;
	/**
	 * The worker thread in getData writes array and obj, and they are read nowhere else in this
	 * class.
	 */
	private JSONObject obj;
	private Handler mHandler;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.turn);
		init();
		initMenu(this, 2);
		workFlowId = getIntent().getStringExtra("workFlowId");
		workId = getIntent().getStringExtra("workId");
		auditFlag = getIntent().getStringExtra("auditFlag");
		// items and forItem are parallel arrays: the dialog's index which picks both the label and
		// the value, so which 1 shows "是" and stores "1" in r_auditFlag.
		final String[] items = { "否", "是" };
		final String[] forItem={"0","1"};
		
		// Runs on the main thread. getData sends what 1 for "记录成功" and 2 for "记录失败". Both set
		// ismyWorkFinish and close this screen. Any other outcome sends 3, which keeps the screen open.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// The dialog is cancelled before the switch, so it is cleared whatever the message
				// code; codes other than 1 to 3 do nothing more.
				progressDialog.cancel();
				switch (msg.what) {
				case 1:
					ToastUtil.showShortToast(ReAssignMyWorkActivity.this, "转派成功!");
					ApplicationGlobal.ismyWorkFinish = true;
					ReAssignMyWorkActivity.this.finish();
					break;
				case 2:
					ToastUtil.showShortToast(ReAssignMyWorkActivity.this, "转派失败!");
					ApplicationGlobal.ismyWorkFinish = true;
					ReAssignMyWorkActivity.this.finish();
					break;

				case 3:
					ToastUtil.showShortToast(ReAssignMyWorkActivity.this, "转派失败!");
					break;

				default:
					break;
				}
			}
		};
		
		tv_stateChoice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(ReAssignMyWorkActivity.this)
						.setTitle("提示")
						.setItems(items, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								r_auditFlag = forItem[which];
								tv_stateChoice.setText(items[which]);
							}
						}).show();
			}
		});
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dealManagerId = editText1.getText().toString();
				detail = editText5.getText().toString();
				// The checks stop at the first failure, so only one toast appears, and the request
				// starts only when the manager id is non-empty, a choice has replaced the "请选择"
				// label and the result text is non-empty.
				if(dealManagerId.length()<=0){
					ToastUtil.showShortToast(ReAssignMyWorkActivity.this, "转派经理不能为空!");
				}else if("请选择".equals(tv_stateChoice.getText().toString())){
					ToastUtil.showShortToast(ReAssignMyWorkActivity.this, "请选择是否确认!");
				}else if(detail.length() <= 0){
					ToastUtil.showShortToast(ReAssignMyWorkActivity.this, "请填写处理结果!");
				}else{
					showLoadProgressDialog();
					getData();
				}
			}
		});
	}

	public void init() {
		tv = (TextView) findViewById(R.id.tv);
		tv.setText("我的工单 - 转派工单");
		tv_stateChoice = (TextView) findViewById(R.id.tv_stateChoice);
		editText1 = (EditText) findViewById(R.id.editText1);
		editText5 = (EditText) findViewById(R.id.editText5);
		
		imageView_search = (RelativeLayout) findViewById(R.id.iv_search);
		imageView_home = (RelativeLayout) findViewById(R.id.iv_home);
		imageView_show = (RelativeLayout) findViewById(R.id.iv_show);
		imageView_more = (RelativeLayout) findViewById(R.id.iv_more);
		
		button = (Button) findViewById(R.id.button);
	}

	private void getData() {
		new Thread(){
			public void run() {
				super.run();
				try {
					// Every value is passed through toStringJCE before being appended, including
					// the account values from getManagerId and getAreaID.
					String url = "JSONArchive?QType=ReassignMyWork" +
							"&auditFlag="+toStringJCE(auditFlag)+
							"&detail="+toStringJCE(detail)+
							"&dealManagerId="+toStringJCE(dealManagerId)+
							"&workId="+toStringJCE(workId)+
							"&managerId="+toStringJCE(getManagerId())+
							"&areaId="+toStringJCE(getAreaID())+
							"&workFlowId="+toStringJCE(workFlowId)+
							"&r_auditFlag="+toStringJCE(r_auditFlag);
					String body = getBody(url);
					array = new JSONArray(body);
					// Only the first element is read; an empty array makes getJSONObject throw,
					// which lands in the catch and posts 3.
					obj = array.getJSONObject(0);
					// obj.get returns an Object, so equals matches only when ResultDesc is a
					// String with exactly this text; a missing key throws and also ends in the
					// catch.
					if("记录成功".equals(obj.get("ResultDesc"))){
						Message msg = new Message();
						msg.what = 1;
						mHandler.sendMessage(msg);
					}else if("记录失败".equals(obj.get("ResultDesc"))){
						Message msg = new Message();
						msg.what = 2;
						mHandler.sendMessage(msg);
					}else{
						mHandler.sendEmptyMessage(3);
					}
				} catch (Exception e) {
					// An exception sends what 3, so mHandler closes the dialog and reports the failure.
					e.printStackTrace();
					mHandler.sendEmptyMessage(3);
				}
			};
		}.start();
	}
}
