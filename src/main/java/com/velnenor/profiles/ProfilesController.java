package com.velnenor.profiles;

import com.velnenor.hdl.core.utils.ChangeNotifier;
import com.velnenor.hdl.core.utils.StickyChangeNotifier;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Provides access to connected bluetooth profiles.
 * <p/>
 * An instance of this class can be obtained using a
 * {@link ProfilesControllerFactory}.
 */
public class ProfilesController {

    /**
     * Profiles that a connected device can support
     */
    public enum Profile {
        /**
         * Advanced Audio Distribution Profile: stream audio
         */
        A2DP,
        /**
         * Headset Profile: telephony
         */
        HEADSET
    }

    /**
     * Possible states for connecting or disconnecting a bluetooth profile
     */
    public enum ConnectionState {
        DISCONNECTING, DISCONNECTED, CONNECTING, CONNECTED
    }

    /**
     * Request listener for when this object should initiate actions
     */
    public interface ProfileRequestListener {
        /**
         * Called when a profile should be connected
         * 
         * @param profile the profile that is requested to connect
         */
        void onConnectProfileRequest(final Profile profile);

        /**
         * Called when a profile should be disconnected
         * 
         * @param profile the profile that is requested to disconnect
         */
        void onDisconnectProfileRequest(final Profile profile);
    }

    /**
     * Feature name
     */
    public static final String FEATURE_NAME = "hdl_feature_profiles";

    private Map<Profile, ConnectionState> mConnectionStates;
    private List<ProfileRequestListener> mRequestListeners;
    private ChangeNotifier<Map.Entry<Profile, ConnectionState>> mConnectionStateNotifier;

    public ProfilesController() {
        mConnectionStateNotifier = new StickyChangeNotifier<Map.Entry<Profile, ConnectionState>>();
        mConnectionStates = new HashMap<Profile, ConnectionState>();
        mRequestListeners = new CopyOnWriteArrayList<ProfileRequestListener>();
    }

    public void registerProfileConnectionStateListener(final ProfileConnectionStateListener listener) {
        mConnectionStateNotifier.addListener(listener);
    }

    public void unregisterProfileConnectionStateListener(final ProfileConnectionStateListener listener) {
        mConnectionStateNotifier.removeListener(listener);
    }

    /**
     * Register a request listener to start bluetooth profile connections. May
     * be called on any thread.
     */
    public void registerProfileRequestListener(final ProfileRequestListener listener) {
        mRequestListeners.add(listener);
    }

    /**
     * Unregister a request listener. May be called on any thread.
     */
    public void unregisterProfileRequestListener(final ProfileRequestListener listener) {
        mRequestListeners.remove(listener);
    }

    /**
     * Gives information about a profile connection state
     *
     * @param profile the profile for which to know the connection state
     * @return the connection state of the requested profile
     */
    public ConnectionState getProfileConnectionState(final Profile profile) {
        final ConnectionState connectionState = mConnectionStates.get(profile);
        return (connectionState != null) ? connectionState : ConnectionState.DISCONNECTED;
    }

    /**
     * Sets the connection state of a profile and notifies the profile connection state listeners
     * when it changed.
     */
    public void setProfileConnectionState(final Profile profile, final ConnectionState connectionState) {
        ConnectionState previousState = mConnectionStates.get(profile);
        if (previousState != connectionState) {
            mConnectionStates.put(profile, connectionState);
            mConnectionStateNotifier.notifyChange(new AbstractMap.SimpleEntry<Profile, ConnectionState>(profile, connectionState));
        }
    }

    public void connectProfile(final Profile profile) {
        for (ProfileRequestListener requestListener : mRequestListeners) {
            requestListener.onConnectProfileRequest(profile);
        }
    }

    public void disconnectProfile(final Profile profile) {
        for (ProfileRequestListener requestListener : mRequestListeners) {
            requestListener.onDisconnectProfileRequest(profile);
        }
    }

    public boolean isConnected(final Profile profile) {
        return getProfileConnectionState(profile) == ConnectionState.CONNECTED;
    }
}
