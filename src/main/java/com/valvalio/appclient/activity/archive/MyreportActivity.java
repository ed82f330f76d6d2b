/*
 * Shows one of three web reports inside a WebView, chosen by the "type" intent extra. For each
 * type it builds a query URL on the configured report portal from the area ID, and for two of the
 * types also the stat cycle ID or yesterday's date. It then configures the WebView and loads the
 * URL, keeping any later link navigation inside the same view.
 */
package com.valvalio.appclient.activity.archive;

import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.tools.Base64Encoder;
import com.sylaza.wademobile.tools.MobileConfig;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MyreportActivity extends JSONWadeActivity {

	private WebView knowweb;
	private	Calendar date; 
	private String url = "";
	private String stype = "";
	private Base64Encoder enc1; 
	private Base64Encoder enc2;
	private Base64Encoder enc3; 
	private Base64Encoder enc4; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myreport);
		// The calendar is moved back one day before formatting, so STATDAY and the fourth encoder
		// both carry yesterday's date as yyyy-MM-dd.
		date=Calendar.getInstance();  
		SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd");
		date.add(Calendar.DATE, -1);
		knowweb = (WebView) this.findViewById(R.id.myreport);
		enc1 = new Base64Encoder(getAreaID()); 
		enc2 = new Base64Encoder(getStatCycleId());
		enc3 = new Base64Encoder("mcss"); 
		enc4 = new Base64Encoder(ft.format(date.getTime())); 
		// The comparisons below call equals on the literal, so a missing (null) or unknown type
		// matches no branch and url stays the empty string it was initialised with.
		stype = getIntent().getStringExtra("type");
		// The portal value is joined to the servlet path with no separator added, so the
		// configured base must already end with one.
		String portal = MobileConfig.getInstance().getConfigValue("MOBILECONFIG/CLIENT/APP/URL/REPORT");
		if("gridreport".equals(stype)){
			url = portal + "viewdata/view_data_from_platform!init.action?terminalType=1&nodeId=7622&sysId=js&" +
					 "BILLINGCYCLEID="+getStatCycleId()+"&CSSAREAID="+getAreaID()+"&QUERY_PARAM_CSSAREAID="+getAreaID()+"&sysFlag=css";
		}else if("monthdynamic".equals(stype)){
			url = portal + "viewdata/view_data_from_platform!init.action?terminalType=1&nodeId=7601&sysId=js&" +
				  "STATDAY="+ft.format(date.getTime())+"&CSSAREAID="+getAreaID()+"&QUERY_PARAM_CSSAREAID="+getAreaID()+"&sysFlag=css";
		}else if("mysale".equals(stype)){
			url =portal + "viewdata/view_data_from_platform!init.action?terminalType=1&nodeId=7524&sysId=js&" +
				 "CSSAREAID="+getAreaID()+"&QUERY_PARAM_CSSAREAID="+getAreaID()+"&sysFlag=css";
		}

		
		// Wide viewport together with overview mode scales the page down to the screen width, and
		// built-in zoom lets the user enlarge it again.
		WebSettings webSettings = knowweb.getSettings();
		webSettings.setBuiltInZoomControls(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);

		webSettings.setSavePassword(true);
		webSettings.setSaveFormData(true);
		webSettings.setJavaScriptEnabled(true);

		webSettings.setGeolocationEnabled(true);
		webSettings.setGeolocationDatabasePath("/data/data/org.itri.html5webview/databases/");

		webSettings.setDomStorageEnabled(true);

		knowweb.requestFocus();

		knowweb.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		Log.d("URL",url);
		knowweb.loadUrl(url);
		// The client is attached after loadUrl is called. Returning true after loading the link
		// into the same view keeps followed links inside this activity rather than passing them to
		// another app.
		knowweb.setWebViewClient(new WebViewClient() {
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		    	view.loadUrl(url);
		        return true;
			    }
			});
	}

}
