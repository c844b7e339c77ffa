package com.draratro.csx.sagent.recipe.batterycheck.presentation.p1;

import com.draratro.csx.sagent.recipe.common.presentation.implement.BasePresentation;

/**
 * Presentation of the batterycheck recipe (p1); the final Implement class holds the values.
 */
public abstract class BatteryCheckPresentation extends BasePresentation {

    public abstract int getAccessoryBatteryLevel();

    public abstract int getSmartPhoneBatteryLevel();
}
