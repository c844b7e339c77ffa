/*
 * Picks the "googCandidatePair" entries out of a WebRTC StatsReport array and turns each into a
 * CandidatePair holding its report id and selected values. Only parse fills the list, so a parser
 * made with new holds no pairs, and getActiveCandidatePair then returns null.
 */
package com.velnenor.anytimetalk.core;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.ArrayMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.webrtc.StatsReport;

/**
 * StatsReport parser.
 */

public class StatsReportParser {

    private final List<CandidatePair> mCandidatePairList = new ArrayList<>();

    public static class CandidatePair {

        private static final String TYPE = "googCandidatePair";

        private static final String ACTIVE_CONNECTION = "googActiveConnection";
        private static final String LOCAL_CANDIDATE_TYPE = "googLocalCandidateType";
        private static final String REMOTE_CANDIDATE_TYPE = "googRemoteCandidateType";
        private static final String TRANSPORT_TYPE = "googTransportType";
        private static final String RTT = "googRtt";

        @NonNull
        public final String id;

        public final boolean activeConnection;
        @Nullable
        public final String localCandidateType;
        @Nullable
        public final String remoteCandidateType;
        @Nullable
        public final String transportType;
        @Nullable
        public final String rtt;

        /**
         * Missing keys leave the string fields null. activeConnection is true only for a value
         * equal to "true" ignoring case, so a missing value gives false. rtt stays a string.
         */
        CandidatePair(@NonNull StatsReport statsReport) {
            id = statsReport.id;

            Map<String, String> values = toMap(statsReport.values);
            activeConnection = Boolean.parseBoolean(values.get(ACTIVE_CONNECTION));
            localCandidateType = values.get(LOCAL_CANDIDATE_TYPE);
            remoteCandidateType = values.get(REMOTE_CANDIDATE_TYPE);
            transportType = values.get(TRANSPORT_TYPE);
            rtt = values.get(RTT);
        }
    }

    @Nullable
    public CandidatePair getActiveCandidatePair() {
        for (CandidatePair candidatePair : mCandidatePairList) {
            if (candidatePair.activeConnection) {
                return candidatePair;
            }
        }
        return null;
    }

    @NonNull
    public static StatsReportParser parse(@NonNull StatsReport[] statsReportArray) {
        StatsReportParser result = new StatsReportParser();
        for (StatsReport statsReport : statsReportArray) {
            if (CandidatePair.TYPE.equals(statsReport.type)) {
                result.mCandidatePairList.add(new CandidatePair(statsReport));
            }
        }
        return result;
    }

    @NonNull
    public static Map<String, String> toMap(@NonNull StatsReport.Value[] valueArray) {
        Map<String, String> result = new ArrayMap<>(valueArray.length);
        for (StatsReport.Value value : valueArray) {
            result.put(value.name, value.value);
        }
        return result;
    }
}
