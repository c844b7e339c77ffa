package jp.co.draratro.agent.recipe.knowledge.reverse_invoker.r2;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * Output of the knowledge reverse invoker: the description found and the URL of its article.
 */
public class KnowledgeReverseInvokerOutput implements Transportable {

    /** Description of the search word. */
    private String mDescription;

    /** URL of the Wikipedia article. */
    private String mWikiUrl;

    private KnowledgeReverseInvokerOutput() {
    }

    /**
     * Constructor.
     *
     * @param description Description
     * @param wikiUrl URL of the article
     */
    public KnowledgeReverseInvokerOutput(String description, String wikiUrl) {
        this.mDescription = description;
        this.mWikiUrl = wikiUrl;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getWikiUrl() {
        return mWikiUrl;
    }
}
