// Stand-in for com.google.android.gms.common.ConnectionResult (play-services-base; the served
// artifact is built on AndroidX). Written from the callers.
package com.google.android.gms.common;

/**
 * Holds no resolution PendingIntent, unlike the public class, so no error here can be resolved.
 */
public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    public static final int SERVICE_DISABLED = 3;

    private final int mErrorCode;
    private final String mErrorMessage;

    public ConnectionResult(int errorCode) {
        this(errorCode, null);
    }

    public ConnectionResult(int errorCode, String errorMessage) {
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
