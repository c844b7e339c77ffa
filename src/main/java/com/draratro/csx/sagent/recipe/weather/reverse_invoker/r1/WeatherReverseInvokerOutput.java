package com.draratro.csx.sagent.recipe.weather.reverse_invoker.r1;

import com.draratro.csx.sagent.common.util.common.Transportable;
import com.draratro.csx.sagent.recipe.weather.api.a1.WeatherLocationInfo;
import com.draratro.csx.sagent.recipe.weather.api.a1.WeatherReportInfo;
import com.draratro.csx.sagent.recipe.weather.api.a1.WeatherReportState;

import java.util.List;

/**
 * Result object for a reverse invocation, built in one of two shapes and read only through
 * getters, since the class has no setters.
 */
public class WeatherReverseInvokerOutput implements Transportable {
    private WeatherReportState mResult;
    private List<WeatherReportInfo> mReportList;
    private WeatherLocationInfo mLocationInfo;
    private String mLocationGps;

    /**
     * Report form: stores the state, report list and location info, and always leaves the GPS text
     * null.
     */
    public WeatherReverseInvokerOutput(final WeatherReportState weatherReportState, final List<WeatherReportInfo> weatherReportInfoList,
            final WeatherLocationInfo weatherLocationInfo) {
        mResult = weatherReportState;
        mReportList = weatherReportInfoList;
        mLocationInfo = weatherLocationInfo;
        mLocationGps = null;
    }

    /**
     * GPS-only form: the three report fields are always null here, so a caller reads
     * getLocationGps from this shape and the report getters from the other.
     */
    public WeatherReverseInvokerOutput(final String locationGps) {
        mResult = null;
        mReportList = null;
        mLocationInfo = null;
        mLocationGps = locationGps;
    }

    public WeatherReportState getResult() {
        return mResult;
    }

    public List<WeatherReportInfo> getReportList() {
        return mReportList;
    }

    public WeatherLocationInfo getLocationInfo() {
        return mLocationInfo;
    }

    public String getLocationGps() {
        return mLocationGps;
    }
}
