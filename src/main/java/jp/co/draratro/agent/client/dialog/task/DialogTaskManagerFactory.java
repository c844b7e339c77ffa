package jp.co.draratro.agent.client.dialog.task;

import jp.co.draratro.agent.client.dialog.task.impl.DialogTaskManagerImpl;

/**
 * Factory of {@link DialogTaskManager}.
 */
public final class DialogTaskManagerFactory {
    /**
     * Constructor.
     */
    private DialogTaskManagerFactory() {
    }

    /**
     * Create {@link DialogTaskManager}.
     * @return DialogTaskManager
     */
    public static DialogTaskManager createDialogTaskManager() {
        // Each call builds a new manager that starts its own handler thread and pool, so close it
        // when done.
        return new DialogTaskManagerImpl();
    }
}
