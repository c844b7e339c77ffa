/*
 * Checks the language screen against the language state that the main activity holds. setUp builds
 * SAgentActivity and marks English (US) and its voice as chosen, so every test starts from that
 * stored language. One test reads the checked row, confirms without a change, then picks another
 * language and finds it requested as a pending voice on the main activity's VOICE model. The other
 * tests read per-locale agent sentences and start the screen from a foreign caller.
 */
package jp.co.draratro.agent.kizi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.widget.ListView;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.activities.SAgentActivity;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.voice.VoiceModel;
import jp.co.draratro.agent.client.resource.SAgentUtteranceKey;
import jp.co.draratro.agent.kizi.activities.LanguageSettingActivity;

/**
 * The language screen checks the stored dialogue language, asks for the voice of another one, and
 * closes at once for a caller that is neither a partner nor a plugin.
 */
@RunWith(RobolectricTestRunner.class)
public class LanguageScreenTest {

    private SAgentActivity mMain;

    @Before
    public void setUp() {
        AgentUiTestSupport.preparePhone();
        mMain = Robolectric.buildActivity(SAgentActivity.class).setup().get();
        AgentUiTestSupport.languageChosen(mMain, "en_US", "voice_en_us");
    }

    @After
    public void tearDown() {
        AgentUiTestSupport.tearDown();
    }

    @Test
    public void showsTheStoredLanguageAndRequestsAnother() {
        LanguageSettingActivity screen = Robolectric.buildActivity(LanguageSettingActivity.class).setup().get();
        AgentUiTestSupport.idle();
        StickyListHeadersListView languages = screen.findViewById(R.id.sticky_listview);
        ListView rows = languages.getWrappedList();
        // The sticky list holds eight languages, and its wrapped ListView carries the checked
        // position.
        assertEquals(8, languages.getCount());
        // English (US), third in the language list
        assertEquals(2, rows.getCheckedItemPosition());

        // OK without a change keeps the language
        screen.findViewById(R.id.btn_ok_lang_set).performClick();
        AgentUiTestSupport.idle();
        // Confirming without a change still finishes the screen with RESULT_OK.
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // A second screen is built because the first has already finished.
        LanguageSettingActivity again = Robolectric.buildActivity(LanguageSettingActivity.class).setup().get();
        AgentUiTestSupport.idle();
        StickyListHeadersListView list = again.findViewById(R.id.sticky_listview);
        // Deutsch
        list.getWrappedList().performItemClick(list.getWrappedList().getChildAt(0), 0, 0);
        again.findViewById(R.id.btn_ok_lang_set).performClick();
        AgentUiTestSupport.idle();
        VoiceModel voice = mMain.getModel(ModelType.VOICE);
        assertEquals("de_DE", voice.getPendingVoice().getLocale().toString());
        assertEquals("en_US", voice.getCurrentLocale().toString());
    }

    @Test
    public void agentSentencesAreInTheListedLanguage() {
        // the agent's own sentences hold their languages in the language list's order
        assertEquals("はじめまして。", SAgentUtteranceKey.DIALOG_OOBE_BEGINNING.getSentence(mMain, Locale.JAPAN));
        assertEquals("Schön, Sie kennenzulernen.", SAgentUtteranceKey.DIALOG_OOBE_BEGINNING.getSentence(mMain, Locale.GERMANY));
    }

    @Test
    public void otherCallerIsTurnedAway() {
        ActivityController<LanguageSettingActivity> controller = Robolectric.buildActivity(LanguageSettingActivity.class);
        // The calling activity must be set before create(), because the screen is already
        // finishing as soon as create returns, before start or resume have run.
        shadowOf(controller.get()).setCallingActivity(new ComponentName("com.example.other", "com.example.other.Main"));
        controller.create();
        assertTrue(controller.get().isFinishing());
    }
}
