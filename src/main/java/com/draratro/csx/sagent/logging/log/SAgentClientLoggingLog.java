/*
 * Records one event, stamping the default time-zone id and the current epoch milliseconds as text
 * at construction. getValues and toString lay these out with the inherited user id, the event and
 * the additional text.
 */
package com.draratro.csx.sagent.logging.log;

import java.util.TimeZone;

public class SAgentClientLoggingLog extends SAgentClientLog {

    // Store TimeZone
    private final String mTimeZone;
    // Store TimeMillis
    private final String mTimeMillis;
    private final String mEvent;
    private String mAdditional;

    public SAgentClientLoggingLog(final String event, final String additional) {
        super();

        // Both stamps are fixed once per instance, so the record keeps its creation moment and not
        // the time of any later read.
        this.mTimeZone = TimeZone.getDefault().getID();
        this.mTimeMillis = String.valueOf(System.currentTimeMillis());
        this.mEvent = event;
        this.mAdditional = additional;
    }

    public SAgentClientLoggingLog(final String event) {
        // Fills the additional field with an empty string rather than null.
        this(event, "");
    }

    @Override
    public String[] getValues() {

        // The order is time zone, user id, time, event, additional. The user id is read at call
        // time, so a setUserId after construction still appears.
        return new String[] {
                mTimeZone, getUserId(), mTimeMillis, mEvent, mAdditional
        };
    }

    /**
     * @return mTimeZone
     */
    public String getTimeZone() {
        return mTimeZone;
    }

    /**
     * @return mTimeMillis
     */
    public String getTimeMillis() {
        return mTimeMillis;
    }

    /**
     * @return mEvent
     */
    public String getEvent() {
        return mEvent;
    }

    /**
     * @return mAdditional
     */
    public String getAdditional() {
        return mAdditional;
    }

    /**
     * @param pAdditional
     *            the pAdditional to set
     */
    public void setAdditional(final String pAdditional) {
        mAdditional = pAdditional;
    }

    @Override
    public String toString() {
        return "{" +
                "mTimeZone:" + mTimeZone +
                ",mUserId:" + getUserId() +
                ",mTimeMillis:" + mTimeMillis +
                ",mEvent:" + mEvent +
                ",mAdditional:" + mAdditional +
                "}";
    }
}
