package com.velnenor.hostapp.xer10.useraction;

import com.velnenor.hdl.core.utils.HostAppLog;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * User Action Controller class.
 * This can control user action event, notify setup state and wearing state.
 */
public class UserActionController {

    /**
     * User action status.
     */
    public static enum UserAction {
        VOICE_TRIGGER,
        TUTORIAL_VOICE_TRIGGER,
        SHORT_PRESS_SHORTCUT_COMMAND,
        LONG_PRESS_SHORTCUT_COMMAND,
        WELCOME_MESSAGE,
        WELCOME_MESSAGE_FORCE_READ,
        NEXT_CALENDAR_EVENT,
        SEND_SMS_TO_CONTACT,
        CALL_TO_CONTACT,
        REPLY_TO_MESSAGE,
        GESTURE_NOD,
        GESTURE_SWING,
        GESTURE_LEFT,
        GESTURE_RIGHT,
        STOP_ALERT,
        WEARING,
        UN_WEARING,
        ANYTIME_TALK_START_TALK_SHORT_PRESS,
        ANYTIME_TALK_START_TALK_LONG_PRESS,
        ANYTIME_TALK_STOP_TALK,
        ANYTIME_TALK_PLAY_ERROR_SOUND
    }

    /**
     * Listener interface for receiving notification when one of the user actions
     * has been performed.
     *
     */
    public interface UserActionListener {
        /**
         * Notification callback which is called when the status is changed.
         * @param userAction the changed status
         */
        void onUserAction(final UserAction userAction);
    }

    /**
     * Receives confirmation and tutorial requests. The flag is passed through unchanged from the
     * matching notify method.
     */
    public interface StateChangeRequestListener {
        void onUserConfirmationRequest(boolean showIndicationAlert);
        void onTutorialStateRequest(boolean showIndicationAlert);
    }

    /**
     * Listener interface for receiving notification when wearing state is changed.
     *
     */
    public interface WearingStateListener {
        /**
         * Notification callback which is called when the wearing state is changed.
         * @param isWearing the new wearing state
         */
        void onWearingStateChanged(boolean isWearing);
    }

    /** Feature name */
    public static final String FEATURE_NAME = "hostapp_feature_user_action";

    /** For logging */
    private static final Class<UserActionController> LOG_TAG = UserActionController.class;

    /** Registered listeners */
    private List<UserActionListener> mUserActionListeners = new CopyOnWriteArrayList<>();
    /**
     * Copy-on-write lists let listeners register or unregister during a notification. Each loop
     * iterates the snapshot taken when it starts.
     */
    private List<StateChangeRequestListener> mStateChangeRequestListeners = new CopyOnWriteArrayList<>();
    private List<WearingStateListener> mWearingStateListeners = new CopyOnWriteArrayList<>();

    /**
     * False until setWearing or a WEARING or UN_WEARING user action changes it.
     */
    private boolean mIsWearing;

    private State mState;

    public UserActionController() {
        // Starts in OffState, whose setup and dispose do nothing. So setState normally always has
        // an old state to dispose.
        mState = new OffState(this);
    }

    /**
     * Duplicates, judged by equals, are ignored, so each listener is called once per event.
     */
    public void registerUserActionListener(UserActionListener listener) {
        if (!mUserActionListeners.contains(listener)) {
            mUserActionListeners.add(listener);
        }
    }

    /**
     * Unregisters the given listener.
     * @param listener the listener to unregister
     */
    public void unregisterUserActionListener(UserActionListener listener) {
        if (mUserActionListeners.contains(listener)) {
            mUserActionListeners.remove(listener);
        }
    }

    public void registerStateChangeRequestListener(StateChangeRequestListener listener) {
        if (!mStateChangeRequestListeners.contains(listener)) {
            mStateChangeRequestListeners.add(listener);
        }
    }

    public void unregisterStateChangeRequestListener(StateChangeRequestListener listener) {
        if (mStateChangeRequestListeners.contains(listener)) {
            mStateChangeRequestListeners.remove(listener);
        }
    }

    /**
     * Registers the given wearing state listener.
     * @param listener the listener to register
     */
    public void registerWearingStateListener(WearingStateListener listener) {
        if (!mWearingStateListeners.contains(listener)) {
            mWearingStateListeners.add(listener);
        }
    }

    /**
     * Unregisters the given wearing state listener.
     * @param listener the listener to unregister
     */
    public void unregisterWearingStateListener(WearingStateListener listener) {
        if (mWearingStateListeners.contains(listener)) {
            mWearingStateListeners.remove(listener);
        }
    }

