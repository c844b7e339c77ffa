/*
 * Keeps two long values in the app's default SharedPreferences: when the user's talking started,
 * and the total talking time in relay added up over calls. The start time is written by a static
 * method that only needs a Context, and read back through an instance.
 */
package com.velnenor.anytimetalk.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

/**
 * Manager for My Talking Time in Relay.
 */
class MyTalkTimeManager {

    private static final String TIME_KEY = "key_daily_anytime_talk_my_talk_time_in_relay";
    private static final String START_TIME_KEY = "key_anytime_talk_my_talking_start_time";
    private final SharedPreferences mSharedPreferences;


    MyTalkTimeManager(@NonNull final Context context) {
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Being static, this locks on the class rather than on an instance, so it does not block the
     * instance methods below.
     */
    static synchronized void setMyTalkingStartTime(long time, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context)
            .edit()
            .putLong(START_TIME_KEY, time)
            .apply();
    }

    synchronized long getMyTalkingStartTime() {
        // Returns 0 when no start time has been stored yet.
        return mSharedPreferences.getLong(START_TIME_KEY, 0);
    }

    synchronized long getMyTalkingTimeInRelay() {
        return mSharedPreferences.getLong(TIME_KEY, 0);
    }

    synchronized void addMyTalkingTimeInRelay(long time) {
        // Reads and writes the total under the same lock, so two adds cannot lose one another; for
        // example, a stored 300 plus 120 saves 420.
        long newTalkingInRelayTime = getMyTalkingTimeInRelay() + time;
        mSharedPreferences.edit()
                .putLong(TIME_KEY, newTalkingInRelayTime)
                .apply();
    }

}
