/*
 * Runs the home screen for the accessory host app. It starts the accessory service, gets the
 * connection, battery, wearing-state and talk controllers through Feature.get, registers listeners
 * in onResume and removes them in onPause. Each listener event refreshes the status header, the
 * options menu and the floating action button. The card list comes from a fixed-order list of
 * loaders, and each loader's view type maps to a view holder factory registered under the same
 * key. The activity also requests companion-device association, checks whether voice language data
 * must be downloaded, and shows a remote server notice while in the foreground.
 */
package com.velnenor.hostapp.xer10.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.companion.AssociationRequest;
import android.companion.BluetoothDeviceFilter;
import android.companion.CompanionDeviceManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.Loader;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenor.anytimetalk.voice.app.SignOutCallback;
import com.velnenor.hdl.core.accessory.AccessoryAddress;
import com.velnenor.hdl.core.accessory.AccessoryController;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkSettings;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkVoiceController;
import com.velnenor.hdl.features.anytimetalk.voice.ui.item.AnytimeTalkGroupItem;
import com.velnenor.hdl.features.battery.BatteryController;
import com.velnenor.hdl.features.battery.BatteryLevelListener;
import com.velnenor.hdl.features.battery.ui.LowBatteryItem;
import com.velnenor.hdl.features.battery.ui.LowBatteryItemLoader;
import com.velnenor.hdl.features.fota.ui.FotaButtonCard;
import com.velnenor.hdl.features.fota.ui.FotaCardLoader;
import com.velnenor.hdl.features.fota.ui.FotaProgressCard;
import com.velnenor.hdl.uicomponents.firstpage.FirstPageItem;
import com.velnenor.hdl.uicomponents.firstpage.FirstPageItemLoader;
import com.velnenor.hdl.uicomponents.firstpage.FirstPageLoader;
import com.velnenor.hdl.uicomponents.firstpage.SimpleCardItem;
import com.velnenor.hdl.uicomponents.firstpage.SingleButtonCardItem;
import com.velnenor.hdl.uicomponents.firstpage.UiStatus;
import com.velnenor.hdl.uicomponents.firstpage.ViewHolderFactory;
import com.velnenor.hostapp.xea10.R;
import com.velnenor.hostapp.xer10.accessory.connection.Xer10AccessoryService;
import com.velnenor.hostapp.xer10.base.BaseFirstPageActivity;
import com.velnenor.hostapp.xer10.cards.AnytimeTalkCardItem;
import com.velnenor.hostapp.xer10.cards.AnytimeTalkCardLoader;
import com.velnenor.hostapp.xer10.cards.BluetoothOffCardItem;
import com.velnenor.hostapp.xer10.cards.BluetoothOffCardLoader;
import com.velnenor.hostapp.xer10.cards.FirstRunCardItem;
import com.velnenor.hostapp.xer10.cards.FirstRunCardPreferenceManager;
import com.velnenor.hostapp.xer10.cards.GreetingVoiceMessageCardLoader;
import com.velnenor.hostapp.xer10.cards.HeadGestureCardLoader;
import com.velnenor.hostapp.xer10.cards.InteractionModeCardLoader;
import com.velnenor.hostapp.xer10.cards.KeyBehaviorsCardLoader;
import com.velnenor.hostapp.xer10.cards.VoiceCommandCardLoader;
import com.velnenor.hostapp.xer10.cards.VoiceNotificationCardLoader;
import com.velnenor.hostapp.xer10.connection.ConnectionController;
import com.velnenor.hostapp.xer10.connection.ui.ConnectionCardLoader;
import com.velnenor.hostapp.xer10.connection.ui.ConnectionProblemCardItem;
import com.velnenor.hostapp.xer10.connection.ui.ConnectionUtils;
import com.velnenor.hostapp.xer10.connection.ui.IncompleteConnectionCardLoader;
import com.velnenor.hostapp.xer10.connection.ui.SecondaryDeviceCardItem;
import com.velnenor.hostapp.xer10.pluginapp.util.PluginUtil;
import com.velnenor.hostapp.xer10.remoteconfig.RemoteConfigUtil;
import com.velnenor.hostapp.xer10.settings.SettingsCardItem;
import com.velnenor.hostapp.xer10.settings.SettingsCardLoader;
import com.velnenor.hostapp.xer10.useraction.UserActionController;

import java.util.ArrayList;
import java.util.List;

import jp.co.draratro.agent.client.activities.SAgentActivity;
import jp.co.draratro.agent.service.SAgentContract;

/**
 * First page for User.
 */
public class Xer10FirstPageActivity extends BaseFirstPageActivity {

    /**
     * Log tag passed to every HostAppLog call in this class; it is the class object itself, not a
     * string.
     */
    private static final Class<Xer10FirstPageActivity> LOG_TAG = Xer10FirstPageActivity.class;

    /**
     * View type ids are shared between getViewHolderFactories and the loaders built in
     * onCreateLoader. Any type handed to a loader needs a factory stored under the same key in
     * that SparseArray. The values only have to be distinct from each other and from the FOTA card
     * types.
     */
    private static final int SINGLE_BUTTON_CARD_ITEM_VIEW_TYPE = 3;

    private static final int SIMPLE_CARD_ITEM_VIEW_TYPE = 4;

    private static final int BLUETOOTH_OFF_CARD_ITEM_VIEW_TYPE = 10;

    private static final int LOW_BATTERY_CARD_ITEM_VIEW_TYPE = 13;

