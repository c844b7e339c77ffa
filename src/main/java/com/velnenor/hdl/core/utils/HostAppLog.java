package com.velnenor.hdl.core.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Utility class for logging debug, error, warning and info messages. This class
 * handles that every message in the same file will have the Class name before
 * it.
 */
public class HostAppLog {

    private static final String SEVERITY_DEBUG = "D";

    private static final String SEVERITY_ERROR = "E";

    private static final String SEVERITY_WARNING = "W";

    private static final String SEVERITY_INFO = "I";

    /**
     * The shared Date and SimpleDateFormat are not thread-safe. They are touched only inside
     * executor tasks, which run one at a time on the single executor thread.
     */
    private static final Date LOG_DATE = new Date();

    /**
     * A fixed locale keeps the timestamp digits and layout independent of the device locale:
     * month-day, 24-hour time, milliseconds.
     */
    private static final SimpleDateFormat LOG_DATE_FORMAT = new SimpleDateFormat("MM-dd HH:mm:ss"
            + ".SSS",
            Locale.UK);

    private static final String DEFAULT_LOG_TAG = "com.velnenor.hdl_1.0";

    /**
     * Off until initLog is called with isEnabled true; the static block keeps it off.
     */
    private static boolean sIsEnabled = false;

    private static String sLogTag;

    private static File sLogDir;

    private static File sLogFile;

    private static String sLogZipFileName;

    /**
     * One worker thread, so file entries are appended in the order they were logged and never
     * interleave.
     */
    private static Executor sExecutor = Executors.newSingleThreadExecutor();

    static {
        // Runs at class load, leaving logging disabled with the default tag and no log file.
        initLog(DEFAULT_LOG_TAG);
    }

    /**
     * Inits logging
     *
     * @param logTag the tag that should be used while flushing the log.
     */
    public static synchronized void initLog(final String logTag) {
        // Disables logging and clears the directory, but keeps any log file and zip name set by an
        // earlier call.
        initLog(false, logTag, null, null);
    }

    /**
     * Inits logging
     *
     * @param isEnabled   Defines if the log is enabled or not.
     * @param logTag      The tag that should be used while flushing the log, ignored if
     *                    {@code isEnabled} is {@code false}.
     * @param logDirPath  The directory where the log should be stored. If
     *                    {@code logDirPath} AND {@code logFileName} are both not {@code null}
     *                    and {@code isEnabled} is {@code true} the log will be stored to a
     *                    file. The directory need not to exist. If not set to NULL
     *                    the directory will be created.
     * @param logFileName The name of the file where the log will be stored. Ignored if {@code logDirPath} is
     *                    set to {@code null} or {@code isEnabled} is {@code false}.
     */
    public static synchronized void initLog(final boolean isEnabled,
                                            final String logTag,
                                            final File logDirPath,
                                            final String logFileName) {
        sIsEnabled = isEnabled;
        sLogTag = logTag;

        // The directory is always replaced, even with null. The file and zip name change only when
        // both directory and name are given. With a null directory, the writer no longer creates
        // the directory.
        sLogDir = logDirPath;
        if ((logDirPath != null && logFileName != null)) {
            sLogFile = new File(logDirPath, logFileName);
            // For example, "host.txt" gives "host.txt.log.zip".
            sLogZipFileName = logFileName + ".log.zip";
        }
    }

    /**
     * Prints the string to the debug Log if logging is enabled, otherwise the call is ignored.
     *
     * @param forClass The class that the debug massage should be related to.
     * @param format   The format of the string message that should be logged.
     * @param args     The arguments that should replace the placeholders in the {@code format}
     *                 parameter. The arguments should be specified as expected by
     *                 {@link String#format(String, Object...)}.
     */
    public static synchronized void d(final Class<?> forClass, final String format,
                                      final Object... args) {
        // When disabled, nothing is formatted. A mismatched format string therefore throws
        // IllegalFormatException only while logging is enabled.
        if (sIsEnabled) {
            // For example, forClass DeviceMatcher with "match" gives "DeviceMatcher: match". All
            // overloads build messages this way.
            final String msg = forClass.getSimpleName() + ": " + String.format(format, args);
            Log.d(sLogTag, msg);
            writeToSDCard(msg, SEVERITY_DEBUG);
        }
    }

