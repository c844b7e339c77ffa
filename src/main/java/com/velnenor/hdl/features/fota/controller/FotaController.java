package com.velnenor.hdl.features.fota.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.velnenor.hdl.core.utils.ChangeNotifier;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.fota.FotaBatteryStatus;
import com.velnenor.hdl.features.fota.OnFotaBatteryCheckListener;
import com.velnenor.hdl.features.fota.OnFotaNeededListener;
import com.velnenor.hdl.features.fota.state.FotaState;
import com.velnenor.hdl.features.fota.state.FotaStateAvailable;
import com.velnenor.hdl.features.fota.state.FotaStateChangeListener;
import com.velnenor.hdl.features.fota.state.FotaStateFactory;
import com.velnenor.hdl.features.fota.state.FotaStateType;
import com.velnenor.hdl.features.fota.storage.FotaImage;
import com.velnenor.hdl.features.fota.storage.FotaImageStorage;
import com.velnenor.hdl.features.fota.ui.FotaLowBatteryDialogActivity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * FotaController refereed to the state of HD Loader.
 * The state is available to change.
 *
 * The other components can not refer to {@link FotaProvider}.
 * To change the state, can only be via this controller.
 */
public class FotaController {

    /**
     * Name of this feature
     */
    public static final String FEATURE_NAME = "hdl_feature_fota";

    /**
     * Class for logging.
     */
    private static final Class<FotaController> LOG_TAG = FotaController.class;

    /**
     * Null until setFotaProvider is called. Every provider-dependent call checks isFotaProviderSet
     * and returns, or answers with a fallback, while it is null.
     */
    private FotaProvider mFotaProvider;
    private FotaResProvider mFotaResProvider;
    private ChangeNotifier<FotaState> mFotaStateChangeNotifier = new ChangeNotifier<FotaState>();
    private FotaStateFactory mFotaStateFactory;

    /**
     * The head is the image being transferred. It stays queued until
     * completeCurrentPendingFotaUpdate removes it.
     */
    private LinkedList<FotaImage> mPendingFotaUpdates = new LinkedList<FotaImage>();
    /**
     * Counts images finished from the current list. It is reset only when a non-empty list is
     * stored or pending updates are cleared.
     */
    private int mCompletedPendingUpdates = 0;
    /**
     * The head removed by the last completion. It is null after the list is replaced or cleared.
     */
    private FotaImage mLastCompletedUpdate;

    private final FotaImageStorage mFotaImageStorage;

    private FotaState mFotaState;
    /**
     * Written only by CommandInteractionHandler, on the main looper.
     */
    private boolean mIsCommandInteracting;
    private CommandInteractionHandler mCommandInteractionHandler;

    /**
     * Constructs a FotaController with the given FOTA image storage object.
     * This controller contains objects which does not depend on {@code fotaProvider}.
     *
     * @param fotaImageStorage The storage from which images can be fetched.
     */
    public FotaController(Context context, FotaImageStorage fotaImageStorage) {
        mFotaImageStorage = fotaImageStorage;
        // Bound to the main looper, so interaction callbacks and timeouts run on the main thread
        // whichever thread posts them.
        mCommandInteractionHandler = new CommandInteractionHandler(Looper.getMainLooper());
        // mFotaState is still null here, so setFotaStateFactory skips the renewal. The initial
        // NOT_RUNNING state is then assigned directly, without notifying listeners.
        setFotaStateFactory(new FotaStateFactory(context));
        mFotaState = mFotaStateFactory.create(FotaStateType.FOTA_NOT_RUNNING);
    }

    private boolean isFotaProviderSet() {
        if (!isFotaControllerReady()) {
            HostAppLog.d(LOG_TAG, "isFotaProviderSet: Fota provider is not set");
            return false;
        }
        return true;
    }

    /**
     * @return true if {@link FotaProvider} is set and ready.
     */
    public boolean isFotaControllerReady() {
        return mFotaProvider != null;
    }

    /**
     * Set FOTA provider object
     * It can be done from any thread, but It is recommended to be done from the UI thread.
     *
     * @param fotaProvider The provider to inject.
     */
    public void setFotaProvider(FotaProvider fotaProvider) {
        mFotaProvider = fotaProvider;
    }

    /**
     * @see #setFotaProvider(FotaProvider)
     */
    public void removeFotaProvider() {
        mFotaProvider = null;
    }

