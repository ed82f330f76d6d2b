/*
 * Shows the main_activity layout on top of the shared JSONWadeActivity base, adding no behaviour
 * of its own.
 */
package com.valvalio.appclient.admin;

import android.os.Bundle;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;

public class MainActivity extends JSONWadeActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
	}
	
	
}
