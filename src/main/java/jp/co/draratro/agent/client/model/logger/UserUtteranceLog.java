package jp.co.draratro.agent.client.model.logger;

/**
 * A user utterance as seen by the utterance log.
 */
public interface UserUtteranceLog extends UtteranceLog {
    /**
     * @return the words of the user
     */
    String getUtterance();
}
