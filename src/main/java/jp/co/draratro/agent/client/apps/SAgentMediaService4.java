/*
 * Feeds media updates from a RemoteController into a NotificationController, the path used by
 * SAgentNotificationListenerService4. The constructor builds the RemoteController around the
 * caller's listener, so updates reach this class only when that listener forwards them here.
 * onCreate registers the RemoteController with the AudioManager and reports whether that worked as
 * notification access; onDestroy unregisters it and sets access to false. onCreate must come
 * before the update methods, which use the NotificationController it stores.
 */
package jp.co.draratro.agent.client.apps;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteController;

import jp.co.draratro.agent.client.controller.NotificationController;
import jp.co.draratro.agent.client.model.notification.media.MediaMetadataNotificationObject;
import jp.co.draratro.agent.client.model.notification.media.MediaPlaybackStatusNotificationObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MediaService of the Android system based on RemoteController
 */
public class SAgentMediaService4 {
    private final Logger mLogger = LoggerFactory.getLogger(SAgentMediaService4.class);
    private Context mContext;
    private RemoteController mRemoteController;
    private NotificationController mNotificationController;

    public SAgentMediaService4(Context context, RemoteController.OnClientUpdateListener listener) {
        mContext = context;
        mRemoteController = new RemoteController(context, listener);
    }

    public void onCreate(NotificationController controller) {
        mLogger.debug("onCreate");
        mNotificationController = controller;
        AudioManager manager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        try {
            // When registerRemoteController returns false, access is reported as false. A
            // NullPointerException from the manager lookup or from the call is handled the same
            // way, so access ends up false in both cases.
            if (manager.registerRemoteController(mRemoteController) == false) {
                mLogger.debug("RemoteController disable");
                mNotificationController.setNotificationAccess(false);
            } else {
                mLogger.debug("RemoteController enable");
                mNotificationController.setNotificationAccess(true);
            }
        } catch (NullPointerException exception) {
            mLogger.debug("RemoteController disable");
            mNotificationController.setNotificationAccess(false);
        }
    }

    public void onDestroy() {
        mLogger.debug("onDestroy");
        AudioManager manager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        manager.unregisterRemoteController(mRemoteController);
        mNotificationController.setNotificationAccess(false);
    }

    /**
     * Client changes and transport control flags are only logged; they produce no notification
     * object.
     */
    public void onClientChange(boolean clearing) {
        mLogger.debug("onClientChange");
    }

    public void onClientPlaybackStateUpdate(int state) {
        mLogger.debug("onClientPlaybackStateUpdate state: {}", state);
        mNotificationController.add(new MediaPlaybackStatusNotificationObject(state));
    }

    /**
     * The timing, position and speed arguments are ignored; only the state reaches the controller,
     * the same as in the single-argument overload.
     */
    public void onClientPlaybackStateUpdate(int state, long stateChangeTimeMs, long currentPosMs, float speed) {
        mLogger.debug("onClientPlaybackStateUpdate state: {}", state);
        mNotificationController.add(new MediaPlaybackStatusNotificationObject(state));
    }

    public void onClientTransportControlUpdate(int transportControlFlags) {
        mLogger.debug("onClientTransportControlUpdate flag: {}", transportControlFlags);
    }

    public void onClientMetadataUpdate(RemoteController.MetadataEditor metadataEditor) {
        mLogger.debug("onClientMetadataUpdate");
        // Each key defaults to an empty string when absent. The artist default is itself the album
        // artist lookup, so a missing artist yields the album artist or, if that is also missing,
        // an empty string.
        String artistName = metadataEditor.getString(MediaMetadataRetriever.METADATA_KEY_ARTIST, metadataEditor.getString(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, ""));
        String trackName = metadataEditor.getString(MediaMetadataRetriever.METADATA_KEY_TITLE, "");
        String albumName = metadataEditor.getString(MediaMetadataRetriever.METADATA_KEY_ALBUM, "");
        mNotificationController.add(new MediaMetadataNotificationObject(artistName, trackName, albumName));
    }
}
