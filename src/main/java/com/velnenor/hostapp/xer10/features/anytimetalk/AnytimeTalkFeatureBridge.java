/*
 * Connects the voice-talk controller to the headset accessory and keeps it in step with settings,
 * connection events, key presses, wearing state and head gestures. A settings listener turns the
 * feature on or off. enable() registers the user-action, connection and gesture listeners,
 * announces ONLINE and starts the conflict resolver. disable() undoes those steps and announces
 * OFFLINE. Listener callbacks call into the base class (startTalk, stopTalk, onMyTalkStarted and
 * others), which hands work to AnytimeTalkProcessor on its own HandlerThread; the processor ties
 * Bluetooth SCO to audio focus. Analytics is registered in the constructor and stays registered
 * until dispose(), recording talk counts and durations through ReportData while the feature is on
 * or off.
 */
package com.velnenor.hostapp.xer10.features.anytimetalk;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.velnenor.anytimetalk.voice.app.OnlineState;
import com.velnenor.anytimetalk.voice.app.SignOutCallback;
import com.velnenor.anytimetalk.voice.avatarsound.AvatarSound;
import com.velnenor.anytimetalk.voice.connection.ConnectionEventListener;
import com.velnenor.anytimetalk.voice.user.data.UserInfo;
import com.velnenor.hdl.core.accessory.AccessoryController;
import com.velnenor.hdl.core.feature.AccessoryFeatureBridge;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkRequestController;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkSettings;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkVoiceController;
import com.velnenor.hdl.features.anytimetalk.voice.BaseConnectionEventListener;
import com.velnenor.hdl.features.anytimetalk.voice.bridge.AnytimeTalkBaseFeatureBridge;
import com.velnenor.hdl.features.anytimetalk.voice.sound.SoundType;
import com.velnenor.hdl.features.anytimetalk.voice.ui.animation.TalkingTimerAnimation;
import com.velnenor.hdl.features.anytimetalk.voice.ui.item.AnytimeTalkGroupItem;
import com.velnenor.hdl.features.anytimetalk.voice.utils.SoundTypeUtil;
import com.velnenor.hostapp.xea10.R;
import com.velnenor.hostapp.xer10.analytics.data.ReportData;
import com.velnenor.hostapp.xer10.features.anytimetalk.state.AnytimeTalkConflictResolver;
import com.velnenor.hostapp.xer10.features.anytimetalk.state.AnytimeTalkConflictStateRequestHandler;
import com.velnenor.hostapp.xer10.gesture.GestureController;
import com.velnenor.hostapp.xer10.gesture.GestureListener;
import com.velnenor.hostapp.xer10.settings.HeadGestureSettings;
import com.velnenor.hostapp.xer10.useraction.UserActionController;

import java.util.List;

