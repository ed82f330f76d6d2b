package com.lorsavan.utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class HttpUtils {
	/**
	 * Connect and read timeouts are 20000 ms (20 s), the socket buffer is 8 KB, and redirects are
	 * followed. postForm and GET requests use this client.
	 */
	public static HttpClient createClient() {
		BasicHttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 20000);
		HttpConnectionParams.setSoTimeout(params, 20000);
		HttpConnectionParams.setSocketBufferSize(params, 8192);
		HttpClientParams.setRedirecting(params, true);
		return new DefaultHttpClient(params);
	}

	public static HttpGet newGet(String url) {
		return new HttpGet(url);
	}

	/**
	 * Builds a fresh client with createClient's timeouts, so a stalled server can't hold the GET
	 * for ever. Exceptions pass through unchanged.
	 */
	public static HttpResponse execute2(HttpGet hg) throws ClientProtocolException, IOException {
		HttpResponse response = null;
		HttpClient httpClient = createClient();
		try {
			response = httpClient.execute(hg);
		} catch (ClientProtocolException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		}
		return response;
	}

	/**
	 * Returns the body only for status 200 and null for any other status. Protocol or I/O errors
	 * also return null, so this method does not throw them.
	 */
	public static String get(String url) {
		HttpGet hg = HttpUtils.newGet(url);
		String jsonData = null;
		try {
			HttpResponse response = execute2(hg);
			jsonData = null;
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				jsonData = EntityUtils.toString(response.getEntity());
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			jsonData = null;
		} catch (IOException e) {
			e.printStackTrace();
			jsonData = null;
		}

		return jsonData;
	}

	/**
	 * Unlike get, this passes network errors to the caller. Fields are sent UTF-8 form-encoded in
	 * HashMap iteration order, and a non-200 status returns null.
	 */
	public static String postForm(String url, Map<String, String> form) throws ClientProtocolException, IOException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		Set<Entry<String, String>> entrySet = form.entrySet();
		for (Entry<String, String> entry : entrySet) {
			params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		HttpPost hp = new HttpPost(url);
		HttpEntity e = new UrlEncodedFormEntity(params, "UTF-8");
		hp.setEntity(e);
		HttpClient client = HttpUtils.createClient();
		HttpResponse response = null;
		String jsonData = null;
		response = client.execute(hp);
		int statusCode = response.getStatusLine().getStatusCode();
		if (statusCode == HttpStatus.SC_OK) {
			jsonData = EntityUtils.toString(response.getEntity());
		}
		return jsonData;
	}
}
