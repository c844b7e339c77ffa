/*
 * A concrete JsonParcelableBase with a CREATOR, so it can travel through Parcels and the Binder
 * callbacks. Each constructor passes straight to the base. The parcel constructor is private, so
 * unparceling goes only through CREATOR.
 */
package com.draratro.csx.sagent.client.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class JsonParcelable extends JsonParcelableBase {
    public static final Parcelable.Creator<JsonParcelable> CREATOR = new Parcelable.Creator<JsonParcelable>() {

        @Override
        public JsonParcelable createFromParcel(Parcel source) {
            return new JsonParcelable(source);
        }

        @Override
        public JsonParcelable[] newArray(int size) {
            return new JsonParcelable[size];
        }
    };

    private JsonParcelable(Parcel source) {
        super(source);
    }

    public JsonParcelable(String className, String json) {
        super(className, json);
    }

    public JsonParcelable(Object obj) {
        super(obj);
    }

    public JsonParcelable() {
        super();
    }
}
