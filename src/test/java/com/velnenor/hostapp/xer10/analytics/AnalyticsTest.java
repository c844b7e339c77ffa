/*
 * Checks the analytics flow end to end through HostRig. After the headset connects, the hourly
 * timer alarm is set and a first report is sent. Two short key presses are counted in shared
 * preferences, and the daily report sends that count and then resets it to zero. Opening a
 * settings screen logs a view event. Sent events are read from Robolectric's log under the tag
 * "FirebaseAnalytics", so clearing that log marks off each phase.
 */
package com.velnenor.hostapp.xer10.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.velnenor.hostapp.xea10.R;
import com.velnenor.hostapp.xer10.HostRig;
import com.velnenor.hostapp.xer10.activities.BatteryCareSettingsActivity;
import com.velnenor.hostapp.xer10.useraction.UserActionConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

/** The hourly timer, the daily counters and the daily report, and screen views. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private HostRig mRig;

    @Before
    public void setUp() {
        // A fresh rig for each test, with permissions allowed and the tutorial marked done, so
        // connecting goes straight to normal use.
        mRig = new HostRig().allowPermissions().tutorialDone();
    }

    @After
    public void tearDown() {
        // Closes the rig, so no state carries over into the next test.
        mRig.close();
    }

    /** The events handed to the analytics library. */
    private static List<String> sent() {
        // Returns the message of each log line under that tag, in the order it was logged.
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().map(log -> log.msg)
                .collect(Collectors.toList());
    }

    private static boolean sent(String text) {
        // This is a substring match, so "short_press" also matches any longer message that
        // contains it.
        return sent().stream().anyMatch(msg -> msg.contains(text));
    }

    @Test
    public void keyPressesAreCountedAndReportedDaily() {
        mRig.connect();
        AlarmManager alarms = (AlarmManager) mRig.app.getSystemService(Context.ALARM_SERVICE);
        // The connect work runs off the test thread, so the test waits until some alarm exists.
        HostRig.waitFor(() -> !shadowOf(alarms).getScheduledAlarms().isEmpty());
        // The first scheduled alarm is taken as the hourly timer; its interval and target service
        // are checked next.
        ShadowAlarmManager.ScheduledAlarm hourly = shadowOf(alarms).getScheduledAlarms().get(0);
        assertEquals(AlarmManager.INTERVAL_HOUR, hourly.getIntervalMs());
        // The intent saved inside the alarm's PendingIntent shows which service the alarm will
        // start and with which action.
        Intent timer = shadowOf(hourly.operation).getSavedIntent();
        assertEquals(AnalyticsTimerService.class.getName(), timer.getComponent().getClassName());
        assertEquals(AnalyticsTimerService.ACTION_HOURLY_TIMER_EXPIRE, timer.getAction());
        // No report was ever sent, so the first start sends one at once.
        HostRig.waitFor(() -> sent("user_action"));

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mRig.app);
        String shortPresses = mRig.app.getString(R.string.pref_key_daily_short_press_count);
        mRig.headset.pressKey(UserActionConstants.ACTION_VOICE_KEY_SHORT_PRESS);
        mRig.headset.pressKey(UserActionConstants.ACTION_VOICE_KEY_SHORT_PRESS);
        // Both presses have to be counted, so the wait ends at exactly 2.
        HostRig.waitFor(() -> prefs.getInt(shortPresses, 0) == 2);

        // The daily report carries the day's count and starts the next day from zero.
        ShadowLog.clear();
        // The log was cleared just before this, so the short_press match below can only come from
        // this report.
        mRig.<Xea10AnalyticsController>feature(Xea10AnalyticsController.FEATURE_NAME).sendDailyReport();
        // The default of -1 keeps a missing key from passing as the reset value 0.
        HostRig.waitFor(() -> prefs.getInt(shortPresses, -1) == 0);
        HostRig.waitFor(() -> sent("short_press"));

        // Settings screens report their views.
        Robolectric.buildActivity(BatteryCareSettingsActivity.class).setup();
        // This is checked right after setup() with no wait, so the view event must be logged
        // during setup. The full list is the failure message.
        assertTrue(sent().toString(), sent("BatteryCareSettingsActivity"));
    }
}
