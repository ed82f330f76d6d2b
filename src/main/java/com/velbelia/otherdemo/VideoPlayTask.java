/*
 * Looks up an act record for a key through ActService on a background thread, then on the main
 * thread hands its detail url to the activity's video view. When a url is present, it sets the
 * activity's videoUrl and videoUri fields and attaches a Vitamio MediaController. It also requests
 * focus and registers listeners for info, buffering and the prepared event. A missing or not-ok
 * response shows a short toast; an ok response without a url changes nothing.
 */
package com.velbelia.otherdemo;

import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lorsavan.service.ActService;
import com.lorsavan.utils.UserPrefs;

import io.vov.vitamio.widget.MediaController;

/**
* 后台更新数据的根据自己需求具体的实现
*/
class VideoPlayTask extends AsyncTask {
	
	final Other_VideoPlayerActivity activity;

	private String key;

	private int progress = 1;

	private String errorMessage = null;

	private com.lorsavan.dao.ActInfo result;

	VideoPlayTask(Other_VideoPlayerActivity activity, String key) {
		this.activity = activity;
		this.key = key;
	}

	protected void updateProgress(Integer... progress) {
		if (this.progress == progress[0]) {

		}
		super.onProgressUpdate((Object[])progress);
	}

	protected void handleResult(String... result) {
		if (this.result != null && this.result.isOk()) {
			// The url must be non-null and non-empty before anything touches the video view.
			if(this.result.detail != null && this.result.detail.url != null && this.result.detail.url.length() > 0) {
				this.activity.videoUrl = this.result.detail.url;
		        if (this.activity.videoUrl == "") {
		            Toast.makeText(this.activity, "Please edit VideoBuffer Activity, and set path" + " variable to your media file URL/path", Toast.LENGTH_LONG).show();
		            return;
		        }
		        this.activity.videoUri = Uri.parse(this.activity.videoUrl);

				this.activity.videoView.setVideoURI(this.activity.videoUri);
				this.activity.videoView.setMediaController(new MediaController(this.activity));
				this.activity.videoView.requestFocus();
				// The activity itself is passed as the info and buffering listener, so its class
				// must implement both Vitamio listener interfaces.
				this.activity.videoView.setOnInfoListener(this.activity);
				this.activity.videoView.setOnBufferingUpdateListener(this.activity);

				this.activity.videoView.setOnPreparedListener(new VideoPreparedListener(this));
			}
		} else {
			// ActService catches its own errors: a failed request arrives here as null or not ok.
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
	 * The response reaches handleResult through the result field; this method returns null in
	 * every case.
	 */
	protected String[] loadInBackground(Void... params) {
		try {

			this.result = ActService.fetchAct(UserPrefs.getToken(activity), key);

		} catch (Exception e) {
			e.printStackTrace();
			this.errorMessage = e.getMessage();

			this.publishProgress(new Integer[]{this.progress});
		}

		return null;
	}
}
