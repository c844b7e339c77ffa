/*
 * This Robolectric test goes through the public tutorial helper from a plain host Activity. It
 * asks for Italian, confirms the download dialog, and waits for the listener's result. In setUp,
 * three single-entry zip archives are published to the dialog rig's data source under
 * "voice_it_it". The TTS shadow is told Italian is available, and the files and cache directories
 * are given free space. The end checks read the voice model's locale and the installed file under
 * the files directory.
 */
package jp.co.draratro.agent.client.publicapi.tutorialhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jp.co.draratro.agent.client.ClientRig;
import jp.co.draratro.agent.client.DialogRig;
import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.voice.VoiceModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowTextToSpeech;

/** A host's tutorial selects a language through the public tutorial helper; its voice data is installed. */
@RunWith(RobolectricTestRunner.class)
public class TutorialHelperTest {

    private DialogRig mRig;

    @Before
    public void setUp() throws Exception {
        mRig = new DialogRig().start();
        // the voice data the Italian voice needs: its locale, the TTS engine it uses and the engine's locale
        Map<String, byte[]> files = new LinkedHashMap<>();
        // Each archive holds one entry named like its key, with a single key=value line as
        // content.
        files.put("character", zip("character", "locale=it_IT\n"));
        files.put("tts-factory", zip("tts-factory", "engine=google\n"));
        files.put("tts-engine", zip("tts-engine", "locale=it_IT\n"));
        // The archive name here is also the directory that the final assert looks for under the
        // files directory.
        mRig.data.publish("voice_it_it", 1, 1, files);
        // This makes the shadow TextToSpeech report the Italian locale as available.
        ShadowTextToSpeech.addLanguageAvailability(Locale.ITALY);
        // the phone's free storage
        for (File dir : new File[] {ClientRig.app().getFilesDir(), ClientRig.app().getCacheDir()}) {
            // The arguments are total, free and available blocks. StatFs queries on these two
            // directories then report space instead of an empty result.
            ShadowStatFs.registerStats(dir, 100000, 100000, 100000);
        }
    }

    @After
    public void tearDown() {
        mRig.close();
        // ShadowStatFs keeps its stats statically, so they are cleared to keep them out of later
        // tests.
        ShadowStatFs.reset();
    }

    private static byte[] zip(String entry, String content) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the ZipOutputStream writes the archive's central directory. That is why
        // toByteArray is called only after the try block ends.
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry(entry));
            // The content is plain ASCII text, so ISO-8859-1 gives one byte per character.
            out.write(content.getBytes(StandardCharsets.ISO_8859_1));
            out.closeEntry();
        }
        return bytes.toByteArray();
    }

    @Test
    public void selectedLanguageIsDownloadedAfterConfirmation() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // An AtomicReference lets the listener's thread publish the result where the polling wait
        // below can see it.
        final AtomicReference<String> result = new AtomicReference<>();
        SAgentTutorialHelperFactory.createTutorialHelper(host).selectLanguage(SAgentTutorialHelper.Language.ITALIAN,
                new SAgentTutorialHelper.LanguageSelectListener() {
                    @Override
                    public void onSuccess() {
                        result.set("success");
                    }

                    @Override
                    public void onCancel() {
                        result.set("cancel");
                    }
                });

        // The confirmation dialog is not shown synchronously with selectLanguage, so the test
        // waits for it to appear.
        ClientRig.await("download asked", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(host.getString(R.string.sagent_dlg_dltts_conf_title),
                shadowOf(confirm).getTitle().toString());
        // The positive button accepts the download. Success is reported only after the voice data
        // is installed.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        ClientRig.await("language selected", () -> result.get() != null);
        assertEquals("success", result.get());
        VoiceModel voice = mRig.model(ModelType.VOICE);
        assertEquals(Locale.ITALY, voice.getCurrentLocale());
        assertTrue(new File(host.getFilesDir(), "voice_it_it/tts-engine").isFile());
    }
}
