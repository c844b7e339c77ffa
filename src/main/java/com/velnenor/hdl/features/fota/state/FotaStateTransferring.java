package com.velnenor.hdl.features.fota.state;

import android.content.Context;
import android.os.Bundle;

/**
 * Fota state indicating that that the firmware image is currently being transferred to the
 * accessory.
 *
 */
public class FotaStateTransferring extends FotaState {
    /**
     * The only state that carries data. isEqual also compares progress, so two transferring states
     * at different percentages are not equal.
     */
    private static final Class<FotaStateTransferring> LOG_TAG = FotaStateTransferring.class;
    public static final String PERCENT_PROGRESS_KEY = "progress";

    /**
     * Stored exactly as given with no range check. The factory passes 0 when no value is supplied.
     */
    private int mPercentProgress;

    /**
     * Constructor for the FotaStateTransferring class.
     *
     * @param context reference to the application context.
     * @param percentage how far in percent the transferring of the firmware is done.
     */
    public FotaStateTransferring(Context context, int percentage) {
        this(context, percentage, false);
    }

    /**
     * Constructor for the FotaStateTransferring class.
     *
     * @param context reference to the application context.
     * @param percentage how far in percent the transferring of the firmware is done.
     * @param isBackground if the state is a background state or not.
     */
    public FotaStateTransferring(Context context, int percentage, boolean isBackground) {
        super(context, FotaStateType.FOTA_TRANSFERRING, isBackground);
        mPercentProgress = percentage;
    }

    /**
     * Get the progress of the firmware transferring.
     *
     * @return the progress of the firmware transferring in percentage.
     */
    public int getProgress() {
        return mPercentProgress;
    }

    /**
     * Set the current progress for the firmware transferring.
     *
     * @param percentage how far in percent the transferring of the firmware is done.
     */
    public void setProgress(int percentage) {
        // Changing progress in place changes the result of isEqual against a state holding the old
        // value.
        mPercentProgress = percentage;
    }

    /**
     * Utility method for creating the parameters for setting the progress of the state when
     * the accessory changes state.
     *
     * @param percentage how far in percent the transferring of the firmware is done.
     * @return the bundle containing the percentage parameter.
     */
    public static Bundle createParam(int percentage) {
        Bundle param = new Bundle();
        // Written under the same key the factory reads, so createParam(42) passed to
        // create(FOTA_TRANSFERRING, bundle) yields progress 42.
        param.putInt(PERCENT_PROGRESS_KEY, percentage);
        return param;
    }

    @Override
    public boolean isEqual(FotaState state) {
        // Any other class gives false. The super call still requires the exact same class, so a
        // subclass instance never matches this one.
        if (state instanceof FotaStateTransferring) {
            FotaStateTransferring transferring = (FotaStateTransferring) state;
            return super.isEqual(state) && (transferring.getProgress() == getProgress());
        }
        return false;
    }
}
