package com.draratro.csx.sagent.recipe.applaunch.presentation.p2;

import com.draratro.csx.sagent.recipe.common.presentation.implement.BasePresentation;

/**
 * Presentation of the applaunch recipe (p2); the final Implement class holds the values.
 */
public abstract class AppLaunchPresentation extends BasePresentation {

    public abstract String getAppName();

    public abstract String getAppStartErrorMessage();

    public abstract String getAppStartErrorMessageDisp();

    public abstract String getFoundAppMessage();

    public abstract String getFoundAppMessageDisp();

    public abstract String getNotFoundAppMessage();

    public abstract String getNotFoundAppMessageDisp();
}
