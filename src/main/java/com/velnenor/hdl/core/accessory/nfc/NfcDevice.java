/*
 * Reports whether the device has NFC and whether it is enabled, through a swappable
 * INfcDeviceBehaviour. The default behaviour asks NfcAdapter each time it is queried. setBehaviour
 * can replace it at any time, and isDefault tells whether the default is in use.
 */
package com.velnenor.hdl.core.accessory.nfc;

import android.content.Context;
import android.nfc.NfcAdapter;

public class NfcDevice {

    public enum NFCDeviceStatus {
        ENABLED,
        DISABLED,
        NO_DEVICE
    }

    public interface INfcDeviceBehaviour {
        public NFCDeviceStatus getDeviceStatus();
    }

    private INfcDeviceBehaviour mBehaviour;

    public static class DefaultNfcDeviceBehaviour implements INfcDeviceBehaviour {
        private Context mContext;

        /**
         * Private, so the default behaviour is created only through createDefault.
         */
        private DefaultNfcDeviceBehaviour(Context context) {
            this.mContext = context;
        }

        public NFCDeviceStatus getDeviceStatus() {
            // A null adapter means no NFC hardware; otherwise the adapter's enabled flag picks
            // ENABLED or DISABLED.
            NfcAdapter adapter = NfcAdapter.getDefaultAdapter(mContext);
            if (adapter == null)
                return NFCDeviceStatus.NO_DEVICE;

            if (adapter.isEnabled())
                return NFCDeviceStatus.ENABLED;
            else
                return NFCDeviceStatus.DISABLED;
        }
    }

    /**
     * The behaviour is stored as given; a null one fails only when getDeviceStatus is called.
     */
    public NfcDevice(INfcDeviceBehaviour behaviour) {
        this.mBehaviour = behaviour;
    }

    public static INfcDeviceBehaviour createDefault(Context context) {
        return new DefaultNfcDeviceBehaviour(context);
    }

    public NFCDeviceStatus getDeviceStatus() {
        return mBehaviour.getDeviceStatus();
    }

    public void setBehaviour(INfcDeviceBehaviour behaviour) {
        this.mBehaviour = behaviour;
    }

    public boolean isDefault() {
        return mBehaviour instanceof DefaultNfcDeviceBehaviour;
    }

}
