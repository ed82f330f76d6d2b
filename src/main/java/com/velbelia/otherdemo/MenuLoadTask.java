package com.velbelia.otherdemo;

import android.os.AsyncTask;
import android.widget.Toast;

import com.lorsavan.utils.UserPrefs;

/**
 * 加载数据的后台线程
 * 
 */
class MenuLoadTask extends AsyncTask<Void, Integer, String[]> {
	private int progressValue = 1;
	private String errorMessage = null;
	private com.lorsavan.dao.LoginInfo2 result;
	final MainActivity activity;

	MenuLoadTask(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String[] doInBackground(Void... params) {
		try {
			// No token is needed here. A failure leaves result null and stops the load chain.
			result = com.lorsavan.service.LoginService.login();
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

	/**
	 * The login is saved before SettingsLoadTask and BackgroundLoadTask start, because both read
	 * their token from UserPrefs.
	 */
	@Override
	protected void onPostExecute(String[] result) {
		if (this.result != null && this.result.isSuccess()) {
			UserPrefs.saveLogin(this.activity, this.result);
			new SettingsLoadTask(activity).execute(new Void[0]);
			new BackgroundLoadTask(activity, "1").execute();
		} else if (this.result == null) {
			// LoginService.login catches its own errors and returns null when the request failed.
			Toast.makeText(activity, "网络异常！", Toast.LENGTH_SHORT).show();
		}
		super.onPostExecute(result);
	}
}
