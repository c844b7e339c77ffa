/*
 * Unchecked exception that tags a failure with an SAgentErrorCode fixed at construction. Each of
 * the four constructors mirrors a RuntimeException constructor and adds the code. The sentence id
 * is the only mutable part: it stays null until setSentenceId is called, and each later call
 * replaces it.
 */
package com.draratro.csx.sagent.util.common;

public class SAgentException extends RuntimeException {
    /**
     * The code is not checked for null, so getErrorcode returns whatever was passed in.
     */
    private final SAgentErrorCode mErrorcode;
    private String mSentenceId;

    public SAgentException(final SAgentErrorCode errorcode) {
        super();
        mErrorcode = errorcode;
    }

    public SAgentException(final SAgentErrorCode errorcode,
                           final String detailMessage,
                           final Throwable throwable) {
        super(detailMessage, throwable);
        mErrorcode = errorcode;
    }

    public SAgentException(final SAgentErrorCode errorcode, final String detailMessage) {
        super(detailMessage);
        mErrorcode = errorcode;
    }

    public SAgentException(final SAgentErrorCode errorcode, final Throwable throwable) {
        super(throwable);
        mErrorcode = errorcode;
    }

    public SAgentErrorCode getErrorcode() {
        return mErrorcode;
    }

    public String getSentenceId() {
        return mSentenceId;
    }

    public void setSentenceId(final String sentenceId) {
        this.mSentenceId = sentenceId;
    }
}
