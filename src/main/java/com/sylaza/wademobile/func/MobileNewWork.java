/*
 * Lets the web page check connectivity, open the system wireless settings, and upload a local file
 * to the configured upload URL. execute parses params only when they are non-empty and maps the
 * action onto Functions. It returns OK, and for checkNetWork it carries the result as the string
 * "1" or "0". Exceptions are shown as a tip and returned as ERROR with the message.
 */
package com.sylaza.wademobile.func;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.sylaza.wademobile.basic.WadeMobileActivity;
import com.sylaza.wademobile.frame.Plugin;
import com.sylaza.wademobile.frame.PluginResult;
import com.sylaza.wademobile.frame.PluginResult.Status;
import com.sylaza.wademobile.tools.MobileConfig;
import com.sylaza.wademobile.tools.MobileHttp;

import java.io.File;

import org.json.JSONArray;

/**
 * @Comments 网络状态管理 checkNetWork/openNetWorkView/uploadFile
 */
public class MobileNewWork extends Plugin {

	public MobileNewWork(WadeMobileActivity context) {
		super(context);
	}

	@Override
	public PluginResult execute(String action, String params, String callback, long waitoutTime) {
		PluginResult res = null;
		Status status = Status.OK;
		try {
			JSONArray args = null;
			if (params != null && !params.equals("")) {
				args = new JSONArray(params);
			}
			Functions func = Enum.valueOf(Functions.class, action);
			switch (func) {
			case uploadFile:
				uploadFile(args.getString(0));
				res = new PluginResult(status);
				break;
			case checkNetWork:
				int flag = checkNetWork();
				res = new PluginResult(status, String.valueOf(flag));
				break;
			case openNetWorkView:
				openNetWorkView();
				res = new PluginResult(status);
				break;
			}
		} catch (Exception e) {
			context.tip(e.getMessage());
			res = new PluginResult(Status.ERROR, e.getMessage());
		}
		return res;
	}

	private void openNetWorkView() {
		Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		context.startActivity(intent);
	}

	/**
	 * Returns 1 if there is an active network, or if the mobile network is connected. Otherwise it
	 * returns 0 after an alert that is passed the openNetWorkView action name. A roaming
	 * connection still returns 1 but also shows a tip.
	 */
	private int checkNetWork() {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo == null) {
			networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (networkInfo == null || !networkInfo.isConnected()) {
				context.alert("网络异常,请先配置网络", Functions.openNetWorkView.toString());
				return 0;
			}
		}
		if (networkInfo.isRoaming()) {
			context.tip("漫游网络");
		}
		return 1;
	}

	/**
	 * A missing file or an empty upload URL only shows a tip and returns normally, so execute
	 * still reports OK. The post runs on a new thread, and its outcome is shown only as a tip,
	 * never returned to the page.
	 */
	private void uploadFile(String path) throws Exception {
		final File file = new File(path);
		if (!file.exists()) {
			context.tip(path + "不存在");
		} else {
			String url = MobileConfig.getInstance().getAppUploadUrl();
			if (url == null || url.equals("")) {
				context.tip("请先配置上传路径");
			} else {
				final String f_url = url;
				// 网络请求不能在主线程
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							MobileHttp.postRequest(f_url, file);
							context.tip("上传成功");
						} catch (Exception e) {
							context.tip(e.getMessage());
						}
					}
				}).start();
			}
		}
	}

	@Override
	public boolean isSynchronized(String action) {
		if (action.equals("uploadfile"))
			return false;
		return false;
	}

	public enum Functions {
		uploadFile, checkNetWork, openNetWorkView
	}
}
