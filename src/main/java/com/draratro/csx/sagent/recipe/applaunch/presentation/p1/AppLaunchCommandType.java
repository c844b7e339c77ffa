package com.draratro.csx.sagent.recipe.applaunch.presentation.p1;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * What an app-launch presentation asks the client to do.
 */
public enum AppLaunchCommandType implements Transportable {

    LAUNCH_APP;
}
