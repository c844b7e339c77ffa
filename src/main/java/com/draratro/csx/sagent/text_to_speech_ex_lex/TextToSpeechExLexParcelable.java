/*
 * Wraps a whole lexicon so it can pass through a Parcel, by holding one item parcelable for each
 * lexicon item. setLex rebuilds that list in lexicon order. writeToParcel writes it as a typed
 * list, and readFromParcel reads it back through the item CREATOR. getLex turns the list into a
 * fresh lexicon in the same order, so process applies the items in the same sequence on the
 * receiving side.
 */
package com.draratro.csx.sagent.text_to_speech_ex_lex;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * TextToSpeechExLexParcelable
 */
public final class TextToSpeechExLexParcelable implements Parcelable {

    /**
     * Starts empty, so getLex on a default-constructed instance returns an empty lexicon.
     */
    private List<TextToSpeechExLexItemParcelable> mLexItemParcelables = new ArrayList<TextToSpeechExLexItemParcelable>();

    /**
     * Constructor
     */
    public TextToSpeechExLexParcelable() {
        // Nothing to do.
    }

    private TextToSpeechExLexParcelable(final Parcel source) {
        readFromParcel(source);
    }

    /**
     * @param lex
     */
    public TextToSpeechExLexParcelable(final TextToSpeechExLex lex) {
        setLex(lex);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void readFromParcel(final Parcel source) {
        // Replaces the whole list with the one read, dropping any items held before.
        mLexItemParcelables = source.createTypedArrayList(TextToSpeechExLexItemParcelable.CREATOR);
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        out.writeTypedList(mLexItemParcelables);
    }

    public static final Parcelable.Creator<TextToSpeechExLexParcelable> CREATOR = new Parcelable.Creator<TextToSpeechExLexParcelable>() {
        @Override
        public TextToSpeechExLexParcelable createFromParcel(final Parcel source) {
            return new TextToSpeechExLexParcelable(source);
        }

        @Override
        public TextToSpeechExLexParcelable[] newArray(final int size) {
            return new TextToSpeechExLexParcelable[size];
        }
    };

    public TextToSpeechExLex getLex() {
        final TextToSpeechExLex lex = new TextToSpeechExLex();
        for (final TextToSpeechExLexItemParcelable lexItemParcelable : mLexItemParcelables) {
            final TextToSpeechExLexItem lexItem = lexItemParcelable.getLexItem();
            if (lexItem != null) {
                lex.add(lexItem);
            }
        }
        return lex;
    }

    public void setLex(final TextToSpeechExLex lex) {
        // A new list is built rather than appended to, so calling setLex twice keeps only the
        // second lexicon's items.
        mLexItemParcelables = new ArrayList<TextToSpeechExLexItemParcelable>();
        for (final TextToSpeechExLexItem lexItem : lex) {
            final TextToSpeechExLexItemParcelable lexItemParcelable = new TextToSpeechExLexItemParcelable(lexItem);
            mLexItemParcelables.add(lexItemParcelable);
        }
    }

}
