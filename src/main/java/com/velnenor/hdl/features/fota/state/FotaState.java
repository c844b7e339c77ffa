package com.velnenor.hdl.features.fota.state;

import android.content.Context;

/**
 * Base class for all Fota states.
 *
 */
public abstract class FotaState {
    /**
     * Base for all FOTA states. Each subclass fixes its FotaStateType in its constructor, while
     * the background flag can still change afterwards through setBackground.
     */
    private static final Class<FotaState> LOG_TAG = FotaState.class;

    private boolean mIsBackground;
    private FotaStateType mType;
    protected Context mContext;

    /**
     * Constructor for the FotaState class.
     *
     * @param context reference to the application context.
     * @param type the type of the state.
     * @param isBackground if the state is a background state.
     */
    protected FotaState(Context context, FotaStateType type, boolean isBackground) {
        mContext = context;
        mType = type;
        mIsBackground = isBackground;
    }

    /**
     * Get the type of the state.
     *
     * @return the type of the state.
     */
    public FotaStateType getType() {
        return mType;
    }

    /**
     * Check if this is a background state.
     *
     * @return true if this is a background state, false otherwise.
     */
    public boolean isBackground() {
        return mIsBackground;
    }

    /**
     * Change this state to a background state.
     *
     * @param isBackground if true the state will be a background state and if false it will be a
     * foreground state.
     */
    public void setBackground(boolean isBackground) {
        mIsBackground = isBackground;
    }

    /**
     * Check if this state is the same as the given state.
     *
     * @param state the state to compare this state with.
     * @return true if the states are the same and false if they are not.
     */
    public boolean isEqual(FotaState state) {
        // Both the type and the exact runtime class must match. The background flag and context
        // are ignored. A null state throws NullPointerException.
        return (mType == state.getType() && state.getClass() == this.getClass());
    }
}
