/*
 * Links the accessory's user action events to the user action controller's state machine. enable()
 * takes the last accessory from the accessory controller, listens for state change requests,
 * installs a state through updateState(), and, if the accessory is connected, posts a USER_ACTION
 * event registration and a wearing status request. Incoming messages are routed by type: key and
 * wearing events, unless the remote controller claims them, call the matching method on the
 * controller's current State, and a successful wearing reply marks the user as wearing.
 * updateState() chooses a tutorial, voice interaction, idle or off state from the enabled,
 * tutorial and user confirmation flags, and each state decides which UserAction to notify.
 * disable() clears wearing, installs OffState and drops the accessory listener.
 */
package com.velnenor.hostapp.xer10.features.bridge;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.calterex.gaia.library.Gaia;
import com.velnenor.hdl.core.accessory.Accessory;
import com.velnenor.hdl.core.accessory.AccessoryController;
import com.velnenor.hdl.core.accessory.AccessoryMessageListener;
import com.velnenor.hdl.core.feature.AccessoryFeatureBridge;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkVoiceController;
import com.velnenor.hostapp.xer10.api.AccessoryRemoteController;
import com.velnenor.hostapp.xer10.commands.Command;
import com.velnenor.hostapp.xer10.commands.EventRegistrationRequest;
import com.velnenor.hostapp.xer10.commands.EventRegistrationResponse;
import com.velnenor.hostapp.xer10.commands.GetWearingStatusRequest;
import com.velnenor.hostapp.xer10.commands.GetWearingStatusResponse;
import com.velnenor.hostapp.xer10.commands.UserActionEvent;
import com.velnenor.hostapp.xer10.settings.LongPressSettings;
import com.velnenor.hostapp.xer10.settings.ShortPressSettings;
import com.velnenor.hostapp.xer10.settings.TutorialSettingsManager;
import com.velnenor.hostapp.xer10.sound.SoundController;
import com.velnenor.hostapp.xer10.useraction.UserActionConstants;
import com.velnenor.hostapp.xer10.useraction.UserActionController;
import com.velnenor.hostapp.xer10.util.AudioUtils;
import com.velnenor.hostapp.xer10.voice.VoiceEngine;
import com.velnenor.hostapp.xer10.voice.VoiceEngineController;

public class UserActionFeatureBridge implements AccessoryFeatureBridge {

    private static final Class<UserActionFeatureBridge> LOG_TAG = UserActionFeatureBridge.class;

    private UserActionController mUserActionController;
    private Accessory<Command> mAccessory;
    private AccessoryController<Command> mAccessoryController;
    /**
     * Read by updateState(): false always leads to OffState.
     */
    private boolean mIsEnabled;
    private AccessoryRemoteController mAccessoryRemoteController;
    private AnytimeTalkVoiceController mAnytimeTalkVoiceController;
    private VoiceEngineController mVoiceEngineController;
    private Context mContext;
    private ShortPressSettings mShortPressSettings;
    private LongPressSettings mLongPressSettings;
    private SoundController mSoundController;
    /**
     * Set by the state change request listener; when the tutorial is done it selects
     * VoiceInteractionState over IdleState.
     */
    private boolean mIsUserConfirmationStarted;
    /**
     * While true, updateState() installs TutorialState whatever the saved tutorial progress says.
     */
    private boolean mIsTutorialStateStarted;
    private TutorialSettingsManager mTutorialSettingsManager;

    /**
     * Create feature bridge to communicate with the accessory.
     *
     * @param context the context
     * @param accessoryController the controller providing the accessory to communicate with
     */
    public UserActionFeatureBridge(Context context, AccessoryController<Command> accessoryController, UserActionController userActionController, AccessoryRemoteController accessoryRemoteController) {
        mAccessoryController = accessoryController;
        mUserActionController = userActionController;
        mAccessoryRemoteController = accessoryRemoteController;
        // Each shared feature is looked up by string key and cast to its controller type, so a
        // feature registered under the key with another type fails here with a ClassCastException.
        mAnytimeTalkVoiceController = (AnytimeTalkVoiceController) Feature.get("hdl_feature_anytime_talk_voice", context);
        mVoiceEngineController = (VoiceEngineController) Feature.get("hostapp_feature_voice_engine", context);
        mContext = context;
        mTutorialSettingsManager = new TutorialSettingsManager(context);
        mShortPressSettings = new ShortPressSettings(mContext);
        mLongPressSettings = new LongPressSettings(mContext);
        mSoundController = (SoundController) Feature.get("hostapp_feature_sound_control", context);
    }

