/*
 * Builds a name for received data from four dot-separated parts: a fixed prefix, the data type,
 * the device uptime in milliseconds and the key label. Example: a type printing as AVATAR_SOUND
 * with label "hello" at uptime 5000 gives "received.AVATAR_SOUND.5000.hello".
 */
package com.velnenor.anytimetalk.voice.connection.data;

import android.os.SystemClock;
import android.support.annotation.NonNull;

import com.velnenor.anytimetalk.voice.connection.data.DataConnectionController.DataType;

public class ReceivedFileNameBuilder {

    private static final String LOG_TAG = ReceivedFileNameBuilder.class.getSimpleName();

    private static final String RECEIVED_FILE_PREFIX = "received";

    private static final String FILE_NAME_SEPARATOR = ".";

    public static String buildFileName(@NonNull DataType dataType, @NonNull String keyLabel) {
        return RECEIVED_FILE_PREFIX
                + FILE_NAME_SEPARATOR + dataType
                + FILE_NAME_SEPARATOR + SystemClock.uptimeMillis()
                + FILE_NAME_SEPARATOR + keyLabel;
    }
}
