/*
 * Tests the weather lookups of the phone-side targets against a local weather server that starts
 * before each test and stops after it. setUp points the loaded config's debug weather host at that
 * server over http and builds a listener over ReverseInvokerTargetsTest's fake helper. One test
 * drives a weather target directly, with a clock it controls, to check the dates kept in history.
 */
package com.draratro.csx.sagent.client.service.lib.recipe_manager_invoker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.draratro.csx.sagent.PhoneData;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.weather.r2.WeatherReverseInvokerTarget;
import com.draratro.csx.sagent.recipe.alarmevent.reverse_invoker.r1.AlarmEventReverseInvokerInput;
import com.draratro.csx.sagent.PhoneData;
import com.draratro.csx.sagent.recipe.alarmevent.reverse_invoker.r1.AlarmEventReverseInvokerOutput;
import com.draratro.csx.sagent.recipe.common.api.component_config.RecipeComponentConfigItemId;
import com.draratro.csx.sagent.recipe.common.api.weather.WeatherTemperatureUnit;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherHistoryItem;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherLocationHistoryItem;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherReportState;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherTemperatureType;
import com.draratro.csx.sagent.recipe.weather.reverse_invoker.r2.WeatherReverseInvokerCommand;
import com.draratro.csx.sagent.recipe.weather.reverse_invoker.r2.WeatherReverseInvokerInput;
import com.draratro.csx.sagent.recipe.weather.reverse_invoker.r2.WeatherReverseInvokerOutput;
import com.draratro.csx.sagent.util.SAgentConfig;
import com.draratro.csx.sagent.util.SAgentConfigLoader;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItem;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import remote.weather.WeatherStandIn;

