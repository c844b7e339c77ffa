/*
 * Plain holder pairing a category key code with a display name, both null until set by the
 * two-argument constructor or the setters.
 */
package jp.co.draratro.agent.kizi.model.setting;

/**
 * News Category Item's Model
 */
public class NewsCategoryItem {
    private String mKeycode = null;
    private String mName = null;

    public NewsCategoryItem() {
        mKeycode = null;
        mName = null;
    }

    public NewsCategoryItem(String key, String name) {
        mKeycode = key;
        mName = name;
    }

    public String getKeycode() {
        return mKeycode;
    }

    public void setKeycode(String string) {
        mKeycode = string;
    }

    public String getName() {
        return mName;
    }

    public void setName(String string) {
        mName = string;
    }
}
