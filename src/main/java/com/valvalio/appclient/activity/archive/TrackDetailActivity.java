/*
 * Records a tracking entry for the customer whose id arrives in the intent extra "custId". The
 * user enters a service number, picks a completeness grade from a dialog and sets a switch. The
 * listeners store the grade and switch values in fields, and dealWithSub reads them when the
 * submit button is pressed. dealWithSub validates the input, sends one AddNewTracking request and
 * reads its result. A success result closes the screen.
 */
package com.valvalio.appclient.activity.archive;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.tools.CheckSwitchButton;
import com.valvalio.appclient.tools.StringUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 添加跟踪，详情页
 */
public class TrackDetailActivity extends JSONWadeActivity implements
		View.OnClickListener {

	/**
	 * interRityIds and interRityNames are parallel arrays: the dialog lists the names, and the
	 * chosen index picks the id at the same position, e.g. choosing index 1 ("良") sets interRityId
	 * to "2".
	 */
	private String[] interRityIds = new String[]{"3","2","0"};
	private String[] interRityNames = new String[]{"优","良","差"};
	/**
	 * Stays empty until the user picks a grade, and dealWithSub refuses to submit while it is
	 * empty.
	 */
	private String interRityId = "";//完整性id
	/**
	 * Sent as ifValid: "1" while the switch is on, "0" otherwise; it starts at "0" to match the
	 * switch being unchecked in onCreate.
	 */
	private String ifValid = "0";
	private String custId;// 客户标识  列表传进来的
	
	//TextView
	private TextView spinner_completeness;//完整性
	//手机号码 EditText
	private EditText edt_bus_telNum;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.track_layout);

		// Bundle returns null when the extra is absent, and the value is appended to the request
		// as it is.
		custId = getIntent().getStringExtra("custId");
		
			CheckSwitchButton wiperSwitch = (CheckSwitchButton) findViewById(R.id.wiperSwitch1);
			wiperSwitch.setChecked(false);
	        //设置点击监听器
	        wiperSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if(isChecked) {
						ifValid = "1";
					} else {
						ifValid = "0";
					}
				}
			});
		spinner_completeness = (TextView) findViewById(R.id.spinner_completeness);
		spinner_completeness.setOnClickListener(this);
		
		//提交按钮
		Button subBtn = (Button) findViewById(R.id.btn_sub);
		subBtn.setOnClickListener(this);
		
		//手机号码
		edt_bus_telNum = (EditText) findViewById(R.id.edt_bus_telNum);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sub:
			dealWithSub();
			break;
		//跳出 完整性 选择
		case R.id.spinner_completeness:
			// The item callback sets the label and the id together, so the shown grade and the
			// submitted id stay in step.
			new AlertDialog.Builder(this).setTitle("选择完整性").setItems(interRityNames, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					spinner_completeness.setText(interRityNames[which]);
					interRityId =  interRityIds[which];
				}
			}).show();
			break;
		default:
			break;
		}
	}
	
	//处理跟踪提交
	private void dealWithSub() {
		// Checks run in order, first an empty number and then a missing grade, and the request is
		// built only when both pass.
		String telNum = edt_bus_telNum.getText().toString().trim();
		if(StringUtil.isEmpty(telNum)) {
			edt_bus_telNum.setError("请输入业务号码!");
		} else if(StringUtil.isEmpty(interRityId)) {
			Toast.makeText(TrackDetailActivity.this, "请先选择完整性!", Toast.LENGTH_SHORT).show();
		} else {
			try {
				String body = getBody("JSONGrid?QType=AddNewTracking"+"&latnId="+getLatnId()+"&managerId="+getManagerId()+"&custId="+custId
						+"&interRity="+interRityId+"&ifValid="+ifValid+"&accNbr="+telNum);
				// The reply is read as a JSON array whose first object carries ResultNum; only "1"
				// counts as success, and a missing key gives "" through optString and shows
				// failure.
				JSONArray array = new JSONArray(body);
				JSONObject object = array.getJSONObject(0);
				String ResultNum = object.optString("ResultNum");
				if("1".equals(ResultNum)) {
					finish();
					Toast.makeText(this, "提交成功!", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, "提交失败!", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				// An empty array, which makes getJSONObject(0) throw, or an unparsable body ends
				// here, so no toast appears and the screen stays open.
				e.printStackTrace();
			}
		} 
	}

	}
