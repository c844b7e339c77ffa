/*
 * Holds the state that one phone or SMS exchange carries: an editable flag and a communication
 * type fixed at construction, contact and SMS lists, a missed-call contact, timing values, a
 * message body, confirmation choices with a selected index, and a notification id. Callers fill
 * everything beyond the two fixed values through setters. The list getters return the live stored
 * lists. clone() rebuilds both lists from per-item clones, so list edits on one copy stay out of
 * the other.
 */
package com.draratro.csx.sagent.recipe.communication.api.a2;

import com.draratro.csx.sagent.common.util.common.Transportable;
import com.draratro.csx.sagent.recipe.common.api.contact.ContactItem;
import com.draratro.csx.sagent.recipe.common.api.contact.SmsReadItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CommunicationApiBox implements Cloneable, Transportable {
    private Boolean mIsEditable;
    private CommunicationType mCommunicationType;

    private List<ContactItem> mContactItems;
    private List<SmsReadItem> mSmsReadItems;
    private ContactItem mMissedCallItem;
    private Long mCurrentTime;
    /**
     * Null until setWaitTime is called; isWaitTime treats null as false.
     */
    private Boolean mIsWaitTime;
    private String mMessageBody;
    private String[] mConfirmationItems;
    private Integer mSelectedItemIndex;
    /**
     * Plain string set and read through its accessors and carried into clones.
     */
    private String mNotificationId;

    public CommunicationApiBox(boolean isEditable, CommunicationType communicationType) {
        mIsEditable = isEditable;
        mCommunicationType = communicationType;
        // Lists start empty, not null, so callers can add or iterate at once unless a setter later
        // stores null.
        mContactItems = new ArrayList<ContactItem>();
        mSmsReadItems = new ArrayList<SmsReadItem>();
    }

    public boolean isEditable() {
        return mIsEditable;
    }

    public CommunicationType getCommunicationType() {
        return mCommunicationType;
    }

    public List<ContactItem> getContactItems() {
        return mContactItems;
    }

    public void setContactItems(List<ContactItem> contactItems) {
        mContactItems = contactItems;
    }

    public List<SmsReadItem> getSmsReadItems() {
        return mSmsReadItems;
    }

    /**
     * Stores the caller's list itself; later changes made by the caller show up here.
     */
    public void setReadItems(List<SmsReadItem> msms) {
        mSmsReadItems = msms;
    }

    public ContactItem getMissedCallItem() {
        return mMissedCallItem;
    }

    public void setMissedCallItem(ContactItem item) {
        mMissedCallItem = item;
    }

    public Long getCurrentTime() {
        return mCurrentTime;
    }

    public void setCurrentTime(Long currentTime) {
        mCurrentTime = currentTime;
    }

    public String getMessageBody() {
        return mMessageBody;
    }

    public void setMessageBody(String messageBody) {
        mMessageBody = messageBody;
    }

    /**
     * Hands out a copy so callers cannot rewrite the stored array; null when never set.
     */
    public String[] getConfirmationItems() {
        return mConfirmationItems != null ? Arrays.copyOf(mConfirmationItems,
                mConfirmationItems.length) : null;
    }

    /**
     * Null keeps the current items. Splitting on ';' drops trailing empty pieces: "Call;Cancel;"
     * gives ["Call", "Cancel"].
     */
    public void setConfirmationItems(String confirmationItems) {
        if (confirmationItems != null) {
            mConfirmationItems = confirmationItems.split(";");
        }
    }

    public Integer getSelectedItemIndex() {
        return mSelectedItemIndex;
    }

    public void setSelectedItemIndex(Integer selectedItemIndex) {
        mSelectedItemIndex = selectedItemIndex;
    }

    public boolean isWaitTime() {
        return (mIsWaitTime == null) ? false : mIsWaitTime;
    }

    public void setWaitTime(Boolean mIsWaitTime) {
        this.mIsWaitTime = mIsWaitTime;
    }

    public String getNotificationId() {
        return mNotificationId;
    }

    public void setNotificationId(String notificationId) {
        mNotificationId = notificationId;
    }

    @Override
    public CommunicationApiBox clone() {
        try {
            // super.clone() copies every field by reference first, including the message body and
            // missed-call item; the cast keeps the runtime class.
            CommunicationApiBox clone = getClass().cast(super.clone());

            clone.mIsEditable = mIsEditable;
            clone.mIsWaitTime = mIsWaitTime;
            clone.mCurrentTime = mCurrentTime;
            clone.mCommunicationType = mCommunicationType;
            // The array itself is shared with the original; only getConfirmationItems copies it.
            clone.mConfirmationItems = mConfirmationItems;
            clone.mSelectedItemIndex = mSelectedItemIndex;
            // A null source list stays null; otherwise each element is cloned into a new list.
            List<ContactItem> contactItems = null;
            if (mContactItems != null) {
                contactItems = new ArrayList<ContactItem>();
                for (ContactItem item : mContactItems) {
                    contactItems.add(item.clone());
                }
            }
            clone.mContactItems = contactItems;
            List<SmsReadItem> smsReadItems = null;
            if (mSmsReadItems != null) {
                smsReadItems = new ArrayList<SmsReadItem>();
                for (SmsReadItem item : mSmsReadItems) {
                    smsReadItems.add(item.clone());
                }
            }
            clone.mSmsReadItems = smsReadItems;
            clone.mNotificationId = mNotificationId;
            return clone;
        } catch (CloneNotSupportedException e) {
            // Turned into an unchecked exception so clone() has no checked throws clause; the
            // class implements Cloneable.
            throw new RuntimeException(e);
        }
    }
}
