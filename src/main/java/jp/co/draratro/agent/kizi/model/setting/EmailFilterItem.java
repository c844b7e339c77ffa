/*
 * Holds one e-mail filter rule as a filter type plus a word, and round-trips it through a string.
 * toString writes the type's numeric key, the element separator, the word and the list separator.
 * The String constructor splits on the element separator and maps the key back through
 * FilterType.fromKey. equals compares type and word null-safely, while hashCode uses only the
 * word, so equal items still share a hash.
 */
package jp.co.draratro.agent.kizi.model.setting;

import jp.co.draratro.agent.kizi.utils.EmailFilterSetting;

/**
 * Email Filter Item's Model
 */
public class EmailFilterItem {

    /**
     * Type and word are both null only through the no-argument constructor; equals treats two
     * null values as equal.
     */
    private EmailFilterSetting.FilterType mType = null;
    private String mWord = null;

    public EmailFilterItem() {
        mType = null;
        mWord = null;
    }

    public EmailFilterItem(EmailFilterSetting.FilterType type, String word) {
        mType = type;
        mWord = word;
    }

    /**
     * Expects "key:\tword" with the list separator already removed, e.g. "2:\tsale" gives SUBJECT
     * and "sale". Only the text between the first and second element separator becomes the word.
     * An unknown key yields a null type, and a non-numeric key throws NumberFormatException.
     */
    public EmailFilterItem(String item) {
        final String[] values = item.split(EmailFilterSetting.ELEMENT_SEPARATOR);
        mType = EmailFilterSetting.FilterType.fromKey(Integer.parseInt(values[0]));
        mWord = values[1];
    }

    @Override
    public boolean equals(Object item) {
        if (item != null && item instanceof EmailFilterItem
                && (mType == null ? ((EmailFilterItem) item).getType() == null
                        : mType.equals(((EmailFilterItem) item).getType()))
                && (mWord == null ? ((EmailFilterItem) item).getWord() == null
                        : mWord.equals(((EmailFilterItem) item).getWord()))) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Equal items always have equal words, so hashing the word alone stays consistent with
        // equals.
        return (null == mWord) ? 0 : mWord.hashCode();
    }

    public EmailFilterSetting.FilterType getType() {
        return mType;
    }

    public void setType(EmailFilterSetting.FilterType type) {
        mType = type;
    }

    public String getWord() {
        return mWord;
    }

    public void setWord(String string) {
        mWord = string;
    }

    @Override
    public String toString() {
        String key = (mType != null) ? new Integer(mType.getKey()).toString() : ""; // for NullPointerException.
        // SENDER with "bob" gives "1:\tbob;\t", and a null word is written as the text "null" by
        // string concatenation.
        return (key + EmailFilterSetting.ELEMENT_SEPARATOR + mWord + EmailFilterSetting.LIST_SEPARATOR);
    }
}
