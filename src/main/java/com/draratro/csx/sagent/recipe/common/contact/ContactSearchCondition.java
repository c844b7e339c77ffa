/*
 * Holds immutable settings for call history lookups, a maximum entry count and a minimum date,
 * built either by the default constructor or through Builder.
 */
package com.draratro.csx.sagent.recipe.common.contact;

public final class ContactSearchCondition {

    private static final int DEFAULT_HISTORY_COUNT_MAX = 100;

    private static final long DEFAULT_HISTORY_DATE_MIN = 0; // 1970

    private final int mCallHistoryMaxCount;

    private final long mCallHistoryMinDate;

    /**
     * Gets callhistory max count(default 100)
     *
     * @return count
     */
    public int getCallHistoryMaxCount() {
        return mCallHistoryMaxCount;
    }

    /**
     * Gets callhistory min date(default 0, 1970)
     *
     * @return date
     */
    public long getCallHistoryMinDate() {
        return mCallHistoryMinDate;
    }

    /**
     * Each append call overwrites the previous value and returns the same builder for chaining;
     * values are not checked, so zero or negative counts pass through.
     */
    public static class Builder {

        private int mCallHistoryMaxCount = DEFAULT_HISTORY_COUNT_MAX;

        /**
         * Left unset, it keeps Java's default of 0, the same as DEFAULT_HISTORY_DATE_MIN.
         */
        private long mCallHistoryMinDate;

        public Builder appendCallHistoryCount(final int defaultCount) {
            this.mCallHistoryMaxCount = defaultCount;
            return this;
        }

        public Builder appendCallHistoryMinDate(final long minDate) {
            this.mCallHistoryMinDate = minDate;
            return this;
        }

        public ContactSearchCondition build() {
            return new ContactSearchCondition(this);
        }
    }

    /**
     * Creates ContactSearchCondition with default settings
     */
    public ContactSearchCondition() {
        this.mCallHistoryMaxCount = DEFAULT_HISTORY_COUNT_MAX;
        this.mCallHistoryMinDate  = DEFAULT_HISTORY_DATE_MIN;
    }

    /**
     * Reads the builder's private fields directly, which the nested class permits; later builder
     * changes do not affect an instance already built.
     */
    public ContactSearchCondition(final Builder builder) {
        this.mCallHistoryMaxCount = builder.mCallHistoryMaxCount;
        this.mCallHistoryMinDate  = builder.mCallHistoryMinDate;
    }

}
