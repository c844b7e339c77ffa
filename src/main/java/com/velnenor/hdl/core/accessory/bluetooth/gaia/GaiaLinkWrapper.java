/*
 * Wraps the shared GaiaLink so several receivers can listen to one link. Connection, notification
 * and command calls pass straight through to the link. The constructor installs a single receive
 * Handler on the link. That handler hands every incoming Message to each registered
 * Handler.Callback in turn. Each getInstance call builds a new wrapper and sets a new receive
 * handler on the same GaiaLink.getInstance() link.
 */
package com.velnenor.hdl.core.accessory.bluetooth.gaia;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Message;

import com.calterex.gaia.library.Gaia;
import com.calterex.gaia.library.GaiaLink;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GaiaLinkWrapper {

    private GaiaLink mGaiaLink;
    private List<Handler.Callback> mReceiverCallbacks;

    private GaiaLinkWrapper(GaiaLink gaiaLink) {
        mGaiaLink = gaiaLink;
        // A copy-on-write list lets the dispatch loop iterate a snapshot, so callbacks can be
        // added or removed from inside handleMessage without a ConcurrentModificationException.
        mReceiverCallbacks = new CopyOnWriteArrayList<>();
        // Handler(Callback) binds to the calling thread's Looper, so the wrapper must be built on
        // a thread with a Looper, and received messages are dispatched on that thread.
        mGaiaLink.setReceiveHandler(new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                for (Handler.Callback callback : mReceiverCallbacks) {
                    callback.handleMessage(msg);
                }
                // Reports the message as handled whatever the callbacks return, and one callback's
                // return value never stops the others from seeing the message.
                return true;
            }
        }));
    }

    /**
     * Nothing is cached, so two calls give two wrappers with separate callback lists.
     */
    public static GaiaLinkWrapper getInstance() {
        return new GaiaLinkWrapper(GaiaLink.getInstance());
    }

    /**
     * The contains check keeps each callback in the list at most once, so a double registration
     * does not deliver each message twice.
     */
    public void addReceiverCallback(Handler.Callback callback) {
        if (!mReceiverCallbacks.contains(callback)) {
            mReceiverCallbacks.add(callback);
        }
    }

    public void removeReceiverCallback(Handler.Callback callback) {
        if (mReceiverCallbacks.contains(callback)) {
            mReceiverCallbacks.remove(callback);
        }
    }

    public boolean isConnected() {
        return mGaiaLink.isConnected();
    }

    public void connect(BluetoothDevice device, GaiaLink.Transport transport) {
        mGaiaLink.connect(device, transport);
    }

    public void disconnect() {
        mGaiaLink.disconnect();
    }

    public GaiaLink.Transport getTransport() {
        return mGaiaLink.getTransport();
    }

    public void getApplicationVersion() { mGaiaLink.getApplicationVersion(); }

    public void getCurrentBatteryLevel() { mGaiaLink.getCurrentBatteryLevel(); }

    public void registerNotification(Gaia.EventId eventId) throws IllegalArgumentException {
        mGaiaLink.registerNotification(eventId);
    }

    public void registerNotification(Gaia.EventId eventId, int vendorId)  {
        mGaiaLink.registerNotification(eventId, vendorId);
    }

    public void registerNotification(Gaia.EventId eventId, int vendorId, int param)  {
        mGaiaLink.registerNotification(eventId, vendorId, param);
    }

    public void cancelNotification(Gaia.EventId eventId)  {
        mGaiaLink.cancelNotification(eventId);
    }

    public void sendCommand(int vendorId, int commandId, byte[] payload, int numberOfReceivedBytes) {
        mGaiaLink.sendCommand(vendorId, commandId, payload, numberOfReceivedBytes);
    }

    public void sendCommand(int vendorId, int commandId, byte[] payload) {
        mGaiaLink.sendCommand(vendorId, commandId, payload);
    }

    /**
     * Varargs overload: a call with no payload values passes an empty int array to the link.
     */
    public void sendCommand(int vendorId, int commandId, int... payload) {
        mGaiaLink.sendCommand(vendorId, commandId, payload);
    }

    public void sendCommand(int vendorId, int commandId, boolean payload) {
        mGaiaLink.sendCommand(vendorId, commandId, payload);
    }
}
