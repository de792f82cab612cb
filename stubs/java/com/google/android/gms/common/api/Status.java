// Stand-in for Google Play services' com.google.android.gms.common.api.Status: the outcome of a call, 0 being success.
package com.google.android.gms.common.api;

public class Status implements Result {

	public static final Status RESULT_SUCCESS = new Status(0);
	public static final Status RESULT_INTERNAL_ERROR = new Status(8);

	private final int statusCode;

	public Status(int statusCode) {
		this.statusCode = statusCode;
	}

	public boolean isSuccess() {
		return statusCode <= 0;
	}

	@Override
	public Status getStatus() {
		return this;
	}
}
