/*
 * Holds the data shown for a weather command: the command type, report, start and end dates and
 * date state, each written by its setter and returned unchanged by the matching
 * WeatherPresentation getter. Fields begin null, nothing validates or copies the arguments, and
 * the setters can be called in any order or repeatedly, with the last call winning.
 */
package com.draratro.csx.sagent.recipe.weather.presentation.p4;

import com.draratro.csx.sagent.recipe.weather.api.a4.WeatherDateState;
import com.draratro.csx.sagent.recipe.weather.api.a4.WeatherReport;

/**
 * Implementation of content that used in WeatherRecipe presentation.
 */
public final class WeatherPresentationImplement extends WeatherPresentation {

    private WeatherPresentationCommandType mCommandType = null;
    private WeatherReport mReport = null;
    /**
     * Boxed so that null can mean not set; a caller unboxing a null date into a primitive long
     * gets a NullPointerException.
     */
    private Long mDateStart = null;
    private Long mDateEnd = null;
    private WeatherDateState mDateState = null;

    @Override
    public WeatherPresentationCommandType getCommandType() {
        return mCommandType;
    }

    public void setCommandType(final WeatherPresentationCommandType commandType) {
        this.mCommandType = commandType;
    }

    @Override
    public WeatherReport getWeatherReport() {
        return mReport;
    }

    public void setWeatherReport(final WeatherReport report) {
        this.mReport = report;
    }

    @Override
    public Long getDateStart() {
        return mDateStart;
    }

    public void setDateStart(final Long dateStart) {
        this.mDateStart = dateStart;
    }

    @Override
    public Long getDateEnd() {
        return mDateEnd;
    }

    public void setDateEnd(final Long dateEnd) {
        this.mDateEnd = dateEnd;
    }

    @Override
    public WeatherDateState getDateState() {
        return mDateState;
    }

    public void setDateState(final WeatherDateState dateState) {
        this.mDateState = dateState;
    }

}
// Local Variables:
// mode: java
// End:
