package com.sylaza.wademobile.basic;

import android.webkit.JavascriptInterface;

import java.util.LinkedList;

/**
 * 回调服务：缓存要在页面中执行的JavaScript语句，由页面通过"CallbackServer"接口取走执行。
 * WadeMobileActivity makes one per WebView and registers it with addJavascriptInterface; it is
 * used instead of loadUrl("javascript:...") when the activity's isCallback is on.
 */
public class CallbackServer {

	/** 待执行的JS语句，先进先出 */
	private final LinkedList<String> javascript = new LinkedList<String>();
	/** 当前页面地址 */
	private String url;
	private boolean active = true;

	public CallbackServer() {
	}

	/**
	 * 页面开始加载时调用：记下地址，丢弃上一页没有取走的语句。
	 */
	public void init(String url) {
		synchronized (javascript) {
			this.url = url;
			this.active = true;
			javascript.clear();
		}
	}

	/**
	 * 加入一条要在页面中执行的JS语句；destroy之后不再接收。
	 */
	public void executeJs(String statement) {
		if (statement == null) {
			return;
		}
		synchronized (javascript) {
			if (active) {
				javascript.add(statement);
			}
		}
	}

	/**
	 * 页面端取走下一条语句（JS: CallbackServer.getJavascript()），没有时返回null。
	 */
	@JavascriptInterface
	public String getJavascript() {
		synchronized (javascript) {
			return javascript.isEmpty() ? null : javascript.removeFirst();
		}
	}

	/**
	 * Activity销毁时调用：清空队列并停止接收。
	 */
	public void destroy() {
		synchronized (javascript) {
			active = false;
			url = null;
			javascript.clear();
		}
	}
}
