package com.velnenor.hostapp.xer10.commands;

import com.calterex.gaia.library.Gaia;

/**
 * Class represent a command with CancelEventRequest for appropriate responses.
 */
public class CancelEventRequest extends Command {


    private final Gaia.EventId mEventId;

    /**
     * The event id is stored as given, and a null is not rejected.
     */
    public CancelEventRequest(Gaia.EventId eventId) {
        super(Type.CANCEL_EVENT_REQUEST);
        mEventId = eventId;
    }

    public Gaia.EventId getEventId() {
        return mEventId;
    }

}
