package com.velnenor.anytimetalk.voice.peer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.velnenor.anytimetalk.voice.app.OnlineState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.velnenor.anytimetalk.AttSupport;
import com.velnenor.anytimetalk.AttSupport.User;
import com.velnenor.anytimetalk.voice.avatarsound.AvatarSound;
import com.velnenor.anytimetalk.voice.media.player.SoundPlayListener;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class PeerManagerTalkTest {

    @Before
    public void grantTheMicrophone() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // every sound plays for 200 ms
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    @After
    public void releaseUsers() throws Exception {
        User.releaseAll();
    }

    @Test
    public void onlineMembersSeeEachOtherAndTalkReachesTheOther() throws Exception {
        User alice = new User("alice").signIn("token-alice");
        User bob = new User("bob").signIn("token-bob");
        String group = UUID.randomUUID().toString();
        alice.createGroup(group, "Alice");
        bob.join(group, "Bob");

        assertTrue(alice.manager.setOnlineState(group, OnlineState.ONLINE));
        assertTrue(bob.manager.setOnlineState(group, OnlineState.ONLINE));
        bob.awaitEvent("ONLINE " + alice.uid);
        alice.awaitEvent("ONLINE " + bob.uid);
        assertEquals(OnlineState.ONLINE, bob.manager.getOnlineState(group, alice.uid));

        assertTrue(alice.manager.startCall(group, false));
        alice.awaitEvent("my talk started");
        bob.awaitEvent("talk started " + alice.uid);
        assertEquals(Collections.singletonList(alice.uid), bob.manager.getTalkingMembers(group));

        assertTrue(alice.manager.stopCall(group));
        bob.awaitEvent("talk stopped " + alice.uid);
    }

    @Test
    public void customVoiceStampTravelsOverADataChannel() throws Exception {
        User alice = new User("alice").signIn("token-alice");
        User bob = new User("bob").signIn("token-bob");
        String group = UUID.randomUUID().toString();
        alice.createGroup(group, "Alice");
        bob.join(group, "Bob");
        alice.manager.setOnlineState(group, OnlineState.ONLINE);
        bob.manager.setOnlineState(group, OnlineState.ONLINE);
        alice.awaitEvent("ONLINE " + bob.uid);
        // the recorded stamp, as the recorder leaves it
        byte[] recorded = new byte[100000];
        for (int i = 0; i < recorded.length; i++) {
            recorded[i] = (byte) i;
        }
        Files.write(new File(AvatarSound.getCustomSoundPath(alice.context, AvatarSound.Type.GOOD)).toPath(), recorded);
        AvatarSound.setSetting(alice.context, AvatarSound.Type.GOOD, AvatarSound.SettingEx.custom());

        assertNotNull(alice.manager.sendAvatarSound(group, AvatarSound.Type.GOOD, "nod"));
        bob.awaitEvent("stamp GOOD from " + alice.uid);
        assertTrue(bob.manager.isAvatarSoundExist(alice.uid, AvatarSound.Type.GOOD.name()));

        // bob plays what arrived
        final List<String> played = new CopyOnWriteArrayList<>();
        assertTrue(bob.manager.playReceivedSound(alice.uid, AvatarSound.Type.GOOD.name(), null, new SoundPlayListener() {
            @Override
            public void onPrepared(int id) {
            }

            @Override
            public void onStarted(int id) {
                played.add("started");
            }

            @Override
            public void onCompletion(int id) {
            }

            @Override
            public void onStopped(int id) {
            }

            @Override
            public void onError(int id, int what, int extra) {
                played.add("error");
            }
        }));
        AttSupport.until("received stamp playing", () -> played.contains("started"));
    }
}
