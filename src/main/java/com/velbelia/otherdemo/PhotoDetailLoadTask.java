package com.velbelia.otherdemo;

import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.Toast;

/**
 * 加载数据的后台线程
 * 
 */
class PhotoDetailLoadTask extends AsyncTask<Void, Integer, String[]> {
	private int progressValue = 1;
	private String errorMessage = null;
	private com.lorsavan.dao.PageInfo result;
	final Photos activity;
	private String loadId;

	PhotoDetailLoadTask(Photos activity, String loadId) {
		this.activity = activity;
		this.loadId = loadId;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	/**
	 * Failures are logged and leave result null; onPostExecute then builds no pages and tells the user.
	 */
	@Override
	protected String[] doInBackground(Void... params) {
		try {
			String token = com.lorsavan.utils.UserPrefs.getToken(activity);
			result = com.lorsavan.service.SuccInfoService.fetchSuccInfo(token,
					loadId);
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
	 * indicators and imageUrls are sized to the item count before setupPages, so each index lines
	 * up with a page.
	 */
	@Override
	protected void onPostExecute(String[] result) {
		if (this.result != null && this.result.isSuccess()) {
			// 生成每张图片带token的地址
			int count = this.result.items.size();
			activity.indicators = new ImageView[count];
			activity.imageUrls = new String[count];
			for (int i = 0; i < count; i++) {
				// The current token is appended as a query, e.g. "a.jpg" becomes "a.jpg?token=T".
				activity.imageUrls[i] = this.result.items.get(i).imageUrl + "?token="
						+ com.lorsavan.utils.UserPrefs.getToken(activity);
			}
			activity.setupPages(count);
		} else {
			// The services catch their own errors, so a failed request arrives here as null or not a success.
			Toast.makeText(activity, "加载失败", Toast.LENGTH_SHORT).show();
		}

		super.onPostExecute(result);
	}
}
