/*
 * Formats dates, times, weekdays and timer durations for display, with per-locale rules. Public
 * methods check their arguments, map the locale's toString() (e.g. "en_US") to a row of the nested
 * DateFormatType table, and format the Calendar with a commons-lang3 FastDateFormat built from
 * that row's pattern. Date strings then pass through getDisplayDateString, which rewrites the day
 * number as an ordinal for English and French. A locale string without its own row uses the en_US
 * row, yet gets no ordinal rewriting, because that step compares the real locale string.
 */
package jp.co.draratro.agent.client.utils;

import android.support.annotation.NonNull;
import android.util.Pair;

import com.google.common.base.Preconditions;

import java.util.Calendar;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.FastDateFormat;

public final class DateFormatUtil {

    /**
     * Fixed patterns applied in every locale: "EEEE" is the full weekday name and "a" below is the
     * AM/PM marker.
     */
    private static final String weekFormatString = "EEEE";
    private static final String ampmFormatString = "a";

    private DateFormatUtil() {
    }

    /**
     * 日付文字列取得（ロケール毎に独自調整）
     *
     * @param locale   ロケール
     * @param calendar Calendar
     * @return 日付文字列
     */
    public static String getDisplayDateFull(@NonNull Locale locale, Calendar calendar) {
        Preconditions.checkNotNull(locale);
        Preconditions.checkNotNull(calendar);

        String dateString = null;
        //Locale毎に調整
        final String lc = locale.toString();
        // The pattern is formatted first and only then split on spaces, so splitPlace indexes
        // words of the finished text, not pattern letters.
        final String defFormat = getDateFullFormatString(locale, calendar);
        final int splitPlace = DateFormatType.getFullDaySplitPlace(lc);
        dateString = getDisplayDateString(locale, calendar, defFormat, splitPlace);

        return dateString;
    }

    /**
     * 日付文字列取得（ロケール毎に独自調整）
     *
     * @param locale   ロケール
     * @param calendar Calendar
     * @return 日付文字列
     */
    public static String getDisplayDateShort(@NonNull Locale locale, Calendar calendar) {
        Preconditions.checkNotNull(locale);
        Preconditions.checkNotNull(calendar);

        String dateString = null;
        //Locale毎に調整
        final String lc = locale.toString();
        // Same flow as the full date but with the row's short pattern and its own day index, e.g.
        // en_US "MMMM d, yyyy" puts the day at word 1.
        final String defFormat = getDateShortFormatString(locale, calendar);
        final int splitPlace = DateFormatType.getShortDaySplitPlace(lc);
        dateString = getDisplayDateString(locale, calendar, defFormat, splitPlace);

        return dateString;
    }

    /**
     * 時刻文字列取得（ロケール毎に独自調整）
     *
     * @param locale   ロケール
     * @param calendar Calendar
     * @return 時刻文字列
     */
    public static String getDisplayTimeFull(@NonNull Locale locale, Calendar calendar) {
        Preconditions.checkNotNull(locale);
        Preconditions.checkNotNull(calendar);

        String dateString = null;
        //Locale毎に調整
        if ("de_DE".equals(locale.toString()) && calendar.get(Calendar.HOUR_OF_DAY) == 0 && calendar.get(Calendar.MINUTE) == 0) {
            dateString = "24:00";
        } else {
            dateString = getTimeFormatString(locale, calendar);
        }
        return dateString;
    }

    /**
     * 時刻文字列取得
     *
     * @param locale   ロケール
     * @param calendar Calendar
     * @return 時刻文字列
     */
    public static String getDisplayTimeShort(@NonNull Locale locale, Calendar calendar) {
        Preconditions.checkNotNull(locale);
        Preconditions.checkNotNull(calendar);

        String ret = null;
        //Locale毎に調整
        if ("de_DE".equals(locale.toString()) && calendar.get(Calendar.HOUR_OF_DAY) == 0 && calendar.get(Calendar.MINUTE) == 0) {
            ret = "24:00";
        } else {
            // For en_US and en_GB the short pattern "h:mm" has no AM/PM marker; callers get that
            // separately from getDisplayAMPM.
            ret = getTimeShortFormatString(locale, calendar);
        }

        return ret;
    }

    /**
     * 午前/午後文字列取得（ロケール毎に独自調整）
     *
     * @param locale   ロケール
     * @param calendar Calendar
     * @return 午前/午後
     */
    public static String getDisplayAMPM(Locale locale, Calendar calendar) {
        Preconditions.checkNotNull(locale);
        Preconditions.checkNotNull(calendar);

        // The marker text comes from the locale's own date symbols through the "a" pattern.
        return getAMPMFormatString(locale, calendar);
    }

