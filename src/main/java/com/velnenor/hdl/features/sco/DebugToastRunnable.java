/*
 * Shows message as a short Toast using the manager's context; Toast needs a thread with a Looper,
 * such as the main thread.
 */
package com.velnenor.hdl.features.sco;

import android.widget.Toast;

class DebugToastRunnable implements Runnable {
    final BluetoothHeadsetManager manager;
    final String message;

    DebugToastRunnable(BluetoothHeadsetManager manager, String message) {
        this.manager = manager;
        this.message = message;
    }

    @Override
    public void run() {
        Toast.makeText(manager.mContext, message, Toast.LENGTH_SHORT).show();
    }
}
