/*
 * Immutable holder of one playback state code, kept under MEDIA_PLAYBACK_STATE; the constructor
 * takes any int and does not check it.
 */
package jp.co.draratro.agent.client.model.notification.media;

import jp.co.draratro.agent.client.model.notification.common.BaseNotificationObject;

/**
 * Playback state of a media session (android.media.session.PlaybackState values, 3 = playing).
 */
public class MediaPlaybackStatusNotificationObject extends BaseNotificationObject {
    private final int mPlaybackState;

    public MediaPlaybackStatusNotificationObject(final int playbackState) {
        mPlaybackState = playbackState;
    }

    public int getPlaybackState() {
        return mPlaybackState;
    }
}
