/*
 * Builds the string keys and event-type names used in event maps by prefixing names. Option keys
 * get "ADDITIONAL_", filter keys get "FILTER_", and the public recipe-specific forms also insert
 * the recipe code and an underscore. isEventRecipe checks whether an event type has the
 * recipe-scoped form that createEventType produces.
 */
package com.draratro.csx.sagent.recipe.common.api.event;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItemId;

public final class EventUtils {

    private static final String PREFIX_ADDITIONAL = "ADDITIONAL_";

    private static final String PREFIX_FILTER = "FILTER_";

    static final String EVENT_TYPE_KEY = "EVENT_TYPE";

    public static boolean isEventRecipe(final ComponentConfigItemId recipe, final String event) {
        // A type belongs to the recipe when it starts with the code plus "_"; for code "AB",
        // "AB_CALL" matches and "ABC_CALL" does not. A null event gives false.
        final String codePrefix = recipe.getCode() + "_";
        return (event != null) && event.startsWith(codePrefix);
    }

    /**
     * イベント文字列を生成します。
     * 
     * @param recipe
     *            セリフID
     * @param event
     *            イベント名
     * @return イベント文字列
     */
    public static String createEventType(final ComponentConfigItemId recipe, final String event) {
        Preconditions.checkNotNull(recipe);
        Preconditions.checkNotNull(event);

        return recipe.getCode() + "_" + event;
    }

    /**
     * EVENTTYPEに紐づいた付加情報のキーを生成します。
     * 
     * @param recipe
     *            セリフID
     * @param optionDataName
     *            付加情報キーの名前 (他と値が重複しないようにすること)
     * @return 付加情報のキー
     */
    public static String createOptionDataKey(final ComponentConfigItemId recipe, final String optionDataName) {
        Preconditions.checkNotNull(recipe);
        Preconditions.checkNotNull(optionDataName);

        // For code "AB" and name "DATA" this gives "ADDITIONAL_AB_DATA", which keeps recipe
        // options apart from the package-level form "ADDITIONAL_DATA".
        return PREFIX_ADDITIONAL + recipe.getCode() + "_" + optionDataName;
    }

    /* package */static String createEventType(final String eventName) {
        Preconditions.checkNotNull(eventName);
        // Returns the name unchanged, so package-level event types such as those in Events carry
        // no recipe prefix.
        return eventName;
    }

    /* package */static String createOptionDataKey(final String optionDataName) {
        Preconditions.checkNotNull(optionDataName);
        return PREFIX_ADDITIONAL + optionDataName;
    }

    /* package */static String createFilterKey(final String filterName) {
        Preconditions.checkNotNull(filterName);
        return PREFIX_FILTER + filterName;
    }

    /**
     * no instance.
     */
    private EventUtils() {
    }
}
