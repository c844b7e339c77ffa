package jp.co.draratro.agent.client.model.logger;

/**
 * An utterance which the {@link UtteranceLogger} can write.
 */
public interface UtteranceLog {
}
