// Stand-in for the device's media provider (authority "media"), which Robolectric does not have: the
// phone's music library (external/audio/media), its playlists and its albums (a view over the songs)
// live in an in-memory SQLite database; a URI's segments after the volume name its table.
package device.provider;

import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.util.List;

public class MediaProviderStandIn extends SqlProviderStandIn {

    public static MediaProviderStandIn install() {
        return Robolectric.setupContentProvider(MediaProviderStandIn.class, MediaStore.AUTHORITY);
    }

    @Override
    protected String[] schema() {
        return new String[] {
            "CREATE TABLE audio_media (_id INTEGER PRIMARY KEY, title TEXT, artist TEXT, album TEXT,"
                    + " artist_id INTEGER, album_id INTEGER, date_modified INTEGER, is_music INTEGER NOT NULL DEFAULT 1)",
            "CREATE TABLE audio_playlists (_id INTEGER PRIMARY KEY, name TEXT)",
            "CREATE VIEW audio_albums AS SELECT album_id AS _id, artist, album FROM audio_media GROUP BY album_id",
        };
    }

    /** external/audio/media gives audio_media. */
    @Override
    protected String table(Uri uri) {
        List<String> path = uri.getPathSegments();
        return path.get(1) + "_" + path.get(2);
    }
}
