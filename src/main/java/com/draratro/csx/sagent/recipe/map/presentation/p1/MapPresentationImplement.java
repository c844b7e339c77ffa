/*
 * A mutable holder for map presentation data. Each getter overrides MapPresentation and returns
 * the field set by its paired setter. Until a setter is called, the object fields read null and
 * latitude and longitude read 0.0.
 */
package com.draratro.csx.sagent.recipe.map.presentation.p1;

public final class MapPresentationImplement extends MapPresentation {

    /**
     * Returns null until setRouteType is called; no CAR default is applied here.
     */
    @Override
    public MapRouteType getRouteType() {
        return mRouteType;
    }

    public void setRouteType(MapRouteType routeType) {
        this.mRouteType = routeType;
    }

    /**
     * Location, start and goal are separate fields, so setting one never fills the others.
     */
    @Override
    public String getLocation() {
        return mLocation;
    }

    public void setLocation(String location) {
        this.mLocation = location;
    }

    @Override
    public String getStartLocation() {
        return mStartLocation;
    }

    public void setStartLocation(String startLocation) {
        this.mStartLocation = startLocation;
    }

    @Override
    public String getGoalLocation() {
        return mGoalLocation;
    }

    public void setGoalLocation(String goalLocation) {
        this.mGoalLocation = goalLocation;
    }

    @Override
    public MapDisplayType getDisplayType() {
        return mMapDisplayType;
    }

    public void setDisplayType(MapDisplayType displayType) {
        this.mMapDisplayType = displayType;
    }

    /**
     * No range check is made, and an unset value reads 0.0, which looks the same as a real 0.0.
     */
    @Override
    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        this.mLatitude = latitude;
    }

    @Override
    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double longitude) {
        this.mLongitude = longitude;
    }

    /**
     * Nothing here is validated or copied; each setter stores the value it is given.
     */
    private MapRouteType mRouteType;
    private String mLocation;
    private String mStartLocation;
    private String mGoalLocation;
    private MapDisplayType mMapDisplayType;
    private double mLatitude;
    private double mLongitude;
}
