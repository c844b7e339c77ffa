/*
 * Robolectric tests for SoundManager, built over a new AnytimeTalkVoiceController.
 * ShadowMediaPlayer gives every clip a 100 ms length and records each data source it is asked for.
 * A shared listener collects completion, stop and error events as strings. The cases run the main
 * looper in short steps until the expected number of events arrives, or until 10 s of wall time
 * have passed.
 */
package com.velnenor.hdl.features.anytimetalk.voice.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkVoiceController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class SoundManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<DataSource> played = new CopyOnWriteArrayList<>();
    private final List<String> ended = new CopyOnWriteArrayList<>();
    /**
     * A new manager is made for each case in setUp.
     */
    private SoundManager manager;

    private final SoundListener listener = new SoundListener() {
        @Override
        public void onCompletion(SoundType type) {
            ended.add("completed " + type);
        }

        @Override
        public void onStopped(SoundType type) {
            ended.add("stopped " + type);
        }

        @Override
        public void onError(SoundType type) {
            ended.add("error " + type);
        }
    };

    @Before
    public void setUp() {
        // every clip lasts 100 ms
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // Every data source the player prepares is kept in order, so a case can check which
            // file played first.
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
        manager = new SoundManager(app, new AnytimeTalkVoiceController(app));
    }

    /**
     * Plays one sound, then steps the looper 50 ms at a time until the listener reports any end
     * event or 10 s of wall time pass; the play call itself must return true.
     */
    private void playUntilEnded(SoundType type) throws Exception {
        assertTrue(manager.play(type, listener));
        long end = System.currentTimeMillis() + 10000;
        while (ended.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    @Test
    public void spokenMessageUsesTheGeneratedFileWhenThereIsOne() throws Exception {
        // The generated message file is named after the sound's string resource and sits in the
        // app's files directory.
        File generated = new File(app.getFilesDir(), app.getString(
                com.velnenor.hdl.features.anytimetalk.voice.R.string.message_sound_no_online_user));
        assertTrue(generated.createNewFile());
        playUntilEnded(SoundType.MESSAGE_NO_ONLINE_USER);
        assertEquals("[completed MESSAGE_NO_ONLINE_USER]", ended.toString());
        // The first source played must be that generated file, given as a path URI.
        assertEquals(DataSource.toDataSource(app, Uri.parse(generated.getPath())), played.get(0));
    }

    @Test
    public void disposeShutsTheSpeechEngineDown() {
        manager.dispose();
        // The manager's speech engine is taken to be the most recent TextToSpeech instance, and
        // dispose must shut it down.
        assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());
    }

    @Test
    public void soundQueuedBehindOneThatCannotStartStillPlays() throws Exception {
        // An online sound file is created so both online plays have a file to play.
        assertTrue(new File(app.getFilesDir(), app.getString(
                com.velnenor.hdl.features.anytimetalk.voice.R.string.message_sound_online)).createNewFile());
        // Three plays are queued at once, and the manager must play them in order.
        assertTrue(manager.play(SoundType.ONLINE_SOUND, Collections.<String>emptyList(), listener));
        // no voice stamp was ever received from this user, so this one cannot start
        assertTrue(manager.play(SoundType.OFFLINE_SOUND, Collections.singletonList("nobody"), listener));
        assertTrue(manager.play(SoundType.ONLINE_SOUND, Collections.<String>emptyList(), listener));
        long end = System.currentTimeMillis() + 10000;
        // The loop waits for all three end events, not just the first one.
        while (ended.size() < 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        // The error from the middle sound must not stop the queue, so the last online sound still
        // completes after it.
        assertEquals("[completed ONLINE_SOUND, error OFFLINE_SOUND, completed ONLINE_SOUND]", ended.toString());
    }
}
