/*
 * Checks that lexicon entries and per-language voice choices survive a save and a fresh load under
 * a session name. Lexicons are keyed by session and language: a lexicon saved for US English is
 * found for UK English, while France and another session load empty. The setting-set manager
 * returns a different setting-set class for each language. A new manager under the same session
 * reads back the selected index and its voice parameters.
 */
package com.draratro.csx.sagent.text_to_speech_ex_setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.draratro.csx.sagent.text_to_speech_ex.google.GoogleTextToSpeechExSpeakParam;
import com.draratro.csx.sagent.text_to_speech_ex.toshiba.ToshibaTextToSpeechExSpeakParam;
import com.draratro.csx.sagent.text_to_speech_ex_lex.TextToSpeechExLex;
import com.draratro.csx.sagent.text_to_speech_ex_lex.TextToSpeechExLexItem;
import com.draratro.csx.sagent.text_to_speech_ex_setting.google.GoogleTextToSpeechExSettingSet;
import com.draratro.csx.sagent.text_to_speech_ex_setting.toshiba.ToshibaTextToSpeechExSettingSet;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextToSpeechExPersistenceTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void lexiconIsKeptPerLanguage() {
        TextToSpeechExLex lex = new TextToSpeechExLex();
        lex.add(new TextToSpeechExLexItem("TTS", "text to speech"));
        lex.save(mContext, "session", Locale.US);

        // Saved under Locale.US and loaded under Locale.UK, so the store matches by language, not
        // by country.
        TextToSpeechExLex loaded = TextToSpeechExLex.load(mContext, "session", Locale.UK);
        assertEquals(1, loaded.size());
        // process replaces the key TTS with its reading inside a longer sentence.
        assertEquals("say text to speech", loaded.process("say TTS"));
        assertTrue(TextToSpeechExLex.load(mContext, "session", Locale.FRANCE).isEmpty());
        assertTrue(TextToSpeechExLex.load(mContext, "other-session", Locale.US).isEmpty());
    }

    @Test
    public void voiceSettingSelectionIsKept() {
        TextToSpeechExSettingSetManager manager = new TextToSpeechExSettingSetManager(mContext, "session");
        TextToSpeechExSettingSet japanese = manager.getSettingSet(Locale.JAPAN);
        assertTrue(japanese instanceof ToshibaTextToSpeechExSettingSet);
        // Index 1 is expected to be the standard male voice, as the check after reloading shows.
        japanese.selectIndex(1);
        manager.setSettingSet(Locale.JAPAN, japanese);
        assertTrue(manager.getSettingSet(Locale.US) instanceof GoogleTextToSpeechExSettingSet);

        // A second manager under the same session name reads the choice back instead of reusing
        // the first one's object.
        TextToSpeechExSettingSet reloaded = new TextToSpeechExSettingSetManager(mContext, "session").getSettingSet(Locale.JAPAN);
        assertEquals(1, reloaded.getSelectedIndex());
        ToshibaTextToSpeechExSpeakParam param = (ToshibaTextToSpeechExSpeakParam) reloaded.getSelectedSetting().getSpeakParam();
        assertEquals(ToshibaTextToSpeechExSpeakParam.VOICE_STANDARD_MALE, param.getVoice());
        // The pitch is compared with the Google param's default constant, and a delta of 0 asks
        // for an exact match.
        assertEquals(GoogleTextToSpeechExSpeakParam.PITCH_DEFAULT, param.getPitch(), 0f);
    }
}
