// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfigInfo (not served here).
package com.google.firebase.remoteconfig;

/**
 * Holds only the settings, while the library's info also reports the last fetch time and status.
 */
public class FirebaseRemoteConfigInfo {

    private final FirebaseRemoteConfigSettings mSettings;

    FirebaseRemoteConfigInfo(FirebaseRemoteConfigSettings settings) {
        mSettings = settings;
    }

    public FirebaseRemoteConfigSettings getConfigSettings() {
        return mSettings;
    }
}
