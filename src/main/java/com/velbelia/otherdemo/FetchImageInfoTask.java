/*
 * Fetches background info for a category and item code off the UI thread, then starts a download
 * of its image once done. Data passes through fields rather than the return value, which is always
 * null: result holds the fetched info and errorMessage the failure text.
 */
package com.velbelia.otherdemo;

import android.os.AsyncTask;

import com.lorsavan.dao.BackgroundInfo;
import com.lorsavan.service.BackgroundService;
import com.lorsavan.utils.StringUtils;
import com.lorsavan.utils.UserPrefs;

class FetchImageInfoTask extends AsyncTask<Void, Integer, String[]> {

	OtherTwoActivity activity;
	
	private String categoryCode;
	private String itemCode;
	
	private String errorMessage = null;

	// 进度分类
	private int progressId = 1;

	/**
	 * Read by BackgroundImageDownloadThread2 for the image URL; stays null if the fetch threw.
	 */
	BackgroundInfo result;

	FetchImageInfoTask(final OtherTwoActivity activity,final String categoryCode, final String itemCode) {
		super();
		this.activity = activity;
		this.categoryCode = categoryCode;
		this.itemCode = itemCode;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		int tmp = values[0].intValue();
		if (progressId == tmp) {
		}
		super.onProgressUpdate(values);
	}

	/**
	 * 获取成功后下载背景图片
	 */
	@Override
	protected void onPostExecute(String[] result) {
		// Runs on the UI thread; the download starts only for a successful result with a non-empty
		// image URL.
		if (this.result != null && this.result.isSuccess() && !StringUtils.isEmpty(this.result.imageUrl)) {
			new BackgroundImageDownloadThread2(this).start();
		}
		super.onPostExecute(result);
	}

	/**
	 * 获得数据
	 * 
	 * @param params
	 * @return 始终为 null
	 */
	protected String[] fetchInfo(Void... params) {
		try {
			result = BackgroundService.fetchBackground(UserPrefs.getToken(activity), categoryCode, itemCode);
		} catch (Exception e) {
			e.printStackTrace();
			errorMessage = e.getMessage();
			publishProgress(progressId);
		}
		return null;
	}

	/**
	 * 异步加载数据
	 * 
	 * @param params
	 * @return 始终为 null
	 */
	@Override
	protected String[] doInBackground(Void... params) {
		return fetchInfo(params);
	}

	/**
	 * 显示前
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
}
