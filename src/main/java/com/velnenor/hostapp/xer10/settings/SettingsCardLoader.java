/*
 * Builds a settings card item whose on/off flag shows whether the connection is in any state other
 * than disconnected. onStartLoading fetches the connection controller and restores the view type,
 * loadInBackground reads the current state into a new item, and connection callbacks mark the
 * content changed so the card reloads. loadInBackground depends on onStartLoading having run
 * first, because the controller field stays null until then.
 */
package com.velnenor.hostapp.xer10.settings;

import android.content.Intent;

import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.uicomponents.firstpage.FirstPageItem;
import com.velnenor.hdl.uicomponents.firstpage.FirstPageItemLoader;
import com.velnenor.hostapp.xer10.connection.ConnectionController;

/**
 * Loader for settings card items.
 */
public class SettingsCardLoader extends FirstPageItemLoader
        implements ConnectionController.ConnectionStateChangeListener {

    /**
     * Kept apart from the inherited view type so that value can be put back to the constructor's
     * view type on each start and reset.
     */
    private final int mSwitchViewType;

    private final int mtxtResId;

    private final Intent mLauncherIntent;

    private ConnectionController mConnectionController;

    /**
     * Constructor.
     *
     * @param txtResId
     *            The resource id to be used as the text displayed in the card.
     * @param launcherIntent
     *            The intent to be attached to
     *            {@link com.velnenor.hdl.uicomponents.firstpage.FirstPageItem}
     *            's launcher intent.
     * @param viewType
     *            The view type for the card.
     */
    public SettingsCardLoader(int txtResId, Intent launcherIntent, int viewType) {
        super(viewType);
        mSwitchViewType = viewType;
        mtxtResId = txtResId;
        mLauncherIntent = launcherIntent;
    }

    @Override
    protected void onStartLoading() {
        mViewType = mSwitchViewType;
        mConnectionController = (ConnectionController) Feature.get("hostapp_feature_connection",
                getContext());
    }

    @Override
    protected void onReset() {
        mViewType = mSwitchViewType;
    }

    @Override
    protected FirstPageItem loadInBackground() {
        // Any state other than DISCONNECTED counts as on, not only a fully connected one.
        boolean isOn = mConnectionController.getConnectionState()
               != ConnectionController.ConnectionState.DISCONNECTED;
        SettingsCardItem item = new SettingsCardItem(mtxtResId, mLauncherIntent, mViewType, isOn);
        return item;
    }

    @Override
    public void onConnectionStateChange(ConnectionController.ConnectionState oldState,
                                        ConnectionController.ConnectionState newState) {
        // Only moves into or out of DISCONNECTED change the card's on/off value, so moves between
        // other states skip the reload.
        if (oldState == ConnectionController.ConnectionState.DISCONNECTED
                || newState == ConnectionController.ConnectionState.DISCONNECTED) {
            onContentChanged();
        }
    }

}
