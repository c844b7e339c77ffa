/*
 * Static entry point that wraps built parameters in the concrete presentation task and returns it
 * as the public interface type.
 */
package jp.co.draratro.agent.client.dialog.task.presentation;

import jp.co.draratro.agent.client.dialog.task.presentation.impl.PresentationForegroundDialogTaskImpl;

/** Factory of PresentationForegroundDialogTask */
public final class PresentationForegroundDialogTaskFactory {

    /**
     * Private so that the class serves only through its static method.
     */
    private PresentationForegroundDialogTaskFactory() {
    }

    /**
     * Create a PresentationForegroundDialogTask
     *
     * @param params PresentationForegroundDialogTaskParams
     * @return PresentationForegroundDialogTask
     */
    public static PresentationForegroundDialogTask createDialogTask(
            final PresentationForegroundDialogTaskParams params) {
        // No checks are made here; the non-null guarantees on the params come from the Builder's
        // build().
        return new PresentationForegroundDialogTaskImpl(params);
    }
}
