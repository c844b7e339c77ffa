/*
 * Tests SAgentExternalService through its AIDL interface. setUp builds the service, makes binding
 * its intent return the service's own binder, binds, and wraps the result as ISAgentService. One
 * test registers a listener, sends a client event, then makes the dialog model start a recipe task
 * and waits for the agent to report a voice-interaction state change. The other maps the caller's
 * uid to another package and expects each call to throw SecurityException.
 */
package jp.co.draratro.agent.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.draratro.agent.client.ISAgentListener;
import jp.co.draratro.agent.client.ISAgentService;
import jp.co.draratro.agent.client.apps.ClientApplication;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.dialog.DialogModel;
import jp.co.draratro.agent.kizi.AgentUiTestSupport;

/**
 * The agent's AIDL service as the host binds it: its own package may use it, another package is
 * refused, and client events reach the agent.
 */
@RunWith(RobolectricTestRunner.class)
public class SAgentExternalServiceTest {

    private Application mApp;
    private ISAgentService mService;

    /** Records what the agent reports back to the caller. */
    static final class Listener extends ISAgentListener.Stub {
        /**
         * Copy-on-write, so the test thread can read events while the agent adds them from another
         * thread.
         */
        final List<Bundle> events = new CopyOnWriteArrayList<>();

        @Override
        public void onSAgentEvent(Bundle eventInfo) {
            events.add(eventInfo);
        }

        @Override
        public Bundle getClientEvent(int clientEventId) {
            // Every client-event request gets an empty bundle.
            return new Bundle();
        }
    }

    @Before
    public void setUp() {
        mApp = AgentUiTestSupport.preparePhone();
        Intent intent = new Intent(SAgentConstants.Intents.SERVICE_NAME)
                .setClassName(mApp, SAgentConstants.Intents.SERVICE_NAME);
        // The created service's onBind result is what the shadow application hands to any bind of
        // this intent, so bindService below receives the real service binder.
        SAgentExternalService service = Robolectric.buildService(SAgentExternalService.class, intent).create().get();
        shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(mApp, SAgentExternalService.class), service.onBind(intent));
        // A one-element array lets the anonymous connection pass the binder out.
        final IBinder[] bound = new IBinder[1];
        mApp.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                bound[0] = binder;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // Idling delivers onServiceConnected; before this, bound[0] is still null.
        AgentUiTestSupport.idle();
        // asInterface on an in-process binder returns the stub itself, so calls go directly to the
        // service.
        mService = ISAgentService.Stub.asInterface(bound[0]);
    }

    @After
    public void tearDown() {
        AgentUiTestSupport.tearDown();
    }

    /**
     * Builds a client-event bundle holding the type and, when key is non-null, one int extra:
     * event(2, EXTRA_ACCESSORY_STATUS, 1) holds type 2 and status 1.
     */
    private static Bundle event(int type, String key, int value) {
        Bundle b = new Bundle();
        b.putInt(SAgentConstants.ClientEvents.EXTRA_EVENT_TYPE, type);
        if (key != null) {
            b.putInt(key, value);
        }
        return b;
    }

    @Test
    public void ownPackageIsToldWhenTheAgentStartsADialog() throws Exception {
        Listener listener = new Listener();
        mService.registerSAgentListener(listener, "00:11:22:33:44:55");
        mService.onClientEvent(event(2, SAgentConstants.ClientEvents.EXTRA_ACCESSORY_STATUS, 1));
        // Before any dialog starts, the agent event for id 2 reports inactive (0).
        assertEquals(0, mService.getSAgentEvent(2).getInt(SAgentConstants.SAgentEvents.EXTRA_IS_ACTIVE));

        // the dialog conductor reports that the agent is working on a request
        DialogModel dialog = ((ClientApplication) mApp).register(new SAgentExternalService()).getModel(ModelType.DIALOG);
        // A recipe task starting in the dialog model is what produces the state-changed event for
        // registered listeners.
        dialog.onRecipeForegroundDialogTaskStart();

        // Waits up to 5000 ms, idling the loopers every 20 ms, until the listener has an event.
        long deadline = System.currentTimeMillis() + 5000;
        while (listener.events.isEmpty() && System.currentTimeMillis() < deadline) {
            AgentUiTestSupport.idle();
            Thread.sleep(20);
        }
        // Exactly one event arrives: a voice-interaction state change with active set to 1.
        assertEquals(1, listener.events.size());
        Bundle told = listener.events.get(0);
        assertEquals(SAgentConstants.SAgentEvents.TYPE_VOICE_INTERACTION_STATE_CHANGED,
                told.getInt(SAgentConstants.SAgentEvents.EXTRA_COMMAND_TYPE));
        assertEquals(1, told.getInt(SAgentConstants.SAgentEvents.EXTRA_IS_ACTIVE));
        // Id 2 now reads active while id 3 still reads 0, so only id 2 follows the dialog's state.
        assertEquals(1, mService.getSAgentEvent(2).getInt(SAgentConstants.SAgentEvents.EXTRA_IS_ACTIVE));
        assertEquals(0, mService.getSAgentEvent(3).getInt(SAgentConstants.SAgentEvents.EXTRA_IS_ACTIVE));
    }

    @Test
    public void anotherPackageIsRefused() throws Exception {
        // With the uid mapped to another package, each service call below is refused.
        shadowOf(mApp.getPackageManager()).setPackagesForUid(Process.myUid(), "com.example.other");
        try {
            mService.getSAgentEvent(2);
            fail("another package may not use the agent service");
        } catch (SecurityException expected) {
            // The refusal message names the method that was called.
            assertTrue(expected.getMessage().contains("getSAgentEvent"));
        }
        try {
            mService.registerSAgentListener(new Listener(), "00:11:22:33:44:55");
            fail("another package may not register");
        } catch (SecurityException expected) {
            // refused
        }
    }
}
