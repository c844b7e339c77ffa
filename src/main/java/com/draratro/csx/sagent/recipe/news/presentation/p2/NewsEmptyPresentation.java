package com.draratro.csx.sagent.recipe.news.presentation.p2;

import com.draratro.csx.sagent.recipe.common.presentation.implement.BasePresentation;

/**
 * Answer when there is no news to read (p2).
 */
public class NewsEmptyPresentation extends BasePresentation {
}
