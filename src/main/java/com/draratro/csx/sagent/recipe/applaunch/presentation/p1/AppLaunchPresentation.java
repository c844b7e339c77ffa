package com.draratro.csx.sagent.recipe.applaunch.presentation.p1;

import com.draratro.csx.sagent.recipe.applaunch.presentation.p1.container.AppLaunchItem;
import com.draratro.csx.sagent.recipe.common.presentation.implement.BasePresentation;

/**
 * Presentation of the applaunch recipe (p1); the final Implement class holds the values.
 */
public abstract class AppLaunchPresentation extends BasePresentation {

    public abstract AppLaunchCommandType getAppLaunchCommandType();

    public abstract AppLaunchItem getAppLaunchItem();
}
