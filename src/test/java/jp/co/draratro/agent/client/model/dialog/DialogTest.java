package jp.co.draratro.agent.client.model.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;

import com.draratro.csx.sagent.client.api.dialog_param.DialogParam;

import java.util.ArrayList;
import java.util.Arrays;

import java.util.List;

import jp.co.draratro.agent.client.ClientRig;
import jp.co.draratro.agent.client.DialogRig;
import jp.co.draratro.agent.client.controller.ClientDialogController;
import jp.co.draratro.agent.client.controller.SAgentControllerFactory;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.history.DialogFlow;
import jp.co.draratro.agent.client.model.history.item.DialogItem;
import jp.co.draratro.agent.client.model.history.item.SystemDialogItem;
import jp.co.draratro.agent.client.model.logger.UserUtteranceLog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class DialogTest {

    private DialogRig mRig;

    @Before
    public void setUp() throws Exception {
        mRig = new DialogRig().start();
    }

    @After
    public void tearDown() {
        mRig.close();
    }

    /** J3: a typed sentence goes to the recipe without recognition; the answer is spoken and kept in the history. */
    @Test
    public void typedSentenceIsAnswered() throws Exception {
        ClientDialogController dialog = mRig.client.getController(SAgentControllerFactory.ControllerType.DIALOG);
        final DialogModel model = mRig.model(ModelType.DIALOG);

        dialog.putSentence("paint the fence", new DialogParam());
        ClientRig.await("answer in the history", () -> lastFlowHas(model, SystemDialogItem.class));
        List<DialogItem> items = lastFlowWithItems(model).getCopiedDialogItemList();
        assertEquals("paint the fence", ((UserUtteranceLog) items.get(0)).getUtterance());
        ClientRig.await("answer spoken", () -> spoken() != null);
        assertEquals("Sorry, I cannot help with that.", spoken());
    }

    /** J2: push-to-talk: the recognised words go to the recipe; the answer is spoken and kept with them. */
    @Test
    public void spokenQuestionIsAnswered() throws Exception {
        ClientDialogController dialog = mRig.client.getController(SAgentControllerFactory.ControllerType.DIALOG);
        final DialogModel model = mRig.model(ModelType.DIALOG);

        dialog.startDialog(false);
        SpeechRecognizer recognizer = listening();
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("tell me a joke")));
        results.putFloatArray(SpeechRecognizer.CONFIDENCE_SCORES, new float[] {0.9f});
        shadowOf(recognizer).triggerOnResults(results);

        ClientRig.await("answer spoken", () -> "Sorry, I cannot help with that.".equals(spoken()));
        ClientRig.await("dialog done", () -> model.getDialogContextState() == DialogModel.DialogContextState.DIALOG_CONTEXT_DONE);
        List<DialogItem> items = lastFlowWithItems(model).getCopiedDialogItemList();
        assertEquals("tell me a joke", ((UserUtteranceLog) items.get(0)).getUtterance());
        assertTrue(items.get(items.size() - 1) instanceof SystemDialogItem);
        assertTrue(mRig.events.of(DialogEvent.class).stream().anyMatch(e -> e.getEventType()
                == DialogEvent.DialogEventType.SPEECH_RECOGNITION_FOREGROUND_DIALOG_TASK_END));
    }

    /**
     * J2, error paths: a recognition that hears no speech is started again; one that fails on the
     * network ends the dialog with the error tone and nothing sent to the recipe.
     */
    @Test
    public void recognitionErrorsRetryOrEndTheDialog() throws Exception {
        ClientDialogController dialog = mRig.client.getController(SAgentControllerFactory.ControllerType.DIALOG);
        final DialogModel model = mRig.model(ModelType.DIALOG);

        dialog.startDialog(false);
        final SpeechRecognizer first = listening();
        shadowOf(first).triggerOnError(SpeechRecognizer.ERROR_SPEECH_TIMEOUT);
        ClientRig.await("listening again", () -> ShadowSpeechRecognizer.getLatestSpeechRecognizer() != first
                && shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent() != null);
        shadowOf(listening()).triggerOnError(SpeechRecognizer.ERROR_NETWORK);

        ClientRig.await("error tone", () -> mRig.played("Error"));
        ClientRig.await("dialog done", () -> model.getDialogContextState() == DialogModel.DialogContextState.DIALOG_CONTEXT_DONE);
        assertTrue(lastFlowWithItems(model).getDialogItemList().isEmpty());
    }

    /** Waits until the app listens to the platform speech recognizer. */
    private static SpeechRecognizer listening() throws Exception {
        ClientRig.await("recognizer listening", () -> ShadowSpeechRecognizer.getLatestSpeechRecognizer() != null
                && shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent() != null);
        return ShadowSpeechRecognizer.getLatestSpeechRecognizer();
    }

    /** The last text the app gave the platform text-to-speech. */
    private static String spoken() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        return tts == null ? null : shadowOf(tts).getLastSpokenText();
    }

    private static DialogFlow lastFlowWithItems(DialogModel model) {
        List<DialogFlow> flows = model.getDialogFlowHistory();
        for (int i = flows.size() - 1; i >= 0; i--) {
            if (!flows.get(i).getDialogItemList().isEmpty()) {
                return flows.get(i);
            }
        }
        return flows.get(flows.size() - 1);
    }

    private static boolean lastFlowHas(DialogModel model, Class<?> type) {
        for (DialogItem item : lastFlowWithItems(model).getCopiedDialogItemList()) {
            if (type.isInstance(item)) {
                return true;
            }
        }
        return false;
    }
}
