/*
 * Carries the URL for a Knowledge presentation; the constructor rejects a null URL, so getUrl
 * always returns the non-null value it was given.
 */
package jp.co.draratro.agent.recipe.knowledge.presentation.p2;

import com.google.common.base.Preconditions;

/**
 * Implemented Presentation class.
 */
public final class KnowledgePresentationImplement extends KnowledgePresentation {
    /**
     * URL.
     */
    private String mUrl;

    /**
     * Constructor.
     *
     * @param url URL
     */
    public KnowledgePresentationImplement(final String url) {
        Preconditions.checkNotNull(url);
        this.mUrl = url;
    }

    @Override
    public String getUrl() {
        return mUrl;
    }
}