    /**
     * Prints the throwables stack trace together with the string to the debug
     * Log if logging is enabled, otherwise the call is ignored.
     *
     * @param forClass  The class that the debug massage should be related to.
     * @param throwable The throwable for which the stack trace should be logged.
     * @param format    The format of the string message that should be logged.
     * @param args      The arguments that should replace the placeholders in the {@code format}
     *                  parameter. The arguments should be specified as expected by
     *                  {@link String#format(String, Object...)}.
     */
    public static synchronized void d(final Class<?> forClass, final Throwable throwable,
                                      final String format,
                                      final Object... args) {
        if (sIsEnabled) {
            final String msg = forClass.getSimpleName() + ": " + String.format(format, args);
            Log.d(sLogTag, msg, throwable);
            writeToSDCard(msg, SEVERITY_DEBUG, throwable);
        }
    }

    /**
     * Prints the string to the debug Log if logging is enabled, otherwise the call is ignored.
     *
     * @param forClass The class that the debug massage should be related to.
     * @param msg      The message that is logged as a debug message.
     */
    public static synchronized void d(final Class<?> forClass, final String msg) {
        if (sIsEnabled) {
            String logMsg = forClass.getSimpleName() + ": " + msg;
            Log.d(sLogTag, logMsg);
            writeToSDCard(logMsg, SEVERITY_DEBUG);
        }
    }

    /**
     * Prints the throwables stack trace together with the string to the debug
     * Log if logging is enabled, otherwise the call is ignored.
     *
     * @param forClass  The class that the debug massage should be related to.
     * @param msg       The message that should be logged.
     * @param throwable The throwable for which the stack trace should be logged.
     */
    public static synchronized void d(final Class<?> forClass, final String msg,
                                      final Throwable throwable) {
        if (sIsEnabled) {
            String logMsg = forClass.getSimpleName() + ": " + msg;
            Log.d(sLogTag, logMsg, throwable);
            writeToSDCard(logMsg, SEVERITY_DEBUG, throwable);
        }
    }

    /**
     * Prints the string to the error Log if logging is enabled, otherwise the call is ignored.
     *
     * @param forClass The class that the debug massage should be related to.
     * @param format   The format of the string message that should be logged.
     * @param args     The arguments that should replace the placeholders in the {@code format}
     *                 parameter. The arguments should be specified as expected by
     *                 {@link String#format(String, Object...)}.
     */
    public static synchronized void e(final Class<?> forClass, final String format,
                                      final Object... args) {
        if (sIsEnabled) {
            final String msg = forClass.getSimpleName() + ": " + String.format(format, args);
            Log.e(sLogTag, msg);
            writeToSDCard(msg, SEVERITY_ERROR);
        }
    }

    /**
     * Prints the throwables stack trace together with the string to the error
     * Log if logging is enabled, otherwise the call is ignored.
     *
     * @param forClass  The class that the debug massage should be related to.
     * @param throwable The throwable for which the stack trace should be logged.
     * @param format    The format of the string message that should be logged.
     * @param args      The arguments that should replace the placeholders in the {@code format}
     *                  parameter. The arguments should be specified as expected by
     *                  {@link String#format(String, Object...)}.
     */
    public static synchronized void e(final Class<?> forClass, final Throwable throwable,
                                      final String format,
                                      final Object... args) {
        if (sIsEnabled) {
            final String msg = forClass.getSimpleName() + ": " + String.format(format, args);
            Log.e(sLogTag, msg, throwable);
            writeToSDCard(msg, SEVERITY_ERROR, throwable);
        }
    }

    /**
     * Prints the string to the error Log if logging is enabled, otherwise the call is ignored.
     *
     * @param forClass The class that the debug massage should be related to.
     * @param msg      The message that is logged as a error message.
     */
    public static synchronized void e(final Class<?> forClass, final String msg) {
        if (sIsEnabled) {
            String logMsg = forClass.getSimpleName() + ": " + msg;
            Log.e(sLogTag, logMsg);
            writeToSDCard(logMsg, SEVERITY_ERROR);
        }
    }

    /**
     * Prints the throwables stack trace together with the string to the Error
     * Log if logging is enabled, otherwise the call is ignored.
     *
     * @param forClass  The class that the debug massage should be related to.
     * @param msg       The message that should be logged.
     * @param throwable The throwable for which the stack trace should be logged.
     */
    public static synchronized void e(final Class<?> forClass, final String msg,
                                      final Throwable throwable) {
        if (sIsEnabled) {
            String logMsg = forClass.getSimpleName() + ": " + msg;
            Log.e(sLogTag, logMsg, throwable);
            writeToSDCard(logMsg, SEVERITY_ERROR, throwable);
        }
    }

