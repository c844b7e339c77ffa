/*
 * Bundles client app info and the available speech recognizer engine into one Parcelable. Both are
 * written as nested parcelables and read back in the same order.
 */
package com.draratro.csx.sagent.client.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Preconditions;

public class ServiceInitParmParcelable implements Parcelable {

    private ClientAppInfoParcelable mAppInfo;
    private AvailableSpeechRecognizerEngineParcelable mAvailableEngine;

    /**
     * Guava's checkNotNull throws NullPointerException for a null argument, so a directly built
     * instance always holds both parts. The parcel path does no such check.
     */
    public ServiceInitParmParcelable(ClientAppInfoParcelable appInfo, AvailableSpeechRecognizerEngineParcelable availableEngine) {
        this.mAppInfo = Preconditions.checkNotNull(appInfo);
        this.mAvailableEngine = Preconditions.checkNotNull(availableEngine);
    }

    /**
     * Only CREATOR reaches this constructor; the fields stay unset until readFromParcel runs.
     */
    private ServiceInitParmParcelable(Parcel in) {
        readFromParcel(in);
    }

    public ClientAppInfoParcelable getAppInfo() {
        return mAppInfo;
    }

    /**
     * The order must match writeToParcel: app info first, then the engine. Each type's own class
     * loader is passed so its creator can be found.
     */
    public void readFromParcel(Parcel in) {
        mAppInfo = in.readParcelable(ClientAppInfoParcelable.class.getClassLoader());
        mAvailableEngine = in.readParcelable(AvailableSpeechRecognizerEngineParcelable.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(mAppInfo, flags);
        out.writeParcelable(mAvailableEngine, flags);
    }

    public static final Creator<ServiceInitParmParcelable> CREATOR = new Creator<ServiceInitParmParcelable>() {
        @Override
        public ServiceInitParmParcelable createFromParcel(Parcel in) {
            return new ServiceInitParmParcelable(in);
        }

        @Override
        public ServiceInitParmParcelable[] newArray(int size) {
            return new ServiceInitParmParcelable[size];
        }
    };

    public AvailableSpeechRecognizerEngineParcelable getAvailableEngine() {
        return mAvailableEngine;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