    /**
     * 曜日文字列取得
     *
     * @param locale   ロケール
     * @param calendar Calendar
     * @return 曜日文字列
     */
    public static String getDisplayWeek(Locale locale, Calendar calendar) {
        Preconditions.checkNotNull(locale);
        Preconditions.checkNotNull(calendar);

        return getWeekFormatString(locale, calendar);
    }

    /**
     * shortdate内の曜日の位置情報取得
     *
     * @param locale ロケール
     * @return 曜日位置 true=頭,false=後
     */
    public static boolean getDisplayShortWeekFirstPlace(Locale locale) {
        Preconditions.checkNotNull(locale);

        // True for every row except ja_JP, and for any unknown locale through the en_US fallback.
        return DateFormatType.getShortWeekFirstPlace(locale.toString());
    }

    /**
     * 現在の時制判定
     *
     * @param locale ロケール
     * @return 時制タイプ
     */
    public static TensesType getDisplayTensesType(Locale locale) {
        Preconditions.checkNotNull(locale);

        // Unknown locales get last_12_tenses from the en_US fallback row.
        return DateFormatType.getTensesType(locale.toString());
    }

    /**
     * 自前のFormat（1日未満）
     *
     * @param timerFormatSeconds 秒数
     * @return 時間文字列
     */
    public static String getDateFormatTimer(long timerFormatSeconds) {
        // Example: 3725 seconds gives h=1, m=125/60=2, s=5, so "01:02:05". Hours do not wrap at a
        // day: 90000 seconds gives "25:00:00". Locale.ENGLISH keeps the digits ASCII whatever the
        // default locale is.
        final long h = timerFormatSeconds / 3600;
        final long m = (timerFormatSeconds % 3600) / 60;
        final long s = timerFormatSeconds % 60;
        return String.format(Locale.ENGLISH, "%1$02d:%2$02d:%3$02d", h, m, s);
    }

    /**
     * 自前のFormat（1日未満）* 分離
     *
     * @param timerFormatSeconds 秒数
     * @return 時間文字列
     */
    public static Pair<String, String> getDateFormatTimerSplit(long timerFormatSeconds) {
        // Same arithmetic as getDateFormatTimer but split after the hours: 3725 seconds gives
        // ("01:", "02:05"), the first part keeping its trailing colon.
        final long h = timerFormatSeconds / 3600;
        final long m = (timerFormatSeconds % 3600) / 60;
        final long s = timerFormatSeconds % 60;
        final String time1 = String.format(Locale.ENGLISH, "%1$02d:", h);
        final String time2 = String.format(Locale.ENGLISH, "%1$02d:%2$02d", m, s);
        return new Pair<String, String>(time1, time2);
    }

    /**
     * 日付文字列取得（内部共通処理）
     *
     * @param locale      ロケール
     * @param calendar    Calendar
     * @param base        デフォルトFormat
     * @param splitPlace  日の挿入箇所
     * @return 日付文字列
     */
    private static String getDisplayDateString(@NonNull Locale locale, @NonNull Calendar calendar,
            @NonNull String base, int splitPlace) {
        String ret = base;
        final String lc = locale.toString();
        // Only en_GB and en_US get English ordinals; every other locale string, including those
        // that fell back to the en_US row, passes through unchanged here.
        if (("en_GB".equals(lc)) || ("en_US".equals(lc))) {
            // The -1 limit keeps trailing empty strings, so rejoining with single spaces
            // reproduces the formatted text except for the replaced word.
            final String[] ss = ret.split(" ", -1);
            if (ss.length > 0) {
                // Days 1-3, 21-23 and 31 take st, nd or rd; all others, including 11, 12 and 13,
                // fall to th. en_US appends a comma because its patterns put one after the day:
                // the full en_US text splits into weekday, month, "22," and year, and index 2
                // becomes "22nd,".
                switch (calendar.get(Calendar.DAY_OF_MONTH)) {
                    case 1:
                        ss[splitPlace] = "1st" + ("en_US".equals(lc) ? "," : "");
                        break;
                    case 2:
                        ss[splitPlace] = "2nd" + ("en_US".equals(lc) ? "," : "");
                        break;
                    case 3:
                        ss[splitPlace] = "3rd" + ("en_US".equals(lc) ? "," : "");
                        break;
                    case 21:
                    case 31:
                        ss[splitPlace] = calendar.get(Calendar.DAY_OF_MONTH) + "st" + ("en_US".equals(lc) ? "," : "");
                        break;
                    case 22:
                        ss[splitPlace] = calendar.get(Calendar.DAY_OF_MONTH) + "nd" + ("en_US".equals(lc) ? "," : "");
                        break;
                    case 23:
                        ss[splitPlace] = calendar.get(Calendar.DAY_OF_MONTH) + "rd" + ("en_US".equals(lc) ? "," : "");
                        break;
                    default:
                        ss[splitPlace] = calendar.get(Calendar.DAY_OF_MONTH) + "th" + ("en_US".equals(lc) ? "," : "");
                        break;
                }
                // Rejoins the words with single spaces.
                String tmpReturn = ss[0];
                for (int i = 1; i < ss.length; i++) {
                    tmpReturn += " " + ss[i];
                }
                ret = tmpReturn;
            }
        } else if ("fr_FR".equals(lc)) {
            // French only changes the first day of the month, to "1er"; the full pattern "EEEE d
            // MMMM yyyy" has the day at index 1, the short one at index 0.
            if (calendar.get(Calendar.DAY_OF_MONTH) == 1) {
                final String[] ss = ret.split(" ", -1);
                if (ss.length > 0) {
                    ss[splitPlace] = "1er";
                    String tmpReturn = ss[0];
                    for (int i = 1; i < ss.length; i++) {
                        tmpReturn += " " + ss[i];
                    }
                    ret = tmpReturn;
                }
            }
        }
        return ret;
    }

