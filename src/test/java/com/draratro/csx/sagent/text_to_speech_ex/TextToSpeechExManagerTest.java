/*
 * Exercises TextToSpeechExManager end to end under Robolectric. Each test writes engine archives
 * into the app's files directory, selects one, and checks what the selection listener and the
 * utterance listener record. Both lists collect outcomes as strings, so a whole sequence is
 * compared with one toString assertion. Selection finishes off the test thread, so select() polls
 * for it while answering the platform TTS init that the shadow never reports by itself. Idling the
 * main looper delivers utterance completions. The manager is closed after every test.
 */
package com.draratro.csx.sagent.text_to_speech_ex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jp.co.selletor.tospeakg3v1.jp.exts.ToSpeakInitParams;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class TextToSpeechExManagerTest {

    /**
     * JUnit builds a new instance for each test, so the manager and both lists start fresh in each
     * method.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();
    private final TextToSpeechExManager mManager = new TextToSpeechExManager(mContext);
    private final List<String> mSelections = new ArrayList<>();
    private final List<String> mUtterances = new ArrayList<>();

    /**
     * Records each selection outcome by name; the isPreloaded flag is not recorded.
     */
    private final TextToSpeechExManager.SelectEngineListener mSelectListener = new TextToSpeechExManager.SelectEngineListener() {
        @Override public void onSelectEngineCompleted(boolean isPreloaded) { mSelections.add("completed"); }
        @Override public void onSelectEngineAborted() { mSelections.add("aborted"); }
        @Override public void onSelectEngineFailed() { mSelections.add("failed"); }
    };

    private final TextToSpeechExEngine.OnUtteranceCompletedListener mUtteranceListener = new TextToSpeechExEngine.OnUtteranceCompletedListener() {
        @Override public void onUtteranceCompleted(String utteranceId) { mUtterances.add(utteranceId); }
    };

    @After
    public void tearDown() {
        // Runs even when a test fails, so each test's selected engine is closed before the next
        // test.
        mManager.close();
    }

    /** the two archive files the engine factory and the engine read */
    private void installArchive(String archive, String engine, String locale) throws Exception {
        // Each archive is a directory holding two single-entry zip files: the factory file names
        // the engine type and the engine file names its locale. For example,
        // installArchive("google-en", "google", "en_US") writes tts-factory containing
        // engine=google.
        File dir = new File(mContext.getFilesDir(), archive);
        dir.mkdirs();
        zip(new File(dir, "tts-factory"), "tts-factory", "engine=" + engine + "\n");
        zip(new File(dir, "tts-engine"), "tts-engine", "locale=" + locale + "\n");
    }

    private static void zip(File file, String entry, String content) throws Exception {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            out.putNextEntry(new ZipEntry(entry));
            // ISO-8859-1 stores each character of the ASCII key=value text as one byte.
            out.write(content.getBytes(StandardCharsets.ISO_8859_1));
            out.closeEntry();
        }
    }

    /** selects the archive; a platform TTS the engine creates meanwhile reports its init as the platform does */
    private void select(String archive) throws Exception {
        // Keeping the size from before the call lets the loop stop at the first new outcome, not
        // at one an earlier select left in the list.
        int before = mSelections.size();
        // The last instance from before the call counts as already answered, so only an instance
        // the engine creates during this selection receives an init.
        TextToSpeech initialized = ShadowTextToSpeech.getLastTextToSpeechInstance();
        mManager.selectEngine(archive, false, mSelectListener);
        // Gives up silently after up to 500 rounds of about 10 ms, roughly five seconds; the
        // caller's assertion then reports the missing outcome.
        for (int i = 0; i < 500 && mSelections.size() == before; i++) {
            TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
            if (tts != null && tts != initialized) {
                // The shadow does not call onInit on its own; answering SUCCESS lets the engine's
                // setup continue.
                shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
                initialized = tts;
            }
            // Idling runs the callbacks posted to the main looper, the selection listener's among
            // them.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void googleEngineSpeaksAndSynthesizesToFile() throws Exception {
        // Marks Locale.US as available in the shadow, so the engine can set the en_US locale named
        // in the archive.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        installArchive("google-en", "google", "en_US");
        select("google-en");
        assertEquals("[completed]", mSelections.toString());
        assertEquals(TextToSpeechExEngineType.GOOGLE, mManager.getSelectedEngine());

        mManager.startSpeak("hello", null, null, AudioManager.STREAM_MUSIC, "u1", mUtteranceListener);
        // The engine speaks through the last platform instance created, the one select()
        // initialized.
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertEquals("hello", tts.getLastSpokenText());
        assertEquals(Locale.US, tts.getCurrentLanguage());
        // The completion is delivered through the main looper, so u1 only appears after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[u1]", mUtterances.toString());

        File out = new File(mContext.getCacheDir(), "out.wav");
        mManager.startSynthesizeToFile("good bye", null, null, out.getPath(), "u2", mUtteranceListener);
        // Idling first lets the synthesis run before the text, the target file and the file's
        // length are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("good bye", tts.getLastSynthesizeToFileText());
        assertEquals(out, tts.getLastSynthesizeToFile());
        assertTrue(out.length() > 0);
    }

    /** A second utterance is queued before the first has ended: both callers hear of their end. */
    @Test
    public void googleEngineReportsEveryQueuedUtterance() throws Exception {
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        installArchive("google-en", "google", "en_US");
        select("google-en");

        mManager.startSpeak("hello", null, null, AudioManager.STREAM_MUSIC, "u1", mUtteranceListener);
        // u2 is queued while u1 is still unfinished, because the looper has not run between the
        // two calls.
        mManager.startSpeak("world", null, null, AudioManager.STREAM_MUSIC, "u2", mUtteranceListener);
        shadowOf(Looper.getMainLooper()).idle();
        // Completions are expected in the order the utterances were queued.
        assertEquals("[u1, u2]", mUtterances.toString());
    }

    /** The platform reports the utterance's end after the engine has been shut down. */
    @Test
    public void googleEngineUnselectedWhileSpeakingEndsQuietly() throws Exception {
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        installArchive("google-en", "google", "en_US");
        select("google-en");

        mManager.startSpeak("hello", null, null, AudioManager.STREAM_MUSIC, "u1", mUtteranceListener);
        // Closing before idling means u1's pending completion is delivered after shutdown; the
        // test expects it to be dropped, not passed to the listener.
        mManager.close();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mUtterances.isEmpty());
    }

    @Test
    public void switchingArchivesWhileComposingReportsOnlyTheNewSelection() throws Exception {
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        installArchive("google-a", "google", "en_US");
        installArchive("google-b", "google", "en_US");

        // the first composition waits for the platform's init, which is never reported
        mManager.selectEngine("google-a", false, mSelectListener);
        // The half second lets google-a create its platform instance first. select() below treats
        // that instance as already answered, so google-a's init is never reported.
        Thread.sleep(500);
        select("google-b");
        // Fifty more rounds give the abandoned google-a selection time to report late, so the
        // single completed entry shows it stays silent.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertEquals("[completed]", mSelections.toString());
        // The archive name, not just the engine type, shows that the second selection won.
        assertEquals("google-b", mManager.getSelectedEngineArchiveName());
    }

    @Test
    public void refusedLicensedEngineFailsAndGoogleIsSelectedAfter() throws Exception {
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        installArchive("acapela-en", "acapela", "en_US");
        installArchive("google-en", "google", "en_US");

        // The first archive names a licensed engine type, and selecting it is expected to fail;
        // the manager must still accept a later Google selection.
        select("acapela-en");
        assertEquals("[failed]", mSelections.toString());

        select("google-en");
        assertEquals("[failed, completed]", mSelections.toString());
        assertEquals(TextToSpeechExEngineType.GOOGLE, mManager.getSelectedEngine());
    }

    @Test
    public void toshibaEngineRefusesItsUseLimitAndCannotSpeak() throws Exception {
        installArchive("toshiba-ja", "toshiba", "ja_JP");
        // Overwrites the tts-engine zip in the directory installArchive made with one that names
        // the files the engine reads. Each named file is then created holding a single byte.
        File dir = new File(mContext.getFilesDir(), "toshiba-ja");
        zip(new File(dir, "tts-engine"), "tts-engine", "locale=ja_JP\nuse_limit_filename=uselimit.dat\n"
                + "lang_dic_filename=lang.dic\nvoice_dic_filenames=f01.dic\npros_dic_filenames=f01.pros\n"
                + "syn_dic_names=female01\n");
        for (String name : new String[] {"uselimit.dat", "lang.dic", "f01.dic", "f01.pros"}) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                out.write(1);
            }
        }

        select("toshiba-ja");
        // Selection still completes; the refusal shows only on speaking, as
        // TextToSpeechExLanguageDataMissingException, with no utterance reported.
        assertEquals("[completed]", mSelections.toString());
        try {
            mManager.startSpeak("こんにちは", null, null, AudioManager.STREAM_MUSIC, "u1", mUtteranceListener);
            fail();
        } catch (TextToSpeechExLanguageDataMissingException expected) {
            assertTrue(mUtterances.isEmpty());
        }
    }

    /** Two utterances queued back to back: the Toshiba engine speaks until the second has ended, so a stop then reaches it. */
    @Test
    public void toshibaEngineSpeaksUntilTheLastQueuedUtteranceEnds() throws Exception {
        // Builds the engine's own TextToSpeech class directly, bypassing the manager, with init
        // params naming the same files; empty arrays and null fill the remaining parameters.
        jp.co.selletor.tospeakg3v1.jp.exts.TextToSpeech tts = new jp.co.selletor.tospeakg3v1.jp.exts.TextToSpeech(mContext,
                new ToSpeakInitParams("toshiba-ja", "uselimit.dat", "lang.dic", new String[] {"f01.dic"},
                        new String[] {"f01.pros"}, new String[] {"female01"}, new String[0], new String[0], new boolean[0]), null);
        try {
            // A short silence followed by a long one: the end of the first must not make
            // isSpeaking false while the second is still queued.
            tts.playSilence(50, 1, null);
            tts.playSilence(3000, 1, null);
            // the first silence ends on the engine's thread once the clock has passed it
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(500);
            assertTrue(tts.isSpeaking());
            // stop() is expected to end the queued silence at once, so isSpeaking is false
            // straight after.
            tts.stop();
            assertFalse(tts.isSpeaking());
        } finally {
            // In finally so the engine is shut down even when an assertion fails.
            tts.shutdown();
        }
    }

    @Test
    public void missingArchiveFailsTheSelection() throws Exception {
        // No directory of that name exists; the selection reports failed and leaves no engine
        // selected.
        select("nothing-here");
        assertEquals("[failed]", mSelections.toString());
        assertNull(mManager.getSelectedEngine());
    }
}
