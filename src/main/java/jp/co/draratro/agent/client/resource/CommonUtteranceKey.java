package jp.co.draratro.agent.client.resource;

/**
 * マーカーインターフェース。
 */
public interface CommonUtteranceKey extends UtteranceKey {
}
