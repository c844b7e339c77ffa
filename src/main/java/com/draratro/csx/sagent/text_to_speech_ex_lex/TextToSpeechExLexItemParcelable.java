/*
 * Carries one lexicon item's spelling and reading across an Android Parcel as two strings.
 * writeToParcel and readFromParcel must keep the same order, spelling then reading, because a
 * Parcel is read back in the order it was written. getLexItem builds a new item from the two
 * fields, and setLexItem copies them from an item.
 */
package com.draratro.csx.sagent.text_to_speech_ex_lex;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * TextToSpeechExLexItemParcelable
 */
public final class TextToSpeechExLexItemParcelable implements Parcelable {

    private String mSplling;

    private String mReading;

    /**
     * Constructor
     */
    public TextToSpeechExLexItemParcelable() {
        // Nothing to do.
    }

    /**
     * @param lexItem
     */
    public TextToSpeechExLexItemParcelable(final TextToSpeechExLexItem lexItem) {
        setLexItem(lexItem);
    }

    private TextToSpeechExLexItemParcelable(final Parcel in) {
        readFromParcel(in);
    }

    protected void readFromParcel(final Parcel in) {
        mSplling = in.readString();
        mReading = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        out.writeString(mSplling);
        out.writeString(mReading);
    }

    /**
     * TextToSpeechExLexParcelable.readFromParcel passes this creator to createTypedArrayList to
     * rebuild each item.
     */
    public static final Parcelable.Creator<TextToSpeechExLexItemParcelable> CREATOR = new Parcelable.Creator<TextToSpeechExLexItemParcelable>() {
        @Override
        public TextToSpeechExLexItemParcelable createFromParcel(final Parcel in) {
            return new TextToSpeechExLexItemParcelable(in);
        }

        @Override
        public TextToSpeechExLexItemParcelable[] newArray(final int size) {
            return new TextToSpeechExLexItemParcelable[size];
        }
    };

    public TextToSpeechExLexItem getLexItem() {
        // An instance made with the no-argument constructor and never set yields an item whose
        // spelling and reading are both null.
        return new TextToSpeechExLexItem(mSplling, mReading);
    }

    public void setLexItem(final TextToSpeechExLexItem lexItem) {
        mSplling = lexItem.getSpelling();
        mReading = lexItem.getReading();
    }

}
