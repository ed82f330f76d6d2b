/*
 * Fetches background info for one type id off the UI thread and, when the reply succeeds with a
 * non-empty URL, starts a BackgroundDownloadThread that reads the reply from this task.
 */
package com.velbelia.otherdemo;

import android.os.AsyncTask;

import com.lorsavan.utils.StringUtils;

/**
 * 加载数据的后台线程
 * 
 */
class BackgroundLoadTask extends AsyncTask<Void, Integer, String[]> {
	private int progressValue = 1;
	private String errorMessage = null;
	/**
	 * Package-visible because BackgroundDownloadThread reads its url; stays null if the fetch
	 * threw.
	 */
	com.lorsavan.dao.BackgroundInfo result;
	final MainActivity activity;
	private String loadId;

	BackgroundLoadTask(MainActivity activity, String loadId) {
		this.activity = activity;
		this.loadId = loadId;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String[] doInBackground(Void... params) {
		try {
			String token = com.lorsavan.utils.UserPrefs.getToken(activity);
			result = com.lorsavan.service.TypeBackgroundService
					.fetchBackgroundByType(token,
							this.loadId);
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
		// Checks the field, not the parameter, since doInBackground always returns null.
		if (this.result != null && this.result.isSuccess()) {
			if (!StringUtils.isEmpty(this.result.url)) {
				new BackgroundDownloadThread(this).start();
			}
		}

		super.onPostExecute(result);
	}
}
