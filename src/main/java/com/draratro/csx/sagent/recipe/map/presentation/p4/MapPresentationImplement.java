package com.draratro.csx.sagent.recipe.map.presentation.p4;

/**
 * Map Presentation 4
 */
public final class MapPresentationImplement extends MapPresentation {

    /**
     * Every field keeps its Java default (null, or 0.0 for the coordinates) until its setter runs,
     * and no setter checks its argument.
     */
    private MapRouteType mRouteType;

    private String mLocation;

    private String mStartLocation;

    private String mGoalLocation;

    private String mMapApp;

    private MapDisplayType mMapDisplayType;

    /**
     * An unset latitude or longitude reads as 0.0, which cannot be told apart from a real
     * coordinate of zero.
     */
    private double mLatitude;

    private double mLongitude;

    /**
     * @return the routeType
     */
    @Override
    public MapRouteType getRouteType() {
        return mRouteType;
    }

    /**
     * @param routeType
     *            the routeType to set
     */
    public void setRouteType(MapRouteType routeType) {
        this.mRouteType = routeType;
    }

    /**
     * @return the location
     */
    @Override
    public String getLocation() {
        return mLocation;
    }

    /**
     * @param location
     *            the location to set
     */
    public void setLocation(String location) {
        this.mLocation = location;
    }

    /**
     * @return the startLocation
     */
    @Override
    public String getStartLocation() {
        return mStartLocation;
    }

    /**
     * @param startLocation
     *            the startLocation to set
     */
    public void setStartLocation(String startLocation) {
        this.mStartLocation = startLocation;
    }

    /**
     * @return the goalLocation
     */
    @Override
    public String getGoalLocation() {
        return mGoalLocation;
    }

    /**
     * @param mapApp
     *            the mapApp to set
     */
    public void setMapApp(String mapApp) {
        this.mMapApp = mapApp;
    }

    /**
     * @return the mapApp
     */
    @Override
    public String getMapApp() {
        return mMapApp;
    }

    /**
     * @param goalLocation
     *            the goal location to set
     */
    public void setGoalLocation(String goalLocation) {
        this.mGoalLocation = goalLocation;
    }

    /**
     * @return the mapDisplayType
     */
    @Override
    public MapDisplayType getDisplayType() {
        // Backed by mMapDisplayType, so this stays null until setDisplayType is called.
        return mMapDisplayType;
    }

    /**
     * @param displayType
     *            the mapDisplayType to set
     */
    public void setDisplayType(MapDisplayType displayType) {
        this.mMapDisplayType = displayType;
    }

    /**
     * @return the latitude
     */
    @Override
    public double getLatitude() {
        return mLatitude;
    }

    /**
     * @param latitude
     *            the latitude to set
     */
    public void setLatitude(double latitude) {
        this.mLatitude = latitude;
    }

    /**
     * @return the longitude
     */
    @Override
    public double getLongitude() {
        return mLongitude;
    }

    /**
     * @param longitude
     *            the longitude to set
     */
    public void setLongitude(double longitude) {
        this.mLongitude = longitude;
    }

}
