// Stand-in for org.webrtc.DataChannel (WebRTC for Android, a native media engine that cannot run
// here): a channel paired with one on the other PeerConnection of this process; bytes sent on one
// arrive in order at the other's observer. Written from the callers.
package org.webrtc;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class DataChannel {

    public static class Init {
        public boolean ordered = true;
        public int maxRetransmitTimeMs = -1;
        public int maxRetransmits = -1;
    }

    public static class Buffer {
        public final ByteBuffer data;
        public final boolean binary;

        public Buffer(ByteBuffer data, boolean binary) {
            this.data = data;
            this.binary = binary;
        }
    }

    public interface Observer {
        void onBufferedAmountChange(long previousAmount);

        void onStateChange();

        void onMessage(Buffer buffer);
    }

    public enum State {
        CONNECTING, OPEN, CLOSING, CLOSED
    }

    private final String mLabel;
    private State mState = State.CONNECTING;
    private Observer mObserver;
    private DataChannel mRemote;
    /** Messages that arrived before an observer was registered. */
    private final List<Buffer> mPending = new ArrayList<>();

    DataChannel(String label) {
        mLabel = label;
    }

    public String label() {
        return mLabel;
    }

    public synchronized State state() {
        return mState;
    }

    /**
     * Always 0 here because send hands the bytes over at once, while the library reports bytes
     * queued but not yet sent.
     */
    public long bufferedAmount() {
        return 0;
    }

    public void registerObserver(Observer observer) {
        List<Buffer> pending;
        synchronized (this) {
            mObserver = observer;
            pending = new ArrayList<>(mPending);
            mPending.clear();
        }
        for (Buffer b : pending) {
            receive(b);
        }
    }

    public synchronized void unregisterObserver() {
        mObserver = null;
    }

    synchronized void pair(DataChannel remote) {
        mRemote = remote;
    }

    /** Moves to state and tells the observer on the engine's thread. */
    void setState(State state) {
        synchronized (this) {
            if (mState == state || mState == State.CLOSED) {
                return;
            }
            mState = state;
        }
        PeerConnectionFactory.post(new Runnable() {
            @Override
            public void run() {
                Observer observer;
                synchronized (DataChannel.this) {
                    observer = mObserver;
                }
                if (observer != null) {
                    observer.onStateChange();
                }
            }
        });
    }

    public boolean send(Buffer buffer) {
        DataChannel remote;
        synchronized (this) {
            if (mState != State.OPEN) {
                return false;
            }
            remote = mRemote;
        }
        // The copy is taken from a duplicate, so the caller's buffer keeps its position, whereas
        // the library's send reads that buffer to its end.
        ByteBuffer copy = ByteBuffer.allocate(buffer.data.remaining());
        copy.put(buffer.data.duplicate());
        copy.flip();
        remote.receive(new Buffer(copy, buffer.binary));
        return true;
    }

    private void receive(final Buffer buffer) {
        PeerConnectionFactory.post(new Runnable() {
            @Override
            public void run() {
                Observer observer;
                synchronized (DataChannel.this) {
                    if (mState != State.OPEN) {
                        return;
                    }
                    observer = mObserver;
                    if (observer == null) {
                        mPending.add(buffer);
                        return;
                    }
                }
                observer.onMessage(buffer);
            }
        });
    }

    /**
     * Both ends go straight to CLOSED with no CLOSING step, unlike the library, which passes
     * through CLOSING first.
     */
    public void close() {
        DataChannel remote;
        synchronized (this) {
            remote = mRemote;
        }
        setState(State.CLOSED);
        if (remote != null) {
            remote.setState(State.CLOSED);
        }
    }

    public void dispose() {
        close();
        unregisterObserver();
    }
}
