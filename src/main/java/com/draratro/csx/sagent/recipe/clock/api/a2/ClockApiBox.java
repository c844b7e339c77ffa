/*
 * Holds one editable flag for the clock API and can copy itself.
 */
package com.draratro.csx.sagent.recipe.clock.api.a2;

import com.draratro.csx.sagent.common.util.common.Transportable;

public class ClockApiBox implements Cloneable, Transportable {

    private boolean mIsEditable;


    /**
     * Object.clone copies field by field, and a copy of the single boolean is fully independent;
     * the checked exception is rethrown unchecked because Cloneable is implemented.
     */
    @Override
    public ClockApiBox clone() {
        try {
            return (ClockApiBox) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    /** @return the isEditable */
    public boolean isEditable() {
        return this.mIsEditable;
    }

    /** @param isEditable
     *            the isEditable to set */
    public void setEditable(final boolean isEditable) {
        this.mIsEditable = isEditable;
    }

}