public class AnytimeTalkFeatureBridge extends AnytimeTalkBaseFeatureBridge
        implements AccessoryFeatureBridge {

    /**
     * HostAppLog takes the class itself as its tag, so every log line below is tagged with this
     * class.
     */
    private static final Class<AnytimeTalkFeatureBridge> LOG_TAG = AnytimeTalkFeatureBridge.class;

    private final Context mContext;
    private final AnytimeTalkVoiceController mAnytimeTalkVoiceController;
    private final AnytimeTalkRequestController mAnytimeTalkRequestController;
    private final AnytimeTalkSettings mAnytimeTalkSettings;
    private final HeadGestureSettings mHeadGestureSettings;
    @NonNull
    private final AccessoryController mAccessoryController;
    @NonNull
    private final UserActionController mUserActionController;
    @NonNull
    private final GestureController mGestureController;
    @NonNull
    private final HandlerThread mAnytimeTalkProcessorThread;
    @NonNull
    private final AnytimeTalkProcessor mAnytimeTalkProcessor;
    /**
     * The processor's SCO and focus overrides call into this object, so both come from the same
     * instance.
     */
    @NonNull
    private final AnytimeTalkAudioFocus mAnytimeTalkAudioFocus;

    /**
     * Registered with the voice controller by init() in the constructor, not in enable(), so its
     * reports keep running while the feature is disabled; only dispose() unregisters it.
     */
    private final Analytics mAnalytics = new Analytics();
    /**
     * Read and written only inside synchronized(this) blocks or the synchronized isEnabled(), so
     * enable() and disable() from different threads see one consistent value.
     */
    private boolean mIsEnabled;
    /**
     * Stays null until the first own talk reaches TALKING, which is why stopTalkingTimerAnimation
     * checks for null.
     */
    private TalkingTimerAnimation mTalkingTimerAnimation;
    /**
     * Started with mRequestHandler in enable() and stopped in disable(); while running it can ask
     * this bridge to start or stop talking or change the online state.
     */
    private AnytimeTalkConflictResolver mStateResolver;
    /**
     * When the talking timer reports that the time limit is reached, the current own talk is ended
     * through the same stopTalk() that the stop key uses.
     */
    private final TalkingTimerAnimation.TalkingTimerObserver mTalkingTimerObserver
            = new TalkingTimerAnimation.TalkingTimerObserver() {
        /**
         * {@inheritDoc}
         */
        @Override
        public void onTalkTimeLimit() {
            stopTalk();
        }
    };

    /**
     * Registered only while enabled, in enable() and removed in disable(). Most callbacks log and
     * forward to the base-class method of the same name, which queues the work for the processor.
     */
    private final ConnectionEventListener mConnectionEventListener = new ConnectionEventListener() {
        /**
         * {@inheritDoc}
         */
        @Override
        public void onUserFound(@NonNull String groupId, @NonNull UserInfo user) {
            HostAppLog.d(LOG_TAG, "onUserFound: groupId="
                    + groupId + ", userId=" + user.getId());
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onUserLeft(@NonNull String groupId, @NonNull String userId) {
            HostAppLog.d(LOG_TAG, "onUserLeft: groupId=" + groupId + ", userId=" + userId);
            // The group item list is static, so a leaving user is removed there directly and not
            // through the processor.
            AnytimeTalkGroupItem.removeUser(userId);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onMyTalkStarted(@NonNull String groupId) {
            HostAppLog.d(LOG_TAG, "onMyTalkStarted: groupId=" + groupId);
            AnytimeTalkFeatureBridge.this.onMyTalkStarted(groupId);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onMyTalkStopped(@NonNull String groupId) {
            HostAppLog.d(LOG_TAG, "onMyTalkStopped: groupId=" + groupId);
            AnytimeTalkFeatureBridge.this.onMyTalkStopped(groupId);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onTalkStarted(@NonNull String groupId, @NonNull UserInfo user) {
            HostAppLog.d(LOG_TAG, "onTalkStarted: groupId="
                    + groupId + ", userId=" + user.getId());
            AnytimeTalkFeatureBridge.this.onTalkStarted(groupId, user.getId());
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onTalkStopped(@NonNull String groupId, @NonNull UserInfo user) {
            HostAppLog.d(LOG_TAG, "onTalkStopped: groupId="
                    + groupId + ", userId=" + user.getId());
            AnytimeTalkFeatureBridge.this.onTalkStopped(groupId, user.getId());
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onTalkError(@NonNull String groupId,
                                @NonNull ConnectionEventListener.TalkErrorType talkErrorType,
                                @Nullable UserInfo userInfo) {
            // Both branches forward to onMyTalkError; the second one passes a null user id when
            // the event carries no user info.
            if (userInfo != null) {
                HostAppLog.e(LOG_TAG, "onTalkError: groupId="
                        + groupId + ", talkErrorType=" + talkErrorType
                        + ", userId=" + userInfo.getId());
                AnytimeTalkFeatureBridge.this.onMyTalkError(
                        groupId, talkErrorType, userInfo.getId());
            } else {
                HostAppLog.e(LOG_TAG, "onTalkError: groupId="
                        + groupId + ", talkErrorType=" + talkErrorType + ", userId=" + null);
                AnytimeTalkFeatureBridge.this.onMyTalkError(
                        groupId, talkErrorType, null);
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onError(@Nullable String groupId, @NonNull ConnectionEventListener.ErrorType errorType) {
            HostAppLog.e(LOG_TAG, "onError: groupId=" + groupId + ", errorType=" + errorType);
            AnytimeTalkFeatureBridge.this.onError(groupId, errorType);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onAvatarSoundReceived(@NonNull String groupId, @NonNull String userId,
                                          @NonNull AvatarSound.Type type, @NonNull String extraLabel) {
            HostAppLog.d(LOG_TAG, "onAvatarSoundReceived: groupId=" + groupId
                    + ", userId=" + userId
                    + ", avatarType=" + type
                    + ", extraLabel=" + extraLabel);
            // The received avatar type is mapped to a SoundType, and that mapped value chooses
            // which playback path runs. Types that map to anything other than the four cases are
            // logged only.
            SoundType soundType = SoundTypeUtil.fromAvatarSoundType(type);
            switch (soundType) {
                case GESTURE_SWING_SOUND:
                case GESTURE_NOD_SOUND:
                    playReceivedGestureSound(groupId, userId, soundType, extraLabel);
                    break;
                // The offline sound shares the online-sound playback path; only the sound type
                // passed differs.
                case OFFLINE_SOUND:
                    playReceivedOnlineSound(groupId, userId, soundType, extraLabel);
                    break;
                case ONLINE_SOUND:
                    // These two checks read the controller and the stored settings, not the
                    // overridden isLongPressTutorialOpened() below, which always returns false.
                    boolean isCustomizedSoundExist = mAnytimeTalkVoiceController.isAvatarSoundDataExist(userId, type);
                    boolean isLongPressTutorialOpened = mAnytimeTalkSettings.isLongPressTutorialOpened();
                    // The online sound is skipped only when this user has custom sound data and
                    // the long-press tutorial has not been opened. Example: custom data true and
                    // tutorial opened true gives false && false, so the sound is played.
                    if (isCustomizedSoundExist && !isLongPressTutorialOpened) {
                        break;
                    }
                    playReceivedOnlineSound(groupId, userId, soundType, extraLabel);
                    break;
                default:
                    // do nothing.
                    break;
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onAvatarSoundArrived(@NonNull String groupId, @NonNull AvatarSound.Type type,
                                         @NonNull String keyLabel) {
            HostAppLog.d(LOG_TAG, "onAvatarSoundArrived: groupId="
                    + groupId + ", type=" + type + ", keyLabel=" + keyLabel);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onGroupProtected(@NonNull String groupId) {
            HostAppLog.d(LOG_TAG, "onGroupProtected: groupId=" + groupId);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onGroupUnprotected(@NonNull String groupId) {
            HostAppLog.d(LOG_TAG, "onGroupUnprotected: groupId=" + groupId);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onOnlineStateChanged(@NonNull String groupId, @NonNull UserInfo user) {
            HostAppLog.d(LOG_TAG, "onOnlineStateChanged: groupId="
                    + groupId + ", userId=" + user.getId());
            // The new online state is taken from the user object itself, because the callback does
            // not pass it separately.
            OnlineState onlineState = user.getOnlineState();
            AnytimeTalkFeatureBridge.this.onOnlineStateChanged(onlineState, groupId, user.getId());
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onMyOnlineStateChanged(@NonNull String groupId,
                @NonNull OnlineState onlineState) {
            HostAppLog.d(LOG_TAG, "onMyOnlineStateChanged: groupId="
                    + groupId + ", onlineState=" + onlineState);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onNetworkStateChanged(boolean isNetworkAvailable) {
            HostAppLog.d(LOG_TAG, "onNetworkStateChanged: isNetworkAvailable="
                    + isNetworkAvailable);
            AnytimeTalkFeatureBridge.this.onNetworkStateChanged(isNetworkAvailable);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onExpiredAccessIdRemoved(@NonNull String groupId,
                                             @NonNull String accessId,
                                             int guestId) {
            HostAppLog.w(LOG_TAG, "onExpiredAccessIdRemoved: groupId=" + groupId +
                    ", accessId=" + accessId + ", guestId=" + guestId);
            // Users in the group list are keyed by string id, so the expired guest's numeric id is
            // turned into text before it is removed.
            AnytimeTalkGroupItem.removeUser(String.valueOf(guestId));
        }
    };

    /**
     * Called from Analytics.onMyTalkStarted, so one count is added for each own talk that actually
     * connects.
     */
    private void reportMyTalkCount() {
        ReportData.addAnytimeTalkMyTalkCount(mContext);
    }

    /**
     * Registered in the constructor and unregistered in both dispose() and finalize(), so it is
     * active for the whole life of the bridge and not only while enabled.
     */
    private final AnytimeTalkSettings.AnytimeTalkSettingsListener mAnytimeTalkSettingsListener =
            new AnytimeTalkSettings.AnytimeTalkSettingsListener() {
        /**
         * {@inheritDoc}
         */
        @Override
        public void onAnytimeTalkFeatureEnabled(boolean isFeatureEnabled) {
            HostAppLog.d(LOG_TAG, "onAnytimeTalkFeatureEnabled: isFeatureEnabled="
                    + isFeatureEnabled);
            // Turning on also needs canEnable(), that is setup completed and accessory connected.
            // Turning off is unconditional, and disable() does nothing when already disabled.
            if (isFeatureEnabled) {
                if (canEnable()) {
                    enable();
                }
            } else {
                disable();
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onAnytimeTalkSetupStateChanged(boolean isSetupCompleted) {
            // Same enable and disable rule as the feature switch above, with analytics told about
            // the setup change after the switch.
            HostAppLog.d(LOG_TAG, "onAnytimeTalkSetupStateChanged: isSetupCompleted="
                    + isSetupCompleted);
            if (isSetupCompleted) {
                if (canEnable()) {
                    enable();
                }
            } else {
                disable();
            }
            // When setup becomes incomplete, analytics reports a member count of 0.
            mAnalytics.onSetupStateChanged(isSetupCompleted);
        }
    };

    /**
     * Registered in the constructor and removed in dispose(). Only the online-sound, readout and
     * audio-focus requests do work here; the rest are logged only.
     */
    private final AnytimeTalkRequestController.RequestEventListener mActivityRequestListener =
            new AnytimeTalkRequestController.RequestEventListener() {

        /**
         * {@inheritDoc}
         */
        @Override
        public void onGestureSoundUpdateRequest(@NonNull AvatarSound.Type avatarSoundType) {
            HostAppLog.d(LOG_TAG, "onGestureSoundUpdateRequest: type=" + avatarSoundType);
            // avatarSoundType is not used
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onOnlineSoundUpdateRequest(@NonNull AvatarSound.Type avatarSoundType) {
            HostAppLog.d(LOG_TAG, "onOnlineSoundUpdateRequest: type=" + avatarSoundType);
            // Sound files are refreshed through the base class before the requested online sound
            // is sent, with its avatar type mapped to a SoundType.
            updateSoundFiles();
            sendOnlineSound(SoundTypeUtil.fromAvatarSoundType(avatarSoundType));
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onOnlineUserReadoutRequest() {
            HostAppLog.d(LOG_TAG, "onOnlineUserReadoutRequest");
            startOnlineUserReadout();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onEnableFeatureBridgeRequest(boolean isEnabled) {
            HostAppLog.d(LOG_TAG, "onEnableFeatureBridgeRequest: isEnable=" + isEnabled);
            // isEnabled is not used
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onSetMyOnlineStateRequest(@NonNull OnlineState onlineState) {
            HostAppLog.d(LOG_TAG, "onSetMyOnlineStateRequest: onlineState=" + onlineState);
            // onlineState is not used
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onStartTalkRequest() {
            HostAppLog.d(LOG_TAG, "onStartTalkRequest");
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onStopTalkRequest() {
            HostAppLog.d(LOG_TAG, "onStopTalkRequest");
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onRequestAudioFocus(
                @Nullable AnytimeTalkRequestController.RequestAudioFocusListener requestAudioFocusListener) {
            HostAppLog.d(LOG_TAG, "onRequestAudioFocus");
            // The listener may be null, and it is passed on unchanged to the base request.
            requestAudioFocus(requestAudioFocusListener);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onAbandonAudioFocus() {
            HostAppLog.d(LOG_TAG, "onAbandonAudioFocus");
            abandonAudioFocus();
        }

    };

    /**
     * Registered in enable() and removed in disable(); detection itself is requested only when an
     * own talk starts (see startGestureDetect).
     */
    private final GestureListener mGestureListener = new GestureListener() {

        /**
         * {@inheritDoc}
         */
        @Override
        public void onGestureDetectionStateChanged(GestureController.OperationType operationType) {
            // does nothing.
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onGestureDetected(GestureController.OperationType operationType,
                                      GestureController.GestureType gestureType,
                                      GestureController.GestureType rawGestureType) {
            HostAppLog.d(LOG_TAG, "onGestureDetected(): "
                    + "operationType = " + operationType
                    + " gestureType = " + gestureType
                    + " rawGestureType = " + rawGestureType);
            // A gesture counts only if the headset is worn, the detection was requested for
            // ANYTIME_TALK, and setup is complete; any failed check drops it.
            if (!mUserActionController.isWearing() ||
                    GestureController.OperationType.ANYTIME_TALK != operationType
                    || !isAnytimeTalkSetupCompleted()) {
                return;
            }
            // A nod and a swing each send their own gesture sound and then notify the controller.
            // Other gesture types are ignored.
            if (gestureType == GestureController.GestureType.NOD) {
                sendGestureSound(SoundType.GESTURE_NOD_SOUND);
                mAnytimeTalkVoiceController.notifyGestureDetected();
            } else if (gestureType == GestureController.GestureType.SWING) {
                sendGestureSound(SoundType.GESTURE_SWING_SOUND);
                mAnytimeTalkVoiceController.notifyGestureDetected();
            }
        }

        private boolean isAnytimeTalkSetupCompleted() {
            return mAnytimeTalkSettings.isAnytimeTalkSetupCompleted();
        }
    };

    /**
     * Registered in enable() and removed in disable(), so key presses and wearing events are
     * handled only while the feature is on.
     */
    private final UserActionController.UserActionListener mUserActionListener =
            new UserActionController.UserActionListener() {

        /**
         * {@inheritDoc}
         */
        @Override
        public void onUserAction(UserActionController.UserAction userAction) {
            HostAppLog.d(LOG_TAG, "onUserAction: userAction=" + userAction);
            // Each action maps to one handler. Actions without a case, and every action while this
            // listener is not registered, do nothing.
            switch (userAction) {
                case WEARING:
                    handleWearing();
                    break;
                case ANYTIME_TALK_START_TALK_SHORT_PRESS:
                    handleStartTalkShortPress();
                    break;
                case ANYTIME_TALK_START_TALK_LONG_PRESS:
                    handleStartTalkLongPress();
                    break;
                case ANYTIME_TALK_STOP_TALK:
                    handleStopTalk();
                    break;
                case ANYTIME_TALK_PLAY_ERROR_SOUND:
                    playRefusedSound();
                    break;
                default:
                    // do nothing.
                    break;
            }
        }

        // When the headset is put on, the online users are read out.
        private void handleWearing() {
            startOnlineUserReadout();
        }

        // Short and long presses are treated alike here: both start a talk through
        // handleStartTalkKeyPress.
        private void handleStartTalkShortPress() {
            handleStartTalkKeyPress();
        }

        private void handleStartTalkLongPress() {
            handleStartTalkKeyPress();
        }

        private void handleStopTalk() {
            // The controller is told about the key press before the talk is stopped.
            mAnytimeTalkVoiceController.notifyKeyPressDetected();
            stopTalk();
        }

        private void handleStartTalkKeyPress() {
            mAnytimeTalkVoiceController.notifyKeyPressDetected();
            // Uses the same startTalk(true) call as the conflict resolver's start request.
            startTalk(true);
        }
    };

    /**
     * Handed to mStateResolver.start() in enable(). Each request goes to the same start, stop and
     * online-state methods used by the other listeners.
     */
    private final AnytimeTalkConflictStateRequestHandler mRequestHandler
            = new AnytimeTalkConflictStateRequestHandler() {
        /**
         * {@inheritDoc}
         */
        @Override
        public void startTalkRequest() {
            HostAppLog.d(LOG_TAG, "startTalkRequest");
            startTalk(true);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void stopTalkRequest() {
            HostAppLog.d(LOG_TAG, "stopTalkRequest");
            stopTalk();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void setOnlineStateRequest(@NonNull OnlineState onlineState) {
            HostAppLog.d(LOG_TAG, "setOnlineStateRequest: "
                    + "state=" + onlineState);
            setMyOnlineState(onlineState);
        }
    };

    /**
     * Constructor.
     *
     * @param context The context to use.
     */
    public AnytimeTalkFeatureBridge(@NonNull Context context,
                                    @NonNull AnytimeTalkVoiceController voiceController,
                                    @NonNull AccessoryController accessoryController) {
        // The request controller, user-action controller and gesture controller are looked up by
        // feature key and cast, so each key must resolve to an object of the cast type or the
        // constructor fails.
        super();
        mContext = context;
        mAnytimeTalkVoiceController = voiceController;
        mAnytimeTalkRequestController = (AnytimeTalkRequestController) Feature.get(
                "hostapp_feature_anytime_talk_voice", context);
        // Listeners for requests and settings are registered here, not in enable(), so a settings
        // change can enable the feature later.
        mAnytimeTalkRequestController.registerRequestEventListener(mActivityRequestListener);
        mAnytimeTalkSettings = new AnytimeTalkSettings(context);
        mAnytimeTalkSettings.registerAnytimeTalkSettingsListener(
                mAnytimeTalkSettingsListener);
        mHeadGestureSettings = new HeadGestureSettings(context);


        mAccessoryController = accessoryController;
        mUserActionController = (UserActionController) Feature.get(
                "hostapp_feature_user_action", mContext);
        mGestureController = (GestureController) Feature.get(
                "hostapp_feature_gesture", mContext);
        mAnytimeTalkProcessorThread = new HandlerThread("AnytimeTalkFeatureBridge");
        // The thread must be started before getLooper(), because HandlerThread.getLooper() returns
        // null for a thread that is not alive, and the processor needs that looper.
        mAnytimeTalkProcessorThread.start();
        // The last argument is needAudioFocus, set to true here.
        mAnytimeTalkProcessor = new AnytimeTalkProcessor(mContext,
                mAnytimeTalkVoiceController,
                mAnytimeTalkProcessorThread.getLooper(),
                true);
        mAnytimeTalkAudioFocus = new AnytimeTalkAudioFocus(mContext);
        mStateResolver = new AnytimeTalkConflictResolver(mContext);
        // From here Analytics receives connection events for the whole life of the bridge.
        mAnalytics.init();

        // Sign out with clearing data once if setup was completed without the first-setup flag
        final AnytimeTalkSettings settings = new AnytimeTalkSettings(mContext);
        // Runs only when setup is marked completed but the first-setup flag was never written.
        if (settings.isAnytimeTalkSetupCompleted() && !settings.containAnytimeTalkFirstSetupCompleted()) {
            String webRtcServerClientId = mContext.getString(R.string.default_web_rtc_client_id);
            // Setup is marked incomplete before signing out. If the sign-out call returns true,
            // the state stays false, so this condition is false on the next construction.
            settings.setAnytimeTalkSetupState(false);
            if (!mAnytimeTalkVoiceController.signOutWithClearData(webRtcServerClientId, new SignOutCallback() {
                @Override
                public void onResult(@NonNull SignOutCallback.ResultType resultType) {
                    HostAppLog.d(LOG_TAG, "SignOut resultType = " + resultType);
                    // Only a successful sign-out clears the group list, the stored account and the
                    // enabled flag; every other result leaves them as they are.
                    switch (resultType) {
                        case SIGN_OUT_SUCCEEDED:
                            HostAppLog.d(LOG_TAG, "SignOut Google and Firebase");
                            AnytimeTalkGroupItem.clearList();
                            settings.setGoogleAccount(null);
                            settings.setAnytimeTalkEnabled(false);
                            break;
                        default:
                            // Do nothing.
                            break;
                    }
                }
            })) {
                // Reached when the sign-out call returns false: setup is restored to completed.
                settings.setAnytimeTalkSetupState(true);
                // Set SetupState false -> true not to do clear data again when the application is restarted
                settings.setAnytimeTalkFirstSetupState(true);
            }
        }

    }

    /**
     * Hooks read by the base class: the enabled state follows this bridge's flag, while mute-all,
     * tutorial and online-sound mute are fixed to false for this host.
     */
    @Override
    protected boolean isAnytimeTalkEnabled() {
        return isEnabled();
    }

    @Override
    protected boolean isMuteAll() { return false; }

    @Override
    protected boolean isLongPressTutorialOpened() { return false; }

    @Override
    protected boolean isMuteOnlineSound() { return false; }

    /**
     * The base class sends its queued talk and sound work to this processor, which runs on
     * mAnytimeTalkProcessorThread.
     */
    @Override
    @NonNull
    protected AnytimeTalkBaseFeatureBridge.AnytimeTalkMessageProcessor getMessageProcessor() {
        return mAnytimeTalkProcessor;
    }

    /**
     * Enables the AnytimeTalk feature.
     */
    @Override
    public void enable() {
        // Only the flag change is guarded by isEnabled(); every call, even when already enabled,
        // repeats the registration steps that follow it.
        synchronized (this) {
            HostAppLog.d(LOG_TAG, "enable");
            if (!isEnabled()) {
                mIsEnabled = true;
            }
            mUserActionController.registerUserActionListener(mUserActionListener);
            // Given a new state provider on each enable; disable() sets it back to null.
            mAnytimeTalkVoiceController.setStateProvider(new StateProviderImpl(mContext));
            mAnytimeTalkVoiceController.registerConnectionEventListener(mConnectionEventListener);
            mGestureController.registerGestureListener(mGestureListener);
            // The device announces itself ONLINE, refreshes its sound files, and only then starts
            // the resolver, which may send requests straight away.
            setMyOnlineState(OnlineState.ONLINE);
            updateSoundFiles();
            mStateResolver.start(mRequestHandler);
            mAnalytics.onEnable();
        }
    }

    /**
     * Disables the AnytimeTalk feature.
     */
    @Override
    public void disable() {
        synchronized (this) {
            HostAppLog.d(LOG_TAG, "disable");
            // The whole teardown runs only when enabled, so calling disable() twice or before
            // enable() has no effect.
            if (isEnabled()) {
                mIsEnabled = false;
                // Gesture detection is stopped before the gesture listener is removed, and the
                // refresh callback is removed before the state provider is cleared.
                stopGestureDetect();
                removeRefreshCallback();
                mAnytimeTalkVoiceController.setStateProvider(null);
                mUserActionController.unregisterUserActionListener(mUserActionListener);
                mAnytimeTalkVoiceController.unregisterConnectionEventListener(
                        mConnectionEventListener);
                mGestureController.unregisterGestureListener(mGestureListener);
                // OFFLINE is announced after the connection listener is removed, so the bridge's
                // own handlers get no further connection events; Analytics stays registered.
                setMyOnlineState(OnlineState.OFFLINE);
                mStateResolver.stop();
                mAnalytics.onDisable();
            }
        }
    }

    /**
     * Destructor.
     * Unregister listener.
     */
    @Override
    protected void finalize() throws Throwable {
        // Unregisters the settings listener on garbage collection as well, repeating the step done
        // in dispose().
        mAnytimeTalkSettings.unregisterAnytimeTalkSettingsListener(mAnytimeTalkSettingsListener);
        super.finalize();
    }

    /**
     * Returns true if AnytimeTalk feature is currently enabled,
     * false otherwise.
     */
    public synchronized boolean isEnabled() {
        return mIsEnabled;
    }

    /**
     * Check whether it can be Enabled or not.
     */
    public boolean canEnable() {
        // All three must hold: feature switched on, setup completed, and the last accessory
        // connected. getLastAccessory() must return non-null here.
        return mAnytimeTalkSettings.isAnytimeTalkEnabled()
                && mAnytimeTalkSettings.isAnytimeTalkSetupCompleted()
                && mAccessoryController.getLastAccessory().isConnected();
    }

    /**
     * Unregister the AnytimeTalkFeatureBridge object.
     */
    public void dispose() {
        // The order matters: disable first, then quit the processor thread, dispose the processor,
        // and remove the request and settings listeners. Last, Analytics unregisters itself and
        // releases the voice controller, so that controller must not be used after dispose().
        HostAppLog.d(LOG_TAG, "dispose()");
        if (isEnabled()) {
            disable();
        }

        mAnytimeTalkProcessorThread.quit();
        mAnytimeTalkProcessor.dispose();
        mAnytimeTalkRequestController.unregisterRequestEventListener(mActivityRequestListener);
        mAnytimeTalkSettings.unregisterAnytimeTalkSettingsListener(mAnytimeTalkSettingsListener);

        mAnalytics.dispose();
    }

    private void startGestureDetect() {
        // Detection is requested only when shouldStartGestureDetection() allows it; otherwise the
        // own talk goes on without gestures.
        if (shouldStartGestureDetection()) {
            mGestureController.requestGestureDetect(true,
                    GestureController.OperationType.ANYTIME_TALK);
        }
    }

    /**
     * The stop request is sent every time, whether or not detection was ever started.
     */
    private void stopGestureDetect() {
        mGestureController.requestGestureDetect(false,
                GestureController.OperationType.ANYTIME_TALK);
    }

    /**
     * Needs a custom GOOD or BAD avatar sound and the head-gesture preference turned on. Example:
     * GOOD present, BAD absent and preference on gives true; neither sound present gives false
     * before the preference is read.
     */
    private boolean shouldStartGestureDetection() {
        if (!mAnytimeTalkVoiceController.customAvatarSoundExist(AvatarSound.Type.GOOD)
                && !mAnytimeTalkVoiceController.customAvatarSoundExist(AvatarSound.Type.BAD)) {
            HostAppLog.d(LOG_TAG, "shouldStartGestureDetection: custom sound is not exist");
            return false;
        }
        if (!mHeadGestureSettings.getResponseToAnytimeTalkPreference()) {
            HostAppLog.d(LOG_TAG, "shouldStartGestureDetection: gesture setting is not set");
            return false;
        }
        return true;
    }

    private void startTalkingTimerAnimation() {
        // The animation instance comes from getInstance, and the observer is set again on every
        // start so the time limit ends the current talk.
        mTalkingTimerAnimation = TalkingTimerAnimation.getInstance(mContext);
        mTalkingTimerAnimation.setTalkingTimeObserver(mTalkingTimerObserver);
        mTalkingTimerAnimation.start();
    }

    private void stopTalkingTimerAnimation() {
        if (mTalkingTimerAnimation != null) {
            mTalkingTimerAnimation.stop();
        }
    }

    /**
     * A second connection listener that only reports statistics; each override calls the base
     * handler first. The two fields below hold uptimeMillis start times, and 0 means no timing is
     * running.
     */
    private class Analytics extends BaseConnectionEventListener {
        private long mTalkPreparationStartedTime;
        private long mMyTalkStartedTime;

        /**
         * {@inheritDoc}
         */
        @Override
        public void onMyTalkStarted(@NonNull String groupId) {
            // An own talk that connects ends the preparation timing and records it, counts a
            // successful connection, starts the talk timer and adds the talk count.
            super.onMyTalkStarted(groupId);
            stopTalkPreparationReport();
            incrementTalkConnectionSuccessCount();
            startMyTalkReport();
            reportMyTalkCount();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onMyTalkStopped(@NonNull String groupId) {
            // The talk duration is recorded first, then both timers are reset to 0 so the next
            // talk starts fresh.
            super.onMyTalkStopped(groupId);
            stopMyTalkReport();
            resetTalkPreparationReport();
            resetMyTalkReport();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onUserFound(@NonNull String groupId, @NonNull UserInfo user) {
            super.onUserFound(groupId, user);
            // The reported member count follows the controller's user list, and a null list leaves
            // the last value unchanged.
            List<UserInfo> users = mAnytimeTalkVoiceController.getGroupUsers(groupId);
            if (users != null) {
                updateGroupMemberCount(users.size());
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onUserLeft(@NonNull String groupId, @NonNull String userId) {
            super.onUserLeft(groupId, userId);
            // If the leaving user is unknown, nothing is reported. If the one leaving is this
            // device's own user, the count drops to 0; otherwise it is the size of the remaining
            // list.
            UserInfo leftUser = mAnytimeTalkVoiceController.getUserInfo(groupId, userId);
            if (leftUser == null) {
                return;
            }
            UserInfo myUser = mAnytimeTalkVoiceController.getMyUserInfo(groupId);
            if (myUser != null && leftUser.equals(myUser)) {
                updateGroupMemberCount(0);
            } else {
                List<UserInfo> users = mAnytimeTalkVoiceController.getGroupUsers(groupId);
                if (users != null) {
                    updateGroupMemberCount(users.size());
                }
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onMyOnlineStateChanged(@NonNull String groupId, @NonNull OnlineState onlineState) {
            super.onMyOnlineStateChanged(groupId, onlineState);
            List<UserInfo> users = mAnytimeTalkVoiceController.getGroupUsers(groupId);
            if (users != null) {
                updateGroupMemberCount(users.size());
            }
        }

        /**
         * Called from the processor before each start attempt. Both timers are cleared, one try is
         * counted, and the preparation timer starts, so a try counts even when preparation later
         * fails.
         */
        private void onStartTalkPrepared() {
            HostAppLog.d(LOG_TAG, "Analytics onStartTalkPrepared");
            resetTalkPreparationReport();
            resetMyTalkReport();
            incrementTalkConnectionTryCount();
            startTalkPreparationReport();
        }

        /**
         * A failed preparation only clears its timer, so no preparation time is recorded for that
         * try.
         */
        private void onStartTalkPreparationFailed() {
            HostAppLog.d(LOG_TAG, "Analytics onStartTalkPreparationFailed");
            resetTalkPreparationReport();
        }

        /**
         * Enabling and disabling both clear the two timers, so a timing cannot run across an
         * enable or disable.
         */
        private void onEnable() {
            HostAppLog.d(LOG_TAG, "Analytics onEnable");
            reset();
        }

        private void onDisable() {
            HostAppLog.d(LOG_TAG, "Analytics onDisable");
            reset();
        }

        private void onSetupStateChanged(boolean isSetupCompleted) {
            HostAppLog.d(LOG_TAG, "Analytics onSetupStateChanged");
            if (!isSetupCompleted) {
                updateGroupMemberCount(0);
            }
        }

        private void reset() {
            resetTalkPreparationReport();
            resetMyTalkReport();
        }

        private void init() {
            mAnytimeTalkVoiceController.registerConnectionEventListener(this);
        }

        private void dispose() {
            mAnytimeTalkVoiceController.unregisterConnectionEventListener(this);
            mAnytimeTalkVoiceController.release();
        }

        private void startTalkPreparationReport() {
            // A timer that is already running is not restarted. Example: it started at 10000 ms; a
            // second call at 10200 keeps 10000.
            if (mTalkPreparationStartedTime == 0) {
                mTalkPreparationStartedTime = SystemClock.uptimeMillis();
            }
        }

        private void stopTalkPreparationReport() {
            // With no preparation timer running there is nothing to report.
            if (mTalkPreparationStartedTime == 0) {
                return;
            }

            // Example: preparation started at uptime 10000 ms and the own talk started at 10450,
            // so 450 ms is added to the daily preparation time. A duration of 0 is not reported.
            long duration = SystemClock.uptimeMillis() - mTalkPreparationStartedTime;
            HostAppLog.d(LOG_TAG, "Preparation Time: " + duration);
            if (duration > 0) {
                ReportData.addDailyTalkPreparationTime(mContext, duration);
            }
        }

        private void resetTalkPreparationReport() {
            mTalkPreparationStartedTime = 0;
        }

        private void startMyTalkReport() {
            // The daily talk count goes up only when the timer goes from 0 to running, so a
            // repeated start event counts once.
            if (mMyTalkStartedTime == 0) {
                mMyTalkStartedTime = SystemClock.uptimeMillis();
                ReportData.incrementDailyMyTalkCount(mContext);
            }
        }

        private void stopMyTalkReport() {
            if (mMyTalkStartedTime == 0) {
                return;
            }

            // Example: talk started at 50000 ms and stopped at 62000, so 12000 ms is added to the
            // daily talk time. Without a running timer, nothing is reported.
            long duration = SystemClock.uptimeMillis() - mMyTalkStartedTime;
            if (duration > 0) {
                HostAppLog.d(LOG_TAG, "Talk Time: " + duration);
                ReportData.addDailyMyTalkTime(mContext, duration);
            }
        }

        private void resetMyTalkReport() {
            mMyTalkStartedTime = 0;
        }

        private void incrementTalkConnectionTryCount() {
            ReportData.incrementDailyTalkConnectionTryCount(mContext);
        }

        private void incrementTalkConnectionSuccessCount() {
            ReportData.incrementDailyTalkConnectionSuccessCount(mContext);
        }

        /**
         * Stores the newest group size as it is, replacing any earlier value.
         */
        private void updateGroupMemberCount(int count) {
            ReportData.updateLatestUserCount(mContext, count);
        }
    }

    /**
     * Runs the base message processing on the bridge's HandlerThread and adds Bluetooth SCO
     * handling around audio focus. It also hooks analytics and UI into the start and stop of
     * talks.
     */
    private class AnytimeTalkProcessor extends AnytimeTalkBaseFeatureBridge.AnytimeTalkMessageProcessor {

        /**
         * Because this is true, the focus checks below always use the SCO checks, and the base
         * focus checks are never reached.
         */
        private static final boolean IS_HFP_PROFILE_ALWAYS_ON = true;

        @NonNull
        private final BluetoothScoManager mBluetoothScoManager;

        public AnytimeTalkProcessor(@NonNull Context context,
                                    @NonNull AnytimeTalkVoiceController controller,
                                    @NonNull Looper looper, boolean needAudioFocus) {
            super(context, controller, looper, needAudioFocus);
            mBluetoothScoManager = new BluetoothScoManager(context);
        }

        @Override
        protected boolean openSco() {
            // SCO is started only if it is not already running. The result is the manager's
            // startSco() result, or true when SCO was already open.
            if (!mBluetoothScoManager.isScoStarted()) {
                super.openSco();
                return mBluetoothScoManager.startSco();
            }
            return true; // SCO already is open.
        }

        @Override
        protected void closeSco() {
            // SCO is closed only when the manager reports it started, so repeated calls do
            // nothing.
            if (mBluetoothScoManager.isScoStarted()) {
                super.closeSco();
                mBluetoothScoManager.stopSco();
            }
        }

        @Override
        protected boolean isOpenScoNeeded() {
            return super.isOpenScoNeeded();
        }

        @Override
        protected boolean isCloseScoNeeded() {
            // Closing is needed only when both base checks, for SCO setup and for audio-focus
            // setup, allow it.
            return isScoSetupPossible() && isAudioFocusSetupPossible();
        }

        @Override
        protected boolean requestAudioFocus() {
            // Focus is taken, through the base class and the local focus helper, only while
            // auto-reply is off. SCO is opened in both cases, and its result is what this method
            // returns.
            if (!isAutoReplyEnabled()) {
                super.requestAudioFocus();
                mAnytimeTalkAudioFocus.requestAudioFocus();
            }
            return openSco();
        }

        @Override
        protected void abandonAudioFocus() {
            // The reverse order of requestAudioFocus: SCO is closed first, then focus is released
            // only while auto-reply is off.
            closeSco();
            if (!isAutoReplyEnabled()) {
                super.abandonAudioFocus();
                mAnytimeTalkAudioFocus.abandonAudioFocus();
            }
        }

        @Override
        protected boolean isRequestAudioFocusNeeded() {
            // With HFP always on, asking for focus depends only on whether SCO needs opening.
            if (isHfpProfileAlwaysOn()) {
                return isOpenScoNeeded();
            } else {
                return super.isRequestAudioFocusNeeded();
            }
        }

        @Override
        protected boolean isAbandonAudioFocusNeeded() {
            // The release side follows the same rule as the request side, through the close-SCO
            // check.
            if (isHfpProfileAlwaysOn()) {
                return isCloseScoNeeded();
            } else {
                return super.isAbandonAudioFocusNeeded();
            }
        }

        /**
         * This method is used to notify outer class that startTalkPreparation has done.
         *
         * @param isCacheUserInfo The status of caching user information.
         * @return true : Success to prepare to start talk
         * false : fail to prepare to start talk, or ignored this request
         */
        @Override
        protected boolean handleStartTalk(boolean isCacheUserInfo) {
            // Analytics is told before the base runs, so the try is counted and the preparation
            // timer starts; a false result clears the timer.
            mAnalytics.onStartTalkPrepared();
            boolean ret = super.handleStartTalk(isCacheUserInfo);
            if (!ret) {
                mAnalytics.onStartTalkPreparationFailed();
            }
            return ret;
        }

        @Override
        protected void handleOnMyTalkStarted(String groupId) {
            super.handleOnMyTalkStarted(groupId);
            // The timer and gesture detection start only when the base update leaves the own talk
            // state at TALKING.
            if (getMyTalkMainState().equals(AnytimeTalkVoiceController.TalkState.TALKING)) {
                startTalkingTimerAnimation();
                startGestureDetect();
            }
        }

        @Override
        protected void handleOnMyTalkStopped(String groupId) {
            super.handleOnMyTalkStopped(groupId);
            // Both stop only when the own talk state has returned to NOT_TALKING after the base
            // update.
            if (getMyTalkMainState().equals(AnytimeTalkVoiceController.TalkState.NOT_TALKING)) {
                stopTalkingTimerAnimation();
                stopGestureDetect();
            }
        }

        @Override
        protected void handleOnTalkStarted(AnytimeTalkBaseFeatureBridge.TalkParam param) {
            // When someone else starts talking while the headset is not worn, a wearing-state
            // message is played first. Its mute flag comes from isMuteAll(), which is false here,
            // and the base handling then runs as usual.
            if (!mUserActionController.isWearing()) {
                handlePlaySound(SoundType.MESSAGE_ABNORMAL_WEARING_STATE,
                        AnytimeTalkFeatureBridge.this.isMuteAll());
            }
            super.handleOnTalkStarted(param);
        }

        @Override
        protected void handleOnTalkStopped(AnytimeTalkBaseFeatureBridge.TalkParam param) {
            super.handleOnTalkStopped(param);
        }

        @Override
        protected void handleOnInit() {

            super.handleOnInit();
        }

        /*
         * This methods are for debugging only.
         */
        private void setDebugParameters() {
            {
                //--- Record My Talk Setting
                final boolean myTalkOn = PreferenceManager.getDefaultSharedPreferences(mContext)
                        .getBoolean(mContext.getString(R.string.pref_key_anytime_talk_is_my_talk_record_on), false);
                // Each block reads one boolean preference that defaults to false and can only
                // switch its debug option on; a false preference leaves the controller untouched.
                if (myTalkOn) {
                    mAnytimeTalkVoiceController.setMyTalkRecordForDebug(true);
                }
            }
            {
                //--- TURN over TCP
                final boolean enable = PreferenceManager.getDefaultSharedPreferences(mContext)
                        .getBoolean(mContext.getString(R.string.pref_key_anytime_talk_turn_over_tcp_only), false);
                if (enable) {
                    mAnytimeTalkVoiceController.setTurnOverTcpOnly(true);
                }
            }
            {
                //--- TURN all network type enabled
                final boolean enable = PreferenceManager.getDefaultSharedPreferences(mContext)
                        .getBoolean(mContext.getString(R.string.pref_key_anytime_talk_turn_all_network_type_enabled), false);
                if (enable) {
                    mAnytimeTalkVoiceController.setTurnAllNetworkTypeEnabled(true);
                }
            }
            {
                //--- TURN all country enabled
                final boolean enable = PreferenceManager.getDefaultSharedPreferences(mContext)
                        .getBoolean(mContext.getString(R.string.pref_key_anytime_talk_turn_all_country_enabled), false);
                if (enable) {
                    mAnytimeTalkVoiceController.setTurnAllCountryEnabled(true);
                }
            }
            {
                //--- RTC TransportPolicy Relay
                final boolean enable = PreferenceManager.getDefaultSharedPreferences(mContext)
                        .getBoolean(mContext.getString(R.string.pref_key_anytime_talk_rtc_ice_transport_policy_relay), false);
                if (enable) {
                    mAnytimeTalkVoiceController.setRtcIceTransportPolicyRelay(true);
                }
            }
            {
                //--- Show Toast Candidate Type
                final boolean enable = PreferenceManager.getDefaultSharedPreferences(mContext)
                        .getBoolean(mContext.getString(R.string.pref_key_anytime_talk_show_toast_for_candidate_type),
                                false);
                if (enable) {
                    mAnytimeTalkVoiceController.setShowToastForCandidateTypeEnabled(true);
                }
            }
        }

        private boolean isAutoReplyEnabled() {
            // AutoReply state; audio focus is only handled here while AutoReply is off.
            return PreferenceManager.getDefaultSharedPreferences(mContext)
                    .getBoolean(mContext.getString(R.string.pref_key_anytime_talk_is_auto_reply_on), false);
        }

        private boolean isHfpProfileAlwaysOn() {
            // HFP profile is enabled always.
            return IS_HFP_PROFILE_ALWAYS_ON;
        }
    }
}
