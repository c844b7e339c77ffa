package com.draratro.csx.sagent.recipe.news.reverse_invoker.r2;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * Reverse invoker command of the news recipe.
 */
public enum NewsReverseInvokerCommand implements Transportable {

    NEWS;
}
