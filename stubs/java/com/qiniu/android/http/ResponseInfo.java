/*
 * Stand-in for the Qiniu Android SDK's com.qiniu.android.http.ResponseInfo (Qiniu's cloud storage
 * cannot be had here). It carries the result of one upload: the HTTP status (negative when the
 * request failed before any answer) and the error text.
 */
package com.qiniu.android.http;

public final class ResponseInfo {

	/** The request could not be made (bad argument, e.g. no data). */
	public static final int InvalidArgument = -4;
	/** The network failed before an answer arrived. */
	public static final int NetworkError = -1;

	private final int statusCode;
	private final String error;

	public ResponseInfo(int statusCode, String error) {
		this.statusCode = statusCode;
		this.error = error;
	}

	public boolean isOK() {
		return statusCode == 200 && error == null;
	}

	@Override
	public String toString() {
		return "{ResponseInfo: status:" + statusCode + ", error:" + error + "}";
	}
}
