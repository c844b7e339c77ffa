/*
 * Runs the background service that ties one Bluetooth accessory to the app's feature controllers:
 * onCreate fetches each controller from the Feature registry and wraps it in a bridge. Some
 * bridges are enabled at once, others only while the accessory is connected, through
 * enableFeatures and disableFeatures driven by the accessory callbacks. Static helpers start the
 * service with an action, connect or disconnect the stored accessory, or unpair and reset it.
 * Intents are read in onStartCommand to connect by address or pass NFC touch requests to the
 * connection controller. A notification listener moves the service into and out of the foreground
 * as the connection state in the notification data changes.
 */
package com.velnenor.hostapp.xer10.accessory.connection;

import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;

import com.velnenor.hdl.core.accessory.Accessory;
import com.velnenor.hdl.core.accessory.AccessoryAddressStorage;
import com.velnenor.hdl.core.accessory.AccessoryController;
import com.velnenor.hdl.core.accessory.AccessoryService;
import com.velnenor.hdl.core.accessory.PersistentAccessoryAddressStorage;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.storage.SharedPreferencesStorage;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkVoiceController;
import com.velnenor.hdl.features.anytimetalk.voice.utils.PhoneUtil;
import com.velnenor.hdl.features.battery.BatteryController;
import com.velnenor.hdl.features.deviceinfo.DeviceInfoController;
import com.velnenor.hdl.features.fota.controller.FotaController;
import com.velnenor.hostapp.xer10.activities.WelcomeActivity;
import com.velnenor.hostapp.xer10.analytics.Xea10AnalyticsController;
import com.velnenor.hostapp.xer10.api.AccessoryRemoteController;
import com.velnenor.hostapp.xer10.audioprompt.AudioPromptLanguageController;
import com.velnenor.hostapp.xer10.commands.DisconnectRequest;
import com.velnenor.hostapp.xer10.configuration.ConfigurationController;
import com.velnenor.hostapp.xer10.connection.ConnectionController;
import com.velnenor.hostapp.xer10.externalstate.ExternalStateObserverController;
import com.velnenor.hostapp.xer10.features.anytimetalk.AnytimeTalkFeatureBridge;
import com.velnenor.hostapp.xer10.features.bridge.AudioPromptLanguageFeatureBridge;
import com.velnenor.hostapp.xer10.features.bridge.BatteryFeatureBridge;
import com.velnenor.hostapp.xer10.features.bridge.ConnectionFeatureBridge;
import com.velnenor.hostapp.xer10.features.bridge.DeviceInfoFeatureBridge;
import com.velnenor.hostapp.xer10.features.bridge.ExternalStateObserverFeatureBridge;
import com.velnenor.hostapp.xer10.features.bridge.FotaFeatureBridge;
import com.velnenor.hostapp.xer10.features.bridge.GestureFeatureBridge;
import com.velnenor.hostapp.xer10.features.bridge.MtbfFeatureBridge;
import com.velnenor.hostapp.xer10.features.bridge.NotificationFeatureBridge;
import com.velnenor.hostapp.xer10.features.bridge.ProfilesFeatureBridge;
import com.velnenor.hostapp.xer10.features.bridge.ShortcutFeatureBridge;
import com.velnenor.hostapp.xer10.features.bridge.UserActionFeatureBridge;
import com.velnenor.hostapp.xer10.features.bridge.VoiceEngineFeatureBridge;
import com.velnenor.hostapp.xer10.features.bridge.Xea10AnalyticsFeatureBridge;
import com.velnenor.hostapp.xer10.gesture.GestureController;
import com.velnenor.hostapp.xer10.mtbf.MtbfController;
import com.velnenor.hostapp.xer10.notification.NotificationController;
import com.velnenor.hostapp.xer10.notification.NotificationData;
import com.velnenor.hostapp.xer10.notification.NotificationListener;
import com.velnenor.hostapp.xer10.notification.NotificationUtil;
import com.velnenor.hostapp.xer10.settings.HeadGestureSettings;
import com.velnenor.hostapp.xer10.settings.LongPressSettings;
import com.velnenor.hostapp.xer10.settings.ShortPressSettings;
import com.velnenor.hostapp.xer10.settings.TutorialSettingsManager;
import com.velnenor.hostapp.xer10.shortcut.ShortcutController;
import com.velnenor.hostapp.xer10.useraction.UserActionController;
import com.velnenor.hostapp.xer10.util.PermissionUtil;
import com.velnenor.hostapp.xer10.voice.VoiceEngineController;
import com.velnenor.hostapp.xer10.voice.VoiceEngineFactory;
import com.velnenor.profiles.ProfileConnectionStateListener;
import com.velnenor.profiles.ProfilesController;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Service that handles the connection to the accessory and its feature bridges.
 */
