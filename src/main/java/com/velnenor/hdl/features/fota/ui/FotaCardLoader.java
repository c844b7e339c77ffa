/*
 * Builds the single first-page card that mirrors the current firmware update state and keeps it in
 * step with the update controller and the accessory connection. Loading looks up both controllers,
 * registers for state and connection callbacks and builds the card from the current state. Each
 * later state or connection change rebuilds the card and calls onContentChanged, and
 * loadInBackground only hands back the last card built. A replaced card is told to release its own
 * listeners, and reset unregisters the loader and notifies the card last stored as reset target.
 */
package com.velnenor.hdl.features.fota.ui;

import android.content.Context;
import android.view.View;

import com.velnenor.hdl.core.accessory.Accessory;
import com.velnenor.hdl.core.accessory.AccessoryConnectionStateListener;
import com.velnenor.hdl.core.accessory.AccessoryController;
import com.velnenor.hdl.core.accessory.AccessoryListener;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.fota.R;
import com.velnenor.hdl.features.fota.controller.FotaController;
import com.velnenor.hdl.features.fota.state.FotaState;
import com.velnenor.hdl.features.fota.state.FotaStateChangeListener;
import com.velnenor.hdl.uicomponents.firstpage.FirstPageItem;
import com.velnenor.hdl.uicomponents.firstpage.FirstPageItemLoader;

/**
 * Loads the card for Fota.
 *
 * @param <T> type of supported accessory.
 */
