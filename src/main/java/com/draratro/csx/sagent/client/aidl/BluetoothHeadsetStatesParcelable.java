/*
 * Moves BluetoothHeadsetStates through a Parcel as two ints and a string: the connection-state
 * value, the audio-state value and the connected device's address text. The fields start as
 * DISCONNECTED with an empty address, so the no-argument constructor gives a fully disconnected
 * state until setStates is called. setStates rejects null. getStates rebuilds both enums with
 * fromValue and parses the address, turning a ParseException into a null address. readFromParcel
 * and writeToParcel share one field order.
 */
package com.draratro.csx.sagent.client.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.client.api.bluetooth.BDAddress;
import com.draratro.csx.sagent.client.api.bluetooth.BluetoothHeadsetAudioState;
import com.draratro.csx.sagent.client.api.bluetooth.BluetoothHeadsetConnectionState;
import com.draratro.csx.sagent.client.api.bluetooth.BluetoothHeadsetStates;

import java.text.ParseException;

public final class BluetoothHeadsetStatesParcelable implements Parcelable {
    private int mConnectionStateInt = BluetoothHeadsetConnectionState.DISCONNECTED.getValue();

    private int mAudioStateInt = BluetoothHeadsetAudioState.DISCONNECTED.getValue();

    /**
     * Empty when the states carried no connected address; setStates fills it in.
     */
    private String mConnectedBdAddressString = "";

    public static final Parcelable.Creator<BluetoothHeadsetStatesParcelable> CREATOR = new Creator<BluetoothHeadsetStatesParcelable>() {

        public BluetoothHeadsetStatesParcelable createFromParcel(Parcel in) {
            return new BluetoothHeadsetStatesParcelable(in);
        }

        public BluetoothHeadsetStatesParcelable[] newArray(int size) {
            return new BluetoothHeadsetStatesParcelable[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Leaves the field defaults in place: both states DISCONNECTED and no address.
     */
    public BluetoothHeadsetStatesParcelable() {

    }

    public BluetoothHeadsetStatesParcelable(BluetoothHeadsetStates states) {
        setStates(states);
    }

    private BluetoothHeadsetStatesParcelable(Parcel source) {
        readFromParcel(source);
    }

    protected void readFromParcel(Parcel source) {
        mConnectionStateInt = source.readInt();
        mAudioStateInt = source.readInt();
        mConnectedBdAddressString = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mConnectionStateInt);
        dest.writeInt(mAudioStateInt);
        dest.writeString(mConnectedBdAddressString);
    }

    public BluetoothHeadsetStates getStates() {
        final BluetoothHeadsetConnectionState connectionState = BluetoothHeadsetConnectionState
                .fromValue(mConnectionStateInt);

        final BluetoothHeadsetAudioState audioState = BluetoothHeadsetAudioState
                .fromValue(mAudioStateInt);

        BDAddress connectedBdAddress;
        try {
            // A string that fails to parse yields a null connected address instead of letting the
            // exception reach the caller.
            connectedBdAddress = BDAddress.parse(mConnectedBdAddressString);
        } catch (ParseException e) {
            connectedBdAddress = null;
        }

        return new BluetoothHeadsetStates(connectionState, audioState, connectedBdAddress);
    }

    public void setStates(BluetoothHeadsetStates states) {
        Preconditions.checkNotNull(states);

        // Stores each enum as its integer value; getStates maps the values back with fromValue.
        mConnectionStateInt = states.getConnectionState().getValue();
        mAudioStateInt = states.getAudioState().getValue();

        final BDAddress bdAddress = states.getConnectedBdAddress();
        mConnectedBdAddressString = (bdAddress == null) ? "" : bdAddress.toString();
    }

}
