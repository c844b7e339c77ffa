package com.velnenor.anytimetalk.core;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Process;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringDef;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A task to write log file.
 */
public class WriteLogFileTask implements Runnable {

    /** Debug severity */
    public static final String SEVERITY_DEBUG = "D";
    /** Information severity */
    public static final String SEVERITY_INFO = "I";
    /** Verbose severity */
    public static final String SEVERITY_VERBOSE = "V";
    /** Warning severity */
    public static final String SEVERITY_WARNING = "W";
    /** Error severity */
    public static final String SEVERITY_ERROR = "E";

    /**
     * After the queue is empty, the writer waits up to this long for more entries before it closes
     * the file, so a burst of log calls shares one open, one close and one media scan.
     */
    private static final int WAIT_LOG_BUFFER_TIME_MS = 500;

    /** Log severity */
    @StringDef({SEVERITY_DEBUG, SEVERITY_INFO, SEVERITY_VERBOSE, SEVERITY_WARNING, SEVERITY_ERROR})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Severity {}

    private final Context mContext;
    private final File mLogFile;
    private final String mLogTag;
    /**
     * Reused for every entry and not thread-safe; only writeLogData uses it, and only run() calls
     * that, on the writer thread.
     */
    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS",
            Locale.US);
    private final LinkedBlockingQueue<LogData> mLogDataQueue = new LinkedBlockingQueue<>();
    private final Date mDate = new Date();

    /**
     * Creates a {@link WriteLogFileTask} instance.
     * @param context The context
     * @param logFile The log file to write log data
     * @param logTag The log tag of main module
     */
    public WriteLogFileTask(@NonNull Context context, @NonNull File logFile,
            @NonNull String logTag) {
        // Only the application context is kept; it is what the media scan gets.
        mContext = context.getApplicationContext();
        mLogFile = logFile;
        mLogTag = logTag;
    }

    @Override
    public void run() {
        try {
            Thread thisThread = Thread.currentThread();
            // Interrupting the thread normally ends the loop through the InterruptedException from
            // take() or poll(); this check also stops it after a batch that failed with an I/O
            // error.
            while (!thisThread.isInterrupted()) {
                // Data
                LogData logData = mLogDataQueue.take();

                FileOutputStream fos = null;
                BufferedWriter writer = null;
                try {
                    // Append mode, reopened for each batch, so earlier batches stay in the file.
                    fos = new FileOutputStream(mLogFile, true);
                    writer = new BufferedWriter(
                            new OutputStreamWriter(fos, StandardCharsets.UTF_8));
                    // The writer owns the stream from here on
                    fos = null;
                    writeLogData(writer, logData);

                    // Writes all pending data
                    LogData pendingLogData;
                    while (true) {
                        // Drains without waiting first; only when the queue is empty is the batch
                        // flushed before the timed wait.
                        pendingLogData = mLogDataQueue.poll();
                        if (pendingLogData == null) {
                            writer.flush();
                            pendingLogData = mLogDataQueue.poll(WAIT_LOG_BUFFER_TIME_MS,
                                    TimeUnit.MILLISECONDS);
                            if (pendingLogData == null) {
                                break;
                            }
                        }
                        writeLogData(writer, pendingLogData);
                    }
                    // Closed and set to null here so the finally block does not close it a second
                    // time; the scan runs only after a successful close.
                    writer.close();
                    writer = null;

                    MediaScannerConnection.scanFile(mContext, new String[] { mLogFile.getAbsolutePath() },
                            new String[] { "text/plain" }, null);
                } catch (FileNotFoundException e) {
                    // new FileOutputStream exception
                    Log.w(mLogTag, "Failed to open log file", e);
                } catch (IOException e) {
                    Log.w(mLogTag, "Failed to write log file", e);
                } finally {
                    // The writer closes fos with it; fos is still non-null only if the writer was
                    // never built.
                    if (writer != null) {
                        try {
                            writer.close();
                        } catch (IOException e) {
                            Log.w(mLogTag, "Failed to close log file", e);
                        }
                    }
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            Log.w(mLogTag, "Failed to close log file", e);
                        }
                    }
                }
            }
        } catch (InterruptedException e) {
            // Thread must end
        }
        // Entries still queued when the thread is interrupted are not written.
        Log.d(mLogTag, "WriteLogFileTask end");
    }

    /**
     * Produces "MM-dd HH:mm:ss.SSS:  tid (S) tag: message", with the thread id padded to five
     * columns: id 42, severity "D", tag "Net", message "up" gives "<time>:    42 (D) Net: up".
     * Longer ids are not cut.
     */
    private void writeLogData(Writer writer, LogData data) throws IOException {
        mDate.setTime(data.time);
        writer.append(mDateFormat.format(mDate)).append(": ")
              .append(String.format(Locale.US, "%5d", data.threadId)).append(" (")
              .append(data.severity).append(") ").append(data.tag).append(": ")
              .append(data.message).append('\n');
    }

    /**
     * Puts log data that are written to log file.
     * @param severity The severity
     * @param tag The tag
     * @param log The log text
     * @param throwable The throwable to output stack trace of cause
     */
    public void putLogData(@Severity String severity, @NonNull String tag, @NonNull String log,
            @Nullable Throwable throwable) {
        // Time and thread id are taken on the caller's thread, not when the writer thread gets to
        // the entry.
        long now = System.currentTimeMillis();
        long threadId = Process.myTid();
        if (throwable != null) {
            // The stack trace is appended after a newline, so one entry can span several lines of
            // the file.
            log += "\n" + Log.getStackTraceString(throwable);
        }
        try {
            // The queue has no capacity limit, so put does not wait for space; if the calling
            // thread is interrupted, the entry is dropped.
            mLogDataQueue.put(new LogData(severity, tag, log, threadId, now));
        } catch (InterruptedException e) {
            // This can be caused from thread.interrupt().
            // It should be showed in log though it is not written to file.
            Log.w(mLogTag, "Interrupted while log is put to file");
            // Don't want to silently ignore Interrupt
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Returns the generated log file name.<br>
     * The file name format is <i>prefix_<b>yyMMdd_HHmmss</b>.log</i>.
     * @param logFileName The log file name prefix
     * @return The file name with the current time stamp
     */
    @NonNull
    public static String generateLogFileName(@NonNull String logFileName) {
        // Built on each call because this static method may run on any thread. With the prefix
        // "talk", the result looks like "talk_yyMMdd_HHmmss.log". Two calls in the same second
        // return the same name.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMdd_HHmmss", Locale.US);
        Date date = new Date();
        return logFileName + '_' + dateFormat.format(date) + ".log";
    }

    private static class LogData {
        final String severity;
        final String tag;
        final String message;
        final long threadId;
        final long time;

        LogData(String severity, String tag, String message, long threadId, long time) {
            this.severity = severity;
            this.tag = tag;
            this.message = message;
            this.threadId = threadId;
            this.time = time;
        }
    }
}
