/*
 * Tree of plain data classes for a daily forecast response: a headline, then a list of day
 * entries. Each day entry holds a date, minimum and maximum temperature, a day and a night icon,
 * source names and links. Fields keep their capitalized spelling and have no setters, so nothing
 * in these classes assigns them. Every getter returns what was filled in from outside the class,
 * or null. Numbers are boxed, so an absent value reads as null rather than zero, and unboxing it
 * throws NullPointerException.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.weather.r2.service.accuweather;

import java.util.List;

/**
 * AccuWeatherのDailyForecastsレスポンスINFOクラスです。
 */
public class AccuWeatherDailyForecastsInfo {

    private HeadlineInfo Headline;

    /**
     * The day entries keep the order in which the list was filled; the field is null if no list
     * was supplied.
     */
    private List<DailyForecastsInfo> DailyForecasts;

    /**
     * HeadlineINFOを返します。
     */
    public HeadlineInfo getHeadline() {
        return Headline;
    }

    /**
     * DailyForecastsINFOを返します。
     */
    public List<DailyForecastsInfo> getDailyForecasts() {
        return DailyForecasts;
    }

    public static class HeadlineInfo {

        private String EffectiveDate;

        /**
         * This number is kept apart from the EffectiveDate string, and nothing here checks that
         * the two agree.
         */
        private Long EffectiveEpochDate;

        private Integer Severity;

        private String Text;

        private String Category;

        private String EndDate;

        /**
         * The end date is held the same way, once as text and once as a number, with no check
         * between them.
         */
        private Long EndEpochDate;

        public String getEffectiveDate() {
            return EffectiveDate;
        }

        public Long getEffectiveEpochDate() {
            return EffectiveEpochDate;
        }

        public Integer getSeverity() {
            return Severity;
        }

        public String getText() {
            return Text;
        }

        public String getCategory() {
            return Category;
        }

        public String getEndDate() {
            return EndDate;
        }

        public Long getEndEpochDate() {
            return EndEpochDate;
        }

    }

    public static class DailyForecastsInfo {

        private String Date;

        /**
         * The numeric date sits beside the Date string, and the two are not compared or derived
         * from each other here.
         */
        private Long EpochDate;

        private TemperatureInfo Temperature;

        private DayInfo Day;

        private NightInfo Night;

        /**
         * The list of source names can be null, so check it before iterating.
         */
        private List<String> Sources;

        private String MobileLink;

        private String Link;

        public String getDate() {
            return Date;
        }

        public Long getEpochDate() {
            return EpochDate;
        }

        public TemperatureInfo getTemperature() {
            return Temperature;
        }

        public DayInfo getDay() {
            return Day;
        }

        public NightInfo getNight() {
            return Night;
        }

        public List<String> getSources() {
            return Sources;
        }

        public String getMobileLink() {
            return MobileLink;
        }

        public String getLink() {
            return Link;
        }
    }

    /**
     * Minimum and maximum use two separate classes with the same three fields, so code that
     * handles both must read each one on its own.
     */
    public static class TemperatureInfo {

        private MinimumInfo Minimum;

        private MaximumInfo Maximum;

        /**
         * 最低値INFOを返します。
         */
        public MinimumInfo getMinimum() {
            return Minimum;
        }

        /**
         * 最高値INFOを返します。
         */
        public MaximumInfo getMaximum() {
            return Maximum;
        }
    }

    public static class MinimumInfo {

        /**
         * The value comes with its unit text and a numeric unit type, and no unit conversion
         * happens in this class.
         */
        private Float Value;

        private String Unit;

        private Integer UnitType;

        public Float getValue() {
            return Value;
        }

        public String getUnit() {
            return Unit;
        }

        public Integer getUnitType() {
            return UnitType;
        }
    }

    public static class MaximumInfo {

        private Float Value;

        private String Unit;

        private Integer UnitType;

        public Float getValue() {
            return Value;
        }

        public String getUnit() {
            return Unit;
        }

        public Integer getUnitType() {
            return UnitType;
        }
    }

    public static class DayInfo {

        /**
         * The Icon is a boxed Integer; unboxing a missing icon into an int throws
         * NullPointerException.
         */
        private Integer Icon;

        private String IconPhrase;

        public Integer getIcon() {
            return Icon;
        }

        public String getIconPhrase() {
            return IconPhrase;
        }
    }

    public static class NightInfo {

        /**
         * The night icon uses the same shape as the day icon, with the same risk of a null Icon
         * when unboxed.
         */
        private Integer Icon;

        private String IconPhrase;

        public Integer getIcon() {
            return Icon;
        }

        public String getIconPhrase() {
            return IconPhrase;
        }
    }
}
