/*
 * Server-side timing keys. Each reports isForServer true, so getLogText writes them without a
 * thread id and keeps them in server mode.
 */
package com.draratro.csx.sagent.util.common;

public enum TransitTimeServerKey implements TransitTimeKey {
	S_REQUEST_RECEIVED,
	S_RECIPE_PROCESS_START,
	S_RECIPE_PROCESS_END,
    S_UTTERANCE_ANALYZE_START,
    S_UTTERANCE_ANALYZE_END,
	S_SERVER_PROCESS_END;

    @Override
    public String getKeyName() {
        return name();
    }

    @Override
    public boolean isForServer() {
        return true;
    }
}
