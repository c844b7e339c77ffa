/*
 * Enables the "Go for Assistant" button only while the headset profile and the last known
 * accessory are both connected. The controllers are fetched from the Feature registry in onCreate.
 * The listeners are registered in onResume and removed in onPause, so callbacks reach refreshUi
 * only while the fragment is resumed. When refreshUi finds the pair not connected, it asks
 * ConnectionController to resolve TUTORIAL_CONNECTION, and that resolve's outcome calls refreshUi
 * again. The hosting activity must implement GoForAssistantButtonClickListener.
 */
package com.velnenor.hostapp.xer10.activities.fragments.tutorial;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velnenor.hdl.core.accessory.Accessory;
import com.velnenor.hdl.core.accessory.AccessoryController;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hostapp.xea10.R;
import com.velnenor.hostapp.xer10.connection.ConnectionController;
import com.velnenor.hostapp.xer10.util.TouchDelegateUtil;
import com.velnenor.profiles.ProfilesController;

/**
 * Fragment that enables the "Go for Assistant" button once both the headset profile and the
 * accessory are connected, and requests a resolve of the tutorial connection otherwise.
 */
public class ConnectionBtProfileFragment extends Fragment {

    private static final Class<ConnectionBtProfileFragment> LOG_TAG = ConnectionBtProfileFragment.class;

    private ConnectionController mConnectionController;
    private Accessory mCurrentAccessory;
    private ProfilesController mProfilesController;
    private View mGoForAssistantButtonView;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getActivity().getApplication();
        // The accessory is read once here and never reassigned, so every refreshUi checks this
        // same object.
        mCurrentAccessory = ((AccessoryController) Feature.get("hdl_feature_accessory", context)).getLastAccessory();
        mProfilesController = (ProfilesController) Feature.get("hdl_feature_profiles", context);
        mConnectionController = (ConnectionController) Feature.get("hostapp_feature_connection", context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_connection_profile, container, false);

        mGoForAssistantButtonView = view.findViewById(R.id.go_for_assistant_button);
        final View parent = (View) mGoForAssistantButtonView.getParent();
        final int expandedMargin = getResources().getDimensionPixelOffset(R.dimen.welcome_button_expanded_touch_margin);

        // Posted so the button has been laid out and its bounds are known before its touch area is
        // widened.
        mGoForAssistantButtonView.post(new Runnable() {
            @Override
            public void run() {
                TouchDelegateUtil.expandTouchArea(parent, mGoForAssistantButtonView, 0, expandedMargin, 0, expandedMargin);
            }
        });
        mGoForAssistantButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity activity = getActivity();
                // The activity is null once the fragment is detached. Otherwise the cast fails
                // with a ClassCastException unless the host implements
                // GoForAssistantButtonClickListener.
                if (activity != null) {
                    ((GoForAssistantButtonClickListener) activity).onGoForAssistantClicked();
                }
            }
        });
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        mConnectionController.registerResolveStateListener(mResolveStateListener);
        mConnectionController.registerConnectionChangedListener(mConnectionStateChangeListener);
        // Refreshing right after registering shows the current state and, if needed, issues the
        // first resolve request while the listeners can already receive its outcome.
        refreshUi();
    }


    @Override
    public void onPause() {
        super.onPause();
        mConnectionController.unregisterResolveStateListener(mResolveStateListener);
        mConnectionController.unregisterConnectionChangedListener(mConnectionStateChangeListener);
    }

    /**
     * Resolve callbacks for other resolve types are ignored, and the start of resolving changes
     * nothing.
     */
    private final ConnectionController.ResolveStateListener mResolveStateListener = new ConnectionController.ResolveStateListener() {
        @Override
        public void onResolving(ConnectionController.ResolveType resolveType) {

        }

        @Override
        public void onResolved(ConnectionController.ResolveType resolveType) {
            if (resolveType == ConnectionController.ResolveType.TUTORIAL_CONNECTION) {
                HostAppLog.d(LOG_TAG, "Tutorial connection state resolved.");
                refreshUi();
            }
        }

        @Override
        public void onNotResolved(ConnectionController.ResolveType resolveType) {
            if (resolveType == ConnectionController.ResolveType.TUTORIAL_CONNECTION) {
                HostAppLog.d(LOG_TAG, "Tutorial connection state not resolved.");
                refreshUi();
            }
        }
    };

    private final ConnectionController.ConnectionStateChangeListener mConnectionStateChangeListener = new ConnectionController.ConnectionStateChangeListener() {
        @Override
        public void onConnectionStateChange(ConnectionController.ConnectionState oldConnectionState, ConnectionController.ConnectionState newConnectionState) {
            HostAppLog.d(LOG_TAG, "Connection state changed to " + newConnectionState);
            // A change into CONNECTED does not refresh here, so the button is re-enabled only by a
            // later refreshUi, for example from onResolved or onResume.
            if (newConnectionState != ConnectionController.ConnectionState.CONNECTED) {
                refreshUi();
            }
        }
    };

    private void refreshUi() {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        final boolean isGaiaAndHeadsetProfileConnected =
                mProfilesController.isConnected(ProfilesController.Profile.HEADSET) && mCurrentAccessory.isConnected();
        // The enabled state is computed on the calling thread, but the view is updated through
        // runOnUiThread because listener callbacks can call this method.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mGoForAssistantButtonView.setEnabled(isGaiaAndHeadsetProfileConnected);
            }
        });
        // Because onNotResolved calls refreshUi again, each not-resolved outcome for
        // TUTORIAL_CONNECTION leads to another resolve request while the fragment is resumed.
        if (!isGaiaAndHeadsetProfileConnected) {
            mConnectionController.notifyRequestResolve(ConnectionController.ResolveType.TUTORIAL_CONNECTION);
        }
    }
}
