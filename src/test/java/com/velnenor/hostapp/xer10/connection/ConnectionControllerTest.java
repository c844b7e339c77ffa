/*
 * Checks ConnectionController's resolve bookkeeping on its own, with a real
 * ConnectionProviderImpl. A request with no resolver set fails at once. A request with a resolver
 * stays pending until setResolveResult ends it. Connection-state changes clear failed resolves,
 * except that NFC_TOUCH_DISCONNECT survives CONNECTED and is cleared only by DISCONNECTED.
 * Listener callbacks are recorded as strings in order, so the tests can assert both the order and
 * the count.
 */
package com.velnenor.hostapp.xer10.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velnenor.hostapp.xer10.connection.ConnectionController.ResolveType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Connection state, resolve states and their listeners. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionControllerTest {
    /**
     * JUnit makes a new test instance for each test, so each test gets its own controller and
     * event list.
     */
    private final ConnectionController mController =
            new ConnectionController(new ConnectionProviderImpl(RuntimeEnvironment.getApplication()));
    private final List<String> mEvents = new ArrayList<>();

    private void listen() {
        // Each callback appends "<event> <type>", so a whole sequence can be compared string by
        // string.
        mController.registerResolveStateListener(new ConnectionController.ResolveStateListener() {
            @Override
            public void onResolving(ResolveType type) {
                mEvents.add("resolving " + type);
            }

            @Override
            public void onResolved(ResolveType type) {
                mEvents.add("resolved " + type);
            }

            @Override
            public void onNotResolved(ResolveType type) {
                mEvents.add("not resolved " + type);
            }
        });
    }

    @Test
    public void resolveWithoutResolverFailsAtOnce() {
        listen();
        // With no resolver set, one request gives exactly two events: resolving, then not
        // resolved. Nothing is left pending.
        mController.notifyRequestResolve(ResolveType.DISCONNECTED);
        assertTrue(mController.isResolveFailed(ResolveType.DISCONNECTED));
        assertFalse(mController.isAnyResolving());
        assertEquals(2, mEvents.size());
        assertEquals("resolving DISCONNECTED", mEvents.get(0));
        assertEquals("not resolved DISCONNECTED", mEvents.get(1));
    }

    @Test
    public void resolverGetsTheRequestAndItsResultEndsResolving() {
        listen();
        final List<String> asked = new ArrayList<>();
        // The resolver records the type and both strings as one line, so the order of the
        // arguments passed through is checked too.
        mController.setConnectionResolver(new ConnectionResolver() {
            @Override
            public void resolveConnection(ResolveType type, String p1, String p2) {
                asked.add(type + " " + p1 + " " + p2);
            }
        });
        mController.notifyRequestResolve(ResolveType.NFC_TOUCH_CONNECT, "XEA10", "00:11:22:33:44:55");
        assertEquals("NFC_TOUCH_CONNECT XEA10 00:11:22:33:44:55", asked.get(0));
        assertTrue(mController.isResolving(ResolveType.NFC_TOUCH_CONNECT));
        mController.setResolveResult(ResolveType.NFC_TOUCH_CONNECT, true);
        assertFalse(mController.isAnyResolving());
        // Index 1 is checked because index 0 holds the resolving event sent when the request was
        // made.
        assertEquals("resolved NFC_TOUCH_CONNECT", mEvents.get(1));
    }

    @Test
    public void connectedClearsFailuresButNotTheNfcDisconnectOne() {
        // No resolver is set, so both requests fail at once and leave two failed types.
        mController.notifyRequestResolve(ResolveType.ASSISTANT_DISABLED);
        mController.notifyRequestResolve(ResolveType.NFC_TOUCH_DISCONNECT);
        // CONNECTED clears the ASSISTANT_DISABLED failure but leaves NFC_TOUCH_DISCONNECT, which
        // only DISCONNECTED clears.
        mController.setConnectionState(ConnectionController.ConnectionState.CONNECTED);
        assertFalse(mController.isResolveFailed(ResolveType.ASSISTANT_DISABLED));
        assertTrue(mController.isResolveFailed(ResolveType.NFC_TOUCH_DISCONNECT));
        mController.setConnectionState(ConnectionController.ConnectionState.DISCONNECTED);
        assertFalse(mController.isResolveFailed(ResolveType.NFC_TOUCH_DISCONNECT));
    }
}
