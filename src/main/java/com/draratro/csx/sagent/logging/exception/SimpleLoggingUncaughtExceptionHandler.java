/*
 * Logs an uncaught exception through the base class and then passes it to an optional delegate
 * handler.
 */
package com.draratro.csx.sagent.logging.exception;

/**
 * {@code SimpleLoggingUncaughtExceptionHandler} is a simple implementation of {@link LoggingUncaughtExceptionHandler}.
 * 
 * 
 */
public class SimpleLoggingUncaughtExceptionHandler extends LoggingUncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler mHandler;

    public SimpleLoggingUncaughtExceptionHandler(final ExceptionLogger logger, final Thread.UncaughtExceptionHandler handler) {
        super(logger);

        mHandler = handler;
    }

    @Override
    protected void uncaughtExceptionInternal(final Thread t, final Throwable e) {
        // With a null delegate, nothing happens after logging.
        if (mHandler != null) {
            mHandler.uncaughtException(t, e);
        }
    }
}
