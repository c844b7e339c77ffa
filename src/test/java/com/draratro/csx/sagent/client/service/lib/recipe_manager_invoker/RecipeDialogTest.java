/*
 * Builds a RecipeManagerInvoker by hand with the collaborators it takes: debug preferences that
 * send core-server and status requests to the test's hosts, a logging service, a network helper,
 * and a ReverseInvokerListenerImpl that answers the recipes' questions to the phone through
 * ReverseInvokerTargetsTest.FakeHelper. The PresentationListener only stores whatever result or
 * error arrives in fields. say() clears those fields, dispatches one sentence and reads them as
 * soon as startDispatching returns, so the listener has to be called before the dispatch returns.
 * The tests check presentation types and spoken sentences for the clock, battery and music
 * recipes, the default answer, and the error and service status when the core server is stopped.
 */
package com.draratro.csx.sagent.client.service.lib.recipe_manager_invoker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.draratro.csx.sagent.client.debug_preference.DebugPreference;
import com.draratro.csx.sagent.client.service.lib.exception.ClientServiceExceptionUtil;
import com.draratro.csx.sagent.client.service.lib.net.ServerAccessInfo;
import com.draratro.csx.sagent.client.service.lib.presentation_listener.PresentationListParcelableWithDialogInfo;
import com.draratro.csx.sagent.client.service.lib.presentation_listener.PresentationListener;
import com.draratro.csx.sagent.common.util.SystemContextAndroid;
import com.draratro.csx.sagent.recipe.batterycheck.presentation.p2.BatteryCheckPresentationImplement;
import com.draratro.csx.sagent.recipe.clock.presentation.p2.ClockFunction;
import com.draratro.csx.sagent.recipe.clock.presentation.p2.ClockPresentationImplement;
import com.draratro.csx.sagent.recipe.common.api.component_config.RecipeComponentConfigItemId;
import com.draratro.csx.sagent.recipe.common.presentation.implement.BasePresentation;
import com.draratro.csx.sagent.recipe.core.DialogState;
import com.draratro.csx.sagent.recipe.mplayer.api.a2.MplayerType;
import com.draratro.csx.sagent.recipe.mplayer.presentation.p2.MplayerPresentation;
import com.draratro.csx.sagent.recipe.service.RecipeServiceInfo;
import com.draratro.csx.sagent.recipe.service.RecipeServiceInfoRequest;
import com.draratro.csx.sagent.util.SAgentConfig;
import com.draratro.csx.sagent.util.SAgentConfigLoader;
import com.draratro.csx.sagent.util.battery.BatteryStatus;
import com.draratro.csx.sagent.util.common.ClientAppInfo;
import com.draratro.csx.sagent.util.common.ClientServiceInfo;
import com.draratro.csx.sagent.util.common.ConfirmType;
import com.draratro.csx.sagent.util.common.DialogType;
import com.draratro.csx.sagent.util.common.ReadType;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.SAgentException;
import com.draratro.csx.sagent.util.common.ServiceStatus;
import com.draratro.csx.sagent.util.common.TemperatureUnit;
import com.draratro.csx.sagent.util.component_config.ComponentConfigId;
import com.draratro.csx.sagent.util.net.NetworkHelper;
import com.draratro.csx.sagent.util.preference.PreferenceFactory;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import remote.core.CoreServerStandIn;
import remote.status.ServiceStatusStandIn;

/** A sentence dispatched by RecipeManagerInvoker to the core-server stand-in comes back as presentations. */
@RunWith(RobolectricTestRunner.class)
public class RecipeDialogTest {

    private final CoreServerStandIn mServer = new CoreServerStandIn();
    private Context mContext;
    private RecipeManagerInvoker mInvoker;
    private RecipeManagerArgCreator mArgs;
    /**
     * Answers the calls recipes make back to the phone; tests set its config and accessory
     * battery.
     */
    private ReverseInvokerTargetsTest.FakeHelper mHelper;
    /**
     * Set by the listener's onResult overloads and cleared by say(); mStatus keeps the
     * ServiceStatus that came with the last error.
     */
    private PresentationListParcelableWithDialogInfo mResult;
    private SAgentException mError;
    private ServiceStatus mStatus;
    private final ServiceStatusStandIn mStatusHost = new ServiceStatusStandIn();

