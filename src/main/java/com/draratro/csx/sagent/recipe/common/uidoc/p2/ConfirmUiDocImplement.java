/*
 * Holds a list of ConfirmUiDocItem choices, an editable flag fixed at construction, and an
 * optional selected index. The index may be set only on an editable document and only to a valid
 * position in the list. Cloning copies the list but not the items in it, so the clone's list can
 * be changed without touching the original.
 */
package com.draratro.csx.sagent.recipe.common.uidoc.p2;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.recipe.common.uidoc.UiDoc;

import java.util.ArrayList;
import java.util.List;

/**
 * レシピ側でApp Controlに出力するConfirmUiDocの具体的な実装クラスです。 詳細はUiDocのJavadocをご覧下さい。
 */
public class ConfirmUiDocImplement implements UiDoc, Cloneable {

    private List<ConfirmUiDocItem> mConfirmUiDocItems;

    private Integer mSelectedItemIndex;

    private final boolean mIsEditable;

    public ConfirmUiDocImplement(List<ConfirmUiDocItem> confirmUiDocItems, boolean isEditable) {
        // A null list throws NullPointerException. The list reference is kept as given, not
        // copied, and getConfirmUiDocItems returns that same live list.
        mConfirmUiDocItems = Preconditions.checkNotNull(confirmUiDocItems);
        mIsEditable = isEditable;
    }

    @Override
    public boolean isEditable() {
        return mIsEditable;
    }

    public List<ConfirmUiDocItem> getConfirmUiDocItems() {
        return mConfirmUiDocItems;
    }

    public Integer getSelectedItemIndex() {
        return mSelectedItemIndex;
    }

    public void setSelectedItemIndex(Integer selectedItemIndex) {
        // A non-editable document rejects any selection with IllegalStateException. The index must
        // lie in [0, size): with three items, 2 is accepted and 3 throws
        // IndexOutOfBoundsException. A null index fails when it is unboxed.
        Preconditions.checkState(mIsEditable);
        Preconditions.checkElementIndex(selectedItemIndex, mConfirmUiDocItems.size());
        mSelectedItemIndex = selectedItemIndex;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("confirmItems", mConfirmUiDocItems)
                .add("selectedItemIndex", mSelectedItemIndex)
                .add("isEditable", mIsEditable)
                .toString();
    }

    @Override
    public ConfirmUiDocImplement clone() {
        try {
            ConfirmUiDocImplement copy = (ConfirmUiDocImplement) super.clone();
            copy.mConfirmUiDocItems = new ArrayList<ConfirmUiDocItem>(mConfirmUiDocItems);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

}
