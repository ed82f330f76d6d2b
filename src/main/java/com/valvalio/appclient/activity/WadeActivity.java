/*
 * Base activity that registers itself with ExitApplication, shows the main layout and makes sure
 * webView is set, either from the layout's loginView or as a new WebView.
 */
package com.valvalio.appclient.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.valvalio.appclient.R;
import com.valvalio.appclient.aid.ExitApplication;

public class WadeActivity extends Activity {

	public WebView webView;

	public static void loadUrl(WebView webView, String url) {
		// Relative paths are appended to a fixed server base.
		webView.loadUrl("http://app.example:8080/" + url);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		super.setContentView(R.layout.main);
		if (webView == null) {
			webView = (WebView) findViewById(R.id.loginView);
			if (webView == null) {
				// Fallback WebView for when the layout has no loginView. It is given id 0 and
				// isn't added to the layout here.
				webView = new WebView(this);
				webView.setId(0);

			}
		}

	}
}
