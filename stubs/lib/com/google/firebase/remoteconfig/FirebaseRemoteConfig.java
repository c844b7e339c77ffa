// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfig (not served here). There is
// no config server: a fetch succeeds with no new values, so the app reads its in-app defaults
// (the XML <defaultsMap> given to setDefaults). Written from the callers.
package com.google.firebase.remoteconfig;

import android.app.Application;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig sInstance;

    private final Map<String, String> mDefaults = new HashMap<>();
    private boolean mFetched;
    private FirebaseRemoteConfigSettings mSettings = new FirebaseRemoteConfigSettings.Builder().build();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseRemoteConfig();
        }
        return sInstance;
    }

    public synchronized void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        mSettings = settings;
    }

    public FirebaseRemoteConfigInfo getInfo() {
        return new FirebaseRemoteConfigInfo(mSettings);
    }

    /** Reads <entry><key>..</key><value>..</value></entry> pairs from an XML resource. */
    public synchronized void setDefaults(int resourceId) {
        mDefaults.clear();
        try {
            Application app = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            XmlResourceParser parser = app.getResources().getXml(resourceId);
            String tag = null;
            String key = null;
            String value = null;
            for (int ev = parser.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = parser.next()) {
                if (ev == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (ev == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText();
                } else if (ev == XmlPullParser.TEXT && "value".equals(tag)) {
                    value = parser.getText();
                } else if (ev == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null) {
                        mDefaults.put(key, value != null ? value : "");
                        key = null;
                        value = null;
                    }
                    tag = null;
                }
            }
            parser.close();
        } catch (Exception e) {
            android.util.Log.w("FirebaseRemoteConfig", "defaults not read: " + e);
        }
    }

    /**
     * No request is made and cacheExpirationSeconds is ignored: the task succeeds at once, where
     * the library's fetch can fail or be throttled.
     */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        synchronized (this) {
            mFetched = true;
        }
        source.setResult(null);
        return source.getTask();
    }

    /** True when a fetch waited to be activated (it brings no values: the defaults stay in force). */
    public synchronized boolean activateFetched() {
        boolean activated = mFetched;
        mFetched = false;
        return activated;
    }

    /**
     * Only the XML defaults are read, never a fetched value as the library would; a missing key
     * gives an empty string.
     */
    public synchronized String getString(String key) {
        return mDefaults.containsKey(key) ? mDefaults.get(key) : "";
    }
}
