package jp.co.draratro.agent.client.model.logger;

/**
 * Receives the text read by {@link UtteranceLogger#readLog}.
 */
public interface UtteranceLoggerListener {
    /**
     * @param logInfo the read log text
     */
    void onLogReadEndNotify(String logInfo);
}
