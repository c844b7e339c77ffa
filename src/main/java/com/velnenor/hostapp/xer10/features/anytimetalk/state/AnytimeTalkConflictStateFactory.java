package com.velnenor.hostapp.xer10.features.anytimetalk.state;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkVoiceController;
import com.velnenor.hostapp.xer10.externalstate.ExternalStateObserverController;

/**
 * <h> Description </h>
 * Factory class for creating {@link AnytimeTalkConflictState} instances.
 */
class AnytimeTalkConflictStateFactory {

    private static final Class<AnytimeTalkConflictStateFactory> LOG_TAG = AnytimeTalkConflictStateFactory.class;

    /**
     * Creates {@link AnytimeTalkConflictState} instance of {@code stateType}.
     * @param context {@link Context} to use
     * @param stateType the state type
     * @param requestHandler interface for handling the state requests
     * @return {@link AnytimeTalkConflictState} instance of {@code stateType}.
     */
    @Nullable
    static AnytimeTalkConflictState create(@NonNull final Context context,
                                           @NonNull final AnytimeTalkConflictState.StateType stateType,
                                           @Nullable final AnytimeTalkConflictStateRequestHandler requestHandler) {

        final AnytimeTalkConflictState state;
        // Only IDLE, CALL and ANYTIME_TALK receive the request handler. MUSIC, SPOT and UNKNOWN
        // are built without one.
        switch (stateType) {
            case IDLE:
                state = createStateIdle(context, requestHandler);
                break;
            case CALL:
                state = createStateCall(context, requestHandler);
                break;
            case MUSIC:
                state = createStateMusic(context);
                break;
            case SPOT:
                state = createStateSpot(context);
                break;
            case ANYTIME_TALK:
                state = createStateAnytimeTalk(context, requestHandler);
                break;
            case UNKNOWN:
                state = createStateUnknown(context);
                break;
            default:
                // Reached only if StateType gains a value not listed above. It falls back to the
                // unknown state with a warning.
                state = createStateUnknown(context);
                HostAppLog.w(LOG_TAG, "create: unknown type requested.");
                break;
        }

        // Null here is not an error. It means the condition for the type is absent: no call, no
        // music playing, nobody talking in AnytimeTalk, or SPOT, which always yields null.
        if (state == null) {
            HostAppLog.d(LOG_TAG, "create: avoid " + stateType + " creation.");
        }
        return state;
    }

    /**
     * Creates {@link AnytimeTalkConflictState} instance of call state.
     * @param context {@link Context} to use
     * @param requestHandler interface for handling the state requests
     * @return {@link AnytimeTalkConflictState} instance or {@code null} if there is no call activity
     */
    @Nullable
    private static AnytimeTalkConflictState createStateCall(@NonNull final Context context,
                                                            @NonNull final AnytimeTalkConflictStateRequestHandler requestHandler) {

        final ExternalStateObserverController externalStateObserverController =
                (ExternalStateObserverController) Feature.get(
                        "hostapp_feature_external_state", context);

        // Reads the live telephony state, so the result reflects the moment of creation.
        final ExternalStateObserverController.CallStateType callStateType =
                externalStateObserverController.getTelephonyCallState();

        switch (callStateType) {
            case RINGING:
            case OFFHOOK:
                // RINGING and OFFHOOK share one class. The call state decides its behaviour later.
                return new AnytimeTalkConflictStateCall(context, requestHandler, callStateType);
            case IDLE:
            default:
                return null;
        }
    }

    /**
     * Creates {@link AnytimeTalkConflictState} instance for the AnytimeTalk state.
     * @param context {@link Context} to use
     * @param requestHandler interface for handling the state requests
     * @return {@link AnytimeTalkConflictState} instance or {@code null} if there is no AnytimeTalk conflicting activity.
     */
    @Nullable
    private static AnytimeTalkConflictState createStateAnytimeTalk(@NonNull final Context context,
                                                                   @NonNull final AnytimeTalkConflictStateRequestHandler requestHandler) {

        final AnytimeTalkVoiceController controller = (AnytimeTalkVoiceController) Feature.get(
                "hdl_feature_anytime_talk_voice", context);

        // Null when there is no target group, or the group is NOBODY_TALKING or UNKNOWN.
        final AnytimeTalkConflictStateAnytimeTalk.Param param =
                AnytimeTalkConflictStateAnytimeTalk.AnytimeTalkStateParamFactory.create(controller);

        if (param == null) {
            return null;
        }
        else {
            return new AnytimeTalkConflictStateAnytimeTalk(context, requestHandler, param);
        }

    }

    /**
     * Creates {@link AnytimeTalkConflictState} instance for the spot talk conflict state.
     * @param context {@link Context} to use
     * @return always {@code null}.
     */
    @Nullable
    private static AnytimeTalkConflictState createStateSpot(@NonNull final Context context) {

        // Disable the spot action conflict.
        return null;
    }

    /**
     * Creates {@link AnytimeTalkConflictState} instance for the music playing state.
     * @param context {@link Context} to use
     * @return {@link AnytimeTalkConflictState} instance or {@code null} if there is no music playing activity.
     */
    @Nullable
    private static AnytimeTalkConflictState createStateMusic(@NonNull final Context context) {

        final ExternalStateObserverController externalStateObserverController =
                (ExternalStateObserverController) Feature.get(
                        "hostapp_feature_external_state", context);

        // When music plays, the flag passed is always true.
        if (externalStateObserverController.isMusicPlaying()) {
            return new AnytimeTalkConflictStateMusic(context, true);
        }
        else {
            return null;
        }
    }

    /**
     * Creates {@link AnytimeTalkConflictState} instance for the idle state.
     * @param context {@link Context} to use
     * @param requestHandler interface for handling the state requests
     * @return {@link AnytimeTalkConflictState} instance for the idle state.
     */
    @Nullable
    private static AnytimeTalkConflictState createStateIdle(@NonNull final Context context,
                                                            @NonNull final AnytimeTalkConflictStateRequestHandler requestHandler) {

        // Idle always yields a state, never null.
        return new AnytimeTalkConflictStateIdle(context, requestHandler);
    }

    /**
     * Creates {@link AnytimeTalkConflictState} instance for the unknown state.
     * @param context {@link Context} to use
     * @return {@link AnytimeTalkConflictState} instance for the unknown state.
     */
    @Nullable
    private static AnytimeTalkConflictState createStateUnknown(@NonNull final Context context) {

        // Unknown always yields a state, without a request handler.
        return new AnytimeTalkConflictStateUnknown(context);
    }
}
