package com.velnenor.hostapp.xer10.voice;

import android.text.TextUtils;

import com.velnenor.hdl.core.utils.HostAppLog;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Controller that notify and provide connection status of VoiceEngine.
 */
public class VoiceEngineController {

    /**
     * The class itself serves as the HostAppLog tag.
     */
    private static final Class<VoiceEngineController> LOG_TAG = VoiceEngineController.class;

    /**
     * Feature name of VoiceEngineController
     */
    public static final String FEATURE_NAME = "hostapp_feature_voice_engine";

    /**
     * Guards only mVoiceEngineStateProvider. The engine lists, the active engine and the suspend
     * flag are read and written without it.
     */
    private final Object mLock = new Object();

    private VoiceEngineStateProvider mVoiceEngineStateProvider;

    /**
     * Copy-on-write lists let a listener register or unregister from inside a callback. The
     * running loop iterates a snapshot, so there is no ConcurrentModificationException and the
     * change applies from the next notification.
     */
    private List<VoiceEngineListener> mVoiceEngineListeners = new CopyOnWriteArrayList<>();
    private List<VoiceEngineConnectionListener> mVoiceEngineConnectionListeners
            = new CopyOnWriteArrayList<>();

    /**
     * Null until setActiveVoiceEngine is first called.
     */
    private VoiceEngine mActiveVoiceEngine;
    /**
     * Both lists start empty and are replaced as a whole by their setters, never edited in place.
     */
    private List<VoiceEngine> mAvailableVoiceEngines = new CopyOnWriteArrayList<>();
    private List<VoiceEngine> mAvailableCompanionApps = new CopyOnWriteArrayList<>();
    /**
     * Starts false, so the first setSuspendState(false) notifies nobody.
     */
    private boolean mIsSuspended;
    private List<VoiceEngineControlProvider> mVoiceEngineControlProviders
            = new CopyOnWriteArrayList<>();

    /**
     * Set voice engine provider
     *
     * @param voiceEngineProvider voice engine state provider
     */
    public void setVoiceEngineStateProvider(VoiceEngineStateProvider voiceEngineProvider) {

        synchronized (mLock) {
            mVoiceEngineStateProvider = voiceEngineProvider;
        }
    }

    /**
     * Register voice engine listener.
     *
     * @param listener voice engine listener
     */
    public void registerVoiceEngineListener(VoiceEngineListener listener) {
        mVoiceEngineListeners.add(listener);
    }

    /**
     * Unregister voice engine listener.
     *
     * @param listener voice engine listener
     */
    public void unregisterVoiceEngineListener(VoiceEngineListener listener) {
        mVoiceEngineListeners.remove(listener);
    }

    /**
     * Register voice engine connection listener.
     *
     * @param listener voice engine connection listener
     */
    public void registerVoiceEngineConnectionListener(VoiceEngineConnectionListener listener) {
        mVoiceEngineConnectionListeners.add(listener);
    }

    /**
     * Unregister voice engine connection listener.
     *
     * @param listener voice engine connection listener
     */
    public void unregisterVoiceEngineConnectionListener(VoiceEngineConnectionListener listener) {
        mVoiceEngineConnectionListeners.remove(listener);
    }

    /**
     * Register VoiceEngineControlProvider instance
     *
     * @param controlProvider voiceEngineControlProvider instance
     */
    public void registerVoiceEngineControlProvider(VoiceEngineControlProvider controlProvider) {
        mVoiceEngineControlProviders.add(controlProvider);
    }

    /**
     * Unregister VoiceEngineControlProvider instance
     *
     * @param controlProvider voiceEngineControlProvider instance
     */
    public void unregisterVoiceEngineControlProvider(VoiceEngineControlProvider controlProvider) {
        mVoiceEngineControlProviders.remove(controlProvider);
    }

    /**
     * Set available companion apps.
     *
     * @param availableCompanionApps available companion apps list
     */
    public void setAvailableCompanionApps(List<VoiceEngine> availableCompanionApps) {

        HostAppLog.d(LOG_TAG, "setAvailableCompanionApps availableCompanionApps:" + availableCompanionApps);
        // The list is wrapped, not copied, so later changes made by the caller to its own list
        // show through here.
        mAvailableCompanionApps = Collections.unmodifiableList(availableCompanionApps);

        // Listeners are notified on every call, even when the new list equals the old one.
        notifyAvailableVoiceEnginesChanged();
    }

    /**
     * Set available voice engines.
     *
     * @param availableVoiceEngines available voice engine list
     */
    public void setAvailableVoiceEngines(List<VoiceEngine> availableVoiceEngines) {

        HostAppLog.d(LOG_TAG, "setAvailableVoiceEngines availableVoiceEngines:" + availableVoiceEngines);
        mAvailableVoiceEngines = Collections.unmodifiableList(availableVoiceEngines);

        notifyAvailableVoiceEnginesChanged();
    }

