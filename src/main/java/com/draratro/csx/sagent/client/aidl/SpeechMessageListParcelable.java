/*
 * Converts a list of SpeechMessage objects into SpeechMessageParcelable elements for transport,
 * and rebuilds a list of SpeechMessage objects from them. A null input list becomes an empty list,
 * so writeToParcel always has a list to write.
 */
package com.draratro.csx.sagent.client.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.draratro.csx.sagent.client.api.speech_message.SpeechMessage;

import java.util.ArrayList;
import java.util.List;

public final class SpeechMessageListParcelable implements Parcelable {

    /**
     * Non-null after the public constructor. After unparceling it holds whatever
     * createTypedArrayList returned.
     */
    private List<SpeechMessageParcelable> mSpeechMessageParcelables;

    /**
     * Each element is wrapped in order. Every element must be non-null, because the element
     * constructor calls methods on it.
     */
    public SpeechMessageListParcelable(List<SpeechMessage> speechMessageList) {
        mSpeechMessageParcelables = new ArrayList<SpeechMessageParcelable>();
        if (speechMessageList != null) {
            for (SpeechMessage speechMessage : speechMessageList) {
                SpeechMessageParcelable speechMessageParcelable = new SpeechMessageParcelable(speechMessage);
                mSpeechMessageParcelables.add(speechMessageParcelable);
            }
        }
    }

    private SpeechMessageListParcelable(Parcel in) {
        readFromParcel(in);
    }

    private void readFromParcel(Parcel in) {
        // Pairs with writeTypedList in writeToParcel, using the element CREATOR to rebuild each
        // entry.
        mSpeechMessageParcelables = in.createTypedArrayList(SpeechMessageParcelable.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeTypedList(mSpeechMessageParcelables);
    }

    /**
     * Each call builds a new list of new SpeechMessage objects, so changing the result does not
     * affect this parcelable.
     */
    public List<SpeechMessage> getSpeechMessages() {
        List<SpeechMessage> speechMessageList = new ArrayList<SpeechMessage>();
        for (SpeechMessageParcelable speechMessageParcelable : mSpeechMessageParcelables) {
            SpeechMessage speechMessage = speechMessageParcelable.getSpeechMessage();
            speechMessageList.add(speechMessage);
        }
        return speechMessageList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SpeechMessageListParcelable> CREATOR
            = new Creator<SpeechMessageListParcelable>() {
        @Override
        public SpeechMessageListParcelable createFromParcel(Parcel in) {
            return new SpeechMessageListParcelable(in);
        }

        @Override
        public SpeechMessageListParcelable[] newArray(int size) {
            return new SpeechMessageListParcelable[size];
        }
    };
}
