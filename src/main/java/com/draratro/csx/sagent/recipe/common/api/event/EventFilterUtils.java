/*
 * Reads and writes the two filter entries of an event map: a recipe filter holding a recipe code
 * and a recipe-version filter holding a recipe version's full name. Both use keys built by
 * EventUtils.createFilterKey. Event uses the read methods and EventBuilder the write methods, and
 * every method first rejects null arguments with NullPointerException.
 */
package com.draratro.csx.sagent.recipe.common.api.event;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItem;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItemId;

import java.util.Map;

public final class EventFilterUtils {

    /**
     * Resolves to "FILTER_RECIPE"; the version key below resolves to "FILTER_RECIPE_VERSION".
     */
    private static final String FILTER_RECIPE_KEY = EventUtils.createFilterKey("RECIPE");

    static final String FILTER_RECIPE_VERSION_KEY = EventUtils.createFilterKey("RECIPE_VERSION");

    static boolean hasRecipeFilter(final Map<String, String> event) {
        Preconditions.checkNotNull(event);
        return event.containsKey(FILTER_RECIPE_KEY);
    }

    static boolean hasRecipeVersionFilter(final Map<String, String> event) {
        Preconditions.checkNotNull(event);
        return event.containsKey(FILTER_RECIPE_VERSION_KEY);
    }

    static boolean isRcipeFilter(final Map<String, String> event, final ComponentConfigItemId recipe) {
        Preconditions.checkNotNull(event);
        Preconditions.checkNotNull(recipe);
        final String recipeString = event.get(FILTER_RECIPE_KEY);
        // Calls equals on the recipe's code, not on the map value, so a map with no recipe filter
        // passes null to equals and gets false instead of throwing.
        return recipe.getCode().equals(recipeString);
    }

    static boolean isRcipeVersionFilter(final Map<String, String> event, final ComponentConfigItem recipeVersion) {
        Preconditions.checkNotNull(event);
        Preconditions.checkNotNull(recipeVersion);
        final String recipeString = event.get(FILTER_RECIPE_VERSION_KEY);
        return recipeVersion.getFullName().equals(recipeString);
    }

    static void putRecipeFilterOption(final Map<String, String> event, final ComponentConfigItemId recipe) {
        Preconditions.checkNotNull(event);
        Preconditions.checkNotNull(recipe);
        // Overwrites any earlier recipe filter, so an event map carries at most one recipe code.
        event.put(FILTER_RECIPE_KEY, recipe.getCode());
    }

    static void putRecipeVersionFilterOption(final Map<String, String> event, final ComponentConfigItem recipeVersion) {
        Preconditions.checkNotNull(event);
        Preconditions.checkNotNull(recipeVersion);
        // Overwrites any earlier version filter in the same way as the recipe filter.
        event.put(FILTER_RECIPE_VERSION_KEY, recipeVersion.getFullName());
    }

    private EventFilterUtils() {
    }

}
