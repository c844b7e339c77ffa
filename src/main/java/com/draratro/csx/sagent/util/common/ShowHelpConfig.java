/*
 * Wraps a map from string keys to error counts and answers lookups on it; a null map or key fails
 * with NullPointerException from Guava's checkNotNull.
 */
package com.draratro.csx.sagent.util.common;

import static com.google.common.base.Preconditions.checkNotNull;

import com.draratro.csx.sagent.common.util.common.Transportable;
import com.draratro.csx.sagent.fw.common.ValueObject;

import java.util.Map;

public class ShowHelpConfig extends ValueObject implements Transportable {
    private final Map<String, Integer> mHelpErrorCountMap;

    public ShowHelpConfig(final Map<String, Integer> errorCountMap) {
        super();
        // The reference is kept rather than copied, so later changes to the caller's map show up
        // here.
        mHelpErrorCountMap = checkNotNull(errorCountMap);
    }

    public boolean hasErrorCount(final String key) {
        checkNotNull(key);
        return mHelpErrorCountMap.containsKey(key);
    }

    /**
     * Returns -1 for an absent key, which lets callers tell a missing entry from a stored 0.
     */
    public int getErrorCount(final String key) {
        checkNotNull(key);
        if (!hasErrorCount(key)) {
            return -1;
        }
        return mHelpErrorCountMap.get(key);
    }
}
