/*
 * Immutable value describing one agent motion: a required motion id with a start delay, plus an
 * optional movie id with its own start delay. The shorter constructors all delegate to the
 * four-argument one, filling in zero delays and a null movie id. Equality and hashing cover all
 * four fields, so two motions match only when every field matches.
 */
package com.draratro.csx.sagent.recipe.common.presentation.implement.agentmotion;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.common.util.common.Transportable;

public class AgentMotion implements Transportable {

    private final String mMotionId;
    private final long mStartDelayMillis;

    private final String mMovieId;
    private final long mMovieStartDelayMillis;

    /**
     * Only the motion id is checked: a null motionId throws NullPointerException here, while
     * movieId may stay null and both delays are stored unchecked, negative values included.
     */
    public AgentMotion(String motionId, long millis, String movieId, long movieDelay) {
        mMotionId = Preconditions.checkNotNull(motionId);
        mStartDelayMillis = millis;

        mMovieId = movieId;
        mMovieStartDelayMillis = movieDelay;
    }

    public AgentMotion(String motionId) {
        this(motionId, 0, null, 0);
    }

    public AgentMotion(String motionId, long startDelayMillis) {
        this(motionId, startDelayMillis, null, 0);
    }

    public AgentMotion(String motionId, String movieId) {
        this(motionId, 0, movieId, 0);
    }

    public String getMotionId() {
        return mMotionId;
    }

    public long getStartDelayMillis() {
        return mStartDelayMillis;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).addValue(mMotionId).addValue(mStartDelayMillis).addValue(mMovieId).addValue(mMovieStartDelayMillis)
                .toString();
    }

    @Override
    public boolean equals(Object other) {
        // The instanceof test also returns false for null, so no separate null check is needed.
        if (!(other instanceof AgentMotion)) {
            return false;
        }

        AgentMotion otherAgentMotion = (AgentMotion) other;

        // Objects.equal treats two null movie ids as equal, so motions built without a movie
        // compare equal when the other fields match.
        return Objects.equal(mMotionId, otherAgentMotion.mMotionId)
                && Objects.equal(mStartDelayMillis, otherAgentMotion.mStartDelayMillis)
                && Objects.equal(mMovieId, otherAgentMotion.mMovieId)
                && Objects.equal(mMovieStartDelayMillis, otherAgentMotion.mMovieStartDelayMillis);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(mMotionId, mStartDelayMillis, mMovieId, mMovieStartDelayMillis);
    }

    public String getMovieId() {
        return mMovieId;
    }

    public long getMovieStartDelayMillis() {
        return mMovieStartDelayMillis;
    }
}
