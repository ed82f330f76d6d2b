/*
 * Gives tab-hosting home screens the same base behaviour as JSONWadeActivity by forwarding each
 * step to that class's static helpers, because this class extends TabActivity instead. onCreate
 * sets up the finish flag, the ActivityManager and the shared version string, and onResume reads
 * the finish flag again. The other methods pass requests, the loading dialog, the menu, the cache
 * and reads of login and settings values to the same helpers.
 */
package com.valvalio.appclient.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.os.Bundle;

import com.valvalio.appclient.domain.LoginInfo;
import com.valvalio.appclient.tools.JsonAConUtil;
import com.valvalio.appclient.tools.LogUtil;

/**
 * 带标签页的首页(BranchMainActivity、ContractMainActivity)的基类：JSONWadeActivity 的
 * 那一部分(登录信息、服务请求、加载框、底部菜单)，做法与它相同，共用它的静态方法。
 * 底部菜单用的 isFromOther / isGongFang 就是 JSONWadeActivity 的。
 */
@SuppressWarnings("deprecation")
public class JSONWadeTabActivity extends TabActivity {

	/** 加载框 */
	protected ProgressDialog progressDialog;
	protected ActivityManager am;
	/**
	 * Static and copied from JsonAConUtil when the class loads, so getBody in every tab screen
	 * builds its URLs from this one base.
	 */
	public static String ServletUrl = JsonAConUtil.ServletUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		JSONWadeActivity.allowNetworkOnMainThread();
		JSONWadeActivity.startFinishFlag(this);
		am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// The version field is a static shared with JSONWadeActivity, so it is computed once per
		// process by whichever base screen is created first.
		if (JSONWadeActivity.version == null) {
			JSONWadeActivity.version = JSONWadeActivity.versionName(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checks the flag again on each return to the foreground, as the pair to startFinishFlag
		// in onCreate.
		JSONWadeActivity.readFinishFlag(this);
	}

	/**
	 * 请求服务，同 JSONWadeActivity.getBody：自动带上登录人信息，须在工作线程调用。
	 */
	public String getBody(String servletAndQuery) throws Exception {
		// Login info is read on every call, so a later login change reaches the next request; this
		// throws, so callers run it on a worker thread.
		String url = JSONWadeActivity.bodyUrl(ServletUrl, servletAndQuery, getLoginInfo());
		LogUtil.d("执行语句", url);
		return JsonAConUtil.getContent(url);
	}

	public void showLoadProgressDialog() {
		// The current dialog is passed in and the returned one kept, so each call starts from the
		// latest dialog.
		progressDialog = JSONWadeActivity.showLoading(this, progressDialog);
	}

	/** 底部菜单，见 JSONWadeActivity.initMenu */
	public void initMenu(Activity activity, int index) {
		JSONWadeActivity.initMenu(activity, index);
	}

	/** 清除缓存的首页数据 */
	public void cleanAllCache() {
		JSONWadeActivity.clearCache(this);
	}

	public LoginInfo getLoginInfo() {
		return JSONWadeActivity.readLoginInfo(this);
	}

	public String getLatnId() {
		// latnId comes from the login values, while area and staff come from the settings store.
		return JSONWadeActivity.readLoginValue(this, "latnId");
	}

	public String getAreaID() {
		return JSONWadeActivity.readSetting(this, "areaID");
	}

	public String getAreaName() {
		return JSONWadeActivity.readSetting(this, "areaName");
	}

	public String getStaffID() {
		return JSONWadeActivity.readSetting(this, "staffID");
	}
}
