package jp.co.draratro.agent.service;

import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import com.draratro.csx.sagent.util.log.SAgentGoogleAnalyticsManagerFW;

import jp.co.draratro.agent.client.R;

/**
 * This is contract class for preference.
 * CAUTION: Do not remove or change the value of the
 * constants unless all client applications are modified.
 * If you need to change values, consider the compatibility.
 *
 */
public final class SAgentContract {
    /** The authority for the SAgent provider. */

    public static String getAuthority(Context context) {
        return context.getResources().getString(R.string.sagent_smart_ear_db_provider_authority);
    }

    /** The path for the Preferences table. */
    public static final String PATH_PREFERENCES = "preferences";

    /** Non Constructer class */
    private SAgentContract() {
    }

    /**
     * Provides notification of preference information that may be used by client apps.
     * These members include key columns in the table.
     */
    public static class Preferences {
        /**
         * Returns the Uri for preferences. This is equivalent to:
         * content://&lt;authority&gt;/preferences
         *
         * @return notification preferences Uri
         */
        public static Uri getContentUri(Context context) {
            final String authority = getAuthority(context);
            Uri uri = new Uri.Builder().scheme(SCHEME).authority(authority)
                    .path(PATH_PREFERENCES).build();
            if (!sInitialized) {
                SAgentGoogleAnalyticsManagerFW.initialize(context, uri, KEY_TIME_CLIENT_REQUEST_2_SERVER_RETURN);
                sInitialized = true;
            }
            return uri;
        }

        /** The key for user name */
        public static final String KEY_USER_NAME = "user_name";

        /** The key for new version available flag */
        public static final String KEY_NEW_VERSION_AVAILABLE = "new_version_available";

        /** The key for API version */
        public static final String KEY_API_VERSION = "api_version";

        /** The key for must download language data flag */
        public static final String KEY_MUST_DOWNLOAD_LANGUAGE_DATA = "must_download_language_data";

        /** The key for language */
        public static final String KEY_LANGUAGE = "language";

        public static final String KEY_VOICE_NOTIFICATION_ALL = "voice_notification_all";
        public static final String KEY_QUICK_MODE = "quick_mode";
        public static final String KEY_REPLY_AFTER_READ_MODE = "reply_after_read_mode";

        public static final String KEY_GREETING_MESSAGE_ALL = "greeting_message_all";
        public static final String KEY_GREETING_MESSAGE_FLAGS = "greeting_message_flags";
        public static final String KEY_NOTIFICATION_APP_LIST = "notification_app";
        public static final String KEY_PLUGIN_ARCHIVE_NAME = "plugin_archive_name";

        public static final String KEY_TIME_CLIENT_REQUEST_2_SERVER_RETURN = "time_client_req2return";
        public static final String KEY_TIME_SERVER_REQUEST_2_CLIENT_RETURN = "time_server_req2return";
        public static final String KEY_TIME_GET_WEATHER_INFO = "time_get_weather_info";
        public static final String KEY_TIME_GET_TRAIN_INFO = "time_get_train_info";
        public static final String KEY_TIME_GET_MUSIC_INFO = "time_get_music_info";
        public static final String KEY_TIME_GET_NEWS_INFO = "time_get_news_info";
        public static final String KEY_TIME_GET_CONTACT_INFO = "time_get_contact_info";
        public static final String KEY_TIME_GET_SCHEDULE_INFO = "time_get_schedule_info";
        public static final String KEY_TIME_END_OF_SPEECH_2_RESULT = "time_end_of_speech2resut";

        public interface Columns extends BaseColumns {

            /**
             * The key columns of the key value store. The key is a unique key for user preferences.
             * <P>Type: String</P>
             */
            String KEY = "key";

            /**
             * Initial value columns of the key value store.
             * <P>Type: String</P>
             */
            String DEFAULT = "initval";

            /**
             * The value columns of the key value store.
             * The indicated value is associated with the unique key.
             * <P>Type: String</P>
             */
            String VALUE = "value";
        }
    }

    /** The Content type */
    public static String getContentType(Context context) {
        final String authority = getAuthority(context);
        return CONTENT_TYPE_HEAD + authority + "." + PATH_PREFERENCES;
    }
    private static final String SCHEME = "content";
    private static final String CONTENT_TYPE_HEAD = "vnd.android.cursor.item/vnd.";
    private static boolean sInitialized;
}
