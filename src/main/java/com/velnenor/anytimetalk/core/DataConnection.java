/*
 * Moves Java objects between peers over one WebRTC data channel. send serializes a byte array,
 * String or ByteBuffer, queues the bytes, and a task on mExecutor sends them one chunk at a time
 * once the channel is OPEN. onMessage reassembles the chunks and deserializes them into a byte
 * array or String for DataConnectionEvents. The channel either comes from offer, which creates it,
 * or from onDataChannel, which adopts the one the remote peer opened. ICE state changes become the
 * open, disconnect, close and error callbacks.
 */
package com.velnenor.anytimetalk.core;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.concurrent.ScheduledExecutorService;

import org.webrtc.DataChannel;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

/**
 * DataConnection is PeerConnection for transferring data.
 */
public class DataConnection extends BasePeerConnection {

    private static final String LOG_TAG = "DataConnection";

    /**
     * Type of DataConnection.
     */
    static final String TYPE = "data";

    /**
     * Largest payload carried by one message. A message longer than CHUNK_SIZE (64512) bytes means
     * more follows: the sender pads such chunks to 64513 bytes and the receiver keeps the first
     * 64512. For example, a 150000-byte payload goes out as 64513, then 64513, then a final
     * 20976-byte message.
     */
    private static final int CHUNK_SIZE = 63 * 1024;

    /**
     * Serialized payloads waiting to be sent, oldest first. The head may be partly sent, with its
     * position advanced past the chunks already given to the channel.
     */
    private final ArrayDeque<ByteBuffer> mSendDataQueue = new ArrayDeque<>();

    /**
     * Null until offer creates a channel or onDataChannel adopts one, and null again after close
     * disposes it.
     */
    private DataChannel mDataChannel;

    private volatile DataConnectionEvents mEvents;

    @NonNull
    private volatile DataChannel.State mDataChannelState = DataChannel.State.CONNECTING;

    /**
     * Non-null only while a multi-chunk message is being reassembled; it holds the chunk payloads
     * received so far.
     */
    private ByteArrayOutputStream mReceivedStream;

