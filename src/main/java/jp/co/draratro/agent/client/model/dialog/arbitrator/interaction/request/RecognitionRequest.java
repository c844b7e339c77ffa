/*
 * Carries the response complexity for starting speech recognition; because the constructor rejects
 * null, getResponseComplexity never returns null.
 */
package jp.co.draratro.agent.client.model.dialog.arbitrator.interaction.request;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.util.common.ResponseComplexity;

/**
 * Request object for recognition start.
 */
public class RecognitionRequest extends InteractionRequest {

    private ResponseComplexity mResponseComplexity;

    /**
     * Constructor.
     *
     * @param responseComplexity complexity of response
     */
    public RecognitionRequest(ResponseComplexity responseComplexity) {
        // checkNotNull throws NullPointerException on null and otherwise returns its argument, so
        // a bad request fails at construction.
        mResponseComplexity = Preconditions.checkNotNull(responseComplexity);
    }

    public ResponseComplexity getResponseComplexity() {
        return mResponseComplexity;
    }
}
