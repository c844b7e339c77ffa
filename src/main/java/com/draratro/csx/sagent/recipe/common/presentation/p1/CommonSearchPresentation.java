package com.draratro.csx.sagent.recipe.common.presentation.p1;

import com.draratro.csx.sagent.recipe.common.presentation.implement.BasePresentation;

/**
 * Presentation of the common recipe (p1); the final Implement class holds the values.
 */
public abstract class CommonSearchPresentation extends BasePresentation {

    public abstract CommonCommandType getCommonCommandType();

    public abstract String getSearchKeyword();
}
