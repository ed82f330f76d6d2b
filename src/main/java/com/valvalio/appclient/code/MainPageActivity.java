/*
 * An Activity whose onCreate only calls the superclass, so it sets no layout.
 */
package com.valvalio.appclient.code;

import android.app.Activity;
import android.os.Bundle;

public class MainPageActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
