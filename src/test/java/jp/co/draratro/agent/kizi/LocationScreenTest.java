/*
 * Exercises the location settings screens against mWeather, an HTTP server on hostAndPort() that
 * starts before the phone is prepared and stops after teardown. setUp also builds the main
 * activity with English (US) chosen and keeps its KiziUserSettingModel, which both tests read to
 * see what the screens stored. One test toggles the GPS preference and opens the manual screen.
 * The other feeds a search answer fetched from the server into the manual screen's fragment, then
 * follows the chosen city into the stored settings and the recent areas list.
 */
package jp.co.draratro.agent.kizi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.ListView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.activities.SAgentActivity;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.kizi.activities.LocationManualSettingActivity;
import jp.co.draratro.agent.kizi.activities.LocationSettingActivity;
import jp.co.draratro.agent.kizi.fragments.setting.LocationManualSettingFragment;
import jp.co.draratro.agent.kizi.model.setting.KiziUserSettingModel;
import remote.weather.WeatherStandIn;

/**
 * The weather location screens: the GPS switch, the manual screen's recent areas, and a city
 * picked from the answer of the weather host (its stand-in) to a search.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationScreenTest {

    private final WeatherStandIn mWeather = new WeatherStandIn();
    private KiziUserSettingModel mSettings;

    /**
     * Declares IOException because Java lets a field initializer such as the one of mWeather throw
     * a checked exception only when every constructor declares it.
     */
    public LocationScreenTest() throws java.io.IOException {
    }

    @Before
    public void setUp() throws Exception {
        mWeather.start();
        AgentUiTestSupport.preparePhone();
        SAgentActivity main = Robolectric.buildActivity(SAgentActivity.class).setup().get();
        AgentUiTestSupport.languageChosen(main, "en_US", "voice_en_us");
        mSettings = main.getModel(ModelType.USER_SETTING);
    }

    @After
    public void tearDown() {
        AgentUiTestSupport.tearDown();
        mWeather.stop();
    }

    /**
     * Both screens place their PreferenceFragment in the R.id.container slot, and the cast fails
     * if a fragment of another type is there.
     */
    private static PreferenceFragment shown(android.app.Activity activity) {
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void gpsSwitchIsStoredAndGivesWayToTheManualArea() {
        LocationSettingActivity screen = Robolectric.buildActivity(LocationSettingActivity.class).setup().get();
        AgentUiTestSupport.idle();
        PreferenceFragment location = shown(screen);
        // GPS is on at first: the agent gets no fixed area
        assertTrue(((CheckBoxPreference) location.findPreference("prefkey_gps_setting")).isChecked());
        assertEquals("", mSettings.getWeatherLocationId());
        // the manual area is the default one of the dialogue language
        assertTrue(location.findPreference("prefkey_loc_manual_setting").getSummary().toString()
                .endsWith("New York / United States (New York)"));

        // Turning GPS off copies the manual area into the settings, as id 349727 with its name.
        // Turning GPS back on clears the id to "" again; the name is not checked after that.
        AgentUiTestSupport.clickPreference(location, "prefkey_gps_setting");
        assertFalse(mSettings.getLocationGps());
        assertEquals("349727", mSettings.getWeatherLocationId());
        assertEquals("New York / United States (New York)", mSettings.getWeatherLocationName());

        AgentUiTestSupport.clickPreference(location, "prefkey_gps_setting");
        assertTrue(mSettings.getLocationGps());
        assertEquals("", mSettings.getWeatherLocationId());

        // The manual-area preference only starts the manual screen, which the test checks through
        // the next started intent.
        AgentUiTestSupport.clickPreference(location, "prefkey_loc_manual_setting");
        assertEquals(LocationManualSettingActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cityFromTheWeatherHostsAnswerIsStoredAndKeptInRecentAreas() throws Exception {
        LocationManualSettingActivity manual =
                Robolectric.buildActivity(LocationManualSettingActivity.class).setup().get();
        AgentUiTestSupport.idle();
        LocationManualSettingFragment fragment = (LocationManualSettingFragment) shown(manual);

        String answer;
        // The answer is read over HTTP from the local server, so the fragment parses exactly the
        // text that server sends.
        try (InputStream in = new URL("http://" + mWeather.hostAndPort()
                + "/locations/v1/cities/autocomplete.json?q=Lond&apikey=k&language=en").openStream()) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // stream as one token.
            answer = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        }
        // searchLocationResult turns the answer into a choice dialog. Its first item is London,
        // and clicking that item stores id 328328 and the name.
        fragment.searchLocationResult(answer);
        AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
        ListView items = choices.getListView();
        assertEquals("London / United Kingdom (London)", items.getAdapter().getItem(0).toString());
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        AgentUiTestSupport.idle();

        assertEquals("328328", mSettings.getWeatherLocationId());
        assertEquals("London / United Kingdom (London)", mSettings.getWeatherLocationName());
        // The stored manual area holds the name, then [KEY], then the id. Only the front of the
        // string is checked, so any text after the id is left open.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(manual)
                .getString("prefkey_area_manual", "").startsWith("London / United Kingdom (London)[KEY]328328"));
        // After the pick, the manual screen finishes and starts the location settings screen.
        assertTrue(manual.isFinishing());
        assertEquals(LocationSettingActivity.class.getName(),
                shadowOf(manual).getNextStartedActivity().getComponent().getClassName());

        // the recent areas list it; picking an entry stores it again
        LocationManualSettingActivity again =
                Robolectric.buildActivity(LocationManualSettingActivity.class).setup().get();
        AgentUiTestSupport.idle();
        PreferenceFragment recent = shown(again);
        // A fresh manual screen shows the stored city as the first entry of the history category.
        assertEquals("London / United Kingdom (London)",
                ((android.preference.PreferenceCategory) recent.findPreference("prefcategorykey_loc_history"))
                        .getPreference(0).getTitle().toString());
    }
}
