/*
 * Carries an AvailableSpeechRecognizerEngine across a Parcel by flattening its engine types into
 * an int array of codes. The public constructor requires a non-null engine. The private Parcel
 * constructor, used by CREATOR, rebuilds the engine through readFromParcel. writeToParcel and
 * readFromParcel must stay symmetric, with one int array in each direction.
 */
package com.draratro.csx.sagent.client.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.client.api.speechrecognizer.AvailableSpeechRecognizerEngine;

public class AvailableSpeechRecognizerEngineParcelable implements Parcelable {
    private AvailableSpeechRecognizerEngine mAvailableEngine;

    /**
     * Android calls createFromParcel when unmarshalling, and it hands off to the private Parcel
     * constructor.
     */
    public static final Parcelable.Creator<AvailableSpeechRecognizerEngineParcelable> CREATOR = new Parcelable.Creator<AvailableSpeechRecognizerEngineParcelable>() {

        public AvailableSpeechRecognizerEngineParcelable createFromParcel(Parcel in) {
            return new AvailableSpeechRecognizerEngineParcelable(in);
        }

        public AvailableSpeechRecognizerEngineParcelable[] newArray(int size) {
            return new AvailableSpeechRecognizerEngineParcelable[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public AvailableSpeechRecognizerEngineParcelable(AvailableSpeechRecognizerEngine availableEngine) {
        mAvailableEngine = Preconditions.checkNotNull(availableEngine);
    }

    private AvailableSpeechRecognizerEngineParcelable(Parcel source) {
        readFromParcel(source);
    }

    public AvailableSpeechRecognizerEngine getAvailableEngine() {
        return mAvailableEngine;
    }

    public void readFromParcel(Parcel source) {
        // createIntArray reads back the length-prefixed array that writeIntArray wrote in
        // writeToParcel, and each code is then mapped back to an EngineType.
        final int[] intArray = source.createIntArray();
        final AvailableSpeechRecognizerEngine.EngineType[] engineTypeArray = AvailableSpeechRecognizerEngine.EngineType.getTypeArray(intArray);
        mAvailableEngine = new AvailableSpeechRecognizerEngine(engineTypeArray);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeIntArray(AvailableSpeechRecognizerEngine.EngineType.getCodeArray(mAvailableEngine.getAvailableTypes()));
    }

}
