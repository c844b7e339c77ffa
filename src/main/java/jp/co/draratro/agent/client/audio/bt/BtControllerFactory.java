/*
 * Picks the controller implementation for a Bluetooth device type. A null type gives the
 * controller that sends all audio to the phone mic and speaker, and each known type gets its own
 * subclass of BtControllerBaseImpl.
 */
package jp.co.draratro.agent.client.audio.bt;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.common.base.Preconditions;

public final class BtControllerFactory {

    private BtControllerFactory() {
    }

    @NonNull
    public static BtController createController(
            @NonNull final Context context,
            @NonNull final BtControlItems controlItems,
            @NonNull final BtControlListener controlListener,
            @Nullable final BtDeviceType deviceType) {

        BtControllerBaseImpl impl = null;
        if (deviceType == null) {
            impl = new BtControllerNoDeviceImpl(context, controlItems, controlListener);
        } else if (deviceType == BtDeviceType.KIZI) {
            impl = new BtControllerSmartEarImpl(context, controlItems, controlListener);
        } else if (deviceType == BtDeviceType.AMURO) {
            impl = new BtControllerSmartCarImpl(context, controlItems, controlListener);
        } else if (deviceType == BtDeviceType.GENERIC) {
            impl = new BtControllerGenericImpl(context, controlItems, controlListener);
        }
        // Any other type leaves impl null and fails here with IllegalStateException.
        Preconditions.checkState(impl != null);

        return impl;
    }
}
