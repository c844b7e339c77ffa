/*
 * Walks the user from searching for the accessory to a connected state, then routes on to the
 * first page, the Bluetooth profile page, the voice data download or the tutorial. On each resume
 * it decides, from the stored address, the bonded devices and the tutorial progress, whether to
 * connect directly, finish early or start Bluetooth discovery. A receiver matches discovered
 * device names against a resource list and asks the accessory service to connect, and a repeating
 * 5 s runnable retries until the device is bonded. The connection listener shows the connected
 * page, which routes onward after 2 s, while 10 s timers step through help fragments during
 * disconnection. Pending timers are cancelled in onPause, and the flags mIsVisible and
 * mIsProcessingTtsLanguageSettings gate every fragment change.
 */
package com.velnenor.hostapp.xer10.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.format.DateUtils;
import android.view.View;

import com.velnenor.hdl.core.accessory.Accessory;
import com.velnenor.hdl.core.accessory.AccessoryAddress;
import com.velnenor.hdl.core.accessory.AccessoryController;
import com.velnenor.hdl.core.accessory.AccessoryListener;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hostapp.xea10.R;
import com.velnenor.hostapp.xer10.accessory.connection.NfcActivity;
import com.velnenor.hostapp.xer10.accessory.connection.Xer10AccessoryService;
import com.velnenor.hostapp.xer10.activities.fragments.tutorial.ConnectedFragment;
import com.velnenor.hostapp.xer10.activities.fragments.tutorial.ConnectionBtProfileFragment;
import com.velnenor.hostapp.xer10.activities.fragments.tutorial.ConnectionManualFragment;
import com.velnenor.hostapp.xer10.activities.fragments.tutorial.ConnectionNfcTouchFragment;
import com.velnenor.hostapp.xer10.activities.fragments.tutorial.ConnectionSearchingFragment;
import com.velnenor.hostapp.xer10.activities.fragments.tutorial.ConnectionTipsClickListener;
import com.velnenor.hostapp.xer10.activities.fragments.tutorial.GoForAssistantButtonClickListener;
import com.velnenor.hostapp.xer10.configuration.ConfigurationController;
import com.velnenor.hostapp.xer10.connection.ConnectionController;
import com.velnenor.profiles.ProfilesController;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import jp.co.draratro.agent.client.publicapi.tutorialhelper.SAgentTutorialHelper;
import jp.co.draratro.agent.client.publicapi.tutorialhelper.SAgentTutorialHelperFactory;

/**
 * OnboardingActivity handles the device connection status,
 * TTS language detection and data download, and tutorial state.
 */
