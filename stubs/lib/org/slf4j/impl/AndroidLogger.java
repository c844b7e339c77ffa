// Stand-in for slf4j-android's org.slf4j.impl.AndroidLogger (the served jar hides its constructor and
// bundles an old slf4j-api). An slf4j Logger writing to android.util.Log under one tag; a level is
// enabled when Log.isLoggable(tag, level) says so.
package org.slf4j.impl;

import android.util.Log;

import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MarkerIgnoringBase;
import org.slf4j.helpers.MessageFormatter;

/**
 * Every call goes through one of the two private log methods, which check Log.isLoggable first, so
 * a disabled level costs no formatting. Format calls go through MessageFormatter, and a trailing
 * Throwable among the arguments is printed as a stack trace after the message. A plain message
 * also passes through the formatter, with no arguments.
 */
public class AndroidLogger extends MarkerIgnoringBase {

    private static final long serialVersionUID = 1L;

    private final String tag;

    public AndroidLogger(final String tag) {
        this.tag = tag;
        this.name = tag;
    }

    private void log(int level, String format, Object... args) {
        if (Log.isLoggable(tag, level)) {
            FormattingTuple ft = MessageFormatter.arrayFormat(format, args);
            Log.println(level, tag, ft.getThrowable() == null ? ft.getMessage()
                    : ft.getMessage() + '\n' + Log.getStackTraceString(ft.getThrowable()));
        }
    }

    private void log(int level, String msg, Throwable t) {
        if (Log.isLoggable(tag, level)) {
            Log.println(level, tag, msg + '\n' + Log.getStackTraceString(t));
        }
    }

    @Override public boolean isTraceEnabled() { return Log.isLoggable(tag, Log.VERBOSE); }
    @Override public void trace(String msg) { log(Log.VERBOSE, msg); }
    @Override public void trace(String format, Object arg) { log(Log.VERBOSE, format, arg); }
    @Override public void trace(String format, Object arg1, Object arg2) { log(Log.VERBOSE, format, arg1, arg2); }
    @Override public void trace(String format, Object... arguments) { log(Log.VERBOSE, format, arguments); }
    @Override public void trace(String msg, Throwable t) { log(Log.VERBOSE, msg, t); }

    @Override public boolean isDebugEnabled() { return Log.isLoggable(tag, Log.DEBUG); }
    @Override public void debug(String msg) { log(Log.DEBUG, msg); }
    @Override public void debug(String format, Object arg) { log(Log.DEBUG, format, arg); }
    @Override public void debug(String format, Object arg1, Object arg2) { log(Log.DEBUG, format, arg1, arg2); }
    @Override public void debug(String format, Object... arguments) { log(Log.DEBUG, format, arguments); }
    @Override public void debug(String msg, Throwable t) { log(Log.DEBUG, msg, t); }

    @Override public boolean isInfoEnabled() { return Log.isLoggable(tag, Log.INFO); }
    @Override public void info(String msg) { log(Log.INFO, msg); }
    @Override public void info(String format, Object arg) { log(Log.INFO, format, arg); }
    @Override public void info(String format, Object arg1, Object arg2) { log(Log.INFO, format, arg1, arg2); }
    @Override public void info(String format, Object... arguments) { log(Log.INFO, format, arguments); }
    @Override public void info(String msg, Throwable t) { log(Log.INFO, msg, t); }

    @Override public boolean isWarnEnabled() { return Log.isLoggable(tag, Log.WARN); }
    @Override public void warn(String msg) { log(Log.WARN, msg); }
    @Override public void warn(String format, Object arg) { log(Log.WARN, format, arg); }
    @Override public void warn(String format, Object arg1, Object arg2) { log(Log.WARN, format, arg1, arg2); }
    @Override public void warn(String format, Object... arguments) { log(Log.WARN, format, arguments); }
    @Override public void warn(String msg, Throwable t) { log(Log.WARN, msg, t); }

    @Override public boolean isErrorEnabled() { return Log.isLoggable(tag, Log.ERROR); }
    @Override public void error(String msg) { log(Log.ERROR, msg); }
    @Override public void error(String format, Object arg) { log(Log.ERROR, format, arg); }
    @Override public void error(String format, Object arg1, Object arg2) { log(Log.ERROR, format, arg1, arg2); }
    @Override public void error(String format, Object... arguments) { log(Log.ERROR, format, arguments); }
    @Override public void error(String msg, Throwable t) { log(Log.ERROR, msg, t); }
}
