/*
 * Translates framework media session callbacks into notification objects for a
 * NotificationController, replacing missing values with defaults. onCreate must run before any
 * other method, because it stores the controller that every later call uses and sets notification
 * access to true; onDestroy sets it back to false. Playback states and metadata arrive from the
 * session callback in SAgentNotificationListenerService.
 */
package jp.co.draratro.agent.client.apps;

import android.annotation.TargetApi;
import android.media.MediaMetadata;
import android.media.session.PlaybackState;
import android.os.Build;

import com.draratro.csx.sagent.common.util.common.StringUtil;

import jp.co.draratro.agent.client.controller.NotificationController;
import jp.co.draratro.agent.client.model.notification.media.MediaMetadataNotificationObject;
import jp.co.draratro.agent.client.model.notification.media.MediaPlaybackStatusNotificationObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MediaService of the Android system (SDK >= 5.0)
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class SAgentMediaService {
    private final Logger mLogger = LoggerFactory.getLogger(SAgentMediaService.class);
    private NotificationController mNotificationController;

    public void onCreate(NotificationController controller) {
        mLogger.debug("onCreate");
        mNotificationController = controller;
        mNotificationController.setNotificationAccess(true);
    }

    public void onDestroy() {
        mLogger.debug("onDestroy");
        mNotificationController.setNotificationAccess(false);
    }

    /**
     * A null state is reported as PlaybackState.STATE_NONE, so the controller receives a status
     * object either way.
     */
    public void onClientPlaybackStateUpdate(PlaybackState state) {
        if (state == null) {
            mLogger.debug("onClientPlaybackStateUpdate state: null");
            mNotificationController.add(new MediaPlaybackStatusNotificationObject(PlaybackState.STATE_NONE));
        } else {
            mLogger.debug("onClientPlaybackStateUpdate state: {}", state.getState());
            mNotificationController.add(new MediaPlaybackStatusNotificationObject(state.getState()));
        }
    }

    public void onClientMetadataUpdate(MediaMetadata metadata) {
        mLogger.debug("onClientMetadataUpdate");
        // With no metadata, an object with three empty strings is sent and the lookups below are
        // skipped.
        if (metadata == null) {
            mNotificationController.add(new MediaMetadataNotificationObject("","",""));
            return;
        }
        // Artist falls back to album artist when StringUtil reports it empty, then to an empty
        // string; for example, a null artist with album artist "X" gives "X".
        String artist = metadata.getString(MediaMetadata.METADATA_KEY_ARTIST);
        if (StringUtil.isEmpty(artist)) {
            artist = metadata.getString(MediaMetadata.METADATA_KEY_ALBUM_ARTIST);
            if (!StringUtil.isNotEmpty(artist)) {
                artist = "";
            }
        }

        // Title and album only replace null with an empty string; an empty value is passed through
        // as it is.
        String track = metadata.getString(MediaMetadata.METADATA_KEY_TITLE);
        if (track == null) {
            track = "";
        }

        String album = metadata.getString(MediaMetadata.METADATA_KEY_ALBUM);
        if (album == null) {
            album = "";
        }

        mNotificationController.add(new MediaMetadataNotificationObject(artist, track, album));
    }
}
