package com.velnenor.anytimetalk.core.analytics;

import org.webrtc.PeerConnection;

/**
 * The interface that defines connection data to indicate analytics.
 */
public interface AnalyticsDataConnect {
    /**
     * Sets the P2P start time that comparing the P2P connection time to analytics.
     * The P2P connection time is compared with using the total time that including restart case.
     */
    void setP2pStartTimeToCurrent();

    /**
     * Gets a P2P connection time. The P2P connection time is the total time that including restart.
     * @return the P2P connection time
     */
    long getP2pConnectTime();

    /**
     * Gets a talk time.
     * @return the talk time
     */
    long getTalkTime();

    /**
     * Sets a RoomIn time.
     * @param roomInTime the RoomIn time
     */
    void setRoomInTime(long roomInTime);

    /**
     * Gets a RoomIn time.
     * @return the the RoomIn time
     */
    long getRoomInTime();

    /**
     * Calculates the STUN time. The STUN time is measured from the calculation start time
     *  to the time that calls this method. The calculation start time is the time that P2P start
     *  comparing to P2P connection time.
     */
    void calcStunConnectTime();

    /**
     * Gets a STUN connection time.
     * @return the STUN connection time
     */
    long getStunConnectTime();

    /**
     * Sets candidate type that displayed in the log on the this device.
     * @param candidateType candidate type that displayed in the log
     */
    void setLocalCandidateType(String candidateType);

    /**
     * Gets candidate type that displayed in the log on the this device.
     * @return candidate type that displayed in the log
     */
    String getLocalCandidateType();

    /**
     * Sets remote candidate type that obtained from the remote.
     * @param candidateType remote candidate type
     */
    void setRemoteCandidateType(String candidateType);

    /**
     * Gets remote candidate type that obtained from the remote.
     * @return remote candidate type
     */
    String getRemoteCandidateType();

    /**
     * Sets transport type that displayed in the log.
     * @param transportType transport type
     */
    void setTransportType(String transportType);

    /**
     * Gets transport type that displayed in the log.
     * @return transport type that displayed in the log
     */
    String getTransportType();

    /**
     * Sets round trip time from the ICE candidates.
     * @param rtt round trip time
     */
    void setRtt(String rtt);

    /**
     * Gets round trip time from the ICE candidates.
     * @return round trip time
     */
    String getRtt();

    /**
     * Gets a result that sets automatically when calling
     * {@link AnalyticsDataConnect#onIceConnectionStateChange}.
     * @return connect result
     */
    AnalyticsConstants.ConnectResult getConnectResult();

    /**
     * Gets a fail reason that sets automatically when calling
     * {@link AnalyticsDataConnect#onIceConnectionStateChange}.
     * @return fail reason
     */
    AnalyticsConstants.FailReason getFailReason();

    /**
     * Informs IceConnectionState which is changed from WebRTC library.
     * This informed IceConnectionState is used to set p2p and talk times.
     * @param iceConnectionState IceConnectionState from webRTC library
     */
    void onIceConnectionStateChange(PeerConnection.IceConnectionState iceConnectionState);
}
