package com.draratro.csx.sagent.recipe.core.dialog;

/**
 * slot key interface
 */
public interface DialogSlot {
}
