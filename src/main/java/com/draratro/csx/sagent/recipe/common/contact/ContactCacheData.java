/*
 * Serializable holder for the two lists that CachedContactItem writes to and reads from its cache
 * file. Either list may be null, and the reader replaces a null list with an empty one.
 */
package com.draratro.csx.sagent.recipe.common.contact;

import java.io.Serializable;
import java.util.List;

/**
 * 連絡先のキャッシュデータクラス
 */
public class ContactCacheData implements Cloneable, Serializable {

    /**
     * Fixed serialization id. Changing it, or changing the fields incompatibly, can make cache
     * files written earlier unreadable under Java serialization.
     */
    private static final long serialVersionUID = 1L;

    private List<ContactItemInternal> mContactItemInternalList;
    private List<String> mKeyNameList;

    /**
     * 連絡先を取得
     *
     * @return 連絡先
     */
    public List<ContactItemInternal> getContactItemInternalList() {
        return mContactItemInternalList;
    }

    /**
     * 連絡先をセット
     *
     * @param contactItemInternalList
     *            連絡先
     */
    public void setContactItemInternalList(List<ContactItemInternal> contactItemInternalList) {
        mContactItemInternalList = contactItemInternalList;
    }

    public List<String> getKeyNameList() {
        return mKeyNameList;
    }

    public void setKeyNameList(List<String> keyNameList) {
        mKeyNameList = keyNameList;
    }

}
