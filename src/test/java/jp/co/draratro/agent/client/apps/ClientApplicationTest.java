/*
 * Checks ClientApplication.register. The first registration builds the client, with a dialog
 * controller and a voice model, and a later registration from a service returns that same
 * controller. A component that is neither an activity nor a service is refused with
 * IllegalArgumentException. ClientRig resets the singletons before and after each test, so every
 * test builds its own client.
 */
package jp.co.draratro.agent.client.apps;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import jp.co.draratro.agent.client.ClientRig;
import jp.co.draratro.agent.client.activities.SAgentActivity;
import jp.co.draratro.agent.client.controller.ClientDialogController;
import jp.co.draratro.agent.client.controller.SAgentControllerFactory;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.voice.VoiceModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ClientApplicationTest {

    @Before
    public void setUp() {
        ClientRig.setUp();
    }

    @After
    public void tearDown() {
        ClientRig.tearDown();
    }

    /** The first screen registers, builds the client once, and every later component shares it. */
    @Test
    public void firstRegisterBuildsTheClientAndLaterOnesShareIt() {
        ActivityController<SAgentActivity> screen = Robolectric.buildActivity(SAgentActivity.class).setup();
        ClientApplication app = ClientRig.app();
        // This registration is the one that builds the client, because ClientRig.setUp left no
        // controller behind.
        ApplicationController controller = app.register(screen.get());

        assertTrue(controller.getController(SAgentControllerFactory.ControllerType.DIALOG)
                instanceof ClientDialogController);
        VoiceModel voiceModel = controller.getModel(ModelType.VOICE);
        assertNotNull(voiceModel);
        // Identity, not equality: a second register must hand back the controller already built,
        // not a new one.
        assertSame(controller, app.register(
                Robolectric.buildService(SAgentNotificationListenerService.class).get()));
        // Takes the screen through the rest of its lifecycle so it ends before teardown.
        screen.pause().stop().destroy();
    }

    /** Only activities and services may register. */
    @Test
    public void otherComponentsAreRefused() {
        try {
            // An empty anonymous ApplicationComponent that is neither an activity nor a service,
            // so register must throw before building anything.
            ClientRig.app().register(new ApplicationComponent() { });
            fail("a plain component registered");
        } catch (IllegalArgumentException expected) {
            // refused
        }
    }
}
