/*
 * Adds a device description to client log records whose event is one of two fixed event names, and
 * leaves every other record untouched. addDeviceInfo checks the event against
 * LOG_DEVICE_INFO_TYPES. It then builds a comma-separated "key:value" string from the platform
 * build fields and the TTS engine name, and puts it in front of any existing additional text.
 */
package com.draratro.csx.sagent.client.service.lib.log;

import android.os.Build;

import com.draratro.csx.sagent.common.util.common.StringUtil;
import com.draratro.csx.sagent.logging.log.SAgentClientLoggingLog;

public final class ClientLoggingHelper {

    private static final String CLIENT_APP_START = "CLIENT_APP_START";

    private static final String READ_SERVICE_NOTICE = "READ_SERVICE_NOTICE";

    /**
     * Only events listed here get device info, and the match is exact and case-sensitive.
     */
    private static final String[] LOG_DEVICE_INFO_TYPES = new String[] {
            CLIENT_APP_START, READ_SERVICE_NOTICE
    };

    private ClientLoggingHelper() {
    }

    public static void addDeviceInfo(SAgentClientLoggingLog log, String ttsEngineName) {
        if (requireDeviceInfo(log)) {
            final String deviceInfo = makeDeviceInfo(ttsEngineName);
            final String additional = log.getAdditional();
            if (StringUtil.isNotEmpty(additional)) {
                // Device info goes first and is joined by a comma, so existing text "x=1" becomes
                // "Build.BRAND:...,TTS.ENGINE:...,x=1".
                log.setAdditional(deviceInfo + "," + additional);
            } else {
                log.setAdditional(deviceInfo);
            }
        }
    }

    private static boolean requireDeviceInfo(SAgentClientLoggingLog log) {
        boolean result = false;
        for (String logType : LOG_DEVICE_INFO_TYPES) {
            // Calling equals on the constant means a null event simply fails to match instead of
            // throwing.
            if (logType.equals(log.getEvent())) {
                result = true;
                break;
            }
        }
        return result;
    }

    private static String makeDeviceInfo(String ttsEngineName) {
        StringBuilder builder = new StringBuilder();
        builder.append("Build.BRAND").append(':').append(Build.BRAND).append(',');
        builder.append("Build.MODEL").append(':').append(Build.MODEL).append(',');
        builder.append("Build.VERSION.SDK_INT").append(':').append(Build.VERSION.SDK_INT).append(',');
        if (!StringUtil.isNotEmpty(ttsEngineName)) {
            ttsEngineName = "Unknown";
        }
        // The engine entry has no trailing comma and ends the string, e.g.
        // "...,Build.VERSION.SDK_INT:30,TTS.ENGINE:Unknown" when the name is empty.
        builder.append("TTS.ENGINE").append(':').append(ttsEngineName);
        return builder.toString();
    }

}
