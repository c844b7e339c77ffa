package com.draratro.csx.sagent.recipe.applaunch.reverse_invoker.r2;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * Reverse invoker command of the app-launch recipe.
 */
public enum AppLaunchReverseInvokerCommand implements Transportable {

    LAUNCH_APP;
}
