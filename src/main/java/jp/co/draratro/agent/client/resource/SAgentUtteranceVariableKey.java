/*
 * Declares placeholder variable keys whose names appear in braces in utterance text.
 */
package jp.co.draratro.agent.client.resource;

/**
 * 置換変数のenum
 */
public enum SAgentUtteranceVariableKey implements UtteranceVariableKey {

    ANYTHING_VARIABLE

}
