/*
 * Checks queueing in SoundPlayerManager. A first enqueue returns a player id, later enqueues with
 * that id add to the same queue, and a sound that errors partway through hands over to the next
 * sound instead of ending the queue. Robolectric's ShadowMediaPlayer stands in for real playback:
 * the media info provider sets each clip's duration and scripted errors by data source, and
 * advancing the main looper's virtual time drives playback.
 */
package com.velnenor.anytimetalk.voice.media.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class SoundPlayerManagerTest {

    /**
     * Listener callbacks append their events here in the order they fire, and each assertion
     * prints the list if it fails.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    /**
     * Builds a listener that tags started, completed and error events with the clip name and
     * ignores prepare and stop.
     */
    private SoundPlayListener listener(final String name) {
        return new SoundPlayListener() {
            @Override
            public void onPrepared(int id) {
            }

            @Override
            public void onStarted(int id) {
                events.add("started " + name);
            }

            @Override
            public void onCompletion(int id) {
                events.add("completed " + name);
            }

            @Override
            public void onStopped(int id) {
            }

            @Override
            public void onError(int id, int what, int extra) {
                events.add("error " + name);
            }
        };
    }

    @Test
    public void aFailedQueuedSoundIsFollowedByTheRestOfTheQueueInTurn() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        final File a = new File(dir, "a.3gp");
        File b = new File(dir, "b.3gp");
        File c = new File(dir, "c.3gp");
        for (File f : new File[] {a, b, c}) {
            // Ten zero bytes are enough for the files to exist; the shadow player takes each
            // clip's length and errors from the provider below, not from the file contents.
            Files.write(f.toPath(), new byte[10]);
        }
        // every clip lasts 100 ms; clip a fails after 50 ms
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(100, 0);
            // Only clip a's path matches here, so only clip a gets the scheduled error.
            if (source.equals(DataSource.toDataSource(a.getPath()))) {
                info.scheduleErrorAtOffset(50, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
            return info;
        });
        SoundPlayerManager manager = SoundPlayerManager.getInstance();
        int id = manager.enqueue(a, new PlayOption(), listener("a"));
        // ERROR_PLAYER_ID would mean the manager did not start a queue for clip a.
        assertNotEquals(SoundPlayerManager.ERROR_PLAYER_ID, id);
        // Enqueueing with an existing id returns that same id, so b and then c wait behind a.
        assertEquals(id, manager.enqueue(id, b, new PlayOption(), listener("b")));
        assertEquals(id, manager.enqueue(id, c, new PlayOption(), listener("c")));

        // At 60 ms, clip a has failed at 50 ms and b started then, so b would end near 150 ms and
        // c has not begun.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        // a failed; b plays now, c waits for it
        assertTrue(events.toString(), events.contains("error a"));
        assertFalse(events.toString(), events.contains("completed b"));
        assertFalse(events.toString(), events.contains("started c"));

        // Another 300 ms reaches 360 ms, past b's end near 150 ms and c's near 250 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(events.toString(), events.contains("completed b"));
        assertTrue(events.toString(), events.contains("completed c"));
    }
}
