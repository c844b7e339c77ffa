/*
 * Turns accessory, connection, battery and firmware-update events into one status notification,
 * which it hands to the NotificationController as that controller's provider. enable registers the
 * provider and a set of listeners, and disable removes them again. Every listener callback, and
 * any update the controller requests, goes through updateNotification. That method re-reads the
 * current state, picks one notification kind and builds it with a shared builder path. For each
 * kind, the collapsed and expanded views are custom layouts wrapping a clone of the platform's own
 * view, with a battery icon added. A main-thread Handler holds the delayed cancel posted after a
 * disconnect.
 */
package com.velnenor.hostapp.xer10.features.bridge;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.velnenor.hdl.core.accessory.Accessory;
import com.velnenor.hdl.core.accessory.AccessoryConnectionStateListener;
import com.velnenor.hdl.core.accessory.AccessoryController;
import com.velnenor.hdl.core.accessory.AccessoryListener;
import com.velnenor.hdl.core.feature.AccessoryFeatureBridge;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.battery.BatteryController;
import com.velnenor.hdl.features.battery.BatteryLevelListener;
import com.velnenor.hdl.features.battery.LowBatteryListener;
import com.velnenor.hdl.features.fota.controller.FotaController;
import com.velnenor.hdl.features.fota.controller.FotaController.CommandInteractionListener;
import com.velnenor.hdl.features.fota.state.FotaState;
import com.velnenor.hdl.features.fota.state.FotaStateChangeListener;
import com.velnenor.hdl.features.fota.state.FotaStateTransferring;
import com.velnenor.hdl.features.fota.state.FotaStateType;
import com.velnenor.hostapp.xea10.R;
import com.velnenor.hostapp.xer10.activities.WelcomeActivity;
import com.velnenor.hostapp.xer10.commands.Command;
import com.velnenor.hostapp.xer10.connection.ConnectionController;
import com.velnenor.hostapp.xer10.connection.ConnectionController.ConnectionState;
import com.velnenor.hostapp.xer10.connection.ConnectionController.ConnectionStateChangeListener;
import com.velnenor.hostapp.xer10.features.fota.ui.FotaUpdateActivity;
import com.velnenor.hostapp.xer10.notification.NotificationController;
import com.velnenor.hostapp.xer10.notification.NotificationData;
import com.velnenor.hostapp.xer10.notification.NotificationProvider;
import com.velnenor.hostapp.xer10.notification.NotificationUtil;

/**
 * The NotificationFeatureBridge is an implementation of the AccessoryFeatureBridge interface and a NotificationProvider.
 * It creates notifications when certain events are received and passes them to the NotificationController.
 *
 * Notifications can contain information about:
 *  - Connection state
 *  - Battery level and Low battery
 *  - FOTA
 *
 */
public class NotificationFeatureBridge implements AccessoryFeatureBridge, NotificationProvider {

    private final static Class<NotificationFeatureBridge> LOG_TAG = NotificationFeatureBridge.class;

    /**
     * Delay between posting the disconnected notification and cancelling it, so the disconnected
     * state stays visible for two seconds.
     */
    private final static long CANCEL_TIMER_MSEC = 2000;
    /**
     * Battery percentage above which the connected text switches to the fully charged text; a
     * level of 81 qualifies, 80 does not.
     */
    private final static int FULL_CHARGE_BORDER = 80;

    private Context mContext;
    private NotificationController mNotificationController;
    private AccessoryController<Command> mAccessoryController;
    private BatteryController mBatteryController;
    private FotaController mFotaController;
    private ConnectionController mConnectionController;

    private boolean mIsEnabled;
    /**
     * Last level delivered by the battery listener; it starts unknown, and the status text and
     * battery icon depend on it.
     */
    private int mBatteryLevel = BatteryController.BATTERY_LEVEL_UNKNOWN;
    /**
     * Bound to the main looper; its only job here is to run the delayed cancel, which
     * updateNotification clears before each new post.
     */
    private Handler mMainHandler;

    /**
     * Accessory whose connection listener is currently registered, so that listener can be moved
     * off it when a new accessory arrives or the bridge is disabled.
     */
    private Accessory<Command> mAccessory;

