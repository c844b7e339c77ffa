/*
 * Wraps one non-null string as an immutable setting type key. The constructor rejects null through
 * Guava's checkNotNull, so getType never returns null. equals is not overridden, so two instances
 * with the same text are equal only by reference.
 */
package com.draratro.csx.sagent.recipe.common.api.impl;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.recipe.common.api.CommonDialogSettingType;

/**
 *
 * This class defines setting information CommonDialogSettingType implementation.
 *
 */
public class CommonDialogSettingTypeImpl implements CommonDialogSettingType {
    private final String mType;

    public CommonDialogSettingTypeImpl(final String type) {
        mType = Preconditions.checkNotNull(type);
    }

    @Override
    public String getType() {
        return mType;
    }
}
