/*
 * Static helpers that decide whether TURN relaying and encryption apply. They look at ICE server
 * URIs, the network types of both peers, and the SIM's country code.
 */
package com.velnenor.anytimetalk.core;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;

import java.util.Arrays;
import java.util.List;

public class IceUtils {

    private static final String LOG_TAG = IceUtils.class.getSimpleName();

    private static final String URI_QUERY_TRANSPORT_TCP = "transport=tcp";
    private static final String[] URI_SCHEME_TURNS = { "turn", "turns" };

    public static boolean isTurnUri(@NonNull Uri uri) {
        String scheme = uri.getScheme();
        for (String turnScheme : URI_SCHEME_TURNS) {
            // The match is case-sensitive, and a URI without a scheme gives false.
            if (turnScheme.equals(scheme)) {
                return true;
            }
        }

        return false;
    }

    public static boolean isTransportTcp(@NonNull Uri uri) {
        // The whole query must equal "transport=tcp", so "transport=tcp&x=1" gives false.
        return URI_QUERY_TRANSPORT_TCP.equals(uri.getQuery());
    }

    public static boolean isTurnSupportedNetworkType(@NonNull NetworkType local,
                                                     @NonNull NetworkType remote) {
        // Both sides must be on a 2G, 3G or 4G mobile network. Any other network type on either
        // side gives false.
        return isTurnSupportedNetworkType(local) && isTurnSupportedNetworkType(remote);
    }

    private static boolean isTurnSupportedNetworkType(@NonNull NetworkType networkType) {

        switch (networkType) {

            case MOBILE_2G:
            case MOBILE_3G:
            case MOBILE_4G:
                return true;
        }

        return false;
    }

    public static boolean isTurnSupportedCountry(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        String carrier = telephonyManager.getSimOperator();
        if (carrier.isEmpty()) {
            return false;
        }

        // The SIM operator string starts with the three-digit mobile country code, which is
        // checked against the resource list of excluded countries.
        String mcc = carrier.substring(0, 3);
        List<String> countryList = Arrays
                .asList(context.getResources().getStringArray(R.array.countries_not_covered_turn_list));
        if (countryList.contains(mcc)) {
            return false;
        }

        return true;
    }

    /**
     * Returns false for the known public STUN servers, true for any other URI.
     **/
    public static boolean isEncryptionUri(@NonNull String uri) {
        if (uri.equals("stun:global.stun.twilio.com:3478")) {
            return false;
        }

        return !uri.equals("stun:stun.l.google.com:19302");
    }

    public static boolean isLowSpeedNetworkConnection(@NonNull NetworkType type1,
                                                      @NonNull NetworkType type2) {
        // True when at least one of the two sides is on 2G.
        return type1.equals(NetworkType.MOBILE_2G) || type2.equals(NetworkType.MOBILE_2G);
    }
}
