/*
 * Bridges callbacks from the external-state, AnytimeTalkVoiceController, voice-engine and SCO
 * controllers onto one background HandlerThread and replays them as calls on an
 * AnytimeTalkConflictEventListener. Each relevant callback maps its argument to an EventType and
 * posts an empty Message whose what is that type's ordinal; the handler decodes the ordinal and
 * calls the matching listener method. The constructor, handleMessage and release all lock
 * mSyncObj, so listener calls run one at a time, in posting order, and never overlap setup or
 * teardown. release must be called to stop the thread and unregister from every controller.
 */
package com.velnenor.hostapp.xer10.features.anytimetalk.state;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.velnenor.anytimetalk.voice.app.OnlineState;
import com.velnenor.anytimetalk.voice.avatarsound.AvatarSound;
import com.velnenor.anytimetalk.voice.connection.ConnectionEventListener;
import com.velnenor.anytimetalk.voice.user.data.UserInfo;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkSoundPlayListener;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkVoiceController;
import com.velnenor.hdl.features.anytimetalk.voice.sound.SoundType;
import com.velnenor.hdl.features.anytimetalk.voice.utils.UserInfoUtil;
import com.velnenor.hdl.features.sco.BluetoothHeadsetController;
import com.velnenor.hdl.features.sco.ScoStateChangeListener;
import com.velnenor.hostapp.xer10.externalstate.ExternalStateObserverController;
import com.velnenor.hostapp.xer10.voice.VoiceEngine;
import com.velnenor.hostapp.xer10.voice.VoiceEngineController;
import com.velnenor.hostapp.xer10.voice.VoiceEngineListener;

/**
 * Provide for observing events.
 * Call event listener when registered event occurred.
 */
