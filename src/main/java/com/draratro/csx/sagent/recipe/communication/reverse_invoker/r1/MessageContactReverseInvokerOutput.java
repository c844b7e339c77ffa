/*
 * Output of the message contact reverse invoker. It holds one or more candidate lists, contacts
 * tied to a missed call and to missed-call history, a single-candidate flag, a contact count taken
 * before missed-call filtering, and a cache-only flag. The one-list constructor wraps its argument
 * as the only element of the outer list, and getContactItems reads that first element back. The
 * booleans default to false and the count to 0 until they are set.
 */
package com.draratro.csx.sagent.recipe.communication.reverse_invoker.r1;

import com.draratro.csx.sagent.common.util.common.Transportable;
import com.draratro.csx.sagent.recipe.common.api.contact.ContactItem;

import java.util.ArrayList;
import java.util.List;

/**
 * MESSAGE_CONTACT_REVERSE_INVOKER_1.0 の出力型
 */
public class MessageContactReverseInvokerOutput implements Transportable {

    /**
     * 候補者リストのリスト
     */
    private List<List<ContactItem>> mContactItemsList;

    /**
     * 不在着信コンタクト
     */
    private ContactItem mMissedCallContactItem;

    /**
     * 不在着信履歴コンタクト
     */
    private ContactItem mMissedCallHistoryContactItem;

    /**
     * 候補者の絞り込み結果
     */
    private boolean mIsOnlyOneCandidate;

    /**
     * 不在着信の絞り込み前のコンタクト数
     */
    private int mMissedCallContactItemCount;

    /**
     * キャッシュからの検索のみかどうか
     */
    private boolean mIsSearchCacheOnly;

    /**
     * The outer list stays null here. getContactItems still returns an empty list, but
     * getContactItemsList returns null until setContactItemsList is called.
     */
    public MessageContactReverseInvokerOutput() {
    }

    public MessageContactReverseInvokerOutput(List<ContactItem> contactItemList) {
        mContactItemsList = new ArrayList<List<ContactItem>>();
        // The given list is added as is, without copying, and may be null. In that case
        // getContactItems returns null, because the outer list then has one element.
        mContactItemsList.add(contactItemList);
    }

    /**
     * 候補者リストの取得
     * @return List 候補者リスト
     */
    public List<ContactItem> getContactItems() {
        // Only the first candidate list is returned. When the outer list is null or empty, as
        // after the no-argument constructor, a new empty list is returned instead. Any later lists
        // are reachable only through getContactItemsList.
        if (mContactItemsList != null && mContactItemsList.size() > 0) {
            return mContactItemsList.get(0);
        } else {
            return new ArrayList<ContactItem>();
        }
    }

    /**
     * 候補者リストのリストの取得
     * @return List 候補者リストのリスト
     */
    public List<List<ContactItem>> getContactItemsList() {
        return mContactItemsList;
    }

    /**
     * 候補者リストのリストの設定
     * @param contactItemsList 候補者リストのリスト
     */
    public void setContactItemsList(List<List<ContactItem>> contactItemsList) {
        // Replacing the outer list also changes what getContactItems returns, because that getter
        // reads element 0 of this list.
        this.mContactItemsList = contactItemsList;
    }

    /**
     * 不在着信コンタクトの取得
     * @return ContactItem 不在着信コンタクト
     */
    public ContactItem getMissedCallContactItem() {
        return mMissedCallContactItem;
    }

    /**
     * 不在着信コンタクトの設定
     * @param missedCallContactItem 不在着信コンタクト
     */
    public void setMissedCallContactItem(ContactItem missedCallContactItem) {
        this.mMissedCallContactItem = missedCallContactItem;
    }

    /**
     * 不在着信履歴コンタクトの取得
     * @return ContactItem 不在着信履歴コンタクト
     */
    public ContactItem getMissedCallHistoryContactItem() {
        return mMissedCallHistoryContactItem;
    }

    /**
     * 不在着信履歴コンタクトの設定
     * @param missedCallHistoryContactItem 不在着信履歴コンタクト
     */
    public void setMissedCallHistoryContactItem(ContactItem missedCallHistoryContactItem) {
        this.mMissedCallHistoryContactItem = missedCallHistoryContactItem;
    }

    /**
     * 絞り込み結果の取得
     * @return boolean 絞り込み結果
     */
    public boolean isOnlyOneCandidate() {
        return mIsOnlyOneCandidate;
    }

    /**
     * 絞り込み結果の設定
     * @param isOnlyOneCandidate 絞り込み結果
     */
    public void setOnlyOneCandidate(boolean isOnlyOneCandidate) {
        this.mIsOnlyOneCandidate = isOnlyOneCandidate;
    }

    /**
     * 不在着信の絞り込み前のコンタクト数の取得
     * @return int 不在着信の絞り込み前のコンタクト数
     */
    public int getMissedCallContactItemCount() {
        return mMissedCallContactItemCount;
    }

    /**
     * 不在着信の絞り込み前のコンタクト数の設定
     * @param missedCallContactItemCount 不在着信の絞り込み前のコンタクト数
     */
    public void setMissedCallContactItemCount(int missedCallContactItemCount) {
        // The value is stored without a range check, so a negative count is kept as given.
        this.mMissedCallContactItemCount = missedCallContactItemCount;
    }

    /**
     * キャッシュからの検索のみかどうかの取得
     * @return boolean キャッシュからの検索のみか
     */
    public boolean isSearchCacheOnly() {
        return mIsSearchCacheOnly;
    }

    /**
     * キャッシュからの検索のみかどうかの設定
     * @param isSearchCacheOnly キャッシュからの検索のみか
     */
    public void setSearchCacheOnly(boolean isSearchCacheOnly) {
        this.mIsSearchCacheOnly = isSearchCacheOnly;
    }
}
