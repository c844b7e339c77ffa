// Stand-in for org.webrtc.MediaConstraints (WebRTC for Android, a native media engine that cannot run here).
// Written from the callers.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class MediaConstraints {
    public static class KeyValuePair {
        private final String mKey;
        private final String mValue;

        public KeyValuePair(String key, String value) {
            mKey = key;
            mValue = value;
        }

        public String getKey() {
            return mKey;
        }

        public String getValue() {
            return mValue;
        }
    }

    public final List<KeyValuePair> mandatory = new ArrayList<>();
    public final List<KeyValuePair> optional = new ArrayList<>();

    /** The value of key among the mandatory, then the optional constraints; null if absent. */
    String find(String key) {
        for (List<KeyValuePair> list : java.util.Arrays.asList(mandatory, optional)) {
            for (KeyValuePair pair : list) {
                if (pair.getKey().equals(key)) {
                    return pair.getValue();
                }
            }
        }
        return null;
    }
}
