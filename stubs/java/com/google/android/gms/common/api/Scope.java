// Stand-in for Google Play services' com.google.android.gms.common.api.Scope: an OAuth scope a client asks for
// (the local Drive grants it without asking, see GoogleApiClient).
package com.google.android.gms.common.api;

public class Scope {

	public Scope(String scopeUri) {
	}
}
