/*
 * Runs the client-manager service end to end under Robolectric, the way the app binds it. setUp
 * creates SAgentClientService, takes the binder its onBind returns for the IClientManagerService
 * action, and registers that binder with the shadow application, so a bindService made by
 * ClientManagerFactory reaches this service. Each test attaches the session through the factory
 * and waits on the Listener queue for notifications. It also talks to the same session directly
 * over AIDL, which is how it sets debug preferences that send the service's weather, core-server
 * and status traffic to the test's own hosts. Most tests dispose the session at the end.
 */
package com.draratro.csx.sagent.client.client_manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.draratro.csx.sagent.client.aidl.BooleanParcelable;
import com.draratro.csx.sagent.client.aidl.IClientManagerService;
import com.draratro.csx.sagent.client.aidl.IntParcelable;
import com.draratro.csx.sagent.client.aidl.StringParcelable;
import com.draratro.csx.sagent.client.service.lib.SAgentClientService;
import com.draratro.csx.sagent.client.service.lib.exception.ClientServiceExceptionUtil;
import com.draratro.csx.sagent.logging.log.SAgentClientErrorReport;
import com.draratro.csx.sagent.logging.log.SAgentClientLog;
import com.draratro.csx.sagent.logging.log.SAgentClientLoggingLog;
import com.draratro.csx.sagent.util.common.ClientAppConfig;
import com.draratro.csx.sagent.util.common.CurrentTime;
import com.draratro.csx.sagent.util.common.LanguageSupport;
import com.draratro.csx.sagent.util.common.SAgentClientUpdate;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.SAgentException;
import com.draratro.csx.sagent.util.common.ServiceNotice;
import com.draratro.csx.sagent.util.common.ServiceStatus;
import com.draratro.csx.sagent.util.component_config.ComponentConfigId;

import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import platform.keystore.AndroidKeyStoreProvider;
import remote.core.CoreServerStandIn;
import remote.status.ServiceStatusStandIn;
import remote.weather.WeatherStandIn;

/** Binds the client-manager service as the app does and runs a session through it. */
@RunWith(RobolectricTestRunner.class)
public class ClientManagerServiceTest {

    /**
     * Session name used by the factory calls and the direct AIDL calls alike; a name the service
     * never attached, such as "other-session", gets SERVICE_SESSION_NAME_INVALID.
     */
    private static final String SESSION = "test-session";

    private Application mApp;
    /**
     * Binder from the service's onBind in setUp; it is both what the shadow application hands to
     * bindService and what attach wraps for direct calls.
     */
    private IBinder mBinder;
    /**
     * Assigned only in attach, so debug() and every direct AIDL check must come after attach().
     */
    private IClientManagerService mAidl;
    /**
     * One listener for every manager a test creates, so notifications from both managers in the
     * replacement test land in the same queue.
     */
    private final Listener mListener = new Listener();
    /**
     * The three hosts are started in setUp and stopped in tearDown, around every test.
     */
    private final WeatherStandIn mWeather = new WeatherStandIn();
    private final CoreServerStandIn mCore = new CoreServerStandIn();
    private final ServiceStatusStandIn mStatus = new ServiceStatusStandIn();

    public ClientManagerServiceTest() throws java.io.IOException {
    }

    /** Records the notifications in arrival order. */
    static final class Listener implements ClientManagerNotifyListener {
        /**
         * Holds plain strings for attach and initialize and the message objects for the rest, so a
         * test asserts both the order of arrival and the payload; the queue is unbounded, so add
         * never blocks the thread that delivers a callback.
         */
        final BlockingQueue<Object> events = new LinkedBlockingQueue<>();

