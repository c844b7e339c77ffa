package jp.co.draratro.agent.client.dialog.task.presentation;

import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.recipe.common.presentation.implement.RecipeFunctionInfo;
import com.draratro.csx.sagent.recipe.common.presentation.implement.RecipeFunctionStateInfo;
import com.draratro.csx.sagent.recipe.core.DialogState;
import com.draratro.csx.sagent.util.common.ResponseComplexity;

import java.util.List;

/** Interface declaring set of Presentation */
public interface PresentationSet {

    /**
     * Gets a list of Presentation
     *
     * @return a list of Presentation
     */
    List<Presentation> getPresentations();

    /**
     * Gets a dialog state
     *
     * @return result of dialog function execution.
     */
    DialogState getDialogState();

    /**
     * Gets an info of recipe function
     *
     * @return recipe function information
     */
    RecipeFunctionInfo getRecipeFunction();

    /**
     * Gets an info of recipe function state
     *
     * @return recipe function state information
     */
    RecipeFunctionStateInfo getRecipeFunctionStateInfo();

    /**
     * Gets response complexity to indicate how to return the result to user adaptively.
     *
     * @return the response complexity of recipe result
     */
    ResponseComplexity getResponseComplexity();

}
