package com.velnenor.anytimetalk.core;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

/**
 * DataConnectionEvents notifies callback from DataConnection.
 */
@WorkerThread
public interface DataConnectionEvents extends BasePeerConnectionEvents {

    /**
     * ICE connection opened.
     *
     * @param connection DataConnection.
     */
    void onOpened(@NonNull final DataConnection connection);

    /**
     * Data received.
     *
     * @param connection DataConnection.
     * @param data Data received.
     */
    void onDataReceived(@NonNull final DataConnection connection, @NonNull Object data);

    /**
     * Connection was disconnected.
     *
     * @param connection DataConnection.
     */
    void onDisconnected(@NonNull final DataConnection connection);

    /**
     *  Connection was closed.
     *
     * @param connection DataConnection.
     */
    void onClosed(@NonNull final DataConnection connection);
}
