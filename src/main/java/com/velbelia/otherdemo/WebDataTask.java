package com.velbelia.otherdemo;

import android.os.AsyncTask;
import android.widget.Toast;

/**
 * 加载数据的后台线程
 * 
 */
class WebDataTask extends AsyncTask<Void, Integer, String[]> {
	/**
	 * Runs the fetch on a background thread and hands the result to the activity on the UI thread.
	 */
	private int progressValue = 1;
	private String errorMessage = null;
	private com.lorsavan.dao.DemoInfo result;
	final Other_WebActivity activity;
	private String loadId;

	WebDataTask(Other_WebActivity activity, String loadId) {
	this.activity = activity;
		this.loadId = loadId;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	/**
	 * Any exception is caught here, so the task always reaches onPostExecute, with result left
	 * null.
	 */
	@Override
	protected String[] doInBackground(Void... params) {
		try {
			String token = com.lorsavan.utils.UserPrefs.getToken(activity);
		    result = com.lorsavan.service.DemoService.fetchDemo(token, loadId);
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
	 * The activity gets a TextEvent only when a successful result came back; otherwise the user is
	 * told.
	 */
	@Override
	protected void onPostExecute(String[] result) {
		if (this.result != null && this.result.isSuccess()) {
			com.velbelia.otherdemo.event.TextEvent event = new com.velbelia.otherdemo.event.TextEvent(
					this.result.content);
			this.activity.loadEvent(event);
		} else {
			// DemoService catches its own errors: a failed request arrives here as null or not a success.
			Toast.makeText(activity, "加载失败", Toast.LENGTH_SHORT).show();
		}

		super.onPostExecute(result);
	}
}
