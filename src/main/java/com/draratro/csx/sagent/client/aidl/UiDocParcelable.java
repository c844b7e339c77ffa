/*
 * Wraps a UiDoc so it can be sent across processes as a Parcelable; the base class holds and
 * parcels the object, CREATOR rebuilds instances through the private Parcel constructor, and
 * getUiDoc casts the held object back.
 */
package com.draratro.csx.sagent.client.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.draratro.csx.sagent.recipe.common.uidoc.UiDoc;

public final class UiDocParcelable extends JsonParcelableBase {

    public static final Parcelable.Creator<UiDocParcelable> CREATOR =
            new Parcelable.Creator<UiDocParcelable>() {

                @Override
                public UiDocParcelable createFromParcel(Parcel in) {
                    return new UiDocParcelable(in);
                }

                @Override
                public UiDocParcelable[] newArray(int size) {
                    return new UiDocParcelable[size];
                }
            };

    public UiDocParcelable(UiDoc uiDoc) {
        super(uiDoc);
    }

    /**
     * Yields null when the held object is not a UiDoc, so callers must check the result for null.
     */
    public UiDoc getUiDoc() {
        UiDoc uiDoc;
        try {
            uiDoc = (UiDoc) getObject();
        } catch (ClassCastException ex) {
            uiDoc = null;
        }
        return uiDoc;
    }

    private UiDocParcelable(Parcel in) {
        super(in);
    }
}
