// Stand-in for org.webrtc.PeerConnection (WebRTC for Android, a native media engine that cannot
// run here). Two PeerConnections of this process pair up through their descriptions: the SDP's
// ice-ufrag names the connection that made it. Each side gathers a host candidate, and a server
// reflexive one when a STUN server is configured, both naming its ufrag. A side connects
// (CHECKING, then CONNECTED) once it holds both descriptions and a candidate of its partner.
// Then the partner's audio stream is added, data channels the offerer made open on both sides,
// and the audio recorder hook runs while local audio is sent. No media is carried.
// Written from the callers.
package org.webrtc;

import org.webrtc.voiceengine.WebRtcAudioRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PeerConnection {

    public enum IceConnectionState {
        NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED
    }

    public enum IceGatheringState {
        NEW, GATHERING, COMPLETE
    }

    public enum SignalingState {
        STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED
    }

    public enum IceTransportsType {
        NONE, RELAY, NOHOST, ALL
    }

    public enum BundlePolicy {
        BALANCED, MAXBUNDLE, MAXCOMPAT
    }

    public enum RtcpMuxPolicy {
        NEGOTIATE, REQUIRE
    }

    public enum TcpCandidatePolicy {
        ENABLED, DISABLED
    }

    public enum KeyType {
        RSA, ECDSA
    }

    public enum ContinualGatheringPolicy {
        GATHER_ONCE, GATHER_CONTINUALLY
    }

    public static class IceServer {
        public final String uri;
        public final String username;
        public final String password;

        public IceServer(String uri) {
            this(uri, "", "");
        }

        public IceServer(String uri, String username, String password) {
            this.uri = uri;
            this.username = username;
            this.password = password;
        }

        @Override
        public String toString() {
            return uri + " [" + username + ":" + password + "]";
        }
    }

    public static class RTCConfiguration {
        public IceTransportsType iceTransportsType = IceTransportsType.ALL;
        public List<IceServer> iceServers;
        public BundlePolicy bundlePolicy = BundlePolicy.BALANCED;
        public RtcpMuxPolicy rtcpMuxPolicy = RtcpMuxPolicy.REQUIRE;
        public TcpCandidatePolicy tcpCandidatePolicy = TcpCandidatePolicy.ENABLED;
        public KeyType keyType = KeyType.ECDSA;
        public ContinualGatheringPolicy continualGatheringPolicy = ContinualGatheringPolicy.GATHER_ONCE;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams);
    }

    private static final Map<String, PeerConnection> REGISTRY = new HashMap<>();
    private static final Pattern UFRAG = Pattern.compile("a=ice-ufrag:(\\S+)");

    private final String mId;
    private final Observer mObserver;
    private final List<MediaStream> mLocalStreams = new ArrayList<>();
    private final List<DataChannel> mLocalChannels = new ArrayList<>();
    private final List<DataChannel> mOpenedChannels = new ArrayList<>();
    private SessionDescription mLocal;
    private SessionDescription mRemote;
    private String mRemoteId;
    private boolean mRemoteCandidate;
    private boolean mGathered;
    private boolean mConnected;
    private boolean mRecording;
    /** With a STUN server the engine also learns its reflexive address (the same here). */
    private boolean mHasStun;
    private SignalingState mSignalingState = SignalingState.STABLE;
    private IceConnectionState mIceState = IceConnectionState.NEW;
    private IceGatheringState mGatheringState = IceGatheringState.NEW;

    /**
     * Only servers whose uri starts with "stun:" matter here: TURN servers add no relay
     * candidates, and the rest of the RTCConfiguration, such as iceTransportsType, is never read,
     * while the library honours both.
     */
    PeerConnection(String id, Observer observer, List<IceServer> iceServers) {
        mId = id;
        mObserver = observer;
        for (IceServer server : iceServers != null ? iceServers : new ArrayList<IceServer>()) {
            mHasStun |= server.uri.startsWith("stun:");
        }
        synchronized (REGISTRY) {
            REGISTRY.put(id, this);
        }
    }

    public synchronized SignalingState signalingState() {
        return mSignalingState;
    }

    public synchronized IceConnectionState iceConnectionState() {
        return mIceState;
    }

    public synchronized IceGatheringState iceGatheringState() {
        return mGatheringState;
    }

    public synchronized SessionDescription getLocalDescription() {
        return mLocal;
    }

    public synchronized SessionDescription getRemoteDescription() {
        return mRemote;
    }

    public synchronized boolean addStream(MediaStream stream) {
        return mLocalStreams.add(stream);
    }

    public synchronized void removeStream(MediaStream stream) {
        mLocalStreams.remove(stream);
    }

    /**
     * The Init settings are ignored, so delivery between the paired channels is always ordered and
     * lossless.
     */
    public DataChannel createDataChannel(String label, DataChannel.Init init) {
        DataChannel channel = new DataChannel(label);
        synchronized (this) {
            mLocalChannels.add(channel);
        }
        post(new Runnable() {
            @Override
            public void run() {
                openChannels();
            }
        });
        return channel;
    }

    private synchronized boolean sendsAudio() {
        for (MediaStream stream : mLocalStreams) {
            if (stream.sendsAudio()) {
                return true;
            }
        }
        return false;
    }

    public void createOffer(final SdpObserver observer, final MediaConstraints constraints) {
        post(new Runnable() {
            @Override
            public void run() {
                boolean audio;
                boolean data;
                synchronized (PeerConnection.this) {
                    if (mSignalingState == SignalingState.CLOSED) {
                        observer.onCreateFailure("PeerConnection is closed");
                        return;
                    }
                    // Only OfferToReceiveAudio is read from the constraints, and no m=video
                    // section is ever written, so video tracks and OfferToReceiveVideo have no
                    // effect here, unlike in the library.
                    audio = sendsAudio() || "true".equals(constraints.find("OfferToReceiveAudio"));
                    data = !mLocalChannels.isEmpty();
                }
                observer.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER,
                        buildSdp(audio, data)));
            }
        });
    }

    public void createAnswer(final SdpObserver observer, MediaConstraints constraints) {
        post(new Runnable() {
            @Override
            public void run() {
                SessionDescription remote;
                synchronized (PeerConnection.this) {
                    remote = mRemote;
                }
                if (remote == null || remote.type != SessionDescription.Type.OFFER) {
                    observer.onCreateFailure("CreateAnswer called without a remote offer");
                    return;
                }
                observer.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER,
                        buildSdp(remote.description.contains("m=audio"),
                                remote.description.contains("m=application"))));
            }
        });
    }

    private String buildSdp(boolean audio, boolean data) {
        StringBuilder sb = new StringBuilder();
        String media = (audio ? " audio" : "") + (data ? " data" : "");
        sb.append("v=0\r\n").append("o=- ").append(Math.abs(mId.hashCode())).append(" 2 IN IP4 127.0.0.1\r\n")
                .append("s=-\r\n").append("t=0 0\r\n").append("a=group:BUNDLE").append(media).append("\r\n")
                .append("a=msid-semantic: WMS\r\n");
        if (audio) {
            sb.append("m=audio 9 UDP/TLS/RTP/SAVPF 111 103 9 0 8\r\n").append("c=IN IP4 0.0.0.0\r\n")
                    .append("a=rtcp:9 IN IP4 0.0.0.0\r\n").append("a=ice-ufrag:").append(mId).append("\r\n")
                    .append("a=ice-pwd:").append(mId).append("-pwd\r\n").append("a=setup:actpass\r\n")
                    .append("a=mid:audio\r\n").append(sendsAudio() ? "a=sendrecv\r\n" : "a=recvonly\r\n")
                    .append("a=rtcp-mux\r\n")
                    .append("a=rtpmap:111 opus/48000/2\r\n").append("a=fmtp:111 minptime=10;useinbandfec=1\r\n")
                    .append("a=rtpmap:103 ISAC/16000\r\n").append("a=rtpmap:9 G722/8000\r\n")
                    .append("a=rtpmap:0 PCMU/8000\r\n").append("a=rtpmap:8 PCMA/8000\r\n");
        }
        if (data) {
            sb.append("m=application 9 DTLS/SCTP 5000\r\n").append("c=IN IP4 0.0.0.0\r\n")
                    .append("a=ice-ufrag:").append(mId).append("\r\n")
                    .append("a=ice-pwd:").append(mId).append("-pwd\r\n").append("a=mid:data\r\n")
                    .append("a=sctpmap:5000 webrtc-datachannel 1024\r\n");
        }
        if (!audio && !data) {
            sb.append("a=ice-ufrag:").append(mId).append("\r\n");
        }
        return sb.toString();
    }

    public void setLocalDescription(SdpObserver observer, SessionDescription sdp) {
        setDescription(observer, sdp, null);
    }

    public void setRemoteDescription(SdpObserver observer, SessionDescription sdp) {
        Matcher m = UFRAG.matcher(sdp.description);
        setDescription(observer, sdp, m.find() ? m.group(1) : "");
    }

    /** Sets the local description (remoteId null) or the remote one, whose ice-ufrag is remoteId. */
    private void setDescription(final SdpObserver observer, final SessionDescription sdp, final String remoteId) {
        post(new Runnable() {
            @Override
            public void run() {
                // Only a missing ice-ufrag makes a remote description fail here, whereas the
                // library rejects any SDP it cannot parse.
                if ("".equals(remoteId)) {
                    observer.onSetFailure("Failed to parse the remote description: no ice-ufrag");
                    return;
                }
                SignalingState state;
                synchronized (PeerConnection.this) {
                    if (mSignalingState == SignalingState.CLOSED) {
                        observer.onSetFailure("PeerConnection is closed");
                        return;
                    }
                    // The new state follows the description type alone, without the library's
                    // transition checks: an answer is accepted in any state, a PRANSWER counts as
                    // STABLE, and onSignalingChange fires even when the state stays the same.
                    boolean offer = sdp.type == SessionDescription.Type.OFFER;
                    if (remoteId == null) {
                        mLocal = sdp;
                        state = offer ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.STABLE;
                    } else {
                        mRemote = sdp;
                        mRemoteId = remoteId;
                        state = offer ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.STABLE;
                    }
                    mSignalingState = state;
                }
                mObserver.onSignalingChange(state);
                observer.onSetSuccess();
                if (remoteId == null) {
                    gather();
                }
                connectIfReady();
            }
        });
    }

    /**
     * Returns true even with no remote description yet, and a candidate that matches no remote
     * ufrag is dropped without notice; the library returns false when no remote description is
     * set.
     */
    public boolean addIceCandidate(final IceCandidate candidate) {
        synchronized (this) {
            if (mSignalingState == SignalingState.CLOSED) {
                return false;
            }
        }
        // Queued behind a description being set, as the engine's own operations are.
        post(new Runnable() {
            @Override
            public void run() {
                synchronized (PeerConnection.this) {
                    if (mRemote == null || !candidate.sdp.contains(" ufrag " + mRemoteId + " ")) {
                        return;
                    }
                    mRemoteCandidate = true;
                }
                connectIfReady();
            }
        });
        return true;
    }

    /**
     * Nothing is removed; the result only reflects whether the connection is still open.
     */
    public synchronized boolean removeIceCandidates(IceCandidate[] candidates) {
        return mSignalingState != SignalingState.CLOSED;
    }

    private void gather() {
        synchronized (this) {
            if (mGathered) {
                return;
            }
            mGathered = true;
            mGatheringState = IceGatheringState.GATHERING;
        }
        mObserver.onIceGatheringChange(IceGatheringState.GATHERING);
        String mid = mLocal.description.contains("a=mid:audio") ? "audio" : "data";
        int port = 40000 + Math.abs(mId.hashCode() % 20000);
        mObserver.onIceCandidate(new IceCandidate(mid, 0, "candidate:1 1 udp 2122260223 127.0.0.1 "
                + port + " typ host generation 0 ufrag " + mId + " network-id 1"));
        if (mHasStun) {
            mObserver.onIceCandidate(new IceCandidate(mid, 0, "candidate:2 1 udp 1686052607 127.0.0.1 "
                    + port + " typ srflx raddr 127.0.0.1 rport " + port + " generation 0 ufrag " + mId
                    + " network-id 1"));
        }
        synchronized (this) {
            mGatheringState = IceGatheringState.COMPLETE;
        }
        mObserver.onIceGatheringChange(IceGatheringState.COMPLETE);
    }

    private PeerConnection partner() {
        synchronized (REGISTRY) {
            return mRemoteId != null ? REGISTRY.get(mRemoteId) : null;
        }
    }

    private void connectIfReady() {
        PeerConnection partner;
        synchronized (this) {
            if (mConnected || mLocal == null || mRemote == null || !mRemoteCandidate
                    || mSignalingState != SignalingState.STABLE) {
                return;
            }
            partner = partner();
            if (partner == null) {
                return;
            }
            mConnected = true;
            mIceState = IceConnectionState.CHECKING;
        }
        // The state passes straight through CHECKING to CONNECTED and never reaches COMPLETED, and
        // remote audio arrives only through onAddStream, never through onAddTrack as in the
        // library.
        mObserver.onIceConnectionChange(IceConnectionState.CHECKING);
        synchronized (this) {
            mIceState = IceConnectionState.CONNECTED;
        }
        mObserver.onIceConnectionChange(IceConnectionState.CONNECTED);
        if (partner.sendsAudio()) {
            MediaStream remote = new MediaStream("remote-" + partner.mId);
            remote.addTrack(new AudioTrack());
            mObserver.onAddStream(remote);
        }
        startRecordingIfSending();
        openChannels();
        partner.openChannels();
    }

    private void startRecordingIfSending() {
        synchronized (this) {
            if (mRecording || !mConnected || !sendsAudio()) {
                return;
            }
            mRecording = true;
        }
        WebRtcAudioRecord.startDevice();
    }

    /** Opens the channels this side made, once both sides are connected. */
    private void openChannels() {
        PeerConnection partner;
        List<DataChannel> toOpen = new ArrayList<>();
        synchronized (this) {
            partner = partner();
            if (!mConnected || partner == null || !partner.isConnected()) {
                return;
            }
            for (DataChannel channel : mLocalChannels) {
                if (!mOpenedChannels.contains(channel)) {
                    mOpenedChannels.add(channel);
                    toOpen.add(channel);
                }
            }
        }
        for (DataChannel channel : toOpen) {
            DataChannel remote = new DataChannel(channel.label());
            channel.pair(remote);
            remote.pair(channel);
            remote.setState(DataChannel.State.OPEN);
            partner.mObserver.onDataChannel(remote);
            channel.setState(DataChannel.State.OPEN);
        }
    }

    private synchronized boolean isConnected() {
        return mConnected && mSignalingState != SignalingState.CLOSED;
    }

    public boolean getStats(final StatsObserver observer, MediaStreamTrack track) {
        post(new Runnable() {
            @Override
            public void run() {
                // The one report has fixed values, not measurements, the track argument is
                // ignored, and an unconnected peer gets an empty array.
                List<StatsReport> reports = new ArrayList<>();
                if (isConnected()) {
                    reports.add(new StatsReport("Conn-" + mId, "googCandidatePair",
                            System.currentTimeMillis(), new StatsReport.Value[] {
                            new StatsReport.Value("googActiveConnection", "true"),
                            new StatsReport.Value("googLocalCandidateType", "local"),
                            new StatsReport.Value("googRemoteCandidateType", "local"),
                            new StatsReport.Value("googTransportType", "udp"),
                            new StatsReport.Value("googRtt", "1")}));
                }
                observer.onComplete(reports.toArray(new StatsReport[0]));
            }
        });
        return true;
    }

    public void close() {
        final PeerConnection partner;
        final boolean wasConnected;
        final boolean wasRecording;
        final List<DataChannel> channels;
        synchronized (this) {
            if (mSignalingState == SignalingState.CLOSED) {
                return;
            }
            partner = partner();
            wasConnected = mConnected;
            wasRecording = mRecording;
            mRecording = false;
            mSignalingState = SignalingState.CLOSED;
            mIceState = IceConnectionState.CLOSED;
            channels = new ArrayList<>(mLocalChannels);
        }
        synchronized (REGISTRY) {
            REGISTRY.remove(mId);
        }
        for (DataChannel channel : channels) {
            channel.close();
        }
        if (wasRecording) {
            WebRtcAudioRecord.stopDevice();
        }
        post(new Runnable() {
            @Override
            public void run() {
                mObserver.onSignalingChange(SignalingState.CLOSED);
                mObserver.onIceConnectionChange(IceConnectionState.CLOSED);
                // The partner sees DISCONNECTED as soon as this task runs, without the library's
                // wait for missed connectivity checks.
                if (wasConnected && partner != null) {
                    partner.remoteGone();
                }
            }
        });
    }

    /** The partner closed: its consent checks stop, so this side sees DISCONNECTED. */
    private void remoteGone() {
        synchronized (this) {
            if (mSignalingState == SignalingState.CLOSED || mIceState == IceConnectionState.DISCONNECTED) {
                return;
            }
            mIceState = IceConnectionState.DISCONNECTED;
        }
        mObserver.onIceConnectionChange(IceConnectionState.DISCONNECTED);
    }

    /**
     * Only closes, while the library's dispose also disposes the local streams that were added.
     */
    public void dispose() {
        close();
    }

    private static void post(Runnable runnable) {
        PeerConnectionFactory.post(runnable);
    }
}
