/*
 * Keeps followed links inside the same WebView by loading them there and returning true to mark
 * the navigation handled.
 */
package com.velbelia.otherdemo;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class LoadUrlClient extends WebViewClient {

final Other_WebActivity activity;

LoadUrlClient(Other_WebActivity activity){
	this.activity = activity;
}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}

}
