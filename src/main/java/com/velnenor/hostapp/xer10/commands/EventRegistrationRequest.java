/*
 * Describes a request to register for one device event, with up to two optional integer levels. A
 * null level means the level is absent, and the shorter constructors fill the missing levels with
 * null.
 */
package com.velnenor.hostapp.xer10.commands;

import com.calterex.gaia.library.Gaia;

/**
 * Class represent a command with EventRegistrationRequest for appropriate responses.
 */
public class EventRegistrationRequest extends Command {


    private final Gaia.EventId mEventId;
    private final Integer mLevel1;
    private final Integer mLevel2;

    public EventRegistrationRequest(Gaia.EventId eventId, Integer level1, Integer level2) {
        super(Type.EVENT_REGISTRATION_REQUEST);
        mEventId = eventId;
        mLevel1 = level1;
        mLevel2 = level2;
    }

    public EventRegistrationRequest(Gaia.EventId eventId, Integer level1) {
        this(eventId, level1, null);
    }

    public EventRegistrationRequest(Gaia.EventId eventId) {
        this(eventId, null, null);
    }

    public Gaia.EventId getEventId() {
        return mEventId;
    }

    public boolean hasLevel1() {
        return mLevel1 != null;
    }

    public boolean hasLevel2() {
        return mLevel2 != null;
    }

    /**
     * Unboxes mLevel1, so calling this when hasLevel1() is false throws NullPointerException.
     * Check hasLevel1 first; the same holds for getLevel2 and hasLevel2.
     */
    public int getLevel1() {
        return mLevel1;
    }

    public int getLevel2() {
        return mLevel2;
    }

    @Override
    public String toString() {
        // Goes through Command's two-argument form, not the override below, giving for example
        // "GestureType=EVENT_REGISTRATION_REQUEST, EventId=USER_ACTION".
        return super.toString("EventId=%s", mEventId);
    }

    @Override
    protected String toString(String pattern, Object... args) {
        return String.format(super.toString() + "EventId:%s", mEventId) + ", " + String.format(pattern, args);
    }
}
