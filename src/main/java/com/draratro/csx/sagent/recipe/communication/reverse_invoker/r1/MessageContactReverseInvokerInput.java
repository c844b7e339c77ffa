/*
 * Input for the message contact reverse invoker. It holds a command type plus either one key
 * string, optionally with an attribute string, or a list of key strings, together with negative
 * contact-id and phone-number lists, a contact id and a cache flag. Every public constructor fills
 * every field: unsupplied strings and the contact id become null, the negative lists become new
 * empty lists, and the flag becomes false. Lists are stored and returned by reference, so changes
 * made through a getter's result change this input.
 */
package com.draratro.csx.sagent.recipe.communication.reverse_invoker.r1;

import com.draratro.csx.sagent.common.util.common.Transportable;

import java.util.ArrayList;
import java.util.List;

/**
 * MESSAGE_CONTACT_REVERSE_INVOKER_1.0 の入力型
 */
public class MessageContactReverseInvokerInput implements Transportable {

    /**
     * コマンドタイプ
     */
    private MessageContactReverseInvokerCommand mCommandType;

    /**
     * キー文字列
     */
    private String mKeyString;

    /**
     * コード+印字文字列
     */
    private String mAttrString;

    /**
     * 連絡先IDリスト
     */
    private List<String> mKeyStringList;

    /**
     * マイナス連絡先IDリスト
     */
    private List<Long> mNegativeContactIdList;

    /**
     * マイナス電話番号リスト
     */
    private List<String> mNegativePhoneNumberList;

    /**
     * 連絡先ID
     */
    private Long mContactId;

    /**
     * フラグキャッシュ
     */
    private boolean mFlagCache;

    /**
     * The private constructor leaves every field at its Java default, so all lists are null here,
     * unlike in the public constructors.
     */
    @SuppressWarnings("unused")
    private MessageContactReverseInvokerInput() {
    }

    public MessageContactReverseInvokerInput(MessageContactReverseInvokerCommand commandType, String keyString) {
        mCommandType = commandType;
        mKeyString = keyString;
        // The attribute string is null in this form; the three-argument constructor is the one
        // that supplies it.
        mAttrString = null;
        mContactId = null;
        // Each instance gets its own empty lists, so a freshly built input returns empty lists
        // rather than null; for example, getNegativeContactIdList().size() is 0.
        mKeyStringList = new ArrayList<String>();
        mNegativeContactIdList = new ArrayList<Long>();
        mNegativePhoneNumberList = new ArrayList<String>();
        mFlagCache = false;
    }

    public MessageContactReverseInvokerInput(MessageContactReverseInvokerCommand commandType, String keyString,
            String attrString) {
        mCommandType = commandType;
        mKeyString = keyString;
        mAttrString = attrString;
        mContactId = null;
        mKeyStringList = new ArrayList<String>();
        mNegativeContactIdList = new ArrayList<Long>();
        mNegativePhoneNumberList = new ArrayList<String>();
        mFlagCache = false;
    }

    /**
     * Here the caller's list becomes the key string list and mKeyString is null, so getKeyString
     * returns null for list-based inputs. A null list is stored as given.
     */
    public MessageContactReverseInvokerInput(MessageContactReverseInvokerCommand commandType,
            List<String> keyStringList) {
        mCommandType = commandType;
        mKeyString = null;
        mAttrString = null;
        mContactId = null;
        mKeyStringList = keyStringList;
        mNegativeContactIdList = new ArrayList<Long>();
        mNegativePhoneNumberList = new ArrayList<String>();
        mFlagCache = false;
    }

    /**
     * コマンドタイプの取得
     * @return MessageContactReverseInvokerCommand コマンドタイプ
     */
    public MessageContactReverseInvokerCommand getCommandType() {
        return mCommandType;
    }

    /**
     * キー文字列の取得
     * @return String キー文字列
     */
    public String getKeyString() {
        return mKeyString;
    }

    /**
     * コード+印字文字列の取得
     * @return String コード+印字文字列
     */
    public String getAttrString() {
        return mAttrString;
    }

    /**
     * 連絡先IDリストの取得
     * @return List 連絡先IDリスト
     */
    public List<String> getKeyStringList() {
        return mKeyStringList;
    }

    /**
     * 連絡先IDリストの設定
     * @param keyStringList 連絡先IDリスト
     */
    public void setKeyStringList(List<String> keyStringList) {
        this.mKeyStringList = keyStringList;
    }

    /**
     * マイナス連絡先IDリスト取得
     * @return List マイナス連絡先IDリスト
     */
    public List<Long> getNegativeContactIdList() {
        return mNegativeContactIdList;
    }

    /**
     * マイナス連絡先IDリスト設定
     * @param negativeContactIdList マイナス連絡先IDリスト
     */
    public void setNegativeContactIdList(List<Long> negativeContactIdList) {
        this.mNegativeContactIdList = negativeContactIdList;
    }

    /**
     * マイナス電話番号リスト取得
     * @return public List<String> マイナス電話番号リスト
     */
    public List<String> getNegativePhoneNumberList() {
        return mNegativePhoneNumberList;
    }

    /**
     * マイナス電話番号リスト設定
     * @param negativePhoneNumberList マイナス電話番号リスト
     */
    public void setNegativePhoneNumberList(List<String> negativePhoneNumberList) {
        this.mNegativePhoneNumberList = negativePhoneNumberList;
    }

    /**
     * 連絡先ID取得
     * @return public Long 連絡先ID
     */
    public Long getContactId() {
        return mContactId;
    }

    /**
     * 連絡先ID設定
     * @param contactId 連絡先ID
     */
    public void setContactId(Long contactId) {
        // No constructor takes a contact id, so this setter is the only way to give it a value
        // other than null.
        this.mContactId = contactId;
    }

    /**
     * フラグキャッシュ取得
     * @return boolean フラグキャッシュ
     */
    public boolean getFlagCache() {
        return mFlagCache;
    }

    /**
     * フラグキャッシュ設定
     * @param flagCache フラグキャッシュ
     */
    public void setFlagCache(boolean flagCache) {
        // The flag is false after every public constructor, and only this setter can change it.
        this.mFlagCache = flagCache;
    }
}
