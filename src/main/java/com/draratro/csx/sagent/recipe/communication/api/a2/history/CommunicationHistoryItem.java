/*
 * Keeps call-history entries and message-read entries in two separate lists on top of the
 * inherited history item, and returns filtered copies by type. Entries go in through the add
 * methods, which reject null. The get methods scan the matching list in insertion order and copy
 * out each entry whose type equals the requested one. Nothing is removed or deduplicated, so an
 * entry added twice appears twice in later queries.
 */
package com.draratro.csx.sagent.recipe.communication.api.a2.history;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.recipe.common.api.HistoryItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 通信履歴アイテムAPI
 */
public class CommunicationHistoryItem extends HistoryItem {

    /** 通話履歴 */
    private List<PhoneCallHistoryItem> mPhoneCallHistoryItems = new ArrayList<PhoneCallHistoryItem>();

    /** メッセージ既読履歴 */
    private List<MessageReadHistoryItem> mMessageReadHistoryItems = new ArrayList<MessageReadHistoryItem>();

    /**
     * 通話履歴を登録する
     */
    public void addPhoneCallHistoryItem(PhoneCallHistoryItem phoneCallHistoryItem) {
        // A null argument throws NullPointerException before the list is touched, so neither list
        // ever holds null and the filters can call getters on each entry directly.
        Preconditions.checkNotNull(phoneCallHistoryItem);
        mPhoneCallHistoryItems.add(phoneCallHistoryItem);
    }

    /**
     * メッセージ既読履歴を登録する
     */
    public void addMessageReadHistoryItem(MessageReadHistoryItem messageReadHistoryItem) {
        Preconditions.checkNotNull(messageReadHistoryItem);
        mMessageReadHistoryItems.add(messageReadHistoryItem);
    }

    /**
     * 引数に一致する通話履歴アイテムをすべて返す
     */
    public List<PhoneCallHistoryItem> getPhoneCallHistoryItems(PhoneCallHistoryItem.PhoneCallHistoryType phoneCallHistoryType) {
        // A new list is built on each call, so changing the result leaves the stored history
        // unchanged. If nothing matches, for example only OUTGOING calls are stored and MISSED is
        // requested, the result is an empty list, not null.
        Preconditions.checkNotNull(phoneCallHistoryType);
        List<PhoneCallHistoryItem> phoneCallHistoryItems = new ArrayList<PhoneCallHistoryItem>();
        for (PhoneCallHistoryItem phoneCallHistoryItem : mPhoneCallHistoryItems) {
            if (phoneCallHistoryType.equals(phoneCallHistoryItem.getPhoneCallHistoryType())) {
                phoneCallHistoryItems.add(phoneCallHistoryItem);
            }
        }
        return phoneCallHistoryItems;
    }

    /**
     * 引数に一致するメッセージ既読履歴アイテムをすべて返す
     */
    public List<MessageReadHistoryItem> getMessageReadHistoryItems(final MessageReadHistoryItem.MessageReadHistoryType messageReadHistoryType) {
        Preconditions.checkNotNull(messageReadHistoryType);
        List<MessageReadHistoryItem> messageReadHistoryItems = new ArrayList<MessageReadHistoryItem>();
        for (MessageReadHistoryItem messageReadHistoryItem : mMessageReadHistoryItems) {
            if (messageReadHistoryType.equals(messageReadHistoryItem.getMessageReadHistoryType())) {
                messageReadHistoryItems.add(messageReadHistoryItem);
            }
        }
        return messageReadHistoryItems;
    }
}
