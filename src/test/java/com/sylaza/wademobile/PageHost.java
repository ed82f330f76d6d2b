package com.sylaza.wademobile;

import android.os.Bundle;
import android.widget.ViewFlipper;

import com.sylaza.wademobile.basic.WadeMobileActivity;
import com.sylaza.wademobile.tools.MobileConfig;
import com.valvalio.appclient.R;

/** The example page host of the README: a WadeMobileActivity that opens one page of the server. */
public class PageHost extends WadeMobileActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String page = MobileConfig.getInstance().getAppWebBaseUrl() + "pages/index.html";
		webView.setTag(page); // a flipper page is tagged with its address (func.SwitchActivity's thumbnails; openContentPage shows the picked one)
		webView.loadUrl(page);
	}

	@Override
	public ViewFlipper getCurrentFlipper() {
		return (ViewFlipper) findViewById(R.id.contentFlipper);
	}
}
