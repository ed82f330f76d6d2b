/*
 * Wraps HTTP calls. POSTs with a string or file body go through the Apache HttpClient and return
 * the response body as text, while downloads go through HttpURLConnection into a file written by
 * FileOper. The short overloads use no proxy and a 5000 ms timeout.
 */
package com.sylaza.wademobile.tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class MobileHttp {
	
	/**
	 * Charset for the string request body and for decoding every response.
	 */
	private static String encode = "UTF-8";
	
	
	public static String postRequest(String requestUrl, String params) throws Exception {
		return postRequest(requestUrl, params, null, 0, 5000);
	}
	
	public static String postRequest(String requestUrl, File file) throws Exception {
		return postRequest(requestUrl, file, null, 0, 5000);
	}
	
	public static String postRequest(String requestUrl, String params, String proxyId, int port, int timeout) throws Exception {
		// Timeouts below 2000 ms are raised to 2000, so a caller passing 500 still waits up to 2
		// seconds for the connection and for each read.
		if(timeout < 2000) {
			timeout = 2000;
		}
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
		HttpConnectionParams.setSoTimeout(httpParams, timeout);
		DefaultHttpClient httpclient = new DefaultHttpClient(httpParams);
		// A proxy is used only when both a host and a positive port are given; otherwise the
		// request goes direct.
		if(proxyId != null && port > 0) {
			HttpHost proxy = new HttpHost(proxyId, port);
			httpclient.getParams().setParameter("http.route.default-proxy", proxy);
		}
	    
		StringBuffer buff = new StringBuffer();
		try {
	    HttpPost httppost = new HttpPost(requestUrl);
		 // Null or empty params send a POST with no body.
		 if (params != null && !params.equals("")) {
	    	StringEntity reqEntity = new StringEntity(params, encode);
	    	httppost.setEntity(reqEntity);
		 }
		
	    HttpResponse response = httpclient.execute(httppost);
		HttpEntity entity = response.getEntity();
	    
		// A response without an entity yields an empty string, and the finally block still shuts
		// the connection manager down.
		if(entity == null) {
			return "";
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(entity.getContent(), encode));
		// Lines are joined with no separator, so a reply of "a\nb" comes back as "ab".
		for (String result = reader.readLine(); result != null;) {
			buff.append(result);
			result = reader.readLine();
		}
		
		if(entity != null) {
			entity.consumeContent();
		}
		} finally {
			// Each call builds its own client and shuts it down here whether the request succeeds
			// or throws, so no connection is reused across calls.
			httpclient.getConnectionManager().shutdown();
		}
		
		return buff.toString();
	}
	
	/**
	 * Sends the file as an application/octet-stream body and reads the reply with the same line
	 * joining as the string version.
	 */
	public static String postRequest(String requestUrl, File file, String proxyId, int port, int timeout) throws IOException {
		if(timeout < 2000) {
			timeout = 2000;
		}
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
		HttpConnectionParams.setSoTimeout(httpParams, timeout);
		DefaultHttpClient httpclient = new DefaultHttpClient(httpParams);
		if(proxyId != null && port > 0) {
			HttpHost proxy = new HttpHost(proxyId, port);
			httpclient.getParams().setParameter("http.route.default-proxy", proxy);
		}
	    
	    HttpPost httppost = new HttpPost(requestUrl);
	    FileEntity reqEntity = new FileEntity(file, "application/octet-stream");
	    httppost.setEntity(reqEntity);
		
	    HttpResponse response = httpclient.execute(httppost);
		HttpEntity repentity = response.getEntity();
	    
		BufferedReader reader = new BufferedReader(new InputStreamReader(repentity.getContent(), encode));
		StringBuffer buff = new StringBuffer();
		for (String result = reader.readLine(); result != null;) {
			buff.append(result);
			result = reader.readLine();
		}
		
		if(repentity != null) {
			repentity.consumeContent();
		}
		
		return buff.toString();
	}
	
	public static void httpDownload(String requestUrl, String filePath) throws Exception {
		httpDownload(requestUrl, filePath, 5000);
	}
	
	/**
	 * Only the connect timeout is set from Timeout; opening the input stream performs the request,
	 * and FileOper.writeFile receives that stream together with the target path.
	 */
	public static void httpDownload(String requestUrl, String filePath, int Timeout) throws Exception {
		URL url = new URL(requestUrl);
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		con.setConnectTimeout(Timeout);
		FileOper.writeFile(con.getInputStream(), filePath);
	}
}
