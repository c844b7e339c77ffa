/*
 * Describes one location from a location lookup: a key, a type name, a rank, a display name, and
 * nested country, administrative area, time zone and coordinate records. All fields are private
 * with getters only, and nothing here assigns them, so every value, nested records included, is
 * null until it is filled from outside.
 */
package com.draratro.csx.sagent.recipe.common.weather.accuweather;

public class AccuWeatherLocationInfo {
    private Integer Version;
    private String Key;
    /**
     * Holds a type name string. AccuWeatherLocationType.getEnum converts it without regard to case
     * and gives UNKNOWN for a value it does not list or for null.
     */
    private String Type;
    private Integer Rank;
    private String LocalizedName;
    private CountryInfo Country;
    private AdministrativeAreaInfo AdministrativeArea;
    private TimeZoneInfo TimeZone;
    private GeoPositionInfo GeoPosition;

    public Integer getVersion() {
        return Version;
    }

    public String getKey() {
        return Key;
    }

    public String getType() {
        return Type;
    }

    public Integer getRank() {
        return Rank;
    }

    public String getLocalizedName() {
        return LocalizedName;
    }

    public CountryInfo getCountry() {
        return Country;
    }

    public AdministrativeAreaInfo getAdministrativeArea() {
        return AdministrativeArea;
    }

    public TimeZoneInfo getTimeZone() {
        return TimeZone;
    }

    public GeoPositionInfo getGeoPosition() {
        return GeoPosition;
    }

    public static class CountryInfo {
        private String ID;
        private String LocalizedName;

        public String getID() {
            return ID;
        }

        public String getLocalizedName() {
            return LocalizedName;
        }
    }

    public static class AdministrativeAreaInfo {
        private String LocalizedName;

        public String getLocalizedName() {
            return LocalizedName;
        }
    }


    public static class TimeZoneInfo {
        private String Name;

        public String getName() {
            return Name;
        }
    }

    public static class GeoPositionInfo {
        /**
         * The coordinates are boxed Doubles, so check for null before unboxing them into double
         * arithmetic.
         */
        private Double Latitude;
        private Double Longitude;

        public Double getLatitude() {
            return Latitude;
        }

        public Double getLongitude() {
            return Longitude;
        }
    }
}
