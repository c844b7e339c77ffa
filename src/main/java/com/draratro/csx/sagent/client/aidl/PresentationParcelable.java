/*
 * Wraps one presentation, held by JsonParcelableBase as a class-type string plus raw object text,
 * and hands it back either as a Presentation or as a BasePresentation.
 */
package com.draratro.csx.sagent.client.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.recipe.common.presentation.implement.BasePresentation;

public final class PresentationParcelable extends JsonParcelableBase {
    public static final Parcelable.Creator<PresentationParcelable> CREATOR = new Parcelable.Creator<PresentationParcelable>() {
        @Override
        public PresentationParcelable createFromParcel(Parcel in) {
            return new PresentationParcelable(in);
        }

        @Override
        public PresentationParcelable[] newArray(int size) {
            return new PresentationParcelable[size];
        }
    };

    public PresentationParcelable(String classType, String rawObject) {
        super(classType, rawObject);
    }

    /**
     * The private constructor is reached only through CREATOR, and JsonParcelableBase restores the
     * stored fields from the parcel.
     */
    private PresentationParcelable(Parcel in) {
        super(in);
    }

    /**
     * Returns null instead of throwing when the stored object cannot be cast to Presentation.
     * Callers must therefore be ready for null entries.
     */
    public Presentation getPresentation() {
        Presentation presentation = null;
        try {
            presentation = (Presentation) getObject();
        } catch (ClassCastException e) {
            // do nothing here.
        }
        return presentation;
    }

    public BasePresentation getBasePresentation() {
        BasePresentation presentation = null;
        try {
            // A ClassCastException raised by the typed lookup is swallowed, so a stored object of
            // another type yields null.
            presentation = getObject(BasePresentation.class);
        } catch (ClassCastException e) {
            // do nothing here.
        }
        return presentation;
    }
}
