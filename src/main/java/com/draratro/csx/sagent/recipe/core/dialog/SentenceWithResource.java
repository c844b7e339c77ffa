/*
 * Sentence whose base text is looked up through Resources with its ResourceMapper each time
 * getReplacedSentence runs, after which the inherited variables are substituted. The mapper also
 * serves as the sentence key.
 */
package com.draratro.csx.sagent.recipe.core.dialog;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.draratro.csx.sagent.recipe.core.ResourceMapper;

class SentenceWithResource extends Sentence {
    private final Resources mResources;
    private final ResourceMapper mResourceMapper;

    protected SentenceWithResource(final Builder builder) {
        super(builder);
        // Builder.build picks this class only when a mapper is set, and the builder's constructor
        // rejects null Resources, so these checks guard direct construction.
        mResources = checkNotNull(builder.getResources());
        mResourceMapper = checkNotNull(builder.getResourceMapper());
    }

    @Override
    public String getReplacedSentence() {
        // Nothing is cached, so a change in what Resources returns shows up on the next call.
        return replaceSentence(mResources.get(mResourceMapper));
    }

    @Override
    public ResourceMapper getSentenceKey() {
        return mResourceMapper;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(SentenceWithResource.class)
                .add("super", super.toString())
                .add("mResources", mResources)
                .add("mResourceMapper", mResourceMapper)
                .toString();
    }
}