    @Override
    public void enable() {
        if (!mIsEnabled) {
            mIsEnabled = true;
            // The accessory is taken once per enable; a different accessory is only picked up
            // after disable() and a new enable().
            mAccessory = mAccessoryController.getLastAccessory();
            mUserActionController.registerStateChangeRequestListener(mStateChangeRequestListener);
            // Runs after mIsEnabled is set, so a working state is installed rather than OffState.
            updateState();
            if (mAccessory != null) {
                mAccessory.registerMessageListener(mMessageListener);
                // Requests are posted only if the accessory is already connected; otherwise only
                // the message listener is registered here.
                if (mAccessory.isConnected()) {
                    HostAppLog.d(LOG_TAG, "Register UserAction Event");
                    // The replies come back through mMessageListener as
                    // EVENT_REGISTRATION_RESPONSE and GET_WEARING_STATUS_RESPONSE.
                    mAccessory.post(new EventRegistrationRequest(Gaia.EventId.USER_ACTION));
                    mAccessory.post(new GetWearingStatusRequest());
                }
            }
        }
    }

    @Override
    public void disable() {
        if (mIsEnabled) {
            mIsEnabled = false;
            // Wearing is reset so the controller does not keep a wearing flag after this bridge
            // stops receiving accessory events.
            mUserActionController.setWearing(false);
            mUserActionController.unregisterStateChangeRequestListener(mStateChangeRequestListener);
            // mIsEnabled is already false, so this installs OffState.
            updateState();
            if (mAccessory != null) {
                mAccessory.unregisterMessageListener(mMessageListener);
                // Cleared so the next enable() fetches the accessory again.
                mAccessory = null;
            }
        }
    }

    private void handleEventRegistrationResponse(EventRegistrationResponse commandRequest) {
        // The outcome is only logged; a failed registration is not retried here.
        if (commandRequest.isSucceed()) {
            HostAppLog.d(LOG_TAG, "Succeed the user action event registration");
        } else {
            HostAppLog.w(LOG_TAG, "Failed the user action event registration");
        }
    }

    private void handleUserActionEvent(UserActionEvent userActionEvent) {
        HostAppLog.d(LOG_TAG, "handleUserActionEvent event:" + userActionEvent);
        // The remote controller gets the first look; a true return consumes the event and no state
        // method is called.
        if (mAccessoryRemoteController.interruptUserActionEvent(userActionEvent)) {
            HostAppLog.d(LOG_TAG, "interrupted user action event:" + userActionEvent);
            return;
        }

        // Each code goes to whichever State is current, so the same press can do different things
        // in tutorial, idle or voice interaction state; unknown codes are ignored, and very long
        // and double presses reach only the base State methods, since no state class here
        // overrides them.
        switch (userActionEvent.getActionCode()) {
            case UserActionConstants.ACTION_VOICE_KEY_SHORT_PRESS:
                mUserActionController.getState().onVoiceKeyShortPress();
                break;
            case UserActionConstants.ACTION_VOICE_KEY_LONG_PRESS:
                mUserActionController.getState().onVoiceKeyLongPress();
                break;
            case UserActionConstants.ACTION_VOICE_KEY_VERY_LONG_PRESS:
                mUserActionController.getState().onVoiceKeyVeryLongPress();
                break;
            case UserActionConstants.ACTION_WEARING:
                // The controller records wearing before the state reacts, and the order is
                // reversed for nothing else: un-wearing also updates the flag first.
                mUserActionController.setWearing(true);
                mUserActionController.getState().onWearing();
                break;
            case UserActionConstants.ACTION_UN_WEARING:
                mUserActionController.setWearing(false);
                mUserActionController.getState().onUnWearing();
                break;
            case UserActionConstants.ACTION_VOICE_KEY_DOUBLE_PRESS:
                mUserActionController.getState().onVoiceKeyDoublePress();
                break;
            default:
                break;
        }
    }

    private final AccessoryMessageListener<Command> mMessageListener = new AccessoryMessageListener<Command>() {
        @Override
        public void onMessageReceived(Command command) {
            switch (command.getType()) {
                case EVENT_REGISTRATION_RESPONSE:
                    EventRegistrationResponse response = (EventRegistrationResponse) command;
                    // Registration responses for other event IDs are ignored.
                    if (response.getEventId() == Gaia.EventId.USER_ACTION) {
                        handleEventRegistrationResponse(response);
                    }
                    break;
                case USER_ACTION_EVENT:
                    handleUserActionEvent((UserActionEvent) command);
                    break;
                case GET_WEARING_STATUS_RESPONSE:
                    GetWearingStatusResponse getWearingResponse = (GetWearingStatusResponse) command;
                    // Only a successful reply that says wearing changes anything; a failed or
                    // not-wearing reply leaves the current wearing flag unchanged.
                    if (getWearingResponse.isSucceed() && getWearingResponse.isWearing()) {
                        mUserActionController.setWearing(true);
                        mUserActionController.getState().onWearing();
                    }
                    break;
            }
        }
    };

