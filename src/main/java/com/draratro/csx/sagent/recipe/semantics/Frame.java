/*
 * Immutable record of an integer version and two non-null strings, category and action. The
 * two-argument constructor fixes the version at FIRST_VERSION. Both constructors reject a null
 * category or action at construction. clone yields a field-for-field copy that holds the same
 * three values.
 */
package com.draratro.csx.sagent.recipe.semantics;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

public final class Frame implements Cloneable {
    /**
     * Version the two-argument constructor assigns, so new Frame("a", "b").getVersion() returns 1.
     */
    private static final int FIRST_VERSION = 1;

    private final int mVersion;
    private final String mCategory;
    private final String mAction;

    /**
     * constructor
     *
     * @param version
     * @param category
     * @param action
     */
    public Frame(int version, String category, String action) {
        mVersion = version;
        // Guava's checkNotNull throws NullPointerException on null and otherwise returns its
        // argument, so getCategory and getAction never return null.
        mCategory = Preconditions.checkNotNull(category);
        mAction = Preconditions.checkNotNull(action);
    }

    /**
     * constructor
     *
     * @param category
     * @param action
     */
    public Frame(String category, String action) {
        mVersion = FIRST_VERSION;
        mCategory = Preconditions.checkNotNull(category);
        mAction = Preconditions.checkNotNull(action);
    }

    /**
     * @return version
     */
    public int getVersion() {
        return mVersion;
    }

    /**
     * @return category
     */
    public String getCategory() {
        return mCategory;
    }

    /**
     * @return action
     */
    public String getAction() {
        return mAction;
    }

    /**
     * Clone of this frame instance
     */
    @Override
    public Frame clone() {
        try {
            // Object.clone copies the three fields as they are. The copy holds the same strings,
            // which cannot change. Because the class implements Cloneable, this call does not
            // throw.
            return (Frame) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * @return string representation of this instance
     */
    @Override
    public String toString() {
        // Lists fields under their field names after the simple class name, e.g. Frame{mVersion=1,
        // mCategory=a, mAction=b}.
        return MoreObjects.toStringHelper(this)
                .add("mVersion", mVersion)
                .add("mCategory", mCategory)
                .add("mAction", mAction)
                .toString();
    }
}
