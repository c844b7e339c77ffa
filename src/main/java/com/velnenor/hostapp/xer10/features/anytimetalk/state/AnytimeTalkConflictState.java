/*
 * Base state of a small state machine that reacts to phone, music, sound, talk and SCO events
 * while AnytimeTalk is in use. Each event method here only logs, except the talk start and stop
 * methods, which also switch SAgent off and back on; subclasses call super and then add their own
 * reactions. The protected helpers either forward a request to an optional
 * AnytimeTalkConflictStateRequestHandler or look up a feature controller through Feature.get by
 * key on every call. All fields are final and set once in the constructor, so a state instance
 * describes one fixed situation; a new situation needs a new instance.
 */
package com.velnenor.hostapp.xer10.features.anytimetalk.state;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.velnenor.anytimetalk.voice.app.OnlineState;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkVoiceController;
import com.velnenor.hdl.features.sco.BluetoothHeadsetController;
import com.velnenor.hostapp.xer10.sound.SoundController;
import com.velnenor.hostapp.xer10.voice.VoiceEngineController;

/**
 * <h> Description </h>
 * Base class of state event.
 */
abstract class AnytimeTalkConflictState implements AnytimeTalkConflictEventListener {

    /**
     * Each class keeps its own private tag, so lines logged by these base methods always carry the
     * base class tag, even when a subclass is handling the event.
     */
    private static final Class<AnytimeTalkConflictState> LOG_TAG = AnytimeTalkConflictState.class;

    protected final Context mContext;

    protected final StateType mStateType;

    /**
     * May be null, because the two-argument constructor passes null; the Music and Unknown states
     * are built that way, so their talk and online-state requests are dropped with a warning.
     */
    protected final AnytimeTalkConflictStateRequestHandler mRequestHandler;

    /**
     * The state type.
     */
    enum StateType {
        /**
         * Each constant picks a creation path in AnytimeTalkConflictStateFactory; there SPOT
         * always yields null and UNKNOWN yields an AnytimeTalkConflictStateUnknown.
         */
        IDLE,
        MUSIC,
        SPOT,
        CALL,
        ANYTIME_TALK,
        UNKNOWN // This is a default state.
    }

    AnytimeTalkConflictState(@NonNull final Context context,
                             @NonNull final StateType stateType) {
        // States built through this constructor have no request handler, so startTalk, stopTalk
        // and setOnlineState only log a warning for them.
        this(context, stateType, null);
    }

    AnytimeTalkConflictState(@NonNull final Context context,
                             @NonNull final StateType stateType,
                             @Nullable final AnytimeTalkConflictStateRequestHandler requestHandler) {
        mContext = context;
        mStateType = stateType;
        mRequestHandler = requestHandler;
    }

    @Override
    public void onCallIdle() {
        // toString is abstract, so each line shows the concrete state, for example
        // "ANYTIME_TALK(talkState=...)" or "CALL(RINGING)".
        HostAppLog.d(LOG_TAG, "onCallIdle: state=" + toString());
    }

    @Override
    public void onOffHook() {
        HostAppLog.d(LOG_TAG, "onOffHook: state=" + toString());
    }

    @Override
    public void onRinging() {
        HostAppLog.d(LOG_TAG, "onRinging: state=" + toString());
    }

    @Override
    public void onPlayMusic() {
        HostAppLog.d(LOG_TAG, "onPlayMusic: state=" + toString());
    }

    @Override
    public void onStopMusic() {
        HostAppLog.d(LOG_TAG, "onStopMusic: state=" + toString());
    }

    @Override
    public void onStartupMessage() {
        HostAppLog.d(LOG_TAG, "onStartupMessage: state=" + toString());
    }

    @Override
    public void onVoiceCommand() {
        HostAppLog.d(LOG_TAG, "onVoiceCommand: state=" + toString());
    }

    @Override
    public void onVoiceNotification() {
        HostAppLog.d(LOG_TAG, "onVoiceNotification: state=" + toString());
    }

