package com.draratro.csx.sagent.speech_recognizer_ex.google;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.util.common.ResponseComplexity;

import java.util.HashMap;
import java.util.Map;

/**
 * Partial-result timeouts in ms, keyed by response complexity; instances are mutable and one
 * instance may be shared by several locales.
 */
public class PartialResultsTimeoutSetting {

    private Map<ResponseComplexity, Long> mPartialResultsTimeoutMap = new HashMap<ResponseComplexity, Long>();

    /**
     * Partial results timeout setting constructor<br>
     * Specifies partial result timeout value in ms of each response complexity
     *
     * @param complex is partial result timeout value of response complexity COMPLEX
     * @param normal  is partial result timeout value of response complexity NORMAL
     * @param simple  is partial result timeout value of response complexity SIMPLE
     */
    public PartialResultsTimeoutSetting(long complex, long normal, long simple) {
        mPartialResultsTimeoutMap.put(ResponseComplexity.COMPLEX, complex);
        mPartialResultsTimeoutMap.put(ResponseComplexity.NORMAL, normal);
        mPartialResultsTimeoutMap.put(ResponseComplexity.SIMPLE, simple);
    }

    /**
     * Get partial results timeout value of specified response complexity
     *
     * @param responseComplexity setting value based on response complexity
     * @return partial callback timeout value in ms
     */
    public long getPartialResultsTimeoutValue(ResponseComplexity responseComplexity) {
        // Unboxing throws NullPointerException for null or for any complexity without an entry;
        // the constructor fills only COMPLEX, NORMAL and SIMPLE.
        return mPartialResultsTimeoutMap.get(responseComplexity);
    }

    /**
     * Set partial results timeout value of specified response complexity
     *
     * @param responseComplexity setting value based on response complexity
     * @param value              partial callback timeout value in ms
     */
    public void setPartialResultsTimeoutValue(ResponseComplexity responseComplexity, long value) {
        Preconditions.checkNotNull(responseComplexity);
        // Changes the value for every holder of this instance, not only for one locale.
        mPartialResultsTimeoutMap.put(responseComplexity, value);
    }
}
