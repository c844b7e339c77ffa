// Stand-in dialog logic of the core server's alarm event recipe: started by the phone's alarm
// event, it asks the phone for the weather of the place the event names and today's calendar
// events (alarmevent r1) and reads them as the morning briefing.
package remote.core.recipe;

import com.draratro.csx.sagent.recipe.alarmevent.api.a1.Events;
import com.draratro.csx.sagent.recipe.alarmevent.presentation.p1.AlarmEventPresentationCommandType;
import com.draratro.csx.sagent.recipe.alarmevent.presentation.p1.AlarmEventPresentationImplement;
import com.draratro.csx.sagent.recipe.alarmevent.reverse_invoker.r1.AlarmEventReverseInvokerInput;
import com.draratro.csx.sagent.recipe.alarmevent.reverse_invoker.r1.AlarmEventReverseInvokerOutput;
import com.draratro.csx.sagent.recipe.common.api.event.Event;
import com.draratro.csx.sagent.recipe.common.api.weather.ForecastItem;
import com.draratro.csx.sagent.recipe.common.api.weather.WeatherReportItem;
import com.draratro.csx.sagent.recipe.common.api.weather.WeatherTemperatureUnit;
import com.draratro.csx.sagent.recipe.core.dialog.DialogContext;
import com.draratro.csx.sagent.util.common.TemperatureUnit;

import java.util.Calendar;
import java.util.Locale;

public class AlarmEventRecipe extends StandInRecipe {

    private static final int READ_LIMIT = 5;

    public AlarmEventRecipe() {
        super("alarmevent");
    }

    @Override
    protected Object ask(DialogContext dc) {
        final Event event = dc.getInput().getEvent();
        final String key = event == null ? null : event.getEventOption(Events.WEATHER_LOCATION_KEY);
        final AlarmEventReverseInvokerInput input = new AlarmEventReverseInvokerInput();
        input.setEnabledWeather(key != null);
        input.setWeatherLocationKey(key);
        input.setTemperatureUnit(dc.getTemperatureUnit() == TemperatureUnit.FAHRENHEIT
                ? WeatherTemperatureUnit.FAHRENHEIT : WeatherTemperatureUnit.CELSIUS);
        input.setEnabledSchedule(true);
        final Calendar day = (Calendar) dc.getCurrentTime().clone();
        input.setReadStartMillis(day.getTimeInMillis());
        day.set(Calendar.HOUR_OF_DAY, 23);
        day.set(Calendar.MINUTE, 59);
        input.setReadEndMillis(day.getTimeInMillis());
        input.setReadLimit(READ_LIMIT);
        return input;
    }

    @Override
    protected void answer(DialogContext dc, Object output) {
        final AlarmEventPresentationImplement p = new AlarmEventPresentationImplement();
        p.setAlarmEventPresentationCommandType(AlarmEventPresentationCommandType.ALARM_EVENT);
        p.setCurrentTimeCalendar(dc.getCurrentTime());
        final AlarmEventReverseInvokerOutput briefing = (AlarmEventReverseInvokerOutput) output;
        final StringBuilder text = new StringBuilder();
        final WeatherReportItem weather = briefing == null ? null : briefing.getWeatherItem();
        if (weather != null && weather.getForecastItemList() != null && !weather.getForecastItemList().isEmpty()) {
            final ForecastItem day = weather.getForecastItemList().get(0);
            p.setEnabledWeather(true);
            p.setWeatherReportItem(weather);
            text.append(dc.getResources().get(phrase("weather")).replace("{$1}", weather.getLocationItem().getPlaceName())
                    .replace("{$2}", day.getForecastType().name().replaceFirst("^WEATHER_(DAY_|NIGHT_)?", "")
                            .replace('_', ' ').toLowerCase(Locale.ROOT))
                    .replace("{$3}", String.valueOf(day.getMaxTemp())).replace("{$4}", String.valueOf(day.getMinTemp())));
        }
        if (briefing != null && briefing.getScheduleItems() != null) {
            p.setEnabledSchedule(true);
            p.setScheduleItemList(briefing.getScheduleItems());
            text.append(text.length() == 0 ? "" : " ").append(dc.getResources().get(phrase("events"))
                    .replace("{$1}", String.valueOf(briefing.getScheduleItems().size())));
        }
        say(dc, p, null, "morning", text.toString());
    }
}
