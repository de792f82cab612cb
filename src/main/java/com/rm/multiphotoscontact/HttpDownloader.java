package com.rm.multiphotoscontact;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a Dropbox link's bytes.
 */
class HttpDownloader {

	/**
	 * GETs the URL, following redirects, and returns the body. Returns null on any failure, and
	 * also when the body has lastSize bytes, which is taken as the file not having changed.
	 */
	static byte[] downloadBytes(String urlStr, int lastSize) {
		HttpURLConnection urlConnection = null;
		InputStream in = null;
		try {
			URL url = new URL(urlStr);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setInstanceFollowRedirects(true);
			urlConnection.setConnectTimeout(10000);
			urlConnection.setReadTimeout(30000);
			if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			in = urlConnection.getInputStream();
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			byte[] buf = new byte[16384];
			int len;
			while ((len = in.read(buf)) != -1) {
				bo.write(buf, 0, len);
			}
			byte[] data = bo.toByteArray();
			if (data.length == 0 || data.length == lastSize) {
				return null;
			}
			return data;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
	}
}
