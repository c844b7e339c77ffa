package com.velnenor.anytimetalk.core;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import org.webrtc.MediaStream;

/**
 * Listener of MediaConnection.
 */
@WorkerThread
public interface MediaConnectionEvents extends BasePeerConnectionEvents {
    /**
     * Event for MediaStream was added.
     * @param mediaStream MediaStream
     */
    void onAddStream(@NonNull MediaStream mediaStream);

    /**
     * Event for MediaStream was removed.
     * @param mediaStream MediaStream
     */
    void onRemoveStream(@NonNull MediaStream mediaStream);

    /**
     * Event for this connection is opened.
     * @param connection this connection
     */
    void onOpened(@NonNull MediaConnection connection);

    /**
     * Event for this connection is temporary disconnected.
     * @param connection this connection
     */
    void onDisconnected(@NonNull MediaConnection connection);

    /**
     * Event for this connection is closed.
     * @param connection this connection
     */
    void onClosed(@NonNull MediaConnection connection);

}
