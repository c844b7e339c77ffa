package com.velnenor.hostapp.xer10.features.bridge;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;

import com.velnenor.hdl.core.accessory.Accessory;
import com.velnenor.hdl.core.accessory.AccessoryAddress;
import com.velnenor.hdl.core.accessory.AccessoryController;
import com.velnenor.hdl.core.accessory.AccessoryListener;
import com.velnenor.hdl.core.feature.AccessoryFeatureBridge;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hostapp.xer10.commands.Command;
import com.velnenor.profiles.ProfilesController;
import com.velnenor.profiles.ProfilesController.ConnectionState;
import com.velnenor.profiles.ProfilesController.Profile;
import com.velnenor.profiles.ProfilesController.ProfileRequestListener;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * Class for handling profiles-related features. This class works in orchestration with the
 * Profiles library. A set of requested supported Bluetooth profiles can be set,
 * which will trigger this bridge-class to initiate proxies for those profiles and listen to the
 * related onConnectionStateChange intents. A call from the Profiles library to a profile connect is
 * delegated to the wanted Bluetooth profiles, if the device is bonded to the profile.
 */
public class ProfilesFeatureBridge implements AccessoryFeatureBridge {

    private static final Class<ProfilesFeatureBridge> LOG_TAG = ProfilesFeatureBridge.class;

    private static final String METHOD_CONNECT = "connect";

    private static final String METHOD_DISCONNECT = "disconnect";

    private static final String METHOD_GET_PRIORITY = "getPriority";

    /**
     * A priority equal to this value marks the profile as not allowed to connect in
     * isAvailableProfile.
     */
    private static final int PRIORITY_OFF = 0;

    private Context mContext;

    private AccessoryController<Command> mAccessoryController;

    private ProfilesController mProfilesController;

    private EnumSet<Profile> mSupportedProfiles;

    private EnumSet<Profile> mRequestedProfiles;

    private List<Profile> mPendingConnections;

    private boolean mIsEnabled;

    private Accessory<Command> mAccessory;

    private Map<Profile, ProfileConnectionStateReceiver> mProfileReceivers;

    private Map<Profile, BluetoothProfile> mProfileProxies;

    private ExecutorService mExecutorService;

    private final Object mExecutorLock = new Object();

