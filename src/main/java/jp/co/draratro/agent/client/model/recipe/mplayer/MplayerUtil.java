/*
 * Turns notification-listener media data into a MusicInfo. It returns a placeholder with a status
 * marker in the last field when listener access is off, when no metadata arrived, or when the
 * title is empty, and otherwise a MusicInfo carrying title, artist and album with an empty marker.
 */
package jp.co.draratro.agent.client.model.recipe.mplayer;

import android.os.Build;

import com.draratro.csx.sagent.common.util.common.StringUtil;
import com.draratro.csx.sagent.util.mplayer.MusicInfo;

import jp.co.draratro.agent.client.model.notification.media.MediaMetadataNotificationObject;
import jp.co.draratro.agent.client.model.notification.media.MediaPlaybackStatusNotificationObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mplayer用Util
 *
 */
public class MplayerUtil {

    /**
     * Logger
     */
    private static final Logger mLogger = LoggerFactory.getLogger(MplayerUtil.class);

    /**
     *
     * @param isListening Notification Listener 起動したかどうか、これがtrueなら、MediaMetedata、MediaPlaybackStatus情報がつく。
     * @param mediaMetadata MediaMetadata, null when no song is playing.
     * @param mediaPlaybackStatus MediaPlaybackStatus, when isListening is true, this can be null.
     * @return MusicInfo
     */
    public static MusicInfo getMusicInfo(boolean isListening, MediaMetadataNotificationObject mediaMetadata, MediaPlaybackStatusNotificationObject mediaPlaybackStatus) {
        // Without listener access the marker depends on the device: KitKat and later get the
        // request-to-enable marker, older ones the no-capability marker; all text fields are
        // empty.
        if (!isListening) {
            MusicInfo musicInfo;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mLogger.debug("##REQUEST ENABLE NOTIFICATION##");
                musicInfo = new MusicInfo("", "", "", "##REQUEST ENABLE NOTIFICATION##");
            } else {
                mLogger.debug("##NO CAPABILITY##");
                musicInfo = new MusicInfo("", "", "", "##NO CAPABILITY##");
            }
            return musicInfo;
        }

        // Null metadata means nothing is playing, and only the marker is set.
        if (mediaMetadata == null) {
            mLogger.debug("##NO SONG PLAYING1##");
            return new MusicInfo("", "", "", "##NO SONG PLAYING##");
        }

        String title = mediaMetadata.getTitle();
        // An empty title is treated as no song playing, even if album or artist is present.
        if (StringUtil.isEmpty(title)) {
            mLogger.debug("##NO SONG PLAYING2##");
            return new MusicInfo("", "", "", "##NO SONG PLAYING##");
        }

        String album = mediaMetadata.getAlbum();
        String artist = mediaMetadata.getArtist();
        mLogger.debug("album {}, artist {}", album, artist);

        // The argument order is title, artist, album, which differs from the order in which they
        // were read; an empty marker means real data.
        return new MusicInfo(title, artist, album, "");
    }
}
