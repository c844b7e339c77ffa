/*
 * Pairs an app package name with its list of magic words, and has two text forms. toString joins
 * the package and each word with the element separator and ends with the list separator. The
 * String constructor splits that form back apart. toJsonString instead writes a JSON array with
 * the package first.
 */
package jp.co.draratro.agent.kizi.model.setting;

import java.util.ArrayList;
import java.util.List;

import jp.co.draratro.agent.kizi.utils.EmailFilterSetting;

/**
 * Magic Word Item's Model
 */
public class MagicwordItem {

    public String mAppPackage = null;
    public List<String> mMagicwords = null;

    public MagicwordItem() {
        mAppPackage = null;
        mMagicwords = null;
    }

    /**
     * Example: "com.x:\ta:\tb" gives package "com.x" and words [a, b]. String.split drops trailing
     * empty strings, so empty words at the end are not kept.
     */
    public MagicwordItem(String item) {
        final String[] values = item.split(EmailFilterSetting.ELEMENT_SEPARATOR);
        mAppPackage = values[0];
        mMagicwords = new ArrayList<String>();
        for (int i = 1 ; i < values.length ; i++) {
            mMagicwords.add(values[i]);
        }
    }

    public String getAppPackage() {
        return mAppPackage;
    }

    public void setAppPackage(String string) {
        mAppPackage = string;
    }

    public List<String> getMagicwords() {
        return mMagicwords;
    }

    public void setMagicwords(List<String> stringlist) {
        mMagicwords = stringlist;
    }

    @Override
    public String toString() {
        String result = "";
        // A null package is written as an empty string; mMagicwords must already be set, as the
        // loop reads its size.
        result = result + ((mAppPackage != null) ? mAppPackage : "");
        for (int i = 0; i < mMagicwords.size(); i++) {
            result = result + EmailFilterSetting.ELEMENT_SEPARATOR + mMagicwords.get(i);
        }
        result = result + EmailFilterSetting.LIST_SEPARATOR;
        return result;
    }

    public String toJsonString() {
        StringBuilder result = new StringBuilder();
        result.append("[");

        // A null or empty package or word becomes JSON null, e.g. package "p" with words ["a", ""]
        // gives ["p","a",null].
        if (mAppPackage != null && !mAppPackage.equals("")) {
            result.append("\"" + escapeJson(mAppPackage) + "\"");
        } else {
            result.append("null");
        }

        for (int i = 0; i < mMagicwords.size(); i++) {
            result.append(",");
            if (mMagicwords.get(i) != null && !mMagicwords.get(i).equals("")) {
                result.append("\"" + escapeJson(mMagicwords.get(i)) + "\"");
            } else {
                result.append("null");
            }
        }
        result.append("]");
        return result.toString();
    }

    private static String escapeJson(String value) {
        // Backslashes are doubled first, so the backslashes added before quotes are not doubled
        // again.
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
