package com.draratro.csx.sagent.common.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Debug;
import android.os.Environment;
import android.util.Log;

import com.draratro.csx.sagent.common.util.common.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * DebugTraces utilities
 */
public final class DebugTraces {
    /**
     * 100 * 1024 * 1024 = 104,857,600 bytes of trace buffer.
     */
    private static final int MAX_TRACE_LOG_SIZE_BYTE = 100 * 1024 * 1024;
    private static String sPerformanceFileName;
    private static boolean sTracing;

    private DebugTraces() {
    }

    /**
     * Starts method tracing into a file named by the prefix and the current time.
     *
     * @param fileNamePrefix prefix of the trace file name
     * @param enable         tracing starts only if true
     */
    public synchronized static void startMethodTracing(final String fileNamePrefix, final boolean enable) {
        // A second start while tracing is ignored, even if it has a different prefix.
        if (sTracing) {
            return;
        }

        if (enable) {
            Log.w("DebugTraces", "DebugTraces is enable! startMethodTracing"); //$NON-NLS-1$
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
            // A prefix "app_" becomes "app_" followed by 15 characters in yyyyMMdd_HHmmss form, in
            // the default locale.
            final String fileName = fileNamePrefix + formatter.format(new Date());

            Debug.startMethodTracing(fileName, MAX_TRACE_LOG_SIZE_BYTE);
            // The ".trace" suffix is added here so that stopMethodTracing can pass the full file
            // name to the media scan.
            sPerformanceFileName = fileName + ".trace";
            sTracing = true;
        }
    }

    /**
     * Stops method tracing and lets the media scanner pick up the trace file.
     *
     * @param context context used for the media scan
     */
    public synchronized static void stopMethodTracing(final Context context) {
        if (sTracing) {
            Log.w("DebugTraces", "DebugTraces is enable! stopMethodTracing"); //$NON-NLS-1$
            Debug.stopMethodTracing();
            sTracing = false;

            // The scan path assumes the trace file is at the root of external storage.
            scanTraceFile(context, sPerformanceFileName);
        }
    }

    private static void scanTraceFile(final Context context, final String fileName) {
        // With a null context or empty name, the scan is skipped, but tracing has already stopped.
        if (StringUtil.isNotEmpty(fileName) && (context != null)) {
            String currentDir = Environment.getExternalStorageDirectory().getAbsolutePath();
            MediaScannerConnection.scanFile(context, new String[]{currentDir + "/" + fileName},
                    new String[]{"text/plain"}, null);
        }
    }
}
