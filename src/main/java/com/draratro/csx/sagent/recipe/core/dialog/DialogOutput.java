/*
 * Contract for dialog outputs that are both transportable and cloneable, with clone narrowed to
 * return a DialogOutput.
 */
package com.draratro.csx.sagent.recipe.core.dialog;

import com.draratro.csx.sagent.common.util.common.Transportable;

public interface DialogOutput extends Cloneable, Transportable {

    /**
     * clone a DialogOutput
     * @return
     */
    public DialogOutput clone();
}
