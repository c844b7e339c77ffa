/*
 * Listens for status bar notifications and the active media session on Android 5.0 and later, and
 * passes both to the NotificationController obtained from ClientApplication. Notifications become
 * StatusBarNotificationObject entries, added when posted and deleted when removed, each labelled
 * with the posting app's name. Media updates take a separate path: the session manager reports
 * active sessions, the first one gets mCallback registered, and the callback forwards state and
 * metadata to SAgentMediaService. mMediaController holds the single session being followed and is
 * set to null when its callback is unregistered on session end or destroy.
 */
package jp.co.draratro.agent.client.apps;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import java.util.List;

import jp.co.draratro.agent.client.controller.NotificationController;
import jp.co.draratro.agent.client.controller.SAgentControllerFactory;
import jp.co.draratro.agent.client.model.notification.statusbar.StatusBarNotificationObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * NotificationListenerService of the Android system (SDK >= 5.0)
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class SAgentNotificationListenerService extends NotificationListenerService implements ApplicationComponent, MediaSessionManager.OnActiveSessionsChangedListener {
    private final Logger mLogger = LoggerFactory.getLogger(SAgentNotificationListenerService.class);
    private NotificationController mNotificationController;
    private SAgentMediaService mMediaService;
    private MediaController mMediaController;

    /**
     * Forwards each session change to mMediaService. When the session ends, it detaches itself so
     * that a later onActiveSessionsChanged starts with no controller.
     */
    private final MediaController.Callback mCallback = new MediaController.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackState playbackState) {
            mLogger.debug("onPlaybackStateChanged");
            mMediaService.onClientPlaybackStateUpdate(playbackState);
        }

        @Override
        public void onMetadataChanged(MediaMetadata mediaMetadata) {
            mLogger.debug("onMetadataChanged");
            mMediaService.onClientMetadataUpdate(mediaMetadata);
        }

        @Override
        public void onSessionDestroyed() {
            super.onSessionDestroyed();
            mLogger.debug("onSessionDestroyed");
            if (mMediaController != null) {
                mMediaController.unregisterCallback(mCallback);
                mMediaController = null;
            }
        }
    };

    @Override
    public void onCreate() {
        mLogger.debug("onCreate");

        // Without ClientApplication there is no controller to register with, so the fields stay
        // null; onDestroy and the notification handlers check for that.
        if (getApplicationContext() instanceof ClientApplication == false) {
            mLogger.error("Failed to start MediaSessionManager : context is not ClientApplication");
            return;
        }

        ClientApplication application = ClientApplication.class.cast(getApplicationContext());
        mNotificationController = (NotificationController) application.register(this)
                .getController(SAgentControllerFactory.ControllerType.NOTIFICATION);

        mMediaService = new SAgentMediaService();
        mMediaService.onCreate(mNotificationController);

        MediaSessionManager manager = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
        // The session manager checks this component against the enabled notification listeners. If
        // it is not enabled, the call throws SecurityException and no session updates arrive.
        ComponentName component = new ComponentName(getApplicationContext().getPackageName(), SAgentNotificationListenerService.class.getName());
        try {
            manager.addOnActiveSessionsChangedListener(this, component);
        } catch (SecurityException exception) {
            mLogger.debug("Failed to start MediaSessionManager : " + exception.getMessage());
            try {
                manager.removeOnActiveSessionsChangedListener(this);
            } catch (Exception e) {
                // no-op
            }
        }
    }

    @Override
    public void onDestroy() {
        mLogger.debug("onDestroy");
        if (mMediaController != null) {
            mMediaController.unregisterCallback(mCallback);
            mMediaController = null;
        }
        // mMediaService is null only when onCreate returned early, in which case no listener was
        // added and there is nothing to remove.
        if (mMediaService != null) {
            MediaSessionManager manager = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
            manager.removeOnActiveSessionsChangedListener(this);
            mMediaService.onDestroy();
        }
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        mLogger.debug("onNotificationPosted");
        NotificationInfoDebugLog.printNotificationInfo(sbn, mLogger);
        if (mNotificationController != null) {
            mNotificationController.add(new StatusBarNotificationObject(sbn, getApplicationName(sbn.getPackageName())));
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        mLogger.debug("onNotificationRemoved");

        // A null notification or package name is dropped before logging, since the name lookup and
        // the delete both need a package.
        if (sbn == null || sbn.getPackageName() == null) {
            return;
        }

        NotificationInfoDebugLog.printNotificationInfo(sbn, mLogger);
        if (mNotificationController != null) {
            mNotificationController.delete(new StatusBarNotificationObject(sbn, getApplicationName(sbn.getPackageName())));
        }
    }

    /**
     * Returns the app's display label, or "(unknown)" when the package is not installed.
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

    @Override
    public void onActiveSessionsChanged(List<MediaController> sessions) {
        mLogger.debug("sessions changed");
        // A null or empty list leaves the current session and its callback in place.
        if (sessions == null || sessions.isEmpty()) {
            return;
        }

        // The callback is moved rather than added, so at most one session reports to
        // mMediaService, and only the first listed session is followed.
        if (mMediaController != null) {
            mMediaController.unregisterCallback(mCallback);
        }

        mMediaController = sessions.get(0);

        if (mMediaController != null) {
            mMediaController.registerCallback(mCallback);
        }
    }
}
