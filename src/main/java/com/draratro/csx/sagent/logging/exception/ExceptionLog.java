/*
 * Captures a Throwable as plain strings for serialization: the default time zone ID, the current
 * time in milliseconds, and the thread name, message, class name and printed stack trace. It adds
 * a nested ExceptionLog for each cause down the chain. The one-argument constructor uses the
 * current thread.
 */
package com.draratro.csx.sagent.logging.exception;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.fw.common.ValueObject;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializable;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.TimeZone;

public class ExceptionLog extends ValueObject implements SAgentSerializable {

    private final String mTimeZone;
    private final String mTimeMillis;
    private final String mThreadName;
    private final String mMessage;
    private final String mExceptionName;
    private final String mTrace;
    private final ExceptionLog mCause;

    public ExceptionLog(final Thread t, final Throwable ex) {
        // A null thread or throwable fails here with NullPointerException.
        Preconditions.checkNotNull(t);
        Preconditions.checkNotNull(ex);

        mTimeZone = TimeZone.getDefault().getID();
        // Each nested cause log is built afterwards and takes its own timestamp, so the times in
        // one chain can differ slightly.
        mTimeMillis = String.valueOf(System.currentTimeMillis());
        mThreadName = t.getName();
        mMessage = ex.getMessage();
        mExceptionName = ex.getClass().getName();
        mTrace = getStackTrace(ex);
        if (ex.getCause() != null) {
            mCause = new ExceptionLog(t, ex.getCause());
        } else {
            mCause = null;
        }
    }

    public ExceptionLog(final Throwable ex) {
        this(Thread.currentThread(), ex);
    }

    private static String getStackTrace(final Throwable ex) {
        final StringWriter stringWriter = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(stringWriter);
        // printStackTrace writes the full trace including the Caused by sections, so mTrace
        // already contains the cause traces that mCause repeats in structured form.
        ex.printStackTrace(printWriter);
        return stringWriter.toString();
    }

    public String getMessage() {
        return mMessage;
    }

    public String getTrace() {
        return mTrace;
    }

    public String getExceptionName() {
        return mExceptionName;
    }

    public String getThreadName() {
        return mThreadName;
    }

    public ExceptionLog getCause() {
        return mCause;
    }

    public String getTimeMillis() {
        return mTimeMillis;
    }

    public String getTimeZone() {
        return mTimeZone;
    }

}
