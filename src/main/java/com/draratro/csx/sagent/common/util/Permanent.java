package com.draratro.csx.sagent.common.util;

/**
 * Marker for types whose state is kept in persistent storage (preferences, JSON settings).
 */
public interface Permanent {
}
