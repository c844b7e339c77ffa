// Stand-in for the music player app's intent helper library (not served). It builds the intent that
// asks the player's playback service to play a media URI.
package com.sonyericsson.music;

import android.content.Intent;
import android.net.Uri;

public final class MusicIntent {

    /** The music player's package. */
    public static final String PACKAGE_NAME = "com.sonyericsson.music";

    /** Action of the intent that starts playback of its data URI. */
    public static final String ACTION_PLAY = PACKAGE_NAME + ".action.PLAY";

    private MusicIntent() {
    }

    /** @return an intent for the player's service that plays the track, album, artist or playlist at uri */
    public static Intent getServiceIntent(Uri uri) {
        Intent intent = new Intent(ACTION_PLAY, uri);
        intent.setPackage(PACKAGE_NAME);
        return intent;
    }
}