    /**
     * Get available voice engines.
     *
     * @param includeCompanionApp Whether to include companion app with other voice engine type.
     * @return available voice engine list
     */
    public List<VoiceEngine> getAvailableVoiceEngines(boolean includeCompanionApp) {
        // Example: engines [SONY, OTHERS "a", OTHERS "b"] and companions [COMPANION "a"] give
        // [SONY, OTHERS "b", COMPANION "a"]. A companion replaces any non-SONY engine with the
        // same package, and companions are always appended last.
        if (includeCompanionApp) {
            // A copy-on-write copy lets entries be removed while the for-each loop runs over its
            // snapshot. It also leaves the stored list untouched.
            List<VoiceEngine> voiceEngines = new CopyOnWriteArrayList<>(mAvailableVoiceEngines);
            for (VoiceEngine voiceEngine : voiceEngines) {
                if (voiceEngine.getType() == VoiceEngine.Type.SONY) {
                    continue;
                }
                for (VoiceEngine companionApp : mAvailableCompanionApps) {
                    // TextUtils.equals treats two null package names as equal.
                    if (TextUtils.equals(companionApp.getPackageName(), voiceEngine.getPackageName())) {
                        voiceEngines.remove(voiceEngine);
                    }
                }
            }
            // Every companion is added, whether or not it replaced an engine.
            voiceEngines.addAll(mAvailableCompanionApps);
            return voiceEngines;
        } else {
            // Returns the stored list itself, not a copy.
            return mAvailableVoiceEngines;
        }
    }

    /**
     * Get active voice engine.
     *
     * @return active voice engine
     */
    public VoiceEngine getActiveVoiceEngine() {
        return mActiveVoiceEngine;
    }

    /**
     * Set active voice engine.
     *
     * @param activeVoiceEngine target voice engine
     */
    public void setActiveVoiceEngine(VoiceEngine activeVoiceEngine) {

        // The previous engine is passed on so listeners can tear it down. It may be null, and
        // setting the same engine again still notifies.
        VoiceEngine previousVoiceEngine = mActiveVoiceEngine;
        mActiveVoiceEngine = activeVoiceEngine;

        notifyActiveVoiceEngineChanged(previousVoiceEngine, mActiveVoiceEngine);
    }

    /**
     * Get is voice interaction started.
     *
     * @return true if voice interaction started, false otherwise
     */
    public boolean isVoiceInteractionStarted() {
        synchronized (mLock) {
            // Reports false while no state provider is set.
            return (mVoiceEngineStateProvider != null ?
                    mVoiceEngineStateProvider.isVoiceInteractionStarted() :
                    false);
        }
    }

    /**
     * Get is user confirmation started.
     *
     * @return true if user confirmation started, false otherwise
     */
    public boolean isUserConfirmationStarted() {
        synchronized (mLock) {
            return (mVoiceEngineStateProvider != null ?
                    mVoiceEngineStateProvider.isUserConfirmationStarted() :
                    false);
        }
    }

    /**
     * Notify to suspend VoiceEngine.
     *
     * @param isSuspended flag indicates need or not
     */
    public void setSuspendState(boolean isSuspended) {
        HostAppLog.d(LOG_TAG, "setSuspendState isSuspended:" + isSuspended);

        // Notifies only on an actual change; repeated calls with the same value only log.
        if (mIsSuspended != isSuspended) {
            mIsSuspended = isSuspended;
            notifySuspendStateChanged(isSuspended);
        }
    }

    /**
     * Checks voice engine is suspended or not.
     *
     * @return true is voice engine is suspended, false otherwise
     */
    public boolean isSuspend() {
        return mIsSuspended;
    }

    /**
     * Request the voice engine to start SAgent command listening.
     */
    public void requestSAgentVoiceCommand() {
        HostAppLog.d(LOG_TAG, "requestSAgentVoiceCommand");

        // Every registered provider gets the request. With none registered this is a no-op. An
        // exception thrown by one provider stops the providers after it.
        for (VoiceEngineControlProvider provider : mVoiceEngineControlProviders) {
            provider.requestSAgentVoiceCommand();
        }
    }

    /**
     * Request the voice engine to trigger available companion apps refresh.
     */
    public void refreshAvailableCompanionApps() {
        HostAppLog.d(LOG_TAG, "refreshAvailableCompanionApps");

        for (VoiceEngineControlProvider provider : mVoiceEngineControlProviders) {
            provider.refreshAvailableCompanionApps();
        }
    }

    /**
     * Request SAgent to clear latency data.
     */
    public void requestSAgentClearLatencyData() {
        HostAppLog.d(LOG_TAG, "requestSAgentClearLatencyData");

        for (VoiceEngineControlProvider provider : mVoiceEngineControlProviders) {
            provider.requestSAgentClearLatencyData();
        }
    }