    /**
     * Installed while the tutorial is running or its progress is not completed; a short press
     * sends TUTORIAL_VOICE_TRIGGER instead of a voice command, and other presses use the base
     * State.
     */
    private static class TutorialState extends UserActionController.State {
        public TutorialState(UserActionController userActionController) {
            super(userActionController);
        }

        @Override
        public void onVoiceKeyShortPress() {
            notifyUserAction(UserActionController.UserAction.TUTORIAL_VOICE_TRIGGER);
        }

        @Override
        public void onWearing() {
            // The base handling runs before WEARING is notified.
            super.onWearing();
            notifyUserAction(UserActionController.UserAction.WEARING);
        }

        @Override
        public void onUnWearing() {
            notifyUserAction(UserActionController.UserAction.UN_WEARING);
        }
    }

    private static class ActivatingFindDeviceAlertState extends UserActionController.State {
        public ActivatingFindDeviceAlertState(UserActionController userActionController) {
            super(userActionController);
        }

        @Override
        public void onVoiceKeyShortPress() {
            notifyUserAction(UserActionController.UserAction.STOP_ALERT);
        }

        @Override
        public void onWearing() {
            super.onWearing();
            notifyUserAction(UserActionController.UserAction.WEARING);
            notifyUserAction(UserActionController.UserAction.STOP_ALERT);
        }

        @Override
        public void onUnWearing() {
            notifyUserAction(UserActionController.UserAction.UN_WEARING);
        }
    }

    /**
     * Non-static so it can read the bridge's settings and controllers; its own mContext holds the
     * same context passed in by updateState().
     */
    private class IdleState extends UserActionController.State {
        private Context mContext;

        public IdleState(Context context, UserActionController userActionController) {
            super(userActionController);
            mContext = context;
        }

        @Override
        public void onVoiceKeyShortPress() {
            // A ringing or active call, or the headset not being worn, stops the press before any
            // setting is read.
            if (isCallingState(mContext)) {
                HostAppLog.d(LOG_TAG, "Do not trigger the voice command, because in the calling");
                return;
            }

            if (!isWearing()) {
                HostAppLog.d(LOG_TAG, "Do not trigger the voice command, because un-wearing");
                return;
            }

            ShortPressSettings.ShortPressShortcutCommands commands = mShortPressSettings.getShortcutCommand();
            VoiceEngine.Type type = mShortPressSettings.getShortPressType();
            boolean isVoiceInteractionStarted = mVoiceEngineController.isVoiceInteractionStarted();
            // Priority order: stop own anytime talk, then the short-press shortcut, then the
            // conflict error sound, then a plain voice trigger. Example: not talking, shortcut
            // inactive, type not ANYTIME_TALK, no interaction and someone talking in the target
            // group gives ANYTIME_TALK_PLAY_ERROR_SOUND.
            if (mAnytimeTalkVoiceController.getMyTalkState() == AnytimeTalkVoiceController.TalkState.TALKING) {
                notifyUserAction(UserActionController.UserAction.ANYTIME_TALK_STOP_TALK);
            } else if (commands.isShortcutActive() && !isVoiceInteractionStarted) {
                // A running voice interaction bypasses the shortcut, so the press falls through to
                // the conflict check or VOICE_TRIGGER.
                notifyUserAction(UserActionController.UserAction.SHORT_PRESS_SHORTCUT_COMMAND);
            } else {
                // When the short-press type is ANYTIME_TALK, or an interaction is running, the
                // conflict check is skipped and VOICE_TRIGGER is sent.
                if (type != VoiceEngine.Type.ANYTIME_TALK && !isVoiceInteractionStarted && isVoiceCommandConfliction()) {
                    notifyUserAction(UserActionController.UserAction.ANYTIME_TALK_PLAY_ERROR_SOUND);
                } else {
                    notifyUserAction(UserActionController.UserAction.VOICE_TRIGGER);
                }
            }
        }