    /**
     * Store a list of updates which needs to be applied. If the list is not empty and
     * {@code setAvailableState} is true, the state of the HD Loader will be set to
     * FOTA_NEW_FIRMWARE_AVAILABLE.
     * @param newList the list of new updates.
     * @param setAvailableState whether to set the available state for a non-empty list.
     */
    public void setPendingFotaUpdates(List<FotaImage> newList, boolean setAvailableState) {
        // Replaces the whole list. An empty newList leaves the completed counter and the current
        // state unchanged.
        mPendingFotaUpdates.clear();
        mLastCompletedUpdate = null;
        mPendingFotaUpdates.addAll(newList);
        if (!mPendingFotaUpdates.isEmpty()) {
            // The counter restarts only for a non-empty list, so getPendingFotaUpload() is 1 again
            // and FotaAnalytics treats the next transfer as the start.
            mCompletedPendingUpdates = 0;
            if (setAvailableState) {
                // New FOTA is found so set state.
                setFotaState(FotaStateType.FOTA_NEW_FIRMWARE_AVAILABLE);
                // Tested on mFotaState, which is still the old object if the new state compared
                // equal. A background available state prepares the transfer itself.
                if (mFotaState instanceof FotaStateAvailable && mFotaState.isBackground()) {
                    FotaStateAvailable fotaStateAvailable  = (FotaStateAvailable) mFotaState;
                    fotaStateAvailable.prepareStartFotaInBackground();
                }
            }
        }
    }

    /**
     * @return a copy of all pending FOTA updates.
     */
    public List<FotaImage> getPendingFotaUpdates() {
        // A copy, so callers cannot change the queue.
        return new ArrayList<FotaImage>(mPendingFotaUpdates);
    }

    /**
     * Clears any pending updates. Resets completed pending updates counter.
     */
    public void clearPendingFotaUpdates() {
        mPendingFotaUpdates.clear();
        mLastCompletedUpdate = null;
        mCompletedPendingUpdates = 0;
        // Clearing also moves to NOT_RUNNING. Listeners are notified only if the state differed.
        setFotaState(FotaStateType.FOTA_NOT_RUNNING);
    }

    /**
     * Returns the {@link FotaImage} for the next pending FOTA update.
     * @return FOTA Image for the next pending update or null if no pending update exist.
     */
    public FotaImage getNextPendingFotaUpdate() {
        if (!mPendingFotaUpdates.isEmpty()) {
            // Peeks without removing. Only completeCurrentPendingFotaUpdate removes the head.
            return mPendingFotaUpdates.getFirst();
        }
        return null;
    }

    /**
     * @return end result of last FOTA update.
     */
    public FotaImage getLastCompletedFotaUpdate() {
        return mLastCompletedUpdate;
    }

    /**
     * This method hands over the next pending {@code FotaImage} to the FOTA provider.
     */
    public void executeNextPendingFotaUpdate() {
        if (!isFotaProviderSet()) {
            return;
        }

        if (!mPendingFotaUpdates.isEmpty()) {
            FotaImage currentPendingUpdate = mPendingFotaUpdates.getFirst();
            // The head is not removed here. The provider reports completion through
            // completeCurrentPendingFotaUpdate.
            mFotaProvider.startFota(currentPendingUpdate);
        } else {
            HostAppLog.d(LOG_TAG, "Pending FOTA does not exist");
        }
    }

    /**
     * Removes the head of the mPendingFotaUpdates and counts the number of previously completed
     * pending updates. Also sets FotaState.
     */
    public void completeCurrentPendingFotaUpdate() {
        // On an empty queue nothing is removed or counted, and the state still goes to
        // FOTA_COMPLETE.
        if (!mPendingFotaUpdates.isEmpty()) {
            mLastCompletedUpdate = mPendingFotaUpdates.getFirst();
            mPendingFotaUpdates.removeFirst();
            mCompletedPendingUpdates++;
        }
        // With three images, the first two completions go to PREPARING_TO_TRANSFER (counter 1,
        // then 2) and the third goes to FOTA_COMPLETE (counter 3).
        if (!mPendingFotaUpdates.isEmpty()) {
            setFotaState(FotaStateType.FOTA_PREPARING_TO_TRANSFER);
        } else {
            setFotaState(FotaStateType.FOTA_COMPLETE);
        }
    }

    /**
     * Get the {@link FotaImage} for the specified {@code imageId}, or {@code null} if
     * the image was not found.
     *
     * @param imageId The ID of the image to find.
     * @return {@code FotaImage} the found image or {@code null} if the image was not found
     */
    public FotaImage getFotaImage(int imageId) {
        return mFotaImageStorage.getFotaImage(imageId);
    }