    /**
     * Request SAgent to check new version.
     */
    public void requestSAgentCheckNewVersion() {
        HostAppLog.d(LOG_TAG, "requestSAgentCheckNewVersion");

        for (VoiceEngineControlProvider provider : mVoiceEngineControlProviders) {
            provider.requestSAgentCheckNewVersion();
        }
    }

    /**
     * Request SAgent to start tts.
     *
     * @param ttsKey tts key
     */
    public void requestSAgentStartTts(VoiceEngineControlProvider.SAgentTtsKey ttsKey) {
        HostAppLog.d(LOG_TAG, "requestSAgentStartTts");

        for (VoiceEngineControlProvider provider : mVoiceEngineControlProviders) {
            provider.requestSAgentStartTts(ttsKey);
        }
    }

    /**
     * Request SAgent to stop tts.
     */
    public void requestSAgentStopTts() {
        HostAppLog.d(LOG_TAG, "requestSAgentStopTts");

        for (VoiceEngineControlProvider provider : mVoiceEngineControlProviders) {
            provider.requestSAgentStopTts();
        }
    }

    /**
     * Request SAgent accessory status ready.
     *
     * @param isReady flag indicates accessory is ready
     */
    public void requestSAgentAccessoryStatusReady(boolean isReady) {
        HostAppLog.d(LOG_TAG, "requestSAgentAccessoryStatusReady: isReady=" + isReady);

        for (VoiceEngineControlProvider provider : mVoiceEngineControlProviders) {
            provider.requestSAgentAccessoryStatusReady(isReady);
        }
    }

    /**
     * Notify voice engine that tutorial screen status change.
     *
     * @param isActive flag indicates tutorial screen status
     */
    public void setTutorialScreenActive(boolean isActive) {
        HostAppLog.d(LOG_TAG, "setTutorialScreenActive: isActive=" + isActive);

        for (VoiceEngineControlProvider provider : mVoiceEngineControlProviders) {
            provider.setTutorialScreenActive(isActive);
        }
    }

    /**
     * Notify voice engine connected.
     *
     * @param voiceEngine connect voice engine
     */
    public void notifyVoiceEngineConnected(VoiceEngine voiceEngine) {
        // Listeners run synchronously on the caller's thread.
        HostAppLog.d(LOG_TAG, "notifyVoiceEngineConnected");

        for (VoiceEngineConnectionListener listener : mVoiceEngineConnectionListeners) {
            listener.onVoiceEngineConnected(voiceEngine);
        }
    }

    /**
     * Notify voice engine disconnected.
     *
     * @param voiceEngine disconnect voice engine
     */
    public void notifyVoiceEngineDisconnected(VoiceEngine voiceEngine) {
        HostAppLog.d(LOG_TAG, "notifyVoiceEngineDisconnected");

        for (VoiceEngineConnectionListener listener : mVoiceEngineConnectionListeners) {
            listener.onVoiceEngineDisconnected(voiceEngine);
        }
    }

    /**
     * Notify voice interaction state changed.
     *
     * @param isStarted flag indicates voice interaction state
     */
    public void notifyVoiceInteractionStateChanged(boolean isStarted) {
        HostAppLog.d(LOG_TAG, "notifyVoiceInteractionStateChanged: isStarted=" + isStarted);

        for (VoiceEngineListener listener : mVoiceEngineListeners) {
            listener.onVoiceInteractionStateChanged(isStarted);
        }
    }

    /**
     * Notify user confirmation state changed.
     *
     * @param isStarted flag indicates user confirmation state
     */
    public void notifyUserConfirmationStateChanged(boolean isStarted) {
        HostAppLog.d(LOG_TAG, "notifyUserConfirmationStateChanged: isStarted=" + isStarted);

        for (VoiceEngineListener listener : mVoiceEngineListeners) {
            listener.onUserConfirmationStateChanged(isStarted);
        }
    }

    /**
     * Callers update mActiveVoiceEngine before calling this, so listeners reading
     * getActiveVoiceEngine see the new engine.
     */
    private void notifyActiveVoiceEngineChanged(VoiceEngine previousVoiceEngine,
                                                VoiceEngine activeVoiceEngine) {
        HostAppLog.d(LOG_TAG, "notifyActiveVoiceEngineChanged");

        for (VoiceEngineListener listener : mVoiceEngineListeners) {
            listener.onActiveVoiceEngineChanged(previousVoiceEngine, activeVoiceEngine);
        }
    }

    private void notifyAvailableVoiceEnginesChanged() {
        HostAppLog.d(LOG_TAG, "notifyAvailableVoiceEnginesChanged");

        for (VoiceEngineListener listener : mVoiceEngineListeners) {
            listener.onAvailableVoiceEnginesChanged();
        }
    }

    private void notifySuspendStateChanged(boolean isSuspended) {
        HostAppLog.d(LOG_TAG, "notifySuspendStateChanged: isSuspended=" + isSuspended);

        for (VoiceEngineListener listener : mVoiceEngineListeners) {
            listener.onSuspendStateChanged(isSuspended);
        }
    }
}
