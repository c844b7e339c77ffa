/*
 * Listens for status bar notifications and RemoteController updates, and relays both to the
 * NotificationController obtained from ClientApplication. The service is itself the
 * RemoteController listener: it passes itself to SAgentMediaService4, which registers the
 * RemoteController, and each client callback is handed straight back to that helper. Notifications
 * become StatusBarNotificationObject entries, added when posted and deleted when removed, each
 * carrying the posting app's label.
 */
package jp.co.draratro.agent.client.apps;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.RemoteController;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import jp.co.draratro.agent.client.controller.NotificationController;
import jp.co.draratro.agent.client.controller.SAgentControllerFactory;
import jp.co.draratro.agent.client.model.notification.statusbar.StatusBarNotificationObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * NotificationListenerService of the Android system based on RemoteController
 */
public class SAgentNotificationListenerService4 extends NotificationListenerService implements ApplicationComponent, RemoteController.OnClientUpdateListener {

    private final Logger mLogger = LoggerFactory.getLogger(SAgentNotificationListenerService4.class);
    private NotificationController mNotificationController;
    private SAgentMediaService4 mMediaService;

    @Override
    public void onCreate() {
        mLogger.debug("onCreate");

        // The handlers below use both fields without null checks, so they depend on this method
        // having run.
        ClientApplication application = ClientApplication.class.cast(getApplicationContext());
        mNotificationController = (NotificationController) application.register(this)
                .getController(SAgentControllerFactory.ControllerType.NOTIFICATION);

        // This service is both the context and the update listener, so RemoteController callbacks
        // come back to the onClient methods below.
        mMediaService = new SAgentMediaService4(this, this);
        mMediaService.onCreate(mNotificationController);
    }

    @Override
    public void onDestroy() {
        mLogger.debug("onDestroy");
        mMediaService.onDestroy();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        mLogger.debug("onNotificationPosted");
        NotificationInfoDebugLog.printNotificationInfo(sbn, mLogger);
        mNotificationController.add(new StatusBarNotificationObject(sbn, getApplicationName(sbn.getPackageName())));
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        mLogger.debug("onNotificationRemoved");

        // A null notification or package name is ignored before logging, since the lookup and the
        // delete both need a package name.
        if (sbn == null || sbn.getPackageName() == null) {
            return;
        }

        NotificationInfoDebugLog.printNotificationInfo(sbn, mLogger);
        mNotificationController.delete(new StatusBarNotificationObject(sbn, getApplicationName(sbn.getPackageName())));
    }

    /**
     * Looks up the installed app's label for a package and returns "(unknown)" if the package is
     * not found.
     */
    private String getApplicationName(String packageName) {
        final PackageManager pm = getPackageManager();
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo(packageName, 0);
        } catch (final PackageManager.NameNotFoundException e) {
            ai = null;
        }

        return (String) (ai != null ? pm.getApplicationLabel(ai) : "(unknown)");
    }

    /**
     * Each RemoteController callback is delegated unchanged, and SAgentMediaService4 decides what
     * reaches the controller.
     */
    @Override
    public void onClientChange(boolean b) {
        mMediaService.onClientChange(b);
    }

    @Override
    public void onClientPlaybackStateUpdate(int state) {
        mMediaService.onClientPlaybackStateUpdate(state);
    }

    @Override
    public void onClientPlaybackStateUpdate(int state, long stateChangeTimeMs, long currentPosMs, float speed) {
        mMediaService.onClientPlaybackStateUpdate(state, stateChangeTimeMs, currentPosMs, speed);
    }

    @Override
    public void onClientTransportControlUpdate(int transportControlFlags) {
        mMediaService.onClientTransportControlUpdate(transportControlFlags);
    }

    @Override
    public void onClientMetadataUpdate(RemoteController.MetadataEditor metadataEditor) {
        mMediaService.onClientMetadataUpdate(metadataEditor);
    }
}
