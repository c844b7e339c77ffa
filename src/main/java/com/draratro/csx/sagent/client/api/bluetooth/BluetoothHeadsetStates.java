/*
 * Holds an immutable snapshot of the headset connection state, audio state and connected address.
 * The constructor enforces that audio state and address are meaningful only when CONNECTED.
 * Outside CONNECTED it forces audio to DISCONNECTED and the address to null. equals and hashCode
 * rely on that rule.
 */
package com.draratro.csx.sagent.client.api.bluetooth;

import android.media.AudioManager;

import com.google.common.base.Preconditions;

/**
 * This class represents bluetooth headset connection, audio and device.
 */
public class BluetoothHeadsetStates {

    private final BluetoothHeadsetConnectionState mConnectionState;

    private final BluetoothHeadsetAudioState mAudioState;

    /**
     * Connected headset device. null is used for invalid value.
     */
    private final BDAddress mConnectedBdAddress;

    /**
     * Throws NullPointerException through Preconditions if connectionState is null. When the state
     * is CONNECTED, it also throws if the audio state or device is null. In any other state, the
     * passed audio state and device are ignored.
     */
    public BluetoothHeadsetStates(
            final BluetoothHeadsetConnectionState connectionState,
            final BluetoothHeadsetAudioState audioState,
            final BDAddress connectedDevice) {
        super();
        this.mConnectionState = Preconditions.checkNotNull(connectionState);
        if (BluetoothHeadsetConnectionState.CONNECTED == connectionState) {
            this.mAudioState = Preconditions.checkNotNull(audioState);
            this.mConnectedBdAddress = Preconditions.checkNotNull(connectedDevice);
        } else {
            this.mAudioState = BluetoothHeadsetAudioState.DISCONNECTED;// Set default value.
            this.mConnectedBdAddress = null;
        }
    }

    public BluetoothHeadsetConnectionState getConnectionState() {
        return mConnectionState;
    }

    public BluetoothHeadsetAudioState getAudioState() {
        return mAudioState;
    }

    public BDAddress getConnectedBdAddress() {
        return mConnectedBdAddress;
    }

    /**
     * @return true if bluetooth headset is connected and available, otherwise false.
     */
    public boolean isHeadsetAvailable() {
        return BluetoothHeadsetConnectionState.CONNECTED == mConnectionState;
    }

    /**
     * @return Audio stream type of Agent client playback
     */
    public int getAudioStreamType() {
        // A connected headset plays on the voice-call stream; otherwise playback uses the music
        // stream.
        return BluetoothHeadsetConnectionState.CONNECTED == mConnectionState
                ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj instanceof BluetoothHeadsetStates == false) {
            return false;
        }
        final BluetoothHeadsetStates states = BluetoothHeadsetStates.class.cast(obj);
        // The address is compared only when both sides are CONNECTED. The constructor guarantees
        // it is non-null then, so calling equals on it cannot fail. Other states carry a null
        // address and match on the two states alone.
        return mConnectionState == states.mConnectionState
                && mAudioState == states.mAudioState
                &&
                // Address is available only in CONNECTED
                (BluetoothHeadsetConnectionState.CONNECTED != mConnectionState
                || mConnectedBdAddress.equals(states.mConnectedBdAddress));
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Builds the hash from the same fields equals compares. The address is skipped when null,
        // which happens in every state other than CONNECTED. Equal objects therefore hash alike.
        final StringBuilder builder = new StringBuilder();
        builder.append(mConnectionState.toString());
        builder.append(mAudioState.toString());
        if (mConnectedBdAddress != null) {
            builder.append(mConnectedBdAddress.toString());
        }
        return builder.toString().hashCode();
    }
}
