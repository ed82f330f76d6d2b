/*
 * Base for plugins that JavaScript calls through the plugin manager: subclasses implement execute,
 * the lifecycle hooks do nothing by default, and isSynchronized returns false. The helpers turn a
 * PluginResult into a JavaScript callback statement and hand it to the activity to run, either in
 * the activity's current web view or in a given one.
 */
package com.sylaza.wademobile.frame;

import android.content.Intent;
import android.webkit.WebView;

import com.sylaza.wademobile.basic.WadeMobileActivity;

/**
 * 插件基类，插件通过继承该类进行实现Js和Casback交互
 */
public abstract class Plugin implements IPlugin {

	/**
	 * Activity the plugin was built with; every web view lookup and script execution in this class
	 * goes through it.
	 */
	public WadeMobileActivity context;

	public Plugin(WadeMobileActivity context) {
		this.context = context;
	}

	/**
	 * 插件执行方法
	 * @param action 操作
	 * @param args 参数
	 * @param callbackKey js回调方法			
	 * @param waitoutTime cast时间		 
	 * @return 返回执行结果
	 */
	@Override
	public abstract PluginResult execute(String action, String args,String callbackKey,long waitoutTime);

	@Override
	public boolean isSynchronized(String action) {
		// False makes the manager run execute on the calling thread and return its JSON directly;
		// subclasses return true for chosen actions to have them run on a new thread.
		return false;
	}
		
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	public WebView getWebView() {
		return context.getCurrentWebView();
	}
	
	public void executeJs(String js) {
		context.executeJs(getWebView(), js);
	}
	
	public void executeJs(WebView webView,String js) {
		context.executeJs(webView, js);
	}	

	/**
	 * Sends the result to the JavaScript success callback named by callback, in the current web
	 * view; error does the same with the error callback.
	 */
	public void success(PluginResult pluginResult, String callback) {
		executeJs(pluginResult.callbackSuccess(callback));
	}
	
	public void success(WebView webView,PluginResult pluginResult, String callback) {
		executeJs(webView,pluginResult.callbackSuccess(callback));
	}

	public void error(PluginResult pluginResult, String callback) {
		executeJs(pluginResult.callbackError(callback));
	}
	
	public void error(WebView webView,PluginResult pluginResult, String callback) {
		executeJs(webView,pluginResult.callbackError(callback));
	}

}
