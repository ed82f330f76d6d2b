/*
 * Loads a server page in a WebView with JavaScript enabled. The address comes from getUrl, with
 * latnId, managerId and staffId as query parameters. A progress dialog is shown until a page
 * finishes loading, and the custom WebViewClient keeps followed links inside the same WebView.
 */
package com.valvalio.appclient.activity.archive;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;

public class BuildflowActivity extends JSONWadeActivity{
									private WebView myWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.build_flow);
		 	myWebView = (WebView) findViewById(R.id.webview);
		    showLoadProgressDialog();
			String webUrl=getUrl("construct_process!constructProcessList.action?");
		
		    String url = webUrl+"random=0.7398710788693279"+"&latnId="+getLatnId()+"&managerId="+getManagerId()+"&staffId="+getStaffID();
	     	Log.e("wolf-------->", "BuildflowActivity = " + url);	  
		    myWebView.getSettings().setJavaScriptEnabled(true);  
			myWebView.loadUrl(url);
			//设置新页面仍然在原WebView中打开
	    	myWebView.setWebViewClient(new WebViewClient() {
	    		public void onPageFinished(WebView view,
	    				String url) {
	    			// Runs after each page load, including links followed inside the view. It
	    			// closes the dialog and makes the WebView visible.
	    			cancelLoadProgressDialog();
	    			myWebView.setVisibility(View.VISIBLE);
	    			super.onPageFinished(view, url);
	    		}
	    	});
	}
	}
