package jp.co.draratro.agent.recipe.knowledge.reverse_invoker.r2;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * A class to return the input into Knowledge recipe for reverse invoker.
 */
public class KnowledgeReverseInvokerInput implements Transportable {

    /**
     * Execution Command type.
     */
    private KnowledgeReverseInvokerCommand mCommandType;

    /**
     * Search word.
     */
    private String  mSearchWord;

    /**
     * Constructor.
     *
     * @param commandType Command type
     * @param searchWord Search word
     *
     */
    public KnowledgeReverseInvokerInput(KnowledgeReverseInvokerCommand commandType, String searchWord) {
        // Neither argument is checked for null, here or in the setters, so both getters can return
        // null and readers must handle that.
        this.mCommandType     = commandType;
        this.mSearchWord     = searchWord;
    }

    /**
     * Returns the command type.
     *
     * @return Command type
     */
    public KnowledgeReverseInvokerCommand getCommandType() {
        return mCommandType;
    }

    /**
     * Sets the command type.
     *
     * @param commandType Command type
     *
     */
    public void setCommandType(KnowledgeReverseInvokerCommand commandType) {
        this.mCommandType = commandType;
    }

    /**
     * Returns the search word.
     *
     * @return Search word
     */
    public String getSearchWord() {
        return mSearchWord;
    }

    /**
     * Sets the search word.
     *
     * @param searchWord Search word
     *
     */
    public void setSearchWord(String searchWord) {
        // Both fields can be replaced after construction, so a holder of this input sees later
        // changes made through the setters.
        this.mSearchWord     = searchWord;
    }

}
