/*
 * Loads the incomplete-connection problem card for the first page. It reloads on every connection
 * state change and every resolve event, but not on mode changes. The card appears only in
 * INCOMPLETE_CONNECTION state while no DISCONNECTED or ASSISTANT_DISABLED resolve is running. An
 * ongoing INCOMPLETE_CONNECTION resolve keeps the card visible but masked instead of hiding it.
 */
package com.velnenor.hostapp.xer10.connection.ui;

import com.velnenor.hdl.uicomponents.firstpage.FirstPageItem;
import com.velnenor.hostapp.xer10.cards.BaseConnectionCardLoader;
import com.velnenor.hostapp.xer10.connection.ConnectionController;

public class IncompleteConnectionCardLoader extends BaseConnectionCardLoader {

    /**
     * Every resolve event of any type reloads, because several types feed the visibility test in
     * loadInBackground.
     */
    private final ConnectionController.ResolveStateListener mResolveStateListener =
        new ConnectionController.ResolveStateListener() {
            @Override
            public void onResolving(ConnectionController.ResolveType type) {
                onContentChanged();
            }

            @Override
            public void onResolved(ConnectionController.ResolveType type) {
                onContentChanged();
            }

            @Override
            public void onNotResolved(ConnectionController.ResolveType type) {
                onContentChanged();
            }
        };

    public IncompleteConnectionCardLoader(int viewType) {
        super(viewType);
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        // Registered on start and removed only in onReset, so resolve events keep triggering
        // reloads while the loader is stopped but not yet reset.
        registerResolveStateListener(mResolveStateListener);
    }

    @Override
    protected FirstPageItem loadInBackground() {
        // For example, state INCOMPLETE_CONNECTION with a DISCONNECTED resolve running yields
        // null, hiding the card until that resolve ends.
        if (getConnectionState() == ConnectionController.ConnectionState.INCOMPLETE_CONNECTION && !isResolving(ConnectionController.ResolveType.DISCONNECTED) && !isResolving(ConnectionController.ResolveType.ASSISTANT_DISABLED)) {
            return new ConnectionProblemCardItem(
                mViewType, isResolving(ConnectionController.ResolveType.INCOMPLETE_CONNECTION),
                ConnectionController.ResolveType.INCOMPLETE_CONNECTION);
        }
        return null;
    }

    @Override
    protected void onReset() {
        super.onReset();
        unregisterResolveStateListener(mResolveStateListener);
    }

    @Override
    protected void onConnectionStateChanged(
        ConnectionController.ConnectionState oldState, ConnectionController.ConnectionState newState) {
        onContentChanged();
    }

    @Override
    protected void onConnectionModeChanged() {
        /* Do nothing */
    }
}
