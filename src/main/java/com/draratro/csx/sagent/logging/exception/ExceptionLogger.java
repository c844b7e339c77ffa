package com.draratro.csx.sagent.logging.exception;

/**
 * {@code ExceptionLogger} is an interface for Exception logging.<p>
 *
 * IMPLEMENTATION OF THE METHOD MUST NOT THROW ANY EXCEPTION. <p>
 * YOU MUST CATCH ANY ERROR OCCURS DURING LOGGING. <p>
 */
public interface ExceptionLogger {

    /**
     * Exception logging.<p>
     *
     * IMPLEMENTATION OF THE METHOD MUST NOT THROW ANY EXCEPTION. <p>
     * YOU MUST CATCH ANY ERROR OCCURS DURING LOGGING. <p>
     *
     * @param t thread
     * @param ex thrown exception
     */
    void logging(Thread t, Throwable ex);
}
