package com.draratro.csx.sagent.client.lib.reverse_invoker_target.communication.r2.sms;

import android.content.Context;
import android.database.Cursor;
import android.provider.Telephony;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the SMS provider for the communication reverse invocations.
 */
public class SmsHandler {

    private final Logger mLogger = LoggerFactory.getLogger(SmsHandler.class);

    private final Context mContext;

    private final Locale mLocale;

    public SmsHandler(Context context, Locale locale) {
        mContext = context;
        mLocale = locale;
    }

    /**
     * Counts the sent messages per address, e.g. three messages to A and one to B give {A=3, B=1}.
     * An unreadable provider gives an empty map.
     */
    public Map<String, Integer> getSendSmsHistoryMap() {
        final Map<String, Integer> countMap = new HashMap<String, Integer>();
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(Telephony.Sms.Sent.CONTENT_URI,
                    new String[] {Telephony.Sms.ADDRESS}, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                final String address = cursor.getString(0);
                if (address == null || address.isEmpty()) {
                    continue;
                }
                final Integer count = countMap.get(address);
                countMap.put(address, count == null ? 1 : count + 1);
            }
        } catch (SecurityException e) {
            mLogger.debug("getSendSmsHistoryMap() no permission to read SMS ({})", mLocale);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return countMap;
    }
}
