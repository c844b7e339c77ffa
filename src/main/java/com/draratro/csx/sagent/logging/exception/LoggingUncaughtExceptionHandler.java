package com.draratro.csx.sagent.logging.exception;

import com.draratro.csx.sagent.fw.util.Assertions;

/**
 * <code>LoggingUncaughtExceptionHandler</code> is <code>UncaughtExceptionHandler</code> that log Exceptions.<p>
 *
 * This class first store log of Exception, then allow implementers
 * handle the exceptions in really meaningful manner, by providing <code>uncaughtExceptionInternal</code> template method.
 *
 * This class depends on {@link ExceptionLogger} to log Exceptions.
 *
 */
public abstract class LoggingUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final ExceptionLogger mLogger;

    public LoggingUncaughtExceptionHandler(final ExceptionLogger logger) {
        Assertions.notNull(logger, "logger");

        mLogger = logger;
    }

    protected abstract void uncaughtExceptionInternal(final Thread t, final Throwable e);

    /**
     * finally runs subclass handling even if the logger breaks its no-throw contract; an exception
     * from the logger then propagates afterwards.
     */
    @Override
    public void uncaughtException(final Thread t, final Throwable e) {
        try {
            mLogger.logging(t, e);
        } finally {
            uncaughtExceptionInternal(t, e);
        }
    }
}
