package com.draratro.csx.sagent.common.util.common;

import com.google.common.base.Preconditions;

/**
 * <p>Stack Trace Utility.</p>
 */
public final class StackTraceUtil {
    private StackTraceUtil() {
    }

    /**
     * <p>Get current thread's stack trace.</p>
     * 
     * @return
     *      {@code String} String of stack trace in JVM.
     */
    public static String getStackTraceCurrentThread() {
        // For the current thread, the top frames belong to Thread.getStackTrace and to this
        // utility.
        return getStackTraceThread(Thread.currentThread());
    }

    /**
     * <p>Get stack trace of current thread with specified max length.</p>
     * 
     * @param maxLength the most length of stack trace string.
     * @return
     *      {@code String}String of stack trace in JVM whose length <= the length specified.
     */
    public static String getStackTraceCurrentThread(final int maxLength) {
        // Cuts by char count, so the last frame line may be cut off midway.
        return cutString(getStackTraceThread(Thread.currentThread()), maxLength);
    }

    /**
     * <p>Get stack trace of specified thread.</p>
     * 
     * @param thread the specified thread to get stack trace.
     * @return
     *      {@code String}String of stack trace of specified thread.
     */
    public static String getStackTraceThread(final Thread thread) {
        Preconditions.checkNotNull(thread);
        // A thread that has not started or has ended yields an empty array, and so an empty
        // string.
        return getStackTrace(thread.getStackTrace());
    }

    /**
     * <p>Get stack trace from array of {@link StackTraceElement}.</p>
     * 
     * @param elementArray array of stack trace element.
     * @return
     *      {@code String} String of stack trace constructed.
     */
    public static String getStackTrace(final StackTraceElement[] elementArray) {
        Preconditions.checkNotNull(elementArray);
        StringBuilder sb = new StringBuilder();
        for (StackTraceElement element : elementArray) {
            // Every frame, the last one included, ends with a line feed.
            sb.append(element.toString());
            sb.append("\n");
        }
        return sb.toString();
    }

    /**
     * <p>Cut String from its start to specified length.</p>
     * 
     * @param str string to be cut.
     * @param targetLength length to be cut to.
     * @return
     *      {@code String} String has been cut.
     */
    public static String cutString(final String str, final int targetLength) {
        Preconditions.checkNotNull(str);
        Preconditions.checkArgument(targetLength >= 0);
        // A negative length fails the check above with IllegalArgumentException. A length of 0
        // gives an empty string.
        return str.length() > targetLength ? str.substring(0, targetLength) : str;
    }
}
