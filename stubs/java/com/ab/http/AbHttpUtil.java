/* Stand-in for AndBase's HTTP helper (com.ab.http), which no registry serves: a small GET over HttpURLConnection of its own. */
package com.ab.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs each GET on a thread of its own and tells the listener on the main thread.
 */
public class AbHttpUtil {

	private static final String TAG = "AbHttpUtil";
	private static final int TIMEOUT = 10000;

	private static AbHttpUtil instance;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean debug = false;

	private AbHttpUtil() {
	}

	/** The one instance for the app. */
	public static synchronized AbHttpUtil getInstance(Context context) {
		if (instance == null) {
			instance = new AbHttpUtil();
		}
		return instance;
	}

	/** With debug on, each request and its status are logged. */
	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public void get(final String url, final AbStringHttpResponseListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onStart();
			}
		});
		new Thread() {
			@Override
			public void run() {
				int status = 0;
				String content = null;
				Throwable error = null;
				HttpURLConnection connection = null;
				try {
					if (debug) {
						Log.d(TAG, "GET " + url);
					}
					connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setConnectTimeout(TIMEOUT);
					connection.setReadTimeout(TIMEOUT);
					status = connection.getResponseCode();
					InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
					content = in == null ? "" : read(in, charset(connection.getContentType()));
					if (debug) {
						Log.d(TAG, status + " " + url);
					}
				} catch (IOException e) {
					error = e;
					content = e.getMessage();
					Log.w(TAG, "GET " + url + " failed", e);
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
				final int statusCode = status;
				final String body = content;
				final Throwable failure = error != null || (status >= 200 && status < 300) ? error
						: new IOException("HTTP " + status);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (failure == null) {
							listener.onSuccess(statusCode, body);
						} else {
							listener.onFailure(statusCode, body, failure);
						}
						listener.onFinish();
					}
				});
			}
		}.start();
	}

	private static String charset(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("charset=")) {
					return part.substring("charset=".length()).replace("\"", "");
				}
			}
		}
		return "UTF-8";
	}

	private static String read(InputStream in, String charset) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toString(charset);
		} finally {
			in.close();
		}
	}
}
