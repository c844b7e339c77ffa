/*
 * Holds one relationship entry for a person as a name, a numeric type and a label, built either
 * from those three values or by copying another item; no setters exist, so the fields keep their
 * constructor values.
 */
package com.draratro.csx.sagent.recipe.common.api.contact;

import com.draratro.csx.sagent.common.util.common.Transportable;

import java.io.Serializable;

/**
 * Relationship data for a person
 */
public class RelationItem implements Transportable, Serializable {

    private String mName;

    private int mType;

    private String mLabel;

    /**
     * Copies the three fields directly, so a null item throws NullPointerException and the copy
     * shares the same String instances.
     */
    public RelationItem(final RelationItem item) {
        this.mName = item.mName;
        this.mType = item.mType;
        this.mLabel = item.mLabel;
    }

    public RelationItem(final String name, final int type, final String label) {
        this.mName = name;
        this.mType = type;
        this.mLabel = label;
    }

    /**
     * @return relationship
     */
    public String getName() {
        return mName;
    }

    /**
     * @return relation type
     */
    public int getType() {
        return mType;
    }

    /**
     * @return label
     */
    public String getLabel() {
        return mLabel;
    }

}