    /**
     * Task for validating that remembered and requested profiles are still valid, and to update
     * the set of supported profiles. Executed via executor service.
     */
    private static class UpdateProfilesTask
            extends AsyncTask<Profile, Void, EnumSet<Profile>> {

        /**
         * Upper bound in seconds for each proxy open; two new profiles can hold the single
         * executor thread for up to ten seconds.
         */
        private static final int SERVICE_CONNECTION_TIMEOUT_SECOND = 5;

        /**
         * Held weakly so a queued or running task does not keep the bridge alive.
         */
        private WeakReference<ProfilesFeatureBridge> mBridge;

        public UpdateProfilesTask(ProfilesFeatureBridge bridge) {
            mBridge = new WeakReference<ProfilesFeatureBridge>(bridge);
        }

        @Override
        protected EnumSet<Profile> doInBackground(Profile... profiles) {
            HostAppLog.d(LOG_TAG, "UpdateProfilesTask doInBackground start");
            HostAppLog.d(LOG_TAG, "doInBackground profiles:" + Arrays.toString(profiles));
            EnumSet<Profile> supportedProfiles = EnumSet.noneOf(Profile.class);

            // If the bridge has been collected the task does nothing and returns an empty set;
            // onPostExecute then skips the update as well.
            ProfilesFeatureBridge bridge = mBridge.get();
            if (bridge != null) {
                EnumSet<Profile> previouslySupportedProfiles = bridge.getSupportedProfiles();
                EnumSet<Profile> requestedProfiles = EnumSet.noneOf(Profile.class);
                Collections.addAll(requestedProfiles, profiles);

                // Check what to stop listening to
                for (Profile profile : previouslySupportedProfiles) {
                    if (!requestedProfiles.contains(profile)) {
                        bridge.stopListenProfileConnectionState(profile);
                        HostAppLog.d(LOG_TAG, "close profile proxy:" + profile);
                        closeProfileProxy(profile);
                    }
                }

                // Check what to start listening to
                for (Profile profile : requestedProfiles) {
                    // An already opened proxy is kept as is. The result is rebuilt only from the
                    // requested set, so profiles that failed to open or were dropped fall out of
                    // it.
                    if (previouslySupportedProfiles.contains(profile)) {
                        HostAppLog.d(LOG_TAG, "proxy already opened:" + profile);
                        supportedProfiles.add(profile);
                    } else {
                        HostAppLog.d(LOG_TAG, "open profile proxy:" + profile);
                        if (openProfileProxy(profile)) {
                            bridge.startListenProfileConnectionState(profile);
                            supportedProfiles.add(profile);
                        } else {
                            HostAppLog.w(LOG_TAG, "open profile proxy failed:" + profile);
                        }
                    }
                }
            }
            HostAppLog.d(LOG_TAG, "UpdateProfilesTask doInBackground end");
            return supportedProfiles;
        }

        @Override
        protected void onPostExecute(EnumSet<Profile> profiles) {
            super.onPostExecute(profiles);
            ProfilesFeatureBridge bridge = mBridge.get();
            if (bridge != null) {
                bridge.onSupportedProfilesUpdated(profiles);
                HostAppLog.d(LOG_TAG, "profiles:" + profiles);
            }
        }

        /**
         * Open Bluetooth profile proxy.
         *
         * @param profile must be valid
         * @return true if profile is opened
         */
        private boolean openProfileProxy(final Profile profile) {
            final ProfilesFeatureBridge bridge = mBridge.get();
            if (bridge != null) {
                Context context = bridge.mContext;
                BluetoothManager bluetoothManager
                        = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
                final BluetoothAdapter adapter = bluetoothManager.getAdapter();
                if (adapter != null) {
                    // A count of one is enough because a single onServiceConnected call carries
                    // the proxy this wait depends on.
                    final CountDownLatch latch = new CountDownLatch(1);
                    final boolean[] abandoned = new boolean[1];
                    BluetoothProfile.ServiceListener listener
                            = new BluetoothProfile.ServiceListener() {
                        @Override
                        public void onServiceConnected(int i, BluetoothProfile bluetoothProfile) {
                            synchronized (latch) {
                                if (abandoned[0]) {
                                    adapter.closeProfileProxy(i, bluetoothProfile);
                                    return;
                                }
                                bridge.mProfileProxies.put(profile, bluetoothProfile);
                                latch.countDown();
                            }
                        }

                        @Override
                        public void onServiceDisconnected(int i) {
                        }
                    };
                    // The proxy arrives asynchronously through the listener, so the latch below is
                    // what turns this into a synchronous open.
                    adapter.getProfileProxy(
                            context,
                            listener,
                            bridge.convertProfileToId(profile));
                    try {
                        // Blocks the executor thread for up to SERVICE_CONNECTION_TIMEOUT_SECOND
                        // seconds per newly opened profile. On timeout or interrupt the profile is
                        // left out of the supported set, and a later onServiceConnected closes
                        // its proxy.
                        if (latch.await(SERVICE_CONNECTION_TIMEOUT_SECOND, TimeUnit.SECONDS)) {
                            return true;
                        }
                    } catch (InterruptedException e) {
                        // handled below
                    }
                    synchronized (latch) {
                        abandoned[0] = true;
                        return latch.getCount() == 0;
                    }
                }
            }
            return false;
        }

        /**
         * Close Bluetooth profile proxy.
         *
         * @param profile the profile to close.
         */
        private void closeProfileProxy(final Profile profile) {
            ProfilesFeatureBridge bridge = mBridge.get();
            if (bridge != null) {
                Context context = bridge.mContext;
                BluetoothManager bluetoothManager
                        = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
                BluetoothAdapter adapter = bluetoothManager.getAdapter();
                if (adapter != null) {
                    adapter.closeProfileProxy(
                            bridge.convertProfileToId(profile),
                            bridge.mProfileProxies.get(profile));
                    bridge.mProfileProxies.remove(profile);
                }
            }
        }
    }

    /**
     * Constructor.
     *
     * @param context Context to access system service
     * @param accessoryController To be used to listen to new accessories
     * @param profilesController To be set if handslingFramework supports a requested profile
     */
    public ProfilesFeatureBridge(Context context,
            AccessoryController<Command> accessoryController,
            ProfilesController profilesController) {
        // The application context is kept so the long-lived receivers do not hold a shorter-lived
        // context.
        mContext = context.getApplicationContext();
        mAccessoryController = accessoryController;
        mProfilesController = profilesController;
        mSupportedProfiles = EnumSet.noneOf(Profile.class);
        mProfileReceivers = new ConcurrentHashMap<Profile, ProfileConnectionStateReceiver>();
        mProfileProxies = new HashMap<Profile, BluetoothProfile>();
        // Written from the executor thread and iterated from the main thread with removal during
        // iteration, hence a copy-on-write list.
        mPendingConnections = new CopyOnWriteArrayList<Profile>();
    }