public class Xer10AccessoryService extends AccessoryService {
    /**
     * The class object itself serves as the log tag for every HostAppLog call here.
     */
    private static final Class<Xer10AccessoryService> LOG_TAG = Xer10AccessoryService.class;

    /**
     * Boolean extra written by startAccessoryService and read back in onStartCommand, where true
     * triggers a notification update request.
     */
    public static final String EXTRA_START_FOREGROUND = "extra_start_foreground";

    private AccessoryController mAccessoryController;

    private UserActionController mUserActionController;

    private BatteryController mBatteryController;

    private FotaController mFotaController;

    private AudioPromptLanguageController mAudioPromptLanguageController;

    private UserActionFeatureBridge mUserActionBridge;

    private BatteryFeatureBridge mBatteryBridge;

    private DeviceInfoFeatureBridge mDeviceInfoBridge;

    private ProfilesFeatureBridge mProfilesBridge;

    private ProfilesController mProfilesController;

    private FotaFeatureBridge mFotaBridge;

    private DeviceInfoController mDeviceInfoController;

    private AudioPromptLanguageFeatureBridge mAudioPromptLanguageFeatureBridge;

    private NotificationFeatureBridge mNotificationBridge;

    private GestureFeatureBridge mGestureBridge;

    /**
     * Action for a connect request; onStartCommand reads EXTRA_DEVICE_ADDRESS from it and connects
     * only if the address is well formed.
     */
    public static final String CONNECTION_INTENT = "com.velnenor.hostapp.xer10.CONNECTION_INTENT";

    public static final String EXTRA_DEVICE_ADDRESS = "extra_device_address";

    public static final String EXTRA_DEVICE_NAME = "extra_device_name";

    /**
     * Both NFC actions are passed on to the connection controller as resolve requests; the connect
     * variant also carries the address and name extras.
     */
    public static final String CONNECT_BY_NFC = "com.velnenor.hostapp.xer10.CONNECT_BY_NFC";

    public static final String DISCONNECT_BY_NFC = "com.velnenor.hostapp.xer10.DISCONNECT_BY_NFC";

    private ConfigurationController mConfigurationController;

    private ConnectionController mConnectionController;

    private ConnectionFeatureBridge mConnectionBridge;

    private MtbfController mMtbfController;

    private NotificationController mNotificationController;

    private GestureController mGestureController;

    private VoiceEngineController mVoiceEngineController;

    private VoiceEngineFeatureBridge mVoiceEngineBridge;

    private ShortcutController mShortcutController;

    private ShortcutFeatureBridge mShortcutBridge;

    private AccessoryRemoteController mAccessoryRemoteController;

    private MtbfFeatureBridge mMtbfFeatureBridge;

    private Xea10AnalyticsController mXea10AnalyticsController;

    private Xea10AnalyticsFeatureBridge mXea10AnalyticsFeatureBridge;

    /**
     * Receives onServiceDestroy calls from onDestroy; onCreate adds only the battery bridge.
     */
    private ArrayList<AccessoryServiceListener> mServiceListeners;

    private ExternalStateObserverFeatureBridge mExternalStateObserverFeatureBridge;

