/*
 * Holds dialog state for client-side recipe processing, where only configuration, common resources
 * and the dialog container are needed. Copies are built by constructing a fresh instance and then
 * calling the inherited copyObject on it. Copying for a locale swaps in that locale's common
 * bundle, while cloning keeps the current one.
 */
package com.draratro.csx.sagent.client.recipe.core.dialog.impl;

import com.draratro.csx.sagent.recipe.core.dialog.AnalyzedDocument;
import com.draratro.csx.sagent.recipe.core.dialog.Normalizers;
import com.draratro.csx.sagent.recipe.core.dialog.TextSlots;
import com.draratro.csx.sagent.recipe.core.dialog.impl.DialogContextBase;
import com.draratro.csx.sagent.recipe.processor.DialogContainer;
import com.draratro.csx.sagent.server.resource.manager.RecipeDialogResourceManager;
import com.draratro.csx.sagent.util.component_config.ComponentConfigId;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Every text-analysis accessor throws UnsupportedOperationException, so callers that reach
 * analyzed documents, normalizers or text slots must use another context type.
 */
public class DialogContextSimpleObject extends DialogContextBase implements Cloneable {
    public DialogContextSimpleObject(ComponentConfigId key, ResourceBundle commonResources, DialogContainer container) {
        super(key, commonResources, container);
    }

    @Override
    public DialogContextBase copyForLocale(Locale locale) {
        // The bundle is looked up again for the target locale rather than reused, so the copy's
        // resources follow the new locale.
        final ResourceBundle commonResources = RecipeDialogResourceManager.INSTANCE.getCommonResourceBundle(getComponentConfigId(), locale);
        final DialogContextSimpleObject newContext = new DialogContextSimpleObject(getComponentConfigId(), commonResources, getContainer());
        // The locale is handed to copyObject so the inherited state can be copied with that
        // locale.
        copyObject(newContext, locale);
        return newContext;
    }

    @Override
    public DialogContextSimpleObject clone() {
        // Builds a new instance rather than calling super.clone(), so the Cloneable contract is
        // met by construction with the same resource bundle.
        final DialogContextSimpleObject clone = new DialogContextSimpleObject(getComponentConfigId(), getCommonResource(), getContainer());
        // Passes null as the locale because the clone keeps the current locale.
        copyObject(clone, null);
        return clone;
    }

    @Override
    public AnalyzedDocument getAnalyzedDocument() {
        throw new UnsupportedOperationException("getAnalyzedDocument");
    }

    @Override
    public DialogContextBase copyNewInstance() {
        throw new UnsupportedOperationException("copyNewInstance");
    }

    @Override
    public Normalizers getNormalizers() {
        throw new UnsupportedOperationException("getNormalizers");
    }

    @Override
    public TextSlots getTextSlots() {
        throw new UnsupportedOperationException("getTextSlots");
    }
}
