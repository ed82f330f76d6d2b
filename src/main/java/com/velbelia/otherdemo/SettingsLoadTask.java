/*
 * Fetches the menu list with the stored UserPrefs token off the UI thread; on success it marks
 * MainActivity initialized, unlocking the numbered button listeners, and stores the menus through
 * MenuStore, while a failed or unsuccessful reply only shows a long toast.
 */
package com.velbelia.otherdemo;

import android.os.AsyncTask;
import android.widget.Toast;

import com.lorsavan.utils.MenuStore;

/**
 * 加载数据的后台线程
 * 
 */
class SettingsLoadTask extends AsyncTask<Void, Integer, String[]> {
	private int progressValue = 1;
	private String errorMessage = null;
	private com.lorsavan.dao.MenuInfo result;
	final MainActivity activity;

	SettingsLoadTask(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String[] doInBackground(Void... params) {
		try {
			// Relies on MenuLoadTask having saved the login before starting this task.
			String token = com.lorsavan.utils.UserPrefs.getToken(activity);
			result = com.lorsavan.service.MenuService.fetchMenu(token);
		} catch (Exception e) {
			e.printStackTrace();
			errorMessage = e.getMessage();
			publishProgress(progressValue);
		}

		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if (progressValue == values[0]) {
		}
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(String[] result) {
		if (this.result != null && this.result.isSuccess()) {
			// Both steps run on the UI thread in one call, so no click can see initialized set
			// before the menus are saved.
			activity.initialized = true;
			// 保存获取到的按钮我的下级菜单列表
			MenuStore.saveMenus(activity, this.result);
		} else {
			// MenuService catches its own errors: a failed request arrives here as null or not a success.
			Toast.makeText(activity, "加载失败", Toast.LENGTH_LONG).show();
		}

		super.onPostExecute(result);
	}
}
