/*
 * Sends a SmartAlarmSetResult across a Parcel as its integer code, using -1 for null.
 */
package com.draratro.csx.sagent.client.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.draratro.csx.sagent.util.smart_alarm.SmartAlarmSetResult;

public final class SmartAlarmSetResultParcelable implements Parcelable {

    /**
     * Holds -1 when no result was supplied; otherwise it holds the result's code.
     */
    private int mSmartAlarmSetResultInt;

    public SmartAlarmSetResultParcelable(SmartAlarmSetResult smartAlarmSetResult) {
        // For example, a null result stores -1, which is written as -1, read back as -1 and turned
        // into null by getSmartAlarmSetResult.
        mSmartAlarmSetResultInt = (smartAlarmSetResult == null) ? -1 : smartAlarmSetResult.getCode();
    }

    private SmartAlarmSetResultParcelable(Parcel in) {
        readFromParcel(in);
    }

    private void readFromParcel(Parcel in) {
        mSmartAlarmSetResultInt = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(mSmartAlarmSetResultInt);
    }

    /**
     * Any negative stored value counts as "no result", so a negative code cannot be told apart
     * from null. Non-negative values go to fromCode.
     */
    public SmartAlarmSetResult getSmartAlarmSetResult() {
        if (mSmartAlarmSetResultInt < 0) {
            return null;
        }
        return SmartAlarmSetResult.fromCode(mSmartAlarmSetResultInt);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SmartAlarmSetResultParcelable> CREATOR
            = new Creator<SmartAlarmSetResultParcelable>() {
        @Override
        public SmartAlarmSetResultParcelable createFromParcel(Parcel in) {
            return new SmartAlarmSetResultParcelable(in);
        }

        @Override
        public SmartAlarmSetResultParcelable[] newArray(int size) {
            return new SmartAlarmSetResultParcelable[size];
        }
    };
}