    @Override
    public void enable() {
        HostAppLog.d(LOG_TAG, "enable");
        // Repeated enable calls are ignored, so receivers and listeners are registered only once.
        if (!mIsEnabled) {
            mIsEnabled = true;
            synchronized (mExecutorLock) {
                // A new single-thread executor on every enable. Update tasks and request runnables
                // therefore run one at a time, in the order they were submitted.
                mExecutorService = Executors.newSingleThreadExecutor();
            }
            setAccessory(mAccessoryController.getLastAccessory());
            mAccessoryController.registerAccessoryListener(mAccessoryListener);
            mProfilesController.registerProfileRequestListener(mProfileRequestListener);
            // Only A2DP and HEADSET are requested; convertProfileToId and the receiver constructor
            // throw for any other profile.
            setSupportProfiles(EnumSet.of(Profile.A2DP, Profile.HEADSET));
            mContext.registerReceiver(
                    mReceiver,
                    new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        }
    }

    @Override
    public void disable() {
        HostAppLog.d(LOG_TAG, "disable");
        if (mIsEnabled) {
            mIsEnabled = false;
            mAccessoryController.unregisterAccessoryListener(mAccessoryListener);
            mProfilesController.unregisterProfileRequestListener(mProfileRequestListener);
            // Requesting an empty set queues a task that closes every proxy and unregisters every
            // profile receiver. It is only queued while Bluetooth is on.
            setSupportProfiles(EnumSet.noneOf(Profile.class));
            mContext.unregisterReceiver(mReceiver);
            synchronized (mExecutorLock) {
                if (mExecutorService != null) {
                    // The executor is captured locally so the shutdown runnable stops this
                    // executor even if a later enable replaces mExecutorService before it runs.
                    final ExecutorService executorService = mExecutorService;
                    // Shutdown is posted as a task rather than called directly, so it runs after
                    // the release task queued just above.
                    this.postToExecutor(new Runnable() {
                        @Override
                        public void run() {
                            executorService.shutdown();
                        }
                    });
                }
            }
        }
    }

    /**
     * Get currently supported Bluetooth profiles. A profile will be supported as long as it is
     * requested, and it has not timed out while requesting it.
     *
     * @return a set of currently supported Bluetooth profiles
     */
    private EnumSet<Profile> getSupportedProfiles() {
        // Returns a copy so the background task iterates a snapshot while the main thread may
        // replace the field.
        return mSupportedProfiles.clone();
    }

    /**
     * Set Bluetooth profiles to request.
     *
     * @param requestedProfiles the profiles to request
     */
    private void setSupportProfiles(final EnumSet<Profile> requestedProfiles) {
        // Stored even when Bluetooth is off, so setupProfiles can reuse it once the adapter
        // reports STATE_ON.
        mRequestedProfiles = requestedProfiles;
        if (isBluetoothEnabled()) {
            try {
                new UpdateProfilesTask(this)
                        .executeOnExecutor(mExecutorService,
                                requestedProfiles.toArray(new Profile[requestedProfiles.size()]));
            } catch (RejectedExecutionException e) {
                HostAppLog.d(LOG_TAG, "setSupportProfiles() AsyncTask exception: "
                        + e.getMessage());
                // Rethrown after logging, so a rejected submission still reaches the caller.
                throw e;
            }
        }
    }

    /**
     * Set current accessory to be related to the requests.
     *
     * @param accessory accessory for requested profiles
     */
    private void setAccessory(final Accessory<Command> accessory) {
        mAccessory = accessory;
    }

    /**
     * Start listening to current connection state of a specific profile.
     *
     * @param profile the profile to start listening to
     */
    private void startListenProfileConnectionState(Profile profile) {
        ProfileConnectionStateReceiver receiver
                = new ProfileConnectionStateReceiver(
                mContext,
                this,
                mProfilesController,
                profile,
                mAccessoryController);
        mContext.registerReceiver(receiver, receiver.getIntentFilter());
        mProfileReceivers.put(profile, receiver);
    }

    /**
     * Stop listening to current connection state of a specific profile.
     *
     * @param profile the profile to stop listening to
     */
    private void stopListenProfileConnectionState(Profile profile) {
        ProfileConnectionStateReceiver receiver = mProfileReceivers.get(profile);
        if (receiver != null) {
            // Unregistered before the map entry is removed, so a receiver is never left registered
            // without being tracked.
            mContext.unregisterReceiver(mProfileReceivers.get(profile));
            mProfileReceivers.remove(profile);

            // Profile disconnected so handsling framework state must be updated as it is listening
            // to the states of profiles
            mProfilesController.setProfileConnectionState(
                    profile, ConnectionState.DISCONNECTED);
        }
    }

    /**
     * Maps to the platform profile ids used by getProfileProxy and closeProfileProxy; any other
     * profile throws.
     */
    private int convertProfileToId(Profile profile) {
        switch (profile) {
            case A2DP:
                return BluetoothProfile.A2DP;
            case HEADSET:
                return BluetoothProfile.HEADSET;
            default:
                throw new RuntimeException("Unsupported profile:" + profile);
        }
    }

    /**
     * Get the remote device for a specific accessory address.
     *
     * @return Remote device
     */
    private BluetoothDevice getRemoteDevice() {
        BluetoothManager bluetoothManager =
                (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = bluetoothManager.getAdapter();
        // Null when there is no accessory or it has no address, which makes every connect,
        // disconnect and availability check a no-op.
        AccessoryAddress address = (mAccessory != null) ? mAccessory.getAddress() : null;
        return (adapter != null && address != null)
                ? adapter.getRemoteDevice(address.toString())
                : null;
    }

    /**
     * Get the proxy for a specific profile.
     *
     * @return BluetoothProfile proxy
     */
    private BluetoothProfile getProfileProxy(Profile profile) {
        return mProfileProxies.get(profile);
    }

    /**
     * Call the BT profile's connect-method through reflection.
     *
     * @param profToConnect the profile to connect to
     */
    private void invokeConnect(Profile profToConnect) {
        BluetoothProfile proxy = mProfileProxies.get(profToConnect);
        BluetoothDevice bluetoothDevice = getRemoteDevice();
        if (proxy != null && bluetoothDevice != null) {
            try {
                // connect and disconnect are not part of the public BluetoothProfile interface, so
                // they are looked up on the runtime proxy class by name with a BluetoothDevice
                // parameter. Failures are only logged.
                Method connect = proxy.getClass().getMethod(
                        METHOD_CONNECT, new Class[] { BluetoothDevice.class });
                connect.invoke(proxy, bluetoothDevice);
            } catch (IllegalAccessException e) {
                HostAppLog.e(LOG_TAG, "connect failed", e);
            } catch (InvocationTargetException e) {
                HostAppLog.e(LOG_TAG, "connect failed", e);
            } catch (NoSuchMethodException e) {
                HostAppLog.e(LOG_TAG, "connect failed", e);
            }
        }
    }

    /**
     * Call the BT profile's disconnect-method through reflection.
     *
     * @param profToDisconnect the profile to disconnect from
     */
    private void invokeDisconnect(Profile profToDisconnect) {
        BluetoothProfile proxy = mProfileProxies.get(profToDisconnect);
        BluetoothDevice bluetoothDevice = getRemoteDevice();
        if (proxy != null && bluetoothDevice != null) {
            try {
                Method connect = proxy.getClass().getMethod(
                        METHOD_DISCONNECT,
                        new Class[] { BluetoothDevice.class });
                connect.invoke(proxy, bluetoothDevice);
            } catch (IllegalAccessException e) {
                HostAppLog.d(LOG_TAG, "disconnect failed", e);
            } catch (InvocationTargetException e) {
                HostAppLog.d(LOG_TAG, "disconnect failed", e);
            } catch (NoSuchMethodException e) {
                HostAppLog.d(LOG_TAG, "disconnect failed", e);
            }
        }
    }

    /**
     * Check whether attempting to connect/disconnect using class is valid or not. A profile is
     * valid if:
     *  - The accessory is bonded
     *  - the profile was supported during setupProfiles
     *  - connection enabled on accessory from profile priority
     *
     * @param profile the profile to check
     * @return true if profile is correctly opened on accessory
     */
    private boolean isAvailableProfile(Profile profile) {
        // A missing device or adapter means unavailable, which sends connect requests to the
        // pending list.
        BluetoothDevice bluetoothDevice = getRemoteDevice();
        HostAppLog.d(LOG_TAG, "bluetoothDevice:" + bluetoothDevice);
        if (bluetoothDevice != null) {
            HostAppLog.d(LOG_TAG, "bonded:" + (bluetoothDevice.getBondState()
                    == BluetoothDevice.BOND_BONDED));
            HostAppLog.d(LOG_TAG, "requested:" + mRequestedProfiles.contains(profile));
            HostAppLog.d(LOG_TAG, "contains:" + mSupportedProfiles.contains(profile));
            HostAppLog.d(LOG_TAG, "priority on:" + (getPriority(profile) != PRIORITY_OFF));

            // The Bluetooth device must be bonded
            return bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED
                    // The profile must be supported
                    && mSupportedProfiles.contains(profile)
                    // If priority for this profile on this device = 0,
                    // then we should not connect
                    && getPriority(profile) != PRIORITY_OFF;
        } else {
            return false;
        }
    }

    /**
     * Check if Bluetooth is enabled.
     *
     * @return true if Bluetooth is enabled
     */
    private boolean isBluetoothEnabled() {
        BluetoothManager bluetoothManager
                = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = bluetoothManager.getAdapter();
        return (adapter != null && adapter.isEnabled());
    }

    /**
     * Check if profile is connected or connecting. If not, it can be connected to.
     *
     * @param profile the profile to check
     * @return true if profile is disconnected or disconnecting
     */
    private boolean isNotConnecting(Profile profile) {
        ConnectionState currentState = mProfilesController.getProfileConnectionState(profile);
        // Any state other than CONNECTED or CONNECTING allows a new connect.
        return currentState != ConnectionState.CONNECTED
                && currentState != ConnectionState.CONNECTING;
    }

    /**
     * Check if profile is disconnected or disconnecting. If not, it can be disconnected from.
     *
     * @param profile the profile to check
     * @return true if profile is connected or connecting
     */
    private boolean isNotDisconnecting(Profile profile) {
        ConnectionState currentState = mProfilesController.getProfileConnectionState(profile);
        // Any state other than DISCONNECTED or DISCONNECTING allows a disconnect.
        return currentState != ConnectionState.DISCONNECTED
                && currentState != ConnectionState.DISCONNECTING;
    }

    /**
     * Listener interface for handling incoming accessories.
     */
    private final AccessoryListener<Command> mAccessoryListener
            = new AccessoryListener<Command>() {
        @Override
        public void onNewAccessory(Accessory<Command> accessory) {
                setAccessory(accessory);
                if (isBluetoothEnabled()) {
                    setupProfiles();
                }
                // Existing receivers refetch the state because the remote device now resolves to
                // the new accessory's address.
                for (ProfileConnectionStateReceiver receiver : mProfileReceivers.values()) {
                    receiver.fetchProfileConnectionState();
                }
        }
    };

    /**
     * Interface for handling profile connection requests.
     */
    private final ProfileRequestListener mProfileRequestListener = new ProfileRequestListener() {
        @Override
        public void onConnectProfileRequest(final Profile profile) {
            HostAppLog.d(LOG_TAG,
                    "onConnectProfileRequest profile:" + profile);
            postToExecutor(new Runnable() {
                @Override
                public void run() {
                    // Runs on the executor so it is ordered after any queued profile update.
                    if (isAvailableProfile(profile) && isNotConnecting(profile)) {
                        invokeConnect(profile);
                    } else {
                        HostAppLog.d(LOG_TAG, "profile:"
                                + String.valueOf(profile)
                                + " is not available");
                        // The pending list never holds a profile twice; it is retried after the
                        // setupProfiles run below completes.
                        if (!mPendingConnections.contains(profile)) {
                            mPendingConnections.add(profile);
                        }
                        // Only set up profiles if Bluetooth is enabled
                        if (isBluetoothEnabled()) {
                            setupProfiles();
                        }
                    }
                }
            });
        }

        @Override
        public void onDisconnectProfileRequest(final Profile profile) {
            HostAppLog.d(LOG_TAG,
                    "onDisconnectProfileRequest profile:" + profile);
            postToExecutor(new Runnable() {
                @Override
                public void run() {
                    // A disconnect request cancels a pending connect for the same profile, so a
                    // later profile update will not connect it.
                    if ((mPendingConnections.contains(profile))) {
                        mPendingConnections.remove(profile);
                    }
                    if (isAvailableProfile(profile) && isNotDisconnecting(profile)) {
                        invokeDisconnect(profile);
                    } else {
                        HostAppLog.d(LOG_TAG, "profile:"
                                + String.valueOf(profile)
                                + " is not available");
                    }
                }
            });
        }
    };

    /**
     * Called from onPostExecute after every update. It replaces the supported set, then retries
     * connect requests that were queued while their profile was unavailable.
     */
    private void onSupportedProfilesUpdated(EnumSet<Profile> profiles) {
        mSupportedProfiles = profiles;
        // mPendingConnections is a CopyOnWriteArrayList, so this loop walks a snapshot and the
        // remove inside it cannot throw ConcurrentModificationException.
        for (Profile p : mPendingConnections) {
            if (isAvailableProfile(p)) {
                invokeConnect(p);
                mPendingConnections.remove(p);
            }
        }
    }
    /**
     * Update profiles handling requested profiles.
     */
    private void setupProfiles() {
        synchronized (mExecutorLock) {
            // Null before the first enable; the request is then skipped without error.
            if (mExecutorService != null) {
                try {
                    new UpdateProfilesTask(this)
                            .executeOnExecutor(mExecutorService,
                                    mRequestedProfiles.toArray(
                                            new Profile[mRequestedProfiles.size()]));
                } catch (RejectedExecutionException e) {
                    HostAppLog.d(LOG_TAG, "setupProfiles() AsyncTask exception: "
                            + e.getMessage());
                    throw e;
                }
            }
        }
    }

    /**
     * Clean up all profiles, when Bluetooth is turned off.
     */
    private void releaseProfiles() {
        synchronized (mExecutorLock) {
            if (mExecutorService != null) {
                try {
                    new UpdateProfilesTask(this)
                            .executeOnExecutor(mExecutorService,
                                    new Profile[0]);
                } catch (RejectedExecutionException e) {
                    HostAppLog.d(LOG_TAG, "releaseProfiles() AsyncTask exception: "
                            + e.getMessage());
                    throw e;
                }
            }
        }
    }

    /**
     * Broadcast receiver for Bluetooth state changes. Sets up profiles when Bluetooth is turned
     * on and releases them otherwise.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(
                        BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.ERROR);
                // Any state other than STATE_ON, including the turning-on and turning-off states
                // and a missing extra, releases the profiles.
                switch (state) {
                    case BluetoothAdapter.STATE_ON:
                        setupProfiles();
                        break;
                    default:
                        releaseProfiles();
                        break;
                }
            }
        }
    };

    /**
     * One instance per listened profile. It mirrors that profile's platform connection state into
     * the profiles controller for the last accessory only.
     */
    private static class ProfileConnectionStateReceiver extends BroadcastReceiver {

        private final WeakReference<ProfilesFeatureBridge> mBridge;

        private final WeakReference<ProfilesController> mController;

        private final Profile mProfile;

        private final String mAction;
        private AccessoryController<Command> mAccessoryController;

        public ProfileConnectionStateReceiver(Context context,
                ProfilesFeatureBridge bridge,
                ProfilesController controller,
                Profile profile,
                AccessoryController<Command> accessoryController) {
            // Bridge and controller are held weakly; if either is collected, fetches and state
            // updates become no-ops.
            mBridge = new WeakReference<ProfilesFeatureBridge>(bridge);
            mController = new WeakReference<ProfilesController>(controller);
            mProfile = profile;
            mAccessoryController = accessoryController;
            switch (profile) {
                case A2DP:
                    mAction = BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED;
                    break;
                case HEADSET:
                    mAction = BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED;
                    break;
                default:
                    throw new RuntimeException("Unsupported profile:" + profile);
            }
            // Fetched at construction so the controller gets the current state without waiting for
            // the first broadcast. This needs the proxy to be in mProfileProxies already, which
            // openProfileProxy ensures before listening starts.
            fetchProfileConnectionState();
        }

        public IntentFilter getIntentFilter() {
            IntentFilter filter = new IntentFilter();
            // Adapter state is also received here so the profile is marked DISCONNECTED when
            // Bluetooth turns off, where no profile broadcast may follow.
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(mAction);
            return filter;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                handleBluetoothStateChanged(intent);
            } else {
                handleProfileStateChanged(intent);
            }
        }

        private void handleBluetoothStateChanged(Intent intent) {
            // A missing extra defaults to STATE_OFF and is treated as Bluetooth off.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
            switch (state) {
                case BluetoothAdapter.STATE_OFF:
                    setProfileConnectionState(ConnectionState.DISCONNECTED);
                    break;
                default:
                    break;
            }
        }

        private void handleProfileStateChanged(Intent intent) {
            int connectionState = intent.getIntExtra(
                    BluetoothProfile.EXTRA_STATE,
                    BluetoothProfile.STATE_DISCONNECTED);
            BluetoothDevice bluetoothDevice = intent.getParcelableExtra(
                    BluetoothDevice.EXTRA_DEVICE);
            if (bluetoothDevice != null) {
                String deviceAddress = bluetoothDevice.getAddress();
                // Matched against the controller's last accessory, not the bridge's mAccessory;
                // broadcasts for any other device are ignored.
                Accessory<Command> lastAccessory = mAccessoryController.getLastAccessory();
                AccessoryAddress accAddress =
                        (lastAccessory != null) ? lastAccessory.getAddress() : null;
                if (accAddress != null
                        && deviceAddress != null
                        && deviceAddress.equals(accAddress.toString())) {
                    HostAppLog.d(LOG_TAG, "mProfile:" + mProfile + " state:" + connectionState);
                    switch (connectionState) {
                        case BluetoothProfile.STATE_DISCONNECTED:
                            setProfileConnectionState(ConnectionState.DISCONNECTED);
                            break;
                        case BluetoothProfile.STATE_CONNECTING:
                            setProfileConnectionState(ConnectionState.CONNECTING);
                            break;
                        case BluetoothProfile.STATE_CONNECTED:
                            setProfileConnectionState(ConnectionState.CONNECTED);
                            break;
                        case BluetoothProfile.STATE_DISCONNECTING:
                            setProfileConnectionState(ConnectionState.DISCONNECTING);
                            break;
                        // Unknown platform states leave the controller state unchanged.
                        default:
                            break;
                    }
                }
            }
        }

        /**
         * Does nothing until both a proxy for this profile and a remote device for the current
         * accessory exist.
         */
        private void fetchProfileConnectionState() {
            ProfilesFeatureBridge bridge = mBridge.get();
            if (bridge != null) {
                BluetoothProfile profileProxy = bridge.getProfileProxy(mProfile);
                BluetoothDevice bluetoothDevice = bridge.getRemoteDevice();
                if (profileProxy != null && bluetoothDevice != null) {
                    int connectionState = profileProxy.getConnectionState(bluetoothDevice);
                    switch (connectionState) {
                        case BluetoothProfile.STATE_DISCONNECTED:
                            setProfileConnectionState(ConnectionState.DISCONNECTED);
                            break;
                        case BluetoothProfile.STATE_CONNECTING:
                            setProfileConnectionState(ConnectionState.CONNECTING);
                            break;
                        case BluetoothProfile.STATE_CONNECTED:
                            setProfileConnectionState(ConnectionState.CONNECTED);
                            break;
                        case BluetoothProfile.STATE_DISCONNECTING:
                            setProfileConnectionState(ConnectionState.DISCONNECTING);
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        /**
         * Keep track of profile connection state. As Bluetooth profiles can differ from how the
         * profiles are handled in the profiles state machine in HandslingFramework.
         *
         * @param connectionState the new connection state
         */
        private void setProfileConnectionState(ConnectionState connectionState) {
            ProfilesController profilesController = mController.get();
            if (profilesController != null) {
                profilesController.setProfileConnectionState(mProfile, connectionState);
            }
        }
    }

    /**
     * Post a runnable to executor service.
     *
     * @param runnable runnable to post
     */
    private void postToExecutor(Runnable runnable) {
        synchronized (mExecutorLock) {
            // Runnables posted before the first enable are dropped silently.
            if (mExecutorService != null) {
                mExecutorService.submit(runnable);
            }
        }
    }

    /**
     * Get priority for BluetoothProfile on accessory, can connect using profile iff this is not
     * PRIORITY_OFF. The value returned is always set to allowed (1).
     *
     * @param profile the profile to get priority for
     * @return the priority for the given BluetoothProfile
     */
    private int getPriority(Profile profile) {
        return 1;
    }
}