    /**
     * 日付文字列取得
     *
     * @param locale    ロケール
     * @param calendar  Calendar
     * @return 日付文字列
     */
    private static String getDateFullFormatString(Locale locale, Calendar calendar) {
        // capitalize upper-cases only the first character of the result, which matters where the
        // locale writes weekday or month names in lower case.
        final String format = DateFormatType.getDateFullFormatString(locale.toString());
        // FastDateFormat instances are cached by the library per pattern and locale, so repeated
        // calls do not rebuild them.
        FastDateFormat fastDateFormat = FastDateFormat.getInstance(format, locale);
        return StringUtils.capitalize(fastDateFormat.format(calendar));
    }

    /**
     * 日付文字列取得
     *
     * @param locale    ロケール
     * @param calendar  Calendar
     * @return 日付文字列
     */
    private static String getDateShortFormatString(Locale locale, Calendar calendar) {
        final String format = DateFormatType.getDateShortFormatString(locale.toString());
        FastDateFormat fastDateFormat = FastDateFormat.getInstance(format, locale);
        return StringUtils.capitalize(fastDateFormat.format(calendar));
    }

    /**
     * 時刻文字列取得
     *
     * @param locale    ロケール
     * @param calendar  Calendar
     * @return 時刻文字列
     */
    private static String getTimeFormatString(Locale locale, Calendar calendar) {
        final String format = DateFormatType.getTimeFormatString(locale.toString());
        FastDateFormat fastDateFormat = FastDateFormat.getInstance(format, locale);
        // Time strings are not capitalized, unlike dates, so a leading AM/PM marker keeps its
        // locale form.
        return fastDateFormat.format(calendar);
    }

    /**
     * 時刻文字列取得
     *
     * @param locale    ロケール
     * @param calendar  Calendar
     * @return 時刻文字列
     */
    private static String getTimeShortFormatString(Locale locale, Calendar calendar) {
        final String format = DateFormatType.getTimeShortFormatString(locale.toString());
        FastDateFormat fastDateFormat = FastDateFormat.getInstance(format, locale);
        return fastDateFormat.format(calendar);
    }

    /**
     * 午前/午後文字列取得
     *
     * @param locale    ロケール
     * @param calendar  Calendar
     * @return 午前/午後文字列
     */
    private static String getAMPMFormatString(Locale locale, Calendar calendar) {
        FastDateFormat fastDateFormat = FastDateFormat.getInstance(ampmFormatString, locale);
        return fastDateFormat.format(calendar);
    }

    /**
     * 曜日文字列取得
     *
     * @param locale    ロケール
     * @param calendar  Calendar
     * @return 曜日文字列
     */
    private static String getWeekFormatString(Locale locale, Calendar calendar) {
        FastDateFormat fastDateFormat = FastDateFormat.getInstance(weekFormatString, locale);
        // Capitalized so a lowercase weekday such as French "lundi" becomes "Lundi".
        return StringUtils.capitalize(fastDateFormat.format(calendar));
    }

