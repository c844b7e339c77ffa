package com.velnenor.hostapp.xer10.analytics.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hostapp.xea10.R;
import com.velnenor.hostapp.xer10.analytics.gagtm.GaGtmData;
import com.velnenor.hostapp.xer10.analytics.gagtm.GaGtmData.GaGtmEventData;
import com.velnenor.hostapp.xer10.analytics.gagtm.GaGtmData.GaGtmTimingData;
import com.velnenor.hostapp.xer10.analytics.gagtm.GaGtmData.TargetBuildType;
import com.velnenor.hostapp.xer10.settings.BatteryCareSettings;
import com.velnenor.hostapp.xer10.settings.HeadGestureSettings;
import com.velnenor.hostapp.xer10.settings.LongPressSettings;
import com.velnenor.hostapp.xer10.settings.LongPressSettings.AbstractCommand;
import com.velnenor.hostapp.xer10.settings.LongPressSettings.OtherVoiceCommand;
import com.velnenor.hostapp.xer10.settings.ShortPressSettings;
import com.velnenor.hostapp.xer10.voice.VoiceEngine;

import java.util.ArrayList;
import java.util.Calendar;

import jp.co.draratro.agent.service.SAgentConstants.GreetingMessageFlags;
import jp.co.draratro.agent.service.SAgentContract;

/**
 * Retrieve each report data.
 */
public class ReportData {
    /**
     * All methods are static and keep their counters in SharedPreferences. The increment methods
     * always use the default SharedPreferences, and the report getters use the sp argument. Both
     * sides see the same counters only if sp is that same default instance. Each update reads a
     * value and then writes it in a separate step, so a count stays exact only if updates to one
     * key are never made concurrently.
     */
    private static final Class<ReportData> LOG_TAG = ReportData.class;

    /**
     * These are the first hour of each wearing slot, used by incrementDailyWearingTimingCount. The
     * two midnight checks share one key because that slot wraps across the start of the day.
     */
    private static int WEARING_TIMING_MORNING_START = 5;
    private static int WEARING_TIMING_EARLY_NOON_START = 11;
    private static int WEARING_TIMING_EARLY_EVENING_START = 15;
    private static int WEARING_TIMING_EARLY_NIGHT_START = 18;
    private static int WEARING_TIMING_EARLY_MIDNIGHT_START = 23;
    private static int WEARING_TIMING_EARLY_MORNING_START = 3;

    private static final String GOOGLE_VOICE_ENGINE_PACKAGE_NAME = "com.google.android.googlequicksearchbox";

    /**
     * This separates the package names in notification_app. Empty pieces are skipped.
     */
    private static final String APP_LIST_SEPARATE = ";";

    /**
     * These are values of reply_after_read_mode. Any other value produces no event.
     */
    private static final int SMS_REPLY_MODE_READ_ONLY = 0;
    private static final int SMS_REPLY_MODE_READ_AND_REPLY = 1;

    /**
     * These are values of quick_mode. Any other value produces no event.
     */
    private static final int QUICK_MODE_SETTING_NORMAL = 0;
    private static final int QUICK_MODE_SETTING_SIMPLE = 1;

    private static final int GREETING_MESSAGE_ENABLE = 1;
    private static final int VOICE_NOTIFICATION_DISABLE = 0;

    /**
     * This is the failure value from the provider queries, and callers test it before using any
     * result.
     */
    private static final int QUERY_ERROR = -1;
    /**
     * Add daily wearing time.
     *
     * @param context
     *            The context.
     * @param duration
     *            The duration.
     */
    public static void addDailyWearingTime(Context context, long duration) {
        // The total is later bucketed in milliseconds, so duration must use that unit. A missing
        // key starts at 0.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String key = context.getString(R.string.pref_key_daily_wearing_time);
        long dailyWearingTime = pref.getLong(key, 0);
        dailyWearingTime += duration;
        pref.edit().putLong(key, dailyWearingTime).apply();
    }

    /**
     * Increment daily voice command count
     *
     * @param context
     *            The context.
     */
    public static void incrementDailyVoiceCommandCount(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String key = context.getString(R.string.pref_key_daily_voice_command_count);
        // A missing key counts as 0, so the first call stores 1.
        int dailyCount = pref.getInt(key, 0);
        pref.edit().putInt(key, ++dailyCount).apply();
    }

