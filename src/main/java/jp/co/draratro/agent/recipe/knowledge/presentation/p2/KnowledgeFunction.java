package jp.co.draratro.agent.recipe.knowledge.presentation.p2;

import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunction;

/**
 * Functions of the knowledge recipe.
 */
public enum KnowledgeFunction implements RecipeFunction {
    /** Looks up a word and reads out its description. */
    KNOWLEDGE_SEARCH
}
