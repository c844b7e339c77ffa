package jp.co.draratro.agent.client.model.common;

import com.draratro.csx.sagent.util.common.SAgentErrorCode;

/**
 * Called by a {@link PresenterItem} when its presentation is done.
 */
public interface PresenterItemListener {

    /**
     * @param errorCode result of the presentation
     */
    void onCompletedPresentation(SAgentErrorCode errorCode);
}
