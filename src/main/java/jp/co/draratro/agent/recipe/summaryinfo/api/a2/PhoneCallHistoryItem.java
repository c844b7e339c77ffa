package jp.co.draratro.agent.recipe.summaryinfo.api.a2;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * Item to be contained in SkypeHistoryItem.
 * An item has following values.
 * 1) Call type
 * 2) Phone number
 * 3) Time
 *
 */
public class PhoneCallHistoryItem implements Transportable {
    /**
     * Types of PhoneCallHistory.
     *
     */
    public enum PhoneCallHistoryType implements Transportable {
        /**
         * Call type (Outgoing).
         */
        OUTGOING,
        /**
         * Call type (Incoming).
         */
        INCOMING,
        /**
         * Call type (Missed).
         */
        MISSED
    }

    /**
     * Call type.
     */
    private final PhoneCallHistoryType mPhoneCallHistoryType;
    /**
     * Phone number.
     */
    private final String mPhoneNumber;
    /**
     * Time(unix time), in msec.
     */
    private final Long mTime;

    /**
     * Constructor.
     *
     * @param phoneCallHistoryType Call type
     * @param phoneNumber Phone number
     * @param time Time
     */
    public PhoneCallHistoryItem(final PhoneCallHistoryType phoneCallHistoryType, final String phoneNumber, final Long time) {
        // Every argument is checked for null and stored in a final field, so an item never changes
        // after construction and no getter returns null. The time is a boxed Long holding
        // milliseconds; zero or negative values pass unchecked.
        this.mPhoneCallHistoryType = Preconditions.checkNotNull(phoneCallHistoryType);
        this.mPhoneNumber = Preconditions.checkNotNull(phoneNumber);
        this.mTime = Preconditions.checkNotNull(time);
    }

    /**
     * Gets call type.
     *
     * @return Call type
     */
    public PhoneCallHistoryType getPhoneCallHistoryType() {
        return this.mPhoneCallHistoryType;
    }

    /**
     * Gets phone number.
     *
     * @return Phone number
     */
    public String getPhoneNumber() {
        return this.mPhoneNumber;
    }

    /**
     * Gets time(unix time), in msec.
     *
     * @return Time
     */
    public Long getTime() {
        return this.mTime;
    }
}