    private ExternalStateObserverController mExternalStateObserverController;

    private AnytimeTalkVoiceController mAnytimeTalkVoiceController;

    private AnytimeTalkFeatureBridge mAnytimeTalkFeatureBridge;

    /**
     * Callback for parts that must release state when the service is destroyed; onServiceDestroy
     * runs last in onDestroy, after the bridges are disabled and the accessory is closed.
     */
    public interface AccessoryServiceListener {
        void onServiceDestroy();
    }

    /**
     * Connects to the stored accessory, or disconnects it if it is already connected.
     * @param context the context to use
     */
    public static void connectDevice(Context context) {
        // Controllers come from the Feature registry by key, so this static helper works without a
        // running service instance.
        AccessoryController accessoryController = Feature.get("hdl_feature_accessory", context);
        ProfilesController profilesController = Feature.get("hdl_feature_profiles", context);
        AccessoryAddressStorage mAccessoryAddressStorage = new PersistentAccessoryAddressStorage(new SharedPreferencesStorage(context));

        // Without an accessory controller there is no last accessory to inspect, so the call does
        // nothing; the profiles controller is not checked in the same way.
        if(accessoryController == null){
            return;
        }

        // Toggle: a disconnected accessory is connected by starting the service with the stored
        // address, and a connected one is told to disconnect. The A2DP and headset profiles follow
        // the same direction in each branch.
        if (!accessoryController.getLastAccessory().isConnected()) {
            Intent startIntent = new Intent(context, Xer10AccessoryService.class);
            startIntent.setAction(CONNECTION_INTENT);
            startIntent.putExtra(
                    EXTRA_DEVICE_ADDRESS, mAccessoryAddressStorage.getAddress().toString());
            context.startService(startIntent);

            profilesController.connectProfile(ProfilesController.Profile.A2DP);
            profilesController.connectProfile(ProfilesController.Profile.HEADSET);
        }else{
            // The disconnect is posted as a DisconnectRequest to the accessory rather than by
            // closing the link locally.
            accessoryController.getLastAccessory().post(new DisconnectRequest());
            profilesController.disconnectProfile(ProfilesController.Profile.A2DP);
            profilesController.disconnectProfile(ProfilesController.Profile.HEADSET);
        }
    }

    /**
     * Unpairs the stored accessory, clears the default shared preferences and opens
     * WelcomeActivity. The steps run in that order inside one try block, so a failure while
     * unpairing skips the reset and the welcome screen, and the exception message is only logged.
     */
    public static void forgetDevice(Context context) {
        try {
            // try to unpair the device
            unpairDevice(context);
            // try to delete all the stored setting memory
            PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
            // show welcome activity
            Intent intent = new Intent(context, WelcomeActivity.class);
            // Starting an activity from a non-activity context may need a new-task flag on some
            // platform versions; any exception this throws is caught below and logged.
            context.startActivity(intent);
        } catch (Exception e) {
            HostAppLog.d(LOG_TAG, e.getMessage());
        }

    }

    /**
     * Start service
     *
     * @param context the context to use.
     */
    public static void startAccessoryService(Context context) {
        // Shorthand for a plain start with no action and no foreground promotion, so
        // onStartCommand matches none of its action branches.
        startAccessoryService(context, null, false);
    }

    /**
     * Start service
     *
     * @param context    the context to use.
     * @param foreGround promote service to foreGround.
     */
    public static void startAccessoryService(Context context, boolean foreGround) {
        startAccessoryService(context, null, foreGround);
    }