public class FotaCardLoader<T> extends FirstPageItemLoader
        implements FotaStateChangeListener, AccessoryConnectionStateListener, AccessoryListener<T> {

    private static final Class<FotaCardLoader> LOG_TAG = FotaCardLoader.class;

    private FotaController mFotaController;
    private AccessoryController<T> mAccessoryController;
    private FirstPageItem mLoadedItem;

    private Accessory<T> mAccessory;

    private ResetListener mResetListener;

    /**
     * Content listener for ChangeCardItemContent.
     */
    public interface ChangeCardItemContentListener {

        /**
         * Called when the item is unloaded.
         */
        void onChangeItemToNext();
    }

    /**
     * Creates a new {@link FotaCardLoader}.
     */
    public FotaCardLoader() {
        super(R.id.firmware_update_card);
    }

    @Override
    protected void onStartLoading() {
        // Both controllers are looked up by string key, and the casts assume the features
        // registered under those keys have these types.
        mFotaController = (FotaController) Feature.get("hdl_feature_fota", getContext());
        mAccessoryController = (AccessoryController<T>)
                Feature.get("hdl_feature_accessory", getContext());

        mFotaController.registerFotaStateChangeListener(this);
        // Connection callbacks come from the controller's last accessory; onNewAccessory moves the
        // registration when that accessory changes.
        mAccessory = mAccessoryController.getLastAccessory();
        mAccessory.registerConnectionStateListener(this);
        // Builds the first card right away, so loadInBackground has something to return before any
        // callback arrives.
        updateItem(mFotaController.getFotaState());
    }

    @Override
    protected void onReset() {
        // These null checks cover a reset that comes before onStartLoading has run.
        if (mFotaController != null) {
            mFotaController.unregisterFotaStateChangeListener(this);
        }
        if (mAccessory != null) {
            mAccessory.unregisterConnectionStateListener(this);
        }
        if (mResetListener != null) {
            mResetListener.onReset(getContext());
            // Cleared so the same card is told about a reset at most once.
            mResetListener = null;
        }
    }

    /**
     * Returns the loaded item.
     *
     * @return the loaded item.
     */
    @Override
    protected FirstPageItem loadInBackground() {
        HostAppLog.d(LOG_TAG, "loadInBackground: state is " +
                mFotaController.getFotaState().getType().name());
        // No card is built here; this returns what updateItem stored, which is null when no card
        // should be shown.
        return mLoadedItem;
    }

    /**
     * Called when a @{FotaState} is changed.
     *
     * @param fotaState changed fotaState.
     */
    @Override
    public void onChange(FotaState fotaState) {
        HostAppLog.d(LOG_TAG, "onChange: " + fotaState.getType().name());
        updateItem(fotaState);
        // State and connection changes both call onContentChanged so the rebuilt card is
        // delivered.
        onContentChanged();
    }

    /**
     * Called when an accessory is connected.
     */
    @Override
    public void onAccessoryConnected() {
        updateItem(mFotaController.getFotaState());
        onContentChanged();
    }

    /**
     * Called when an accessory is disconnected.
     */
    @Override
    public void onAccessoryDisconnected() {
        updateItem(mFotaController.getFotaState());
        onContentChanged();
    }

    /**
     * Called when a new accessory has been set to Accessory Controller.
     *
     * @param accessory the new accessory.
     */
    @Override
    public void onNewAccessory(Accessory<T> accessory) {
        // Moves the connection listener to the new accessory; the card itself is only rebuilt on
        // the next state or connection callback.
        if (mAccessory != null) {
            mAccessory.unregisterConnectionStateListener(this);
        }
        mAccessory = accessory;
        mAccessory.registerConnectionStateListener(this);
    }

    private void updateItem(FotaState state) {
        HostAppLog.d(LOG_TAG, "updateItem:" + state.getType().name() + ", " + state.isBackground());
        // Background states produce no card, but the old card is still told it is being replaced.
        if (state.isBackground()) {
            updateLoadedItem(null);
            return;
        }

        View.OnClickListener listener = null;
        // The state object itself handles the button when it implements OnClickListener; otherwise
        // the button cards get null and their clicks do nothing.
        if (state instanceof View.OnClickListener) {
            listener = (View.OnClickListener) state;
        }

        FirstPageItem newItem = null;

        // Every call builds a fresh card, so two FOTA_TRANSFERRING changes in a row create two
        // transferring cards, and updateLoadedItem notifies the first one.
        switch (state.getType()) {
            case FOTA_NEW_FIRMWARE_AVAILABLE:
                newItem = new FotaAvailableCard(mFotaController, listener);
                break;
            case FOTA_PREPARING_TO_TRANSFER:
                newItem = new FotaPreparingCard(mFotaController);
                break;
            case FOTA_TRANSFERRING:
                newItem = new FotaTransferringCard(mFotaController);
                break;
            case FOTA_VALIDATING_IMAGE:
                newItem = new FotaVerifyingCard(mFotaController);
                break;
            case FOTA_TRANSFER_COMPLETE:
                newItem = new FotaTransferCompleteCard(mFotaController, listener);
                break;
            case FOTA_REBOOTING:
                newItem = new FotaRebootingCard(mFotaController);
                break;
            case FOTA_COMPLETE:
                newItem = new FotaCompleteCard(mFotaController, listener);
                break;
            case FOTA_FAILED:
                newItem = new FotaFailedCard(mFotaController, listener);
                break;
            // FOTA_NOT_RUNNING leaves newItem null, so no card is delivered.
            case FOTA_NOT_RUNNING:
                // No card is shown
                break;
            default:
                // A state type with no case here throws IllegalArgumentException naming that type
                // instead of showing nothing.
                throw new IllegalArgumentException(
                        "Unhandled fota state: " + state.getType().name());
        }

        updateLoadedItem(newItem);
    }

    private void updateLoadedItem(FirstPageItem newItem) {
        // The outgoing card gets onChangeItemToNext before its reference is overwritten, which
        // lets the available and failed cards unregister from the controller.
        if (mLoadedItem instanceof ChangeCardItemContentListener) {
            ((ChangeCardItemContentListener) mLoadedItem).onChangeItemToNext();
        }
        mLoadedItem = newItem;
        // Only a card that implements ResetListener replaces the stored reset target; a null item
        // or one that is not a listener leaves the previous target in place.
        if (mLoadedItem != null && mLoadedItem instanceof ResetListener) {
            mResetListener = (ResetListener) mLoadedItem;
        }
    }

    /**
     * Provides a callback mechanism for when a View is reset.
     */
    public interface ResetListener {

        /**
         * Called when a view is reset.
         *
         * @param context the context of the View being reset.
         */
        void onReset(Context context);
    }
}
