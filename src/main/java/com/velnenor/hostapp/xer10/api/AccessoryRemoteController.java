package com.velnenor.hostapp.xer10.api;

import com.velnenor.hostapp.xer10.commands.UserActionEvent;
import com.velnenor.hostapp.xer10.useraction.UserActionConstants;
import com.velnenor.hostapp.xer10.voice.VoiceEngine;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Xer10XEA10Remote Controller Class, includes basic remote related parts.
 * public methods
 * AccessoryRemoteController()
 * registerRemoteControlListener(RemoteControlListener)
 * unregisterRemoteControlListener(RemoteControlListener)
 * interruptUserActionEvent(UserActionEvent)
 * isAccessoryRemoteControlMode()
 * notifyAssistantSettingsChanged(VoiceEngine, VoiceEngine)
 *
 */
public class AccessoryRemoteController {
    /**
     * Feature key string for this controller; the value is kept exactly as written.
     */
    public static final String FEATURE_NAME = "hostapp_feature_remote_control";

    private boolean mIsAccessoryRemoteControlMode;

    private boolean mIsHeadGestureTraining;

    /**
     * Copy-on-write lists let a listener register or unregister during a callback without breaking
     * the notify loop. The register methods skip listeners already present, so each one is
     * notified once.
     */
    private List<RemoteControlListener> mRemoteControlListeners
            = new CopyOnWriteArrayList<>();

    private List<InterruptKeyEventListener> mInterruptKeyEventListeners
            = new CopyOnWriteArrayList<>();

    private List<AssistantSettingsChangeListener> mAssistantSettingsChangeListeners
            = new CopyOnWriteArrayList<>();

    private List<RemoteControlRequestListener> mRemoteControlRequestListeners
            = new CopyOnWriteArrayList<>();


    /**
     * Registers listener.
     * @param listener
     */
    public void registerRemoteControlListener(RemoteControlListener listener) {
        if (!mRemoteControlListeners.contains(listener)) {
            mRemoteControlListeners.add(listener);
        }
    }

    /**
     * Unregisters listener.
     * @param listener
     */
    public void unregisterRemoteControlListener(RemoteControlListener listener) {
        // Unregistering a listener that is not registered does nothing.
        if (mRemoteControlListeners.contains(listener)) {
            mRemoteControlListeners.remove(listener);
        }
    }

