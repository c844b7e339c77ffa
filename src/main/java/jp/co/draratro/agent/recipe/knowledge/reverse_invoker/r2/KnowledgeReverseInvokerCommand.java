package jp.co.draratro.agent.recipe.knowledge.reverse_invoker.r2;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * Command types of the knowledge reverse invoker request.
 */
public enum KnowledgeReverseInvokerCommand implements Transportable {
    /** Gets the description of the search word from Wikipedia. */
    GET_WIKI_DATA;
}