    @Before
    public void setUp() throws Exception {
        mServer.start();
        mStatusHost.start();
        mContext = RuntimeEnvironment.getApplication();
        // Recipe component ids are initialized before anything else is built.
        RecipeComponentConfigItemId.initialize();
        // A preference factory under the name "dialog-test", destroyed in tearDown.
        PreferenceFactory factory = PreferenceFactory.createFactory(mContext, "dialog-test");
        DebugPreference debug = (DebugPreference) factory.getPreference(DebugPreference.class);
        // The core-server address, the port and the status URL all point at the test's hosts, so
        // ServerAccessInfo builds its server URLs from them.
        debug.setStringValue(DebugPreference.CORE_SERVER_URL_KEY, mServer.debugUrl());
        debug.setStringValue(DebugPreference.CORE_SERVER_PORT_KEY, String.valueOf(mServer.port()));
        debug.setStringValue(DebugPreference.SERVICE_STATUS_URL_KEY, mStatusHost.statusUrl());
        // The same config goes to ServerAccessInfo and to the helper.
        SAgentConfig config = SAgentConfigLoader.loadProperties(mContext);
        ServerAccessInfo access = new ServerAccessInfo(debug, config);
        NetworkHelper network = new NetworkHelper(new SystemContextAndroid(mContext));
        ClientServiceExceptionUtil exUtil = new ClientServiceExceptionUtil(mContext, "user", false);
        LocalClientLoggingService logging = new LocalClientLoggingService(0, "user", false, "dialog-test", exUtil, network, access);

        ClientRecipeExecContext exec = new ClientRecipeExecContext(mContext, null, ContextExecState.decidedContextExecState());
        mHelper = new ReverseInvokerTargetsTest.FakeHelper();
        mHelper.config = config;
        // Receives the recipes' questions to the phone and answers them through mHelper, within
        // the exec context set just below.
        ReverseInvokerListenerImpl phone = new ReverseInvokerListenerImpl(mContext, mHelper);
        phone.setClientRecipeExecContext(exec);
        PresentationListener listener = new PresentationListener() {
            @Override
            public void onResult(PresentationListParcelableWithDialogInfo presentation) {
                mResult = presentation;
            }

            @Override
            public void onResult(SAgentException exception, ServiceStatus serviceStatus) {
                mError = exception;
                mStatus = serviceStatus;
            }

            @Override
            public void onRecipeServiceInfo(RecipeServiceInfoRequest request, RecipeServiceInfo info,
                    SAgentException exception, ServiceStatus serviceStatus) {
            }
        };
        // The invoker reports through the storing listener and asks the phone through the listener
        // built above.
        mInvoker = new RecipeManagerInvoker(exec, listener, phone, 0, logging, exUtil, network, access);

        String pkg = mContext.getPackageName();
        ClientAppInfo app = new ClientAppInfo(3000000, "3.0", pkg, "serial", Locale.US, Locale.US, Locale.US,
                "unknown", "unknown", true, true, new HashMap<String, String>(), TemperatureUnit.CELSIUS,
                ComponentConfigId.fromName("default"));
        ClientServiceInfo service = new ClientServiceInfo(3000000, "3.0", pkg, "user", DialogType.FULL_DISP,
                ConfirmType.NORMAL, ReadType.READ_ON);
        // Turns sentences into dispatch arguments, carrying this app info and service info.
        mArgs = new RecipeManagerArgCreator(app, service);
    }

    @After
    public void tearDown() {
        mServer.stop();
        mStatusHost.stop();
        PreferenceFactory.destroyFactory();
    }