        @Override
        public void onVoiceKeyLongPress() {
            if (isCallingState(mContext)) {
                HostAppLog.d(LOG_TAG, "Do not trigger the shortcut command, because in the calling");
                return;
            }

            if (!isWearing()) {
                HostAppLog.d(LOG_TAG, "Do not trigger the shortcut command, because un-wearing");
                return;
            }

            boolean isVoiceInteractionStarted = mVoiceEngineController.isVoiceInteractionStarted();
            // During a voice interaction a long press is forwarded as VOICE_TRIGGER and no
            // shortcut runs.
            if (isVoiceInteractionStarted) {
                notifyUserAction(UserActionController.UserAction.VOICE_TRIGGER);
                return;
            }

            // Unless the long-press shortcut is anytime talk, a group conflict plays the error
            // sound; this check comes before the own-talking check, so when both hold the error
            // sound is sent.
            if (!mLongPressSettings.getShortcutCommand().mAnytimeTalkCommand.isActive() &&
                    !isVoiceInteractionStarted &&
                    isVoiceCommandConfliction()) {
                notifyUserAction(UserActionController.UserAction.ANYTIME_TALK_PLAY_ERROR_SOUND);
                return;
            }

            if (mAnytimeTalkVoiceController.getMyTalkState() == AnytimeTalkVoiceController.TalkState.TALKING) {
                notifyUserAction(UserActionController.UserAction.ANYTIME_TALK_STOP_TALK);
                return;
            }

            // Reaches the shortcut bridge, which still checks that long press is enabled before
            // acting.
            notifyUserAction(UserActionController.UserAction.LONG_PRESS_SHORTCUT_COMMAND);
        }

        @Override
        public void onWearing() {
            // WEARING is always sent; the welcome message is sent only when no call is ringing or
            // active.
            notifyUserAction(UserActionController.UserAction.WEARING);
            HostAppLog.d(LOG_TAG, "onWearing() isMusicPlaying="+ AudioUtils.isMusicPlaying(mContext) + " isCalling=" + isCallingState(mContext));
            if (!isCallingState(mContext)) {
                notifyUserAction(UserActionController.UserAction.WELCOME_MESSAGE);
            }
        }

        @Override
        public void onUnWearing() {
            notifyUserAction(UserActionController.UserAction.UN_WEARING);
        }

        /**
         * Returns true only when a target group exists and either its talk state is not
         * NOBODY_TALKING or anytime talk is playing a sound; with no target group it returns
         * false.
         */
        private boolean isVoiceCommandConfliction() {
            String groupId = mAnytimeTalkVoiceController.getTargetGroupId();
            if (groupId == null) {
                HostAppLog.d(LOG_TAG, "isVoiceCommandConfliction: groupId is null");
                return false;
            }
            if (mAnytimeTalkVoiceController.getGroupTalkState(groupId) != AnytimeTalkVoiceController.GroupTalkState.NOBODY_TALKING) {
                HostAppLog.d(LOG_TAG, "isVoiceCommandConfliction: someone is talking");
                return true;
            }
            if (mAnytimeTalkVoiceController.isPlayingSound()) {
                HostAppLog.d(LOG_TAG, "isVoiceCommandConfliction: sound playing");
                return true;
            }
            return false;
        }

        private boolean isCallingState(Context context) {
            TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            int callState = telephonyManager.getCallState();
            // Ringing and off-hook both count as a call; only the idle state does not.
            return (callState == TelephonyManager.CALL_STATE_RINGING ||
                    callState == TelephonyManager.CALL_STATE_OFFHOOK);
        }
    }

    /**
     * Keeps the idle key handling but never sends WELCOME_MESSAGE when the headset is put on.
     */
    private class VoiceInteractionState extends IdleState {
        public VoiceInteractionState(Context context, UserActionController userActionController) {
            super(context, userActionController);
        }

        @Override
        public void onWearing() {
            notifyUserAction(UserActionController.UserAction.WEARING);
        }
    }

    /**
     * Each request stores its flag and rebuilds the state, so a new State object replaces the
     * current one every time.
     */
    private final UserActionController.StateChangeRequestListener mStateChangeRequestListener =
        new UserActionController.StateChangeRequestListener() {
            @Override
            public void onUserConfirmationRequest(boolean isStarted) {
                mIsUserConfirmationStarted = isStarted;
                updateState();
            }

            @Override
            public void onTutorialStateRequest(boolean isStarted) {
                mIsTutorialStateStarted = isStarted;
                updateState();
            }
        };

    /**
     * Example: enabled, tutorial not requested, progress completed and confirmation started gives
     * VoiceInteractionState; the tutorial test comes first, so a running tutorial wins over a
     * running confirmation.
     */
    private void updateState() {
        if (mIsEnabled) {
            if (!mIsTutorialStateStarted && mTutorialSettingsManager.isTutorialProgressCompleted()) {
                if (mIsUserConfirmationStarted) {
                    mUserActionController.setState(new VoiceInteractionState(mContext, mUserActionController));
                } else {
                    mUserActionController.setState(new IdleState(mContext, mUserActionController));
                }
            } else {
                mUserActionController.setState(new TutorialState(mUserActionController));
            }
        } else {
            mUserActionController.setState(new UserActionController.OffState(mUserActionController));
        }
    }
}
