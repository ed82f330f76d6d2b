/*
 * Dispatches JavaScript calls to plugins. exec is exposed to the page as a JavaScript interface:
 * it upper-cases the action, maps it to a class name through MobileConfig, loads that class, and
 * gets or creates one cached instance per class through getPlugin. Actions the plugin marks as
 * synchronized run on a new thread and report back through JavaScript callbacks; other actions run
 * inline and return the result's JSON string to the page. The lifecycle methods forward pause,
 * resume and destroy to every plugin created so far.
 */
package com.sylaza.wademobile.frame;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.sylaza.wademobile.basic.WadeMobileActivity;
import com.sylaza.wademobile.tools.MobileConfig;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

/**
 * 插件管理类主要用于管理插件
 * 
 *
 */
public class PluginManager {
	private WadeMobileActivity context;
	/**
	 * Plugins keyed by class name, created on first use and then reused; the lifecycle methods
	 * reach only plugins already in this map.
	 */
	private final HashMap<String, Plugin> plugins = new HashMap<String, Plugin>();
	/**
	 * Written by background runs; exec returns it right after starting a thread, without waiting
	 * for that thread to finish.
	 */
	private String message;
	
	/**
	 * 构造函数
	 * @param context
	 */
	public PluginManager(WadeMobileActivity context) {
		this.context = context;
	}

	/**
	 * 
	 * 执行js通过插件处理
	 * 
	 * @param action 
	 * @param callback
	 * @param jsonParams
	 * @param waitoutTime
	 * @return
	 */
	@JavascriptInterface
	public String exec(final String action, final String callback,final String jsonParams, long waitoutTime) {
		PluginResult pluginResult = null;
		boolean sync = false;
		try {			
			// Only the lookup key is upper-cased, so "close" is looked up as "CLOSE", but the
			// plugin receives the action unchanged; a missing mapping ends in the generic
			// Exception branch with status ERROR.
			String pl = MobileConfig.getInstance().getAppActionClass(action.toUpperCase());
			if(pl == null){
				throw new Exception(action.toUpperCase()+ "(action)没有指定");
			}
			Class<? extends Plugin> c = Plugin.class;
			Class<?> _class = Class.forName(pl);
			// A failed Class.forName is caught below as EXCEPTION_CLASS_NOT_FOUND; a class that
			// loads but is not a Plugin subclass becomes status ERROR.
			if (!c.isAssignableFrom(_class)) {
				throw new Exception(pl + "没有继承Plugin");
			}
			if (c.isAssignableFrom(_class)) {
				final Plugin plugin = getPlugin(_class);
				sync = plugin.isSynchronized(action);				
				// In this branch the new thread sends the callbacks itself, and a result with
				// NO_RESULT plus needCallback is held back so the plugin can call back later.
				if(sync){
					Thread thread = new Thread(new Runnable(){
						public void run(){
							try{
								// The background run passes 0 in place of waitoutTime.
								PluginResult tempPluginResult = plugin.execute(action, jsonParams, callback,0);
								PluginResult.Status status = tempPluginResult.getStatus();
								//本次请求被挂起不做回调
								if(status == PluginResult.Status.NO_RESULT && tempPluginResult.isNeedCallback()) {									
								}
								else if (status == PluginResult.Status.OK || status == PluginResult.Status.NO_RESULT) {
									context.executeJs(getWebView(), tempPluginResult.callbackSuccess(callback));
								} else {
									context.executeJs(getWebView(), tempPluginResult.callbackError(callback));
								}														
								PluginManager.this.setMessage(tempPluginResult.getJSONString());
						    }catch(Exception e){
						    	PluginResult result = new PluginResult(PluginResult.Status.ERROR);
								context.executeJs(getWebView(), result.callbackError(callback));
						    }
						}
					});	
					thread.start();
					return getMessage();
				}
				else{
					// Inline run: a NO_RESULT result that asks for a callback returns an empty
					// string, because the plugin answers through a callback later; any other
					// result's JSON string is returned at the end.
					pluginResult = plugin.execute(action, jsonParams, callback,waitoutTime);
					if (pluginResult.getStatus() == PluginResult.Status.NO_RESULT && pluginResult.isNeedCallback()) {
						return "";
					}
				}
			} 
		} catch (ClassNotFoundException e) { 
			pluginResult = new PluginResult(PluginResult.Status.EXCEPTION_CLASS_NOT_FOUND, e.getMessage());
		}  catch (JSONException e) {
			pluginResult = new PluginResult(PluginResult.Status.EXCEPTION_JSON, e.getMessage());
		} catch (Exception e) {
			pluginResult = new PluginResult(PluginResult.Status.ERROR, e.getMessage());
		}
		// sync is still true here only if creating or starting the thread threw, since otherwise
		// that branch has already returned; in that case the error also goes to the JavaScript
		// error callback.
		if(sync){
			if (pluginResult == null){
				pluginResult = new PluginResult(PluginResult.Status.EXCEPTION_CLASS_NOT_FOUND);
			}
			context.executeJs(getWebView(), pluginResult.callbackError(callback));
		}
		// Falls back to a literal success string when no result object was set.
		return pluginResult != null ? pluginResult.getJSONString() : "{ status: 0, message: 'all good' }";
	}
	
	@SuppressWarnings("unchecked")
	private Plugin getPlugin(@SuppressWarnings("rawtypes") Class _class) throws Exception {
		String className = _class.getName();
		Plugin plugin = this.plugins.get(className);
		synchronized (this.plugins) {
			if (plugin == null) {
				Constructor cons = _class.getConstructor(new Class[] { WadeMobileActivity.class });
				plugin = (Plugin) cons.newInstance(new Object[] { context });
				this.plugins.put(className, plugin);
			}
			return plugin;
		}
	}
	
	private WebView getWebView() {
		return context.getCurrentWebView();
	}
	
	/**
	 * Called when the system is about to start resuming a previous activity.
	 */
	public void onPause() {
		// Calls onPause on each cached plugin in the map's iteration order, which a HashMap leaves
		// unspecified.
		Set<Map.Entry<String,Plugin>> s = this.plugins.entrySet();
		Iterator<Map.Entry<String,Plugin>> it = s.iterator();
		while (it.hasNext()) {
			Map.Entry<String,Plugin> entry = it.next();
			Plugin plugin = entry.getValue();
			plugin.onPause();
		}
	}

	/**
	 * Called when the activity will start interacting with the user.
	 */
	public void onResume() {
		Set<Map.Entry<String,Plugin>> s = this.plugins.entrySet();
		Iterator<Map.Entry<String,Plugin>> it = s.iterator();
		while (it.hasNext()) {
			Map.Entry<String,Plugin> entry = it.next();
			Plugin plugin = entry.getValue();
			plugin.onResume();
		}
	}
	
	/**
	 * The final call you receive before your activity is destroyed.
	 */
	public void onDestroy() {
		Set<Map.Entry<String,Plugin>> s = this.plugins.entrySet();
		Iterator<Map.Entry<String,Plugin>> it = s.iterator();
		while(it.hasNext()) {
			Map.Entry<String,Plugin> entry = it.next();
			Plugin plugin = entry.getValue();
			plugin.onDestroy();
		}
	}
	
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
