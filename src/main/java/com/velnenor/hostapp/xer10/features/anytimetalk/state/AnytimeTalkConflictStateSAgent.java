package com.velnenor.hostapp.xer10.features.anytimetalk.state;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * <h> Description </h>
 * State for {@link com.velnenor.hostapp.xer10.voice.VoiceEngineController}.
 */
class AnytimeTalkConflictStateSAgent extends AnytimeTalkConflictState {

    private static final Class<AnytimeTalkConflictStateSAgent> LOG_TAG = AnytimeTalkConflictStateSAgent.class;

    /**
     * Only shown through toString. No event handler reads it.
     */
    private final SpotActionType mSpotActionType;

    AnytimeTalkConflictStateSAgent(@NonNull final Context context,
                                   @NonNull final SpotActionType spotActionType) {
        // Built without a request handler, so inherited talk and online-state helpers only log a
        // warning. The factory's SPOT branch returns null rather than this state.
        super(context, StateType.SPOT);
        mSpotActionType = spotActionType;
    }

    @Override
    public String toString() {
        return mStateType + "(" + mSpotActionType + ")";
    }

    /**
     * This enum defines type of spot action.
     */
    enum SpotActionType {
        STARTUP_MESSAGE,
        VOICE_COMMAND,
        VOICE_NOTIFICATION,
        UNKNOWN // This is a default state.
    }
}
