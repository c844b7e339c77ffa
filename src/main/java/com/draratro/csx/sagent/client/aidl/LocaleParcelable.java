/*
 * Sends a Locale through a Parcel as three strings, language, country and variant, written and
 * read in that order. getLocale builds a new Locale from them. The no-argument constructor starts
 * from Locale.ROOT.
 */
package com.draratro.csx.sagent.client.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

public final class LocaleParcelable implements Parcelable {

    public LocaleParcelable() {
        setLocale(Locale.ROOT);
    }

    public LocaleParcelable(final Locale locale) {
        super();
        setLocale(locale);
    }

    private LocaleParcelable(final Parcel source) {
        readFromParcel(source);
    }

    protected void readFromParcel(final Parcel source) {
        mLanguage = source.readString();
        mCountry = source.readString();
        mVariant = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(mLanguage);
        dest.writeString(mCountry);
        dest.writeString(mVariant);
    }

    public Locale getLocale() {
        // Returns a new Locale on each call, built only from the three stored parts, so a script
        // or extensions on the original locale are not carried across.
        return new Locale(mLanguage, mCountry, mVariant);
    }

    /**
     * Reads from aValue without a null check, so passing null throws NullPointerException.
     */
    public void setLocale(final Locale aValue) {
        mLanguage = aValue.getLanguage();
        mCountry = aValue.getCountry();
        mVariant = aValue.getVariant();
    }

    public static final Creator<LocaleParcelable> CREATOR = new Creator<LocaleParcelable>() {
        @Override
        public LocaleParcelable createFromParcel(final Parcel source) {
            return new LocaleParcelable(source);
        }

        @Override
        public LocaleParcelable[] newArray(final int size) {
            return new LocaleParcelable[size];
        }
    };

    private String mLanguage;
    private String mCountry;
    private String mVariant;
}
