package jp.co.draratro.agent.kizi.utils;

import android.content.Context;

import java.util.Locale;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.utils.ResourceUtil;

/**
 * Missed call time format utility.
 */
public final class MissedCallTimeFormatUtil {

    /**
     * Static helpers only; never instantiated.
     */
    private MissedCallTimeFormatUtil() {
        //Do nothing
    }

    /**
     * Get missed call time text (ago) <br>
     * @param context the context to get resource string from.
     * @param locale the locale to get resource string from.
     * @param missedCallTime missed call time (time stamp).
     * @param receiveTime receive time (time stamp)
     * @return missed call time text.
     */
    public static String getMissedCallTimeText(final Context context, final Locale locale, final long missedCallTime,
                                               final long receiveTime) {
        String textString;
        //calculate difference between missed call and now.
        final long timeDiff = receiveTime - missedCallTime;

        // Thresholds are in milliseconds: 86400000 is one day, 3600000 one hour and 60000 one
        // minute. Each branch floors to its largest whole unit; for example, 5400000 ms (90
        // minutes) becomes 1 hour, in the singular form. Anything under a second, including a
        // negative difference when receiveTime precedes missedCallTime, is shown as one second.
        if (timeDiff >= 86400000L) {
            //if 1 day or more.
            textString = getDayAgo(context, locale, timeDiff / 86400000L);
        } else if (timeDiff >= 3600000L) {
            //if 1 hour or more.
            textString = getHourAgo(context, locale, timeDiff / 3600000L);
        } else if (timeDiff >= 60000L) {
            //if 1 minute or more.
            textString = getMinAgo(context, locale, timeDiff / 60000L);
        } else if (timeDiff >= 1000L) {
            //if 1 second or more.
            textString = getSecAgo(context, locale, timeDiff / 1000L);
        } else {
            //if less than a second.
            textString = getSecAgo(context, locale, 1);
        }

        return textString;
    }

    /**
     * Get day text.
     * @param context the context to get resource string from.
     * @param locale
     * @param day day.
     * @return day text.
     */
    private static String getDayAgo(final Context context, final Locale locale, final long day) {
        String textString;

        // Two or more uses the plural string and exactly 1 the singular. The count is passed as a
        // long, so both templates need an integer placeholder.
        if (day >= 2) {
            // if 2 days or more.
            textString = String.format(ResourceUtil.getLangTypeString(context, locale.toString(),
                                              context.getResources().getString(R.string.sagent_days_ago)), day);
        } else {
            textString = String.format(ResourceUtil.getLangTypeString(context, locale.toString(),
                                              context.getResources().getString(R.string.sagent_day_ago)), day);
        }
        return textString;
    }

    /**
     * Get hour text.
     * @param context the context to get resource string from.
     * @param locale to get resource string from.
     * @param hour.
     * @return hour text.
     */
    private static String getHourAgo(final Context context, final Locale locale, final long hour) {
        String textString;

        // Same singular and plural split as getDayAgo. hour is always at least 1, because the
        // caller only passes floored values of one hour or more.
        if (hour >= 2) {
            // if 2 hours or more.
            textString = String.format(ResourceUtil.getLangTypeString(context, locale.toString(),
                                              context.getResources().getString(R.string.sagent_hours_ago)), hour);
        } else {
            textString = String.format(ResourceUtil.getLangTypeString(context, locale.toString(),
                                              context.getResources().getString(R.string.sagent_hour_ago)), hour);
        }
        return textString;
    }

    /**
     * Get minute text.
     * @param context the context to get resource string from.
     * @param locale the locale to get resource string from.
     * @param min minute.
     * @return minute text.
     */
    private static String getMinAgo(final Context context, final Locale locale, final long min) {
        String textString;

        // Same singular and plural split; min is always at least 1 when called from
        // getMissedCallTimeText.
        if (min >= 2) {
            // if 2 minutes or more.
            textString = String.format(ResourceUtil.getLangTypeString(context, locale.toString(),
                                              context.getResources().getString(R.string.sagent_mins_ago)), min);
        } else {
            textString = String.format(ResourceUtil.getLangTypeString(context, locale.toString(),
                                              context.getResources().getString(R.string.sagent_min_ago)), min);
        }
        return textString;
    }

    /**
     * Get second text.
     * @param context the context to get resource string from.
     * @param locale the locale to get resource string from.
     * @param sec second.
     * @return second text.
     */
    private static String getSecAgo(final Context context, final Locale locale, final long sec) {
        String textString;

        // Same singular and plural split; sec is always at least 1, since differences under a
        // second are passed as 1.
        if (sec >= 2) {
            // if 2 seconds or more.
            textString = String.format(ResourceUtil.getLangTypeString(context, locale.toString(),
                                              context.getResources().getString(R.string.sagent_secs_ago)), sec);
        } else {
            textString = String.format(ResourceUtil.getLangTypeString(context, locale.toString(),
                                              context.getResources().getString(R.string.sagent_sec_ago)), sec);
        }
        return textString;
    }
}
