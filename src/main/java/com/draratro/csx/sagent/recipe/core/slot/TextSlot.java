/*
 * Marker interface with no methods; TextSlotInstance uses it as label type.
 */
package com.draratro.csx.sagent.recipe.core.slot;

public interface TextSlot {
}
