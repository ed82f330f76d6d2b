/*
 * Fetches background info for a key and type through BackgroundService on a background thread.
 * When the response is ok, it starts BackgroundImageDownloadThread to fetch the image. The task
 * passes itself to that thread, which reads the result field and the activity from it. Exceptions
 * are printed and their message is stored. The outcome travels in the result field, not in the
 * return value.
 */
package com.velbelia.otherdemo;

import android.os.AsyncTask;

import com.lorsavan.service.BackgroundService;
import com.lorsavan.utils.UserPrefs;

/**
* 后台更新数据的根据自己需求具体的实现
*/
class SuccessDemoLoadTask extends AsyncTask {
	
	final Other_SuccessDemoActivity activity;

	private String key;

	private String type;

	private int progress = 1;

	private String errorMessage = null;

	com.lorsavan.dao.BackgroundInfo result;

	SuccessDemoLoadTask(Other_SuccessDemoActivity activity, String key, String type) {
		this.activity = activity;
		this.key = key;
		this.type = type;
	}

	protected void updateProgress(Integer... progress) {
		if (this.progress == progress[0]) {

		}
		super.onProgressUpdate((Object[])progress);
	}

	protected void handleResult(String... result) {
		// A null or not-ok response starts no download and shows the user nothing.
		if (this.result != null && this.result.isOk()) {
			//有数据，获取背景图
			BackgroundImageDownloadThread thread = new BackgroundImageDownloadThread(this);
			thread.start();
		}
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Object[] values) {
		this.updateProgress((Integer[])values);
	}

	@Override
	protected void onPostExecute(Object result) {
		this.handleResult((String[])result);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return loadInBackground();
	}

	protected String[] loadInBackground(Void... params) {
		try {

			this.result = BackgroundService.fetchBackground(UserPrefs.getToken(activity), key, type);

		} catch (Exception e) {
			e.printStackTrace();
			this.errorMessage = e.getMessage();

			this.publishProgress(new Integer[]{this.progress});
		}

		return null;
	}
}
