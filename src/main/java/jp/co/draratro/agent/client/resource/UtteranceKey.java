/*
 * Root type for utterance keys; enum constants supply name() automatically.
 */
package jp.co.draratro.agent.client.resource;

/**
 * 発言集のenumが継承すべきインターフェース
 */
public interface UtteranceKey {

    String name();

}