    private static final int INCOMPLETE_CONNECTION_CARD_ITEM_VIEW_TYPE = 14;

    private static final int GREETING_VOICE_MESSAGE_CARD_ITEM_VIEW_TYPE = 15;

    private static final int SECONDARY_DEVICE_CARD_ITEM_VIEW_TYPE = 17;

    private static final int SETTINGS_CARD_ITEM_VIEW_TYPE = 8;

    private static final int VOICE_COMMAND_CARD_ITEM_VIEW_TYPE = 18;

    private static final int VOICE_NOTIFICATION_CARD_ITEM_VIEW_TYPE = 19;

    private static final int KEY_BEHAVIORS_CARD_ITEM_VIEW_TYPE = 20;

    private static final int HEAD_GESTURE_CARD_ITEM_VIEW_TYPE = 21;

    private static final int SIMPLE_INTERACTION_MODE_CARD_ITEM_VIEW_TYPE = 22;

    private static final int ANYTIME_TALK_CARD_ITEM_VIEW_TYPE = 23;

    /**
     * Request code for the association chooser launched in associateWithDevice; onActivityResult
     * matches it to log the result.
     */
    private static final int SELECT_DEVICE_REQUEST_CODE = 42;

    /**
     * Used by both circular reveals: the one that covers the screen on a button tap and the one
     * that uncovers it in handleStartFirstPageWithAnimation.
     */
    private static final long DURATION_CIRCULAR_REVEAL_ANIMATION_MILLS = 400;
    /**
     * Delay after the covering reveal ends and the history activity is started, before the mask
     * view is hidden again.
     */
    private static final long DURATION_HIDE_MASK_VIEW = 500;
    /**
     * A factor of 2.0 gives the curve 1-(1-t)^4 instead of the default 1-(1-t)^2, so the reveal
     * slows down more sharply near its end.
     */
    private static final float DECELERATE_INTERPOLATOR_FACTOR = 2.0f;

    /**
     * Compared with a strict greater-than in getBatteryLevelText, so 80 still shows the
     * remaining-percentage text and 81 shows the fully charged text.
     */
    private static final int FULLY_CHARGED_BATTERY_THRESHOLD = 80;

    /**
     * Static, so every instance of this activity shares one UiStatus. onResume enables it each
     * time any instance comes to the front.
     */
    private static final UiStatus mUiStatus = new UiStatus();

    private BatteryController mBatteryController;
    private ConnectionController mConnectionController;
    private UserActionController mUserActionController;
    private ImageView mBatteryIcon;
    private TextView mBatteryText;
    private ImageView mBluetoothIcon;
    private TextView mBluetoothText;
    /**
     * Holds the toolbar overflow icon after DrawableCompat.wrap, so it can be tinted with a plugin
     * color and reset with setTintList(null).
     */
    private Drawable mOverflowIcon;
    private Toolbar mToolbar;


    /**
     * Stays null until handleStartFloatingActionButtonAnimation runs;
     * updateFloatingActionButtonAnimation checks for null, but handleFloatingActionButtonClicked
     * uses it directly.
     */
    private FloatingActionButtonAnimation mFloatingActionButtonAnimation;
    /**
     * Set on the first button tap so further taps return early while the reveal and screen change
     * run; onResume clears it so the button works again after coming back.
     */
    private boolean mIsFloatingActionButtonClicked;

    private AnytimeTalkVoiceController mAnytimeTalkVoiceController;
    /**
     * Created lazily by createAnytimeTalkInstance; shouldDisplayAnytimeTalkCardOnUpperPlace reads
     * it to place the talk card.
     */
    private FirstRunCardPreferenceManager mAnytimeTalkFirstRunCardPreferenceManager;
    private AnytimeTalkSettings mAnytimeTalkSettings;

