/*
 * Checks that the application class declared in the manifest starts under Robolectric and serves
 * its features through getSystemService. It also checks that Feature.get returns the same
 * instances, that the expected notification channels exist and that an unknown name gives null.
 */
package com.velnenor.hostapp.xer10.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;

import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hostapp.xer10.connection.ConnectionController;
import com.velnenor.hostapp.xer10.voice.VoiceEngineController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

/** The manifest's application starts, creates its channels and hands out the features. */
@RunWith(RobolectricTestRunner.class)
public class Xer10ApplicationTest {

    @Test
    public void applicationServesFeaturesOnceAndPlatformServicesOtherwise() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric creates the application named in the manifest, so this checks that the
        // manifest names Xer10Application.
        assertTrue(app instanceof Xer10Application);

        Object connection = app.getSystemService(ConnectionController.FEATURE_NAME);
        assertTrue(connection instanceof ConnectionController);
        // assertSame shows that both lookups return one shared instance, not two separate ones.
        assertSame(connection, Feature.get("hostapp_feature_connection", app));
        VoiceEngineController voice = Feature.get("hostapp_feature_voice_engine", app);
        assertNotNull(voice);

        // "notification" is the literal value of Context.NOTIFICATION_SERVICE.
        NotificationManager nm = (NotificationManager) app.getSystemService("notification");
        Set<String> ids = new HashSet<>();
        // The channels exist from startup alone; nothing in this test creates them.
        for (Object channel : shadowOf(nm).getNotificationChannels()) {
            ids.add(((NotificationChannel) channel).getId());
        }
        assertTrue(ids.contains("notification_channel:100"));
        assertTrue(ids.contains("notification_channel:200"));
        assertTrue(ids.contains("notification_channel:900"));
        // A name that is neither a feature nor a platform service gives null rather than an
        // exception.
        assertEquals(null, app.getSystemService("no_such_feature"));
    }
}