    /**
     * Set a factory for creating FotaStates.
     * It can be done from any thread, but It is recommended to be done from the UI thread.
     *
     * @param fotaStateFactory The factory object.
     */
    public void setFotaStateFactory(FotaStateFactory fotaStateFactory) {
        mFotaStateFactory = fotaStateFactory;
        // When FotaStateFactory is set by setFotaStateFactory,
        // mFotaState must be renewed by the set factory.
        if (getFotaState() != null) {
            // Rebuilds the current state type with the new factory. Only the type is passed, so
            // extra data of the previous state is not carried over.
            setFotaState(getFotaState().getType());
        }
    }

    /**
     * Set a FOTA state.
     * It can be done from any thread, but it is recommended to be done from the UI thread.
     *
     * @param fotaStateType The state object to set.
     * @return true, if fotaState was not equal to the last state and a state change has occurred.
     */
    public boolean setFotaState(FotaStateType fotaStateType) {
        return setFotaState(fotaStateType, null);
    }

    /**
     * Set a FOTA state.
     * It can be done from any thread, but it is recommended to be done from the UI thread.
     *
     * @param fotaStateType The state object to set.
     * @param fotaExtraData extra data
     * @return true, if fotaState was not equal to the last state and a state change has occurred.
     */
    public boolean setFotaState(FotaStateType fotaStateType, Bundle fotaExtraData) {

        HostAppLog.d(LOG_TAG, "setFotaState: " + fotaStateType.name());

        boolean isNewState = false;
        // A new state object is built on every call. It is dropped when it isEqual to the current
        // one, so listeners see only real changes.
        FotaState nextFotaState = mFotaStateFactory.create(fotaStateType, fotaExtraData);
        if (mFotaState != null && mFotaState.isEqual(nextFotaState)) {
            isNewState = false;
        } else {
            mFotaState = nextFotaState;
            isNewState = true;
            // mFotaState is assigned before notifying, so listeners calling getFotaState() get the
            // new state.
            mFotaStateChangeNotifier.notifyChange(mFotaState);
        }
        return isNewState;
    }

    /**
     * Get current FOTA state.
     * It can be done from any thread, but It is recommended to be done from the UI thread.
     *
     * @return The current state.
     */
    public FotaState getFotaState() {
        if (null == mFotaState) {
            HostAppLog.d(LOG_TAG, "getFotaState: mFotaState is null");
        }
        return mFotaState;
    }

    /**
     * Set {@link OnFotaBatteryCheckListener} listener to get callback of the
     * current phone battery state.
     *
     * If no FotaProvider is set, the listener is called with {@link FotaBatteryStatus#UNKNOWN}.
     *
     * @param listener listener which will receive the battery status
     */
    public void requestBatteryCheck(OnFotaBatteryCheckListener listener) {
        if (!isFotaProviderSet()) {
            // Without a provider the listener is answered before this method returns.
            listener.onChange(FotaBatteryStatus.UNKNOWN);
            return;
        }

        mFotaProvider.requestBatteryCheck(listener);
    }

    /**
     * Request a FOTA needed check for the stored FotaImages. If no FotaProvider is set,
     * the listener is called with an empty list of FotaImage's.
     *
     * @param fotaNeededListener listener which will receive the callback with the result.
     *
     * @see OnFotaNeededListener
     */
    public void requestFotaNeededCheck(OnFotaNeededListener fotaNeededListener) {
        if (!isFotaProviderSet()) {
            // Without a provider the answer is immediate: an empty list, meaning no update is
            // needed.
            fotaNeededListener.onChange(new ArrayList<FotaImage>());
            return;
        }

        mFotaProvider.requestFotaUpdateNeededCheck(mFotaImageStorage.getFotaImages(),
                fotaNeededListener);
    }

    public void registerFotaStateChangeListener(FotaStateChangeListener changeListener) {
        mFotaStateChangeNotifier.addListener(changeListener);
    }

    public void unregisterFotaStateChangeListener(FotaStateChangeListener changeListener) {
        mFotaStateChangeNotifier.removeListener(changeListener);
    }

    /**
     * Show the dialog which inform user that phone needs to be charged
     *
     * @param context
     *            The context which uses to show the dialog activity
     * @throws IllegalArgumentException if {@code context} is null
     */
    public void showLowPhoneBatteryDialog(Context context) {
        if (!isFotaProviderSet()) {
            return;
        }
        // The type is passed as the "dialog_type" extra.
        showLowBatteryDialog(context,
                FotaLowBatteryDialogActivity.PHONE_LOW_BATTERY_DIALOG,
                mFotaProvider.getMinRequiredPhoneBatteryLevel());
    }

