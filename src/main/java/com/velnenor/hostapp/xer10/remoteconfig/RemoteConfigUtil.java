/*
 * Fetches a JSON server notice from Firebase Remote Config, parses it into ServerNoticeData with
 * one Content per language, and decides whether to show it as a dialog or a notification. The
 * normal path is: fetchServerNotice activates fetched values, then create parses them, then
 * updateLatestServerNoticeExpiration compares the notice's expiration with the one stored in
 * default SharedPreferences, then the callback runs. The caller then picks a Content with
 * selectContent and passes it to showServerNoticeDialog or showServerNoticeNotification. Both show
 * methods check tutorial completion and a shared "do not show" preference, which is cleared
 * whenever a notice with a different expiration arrives. The dialog is also limited by a static
 * flag that lasts for the process.
 */
package com.velnenor.hostapp.xer10.remoteconfig;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hostapp.xea10.R;
import com.velnenor.hostapp.xer10.notification.NotificationUtil;
import com.velnenor.hostapp.xer10.settings.TutorialSettingsManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class for Firebase Remote Config parameters.
 *
 */
public class RemoteConfigUtil {

    private static final Class<?> LOG_TAG = RemoteConfigUtil.class;
    private static final String SERVER_MESSAGE_KEY = "server_message";

    /**
     * Seconds passed to fetch as the cache lifetime: 12 * 60 * 60 = 43200, so a fetch within 12
     * hours of the last one can be served from cache.
     */
    private static final long REMOTE_CONFIG_CACHE_TIME = 12 * 60 * 60;      //12 hours
    /**
     * Format shared by stored and fetched expiration strings; getCalendar returns null for any
     * string it cannot parse with this pattern.
     */
    private static final String EXPIRE_DATE_FORMAT = "yyyy/MM/dd HH:mm";
    /**
     * Static, so it lasts for the process and is shared by every Activity; it is set after a
     * dialog is shown and cleared only by resetShowFlags.
     */
    private static boolean ShowServerNoticeDialogFlag = false;
    private static boolean ShowServerNoticeNotificationFlag = false;

    /**
     * Get FirebaseRemoteConfig instance.
     * Default values also initialize.
     *
     * @return FirebaseRemoteConfig instance.
     */
    private static FirebaseRemoteConfig getRemoteConfigInstance() {
        // Settings and defaults are applied again on every call. The XML defaults supply values
        // for keys such as server_message until a fetch has been activated.
        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);

