package com.velnenor.hostapp.xer10.features.fota.util;

import com.velnenor.hdl.core.utils.HostAppLog;

/**
 * This class contains detail log methods for FOTA.
 */
public class FotaDetailLog extends HostAppLog {

    /**
     * if true, output debug log.
     */
    private static boolean sIsEnabled = false;

    /**
     * Get the status if detail debugging is enabled
     *
     * @return {@code true} if detail debugging is enabled, {@code false} otherwise
     */
    public static synchronized boolean isEnabled() {
        return sIsEnabled;
    }

    /**
     * Set the status if detail debugging is enabled
     *
     * @param isEnabled the flag is enabled detail debugging
     */
    public static synchronized void setEnabled(boolean isEnabled) {
        sIsEnabled = isEnabled;
    }

    /**
     * Send a debug log message
     *
     * @param valueClass The class that should be displayed in the log
     * @param message The message you would like logged.
     */
    public static synchronized void d(
            Class<?> valueClass,
            String message) {

        // While disabled, messages are dropped before reaching HostAppLog. The flag is read under
        // the same class lock that setEnabled takes, so the next call sees a new value.
        if (sIsEnabled) {
            HostAppLog.d(valueClass, message);
        }
    }

}