    private BasePresentation say(String sentence) throws InterruptedException {
        mResult = null;
        mError = null;
        // Each call uses fresh random ids; the sentence is paired with 1000 in a list of its own.
        mInvoker.startDispatching(mArgs.createArgFromSentences(Collections.singletonList(sentence),
                Collections.singletonList(1000), true, UUID.randomUUID().toString(), "GOOGLE",
                UUID.randomUUID().toString()), 0);
        // An error reported through the listener is rethrown, so the test fails with the service's
        // own SAgentException.
        if (mError != null) {
            throw mError;
        }
        assertNotNull(mResult);
        // The dialog must finish within this one turn.
        assertEquals(DialogState.DONE, mResult.getDialogState());
        // The first presentation is the recipe's own; any spoken text follows it in later entries.
        return (BasePresentation) mResult.getPresentations().get(0);
    }

    @Test
    public void recipeAnsweredAtOnce() throws Exception {
        // The clock recipe answers from the server's reply alone, with no question to the phone.
        BasePresentation clock = say("what time is it");
        assertTrue(clock instanceof ClockPresentationImplement);
        // what the timeline's clock card shows
        assertEquals(ClockFunction.CLOCK_TIME_24H, clock.getRecipeFunction());
        assertNotNull(((ClockPresentationImplement) clock).getDateTimeCalendar());
        // The spoken sentence is in the second presentation, for example "It is 09:05.", two
        // digits each for hour and minute.
        String said = ((BasePresentation) mResult.getPresentations().get(1)).getMessages().get(0).getSentence();
        assertTrue(said, said.matches("It is \\d\\d:\\d\\d\\."));
    }

    @Test
    public void recipeThatAsksThePhoneFirst() throws Exception {
        // The phone's level, 40 of 100, comes from this sticky broadcast; the headset's 70 comes
        // from the helper, and the answer has to name both.
        mContext.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 100));
        mHelper.accessoryBattery = new BatteryStatus(70, 100, BatteryStatus.Charging.CHARGING, BatteryStatus.Plugged.AC);

        BasePresentation battery = say("how is my battery");
        assertTrue(battery instanceof BatteryCheckPresentationImplement);
        assertEquals("The phone battery is at 40 percent and the headset battery at 70 percent.",
                battery.getMessages().get(0).getSentence());
    }

    /** Pause and next reach the phone's music presenter as player commands (it presses the player's media keys). */
    @Test
    public void musicControlsCarryTheirCommand() throws Exception {
        // A cast that fails here would mean the recipe answered with some other presentation type.
        MplayerPresentation pause = (MplayerPresentation) say("pause the music");
        assertEquals(MplayerType.CONTROL_PAUSE, pause.getMplayerUiDoc().getMplayerType());
        assertEquals("Paused.", pause.getMessages().get(0).getSentence());
        // "next song" is mapped to CONTROL_SKIP.
        assertEquals(MplayerType.CONTROL_SKIP, ((MplayerPresentation) say("next song")).getMplayerUiDoc().getMplayerType());
    }

    @Test
    public void unknownUtteranceGetsTheDefaultAnswerAndAnUnreachableServerAnError() throws Exception {
        // A sentence no recipe handles still finishes in one turn, with the default answer.
        assertEquals("Sorry, I cannot help with that.", say("paint the fence").getMessages().get(0).getSentence());

        // With the core server stopped, the call below cannot reach it.
        mServer.stop();
        mResult = null;
        // Dispatched by hand rather than through say(), which would rethrow the error before the
        // asserts.
        mInvoker.startDispatching(mArgs.createArgFromSentences(Collections.singletonList("what time is it"),
                Collections.singletonList(1000), true, "s", "GOOGLE", "i"), 0);
        // No presentation arrives: the error is COMMUNICATION_SEND_SERVER_EXCEPTION, and the
        // status host, still running, reports NO_ISSUES.
        assertNull(mResult);
        assertEquals(SAgentErrorCode.COMMUNICATION_SEND_SERVER_EXCEPTION, mError.getErrorcode());
        assertEquals("the status host says the service is up", ServiceStatus.StatusType.NO_ISSUES, mStatus.getStatusType());
    }
}
