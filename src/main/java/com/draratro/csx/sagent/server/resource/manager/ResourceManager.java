package com.draratro.csx.sagent.server.resource.manager;

import com.draratro.csx.sagent.recipe.common.api.component_config.RecipeComponentConfigItemIdFw;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItem;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItemId;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Enum of Singleton pattern
 * Provides resource instance
 * initialize instance at class load
 * To use, write follows.
 * <pre>
 * <B>sample code:</B>
 * ResourceManager.INSTANCE.xxxxx();
 * </pre>
 */
public enum ResourceManager {


    /** instance */
    INSTANCE;

    /** display related suffix */
    private static final String DISP = "_disp";

    /** resource bundle map instance */
    private Map<String, ResourceBundle> mResourceBundleMap = new HashMap<String, ResourceBundle>();

    /** logger */
    private final Logger mLogger = LoggerFactory.getLogger(ResourceManager.class);

    /**
     * load Resource file.
     * @param id {@link ComponentConfigItemId}
     * @param locale {@link Locale}
     * @return {@link ResourceBundle} instance
     */
    public synchronized ResourceBundle loadWithoutVersion(ComponentConfigItemId id, Locale locale) {
        // The key is code plus locale, e.g. "abc_ja_JP". The method is synchronized because the
        // cache is a plain HashMap used only inside synchronized methods.
        String key = id.getCode() + "_" + locale.toString();
        if(mResourceBundleMap.containsKey(key)) {
            return mResourceBundleMap.get(key);
        } else {
            // The bundle base name becomes "code.code", e.g. "abc.abc". A MissingResourceException
            // propagates before put, so nothing is cached and the next call tries again.
            ResourceBundle resourceBundle = getBundle(id.getCode(), locale, id.getCode());
            mResourceBundleMap.put(key, resourceBundle);
            return resourceBundle;
        }
    }

    /**
     * load Resource file.
     * @param item {@link ComponentConfigItem}
     * @param locale {@link Locale}
     * @param disp it is true for displaying and false for others
     * @return {@link ResourceBundle} instance
     */
    public synchronized ResourceBundle load(ComponentConfigItem item, Locale locale, boolean disp) {
        // The key is fullName + "_" + optional "_disp" + locale. Display and non-display bundles
        // therefore get distinct entries, e.g. "name__disp_ja_JP" versus "name_ja_JP".
        StringBuilder builder = new StringBuilder();
        builder.append(item.getFullName());
        builder.append("_");
        if(disp) {
            builder.append(DISP);
        }
        builder.append(locale.toString());
        String key = builder.toString();
        if(mResourceBundleMap.containsKey(key)) {
            return mResourceBundleMap.get(key);
        } else {
            ResourceBundle resourceBundle = getBundle(item, locale, disp);
            mResourceBundleMap.put(key, resourceBundle);
            return resourceBundle;
        }
    }

    /**
     * load Resource file.
     * @param item {@link ComponentConfigItem}
     * @param locale {@link Locale}
     * @return {@link ResourceBundle} instance
     */
    protected synchronized ResourceBundle load(ComponentConfigItem item, Locale locale) {
        return load(item, locale, false);
    }

    /**
     * Get ResourceBundle file
     * @param baseName resource base name
     * @param locale language
     * @param dir resource directory
     * @return ResourceBundle instance
     */
    private ResourceBundle getBundle(String baseName, Locale locale, String dir) {

        // interpret as default properties
        try {
            ResourceBundle bundle
            = ResourceBundle.getBundle(new StringBuilder(dir).append(".").append(baseName).toString(), locale);
            mLogger.debug("Load resource:{}_{}", baseName, locale);

            return bundle;
        } catch (MissingResourceException e) {
            mLogger.warn("Failed to load resource:{}_{}", baseName, locale);
            throw e;
        }
    }

    /**
     * Get ResourceBundle file
     * @param item {@link ComponentConfigItem}
     * @param locale language
     * @param disp it is true for displaying and false for others
     * @return ResourceBundle instance
     */
    private ResourceBundle getBundle(ComponentConfigItem item, Locale locale, boolean disp) {
        // interpret as default properties
        // create dir/bundle name
        StringBuilder builder = new StringBuilder(item.getId().getCode());
        // The base name is "code.version.code", e.g. "abc.v1.abc". The default recipe id gets the
        // prefix "recipe_", and display bundles get the suffix "_disp", e.g.
        // "recipe_abc.v1.abc_disp".
        builder.append(".");
        builder.append(item.getVersionName());
        builder.append(".");
        builder.append(item.getId().getCode());
        if (item.getId().equals(RecipeComponentConfigItemIdFw.getDefaultId())) {
            builder.insert(0, "recipe_");
        }
        if(disp) {
            builder.append(DISP);
        }
        String baseName = builder.toString();
        try {
            ResourceBundle bundle = ResourceBundle.getBundle(baseName, locale);
            mLogger.debug("Load resource:{}_{}", baseName, locale);
            return bundle;
        } catch (MissingResourceException e) {
            if(disp) {
                // A missing display bundle is logged at info level and any other missing bundle at
                // warn level. Both are rethrown, so the caller sees the failure.
                mLogger.info("Failed to load resource:{}_{}", item.getFullName()+DISP, locale);
            } else {
                mLogger.warn("Failed to load resource:{}_{}", item.getFullName(), locale);
            }

            throw e;
        }
    }
}
