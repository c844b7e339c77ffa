package jp.co.draratro.agent.client.model.dialog.arbitrator.interaction;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

/**
 * Result of an arbitration between interactions.
 */
public final class ArbitrationResult {

    /**
     * Handling of new interaction
     */
    public enum NewHandling {
        /**
         * to discard
         */
        TO_DISCARD,
        /**
         * to run
         */
        TO_RUN,
        /**
         * to queue
         */
        TO_QUEUE,
        /**
         * to prepare
         */
        TO_PREPARE
    }

    /**
     * Handling of the current interaction
     */
    public enum CurrentHandling {
        /**
         * 何もしない
         */
        NO_OPERATION,

        /**
         * to cancel
         */
        TO_CANCEL
    }

    /**
     * Arbitration result for the current
     */
    private final CurrentHandling mCurrentHandling;

    /**
     * Arbitration result for newly added
     */
    private final NewHandling mNewHandling;

    /**
     * Interaction to cancel; EMPTY_INTERACTION unless set
     */
    private final Interaction mToCancelInteraction;

    /**
     * Copies the builder's values once. Later calls on the same builder do not affect a result
     * that has already been built.
     */
    private ArbitrationResult(Builder builder) {
        this.mCurrentHandling = builder.mCurrentHandling;
        this.mNewHandling = builder.mNewHandling;
        this.mToCancelInteraction = builder.mToCancelInteraction;
    }

    /**
     * Get currentHandling
     *
     * @return currentHandling
     */
    public CurrentHandling getCurrentHandling() {
        return mCurrentHandling;
    }

    /**
     * Get newHandling
     *
     * @return newHandling
     */
    public NewHandling getNewHandling() {
        return mNewHandling;
    }

    /**
     * Get mToCancelInteraction
     *
     * @return mToCancelInteraction
     */
    public Interaction getToCancelInteraction() {
        return mToCancelInteraction;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(ArbitrationResult.class)
                      .add("mCurrentHandling", mCurrentHandling)
                      .add("mNewHandling", mNewHandling)
                      .add("mToCancelInteraction", mToCancelInteraction)
                      .toString();
    }

    /**
     * Builder for {@link ArbitrationResult}
     */
    public static class Builder {

        private final CurrentHandling mCurrentHandling;
        private final NewHandling mNewHandling;
        /**
         * Defaults to EMPTY_INTERACTION so callers can test the result with Interaction.isEmpty
         * instead of checking for null.
         */
        private Interaction mToCancelInteraction = Interaction.EMPTY_INTERACTION;

        /**
         * Constructor
         *
         * @param currentHandling currentHandling
         * @param newHandling     Handling of newly added
         */
        public Builder(CurrentHandling currentHandling, NewHandling newHandling) {
            // Both handlings are required. A null value throws NullPointerException here, before
            // build is ever reached.
            this.mCurrentHandling = Preconditions.checkNotNull(currentHandling);
            this.mNewHandling = Preconditions.checkNotNull(newHandling);
        }

        /**
         * Append toCancelInteraction
         *
         * @param interaction mToCancelInteraction
         * @return Builder
         */
        public Builder appendToCancelInteraction(Interaction interaction) {
            // Unlike the constructor arguments, this value is not null-checked. Passing null
            // replaces the EMPTY_INTERACTION default, and getToCancelInteraction then returns
            // null.
            this.mToCancelInteraction = interaction;
            return this;
        }

        /**
         * Build.
         *
         * @return ArbitrationResult
         */
        public ArbitrationResult build() {
            // The builder can be built more than once. Each result captures the builder's values
            // at the time of that call.
            return new ArbitrationResult(this);
        }

    }

}
