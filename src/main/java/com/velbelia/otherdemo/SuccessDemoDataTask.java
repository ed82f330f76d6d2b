package com.velbelia.otherdemo;

import android.os.AsyncTask;
import android.widget.Toast;

import com.lorsavan.dao.SuccListInfo;
import com.lorsavan.service.SuccListService;
import com.lorsavan.utils.UserPrefs;

/**
* 后台更新数据的根据自己需求具体的实现
*/
class SuccessDemoDataTask extends AsyncTask {
	
	final Other_SuccessDemoActivity activity;

	private String key;

	private int progress = 1;

	private String errorMessage = null;

	private SuccListInfo result;

	SuccessDemoDataTask(Other_SuccessDemoActivity activity, String key) {
		this.activity = activity;
		this.key = key;
	}

	protected void updateProgress(Integer... progress) {
		if (this.progress == progress[0]) {

		}
		super.onProgressUpdate((Object[])progress);
	}

	/**
	 * On success this replaces the activity's data, recounts categories, then refreshes each
	 * adapter that exists. Adapters not yet created are skipped. On failure the old data stays and
	 * the user is told.
	 */
	protected void handleResult(String... result) {
		if (this.result != null && this.result.isOk()) {
			// The adapters read activity.data directly, so it must be assigned before
			// notifyDataSetChanged.
			this.activity.data = this.result;
			this.activity.countCategories();
			//更新页面
			if(this.activity.zhengfuAdapter != null) this.activity.zhengfuAdapter.notifyDataSetChanged();
			if(this.activity.jinrongAdapter != null) this.activity.jinrongAdapter.notifyDataSetChanged();
			if(this.activity.qiyeAdapter != null) this.activity.qiyeAdapter.notifyDataSetChanged();
			if(this.activity.jiaoyuAdapter != null) this.activity.jiaoyuAdapter.notifyDataSetChanged();
			if(this.activity.jiaotongAdapter != null) this.activity.jiaotongAdapter.notifyDataSetChanged();
			if(this.activity.dianpuAdapter != null) this.activity.dianpuAdapter.notifyDataSetChanged();
		} else {
			// SuccListService catches its own errors: a failed request arrives here as null or not ok.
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

			this.result = SuccListService.fetchSuccList(UserPrefs.getToken(activity), key);

		} catch (Exception e) {
			e.printStackTrace();
			this.errorMessage = e.getMessage();

			this.publishProgress(new Integer[]{this.progress});
		}

		return null;
	}
}
