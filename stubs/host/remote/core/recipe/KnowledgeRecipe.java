// Stand-in dialog logic of the core server's knowledge recipe: asks the phone to look up the
// subject the utterance names (knowledge r2: the phone asks the web search and the encyclopedia)
// and reads the description it found.
package remote.core.recipe;

import com.draratro.csx.sagent.recipe.core.dialog.DialogContext;

import jp.co.draratro.agent.recipe.knowledge.presentation.p2.KnowledgeFunction;
import jp.co.draratro.agent.recipe.knowledge.presentation.p2.KnowledgePresentationImplement;
import jp.co.draratro.agent.recipe.knowledge.reverse_invoker.r2.KnowledgeReverseInvokerCommand;
import jp.co.draratro.agent.recipe.knowledge.reverse_invoker.r2.KnowledgeReverseInvokerInput;
import jp.co.draratro.agent.recipe.knowledge.reverse_invoker.r2.KnowledgeReverseInvokerOutput;

public class KnowledgeRecipe extends StandInRecipe {

    public KnowledgeRecipe() {
        super("knowledge");
    }

    @Override
    protected Object ask(DialogContext dc) {
        return new KnowledgeReverseInvokerInput(KnowledgeReverseInvokerCommand.GET_WIKI_DATA, find(dc, "subject"));
    }

    @Override
    protected void answer(DialogContext dc, Object output) {
        final KnowledgeReverseInvokerOutput found = (KnowledgeReverseInvokerOutput) output;
        if (found == null || found.getDescription() == null || found.getDescription().isEmpty()) {
            say(dc, new KnowledgePresentationImplement(null), KnowledgeFunction.KNOWLEDGE_SEARCH, "not_found", find(dc, "subject"));
        } else {
            say(dc, new KnowledgePresentationImplement(found.getWikiUrl()), KnowledgeFunction.KNOWLEDGE_SEARCH, "found",
                    found.getDescription());
        }
    }
}
