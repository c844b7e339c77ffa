/*
 * Result pairing a report state with a report, both set once in the constructor with no setters to
 * change them.
 */
package com.draratro.csx.sagent.recipe.weather.reverse_invoker.r2;

import com.draratro.csx.sagent.common.util.common.Transportable;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherReport;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherReportState;

public class WeatherReverseInvokerOutput implements Transportable {
    private WeatherReport mReport;
    private WeatherReportState mReportState;

    /**
     * Parameters come state first, then report, the reverse of the field order, so argument order
     * matters at call sites.
     */
    public WeatherReverseInvokerOutput(final WeatherReportState reportState, final WeatherReport report) {
        mReportState = reportState;
        mReport = report;
    }

    public WeatherReportState getReportState() {
        return mReportState;
    }

    public WeatherReport getReport() {
        return mReport;
    }
}
