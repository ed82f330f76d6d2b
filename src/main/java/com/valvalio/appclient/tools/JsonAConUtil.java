/*
 * Holds the server base addresses and performs plain GET requests against them. getBody adds an
 * interface name and query to ServletUrl and passes the result to getContent. getContent escapes
 * the address, opens a new HTTP client, checks for status 200, and always shuts the client down.
 * Every failure, including a malformed address, reaches the caller as IOException.
 */
package com.valvalio.appclient.tools;

import com.lorsavan.utils.HttpUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 后台地址与HTTP访问。地址取自应用配置 assets/mobileconfig.xml（经 tools.Config）：
 * ServletUrl = http://HOST:PORT/PATH/SERVLET（以"/"结尾，后接 "JSONGrid?QType=..." 等），
 * UpServletUrl 与 appUrl = http://HOST:PORT/PATH（后接 "uploadHttpServlet?..."、"upload/文件名"、页面路径）。
 */
public class JsonAConUtil {

	/** 接口地址，以"/"结尾 */
	public static String ServletUrl = Config.getUrl();
	/** 上传与附件下载的地址（应用根地址），以"/"结尾 */
	public static String UpServletUrl = Config.getBaseUrl();
	/** 网页的地址（应用根地址），以"/"结尾 */
	public static String appUrl = Config.getBaseUrl();
	/** 列表每页条数，"加载更多"行的位置为 pageNums*pageNum */
	public static int pageNums = 15;

	/**
	 * 执行接口：ServletUrl + "接口名?参数"，不带登录参数。
	 */
	public static String getBody(String servletAndQuery) throws IOException {
		// No separator is added here: ServletUrl already ends with "/", so a query such as
		// "JSONGrid?QType=x" is appended directly.
		String url = ServletUrl + servletAndQuery;
		LogUtil.d("执行语句", url);
		return getContent(url);
	}

	/**
	 * GET 指定地址，返回响应内容（按UTF-8读取，响应声明了编码时按其编码）。
	 * 网络出错或状态码不是200时抛出 IOException，调用者在 catch 中提示"网络异常"等；
	 * 不返回null。地址中的空格、中文等非法字符先做百分号编码。
	 */
	public static String getContent(String url) throws IOException {
		// A new client is created for each request and shut down in finally, so no connection is
		// shared or reused between calls.
		HttpClient client = HttpUtils.createClient();
		try {
			HttpResponse response = client.execute(HttpUtils.newGet(escape(url)));
			int statusCode = response.getStatusLine().getStatusCode();
			HttpEntity entity = response.getEntity();
			// The body is read before the status check so the entity is consumed either way; an
			// empty response gives "".
			String body = entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
			if (statusCode != HttpStatus.SC_OK) {
				throw new IOException("HTTP " + statusCode + ": " + url);
			}
			return body;
		} catch (IllegalArgumentException e) {
			// 地址格式错误
			throw new IOException(e.getMessage(), e);
		} finally {
			// This runs on success and on every failure, so no connection stays open after an
			// exception.
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * 合法的URI字符与已有的 %XX 保持不变，其余字符按UTF-8做百分号编码，
	 * 例如 "a?name=张 三" 变为 "a?name=%E5%BC%A0%20%E4%B8%89"。
	 */
	private static String escape(String url) {
		StringBuilder sb = new StringBuilder(url.length());
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			// An existing escape such as "%2F" is copied unchanged; a lone "%" or "%G1" falls
			// through and the "%" becomes "%25".
			if (c == '%' && i + 2 < url.length() && isHex(url.charAt(i + 1)) && isHex(url.charAt(i + 2))) {
				sb.append(c);
			} else if (c < 0x80 && c > 0x20 && c != '%' && "\"<>\\^`{|}".indexOf(c) < 0) {
				sb.append(c);
			} else {
				int end = i + 1;
				// A surrogate pair is encoded together so a character outside the BMP becomes its
				// four UTF-8 bytes, not two broken halves.
				if (Character.isHighSurrogate(c) && end < url.length()) {
					end++;
				}
				for (byte b : url.substring(i, end).getBytes(StandardCharsets.UTF_8)) {
					sb.append('%').append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xF, 16)))
							.append(Character.toUpperCase(Character.forDigit(b & 0xF, 16)));
				}
				// This skips the low surrogate already encoded; the loop's increment then moves on
				// to the next character.
				i = end - 1;
			}
		}
		return sb.toString();
	}

	private static boolean isHex(char c) {
		return Character.digit(c, 16) >= 0;
	}
}
