/*
 * Pairs a ComponentConfigItemId with a type string as an immutable setting type. Both values are
 * required. The constructor throws NullPointerException through Guava's checkNotNull if either is
 * null, and because the checks run in field order, a null id fails before the type is checked.
 */
package com.draratro.csx.sagent.recipe.common.api.impl;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.recipe.common.api.RecipeDialogSettingType;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItemId;

public class RecipeDialogSettingTypeImpl implements RecipeDialogSettingType {

    private final ComponentConfigItemId mComponentConfigItemId;
    private final String mType;

    public RecipeDialogSettingTypeImpl(final ComponentConfigItemId componentConfigItemId, final String type) {
        mComponentConfigItemId = Preconditions.checkNotNull(componentConfigItemId);
        mType = Preconditions.checkNotNull(type);
    }

    @Override
    public ComponentConfigItemId getComponentConfigItemId() {
        return mComponentConfigItemId;
    }

    @Override
    public String getType() {
        return mType;
    }
}