        //Default values
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);

        return mFirebaseRemoteConfig;
    }

    /**
     * isSuccess false always comes with null data. isSuccess true can still carry null when the
     * parameter is empty, marked invalid or not parsable JSON.
     */
    public interface ServerNoticeCallback {
        void onFetchComplete(boolean isSuccess, ServerNoticeData data);
    }

    /**
     * Fetch Server Notice parameters.
     *
     */
    public static void fetchServerNotice(Context context, final ServerNoticeCallback callback) {

        HostAppLog.d(LOG_TAG, "fetchServerNotice");

        final FirebaseRemoteConfig mFirebaseRemoteConfig = getRemoteConfigInstance();

        // Stays at 43200 unless the current settings report developer mode, which would force a
        // fresh fetch with zero cache. The settings applied in getRemoteConfigInstance turn
        // developer mode off.
        long cacheExpiration = REMOTE_CONFIG_CACHE_TIME;
        if (mFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }

        // Copied into a final local so the anonymous listener can reach it when the fetch
        // completes later.
        final Context appContext = context;

        mFirebaseRemoteConfig.fetch(cacheExpiration).addOnCompleteListener(
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            HostAppLog.d(LOG_TAG, "fetchServerNotice onComplete success");
                            // Fetched values only become visible to getString after activation;
                            // without this step getString would return the previously active or
                            // default value.
                            mFirebaseRemoteConfig.activateFetched();

                            //Success getting parameters.
                            String jsonString = mFirebaseRemoteConfig.getString(SERVER_MESSAGE_KEY);
                            // An empty value is only logged; create turns it into null and the
                            // callback still reports success.
                            if (jsonString == null || jsonString.isEmpty()) {
                                HostAppLog.d(LOG_TAG, "jsonString fetch complete. jsonString is empty");
                            }
                            final ServerNoticeData data = ServerNoticeData.create(jsonString);

                            // Runs before the callback, so the "do not show" preference has
                            // already been reset for a new notice when the caller decides whether
                            // to show it.
                            updateLatestServerNoticeExpiration(appContext, data);

                            callback.onFetchComplete(true, data);
                        } else {
                            HostAppLog.d(LOG_TAG, "fetchServerNotice onComplete failed");

                            callback.onFetchComplete(false, null);
                        }
                    }
                }
        );
    }

    private static void updateLatestServerNoticeExpiration(Context context, ServerNoticeData data) {
        HostAppLog.d(LOG_TAG, "updateLatestServerNoticeExpiration");
        if (data == null) {
            HostAppLog.d(LOG_TAG, "updateLatestServerNoticeExpiration data is null");
            return;
        }

        // Null means no expiration has ever been saved. The first notice that arrives stores its
        // expiration and clears the "do not show" choice.
        String expirationDateString = getServerNoticeExpiration(context);
        if (expirationDateString == null) {
            saveServerNoticeExpiration(context, data.expiration);
            saveDoNotShowServerNoticeDialog(context, false);
            return;
        }

        Calendar current = getCalendar(EXPIRE_DATE_FORMAT, expirationDateString);
        Calendar newData = getCalendar(EXPIRE_DATE_FORMAT, data.expiration);
        HostAppLog.d(LOG_TAG, "updateLatestServerNoticeExpiration current:" + current);
        HostAppLog.d(LOG_TAG, "updateLatestServerNoticeExpiration data:" + newData);
        // Cases: both strings parse and are equal in milliseconds, so not updated. Both parse but
        // differ, so updated. Exactly one parses, so updated. Neither parses (for example a stored
        // "" and a new ""), so not updated.
        boolean isUpdated = true;
        if (current != null && newData != null) {
            isUpdated = !(current.compareTo(newData) == 0);
        } else {
            isUpdated = !(current == null && newData == null);
        }
        if (isUpdated) {
            HostAppLog.d(LOG_TAG, "updateLatestServerNoticeExpiration Expiration is updated");
            saveServerNoticeExpiration(context, data.expiration);
            saveDoNotShowServerNoticeDialog(context, false);
        } else {
            HostAppLog.d(LOG_TAG, "updateLatestServerNoticeExpiration Expiration is not updated");
        }
    }

    /**
     * Parsed form of the server_message JSON. expiration is the raw string in EXPIRE_DATE_FORMAT,
     * or "" when the key is absent, and message holds one entry per language in JSON order.
     */
    public static class ServerNoticeData {
        public String expiration;
        public CopyOnWriteArrayList<Content> message = new CopyOnWriteArrayList<Content>();

        /**
         * An expiration that is missing or does not parse counts as not expired. An expiration
         * equal to the current instant also counts as not expired, because the test is >= 0.
         */
        public boolean isExpired() {
            Calendar expireDate = getCalendar(EXPIRE_DATE_FORMAT, expiration);
            Calendar current = Calendar.getInstance();

            boolean isExpired = false;
            if (expireDate == null) {
                HostAppLog.d(LOG_TAG, "ServerNoticeData isExpired expiration is invalid data. " + this.expiration);
                HostAppLog.d(LOG_TAG, "ServerNoticeData isExpired:false");
                return false;
            }

            if (expireDate.compareTo(current) >= 0) {
                //Expire date is future. That means not expired.
                isExpired = false;
            } else {
                //Expire date is past.
                isExpired = true;
            }
            HostAppLog.d(LOG_TAG, "ServerNoticeData isExpired:" + isExpired);
            return isExpired;
        }

        /**
         * One language's texts. lang is compared exactly with the tag built by getLanguageTag.
         */
        public static class Content {
            public String lang;
            public String notification_title;
            public String notification_body;
            public String dialog_title;
            public String dialog_body;

            /**
             * True only when both title and body are null or empty, so one non-empty field is
             * enough for the notification to be shown.
             */
            public boolean isNotificationDataEmpty() {
                return (notification_title == null || notification_title.isEmpty())
                        && (notification_body == null || notification_body.isEmpty());
            }

            public boolean isDialogDataEmpty() {
                return (dialog_title == null || dialog_title.isEmpty())
                        && (dialog_body == null || dialog_body.isEmpty());
            }
        }



        /**
         * Returns null for null or empty input, for a root with "invalid": true, and for any
         * JSONException. A missing expiration becomes "" and a missing message array gives an
         * empty list.
         */
        public static ServerNoticeData create(String jsonString) {

            if (jsonString == null || jsonString.isEmpty()) {
                return null;
            }

            ServerNoticeData data = new ServerNoticeData();
            try {
                JSONObject root = new JSONObject(jsonString);

                // A missing or non-boolean "invalid" key reads as false, so only an explicit true
                // rejects the notice.
                if (getJsonBoolean(root, "invalid", false)) {
                    HostAppLog.d(LOG_TAG, "ServerNoticeData#create invalid data");
                    return null;
                }

                data.expiration = getJsonString(root, "expiration", "");
                JSONArray messages = getJsonArray(root, "message");
                if (messages != null) {
                    int len = messages.length();
                    for (int i = 0; i<len; i++) {
                        JSONObject childObj = messages.getJSONObject(i);
                        final Content content = new Content();
                        // Unlike the other fields, lang has no default. A message entry without
                        // it, or an entry that is not an object, throws, and the whole notice is
                        // rejected rather than just that entry.
                        content.lang = childObj.getString("lang");
                        content.notification_title = getJsonString(childObj, "notification_title", "");
                        content.notification_body = getJsonString(childObj, "notification_body", "");
                        content.dialog_title = getJsonString(childObj, "dialog_title", "");
                        content.dialog_body = getJsonString(childObj, "dialog_body", "");
                        data.message.add(content);
                    }
                }
            } catch (JSONException e) {
                HostAppLog.e(LOG_TAG, "ServerNoticeData#create JSONException:" + e);
                return null;
            }

            HostAppLog.d(LOG_TAG, "ServerNoticeData#create Success parsing JSON");
            return data;
        }

        private static String getJsonString(JSONObject obj, String key, String defaultValue) {
            try {
                return obj.getString(key);
            } catch (JSONException e) {
                return defaultValue;
            }
        }
        private static JSONArray getJsonArray(JSONObject obj, String key) {
            try {
                return obj.getJSONArray(key);
            } catch (JSONException e) {
                return null;
            }
        }
        private static boolean getJsonBoolean(JSONObject obj, String key, boolean defaultValue) {
            try {
                return obj.getBoolean(key);
            } catch (JSONException e) {
                return defaultValue;
            }
        }


        /**
         * Looks for an exact, case-sensitive match of the locale's tag, then for "en-US", and
         * otherwise returns null. Example: a ja_JP locale gives "ja-JP"; if no entry has that
         * lang, the "en-US" entry is returned if there is one.
         */
        public Content selectContent(Locale locale) {
            if (locale == null) {
                locale = Locale.getDefault();
            }
            String languageTag = getLanguageTag(locale);
            HostAppLog.d(LOG_TAG, "selectContent tag:" + languageTag);
            for (Content elementData : message) {
                if (languageTag.equals(elementData.lang)) {
                    HostAppLog.d(LOG_TAG, "selectContent " + languageTag + " found!");
                    return elementData;
                }
            }
            HostAppLog.d(LOG_TAG, "selectContent " + languageTag + " not found!");

            //Fail safe (English)
            languageTag = "en-US";
            for (Content elementData : message) {
                if (languageTag.equals(elementData.lang)) {
                    HostAppLog.d(LOG_TAG, "selectContent " + languageTag + " found!");
                    return elementData;
                }
            }
            HostAppLog.e(LOG_TAG, "selectContent language not found!");

            return null;
        }

        /**
         * From API 21 the tag comes from Locale.toLanguageTag, so a script subtag appears only if
         * the locale carries one. Below API 21 the tag is built as language, optional script, then
         * country. For example zh with TW gives "zh-Hant-TW", zh with CN gives "zh-Hans-CN", and
         * en with US gives "en-US". An empty country yields a trailing "-", as in "en-".
         */
        public static String getLanguageTag(Locale locale) {
            String languageTag = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                languageTag = locale.toLanguageTag();
            } else {
                final String language = locale.getLanguage();
                final String country = locale.getCountry();
                languageTag = language;
                // The script is chosen from the country alone, whatever the language is.
                if (country.equals("HK") || country.equals("TW") || country.equals("MO")) {
                    languageTag += "-Hant";
                } else if (country.equals("CN")) {
                    languageTag += "-Hans";
                }
                languageTag += ("-" + country);
            }
            return languageTag;
        }
    }

    /**
     * Checks run in this order: content has dialog text, tutorial completed, no dialog shown yet
     * in this process, user has not checked "do not show". Any failed check returns without
     * showing anything.
     */
    public static void showServerNoticeDialog(Activity activity, ServerNoticeData.Content content) {
        HostAppLog.d(LOG_TAG, "showServerNoticeDialog");
        if (content == null || content.isDialogDataEmpty()) {
            HostAppLog.d(LOG_TAG, "showServerNoticeDialog skip, Empty content");
            return;
        }
        if (!isTutorialCompleted(activity)) {
            HostAppLog.d(LOG_TAG, "showServerNoticeDialog skip, OoBE is not completed");
            return;
        }
        if (ShowServerNoticeDialogFlag) {
            HostAppLog.d(LOG_TAG, "showServerNoticeDialog skip, Already showed");
            return;
        }
        if (getDoNotShowServerNoticeDialog(activity)) {
            HostAppLog.d(LOG_TAG, "showServerNoticeDialog skip, Do not show checked");
            return;
        }

        String title = content.dialog_title;
        String msg = content.dialog_body;
        final ServerNoticeDialog dialog = new ServerNoticeDialog();
        dialog.setTitle(title);
        dialog.setMessage(msg);
        dialog.show(activity.getFragmentManager(), ServerNoticeDialog.TAG);
        // Set only after show is called, so later calls in this process are skipped until
        // resetShowFlags runs.
        ShowServerNoticeDialogFlag = true;
    }

    /**
     * Unlike the dialog, there is no shown flag, so every call that passes the checks posts a
     * notification. It reads the same "do not show" preference as the dialog.
     */
    public static void showServerNoticeNotification(Context context, ServerNoticeData.Content content) {
        HostAppLog.d(LOG_TAG, "showServerNoticeNotification");
        if (content == null || content.isNotificationDataEmpty()) {
            HostAppLog.d(LOG_TAG, "showServerNoticeNotification skip, Empty content");
            return;
        }
        if (getDoNotShowServerNoticeDialog(context)) {
            HostAppLog.d(LOG_TAG, "showServerNoticeNotification skip, Do not show checked");
            return;
        }
        if (!isTutorialCompleted(context)) {
            HostAppLog.d(LOG_TAG, "showServerNoticeNotification skip, OoBE is not completed");
            return;
        }
        NotificationUtil.showServerNotification(context, content.notification_title, content.notification_body);
    }

    /**
     * Clears only the dialog flag; showServerNoticeNotification does not read any flag.
     */
    public static void resetShowFlags() {
        HostAppLog.d(LOG_TAG, "resetShowFlags");
        ShowServerNoticeDialogFlag = false;
    }

    /**
     * apply writes to disk in the background but updates the in-memory preferences at once, so a
     * following get sees the new value.
     */
    public static void saveDoNotShowServerNoticeDialog(Context context, boolean checked) {
        HostAppLog.d(LOG_TAG, "saveDoNotShowAgain " + checked);
        String key = context.getString(R.string.pref_key_do_not_show_server_notice_dialog);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putBoolean(key, checked).apply();
    }

    public static boolean getDoNotShowServerNoticeDialog(Context context) {
        String key = context.getString(R.string.pref_key_do_not_show_server_notice_dialog);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean returnValue = prefs.getBoolean(key, false);
        HostAppLog.d(LOG_TAG, "getDoNotShowAgain return:" + returnValue);
        return returnValue;
    }

    /**
     * The value may be "", since create defaults a missing expiration to that. "" is stored as a
     * non-null value that later parses to null.
     */
    public static void saveServerNoticeExpiration(Context context, String expiration) {
        String key = context.getString(R.string.pref_key_server_notice_expiration);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putString(key, expiration).apply();
    }

    public static String getServerNoticeExpiration(Context context) {
        String key = context.getString(R.string.pref_key_server_notice_expiration);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The null default is what updateLatestServerNoticeExpiration uses to tell "never saved"
        // apart from a saved value.
        return prefs.getString(key, null);
    }

    /**
     * Builds a new SimpleDateFormat on every call, using the default locale and time zone, so
     * expirations are read as device-local time. Null input and strings that cannot be parsed both
     * give null.
     */
    private static Calendar getCalendar(String dateFormat, String date) {
        if (date == null) {
            return null;
        }
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        Date d = null;
        try {
            d = sdf.parse(date);
        } catch (ParseException e) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);
        return calendar;
    }

    /**
     * Builds a new TutorialSettingsManager on every call and asks it whether tutorial progress is
     * completed.
     */
    private static boolean isTutorialCompleted(Context context) {
        TutorialSettingsManager mManager = new TutorialSettingsManager(context);
        return mManager.isTutorialProgressCompleted();
    }
}
