package com.velnenor.hdl.core.accessory.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Is the Bluetooth controller. All Bluetooth on/off state manipulation should go through this object.
 */
public class BluetoothController {

    private final BluetoothAdapter mBluetoothAdapter;
    private final CopyOnWriteArraySet<BluetoothAdapterStateListener> mBluetoothAdapterStateListeners =
            new CopyOnWriteArraySet<>();
    private final BluetoothAdapterStateObserver mBluetoothAdapterStateObserver;

    public BluetoothController(Context context) {
        // The application context keeps the receiver registration independent of any Activity
        // lifetime.
        Context applicationContext = context.getApplicationContext();

        BluetoothManager mBluetoothManager = (BluetoothManager)applicationContext.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();

        // Registration starts here, and release() must be called to unregister it. The observer
        // holds the controller weakly, so it does not keep the controller alive.
        mBluetoothAdapterStateObserver = new BluetoothAdapterStateObserver(applicationContext, this);
        mBluetoothAdapterStateObserver.startObserving();
    }

    /**
     * Instructs the controller to release resources. Call this when you notice
     * this object isn't used anymore.
     */
    public void release() {
        mBluetoothAdapterStateObserver.stopObserving();
    }

    /**
     * Notifies the {@link #BluetoothController} to instruct the system bluetooth
     * adapter to enable.
     * @return true if the adapter was enabled.
     */
    public boolean enableAdapter() {
        // enable() only starts the transition; listeners hear onBluetoothEnabled later, when
        // STATE_ON is broadcast.
        return mBluetoothAdapter.enable();
    }

    /**
     * Notifies the {@link #BluetoothController} to disable the adapter.
     */
    public boolean disableAdapter() {
        // Likewise asynchronous; onBluetoothDisabled follows the STATE_OFF broadcast.
        return mBluetoothAdapter.disable();
    }

    /**
     * @return true if the adapter is enabled, false otherwise.
     */
    public boolean isEnabled() {
        return mBluetoothAdapter.isEnabled();
    }

    /**
     * Registers a listener to receive Bluetooth enabled or disabled events.
     *
     * @param listener
     *            the listener.
     */
    public void registerBluetoothAdapterStateListener(BluetoothAdapterStateListener listener) {
        // A set, so duplicates are ignored; notify loops iterate a snapshot, so listeners may
        // unregister during a callback.
        mBluetoothAdapterStateListeners.add(listener);
    }

    /**
     * Removed a listener, that doesn't want to receive Bluetooth enabled or
     * disabled events anymore.
     * @param listener the listener to remove.
     */
    public void unregisterBluetoothAdapterStateListener(BluetoothAdapterStateListener listener) {
        mBluetoothAdapterStateListeners.remove(listener);
    }

    /**
     * Used internally to signal that a Bluetooth state has been enabled.
     */
    private void notifyBluetoothEnabled() {
        for (BluetoothAdapterStateListener listener : mBluetoothAdapterStateListeners) {
            listener.onBluetoothEnabled();
        }
    }

    /**
     * Used internally to signal that a Bluetooth state has been disabled.
     */
    private void notifyBluetoothDisabled() {
        for (BluetoothAdapterStateListener listener : mBluetoothAdapterStateListeners) {
            listener.onBluetoothDisabled();
        }
    }

    /**
     * Observes for changes to the Bluetooth state of the system. This is done
     * in a separate class.
     */
    private static class BluetoothAdapterStateObserver {

        /**
         * Guarded by mOperationLock so start and stop are idempotent; unregistering a receiver
         * twice would throw IllegalArgumentException.
         */
        private boolean mIsRegistered = false;
        private final Object mOperationLock = new Object();

        /**
         * If the context has been collected, startObserving does nothing and stopObserving leaves
         * mIsRegistered true.
         */
        private WeakReference<Context> mContext;
        private WeakReference<BluetoothController> mController;

        /**
         * Construct new BluetoothAdapterStateObserver
         *
         * <p>Usage of WeakReference prevent leaking of contexts set from Activity
         * or Application.
         *
         * @param context
         *            context of the caller.
         * @param controller
         *            {@link BluetoothController} to observe state changes in.
         */
        public BluetoothAdapterStateObserver(Context context, BluetoothController controller) {
            mContext = new WeakReference<>(context);
            mController = new WeakReference<>(controller);
        }

        /**
         * Signals that state change observation should be done. The constructor
         * does not start observation. After a call to this method the caller must call
         * {@link #stopObserving()} to end observation for state changes.
         */
        public void startObserving() {
            synchronized (mOperationLock) {
                if (!mIsRegistered) {
                    Context context = mContext.get();
                    if (context != null) {
                        IntentFilter filter = new IntentFilter();
                        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
                        context.registerReceiver(mBtBroadcastReceiver, filter);
                        mIsRegistered = true;
                    }
                }
            }
        }

        /**
         * Signals that state change observation should not be done anymore.
         */
        public void stopObserving() {
            synchronized (mOperationLock) {
                if (mIsRegistered) {
                    Context context = mContext.get();
                    if (context != null) {
                        context.unregisterReceiver(mBtBroadcastReceiver);
                        mIsRegistered = false;
                    }
                }
            }
        }

        /**
         * An inner instance, so it holds the observer strongly but reaches the controller only
         * through mController.
         */
        private final BroadcastReceiver mBtBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    return;
                }

                // Once the controller has been collected, broadcasts are dropped.
                BluetoothController controller = mController.get();
                if (controller == null) {
                    return;
                }

                if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                    final int currState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                            BluetoothAdapter.ERROR);

                    // Only settled states notify; STATE_TURNING_ON, STATE_TURNING_OFF and a
                    // missing extra (ERROR) are ignored.
                    switch (currState) {
                        case BluetoothAdapter.STATE_ON:
                            controller.notifyBluetoothEnabled();
                            break;
                        case BluetoothAdapter.STATE_OFF:
                            controller.notifyBluetoothDisabled();
                            break;
                        default:
                            break;
                    }
                }
            }
        };
    }

    /**
     * The caller implements this interface if they want callback on
     * Bluetooth enabled and disabled events.
     */
    public interface BluetoothAdapterStateListener {

        /**
         * Called from {@link BluetoothController} when BluetoothAdapter is enabled.
         */
        void onBluetoothEnabled();

        /**
         * Called from {@link BluetoothController} when BluetoothAdapter is disabled.
         */
        void onBluetoothDisabled();
    }
}
