/*
 * Memory cache of decoded bitmaps for Volley's ImageLoader, keyed by the loader's cache key and
 * backed by an LruCache.
 */
package com.rm.multiphotoscontact.common;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

class LruImageCache implements ImageLoader.ImageCache {

	private final LruCache<String, Bitmap> cache;

	final ImageLoaderHolder owner;

	LruImageCache(ImageLoaderHolder owner) {
		this.owner = owner;
		// With the default sizeOf, capacity counts entries, not bytes, so at most 10 bitmaps are
		// kept and the least recently used one is evicted first.
		cache = new LruCache<String, Bitmap>(10);

	}

	@Override
	public void putBitmap(String key, Bitmap value) {
		cache.put(key, value);
	}

	@Override
	public Bitmap getBitmap(String key) {
		return cache.get(key);
	}

}
