/*
 * Checked exception that tells callers which kind of HTTP client failure occurred and, for status
 * errors, the HTTP status code. The shorter constructors all delegate to the three-argument one.
 */
package com.draratro.csx.sagent.client.service.lib.net;

import com.draratro.csx.sagent.common.util.common.Transportable;

public class SAgentHttpClientException extends Exception implements Transportable {
    private static final long serialVersionUID = 1L;

    private final ExceptionType mExceptionType;
    /**
     * This is -1 when the constructor used takes no status code.
     */
    private final int mHttpStatusCode;

    public enum ExceptionType {
        HTTP_STATUS_ERROR, TIMEOUT, NETWORK_INACTIVE, CONNECTION_ERROR, CERTIFICATE_ERROR
    }

    public SAgentHttpClientException(ExceptionType type) {
        this(type, -1, null);
    }

    public SAgentHttpClientException(ExceptionType type, Throwable cause) {
        this(type, -1, cause);
    }

    public SAgentHttpClientException(ExceptionType type, int statusCode) {
        this(type, statusCode, null);
    }

    /**
     * The cause may be null, and it is passed to Exception(Throwable), so the message is then null
     * as well.
     */
    public SAgentHttpClientException(ExceptionType exceptionType,
            int statusCode, Throwable cause) {
        super(cause);
        mExceptionType = exceptionType;
        mHttpStatusCode = statusCode;
    }

    public ExceptionType getExceptionType() {
        return mExceptionType;
    }

    public int getHttpStatusCode() {
        return mHttpStatusCode;
    }
}