    @Override
    public void onStartVoiceInteraction() {
        HostAppLog.d(LOG_TAG, "onStartVoiceInteraction");
    }

    @Override
    public void onStopVoiceInteraction() {
        HostAppLog.d(LOG_TAG, "onStopVoiceInteraction");
    }

    @Override
    public void onPlayWelcomeSound() {
        HostAppLog.d(LOG_TAG, "onPlayWelcomeSound: state=" + toString());
    }

    @Override
    public void onStopWelcomeSound() {
        HostAppLog.d(LOG_TAG, "onStopWelcomeSound: state=" + toString());
    }

    @Override
    public void onPlayOnlineSound() {
        HostAppLog.d(LOG_TAG, "onPlayOnlineSound: state=" + toString());
    }

    @Override
    public void onStopOnlineSound() {
        HostAppLog.d(LOG_TAG, "onStopOnlineSound: state=" + toString());
    }

    @Override
    public void onStartMyTalk() {
        HostAppLog.d(LOG_TAG, "onStartMyTalk: state=" + toString());
        // Any start of talk disables SAgent in every state whose override calls super.
        setSAgentEnable(false);
    }

    @Override
    public void onStopMyTalk() {
        HostAppLog.d(LOG_TAG, "onStopMyTalk: state=" + toString());
        // The controller is fetched on each event and not cached; the cast relies on this key
        // mapping to an AnytimeTalkVoiceController.
        AnytimeTalkVoiceController voiceController = (AnytimeTalkVoiceController) Feature.get(
                "hdl_feature_anytime_talk_voice", mContext);
        String targetGroupId = voiceController.getTargetGroupId();
        // With no target group, SAgent stays disabled. It is enabled again only when the group
        // reports NOBODY_TALKING, so when one talker stops while another still talks, SAgent stays
        // off until the last one stops.
        if (targetGroupId != null) {
            switch (voiceController.getGroupTalkState(targetGroupId)) {
                case NOBODY_TALKING:
                    setSAgentEnable(true);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onStartOtherUserTalk() {
        HostAppLog.d(LOG_TAG, "onStartOtherUserTalk: state=" + toString());
        setSAgentEnable(false);
    }

    @Override
    public void onStopOtherUserTalk() {
        HostAppLog.d(LOG_TAG, "onStopOtherUserTalk: state=" + toString());
        // Same check as in onStopMyTalk, so whichever stop event leaves the group silent is the
        // one that enables SAgent.
        AnytimeTalkVoiceController voiceController = (AnytimeTalkVoiceController) Feature.get(
                "hdl_feature_anytime_talk_voice", mContext);
        String targetGroupId = voiceController.getTargetGroupId();
        if (targetGroupId != null) {
            switch (voiceController.getGroupTalkState(targetGroupId)) {
                case NOBODY_TALKING:
                    setSAgentEnable(true);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onPlayGestureSound() {
        HostAppLog.d(LOG_TAG, "onPlayGestureSound: state=" + toString());
    }

    @Override
    public void onStopGestureSound() {
        HostAppLog.d(LOG_TAG, "onStopGestureSound: state=" + toString());
    }

    @Override
    public void onScoConnected() {
        HostAppLog.d(LOG_TAG, "onScoConnected: state=" + toString());
    }

    @Override
    public void onScoConnecting() {
        HostAppLog.d(LOG_TAG, "onScoConnecting: state=" + toString());
    }

    @Override
    public void onScoDisconnected() {
        HostAppLog.d(LOG_TAG, "onScoDisconnected: state=" + toString());
    }

    /**
     * Start to talk.
     */
    protected void startTalk() {
        // A missing handler is logged and skipped instead of failing, which lets handler-less
        // states call this freely.
        if (mRequestHandler == null) {
            HostAppLog.w(LOG_TAG, "startTalk: mRequestHandler is null");
            return;
        }
        mRequestHandler.startTalkRequest();
    }

    /**
     * Stop to talk.
     */
    protected void stopTalk() {
        if (mRequestHandler == null) {
            HostAppLog.w(LOG_TAG, "stopTalk: mRequestHandler is null");
            return;
        }
        mRequestHandler.stopTalkRequest();
    }

    /**
     * Sets the user profile's online state.
     * @param onlineState The online state to be set.
     */
    protected void setOnlineState(@NonNull final OnlineState onlineState) {

        if (mRequestHandler == null) {
            HostAppLog.w(LOG_TAG, "setOnlineState: mRequestHandler is null");
            return;
        }
        mRequestHandler.setOnlineStateRequest(onlineState);
    }

    /**
     * Starts SCO(audio connection).
     */
    protected void startSco() {
        BluetoothHeadsetController bluetoothHeadsetController = (BluetoothHeadsetController) Feature.get(
                "hdl_feature_sco", mContext);

        // Starting only when not yet connected means repeated calls do not restart an existing SCO
        // link.
        if (! bluetoothHeadsetController.isScoConnected()) {
            bluetoothHeadsetController.startSco();
        }
    }

    /**
     * Stops SCO(audio connection).
     */
    protected void stopSco() {
        BluetoothHeadsetController bluetoothHeadsetController = (BluetoothHeadsetController) Feature.get(
                "hdl_feature_sco", mContext);

        // Stopping only when connected makes this a no-op when SCO is already down.
        if (bluetoothHeadsetController.isScoConnected()) {
            bluetoothHeadsetController.stopSco();
        }
    }

    /**
     * Sets SAgent vr enable or disable.
     * @param enable {@code true}: enable SAgent, {@code false}: disable SAgent
     */
    protected void setSAgentEnable(boolean enable) {
        VoiceEngineController voiceEngineController = (VoiceEngineController) Feature.get(
                "hostapp_feature_voice_engine", mContext);

        // true makes the SAgent accessory status ready and false takes it away; the talk events
        // above use this pair to keep SAgent off while anyone talks.
        voiceEngineController.requestSAgentAccessoryStatusReady(enable);
    }

    /**
     * Pause music in AnytimeTalk controller.
     */
    protected void pauseMusicInAnytimeTalk() {
        AnytimeTalkVoiceController voiceController = (AnytimeTalkVoiceController) Feature.get(
                "hdl_feature_anytime_talk_voice", mContext);

        AnytimeTalkVoiceController.GroupTalkState groupTalkState = voiceController.getGroupTalkState(voiceController.getTargetGroupId());
        // Music is paused only while someone in the target group is talking; NOBODY_TALKING and
        // UNKNOWN leave playback alone.
        if (groupTalkState != AnytimeTalkVoiceController.GroupTalkState.NOBODY_TALKING
                && groupTalkState != AnytimeTalkVoiceController.GroupTalkState.UNKNOWN) {
            musicControl(SoundController.MusicControl.PAUSE);
        }
    }

    /**
     * Resume music in AnytimeTalk controller.
     */
    protected void resumeMusicInAnytimeTalk() {
        AnytimeTalkVoiceController voiceController = (AnytimeTalkVoiceController) Feature.get(
                "hdl_feature_anytime_talk_voice", mContext);

        AnytimeTalkVoiceController.GroupTalkState groupTalkState = voiceController.getGroupTalkState(voiceController.getTargetGroupId());
        // Only NOBODY_TALKING resumes; UNKNOWN or any talking state leaves the music paused, so
        // playback waits until the group is silent.
        if (groupTalkState == AnytimeTalkVoiceController.GroupTalkState.NOBODY_TALKING) {
            musicControl(SoundController.MusicControl.RESUME);
        }
    }

    /**
     * Controls music playback by MusicControl type.
     * @param control The command for the music playback.
     */
    protected void musicControl(SoundController.MusicControl control) {
        // Every pause and resume from these states goes through the sound control feature.
        SoundController soundController = (SoundController) Feature.get(
                "hostapp_feature_sound_control", mContext);

        soundController.musicControl(control);
    }

    /**
     * Records this state in String for debug.
     * @return this state in String
     */
    @Override
    public abstract String toString();
}