    /**
     * Forwards each channel callback as a task on mExecutor, so state, buffer and message handling
     * run there rather than on the thread that fired the callback.
     */
    private final DataChannel.Observer mDataChannelObserver = new DataChannel.Observer() {
        @Override
        public void onBufferedAmountChange(final long previousAmount) {
            mExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    DataConnection.this.onBufferedAmountChange(previousAmount);
                }
            });
        }

        @Override
        public void onStateChange() {
            mExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    DataConnection.this.onStateChange();
                }
            });
        }

        @Override
        public void onMessage(DataChannel.Buffer buffer) {
            // Copies the bytes out before the handoff, so the executor task does not depend on the
            // callback's buffer.
            final byte[] data = new byte[buffer.data.remaining()];
            buffer.data.get(data);
            final boolean binary = buffer.binary;
            mExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    DataConnection.this.onMessage(data, binary);
                }
            });
        }
    };

    public DataConnection(@NonNull String label, @NonNull BasePeerConnectionInnerEvents inner,
                   @NonNull ScheduledExecutorService executor) {
        super(label, inner, executor);
    }

    /**
     * Sets events.
     *
     * @param events DataConnectionEvents.
     */
    public void setEvents(@Nullable DataConnectionEvents events) {
        mEvents = events;
    }

    /**
     * Sends data via DataChannel.
     *
     * @param object Data. The type should be below. Other type is not sent and returns false.
     *               <ul>
     *               <li>byte[]</li>
     *               <li>java.lang.String</li>
     *               <li>java.nio.ByteBuffer</li>
     *               </ul>
     * @return If success will send, return true.
     */
    public boolean send(@NonNull Object object) {
        // Snapshot of the volatile state. A CONNECTING or OPEN channel accepts data, which then
        // waits in the queue until handleSendDataQueue can send it.
        final DataChannel.State state = mDataChannelState;
        if (state == DataChannel.State.CLOSING
                || state == DataChannel.State.CLOSED) {
            LogCore.w(LOG_TAG, "DataChannel closed already");
            return false;
        }

        final ByteBuffer byteBuffer = convertToByteBuffer(object);
        if (byteBuffer == null) {
            return false;
        }

        // Returning true means the data was queued, not delivered. A later send failure is
        // reported through performPeerError rather than through this return value.
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                mSendDataQueue.add(byteBuffer);
                handleSendDataQueue();
            }
        });
        return true;
    }

    private static boolean isSupportedSendType(@NonNull Object object) {
        return object instanceof byte[]
                || object instanceof ByteBuffer
                || object instanceof String;
    }

    @Override
    public void close() {
        LogCore.d(LOG_TAG, "close");
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // Pending data is flushed in this one loop because the channel is disposed at the
                // end of this task and the queue would be lost. If the channel is not OPEN, the
                // data is dropped and reported as an error.
                if (mSendDataQueue != null && !mSendDataQueue.isEmpty()) {
                    LogCore.w(LOG_TAG, "DataConnection close but send data still remains");
                    if (mDataChannelState == DataChannel.State.OPEN) {
                        if (mDataChannel != null) {
                            ByteBuffer byteBuffer = getSendDataHead();
                            while (byteBuffer != null) {
                                final DataChannel.Buffer buffer
                                        = new DataChannel.Buffer(byteBuffer, true);

                                if (!mDataChannel.send(buffer)) {
                                    LogCore.e(LOG_TAG, "DataChannel.send failed");
                                    performPeerError(new PeerError(
                                            PeerError.ErrorType.DATA_CHANNEL_FAILED,
                                            "DataConnection send failed"));
                                    break;
                                }

                                byteBuffer = getSendDataHead();
                            }

                        } else {
                            LogCore.e(LOG_TAG, "DataChannel logic error");
                            performPeerError(new PeerError(
                                    PeerError.ErrorType.DATA_CHANNEL_FAILED,
                                    "DataConnection send failed"));
                        }

                    } else {
                        performPeerError(new PeerError(PeerError.ErrorType.DATA_CHANNEL_FAILED,
                                "DataConnection send failed"));
                    }

                    // The queue is also cleared after a failed send breaks the loop, so nothing
                    // that remains is retried.
                    mSendDataQueue.clear();
                }

                // Discards any incoming message that was only partly reassembled.
                if (mReceivedStream != null) {
                    try {
                        mReceivedStream.close();
                    } catch (IOException e) {
                        LogCore.e(LOG_TAG, "ByteArrayOutputStream close failed", e);
                    }

                    mReceivedStream = null;
                }

                // The observer is unregistered before the channel is closed, so callbacks fired by
                // closing it do not reach this connection.
                if (mDataChannel != null) {
                    mDataChannel.unregisterObserver();
                    mDataChannel.close();
                    mDataChannel.dispose();
                    mDataChannel = null;
                    mDataChannelState = DataChannel.State.CLOSED;
                }
            }
        });

        // Runs on the calling thread as soon as the cleanup task is queued, without waiting for
        // that task to run.
        super.close();
    }

    @Override
    protected void performOnClosed() {
        // The callback is posted to mExecutor and reads mEvents only when it runs, so the listener
        // set at that moment is the one told.
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                DataConnectionEvents events = mEvents;
                if (events != null) {
                    events.onClosed(DataConnection.this);
                }
            }
        });
    }

    @Override
    protected DataConnectionEvents getEvents() {
        return mEvents;
    }

    @Override
    protected void onIceConnectionChange(PeerConnection.IceConnectionState state) {
        // Inner events hear every ICE state, even with no listener set or after close; only the
        // public callbacks below are filtered.
        mInnerEvents.onIceConnectionStateChange(this, state);
        DataConnectionEvents events = mEvents;
        if (events == null) {
            LogCore.w(LOG_TAG, "Events was null");
            return;
        }

        // After close only CLOSED is expected; any other late state is logged and dropped.
        if (isClosed()) {
            if (state != PeerConnection.IceConnectionState.CLOSED) {
                LogCore.w(LOG_TAG, "IceConnectionState " + state + " is notified after close");
            }
            return;
        }

        // States other than the four handled here, such as CHECKING or COMPLETED, reach no
        // listener.
        if (state == PeerConnection.IceConnectionState.CONNECTED) {
            events.onOpened(this);

        } else if(state == PeerConnection.IceConnectionState.DISCONNECTED) {
            events.onDisconnected(this);

        } else if(state == PeerConnection.IceConnectionState.CLOSED) {
            // CLOSED tears down the channel and queue rather than calling a listener directly.
            close();

        } else if (state == PeerConnection.IceConnectionState.FAILED) {
            events.onError(this, new PeerError(
                    PeerError.ErrorType.DISCONNECTED, "ICE connection failed"));
        }
    }

    @Override
    protected void onAddStream(MediaStream stream) {
        // 何もしない
    }

    @Override
    protected void onRemoveStream(MediaStream stream) {
        // 何もしない
    }

    /**
     * Adopts the channel the remote peer opened, on the answering side only. Initiators create
     * their channel in offer, so a channel arriving there, or a second one, is ignored.
     */
    @Override
    protected void onDataChannel(DataChannel dataChannel) {
        if (mPeerConnection == null) {
            LogCore.w(LOG_TAG, "Already closed");
            return;
        }

        if (isInitiator()) {
            LogCore.e(LOG_TAG, "DataConnection is Initiator!");
            return;
        }

        if (mDataChannel != null) {
            LogCore.e(LOG_TAG, "DataChannel already exists");
            return;
        }

        mDataChannel = dataChannel;
        mDataChannel.registerObserver(mDataChannelObserver);

        String label = mDataChannel.label();
        // On a mismatch the remote label wins, and null becomes an empty string so mLabel is never
        // null.
        if (!TextUtils.equals(mLabel, label)) {
            LogCore.e(LOG_TAG, "label is not equal: mLabel=" + mLabel
                    + " DataChannel.label=" + label);
            if (label == null) {
                label = "";
            }
        }

        mLabel = label;
        LogCore.d(LOG_TAG, "DataChannel is opened by remote peer: label=" + mLabel);

        // Called directly instead of waiting for a callback, to pick up the channel's current
        // state and send any data queued while it was CONNECTING.
        onStateChange();

        mInnerEvents.onDataChannelOpened(this);
    }

    @Override
    protected SessionDescription customizeSdp(SessionDescription sdp) {
        return sdp;
    }

    @NonNull
    @Override
    public String getType() {
        return TYPE;
    }

    /**
     * Channel creation is queued on mExecutor, while createOffer runs right away on the caller's
     * thread.
     */
    void offer(final ConnectOption option) {
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                if (mPeerConnection == null) {
                    LogCore.w(LOG_TAG, "Already closed");
                    return;
                }

                if (mDataChannel != null) {
                    LogCore.w(LOG_TAG, "DataChannel already exists");
                    return;
                }

                final String label = (option != null) ? option.label : null;
                // Without a label in the option a random one is used; the answering side takes
                // this label over in onDataChannel.
                mLabel = (label != null) ? label : generateRandomLabel();

                final DataChannel.Init init = new DataChannel.Init();
                // Ordered delivery matters because onMessage appends chunks in arrival order, so
                // reordered chunks would corrupt a reassembled message.
                init.ordered = true;
                init.maxRetransmitTimeMs = -1;
                init.maxRetransmits = -1;
                mDataChannel = mPeerConnection.createDataChannel(mLabel, init);
                mDataChannel.registerObserver(mDataChannelObserver);
                LogCore.d(LOG_TAG, "Create DataChannel: label=" + mLabel);
            }
        });

        MediaConstraints constraints = createMediaConstraints();
        createOffer(constraints);
    }

    void answer() {
        MediaConstraints constraints = createMediaConstraints();
        createAnswer(constraints);
    }

    /**
     * Offers and answers build the same constraint set.
     */
    private static MediaConstraints createMediaConstraints() {
        MediaConstraints constraints = new MediaConstraints();
        constraints.optional.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement",
                String.valueOf(true)));
        constraints.optional.add(new MediaConstraints.KeyValuePair("RtpDataChannels",
                String.valueOf(true)));
        return constraints;
    }

    /**
     * Returns null for an unsupported type or a serialization failure, which send reports as
     * false. A ByteBuffer is copied from its position to its limit, which leaves the caller's
     * buffer at its limit, and is sent as a byte[]. The peer therefore receives a byte array,
     * never a ByteBuffer.
     */
    private static ByteBuffer convertToByteBuffer(Object object) {
        if (!isSupportedSendType(object)) {
            LogCore.w(LOG_TAG, "DataConnection does not support: "
                    + object.getClass().getName());
            return null;
        }

        if (object instanceof ByteBuffer) {
            final ByteBuffer original = (ByteBuffer) object;
            final byte[] array = new byte[original.remaining()];
            original.get(array);
            object = array;
        }

        ObjectOutputStream oos = null;
        ByteArrayOutputStream os = null;

        try {
            os = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(os);
            // The payload is a Java serialization stream, so it carries a header and type data on
            // top of the raw bytes. A String therefore arrives as a String, not as text bytes.
            oos.writeObject(object);
            oos.close();
            os.close();

            return ByteBuffer.wrap(os.toByteArray());

        } catch (IOException e) {
            LogCore.w(LOG_TAG, "convertToByteBuffer failed", e);

        } finally {
            closeStreamSilently(oos);
            closeStreamSilently(os);
        }

        return null;
    }

    /**
     * Returns null when the bytes cannot be decoded or name any class other than byte[]. onMessage
     * then reports an error, because null fails isSupportedSendType.
     */
    private static Object convertFromByteArray(byte[] data) {
        Object result = null;
        ByteArrayInputStream bais = null;
        ObjectInputStream ois = null;
        try {
            bais = new ByteArrayInputStream(data);
            ois = new ObjectInputStream(bais) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc)
                        throws IOException, ClassNotFoundException {
                    // Only byte arrays need class resolution; Strings are read directly
                    if (!byte[].class.getName().equals(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "Unsupported class");
                    }
                    return super.resolveClass(desc);
                }
            };
            result = ois.readObject();
            ois.close();
            bais.close();

        } catch (IOException | ClassNotFoundException e) {
            LogCore.w(LOG_TAG, "convertFromByteArray failed", e);

        } finally {
            closeStreamSilently(ois);
            closeStreamSilently(bais);
        }
        return result;
    }

    /**
     * Sends at most one chunk per call and posts itself again while data remains, so other
     * executor tasks can run between the chunks of a large payload.
     */
    private void handleSendDataQueue() {
        if (mSendDataQueue.isEmpty()) {
            return;
        }

        // OPEN falls through the default branch to sending.
        switch (mDataChannelState) {
            case CONNECTING:
                LogCore.d(LOG_TAG, "Wait DataChannel open");
                return;
            case CLOSING:
            case CLOSED:
                LogCore.w(LOG_TAG, "DataChannel closed but send data queue remains");
                mSendDataQueue.clear();
                return;
            default:
        }

        if (mDataChannel == null) {
            LogCore.e(LOG_TAG, "DataChannel logic error");
            return;
        }

        // The head and its position are saved because getSendDataHead either removes a small head
        // or advances a large one. On failure both changes are undone, so the unsent chunk stays
        // first in the queue.
        final ByteBuffer head = mSendDataQueue.peek();
        final int headPosition = head.position();
        final ByteBuffer byteBuffer = getSendDataHead();
        if (byteBuffer == null) {
            return;
        }

        final DataChannel.Buffer buffer = new DataChannel.Buffer(byteBuffer, true);
        if (!mDataChannel.send(buffer)) {
            LogCore.e(LOG_TAG, "DataChannel.send failed");
            head.position(headPosition);
            if (mSendDataQueue.peek() != head) {
                mSendDataQueue.addFirst(head);
            }
            performPeerError(new PeerError(PeerError.ErrorType.DATA_CHANNEL_FAILED,
                    "DataConnection send failed"));
            return;
        }

        if (!mSendDataQueue.isEmpty()) {
            mExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    handleSendDataQueue();
                }
            });
        }
    }

    /**
     * Returns the next chunk and updates the queue. A head with at most CHUNK_SIZE bytes remaining
     * is removed and returned whole. A longer head stays queued with its position advanced by
     * CHUNK_SIZE, and a new buffer of CHUNK_SIZE+1 bytes is returned whose zero last byte only
     * signals that more follows. For example, a 64512-byte head goes out whole, while a 64513-byte
     * head goes out as 64513 bytes and then 1.
     */
    private ByteBuffer getSendDataHead() {
        ByteBuffer byteBuffer = mSendDataQueue.peek();
        if (byteBuffer != null) {
            if (byteBuffer.remaining() <= CHUNK_SIZE) {
                mSendDataQueue.poll();

            } else  {
                final byte[] array = new byte[CHUNK_SIZE + 1];
                byteBuffer.get(array, 0, CHUNK_SIZE);
                byteBuffer = ByteBuffer.wrap(array);
            }
        }
        return byteBuffer;
    }

    private static void closeStreamSilently(Closeable c) {
        if (c == null) {
            return;
        }

        try {
            c.close();
        } catch (IOException e) {
            LogCore.e(LOG_TAG, c.getClass().getName() + " close failed", e);
        }
    }

    /**
     * Only logs; the send path never waits on bufferedAmount.
     */
    private void onBufferedAmountChange(final long previousAmount) {
        if (mDataChannel == null) {
            LogCore.d(LOG_TAG, "Already closed");
            return;
        }

        long current = mDataChannel.bufferedAmount();
        LogCore.d(LOG_TAG, "onBufferedAmountChange: current=" + current + " previous="
                + previousAmount);
    }

    private void onStateChange() {
        if (mDataChannel == null) {
            LogCore.d(LOG_TAG, "Already closed");
            return;
        }

        mDataChannelState = mDataChannel.state();
        LogCore.d(LOG_TAG, "onStateChange: " + mDataChannelState);
        handleSendDataQueue();

        // A CLOSED channel closes the whole connection; handleSendDataQueue above has already
        // dropped any queued data for this state.
        if (mDataChannelState == DataChannel.State.CLOSED) {
            close();
        }
    }

    private void onMessage(byte[] data, boolean binary) {
        LogCore.d(LOG_TAG, "onMessage: data.length=" + data.length + " binary=" + binary);

        // A message longer than CHUNK_SIZE is a continuation chunk. Only its first CHUNK_SIZE
        // bytes are payload, and the padding byte is discarded.
        if (data.length > CHUNK_SIZE) {
            if (mReceivedStream == null) {
                mReceivedStream = new ByteArrayOutputStream();
            }

            mReceivedStream.write(data, 0, CHUNK_SIZE);
            return;
        }

        // A message of at most CHUNK_SIZE bytes ends the current message. If chunks were
        // collected, it is appended and the whole buffer becomes the payload; otherwise it is
        // complete on its own.
        if (mReceivedStream != null) {
            mReceivedStream.write(data, 0, data.length);
            try {
                mReceivedStream.close();
            } catch (IOException e) {
                LogCore.e(LOG_TAG, "ByteArrayOutputStream close failed", e);
            }

            data = mReceivedStream.toByteArray();
            mReceivedStream = null;
        }

        // Checked after reassembly, so the buffer is reset even when no listener is set and the
        // message is dropped.
        final DataConnectionEvents events = mEvents;
        if (events == null) {
            LogCore.w(LOG_TAG, "Events was null");
            return;
        }

        final Object object = convertFromByteArray(data);
        // Decoding can only yield byte[] or String. Anything else, including null from a failed
        // decode, becomes an UNKNOWN error.
        if (isSupportedSendType(object)) {
            events.onDataReceived(this, object);
        } else {
            events.onError(this,
                    new PeerError(PeerError.ErrorType.UNKNOWN, "Unsupported data received"));
        }
    }
}
