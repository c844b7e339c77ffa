package com.draratro.csx.sagent.recipe.news.presentation.p2;

import com.draratro.csx.sagent.recipe.common.presentation.implement.BasePresentation;

/**
 * Opening words before the news are read (p2).
 */
public class NewsOpeningPresentation extends BasePresentation {
}
