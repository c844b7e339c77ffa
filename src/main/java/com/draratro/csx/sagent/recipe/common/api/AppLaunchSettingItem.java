/*
 * Holds one app-launch setting: the display name, the package and class that identify the target
 * app, a mutable list of launch keywords, and server-setting and modified flags. Items are matched
 * by package and class only and deep-copied with clone. They are converted to and from JSON with
 * the SIMPLEJSON_1 character serializer, and the parsing helpers substitute an empty item or an
 * empty list for a null result.
 */
package com.draratro.csx.sagent.recipe.common.api;

import com.google.common.reflect.TypeToken;
import com.draratro.csx.sagent.common.util.common.Transportable;
import com.draratro.csx.sagent.fw.serialize.DefaultSpec;
import com.draratro.csx.sagent.fw.serialize.SAgentSerialization;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AppLaunchSettingItem implements Serializable, Cloneable, Transportable {

    /** 画面表示名 */
    private String mDispName;

    /** パッケージ名 */
    private String mPackageName;

    /** クラス名 */
    private String mClassName;

    /** 起動ワードのリスト */
    private List<String> mLaunchKeywords;

    /** サーバ設定フラグ */
    private boolean mServerSetting;

    /** 編集フラグ */
    private boolean mModified;

    /** コンストラクタ */
    public AppLaunchSettingItem() {
        // Starts with empty strings, an empty mutable ArrayList of keywords and both flags false,
        // so the keyword add and remove methods work on a default item.
        this("", "", "");
    }

    /**
     * コンストラクタ
     * @param pDispName 画面表示名
     * @param pPackageName パッケージ名
     * @param pClassName クラス名
     */
    public AppLaunchSettingItem(String pDispName, String pPackageName, String pClassName) {
        this(pDispName, pPackageName, pClassName, new ArrayList<String>(), false, false);
    }

    /**
     * コンストラクタ
     * @param pDispName 画面表示名
     * @param pPackageName パッケージ名
     * @param pClassName クラス名
     * @param pLaunchKeywords 起動ワードのリスト
     * @param pServerSetting サーバ設定フラグ
     * @param pModified 編集フラグ
     */
    public AppLaunchSettingItem(
            String pDispName, String pPackageName, String pClassName,
            List<String> pLaunchKeywords, boolean pServerSetting, boolean pModified) {
        this.mDispName = pDispName;
        this.mPackageName = pPackageName;
        this.mClassName = pClassName;
        // Stores the given list itself rather than a copy, so changes made through this item and
        // through the caller's list affect each other; with a null list the keyword helpers throw
        // NullPointerException.
        this.mLaunchKeywords = pLaunchKeywords;
        this.mServerSetting = pServerSetting;
        this.mModified = pModified;
    }

    /**
     * 画面表示名を取得する。
     * @return 画面表示名
     */
    public String getDispName() {
        return mDispName;
    }

    /**
     * パッケージ名を取得する。
     * @return パッケージ名
     */
    public String getPackageName() {
        return mPackageName;
    }

    /**
     * クラス名を取得する。
     * @return クラス名
     */
    public String getClassName() {
        return mClassName;
    }

    /**
     * 起動ワードのリストを取得する。
     * @return 起動ワードのリスト
     */
    public List<String> getLaunchKeywords() {
        // Returns the live list, so callers that edit it change this item directly.
        return mLaunchKeywords;
    }

    /**
     * サーバ設定フラグを取得する。
     * @return サーバ設定フラグ
     */
    public boolean getServerSetting() {
        return mServerSetting;
    }

    /**
     * 編集フラグを取得する。
     * @return 編集フラグ
     */
    public boolean getModified() {
        return mModified;
    }

    /**
     * 画面表示名を設定する。
     * @param pDispName 画面表示名
     */
    public void setDispName(String pDispName) {
        this.mDispName = pDispName;
    }

    /**
     * パッケージ名を設定する。
     * @param pPackageName パッケージ名
     */
    public void setPackageName(String pPackageName) {
        this.mPackageName = pPackageName;
    }

    /**
     * クラス名を設定する。
     * @param pClassName クラス名
     */
    public void setClassName(String pClassName) {
        this.mClassName = pClassName;
    }

    /**
     * 起動ワードのリストを設定する。
     * @param pLaunchKeywords 起動ワードのリスト
     */
    public void setLaunchKeywords(List<String> pLaunchKeywords) {
        // Replaces the list by reference, as the constructor does.
        this.mLaunchKeywords = pLaunchKeywords;
    }

    /**
     * サーバ設定フラグを設定する。
     * @param pServerSetting サーバ設定フラグ
     */
    public void setServerSetting(boolean pServerSetting) {
        this.mServerSetting = pServerSetting;
    }

    /**
     * 編集フラグを設定する。
     * @param pModified 編集フラグ
     */
    public void setModified(boolean pModified) {
        this.mModified = pModified;
    }

    /**
     * 起動ワードを追加する。
     * @param pKeyword 起動ワード
     */
    public void addLaunchKeywords(String pKeyword) {
        mLaunchKeywords.add(pKeyword);
    }

    /**
     * 起動ワードのリストを追加する。
     * @param pKeywords 起動ワードのリスト
     */
    public void addAllLaunchKeywords(List<String> pKeywords) {
        mLaunchKeywords.addAll(pKeywords);
    }

    /**
     * 起動ワードを削除する。
     * @param pKeyword 起動ワード
     */
    public void removeLaunchKeywords(String pKeyword) {
        // When the keyword occurs more than once, only the first equal entry is removed; a missing
        // keyword leaves the list unchanged.
        mLaunchKeywords.remove(pKeyword);
    }

    /**
     * 起動ワードのリストをクリアする。
     */
    public void clearLaunchKeywords() {
        mLaunchKeywords.clear();
    }

    /**
     * 当アイテムと対象アプリケーション設定定義が同一であるかをチェックする
     * @param pOpponent 比較対象の対象アプリケーション設定定義
     * @return true 同一の対象アプリケーション定義である
     *         false 同一の対象アプリケーション定義では無い
     */
    public boolean equalsApplication(AppLaunchSettingItem pOpponent) {
        // Ignores the display name, the keywords and both flags: two items with the same package
        // and class match even if everything else differs, and a null opponent never matches.
        boolean isEqual = true;

        if (pOpponent == null) {
            isEqual = false;

        } else {
            // package名を比較
            if (!this.mPackageName.equals(pOpponent.mPackageName)) {
                isEqual = false;

            } else if (!this.mClassName.equals(pOpponent.mClassName)) {
                // class名を比較
                isEqual = false;
            }
        }

        return isEqual;
    }

    /**
     * Copies each String and builds a new keyword list, so editing the clone's keywords never
     * touches this item; a null keyword list stays null through the shallow copy made by
     * super.clone.
     */
    @Override
    public AppLaunchSettingItem clone() {
        try {
            AppLaunchSettingItem clone =
                    getClass().cast(super.clone());

            clone.mDispName = (this.mDispName == null) ?
                                null : new String(this.mDispName);
            clone.mPackageName = (this.mPackageName == null) ?
                                null : new String(this.mPackageName);
            clone.mClassName = (this.mClassName == null) ?
                                null : new String(this.mClassName);

            if (this.mLaunchKeywords != null) {
                clone.mLaunchKeywords = new ArrayList<String>();
                for (String s : this.mLaunchKeywords) {
                    clone.addLaunchKeywords(new String(s));
                }
            }

            clone.mServerSetting = this.mServerSetting;
            clone.mModified = this.mModified;
            return clone;
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so this cannot happen; the checked exception is
            // rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    /**
     * Accepts any object, such as a single item or a list of items, and serializes it with the
     * SIMPLEJSON_1 spec.
     */
    public static String toJsonString(Object pObject) {
        return SAgentSerialization
                .createCharacterBasedSerializer(DefaultSpec.SIMPLEJSON_1)
                .serializeToString(pObject);
    }

    /**
     * Reads back a single object with the same SIMPLEJSON_1 spec that toJsonString uses.
     */
    public static AppLaunchSettingItem fromJsonStringToItem(String pString) {
        AppLaunchSettingItem item = SAgentSerialization
                .createCharacterBasedSerializer(DefaultSpec.SIMPLEJSON_1)
                .deserialize(pString, AppLaunchSettingItem.class);

        // NullPointerExceptionにならないようにするため
        if (item == null) {
            item = new AppLaunchSettingItem();
        }

        return item;
    }

    @SuppressWarnings("unchecked")
    public static List<AppLaunchSettingItem> fromJsonStringToList(String pString) {
        // Builds the generic List<AppLaunchSettingItem> type through an anonymous Guava TypeToken
        // subclass, because a class literal cannot carry the element type.
        Type type = new TypeToken<List<AppLaunchSettingItem>>(){}.getType();

        // The SuppressWarnings annotation on this method covers this unchecked cast.
        List<AppLaunchSettingItem> itemList = (List<AppLaunchSettingItem>) SAgentSerialization
                .createCharacterBasedSerializer(DefaultSpec.SIMPLEJSON_1)
                .deserialize(pString, type);

        // NullPointerExceptionにならないようにするため
        if (itemList == null) {
            itemList = new ArrayList<AppLaunchSettingItem>();
        }

        return itemList;
    }

}
