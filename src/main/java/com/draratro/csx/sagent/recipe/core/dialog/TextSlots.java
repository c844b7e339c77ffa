package com.draratro.csx.sagent.recipe.core.dialog;

import com.draratro.csx.sagent.recipe.core.slot.TextSlot;
import com.draratro.csx.sagent.recipe.core.slot.TextSlotInstance;
import com.draratro.csx.sagent.recipe.core.slot.TextSlotResourceMapper;

import java.util.List;

/**
 * Only extract(TextSlot, ...) returns a single instance, and it returns null when nothing matches,
 * so its callers must check for null. The varargs extract keeps the order of the mappers passed
 * in.
 */
public interface TextSlots {

    /**
     * extract text slots by given text slot class
     *
     * @param textSlotClasses text slot class
     * @return extracted text slot instances
     */
    List<TextSlotInstance> extract(Class<? extends Enum<? extends TextSlot>> textSlotClasses);

    /**
     * extract text slots by given text slot resource mapper.
     *
     * @param textSlotResourceMappers text slots container
     * @return Same order as given matchers
     */
    List<TextSlotInstance> extract(TextSlotResourceMapper... textSlotResourceMappers);

    /**
     * extract a text slot
     *
     * extract a text slot instance matched given text slot type (given textSlotResourceMapper),
     * from the input of session scope
     *
     * @param textSlot
     * @param slotResourceMappers
     * @return extracted text slot instance, null if there is no matched text slot
     */
    TextSlotInstance extract(TextSlot textSlot, TextSlotResourceMapper... slotResourceMappers);

    /**
     * extract text slots.
     *
     * given slot resource mappers have to be the slots implemented the same interface class extended from {@code TextSlotResourceMapper}
     *
     * @param slotResourceMappers
     * @return Same order as given matchers
     */
    List<TextSlotInstance> extractAll(Class<? extends TextSlotResourceMapper> slotResourceMappers);
}
