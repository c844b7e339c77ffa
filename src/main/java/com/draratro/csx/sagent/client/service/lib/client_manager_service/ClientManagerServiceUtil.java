/*
 * Static helpers for the client manager service: they build a time-based sentence ID, detect a
 * developer device from a marker file on external storage, prefix user IDs for developers, and
 * store the chosen recognizer type. The three recognizer methods share one preference key. The int
 * written by setSelectedRecognizer is therefore what the two readers pass back through
 * RecognizerType.convertType.
 */
package com.draratro.csx.sagent.client.service.lib.client_manager_service;

import android.os.Environment;

import com.draratro.csx.sagent.util.common.RecognizerSelectSetting.RecognizerType;
import com.draratro.csx.sagent.util.common.SentenceId;

import java.io.File;
import java.util.Calendar;

/**
 * Util class.
 */
public final class ClientManagerServiceUtil {
    private ClientManagerServiceUtil() {
    }

    /**
     * {@link SentenceId} 形式の ID を生成する。
     *
     * @param tid TERMINAL_ID or "" を指定する
     * @return 生成された ID
     */
    public static String generateSentenceId(final String tid) {
        // Calendar.getInstance yields the current time in the default time zone, so each call
        // stamps the ID with the moment it was generated.
        final Calendar calendar = Calendar.getInstance();
        return new SentenceId(calendar, tid).toString();
    }


    /**
     * The path is resolved against the external storage root. The device counts as a developer
     * device when a file or a directory exists there, because File.exists is true for both.
     */
    private static final String DEVELOPER_CHECKER_FILE = "/sagent/developer";
    public static boolean checkDeveloper() {
        final String sdcardPath = Environment.getExternalStorageDirectory().getPath();
        final File file = new File(sdcardPath + DEVELOPER_CHECKER_FILE);
        return file.exists();
    }

    /**
     * Utility method to get proper userId comprehending of developer.
     *
     * Prefix will prepend to user id when current user is developer.
     */
    private static final String DEVELOPER_USER_ID_PREFIX = "DEV_";
    /**
     * For example, getUserId(true, "abc") returns "DEV_abc", while getUserId(false, "abc") returns
     * "abc" unchanged.
     */
    public static String getUserId(final boolean isDeveloper, final String userId) {
        return (isDeveloper) ? DEVELOPER_USER_ID_PREFIX + userId : userId;
    }

    /**
     * Whether the default recognizer is selected.
     */
    public static boolean isSelectedDefaultRecognizer(final ClientManagerServicePreference pref) {
        // Reads the same int key that setSelectedRecognizer writes, and is true only when
        // convertType maps the stored value to DEFAULT.
        final int selectedRecognizerIntValue = pref.getIntValue("selected_recognizer_int_key");
        return RecognizerType.DEFAULT == RecognizerType.convertType(selectedRecognizerIntValue);
    }

    public static void setSelectedRecognizer(
            final ClientManagerServicePreference pref, final RecognizerType rType) {
        pref.setIntValue("selected_recognizer_int_key", rType.getId());
    }

    public static RecognizerType getSelectedRecgnizer(final ClientManagerServicePreference pref) {
        final int selectedRecognizerIntValue = pref.getIntValue("selected_recognizer_int_key");
        return RecognizerType.convertType(selectedRecognizerIntValue);
    }
}
