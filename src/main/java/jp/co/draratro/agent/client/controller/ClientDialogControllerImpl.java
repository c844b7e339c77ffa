/*
 * Routes dialog requests to the DialogConductorManager, using the dialog and OOBE models taken
 * from the provider at construction. Starting a dialog records the OOBE flag in the OOBE model
 * before the conductor starts, so the started dialog can see the current value. Stopping asks the
 * conductor to stop and then informs the dialog model. Sentences, UI documents, speak requests,
 * events and cancels go straight to the conductor. Null checks on arguments are done here only
 * where Preconditions is called.
 */
package jp.co.draratro.agent.client.controller;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.client.api.dialog_param.DialogParam;
import com.draratro.csx.sagent.client.api.speech_message.SpeechMessage;
import com.draratro.csx.sagent.recipe.common.api.event.Event;
import com.draratro.csx.sagent.recipe.common.uidoc.UiDoc;

import java.util.List;

import jp.co.draratro.agent.client.model.ModelProvider;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.dialog.DialogModel;
import jp.co.draratro.agent.client.model.dialog.dialog_conduct.DialogConductorManager;
import jp.co.draratro.agent.client.model.media_player.SpeakParam;
import jp.co.draratro.agent.client.model.oobe.OobeModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientDialogControllerImpl implements ClientDialogController {
    private final Logger mLogger = LoggerFactory.getLogger(ClientDialogControllerImpl.class);

    private DialogConductorManager mDialogConductorManager;

    private DialogModel mDialogModel;

    private OobeModel mOobeModel;

    public ClientDialogControllerImpl(final DialogConductorManager dialogConductorManager,
                                      final ModelProvider modelProvider) {
        Preconditions.checkNotNull(dialogConductorManager);
        Preconditions.checkNotNull(modelProvider);
        mDialogConductorManager = dialogConductorManager;
        // Both casts require the provider to return the matching model types, otherwise
        // construction throws ClassCastException.
        mDialogModel = (DialogModel) modelProvider.getModel(ModelType.DIALOG);
        mOobeModel = (OobeModel) modelProvider.getModel(ModelType.OOBE);
    }

    @Override
    public void putSentence(final String sentence, final DialogParam dialogParam) {
        Preconditions.checkNotNull(sentence);
        // The dialog parameter must be non-null, but only the sentence is handed to the conductor.
        Preconditions.checkNotNull(dialogParam);
        mDialogConductorManager.putSentence(sentence);
    }

    @Override
    public void putUiDoc(final UiDoc uiDoc) {
        Preconditions.checkNotNull(uiDoc);
        mDialogConductorManager.putUiDoc(uiDoc);
    }

    @Override
    public void startDialog(final boolean isOobe) {
        mLogger.debug("startDialog() {}", isOobe);
        // Runs before start() so the OOBE flag is already in place when the conductor begins.
        mOobeModel.setOobe(isOobe);
        mDialogConductorManager.start();
    }

    @Override
    public void startTextToSpeech(final String response, final int playtimeSec) {
        // No-op in this implementation.
    }

    @Override
    public void startTextToSpeechSilence(final long durationMillis) {
        // No-op in this implementation.
    }

    @Override
    public void startTextToSpeechMessages(final List<SpeechMessage> speechMessages, final int playtimeSec) {
        // No-op in this implementation.
    }

    @Override
    public void startSpeak(final SpeakParam speakParam, final boolean isOobe) {
        Preconditions.checkNotNull(speakParam);
        mDialogConductorManager.startSpeak(speakParam, isOobe);
    }

    @Override
    public void stopDialog(final boolean terminateHttpClient) {
        // The conductor is stopped first, and the dialog model is told about the stopped task only
        // afterwards.
        mDialogConductorManager.stop();
        mDialogModel.onStopDialogTask();
    }

    @Override
    public void cancelDialog(final boolean isOobe) {
        // The OOBE flag goes to the conductor with the cancel; unlike startDialog, the OOBE model
        // is not updated here.
        mDialogConductorManager.cancel(isOobe);
    }

    @Override
    public void startEvent(final Event event) {
        mDialogConductorManager.startEvent(event);
    }
}
