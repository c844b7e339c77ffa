/*
 * Sends a TemperatureUnit across a Parcel as its integer value, using -1 for null.
 */
package com.draratro.csx.sagent.client.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.draratro.csx.sagent.util.common.TemperatureUnit;

public final class TemperatureUnitParcelable implements Parcelable {

    /**
     * Holds -1 for a null unit; otherwise it holds the unit's getValue() result.
     */
    private int mTemperatureUnitInt;

    public TemperatureUnitParcelable(TemperatureUnit temperatureUnit) {
        // For example, null becomes -1. After the round trip, getTemperatureUnit sees -1 and
        // returns null.
        mTemperatureUnitInt = (temperatureUnit == null) ? -1 : temperatureUnit.getValue();
    }

    private TemperatureUnitParcelable(Parcel in) {
        readFromParcel(in);
    }

    private void readFromParcel(Parcel in) {
        mTemperatureUnitInt = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(mTemperatureUnitInt);
    }

    /**
     * Every negative stored value maps to null. Only zero and above are passed to fromInt.
     */
    public TemperatureUnit getTemperatureUnit() {
        if (mTemperatureUnitInt < 0) {
            return null;
        }
        return TemperatureUnit.fromInt(mTemperatureUnitInt);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TemperatureUnitParcelable> CREATOR
            = new Creator<TemperatureUnitParcelable>() {
        @Override
        public TemperatureUnitParcelable createFromParcel(Parcel in) {
            return new TemperatureUnitParcelable(in);
        }

        @Override
        public TemperatureUnitParcelable[] newArray(int size) {
            return new TemperatureUnitParcelable[size];
        }
    };
}
