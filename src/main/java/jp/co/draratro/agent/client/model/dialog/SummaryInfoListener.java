package jp.co.draratro.agent.client.model.dialog;

/**
 * Listener of the summary info presentation state.
 */
public interface SummaryInfoListener {

    /**
     * Called when the summary info presentation starts or ends.
     * @param running true while the summary info is presented
     */
    void onSummaryInfoStateChanged(boolean running);
}
