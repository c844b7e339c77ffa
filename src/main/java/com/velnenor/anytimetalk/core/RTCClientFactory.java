/*
 * Builds an RTCClient bound to a context and a SignalingEvents callback receiver.
 */
package com.velnenor.anytimetalk.core;

import android.content.Context;
import android.support.annotation.NonNull;

public interface RTCClientFactory {

    @NonNull
    RTCClient createRTCClient(@NonNull Context context, @NonNull RTCClient.SignalingEvents
            signalingEvents);
}
