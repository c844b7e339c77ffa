/*
 * Wraps the shared GaiaLinkWrapper as one live accessory connection. Outgoing messages are handed
 * to the sender together with the link. Incoming handler messages reach handleMessage through a
 * ReceiverCallback that is registered in the constructor. CONNECTED and DISCONNECTED become state
 * notifications, and GaiaPacket payloads are parsed into T and sent on to message listeners. The
 * callback is removed on close or on DISCONNECTED, after which this object gets no more link
 * events. isConnected reads the link directly.
 */
package com.velnenor.hdl.core.accessory.bluetooth.gaia;

import android.os.Handler;
import android.os.Message;

import com.calterex.gaia.library.GaiaLink;
import com.calterex.gaia.library.GaiaPacket;
import com.velnenor.hdl.core.accessory.AccessoryConnection;
import com.velnenor.hdl.core.accessory.AccessoryConnectionStateListener;
import com.velnenor.hdl.core.accessory.AccessoryConnectionStateNotifier;
import com.velnenor.hdl.core.accessory.AccessoryMessageListener;
import com.velnenor.hdl.core.accessory.AccessoryMessageNotifier;
import com.velnenor.hdl.core.accessory.SendStatusListener;
import com.velnenor.hdl.core.utils.HostAppLog;

import java.io.IOException;

public class GaiaAccessoryConnection<T> implements AccessoryConnection<T> {

    private static final Class<GaiaAccessoryConnection> LOG_TAG = GaiaAccessoryConnection.class;

    private final AccessoryConnectionStateNotifier mConnectionStateNotifier =
            new AccessoryConnectionStateNotifier();

    private final AccessoryMessageNotifier<T> mMessageNotifier =
            new AccessoryMessageNotifier<T>();

    private final GaiaAccessoryMessageParser<T> mMessageParser;

    private final GaiaAccessoryMessageSender<T> mMessageWriter;

    private final GaiaLinkWrapper mGaiaLink;

    /**
     * Kept in a field so that the same instance can later be removed from the link.
     */
    private Handler.Callback mReceiverCallback;

    GaiaAccessoryConnection(GaiaAccessoryMessageParser<T> messageParser,
                            GaiaAccessoryMessageSender<T> messageWriter,
                            GaiaLinkWrapper gaiaLink) {
        mMessageParser = messageParser;
        mMessageWriter = messageWriter;
        mGaiaLink = gaiaLink;
        // Registered as soon as the object exists, so every connection the factory creates listens
        // to the link from then on, one callback per instance.
        mReceiverCallback = new ReceiverCallback(this);
        mGaiaLink.addReceiverCallback(mReceiverCallback);
    }

    @Override
    public void close() {
        // Only a connected link is disconnected, and listeners are told false here directly. The
        // callback is removed right after, so if the link reports DISCONNECTED later, this object
        // will not see it.
        if (mGaiaLink.isConnected()) {
            mGaiaLink.disconnect();
            notifiyConnectionStateListeners(false);
        }
        // Runs whether or not the link was connected, so a closed connection always stops
        // receiving link messages.
        mGaiaLink.removeReceiverCallback(mReceiverCallback);
    }

    @Override
    public void registerConnectionStateListener(AccessoryConnectionStateListener listener) {
        mConnectionStateNotifier.add(listener);
    }

    @Override
    public void unregisterConnectionStateListener(AccessoryConnectionStateListener listener) {
        mConnectionStateNotifier.remove(listener);
    }

    @Override
    public boolean isConnected() {
        return mGaiaLink.isConnected();
    }

    @Override
    public void registerMessageListener(AccessoryMessageListener<T> listener) {
        mMessageNotifier.add(listener);
    }

    @Override
    public void unregisterMessageListener(AccessoryMessageListener<T> listener) {
        mMessageNotifier.remove(listener);
    }

    @Override
    public void post(T message) {
        mMessageWriter.write(message, mGaiaLink);
    }

    @Override
    public void post(T message, SendStatusListener sendStatusListener) {
        // Sending with a status listener is not supported; the message is dropped.
    }

    /**
     * Returns true when the message was consumed; codes with no known GaiaLink.Message, and
     * payloads other than GaiaPacket, return false.
     */
    private boolean handleMessage(Message msg) {
        GaiaLink.Message type = GaiaLink.Message.valueOf(msg.what);

        if (type == null) {
            return false;
        }

        switch (type) {
            case CONNECTED:
                HostAppLog.d(LOG_TAG, "Connected, Received from GaiaLink");
                notifiyConnectionStateListeners(true);
                return true;

            case DISCONNECTED:
                HostAppLog.d(LOG_TAG, "Disconnected, Received from GaiaLink");
                // The link state is only logged here; listeners get false either way.
                if (mGaiaLink.isConnected()) {
                    HostAppLog.d(LOG_TAG, "GaiaLink: Connected");
                } else {
                    HostAppLog.d(LOG_TAG, "GaiaLink: Not Connected");
                }
                notifiyConnectionStateListeners(false);
                // After a disconnect this object stops listening; a later link CONNECTED makes the
                // provider create a new connection instead of reviving this one.
                mGaiaLink.removeReceiverCallback(mReceiverCallback);
                return true;

            default:
                HostAppLog.d(LOG_TAG, "Message Received from GaiaLink:"
                        + GaiaLink.Message.valueOf(msg.what));
                // Only GaiaPacket payloads are parsed. A null parse result is dropped silently,
                // and an IOException is logged; both cases still count as handled.
                if (msg.obj instanceof GaiaPacket) {
                    GaiaPacket packet = (GaiaPacket) msg.obj;
                    try {
                        T message = mMessageParser.parse(packet);
                        if (message != null) {
                            mMessageNotifier.notifyMessage(message);
                        }
                    } catch (IOException e) {
                        HostAppLog.e(LOG_TAG, "Failed reading a message.");
                    }
                    return true;
                } else {
                    return false;
                }
        }
    }

    private void notifiyConnectionStateListeners(boolean state) {
        mConnectionStateNotifier.notifyConnectionState(state);
    }


    /**
     * A static nested class, so it holds only the connection passed in, and it forwards each
     * message to the private handleMessage.
     */
    private static class ReceiverCallback implements Handler.Callback {

        private final GaiaAccessoryConnection mGaiaAccessoryConnection;

        public ReceiverCallback(GaiaAccessoryConnection gaiaAccessoryConnection) {
            mGaiaAccessoryConnection = gaiaAccessoryConnection;
        }

        @Override
        public boolean handleMessage(Message msg) {
            return mGaiaAccessoryConnection.handleMessage(msg);
        }
    }
}
