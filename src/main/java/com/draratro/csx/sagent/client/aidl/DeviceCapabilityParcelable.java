/*
 * Sends a DeviceCapability across Binder by keeping only its display type as an integer.
 * getDeviceCapability builds a new DeviceCapability from that integer through DisplayType.fromInt,
 * and setDeviceCapability extracts it with getValue.
 */
package com.draratro.csx.sagent.client.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.draratro.csx.sagent.client.api.dialog_type.DeviceCapability;

public final class DeviceCapabilityParcelable implements Parcelable {

    /**
     * Stays 0 after the no-argument constructor, so getDeviceCapability then passes 0 to fromInt
     * until a set or a read changes it.
     */
    private int mDisplayTypeInt;

    public DeviceCapabilityParcelable() {
        // DANGER: do not initialize member here
        // You must write all member serialization in readFromParcel() and writeToParcel().
    }

    private DeviceCapabilityParcelable(Parcel in) {
        readFromParcel(in);
    }

    public DeviceCapabilityParcelable(DeviceCapability deviceCapability) {
        setDeviceCapability(deviceCapability);
    }

    protected void readFromParcel(Parcel in) {
        mDisplayTypeInt = in.readInt();
    }

    /** {@inheritDoc} */
    public int describeContents() {
        return 0;
    }

    /** {@inheritDoc} */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mDisplayTypeInt);
    }

    public DeviceCapability getDeviceCapability() {
        // A new object is built on each call, so changes to the returned capability do not reach
        // this parcelable.
        return new DeviceCapability(DeviceCapability.DisplayType.fromInt(mDisplayTypeInt));
    }

    public void setDeviceCapability(DeviceCapability deviceCapability) {
        // Needs a non-null capability whose display type is also non-null, since both are
        // dereferenced here.
        mDisplayTypeInt = deviceCapability.getDisplayType().getValue();
    }

    public static final Parcelable.Creator<DeviceCapabilityParcelable> CREATOR =
            new Parcelable.Creator<DeviceCapabilityParcelable>() {
                public DeviceCapabilityParcelable createFromParcel(Parcel in) {
                    return new DeviceCapabilityParcelable(in);
                }

                public DeviceCapabilityParcelable[] newArray(int size) {
                    return new DeviceCapabilityParcelable[size];
                }
            };
}
