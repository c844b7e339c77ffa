package com.draratro.csx.sagent.recipe.map.presentation.p1;

import com.draratro.csx.sagent.recipe.common.presentation.implement.BasePresentation;

/**
 * Presentation of the map recipe (p1); the final Implement class holds the values.
 */
public abstract class MapPresentation extends BasePresentation {

    public abstract MapDisplayType getDisplayType();

    public abstract MapRouteType getRouteType();

    public abstract String getGoalLocation();

    public abstract String getLocation();

    public abstract String getStartLocation();

    public abstract double getLatitude();

    public abstract double getLongitude();
}
