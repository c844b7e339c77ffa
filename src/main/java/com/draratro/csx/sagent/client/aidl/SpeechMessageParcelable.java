/*
 * Carries one speech message, as a sentence and a silence duration, across a Parcel, and rebuilds
 * it as a new SpeechMessage.
 */
package com.draratro.csx.sagent.client.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.draratro.csx.sagent.client.api.speech_message.SpeechMessage;

public class SpeechMessageParcelable implements Parcelable {

    private String mSentence;
    /**
     * Held as a Long, but written with writeLong, which takes a primitive. The duration must
     * therefore be non-null when the instance is parceled.
     */
    private Long mSilenceDuration;

    public SpeechMessageParcelable(SpeechMessage speechMessage) {
        mSentence = speechMessage.getSentence();
        mSilenceDuration = speechMessage.getSilenceDuration();
    }

    private SpeechMessageParcelable(Parcel in) {
        readFromParcel(in);
    }

    /**
     * The read order mirrors writeToParcel: the sentence first, then the duration.
     */
    public void readFromParcel(Parcel in) {
        mSentence = in.readString();
        mSilenceDuration = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The sentence may be null, because writeString and readString carry null through.
        out.writeString(mSentence);
        out.writeLong(mSilenceDuration);
    }

    public SpeechMessage getSpeechMessage() {
        return new SpeechMessage(mSentence, mSilenceDuration);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SpeechMessageParcelable> CREATOR
            = new Creator<SpeechMessageParcelable>() {
        public SpeechMessageParcelable createFromParcel(Parcel in) {
            return new SpeechMessageParcelable(in);
        }

        public SpeechMessageParcelable[] newArray(int size) {
            return new SpeechMessageParcelable[size];
        }
    };
}