    /**
     * Show the dialog which inform user that accessory needs to be charged
     *
     * @param context
     *            The context which uses to show the dialog activity
     * @throws IllegalArgumentException if {@code context} is null
     */
    public void showLogAccessoryBatteryDialog(Context context) {
        if (!isFotaProviderSet()) {
            return;
        }
        showLowBatteryDialog(context,
                FotaLowBatteryDialogActivity.ACCESSORY_LOW_BATTERY_DIALOG,
                mFotaProvider.getMinRequiredDeviceBatteryLevel());
    }

    /**
     * Set {@link FotaResProvider} object
     * It can be done from any thread, but It is recommended to be done from the UI thread.
     *
     * @param fotaResProvider The provider to inject.
     */
    public void setFotaResProvider(FotaResProvider fotaResProvider) {
        mFotaResProvider = fotaResProvider;
    }

    /**
     * @see #setFotaResProvider(FotaResProvider)
     */
    public void removeFotaResProvider() {
        mFotaResProvider = null;
    }

    /**
     * @return true if {@link FotaResProvider} is set.
     */
    public boolean isFotaResProviderReady() {
        return mFotaResProvider != null;
    }

    /**
     * Get String object related to {@code StringResType}.
     * @return String object related to {@code StringResType}, or null if no provider is set.
     */
    public String requestString(StringResType stringResType) {
        // Null whenever no resource provider is set, so callers must handle null.
        return isFotaResProviderReady() ? mFotaResProvider.getString(stringResType) : null;
    }

    /**
     * Get Drawable object related to {@code DrawableResType}.
     * @return Drawable object related to {@code DrawableResType}, or null if no provider is set.
     */
    public Drawable requestDrawable(DrawableResType drawableResType) {
        return isFotaResProviderReady() ? mFotaResProvider.getDrawable(drawableResType) : null;
    }

    /**
     * @return current pending FOTA number
     */
    public int getPendingFotaUpload() {
        // Amount of uploads is defined by counter of completed uploads + 1.
        // value "1" is amount of next upload (upload that can be accepted)
        return mCompletedPendingUpdates + 1;
    }

    /**
     * Request an update for notification.
     *
     * This method forwards a request to {@link FotaProvider#requestNotificationUpdate()}.
     *
     * To understand the details of what the FotaProvider should do, this method should be looked
     * at in context of the host application that uses the FotaProvider.
     * @see FotaProvider#requestNotificationUpdate()
     * @see #setFotaProvider(FotaProvider)
     * @see #isFotaControllerReady()
     */
    public void updateNotification() {
        if (!isFotaProviderSet()) {
            return;
        }

        // Dropped without notice when no provider is set.
        mFotaProvider.requestNotificationUpdate();
    }

    /**
     * Show the low battery dialog
     *
     * @param context
     *            The context which uses to start the dialog activity
     * @param type
     *            The type of the dialog: PHONE_LOW_BATTERY_DIALOG or ACCESSORY_LOW_BATTERY_DIALOG
     * @param minBatteryLevel
     *            The minimum required battery level
     * @throws IllegalArgumentException if {@code context} is null, or if {@code minBatteryLevel} is negative
     */
    private void showLowBatteryDialog(Context context, int type, int minBatteryLevel) {

        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null");
        }

        // A negative level is refused before the activity is started.
        if (minBatteryLevel < 0) {
            throw new IllegalArgumentException("Minimum battery level cannot be negative");
        }

        HostAppLog.d(LOG_TAG, "showLowBatteryDialog: showing low battery dialog with type %d", type);

        Intent i = new Intent(context, FotaLowBatteryDialogActivity.class);
        i.putExtra("dialog_type", type);
        i.putExtra("min_battery_level", minBatteryLevel);

        // Starting an activity from a non-Activity context such as a service requires
        // FLAG_ACTIVITY_NEW_TASK. CLEAR_TOP closes activities above an existing dialog instance in
        // that task.
        if (!(context instanceof Activity)) {
            // The Context is not an Activity, set FLAG_ACTIVITY_CLEAR_TOP and FLAG_ACTIVITY_NEW_TASK
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(i);
    }

