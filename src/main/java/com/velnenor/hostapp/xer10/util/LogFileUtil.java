package com.velnenor.hostapp.xer10.util;

import android.os.Environment;

import java.io.File;

public class LogFileUtil {

    public static final String HOST_LOG_TAG = "xea10";

    public static final String LOG_DIR = "xea10_log";

    public static final String HOST_LOG_FILE_BASE_NAME = "xea10host";

    private static final Class<LogFileUtil> LOG_TAG = LogFileUtil.class;

    /**
     * @return the log directory, or null if external storage is not mounted.
     */
    public static File getLogFileDirectory() {

        String state = Environment.getExternalStorageState();

        // Any state other than MEDIA_MOUNTED gives null, including read-only mounts. Callers must
        // check for null before use.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return new File(Environment.getExternalStorageDirectory(), LOG_DIR);
        }
        return null;
    }

    /**
     * @return the host log file name.
     */
    public static String getHostLogFileName() {
        return getLogFileName(HOST_LOG_FILE_BASE_NAME);
    }

    /**
     * @return the log file name.
     */
    public static String getLogFileName(String appName) {
        // deleteOtherVersionLogs keeps exactly this name. Changing the suffix makes the next
        // cleanup delete the log files that used the previous suffix.
        return appName + "_1.3.3.A.2.0_.log";
    }

    /**
     * Delete the host logs of other versions.
     */
    public static void deleteOtherVersionHostLogs() {
        deleteOtherVersionLogs(HOST_LOG_FILE_BASE_NAME);
    }

    /**
     * Delete the logs of other versions.
     */
    public static void deleteOtherVersionLogs(String appName) {
        final String versionLogName = getLogFileName(appName);

        File dir = getLogFileDirectory();
        if (dir == null) {
            return;
        }

        // listFiles returns null when the directory does not exist or is not a directory.
        File[] oldLogs = dir.listFiles();
        if (oldLogs == null) {
            return;
        }

        try {
            for (File f : oldLogs) {
                if (f.isFile()) {
                    String fileName = f.getName();
                    // This is a prefix match: every file whose name starts with appName is
                    // deleted, except the current one. That includes files that merely share the
                    // prefix.
                    if (fileName.startsWith(appName) && !versionLogName.equals(fileName)) {
                        // The result of delete is ignored. A file that fails to delete stays until
                        // a later call removes it.
                        f.delete();
                    }
                }
            }
        } catch (Exception e) {
            // Do nothing
        }
    }

    /**
     * Host log deletion is not supported.
     *
     * @return always false
     */
    public static boolean deleteHostLogFile() {
        return false;
    }
}
