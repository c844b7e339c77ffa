/*
 * Public listener for stats results and connection errors, annotated as worker-thread callbacks.
 */
package com.velnenor.anytimetalk.core;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import org.webrtc.StatsReport;

@WorkerThread
public interface BasePeerConnectionEvents {

    void onStatsReady(@NonNull BasePeerConnection peerConnection, @NonNull StatsReport[] reports);

    void onError(@NonNull BasePeerConnection peerConnection, @NonNull PeerError error);

}
