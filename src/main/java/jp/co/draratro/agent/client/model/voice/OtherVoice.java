package jp.co.draratro.agent.client.model.voice;

import android.content.Context;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.co.draratro.agent.client.utils.ResourceUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * This class is a voice which is provided by another package.
 */
public class OtherVoice extends Voice {
    private static final String DEFAULT_DISPLAY_TEXT_KEY = "default";

    private String mPackageName;
    private Context mOtherContext;

    private final Context mContext;

    /**
     * Constructor.
     * @param context context
     */
    public OtherVoice(Context context) {
        this.mContext = context;
    }

    /**
     * Gets other context.
     * @return other context
     */
    public Context getOtherContext() {
        return mOtherContext;
    }

    /**
     * Sets other context.
     * @param otherContext other context
     */
    public void setOtherContext(Context otherContext) {
        this.mOtherContext = otherContext;
    }

    /**
     * Gets package name.
     * @return package name
     */
    public String getPackageName() {
        return mPackageName;
    }

    /**
     * Sets package name.
     * @param packageName package name
     */
    public void setPackageName(String packageName) {
        this.mPackageName = packageName;
    }

    @Override
    public String getDisplayText() {
        final String localeString = ResourceUtil.getDefaultDialogueLanguageString(mContext,
                Locale.getDefault());
        // The stored display text holds locale keys mapped to names rather than a single name.
        // This resolves it for the current dialogue language.
        return getDisplayNameByLocale(super.getDisplayText(), localeString);
    }

    private String getDisplayNameByLocale(String displayText, String localeString) {
        Map<String, String> displayNames = new HashMap<>();
        final String DISPLAY_MAP_SPLITTER = ":";
        final String DISPLAY_ENTRY_SPLITTER = "=";

        // The format is "key=name" entries joined by ":", e.g. "en_US=Alice:default=Bob". A null
        // display text throws NullPointerException.
        String[] displays = displayText.split(DISPLAY_MAP_SPLITTER);
        // String.split drops trailing empty strings, so only text made of separators alone gives
        // an empty array here.
        if (displays.length == 0) {
            return null;
        } else {
            for (String s : displays) {
                String[] display = s.split(DISPLAY_ENTRY_SPLITTER);
                // Entries with no "=" or more than one are skipped. A later duplicate key
                // overwrites an earlier one.
                if (display.length != 2) {
                    continue;
                }
                displayNames.put(display[0], display[1]);
            }
        }

        // Text with no valid entry yields "UNKNOWN". A missing key below yields null instead.
        if (displayNames.isEmpty()) {
            return "UNKNOWN";
        }

        String displayName;
        // If default Language is null or it's not contained in displays list,use "default" as default
        if (StringUtils.isEmpty(displayNames.get(localeString))) {
            // With "en_US=Alice:default=Bob", locale "ja_JP" gives "Bob". If neither the locale
            // nor "default" is present, the result is null.
            displayName = displayNames.get(DEFAULT_DISPLAY_TEXT_KEY);
        } else {
            displayName = displayNames.get(localeString);
        }

        return displayName;
    }

    @Override
    public String toString() {
        return super.toString() + "otherVoice={mOtherContext:" + mOtherContext + ","
                + "mPackageName:" + mPackageName + "}";
    }
}
