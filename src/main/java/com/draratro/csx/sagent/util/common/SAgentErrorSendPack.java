/*
 * Carries only the type and error number of an SAgentErrorCode, the pair that
 * SAgentErrorCode.valueOf matches to rebuild the constant; the message is dropped.
 */
package com.draratro.csx.sagent.util.common;

import com.draratro.csx.sagent.common.util.common.Transportable;

public class SAgentErrorSendPack implements Transportable {
    private final int mType;
    private final int mErrorno;

    public SAgentErrorSendPack(final SAgentErrorCode code) {
        mType = code.getType();
        mErrorno = code.getErrorno();
    }

    public int getType() {
        return mType;
    }

    public int getErrorno() {
        return mErrorno;
    }
}
