package jp.co.draratro.agent.client.publicapi.tts;

import java.util.Map;

import jp.co.draratro.agent.client.resource.UtteranceKey;
import jp.co.draratro.agent.client.resource.UtteranceVariableKey;

/**
 * The interface to tts of s-agent
 */
public interface SAgentTts {

  /**
   * Interface definition for a callback to be invoked when a speech finish.
   * @deprecated
   * when you use {@link SAgentTts#speak(UtteranceKey)},
   * you should not use this callback. Because you can't stop s-agent once AiAgent starts to speak.
   */
  @Deprecated
  interface TtsListener {
    /**
     * SAgentTtsImpl does not pass this listener on from speak(String, TtsListener), so onFinish is
     * not called by that implementation. Callers should not wait on it to learn that speech has
     * ended.
     */
    void onFinish();
  }

  /**
   * Have AiAgent speak specified string.
   * When you use speak method of this interface, UI of s-agent will stop during the speech.
   * It means you can't stop AiAgent to speak when you use this speak method.
   * @param str the string you want AiAgent to speak.
   */
  void speak(String str);
  
  /**
   * Have AiAgent speak specified string.
   * @param str the string you want AiAgent to speak.
   * @param abortAtInputOrOpeningApp When it is true, the speech will be canceled when 
   *                                 user wants to open s client or user input something with other applications.
   *                                 When it is false, the speech won't be canceled when user wants to open s client
   *                                 or user input something with other applications.
   */
  void speak(String str, boolean abortAtInputOrOpeningApp);
  
  /**
   * Have AiAgent speak specified utterance.
   * When you use speak method of this interface, UI of s-agent will stop during the speech.
   * It means you can't stop AiAgent to speak when you use this speak method.
   * @param utteranceKey the utterance you want AiAgent to speak
   */
  void speak(UtteranceKey utteranceKey);
  
   /**
   * Have AiAgent speak specified utterance.
   * @param utteranceKey the utterance you want AiAgent to speak
   * @param abortAtInputOrOpeningApp When it is true, the speech will be canceled when 
   *                                 user wants to open s client or user input something with other applications.
   *                                 When it is false, the speech won't be canceled when user wants to open s client
   *                                 or user input something with other applications.
   */
  void speak(UtteranceKey utteranceKey, boolean abortAtInputOrOpeningApp);
  
  /**
   * Have AiAgent speak specified utterance with variables.
   * When you use speak method of this interface, UI of s-agent will stop during the speech.
   * It means you can't stop AiAgent to speak when you use this speak method.
   * @param utteranceKey the utterance you want AiAgent to speak
   * @param variables The map of variableKey and value. The variableKey must be one of the UtteranceVariableKey that have inherited the variables by the utteranceKey
   */
  void speak(UtteranceKey utteranceKey, Map<UtteranceVariableKey, String> variables);
  
  /**
   * Have AiAgent speak specified utterance with variables.
   * @param utteranceKey the utterance you want AiAgent to speak
   * @param variables The map of variableKey and value. The variableKey must be one of the UtteranceVariableKey that have inherited the variables by the utteranceKey
   * @param abortAtInputOrOpeningApp When it is true, the speech will be canceled when 
   *                                 user wants to open s client or user input something with other applications.
   *                                 When it is false, the speech won't be canceled when user wants to open s client
   *                                 or user input something with other applications.
   */
  void speak(UtteranceKey utteranceKey, Map<UtteranceVariableKey, String> variables, boolean abortAtInputOrOpeningApp);
  
  /**
   * Have AiAgent speak specified string.
   * @deprecated
   * when you use {@link SAgentTts#speak(UtteranceKey)},
   * you should not use this method. Because you can't stop TTS.
   * @param str the message you want AiAgent to speak.
   * @param ttsListener the callback to be invoked when the speech finish.
   */
  @Deprecated
  void speak(String str, TtsListener ttsListener);

  /**
   * Stop the TTS of AiAgent.
   */
  void stop();

  /**
   * Free up all resources held by TTS.
   * @deprecated
   * Because you can't stop AiAgent during tts speaking, you can't release this instance.
   * So only this method acts like stop().
   * You can use stop() instead of this method.
   */
  @Deprecated
  void shutdown();
}