    /**
     * Increment daily wearing timing count
     *
     * @param context
     *            The context.
     * @param calendar
     *            The current time.
     */
    public static void incrementDailyWearingTimingCount(Context context, Calendar calendar) {
        String key = null;
        // HOUR_OF_DAY is 0-23 in the calendar's own time zone. For example 04:30 counts as early
        // morning, while both 23:10 and 01:00 count as midnight.
        int hh = calendar.get(Calendar.HOUR_OF_DAY);

        // Each branch relies on the ones before it having excluded lower hours, so the checks must
        // stay in ascending order: 3, 5, 11, 15, 18, 23. Hours 0-2 and 23 both count as midnight,
        // 3-4 as early morning, 5-10 as morning, 11-14 as noon, 15-17 as evening and 18-22 as
        // night.
        if (hh < WEARING_TIMING_EARLY_MORNING_START) {
            key = context.getString(R.string.pref_key_daily_wearing_count_midnight);
        } else if (hh < WEARING_TIMING_MORNING_START) {
            key = context.getString(R.string.pref_key_daily_wearing_count_early_morning);
        } else if (hh < WEARING_TIMING_EARLY_NOON_START) {
            key = context.getString(R.string.pref_key_daily_wearing_count_morning);
        } else if (hh < WEARING_TIMING_EARLY_EVENING_START) {
            key = context.getString(R.string.pref_key_daily_wearing_count_noon);
        } else if (hh < WEARING_TIMING_EARLY_NIGHT_START) {
            key = context.getString(R.string.pref_key_daily_wearing_count_evening);
        } else if (hh < WEARING_TIMING_EARLY_MIDNIGHT_START) {
            key = context.getString(R.string.pref_key_daily_wearing_count_night);
        } else {
            key = context.getString(R.string.pref_key_daily_wearing_count_midnight);
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        int dailyCount = pref.getInt(key, 0);
        pref.edit().putInt(key, ++dailyCount).apply();
    }

    /**
     * Increment daily number of bluetooth connections
     *
     * @param context
     *            The context.
     */
    public static void incrementDailyBluetoothConnectCount(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String key = context.getString(R.string.pref_key_daily_bluetooth_connect_count);
        int dailyCount = pref.getInt(key, 0);
        pref.edit().putInt(key, ++dailyCount).apply();
    }

    /**
     * Increment daily number of bluetooth disconnections
     *
     * @param context
     *            The context.
     */
    public static void incrementDailyBluetoothDisconnectCount(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String key = context.getString(R.string.pref_key_daily_bluetooth_disconnect_count);
        int dailyCount = pref.getInt(key, 0);
        pref.edit().putInt(key, ++dailyCount).apply();
    }

    /**
     * Store the name of the connected accessory device.
     *
     * @param context
     *            The context.
     * @param accessoryDeviceName
     *            The accessory device name.
     */
    public static void setDailyAccessoryConnectDeviceName(Context context, String accessoryDeviceName) {
        // The last name stored wins. SharedPreferences treats a null string as removal, so the
        // next user-type report then reads null.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String key = context.getString(R.string.pref_key_daily_accessory_connect_device_name);
        pref.edit().putString(key, accessoryDeviceName).apply();
    }

    /**
     * Increment daily number of accessory pairings
     *
     * @param context
     *            The context.
     */
    public static void incrementDailyAccessoryPairingCount(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String key = context.getString(R.string.pref_key_daily_accessory_pairing_count);
        int dailyCount = pref.getInt(key, 0);
        pref.edit().putInt(key, ++dailyCount).apply();
    }

    /**
     * Increment daily number of accessory connections
     *
     * @param context
     *            The context.
     */
    public static void incrementDailyAccessoryConnectCount(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String key = context.getString(R.string.pref_key_daily_accessory_connect_count);
        int dailyCount = pref.getInt(key, 0);
        pref.edit().putInt(key, ++dailyCount).apply();
    }

    /**
     * Increment daily device crash count
     *
     * @param context
     *            The context.
     */
    public static void incrementDailyDeviceCrashCount(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String key = context.getString(R.string.pref_key_daily_device_crash_count);
        int dailyCount = pref.getInt(key, 0);
        pref.edit().putInt(key, ++dailyCount).apply();
    }

    /**
     * Increment daily unwearing event count
     *
     * @param context
     *            The context.
     */
    public static void incrementDailyUnwearingCount(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String key = context.getString(R.string.pref_key_daily_unwearing_count);
        int dailyCount = pref.getInt(key, 0);
        pref.edit().putInt(key, ++dailyCount).apply();
    }

    /**
     * Increment daily gesture detected count
     *
     * @param context
     *            The context.
     */
    public static void incrementDailyGestureDetectedCount(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String key = context.getString(R.string.pref_key_daily_gesture_detected_count);
        int dailyCount = pref.getInt(key, 0);
        pref.edit().putInt(key, ++dailyCount).apply();
    }

    /**
     * Increment daily short press count
     *
     * @param context
     *            The context.
     */
    public static void incrementDailyShortPressCount(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String key = context.getString(R.string.pref_key_daily_short_press_count);
        int dailyCount = pref.getInt(key, 0);
        pref.edit().putInt(key, ++dailyCount).apply();
    }

    /**
     * Increment daily long press count
     *
     * @param context
     *            The context.
     */
    public static void incrementDailyLongPressCount(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String key = context.getString(R.string.pref_key_daily_long_press_count);
        int dailyCount = pref.getInt(key, 0);
        pref.edit().putInt(key, ++dailyCount).apply();
    }

    /**
     * Increment daily My Talk start count
     *
     * @param context
     *            The context.
     */
    public static void incrementDailyMyTalkCount(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String key = context.getString(R.string.pref_key_daily_my_talk_start_count);
        int dailyCount = pref.getInt(key, 0);
        pref.edit().putInt(key, ++dailyCount).apply();
    }

    /**
     * Add daily My Talk time.
     *
     * @param context
     *            The context.
     * @param duration
     *            The duration.
     */
    public static void addDailyMyTalkTime(Context context, long duration) {
        // Time and count go through one editor with a single apply(), so they are written together
        // and the average divides a matching pair. This count key is separate from the start count
        // used by incrementDailyMyTalkCount.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();

        // add time
        String keyTime = context.getString(R.string.pref_key_daily_my_talk_time);
        long dailyMyTalkTime = pref.getLong(keyTime, 0);
        editor.putLong(keyTime, dailyMyTalkTime + duration);

        // add count
        String keyCount = context.getString(R.string.pref_key_daily_my_talk_count);
        int dailyMyTalkCount = pref.getInt(keyCount, 0);
        editor.putInt(keyCount, dailyMyTalkCount + 1).apply();
    }

    /**
     * Add daily talk preparation time.
     *
     * @param context
     *            The context.
     * @param duration
     *            The duration.
     */
    public static void addDailyTalkPreparationTime(Context context, long duration) {
        // Every call adds one to the count. getDailyTalkPreparationTimeAverage therefore reports
        // total time divided by the number of calls.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();

        // add time
        String key = context.getString(R.string.pref_key_daily_talk_preparation_time);
        long dailyTalkPreparationTime = pref.getLong(key, 0);
        editor.putLong(key, dailyTalkPreparationTime + duration).apply();

        // add count
        key = context.getString(R.string.pref_key_daily_talk_preparation_count);
        int dailyTalkPreparationCount = pref.getInt(key, 0);
        editor.putInt(key, dailyTalkPreparationCount + 1).apply();
    }


    /**
     * Increment daily talk connection try count.
     *
     * @param context
     *            The context.
     */
    public static void incrementDailyTalkConnectionTryCount(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();

        String key = context.getString(R.string.pref_key_daily_talk_connection_try_count);
        int count = pref.getInt(key, 0);
        editor.putInt(key, ++count).apply();
    }

    /**
     * Increment daily talk connection success count.
     *
     * @param context
     *            The context.
     */
    public static void incrementDailyTalkConnectionSuccessCount(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();

        String key = context.getString(R.string.pref_key_daily_talk_connection_success_count);
        int count = pref.getInt(key, 0);
        editor.putInt(key, ++count).apply();
    }

    /**
     * Add days from last weekly report.
     *
     * @param context
     *            The context.
     *
     * @return days from last weekly report.
     */
    public static int addDaysFromLastReport(Context context) {
        // Every call adds one, whichever report makes it. A missing key counts as 0, so the first
        // call returns 1. Only getWeeklyAnytimeTalkMyTalkCount and getDailyTalkConnectionRate set
        // the counter back to 0.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();

        String pref_key_days_last_report = context.getString(R.string.pref_key_days_from_last_report);
        int days = pref.getInt(pref_key_days_last_report, 0);
        editor.putInt(pref_key_days_last_report, ++days).apply();
        return days;
    }

    /**
     * Add anytime talk my talk count.
     *
     * @param context
     *            The context.
     */
    public static void addAnytimeTalkMyTalkCount(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();

        String pref_key_daily_anytime_talk_my_talk_start_count = context
                .getString(R.string.pref_key_daily_anytime_talk_my_talk_start_count);
        int count = pref.getInt(pref_key_daily_anytime_talk_my_talk_start_count, 0);
        editor.putInt(pref_key_daily_anytime_talk_my_talk_start_count, ++count).apply();
    }

    /**
     * Store the user count of the Anytime Talk room.
     *
     * @param context
     *            The context.
     * @param userCount
     *            The latest user count.
     */
    public static void updateLatestUserCount(Context context, int userCount) {
        // The count is overwritten, not added to, so the report shows the last value stored.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String keyCount = context.getString(R.string.pref_key_daily_anytime_talk_member_count);
        pref.edit().putInt(keyCount, userCount).apply();
    }


    /**
     * Get the average and swipe short press count distribution
     *
     * @param context
     *            The context
     * @param sp
     *            Shared preference to fetch the stored value
     * @param doSwipe
     *            whether reset count or not
     * @return Distribution of short press count.
     */
    public static GaGtmData getDailyShortPressCountDistribution(Context context, SharedPreferences sp, boolean doSwipe) {
        // The count is read before the optional reset, so the event carries the day's value. For
        // example, 4 presses are reported as "5".
        String key = context.getString(R.string.pref_key_daily_short_press_count);
        int dailyCount = sp.getInt(key, 0);
        if (doSwipe) {
            sp.edit().putInt(key, 0).apply();
        }

        String value = getBasicDistributionAriaLabel(dailyCount);

        return new GaGtmData.GaGtmEventData("user_action", "short_press", value,
                GaGtmData.DISTRIBUTE_VALUE, TargetBuildType.ALL);
    }

    /**
     * Get the configuration status of short press setting distribution
     *
     * @param context
     *            The context
     * @return Distribution of short press settings data.
     */
    public static GaGtmData getShortPressSettingDistribution(Context context) {
        // null is returned when the engine type matches none of the branches, or when a needed
        // package or class name is missing. Callers must handle that. COMPANION needs only a
        // package.
        GaGtmData data = null;
        ShortPressSettings shortPressSettings = new ShortPressSettings(context);
        if (shortPressSettings.isShortPressEnabled()) {
            VoiceEngine.Type type = shortPressSettings.getShortPressType();
            if (type == VoiceEngine.Type.SONY) {
                data = new GaGtmEventData("settings", "short_press", "spot",
                        GaGtmData.DISTRIBUTE_VALUE, TargetBuildType.ALL);
            } else if (type == VoiceEngine.Type.ANYTIME_TALK) {
                data = new GaGtmEventData("settings", "short_press", "anytime_talk",
                        GaGtmData.DISTRIBUTE_VALUE, TargetBuildType.ALL);
            } else if (type == VoiceEngine.Type.OTHERS) {
                String packageName = shortPressSettings.getShortPressPackage();
                String className = shortPressSettings.getShortPressClassName();
                if (packageName == null) {
                    HostAppLog.e(LOG_TAG, "failed to get package for short press");
                } else if (className == null) {
                    HostAppLog.e(LOG_TAG, "failed to get class name for short press");
                } else {
                    // A Google package must match exactly to report "google_now". Every other
                    // package is reported with a "3rd_party:" prefix.
                    if (packageName.equals(GOOGLE_VOICE_ENGINE_PACKAGE_NAME)) {
                        data = new GaGtmEventData("settings", "short_press", "google_now",
                                GaGtmData.DISTRIBUTE_VALUE, TargetBuildType.ALL);
                    } else {
                        data = new GaGtmEventData("settings", "short_press", "3rd_party:" + packageName,
                                GaGtmData.DISTRIBUTE_VALUE, TargetBuildType.ALL);
                    }
                }
            } else if (type == VoiceEngine.Type.COMPANION) {
                String packageName = shortPressSettings.getShortPressPackage();
                if (packageName == null) {
                    HostAppLog.e(LOG_TAG, "failed to get package for short press");
                } else {
                    data = new GaGtmEventData("settings", "short_press", "3rd_party:" + packageName,
                            GaGtmData.DISTRIBUTE_VALUE, TargetBuildType.ALL);
                }
            }
        } else {
            // short press is disabled
            data = new GaGtmEventData("settings", "short_press", "off",
                    GaGtmData.DISTRIBUTE_VALUE, TargetBuildType.ALL);
        }
        return data;
    }


    /**
     * Get the average and swipe long press count distribution
     *
     * @param context
     *            The context
     * @param sp
     *            Shared preference to fetch the stored value
     * @param doSwipe
     *            whether reset count or not
     * @return Distribution of long press count.
     */
    public static GaGtmData getDailyLongPressCountDistribution(Context context, SharedPreferences sp, boolean doSwipe) {
        String key = context.getString(R.string.pref_key_daily_long_press_count);
        int dailyCount = sp.getInt(key, 0);
        if (doSwipe) {
            sp.edit().putInt(key, 0).apply();
        }

        String value = getBasicDistributionAriaLabel(dailyCount);

        return new GaGtmData.GaGtmEventData("user_action", "long_press", value,
                GaGtmData.DISTRIBUTE_VALUE, TargetBuildType.ALL);
    }

    /**
     * Get the configuration status of long press setting distribution
     *
     * @param context
     *            The context
     * @return Distribution of long press settings data.
     */
    public static GaGtmData getLongPressSettingDistribution(Context context) {
        GaGtmData data = null;
        LongPressSettings longPressSettings = new LongPressSettings(context);
        if (longPressSettings.isLongPressEnabled()) {
            // Commands are visited in list order. Only the first active one is reported, because
            // the loop breaks after it even when its label stays null. In that case null is
            // returned rather than the next active command's label. Ids not listed in the switch,
            // and the other voice command without a usable package and class, leave the label
            // null.
            for (AbstractCommand cmd : longPressSettings.getShortcutCommand().getAsList()) {
                if (cmd.isActive()) {
                    String label = null;
                    // Each case only sets a label, and the break after the switch ends the loop.
                    switch(cmd.getCommandId()) {
                        case LongPressSettings.COMMAND_GREETING_MESSAGE:
                            label = "greeting_message";
                            break;
                        case LongPressSettings.COMMAND_NEXT_CALENDAR_EVENT:
                            label = "upcoming_calendar_event";
                            break;
                        case LongPressSettings.COMMAND_PLAY_PAUSE_MUSIC:
                            label = "play_and_pause_music";
                            break;
                        case LongPressSettings.COMMAND_SEND_SMS_TO_CONTACT:
                            label = "send_sms_to_contact";
                            break;
                        case LongPressSettings.COMMAND_CALL_TO_CONTACT:
                            label = "call_to_contact";
                            break;
                        case LongPressSettings.COMMAND_SAGENT_VOICE_COMMAND:
                            label = "spot";
                            break;
                        case LongPressSettings.COMMAND_REPLY_TO_MESSAGE:
                            label = "reply_to_message";
                            break;
                        case LongPressSettings.COMMAND_OTHER_VOICE_COMMAND:
                            // Only OtherVoiceCommand carries a package and class name. Any other
                            // type with this id leaves the label null.
                            if (cmd instanceof LongPressSettings.OtherVoiceCommand) {
                                LongPressSettings.OtherVoiceCommand other = (OtherVoiceCommand) cmd;
                                String packageName = other.getPackageName();
                                String className = other.getClassName();
                                if (packageName == null) {
                                    HostAppLog.e(LOG_TAG, "failed to get package for long press");
                                } else if (className == null) {
                                    HostAppLog.e(LOG_TAG, "failed to get class name for long press");
                                } else {
                                    if (packageName.equals(GOOGLE_VOICE_ENGINE_PACKAGE_NAME)) {
                                        label = "google_now";
                                    } else {
                                        label = "3rd_party:" + packageName;
                                    }
                                }
                            }
                            break;
                        case LongPressSettings.COMMAND_ANYTIME_TALK:
                            label = "anytime_talk";
                            break;
                    }
                    if (label != null) {
                        data = new GaGtmEventData("settings", "long_press", label,
                                GaGtmData.DISTRIBUTE_VALUE, TargetBuildType.ALL);
                    }
                    // if cmd is active, no need to go for next set of elements i.e. break as these are prioritized
                    break;
                }
            }
        } else {
            // long press is disabled
            data = new GaGtmEventData("settings", "long_press", "off", GaGtmData.DISTRIBUTE_VALUE, TargetBuildType.ALL);
        }
        return data;
    }

    /**
     * Get daily wearing time.
     *
     * @param context
     *            The context
     * @param sp
     *            Shared preference to fetch the stored value.
     * @param doSwipe
     *            whether reset count or not.
     * @return Distribution of daily wearing time data.
     */
    public static GaGtmData getDailyWearingTime(Context context, SharedPreferences sp, boolean doSwipe) {
        // The raw total is sent as the event value, and the total is zeroed only when doSwipe is
        // set.
        String key = context.getString(R.string.pref_key_daily_wearing_time);
        long totalTimeOfDailyWearingTime = sp.getLong(key, 0);
        if (doSwipe) {
            sp.edit().putLong(key, 0).apply();
        }
        return new GaGtmData.GaGtmEventData("user_action", "wearing", "total_time", totalTimeOfDailyWearingTime);
    }

    /**
     * Get daily wearing time distribution
     *
     * @param totalTimeOfDailyWearingTime
     *            time
     * @return Distribution of daily wearing time.
     */
    public static GaGtmData getDailyWearingTimeDistribution(long totalTimeOfDailyWearingTime) {
        String value;
        // Totals are in milliseconds, and 3600000 is one hour. Each label is the upper bound of
        // its bucket. For example, 5400000 (1.5 h) gives "2", exactly 7200000 (2 h) gives "3", and
        // 46800000 (13 h) or more gives "more". Zero or negative totals give "0".
        if (totalTimeOfDailyWearingTime <= GaGtmData.WEARING_DISTRIBUTION_AREA_0) {
            // set 0 hour
            value = "0";
        } else if (totalTimeOfDailyWearingTime < GaGtmData.WEARING_TIME_DISTRIBUTION_AREA_1) {
            // set 0-1 hours (exclude 1:00)
            value = "1";
        } else if (totalTimeOfDailyWearingTime < GaGtmData.WEARING_TIME_DISTRIBUTION_AREA_2) {
            // set 1-2 hours (exclude 2:00)
            value = "2";
        } else if (totalTimeOfDailyWearingTime < GaGtmData.WEARING_TIME_DISTRIBUTION_AREA_3) {
            // set 2-3 hours (exclude 3:00)
            value = "3";
        } else if (totalTimeOfDailyWearingTime < GaGtmData.WEARING_TIME_DISTRIBUTION_AREA_5) {
            // set 3-5 hours (exclude 5:00)
            value = "5";
        } else if (totalTimeOfDailyWearingTime < GaGtmData.WEARING_TIME_DISTRIBUTION_AREA_8) {
            // set 5-8 hours (exclude 8:00)
            value = "8";
        } else if (totalTimeOfDailyWearingTime < GaGtmData.WEARING_TIME_DISTRIBUTION_AREA_13) {
            // set 8-13 hours (exclude 13:00)
            value = "13";
        } else {
            value = "more";
        }
        return new GaGtmEventData("user_action", "wearing", value, GaGtmData.DISTRIBUTE_VALUE, TargetBuildType.ALL);
    }

    /**
     * Get daily wearing timing distribution.
     *
     * @param context
     *            The context
     * @param sp
     *            Shared preference to fetch the stored value.
     * @param doSwipe
     *            whether reset count or not.
     * @return Distribution of daily wearing timing data.
     */
    public static ArrayList<GaGtmData> getDailyWearingTimingDistribution(Context context, SharedPreferences sp,
            boolean doSwipe) {
        ArrayList<GaGtmData> dailyWearingTimingDistribution = new ArrayList<>();
        String key = null;

        // One editor collects all six resets, and only the last putInt (midnight) calls apply().
        // That single apply writes all six zeros together. If the midnight block is moved or its
        // apply() removed, the earlier resets are never written. When doSwipe is false the editor
        // is never applied, so nothing changes.
        Editor editor = sp.edit();

        // Early-morning
        key = context.getString(R.string.pref_key_daily_wearing_count_early_morning);
        int countOfDailyWearingTimingEarlyMorning = sp.getInt(key, 0);
        dailyWearingTimingDistribution.add(new GaGtmData.GaGtmEventData("user_action", "wearing", "early_morning",
                countOfDailyWearingTimingEarlyMorning));
        if (doSwipe) {
            editor.putInt(key, 0);
        }

        // Morning
        key = context.getString(R.string.pref_key_daily_wearing_count_morning);
        int countOfDailyWearingTimingMorning = sp.getInt(key, 0);
        dailyWearingTimingDistribution.add(new GaGtmData.GaGtmEventData("user_action", "wearing", "morning",
                countOfDailyWearingTimingMorning));
        if (doSwipe) {
            editor.putInt(key, 0);
        }

        // Noon
        key = context.getString(R.string.pref_key_daily_wearing_count_noon);
        int countOfDailyWearingTimingNoon = sp.getInt(key, 0);
        dailyWearingTimingDistribution.add(new GaGtmData.GaGtmEventData("user_action", "wearing", "noon",
                countOfDailyWearingTimingNoon));
        if (doSwipe) {
            editor.putInt(key, 0);
        }

        // Evening
        key = context.getString(R.string.pref_key_daily_wearing_count_evening);
        int countOfDailyWearingTimingEvening = sp.getInt(key, 0);
        dailyWearingTimingDistribution.add(new GaGtmData.GaGtmEventData("user_action", "wearing", "evening",
                countOfDailyWearingTimingEvening));
        if (doSwipe) {
            editor.putInt(key, 0);
        }

        // Night
        key = context.getString(R.string.pref_key_daily_wearing_count_night);
        int countOfDailyWearingTimingNight = sp.getInt(key, 0);
        dailyWearingTimingDistribution.add(new GaGtmData.GaGtmEventData("user_action", "wearing", "night",
                countOfDailyWearingTimingNight));
        if (doSwipe) {
            editor.putInt(key, 0);
        }

        // Midnight
        key = context.getString(R.string.pref_key_daily_wearing_count_midnight);
        int countOfDailyWearingTimingMidnight = sp.getInt(key, 0);
        dailyWearingTimingDistribution.add(new GaGtmData.GaGtmEventData("user_action", "wearing", "midnight",
                countOfDailyWearingTimingMidnight));
        if (doSwipe) {
            editor.putInt(key, 0).apply();
        }

        return dailyWearingTimingDistribution;
    }

    /**
     * Get daily wearing count.
     *
     * @param countOfDailyWearing
     * @return number of daily wearing events
     */
    public static GaGtmData getDailyWearingCount(int countOfDailyWearing) {
        // Sent only for debug builds.
        return new GaGtmData.GaGtmEventData("user_action", "wearing", "daily_count", countOfDailyWearing,
                TargetBuildType.DEBUG_ONLY);
    }

    /**
     * Get daily unwearing count.
     *
     * @param context
     *            The context
     * @param sp
     *            Shared preference to fetch the stored value.
     * @param doSwipe
     *            whether reset count or not.
     * @return number of daily unwearing events
     */
    public static GaGtmData getDailyUnwearinCount(Context context, SharedPreferences sp, boolean doSwipe) {
        String key = context.getString(R.string.pref_key_daily_unwearing_count);
        int countOfDailyUnwearing = sp.getInt(key, 0);
        if (doSwipe) {
            sp.edit().putInt(key, 0).apply();
        }
        return new GaGtmData.GaGtmEventData("user_action", "unwearing", "daily_count", countOfDailyUnwearing);
    }

    /**
     * Get daily voice command count.
     *
     * @param context
     *            The context
     * @param sp
     *            Shared preference to fetch the stored value.
     * @param doSwipe
     *            whether reset count or not.
     * @return number of daily voice command.
     */
    public static GaGtmData getDailyVoiceCommandCount(Context context, SharedPreferences sp, boolean doSwipe) {
        String key = context.getString(R.string.pref_key_daily_voice_command_count);
        int countOfDailyVoiceCommand = sp.getInt(key, 0);
        if (doSwipe) {
            sp.edit().putInt(key, 0).apply();
        }
        return new GaGtmData.GaGtmEventData("user_action", "voice_command", "daily_count", countOfDailyVoiceCommand);
    }

    /**
     * Get daily voice command count distribution.
     *
     * @param countOfDailyVoiceCommand
     *            count when daily voice command count
     * @return Distribution of voice command count.
     */
    public static GaGtmData getDailyVoiceCommandCountDistribution(int countOfDailyVoiceCommand) {
        String value = getBasicDistributionAriaLabel(countOfDailyVoiceCommand);
        return new GaGtmData.GaGtmEventData("user_action", "voice_command", value, GaGtmData.DISTRIBUTE_VALUE);
    }

    /**
     * Get daily bluetooth connect count.
     *
     * @param context
     *            The context
     * @param sp
     *            Shared preference to fetch the stored value.
     * @param doSwipe
     *            whether reset count or not.
     * @return number of daily Bluetooth connection events
     */
    public static GaGtmData getDailyBluetoothConnectCount(Context context, SharedPreferences sp, boolean doSwipe) {
        String key = context.getString(R.string.pref_key_daily_bluetooth_connect_count);
        int countOfDailyBluetoothConnect = sp.getInt(key, 0);
        if (doSwipe) {
            sp.edit().putInt(key, 0).apply();
        }
        return new GaGtmData.GaGtmEventData("bluetooth", "connect", "daily_count", countOfDailyBluetoothConnect);
    }

    /**
     * Get daily bluetooth disconnect count.
     *
     * @param context
     *            The context
     * @param sp
     *            Shared preference to fetch the stored value.
     * @param doSwipe
     *            whether reset count or not.
     * @return number of daily Bluetooth disconnection events
     */
    public static GaGtmData getDailyBluetoothDisconnectCount(Context context, SharedPreferences sp, boolean doSwipe) {
        String key = context.getString(R.string.pref_key_daily_bluetooth_disconnect_count);
        int countOfDailyBluetoothDisconnect = sp.getInt(key, 0);
        if (doSwipe) {
            sp.edit().putInt(key, 0).apply();
        }
        return new GaGtmData.GaGtmEventData("bluetooth", "disconnect", "daily_count",
                countOfDailyBluetoothDisconnect);
    }

    /**
     * Get daily device crash count.
     *
     * @param context
     *            The context
     * @param sp
     *            Shared preference to fetch the stored value.
     * @param doSwipe
     *            whether reset count or not.
     * @return number of daily crash events
     */
    public static GaGtmData getDailyCrashCount(Context context, SharedPreferences sp, boolean doSwipe) {
        String key = context.getString(R.string.pref_key_daily_device_crash_count);
        int countOfCrash = sp.getInt(key, 0);
        if (doSwipe) {
            sp.edit().putInt(key, 0).apply();
        }
        return new GaGtmData.GaGtmEventData("device", "crash", "daily_count", countOfCrash);
    }

    /**
     * Get daily gesture detected count.
     *
     * @param context
     *            The context
     * @param sp
     *            Shared preference to fetch the stored value.
     * @param doSwipe
     *            whether reset count or not.
     * @return number of daily gesture events
     */
    public static GaGtmData getDailyGestureDetectedCount(Context context, SharedPreferences sp, boolean doSwipe) {
        String key = context.getString(R.string.pref_key_daily_gesture_detected_count);
        int countOfDailyGestureDetected = sp.getInt(key, 0);
        if (doSwipe) {
            sp.edit().putInt(key, 0).apply();
        }
        return new GaGtmData.GaGtmEventData("user_action", "gesture", "detected_count", countOfDailyGestureDetected,
                TargetBuildType.DEBUG_ONLY);
    }

    /**
     * Get gesture setting distribution.
     *
     * @param context
     *            The context
     * @return Distribution of gesture setting data.
     */
    public static GaGtmData getGestureSettingDistribution(Context context) {
        HeadGestureSettings headGestureSettings = new HeadGestureSettings(context);
        String value;
        if (headGestureSettings.isHeadGestureEnabled()) {
            value = "on";
        } else {
            value = "off";
        }
        return new GaGtmData.GaGtmEventData("settings", "gesture", value, GaGtmData.DISTRIBUTE_VALUE);
    }

    /**
     * Get gesture confirm setting distribution.
     *
     * @param context
     *            The context
     * @return Distribution of gesture confirm setting distribution data.
     */
    public static GaGtmData getGestureConfirmSettingDistribution(Context context) {
        HeadGestureSettings headGestureSettings = new HeadGestureSettings(context);
        String value;
        if (headGestureSettings.getResponseToAssistantPreference()) {
            value = "on";
        } else {
            value = "off";
        }
        return new GaGtmData.GaGtmEventData("settings", "gesture_confirm", value, GaGtmData.DISTRIBUTE_VALUE);
    }

    /**
     * Get gesture ring setting distribution.
     *
     * @param context
     *            The context
     * @return Distribution of Gesture ring setting data.
     *
     */
    public static GaGtmData getGestureRingSettingDistribution(Context context) {
        HeadGestureSettings headGestureSettings = new HeadGestureSettings(context);
        String value;
        if (headGestureSettings.getResponseToIncomingCallPreference()) {
            value = "on";
        } else {
            value = "off";
        }
        return new GaGtmData.GaGtmEventData("settings", "gesture_ring", value,
                GaGtmData.DISTRIBUTE_VALUE, TargetBuildType.DEBUG_ONLY);
    }

    /**
     * Get gesture cancel setting distribution.
     *
     * @param context
     *            The context
     * @return Distribution of gesture cancel distribution data.
     */
    public static GaGtmData getGestureCancelSettingDistribution(Context context) {
        HeadGestureSettings headGestureSettings = new HeadGestureSettings(context);
        String value;
        if (headGestureSettings.getCancelReadoutPreference()) {
            value = "on";
        } else {
            value = "off";
        }
        return new GaGtmData.GaGtmEventData("settings", "gesture_cancel", value,
                GaGtmData.DISTRIBUTE_VALUE, TargetBuildType.DEBUG_ONLY);
    }

    /**
     * Get gesture play control setting distribution.
     *
     * @param context
     *            The context
     * @return Distribution of gesture play control setting distribution data.
     */
    public static GaGtmData getGesturePlayControlSettingDistribution(Context context) {
        HeadGestureSettings headGestureSettings = new HeadGestureSettings(context);
        String value;
        if (headGestureSettings.getPlayPrevOrNextAudioPreference()) {
            value = "on";
        } else {
            value = "off";
        }
        return new GaGtmData.GaGtmEventData("settings", "gesture_play_control", value, GaGtmData.DISTRIBUTE_VALUE);
    }

    /**
     * Get gesture anytime talk setting distribution.
     *
     * @param context
     *            The context
     * @return Distribution of gesture anytime talk setting distribution data.
     */
    public static GaGtmData getGestureAnytimeTalkSettingDistribution(Context context) {
        HeadGestureSettings headGestureSettings = new HeadGestureSettings(context);
        String value;
        if (headGestureSettings.getResponseToAnytimeTalkPreference()) {
            value = "on";
        } else {
            value = "off";
        }
        return new GaGtmData.GaGtmEventData("settings", "gesture_anytime_talk", value,
                GaGtmData.DISTRIBUTE_VALUE, TargetBuildType.DEBUG_ONLY);
    }

    /**
     * Get battery care settings distribution.
     *
     * @param context
     *            The context
     * @return Distribution of battery care setting distribution data.
     */
    public static GaGtmData getBatteryCareSettingDistribution(Context context) {
        BatteryCareSettings settings = new BatteryCareSettings(context);
        String value;
        if (settings.isCaringChargeModeEnabled()) {
            value = "on";
        } else {
            value = "off";
        }
        return new GaGtmData.GaGtmEventData("settings", "battery_care", value, GaGtmData.DISTRIBUTE_VALUE);
    }

    /**
     * Get user type distribution.
     *
     * @param context
     *            The context
     * @param sp
     *            Shared preference to fetch the stored value.
     * @param doSwipe
     *            whether reset or not type.
     * @return Distribution of user type data.
     */
    public static GaGtmData getDailyUserTypeDistribution(Context context, SharedPreferences sp, boolean doSwipe) {
        // Both counters are read, and reset on doSwipe, before any decision, so both are cleared
        // even though only one of them decides the label.
        String key = context.getString(R.string.pref_key_daily_accessory_pairing_count);
        int countOfDailyNewUserType = sp.getInt(key, 0);
        if (doSwipe) {
            sp.edit().putInt(key, 0).apply();
        }

        key = context.getString(R.string.pref_key_daily_accessory_connect_count);
        int countOfDailyActiveUserType = sp.getInt(key, 0);
        if (doSwipe) {
            sp.edit().putInt(key, 0).apply();
        }

        String value = null;

        // Get the name of the connected accessory device
        key = context.getString(R.string.pref_key_daily_accessory_connect_device_name);
        // The device name is never reset here. The last name stored stays in every later report
        // until it is overwritten.
        String deviceConnectName = sp.getString(key, null);

        // Priority is any pairing today, then any connection, then neither. A new user is sent
        // with the same second field as an active user and is told apart only by the third field.
        if (countOfDailyNewUserType > 0) {
            value = "active_user";
            return new GaGtmData.GaGtmForwardEventData(deviceConnectName, value, "new_user", 0);
        }
        if (countOfDailyActiveUserType > 0) {
            value = "active_user";
            return new GaGtmData.GaGtmForwardEventData(deviceConnectName, value, "active_user", 0);
        } else {
            value = "inactive_user";
            return new GaGtmData.GaGtmForwardEventData(deviceConnectName, value, "inactive_user", 0);
        }
    }

    /**
     * Get the greeting message setting distribution.
     *
     * @param context
     *            the context
     * @return Distribution of greeting message data.
     */
    public static GaGtmData getGreetingMessageSettingDistribution(Context context) {

        GaGtmEventData data = null;
        // null comes back only when the query fails. Any value other than 1 reports "off".
        int enabled = requestIntegerValueToSpot(context, "greeting_message_all");
        if (enabled != QUERY_ERROR) {
            String value;
            if (enabled == GREETING_MESSAGE_ENABLE) {
                value = "on";
            } else {
                value = "off";
            }
            data = new GaGtmEventData("settings", "greeting_msg", value,
                    GaGtmData.DISTRIBUTE_VALUE, TargetBuildType.ALL);
        }
        return data;
    }

    /**
     * Get the greeting message item setting distribution.
     *
     * @param context
     *            The context
     * @return Distribution of greeting message item setting data.
     */
    public static ArrayList<GaGtmData> getGreetingMessageItemsSettingDistribution(Context context) {

        ArrayList<GaGtmData> dataList = new ArrayList<GaGtmData>();

        // When the master switch reads "off", only start_up_msg_off is reported. When its query
        // failed (null), the flags are still read and reported.
        GaGtmData isEnabled = getGreetingMessageSettingDistribution(context);
        if (isEnabled != null && isEnabled.getLabel() == "off") {
            dataList.add(new GaGtmEventData("settings", "greeting_msg", "start_up_msg_off",
                    GaGtmData.DISTRIBUTE_VALUE));
            return dataList;
        }

        // Each greeting item is one bit of the returned int. -1 would set every bit, which is why
        // the error check comes first. Events are added in the order of the checks below, not in
        // bit order. Worked example: 65 has bits 6 and 0 set and gives opening_greeting followed
        // by date_and_time.
        int bitmap = requestIntegerValueToSpot(context, "greeting_message_flags");
        if (bitmap != QUERY_ERROR) {
            // opening greeting flag is true
            if ((bitmap & GreetingMessageFlags.GREETING_AT_BEGIN) != 0) {
                dataList.add(new GaGtmEventData("settings", "greeting_msg", "opening_greeting",
                        GaGtmData.DISTRIBUTE_VALUE));
            }
            // date and time flag is true
            if ((bitmap & GreetingMessageFlags.TIME) != 0) {
                dataList.add(new GaGtmEventData("settings", "greeting_msg", "date_and_time",
                        GaGtmData.DISTRIBUTE_VALUE));
            }
            // low battery alert flag is true
            if ((bitmap & GreetingMessageFlags.BATTERY_LEVEL) != 0) {
                dataList.add(new GaGtmEventData("settings", "greeting_msg", "low_battery_alert",
                        GaGtmData.DISTRIBUTE_VALUE));
            }
            // missed calls flag is true
            if ((bitmap & GreetingMessageFlags.GREETING_MISSED_CALL) != 0) {
                dataList.add(new GaGtmEventData("settings", "greeting_msg", "missed_calls",
                        GaGtmData.DISTRIBUTE_VALUE));
            }
            // unread text message flag is true
            if ((bitmap & GreetingMessageFlags.GREETING_MISSED_SMS) != 0) {
                dataList.add(new GaGtmEventData("settings", "greeting_msg", "unread_text_message",
                        GaGtmData.DISTRIBUTE_VALUE));
            }
            // schedule events (calendar events) flag is true
            if ((bitmap & GreetingMessageFlags.CALENDAR_EVENT) != 0) {
                dataList.add(new GaGtmEventData("settings", "greeting_msg", "schedule_events",
                        GaGtmData.DISTRIBUTE_VALUE));
            }
            // weather flag is true
            if ((bitmap & GreetingMessageFlags.WEATHER) != 0) {
                dataList.add(new GaGtmEventData("settings", "greeting_msg", "weather", GaGtmData.DISTRIBUTE_VALUE));
            }
            // news flag is true
            if ((bitmap & GreetingMessageFlags.GREETING_NEWS) != 0) {
                dataList.add(new GaGtmEventData("settings", "greeting_msg", "news", GaGtmData.DISTRIBUTE_VALUE));
            }
            // closing greeting flag is true
            if ((bitmap & GreetingMessageFlags.GREETING_AT_END) != 0) {
                dataList.add(new GaGtmEventData("settings", "greeting_msg", "closing_greeting",
                        GaGtmData.DISTRIBUTE_VALUE));
            }
        }
        return dataList;
    }

    /**
     * Get quick mode setting distribution.
     *
     * @param context
     *            The context
     * @return Distribution of quick mode setting data.
     */
    public static GaGtmData getQuickModeSettingDistribution(Context context) {
        GaGtmData data = null;
        // Values other than the two known modes, like query failures, return null.
        int quickMode = requestIntegerValueToSpot(context, "quick_mode");
        if (quickMode != QUERY_ERROR) {
            String value = null;
            if (quickMode == QUICK_MODE_SETTING_NORMAL) {
                value = "polite";
            } else if (quickMode == QUICK_MODE_SETTING_SIMPLE) {
                value = "frank";
            }
            if (value != null) {
                data = new GaGtmEventData("settings", "interaction_style", value, GaGtmData.DISTRIBUTE_VALUE);
            }
        }
        return data;
    }

    /**
     * Get SMS reply mode setting distribution.
     *
     * @param context
     *            The context
     * @return Distribution of SMS reply mode.
     */
    public static GaGtmData getSmsReplyModeSettingDistribution(Context context) {
        GaGtmData data = null;
        // Values other than read-only and read-and-reply, like query failures, return null.
        int smsReplyMode = requestIntegerValueToSpot(context, "reply_after_read_mode");
        if (smsReplyMode != QUERY_ERROR) {
            String value = null;
            if (smsReplyMode == SMS_REPLY_MODE_READ_ONLY) {
                value = "read_only";
            } else if (smsReplyMode == SMS_REPLY_MODE_READ_AND_REPLY) {
                value = "read_and_reply";
            }
            if (value != null) {
                data = new GaGtmEventData("settings", "sms_reply_mode", value, GaGtmData.DISTRIBUTE_VALUE);
            }
        }
        return data;
    }

    /**
     * Get registered voice notification applications.
     *
     * @param context
     *            The context
     * @return Distribution of voice notification data.
     */
    public static ArrayList<GaGtmData> getVoiceNotificationApps(Context context) {
        String value = null;

        ArrayList<GaGtmData> dataList = new ArrayList<GaGtmData>();
        // Only exactly VOICE_NOTIFICATION_DISABLE stops early with "off". Any other value,
        // including a failed query, goes on to read the package list. A null or empty list yields
        // an empty result.
        int enabled = requestIntegerValueToSpot(context, "voice_notification_all");
        if (enabled != QUERY_ERROR) {
            if (enabled == VOICE_NOTIFICATION_DISABLE) {
                value = "off";
                dataList.add(new GaGtmEventData("settings", "voice_notification", "app_pkg:" + value,
                        GaGtmData.DISTRIBUTE_VALUE));
                return dataList;
            }
        }
        // split drops trailing empty pieces, and the length check skips the empty pieces left by a
        // leading or doubled separator. For example, "a;;b;" gives a and b.
        value = requestStringValueToSpot(context, "notification_app");
        if (value != null) {
            String[] pkgNames = value.split(APP_LIST_SEPARATE);
            for (String pkgName : pkgNames) {
                if (pkgName != null && pkgName.length() > 0) {
                    dataList.add(new GaGtmEventData("settings", "voice_notification", "app_pkg:" + pkgName,
                            GaGtmData.DISTRIBUTE_VALUE));
                }
            }
        }
        return dataList;
    }

    /**
     * Get daily count of anytime talk my talks
     *
     * @param context
     *            Context
     * @param sp
     *            Shared Preferences
     * @param doSwipe
     *            Whether to swipe data
     * @return The daily count as {@link GaGtmData}
     */
    public static GaGtmData getDailyMyTalkCount(Context context, SharedPreferences sp, boolean doSwipe) {
        String key = context.getString(R.string.pref_key_daily_my_talk_start_count);
        // Start counts use the basic buckets, which stop at 21.
        int dailyCount = sp.getInt(key, 0);
        if (doSwipe) {
            sp.edit().putInt(key, 0).apply();
        }

        String value = getBasicDistributionAriaLabel(dailyCount);

        return new GaGtmData.GaGtmEventData("anytime_talk", "talk", value,
                GaGtmData.DISTRIBUTE_VALUE, TargetBuildType.ALL);
    }

    /**
     * Get the average daily talk preparation time
     *
     * @param context
     *            The context
     * @param sp
     *            Shared Preference to fetch the stored value
     * @param doSwipe
     *            Whether to swipe data
     * @return Time data
     */
    public static GaGtmData.GaGtmTimingData getDailyTalkPreparationTimeAverage(Context context,
            SharedPreferences sp, boolean doSwipe) {
        // Both stored values are read before any reset. The reset happens whenever doSwipe is set,
        // even when null is returned. Integer division truncates: 1000 over 3 gives 333, and 2
        // over 3 gives 0, which returns null.
        long timePrepareToRecord = 0;
        long average = 0;

        String key = context.getString(R.string.pref_key_daily_talk_preparation_count);
        int count = sp.getInt(key, 0);
        key = context.getString(R.string.pref_key_daily_talk_preparation_time);
        timePrepareToRecord = sp.getLong(key, 0);
        if (count > 0 && timePrepareToRecord > 0) {
            average = timePrepareToRecord / count;
        }
        if (doSwipe) {
            sp.edit().putLong(key, 0).apply();
            key = context.getString(R.string.pref_key_daily_talk_preparation_count);
            sp.edit().putInt(key, 0).apply();
        }

        // An average of 0 covers no data, no count, and a total smaller than the count. None of
        // these produce an event.
        if (average == 0) {
            return null;
        }

        return new GaGtmData.GaGtmTimingData("anytime_talk", "talk", "time_talk_preparation", average,
                TargetBuildType.ALL);
    }

    /**
     * Get average anytime talk my talk time
     *
     * @param context
     *            The context
     * @param sp
     *            Shared preference to fetch the stored value
     * @param doSwipe
     *            Whether to swipe data
     * @return Time data
     */
    public static GaGtmData.GaGtmTimingData getDailyMyTalkTimeAverage(Context context, SharedPreferences sp,
            boolean doSwipe) {
        long timePrepareToRecord = 0;
        long average = 0;

        String key = context.getString(R.string.pref_key_daily_my_talk_count);
        int count = sp.getInt(key, 0);
        // The key variable now holds the time key. The first reset below relies on that before the
        // key is switched back to the count.
        key = context.getString(R.string.pref_key_daily_my_talk_time);
        timePrepareToRecord = sp.getLong(key, 0);
        if (count > 0 && timePrepareToRecord > 0) {
            average = timePrepareToRecord / count;
        }
        // This clears the daily My Talk time that getWeeklyAnytimeTalkMyTalkTime adds into its
        // week sum. If this runs with doSwipe before the weekly method, the weekly sum gains 0 for
        // that day.
        if (doSwipe) {
            sp.edit().putLong(key, 0).apply();
            key = context.getString(R.string.pref_key_daily_my_talk_count);
            sp.edit().putInt(key, 0).apply();
        }

        if (average == 0) {
            return null;
        }

        return new GaGtmData.GaGtmTimingData("anytime_talk", "talk", "time_my_talk", average, TargetBuildType.ALL);
    }

    /**
     * Get the Anytime Talk member count.
     *
     * @param context
     *            the context
     * @param sp
     *            SharedPreference to fetch the stored value
     * @return User count as {@link GaGtmData}. Returns null if there are no users.
     */
    public static GaGtmData getAnytimeTalkMemberCountDistribution(Context context, SharedPreferences sp) {
        String key = context.getString(R.string.pref_key_daily_anytime_talk_member_count);

        // 0 is both the missing default and the value meaning not in a room, so both give null.
        int userCount = sp.getInt(key, 0);
        if (userCount == 0) {
            // not in talk room
            return null;
        } else {
            // in talk room
            return new GaGtmEventData("anytime_talk", "anytime_talk_member_count", String.valueOf(userCount),
                    GaGtmData.DISTRIBUTE_VALUE, TargetBuildType.ALL);
        }
    }

    /**
     * Get weekly sum of My Talk usage time.
     * The weekly sum will be returned only if 7 days have past from the last report.
     *
     * @param context
     *            The context
     * @param sp
     *            Shared preference to fetch the stored value
     * @param doSwipe
     *            Whether to swipe data
     * @return The Weekly sum of all senses My Talk times. Returns null if it has not been 7 days yet.
     */
    public static GaGtmData.GaGtmTimingData getWeeklyAnytimeTalkMyTalkTime(Context context, SharedPreferences sp,
            boolean doSwipe) {
        // The daily time is read before the optional reset so that it is still added into the week
        // sum.
        String pref_key_daily_my_talk_time = context.getString(R.string.pref_key_daily_my_talk_time);
        long pref_value_daily_my_talk_time = sp.getLong(pref_key_daily_my_talk_time, 0);

        String pref_key_weekly_anytime_talk_my_talk_time_week_sum = context
                .getString(R.string.pref_key_weekly_anytime_talk_my_talk_time_week_sum);
        if (doSwipe) {
            sp.edit().putLong(pref_key_daily_my_talk_time, 0).apply();
        }

        long weekly_anytime_talk_my_talk_time_week_sum = sp.getLong(pref_key_weekly_anytime_talk_my_talk_time_week_sum,
                0);
        weekly_anytime_talk_my_talk_time_week_sum += pref_value_daily_my_talk_time;
        // This call advances the shared days-from-last-report counter on every invocation, whether
        // or not doSwipe is set. Nothing here resets the counter. It stays at 7 or more until
        // getWeeklyAnytimeTalkMyTalkCount or getDailyTalkConnectionRate sets it back to 0, and
        // until then every call reports one day's time as the week sum. Worked example: the
        // counter goes 1..6 with the sum kept; on the seventh call the sum including that day is
        // returned and the stored sum is cleared.
        int days = addDaysFromLastReport(context);
        if (days < 7) {
            // record sum
            sp.edit().putLong(pref_key_weekly_anytime_talk_my_talk_time_week_sum, weekly_anytime_talk_my_talk_time_week_sum)
                    .apply();
            return null;
        } else {
            // clear sum and return last value
            sp.edit().putLong(pref_key_weekly_anytime_talk_my_talk_time_week_sum, 0).apply();
            return new GaGtmTimingData("anytime_talk", "talk", "talk_time_week_sum",
                    weekly_anytime_talk_my_talk_time_week_sum, TargetBuildType.ALL);
        }
    }

    /**
     * Get weekly sum of My Talk usage time in a Relay room.
     * The weekly sum will be returned only if 7 days have past from the last report.
     *
     * @param context
     *            The context.
     * @param sp
     *            Shared preference to fetch the stored value.
     * @param doSwipe
     *            Whether to swipe data.
     * @return The Weekly sum of all senses My Talk times in Community. Returns null if it has not been 7 days yet.
     */
    public static GaGtmData.GaGtmTimingData getWeeklyAnytimeTalkMyTalkTimeInRelay(Context context,
            SharedPreferences sp, boolean doSwipe) {
        String pref_key_daily_anytime_talk_my_talk_time_in_relay = context
                .getString(R.string.pref_key_daily_anytime_talk_my_talk_time_in_relay);
        long pref_value_daily_anytime_talk_my_talk_time_in_relay = sp.getLong(
                pref_key_daily_anytime_talk_my_talk_time_in_relay, 0);

        String pref_key_weekly_anytime_talk_my_talk_time_in_relay_week_sum = context
                .getString(R.string.pref_key_weekly_anytime_talk_my_talk_time_in_relay_week_sum);
        String pref_key_days_from_last_report = context
                .getString(R.string.pref_key_days_from_last_report);

        if (doSwipe) {
            sp.edit().putLong(pref_key_daily_anytime_talk_my_talk_time_in_relay, 0).apply();
        }

        long weekly_anytime_talk_my_talk_time_in_relay_week_sum = sp.getLong(
                pref_key_weekly_anytime_talk_my_talk_time_in_relay_week_sum, 0);
        weekly_anytime_talk_my_talk_time_in_relay_week_sum += pref_value_daily_anytime_talk_my_talk_time_in_relay;
        int days = 0;
        // This only reads the days counter and never advances or resets it. It reaches 7 only
        // through addDaysFromLastReport calls made elsewhere, so its result depends on which
        // reports ran before it in the same pass.
        days = sp.getInt(pref_key_days_from_last_report, days);
        if (days < 7) {
            sp.edit().putLong(pref_key_weekly_anytime_talk_my_talk_time_in_relay_week_sum,
                    weekly_anytime_talk_my_talk_time_in_relay_week_sum).apply();
            return null;
        } else {
            // clear sum and return last value
            sp.edit().putLong(pref_key_weekly_anytime_talk_my_talk_time_in_relay_week_sum, 0).apply();
            return new GaGtmTimingData("anytime_talk", "talk", "talk_time_in_relay_week_sum",
                    weekly_anytime_talk_my_talk_time_in_relay_week_sum, TargetBuildType.ALL);
        }
    }

    /**
     * Get Weekly My Talk count in sense counting up every 7 days
     *
     * @param context
     *            The context
     * @param sp
     *            SharedPreperence to fetch the values
     * @param doSwipe
     *            Whether to swipe data or not.
     * @return the sum of My Talk count in a 7 days of sense
     */
    public static GaGtmData getWeeklyAnytimeTalkMyTalkCount(Context context, SharedPreferences sp, boolean doSwipe) {
        String pref_key_daily_anytime_talk_my_talk_start_count = context
                .getString(R.string.pref_key_daily_anytime_talk_my_talk_start_count);
        int pref_value_daily_anytime_talk_my_talk_start_count = sp.getInt(
                pref_key_daily_anytime_talk_my_talk_start_count, 0);

        String pref_key_weekly_anytime_talk_my_talk_count_week_sum = context
                .getString(R.string.pref_key_weekly_anytime_talk_my_talk_count_week_sum);

        String pref_key_days_from_last_report = context.getString(R.string.pref_key_days_from_last_report);

        if (doSwipe) {
            sp.edit().putInt(pref_key_daily_anytime_talk_my_talk_start_count, 0).apply();
        }
        int weekly_anytime_talk_my_talk_count_week_sum = sp.getInt(pref_key_weekly_anytime_talk_my_talk_count_week_sum,
                0);
        weekly_anytime_talk_my_talk_count_week_sum += pref_value_daily_anytime_talk_my_talk_start_count;
        int days = 0;
        // This reads the days counter without advancing it. On the report day it also resets the
        // counter to 0, so any report that reads the counter later in the same pass sees 0 and
        // keeps accumulating instead of reporting.
        days = sp.getInt(pref_key_days_from_last_report, days);
        if (days < 7) {
            // record sum
            sp.edit().putInt(pref_key_weekly_anytime_talk_my_talk_count_week_sum, weekly_anytime_talk_my_talk_count_week_sum)
                    .apply();
            return null;
        } else {
            // clear sum and return last value
            sp.edit().putInt(pref_key_days_from_last_report, 0).apply();
            sp.edit().putInt(pref_key_weekly_anytime_talk_my_talk_count_week_sum, 0).apply();
            // The weekly count uses the wider talk buckets, because a week's total can go past 21.
            String value = getTalkCountDistributionAriaLabel(weekly_anytime_talk_my_talk_count_week_sum);
            return new GaGtmData.GaGtmEventData("anytime_talk", "talk_count_week", value,
                    GaGtmData.DISTRIBUTE_VALUE, TargetBuildType.ALL);
        }
    }

    /**
     * Get daily talk connection rate in a week of sense.
     *
     * @param context
     *            The context
     * @param sp
     *            Shared preference to fetch the stored values
     * @param doSwipe
     *            whether reset or not .
     * @return Distribution of daily talk connection data.
     */
    public static GaGtmData getDailyTalkConnectionRate(Context context, SharedPreferences sp, boolean doSwipe) {
        GaGtmData data = null;
        // get the last count of days from the last report
        int lastCountOfDays = addDaysFromLastReport(context);
        if (lastCountOfDays < 7) {
            return null;
        } else {
            // clear daily counter
            String pref_key_days_from_last_report = context.getString(R.string.pref_key_days_from_last_report);
            // The days counter is reset as soon as day 7 is reached, even if there were no tries
            // and the method returns null below.
            sp.edit().putInt(pref_key_days_from_last_report, 0).apply();

            String pref_key_daily_talk_connection_try_count = context
                    .getString(R.string.pref_key_daily_talk_connection_try_count);
            String pref_key_daily_talk_connection_success_count = context
                    .getString(R.string.pref_key_daily_talk_connection_success_count);

            int connectTryCount = sp.getInt(pref_key_daily_talk_connection_try_count, 0);
            int connectSuccessCount = sp.getInt(pref_key_daily_talk_connection_success_count, 0);

            int percentageOfSuccess = 0;
            // The rate is an integer percentage that truncates. For example, 19 successes in 20
            // tries gives 95, which falls in "94-97".
            if (connectSuccessCount >= 0 && connectTryCount > 0) {
                percentageOfSuccess = (connectSuccessCount * 100) / connectTryCount;
            }

            if (doSwipe) {
                sp.edit().putInt(pref_key_daily_talk_connection_try_count, 0)
                        .putInt(pref_key_daily_talk_connection_success_count, 0).apply();
            }

            // With no tries, no event is sent, although the days counter has already been reset
            // above.
            if (connectTryCount == 0) {
                return null;
            } else {
                data = new GaGtmEventData("anytime_talk", "connect",
                        getAnytimeTalkConnectionRateLabel(percentageOfSuccess),
                        GaGtmData.DISTRIBUTE_VALUE, TargetBuildType.ALL);
            }
        }
        return data;
    }

    /**
     * Get label for anytime talk connection rate.
     *
     * @param percentage
     *            SubItem for anytime talk connection rate.
     * @return label of rate.
     */
    private static String getAnytimeTalkConnectionRateLabel(int percentage) {
        String label;
        // The buckets get narrower near 100, and each label covers the bounds inclusively: 49
        // gives "0-49" and 93 gives "90-93". Anything above 97, including values over 100 when
        // successes exceed tries, falls into "98-100".
        if (percentage <= GaGtmData.ANYTIME_TALK_CONNECTION_RATE_49) { // 0-49
            label = "0-49";
        } else if (percentage <= GaGtmData.ANYTIME_TALK_CONNECTION_RATE_59) { // 50-59
            label = "50-59";
        } else if (percentage <= GaGtmData.ANYTIME_TALK_CONNECTION_RATE_69) { // 60-69
            label = "60-69";
        } else if (percentage <= GaGtmData.ANYTIME_TALK_CONNECTION_RATE_79) { // 70-79
            label = "70-79";
        } else if (percentage <= GaGtmData.ANYTIME_TALK_CONNECTION_RATE_89) { // 80-89
            label = "80-89";
        } else if (percentage <= GaGtmData.ANYTIME_TALK_CONNECTION_RATE_93) { // 90-93
            label = "90-93";
        } else if (percentage <= GaGtmData.ANYTIME_TALK_CONNECTION_RATE_97) { // 94-97
            label = "94-97";
        } else { // 98-100
            label = "98-100";
        }
        return label;
    }

    /**
     * Requests an integer value to Sony SPOT.
     *
     * @param context
     *            the context
     * @param key
     *            the key of the target value
     * @return the value of key. If requests failed, this method returns -1.
     */
    public static int requestIntegerValueToSpot(Context context, String key) {
        // The key is passed as a selection argument, not concatenated into the selection. Only the
        // first row's "value" column is used. QUERY_ERROR is returned for a null cursor, an empty
        // result or a missing column, so a stored -1 cannot be told apart from a failure. The
        // cursor is closed in finally on every path.
        int value = QUERY_ERROR;
        String selection = "key = ?";
        String[] selectionArgs = {
                key
        };
        Cursor cursor = context.getContentResolver().query(
                SAgentContract.Preferences.getContentUri(context), null, selection, selectionArgs, null);

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex("value");
                    if (columnIndex != -1) {
                        value = cursor.getInt(columnIndex);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return value;
    }

    /**
     * Obtains the latency from end of speech to result arrival
     *
     * @param context
     *            the context
     * @return {@link GaGtmData} along with time
     */
    public static GaGtmData getSagentLatencyEndOfSpeechToResult(Context context) {
        long latencyEndOfSpeechToResult = requestLongValueToSpot(context, "time_end_of_speech2resut");
        // Zero and negative latencies are dropped as well as failures. The first two latency
        // events set TargetBuildType.ALL, while the rest below use the constructor without a build
        // type.
        if (latencyEndOfSpeechToResult != QUERY_ERROR && latencyEndOfSpeechToResult > 0) {
            return new GaGtmData.GaGtmTimingData("voice_control", "voice_interaction", "time_end_of_speech2resut",
                    latencyEndOfSpeechToResult, TargetBuildType.ALL);
        }
        return null;
    }

    /**
     * Obtains the latency from client request to server return
     *
     * @param context
     *            the context
     * @return {@link GaGtmData} along with time
     */
    public static GaGtmData getSagentLatencyClientRequestToServerReturn(Context context) {
        long latencyClientRequestToServerReturn = requestLongValueToSpot(context, "time_client_req2return");
        if (latencyClientRequestToServerReturn != QUERY_ERROR && latencyClientRequestToServerReturn > 0) {
            return new GaGtmData.GaGtmTimingData("voice_control", "voice_interaction", "time_client_req2return",
                    latencyClientRequestToServerReturn, TargetBuildType.ALL);
        }
        return null;
    }

    /**
     * Obtains the latency from server request to client return
     *
     * @param context
     *            the context
     * @return {@link GaGtmData} along with time
     */
    public static GaGtmData getSagentLatencyServerRequestToClientReturn(Context context) {
        long latencyServerRequestToClientReturn = requestLongValueToSpot(context, "time_server_req2return");
        if (latencyServerRequestToClientReturn != QUERY_ERROR && latencyServerRequestToClientReturn > 0) {
            return new GaGtmData.GaGtmTimingData("voice_control", "voice_interaction", "time_server_req2return",
                    latencyServerRequestToClientReturn);
        }
        return null;
    }

    /**
     * Obtains the time taken to get weather information
     *
     * @param context
     *            the context
     * @return {@link GaGtmData} along with time
     */
    public static GaGtmData getSagentLatencyGetWeatherInfo(Context context) {
        long latencyGetWeatherInfo = requestLongValueToSpot(context, "time_get_weather_info");
        if (latencyGetWeatherInfo != QUERY_ERROR && latencyGetWeatherInfo > 0) {
            return new GaGtmData.GaGtmTimingData("voice_control", "voice_interaction", "time_get_weather_info",
                    latencyGetWeatherInfo);
        }
        return null;
    }

    /**
     * Obtains the time taken to get news information
     *
     * @param context
     *            the context
     * @return {@link GaGtmData} along with time
     */
    public static GaGtmData getSagentLatencyGetNewsInfo(Context context) {
        long latencyGetNewsInfo = requestLongValueToSpot(context, "time_get_news_info");
        if (latencyGetNewsInfo != QUERY_ERROR && latencyGetNewsInfo > 0) {
            return new GaGtmData.GaGtmTimingData("voice_control", "voice_interaction", "time_get_news_info",
                    latencyGetNewsInfo);
        }
        return null;
    }

    /**
     * Obtains the time taken to get train information
     *
     * @param context
     *            the context
     * @return {@link GaGtmData} along with time
     */
    public static GaGtmData getSagentLatencyGetTrainInfo(Context context) {
        long latencyGetTrainInfo = requestLongValueToSpot(context, "time_get_train_info");
        if (latencyGetTrainInfo != QUERY_ERROR && latencyGetTrainInfo > 0) {
            return new GaGtmData.GaGtmTimingData("voice_control", "voice_interaction", "time_get_train_info",
                    latencyGetTrainInfo);
        }
        return null;
    }

    /**
     * Obtains the time taken to get contact information
     *
     * @param context
     *            the context
     * @return {@link GaGtmData} along with time
     */
    public static GaGtmData getSagentLatencyGetContactInfo(Context context) {
        long latencyGetContactInfo = requestLongValueToSpot(context, "time_get_contact_info");
        if (latencyGetContactInfo != QUERY_ERROR && latencyGetContactInfo > 0) {
            return new GaGtmData.GaGtmTimingData("voice_control", "voice_interaction", "time_get_contact_info",
                    latencyGetContactInfo);
        }
        return null;
    }

    /**
     * Obtains the time taken to get music information
     *
     * @param context
     *            the context
     * @return {@link GaGtmData} along with time
     */
    public static GaGtmData getSagentLatencyGetMusicInfo(Context context) {
        long latencyGetMusicInfo = requestLongValueToSpot(context, "time_get_music_info");
        if (latencyGetMusicInfo != QUERY_ERROR && latencyGetMusicInfo > 0) {
            return new GaGtmData.GaGtmTimingData("voice_control", "voice_interaction", "time_get_music_info",
                    latencyGetMusicInfo);
        }
        return null;
    }

    /**
     * Obtains the time taken to get schedule information
     *
     * @param context
     *            the context
     * @return {@link GaGtmData} along with time
     */

    public static GaGtmData getSagentLatencyGetScheduleInfo(Context context) {
        long latencyGetScheduleInfo = requestLongValueToSpot(context, "time_get_schedule_info");
        if (latencyGetScheduleInfo != QUERY_ERROR && latencyGetScheduleInfo > 0) {
            return new GaGtmData.GaGtmTimingData("voice_control", "voice_interaction", "time_get_schedule_info",
                    latencyGetScheduleInfo);
        }
        return null;
    }

    /**
     * Requests an long value to Sony SPOT.
     *
     * @param context
     *            the context
     * @param key
     *            the key of the target value
     * @return the value of key. If requests failed, this method returns -1.
     */
    public static long requestLongValueToSpot(Context context, String key) {
        // This is the same query as the int variant, read as a long. QUERY_ERROR widens to -1L, so
        // callers compare against it unchanged.
        long value = QUERY_ERROR;
        String selection = "key = ?";
        String[] selectionArgs = {
                key
        };
        Cursor cursor = context.getContentResolver().query(
                SAgentContract.Preferences.getContentUri(context), null, selection, selectionArgs, null);

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex("value");
                    if (columnIndex != -1) {
                        value = cursor.getLong(columnIndex);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return value;
    }

    /**
     * Requests an String value to Sony SPOT.
     *
     * @param context
     *            the context
     * @param key
     *            the key of the target value
     * @return the value of key. If requests failed, this method returns
     *         null.
     */
    public static String requestStringValueToSpot(Context context, String key) {
        // null covers both a failed query and a stored null value.
        String value = null;
        String selection = "key = ?";
        String[] selectionArgs = {
                key
        };
        Cursor cursor = context.getContentResolver().query(
                SAgentContract.Preferences.getContentUri(context), null, selection, selectionArgs, null);

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex("value");
                    if (columnIndex != -1) {
                        value = cursor.getString(columnIndex);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return value;
    }


    /**
     * Gets distribution label for a talk count.
     * @param dailyCount the count value.
     * @return the bracket value as String.
     */
    private static String getTalkCountDistributionAriaLabel(int dailyCount) {
        // Labels are the upper bound of each bucket. 4 gives "5", 22 gives "34" and 35 gives
        // "more". These buckets run to 34, unlike the basic ones, which stop at 21.
        String value;
        if (dailyCount <= GaGtmData.TALKING_COUNT_DISTRIBUTION_AREA_0) {
            // set 0 count
            value = "0";
        } else if (dailyCount <= GaGtmData.TALKING_COUNT_DISTRIBUTION_AREA_1) {
            // set 1 count
            value = "1";
        } else if (dailyCount <= GaGtmData.TALKING_COUNT_DISTRIBUTION_AREA_2) {
            // set 2 count
            value = "2";
        } else if (dailyCount <= GaGtmData.TALKING_COUNT_DISTRIBUTION_AREA_3) {
            // set 3 count
            value = "3";
        } else if (dailyCount <= GaGtmData.TALKING_COUNT_DISTRIBUTION_AREA_5) {
            // set 5 count
            value = "5";
        } else if (dailyCount <= GaGtmData.TALKING_COUNT_DISTRIBUTION_AREA_8) {
            // set 8 count
            value = "8";
        } else if (dailyCount <= GaGtmData.TALKING_COUNT_DISTRIBUTION_AREA_13) {
            // set 13 count
            value = "13";
        } else if (dailyCount <= GaGtmData.TALKING_COUNT_DISTRIBUTION_AREA_21) {
            // set 21 count
            value = "21";
        } else if (dailyCount <= GaGtmData.TALKING_COUNT_DISTRIBUTION_AREA_34) {
            // set 34 count
            value = "34";
        } else {
            value = "more";
        }
        return value;
    }

    /**
     * Gets basic distribution label for a count.
     * @param dailyCount the count value.
     * @return the bracket value as String.
     */
    private static String getBasicDistributionAriaLabel(int dailyCount) {
        // Labels are the upper bound of each bucket. 4 gives "5", 14 gives "21" and 22 gives
        // "more". Zero and negative counts give "0".
        String value;
        if (dailyCount <= GaGtmData.BASIC_DISTRIBUTION_THRESHOLD_0) {
            // set 0 count
            value = "0";
        } else if (dailyCount <= GaGtmData.BASIC_DISTRIBUTION_THRESHOLD_1) {
            // set 1 count
            value = "1";
        } else if (dailyCount <= GaGtmData.BASIC_DISTRIBUTION_THRESHOLD_2) {
            // set 2 count
            value = "2";
        } else if (dailyCount <= GaGtmData.BASIC_DISTRIBUTION_THRESHOLD_3) {
            // set 3 count
            value = "3";
        } else if (dailyCount <= GaGtmData.BASIC_DISTRIBUTION_THRESHOLD_5) {
            // set 5 count
            value = "5";
        } else if (dailyCount <= GaGtmData.BASIC_DISTRIBUTION_THRESHOLD_8) {
            // set 8 count
            value = "8";
        } else if (dailyCount <= GaGtmData.BASIC_DISTRIBUTION_THRESHOLD_13) {
            // set 13 count
            value = "13";
        } else if (dailyCount <= GaGtmData.BASIC_DISTRIBUTION_THRESHOLD_21) {
            // set 21 count
            value = "21";
        } else {
            value = "more";
        }
        return value;
    }
}