public class OnboardingActivity extends TutorialBaseActivity implements AccessoryListener,
        ConnectionTipsClickListener, GoForAssistantButtonClickListener {

    private static final Class<OnboardingActivity> LOG_TAG = OnboardingActivity.class;

    /**
     * Wait after a connect request before checking the bond again, and also the repeat period of
     * the rescan loop.
     */
    private static final long DEVICE_CONNECTING_TIMEOUT = DateUtils.SECOND_IN_MILLIS * 5L;
    /**
     * Delay before each help fragment step, first NFC touch and then the manual main-key page.
     */
    private static final long PAIRING_FRAGMENT_INTERVAL = DateUtils.SECOND_IN_MILLIS * 10L;
    /**
     * How long the connected page stays on screen before the next screen is chosen.
     */
    private static final long TUTORIAL_ACTIVITY_INTERVAL = DateUtils.SECOND_IN_MILLIS * 2L;

    /**
     * Names from R.array.device_names, compared exactly with BluetoothDevice.getName() for both
     * discovered and bonded devices.
     */
    private List<String> mDeviceNames;
    private BluetoothAdapter mBluetoothAdapter;
    private AccessoryController mAccessoryController;
    private Accessory mCurrentAccessory;
    private ConnectionController mConnectionController;
    private ProfilesController mProfilesController;
    private ConfigurationController mConfigurationController;
    private Handler mFragmentChangeHandler;
    private Handler mDeviceScanningHandler;
    /**
     * Set when discovery finds a matching name. While set, startScan does nothing and the
     * discovery-finished event does not restart scanning. Only the rescan runnable clears it.
     */
    private boolean mIsDeviceFound;
    private SAgentTutorialHelper mTutorialHelper;
    /**
     * True from the selectLanguage call until the listener's onSuccess or onCancel. It suppresses
     * onResume routing, the searching page and repeated dialogs, and makes onDestroy abort the
     * helper.
     */
    private boolean mIsProcessingTtsLanguageSettings;
    /**
     * Makes the Bluetooth enable prompt appear once per instance of this activity, not on every
     * resume.
     */
    private boolean mHasAskedToEnableBluetooth;
    /**
     * True from onResume and false after onSaveInstanceState. Fragment changes are skipped while
     * it is false, because the framework rejects transactions once state is saved.
     */
    private boolean mIsVisible = false;
    private NfcAdapter mNfcAdapter;

    /**
     * Receiver for Bluetooth actions. This is used for pairing and connection.
     */
    private final BroadcastReceiver mBluetoothActionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // If found, check if it's the correct device, and if so, connect
            // and stop scanning
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device != null) {
                    HostAppLog.d(LOG_TAG, device.getName() + "\n" + device.getAddress());
                    // A device whose name is not in the list is ignored, and discovery goes on.
                    if (mDeviceNames.contains(device.getName())) {
                        // The flag is set before stopScan, so the discovery-finished broadcast
                        // caused by cancelling discovery does not start a new scan.
                        mIsDeviceFound = true;
                        connectToDevice(device.getAddress());
                        stopScan();
                        // Check the bonding again after a delay, rescanning
                        // if the device is not bonded yet.
                        mDeviceScanningHandler.postDelayed(mDeviceRescanningRunnable, DEVICE_CONNECTING_TIMEOUT);
                    }
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // Keeps discovery running in cycles until a matching device is found; startScan
                // also skips when a connection already exists.
                if (!mIsDeviceFound) {
                    startScan();
                }
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)
                    && intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF) ==
                    BluetoothAdapter.STATE_ON) {
                // Restarts scanning when the adapter turns on, for example after the enable
                // prompt. The STATE_OFF default means an intent without the extra never triggers
                // this.
                startScan();
            }
        }
    };

    /**
     * Rescanning runnable, posted after a certain delay.
     * If the last accessory is bonded, connects the headset and A2DP profiles; otherwise scans again.
     */
    private final Runnable mDeviceRescanningRunnable = new Runnable() {
        @Override
        public void run() {
            // Once bonded, the loop stops rescheduling itself and asks the profile controller for
            // the headset and A2DP profiles.
            if (isLastAccessoryBonded()) {
                mProfilesController.connectProfile(ProfilesController.Profile.HEADSET);
                mProfilesController.connectProfile(ProfilesController.Profile.A2DP);
                return;
            }
            // Cleared so startScan will actually start discovery again.
            mIsDeviceFound = false;
            startScan();
            // Reposts itself, so the check repeats every 5 s until the device is bonded or onPause
            // or showConnectedFragment clears the handler.
            mDeviceScanningHandler.postDelayed(mDeviceRescanningRunnable, DEVICE_CONNECTING_TIMEOUT);
        }
    };

    /**
     * Runnable for rendering Connected_fragment. Used to proceed to FirstPage or TutorialPage.
     */
    private final Runnable mBtProfileConnectedRunnable = new Runnable() {
        @Override
        public void run() {
            // Posted through runOnUiThread by the connection listener whenever the state is not
            // DISCONNECTED, so discovery is no longer needed.
            stopScan();
            showConnectedFragment();
        }
    };

    /**
     * Keeps track of the current accessory.
     */
    @Override
    public void onNewAccessory(Accessory accessory) {
        // Starts as getLastAccessory() from onCreate and is replaced whenever the controller
        // reports a new accessory; isGaiaAndHeadsetConnected reads it.
        mCurrentAccessory = accessory;
    }

    /**
     * Show {@link com.velnenor.hostapp.xer10.activities.fragments.tutorial.ConnectionNfcTouchFragment}.
     */
    @Override
    public void onTryNfcTouchClicked() {
        showTryNfcTouchFragment();
    }

    /**
     * Show {@link com.velnenor.hostapp.xer10.activities.fragments.tutorial.ConnectionManualFragment}.
     */
    @Override
    public void onPressMainKeyClicked() {
        showPressMainKeyFragment();
    }

    /**
     * Show TTS engine language and data installation.
     */
    @Override
    public void onGoForAssistantClicked() {
        showVoiceDataDownloadDialog();
    }

    /**
     * Check the connection state of the accessory and headset profile.
     * @return true, if the accessory and headset are connected; otherwise false.
     */
    public boolean isGaiaAndHeadsetConnected() {
        // mCurrentAccessory is dereferenced without a null check, so it must already be set. An
        // accessory that is connected while the headset profile is not still yields false.
        return mCurrentAccessory.isConnected() && mProfilesController.isConnected(ProfilesController.Profile.HEADSET);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);

        if (savedInstanceState != null) {
            // On recreation the restored back stack is cleared, so the flow starts again from the
            // searching page and the help timers count from an empty stack.
            getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        // Used only for TTS language selection, and aborted in onDestroy if a selection is still
        // pending.
        mTutorialHelper = SAgentTutorialHelperFactory.createTutorialHelper(this);

        // Two separate handlers let the help-fragment timers and the rescan timers be cancelled
        // independently; showConnectedFragment and onPause clear both.
        mFragmentChangeHandler = new Handler();
        mDeviceScanningHandler = new Handler();
        String[] deviceNames = getResources().getStringArray(R.array.device_names);
        mDeviceNames = Arrays.asList(deviceNames);
        final BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = manager.getAdapter();

        final NfcManager nfcManager = (NfcManager) getSystemService(Context.NFC_SERVICE);
        mNfcAdapter = nfcManager.getDefaultAdapter();

        // Features are looked up by string key and cast. The listener registrations here are
        // undone in onDestroy.
        mAccessoryController = (AccessoryController) Feature.get("hdl_feature_accessory", getApplication());
        mAccessoryController.registerAccessoryListener(this);
        mCurrentAccessory = mAccessoryController.getLastAccessory();
        mConnectionController = (ConnectionController) Feature.get("hostapp_feature_connection",
                getApplication());
        mConnectionController.registerConnectionChangedListener(mConnectionStateChangeListener);
        mProfilesController = (ProfilesController) Feature.get("hdl_feature_profiles", getApplication());
        mConfigurationController = (ConfigurationController) Feature.get("hostapp_feature_configuration",
                getApplication());
        mConfigurationController.setConnectionEnabled(true);

        // The searching page is the starting screen; help fragments are pushed above it later.
        replaceFragment(false, R.id.fullscreen_content, new ConnectionSearchingFragment());
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsVisible = true;
        // onResume runs again when the enable prompt returns, and the flag stops the prompt from
        // repeating. If Bluetooth is turned on, the receiver's state-changed branch starts the
        // scan.
        if (!mHasAskedToEnableBluetooth && !mBluetoothAdapter.isEnabled()) {
            requestEnableBluetooth();
            mHasAskedToEnableBluetooth = true;
        }

        // Added here and removed in onPause, so back-stack changes restart the help timer chain
        // only while resumed.
        getFragmentManager().addOnBackStackChangedListener(mBackStackChangedListener);
        IntentFilter deviceFoundFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        deviceFoundFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        deviceFoundFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(mBluetoothActionReceiver, deviceFoundFilter);

        if (mNfcAdapter != null) {
            IntentFilter ndefDetected = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
            ndefDetected.addCategory(Intent.CATEGORY_DEFAULT);
            ndefDetected.addDataScheme(getString(R.string.ndef_uri_scheme));
            ndefDetected.addDataAuthority(getString(R.string.ndef_uri_host), null);
            // FLAG_ACTIVITY_SINGLE_TOP makes a matching NDEF tag come back to this instance
            // through onNewIntent instead of a new activity.
            Intent ndefDetectedIntent = new Intent(this, getClass()).
                    addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent mNfcPendingIntent = PendingIntent.getActivity(this, 0,
                    ndefDetectedIntent, 0);

            // While resumed, tags whose NDEF URI matches the configured scheme and host are
            // dispatched to this activity first.
            mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent, new IntentFilter[] {ndefDetected}, null);
        }

        if (mIsProcessingTtsLanguageSettings) {
            // A resume caused by returning from the language helper's UI must not restart
            // connection routing; the language listener decides what follows.
            return;
        }

        if (isBtProfileConnectionPageShowing()) {
            // The profile page is already waiting for the user, so no rerouting happens.
            return;
        }

        AccessoryAddress address = getAddressStorage().getAddress();
        if (address == null) {
            // First start, check if bonded so we can go right to connected
            // else start scanning
            Set<BluetoothDevice> devices = mBluetoothAdapter.getBondedDevices();
            // The first bonded device with a listed name gets a connect request and a rescan check
            // after 5 s, and discovery is skipped. With no match the code falls through to
            // scanning.
            for (BluetoothDevice device : devices) {
                if (mDeviceNames.contains(device.getName())) {

                    // If bonded, only send primary connect command
                    startConnectingHelpAnimation();
                    connectToDevice(device.getAddress());
                    mDeviceScanningHandler.postDelayed(mDeviceRescanningRunnable, DEVICE_CONNECTING_TIMEOUT);
                    return;
                }
            }
        } else if (isLastAccessoryBonded()) {
            // Bonded with a stored address, continue based on the tutorial
            // progress and the connection state.
            if (isTutorialProgressCompleted()) {
                // With the tutorial complete, a connect request is sent and the activity moves
                // straight to the first page without waiting for the result.
                connectToDevice(address.toString());
                startFirstPageAndFinish();
            } else if (isDisconnected()) {
                startConnectingHelpAnimation();
                // Disconnected but bonded: only the audio profiles are requested, not discovery;
                // the connection listener then shows the connected page.
                mProfilesController.connectProfile(ProfilesController.Profile.A2DP);
                mProfilesController.connectProfile(ProfilesController.Profile.HEADSET);
            } else {
                // Any state other than DISCONNECTED already counts as connected here.
                showConnectedFragment();
            }
            // A stored address whose device is not bonded does not return here; it falls through
            // to scanning below.
            return;
        }

        // No bonded device to go on with, start scanning, if BT is on,
        // which it should be.
        if (mBluetoothAdapter.isEnabled()) {
            if (!mConnectionController.isPrimaryConnectionEnabled()) {
                // Primary connection is switched on before discovery when it is off.
                mConnectionController.setPrimaryConnectionEnabled(true);
            }
            startScan();
        } else {
            HostAppLog.d(LOG_TAG, "Bluetooth is not on, not starting scan");
        }
        // The help timers start even when Bluetooth is off and no scan runs.
        startConnectingHelpAnimation();

    }

    @Override
    protected void onPause() {
        super.onPause();
        getFragmentManager().removeOnBackStackChangedListener(mBackStackChangedListener);
        // Drops every pending help step, delayed route and rescan loop, so the next onResume
        // decides from scratch.
        mFragmentChangeHandler.removeCallbacksAndMessages(null);
        mDeviceScanningHandler.removeCallbacksAndMessages(null);
        stopScan();
        // Pairs with registerReceiver in onResume.
        unregisterReceiver(mBluetoothActionReceiver);

        if (mNfcAdapter != null) {
            mNfcAdapter.disableForegroundDispatch(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAccessoryController.unregisterAccessoryListener(this);
        mConnectionController.unregisterConnectionChangedListener(mConnectionStateChangeListener);

        if (mIsProcessingTtsLanguageSettings) {
            // A language selection still pending when the activity dies is aborted.
            mTutorialHelper.abort();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Every new intent is redirected to NfcActivity with its action, data and extras kept;
        // with foreground dispatch these are the NDEF tag intents.
        intent.setClass(this, NfcActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // From here until the next onResume, all show methods return without touching fragments.
        mIsVisible = false;
    }

    private void startTutorialPageAndFinish() {
        HostAppLog.d(LOG_TAG, "Starting tutorial page activity");
        startActivity(new Intent(this, TutorialActivity.class));
        finish();
    }

    private void startFirstPageAndFinish() {
        HostAppLog.d(LOG_TAG, "Starting first page activity");
        startActivity(new Intent(this, Xer10FirstPageActivity.class));
        finish();
    }

    private void startConnectingHelpAnimation() {
        // Help pages are shown only while disconnected. Pending help steps are removed first, so
        // at most one step is waiting.
        if (!isDisconnected()) {
            return;
        }
        mFragmentChangeHandler.removeCallbacksAndMessages(null);
        int stackSize = getFragmentManager().getBackStackEntryCount();
        // Example on a device with NFC: empty stack, and after 10 s the NFC page is pushed. That
        // back-stack change calls this again, and 10 s later the manual page follows. Without NFC
        // the manual page comes first.
        if (stackSize == 0) {
            mFragmentChangeHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mNfcAdapter != null) {
                        showTryNfcTouchFragment();
                    } else {
                        showPressMainKeyFragment();
                    }
                }
            }, PAIRING_FRAGMENT_INTERVAL);
        } else if (stackSize > 0) {
            String backStackName = getFragmentManager().getBackStackEntryAt(stackSize - 1).getName();
            // The manual page on top ends the chain, and no further step is scheduled.
            if (ConnectionNfcTouchFragment.NFC_TOUCH_FRAGMENT_BACKSTACK_NAME.equals(backStackName)) {
                mFragmentChangeHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showPressMainKeyFragment();
                    }
                }, PAIRING_FRAGMENT_INTERVAL);
            }
        }
    }

    private boolean isFragmentTransactionOk() {
        // Besides visibility, the help pages must never replace the connected page.
        return mIsVisible && !isConnectedPageShowing();
    }

    private void showConnectedFragment() {
        if (!mIsVisible) {
            return;
        }

        // The profile page stays until the user acts on it.
        if (isBtProfileConnectionPageShowing()) {
            return;
        }

        mFragmentChangeHandler.removeCallbacksAndMessages(null);
        mDeviceScanningHandler.removeCallbacksAndMessages(null);
        // The whole help back stack is popped, so the connected page replaces the searching page
        // directly.
        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        replaceFragment(false, R.id.fullscreen_content, new ConnectedFragment());

        mFragmentChangeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Routing after 2 s. Data downloaded and tutorial done goes to the first page.
                // Otherwise a missing accessory or headset connection goes to the profile page,
                // missing data opens the download dialog, and the rest go to the tutorial.
                // Example: connected, data downloaded, tutorial unfinished leads to the tutorial
                // page.
                boolean isTtsDataDownloaded = isTtsLanguageDataDownloaded();
                boolean isTutorialProgressCompleted = isTutorialProgressCompleted();
                if (isTtsDataDownloaded && isTutorialProgressCompleted) {
                    startFirstPageAndFinish();
                } else if (!isGaiaAndHeadsetConnected()){
                    showBtProfileConnectionPage();
                } else if (!isTtsDataDownloaded) {
                    showVoiceDataDownloadDialog();
                } else {
                    startTutorialPageAndFinish();
                }
            }
        }, TUTORIAL_ACTIVITY_INTERVAL);
    }

    private void showBtProfileConnectionPage() {
        HostAppLog.d(LOG_TAG, "Starting Bt profile connection page.");
        if (!mIsVisible) {
            return;
        }
        replaceFragment(false, R.id.fullscreen_content, new ConnectionBtProfileFragment());
    }

    /**
     * Starts data installation dialog, which checks TTS data.
     */
    private void showVoiceDataDownloadDialog() {
        HostAppLog.d(LOG_TAG, "Starting Voice data download.");

        // Only one language selection may be in progress; the listener clears the flag.
        if (mIsProcessingTtsLanguageSettings) {
            return;
        }

        mIsProcessingTtsLanguageSettings = true;
        mTutorialHelper.selectLanguage(getSelectedTtsLanguageId(), mLanguageSelectListener);
    }

    private void showSearchingFragment() {
        if (!mIsVisible) {
            return;
        }

        if (mIsProcessingTtsLanguageSettings) {
            return;
        }

        // Used when the connection drops on the profile or connected page: the searching page
        // returns, and help timers and scanning restart.
        replaceFragment(false, R.id.fullscreen_content, new ConnectionSearchingFragment());
        startConnectingHelpAnimation();
        startScan();
    }

    private void showTryNfcTouchFragment() {
        if (!isFragmentTransactionOk()) {
            return;
        }
        // The back-stack name is what startConnectingHelpAnimation reads to pick the next step.
        replaceFragment(true, ConnectionNfcTouchFragment.NFC_TOUCH_FRAGMENT_BACKSTACK_NAME,
                R.id.fullscreen_content, new ConnectionNfcTouchFragment());
    }

    private void showPressMainKeyFragment() {
        if (!isFragmentTransactionOk()) {
            return;
        }
        replaceFragment(true, ConnectionManualFragment.PRESS_MAIN_KEY_FRAGMENT_BACKSTACK_NAME,
                R.id.fullscreen_content, new ConnectionManualFragment());
    }

    private void connectToDevice(String address) {
        Intent connect = new Intent(this, Xer10AccessoryService.class);
        connect.setAction("com.velnenor.hostapp.xer10.CONNECTION_INTENT");
        connect.putExtra("extra_device_address", address);
        // The connection is made by Xer10AccessoryService from this action and the address extra;
        // this method only starts the service.
        startService(connect);
    }

    private void startScan() {
        HostAppLog.d(LOG_TAG, "Starting Bluetooth scan.");
        // Discovery starts only when no match has been found, none is running and the connection
        // state is DISCONNECTED. The log line is written even when nothing starts.
        if (!mIsDeviceFound && !mBluetoothAdapter.isDiscovering() && isDisconnected()) {
            mBluetoothAdapter.startDiscovery();
        }
    }

    private void stopScan() {
        if (mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery();
        }
        HostAppLog.d(LOG_TAG, "Scan stopped.");
    }

    private boolean isBtProfileConnectionPageShowing() {
        // Checks only the fragment currently in the fullscreen container.
        Fragment currentFragment = getFragmentManager().findFragmentById(R.id.fullscreen_content);
        return currentFragment instanceof ConnectionBtProfileFragment;
    }

    private boolean isConnectedPageShowing() {
        Fragment currentFragment = getFragmentManager().findFragmentById(R.id.fullscreen_content);
        return currentFragment instanceof ConnectedFragment;
    }

    private boolean isDisconnected() {
        // Any other state, including partial connection states, counts as not disconnected.
        return mConnectionController.getConnectionState() == ConnectionController.ConnectionState.DISCONNECTED;
    }

    private final FragmentManager.OnBackStackChangedListener mBackStackChangedListener =
            new FragmentManager.OnBackStackChangedListener() {

        @Override
        public void onBackStackChanged() {
            int stackSize = getFragmentManager().getBackStackEntryCount();
            HostAppLog.d(LOG_TAG, "onBackStackChanged, size: %d", stackSize);
            // Pushing a help page, or the user going back from one, restarts the help timer from
            // the new top of the stack.
            startConnectingHelpAnimation();
        }

    };

    private final SAgentTutorialHelper.LanguageSelectListener mLanguageSelectListener
            = new SAgentTutorialHelper.LanguageSelectListener() {
        @Override
        public void onSuccess() {
            // The flag is cleared before routing. Data is recorded as downloaded, and the activity
            // goes to the tutorial only if accessory and headset are connected; otherwise it just
            // finishes.
            mIsProcessingTtsLanguageSettings = false;
            setTtsLanguageDataDownloadedState(true);
            if (isGaiaAndHeadsetConnected()) {
                startTutorialPageAndFinish();
            } else {
                finish();
            }
        }

        @Override
        public void onCancel() {
            mIsProcessingTtsLanguageSettings = false;
            // Cancelling the language selection ends onboarding without recording any download.
            finish();
        }

    };

    private final ConnectionController.ConnectionStateChangeListener mConnectionStateChangeListener =
            new ConnectionController.ConnectionStateChangeListener() {
        @Override
        public void onConnectionStateChange(final ConnectionController.ConnectionState old,
                final ConnectionController.ConnectionState connectionState) {
            HostAppLog.d(LOG_TAG, "Bt connection state changed to " + connectionState);
            // A drop to DISCONNECTED matters only on the profile or connected page; on help or
            // searching pages scanning is already the current state.
            if (connectionState == ConnectionController.ConnectionState.DISCONNECTED
                    && (isBtProfileConnectionPageShowing() || isConnectedPageShowing())) {
                showSearchingFragment();
            } else if (connectionState != ConnectionController.ConnectionState.DISCONNECTED) {
                // A connected or incomplete state shows the connected page, run on the UI thread
                // because it changes fragments.
                runOnUiThread(mBtProfileConnectedRunnable);
            }
        }
    };

    @Override
    public void onBackButtonClick(View view) {
        // Not used in this activity.
    }

    @Override
    public void onNextButtonClick(View view) {
        // Not used in this activity.
    }

    @Override
    public void onSkipButtonClick(View view) {
        // Not used in this activity.
    }

    @Override
    public void onDoneButtonClick(View view) {
        // Not used in this activity.
    }
}
