/*
 * Immutable holder of a media session's artist, title and album, kept under MEDIA_METADATA; its id
 * comes from the counter that BaseNotificationObject shares across all objects.
 */
package jp.co.draratro.agent.client.model.notification.media;

import jp.co.draratro.agent.client.model.notification.common.BaseNotificationObject;

/**
 * Now-playing metadata of a media session.
 */
public class MediaMetadataNotificationObject extends BaseNotificationObject {
    private final String mArtist;
    private final String mTitle;
    private final String mAlbum;

    /**
     * The three values are stored as given, null included; none of them is checked.
     */
    public MediaMetadataNotificationObject(final String artist, final String title, final String album) {
        mArtist = artist;
        mTitle = title;
        mAlbum = album;
    }

    public String getArtist() {
        return mArtist;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getAlbum() {
        return mAlbum;
    }
}
