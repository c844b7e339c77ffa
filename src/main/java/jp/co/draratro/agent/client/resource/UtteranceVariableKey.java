/*
 * Root type for placeholder variable keys; enum constants supply name() automatically.
 */
package jp.co.draratro.agent.client.resource;

/**
 * 置換変数のenumが継承すべきインターフェース
 */
public interface UtteranceVariableKey {

    String name();

}
