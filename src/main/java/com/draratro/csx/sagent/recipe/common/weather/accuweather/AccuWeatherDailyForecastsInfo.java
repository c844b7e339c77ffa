/*
 * Holds a daily forecast as plain read-only objects: one headline plus a list of per-day entries,
 * each with a temperature range, a day and a night condition, source names and links. Nothing in
 * these classes assigns a field, and no setter or constructor is defined, so every value stays
 * null until something outside these classes writes the private fields. Callers go from
 * getDailyForecasts to getTemperature and then to getMinimum or getMaximum, or go to getDay and
 * getNight.
 */
package com.draratro.csx.sagent.recipe.common.weather.accuweather;

import java.util.List;

public class AccuWeatherDailyForecastsInfo {
    public HeadlineInfo getHeadline() {
        return Headline;
    }

    public List<DailyForecastsInfo> getDailyForecasts() {
        // The list can be null or empty, because no default list is created here, so check both
        // before iterating.
        return DailyForecasts;
    }

    private HeadlineInfo Headline;
    private List<DailyForecastsInfo> DailyForecasts;

    public static class HeadlineInfo {

        public String getEffectiveDate() {
            return EffectiveDate;
        }

        public Long getEffectiveEpochDate() {
            // Boxed Long, so assigning it to a long unboxes it and throws NullPointerException
            // when the field was never set. The same holds for every Long, Integer and Double
            // getter in these classes.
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

        private String EffectiveDate;
        private Long EffectiveEpochDate;
        private Integer Severity;
        private String Text;
        private String Category;
        private String EndDate;
        private Long EndEpochDate;
    }

    public static class DailyForecastsInfo {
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

        private String Date;
        /**
         * EpochDate is stored next to the Date string, and neither is computed from the other
         * here, so code that needs both should read both.
         */
        private Long EpochDate;
        private TemperatureInfo Temperature;
        private DayInfo Day;
        private NightInfo Night;
        private List<String> Sources;
        private String MobileLink;
        private String Link;
    }

    public static class TemperatureInfo {
        public MinimumInfo getMinimum() {
            return Minimum;
        }

        public MaximumInfo getMaximum() {
            return Maximum;
        }

        private MinimumInfo Minimum;
        private MaximumInfo Maximum;
    }

    /**
     * MinimumInfo and MaximumInfo have identical fields but are separate types, so a helper
     * written for one cannot take the other.
     */
    public static class MinimumInfo {
        public Double getValue() {
            return Value;
        }

        public String getUnit() {
            return Unit;
        }

        public Integer getUnitType() {
            return UnitType;
        }

        /**
         * A missing reading is null rather than 0.0, so check Value before unboxing it for
         * arithmetic.
         */
        private Double Value;
        private String Unit;
        private Integer UnitType;
    }

    public static class MaximumInfo {
        public Double getValue() {
            return Value;
        }

        public String getUnit() {
            return Unit;
        }

        public Integer getUnitType() {
            return UnitType;
        }

        private Double Value;
        private String Unit;
        private Integer UnitType;
    }

    /**
     * DayInfo and NightInfo carry the same two fields. Icon is a numeric code that
     * AccuWeatherIconType.getEnum turns into forecast and icon types, and codes it does not list
     * fall back to NONE.
     */
    public static class DayInfo {
        public Integer getIcon() {
            return Icon;
        }

        public String getIconPhrase() {
            return IconPhrase;
        }

        private Integer Icon;
        private String IconPhrase;
    }

    public static class NightInfo {
        public Integer getIcon() {
            return Icon;
        }

        public String getIconPhrase() {
            return IconPhrase;
        }

        private Integer Icon;
        private String IconPhrase;
    }
}
