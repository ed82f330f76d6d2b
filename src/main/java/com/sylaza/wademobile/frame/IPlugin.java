package com.sylaza.wademobile.frame;

import android.content.Intent;

public interface IPlugin {

	/**
	 * 插件执行方法
	 * @param action 操作
	 * @param args 参数
	 * @param jsCallback js回调方法			
	 * @param waitoutTime cast时间		 
	 * @return 返回执行结果
	 */
	PluginResult execute(String action, String args,String jsCallback,long waitoutTime);

	boolean isSynchronized(String action);

	void onActivityResult(int requestCode, int resultCode, Intent intent);

	void onDestroy();

	void onPause();

	void onResume();	
	
}
