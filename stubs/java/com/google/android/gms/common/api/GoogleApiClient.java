// Stand-in for Google Play services' com.google.android.gms.common.api.GoogleApiClient: the only API served is the
// local Drive replacement (com.google.android.gms.drive), which needs no sign-in and no service, so connecting
// always succeeds and reports onConnected on the main thread, as the real client does.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	private final Context context;
	private final List<ConnectionCallbacks> callbacks;

	GoogleApiClient(Context context, List<ConnectionCallbacks> callbacks) {
		this.context = context;
		this.callbacks = callbacks;
	}

	public Context getContext() {
		return context;
	}

	public void connect() {
		// Each call reports onConnected again, while the real client does nothing if it is already
		// connected or connecting.
		new Handler(Looper.getMainLooper()).post(new Connected(this));
	}

	private static class Connected implements Runnable {
		private final GoogleApiClient client;

		Connected(GoogleApiClient client) {
			this.client = client;
		}

		@Override
		public void run() {
			for (ConnectionCallbacks callback : client.callbacks) {
				callback.onConnected(null);
			}
		}
	}

	public static class Builder {
		private final Context context;
		private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();

		public Builder(Context context) {
			this.context = context;
		}

		// The local Drive is the only API and grants its scope without asking: nothing to record.
		public Builder addApi(Api api) {
			return this;
		}

		public Builder addScope(Scope scope) {
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
			callbacks.add(callback);
			return this;
		}

		// No connection can fail here (see the top of this file), so the listener is never called.
		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(context, callbacks);
		}
	}
}
