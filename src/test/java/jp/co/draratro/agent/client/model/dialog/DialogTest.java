/*
 * Runs the client's dialog flows end to end on a DialogRig: typed and spoken questions,
 * recognition errors, headset confirmations, incoming calls, the service condition check, the
 * public TTS API and voice data playback. Recognition is driven through Robolectric's speech
 * recognizer shadow, spoken output is read back from the text-to-speech shadow, and the history is
 * read from DialogModel. Most checks wait with ClientRig.await because the client answers on other
 * threads or on later looper turns. setUp starts a new rig and tearDown closes it, so each test
 * begins with a new client.
 */
package jp.co.draratro.agent.client.model.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;

import com.draratro.csx.sagent.client.api.dialog_param.DialogParam;
import com.draratro.csx.sagent.recipe.common.presentation.implement.MessageKey;
import com.draratro.csx.sagent.recipe.common.presentation.implement.SpeechPresentationMessage;
import com.draratro.csx.sagent.recipe.common.presentation.p2.ConfirmPresentation;
import com.draratro.csx.sagent.recipe.common.uidoc.p2.ConfirmUiDocItem;
import com.draratro.csx.sagent.recipe.core.DialogState;
import com.draratro.csx.sagent.util.common.SAgentClientUpdate;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.ServiceNotice;
import com.draratro.csx.sagent.util.common.dialog_response.ConfirmResponseCommand;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.co.draratro.agent.client.ClientRig;
import jp.co.draratro.agent.client.DialogRig;
import jp.co.draratro.agent.client.controller.ClientAccessoryController;
import jp.co.draratro.agent.client.controller.ClientDialogController;
import jp.co.draratro.agent.client.controller.ClientServiceConditionCheckController;
import jp.co.draratro.agent.client.controller.SAgentControllerFactory;
import jp.co.draratro.agent.client.dialog.task.core.DialogTaskListener;
import jp.co.draratro.agent.client.dialog.task.core.OnStartArgs;
import jp.co.draratro.agent.client.dialog.task.presentation.PresentationContext;
import jp.co.draratro.agent.client.dialog.task.presentation.PresentationForegroundDialogTaskParams;
import jp.co.draratro.agent.client.dialog.task.presentation.PresentationForegroundDialogTaskResult;
import jp.co.draratro.agent.client.dialog.task.presentation.PresentationSet;
import jp.co.draratro.agent.client.dialog.task.presentation.Presenter;
import jp.co.draratro.agent.client.dialog.task.presentation.impl.PresentationForegroundDialogTaskImpl;
import jp.co.draratro.agent.client.dialog.task.recipe.RecipeResult;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.config.ConfigModel;
import jp.co.draratro.agent.client.model.dialog.dialog_conduct.DialogConductorFactory;
import jp.co.draratro.agent.client.model.dialog.dialog_conduct.RecipeResultWithSentence;
import jp.co.draratro.agent.client.model.history.DialogFlow;
import jp.co.draratro.agent.client.model.history.item.DialogItem;
import jp.co.draratro.agent.client.model.history.item.SystemDialogItem;
import jp.co.draratro.agent.client.model.logger.UserUtteranceLog;
import jp.co.draratro.agent.client.model.media_player.SpeechPresentationPlayer;
import jp.co.draratro.agent.client.model.media_player.sysres.GsonSysResloader;
import jp.co.draratro.agent.client.model.service_info.ServiceInfoEvent;
import jp.co.draratro.agent.client.publicapi.tts.SAgentTts;
import jp.co.draratro.agent.client.publicapi.tts.SAgentTtsFactory;
import jp.co.draratro.agent.service.smartear.SmartEarBridge;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DialogTest {

    /**
     * Holds the started client, its recorded events and its model lookup for one test.
     */
    private DialogRig mRig;

    @Before
    public void setUp() throws Exception {
        mRig = new DialogRig().start();
    }

    @After
    public void tearDown() {
        mRig.close();
    }

    /** A typed sentence goes to the recipe without recognition; the answer is spoken and kept in the history. */
    @Test
    public void typedSentenceIsAnswered() throws Exception {
        ClientDialogController dialog = mRig.client.getController(SAgentControllerFactory.ControllerType.DIALOG);
        final DialogModel model = mRig.model(ModelType.DIALOG);

        // putSentence skips recognition, so no recognizer takes part here.
        dialog.putSentence("paint the fence", new DialogParam());
        ClientRig.await("answer in the history", () -> lastFlowHas(model, SystemDialogItem.class));
        // The user's sentence is the first item of the last flow that holds items.
        List<DialogItem> items = lastFlowWithItems(model).getCopiedDialogItemList();
        assertEquals("paint the fence", ((UserUtteranceLog) items.get(0)).getUtterance());
        ClientRig.await("answer spoken", () -> spoken() != null);
        // The spoken question in the next test expects this same reply.
        assertEquals("Sorry, I cannot help with that.", spoken());
    }

    /** Push-to-talk: the recognised words go to the recipe; the answer is spoken and kept with them. */
    @Test
    public void spokenQuestionIsAnswered() throws Exception {
        ClientDialogController dialog = mRig.client.getController(SAgentControllerFactory.ControllerType.DIALOG);
        final DialogModel model = mRig.model(ModelType.DIALOG);

        dialog.startDialog(false);
        // Waits until a recognizer exists and has been asked to listen.
        SpeechRecognizer recognizer = listening();
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("tell me a joke")));
        // One hypothesis and one matching confidence score, the pair of extras a recognition
        // result bundle carries.
        results.putFloatArray(SpeechRecognizer.CONFIDENCE_SCORES, new float[] {0.9f});
        shadowOf(recognizer).triggerOnResults(results);

        ClientRig.await("answer spoken", () -> "Sorry, I cannot help with that.".equals(spoken()));
        // The state reaches DONE after speaking, so the history is read only after both waits.
        ClientRig.await("dialog done", () -> model.getDialogContextState() == DialogModel.DialogContextState.DIALOG_CONTEXT_DONE);
        List<DialogItem> items = lastFlowWithItems(model).getCopiedDialogItemList();
        assertEquals("tell me a joke", ((UserUtteranceLog) items.get(0)).getUtterance());
        // A system item last shows the answer was kept after the user's words.
        assertTrue(items.get(items.size() - 1) instanceof SystemDialogItem);
        // The recognition task's end is published as a dialog event among the rig's recorded
        // events.
        assertTrue(mRig.events.of(DialogEvent.class).stream().anyMatch(e -> e.getEventType()
                == DialogEvent.DialogEventType.SPEECH_RECOGNITION_FOREGROUND_DIALOG_TASK_END));
    }

    /**
     * Push-to-talk, error paths: a recognition that hears no speech is started again; one that fails on the
     * network ends the dialog with the error tone and nothing sent to the recipe. Each start listens
     * right after the voice data's start sound (a second on this phone), not after the 10 s the app
     * waits for it at most.
     */
    @Test
    public void recognitionErrorsRetryOrEndTheDialog() throws Exception {
        ClientDialogController dialog = mRig.client.getController(SAgentControllerFactory.ControllerType.DIALOG);
        final DialogModel model = mRig.model(ModelType.DIALOG);

        // The 6 s bound sits between the one-second start sound and the ten-second upper wait, so
        // passing it shows the recognizer started after the sound.
        long asked = System.currentTimeMillis();
        dialog.startDialog(false);
        final SpeechRecognizer first = listening();
        assertTrue(System.currentTimeMillis() - asked < 6000);
        asked = System.currentTimeMillis();
        shadowOf(first).triggerOnError(SpeechRecognizer.ERROR_SPEECH_TIMEOUT);
        // A new instance, different from first and asked to listen, shows the timeout led to a
        // restart rather than a reused recognizer.
        ClientRig.await("listening again", () -> ShadowSpeechRecognizer.getLatestSpeechRecognizer() != first
                && shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent() != null);
        assertTrue(System.currentTimeMillis() - asked < 6000);
        // The network error is raised on the newest recognizer, and this one ends the dialog.
        shadowOf(listening()).triggerOnError(SpeechRecognizer.ERROR_NETWORK);

        ClientRig.await("error tone", () -> mRig.played("Error"));
        ClientRig.await("dialog done", () -> model.getDialogContextState() == DialogModel.DialogContextState.DIALOG_CONTEXT_DONE);
        // Empty means no utterance was kept; if every flow is empty, lastFlowWithItems returns the
        // newest one.
        assertTrue(lastFlowWithItems(model).getDialogItemList().isEmpty());
    }

    /**
     * While the agent's last turn asks for a confirmation, the headset's answer is taken once:
     * the chosen caption becomes the user's turn; a second answer is refused.
     */
    @Test
    public void confirmationIsAnsweredOnce() throws Exception {
        final DialogModel model = mRig.model(ModelType.DIALOG);
        SmartEarBridge.ServiceSide headset = ((ClientAccessoryController) mRig.client.getController(
                SAgentControllerFactory.ControllerType.ACCESSORY)).getSmartEarBridge().getServiceSide();
        List<ConfirmUiDocItem> choices = Arrays.asList(
                new ConfirmUiDocItem(ConfirmResponseCommand.Positive, "Yes, send it"),
                new ConfirmUiDocItem(ConfirmResponseCommand.Negative, "No"));
        // the agent's turn asking the question, as the dialog conductor reports it
        model.onPresentationForegroundDialogTaskStart(SAgentErrorCode.NO_ERROR, new RecipeResultWithSentence.Builder()
                .appendPresentation(new ConfirmPresentation(choices, true))
                .appendDialogState(DialogState.WAIT_USER).build());
        // The model now accepts an answer to the UI document.
        assertTrue(model.isUiDocAcceptable());

        // The headset answers Positive; the caption paired with Positive becomes the user's
        // utterance.
        headset.respondToConfirmation(ConfirmResponseCommand.Positive);
        ClientRig.await("answer taken", () -> lastFlowHas(model, UserUtteranceLog.class));
        List<DialogItem> items = lastFlowWithItems(model).getCopiedDialogItemList();
        assertEquals("Yes, send it", ((UserUtteranceLog) items.get(items.size() - 1)).getUtterance());
        // Acceptance ends with the first answer.
        assertFalse(model.isUiDocAcceptable());

        headset.respondToConfirmation(ConfirmResponseCommand.Negative);
        shadowOf(Looper.getMainLooper()).idle();
        // items is the copy taken after the first answer, so an equal size means the Negative
        // answer added nothing.
        assertEquals(items.size(), lastFlowWithItems(model).getDialogItemList().size());
    }

    /** An incoming call stops a running dialog; the recognizer is let go. */
    @Test
    public void incomingCallStopsTheDialog() throws Exception {
        ClientDialogController dialog = mRig.client.getController(SAgentControllerFactory.ControllerType.DIALOG);
        final DialogModel model = mRig.model(ModelType.DIALOG);

        dialog.startDialog(false);
        final SpeechRecognizer recognizer = listening();
        // Listening puts the model in the recognizing state before the call arrives.
        assertEquals(DialogModel.DialogContextState.DIALOG_CONTEXT_RECOGNIZING, model.getDialogContextState());
        ring();
        ClientRig.await("dialog stopped", () -> model.getDialogContextState() == DialogModel.DialogContextState.DIALOG_CONTEXT_DONE);
        // The recognizer must be destroyed once the dialog stops, which is checked through its
        // shadow.
        ClientRig.await("recognizer released", () -> shadowOf(recognizer).isDestroyed());
    }

    /** An answer whose start is refused (no headset audio) ends once; a later cancel neither stops nor ends it again. */
    @Test
    public void refusedPresentationEndsOnce() {
        // A copy-on-write list keeps calls in order, whichever thread makes them.
        List<Object> calls = new CopyOnWriteArrayList<>();
        // Built directly, with a recipe result that has start time 0 and no presentation set.
        PresentationForegroundDialogTaskImpl task = new PresentationForegroundDialogTaskImpl(
                new PresentationForegroundDialogTaskParams.Builder()
                        .setContext(ClientRig.app())
                        .setLocale(Locale.US)
                        .setRecipeResult(new RecipeResult() {
                            @Override
                            public long getStartedTime() {
                                return 0;
                            }

                            @Override
                            public PresentationSet getPresentationSet() {
                                return null;
                            }
                        })
                        .setPresenter(new Presenter() {
                            @Override
                            public void startPresentation(PresentationContext context) {
                                calls.add("start");
                            }

                            @Override
                            public void stopPresentation() {
                                calls.add("stop");
                            }
                        })
                        .setDialogTaskListener(new DialogTaskListener<PresentationForegroundDialogTaskResult>() {
                            @Override
                            public void onStart(OnStartArgs args) {
                                // Setting an error code in onStart refuses the start.
                                args.setErrorCode(SAgentErrorCode.SERVICE_BLUETOOTH_HEADSET_AUDIO_DISCONNECTED);
                            }

                            @Override
                            public void onEnd(PresentationForegroundDialogTaskResult result) {
                                // Records the error code the task ended with.
                                calls.add(result.getErrorCode());
                            }
                        })
                        .build());

        task.start();
        task.cancel();
        // Only the error code is expected: no start, no stop, and a single end despite the cancel.
        assertEquals(Arrays.asList(SAgentErrorCode.SERVICE_BLUETOOTH_HEADSET_AUDIO_DISCONNECTED), calls);
    }

    /**
     * Sets the shadow telephony call state to ringing, then broadcasts the phone state change with
     * the permission its receivers require.
     */
    private static void ring() {
        shadowOf((TelephonyManager) ClientRig.app().getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_RINGING);
        ClientRig.app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED),
                Manifest.permission.READ_PHONE_STATE);
    }

    /** The service condition check brings the server's client update info and notices to the app's events. */
    @Test
    public void serviceConditionCheckReportsUpdateInfoAndNotices() throws Exception {
        ClientServiceConditionCheckController check = mRig.client.getController(
                SAgentControllerFactory.ControllerType.SERVICE_CONDITION_CHECK);

        // Each check publishes its result as a ServiceInfoEvent; update info and notices are told
        // apart by the type of the service info.
        check.checkClientUpdateInfo();
        ClientRig.await("update info", () -> mRig.events.of(ServiceInfoEvent.class).stream()
                .anyMatch(e -> e.getServiceInfo() instanceof SAgentClientUpdate));
        SAgentClientUpdate update = (SAgentClientUpdate) mRig.events.of(ServiceInfoEvent.class).stream()
                .filter(e -> e.getServiceInfo() instanceof SAgentClientUpdate).findFirst().get().getServiceInfo();
        assertTrue(update.hasUpdateInfo());
        // Update info is present, but the update is not required.
        assertFalse(update.hasRquireUpdate());

        check.checkServiceNotice();
        ClientRig.await("notice", () -> mRig.events.of(ServiceInfoEvent.class).stream()
                .anyMatch(e -> e.getServiceInfo() instanceof ServiceNotice));
    }

    /** The public TTS API speaks a text; while a call is on, the request is refused with SPEECH_START_FAILED. */
    @Test
    public void publicTtsSpeaksAText() throws Exception {
        // Created straight from the application context, not through a controller.
        SAgentTts tts = SAgentTtsFactory.createTts(ClientRig.app());

        tts.speak("Your taxi is here.");
        ClientRig.await("text spoken", () -> "Your taxi is here.".equals(spoken()));

        ring();
        // While ringing the request is refused, so the last spoken text stays the earlier one.
        tts.speak("Not now.");
        ClientRig.await("refused", () -> mRig.events.of(DialogEvent.class).stream()
                .anyMatch(e -> e.getEventType() == DialogEvent.DialogEventType.SPEECH_START_FAILED));
        assertEquals("Your taxi is here.", spoken());
    }

    /** A message whose voice data holds an action type the app does not know is spoken as its plain sentence. */
    @Test
    public void unknownVoiceActionIsSpokenAsText() throws Exception {
        ConfigModel config = mRig.model(ModelType.CONFIG);
        // An archive in use must be named before the cached voice data is replaced.
        assertNotNull(config.getUsingArchiveName());
        GsonSysResloader sysRes = new GsonSysResloader();
        // Voice data with a single key, GREETING, whose only action has type LIGHT.
        sysRes.load(new InputStreamReader(new ByteArrayInputStream(("{\"sys_res_keys\": [{\"sys_res_key\": \"GREETING\", "
                + "\"actions\": [{\"timing_id\": \"1\", \"action\": {\"type\": \"LIGHT\", \"text\": {\"data\": \"on\"}}}]}]}").getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8));
        // The loaded data replaces the config model's cached voice data.
        config.setCashedSysResData(sysRes);
        // The player is built with the conductor's text-to-speech and Bluetooth managers, read by
        // reflection from the factory's static instance, which the rig must already have created.
        Object conductor = ReflectionHelpers.getStaticField(DialogConductorFactory.class, "sInstance");
        SpeechPresentationPlayer player = new SpeechPresentationPlayer(ClientRig.app(), config,
                ReflectionHelpers.getField(conductor, "mTextToSpeechExManager"), ReflectionHelpers.getField(conductor, "mBtManager"));
        // An empty callback, since only the spoken text is checked.
        player.setSpeakMessageCallbacks(() -> { });
        SpeechPresentationMessage message = new SpeechPresentationMessage("Good morning.");
        // The key matches the GREETING entry, so the player finds that entry and its action.
        message.setMessageKey(MessageKey.builder("GREETING").build());

        // No wait follows: the text is expected to reach TextToSpeech within this call.
        player.speakSimplePresenterMessage(Locale.US, message, "u1", null);
        assertEquals("Good morning.", spoken());
    }

    /** Waits until the app listens to the platform speech recognizer. */
    private static SpeechRecognizer listening() throws Exception {
        // A recorded intent means the recognizer was asked to listen; having been created is not
        // enough.
        ClientRig.await("recognizer listening", () -> ShadowSpeechRecognizer.getLatestSpeechRecognizer() != null
                && shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent() != null);
        return ShadowSpeechRecognizer.getLatestSpeechRecognizer();
    }

    /** The last text the app gave the platform text-to-speech. */
    private static String spoken() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Null until a TextToSpeech instance exists, which lets await keep polling.
        return tts == null ? null : shadowOf(tts).getLastSpokenText();
    }

    /**
     * Walks the flows from newest to oldest and returns the first with items; if none has items it
     * returns the newest flow, and an empty history throws.
     */
    private static DialogFlow lastFlowWithItems(DialogModel model) {
        List<DialogFlow> flows = model.getDialogFlowHistory();
        for (int i = flows.size() - 1; i >= 0; i--) {
            if (!flows.get(i).getDialogItemList().isEmpty()) {
                return flows.get(i);
            }
        }
        return flows.get(flows.size() - 1);
    }

    /**
     * Matches items by isInstance, so subclasses of the given type count.
     */
    private static boolean lastFlowHas(DialogModel model, Class<?> type) {
        for (DialogItem item : lastFlowWithItems(model).getCopiedDialogItemList()) {
            if (type.isInstance(item)) {
                return true;
            }
        }
        return false;
    }
}
