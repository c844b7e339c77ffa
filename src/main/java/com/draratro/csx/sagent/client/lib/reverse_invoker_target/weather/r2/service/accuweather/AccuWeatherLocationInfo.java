/*
 * Plain data shape for one location entry: a key, a type name, a rank, a localized name, and
 * nested country, administrative area, time zone and coordinate details. Nothing in these classes
 * assigns a field, and the fields keep their capitalized spelling. Every value is a boxed number
 * or a reference, so any getter can return null.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.weather.r2.service.accuweather;

/**
 * AccuWeatherのLocationレスポンスINFOクラスです。
 */
public class AccuWeatherLocationInfo {

    private String Key;

    /**
     * AccuWeatherLocationType.getEnum can map text like this to a constant, ignoring case, with
     * UNKNOWN for anything else.
     */
    private String Type;

    /**
     * The rank is a boxed Integer, so sorting or comparing by it must allow for null.
     */
    private Integer Rank;

    private String LocalizedName;

    private CountryInfo Country;

    private AdministrativeAreaInfo AdministrativeArea;

    private TimeZoneInfo TimeZone;

    private GeoPositionInfo GeoPosition;

    /**
     * 位置情報キーを返します。
     */
    public String getKey() {
        return Key;
    }

    /**
     * 位置情報タイプを返します。
     */
    public String getType() {
        return Type;
    }

    /**
     * 位置情報ランクを返します。
     */
    public Integer getRank() {
        return Rank;
    }

    /**
     * 位置情報名称を返します。
     */
    public String getLocalizedName() {
        return LocalizedName;
    }

    /**
     * 国INFOを返します。
     */
    public CountryInfo getCountry() {
        return Country;
    }

    /**
     * 行政区分INFOを返します。
     */
    public AdministrativeAreaInfo getAdministrativeArea() {
        return AdministrativeArea;
    }

    /**
     * タイムゾーンINFOを返します。
     */
    public TimeZoneInfo getTimeZone() {
        return TimeZone;
    }

    /**
     * geoポジションINFOを返します。
     */
    public GeoPositionInfo getGeoPosition() {
        return GeoPosition;
    }

    public static class CountryInfo {

        private String ID;

        private String LocalizedName;

        /**
         * 国IDを返します。
         */
        public String getID() {
            return ID;
        }

        /**
         * 国名称を返します。
         */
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

        /**
         * The offset is stored as a Float, so fractional offsets fit. It is not turned into a time
         * zone object here.
         */
        private Float GmtOffset;

        public String getName() {
            return Name;
        }

        public Float getGmtOffset() {
            return GmtOffset;
        }
    }

    public static class GeoPositionInfo {

        /**
         * Coordinates are kept as Double with no range check.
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