public class AnytimeTalkConflictEventDispatcher implements ExternalStateObserverController.ExternalStateListener,
        ConnectionEventListener, VoiceEngineListener, ScoStateChangeListener, AnytimeTalkSoundPlayListener {

    private static final Class<AnytimeTalkConflictEventDispatcher> LOG_TAG = AnytimeTalkConflictEventDispatcher.class;
    /**
     * Shared by the constructor, release and handleMessage; holding it through the constructor
     * makes any early queued event wait until mListener is set.
     */
    private final Object mSyncObj = new Object();
    private final Context mContext;
    /**
     * Owns the looper that mHandler posts to; it is quit in release and never restarted, so after
     * release further sends are refused.
     */
    private HandlerThread mHandlerThread;
    private AnytimeTalkConflictEventHandler mHandler;
    /**
     * Receives every dispatched event, always on mHandlerThread.
     */
    private final AnytimeTalkConflictEventListener mListener;

    /**
     * The thread and mHandler are created before any registration, so a controller that calls back
     * during registration finds mHandler ready. Such a callback only queues a message, and the
     * handler thread then blocks on mSyncObj until this block exits, so it never sees mListener
     * unset.
     */
    AnytimeTalkConflictEventDispatcher(@NonNull Context applicationContext, @NonNull AnytimeTalkConflictEventListener listener) {
        synchronized(mSyncObj) {
            mContext = applicationContext;
            mHandlerThread = new HandlerThread("AnytimeTalkConflictEventHandlerThread");
            mHandlerThread.start();
            mHandler = new AnytimeTalkConflictEventHandler(mHandlerThread.getLooper(),
                                                           this);
            // Feature.get looks each controller up by key and the result is cast; release fetches
            // the same keys to undo these registrations.
            ExternalStateObserverController observer =
                    (ExternalStateObserverController) Feature.get("hostapp_feature_external_state", mContext);
            observer.registerExternalStateListener(this);

            AnytimeTalkVoiceController anytimeTalkVoiceController =
                    (AnytimeTalkVoiceController) Feature.get("hdl_feature_anytime_talk_voice", mContext);
            anytimeTalkVoiceController.registerConnectionEventListener(this);
            // This one instance is registered both as connection listener and as sound-play
            // listener, and release undoes both.
            anytimeTalkVoiceController.registerSoundPlayListenerList(this);

            VoiceEngineController voiceEngineController =
                    (VoiceEngineController) Feature.get("hostapp_feature_voice_engine", mContext);
            voiceEngineController.registerVoiceEngineListener(this);

            BluetoothHeadsetController scoController =
                    (BluetoothHeadsetController) Feature.get("hdl_feature_sco", mContext);
            scoController.registerScoStateChangeListener(this);

            mListener = listener;
        }
    }

    /**
     * Static nested class with an explicit back reference; it reads the dispatcher's lock and
     * listener through mSelf.
     */
    private static class AnytimeTalkConflictEventHandler extends Handler {

        private final AnytimeTalkConflictEventDispatcher mSelf;

        public AnytimeTalkConflictEventHandler(Looper looper, final AnytimeTalkConflictEventDispatcher communicator) {

            super(looper);

            mSelf = communicator;
        }

        @Override
        public void handleMessage(Message msg) {

            // Same lock as the constructor and release, so a listener call never runs alongside
            // either of them.
            synchronized(mSelf.mSyncObj) {

                // msg.what holds an ordinal written by sendEmptyMessage(EventType); an
                // out-of-range value decodes to UNKNOWN, which has no case and reaches default, so
                // nothing is called.
                EventType type = EventType.value(msg.what);
                HostAppLog.d(LOG_TAG, "handleMessage: event=" + type);

                switch(type) {
                    case ON_CALL_IDLE:
                        mSelf.mListener.onCallIdle();
                        break;
                    case ON_OFF_HOOK:
                        mSelf.mListener.onOffHook();
                        break;
                    case ON_RINGING:
                        mSelf.mListener.onRinging();
                        break;
                    case ON_PLAY_MUSIC:
                        mSelf.mListener.onPlayMusic();
                        break;
                    case ON_STOP_MUSIC:
                        mSelf.mListener.onStopMusic();
                        break;
                    case ON_START_UP_MSG:
                        mSelf.mListener.onStartupMessage();
                        break;
                    case ON_VOICE_COMMAND:
                        mSelf.mListener.onVoiceCommand();
                        break;
                    case ON_VOICE_NOTIFICATION:
                        mSelf.mListener.onVoiceNotification();
                        break;
                    case ON_PLAY_WELCOME_SOUND:
                        mSelf.mListener.onPlayWelcomeSound();
                        break;
                    case ON_STOP_WELCOME_SOUND:
                        mSelf.mListener.onStopWelcomeSound();
                        break;
                    case ON_PLAY_ONLINE_SOUND:
                        mSelf.mListener.onPlayOnlineSound();
                        break;
                    case ON_STOP_ONLINE_SOUND:
                        mSelf.mListener.onStopOnlineSound();
                        break;
                    case ON_PLAY_GESTURE_SOUND:
                        mSelf.mListener.onPlayGestureSound();
                        break;
                    case ON_STOP_GESTURE_SOUND:
                        mSelf.mListener.onStopGestureSound();
                        break;
                    case ON_START_MY_TALK:
                        mSelf.mListener.onStartMyTalk();
                        break;
                    case ON_STOP_MY_TALK:
                        mSelf.mListener.onStopMyTalk();
                        break;
                    case ON_START_OTHER_USER_TALK:
                        mSelf.mListener.onStartOtherUserTalk();
                        break;
                    case ON_STOP_OTHER_USER_TALK:
                        mSelf.mListener.onStopOtherUserTalk();
                        break;
                    case ON_SCO_DISCONNECTED:
                        mSelf.mListener.onScoDisconnected();
                        break;
                    case ON_SCO_CONNECTING:
                        mSelf.mListener.onScoConnecting();
                        break;
                    case ON_SCO_CONNECTED:
                        mSelf.mListener.onScoConnected();
                        break;
                    default:
                        break;
                }
            }
        }

        /**
         * Encodes the type as its ordinal so handleMessage can decode it with EventType.value.
         * Handler returns false once the looper is quitting, as after release; the callers here
         * ignore that result.
         */
        public boolean sendEmptyMessage(@NonNull EventType type) {
            return sendEmptyMessage(type.ordinal());
        }
    }

    /**
     * Of the connection callbacks, only the four talk start and stop ones queue events; this one
     * and the error, avatar-sound, group, user, online-state, network and access-id callbacks only
     * log.
     */
    @Override
    public void onUserFound(@NonNull String groupId, @NonNull UserInfo info) {
        HostAppLog.d(LOG_TAG, "onUserFound: groupId=" + groupId + ", useInfo=" + UserInfoUtil.toString(info));
    }

    @Override
    public void onMyTalkStarted(@NonNull String groupId) {
        HostAppLog.d(LOG_TAG, "onMyTalkStarted: groupId=" + groupId);
        // Own talk maps to the MY_TALK pair of events and another user's talk to the
        // OTHER_USER_TALK pair; groupId and UserInfo are logged but not forwarded.
        mHandler.sendEmptyMessage(EventType.ON_START_MY_TALK);
    }

    @Override
    public void onTalkStarted(@NonNull String groupId, @NonNull UserInfo info) {
        HostAppLog.d(LOG_TAG, "onTalkStarted: groupId=" + groupId + ", useInfo=" + UserInfoUtil.toString(info));
        mHandler.sendEmptyMessage(EventType.ON_START_OTHER_USER_TALK);
    }

    @Override
    public void onMyTalkStopped(@NonNull String groupId) {
        HostAppLog.d(LOG_TAG, "onMyTalkStopped: groupId=" + groupId);
        mHandler.sendEmptyMessage(EventType.ON_STOP_MY_TALK);
    }

    @Override
    public void onTalkError(@NonNull String groupId, @NonNull ConnectionEventListener.TalkErrorType type, @Nullable UserInfo info) {
        HostAppLog.d(LOG_TAG, "onTalkError: groupId=" + groupId + ", type=" + type + ", useInfo=" + UserInfoUtil.toString(info));
    }

    @Override
    public void onTalkStopped(@NonNull String groupId, @NonNull UserInfo info) {
        HostAppLog.d(LOG_TAG, "onTalkStopped: groupId=" + groupId + ", useInfo=" + UserInfoUtil.toString(info));
        mHandler.sendEmptyMessage(EventType.ON_STOP_OTHER_USER_TALK);
    }

    @Override
    public void onError(@Nullable String groupId, @NonNull ConnectionEventListener.ErrorType type) {
        HostAppLog.d(LOG_TAG, "onError: groupId=" + groupId + ", error=" + type);
    }

    @Override
    public void onAvatarSoundReceived(@NonNull String groupId, @NonNull String peerId, @NonNull AvatarSound.Type type, @NonNull String extra) {
        HostAppLog.d(LOG_TAG, "onAvatarSoundReceived: groupId=" + groupId + ", peerId=" + peerId + ", type=" + type + ", extra=" + extra);
    }

    @Override
    public void onAvatarSoundArrived(@NonNull String groupId, @NonNull AvatarSound.Type type, @NonNull String keyLabel) {
        HostAppLog.d(LOG_TAG, "onAvatarSoundArrived: groupId=" + groupId + ", type=" + type + ", keyLabel=" + keyLabel);
    }

    @Override
    public void onGroupProtected(@NonNull String groupId) {
        HostAppLog.d(LOG_TAG, "onGroupProtected: groupId=" + groupId);
    }

    @Override
    public void onGroupUnprotected(@NonNull String groupId) {
        HostAppLog.d(LOG_TAG, "onGroupUnprotected: groupId=" + groupId);
    }

    @Override
    public void onUserLeft(@NonNull String groupId, @NonNull String userId) {
        HostAppLog.d(LOG_TAG, "onUserLeft: groupId=" + groupId + ", userId=" + userId);
    }

    @Override
    public void onOnlineStateChanged(@NonNull String groupId, @NonNull UserInfo info) {
        HostAppLog.d(LOG_TAG, "onOnlineStateChanged: groupId=" + groupId + ", userInfo=" + UserInfoUtil.toString(info));
    }

    @Override
    public void onMyOnlineStateChanged(@NonNull String groupId, @NonNull OnlineState onlineState) {
        HostAppLog.d(LOG_TAG, "onMyOnlineStateChanged: groupId=" + groupId + ", onlineState=" + onlineState);
    }

    @Override
    public void onNetworkStateChanged(boolean isNetworkAvailable) {
        HostAppLog.d(LOG_TAG, "onNetworkStateChanged: isNetworkAvailable=" + isNetworkAvailable);
    }

    @Override
    public void onExpiredAccessIdRemoved(@NonNull String groupId, @NonNull String accessId, int guestId) {
        HostAppLog.d(LOG_TAG, "onExpiredAccessIdRemoved: groupId=" + groupId + ", accessId=" + accessId + ", guestId=" + guestId);
    }

    /**
     * Voice-engine callbacks only log; of this listener's methods, onMusicPlaying is the one that
     * forwards an event.
     */
    @Override
    public void onVoiceInteractionStateChanged(boolean isStarted) {
        HostAppLog.d(LOG_TAG, "onVoiceInteractionStateChanged: isStarted=" + isStarted);
    }

    @Override
    public void onUserConfirmationStateChanged(boolean isStarted) {
        HostAppLog.d(LOG_TAG, "onUserConfirmationStateChanged: isStarted=" + isStarted);
    }

    @Override
    public void onActiveVoiceEngineChanged(VoiceEngine oldEngine, VoiceEngine newEngine) {
        HostAppLog.d(LOG_TAG, "onActiveVoiceEngineChanged");
    }

    @Override
    public void onAvailableVoiceEnginesChanged() {
        HostAppLog.d(LOG_TAG, "onAvailableVoiceEnginesChanged");
    }

    @Override
    public void onSuspendStateChanged(boolean isSuspended) {
        HostAppLog.d(LOG_TAG, "onSuspendStateChanged");
    }

    @Override
    public void onMusicPlaying(boolean isPlaying) {
        HostAppLog.d(LOG_TAG, "onMusicPlaying: isPlaying=" + isPlaying);
        // Example: isPlaying true queues ON_PLAY_MUSIC, so the listener's onPlayMusic runs later
        // on the handler thread rather than on this caller's thread.
        if (isPlaying) {
            mHandler.sendEmptyMessage(EventType.ON_PLAY_MUSIC);
        } else {
            mHandler.sendEmptyMessage(EventType.ON_STOP_MUSIC);
        }
    }

    @Override
    public void onTelephonyCallStateChanged(@NonNull ExternalStateObserverController.CallStateType prevType,
            @NonNull ExternalStateObserverController.CallStateType newType) {
        HostAppLog.d(LOG_TAG, "onTelephonyCallStateChanged: prev=" + prevType + ", new=" + newType);

        // Only newType chooses the event and prevType is just logged; a call moving from RINGING
        // to OFFHOOK, for example, queues ON_OFF_HOOK. Any other CallStateType queues nothing.
        switch (newType) {
            case IDLE:
                mHandler.sendEmptyMessage(EventType.ON_CALL_IDLE);
                break;
            case RINGING:
                mHandler.sendEmptyMessage(EventType.ON_RINGING);
                break;
            case OFFHOOK:
                mHandler.sendEmptyMessage(EventType.ON_OFF_HOOK);
                break;
            default:
                // Do nothing here.
                break;
        }
    }

    @Override
    public void onPlaySound(@NonNull SoundType type) {
        HostAppLog.d(LOG_TAG, "onPlaySound: soundType=" + type);

        // Online and offline sounds share the online-sound event, nod and swing share the
        // gesture-sound event, and the online user readout maps to the welcome-sound event; other
        // sound types are ignored. onStopSound mirrors this mapping with the stop events.
        switch (type) {
            case ONLINE_SOUND:
            case OFFLINE_SOUND:
                mHandler.sendEmptyMessage(EventType.ON_PLAY_ONLINE_SOUND);
                break;
            case GESTURE_NOD_SOUND:
            case GESTURE_SWING_SOUND:
                mHandler.sendEmptyMessage(EventType.ON_PLAY_GESTURE_SOUND);
                break;
            case ONLINE_USER_READOUT:
                mHandler.sendEmptyMessage(EventType.ON_PLAY_WELCOME_SOUND);
                break;
            default:
                // Do nothing here.
                break;
        }
    }

    @Override
    public void onStopSound(@NonNull SoundType type) {
        HostAppLog.d(LOG_TAG, "onStopSound: soundType=" + type);

        switch (type) {
            case ONLINE_SOUND:
            case OFFLINE_SOUND:
                mHandler.sendEmptyMessage(EventType.ON_STOP_ONLINE_SOUND);
                break;
            case GESTURE_NOD_SOUND:
            case GESTURE_SWING_SOUND:
                mHandler.sendEmptyMessage(EventType.ON_STOP_GESTURE_SOUND);
                break;
            case ONLINE_USER_READOUT:
                mHandler.sendEmptyMessage(EventType.ON_STOP_WELCOME_SOUND);
                break;
            default:
                // Do nothing here.
                break;
        }
    }

    @Override
    public void onScoStateChanged(BluetoothHeadsetController.ScoState prevState, BluetoothHeadsetController.ScoState newState) {
        HostAppLog.d(LOG_TAG, "onScoStateChanged: prev=" + prevState + ", state=" + newState);

        // As with call state, only newState selects the event; any other ScoState value queues
        // nothing.
        switch (newState) {
            case DISCONNECTED:
                mHandler.sendEmptyMessage(EventType.ON_SCO_DISCONNECTED);
                break;
            case CONNECTING:
                mHandler.sendEmptyMessage(EventType.ON_SCO_CONNECTING);
                break;
            case CONNECTED:
                mHandler.sendEmptyMessage(EventType.ON_SCO_CONNECTED);
                break;
            default:
                // Do nothing
                break;
        }
    }

    /**
     * Undoes every registration made by the constructor. quitSafely still delivers messages
     * already due, and each of those waits for mSyncObj, which this method holds, so they can
     * reach the listener once this block exits.
     */
    void release() {

        synchronized(mSyncObj) {

            HostAppLog.d(LOG_TAG, "release");
            // Quitting first means events that arrive while the controllers are being unregistered
            // are refused instead of queued.
            mHandlerThread.quitSafely();

            ExternalStateObserverController observer =
                    (ExternalStateObserverController) Feature.get("hostapp_feature_external_state", mContext);
            observer.unregisterExternalStateListener(this);

            AnytimeTalkVoiceController anytimeTalkVoiceController =
                    (AnytimeTalkVoiceController) Feature.get("hdl_feature_anytime_talk_voice", mContext);
            anytimeTalkVoiceController.unregisterConnectionEventListener(this);
            anytimeTalkVoiceController.unregisterSoundPlayListenerList(this);

            VoiceEngineController voiceEngineController =
                    (VoiceEngineController) Feature.get("hostapp_feature_voice_engine", mContext);
            voiceEngineController.unregisterVoiceEngineListener(this);

            BluetoothHeadsetController scoController =
                    (BluetoothHeadsetController) Feature.get("hdl_feature_sco", mContext);
            scoController.unregisterScoStateChangeListener(this);
        }
    }

    /**
     * Ordinals serve as the Message.what codes; encoding and decoding both use this enum, so the
     * order only has to stay the same within one run. UNKNOWN, ordinal 0, has no case in
     * handleMessage.
     */
    private enum EventType {
        UNKNOWN,
        ON_CALL_IDLE,
        ON_OFF_HOOK,
        ON_RINGING,
        ON_PLAY_MUSIC,
        ON_STOP_MUSIC,
        ON_START_UP_MSG,
        ON_VOICE_COMMAND,
        ON_VOICE_NOTIFICATION,
        ON_PLAY_WELCOME_SOUND,
        ON_STOP_WELCOME_SOUND,
        ON_PLAY_ONLINE_SOUND,
        ON_STOP_ONLINE_SOUND,
        ON_PLAY_GESTURE_SOUND,
        ON_STOP_GESTURE_SOUND,
        ON_START_MY_TALK,
        ON_STOP_MY_TALK,
        ON_START_OTHER_USER_TALK,
        ON_STOP_OTHER_USER_TALK,
        ON_SCO_DISCONNECTED,
        ON_SCO_CONNECTING,
        ON_SCO_CONNECTED;

        /**
         * Cached because values() returns a new array copy on every call, and value() runs once
         * per message.
         */
        private static final EventType[] VALUES = EventType.values();

        /**
         * ordinal to enum value
         */
        @NonNull
        public static EventType value(final int i) {
            // Example: with 22 constants, 21 decodes to ON_SCO_CONNECTED, while 22 or -1 logs a
            // warning and yields UNKNOWN.
            if (0 <= i && i < VALUES.length) {
                return VALUES[i];
            }
            HostAppLog.w(LOG_TAG, "ordinal is out of range.");
            return UNKNOWN;
        }
    }
}
