/*
 * Replies to a work order: the screen takes workFlowId and auditFlag from the Intent, fills the
 * finish-date field with today's date, and lets the user pick a state from a two-item dialog and
 * type a result. Save checks the state choice and then the text, shows the progress dialog and
 * calls getData. getData's background thread posts 1, 2 or 3 to mHandler, which runs on the main
 * thread. Codes 1 and 2 set ApplicationGlobal.ismyWorkFinish and close the screen, while 3 leaves
 * it open for another try.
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

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 回复工单界面
 */
public class ReplyMyWorkActivity extends JSONWadeActivity {
	private ImageView iv_home_l, iv_home_r, iv_search_l, iv_search_r,
			iv_show_l, iv_show_r, iv_set_l, iv_set_r;
	private RelativeLayout imageView_search, imageView_home, imageView_show,
			imageView_more;
	/**
	 * dealState stays null until the dialog is used; save relies on the label text instead, so a
	 * value is always picked before getData runs.
	 */
	private String workFlowId, auditFlag,dealDetail,dealState,QType;
	private LinearLayout iv_home_z, iv_show_z, iv_search_z, iv_set_z;
	private ImageView iv_home_z_c, iv_show_z_c, iv_search_z_c, iv_set_z_c;
	private TextView tv_stateChoice, tv;
	private Button save_bt;
	private EditText desc,edit_finishDate;
	// 解析JSON
	private JSONArray array;
	private JSONObject obj;
	private Handler mHandler;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.replymywork);
		init();
		initMenu(this,2);
		final String[] items = { "未完成", "完成" };
		// Picking "未完成" stores "1" in dealState and picking "完成" stores "5"; for example index 1
		// shows "完成" and sends dealState=5.
		final String[] forItem = { "1", "5" };
		//完成日期，默认为当前系统时间
		SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd");
        Date d = new Date(System.currentTimeMillis());  
        String date = simpleDateFormat.format(d);
        edit_finishDate.setText(date);
        
		workFlowId = getIntent().getStringExtra("workFlowId");
		auditFlag = getIntent().getStringExtra("auditFlag");
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The dialog is dismissed before the switch, so any message code clears it, and
				// codes other than 1 to 3 do nothing more.
				progressDialog.dismiss();
				switch (msg.what) {
				case 1:
					ToastUtil.showShortToast(ReplyMyWorkActivity.this, "回复成功!");
					ApplicationGlobal.ismyWorkFinish = true;
					ReplyMyWorkActivity.this.finish();
					break;
				case 2:
					ToastUtil.showShortToast(ReplyMyWorkActivity.this, "回复失败!");
					ApplicationGlobal.ismyWorkFinish = true;
					ReplyMyWorkActivity.this.finish();
					break;
				case 3:
					ToastUtil.showShortToast(ReplyMyWorkActivity.this, "回复失败!");
					break;
				}
			}
		};

		tv_stateChoice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(ReplyMyWorkActivity.this)
						.setTitle("提示")
						.setItems(items, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dealState = forItem[which]; 
								tv_stateChoice.setText(items[which]);
							}
						}).show();
			}
		});
		save_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dealDetail = desc.getText().toString();
					// The state is checked before the result text, so when both are missing only
					// the state toast appears.
					if("请选择".equals(tv_stateChoice.getText().toString()))
					{
						ToastUtil.showShortToast(ReplyMyWorkActivity.this, "请选择处理状态！");;
					}
					else if(dealDetail.length()<= 0)
					{
						ToastUtil.showShortToast(ReplyMyWorkActivity.this, "请填写处理结果！");
					}
					else
					{
						showLoadProgressDialog();
						getData();
					}
			}
		});
	}

	private void init() {
		tv = (TextView) findViewById(R.id.tv);
		tv.setText("我的工单 - 回复工单");
		tv_stateChoice = (TextView) findViewById(R.id.tv_stateChoice);
		save_bt = (Button) findViewById(R.id.save_bt);
		imageView_search = (RelativeLayout) findViewById(R.id.iv_search);
		imageView_home = (RelativeLayout) findViewById(R.id.iv_home);
		imageView_show = (RelativeLayout) findViewById(R.id.iv_show);
		imageView_more = (RelativeLayout) findViewById(R.id.iv_more);
		
		desc=(EditText) findViewById(R.id.desc);
		edit_finishDate=(EditText) findViewById(R.id.edit_finishDate);
	}

	private void getData() {
		new Thread() {
			public void run() {
				super.run();
				try {
					String url = "JSONArchive?QType=ReplyMyWork" +
							"&auditFlag="+auditFlag+
							"&dealDetail="+toStringJCE(dealDetail)+
							"&workFlowId="+toStringJCE(workFlowId)+
							"&managerId="+toStringJCE(getManagerId())+
							"&dealState="+dealState;
					String body = getBody(url);
					array = new JSONArray(body);
					// Only the first element's ResultDesc is checked. Any other value, like a
					// failed request, sends 3, which keeps the screen open for another try.
					obj = array.getJSONObject(0);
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
					e.printStackTrace();
					mHandler.sendEmptyMessage(3);
				}

			};
		}.start();
	}
}
