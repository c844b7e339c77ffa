/*
 * Serves localized dialog strings and regex patterns for one dialog context, reading from a common
 * bundle or from per-component bundles loaded for a component config item. setComponentConfigItem
 * must run before get, getDisp, getExtra or getExtraProperties. It records a key built from the
 * item and fills the DEFAULT and DISP entries of the bundle map that those lookups read. Lookups
 * with a CommonResourceMapper read the common bundle, so they work without that call. The public
 * copy constructor shares the bundle map and item set with its source, while copyForLocale reloads
 * every recorded item for a new locale into fresh collections.
 */
package com.draratro.csx.sagent.recipe.core.dialog.impl;

import com.draratro.csx.sagent.recipe.core.CommonResourceMapper;
import com.draratro.csx.sagent.recipe.core.ResourceMapper;
import com.draratro.csx.sagent.recipe.core.dialog.Resources;
import com.draratro.csx.sagent.recipe.core.resource.ExtraResource;
import com.draratro.csx.sagent.recipe.core.resource.ExtraResourceControl;
import com.draratro.csx.sagent.recipe.core.resource.ExtraResourceKey;
import com.draratro.csx.sagent.recipe.processor.DialogContainer;
import com.draratro.csx.sagent.server.resource.manager.RecipeDialogResourceManager;
import com.draratro.csx.sagent.server.resource.manager.RecipeMiscResourceManager;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.SAgentException;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItem;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ResourcesImpl implements Resources {

    private final Logger mLogger = LoggerFactory.getLogger(this.getClass());

    private final DialogContextBase mDialogContextObject;

    private final DialogContainer mContainer;

    private final Locale mLocale;

    /**
     * Bundle used for every CommonResourceMapper lookup, whatever bundle type is asked for.
     */
    private final ResourceBundle mCommonResource;

    /**
     * Holds at most one bundle per BundleType, and both entries are overwritten by each
     * setComponentConfigItem call, so it only reflects the latest item.
     */
    private final Map<BundleType, ResourceBundle> mResourceMap;

    /**
     * Items whose default bundle loaded as non-null. checkResources reads it, and copyForLocale
     * replays it.
     */
    private Set<ComponentConfigItem> mComponentConfigItemSet;

    /**
     * Key of the most recent item given to setComponentConfigItem. It stays null until then, and
     * the extra-resource lookups use it.
     */
    private String mResourceKey;

    /**
     * The locale comes from the client app's locale for user speech. The map starts empty, so
     * non-common lookups throw until setComponentConfigItem is called.
     */
    ResourcesImpl(DialogContextBase dialogContext) {
        mDialogContextObject = dialogContext;
        mContainer = dialogContext.getContainer();
        mLocale = mContainer.getClientAppInfo().getLocaleForUserSpeech();
        mCommonResource = dialogContext.getCommonResource();
        mResourceMap = new HashMap<>();
        mComponentConfigItemSet = new HashSet<>();
    }

    /**
     * copy constructor.
     */
    public ResourcesImpl(ResourcesImpl that) {
        // The map and item set are shared by reference, not copied, so a setComponentConfigItem
        // call on either object changes the bundles both of them read.
        mDialogContextObject = that.mDialogContextObject;
        mContainer = that.mContainer;
        mLocale = that.mLocale;
        mCommonResource = that.mCommonResource;
        mResourceMap = that.mResourceMap;
        mComponentConfigItemSet = that.mComponentConfigItemSet;
        mResourceKey = that.mResourceKey;
    }

    /**
     * Locale and CommonResourceBundle can be updated with this constructor.
     */
    private ResourcesImpl(ResourcesImpl that, Locale locale, ResourceBundle commonResource) {

        mDialogContextObject = that.mDialogContextObject;
        mContainer = that.mContainer;
        mLocale = locale;
        mCommonResource = commonResource;

        // Fresh collections keep the reload for the new locale from touching the source's map and
        // set.
        mResourceMap = new HashMap<>();
        mComponentConfigItemSet = new HashSet<>();

        // Replays every item that loaded in the source. An item whose default bundle is missing
        // for the new locale is not re-added to the set.
        // The item matching the source's key is replayed last so the bundles belong to it.
        ComponentConfigItem current = null;
        for (ComponentConfigItem item : that.mComponentConfigItemSet) {
            // Only the first item whose key matches is deferred; any later item with the same key
            // is replayed in place.
            if (current == null && resourceKey(item).equals(that.mResourceKey)) {
                current = item;
            } else {
                setComponentConfigItem(item);
            }
        }
        if (current != null) {
            setComponentConfigItem(current);
        }
        // The key is taken from the source afterwards, so extra-resource lookups use the same key
        // as the source whatever order the replay ran in.
        mResourceKey = that.mResourceKey;
    }

    public ResourcesImpl copyForLocale(Locale locale, ResourceBundle commonResource) {
        return new ResourcesImpl(this, locale, commonResource);
    }

    /**
     * For example, an item with id code ABC, support version 2 and reverse invoker version 1 gives
     * "ABC_s2r1".
     */
    private static String resourceKey(ComponentConfigItem configItem) {
        return configItem.getId().getCode() + "_s" + configItem.getSupportVersion() + "r"
                + configItem.getReverseInvokerVersion();
    }

    public void setComponentConfigItem(ComponentConfigItem configItem) {

        // The key is set even when loading fails, so getExtra and getExtraProperties pass their
        // guard while get may still throw.
        mResourceKey = resourceKey(configItem);

        ResourceBundle resource = loadResource(mLocale, configItem);
        // A null result is still stored, which replaces any bundle that loaded for an earlier
        // item.
        mResourceMap.put(BundleType.DEFAULT, resource);
        mResourceMap.put(BundleType.DISP, loadDispResource(mLocale, configItem));

        // Only the default bundle decides whether the item is recorded; a null display bundle does
        // not matter here.
        if (resource != null) {
            mComponentConfigItemSet.add(configItem);
        }
    }

    public boolean checkResources(ComponentConfigItem configItem) {
        return mComponentConfigItemSet.contains(configItem);
    }

    private ResourceBundle loadResource(Locale locale, ComponentConfigItem configItem) {

        return RecipeDialogResourceManager.INSTANCE.getRecipeDialogBundle(
                mDialogContextObject.getComponentConfigId(),
                configItem, locale);
    }

    private ResourceBundle loadDispResource(Locale locale, ComponentConfigItem configItem) {

        return RecipeDialogResourceManager.INSTANCE.getRecipeDialogBundleDisp(
                mDialogContextObject.getComponentConfigId(),
                configItem, locale);
    }

    @Override
    public String get(ResourceMapper resourceMapper) {
        return getResource(resourceMapper, BundleType.DEFAULT);
    }

    @Override
    public String getDisp(ResourceMapper resourceMapper) {
        return getResource(resourceMapper, BundleType.DISP);
    }

    /**
     * A null bundle means either that setComponentConfigItem was never called or that the last
     * item's bundle failed to load; both cases throw. The key is the mapper's toString, and
     * ResourceBundle.getString throws MissingResourceException when that key is absent.
     */
    private String getResource(ResourceMapper resourceMapper, BundleType bundleType) {
        ResourceBundle bundle = getResourceBundle(resourceMapper, bundleType);
        if (bundle == null) {
            mLogger.error("setComponentConfigItem() is not called");
            throw new SAgentException(SAgentErrorCode.UNKNOWN_ERROR, "setComponentConfigItem() is not called");
        }
        return bundle.getString(resourceMapper.toString());
    }

    private ResourceBundle getResourceBundle(ResourceMapper resourceMapper, BundleType bundleType) {
        // Because common mappers ignore bundleType, getDisp returns the same string as get for
        // them.
        if (resourceMapper instanceof CommonResourceMapper) {
            return mCommonResource;
        } else {
            return mResourceMap.get(bundleType);
        }
    }

    @Override
    public Matcher matcher(ResourceMapper resourceMapper) {
        // Matches against the current input sentence held by the container.
        return matcher(resourceMapper, mContainer.getInput().getSentence());
    }

    @Override
    public Matcher matcher(ResourceMapper resourceMapper, String text) {
        ResourceBundle bundle = getResourceBundle(resourceMapper, BundleType.DEFAULT);
        // With no bundle, this returns an empty pattern over empty text instead of throwing,
        // unlike get; its matches() and find() both succeed.
        if (bundle == null) {
            Pattern pattern = Pattern.compile("");
            return pattern.matcher("");
        } else {
            // The pattern is compiled on every call, and a value that is not a valid regex throws
            // PatternSyntaxException.
            Pattern pattern = Pattern.compile(bundle.getString(resourceMapper.toString()));
            return pattern.matcher(text);
        }
    }

    @Override
    public ExtraResource getExtra(ExtraResourceKey key, ExtraResourceControl control) {
        // Only the key is checked here, not whether any bundle loaded.
        if (mResourceKey == null) {
            mLogger.error("setComponentConfigItem() is not called");
            throw new SAgentException(SAgentErrorCode.UNKNOWN_ERROR, "setComponentConfigItem() is not called");
        }
        return RecipeMiscResourceManager.INSTANCE.getExtraResource(mResourceKey, mLocale, key, control);
    }

    @Override
    public Properties getExtraProperties(ExtraResourceKey key) {
        if (mResourceKey == null) {
            mLogger.error("setComponentConfigItem() is not called");
            throw new SAgentException(SAgentErrorCode.UNKNOWN_ERROR, "setComponentConfigItem() is not called");
        }
        return RecipeMiscResourceManager.INSTANCE.getExtraProperties(mResourceKey, mLocale, key);
    }

    /**
     * Selects which of the two per-item bundles a lookup reads.
     */
    private static enum BundleType {
        DEFAULT, DISP
    }
}
