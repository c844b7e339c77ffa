/*
 * Builds an identifier from a timestamp and a serial string: fourteen zero-padded date-time
 * digits, a dot, then the serial. The string is computed once in the constructor and returned
 * unchanged by toString.
 */
package com.draratro.csx.sagent.util.common;

import java.util.Calendar;
import java.util.Locale;

public final class SentenceId {

    private String mSerialId;
    private Calendar mTimestamp;
    private String mSentenceId;

    public SentenceId(final Calendar timestamp, final String serialId) {
        mTimestamp = timestamp;
        mSerialId = serialId;

        // yyyymmddhhmmss.serialId
        final int year = mTimestamp.get(Calendar.YEAR);
        final int month = mTimestamp.get(Calendar.MONTH) + 1; // MONTHのみ0オリジン
        final int day = mTimestamp.get(Calendar.DAY_OF_MONTH);
        final int hour = mTimestamp.get(Calendar.HOUR_OF_DAY);
        final int minute = mTimestamp.get(Calendar.MINUTE);
        final int second = mTimestamp.get(Calendar.SECOND);
        // Locale.US keeps the digits ASCII whatever the default locale, and %s writes a null
        // serial as the word null. Fields are read in the Calendar's own time zone, and later
        // changes to that Calendar do not alter the stored string.
        mSentenceId = String.format(Locale.US, "%04d%02d%02d%02d%02d%02d.%s",
                year, month, day, hour, minute, second, mSerialId);
    }

    @Override
    public String toString() {
        return mSentenceId;
    }

    public Calendar getTimestamp() {
        return mTimestamp;
    }

    public String getSerialId() {
        return mSerialId;
    }
}
