/*
 * Stand-in for the android-networking library (outside code that no registry serves): a failed
 * request, with the HTTP code (0 when none came) and the reply body.
 */
package com.androidnetworking.error;

public class ANError extends Exception {
	private final int errorCode;
	private final String errorBody;

	public ANError(int errorCode, String errorBody, Throwable cause) {
		super(errorBody, cause);
		this.errorCode = errorCode;
		this.errorBody = errorBody;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorBody() {
		return errorBody;
	}
}