        /**
         * The ClientManager argument is dropped; tests keep the value the factory returned
         * instead.
         */
        @Override public void onAttached(ClientManager client) { events.add("attached"); }
        /**
         * An error is queued as its bare SAgentErrorCode, so a test that casts next() to a message
         * type fails with ClassCastException instead of waiting out the timeout.
         */
        @Override public void onError(SAgentErrorCode code) { events.add(code); }
        @Override public void onServiceNotice(ServiceNotice msg) { events.add(msg); }
        @Override public void onInitializeCompleted() { events.add("initialized"); }
        @Override public void onLanguageSupport(LanguageSupport msg) { events.add(msg); }
        @Override public void onCurrentTime(CurrentTime msg) { events.add(msg); }
        @Override public void onServiceStatus(ServiceStatus msg) { events.add(msg); }
        @Override public void onClientUpdateInfo(SAgentClientUpdate msg) { events.add(msg); }
        @Override public void onClientAppConfig(ClientAppConfig msg) { events.add(msg); }

        /** Waits for the next notification, running the main looper meanwhile. */
        Object next() throws InterruptedException {
            // Waits at most 20 seconds for one notification; each round idles the main looper and
            // then polls for 20 ms.
            long deadline = System.currentTimeMillis() + 20000;
            while (System.currentTimeMillis() < deadline) {
                // The Robolectric main looper does not run on its own, so callbacks the service
                // posts to it would stay queued and the poll would only time out without this
                // idle.
                shadowOf(Looper.getMainLooper()).idle();
                Object e = events.poll(20, TimeUnit.MILLISECONDS);
                if (e != null) {
                    return e;
                }
            }
            throw new AssertionError("no notification");
        }
    }

    @After
    public void tearDown() {
        // Stopping all three hosts after every test, whether it passed or failed, lets the next
        // test's setUp start them again.
        mWeather.stop();
        mCore.stop();
        mStatus.stop();
    }

