/*
 * Flattens a BatteryStatus into four ints so it can cross a Parcel: level, scale, and the numeric
 * values of the Charging and Plugged enums. A missing enum value is encoded as -1.
 * getBatteryStatus turns any negative code back into null before calling fromInt. Reading and
 * writing use the same field order, and the two must be kept in step.
 */
package com.draratro.csx.sagent.client.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.draratro.csx.sagent.util.battery.BatteryStatus;

public final class BatteryStatusParcelable implements Parcelable {

    private int mLevel;

    private int mScale;

    /**
     * Charging value from getValue(), or -1 when the status had no Charging; any negative number
     * decodes to null.
     */
    private int mChargingInt;

    private int mPluggedInt;

    public static final Parcelable.Creator<BatteryStatusParcelable> CREATOR = new Parcelable.Creator<BatteryStatusParcelable>() {

        public BatteryStatusParcelable createFromParcel(Parcel in) {
            return new BatteryStatusParcelable(in);
        }

        public BatteryStatusParcelable[] newArray(int size) {
            return new BatteryStatusParcelable[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public BatteryStatusParcelable(BatteryStatus batteryStatus) {
        mLevel = batteryStatus.getLevel();
        mScale = batteryStatus.getScale();
        mChargingInt = (batteryStatus.getCharging() == null) ? -1 : batteryStatus.getCharging()
                .getValue();
        mPluggedInt = (batteryStatus.getPlugged() == null) ? -1 : batteryStatus.getPlugged()
                .getValue();
    }

    private BatteryStatusParcelable(Parcel in) {
        readFromParcel(in);
    }

    private void readFromParcel(Parcel source) {
        mLevel = source.readInt();
        mScale = source.readInt();
        mChargingInt = source.readInt();
        mPluggedInt = source.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mLevel);
        dest.writeInt(mScale);
        dest.writeInt(mChargingInt);
        dest.writeInt(mPluggedInt);
    }

    public BatteryStatus getBatteryStatus() {
        // Negative codes are filtered out here so the -1 sentinel never reaches fromInt; for
        // example, a stored -1 becomes a null charging state.
        final BatteryStatus.Charging charging = (mChargingInt < 0) ? null : BatteryStatus.Charging.fromInt(mChargingInt);
        final BatteryStatus.Plugged plugged = (mPluggedInt < 0) ? null : BatteryStatus.Plugged.fromInt(mPluggedInt);

        return new BatteryStatus(mLevel, mScale, charging, plugged);
    }

}
