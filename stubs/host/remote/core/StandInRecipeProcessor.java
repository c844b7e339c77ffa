// Part of the core-server stand-in: the tree's turn engine (RecipeProcessorBase) over this host's own
// recipe table (Recipes), the server-side counterpart of the client's ClientRecipeProcessor.
package remote.core;

import com.draratro.csx.sagent.client.recipe.core.dialog.impl.DialogContextSimpleObject;
import com.draratro.csx.sagent.recipe.core.AttachResult;
import com.draratro.csx.sagent.recipe.core.EntryPoint;
import com.draratro.csx.sagent.recipe.core.Node;
import com.draratro.csx.sagent.recipe.core.dialog.impl.DialogContextBase;
import com.draratro.csx.sagent.recipe.log.RecipeLog;
import com.draratro.csx.sagent.recipe.processor.RecipeFactory;
import com.draratro.csx.sagent.recipe.processor.RecipeProcessorBase;
import com.draratro.csx.sagent.recipe.processor.RecipeProcessorContext;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.concurrent.ConcurrentHashMap;

public class StandInRecipeProcessor extends RecipeProcessorBase {

    /** The recipe whose node is being built on this thread (see getNodeClass). */
    private static final ThreadLocal<StandInRecipe> CURRENT = new ThreadLocal<>();

    static StandInRecipe currentRecipe() {
        return CURRENT.get();
    }

    /** The processor running a turn on this thread, and what it remembers of its phone between dialogs. */
    private static final ThreadLocal<StandInRecipeProcessor> RUNNING = new ThreadLocal<>();

    private final Map<String, String> mMemory = new ConcurrentHashMap<>();

    static Map<String, String> memory() {
        return RUNNING.get().mMemory;
    }

    @Override
    public RecipeProcessorContext run(RecipeProcessorContext context) {
        RUNNING.set(this);
        try {
            return super.run(context);
        } finally {
            RUNNING.remove();
        }
    }

    @Override
    protected DialogContextBase newContext(RecipeProcessorContext context) {
        DialogContextSimpleObject dialogContext = new DialogContextSimpleObject(
                context.getClientAppInfo().getComponentConfigId(), getCommonResource(), context.getDialogContainer());
        if (context.getComponentConfigItem() != null) {
            dialogContext.setComponentConfigItem(context.getComponentConfigItem());
        }
        dialogContext.setRecipeLog(context.getRecipeLog());
        dialogContext.setDebugMap(context.getDebugMap());
        return dialogContext;
    }

    @Override
    protected List<AttachResult> attachWithSentence(RecipeProcessorContext context, DialogContextBase dummy, Locale locale) {
        return attach(dummy, locale, false);
    }

    @Override
    protected List<AttachResult> attachWithEvent(RecipeProcessorContext context, DialogContextBase dummy, Locale locale) {
        return attach(dummy, locale, true);
    }

    private static List<AttachResult> attach(DialogContextBase dummy, Locale locale, boolean event) {
        List<AttachResult> results = new ArrayList<>();
        for (ComponentConfigItem item : Recipes.items()) {
            EntryPoint recipe = RecipeFactory.createRecipe(locale, item);
            try {
                dummy.setComponentConfigItem(item);
                if (recipe != null && dummy.isValid(item)) {
                    AttachResult result = event ? recipe.attachEvent(dummy) : recipe.attach(dummy);
                    result.setComponentConfigItem(item);
                    results.add(result);
                }
            } catch (MissingResourceException e) {
                // no texts for this recipe: it does not take part
            }
        }
        return results;
    }

    @Override
    protected Class<? extends Node> getNodeClass(RecipeProcessorContext context, ComponentConfigItem item, String nodeKey) {
        CURRENT.set((StandInRecipe) RecipeFactory.createRecipe(context.getClientAppInfo().getLocaleForUserSpeech(), item));
        return super.getNodeClass(context, item, nodeKey);
    }

    @Override
    protected List<AttachResult> attachWithFrame(RecipeProcessorContext context, DialogContextBase dummy, Locale locale) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean needsToAttachWithFrame(AttachResult result, RecipeProcessorContext context) {
        return false;
    }

    @Override
    protected void outputFrameSelectorLog(RecipeProcessorContext context, String... params) {
    }

    @Override
    protected void writeSlotLog(RecipeLog recipeLog, Node currentNode, ComponentConfigItem item) {
    }
}
