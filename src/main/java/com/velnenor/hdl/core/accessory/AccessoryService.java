package com.velnenor.hdl.core.accessory;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;

/**
 * Service that follows the current accessory and its connection state, keeping
 * itself in the foreground with a notification while an accessory is connected.
 */
public abstract class AccessoryService<T> extends Service implements AccessoryListener<T>,
        AccessoryConnectionStateListener {

    private static final Class<AccessoryService> LOG_TAG = AccessoryService.class;

    /**
     * Shared by startForeground and notify, so both calls act on the same notification.
     */
    protected static final int NOTIFICATION_ID = 1;

    private Accessory<T> mCurrentAccessory;
    protected NotificationManager mNotificationManager;

    @Override
    public void onCreate() {
        super.onCreate();
        HostAppLog.d(LOG_TAG, "Creating service");

        mNotificationManager = (NotificationManager) Feature.get("notification", getApplication());

        AccessoryController accessoryController = (AccessoryController) Feature.get(
                "hdl_feature_accessory", getApplication());
        accessoryController.registerAccessoryListener(this);

        // The connection listener goes on this accessory; onNewAccessory and onDestroy unregister
        // from whatever mCurrentAccessory holds at that time.
        mCurrentAccessory = accessoryController.getLastAccessory();
        mCurrentAccessory.registerConnectionStateListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HostAppLog.d(LOG_TAG, "Destroyed service");

        AccessoryController accessoryController = (AccessoryController) Feature.get(
                "hdl_feature_accessory", getApplication());
        accessoryController.unregisterAccessoryListener(this);

        mCurrentAccessory.unregisterConnectionStateListener(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system recreates the service after it is killed; the intent, which may be null on
        // restart, is not used.
        return START_STICKY;
    }

    @Override
    public void onNewAccessory(Accessory<T> accessory) {
        // Detach from the old accessory first, so its connection events stop reaching this service
        // once it is replaced.
        mCurrentAccessory.unregisterConnectionStateListener(this);
        mCurrentAccessory = accessory;
        mCurrentAccessory.registerConnectionStateListener(this);

        updateNotification(getApplication());
    }

    /** {@inheritDoc} */
    @Override
    public void onAccessoryConnected() {
        // Enter the foreground with the connected-state notification; updateNotification then lets
        // subclasses refresh it.
        startForeground(NOTIFICATION_ID, getNotification(this, true));
        updateNotification(getApplication());
    }

    /** {@inheritDoc} */
    @Override
    public void onAccessoryDisconnected() {
        // Repost under the foreground id in the disconnected state before leaving the foreground.
        mNotificationManager.notify(NOTIFICATION_ID, getNotification(this, false));
        stopForeground(false);
        updateNotification(getApplication());
    }

    /**
     * Gets the notification that is shown by the service.
     * The notification is updated when the accessory connection status changes.
     *
     * @param connected true if an accessory is connected, otherwise false.
     * @return notification.
     */
    protected abstract Notification getNotification(Context context, boolean connected);

    /**
     * Called when the accessory or its connection state changes. Subclasses may
     * override this to refresh their notification.
     * @param context Context of the service.
     */
    protected void updateNotification(Context context) {
        // Intentionally do nothing
    }
}
