/*
 * Records timing and route details for one connection. Three TimeMeasurer objects time P2P setup,
 * STUN and talk; candidate types, transport type and RTT are stored exactly as passed in, while
 * the fail reason, connect result and talk timing are driven by the ICE states passed to
 * onIceConnectionStateChange. Calling setP2pStartTimeToCurrent before the CONNECTED state gives
 * the P2P and STUN measurements their start; CONNECTED then starts the talk timer and CLOSED
 * completes it.
 */
package com.velnenor.anytimetalk.core.analytics;

import com.velnenor.anytimetalk.core.LogCore;
import com.velnenor.anytimetalk.core.TimeMeasurer;

import org.webrtc.PeerConnection;

class AnalyticsDataConnectImpl implements AnalyticsDataConnect {
    private static final String LOG_TAG = "AnalyticsDataConnectImpl";

    /**
     * mP2pTime and mStunConnectTime are always started and reset together, so both count from the
     * same moment.
     */
    private final TimeMeasurer mP2pTime;
    private final TimeMeasurer mTalkTime;
    private long mRoomInTime;
    private final TimeMeasurer mStunConnectTime;
    private String mLocalCandidateType;
    private String mRemoteCandidateType;
    private String mTransportType;
    private String mRtt;

    /**
     * Null until the first FAILED or DISCONNECTED state; a connection that never drops keeps null.
     */
    private AnalyticsConstants.FailReason mFailReason;
    private AnalyticsConstants.ConnectResult mConnectResult;

    AnalyticsDataConnectImpl() {
        mP2pTime = new TimeMeasurer();
        mTalkTime = new TimeMeasurer();
        mStunConnectTime = new TimeMeasurer();
        // Starts as NOT_CONNECT, so getConnectResult never returns null here; only a CONNECTED
        // state changes it, and nothing sets it back.
        mConnectResult = AnalyticsConstants.ConnectResult.NOT_CONNECT;

        LogCore.d(LOG_TAG, "AnalyticsDataConnectImpl created");
    }

    @Override
    public void setP2pStartTimeToCurrent() {
        mP2pTime.setStartTimeToCurrent();
        mStunConnectTime.setStartTimeToCurrent();
    }

    private void resetP2pStartTime() {
        mP2pTime.resetStartTime();
        mStunConnectTime.resetStartTime();
    }

    @Override
    public long getP2pConnectTime() {
        return mP2pTime.getCompleteTime();
    }

    @Override
    public long getTalkTime() {
        return mTalkTime.getCompleteTime();
    }

    @Override
    public void setRoomInTime(long roomInTime) {
        mRoomInTime = roomInTime;
    }

    @Override
    public long getRoomInTime() {
        return mRoomInTime;
    }

    /**
     * Completes only the STUN measurement; the P2P measurement is completed separately when the
     * CONNECTED state arrives.
     */
    @Override
    public void calcStunConnectTime() {
        mStunConnectTime.calcCompleteTime();
    }

    @Override
    public long getStunConnectTime() {
        return mStunConnectTime.getCompleteTime();
    }

    @Override
    public void setLocalCandidateType(String candidateType) {
        mLocalCandidateType = candidateType;
    }

    @Override
    public String getLocalCandidateType() {
        return mLocalCandidateType;
    }

    @Override
    public void setRemoteCandidateType(String candidateType) {
        mRemoteCandidateType = candidateType;
    }

    @Override
    public String getRemoteCandidateType() {
        return mRemoteCandidateType;
    }

    @Override
    public void setTransportType(String transportType) {
        mTransportType = transportType;
    }

    @Override
    public String getTransportType() {
        return mTransportType;
    }

    @Override
    public void setRtt(String rtt) {
        mRtt = rtt;
    }

    @Override
    public String getRtt() {
        return mRtt;
    }

    @Override
    public AnalyticsConstants.FailReason getFailReason() {
        return mFailReason;
    }

    @Override
    public AnalyticsConstants.ConnectResult getConnectResult() {
        return mConnectResult;
    }

    @Override
    public void onIceConnectionStateChange(PeerConnection.IceConnectionState iceConnectionState) {
        switch (iceConnectionState) {
        case CONNECTED:
            // A DISCONNECTED fail reason means the connection was lost earlier;
            // reconnecting turns it into DISCONNECTED_AND_RECOVER.
            if (mFailReason == AnalyticsConstants.FailReason.DISCONNECTED) {
                mFailReason = AnalyticsConstants.FailReason.DISCONNECTED_AND_RECOVER;
            }
            // Completes the P2P time before its start is reset, so the duration is taken from the
            // latest setP2pStartTimeToCurrent call.
            mP2pTime.calcCompleteTime();
            resetP2pStartTime();
            mConnectResult = AnalyticsConstants.ConnectResult.CONNECTED;
            // Restarts on every CONNECTED, so after a drop and reconnect the talk timer starts
            // again from the reconnect.
            mTalkTime.setStartTimeToCurrent();
            break;
        case FAILED:
            mFailReason = AnalyticsConstants.FailReason.FAILED;
            break;
        case DISCONNECTED:
            // Keeps the stronger reason: for example DISCONNECTED, CONNECTED, DISCONNECTED ends as
            // DISCONNECTED_AND_RECOVER, and FAILED followed by DISCONNECTED stays FAILED. A later
            // FAILED still overwrites either one.
            if (mFailReason != AnalyticsConstants.FailReason.FAILED
                    && mFailReason != AnalyticsConstants.FailReason.DISCONNECTED_AND_RECOVER) {
                mFailReason = AnalyticsConstants.FailReason.DISCONNECTED;
            }
            break;
        case CLOSED:
            // Only CLOSED completes the talk time; states without a case, such as COMPLETED,
            // change nothing.
            mTalkTime.calcCompleteTime();
            break;
        default:
            break;
        }
    }

    @Override
    public String toString() {
        return "AnalyticsDataConnectImpl{"
                + "mP2pTime=" + mP2pTime
                + ", mTalkTime=" + mTalkTime
                + ", mRoomInTime=" + mRoomInTime
                + ", mStunConnectTime=" + mStunConnectTime
                + ", mLocalCandidateType='" + mLocalCandidateType + '\''
                + ", mRemoteCandidateType='" + mRemoteCandidateType + '\''
                + ", mTransportType='" + mTransportType + '\''
                + ", mRtt='" + mRtt + '\''
                + ", mFailReason=" + mFailReason
                + ", mConnectResult=" + mConnectResult
                + '}';
    }
}