    /**
     * Consumes user action events while in accessory remote control mode.
     * @param event the user action event.
     * @return true if the event was consumed.
     */
    public boolean interruptUserActionEvent(UserActionEvent event) {
        // Events are consumed only while remote control mode is on. Otherwise this always returns
        // false and the caller handles the event.
        if (mIsAccessoryRemoteControlMode) {
            int actionCode = event.getActionCode();
            switch (actionCode) {
                // This code is forwarded to every key event listener and then consumed.
                case UserActionConstants.ACTION_VOICE_KEY_SHORT_PRESS:
                    notifyKeyEvent(actionCode);
                    return true;

                // This code is consumed without notifying anyone, so the caller does not act on it
                // either.
                case UserActionConstants.ACTION_VOICE_KEY_LONG_PRESS:
                    // Do nothing
                    return true;

                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Whether is in accessory controlling mode.
     * @return boolean
     */
    public boolean isAccessoryRemoteControlMode() {
        return mIsAccessoryRemoteControlMode;
    }

    /**
     * Notify assistant settings changed.
     * @param newAssistant The selected assistant.
     * @param welcomeAssistant The welcome tone assistant.
     */
    public void notifyAssistantSettingsChanged(VoiceEngine newAssistant, VoiceEngine welcomeAssistant) {
        // Both engines are passed to each listener as given. With no listeners this does nothing.
        for (AssistantSettingsChangeListener listener : mAssistantSettingsChangeListeners) {
            listener.onAssistantSettingsChanged(newAssistant, welcomeAssistant);
        }
    }

    /**
     * Sets head gesture training state.
     * @param isTraining To indicate whether training.
     */
    public void setHeadGestureTrainingState(boolean isTraining) {
        // Starting training sends a stop request to every request listener. Ending training sends
        // nothing, and this method never changes the remote control mode itself.
        mIsHeadGestureTraining = isTraining;
        if (mIsHeadGestureTraining) {
            stopAccessoryControlling();
        }
    }

    /**
     * Gets head gesture training state.
     * @return boolean
     */
    public boolean getHeadGestureTrainingState() {
        return mIsHeadGestureTraining;
    }

    /**
     * Set Accessory remote control mode.
     * @param isInRemoteControlMode
     */
    void setAccessoryRemoteControlMode(boolean isInRemoteControlMode) {
        // The field is set before listeners run, so a listener calling
        // isAccessoryRemoteControlMode() sees the new value. Listeners are notified even when the
        // value did not change.
        mIsAccessoryRemoteControlMode = isInRemoteControlMode;
        notifyAccessoryRemoteControlModeChanged(isInRemoteControlMode);
    }

    /**
     * Register interrupt keyEvent listener.
     * @param listener InterruptKeyEventListener
     */
    void registerKeyEventListener(InterruptKeyEventListener listener) {
        if (!mInterruptKeyEventListeners.contains(listener)) {
            mInterruptKeyEventListeners.add(listener);
        }
    }

    /**
     * Unregister interrupt keyEvent listener.
     * @param listener InterruptKeyEventListener
     */
    void unregisterKeyEventListener(InterruptKeyEventListener listener) {
        if (mInterruptKeyEventListeners.contains(listener)) {
            mInterruptKeyEventListeners.remove(listener);
        }
    }

    /**
     * Register assistant settings change listener.
     * @param listener AssistantSettingsChangeListener
     */
    void registerAssistantSettingsChangeListener(AssistantSettingsChangeListener listener) {
        if (!mAssistantSettingsChangeListeners.contains(listener)) {
            mAssistantSettingsChangeListeners.add(listener);
        }
    }

    /**
     * Unregister assistant settings change listener.
     * @param listener AssistantSettingsChangeListener
     */
    void unregisterAssistantSettingsChangeListener(AssistantSettingsChangeListener listener) {
        if (mAssistantSettingsChangeListeners.contains(listener)) {
            mAssistantSettingsChangeListeners.remove(listener);
        }
    }

    /**
     * Register remote control request listener.
     * @param listener RemoteControlRequestListener
     */
    void registerRemoteControlRequestListener(RemoteControlRequestListener listener) {
        if (!mRemoteControlRequestListeners.contains(listener)) {
            mRemoteControlRequestListeners.add(listener);
        }
    }

    /**
     * Unregister remote control request listener.
     * @param listener RemoteControlRequestListener
     */
    void unregisterRemoteControlRequestListener(RemoteControlRequestListener listener) {
        if (mRemoteControlRequestListeners.contains(listener)) {
            mRemoteControlRequestListeners.remove(listener);
        }
    }

    
    /**
     * Listeners receive the raw action code, in registration order.
     */
    private void notifyKeyEvent(int keyCode) {
        for (InterruptKeyEventListener listener : mInterruptKeyEventListeners) {
            listener.onKeyEvent(keyCode);
        }
    }

    private void notifyAccessoryRemoteControlModeChanged(boolean isInAccessoryRemoteControlMode) {
        for (RemoteControlListener listener : mRemoteControlListeners) {
            listener.onAccessoryRemoteControlModeChanged(isInAccessoryRemoteControlMode);
        }
    }

    /**
     * Only asks the listeners to stop; the mode flag changes only if one of them calls
     * setAccessoryRemoteControlMode.
     */
    private void stopAccessoryControlling() {
        for (RemoteControlRequestListener listener : mRemoteControlRequestListeners) {
            listener.onStopAccessoryControlRequest();
        }
    }
}
