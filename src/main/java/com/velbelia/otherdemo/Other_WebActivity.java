/*
 * Shows a web page in a WebView with JavaScript enabled, plus back and home buttons that each get
 * their own listener. onCreate sets the layout, finds the views, wires the buttons, and starts a
 * WebDataTask for the menuId extra. loadEvent later loads the URL carried by a TextEvent and
 * installs a LoadUrlClient built with this activity.
 */
package com.velbelia.otherdemo;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ImageView;

import com.lorsavan.config.ResourceUtil;
import com.velbelia.otherdemo.event.TextEvent;

public class Other_WebActivity extends Activity{

	private WebView webView;
	private ImageView homeButton;
	private ImageView backButton;
	private String menuId;
	
	private void loadMenuData(){
		if(getIntent().getExtras() != null){
			menuId = getIntent().getStringExtra("menuId");
			// Any value other than the empty string starts the task, including null when the extra
			// is missing or is not a String.
			if(!"".equals(menuId)){
				WebDataTask task = new WebDataTask(this, menuId);
				task.execute();
			}
		}
	}
	
	/**
	 * 在WebView中打开事件带回的网址
	 * @param event
	 */
	final void loadEvent(TextEvent event){
		// A null event does nothing. Otherwise the URL load starts first and LoadUrlClient is set
		// right after it.
		if(event != null){
			webView.loadUrl(event.getText());
			webView.setWebViewClient(new LoadUrlClient(this));
		}
		
	}
	
	private void bindViews(){
		// webView must be assigned before this runs. Both buttons are found again by name here
		// before they get their listeners.
		webView.getSettings().setJavaScriptEnabled(true);
		backButton = (ImageView)findViewById(ResourceUtil.getResourceId(getApplication(), "id", "btn_back"));
		backButton.setOnClickListener(new WebBackClickListener(this));
		homeButton = (ImageView)findViewById(ResourceUtil.getResourceId(getApplication(), "id", "btn_home"));
		homeButton.setOnClickListener(new WebCloseClickListener(this));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getResourceId(getApplication(), "layout", "other_webshow"));
		webView = (WebView)findViewById(ResourceUtil.getResourceId(getApplication(), "id", "web"));
		homeButton = (ImageView)findViewById(ResourceUtil.getResourceId(getApplication(), "id", "btn_home"));
		backButton = (ImageView)findViewById(ResourceUtil.getResourceId(getApplication(), "id", "btn_back"));
		bindViews();
		loadMenuData();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
