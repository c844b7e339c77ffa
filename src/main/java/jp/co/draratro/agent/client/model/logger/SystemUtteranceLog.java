/*
 * Describes a logged system utterance by its error code and presentation set, which
 * UtteranceLogger reads to build the text of its system lines.
 */
package jp.co.draratro.agent.client.model.logger;

import android.support.annotation.NonNull;

import com.draratro.csx.sagent.util.common.SAgentErrorCode;

import jp.co.draratro.agent.client.dialog.task.presentation.PresentationSet;

public interface SystemUtteranceLog extends UtteranceLog {
    /**
     * @return 発話に紐づく{@link SAgentErrorCode}
     */
    public SAgentErrorCode getErrorCode();

    /**
     * @return 発話に紐づく{@link PresentationSet}
     */
    @NonNull
    public PresentationSet getPresentationSet();
}
