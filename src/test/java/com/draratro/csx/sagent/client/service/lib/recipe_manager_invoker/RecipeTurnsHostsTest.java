package com.draratro.csx.sagent.client.service.lib.recipe_manager_invoker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.draratro.csx.sagent.client.debug_preference.DebugPreference;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.ReverseInvokerHelper;
import com.draratro.csx.sagent.client.service.lib.exception.ClientServiceExceptionUtil;
import com.draratro.csx.sagent.client.service.lib.net.ServerAccessInfo;
import com.draratro.csx.sagent.client.service.lib.presentation_listener.PresentationListParcelableWithDialogInfo;
import com.draratro.csx.sagent.client.service.lib.presentation_listener.PresentationListener;
import com.draratro.csx.sagent.common.util.SystemContextAndroid;
import com.draratro.csx.sagent.recipe.clock.presentation.p2.ClockPresentation;
import com.draratro.csx.sagent.recipe.common.news.NewsData;
import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.recipe.common.presentation.p2.DefaultPresentation;
import com.draratro.csx.sagent.recipe.core.DialogState;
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
import com.draratro.csx.sagent.util.common.SAgentException;
import com.draratro.csx.sagent.util.common.ServiceStatus;
import com.draratro.csx.sagent.util.common.TemperatureUnit;
import com.draratro.csx.sagent.util.communication.NotifiedMsgItem;
import com.draratro.csx.sagent.util.component_config.ComponentConfigId;
import com.draratro.csx.sagent.util.mplayer.MusicInfo;
import com.draratro.csx.sagent.util.net.NetworkHelper;
import com.draratro.csx.sagent.util.preference.PreferenceFactory;
import com.draratro.csx.sagent.util.smart_alarm.SmartAlarmSetResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import remote.core.CoreServerStandIn;

/** Dialog turns as the app runs them: RecipeManagerInvoker against the core server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RecipeTurnsHostsTest {

    /** a version the server still serves (older ones get only the "please update" answer) */
    private static final int VERSION_CODE = 4300807;

    private final CoreServerStandIn mCore = new CoreServerStandIn();
    private final List<PresentationListParcelableWithDialogInfo> mResults = new ArrayList<>();
    private final List<SAgentException> mErrors = new ArrayList<>();
    private Application mApp;
    private RecipeManagerInvoker mInvoker;

    /** The phone side the targets ask for what only the app and the headset know. */
    static class Phone implements ReverseInvokerHelper {
        final SAgentConfig config;
        BatteryStatus headset;

        Phone(SAgentConfig config) {
            this.config = config;
        }

        @Override public SAgentConfig getConfig() { return config; }
        @Override public NewsData getNewsData() { return null; }
        @Override public MusicInfo getMusicInfo() { return null; }
        @Override public BatteryStatus getAccessoryBatteryStatus() { return headset; }
        @Override public List<NotifiedMsgItem> getNotifiedMsgList() { return Collections.emptyList(); }
        @Override public String getSessionName() { return "hosts"; }
        @Override public int setGAPerformanceValue(String key, String value) { return 0; }
        @Override public SmartAlarmSetResult setSmartAlarm(long timeInSec) { return null; }
    }

    @Before
    public void setUp() throws Exception {
        mCore.start();
        mApp = RuntimeEnvironment.getApplication();
        final DebugPreference debug = (DebugPreference) PreferenceFactory.createFactory(mApp, "hosts")
                .getPreference(DebugPreference.class);
        debug.setStringValue("core_server_url_key", CoreServerStandIn.DEBUG_URL);
        debug.setStringValue("core_server_port_key", String.valueOf(mCore.port()));
        debug.setStringValue("service_status_url_key", "http://127.0.0.1:1/");
        final SAgentConfig config = SAgentConfigLoader.loadProperties(mApp);
        final ServerAccessInfo access = new ServerAccessInfo(debug, config);
        final NetworkHelper network = new NetworkHelper(new SystemContextAndroid(mApp));
        final ClientServiceExceptionUtil exUtil = new ClientServiceExceptionUtil(mApp, "hosts", false);
        final ClientRecipeExecContext exec = new ClientRecipeExecContext(mApp, null,
                new ContextExecState(ContextExecState.ExecState.DECIDED));
        final ReverseInvokerListenerImpl phone = new ReverseInvokerListenerImpl(mApp, new Phone(config));
        phone.setClientRecipeExecContext(exec);
        mInvoker = new RecipeManagerInvoker(exec, new PresentationListener() {
            @Override
            public void onResult(PresentationListParcelableWithDialogInfo presentation) {
                mResults.add(presentation);
            }

            @Override
            public void onResult(SAgentException exception, ServiceStatus serviceStatus) {
                mErrors.add(exception);
            }

            @Override
            public void onRecipeServiceInfo(RecipeServiceInfoRequest request, RecipeServiceInfo info,
                    SAgentException exception, ServiceStatus serviceStatus) {
            }
        }, phone, 0, new LocalClientLoggingService(0, "user", false, "hosts", exUtil, network, access),
                exUtil, network, access);
    }

    @After
    public void tearDown() {
        mCore.stop();
        PreferenceFactory.destroyFactory();
    }

    private Presentation say(String sentence) throws InterruptedException {
        mResults.clear();
        final ClientAppInfo app = new ClientAppInfo(VERSION_CODE, "2.0", mApp.getPackageName(), "serial", Locale.US, Locale.US, Locale.US,
                "phone", null, true, true, new HashMap<String, String>(), TemperatureUnit.CELSIUS,
                ComponentConfigId.fromName("default"));
        final ClientServiceInfo service = new ClientServiceInfo(VERSION_CODE, "2.0", mApp.getPackageName(), "user",
                DialogType.FULL_DISP, ConfirmType.NORMAL, ReadType.READ_ON);
        mInvoker.startDispatching(new RecipeManagerArgCreator(app, service).createArgFromSentences(
                Collections.singletonList(sentence), Collections.singletonList(90), false,
                UUID.randomUUID().toString(), "GOOGLE", UUID.randomUUID().toString()), 0);
        assertEquals(String.valueOf(mErrors), 0, mErrors.size());
        assertEquals(1, mResults.size());
        assertEquals(DialogState.DONE, mResults.get(0).getDialogState());
        return mResults.get(0).getPresentations().get(0);
    }

    @Test
    public void recipeAnsweredAtOnceComesBackAsPresentation() throws Exception {
        final Presentation p = say("hello there");
        assertTrue(p instanceof DefaultPresentation);
        final String text = p.getMessages().get(0).getSentence();
        assertTrue(text, text.matches("Good morning\\.|Hello\\.|Good evening\\."));
    }

    @Test
    public void recipeAskingThePhoneGetsItsAnswerIntoThePresentation() throws Exception {
        final Presentation first = say("what time is it");
        assertTrue(first instanceof ClockPresentation);
        assertTrue(first.getMessages().get(0).getSentence(), first.getMessages().get(0).getSentence().matches("It is \\d+:\\d\\d\\."));
        // the phone's clock target reads the check the first answer left in the history
        final Presentation second = say("what time is it now");
        assertNotNull(second);
        assertTrue(second.getMessages().get(0).getSentence(),
                second.getMessages().get(0).getSentence().matches("It is \\d+:\\d\\d\\. You last asked at \\d+:\\d\\d\\."));
    }
}
