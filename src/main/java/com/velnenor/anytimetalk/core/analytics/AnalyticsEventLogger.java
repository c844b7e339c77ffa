/*
 * Builds one Firebase Analytics "connect_info" event for a finished connection. The event holds a
 * send timestamp, both peers' network snapshots under the "lc_" and "rm_" key prefixes, the
 * connection timings and candidate types, a summary of the result as text, and a combined network
 * hash. sendConnectEvent fills a single Bundle step by step through the helpers below and logs it
 * once at the end. Between calls nothing is kept except the FirebaseAnalytics instance.
 */
package com.velnenor.anytimetalk.core.analytics;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.velnenor.anytimetalk.core.LogCore;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class AnalyticsEventLogger implements AnalyticsEvent {

    private static final String LOG_TAG = AnalyticsEventLogger.class.getSimpleName();
    private final boolean DBG = false;
    /**
     * These prefixes go in front of every network key, so the local and remote snapshots do not
     * overwrite each other in the shared Bundle.
     */
    private static final String PREFIX_LOCAL = "lc_";
    private static final String PREFIX_REMOTE = "rm_";
    /**
     * Passed as the extra object to calcHashCode so that identical local and remote snapshots
     * still hash differently.
     */
    private static final String TYPE_LOCAL = "local";
    private static final String TYPE_REMOTE = "remote";
    private final FirebaseAnalytics mFirebaseAnalytics;

    AnalyticsEventLogger(Context mContext) {
        LogCore.d(LOG_TAG, "AnalyticsEventLogger created");
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
    }

    @Override
    public void sendConnectEvent(@NonNull AnalyticsDataConnect analyticsDataConnect,
                                 @NonNull AnalyticsDataNetwork localNwData,
                                 @Nullable AnalyticsDataNetwork remoteNwData) {
        // Device local time, with the zone offset added by the Z pattern.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss Z", Locale.getDefault());
        String time = sdf.format(new Date(System.currentTimeMillis()));

        Bundle bundle = new Bundle();
        bundle.putString("sent_at", time);

        bundle = setNetworkInfo(bundle, localNwData, "local_nw");
        // setNetworkInfo skips a null remote snapshot, so the event then carries only the lc_
        // network keys.
        bundle = setNetworkInfo(bundle, remoteNwData, "remote_nw");

        bundle.putLong("p2p_time", analyticsDataConnect.getP2pConnectTime());
        bundle.putLong("stun_time", analyticsDataConnect.getStunConnectTime());
        bundle.putLong("room_in_time", analyticsDataConnect.getRoomInTime());
        bundle.putLong("talk_time", analyticsDataConnect.getTalkTime());
        bundle.putString("local_candidate", analyticsDataConnect.getLocalCandidateType());
        bundle.putString("remote_candidate", analyticsDataConnect.getRemoteCandidateType());
        bundle.putString("transport_type", analyticsDataConnect.getTransportType());
        bundle.putString("connect_result", checkConnectResult(analyticsDataConnect));
        bundle.putString("rtt", analyticsDataConnect.getRtt());
        bundle.putString("nw_hash", calcHashCode(localNwData, remoteNwData));

        mFirebaseAnalytics.logEvent("connect_info", bundle);
    }

    private Bundle setNetworkInfo(Bundle bundle,
                                  AnalyticsDataNetwork nwData,
                                  String networkType) {
        if (nwData == null) {
            LogCore.d(LOG_TAG, "No AnalyticsDataNetwork on " + networkType + "!");
            return bundle;
        }
        // Any networkType other than the two known names leaves the prefix empty, so its keys go
        // in without a prefix.
        String prefix = "";
        if (networkType.equals("local_nw")) {
            prefix = PREFIX_LOCAL;
        } else if (networkType.equals("remote_nw")) {
            prefix = PREFIX_REMOTE;
        }
        nwData.putTo(bundle, prefix);
        return bundle;
    }

    private static String checkConnectResult(AnalyticsDataConnect analyticsDataConnect) {
        AnalyticsConstants.ConnectResult connectResult = analyticsDataConnect.getConnectResult();
        long talkTime = analyticsDataConnect.getTalkTime();
        long stunConnectTime = analyticsDataConnect.getStunConnectTime();
        AnalyticsConstants.FailReason failReason = analyticsDataConnect.getFailReason();
        // DISCONNECTED_AND_RECOVER is not counted as a failure.
        boolean isFailed = failReason != null
                && failReason != AnalyticsConstants.FailReason.DISCONNECTED_AND_RECOVER;

        // The branches are checked in order and the first match wins. CONNECTED with no fail
        // reason and talk time 0 gives "connected". A result other than CONNECTED, with a fail
        // reason, STUN time 300 and talk time 0, gives "p2p cannot be established". The same with
        // STUN time 0 gives "no network".
        if (connectResult == AnalyticsConstants.ConnectResult.CONNECTED && isFailed == false) {
            if (talkTime > 0) {
                return "connected and disc by local";
            } else {
                return "connected";
            }
        } else if (connectResult == AnalyticsConstants.ConnectResult.CONNECTED && talkTime > 0) {
            return "connected and disc by remote or nw";
        } else if (isFailed == true && stunConnectTime > 0 && talkTime == 0) {
            return "p2p cannot be established";
        } else if (stunConnectTime == 0) {
            return "no network";
        } else {
            return "fail by other reason";
        }
    }

    private static String calcHashCode(@NonNull AnalyticsDataNetwork localNwData,
                                       @Nullable AnalyticsDataNetwork remoteNwData) {
        int hashCode = localNwData.calcHashCode(TYPE_LOCAL);
        if (remoteNwData != null) {
            // Combined the same way as List.hashCode: a local hash of 16 and a remote hash of 2
            // give 31*16+2 = 498, returned as "1f2". Overflow wraps around, and negative values
            // print as eight hex digits in two's complement.
            hashCode = 31 * hashCode + remoteNwData.calcHashCode(TYPE_REMOTE);
        }
        return Integer.toHexString(hashCode);
    }
}
