package com.velnenor.anytimetalk.voice.peer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.google.firebase.database.FirebaseDatabase;
import com.velnenor.anytimetalk.voice.app.JoinGroupCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class PeerManagerGroupTest {

    @Before
    public void emptyDatabase() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        FirebaseDatabase.getInstance().getReference("api2_0").removeValue(null);
    }

    @Test
    public void secondUserJoinsByGroupIdAndBothSeeEachOther() throws Exception {
        TestUser alice = new TestUser("alice").signIn("token-alice");
        TestUser bob = new TestUser("bob").signIn("token-bob");
        assertNotEquals(alice.uid, bob.uid);
        String group = UUID.randomUUID().toString();
        alice.createGroup(group, "Alice");

        assertEquals(JoinGroupCallback.ResultType.SUCCEEDED, bob.join(group, "Bob"));
        alice.awaitEvent("found " + bob.uid);
        bob.awaitEvent("found " + alice.uid);
    }
}
