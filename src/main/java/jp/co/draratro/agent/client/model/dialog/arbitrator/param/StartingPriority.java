package jp.co.draratro.agent.client.model.dialog.arbitrator.param;

/**
 * How an interaction starts while another one is running.
 */
public enum StartingPriority {
    /** queued after the current one. */
    NORMAL,
    /** cancels the current one and starts. */
    FORCE_START
}