    /**
     * Prints the string to the warning Log if logging is enabled, otherwise the call is ignored.
     *
     * @param forClass The class that the debug massage should be related to.
     * @param format   The format of the string message that should be logged.
     * @param args     The arguments that should replace the placeholders in the {@code format}
     *                 parameter. The arguments should be specified as expected by
     *                 {@link String#format(String, Object...)}.
     */
    public static synchronized void w(final Class<?> forClass, final String format,
                                      final Object... args) {
        if (sIsEnabled) {
            String msg = forClass.getSimpleName() + ": " + String.format(format, args);
            Log.w(sLogTag, msg);
            writeToSDCard(msg, SEVERITY_WARNING);
        }
    }

    /**
     * Prints the throwables stack trace together with the string to the Warning
     * Log if logging is enabled, otherwise the call is ignored.
     *
     * @param forClass  The class that the debug massage should be related to.
     * @param throwable The throwable for which the stack trace should be logged.
     * @param format    The format of the string message that should be logged.
     * @param args      The arguments that should replace the placeholders in the {@code format}
     *                  parameter. The arguments should be specified as expected by
     *                  {@link String#format(String, Object...)}.
     */
    public static synchronized void w(final Class<?> forClass, final Throwable throwable,
                                      final String format,
                                      final Object... args) {
        if (sIsEnabled) {
            final String msg = forClass.getSimpleName() + ": " + String.format(format, args);
            Log.w(sLogTag, msg, throwable);
            writeToSDCard(msg, SEVERITY_WARNING, throwable);
        }
    }

    /**
     * Prints the string to the warning Log if logging is enabled, otherwise the call is ignored.
     *
     * @param forClass The class that the debug massage should be related to.
     * @param msg      The message that is logged as a warning message.
     */
    public static synchronized void w(final Class<?> forClass, final String msg) {
        if (sIsEnabled) {
            String logMsg = forClass.getSimpleName() + ": " + msg;
            Log.w(sLogTag, logMsg);
            writeToSDCard(logMsg, SEVERITY_WARNING);
        }
    }

    /**
     * Prints the throwables stack trace together with the string to the warning
     * Log if logging is enabled, otherwise the call is ignored.
     *
     * @param forClass  The class that the debug massage should be related to.
     * @param msg       The message that should be logged.
     * @param throwable The throwable for which the stack trace should be logged.
     */
    public static synchronized void w(final Class<?> forClass, final String msg,
                                      final Throwable throwable) {
        if (sIsEnabled) {
            String logMsg = forClass.getSimpleName() + ": " + msg;
            Log.w(sLogTag, logMsg, throwable);
            writeToSDCard(logMsg, SEVERITY_WARNING, throwable);
        }
    }

    /**
     * Prints the string to the info Log if logging is enabled, otherwise the call is ignored.
     *
     * @param forClass The class that the debug massage should be related to.
     * @param format   The format of the string message that should be logged.
     * @param args     The arguments that should replace the placeholders in the {@code format}
     *                 parameter. The arguments should be specified as expected by
     *                 {@link String#format(String, Object...)}.
     */
    public static synchronized void i(final Class<?> forClass, final String format,
                                      final Object... args) {
        if (sIsEnabled) {
            String msg = forClass.getSimpleName() + ": " + String.format(format, args);
            Log.i(sLogTag, msg);
            writeToSDCard(msg, SEVERITY_INFO);
        }
    }

    /**
     * Prints the throwables stack trace together with the string to the Info
     * Log if logging is enabled, otherwise the call is ignored.
     *
     * @param forClass  The class that the debug massage should be related to.
     * @param throwable The throwable for which the stack trace should be logged.
     * @param format    The format of the string message that should be logged.
     * @param args      The arguments that should replace the placeholders in the {@code format}
     *                  parameter. The arguments should be specified as expected by
     *                  {@link String#format(String, Object...)}.
     */
    public static synchronized void i(final Class<?> forClass, final Throwable throwable,
                                      final String format,
                                      final Object... args) {
        if (sIsEnabled) {
            final String msg = forClass.getSimpleName() + ": " + String.format(format, args);
            Log.i(sLogTag, msg, throwable);
            writeToSDCard(msg, SEVERITY_INFO, throwable);
        }
    }

