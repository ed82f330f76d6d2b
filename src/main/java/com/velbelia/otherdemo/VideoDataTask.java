package com.velbelia.otherdemo;

import android.os.AsyncTask;
import android.widget.Toast;

import com.lorsavan.dao.VideoInfo;
import com.lorsavan.service.VideoService;
import com.lorsavan.utils.UserPrefs;

/**
* 后台更新数据的根据自己需求具体的实现
*/
class VideoDataTask extends AsyncTask {
	
	final Other_VideoActivity activity;

	private String key;

	private int progress = 1;

	private String errorMessage = null;

	private VideoInfo result;

	VideoDataTask(Other_VideoActivity activity, String key) {
		this.activity = activity;
		this.key = key;
	}

	protected void updateProgress(Integer... progress) {
		if (this.progress == progress[0]) {

		}
		super.onProgressUpdate((Object[])progress);
	}

	/**
	 * Playback starts only when the response is ok and carries a non-empty detail url. A response
	 * that is missing or not ok is reported to the user.
	 */
	protected void handleResult(String... result) {
		if (this.result != null && this.result.isOk()) {
			if(this.result.detail != null && 
					this.result.detail.url != null && 
					this.result.detail.url.length() > 0) {
				Other_VideoActivity.playVideo(this.result.detail.url, this.activity);
			}
		} else {
			// VideoService catches its own errors: a failed request arrives here as null or not ok.
			Toast.makeText(this.activity, "加载失败", Toast.LENGTH_SHORT).show();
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

	/**
	 * Always returns null, so the outcome travels in the result field. An exception leaves result
	 * null and publishes progress 1.
	 */
	protected String[] loadInBackground(Void... params) {
		try {

			this.result = VideoService.fetchVideo(UserPrefs.getToken(activity), key);

		} catch (Exception e) {
			e.printStackTrace();
			this.errorMessage = e.getMessage();

			this.publishProgress(new Integer[]{this.progress});
		}

		return null;
	}
}
