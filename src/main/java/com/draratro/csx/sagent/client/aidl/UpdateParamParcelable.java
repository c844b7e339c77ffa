/*
 * Carries dialog settings and a temperature unit as a Parcelable. The settings map is converted to
 * a Bundle on set and back to a HashMap on get. The unit is stored as an int, with -1 meaning no
 * unit. writeToParcel and readFromParcel must keep the same field order.
 */
package com.draratro.csx.sagent.client.aidl;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.draratro.csx.sagent.util.common.TemperatureUnit;

import java.util.HashMap;
import java.util.Map;

/**
 * UpdateParam
 */
public final class UpdateParamParcelable implements Parcelable {

    public static final Creator<UpdateParamParcelable> CREATOR =
            new Creator<UpdateParamParcelable>() {

                @Override
                public UpdateParamParcelable createFromParcel(Parcel in) {
                    return new UpdateParamParcelable(in);
                }

                @Override
                public UpdateParamParcelable[] newArray(int size) {
                    return new UpdateParamParcelable[size];
                }
            };

    public UpdateParamParcelable() {
    }

    /**
     * Null until setDialogSetting is called or a parcel supplies a bundle; getDialogSetting
     * returns null only in that state.
     */
    private Bundle mDialogSettingsBudle;
    /**
     * Defaults to 0 when never set, so getTemperatureUnit then returns fromInt(0) rather than
     * null.
     */
    private int mTemperatureUnitInt;

    /**
     * A null map gives an empty bundle, so setDialogSetting(null) later reads back as an empty
     * map, not null.
     */
    private Bundle toBundle(Map<String, String> map) {
        Bundle bundle = new Bundle();
        if (map == null) {
            return bundle;
        }
        for (String key : map.keySet()) {
            bundle.putString(key, map.get(key));
        }
        return bundle;
    }

    private Map<String, String> toMap(Bundle bundle) {
        Map<String, String> map = new HashMap<String, String>();
        for (String key : bundle.keySet()) {
            map.put(key, bundle.getString(key));
        }
        return map;
    }

    private UpdateParamParcelable(Parcel parcel) {
        readFromParcel(parcel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(mDialogSettingsBudle);
        dest.writeInt(mTemperatureUnitInt);
    }

    private void readFromParcel(Parcel in) {
        mDialogSettingsBudle = in.readBundle();
        mTemperatureUnitInt = in.readInt();
    }

    public TemperatureUnit getTemperatureUnit() {
        // Only the -1 written for a null unit, or another negative int from a parcel, maps to null
        // here.
        if (mTemperatureUnitInt < 0) {
            return null;
        }
        return TemperatureUnit.fromInt(mTemperatureUnitInt);
    }

    public Map<String, String> getDialogSetting() {
        if (mDialogSettingsBudle == null) {
            return null;
        }
        return toMap(mDialogSettingsBudle);
    }

    public void setDialogSetting(Map<String, String> dialogSettings) {
        mDialogSettingsBudle = toBundle(dialogSettings);
    }

    /**
     * set TemperatureUnit
     *
     * @param temperatureUnit
     */
    public void setTemperatureUnitInt(TemperatureUnit temperatureUnit) {
        mTemperatureUnitInt = temperatureUnit == null ? -1 : temperatureUnit.getValue();
    }
}
