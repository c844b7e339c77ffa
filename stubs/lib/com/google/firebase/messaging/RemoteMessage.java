// Stand-in for com.google.firebase.messaging.RemoteMessage (firebase-messaging; the served artifact
// is built on AndroidX): a push message read from a Bundle ("from", "google.sent_time", and the
// data fields). Written from the callers.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private static final String KEY_FROM = "from";
    private static final String KEY_SENT_TIME = "google.sent_time";

    private final Bundle mBundle;

    public RemoteMessage(Bundle bundle) {
        mBundle = new Bundle(bundle);
    }

    public String getFrom() {
        return mBundle.getString(KEY_FROM);
    }

    public long getSentTime() {
        Object value = mBundle.get(KEY_SENT_TIME);
        if (value instanceof Long) {
            return (Long) value;
        }
        try {
            return value != null ? Long.parseLong(value.toString()) : 0L;
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : mBundle.keySet()) {
            Object value = mBundle.get(key);
            if (!key.equals(KEY_FROM) && !key.startsWith("google.") && value instanceof String) {
                data.put(key, (String) value);
            }
        }
        return data;
    }
}
