/* Stand-in for AndBase's HTTP helper (com.ab.http), which no registry serves: a small GET over HttpURLConnection of its own. */
package com.ab.http;

/**
 * Told of one request's progress, always on the main thread: onStart, then onSuccess or
 * onFailure, then onFinish.
 */
public abstract class AbStringHttpResponseListener {

	public abstract void onStart();

	/** A 2xx answer; content is its body. */
	public abstract void onSuccess(int statusCode, String content);

	/**
	 * Any other answer (content is its body), or no answer at all (statusCode 0, content the
	 * error's message).
	 */
	public abstract void onFailure(int statusCode, String content, Throwable error);

	public abstract void onFinish();
}
