// Stand-in for Google Play services' com.google.android.gms.common.api.PendingResult: the call's work is done,
// and its result reaches the callback on the main thread, as the real one delivers it.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult {

	private final Result result;

	public PendingResult(Result result) {
		this.result = result;
	}

	public void setResultCallback(ResultCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Delivery(callback, result));
	}

	private static class Delivery implements Runnable {
		private final ResultCallback callback;
		private final Result result;

		Delivery(ResultCallback callback, Result result) {
			this.callback = callback;
			this.result = result;
		}

		@Override
		public void run() {
			callback.onResult(result);
		}
	}
}
