/*
 * Sentence for literal text: its base text is the given string, and the inherited variables are
 * substituted into it on each call.
 */
package com.draratro.csx.sagent.recipe.core.dialog;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.draratro.csx.sagent.recipe.core.ResourceMapper;

/**
 *
 * {@link Sentence} for string literal
 *
 */
class SentenceWithString extends Sentence {

    protected SentenceWithString(final Builder builder) {
        super(builder);
        mString = checkNotNull(builder.getString());
        // The mapper is optional and kept only as the key; it is never used to look up text, so
        // getSentenceKey returns null when none was set.
        mResourceMapper = builder.getResourceMapper();
    }

    private final String mString;

    private final ResourceMapper mResourceMapper;

    @Override
    public String getReplacedSentence() {
        // Example: "Hello {NAME}" with NAME set to a literal "world" gives "Hello world"; a string
        // without braces comes back unchanged.
        return replaceSentence(mString);
    }

    @Override
    public ResourceMapper getSentenceKey() {
        return mResourceMapper;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(SentenceWithString.class)
                .add("super", super.toString())
                .add("mString", mString)
                .add("mResourceMapper", mResourceMapper)
                .toString();
    }

}
