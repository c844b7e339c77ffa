package jp.co.draratro.agent.client.controller;

import com.draratro.csx.sagent.client.api.dialog_param.DialogParam;
import com.draratro.csx.sagent.client.api.speech_message.SpeechMessage;
import com.draratro.csx.sagent.recipe.common.api.event.Event;
import com.draratro.csx.sagent.recipe.common.uidoc.UiDoc;

import java.util.List;

import jp.co.draratro.agent.client.model.media_player.SpeakParam;

/**
 * Class for operate to dialog.
 */
public interface ClientDialogController extends SAgentController {
    /**
     * Put dialog type string(raw string).
     *
     * @param sentence String of user speech.
     * @param dialogParam Dialog parameter
     */
    void putSentence(String sentence, DialogParam dialogParam);

    /**
     * Put uidoc(task result).
     *
     * @param uiDoc UiDoc that is task result.
     */
    void putUiDoc(UiDoc uiDoc);

    /**
     * Start dialog.
     *
     * @param isOobe Value of oobe.
     */
    void startDialog(boolean isOobe);

    /**
     * Start speak narration.
     *
     * @param speakParam Speak parameter.
     * @param isOobe Oobe flag.
     */
    void startSpeak(SpeakParam speakParam, boolean isOobe);

    /**
     * Start TextToSpeech.
     *
     * @param response   response result string for TTS.
     * @param playtimeSec maximum playtime time (sec)
     */
    void startTextToSpeech(String response, int playtimeSec);

    /**
     * Start TextToSpeech.
     *
     * @param speechMessages   speech message list for TTS.
     * @param playtimeSec maximum playtime time (sec)
     */
    void startTextToSpeechMessages(List<SpeechMessage> speechMessages, int playtimeSec);

    /**
     * Start TextToSpeech with text is silence.
     *
     * @param durationMillis maximum playtime time (milli second)
     */
    void startTextToSpeechSilence(long durationMillis);

    /**
     * Issue an Event task.
     *
     * @param event User triggered Event. Must NOT be null.
     */
    void startEvent(Event event);

    /**
     * Stop dialog.
     *
     * @param terminateHttpClient terminate HTTP client request
     */
    void stopDialog(boolean terminateHttpClient);

    /**
     * Cancel dialog.
     *
     * @param isOobe Value of oobe.
     */
    void cancelDialog(boolean isOobe);
}
