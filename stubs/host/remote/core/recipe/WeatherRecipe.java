// Stand-in dialog logic of the core server's weather recipe: asks the phone for the weather report
// of where it is (weather r2, whose one command is the current location; the phone asks the
// weather service), and tells the first day of it.
package remote.core.recipe;

import com.draratro.csx.sagent.recipe.core.dialog.DialogContext;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherDateState;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherForecastItem;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherReport;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherReportState;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherServiceType;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherTemperatureType;
import com.draratro.csx.sagent.recipe.weather.presentation.p2.WeatherFunction;
import com.draratro.csx.sagent.recipe.weather.presentation.p2.WeatherPresentationCommandType;
import com.draratro.csx.sagent.recipe.weather.presentation.p2.WeatherPresentationImplement;
import com.draratro.csx.sagent.recipe.weather.reverse_invoker.r2.WeatherReverseInvokerCommand;
import com.draratro.csx.sagent.recipe.weather.reverse_invoker.r2.WeatherReverseInvokerInput;
import com.draratro.csx.sagent.recipe.weather.reverse_invoker.r2.WeatherReverseInvokerOutput;
import com.draratro.csx.sagent.util.common.TemperatureUnit;

import java.util.Locale;
import java.util.MissingResourceException;

public class WeatherRecipe extends StandInRecipe {

    public WeatherRecipe() {
        super("weather");
    }

    @Override
    protected Object ask(DialogContext dc) {
        final WeatherReverseInvokerInput input = new WeatherReverseInvokerInput(WeatherReverseInvokerCommand.GET_WEATHER_REPORT_OF_CURRENT_LOCATION);
        input.setWeatherServiceType(WeatherServiceType.ACCUWEATHER);
        input.setTemperatureType(dc.getTemperatureUnit() == TemperatureUnit.FAHRENHEIT
                ? WeatherTemperatureType.FAHRENHEIT : WeatherTemperatureType.CELSIUS);
        input.setAllowGpsUpdate(Boolean.FALSE);
        return input;
    }

    @Override
    protected void answer(DialogContext dc, Object output) {
        final WeatherPresentationImplement p = new WeatherPresentationImplement();
        p.setCommandType(WeatherPresentationCommandType.WEATHER_REPORT);
        final WeatherReverseInvokerOutput weather = (WeatherReverseInvokerOutput) output;
        final WeatherReport report = weather == null ? null : weather.getReport();
        if (weather == null || weather.getReportState() != WeatherReportState.SUCCESS || report == null
                || report.getForecastItemList() == null || report.getForecastItemList().isEmpty()) {
            say(dc, p, WeatherFunction.WEATHER_REPORT, "failed");
            return;
        }
        final WeatherForecastItem day = report.getForecastItemList().get(0);
        p.setWeatherReport(report);
        p.setDateState(WeatherDateState.DAILY_1DAY);
        p.setDateStart(day.getDate());
        p.setDateEnd(day.getDate());
        say(dc, p, WeatherFunction.WEATHER_REPORT, "report", report.getLocationItem().getNameTts(),
                condition(dc, day.getWeatherConditionType().name()), String.valueOf(day.getMaxTemperature()),
                String.valueOf(day.getMinTemperature()));
    }

    /** The phrase for the condition, else its name in words ("WEATHER_DAY_MOSTLY_CLOUDY": "mostly cloudy") */
    private String condition(DialogContext dc, String name) {
        try {
            return dc.getResources().get(phrase("condition." + name));
        } catch (MissingResourceException noPhrase) {
            return name.replaceFirst("^WEATHER_(DAY_|NIGHT_)?", "").replace('_', ' ').toLowerCase(Locale.ROOT);
        }
    }
}