/** Weather lookups of the phone-side targets, answered by the weather host stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WeatherLookupTest {

    /**
     * Created once per test instance and started and stopped around each test; the constructor may
     * throw when it is created.
     */
    private final WeatherStandIn mWeather;
    private Context mContext;
    private ReverseInvokerListenerImpl mListener;
    private SAgentConfig mConfig;

    public WeatherLookupTest() throws Exception {
        mWeather = new WeatherStandIn();
    }

    @Before
    public void setUp() throws Exception {
        mWeather.start();
        mContext = RuntimeEnvironment.getApplication();
        RecipeComponentConfigItemId.initialize();
        ReverseInvokerTargetsTest.FakeHelper helper = new ReverseInvokerTargetsTest.FakeHelper();
        helper.config = mConfig = SAgentConfigLoader.loadProperties(mContext);
        // These two settings send the targets' weather requests to the local server over plain
        // http.
        helper.config.setDbgAccuWeatherHost(mWeather.hostAndPort());
        helper.config.setDbgAccuWeatherProtocol("http");
        mListener = new ReverseInvokerListenerImpl(mContext, helper);
        mListener.setClientRecipeExecContext(new ClientRecipeExecContext(mContext, null, ContextExecState.decidedContextExecState()));
    }

    @After
    public void tearDown() {
        // Clears the debug host and protocol that setUp put on the config, and only then stops the
        // server.
        mConfig.setDbgAccuWeatherHost("");
        mConfig.setDbgAccuWeatherProtocol("");
        mWeather.stop();
    }

    @Test
    public void forecastForTheCurrentPosition() throws Exception {
        // Sets a last known position, which the current-location command uses to look up the city
        // and its forecast.
        PhoneData.location(mContext, 34.70, 135.50, 100);
        WeatherReverseInvokerInput input = new WeatherReverseInvokerInput(WeatherReverseInvokerCommand.GET_WEATHER_REPORT_OF_CURRENT_LOCATION);
        input.setTemperatureType(WeatherTemperatureType.CELSIUS);

        WeatherReverseInvokerOutput out = (WeatherReverseInvokerOutput) mListener.onReverseInvoke(
                ComponentConfigItem.parse("sagent-recipe-weather-s1p2r2"), input, Locale.US);
        assertEquals(WeatherReportState.SUCCESS, out.getReportState());
        assertEquals("Osaka", out.getReport().getLocationItem().getCityName());
        // The local server's forecast has five days, and the first maximum is 12 in Celsius.
        assertEquals(5, out.getReport().getForecastItemList().size());
        assertEquals(Integer.valueOf(12), out.getReport().getForecastItemList().get(0).getMaxTemperature());
    }

    /** A request that names no temperature unit is answered in Celsius. */
    @Test
    public void forecastWithoutATemperatureUnit() throws Exception {
        PhoneData.location(mContext, 34.70, 135.50, 100);
        WeatherReverseInvokerInput input = new WeatherReverseInvokerInput(WeatherReverseInvokerCommand.GET_WEATHER_REPORT_OF_CURRENT_LOCATION);

        WeatherReverseInvokerOutput out = (WeatherReverseInvokerOutput) mListener.onReverseInvoke(
                ComponentConfigItem.parse("sagent-recipe-weather-s1p2r2"), input, Locale.US);
        assertEquals(WeatherReportState.SUCCESS, out.getReportState());
        // Gives the same maximum of 12 as the Celsius request above, which shows Celsius is the
        // default when no unit is named.
        assertEquals(Integer.valueOf(12), out.getReport().getForecastItemList().get(0).getMaxTemperature());
    }

    /** One target asked for two places a day apart: the second place is stamped with its own request's time. */
    @Test
    public void historyDateFollowsEachRequest() throws Exception {
        // A one-element array lets the anonymous subclass read a time that the test moves forward
        // between calls.
        final long[] now = {1000000000000L};
        WeatherReverseInvokerTarget target = new WeatherReverseInvokerTarget() {
            @Override
            protected Long getCurrentDate() {
                return now[0];
            }
        };
        ReverseInvokerTargetsTest.FakeHelper helper = new ReverseInvokerTargetsTest.FakeHelper();
        helper.config = mConfig;
        // A separately built target gets its helper, history manager and config item through init,
        // then is invoked directly without the listener.
        target.init(helper, new ClientRecipeExecContext(mContext, null, ContextExecState.decidedContextExecState())
                .getHistoryManager(), ComponentConfigItem.parse("sagent-recipe-weather-s1p2r2"));
        WeatherReverseInvokerInput input = new WeatherReverseInvokerInput(WeatherReverseInvokerCommand.GET_WEATHER_REPORT_OF_CURRENT_LOCATION);
        PhoneData.location(mContext, 34.70, 135.50, 100);
        target.invoke(mContext, input, Locale.US);
        // The second request comes one day (86400000 ms) later and from another position, so the
        // history holds two location items with different dates.
        now[0] += 86400000L;
        PhoneData.location(mContext, 35.69, 139.69, 100);
        target.invoke(mContext, input, Locale.US);

        WeatherHistoryItem history = (WeatherHistoryItem) target.loadHistoryOrderByDateDesc(null, 1).getHistoryItemList().get(0);
        for (WeatherLocationHistoryItem item : history.getWeatherLocationHistoryItems()) {
            // The item with key "226396" must carry the later time and every other item the
            // earlier one; the key is the assertion message.
            assertEquals(item.getKey(), "226396".equals(item.getKey()) ? now[0] : now[0] - 86400000L, (long) item.getDate());
        }
        assertEquals(2, history.getWeatherLocationHistoryItems().size());
    }

    @Test
    public void alarmEventReadsTheWeatherOfItsPlace() throws Exception {
        AlarmEventReverseInvokerInput input = new AlarmEventReverseInvokerInput();
        input.setEnabledWeather(true);
        input.setWeatherLocationKey("328328");
        // The forecast is looked up by location key and not by position, so no location is set for
        // this test.
        input.setTemperatureUnit(WeatherTemperatureUnit.CELSIUS);

        AlarmEventReverseInvokerOutput out = (AlarmEventReverseInvokerOutput) mListener.onReverseInvoke(
                ComponentConfigItem.parse("sagent-recipe-alarmevent-s1p1r1"), input, Locale.UK);
        assertEquals("328328", out.getWeatherItem().getLocationItem().getKey());
        assertEquals(5, out.getWeatherItem().getForecastItemList().size());
        // Weather is enabled but no schedule is, so schedule items stay null.
        assertNull("no schedule asked", out.getScheduleItems());

        // The same request with key "0" finds no place, so the output has no weather item.
        input.setWeatherLocationKey("0");
        out = (AlarmEventReverseInvokerOutput) mListener.onReverseInvoke(
                ComponentConfigItem.parse("sagent-recipe-alarmevent-s1p1r1"), input, Locale.UK);
        assertNull("unknown place", out.getWeatherItem());
    }
}