    /**
     * Starts the service using specific action
     *
     * @param context       the context to use.
     * @param action        the action to send to service
     * @param startForeground promote the service to foreground
     */
    public static void startAccessoryService(Context context, String action, boolean startForeground) {
        HostAppLog.d(LOG_TAG, "startAccessoryService() enter: action=%s, foreground=%s", action, startForeground);

        Intent intent = new Intent(context, Xer10AccessoryService.class);
        intent.setAction(action);
        intent.putExtra(EXTRA_START_FOREGROUND, startForeground);
        // ContextCompat picks startForegroundService on platforms that require it and startService
        // on older ones, so one call covers both.
        if (startForeground) {
            ContextCompat.startForegroundService(context, intent);
        } else {
            context.startService(intent);
        }

        HostAppLog.d(LOG_TAG, "startAccessoryService() leave");
    }

    /**
     * check if the permission is granted or not
     *
     * @return boolean true if all permission is granted else false
     */
    private static boolean hasAllPermissions(Context context) {
        // True only when every permission declared by the app is granted; onCreate and
        // onStartCommand both gate the voice engine and shortcut bridges on it.
        return PermissionUtil.hasPermissions(context, PermissionUtil.getDeclaredPermissions(context));
    }

    /**
     * check if the tutorial is completed or not
     *
     * @return boolean true if tutorial is completed else false
     */
    private static boolean isTutorialCompleted(Context context) {
        // A new settings manager is built on each call, so the result reflects the tutorial
        // progress stored at that moment.
        TutorialSettingsManager manager = new TutorialSettingsManager(context);
        return manager.isTutorialProgressCompleted();
    }

    /**
     * Unpair the device based on the stored mac address in storage.
     *
     */
    private static void unpairDevice(Context context) throws Exception {
        // The address comes from the same persistent storage that connectDevice reads, so it is
        // the last stored accessory.
        AccessoryAddressStorage storage = new PersistentAccessoryAddressStorage(new SharedPreferencesStorage(context));
        // getRemoteDevice rejects a malformed address with an exception, which propagates to
        // forgetDevice and is logged there.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(storage.getAddress().toString());

        if (device != null) {
            // Only a bonded device is unpaired; an unbonded one is left as is and forgetDevice
            // carries on with the reset.
            if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                // removeBond is looked up by reflection and called with no arguments; a missing
                // method or a failed invoke throws and aborts forgetDevice's remaining steps.
                Method m = device.getClass().getMethod("removeBond", (Class[]) null);
                m.invoke(device, (Object[]) null);
            }
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // When the app's task is swiped away, the service stops itself only if nothing is
        // connected; with a connection in any other state it keeps running.
        if (mConnectionController.getConnectionState() == ConnectionController.ConnectionState.DISCONNECTED) {
            stopSelf();
        }
    }

    /**
     * Chooses between startForeground, stopForeground, notify and cancel by comparing the previous
     * and current connection state carried in the notification data.
     */
    private final NotificationListener mNotificationListener = new NotificationListener() {
        @Override
        public void onNotificationChanged(Notification notification, NotificationData prevData, NotificationData currData) {
            HostAppLog.d(
                    LOG_TAG,
                    "onNotificationChanged() enter: connect status are... prev: %s, curr: %s",
                    (prevData == null ? "null" : prevData.mConnectionState),
                    (currData == null ? "null" : currData.mConnectionState));

            // The notification id is shared by startForeground, notify and cancel, so all of
            // them act on one notification. Null data counts as disconnected, so the first change,
            // which has no previous data, is handled as coming from the disconnected state.
            if (isDisconnected(prevData)) {
                // Both sides disconnected, for example the first update after a foreground start:
                // startForeground is still called with the notification before the state is
                // dropped.
                if (isDisconnected(currData)) {
                    // Service start with foreground
                    startForeground(NotificationUtil.NOTIFICATION_ID_ACCESSORY_SERVICE, notification);

                    // Passing true removes the notification along with the foreground state, so
                    // nothing stays on screen while no accessory is connected.
                    stopForeground(true);
                } else {
                    // Moving from disconnected to any other state promotes the service to the
                    // foreground and shows the notification under the shared id.
                    startForeground(NotificationUtil.NOTIFICATION_ID_ACCESSORY_SERVICE, notification);
                }
            } else {
                // Both sides not disconnected, such as connecting to connected: the notification
                // is only refreshed in place and the foreground state is unchanged.
                if (!isDisconnected(currData)) {
                    mNotificationManager.notify(NotificationUtil.NOTIFICATION_ID_ACCESSORY_SERVICE, notification);
                } else {
                    if (!isDisconnected(prevData) && isDisconnected(currData)) {
                        // Service start with background
                        boolean removeNotification = false;
                        // The notification is removed together with the foreground state only on
                        // KitKat or older; on newer versions it is kept, and the notify call below
                        // updates it either way.
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                            removeNotification = true;
                        }
                        // Leaving the foreground lets the service keep running in the background
                        // after a disconnect while the notification stays visible.
                        stopForeground(removeNotification);
                        mNotificationManager.notify(NotificationUtil.NOTIFICATION_ID_ACCESSORY_SERVICE, notification);
                    }
                }
            }

            HostAppLog.d(LOG_TAG, "onNotificationChanged() leave");
        }

