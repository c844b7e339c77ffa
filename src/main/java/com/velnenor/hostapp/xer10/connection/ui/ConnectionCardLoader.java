/*
 * Builds the voice-assistant card for the first page. When the primary connection is off but the
 * device is connected, it yields an enabled SecondaryDeviceCardItem. While an ASSISTANT_DISABLED
 * resolve runs, it yields a greyed card, and otherwise it yields no card. Any connection state or
 * mode change triggers a reload.
 */
package com.velnenor.hostapp.xer10.connection.ui;

import com.velnenor.hdl.uicomponents.firstpage.FirstPageItem;
import com.velnenor.hostapp.xer10.cards.BaseConnectionCardLoader;
import com.velnenor.hostapp.xer10.connection.ConnectionController;

public class ConnectionCardLoader extends BaseConnectionCardLoader {

    public ConnectionCardLoader(int viewType) {
        super(viewType);
    }

    @Override
    protected FirstPageItem loadInBackground() {
        // The connected check comes first, so a connected device with primary off gets the enabled
        // card even while a resolve is running.
        if (!isPrimaryConnectionEnabled() && getConnectionState() == ConnectionController.ConnectionState.CONNECTED) {
            return new SecondaryDeviceCardItem(mViewType, true);
        } else if (isResolving(ConnectionController.ResolveType.ASSISTANT_DISABLED)) {
            return new SecondaryDeviceCardItem(mViewType, false);
        } else {
            return null;
        }
    }

    @Override
    protected void onConnectionStateChanged(
        ConnectionController.ConnectionState oldState, ConnectionController.ConnectionState newState) {
        onContentChanged();
    }

    @Override
    protected void onConnectionModeChanged() {
        onContentChanged();
    }
}
