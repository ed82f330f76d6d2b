package com.valvalio.appclient.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 图片缓存：按整数键保存Bitmap的软引用，内存紧张时可被回收。
 * The key is a drawable id, or a small number the caller picks for a bitmap it drew itself.
 * getBitmap hands out a copy, because ImageAdapter recycles what it gets back while the cached
 * bitmap must stay usable for the next call.
 */
public class BitmapCache {

	private static BitmapCache cache;

	private final Map<Integer, SoftReference<Bitmap>> bitmapRefs = new HashMap<Integer, SoftReference<Bitmap>>();

	private BitmapCache() {
	}

	/**
	 * 单例
	 */
	public static synchronized BitmapCache getInstance() {
		if (cache == null) {
			cache = new BitmapCache();
		}
		return cache;
	}

	/**
	 * 以软引用的方式缓存Bitmap，同一个键的旧图被替换。
	 */
	public synchronized void addCacheBitmap(Bitmap bitmap, int key) {
		if (bitmap == null) {
			return;
		}
		bitmapRefs.put(key, new SoftReference<Bitmap>(bitmap));
	}

	/**
	 * 取缓存图片的一份副本。缓存中没有（或已被回收）时，把键当作drawable的资源ID从资源中重新解码并缓存；
	 * 键不是资源ID时返回null。
	 */
	public synchronized Bitmap getBitmap(int key, Context context) {
		Bitmap bitmap = null;
		SoftReference<Bitmap> ref = bitmapRefs.get(key);
		if (ref != null) {
			bitmap = ref.get();
		}
		if (bitmap == null || bitmap.isRecycled()) {
			bitmap = null;
			bitmapRefs.remove(key);
			// 资源ID的高字节是包号，不为0；调用方自己选的小数字键不去资源里找
			if (context != null && (key >>> 24) != 0) {
				try {
					bitmap = BitmapFactory.decodeResource(context.getResources(), key);
				} catch (RuntimeException e) {
					bitmap = null;
				}
			}
			if (bitmap == null) {
				return null;
			}
			addCacheBitmap(bitmap, key);
		}
		Bitmap.Config config = bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
		return bitmap.copy(config, false);
	}
}
