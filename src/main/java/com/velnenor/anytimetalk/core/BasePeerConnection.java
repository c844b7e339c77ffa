/*
 * Wraps a WebRTC PeerConnection for one remote peer and runs the offer/answer exchange, moving
 * library callbacks onto a shared scheduled executor. The signaling calls, setters and every
 * SdpObserver and PeerConnection.Observer callback queue their work as Runnables on that executor,
 * and mPeerConnection is assigned and cleared only inside such tasks. Creating an offer or answer
 * leads through mSdpObserver to onCreateSdpSuccess, which applies the customized local
 * description; onSetSdpSuccess then passes that SDP to the inner events. Entering a state with a
 * pending offer arms a 30-second timeout that reports SIGNALING_FAILED. close cancels stats
 * polling and that timeout, then disposes the connection once.
 */
package com.velnenor.anytimetalk.core;

import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.RtpReceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.StatsObserver;
import org.webrtc.StatsReport;

public abstract class BasePeerConnection {

    private static final String LOG_TAG = BasePeerConnection.class.getSimpleName();

    /**
     * Delay after entering HAVE_LOCAL_OFFER or HAVE_REMOTE_OFFER before the timeout task reports
     * SIGNALING_FAILED, if the state has not settled by then.
     */
    private static final int SIGNALING_TIMEOUT_MSEC = 30000;

    private final String mRemotePeerId;
    protected final BasePeerConnectionInnerEvents mInnerEvents;
    protected final ScheduledExecutorService mExecutor;

    /**
     * Null both before the setPeerConnection task runs and after the close task runs, which is why
     * every queued task checks it first and logs "Already closed".
     */
    protected PeerConnection mPeerConnection;
    /**
     * Set to true by createOffer and to false by createAnswer when their task runs;
     * onSetSdpSuccess and onSetSdpFailure use it to tell whether a finished set was for the local
     * or the remote description.
     */
    protected volatile boolean mIsInitiator;
    /**
     * Customized result of the most recent created description, kept so onSetSdpSuccess can pass
     * on exactly the SDP that was applied.
     */
    private SessionDescription mLocalSdp;
    /**
     * getAndSet in close makes the disposal task and performOnClosed run at most once, even when
     * close is called concurrently.
     */
    protected final AtomicBoolean mIsClosed = new AtomicBoolean(false);
    protected volatile String mLabel = "";  // blank label even if the label has not been received
    /**
     * These three are updated straight from the library observer callbacks and seeded in
     * setPeerConnection, so the getters answer without touching the connection.
     */
    private volatile PeerConnection.SignalingState mSignalingState = PeerConnection.SignalingState.STABLE;
    private volatile PeerConnection.IceConnectionState mIceConnectionState = PeerConnection.IceConnectionState.NEW;
    private volatile PeerConnection.IceGatheringState mIceGatheringState = PeerConnection.IceGatheringState.NEW;
    /**
     * Drives the periodic getStats calls; its own atomic slot keeps at most one schedule alive.
     */
    private final ScheduledStatsReport mScheduledStatsReport = new ScheduledStatsReport();
    /**
     * Latest reports from mStatsReportObserver; cleared when stats events are disabled.
     */
    private volatile StatsReport[] mCurrentStatsReports;

    /**
     * Single slot for the pending signaling-timeout task; replacing it through setSignalingTimeout
     * cancels the previous one.
     */
    private final AtomicReference<ScheduledFuture<?>> mSignalingTimeoutFuture = new AtomicReference<>();


    protected BasePeerConnection(@NonNull String remotePeerId,
                                 @NonNull BasePeerConnectionInnerEvents innerEvents,
                                 @NonNull ScheduledExecutorService executor) {
        mRemotePeerId = remotePeerId;
        mInnerEvents = innerEvents;
        mExecutor = executor;
    }