        @Override
        public void onNotificationCanceled() {
            // Cancels by the same id that startForeground and notify use, so the foreground
            // notification is removed too.
            mNotificationManager.cancel(NotificationUtil.NOTIFICATION_ID_ACCESSORY_SERVICE);
        }

        private boolean isDisconnected(NotificationData data) {
            // Treats missing data as disconnected, so a null previous value and a DISCONNECTED
            // state take the same path.
            return (data == null || data.mConnectionState == ConnectionController.ConnectionState.DISCONNECTED);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        HostAppLog.d(LOG_TAG, "onCreate");

        // The list must exist before any bridge is added below.
        mServiceListeners = new ArrayList<>();

        // The accessory controller is fetched first because nearly every bridge below takes it as
        // a constructor argument.
        mAccessoryController = Feature.get("hdl_feature_accessory",
                getApplicationContext());

         mAccessoryRemoteController = Feature.get("hostapp_feature_remote_control",
                 getApplicationContext());

        mBatteryController = Feature.get("hostapp_feature_battery", getApplicationContext());
        mBatteryBridge = new BatteryFeatureBridge(getApplicationContext(), mBatteryController,
                mAccessoryController);
        // Only the battery bridge is registered for onServiceDestroy.
        mServiceListeners.add(mBatteryBridge);

        mFotaController = Feature.get("hdl_feature_fota", getApplicationContext());
        mFotaBridge = new FotaFeatureBridge(getApplicationContext(), mFotaController,
                mAccessoryController);
        // Fota, profiles, connection, notification and analytics bridges are enabled here for the
        // service's whole life; the remaining bridges wait for enableFeatures on connect.
        mFotaBridge.enable();

        mProfilesController = Feature.get("hdl_feature_profiles",
                getApplicationContext());
        // The listener below auto-connects the accessory once both audio profiles are up;
        // onDestroy unregisters it.
        mProfilesController.registerProfileConnectionStateListener(mProfileConnectionStateListener);

        mProfilesBridge = new ProfilesFeatureBridge(getApplicationContext(), mAccessoryController, mProfilesController);
        mProfilesBridge.enable();

        mUserActionController = Feature.get("hostapp_feature_user_action", getApplicationContext());
        mUserActionBridge = new UserActionFeatureBridge(getApplicationContext(),
                mAccessoryController, mUserActionController, mAccessoryRemoteController);

        mDeviceInfoController = Feature.get("swap_feature_device_info", getApplicationContext());
        mDeviceInfoBridge = new DeviceInfoFeatureBridge(mDeviceInfoController,
                mAccessoryController, getApplicationContext());

        mAudioPromptLanguageController = Feature.get("hostapp_feature_audioLanguage",
                getApplicationContext());
        mAudioPromptLanguageFeatureBridge = new AudioPromptLanguageFeatureBridge(
                getApplicationContext(), mAudioPromptLanguageController);

        // The configuration controller alone is fetched with the service as context; every other
        // call passes the application context.
        mConfigurationController = Feature.get("hostapp_feature_configuration",
                this);
        mConnectionController = Feature.get("hostapp_feature_connection",
                getApplicationContext());
        mConnectionBridge = new ConnectionFeatureBridge(getApplicationContext(), mAccessoryController,
                mConnectionController, mConfigurationController);
        mConnectionBridge.enable();

        // The voice engine controller is created before the gesture, shortcut and analytics
        // bridges and before deactivateKeyAndGestureSettings, all of which use it.
        mVoiceEngineController = Feature.get("hostapp_feature_voice_engine", getApplicationContext());
        mVoiceEngineBridge = new VoiceEngineFeatureBridge(getApplicationContext(),
                mVoiceEngineController, mAccessoryController, mUserActionController,
                mBatteryController, mConnectionController, mAccessoryRemoteController);

        // Skip enabling the voice engine while permissions are missing and the tutorial is not completed.
        if(!hasAllPermissions(this) && !isTutorialCompleted(this)) {
            HostAppLog.d(LOG_TAG, "onCreate Not has all permissions, skip enable voice engine");
        }else{
            mVoiceEngineBridge.enable();
        }

        // The gesture bridge is only built here; it is enabled in enableFeatures after the
        // accessory connects.
        mGestureController = Feature.get("hostapp_feature_gesture", getApplicationContext());
        mGestureBridge = new GestureFeatureBridge(getApplicationContext(),
                mGestureController, mAccessoryController, mVoiceEngineController, mUserActionController);

        mNotificationController = Feature.get("hostapp_feature_notification",
                getApplicationContext());
        mNotificationBridge = new NotificationFeatureBridge(getApplicationContext(),
                mNotificationController, mAccessoryController, mBatteryController,
                mFotaController, mConnectionController);
        mNotificationBridge.enable();
        // The listener is registered after the notification bridge is enabled, and onDestroy
        // unregisters it before disabling that bridge.
        mNotificationController.registerNotificationListener(mNotificationListener);

        mShortcutController = Feature.get("hostapp_feature_shortcut",
                getApplicationContext());
        mShortcutBridge = new ShortcutFeatureBridge(mUserActionController, mVoiceEngineController,
                getApplicationContext());

        // Uses the same condition as the voice engine bridge: the shortcut bridge is enabled when
        // all permissions are granted or the tutorial is completed.
        if(!hasAllPermissions(this) && !isTutorialCompleted(this)) {
            HostAppLog.d(LOG_TAG, "onCreate Not has all permissions, skip enable shortcut bridge");
        }else{
            mShortcutBridge.enable();
        }

        mMtbfController = Feature.get("hostapp_feature_mtbf", getApplicationContext());
        mMtbfFeatureBridge = new MtbfFeatureBridge(mAccessoryController, mDeviceInfoController,
                mMtbfController);


        mXea10AnalyticsController = Feature.get("hostapp_feature_host_app_analytics", getApplicationContext());
        mXea10AnalyticsFeatureBridge = new Xea10AnalyticsFeatureBridge(mAccessoryController,
                mXea10AnalyticsController, mConnectionController, mGestureController, getApplicationContext());
        mXea10AnalyticsFeatureBridge.enable();

        mExternalStateObserverController = Feature.get("hostapp_feature_external_state", getApplicationContext());
        mExternalStateObserverFeatureBridge = new ExternalStateObserverFeatureBridge(mExternalStateObserverController, getApplicationContext());

        mAnytimeTalkVoiceController = Feature.get("hdl_feature_anytime_talk_voice", getApplicationContext());
        mAnytimeTalkFeatureBridge = new AnytimeTalkFeatureBridge(getApplicationContext(),
                mAnytimeTalkVoiceController, mAccessoryController);

        // Runs last, because it needs mVoiceEngineController, which is assigned above.
        if (!PhoneUtil.isAnytimeTalkSupportedCountry(this)) {
            deactivateKeyAndGestureSettings();
        }
    }