    private final AccessoryListener<Command> mAccessoryListener = new AccessoryListener<Command>() {
        @Override
        public void onNewAccessory(Accessory<Command> accessory) {
            // Moves the connection listener from the previous accessory to the new one, so
            // callbacks come from only the newest accessory.
            if (mAccessory != null) {
                mAccessory.unregisterConnectionStateListener(mAccessoryConnectionStateListener);
            }
            mAccessory = accessory;
            accessory.registerConnectionStateListener(mAccessoryConnectionStateListener);
        }

    };

    /**
     * Listeners below carry no data of their own into the notification, apart from the battery
     * level; each only triggers a rebuild, which re-reads all state.
     */
    private final ConnectionStateChangeListener mConnectionStateChangeListener =
            new ConnectionStateChangeListener() {
        @Override
        public void onConnectionStateChange(ConnectionState prevConnectionState, ConnectionState connectionState) {
            updateNotification(false);
        }
    };

    /**
     * Connection changes of the accessory itself rebuild the notification without forcing it.
     */
    private final AccessoryConnectionStateListener mAccessoryConnectionStateListener
            = new AccessoryConnectionStateListener() {
        @Override
        public void onAccessoryConnected() {
            updateNotification(false);
        }

        @Override
        public void onAccessoryDisconnected() {
            updateNotification(false);
        }
    };

    private final BatteryLevelListener mBatteryLevelListener = new BatteryLevelListener() {
        @Override
        public void onChange(Integer batteryLevel) {
            // Cached before rebuilding, because createContentView and createBaseNotification read
            // this field rather than asking the controller.
            mBatteryLevel = batteryLevel;
            updateNotification(false);
        }
    };

    private final LowBatteryListener mLowBatteryListener = new LowBatteryListener() {
        @Override
        public void onChange(Boolean lowBattery) {
            // The flag value is not used; createNotificationData reads the low battery state
            // itself during the rebuild.
            updateNotification(false);
        }
    };

    private final FotaStateChangeListener mFotaStateChangeListener = new FotaStateChangeListener() {
        @Override
        public void onChange(FotaState newState) {
            updateNotification(false);
        }
    };

    /**
     * Start, finish and timeout of a FOTA command all rebuild, so the ready notification can swap
     * its enabled and disabled update buttons.
     */
    private final CommandInteractionListener mFotaCommandInteractionListener
            = new CommandInteractionListener() {

        @Override
        public void onStartCommandInteraction() {
            updateNotification(false);
        }

        @Override
        public void onFinishCommandInteraction() {
            updateNotification(false);
        }

        @Override
        public void onTimeoutCommandInteraction() {
            updateNotification(false);
        }
    };


