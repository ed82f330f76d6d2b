/*
 * Downloads a file from a URL to the root of external storage in 1 KB chunks, updating a progress
 * dialog as it goes and stopping early once that dialog is no longer showing.
 */
package com.valvalio.appclient.aid;

import android.os.Environment;

import com.valvalio.appclient.tools.ProgressBarDialog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新：从服务器下载新版本安装包。
 */
public class VersionContrast {

	/** 地址里取不到文件名时使用 */
	private static final String DEFAULT_APK_NAME = "update.apk";

	/**
	 * 从服务器下载安装文件到SD卡根目录，文件名取下载地址的最后一段。
	 * The dialog shows the progress (its maximum is the content length); cancelling the dialog
	 * stops the download, and the caller then deletes the partial file.
	 *
	 * @param path 安装文件的网络地址
	 * @param pd   下载进度条
	 * @return 下载的文件；无SD卡或下载出错时为null
	 */
	public static File getFileFromServer(String path, ProgressBarDialog pd) {
		// Without mounted external storage nothing is downloaded and null is returned.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		File file = null;
		HttpURLConnection conn = null;
		try {
			URL url = new URL(path);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10 * 1000);
			// getContentLength returns -1 when the server sends no length.
			pd.setDMax(conn.getContentLength());
			InputStream is = conn.getInputStream();
			file = new File(Environment.getExternalStorageDirectory(), apkName(url));
			FileOutputStream fos = new FileOutputStream(file);
			BufferedInputStream bis = new BufferedInputStream(is);
			try {
				byte[] buffer = new byte[1024];
				int len;
				int total = 0;
				// The dialog is checked before each read. Once it closes, the loop ends and the
				// partly written file is still returned.
				while (pd.isShowing()) {
					if ((len = bis.read(buffer)) == -1) {
						break;
					}
					fos.write(buffer, 0, len);
					total += len;
					pd.setDProgress(total);
				}
			} finally {
				fos.close();
				bis.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			// On any I/O error the partly written file is removed and null is returned.
			if (file != null) {
				file.delete();
			}
			file = null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return file;
	}

	/**
	 * "http://host/app/v1/CSS-M.apk?x=1" gives "CSS-M.apk".
	 */
	private static String apkName(URL url) {
		String p = url.getPath();
		String name = p == null ? "" : p.substring(p.lastIndexOf('/') + 1);
		return name.length() == 0 ? DEFAULT_APK_NAME : name;
	}
}
