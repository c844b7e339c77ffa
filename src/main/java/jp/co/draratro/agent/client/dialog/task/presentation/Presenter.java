package jp.co.draratro.agent.client.dialog.task.presentation;

/**
 * Interface of Presenter to execute presentation.
 * <p>
 * After PresentationForegroundDialogTask#start() is called, the task will start presentation
 * execution.
 */
public interface Presenter {
    /**
     * Starts presentation. Following information are given as presentation context.
     *
     * <pre>
     * Locale
     * PresentationSet
     * </pre>
     *
     * @param context presentation context
     */
    void startPresentation(PresentationContext context);

    /** Stops presentation */
    void stopPresentation();
}
