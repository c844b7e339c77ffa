/*
 * Extends ResourceMapper with queries for the extractable TextSlot kinds, the TextSlotPriority and
 * the TextSlotExtractStrategy.
 */
package com.draratro.csx.sagent.recipe.core.slot;

import com.draratro.csx.sagent.recipe.core.ResourceMapper;

public interface TextSlotResourceMapper extends ResourceMapper {

    /**
     * TextSlot の種類を表す
     */
    public TextSlot[] getExtractableTextSlots();

    /**
     * 抽出優先度を返す
     */
    public TextSlotPriority getPriority();

    /**
     * 抽出戦略を返す
     *
     */
    public TextSlotExtractStrategy getStrategy();

}
