/*
 * Names the kinds of location a lookup can report, pairs each with its type-name string, and
 * converts such a string back into a constant.
 */
package com.draratro.csx.sagent.recipe.common.weather.accuweather;

public enum AccuWeatherLocationType {
    UNKNOWN("unknown"),
    CITY("City"),
    POI("POI"),
    POSTALCODE("PostalCode"),
    LATLONG("LatLong");

    private final String mTypeName;

    private AccuWeatherLocationType(final String typeName) {
        mTypeName = typeName;
    }

    public String getTypeName() {
        return mTypeName;
    }

    public static AccuWeatherLocationType getEnum(String typeName) {
        AccuWeatherLocationType ret = UNKNOWN;
        for (AccuWeatherLocationType locationType : AccuWeatherLocationType.values()) {
            // equalsIgnoreCase matches "postalcode" to POSTALCODE. A null typeName matches nothing
            // and yields UNKNOWN.
            if (locationType.getTypeName().equalsIgnoreCase(typeName)) {
                ret = locationType;
                break;
            }
        }
        return ret;
    }
}
