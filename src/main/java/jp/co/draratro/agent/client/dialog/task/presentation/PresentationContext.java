package jp.co.draratro.agent.client.dialog.task.presentation;

import com.draratro.csx.sagent.util.common.SAgentErrorCode;

import java.util.Locale;

/** Interface declaring context of presentation */
public interface PresentationContext {
    /**
     * Gets Locale for presentation.
     *
     * @return Locale for presentation
     */
    Locale getLocale();

    /**
     * Gets PresentationSet for presentation.
     *
     * @return PresentationSet for presentation
     */
    PresentationSet getPresentationSet();

    /**
     * Ends presentation. After this API is called, onEnd() of PresentationForegroundDialogTask's
     * listener will be called.
     * <p>
     * Even if the app calls this API after having called
     * PresentationForegroundDialogTask#cancel(), presentation is not ended.
     *
     * @param errorCode error code
     */
    void endPresentation(SAgentErrorCode errorCode);

}
