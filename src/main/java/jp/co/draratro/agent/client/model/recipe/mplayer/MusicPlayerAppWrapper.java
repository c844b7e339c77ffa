package jp.co.draratro.agent.client.model.recipe.mplayer;

import android.support.annotation.NonNull;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Mediabrowser wrapper for walkman.
 *
 */
interface MusicPlayerAppWrapper {

    /**
     * Check availability for media browser.
     * If ready, {@link AvailabilityCallback#onChecked} is called with true value.
     * Otherwise, the value is false.
     *
     * @param callback callback notified of the result
     */
    void checkAvailability(AvailabilityCallback callback);

    /**
     * release media browser.
     */
    void destroy();

    /**
     * Play from media id with album type.
     *
     * @param album album name
     * @param albumId album id
     */
    void playFromMediaIdAlbum(@NonNull String album, @NonNull String albumId);

    /**
     * Play from media id with artist type.
     *
     * @param artist artist name
     * @param artistId artist id
     */
    void playFromMediaIdArtist(@NonNull String artist, @NonNull String artistId);

    /**
     * Play from media id with playlist type.
     *
     * @param playlist playlist name
     * @param playlistId playlist id
     */
    void playFromMediaIdPlaylist(@NonNull String playlist, @NonNull String playlistId);

    /**
     * Play from media id with title type(music track).
     *
     * @param title track title
     * @param musicId track id
     */
    void playFromMediaIdTitle(@NonNull String title, @NonNull String musicId);

    /**
     * Holds the availability result, which is false until onChecked is called.
     */
    class AvailabilityCallback {
        /**
         * Atomic, so a result set on one thread is seen when read on another.
         */
        private AtomicBoolean mChecked = new AtomicBoolean(false);

        /**
         * Callback method. completion is notified by here.
         *
         * @param checked result of check
         */
        public void onChecked(boolean checked) {
            mChecked.set(checked);
        }

        /**
         * Indicating walkman can handle the media browser service or not
         *
         * @return true if yes, otherwise false
         */
        public boolean isChecked() {
            // Returns the last value given to onChecked, or false if none; it does not wait for
            // the check.
            return mChecked.get();
        }
    }
}
