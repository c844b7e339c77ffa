package jp.co.draratro.agent.recipe.knowledge.presentation.p2;

import com.draratro.csx.sagent.recipe.common.presentation.implement.BasePresentation;

/**
 * Presentation of the knowledge recipe: the answer messages plus the URL of the article they
 * come from.
 */
public abstract class KnowledgePresentation extends BasePresentation {

    /**
     * Returns the URL of the article the answer was taken from.
     *
     * @return URL
     */
    public abstract String getUrl();
}
