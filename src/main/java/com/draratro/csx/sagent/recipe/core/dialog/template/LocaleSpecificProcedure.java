/*
 * Single-method contract that acts on a DialogContext for a given Locale.
 */
package com.draratro.csx.sagent.recipe.core.dialog.template;

import com.draratro.csx.sagent.recipe.core.dialog.DialogContext;

import java.util.Locale;

public interface LocaleSpecificProcedure {
    void execute(DialogContext dc, Locale locale);
}
