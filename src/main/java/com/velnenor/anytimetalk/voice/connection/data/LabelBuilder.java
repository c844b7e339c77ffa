/*
 * Assembles colon-separated labels in the field order LabelParser reads back: a four-field key
 * label of data type name, simple label, date and sender id, extended into a seven-field unique
 * label with destination id, data format and additional info. Subclasses decide how the three
 * generic parts become text.
 */
package com.velnenor.anytimetalk.voice.connection.data;

import com.velnenor.anytimetalk.voice.connection.data.DataConnectionController.DataType;

public abstract class LabelBuilder<S, F, A> {
    private static final String LOG_TAG = LabelBuilder.class.getSimpleName();
    private static final String LABEL_SEPARATOR = ":";
    private final DataType mDataType;
    //CHECKSTYLE:OFF
    protected LabelBuilder(DataType dataType) {
        mDataType = dataType;
    }
    //CHECKSTYLE:ON

    public String buildKeyLabel(S simpleLabel, String date, String senderId) {
        // For example AVATAR_SOUND with simple part s, date d and sender p1 gives
        // AVATAR_SOUND:s:d:p1; no field may contain a colon, or the parser's fixed positions
        // shift.
        return mDataType.name() + LABEL_SEPARATOR +
                buildSimpleLabel(simpleLabel) + LABEL_SEPARATOR +
                date + LABEL_SEPARATOR +
                senderId;
    }

    public String buildUniqueLabel(S simpleLabel, String date, String senderId,
                                   String destId, F dataFormat, A info) {
        return buildUniqueLabel(buildKeyLabel(simpleLabel, date, senderId), destId,
                dataFormat, info);
    }

    public String buildUniqueLabel(String keyLabel, String destId, F dataFormat, A info) {
        return keyLabel +
                LABEL_SEPARATOR +
                destId +
                LABEL_SEPARATOR +
                buildDataFormat(dataFormat) +
                LABEL_SEPARATOR +
                buildAdditionalInfo(info);
    }

    //CHECKSTYLE:OFF
    public abstract String buildSimpleLabel(S simpleLabel);
    public abstract String buildDataFormat(F dataFormat);
    public abstract String buildAdditionalInfo(A info);
    //CHECKSTYLE:ON

}