    /**
     * Sets the provided state as current state.
     * If there is any existing state it will be disposed before the new state is set.
     * @param state the state to set
     */
    public void setState(State state) {
        // The old state is disposed before the new one is set up, so the two are never active
        // together. state must be non-null because its class is read.
        if (mState != null) {
            mState.dispose();
            HostAppLog.d(LOG_TAG, "setState: old=" + mState.getClass().getSimpleName() + ", new=" + state.getClass().getSimpleName());
        } else {
            HostAppLog.d(LOG_TAG, "setState: old=null, new=" +  state.getClass().getSimpleName());
        }
        mState = state;
        mState.setup();
    }

    /**
     * @return the current state
     */
    public State getState() {
        return mState;
    }

    /**
     * Sets if handset is wearing or not.
     * If the value is different from the previous value, all wearing state listeners
     * will get notified about the change.
     * @param isWearing the new wearing state
     */
    public void setWearing(boolean isWearing) {
        // Notifies only on an actual change, so repeating the same value sends nothing.
        if (mIsWearing != isWearing) {
            mIsWearing = isWearing;
            notifyWearingStateChanged(mIsWearing);
        }
    }

    /**
     * @return if the handset is wearing or not
     */
    public boolean isWearing() {
        return mIsWearing;
    }

    /**
     * Notifies all user action event listeners.
     * In case the provided user action is about wearing state, the current wearing state will
     * also be updated.
     * @param userAction the user action event
     */
    public void notifyUserActionEvent(UserAction userAction) {
        // Updates the flag directly without notifying wearing-state listeners, unlike setWearing.
        if (userAction == UserAction.WEARING) {
            mIsWearing = true;
        } else if (userAction == UserAction.UN_WEARING) {
            mIsWearing = false;
        }
        // The wearing flag is already updated when listeners run, so isWearing reflects this
        // action.
        for (UserActionListener listener : mUserActionListeners) {
            listener.onUserAction(userAction);
        }
    }

    public void notifyUserConfirmationRequest(boolean showIndicationAlert) {
        for (StateChangeRequestListener listener : mStateChangeRequestListeners) {
            listener.onUserConfirmationRequest(showIndicationAlert);
        }
    }

    public void notifyTutorialStateRequest(boolean showIndicationAlert) {
        for (StateChangeRequestListener listener : mStateChangeRequestListeners) {
            listener.onTutorialStateRequest(showIndicationAlert);
        }
    }

    /**
     * Notifies all wearing state listeners.
     * @param isWearing the new wearing state
     */
    public void notifyWearingStateChanged(boolean isWearing) {
        for (WearingStateListener listener : mWearingStateListeners) {
            listener.onWearingStateChanged(isWearing);
        }
    }

    /**
     * Inactive state that inherits every no-op handler, so key and wearing events do nothing here.
     */
    public static class OffState extends State {
        public OffState(UserActionController controller) {
            super(controller);
        }
    }

    /**
     * Base class for user action handling states.
     */
    public static abstract class State {

        /** Reference to user action controller */
        private WeakReference<UserActionController> mUserActionController;

        /**
         * Constructor.
         * @param userActionController the user action controller to use
         */
        public State(UserActionController userActionController) {
            // Held weakly so a state does not keep its controller alive. Once the controller is
            // collected, isWearing returns false and notifications are dropped.
            mUserActionController = new WeakReference<UserActionController>(userActionController);
        }

        /**
         * Called by user action controller when this becomes the active state.
         */
        public void setup() {}

        /**
         * Called by user action controller when this is no longer the active state.
         */
        public void dispose() {}

        /**
         * @return if the host is wearing or not
         */
        protected boolean isWearing() {
            boolean isWearing = false;
            UserActionController controller = mUserActionController.get();
            if (controller != null) {
                isWearing = controller.isWearing();
            }
            return isWearing;
        }

        /**
         * Notifies user action event listener with provided user action.
         * @param userAction the user action event
         */
        protected void notifyUserAction(UserAction userAction) {
            UserActionController controller = mUserActionController.get();
            if (controller != null) {
                controller.notifyUserActionEvent(userAction);
            }
        }

        /**
         * The event hooks default to doing nothing. Subclasses override only the events they
         * handle.
         */
        public void onWearing() {

        }

        public void onUnWearing() {

        }

        public void onVoiceKeyShortPress() {
        }

        public void onVoiceKeyDoublePress() {
        }

        public void onVoiceKeyLongPress() {
        }

        public void onVoiceKeyVeryLongPress() {
        }
    }
}
