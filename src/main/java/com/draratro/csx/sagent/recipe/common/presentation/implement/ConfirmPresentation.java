package com.draratro.csx.sagent.recipe.common.presentation.implement;

import com.draratro.csx.sagent.recipe.common.uidoc.ConfirmUiDocImplement;

/**
 * The Class ConfirmPresentation.
 * 
 */
public final class ConfirmPresentation extends BasePresentation {

    /** The m ui doc. */
    private ConfirmUiDocImplement mUiDoc;

    /**
     * Gets the ui doc.
     * 
     * @return the ui doc
     */
    public ConfirmUiDocImplement getUiDoc() {
        return mUiDoc;
    }

    /**
     * Sets the ui doc.
     * 
     * @param uiDoc
     *            the new ui doc
     */
    public void setUiDoc(ConfirmUiDocImplement uiDoc) {
        mUiDoc = uiDoc;
    }

    /**
     * Constructor.
     */
    public ConfirmPresentation() {
        super();
    }

    /**
     * Instantiates a new confirm presentation.
     * 
     * @param testPatternTag
     *            the confirmation items, separated by ';'
     */
    public ConfirmPresentation(String testPatternTag) {

        // Splits on ';', so "yes;no" gives two items; String.split drops trailing empty items, and
        // a null tag throws NullPointerException.
        String[] toStrArray = testPatternTag.split(";");
        mUiDoc = new ConfirmUiDocImplement(toStrArray);
    }

    public Integer getSelectedItemIndex() {
        // Needs a ui doc from the string constructor or setUiDoc; otherwise this throws
        // NullPointerException.
        return mUiDoc.getSelectedItemIndex();
    }

    public void setSelectedItemIndex(Integer index) {
        // Selection changes are ignored while the ui doc is not editable.
        if (!mUiDoc.isEditable()) {
            return;
        }
        // A null index throws on unboxing; indexes from 0 up to one less than the item count are kept,
        // anything else clears the selection.
        if (index < mUiDoc.getConfirmationItems().length && index >= 0) {
            mUiDoc.setSelectedItemIndex(index);
        } else {
            mUiDoc.setSelectedItemIndex(null);
        }
    }


    public void setConfirmationItems(String[] confirmationItems) {
        mUiDoc.setConfirmationItems(confirmationItems);
    }
}
