/*
 * Keeps the host app's overall connection state in step with three sources: the accessory link,
 * the A2DP and HEADSET profile links, and the primary-connection mode setting. Each accessory,
 * profile or mode event clears the controller's incomplete-connection-fixed flag and calls
 * updateConnectionState, which sets CONNECTED or DISCONNECTED, or starts a short background wait
 * when the links disagree. Resolve requests from ConnectionController are sent by type to
 * ResolverTask runs, which connect whatever is down off the main thread, wait on a latch for
 * CONNECTED and report back through toasts and setResolveResult. Nothing is registered until
 * enable() runs, and disable() undoes it.
 */
package com.velnenor.hostapp.xer10.features.bridge;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.velnenor.hdl.core.accessory.Accessory;
import com.velnenor.hdl.core.accessory.AccessoryAddress;
import com.velnenor.hdl.core.accessory.AccessoryConnectionStateListener;
import com.velnenor.hdl.core.accessory.AccessoryController;
import com.velnenor.hdl.core.accessory.AccessoryListener;
import com.velnenor.hdl.core.accessory.bluetooth.BluetoothController;
import com.velnenor.hdl.core.feature.AccessoryFeatureBridge;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hostapp.xea10.R;
import com.velnenor.hostapp.xer10.commands.Command;
import com.velnenor.hostapp.xer10.commands.DisconnectRequest;
import com.velnenor.hostapp.xer10.configuration.ConfigurationController;
import com.velnenor.hostapp.xer10.connection.BluetoothEnableProvider;
import com.velnenor.hostapp.xer10.connection.ConnectionController;
import com.velnenor.hostapp.xer10.connection.ConnectionResolver;
import com.velnenor.profiles.ProfileConnectionStateListener;
import com.velnenor.profiles.ProfilesController;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

