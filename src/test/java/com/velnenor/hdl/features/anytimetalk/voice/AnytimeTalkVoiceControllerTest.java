package com.velnenor.hdl.features.anytimetalk.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.firebase.database.FirebaseDatabase;
import com.velnenor.anytimetalk.Await;
import com.velnenor.anytimetalk.voice.app.SignInStateCallback;
import com.velnenor.anytimetalk.voice.app.SignOutCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AnytimeTalkVoiceControllerTest {

    @Before
    public void emptyDatabase() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        FirebaseDatabase.getInstance().getReference("api2_0").removeValue(null);
    }

    @Test
    public void signInThenSignOut() throws Exception {
        AttUser user = new AttUser().init().signIn("alice@example.com", "Alice");
        assertNotNull(user.uid);
        assertTrue(user.controller.isInitialized());
        final AtomicReference<SignInStateCallback.ResultType> state = new AtomicReference<>();
        user.controller.getSignInState(state::set);
        Await.until("sign-in state", () -> state.get() != null);
        assertEquals(SignInStateCallback.ResultType.ALREADY_SIGNED, state.get());

        assertEquals(SignOutCallback.ResultType.SIGN_OUT_SUCCEEDED, user.signOut(false));
        state.set(null);
        user.controller.getSignInState(state::set);
        Await.until("sign-in state", () -> state.get() != null);
        assertEquals(SignInStateCallback.ResultType.NOT_SIGNED, state.get());
        assertFalse(FirebaseDatabase.getInstance().getReference("api2_0/users").toString().isEmpty());
    }
}
