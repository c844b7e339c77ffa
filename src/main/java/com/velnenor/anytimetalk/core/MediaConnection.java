package com.velnenor.anytimetalk.core;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.velnenor.anytimetalk.core.analytics.AnalyticsDataConnect;
import com.velnenor.anytimetalk.core.analytics.AnalyticsDataNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

import org.webrtc.DataChannel;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;
import org.webrtc.StatsObserver;

/**
 * Wrapper of PeerConnection.
 */

public class MediaConnection extends BasePeerConnection {

    static final String TYPE = "media";

    private static final String LOG_TAG = "MediaConnection";

    private static final int STATS_PERIOD_FOR_ANALYTICS_MS = 20000;

    /**
     * Holds only streams the PeerConnection accepted, so close() removes exactly those. It is
     * touched only inside executor tasks.
     */
    private final List<MediaStream> mMediaStreamList = new ArrayList<>();

    private final AnalyticsDataConnect mConnectInfo;

    private final AnalyticsDataNetwork mAnalyticsDataNetworkRemote;

    /**
     * Volatile because it is set by callers and read on the executor and callback threads. Readers
     * copy it to a local before the null check.
     */
    private volatile MediaConnectionEvents mEvents;

    private String mAudioCodec = null;

    private int mSamplingRate = 0;

    private final ScheduledStatsReport mScheduledStatsReportAnalytics = new ScheduledStatsReport();

    private int mOpusMaxAverageBitRate = 0;

    /**
     * Constructor of MediaConnection.
     * @param label A label of connection
     * @param innerEvents A listener of internal events
     * @param executor ScheduledExecutor
     * @param connectInfo information concerning Anytime Talk connection.
     * @param remote analytics data of the remote network
     */
    public MediaConnection(
            @NonNull final String label,
            @NonNull final BasePeerConnectionInnerEvents innerEvents,
            @NonNull final ScheduledExecutorService executor,
            @NonNull final AnalyticsDataConnect connectInfo,
            @NonNull final AnalyticsDataNetwork remote
    ) {
        super(label, innerEvents, executor);
        mConnectInfo = connectInfo;
        mAnalyticsDataNetworkRemote = remote;
    }

    public void setEvents(@Nullable final MediaConnectionEvents listener) {
        mEvents = listener;
    }

    /**
     * Set audioCodec
     * @param audioCodec audio codec to be set
     */
    public void setAudioCodec(@Nullable final String audioCodec) {
        mAudioCodec = audioCodec;
    }

    /**
     * Set samplingRate
     * @param samplingRate audio sampling rate to be set
     */
    public void setSamplingRate(final int samplingRate) {
        mSamplingRate = samplingRate;
    }

    /**
     * Set opusMaxAverageBitRate
     * @param opusMaxAverageBitRate opus audio bitrate to be set
     */
    public void setOpusMaxAverageBitRate(final int opusMaxAverageBitRate) {
        mOpusMaxAverageBitRate = opusMaxAverageBitRate;
    }

    /**
     * @return information concerning Anytime Talk connection.
     */
    @NonNull
    AnalyticsDataConnect getAnalyticsDataConnect() {
        return mConnectInfo;
    }

    /**
     * Generate an SDP answer for received offer SDP.
     */
    public void answer() {
        answer(null);
    }

    /**
     * Generate an SDP answer for received offer SDP.
     * It's same as answer() when stream is null.
     * @param stream MediaStream to be added with answer SDP
     */
    public void answer(@Nullable final MediaStream stream) {
        if (stream != null) {
            addStream(stream);
        }
        createAnswer(createMediaConstraints());
    }

    /**
     * Add Stream to send to remote peer.
     * @param mediaStream MediaStream object to add
     */
    public void addStream(@NonNull final MediaStream mediaStream) {
        mExecutor.submit(new Runnable() {
            @Override
            @WorkerThread
            public void run() {
                // A stream already in the list is ignored, and a stream is recorded only when
                // addStream on the PeerConnection returned true.
                if (mPeerConnection != null && !mMediaStreamList.contains(mediaStream)) {
                    if (mPeerConnection.addStream(mediaStream)) {
                        mMediaStreamList.add(mediaStream);
                    }
                }
            }
        });
    }

    /**
     * Remove Stream for remote peer to add.
     * @param mediaStream MediaStream object to remove
     */
    public void removeStream(@NonNull final MediaStream mediaStream) {
        mExecutor.submit(new Runnable() {
            @Override
            @WorkerThread
            public void run() {
                // The stream leaves the list even when no PeerConnection exists.
                mMediaStreamList.remove(mediaStream);
                if (mPeerConnection != null) {
                    mPeerConnection.removeStream(mediaStream);
                }
            }
        });
    }

    @Override
    public void close() {
        LogCore.d(LOG_TAG, "close");
        // Cancelled first so no further periodic stats reports are requested while closing.
        mScheduledStatsReportAnalytics.cancel();
        // Queued on the executor, like addStream and removeStream, so the stream list is only
        // changed from that thread.
        mExecutor.submit(new Runnable() {
            @Override
            @WorkerThread
            public void run() {
                if (mPeerConnection != null) {
                    for (MediaStream stream : mMediaStreamList) {
                        mPeerConnection.removeStream(stream);
                    }
                }
                mMediaStreamList.clear();
            }
        });
        super.close();
    }

