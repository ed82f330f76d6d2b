/*
 * Shows an order-progress or repair-progress web page in a WebView, chosen by two footer buttons.
 * The page URL is the configured portal base plus "wechat/", an action path picked by webFlag, and
 * staff name, mobile, openid and latnId parameters. A progress dialog opens whenever the URL is
 * built and closes when the page finishes or the config cannot be read.
 */
package com.valvalio.appclient.activity.archive;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.aid.ExitApplication;

import com.sylaza.wademobile.tools.MobileConfig;

public class ZdQueryActivity extends JSONWadeActivity implements
		View.OnClickListener {
	private WebView zd_query_webview;
	private Button imagebutton1, imagebutton2, imagebutton3;
	/**
	 * "dd" selects order progress; the second button sets "za", and any value other than "dd"
	 * selects repair progress.
	 */
	private String webFlag = "dd";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before content is added, so this comes
		// before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 取消标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zd_query);
		ExitApplication.getInstance().addActivity(this);
		initView();
		initData();
	}

	private void initData() {
		zd_query_webview.getSettings().setJavaScriptEnabled(true);
		zd_query_webview.loadUrl(getWebUrl());
		// onPageFinished closes the dialog opened in getWebUrl and makes the WebView visible.
		zd_query_webview.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				cancelLoadProgressDialog();
				zd_query_webview.setVisibility(View.VISIBLE);
				super.onPageFinished(view, url);
			};
		});
	}

	private String getTempWebUrl() {
		showLoadProgressDialog();
		String url;
		String cSSPortalUrl = "http://service.example/ssc/wechat/";
		if ("dd".equals(webFlag)) {
			url = cSSPortalUrl + "order_progress!orderProgress.action?" + "openid="
					+ getStaffID() + "&queryType=1&name=" + getStaffName()
					+ "&number=" + getRealMobile() + "&latnId=" + getLatnId()
					+ "&systemType=1";

		} else {
			url = cSSPortalUrl + "repair_progress!repairProgress.action?"
					+ "openid=" + getStaffID() + "&queryType=2&name="
					+ getStaffName() + "&number=" + getRealMobile()
					+ "&latnId=" + getLatnId() + "&systemType=1";
		}
		return url;
	}

	/**
	 * The base comes from the setting (URL/PORTAL) with "wechat/" appended. An error is logged, and
	 * null is returned.
	 */
	private String getWebUrl() {
		String url;
		showLoadProgressDialog();
		try {
			String telecomjsUrl = MobileConfig.getInstance().getConfigValue("MOBILECONFIG/CLIENT/APP/URL/PORTAL") + "wechat/";
			// "dd" builds the orderProgress action with queryType=1; any other value builds
			// repairProgress with queryType=2.
			if ("dd".equals(webFlag)) {
				url = telecomjsUrl + "order_progress!orderProgress.action?"
						+ "openid=" + getStaffID() + "&queryType=1&name="
						+ getStaffName() + "&number=" + getRealMobile()
						+ "&latnId=" + getLatnId() + "&systemType=1";

			} else {
				url = telecomjsUrl + "repair_progress!repairProgress.action?"
						+ "openid=" + getStaffID() + "&queryType=2&name="
						+ getStaffName() + "&number=" + getRealMobile()
						+ "&latnId=" + getLatnId() + "&systemType=1";
			}
			Log.d("RequestUrl", url);
			return url;
		} catch (Exception e) {
			// No page load will follow a config error to close the dialog, so it is closed here.
			// The null result is then passed to loadUrl.
			Log.e("CommonUtil", "读取客户端配置文件异常 " + "MOBILECONFIG/CLIENT/APP/URL/PORTAL:", e);
			cancelLoadProgressDialog();
		}
		return null;
	}

	private void initView() {
		zd_query_webview = (WebView) findViewById(R.id.zd_query_webview);

		imagebutton1 = (Button) findViewById(R.id.footImg1);
		imagebutton1.setBackgroundColor(Color.WHITE);
		imagebutton1.setText("订单查询");

		imagebutton2 = (Button) findViewById(R.id.footImg2);
		imagebutton2.setBackgroundColor(Color.WHITE);
		imagebutton2.setText("综调查询");

		imagebutton3 = (Button) findViewById(R.id.footImg3);
		// The third button is hidden and never gets a click listener.
		imagebutton3.setVisibility(View.GONE);
		imagebutton3.setBackgroundColor(Color.WHITE);
		imagebutton3.setText("服务对象查询");

		// The first button starts highlighted to match the initial webFlag "dd".
		imagebutton1.setBackgroundColor(Color.GREEN);
		imagebutton2.setBackgroundColor(Color.WHITE);
		imagebutton1.setOnClickListener(this);
		imagebutton2.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Each branch sets webFlag before calling getWebUrl, because the URL is built from it.
		switch (v.getId()) {
		case R.id.footImg1:
			zd_query_webview.removeAllViews();
			imagebutton1.setBackgroundColor(Color.GREEN);
			imagebutton2.setBackgroundColor(Color.WHITE);
			webFlag = "dd";
			zd_query_webview.loadUrl(getWebUrl());
			break;
		case R.id.footImg2:
			zd_query_webview.removeAllViews();
			imagebutton1.setBackgroundColor(Color.WHITE);
			imagebutton2.setBackgroundColor(Color.GREEN);
			webFlag = "za";
			zd_query_webview.loadUrl(getWebUrl());
			break;
		}

	}
}
