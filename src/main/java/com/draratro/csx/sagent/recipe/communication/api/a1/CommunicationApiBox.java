/*
 * Holds the state that one phone or SMS exchange carries: an editable flag and a communication
 * type fixed at construction, contact and SMS lists, a missed-call contact, timing values, a
 * message body, and confirmation choices with a selected index. Callers fill everything beyond the
 * two fixed values through setters. The list getters return the stored lists themselves. clone()
 * rebuilds both lists from per-item clones, so list edits on one copy do not reach the other.
 */
package com.draratro.csx.sagent.recipe.communication.api.a1;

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
     * Left null until setWaitTime is called; isWaitTime reads null as false.
     */
    private Boolean mIsWaitTime;
    private String mMessageBody;
    private String[] mConfirmationItems;
    private Integer mSelectedItemIndex;

    /**
     * Both lists start empty rather than null, so callers can iterate or add until a setter stores
     * null.
     */
    public CommunicationApiBox(boolean isEditable, CommunicationType communicationType) {
        mIsEditable = isEditable;
        mCommunicationType = communicationType;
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
     * Returns a fresh copy, so writes into the result leave the stored choices unchanged; null if
     * never set.
     */
    public String[] getConfirmationItems() {
        return mConfirmationItems != null ? Arrays.copyOf(mConfirmationItems,
                mConfirmationItems.length) : null;
    }

    /**
     * A null argument keeps the previous items. String.split drops trailing empty entries, so
     * "Yes;No;" gives two items while "Yes;;No" gives three, with an empty middle one.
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

    @Override
    public CommunicationApiBox clone() {
        try {
            // super.clone() first copies every field by reference, including the message body and
            // the missed-call item; getClass().cast keeps the copy typed as the runtime class.
            CommunicationApiBox clone = getClass().cast(super.clone());

            clone.mIsEditable = mIsEditable;
            clone.mIsWaitTime = mIsWaitTime;
            clone.mCurrentTime = mCurrentTime;
            clone.mCommunicationType = mCommunicationType;
            // The confirmation array is shared with the original, but getConfirmationItems still
            // hands out copies of it.
            clone.mConfirmationItems = mConfirmationItems;
            clone.mSelectedItemIndex = mSelectedItemIndex;
            // A null list stays null in the copy; otherwise each item is cloned into a new list.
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
            return clone;
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }
}
