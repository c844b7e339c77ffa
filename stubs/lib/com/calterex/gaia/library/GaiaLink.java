/*
 * Stand-in for the headset maker's GAIA library (com.calterex.gaia.library), which is not
 * published on any package registry. Written from this app's callers only: it opens an RFCOMM
 * socket to the device, writes GaiaPacket frames on it and hands received packets and link events
 * to the receive handler as android.os.Message objects (what = GaiaLink.Message ordinal).
 */
package com.calterex.gaia.library;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The one GAIA link of the process.
 */
public class GaiaLink {

    private static final String TAG = "GaiaLink";

    /**
     * Link events; a Message's what is the ordinal. PACKET carries a GaiaPacket as obj, ERROR the
     * exception.
     */
    public enum Message {
        PACKET,
        CONNECTED,
        DISCONNECTED,
        ERROR;

        /**
         * @return the message type with this ordinal, or null if there is none.
         */
        public static Message valueOf(int what) {
            Message[] values = values();
            return what >= 0 && what < values.length ? values[what] : null;
        }
    }

    /**
     * Bluetooth transport of the link.
     */
    public enum Transport {
        /** RFCOMM with the serial port profile's service UUID. */
        BT_SPP(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));

        private final UUID mUuid;

        Transport(UUID uuid) {
            mUuid = uuid;
        }

