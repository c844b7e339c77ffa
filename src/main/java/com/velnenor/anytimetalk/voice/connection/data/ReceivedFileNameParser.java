/*
 * Recovers the data type from a received file name by splitting the name on literal dots and
 * reading its second element. Names with fewer than four elements, or whose second element is not
 * an exact DataType constant name, yield DataType.UNKNOWN.
 */
package com.velnenor.anytimetalk.voice.connection.data;

import android.support.annotation.NonNull;

import com.velnenor.anytimetalk.voice.connection.data.DataConnectionController.DataType;
import com.velnenor.anytimetalk.voice.util.Log;

import java.util.regex.PatternSyntaxException;

public class ReceivedFileNameParser {

    private static final String LOG_TAG = ReceivedFileNameParser.class.getSimpleName();

    /**
     * Escaped because split treats its argument as a regular expression, and a bare dot there
     * would match every character.
     */
    private static final String FILE_NAME_SEPARATOR = "\\.";
    private static final int FILE_NAME_ELEMENT_INDEX_COMMON_PREFIX = 0;
    private static final int FILE_NAME_ELEMENT_INDEX_INDEX_DATA_TYPE = 1;
    private static final int FILE_NAME_ELEMENT_INDEX_DATE = 2;
    private static final int FILE_NAME_ELEMENT_INDEX_EXTENSION = 3;

    private static final int FILE_NAME_ELEMENT_INDEX_COUNT
            = FILE_NAME_ELEMENT_INDEX_EXTENSION + 1;

    /**
     * Example: "received.AVATAR_SOUND.5000.hello" splits into four elements and resolves to
     * AVATAR_SOUND, while "received.AVATAR_SOUND" has only two elements and gives UNKNOWN.
     */
    public static DataType getDataType(@NonNull String filename) {
        DataType result = DataType.UNKNOWN;
        String[] elements = extractLabel(filename);
        if (elements != null) {
            try {
                result = Enum.valueOf(DataType.class, elements[FILE_NAME_ELEMENT_INDEX_INDEX_DATA_TYPE]);
            } catch (IllegalArgumentException e) {
                Log.w(LOG_TAG, "getDataType: " + e.toString());
            }
        }
        return result;
    }

    private static String[] extractLabel(@NonNull String filename) {
        String[] result = null;
        try {
            result = filename.split(FILE_NAME_SEPARATOR);
            // Extra dots in the last part only add elements, so names with more than four parts
            // are still accepted.
            if (result.length >= FILE_NAME_ELEMENT_INDEX_COUNT) {
                return result;
            }
            Log.w(LOG_TAG, "extractLabel: format error(" + filename + ")");
            return null;
        } catch (PatternSyntaxException e) {
            Log.w(LOG_TAG, "extractLabel: " + e.toString());
        }

        return result;
    }
}
