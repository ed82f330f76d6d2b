/*
 * Loads drawables over HTTP with a per-URL cache of soft references, so images the garbage
 * collector reclaimed are fetched again. loadImage answers from the cache synchronously or starts
 * an ImageFetchThread whose ImageHandler calls back on the caller's thread.
 */
package com.velbelia.otherdemo;

import android.graphics.drawable.Drawable;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

class ImageLoader {

	HashMap imageCache = new HashMap();

	public ImageLoader() {
	}

	public Drawable fetchDrawable(String urlString) {
		Drawable drawable = null;
		// 使用了HttpClient以及HttpGet来获取网络上的数据流
		HttpClient httpCient = new DefaultHttpClient();
		try {
			// Only connecting is limited, to 15 seconds; no read timeout is set here.
			httpCient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);
			HttpGet hg = new HttpGet(urlString);
			HttpResponse response = httpCient.execute(hg);

			// Any status other than 200 leaves drawable null, as do protocol or I/O errors.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				InputStream is = response.getEntity().getContent();
				drawable = Drawable.createFromStream(is, "src");
				is.close();
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();

		} finally {
			// Each call creates its own client, so its connection manager is shut down every time.
			httpCient.getConnectionManager().shutdown();
		}
		return drawable;
	}

	/**
	 * loadImage以软引用的方式进行图片的加载与缓存
	 */
	public Drawable loadImage(final String urlString,
			final ImageCallback imageCallback) {

		// A hit whose referent is still alive calls the callback at once and returns the drawable;
		// otherwise the caller gets null now and the callback later.
		if (imageCache.containsKey(urlString)) {
			SoftReference<Drawable> softReference = (SoftReference<Drawable>) imageCache.get(urlString);
			Drawable drawable = softReference.get();
			if (drawable != null) {
				imageCallback.onImageLoaded(drawable, urlString);
				return drawable;
			}
		}

		Handler handler = new ImageHandler(this, imageCallback,
				urlString);

		// 在新线程中下载图片，完成后通过Handler回调
		new ImageFetchThread(this, urlString,
				handler).start();

		return null;
	}
}
