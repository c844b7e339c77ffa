/*
 * Unchecked exception that tags an upload failure with an UploaderErrorCode, optionally wrapping
 * the underlying cause.
 */
package com.draratro.csx.sagent.client.dataupload.error;

public class UploaderException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final UploaderErrorCode mErrorCode;

    public UploaderException(UploaderErrorCode ec) {
        super();
        mErrorCode = ec;
    }

    public UploaderException(UploaderErrorCode ec, Exception e) {
        super(e);
        mErrorCode = ec;
    }

    public UploaderErrorCode getErrorCode() {
        return mErrorCode;
    }

    @Override
    public String toString() {
        // Prints only the code name, so the cause is left out of the string; a null code throws
        // here.
        return "{" +
                "mErrorCode:" + mErrorCode.name() +
                "}";
    }
}
