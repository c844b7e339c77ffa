/*
 * Gives a recipe's dialog code one place to write output and history and to read or clear
 * reverse-invoker data, all through the DialogContainer taken from its dialog context, and gathers
 * help entries from recipes. Help lookup runs from getMyHelpItems or getHelpItems into
 * getHelpItemList. That method builds the recipe with RecipeFactory and prepares a copied context.
 * It then asks getHelp for the Help class that the recipe's HelpKey names for the current dialog
 * type. getMyHelpItems needs setComponentConfigItem called first, while getHelpItems walks the
 * context's whole component config instead.
 */
package com.draratro.csx.sagent.recipe.core.dialog.impl;

import com.draratro.csx.sagent.componentset.ComponentConfigManager;
import com.draratro.csx.sagent.recipe.common.api.HelpItem;
import com.draratro.csx.sagent.recipe.common.api.HistoryItem;
import com.draratro.csx.sagent.recipe.common.api.RecipeHelpItemList;
import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunction;
import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunctionState;
import com.draratro.csx.sagent.recipe.core.EntryPoint;
import com.draratro.csx.sagent.recipe.core.Help;
import com.draratro.csx.sagent.recipe.core.HelpKey;
import com.draratro.csx.sagent.recipe.core.dialog.Attributes;
import com.draratro.csx.sagent.recipe.processor.DialogContainer;
import com.draratro.csx.sagent.recipe.processor.RecipeFactory;
import com.draratro.csx.sagent.util.common.DialogType;
import com.draratro.csx.sagent.util.common.ResponseComplexity;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.SAgentException;
import com.draratro.csx.sagent.util.component_config.ComponentConfig;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.MissingResourceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AttributesImpl implements Attributes {

    private final Logger mLogger = LoggerFactory.getLogger(AttributesImpl.class);

    private final DialogContextBase mDialogContextObject;

    private final DialogContainer mContainer;

    /**
     * Set only through setComponentConfigItem and null until then; getMyHelpItems throws while it
     * is still null.
     */
    private ComponentConfigItem mComponetConfigItem;

    AttributesImpl(DialogContextBase dialogContextObject) {
        this.mDialogContextObject = dialogContextObject;
        // The container is fetched once here, so every delegating method acts on the container the
        // context held at construction time.
        mContainer = dialogContextObject.getContainer();
    }

    void setComponentConfigItem(ComponentConfigItem item) {
        mComponetConfigItem = item;
    }

    @Override
    public void setRecognitionInhibited(boolean recognitionInhibited) {
        // Setters write to the container's output, while the reverse-invoker getter and clearer
        // below act on its input.
        mContainer.getOutput().setRecognitionInhibited(recognitionInhibited);
    }

    @Override
    public void setReverseInvokerInput(Object reverseInvokerInput) {
        mContainer.getOutput().setReverseInvokerInput(reverseInvokerInput);
    }

    @Override
    public Object getReverseInvokerOutput() {
        return mContainer.getInput().getReverseInvokerOutput();
    }

    @Override
    public void clearReverseInvokerOutput() {
        mContainer.getInput().clearReverseInvoker();
    }

    @Override
    public void addPresentationOutput(Presentation presentation) {
        mContainer.getOutput().addPresentation(presentation);
    }

    @Override
    public void addHistoryItem(HistoryItem item) {
        mContainer.getHistory().addHistoryItem(item);
    }

    /**
     * get help information (HelpItemList) for calling recipe
     */
    @Override
    public List<RecipeHelpItemList> getMyHelpItems(String userSpeechGoal) {

        // check whether setComponentConfigItem() is called
        if (null == mComponetConfigItem) {
            mLogger.error("setComponentConfigItem() is not called");
            throw new SAgentException(SAgentErrorCode.UNKNOWN_ERROR, "setComponentConfigItem() is not called");
        }

        // The dialog type from the client service info decides which Help class a recipe's HelpKey
        // yields, so help can differ between dialog types.
        DialogType type = mContainer.getClientServiceInfo().getDialogType();
        List<HelpItem> helpItemList = getHelpItemList(mComponetConfigItem, type);

        // create return value
        RecipeHelpItemList helpList = new RecipeHelpItemList(mComponetConfigItem.getId());

        // if help is not implemented, helpList stays empty
        if (null != helpItemList) {
            // take all helpItems which have same userSpeechGoal
            for (HelpItem helpItem : helpItemList) {
                // Exact, case-sensitive match on the goal: items with goals "A", "B", "A" and
                // userSpeechGoal "A" give a list of two items; a null userSpeechGoal throws
                // NullPointerException once any item is checked.
                if (userSpeechGoal.equals(helpItem.getGoal())) {
                    helpList.getList().add(helpItem);
                }
            }
        }

        // create a list of helpList
        List<RecipeHelpItemList> helpListList = new ArrayList<RecipeHelpItemList>();
        // The result always holds exactly one entry, even when nothing matched or help is absent,
        // unlike getHelpItems, which drops empty entries.
        helpListList.add(helpList);

        return helpListList;
    }

    private List<HelpItem> getHelpItemList(ComponentConfigItem item, DialogType type) {

        // The recipe is built for the user's speech locale; null means no recipe exists for this
        // item, so there is no help.
        EntryPoint recipe = RecipeFactory.createRecipe(mContainer.getClientAppInfo().getLocaleForUserSpeech(), item);
        if (null == recipe) {
            // not exist
            return null;
        }

        // For save DialogContainer of current entry point, create
        // readily-recyclable instance of DialogContextBase at first.
        final DialogContextBase newDialogContextBase = mDialogContextObject.copyNewInstance();
        // The copied context is what Help.getHelp receives, so help reads the given item's
        // configuration instead of the caller's.
        try {
            // set some attributes in new DialogContextBase
            newDialogContextBase.setComponentConfigItem(item);
        }
        catch (final MissingResourceException e) {
            // some entry point does not have resource file. This is possible
            mLogger.debug("Cannot load resource: {}", item.getId().getCode());
            // A missing resource means "no help" for this item, not an error.
            return null;
        }

        Help helpImpl = getHelp(recipe, type);
        if (null == helpImpl) {
            // not implemented
            return null;
        }

        // The Help result may itself be null or empty; both callers check for that.
        return helpImpl.getHelp(newDialogContextBase);
    }

    private Help getHelp(EntryPoint recipe, DialogType type) {

        // if here, this recipe exists

        HelpKey helpKey = recipe.getHelpKey();
        // A recipe without a HelpKey simply has no help.
        if (null == helpKey) {
            // HelpKey is not defined
            return null;
        }

        Class<? extends Help> helpClass = helpKey.getHelpClass(type);
        if (null == helpClass) {
            // Help is not defined
            return null;
        }

        // create if non-null

        try {
            // Class.newInstance needs an accessible no-argument constructor, and a fresh Help
            // object is created on every lookup.
            return helpClass.newInstance();
        }
        catch (final InstantiationException e) {
            // Reflective failures become an SAgentException with UNKNOWN_ERROR, carrying only the
            // exception name as message.
            throw new SAgentException(SAgentErrorCode.UNKNOWN_ERROR, "InstantiationException");
        }
        catch (final IllegalAccessException e) {
            throw new SAgentException(SAgentErrorCode.UNKNOWN_ERROR, "IllegalAccessException");
        }
    }

    @Override
    public List<RecipeHelpItemList> getHelpItems() {

        // get all config items
        ComponentConfig allItems = ComponentConfigManager.getComponentConfig(mDialogContextObject.getComponentConfigId());

        List<RecipeHelpItemList> helpItemLists = new ArrayList<RecipeHelpItemList>();
        DialogType type = mContainer.getClientServiceInfo().getDialogType();

        // Every item of the context's component config is visited; unlike getMyHelpItems, this
        // path does not need setComponentConfigItem.
        for (ComponentConfigItem item : allItems) {
            List<HelpItem> helpItemList = getHelpItemList(item, type);
            // Items whose help is null or empty are logged and left out, so the result can be an
            // empty list.
            if (null == helpItemList || helpItemList.size() == 0) {
                mLogger.debug("getHelp() not implemented: {}", item.getId() + "." + item.getVersionName());
            }
            else {
                mLogger.debug("Load help items: {}", item.getVersionName());
                RecipeHelpItemList helpItemlist = new RecipeHelpItemList(item.getId());
                helpItemlist.getList().addAll(helpItemList);
                helpItemLists.add(helpItemlist);
            }
        }

        // The order comes from RecipeHelpItemList's own compareTo, which Collections.sort requires
        // it to have.
        Collections.sort(helpItemLists);

        return helpItemLists;
    }

    @Override
    public void clearPresentationOutput() {
        mContainer.getOutput().clearPresentation();
    }

    @Override
    public void setRecipeFunction(RecipeFunction recipeFunction) {
        // Recipe function, its state and response complexity are held on the container itself
        // rather than its input or output.
        mContainer.setRecipeFunction(recipeFunction);
    }

    @Override
    public RecipeFunction getRecipeFunction() {
        return mContainer.getRecipeFunction();
    }

    @Override
    public void setRecipeFunctionState(RecipeFunctionState recipeFunctionState) {
        mContainer.setRecipeFunctionState(recipeFunctionState);
    }

    @Override
    public RecipeFunctionState getRecipeFunctionState() {
        return mContainer.getRecipeFunctionState();
    }

    @Override
    public void setResponseComplexity(ResponseComplexity responseComplexity) {
        mContainer.setResponseComplexity(responseComplexity);
    }

    @Override
    public ResponseComplexity getResponseComplexity() {
        return mContainer.getResponseComplexity();
    }
}
