/*
 * Keeps a most-recent-first list of manually chosen locations in default SharedPreferences as one
 * string, with entries joined by ";" and each entry holding a display name and an optional key
 * joined by "[KEY]". addAreaManual moves or inserts a location at the front, removes its earlier
 * copy and keeps at most five entries. The getters all read the first entry: getAreaManualSplit
 * splits it at the key separator, and the summary, key and location-part getters pick from that
 * split, falling back to a resource default, a no-info string, "" or null.
 */
package jp.co.draratro.agent.kizi.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.utils.ResourceUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * setting manager
 */
public final class SAgentClientSetting {

    /**
     * No instances are created; every member is static.
     */
    private SAgentClientSetting() {
    }

    /** The constant LOGGER. */
    private static final Logger sLogger = LoggerFactory.getLogger(SAgentClientSetting.class);

    /** Max size of Statement list */
    static final int MAX_AREAS_MANUAL_LIST_SIZE = 5;
    /** PREF KEY: setting value of location (by manual) */
    /* package */static final String PREF_AREAS_MANUAL_KEY = "prefkey_area_manual";
    /** Key separator */
    public static final String KEY_SEPARATOR = "[KEY]";

    /** List separator */
    static final String LIST_SEPARATOR = ";";

    /**
     * 地域を追加保存.<br>
     */
    public static void addAreaManual(Context context, String location) {
        sLogger.info("setAreaManual location = " + location);
        // SharedPreferences initialize
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // get list
        String tempList = prefs.getString(PREF_AREAS_MANUAL_KEY, "");

        StringBuilder builder = new StringBuilder();

        if (tempList != null && !tempList.isEmpty()) {
            // Remove currently statement
            String temp = (LIST_SEPARATOR + tempList + LIST_SEPARATOR).replace(LIST_SEPARATOR + location + LIST_SEPARATOR, LIST_SEPARATOR).replace(LIST_SEPARATOR + LIST_SEPARATOR, LIST_SEPARATOR);

            // Remove unnecessary separator
            if (temp.startsWith(LIST_SEPARATOR)) {
                temp = temp.substring(LIST_SEPARATOR.length());
            }
            if (temp.endsWith(LIST_SEPARATOR)) {
                temp = temp.substring(0, temp.length() - LIST_SEPARATOR.length());
            }

            // Get max statement
            int index = -1;
            // Finds the fourth separator so that four old entries remain next to the new one. For
            // "A;B;C;D;E", index ends at 7 and "A;B;C;D" is kept; with fewer than four separators,
            // indexOf returns -1 and the whole list is kept.
            for (int i = 0; i < MAX_AREAS_MANUAL_LIST_SIZE - 1; i++) {
                index++;
                index = temp.indexOf(LIST_SEPARATOR, index);

                if (index == -1) {
                    break;
                }
            }
            // Remove unnecessary statement
            if (index > 0) {
                builder.append(temp.substring(0, index));

            } else {
                builder.append(temp);
            }

            // The leading separator is only added when old entries remain, so a first save stores
            // just the location.
            builder.insert(0, LIST_SEPARATOR);
        }

        // Insert statement
        builder.insert(0, location);

        // Save data
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREF_AREAS_MANUAL_KEY, builder.toString());
        // commit writes synchronously, so a getter called right after this sees the new list.
        editor.commit();
    }

    /**
     * 地域を取得.<br>
     * 未保存の場合、デフォルト値を取得.<br>
     */
    public static String[] getAreaManual(final Context context) {
        // SharedPreferences initialize
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // デフォルト値の文字列
        String defStr = ResourceUtil.getLangTypeString(context, R.string.sagent_setting_loc_default);
        // 設定済み地域を取得
        String str = prefs.getString(PREF_AREAS_MANUAL_KEY, defStr);
        sLogger.info("getAreaManual ret=" + str);

        // The resource default applies only when the key was never saved; a stored empty string
        // gives null. split drops trailing empty entries.
        return (!str.isEmpty()) ? str.split(LIST_SEPARATOR) : null;
    }

    /**
     * 先頭の地域をキー区切りで分割して取得.<br>
     */
    static String[] getAreaManualSplit(final Context context) {
        String[] strArray = getAreaManual(context);
        if (strArray != null && strArray.length > 0) {
            // Escaping the leading bracket makes the regex match the literal text "[KEY]"; for
            // example, "Name[KEY]id" gives {"Name", "id"}.
            return strArray[0].split("\\" + KEY_SEPARATOR);
        }
        return null;
    }

    /**
     * 地域名を取得.<br>
     */
    public static String getAreaManualSummary(final Context context) {
        String[] strArray = getAreaManualSplit(context);
        if (strArray != null && strArray.length > 0) {
            return strArray[0];
        }
        // Used when nothing was saved and the default string is empty.
        return context.getString(R.string.sagent_setting_no_info);
    }

    /**
     * 地域キーを取得.<br>
     */
    public static String getAreaManualKey(final Context context) {
        String[] strArray = getAreaManualSplit(context);
        if (strArray != null && strArray.length > 1) {
            return strArray[1];
        }
        // An entry without "[KEY]" has no key part, so this gives "".
        return "";
    }

    /**
     * 地域Location部分を取得.<br>
     */
    public static String[] getAreaManualLocationSplit(final Context context) {
        String[] strArray = getAreaManualSplit(context);

        String[] resultArray = null;
        if (strArray != null && strArray.length > 1) {
            // Only entries that carry a key are split, at each "/", "(" and ")".
            resultArray = strArray[0].split("[/\\(\\)]");
        }
        if (resultArray != null && resultArray.length > 2) {
            // Example: "City (Region/Country)" splits into "City ", "Region", "Country", and the
            // first part loses its last character to become "City". With two or fewer parts,
            // nothing is trimmed.
            resultArray[0] = resultArray[0].substring(0, resultArray[0].length() - 1);
        }

        return resultArray;
    }
}
