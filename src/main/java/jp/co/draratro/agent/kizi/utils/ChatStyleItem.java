/*
 * Lists the two chat styles, each with a label string resource, a quick-mode flag and a
 * starting-voice flag. getEnum maps a stored name back to a style.
 */
package jp.co.draratro.agent.kizi.utils;

import jp.co.draratro.agent.client.R;

/**
 * chat style ITEM's enum
 */
public enum ChatStyleItem {

    QUICK_STYLE(R.string.sagent_setting_item_convstyle_frank, true, false),
    POLITE_STYLE(R.string.sagent_setting_item_convstyle_polite, false, true);

    private int mChatStyleResouceID;
    private boolean mQuickMode;

    private boolean mStartingVoice;

    private ChatStyleItem(int styleID, boolean quickMode, boolean startingVoice) {
        mChatStyleResouceID = styleID;
        mQuickMode = quickMode;
        mStartingVoice = startingVoice;
    }

    public int getChatStyleResouceID() {
        return mChatStyleResouceID;
    }

    public boolean getQuickMode() {
        return mQuickMode;
    }

    public boolean getStartingVoice() {
        return mStartingVoice;
    }

    /**
     * Matching is exact and case-sensitive on the constant name, e.g. "QUICK_STYLE" gives
     * QUICK_STYLE. Null, "quick" or any other text falls back to POLITE_STYLE.
     */
    public static ChatStyleItem getEnum(String styleName) {
        ChatStyleItem result = POLITE_STYLE;
        for (ChatStyleItem styleItem : ChatStyleItem.values()) {
            if (styleItem.name().equals(styleName)) {
                result = styleItem;
                break;
            }
        }
        return result;
    }
}
