/*
 * Shows the details of one equipment resource, placing each value from the intent extras set by
 * the list screen into its own text view.
 */
package com.valvalio.appclient.activity.archive;

import android.os.Bundle;
import android.widget.TextView;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;

/**
 * 设备单个资源详情
 */
public class EquipmentResourceViewActivity extends JSONWadeActivity{
	private TextView tv_bssCode,tv_name,tv_address,tv_capacityUsed,tv_unUsed,tv_createDt,tv_speedValue;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.equipment_resource_view);
		tv_bssCode=(TextView)findViewById(R.id.tv_bssCode);
		// The first three extras are trimmed to remove the two leading spaces the list screen
		// adds. A missing extra would make trim() throw, so the caller must always supply all
		// three.
		tv_bssCode.setText(this.getIntent().getStringExtra("paramValue1").trim().toString());
		tv_name=(TextView)findViewById(R.id.tv_name);
		tv_name.setText(this.getIntent().getStringExtra("paramValue2").trim().toString());
		tv_address=(TextView)findViewById(R.id.tv_address);
		tv_address.setText(this.getIntent().getStringExtra("paramValue3").trim().toString());
		tv_capacityUsed=(TextView)findViewById(R.id.tv_capacityUsed);
		// The remaining four values are shown exactly as received, without trimming.
		tv_capacityUsed.setText(this.getIntent().getStringExtra("capacityUsed"));
		tv_unUsed=(TextView)findViewById(R.id.tv_unUsed);
		tv_unUsed.setText(this.getIntent().getStringExtra("unUsed"));
		tv_createDt=(TextView)findViewById(R.id.tv_createDt);
		tv_createDt.setText(this.getIntent().getStringExtra("createDt"));
		tv_speedValue=(TextView)findViewById(R.id.tv_speedValue);
		tv_speedValue.setText(this.getIntent().getStringExtra("speedValue"));
		
	}

}
