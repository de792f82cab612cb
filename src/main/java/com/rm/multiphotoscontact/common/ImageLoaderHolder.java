/*
 * Lazily builds one Volley queue and ImageLoader, shared by every caller of getInstance.
 */
package com.rm.multiphotoscontact.common;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * Single instance holding the Volley request queue and the image loader over LruImageCache.
 */
class ImageLoaderHolder {

	private static ImageLoaderHolder instance;
	private final RequestQueue requestQueue;
	private final ImageLoader imageLoader;

	private ImageLoaderHolder(Context context) {
		// The application context keeps the queue from holding on to whichever activity or service
		// asked first.
		requestQueue = Volley.newRequestQueue(context.getApplicationContext());
		imageLoader = new ImageLoader(requestQueue, new LruImageCache(this));
	}

	/**
	 * Synchronized so two first callers cannot build two queues; later calls ignore their context.
	 */
	static synchronized ImageLoaderHolder getInstance(Context context) {
		if (instance == null) {
			instance = new ImageLoaderHolder(context);
		}
		return instance;
	}

	ImageLoader getImageLoader() {
		return imageLoader;
	}
}
