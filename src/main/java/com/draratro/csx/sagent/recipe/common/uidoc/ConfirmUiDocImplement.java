/*
 * Holds the confirmation choices shown to the user as a plain string array, plus an optional
 * selected index and an editable flag, all changed through public setters. Optional fields left
 * unset stay null, which isEditable reads as false and toString prints as empty text. Cloning is
 * shallow, so a copy shares the same choice array.
 */
package com.draratro.csx.sagent.recipe.common.uidoc;

import java.util.Arrays;

/**
 * レシピ側でApp Controlに出力するConfirmUiDocの具体的な実装クラスです。
 */
public class ConfirmUiDocImplement implements UiDoc, Cloneable {

    private String[] mConfirmationItems;

    private Integer mSelectedItemIndex;

    private Boolean mIsEditable;

    public ConfirmUiDocImplement(String[] confirmationItems) {
        mConfirmationItems = confirmationItems;
    }

    public boolean isEditable() {
        return mIsEditable == null ? false : mIsEditable.booleanValue();
    }

    public String[] getConfirmationItems() {
        return mConfirmationItems;
    }

    public void setConfirmationItems(String[] confirmationItems) {
        mConfirmationItems = confirmationItems;
    }

    public Integer getSelectedItemIndex() {
        return mSelectedItemIndex;
    }

    public void setSelectedItemIndex(Integer selectedItemIndex) {
        mSelectedItemIndex = selectedItemIndex;
    }

    public void setEditable(boolean isEditable) {
        mIsEditable = isEditable;
    }

    @Override
    public String toString() {
        return new StringBuilder()
                .append("confirmationItems:")
                .append(mConfirmationItems == null ? "" : Arrays.toString(mConfirmationItems))
                .append(",selectedItemIndex:").append(mSelectedItemIndex == null ? "" : mSelectedItemIndex)
                .append(",isEditable:").append(mIsEditable == null ? "" : mIsEditable)
                .toString();
    }

    @Override
    public ConfirmUiDocImplement clone() {
        ConfirmUiDocImplement copy = null;
        try {
            // Object.clone copies field references, so the original and the copy share one String
            // array. The cast cannot fail because the class implements Cloneable, so copy is not
            // null when returned.
            copy = (ConfirmUiDocImplement) super.clone();
        } catch (CloneNotSupportedException e) {
            // Never
        }
        return copy;
    }
}
