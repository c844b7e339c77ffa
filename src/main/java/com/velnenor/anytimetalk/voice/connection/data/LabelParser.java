/*
 * Reads fields back out of labels laid out as type:simple:date:src:dest:format:info by splitting
 * on the colon and picking fixed positions. Each static getter splits the whole label again and
 * checks that enough fields exist for the one it needs. When too few are present it logs and
 * returns its fallback, UNKNOWN for the type and null otherwise. The abstract methods leave
 * turning the simple label, data format and additional info strings into typed values to
 * subclasses.
 */
package com.velnenor.anytimetalk.voice.connection.data;

import android.support.annotation.NonNull;

import com.velnenor.anytimetalk.voice.connection.data.DataConnectionController.DataType;
import com.velnenor.anytimetalk.voice.util.Log;

import java.util.regex.PatternSyntaxException;

/**
 * Data label parser.
 */
public abstract class LabelParser<S, F, A> {
    private static final String LOG_TAG = LabelParser.class.getSimpleName();
    private static final String LABEL_SEPARATOR = ":";
    private static final int LABEL_ELEMENT_INDEX_DATA_TYPE = 0;
    private static final int LABEL_ELEMENT_INDEX_SIMPLE_LABEL = 1;
    private static final int LABEL_ELEMENT_INDEX_DATE = 2;
    private static final int LABEL_ELEMENT_INDEX_SRC_PEER_ID = 3;
    private static final int LABEL_ELEMENT_INDEX_DEST_PEER_ID = 4;
    private static final int LABEL_ELEMENT_INDEX_DATA_FORMAT = 5;
    private static final int LABEL_ELEMENT_INDEX_ADDITIONAL_INFO = 6;
    /**
     * Field count of a full unique label; getters that need only early fields also accept shorter
     * key labels.
     */
    private static final int LABEL_ELEMENT_COUNT = 7;

    public static DataType getDataType(@NonNull String label) {
        DataType dataType = DataType.UNKNOWN;
        String[] labels = splitLabel(label);
        if (labels != null) {
            if (labels.length < 1) {
                Log.w(LOG_TAG, "getDataType: format error("+label+")");
                return dataType;
            }
            try {
                // A name that is no DataType constant, such as FOO, makes valueOf throw; the catch
                // keeps the result UNKNOWN.
                dataType = DataType.valueOf(labels[LABEL_ELEMENT_INDEX_DATA_TYPE]);
            } catch (IllegalArgumentException e) {
                Log.w(LOG_TAG, "getDataType: " + e.toString());
            }
        }
        return dataType;
    }

    public static String getDataFormat(@NonNull String label) {
        String dataFormat = null;
        String[] labels = splitLabel(label);
        if (labels != null) {
            // At least six fields are needed for index 5 to exist, so a four-field key label
            // returns null here.
            if (labels.length < LABEL_ELEMENT_COUNT - 1) {
                Log.w(LOG_TAG, "getDataFormat: format error("+label+")");
                return dataFormat;
            }
            dataFormat = labels[LABEL_ELEMENT_INDEX_DATA_FORMAT];
        }
        return dataFormat;
    }

    public static String getAdditionalInfo(@NonNull String label) {
        String addInfo = null;
        String[] labels = splitLabel(label);
        if (labels != null) {
            // All seven fields are needed; because the split keeps trailing empty fields, a label
            // ending in a colon still passes with an empty last field.
            if (labels.length < LABEL_ELEMENT_COUNT) {
                Log.w(LOG_TAG, "getAdditionalInfo: format error("+label+")");
                return addInfo;
            }
            addInfo = labels[LABEL_ELEMENT_INDEX_ADDITIONAL_INFO];
        }
        return addInfo;
    }

    public static String getSimpleLabel(@NonNull String label) {
        String simpleLabel = null;
        String[] labels = splitLabel(label);
        if (labels != null) {
            if (labels.length < 2) {
                Log.w(LOG_TAG, "getSimpleLabel: format error("+label+")");
                return simpleLabel;
            }
            simpleLabel = labels[LABEL_ELEMENT_INDEX_SIMPLE_LABEL];
        }
        return simpleLabel;
    }

    public static String getKeyLabel(@NonNull String label) {
        String keyLabel = null;
        String[] labels = splitLabel(label);
        if (labels != null) {
            if (labels.length < 4) {
                Log.w(LOG_TAG, "getKeyLabel: format error("+label+")");
                return keyLabel;
            }
            // Rebuilds only the first four fields, so AVATAR_SOUND:s:d:p1:p2:f:i gives
            // AVATAR_SOUND:s:d:p1, the same value LabelBuilder.buildKeyLabel produces for that
            // sender.
            keyLabel = labels[LABEL_ELEMENT_INDEX_DATA_TYPE] + LABEL_SEPARATOR +
                       labels[LABEL_ELEMENT_INDEX_SIMPLE_LABEL] + LABEL_SEPARATOR +
                       labels[LABEL_ELEMENT_INDEX_DATE] + LABEL_SEPARATOR +
                       labels[LABEL_ELEMENT_INDEX_SRC_PEER_ID];
        }
        return keyLabel;
    }

    public static String getSrcPeerId(@NonNull String label) {
        String srcPeerId = null;
        String[] labels = splitLabel(label);
        if (labels != null) {
            if (labels.length < 4) {
                Log.w(LOG_TAG, "getSrcPeerId: format error("+label+")");
                return srcPeerId;
            }
            try {
                srcPeerId = labels[LABEL_ELEMENT_INDEX_SRC_PEER_ID];
            } catch (IllegalArgumentException e) {
                Log.w(LOG_TAG, "getSrcPeerId: " + e.toString());
            }
        }
        return srcPeerId;
    }

    private static String[] splitLabel(@NonNull String label) {
        String[] labels = null;
        try {
            // The limit of -1 keeps trailing empty fields, so field positions stay stable when the
            // last parts are empty; the colon has no special meaning as a regular expression and
            // is matched literally.
            labels = label.split(LABEL_SEPARATOR, -1);
        } catch (PatternSyntaxException e) {
            Log.w(LOG_TAG, "extractLabel: " + e.toString());
        }
        return labels;
    }

    //CHECKSTYLE:OFF
    public abstract S parseSimpleLabel(String labelStr);
    public abstract F parseDataFormat(String formatStr);
    public abstract A parseAdditionalInfo(String infoStr);
    //CHECKSTYLE:ON
}
