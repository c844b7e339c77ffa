package com.velnenor.hdl.features.anytimetalk.voice.utils;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.anytimetalk.voice.R;

import java.util.Arrays;
import java.util.Locale;

/**
 * Phone related utilities.
 */
public final class PhoneUtil {

    private static final Class<PhoneUtil> LOG_TAG = PhoneUtil.class;

    /**
     * Marker returned by getMobileCountryCode when getSimOperator gives an empty string. It can
     * never equal a three-character code.
     */
    private static final String MOBILE_COUNTRY_CODE_NO_SIM = "no_sim";

    /**
     * The MCC is the first three characters of the SIM operator string, e.g. "12345" gives "123".
     */
    private static final int MOBILE_COUNTRY_CODE_LENGTH = 3;

    /**
     * Constructor.
     */
    private PhoneUtil() {
    }

    /**
     * Check whether MCC of sim card is Japan or not.
     *
     * @param context An object of Context
     * @return whether MCC of sim card is Japan
     */
    public static boolean isMobileCountryCodeJapan(@NonNull final Context context) {
        // The Japan list is read before the branch but is only consulted when a SIM is present.
        String mobileCountryCode = getMobileCountryCode(context);
        String[] mccJapan = context.getResources().getStringArray(R.array.anytime_talk_mcc_japan);

        if(mobileCountryCode.equals(MOBILE_COUNTRY_CODE_NO_SIM)) { // there is no SIM
            // check JP region
            Locale systemLocale = Resources.getSystem().getConfiguration().locale;
            // Without a SIM the system locale decides, and only an exact ja_JP match counts.
            // Japanese without a country gives false.
            return systemLocale.equals(Locale.JAPAN);
        } else {
            return Arrays.asList(mccJapan).contains(mobileCountryCode);
        }
    }

    /**
     * Check whether the country is supported Anytime Talk or not.
     *
     * @param context An object of Context
     * @return whether the country is supported Anytime Talk
     */
    public static boolean isAnytimeTalkSupportedCountry(@NonNull final Context context) {
        String mobileCountryCode = getMobileCountryCode(context);
        String[] mccNotSupported = context.getResources().getStringArray(R.array.anytime_talk_not_supported_mcc);

        // A code absent from the not-supported list passes. The no-SIM case always passes, even if
        // the marker is in the list.
        return !Arrays.asList(mccNotSupported).contains(mobileCountryCode) || mobileCountryCode.equals(MOBILE_COUNTRY_CODE_NO_SIM);
    }

    /**
     * Get MCC from sim card.
     *
     * @param context An object of Context
     * @return MCC of sim card
     */
    private static String getMobileCountryCode(@NonNull final Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String simOperator = manager.getSimOperator();
        String mobileCountryCode = MOBILE_COUNTRY_CODE_NO_SIM; // default when there is no SIM

        // A null or empty operator string leaves the no-SIM marker in place.
        if (!TextUtils.isEmpty(simOperator)) {
            // Needs at least three characters here; a shorter non-empty operator string makes
            // substring throw.
            mobileCountryCode = simOperator.substring(0, MOBILE_COUNTRY_CODE_LENGTH);
            HostAppLog.d(LOG_TAG, "MobileCountryCode is " + mobileCountryCode);
        }

        return mobileCountryCode;
    }

}
