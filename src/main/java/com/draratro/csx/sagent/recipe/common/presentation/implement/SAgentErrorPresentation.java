/*
 * Error presentation that carries a required error code alongside the inherited messages and
 * state.
 */
package com.draratro.csx.sagent.recipe.common.presentation.implement;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;

public final class SAgentErrorPresentation extends BasePresentation {

    private final SAgentErrorCode mErrorCode;

    public SAgentErrorPresentation(SAgentErrorCode sAgentErrorCode) {
        // A null code fails here, so getErrorCode never returns null.
        mErrorCode = Preconditions.checkNotNull(sAgentErrorCode);
    }

    public SAgentErrorCode getErrorCode() {
        return mErrorCode;
    }

}
