// Stand-in for Google Play services' com.google.android.gms.common.api.ResultCallback: receives a PendingResult's result.
package com.google.android.gms.common.api;

public interface ResultCallback {
	void onResult(Result result);
}
