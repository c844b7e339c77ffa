/*
 * Implements AnalyticsDataConnect without recording anything: setters and the ICE state callback
 * ignore their input, numeric getters return 0, and String and enum getters return null. Callers
 * make the same calls as with AnalyticsDataConnectImpl but get no data back.
 */
package com.velnenor.anytimetalk.core.analytics;

import com.velnenor.anytimetalk.core.LogCore;

import org.webrtc.PeerConnection;

class AnalyticsDataConnectStub implements AnalyticsDataConnect {
    private static final String LOG_TAG = "AnalyticsDataConnectStub";

    AnalyticsDataConnectStub() {
        LogCore.d(LOG_TAG, "AnalyticsDataConnectStub created");
    }

    @Override
    public void setP2pStartTimeToCurrent() {
        /* Do nothing */
    }

    @Override
    public long getP2pConnectTime() {
        return 0;
    }

    @Override
    public long getTalkTime() {
        return 0;
    }

    @Override
    public void setRoomInTime(long roomInTime) {

    }

    @Override
    public long getRoomInTime() {
        return 0;
    }

    @Override
    public void calcStunConnectTime() {

    }

    @Override
    public long getStunConnectTime() {
        return 0;
    }

    @Override
    public void setLocalCandidateType(String candidateType) {

    }

    /**
     * Stays null since setLocalCandidateType discards its argument.
     */
    @Override
    public String getLocalCandidateType() {
        return null;
    }

    @Override
    public void setRemoteCandidateType(String candidateType) {

    }

    @Override
    public String getRemoteCandidateType() {
        return null;
    }

    @Override
    public void setTransportType(String transportType) {

    }

    @Override
    public String getTransportType() {
        return null;
    }

    @Override
    public void setRtt(String rtt) {

    }

    @Override
    public String getRtt() {
        return null;
    }

    @Override
    public AnalyticsConstants.FailReason getFailReason() {
        return null;
    }

    @Override
    public AnalyticsConstants.ConnectResult getConnectResult() {
        // Returns null, unlike AnalyticsDataConnectImpl, whose result starts as NOT_CONNECT; code
        // reading the result must allow null.
        return null;
    }

    /**
     * Ignores every state, so getFailReason and getConnectResult stay null and all times stay 0.
     */
    @Override
    public void onIceConnectionStateChange(PeerConnection.IceConnectionState iceConnectionState) {

    }
}
