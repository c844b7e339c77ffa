/*
 * Fallback state with no request handler and no event overrides of its own.
 */
package com.velnenor.hostapp.xer10.features.anytimetalk.state;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * <h> Description </h>
 * State for unknown state.
 */
public class AnytimeTalkConflictStateUnknown extends AnytimeTalkConflictState{

    public AnytimeTalkConflictStateUnknown(@NonNull final Context context) {
        // Events are only logged, except talk events, which still switch SAgent off and on through
        // the base class.
        super(context, StateType.UNKNOWN);
    }

    @Override
    public String toString() {
        return mStateType.name();
    }
}
