/*
 * Maps each measurement unit to a fixed integer id and back; getEnum scans all constants for a
 * matching id, so getEnum(17) gives CELSIUS, and an id outside 0 to 22, such as 23, gives null.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.weather.r2.service.accuweather;

/**
 * request unit type.
 * 
 */
public enum AccuWeatherUnitType {
    FEET(0),
    INCHES(1),
    MILES(2),
    MILLIMETER(3),
    CENTIMETER(4),
    METER(5),
    KILOMETER(6),
    KILOMETERSPERHOUR(7),
    KNOTS(8),
    MILESPERHOUR(9),
    METERSPERSECOND(10),
    HECTOPASCALS(11),
    INCHESOFMERCURY(12),
    KILOPASCALS(13),
    MILLIBARS(14),
    MILLIMETERSOFMERCURY(15),
    POUNDSPERSQUAREINCH(16),
    CELSIUS(17),
    FAHRENHEIT(18),
    KELVIN(19),
    PERCENT(20),
    FLOAT(21),
    INTEGER(22);

    // private
    private final int mId;

    private AccuWeatherUnitType(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }

    /**
     * Linear search over values(), so callers must handle null for an unknown id.
     */
    public static AccuWeatherUnitType getEnum(int id) {
        for (AccuWeatherUnitType accuWeatherUnitType : AccuWeatherUnitType.values()) {
            if (accuWeatherUnitType.getId() == id) {
                return accuWeatherUnitType;
            }
        }
        return null;
    }
}