    @Before
    public void setUp() throws Exception {
        // The hosts start first, so the addresses and ports the tests later write into debug
        // preferences are already available.
        mWeather.start();
        mCore.start();
        mStatus.start();
        AndroidKeyStoreProvider.install();
        mApp = RuntimeEnvironment.getApplication();
        // create() runs onCreate only; the service is bound, never started with a command.
        SAgentClientService service = Robolectric.buildService(SAgentClientService.class).create().get();
        // The action is the AIDL interface's name, limited to this app's package; the registration
        // below answers bindService calls for this intent.
        Intent intent = new Intent(IClientManagerService.class.getName()).setPackage(mApp.getPackageName());
        mBinder = service.onBind(intent);
        // From here on the shadow application connects binds for this intent to mBinder, which is
        // how managers made by ClientManagerFactory reach the service inside the test.
        shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(mApp, SAgentClientService.class), mBinder);
    }

    /** Attaches the test's session, as the agent client does, and points it at the weather stand-in. */
    private ClientManager attach() throws Exception {
        // createClientManager only starts the bind; the "attached" notification is delivered once
        // the main looper runs, which next() does.
        ClientManager manager = ClientManagerFactory.createClientManager(mApp, SESSION,
                ComponentConfigId.fromName("default"), mListener);
        assertEquals("attached", mListener.next());
        // Wraps the same binder the manager uses, so direct calls see the session the manager
        // attached.
        mAidl = IClientManagerService.Stub.asInterface(mBinder);
        // the weather host that the initialize warm-up calls: the local stand-in
        debug("accuweather_host_key", mWeather.hostAndPort());
        // Protocol for the weather calls, so they go to the test's host over plain HTTP.
        debug("accuweather_protocol_key", "http");
        return manager;
    }

    /** Sets a debug preference of the session (they point it at the local stand-ins). */
    private void debug(String key, String value) throws Exception {
        // The returned status is ignored here, so a refused write would show up later as traffic
        // that never reaches the test's hosts, not as a failure at this call.
        mAidl.setPrefStringValue(SESSION, "DebugPreference", key, value);
    }

    @Test
    public void sessionAttachesInitializesKeepsPreferencesAndDetaches() throws Exception {
        ClientManager manager = attach();

        StringParcelable userId = new StringParcelable();
        // The id comes back through the out-parcelable, not through the call's return value.
        mAidl.getUserId(SESSION, userId);
        // The expected shape is 36 characters of lowercase hex digits and hyphens, an underscore,
        // then one or more digits; the assertion message shows the actual value.
        assertTrue(userId.getString(), userId.getString().matches("[0-9a-f-]{36}_\\d+"));

        // The manager starts uninitialized and reports initialized only after the "initialized"
        // notification is taken from the queue.
        assertFalse(manager.isInitialized());
        manager.initialize(new ClientManagerInitializeParam(Locale.US, Locale.US, Locale.US, "unknown", "unknown"));
        assertEquals("initialized", mListener.next());
        assertTrue(manager.isInitialized());

        // The write must return NO_ERROR; reading it back through an IntParcelable then confirms
        // the value 2 is stored for this session.
        assertEquals(SAgentErrorCode.NO_ERROR,
                mAidl.setPrefIntValue(SESSION, "DebugPreference", "confirm_type_key", 2).getErrorCode());
        IntParcelable confirmType = new IntParcelable();
        mAidl.getPrefIntValue(SESSION, "DebugPreference", "confirm_type_key", confirmType);
        assertEquals(2, confirmType.getInt());

        // Disposing removes the session in the service as well: the same isInitialized call now
        // gets SERVICE_SESSION_NAME_INVALID, and the manager object still held here reports false.
        ClientManagerFactory.disposeClientManager(SESSION);
        assertEquals(SAgentErrorCode.SERVICE_SESSION_NAME_INVALID,
                mAidl.isInitialized(SESSION, new BooleanParcelable()).getErrorCode());
        assertFalse(manager.isInitialized());
    }

    @Test
    public void unknownPreferenceOrSessionIsRefused() throws Exception {
        attach();

        // The parcelable is pre-filled so the test can show that a refused read leaves it as it
        // was.
        StringParcelable value = new StringParcelable("kept");
        // The preference class name is unknown while the key is one the service uses, so the
        // refusal comes from the class name.
        assertEquals(SAgentErrorCode.SERVICE_PREFERENCE_NAME_INVALID,
                mAidl.getPrefStringValue(SESSION, "NoSuchPreference", "core_server_url_key", value).getErrorCode());
        assertEquals("kept", value.getString());
        assertEquals(SAgentErrorCode.SERVICE_SESSION_NAME_INVALID,
                mAidl.getClientUpdateInfo("other-session").getErrorCode());
        ClientManagerFactory.disposeClientManager(SESSION);
    }

    /** A second manager for a session replaces the first, which is unbound even before it connected. */
    @Test
    public void recreatedSessionReplacesTheEarlierManager() throws Exception {
        // No next() runs between the two creates, so the first manager has not connected when the
        // second one replaces it.
        ClientManagerFactory.createClientManager(mApp, SESSION, ComponentConfigId.fromName("default"), mListener);
        ClientManager second = ClientManagerFactory.createClientManager(mApp, SESSION,
                ComponentConfigId.fromName("default"), mListener);
        // Only one "attached" is taken; the factory returns the second manager for the session.
        assertEquals("attached", mListener.next());
        assertEquals(second, ClientManagerFactory.getClientManager(SESSION));
        // Exactly one live binding is left, so the first manager's bind was released even though
        // it never connected.
        assertEquals(1, shadowOf(mApp).getBoundServiceConnections().size());
        ClientManagerFactory.disposeClientManager(SESSION);
    }

    @Test
    public void unbindableServiceFailsTheAttach() {
        // Makes bindService fail for the action, so createClientManager throws right away instead
        // of waiting for a connection.
        shadowOf(mApp).declareActionUnbindable(IClientManagerService.class.getName());
        try {
            ClientManagerFactory.createClientManager(mApp, "unbound", ComponentConfigId.fromName("default"), mListener);
            fail("attach without a service");
        } catch (SAgentException e) {
            assertEquals(SAgentErrorCode.SERVICE_CONNECTION_EXCEPTION, e.getErrorcode());
        }
        // The manager stays registered under its session name even though the attach failed.
        assertNotNull(ClientManagerFactory.getClientManager("unbound"));
    }

    @Test
    public void serviceInfoReachesTheListenerAndLogsReachTheServer() throws Exception {
        ClientManager manager = attach();
        // The core-server address and port are set after attach and before initialize, so the
        // initialize call and the log uploads go to the test's core server.
        debug("core_server_url_key", mCore.debugUrl());
        debug("core_server_port_key", String.valueOf(mCore.port()));
        // a crash on a thread of the client service, reported at the next initialize
        Thread crashing = new ClientServiceExceptionUtil(mApp, "crash", false).newThreadWithLogging(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException("crash for the report");
            }
        });
        // join waits until the thread has died and its exception has been handled before
        // initialize is called.
        crashing.start();
        crashing.join();
        manager.initialize(new ClientManagerInitializeParam(Locale.US, Locale.US, Locale.US, "unknown", "unknown"));
        assertEquals("initialized", mListener.next());

        // getClientUpdateInfo yields two notifications in this order: the update info, then a
        // LanguageSupport.
        manager.getClientUpdateInfo();
        SAgentClientUpdate update = (SAgentClientUpdate) mListener.next();
        // The first update entry names this app's own package.
        assertEquals(mApp.getPackageName(), update.getUpdateList().get(0).getPackageName());
        assertTrue(mListener.next() instanceof LanguageSupport);
        manager.getServiceNotice();
        ServiceNotice notice = (ServiceNotice) mListener.next();
        // The core server answers with exactly one notice item.
        assertEquals(1, notice.getItemList().size());

        manager.logging(new SAgentClientLoggingLog("TEST_EVENT", "from the test"));
        // Log uploads happen in the background, so the loop below rescans the server's received
        // logs every 20 ms, for up to 20 seconds, until both kinds have been seen.
        boolean event = false;
        boolean crash = false;
        long deadline = System.currentTimeMillis() + 20000;
        while (!(event && crash) && System.currentTimeMillis() < deadline) {
            for (SAgentClientLog log : mCore.logs()) {
                // With |= a flag stays true once its log has been seen, even though the whole list
                // is scanned again on each round.
                event |= log instanceof SAgentClientLoggingLog && "TEST_EVENT".equals(((SAgentClientLoggingLog) log).getEvent());
                crash |= log instanceof SAgentClientErrorReport && IllegalStateException.class.getName()
                        .equals(((SAgentClientErrorReport) log).getExceptionLog().getExceptionName());
            }
            Thread.sleep(20);
        }
        assertTrue("event log at the server", event);
        assertTrue("crash report at the server", crash);
        ClientManagerFactory.disposeClientManager(SESSION);
    }

    @Test
    public void unreachableCoreServerGivesPlaceholdersAndTheStatusPage() throws Exception {
        // The outage is registered for en_US before initialize, which passes US locales.
        mStatus.setStatus("en_US", new ServiceStatus(ServiceStatus.StatusType.SERVICE_OUTAGE, "Maintenance", "Back soon", ""));
        ClientManager manager = attach();
        debug("core_server_url_key", mCore.debugUrl());
        debug("core_server_port_key", String.valueOf(mCore.port()));
        debug("service_status_url_key", mStatus.statusUrl());
        manager.initialize(new ClientManagerInitializeParam(Locale.US, Locale.US, Locale.US, "unknown", "unknown"));
        assertEquals("initialized", mListener.next());
        // The core server goes down only after a successful initialize, so only the later
        // getClientAppConfig finds it unreachable.
        mCore.stop();

        // With the core server unreachable, getClientAppConfig delivers the status page's
        // ServiceStatus first and then a placeholder ClientAppConfig, in that order.
        manager.getClientAppConfig();
        ServiceStatus status = (ServiceStatus) mListener.next();
        assertEquals(ServiceStatus.StatusType.SERVICE_OUTAGE, status.getStatusType());
        assertEquals("Maintenance", status.getTitle());
        assertTrue("placeholder config", mListener.next() instanceof ClientAppConfig);
        ClientManagerFactory.disposeClientManager(SESSION);
    }
}