    /**
     * Registered in onResume and unregistered in onPause. While the activity is paused, failures
     * are instead picked up by the isResolveFailed checks in onResume.
     */
    private final ConnectionController.ResolveStateListener mResolveStateListener
            = new ConnectionController.ResolveStateListener() {
        @Override
        public void onNotResolved(ConnectionController.ResolveType resolveType) {
            // Only the two resolve types with a dialog are handled; every other type that fails to
            // resolve is ignored here.
            switch (resolveType) {
                case ASSISTANT_DISABLED:
                    ConnectionUtils.showPrimaryConnectionErrorDialog(Xer10FirstPageActivity.this);
                    break;
                case INCOMPLETE_CONNECTION:
                    ConnectionUtils.showCompleteConnectionFailureDialog(Xer10FirstPageActivity.this);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onResolved(ConnectionController.ResolveType resolveType) {
            // Do nothing.
        }

        @Override
        public void onResolving(ConnectionController.ResolveType resolveType) {
            // Do nothing.
        }
    };

    /**
     * Any battery level change, including a null value, only triggers a full header refresh; the
     * level itself is read again through getBatteryLevel.
     */
    private final BatteryLevelListener mBatteryLevelListener = new BatteryLevelListener() {

        @Override
        public void onChange(Integer batteryLevel) {
            onBatteryStateChanged();
        }
    };

    private final ConnectionController.ConnectionStateChangeListener mConnectionStateChangeListener
            = new ConnectionController.ConnectionStateChangeListener() {

        @Override
        public void onConnectionStateChange(ConnectionController.ConnectionState oldState,
                ConnectionController.ConnectionState newState) {
            // The header text and icon come from getConnectionStateTextResId and
            // getConnectionStateImageResId. invalidateOptionsMenu makes onPrepareOptionsMenu
            // reread the state, and the last two calls restart or stop the button animation and
            // update the action button.
            onConnectionStateChanged();
            invalidateOptionsMenu();
            updateFloatingActionButtonAnimation();
            updateActionButtonVisibility();
        }
    };

    /**
     * A change in wearing state switches the header image between the wearing and non-wearing
     * files, through getHeaderFileName or getHeaderImageResId.
     */
    private final UserActionController.WearingStateListener mWearingStateListener
            = new UserActionController.WearingStateListener() {

        @Override
        public void onWearingStateChanged(boolean isWearing) {
            onHeaderChanged();
        }
    };

    /**
     * The Handler uses the looper of the thread that builds the activity, so onChange is delivered
     * there and can touch views. The observer is registered in onCreate and removed in onDestroy,
     * so it keeps firing while the activity is paused.
     */
    private final PreferencesContentObserver mObserver =
            new PreferencesContentObserver(new Handler(Looper.myLooper()), this);

    /**
     * True only between the end of onResume and onPause; the server notice callback reads it to
     * decide whether to show its dialog.
     */
    private boolean mIsActivityForeground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The accessory service is started again every time the activity is created, before any
        // controller is fetched.
        Xer10AccessoryService.startAccessoryService(this);

        // Controllers are looked up by string key and cast. A key that maps to another type would
        // fail with a ClassCastException here.
        mConnectionController =
                (ConnectionController) Feature.get("hostapp_feature_connection", this);
        mBatteryController =
                (BatteryController) Feature.get("hostapp_feature_battery", this);
        mUserActionController =
                (UserActionController) Feature.get("hostapp_feature_user_action", this);

        mAnytimeTalkVoiceController =
                (AnytimeTalkVoiceController) Feature.get("hdl_feature_anytime_talk_voice", this);
        // Because the settings object exists from here on, createAnytimeTalkInstance only has to
        // create the first-run preference manager.
        mAnytimeTalkSettings = new AnytimeTalkSettings(this);

        // With notifyForDescendants set to false, only changes reported on this exact preferences
        // URI reach mObserver.
        getContentResolver().registerContentObserver(SAgentContract.Preferences.getContentUri(this),
                false, mObserver);

        mBatteryIcon = (ImageView) findViewById(R.id.battery_battery_status_image);
        mBatteryText = (TextView) findViewById(R.id.battery_battery_status_text);
        mBluetoothIcon = (ImageView) findViewById(R.id.connected_image);
        mBluetoothText = (TextView) findViewById(R.id.connected_text);
        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);

        // Views are looked up after super.onCreate. The toolbar's overflow icon is wrapped once,
        // and every later tint or reset works on this wrapped copy.
        mOverflowIcon = DrawableCompat.wrap(mToolbar.getOverflowIcon());
        createAnytimeTalkInstance();
        // The notice fetch starts at creation, but the callback shows a dialog only if the
        // activity is in the foreground when the result arrives.
        checkRemoteConfig();
    }

