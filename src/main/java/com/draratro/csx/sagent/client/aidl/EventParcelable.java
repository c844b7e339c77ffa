/*
 * Wraps an Event for Binder transport by leaving the parcel format to JsonParcelable and adding a
 * typed getter plus the CREATOR.
 */
package com.draratro.csx.sagent.client.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.draratro.csx.sagent.recipe.common.api.event.Event;

public class EventParcelable extends JsonParcelable {

    public EventParcelable(Event event) {
        super(event);
    }

    private EventParcelable(Parcel in) {
        super(in);
    }

    public Event getEvent() {
        Event event = null;

        try {
            // If the stored object is not an Event, the cast fails and null is returned instead of
            // a ClassCastException.
            event = (Event) getObject();
        } catch (ClassCastException e) {
        }

        return event;
    }

    public static final Parcelable.Creator<EventParcelable> CREATOR =
            new Parcelable.Creator<EventParcelable>() {
                public EventParcelable createFromParcel(Parcel in) {
                    return new EventParcelable(in);
                }

                public EventParcelable[] newArray(int size) {
                    return new EventParcelable[size];
                }
            };
}