    /**
     * Start command interaction.
     *
     * @param timeout preset timeout (millisecond).
     *                If 0 is specified as timeout, a timeout sequence is not set.
     * @param isUpdate false: restart command interaction forcibly
     *                 true : update command interaction by updating timeout timing
     */
    public void startCommandInteraction(long timeout, boolean isUpdate) {
        HostAppLog.d(LOG_TAG, "startCommandInteraction called");

        if (mCommandInteractionHandler != null) {
            // The work is posted, not run here. isCommandInteracting() changes only after the main
            // looper handles the message, and a non-Long obj means no timeout.
            int what = isUpdate ?
                    CommandInteractionHandler.INTERACTION_UPDATE :
                    CommandInteractionHandler.INTERACTION_START;
            Message msg = mCommandInteractionHandler.obtainMessage(what, Long.valueOf(timeout));
            mCommandInteractionHandler.sendMessage(msg);
        } else {
            HostAppLog.d(LOG_TAG, "mCommandInteractionHandler is null");
        }
    }

    /**
     * End command interaction.
     */
    public void finishCommandInteraction() {
        HostAppLog.d(LOG_TAG, "finishCommandInteraction called");

        if (mCommandInteractionHandler != null) {
            Message msg = mCommandInteractionHandler.obtainMessage(
                    CommandInteractionHandler.INTERACTION_FINISH);
            mCommandInteractionHandler.sendMessage(msg);
        } else {
            HostAppLog.d(LOG_TAG, "mCommandInteractionHandler is null");
        }
    }

    /**
     * Set listener for receiving command interaction state.
     * This method can be called from any thread, but it is recommended to call from Main Thread.
     *
     * @param listener The listener set to FotaController
     */
    public void registerCommandInteractionListener(CommandInteractionListener listener) {
        HostAppLog.d(LOG_TAG, "registerCommandInteractionListener called");

        if (mCommandInteractionHandler != null) {
            // Messages are handled in posting order. A listener registered after
            // startCommandInteraction from the same thread misses that start callback.
            Message msg = mCommandInteractionHandler.obtainMessage(
                    CommandInteractionHandler.REGISTER_LISTENER,
                    listener);
            mCommandInteractionHandler.sendMessage(msg);
        } else {
            HostAppLog.d(LOG_TAG, "mCommandInteractionHandler is null");
        }
    }

    /**
     * Unset listener for receiving command interaction state.
     * This method can be called from any thread, but it is recommended to call from Main Thread.
     *
     * @param listener The listener unset to FotaController
     */
    public void unregisterCommandInteractionListener(CommandInteractionListener listener) {
        HostAppLog.d(LOG_TAG, "unregisterCommandInteractionListener called");

        if (mCommandInteractionHandler != null) {
            Message msg = mCommandInteractionHandler.obtainMessage(
                    CommandInteractionHandler.UNREGISTER_LISTENER,
                    listener);
            mCommandInteractionHandler.sendMessage(msg);
        } else {
            HostAppLog.d(LOG_TAG, "mCommandInteractionHandler is null");
        }
    }

    /**
     * Get command interaction process state.
     *
     * @return true: command interaction is running
     *         false: command interaction is not running
     */
    public boolean isCommandInteracting() {
        return mIsCommandInteracting;
    }

    /**
     * All callbacks come from CommandInteractionHandler on the main looper thread.
     */
    public interface CommandInteractionListener {
        /**
         * Called when command interaction start.
         */
        void onStartCommandInteraction();

        /**
         * Called when command interaction finish.
         */
        void onFinishCommandInteraction();

        /**
         * Called when timeout occurred.
         */
        void onTimeoutCommandInteraction();
    }

    /**
     * Handler for controlling command interaction.
     * This handler consists of the following features.
     * <ul>
     * <li>control timeout timing
     * <li>manage of CommandInteractionListener list
     * </ul>
     *
     * NOTE:
     * This handler works on the thread specified in the constructor.
     * (Thread of device will be specified by constructor's argument)
     * It is assumed that the thread is Main Thread.
     */
    private class CommandInteractionHandler extends Handler {
        public final static int INTERACTION_START   = 1;
        public final static int INTERACTION_FINISH  = 2;
        public final static int INTERACTION_UPDATE  = 3;
        public final static int INTERACTION_TIMEOUT = 4;

        public final static int REGISTER_LISTENER    = 10;
        public final static int UNREGISTER_LISTENER  = 11;

        /**
         * Timeout 0 schedules no INTERACTION_TIMEOUT.
         */
        private final static long WITHOUT_TIMEOUT = 0;