    /**
     * Per-locale formatting table keyed by locale string. fspp and sspp are the word indexes of
     * the day in the formatted full and short dates, used only by the English and French ordinal
     * rewriting, so the -1 of ja_JP is never used as an index. swfp tells whether the weekday
     * comes first in the short form, and tenseType classifies the clock style.
     */
    protected enum DateFormatType { // IGNORE_CHECKSTYLE
        // @f:off
        //          Locale,                  dateFullFormat,         fspp,  dateShortFormat,   sspp,   swfp,  timeFormat, timeShortFormat,  tenseType
        de_DE ("de_DE", "EEEE, d. MMMM yyyy", 1, "d. MMMM yyyy", 0, true, "HH:mm", "HH:mm", TensesType.militaryTime),
        /**
         * The constant is named en_UK but matches the locale string "en_GB"; lookups compare the
         * string, not the constant name.
         */
        en_UK ("en_GB", "EEEE d MMMM yyyy", 1, "d MMMM yyyy", 0, true, "h:mm a", "h:mm", TensesType.last_12_tenses),
        en_US ("en_US", "EEEE, MMMM d, yyyy", 2, "MMMM d, yyyy", 1, true, "h:mm a", "h:mm", TensesType.last_12_tenses),
        es_ES ("es_ES", "EEEE, d 'de' MMMM 'de' yyyy", 1, "d 'de' MMMM 'de' yyyy", 0, true, "H:mm", "H:mm", TensesType.militaryTime),
        fr_FR ("fr_FR", "EEEE d MMMM yyyy", 1, "d MMMM yyyy", 0, true, "H:mm", "H:mm", TensesType.militaryTime),
        it_IT ("it_IT", "EEEE d MMMM yyyy", 1, "d MMMM yyyy", 0, true, "HH:mm", "HH:mm", TensesType.militaryTime),
        ru_RU ("ru_RU", "EEEE, d MMMM yyyy", 1, "d MMMM yyyy", 0, true, "H:mm", "H:mm", TensesType.militaryTime),
        /**
         * ja_JP puts the marker before the hour ("a K時mm分"), which is first_12_tenses; rows with
         * "h:mm a" put it after, which is last_12_tenses; 24-hour rows are militaryTime. K counts
         * hours 0 to 11.
         */
        ja_JP ("ja_JP", "yyyy年MMMMd日（EEE）", -1, "yyyy年MMMMd日", -1, false, "a K時mm分", "K時mm分", TensesType.first_12_tenses);
        // @f:on

        private final String mLanguageString;
        private final String mDateFullFormatString;
        private final int mFullDaySplitPlace;
        private final String mDateShortFormatString;
        private final int mShortDaySplitPlace;
        private final boolean mShortWeekFirstPlace;
        private final String mTimeFormatString;
        private final String mTimeShortFormatString;
        private final TensesType mTensesType;

        private DateFormatType(String languageString, String dateFullFormatString, int fullDaySplitPlace,
                String dateShortFormatString, int shortDaySplitPlace, boolean shortWeekFirstPlace,
                String timeFormatString, String timeShortFormatString, TensesType tensesType) {
            mLanguageString = languageString;
            mDateFullFormatString = dateFullFormatString;
            mFullDaySplitPlace = fullDaySplitPlace;
            mDateShortFormatString = dateShortFormatString;
            mShortDaySplitPlace = shortDaySplitPlace;
            mShortWeekFirstPlace = shortWeekFirstPlace;
            mTimeFormatString = timeFormatString;
            mTimeShortFormatString = timeShortFormatString;
            mTensesType = tensesType;
        }

        /**
         * Linear search over all rows comparing mLanguageString exactly; no match, including null,
         * returns en_US.
         */
        private static DateFormatType getDateFormatType(String dateFormatString) {
            DateFormatType ret = en_US;
            for (DateFormatType type : DateFormatType.values()) {
                if (type.mLanguageString.equals(dateFormatString)) {
                    ret = type;
                    break;
                }
            }
            return ret;
        }

        protected static String getDateFullFormatString(String dateFormatString) {
            return getDateFormatType(dateFormatString).mDateFullFormatString;
        }

        protected static int getFullDaySplitPlace(String dateFormatString) {
            return getDateFormatType(dateFormatString).mFullDaySplitPlace;
        }

        protected static String getDateShortFormatString(String dateFormatString) {
            return getDateFormatType(dateFormatString).mDateShortFormatString;
        }

        protected static int getShortDaySplitPlace(String dateFormatString) {
            return getDateFormatType(dateFormatString).mShortDaySplitPlace;
        }

        protected static boolean getShortWeekFirstPlace(String dateFormatString) {
            return getDateFormatType(dateFormatString).mShortWeekFirstPlace;
        }

        protected static String getTimeFormatString(String dateFormatString) {
            return getDateFormatType(dateFormatString).mTimeFormatString;
        }

        protected static String getTimeShortFormatString(String dateFormatString) {
            return getDateFormatType(dateFormatString).mTimeShortFormatString;
        }

        protected static TensesType getTensesType(String dateFormatString) {
            return getDateFormatType(dateFormatString).mTensesType;
        }
    }

    public enum TensesType {
        /**
         * Clock style of a locale: 24-hour, 12-hour with the AM/PM marker before the time, or
         * 12-hour with it after.
         */
        militaryTime, first_12_tenses, last_12_tenses
    }
}
