package com.draratro.csx.sagent.recipe.core.slot;

/**
 * 同一のsurfaceに対して掛け合わせたlabelが異なる場合は、この
 * priority にそって重要度からマージすること
 * 優先度は HIGH > NORMAL > LOW
 *
 */
public enum TextSlotPriority {
    /**
     * Declaration order sets the ordinals used by TextSlotInstance.compareTo, so reordering
     * changes the sort order.
     */
    HIGH, NORMAL, LOW
}