        private final Class<CommandInteractionHandler> LOG_TAG =
                CommandInteractionHandler.class;

        /**
         * Changed only by messages on this looper, so it is never modified from another thread.
         */
        private ArrayList<CommandInteractionListener> mListeners =
                new ArrayList<CommandInteractionListener>();

        CommandInteractionHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            HostAppLog.d(LOG_TAG, "handleMessage: " + msg.what);
            switch (msg.what) {
                case INTERACTION_START:
                    handleInteractionStart(
                            (msg.obj instanceof Long) ? ((Long) msg.obj).longValue() : WITHOUT_TIMEOUT,
                            false);
                    break;

                case INTERACTION_FINISH:
                    handleInteractionFinish();
                    break;

                case INTERACTION_UPDATE:
                    handleInteractionStart(
                            (msg.obj instanceof Long) ? ((Long) msg.obj).longValue() : WITHOUT_TIMEOUT,
                            true);
                    break;

                case INTERACTION_TIMEOUT:
                    handleInteractionTimeout();
                    break;

                case REGISTER_LISTENER:
                    if (msg.obj instanceof CommandInteractionListener) {
                        handleRegisterListener((CommandInteractionListener) msg.obj);
                    }
                    break;

                case UNREGISTER_LISTENER:
                    if (msg.obj instanceof CommandInteractionListener) {
                        handleUnregisterListener((CommandInteractionListener) msg.obj);
                    }
                    break;
            }
        }

        private void handleInteractionStart(long timeout, boolean isUpdate) {
            // An update keeps the running state and only drops the pending timeout. A plain start
            // finishes first, so listeners get onFinish and then onStart. Both paths call onStart
            // again.
            if (isCommandInteracting()) {
                if (isUpdate) {
                    // nothing to do, but overwrite new timing of timeout
                    HostAppLog.d(LOG_TAG, "interaction is already started, overwrite timeout");
                    removeMessages(INTERACTION_TIMEOUT);
                } else {
                    // call finish callback
                    handleInteractionFinish();
                    HostAppLog.d(LOG_TAG, "interaction is already started, call finish callback");
                }
            }

            mIsCommandInteracting = true;

            // A listener that registers or unregisters from this callback only posts a message, so
            // the list does not change during this loop.
            for (CommandInteractionListener listener : mListeners) {
                listener.onStartCommandInteraction();
            }

            // Timeout 0 leaves none pending, because any earlier one was removed by the update or
            // finish branch above.
            if (timeout != WITHOUT_TIMEOUT) {
                removeMessages(INTERACTION_TIMEOUT);
                // E.g. a timeout of 30000 fires INTERACTION_TIMEOUT 30 s later, unless a finish or
                // another start removes it first.
                sendMessageDelayed(obtainMessage(INTERACTION_TIMEOUT), timeout);
            }
        }

        private void handleInteractionFinish() {
            if (isCommandInteracting()) {
                mIsCommandInteracting = false;

                removeMessages(INTERACTION_TIMEOUT);

                for (CommandInteractionListener listener : mListeners) {
                    listener.onFinishCommandInteraction();
                }
            } else {
                HostAppLog.d(LOG_TAG, "command interaction is not started");
            }
        }

        private void handleInteractionTimeout() {
            HostAppLog.e(LOG_TAG, "FOTA command interaction timeout");

            if (isCommandInteracting()) {
                // A timeout ends the interaction with onTimeout only. onFinish is not called, and
                // a later finish just logs.
                mIsCommandInteracting = false;

                for (CommandInteractionListener listener : mListeners) {
                    listener.onTimeoutCommandInteraction();
                }
            } else {
                HostAppLog.d(LOG_TAG, "command interaction is not started");
            }
        }

        private void handleRegisterListener(CommandInteractionListener listener) {
            if (mListeners != null) {

                // Duplicates are ignored, so each listener is called once per event.
                if (!mListeners.contains(listener)) {
                    mListeners.add(listener);
                } else {
                    HostAppLog.d(LOG_TAG, "listener is already contained");
                }
            } else {
                HostAppLog.d(LOG_TAG, "mListeners is null");
            }
        }

        private void handleUnregisterListener(CommandInteractionListener listener) {
            if (mListeners != null) {

                if (mListeners.contains(listener)) {
                    mListeners.remove(listener);
                } else {
                    HostAppLog.d(LOG_TAG, "listener is not contained");
                }
            } else {
                HostAppLog.d(LOG_TAG, "mListeners is null");
            }
        }
    }
}
