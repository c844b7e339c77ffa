/*
 * Turns each public speak call into a SpeakParam and passes it to the dialog controller, which is
 * fetched once in the constructor and shared by every method. Overloads without the abort flag
 * forward with false, so those speeches are not cancelled by user input or by opening the client.
 * Plain strings are spoken through a fixed direct-speak utterance key that carries the text as a
 * variable. The deprecated methods only forward: the listener variant drops its listener, and
 * shutdown calls stop.
 */
package jp.co.draratro.agent.client.publicapi.tts;

import android.content.Context;

import com.google.common.base.Preconditions;

import java.util.Map;

import jp.co.draratro.agent.client.apps.ApplicationController;
import jp.co.draratro.agent.client.controller.ClientDialogController;
import jp.co.draratro.agent.client.controller.SAgentControllerFactory;
import jp.co.draratro.agent.client.model.media_player.SpeakParam;
import jp.co.draratro.agent.client.resource.SAgentTtsUtteranceKey;
import jp.co.draratro.agent.client.resource.SAgentUtteranceVariableKey;
import jp.co.draratro.agent.client.resource.UtteranceKey;
import jp.co.draratro.agent.client.resource.UtteranceVariableKey;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The implementation of SAgentTts.
 */
public final class SAgentTtsImpl implements SAgentTts {

  private final Logger mLogger = LoggerFactory.getLogger(getClass().getSimpleName());

  private final ClientDialogController mClientDialogController;


  /**
   * ctor.
   *
   * @param context s-agent implementation needs context
   * @param applicationController ApplicationController
   */
  public SAgentTtsImpl(Context context, ApplicationController applicationController) {
    // These checks run before any logging, so a null argument throws NullPointerException before
    // the enter line is logged.
    Preconditions.checkNotNull(context);
    Preconditions.checkNotNull(applicationController);

    mLogger.debug("<{}>ctor() enter", Thread.currentThread().getId());
    // A ClassCastException is thrown here if the controller registered for DIALOG is not a
    // ClientDialogController.
    mClientDialogController = (ClientDialogController) applicationController.getController(SAgentControllerFactory.ControllerType.DIALOG);
    mLogger.debug("<{}>ctor() leave", Thread.currentThread().getId());
  }

  @Override
  public void speak(String str, TtsListener ttsListener) {
    // The listener is never stored or called, so onFinish is never triggered from this class.
    this.speak(str);
  }

  @Override
  public void shutdown() {
    this.stop();
  }

  @Override
  public void speak(String str) {
    // False means this speech is not cancelled when the user types elsewhere or opens the client.
    this.speak(str, false);
  }

  @Override
  public void speak(String str, boolean abortAtInputOrOpeningApp) {
    mLogger.debug("<{}>speak({},{}) enter", Thread.currentThread().getId(), str, abortAtInputOrOpeningApp);
    // The raw text becomes the ANYTHING_VARIABLE value of a fixed utterance key, so plain strings
    // take the same path as keyed utterances.
    SpeakParam param = new SpeakParam.Builder(SAgentTtsUtteranceKey.DIALOG_TTS_DIRECT_SPEAK)
        .appendVariables(SAgentUtteranceVariableKey.ANYTHING_VARIABLE, str)
        .build();
    mClientDialogController.startSpeak(param, abortAtInputOrOpeningApp);
    mLogger.debug("<{}>speak() leave", Thread.currentThread().getId());
  }
  
  @Override
  public void speak(UtteranceKey utteranceKey) {
    this.speak(utteranceKey, false);
  }
  
  @Override
  public void speak(UtteranceKey utteranceKey, boolean abortAtInputOrOpeningApp) {
    mLogger.debug("<{}>speak({},{}) enter", Thread.currentThread().getId(), utteranceKey, abortAtInputOrOpeningApp);
    SpeakParam param = new SpeakParam.Builder(utteranceKey).build();
    mClientDialogController.startSpeak(param, abortAtInputOrOpeningApp);
    mLogger.debug("<{}>speak() leave", Thread.currentThread().getId());
  }
  
  @Override
  public void speak(UtteranceKey utteranceKey, Map<UtteranceVariableKey, String> variables) {
    this.speak(utteranceKey, variables, false);
  }
  
  @Override
  public void speak(UtteranceKey utteranceKey, Map<UtteranceVariableKey, String> variables, boolean abortAtInputOrOpeningApp) {
    mLogger.debug("<{}>speak({},{},{}) enter", Thread.currentThread().getId(), utteranceKey, variables, abortAtInputOrOpeningApp);
    SpeakParam.Builder builder = new SpeakParam.Builder(utteranceKey);
    // Each map entry becomes one appended variable. An empty map builds a param with no variables,
    // and a null map throws NullPointerException here.
    for (UtteranceVariableKey key : variables.keySet()) {
      builder.appendVariables(key, variables.get(key));
    }
    mClientDialogController.startSpeak(builder.build(), abortAtInputOrOpeningApp);
    mLogger.debug("<{}>speak() leave", Thread.currentThread().getId());    
  }

  @Override
  public void stop() {
    mLogger.debug("<{}>stop() enter", Thread.currentThread().getId());
    // Stopping cancels the dialog through the same controller that startSpeak used.
    mClientDialogController.cancelDialog(false);
    mLogger.debug("<{}>stop() leave", Thread.currentThread().getId());
  }
}
