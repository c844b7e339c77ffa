package com.draratro.csx.sagent.recipe.help.reverse_invoker.r2;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * Reverse invoker command of the help recipe.
 */
public enum HelpReverseInvokerCommand implements Transportable {

    GET_DATA;
}
