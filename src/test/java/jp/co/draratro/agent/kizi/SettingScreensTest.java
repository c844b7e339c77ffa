/*
 * Robolectric tests that build each settings activity, drive its preference fragment through
 * clicks and dialogs, and check that the change lands in the user setting model the activity
 * returns for USER_SETTING. Each test builds its own activity after setUp has prepared the phone
 * environment through AgentUiTestSupport. After every interaction, AgentUiTestSupport.idle runs
 * queued work so that assertions read the written value. The general settings fragment sits one
 * level deeper, as a child of the container fragment, while the other screens hold their
 * PreferenceFragment directly in the container.
 */
package jp.co.draratro.agent.kizi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.draratro.csx.sagent.util.common.TemperatureUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.activities.SAgentChatStyleSettingActivity;
import jp.co.draratro.agent.client.activities.SAgentGreetingMessageActivity;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.kizi.activities.AboutInfoActivity;
import jp.co.draratro.agent.kizi.activities.AboutLicenseActivity;
import jp.co.draratro.agent.kizi.activities.SettingActivity;
import jp.co.draratro.agent.kizi.model.setting.KiziUserSettingModel;
import jp.co.draratro.agent.kizi.utils.ChatStyleItem;

/**
 * The agent's setting screens show their stored value and store a change: general settings
 * (nickname, temperature unit, privacy), conversation style, greeting message, about and licence.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {

    /**
     * Runs before every test, so each activity built below starts from the environment
     * preparePhone sets up.
     */
    @Before
    public void setUp() {
        AgentUiTestSupport.preparePhone();
    }

    /**
     * Runs after every test, so the state set up in setUp is handed back to
     * AgentUiTestSupport.tearDown before the next test.
     */
    @After
    public void tearDown() {
        AgentUiTestSupport.tearDown();
    }

    /**
     * The general settings fragment is nested: the container fragment's child fragment manager
     * holds it. If either id is not found, the first lookup fails with a NullPointerException, or
     * null is returned and the caller fails on its first findPreference.
     */
    private static PreferenceFragment generalSettings(SettingActivity activity) {
        Fragment placeholder = activity.getFragmentManager().findFragmentById(R.id.container);
        return (PreferenceFragment) placeholder.getChildFragmentManager().findFragmentById(R.id.general_setting_fragment);
    }

    /**
     * Clicking the preference opens its choice dialog, then the row at index is clicked through
     * that dialog's ListView. In the test below, index 1 stores FAHRENHEIT and index 0 stores
     * CELSIUS.
     */
    private static void pickTemperature(PreferenceFragment general, int index) {
        AgentUiTestSupport.clickPreference(general, "prefkey_temperature_type");
        ListView choices = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // performItemClick needs a row view, so one is built from the adapter with no convertView,
        // and the same index is passed as position and id.
        choices.performItemClick(choices.getAdapter().getView(index, null, choices), index, index);
        AgentUiTestSupport.idle();
    }

    @Test
    public void generalSettingsStoreNicknameTemperatureAndPrivacy() {
        // setup() drives the activity through create, start and resume; idle then flushes what
        // those steps posted.
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        AgentUiTestSupport.idle();
        KiziUserSettingModel settings = activity.getModel(ModelType.USER_SETTING);
        // The fragment is fetched after idle because it is looked up through the fragment managers
        // once the activity is running.
        PreferenceFragment general = generalSettings(activity);
        // the debug category is never shown
        assertEquals(null, general.findPreference("dummyPreferenceCategoryKey"));

        // The click opens the nickname dialog; the typed text only reaches the model when the
        // positive button is pressed.
        AgentUiTestSupport.clickPreference(general, "prefkey_nickname");
        AlertDialog nickname = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) nickname.findViewById(R.id.edit_name)).setText("Taro");
        nickname.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AgentUiTestSupport.idle();
        assertEquals("Taro", settings.getPhoneOwnerName());
        // The preference summary must show the stored name, not just the model.
        assertEquals("Taro", general.findPreference("prefkey_nickname").getSummary().toString());

        // The ListPreference is kept so that its stored value string can be compared after the
        // dialog has written it.
        ListPreference temperature = (ListPreference) general.findPreference("prefkey_temperature_type");
        pickTemperature(general, 1);
        assertEquals(TemperatureUnit.FAHRENHEIT, settings.getTemperatureUnit());
        assertEquals("fahrenheit", temperature.getValue());
        // Picking index 0 afterwards shows that the choice can be changed back, not only set once.
        pickTemperature(general, 0);
        assertEquals(TemperatureUnit.CELSIUS, settings.getTemperatureUnit());

        // The privacy check compares against the value read first, so it holds whatever the
        // default is; one click must flip it.
        boolean privacy = settings.isPrivacy();
        AgentUiTestSupport.clickPreference(general, "prefkey_privacy_setting");
        assertEquals(!privacy, settings.isPrivacy());
    }

    @Test
    public void conversationStyleIsStored() {
        SAgentChatStyleSettingActivity activity =
                Robolectric.buildActivity(SAgentChatStyleSettingActivity.class).setup().get();
        AgentUiTestSupport.idle();
        assertNull(activity.getSupportActionBar()); // its own toolbar is the only title bar
        KiziUserSettingModel settings = activity.getModel(ModelType.USER_SETTING);
        PreferenceFragment style = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.container);
        // Polite is the default style, and its checkbox shows it before anything is clicked.
        assertEquals(ChatStyleItem.POLITE_STYLE, settings.getChatStyle());
        assertTrue(((CheckBoxPreference) style.findPreference("prefkey_chatstyle_polite")).isChecked());

        // One click on the frank preference must store QUICK_STYLE, turn off the speech
        // recognition starting voice, and make the two checkboxes act as a pair: frank checked,
        // polite unchecked.
        AgentUiTestSupport.clickPreference(style, "prefkey_chatstyle_frank");

        assertEquals(ChatStyleItem.QUICK_STYLE, settings.getChatStyle());
        assertFalse(settings.isSpeechRecognitionStartingVoiceEnabled());
        assertTrue(((CheckBoxPreference) style.findPreference("prefkey_chatstyle_frank")).isChecked());
        assertFalse(((CheckBoxPreference) style.findPreference("prefkey_chatstyle_polite")).isChecked());
    }

    @Test
    public void greetingMessageItemsAreStored() {
        SAgentGreetingMessageActivity activity =
                Robolectric.buildActivity(SAgentGreetingMessageActivity.class).setup().get();
        AgentUiTestSupport.idle();
        KiziUserSettingModel settings = activity.getModel(ModelType.USER_SETTING);
        PreferenceFragment greeting = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.container);
        // The weather item starts enabled, so a single click is expected to disable it.
        assertTrue(settings.isEnableSummaryInfoContentWeather());

        AgentUiTestSupport.clickPreference(greeting, "prefkey_summary_info_item_weather_setting");
        assertFalse(settings.isEnableSummaryInfoContentWeather());

        // Like privacy, the put-on read function is checked relative to its starting value rather
        // than a fixed default.
        boolean readOnPutOn = settings.isSummaryInfoPutEarReadFunction();
        AgentUiTestSupport.clickPreference(greeting, "prefkey_summary_info_function_setting");
        assertEquals(!readOnPutOn, settings.isSummaryInfoPutEarReadFunction());
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheLicence() {
        AboutInfoActivity about = Robolectric.buildActivity(AboutInfoActivity.class).setup().get();
        AgentUiTestSupport.idle();
        PreferenceFragment info = (PreferenceFragment) about.getFragmentManager().findFragmentById(R.id.container);
        // The version preference's summary is expected to read "1.0".
        assertEquals("1.0", info.findPreference("prefkey_about_version").getSummary().toString());

        // The click only starts an intent, which the activity's shadow records; Robolectric does
        // not launch it, so the licence activity is built separately below.
        AgentUiTestSupport.clickPreference(info, "prefkey_about_license");
        assertEquals(AboutLicenseActivity.class.getName(),
                shadowOf(about).getNextStartedActivity().getComponent().getClassName());

        AboutLicenseActivity licence = Robolectric.buildActivity(AboutLicenseActivity.class).setup().get();
        AgentUiTestSupport.idle();
        String text = ((TextView) licence.findViewById(R.id.license_info_text)).getText().toString();
        // The whole text is the failure message, so a failed match shows what was actually
        // displayed.
        assertTrue(text, text.contains("Apache License, Version 2.0"));
    }
}
