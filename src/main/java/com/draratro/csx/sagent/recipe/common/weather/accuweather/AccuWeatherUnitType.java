/*
 * Lists AccuWeather unit kinds, each with a fixed numeric id from 0 to 22 in declaration order.
 * getEnum maps an id back to its constant by a linear search over values() and returns null when
 * no constant has that id; for example, 18 gives FAHRENHEIT and 23 gives null.
 */
package com.draratro.csx.sagent.recipe.common.weather.accuweather;

/**
 * AccuWeatherの単位種別.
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

    private final int mId;

    private AccuWeatherUnitType(final int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }

    public static AccuWeatherUnitType getEnum(final int id) {
        AccuWeatherUnitType type = null;
        for (final AccuWeatherUnitType temp : AccuWeatherUnitType.values()) {
            if (temp.getId() == id) {
                type = temp;
                break;
            }
        }
        return type;
    }
}
