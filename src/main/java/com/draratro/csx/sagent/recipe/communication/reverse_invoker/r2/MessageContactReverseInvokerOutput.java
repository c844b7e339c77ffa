/*
 * Result of a contact search, holding candidate groups as a list of contact lists along with a
 * missed-call contact, its count and two flags. The single-list constructor wraps its argument as
 * the only group. The plain constructor leaves the groups null until setContactItemsList is
 * called, and all other fields are filled through setters.
 */
package com.draratro.csx.sagent.recipe.communication.reverse_invoker.r2;

import com.draratro.csx.sagent.recipe.common.api.contact.ContactItem;
import com.draratro.csx.sagent.recipe.communication.api.a2.history.CommunicationHistoryItem;

import java.util.ArrayList;
import java.util.List;

public class MessageContactReverseInvokerOutput extends CommunicationReverseInvokerOutput {

    private List<List<ContactItem>> mContactItemsList;

    private ContactItem mMissedCallContactItem;

    private boolean mIsOnlyOneCandidate;

    private int mMissedCallContactItemCount;

    private boolean mIsSearchCacheOnly;

    public MessageContactReverseInvokerOutput(CommunicationHistoryItem communicationHistoryItem) {
        super(communicationHistoryItem);
    }

    /**
     * contactItems is not null-checked, so the one group may itself be null, and getContactItems
     * would then return null.
     */
    public MessageContactReverseInvokerOutput(CommunicationHistoryItem communicationHistoryItem, List<ContactItem> contactItems) {
        super(communicationHistoryItem);
        mContactItemsList = new ArrayList<List<ContactItem>>();
        mContactItemsList.add(contactItems);
    }

    /**
     * Returns the first candidate list, or an empty list if there is none.
     */
    public List<ContactItem> getContactItems() {
        // Covers both a null outer list and an empty one; for example, after the plain constructor
        // it returns a fresh empty list, and changes to that list are not stored.
        if (mContactItemsList != null && mContactItemsList.size() > 0) {
            return mContactItemsList.get(0);
        } else {
            return new ArrayList<ContactItem>();
        }
    }

    /**
     * Unlike getContactItems, may return null when no groups were set.
     */
    public List<List<ContactItem>> getContactItemsList() {
        return mContactItemsList;
    }

    public void setContactItemsList(List<List<ContactItem>> contactItemsList) {
        mContactItemsList = contactItemsList;
    }

    public ContactItem getMissedCallContactItem() {
        return mMissedCallContactItem;
    }

    public void setMissedCallContactItem(ContactItem missedCallContactItem) {
        mMissedCallContactItem = missedCallContactItem;
    }

    public boolean isOnlyOneCandidate() {
        return mIsOnlyOneCandidate;
    }

    public void setOnlyOneCandidate(boolean isOnlyOneCandidate) {
        mIsOnlyOneCandidate = isOnlyOneCandidate;
    }

    public int getMissedCallContactItemCount() {
        return mMissedCallContactItemCount;
    }

    public void setMissedCallContactItemCount(int missedCallContactItemCount) {
        mMissedCallContactItemCount = missedCallContactItemCount;
    }

    public boolean isSearchCacheOnly() {
        return mIsSearchCacheOnly;
    }

    public void setSearchCacheOnly(boolean isSearchCacheOnly) {
        mIsSearchCacheOnly = isSearchCacheOnly;
    }

}
