/*
 * Sentence that wraps another Sentence and layers its own variables on top. The inner sentence is
 * fully replaced first, then this sentence's variables fill any {name} left in that text.
 */
package com.draratro.csx.sagent.recipe.core.dialog;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.draratro.csx.sagent.recipe.core.ResourceMapper;

class SentenceWithSentence extends Sentence {
    protected SentenceWithSentence(final Builder builder) {
        super(builder);
        // Not null-checked, because build chooses this class only when neither string nor mapper
        // is set, and by then checkState has ensured the inner sentence is non-null.
        mSentence = builder.getSentence();
    }

    private final Sentence mSentence;

    @Override
    public String getReplacedSentence() {
        return replaceSentence(mSentence.getReplacedSentence());
    }

    @Override
    public ResourceMapper getSentenceKey() {
        // Delegates the key, so a chain of wrappers reports the innermost sentence's key.
        return mSentence.getSentenceKey();
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(SentenceWithSentence.class)
                .add("super", super.toString())
                .add("mSentence", mSentence)
                .toString();
    }

}
