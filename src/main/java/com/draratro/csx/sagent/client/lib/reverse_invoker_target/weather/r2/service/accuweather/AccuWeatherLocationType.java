/*
 * Maps location type names to constants. getEnum compares while ignoring case, so "city" and
 * "CITY" both give CITY, and null or unknown text gives UNKNOWN.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.weather.r2.service.accuweather;

/**
 * AccuWeatherの位置情報の種別を定義したクラスです。
 */
public enum AccuWeatherLocationType {

    UNKNOWN("unknown"),

    CITY("City"),

    POI("POI"),

    POSTALCODE("PostalCode"),

    LATLONG("LatLong");

    private final String mTypeName;

    AccuWeatherLocationType(String typeName) {
        mTypeName = typeName;
    }

    public String getTypeName() {
        return mTypeName;
    }

    /**
     * ロケーションタイプに対応したENUM定義を取得します。
     *
     * @param typeName ロケーションタイプ
     * @return 対応する定義(存在しない場合はUNKNOWN)
     */
    public static AccuWeatherLocationType getEnum(String typeName) {
        // The result stays UNKNOWN when no name matches; the literal text "unknown" matches
        // UNKNOWN itself, so it gives the same result.
        AccuWeatherLocationType type = UNKNOWN;

        for (AccuWeatherLocationType t : values()) {
            if (t.getTypeName().equalsIgnoreCase(typeName)) {
                type = t;
                break;
            }
        }

        return type;
    }

}
