/*
 * Robolectric tests for AnytimeTalkVoiceController and for pieces reached through it: sign-in and
 * sign-out, the voice stamp recording rules, debug options, init failure reporting, looping voice
 * stamp playback and the talking timer's display. Most cases build a User from the test support,
 * call init and sometimes signIn, and use its controller. Results that come back through callbacks
 * are caught in atomic references and polled with AttSupport.until. Private fields are read and
 * written with ReflectionHelpers where a case needs to reach a callback or the communicator
 * directly.
 */
package com.velnenor.hdl.features.anytimetalk.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.velnenor.anytimetalk.AttSupport;
import com.velnenor.anytimetalk.AttSupport.User;
import com.velnenor.anytimetalk.core.debug.CoreDebugOption;
import com.velnenor.anytimetalk.voice.avatarsound.AvatarSound;
import com.velnenor.anytimetalk.voice.app.AudioCommunicator;
import com.velnenor.anytimetalk.voice.app.InitCallback;
import com.velnenor.anytimetalk.voice.app.SignInStateCallback;
import com.velnenor.anytimetalk.voice.app.SignOutCallback;
import com.velnenor.anytimetalk.voice.media.player.PlayOption;
import com.velnenor.anytimetalk.voice.media.player.SoundPlayListener;
import com.velnenor.hdl.features.anytimetalk.voice.ui.animation.TalkingTimerAnimation;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AnytimeTalkVoiceControllerTest {

    @After
    public void releaseUsers() throws Exception {
        // releaseAll runs after every case, whether it passed or failed.
        User.releaseAll();
    }

    @Test
    public void signInThenSignOut() throws Exception {
        User user = new User().init().signIn("alice@example.com", "Alice");
        assertNotNull(user.uid);
        assertTrue(user.controller.isInitialized());
        final AtomicReference<SignInStateCallback.ResultType> state = new AtomicReference<>();
        // The sign-in state comes back through a callback, so the result is polled until the
        // callback has set it.
        user.controller.getSignInState(state::set);
        AttSupport.until("sign-in state", () -> state.get() != null);
        assertEquals(SignInStateCallback.ResultType.ALREADY_SIGNED, state.get());

        assertEquals(SignOutCallback.ResultType.SIGN_OUT_SUCCEEDED, user.signOut(false));
        // Clearing the reference makes the second wait pass only on the new answer and not on the
        // earlier ALREADY_SIGNED one.
        state.set(null);
        user.controller.getSignInState(state::set);
        AttSupport.until("sign-in state", () -> state.get() != null);
        assertEquals(SignInStateCallback.ResultType.NOT_SIGNED, state.get());
    }

    @Test
    public void voiceStampRecordingNeverOverwritesARecordedStamp() throws Exception {
        User user = new User().init();
        AnytimeTalkVoiceController controller = user.controller;
        // An empty start and stop pair succeeds while no custom GOOD stamp exists.
        assertTrue(controller.startAvatarSoundRecord(AvatarSound.Type.GOOD, null, null));
        assertTrue(controller.stopAvatarSoundRecord());
        // what the recorder wrote
        File recorded = new File(AvatarSound.getCustomSoundPath(user.app, AvatarSound.Type.GOOD));
        assertTrue(recorded.createNewFile());
        assertTrue(controller.customAvatarSoundExist(AvatarSound.Type.GOOD));

        // When a custom stamp file is present, a new recording is refused and the start call
        // returns false.
        assertFalse(controller.startAvatarSoundRecord(AvatarSound.Type.GOOD, null, null));
        assertTrue(controller.deleteCustomAvatarSound(AvatarSound.Type.GOOD));
        assertFalse(recorded.exists());
        // Once the stamp is deleted, recording is allowed again.
        assertTrue(controller.startAvatarSoundRecord(AvatarSound.Type.GOOD, null, null));
        assertTrue(controller.stopAvatarSoundRecord());
    }

    @Test
    public void debugOptionsTakeEffectOnlyAfterInit() throws Exception {
        User user = new User();
        // The singleton is set to false first, so the check below does not depend on a value left
        // behind by an earlier case.
        CoreDebugOption.getInstance().setTurnAllCountryEnabled(false);
        // The controller is not yet initialized, so this call must leave the global option
        // unchanged.
        user.controller.setTurnAllCountryEnabled(true);
        assertFalse(CoreDebugOption.getInstance().isTurnAllCountryEnabled());
        user.init();
        user.controller.setTurnAllCountryEnabled(true);
        assertTrue(CoreDebugOption.getInstance().isTurnAllCountryEnabled());
    }

    @Test
    public void aFailedInitReachesTheCallersListener() {
        // The controller is built without init so that only the failure path runs.
        AnytimeTalkVoiceController controller = new AnytimeTalkVoiceController(RuntimeEnvironment.getApplication());
        final AtomicReference<InitCallback.ResultType> result = new AtomicReference<>();
        // The caller's listener is placed straight into mInitListener, where the internal
        // mInitCallback is expected to forward results.
        ReflectionHelpers.setField(controller, "mInitListener", (InitCallback) result::set);
        // what the communicator reports when its sign-in state check fails
        ReflectionHelpers.<InitCallback>getField(controller, "mInitCallback").onResult(InitCallback.ResultType.FAILED);
        assertEquals(InitCallback.ResultType.FAILED, result.get());
        // A FAILED result must reach the caller and must leave the controller uninitialized.
        assertFalse(controller.isInitialized());
    }

    @Test
    public void aVoiceStampPlaysWithTheGivenOption() throws Exception {
        // every sound plays for 200 ms
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        User user = new User().init();
        AudioCommunicator communicator = ReflectionHelpers.getField(user.controller, "mAudioCommunicator");
        PlayOption looping = new PlayOption();
        looping.loop = true;
        final List<String> played = new CopyOnWriteArrayList<>();
        assertTrue(communicator.playAvatarSound(AvatarSound.Type.GOOD, AvatarSound.SettingEx.preset(0), looping,
                new SoundPlayListener() {
                    @Override
                    public void onPrepared(int id) {
                    }

                    @Override
                    public void onStarted(int id) {
                        played.add("started");
                    }

                    @Override
                    public void onCompletion(int id) {
                        played.add("completed");
                    }

                    @Override
                    public void onStopped(int id) {
                        played.add("stopped");
                    }

                    @Override
                    public void onError(int id, int what, int extra) {
                        played.add("error");
                    }
                }));
        // Twenty steps of 50 ms move the main looper 1000 ms, five lengths of the 200 ms clip, and
        // each sleep of 10 ms gives other threads time to run.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        // a looping stamp is still playing after five of its lengths
        assertEquals("[started]", played.toString());
        // The looping stamp is stopped so it does not keep playing after the case ends.
        communicator.stopAvatarSound();
    }

    @Test
    public void talkTimerReadsZeroInAHalfHourTimeZone() {
        // The default zone is saved here and restored in the finally block.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            // The timer is a static single instance; clearing it makes getInstance build a new one
            // while the half-hour zone is in force, and clearing it again in the finally block
            // leaves a fresh one for later cases.
            ReflectionHelpers.setStaticField(TalkingTimerAnimation.class, "mTalkingTimerAnimation", null);
            TalkingTimerAnimation timer = TalkingTimerAnimation.getInstance(RuntimeEnvironment.getApplication());
            TextView shown = new TextView(RuntimeEnvironment.getApplication());
            timer.setTalkingTimeView(shown);
            timer.stop();
            // A stopped timer must read 00:00 here, where the default zone's offset is five and a
            // half hours.
            assertEquals("00:00", shown.getText().toString());
        } finally {
            TimeZone.setDefault(zone);
            ReflectionHelpers.setStaticField(TalkingTimerAnimation.class, "mTalkingTimerAnimation", null);
        }
    }
}
