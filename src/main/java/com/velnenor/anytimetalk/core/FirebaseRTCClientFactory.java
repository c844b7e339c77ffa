/*
 * Supplies FirebaseRTCClient instances through the RTCClientFactory interface, passing the context
 * and signaling callbacks straight to the constructor.
 */
package com.velnenor.anytimetalk.core;

import android.content.Context;
import android.support.annotation.NonNull;

public class FirebaseRTCClientFactory implements RTCClientFactory {
    @Override
    @NonNull
    public RTCClient createRTCClient(@NonNull final Context context,
                                     @NonNull final RTCClient.SignalingEvents events) {
        return new FirebaseRTCClient(context, events);
    }
}