    /**
     * Called from onResume only on Android Q and later. If no last accessory address is stored, it
     * does nothing. Otherwise it compares the address string with each existing companion
     * association and, when none matches, asks the system to associate exactly that one device.
     */
    private void associateWithDevice() {
        AccessoryController accessoryController =
                (AccessoryController) Feature.get("hdl_feature_accessory", this);
        AccessoryAddress lastAccessory = accessoryController.getLastAccessory().getAddress();
        if (lastAccessory == null) {
            HostAppLog.d(LOG_TAG, "associateWithDevice. No Last-Accessory registered. skip association.");
            return;
        }

        String lastAccessoryAddressString = lastAccessory.toString();
        HostAppLog.d(LOG_TAG, "associateWithDevice. Last accessory:" + lastAccessoryAddressString);
        // check association
        CompanionDeviceManager manager = getSystemService(CompanionDeviceManager.class);
        boolean isAssociated = false;
        for (String associatedDevice : manager.getAssociations()) {
            HostAppLog.d(LOG_TAG, "associated device:" + associatedDevice);
            if (lastAccessoryAddressString.equals(associatedDevice)) {
                HostAppLog.d(LOG_TAG, "Accessory is already associated. addr:" + lastAccessoryAddressString);
                isAssociated = true;
                break;
            }
        }
        // setSingleDevice(true) with a filter on one address asks the system to offer just that
        // device. onDeviceFound then launches the system chooser, and its result comes back in
        // onActivityResult under SELECT_DEVICE_REQUEST_CODE.
        if (isAssociated == false) {
            HostAppLog.d(LOG_TAG, "Request associate with accessory. addr:" + lastAccessoryAddressString);
            BluetoothDeviceFilter deviceFilter = new BluetoothDeviceFilter.Builder()
                    .setAddress(lastAccessoryAddressString)
                    .build();
            AssociationRequest pairingRequest = new AssociationRequest.Builder()
                    .addDeviceFilter(deviceFilter)
                    .setSingleDevice(true)
                    .build();
            manager.associate(pairingRequest, new CompanionDeviceManager.Callback() {
                @Override
                public void onDeviceFound(IntentSender chooserLauncher) {
                    HostAppLog.d(LOG_TAG, "associationRequest onDeviceFound " + chooserLauncher.toString());
                    try {
                        startIntentSenderForResult(chooserLauncher, SELECT_DEVICE_REQUEST_CODE, null, 0, 0, 0);
                    } catch (IntentSender.SendIntentException e) {
                        // If the chooser cannot be launched, the stack trace is printed and no
                        // retry happens until the next onResume.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(CharSequence error) {
                    // An association failure is only logged; the next onResume runs the whole
                    // check again.
                    HostAppLog.d(LOG_TAG, "associationRequest onFailure " + error);
                }
            }, null);
        }
    }


    /**
     * Only the association chooser result is looked at, and it is only logged. Other request codes
     * pass through without being handled and without calling the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SELECT_DEVICE_REQUEST_CODE) {
            HostAppLog.d(LOG_TAG, "onActivityResult " + resultCode);
        }
    }

    /**
     * Each resume requests association if needed, registers the three listener sets, shows any
     * resolve failure that was recorded while paused, and redraws the header and buttons. It then
     * checks the language data flag, signs out of the talk feature when setup is incomplete, and
     * finally marks the activity as in the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)) {
            associateWithDevice();
        }

        mUiStatus.setEnabled(true);

        mConnectionController.registerResolveStateListener(mResolveStateListener);
        mConnectionController.registerConnectionChangedListener(mConnectionStateChangeListener);
        // The resolve listener was not registered while paused, so a failure recorded in that time
        // is shown here. If both failures are recorded, both dialogs are shown.
        if (mConnectionController.isResolveFailed(ConnectionController.ResolveType.ASSISTANT_DISABLED)) {
            ConnectionUtils.showPrimaryConnectionErrorDialog(this);
        }
        if (mConnectionController.isResolveFailed(ConnectionController.ResolveType.INCOMPLETE_CONNECTION)) {
            ConnectionUtils.showCompleteConnectionFailureDialog(this);
        }

        mBatteryController.registerBatteryLevelListener(mBatteryLevelListener);

        mUserActionController.registerWearingStateListener(mWearingStateListener);

        // The refreshes run after registration, so changes that happened while paused are shown
        // now, and later changes reach the listeners.
        onConnectionStateChanged();
        onBatteryStateChanged();
        onHeaderChanged();
        updateActionButtonVisibility();
        updateFloatingActionButtonAnimation();
        mIsFloatingActionButtonClicked = false;
        // When the stored preference asks for it, the agent activity is started in a new task with
        // the TTS update parameter.
        if (isMustDownloadLanguageData()) {
            startSAgentActivityForTtsDownload();
        }
        // Sign out when setup isn't completed but a Google account is still stored.
        if (!mAnytimeTalkSettings.isAnytimeTalkSetupCompleted() && mAnytimeTalkSettings.getGoogleAccount() != null
                    && mAnytimeTalkVoiceController.isInitialized()) {
            signOutAnytimeTalk();
        }
        // Set last, so a server notice that arrives during the earlier steps of onResume is still
        // dropped.
        mIsActivityForeground = true;

    }

    /**
     * The sign-out result arrives in the callback. Only SIGN_OUT_SUCCEEDED clears the cached group
     * list, the stored account and the sign-in flag, so any other result leaves setup state
     * unchanged until the next onResume tries again. A false return from signOut is only logged.
     */
    private void signOutAnytimeTalk() {
        String serverClientId = getString(R.string.default_web_rtc_client_id);
        SignOutCallback callback = new SignOutCallback() {
            @Override
            public void onResult(@NonNull SignOutCallback.ResultType result) {
                HostAppLog.d(LOG_TAG, "signOut result = " + result);
                if (result == SignOutCallback.ResultType.SIGN_OUT_SUCCEEDED) {
                    AnytimeTalkGroupItem.clearList();
                    mAnytimeTalkSettings.setGoogleAccount(null);
                    mAnytimeTalkSettings.setAnytimeTalkGoogleSignInState(false);
                }
            }
        };
        if (!mAnytimeTalkVoiceController.signOut(serverClientId, callback)) {
            HostAppLog.d(LOG_TAG, "signOut failed");
        }
    }

    /**
     * Reads the colors file that the plugin archive has downloaded. With no settings it falls back
     * to the theme defaults. Otherwise the text color comes from the plugin, falling back to the
     * theme's inverse primary text color, and the icons are tinted only when containsColor accepts
     * the icon color.
     */
    private void tintIconAndTextOnBigHeader(String archiveName) {
        final String path = PluginUtil.getDownloadedFilePath(this, archiveName, getString(R.string.values_directory_name),
                getString(R.string.colors_file_name));
        PluginUtil.PluginSettings settings = PluginUtil.getSettings(path);
        if (settings == null) {
            setDefaultColorIconAndTextOnBigHeader();
            return;
        }

        String iconColorAttribute = getString(R.string.color_icon_on_big_header_attribute_name);
        String textColorAttribute = getString(R.string.color_text_on_big_header_attribute_name);
        int defaultIconColor = settings.getColor(iconColorAttribute);
        int defaultTextColor = settings.getColor(textColorAttribute, PluginUtil.getDefaultThemeColor(this,
                android.R.attr.textColorPrimaryInverse));

        mBatteryText.setTextColor(defaultTextColor);
        mBluetoothText.setTextColor(defaultTextColor);
        mToolbar.setTitleTextColor(defaultTextColor);
        // If the plugin gives an icon color, both header icons and the overflow icon are tinted
        // with it. If not, all three are reset, so a tint from an earlier plugin does not remain.
        if (settings.containsColor(iconColorAttribute, defaultIconColor)) {
            mBatteryIcon.setColorFilter(defaultIconColor);
            mBluetoothIcon.setColorFilter(defaultIconColor);
            DrawableCompat.setTint(mOverflowIcon, defaultIconColor);
        } else {
            mBatteryIcon.clearColorFilter();
            mBluetoothIcon.clearColorFilter();
            DrawableCompat.setTintList(mOverflowIcon, null);
        }
    }

    /**
     * Mirrors onResume by removing the same listeners. The preferences content observer stays
     * registered until onDestroy.
     */
    @Override
    protected void onPause() {
        super.onPause();

        mConnectionController.unregisterResolveStateListener(mResolveStateListener);
        mConnectionController.unregisterConnectionChangedListener(mConnectionStateChangeListener);

        mBatteryController.unregisterBatteryLevelListener(mBatteryLevelListener);

        mUserActionController.unregisterWearingStateListener(mWearingStateListener);
        mIsActivityForeground = false;
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy; this pairs with the registration in onCreate.
        getContentResolver().unregisterContentObserver(mObserver);
        super.onDestroy();
    }

    /**
     * BaseFirstPageActivity overrides.
     */

    @Override
    protected SparseArray<ViewHolderFactory> getViewHolderFactories() {
        // Keys are the view type ids; the two FOTA types come from the card classes themselves.
        // Six first-run style types each get their own FirstRunCardViewHolderFactory instance, so
        // those cards share one layout but keep separate ids.
        SparseArray<ViewHolderFactory> factories = new SparseArray<>();
        factories.put(BLUETOOTH_OFF_CARD_ITEM_VIEW_TYPE, new BluetoothOffCardItem.BluetoothOffCardItemViewHolderFactory());
        factories.put(SIMPLE_CARD_ITEM_VIEW_TYPE, new SimpleCardItem.SimpleCardItemViewHolderFactory());
        factories.put(SINGLE_BUTTON_CARD_ITEM_VIEW_TYPE,
                new SingleButtonCardItem.SingleButtonCardItemViewHolderFactory());
        factories.put(LOW_BATTERY_CARD_ITEM_VIEW_TYPE, new LowBatteryItem.LowBatteryItemViewHolderFactory());
        factories.put(INCOMPLETE_CONNECTION_CARD_ITEM_VIEW_TYPE,
                new ConnectionProblemCardItem.ConnectionProblemCardItemViewHolderFactory());
        factories.put(FotaButtonCard.getViewType(),
                new FotaButtonCard.FotaButtonCardItemViewHolderFactory());
        factories.put(FotaProgressCard.getViewType(),
                new FotaProgressCard.FotaProgressCardItemViewHolderFactory());
        factories.put(SETTINGS_CARD_ITEM_VIEW_TYPE, new SettingsCardItem.SettingsButtonCardViewHolderFactory());
        factories.put(ANYTIME_TALK_CARD_ITEM_VIEW_TYPE,
                new AnytimeTalkCardItem.AnytimeTalkCardViewHolderFactory());
        factories.put(GREETING_VOICE_MESSAGE_CARD_ITEM_VIEW_TYPE,
                new FirstRunCardItem.FirstRunCardViewHolderFactory());
        factories.put(SECONDARY_DEVICE_CARD_ITEM_VIEW_TYPE,
                new SecondaryDeviceCardItem.SecondaryDeviceCardItemViewHolderFactory());
        factories.put(VOICE_COMMAND_CARD_ITEM_VIEW_TYPE,
                new FirstRunCardItem.FirstRunCardViewHolderFactory());
        factories.put(VOICE_NOTIFICATION_CARD_ITEM_VIEW_TYPE,
                new FirstRunCardItem.FirstRunCardViewHolderFactory());
        factories.put(KEY_BEHAVIORS_CARD_ITEM_VIEW_TYPE,
                new FirstRunCardItem.FirstRunCardViewHolderFactory());
        factories.put(HEAD_GESTURE_CARD_ITEM_VIEW_TYPE,
                new FirstRunCardItem.FirstRunCardViewHolderFactory());
        factories.put(SIMPLE_INTERACTION_MODE_CARD_ITEM_VIEW_TYPE,
                new FirstRunCardItem.FirstRunCardViewHolderFactory());

        return factories;
    }

    @Override
    public Loader<List<FirstPageItem>> onCreateLoader(int id, Bundle args) {
        // The main-looper Handler and all loaders go to FirstPageLoader, together with the
        // application context rather than the activity.
        Handler mainHandler = new Handler(getMainLooper());
        // Loaders are added in a fixed order. The talk card loader is added either right after the
        // Bluetooth-off loader or just before the settings loader.
        List<FirstPageItemLoader> loaders = new ArrayList<>();

        loaders.add(new LowBatteryItemLoader(LOW_BATTERY_CARD_ITEM_VIEW_TYPE,
                R.drawable.host_low_battery_alert_image,
                R.string.host_strings_low_battery_title_txt,
                R.string.host_strings_low_battery_description_txt));
        loaders.add(new IncompleteConnectionCardLoader(INCOMPLETE_CONNECTION_CARD_ITEM_VIEW_TYPE));
        loaders.add(new FotaCardLoader());

        loaders.add(new ConnectionCardLoader(SECONDARY_DEVICE_CARD_ITEM_VIEW_TYPE));

        loaders.add(new BluetoothOffCardLoader(BLUETOOTH_OFF_CARD_ITEM_VIEW_TYPE));
        // The same method is evaluated again before the settings loader, reading the same two
        // preference values, so only one of the two branches adds the talk card loader.
        if (shouldDisplayAnytimeTalkCardOnUpperPlace()) {
            loaders.add(new AnytimeTalkCardLoader(ANYTIME_TALK_CARD_ITEM_VIEW_TYPE));
        }
        loaders.add(new VoiceCommandCardLoader(VOICE_COMMAND_CARD_ITEM_VIEW_TYPE));
        loaders.add(new VoiceNotificationCardLoader(VOICE_NOTIFICATION_CARD_ITEM_VIEW_TYPE));
        loaders.add(new GreetingVoiceMessageCardLoader(GREETING_VOICE_MESSAGE_CARD_ITEM_VIEW_TYPE));
        loaders.add(new KeyBehaviorsCardLoader(KEY_BEHAVIORS_CARD_ITEM_VIEW_TYPE));
        loaders.add(new HeadGestureCardLoader(HEAD_GESTURE_CARD_ITEM_VIEW_TYPE));
        loaders.add(new InteractionModeCardLoader(SIMPLE_INTERACTION_MODE_CARD_ITEM_VIEW_TYPE));
        // Otherwise the AnytimeTalk card is placed below the other cards.
        if (!shouldDisplayAnytimeTalkCardOnUpperPlace()) {
            loaders.add(new AnytimeTalkCardLoader(ANYTIME_TALK_CARD_ITEM_VIEW_TYPE));
        }
        // The settings card always comes last and opens the same settings list activity as the
        // overflow menu item.
        loaders.add(new SettingsCardLoader(R.string.host_strings_settings_card_title_txt,
                new Intent(this, Xer10SettingsListActivity.class),
                SETTINGS_CARD_ITEM_VIEW_TYPE));

        return new FirstPageLoader(getApplicationContext(), mainHandler, loaders);
    }

    /**
     * Idempotent: each helper is created only when its field is still null, so repeated calls from
     * onCreate and shouldDisplayAnytimeTalkCardOnUpperPlace reuse the existing objects.
     */
    private void createAnytimeTalkInstance() {
        if (mAnytimeTalkFirstRunCardPreferenceManager == null) {
            mAnytimeTalkFirstRunCardPreferenceManager =
                    new FirstRunCardPreferenceManager(this, FirstRunCardPreferenceManager.FirstRunCardType.ANYTIME_TALK);
        }

        if (mAnytimeTalkSettings == null) {
            mAnytimeTalkSettings = new AnytimeTalkSettings(this);
        }
    }

    /**
     * The talk card goes to the upper place only when its first-run card is no longer shown and
     * setup is complete. For example, first-run card still shown with setup complete gives false,
     * and the card is placed below the others.
     */
    private boolean shouldDisplayAnytimeTalkCardOnUpperPlace() {
        if (mAnytimeTalkFirstRunCardPreferenceManager == null ||
                mAnytimeTalkSettings == null) {
            createAnytimeTalkInstance();
        }
        return !mAnytimeTalkFirstRunCardPreferenceManager.isDisplayFirstRunCard() &&
                mAnytimeTalkSettings.isAnytimeTalkSetupCompleted();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.overflow_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Reconnect is shown only when DISCONNECTED, and settings are disabled only in that state.
        // INCOMPLETE_CONNECTION counts as connected for both items. The null check covers only the
        // settings item.
        MenuItem reconnectItem = menu.findItem(R.id.action_reconnect);
        MenuItem settingsItem = menu.findItem(R.id.action_settings);
        ConnectionController.ConnectionState state = getConnectionState();
        if (settingsItem != null) {
            reconnectItem.setVisible((state == ConnectionController.ConnectionState.DISCONNECTED));
            settingsItem.setEnabled((state != ConnectionController.ConnectionState.DISCONNECTED));
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_reconnect) {
            mConnectionController.notifyRequestResolve(ConnectionController.ResolveType.DISCONNECTED);
            return true;
        }
        if (item.getItemId() == R.id.action_settings) {
            Intent settingsIntent = new Intent(this, Xer10SettingsListActivity.class);
            startActivity(settingsIntent);
            return true;
        }
        if (item.getItemId() == R.id.action_about) {
            Intent aboutIntent = new Intent(this, AboutActivity.class);
            startActivity(aboutIntent);
            return true;
        }
        if (item.getItemId() == R.id.action_guides) {
            Intent guidesIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.host_strings_option_user_guide_url_txt)));
            startActivity(guidesIntent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onHeaderChanged() {
        String archiveName = PluginUtil.getArchiveNameFromSpot(this);
        if (TextUtils.isEmpty(archiveName)) {
            super.onHeaderChanged();
            setDefaultColorIconAndTextOnBigHeader();
        } else {
            setPluginHeader(archiveName);
            tintIconAndTextOnBigHeader(archiveName);
        }

    }

    /**
     * Loads the header bitmap from the plugin archive's density-specific drawable folder. If the
     * file is missing or cannot be decoded, the built-in header from the base class is used
     * instead.
     */
    private void setPluginHeader(String archiveName) {
        String fileName = getHeaderFileName();
        final String path = PluginUtil.getDownloadedFilePath(this, archiveName, PluginUtil.getDrawableDirByDensityDpi(this),
                fileName);
        Bitmap headerBitmap = PluginUtil.loadBitmapFromStorage(path);
        if (headerBitmap == null) {
            super.onHeaderChanged();
        } else {
            ((ImageView) findViewById(R.id.activity_header_bg_image)).setImageBitmap(headerBitmap);
        }
    }

    private String getHeaderFileName() {
        // Wearing state chooses between the two header file names. The same choice picks the
        // built-in drawable in getHeaderImageResId.
        return mUserActionController.isWearing() ? getString(R.string.big_header_file_name)
                : getString(R.string.big_header_no_kizi_file_name);
    }

    /**
     * Clears the icon filters, sets all header text to the theme's inverse primary color, and
     * removes any overflow icon tint, which undoes whatever tintIconAndTextOnBigHeader applied.
     */
    private void setDefaultColorIconAndTextOnBigHeader() {
        mBatteryIcon.clearColorFilter();
        mBatteryText.setTextColor(PluginUtil.getDefaultThemeColor(this,
                android.R.attr.textColorPrimaryInverse));

        mBluetoothIcon.clearColorFilter();
        mBluetoothText.setTextColor(PluginUtil.getDefaultThemeColor(this,
                android.R.attr.textColorPrimaryInverse));

        mToolbar.setTitleTextColor(PluginUtil.getDefaultThemeColor(this,
                android.R.attr.textColorPrimaryInverse));
        DrawableCompat.setTintList(mOverflowIcon, null);
    }

    /**
     * BaseFirstPageActivity overrides.
     */
    @Override
    protected int getHeaderImageResId() {
        // Built-in header image; it follows the same wearing choice as getHeaderFileName for
        // plugin headers.
        return mUserActionController.isWearing() ? R.drawable.host_big_header_image
                : R.drawable.host_big_header_no_kizi_image;
    }

    @Override
    protected int getHeaderTitleResId() {
        return jp.co.draratro.agent.client.R.string.app_name;
    }

    @Override
    protected int getConnectionStateImageResId() {
        // Every state except DISCONNECTED, including INCOMPLETE_CONNECTION, uses the connected
        // icon, while getConnectionStateTextResId gives that state its own text.
        return getConnectionState() != ConnectionController.ConnectionState.DISCONNECTED ?
                R.drawable.host_connected_icon : R.drawable.host_disconnected_icon;
    }

    @Override
    protected int getConnectionStateTextResId() {
        // CONNECTED and INCOMPLETE_CONNECTION have their own strings; every other state,
        // DISCONNECTED included, uses the disconnected text.
        switch(getConnectionState()) {
            case CONNECTED:
                return R.string.host_strings_status_connected_txt;
            case INCOMPLETE_CONNECTION:
                return R.string.host_strings_status_incomplete_connected_txt;
            default:
                return R.string.host_strings_status_disconnected_txt;
        }
    }

    @Override
    protected int getBatteryLevelImageResId() {
        return R.drawable.battery_level;
    }

    @Override
    protected int getBatteryLevel() {
        return mBatteryController.getBatteryLevel();
    }

    @Override
    protected String getBatteryLevelText(int batteryLevel) {
        String batteryLevelText;
        // Example: a level of 81 gives the fully charged string, while 80 gives the remaining
        // string formatted with 80.
        if (batteryLevel > FULLY_CHARGED_BATTERY_THRESHOLD) {
            batteryLevelText = getString(R.string.host_strings_battery_fully_charged_txt);
        } else {
            batteryLevelText = getString(R.string.host_strings_battery_remaining_txt, batteryLevel);
        }
        return batteryLevelText;
    }

    @Override
    protected int getFloatingActionButtonIconResId() {
        return R.drawable.icn_history;
    }

    @Override
    protected void handleFloatingActionButtonClicked(View floatingActionButton, View maskView) {
        if (mIsFloatingActionButtonClicked) {
            // a screen transitioning is already in progress, just return
            return;
        }
        // Set before starting the animation, so a second tap during the reveal returns at the
        // guard above.
        mIsFloatingActionButtonClicked = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            int x = (floatingActionButton.getLeft() + floatingActionButton.getRight()) / 2; // center X
            int y = (floatingActionButton.getTop() + floatingActionButton.getBottom()) / 2; // center Y
            int radius = (int) Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));

