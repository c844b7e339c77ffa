/*
 * Describes a contact-search request as an immutable set of criteria built through the nested
 * Builder. A caller creates a Builder with a non-null command, chains any append calls, then calls
 * build. The result copies every Builder field by reference into final fields. Lists the caller
 * never sets stay empty rather than null, while keyword, position type and target id stay null
 * unless set.
 */
package com.draratro.csx.sagent.recipe.communication.reverse_invoker.r2;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.common.util.common.Transportable;

import java.util.ArrayList;
import java.util.List;

public final class MessageContactReverseInvokerInput implements Transportable {

    private final MessageContactReverseInvokerCommand mCommandType;

    private final String mKeyword;

    private final String mPositionType;

    private final List<HistoryType> mHistoryTypeList;

    private final Long mTargetContactId;

    private final List<Long> mIgnoreContactIdList;

    private final List<String> mIgnorePhoneNumberList;

    private final boolean mFlagCache;

    /**
     * Copies references only. A later append on the same Builder replaces the Builder's field
     * without affecting this instance, but changes made to a list object already passed in are
     * visible here.
     */
    public MessageContactReverseInvokerInput(Builder builder) {
        mCommandType = builder.mCommandType;
        mKeyword = builder.mKeyword;
        mPositionType = builder.mPositionType;
        mHistoryTypeList = builder.mHistoryTypeList;
        mTargetContactId = builder.mTargetContactId;
        mIgnoreContactIdList = builder.mIgnoreContactIdList;
        mIgnorePhoneNumberList = builder.mIgnorePhoneNumberList;
        mFlagCache = builder.mFlagCache;
    }

    public MessageContactReverseInvokerCommand getCommandType() {
        return mCommandType;
    }

    public String getKeyword() {
        return mKeyword;
    }

    public String getPositionType() {
        return mPositionType;
    }

    public List<HistoryType> getHistoryTypeList() {
        return mHistoryTypeList;
    }

    public List<Long> getIgnoreContactIdList() {
        return mIgnoreContactIdList;
    }

    public List<String> getIgnorePhoneNumberList() {
        return mIgnorePhoneNumberList;
    }

    public Long getTargetContactId() {
        return mTargetContactId;
    }

    /**
     * Returns the flag set by appendFlagCache, false when it was never set.
     */
    public boolean shouldUseCache() {
        return mFlagCache;
    }

    public enum HistoryType implements Transportable {
        INCOMING_CALL,
        MISSED_CALL,
        OUTGOING_CALL,
        OUTGOING_SMS,
    }

    public static class Builder implements Transportable {

        private MessageContactReverseInvokerCommand mCommandType;

        private String mKeyword;

        private String mPositionType;

        private List<HistoryType> mHistoryTypeList;

        private Long mTargetContactId;

        private List<Long> mIgnoreContactIdList;

        private List<String> mIgnorePhoneNumberList;

        private boolean mFlagCache;

        {
            // Runs before the Builder constructor, so the three lists default to empty ArrayLists;
            // since the append methods reject null as well, the built input never returns null
            // from these list getters.
            mHistoryTypeList = new ArrayList<HistoryType>();
            mIgnoreContactIdList = new ArrayList<Long>();
            mIgnorePhoneNumberList = new ArrayList<String>();
        }

        /**
         * A null command throws NullPointerException immediately, so every built input has a
         * command type.
         */
        public Builder(MessageContactReverseInvokerCommand command) {
            mCommandType = Preconditions.checkNotNull(command);
        }

        public Builder appendKeyword(String keyword) {
            mKeyword = Preconditions.checkNotNull(keyword);
            return this;
        }

        public Builder appendPositionType(String positionType) {
            mPositionType = Preconditions.checkNotNull(positionType);
            return this;
        }

        public Builder appendHistoryTypeList(List<HistoryType> historyTypeList) {
            Preconditions.checkNotNull(historyTypeList);
            // Rejects an empty list with IllegalArgumentException, unlike the other list setters,
            // which accept empty lists; the list passed is kept as given, not copied.
            Preconditions.checkArgument(!historyTypeList.isEmpty());

            mHistoryTypeList = historyTypeList;
            return this;
        }

        /**
         * @param targetContactId nullOK
         */
        public Builder appendTargetContactId(Long targetContactId) {
            // Null is accepted and clears any earlier target id.
            mTargetContactId = targetContactId;
            return this;
        }

        public Builder appendIgnoreContactIdList(List<Long> ignoreContactIdList) {
            mIgnoreContactIdList = Preconditions.checkNotNull(ignoreContactIdList);
            return this;
        }

        public Builder appendIgnorePhoneNumberList(List<String> ignorePhoneNumberList) {
            mIgnorePhoneNumberList = Preconditions.checkNotNull(ignorePhoneNumberList);
            return this;
        }

        public Builder appendFlagCache(boolean flagCache) {
            mFlagCache = flagCache;
            return this;
        }

        public MessageContactReverseInvokerInput build() {
            return new MessageContactReverseInvokerInput(this);
        }
    }

}
