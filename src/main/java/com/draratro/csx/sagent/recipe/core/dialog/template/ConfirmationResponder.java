/*
 * Contract with three handlers, doPositive, doNegative and doOther, each taking a DialogContext
 * and returning one.
 */
package com.draratro.csx.sagent.recipe.core.dialog.template;

import com.draratro.csx.sagent.recipe.core.dialog.DialogContext;

public interface ConfirmationResponder {

    DialogContext doPositive(DialogContext dc);

    DialogContext doNegative(DialogContext dc);

    DialogContext doOther(DialogContext dc);
}