    @Override
    protected void performOnClosed() {
        mExecutor.submit(new Runnable() {
            @Override
            @WorkerThread
            public void run() {
                // Local copy so a concurrent setEvents(null) cannot clear the listener between the
                // check and the call.
                MediaConnectionEvents events = mEvents;
                if (events != null) {
                    events.onClosed(MediaConnection.this);
                }
            }
        });
    }

    @Override
    protected MediaConnectionEvents getEvents() {
        return mEvents;
    }

    @Override
    protected void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
        // Inner events are always notified, even with no listener and after close.
        mInnerEvents.onIceConnectionStateChange(this, iceConnectionState);
        MediaConnectionEvents events = mEvents;
        if (events == null) {
            LogCore.w(LOG_TAG, "Events was null");
        } else if (isClosed()) {
            if (iceConnectionState != PeerConnection.IceConnectionState.CLOSED) {
                LogCore.w(LOG_TAG, "IceConnectionState " + iceConnectionState
                        + " is notified after close");
            }
        } else if (iceConnectionState == PeerConnection.IceConnectionState.CONNECTED) {
            events.onOpened(this);
        } else if (iceConnectionState == PeerConnection.IceConnectionState.DISCONNECTED) {
            events.onDisconnected(this);
        } else if (iceConnectionState == PeerConnection.IceConnectionState.CLOSED) {
            // ICE reaching CLOSED closes this object too, which cancels the stats and clears the
            // streams.
            close();
        } else if (iceConnectionState == PeerConnection.IceConnectionState.FAILED) {
            events.onError(this, new PeerError(
                    PeerError.ErrorType.DISCONNECTED,
                    "ICE connection failed"));
        }
    }

    @Override
    @NonNull
    public String getType() {
        return TYPE;
    }

    @Override
    protected void onAddStream(MediaStream mediaStream) {
        MediaConnectionEvents events = mEvents;
        if (events != null) {
            events.onAddStream(mediaStream);
        }
    }

    @Override
    protected void onRemoveStream(MediaStream mediaStream) {
        MediaConnectionEvents events = mEvents;
        if (events != null) {
            events.onRemoveStream(mediaStream);
        }
    }

    @Override
    protected void onDataChannel(DataChannel dataChannel) {
        // Nothing to do
    }

    @Override
    protected SessionDescription customizeSdp(SessionDescription sdp) {
        // With no codec, no sampling rate and no bitrate set, the SDP is returned unchanged.
        if (mAudioCodec == null && mSamplingRate == 0 && mOpusMaxAverageBitRate == 0) {
            return sdp;
        }

        // Set audioCodec and samplingRate that is set
        SdpCustomizer customizer = new SdpCustomizer(sdp);
        // Runs whenever any of the three values is set, so the codec may be null or the rate 0
        // here. For example, a bitrate of 32000 alone still calls forceAudioCodec(null, 0).
        customizer.forceAudioCodec(mAudioCodec, mSamplingRate);

        // Zero means the Opus bitrate is left as it is.
        if (mOpusMaxAverageBitRate != 0) {
            customizer.setOpusMaxAverageBitRate(mOpusMaxAverageBitRate);
        }

        SessionDescription ret = customizer.toSdp();
        // Both SDPs are converted to readable text only when debug logging is on.
        if (LogCore.isDebugLogEnable()) {
            LogCore.d(LOG_TAG, "customizeSdp: before:");
            LogCore.d(LOG_TAG, WebRTCUtils.convertSdpToReadableString(sdp));
            LogCore.d(LOG_TAG, " after:");
            LogCore.d(LOG_TAG, WebRTCUtils.convertSdpToReadableString(ret));
        }
        return ret;
    }

    /**
     * Generate an SDP offer.
     * Every stream that have been added to this object is reflected in the offer.
     *
     * @param callOption CallOption of a to be initialized MediaConnection
     */
    void offer(CallOption callOption) {
        // Each offer gets a fresh random label.
        mLabel = generateRandomLabel();
        MediaConstraints mediaConstraints = createMediaConstraints();

        // With a null callOption no OfferToReceive constraints are added.
        if (callOption != null) {
            mediaConstraints.mandatory.add(
                    new MediaConstraints.KeyValuePair(
                            "OfferToReceiveAudio", String.valueOf(callOption.offerToReceiveAudio)));
            mediaConstraints.mandatory.add(
                    new MediaConstraints.KeyValuePair(
                            "OfferToReceiveVideo", String.valueOf(callOption.offerToReceiveVideo)));
        }

        createOffer(mediaConstraints);
    }

    /**
     * Shared by offer and answer. DTLS-SRTP key agreement is requested as an optional constraint.
     */
    private static MediaConstraints createMediaConstraints() {
        MediaConstraints mediaConstraints = new MediaConstraints();
        mediaConstraints.optional.add(
                new MediaConstraints.KeyValuePair(
                        "DtlsSrtpKeyAgreement", String.valueOf(true)));
        return mediaConstraints;
    }

    /**
     * Invoke stats event for analytics
     * @param observer observer receiving the periodic stats
     */
    void invokeStatsForAnalytics(@NonNull StatsObserver observer) {
        // The first report is requested at once (delay 0), then every 20000 ms, which is 20 s.
        mScheduledStatsReportAnalytics
                .start(observer, 0L, STATS_PERIOD_FOR_ANALYTICS_MS);
    }

    /**
     * @return AnalyticsDataNetwork for remote media
     */
    @NonNull
    AnalyticsDataNetwork getAnalyticsDataNetworkRemote() {
        return mAnalyticsDataNetworkRemote;
    }
}
