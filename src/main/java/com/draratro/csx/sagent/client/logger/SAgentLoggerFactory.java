package com.draratro.csx.sagent.client.logger;

import com.draratro.csx.sagent.client.logger.config.SAgentLoggerConfig;
import com.draratro.csx.sagent.client.logger.config.impl.SAgentLoggerConfigDefault;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.slf4j.ILoggerFactory;
import org.slf4j.Logger;

/**
 * The factory class to create instance of {@code Logger} class for SAgent.<br>
 *
 */
public class SAgentLoggerFactory implements ILoggerFactory {

    /**
     * This object is map of Logger instance.
     */
    private final ConcurrentMap<String, SAgentLogger> mLoggerMap = new ConcurrentHashMap<String, SAgentLogger>();

    /**
     * This object is configuration interface.
     */
    private final SAgentLoggerConfig mConfig;

    /**
     * This constant is name of config interface.
     */
    private static final String CONFIG_IMPL_CLASS_NAME = "com.draratro.csx.sagent.client.logger.config.impl.SAgentLoggerConfigImpl";

    //
    // Constructors
    //

    /**
     * This constructor creates instance. Instance of logger configuration interface is loaded by config class
     * name.<br>
     * If {@code CONFIG_IMPL_CLASS_NAME} could not be loaded, default instance is set.
     */
    public SAgentLoggerFactory() {
        // The config is loaded once per factory. Tag and debuggable are read only when a logger is
        // first created, so cached loggers keep the values they were built with.
        mConfig = loadConfig(CONFIG_IMPL_CLASS_NAME);
    }

    /**
     * This method is return logger object. <br>
     * If the logger object was generated before, that logger object is returned. If the logger object was not
     * generated before, this method generate logger object as {@code SAgentLogger} instance and return it.
     *
     * @param name name of log tag.
     *
     * @return logger object.
     */
    @Override
    public Logger getLogger(final String name) {

        // ConcurrentHashMap rejects null keys, so a null name throws NullPointerException here.
        final SAgentLogger cache = this.mLoggerMap.get(name);

        if (cache != null) {
            return cache;
        }

        final String tag = this.mConfig.getTag(name);
        final boolean isDebuggable = this.mConfig.isDebuggable();

        final SAgentLogger newInstance = new SAgentLogger(tag, name, isDebuggable);
        // Two threads may both build a logger for the same name; putIfAbsent keeps the first one
        // stored, and both callers get that same instance.
        final SAgentLogger oldInstance = this.mLoggerMap.putIfAbsent(name, newInstance);

        if (oldInstance == null) {
            return newInstance;
        }

        return oldInstance;
    }

    /**
     * This method load configuration interface by class name.<br>
     *
     * @param configClassName config class name.
     *
     * @return config object.
     */
    private static SAgentLoggerConfig loadConfig(final String configClassName) {
        final ClassLoader loader = SAgentLoggerFactory.class.getClassLoader();

        // A null class loader is treated as fatal instead of falling back to the default config.
        if (loader == null) {
            throw new RuntimeException();
        }
        try {
            final Object configObject = Class.forName(configClassName, true, loader).newInstance();

            // The loaded class must extend SAgentLoggerConfigDefault. A class that only implements
            // SAgentLoggerConfig is rejected with an exception. Any other type, or a missing or
            // uninstantiable class, falls through to the default.
            if (configObject instanceof SAgentLoggerConfigDefault) {
                return (SAgentLoggerConfig) configObject;
            }

            if (configObject instanceof SAgentLoggerConfig) {
                throw new RuntimeException("SAgentLoggerConfigImpl must extends SAgentLoggerConfigDefault");
            }
        } catch (final ClassNotFoundException e) {
            // NOP
        } catch (final InstantiationException e) {
            // NOP
        } catch (final IllegalAccessException e) {
            // NOP
        }
        return new SAgentLoggerConfigDefault();
    }
}
