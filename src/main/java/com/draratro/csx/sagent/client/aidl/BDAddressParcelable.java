/*
 * Wraps a BDAddress for parceling by storing only its string form, so the Parcel holds a single
 * string. A null address is stored as the empty string. getBDAddress parses the string on every
 * call and returns null when parsing throws ParseException.
 */
package com.draratro.csx.sagent.client.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.draratro.csx.sagent.client.api.bluetooth.BDAddress;

import java.text.ParseException;

public final class BDAddressParcelable implements Parcelable {

    /**
     * Text form of the address, as set by setBDAddress; it is empty when a null address was given.
     */
    private String mBdAddressString = "";

    public static final Parcelable.Creator<BDAddressParcelable> CREATOR = new Parcelable.Creator<BDAddressParcelable>() {

        public BDAddressParcelable createFromParcel(Parcel in) {
            return new BDAddressParcelable(in);
        }

        public BDAddressParcelable[] newArray(int size) {
            return new BDAddressParcelable[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    private BDAddressParcelable(Parcel source) {
        readFromParcel(source);
    }

    public BDAddressParcelable(BDAddress bdAddress) {
        setBDAddress(bdAddress);
    }

    protected void readFromParcel(Parcel source) {
        mBdAddressString = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mBdAddressString);
    }

    public BDAddress getBDAddress() {
        try {
            // A ParseException is caught and turned into a null return, so callers must check for
            // null rather than expect an exception.
            return BDAddress.parse(mBdAddressString);
        } catch (ParseException e) {
            return null;
        }
    }

    public void setBDAddress(BDAddress bdAddress) {
        mBdAddressString = (bdAddress == null) ? "" : bdAddress.toString();
    }

}