            Runnable runAfterAnimation = new Runnable() {
                @Override
                public void run() {
                    startHistoryActivity();
                    // Passing 0, 0 turns off the activity transition, so only the circular reveal
                    // is seen.
                    overridePendingTransition(0, 0); // No activity transition
                }
            };

            Animator revealAnimator = ViewAnimationUtils.createCircularReveal(maskView, x, y, 0, radius);
            revealAnimator.setDuration(DURATION_CIRCULAR_REVEAL_ANIMATION_MILLS);
            revealAnimator.setInterpolator(new DecelerateInterpolator(DECELERATE_INTERPOLATOR_FACTOR));
            revealAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    showMaskView();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // The animator listener already runs on the UI thread, so runOnUiThread runs
                    // the history launch at once. The mask is hidden DURATION_HIDE_MASK_VIEW
                    // milliseconds later.
                    runOnUiThread(runAfterAnimation);
                    maskView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideMaskView();
                        }
                    }, DURATION_HIDE_MASK_VIEW);
                }
            });
            revealAnimator.start();
        } else {
            // Before Lollipop there is no circular reveal, so the history screen opens at once.
            startHistoryActivity();
        }
        // In both branches the button animation is turned off and stopped, and the ripple is
        // hidden, once the screen change has begun.
        mFloatingActionButtonAnimation.setFloatingActionButtonAnimationEnable(false);
        mFloatingActionButtonAnimation.stopFloatingActionButtonAnimation();
        setRippleButtonVisibility(false);
    }

    @Override
    protected void handleStartFirstPageWithAnimation(View floatingActionButton, View maskView) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int centerX = (floatingActionButton.getLeft() + floatingActionButton.getRight()) / 2; // center X
            int centerY = (floatingActionButton.getTop() + floatingActionButton.getBottom()) / 2; // center Y
            int radius = (int) Math.sqrt(Math.pow(centerX, 2) + Math.pow(centerY, 2));

            Animator revealAnimator = ViewAnimationUtils.createCircularReveal(
                    maskView, centerX, centerY, radius, 0);
            revealAnimator.setDuration(DURATION_CIRCULAR_REVEAL_ANIMATION_MILLS);
            revealAnimator.setInterpolator(new DecelerateInterpolator(DECELERATE_INTERPOLATOR_FACTOR));
            revealAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    hideMaskView();
                }
            });
            revealAnimator.start();
        } else {
            hideMaskView();
        }
    }

    @Override
    protected void handleStartFloatingActionButtonAnimation(View floatingActionButton, View fabExpanding) {
        // A new animation object replaces any earlier one on each call. It starts expanding only
        // if it reports itself as enabled.
        mFloatingActionButtonAnimation = new FloatingActionButtonAnimation(this, floatingActionButton, fabExpanding);
        if (mFloatingActionButtonAnimation.isFloatingActionButtonAnimationEnable()) {
            mFloatingActionButtonAnimation.startFloatingActionButtonExpandAnimation();
        }
    }

    private void startHistoryActivity() {
        Intent intent = new Intent(this, SAgentActivity.class);
        startActivity(intent);
    }

    private void updateActionButtonVisibility() {
        // The action button is shown in every state except DISCONNECTED.
        setActionButtonVisibility(getConnectionState() != ConnectionController.ConnectionState.DISCONNECTED);
    }

    private ConnectionController.ConnectionState getConnectionState() {
        return mConnectionController.getConnectionState();
    }

    /**
     * Does nothing until the animation object exists. DISCONNECTED stops it; any other state
     * restarts the expand animation only while it is enabled.
     */
    private void updateFloatingActionButtonAnimation() {
        ConnectionController.ConnectionState connectionState = getConnectionState();
        if (mFloatingActionButtonAnimation == null) {
            return;
        }
        if (connectionState == ConnectionController.ConnectionState.DISCONNECTED) {
            mFloatingActionButtonAnimation.stopFloatingActionButtonAnimation();
        } else {
            boolean isAnimationEnable = mFloatingActionButtonAnimation.isFloatingActionButtonAnimationEnable();
            if (isAnimationEnable) {
                mFloatingActionButtonAnimation.startFloatingActionButtonExpandAnimation();
            }
        }
    }

    private void startSAgentActivityForTtsDownload() {
        Intent intent = new Intent(this, SAgentActivity.class);
        // Needs FLAG_ACTIVITY_NEW_TASK. The extra holds two flags joined with a bitwise OR in one
        // int, telling the agent activity it was started from the host and must update TTS data.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("jp.co.draratro.agent.client.activities.NOTIFY_START_UP_APP",
                SAgentActivity.STARTING_FROM_HOST | SAgentActivity.START_PARAM_MUST_UPDATE_TTS);
        startActivity(intent);
    }

    /**
     * Looks up the row with key "must_download_language_data" in the agent's preferences provider.
     * Only a stored value of 1 returns true. A null cursor, no matching row, a missing "value"
     * column or any other number such as 2 leaves the default 0 and returns false.
     */
    private boolean isMustDownloadLanguageData() {
        String[] selectionArgs = { "must_download_language_data" };
        int mustDownloadLanguageData = 0;  // Default: must_not_download
        Cursor cursor = getContentResolver().query(SAgentContract.Preferences.getContentUri(this),
                null, "key = ?", selectionArgs, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int valueColumn = cursor.getColumnIndex("value");
                    if (valueColumn != -1) {
                        mustDownloadLanguageData = cursor.getInt(valueColumn);
                    }
                }
            } finally {
                // The cursor is closed in finally, so it is released even if reading the column
                // throws.
                cursor.close();
            }
        }
        return mustDownloadLanguageData == 1;
    }

    /**
     * A notice is shown only if the fetch succeeded, the data exists and has not expired, and
     * selectContent(null) returns content. runOnUiThread moves the dialog to the UI thread,
     * whichever thread delivers the callback.
     */
    private void checkRemoteConfig() {
        RemoteConfigUtil.fetchServerNotice(this, new RemoteConfigUtil.ServerNoticeCallback() {
            @Override
            public void onFetchComplete(boolean result, RemoteConfigUtil.ServerNoticeData serverNoticeData) {
                if (!result) {
                    return;
                }

                if (serverNoticeData == null || serverNoticeData.isExpired()) {
                    return;
                }
                final RemoteConfigUtil.ServerNoticeData.Content content = serverNoticeData.selectContent(null);
                if (content == null) {
                    return;
                }
                final Activity activity = Xer10FirstPageActivity.this;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The foreground flag is checked when the dialog is about to be shown, so
                        // a notice that arrives while paused is dropped, not kept for later.
                        if (mIsActivityForeground) {
                            RemoteConfigUtil.showServerNoticeDialog(activity, content);
                        }
                    }
                });
            }
        });
    }

    /**
     * Inner class, so it can call onHeaderChanged on the activity. Every change reported on the
     * preferences URI refreshes the header, whatever the selfChange value.
     */
    private class PreferencesContentObserver extends ContentObserver {

        private Context mContext;

        public PreferencesContentObserver(Handler handler, Context context) {
            super(handler);
            mContext = context;
        }

        @Override
        public void onChange(boolean selfChange) {
            onHeaderChanged();
        }
    }
}