        public UUID getUuid() {
            return mUuid;
        }
    }

    private static GaiaLink sInstance;

    /** Connects and writes; one long-lived thread, so the socket always sees the same writer. */
    private final ExecutorService mWorker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "GaiaLink");
        thread.setDaemon(true);
        return thread;
    });

    private volatile Handler mReceiveHandler;
    private volatile boolean mConnected;
    private Transport mTransport = Transport.BT_SPP;
    private BluetoothSocket mSocket;
    private OutputStream mOutputStream;
    private Thread mReader;

    public static synchronized GaiaLink getInstance() {
        if (sInstance == null) {
            sInstance = new GaiaLink();
        }
        return sInstance;
    }

    /**
     * All link events and received packets go to this handler from now on.
     */
    public void setReceiveHandler(Handler handler) {
        mReceiveHandler = handler;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public Transport getTransport() {
        return mTransport;
    }

    /**
     * Opens the link in the background; CONNECTED or ERROR follows.
     */
    public void connect(final BluetoothDevice device, Transport transport) {
        if (transport != null) {
            mTransport = transport;
        }
        final UUID uuid = mTransport.getUuid();
        mWorker.execute(() -> open(device, uuid));
    }

    private void open(BluetoothDevice device, UUID uuid) {
        BluetoothSocket socket = null;
        try {
            synchronized (this) {
                if (mConnected) {
                    Log.d(TAG, "Already connected");
                    return;
                }
            }
            socket = device.createRfcommSocketToServiceRecord(uuid);
            socket.connect();
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            Thread reader;
            synchronized (this) {
                mSocket = socket;
                mOutputStream = out;
                reader = new Thread(() -> readLoop(in), "GaiaLink-reader");
                reader.setDaemon(true);
                mReader = reader;
                // Connected before CONNECTED is delivered, so receivers see it at once.
                mConnected = true;
            }
            reader.start();
            post(Message.CONNECTED, null);
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "Connect failed: " + e);
            closeQuietly(socket);
            post(Message.ERROR, e);
        }
    }

    private void readLoop(InputStream in) {
        Thread self = Thread.currentThread();
        try {
            while (!self.isInterrupted()) {
                GaiaPacket packet = GaiaPacket.read(in);
                if (packet == null) {
                    break;
                }
                post(Message.PACKET, packet);
            }
        } catch (IOException e) {
            Log.d(TAG, "Read ended: " + e);
        }
        linkLost(self);
    }

    /**
     * Closes the link; DISCONNECTED follows.
     */
    public void disconnect() {
        BluetoothSocket socket;
        synchronized (this) {
            if (mSocket == null) {
                return;
            }
            socket = detach();
        }
        closeQuietly(socket);
        post(Message.DISCONNECTED, null);
    }

    private void linkLost(Thread reader) {
        BluetoothSocket socket;
        synchronized (this) {
            if (mReader != reader) {
                return; // closed by disconnect()
            }
            socket = detach();
        }
        closeQuietly(socket);
        post(Message.DISCONNECTED, null);
    }

    private BluetoothSocket detach() {
        BluetoothSocket socket = mSocket;
        mConnected = false;
        mSocket = null;
        mOutputStream = null;
        if (mReader != null) {
            mReader.interrupt();
            mReader = null;
        }
        return socket;
    }

    private static void closeQuietly(BluetoothSocket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                Log.d(TAG, "Close failed: " + e);
            }
        }
    }

    /** Asks the device for its application version (answered by 0x0304). */
    public void getApplicationVersion() {
        sendCommand(Gaia.VENDOR_STANDARD, Gaia.COMMAND_GET_APPLICATION_VERSION);
    }

    /** Asks the device for its battery level (answered by 0x0302). */
    public void getCurrentBatteryLevel() {
        sendCommand(Gaia.VENDOR_STANDARD, Gaia.COMMAND_GET_CURRENT_BATTERY_LEVEL);
    }

    public void registerNotification(Gaia.EventId event) throws IllegalArgumentException {
        checkEvent(event);
        sendCommand(Gaia.VENDOR_STANDARD, Gaia.COMMAND_REGISTER_NOTIFICATION,
                new byte[] {(byte) event.getId()});
    }

    /** Registers an event with one parameter (16 bits, high byte first). */
    public void registerNotification(Gaia.EventId event, int level1) {
        checkEvent(event);
        sendCommand(Gaia.VENDOR_STANDARD, Gaia.COMMAND_REGISTER_NOTIFICATION,
                new byte[] {(byte) event.getId(), (byte) (level1 >> 8), (byte) level1});
    }

    /** Registers an event with two parameters (16 bits each, high byte first). */
    public void registerNotification(Gaia.EventId event, int level1, int level2) {
        checkEvent(event);
        sendCommand(Gaia.VENDOR_STANDARD, Gaia.COMMAND_REGISTER_NOTIFICATION,
                new byte[] {(byte) event.getId(), (byte) (level1 >> 8), (byte) level1,
                        (byte) (level2 >> 8), (byte) level2});
    }

    public void cancelNotification(Gaia.EventId event) {
        checkEvent(event);
        sendCommand(Gaia.VENDOR_STANDARD, Gaia.COMMAND_CANCEL_NOTIFICATION,
                new byte[] {(byte) event.getId()});
    }

    private static void checkEvent(Gaia.EventId event) {
        if (event == null) {
            throw new IllegalArgumentException("Event must not be null");
        }
    }

    /** Sends the first length bytes of the payload. */
    public void sendCommand(int vendorId, int commandId, byte[] payload, int length) {
        byte[] data = new byte[Math.max(0, length)];
        if (payload != null) {
            System.arraycopy(payload, 0, data, 0, Math.min(data.length, payload.length));
        }
        send(new GaiaPacket(vendorId, commandId, data));
    }

    public void sendCommand(int vendorId, int commandId, byte[] payload) {
        send(new GaiaPacket(vendorId, commandId, payload));
    }

    /** Each int is one payload byte. */
    public void sendCommand(int vendorId, int commandId, int... payload) {
        byte[] data = new byte[payload == null ? 0 : payload.length];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) payload[i];
        }
        send(new GaiaPacket(vendorId, commandId, data));
    }

    /** One payload byte: 1 for true, 0 for false. */
    public void sendCommand(int vendorId, int commandId, boolean payload) {
        send(new GaiaPacket(vendorId, commandId, new byte[] {(byte) (payload ? 1 : 0)}));
    }

    private void send(final GaiaPacket packet) {
        mWorker.execute(() -> {
            OutputStream out;
            synchronized (this) {
                out = mOutputStream;
            }
            if (out == null) {
                Log.w(TAG, "Not connected, dropped " + packet);
                return;
            }
            try {
                out.write(packet.getBytes());
                out.flush();
            } catch (IOException e) {
                Log.w(TAG, "Write failed: " + e);
                post(Message.ERROR, e);
            }
        });
    }

    private void post(Message type, Object obj) {
        Handler handler = mReceiveHandler;
        if (handler != null) {
            handler.obtainMessage(type.ordinal(), obj).sendToTarget();
        }
    }
}
