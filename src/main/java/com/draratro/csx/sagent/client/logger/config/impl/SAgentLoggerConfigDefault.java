package com.draratro.csx.sagent.client.logger.config.impl;

import com.draratro.csx.sagent.client.logger.config.SAgentLoggerConfig;

/**
 * <p>
 * This class is default logger configuration class. If original configuration class could not be loaded, This
 * configuration used instead.
 * </p>
 */
public class SAgentLoggerConfigDefault implements SAgentLoggerConfig {

    /**
     * This constant is tag name.
     */
    private static final String TAG = "sagent";

    /**
     * return tag name. If original logger configuration class could not be loaded, This tag name used instead.<br>
     * Tag name is always "sagent".
     */
    @Override
    public String getTag(String className) {
        // className is ignored, so every logger shares the tag "sagent".
        return TAG;
    }

    /**
     * Always returns {@code true}.
     */
    @Override
    public boolean isDebuggable() {
        // Returning true makes SAgentLogger enable every level whenever this default is in use.
        return true;
    }
}
