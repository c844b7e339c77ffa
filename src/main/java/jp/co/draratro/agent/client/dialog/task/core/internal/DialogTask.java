package jp.co.draratro.agent.client.dialog.task.core.internal;

/**
 * DialogTask.
 */
public interface DialogTask {
    /**
     * Start DialogTask.
     */
    void start();

    /**
     * Cancel DialogTask.
     */
    void cancel();
}
