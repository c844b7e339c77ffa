/*
 * Wraps the SLF4J Android logger so that every message is prefixed with the calling class name and
 * every level can be forced on. Each logging overload checks its own level test, then passes the
 * prefixed message or format to the superclass and leaves arguments and throwables untouched. The
 * level tests return true whenever the debuggable flag was set at construction, and otherwise
 * defer to the superclass. SAgentLoggerFactory creates one instance per logger name and takes the
 * tag and the flag from its configuration. The default configuration turns the flag on, so all
 * levels are then enabled.
 */
package com.draratro.csx.sagent.client.logger;

import org.slf4j.impl.AndroidLogger;

/**
 * The implementation class of {@code Logger} interface for SAgent.<br>
 *
 */
class SAgentLogger extends AndroidLogger {

    /**
     * This constant is default serial UID.
     *
     */
    private static final long serialVersionUID = 9135570560498022335L;

    /**
     * This object is class name.<br>
     *
     * @serial
     */
    private final String mClassName;

    /**
     * If this instance is debug, set {@code true}.
     *
     * @serial
     */
    private final boolean mDebuggable;

    /**
     * Create new instance from tag name and class name.
     *
     * @param tag tag name
     * @param className class name
     * @param isDebuggable If the instance is debug value, {@code true}
     */
    SAgentLogger(final String tag, final String className, final boolean isDebuggable) {
        // The tag goes to the Android logger, while the class name is kept only for the message
        // prefix.
        super(tag);
        // Stored with its separator so each call needs a single concatenation: class "Foo" and
        // debug("x={}", 3) produce "Foo : x=3".
        this.mClassName = className + " : ";
        // Fixed for the life of the instance; the factory reads it once from its configuration
        // when it creates the logger.
        this.mDebuggable = isDebuggable;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void trace(String msg) {
        // Goes through the overridden isTraceEnabled, so a debuggable logger skips the superclass
        // level test here, and the prefixed string is built only when the level passes.
        if (isTraceEnabled()) {
            super.trace(this.mClassName + msg);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void trace(String format, Object arg) {
        if (isTraceEnabled()) {
            super.trace(this.mClassName + format, arg);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void trace(String format, Object arg1, Object arg2) {
        if (isTraceEnabled()) {
            super.trace(this.mClassName + format, arg1, arg2);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void trace(String format, Object... arguments) {
        if (isTraceEnabled()) {
            // The prefix is added to the format, not to the arguments, so the placeholders in the
            // format stay matched to the array.
            super.trace(this.mClassName + format, arguments);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void trace(String msg, Throwable t) {
        if (isTraceEnabled()) {
            super.trace(this.mClassName + msg, t);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void debug(String msg) {
        // Same pattern as trace: when the level is off, the call returns without building the
        // prefixed message.
        if (isDebugEnabled()) {
            super.debug(this.mClassName + msg);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void debug(String format, Object arg) {
        if (isDebugEnabled()) {
            super.debug(this.mClassName + format, arg);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void debug(String format, Object arg1, Object arg2) {
        if (isDebugEnabled()) {
            super.debug(this.mClassName + format, arg1, arg2);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void debug(String format, Object... arguments) {
        if (isDebugEnabled()) {
            super.debug(this.mClassName + format, arguments);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void debug(String msg, Throwable t) {
        if (isDebugEnabled()) {
            // The throwable is passed through unchanged; only the message text receives the class
            // name.
            super.debug(this.mClassName + msg, t);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void info(String msg) {
        if (isInfoEnabled()) {
            super.info(this.mClassName + msg);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void info(String format, Object arg) {
        if (isInfoEnabled()) {
            super.info(this.mClassName + format, arg);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void info(String format, Object arg1, Object arg2) {
        if (isInfoEnabled()) {
            super.info(this.mClassName + format, arg1, arg2);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void info(String format, Object... arguments) {
        if (isInfoEnabled()) {
            super.info(this.mClassName + format, arguments);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void info(String msg, Throwable t) {
        if (isInfoEnabled()) {
            super.info(this.mClassName + msg, t);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void warn(String msg) {
        if (isWarnEnabled()) {
            super.warn(this.mClassName + msg);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void warn(String format, Object arg) {
        if (isWarnEnabled()) {
            super.warn(this.mClassName + format, arg);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void warn(String format, Object arg1, Object arg2) {
        if (isWarnEnabled()) {
            super.warn(this.mClassName + format, arg1, arg2);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void warn(String format, Object... arguments) {
        if (isWarnEnabled()) {
            super.warn(this.mClassName + format, arguments);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void warn(String msg, Throwable t) {
        if (isWarnEnabled()) {
            super.warn(this.mClassName + msg, t);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void error(String msg) {
        // Error messages follow the same rule, so with the flag off they appear only when the
        // superclass enables the error level.
        if (isErrorEnabled()) {
            super.error(this.mClassName + msg);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void error(String format, Object arg) {
        if (isErrorEnabled()) {
            super.error(this.mClassName + format, arg);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void error(String format, Object arg1, Object arg2) {
        if (isErrorEnabled()) {
            super.error(this.mClassName + format, arg1, arg2);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void error(String format, Object... arguments) {
        if (isErrorEnabled()) {
            super.error(this.mClassName + format, arguments);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void error(String msg, Throwable t) {
        if (isErrorEnabled()) {
            super.error(this.mClassName + msg, t);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isTraceEnabled() {
        // The flag takes precedence over the Android log level; only a non-debuggable logger asks
        // the superclass.
        if (this.mDebuggable) {
            return true;
        }
        return super.isTraceEnabled();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isDebugEnabled() {
        // Same override shape as isTraceEnabled; the debug overloads above use it to decide
        // whether to log.
        if (this.mDebuggable) {
            return true;
        }
        return super.isDebugEnabled();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isInfoEnabled() {
        if (this.mDebuggable) {
            return true;
        }
        return super.isInfoEnabled();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isWarnEnabled() {
        if (this.mDebuggable) {
            return true;
        }
        return super.isWarnEnabled();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isErrorEnabled() {
        // Like the other four tests, a debuggable logger reports the error level as enabled
        // without consulting the superclass.
        if (this.mDebuggable) {
            return true;
        }
        return super.isErrorEnabled();
    }
}
