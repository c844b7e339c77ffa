/*
 * Answers an alarm-event request with one output that can carry a weather report, a list of
 * schedule items, both, or neither, depending on flags in the request. invoke checks the input
 * type and hands it to invokeAlarmEventRequest. That method builds a weather handler or a schedule
 * handler through the two protected factory methods, and only when that part is requested. The
 * weather handler reads its config from the helper stored by init, so init must run before invoke.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.alarmevent.r1;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.ReverseInvokerTarget;
import com.draratro.csx.sagent.common.util.SystemContextAndroid;
import com.draratro.csx.sagent.recipe.alarmevent.reverse_invoker.r1.AlarmEventReverseInvokerInput;
import com.draratro.csx.sagent.recipe.alarmevent.reverse_invoker.r1.AlarmEventReverseInvokerOutput;
import com.draratro.csx.sagent.recipe.common.api.schedule.ScheduleItemCommon;
import com.draratro.csx.sagent.recipe.common.schedule.ScheduleHandlerCommon;
import com.draratro.csx.sagent.recipe.common.weather.WeatherHandlerImpl;
import com.draratro.csx.sagent.util.net.NetworkHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AlarmEventReverseInvokerTarget extends ReverseInvokerTarget {

    /**
     * Invokes request.
     *
     * @param context application context
     * @param param AlarmEventReverseInvokerInput
     * @return request result. Returns an instance of AlarmEventReverseInvokerOutput
     * @see AlarmEventReverseInvokerOutput
     */
    @Override
    public Object invoke(Context context, Object param, Locale locale) throws InterruptedException {
        // A param of any other type fails instanceof, and so does null. checkArgument then throws
        // IllegalArgumentException before the cast on the next line can throw ClassCastException.
        Preconditions.checkArgument(param instanceof AlarmEventReverseInvokerInput);
        return invokeAlarmEventRequest(context, (AlarmEventReverseInvokerInput) param, locale);
    }

    /**
     * Processes request from client
     *
     * @param context Application context
     * @param request input request
     * @return AlarmEventReverseInvokerOutput object
     */
    private AlarmEventReverseInvokerOutput invokeAlarmEventRequest(Context context, AlarmEventReverseInvokerInput request,
            Locale locale) throws InterruptedException {
        // When a part is not requested, its setter is never called on this output. That field
        // keeps whatever value the output's constructor gave it.
        AlarmEventReverseInvokerOutput output = new AlarmEventReverseInvokerOutput();
        List<ScheduleItemCommon> items = new ArrayList<ScheduleItemCommon>();

        // weather
        if (request.isEnabledWeather()) {
            // The temperature unit reaches the handler as its toString form, not as the enum value
            // itself.
            output.setWeatherItem(createWeatherHandler(context, locale)
                    .getWeatherReportItem(request.getWeatherLocationKey(),
                            request.getTemperatureUnit()
                            .toString()));
        }

        // schedule
        if (request.isEnabledSchedule() && !request.isDenySchedule()
                ) {
            // This read needs schedule enabled and deny unset. For example, enabled with deny set
            // skips the read entirely. The start, end and limit come straight from the request,
            // and the handler's results go into the fresh list created above.
            items.addAll(createScheduleHandlerCommon(context).getScheduleDataRange(request.getReadStartMillis(),
                    request.getReadEndMillis(), request.getReadLimit()));
            output.setScheduleItems(items);
        }

        return output;
    }

    /**
     * Generate WeatherHandler instance
     *
     * @param context Application context
     * @return WeatherHandlerImpl object
     */
    protected WeatherHandlerImpl createWeatherHandler(Context context, Locale locale) {
        // getHelper() returns null until init has run, so this factory needs init first. Each call
        // builds a new NetworkHelper over the given context and passes in the helper's config and
        // the locale.
        return new WeatherHandlerImpl(new NetworkHelper(new SystemContextAndroid(context)), getHelper().getConfig(), locale);
    }

    /**
     * Generate ScheduleHandlerCommon instance
     *
     * @param context Application context
     * @return ScheduleHandlerCommon object
     */
    protected ScheduleHandlerCommon createScheduleHandlerCommon(Context context) {
        // Protected, so a subclass can return its own handler. This one reads schedule data
        // through the context's ContentResolver.
        return new ScheduleHandlerCommon(context.getContentResolver());
    }

}