    /**
     * Creates a NotificationFeatureBridge with the given parameters.
     *
     * @param context The current context.
     * @param notificationController The NotificationController, which this provider will connect to.
     * @param accessoryController The AccessoryController for the Accessory connection.
     * @param batteryController The controller for the Battery levels.
     * @param fotaController The controller for the FOTA state.
     * @param connectionController The controller for the connection state.
     */
    public NotificationFeatureBridge(
            Context context, NotificationController notificationController,
            AccessoryController<Command> accessoryController, BatteryController batteryController,
            FotaController fotaController, ConnectionController connectionController) {
        mContext = context;
        mNotificationController = notificationController;
        mAccessoryController = accessoryController;
        mBatteryController = batteryController;
        mFotaController = fotaController;
        mConnectionController = connectionController;
        // Delayed cancels always run on the main thread, whatever thread created the bridge.
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void enable() {
        // Guarded by mIsEnabled, so a repeated enable neither registers listeners twice nor sets
        // the provider again.
        if (!mIsEnabled) {
            mIsEnabled = true;

            // Register as notification provider.
            mNotificationController.setNotificationProvider(this);

            // Register needed listeners.
            mAccessory = mAccessoryController.getLastAccessory();
            if (mAccessory != null) {
                mAccessory.registerConnectionStateListener(mAccessoryConnectionStateListener);
            }
            mAccessoryController.registerAccessoryListener(mAccessoryListener);
            mBatteryController.registerBatteryLevelListener(mBatteryLevelListener);
            mBatteryController.registerLowBatteryListener(mLowBatteryListener);
            mFotaController.registerFotaStateChangeListener(mFotaStateChangeListener);
            mFotaController.registerCommandInteractionListener(mFotaCommandInteractionListener);
            mConnectionController.registerConnectionChangedListener(mConnectionStateChangeListener);

            // Update the notification to start showing notifications.
            updateNotification(false);
        }
    }

    @Override
    public void disable() {
        // Undoes enable in the same order; a second disable does nothing.
        if (mIsEnabled) {
            mIsEnabled = false;

            // Remove notification as provider.
            mNotificationController.removeNotificationProvider();

            // Remove listeners.
            if (mAccessory != null) {
                mAccessory.unregisterConnectionStateListener(mAccessoryConnectionStateListener);
            }
            mAccessoryController.unregisterAccessoryListener(mAccessoryListener);
            mBatteryController.unregisterBatteryLevelListener(mBatteryLevelListener);
            mBatteryController.unregisterLowBatteryListener(mLowBatteryListener);
            mFotaController.unregisterFotaStateChangeListener(mFotaStateChangeListener);
            mFotaController.unregisterCommandInteractionListener(mFotaCommandInteractionListener);
            mConnectionController.unregisterConnectionChangedListener(mConnectionStateChangeListener);

            // Update notification to stop showing information.
            updateNotification(false);
        }
    }

    @Override
    public void requestNotificationUpdate() {
        // The only caller that forces the update; the flag is passed on to setNotification.
        updateNotification(true);
    }

    /**
     * Synchronized because the listeners may call in on different threads; each call builds and
     * posts one complete notification. Priority when connected: low battery wins, then a
     * foreground FOTA, then the connection state. When not connected, a foreground FOTA wins over
     * the connection state, and a disconnected state is cancelled after two seconds. Example:
     * connected, low battery, FOTA transferring gives the low battery notification.
     */
    private synchronized void updateNotification(final boolean forceUpdate) {
        boolean cancelNotificationAfterDelay = false;

        // A fresh snapshot of connection, battery and FOTA state; the choice below is made from it
        // alone.
        NotificationData data = NotificationData.createNotificationData(mContext);

        Notification notification;

        if (data.mConnectionState == ConnectionState.CONNECTED) {
            if (data.mIsLowBattery) {
                notification = createLowBatteryNotification();
            } else if (data.mFotaState.getType() != FotaStateType.FOTA_NOT_RUNNING
                    && !data.mFotaState.isBackground()) {
                notification = createFotaNotification(data);
            } else {
                notification = createConnectionStateNotification(data.mConnectionState);
            }
        } else {
            // A background FOTA or FOTA_NOT_RUNNING falls through to the connection notification.
            if (data.mFotaState.getType() != FotaStateType.FOTA_NOT_RUNNING && !data.mFotaState.isBackground()) {
                notification = createFotaNotification(data);
            } else {
                notification = createConnectionStateNotification(data.mConnectionState);
                // Only DISCONNECTED schedules the cancel; INCOMPLETE_CONNECTION stays shown.
                cancelNotificationAfterDelay = data.mConnectionState == ConnectionState.DISCONNECTED;
            }
        }

        // createFotaNotification returns null for FOTA states it does not map; then nothing is
        // posted and any pending cancel stays scheduled.
        if (notification != null) {
            // mMainHandler only carries delayed cancels, so a newer notification drops them all.
            mMainHandler.removeCallbacksAndMessages(null);
            mNotificationController.setNotification(notification, data, forceUpdate);

            // Posted after setNotification, so the two-second delay counts from the moment the
            // disconnected notification is shown.
            if (cancelNotificationAfterDelay) {
                mMainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mNotificationController.cancelNotification();
                    }
                }, CANCEL_TIMER_MSEC);
            }
        }
    }

    /**
     * The icon stays 0 for any state outside the three cases.
     */
    private Notification createConnectionStateNotification(ConnectionState connectionState) {
        int icon = 0;
        switch (connectionState) {
            case DISCONNECTED:
                icon = R.drawable.host_notification_disconnected_icon;
                break;

            case INCOMPLETE_CONNECTION:
                icon = R.drawable.host_notification_incomplete_connection_icon;
                break;

            case CONNECTED:
                icon = R.drawable.host_notification_connected_icon;
                break;

            default:
                // Intentionally left blank.
                break;
        }

        // From API 24 on, the title is left null and only the text is set; older versions get the
        // fixed title string.
        String contentTitle = isApi24orLater()
                ? null : mContext.getString(R.string.host_strings_notification_smart_ear_title_txt);

        Notification notification = createBaseNotification(icon, contentTitle,
                Notification.PRIORITY_MIN);

        // Before API 24 the collapsed view is swapped for the custom layout; from API 24 on, the
        // builder's own collapsed view is kept. The expanded view is always replaced.
        if (!isApi24orLater()) {
            notification.contentView = createContentView(
                    notification, R.layout.xer10_notification);
        }
        notification.bigContentView = createContentView(
                notification, R.layout.xer10_notification, true);
        return notification;
    }

    /**
     * Built like the connection notification but with the alert icon and low battery layout; its
     * text comes from createBaseNotification, which shows the low battery text while connected.
     */
    private Notification createLowBatteryNotification() {
        String contentTitle = isApi24orLater()
                ? null : mContext.getString(R.string.host_strings_notification_smart_ear_title_txt);

        Notification notification = createBaseNotification(
                R.drawable.host_notification_low_battery_alert_icon, contentTitle,
                Notification.PRIORITY_MIN);

        if (!isApi24orLater()) {
            notification.contentView = createContentView(
                    notification, R.layout.xer10_notification_low_battery);
        }
        notification.bigContentView = createContentView(
                notification, R.layout.xer10_notification_low_battery, true);
        return notification;
    }

    /**
     * Routes ready states, terminal states and progress states to three builders; any other type
     * returns null. The isBackground check repeats the caller's filter for progress states.
     */
    private Notification createFotaNotification(NotificationData notificationData) {
        HostAppLog.d(LOG_TAG, "createFotaNotification");
        HostAppLog.d(LOG_TAG, "FotaState: " + notificationData.mFotaState.getType().name());
        Notification notification = null;

        switch (notificationData.mFotaState.getType()) {
            case FOTA_NEW_FIRMWARE_AVAILABLE:
            case FOTA_TRANSFER_COMPLETE:
                notification = createFotaReadyNotification(notificationData);
                break;

            case FOTA_REBOOTING:
            case FOTA_COMPLETE:
            case FOTA_FAILED:
                notification = createFotaSimpleNotification(notificationData);
                break;

            case FOTA_PREPARING_TO_TRANSFER:
            case FOTA_TRANSFERRING:
            case FOTA_VALIDATING_IMAGE:
                if (!notificationData.mFotaState.isBackground()) {
                    notification = createFotaProgressNotification(notificationData);
                }
                break;

            default:
                // Intentionally left blank.
                break;
        }

        return notification;
    }

    /**
     * Used for a newly available firmware and for a completed transfer. The layout message and the
     * optional content text differ between the two; the update button opens FotaUpdateActivity,
     * and read more opens WelcomeActivity.
     */
    private Notification createFotaReadyNotification(NotificationData notificationData) {
        String contentText = null;
        String message = null;

        switch (notificationData.mFotaState.getType()) {
            case FOTA_NEW_FIRMWARE_AVAILABLE:
                message = mContext.getString(R.string.host_strings_notification_firmware_update_note_txt);
                break;

            case FOTA_TRANSFER_COMPLETE:
                message = mContext.getString(R.string.host_strings_notification_firmware_update_restart_txt);
                // A content text set here skips the state-derived text in createBaseNotification.
                contentText = mContext.getString(R.string.host_strings_notification_firmware_update_note_txt);
                break;

            default:
                // Intentionally left blank
        }

        String contentTitle = isApi24orLater()
                ? null : mContext.getString(R.string.host_strings_notification_smart_ear_title_txt);
        Notification notification = createBaseNotification(
                R.drawable.host_notification_update_icon, contentTitle, contentText,
                Notification.PRIORITY_MIN);

        // Only the expanded view carries the message and the buttons; the pre-API-24 collapsed
        // view shows the plain layout.
        RemoteViews bigContent = createContentView(
                notification, R.layout.xer10_notification_fota_ready, true);

        if (message != null) {
            bigContent.setTextViewText(R.id.fota_ready_notification_message, message);
        }

        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0,
                new Intent(mContext, FotaUpdateActivity.class), 0);

        bigContent.setOnClickPendingIntent(R.id.fota_ready_notification_update_button_enable,
                pendingIntent);

        // While a FOTA command is running, the enabled button is hidden and a disabled one is
        // shown in its place, so the update flow cannot be started twice.
        if (mFotaController.isCommandInteracting()) {
            bigContent.setViewVisibility(R.id.fota_ready_notification_update_button_enable, View.INVISIBLE);
            bigContent.setViewVisibility(R.id.fota_ready_notification_update_button_disable, View.VISIBLE);
        } else {
            bigContent.setViewVisibility(R.id.fota_ready_notification_update_button_enable, View.VISIBLE);
            bigContent.setViewVisibility(R.id.fota_ready_notification_update_button_disable, View.INVISIBLE);
        }

        bigContent.setOnClickPendingIntent(R.id.fota_ready_notification_read_more_button,
                PendingIntent.getActivity(mContext, 0,
                        new Intent(mContext, WelcomeActivity.class), 0));

        if (!isApi24orLater()) {
            notification.contentView = createContentView(
                    notification, R.layout.xer10_notification_fota_ready);
        }
        notification.bigContentView = bigContent;
        return notification;
    }

    /**
     * Shows a progress bar out of 100. Preparing is indeterminate at 0, transferring shows the
     * state's own percent, and validating is indeterminate at 100. Example: a transfer state
     * reporting 42 sets the bar to 42 of 100.
     */
    private Notification createFotaProgressNotification(NotificationData notificationData) {
        String contentTitle = isApi24orLater()
                ? null : mContext.getString(R.string.host_strings_notification_smart_ear_title_txt);
        Notification notification =  createBaseNotification(
                R.drawable.host_notification_update_icon, contentTitle, Notification.PRIORITY_MIN);

        RemoteViews bigContent = createContentView(
                notification, R.layout.xer10_notification_fota_progress, true);

        int progress = 0;
        String message = null;
        boolean isIndeterminate = false;
        switch (notificationData.mFotaState.getType()) {
            case FOTA_PREPARING_TO_TRANSFER:
                message = mContext.getString(R.string.host_strings_notification_firmware_update_process_txt);
                // Progress indication should be in cyclical (indeterminate) mode for this state
                isIndeterminate = true;
                break;
            case FOTA_TRANSFERRING:
                message = mContext.getString(R.string.host_strings_notification_firmware_update_process_txt);
                int percent = 0;
                // The cast is guarded: a transferring type backed by another state class leaves
                // the bar at 0.
                if (notificationData.mFotaState instanceof FotaStateTransferring) {
                    percent = ((FotaStateTransferring) notificationData.mFotaState).getProgress();
                }
                progress = percent;
                break;
            case FOTA_VALIDATING_IMAGE:
                message = mContext.getString(R.string.host_strings_notification_firmware_update_restart_txt);
                progress = 100;
                // Progress indication should be in cyclical (indeterminate) mode for this state
                isIndeterminate = true;
                break;
            case FOTA_COMPLETE:
                message = mContext.getString(R.string.host_strings_notification_firmware_update_complete_txt);
                progress = 100;
                break;

            default:
                // Intentionally left blank
                break;
        }

        // With no message, the layout's progress bar and text are left as inflated.
        if (message != null) {
            bigContent.setProgressBar(R.id.fota_progress_notification_progress, 100, progress, isIndeterminate);
            bigContent.setTextViewText(R.id.fota_progress_notification_message, message);
        }

        if (!isApi24orLater()) {
            notification.contentView = createContentView(
                    notification, R.layout.xer10_notification_fota_progress);
        }
        notification.bigContentView = bigContent;
        return notification;
    }

    /**
     * Passes the message in as content text, so these states show a fixed FOTA text instead of the
     * connection-derived one.
     */
    private Notification createFotaSimpleNotification(NotificationData notificationData) {
        String message = null;
        switch (notificationData.mFotaState.getType()) {
            case FOTA_REBOOTING:
                message = mContext.getString(R.string.host_strings_notification_firmware_update_process_txt);
                break;

            case FOTA_COMPLETE:
                message = mContext.getString(R.string.host_strings_notification_firmware_update_complete_txt);
                break;

            case FOTA_FAILED:
                message = mContext.getString(R.string.host_strings_notification_firmware_update_failure_txt);
                break;

            default:
                //Intentionally left blank
        }

        String contentTitle = isApi24orLater()
                ? null : mContext.getString(R.string.host_strings_notification_smart_ear_title_txt);
        Notification notification = createBaseNotification(
                R.drawable.host_notification_update_icon, contentTitle, message,
                Notification.PRIORITY_MIN);

        if (!isApi24orLater()) {
            notification.contentView = createContentView(
                    notification, R.layout.xer10_notification);
        }
        notification.bigContentView = createContentView(
                notification, R.layout.xer10_notification, true);
        return notification;
    }

    /**
     * The overloads fill in no content text and no large icon.
     */
    private Notification createBaseNotification(@DrawableRes int iconId, String contentTitle, int priority) {
        return createBaseNotification(iconId, contentTitle, null, priority);
    }

    private Notification createBaseNotification(@DrawableRes int iconId,
            String contentTitle, String contentText, int priority) {
        return createBaseNotification(iconId, 0, contentTitle, contentText, priority);
    }

    /**
     * Builds every notification on the same channel, with the same tap action to WelcomeActivity,
     * no timestamp, big-text style and the given priority.
     */
    private Notification createBaseNotification(@DrawableRes int iconId,
            @DrawableRes int largeIconId,
            String contentTitle, String contentText, int priority) {
        Notification.Builder builder = NotificationUtil.builder(mContext, "notification_channel:100");

        String categoryName = mContext.getString(R.string.accessory_category_name);

        // When no text is supplied, it is derived from the live connection state. While connected,
        // the order is low battery, then incomplete primary connection, then battery level. An
        // unknown level leaves the text null, so there is no ticker and no big text.
        if (contentText == null) {
            ConnectionController.ConnectionState state = mConnectionController.getConnectionState();

            switch (state) {
                case CONNECTED:
                    if (mBatteryController.isLowBattery()) {
                        contentText = mContext.getString(R.string.host_strings_notification_low_battery_txt);
                    } else if (!mConnectionController.isPrimaryConnectionEnabled()) {
                        contentText = mContext.getString(R.string.host_strings_notification_incomplete_connected_txt);
                    } else if (mBatteryLevel != BatteryController.BATTERY_LEVEL_UNKNOWN) {
                        // Example: a level of 85 gives the fully charged text; 60 gives the
                        // connected text filled with the controller's current level.
                        if (mBatteryLevel > FULL_CHARGE_BORDER) {
                            contentText = mContext.getString(R.string.host_strings_notification_fully_charged_txt);
                        } else {
                            contentText = mContext.getString(
                                    R.string.host_strings_notification_connected_txt,
                                    mBatteryController.getBatteryLevel());
                        }
                    }
                    break;

                case DISCONNECTED:
                    contentText = mContext.getString(R.string.host_strings_notification_disconnected_txt);
                    break;

                case INCOMPLETE_CONNECTION:
                    contentText = mContext.getString(R.string.host_strings_notification_incomplete_connected_txt);
                    break;

                default:
                    // Intentionally left blank
                    break;
            }
        }

        // The ticker is the category name and the content text joined by a space, and it is set
        // only when there is text.
        String tickerText = null;
        if (contentText != null) {
            tickerText = String.format("%s %s", categoryName, contentText);
        }


        builder.setContentTitle(contentTitle);
        builder.setContentText(contentText);
        builder.setTicker(tickerText);
        builder.setSmallIcon(iconId);

        // 0 means no large icon; the shared overloads always pass 0.
        if (largeIconId != 0) {
            builder.setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), largeIconId));
        }

        builder.setContentIntent(PendingIntent.getActivity(mContext, 0,
                new Intent(mContext.getApplicationContext(), WelcomeActivity.class), 0));
        builder.setShowWhen(false);
        builder.setPriority(priority);

        // bigText gets the same string as the content text, so the expanded platform view shows it
        // in full.
        Notification.BigTextStyle style = new Notification.BigTextStyle();
        style.bigText(contentText);
        builder.setStyle(style);

        // From API 24 on, the builder's generated views are set as its custom views, so the built
        // notification carries them in contentView and bigContentView. createContentView then
        // clones them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setCustomContentView(builder.createContentView());
            builder.setCustomBigContentView(builder.createBigContentView());
        }

        return builder.build();
    }

    private RemoteViews createContentView(Notification notification, int layout) {
        return createContentView(notification, layout, false);
    }

    /**
     * Inflates the given custom layout, replaces its main column with a clone of the
     * notification's platform view (the expanded or the collapsed one, as chosen), and sets the
     * battery icon. The notification must already have the chosen view.
     */
    private RemoteViews createContentView(Notification notification, int layout, boolean bigContent) {
        RemoteViews remoteViews =  new RemoteViews(mContext.getPackageName(), layout);

        // The column is cleared first, so only the cloned platform view remains in it.
        remoteViews.removeAllViews(android.support.v4.R.id.notification_main_column);
        remoteViews.addView(android.support.v4.R.id.notification_main_column,
                bigContent ? notification.bigContentView.clone() : notification.contentView.clone());

        // A null icon clears the image, so an unknown level shows no battery.
        BitmapDrawable icon = getBatteryIcon(mBatteryLevel);
        if (icon != null) {
            remoteViews.setImageViewBitmap(R.id.battery_icon, icon.getBitmap());
        } else {
            remoteViews.setImageViewBitmap(R.id.battery_icon, null);
        }
        return remoteViews;
    }

    /**
     * Picks the charging or normal level-list drawable and selects the entry for the cached level.
     * Returns null while the controller reports the level as unknown.
     */
    private BitmapDrawable getBatteryIcon(int batteryLevel) {
        BitmapDrawable batteryIconDrawable = null;

        // Get icon corresponding to the battery state
        LevelListDrawable levelListDrawable;
        // No battery icon is produced while the level is not known yet.
        if (mBatteryController.getBatteryLevel() != BatteryController.BATTERY_LEVEL_UNKNOWN) {
            boolean isCharging = mBatteryController.isCharging();
            if (isCharging) {
                levelListDrawable = (LevelListDrawable) ContextCompat.getDrawable(mContext,
                        R.drawable.notification_charging_battery_level);
            } else {
                levelListDrawable = (LevelListDrawable) ContextCompat.getDrawable(mContext,
                        R.drawable.notification_battery_level);
            }
            // setLevel selects the item whose level range covers the value; getCurrent returns
            // that item, which must be a bitmap for the cast below.
            levelListDrawable.setLevel(batteryLevel);
            Drawable drawable = levelListDrawable.getCurrent();
            batteryIconDrawable = (BitmapDrawable) drawable;

            // On KitKat and older the icon is recolored white, since it is drawn as a bitmap into
            // the custom layout.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                batteryIconDrawable = createFilteredIcon(batteryIconDrawable, Color.WHITE);
            }
        }


        return batteryIconDrawable;
    }

    /**
     * Create an icon by applying a ColorFilter to a base icon.<br>
     *
     * @param baseIcon
     *            The Drawable to be transformed.
     * @param color
     *            The color that shall be included in the new icon.
     * @return a Drawable tinted with color, based on baseIcon.
     */
    private BitmapDrawable createFilteredIcon(BitmapDrawable baseIcon, int color) {
        // Draws the source into a new bitmap of the same size. SRC_IN keeps each pixel's alpha and
        // replaces its color, so a half-transparent pixel becomes half-transparent in the given
        // color.
        Bitmap src = baseIcon.getBitmap();
        Bitmap dest = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas();
        canvas.setBitmap(dest);

        Paint paint = new Paint();
        // Filtering is off; the bitmap is drawn at its own size at 0, 0, so no scaling takes
        // place.
        paint.setFilterBitmap(false);
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));

        canvas.drawBitmap(src, 0, 0, paint);

        paint.setXfermode(null);

        return new BitmapDrawable(mContext.getResources(), dest);
    }

    /**
     * API 24 (N) decides the missing title, the kept collapsed view and the custom views set on
     * the builder.
     */
    private boolean isApi24orLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

}