    /**
     * Prints the string to the info Log if logging is enabled, otherwise the call is ignored.
     *
     * @param forClass The class that the debug massage should be related to.
     * @param msg      The message that is logged as a info message.
     */
    public static synchronized void i(final Class<?> forClass, final String msg) {
        if (sIsEnabled) {
            String logMsg = forClass.getSimpleName() + ": " + msg;
            Log.i(sLogTag, logMsg);
            writeToSDCard(logMsg, SEVERITY_INFO);
        }
    }

    /**
     * Prints the throwables stack trace together with the string to the info
     * Log if logging is enabled, otherwise the call is ignored.
     *
     * @param forClass  The class that the debug massage should be related to.
     * @param msg       The message that should be logged.
     * @param throwable The throwable for which the stack trace should be logged.
     */
    public static synchronized void i(final Class<?> forClass, final String msg,
                                      final Throwable throwable) {
        if (sIsEnabled) {
            String logMsg = forClass.getSimpleName() + ": " + msg;
            Log.i(sLogTag, logMsg, throwable);
            writeToSDCard(logMsg, SEVERITY_INFO, throwable);
        }
    }

    /**
     * The stack trace follows the message after a single space, so one file entry can span several
     * lines.
     */
    private static synchronized void writeToSDCard(final String msg, final String severity,
                                                   final Throwable throwable) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        throwable.printStackTrace(printWriter);
        printWriter.flush();
        printWriter.close();
        writeToSDCard(String.format("%s %s", msg, stringWriter.toString()), severity);
    }

    private static synchronized void writeToSDCard(final String msg, final String severity) {
        // Checked under the class lock. Without a file, only the Android log gets the message.
        if (sLogFile == null) {
            return;
        }

        // The write runs later on the executor thread, so the caller returns before the entry
        // reaches the file.
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Read again because an earlier task may have set it to null after a
                // SecurityException.
                if (sLogFile == null) {
                    return;
                }

                BufferedWriter writer = null;
                try {
                    // The directory is created on first need. If that fails, the entry is dropped
                    // with no log of its own.
                    if (sLogDir != null && !sLogDir.exists() && !sLogDir.mkdirs()) {
                        return;
                    }

                    // Opened in append mode as UTF-8 and closed after each entry. No handle stays
                    // open between entries, so the file can be zipped or deleted in between.
                    writer = new BufferedWriter(new OutputStreamWriter(
                            new FileOutputStream(sLogFile, true), "UTF-8"));

                    // Reusing the shared Date is only sound because this runs on the single
                    // executor thread.
                    LOG_DATE.setTime(System.currentTimeMillis());
                    // One line per entry: timestamp, colon, severity letter in parentheses,
                    // message, then the platform line separator.
                    String formattedLogEntry = String.format("%s: (%s) %s%n",
                            LOG_DATE_FORMAT.format(LOG_DATE), severity, msg);
                    writer.write(formattedLogEntry);
                    writer.flush();
                } catch (FileNotFoundException e) {
                    // The lock keeps this read of the tag consistent with initLog.
                    synchronized (HostAppLog.class) {
                        Log.e(sLogTag, "Unable to find log file", e);
                    }
                } catch (IOException e) {
                    synchronized (HostAppLog.class) {
                        Log.e(sLogTag, "Error while writing to log file", e);
                    }
                } catch (SecurityException e) {
                    // A SecurityException turns file logging off until initLog sets a file again.
                    // Later entries go only to the Android log.
                    sLogFile = null;
                } finally {
                    if (writer != null) {
                        try {
                            writer.close();
                        } catch (IOException e1) {
                            /* Nothing to do here */
                        }
                    }
                }
            }
        });
    }

    /**
     * Sends the current logfile as an email attachment.
     *
     * @param context             The context of the caller
     * @param bugReportMailTo     The address to which the bug report should be sent
     */
    public static synchronized void shareSdCardLog(final Context context,
                                                   final String[] bugReportMailTo) {
        // Sharing needs logging enabled and a log file.
        if (!sIsEnabled || sLogFile == null) {
            return;
        }

        // Zipping runs in the background, and the send intent is started on the main thread in
        // onPostExecute. An AsyncTask is expected to be executed from the main thread.
        new ShareLogAsyncTask(context, bugReportMailTo).execute();
    }

    /**
     * Returns the log file.
     *
     * @return The log as a {@link File} or null if no log file was set.
     */
    public static File getLogFile() {
        // Read without the class lock.
        return sLogFile;
    }

    /**
     * Static, so the task holds only the given context and addresses, not an outer instance.
     */
    private static class ShareLogAsyncTask extends AsyncTask<Void, Void, File> {

        /**
         * Chunk size in bytes for both the input buffer and each copy step.
         */
        private static final int BUFFER = 2048;

        private final Context mContext;

        private final String[] mAddresses;

        private boolean mFileWritten;

        public ShareLogAsyncTask(final Context context, final String[] addresses) {
            mContext = context;
            mAddresses = addresses;
        }

        @Override
        protected File doInBackground(final Void... params) {
            ZipOutputStream zipOutputStream = null;
            final File logFile;
            synchronized (HostAppLog.class) {
                logFile = sLogFile;
            }
            if (logFile == null) {
                return null;
            }
            boolean zipped = false;

            // The zip is written at the root of external storage. It is replaced on every share,
            // since the stream is not opened in append mode.
            File zipFile = new File(Environment.getExternalStorageDirectory(),
                    sLogZipFileName);

            try {
                zipOutputStream = new ZipOutputStream(new FileOutputStream(zipFile));
                writeFile(zipOutputStream, logFile);
                zipped = mFileWritten;
            } catch (FileNotFoundException e) {
                Log.e(sLogTag, "Unable to create email attachment file", e);
            } catch (SecurityException e) {
                /* Missing permission: no attachment can be created. */
                Log.e(sLogTag, "Unable to create email attachment file", e);
            } finally {
                if (zipOutputStream != null) {
                    try {
                        zipOutputStream.close();
                    } catch (IOException e) {
                        Log.e(sLogTag, "Error closing email attachment file", e);
                        zipped = false;
                    }
                }

                // Runs only when zipping worked, so the log is kept if the share attempt
                // failed. The next entry recreates the file in append mode.
                if (zipped && !logFile.delete()) {
                    synchronized (HostAppLog.class) {
                        Log.w(sLogTag, "Failed to delete " + logFile.getAbsolutePath());
                    }
                }
            }

            // Null when zipping failed, so no send intent is started.
            return zipped ? zipFile : null;
        }

        private void writeFile(final ZipOutputStream zipOutputStream, final File fileToZip) {
            BufferedInputStream bufferedInputStream = null;
            try {
                FileInputStream fileInputStream = new FileInputStream(fileToZip);
                byte data[] = new byte[BUFFER];
                bufferedInputStream = new BufferedInputStream(fileInputStream, BUFFER);
                // The entry holds the bare file name, without its directory.
                ZipEntry zipEntry = new ZipEntry(fileToZip.getName());
                zipOutputStream.putNextEntry(zipEntry);
                int count = 0;
                // read returns -1 at end of stream, and only count bytes of each chunk are valid.
                while ((count = bufferedInputStream.read(data, 0, BUFFER)) != -1) {
                    zipOutputStream.write(data, 0, count);
                }
                // Reached only when the whole file was copied.
                zipOutputStream.closeEntry();
                mFileWritten = true;
            } catch (IOException e) {
                synchronized (HostAppLog.class) {
                    Log.e(sLogTag, "Error while writing to email attachment file", e);
                }
            } finally {
                if (bufferedInputStream != null) {
                    try {
                        bufferedInputStream.close();
                    } catch (IOException e) {
                        Log.e(sLogTag, "Error closing stream", e);
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(final File resultFile) {
            if (resultFile == null) {
                return;
            }
            Intent emailIntent = new Intent();
            emailIntent.setAction(Intent.ACTION_SEND);
            // EXTRA_EMAIL takes an array of recipients.
            emailIntent.putExtra(Intent.EXTRA_EMAIL, mAddresses);

            // The lock keeps this read of the tag consistent with initLog.
            synchronized (HostAppLog.class) {
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Log for " + sLogTag);
            }

            emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(resultFile));
            emailIntent.putExtra(Intent.EXTRA_TEXT, "Please explain the issue: ");

            emailIntent.setType("application/zip");
            mContext.startActivity(emailIntent);
        }
    }
}
