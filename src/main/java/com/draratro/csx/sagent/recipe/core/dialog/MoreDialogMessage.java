/*
 * Immutable pairing of a spoken Sentence, an optional display Sentence and an optional silence
 * duration in milliseconds, assembled through the nested Builder. The builder is tied to one
 * Resources instance, which it uses to wrap a ResourceMapper into a resource-backed Sentence.
 * build demands that a spoken sentence was set and then copies the three fields into the message.
 */
package com.draratro.csx.sagent.recipe.core.dialog;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.draratro.csx.sagent.recipe.core.ResourceMapper;

public final class MoreDialogMessage {

    public static final class Builder {

        private final Resources mResources;

        private Sentence mSentence;

        private Sentence mDispSentence;

        private Long mSilenceDurationMillis;

        private Builder(final Resources resources) {
            mResources = checkNotNull(resources);
        }

        public Builder addSentence(final Sentence sentence) {
            // The spoken sentence must not be null and a null throws at once, whereas
            // addDispSentence accepts null and so clears the display sentence.
            mSentence = checkNotNull(sentence);
            return this;
        }

        public Builder addDispSentence(final Sentence sentence) {
            mDispSentence = sentence;
            return this;
        }

        public Builder addSentence(final ResourceMapper resourceMapper) {
            checkNotNull(resourceMapper);
            // Wraps the mapper in a Sentence sharing this builder's Resources, so the text is
            // looked up only when getReplacedSentence is called.
            mSentence = Sentence.builder(mResources).addSentence(resourceMapper).build();
            return this;
        }

        public Builder addDispSentence(final ResourceMapper resourceMapper) {
            checkNotNull(resourceMapper);
            mDispSentence = Sentence.builder(mResources).addSentence(resourceMapper).build();
            return this;
        }

        public Builder addSilenceDurationMillis(final Long silenceDurationMillis) {
            mSilenceDurationMillis = silenceDurationMillis;
            return this;
        }

        public MoreDialogMessage build() {
            // Throws IllegalStateException when no spoken sentence was given; the display sentence
            // and the silence duration may stay null.
            checkState(mSentence != null);
            return new MoreDialogMessage(this);
        }
    }

    public static Builder builder(final Resources resources) {
        return new Builder(resources);
    }

    private final Sentence mSentence;

    private final Sentence mDispSentence;

    private final Long mSilenceDurationMillis;

    /**
     * Copies the references out of the builder, so reusing the builder afterwards leaves messages
     * already built unchanged.
     */
    private MoreDialogMessage(final Builder builder) {
        mSentence = builder.mSentence;
        mDispSentence = builder.mDispSentence;
        mSilenceDurationMillis = builder.mSilenceDurationMillis;
    }

    public Sentence getSentence() {
        return mSentence;
    }

    public Sentence getDispSentence() {
        return mDispSentence;
    }

    public Long getSilenceDurationMillis() {
        return mSilenceDurationMillis;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(MoreDialogMessage.class)
                .add("mSentence", mSentence)
                .add("mDispSentence", mDispSentence)
                .add("mSilenceDurationMillis", mSilenceDurationMillis)
                .toString();
    }

}
