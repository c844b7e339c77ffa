package com.draratro.csx.sagent.client.logger.config;

/**
 * <p>
 * This interface is for logger configuration class interface.
 * </p>
 */
public interface SAgentLoggerConfig {

    /**
     * Get tag name of debug log.
     *
     * @return TAG name
     */
    String getTag(String className);

    /**
     * Check whether all log levels are enabled regardless of the underlying logger.
     *
     * @return {@code true} enable, <br>
     *         {@code false} disable
     */
    boolean isDebuggable();
}
