/*
 * Copies a ClientAppInfo into Parcel-friendly fields and back again. Each of the three locales is
 * split into a string list of language, country and variant, and the booleans become 1 or 0. The
 * dialog-settings map becomes a Bundle of string values. The temperature unit is stored as its int
 * value and the component config id by its name. getClientAppInfo reverses each step to build a
 * new ClientAppInfo, and readFromParcel must read the fields in exactly the order writeToParcel
 * writes them.
 */
package com.draratro.csx.sagent.client.aidl;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.draratro.csx.sagent.util.common.ClientAppInfo;
import com.draratro.csx.sagent.util.common.TemperatureUnit;
import com.draratro.csx.sagent.util.component_config.ComponentConfigId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class ClientAppInfoParcelable implements Parcelable {
    private int mVersionCode;

    private String mVersionName;

    private String mPackageName;

    private String mSerialId;

    /**
     * When built by the constructor this holds three entries, language, country and variant in
     * that order, which getClientAppInfo reads at indexes 0 to 2.
     */
    private List<String> mLocaleForUserSpeechItems;

    private List<String> mLocaleForAgentSpeechItems;

    private List<String> mLocaleForServiceItems;

    private String mDeviceType;

    private String mBdAddress;

    private int mIsTimerAvailableInt;

    private int mIsPhoneAvailableInt;

    /**
     * Dialog settings as a Bundle whose values are all strings; a null map becomes an empty
     * Bundle.
     */
    private Bundle mDialogSettingsBudle;

    private int mTemperatureUnitInt;

    private String mCompoConfIdName;

    public static final Parcelable.Creator<ClientAppInfoParcelable> CREATOR = new Parcelable.Creator<ClientAppInfoParcelable>() {

        public ClientAppInfoParcelable createFromParcel(Parcel in) {
            return new ClientAppInfoParcelable(in);
        }

        public ClientAppInfoParcelable[] newArray(int size) {
            return new ClientAppInfoParcelable[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Dereferences each locale, the temperature unit and the component config id, so a null value
     * for any of them throws NullPointerException here.
     */
    public ClientAppInfoParcelable(ClientAppInfo clientAppInfo) {
        mVersionCode = clientAppInfo.getVersionCode();
        mVersionName = clientAppInfo.getVersionName();
        mPackageName = clientAppInfo.getPackageName();
        mSerialId = clientAppInfo.getSerialId();

        mLocaleForUserSpeechItems = new ArrayList<String>();
        mLocaleForUserSpeechItems.add(clientAppInfo.getLocaleForUserSpeech().getLanguage());
        mLocaleForUserSpeechItems.add(clientAppInfo.getLocaleForUserSpeech().getCountry());
        mLocaleForUserSpeechItems.add(clientAppInfo.getLocaleForUserSpeech().getVariant());

        mLocaleForAgentSpeechItems = new ArrayList<String>();
        mLocaleForAgentSpeechItems.add(clientAppInfo.getLocaleForAgentSpeech().getLanguage());
        mLocaleForAgentSpeechItems.add(clientAppInfo.getLocaleForAgentSpeech().getCountry());
        mLocaleForAgentSpeechItems.add(clientAppInfo.getLocaleForAgentSpeech().getVariant());

        mLocaleForServiceItems = new ArrayList<String>();
        mLocaleForServiceItems.add(clientAppInfo.getLocaleForService().getLanguage());
        mLocaleForServiceItems.add(clientAppInfo.getLocaleForService().getCountry());
        mLocaleForServiceItems.add(clientAppInfo.getLocaleForService().getVariant());

        mDeviceType = clientAppInfo.getDeviceType();
        mBdAddress = clientAppInfo.getBDAddress();
        mIsTimerAvailableInt = (clientAppInfo.isTimerAvailable()) ? 1 : 0;
        mIsPhoneAvailableInt = (clientAppInfo.isPhoneAvailable()) ? 1 : 0;

        mDialogSettingsBudle = toBundle(clientAppInfo.getDialogSettings());
        mTemperatureUnitInt = clientAppInfo.getTemperatureUnit().getValue();
        mCompoConfIdName = clientAppInfo.getComponentConfigId().getName();
    }

    private ClientAppInfoParcelable(Parcel source) {
        readFromParcel(source);
    }

    /**
     * Copies each entry with putString. A null map returns an empty Bundle, so writeToParcel
     * always has a Bundle to write.
     */
    private Bundle toBundle(Map<String, String> map) {

        final Bundle bundle = new Bundle();

        if (map == null) {
            return bundle;
        }

        for (String key : map.keySet()) {
            bundle.putString(key, map.get(key));
        }

        return bundle;
    }

    /**
     * Casts each key to String and reads it with getString, matching the string-only Bundle that
     * toBundle builds; the result is a new HashMap.
     */
    private Map<String, String> toMap(Bundle bundle) {
        final Map<String, String> map = new HashMap<String, String>();

        for (Object key : bundle.keySet()) {
            map.put((String) key, bundle.getString((String) key));
        }

        return map;
    }

    private void readFromParcel(Parcel source) {
        mVersionCode = source.readInt();
        mVersionName = source.readString();
        mPackageName = source.readString();
        mSerialId = source.readString();

        // Each list was written with writeStringList, so createStringArrayList reads it back with
        // the same element order.
        mLocaleForUserSpeechItems = source.createStringArrayList();
        mLocaleForAgentSpeechItems = source.createStringArrayList();
        mLocaleForServiceItems = source.createStringArrayList();

        mDeviceType = source.readString();
        mBdAddress = source.readString();
        mIsTimerAvailableInt = source.readInt();
        mIsPhoneAvailableInt = source.readInt();

        // readBundle pairs with the writeBundle call in writeToParcel.
        mDialogSettingsBudle = source.readBundle();
        mTemperatureUnitInt = source.readInt();
        mCompoConfIdName = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mVersionCode);
        dest.writeString(mVersionName);
        dest.writeString(mPackageName);
        dest.writeString(mSerialId);

        dest.writeStringList(mLocaleForUserSpeechItems);
        dest.writeStringList(mLocaleForAgentSpeechItems);
        dest.writeStringList(mLocaleForServiceItems);

        dest.writeString(mDeviceType);
        dest.writeString(mBdAddress);
        dest.writeInt(mIsTimerAvailableInt);
        dest.writeInt(mIsPhoneAvailableInt);

        dest.writeBundle(mDialogSettingsBudle);
        dest.writeInt(mTemperatureUnitInt);
        dest.writeString(mCompoConfIdName);
    }

    public ClientAppInfo getClientAppInfo() {
        // The three-argument Locale constructor rebuilds each locale from its list. Any stored int
        // other than 0 becomes true. The temperature unit and component config id are looked up
        // through fromInt and fromName.
        return new ClientAppInfo(mVersionCode, mVersionName, mPackageName, mSerialId, new Locale(
                mLocaleForUserSpeechItems.get(0), mLocaleForUserSpeechItems.get(1),
                mLocaleForUserSpeechItems.get(2)), new Locale(
                mLocaleForAgentSpeechItems.get(0), mLocaleForAgentSpeechItems.get(1),
                mLocaleForAgentSpeechItems.get(2)), new Locale(mLocaleForServiceItems.get(0),
                mLocaleForServiceItems.get(1), mLocaleForServiceItems.get(2)), mDeviceType,
                mBdAddress, (mIsTimerAvailableInt != 0), (mIsPhoneAvailableInt != 0),
                toMap(mDialogSettingsBudle), TemperatureUnit.fromInt(mTemperatureUnitInt),
                ComponentConfigId.fromName(mCompoConfIdName));
    }

}
