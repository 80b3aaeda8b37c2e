/*
 * Stand-in for AMap's com.amap.api.location.core.AMapLocException (AMap Location SDK 1.x, not
 * served): the outcome of a location request; error code 0 means a valid fix.
 */
package com.amap.api.location.core;

public class AMapLocException extends Exception {
	public static final int ERROR_CODE_OK = 0;
	public static final int ERROR_CODE_NO_LOCATION = 21;

	private final int mErrorCode;

	public AMapLocException(int errorCode, String message) {
		super(message);
		mErrorCode = errorCode;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

}
