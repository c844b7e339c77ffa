/*
 * Tests SoundPlayManager and SoundPlay under Robolectric. It checks that sound sets from
 * SoundSetFactory play on the stream asked for, that an interval play repeats until stopPlay, and
 * that a higher current priority blocks a new sound. It also checks that a load which never
 * reports completion does not hold startPlay forever. The shadow SoundPool never reports a
 * finished load, so setUp builds a loader thread that marks every registered sound as loaded in
 * both of its pools every 5 ms. register starts that thread after registering the set, and
 * tearDown closes the manager and then stops and joins it.
 */
package com.draratro.csx.sagent.client.service.lib.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import org.robolectric.RuntimeEnvironment;

import com.draratro.csx.sagent.client.service.lib.R;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SoundPlayManagerTest {

    private SoundPlayManager mManager;
    /**
     * Loop flag for the loader thread. tearDown clears it so the loop ends.
     */
    private final AtomicBoolean mLoading = new AtomicBoolean(true);
    /**
     * Created in setUp but started only by register. A test that never registers leaves it
     * unstarted, and join on an unstarted thread returns at once.
     */
    private Thread mLoader;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        mManager = new SoundPlayManager(context);
        // SoundPool reports no load completion under Robolectric: play the platform's part.
        mLoader = new Thread(() -> {
            while (mLoading.get()) {
                // Holds the map's monitor while walking its values, so the loop and the manager's
                // own use of mSoundPlays take turns.
                synchronized (mManager.mSoundPlays) {
                    for (SoundPlay soundPlay : mManager.mSoundPlays.values()) {
                        int resId = soundPlay.getSoundDescription().getResourceId();
                        // Each sound is reported loaded on both the music and the voice-call pool,
                        // because the test does not know which pool startPlay loaded it into.
                        for (String field : new String[] {"mSoundPoolForMusic", "mSoundPoolForVoiceCall"}) {
                            try {
                                pool(soundPlay, field).notifyResourceLoaded(resId, true);
                            } catch (IllegalArgumentException notLoadedYet) {
                                // nothing asked for this sound yet
                            }
                        }
                    }
                }
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    // An interrupt ends the loader early instead of looping on.
                    return;
                }
            }
        });
    }

    @After
    public void tearDown() throws InterruptedException {
        // The manager is closed while the loader is still running, and only then is the loop flag
        // cleared and the thread awaited.
        mManager.close();
        mLoading.set(false);
        mLoader.join();
    }

    /**
     * Reads the private SoundPool field by reflection and returns its Robolectric shadow, which
     * records which resources were loaded and played.
     */
    private static ShadowSoundPool pool(SoundPlay soundPlay, String field) {
        SoundPool pool = ReflectionHelpers.getField(soundPlay, field);
        return shadowOf(pool);
    }

    /**
     * Registers every description of the chosen set and then starts the loader. Call it at most
     * once per test, because starting the same Thread twice throws IllegalThreadStateException.
     */
    private void register(String deviceType, Locale locale) {
        for (SoundDescription description : SoundSetFactory.createSoundSet(deviceType, locale)) {
            mManager.registerSound(description);
        }
        mLoader.start();
    }

    @Test
    public void soundSetForDeviceAndLocaleIsPlayedOnTheRequestedStream() throws Exception {
        register("CROFT", Locale.JAPAN);

        mManager.startPlay(SoundName.ERROR, AudioManager.STREAM_VOICE_CALL, 0, 0, 0, 0);
        mManager.startPlay(SoundName.START, AudioManager.STREAM_MUSIC, 0, 0, 0, 0);

        SoundPlay error = mManager.mSoundPlays.get(SoundName.ERROR);
        SoundPlay start = mManager.mSoundPlays.get(SoundName.START);
        // The error sound was asked for on STREAM_VOICE_CALL, so only the voice-call pool may
        // record it.
        assertTrue(pool(error, "mSoundPoolForVoiceCall").wasResourcePlayed(R.raw.sagent_error));
        assertFalse(pool(error, "mSoundPoolForMusic").wasResourcePlayed(R.raw.sagent_error));
        assertTrue(pool(start, "mSoundPoolForMusic").wasResourcePlayed(R.raw.sagent_start));
        // The START description of this device's set for Japan carries a sentence, so it is a
        // SoundDescriptionWithSentence.
        assertEquals("はい、なんでしょう", ((SoundDescriptionWithSentence) start.getSoundDescription()).getSentence());
        // the device's set has no voice-data update sound
        assertFalse(mManager.mSoundPlays.containsKey(SoundName.UPDATE_TTS));
    }

    @Test
    public void defaultSetFallsBackForUnknownLanguage() {
        SoundSet set = SoundSetFactory.createSoundSet(null, new Locale("pt", "BR"));
        SoundDescription update = null;
        for (SoundDescription d : set) {
            if (SoundName.UPDATE_TTS.equals(d.getName())) {
                update = d;
            }
        }
        // The default set has 10 sounds. For pt-BR the update sound falls back to the en_us
        // resource and has no sentence.
        assertEquals(10, set.size());
        assertEquals(R.raw.sagent_request_update_tts_en_us, update.getResourceId());
        assertFalse(update instanceof SoundDescriptionWithSentence);
    }

    @Test
    public void intervalPlayRepeatsUntilStopped() throws Exception {
        register(null, Locale.US);

        // Plays the waiting sound with arguments that make it repeat. The loop below waits up to
        // 10 s for two playbacks, polling every 10 ms.
        mManager.startPlay(SoundName.WAITING, AudioManager.STREAM_MUSIC, -1, 0, 0, 10);
        SoundPlay waiting = mManager.mSoundPlays.get(SoundName.WAITING);
        long deadline = System.currentTimeMillis() + 10000;
        while (pool(waiting, "mSoundPoolForMusic").getResourcePlaybacks(R.raw.sagent_waiting).size() < 2
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        mManager.stopPlay();
        // Counts playbacks right after stopPlay. The 100 ms sleep then shows that no further
        // playback starts.
        int played = pool(waiting, "mSoundPoolForMusic").getResourcePlaybacks(R.raw.sagent_waiting).size();
        Thread.sleep(100);

        assertTrue(played >= 2);
        assertEquals(played, pool(waiting, "mSoundPoolForMusic").getResourcePlaybacks(R.raw.sagent_waiting).size());
    }

    /** A sound whose load never reports completion gives up after the load waits (10 s), not hours. */
    @Test
    public void unfinishedLoadDoesNotHoldThePlayer() throws Exception {
        // Built directly and never registered, and the loader thread is never started here, so
        // nothing reports this load as finished.
        final SoundPlay play = new SoundPlay(RuntimeEnvironment.getApplication(),
                new SoundDescription(SoundName.DONE, R.raw.sagent_done, 0, 0));
        play.setEnabled(true);
        Thread player = new Thread(() -> {
            try {
                play.startPlay(true, AudioManager.STREAM_MUSIC, 0, 0, 0);
            } catch (InterruptedException e) {
                // ends the wait
            }
        });
        // A daemon thread, so that if startPlay hangs past the 30 s join the JVM can still exit.
        player.setDaemon(true);
        player.start();
        player.join(30000);
        assertFalse("startPlay still waits for the load", player.isAlive());
        // After giving up on the load wait, the sound is still played.
        assertTrue(pool(play, "mSoundPoolForMusic").wasResourcePlayed(R.raw.sagent_done));
        play.close();
    }

    @Test
    public void lowerPrioritySoundDoesNotCutTheCancelSound() throws Exception {
        register(null, Locale.US);
        // Sets the priority field directly. DONE must then be refused, so its pool records no
        // playback.
        mManager.mCurrentPriority = 1; // the cancel sound is playing

        mManager.startPlay(SoundName.DONE, AudioManager.STREAM_MUSIC, 0, 0, 0, 0);

        SoundPlay done = mManager.mSoundPlays.get(SoundName.DONE);
        assertFalse(pool(done, "mSoundPoolForMusic").wasResourcePlayed(R.raw.sagent_done));
    }
}