    /**
     * Runs on every profile state change and reads both profile states afresh, so the entry passed
     * in is not used.
     */
    private final ProfileConnectionStateListener mProfileConnectionStateListener = (profileEntry) -> {
        Accessory lastAccessory = mAccessoryController.getLastAccessory();
        ProfilesController.ConnectionState a2dpState = mProfilesController.getProfileConnectionState(ProfilesController.Profile.A2DP);
        ProfilesController.ConnectionState headsetState = mProfilesController.getProfileConnectionState(ProfilesController.Profile.HEADSET);
        // The accessory is connected only when it is not yet connected and A2DP and headset are
        // both CONNECTED; for example, A2DP CONNECTED with headset in any other state leaves it
        // alone.
        boolean shouldConnectGatt = !lastAccessory.isConnected()
                && a2dpState == ProfilesController.ConnectionState.CONNECTED
                && headsetState == ProfilesController.ConnectionState.CONNECTED;
        if (shouldConnectGatt) {
            lastAccessory.connect();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        HostAppLog.d(LOG_TAG, "onDestroy");
        // Connection-scoped bridges are disabled first, then the bridges enabled in onCreate, then
        // the listeners are removed, so none of them receives events while the accessory is being
        // closed.
        disableFeatures();
        mFotaBridge.disable();
        mProfilesBridge.disable();
        mVoiceEngineBridge.disable();
        mNotificationController.unregisterNotificationListener(mNotificationListener);
        mNotificationBridge.disable();
        mConnectionBridge.disable();
        mShortcutBridge.disable();
        mXea10AnalyticsFeatureBridge.disable();
        mExternalStateObserverFeatureBridge.disable();
        mAnytimeTalkFeatureBridge.dispose();
        mProfilesController.unregisterProfileConnectionStateListener(mProfileConnectionStateListener);

        Accessory lastAccessory = mAccessoryController.getLastAccessory();
        // The accessory link is closed only if it is still connected when the service goes away.
        if (lastAccessory.isConnected()) {
            lastAccessory.close();
        }

        // Listeners are told last, after all bridges are off and the link is closed.
        for (AccessoryServiceListener listener: mServiceListeners) {
            listener.onServiceDestroy();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        HostAppLog.d(LOG_TAG, "onStartCommand");
        // A null intent, as the platform may pass on a restart, skips all handling and goes
        // straight to the base class.
        if (intent != null) {
            // This enables both bridges only when all permissions are granted and the tutorial is
            // not yet completed; onCreate covers the other cases.
            if (hasAllPermissions(this) && !isTutorialCompleted(Xer10AccessoryService.this)) {
                mVoiceEngineBridge.enable();
                mShortcutBridge.enable();
            }

            // Requests a notification update when the start asked for the foreground; the
            // notification listener then receives the new state.
            if (intent.getBooleanExtra(EXTRA_START_FOREGROUND, false)) {
                mNotificationBridge.requestNotificationUpdate();
            }

            String action = intent.getAction();
            if (CONNECTION_INTENT.equals(action)) {
                String address = intent.getStringExtra(EXTRA_DEVICE_ADDRESS);
                // An address is used only if it is non-null and passes checkBluetoothAddress,
                // which requires six colon-separated two-digit hex pairs with uppercase letters;
                // anything else is ignored without an error.
                if (address != null && BluetoothAdapter.checkBluetoothAddress(address)) {
                    mAccessoryController.connect(address);
                }
            } else if (CONNECT_BY_NFC.equals(action)) {
                // Unlike CONNECTION_INTENT, the NFC address and name are passed on unchecked and
                // may be null if the extras are missing.
                mConnectionController.notifyRequestResolve(ConnectionController.ResolveType.NFC_TOUCH_CONNECT, intent.getStringExtra(EXTRA_DEVICE_ADDRESS),
                        intent.getStringExtra(EXTRA_DEVICE_NAME));
            } else if (DISCONNECT_BY_NFC.equals(action)) {
                mConnectionController.notifyRequestResolve(ConnectionController.ResolveType.NFC_TOUCH_DISCONNECT);
            }

        }
        // The return value, and so the restart behaviour, is left to the base class.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onAccessoryConnected() {
        HostAppLog.d(LOG_TAG, "Services onAccessoryConnected");
        // Features are enabled before the profiles connect, so the bridges are active by the time
        // the audio profiles come up.
        enableFeatures();
        mProfilesController.connectProfile(ProfilesController.Profile.A2DP);
        mProfilesController.connectProfile(ProfilesController.Profile.HEADSET);
    }

    @Override
    public void onAccessoryDisconnected() {
        HostAppLog.d(LOG_TAG, "Services onAccessoryDisconnected");
        // Only the connection-scoped bridges are turned off; the A2DP and headset profiles are
        // left as they are.
        disableFeatures();
    }

    @Override
    protected Notification getNotification(Context context, boolean startForeground) {
        // Both parameters are ignored; the notification controller supplies the notification for
        // the current state.
        return mNotificationController.getNotification();
    }

    /**
     * Enables the bridges that need a live accessory; disableFeatures turns the same set off.
     */
    private void enableFeatures() {
        mAudioPromptLanguageFeatureBridge.enable();
        mBatteryBridge.enable();
        mUserActionBridge.enable();
        mDeviceInfoBridge.enable();
        mGestureBridge.enable();
        mMtbfFeatureBridge.enable();
        mExternalStateObserverFeatureBridge.enable();

        // The anytime talk bridge is enabled only when it reports it can be, yet disableFeatures
        // disables it unconditionally.
        if (mAnytimeTalkFeatureBridge.canEnable()) {
            mAnytimeTalkFeatureBridge.enable();
        }
    }

    /**
     * Called on disconnect and at the start of onDestroy, so each of these bridges can receive
     * disable more than once in a row.
     */
    private void disableFeatures() {
        mBatteryBridge.disable();
        mUserActionBridge.disable();
        mDeviceInfoBridge.disable();
        mAudioPromptLanguageFeatureBridge.disable();
        mGestureBridge.disable();
        mMtbfFeatureBridge.disable();
        mExternalStateObserverFeatureBridge.disable();
        mAnytimeTalkFeatureBridge.disable();
    }

    /**
     * This method is used to deactivate the anytime talk key and gesture settings
     * when anytime talk is not supported in the current country.
     */
    private void deactivateKeyAndGestureSettings() {
        // Each settings object is built on this service as context and reads and writes its own
        // stored values.
        ShortPressSettings shortPressSettings = new ShortPressSettings(this);
        LongPressSettings longPressSettings = new LongPressSettings(this);
        HeadGestureSettings headGestureSettings = new HeadGestureSettings(this);

        ShortPressSettings.ShortPressShortcutCommands shortPressShortcutCommand = shortPressSettings.getShortcutCommand();
        LongPressSettings.LongPressShortcutCommands longPressShortcutCommand = longPressSettings.getShortcutCommand();
        // If the short-press anytime talk command is active, every short-press command is
        // deactivated and the active voice engine is switched to the instance built by
        // VoiceEngineFactory.
        if(shortPressShortcutCommand.mAnytimeTalkCommand.isActive()) {
            shortPressSettings.deactivateAllShortcutCommand();
            mVoiceEngineController.setActiveVoiceEngine(VoiceEngineFactory.createSonyInstance(this));
        }

        // For long press only the anytime talk case is replaced, by activating
        // COMMAND_SAGENT_VOICE_COMMAND; other long-press choices stay as they are.
        if(longPressShortcutCommand.mAnytimeTalkCommand.isActive()) {
            longPressSettings.activate(LongPressSettings.COMMAND_SAGENT_VOICE_COMMAND);
        }
        // The head-gesture anytime talk response is always turned off here, whatever it was
        // before.
        headGestureSettings.putResponseToAnytimeTalkPreference(false);
    }
}
