/*
 * Maps locales to numeric audio-prompt language IDs and chooses the locale to use:
 * getLocaleFromSpot reads a stored "language" preference through a content provider and parses it
 * into a Locale, otherwise falling back to a supported locale derived from the JVM default.
 * getLanguageIdByLocale turns a locale into one of eight IDs, which
 * AudioPromptLanguageController.updateLocale passes to its listeners. The remaining helpers read
 * the configuration locale or test for Japanese.
 */
package com.velnenor.hostapp.xer10.audioprompt;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.velnenor.hdl.core.utils.HostAppLog;

import java.util.Locale;

import jp.co.draratro.agent.service.SAgentContract;

public class LocaleUtil {
    private static final Class<LocaleUtil> LOG_TAG = LocaleUtil.class;

    /**
     * Language IDs run from 0 to 7; ENGLISH_US also serves as the result for any language without
     * its own ID.
     */
    public static final int ENGLISH_US = 0;
    public static final int ENGLISH_UK = 1;
    public static final int JAPANESE = 2;
    public static final int GERMAN = 3;
    public static final int ITALY = 4;
    public static final int FRENCH = 5;
    public static final int SPANISH = 6;
    public static final int RUSSIAN = 7;

    private static final String LANGUAGE_ENGLISH = "en";
    private static final String LANGUAGE_SPANISH = "es";
    private static final String LANGUAGE_RUSSIAN = "ru";

    /**
     * Locale has no built-in constants for Spain or Russia, so these two fill that role in the
     * fallback mapping.
     */
    private static final Locale LOCALE_SPAIN = new Locale(LANGUAGE_SPANISH, "ES");
    private static final Locale LOCALE_RUSSIAN = new Locale(LANGUAGE_RUSSIAN, "RU");

    /**
     * Get Language ID by locale.
     * @param locale used Locale
     * @return language id
     */
    public static int getLanguageIdByLocale(Locale locale) {
        int id;
        String language = locale.getLanguage();
        // Only English is checked against the full locale, so en_GB gives 1 while en_US, en_AU or
        // plain en give 0; other languages match on language alone, so de_AT gives 3.
        if (Locale.UK.equals(locale)) {
            id = ENGLISH_UK;
        } else if (Locale.JAPANESE.getLanguage().equals(language)) {
            id = JAPANESE;
        } else if (Locale.GERMAN.getLanguage().equals(language)) {
            id = GERMAN;
        } else if (Locale.ITALIAN.getLanguage().equals(language)) {
            id = ITALY;
        } else if (Locale.FRENCH.getLanguage().equals(language)) {
            id = FRENCH;
        } else if (LANGUAGE_SPANISH.equals(language)) {
            id = SPANISH;
        } else if (LANGUAGE_RUSSIAN.equals(language)) {
            id = RUSSIAN;
        } else {
            id = ENGLISH_US;
        }
        return id;
    }

    /**
     * Get the locale saved in Sony Agent.
     * @param context Context
     * @return Locale
     */
    public static Locale getLocaleFromSpot(Context context) {
        // Selects the preference row whose key column is "language"; only the "value" column of
        // the first row is read.
        String key = "language";
        String [] selectionArgs = new String[] {key};
        String selection = "key = ?";

        Uri uri = SAgentContract.Preferences.getContentUri(context);
        Cursor cursor = context.getContentResolver().query(uri, null, selection, selectionArgs, null);
        String localeStr = null;
        try {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("value");
                if (index != -1) {
                    localeStr = cursor.getString(index);
                }
            }
        } finally {
            // Closing in finally releases the cursor even if reading the column throws.
            if (cursor != null) {
                cursor.close();
            }
        }

        Locale locale = null;
        if (!TextUtils.isEmpty(localeStr)) {
            // Locale saved in Sony Agent.
            locale = constructLocaleFromString(localeStr);
        }
        // Reached when no value was stored, the value was empty, or parsing returned null.
        if (locale == null) {
            // Fall back to a supported locale matching the current default.
            locale = getSupportedLocaleByCurrentLocale();
        }
        return locale;
    }

    /**
     * Judge the locale is japanese or not.
     * @param locale Used locale
     * @return boolean
     */
    public static boolean isJapaneseLanguage(Locale locale) {
        // Compares the language only, so both ja and ja_JP count as Japanese.
        return Locale.JAPANESE.getLanguage().equals(locale.getLanguage());
    }

    private static Locale constructLocaleFromString(String localeStr) {
        String separator = "_";
        int indexLanguage = 0;
        int indexRegion = 1;

        Locale locale;
        // Limit 0 drops trailing empty strings: "ja_JP" gives ja and JP, "fr" gives fr, "en_GB_x"
        // keeps only en and GB, and a string made only of underscores gives zero parts.
        String[] parts = localeStr.split(separator, 0);
        int length = parts.length;
        if (length == 0) {
            HostAppLog.w(LOG_TAG, "Unknown locale format :" + localeStr);
            return null;
        } else if (length > 1) {
            String language = parts[indexLanguage];
            String region = parts[indexRegion];
            locale = new Locale(language, region);
        } else {
            String language = parts[indexLanguage];
            locale = new Locale(language);
        }
        return locale;
    }

    /**
     * Each supported language maps to one fixed country, so a default of en_US yields en_GB and
     * therefore ENGLISH_UK, while an unsupported language such as pt ends at Locale.US.
     */
    private static Locale getSupportedLocaleByCurrentLocale() {
        Locale locale = Locale.getDefault();
        if (locale.getLanguage().equals(LANGUAGE_ENGLISH)) {
            return Locale.UK;
        } else if (locale.getLanguage().equals(Locale.JAPANESE.getLanguage())) {
            return Locale.JAPAN;
        } else if (locale.getLanguage().equals(Locale.GERMAN.getLanguage())) {
            return Locale.GERMANY;
        } else if (locale.getLanguage().equals(Locale.ITALIAN.getLanguage())) {
            return Locale.ITALY;
        } else if (locale.getLanguage().equals(Locale.FRENCH.getLanguage())) {
            return Locale.FRANCE;
        } else if (locale.getLanguage().equals(LANGUAGE_SPANISH)) {
            return LOCALE_SPAIN;
        } else if (locale.getLanguage().equals(LANGUAGE_RUSSIAN)) {
            return LOCALE_RUSSIAN;
        }

        return Locale.US;
    }

    /**
     * Get locale that hostapp configuration has.
     * @param context context
     * @return locale
     */
    public static Locale getConfigurationLocale(Context context) {
        Locale locale;
        // From API 24 the configuration holds a locale list whose first entry is the primary
        // locale; older versions expose a single deprecated field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = context.getResources().getConfiguration().getLocales().get(0);
        } else {
            //noinspection deprecation
            locale = context.getResources().getConfiguration().locale;
        }
        return locale;
    }
}