    /**
     * Stats polling and the timeout are cancelled on every call, including repeated ones. Only the
     * first call queues disposal and calls performOnClosed. performOnClosed runs on the calling
     * thread, so it may run before the queued task has closed the connection. onClosedActively is
     * notified from the executor after close and dispose.
     */
    @CallSuper
    public void close() {
        mScheduledStatsReport.cancel();
        setSignalingTimeout(null);

        if (!mIsClosed.getAndSet(true)) {
            mExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    if (mPeerConnection != null) {
                        mPeerConnection.close();
                        mPeerConnection.dispose();
                        mPeerConnection = null;
                    }
                    mInnerEvents.onClosedActively(BasePeerConnection.this);
                }
            });

            performOnClosed();
        }
    }

    @NonNull
    public String getRemotePeerId() {
        return mRemotePeerId;
    }

    @NonNull
    public String getLabel() {
        return mLabel;
    }

    /**
     * Meant for a non-initiator that has no label yet. In any other case it logs a logic error but
     * still overwrites the value.
     */
    void setLabel(@NonNull String label) {
        if (isInitiator() || !TextUtils.isEmpty(mLabel)) {
            LogCore.e(LOG_TAG, "logic error: label is overwritten!");
        }
        mLabel = label;
    }

    @NonNull
    public abstract String getType();

    public boolean isClosed() {
        return mIsClosed.get();
    }

    public boolean isInitiator() {
        return mIsInitiator;
    }

    @NonNull
    public PeerConnection.SignalingState getSignalingState() {
        return mSignalingState;
    }

    @NonNull
    public PeerConnection.IceConnectionState getIceConnectionState() {
        return mIceConnectionState;
    }

    @NonNull
    public PeerConnection.IceGatheringState getIceGatheringState() {
        return mIceGatheringState;
    }

    /**
     * Any running schedule is cancelled first. Enabling therefore restarts polling with the new
     * period and an immediate first poll (initial delay 0). Disabling also drops the cached
     * reports, so getCurrentStatsReports returns null afterwards.
     */
    public void enableStatsEvents(boolean enable, int periodMsec) {
        mScheduledStatsReport.cancel();
        if (enable) {
            mScheduledStatsReport.start(mStatsReportObserver, 0, periodMsec);
        } else {
            mCurrentStatsReports = null;
        }
    }

    @Nullable
    public StatsReport[] getCurrentStatsReports() {
        StatsReport[] reports = mCurrentStatsReports;
        // Copies the array so callers cannot swap its entries; the StatsReport objects themselves
        // are shared, since the copy is shallow.
        return reports != null ? Arrays.copyOf(reports, reports.length) : null;
    }

    @NonNull
    PeerConnection.Observer getPeerConnectionObserver() {
        return mPeerConnectionObserver;
    }

    /**
     * The connection and the initial states are set inside a queued task. Until that task runs,
     * the state getters keep their previous values and queued calls see a null connection.
     */
    void setPeerConnection(@NonNull final PeerConnection peerConnection) {
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                mPeerConnection = peerConnection;
                mSignalingState = mPeerConnection.signalingState();
                mIceConnectionState = mPeerConnection.iceConnectionState();
                mIceGatheringState = mPeerConnection.iceGatheringState();
            }
        });
    }

    /**
     * The outcome arrives later through mSdpObserver and ends in onSetSdpSuccess or
     * onSetSdpFailure on the executor.
     */
    void setRemoteDescription(@NonNull final SessionDescription sdp) {
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                if (mPeerConnection == null) {
                    LogCore.w(LOG_TAG, "Already closed");
                    return;
                }

                mPeerConnection.setRemoteDescription(mSdpObserver, sdp);
            }
        });
    }

    /**
     * A false return from the library is only logged; no error event is raised.
     */
    void addIceCandidate(@NonNull final IceCandidate candidate) {
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                if (mPeerConnection == null) {
                    LogCore.w(LOG_TAG, "Already closed");
                    return;
                }
                if (!mPeerConnection.addIceCandidate(candidate)) {
                    LogCore.w(LOG_TAG, "Failed to addIceCandidate");
                }
            }
        });
    }

    void removeIceCandidates(@NonNull final IceCandidate[] candidates) {
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                if (mPeerConnection == null) {
                    LogCore.w(LOG_TAG, "Already closed");
                    return;
                }
                if (!mPeerConnection.removeIceCandidates(candidates)) {
                    LogCore.w(LOG_TAG, "Failed to removeIceCandidates");
                }
            }
        });
    }

    protected abstract void onAddStream(final MediaStream stream);

    protected abstract void onRemoveStream(final MediaStream stream);

    protected abstract void onDataChannel(final DataChannel dataChannel);

    protected abstract void onIceConnectionChange(final PeerConnection.IceConnectionState newState);

    protected abstract SessionDescription customizeSdp(SessionDescription sdp);

    protected abstract void performOnClosed();

    /**
     * mIsInitiator is set inside the task, just before the offer is requested, so the flag is
     * already in place when the observer's later callbacks read it.
     */
    protected void createOffer(final MediaConstraints constraints) {
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                if (mPeerConnection == null) {
                    LogCore.w(LOG_TAG, "Already closed");
                    return;
                }
                mIsInitiator = true;
                mPeerConnection.createOffer(mSdpObserver, constraints);
            }
        });
    }

    protected void createAnswer(final MediaConstraints constraints) {
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                if (mPeerConnection == null) {
                    LogCore.w(LOG_TAG, "Already closed");
                    return;
                }
                mIsInitiator = false;
                mPeerConnection.createAnswer(mSdpObserver, constraints);
            }
        });
    }

    protected abstract BasePeerConnectionEvents getEvents();

    /**
     * If the subclass supplies no listener, the error is only logged.
     */
    protected void performPeerError(PeerError errorType) {
        BasePeerConnectionEvents events = getEvents();
        if (events != null) {
            events.onError(this, errorType);
        } else {
            LogCore.w(LOG_TAG, "cancel onError: " + errorType.type + " : " + errorType.message);
        }
    }

    /**
     * The atomic swap means two callers never both keep a live future. The displaced future is
     * cancelled with interruption if it has not finished, and passing null simply cancels the
     * current one.
     */
    private void setSignalingTimeout(ScheduledFuture<?> signalingTimeout) {
        ScheduledFuture<?> oldFuture = mSignalingTimeoutFuture.getAndSet(signalingTimeout);

        if (oldFuture == null) {
            return;
        }

        if (!oldFuture.isDone()) {
            oldFuture.cancel(true);
        }
    }

    protected static String generateRandomLabel() {
        return UUID.randomUUID().toString();
    }

    /**
     * Single-slot holder for the repeating stats task, guarded by an AtomicReference.
     */
    protected class ScheduledStatsReport {
        private final AtomicReference<ScheduledFuture<?>> mFuture = new AtomicReference<>();

        /**
         * Cancels, schedules, then claims the slot with compareAndSet. If another start filled the
         * slot in between, the new schedule is cancelled and the other one is kept.
         */
        public void start(final StatsObserver observer, long initialDelayMsec, long periodMsec) {
            cancel();

            ScheduledFuture<?> future = mExecutor.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    // Once close has cleared the connection, the task cancels its own schedule
                    // instead of polling.
                    if (mPeerConnection != null) {
                        mPeerConnection.getStats(observer, null);
                    } else {
                        cancel();
                    }
                }
            }, initialDelayMsec, periodMsec, TimeUnit.MILLISECONDS);

            if (!mFuture.compareAndSet(null, future)) {
                LogCore.w(LOG_TAG, "ScheduledStatsReport: start failed by conflict of new one");
                future.cancel(true);
            }
        }

        /**
         * getAndSet(null) makes repeated or concurrent cancels harmless, because only one caller
         * receives a given future to cancel.
         */
        public void cancel() {
            ScheduledFuture<?> future = mFuture.getAndSet(null);
            if (future != null) {
                future.cancel(true);
            }
        }
    }

    /**
     * Runs on the executor after createOffer or createAnswer. The subclass may rewrite the SDP,
     * and the rewritten one becomes the local description and is remembered for onSetSdpSuccess.
     */
    protected void onCreateSdpSuccess(SessionDescription sdp) {
        if (mPeerConnection == null) {
            LogCore.w(LOG_TAG, "Already closed");
            return;
        }

        mLocalSdp = customizeSdp(sdp);

        LogCore.d(LOG_TAG, "Set local SDP from " + mLocalSdp.type);
        mPeerConnection.setLocalDescription(mSdpObserver, mLocalSdp);
    }

    /**
     * One callback serves both setLocalDescription and setRemoteDescription, so the case is
     * inferred from the descriptions present. An initiator with no remote description yet has just
     * applied its local offer. An answerer that already has a local description has just applied
     * its answer. Only in those cases is mLocalSdp handed to the inner events.
     */
    protected void onSetSdpSuccess() {
        if (mPeerConnection == null) {
            LogCore.w(LOG_TAG, "Already closed");
            return;
        }

        if (mIsInitiator) {
            if (mPeerConnection.getRemoteDescription() == null) {
                LogCore.d(LOG_TAG, "Local SDP set successfully");
                if (mLocalSdp != null) {
                    mInnerEvents.onLocalDescription(this, mLocalSdp);
                }

            } else {
                LogCore.d(LOG_TAG, "Remote SDP set successfully");
            }
        } else {
            if (mPeerConnection.getLocalDescription() != null) {
                LogCore.d(LOG_TAG, "Local SDP set successfully");
                if (mLocalSdp != null) {
                    mInnerEvents.onLocalDescription(this, mLocalSdp);
                }
            } else {
                LogCore.d(LOG_TAG, "Remote SDP set successfully");
            }
        }
    }

    /**
     * Any creation failure becomes a SIGNALING_FAILED error, unless the connection has already
     * been cleared.
     */
    protected void onCreateSdpFailure(String error) {
        LogCore.e(LOG_TAG, "Failed to createSDP: " + error);
        if (mPeerConnection == null) {
            LogCore.w(LOG_TAG, "Already closed");
            return;
        }

        performPeerError(new PeerError(PeerError.ErrorType.SIGNALING_FAILED, error));
    }

    /**
     * An error is raised only while an initiator still has no local description, or an answerer
     * still has no remote description; in every other case the failure is only logged.
     */
    protected void onSetSdpFailure(String error) {
        LogCore.e(LOG_TAG, "Failed to setSDP: " + error);
        if (mPeerConnection == null) {
            LogCore.w(LOG_TAG, "Already closed");
            return;
        }

        if (mIsInitiator) {
            if (mPeerConnection.getLocalDescription() == null) {
                performPeerError(new PeerError(PeerError.ErrorType.SIGNALING_FAILED, error));
            }
        } else {
            if (mPeerConnection.getRemoteDescription() == null) {
                performPeerError(new PeerError(PeerError.ErrorType.SIGNALING_FAILED, error));
            }
        }
    }

    /**
     * Runs on the executor after the observer has cached the new state. Entering HAVE_LOCAL_OFFER
     * or HAVE_REMOTE_OFFER arms a new timeout and cancels the old one. STABLE or CLOSED cancel the
     * timeout, and the provisional-answer states leave any running timer alone.
     */
    private void onSignalingChange(PeerConnection.SignalingState signalingState) {
        switch (signalingState) {
            case STABLE:
            case CLOSED:
                setSignalingTimeout(null);
                break;
            case HAVE_LOCAL_OFFER:
            case HAVE_REMOTE_OFFER:
                setSignalingTimeout(mExecutor.schedule(new Runnable() {
                    @Override
                    public void run() {
                        // The cached state is checked again when the timer fires. A closed object,
                        // or one that has reached STABLE or CLOSED, raises no error; an
                        // unrecognised state is logged and still reported.
                        if (isClosed()) {
                            return;
                        }
                        switch (mSignalingState) {
                            case STABLE:
                            case CLOSED:
                                return;
                            case HAVE_LOCAL_OFFER:
                            case HAVE_REMOTE_OFFER:
                            case HAVE_LOCAL_PRANSWER:
                            case HAVE_REMOTE_PRANSWER:
                                break;
                            default:
                                LogCore.e(LOG_TAG, "unknown SignalingState: " + mSignalingState);
                                break;
                        }
                        performPeerError(new PeerError(PeerError.ErrorType.SIGNALING_FAILED, "SDP signaling timeout"));
                    }
                }, SIGNALING_TIMEOUT_MSEC, TimeUnit.MILLISECONDS));
                break;
            case HAVE_LOCAL_PRANSWER:
            case HAVE_REMOTE_PRANSWER:
                break;
            default:
                LogCore.e(LOG_TAG, "unknown SignalingState: " + signalingState);
        }
    }

    /**
     * Every SDP callback is moved onto the executor, so the SDP handling runs there rather than on
     * the library's callback thread.
     */
    private final SdpObserver mSdpObserver = new SdpObserver() {
        @Override
        public void onCreateSuccess(final SessionDescription sdp) {
            mExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    onCreateSdpSuccess(sdp);
                }
            });
        }

        @Override
        public void onSetSuccess() {
            mExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    onSetSdpSuccess();
                }
            });
        }

        @Override
        public void onCreateFailure(final String error) {
            mExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    onCreateSdpFailure(error);
                }
            });
        }

        @Override
        public void onSetFailure(final String error) {
            mExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    onSetSdpFailure(error);
                }
            });
        }
    };

    /**
     * The cached state fields are written directly on the callback thread so the getters reflect
     * them at once; the handling work is then queued on the executor.
     */
    private final PeerConnection.Observer mPeerConnectionObserver = new PeerConnection.Observer() {
        @Override
        public void onSignalingChange(final PeerConnection.SignalingState signalingState) {
            LogCore.d(LOG_TAG, "onSignalingChange: " + signalingState.toString() + " " + mRemotePeerId);
            mSignalingState = signalingState;

            mExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    BasePeerConnection.this.onSignalingChange(signalingState);
                }
            });
        }

        @Override
        public void onIceConnectionChange(final PeerConnection.IceConnectionState iceConnectionState) {
            LogCore.d(LOG_TAG, "onIceConnectionChange: " + iceConnectionState.toString() + " " + mRemotePeerId
                    + " isInitiator=" + mIsInitiator + " type=" + getType() + " label=" + getLabel());
            mIceConnectionState = iceConnectionState;

            mExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    BasePeerConnection.this.onIceConnectionChange(iceConnectionState);
                }
            });
        }

        @Override
        public void onIceConnectionReceivingChange(boolean b) {
            LogCore.d(LOG_TAG, "onIceConnectionReceivingChange: " + b);
        }

        @Override
        public void onIceGatheringChange(final PeerConnection.IceGatheringState iceGatheringState) {
            LogCore.d(LOG_TAG, "onIceGatheringChange: " + iceGatheringState.toString() + " " + mRemotePeerId);
            mIceGatheringState = iceGatheringState;

            mExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    mInnerEvents.onIceGatheringStateChange(BasePeerConnection.this, iceGatheringState);
                }
            });
        }

        @Override
        public void onIceCandidate(final IceCandidate iceCandidate) {
            LogCore.d(LOG_TAG, "onIceCandidate");
            // The candidate is parsed only for a debug log line; one that fails to parse is
            // skipped.
            if (LogCore.isDebugLogEnable()) {
                IceCandidateParser.Candidate candidate = IceCandidateParser.parseToCandidate(iceCandidate);
                if (candidate != null) {
                    LogCore.d(LOG_TAG, "candType: " + candidate.candType);
                }
            }

            mExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    mInnerEvents.onIceCandidate(BasePeerConnection.this, iceCandidate);
                }
            });
        }

        @Override
        public void onIceCandidatesRemoved(final IceCandidate[] iceCandidates) {
            LogCore.d(LOG_TAG, "onIceCandidatesRemoved");

            mExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    mInnerEvents.onIceCandidatesRemoved(BasePeerConnection.this, iceCandidates);
                }
            });
        }

        @Override
        public void onAddStream(final MediaStream mediaStream) {
            LogCore.d(LOG_TAG, "onAddStream");

            mExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    BasePeerConnection.this.onAddStream(mediaStream);
                }
            });
        }

        @Override
        public void onRemoveStream(final MediaStream mediaStream) {
            LogCore.d(LOG_TAG, "onRemoveStream");

            mExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    BasePeerConnection.this.onRemoveStream(mediaStream);
                }
            });
        }

        @Override
        public void onDataChannel(final DataChannel dataChannel) {
            LogCore.d(LOG_TAG, "onDataChannel");

            mExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    BasePeerConnection.this.onDataChannel(dataChannel);
                }
            });
        }

        // Renegotiation requests and added tracks are only logged; nothing here starts a new
        // offer.
        @Override
        public void onRenegotiationNeeded() {
            LogCore.d(LOG_TAG, "onRenegotiationNeeded");
        }

        @Override
        public void onAddTrack(RtpReceiver rtpReceiver, MediaStream[] mediaStreams) {
            LogCore.d(LOG_TAG, "onAddTrack");
        }
    };

    /**
     * Stores the reports before notifying the listener, so getCurrentStatsReports already returns
     * them during onStatsReady.
     */
    private final StatsObserver mStatsReportObserver = new StatsObserver() {
        @Override
        public void onComplete(StatsReport[] reports) {
            LogCore.d(LOG_TAG, "StatsReport length=" + reports.length);
            if (LogCore.isDebugLogEnable()) {
                for (StatsReport report : reports) {
                    LogCore.d(LOG_TAG, " " + report);
                }
            }

            mCurrentStatsReports = reports;

            BasePeerConnectionEvents events = getEvents();
            if (events != null) {
                events.onStatsReady(BasePeerConnection.this, reports);
            }
        }

    };

}