public class ConnectionFeatureBridge
        implements AccessoryFeatureBridge, ConnectionResolver, BluetoothEnableProvider,
        BluetoothController.BluetoothAdapterStateListener {

    /**
     * Passed as the tag to every HostAppLog.d call, including those in the static nested tasks.
     */
    private static final Class<ConnectionFeatureBridge> LOG_TAG = ConnectionFeatureBridge.class;

    /**
     * Seconds AwaitFixedConnectionTask waits for the state to leave INCOMPLETE_CONNECTION before
     * the mixed state is reported.
     */
    private static final int AWAIT_INCOMPLETE_CONNECTION_FIXED_DURATION_SECONDS = 3;

    /**
     * Longer timeout, used by resolveDisconnected, resolveNfcToConnect and onBluetoothEnabled,
     * where a link may have to be set up from scratch.
     */
    private static final int AWAIT_INITIATE_CONNECT_DURATION_SECONDS = 10;

    /**
     * Shorter timeout, used by resolveAssistantDisabled, resolveIncompleteConnection and
     * resolveTutorialConnection.
     */
    private static final int AWAIT_RECONNECT_DURATION_SECONDS = 5;

    /**
     * Guards enable() and disable() so repeated calls do not register or unregister listeners
     * twice.
     */
    private boolean mIsEnabled;

    private Context mContext;

    private final ConnectionController mConnectionController;

    private final AccessoryController mAccessoryController;

    private final ProfilesController mProfilesController;

    /**
     * Last started wait task, kept so awaitIncompleteConnectionFixed can tell whether one is still
     * RUNNING and avoid starting a second.
     */
    private AwaitFixedConnectionTask mAwaitTask;

    /**
     * The accessory that currently holds mAccessoryConnectionStateListener; onNewAccessory
     * replaces it, and the NFC toasts read its name.
     */
    private Accessory<Command> mAccessory;

    private final ConfigurationController mConfigurationController;

    /**
     * Created fresh in each enable() and released in disable(), so it exists only while the bridge
     * is enabled.
     */
    private BluetoothController mBluetoothController;

    private final AccessoryListener<Command> mAccessoryListener = new AccessoryListener<Command>() {

        @Override
        public void onNewAccessory(Accessory<Command> accessory) {
            // The listener is moved off the old accessory first, so only the current accessory's
            // connect and disconnect events drive the state.
            if (mAccessory != null) {
                mAccessory.unregisterConnectionStateListener(mAccessoryConnectionStateListener);
            }
            mAccessory = accessory;
            accessory.registerConnectionStateListener(mAccessoryConnectionStateListener);
        }
    };

    private final AccessoryConnectionStateListener mAccessoryConnectionStateListener
            = new AccessoryConnectionStateListener() {

        @Override
        public void onAccessoryConnected() {
            // Clearing the flag lets updateConnectionState start a new incomplete-connection wait
            // if this change leaves the links in a mixed state.
            mConnectionController.setIncompleteConnectionFixed(false);
            updateConnectionState();
        }

        @Override
        public void onAccessoryDisconnected() {
            mConnectionController.setIncompleteConnectionFixed(false);
            updateConnectionState();
        }
    };

    private final ProfileConnectionStateListener mProfileConnectionStateListener
            = new ProfileConnectionStateListener() {

        @Override
        public void onChange(Map.Entry<ProfilesController.Profile,
                ProfilesController.ConnectionState> newState) {
            // Any profile change re-arms the incomplete wait and recomputes the state, in the same
            // way as accessory events.
            mConnectionController.setIncompleteConnectionFixed(false);
            updateConnectionState();
            // Once the change leaves both A2DP and HEADSET DISCONNECTED while the accessory link
            // is still up, the accessory is asked to disconnect too, so the three links end in
            // agreement.
            if (newState.getValue() == ProfilesController.ConnectionState.DISCONNECTED
                    && mProfilesController.getProfileConnectionState(
                    ProfilesController.Profile.A2DP)
                    == ProfilesController.ConnectionState.DISCONNECTED
                    && mProfilesController.getProfileConnectionState(
                    ProfilesController.Profile.HEADSET)
                    == ProfilesController.ConnectionState.DISCONNECTED
                    && mAccessory.isConnected()) {
                mAccessory.post(new DisconnectRequest());
            }
        }
    };

    private final ConnectionController.ConnectionModeChangeListener
            mConnectionModeChangeListener = new ConnectionController.ConnectionModeChangeListener() {

        @Override
        public void onConnectionModeChange(boolean isEnabled) {

            // Read before the configuration update; if no accessory was ever known, only the
            // configuration is changed and no state is computed.
            final Accessory lastAccessory = mAccessoryController.getLastAccessory();
            mConfigurationController.setConnectionEnabled(isEnabled);

            if (lastAccessory != null) {
                mConnectionController.setIncompleteConnectionFixed(false);
                updateConnectionState();
                // Turning the mode off while connected drops the accessory link. Turning it on
                // while not connected asks the controller to resolve ASSISTANT_DISABLED, a type
                // that resolveConnection sends to resolveAssistantDisabled once this bridge is the
                // resolver.
                if (!isEnabled && lastAccessory.isConnected()) {
                    mAccessoryController.getLastAccessory().post(new DisconnectRequest());
                } else if (isEnabled && !lastAccessory.isConnected()) {
                    mConnectionController.notifyRequestResolve(
                            ConnectionController.ResolveType.ASSISTANT_DISABLED);
                }
            }
        }
    };

    /**
     * Only stores its collaborators and looks up the profiles controller through Feature.get;
     * listeners are attached later, in enable().
     */
    public ConnectionFeatureBridge(Context context, AccessoryController accessoryController,
            ConnectionController connectionController, ConfigurationController configurationController) {
        mConnectionController = connectionController;
        mAccessoryController = accessoryController;
        mConfigurationController = configurationController;
        mContext = context;
        mProfilesController = (ProfilesController) Feature.get(
                "hdl_feature_profiles", mContext);
    }

    /**
     * Registers this bridge with the connection controller, copies the primary-connection flag
     * into the configuration, attaches to the last known accessory and the profile and Bluetooth
     * adapter events, then computes an initial state. That last call needs the controllers wired
     * first.
     */
    @Override
    public void enable() {
        HostAppLog.d(LOG_TAG, "Enabling bridge");
        if (!mIsEnabled) {
            mIsEnabled = true;
            if (mConnectionController != null) {
                mConnectionController.registerConnectionModeChangeListener(mConnectionModeChangeListener);
                mConnectionController.setConnectionResolver(this);
                mConnectionController.setBluetoothProvider(this);
            }
            if (mAccessoryController != null) {
                mAccessoryController.registerAccessoryListener(mAccessoryListener);
                mConfigurationController.setConnectionEnabled(
                        mConnectionController.isPrimaryConnectionEnabled());
                // Picks up an accessory that existed before enabling, because onNewAccessory
                // reports only accessories that appear later.
                mAccessory = mAccessoryController.getLastAccessory();
                if (mAccessory != null) {
                    mAccessory.registerConnectionStateListener(mAccessoryConnectionStateListener);
                }
            }
            if (mProfilesController != null) {
                mProfilesController.registerProfileConnectionStateListener(mProfileConnectionStateListener);
            }
            mBluetoothController = new BluetoothController(mContext);
            mBluetoothController.registerBluetoothAdapterStateListener(this);
            updateConnectionState();
        }
    }

    /**
     * Reverses enable(): unregisters each listener, drops the resolver and Bluetooth provider, and
     * releases the Bluetooth controller created in enable().
     */
    @Override
    public void disable() {
        HostAppLog.d(LOG_TAG, "Disabling bridge");
        if (mIsEnabled) {
            mIsEnabled = false;
            if (mAccessory != null) {
                mAccessory.unregisterConnectionStateListener(mAccessoryConnectionStateListener);
            }
            if (mAccessoryController != null) {
                mAccessoryController.unregisterAccessoryListener(mAccessoryListener);
            }
            if (mProfilesController != null) {
                mProfilesController.unregisterProfileConnectionStateListener(
                        mProfileConnectionStateListener);
            }
            if (mConnectionController != null) {
                mConnectionController.unregisterConnectionModeChangeListener(
                        mConnectionModeChangeListener);
                mConnectionController.removeConnectionResolver();
                mConnectionController.removeBluetoothProvider();
            }
            mBluetoothController.unregisterBluetoothAdapterStateListener(this);
            mBluetoothController.release();
        }
    }

    /**
     * connectAddr and connectName are used only by NFC_TOUCH_CONNECT; any type not listed is
     * ignored and gets no resolve result.
     */
    @Override
    public void resolveConnection(ConnectionController.ResolveType type, String connectAddr,
            String connectName) {

        switch (type) {
            case ASSISTANT_DISABLED:
                resolveAssistantDisabled();
                break;
            case INCOMPLETE_CONNECTION:
                resolveIncompleteConnection();
                break;
            case DISCONNECTED:
                resolveDisconnected();
                break;
            case TUTORIAL_CONNECTION:
                resolveTutorialConnection();
                break;
            case NFC_TOUCH_CONNECT:
                resolveNfcToConnect(connectAddr, connectName);
                break;
            case NFC_TOUCH_DISCONNECT:
                resolveNfcToDisconnect();
                break;
            default:
                /*ignore*/
        }
    }

    /**
     * Calls execute() with no profiles, so ResolverTask only restores the accessory link. If the
     * primary connection is disabled in the controller, nothing needs waiting and the task reports
     * success at once. If the task is rejected, the exception is logged and rethrown to the
     * caller.
     */
    private void resolveAssistantDisabled() {
        try {
            new ResolverTask(mContext, new ResolverTask.Callback() {
                @Override
                public void onResolving() {
                    showToast(R.string.host_strings_enable_voice_assistant_toast_txt);
                }

                @Override
                public void onResolved() {
                    mConnectionController.setResolveResult(
                            ConnectionController.ResolveType.ASSISTANT_DISABLED, true);
                    showToast(R.string.host_strings_enable_voice_assistant_success_toast_txt);
                }

                @Override
                public void onResolveFailed() {
                    // After a timeout the primary connection is turned off, so
                    // updateConnectionState judges the state by the profiles alone from then on.
                    HostAppLog.d(LOG_TAG, "Primary connection time out");
                    // connection time out, set primary connection disabled
                    mConnectionController.setPrimaryConnectionEnabled(false);
                    mConnectionController.setResolveResult(
                            ConnectionController.ResolveType.ASSISTANT_DISABLED, false);
                    updateConnectionState();
                }
            }, AWAIT_RECONNECT_DURATION_SECONDS).execute();
        }
        catch (RejectedExecutionException e) {
            HostAppLog.d(LOG_TAG, "resolveAssistantDisabled() AsyncTask exception: " + e.getMessage());
            throw e;
        }
    }

    /**
     * Reconnects the accessory, when primary connection is on, and any down A2DP or HEADSET
     * profile, allowing 5 seconds to reach CONNECTED.
     */
    private void resolveIncompleteConnection() {
        try {
            new ResolverTask(mContext, new ResolverTask.Callback() {
                @Override
                public void onResolving() {
                    showToast(R.string.host_strings_reconnecting_toast_txt);
                }

                @Override
                public void onResolved() {
                    mConnectionController.setResolveResult(
                            ConnectionController.ResolveType.INCOMPLETE_CONNECTION, true);
                    showToast(R.string.host_strings_complete_connection_toast_txt);
                }

                @Override
                public void onResolveFailed() {
                    HostAppLog.d(LOG_TAG, "Complete connection time out");
                    mConnectionController.setResolveResult(
                            ConnectionController.ResolveType.INCOMPLETE_CONNECTION, false);
                    showToast(R.string.host_strings_reconnection_failure_toast_txt);
                }
            }, AWAIT_RECONNECT_DURATION_SECONDS).execute(ProfilesController.Profile.A2DP,
                                                         ProfilesController.Profile.HEADSET);
        }
        catch (RejectedExecutionException e)
        {
            HostAppLog.d(LOG_TAG, "resolveIncompleteConnection() AsyncTask exception: " + e.getMessage());
            throw e;
        }
    }

    /**
     * Same work as resolveIncompleteConnection but with the 10 second timeout, and it reports
     * under the DISCONNECTED type.
     */
    private void resolveDisconnected() {
        try {
            new ResolverTask(mContext, new ResolverTask.Callback() {
                @Override
                public void onResolving() {
                    showToast(R.string.host_strings_reconnecting_toast_txt);
                }

                @Override
                public void onResolved() {
                    mConnectionController.setResolveResult(
                            ConnectionController.ResolveType.DISCONNECTED, true);
                    showToast(R.string.host_strings_complete_connection_toast_txt);
                }

                @Override
                public void onResolveFailed() {
                    HostAppLog.d(LOG_TAG, "Reconnect time out");
                    mConnectionController.setResolveResult(
                            ConnectionController.ResolveType.DISCONNECTED, false);
                    showToast(R.string.host_strings_reconnection_failure_toast_txt);
                }
            }, AWAIT_INITIATE_CONNECT_DURATION_SECONDS).execute(ProfilesController.Profile.A2DP,
                                                                ProfilesController.Profile.HEADSET);
        }
        catch (RejectedExecutionException e) {
            HostAppLog.d(LOG_TAG, "resolveDisconnected() AsyncTask exception: " + e.getMessage());
            throw e;
        }
    }

    /**
     * Checks only the HEADSET profile and shows no resolving toast; only the resolve result is
     * reported.
     */
    private void resolveTutorialConnection() {
        try {
            new ResolverTask(mContext, new ResolverTask.Callback() {
                @Override
                public void onResolving() {
                    /*no-op*/
                }

                @Override
                public void onResolved() {
                    mConnectionController.setResolveResult(
                            ConnectionController.ResolveType.TUTORIAL_CONNECTION, true);
                }

                @Override
                public void onResolveFailed() {
                    HostAppLog.d(LOG_TAG, "Tutorial connection time out");
                    mConnectionController.setResolveResult(
                            ConnectionController.ResolveType.TUTORIAL_CONNECTION, false);
                }
            }, AWAIT_RECONNECT_DURATION_SECONDS).execute(ProfilesController.Profile.HEADSET);
        }
        catch (RejectedExecutionException e) {
            HostAppLog.d(LOG_TAG, "resolveTutorialConnection() AsyncTask exception: " + e.getMessage());
            throw e;
        }
    }

    /**
     * Passing the NFC address and name makes ResolverTask compare them with the last accessory
     * and, if they differ, wait for the new device before connecting profiles.
     */
    private void resolveNfcToConnect(final String connectAddr, final String connectName) {
        try {
            new ResolverTask(mContext, new ResolverTask.Callback() {
                @Override
                public void onResolving() {
                    showToast(R.string.host_strings_nfc_connect_txt, Gravity.TOP);
                }

                @Override
                public void onResolved() {
                    mConnectionController.setResolveResult(
                            ConnectionController.ResolveType.NFC_TOUCH_CONNECT, true);
                    // mAccessory is read when the task finishes, so after a new-device touch it is
                    // the accessory that onNewAccessory stored, if that event has already arrived.
                    showToast(R.string.host_strings_nfc_connected_txt, Gravity.TOP,
                              mAccessory.getName());
                }

                @Override
                public void onResolveFailed() {
                    HostAppLog.d(LOG_TAG, "NFC connection time out");
                    mConnectionController.setResolveResult(
                            ConnectionController.ResolveType.NFC_TOUCH_CONNECT, false);
                    showToast(R.string.host_strings_nfc_connect_failure_txt, Gravity.TOP);
                }
            }, AWAIT_INITIATE_CONNECT_DURATION_SECONDS, connectAddr, connectName)
                    .execute(ProfilesController.Profile.A2DP,
                             ProfilesController.Profile.HEADSET);
        }
        catch (RejectedExecutionException e) {
            HostAppLog.d(LOG_TAG, "resolveNfcToConnect() AsyncTask exception: " + e.getMessage());
            throw e;
        }
    }

    /**
     * Runs synchronously with no waiting: the accessory is asked to disconnect, both profiles are
     * dropped, and success is reported at once. Two toasts are then queued one after the other.
     */
    private void resolveNfcToDisconnect() {
        mAccessory.post(new DisconnectRequest());
        mProfilesController.disconnectProfile(ProfilesController.Profile.A2DP);
        mProfilesController.disconnectProfile(ProfilesController.Profile.HEADSET);
        mConnectionController.setResolveResult(ConnectionController.ResolveType.NFC_TOUCH_DISCONNECT, true);
        showToast(R.string.host_strings_nfc_disconnect_txt, Gravity.TOP);
        showToast(R.string.host_strings_nfc_disconnected_txt, Gravity.TOP, mAccessory.getName());
    }

    @Override
    public void requestBluetoothEnable() {
        // Asks the platform default Bluetooth adapter to turn on; the result arrives through
        // onBluetoothEnabled.
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        bluetooth.enable();
    }

    /**
     * Does anything only when the controller's reconnecting-message flag is set; the flag is
     * cleared on success and on failure, so the reconnect toasts follow at most one adapter enable
     * per time the flag is set.
     */
    @Override
    public void onBluetoothEnabled() {
        try {
            if (mConnectionController.isReconnectingMessageEnabled()) {
                new ResolverTask(mContext,
                                 new ResolverTask.Callback() {
                                     @Override
                                     public void onResolving() {
                                         showToast(R.string.host_strings_bluetooth_turned_on_toast_txt);
                                         showToast(R.string.host_strings_reconnecting_toast_txt);
                                     }

                                     @Override
                                     public void onResolved() {
                                         showToast(R.string.host_strings_complete_connection_toast_txt);
                                         mConnectionController.setReconnectingMessageEnabled(
                                                 false);
                                     }

                                     @Override
                                     public void onResolveFailed() {
                                         showToast(R.string.host_strings_reconnection_failure_toast_txt);
                                         mConnectionController.setReconnectingMessageEnabled(
                                                 false);
                                     }
                                 },
                                 AWAIT_INITIATE_CONNECT_DURATION_SECONDS)
                        .execute(ProfilesController.Profile.A2DP,
                                 ProfilesController.Profile.HEADSET);
            }
        }
        catch (RejectedExecutionException e) {
            HostAppLog.d(LOG_TAG, "onBluetoothEnabled() AsyncTask exception: " + e.getMessage());
            throw e;
        }
    }

    @Override
    public void onBluetoothDisabled() {
        // no op
    }

    /**
     * Rules: with primary connection on, CONNECTED needs the accessory link plus both profiles;
     * with it off, both profiles are enough. DISCONNECTED needs all three links down. Any other
     * mix starts the incomplete wait, and the state is left as it was meanwhile. Example: primary
     * on, accessory and A2DP connected, HEADSET disconnected: neither test passes, so
     * awaitIncompleteConnectionFixed runs.
     */
    private void updateConnectionState() {
        if (mConnectionController.isPrimaryConnectionEnabled()) {
            if (hasPrimaryConnection()) {
                mConnectionController.setConnectionState(
                        ConnectionController.ConnectionState.CONNECTED);
            } else if (isDisconnected()) {
                mConnectionController.setConnectionState(
                        ConnectionController.ConnectionState.DISCONNECTED);
            } else {
                awaitIncompleteConnectionFixed();
            }
        } else {
            if (hasSecondaryConnection()) {
                mConnectionController.setConnectionState(
                        ConnectionController.ConnectionState.CONNECTED);
            } else if (isDisconnected()) {
                mConnectionController.setConnectionState(
                        ConnectionController.ConnectionState.DISCONNECTED);
            } else {
                awaitIncompleteConnectionFixed();
            }
        }
    }

    /**
     * True only when the last accessory is connected and both profiles are CONNECTED.
     */
    private boolean hasPrimaryConnection() {
        Accessory lastAccessory = mAccessoryController.getLastAccessory();
        return lastAccessory.isConnected() && hasSecondaryConnection();

    }

    /**
     * Only the exact CONNECTED state counts, so a profile that is still CONNECTING makes this
     * false.
     */
    private boolean hasSecondaryConnection() {
        return mProfilesController.getProfileConnectionState(ProfilesController.Profile.A2DP)
                == ProfilesController.ConnectionState.CONNECTED
                && mProfilesController.getProfileConnectionState(ProfilesController.Profile.HEADSET)
                == ProfilesController.ConnectionState.CONNECTED;
    }

    /**
     * Any profile state other than CONNECTED, CONNECTING included, counts as down here, so it does
     * not block the DISCONNECTED result.
     */
    private boolean isDisconnected() {
        Accessory lastAccessory = mAccessoryController.getLastAccessory();
        return !lastAccessory.isConnected()
                && mProfilesController.getProfileConnectionState(ProfilesController.Profile.A2DP)
                != ProfilesController.ConnectionState.CONNECTED
                && mProfilesController.getProfileConnectionState(ProfilesController.Profile.HEADSET)
                != ProfilesController.ConnectionState.CONNECTED;
    }

    /**
     * Long toast at the default position.
     */
    private void showToast(int stringId) {
        Toast.makeText(mContext, stringId, Toast.LENGTH_LONG).show();
    }

    /**
     * Formats the string with formatArgs, then places the toast at the given gravity, with no
     * horizontal offset and the toast_offset dimension as the vertical offset.
     */
    private void showToast(int stringId, int gravity, Object... formatArgs) {
        String text = mContext.getString(stringId, formatArgs);
        Toast toast = Toast.makeText(mContext, text, Toast.LENGTH_LONG);
        toast.setGravity(gravity, 0,
                         mContext.getResources().getDimensionPixelSize(R.dimen.toast_offset));
        toast.show();
    }

    /**
     * Waits on a worker thread for the controller state to become anything other than
     * INCOMPLETE_CONNECTION. It yields true if that happens within the timeout and false on
     * timeout or interrupt, then hands the result to the callback on the main thread.
     */
    private static class AwaitFixedConnectionTask extends AsyncTask<Void, Void, Boolean> {

        private Context mContext;
        private Callback mCallback;
        private int mAwaitDuration;

        public interface Callback {
            void onConnectionFixed(boolean isFixed);
        }

        public AwaitFixedConnectionTask(Context context, Callback callback, int awaitSeconds) {
            mContext = context;
            mCallback = callback;
            mAwaitDuration = awaitSeconds;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            HostAppLog.d(LOG_TAG, "AwaitFixedConnectionTask#doInBackground() start");
            // The class is static and has no outer instance, so the controller is looked up
            // through Feature.get.
            final ConnectionController connectionController
                    = (ConnectionController) Feature.get(
                            "hostapp_feature_connection", mContext);
            // A count of one means the first matching state change releases the wait.
            final CountDownLatch latch = new CountDownLatch(1);

            ConnectionController.ConnectionStateChangeListener listener
                    = new ConnectionController.ConnectionStateChangeListener() {
                @Override
                public void onConnectionStateChange(
                        com.velnenor.hostapp.xer10.connection.ConnectionController.ConnectionState oldState,
                        com.velnenor.hostapp.xer10.connection.ConnectionController.ConnectionState currentState) {
                    // Any other state counts, DISCONNECTED included, so true means the state moved
                    // away from incomplete, not that it is connected.
                    if (currentState != ConnectionController.ConnectionState.INCOMPLETE_CONNECTION) {
                        latch.countDown();
                    }
                }
            };
            // Registered before awaiting so a change during the wait is caught; a change made
            // before registration is not seen.
            connectionController.registerConnectionChangedListener(listener);
            try {
                boolean connectionFixed = latch.await(mAwaitDuration, TimeUnit.SECONDS);
                HostAppLog.d(LOG_TAG, "AwaitFixedConnectionTask#doInBackground() end: " + connectionFixed);
                return connectionFixed;
            } catch (InterruptedException e) {
                HostAppLog.d(LOG_TAG, "AwaitFixedConnectionTask#doInBackground() end: false");
                return false;
            } finally {
                // Unregistered on every exit path so the listener does not outlive the task.
                connectionController.unregisterConnectionChangedListener(listener);
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            mCallback.onConnectionFixed(aBoolean);
        }
    }

    /**
     * Starts a wait only if none is running and the fixed flag is false. The callback sets the
     * flag to true, so the updateConnectionState call it makes cannot start another wait. Example:
     * the links stay mixed for 3 seconds, the state becomes INCOMPLETE_CONNECTION, the flag is
     * set, and the mixed state stays until an accessory, profile or mode event clears the flag.
     */
    private void awaitIncompleteConnectionFixed() {
        if ((mAwaitTask == null || mAwaitTask.getStatus() != AsyncTask.Status.RUNNING)
                && !mConnectionController.isIncompleteConnectionFixed()) {
            mConnectionController.setIncompleteConnectionFixed(false);
            try {
                mAwaitTask = new AwaitFixedConnectionTask(mContext, new AwaitFixedConnectionTask.Callback() {
                    @Override
                    public void onConnectionFixed(boolean isFixed) {
                        // A true result means the state already left INCOMPLETE_CONNECTION by
                        // itself, so it is not overwritten.
                        if (!isFixed) {
                            mConnectionController.setConnectionState(
                                    ConnectionController.ConnectionState.INCOMPLETE_CONNECTION);
                        }
                        mConnectionController.setIncompleteConnectionFixed(true);
                        updateConnectionState();
                    }
                }, AWAIT_INCOMPLETE_CONNECTION_FIXED_DURATION_SECONDS);
                mAwaitTask.execute();
            }
            catch (RejectedExecutionException e) {
                HostAppLog.d(LOG_TAG, "awaitIncompleteConnectionFixed() AsyncTask exception: " + e.getMessage());
                throw e;
            }
        }
    }

    /**
     * Takes the profiles to check as its execute() arguments. With primary connection on, it first
     * makes sure the accessory is up, either a new NFC device or the last one. It then connects
     * any listed profile that is down and waits for CONNECTED, with the callback getting the
     * outcome on the main thread.
     */
    private static class ResolverTask extends AsyncTask<ProfilesController.Profile, Void, Boolean> {

        private Context mContext;
        private Callback mCallback;
        private int mAwaitDuration;
        private ConnectionController mConnectionController;
        private AccessoryController mAccessoryController;
        private ProfilesController mProfilesController;
        private String mAddress;
        private String mName;

        public interface Callback {
            void onResolving();

            void onResolved();

            void onResolveFailed();
        }

        /**
         * All controllers are looked up through Feature.get; the three-argument constructor leaves
         * the address and name null, which turns off the NFC branches.
         */
        public ResolverTask(Context context, ResolverTask.Callback callback, int awaitSeconds,
                String connectAddr, String connectName) {
            mContext = context;
            mAccessoryController = (AccessoryController) Feature.get(
                    "hdl_feature_accessory", mContext);
            mConnectionController = (ConnectionController) Feature.get(
                    "hostapp_feature_connection", mContext);
            mProfilesController = (ProfilesController) Feature.get(
                    "hdl_feature_profiles", mContext);
            mCallback = callback;
            mAwaitDuration = awaitSeconds;
            mAddress = connectAddr;
            mName = connectName;
        }

        public ResolverTask(Context context, ResolverTask.Callback callback, int awaitSeconds) {
            this(context, callback, awaitSeconds, null, null);
        }

        @Override
        protected Boolean doInBackground(ProfilesController.Profile... params) {
            HostAppLog.d(LOG_TAG, "ResolverTask#doInBackground start");
            boolean needToWait = false;
            boolean needResolveNotification = false;

            // When primary connection is off, the accessory step is skipped entirely and only the
            // listed profiles are handled.
            if (mConnectionController.isPrimaryConnectionEnabled()) {
                Accessory lastUsedAccessory = mAccessoryController.getLastAccessory();
                AccessoryAddress address = lastUsedAccessory.getAddress();
                // An NFC address that differs from the last accessory's, or a last accessory with
                // no address, is treated as a new device. The touch is handed to the controller,
                // and the task waits for a new-accessory event; a timeout ends the task with false
                // before any profile is touched.
                if (mAddress != null && (address == null || !address.toString().equals(mAddress))) {
                    needToWait = true;
                    notifyResolving();
                    needResolveNotification = true;
                    mAccessoryController.onAccessoryNfcTouch(mAddress, mName);
                    if (!awaitNewDeviceBonded()) {
                        HostAppLog.d(LOG_TAG, "ResolverTask#doInBackground end: false");
                        return false;
                    }
                } else if (!lastUsedAccessory.isConnected()) {
                    needToWait = true;
                    if (mAddress != null && mName != null) {
                        mAccessoryController.onAccessoryNfcTouch(mAddress, mName);
                    } else if (address != null) {
                        mAccessoryController.connect(address.toString());
                    }
                }
            }

            // Only DISCONNECTED or DISCONNECTING profiles get connectProfile and force a wait;
            // CONNECTING or CONNECTED ones are left alone.
            for (ProfilesController.Profile profile : params) {
                ProfilesController.ConnectionState state =
                        mProfilesController.getProfileConnectionState(profile);
                switch (state) {
                    case DISCONNECTED:
                    case DISCONNECTING:
                        needToWait = true;
                        mProfilesController.connectProfile(profile);
                        break;
                    default:
                        break;
                }
            }

            // needResolveNotification stops onResolving from firing twice after the new-device
            // branch. If nothing had to be started, the task succeeds without the resolving
            // callback.
            if (needToWait) {
                if (!needResolveNotification) {
                    notifyResolving();
                }
                boolean result = awaitConnected();
                HostAppLog.d(LOG_TAG, "ResolverTask#doInBackground end: " + result);
                return result;
            } else {
                HostAppLog.d(LOG_TAG, "ResolverTask#doInBackground end: true");
                return true;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Both constructors accept any callback, so a null one is skipped here and in
            // notifyResolving.
            if (mCallback != null) {
                if (result) {
                    mCallback.onResolved();
                } else {
                    mCallback.onResolveFailed();
                }
            }
        }

        /**
         * doInBackground runs off the main thread, while the callbacks show toasts, so onResolving
         * is posted to the main looper.
         */
        private void notifyResolving() {
            if (mCallback != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onResolving();
                    }
                });
            }
        }

        /**
         * Waits up to the task timeout for the accessory controller to report a new accessory; any
         * such event releases the latch, since the address is not checked here.
         */
        private boolean awaitNewDeviceBonded() {
            AccessoryController accessoryController = (AccessoryController) Feature
                    .get("hdl_feature_accessory", mContext);
            final CountDownLatch latch = new CountDownLatch(1);

            AccessoryListener<Command> accessoryListener = new AccessoryListener<Command>() {
                @Override
                public void onNewAccessory(Accessory<Command> accessory) {
                    latch.countDown();
                }
            };

            accessoryController.registerAccessoryListener(accessoryListener);

            try {
                return latch.await(mAwaitDuration, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                return false;
            } finally {
                accessoryController.unregisterAccessoryListener(accessoryListener);
            }
        }

        private boolean awaitConnected() {
            final ConnectionController connectionController
                    = (ConnectionController) Feature.get(
                    "hostapp_feature_connection", mContext);

            // The latch only counts later changes, so an already CONNECTED state returns at once
            // instead of waiting out the timeout.
            if (connectionController.getConnectionState()
                    == ConnectionController.ConnectionState.CONNECTED) {
                return true;
            }

            final CountDownLatch latch = new CountDownLatch(1);

            ConnectionController.ConnectionStateChangeListener listener
                    = new ConnectionController.ConnectionStateChangeListener() {
                @Override
                public void onConnectionStateChange(
                        com.velnenor.hostapp.xer10.connection.ConnectionController.ConnectionState oldState,
                        com.velnenor.hostapp.xer10.connection.ConnectionController.ConnectionState currentState) {
                    // Only CONNECTED releases the latch; INCOMPLETE_CONNECTION or DISCONNECTED
                    // keep waiting until the timeout returns false.
                    if (currentState
                            == ConnectionController.ConnectionState.CONNECTED) {
                        latch.countDown();
                    }
                }
            };
            connectionController.registerConnectionChangedListener(listener);
            try {
                return latch.await(mAwaitDuration, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                return false;
            } finally {
                // Unregistered on success, timeout and interrupt alike, so no listener is left
                // behind on the controller.
                connectionController.unregisterConnectionChangedListener(listener);
            }
        }
    }
}
