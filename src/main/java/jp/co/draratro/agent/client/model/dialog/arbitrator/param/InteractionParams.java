package jp.co.draratro.agent.client.model.dialog.arbitrator.param;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

/**
 * Describes "how to treat" InteractionRequest and its state.
 * </p>
 * {@code InteractionParams} consists of some handling parameter classes, such as
 * {@code StartingPriority}, {@code ExpireCondition} and {@code SameTypePriority}.
 */
public final class InteractionParams {

    /**
     * Sentinel for "no type". A caller that appends this same string also gets an invalid type.
     */
    private static final String INTERACTION_TYPE_NONE = "INTERACTION_TYPE_NONE";

    /**
     * Never null, because the builder rejects null and defaults to the sentinel; equals below
     * therefore cannot fail on this side.
     */
    private final String mInteractionType;
    private final StartingPriority mStartingPriority;
    private final SameTypePriority mSameTypePriority;
    private final ExpireCondition mExpireCondition;

    private InteractionParams(Builder builder) {
        Preconditions.checkNotNull(builder);

        mInteractionType = builder.mInteractionType;
        mStartingPriority = builder.mStartingPriority;
        mSameTypePriority = builder.mSameTypePriority;
        mExpireCondition = builder.mExpireCondition;
    }

    /**
     * Gets {@code ExpireCondition}.
     * @return ExpireCondition instance
     */
    public ExpireCondition getExpireCondition() {
        return mExpireCondition;
    }

    /**
     * Gets {@code SameTypePriority}.
     * @return SameTypePriority instance
     */
    public SameTypePriority getSameTypePriority() {
        return mSameTypePriority;
    }

    /**
     * Gets {@code StartingPriority}.
     * @return StartingPriority instance
     */
    public StartingPriority getStartingPriority() {
        return mStartingPriority;
    }

    /**
     * Checks whether {@code InteractionParams} has a interaction type which is same as
     * a type of the other {@code InteractionParams}.
     * @param another another instance
     * @return result
     */
    public boolean isSameInteractionType(InteractionParams another) {
        Preconditions.checkNotNull(another);
        // Two params that both lack a type compare equal here, since both hold the sentinel. Check
        // hasValidInteractionType when that matters.
        return mInteractionType.equals(another.mInteractionType);
    }

    /**
     * Checks whether {@code InteractionParams} has a valid interaction type.
     * @return result
     */
    public boolean hasValidInteractionType() {
        // False for the default and for an explicitly appended sentinel string.
        return ! INTERACTION_TYPE_NONE.equals(mInteractionType);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(InteractionParams.class)
                .add("mInteractionType", mInteractionType)
                .add("mStartingPriority", mStartingPriority)
                .add("mSameTypePriority", mSameTypePriority)
                .add("mExpireCondition", mExpireCondition)
                .toString();
    }

    /**
     * Builder for {@code InteractionParams}.
     */
    public static class Builder {

        /**
         * Defaults apply to anything not appended: never expires, no same-type handling, normal
         * starting priority, and no type.
         */
        private ExpireCondition mExpireCondition = ExpireCondition.NOT_EXPIRED;
        private SameTypePriority mSameTypePriority = SameTypePriority.NO_OPERATION;
        private StartingPriority mStartingPriority = StartingPriority.NORMAL;
        private String mInteractionType = INTERACTION_TYPE_NONE;

        /**
         * Builds a {@code InteractionParams} instance.
         * @return InteractionParams instance
         */
        public InteractionParams build() {
            // Needs no prior appends; a bare build() gives all defaults.
            return new InteractionParams(this);
        }

        /**
         * Specifies a ExpireCondition.
         * @param expireCondition ExpireCondition instance
         * @return Builder instance (self)
         */
        public Builder appendExpireCondition(ExpireCondition expireCondition) {
            // Null throws NullPointerException; a later call overwrites an earlier one.
            mExpireCondition = Preconditions.checkNotNull(expireCondition);
            return this;
        }

        /**
         * Specifies a SameTypePriority.
         * @param sameTypePriority SameTypePriority instance
         * @return Builder instance (self)
         */
        public Builder appendSameTypePriority(SameTypePriority sameTypePriority) {
            mSameTypePriority = Preconditions.checkNotNull(sameTypePriority);
            return this;
        }

        /**
         * Specifies a StartingPriority.
         * @param startingPriority StartingPriority instance
         * @return Builder instance (self)
         */
        public Builder appendStartingPriority(StartingPriority startingPriority) {
            mStartingPriority = Preconditions.checkNotNull(startingPriority);
            return this;
        }

        /**
         * Specifies a interaction type string by which can be referenced to a group of interacions.
         * @param interactionType interaction type string
         * @return Builder instance (self)
         */
        public Builder appendInteractionType(String interactionType) {
            // Any non-null string is accepted, including the empty string, which is then a valid
            // type of its own.
            mInteractionType = Preconditions.checkNotNull(interactionType);
            return this;
        }
    }
}
