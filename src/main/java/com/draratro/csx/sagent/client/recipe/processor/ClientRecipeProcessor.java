/*
 * Runs recipes on the client by matching a sentence against each item of the client app's
 * component configuration. It collects one attach result per item that has a recipe and passes
 * validation. Frame-based attachment is switched off, and slot and frame-selector logging are left
 * empty. newContext builds the DialogContextSimpleObject that attachWithSentence then fills per
 * item, and it also attaches the request's recipe log and debug map.
 */
package com.draratro.csx.sagent.client.recipe.processor;

import com.draratro.csx.sagent.client.recipe.core.dialog.impl.DialogContextSimpleObject;
import com.draratro.csx.sagent.componentset.ComponentConfigManager;
import com.draratro.csx.sagent.recipe.core.AttachResult;
import com.draratro.csx.sagent.recipe.core.EntryPoint;
import com.draratro.csx.sagent.recipe.core.Node;
import com.draratro.csx.sagent.recipe.core.dialog.impl.DialogContextBase;
import com.draratro.csx.sagent.recipe.log.RecipeLog;
import com.draratro.csx.sagent.recipe.processor.RecipeFactory;
import com.draratro.csx.sagent.recipe.processor.RecipeProcessorBase;
import com.draratro.csx.sagent.recipe.processor.RecipeProcessorContext;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.SAgentException;
import com.draratro.csx.sagent.util.component_config.ComponentConfig;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientRecipeProcessor extends RecipeProcessorBase {
    private final Logger mLogger = LoggerFactory.getLogger(ClientRecipeProcessor.class);

    @Override
    protected List<AttachResult> attachWithSentence(RecipeProcessorContext context, DialogContextBase dialogContext, Locale locale) {
        final List<AttachResult> summaryInfoList = new ArrayList<AttachResult>();
        // The configuration is keyed by the client app's component config id; an unknown id yields
        // null and ends the whole attach with UNKNOWN_ERROR.
        final ComponentConfig config = ComponentConfigManager.getComponentConfig(context.getClientAppInfo().getComponentConfigId());
        if (config == null) {
            throw new SAgentException(SAgentErrorCode.UNKNOWN_ERROR, "illegal component config");
        }
        final int configSize = config.size();
        for (int i = 0; i < configSize; i++) {
            final ComponentConfigItem configItem = config.get(i);
            mLogger.debug("create entry point: {}", configItem.toString());
            // Each item must also appear in the registered set for the same id; a single unlisted
            // item aborts the call and discards any results already gathered.
            if (!ComponentConfigManager.viewAllMap().get(context.getClientAppInfo().getComponentConfigId()).contains(configItem)) {
                throw new SAgentException(SAgentErrorCode.COMPONENT_CONFIG_ITEM_ILLEGAL_ITEM);
            }
            final EntryPoint entryPpoint = RecipeFactory.createRecipe(locale, configItem);
            // Items for which the factory builds no recipe are skipped silently. With three items
            // where the second has no recipe, the list holds at most the first and third, in
            // config order.
            if (entryPpoint == null) {
                continue;
            }
            try {
                // The same context is reused for every item, so the item must be set before
                // isValid and attach read it. After the loop the context keeps the last item that
                // had a recipe.
                dialogContext.setComponentConfigItem(configItem);
                if (dialogContext.isValid(configItem)) {
                    final AttachResult summaryInfo = entryPpoint.attach(dialogContext);
                    // The result is tagged with its item so callers can tell which configuration
                    // entry produced each match.
                    summaryInfo.setComponentConfigItem(configItem);
                    summaryInfoList.add(summaryInfo);
                }
            } catch (MissingResourceException ex) {
                final String code = configItem.getId().getCode();
                mLogger.error("Cannot load resource: {}", code);
                throw new SAgentException(SAgentErrorCode.UNKNOWN_ERROR, "Cannot load resource:"
                        + code);
            }
        }
        return summaryInfoList;
    }

    @Override
    protected List<AttachResult> attachWithFrame(RecipeProcessorContext context, DialogContextBase dialogContext, Locale locale) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean needsToAttachWithFrame(AttachResult match, RecipeProcessorContext context) {
        // Answers false for every match and context, matching attachWithFrame, which throws.
        return false;
    }

    @Override
    protected DialogContextBase newContext(RecipeProcessorContext context) {
        DialogContextSimpleObject dialogContext;
        try {
            dialogContext = new DialogContextSimpleObject(context.getClientAppInfo().getComponentConfigId(), getCommonResource(),
                    context.getDialogContainer());
            // The item is copied only when the request names one; otherwise the context starts
            // without an item until attachWithSentence sets one.
            if (context.getComponentConfigItem() != null) {
                dialogContext.setComponentConfigItem(context.getComponentConfigItem());
            }
        } catch (MissingResourceException ex) {
            // The error code is taken from the item's code when there is one, otherwise from the
            // config id as text.
            final String code = context.getComponentConfigItem() != null ? context.getComponentConfigItem().getId().getCode()
                    : String.valueOf(context.getClientAppInfo().getComponentConfigId());
            mLogger.error("Cannot load resource: {}", code);
            throw new SAgentException(SAgentErrorCode.UNKNOWN_ERROR, "Cannot load resource:" + code);
        }
        // The log and debug map are attached after construction, so the returned context writes
        // into the request's own log and map.
        dialogContext.setRecipeLog(context.getRecipeLog());
        dialogContext.setDebugMap(context.getDebugMap());
        return dialogContext;
    }

    @Override
    protected void writeSlotLog(RecipeLog recipeLog, Node sentenceUtterance, ComponentConfigItem configItem) {
        // do nothing
    }

    @Override
    protected void outputFrameSelectorLog(RecipeProcessorContext context, String... selectedComponentConfigIds) {
        // do not output log in client
    }
}
